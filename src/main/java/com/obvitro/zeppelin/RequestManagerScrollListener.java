package com.obvitro.zeppelin;

import android.widget.AbsListView;

import com.android.volley.RequestQueue;

public class RequestManagerScrollListener implements AbsListView.OnScrollListener {

   /**
    * how much item will show before reach end of the list to fetch more
    */
   public static final int FETCH_MORE_THRESHOLD = 15;
   RequestManager manager;
   RequestQueue queue;
   long lastRequestTime;

   public void setManager(RequestManager manager) {
      this.manager = manager;
      lastRequestTime = 0;
   }

   public RequestManagerScrollListener(RequestManager manager, RequestQueue queue) {
      this.manager = manager;
      this.queue = queue;
      this.lastRequestTime = 0;
   }

   @Override
   public void onScrollStateChanged(AbsListView view, int scrollState) {
   }

   @Override
   public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
      if (manager == null || manager.executor == null || manager.executor.list() == null) {
         return;
      }

      int currentItem = firstVisibleItem + visibleItemCount;

      onReachedPosition(currentItem, totalItemCount);
   }

   private void onReachedPosition(int currentItem, int totalItemCount) {

      // if number of items in underlying storage is greater than
      // the current request manager storage, then total number of items
      // should be increased by an offset of difference
      int difference = manager.executor.list().size() - manager.list.size();
      totalItemCount += difference;

      if (currentItem + FETCH_MORE_THRESHOLD + difference >= totalItemCount &&
            totalItemCount > 0) {
         // necessary condition, don't allow to make network requests
         // more than once per second
         long now = System.currentTimeMillis();
         if (!manager.isExhausted() && (now - lastRequestTime > 1000)) {
            lastRequestTime = now;
            // enqueue only if we have something stored there or
            // executor has more items stored than request manager stores
            if (manager.list.size() + difference > 0) {
               manager.enqueueBack(queue);
            }
         }
      }
   }
}
