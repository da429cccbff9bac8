package com.cybetor.obvitro.os;

import android.content.Context;
import android.content.Intent;

import com.cybetor.obvitro.App;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The camera widget's updates: sizes kept per widget (a batch update reuses them). */
@RunWith(RobolectricTestRunner.class)
public class CameraWidgetTest {

    @Test
    public void resizeIsKeptAndBatchUpdatesReuseIt() throws Exception {
        CameraWidgetService service = Robolectric.buildService(CameraWidgetService.class).create().get();
        Intent resize = new Intent();
        CameraWidgetService.addIntentExtras(resize, 1, 80, 160);
        service.onHandleIntent(resize);
        Intent batch = new Intent();
        CameraWidgetService.addIntentExtras(batch, new int[]{1});
        service.onHandleIntent(batch);

        JSONObject stored = new JSONObject(App.the().getSharedPreferences("CameraWidgetServiceSharedPrefs", Context.MODE_PRIVATE).getString("1", null));
        assertEquals(80, stored.getInt("height"));
        assertEquals(160, stored.getInt("width"));
    }
}
