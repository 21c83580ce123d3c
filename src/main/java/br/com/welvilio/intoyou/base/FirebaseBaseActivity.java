/*
 * Sets up the shared Firebase clients (auth, realtime database, storage, analytics and remote
 * config), builds the database paths under IntoYou/prod used for chat messages and block lists,
 * and decides which screen a starting activity must go to first. onCreate creates the clients,
 * calls checkSession to set loggedIn, and then, unless the current activity is LoadingActivity,
 * asks buildStartupBundle for a redirect and starts it. buildStartupBundle walks an ordered chain
 * of checks where the first one that fires builds the returned bundle and the later ones are
 * skipped. The stage counter and the queue flags it advances live outside this class. saveMessage
 * fans each message out to per-pair nodes so that both users see the same thread.
 */
package br.com.welvilio.intoyou.base;

import android.os.Bundle;
import android.view.View;

import br.com.welvilio.intoyou.AppUpdateActivity;
import br.com.welvilio.intoyou.LoadingActivity;
import br.com.welvilio.intoyou.PassionsEditActivity;
import br.com.welvilio.intoyou.PostEditActivity;
import br.com.welvilio.intoyou.ProfileEditActivity;
import br.com.welvilio.intoyou.ProfileFilterActivity;
import br.com.welvilio.intoyou.ProfilePermissionLocationActivity;
import br.com.welvilio.intoyou.ProfilePictureViewPagerActivity;
import br.com.welvilio.intoyou.R;
import br.com.welvilio.intoyou.RetentionIntroAppActivity;
import br.com.welvilio.intoyou.SignInActivity;
import br.com.welvilio.intoyou.model.SafeList;
import br.com.welvilio.intoyou.model.common.IdWrapper;
import br.com.welvilio.intoyou.model.user.Message;
import br.com.welvilio.intoyou.network.FirebaseSetupTask;
import br.com.welvilio.intoyou.network.ServerTimeTask;
import br.com.welvilio.intoyou.network.task.DistanceRequest;
import br.com.welvilio.intoyou.network.task.ProfileRequest;
import br.com.welvilio.intoyou.network.task.TimedRequest;
import br.com.welvilio.intoyou.util.AnalyticsHelper;
import br.com.welvilio.intoyou.util.PermissionHelper;
import br.com.welvilio.intoyou.util.Prefs;
import br.com.welvilio.intoyou.view.dialog.DialogBuilder;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.crash.FirebaseCrash;

import java.util.HashMap;
import java.util.Map;

public abstract class FirebaseBaseActivity extends BaseAdActivity {

    /**
     * Refreshed from auth in onCreate and checkSession; null or anonymous counts as having no real
     * session.
     */
    public FirebaseUser firebaseUser;

    /**
     * Set to this in onCreate, so anonymous listeners and subclasses can reach the activity as a
     * context.
     */
    public FirebaseBaseActivity activity;

    /**
     * Each client below is created in onCreate only while its field is still null, so a value
     * already set on this instance is kept.
     */
    public com.google.firebase.remoteconfig.FirebaseRemoteConfig remoteConfig;
    public FirebaseAnalytics analytics;
    public FirebaseAuth auth;
    public com.google.firebase.database.FirebaseDatabase database;
    public com.google.firebase.database.DatabaseReference rootRef;
    public com.google.firebase.storage.FirebaseStorage storage;

    public com.google.firebase.database.DatabaseReference getProdRef() {
        // Root of all production data; every message, block and config path in this class hangs
        // off this node.
        return database.getReference("IntoYou").child("prod");
    }

    public String getDevConfigString() {
        // push() only generates a unique key on the client and writes nothing, so this returns a
        // fresh key string under dev0/config without storing data there.
        return database.getReference("IntoYou").child("dev0").child("config").push().getKey();
    }

    public com.google.firebase.database.DatabaseReference getConfigTimestampRef() {
        return getProdRef().child("config").child("timestamp");
    }

    public com.google.firebase.database.DatabaseReference getMessagesRef() {
        return getProdRef().child("messages");
    }

    public com.google.firebase.database.DatabaseReference getAllMessagesRef() {
        // Full history, laid out as all/{owner}/{other}/{messageId}, with one copy per side of the
        // conversation.
        return getMessagesRef().child("all");
    }

    public com.google.firebase.database.DatabaseReference getNewMessagesRef() {
        // Unread messages, laid out as new/{receiver}/{sender}/{messageId}.
        return getMessagesRef().child("new");
    }

    public com.google.firebase.database.DatabaseReference getLastMessagesRef() {
        // Latest message per pair, laid out as last/{owner}/{other}, holding a single message
        // object rather than a list.
        return getMessagesRef().child("last");
    }

