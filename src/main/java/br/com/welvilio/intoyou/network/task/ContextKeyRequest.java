package br.com.welvilio.intoyou.network.task;

import br.com.welvilio.intoyou.api.ServerClient;
import br.com.welvilio.intoyou.base.FirebaseBaseActivity;

/**
 * Deletes the post whose id is the key, through deletePost.
 */
public class ContextKeyRequest extends ApiTask {
    private String key = "";

    public ContextKeyRequest(FirebaseBaseActivity context, String key) {
        super(context);
        this.key = key;
    }

    @Override
    public void run(final Callback callback) {
        // The task finishes when deletePost reports any result.
        new ServerClient().deletePost(app, key, wrapCallback(callback));
    }
}
