/*
 * Keeps news items in one shared storage keyed by news id and exposes the news list.
 */
package com.cybetor.obvitro.storage;

import android.content.Context;

import com.cybetor.obvitro.App;
import com.obvitro.sdk.News;
import com.obvitro.storage.Storage;

public class NewsStorage extends Storage<News> {

    private static volatile NewsStorage sInstance;

    public NewsStorage(Context context) {
        super(context);
    }

    @Override
    public String id(News o) {
        return o.id;
    }

    @Override
    public Class<News> classname() {
        return News.class;
    }

    public static NewsStorage getInstance() {
        if (sInstance == null) {
            initialize();
        }
        return sInstance;
    }

    private static synchronized void initialize() {
        if (sInstance == null) {
            NewsStorage storage = new NewsStorage(App.the());
            storage.init();
            sInstance = storage;
        }
    }

    /**
     * Static, unlike the list methods of the other storages; the list is keyed by the plain name
     * "news" rather than by an endpoint URL.
     */
    public static List getNews() {
        return getInstance().obtainList("news");
    }
}
