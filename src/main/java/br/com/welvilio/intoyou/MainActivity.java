/*
 * The main screen, with a drawer and bottom navigation. onCreate picks the first section from the
 * "fragment" extra, counts app starts, and on some counts asks whether the user enjoys the app.
 * The yes and no answers lead to showRateDialog and showFeedbackDialog, and sending feedback shows
 * a thank-you dialog. onResume may offer one billing product in a snackbar, chosen from a stored
 * counter, a random draw and remote config values.
 */
package br.com.welvilio.intoyou;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import br.com.welvilio.intoyou.api.ServerClient;
import br.com.welvilio.intoyou.base.BillingActivity;
import br.com.welvilio.intoyou.base.DrawerActivity;
import br.com.welvilio.intoyou.util.AnalyticsHelper;
import br.com.welvilio.intoyou.util.Prefs;
import br.com.welvilio.intoyou.util.Snackbars;
import br.com.welvilio.intoyou.view.EasyEditText;
import br.com.welvilio.intoyou.view.dialog.DialogBuilder;

public class MainActivity extends DrawerActivity implements View.OnClickListener {

    public void showHome() {
        selectMenuItem(R.id.drawer_nav_home);
    }

    public void showChats() {
        selectMenuItem(R.id.drawer_nav_chats);
    }

    public void showRecentActivity() { selectMenuItem(R.id.drawer_nav_recent_activity); }

    public void showMeet() {
        selectMenuItem(R.id.drawer_nav_meet);
    }

    public void showMatches() {
        selectMenuItem(R.id.drawer_nav_match);
    }

    /**
     * Unlike the other show methods, this one shows AccountFragment directly instead of selecting
     * a drawer item.
     */
    public void showAccount() {
        showFragment(AccountFragment.newInstance());
    }

//--------------------

