/*
 * Contract for a parcelable, indexed list of images that is opened against a content resolver,
 * then queried by position or URI, searched for an image's index, pruned, and finally closed or
 * deactivated.
 */
package com.cybetor.obvitro.cropimage;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Parcelable;

import java.io.IOException;
import java.util.HashMap;

public interface IImageList extends Parcelable {
    public void open(ContentResolver cr);
    public void close();
    public int getCount();
    public IImage getImageAt(int i);
    public IImage getImageForUri(Uri uri);
    public void checkThumbnail(int i) throws IOException;
    public int getImageIndex(IImage image);
    public boolean removeImageAt(int i);
    public boolean removeImage(IImage image);
    public void deactivate();
    public boolean isEmpty();
    public HashMap<String,String> getBucketIds();
}
