// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInApi (Google Play services 11.x).
// The sign-in screen belongs to the Play services app, which a host does not have: whoever plays
// that screen hands back an intent whose extras "id" and "idToken" describe the chosen account.
// Without an "id" the sign-in failed.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")
                .setPackage(client.getContext().getPackageName());
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra("id") == null) {
            return new GoogleSignInResult(null);
        }
        return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra("idToken")));
    }

    /**
     * Nothing is cleared here; the library signs the account out before it reports success.
     */
    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }
}
