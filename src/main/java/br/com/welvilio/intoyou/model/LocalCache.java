/*
 * Keeps a local SQLite cache with tables tSimpleUser, tMatch and tMatchToday, reached through a
 * LocalCache held in the activity's session field. Each static entry point first calls
 * clearExpired. That call attaches and opens a session when none is open. Once per process, it
 * also empties tSimpleUser when the number of days set in remote config has passed. saveMatch
 * upserts a ProfileLite as JSON keyed by its id, and updateStatus changes the status of an
 * existing row. Database errors on these paths are swallowed.
 */
package br.com.welvilio.intoyou.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import br.com.welvilio.intoyou.base.FirebaseBaseActivity;
import br.com.welvilio.intoyou.model.user.ProfileLite;
import br.com.welvilio.intoyou.util.CalendarUtils;
import br.com.welvilio.intoyou.util.Prefs;

import com.google.gson.Gson;

import java.util.Calendar;

public class LocalCache {

    private final Context context;
    private DbHelper helper;
    private SQLiteDatabase database;
    /**
     * Static, so both last for the process. DbHelper.onCreate sets created, and cleared stops the
     * expiry check after its first full run.
     */
    private static boolean created, cleared;

    public LocalCache(Context context) {
        this.context = context;
    }

    private LocalCache open() throws SQLException {
        helper = new DbHelper(context);
        database = helper.getWritableDatabase();

        // Tables are created on every open as well as in the helper callbacks, so they exist
        // whichever path opened the database.
        database.execSQL("create table if not exists tSimpleUser (Key text primary key not null, Value text not null);");
        database.execSQL("create table if not exists tMatch (Key text primary key not null, status int not null, type int not null, json text not null);");
        database.execSQL("create table if not exists tMatchToday (Key text primary key not null, json text not null);");

        if (created) {
        }

        return this;
    }

    public static void clearExpired(FirebaseBaseActivity activity) {

        if (activity.session == null || !activity.session.isOpen())
            attach(activity);

        try {

            if (!cleared) {
                double days = activity.remoteConfig.getDouble("config_cache_refresh_days");
                // Example: with days 7 and a last clear 10 days ago, the test is true and the
                // table is emptied. A cache that was never cleared reads the default 0, so its
                // first check clears it. If an exception occurs before cleared is set, the check
                // runs again on the next call.
                if (CalendarUtils.daysBetween(Prefs.getLong(activity, "prefCacheLastClear", 0), Calendar.getInstance().getTimeInMillis()) > days) {
                    activity.session.database.execSQL("delete from tSimpleUser");
                    Prefs.putLong(activity, "prefCacheLastClear", Calendar.getInstance().getTimeInMillis());
                }
                cleared = true;
            }

        } catch (Exception e) {
        }
    }

    public static void updateStatus(FirebaseBaseActivity activity, ProfileLite p, int status) {

        ContentValues values = new ContentValues();

        values.put("Key", p.id);
        values.put("status", status);

        clearExpired(activity);

        try {
            // Update only: a profile with no tMatch row stays absent, and no error is raised.
            activity.session.database.update("tMatch", values, "Key=?", new String[]{p.id});
        } catch (Exception e) {
        }
    }

    public static void saveMatch(FirebaseBaseActivity activity, ProfileLite p, int status, int type) {

        ContentValues values = new ContentValues();

        values.put("Key", p.id);
        values.put("json", new Gson().toJson(p));
        values.put("type", type);

        clearExpired(activity);

        try {

            /* Types 2 and 3 keep the stored status */
            if (type != 2 && type != 3) {
                values.put("status", status);
            }

            // Updates first and inserts only when no row matched. The insert always stores status
            // -1, overwriting any status put above, so a new row never takes the status that was
            // passed in.
            if (activity.session.database.update("tMatch", values, "Key=?", new String[]{p.id}) == 0) {
                values.put("status", -1);
                activity.session.database.insert("tMatch", null, values);
            }

        } catch (Exception e) {
        }
    }

    private static void attach(FirebaseBaseActivity activity) {
        activity.session = new LocalCache(activity);
        activity.session.open();
    }

    private boolean isOpen() {
        return database != null && database.isOpen();
    }

    /**
     * Database dbIntoYou at version 2. onUpgrade only creates missing tables and never drops data.
     */
    private static class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            super(context, "dbIntoYou", null, 2);
        }

        @Override
        public void onCreate(SQLiteDatabase database) {
            database.execSQL("create table if not exists tSimpleUser (Key text primary key not null, Value text not null);");
            database.execSQL("create table if not exists tMatch (Key text primary key not null, status int not null, type int not null, json text not null);");
            database.execSQL("create table if not exists tMatchToday (Key text primary key not null, json text not null);");
            created = true;
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, int version1, int version2) {
            database.execSQL("create table if not exists tSimpleUser (Key text primary key not null, Value text not null);");
            database.execSQL("create table if not exists tMatch (Key text primary key not null, status int not null, type int not null, json text not null);");
            database.execSQL("create table if not exists tMatchToday (Key text primary key not null, json text not null);");
        }
    }
}
