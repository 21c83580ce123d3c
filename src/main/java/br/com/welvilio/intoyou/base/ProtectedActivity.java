/*
 * Base for activities that need a signed-in session. It keeps the logged-in user and the session
 * caches and flags in static fields, so every instance of every subclass reads and clears the same
 * state. On each resume it looks up the snackbar host, starts the Firebase service below Android O
 * when a user is set, and lets only the main activity receive service callbacks. Navigation
 * helpers either relaunch an activity in a cleared task while recording where it came from, so
 * restoreOriginalIntent can return there, or restart the current intent with an isRestart marker
 * that onResume replays. resetState and logout empty the shared state on sign-out.
 */
package br.com.welvilio.intoyou.base;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;

import br.com.welvilio.intoyou.LoadingActivity;
import br.com.welvilio.intoyou.MainActivity;
import br.com.welvilio.intoyou.R;
import br.com.welvilio.intoyou.api.ServerClient;
import br.com.welvilio.intoyou.base.callback.NavigationCallback;
import br.com.welvilio.intoyou.base.service.BaseService;
import br.com.welvilio.intoyou.base.service.FirebaseService;
import br.com.welvilio.intoyou.model.LocalCache;
import br.com.welvilio.intoyou.model.SafeList;
import br.com.welvilio.intoyou.model.user.Activity2;
import br.com.welvilio.intoyou.model.user.ContactStatus;
import br.com.welvilio.intoyou.model.user.Like;
import br.com.welvilio.intoyou.model.user.Message;
import br.com.welvilio.intoyou.model.user.Post;
import br.com.welvilio.intoyou.model.user.UserProfile;
import br.com.welvilio.intoyou.network.task.DistanceRequest;
import br.com.welvilio.intoyou.network.task.TimedRequest;
import br.com.welvilio.intoyou.network.task.TimestampRequest;
import br.com.welvilio.intoyou.util.Snackbars;

import com.google.firebase.crash.FirebaseCrash;

import java.util.List;

public abstract class ProtectedActivity extends BaseActivity implements NavigationCallback, ActivityCallbacks, Refreshable {

    /**
     * Static, so it is shared by all activities; null means nobody is signed in, which onResume
     * checks before starting the service and to blank the drawer badges.
     */
    public static UserProfile user;

    public LocalCache session;
    /**
     * Each activity instance gets its own client; it is not shared through the static state.
     */
    public ServerClient serverClient = new ServerClient();

    public CoordinatorLayout coordinatorLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Clears the static callback so the service holds no reference to a paused activity;
        // onResume sets it again only for MainActivity.
        BaseService.navCallback = null;

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reset on every resume, so showMessages can show at most one snackbar per resume.
        snackbarShown = false;

