/*
 * Loads recent activities for ProtectedActivity.user, which must be non-null, and finishes the
 * task on any server result.
 */
package br.com.welvilio.intoyou.network.task;

import br.com.welvilio.intoyou.api.ServerClient;
import br.com.welvilio.intoyou.base.FirebaseBaseActivity;
import br.com.welvilio.intoyou.base.ProtectedActivity;

public class ReloadRequest extends ApiTask {
    public ReloadRequest(FirebaseBaseActivity context) {
        super(context);
    }

    @Override
    public void run(final Callback callback) {
        new ServerClient().loadRecentActivities(app,ProtectedActivity.user.id, wrapCallback(callback));
    }
}
