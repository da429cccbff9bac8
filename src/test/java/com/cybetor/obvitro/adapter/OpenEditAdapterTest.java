/*
 * Builds an OpenEdit from a two-step transformations JSON. It checks that the adapter lists
 * nothing until insertItems, then one row per step, with a readable name for each step and a value
 * for the first.
 */
package com.cybetor.obvitro.adapter;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.obvitro.sdk.OpenEdit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** "Try this edit" lists the other photo's edit, step by step, once its items are revealed. */
@RunWith(RobolectricTestRunner.class)
public class OpenEditAdapterTest {

    @Test
    public void listsTheEditsSteps() throws Exception {
        OpenEdit edit = new OpenEdit(new JSONObject("{\"transformations\":[{\"type\":\"boost_v3\",\"value\":0.8},"
                + "{\"type\":\"bround_frame_preview\",\"value\":1}]}"));
        OpenEditAdapter adapter = new OpenEditAdapter(edit);
        // The edit already has two steps here, yet the count stays 0 until the items are inserted.
        assertEquals(0, adapter.getItemCount());
        adapter.insertItems();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        OpenEditAdapter.ViewHolder second = adapter.onCreateViewHolder(list, 0);
        // Binding position 1 before position 0 shows that each row's text follows its position,
        // not the order of binding.
        adapter.onBindViewHolder(second, 1);
        OpenEditAdapter.ViewHolder first = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(first, 0);

        assertEquals(2, adapter.getItemCount());
        assertEquals("Boost", first.filterName.getText().toString());
        // The first step's value 0.8 is shown scaled by 100, as "80".
        assertEquals("80", first.filterValue.getText().toString());
        assertEquals("Bround", second.filterName.getText().toString());
    }
}
