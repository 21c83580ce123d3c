package br.com.welvilio.intoyou.network.task;

import android.content.Context;

import br.com.welvilio.intoyou.api.ServerClient;
import br.com.welvilio.intoyou.base.FirebaseBaseActivity;

/**
 * Uses the blockUser overload that takes a Context and a single key, unlike IdListRequest.
 */
public class ContextKeyRequest extends ApiTask {
    private String key = "";

    public ContextKeyRequest(FirebaseBaseActivity context, String key) {
        super(context);
        this.key = key;
    }

    @Override
    public void run(final Callback callback) {
        // The task finishes when blockUser reports any result.
        new ServerClient().blockUser((Context) app, key, wrapCallback(callback));
    }
}
