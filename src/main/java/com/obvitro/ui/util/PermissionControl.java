package com.obvitro.ui.util;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.cybetor.obvitro.BaseActivity;
import com.cybetor.obvitro.bus.BusService;
import com.squareup.otto.Bus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Runs an action once runtime permissions are granted:
 * {@code PermissionControl.with(activity).require(p).success(A.class).failure(B.class).check()}.
 * When a permission is missing it is asked for (request code 252) and the control waits on the
 * activity, which hands it the answer; a control still waiting is kept in the activity's saved
 * state, so the actions (classes, made when they run) and their args survive a restart. Events
 * given instead are posted on the activity's bus.
 */
public class PermissionControl implements Serializable {

    public static final int REQUEST_CODE = 252;
    private static final String KEY_PENDING = "PermissionControl.pending";

    public interface Actionable {
        public void run(PermissionControl control);
    }

    public static class State implements Serializable {
        /** True when the user had to grant a permission for this run. */
        public boolean wasPermissionAbsent;
    }

    public transient BaseActivity activity;
    public final State state = new State();

    private final ArrayList<String> permissions = new ArrayList<>();
    private final HashMap<String, Serializable> args = new HashMap<>();
    private Class<? extends Actionable> success;
    private Class<? extends Actionable> failure;
    private transient Object successEvent;
    private transient Object failureEvent;

    private PermissionControl(BaseActivity activity) {
        this.activity = activity;
    }

    public static PermissionControl with(BaseActivity activity) {
        return new PermissionControl(activity);
    }

    public PermissionControl require(String permission) {
        permissions.add(permission);
        return this;
    }

    public PermissionControl arg(String key, Serializable value) {
        args.put(key, value);
        return this;
    }

    public Object arg(String key) {
        return args.get(key);
    }

    public PermissionControl success(Class<? extends Actionable> actionable) {
        success = actionable;
        return this;
    }

    public PermissionControl failure(Class<? extends Actionable> actionable) {
        failure = actionable;
        return this;
    }

    public PermissionControl eventSuccess(Object event) {
        successEvent = event;
        return this;
    }

    public PermissionControl eventFailure(Object event) {
        failureEvent = event;
        return this;
    }

    /**
     * Runs the success action right away when every permission is held; otherwise asks for the
     * missing ones.
     */
    public void check() {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            done(true);
        } else {
            state.wasPermissionAbsent = true;
            activity.setPermissionControl(this);
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), REQUEST_CODE);
        }
    }

    /**
     * The user's answer, from the activity.
     */
    public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
        activity.setPermissionControl(null);
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        done(granted);
    }

    private void done(boolean granted) {
        Class<? extends Actionable> actionable = granted ? success : failure;
        Object event = granted ? successEvent : failureEvent;
        if (actionable != null) {
            try {
                actionable.newInstance().run(this);
            } catch (InstantiationException | IllegalAccessException e) {
                throw new IllegalStateException("Failed initalizing object of " + actionable.getName(), e);
            }
        }
        if (event != null) {
            Bus bus = BusService.get(activity);
            if (bus != null) bus.post(event);
        }
    }

    /**
     * Takes back a control that was waiting for an answer when the activity was destroyed.
     */
    public static void onCreate(BaseActivity activity, Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.getSerializable(KEY_PENDING) instanceof PermissionControl) {
            PermissionControl control = (PermissionControl) savedInstanceState.getSerializable(KEY_PENDING);
            control.activity = activity;
            activity.setPermissionControl(control);
        }
    }

    public static void onSaveInstanceState(BaseActivity activity, Bundle outState) {
        if (activity.getPermissionControl() != null) {
            outState.putSerializable(KEY_PENDING, activity.getPermissionControl());
        }
    }
}
