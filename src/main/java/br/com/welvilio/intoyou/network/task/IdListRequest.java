/*
 * Sends the id list to loadCommentUsers as a JSON array serialized by Gson, and finishes the task
 * on any server result. For example, ids a and b are sent as ["a","b"].
 */
package br.com.welvilio.intoyou.network.task;

import br.com.welvilio.intoyou.api.ServerClient;
import br.com.welvilio.intoyou.base.FirebaseBaseActivity;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class IdListRequest extends ApiTask {
    private List<String> ids = new ArrayList<>();

    public IdListRequest(FirebaseBaseActivity context, List<String> idList) {
        super(context);
        this.ids = idList;
    }

    @Override
    public void run(final Callback callback) {
        new ServerClient().loadCommentUsers(app, new Gson().toJson(ids), wrapCallback(callback));
    }
}
