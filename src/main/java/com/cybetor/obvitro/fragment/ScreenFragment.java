package com.cybetor.obvitro.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvitro.router.DecoratorsPlugin;
import com.obvitro.ui.decorator.Presenter;
import com.obvitro.ui.decorator.blueprint.BasePresenter;
import com.obvitro.ui.view.ScreenFrameLayout;

import mortar.MortarScope;

/**
 * A route made of presenter decorators (e.g. the seller form), shown in the home's content: the
 * screen in a scope of its own, as {@link com.obvitro.activity.DecoratedActivity} shows one as a
 * whole activity.
 */
public class ScreenFragment extends Fragment {

    private MortarScope screen;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        String name = "ScreenFragment." + getArguments().getString("NavIntent.key.path");
        screen = MortarScope.findChild(getActivity(), name);
        if (screen == null) {
            Presenter presenter = new Presenter(getArguments())
                    .bind(Presenter.getBuilder(getArguments().getSerializable(DecoratorsPlugin.KEY_PRESENTER)));
            screen = MortarScope.buildChild(getActivity())
                    .withService(BasePresenter.PRESENTER_SERVICE, presenter)
                    .build(name);
        }
        return new ScreenFrameLayout(screen.createContext(getActivity()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (screen != null && !getActivity().isChangingConfigurations()) screen.destroy();
        screen = null;
    }
}
