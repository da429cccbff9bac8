/*
 * Wraps an Android Handler bound to one Looper and offers two shared instances. UI runs on the
 * main looper, and BG runs on a single background HandlerThread started when the class loads. Work
 * is posted, delayed or cancelled through the wrapped handler. defer() posts an Otto Bus event on
 * the UI thread after a delay.
 */
package com.cybetor.obvitro.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.squareup.otto.Bus;

import java.lang.ref.WeakReference;

public class Threading {

    public static final Threading UI = new Threading(Looper.getMainLooper()) {
        @Override
        public String toString() {
            return "UiThread";
        }
    };

    public static final Threading BG;

    static {
        HandlerThread bgThread = new HandlerThread("Global.Background.Thread", 1);
        // Started once here and never quit in this class, so BG's thread lives as long as the
        // process.
        bgThread.start();

        // getLooper() waits until the started thread has prepared its looper, so BG's handler is
        // bound to a live looper.
        BG = new Threading(bgThread.getLooper()) {
            @Override
            public String toString() {
                return "BgThread";
            }
        };
    }

    private final Handler handler;

    private Threading(Looper looper) {
        handler = new Handler(looper);
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * After queueing the runnable, passes the tag to Log.v under this instance's name, "UiThread"
     * or "BgThread".
     */
    public void post(String tag, Runnable runnable) {
        handler.post(runnable);
        Log.v(toString(), tag);
    }

    public void postDelayed(Runnable runnable, long delay) {
        handler.postDelayed(runnable, delay);
    }

    /**
     * Removes only pending posts of this exact Runnable instance; one that is already running is
     * not stopped.
     */
    public void cancel(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }

    public Looper getLooper() {
        return handler.getLooper();
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * True when the calling thread's looper is this handler's looper. It is false on a thread with
     * no looper, where myLooper() returns null.
     */
    public boolean isCurrentThread() {
        return Looper.myLooper() == handler.getLooper();
    }

    // -----

    public static boolean isUIThread() {
        return (Looper.myLooper() == Looper.getMainLooper());
    }

    /**
     * The event is posted to bus on the main thread after ms milliseconds.
     */
    public static void defer(Object event, Bus bus, long ms) {
        Deferred def = new Deferred(bus, event);
        Threading.UI.postDelayed(def, ms);
    }

    private static class Deferred implements Runnable {

        /**
         * The bus is held weakly, so a bus that is collected before the delay ends is never posted to.
         * The event is also held strongly so that it survives until it is posted.
         */
        WeakReference<Bus> _bus;
        WeakReference<Object> _event;
        private final Object _heldEvent;

        private Deferred(Bus bus, Object event) {
            _bus = new WeakReference<>(bus);
            _event = new WeakReference<>(event);
            _heldEvent = event;
        }

        @Override
        public void run() {
            // Any failure while posting is swallowed, including a null from a cleared reference,
            // so a deferred event can be dropped silently.
            try { _bus.get().post(_event.get()); } catch (Throwable t) {}
        }
    }
}
