/*
 * Runs the seller sign-up form: it binds the name, address, email and country fields, validates
 * them, and posts a registration request through the shared App.queue. onStatusUpdate routes each
 * queue update by request tag: a registration result updates and saves the account, then chains a
 * request for market-filtered photos, and that result picks which OnTap.EnterMarket event goes on
 * the bus. continueToNextScreen is the single exit, used by both the skip button and the finished
 * requests, and may start a draft upload transaction first. The country field keeps the chosen ISO
 * code in its view tag and the localized name in its text; selectedCountryIso carries a menu
 * choice across views. onEnterScope registers the queue listener and reads the arguments,
 * onTakeView fills email and country, and onExitScope unregisters the listener.
 */
package com.obvitro.ui.decorator;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.StringRes;
import android.support.v7.widget.PopupMenu;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.OnTextChanged;

import com.android.volley.Request;
import com.cybetor.obvitro.AccountUtils;
import com.cybetor.obvitro.App;
import com.cybetor.obvitro.bus.OnTap;
import com.cybetor.obvitro.bus.SubTrack;
import com.cybetor.obvitro.tasks.SubmitToMarketTask;
import com.cybetor.obvitro.utils.Debounce;
import com.cybetor.obvitro.utils.Log;
import com.cybetor.obvitro.utils.SimCardDetection;
import com.cybetor.obvitro.utils.Tools;
import com.cybetor.obvitro.utils.Track;
import com.obvitro.addon.R;
import com.obvitro.extensions.XRealmKt;
import com.obvitro.mjolnir.MjolnirRequest;
import com.obvitro.mjolnir.ObservableRequestQueue;
import com.obvitro.router.AbstractRouter;
import com.obvitro.sdk.Account;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.MarketUser;
import com.obvitro.sdk.Photos;
import com.obvitro.sdk.SellerData;
import com.obvitro.traktor.Traktor;
import com.obvitro.ui.util.AcidSnack;
import com.obvitro.upload.transaction.AddToMarketTransaction;
import com.obvitro.upload.transaction.MultiAddToMarketTransaction;
import android.support.design.widget.TextInputLayout;

import java.lang.ref.WeakReference;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import mortar.MortarScope;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lives within a Mortar scope: it listens to the shared request queue only between onEnterScope
 * and onExitScope, and getLayoutId supplies the seller_details layout.
 */
public
class SellerDetailsDecorator extends BindableDeco implements ObservableRequestQueue.Listener, Deco.InstigateGetLayoutId {

    /**
     * onStatusUpdate matches requests by these two tags; an update whose tag matches neither falls
     * through the switch and changes nothing.
     */
    private static final String REQUEST_FILTERED_PHOTOS_TAG = "SellerDetailsDecorator.REQUEST_FILTERED_PHOTOS_TAG";
    private static final String REQUEST_TAG = "SellerDetailsDecorator.REQUEST_TAG";

    /**
     * Argument keys that configFor writes into the route result and onEnterScope reads back from
     * the decorated arguments.
     */
    public static final String FINISH = "finish";
    public static final String SOURCE = "source";
    public static final String DRAFT_ID = "draftId";
    public static final String GROUP_DRAFT_ID = "draftGroupId";

    @BindView(com.cybetor.obvitro.R.id.et_first_name)       EditText firstNameText;
    @BindView(com.cybetor.obvitro.R.id.et_last_name)        EditText lastNameText;
    @BindView(com.cybetor.obvitro.R.id.et_street_address)   EditText streetAddressText;
    @BindView(com.cybetor.obvitro.R.id.et_city)             EditText cityText;
    @BindView(com.cybetor.obvitro.R.id.et_state)            EditText stateText;
    @BindView(com.cybetor.obvitro.R.id.et_zip)              EditText zipText;
    @BindView(com.cybetor.obvitro.R.id.et_country)          EditText countryText;
    @BindView(com.cybetor.obvitro.R.id.et_email)            EditText emailText;
    @BindView(com.cybetor.obvitro.R.id.til_email)           TextInputLayout emailTil;
    @BindView(R.id.checkbox)            CheckBox checkBox;
    @BindView(com.cybetor.obvitro.R.id.progress_overlay)    View progress;
    @BindView(com.cybetor.obvitro.R.id.focusable_view)      LinearLayout focusableView;
    @BindView(com.cybetor.obvitro.R.id.scroll_view)         ScrollView scrollView;
    @BindView(com.cybetor.obvitro.R.id.parental_statement_error) TextView parentalStatementError;

