/*
 * Loads the complete profile for the signed-in Firebase user and installs it as
 * ProtectedActivity.user. A profile with an id is saved back, its gender preference is cached in
 * prefs, and the task finishes once that user's likes have loaded. An empty id builds a new
 * profile from the current auth user, saves it and clears the terms and privacy flags before
 * finishing. A null result, or one that is not a UserProfile, leaves the task unfinished.
 */
package br.com.welvilio.intoyou.network.task;

import br.com.welvilio.intoyou.api.ResultCallback;
import br.com.welvilio.intoyou.api.ServerClient;
import br.com.welvilio.intoyou.base.FirebaseBaseActivity;
import br.com.welvilio.intoyou.base.ProtectedActivity;
import br.com.welvilio.intoyou.model.user.UserProfile;
import br.com.welvilio.intoyou.util.Prefs;

public class ProfileRequest extends ApiTask {
    public ProfileRequest(FirebaseBaseActivity context) {
        super(context);
    }

    @Override
    public void run(final Callback callback) {
        new ServerClient().loadCompleteProfile(app, app.firebaseUser.getUid(), new ResultCallback() {
            @Override
            public void onResult(Object object) {
                if (null != object && object instanceof UserProfile) {
                    ProtectedActivity.user = (UserProfile) object;

                    if (!ProtectedActivity.user.id.isEmpty()) {
                        // The email is copied only when the loaded id equals app.firebaseUser.getUid().
                        if (ProtectedActivity.user.id.equals(app.firebaseUser.getUid()))
                            ProtectedActivity.user.email = app.firebaseUser.getEmail();
                        // The save runs with a null callback, so nothing here waits for it.
                        new SaveProfileRequest(app).run(null);
                        // -1 means no gender is set, so the pref keeps its earlier value.
                        if (ProtectedActivity.user.genderHerHim != -1)
                            Prefs.putInt(app, "prefGenderInterested", ProtectedActivity.user.genderHerHim);
                        // The image flag is reset for each loaded profile.
                        Prefs.putInt(app, "abusePrefImageNotSafe", 0);
                        // The task finishes only after loadLikes answers; its result is ignored
                        // here.
                        app.serverClient.loadLikes(app, ProtectedActivity.user.id, new ResultCallback() {
                            @Override
                            public void onResult(Object object) {
                                finish(callback);
                            }
                        });
                    } else {
                        if (app != null && app.auth != null) {
                            // An empty id means a new profile is built from app.auth.getCurrentUser().
                            app.firebaseUser = app.auth.getCurrentUser();
                            String name;
                            if (app.firebaseUser.getDisplayName() != null)
                                name = app.firebaseUser.getDisplayName();
                            else {
                                // Fall back to the part of the e-mail before "@"
                                name = app.firebaseUser.getEmail();
                                int i = name.indexOf("@");
                                // For an e-mail whose "@" is at index 4, the first four characters
                                // are kept. An e-mail that starts with "@" or has none is kept
                                // whole.
                                if (i > 0)
                                    name = name.substring(0, i);
                            }
                            ProtectedActivity.user = new UserProfile(app, app.firebaseUser.getUid(), name);
                            ProtectedActivity.user.status = 0;
                            new SaveProfileRequest(app).run(null);
                            // A new profile starts with both acceptance flags false.
                            Prefs.putBoolean(app, "prefTermsOfUser", false);
                            Prefs.putBoolean(app, "prefPrivacyPolicy", false);
                        } else {
                            // With no activity or auth, the task goes to the main activity and
                            // still finishes below.
                            app.goToMainActivity();
                        }
                        finish(callback);
                    }
                }
            }
        });
    }
}
