/*
 * Base activity that installs the layout's toolbar as the support action bar, inflates the menu
 * resource given to setupToolbar, and turns the home button into back navigation. setupToolbar
 * stores the menu id that onCreateOptionsMenu reads later and calls the onToolbarReady hook. When
 * a collapsing toolbar layout and a container both exist, it also listens to app bar offsets so
 * that the container shows only at full collapse. enableHomeUp and setTitle use the action bar
 * that setupToolbar installs.
 */
package br.com.welvilio.intoyou.base;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.crash.FirebaseCrash;

import br.com.welvilio.intoyou.R;

public abstract class ToolbarActivity extends LocationBaseActivity implements View.OnClickListener {

    protected Toolbar toolbar;

    protected int menuRes;

    protected String title;

    protected ViewGroup collapsingContainer;

    protected void setupToolbar(int menu, ViewGroup collapsingContainer) {
        menuRes = menu;
        this.collapsingContainer = collapsingContainer;

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Runs after the toolbar has been passed to setSupportActionBar(), so overrides see toolbar already set.
        onToolbarReady();

        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        if (collapsingToolbarLayout != null && collapsingContainer != null) {

            // Starts hidden; the offset listener below shows it only at full collapse.
            collapsingContainer.setVisibility(View.GONE);
            AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
            appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                boolean hidden = false;
                int scrollRange = -1;

                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    if (scrollRange == -1) {
                        scrollRange = appBarLayout.getTotalScrollRange();
                    }

                    // verticalOffset runs from 0 (expanded) down to minus the range (collapsed),
                    // so this is the distance left to full collapse; for example, range 400 and
                    // offset -350 give 50.
                    double absOffset = scrollRange + verticalOffset;
                    // With range 400 the threshold is 100: offsets from -301 to -399 keep the
                    // container hidden, and only -400 (absOffset 0) shows it.
                    if((absOffset) < (scrollRange * 0.25)) {

                        if(absOffset == 0){
                            ToolbarActivity.this.collapsingContainer.setVisibility(View.VISIBLE);
                        } else {
                            ToolbarActivity.this.collapsingContainer.setVisibility(View.GONE);
                        }

                        hidden = true;
                    } else if (hidden) {
                        ToolbarActivity.this.collapsingContainer.setVisibility(View.GONE);
                        hidden = false;
                    }
                }
            });
        }
    }

    protected void enableHomeUp(){
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void onToolbarReady() {

    }

    protected void setupToolbar(int menu) {
        setupToolbar(menu, null);
    }

    /**
     * A missing view is ignored; a found button is shown and its clicks go to onClick, which does
     * nothing here unless a subclass overrides it.
     */
    protected void setupNavButton(int id) {
        AppCompatImageButton navButton = (AppCompatImageButton) findViewById(id);
        if (navButton != null) {
            navButton.setVisibility(View.VISIBLE);
            navButton.setOnClickListener(this);
        }
    }

    protected void setTitle(String title) {
        this.title = title;
        getSupportActionBar().setTitle(title);
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Any exception while inflating is reported to Firebase crash reporting instead of
        // crashing, and true is still returned.
        try {
            getMenuInflater().inflate(menuRes, menu);
        } catch (Exception e) {
            FirebaseCrash.report(e);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }
}
