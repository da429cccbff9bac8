/*
 * Opens a url by running it through the router rather than loading it directly. launchUrl puts the
 * url on the Intent; onCreate wraps it as the "web" route, gets the route's output Bundle and adds
 * the fragment NavigationIntent builds from it. The activity owns a private Otto bus that it hands
 * out through getSystemService, and WebFragment subscribes to that bus to load whatever url the
 * route's decorators post.
 */
package com.cybetor.obvitro;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.cybetor.obvitro.bus.BusService;
import com.cybetor.obvitro.fragment.DecoratedFragment;
import com.cybetor.obvitro.fragment.decorator.UrlLoaderDecorator;
import com.cybetor.obvitro.navi.NavigationIntent;
import com.obvitro.router.Router;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.squareup.otto.ThreadEnforcer;

/**
 * A web page of ours, opened signed in: the route "web" (WebTokenDecorator) fetches a web token
 * and posts the url with it, which the route's {@link WebFragment} loads.
 */
public class WebTokenActivity extends FragmentActivity {
    /**
     * ThreadEnforcer.ANY accepts posts and registrations from any thread.
     */
    private final Bus bus = new Bus(ThreadEnforcer.ANY);

    public static void launchUrl(Context context, Uri url) {
        context.startActivity(new Intent(context, WebTokenActivity.class).putExtra("NavigationIntent.key.url", url.toString()));
    }

    @Override
    public Object getSystemService(String name) {
        // Serves this activity's bus under the BusService name and leaves every other name to the
        // platform.
        return BusService.BUS_SERVICE.equals(name) ? bus : super.getSystemService(name);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(R.id.content);
        setContentView(content);
        // Only on first creation; after recreation the fragment manager restores the fragment
        // already added.
        if (savedInstanceState == null) {
            // Encoding keeps the url's own ? and & inside the url parameter instead of splitting
            // the route's query.
            Bundle b = Router.from(App.the()).outputFor("web?url=" + Uri.encode(getIntent().getStringExtra("NavigationIntent.key.url")));
            getSupportFragmentManager().beginTransaction().add(R.id.content, NavigationIntent.getFragment(getSupportFragmentManager(), b)).commit();
        }
    }

    /** The page: a WebView that loads the url the route's decorators post on the activity's bus. */
    public static class WebFragment extends DecoratedFragment {
        private WebView web;
        private Bus bus;

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return web = new WebView(getActivity());
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            bus = BusService.get(getActivity());
            // Registering before super.onViewCreated means a LoadUrl posted during that call
            // already reaches onLoadUrl.
            if (bus != null) bus.register(this);
            super.onViewCreated(view, savedInstanceState);
        }

        @Override
        public void onDestroyView() {
            if (bus != null) bus.unregister(this);
            super.onDestroyView();
        }

        @Subscribe
        public void onLoadUrl(UrlLoaderDecorator.LoadUrl load) {
            web.loadUrl(load.url);
        }
    }
}
