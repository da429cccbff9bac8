/*
 * Sets up a one-field input screen from route config and enables its button only once enough
 * characters are typed. configFor copies each supported key as a string, using the named string
 * resource when one resolves. onEnterScope reads "type". onTakeView fills the texts, sets the
 * input type and minimum length for that type, and creates the SmartProgressBar that setProgress
 * drives and onDropView resets. Each text change clears the error set by showError and rechecks
 * the length.
 */
package com.obvitro.ui.decorator;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnTextChanged;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.utils.SmartProgressBar;
import com.obvitro.addon.R;
import com.obvitro.router.AbstractRouter;
import com.obvitro.router.RouterLoader;
import com.obvitro.ui.view.IconEditText;
import android.support.design.widget.TextInputLayout;

import java.util.Map;

import mortar.MortarScope;

public class SingleInputDecorator extends BindableDeco implements Deco.InstigateGetLayoutId {

    /**
     * configFor copies these keys, and the same names are used as Bundle keys when reading them
     * back.
     */
    private static final String[] SUPPORTED_PARAMS = new String[]{"type", "title", "button", "hint", "helper", "subtitle", "contentDescription"};
    public static final String TYPE_EMAIL = "email";
    public static final String TYPE_ENTER_PASSWORD = "enter_password";
    public static final String TYPE_CREATE_PASSWORD = "create_password";
    public static final String TYPE_NAME = "name";
    public static final String TYPE_START_UPLOAD_ONBOARDING = "start_upload_onboarding";
    public static final String TYPE_START_SELLING = "start_selling";
    public static final String TYPE_FINISH = "finish";
    public static final String TYPE_INVALID_EMAIL = "invalid_email";

    @BindView(butterknife.R.id.title)
    TextView title;

    @BindView(com.cybetor.obvitro.R.id.subtitle)
    TextView  subtitle;

    @BindView(com.cybetor.obvitro.R.id.input_layout)
    TextInputLayout inputLayout;

    @BindView(R.id.button)
    Button button;

    @BindView(com.cybetor.obvitro.R.id.helper)
    TextView helper;

    @BindView(com.cybetor.obvitro.R.id.input)
    EditText input;

    @BindView(com.cybetor.obvitro.R.id.progress_overlay)
    View progress;

    /**
     * Defaults to 0, so with no type-specific minimum any text, including empty, enables the
     * button.
     */
    private int MINIMAL_CHARACTER_COUNT = 0;

    @SuppressWarnings("WeakerAccess")
    String type;

    public static boolean configFor(AbstractRouter<Bundle, Bundle>.RouteContext ctx, Object argument, Bundle out) {
        if (argument instanceof Map) {
            Map config = (Map) argument;
            for (String key : SUPPORTED_PARAMS) {
                repackageText(key, config, out);
            }
        }
        return true;
    }

    /**
     * Values that are not Strings or are empty are skipped. A value naming an existing string
     * resource is stored as that resource's text; if the lookup throws, the raw value is stored
     * instead.
     */
    static void repackageText(String key, Map config, Bundle out) {
        String value = null;
        if(config.get(key) instanceof String) {
            value = (String) config.get(key);
        }
        if(!TextUtils.isEmpty(value)) {
            try {
                out.putString(key, App.the().getResources().getString(RouterLoader.getResIDByName(App.the(), value)));
            } catch (Exception e) {
                out.putString(key, value);
            }
        }
    }

    public int getMinimalCharCount() {
        return MINIMAL_CHARACTER_COUNT;
    }

    String getKey(String key) {
        // Returns null when configFor stored nothing under the key.
        return getDecorated().getArguments().getString(key, null);
    }

    /**
     * Joins the prefix and suffix with a space, so the prefix "Email" and "title" give "Email
     * title"; with no prefix only the suffix is returned.
     */
    private String describe(String suffix) {
        String prefix = getKey("contentDescription");
        return prefix == null ? suffix : prefix + " " + suffix;
    }

