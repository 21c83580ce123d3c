/*
 * Sends the key to updateUserDeleteStatus on the server and finishes the task when any result
 * comes back.
 */
package br.com.welvilio.intoyou.network.task;

import br.com.welvilio.intoyou.api.ServerClient;
import br.com.welvilio.intoyou.base.FirebaseBaseActivity;

public class KeyRequest extends ApiTask {
    /**
     * The empty default is always replaced by the constructor argument, which may be null.
     */
    public String key = "";

    public KeyRequest(FirebaseBaseActivity context, String key) {
        super(context);
        this.key = key;
    }

    @Override
    public void run(final Callback callback) {
        // The task finishes when updateUserDeleteStatus reports any result.
        new ServerClient().updateUserDeleteStatus(app, key, wrapCallback(callback));
    }
}
