/*
 * Builds and posts notifications on the channel id CrushBackgroundService. On API 26 and above,
 * buildDefaultNotification creates that channel, and it returns a notification titled with the app
 * name and empty text that opens MainActivity. showNotification posts a titled notification under
 * an integer key that also serves as its notification id and pending-intent request code.
 * showNotification does not create the channel itself, so on API 26+ it depends on the channel
 * already existing, for example from an earlier buildDefaultNotification call.
 */
package br.com.welvilio.intoyou.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import br.com.welvilio.intoyou.MainActivity;
import br.com.welvilio.intoyou.R;

public class NotificationHelper {

    public static Notification buildDefaultNotification(Context context) {
        int color = 0;
        // The getColor overload taking a Theme exists from API 23 on; older versions use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            color = context.getResources().getColor(R.color.colorAccent, context.getTheme());
        } else {
            color = context.getResources().getColor(R.color.colorAccent);
        }
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_notification_icon_large_msg);
        Intent notificationIntent = new Intent(context, MainActivity.class);
        // Request code 0 and no flags, so every default notification shares one PendingIntent to
        // MainActivity.
        PendingIntent pintent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channel_id = "CrushBackgroundService";
            String channel_description = "crush_service";
            // On API 26+ the channel's low importance, not setPriority, decides how the
            // notification is shown; creating the channel again with the same id adds no second
            // channel.
            NotificationChannel mChannel = new NotificationChannel(channel_id, channel_description, NotificationManager.IMPORTANCE_LOW);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.BLUE);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
        }

        // The builder's channel id must equal the one created above for the notification to show
        // on API 26+.
        return new NotificationCompat.Builder(context, "CrushBackgroundService")
                .setSmallIcon(R.drawable.ic_notification_small)
                .setColor(color)
                .setLargeIcon(icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText("")
                .setContentIntent(pintent)
                .setPriority(Notification.PRIORITY_HIGH)
                .build();

    }

    public static void showNotification(Context context, String notificationTitle, String notificationText, int key, Intent targetActivity) {
        int color = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            color = context.getResources().getColor(R.color.colorAccent, context.getTheme());
        } else {
            color = context.getResources().getColor(R.color.colorAccent);
        }
        // key 4008 uses the message icon
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), key == 4008 ? R.drawable.img_notification_icon_large_msg : R.drawable.img_notification_icon_large);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "CrushBackgroundService")
                .setSmallIcon(R.drawable.ic_notification_small)
                .setColor(color)
                .setLargeIcon(icon)
                .setContentTitle(notificationTitle)
                .setContentText(notificationText)
                .setPriority(Notification.PRIORITY_HIGH);
        // Changes the caller's intent in place, adding the launcher action and category.
        targetActivity.setAction(Intent.ACTION_MAIN);
        targetActivity.addCategory(Intent.CATEGORY_LAUNCHER);
        // Using key as the request code keeps pending intents for different keys apart;
        // FLAG_UPDATE_CURRENT makes a later call with the same key replace the extras of the
        // earlier intent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, key, targetActivity, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(contentIntent);
        notificationBuilder.setAutoCancel(true);

        Notification notification = notificationBuilder.build();
        // Vibration is added to the defaults after build, on top of the builder's settings.
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Using key as the id means a new notification with the same key replaces the one shown,
        // while different keys stack side by side.
        manager.notify(key, notification);
    }
}
