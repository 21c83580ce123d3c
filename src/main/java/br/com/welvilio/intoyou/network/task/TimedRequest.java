/*
 * Loads users around the world from the server, starting from a static time shared by all
 * instances. The time is set to now on the first run and kept after that. The task finishes on any
 * server result.
 */
package br.com.welvilio.intoyou.network.task;

import br.com.welvilio.intoyou.api.ServerClient;
import br.com.welvilio.intoyou.base.FirebaseBaseActivity;

import java.util.Calendar;

public class TimedRequest extends ApiTask {
    public static long lastTime;

    public TimedRequest(FirebaseBaseActivity context) {
        super(context);
    }

    @Override
    public void run(final Callback callback) {
        ServerClient serverClient = new ServerClient();
        // 0 means the time is unset; once it is set, later runs reuse it unless other code changes
        // the public field.
        if (lastTime == 0)
            lastTime = Calendar.getInstance().getTimeInMillis();
        serverClient.loadUsersAroundTheWorld(app,lastTime, wrapCallback(callback));
    }
}
