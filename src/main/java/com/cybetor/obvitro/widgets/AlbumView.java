/*
 * Shows one album row: cover thumbnail, name, photo count and a favourite toggle button whose
 * background is a SlidingDrawable with two states. setAlbum stores the album and either fills or
 * clears the child views. Clicks on the row, image or button are routed through onClick to an
 * AlbumClickListener. Optional one-pixel divider lines are drawn over the children in
 * dispatchDraw.
 */
package com.cybetor.obvitro.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.InsetDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybetor.obvitro.R;
import com.cybetor.obvitro.drawables.SlidingDrawable;
import com.cybetor.obvitro.utils.DeviceInfo;
import com.cybetor.obvitro.utils.FormatUtils;
import com.cybetor.obvitro.utils.Tools;
import com.obvitro.sdk.Album;
import com.obvitro.sdk.Utils;
import com.squareup.picasso.Picasso;

public class AlbumView extends LinearLayout implements View.OnClickListener {

    /**
     * Also used as the tablet top and bottom padding, leaving exactly the pixel row that a divider
     * line covers.
     */
    private static final int DIVIDER_HEIGHT = 1;

    private PressStateImageView image;
    private TextView txtTitle;
    private TextView txtSubtitle;
    private Button button;

    private String title, subtitle, url;
    private Album album;

    private AlbumClickListener albumClickListener;

    private SlidingDrawable buttonDrawable;
    private int avatarSize;

    /**
     * Never assigned in this class, so fillData resets the button to state 0 and setAlbum then
     * applies the album's real favourite state.
     */
    boolean buttonIsChecked;
    boolean buttonIsVisible = true;

    boolean isTablet;

    public AlbumView(Context context) {
        super(context);
        init();
    }

    public AlbumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AlbumView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        isTablet = new DeviceInfo(getResources()).isTablet();
        avatarSize = getResources().getDimensionPixelSize(R.dimen.user_album_image_size);

        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(LinearLayout.HORIZONTAL);

        // On tablets, the padding and the inset background use the same side gap and divider
        // height, so the background sits inside the padding.
        if (!isTablet) {
            setBackgroundResource(R.drawable.xml_usercolor_glass);

        } else {
            int sideGap = getResources().getDimensionPixelSize(R.dimen.margin_big);
            setPadding(sideGap, DIVIDER_HEIGHT, sideGap, DIVIDER_HEIGHT);

            InsetDrawable drawable = new InsetDrawable(getResources().getDrawable(R.drawable.xml_usercolor_glass), sideGap, DIVIDER_HEIGHT, sideGap, DIVIDER_HEIGHT);
            setBackgroundDrawable(drawable);
        }

        LayoutInflater.from(getContext()).inflate(R.layout.view_ee_album, this, true);

        image = (PressStateImageView) findViewById(R.id.user_album_profile_pic);
        txtTitle = (TextView) findViewById(R.id.user_album_username);
        txtSubtitle = (TextView) findViewById(R.id.user_album_handle);
        button = (Button) findViewById(R.id.user_album_button);

        setOnClickListener(this);
        image.setOnClickListener(this);

        button.setOnClickListener(this);

        Resources res = getResources();
        // State 0 uses the plus icon on the white button and state 1 the check icon on the green
        // one; setButtonSelected maps false/true to these.
        buttonDrawable = new SlidingDrawable(
                res.getDrawable(R.drawable.button_follow_plus), res.getDrawable(R.drawable.button_follow_check),
                Tools.defaultState(res.getDrawable(R.drawable.xml_white_button)),
                Tools.defaultState(res.getDrawable(R.drawable.xml_green_button)));
        button.setBackgroundDrawable(buttonDrawable);

