/*
 * Exchanges user identities over Android Beam. The constructor registers nfcCallback only when the
 * device has an NFC adapter. On each beam the callback starts sending a fresh random token to the
 * server on a background thread and pushes the current user's id, the same token and an
 * application record to the other device. handleIntent runs on the receiving side and turns the
 * first record of a discovered message into profile navigation data.
 */
package com.cybetor.obvitro.os;

import android.annotation.TargetApi;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.navi.NavigationIntent;
import com.cybetor.obvitro.utils.Log;
import com.cybetor.obvitro.utils.RandomUtils;
import com.cybetor.obvitro.utils.Track;
import com.obvitro.sdk.ObvitroApiV2;

import java.nio.charset.Charset;
import java.util.Locale;
import java.util.Random;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class NfcHandler
{
    private static final String MIME_PREFIX = "application/vnd.";
    private static final int TOKEN_SIZE = 32;

    private final NfcAdapter mNfcAdapter;
    private String mimeType = null;
    private String packageName = null;
    private Random random = new Random();

    public NfcHandler(FragmentActivity activity)
    {
        mNfcAdapter = NfcAdapter.getDefaultAdapter(activity);

        if(mNfcAdapter != null)
        {
            packageName = activity.getPackageName();
            // Both custom records use this type; for a package name x.y it is application/vnd.x.y.
            mimeType = MIME_PREFIX + packageName;

            // Register the callback to set the NDEF message
            mNfcAdapter.setNdefPushMessageCallback(nfcCallback, activity);
        }
    }

    /**
     * Returns null for any action other than ACTION_NDEF_DISCOVERED. Otherwise only the first
     * message is read, and its first record, which the sender fills with the user id, picks the
     * profile. Payloads are decoded with the platform default charset.
     */
    public Bundle handleIntent(Intent in)
    {
        Bundle data = null;

        String action = in.getAction();
        if(NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action))
        {
            Parcelable[] rawMessages = in.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            NdefMessage message = (NdefMessage) rawMessages[0];
            NdefRecord[] records = message.getRecords();
            String[] values = new String[records.length];
            for(int i = 0; i < records.length; ++i)
            {
                values[i] = new String(records[i].getPayload());
                Log.d(this, "received: "+values[i]);
            }

            new Track.Event("follow").param("item_type", "nfc").send();

            data = NavigationIntent.getUserProfile(values[0]);
        }
        return data;
    }

    private NfcAdapter.CreateNdefMessageCallback nfcCallback = new NfcAdapter.CreateNdefMessageCallback()
    {
        @Override
        public NdefMessage createNdefMessage(NfcEvent event)
        {
            String token = RandomUtils.generateRandomToken(TOKEN_SIZE);
            new SendToken(token).start();

            // Order matters because handleIntent reads index 0 as the user id. The application
            // record makes the receiving device open this package.
            NdefRecord[] data = new NdefRecord[]
                {
                    createMime(mimeType, App.the().account().user.id.getBytes()),
                    createMime(mimeType, token.getBytes()),
                    NdefRecord.createApplicationRecord(packageName),
                };

            for(NdefRecord record : data)
            {
                Log.d(this, "sending: "+(new String(record.getPayload())));
            }

            return new NdefMessage(data);
        }
    };

    private static NdefRecord createMime(String mimeType, byte[] mimeData)
    {
        if(mimeType == null) throw new NullPointerException("mimeType is null");

        // Normalizing first means, for example, "Application/Vnd.X;q=1" is checked and encoded as
        // "application/vnd.x".
        mimeType  = normalizeMimeType(mimeType);
        if(mimeType.length() == 0) throw new IllegalArgumentException("mimeType is empty");

        // A slash at index 0 leaves no major type, and a slash at the end leaves no minor type.
        int slashIndex = mimeType.indexOf('/');
        if(slashIndex == 0) throw new IllegalArgumentException("mimeType must have major type");
        if(slashIndex == mimeType.length() - 1) throw new IllegalArgumentException("mimeType must have minor type");

        // missing: validate the major and minor types

        byte[] typeBytes = mimeType.getBytes(Charset.forName("US-ASCII"));

        return new NdefRecord(NdefRecord.TNF_MIME_MEDIA, typeBytes, null, mimeData);
    }

    private static String normalizeMimeType(String type)
    {
        if(type == null) return null;

        // Locale.US keeps the lowercasing independent of the device language; anything from the
        // first semicolon onward is then dropped.
        type = type.trim().toLowerCase(Locale.US);

        int semicolonIndex = type.indexOf(';');
        if(semicolonIndex != -1)
        {
            type = type.substring(0, semicolonIndex);
        }
        return type;
    }

    private class SendToken extends Thread
    {
        private final String token;

        SendToken(String t)
        {
            setPriority(Thread.MIN_PRIORITY);
            token = t;
        }

        @Override
        public void run()
        {
            try
            {
                ObvitroApiV2.addCurrentUserFriendWithFollowBack(token, null);
            }
            catch(Exception e)
            {
                // A failure is only logged, so an unreachable server does not interrupt the beam
                // already under way.
                Log.e(NfcHandler.this, "Failed to send token to server", e);
            }
        }
    }
}
