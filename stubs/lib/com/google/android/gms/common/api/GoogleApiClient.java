// Stand-in for Google Play services (not served here): a client that only keeps its context and
// the APIs it was built with. connect() succeeds at once: the callbacks hear of it on the main thread.
// With requestServerAuthCode, connect() first hands a stand-in server auth code to its callbacks on a
// background thread, as Play services does after the user picked an account.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A concrete class here that any code in this package can construct, while the library's
 * GoogleApiClient is abstract.
 */
public class GoogleApiClient {
    private final Context context;
    private final List<Api> apis;

    GoogleApiClient(Context context, List<Api> apis) {
        this.context = context;
        this.apis = apis;
    }

    public Context getContext() {
        return context;
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    private final List<ConnectionCallbacks> callbacks = new CopyOnWriteArrayList<>();
    private volatile boolean connected;

    /**
     * Only adds the callback; the library calls onConnected at once when the client is already
     * connected.
     */
    public void registerConnectionCallbacks(ConnectionCallbacks c) {
        if (!callbacks.contains(c)) callbacks.add(c);
    }

    public void unregisterConnectionCallbacks(ConnectionCallbacks c) {
        callbacks.remove(c);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(com.google.android.gms.common.ConnectionResult result);
    }

    public interface ServerAuthCodeCallbacks {
        CheckResult onCheckServerAuthorization(String idToken, Set<Scope> scopeSet);

        boolean onUploadServerAuthCode(String idToken, String serverAuthCode);

        class CheckResult {
            final Set<Scope> scopes;

            CheckResult(Set<Scope> scopes) {
                this.scopes = scopes;
            }

            public static CheckResult newAuthRequiredResult(Set<Scope> scopes) {
                return new CheckResult(scopes);
            }
        }
    }

    /** The code the stand-in "Google" hands out for the server: the server links the account by it. */
    public static final String STAND_IN_AUTH_CODE = "google-stand-in-code";

    private ServerAuthCodeCallbacks serverAuthCodeCallbacks;
    private final Set<Scope> scopes = new HashSet<>();
    private volatile boolean connecting;

    public boolean isConnecting() {
        return connecting;
    }

    public void connect() {
        if (serverAuthCodeCallbacks != null && !connected) {
            connecting = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    serverAuthCodeCallbacks.onCheckServerAuthorization(null, scopes);
                    serverAuthCodeCallbacks.onUploadServerAuthCode(null, STAND_IN_AUTH_CODE);
                    connecting = false;
                    connectNow();
                }
            }).start();
            return;
        }
        connectNow();
    }

    private void connectNow() {
        connected = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!connected) return;
                for (ConnectionCallbacks c : callbacks) c.onConnected(null);
            }
        });
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public static class Builder {
        private final Context context;
        private final List<Api> apis = new ArrayList<>();
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final Set<Scope> scopes = new HashSet<>();
        private ServerAuthCodeCallbacks serverAuthCodeCallbacks;

        public Builder addScope(Scope scope) {
            scopes.add(scope);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks c) {
            callbacks.add(c);
            return this;
        }

        /**
         * The listener is dropped, so no failure is ever reported, while the library calls it when
         * connecting fails.
         */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener l) {
            return this;
        }

        /**
         * The server client id is ignored here.
         */
        public Builder requestServerAuthCode(String serverClientId, ServerAuthCodeCallbacks c) {
            serverAuthCodeCallbacks = c;
            return this;
        }

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        /**
         * Builds even when addApi() was never called; the library's builder rejects a client with
         * no API.
         */
        public GoogleApiClient build() {
            GoogleApiClient client = new GoogleApiClient(context, apis);
            client.callbacks.addAll(callbacks);
            client.scopes.addAll(scopes);
            client.serverAuthCodeCallbacks = serverAuthCodeCallbacks;
            return client;
        }
    }
}
