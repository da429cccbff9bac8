/*
 * Lets the user pick up to ten people to tag in the photo being composed. Candidates appear in a
 * grid filtered by a search box, whose text also shows the picked people as bubble spans. Each
 * search change restarts a cursor loader over PersonStorage; queries longer than two characters
 * also queue a network sync request, whose progress toggles a progress view and an empty view.
 * Picking or unpicking updates the adapter's selected list, rebuilds the search text through
 * updateText and pushes the list to the host via setPeople. A text watcher compares the text
 * before and after each edit, so deleting part of a bubble drops that person. Two service rows
 * offer to connect or dismiss "facebook" and "twitter", and dismissals are stored in shared
 * preferences.
 */
package com.cybetor.obvitro.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.Upload;
import com.cybetor.obvitro.adapter.PeopleAdapter;
import com.cybetor.obvitro.callback.IPhotoComposition;
import com.cybetor.obvitro.storage.PersonStorage;
import com.cybetor.obvitro.utils.SimCardDetection;
import com.cybetor.obvitro.utils.Tools;
import com.cybetor.obvitro.utils.Track;
import com.cybetor.obvitro.widgets.ServiceButtonUtils;
import com.obvitro.chips.AwesomeBubble;
import com.obvitro.chips.BubbleSpanImpl;
import com.obvitro.chips.DefaultBubbles;
import com.obvitro.deviceinfo.DeviceInfo;
import com.obvitro.login.FacebookLoginTask;
import com.obvitro.login.LoginFactory;
import com.obvitro.login.LoginTask;
import com.obvitro.mjolnir.ObservableRequestQueue;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.sdk.Account;
import com.obvitro.sdk.Person;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class PeoplePicker extends Fragment implements
        LoaderManager.LoaderCallbacks<Cursor>,
        IPhotoComposition.Callback
{
    /**
     * Loader id passed to initLoader and restartLoader and matched in onCreateLoader's switch; any
     * other id there yields a null loader.
     */
    private static final int PEOPLE_LOADER = -1091584273;

    private static final String PEOPLE_LOADER_KEY_QUERY = "query";
    /**
     * Set on every sync request this picker queues, so a new query can cancel the previous one by
     * tag.
     */
    private static final String PEOPLE_NETWORK_TAG = "PeoplePicker.searchQuery";

    /**
     * Per-class preferences file holding one boolean per dismissed service key.
     */
    private SharedPreferences prefs;

    PeopleAdapter adapter;

    View view;
    View done;
    GridView list;
    View listSearchProgress;
    View listSearchEmpty;

    /**
     * True while updateText rewrites the search box, so the watcher does not treat those
     * programmatic edits as user edits.
     */
    boolean muteTextWatcher;

    /**
     * Last search text with person bubbles removed; non-empty means grid clicks are tracked as
     * search clicks and scroll the grid back to the top.
     */
    String query;

    public EditText search;

    RequestBuilder rb;

    protected IPhotoComposition upload;

    @Override
    public void onAttach(Activity activity) {
        // The host activity must implement IPhotoComposition; if it does not, this cast throws
        // ClassCastException.
        upload = (IPhotoComposition) activity;
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        upload = null;
        super.onDetach();
    }

    /**
     * Creates the adapter lazily, seeded with the host's current people, so it needs upload set by
     * onAttach. Methods that read the adapter field directly assume this has already run, which
     * onViewCreated ensures.
     */
    public PeopleAdapter adapter() {
        if(adapter == null) {
            adapter = new PeopleAdapter(getActivity(), null).setSelected(upload.people());
        }
        return adapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.people_picker, container, false);

        // Starts with null args, so onCreateLoader runs an unfiltered query over all stored
        // people.
        getLoaderManager().initLoader(PEOPLE_LOADER, null, this);
        PersonStorage.startSync();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.view = view;
        prefs = App.the().getSharedPreferences(PeoplePicker.class.getSimpleName(), Context.MODE_PRIVATE);

        listSearchProgress = view.findViewById(R.id.people_search_progress);
        listSearchEmpty = view.findViewById(R.id.people_search_only_severin);

        list = (GridView) view.findViewById(R.id.list);
        list.setFastScrollEnabled(true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                boolean isSearch = !TextUtils.isEmpty(query);
                new Track.Event(isSearch ? "user item from search" : "user item").position(position).send();
                if(upload != null) {
                    Person person = ((PeopleAdapter.PersonView) view).person();
                    // A new Person is rebuilt from the view's JSON, so the selected list holds a
                    // separate object from the one the adapter row uses.
                    person = new Person(person.toJSON());
                    // isAttached relies on List.contains, so matching goes through Person.equals.
                    if(isAttached(person))
                        detachPerson(person);
                    else
                        attachPerson(person);

                    // A pick rewrites the text and restarts the loader; the selection reset is
                    // posted 100 ms later so it applies to the refreshed grid.
                    if(isSearch) {
                        list.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                list.setSelection(0);
                            }
                        }, 100L);
                    }
                }
            }
        });
        list.setEmptyView(view.findViewById(R.id.list_empty_view));

        done = view.findViewById(R.id.done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Track.event("done");
                if (upload != null)
                    upload.navigateBack();
            }
        });

        search = (EditText) view.findViewById(R.id.search);
        new Track.Event("search").on(search);

        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // IME_NULL is the action id for the enter key, so both the search action and enter
                // start a search.
                boolean result = actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL;
                if(result)
                    Track.event("search key");

                if(result) {
                    startSearch();
                    hideKeyboard();
                }
                return result;
            }
        });
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // SpannableString copies the text with its spans, so each PersonSpan's position
                // before the edit is kept for checkLastEditAction.
                if(!muteTextWatcher) {
                    lastEditAction = new EditAction();
                    lastEditAction.before = new SpannableString(s);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!muteTextWatcher) {
                    lastEditAction.after = new SpannableString(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // checkLastEditAction reads and then clears lastEditAction, so it must run here
                // before the next beforeTextChanged replaces it.
                if(!muteTextWatcher) {
                    checkLastEditAction();
                    startSearch();
                }
            }
        });

        view.findViewById(R.id.x).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detachAll();
            }
        });

        checkServices();

        list.setAdapter(adapter());
        updateText();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
    }

    /**
     * Services
     */

    public void checkServices() {
        // Both service rows are hidden when SimCardDetection.isChina() is true, whatever the
        // connection or dismissal state.
        if(SimCardDetection.isChina()) {
            view.findViewById(R.id.facebook).setVisibility(View.GONE);
            view.findViewById(R.id.twitter).setVisibility(View.GONE);
        }
        else {
            // Service type 1 is paired with the "facebook" key and type 2 with "twitter", here and
            // in servicesClickListener.
            if (hasService(1) || isDismissed("facebook")) {
                view.findViewById(R.id.facebook).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.facebook).setOnClickListener(servicesClickListener);
                view.findViewById(R.id.facebook_dismiss).setOnClickListener(servicesClickListener);
            }

            if (hasService(2) || isDismissed("twitter")) {
                view.findViewById(R.id.twitter).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.twitter).setOnClickListener(servicesClickListener);
                view.findViewById(R.id.twitter_dismiss).setOnClickListener(servicesClickListener);
            }
        }
    }

    private View.OnClickListener servicesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Stays -1 for any id the switch does not match, and that value then reaches
            // Tools.serviceName in the event below.
            int serviceType = -1;
            switch (v.getId()) {
                case R.id.twitter:
                    serviceType = 2;
                    SettingsSharingLinkPopup.get(2).show(getFragmentManager(), SettingsSharingLinkPopup.TAG(2));
                    break;

                case R.id.facebook:
                    serviceType = 1;
                    ((FacebookLoginTask) LoginFactory.get(serviceType))
                            .addPermission(FacebookLoginTask.SIGN_UP_READ_PERMISSIONS)
                            .login(getActivity());
                    break;

                case R.id.twitter_dismiss:
                    Track.event("tag twitter friends");
                    dismiss("twitter");
                    // Both dismiss cases return early, so no connect event is sent for them.
                    return;

                case R.id.facebook_dismiss:
                    Track.event("tag facebook friends");
                    dismiss("facebook");
                    return;
            }

            // Reached only from the two connect cases, or from an unmatched id.
            new Track.Event("Connect To service")
                    .param("status", "disconnected")
                    .param("service name", Tools.serviceName(serviceType))
                    .send();
        }
    };

    boolean hasService(int type) {
        return Account.isServiceConnected(type);
    }

    public void startSearch() {
        query = getSearchText();

        Bundle b = new Bundle();
        b.putString(PEOPLE_LOADER_KEY_QUERY, query);
        // The query travels in the bundle; onCreateLoader reads it from there and not from the
        // query field.
        getLoaderManager().restartLoader(PEOPLE_LOADER, b, this);
    }

    @Override
    public void onSelected() {
    }

    @Override
    public void noLongerSelected() {
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    public String getSearchText() {
        // Deletes the text under every PersonSpan, then strips commas and trims. Example: in "Ann
        // Lee Bob ", with "Ann Lee" as a bubble, the result is "Bob". Span positions are read
        // fresh for each span, so earlier deletions do not misplace later ones.
        SpannableStringBuilder e = new SpannableStringBuilder(search.getText());
        PersonSpan[] spans = e.getSpans(0, e.length(), PersonSpan.class);
        for (PersonSpan span : spans)
            e.delete(e.getSpanStart(span), e.getSpanEnd(span));
        return e.toString().replaceAll(",", "").trim();
    }

    protected boolean isAttached(Person person) {
        return adapter.selected().contains(person);
    }

    protected void attachPerson(Person person) {
        // Selection is capped at 10; at the cap a toast is shown instead, though setPeople below
        // still runs with the unchanged list.
        if(adapter.selected().size() < 10) {
            adapter.selected().add(person);
            adapter.notifyDataSetChanged();

            updateText();
            // A NullPointerException from updateServices is caught, so the pick still reaches
            // setPeople below.
            try {
                updateServices();
            } catch (NullPointerException e) { }
        } else {
            Toast.makeText(view.getContext(), R.string.tag_limit_msg, Toast.LENGTH_LONG).show();
        }
        upload.setPeople(adapter.selected());
    }

    protected void detachPerson(Person person) {
        adapter.selected().remove(person);
        adapter.notifyDataSetChanged();

        updateText();
        upload.setPeople(adapter.selected());
    }

    protected void detachAll() {
        adapter.selected().clear();
        adapter.notifyDataSetChanged();

        updateText();
        startSearch();
        upload.setPeople(adapter.selected());
    }

    protected void updateText() {
        // Without muting, clearing the text would shorten it and make the watcher detach every
        // bubble.
        muteTextWatcher = true;
        Editable e = search.getText();
        e.clear();

        int n = adapter.selected().size();
        for (int i = 0; i < n; i++) {
            Person person = adapter.selected().get(i);

            CharSequence cs = toCharSequence(person);
            // People with no fullname and no nickname get no bubble but remain in the selected
            // list.
            if (cs != null) {
                e.append(cs).append(" ");
            }
        }

        search.setSelection(e.length());
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // restartInput makes the soft keyboard pick up the rewritten text and cursor position.
        imm.restartInput(search);
        muteTextWatcher = false;

        startSearch();
        // Done is shown as selected only while at least one person is picked.
        done.setSelected(adapter().selected().size() > 0);
    }

    protected void updateServices() {
        if(App.the().hasAccount() && upload != null) {
            boolean turnOnTwitter = false;
            boolean turnOnFacebook = false;
            int n = adapter.selected().size();
            for (int i = 0; i < n; i++) {
                Person person = adapter.selected().get(i);
                if (TextUtils.isEmpty(person.serviceType))
                    continue;

                // An "obvitro" person contributes through its twitter flag; "facebook" and
                // "twitter" types switch on their own service outright; other types are ignored.
                if ("obvitro".equals(person.serviceType)) {
                    turnOnTwitter = turnOnTwitter || person.twitter;
                    turnOnFacebook = turnOnFacebook || person.twitter;
                } else if ("facebook".equals(person.serviceType)) {
                    turnOnFacebook = true;
                } else if ("twitter".equals(person.serviceType)) {
                    turnOnTwitter = true;
                }
            }

            if(upload instanceof Upload) {
                // Fragment index 1 of the Upload host is cast to UploadApproval; its view holds
                // the service buttons.
                UploadApproval approval = (UploadApproval) ((Upload)upload).accessFragment(1);
                if(turnOnTwitter && Account.isServiceConnected(2)
                        && !upload.specs().services.contains("twitter")) {

                    View v = approval.view.findViewById(R.id.photo_upload_twitter_button);
                    // The button's tag is its ServiceOnClickListener; it is clicked only when
                    // inactive, so this switches the service on and never toggles it off.
                    if(!((ServiceButtonUtils.ServiceOnClickListener)v.getTag()).active)
                        v.performClick();
                }

                if(turnOnFacebook && Account.isServiceConnected(1)
                        && !upload.specs().services.contains("facebook")) {

                    FacebookLoginTask task = (FacebookLoginTask) LoginFactory.get(1);
                    // The button is clicked only when the login task still needs the read
                    // permissions just added.
                    if (task.addPermission(FacebookLoginTask.SIGN_UP_READ_PERMISSIONS).needsPermission()) {
                        View v = approval.view.findViewById(R.id.photo_upload_facebook_button);
                        if(!((ServiceButtonUtils.ServiceOnClickListener)v.getTag()).active)
                            v.performClick();
                    }
                }
            }
        }
    }

    protected CharSequence toCharSequence(Person person) {
        String text;
        if(!TextUtils.isEmpty(person.fullname))
            text = person.fullname;
        else if(!TextUtils.isEmpty(person.nickname))
            text = person.nickname;
        else
            return null;
        SpannableStringBuilder b = new SpannableStringBuilder(text);
        // With SPAN_EXCLUSIVE_EXCLUSIVE, text typed at either edge of the bubble stays outside the
        // span and so counts as query text.
        b.setSpan(new PersonSpan(person), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return b;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String query = args != null ? args.getString(PEOPLE_LOADER_KEY_QUERY) : null;
        if(query != null)
            query = query.trim();

        String selection = null;
        String[] selectionArgs = null;
        if(!TextUtils.isEmpty(query)) {
            selection = PersonStorage.Table.searchUserSelection(query);
            selectionArgs = PersonStorage.Table.searchUserSelectionArgs(query);
        }

        // Only trimmed queries of three or more characters go to the network: "ab" filters local
        // data only, while "abc" also queues a sync.
        if(!TextUtils.isEmpty(query) && query.length() > 2) {
            // progress of this request is reported to searchProgress
            PersonStorage.SyncRequest sr = PersonStorage.SyncRequest.build(PersonStorage.syncTime(), query, false);
            sr.setTag(PEOPLE_NETWORK_TAG);
            // Cancelling by tag first keeps at most one of this picker's sync requests in the
            // queue.
            App.queue.cancelAll(PEOPLE_NETWORK_TAG);
            App.queue.add(sr);
        }

        CursorLoader loader = null;

        switch (id) {
            case PEOPLE_LOADER:
                loader = new CursorLoader(getActivity(),
                        PersonStorage.Table.uri,
                        PersonStorage.Table.PROJECTION,
                        selection, selectionArgs,
                        "fullname COLLATE NOCASE"); // ascending
                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        adapter().changeCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter().changeCursor(null);
    }

    private ObservableRequestQueue.Listener searchProgress = new ObservableRequestQueue.Listener() {

        @Override
        public void onStatusUpdate(Request request, int status, Object data) {
            if(request instanceof PersonStorage.SyncRequest) {
                // A status above zero hides the progress view and shows the empty view; zero or
                // below does the reverse.
                listSearchProgress.setVisibility(status > 0 ? View.GONE : View.VISIBLE);
                listSearchEmpty.setVisibility(status > 0 ? View.VISIBLE : View.GONE);
            }
        }
    };

    private EditAction lastEditAction;

    public static class EditAction {
        Spannable before;
        Spannable after;
    }

    public void checkLastEditAction() {
        // Only edits that shorten the text are checked. For each span in the before snapshot, its
        // length before and after the edit is compared. A span gone from the after text reports -1
        // for both ends, giving m2 = 0. Example: a bubble "Ann" at 0-3 (m1 = 3) that loses one
        // character becomes 0-2 (m2 = 2), so that person is detached.
        if(lastEditAction.after.length() < lastEditAction.before.length()) {
            ArrayList<Person> detachList = new ArrayList<Person>();

            PersonSpan[] spans = lastEditAction.before.getSpans(0, lastEditAction.before.length(), PersonSpan.class);
            for(PersonSpan span : spans) {
                int m1 = lastEditAction.before.getSpanEnd(span) - lastEditAction.before.getSpanStart(span);
                int m2 = lastEditAction.after.getSpanEnd(span) - lastEditAction.after.getSpanStart(span);
                if(m1 != m2 || m2 == 0)
                    detachList.add(span.person);
            }

            if(detachList.size() > 0) {
                adapter.selected().removeAll(detachList);
                adapter.notifyDataSetChanged();
                // updateText rebuilds bubbles from the remaining selection, which clears any
                // fragments left of a broken bubble.
                updateText();
            }
        }
        // Cleared after each check; beforeTextChanged creates a fresh one for the next unmuted
        // edit.
        lastEditAction = null;
    }

    public static class PersonSpan extends BubbleSpanImpl {
        Person person;

        /**
         * One paint shared by all bubbles: anti-aliased, 16dp text in the comment_text color, set
         * up once from App resources when the class loads.
         */
        private static TextPaint tp = new TextPaint();
        static {
            tp = new TextPaint();
            tp.setAntiAlias(true);

            Resources r = App.the().getResources();

            float _dp = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    16, r.getDisplayMetrics());
            tp.setTextSize(_dp);
            tp.setColor(r.getColor(R.color.comment_text));
        }

        public PersonSpan(Person person) {
            // The bubble is given the device's screen width in pixels.
            super(new AwesomeBubble(person.toString(),
                    DeviceInfo.get(App.the()).widthPixels,
                    DefaultBubbles.get(DefaultBubbles.GRAY_WHITE_TEXT, App.the(), Tools.dp2px(16)), tp));
            this.person = person;
        }
    }

    @Subscribe
    public void onLoginStatusUpdate(LoginTask.State status) {
        // Only a state value of 3 causes the service rows to be checked again.
        if(status.state == 3) {
            checkServices();
        }
    }

    /**
     * @param service twitter or facebook
     */

    private boolean isDismissed(String service) {
        return prefs.getBoolean(service, false);
    }

    private void dismiss(String service) {
        // commit writes the value before checkServices runs, so isDismissed already returns true
        // and the row is hidden.
        prefs.edit()
                .putBoolean(service, true)
                .commit();
        checkServices();
    }

    @Override
    public void onPause() {
        super.onPause();
        // These unregistrations pair with the registrations in onResume, so queue and login events
        // are handled only while the fragment is resumed.
        App.queue.unregisterListener(searchProgress);
        LoginFactory.getBus().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        App.queue.registerListener(searchProgress);
        // Requests may have started or finished while the fragment was paused, so visibility is
        // recomputed from the requests still in the queue.
        checkOngoing();
        checkServices();
        LoginFactory.getBus().register(this);
    }

    private void checkOngoing() {
        for(Request r : App.queue.ongoing()) {
            // Any ongoing SyncRequest shows progress, including requests without this picker's
            // tag.
            if(r instanceof PersonStorage.SyncRequest) {
                listSearchProgress.setVisibility(View.VISIBLE);
                listSearchEmpty.setVisibility(View.GONE);
                return;
            }
        }
        listSearchProgress.setVisibility(View.GONE);
        listSearchEmpty.setVisibility(View.VISIBLE);
    }

    @Override
    public String getPageName() {
        return "people tagging";
    }
}
