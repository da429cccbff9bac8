/*
 * Picks the storage that holds a screen's list items from the navigation bundle.
 * resolveTypeFromViewHolder reads the holder class or classes, dataClass reads each holder's item
 * type from its generic superclass chain, and forData maps that type to a storage singleton.
 */
package com.cybetor.obvitro.storage;

import android.os.Bundle;

import com.obvitro.sdk.Album;
import com.obvitro.sdk.Batch;
import com.obvitro.sdk.Comment;
import com.obvitro.sdk.DiscoverItem;
import com.obvitro.sdk.FeedItem;
import com.obvitro.sdk.Mission;
import com.obvitro.sdk.News;
import com.obvitro.sdk.Photo;
import com.obvitro.sdk.User;
import com.obvitro.storage.Storage;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

/**
 * Finds the storage for a screen's list from the data type of its view holder
 * ("NavigationIntent.key.viewHolder": a holder class or a list of them; the first one with a data
 * type that has a storage wins).
 */
public class StorageResolver {

    public static Storage resolveTypeFromViewHolder(Bundle bundle) {
        // A null bundle or a missing key gives null, and so does a value that is neither a Class
        // nor a List.
        Serializable holders = bundle == null ? null : bundle.getSerializable("NavigationIntent.key.viewHolder");
        if (holders instanceof Class) {
            return forData(dataClass((Class) holders));
        }
        if (holders instanceof List) {
            for (Object holder : (List) holders) {
                // List entries that are not classes are skipped; the first one that resolves wins.
                Storage storage = holder instanceof Class ? forData(dataClass((Class) holder)) : null;
                if (storage != null) return storage;
            }
        }
        return null;
    }

    /** The type argument of the holder's generic holder superclass. */
    private static Class dataClass(Class holderClass) {
        // Walks up from the holder. For MyHolder extends PhotoHolder, where PhotoHolder extends
        // Holder<Photo>, the first step finds no type argument and the second yields Photo. A type
        // variable or a nested generic argument such as List<Photo> is not a Class, so the walk
        // goes on.
        for (Class c = holderClass; c != null && c != Object.class; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
                if (arg instanceof Class) return (Class) arg;
            }
        }
        return null;
    }

    private static Storage forData(Class dataClass) {
        if (dataClass == null) return null;
        // Checked in this order with isAssignableFrom, so subclasses match, and a type that
        // matches more than one entry gets the first.
        if (Photo.class.isAssignableFrom(dataClass)) return PhotoStorage.getInstance();
        if (User.class.isAssignableFrom(dataClass)) return UserStorage.getInstance();
        if (Album.class.isAssignableFrom(dataClass)) return AlbumStorage.getInstance();
        if (Mission.class.isAssignableFrom(dataClass)) return MissionsStorage.getInstance();
        if (Comment.class.isAssignableFrom(dataClass)) return CommentStorage.getInstance();
        if (News.class.isAssignableFrom(dataClass)) return NewsStorage.getInstance();
        if (FeedItem.class.isAssignableFrom(dataClass)) return FeedStorage.getInstance();
        if (DiscoverItem.class.isAssignableFrom(dataClass)) return DiscoverStorage.getInstance();
        if (Batch.class.isAssignableFrom(dataClass)) return BatchStorage.getInstance();
        return null;
    }
}
