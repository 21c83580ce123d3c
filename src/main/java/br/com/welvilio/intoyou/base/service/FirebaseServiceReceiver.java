/*
 * Broadcast receiver that starts FirebaseService when it is not running, doing so only below
 * Android O, and otherwise reruns FirebaseService.start so the running service reloads its data.
 */
package br.com.welvilio.intoyou.base.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FirebaseServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!FirebaseService.isRunning()) {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O)
                context.startService(new Intent(context, FirebaseService.class));
        } else
            FirebaseService.start(context);
    }
}
