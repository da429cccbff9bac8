/*
 * Tests NfcHandler on its own, with no login, attached to a bare FragmentActivity. handleIntent
 * turns a beam intent into a navigation Bundle and returns null for another intent. Unlike
 * NfcBeamTest, the beam intent here has no MIME type set, so the action and the NDEF messages
 * extra alone decide the result.
 */
package com.cybetor.obvitro.os;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** A beamed profile: the NDEF intent opens the sender's profile, other intents open nothing. */
@RunWith(RobolectricTestRunner.class)
public class NfcHandlerTest {

    @Test
    public void beamOpensTheSendersProfile() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NfcHandler nfc = new NfcHandler(activity);
        NdefMessage message = new NdefMessage(new NdefRecord[]{
                NdefRecord.createMime("application/vnd.com.cybetor.obvitro", "u2".getBytes()),
                NdefRecord.createMime("application/vnd.com.cybetor.obvitro", "token".getBytes())});
        Intent beam = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{message});

        Bundle profile = nfc.handleIntent(beam);
        // The type is asserted as the literal 7, so the test breaks if the handler writes a
        // different navigation type for a beamed profile.
        assertEquals(7, profile.getInt("NavIntent.key.type"));
        assertEquals("u2", profile.getString("NavIntent.key.userId"));
        // A VIEW intent without NDEF messages gives null rather than an empty Bundle.
        assertNull(nfc.handleIntent(new Intent(Intent.ACTION_VIEW)));
    }
}
