/*
 * Signs in anonymously through app.auth and finishes the task once that sign-in completes, whether
 * it succeeded or failed. execute registers one Step, starts the sign-in, marks the task started
 * and then calls tryFinish. The completion listener marks the step done and calls tryFinish again.
 * query returns null, so no database query backs this task.
 */
package br.com.welvilio.intoyou.network;

import android.util.Log;

import br.com.welvilio.intoyou.base.FirebaseBaseActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.database.Query;

/**
 * Finishes only after the OnCompleteListener registered on app.auth.signInAnonymously() fires.
 */
public class FirebaseSetupTask extends FirebaseTask {
    public FirebaseSetupTask(FirebaseBaseActivity context) {
        super(context);
    }

    @Override
    public void execute(final DataSnapshot dataSnapshot, final Callback callback) {

        Log.d(getClass().getName(), "FIREBASETASK CALLBACK");

        final Step step = new Step();
        steps.add(step);
        app.auth.signInAnonymously().addOnCompleteListener(app, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(com.google.android.gms.tasks.Task<AuthResult> task) {
                step.done = true;
                tryFinish(callback);
            }
        });
        // started is set only after the listener is registered. The tryFinish below finishes the
        // task if the step is already done, and otherwise returns false so the listener can finish
        // it.
        started = true;

        tryFinish(callback);
    }

    @Override
    public Query query() {

        Log.d(getClass().getName(), "FIREBASETASK QUERY");

        return null;
    }
}
