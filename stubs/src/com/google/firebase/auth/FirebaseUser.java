// Stand-in for com.google.firebase.auth.FirebaseUser (Firebase Authentication 11.x): an account
// known to the in-memory FirebaseAuth.
package com.google.firebase.auth;

public class FirebaseUser {

    private final String uid;
    private final boolean anonymous;
    String email;
    String displayName;

    FirebaseUser(String uid, boolean anonymous) {
        this.uid = uid;
        this.anonymous = anonymous;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isAnonymous() {
        return anonymous;
    }
}
