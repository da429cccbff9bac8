/*
 * Lists users with an invited mark for the current album. Invite lists live in a static map keyed
 * by album id, so the marks outlive each adapter instance. setAlbum must be called before getView
 * or the invite methods, since they read album.id.
 */
package com.cybetor.obvitro.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.cybetor.obvitro.widgets.UserView;
import com.obvitro.sdk.Album;
import com.obvitro.sdk.User;

import java.util.ArrayList;
import java.util.HashMap;

public class AlbumInvitePeopleAdapter extends UserAdapter
{
    /**
     * Shared by all instances for the life of the process; nothing here removes entries.
     */
    private static final HashMap<String, ArrayList<String>> invited = new HashMap<String, ArrayList<String>>();

    private Album album;

    /**
     * Creates and stores an empty list on the first lookup of an id.
     */
    private ArrayList<String> getAlbumInvites(String id)
    {
        ArrayList<String> list = invited.get(id);
        if( list == null )
        {
            list = new ArrayList<String>();
            invited.put(id, list);
        }
        return list;
    }
    
    public boolean isUserInvited(String userId)
    {
        ArrayList<String> list = getAlbumInvites(album.id);
        return list.contains(userId);
    }

    public boolean addInvitedUser(String userId)
    {
        ArrayList<String> list = getAlbumInvites(album.id);
        // Appends even when the id is already present, and returns true as ArrayList.add does.
        return list.add(userId);
    }

    public AlbumInvitePeopleAdapter setAlbum(Album album)
    {
        this.album = album;
        return this;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if( convertView == null )
        {
            convertView = new UserView(parent.getContext(), isSlideShow);
        }

        UserView userView = (UserView) convertView;

        User user = getItem(position);

        userView.setUserInvited(user, isUserInvited(user.id));
        userView.setUserClickListener(listener);

        return convertView;
    }
}
