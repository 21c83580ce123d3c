// Stand-in for com.google.firebase.auth.AuthResult (Firebase Authentication 11.x): the result of
// a sign-in task. The app reads nothing from it.
package com.google.firebase.auth;

public interface AuthResult {
}
