/*
 * Shows each Mission in a MissionView, reusing a recycled view when one is passed in.
 */
package com.cybetor.obvitro.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.cybetor.obvitro.widgets.MissionView;
import com.obvitro.sdk.Mission;
import com.obvitro.zeppelin.ListAdapter;

public class MissionsAdapter extends ListAdapter<Mission> {
    
    private MissionView.MissionListener listener;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MissionView v;
        // The listener is attached only when a view is created, so setListener must be called
        // before rows are first built; views made earlier keep the listener they were given.
        if (convertView != null) {
            v = (MissionView) convertView;
        }
        else {
            v = new MissionView(parent.getContext());
            v.setListener(listener);
        }
        Mission data = getItem(position);
        v.setMission(data);
        
        return v;
    }
    
    public void setListener(MissionView.MissionListener listener) {
        this.listener = listener;
    }
}
