package com.cybetor.obvitro.widgets;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;

import com.cybetor.obvitro.utils.Tools;
import com.obvitro.login.LoginFactory;
import com.obvitro.sdk.Account;

import java.util.ArrayList;

/**
 * The share buttons of a screen (facebook 1, twitter 2, tumblr 4, flickr 5, foursquare 6 ...): a
 * tap on a connected service toggles it in the screen's list, a tap on one that is not connected
 * starts its log-in, after which it is switched on.
 */
public class ServiceButtonUtils {

    static final String KEY_PENDING = "ServiceButtonUtils.key.pending";

    public static boolean hasService(int type) {
        return Account.isServiceConnected(type);
    }

    /** One button: its listener is also its tag; active while its service is switched on. */
    public static class ServiceOnClickListener implements View.OnClickListener {
        public boolean active;
        final int type;
        final int activeRes;
        final int inactiveRes;
        final ThirdPartyServices services;

        ServiceOnClickListener(ThirdPartyServices services, int type, int activeRes, int inactiveRes) {
            this.services = services;
            this.type = type;
            this.activeRes = activeRes;
            this.inactiveRes = inactiveRes;
        }

        @Override public void onClick(View v) {
            String name = Tools.serviceName(type);
            if (!hasService(type)) {
                services.pending = type;
                LoginFactory.get(type).login((Activity) v.getContext());
                return;
            }
            if (active) services.remove(name);
            else services.add(name);
            services.update_services_buttons();
        }

        void show(View v) {
            active = hasService(type) && services.contains(Tools.serviceName(type));
            if (v instanceof ImageView) ((ImageView) v).setImageResource(active ? activeRes : inactiveRes);
            v.setSelected(active);
        }
    }

    /** The screen's side: where its buttons are and which services it has switched on. */
    public static abstract class ThirdPartyServices {
        final ArrayList<Integer> buttons = new ArrayList<Integer>();
        int pending;

        public abstract View root();

        public abstract FragmentManager fragmentManager();

        public abstract boolean contains(String serviceName);

        public abstract void add(String serviceName);

        public abstract void remove(String serviceName);

        public void configureButton(int viewId, int type, int activeRes, int inactiveRes) {
            View v = root().findViewById(viewId);
            if (v == null) return;
            ServiceOnClickListener listener = new ServiceOnClickListener(this, type, activeRes, inactiveRes);
            v.setOnClickListener(listener);
            v.setTag(listener);
            buttons.add(viewId);
            listener.show(v);
        }

        public void update_services_buttons() {
            for (int id : buttons) {
                View v = root().findViewById(id);
                if (v != null) ((ServiceOnClickListener) v.getTag()).show(v);
            }
        }

        /** Back from a service's log-in: the service is switched on once it is connected. */
        public void onResume() {
            if (pending != 0 && hasService(pending) && !contains(Tools.serviceName(pending))) {
                add(Tools.serviceName(pending));
            }
            pending = 0;
            update_services_buttons();
        }

        public void onPause() {
        }

        public void onSaveInstanceState(Bundle out) {
            out.putInt(KEY_PENDING, pending);
        }

        public void onRestoreSavedInstance(Bundle in) {
            if (in != null) pending = in.getInt(KEY_PENDING);
        }
    }
}
