/*
 * Follows several users with one POST whose friend_id parameter is the ids joined by commas.
 */
package com.cybetor.obvitro.tasks;

import com.cybetor.obvitro.App;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.sdk.ObviTro;

import java.util.Arrays;

/**
 * Follows multiple users with a single request
 */
public class EE_FollowMultiple extends ObviTroTask {

    private String[] friends;

    public EE_FollowMultiple() {
        super();
    }

    public EE_FollowMultiple(String[] friends) {
        super();

        this.friends = friends;
        // Arrays.toString gives "[a, b, c]", and stripping brackets and spaces leaves "a,b,c".
        // Spaces inside an id are removed too, and an empty array gives an empty string.
        RequestBuilder rb = ObviTro.path("/v2/users/me/friends")
                                 .param("friend_id", Arrays.toString(friends)
                                                           .replace("[", "")
                                                           .replace("]", "")
                                                           .replace(" ", ""))
                                 .with(App.the().account())
                                 .post();

        setRequestBuilder(rb);

        onPostStart = true;
    }
}
