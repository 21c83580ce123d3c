// Stand-in for com.google.android.gms.common.api.GoogleApiClient (Google Play services 11.x). There
// is no Play services app to bind to, so connecting always succeeds. An auto-managed client
// connects when its activity starts and disconnects when it stops.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private boolean connected;

    private GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks) {
        this.context = context;
        this.callbacks = callbacks;
    }

    public Context getContext() {
        return context;
    }

    public void connect() {
        if (connected) return;
        // The flag is set before onConnected runs, so isConnected is true at once, unlike the
        // library, where it stays false while the client is still connecting.
        connected = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!connected) return;
                for (ConnectionCallbacks callback : callbacks) {
                    callback.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private FragmentActivity managingActivity;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            // The connection never fails here, so the listener is never called.
            managingActivity = activity;
            return this;
        }

        public Builder addApi(Api<?> api) {
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            final GoogleApiClient client = new GoogleApiClient(context, callbacks);
            final FragmentActivity activity = managingActivity;
            if (activity != null) {
                activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityStarted(Activity started) {
                        if (started == activity) client.connect();
                    }

                    @Override
                    public void onActivityStopped(Activity stopped) {
                        if (stopped == activity) client.disconnect();
                    }

                    @Override
                    public void onActivityDestroyed(Activity destroyed) {
                        if (destroyed == activity) activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                    }

                    @Override
                    public void onActivityCreated(Activity created, Bundle savedInstanceState) {
                    }

                    @Override
                    public void onActivityResumed(Activity resumed) {
                    }

                    @Override
                    public void onActivityPaused(Activity paused) {
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity saved, Bundle outState) {
                    }
                });
            }
            return client;
        }
    }
}
