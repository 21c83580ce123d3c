/*
 * Drives LocalCache against the on-disk database dbIntoYou under the activity's database path, and
 * reads rows back with its own raw queries rather than through LocalCache. setUp builds a
 * PostEditActivity, gives it remote config with the app's XML defaults and resets the static
 * cleared flag, so each test starts as if this process had not cleared the cache yet. row()
 * flattens a tMatch row into "status|type|json", so one assertEquals checks all three columns.
 */
package br.com.welvilio.intoyou.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateUtils;

import br.com.welvilio.intoyou.PostEditActivity;
import br.com.welvilio.intoyou.R;
import br.com.welvilio.intoyou.model.user.ProfileLite;
import br.com.welvilio.intoyou.util.Prefs;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The tMatch upsert behind the meet screen and the tSimpleUser expiry. */
@RunWith(RobolectricTestRunner.class)
public class LocalCacheTest {

    private PostEditActivity activity;
    private SQLiteDatabase db;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(PostEditActivity.class).get();
        activity.remoteConfig = FirebaseRemoteConfig.getInstance();
        activity.remoteConfig.setDefaults(R.xml.remote_config_defaults);
        resetCleared();
    }

    /**
     * LocalCache keeps a private static cleared flag that outlives a single test in the same JVM.
     * Setting it back to false by reflection lets clearExpired run its expiry check again.
     */
    private static void resetCleared() throws Exception {
        Field cleared = LocalCache.class.getDeclaredField("cleared");
        cleared.setAccessible(true);
        cleared.set(null, false);
    }

    @Test
    public void saveMatchInsertsWithStatusMinusOneThenUpdates() {
        ProfileLite p = lite("u1", 100L);
        // The first save for a key inserts with status -1, whatever status is passed (here 1). The
        // json keeps only the ProfileLite's u and s.
        LocalCache.saveMatch(activity, p, 1, 1);
        assertEquals("-1|1|{\"u\":100,\"s\":1}", row("u1"));
        p.u = 200L;
        // A second save for the same key updates the row instead of inserting: status becomes 3,
        // and the json is rewritten with u 200.
        LocalCache.saveMatch(activity, p, 3, 1);
        assertEquals("3|1|{\"u\":200,\"s\":1}", row("u1"));
        // types 2 and 3 keep the stored status
        LocalCache.saveMatch(activity, p, 7, 2);
        assertEquals("3|2|{\"u\":200,\"s\":1}", row("u1"));
        // updateStatus changes only the status column and leaves type 2 and the json untouched.
        LocalCache.updateStatus(activity, p, 0);
        assertEquals("0|2|{\"u\":200,\"s\":1}", row("u1"));
        // updateStatus on a key with no row inserts nothing, so row() returns null.
        LocalCache.updateStatus(activity, lite("u2", 1L), 1);
        assertNull(row("u2"));
    }

    @Test
    public void expiredSimpleUserCacheIsClearedOncePerProcess() throws Exception {
        // Trace: the first call (last clear 3 days ago) sets the once-per-process flag, so the
        // second call (8 days ago) deletes nothing and count stays 1. The call after resetCleared
        // deletes the row and stores the current time. The expiry limit therefore lies between
        // three and eight days.
        long now = System.currentTimeMillis();
        Prefs.putLong(activity, "prefCacheLastClear", now - 3 * DateUtils.DAY_IN_MILLIS);
        LocalCache.clearExpired(activity);
        db().execSQL("insert into tSimpleUser (Key, Value) values (?, ?)", new Object[]{"k", "v"});
        Prefs.putLong(activity, "prefCacheLastClear", now - 8 * DateUtils.DAY_IN_MILLIS);
        LocalCache.clearExpired(activity);
        assertEquals(1, count());

        resetCleared();
        LocalCache.clearExpired(activity);
        assertEquals(0, count());
        assertTrue(Prefs.getLong(activity, "prefCacheLastClear", 0) >= now);
    }

    private static ProfileLite lite(String id, long u) {
        ProfileLite p = new ProfileLite();
        p.id = id;
        p.u = u;
        p.s = 1;
        return p;
    }

    private SQLiteDatabase db() {
        if (db == null)
            db = SQLiteDatabase.openDatabase(activity.getDatabasePath("dbIntoYou").getPath(), null, 0);
        return db;
    }

    private String row(String key) {
        try (Cursor c = db().rawQuery("select status, type, json from tMatch where Key = ?", new String[]{key})) {
            // A missing row gives null rather than a string, so absent keys are checked with
            // assertNull.
            return c.moveToFirst() ? c.getInt(0) + "|" + c.getInt(1) + "|" + c.getString(2) : null;
        }
    }

    private int count() {
        // count(*) always yields exactly one row, so moveToFirst needs no check.
        try (Cursor c = db().rawQuery("select count(*) from tSimpleUser", null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }
}
