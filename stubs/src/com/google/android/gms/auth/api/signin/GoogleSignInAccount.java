// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInAccount (Google Play services
// 11.x): the signed-in Google account.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String idToken;

    GoogleSignInAccount(String idToken) {
        this.idToken = idToken;
    }

    public String getIdToken() {
        return idToken;
    }
}
