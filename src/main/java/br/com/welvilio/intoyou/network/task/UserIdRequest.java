package br.com.welvilio.intoyou.network.task;

import br.com.welvilio.intoyou.api.ServerClient;
import br.com.welvilio.intoyou.base.FirebaseBaseActivity;
import br.com.welvilio.intoyou.model.user.Like;

/**
 * like must be non-null; only its id is sent to deleteLike.
 */
public class UserIdRequest extends ApiTask {
    public Like like;

    public UserIdRequest(FirebaseBaseActivity context, Like like) {
        super(context);
        this.like = like;
    }

    @Override
    public void run(final Callback callback) {
        // The callback argument is not passed on.
        new ServerClient().deleteLike(app, like.id);
    }
}
