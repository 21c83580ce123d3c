/*
 * Builds the navigation drawer and routes drawer, header-button and bottom-bar selections to
 * content in one of three stacked containers: a frame dock, a fixed frame dock and a tabbed view
 * pager dock. setupDrawer must run before the other view methods, because it assigns
 * navigationView, the header buttons and tabLayout, which they use without null checks;
 * updateDrawerHeader is the only one that guards. onNavigationItemSelected marks the chosen id in
 * both the bottom bar and the drawer. When the id differs from selectedItemId, it then starts
 * another activity, builds a two-tab pager, or places a single fragment through showDock. showDock
 * leaves exactly one container visible and empties both frame docks. Activity results and refresh
 * requests are passed on to the fragments found in the docks.
 */
package br.com.welvilio.intoyou.base;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.welvilio.intoyou.BlockedUsersFragment;
import br.com.welvilio.intoyou.ChatListFragment;
import br.com.welvilio.intoyou.CrushFragment;
import br.com.welvilio.intoyou.FavoritesFragment;
import br.com.welvilio.intoyou.FeedFragment;
import br.com.welvilio.intoyou.FirebaseRecyclerFragment;
import br.com.welvilio.intoyou.MapFragment;
import br.com.welvilio.intoyou.MeetActivity;
import br.com.welvilio.intoyou.NearbyFragment;
import br.com.welvilio.intoyou.PostsFragment;
import br.com.welvilio.intoyou.ProfileActivity;
import br.com.welvilio.intoyou.ProfileEditActivity;
import br.com.welvilio.intoyou.ProfileFilterActivity;
import br.com.welvilio.intoyou.R;
import br.com.welvilio.intoyou.RecentActivityFragment;
import br.com.welvilio.intoyou.RecentUsersFragment;
import br.com.welvilio.intoyou.RewardsFragment;
import br.com.welvilio.intoyou.SettingsFragment;
import br.com.welvilio.intoyou.model.AppConstants;
import br.com.welvilio.intoyou.model.ImageLoader;
import br.com.welvilio.intoyou.model.user.Photo;
import br.com.welvilio.intoyou.base.fragment.BaseFragment;
import br.com.welvilio.intoyou.base.fragment.ResumableFragment;
import br.com.welvilio.intoyou.util.AnalyticsHelper;
import br.com.welvilio.intoyou.util.BitmapUtils;
import br.com.welvilio.intoyou.util.ListFinder;
import br.com.welvilio.intoyou.util.MatchUtils;
import br.com.welvilio.intoyou.view.FancyButton;
import br.com.welvilio.intoyou.view.adapter.TabPagerAdapter;

import com.squareup.picasso.MemoryPolicy;

public abstract class DrawerActivity extends NavigationActivity implements NavigationView.OnNavigationItemSelectedListener {

    protected DrawerLayout drawerLayout;
    public TabLayout tabLayout;
    private FancyButton editProfileButton;
    private FancyButton profileButton;
    private FancyButton rewardsButton;
    private NavigationView navigationView;
    /**
     * Replaced by a new adapter each time the home, favorites or chats section opens, and never
     * set back to null here. refreshPages therefore still walks the last tab set after a frame
     * fragment has taken over.
     */
    private TabPagerAdapter pagerAdapter;
    /**
     * Id of the last selection whose branch ran. It starts at 0, and -1 is written to force the
     * next selection, even of the same item, to run its branch again.
     */
    private int selectedItemId;

