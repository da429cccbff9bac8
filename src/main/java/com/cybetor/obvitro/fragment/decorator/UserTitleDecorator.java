/*
 * Supplies the fragment's title from a user's full name. It keeps the ObservableUser for the user
 * id argument while the view exists and listens to it between onStart and onStop. Each update is
 * forwarded through the fragment's decorators as a new title.
 */
package com.cybetor.obvitro.fragment.decorator;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.cybetor.obvitro.fragment.DecoratedFragment;
import com.obvitro.observable.AbstractObservableData;
import com.obvitro.observable.ObservableUser;
import com.obvitro.sdk.User;

public class UserTitleDecorator extends Decorator implements Decorator.TitleInstigator, AbstractObservableData.ObservableDataListener<User> {

    private DecoratedFragment fragment;
    private ObservableUser observableUser;
    private String id;

    @Override
    public void onCreate(Fragment fragment, @Nullable Bundle savedInstanceState) {
        // The cast requires the host fragment to be a DecoratedFragment.
        this.fragment = (DecoratedFragment) fragment;
        this.id = fragment.getArguments().getString("NavIntent.key.userId");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        observableUser = ObservableUser.get(id);
    }

    @Override
    public void onDestroyView() {
        observableUser = null;
    }

    @Override
    public void onStart() {
        // Relies on onViewCreated having run first; after onDestroyView the field is null.
        observableUser.addListener(this);
    }

    @Override
    public void onStop() {
        observableUser.removeListener(this);
    }

    @Override
    public void onDataUpdate(User user) {
        fragment.decorators().invokeOnNewTitle(user.fullname);
    }
}
