/*
 * Writes the config timestamp through the activity and, once that write completes, reads the
 * stored value once. The read fills ProtectedActivity.lastAlertTime and lastCheckTime and finishes
 * the task. query() starts this chain and returns null. execute only stores the callback, so it
 * must run before the read returns for the callback to be told.
 */
package br.com.welvilio.intoyou.network;

import android.util.Log;

import br.com.welvilio.intoyou.base.FirebaseBaseActivity;
import br.com.welvilio.intoyou.base.ProtectedActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.Query;

import java.util.Calendar;

public class ServerTimeTask extends FirebaseTask {

    public ServerTimeTask(FirebaseBaseActivity context) {
        super(context);
    }

    /**
     * Set by execute and read when the timestamp read returns. If it is still null then, finish
     * marks the task done without notifying anyone.
     */
    Callback callback;

    @Override
    public void execute(final DataSnapshot dataSnapshot, final Callback callback) {
        Log.d(getClass().getName(), "FIREBASETASK CALLBACK");

        this.callback = callback;
    }

    @Override
    public Query query() {

        Log.d(getClass().getName(), "FIREBASETASK QUERY");

        app.setConfigTimestamp(new OnCompleteListener() {
            @Override
            public void onComplete(com.google.android.gms.tasks.Task task) {
                app.getConfigTimestampRef().addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        ProtectedActivity.lastAlertTime = Calendar.getInstance().getTimeInMillis();
                        ProtectedActivity.lastCheckTime = Calendar.getInstance().getTimeInMillis();

                        // A stored value is cast to Long and replaces the local clock reading in
                        // lastCheckTime only; lastAlertTime keeps the local time.
                        if (dataSnapshot != null && dataSnapshot.getValue() != null)
                            ProtectedActivity.lastCheckTime = (Long) dataSnapshot.getValue();

                        finish(callback);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // On a cancelled read both times fall back to the local clock, and the
                        // task still finishes.
                        ProtectedActivity.lastAlertTime = Calendar.getInstance().getTimeInMillis();
                        ProtectedActivity.lastCheckTime = Calendar.getInstance().getTimeInMillis();

                        finish(callback);
                    }
                });
            }
        });

        return null;
    }
}
