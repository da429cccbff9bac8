/*
 * Exposes a storage list through the Android Cursor interface with two columns: column 0 is an
 * integer id taken from the entry's storage id, and column 1 is the entry serialized with Kryo as
 * a blob. A single index, which starts at -1 before the first row, is the position every accessor
 * reads; the move methods check it against list.size() at each call. Registering any observer
 * subscribes the cursor to the list, and the cursor unsubscribes once the last content and
 * data-set observers are gone. Closing drops the list reference, which is what isClosed() tests.
 */
package com.cybetor.obvitro.storage;

import android.content.ContentResolver;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Output;
import com.obvitro.storage.Storage;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Wraps a {@link com.obvitro.storage.Storage.List} instance into a Cursor.
 * When accessing the raw data you can either retrieve the generic {@link #get()} result to be
 * casted manually or you can request the data block ({@link #COL_DATA}) to get a serialized
 * byte[].
 */
public class StorageListCursor<T> implements Cursor, Storage.Subscription {

    public static final String COL_ID = "_id";

    public static final String COL_DATA = "object";

    private Storage<T>.List list;

    /**
     * -1 is the before-first position and getCount() is the after-last position.
     */
    private int index = -1;

    private ArrayList<ContentObserver> contentObservers = new ArrayList<>();

    private ArrayList<DataSetObserver> dataSetObservers = new ArrayList<>();

    public StorageListCursor(Storage<T>.List list) {
        this.list = list;
    }

    /**
     * Reads the row at the current position, so a move onto a row must come first.
     */
    public T get() {
        return list.get(index);
    }

    public Storage<T>.List getList() {
        return list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public int getPosition() {
        return index;
    }

    @Override
    public boolean move(int i) {
        // Relative move that checks only the upper bound; with 3 rows at index 0, move(2) goes to
        // 2 and returns true, while move(3) returns false and leaves the index alone.
        if (index + i < getCount()) {
            index += i;
            return true;
        }
        return false;
    }

    @Override
    public boolean moveToPosition(int i) {
        // Absolute move; with 3 rows, moveToPosition(3) returns false and keeps the current index.
        if (i < getCount()) {
            index = i;
            return true;
        }
        return false;
    }

    @Override
    public boolean moveToFirst() {
        if (getCount() > 0) {
            index = 0;
            return true;
        }
        return false;
    }

    @Override
    public boolean moveToLast() {
        if (getCount() > 0) {
            index = getCount() - 1;
            return true;
        }
        return false;
    }

    @Override
    public boolean moveToNext() {
        // This can step onto getCount(), the after-last position. With 3 rows at index 2, it moves
        // to 3 and returns false, and isAfterLast() is then true.
        if (index < getCount()) {
            index += 1;
            return index < getCount();
        }
        return false;
    }

    @Override
    public boolean moveToPrevious() {
        // Mirror of moveToNext: from 0 it steps to -1, which is before-first, and returns false;
        // from -1 it stays put and returns false.
        if (index >= 0) {
            index -= 1;
            return index >= 0;
        }
        return false;
    }

    @Override
    public boolean isFirst() {
        return index == 0;
    }

    @Override
    public boolean isLast() {
        return index == getCount()-1;
    }

    @Override
    public boolean isBeforeFirst() {
        return index == -1;
    }

    @Override
    public boolean isAfterLast() {
        return index == getCount();
    }

    @Override
    public int getColumnIndex(String columnName) {
        // These indexes match getColumnName, getType and the accessors: 0 for the id and 1 for the
        // data.
        if(COL_ID.equals(columnName)) {
            return 0;
        } else if(COL_DATA.equals(columnName)) {
            return 1;
        }
        else {
            return -1;
        }
    }

    @Override
    public int getColumnIndexOrThrow(String columnName) throws IllegalArgumentException {
        int index = -1;
        if(COL_ID.equals(columnName)) {
            index = 0;
        } else if(COL_DATA.equals(columnName)) {
            index = 1;
        } else {
            throw new IllegalArgumentException("Column "+columnName+" does not exist");
        }
        return index;
    }

    @Override
    public String getColumnName(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return COL_ID;
            case 1:
                return COL_DATA;
        }

        return null;
    }

    @Override
    public String[] getColumnNames() {
        return new String[]{COL_ID, COL_DATA};
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public byte[] getBlob(int columnIndex) {
        byte[] blob = null;
        // A fresh Kryo serializes the current row on each call, and closing the Output flushes its
        // buffer into bos before the bytes are copied out; any other column yields null.
        if(columnIndex == 1) {
            T t = list.get(index);
            Kryo kryo = new Kryo();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            Output  output = new Output(bos);
            kryo.writeObject(output, t);
            output.close();
            blob = bos.toByteArray();
        }
        return blob;
    }

    @Override
    public String getString(int columnIndex) {
        return null;
    }

    @Override
    public void copyStringToBuffer(int columnIndex, CharArrayBuffer buffer) {

    }

    @Override
    public short getShort(int columnIndex) {
        return 0;
    }

    @Override
    public int getInt(int columnIndex) {
        return 0;
    }

    @Override
    public long getLong(int columnIndex) {
        // Column 0 is the hashCode of the entry's storage id string, widened to long; other
        // columns give 0.
        return columnIndex == 0 ? list.getStorage().id(list.get(index)).hashCode() : 0;
    }

    @Override
    public float getFloat(int columnIndex) {
        return 0;
    }

    @Override
    public double getDouble(int columnIndex) {
        return 0;
    }

    @Override
    public int getType(int columnIndex) {
        switch (columnIndex) {
            // Reports the id as an integer and the object as a blob, matching getLong and getBlob.
            case 0: return Cursor.FIELD_TYPE_INTEGER;
            case 1: return Cursor.FIELD_TYPE_BLOB;
        }
        return Cursor.FIELD_TYPE_NULL;
    }

    @Override
    public boolean isNull(int columnIndex) {
        return false;
    }

    @Override
    public void deactivate() {

    }

    @Override
    public boolean requery() {
        return false;
    }

    @Override
    public void close() {
        // Nulling the list is what marks the cursor closed, and the accessors then have no list to
        // read.
        list = null;
    }

    @Override
    public boolean isClosed() {
        return list == null;
    }

    @Override
    public void registerContentObserver(ContentObserver observer) {
        // Subscribes on every registration, even for an observer already held; the contains check
        // keeps each observer in its list at most once.
        list.subscribe(this);

        if(!contentObservers.contains(observer)) {
            contentObservers.add(observer);
        }
    }

    @Override
    public void unregisterContentObserver(ContentObserver observer) {
        contentObservers.remove(observer);

        // Unsubscribes only when both lists are empty, so removing the last content observer keeps
        // the subscription while a data-set observer remains.
        if(contentObservers.isEmpty() && dataSetObservers.isEmpty()) {
            list.unsubscribe(this);
        }
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        list.subscribe(this);

        if(!dataSetObservers.contains(observer)) {
            dataSetObservers.add(observer);
        }
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        dataSetObservers.remove(observer);

        if(contentObservers.isEmpty() && dataSetObservers.isEmpty()) {
            list.unsubscribe(this);
        }
    }

    @Override
    public void setNotificationUri(ContentResolver cr, Uri uri) {

    }

    @Override
    public Uri getNotificationUri() {
        return null;
    }

    @Override
    public boolean getWantsAllOnMoveCalls() {
        return false;
    }

    @Override
    public Bundle getExtras() {
        return null;
    }

    @Override
    public void setExtras(Bundle extras) {

    }

    @Override
    public Bundle respond(Bundle extras) {
        return extras;
    }

    @Override
    public void onUpdate(Storage.Subscription.Action action) {

    }
}
