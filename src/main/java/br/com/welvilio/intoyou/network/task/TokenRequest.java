package br.com.welvilio.intoyou.network.task;

import br.com.welvilio.intoyou.api.ServerClient;
import br.com.welvilio.intoyou.base.FirebaseBaseActivity;

/**
 * Sends token through deleteComment. The callback argument is not used.
 */
public class TokenRequest extends ApiTask {
    private String token;

    public TokenRequest(FirebaseBaseActivity context, String token) {
        super(context);
        this.token = token;
    }

    @Override
    public void run(final Callback callback) {
        // No result callback is passed to the server call.
        new ServerClient().deleteComment(app, this.token);
    }
}
