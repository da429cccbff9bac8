/*
 * Stores Batch objects keyed by id through one lazily created process-wide instance. updateObject
 * walks the given batches and, for cards of the operation's type, lets the operation swap in a
 * newer user or album. If anything changed, it posts a publish on the "discover" list to the UI
 * thread so subscribers rebuild. SaveAll and SaveOne wrap saving as Runnables.
 */
package com.cybetor.obvitro.storage;

import android.content.Context;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.utils.Threading;
import com.obvitro.sdk.Album;
import com.obvitro.sdk.Batch;
import com.obvitro.sdk.Card;
import com.obvitro.sdk.CardItem;
import com.obvitro.sdk.User;
import com.obvitro.storage.Storage;

import java.util.Collection;

public class BatchStorage extends Storage<Batch> {

    /**
     * Volatile, so the unlocked read in getInstance sees an instance that init has already fully
     * set up.
     */
    private static volatile BatchStorage sInstance = null;

    public BatchStorage(Context c) {
        super(c);
    }

    @Override
    public String id(Batch o) {
        return o.id;
    }

    @Override
    public Class<Batch> classname() {
        return Batch.class;
    }

    public static BatchStorage getInstance() {
        if (sInstance == null) {
            initialize();
        }
        return sInstance;
    }

    private static synchronized void initialize() {
        if (sInstance == null) {
            // init runs before the instance is assigned, so other threads never get an
            // uninitialized storage.
            BatchStorage storage = new BatchStorage(App.the());
            storage.init();
            sInstance = storage;
        }
    }

    /**
     * cardType chooses which cards are checked; checkCard returns true after changing a matching
     * item in place.
     */
    public static abstract class UpdateOperation {
        public String cardType;
        public abstract boolean checkCard(CardItem cardItem);
    }

    public static final class UserUpdateOperation extends UpdateOperation {

        User user;

        public UserUpdateOperation(User user) {
            this.user = user;
            cardType = "featuredUser";
        }

        @Override
        public boolean checkCard(CardItem item) {
            if (user != null && item.user != null) {
                // Matches on user id and replaces the item's user reference with the given object.
                if (user.id.equals(item.user.id)) {
                    item.user = user;
                    return true;
                }
            }
            return false;
        }
    }

    public static final class AlbumUpdateOperation extends UpdateOperation {

        Album album;

        public AlbumUpdateOperation(Album album) {
            this.album = album;
            cardType = "featuredAlbum";
        }

        @Override
        public boolean checkCard(CardItem item) {
            if (album != null && item.album != null) {
                // Matches on album id and replaces the item's album reference with the given
                // object.
                if (album.id.equals(item.album.id)) {
                    item.album = album;
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * @return number of updated card items
     */
    public static int updateObject(final UpdateOperation operation, Collection<Batch> data) {
        if (operation == null) return 0;

        int updateCount = 0;
        // An exception stops the walk but keeps the count so far, and that count can still trigger
        // a publish.
        try {
            for (Batch batch : data) {
                if (batch != null && batch.cards != null && batch.cards.items != null) {
                    for (Card card : batch.cards.items) {
                        if (card != null && card.items != null)
                            for (CardItem item : card.items) {
                                // check via operation
                                if (item == null)
                                    continue;
                                else if (!operation.cardType.equals(card.type))
                                    continue;
                                else if (operation.checkCard(item)) {
                                    updateCount++;
                                }
                            }
                    }
                }
            }
        } catch (Exception e) {}

        if (updateCount > 0) {
            // Publishing happens on the UI thread, with the operation's simple class name, such as
            // UserUpdateOperation, as the action name.
            Threading.UI.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        BatchStorage.getInstance().obtainList("discover").publish(
                                new Subscription.Action(operation.getClass().getSimpleName()));
                    } catch (Exception e) {}
                }
            });
        }

        return updateCount;
    }

    public static class SaveAll implements Runnable {

        @Override
        public void run() {
            // Saves every stored batch through the shared instance.
            BatchStorage.getInstance().saveAll();
        }
    }

    public static class SaveOne implements Runnable {

        private final Storage.List list;

        public SaveOne(Storage<Batch>.List list) {
            // transaction() is called when the Runnable is built, and run later saves that
            // returned list synchronously.
            this.list = list.transaction();
        }

        @Override
        public void run() {
            list.saveSync();
        }
    }

}
