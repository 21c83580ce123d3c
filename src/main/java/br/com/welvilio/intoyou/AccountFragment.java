/*
 * Shows the account screen with two buttons, sign out and delete profile, and each opens a
 * confirmation dialog before it acts. onCreateView inflates the layout, keeps both buttons in
 * fields and registers the fragment as their click listener. onClick tells the buttons apart by
 * comparing the clicked view with those fields, so onCreateView must run before any click is
 * handled. Sign out calls the host activity directly, while delete first runs a KeyRequest for the
 * current user and signs out when that request completes.
 */
package br.com.welvilio.intoyou;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.welvilio.intoyou.base.ProtectedActivity;
import br.com.welvilio.intoyou.base.fragment.BaseFragment;
import br.com.welvilio.intoyou.network.Task;
import br.com.welvilio.intoyou.network.task.KeyRequest;
import br.com.welvilio.intoyou.view.FancyButton;
import br.com.welvilio.intoyou.view.dialog.DialogBuilder;

public class AccountFragment extends BaseFragment implements View.OnClickListener {

    private FancyButton signOutButton;
    private FancyButton deleteButton;

    /**
     * Arguments are set to an empty Bundle so the fragment always has a non-null arguments object,
     * even though nothing is read from it here.
     */
    public static AccountFragment newInstance() {

        AccountFragment fragment = new AccountFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {

        // Declared final so the anonymous button listeners can capture it and dismiss the same
        // dialog they belong to; each branch assigns it exactly once.
        final DialogBuilder dialog;

        // Compares by reference with the fields set in onCreateView; any other view falls through
        // both branches and nothing happens.
        if (v == signOutButton) {
            dialog = new DialogBuilder(getContext());
            dialog
                    .setMessage(getString(R.string.account_log_out_areyousure))
                    .setPositiveButton(getString(R.string.account_log_out), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            activity.signOut();
                        }
                    })
                    .setNegativeButton(getString(R.string.account_cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    }).setCancelable(true).show();
        } else if (v == deleteButton) {
            dialog = new DialogBuilder(getContext());
            dialog
                    .setMessage(getString(R.string.account_delete_profile_dialog))
                    .setPositiveButton(getString(R.string.account_delete_profile), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // With no signed-in user there is no id to send, so the user is taken
                            // to the main activity instead of running the request.
                            if (ProtectedActivity.user == null) {
                                activity.goToMainActivity();
                            } else {
                                // Sign-out waits for the request's completion callback, so the
                                // session stays open until KeyRequest reports that it has
                                // finished.
                                new KeyRequest(activity, ProtectedActivity.user.id)
                                        .run(new Task.Callback() {
                                            @Override
                                            public void onComplete() {
                                                activity.signOut();
                                            }
                                        });
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.account_cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    }).setCancelable(true).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_account, container, false);

        signOutButton = (FancyButton) root.findViewById(R.id.btnSignOut);
        signOutButton.setOnClickListener(this);

        deleteButton = (FancyButton) root.findViewById(R.id.btnDeleteProfile);
        deleteButton.setOnClickListener(this);

        return root;
    }

}
