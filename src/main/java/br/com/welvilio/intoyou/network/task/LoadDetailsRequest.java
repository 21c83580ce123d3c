/*
 * Loads the admirers of the current ProtectedActivity.user from the server and finishes the task
 * on any result.
 */
package br.com.welvilio.intoyou.network.task;

import br.com.welvilio.intoyou.api.ServerClient;
import br.com.welvilio.intoyou.base.FirebaseBaseActivity;
import br.com.welvilio.intoyou.base.ProtectedActivity;

public class LoadDetailsRequest extends ApiTask {

    public LoadDetailsRequest(FirebaseBaseActivity context) {
        super(context);
    }

    @Override
    public void run(final Callback callback) {

        ServerClient serverClient = new ServerClient();
        // When no user is loaded, no request is sent, so the callback is never called and the task
        // stays unfinished.
        if (null != ProtectedActivity.user)
            serverClient.loadAdmirers(app, ProtectedActivity.user.id, wrapCallback(callback));
    }
}
