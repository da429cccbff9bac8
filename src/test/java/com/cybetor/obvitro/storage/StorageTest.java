package com.cybetor.obvitro.storage;

import android.database.Cursor;
import android.os.Looper;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.tasks.SuggestionsRequest;
import com.obvitro.sdk.Account;
import com.obvitro.sdk.ObviTro;
import com.obvitro.stub.ApiStub;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The stored data the upload screens look up: venue suggestions by place and people to tag.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    @BeforeClass
    public static void startApi() {
        ApiStub.start();
    }

    @Before
    public void logIn() throws Exception {
        ApiStub.reset();
        App.the().setCurrentUser(Account.fromAPI(ObviTro.path("/v2/auth/login")
                .param("username", "anna@example.com").param("password", "secret1")
                .post().sync().json(), null));
    }

    private static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        } while (!App.queue.ongoing().isEmpty() && System.currentTimeMillis() < end);
    }

    @Test
    public void suggestionsForAPlaceAreFoundNearItOnly() throws Exception {
        App.queue.add(SuggestionsRequest.build(59.9075, 10.738, null, 0));
        settle();

        assertEquals("Harbour Cafe", SuggestionStorage.findMeSuggestion(59.9076, 10.738, 100).venues.get(0).name);
        assertNull(SuggestionStorage.findMeSuggestion(59.92, 10.738, 100));
    }

    @Test
    public void syncedPeopleAreSearchedByName() throws Exception {
        Robolectric.setupContentProvider(PersonStorage.Provider.class, "com.cybetor.obvitro.people");
        PersonStorage.startSync();
        settle();

        Cursor cursor = App.the().getContentResolver().query(PersonStorage.Table.uri, PersonStorage.Table.PROJECTION,
                PersonStorage.Table.searchUserSelection("BEN"), PersonStorage.Table.searchUserSelectionArgs("BEN"), null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("u2", cursor.getString(cursor.getColumnIndex("id")));
    }
}
