/*
 * Builds a list of image URLs from photos, blog posts, raw strings and a user avatar, then warms
 * Picasso's cache with low-priority fetches. Each setData call appends to the same urls list until
 * reset(). The shouldResize and isCircle flags apply to every collected URL at fetch time, not
 * only to the item that set them. One instance can be reused by calling reset() between batches.
 */
package com.obvitro.ui.util;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.adapter.FourPhotoSpanSizeLookup;
import com.cybetor.obvitro.adapter.GridSpanSizeLookup;
import com.cybetor.obvitro.fragment.UserAgreementFragment;
import com.cybetor.obvitro.utils.CircleTransform;
import com.cybetor.obvitro.utils.Tools;
import com.obvitro.holders.GridHelper;
import com.obvitro.sdk.BlogPost;
import com.obvitro.sdk.Photo;
import com.obvitro.sdk.User;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ImagePreloader {

    //thumbnail width is capped at MAX_WIDTH when building urls by dimensions
    private static final int MAX_WIDTH = 4096;
    private static final int ROW_COUNT = 2;
    public static final int TYPE_BY_DIMENSIONS = 0;
    public static final int TYPE_BY_HEIGHT = 1;
    private boolean shouldResize;
    private boolean isCircle;
    private int width;
    private List<String> urls;
    private String avatarUrl;
    private int avatarDimen;
    private static final CircleTransform circle = CircleTransform.get();
    private int newWidth, newHeight;
    private static final String OBVITRO_CDN = "cdn.obvitro.com";

    /**
     * Card width is read once; it sizes thumbnails and is the default square resize target.
     */
    public ImagePreloader() {
        width = GridHelper.getCardWidth();

        urls = new ArrayList<String>();
        avatarUrl = null;
        newWidth = newHeight = width;
    }

    public void setData(Photo photo, int type) {
        List<Photo> list = new ArrayList<Photo>();
        list.add(photo);
        getImageUrls(list, type);
    }

    public void setData(List<Photo> photos) {
        getImageUrls(photos, TYPE_BY_HEIGHT);
    }

    /**
     * Enables resizing for all collected URLs, not just this one. A thumbnail on the CDN host is
     * replaced by a card-width square thumbnail built from file_id; any other thumbUrl is used as
     * is.
     */
    public void setData(BlogPost post) {
        shouldResize = true;
        String temp = post.thumbUrl;
        if (post.thumbUrl.contains(OBVITRO_CDN)) {
            temp = Tools.getSquareThumbnail(width, post.file_id);
        }
        urls.add(temp);
    }

    public void setData(String post) {
        urls.add(post);
    }

    public void setData(String url, int size) {
        urls.add(Tools.getSquareThumbnail(size, url));
    }

    public void setData(Photo photo, GridSpanSizeLookup.GridData gridData) {
        urls.add(Tools.getThumbnailPathByHeight(gridData.height, photo));
    }

    public void setCircle() {
        isCircle = true;
    }

    public void resize(int w, int h) {
        shouldResize = true;
        newWidth = w;
        newHeight = h;
    }

    /**
     * Appends to urls; a type other than the two constants adds nothing.
     */
    private void getImageUrls(List<Photo> photos, final int type) {
        int targetWidth;
        switch (type) {

            case TYPE_BY_DIMENSIONS:
                targetWidth = width;

                // Caps the request width: for example, a card width of 5000 becomes 4096.
                if (targetWidth > MAX_WIDTH) {
                    targetWidth = MAX_WIDTH;
                }

                int targetHeight;
                for (Photo photo : photos) {
                    targetHeight = Tools.getRoundedPhotoHeight(photo, targetWidth);
                    urls.add(Tools.getThumbnailPathByDimensions(targetWidth, targetHeight, photo));
                }
                break;

            case TYPE_BY_HEIGHT:
                // Cell height is half of the grid base height minus 1dp: a 201px base with 1dp =
                // 1px gives (200) * 0.5 = 100. The grid padding is used as both the horizontal and
                // vertical gap.
                int height = (int) ((App.the().getResources().getDimension(R.dimen.grid_base_height) - Tools.dp2px(1)) * 0.5f);
                int space_between_cells = App.the().getResources().getDimensionPixelSize(R.dimen.grid_padding);
                FourPhotoSpanSizeLookup spanSizeLookup = new FourPhotoSpanSizeLookup(width, height, space_between_cells, space_between_cells);
                ArrayList<Photo> unmodifiedPhotos = new ArrayList<Photo>();
                // recalculate fills unmodifiedPhotos and returns one height per row. The loop
                // takes two photos per row, so two rows yield four URLs from photos 0–3, and it
                // needs at least four photos and two heights.
                List<Float> floats = spanSizeLookup.recalculate(photos, unmodifiedPhotos, ROW_COUNT);
                for (int i = 0; i < ROW_COUNT; i++) {
                    urls.add(Tools.getThumbnailPathByHeight((int) ((float) floats.get(i)), unmodifiedPhotos.get(i * 2)));
                    urls.add(Tools.getThumbnailPathByHeight((int) ((float) floats.get(i)), unmodifiedPhotos.get(i * 2 + 1)));
                }
                break;
        }
    }

    public void addAvatar(User user, int dimen) {
        // getDimension returns pixels as a float; the value is truncated and used both to pick the
        // avatar thumbnail and as its square resize size.
        avatarDimen = (int) App.the().getResources().getDimension(dimen);
        avatarUrl = user.thumbUrl(avatarDimen);
    }

    public void fetch() {
        // When this gate is false, nothing is fetched, but the collected URLs are kept.
        if (UserAgreementFragment.canIntoInternetz()) {
            // Without resizing, images load at their served size; the circle transform is added
            // only when setCircle was called.
            if (!shouldResize) {
                for (String url : urls) {
                    if (!isCircle)
                        Picasso.with(App.the())
                                .load(url)
                                .config(App.BITMAP_CONFIG)
                                .priority(Picasso.Priority.LOW)
                                .fetch();
                    else
                        Picasso.with(App.the())
                                .load(url)
                                .config(App.BITMAP_CONFIG)
                                .priority(Picasso.Priority.LOW)
                                .transform(circle)
                                .fetch();
                }
            } else {
                // With resizing, the plain branch center-crops to newWidth × newHeight; the circle
                // branch resizes and then applies the circle transform without centerCrop.
                for (String url : urls) {
                    if (!isCircle)
                        Picasso.with(App.the())
                                .load(url)
                                .config(App.BITMAP_CONFIG)
                                .priority(Picasso.Priority.LOW)
                                .resize(newWidth, newHeight)
                                .centerCrop()
                                .fetch();
                    else Picasso.with(App.the())
                            .load(url)
                            .config(App.BITMAP_CONFIG)
                            .priority(Picasso.Priority.LOW)
                            .resize(newWidth, newHeight)
                            .transform(circle)
                            .fetch();
                }
            }

            // The avatar is fetched separately: it is always resized to an avatarDimen square,
            // cropped to a circle and tagged, whatever the resize and circle flags are.
            if (avatarUrl != null)
                Picasso.with(App.the())
                        .load(avatarUrl)
                        .tag(App.PICASSO_TAG)
                        .transform(circle)
                        .resize(avatarDimen, avatarDimen)
                        .fetch();
        }
    }

    /**
     * Restores the constructor state for reuse; width is kept, so the resize target falls back to
     * the card-width square.
     */
    public void reset() {
        urls.clear();
        shouldResize = false;
        isCircle = false;
        avatarUrl = null;
        avatarDimen = 0;
        newWidth = newHeight = width;
    }
}