    public com.google.firebase.database.DatabaseReference getBlockedUsersRef() {
        return getMessagesRef().child("usersBlocked");
    }

    public com.google.firebase.database.DatabaseReference getLastMessagesForUser() {
        // Requires user to be non-null with its id set, because no check is made here; the same
        // holds for the other per-user helpers below.
        return getLastMessagesRef().child(user.id);
    }

    public com.google.firebase.database.DatabaseReference getNewMessagesForUser() {
        return getNewMessagesRef().child(user.id);
    }

    public String generatePushKey(com.google.firebase.database.DatabaseReference rootRef) {
        // The key is generated locally by push(); keys made by one client sort by creation time,
        // which is what the key-ordered queries below rely on.
        return rootRef.push().getKey();
    }

    /**
     * Writes one message to five places. For sender A, receiver B and new key k these are
     * all/A/B/k, all/B/A/k, new/B/A/k, last/A/B and last/B/A. The same key is used for every copy
     * so both threads share child ids. The message object is changed in place, because its id
     * field is set here, and callers see that id after the call.
     */
    public void saveMessage(Message message) {
        com.google.firebase.database.DatabaseReference messagesRef = getAllMessagesRef()
                .child(message.senderId)
                .child(message.receiverId);
        // Must run before any write, because every path and value below uses message.id.
        message.id = generatePushKey(messagesRef);
        messagesRef.child(message.id).setValue(message);
        getAllMessagesRef()
                .child(message.receiverId)
                .child(message.senderId)
                .child(message.id)
                .setValue(message);
        getNewMessagesRef()
                .child(message.receiverId)
                .child(message.senderId)
                .child(message.id)
                .setValue(message);

        // Each last node is cleared and then overwritten with this message, once for each
        // direction of the pair.
        messagesRef = getLastMessagesRef()
                .child(message.senderId)
                .child(message.receiverId);
        messagesRef.removeValue();
        messagesRef.setValue(message);

        messagesRef = getLastMessagesRef()
                .child(message.receiverId)
                .child(message.senderId);
        messagesRef.removeValue();
        messagesRef.setValue(message);
    }

