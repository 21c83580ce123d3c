/*
 * Shows a user's photos full screen in a pager, with a "n/total" title and each photo's
 * description, and for the user's own profile lets them add, remove or make a photo primary.
 * onCreate loads the profile from the cache and picks the starting page. onPageSelected keeps
 * currentIndex, the labels and the primary menu item in step. The menu handlers change
 * userProfile.listPictures in place, save the profile, call the server, then build a new adapter
 * and go back to index 0. primaryMenuItem exists only after onCreateOptionsMenu, so
 * updatePrimaryMenuItem has to handle it being missing.
 */
package br.com.welvilio.intoyou;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import br.com.welvilio.intoyou.base.DrawerActivity;
import br.com.welvilio.intoyou.base.FirebaseBaseActivity;
import br.com.welvilio.intoyou.base.ProtectedActivity;
import br.com.welvilio.intoyou.model.user.AbuseReport;
import br.com.welvilio.intoyou.model.user.Photo;
import br.com.welvilio.intoyou.model.user.UserProfile;
import br.com.welvilio.intoyou.network.task.SaveProfileRequest;
import br.com.welvilio.intoyou.util.AbuseReportHelper;
import br.com.welvilio.intoyou.util.BitmapUtils;
import br.com.welvilio.intoyou.util.ListFinder;
import br.com.welvilio.intoyou.util.PostLimit;
import br.com.welvilio.intoyou.view.ExtendedViewPager;
import br.com.welvilio.intoyou.view.adapter.PhotoPagerAdapter;
import br.com.welvilio.intoyou.view.dialog.DialogBuilder;

import java.util.ArrayList;
import java.util.List;

