/*
 * Edits an already uploaded photo: its caption with tag chips, its sensitive flag and its location
 * albums, then saves or deletes it. The host activity is cast to IPhotoComposition in onAttach and
 * to EditTagsActivity when the photo is taken from it, so it must be both. onCreateView wires the
 * caption, popover and flattening factories, and onViewCreated fills them from the photo. The done
 * click flattens the caption back into photo.description and starts EditPhotoTask. Tapping a
 * location bubble opens ConfirmationDialogFragment, which calls removeAlbum on the activity's
 * first fragment, while the KeyboardDetector toggles the tag controls with the keyboard.
 */
package com.cybetor.obvitro.fragment;

import android.animation.LayoutTransition;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.asolutions.widget.RowLayout;
import com.cybetor.obvitro.EditTagsActivity;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.Upload;
import com.cybetor.obvitro.callback.IPhotoComposition;
import com.cybetor.obvitro.callback.KeyboardDetector;
import com.cybetor.obvitro.tasks.EE_DeletePhotoTask;
import com.cybetor.obvitro.tasks.EditPhotoTask;
import com.cybetor.obvitro.utils.DialogUtil;
import com.cybetor.obvitro.utils.NSFW;
import com.cybetor.obvitro.utils.Tools;
import com.obvitro.chips.BubbleSpan;
import com.obvitro.chips.ChipsEditText;
import com.obvitro.chips.Linkify;
import com.obvitro.chips.Utils;
import com.obvitro.sdk.Album;
import com.obvitro.sdk.Photo;
import com.obvitro.ui.view.AutocompletePopover;

import java.util.ArrayList;
import java.util.HashMap;

public class EditPhoto extends TrackFragment implements IPhotoComposition.Callback, KeyboardDetector.KeyboardListener{

    @BindView(R.id.outer_tags_layout) RelativeLayout outerTagsLayout;

    @BindView(R.id.tags_list_container) View tags_container;
    @BindView(R.id.tags_list) RowLayout tags_list;

    @BindView(R.id.photo_upload_with_button) Button people_button;
    @BindView(R.id.popover) AutocompletePopover popover;

    @BindView(R.id.done) View done;
    @BindView(R.id.add_album) View add_album;

    @BindView(R.id.this_photo_has_boobs) CheckedTextView sensitive_checkbox;
    @BindView(R.id.preposition_of_place) TextView preposition;
    @BindView(R.id.this_photo_has_boobs_line) View sensitive_checkbox_line;

    @BindView(R.id.faded_bg) View faded_bg;
    @BindView(R.id.caption) ChipsEditText caption;

    /**
     * Host activity seen as IPhotoComposition; it is null between onDetach and the next onAttach,
     * which onSelected and populateViews check.
     */
    IPhotoComposition edit;
    /**
     * Root layout inflated in onCreateView; the keyboard detector is attached to it in onResume,
     * and it takes focus away from the caption.
     */
    LinearLayout view;
    KeyboardDetector keyboardDetector;

    /**
     * Photo being edited, filled from the host in populateViews and changed in place by the clicks
     * until done or delete hands it to a task.
     */
    private Photo photo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before onCreateView and onResume, both of which rely on it.
        keyboardDetector = new KeyboardDetector(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        keyboardDetector.attachToView(view);
    }

    @Override
    public void onPause() {
        super.onPause();
        keyboardDetector.detachFromView();
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast runs before super.onAttach; a host that does not implement IPhotoComposition
        // throws ClassCastException here.
        edit = (IPhotoComposition) activity;
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        edit = null;
    }

    @Override @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Upload.fetchCurrentUserTopics();

        // create ui
        view = (LinearLayout) inflater.inflate(R.layout.edit_photo, container, false);
        ButterKnife.bind(this, view);
        
        // Set line spacing for caption
        caption.setLineSpacing(1, 1.25f);

        // earlyHide hides the tag controls on a tap inside the caption while no keyboard is shown.
        caption.setOnTouchListener(earlyHide);
        done.setSelected(true);

