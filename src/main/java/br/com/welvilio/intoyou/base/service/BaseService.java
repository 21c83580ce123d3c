/*
 * Android service base that publishes its own state through static fields: onCreate stores the
 * instance and sets running, onDestroy sets running to false, and onBind and onUnbind toggle
 * bound. Other classes read these fields without binding, and navCallback is a shared static slot
 * for a NavigationCallback that subclasses report to.
 */
package br.com.welvilio.intoyou.base.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import br.com.welvilio.intoyou.base.callback.NavigationCallback;

public class BaseService extends Service {
    public static BaseService instance;
    public static boolean running;
    public static boolean bound;
    public static NavigationCallback navCallback;
    public final IBinder binder = new LocalBinder();

    public static boolean isRunning() {
        return running;
    }

    @Override
    public IBinder onBind(Intent intent) {
        bound = true;
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        bound = false;
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        instance = this;
        running = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        running = false;
    }

    public class LocalBinder extends Binder {
    }
}