    // countries without Paypal integration
    private static final List countriesWithoutPaypal =
            Arrays.asList("AF","AI","AM","AO","AQ","AS","AW","AX","AZ","BD","BF","BI","BJ","BL","BN","BO","BQ","BT","BV","BY","CC","CD","CF","CG",
                    "CI","CK","CM","CU","CV","CW","CX","DJ","EG","EH","ER","ET","FK","FM","GA","GG","GH","GM","GN","GQ","GS","GU","GW","GY","HM",
                    "HT","IM","IO","IQ","IR","JE","KG","KH","KI","KM","KP","LA","LB","LK","LR","LY","ME","MF","MG","MH","MK","ML","MM","MN","MO",
                    "MP","MR","MS","MV","NA","NE","NF","NG","NP","NR","NU","PG","PK","PM","PN","PR","PS","PY","RW","SB","SD","SH","SJ","SL","SO",
                    "SR","SS","ST","SX","SY","SZ","TD","TF","TG","TJ","TK","TL","TM","TN","TO","TV","TZ","UA","UG","UM","UZ","VA","VC","VG","VI",
                    "VU","WF","WS","YE","YT","ZM","ZW");


    /**
     * Built once when the class loads, so sorting follows the default locale of that moment.
     */
    private static final Collator collator = Collator.getInstance(Locale.getDefault());
    /**
     * Orders countries by localized display name under the collator, so the popup lists them
     * alphabetically for the user's language.
     */
    private static Comparator<Country> countryComparator = new Comparator<Country>() {
        @Override
        public int compare(Country c1, Country c2) {
            return collator.compare(c1.name, c2.name);
        }
    };


    /**
     * A non-empty draftId wins over groupId when continueToNextScreen picks an upload transaction.
     */
    public String draftId;
    public String groupId;


    private
    List<Country> countryList;
    /**
     * Chooses between the two navigation paths in continueToNextScreen and the photo-count branch
     * in onStatusUpdate.
     */
    boolean shouldFinishActivity = false;
    public String source;
    /**
     * Written by ClickListener when a country is picked; prepopulateCountry then restores only the
     * tag from it, not the text.
     */
    public String selectedCountryIso = null;

    /**
     * Registering here must stay paired with the unregister in onExitScope, or the queue keeps
     * calling a decorator whose scope is gone.
     */
    @Override
    protected
    void onEnterScope(MortarScope scope) {
        super.onEnterScope(scope);
        App.queue.registerListener(this);

        // Rebuilt on every scope entry; the popup's item ids are indexes into this exact list, so
        // it must not change while a popup is open.
        countryList = initCountryCodes();
        shouldFinishActivity = getDecorated().getArguments().getBoolean(FINISH, false);
        source = getDecorated().getArguments().getString(SOURCE, null);
        draftId = getDecorated().getArguments().getString(DRAFT_ID, null);
        groupId = getDecorated().getArguments().getString(GROUP_DRAFT_ID, null);
    }

