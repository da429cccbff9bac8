/*
 * Adds a comment input and @-mention autocomplete to a fragment that lists a photo's comments, and
 * on phones shows the photo as a header of the reversed list. It swaps the request manager
 * decorator's bus for a private Bus, so refresh events reach it only after this class has
 * refreshed the photo and re-posted them. Typing "@" opens a popup of users mentioned on the
 * photo; queries longer than two characters also search users over the network and merge the
 * results. Between onStart and onStop it listens to the photo observable and the global request
 * queue, closing the screen when the photo's delete request reports back. setupRecycler must run
 * before onStart, since it creates photoObservable.
 */
package com.cybetor.obvitro.fragment.decorator;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Layout;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cybetor.obvitro.App;
import com.cybetor.obvitro.LoginSignUpActivity;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.WebRequest;
import com.cybetor.obvitro.adapter.SimpleUserListAdapter;
import com.cybetor.obvitro.bus.BusService;
import com.cybetor.obvitro.bus.OnRefreshEvent;
import com.cybetor.obvitro.bus.OnTap;
import com.cybetor.obvitro.fragment.RecyclerViewFragment;
import com.cybetor.obvitro.tasks.EE_DeletePhotoTask;
import com.cybetor.obvitro.utils.Debounce;
import com.cybetor.obvitro.utils.NSFW;
import com.cybetor.obvitro.utils.Tools;
import com.cybetor.obvitro.utils.Track;
import com.cybetor.obvitro.utils.UniqueArrayList;
import com.cybetor.obvitro.widgets.Advice;
import com.obvitro.chips.Linkify;
import com.obvitro.generics.GenericAdapter;
import com.obvitro.holders.CardPhoto;
import com.obvitro.mjolnir.ListRequest;
import com.obvitro.mjolnir.MjolnirRequest;
import com.obvitro.mjolnir.ObservableRequestQueue;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.observable.AbstractObservableData;
import com.obvitro.observable.ObservablePhoto;
import com.obvitro.recyclerviewtools.adapter.WrapAdapter;
import com.obvitro.sdk.Comment;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.ModelUtils;
import com.obvitro.sdk.Photo;
import com.obvitro.sdk.User;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommentsDecorator extends Decorator implements TextWatcher,
    Decorator.RecyclerDecorator, ObservableRequestQueue.Listener,
    AbstractObservableData.ObservableDataListener<Photo> {

  /**
   * Set on every user-search request so that each keystroke can cancel any search still in flight
   * with App.queue.cancelAll.
   */
  private static final String AUTOCOMPLETE_REQUEST_TAG = "AUTOCOMPLETE_REQUEST_TAG";
  private static final Pattern REGEX_MENTION = Pattern.compile("(^| )@[a-zA-Z][a-zA-Z0-9_]*( |$)");

  /**
   * bus is the activity's shared bus, which this decorator subscribes to; hijackedBus is private
   * and handed to the request manager decorator, so that decorator only sees events this class
   * re-posts.
   */
  Bus bus, hijackedBus;
  String photoId;

  RequestManagerDecorator requestManagerDecorator;
  @BindView(R.id.comment_input_field) EditText commentInput;
  @BindView(R.id.interaction) View sendComment;
  RecyclerViewFragment fragment;
  RecyclerView recyclerView;
  ObservablePhoto photoObservable;
  Resources resources = App.the().getResources();
  ListPopupWindow popup;
  private CardPhoto photoHeader;
  private boolean autoCompleting = false;
  /**
   * Text typed after the "@" at the cursor, empty right after a bare "@"; insertSelectedUser uses
   * it to find the token to replace.
   */
  private String autoCompletingString = "";
  private SimpleUserListAdapter userAdapter = new SimpleUserListAdapter(false);
  /**
   * Replaced on every photo data update; these users are offered first in every suggestion list.
   */
  private UniqueArrayList<User> mentionedUsers = new UniqueArrayList<>();
  /**
   * Results of the latest network search, kept so that suggestions can be re-filtered while the
   * next search is pending.
   */
  private UniqueArrayList<User> fetchedUsers = new UniqueArrayList<>();

  @Override
  public void onCreate(Fragment fragment, @Nullable Bundle savedInstanceState) {
    super.onCreate(fragment, savedInstanceState);
    photoId = fragment.getArguments().getString("NavIntent.key.photoId");
    this.fragment = (RecyclerViewFragment) fragment;

    // The activity bus is looked up only when none was set before, so a bus assigned earlier is
    // kept.
    if (bus == null) {
      this.bus = BusService.get(fragment.getActivity());
    }
    hijackedBus = new Bus();
    // The fragment's recycler adapter instigator must be a RequestManagerDecorator or this cast
    // throws; its bus is replaced here before this class registers for events.
    requestManagerDecorator = (RequestManagerDecorator) ((RecyclerViewFragment) fragment)
        .decorators().recyclerAdapterInstigator();
    requestManagerDecorator.bus = hijackedBus;
    bus.register(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    this.fragment = null;
    bus.unregister(this);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    // The stub is inflated even without an account, so that the bottom bar exists and can be
    // hidden below.
    ViewStub commentInputStub = (ViewStub) view.findViewById(R.id.extras_stub);
    commentInputStub.setLayoutResource(R.layout.comment_input);
    commentInputStub.inflate();

    if (App.the().hasAccount()) {
      // Views are bound only with an account; otherwise commentInput and sendComment stay null,
      // and the later null checks rely on that.
      ButterKnife.bind(this, view);
      commentInput.addTextChangedListener(this);

      // Reply text and the keyboard request apply only on first creation; after a restore the
      // EditText keeps its own content.
      if (savedInstanceState == null) {
        String replyTo = fragment.getArguments().getString("NavIntent.key.replyTo");
        if (!TextUtils.isEmpty(replyTo)) {
          insertCommentAtCursor(replyTo);
        } else if (fragment.getArguments().getBoolean("NavIntent.key.showKeyboard")) {
          // The flag is cleared in the arguments, so a later view creation with the same arguments
          // does not open the keyboard again.
          fragment.getArguments().putBoolean("NavIntent.key.showKeyboard", false);
          requestKeyboard();
        }
      }

      updateSendCommentState();
    } else {
      view.findViewById(R.id.bottom).setVisibility(View.GONE);
    }
  }

  @Override
  public void onStart() {
    // photoObservable is set in setupRecycler, which must have run before this point.
    photoObservable.addListener(this);
    App.queue.registerListener(this);
  }

  @Override
  public void onStop() {
    photoObservable.removeListener(this);
    App.queue.unregisterListener(this);
  }

  @Override
  public void onDestroyView() {
    // Stop runs before destroy-view, so the listener is already removed when the observable is
    // dropped here.
    photoObservable = null;
    dismissPopup();
    popup = null;

    if (commentInput != null) {
      commentInput.removeTextChangedListener(this);
      commentInput = null;
    }
  }

  AppCompatActivity getActivity() {
    return fragment == null ? null : (AppCompatActivity) fragment.getActivity();
  }

  @Override
  public void setupRecycler(final RecyclerViewFragment fragment, RecyclerView recyclerView,
                            final WrapAdapter wrapAdapter, GenericAdapter potatoAdapter) {
    this.recyclerView = recyclerView;
    // Fetched by photoId, which onCreate read from the fragment arguments.
    photoObservable = ObservablePhoto.get(photoId);

    // on phones the photo itself is shown as a header above the comments
    if (App.getDeviceInfo().isPhone) {
      photoHeader = new CardPhoto(this.recyclerView);
      Photo photo = photoObservable.getData();
      if (photo != null) {
        // The header is filled only when cached data exists; later changes arrive through
        // onDataUpdate.
        photoHeader.setData(photo, 0);
        photoHeader.bind(photo, 0);
      }
      wrapAdapter.addHeader(photoHeader.itemView);
    }

    // Items are laid out in reverse, and onSendTap scrolls to the last adapter position after a
    // send.
    wrapAdapter.setIsReverseOrder(true);
  }

  @Override
  public void onResume() {
    // Closes the screen on every resume if the photo id is in EE_DeletePhotoTask.deletedPhotosId,
    // which covers deletions made while this class was not listening to the queue.
    checkIfDeleted();
  }

  @Override
  public void onPause() {
    Tools.hideKeyboard(sendComment);
  }

  /**
   * Bus
   */

  @Subscribe
  public void onRefreshEvent(OnRefreshEvent event) {
    // Only this fragment's own recycler triggers a refresh; the event is then forwarded so that
    // the request manager decorator refreshes its list as well.
    if (fragment.recycler == event.recyclerView) {
      photoObservable.refresh();
      hijackedBus.post(event);
    }
  }

  @Subscribe
  public void onReplyTap(OnTap.Comment commentTap) {
    // Only reply taps (action 2) for this photo are handled. For example, replying to a comment by
    // ann that mentions bob and the current user gives "@ann @bob " with "@bob" selected, from
    // start 5 to end 9.
    if (commentTap.action == 2
            && photoId != null
            && photoId.equals(commentTap.getBundle().getString("NavIntent.key.photoId"))) {
      Comment comment = commentTap.getData();

      if (!App.the().hasAccount()) {
        LoginSignUpActivity.openSignUp(getActivity(), "reply");
      } else {
        String currentUserId = App.the().account().user.id;
        ArrayList<String> nicknames = new ArrayList<String>();
        for (User user : comment.mentionedUsers) {
          // The current user and users without a nickname are left out of the reply.
          if (!TextUtils.isEmpty(user.nickname) && !user.id.equals(currentUserId)) {
            nicknames.add("@" + user.nickname);
          }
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
  }

  @Subscribe
  public void onPhotoCommentButtonTap(OnTap.Photo onTapPhoto) {
    if (onTapPhoto.action == 13) {
      requestKeyboard();
    }
  }

  @Override
  public void onStatusUpdate(Request request, int event, Object data) {
    // A request whose builder meta tag equals photoId reporting event 1 with a VolleyError is
    // checked for a 404. In that case the advice is shown only when Debounce.d returns false for
    // its key and 12000 ms window, and a WebRequest activity goes up.
    if (event == 1 && request instanceof MjolnirRequest
        && photoId.equals(((MjolnirRequest) request).getRequestBuilder().metaTag())
        && data instanceof VolleyError) {

      NetworkResponse networkResponse = ((VolleyError) data).networkResponse;
      if (networkResponse != null && networkResponse.statusCode == 404) {
        if (request != null) {
          if (!Debounce.d("MainActivity.AdviceCat.Limit", 12 * 1000)) {
            Advice.AcidCat().throwsUp((Throwable) data);
          }

          if (getActivity() instanceof WebRequest) {
            ((WebRequest) getActivity()).onUpPressed();
          }
        }
      }
    }

    // A DELETE whose URL contains photoId, reporting event 2 and tagged "EE_DeletePhotoTask.Tag",
    // finishes the activity.
    if (request != null && request.getUrl() != null && request.getUrl().contains(photoId)) {
      if (request.getMethod() == Request.Method.DELETE && event == 2) {
        if (request instanceof MjolnirRequest) {
          MjolnirRequest mjolnirRequest = (MjolnirRequest) request;
          if (mjolnirRequest.getRequestBuilder() != null) {
            if (mjolnirRequest.getRequestBuilder().metaTag() != null) {
              if (mjolnirRequest.getRequestBuilder().metaTag().equals("EE_DeletePhotoTask.Tag")) {
                goBack();
              }
            }
          }
        }
      }
    }
  }

  private void checkIfDeleted() {
    if (EE_DeletePhotoTask.deletedPhotosId.contains(photoId)) {
      goBack();
    }
  }

  private void goBack() {
    AppCompatActivity activity = getActivity();
    if (activity != null) {
      activity.finish();
    }
  }

  @Override
  public void onDataUpdate(Photo data) {
    // input views are only bound when there is an account
    if (commentInput != null && sendComment != null) {
      // The input and button are hidden when NSFW.isSafe rejects the photo, unless the photo's
      // user is the current user; INVISIBLE keeps their layout space.
      if (!NSFW.isSafe(data) && !App.isSelf(data.user)) {
        commentInput.setVisibility(View.INVISIBLE);
        sendComment.setVisibility(View.INVISIBLE);
      } else {
        commentInput.setVisibility(View.VISIBLE);
        sendComment.setVisibility(View.VISIBLE);
      }
    }

    if (photoHeader != null) {
      photoHeader.setData(data, 0);
      photoHeader.bind(data, 0);
    }
    // mentioned users
    mentionedUsers = ModelUtils.getPhotoMentionedUsers(data);
  }

  ///////////////////////////////////////////////////////////////////////////////////////
  // Comments

  @OnClick(R.id.interaction)
  public void onSendTap(View v) {
    // Sending only posts the text on the bus. Clearing the field then runs the text watcher, which
    // disables the send button.
    String commentText = commentInput.getText().toString();

    bus.post(new OnTap.Comment.Send(fragment.getArguments(), v, commentText));

    commentInput.getText().clear();
    Tools.hideKeyboard(commentInput);
    // After 300 ms the list scrolls to the last adapter position.
    recyclerView.postDelayed(new Runnable() {
      @Override
      public void run() {
        recyclerView.smoothScrollToPosition(recyclerView.getAdapter().getItemCount() - 1);
      }
    }, 300);
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    // UI
    if (getActivity() == null) {
      return;
    }

    if (s.length() == 0) {
      dismissPopup();
      return;
    }

    // Every change cancels pending searches, so that only results for the latest text can reach
    // the popup.
    App.queue.cancelAll(AUTOCOMPLETE_REQUEST_TAG);

    char lastInputCharacter = s.charAt(s.length() - 1);

    // check if we need to process auto completes
    if (Character.isLetterOrDigit(lastInputCharacter) || lastInputCharacter == '@') {
      // check for first char
      if (lastInputCharacter == '@' && (s.length() == 1 || s.charAt(s.length() - 2) == ' ')) {
        autoCompleting = true;
        autoCompletingString = "";
        userAdapter.setUsers(mentionedUsers);
        showPopup();
      } else {
        autoCompletingString = getAutoCompletingString(s.toString(), commentInput.getSelectionEnd());

        // For example, "@jo" gives "jo": the mentioned users are filtered locally, and the popup
        // closes if none match. "@joh" filters the mentioned and fetched users together and starts
        // a search.
        if (!TextUtils.isEmpty(autoCompletingString) || autoCompleting) {
          // always filter the locals
          if (!TextUtils.isEmpty(autoCompletingString) && autoCompletingString.length() <= 2) {
            userAdapter.setUsers(filter(autoCompletingString, mentionedUsers));
          }

          // do not hide empty popup if we are still autocompleting
          showPopup();

          if (autoCompletingString.length() > 2) {
            // re-filter with last fetched
            userAdapter.setUsers(filter(autoCompletingString, mentionedUsers, fetchedUsers));
            autocompleteRequest(autoCompletingString);
          } else if (userAdapter.getCount() == 0) {
            dismissPopup();
          }
        }
      }
    } else {
      autoCompleting = false;
      autoCompletingString = "";
      dismissPopup();
    }
  }

  @Override
  public void afterTextChanged(Editable s) {
    // Text is capped at 800 characters. The delete calls the watcher again, and that second pass
    // sees exactly 800, where the delete removes nothing.
    if (s.length() >= 800) {
      s.delete(800, s.length());
    }
    updateSendCommentState();
  }

  public void dismissPopup() {
    if (popup != null) {
      popup.dismiss();
    }
  }

  public void showPopup() {
    if (popup == null) {
      // The popup is created lazily and anchored to the input; it is built again after
      // onDestroyView clears it.
      popup = new ListPopupWindow(getActivity());
      popup.setAnchorView(commentInput);
      popup.setContentWidth(resources.getDimensionPixelSize(R.dimen.comments_auto_complete));
      popup.setAdapter(userAdapter);
      popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          try {
            // When the lookup throws a NullPointerException, the tap is still tracked and the
            // popup still closes.
            insertSelectedUser(((User) userAdapter.getItem(position)).nickname);
          } catch (NullPointerException e) {
            // did not find the user
          }
          new Track.Event("comment user suggestion selected")
              .position(position)
              .send();
          //dismiss popup here
          popup.dismiss();

        }
      });
    }

    // The offset is recomputed on each show, so the popup follows the "@" nearest before the
    // cursor.
    popup.setHorizontalOffset(calculateOffset());
    popup.show();
  }

  public int calculateOffset() {
    int offset = 0;
    String text = commentInput.getText().toString();
    // pos moves to the last "@" before the cursor, or to 0 if there is none. For example, "hi @jo"
    // with the cursor at 6 gives 3, so the popup starts under the "@".
    int pos = Math.min(text.length(), commentInput.getSelectionStart());
    if (!TextUtils.isEmpty(text) && pos <= text.length() && pos >= 0) {
      pos = Math.max(0, text.substring(0, pos).lastIndexOf('@'));
    }

    Layout layout = commentInput.getLayout();
    if (layout != null) {
      int line = layout.getLineForOffset(pos);
      int baseline = layout.getLineBaseline(line);
      int ascent = layout.getLineAscent(line);
      offset = (int) layout.getPrimaryHorizontal(pos);
    }
    return offset;
  }

  public void insertCommentAtCursor(String preComment) {
    // The cursor ends up just after the inserted text.
    int curPos = commentInput.getSelectionStart();
    String beforeCursor = commentInput.getText().toString().substring(0, curPos);
    String afterCursor = commentInput.getText().toString().substring(curPos);
    commentInput.setText(beforeCursor + preComment + afterCursor);
    commentInput.setSelection(beforeCursor.length() + preComment.length());
    requestKeyboard();
  }

  /**
   * Replaces the whole text rather than inserting, then selects the given range.
   */
  public void insertCommentWithSelection(String text, int selectionStart, int selectionEnd) {
    Editable e = commentInput.getEditableText();
    e.clear();
    e.append(text);
    commentInput.setSelection(selectionStart, selectionEnd);
    requestKeyboard();
  }

  /**
   * Counts keyboard retries and is reset by each requestKeyboard call.
   */
  int requestKeyboardRunnableTimeout = 0;
  private Runnable requestKeyboardRunnable = new Runnable() {
    @Override
    public void run() {
      // The keyboard is shown only once the fragment is resumed. Until then the runnable retries
      // every 100 ms, stopping after 11 retries, when the counter passes 10, or earlier if the
      // input is gone.
      if (fragment != null && fragment.isResumed()) {
        Tools.showKeyboard(commentInput);
      } else {
        if (requestKeyboardRunnableTimeout <= 10) {
          requestKeyboardRunnableTimeout++;
          if (commentInput != null) {
            commentInput.postDelayed(this, 100);
          }
        }
      }
    }
  };

  private void requestKeyboard() {
    requestKeyboardRunnableTimeout = 0;
    requestKeyboardRunnable.run();
  }

  public String getAutoCompletingString(String s, int pos) {
    // Returns null when pos is outside the text. Otherwise it returns group 1 of the first
    // Linkify.USER_REGEX match before the cursor whose group touches or spans pos, or "" if no
    // match does.
    if (pos < 0 || pos > s.length()) {
      return null;
    }

    // we need to find if cursor is on a user
    // or further - from the current position
    String str = s.substring(0, pos);

    Matcher m = Linkify.USER_REGEX.matcher(str);
    while (m.find()) {
      String match = m.group(1);
      if (m.start(1) <= pos && m.end(1) >= pos) {
        return match;
      }
    }

    return "";
  }

  /**
   * The lists are merged in argument order. Users are kept whose nickname or full name contains
   * the query, compared in lower case with Locale.US.
   */
  private UniqueArrayList<User> filter(String query, UniqueArrayList<User>... input) {
    UniqueArrayList<User> inputMerged = new UniqueArrayList<User>();
    for (UniqueArrayList<User> list : input) {
      inputMerged.addAll(list);
    }

    UniqueArrayList<User> output = new UniqueArrayList<User>();

    for (User u : inputMerged) {
      if (u != null &&
          ((!TextUtils.isEmpty(u.nickname) &&
              u.nickname.toLowerCase(Locale.US).contains(query.toLowerCase(Locale.US))) ||
              (!TextUtils.isEmpty(u.fullname) &&
                  u.fullname.toLowerCase(Locale.US).contains(query.toLowerCase(Locale.US))))) {
        output.add(u);
      }
    }

    return output;
  }

  @OnEditorAction(R.id.comment_input_field)
  public boolean onEditorAction(EditText view, int actionId, KeyEvent event) {
    boolean handled = false;
    // The keyboard's send action behaves exactly like tapping the send button.
    if (EditorInfo.IME_ACTION_SEND == actionId) {
      onSendTap(sendComment);
      handled = true;
    }
    return handled;
  }

  public void insertSelectedUser(String s) {
    String pre = commentInput.getText().toString();

    if (autoCompletingString.length() > 0) {
      // Replaces the "@query" that ends at the cursor. For example, "hi @jo" and "john" give
      // "hi @john ".
      String token = "@" + autoCompletingString;
      // The search looks backward from the cursor, so the token nearest before the cursor is
      // replaced; if none is found, every occurrence of the token is replaced.
      int start = pre.lastIndexOf(token, commentInput.getSelectionEnd() - token.length());
      if (start >= 0) {
        commentInput.setText(pre.substring(0, start) + "@" + s + " "
            + pre.substring(start + token.length()));
      } else {
        commentInput.setText(pre.replace(token, "@" + s + " "));
      }
    } else {
      // With an empty query, for example right after a bare "@", the nickname is appended: "hi @"
      // becomes "hi @john ".
      commentInput.setText(pre + s + " ");
    }

    // The cursor moves to the end of the text.
    commentInput.setSelection(commentInput.getText().length());
  }

  private void updateSendCommentState() {
    if (sendComment != null) {
      // The button is enabled only while the input holds at least one character.
      sendComment.setEnabled(commentInput != null && commentInput.getText() != null
          && commentInput.getText().length() > 0);
    }
  }

  private void autocompleteRequest(final String query) {
    App.queue.cancelAll(AUTOCOMPLETE_REQUEST_TAG);

    // Searches run only for three or more characters, matching the length > 2 check in
    // onTextChanged.
    if (query.length() >= 3) {
      RequestBuilder rb = ObviTro.userSearch(query).with(App.the().account());
      ListRequest request = new ListRequest(rb, User.class, new Response.Listener<List>() {
        @Override
        public void onResponse(List list) {
          ArrayList<User> users = (ArrayList<User>) list;

          if (users != null) {
            // fetchedUsers keeps only the latest response and is copied before the mentioned users
            // are mixed in.
            fetchedUsers.clear();
            fetchedUsers.addAll(users);

            // into the input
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
}
