/*
 * Loads a signed-in user's profile, new chat messages and unread recent-activity count from
 * Firebase and a server client, keeps the results in static fields, and reports them through
 * navCallback or, when the app is not resumed, through notifications. start resets state, brings
 * the database online, and either fetches the profile, which then starts the message and activity
 * loads, or runs those loads directly when the cached profile matches the user. Each profile,
 * message and activity request adds to pendingRequests and to completedRequests when it finishes,
 * and goOfflineIfIdle takes the database offline once they match. updateBadges replays stored
 * counts and deferred messages once a navCallback exists.
 */
package br.com.welvilio.intoyou.base.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import br.com.welvilio.intoyou.MainActivity;
import br.com.welvilio.intoyou.R;
import br.com.welvilio.intoyou.api.ResultCallback;
import br.com.welvilio.intoyou.api.ServerClient;
import br.com.welvilio.intoyou.base.FirebaseBaseActivity;
import br.com.welvilio.intoyou.base.ProtectedActivity;
import br.com.welvilio.intoyou.model.SafeList;
import br.com.welvilio.intoyou.model.response.UserIdList;
import br.com.welvilio.intoyou.model.user.Activity2;
import br.com.welvilio.intoyou.model.user.ContactStatus;
import br.com.welvilio.intoyou.model.user.Message;
import br.com.welvilio.intoyou.model.user.UserProfile;
import br.com.welvilio.intoyou.util.CalendarUtils;
import br.com.welvilio.intoyou.util.NotificationHelper;
import br.com.welvilio.intoyou.util.Prefs;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps messages, counts and flags in static fields so other classes read them without binding.
 * goOfflineIfIdle compares pendingRequests with completedRequests.
 */
public class FirebaseService extends BaseService {
    public static FirebaseUser currentUser;
    public static FirebaseDatabase database;
    /**
     * Replaced by a new list on each message load rather than cleared, and passed as is to
     * navCallback.showMessages.
     */
    public static List<Message> newMessages = new SafeList<>();
    public static List<Activity2> recentActivities = new SafeList<>();
    public static List<ContactStatus> blockedUsers = new SafeList<>();
    public static UserProfile profile;
    /**
     * Recomputed by loadRecentActivity from the cached activity list and shown by updateBadges.
     */
    public static int unreadActivityCount = 0;
    public static FirebaseAuth auth;
    public static boolean initialized = false;
    /**
     * Each request adds one here before it is sent, and completedRequests gets one when its
     * callback finishes, so equal values mean nothing counted is still in flight.
     */
    public static int pendingRequests = 0;
    public static int completedRequests = 0;
    /**
     * Set when messages arrive while navCallback is null, so updateBadges can deliver them once a
     * callback exists.
     */
    private static boolean chatListPending;
    private static boolean activityListPending;
    /**
     * Id of the foreground notification posted in onCreate.
     */
    private final int notificationId = 856654;