    /**
     * Wires the drawer toggle, hides menu items by login state, fills the header and looks up the
     * buttons and tab bar that the other methods use.
     */
    protected void setupDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Ties the drawer to the toolbar's navigation icon with open and close descriptions.
        // syncState then matches the icon to the drawer's current state.
        android.support.v7.app.ActionBarDrawerToggle toggle = new android.support.v7.app.ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.layout_navigationdrawer);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setBackgroundResource(R.color.colorBackground);
        Menu menu = navigationView.getMenu();
        // Only match and meet are hidden in every state. Preferences is hidden when loggedIn is
        // set, both as a top-level item here and as a submenu item in the inner loop.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            if(loggedIn && menuItem.getItemId() == R.id.drawer_nav_preferences)
                menuItem.setVisible(false);
            if(menuItem.getItemId() == R.id.drawer_nav_match || menuItem.getItemId() == R.id.drawer_nav_meet)
                menuItem.setVisible(false);
            if (menuItem.getSubMenu() != null) {
                Menu subMenu = menuItem.getSubMenu();
                for (int j = 0; j < subMenu.size(); j++) {
                    MenuItem subMenuItem = subMenu.getItem(j);
                    // While logged out, the profile, posts and settings submenu entries are
                    // hidden. Nothing in this class makes them visible again.
                    if(!loggedIn && (subMenuItem.getItemId() == R.id.drawer_my_profile || subMenuItem.getItemId() == R.id.drawer_my_posts || subMenuItem.getItemId() == R.id.drawer_nav_settings))
                        subMenuItem.setVisible(false);
                    else if(loggedIn && subMenuItem.getItemId() == R.id.drawer_nav_preferences)
                        subMenuItem.setVisible(false);
                }
            }
        }
        // Runs after navigationView is assigned above, since updateDrawerHeader returns without
        // effect while that field is null.
        updateDrawerHeader();

        View header = navigationView.getHeaderView(0);
        profileButton = (FancyButton) header.findViewById(R.id.btnProfile);
        profileButton.setOnClickListener(this);
        editProfileButton = (FancyButton) header.findViewById(R.id.btnEditProfile);
        editProfileButton.setOnClickListener(this);

        // Unlike the two header buttons, the rewards button is looked up in the whole drawer
        // layout, not in header view 0.
        rewardsButton = (FancyButton) drawerLayout.findViewById(R.id.btnRewards);
        rewardsButton.setOnClickListener(this);

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
    }

    /**
     * Shows the signed-in user's primary photo and username, or a generic portrait and the guest
     * label when loggedIn is false or user is null.
     */
    public void updateDrawerHeader() {
        if(navigationView != null) {
            View header = navigationView.getHeaderView(0);
            ImageView imagePortrait = (ImageView) header.findViewById(R.id.ivPortraitDrawer);
            if(loggedIn && user != null){
                // The gender-based default serves only as the placeholder shown while the primary
                // photo loads.
                Photo photo = ListFinder.findPrimaryPhoto(user.listPictures);
                int defaultPortraitRes = MatchUtils.defaultPortraitForGender(user.gender);
                // With no primary photo, the ImageView is left as it was, so it keeps whatever
                // portrait it showed before.
                if(photo != null)
                    ImageLoader.getPicasso(this)
                            .load(Uri.parse(photo.url)).fit()
                            .centerCrop().noFade()
                            .placeholder(defaultPortraitRes).transform(AppConstants.roundedSmall)
                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(imagePortrait);

                TextView usernameView = (TextView) header.findViewById(R.id.tvUsernameDrawer);
                usernameView.setText(user.username);
            }else{
                // Loads the empty URI so the male placeholder, rounded like the signed-in
                // portrait, fills the view.
                ImageLoader.getPicasso(this)
                        .load(BitmapUtils.emptyUri()).fit()
                        .centerCrop().noFade()
                        .placeholder(R.drawable.img_portrait_male).transform(AppConstants.roundedSmall)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(imagePortrait);

                TextView usernameView = (TextView) header.findViewById(R.id.tvUsernameDrawer);
                usernameView.setText(R.string.profile_guest);
            }
        }
    }

    /**
     * Asks each pager page attached to the activity, and then the fragment in the frame dock, to
     * reload its content. The fixed dock is not included.
     */
    public void refreshPages() {
        if(pagerAdapter != null) {
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                ResumableFragment resumableFragment = (ResumableFragment)pagerAdapter.getItem(i);
                // Pages not attached to the activity are skipped rather than refreshed.
                if(resumableFragment.isAdded())
                    resumableFragment.refreshContent();
            }
        }
        Fragment in = getSupportFragmentManager().findFragmentById(R.id.layoutFrameDock);
        if (in != null)
            ((ResumableFragment)in).refreshContent();

    }

    /**
     * Unchecks every bottom-bar item and every top-level drawer item, and resets selectedItemId so
     * the next selection runs its branch.
     */
    public void clearMenuChecks(){
        selectedItemId = -1;
        Menu menu = bottomNavigation.getMenu();
        // Same colour pair that onNavigationItemSelected applies when no checkable bottom item
        // matches.
        applyNavColors("#B39DDB", "#B39DDB");

        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            menuItem.setChecked(false);
        }

        Menu menuDrawer = navigationView.getMenu();
        for (int i = 0; i < menuDrawer.size(); i++) {
            MenuItem menuItem = menuDrawer.getItem(i);
            menuItem.setChecked(false);
        }
    }

    @Override
    public void setBadgeText(int itemId, String text){
        // Precondition: itemId must name an item in the drawer menu, and its action view must be a
        // TextView. Otherwise this throws.
        TextView badgeTextView = (TextView) MenuItemCompat.getActionView(navigationView.getMenu().findItem(itemId));
        badgeTextView.setGravity(Gravity.CENTER_VERTICAL);
        badgeTextView.setTypeface(null, Typeface.BOLD);
        // The getColor overload that takes a Theme exists only from API 23 (M). Older versions use
        // the single-argument form.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            badgeTextView.setTextColor(getResources().getColor(R.color.colorAccent));
        else
            badgeTextView.setTextColor(getResources().getColor(R.color.colorAccent, getTheme()));

        badgeTextView.setText(text);
    }

    /**
     * Places a fragment in the frame dock outside the menu flow and hides the tab bar. It does not
     * touch selectedItemId, so callers reset it first, as the rewards button does.
     */
    public void showFragment(Fragment fragment) {
        showDock(0);
        tabLayout.setVisibility(View.GONE);

        FragmentManager fragmentManager = getSupportFragmentManager();
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        // showDock(0) above has already queued removal of the old fragments. This replace then
        // commits the new fragment into the emptied frame.
        transaction.replace(R.id.layoutFrameDock, fragment).commit();

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
    }

    /**
     * Only top-level drawer items are searched, so an id found only inside a submenu is ignored. A
     * match goes through the same selectedItemId guard as a tap.
     */
    protected void selectMenuItem(int itemId) {
        Menu menu = navigationView.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            if (menuItem.getItemId() == itemId) {
                onNavigationItemSelected(menuItem);
                break;
            }
        }
    }

    // dock: 0 = frame dock, 1 = fixed frame dock, 2 = view pager dock
    protected void showDock(int dock){
        // All three containers are hidden first, so exactly one is visible afterwards.
        findViewById(R.id.layoutFrameDock).setVisibility(View.GONE);
        findViewById(R.id.layoutFrameDockFixed).setVisibility(View.GONE);
        findViewById(R.id.layoutViewpagerDock).setVisibility(View.GONE);

        // Any value other than 1 or 2 selects the frame dock. For example, showDock(5) behaves
        // like showDock(0).
        View frameDock;
        if(dock == 2)
            frameDock = findViewById(R.id.layoutViewpagerDock);
        else if(dock == 1)
            frameDock = findViewById(R.id.layoutFrameDockFixed);
        else
            frameDock = findViewById(R.id.layoutFrameDock);
        frameDock.setVisibility(View.VISIBLE);

        FragmentManager fragmentManager = getSupportFragmentManager();

        // Both frame docks are emptied whatever dock is chosen, so opening the pager dock clears
        // them too. The removals use commitAllowingStateLoss, so they do not throw if the state
        // has already been saved.
        Fragment in = fragmentManager.findFragmentById(R.id.layoutFrameDock);
        if (in != null)
            fragmentManager.beginTransaction().remove(in).commitAllowingStateLoss();

        in = fragmentManager.findFragmentById(R.id.layoutFrameDockFixed);
        if (in != null)
            fragmentManager.beginTransaction().remove(in).commitAllowingStateLoss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Only a cancelled result for request 3000 that carries data restarts the activity with
        // that data's extras. Every result is still passed on below.
        if(resultCode == RESULT_CANCELED && requestCode == 3000 && data != null)
            restartActivity(data.getExtras());

        // Each dock is checked separately, so a fragment sitting in any of the three receives the
        // result alongside the activity.
        Fragment in = getSupportFragmentManager().findFragmentById(R.id.layoutFrameDock);
        if (in != null)
            in.onActivityResult(requestCode, resultCode, data);
        in = getSupportFragmentManager().findFragmentById(R.id.layoutFrameDockFixed);
        if (in != null)
            in.onActivityResult(requestCode, resultCode, data);
        in = getSupportFragmentManager().findFragmentById(R.id.layoutViewpagerDock);
        if (in != null)
            in.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The first back press closes an open drawer. Only when the drawer is closed does back
        // fall through to the superclass.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer != null && drawer.isDrawerOpen(Gravity.START))
            drawer.closeDrawer(Gravity.START);
        else
            super.onBackPressed();
    }

    @Override
    public void onClick(View view){
        // Handles the three drawer buttons and passes any other view to NavigationActivity's
        // onClick.
        if (view.equals(editProfileButton)) {
            if(ensureLoggedIn())
                startActivity(createIntent(ProfileEditActivity.class, null));
        } else if (view.equals(profileButton)) {
            // Opens the user's own profile only when ensureLoggedIn passes and user is loaded.
            // Otherwise nothing is started here.
            if(ensureLoggedIn()) {
                if (user != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("userId", user.id);
                    bundle.putString("clearTempStack", "clearTempStack");
                    Intent intent = activity.createIntent(ProfileActivity.class, bundle);
                    // Same request code and extras as the My profile drawer entry, so both paths
                    // open the profile the same way.
                    activity.startActivityForResult(intent, 4001);
                }
            }
        } else if (view.equals(rewardsButton)) {
            AnalyticsHelper.logEvent(activity, "navigate_rewards");

            // Clearing the checks first leaves no menu item marked and resets selectedItemId, so a
            // later tap on the previous item reloads that section.
            clearMenuChecks();
            showFragment(RewardsFragment.newInstance());
        }else
            super.onClick(view);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Marks the chosen id in both menus on every call, then changes content only when the id
        // differs from selectedItemId.
        final int id = menuItem.getItemId();

        Menu bottomMenu = bottomNavigation.getMenu();
        // Colours are first reset to the unchecked pair. They switch to the white first value only
        // when a checkable bottom item has this id.
        applyNavColors("#B39DDB", "#B39DDB");
        for (int i = 0; i < bottomMenu.size(); i++) {
            MenuItem _menuItem = bottomMenu.getItem(i);
            if(_menuItem.getItemId() == id) {
                if(_menuItem.isCheckable()) {
                    applyNavColors("#FFFFFF", "#B39DDB");
                    _menuItem.setChecked(true);
                }
                break;
            }
        }

        // Only top-level drawer items are checked here. Submenu entries such as My profile are not
        // marked.
        Menu drawerMenu = navigationView.getMenu();
        for (int i = 0; i < drawerMenu.size(); i++) {
            MenuItem _menuItem = drawerMenu.getItem(i);
            if(_menuItem.getItemId() == id) {
                if(_menuItem.isCheckable())
                    _menuItem.setChecked(true);
                break;
            }
        }

        // Selecting the current id again only redoes the checks above. Content is not rebuilt, and
        // the drawer is not closed.
        if(selectedItemId != id){
            selectedItemId = id;
            BaseFragment fragment = null;
            int defaultDock = 0;
            ViewPager viewPager;
            Bundle bundle;

            if (id == R.id.drawer_nav_home) {
                AnalyticsHelper.logEvent(activity, "navigate_home");

                // The pager dock and a fresh adapter are set up on every visit. Both tab fragments
                // receive this activity's launch extras.
                showDock(2);

                bundle = getIntent().getExtras();
                viewPager = (ViewPager) findViewById(R.id.layoutViewpagerDock);
                if (viewPager != null) {
                    pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
                    if (loggedIn && user != null && user.lat == 0 && user.lng != 0) {
                        // intentionally without effect
                    }
                    pagerAdapter.addFragment(NearbyFragment.newInstance(bundle), getString(R.string.tab_users_close));
                    pagerAdapter.addFragment(RecentUsersFragment.newInstance(bundle), getString(R.string.tab_users_aroundworld));
                    viewPager.setAdapter(pagerAdapter);
                }
                tabLayout.setupWithViewPager(viewPager);
                tabLayout.setVisibility(View.VISIBLE);
            } else if(id == R.id.drawer_nav_favorites) {
                // When ensureLoggedIn fails, nothing else happens, but selectedItemId already
                // holds this id, so a second tap is absorbed by the guard.
                if(ensureLoggedIn()) {
                    AnalyticsHelper.logEvent(activity, "navigate_favorites");

                    showDock(2);

                    bundle = getIntent().getExtras();
                    viewPager = (ViewPager) findViewById(R.id.layoutViewpagerDock);
                    if (viewPager != null) {
                        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
                        pagerAdapter.addFragment(FavoritesFragment.newInstance(bundle), getString(R.string.tab_favorites));
                        pagerAdapter.addFragment(CrushFragment.newInstance(bundle), getString(R.string.tab_crushes_onyou));
                        viewPager.setAdapter(pagerAdapter);
                    }
                    tabLayout.setupWithViewPager(viewPager);
                    tabLayout.setVisibility(View.VISIBLE);
                }
            } else if(id == R.id.drawer_nav_meet) {
                if(ensureLoggedIn()) {
                    AnalyticsHelper.logEvent(activity, "navigate_meet");

                    bundle = new Bundle();
                    startActivity(createIntent(MeetActivity.class, bundle));
                }
            } else if(id == R.id.drawer_nav_match) {
                if(ensureLoggedIn()) {
                    AnalyticsHelper.logEvent(activity, "navigate_match");
                    fragment = FirebaseRecyclerFragment.newInstance(null);
                }
            } else if(id == R.id.drawer_nav_posts) {
                AnalyticsHelper.logEvent(activity, "navigate_explore");
                fragment = FeedFragment.newInstance(null);
            }  else if(id == R.id.drawer_nav_maps) {
                AnalyticsHelper.logEvent(activity, "navigate_maps");
                // The map goes into the fixed dock. Every other single-fragment branch leaves
                // defaultDock at 0, the frame dock.
                defaultDock = 1;
                fragment = MapFragment.newInstance();
            } else if(id == R.id.drawer_nav_chats) {
                if(ensureLoggedIn()) {
                    AnalyticsHelper.logEvent(activity, "navigate_chats");

                    showDock(2);

                    bundle = getIntent().getExtras();
                    viewPager = (ViewPager) findViewById(R.id.layoutViewpagerDock);
                    if (viewPager != null) {
                        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
                        pagerAdapter.addFragment(ChatListFragment.newInstance(bundle), getString(R.string.tab_chats));
                        pagerAdapter.addFragment(BlockedUsersFragment.newInstance(bundle), getString(R.string.tab_blocked_user));
                        viewPager.setAdapter(pagerAdapter);
                    }
                    tabLayout.setupWithViewPager(viewPager);
                    tabLayout.setVisibility(View.VISIBLE);
                }else {
                    // A failed login check forgets the selection, so the next tap on chats runs
                    // this branch again.
                    selectedItemId = -1;
                }
            }else if(id == R.id.drawer_my_profile) {
                // Reset so every tap reopens the profile, as for the filter screen below
                selectedItemId = -1;
                AnalyticsHelper.logEvent(activity, "navigate_my_profile");
                if (user != null) {
                    bundle = new Bundle();
                    bundle.putString("userId", user.id);
                    bundle.putString("clearTempStack", "clearTempStack");
                    Intent intent = activity.createIntent(ProfileActivity.class, bundle);
                    startActivityForResult(intent, 4001);
                }
            }else if(id == R.id.drawer_my_posts){
                AnalyticsHelper.logEvent(activity, "navigate_my_posts");
                fragment = PostsFragment.newInstance(null);
            } else if(id == R.id.drawer_nav_preferences) {
                // The filter screen opens as an activity on each tap. Nothing here changes the
                // docks.
                selectedItemId = -1;
                Intent intent = createIntent(ProfileFilterActivity.class, null);
                startActivityForResult(intent, 4010);
            } else if(id == R.id.drawer_nav_settings){
                fragment  = SettingsFragment.newInstance(null);
            } else if(id == R.id.drawer_nav_recent_activity){
                if(ensureLoggedIn()) {
                    AnalyticsHelper.logEvent(activity, "navigate_recent_activity");
                    fragment = RecentActivityFragment.newInstance(null);
                }
            } else {
                // Ids not handled here go to NavigationActivity, and its return value is ignored.
                super.onNavigationItemSelected(menuItem);
            }
            // fragment stays null for activity launches, pager sections and failed login checks,
            // so the docks are then left as those branches set them.
            if (fragment != null) {
                // Example for maps: defaultDock is 1, so showDock(1) shows the fixed dock and
                // empties both frames. The replace below then commits MapFragment into
                // layoutFrameDockFixed.
                showDock(defaultDock);
                tabLayout.setVisibility(View.GONE);
                FragmentManager fragmentManager = getSupportFragmentManager();
                if(defaultDock == 0) {
                    final FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.layoutFrameDock, fragment).commit();
                }else if(defaultDock == 1) {
                    final FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.layoutFrameDockFixed, fragment).commit();
                }
            }
            // Runs for every new id, including those that only started an activity or failed the
            // login check.
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(Gravity.START);
        }
        // Returning false means NavigationView does not mark the item itself. Marking is done by
        // the two loops above.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads loggedIn and user on each resume, so the header shows the state as it stands
        // when the activity returns to the foreground.
        updateDrawerHeader();
    }


}
