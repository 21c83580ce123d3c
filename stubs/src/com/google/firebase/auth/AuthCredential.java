// Stand-in for com.google.firebase.auth.AuthCredential (Firebase Authentication 11.x): here only
// the Google kind, which carries the Google ID token.
package com.google.firebase.auth;

public class AuthCredential {

    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
