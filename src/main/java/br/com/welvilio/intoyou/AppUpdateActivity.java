/*
 * Blocking update screen: onCreate builds the toolbar and wires the single button, and onClick
 * sends that button to an ACTION_VIEW intent on the dialog_rateapp_link string, so the system
 * opens whatever handles that link; every other click falls through to DrawerActivity.
 */
package br.com.welvilio.intoyou;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import br.com.welvilio.intoyou.base.DrawerActivity;

/**
 * Shown at startup while the remote config_app_minversion is above this versionCode. The button
 * opens the store page.
 */
public class AppUpdateActivity extends DrawerActivity implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnUpdate) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getString(R.string.dialog_rateapp_link)));
            startActivity(intent);
        } else {
            super.onClick(view);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_update);

        // The base onCreate may already have finished the activity, and returning here leaves the
        // toolbar and button unset.
        if (isFinishing())
            return;

        setupToolbar(R.menu.menu_empty);
        setTitle(getString(R.string.app_update_title));

        findViewById(R.id.btnUpdate).setOnClickListener(this);
    }
}
