/*
 * Sensitive-content setting shown as two rows, only one of which is checked at a time. A JSON copy
 * of the account settings is taken when the view is made, and clicks change only show_nsfw_content
 * in that copy. When the screen becomes invisible, an EE_SettingsTask starts with the current
 * settings and the ones rebuilt from the copy.
 */
package com.cybetor.obvitro.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.tasks.EE_SettingsTask;
import com.obvitro.sdk.Settings;

import org.json.JSONObject;

public class SettingsNSFW extends TrackFragment {

    public static final String JSON_NSFW_KEY = "show_nsfw_content";

    JSONObject settingsJSON;

    @BindView(R.id.settings_mode_safe) CheckedTextView safeMode;
    @BindView(R.id.settings_mode_moderate) CheckedTextView moderateMode;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_settings_nsfw, container, false);
        ButterKnife.bind(this, v);
        settingsJSON= App.the().account().settings.toJSON();
        // A missing key counts as false, so safe mode is checked by default.
        setModerateModeEnabled(settingsJSON.optBoolean(JSON_NSFW_KEY, false));
        return v;
    }

    @Override
    public String getPageName() {
        return "sensitive_content";
    }

    @Override
    protected void onBecomeVisible() {
        super.onBecomeVisible();
        getActivity().setTitle(R.string.sensitive_content);
    }

    @Override
    protected void onBecomeInvisible() {
        super.onBecomeInvisible();
        // Runs each time the screen is hidden, whether or not the value changed.
        new EE_SettingsTask(App.the().account().settings, Settings.fromJSON(settingsJSON)).start(App.the());
    }

    @OnClick(R.id.settings_mode_moderate)
    void moderateClick(){
        setModerateModeEnabled(true);
    }

    @OnClick(R.id.settings_mode_safe)
    void falseClick(){
        setModerateModeEnabled(false);
    }

    @OnClick(R.id.settings_more_information)
    void moreInformationClicked(){

    }

    /**
     * Sets both rows from one value so exactly one is checked, then writes the value into the JSON
     * copy.
     */
    private void setModerateModeEnabled(boolean value){
        safeMode.setChecked(!value);
        moderateMode.setChecked(value);
        try {
            settingsJSON.put(JSON_NSFW_KEY, value);
        } catch (Throwable t) {
        }
    }

}
