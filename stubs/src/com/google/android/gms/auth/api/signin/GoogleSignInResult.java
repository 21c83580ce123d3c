// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInResult (Google Play services
// 11.x): the outcome of a sign-in, with the account when it succeeded.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInResult {

    private final GoogleSignInAccount account;

    GoogleSignInResult(GoogleSignInAccount account) {
        this.account = account;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }

    public boolean isSuccess() {
        return account != null;
    }
}