        divider = new Paint();
        divider.setColor(getResources().getColor(R.color.black));
        divider.setStrokeWidth(1.0f);
    }

    public void setAlbum(Album a) {
        album = a;
        if (album == null) {
            clearData();

        } else {
            title = album.name;
            // The count is formatted and followed by its plural word, e.g. totalPhotos 1 gives "1
            // " plus the singular form.
            subtitle = FormatUtils.formatLongNumber(album.totalPhotos) + " " + getResources().getQuantityText(R.plurals.numberPhotos, (int) album.totalPhotos).toString();
            if (album.coverPhoto != null) {
                // The thumbnail URL is requested at the avatar size read in init.
                url = Utils.getSquareThumbnail(avatarSize, album.coverPhoto.thumbUrl, album.coverPhoto.filename);

            } else {
                url = null;
            }
            fillData();
            setButtonSelected(album.favorited, false);
        }
    }

    private void clearData() {
        // Cancelling the pending load keeps an earlier image request from landing on this view
        // after it has been cleared.
        Picasso.with(getContext()).cancelRequest(image);
        image.setImageResource(R.drawable.xml_pressed_state);
        txtTitle.setText("");
        txtSubtitle.setText("");
        button.setVisibility(View.GONE);
    }

    private void fillData() {
        if (!TextUtils.isEmpty(url)) {
            Picasso.with(getContext()).load(url).tag("picasso_tag").placeholder(R.drawable.xml_pressed_state).into(image);

        } else {
            // The request is cancelled here too, so a reused row with no cover does not show a
            // previous album's image.
            Picasso.with(getContext()).cancelRequest(image);
            image.setImageResource(R.drawable.xml_pressed_state);
        }
        txtTitle.setText(title);
        txtSubtitle.setText(subtitle);

        // hideOptionsMenu only changes this flag, so the button disappears on the next setAlbum,
        // not at once.
        if (buttonIsVisible) {
            button.setVisibility(View.VISIBLE);
            setButtonSelected(buttonIsChecked, false);

        } else {
            button.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // -1 marks a click on the whole row
        if (v.equals(AlbumView.this)) {
            id = -1;
        }
        switch(id) {
            case R.id.user_album_profile_pic:
            case -1: {
                if (albumClickListener != null && album != null) {
                    albumClickListener.onAlbumClick(this, album);
                }
                break;
            }
            case R.id.user_album_button: {
                if (albumClickListener != null && album != null) {
                    // The button animates to the opposite of the album's favourite state before
                    // the listener is told; album.favorited itself is not changed here.
                    setButtonSelected(!album.favorited, true);
                    albumClickListener.onFavoriteClick(this, album);
                }
                break;
            }
        }
    }

    public void setAlbumClickListener(AlbumClickListener l) {
        albumClickListener = l;
    }

    /**
     * Remembers which album last set the button state; getCurrentId gives "" for no album.
     */
    String previousId = "";
    private String getCurrentId() {
        return album != null ? album.id : "";
    }

    private void setButtonSelected(boolean selected, boolean animate) {
        // A non-animated update is skipped while an animation runs for the same album, so
        // rebinding that album does not cut the toggle animation short; a different album always
        // applies its state.
        if (buttonDrawable.isAnimating() && !animate && previousId.equals(getCurrentId())) {
            return;
        }
        buttonDrawable.setState(selected ? 1 : 0, animate);
        previousId = getCurrentId();
    }

    public void hideOptionsMenu() {
        buttonIsVisible = false;
    }

    public interface AlbumClickListener {
        void onAlbumClick(View v, Album a);
        void onFavoriteClick(View v, Album a);
    }

    boolean drawTopDivider;
    boolean drawBottomDivider;
    Paint divider;

    /**
     * The lines are drawn after the children so they appear on top of them, spanning only the
     * space between the left and right padding.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (drawTopDivider) {
            canvas.drawLine(getPaddingLeft(), 0, getWidth() - getPaddingRight(), 0, divider);
        }

        if (drawBottomDivider) {
            // The bottom line sits at height minus 1 so it stays inside the view's bounds.
            canvas.drawLine(getPaddingLeft(), getHeight() - 1, getWidth() - getPaddingRight(), getHeight() - 1, divider);
        }
    }

    /**
     * Only sets flags; nothing here calls invalidate, so the lines appear on the next draw.
     */
    public void setDrawDividers(boolean top, boolean bottom) {
        drawBottomDivider = bottom;
        drawTopDivider = top;
    }
}
