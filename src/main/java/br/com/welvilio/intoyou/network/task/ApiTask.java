/*
 * Base for tasks that call the server: subclasses start a request in run, and wrapCallback turns a
 * Task.Callback into a ResultCallback that finishes this task on any result, ignoring the result
 * object.
 */
package br.com.welvilio.intoyou.network.task;

import br.com.welvilio.intoyou.api.ResultCallback;
import br.com.welvilio.intoyou.base.FirebaseBaseActivity;
import br.com.welvilio.intoyou.network.Task;

public abstract class ApiTask extends Task {
    public ApiTask(FirebaseBaseActivity context) {
        super(context);
    }

    public abstract void run(Callback callback);

    public ResultCallback wrapCallback(final Task.Callback callback) {
        return new ResultCallback() {

            @Override
            public void onResult(Object object) {
                finish(callback);
            }
        };
    }
}
