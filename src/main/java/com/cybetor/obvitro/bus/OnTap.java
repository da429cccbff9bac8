/*
 * Carries a tap on the bus as three values: the tapped data, the view it came from and an action
 * code. What the action code means depends on the subclass. The subclasses fix the type of the
 * data and add fields; some hard-wire the action in their constructor, for example Bubble 7,
 * Follow 2, Send 1, Mission 1, Missions 0 and Form 0. Only targetValue and transition can change
 * after construction, through builder methods that return this for chaining. Because Otto also
 * delivers an event to subscribers of its supertypes, a subclass such as Photo.Like also reaches a
 * handler that takes OnTap.Photo.
 */
package com.cybetor.obvitro.bus;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.view.View;

import com.obvitro.sdk.CardItem;

import java.util.List;

/**
 * Bus events for taps: what was tapped (data), the view, and an action code that tells the
 * subscribers (mostly {@link SubNav}) what the tap asks for.
 */
public class OnTap<T> {
    /**
     * May be null; EmptyState, FirstPhoto, SellerEmail and Settings always pass null, and Missions
     * passes null for the whole list.
     */
    public final T data;
    public final View view;
    public final int action;
    /**
     * An untyped value; SubNav casts it to String for a Photo tap with action 4, and UserAction
     * stores a boxed Boolean.
     */
    public Object targetValue;
    /** shared element of the screen the tap opens */
    public Pair<View, String> transition;

    public OnTap(T data, View view, int action) {
        this.data = data;
        this.view = view;
        this.action = action;
    }

    public T getData() {
        return data;
    }

    public View getView() {
        return view;
    }

    public int getAction() {
        return action;
    }

    /** the state the tap asks for, e.g. follow or not */
    public OnTap<T> targetValue(Object value) {
        targetValue = value;
        return this;
    }

    /**
     * Sets the transition only when the view exists and has a transition name; otherwise any
     * earlier transition is kept.
     */
    public OnTap<T> addTransition(View view) {
        String name = view == null ? null : ViewCompat.getTransitionName(view);
        if (name != null) transition = Pair.create(view, name);
        return this;
    }

    /**
     * Takes the other tap's transition even when that transition is null; a null other leaves this
     * tap unchanged.
     */
    public OnTap<T> copyTransition(OnTap<?> other) {
        if (other != null) transition = other.transition;
        return this;
    }

    public static class Photo extends OnTap<com.obvitro.sdk.Photo> {
        public Photo(com.obvitro.sdk.Photo photo, View view, int action) {
            super(photo, view, action);
        }

        public static class Like extends Photo {
            public final boolean like;
            public final boolean silent;
            /**
             * Where the photo sits in its list.
             */
            public final int position;

            public Like(com.obvitro.sdk.Photo photo, View view, int action, boolean like, boolean silent, int position) {
                super(photo, view, action);
                this.like = like;
                this.silent = silent;
                this.position = position;
            }
        }

        /** a link in the caption; entity is a com.obvitro.chips.Linkify.Entity */
        public static class Bubble extends Photo {
            public final Object entity;

            public Bubble(com.obvitro.sdk.Photo photo, View view, Object entity) {
                // The action is always 7, but SubNav detects this class with instanceof before it
                // reads the action.
                super(photo, view, 7);
                this.entity = entity;
            }
        }
    }

    public static class User extends OnTap<com.obvitro.sdk.User> {
        public final int position;

        public User(com.obvitro.sdk.User user, View view, int action, int position) {
            super(user, view, action);
            this.position = position;
        }

        public static class Follow extends User {
            public final boolean follow;

            public Follow(com.obvitro.sdk.User user, View view, boolean follow) {
                // Action 2 and position -1, which marks the tap as coming from no list position;
                // SubNav's onUser receives it and skips it.
                super(user, view, 2, -1);
                this.follow = follow;
            }
        }
    }

    public static class Album extends OnTap<com.obvitro.sdk.Album> {
        public final int position;

        public Album(com.obvitro.sdk.Album album, View view, int action, int position) {
            super(album, view, action);
            this.position = position;
        }
    }

    public static class UserHeader extends OnTap<com.obvitro.sdk.User> {
        /** a link of the user's description, a com.obvitro.chips.Linkify.Entity */
        public Object entity;

        public UserHeader(com.obvitro.sdk.User user, View view, int action) {
            super(user, view, action);
        }

        /**
         * Builder step; returns this so the entity can be set inline where the tap is posted.
         */
        public UserHeader entity(Object entity) {
            this.entity = entity;
            return this;
        }
    }

    public static class AlbumHeader extends OnTap<com.obvitro.sdk.Album> {
        public AlbumHeader(com.obvitro.sdk.Album album, View view, int action) {
            super(album, view, action);
        }
    }

    public static class SeePhotos extends OnTap<String> {
        public final View recycler;
        public final View appBar;

        /** id is the user's (action 1) or the album's (action 2) */
        public SeePhotos(View recycler, View appBar, int action, String id) {
            // The recycler serves as the tap's view too, so getView() and recycler are the same
            // object.
            super(id, recycler, action);
            this.recycler = recycler;
            this.appBar = appBar;
        }
    }

    /** action 2 replies to the comment */
    public static class Comment extends OnTap<com.obvitro.sdk.Comment> {
        private final Bundle bundle;

