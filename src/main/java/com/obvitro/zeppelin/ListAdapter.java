/*
 * Abstract BaseAdapter over a Storage list, able to serve a temporary bootstrap list while the
 * storage list is empty. getCount, getItem, getPosition and getItemId fall back to the bootstrap
 * list, and replace discards it once a non-empty list arrives. Subscription to the storage list
 * follows observer registration, and onUpdate turns each storage change into notifyDataSetChanged
 * on the main thread.
 */
package com.obvitro.zeppelin;

import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.widget.BaseAdapter;

import com.obvitro.storage.Storage;

import java.util.List;

public abstract class ListAdapter<T> extends BaseAdapter implements Storage.Subscription {

   /**
    * One main-looper Handler shared by every instance, used to move updates onto the UI thread.
    */
   private static Handler uiHandler = new Handler(Looper.getMainLooper());

   public ListAdapter() {
      super();
   }

   /**
    * Only stores the list. The subscription happens when a DataSetObserver registers.
    */
   public ListAdapter(Storage<T>.List list) {
      super();
      items = list;
   }

   protected Storage<T>.List items;
   /**
    * Created once so onUpdate can post the same instance instead of allocating one per update.
    */
   private Runnable notifyDataSetChangedRunnable = new Runnable() {
      @Override
      public void run() {
         notifyDataSetChanged();
      }
   };
   private List<T> bootStrapList;
   private Storage<T> bootStrapStorage;
   private boolean notEmptyUnlessExhausted;

   /**
    * Add contents of the list to the top
    */
   public void addUpFront(List<T> newItems) {
      // Ignored when there is no storage list. The adapter notifies its own observers directly
      // after the insert.
      if(items != null) {
         items.addAll(0, newItems);
         notifyDataSetChanged();
      }
   }

   public void replace(Storage<T>.List list) {
      // Unsubscribes from the old list before switching, so updates from it stop reaching this
      // adapter.
      if (items != null) {
         items.unsubscribe(this);
      }

      items = list;

      if (items != null) {
         items.subscribe(this);
         // An empty replacement keeps the bootstrap list, so placeholder items stay on screen
         // until real items arrive.
         if (list.size() > 0) {
            // reset bootstrap buffer
            bootStrapList = null;
            bootStrapStorage = null;
         }
      }

      notifyDataSetChanged();
   }

   public int getPosition(String id) {
      int index = -1;
      if (items != null) {
         index = items.indexOfId(id);
      }

      // The bootstrap list is searched only when the storage lookup fails, and the result is an
      // index into the bootstrap list.
      if (index == -1 && bootStrapList != null) {
         for (int i = 0; i < bootStrapList.size(); i++) {
            T t = bootStrapList.get(i);
            if (id.equals(bootStrapStorage.id(t))) {
               return i;
            }
         }
      }

      return index;
   }

   @Override
   public int getCount() {
      int size = items == null ? 0 : items.size();

      // provide data from bootstrap
      if (size == 0 && bootStrapList != null
            && (items == null || items.getMeta("savedTime") == null ||
                !(items.getMeta("savedTime") instanceof Long) || (Long) items.getMeta("savedTime") == 0)) {
         return bootStrapList.size();
      }

      return size;
   }

   @Override
   public T getItem(int position) {
      // A position past the storage list's end falls through to the bootstrap list.
      if (items != null && position < items.size()) {
         return items == null ? null : items.get(position);
      } else if (bootStrapList != null && position < bootStrapList.size()) {
         return bootStrapList.get(position);
      }

      return null;
   }

   @Override
   public long getItemId(int position) {
      T t = getItem(position);
      if (t != null) {
         // TODO: get a real ID from a storage
         if (items != null) {
            // When a storage list is set, its own Storage computes the id, even for bootstrap
            // items shown while it is empty.
            return Math.abs(items.getStorage().id(t).hashCode());
         } else if (bootStrapStorage != null) {
            // bootstrap data
            return Math.abs(bootStrapStorage.id(t).hashCode());
         }
      }

      return 0;
   }

   @Override
   public void onUpdate(Action action) {
      // Runs inline on the main thread and posts otherwise, so notifyDataSetChanged always happens
      // on the UI thread.
      if (Looper.getMainLooper().equals(Looper.myLooper())) {
         notifyDataSetChangedRunnable.run();
      } else {
         uiHandler.post(notifyDataSetChangedRunnable);
      }
   }

   @Override
   public void registerDataSetObserver(DataSetObserver observer) {
      super.registerDataSetObserver(observer);
      if (items != null) {
         items.subscribe(this);
      }
   }

   @Override
   public void unregisterDataSetObserver(DataSetObserver observer) {
      super.unregisterDataSetObserver(observer);
      if (items != null) {
         items.unsubscribe(this);
      }
   }

   public ListAdapter<T> setNotEmptyUnlessExhausted(boolean notEmptyUnlessExhausted) {
      this.notEmptyUnlessExhausted = notEmptyUnlessExhausted;
      return this;
   }

   @Override
   public boolean isEmpty() {
      boolean empty = super.isEmpty();

      // With notEmptyUnlessExhausted set, an empty adapter reports non-empty until the storage
      // list's "exhausted" meta is true.
      if (empty && notEmptyUnlessExhausted && items != null) {
         Boolean exhausted = (Boolean) items.getMeta("exhausted");
         if (exhausted != null && exhausted.booleanValue()) {
            return true;
         }

         return false;
      }

      return empty;
   }

   /**
    * Provide the list of local objects <b>temporarily</b>.
    * This data will be served to this adapter,
    * but it will not affect any Storage whatsoever! It's the only responsibility of the adapter to show data.
    * @param localObjects - local objects which could be shown for a short moment of time
    * @param storageInstance - the storage type of the objects available locally
    */
   public ListAdapter<T> bootstrapAdapterList(List<T> localObjects, Storage<T> storageInstance) {
      // Accepted only for a non-empty list while the storage list is null or empty. Otherwise the
      // call changes nothing.
      if (localObjects != null && localObjects.size() != 0 && (this.items == null || this.items.size() <= 0)) {
         bootStrapList = localObjects;
         bootStrapStorage = storageInstance;
         notifyDataSetChanged();
      }
      return this;
   }

   public long metaSavedTime() {
      // Returns 0 when there is no list or no savedTime meta.
      return (items != null && items.getMeta("savedTime") != null) ? (Long) items.getMeta("savedTime") : 0;
   }

   public boolean isInBootstrapMode() {
      return (this.items == null || this.items.size() == 0) && (bootStrapList != null && bootStrapList.size() > 0);
   }
}