    /**
     * Resets the counters and initialized first, so goOfflineIfIdle does nothing until a branch below
     * sets initialized again.
     */
    public static void start(final Context context) {
        initialized = false;
        pendingRequests = 0;
        completedRequests = 0;
        if (database == null) {
            database = FirebaseDatabase.getInstance();
        }
        // Called on every start because goOfflineIfIdle may have taken the connection offline
        // after an earlier run.
        database.goOnline();
        if (auth == null) {
            auth = FirebaseAuth.getInstance();
        }
        if (auth != null) {
            currentUser = auth.getCurrentUser();
        }
        // Loading only goes ahead when a current user exists and it is not anonymous.
        if (currentUser != null && !currentUser.isAnonymous()) {
            final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            remoteConfig.setConfigSettings(new FirebaseRemoteConfigSettings.Builder().build());
            remoteConfig.setDefaults(R.xml.remote_config_defaults);
            // The argument is the cache expiration in seconds, 86400 being one day, so a fetch
            // within a day of the last one may use cached values; activateFetched makes
            // successfully fetched values active.
            remoteConfig.fetch(86400L).addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    if (task.isSuccessful()) {
                        remoteConfig.activateFetched();
                    }
                }
            });

            // The activity object is only a holder for auth, database, user and remote config, so
            // its getNewMessagesForUser query and firebaseUser field can be used here; it is not
            // launched.
            FirebaseBaseActivity firebaseBaseActivity = new ClickableBase();
            firebaseBaseActivity.auth = auth;
            firebaseBaseActivity.database = database;
            firebaseBaseActivity.firebaseUser = currentUser;
            firebaseBaseActivity.remoteConfig = remoteConfig;

            try {
                // The first start for a user fetches the profile, which then loads messages and
                // activity. Later starts for the same user reuse the cached profile and load
                // directly.
                if (profile == null || !profile.id.equals(currentUser.getUid())) {
                    // Receives the static instance, set in BaseService.onCreate, not the context
                    // argument, so a running service must exist.
                    loadProfile(instance, firebaseBaseActivity, remoteConfig);
                } else {
                    // The cached profile fills ProtectedActivity.user only when that is empty and
                    // never overwrites it.
                    if (ProtectedActivity.user == null)
                        ProtectedActivity.user = profile;
                    loadMessages(firebaseBaseActivity, remoteConfig);
                    loadRecentActivity(firebaseBaseActivity, remoteConfig);
                    // Set after both loads have added to pendingRequests, so goOfflineIfIdle compares
                    // counters that already include them.
                    initialized = true;
                    goOfflineIfIdle();
                }
            } catch (Exception e) {
                FirebaseCrash.report(e);
            }
        }
    }

    public static void loadMessages(FirebaseBaseActivity firebaseBaseActivity, final FirebaseRemoteConfig remoteConfig) {
        // Counted before the query is attached; both onDataChange and onCancelled count it
        // complete.
        pendingRequests++;

        // limitToLast(100) applies to the top-level children, which the loop reads as senders, so
        // at most 100 senders are read while the messages under each are not capped.
        firebaseBaseActivity.getNewMessagesForUser().limitToLast(100).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                try {
                    if (snapshot != null && snapshot.getValue() != null) {
                        Log.i(getClass().getName(), "serviceGetNewMessages");
                        newMessages = new SafeList<>();
                        final List<String> userIds = new ArrayList<>();
                        // Reads two levels: one entry per sender, whose key goes into userIds,
                        // each holding message entries.
                        for (DataSnapshot sender : snapshot.getChildren()) {
                            userIds.add(sender.getKey());
                            for (DataSnapshot message : sender.getChildren()) {
                                Message msg = message.getValue(Message.class);
                                // The message id comes from the entry key, not from the mapped
                                // value.
                                msg.id = message.getKey();
                                newMessages.add(msg);
                            }
                        }
                        if (newMessages.size() > 0) {
                            // The sender keys are sent as a JSON array; for userIds ["a","b"] and
                            // a response listing "b", every message whose senderId is "b" is
                            // dropped below.
                            new ServerClient().loadRemovedUsers(instance, new com.google.gson.Gson().toJson(userIds), new ResultCallback() {
                                @Override
                                public void onResult(Object response) {
                                    if (response != null) {
                                        if (response instanceof UserIdList) {
                                            UserIdList userIdList = (UserIdList) response;
                                            // The map is used only as a set of removed user ids
                                            // for constant-time lookups.
                                            Map<String, String> userMap = new HashMap<>();
                                            for (String userId : userIdList.listUsers)
                                                userMap.put(userId, userId);

                                            List<Message> removeList = new ArrayList<>();
                                            for (Message msg : newMessages) {
                                                if (userMap.containsKey(msg.senderId))
                                                    removeList.add(msg);
                                            }

                                            // Matches are collected first and removed afterwards,
                                            // so newMessages is not changed while it is being
                                            // iterated.
                                            newMessages.removeAll(removeList);
                                        }
                                    }
                                    // A null or non-UserIdList response skips the filtering, so
                                    // all loaded messages are kept.
                                    if (newMessages.size() > 0) {
                                        if (navCallback != null) {
                                            chatListPending = false;
                                            navCallback.showMessages(newMessages);
                                            navCallback.setBadgeText(R.id.drawer_nav_chats, String.valueOf(newMessages.size()));
                                        } else {
                                            // With no callback the messages wait for updateBadges,
                                            // and a notification is posted only when the app is
                                            // not in the foreground.
                                            chatListPending = true;
                                            if (!ProtectedActivity.appResumed) {
                                                Intent intent = new Intent(instance, MainActivity.class);
                                                intent.putExtra("fragment", "fragmentChatList");
                                                String title = instance.getString(R.string.notification_new_message_title);
                                                String message = "";
                                                // One message gives the single-message text; three
                                                // give the multiple-message format filled with 3;
                                                // the empty default is never used here because the
                                                // list is not empty.
                                                if (newMessages.size() == 1)
                                                    message = instance.getString(R.string.snackbar_new_message);
                                                else if (newMessages.size() > 1)
                                                    message = String.format(instance.getString(R.string.snackbar_new_message_multiple), newMessages.size());

                                                // The preference is stored as a string and defaults
                                                // to "true" when unset; the timestamp records when a
                                                // message notification was last shown.
                                                if (Prefs.getString(instance, "prefPushNotifications", "true").equals("true")) {
                                                    // Messages use 4008 and activity uses 4009, so
                                                    // Android does not replace one kind of notification
                                                    // with the other.
                                                    NotificationHelper.showNotification(instance, title, message, 4008, intent);
                                                    Prefs.putLong(instance, "prefPushNotificationsMessage", Calendar.getInstance().getTimeInMillis());
                                                }
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    } else {
                        // No new messages are left: the ones kept from the last load are dropped.
                        newMessages = new SafeList<>();
                    }
                } catch (Exception e) {
                    FirebaseCrash.report(e);
                }
                // Counted after the snapshot is processed, even if processing threw, and without
                // waiting for the loadRemovedUsers response started above.
                completedRequests++;
                goOfflineIfIdle();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                completedRequests++;
                goOfflineIfIdle();
            }
        });
    }

    public static void loadProfile(BaseService service, final FirebaseBaseActivity firebaseBaseActivity, final FirebaseRemoteConfig remoteConfig) {
        // Counted before the request; the null-response branch and the UserProfile branch of the
        // callback each count it complete.
        pendingRequests++;

        if (!currentUser.getUid().isEmpty()) {
            new ServerClient().loadUserProfile(service, firebaseBaseActivity.firebaseUser.getUid(), new ResultCallback() {
                @Override
                public void onResult(Object response) {
                    if (response != null) {
                        if (response instanceof UserProfile) {
                            profile = (UserProfile) response;
                            if (ProtectedActivity.user == null)
                                ProtectedActivity.user = profile;
                            // An empty profile id skips the message and activity loads, so only
                            // this request's own count is completed.
                            if (!profile.id.isEmpty()) {
                                try {
                                    loadMessages(firebaseBaseActivity, remoteConfig);
                                    loadRecentActivity(firebaseBaseActivity, remoteConfig);
                                } catch (Exception e) {
                                    FirebaseCrash.report(e);
                                }
                            }

                            // Counted complete after the follow-up loads have added their own
                            // pending counts, so goOfflineIfIdle cannot see equal counters too early.
                            completedRequests++;
                            initialized = true;
                            goOfflineIfIdle();
                        }
                    } else {
                        // A failed load leaves nothing more to wait for.
                        completedRequests++;
                        initialized = true;
                        goOfflineIfIdle();
                    }
                }
            });
        }
    }

    /**
     * navCallback must be set before this is called, because every branch calls it without a null
     * check; an empty string clears a badge.
     */
    public static void updateBadges() {
        if (newMessages.size() > 0)
            navCallback.setBadgeText(R.id.drawer_nav_chats, String.valueOf(newMessages.size()));
        else
            navCallback.setBadgeText(R.id.drawer_nav_chats, "");
        // Delivers messages that arrived while no callback was set, and only once, since the flag
        // is then cleared.
        if (chatListPending) {
            navCallback.showMessages(newMessages);
            chatListPending = false;
        }

        if (unreadActivityCount > 0)
            navCallback.setBadgeText(R.id.drawer_nav_recent_activity, String.valueOf(unreadActivityCount));
        else
            navCallback.setBadgeText(R.id.drawer_nav_recent_activity, "");
    }

    /**
     * Sends the request only when no activity notification was shown on the current day, the time
     * is within active hours and push notifications are on; otherwise it adds nothing to
     * pendingRequests and unreadActivityCount keeps its previous value.
     */
    public static void loadRecentActivity(final FirebaseBaseActivity firebaseBaseActivity, final FirebaseRemoteConfig remoteConfig) {
        // notification
        long lastNotification = Prefs.getLong(instance, "prefPushNotificationsRecentActivity", 0);
        // With no stored timestamp the default 0 gives a calendar at the epoch, which is not the
        // same day, so the first run can go ahead.
        Calendar calLastNotification = Calendar.getInstance();
        calLastNotification.setTimeInMillis(lastNotification);
        boolean sameDay = CalendarUtils.isSameDay(calLastNotification, Calendar.getInstance()); // já enviou hoje
        boolean withinActiveHours = CalendarUtils.isWithinActiveHours(Calendar.getInstance());
        if (!sameDay && withinActiveHours) {
            if (Prefs.getString(instance, "prefPushNotifications", "true").equals("true")) {
                // Counted only on this path, so skipped requests never hold goOfflineIfIdle back.
                pendingRequests++;
                new ServerClient().loadActivities(instance, firebaseBaseActivity.firebaseUser.getUid(), new ResultCallback() {
                    @Override
                    public void onResult(Object response) {
                        if (response != null) {
                            // The unread count comes from ProtectedActivity.recentActivityCache, counted
                            // afresh on each run; the response is only checked for null.
                            unreadActivityCount = 0;
                            for (Activity2 item : ProtectedActivity.recentActivityCache) {
                                if (!item.read)
                                    unreadActivityCount++;
                            }
                            if (unreadActivityCount > 0) {
                                if (navCallback != null) {
                                    activityListPending = false;
                                    navCallback.setBadgeText(R.id.drawer_nav_recent_activity, String.valueOf(unreadActivityCount));
                                } else {
                                    activityListPending = true;
                                    if (!ProtectedActivity.appResumed) {
                                        // The count must exceed the remote config minimum: with a
                                        // minimum of 3, four unread items notify and three do not.
                                        if (unreadActivityCount > remoteConfig.getDouble("recentactivity_count_unread_min")) {
                                            Intent intent = new Intent(instance, MainActivity.class);
                                            intent.putExtra("fragment", "fragmentRecentActivity");
                                            String title = instance.getString(R.string.notification_multiple_msg_desc);
                                            String message = unreadActivityCount == 1 ? instance.getString(R.string.notification_new_recentactivity) : String.format(instance.getString(R.string.notification_new_recentactivity_multiple), unreadActivityCount);

                                            if (Prefs.getString(instance, "prefPushNotifications", "true").equals("true")) {
                                                NotificationHelper.showNotification(instance, title, message, 4009, intent);
                                                Prefs.putLong(instance, "prefPushNotificationsRecentActivity", Calendar.getInstance().getTimeInMillis());
                                            }
                                        }
                                    }
                                }
                            }

                            completedRequests++;
                            goOfflineIfIdle();
                        } else {
                            // A failed load is counted complete too.
                            completedRequests++;
                            goOfflineIfIdle();
                        }
                    }
                });
            }
        }
    }

    /**
     * Example from a fresh start: loadProfile makes pending 1; its callback starts messages and
     * activity, making pending 3, then completes itself, so completed is 1 and nothing happens;
     * after both loads finish completed is 3, the counters match and the database goes offline.
     */
    public static void goOfflineIfIdle() {
        if (initialized && pendingRequests == completedRequests) {
            // While the app is resumed the connection stays online even when all requests are
            // done.
            if (!ProtectedActivity.appResumed) {
                if (database != null) {
                    database.goOffline();
                }
            }
        }
    }

    @Override
    public void onCreate() {
        try {
            // Must run before start, because it sets instance, which start and the loads use for
            // the server client, preferences and strings.
            super.onCreate();

            // From Android O on, the service is put in the foreground with the helper's default
            // notification before any loading starts.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                startForeground(notificationId, NotificationHelper.buildDefaultNotification(FirebaseService.this));
            }

            start(this);
        } catch (Exception e) {
            FirebaseCrash.report(e);
        }
    }
}
