package br.com.welvilio.intoyou.network.task;

import br.com.welvilio.intoyou.api.ServerClient;
import br.com.welvilio.intoyou.base.FirebaseBaseActivity;
import br.com.welvilio.intoyou.model.user.Comment;

/**
 * Sends the Comment through submitComment. The callback argument is not passed on.
 */
public class SimpleRequest extends ApiTask {
    public Comment item;

    public SimpleRequest(FirebaseBaseActivity context, Comment item) {
        super(context);
        this.item = item;
    }

    @Override
    public void run(final Callback callback) {
        // item is passed as given, null included.
        new ServerClient().submitComment(app, item);
    }
}