        // limit albums to 25
        caption.setMaxBubbleCount(25);
        caption.addListener(new ChipsEditText.Listener(){

            @Override
            public void onBubbleCountChanged() {
                // Disables the add-album button once the caption holds as many bubbles as it
                // accepts.
                add_album.setEnabled(caption.canAddMoreBubbles());
            }

            @Override
            public void onActionDone(boolean hasBubbleSelected, String extractedCaption) {

            }

            @Override
            public void onManualModeChanged(boolean enter) {

            }

            @Override
            public void onHashTyped(boolean enter) {
                // Typing a hash hides the add button and the tag controls; the popover listener
                // below brings the button back when the popover closes.
                if(enter) {
                    add_album.setVisibility(View.GONE);
                    hideControlls();
                }
            }
        });

        // BubbleSpan chips are turned back into text by UploadApproval.AlbumFlatten when done
        // flattens the caption.
        factories.put(BubbleSpan.class, new UploadApproval.AlbumFlatten());
        popover.setChipsEditText(caption);
        popover.setResolver(new UploadApproval.AutocompleteResolver(null));
        popover.setOnVisibilityChanged(new AutocompletePopover.OnVisibilityChangedListener(){

            @Override
            public void onVisibilityChanged(boolean visible) {
                // On close the add button returns, but the controls come back only if the popover
                // is gone and the keyboard is hidden; any throwable from these calls is swallowed.
                if(!visible)
                    try {
                        add_album.setVisibility(View.VISIBLE);
                        if(!popover.isShown()){
                            if(keyboardDetector.isKeyboardShown() == false){
                                showControlls();
                            }
                        }

                    } catch(Throwable t) {
                        // no op
                    }
            }

        });
        
