/*
 * Binds Album items to AlbumView rows, reusing recycled rows and giving each new row the click
 * listener. On tablets it also sets each row's divider flags from the grid's column count, which
 * it reads once from the parent HeaderGridView.
 */
package com.cybetor.obvitro.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.utils.DeviceInfo;
import com.cybetor.obvitro.widgets.AlbumView;
import com.cybetor.obvitro.widgets.HeaderGridView;
import com.obvitro.sdk.Album;
import com.obvitro.zeppelin.ListAdapter;

public class AlbumAdapter extends ListAdapter<Album>
{
    /**
     * Stays 0 until a tablet getView runs inside a HeaderGridView; while it is 0 no position is
     * below it, so every row gets the second flag form.
     */
    int numCols = 0;

    boolean isTablet;
    
    private boolean hideOptionsMenu = false;

    public AlbumAdapter()
    {
        DeviceInfo tablet = new DeviceInfo(App.the().getResources());
        isTablet = tablet.isTablet();
    }

    public void hideOptionsMenu()
    {
        hideOptionsMenu = true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        AlbumView row = convertView != null ? (AlbumView) convertView : null;

        if( row == null )
        {
            row = new AlbumView(parent.getContext());
            // The listener and the hidden options menu are applied only when a row is created.
            // setListener and hideOptionsMenu must therefore come before rows are built, because
            // recycled rows keep their earlier settings.
            row.setAlbumClickListener(listener);
            if( hideOptionsMenu )
                row.hideOptionsMenu();
        }

        Album album = getItem(position);
        row.setAlbum(album);

        // for sizing the divider on tablets
        if( isTablet )
        {
            if( numCols == 0 && parent instanceof HeaderGridView )
                numCols = ((HeaderGridView) parent).getNumColumns();

            // With 3 columns, positions 0 to 2, the first grid row, get both flags true and later
            // positions get the first flag false.
            if( position < numCols )
                row.setDrawDividers(true, true);
            else
                row.setDrawDividers(false, true);
        }

        return row;
    }

    private AlbumView.AlbumClickListener listener;

    public void setListener( AlbumView.AlbumClickListener listener )
    {
        this.listener = listener;
    }
}
