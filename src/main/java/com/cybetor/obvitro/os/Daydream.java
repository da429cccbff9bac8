/*
 * Runs a full-screen, non-interactive screensaver slideshow. onDreamingStarted starts a
 * ListLoadTask that fills the photo queue, the task's completion posts run() on the frame, and
 * run() reposts itself every SLIDE_INTERVAL while isRunning is true. Two ImageViews alternate: one
 * is shown through DayDreamFrame's pan animation while Picasso loads the next photo into the
 * other. onDreamingStopped and onDetachedFromWindow cancel the load and stop the reposting.
 */
package com.cybetor.obvitro.os;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.service.dreams.DreamService;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.fragment.UserAgreementFragment;
import com.cybetor.obvitro.utils.Log;
import com.cybetor.obvitro.utils.Tools;
import com.obvitro.sdk.Photo;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class Daydream extends DreamService implements Runnable
{
    public final static int SLIDE_INTERVAL = 10 * 1000;

    private ImageView imageViews[] = new ImageView[2];
    private DayDreamFrame frame;
    private boolean imgPingPong = false;
    private List<Photo> list = new ArrayList<Photo>();
    private ListLoadTask task;

    /**
     * Read by run() and by ListLoadTask, which uses the cache only while this is true; run()
     * clears it once the first photo has been taken.
     */
    boolean firstRun = true;
    boolean isRunning = false;
    int pagination = 0;
    /**
     * True selects liked photos and false selects popular photos; ListLoadTask flips it when a
     * page comes back empty.
     */
    boolean isLiked = true;

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        firstRun = true;

        frame = (DayDreamFrame) LayoutInflater.from(this).inflate(R.layout.daydream, null);

        imageViews[0] = new ImageView(this);
        imageViews[1] = new ImageView(this);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        setContentView(frame, params);
        setInteractive(false);
        setFullscreen(true);
        setScreenBright(true);
    }

    @Override
    public void onDreamingStarted()
    {
        super.onDreamingStarted();
        isRunning = true;
        task = new ListLoadTask();
        task.execute();
    }

    @Override
    public void onDreamingStopped()
    {
        super.onDreamingStopped();
        isRunning = false;
        if(task != null)
        {
            task.cancel(true);
        }
        // Drops any pending run(). Because isRunning is now false, a run() that is already queued
        // does nothing and does not repost.
        frame.removeCallbacks(this);
    }

    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();

        frame.removeAllViews();
        frame = null;
        imageViews[0] = null;
        imageViews[1] = null;
        imageViews = null;
        list.clear();
        list = null;
        if(task != null)
        {
            task.cancel(true);
        }
        task = null;
    }

    @Override
    public void run()
    {
        if(isRunning)
        {
            int w = frame.getWidth();
            int h = frame.getHeight();
            // The frame reports zero size until it has been laid out, so Picasso's resize uses the
            // screen size instead.
            if(w == 0 || h == 0)
            {
                w = App.the().getScreenWidth();
                h = App.the().getScreenHeight();
            }

            if(list.size() > 0)
            {
                // Both views are taken out first because addView fails for a view that still has a
                // parent; only one of them is added back below.
                frame.removeView(imageViews[0]);
                frame.removeView(imageViews[1]);
                // With imgPingPong false on the first call this is imageViews[1]. It is shown, the
                // flag flips, and the next photo is preloaded into imageViews[0], which the
                // following call then shows.
                ImageView img = imageViews[imgPingPong ? 0 : 1];

                if(firstRun)
                {
                    Log.d(this, "FirstRun");
                    String url = getNextUrl();
                    if(url != null && UserAgreementFragment.canIntoInternetz())
                    {
                        Picasso
                                .with(Daydream.this)
                                .load(url)
                                .tag(App.PICASSO_TAG)
                                .resize(w, h)
                                .centerInside()
                                .into(img);
                    }
                    firstRun = false;
                    // If that first photo emptied the queue there is nothing to preload, so it is
                    // shown alone and a later call waits for a refill.
                    if(list.size() == 0)
                    {
                        frame.addAndAnimateView(img);
                        frame.postDelayed(this, SLIDE_INTERVAL);
                        return;
                    }
                }

                Log.v(this, "Adding view");
                frame.addAndAnimateView(img);
                imgPingPong = !imgPingPong;

                // preload the next image into the other view
                String url = getNextUrl();
                img = imageViews[imgPingPong ? 0 : 1];
                if(url != null && UserAgreementFragment.canIntoInternetz())
                {
                    Picasso
                            .with(Daydream.this)
                            .load(url)
                            .tag(App.PICASSO_TAG)
                            .resize(w, h)
                            .centerInside()
                            .into(img);
                }
                frame.postDelayed(this, SLIDE_INTERVAL);
            }
            else
            {
                frame.postDelayed(this, 1000);
            }
            // A null task means no load is in progress, so at most one ListLoadTask runs at a
            // time. Refilling at five or fewer photos keeps the queue from running dry.
            if (task == null && list.size() <= 5)
            {
                task = new ListLoadTask();
                task.execute();
            }
        }
    }

    /**
     * Takes photos from the head of the queue, skipping nulls and photos for which
     * Tools.optimalHiRes gives null. It returns null once the queue is used up, and every photo it
     * tries is removed, including skipped ones.
     */
    private String getNextUrl()
    {
        String url = null;
        while(url == null && list.size() > 0)
        {
            Photo p = list.remove(0);
            if(p != null)
            {
                url = Tools.optimalHiRes(p);
            }
        }
        return url;
    }

    // inner class ------------------------------------------------------------

    private class ListLoadTask extends AsyncTask<Void, Void, List<Photo>>
    {
        @Override
        protected List<Photo> doInBackground(Void... params)
        {
            Log.d(Daydream.this, "Starting to load more images...");
            List<Photo> list;

            // While firstRun is true, cached liked photos are tried first and cached popular
            // photos second; the network is queried only when both come back empty.
            if(firstRun)
            {
                list = PhotoListLoad.getDayDreamPhotosFromCache(true);
                if(list.size() == 0)
                {
                    list = PhotoListLoad.getDayDreamPhotosFromCache(false);
                }
                if(list.size() > 0)
                {
                    return list;
                }
            }

            list = PhotoListLoad.getDayDreamPhotosFromNetwork(isLiked, pagination);
            // An empty page means the current source is exhausted, so the other source is tried
            // from offset 0. For example, once liked photos run out, popular photos load from the
            // beginning.
            if (list.size() == 0)
            {
                isLiked = isLiked ? false : true;
                pagination = 0;
                list = PhotoListLoad.getDayDreamPhotosFromNetwork(isLiked, pagination);
            }

            // A page of 30 fetched at pagination 30 makes the next request start at 60. Cached
            // results return earlier and do not advance it.
            pagination += list.size();

            return list;
        }

        @Override
        protected void onPostExecute(List<Photo> result)
        {
            if(result != null)
            {
                Log.d(Daydream.this, "loaded "+result.size()+" URLs");
                list.addAll(result);
            }
            task = null;
            // On the first run this starts run() at once. removeCallbacks first keeps a pending
            // one-second retry from becoming a second chain. frame is null after detach.
            if (firstRun && frame != null)
            {
                frame.removeCallbacks(Daydream.this);
                frame.post(Daydream.this);
            }
        }
    }
}
