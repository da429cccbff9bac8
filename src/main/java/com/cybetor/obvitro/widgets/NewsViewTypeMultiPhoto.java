/*
 * Shows an aggregated "like" or "comment" news item as a sentence with a tappable user chip above
 * a horizontal strip of square photo thumbnails. setNews stores the item and sets the background
 * and sentence; the inner PhotosAdapter reads that same news field for its item count and
 * bindings, so setNews ends by refreshing it. The outer view and the adapter also share thumbSize
 * and listener. Taps on the user chip go to onUserClick and taps on a thumbnail go to
 * onPhotoClick, in both cases only when a listener has been set.
 */
package com.cybetor.obvitro.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cybetor.obvitro.R;
import com.cybetor.obvitro.adapter.NewsAdapter;
import com.cybetor.obvitro.utils.Tools;
import com.obvitro.chips.BubbleSpan;
import com.obvitro.chips.ChipsTextView;
import com.obvitro.sdk.News;
import com.obvitro.sdk.Photo;
import com.obvitro.sdk.User;
import com.squareup.picasso.Picasso;

public class NewsViewTypeMultiPhoto extends LinearLayout implements ChipsTextView.OnBubbleClickedListener {

    private ChipsTextView text;
    private News news;
    private PhotosAdapter adapter;
    private int thumbSize;
    private NewsAdapter.NewsListener listener;

    public NewsViewTypeMultiPhoto(Context context) {
        super(context);
        init(context);
    }

    public NewsViewTypeMultiPhoto(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NewsViewTypeMultiPhoto(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        // This pixel size is reused for every thumbnail URL the adapter builds.
        thumbSize = context.getResources().getDimensionPixelSize(R.dimen.news_drawer_image_size);
        LayoutInflater.from(context).inflate(R.layout.view_news_type_multi_photo, this, true);
        text = (ChipsTextView) findViewById(R.id.news_type_multi_photo_text);
        // All instances share the text paint held statically by NewsViewTypePhotoText.
        text.setTextPaint(NewsViewTypePhotoText.tp);
        text.setLineSpacing(1);
        text.setOnBubbleClickedListener(this);
        adapter = new PhotosAdapter();
        RecyclerView rv = (RecyclerView) findViewById(R.id.news_type_multi_photo_images_layout);
        rv.setHasFixedSize(true);
        rv.setAdapter(adapter);
        rv.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        rv.setItemAnimator(new DefaultItemAnimator());
    }

    public void setNews(News news) {
        this.news = news;
        // Unseen items get the glass colour as background; seen items clear it with resource 0.
        if (news.seen) {
            setBackgroundResource(0);
        } else {
            setBackgroundResource(R.color.glass);
        }
        SpannableStringBuilder span = new SpannableStringBuilder();
        // The formatted sentence includes the user's full name and the aggregated total; any other
        // newsType leaves the span empty.
        if ("like".equals(news.newsType)) {
            span.append(getResources().getString(R.string.newsitem_adapter_like_several_photos, news.user.fullname, news.aggregation.total));
        } else if ("comment".equals(news.newsType)) {
            span.append(getResources().getString(R.string.newsitem_adapter_comment_several_photos, news.user.fullname, news.aggregation.total));
        }
        // The first occurrence of the name in the formatted text is located so that range can
        // become a tappable bubble; in a sentence starting "Ann …", index is 0 and the range ends
        // at 3.
        int index = span.toString().indexOf(news.user.fullname);
        NewsViewTypePhotoText.NewsEntity.tapify(span, index, index + news.user.fullname.length(), 3, news.user);
        text.setText(span);
        // The adapter reads news directly, so without this refresh reused rows would keep showing
        // the previous item's thumbnails.
        adapter.notifyDataSetChanged();
    }

    public void setListener(NewsAdapter.NewsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBubbleClicked(View caller, BubbleSpan bubble) {
        // Only NewsEntity bubbles are handled; their what field holds the User passed to tapify in
        // setNews.
        if (bubble.data() instanceof NewsViewTypePhotoText.NewsEntity) {
            if (listener != null) {
                NewsViewTypePhotoText.NewsEntity ne = (NewsViewTypePhotoText.NewsEntity) bubble.data();
                listener.onUserClick(caller, news, (User) ne.what);
            }
        }
    }

    private class PhotosAdapter extends RecyclerView.Adapter<PhotosAdapter.ViewHolder> {

        @Override
        public PhotosAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_news_type_multi_photo_adapter, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(PhotosAdapter.ViewHolder holder, int position) {
            // The position indexes the aggregated photo list, and the holder keeps the photo so
            // its click handler can report it.
            Photo photo = news.aggregation.photos.get(position);
            holder.photo = photo;
            String url = Tools.getSquareThumbnail(thumbSize, photo.filename);
            // The grey shade is derived from the URL, so the same photo always gets the same
            // placeholder tone; each holder owns its own ColorDrawable, so recoloring one never
            // affects another row.
            int alpha = Tools.stringToAlpha(url);
            holder.placeholder.setColor(Color.rgb(alpha, alpha, alpha));
            Picasso
                    .with(holder.image.getContext())
                    .load(url)
                    .tag("picasso_tag")
                    .placeholder(holder.placeholder)
                    .into(holder.image);
        }

        @Override
        public int getItemCount() {
            // Returns 0 when news, its aggregation or its photo list is null, for example before
            // setNews has been called.
            int num = 0;
            try {
                num = news.aggregation.photos.size();
            } catch (NullPointerException e) {
            }
            return num;
        }

        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            Photo photo;
            PressStateImageView image;
            ColorDrawable placeholder;

            public ViewHolder(View itemView) {
                super(itemView);
                // The root of the item layout is itself the image view, so the cast applies to
                // itemView directly.
                image = (PressStateImageView) itemView;
                image.setOnClickListener(this);
                placeholder = new ColorDrawable();
            }

            @Override
            public void onClick(View v) {
                // photo is the value stored by the latest onBindViewHolder for this holder.
                if (listener != null) listener.onPhotoClick(v, news, photo);
            }
        }
    }
}
