/*
 * Common base for the app's screens: it locks portrait orientation, sets the window background,
 * tracks whether the screen is in the foreground and switches the soft keyboard's window mode as
 * focus changes. The static appResumed flag is shared by every subclass, so it reflects the latest
 * onResume or onPause of any of them.
 */
package br.com.welvilio.intoyou.base;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import br.com.welvilio.intoyou.R;

public abstract class BaseActivity extends AppCompatActivity {

    public boolean visible = false;
    protected String activityClassName;
    protected Activity currentActivity;
    /**
     * Because the leaving screen's onPause runs before the next screen's onResume, this ends up
     * true after a switch between two subclasses and stays false while none is resumed.
     */
    public static boolean appResumed = false;

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        try {
            System.gc();
        } catch (Exception e) {

        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        visible = false;
        appResumed = false;

        // Clearing focus on pause means no view keeps focus while the screen is in the background.
        if (getCurrentFocus() != null) {
            getCurrentFocus().clearFocus();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        appResumed = true;
        visible = true;
        // keyboard hidden, layout resizes
        getWindow().setSoftInputMode(1042);
    }


    protected void focusAndShowKeyboard(View view) {
        // The mode changes only if the view actually took focus; a view that refuses focus leaves
        // the mode set in onResume.
        if (view.requestFocus()) {
            // keyboard always visible, layout resizes
            getWindow().setSoftInputMode(1045);
        }
    }

    public void hideKeyboard(Window window) {
        View view = window.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            view.clearFocus();
        }
        // keyboard always hidden, layout resizes
        getWindow().setSoftInputMode(1043);
    }

    /**
     * Unlike hideKeyboard, this leaves focus and the soft input mode as they are and only asks the
     * input manager to close the keyboard, doing nothing if either lookup is null.
     */
    protected void hideKeyboardFromFocus() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View view = this.getCurrentFocus();

        if (view != null && inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A screen that is already finishing skips this setup, so currentActivity and
        // activityClassName stay null for it.
        if (!this.isFinishing()) {
            currentActivity = this;

            activityClassName = getIntent().resolveActivity(currentActivity.getPackageManager()).getClassName();

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getWindow().setBackgroundDrawableResource(R.color.colorBackground);
        }
    }
}
