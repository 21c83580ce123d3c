package br.com.welvilio.intoyou.network.task;

import br.com.welvilio.intoyou.api.ServerClient;
import br.com.welvilio.intoyou.base.FirebaseBaseActivity;
import br.com.welvilio.intoyou.model.user.Activity2;

/**
 * Sends the Activity2 object through submitRecentActivity. The callback argument is not passed on.
 */
public class SettingsRequest extends ApiTask {
    public Activity2 recentActivity;

    public SettingsRequest(FirebaseBaseActivity context, Activity2 recentActivity) {
        super(context);
        this.recentActivity = recentActivity;
    }

    @Override
    public void run(final Callback callback) {
        // recentActivity is passed as given, null included.
        new ServerClient().submitRecentActivity(app, this.recentActivity);
    }
}