        // Looked up again on each resume so it matches the current content view; findViewById
        // gives null if the layout has no view with this id.
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        try {

            // Inicia o FirebaseService somente se nao estiver executando, o usuario estiver logado
            // e a versao do Android for anterior ao O
            if (!FirebaseService.isRunning() && user != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

                startService(new Intent(this, FirebaseService.class));

            }

            // Define o callback do servico somente para a atividade principal
            if (this instanceof MainActivity) {
                // Registered before updateBadges runs; every other activity clears it, so at most
                // one activity is the target at a time.
                BaseService.navCallback = this;
                FirebaseService.updateBadges();
            } else {
                BaseService.navCallback = null;
            }

            // Sem usuario logado, limpa os itens de chats e atividade recente do menu
            if (user == null && this instanceof MainActivity) {

                setBadgeText(R.id.drawer_nav_chats, "");
                setBadgeText(R.id.drawer_nav_recent_activity, "");

            }

            // Reinicio pedido por restartActivity: reprocessa o intent atual

            //noinspection ConstantConditions
            if(getIntent().getBooleanExtra("isRestart", false)) {
                // Replays the intent as a result with request code 2000, so the coordinator lookup
                // in onActivityResult runs and subclasses can react. The isRestart extra stays on
                // this intent, so each later resume of the restarted instance replays it as well.
                onActivityResult(2000, RESULT_CANCELED, getIntent());
            }

        } catch (Exception anyErr) {

            // Any failure in the resume steps is reported and swallowed, so the activity still
            // resumes.
            FirebaseCrash.report(anyErr);

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data != null) {

            // A non-null result intent triggers a fresh lookup of the snackbar host.
            coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        }

    }

    /**
     * A null bundle gives an intent with no extras.
     */
    public Intent createIntent(Class<?> activityName, Bundle bundle) {

        Intent returnIntent = new Intent(this, activityName);

        if (bundle != null) {
            returnIntent.putExtras(bundle);
        }

        return returnIntent;

    }

    public void startActivityWithOrigin(Class<?> activityToStart, Bundle extrasToPass) {

        Bundle returnBundle = new Bundle();
        if(extrasToPass != null) {
            returnBundle.putAll(extrasToPass);
        }

        // The entreActivity marker makes isNotCurrentActivity return false for the launched
        // activity.
        returnBundle.putString("entreActivity", "entreActivity");
        returnBundle.putBundle("origIntentExtras", getIntent().getExtras());
        // The class name is resolved through currentActivity's package manager, and
        // restoreOriginalIntent later loads it with Class.forName.
        returnBundle.putString("origIntentClass", getIntent().resolveActivity(currentActivity.getPackageManager()).getClassName());
        Intent intent = createIntent(activityToStart, returnBundle);
        // New task plus clear task leaves the launched activity alone in its task, and finish
        // drops this one as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();

    }

    public void restartActivity(Bundle extrasToPass) {

        // Reuses the same intent object, so the merged extras and isRestart also stay on this
        // activity's intent.
        Intent restartIntent = getIntent();

        if(extrasToPass != null) {
            restartIntent.putExtras(extrasToPass);
        }

        restartIntent.putExtra("isRestart", true);

        startActivity(restartIntent);
        finish();

    }

    public void restoreOriginalIntent(Bundle extras) {

        // Without origIntentClass, which only startActivityWithOrigin adds, the activity simply
        // finishes.
        String originalActivity = getIntent().getStringExtra("origIntentClass");

        if(originalActivity != null) {

            try {

                Bundle restored = getIntent().getBundleExtra("origIntentExtras");

                if(extras != null) {
                    if(restored == null) restored = new Bundle();
                    // putAll lets the passed extras overwrite same-key values from the original
                    // extras; for example, a restored "id" of 1 and a passed "id" of 2 give 2.
                    restored.putAll(extras);
                }

                startActivity(createIntent(Class.forName(originalActivity), restored));
                finish();

            } catch (Exception anyErr) {

                // If the class cannot be loaded or the start fails, the activity just finishes and
                // nothing is relaunched.
                finish();

            }

        } else {

            finish();

        }

    }

    /**
     * Keeps the user, the login flags and the like, recent activity, pending and archive caches. The
     * lists are replaced rather than cleared, so code holding the old lists keeps the old data.
     */
    public void resetSessionState() {

        // Unlike resetState, this leaves loggedIn, syncRunning, initialized, dataLoaded and user
        // untouched.
        homeListsQueued = false;
        contactsLoaded = false;
        groupsLoaded = false;
        mediaLoaded = false;

        lastRefreshTime = 0;

        startupStage = 0;
        hasPendingSync = false;

        chatsPending = false;
        contactsPending = false;
        groupsPending = false;
        mediaPending = false;
        notificationsPending = false;

        // Reseta o cache da sessao
        chatCache = new SafeList<>();
        recentUserCache = new SafeList<>();
        nearbyCache = new SafeList<>();
        mapUserCache = new SafeList<>();

        favoriteCache = new SafeList<>();
        crushCache = new SafeList<>();
        postCache = new SafeList<>();

        startupStage = 0;

        // The home lists and the feed start over with their emptied lists
        DistanceRequest.saveLastDistance(this, 0);
        TimedRequest.lastTime = 0;
        TimestampRequest.lastTime = 0;

    }

    /**
     * Full sign-out reset: every flag and cache that resetSessionState clears, plus the login
     * flags, the user and the like, recent activity, pending and archive caches. lastCheckTime,
     * lastAlertTime and locationAsked are not reset.
     */
    public void resetState() {

        loggedIn = false;
        syncRunning = false;

        chatsPending = false;
        contactsPending = false;
        groupsPending = false;
        mediaPending = false;

        homeListsQueued = false;
        contactsLoaded = false;
        mediaLoaded = false;
        groupsLoaded = false;

        startupStage = 0;
        hasPendingSync = false;
        initialized = false;

        notificationsPending = false;

        user = null;

        // Reseta o cache da sessao
        chatCache = new SafeList<>();
        recentUserCache = new SafeList<>();
        nearbyCache = new SafeList<>();
        mapUserCache = new SafeList<>();

        favoriteCache = new SafeList<>();
        crushCache = new SafeList<>();
        postCache = new SafeList<>();

        likeCache = new SafeList<>();
        recentActivityCache = new SafeList<>();
        pendingCache = new SafeList<>();
        archiveCache = new SafeList<>();

        lastRefreshTime = 0;
        dataLoaded = false;

        // The nearby and around-the-world pages and the feed start over with their emptied lists
        DistanceRequest.saveLastDistance(this, 0);
        TimedRequest.lastTime = 0;
        TimestampRequest.lastTime = 0;

    }

    public void logout() {

        loggedIn = false;
        syncRunning = false;

        // The service is stopped before the user is cleared, and then the app returns to a fresh
        // main activity in a cleared task.
        stopService(new Intent(this, FirebaseService.class));
        resetState();

        goToMainActivity();

    }

    public void signOut() {
        // Signs out of Google first, then Firebase; neither call touches the cached session state,
        // which logout clears.
        signOutGoogle();
        signOutFirebase();
    }

    public void goToMainActivity() {

        Intent mainIntent = createIntent(MainActivity.class, new Bundle());
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 4007 comes back through onActivityResult; the new-task and clear-task flags
        // drop every other activity in the task.
        startActivityForResult(mainIntent, 4007);

    }

    /**
     * These statics live as long as the process and are emptied only by resetState or, partly, by
     * resetSessionState.
     */
    public static boolean dataLoaded = false;
    public static boolean chatsPending = false;
    public static boolean contactsPending = false;
    public static boolean groupsPending = false;
    public static boolean mediaPending = false;
    public static boolean notificationsPending = false;

    public static SafeList<UserProfile> chatCache = new SafeList<>();
    public static SafeList<UserProfile> recentUserCache = new SafeList<>();
    public static SafeList<UserProfile> nearbyCache = new SafeList<>();
    public static SafeList<UserProfile> mapUserCache = new SafeList<>();

    public static SafeList<UserProfile> favoriteCache = new SafeList<>();
    public static SafeList<UserProfile> crushCache = new SafeList<>();
    public static SafeList<Post> postCache = new SafeList<>();
    public static SafeList<Like> likeCache = new SafeList<>();

    public static SafeList<Activity2> recentActivityCache = new SafeList<>();
    public static SafeList<ContactStatus> pendingCache = new SafeList<>();
    public static SafeList<ContactStatus> archiveCache = new SafeList<>();

    public static boolean homeListsQueued = false;
    public static boolean contactsLoaded = false;
    public static boolean groupsLoaded = false;
    public static boolean mediaLoaded = false;

    public static int startupStage = 0;
    public static boolean hasPendingSync = false;
    /**
     * Both start at -1 and neither reset method changes them.
     */
    public static long lastCheckTime = -1;
    public static long lastAlertTime = -1;

    public static long lastRefreshTime = 0;

    public static boolean loggedIn = false;
    public static boolean syncRunning = false;
    public static boolean initialized = false;
    /**
     * Set when the user leaves the location permission screen, so startup does not show it again.
     */
    public static boolean locationAsked = false;

    /**
     * Per instance and cleared on each resume, so a snackbar from another activity does not block
     * this one.
     */
    public boolean snackbarShown;

    @Override
    public void showMessages(List<Message> messages) {

        // An empty list shows nothing; with three messages the plural string is formatted with 3.
        if(!snackbarShown && messages.size() > 0) {

            String text = null;

            if(messages.size() == 1) {
                text = getString(R.string.snackbar_new_message);
            } else {
                text = String.format(getString(R.string.snackbar_new_message_multiple), messages.size());
            }

            try {

                Snackbars.makeNewMessagesSnackbar(ProtectedActivity.this, coordinatorLayout, text).show();
                // Set only after show succeeds, so a failed attempt lets a later call try again.
                snackbarShown = true;

            } catch (Exception e) {

                FirebaseCrash.report(e);

            }

        }

    }

    public boolean isNotCurrentActivity(Class<?> activityClass) {

        // True only when this intent resolves to neither LoadingActivity nor the given class and
        // carries no entreActivity marker, so activities opened through startActivityWithOrigin
        // always get false.
        return (! getIntent().resolveActivity(currentActivity.getPackageManager()).getClassName().equals(LoadingActivity.class.getName())
                && ! getIntent().resolveActivity(currentActivity.getPackageManager()).getClassName().equals(activityClass.getName())
                && getIntent().getStringExtra("entreActivity") == null);

    }

}
