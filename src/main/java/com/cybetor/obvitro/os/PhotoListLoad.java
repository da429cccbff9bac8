/*
 * Static helpers that fetch photo lists. getImages, with its file-id wrapper, reads an album's
 * newest photos from the network and prepends them to the cached album list. The two day-dream
 * methods return shuffled copies of the liked or popular lists, taken either from the cache or
 * from one network page. getImages and getDayDreamPhotosFromNetwork turn failures into empty
 * lists, so Daydream's loader checks size() rather than null.
 */
package com.cybetor.obvitro.os;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.storage.PhotoStorage;
import com.cybetor.obvitro.utils.BlackBox;
import com.cybetor.obvitro.utils.Log;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.Photo;
import com.obvitro.storage.Storage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class PhotoListLoad
{
    /**
     * Returns one file_id per photo in fetch order, or an empty list when the fetch fails.
     */
    public static List<String> getImagesFilename(String albumId, int imagesNumber)
    {
        List<String> FILES = new ArrayList<String>();
        List<Photo> photos = getImages(albumId, imagesNumber);
        for (Photo p : photos)
        {
            FILES.add(p.file_id);
        }
        return FILES;
    }

    private static List<Photo> getImages(String albumId, int imagesNumber)
    {
        ArrayList<Photo> images_list = null;

        try
        {
            BlackBox.assertInternet();

            Storage<Photo>.List cachedList = PhotoStorage
                    .getInstance()
                    .album(albumId)
                    .transaction();

            if(cachedList.size() == 0)
            {
                // Only an empty cache is loaded from storage before the fetched photos are added
                // to it.
                cachedList.loadSync();
            }

            images_list = (ArrayList<Photo>) ObviTro
                    .albumPhotos(albumId)
                    .defaults()
                    .offset(0)
                    .limit(imagesNumber)
                    .param("sort", "chronological")
                    .with(App.the().account())
                    .sync()
                    .listOf(Photo.class);

            // Index 0 puts the freshly fetched photos ahead of the cached entries.
            cachedList.addAll(0, images_list);
        }
        catch (Exception e)
        {
            // Any exception in the try block, including one from BlackBox.assertInternet, yields
            // an empty list instead of null.
            Log.e(PhotoListLoad.class, "Failed getting image list for album ID = ", e);
            images_list = new ArrayList<Photo>();
        }

        return images_list;
    }

    public static List<Photo> getDayDreamPhotosFromCache(boolean user_likes)
    {
        Storage<Photo>.List cachedList;
        if(user_likes)
        {
            cachedList = PhotoStorage.getInstance().likes();
        }
        else
        {
            cachedList = PhotoStorage.getInstance().popular();
        }

        // Only an empty cache is loaded. There is no try block here, so anything loadSync throws
        // reaches the caller.
        if(cachedList.size() == 0)
        {
            cachedList.loadSync();
        }
        //else no need to load, start image slider with random offset

        List<Photo> photos = new ArrayList<Photo>(cachedList);

        Log.d(PhotoListLoad.class, "Loaded "+"from cache "
                +"" + cachedList.size() + " images from "
                +(user_likes?"liked":"popular"));

        // Shuffling the copy leaves the stored cache list in its own order, and the time seed
        // gives a new order on each call.
        Collections.shuffle(photos, new Random(System.currentTimeMillis()));

        return photos;
    }

    public static List<Photo> getDayDreamPhotosFromNetwork(boolean user_likes, int pagination)
    {
        List<Photo> photos = null;

        try
        {
            if(user_likes)
            {
                // Each call fetches one page of at most 30 photos, starting at offset pagination.
                photos = ObviTro
                        .userLikedPhotos(App.the().account().id)
                        .defaults()
                        .offset(pagination)
                        .limit(30)
                        .with(App.the().account())
                        .sync()
                        .listOf(Photo.class);
            }
            else
            {
                photos = ObviTro
                        .popularPhotos()
                        .defaults()
                        .offset(pagination)
                        .limit(30)
                        .with(App.the().account())
                        .sync()
                        .listOf(Photo.class);
            }

            Log.d(PhotoListLoad.class, "Loaded "+"from API "
                        +""+photos.size()+" images from "
                        +(user_likes?"liked":"popular")
                        +" for pagination "+pagination);
        }
        catch (Exception e)
        {
            // on failure an empty list is returned below
        }

        // A failed request leaves photos null and becomes an empty list. A successful one is
        // copied into an ArrayList, so the shuffle works on a list this method owns.
        if(photos == null)
        {
            photos = new ArrayList<Photo>();
        }
        else
        {
            photos = new ArrayList<Photo>(photos);
        }

        Collections.shuffle(photos, new Random(System.currentTimeMillis()));

        return photos;
    }
}
