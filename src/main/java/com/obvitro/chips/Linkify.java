/*
 * computeEntities runs four patterns over the text in a fixed order: URLs, e-mail addresses,
 * users, then tags. A match is kept only when it overlaps none kept before, so an earlier type
 * wins any clash. The kept entities are then sorted by start. A null text gives an empty list.
 */
package com.obvitro.chips;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the links of a text: web addresses (type 0), e-mail addresses (1), @users (2) and
 * #tags (3).
 */
public class Linkify {
    public static final int TYPE_URL = 0;
    public static final int TYPE_EMAIL = 1;
    public static final int TYPE_USER = 2;
    public static final int TYPE_TAG = 3;

    /**
     * Group 1 of USER_REGEX and TAG_REGEX holds the name without '@' or '#', and becomes the
     * entity's data.
     */
    public static final Pattern USER_REGEX = Pattern.compile("@([A-Za-z0-9_.]+)");
    public static final Pattern TAG_REGEX = Pattern.compile("#([\\p{L}0-9_]+)");
    public static final Pattern URL_REGEX = Pattern.compile("(https?://|www\\.)[^\\s]+");
    public static final Pattern VALID_EMAIL_ADDRESS_REGEX =
            Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,}$", Pattern.CASE_INSENSITIVE);
    private static final Pattern EMAIL_REGEX = Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");

    public static class Entity implements Serializable {
        public final int type;
        /** the link as it stands in the text */
        public final String text;
        public final int start;
        public final int end;
        /** what it points to: the address, the user's nickname or the tag */
        public final Object data;

        public Entity(int type, String text, int start, int end, Object data) {
            this.type = type;
            this.text = text;
            this.start = start;
            this.end = end;
            this.data = data;
        }
    }

    /** the entities of a text, in the order they start */
    public static class Entities extends ArrayList<Entity> {
        boolean overlaps(int start, int end) {
            // Ranges are half-open, so entities that only touch, one ending where the next starts,
            // do not overlap.
            for (Entity e : this) if (start < e.end && e.start < end) return true;
            return false;
        }
    }

    public static Entities computeEntities(String text) {
        Entities entities = new Entities();
        if (text == null) return entities;
        // The order gives priority: an "@name" inside a URL already kept is not taken as a user,
        // and a "#part" of a URL is not taken as a tag.
        add(entities, URL_REGEX.matcher(text), TYPE_URL, 0);
        add(entities, EMAIL_REGEX.matcher(text), TYPE_EMAIL, 0);
        add(entities, USER_REGEX.matcher(text), TYPE_USER, 1);
        add(entities, TAG_REGEX.matcher(text), TYPE_TAG, 1);
        java.util.Collections.sort(entities, new java.util.Comparator<Entity>() {
            @Override
            public int compare(Entity a, Entity b) {
                // Starts are non-negative string indexes, so their difference cannot overflow.
                return a.start - b.start;
            }
        });
        return entities;
    }

    private static void add(Entities entities, Matcher m, int type, int group) {
        while (m.find()) {
            if (!entities.overlaps(m.start(), m.end())) {
                // Group 0 for URLs and e-mail addresses makes data the whole match.
                entities.add(new Entity(type, m.group(), m.start(), m.end(), m.group(group)));
            }
        }
    }
}
