/*
 * Starts a logged-in MainActivity with an NDEF_DISCOVERED intent shaped the way Android Beam
 * delivers one. It checks that the fragment in R.id.content is the profile of the user id carried
 * in the first record. The message holds two MIME records of the app's type: the first carries the
 * user id u2 and the second a token. The intent's MIME type matches the records. StartTest.settle
 * lets navigation and the profile load finish before the fragment is read.
 */
package com.cybetor.obvitro.os;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.cybetor.obvitro.MainActivity;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.StartTest;
import com.cybetor.obvitro.fragment.AlbumsTest;
import com.obvitro.stub.ApiTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A profile beamed to the logged-in app (the manifest sends NDEF_DISCOVERED to MainActivity) opens the sender's profile. */
@RunWith(RobolectricTestRunner.class)
public class NfcBeamTest extends ApiTest {

    @Test
    public void aBeamOpensTheSendersProfile() throws Exception {
        StartTest.logIn("anna@example.com", "secret1");
        NdefMessage message = new NdefMessage(new NdefRecord[]{
                NdefRecord.createMime("application/vnd.com.cybetor.obvitro", "u2".getBytes()),
                NdefRecord.createMime("application/vnd.com.cybetor.obvitro", "token".getBytes())});
        Intent beam = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).setType("application/vnd.com.cybetor.obvitro")
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{message});
        AlbumsTest.clearNavigationPause();
        FragmentActivity home = Robolectric.buildActivity(MainActivity.class, beam).setup().get();
        StartTest.settle();

        Fragment profile = home.getSupportFragmentManager().findFragmentById(R.id.content);
        // The fragment's arguments carry the user id under the NavIntent key, which ties the
        // screen to the first NDEF record.
        assertEquals("u2", profile.getArguments().getString("NavIntent.key.userId"));
        // All texts found on the screen are given as the failure message, so a failure shows what
        // was displayed. The display name can only appear once user u2 has been loaded.
        assertTrue(AlbumsTest.texts(profile.getView()).toString(), AlbumsTest.texts(profile.getView()).contains("Ben Ode"));
    }
}
