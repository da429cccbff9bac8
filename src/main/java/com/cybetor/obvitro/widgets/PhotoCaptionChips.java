package com.cybetor.obvitro.widgets;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;

import com.cybetor.obvitro.App;
import com.obvitro.chips.DefaultBubbles;
import com.obvitro.chips.Linkify;
import com.obvitro.chips.Utils;
import com.obvitro.sdk.Photo;

import java.io.Serializable;

/**
 * A photo's caption with its users, tags, links and e-mail addresses as tappable chips.
 */
public class PhotoCaptionChips {

    /** Colour of tappable caption text, and while it is pressed. */
    public static final int tappedColor = 0xFF4CAF50;
    public static final int untappedColor = Color.WHITE;

    /**
     * The data of the "... more" chip that ends a cut caption.
     */
    public static class Truncation implements Serializable {
    }

    private static TextPaint textPaint;

    public static TextPaint getTextPaint() {
        if (textPaint == null) {
            textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
            textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, App.the().getResources().getDisplayMetrics()));
            textPaint.setColor(Color.BLACK);
        }
        return textPaint;
    }

    /**
     * The caption with a chip over each entity, holding the entity; made once per photo and kept
     * in photo.entityfiedDescription.
     */
    public static CharSequence bubblify(Context context, Photo photo) {
        if (photo.entityfiedDescription != null) return photo.entityfiedDescription;
        if (TextUtils.isEmpty(photo.description)) return "";
        SpannableString caption = new SpannableString(photo.description);
        int textSize = (int) getTextPaint().getTextSize();
        int maxWidth = App.the().getScreenWidth();
        for (Linkify.Entity entity : photo.entities) {
            if (entity.start < 0 || entity.end > caption.length() || entity.start >= entity.end) continue;
            Utils.bubblify(caption, entity.text, entity.start, entity.end, maxWidth,
                    DefaultBubbles.get(DefaultBubbles.GRAY_WHITE_TEXT, context, textSize), getTextPaint(), entity);
        }
        photo.entityfiedDescription = caption;
        return caption;
    }
}
