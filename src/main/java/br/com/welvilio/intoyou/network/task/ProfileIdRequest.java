/*
 * Loads the favorites of ProtectedActivity.user from the server and finishes the task on any
 * server result.
 */
package br.com.welvilio.intoyou.network.task;

import br.com.welvilio.intoyou.api.ServerClient;
import br.com.welvilio.intoyou.base.FirebaseBaseActivity;
import br.com.welvilio.intoyou.base.ProtectedActivity;

public class ProfileIdRequest extends ApiTask {
    public static double distance;

    public ProfileIdRequest(FirebaseBaseActivity context) {
        super(context);
    }

    @Override
    public void run(final Callback callback) {
        // ProtectedActivity.user must be non-null here, since its id is read without a check.
        new ServerClient().loadFavorites(app, ProtectedActivity.user.id, wrapCallback(callback));
    }
}