    /**
     * Exchanges the Google ID token for a Firebase credential and signs in. When the task
     * completes, resetState and restoreOriginalIntent(null) run whether sign-in succeeded or
     * failed, because the listener does not look at the task result.
     */
    public void signInWithGoogle(final GoogleSignInAccount googleAccount) {
        try {
            // The second argument is the access token, passed as null, so only the ID token is
            // used.
            final com.google.firebase.auth.AuthCredential authCredential = GoogleAuthProvider.getCredential(googleAccount.getIdToken(), null);
            if (auth != null && authCredential != null) {
                // Passing this activity scopes the listener to its lifecycle, so the Tasks API
                // drops the listener when the activity stops.
                auth.signInWithCredential(authCredential).addOnCompleteListener(this, new com.google.android.gms.tasks.OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(com.google.android.gms.tasks.Task task) {
                        resetState();
                        restoreOriginalIntent(null);
                    }
                });
            }
        } catch (Exception ex) {
            // Any exception, such as a null account, is reported to Firebase crash reporting, and
            // the sign-in silently does not happen.
            FirebaseCrash.report(ex);
        }
    }

    public void setConfigTimestamp(com.google.android.gms.tasks.OnCompleteListener completionListener) {
        Map updates = new HashMap();
        // ServerValue.TIMESTAMP is a placeholder that the database replaces with its own clock
        // when the write lands, so the stored time does not depend on the device clock.
        updates.put("timestamp", com.google.firebase.database.ServerValue.TIMESTAMP);

        // updateChildren changes only the timestamp child, so other children of config are left as
        // they are.
        getProdRef().child("config").updateChildren(updates).addOnCompleteListener(completionListener);
    }

    public com.google.firebase.database.DatabaseReference getBlockedUsersForUser() {
        return getBlockedUsersRef().child(user.id);
    }

    public com.google.firebase.database.Query getRecentMessages(String fromUserId) {
        // The thread from fromUserId, as stored under the current user's side, capped at the last
        // 100 children in key order; with push keys these are the 100 newest messages.
        return getAllMessagesRef().child(user.id).child(fromUserId).limitToLast(100);
    }

    /**
     * Returns the bundle for the first startup step still needed, or null when none applies. A
     * returned bundle names the screen to open under extraEntreActivityClass and, for
     * LoadingActivity, lists task class names under extraTasksList. haveGrantedLogged records that
     * the current screen is already where a check would send the user, and it then stops every
     * later check. Setting force lets loading steps be queued even when called from
     * LoadingActivity.
     */
    public Bundle buildStartupBundle(boolean force) {
        boolean haveGrantedLogged = false;
        Bundle bundle = null;
        // The skipSearches extra sets the flag up front, so every check after the version check is
        // skipped.
        if (getIntent().getBooleanExtra("skipSearches", false)) {
            haveGrantedLogged = true;
        }

        try {
            // Example: versionCode 40 with config_app_minversion 42 routes to AppUpdateActivity
            // unless that is already the current screen. A versionCode of 0 never triggers the
            // update. Any exception here, such as a null resolved activity, leaves the bundle as
            // it was.
            int version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            double versionMin = activity.remoteConfig.getDouble("config_app_minversion");
            if (version > 0 && version < versionMin) {
                if (getIntent().resolveActivity(currentActivity.getPackageManager()).getClassName().equals(AppUpdateActivity.class.getName())) {
                    haveGrantedLogged = true;
                } else {
                    bundle = new Bundle();
                    try {
                        bundle.putSerializable("extraEntreActivityClass", AppUpdateActivity.class);
                    } catch (Exception ex) {
                    }
                }
            }
        } catch (Exception ex) {
        }

        // Queues the server time task through LoadingActivity while either lastCheckTime or
        // lastAlertTime is still -1; this step does not depend on loggedIn.
        if (bundle == null && !haveGrantedLogged && (lastCheckTime == -1 || lastAlertTime == -1) && (force || isNotCurrentActivity(LoadingActivity.class))) {
            bundle = new Bundle();
            SafeList tasks = new SafeList();
            tasks.add(ServerTimeTask.class.getName());
            bundle.putSerializable("extraTasksList", tasks);
            bundle.putSerializable("extraEntreActivityClass", LoadingActivity.class);
        }

        if (bundle == null && !haveGrantedLogged) {
            // If any of the three search filter prefs is still at its -1 default, the user goes to
            // ProfileFilterActivity; being on that screen already lets the check pass.
            int lookingFor = Prefs.getInt(this, "prefGenderInterested", -1);
            int agemin = Prefs.getInt(this, "preAgeMinInterested", -1);
            int agemax = Prefs.getInt(this, "preAgeMaxInterested", -1);
            if (lookingFor == -1 || agemin == -1 || agemax == -1) {
                if (!getIntent().resolveActivity(currentActivity.getPackageManager()).getClassName().equals(ProfileFilterActivity.class.getName())) {
                    bundle = new Bundle();
                    bundle.putSerializable("extraEntreActivityClass", ProfileFilterActivity.class);
                } else {
                    haveGrantedLogged = true;
                }
            }
        }
        // loggedIn is set to true by checkSession once a usable session is found. So the steps in
        // this block only run for a signed-in user.
        if (loggedIn) {
            if (bundle == null && !haveGrantedLogged) {
                boolean locationFine = PermissionHelper.hasPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION);
                boolean locationCoarse = PermissionHelper.hasCoarseLocation(this);

                // Redirects only when fine or coarse location is missing and locationAsked is
                // still false; the location screen itself is let through.
                if ((!locationFine || !locationCoarse) && !locationAsked) {
                    if (!getIntent().resolveActivity(currentActivity.getPackageManager()).getClassName().equals(ProfilePermissionLocationActivity.class.getName())) {
                        bundle = new Bundle();
                        bundle.putSerializable("extraEntreActivityClass", ProfilePermissionLocationActivity.class);
                    } else {
                        haveGrantedLogged = true;
                    }
                }
            }
            if (bundle == null && !haveGrantedLogged) {
                // startupStage acts as the stage counter for this block: 0 loads the profile, 1
                // checks profile status, 2 checks passions. Each stage either redirects or
                // advances the counter, so a skipped stage falls into the next check in the same
                // call.
                if (startupStage == 0 && (force || isNotCurrentActivity(LoadingActivity.class))) {
                    // The init analytics event is logged only on the call that queues the profile
                    // load.
                    AnalyticsHelper.logInitEvent(this);
                    bundle = new Bundle();
                    SafeList tasks = new SafeList();
                    tasks.add(ProfileRequest.class.getName());
                    bundle.putSerializable("extraTasksList", tasks);
                    bundle.putSerializable("extraEntreActivityClass", LoadingActivity.class);
                    startupStage++;
                }
            }

            if (bundle == null && !haveGrantedLogged) {

                // Stage 1 sends a user with status 0 to ProfileEditActivity, unless one of the
                // four profile editing screens is already open, in which case the check passes.
                // Any other status, or a null user, moves on to stage 2 in this same call.
                if (startupStage == 1) {

                    if (user != null && user.status == 0) {

                        if (
                                !getIntent().resolveActivity(currentActivity.getPackageManager()).getClassName().equals(ProfilePictureViewPagerActivity.class.getName()) &&
                                        !getIntent().resolveActivity(currentActivity.getPackageManager()).getClassName().equals(ProfileEditActivity.class.getName()) &&
                                        !getIntent().resolveActivity(currentActivity.getPackageManager()).getClassName().equals(PostEditActivity.class.getName()) &&
                                        !getIntent().resolveActivity(currentActivity.getPackageManager()).getClassName().equals(PassionsEditActivity.class.getName())
                        ) {
                            bundle = new Bundle();
                            bundle.putSerializable("extraEntreActivityClass", ProfileEditActivity.class);
                        } else {
                            haveGrantedLogged = true;
                        }
                    } else {
                        startupStage++;
                    }
                }
            }

            if (bundle == null && !haveGrantedLogged) {
                if (startupStage == 2) {

                    // Stage 2 sends a user with an empty passions list to PassionsEditActivity.
                    // Otherwise the counter moves to 3, after which no stage check in this block
                    // matches again.
                    if (user != null && user.passions.isEmpty()) {
                        if (!getIntent().resolveActivity(currentActivity.getPackageManager()).getClassName().equals(PassionsEditActivity.class.getName())) {
                            bundle = new Bundle();
                            bundle.putSerializable("extraEntreActivityClass", PassionsEditActivity.class);
                        } else {
                            haveGrantedLogged = true;
                        }
                    } else {
                        startupStage++;
                    }
                }
            }
        }
        if (bundle == null && !haveGrantedLogged) {

            // homeListsQueued is set as soon as the bundle is built, so the timed and distance tasks
            // are queued once per flag reset.
            if (!homeListsQueued && (force || isNotCurrentActivity(LoadingActivity.class))) {
                bundle = new Bundle();
                SafeList tasks = new SafeList();
                tasks.add(TimedRequest.class.getName());
                tasks.add(DistanceRequest.class.getName());
                bundle.putSerializable("extraTasksList", tasks);
                bundle.putSerializable("extraEntreActivityClass", LoadingActivity.class);
                homeListsQueued = true;
            }
        }
        if (bundle == null && !haveGrantedLogged) {
            // The retention intro is last in the chain and fires while alertIntroAppShowed is
            // still at its -1 default and the intro is not already the current screen.
            if (
                    Prefs.getInt(this, "alertIntroAppShowed", -1) == -1 &&
                            !getIntent().resolveActivity(currentActivity.getPackageManager()).getClassName().equals(RetentionIntroAppActivity.class.getName())
                    ) {
                bundle = new Bundle();
                bundle.putSerializable("extraEntreActivityClass", RetentionIntroAppActivity.class);
            }
        }

        return bundle;
    }

    public com.google.firebase.database.DatabaseReference getBlockedUserRef(String userBlocked) {
        // Node for one block entry; blockUser writes an IdWrapper there and unblockUser removes
        // it.
        return getBlockedUsersRef().child(user.id).child(userBlocked);
    }

    public void removeNewMessage(String toUserId) {
        getNewMessagesRef().child(user.id).child(toUserId).removeValue();
    }

    /**
     * Deletes only the current user's side of the thread, the unread list and the last message;
     * the other user's copies written by saveMessage remain.
     */
    public void removeConversation(String toUserId) {
        if (user != null && !user.id.isEmpty()) {
            getAllMessagesRef().child(user.id).child(toUserId).removeValue();
            getNewMessagesRef().child(user.id).child(toUserId).removeValue();
            getLastMessagesRef().child(user.id).child(toUserId).removeValue();
        }
    }

    public void blockUser(String userBlocked) {
        // Does nothing when there is no current user or its id is empty.
        if (user != null && !user.id.isEmpty()) {
            IdWrapper iw = new IdWrapper(userBlocked);
            getBlockedUsersRef().child(user.id).child(userBlocked).setValue(iw);
        }
    }

    public void unblockUser(String userBlocked) {
        getBlockedUsersRef().child(user.id).child(userBlocked).removeValue();
    }

    @Override
    public void showError(String text) {
        // The error text is not shown to the user here; it is only logged as an analytics event.
        AnalyticsHelper.logEvent(this,  text);
    }

    /*
        Authorization
     */
    public boolean ensureLoggedIn() {
        boolean result = loggedIn;
        if (!loggedIn) {

            AnalyticsHelper.logEvent(activity, "user_create_show");

            final DialogBuilder dialog = new DialogBuilder(this);
            dialog.setMessage(getString(R.string.profile_not_logged))
                    .setPositiveButton(getString(R.string.profile_create_yes), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            AnalyticsHelper.logEvent(activity, "user_create_conversion");
                            startActivityWithOrigin(SignInActivity.class, null);
                        }
                    })
                    .setNegativeButton(getString(R.string.profile_create_no), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    })
                    .setCancelable(true)
                    .show();
        }
        return result;
    }

    @Override
    public void signOutFirebase() {
        // Ends the Firebase session first, then runs logout.
        auth.signOut();
        logout();
    }

    /**
     * Sets loggedIn from the current Firebase user. A null or anonymous user counts as signed out
     * and starts LoadingActivity with FirebaseSetupTask, and syncRunning keeps a second call from
     * launching another setup while one is pending. A null auth goes to the main activity and
     * leaves loggedIn unchanged.
     */
    public void checkSession() {
        if (auth != null) {
            firebaseUser = auth.getCurrentUser();
            if (firebaseUser == null || firebaseUser.isAnonymous()) {
                if (!syncRunning) {
                    loggedIn = false;

                    syncRunning = true;
                    Bundle b = new Bundle();
                    SafeList tasks = new SafeList();
                    tasks.add(FirebaseSetupTask.class.getName());
                    b.putSerializable("extraTasksList", tasks);
                    startActivityWithOrigin(LoadingActivity.class, b);
                }
            } else {
                loggedIn = true;
            }
        } else {
            goToMainActivity();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;

        if (analytics == null) {
            analytics = FirebaseAnalytics.getInstance(this);
        }
        // auth and firebaseUser are refreshed together when either is null.
        if (auth == null || firebaseUser == null) {
            auth = FirebaseAuth.getInstance();
            firebaseUser = auth.getCurrentUser();
        }

        if (database == null || rootRef == null) {
            database = com.google.firebase.database.FirebaseDatabase.getInstance();
            rootRef = database.getReference();

        }
        // The database instance is shared, so after a previous activity's onPause takes it
        // offline, this activity's onCreate, onStart and onResume bring it back online.
        database.goOnline();

        if (storage == null) {
            storage = com.google.firebase.storage.FirebaseStorage.getInstance();
        }

        // Remote config is set up once per instance: defaults come from remote_config_defaults, a
        // fetch runs, and fetched values are activated only on success. Reads made before
        // activation see the defaults or earlier values.
        if (remoteConfig == null) {
            remoteConfig = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();

            com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings configSettings = new com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings.Builder()
                    .build();

            remoteConfig.setConfigSettings(configSettings);
            remoteConfig.setDefaults(R.xml.remote_config_defaults);

            // Developer mode fetches with no caching (0 s); otherwise a cached result up to 86400
            // s old, one day, is reused.
            long cacheExpiration = remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled() ? 0L : 86400L;

            remoteConfig.fetch(cacheExpiration).addOnCompleteListener(this, new com.google.android.gms.tasks.OnCompleteListener<Void>() {
                @Override
                public void onComplete(com.google.android.gms.tasks.Task<Void> task) {
                    if (task.isSuccessful()) {
                        remoteConfig.activateFetched();
                    }
                }
            });
        }

        io.fabric.sdk.android.Fabric.with(this, new com.crashlytics.android.Crashlytics());
        // Crashlytics starts on every onCreate, but user id, email and username are attached only
        // when a user is already loaded.
        if (user != null) {
            com.crashlytics.android.Crashlytics.setUserIdentifier(user.id);
            com.crashlytics.android.Crashlytics.setUserEmail(user.email);
            com.crashlytics.android.Crashlytics.setUserName(user.username);
        }

        // checkSession runs before buildStartupBundle because that method reads the loggedIn flag
        // it sets.
        if (!isFinishing()) {
            checkSession();
        }
        // No redirect is made while the current activity is LoadingActivity. Elsewhere, force is
        // false, so loading steps are queued only when LoadingActivity is not the current screen.
        if (!getIntent().resolveActivity(currentActivity.getPackageManager()).getClassName().equals(LoadingActivity.class.getName())) {
            if (!isFinishing()) {

                Bundle bundle = buildStartupBundle(false);
                if (bundle != null) {
                    startActivityWithOrigin((Class) bundle.get("extraEntreActivityClass"), bundle);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Takes the shared database connection offline whenever this activity pauses.
        database.goOffline();
    }

    @Override
    protected void onResume() {
        super.onResume();

        database.goOnline();
    }

    @Override
    public void onStart() {
        super.onStart();
        database.goOnline();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
