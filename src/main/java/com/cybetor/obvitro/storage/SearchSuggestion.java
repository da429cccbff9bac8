/*
 * Holds an album or a user as one serializable suggestion; id() and name() read the album first,
 * fall back to the user, and return null when neither is set.
 */
package com.cybetor.obvitro.storage;

import com.obvitro.sdk.Album;
import com.obvitro.sdk.User;

import java.io.Serializable;

/**
 * Stores a Album or User object
 */
public class SearchSuggestion implements Serializable{

    public Album album;

    public User user;

    public SearchSuggestion() {
    }

    public String id(){
        return album != null ? album.id : user != null ? user.id : null;
    }

    public String name(){
        return album != null ? album.name : user != null ? user.fullname : null;
    }

    @Override
    public boolean equals(Object o) {
        boolean eq = false;

        if(o instanceof SearchSuggestion){
            SearchSuggestion comp = (SearchSuggestion) o;
            // Equal when both hold albums with the same id, or both hold users with the same id;
            // an album suggestion never equals a user suggestion.
            eq = (comp.album != null && album != null && album.id.equals(comp.album.id))
                    ||
                    (comp.user != null && user != null && user.id.equals(comp.user.id));
        } else {
            eq = super.equals(o);
        }

        return eq;
    }
}
