/*
 * PostLimit.tryOpenPostEditor refuses when no user is signed in. Otherwise it compares a per-day
 * count kept in the prefs prefPostAddLastDate and prefPostAddQtde against post_daily_max. When
 * allowed it starts PostEditActivity for a result; when refused it shows a dialog. setUp installs
 * the remote config defaults and a static user u1, which tearDown clears because the static
 * outlives the test.
 */
package br.com.welvilio.intoyou.util;

import android.app.Dialog;
import android.content.Intent;
import android.text.format.DateUtils;
import android.widget.TextView;

import br.com.welvilio.intoyou.PostEditActivity;
import br.com.welvilio.intoyou.R;
import br.com.welvilio.intoyou.base.ProtectedActivity;
import br.com.welvilio.intoyou.model.user.UserProfile;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The daily post limit: remote config post_daily_max (5 in the defaults) per calendar day. */
@RunWith(RobolectricTestRunner.class)
public class PostLimitTest {

    private PostEditActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(PostEditActivity.class).get();
        activity.remoteConfig = FirebaseRemoteConfig.getInstance();
        activity.remoteConfig.setDefaults(R.xml.remote_config_defaults);
        ProtectedActivity.user = new UserProfile();
        ProtectedActivity.user.id = "u1";
    }

    @After
    public void tearDown() {
        ProtectedActivity.user = null;
    }

    @Test
    public void firstPostOpensEditorWithRequestCode3020() {
        assertTrue(PostLimit.tryOpenPostEditor(activity));
        // Robolectric records started intents instead of launching them, so the request code and
        // extras can be read back.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(3020, started.requestCode);
        assertEquals(PostEditActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("u1", started.intent.getStringExtra("userId"));
        assertEquals(1, started.intent.getIntExtra("postType", 0));
    }

    @Test
    public void todaysCountIsLimitedToDailyMax() {
        Prefs.putLong(activity, "prefPostAddLastDate", System.currentTimeMillis());
        Prefs.putInt(activity, "prefPostAddQtde", 4);
        // Trace: a count of 4 is under the max of 5, so opening is allowed. A count of 5 on the
        // same day is refused.
        assertTrue(PostLimit.tryOpenPostEditor(activity));
        Prefs.putInt(activity, "prefPostAddQtde", 5);
        assertFalse(PostLimit.tryOpenPostEditor(activity));
        // Drains the intent left by the allowed call, so the next read shows the refused call
        // started nothing.
        shadowOf(activity).getNextStartedActivityForResult();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.profile_max_posts),
                ((TextView) dialog.findViewById(R.id.tvDialogMessage)).getText().toString());
    }

    @Test
    public void newDayAllowsPostingAgain() {
        // A timestamp one day back falls on an earlier calendar day, so the stored count of 5 no
        // longer blocks posting.
        Prefs.putLong(activity, "prefPostAddLastDate", System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS);
        Prefs.putInt(activity, "prefPostAddQtde", 5);
        assertTrue(PostLimit.tryOpenPostEditor(activity));
    }

    @Test
    public void noUserMeansNoPost() {
        ProtectedActivity.user = null;
        // The refusal starts no activity.
        assertFalse(PostLimit.tryOpenPostEditor(activity));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
