package com.cybetor.obvitro.bus;

import com.obvitro.sdk.Album;
import com.obvitro.sdk.User;

import com.obvitro.storage.Storage;

import java.util.Locale;

/**
 * The text of a search field changed; lists already loaded show only what matches it.
 */
public class SearchFilterEvent {
    public final String text;
    public final String query;

    public SearchFilterEvent(String text, String query) {
        this.text = text;
        this.query = query;
    }

    /** a copy of the list with the items whose name contains the text, ignoring case */
    @SuppressWarnings("unchecked")
    public Storage.List filter(Storage.List list) {
        final String wanted = text == null ? "" : text.trim().toLowerCase(Locale.US);
        return list.transaction().filterSelf(new Storage.Query() {
            @Override
            public boolean eval(Object item) {
                String name;
                if (item instanceof User) name = ((User) item).fullname + " " + ((User) item).nickname;
                else if (item instanceof Album) name = ((Album) item).name;
                else name = String.valueOf(item);
                return String.valueOf(name).toLowerCase(Locale.US).contains(wanted);
            }
        });
    }
}
