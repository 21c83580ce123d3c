/*
 * Base state shared by the app's background tasks: the owning activity, a started flag, a finished
 * flag and a list of Steps. create maps a class name to a new instance for six supported classes
 * and returns null for any other name. A task finishes either directly through finish or through
 * tryFinish, which waits until started is set and every step is done.
 */
package br.com.welvilio.intoyou.network;

import br.com.welvilio.intoyou.base.FirebaseBaseActivity;
import br.com.welvilio.intoyou.model.SafeList;
import br.com.welvilio.intoyou.network.task.DistanceRequest;
import br.com.welvilio.intoyou.network.task.ProfileRequest;
import br.com.welvilio.intoyou.network.task.TimedRequest;
import br.com.welvilio.intoyou.network.task.TimestampRequest;

import java.util.List;

public abstract class Task {
    public boolean finished = false;
    public List<Step> steps = new SafeList<>();
    public boolean started = false;
    public FirebaseBaseActivity app;

    public Task(FirebaseBaseActivity context) {
        app = context;
    }

    /**
     * Matching compares against Class.getName(), so className must be the fully qualified name; a
     * simple name returns null.
     */
    public static Task create(String className, FirebaseBaseActivity context) {
        if (className.equals(FirebaseSetupTask.class.getName()))
            return new FirebaseSetupTask(context);
        if (className.equals(ServerTimeTask.class.getName()))
            return new ServerTimeTask(context);
        if (className.equals(TimestampRequest.class.getName()))
            return new TimestampRequest(context);
        if (className.equals(TimedRequest.class.getName()))
            return new TimedRequest(context);
        if (className.equals(DistanceRequest.class.getName()))
            return new DistanceRequest(context);
        if (className.equals(ProfileRequest.class.getName()))
            return new ProfileRequest(context);

        return null;
    }

    public void finish(Callback callback) {
        // finished is set before the callback runs, so the callback already sees isFinished() as
        // true. Each call to finish invokes the callback again.
        finished = true;
        if (callback != null)
            callback.onComplete();
    }

    public boolean isFinished() {
        return finished;
    }

    // Finishes the task once it has been started and every step is done.
    public boolean tryFinish(Callback callback) {
        // This local shadows the field, which changes only through finish. With started true and
        // steps [done, not done], the loop stops at the second step and returns false; with
        // started true and no steps, the task finishes at once.
        boolean finished = true;
        if (started) {
            for (Step step : steps) {
                if (!step.done) {
                    finished = false;
                    break;
                }
            }
        } else {
            finished = false;
        }
        if (finished) {
            finish(callback);
        }
        return finished;
    }

    public interface Callback {
        void onComplete();
    }

    /**
     * Step is an inner class, so each step belongs to a Task instance and is created from inside
     * one.
     */
    public class Step {
        public boolean done = false;
    }
}
