/*
 * Card holder for a blog post item, chosen by the "blogPost" subtype. Binding fills category and
 * title, derives a slug from the post link, and loads a square thumbnail sized to the screen
 * width. A photo tap posts an OnTap.Card event on the context's bus through materialTap. The slug
 * is also the impression key: wasImpressed looks it up in the stored impressions and onImpressed
 * records it.
 */
package com.obvitro.holders;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import butterknife.OnClick;

import com.cybetor.obvitro.R;
import com.cybetor.obvitro.bus.BusService;
import com.cybetor.obvitro.bus.OnTap;
import com.cybetor.obvitro.utils.Tools;
import com.obvitro.deviceinfo.DeviceInfo;
import com.obvitro.extensions.XBlogKt;
import com.obvitro.generics.Layout;
import com.obvitro.generics.SubType;
import com.obvitro.sdk.CardItem;
import com.obvitro.ui.decorator.ImpressionDecorator;
import com.obvitro.util.Impressionist;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

@Layout(R.layout.card_content)
@SubType("blogPost")
public class CardBlogPost extends CardContent implements Impressionist {

    /**
     * Slug of the bound post; when it is null or empty, impressions are neither checked nor
     * recorded.
     */
    public String currentBlogSlug;

    public CardBlogPost(View itemView) {
        super(itemView);
    }

    @Override
    protected void bindCardItem(CardItem card, int position) {
        category.setText(card.blogPost.category);
        subtitle.setText(card.blogPost.title);
        // Set before the thumbnail check, so impressions still work for posts without a thumbnail.
        currentBlogSlug = XBlogKt.blogLinkToSlug(card.blogPost.url);
        // Without a thumbnail no photo is loaded.
        if (TextUtils.isEmpty(card.blogPost.thumbUrl)) return;
        int targetSize = DeviceInfo.get(itemView).widthPixels;
        // Capped at 4096 pixels. For example, a 1440-pixel-wide screen requests 1440x1440, while a
        // 5000-pixel one requests 4096x4096.
        targetSize = Math.min(4096, targetSize);
        // URLs containing the matched host are replaced by a square thumbnail URL built from
        // file_id at the target size; any other URL is loaded as given.
        String url = card.blogPost.thumbUrl.contains("cdn.obvitro.com") ? Tools.getSquareThumbnail(targetSize, card.blogPost.file_id) : card.blogPost.thumbUrl;
        picassoLoad(url, targetSize, targetSize);
    }

    @OnClick(R.id.card_photo)
    public void onCardTap(View v) {
        // The holder goes in through a weak reference, so the queued runnable does not keep it
        // alive.
        Tools.materialTap(new BlogPostTap(this));
    }

    public static class BlogPostTap implements Runnable {

        WeakReference<CardBlogPost> _cardHolder;

        public BlogPostTap(CardBlogPost cardHolder) {
            this._cardHolder = new WeakReference<>(cardHolder);
        }

        @Override
        public void run() {
            try {
                // If the holder was collected, get() returns null and the resulting exception is
                // swallowed below, so the tap is dropped.
                CardBlogPost cardHolder = _cardHolder.get();
                BusService
                    .get(cardHolder.getContext())
                    .post(new OnTap.Card(cardHolder, cardHolder.photo, 1, cardHolder.currentCartItem)
                        .addTransition(cardHolder.photo));
            } catch (Throwable t) {
            }
        }
    }

    HashSet<String> blogImpressions() {
        Context ctx = getContext();
        return ImpressionDecorator.Companion.impressions(ctx);
    }

    @Override
    public boolean wasImpressed() {
        String pointer = currentBlogSlug;
        // exit if target not set
        if (TextUtils.isEmpty(pointer)) {
            return false;
        }

        // Impressions are read from ImpressionDecorator on every call, not cached in the holder.
        Set<String> impressions = blogImpressions();

        return impressions.contains(pointer);
    }

    @Override
    public void onImpressed() {
        String pointer = currentBlogSlug;
        if (TextUtils.isEmpty(pointer)) {
            return;
        }

        // Records the slug through itemView, so a later wasImpressed for the same post returns
        // true if the stored impressions include it.
        ImpressionDecorator.Companion.markBlogImpression(itemView, pointer);
    }
}
