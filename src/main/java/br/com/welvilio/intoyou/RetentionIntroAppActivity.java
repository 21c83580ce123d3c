/*
 * Shows a three-page image intro that the user steps through with Previous, Next and OK buttons or
 * by swiping. onPageSelected is the single place where currentPage and the buttons are synced for
 * both input paths. OK records a preference and returns through restoreOriginalIntent. Back is
 * disabled, so OK is the only way out.
 */
package br.com.welvilio.intoyou;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import br.com.welvilio.intoyou.base.DrawerActivity;
import br.com.welvilio.intoyou.util.AnalyticsHelper;
import br.com.welvilio.intoyou.util.Prefs;
import br.com.welvilio.intoyou.view.adapter.IntroPagerAdapter;

public class RetentionIntroAppActivity extends DrawerActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * The array length sets both the page count and which page counts as last in updateNavButtons.
     */
    private int[] introImages = new int[]{
            R.drawable.pic_intro_app_1,
            R.drawable.pic_intro_app_2,
            R.drawable.pic_intro_app_3
    };

    private Button prevButton;
    private Button nextButton;
    private Button okButton;

    private int currentPage;

    /**
     * Set once OK is tapped, so a second tap before the activity closes does nothing.
     */
    private boolean finished;

    /**
     * Hides everything first, then shows what the page allows; for example, page 2 of 3 shows
     * Previous and OK, and page 0 shows Next only.
     */
    private void updateNavButtons() {
        prevButton.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
        okButton.setVisibility(View.GONE);

        if (currentPage > 0) {
            prevButton.setVisibility(View.VISIBLE);
        }

        if (currentPage == introImages.length - 1) {
            nextButton.setVisibility(View.GONE);
            okButton.setVisibility(View.VISIBLE);
        } else {
            nextButton.setVisibility(View.VISIBLE);
            okButton.setVisibility(View.GONE);
        }
    }

    /**
     * Empty on purpose, so the intro can only be left through OK.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(View view) {
        if (finished) {
            return;
        }

        if (view.equals(prevButton)) {
            // currentPage is changed before the pager moves; onPageSelected sets it again to the
            // page the pager lands on.
            viewPager.setCurrentItem(--currentPage);
        } else if (view.equals(nextButton)) {
            viewPager.setCurrentItem(++currentPage);
        } else if (view.equals(okButton)) {
            AnalyticsHelper.logEvent(activity, "retention_app_intro_ok");
            finished = true;

            // Written before leaving the screen.
            Prefs.putInt(this, "alertIntroAppShowed", 0);
            restoreOriginalIntent(null);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro_app);
        overridePendingTransition(R.anim.activity_slide_in, R.anim.activity_slide_out);

        if (isFinishing())
            return;



        AnalyticsHelper.logEvent(activity,"retention_app_intro_open");

        // View Pager
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        IntroPagerAdapter adapter = new IntroPagerAdapter(activity, introImages);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);


        // Tab Layout
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        // Ties the tab indicator to the pager so it follows swipes and button moves.
        tabLayout.setupWithViewPager(viewPager, true);

        // Nav
        prevButton = (Button) findViewById(R.id.btnPrev);
        prevButton.setOnClickListener(this);

        nextButton = (Button) findViewById(R.id.btnNext);
        nextButton.setOnClickListener(this);

        okButton = (Button) findViewById(R.id.btnOK);
        okButton.setOnClickListener(this);


        // Page
        currentPage = 0;

        updateNavButtons();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // viewPager stays null if onCreate returned early.
        if (viewPager != null) {
            viewPager.setAdapter(null);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int i) {
        // Runs for swipes and button taps, so the buttons always match the visible page.
        currentPage = i;

        updateNavButtons();

        AnalyticsHelper.logEvent(activity,"retention_app_intro_change");
    }
}
