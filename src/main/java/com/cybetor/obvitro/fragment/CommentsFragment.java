/*
 * Shows the comment list for one photo and lets a signed-in user write, reply to and delete
 * comments, with an @-mention suggestion popup. The photo comes from the arguments, from
 * PhotoStorage, or from a fetch into PhotoStorage, and "push" updates for its id, received while
 * resumed, refresh the adapter, the mentioned users and the input visibility. Typing flows through
 * CommentWatcher, which shows, filters or dismisses the popup using mentionedUsers and, for longer
 * tokens, a tagged user-search request; picking a suggestion calls insertSelectedUser. The
 * transaction listener records the top visible item and its offset, and the data set observer
 * restores that position or jumps to the newest comment. onClick sends the text through
 * EE_SendCommentTask and clears the box.
 */
package com.cybetor.obvitro.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.Layout;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.android.volley.Response;
import com.cybetor.obvitro.App;
import com.cybetor.obvitro.LoginSignUpActivity;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.RequestStatus;
import com.cybetor.obvitro.adapter.CommentsAdapter;
import com.cybetor.obvitro.adapter.SimpleUserListAdapter;
import com.cybetor.obvitro.navi.NavigationIntent;
import com.cybetor.obvitro.storage.CommentStorage;
import com.cybetor.obvitro.storage.PhotoStorage;
import com.cybetor.obvitro.tasks.EE_DeleteCommentTask;
import com.cybetor.obvitro.tasks.EE_SendCommentTask;
import com.cybetor.obvitro.utils.DeviceInfo;
import com.cybetor.obvitro.utils.DialogUtil;
import com.cybetor.obvitro.utils.NSFW;
import com.cybetor.obvitro.utils.Tools;
import com.cybetor.obvitro.utils.Track;
import com.cybetor.obvitro.utils.UniqueArrayList;
import com.cybetor.obvitro.widgets.CommentView;
import com.cybetor.obvitro.widgets.ListPopupWindow;
import com.obvitro.chips.Linkify;
import com.obvitro.chips.MultilineEditText;
import com.obvitro.mjolnir.ListRequest;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.sdk.Comment;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.ModelUtils;
import com.obvitro.sdk.Photo;
import com.obvitro.sdk.User;
import com.obvitro.storage.Storage;
import com.obvitro.zeppelin.ListAdapter;
import com.obvitro.zeppelin.RequestManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Comments fragment class, shows all comments for the photo
// and provides functionality to add new comment
public class CommentsFragment extends ListFragment implements Storage.Subscription, CommentView.Listener,
        View.OnClickListener, RequestStatus.RequestStatusChangeListener {

    /**
     * The request URL is both this tag and requestTag(), so getOrCreate reuses a fragment that was
     * added under the same URL.
     */
    public static String TAG(RequestBuilder rb) {
        return rb.toUrl();
    }

    /**
     * Tokens of one or two characters are filtered only against local mentioned users; longer ones
     * also merge fetched users and start a server search, whose own minimum of three characters
     * matches this limit.
     */
    private static final int MAX_AUTOCOMPLETE_COUNT = 2;
    /**
     * Shared by every user-search request so typing, a new search and onPause can cancel all
     * pending ones at once.
     */
    private static final String AUTOCOMPLETE_REQUEST_TAG = "AUTOCOMPLETE_REQUEST_TAG";

    private MultilineEditText commentInput;
    private RequestBuilder rb;
    private String photoId;

    private Button sendComment;

    /**
     * Set when '@' is typed at the start or after a space and cleared by a trailing non-letter,
     * non-digit; while set, the popup is shown even for an empty token.
     */
    private boolean autoCompleting = false;
    /**
     * Token found before the cursor; insertSelectedUser uses its length to decide between
     * replacing the token and appending.
     */
    private String autoCompletingString = "";

    private SimpleUserListAdapter userAdapter = new SimpleUserListAdapter(false);

    private CommentsAdapter adapter;
    /**
     * Users linked to the photo by ModelUtils, recomputed whenever the photo is set; they are the
     * first suggestions after '@'.
     */
    private UniqueArrayList<User> mentionedUsers = new UniqueArrayList<User>();
    /**
     * Results of the latest user search, replaced on each response.
     */
    private UniqueArrayList<User> fetchedUsers = new UniqueArrayList<User>();

    private DeviceInfo di;
    private Photo photo;

    /**
     * When no fragment with the URL tag exists, a new one gets args; a found fragment keeps its
     * earlier arguments and the passed args are not applied.
     */
    public static CommentsFragment getOrCreate(FragmentManager fm, Bundle args) {
        RequestBuilder rb = (RequestBuilder) args
                .getSerializable("NavigationIntent.key.requestBuilder");
        CommentsFragment f = (CommentsFragment) fm.findFragmentByTag(TAG(rb));
        if(f==null) {
            f = new CommentsFragment();
            f.setArguments(args);
        }
        return f;
    }

    protected int layoutId() {
        return R.layout.fragment_comments;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        photoId = getArguments().getString("NavIntent.key.photoId");

        rb = (RequestBuilder) getArguments().get("NavigationIntent.key.requestBuilder");

        // True only on a fresh creation, so the first load scrolls to the newest comment while a
        // restored instance keeps its place.
        jumpToBottom = savedInstanceState == null;
        di = new DeviceInfo(getResources());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The photo is taken from the arguments, then the PhotoStorage cache; failing both, a
        // fetch stores it into PhotoStorage, which reaches onUpdate through the subscription made
        // in onResume.
        photo = (Photo) getArguments().getSerializable("NavIntent.key.photo");

        if (photo == null) {
            photo = PhotoStorage.getInstance().get(photoId);
        }

        if (photo == null)
            ObviTro.photo(photoId).defaults().with(App.the().account()).storeObject(Photo.class).in(PhotoStorage.getInstance()).fetch(null).enqueue(App.queue);
        else if (adapter != null) {
            adapter.setPhoto(photo);
            mentionedUsers = ModelUtils.getPhotoMentionedUsers(photo);
        }

        if (App.the().hasAccount()) {

            // In a slideshow the input and send button live in the parent's layout and are found
            // by walking up the view tree; the own bottom bar stays INVISIBLE rather than GONE and
            // takes the height of the parent's comments container, so it still reserves that
            // space.
            if (getParentFragment() instanceof SlideShowFragment) {
                commentInput = (MultilineEditText) findInParent(R.id.slideShow_comment_input_field);
                sendComment = (Button) findInParent(R.id.slideShow_interaction);

                view.findViewById(R.id.bottom).setVisibility(View.INVISIBLE);
                view.findViewById(R.id.bottom).getLayoutParams().height = findInParent(R.id.slideShow_comments_container).getHeight();

            } else {
                commentInput = (MultilineEditText) view.findViewById(R.id.comment_input_field);
                sendComment = (Button) view.findViewById(R.id.interaction);
            }

            // nsfwCheck dereferences commentInput and sendComment, so it can only run after both
            // are found, which happens only with an account.
            nsfwCheck();

            // Kept in a field so onDestroyView can detach it; in a slideshow the input belongs to
            // the parent and outlives this view.
            commentInput.addTextChangedListener(commentWatcher = new CommentWatcher());
            sendComment.setOnClickListener(this);

            // The reply prefill and keyboard request run only on first creation, so a restored
            // state does not insert the reply text again.
            if (savedInstanceState == null) {
                String replyTo = getArguments().getString("NavIntent.key.replyTo");
                if (!TextUtils.isEmpty(replyTo)) {
                    insertCommentAtCursor(replyTo);
                } else if (getArguments().getBoolean("NavIntent.key.showKeyboard")) {
                    requestKeyboard();
                }
            }

            // Sets the initial enabled state; afterTextChanged keeps it current afterwards.
            updateSendCommentState();

        } else {
            view.findViewById(R.id.bottom).setVisibility(View.GONE);
        }
        // The initial load runs only on fresh creation; a restored instance does not start it
        // here.
        if(savedInstanceState==null)    startRefresh();
    }

    private CommentWatcher commentWatcher;

    @Override public void onDestroyView() {
        // commentWatcher stays null when there was no account, and commentInput may then be null
        // too.
        if(commentWatcher!=null) commentInput.removeTextChangedListener(commentWatcher);
        super.onDestroyView();
    }

    protected int getFlags() {
        return 405;
    }

    @Override public String requestTag() {
        return rb.toUrl();
    }

    @Override public ListAdapter adapter() {
        if(adapter==null) {
            // Built once; slideshow mode depends only on whether the key is present, not on its
            // value, and the photo may still be null at this point.
            adapter = new CommentsAdapter().setListener(this).setSlideShowMode(getArguments().containsKey("SlideShowFragment.key.slideShowMode")).setPhoto(photo);
            mentionedUsers = ModelUtils.getPhotoMentionedUsers(photo);
            adapter.registerDataSetObserver(keepPositionDataSetObserver);
        }
        return adapter;
    }

    @Override public Storage getStorageInstance() {
        return CommentStorage.getInstance();
    }

    @Override public RequestBuilder getRequestBuilder() {
        return rb;
    }

    @Override public String getPageName() {
        return "comments";
    }

    @Override public void onResume() {
        super.onResume();
        // These registrations last only while resumed; onPause undoes each one and also cancels
        // searches and the pending keyboard retry.
        PhotoStorage.getInstance().subscribe(photoId, this);
        setTransactionListener(transactionListener);
        RequestStatus.get().addListener(this);
    }

    @Override public void onPause() {
        super.onPause();
        PhotoStorage.getInstance().unsubscribe(photoId, this);
        App.queue.cancelAll(AUTOCOMPLETE_REQUEST_TAG);
        setTransactionListener(null);
        RequestStatus.get().removeListener(this);

        if(commentInput!=null)  commentInput.removeCallbacks(requestKeyboardRunnable);
    }

    /**
     * The pull-to-refresh spinner mirrors the global request activity; isPtr does not affect it.
     */
    @Override public void onRequestStatusChanged(final boolean isActive, boolean isPtr) {
        if(pullToRefreshLayout!=null)
            pullToRefreshLayout.setRefreshing(isActive);
    }

    /**
     * Only "push" actions reload the photo and its derived state, while the title is refreshed for
     * every action.
     */
    @Override public void onUpdate(Storage.Subscription.Action action) {
        if("push".equals(action.name) && adapter!=null) {
            photo = PhotoStorage.getInstance().get(photoId);
            adapter.setPhoto(photo);
            mentionedUsers = ModelUtils.getPhotoMentionedUsers(photo);
            nsfwCheck();
        }
        notifyTitleChanged();
    }

    /**
     * When called before the fragment is resumed, as from onViewCreated, it retries every 100 ms
     * until resumed and then shows the keyboard; onPause removes the pending retry.
     */
    private Runnable requestKeyboardRunnable = new Runnable() {
        @Override public void run() {
            if (isResumed()) {
                Tools.showKeyboard(commentInput);
            } else {
                commentInput.postDelayed(this, 100);
            }
        }
    };

    /**
     * Stable id of the item at the top of the list when the last transaction committed; 0 means no
     * anchor has been recorded.
     */
    long previousFirstId = 0;
    /**
     * Pixel top of the first visible child at that moment, used to restore the exact scroll
     * position.
     */
    int previousOffset = 0;
    boolean jumpToBottom;

    /**
     * On a data change, a pending jumpToBottom makes the last item the anchor; with no anchor the
     * current top item is recorded and nothing scrolls; otherwise the anchor's new index is found
     * and restored. Example: id 42 sat at the top with offset -30, then older comments were
     * prepended and 42 moved to index 10, so the list is set to index 10 at -30 and the visible
     * content does not move.
     */
    private DataSetObserver keepPositionDataSetObserver = new DataSetObserver() {
        @Override public void onChanged() {
            super.onChanged();
            long firstId = adapter.getItemId(listView().getFirstVisiblePosition());
            if(jumpToBottom && adapter.getCount()>0) {
                previousOffset = 0;
                previousFirstId = adapter.getItemId(adapter.getCount()-1);
            }
            if(previousFirstId==0) {
                previousFirstId = firstId;
            } else if(previousFirstId!=firstId) {

                // Linear search by item id; when the anchor is gone, i ends equal to getCount().
                int i=0;
                for(; i<adapter.getCount(); i++) {
                    if(adapter.getItemId(i)==previousFirstId)
                        break;
                }

                // The jump is posted so it runs after the ListView has taken in the new data, and
                // jumpToBottom is cleared only once it has run.
                if(jumpToBottom) {
                    ((ListView)listView()).post(new Runnable() {
                        @Override public void run() {
                            ((ListView)listView()).setSelectionFromTop(adapter.getCount()-1, 0);
                            jumpToBottom = false;
                        }
                    });
                } else {
                    ((ListView)listView()).setSelectionFromTop(i, previousOffset);
                }
            }
        }

        @Override public void onInvalidated() {
            super.onInvalidated();
        }
    };

    private RequestManager.TransactionListener transactionListener = new RequestManager.TransactionListener() {
        // Captures the anchor the data set observer restores after the list contents change.
        @Override public void onTransactionCommit(List transaction, RequestManager rm) {
            previousFirstId = adapter.getItemId(listView().getFirstVisiblePosition());
            try {
                // With no child views getChildAt(0) returns null, so the offset falls back to 0.
                previousOffset = listView().getChildAt(0).getTop();
            } catch (NullPointerException npe) {
                previousOffset = 0;
            }
        }
    };

    @Override public void onUserTap(Comment comment, View view) {
        // Signed-out users are sent to sign-up with the action as reason; otherwise own and other
        // profiles are tracked separately before navigating.
        if (!hasAccount()) {

            LoginSignUpActivity.openSignUp(getActivity(), "access user profile");
        } else {
            if (App.isSelf(comment.user)) {
                Track.event("access own profile");
            } else {
                Track.event("access user profile");
            }

            getNavigation().navigateTo(NavigationIntent.getUserProfile(comment.user));
        }
    }

    @Override public void onReplyTap(Comment comment, View view) {
        if (!hasAccount()) {
            LoginSignUpActivity.openSignUp(getActivity(), "reply");
        } else {
            // Builds "@author " followed by the comment's other mentioned users, skipping the
            // current user and users without a nickname. Example: author ann, mentions bob and
            // self gives "@ann @bob " with 5..9 selected, so typing replaces the extra mentions.
            String currentUserId = App.the().account().user.id;
            ArrayList<String> nicknames = new ArrayList<String>();
            for (User user : comment.mentionedUsers) {
                if (!TextUtils.isEmpty(user.nickname) && !user.id.equals(currentUserId))
                    nicknames.add("@" + user.nickname);
            }
            String others = TextUtils.join(" ", nicknames);
            String base = "@" + comment.user.nickname + " ";
            if (TextUtils.isEmpty(others)) {
                insertCommentAtCursor(base);
            } else {
                int start = base.length();
                int end = start + others.length();
                insertCommentWithSelection(base + others + " ", start, end);
            }
        }
    }

    @Override public void onDeleteTap(final Comment comment, View view) {
        // Deletion runs only after the positive button, as a task started with the application
        // context and the photo and comment ids.
        DialogUtil.getAlertDialogBuilder(getActivity())
                .setTitle(App.the().getResources().getString(R.string.choose_delete_comment))
                .setPositiveButton(App.the().getResources().getString(R.string.action_delete), new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        //now delete
                        Track.event("delete comment");
                        new EE_DeleteCommentTask(photoId, comment.id).start(App.the());
                    }
                }).setNegativeButton(App.the().getResources().getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    @Override public void onMentionTap(Comment comment, String userId) {
        getNavigation().navigateTo(NavigationIntent.getUserProfile(userId));
    }

    @Override public void onUrlTap(Comment comment, String url) {
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(browserIntent);
        } catch (Exception e) {
        }
    }

    /**
     * Matches an @ handle starting with a letter, preceded by start or a space and followed by a
     * space or end; the surrounding spaces are part of the match.
     */
    private static final Pattern REGEX_MENTION = Pattern.compile("(^| )@[a-zA-Z][a-zA-Z0-9_]*( |$)");

    @Override public void onClick(View v) {
        Track.Event e = new Track.Event("Submit Comment");
        Matcher m = REGEX_MENTION.matcher(commentInput.getText().toString());
        int count = 0;
        while (m.find()) {
            count++;
        }
        e.param("sum", count);
        // lookingAt matches from the start of the input regardless of the finds before it, so
        // "reply" is true when the text begins with a mention.
        e.param("reply", m.lookingAt());
        // Counted as first comment when the photo is unknown or reports no comments.
        e.param("1st comment", photo == null || photo.totalComments == 0);
        e.send();

        // The text is read before the box is cleared; jumpToBottom makes the next data change
        // scroll to the end, and the delayed selection also jumps there after 300 ms.
        new EE_SendCommentTask(photoId, commentInput.getText().toString()).start(getActivity());
        commentInput.getText().clear();
        Tools.hideKeyboard(commentInput);
        jumpToBottom = true;
        listView().postDelayed(new Runnable() {
            @Override
            public void run() {
                listView().setSelection(adapter.getCount()-1);
            }
        }, 300);
    }

    ListPopupWindow popup;

    public void dismissPopup() {
        if (popup != null) {
            popup.dismiss();
        }
    }

    public void showPopup() {
        // The popup is built once and anchored to the input; each show recomputes the horizontal
        // offset so it follows the '@' being completed.
        if (popup == null) {
            popup = new ListPopupWindow(getActivity());
            popup.setAnchorView(commentInput);
            popup.setContentWidth(getResources().getDimensionPixelSize(R.dimen.comments_auto_complete));
            popup.setAdapter(userAdapter);
            popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    try{
                        insertSelectedUser(((User) userAdapter.getItem(position)).nickname);
                    }catch(NullPointerException e){
                    }
                    new Track.Event("comment user suggestion selected").position(position).send();
                    popup.dismiss();
                }
            });
            popup.setDividerHeight(1);
            popup.setDivider(new ColorDrawable(getResources().getColor(R.color.black)));
        }
        popup.setHorizontalOffset(calculateOffset());
        popup.show();
    }

    /**
     * Returns the x pixel of the last '@' before the cursor, or of position 0 if there is none,
     * measured in the input's layout; without a layout it returns 0.
     */
    public int calculateOffset() {
        int offset = 0;

        String text = commentInput.getText().toString();
        int pos = Math.min(text.length(), commentInput.getSelectionStart());

        if (!TextUtils.isEmpty(text) && pos <= text.length() && pos >= 0) {
            int lastAt = text.substring(0, pos).lastIndexOf('@');
            pos = Math.max(0, lastAt);
        }

        Layout layout = commentInput.getLayout();
        if (layout != null) {
            int line = layout.getLineForOffset(pos);
            // Baseline is the coordinate of the y position
            int baseline = layout.getLineBaseline(line);
            int ascent = layout.getLineAscent(line);
            offset = (int) layout.getPrimaryHorizontal(pos);
        }
        return offset;
    }

    /**
     * Inserts the given String at the cursor position of our text box for comments.
     * @param preComment
     */
    public void insertCommentAtCursor(String preComment) {

        // Splits the text at the cursor and places the cursor after the inserted text. Example:
        // "hi" with the cursor at 2 plus "@ann " gives "hi@ann " with the cursor at 7; setText
        // also runs CommentWatcher.
        int curPos = commentInput.getSelectionStart();

        String beforeCursor = commentInput.getText().toString().substring(0, curPos);
        String afterCursor = commentInput.getText().toString().substring(curPos);
        commentInput.setText(beforeCursor + preComment + afterCursor);
        commentInput.setSelection(beforeCursor.length() + preComment.length());
        requestKeyboard();
    }

    /**
     * Sets a text in the input pane and selects the given range in that text
     */
    public void insertCommentWithSelection(String text, int selectionStart, int selectionEnd) {
        // Replaces the whole content in place through the Editable, so the watcher sees a clear
        // and then an append.
        Editable e = commentInput.getEditableText();
        e.clear();
        e.append(text);
        commentInput.setSelection(selectionStart, selectionEnd);
        requestKeyboard();
    }

    private void requestKeyboard() {
        requestKeyboardRunnable.run();
    }

    /**
     * Tries to find a string to be autocompleted or returns an empty String
     *
     * @param s   text to be checked
     * @param pos cursor position
     * @return The potential String, an empty String, or null if pos is out of range
     */
    public String getAutoCompletingString(String s, int pos) {
        // Only text up to the cursor is scanned, so a match qualifies only if its first group ends
        // exactly at the cursor; the first such match is returned.
        if (pos >= 0 && pos <= s.length()) {
            Matcher matcher = Linkify.USER_REGEX.matcher(s.substring(0, pos));
            while (matcher.find()) {
                String text = matcher.group(1);
                int start = matcher.start(1);
                int end = matcher.end(1);
                if (start <= pos && end >= pos) {
                    return text;
                }
            }
        } else {
            return null;
        }
        return "";
    }

    public class CommentWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Ignores changes once the fragment is detached from its activity.
            if (getActivity() == null) {
                return;
            }

            if (s.length() == 0) {

                dismissPopup();

            } else {

                App.queue.cancelAll(AUTOCOMPLETE_REQUEST_TAG);

                // Decisions rest on the last character of the whole text, not the character at the
                // cursor.
                char lastChar = s.charAt(s.length() - 1);

                //automplete switch on chars
                if (!Character.isLetterOrDigit(lastChar) && lastChar != '@') {

                    // A trailing character that is neither a letter, a digit nor '@', such as a
                    // space, ends autocompletion.
                    autoCompleting = false;
                    autoCompletingString = "";
                    dismissPopup();

                } else if (lastChar == '@' && (s.length() == 1 || s.charAt(s.length() - 2) == ' '))

                {
                    //starting autocomplete
                    autoCompleting = true;
                    // Starts only when '@' is the whole text or follows a space, so "a@" does not
                    // open suggestions.
                    autoCompletingString = "";
                    userAdapter.setUsers(mentionedUsers);
                    showPopup();
                } else {

                    // A token of one or two characters filters mentionedUsers; three or more
                    // merges fetchedUsers and searches; an empty token while autoCompleting shows
                    // the popup with the adapter's current users.
                    autoCompletingString = getAutoCompletingString(s.toString(), commentInput.getSelectionEnd());

                    if (!TextUtils.isEmpty(autoCompletingString) || autoCompleting) {
                        if (!TextUtils.isEmpty(autoCompletingString) && autoCompletingString.length() <= MAX_AUTOCOMPLETE_COUNT) {
                            userAdapter.setUsers(filter(autoCompletingString, mentionedUsers));
                        }

                        showPopup();

                        if (autoCompletingString.length() > MAX_AUTOCOMPLETE_COUNT) {
                            userAdapter.setUsers(filter(autoCompletingString, mentionedUsers, fetchedUsers));
                            autocompleteRequest(autoCompletingString);
                        } else if (userAdapter.getCount() == 0) {
                            // Short tokens with no matching users close the popup rather than show
                            // an empty list.
                            dismissPopup();
                        }
                    }
                }
            }
        }

        @Override public void afterTextChanged(Editable s) {

            // Caps the text at 800 characters; the deletion re-enters the watcher with the
            // shortened text.
            if (s.length() >= 800) {
                s.delete(800, s.length());
            }

            updateSendCommentState();
        }

    }

    /**
     * Merges the inputs in order, skips null users and keeps those whose nickname or full name
     * contains the query, compared case-insensitively with Locale.US.
     */
    private UniqueArrayList<User> filter(String query, UniqueArrayList<User>... input) {
        UniqueArrayList<User> inputMerged = new UniqueArrayList<User>();
        for (UniqueArrayList<User> i : input)
            inputMerged.addAll(i);

        UniqueArrayList<User> output = new UniqueArrayList<User>();
        for (User u : inputMerged) {
            if (u != null && ((!TextUtils.isEmpty(u.nickname) && u.nickname.toLowerCase(Locale.US).contains(query.toLowerCase(Locale.US)))
                    || (!TextUtils.isEmpty(u.fullname) && u.fullname.toLowerCase(Locale.US).contains(query.toLowerCase(Locale.US))))) {
                output.add(u);
            }
        }
        return output;
    }

    public void insertSelectedUser(String s) {
        String pre = commentInput.getText().toString();
        // Only the last "@" plus the partial token before the cursor is swapped for the nickname.
        // With an empty token, the nickname is appended after the text, which then ends in '@'.
        if (autoCompletingString.length() > 0) {
            // Example: "hi @an" with the cursor at 6 and token "an" gives at = 3 and, for nickname
            // ann, "hi @ann "; if "@an" is not found before the cursor the text is left unchanged.
            // The cursor always moves to the end.
            int cur = Math.max(0, Math.min(pre.length(), commentInput.getSelectionEnd()));
            int at = pre.substring(0, cur).lastIndexOf("@" + autoCompletingString);
            if (at >= 0) commentInput.setText(pre.substring(0, at) + "@"
                    + s + " " + pre.substring(at + 1 + autoCompletingString.length()));
        } else {
            commentInput.setText(pre + s + " ");
        }
        commentInput.setSelection(commentInput.getText().length());
    }

    private void updateSendCommentState() {
        if (sendComment != null) {
            // Sending is enabled only while the input holds at least one character.
            sendComment.setEnabled(commentInput != null && commentInput.getText() != null && commentInput.getText().length() > 0);
        }
    }

    private void autocompleteRequest(final String query) {
        App.queue.cancelAll(AUTOCOMPLETE_REQUEST_TAG);
        // Search runs for three or more characters; a response replaces fetchedUsers and lists
        // locally matching mentioned users ahead of the search results.
        if (query.length() >= 3) {

            RequestBuilder rb = ObviTro.userSearch(query).with(App.the().account());
            ListRequest request = new ListRequest(rb, User.class, new Response.Listener<List>() {
                @Override
                public void onResponse(List list) {
                    ArrayList<User> users = (ArrayList<User>) list;
                    if (users != null) {

                        fetchedUsers.clear();
                        fetchedUsers.addAll(users);

                        users.addAll(0, filter(query, mentionedUsers));

                        UniqueArrayList<User> input = new UniqueArrayList<User>();
                        input.addAll(users);
                        userAdapter.setUsers(input);
                        showPopup();
                    }
                }
            }, null);
            request.setTag(AUTOCOMPLETE_REQUEST_TAG);
            App.queue.add(request);
        }
    }

    @Override
    protected String getTitle() {

        // Uses totalComments, but only when the photo's comments list is non-null; otherwise the
        // title shows zero.
        int numComments = 0;

        if (photo != null && photo.comments != null) {
            numComments = (int) photo.totalComments;
        }

        return getResources().getQuantityString(R.plurals.commentsNumber, numComments, numComments);
    }

    /**
     * Returns the view with given ID, searching from this fragment's view up through its parents, or null
     *
     * @param id
     * @return The View or null
     */
    private View findInParent(int id) {
        // Searches this fragment's view subtree first, then each ancestor's subtree up to the
        // root, returning the first hit.
        View parent = getView();
        while (parent != null) {
            View view = parent.findViewById(id);
            if (view != null) {
                return view;
            }
            if (parent.getParent() instanceof View) {
                parent = (View) parent.getParent();
            } else {
                parent = null;
            }
        }
        return null;
    }

    public void nsfwCheck() {
        // Hides the input and send button for photos NSFW.isSafe rejects, unless the current user
        // owns the photo.
        if (photo != null && !NSFW.isSafe(photo) && !App.isSelf(photo.user)) {
            commentInput.setVisibility(View.INVISIBLE);
            sendComment.setVisibility(View.INVISIBLE);

        } else {
            commentInput.setVisibility(View.VISIBLE);
            sendComment.setVisibility(View.VISIBLE);
        }
    }
}
