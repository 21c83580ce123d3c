/*
 * Base for tasks tied to the Firebase database: each supplies a Query through query() and handles
 * its DataSnapshot in execute, reporting completion through the Callback.
 */
package br.com.welvilio.intoyou.network;

import br.com.welvilio.intoyou.base.FirebaseBaseActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.Query;

public abstract class FirebaseTask extends Task {
    public FirebaseTask(FirebaseBaseActivity context) {
        super(context);
    }

    public abstract void execute(DataSnapshot dataSnapshot, Callback callback);

    public abstract Query query();
}
