package com.obvitro.holders.settings;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.cybetor.obvitro.R;
import com.cybetor.obvitro.bus.BusService;
import com.cybetor.obvitro.bus.OnTextChanged;
import com.obvitro.generics.GenericHolder;
import com.obvitro.sdk.SettingsItem;

/**
 * A form field of a settings screen: what is typed is kept in the item's text and posted as
 * OnTextChanged on the screen's bus; a value that isn't valid shows the field's error.
 */
public abstract class SettingsEditTextHolder extends GenericHolder<SettingsItem> implements TextWatcher {

    protected EditText editText;
    private boolean binding;

    public SettingsEditTextHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void create() {
        editText = (EditText) itemView.findViewById(R.id.settings_row_edit_text);
        editText.addTextChangedListener(this);
    }

    @Override
    public void bind(SettingsItem item, int position) {
        binding = true;
        editText.setHint(item.hint);
        editText.setText(item.text);
        binding = false;
    }

    /** The message of a value that isn't valid, or 0. */
    protected abstract int error(String text);

    @Override
    public void afterTextChanged(Editable s) {
        if (binding || data == null) return;
        data.text = s.toString();
        int error = error(data.text);
        editText.setError(error == 0 ? null : getContext().getString(error));
        BusService.get(getContext()).post(new OnTextChanged());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
