package com.cybetor.obvitro.utils;

import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.storage.Storage;

/**
 * Changes one item of the list that a request fills (the list named by the request's URL).
 */
public class StorageUtils {

    public interface Operation {
        void apply(Storage.List list, String id);
    }

    public static class RemoveOperation implements Operation {
        @Override
        public void apply(Storage.List list, String id) {
            list.removeById(id);
        }
    }

    public static void storageOperation(Storage storage, RequestBuilder rb, String id, Operation operation) {
        Storage.List transaction = storage.obtainList(rb.toUrl()).transaction();
        operation.apply(transaction, id);
        transaction.commit();
    }
}
