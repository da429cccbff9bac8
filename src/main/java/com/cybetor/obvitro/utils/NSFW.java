package com.cybetor.obvitro.utils;

import com.cybetor.obvitro.App;
import com.obvitro.sdk.Account;
import com.obvitro.sdk.Photo;
import com.obvitro.storage.Storage;
import com.obvitro.zeppelin.RequestManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Photos marked sensitive (Photo.blacklisted) are hidden from other users, unless the user chose
 * to see them (settings: show_nsfw_content). One's own photos always show.
 */
public class NSFW {

    private static boolean showAll() {
        Account account = App.the().account();
        return account != null && account.settings != null && account.settings.show_nsfw_content;
    }

    public static boolean isBlacklisted(Photo photo) {
        return photo != null && photo.blacklisted;
    }

    public static boolean isSafe(Photo photo) {
        return photo != null && (!photo.blacklisted || showAll());
    }

    private static boolean shows(Photo photo) {
        return isSafe(photo) || (photo != null && App.isSelf(photo.user));
    }

    /** The photos that may show, added to into (a new list when null). */
    public static <T extends Photo> List<T> filter(List<T> photos, List<T> into) {
        if (into == null) into = new ArrayList<T>();
        if (photos != null) {
            for (T photo : photos) if (shows(photo)) into.add(photo);
        }
        return into;
    }

    /** Takes the photos that may not show out of each page a list request brings. */
    public static RequestManager.TransactionListener transactionListener() {
        return new RequestManager.TransactionListener() {
            @Override
            public void onTransactionStart(Storage.List transaction) {
                for (Iterator it = transaction.iterator(); it.hasNext(); ) {
                    Object o = it.next();
                    if (o instanceof Photo && !shows((Photo) o)) it.remove();
                }
            }
        };
    }
}