    /**
     * Runs after super so the bound views used below are in place.
     */
    @Override
    public void onTakeView(View view, Bundle savedInstanceState) {
        super.onTakeView(view, savedInstanceState);

        // on pre-lollipop devices we don't have fake shadows under our toolbars most of the times so we need to add it by ourselves
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            View vFakeShadow = new View(view.getContext());
            vFakeShadow.setBackgroundResource(com.cybetor.obvitro.R.color.colorFakeShadowForOldDevices);
            focusableView.addView(vFakeShadow, 1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, vFakeShadow.getResources().getDimensionPixelSize(com.cybetor.obvitro.R.dimen.fakeShadowForOldDevices)));
        }

        // The email input layout is shown only when no cached email exists; otherwise the cached
        // value fills the field and the layout keeps whatever visibility the layout file gives it.
        String email = getCachedEmail();
        if (TextUtils.isEmpty(email)) {
            emailTil.setVisibility(View.VISIBLE);
        }
        else {
            emailText.setText(email);
        }

        prepopulateCountry();
    }

    @Override
    protected
    void onExitScope() {
        super.onExitScope();
        App.queue.unregisterListener(this);
    }

    /**
     * Makes one Country per ISO code, with the name shown in the default language; for example, on
     * a device set to German, code "DE" gets the name "Deutschland". The sorted order matters
     * because popup item ids are positions in this list.
     */
    public static
    ArrayList<Country> initCountryCodes() {
        String[] isoCountryCodes = Locale.getISOCountries();
        ArrayList<Country> list = new ArrayList<>(isoCountryCodes.length);

        for (String countryCode : isoCountryCodes) {
            Locale locale = new Locale(Locale.getDefault().getLanguage(), countryCode);

            String name = locale.getDisplayCountry();
            String iso = locale.getCountry();

            Country country = new Country(name, iso);

            list.add(country);
        }

        Collections.sort(list, countryComparator);

        return list;
    }

    /**
     * Precedence: a remembered menu choice restores the tag only; otherwise, only while the field
     * is empty, the SIM's country code (upper-cased, so "gb" becomes "GB") is used, and with no
     * SIM code the US is the default. The tag is always set before the text so onCountryChanged
     * checks the new code.
     */
    private
    void prepopulateCountry() {
        if ( selectedCountryIso != null ) {
            countryText.setTag(selectedCountryIso);
        }
        else if (TextUtils.isEmpty(countryText.getText())) {
            String iso = SimCardDetection.getCountrySimIso();
            if (!TextUtils.isEmpty(iso)) {
                iso = iso.toUpperCase();
                countryText.setTag(iso);
                countryText.setText(new Locale(Locale.getDefault().getLanguage(), iso).getDisplayCountry());
            }
            else {
                countryText.setTag(Locale.US.getCountry());
                countryText.setText(new Locale(Locale.getDefault().getLanguage(), Locale.US.getCountry()).getDisplayCountry());
            }
        }
    }

    /**
     * Returns true to consume the action: done on city hides the keyboard and scrolls to the end,
     * while done on state only hides the keyboard.
     */
    @OnEditorAction({com.cybetor.obvitro.R.id.et_city, com.cybetor.obvitro.R.id.et_state})
    public
    boolean onEditorAction(TextView v) {
        hideKeyboard();

        int id = v.getId();
        if (id == com.cybetor.obvitro.R.id.et_city) {
            scrollToBottom();
        }

        return true;
    }

    /**
     * Moving focus to focusableView leaves no edit text focused, so the keyboard does not come
     * back.
     */
    private
    void hideKeyboard() {
        Tools.hideKeyboard(getDecorated().view());

        // move the focus off the edit texts
        focusableView.requestFocus();
    }

    private
    void scrollToBottom() {
        // Scrolls by the full height of the scroll view's single child; ScrollView clamps the
        // offset, so this lands at the bottom.
        scrollView.scrollTo(0, scrollView.getChildAt(0).getHeight());
    }

    /**
     * Skip tracks the event and navigates with isSubmit false without any request; connect sends
     * the request only when every check passes; tapping the checkbox label toggles the box, which
     * in turn fires onCheckedChanged.
     */
    @OnClick({com.cybetor.obvitro.R.id.btnNotNow, com.cybetor.obvitro.R.id.btnConnect, com.cybetor.obvitro.R.id.checkbox_text})
    public
    void onClickCheckboxText(View v) {
        switch (v.getId()) {
            case com.cybetor.obvitro.R.id.btnNotNow:
                Traktor.market_signup_skip.with()
                        .screen()
                        .market_signup_form()
                        .dispatch();

                hideKeyboard();
                continueToNextScreen(false);
                break;
            case com.cybetor.obvitro.R.id.btnConnect:
                hideKeyboard();
                if (isFormValid()) {
                    registerMarketSeller();

                    Traktor.market_signup_confirm.with()
                            .screen()
                            .market_signup_form()
                            .dispatch();
                }
                break;

            case com.cybetor.obvitro.R.id.checkbox_text:
                checkBox.toggle();
                break;

        }
    }

    /**
     * POSTs the form to the current user's market path; countryIso comes from the view tag, not
     * the visible text, and email comes from getEmail, so it falls back to the cached address. The
     * tag routes the queue's updates for this request to the REQUEST_TAG branch.
     */
    private
    void registerMarketSeller() {
        Account account = AccountUtils.account();

        MjolnirRequest request = ObviTro.path("/v2/market/users/" + account.user.id)
                .param("firstName", firstNameText.getText().toString())
                .param("lastName", lastNameText.getText().toString())
                .param("street1", streetAddressText.getText().toString())
                .param("city", cityText.getText().toString())
                .param("zip", zipText.getText().toString())
                // we're keeping countries iso codes as tags
                .param("countryIso", countryText.getTag().toString())
                .param("state", stateText.getText().toString())
                .param("birthday", "1970-01-01")
                .param("email", getEmail())
                .with(account)
                .post()
                .raw();

        request.setTag(REQUEST_TAG);
        App.queue.add(request);
    }

    /**
     * Every exception thrown in here, including a cast failure on data or tag, is swallowed by the
     * outer catch, so an update that fails to process leaves the screen as it was.
     */
    @Override
    public void onStatusUpdate(Request r, int id, Object data) {
        try {
            switch ((String) r.getTag()) {
                case REQUEST_TAG: {
                    switch (id) {
                        // Status ids -1 and 0 show the overlay; the photos branch has no such case
                        // because the overlay is still showing from this request.
                        case -1:
                        case 0: {
                            setProgress(true);
                            break;
                        }
                        // Ids 1 and 3 hide the overlay; only when data is an Exception does the
                        // user see a snack and the bus get an error MarketInterceptor event
                        // carrying the source.
                        case 1:
                        case 3: {
                            setProgress(false);
                            if (data instanceof Exception) {
                                AcidSnack.get(getDecorated().activity()).showError(((Exception) data));
                                bus.post(new SubTrack.MarketInterceptor("error", null, ((Throwable) data).getMessage()).source(source));
                            }
                            break;
                        }
                        // The overlay is left visible here; the chained photos request hides it
                        // when it ends.
                        case 2: {
                            Account account = AccountUtils.account();
                            account.settings.account_market_seller = true;
                            account.sellerData = new SellerData();
                            try {
                                MarketUser marketUser = MarketUser.fromJSON(new JSONObject((String) data).getJSONObject("marketUser"));
                                // verified is true only for the exact string "1"; if the response
                                // can't be parsed, verified keeps its default and the account is
                                // still saved.
                                account.sellerData.verified = "1".equals(marketUser.verified);
                            } catch (JSONException e) {
                            }
                            account.sellerData.email = getEmail();
                            account.save();

                            MjolnirRequest filteredPhotosRequest = ObviTro.path("/v2/users/me/photos")
                                    .param("marketFilter", "0,999")
                                    .with(AccountUtils.account())
                                    .get()
                                    .raw();

                            filteredPhotosRequest.setTag(REQUEST_FILTERED_PHOTOS_TAG);
                            App.queue.add(filteredPhotosRequest);
                        }
                    }
                    break;
                }

                case REQUEST_FILTERED_PHOTOS_TAG: {
                    switch (id) {
                        case 1:
                        case 3: {
                            setProgress(false);
                            if (data instanceof Exception) {
                                AcidSnack.get(getDecorated().activity()).showError(((Exception) data));
                                bus.post(new SubTrack.MarketInterceptor("error", null, ((Throwable) data).getMessage()).source(source));
                            }
                            break;
                        }
                        case 2: {
                            setProgress(false);
                            try {
                                Photos photos = Photos.fromJSON(new JSONObject((String) data).getJSONObject("photos"));
                                // Example: when not finishing and the total is 3, EnterMarket(6)
                                // is posted; when the total is 0, continueToNextScreen(true) runs,
                                // and without finishing that posts EnterMarket(3).
                                if ((!shouldFinishActivity) && photos.total > 0) {
                                    bus.post(new OnTap.EnterMarket(6, source));
                                }
                                else {
                                    continueToNextScreen(true);
                                }
                            } catch (Throwable t) { // if the market-filtered photos can't be read just continue
                                continueToNextScreen(true);
                            }
                            // Reached after either branch, including the parse-failure path.
                            DiscoverDataCoordinator.Companion.dismiss("join_market", false);
                            break;
                        }
                    }
                    break;
                }

            }
        }
        catch (Throwable t) { }
    }

    /**
     * Clears the "navigate" debounce key and runs any pending mission intent before an EnterMarket
     * event is posted; isSubmit is true only when called after the photos request.
     */
    private
    void continueToNextScreen(boolean isSubmit) {
        Debounce.clear("navigate");

        executeMarketMissionIntent();
        if (shouldFinishActivity) {

            // A single draft takes precedence over a draft group. Both transactions pass isSubmit,
            // which is false on "not now".
            if (!TextUtils.isEmpty(draftId)) {
                XRealmKt.executeForUpload(new AddToMarketTransaction(isSubmit, draftId), true);
            }
            else if(!TextUtils.isEmpty(groupId)) {
                XRealmKt.executeForUpload(new MultiAddToMarketTransaction(isSubmit, groupId), true);
            }

            bus.post(new OnTap.EnterMarket(5, source));
        }
        else {
            bus.post(new OnTap.EnterMarket(3, source));
        }
    }

    /**
     * Consumes the static marketMissionIntent that SellerStartDecorator holds: the finally block
     * clears it even when the task throws, so it runs at most once and a second call does nothing.
     */
    private
    void executeMarketMissionIntent() {
        try {
            if (SellerStartDecorator.marketMissionIntent != null) {
                SubmitToMarketTask.withMission(getDecorated().activity(), SellerStartDecorator.marketMissionIntent.first, SellerStartDecorator.marketMissionIntent.second, source);
            }
        }
        catch (Throwable ignore) { }
        finally {
            SellerStartDecorator.marketMissionIntent = null;
        }
    }

    /**
     * Each item's id is its index in countryList, which ClickListener uses to look the country up
     * again; one color span is shared by all titles. Any failure is logged through Log.crash
     * instead of being thrown.
     */
    @OnClick(com.cybetor.obvitro.R.id.et_country)
    public
    void onCountryPopup(final View v) {
        try {
            PopupMenu popup = new PopupMenu(v.getContext(), v, Gravity.LEFT, com.obvitro.addon.R.attr.popupWindowStyle, 0);
            Menu menu = popup.getMenu();

            ForegroundColorSpan textColor = new ForegroundColorSpan(getDecorated().activity().getResources().getColor(com.cybetor.obvitro.R.color.colorTextPrimary_inverse_active));

            for (int i = 0; i < countryList.size(); ++i) {
                SpannableString string = new SpannableString(countryList.get(i).name);
                string.setSpan(textColor, 0, string.length(), 0);

                menu.add(Menu.NONE, i, 0, string);
            }

            popup.setOnMenuItemClickListener(new ClickListener(this, countryList, countryText));
            popup.show();
        }
        catch (Throwable any) {
            Log.crash("pakistani", any);
        }
    }

    /**
     * Checks every rule without stopping early, so all errors show at once. Text errors are
     * collected in the order email, first name, last name, street, zip, city, and the view scrolls
     * to the first one; for example, an empty zip with an unchecked box scrolls to the zip field,
     * not the bottom. The state field is not checked.
     */
    private
    boolean isFormValid() {
        ArrayList<EditText> errorViews = new ArrayList<>();

        boolean isValid = true;
        boolean scrollToEnd = false;
        Context context = checkBox.getContext();

        //validate email
        final String email = getEmail();
        if (TextUtils.isEmpty(email)) {
            isValid = false;
            showError(emailText, com.cybetor.obvitro.R.string.error_email, "address");
            errorViews.add(emailText);
        }
        else if (!Tools.isValidEmail(email)) {
            isValid = false;
            showError(emailText, com.cybetor.obvitro.R.string.error_invalid_email, "email");
            errorViews.add(emailText);
        }

        //validate first name
        if (TextUtils.isEmpty(firstNameText.getText())) {
            isValid = false;
            showError(firstNameText, com.cybetor.obvitro.R.string.error_first_name, "first_name");
            errorViews.add(firstNameText);
        }

        //validate last name
        if (TextUtils.isEmpty(lastNameText.getText())) {
            isValid = false;
            showError(lastNameText, com.cybetor.obvitro.R.string.error_last_name, "last_name");
            errorViews.add(lastNameText);
        }

        //validate street address
        if (TextUtils.isEmpty(streetAddressText.getText())) {
            isValid = false;
            showError(streetAddressText, com.cybetor.obvitro.R.string.error_street_address, "street_address");
            errorViews.add(streetAddressText);
        }

        //validate zip
        if (TextUtils.isEmpty(zipText.getText())) {
            isValid = false;
            showError(zipText, com.cybetor.obvitro.R.string.error_zip, "zip");
            errorViews.add(zipText);
        }

        //validate city
        if (TextUtils.isEmpty(cityText.getText())) {
            isValid = false;
            showError(cityText, com.cybetor.obvitro.R.string.error_city, "city");
            errorViews.add(cityText);
        }

        //validate that country is not one of the countries without Paypal
        if (countriesWithoutPaypal.contains(countryText.getTag().toString())) {
            isValid = false;
            trackError(context, "country");
        }

        //validate parental statement
        if (!checkBox.isChecked()) {
            isValid = false;
            scrollToEnd = true;
            parentalStatementError.setVisibility(View.VISIBLE);
            trackError(context, "age");
        }

        if (errorViews.size() > 0) { // scroll to first error if errors exist, otherwise scroll to end, if needed
            EditText firstErrorView = errorViews.get(0);
            scrollView.scrollTo(0, firstErrorView.getTop());
        }
        else if (scrollToEnd) {
            scrollToBottom();
        }

        return isValid;
    }

    /**
     * Each text watcher clears the error that isFormValid put on its field as soon as the user
     * edits it.
     */
    @OnTextChanged(com.cybetor.obvitro.R.id.et_first_name)
    void onFirstNameChanged() {
        Tools.error.removeError(firstNameText);
    }

    @OnTextChanged(com.cybetor.obvitro.R.id.et_last_name)
    void onLastNameChanged() {
        Tools.error.removeError(lastNameText);
    }

    @OnTextChanged(com.cybetor.obvitro.R.id.et_street_address)
    void onStreetAddressChanged() {
        Tools.error.removeError(streetAddressText);
    }

    @OnTextChanged(com.cybetor.obvitro.R.id.et_zip)
    void onZipChanged() {
        Tools.error.removeError(zipText);
    }

    @OnTextChanged(com.cybetor.obvitro.R.id.et_city)
    void onCityChanged() {
        Tools.error.removeError(cityText);
    }

    @OnTextChanged(com.cybetor.obvitro.R.id.et_email)
    void onEmailChanged() {
        Tools.error.removeError(emailText);
    }

    /**
     * Reads the tag, so callers must set the tag before the text; prepopulateCountry and
     * ClickListener both do, which makes this check the newly chosen code.
     */
    @OnTextChanged(com.cybetor.obvitro.R.id.et_country)
    void onCountryChanged() {
        String iso = (String) countryText.getTag();
        if (countriesWithoutPaypal.contains(iso)) {
            showError(countryText, com.cybetor.obvitro.R.string.error_paypal, "paypal");
        }
        else {
            Tools.error.removeError(countryText);
        }
    }

    /**
     * Only checking hides the message; unchecking leaves it hidden until the next validation.
     */
    @OnCheckedChanged(R.id.checkbox)
    void onCheckedChanged(CompoundButton view, boolean isChecked) {
        if (isChecked) {
            parentalStatementError.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the field error and tracks it under errorKey using the field's own context.
     */
    private
    void showError(EditText view, @StringRes int errorRes, String errorKey) {
        Tools.error.showError(view, errorRes);

        Context context = view.getContext();
        trackError(context, errorKey);
    }

    /**
     * Returns early when Debounce.d returns true for the shared key with a 333 ms window; every
     * error kind uses that one key, so several errors found in one isFormValid pass all go through
     * the same check.
     */
    private
    void trackError(Context context, String errorKey) {
        if (Debounce.d("market_signup_error", 333L)) return;

        Traktor.market_signup_error.with()
                .screen()
                .value(Track.currentPageFromContext(context))
                .error_code(errorKey)
                .dispatch();
    }

    /**
     * The null check makes a status update that arrives while progress is null do nothing.
     */
    public
    void setProgress(final boolean visible) {
        if (progress != null) progress.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Holds the decorator and edit text through weak references, so the popup's listener does not
     * keep them alive; the countries list is held strongly, so ids stay valid.
     */
    private static
    class ClickListener implements PopupMenu.OnMenuItemClickListener {

        private WeakReference<SellerDetailsDecorator> weakDecorator;
        private List<Country> countries;
        private WeakReference<EditText> weakEditText;

        private
        ClickListener(SellerDetailsDecorator decorator, List<Country> countries, EditText editText) {
            this.weakDecorator = new WeakReference<>(decorator);
            this.countries = countries;
            this.weakEditText = new WeakReference<>(editText);
        }

        @Override
        public
        boolean onMenuItemClick(MenuItem item) {
            if (weakEditText == null) return true;

            SellerDetailsDecorator decorator = weakDecorator.get();
            EditText editText = weakEditText.get();
            if (editText == null) return true;

            // The item id is the country's index, as set when the menu was built.
            Country country = countries.get(item.getItemId());
            // Tag before text, so onCountryChanged validates the new code.
            editText.setTag(country.iso);
            editText.setText(country.name);

            if ( decorator != null ) {
                // Remembered so prepopulateCountry restores this code's tag the next time the view
                // is taken.
                decorator.selectedCountryIso = country.iso;
            }

            return true;
        }
    }

    /**
     * The literal string "null" counts as having no email.
     */
    private String getCachedEmail() {
        String email =  App.the().account().email;
        if ("null".equals(email)) {
            return null;
        }
        return email;
    }

    /**
     * Typed text, trimmed, wins; text that is empty or only spaces falls back to the cached email,
     * which may itself be null.
     */
    private
    String getEmail() {
        String email = null;

        if (emailText != null && emailText.getText() != null) {
            email = emailText.getText().toString().trim();
        }

        if (TextUtils.isEmpty(email)) {
            email = getCachedEmail();
        }

        return email;
    }

    /**
     * toString returns the display name.
     */
    public static
    class Country {
        public String name;
        public String iso;

        public
        Country(String name, String iso) {
            this.name = name;
            this.iso = iso;
        }

        @Override
        public
        String toString() {
            return name;
        }
    }

    /**
     * Fills the result only for Map routes, yet always returns true. The "finish" value is turned
     * into a string and parsed, so only "true" in any case gives true and a missing key gives
     * "null", which is false; the other keys are copied from the context params, or set to null
     * when absent.
     */
    public static
    boolean configFor(AbstractRouter<Bundle, Bundle>.RouteContext context, Object route, Bundle result){
        if (route instanceof Map) {
            result.putBoolean(FINISH, Boolean.valueOf(String.valueOf(((Map) route).get("finish")) ) );
            result.putString(SOURCE, context.getParams() != null  && context.getParams().get(SOURCE) != null  ? (String) context.getParams().get(SOURCE) : null);
            result.putString(DRAFT_ID, context.getParams() != null  && context.getParams().get(DRAFT_ID) != null  ? (String) context.getParams().get(DRAFT_ID) : null);
            result.putString(GROUP_DRAFT_ID, context.getParams() != null  && context.getParams().get(GROUP_DRAFT_ID) != null  ? (String) context.getParams().get(GROUP_DRAFT_ID) : null);
        }
        return true;
    }

    @Override
    public int getLayoutId() {
        return com.cybetor.obvitro.R.layout.seller_details;
    }
}
