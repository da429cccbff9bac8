/*
 * Opens a photo's comment list by posting an OnTap.Photo event on the activity's bus, then
 * compares the list the screen holds with the comments the server returns. open sets screen and
 * comments, and the helpers read them, so open must run before list, shown or row. shown unwraps
 * the WrapAdapter to the GenericPotatoAdapter and collects its messages; onApi fetches the same
 * messages from the server. row creates and binds a holder through that adapter, so a row's
 * buttons can be clicked without scrolling. The tests cover loading more, posting, deleting,
 * replying, mentions, the keyboard and a notification voice reply.
 */
package com.cybetor.obvitro.fragment.decorator;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.RemoteInput;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.MainActivity;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.StartTest;
import com.cybetor.obvitro.bus.BusService;
import com.cybetor.obvitro.bus.OnTap;
import com.cybetor.obvitro.fragment.RecyclerViewFragment;
import com.cybetor.obvitro.navi.NavigationIntent;
import com.cybetor.obvitro.notifications.ActivityNotificationBuilder;
import com.cybetor.obvitro.utils.Debounce;
import com.obvitro.generics.GenericPotatoAdapter;
import com.obvitro.recyclerviewtools.adapter.WrapAdapter;
import com.obvitro.sdk.Comment;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.Photo;
import com.obvitro.sdk.User;
import com.obvitro.stub.ApiTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A photo's comments, opened with a tap on its commenters (SubNav, action 6), as anna. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest extends ApiTest {

    /**
     * Set by open to the fragment that ends up in R.id.content.
     */
    private RecyclerViewFragment screen;
    /**
     * The screen's first CommentsDecorator, whose input, send button and mention popup the tests
     * drive.
     */
    private CommentsDecorator comments;

    private void open(String photoId) throws Exception {
        MainActivity activity = PhotoDetailTest.home();
        // The photo is loaded through the API for the logged-in account, so the event carries the
        // server's copy of it.
        Photo photo = ObviTro.photo(photoId).with(App.the().account()).sync().objectOf(Photo.class);
        BusService.get(activity).post(new OnTap.Photo(photo, null, 6));
        // settle lets the bus event navigate and the new fragment attach before it is read from
        // R.id.content.
        StartTest.settle();
        screen = (RecyclerViewFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
        comments = (CommentsDecorator) screen.decorators().getFirstDecoratorOfType(CommentsDecorator.class);
    }

    private GenericPotatoAdapter list() {
        // The recycler's adapter wraps the list adapter; getWrapped returns the inner one, whose
        // items are the comments.
        return (GenericPotatoAdapter) ((WrapAdapter) screen.recycler.getAdapter()).getWrapped();
    }

    private List<String> shown() {
        List<String> messages = new ArrayList<>();
        // Every item is cast to Comment, so an item of another type in the adapter would throw
        // here.
        for (Object comment : list().getItems()) messages.add(((Comment) comment).message);
        return messages;
    }

    private List<String> onApi(String photoId) throws Exception {
        List<String> messages = new ArrayList<>();
        // Reads the comments endpoint fresh, in the server's order, so it can be compared item by
        // item with shown().
        for (Object comment : ObviTro.path("/v2/photos/" + photoId + "/comments").with(App.the().account())
                .sync().listOf(Comment.class)) messages.add(((Comment) comment).message);
        return messages;
    }

    /** the row of the list's comment with that message, made and bound by the screen's adapter */
    private RecyclerView.ViewHolder row(String message) {
        // The message must be in the list; for a missing one indexOf returns -1 and that position
        // is passed on.
        int position = shown().indexOf(message);
        // The holder is created and bound outside the RecyclerView's layout, so its buttons carry
        // the adapter's listeners even when that row is off-screen.
        RecyclerView.ViewHolder holder = list().onCreateViewHolder(screen.recycler, list().getItemViewType(position));
        list().onBindViewHolder(holder, position);
        return holder;
    }

    @Test
    public void showsTheNewestCommentsAndLoadsOlderOnes() throws Exception {
        StartTest.logIn("anna@example.com", "secret1");
        // Five new comments push older ones, such as "Lovely light!", out of the first page, which
        // the assertions below expect to hold exactly five.
        for (int i = 0; i < 5; i++) ObviTro.postComment("p1", "comment " + i).with(App.the().account()).sync().json();
        open("p1");
        assertEquals(5, shown().size());
        assertFalse(shown().contains("Lovely light!"));

        CommentsMoreDecorator more = (CommentsMoreDecorator) screen.decorators().getFirstDecoratorOfType(CommentsMoreDecorator.class);
        // The load-more view belongs to CommentsMoreDecorator's presenter, not to the comment
        // rows, so it is reached through that decorator.
        more.loadMorePresenter.view.findViewById(R.id.comments_more).performClick();
        StartTest.settle();

        // After loading more, the shown list must equal the server's list in both content and
        // order.
        assertEquals(onApi("p1"), shown());
    }

    @Test
    public void postedCommentGoesToTheApiAndTheList() throws Exception {
        open("p1");
        comments.commentInput.setText("Thanks @cleo");
        comments.sendComment.performClick();
        StartTest.settle();

        // The server lists the newest comment first, so the one just posted is at index 0.
        assertEquals("Thanks @cleo", onApi("p1").get(0));
        assertTrue(shown().contains("Thanks @cleo"));
    }

    @Test
    public void draggingTheCommentsHidesTheKeyboardThatTheCommentButtonOpened() throws Exception {
        StartTest.logIn("anna@example.com", "secret1");
        Debounce.clear("main_activity_navigate_to"); // static, and the clock starts anew each test
        MainActivity activity = MissionsTest.open(NavigationIntent.getPhoto(ObviTro.photo("p1").with(App.the().account()).sync().objectOf(Photo.class)));
        // Advancing the main looper by a second lets the photo screen finish its posted work
        // before the comment button is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // Clears the "click" key too, so the tap below is not blocked by debounce state left from
        // earlier.
        Debounce.clear("click");
        activity.findViewById(R.id.photo_detail_comment_button).performClick();
        StartTest.settle();
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());

        RecyclerView list = ((RecyclerViewFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content)).recycler;
        // A down at y=300 and, 50 ms later, a move to y=100 drag the list upward by 200 pixels;
        // that drag, not a tap, has to close the keyboard.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 100, 100, 0));

        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    @Test
    public void anEmptyCommentCannotBeSent() throws Exception {
        open("p1");
        // Typing and then clearing makes the button's state follow an edit back to empty, not only
        // the screen's initial empty field.
        comments.commentInput.setText("x");
        comments.commentInput.setText("");

        assertFalse(comments.sendComment.isEnabled());
    }

    @Test
    public void voiceReplyFromTheNotificationPostsTheComment() throws Exception {
        StartTest.logIn("anna@example.com", "secret1");
        // The navigation bundle opens the comments of the photo with the mention given to
        // getComments; the assertion below shows it put before the spoken text, "@ben" plus a
        // space plus "thanks".
        Intent intent = new Intent(App.the(), MainActivity.class)
                .putExtra("NavigationIntent.key.navigationIntentBundle", NavigationIntent.getComments(null, "p1", "@ben"));
        Bundle voice = new Bundle();
        voice.putCharSequence(ActivityNotificationBuilder.KEY_VOICE_REPLY, "thanks");
        // addResultsToIntent stores the bundle as the platform stores a notification's remote
        // input, so it is read back under KEY_VOICE_REPLY.
        RemoteInput.addResultsToIntent(new RemoteInput[]{new RemoteInput.Builder(ActivityNotificationBuilder.KEY_VOICE_REPLY).build()}, intent, voice);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        StartTest.settle();

        // Handling the voice reply finishes the activity rather than leaving a screen open, and
        // the posted comment is the newest on the server.
        assertTrue(activity.isFinishing());
        assertEquals("@ben thanks", onApi("p1").get(0));
    }

    @Test
    public void typingAMentionOffersTheMatchingUser() throws Exception {
        open("p1");
        // Characters are appended one at a time so each keystroke reaches the input's listeners as
        // typing would; settle then lets posted work fill the popup.
        for (char c : "Hi @ben".toCharArray()) comments.commentInput.append(String.valueOf(c));
        StartTest.settle();

        ListAdapter suggestions = comments.popup.getListView().getAdapter();
        List<String> nicknames = new ArrayList<>();
        // Each suggestion is cast to User and only nicknames are compared, so other matching users
        // may be listed as well.
        for (int i = 0; i < suggestions.getCount(); i++) nicknames.add(((User) suggestions.getItem(i)).nickname);
        assertTrue(nicknames.contains("ben"));
    }

    @Test
    public void replyStartsTheCommentWithTheAuthor() throws Exception {
        open("p1");
        // The row is made through row() rather than found among the RecyclerView's children, so it
        // works even if that comment is off-screen.
        row("Lovely light!").itemView.findViewById(R.id.comment_reply).performClick();

        // Reply fills the input with the author's nickname after "@" and ends with a space, ready
        // for the text.
        assertEquals("@ben ", comments.commentInput.getText().toString());
    }

    @Test
    public void deletedCommentLeavesTheApi() throws Exception {
        StartTest.logIn("anna@example.com", "secret1");
        // A comment of the logged-in account is added first, so the list holds one whose delete
        // button can be used.
        ObviTro.postComment("p3", "Mine, on ben's photo").with(App.the().account()).sync().json();
        open("p3");
        row("Mine, on ben's photo").itemView.findViewById(R.id.comment_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartTest.settle();

        // Only the comment that was there before remains, on the server and in the list alike, so
        // the deletion reached both.
        assertEquals(Collections.singletonList("Smells good from here"), onApi("p3"));
        assertEquals(Collections.singletonList("Smells good from here"), shown());
    }
}