    @Override
    protected void onEnterScope(MortarScope scope) {
        super.onEnterScope(scope);
        type = getKey("type");
    }

    @Override
    public void onTakeView(final View view, Bundle savedInstanceState) {
        super.onTakeView(view, savedInstanceState);

        title.setText(getKey("title"));
        title.setContentDescription(describe("title"));
        inputLayout.setHint(getKey("hint"));
        helper.setText(getKey("helper"));
        helper.setContentDescription(describe("forgot password link"));
        button.setText(getKey("button"));
        button.setContentDescription(describe("next button"));
        setSubtitle(getKey("subtitle"));

        // Created per taken view; setProgress uses it and onDropView resets and releases it.
        smartProgressBar = new SmartProgressBar(progress, 300, 1000);

        // Types not listed here keep the layout's input type, a minimum of 0 and the button's
        // current enabled state.
        switch (type) {
            case TYPE_NAME:
                input.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PERSON_NAME
                        | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                // Names need 2 characters; the button starts disabled until onTextChanged sees
                // enough.
                this.MINIMAL_CHARACTER_COUNT = 2;
                button.setEnabled(false);
                input.setContentDescription(describe("input"));
                break;
            // Create-password sets its description and then falls into the enter-password branch,
            // which casts input to IconEditText, so the layout's input must be that class.
            case TYPE_CREATE_PASSWORD:
                input.setContentDescription(describe("input"));
                // falls through to the password setup
            case TYPE_ENTER_PASSWORD:
                ((IconEditText)input).setIconVisible(true);
                ((IconEditText)input).setPasswordInput(true);
                // Both password types need 6 characters; for example, 5 typed keep the button
                // disabled.
                this.MINIMAL_CHARACTER_COUNT = 6;
                button.setEnabled(false);
                input.setContentDescription(describe("input"));
                break;
            // Email sets no minimum and does not disable the button.
            case TYPE_EMAIL:
                input.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

                input.setContentDescription(describe("input"));
                break;
        }
    }

    /**
     * Null outside a taken view; setProgress does nothing while it is null.
     */
    private SmartProgressBar smartProgressBar = null;
    @Override
    public void onDropView(View view) {
        // Reset before the superclass drops the view, and nulled so later setProgress calls do
        // nothing.
        if (smartProgressBar != null) {
            smartProgressBar.reset();
            smartProgressBar = null;
        }
        super.onDropView(view);
    }

    private void setSubtitle(String sub) {
        // INVISIBLE rather than GONE keeps the subtitle's space in the layout.
        if(TextUtils.isEmpty(sub)) {
            subtitle.setVisibility(View.INVISIBLE);
        } else {
            subtitle.setVisibility(View.VISIBLE);
            subtitle.setText(sub);
        }
    }

    @OnTextChanged(com.cybetor.obvitro.R.id.input)
    void onTextChanged() {
        // Any edit clears a shown error before the length is checked.
        removeError();
        // With a minimum of 2, "Al" enables the button and "A" disables it.
        if (input.getText().length() >= MINIMAL_CHARACTER_COUNT) {
            button.setEnabled(true);
        } else {
            button.setEnabled(false);
        }
    }

    public void setProgress(boolean pleaseShowIt) {
        if (smartProgressBar == null) return;
        if (pleaseShowIt) {
            smartProgressBar.start();
        } else {
            smartProgressBar.finish();
        }
    }

    public void showError(String error) {
        // Exceptions are swallowed, so a failed call leaves the field without an error shown.
        try {
            inputLayout.setErrorEnabled(true);
            inputLayout.setError(error);
        } catch (Exception e) {
        }
    }

    public void removeError() {
        try {
            // Clears the message before disabling the error, the reverse of the order in
            // showError.
            inputLayout.setError(null);
            inputLayout.setErrorEnabled(false);
        } catch (Exception e) {
        }
    }

    @Override
    public int getLayoutId() {
        return com.cybetor.obvitro.R.layout.single_input;
    }
}