        public Comment(com.obvitro.sdk.Comment comment, View view, int action, Bundle bundle) {
            super(comment, view, action);
            this.bundle = bundle;
        }

        /** the arguments of the comments screen */
        public Bundle getBundle() {
            return bundle;
        }

        public static class Send extends Comment {
            public final String text;

            public Send(Bundle bundle, View view, String text) {
                // No comment object and a fixed action 1; the text is what the user typed.
                super(null, view, 1, bundle);
                this.text = text;
            }
        }
    }

    public static class Card extends OnTap<CardItem> {
        public final Object holder;
        /**
         * SubNav looks this id up in cardPhotoIds and uses the found index in the card's photos,
         * so both lists must be in the same order.
         */
        public String tappedPhotoId;
        public List<String> cardPhotoIds;

        public Card(Object holder, View view, int action, CardItem item) {
            super(item, view, action);
            this.holder = holder;
        }

        public Card tappedPhotoId(String photoId) {
            tappedPhotoId = photoId;
            return this;
        }

        public Card cardPhotoIds(List<String> photoIds) {
            cardPhotoIds = photoIds;
            return this;
        }
    }

    public static class Mission extends OnTap<com.obvitro.sdk.Mission> {
        public final com.obvitro.sdk.Photo photo;
        public final String source;

        public Mission(com.obvitro.sdk.Mission mission, View view, com.obvitro.sdk.Photo photo, String source) {
            // Action is always 1; source names where the tap began, and SubNav passes "fab" for
            // the floating button.
            super(mission, view, 1);
            this.photo = photo;
            this.source = source;
        }
    }

    /** a mission of the list, or all missions when null */
    public static class Missions extends OnTap<com.obvitro.sdk.Mission> {
        public Missions(com.obvitro.sdk.Mission mission) {
            // No view and action 0.
            super(mission, null, 0);
        }
    }

    public static class MenuItem extends OnTap<Object> {
        public final android.view.MenuItem item;

        public MenuItem(android.view.MenuItem item, int action) {
            this(item, action, null);
        }

        public MenuItem(android.view.MenuItem item, int action, Object data) {
            super(data, null, action);
            this.item = item;
        }

        /** follow, block and the like: value is the state asked for */
        public static class UserAction extends MenuItem {
            public final boolean value;

            public UserAction(android.view.MenuItem item, boolean value, Object data, int action) {
                super(item, action, data);
                this.value = value;
                // The state is also kept in targetValue as a Boolean, so code that reads only the
                // base class sees it too.
                targetValue = value;
            }
        }

        public static class BlockUser extends UserAction {
            public BlockUser(android.view.MenuItem item, boolean block, com.obvitro.sdk.User user, int action) {
                super(item, block, user, action);
            }
        }
    }

    public static class Search extends OnTap<String> {
        /**
         * The search type is stored in the action field.
         */
        public Search(String query, View view, int type) {
            super(query, view, type);
        }
    }

    public static class FindFriends extends OnTap<Object> {
        public FindFriends(Object data, View view, int action) {
            super(data, view, action);
        }
    }

    public static class InstagramImporter extends OnTap<View> {
        public InstagramImporter(View data, View view, int action) {
            super(data, view, action);
        }
    }

    public static class EmptyState extends OnTap<Object> {
        public EmptyState(View view, int action) {
            super(null, view, action);
        }
    }

    public static class BlogPost extends OnTap<String> {
        public BlogPost(String url, View view, int action) {
            super(url, view, action);
        }
    }

    public static class FirstPhoto extends OnTap<Object> {
        public FirstPhoto(int action, View view) {
            super(null, view, action);
        }
    }

    public static class PhotoPopup extends OnTap<String> {
        public final int position;
        public final boolean isProfile;

        public PhotoPopup(int action) {
            // No photo path and position -1.
            this(action, null, -1, false);
        }

        /** photo is the picked photo's file path */
        public PhotoPopup(int action, String photo, int position, boolean isProfile) {
            super(photo, null, action);
            this.position = position;
            this.isProfile = isProfile;
        }
    }

    /** a step of the onboarding form: its type, whether it went through, and the error */
    public static class Form extends OnTap<String> {
        public final boolean success;
        public final Context context;
        public final String error;

        public Form(String type, Context context, String error) {
            this(type, false, context, error);
        }

        public Form(String type, boolean success, Context context, String error) {
            // The step type travels as data, with action 0 and no view.
            super(type, null, 0);
            this.success = success;
            this.context = context;
            this.error = error;
        }
    }

    public static class EnterMarket extends OnTap<String> {
        public EnterMarket(int action, String source) {
            super(source, null, action);
        }
    }

    public static class SellerEmail extends OnTap<Object> {
        public SellerEmail(int action) {
            super(null, null, action);
        }
    }

    /** a row of the settings screens */
    public static class Settings extends OnTap<Object> {
        public Settings(int action) {
            super(null, null, action);
        }
    }

    public static class SettingsCheckbox extends OnTap<Object> {
        public final int position;
        public final boolean isChecked;

        public SettingsCheckbox(int position, boolean isChecked) {
            // The row position doubles as the action code.
            super(null, null, position);
            this.position = position;
            this.isChecked = isChecked;
        }
    }
}
