/*
 * Lets several AbsListView.OnScrollListener instances share one AbsListView, which itself holds a
 * single scroll listener. getOnScrollListener reads the view's private mOnScrollListener field by
 * reflection. If that listener is not already a WrappedOnScrollListener, it installs one that
 * wraps any existing listener. addOnScrollListener and removeOnScrollListener then edit the
 * wrapper's set, which passes each scroll callback to every member.
 */
package com.obvitro.zeppelin;

import android.widget.AbsListView;

import java.lang.reflect.Field;
import java.util.HashSet;

public class ListUtils {

   public static void addOnScrollListener(AbsListView list, AbsListView.OnScrollListener listener) {
      // A null list or listener makes the call a no-op.
      if (list == null || listener == null) return;
      WrappedOnScrollListener wrapped = getOnScrollListener(list);
      if (wrapped != null) {
         wrapped.addListener(listener);
      }
   }

   public static void removeOnScrollListener(AbsListView list, AbsListView.OnScrollListener listener) {
      if (list == null || listener == null) return;
      WrappedOnScrollListener wrapped = getOnScrollListener(list);
      if (wrapped != null) {
         wrapped.removeListener(listener);
      }
   }

   public static WrappedOnScrollListener getOnScrollListener(AbsListView list) {
      if (list == null) return null;
      try {
         // Reads a private framework field by reflection. If the field is missing or inaccessible,
         // this returns null and add or remove silently do nothing.
         Field field = AbsListView.class.getDeclaredField("mOnScrollListener");
         field.setAccessible(true);
         AbsListView.OnScrollListener scrollListener = (AbsListView.OnScrollListener) field.get(list);
         if (scrollListener == null) {
            WrappedOnScrollListener wrapped = new WrappedOnScrollListener();
            list.setOnScrollListener(wrapped);
            return wrapped;
         }

         // An existing plain listener is moved into the wrapper, so it keeps receiving callbacks
         // after the swap.
         if (!(scrollListener instanceof ListUtils.WrappedOnScrollListener)) {
            WrappedOnScrollListener wrapped = new WrappedOnScrollListener();
            wrapped.addListener(scrollListener);
            list.setOnScrollListener(wrapped);
            return wrapped;
         }

         return (WrappedOnScrollListener) scrollListener;

      } catch (NoSuchFieldException e) {
      } catch (IllegalAccessException e) {
      }

      return null;
   }

   public static class WrappedOnScrollListener implements AbsListView.OnScrollListener {
      /**
       * A HashSet drops duplicate listeners and gives no dispatch order.
       */
      HashSet<AbsListView.OnScrollListener> listeners;

      public WrappedOnScrollListener() {
         listeners = new HashSet<AbsListView.OnScrollListener>();
      }

      public void addListener(AbsListView.OnScrollListener listener) {
         listeners.add(listener);
      }

      public void removeListener(AbsListView.OnScrollListener listener) {
         listeners.remove(listener);
      }

      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
         // A listener must not add or remove listeners from inside a callback, because the HashSet
         // iterator would throw ConcurrentModificationException.
         for (AbsListView.OnScrollListener listener : listeners) {
            listener.onScrollStateChanged(view, scrollState);
         }
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
         for (AbsListView.OnScrollListener listener : listeners) {
            listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
         }
      }
   }
}
