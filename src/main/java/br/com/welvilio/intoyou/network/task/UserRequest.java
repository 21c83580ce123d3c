package br.com.welvilio.intoyou.network.task;

import br.com.welvilio.intoyou.api.ServerClient;
import br.com.welvilio.intoyou.base.FirebaseBaseActivity;
import br.com.welvilio.intoyou.model.user.Like;

/**
 * Sends the whole Like through submitLike. The callback argument is not passed on.
 */
public class UserRequest extends ApiTask {
    public Like like;

    public UserRequest(FirebaseBaseActivity context, Like like) {
        super(context);
        this.like = like;
    }

    @Override
    public void run(final Callback callback) {
        // like is passed as given, null included.
        new ServerClient().submitLike(app, like);
    }
}
