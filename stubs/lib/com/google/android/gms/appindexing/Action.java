// Stand-in for Google App Indexing (Play Services, not served here): an action on a page of the app.
package com.google.android.gms.appindexing;

import android.net.Uri;

public class Action {

    public static final String TYPE_VIEW = "http://schema.org/ViewAction";

    public final String type;
    public final String title;
    public final Uri uri;

    private Action(String type, String title, Uri uri) {
        this.type = type;
        this.title = title;
        this.uri = uri;
    }

    public static Action newAction(String type, String title, Uri uri) {
        return new Action(type, title, uri);
    }
}
