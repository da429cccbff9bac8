/*
 * Logs in before each test, then fills the local stores through the paths the app uses. Venue
 * suggestions come from a SuggestionsRequest added to App.queue. People come from
 * PersonStorage.startSync and are read back through its content provider under the authority
 * com.cybetor.obvitro.people. StartTest.settle waits for the queued work before each lookup.
 */
package com.cybetor.obvitro.storage;

import android.database.Cursor;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.StartTest;
import com.cybetor.obvitro.tasks.SuggestionsRequest;
import com.obvitro.stub.ApiTest;

import org.junit.Before;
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
public class StorageTest extends ApiTest {

    @Before
    public void logIn() throws Exception {
        StartTest.logIn("anna@example.com", "secret1");
    }

    @Test
    public void suggestionsForAPlaceAreFoundNearItOnly() throws Exception {
        App.queue.add(SuggestionsRequest.build(59.9075, 10.738, null, 0));
        StartTest.settle();

        // The first lookup is 0.0001 degrees of latitude from the requested point, about 11 m. The
        // second is 0.0125 degrees away, about 1.4 km. With a radius of 100, the first finds the
        // stored suggestion and the second returns null.
        assertEquals("Harbour Cafe", SuggestionStorage.findMeSuggestion(59.9076, 10.738, 100).venues.get(0).name);
        assertNull(SuggestionStorage.findMeSuggestion(59.92, 10.738, 100));
    }

    @Test
    public void syncedPeopleAreSearchedByName() throws Exception {
        // The provider is registered before startSync, so the rows the sync writes and the later
        // query both reach it.
        Robolectric.setupContentProvider(PersonStorage.Provider.class, "com.cybetor.obvitro.people");
        PersonStorage.startSync();
        StartTest.settle();

        Cursor cursor = App.the().getContentResolver().query(PersonStorage.Table.uri, PersonStorage.Table.PROJECTION,
                PersonStorage.Table.searchUserSelection("BEN"), PersonStorage.Table.searchUserSelectionArgs("BEN"), null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("u2", cursor.getString(cursor.getColumnIndex("id")));
    }
}
