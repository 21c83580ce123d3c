/*
 * Gates opening the post editor with a per-day limit. It reads the last post date and today's post
 * count from Prefs and compares them with the remote config value post_daily_max. If allowed, it
 * starts the editor for a result; otherwise it shows a dismissable dialog. Nothing here writes
 * either preference key, so the count and date must be updated wherever a post is recorded.
 */
package br.com.welvilio.intoyou.util;

import android.os.Bundle;
import android.view.View;

import br.com.welvilio.intoyou.PostEditActivity;
import br.com.welvilio.intoyou.R;
import br.com.welvilio.intoyou.base.FirebaseBaseActivity;
import br.com.welvilio.intoyou.view.dialog.DialogBuilder;

import java.util.Calendar;

public class PostLimit {

    public static boolean tryOpenPostEditor(final FirebaseBaseActivity activity) {
        boolean canAdd = false;
        if(activity != null && FirebaseBaseActivity.user != null) {
            // A missing date defaults to 0, the epoch, and the count below defaults to 0.
            long lastTime = Prefs.getLong(activity, "prefPostAddLastDate", 0L);
            Calendar prevCal = Calendar.getInstance();
            prevCal.setTimeInMillis(lastTime);
            // Allowed on a new day, or while today's count stays within the daily maximum
            if (!CalendarUtils.isSameDay(prevCal, Calendar.getInstance()) || !(Prefs.getInt(activity, "prefPostAddQtde", 0) + 1L > activity.remoteConfig.getLong("post_daily_max"))) {
                canAdd = true;
            }
            if(canAdd) {
                Bundle bundle = new Bundle();
                bundle.putString("userId", FirebaseBaseActivity.user.id);
                bundle.putInt("postType", 1);
                // Request code 3020 lets the activity's result handler recognise the editor
                // returning. The user id and postType 1 travel in the extras bundle.
                activity.startActivityForResult(activity.createIntent(PostEditActivity.class, bundle), 3020);
            } else {
                final DialogBuilder dialogBuilder = new DialogBuilder(activity);
                dialogBuilder.setMessage(activity.getString(R.string.profile_max_posts)).setPositiveButton(activity.getString(R.string.txt_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogBuilder.dismiss();
                    }
                }).setCancelable(true).show();
            }
        }
        // Returns false when blocked, and also when the activity or the static user is null; in
        // that case no dialog is shown.
        return canAdd;
    }
}