        caption.getCursorDrawable().setColor(getResources().getColor(R.color.txt_white));

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        populateViews();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void applyTransitionBetterness() {
        LayoutTransition t = outerTagsLayout.getLayoutTransition();
        t.enableTransitionType(LayoutTransition.CHANGING);
        t.setStartDelay(LayoutTransition.CHANGING, 300);
        t.addTransitionListener(new LayoutTransition.TransitionListener() {
            @Override
            public void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {}
            @Override
            public void endTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                if(view == people_button) {
                    transition.disableTransitionType(LayoutTransition.CHANGING);
                    UploadApproval.update_with_text(people_button, edit.people());
                    transition.enableTransitionType(LayoutTransition.CHANGING);
                }
            }
        });
    }

    /**
     * These two methods keep faded_bg and the tag container in opposite visibility.
     */
    public void showControlls() {
        faded_bg.setVisibility(View.GONE);
        tags_container.setVisibility(View.VISIBLE);
    }

    private void hideControlls() {
        faded_bg.setVisibility(View.VISIBLE);
        tags_container.setVisibility(View.GONE);
    }

    public void popoverHide(){
        popover.hide();
    }


    @OnClick({ R.id.faded_bg,
               R.id.photo_upload_with_button,
               R.id.delete_this_photo,
               R.id.done,
               R.id.add_album,
               R.id.this_photo_has_boobs})
    public void clickListener(View button) {
        switch (button.getId()) {
            case R.id.done: {
                caption.hideKeyboard();

                // Chips are flattened back to text through factories before saving. The task gets
                // both the edited photo and the activity's "photo" extra, and the activity closes
                // right after the task starts.
                photo.description = Utils.flatten(caption, factories);

                Intent i = getActivity().getIntent();

                Photo localPhoto = (Photo) i.getSerializableExtra("photo");

                new EditPhotoTask(photo, localPhoto).start();
                getActivity().finish();
                break;
            }
            case R.id.add_album: {
                hideControlls();
                caption.resetAutocompleList();
                caption.startManualMode();
                popover.show();
                caption.requestFocus();
                add_album.setVisibility(View.GONE);
                // The keyboard is shown 100 ms later, posted on the caption after the focus
                // request above.
                caption.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        caption.showKeyboard();
                    }
                }, 100);
                break;
            }
            // Tapping the dimmed background hides the keyboard and moves focus to the root view.
            case R.id.faded_bg: {
                caption.hideKeyboard();
                view.requestFocus();
                break;
            }
            case R.id.this_photo_has_boobs: {
                // Only the in-memory flag and the checkbox change here; the flag is saved when
                // done passes photo to EditPhotoTask.
                photo.blacklisted = !photo.blacklisted;
                ((CheckedTextView)button).setChecked(photo.blacklisted);
                break;
            }
            case R.id.delete_this_photo: {

                final Context c = getActivity();
                DialogUtil.getAlertDialogBuilder(c).setTitle(c.getString(R.string.delete_photo_confirmation_title))
                        .setMessage(c.getString(R.string.delete_photo_confirmation_msg))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Lowers the user's photo count by one before the delete task
                                // starts, then closes the activity.
                                Tools.incrementUserGlobalPhotoCount(-1, photo.submittedToMarket);
                                new EE_DeletePhotoTask(photo.id).start();
                                getActivity().finish();
                            }
                        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
                break;
            }
            case R.id.photo_upload_with_button: {
                // Moves the host to page index 1; onSelected refreshes this button's label when
                // the page is selected again.
                edit.navigateToPage(1);
                break;
            }
        }
    }

    /**
     * Maps span classes to flatteners for Utils.flatten; it is filled in onCreateView, so done
     * depends on the view having been created.
     */
    HashMap<Class<?>, Utils.FlatteningFactory> factories = new HashMap<>();

    /**
     * A tap counts only if it ends inside the caption's bounds, so a release at x = -4 after
     * dragging out is ignored. Returning false lets the caption still handle the touch itself.
     */
    private View.OnTouchListener earlyHide = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(event.getAction() == MotionEvent.ACTION_UP) {
                if(keyboardDetector.isKeyboardShown() == false){
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    if(x > 0 && x < v.getWidth() &&
                            y > 0 && y < v.getHeight()) {
                        hideControlls();
                    }
                }
            }
            return false;
        }
    };



    private void populateViews() {
        if(photo == null) {
            // fall back to the photo held by the hosting activity
            if(edit != null)
                photo = ((EditTagsActivity) edit).photo;
        }

        // populate fields
        if(photo != null) {
            // Appended to the newly inflated caption, so the entity texts searched for below are
            // found in this text.
            caption.getText().append(photo.description);

            // A photo that NSFW.isBlacklisted reports loses the checkbox row, yet the checkbox
            // state is still set from photo.blacklisted.
            if(NSFW.isBlacklisted(photo)) {
                sensitive_checkbox.setVisibility(View.GONE);
                sensitive_checkbox_line.setVisibility(View.GONE);
            }
            sensitive_checkbox.setChecked(photo.blacklisted);

            // process tag bubbles
            Editable text = caption.getText();
            // Each type 3 entity starting inside the description becomes a chip. Its start-to-end
            // substring is found by first occurrence in the caption, replaced by entity.text and
            // chipped. For example, "hi #sun" with start 3 and end 7 finds "#sun" at index 3. An
            // entity whose substring is not found is skipped.
            for(Linkify.Entity entity : photo.entities) {
                if(entity.type == 3
                    && entity.start < photo.description.length()) {
                    String ts = photo.description.substring(entity.start, entity.end);
                    int index = text.toString().indexOf(ts);
                    if(index != -1) {
                        text.replace(index, index + ts.length(), entity.text);
                        caption.makeChip(index, index + entity.text.length(), true, "tag_preadded");
                    }
                }
            }


            // process album or location bubbles
            if(photo.albums != null
                    && venue_album_size(photo.albums.items) > 0) {
                for(Album album : photo.albums.items) {
                    if(album.type.contentEquals("city")
                            || album.type.contentEquals("venue")
                            || album.type.contentEquals("country")) {
                        addBubble(album.name, album);
                    }
                }
                updatePrepositionText();

            } else {
                preposition.setVisibility(View.GONE);
                tags_list.setVisibility(View.GONE);
            }

            // Transitions are installed before applyTransitionBetterness, which reads
            // outerTagsLayout's transition.
            tags_list.setLayoutTransition(new LayoutTransition());
            outerTagsLayout.setLayoutTransition(new LayoutTransition());

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                applyTransitionBetterness();
            }

            add_album.setEnabled(caption.canAddMoreBubbles());
        }
    }

    // ************************************************************************
    // ************************************************************************

    private void addBubble(String text, final Object tag) {
        // Each bubble carries its Album as tag, so removeAlbum can find it again by comparing tags
        // with equals.
        Button b = (Button) View.inflate(view.getContext(), R.layout.transparent_bubble, null);
        b.setText(text);
        b.setTag(tag);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmationDialogFragment.show((Album) v.getTag(), getChildFragmentManager());
            }
        });
        // Inserting at index 0 lists bubbles in reverse album order: albums [city, venue] show the
        // venue bubble first.
        tags_list.addView(b, 0);
    }

    /**
     * Picks "at" when any album is a venue, otherwise "in".
     */
    private void updatePrepositionText() {
        boolean hasVenue = false;
        for(Album album : photo.albums.items) {
            if(album.type.contentEquals("venue")) {
                hasVenue = true;
                break;
            }
        }
        preposition.setText(hasVenue ? R.string.verb_at : R.string.verb_in);
    }

    /**
     * The album travels as a Serializable argument, so the dialog can be rebuilt from its
     * arguments.
     */
    public static class ConfirmationDialogFragment extends DialogFragment {
        public static void show(Album album, FragmentManager fm) {
            ConfirmationDialogFragment frag = new ConfirmationDialogFragment();
            Bundle args = new Bundle();
            args.putSerializable("album", album);
            frag.setArguments(args);

            frag.show(fm, "dialog");
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Album album = (Album) getArguments().getSerializable("album");
            String body = getString(R.string.album_remove_dialog_message, album.name);

            // The positive slot carries the cancel label and only dismisses; the negative slot
            // carries OK and performs the removal.
            return DialogUtil.getAlertDialogBuilder(getActivity())
                    .setTitle(R.string.album_remove_dialog_title)
                    .setMessage(body).setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dismiss();
                        }
                    })
                    .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Removal goes through the activity's fragment 0; if the activity or
                            // that fragment is gone, the tap does nothing.
                            EditTagsActivity edit = (EditTagsActivity) getActivity();
                            if(edit != null) {
                                EditPhoto edit_photo = (EditPhoto) edit.accessFragment(0);
                                if(edit_photo != null) {
                                    edit_photo.removeAlbum(album);
                                }
                            }
                        }
                    })
                    .create();
        }
    }


    /**
     * Removes the first bubble whose tag equals the album, together with the album itself; with no
     * matching bubble nothing changes. Once no city, venue or country album remains, the
     * preposition and the bubble row are hidden.
     */
    private void removeAlbum(Album album) {
        View nice_view = null;
        int N = tags_list.getChildCount();
        for(int i = 0; i < N && nice_view == null; i++) {
            if(album.equals(tags_list.getChildAt(i).getTag()))
                nice_view = tags_list.getChildAt(i);
        }
        if(nice_view != null) {
            photo.albums.items.remove(album);
            if(venue_album_size(photo.albums.items) == 0) {
                preposition.setVisibility(View.GONE);
                tags_list.setVisibility(View.GONE);
            }
            tags_list.removeView(nice_view);
            updatePrepositionText();
        }
    }

    /**
     * Counts location albums by exact type match: types city, venue and some other type give 2,
     * and an empty list gives 0.
     */
    private static int venue_album_size(ArrayList<Album> albums) {
        int count = 0;
        for(Album album : albums) {
            if(album.type.contentEquals("city")
                    || album.type.contentEquals("venue")
                    || album.type.contentEquals("country")) {
                ++count;
            }
        }

        return count;
    }

    @Override
    public void noLongerSelected() {}
    @Override
    public void onSelected() {
        // Refreshes the people button's label from the host each time this page is selected.
        if(edit != null)
            UploadApproval.update_with_text(people_button, edit.people());
    }

    @Override
    public boolean onBackPressed() {
        // Back first closes an open popover and reports the press as consumed; otherwise the host
        // handles it.
        if(popover.isShown()) {
            popover.hide();
            return true;
        } else return false;
    }

    @Override
    public String getPageName() {
        return "edit tags";
    }

    @Override
    public void onKeyboardShow(int keyboardSize) {
        hideControlls();
        // The caption takes focus only while this page is visible to the user.
        if(getUserVisibleHint())
            caption.requestFocus();
    }

    @Override
    public void onKeyboardHide(int keyboardSize) {
        // With the popover still open, the controls stay hidden and the popover is repositioned
        // and relaid out in a posted runnable.
        if(popover.isShown() == false){
            showControlls();
        } else {
            popover.post(new Runnable() {
                @Override
                public void run() {
                    popover.reposition();
                    popover.requestLayout();
                }
            });
        }
        // The root view takes focus in both branches, so the caption loses it.
        view.requestFocus();
    }
}
