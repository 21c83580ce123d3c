/*
 * Signs the user in with Google or with a username and password on Firebase Auth, then returns
 * through restoreOriginalIntent. onClick starts the chosen flow and shows a modal progress dialog.
 * The Google result arrives in onActivityResult, and the e-mail result in Firebase completion
 * listeners. The failure paths and onStop close that dialog. The e-mail form starts hidden.
 */
package br.com.welvilio.intoyou;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.common.SignInButton;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

import br.com.welvilio.intoyou.base.DrawerActivity;
import br.com.welvilio.intoyou.util.AnalyticsHelper;

public class SignInActivity extends DrawerActivity implements View.OnClickListener, com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener {

    private SignInButton googleSignInButton;
    private ViewGroup emailLoginLayout;

    private TextView usernameField;
    private TextView passwordField;

    /**
     * Appended to the typed username to build the e-mail address given to Firebase Auth.
     */
    private String emailDomain = "@fakemail.com";
    private String username;
    private String password;

    private Button emailSignInButton;
    private Button deleteAccountButton;

    private ProgressDialog progressDialog;


    // Signs in with the fake e-mail account and the typed password, creating it if the sign in fails
    private void signInOrRegisterEmail() {

        username = usernameField.getText().toString().trim();
        password = passwordField.getText().toString();

        // Every space is removed, not just the outer ones; for example, " jo ann " becomes "jo
        // ann" after trim and "joann" here.
        username = username.replace(" ", "");

        auth.signInWithEmailAndPassword(username + emailDomain, password)
                .addOnCompleteListener(this, new com.google.android.gms.tasks.OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(com.google.android.gms.tasks.Task<AuthResult> task) {

                        resetState();

                        if (!task.isSuccessful()) {
                            auth.createUserWithEmailAndPassword(username + emailDomain, password)
                                    .addOnCompleteListener(currentActivity, new com.google.android.gms.tasks.OnCompleteListener<AuthResult>() {
                                        @Override
                                        public void onComplete(com.google.android.gms.tasks.Task<AuthResult> task) {
                                            // On success the flow leaves the screen; on failure
                                            // only the progress dialog closes, and the form stays.
                                            if (task.isSuccessful()) restoreOriginalIntent(null);
                                            else progressDialog.dismiss();
                                        }
                                    });
                        } else {
                            restoreOriginalIntent(null);
                        }
                    }
                });
    }

    private void signInEmail() {

        username = usernameField.getText().toString().trim();
        password = passwordField.getText().toString();

        auth.signInWithEmailAndPassword(username + emailDomain, password)
                .addOnCompleteListener(this, new com.google.android.gms.tasks.OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(com.google.android.gms.tasks.Task<AuthResult> task) {

                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 9001 carries the Google sign-in result; this method only closes the dialog
        // on failure, and success is not handled here.
        switch (requestCode) {
            case 9001:
                com.google.android.gms.auth.api.signin.GoogleSignInResult result = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInResultFromIntent(data);

                if (result != null) {
                    if (!result.isSuccess()) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves to the main activity rather than returning to the screen that opened
        // sign-in.
        goToMainActivity();
    }

    @Override
    public void onClick(View view) {

        if (view == googleSignInButton) {
            AnalyticsHelper.logEvent(activity,"sign_in_conversion");

            startGoogleSignIn(R.id.buttonSignInGoogle, R.id.layoutLoading);
        } else if (view == emailSignInButton) {
            signInOrRegisterEmail();
        } else if (view == deleteAccountButton) {
            // Returns before the progress dialog, so this button shows no waiting state.
            signInEmail();

            return;
        } else {
            super.onClick(view);

            return;
        }

        // The listeners were added with this activity, so they run on the main thread after
        // onClick returns and progressDialog is already assigned when they dismiss it; the dialog
        // cannot be cancelled by the user.
        progressDialog = ProgressDialog.show(currentActivity, "", currentActivity.getString(R.string.task_please_wait), false, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);

        if (isFinishing())
            return;

        setupToolbar(R.menu.menu_empty);

        setTitle(getResources().getString(R.string.txt_signIn));


        AnalyticsHelper.logEvent(activity,"sign_in_show");


        // Google Sign In
        googleSignInButton = (SignInButton) findViewById(R.id.buttonSignInGoogle);
        googleSignInButton.setOnClickListener(this);

        emailLoginLayout = (ViewGroup) findViewById(R.id.layoutLoginEmail);

        usernameField = (TextView)findViewById(R.id.etFakeUsername);
        passwordField = (TextView)findViewById(R.id.etFakePassword);

        emailSignInButton = (Button)findViewById(R.id.btnSignInEmail);
        emailSignInButton.setOnClickListener(this);

        deleteAccountButton = (Button)findViewById(R.id.btnDeleteEmailAccount);
        deleteAccountButton.setOnClickListener(this);

        emailLoginLayout.setVisibility(View.GONE);


        // auth is assigned here, before any click or the auto login below can use it.
        auth = FirebaseAuth.getInstance();


        // The launching intent can start the Google flow at once, without a tap.
        boolean autoLogin = getIntent().getBooleanExtra("autoLogin", false);
        if (autoLogin) {
            startGoogleSignIn(R.id.buttonSignInGoogle, R.id.layoutLoading);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Closes the dialog when the activity stops, so it is not left showing after a flow has
        // moved away from the screen.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
