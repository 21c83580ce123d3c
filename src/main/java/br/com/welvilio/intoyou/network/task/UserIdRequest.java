package br.com.welvilio.intoyou.network.task;

import br.com.welvilio.intoyou.api.ServerClient;
import br.com.welvilio.intoyou.base.FirebaseBaseActivity;
import br.com.welvilio.intoyou.model.user.Like;

/**
 * user must be non-null; only its id is sent to deleteLike.
 */
public class UserIdRequest extends ApiTask {
    public Like user;

    public UserIdRequest(FirebaseBaseActivity context, Like user) {
        super(context);
        this.user = user;
    }

    @Override
    public void run(final Callback callback) {
        // The callback argument is not passed on.
        new ServerClient().deleteLike(app, user.id);
    }
}
