// Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase Authentication 11.x): accounts and
// the signed-in user are kept in memory for the life of the process. The returned tasks are
// already complete, successful or failed.
package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private final Map<String, FirebaseUser> usersByEmail = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, FirebaseUser> googleUsers = new HashMap<>();
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized Task<AuthResult> signInAnonymously() {
        return signedIn(new FirebaseUser(newUid(), true));
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = usersByEmail.get(email);
        // An unknown email and a wrong password give the same plain failure here, where the real
        // library reports them as different exceptions.
        if (user == null || !passwords.get(email).equals(password)) {
            return Tasks.forException(new Exception("There is no user with this email and password."));
        }
        return signedIn(user);
    }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        // No password rule is checked here, where the real service refuses passwords shorter than
        // six characters.
        if (usersByEmail.containsKey(email)) {
            return Tasks.forException(new Exception("The email address is already in use by another account."));
        }
        FirebaseUser user = new FirebaseUser(newUid(), false);
        user.email = email;
        usersByEmail.put(email, user);
        passwords.put(email, password);
        return signedIn(user);
    }

    /**
     * A Google ID token is a JWT: its middle part, base64url JSON, names the account ("sub") and
     * gives its "email" and "name". The token's signature is not checked.
     */
    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        JSONObject claims;
        try {
            claims = new JSONObject(new String(Base64.decode(credential.idToken.split("\\.")[1], Base64.URL_SAFE), "UTF-8"));
        } catch (Exception e) {
            return Tasks.forException(new Exception("The supplied auth credential is malformed.", e));
        }
        String subject = claims.optString("sub");
        if (subject.isEmpty()) {
            return Tasks.forException(new Exception("The supplied auth credential names no account."));
        }
        FirebaseUser user = googleUsers.get(subject);
        if (user == null) {
            user = new FirebaseUser(newUid(), false);
            googleUsers.put(subject, user);
        }
        user.email = claims.optString("email", null);
        user.displayName = claims.optString("name", null);
        return signedIn(user);
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    private Task<AuthResult> signedIn(FirebaseUser user) {
        currentUser = user;
        return Tasks.<AuthResult>forResult(new AuthResult() {
        });
    }

    private static String newUid() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
