/*
 * Prepares ProtectedActivity.user with the activity and submits it to the server. The callback is
 * never used, so the task never finishes; ProfileRequest calls it with null.
 */
package br.com.welvilio.intoyou.network.task;

import br.com.welvilio.intoyou.api.ServerClient;
import br.com.welvilio.intoyou.base.FirebaseBaseActivity;
import br.com.welvilio.intoyou.base.ProtectedActivity;

public class SaveProfileRequest extends ApiTask {
    public SaveProfileRequest(FirebaseBaseActivity context) {
        super(context);
    }

    @Override
    public void run(final Callback callback) {
        ServerClient client = new ServerClient();
        // prepareFirebase runs before the submit, and the user must be non-null.
        ProtectedActivity.user.prepareFirebase(app);
        client.submitUserProfile(app, ProtectedActivity.user);
    }
}