public class ProfilePictureViewPagerActivity extends DrawerActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * For the user's own profile this is the session user object, so edits made here change that
     * shared object.
     */
    private UserProfile userProfile;

    private boolean isOwnProfile;

    private PhotoPagerAdapter pagerAdapter;

    private ExtendedViewPager viewPager;
    /**
     * Index into userProfile.listPictures; onPageSelected keeps it at or below the last index.
     */
    private int currentIndex = 0;
    private int startIndex;
    private int pictureType;

    private TextView titleText;
    private TextView descriptionText;

    private MenuItem primaryMenuItem;
    private Button addPictureButton;

    //--------------------------------
    // Internal
    //--------------------------------

    private void updatePrimaryMenuItem() {
        // The catch turns this into a no-op when primaryMenuItem is still null, which happens
        // before the menu is built and always for other users' profiles, and when currentIndex is
        // out of range.
        try {
            if (userProfile.listPictures.get(currentIndex).primary) {
                primaryMenuItem.setVisible(false);
            } else {
                primaryMenuItem.setVisible(true);
            }
        } catch (Exception ex) {

        }
    }

    private String buildPositionLabel() {
        // One-based, for example currentIndex 0 with four photos gives "1/4".
        return String.valueOf(currentIndex + 1) + "/" + userProfile.listPictures.size();
    }


    //--------------------------------
    // Activity
    //--------------------------------

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Handled the same whatever resultCode is: the activity restarts on the last photo of
            // the list, so a picture added by the editor shows up on a fresh pager.
            case 3020:
                Bundle extras = getIntent().getExtras();
                extras.putInt("pictureShowIndex", userProfile.listPictures.size() - 1);

                restartActivity(extras);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnAddPicture:
                // Both the login flag and a loaded user are needed to open the post editor;
                // without either, the user goes back to the main screen.
                if (ProtectedActivity.loggedIn && FirebaseBaseActivity.user != null) {
                    PostLimit.tryOpenPostEditor(activity);
                } else {
                    goToMainActivity();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_picture_viewpager);
        if (isFinishing())
            return;

        if (FirebaseBaseActivity.loggedIn) {
            setupToolbar(R.menu.menu_picture_viewpager);
        } else {
            setupToolbar(R.menu.menu_picture_viewpager_notlogged, (ViewGroup) findViewById(R.id.vgCollapsedViewToolbar));
        }

        setTitle("");
        enableHomeUp();


        // Data
        userProfile = ListFinder.findProfileById(chatCache, user, getIntent().getStringExtra("userId"));
        pictureType = getIntent().getIntExtra("pictureType", 0);
        startIndex = getIntent().getIntExtra("pictureShowIndex", 0);

        if (userProfile == null) {
            goToMainActivity();
            return;
        }

        // Reordered before the pager and labels are built; the primary-photo and delete handlers
        // below treat index 0 as the primary photo after this call.
        userProfile.listPictures = BitmapUtils.movePrimaryToFront(userProfile.listPictures);

        // For the user's own profile the lookup result is replaced by the session user, so the
        // later edits and SaveProfileRequest work on that object.
        if (user != null && userProfile.id.equals(user.id)) {
            isOwnProfile = true;
            userProfile = user;
        }


        // Labels
        titleText = (TextView) findViewById(R.id.tvTitle);
        titleText.setText(buildPositionLabel());


        // Buttons
        addPictureButton = (Button)findViewById(R.id.btnAddPicture);
        addPictureButton.setOnClickListener(this);

        if (isOwnProfile) {
            addPictureButton.setVisibility(View.VISIBLE);

            findViewById(R.id.layoutBottomBar).setVisibility(View.GONE);
        }

        // Labels
        descriptionText = (TextView) findViewById(R.id.tvPictureDesc);


        // View Pager
        viewPager = (ExtendedViewPager) findViewById(R.id.view_pager);

        // The first adapter gets a copy of the list, so later in-place edits to
        // userProfile.listPictures do not reach it; the handlers below set a new adapter instead.
        List<Photo> listPictures = new ArrayList<>();

        listPictures.addAll(userProfile.listPictures);

        pagerAdapter = new PhotoPagerAdapter(this, listPictures, userProfile.gender, false);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);

        // Called by hand to clamp startIndex and fill the labels before the pager moves; for
        // example, pictureShowIndex 5 with three photos becomes index 2 and "3/3".
        onPageSelected(startIndex);
        viewPager.setCurrentItem(currentIndex);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // menuRes is not set in this file; it selects the menu for the logged-in or logged-out
        // toolbar.
        getMenuInflater().inflate(menuRes, menu);

        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);

            if (isOwnProfile) {
                if (item.getItemId() == R.id.menu_report) {
                    item.setVisible(false);
                }

                // Hiding Remove when one photo or none is left means the own profile never runs
                // out of photos through this menu.
                if (item.getItemId() == R.id.menu_remove && userProfile.listPictures.size() <= 1) {
                    item.setVisible(false);
                }

                if (item.getItemId() == R.id.menu_primary) {
                    primaryMenuItem = item;
                }
            } else {
                if (item.getItemId() == R.id.menu_remove) {
                    item.setVisible(false);
                }

                if (item.getItemId() == R.id.menu_primary) {
                    item.setVisible(false);
                }
            }
        }

        // Run once the items exist, so the primary action is hidden when the current photo is
        // already primary.
        updatePrimaryMenuItem();

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // viewPager is still null if onCreate returned early, so it is checked before the adapter
        // is detached.
        if (viewPager != null) {
            viewPager.setAdapter(null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // There is no return here; the checks below do not match home, and the method returns true
        // for every item.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        if (item.getItemId() == R.id.menu_remove) {
            final DialogBuilder dialog = new DialogBuilder(ProfilePictureViewPagerActivity.this);

            dialog.setMessage(getString(R.string.profile_picture_delete))
                    .setPositiveButton(getString(R.string.dlg_delete_yes), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                            // Taken from currentIndex when the delete is confirmed, not when the
                            // dialog opened.
                            Photo photo = userProfile.listPictures.get(currentIndex);

                            userProfile.listPictures.remove(photo);
                            userProfile.listPictures = BitmapUtils.movePrimaryToFront(userProfile.listPictures);


                            SaveProfileRequest request = new SaveProfileRequest(activity);
                            request.run(null);

                            // The local list, the saved profile and the server post are each
                            // updated separately, in this order.
                            activity.serverClient.deletePicturePost(activity, photo.id);


                            // When the primary photo is deleted, the photo now at index 0 is sent
                            // to the server; nothing is sent when the list is left empty.
                            if (photo.primary && userProfile.listPictures.size() > 0) {
                                serverClient.updatePicture(activity, userProfile.listPictures.get(0));
                            }

                            // Goes back to the first photo because the list was reordered and the
                            // old index may now be past the end.
                            currentIndex = 0;

                            viewPager.setAdapter(new PhotoPagerAdapter(
                                    activity,
                                    userProfile.listPictures,
                                    userProfile.gender,
                                    false
                            ));

                            viewPager.setCurrentItem(currentIndex);
                            // Called directly so the title, description and menu follow the new
                            // adapter even if the pager does not report a change to page 0.
                            onPageSelected(currentIndex);
                            // Rebuilt, the menu hides remove again once one picture is left
                            invalidateOptionsMenu();
                        }
                    })
                    .setNegativeButton(getString(R.string.dlg_delete_no), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    })
                    .setCancelable(true)
                    .show();
        }

        if (item.getItemId() == R.id.menu_primary) {
            // Every flag is cleared first, so exactly one photo is primary after the current one
            // is set.
            for (Photo photo : userProfile.listPictures) {
                if (photo.primary) {
                    photo.primary = false;
                }
            }

            userProfile.listPictures.get(currentIndex).primary = true;
            userProfile.listPictures = BitmapUtils.movePrimaryToFront(userProfile.listPictures);

            SaveProfileRequest request = new SaveProfileRequest(activity);
            request.run(null);

            // Every photo is sent, not just the new primary, because the old primary's flag
            // changed too.
            for (Photo photo : userProfile.listPictures) {
                serverClient.updatePicture(this, photo);
            }


            // After the reorder the new primary is at index 0, so the pager shows it.
            currentIndex = 0;

            viewPager.setAdapter(new PhotoPagerAdapter(
                    this,
                    userProfile.listPictures,
                    userProfile.gender,
                    false
            ));
            viewPager.setCurrentItem(currentIndex);

            onPageSelected(currentIndex);
        }

        if (item.getItemId() == R.id.menu_report) {
            AbuseReportHelper.showReportDialog(ProfilePictureViewPagerActivity.this, new AbuseReport(userProfile.id, userProfile.id, 0));
        }

        return true;
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int i) {
        // Only clamps from above, and it assumes a non-empty list; an empty list gives index -1
        // and get throws.
        if (i >= userProfile.listPictures.size()) {
            i = userProfile.listPictures.size() - 1;
        }

        currentIndex = i;

        titleText.setText(buildPositionLabel());

        Photo photo = userProfile.listPictures.get(i);
        // The description is only changed for a non-null entry; for a null entry the previous
        // photo's text stays.
        if (photo != null) {
            descriptionText.setText(photo.desc);
        }

        updatePrimaryMenuItem();
    }
}
