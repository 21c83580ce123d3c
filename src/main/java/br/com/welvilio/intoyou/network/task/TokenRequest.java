package br.com.welvilio.intoyou.network.task;

import br.com.welvilio.intoyou.api.ServerClient;
import br.com.welvilio.intoyou.base.FirebaseBaseActivity;

/**
 * Sends the comment id through deleteComment. The callback argument is not used.
 */
public class TokenRequest extends ApiTask {
    private String commentId;

    public TokenRequest(FirebaseBaseActivity context, String commentId) {
        super(context);
        this.commentId = commentId;
    }

    @Override
    public void run(final Callback callback) {
        // No result callback is passed to the server call.
        new ServerClient().deleteComment(app, this.commentId);
    }
}