    @Override
    public void onBackPressed() {
        // Back only toggles the drawer, so the back key never leaves this screen.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Setup runs only when super.onCreate has not already started finishing the activity.
        if (!isFinishing()) {
            String fragmentName = getIntent().getStringExtra("fragment");

            setupToolbar(R.menu.menu_main);

            initBottomNavigation();
            setupDrawer();

            //Hide banner
            boolean hideAds = remoteConfig.getBoolean("config_hide_ads");
            updateAdBanner(hideAds);

            // A missing or unrecognised "fragment" extra falls through to the home section.
            if (fragmentName != null && fragmentName.equals("fragmentChatList")) {
                showChats();
            } else if (fragmentName != null && fragmentName.equals("fragmentRecentActivity")) {
                showRecentActivity();
            } else if (fragmentName != null && fragmentName.equals("fragmentMatches")) {
                showMatches();
            } else {//Default
                selectMenuItem(R.id.drawer_nav_home);
            }

            // Counts app starts and records whether the rating prompt has been shown. Both are
            // kept in Prefs across launches.
            int logincount = Prefs.getInt(this, "dialogRateAppQtde", 0);
            boolean rated = Prefs.getBoolean(this, "dialogRateAppRated", false);

            //Always add +1 as it means the user started the app
            logincount++;
            // The comparison below works in double because the remote value is a double. With a
            // config of 5, starts 5, 10 and 15 give a remainder of 0.0, while start 6 gives 1.0. A
            // config of 0 gives NaN, which never equals 0, so the prompt never shows.
            Prefs.putInt(this, "dialogRateAppQtde", logincount);

            //Only show if not rated yet and the login count is a multiple of the configured value
            if (logincount % activity.remoteConfig.getDouble("config_rate_logincount") == 0 && !rated) {
                AnalyticsHelper.logEvent(activity, "rate_show");

                // Set as soon as the prompt shows, whatever the user answers, so the prompt
                // appears at most once per install of these prefs.
                Prefs.putBoolean(currentActivity, "dialogRateAppRated", true);

                final DialogBuilder dialog = new DialogBuilder(this);
                // Yes leads to the store rating dialog, and no leads to the feedback dialog. Each
                // logs its own analytics event.
                dialog.setMessage(R.string.dialog_rateapp_enjoying)
                        .setPositiveButton(getString(R.string.dialog_rateapp_enjoying_yes), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                AnalyticsHelper.logEvent(activity, "enjoying_yes");
                                showRateDialog();
                            }
                        })
                        .setNegativeButton(getString(R.string.dialog_rateapp_enjoying_no), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        AnalyticsHelper.logEvent(activity, "enjoying_no");
                                        showFeedbackDialog();
                                    }
                        })
                        .setCancelable(true)
                        .show();
            }
        }
    }

    @Override
    protected void onResume() {
        // A random value is drawn on every resume. Only the featured-background branch uses it.
        super.onResume();

        //Show upsells
        double chance = Math.random();
        double minUpsellDays = activity.remoteConfig.getDouble("billing_adfree_count");

        // Once the stored count reaches the remote threshold, the ad-free offer is queried. The
        // random draw is not used in that case.
        if (Prefs.getInt(this, "productidAdfreeQtde", 0) >= minUpsellDays) {
            final String skuAdfree = "adfree";

            querySkuPrice(skuAdfree, new BillingActivity.ResultCallback() {
                @Override
                public void onResult(Object... args) {
                    // The price is used only when the callback's first argument is a String. Any
                    // other result shows nothing.
                    if (args.length > 0 && args[0] instanceof String) {
                        String price = (String) args[0];
                        //Show the snackbar if visible
                        if (visible) {
                            AnalyticsHelper.logEvent(activity, "adfree_show");
                            // The counter is reset only when the snackbar is actually shown. If
                            // the activity is not visible, the count is kept and the offer can
                            // come back on a later resume.
                            Prefs.putInt(activity, "productidAdfreeQtde", 0);
                            String message = String.format(getString(R.string.snackbar_adfree_billing), price);
                            Snackbars.makeBillingSnackbar(activity, coordinatorLayout, message, skuAdfree, "adfree_conversion").show();
                            snackbarShown = true;
                        }
                    }
                }
            });

        } else if (chance < 0.15 && loggedIn && user != null) {
            // Reached only when the adfree branch is skipped. chance < 0.15 picks about 15% of
            // those resumes, and only while loggedIn is set and user is non-null.
            final String skuFeaturedBg = "featured_bg";

            querySkuPrice(skuFeaturedBg, new BillingActivity.ResultCallback() {
                @Override
                public void onResult(Object... args) {
                    if (args.length > 0 && args[0] instanceof String) {
                        String price = (String) args[0];
                        //Show the snackbar if visible
                        if (visible) {
                            AnalyticsHelper.logEvent(activity, "featuredBg_show");
                            String message = String.format(getString(R.string.snackbar_featuredbg_billing), price);
                            Snackbars.makeBillingSnackbar(activity, coordinatorLayout, message, skuFeaturedBg, "featuredBg_conversion").show();
                            snackbarShown = true;
                        }
                    }
                }
            });

        }
    }

    /**
     * Accepting opens the rating link from a string resource with ACTION_VIEW and logs a
     * conversion. Declining only closes the dialog.
     */
    public void showRateDialog() {
        final DialogBuilder dialog = new DialogBuilder(this);
        dialog.setLayout(R.layout.view_rate)
                .setPositiveButton(getString(R.string.dialog_rateapp_yes), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(currentActivity.getResources().getString(R.string.dialog_rateapp_link)));
                        currentActivity.startActivity(intent);

                        AnalyticsHelper.logEvent(activity, "rate_conversion");
                    }
                })
                .setNegativeButton(getString(R.string.dialog_rateapp_no), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                })
                .setCancelable(true)
                .show();
    }

    /**
     * The thank-you dialog shows before the feedback is sent. Empty text is not sent, and longer
     * text is cut to its first 500 characters, so 620 characters send characters 0 to 499.
     */
    public void showFeedbackDialog() {
        //Display the feedback dialog
        View view = LayoutInflater.from(this).inflate(R.layout.view_rate_feedback, null);
        final EasyEditText feedbackInput = (EasyEditText) view.findViewById(R.id.etFeedback);

        final DialogBuilder dialog = new DialogBuilder(this);
        dialog.setView(view)
                .enableKeyboard()
                .setPositiveButton(getString(R.string.retention_feedback_yes), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog turns on the keyboard, so both buttons hide it through the
                        // dialog window before dismissing.
                        hideKeyboard(dialog.getWindow());

                        dialog.dismiss();
                        showThankYouDialog();

                        String text = feedbackInput.getText().toString();
                        if (text.length() > 0) {
                            //Trim the text to at most 500 characters
                            if (text.length() > 500) {
                                text = text.substring(0, 500);
                            }

                            ServerClient serverClient = new ServerClient();
                            serverClient.submitFeedback(activity, text);
                        }
                    }
                })
                .setNegativeButton(getString(R.string.retention_feedback_no), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hideKeyboard(dialog.getWindow());

                                dialog.dismiss();
                            }
                        })
                .setCancelable(true)
                .show();
    }

    /**
     * A single OK button, used after feedback is submitted.
     */
    public void showThankYouDialog() {
        final DialogBuilder dialog = new DialogBuilder(this);
        dialog.setMessage(R.string.retention_thankyou)
                .setNegativeButton(getString(R.string.txt_ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                })
                .setCancelable(true)
                .show();
    }


}
