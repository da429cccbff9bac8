package com.obvitro.filters.ui;

import com.cybetor.obvitro.R;
import com.cybetor.obvitro.adapter.PhotofilteringAdapter;
import com.obvitro.sdk.OpenEdit;
import com.obvitro.sdk.Photo;
import com.obvitro.sdk.Transformation;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads an edit ("open edit") as the steps it is made of. A transformation's type names a filter
 * or a frame of the app's own lists (its shader or frame name); its value is the strength, 0..1.
 */
public class OpenEditUtils {

    /** One step of an edit as the open-edit list shows it: icon, name and strength in percent. */
    public static class Item {
        public final int resIcon;
        public final String name;
        public final int value;

        Item(int resIcon, String name, int value) {
            this.resIcon = resIcon;
            this.name = name;
            this.value = value;
        }
    }

    public static List<Item> toList(OpenEdit openEdit) {
        List<Item> items = new ArrayList<Item>();
        if (openEdit == null || openEdit.transformations == null) return items;
        for (Transformation t : openEdit.transformations) {
            int percent = (int) Math.round(t.value * 100);
            PhotofilteringAdapter.Entity filter = find(PhotofilteringAdapter.filters(), t.type);
            PhotofilteringAdapter.Entity frame = find(PhotofilteringAdapter.frames(), t.type);
            if (filter != null) items.add(new Item(R.drawable.edit_filters, filter.title, percent));
            else if (frame != null) items.add(new Item(R.drawable.edit_frames, frame.title, percent));
            else items.add(new Item(R.drawable.edit_crop, t.type, percent));
        }
        return items;
    }

    /** Whether the edit uses a filter other than the identity. */
    public static boolean hasFilters(OpenEdit openEdit) {
        if (openEdit == null || openEdit.transformations == null) return false;
        for (Transformation t : openEdit.transformations) {
            PhotofilteringAdapter.Entity filter = find(PhotofilteringAdapter.filters(), t.type);
            if (filter != null && !"Identity".equals(filter.data)) return true;
        }
        return false;
    }

    public static boolean hasOpenEdit(Photo photo) {
        return photo != null && photo.openEdit != null && photo.openEdit.transformations != null
                && !photo.openEdit.transformations.isEmpty();
    }

    private static PhotofilteringAdapter.Entity find(List<PhotofilteringAdapter.Entity> entities, String data) {
        for (PhotofilteringAdapter.Entity e : entities) {
            if (e.data.equals(data)) return e;
        }
        return null;
    }
}
