package com.cybetor.obvitro;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cybetor.obvitro.bus.BusService;
import com.cybetor.obvitro.fragment.decorator.UrlLoaderDecorator;
import com.cybetor.obvitro.navi.NavigationIntent;
import com.obvitro.router.Router;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.squareup.otto.ThreadEnforcer;

/**
 * A web page of ours, opened signed in: the route "web" (WebTokenDecorator) fetches a web token
 * and posts the url with it, which this activity's WebView loads.
 */
public class WebTokenActivity extends FragmentActivity {
    private final Bus bus = new Bus(ThreadEnforcer.ANY);
    private WebView web;

    public static void launchUrl(Context context, Uri url) {
        context.startActivity(new Intent(context, WebTokenActivity.class).putExtra("NavigationIntent.key.url", url.toString()));
    }

    @Override
    public Object getSystemService(String name) {
        return BusService.BUS_SERVICE.equals(name) ? bus : super.getSystemService(name);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        web = new WebView(this);
        root.addView(web, new LinearLayout.LayoutParams(-1, 0, 1));
        FrameLayout route = new FrameLayout(this);
        route.setId(R.id.content);
        root.addView(route, new LinearLayout.LayoutParams(-1, 0));
        setContentView(root);
        bus.register(this);
        if (savedInstanceState == null) {
            Bundle b = Router.from(App.the()).outputFor("web?url=" + Uri.encode(getIntent().getStringExtra("NavigationIntent.key.url")));
            getSupportFragmentManager().beginTransaction().add(route.getId(), NavigationIntent.getFragment(getSupportFragmentManager(), b)).commit();
        }
    }

    @Override
    protected void onDestroy() {
        bus.unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onLoadUrl(UrlLoaderDecorator.LoadUrl load) {
        web.loadUrl(load.url);
    }
}
