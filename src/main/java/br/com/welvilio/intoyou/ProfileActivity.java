/*
 * Shows one user's profile: photos, attributes, stated preferences, location, posts and buttons to
 * love, favorite or chat. onCreate first looks the profile up in chatCache, binds the views,
 * records a visit and shows a blocking dialog, then asks serverClient.loadCompleteProfile for the
 * full profile. The callback replaces userProfile and runs populateProfile, loadPosts,
 * updateActions, updatePassions, showPicture and onToolbarReady in that order. profileLoaded gates
 * most clicks and menu items, and whenLoaded with loadedAction holds back navigation until the
 * fetch succeeds. Like state is shared with other screens through the static likeCache and
 * favoriteCache of FirebaseBaseActivity, and the "skipSearches" extra turns most actions off.
 */
package br.com.welvilio.intoyou;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;

import br.com.welvilio.intoyou.base.BaseActivity;
import br.com.welvilio.intoyou.base.DrawerActivity;
import br.com.welvilio.intoyou.base.FirebaseBaseActivity;
import br.com.welvilio.intoyou.api.ResultCallback;
import br.com.welvilio.intoyou.model.Action;
import br.com.welvilio.intoyou.model.AppConstants;
import br.com.welvilio.intoyou.util.BitmapUtils;
import br.com.welvilio.intoyou.model.SafeList;
import br.com.welvilio.intoyou.model.user.AbuseReport;
import br.com.welvilio.intoyou.model.user.Activity2;
import br.com.welvilio.intoyou.model.user.Like;
import br.com.welvilio.intoyou.model.user.Photo;
import br.com.welvilio.intoyou.model.user.UserProfile;
import br.com.welvilio.intoyou.network.task.SaveProfileRequest;
import br.com.welvilio.intoyou.network.task.SettingsRequest;
import br.com.welvilio.intoyou.network.task.UserIdRequest;
import br.com.welvilio.intoyou.network.task.UserRequest;
import br.com.welvilio.intoyou.util.AbuseReportHelper;
import br.com.welvilio.intoyou.util.AnalyticsHelper;
import br.com.welvilio.intoyou.util.DistanceFormatter;
import br.com.welvilio.intoyou.model.ImageLoader;
import br.com.welvilio.intoyou.util.ListFinder;
import br.com.welvilio.intoyou.util.MatchUtils;
import br.com.welvilio.intoyou.util.PassionSelections;
import br.com.welvilio.intoyou.util.ProfileAttributes;
import br.com.welvilio.intoyou.view.EasyPassionDisplay;
import br.com.welvilio.intoyou.view.ExtendedViewPager;
import br.com.welvilio.intoyou.view.FancyButton;
import br.com.welvilio.intoyou.view.ItemSpacingDecoration;
import br.com.welvilio.intoyou.view.adapter.PhotoPagerAdapter;
import br.com.welvilio.intoyou.view.adapter.PostAdapter;

import java.util.List;

/**
 * Registers itself as the click listener for its buttons in onCreate, and onClick tells them apart
 * by comparing the clicked view with each field.
 */
public class ProfileActivity extends DrawerActivity implements View.OnClickListener {

    /**
     * Views for the viewed profile's own attributes. populateProfile paints one green and bold
     * when it matches the viewer's preferences.
     */
    private TextView heightText;
    private TextView bodyTypeText;
    private TextView skinText;
    private TextView hairText;
    private TextView eyeText;
    private TextView greetingsText;
    private TextView shortDescriptionText;

    private TextView interestedInTitle;

    /**
     * The HerHim fields show what the viewed profile is looking for. populateProfile checks the
     * viewer's own values against them, which is the reverse of the attribute rows above.
     */
    private TextView genderHerHimText;
    private TextView ageRangeHerHimText;
    private TextView heightHerHimText;
    private TextView bodyTypeHerHimText;
    private TextView skinHerHimText;
    private TextView hairHerHimText;
    private TextView eyeHerHimText;

    /**
     * Rows that populateProfile hides when the matching label or name list comes back empty. Age
     * range and height range have no row field and are always shown.
     */
    private ViewGroup genderHerHimRow;
    private ViewGroup bodyTypeHerHimRow;
    private ViewGroup skinHerHimRow;
    private ViewGroup hairHerHimRow;
    private ViewGroup eyeHerHimRow;

    /**
     * Rows for the profile's own attributes, hidden when their label is empty.
     */
    private ViewGroup heightRow;
    private ViewGroup bodyTypeRow;
    private ViewGroup skinRow;
    private ViewGroup hairRow;
    private ViewGroup eyeRow;

    private ExtendedViewPager backdropPager;

    private ProgressDialog loadingDialog;

    private TextView genderText;
    private TextView ageText;

    private TextView likeHotText;
    private ImageView onlineIcon;
    private TextView onlineDescText;

    private FancyButton pictureButton;
    private PhotoPagerAdapter photoAdapter;

    private EasyPassionDisplay passion1;
    private EasyPassionDisplay passion2;
    private EasyPassionDisplay passion3;

    private RecyclerView postsRecycler;
    private AppCompatImageButton flipLeftButton;
    private AppCompatImageButton flipRightButton;

    /**
     * Rebuilt on every loadPosts call that finds posts. onDestroy detaches them.
     */
    public PostAdapter postAdapter;
    public LinearLayoutManager layoutManager;

    private FancyButton mapButton;

    private ViewGroup mapContainer;
    private ProfileMapFragment mapFragment;
    private ImageView countryFlagImage;
    private TextView locationText;
    private TextView distanceText;

    /**
     * Love and favorite each have a plain button and a pressed button. When a cached like exists,
     * updateActions shows the pressed one; otherwise it shows the plain one.
     */
    private FloatingActionButton loveButton;
    private FloatingActionButton loveActiveButton;
    private FloatingActionButton favoriteButton;
    private FloatingActionButton favoriteActiveButton;

    private FloatingActionButton chatButton;
    private FloatingActionButton editProfileButton;

    private ViewGroup likesContainer;
    private ViewGroup likeLoveContainer;
    private TextView likeLoveText;
    private ViewGroup likeHotContainer;

    /**
     * Set when the profile's id equals the session user's id, in onCreate and again in
     * populateProfile. It hides the report menu, the like buttons and chat, and decides whether
     * the edit button shows.
     */
    private boolean isOwnProfile;

    /**
     * Becomes true only in the fetch callback after a non-null result, and nothing shown sets it
     * back to false.
     */
    private boolean profileLoaded = false;

    /**
     * First read from chatCache, where it may be null, then replaced by the fetched object. On
     * one's own profile it is made the same object as user, so changes to its counters also change
     * user.
     */
    private UserProfile userProfile;
    /**
     * Position in listPictures. showPicture clamps it to the list's bounds.
     */
    private int pictureIndex = 0;

    /**
     * The three passion views, in the order onCreate adds them, handed to PassionSelections.
     */
    private List<EasyPassionDisplay> passionViews = new SafeList<>();

    @Override
    public void onToolbarReady() {
        // Both null checks matter because this override can run before the fetch fills
        // userProfile. In that case only the title step runs, and it checks for null on its own.
        if (userProfile != null && userProfile.listPictures != null) {
            // May be null when no photo is marked primary, and then only the default portrait
            // stays.
            Photo primaryPhoto = ListFinder.findPrimaryPhoto(userProfile.listPictures);
            int defaultImage = MatchUtils.defaultPortraitForGender(userProfile.gender);

            ImageView portraitToolbar = (ImageView) findViewById(R.id.ivPortraitToolbar);

            // Show the default portrait first, then replace it with the primary photo if there is one
            ImageLoader.getPicasso(this)
                    .load(BitmapUtils.emptyUri())
                    .fit()
                    .centerCrop()
                    .noFade()
                    .placeholder(defaultImage)
                    .transform(AppConstants.roundedSmall)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, new MemoryPolicy[]{MemoryPolicy.NO_STORE})
                    .into(portraitToolbar);

            // NO_CACHE with NO_STORE makes Picasso skip reading from and writing to its memory
            // cache, so each call fetches the image again.
            if (primaryPhoto != null) {
                ImageLoader.getPicasso(this)
                        .load(Uri.parse(primaryPhoto.url))
                        .fit()
                        .centerCrop()
                        .noFade()
                        .placeholder(defaultImage)
                        .transform(AppConstants.roundedSmall)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, new MemoryPolicy[]{MemoryPolicy.NO_STORE})
                        .into(portraitToolbar);
            }
        }

        // Runs even without pictures, so the username shows whenever a profile is present.
        updateToolbarTitle();
    }

    /**
     * Sets only the toolbar's own username view. The activity title is set separately with
     * setTitle.
     */
    private void updateToolbarTitle() {
        if (userProfile != null) {
            TextView tvUsernameToolbar = (TextView) findViewById(R.id.tvUsernameToolbar);
            tvUsernameToolbar.setText(userProfile.username);
        }
    }

    // Rebuilds the backdrop pager and moves one picture in the direction of the pressed flip button
    private void showPicture(View v) {
        // The old adapter is cleared before the replacement is built, so each call starts from a
        // fresh adapter over the current listPictures.
        if (photoAdapter != null) {
            photoAdapter.clear();
        }
        // Needs userProfile and its listPictures to be non-null, because both are dereferenced
        // here and in the clamping below.
        photoAdapter = new PhotoPagerAdapter(this, userProfile.listPictures, userProfile.gender, true);
        backdropPager.setAdapter(photoAdapter);

        // A null view means the first display from the fetch callback, so the index stays where it
        // is. Example: at index 1, the right button moves to 2 and any other view moves to 0.
        if (v != null) {
            if (v.equals(flipRightButton)) {
                pictureIndex += 1;
            } else {
                pictureIndex -= 1;
            }
        }

        // Clamps into the list. Example: with 3 pictures, an index of 3 becomes 2 and -1 becomes
        // 0. With an empty list the second clamp sets it to -1.
        if (pictureIndex < 0) {
            pictureIndex = 0;
        }

        if (pictureIndex > userProfile.listPictures.size() - 1) {
            pictureIndex = userProfile.listPictures.size() - 1;
        }

        flipLeftButton.setVisibility(View.VISIBLE);
        flipRightButton.setVisibility(View.VISIBLE);

        // The left arrow hides at the first picture and the right arrow at the last. With one
        // picture, index 0 hides both.
        if (pictureIndex <= 0) {
            flipLeftButton.setVisibility(View.INVISIBLE);
        }
        if (pictureIndex == userProfile.listPictures.size() - 1) {
            flipRightButton.setVisibility(View.INVISIBLE);
        }

        backdropPager.setCurrentItem(pictureIndex);
    }

    /**
     * Fills every attribute and preference view from userProfile and colors the viewer's matches.
     * Any exception thrown while filling, for example isEmpty on a null string, sends the app to
     * the main activity and leaves whatever was already set on screen.
     */
    private void populateProfile() {
        try {
            if (user != null && userProfile != null) {
                // Checked again here because the fetch callback swapped in a new object. On a
                // match the session user object is shown instead.
                if (userProfile.id.equals(user.id)) {
                    isOwnProfile = true;
                    userProfile = user;
                }
            }

            // Attributes matching the viewer's preferences are shown in this color
            int identifierColor;
            // The getColor overload that takes a theme exists from API 23 on. Older versions use
            // the single-argument form.
            if (Build.VERSION.SDK_INT  >= 23) {
                identifierColor = getResources().getColor(R.color.green, getTheme());
            } else {
                identifierColor = getResources().getColor(R.color.green);
            }

            // Both the icon and the status text come from lastUpdate alone.
            onlineIcon.setImageResource(ProfileAttributes.onlineDrawable(userProfile.lastUpdate));
            onlineDescText.setText(getString(ProfileAttributes.onlineStatusRes(userProfile.lastUpdate)));

            // The map is hidden if any location text is empty or either coordinate is exactly 0.0.
            // A profile at latitude 0.0 therefore shows no map.
            if (userProfile.locality.isEmpty() || userProfile.countryCode.isEmpty()
                    || userProfile.countryName.isEmpty() || userProfile.lat == 0.0
                    || userProfile.lng == 0.0) {
                mapContainer.setVisibility(View.GONE);
            } else {
                // replace swaps out any fragment already in that container instead of stacking a
                // second one.
                mapFragment = ProfileMapFragment.newInstance(userProfile, true);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.profileMapFragment, mapFragment)
                        .commit();
                mapContainer.setVisibility(View.VISIBLE);

                if (userProfile.countryCode != null) {
                    // The flag URL is two string resources with the lowercased country code
                    // between them, so "BR" is inserted as "br".
                    ImageLoader.getPicasso(this).load(getString(R.string.profile_flag_url_1)+userProfile.countryCode.toLowerCase() + getString(R.string.profile_flag_url_2))
                            .fit()
                            .centerInside()
                            .noFade()
                            .memoryPolicy(MemoryPolicy.NO_CACHE, new MemoryPolicy[]{MemoryPolicy.NO_STORE})
                            .into(countryFlagImage);

                    String displayLocation = userProfile.locality + ", " + userProfile.countryName;
                    locationText.setText(displayLocation);
                }

                // The distance is computed only while FirebaseBaseActivity.loggedIn is set;
                // otherwise "???" stays. Either way the unit label and the "away" text are
                // appended.
                String distanceStr = "???";
                if (FirebaseBaseActivity.loggedIn) {
                    distanceStr = String.valueOf(DistanceFormatter.formatDistance(this, FirebaseBaseActivity.user, userProfile));
                }

                // Example: if formatDistance yields 12 and the unit label is "km", the text reads
                // "12 km" followed by the away string. When not logged in it starts with "???".
                distanceStr += " " + DistanceFormatter.distanceUnitLabel(this) + " " + getString(R.string.profile_distance_away);
                distanceText.setText(distanceStr);
            }


            // An empty greeting or description falls back to a default string resource.
            if (!userProfile.greetings.isEmpty()) {
                greetingsText.setText(userProfile.greetings);
            } else {
                greetingsText.setText(getString(R.string.profile_greetings_default));
            }

            if (!userProfile.shortDescription.isEmpty()) {
                shortDescriptionText.setText(userProfile.shortDescription);
            } else {
                shortDescriptionText.setText(getString(R.string.profile_short_description_default));
            }

            genderText.setText(ProfileAttributes.genderLabel(activity, userProfile.gender));
            // A viewer genderHerHim of 0 counts as a match for any gender. Otherwise the profile's
            // gender must equal it, and the viewer's own profile is never highlighted.
            if (user != null && !isOwnProfile && (user.genderHerHim == 0 || user.genderHerHim == userProfile.gender)) {
                genderText.setTextColor(identifierColor);
                genderText.setTypeface(null, Typeface.BOLD);
            }

            ageText.setText(String.valueOf(userProfile.age));
            // The profile's age is compared with the viewer's wanted age range. The boundary rule
            // is whatever ProfileAttributes.isInRange applies.
            if (user != null && !isOwnProfile && ProfileAttributes.isInRange(userProfile.age, user.ageRangeMinHerHim, user.ageRangeMaxHerHim)) {
                ageText.setTextColor(identifierColor);
                ageText.setTypeface(null, Typeface.BOLD);
            }

            // heightLabel receives the configured height identifier string, and an empty label
            // hides the whole row.
            String heightLabel = ProfileAttributes.heightLabel(userProfile.height, getString(R.string.config_height_identifier));
            if (heightLabel.isEmpty()) {
                heightRow.setVisibility(View.GONE);
            } else {
                heightText.setText(heightLabel);
                if (user != null && !isOwnProfile && ProfileAttributes.isInRange(userProfile.height, user.heightRangeMinHerHim, user.heightRangeMaxHerHim)) {
                    heightText.setTextColor(identifierColor);
                    heightText.setTypeface(null, Typeface.BOLD);
                }
            }

            String bodyTypeLabel = ProfileAttributes.bodyTypeLabel(activity, userProfile.bodyType);
            if (bodyTypeLabel.isEmpty()) {
                bodyTypeRow.setVisibility(View.GONE);
            } else {
                bodyTypeText.setText(bodyTypeLabel);
                // The profile's body type is highlighted when the viewer's bodyTypeHerHim contains
                // it. Skin, hair and eye below follow the same pattern.
                if (user != null && !isOwnProfile && ProfileAttributes.containsValue(userProfile.bodyType, user.bodyTypeHerHim)) {
                    bodyTypeText.setTextColor(identifierColor);
                    bodyTypeText.setTypeface(null, Typeface.BOLD);
                }
            }

            String skinLabel = ProfileAttributes.skinLabel(activity, userProfile.skin);
            if (skinLabel.isEmpty()) {
                skinRow.setVisibility(View.GONE);
            } else {
                skinText.setText(skinLabel);
                if (user != null && !isOwnProfile && ProfileAttributes.containsValue(userProfile.skin, user.skinHerHim)) {
                    skinText.setTextColor(identifierColor);
                    skinText.setTypeface(null, Typeface.BOLD);
                }
            }

            String hairLabel = ProfileAttributes.hairLabel(activity, userProfile.hair);
            if (hairLabel.isEmpty()) {
                hairRow.setVisibility(View.GONE);
            } else {
                hairText.setText(hairLabel);
                if (user != null && !isOwnProfile && ProfileAttributes.containsValue(userProfile.hair, user.hairHerHim)) {
                    hairText.setTextColor(identifierColor);
                    hairText.setTypeface(null, Typeface.BOLD);
                }
            }

            String eyeLabel = ProfileAttributes.eyeLabel(activity, userProfile.eye);
            if (eyeLabel.isEmpty()) {
                eyeRow.setVisibility(View.GONE);
            } else {
                eyeText.setText(eyeLabel);
                if (user != null && !isOwnProfile && ProfileAttributes.containsValue(userProfile.eye, user.eyeHerHim)) {
                    eyeText.setTextColor(identifierColor);
                    eyeText.setTypeface(null, Typeface.BOLD);
                }
            }

            // Looked up again although onCreate already bound the same id.
            interestedInTitle = (TextView) findViewById(R.id.tvTitleInterestedIn);

            // Gender 1 picks the _male wording for the section title, and any other value picks
            // the _female wording.
            if (userProfile.gender == 1) {
                interestedInTitle.setText(String.format(getString(R.string.profile_interested_in), getString(R.string.profile_interested_in_male)));
            } else {
                interestedInTitle.setText(String.format(getString(R.string.profile_interested_in), getString(R.string.profile_interested_in_female)));
            }

            String genderFromInterest = ProfileAttributes.genderLabel(activity, userProfile.genderHerHim);
            // Hidden when the label is empty or the value is -1. The highlight below mirrors the
            // gender check above with the roles reversed: 0 or the viewer's own gender matches.
            if (genderFromInterest.isEmpty() || userProfile.genderHerHim == -1) {
                genderHerHimRow.setVisibility(View.GONE);
            } else {
                genderHerHimText.setText(genderFromInterest);
                if (user != null && !isOwnProfile && (userProfile.genderHerHim == 0 || userProfile.genderHerHim == user.gender)) {
                    genderHerHimText.setTextColor(identifierColor);
                    genderHerHimText.setTypeface(null, Typeface.BOLD);
                }
            }

            // Example: a range of 25 to 35 shows "25", the separator resource, then "35", each
            // separated by a single space. This row is never hidden.
            String ageRange = userProfile.ageRangeMinHerHim + " " + getString(R.string.profile_age_range_separator) + " " + userProfile.ageRangeMaxHerHim;
            ageRangeHerHimText.setText(ageRange);
            if (user != null && !isOwnProfile && ProfileAttributes.isInRange(user.age, userProfile.ageRangeMinHerHim, userProfile.ageRangeMaxHerHim)) {
                ageRangeHerHimText.setTextColor(identifierColor);
                ageRangeHerHimText.setTypeface(null, Typeface.BOLD);
            }

            // The two height labels are joined with five spaces on each side of the separator, and
            // the viewer matches when their own height falls inside the profile's range.
            String heightRange = ProfileAttributes.heightLabel(userProfile.heightRangeMinHerHim, getString(R.string.config_height_identifier))
                    + "     " + getString(R.string.profile_height_range_separator) + "     " +
                    ProfileAttributes.heightLabel(userProfile.heightRangeMaxHerHim, getString(R.string.config_height_identifier));
            heightHerHimText.setText(heightRange);
            if (user != null && !isOwnProfile && ProfileAttributes.isInRange(user.height, userProfile.heightRangeMinHerHim, userProfile.heightRangeMaxHerHim)) {
                heightHerHimText.setTextColor(identifierColor);
                heightHerHimText.setTypeface(null, Typeface.BOLD);
            }

            // The plural Names helpers turn a set of preferred values into one display string. A
            // match here means the viewer's own body type is in the profile's wanted set.
            String bodyTypeHerHim = ProfileAttributes.bodyTypeNames(activity, userProfile.bodyTypeHerHim);
            if (bodyTypeHerHim.isEmpty()) {
                bodyTypeHerHimRow.setVisibility(View.GONE);
            } else {
                bodyTypeHerHimText.setText(bodyTypeHerHim);
                if (user != null && !isOwnProfile && ProfileAttributes.containsValue(user.bodyType, userProfile.bodyTypeHerHim)) {
                    bodyTypeHerHimText.setTextColor(identifierColor);
                    bodyTypeHerHimText.setTypeface(null, Typeface.BOLD);
                }
            }

            String skinHerHim = ProfileAttributes.skinNames(activity, userProfile.skinHerHim);
            if (skinHerHim.isEmpty()) {
                skinHerHimRow.setVisibility(View.GONE);
            } else {
                skinHerHimText.setText(skinHerHim);
                if (user != null && !isOwnProfile && ProfileAttributes.containsValue(user.skin, userProfile.skinHerHim)) {
                    skinHerHimText.setTextColor(identifierColor);
                    skinHerHimText.setTypeface(null, Typeface.BOLD);
                }
            }

            String hairHerHim = ProfileAttributes.hairNames(activity, userProfile.hairHerHim);
            if (hairHerHim.isEmpty()) {
                hairHerHimRow.setVisibility(View.GONE);
            } else {
                hairHerHimText.setText(hairHerHim);
                if (user != null && !isOwnProfile && ProfileAttributes.containsValue(user.hair, userProfile.hairHerHim)) {
                    hairHerHimText.setTextColor(identifierColor);
                    hairHerHimText.setTypeface(null, Typeface.BOLD);
                }
            }

            String eyeHerHim = ProfileAttributes.eyeNames(activity, userProfile.eyeHerHim);
            if (eyeHerHim.isEmpty()) {
                eyeHerHimRow.setVisibility(View.GONE);
            } else {
                eyeHerHimText.setText(eyeHerHim);
                if (user != null && !isOwnProfile && ProfileAttributes.containsValue(user.eye, userProfile.eyeHerHim)) {
                    eyeHerHimText.setTextColor(identifierColor);
                    eyeHerHimText.setTypeface(null, Typeface.BOLD);
                }
            }

        } catch (Exception e) {
            goToMainActivity();
        }
    }

    /**
     * Syncs like counters and the like/favorite buttons with userProfile and the cached likes.
     * Call it again after any change to likeCache so the pressed/unpressed buttons match.
     */
    private void updateActions() {
        // With skipSearches set, counters and like buttons are left as they are.
        if (!getIntent().getBooleanExtra("skipSearches", false)) {

            // A counter appears only when it is positive, so 0 hides both its container and its
            // text.
            if (userProfile.currentLikesLove > 0) {
                likeLoveContainer.setVisibility(View.VISIBLE);
                likeLoveText.setVisibility(View.VISIBLE);
                likeLoveText.setText(String.valueOf(userProfile.currentLikesLove));
            } else {
                likeLoveContainer.setVisibility(View.GONE);
                likeLoveText.setVisibility(View.GONE);
            }

            if (userProfile.currentLikesHot > 0) {
                likeHotContainer.setVisibility(View.VISIBLE);
                likeHotText.setVisibility(View.VISIBLE);
                likeHotText.setText(String.valueOf(userProfile.currentLikesHot));
            } else {
                likeHotContainer.setVisibility(View.GONE);
                likeHotText.setVisibility(View.GONE);
            }

            // The outer likes area hides only when both counters are hidden and there is at most
            // one picture. Example: no likes and 2 pictures still keep it visible.
            if (likeLoveText.getVisibility() == View.GONE && likeHotContainer.getVisibility() == View.GONE && userProfile.listPictures.size() <= 1) {
                likesContainer.setVisibility(View.GONE);
            } else {
                likesContainer.setVisibility(View.VISIBLE);
            }

            if (!isOwnProfile) {
                // Type 0 is the love like and type 1, looked up below, is the favorite like. Both
                // are searched in the shared likeCache by the viewed profile's id.
                Like loveLike = ListFinder.findLikeByLikedId(FirebaseBaseActivity.likeCache, userProfile.id, 0);
                if (loveLike == null) {
                    loveButton.setVisibility(View.VISIBLE);
                    loveActiveButton.setVisibility(View.GONE);
                } else {
                    loveButton.setVisibility(View.GONE);
                    loveActiveButton.setVisibility(View.VISIBLE);
                }

                Like hotLike = ListFinder.findLikeByLikedId(FirebaseBaseActivity.likeCache, userProfile.id, 1);
                if (hotLike == null) {
                    favoriteButton.setVisibility(View.VISIBLE);
                    favoriteActiveButton.setVisibility(View.GONE);
                } else {
                    favoriteButton.setVisibility(View.GONE);
                    favoriteActiveButton.setVisibility(View.VISIBLE);
                }
            } else {
                // Own profile: no loving, favoriting or chatting with oneself.
                loveButton.setVisibility(View.GONE);
                loveActiveButton.setVisibility(View.GONE);
                favoriteButton.setVisibility(View.GONE);
                favoriteActiveButton.setVisibility(View.GONE);
                chatButton.setVisibility(View.GONE);
            }
        }
    }

    private void updatePassions() {
        // The profile's passions are set first. The viewer's passions are merged in only when
        // loggedIn is set and a session user exists.
        PassionSelections.setDisplayPassions(passionViews, userProfile.passions);

        // Without a logged-in session user, the profile's passions show with no match marking.
        if (loggedIn && FirebaseBaseActivity.user != null) {
            PassionSelections.showDisplayMatches(passionViews, FirebaseBaseActivity.user.passions);
        }
    }

    /**
     * Set once back has been accepted and the interstitial requested. onResume calls goBack
     * whenever it finds this set.
     */
    private boolean backRequested = false;

    /**
     * Keeps only one deferred action, so a later whenLoaded call before loading overwrites an
     * earlier one. The fetch callback runs it after a successful load.
     */
    private Action loadedAction;

    @Override
    public void onBackPressed() {
        // Back does nothing visible until the profile has loaded. If the fetch returns null, the
        // callback goes to the main activity and this action never runs.
        whenLoaded(new Action() {
            @Override
            public void call() {
                backRequested = true;
                // Leaving a profile is where its interstitial shows
                showInterstitialAd(new Action() {
                    @Override
                    public void call() {
                        goBack();
                    }
                });
            }
        });
    }

    /**
     * Runs the action now when the profile has loaded, otherwise once the fetch brings it.
     */
    private void whenLoaded(Action action) {
        if (profileLoaded) {
            action.call();
        } else {
            loadedAction = action;
        }
    }

    /**
     * Calls the base implementation directly. Going through onBackPressed again would restart the
     * whenLoaded and interstitial flow.
     */
    private void goBack() {
        super.onBackPressed();
    }

    public void loadPosts() {
        if (!getIntent().getBooleanExtra("skipSearches", false)) {
            // An empty post list hides the recycler instead of attaching an empty adapter. Each
            // non-empty call installs a new layout manager and adapter.
            if (!userProfile.listPosts.isEmpty()) {
                layoutManager = new LinearLayoutManager(this);
                postsRecycler.setLayoutManager(layoutManager);

                if (postAdapter != null) {
                    postAdapter.clear();
                }
                postAdapter = new PostAdapter(this, userProfile.listPosts, true);
                postsRecycler.setAdapter(postAdapter);

                postsRecycler.setVisibility(View.VISIBLE);
            } else {
                postsRecycler.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Unless skipSearches is set, the chat button is made visible after the like buttons are
     * updated.
     */
    public void refreshActions() {
        updateActions();

        if (!getIntent().getBooleanExtra("skipSearches", false)) {
            chatButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides both pairs of like buttons and chat. onCreate calls it when skipSearches is set.
     */
    public void hideActions() {
        loveButton.setVisibility(View.GONE);
        loveActiveButton.setVisibility(View.GONE);
        favoriteButton.setVisibility(View.GONE);
        favoriteActiveButton.setVisibility(View.GONE);
        chatButton.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // With skipSearches set, every click is ignored.
        if (!getIntent().getBooleanExtra("skipSearches", false)) {

            if (v.equals(pictureButton)) {
                // Opening the picture viewer needs a loaded profile with at least one picture. It
                // starts with request code 3001 and pictureType 0.
                if (!profileLoaded) {
                    return;
                }
                if (userProfile == null || userProfile.listPictures.size() <= 0) {
                    return;
                }
                Bundle b = new Bundle();
                b.putString("userId", userProfile.id);
                b.putInt("pictureType", 0);
                Intent i = createIntent(ProfilePictureViewPagerActivity.class, b);
                startActivityForResult(i, 3001);

            } else if (v.equals(editProfileButton)) {
                // Has no load or login guard. onCreate shows this button only when isOwnProfile
                // was already true.
                Intent i = createIntent(ProfileEditActivity.class, null);
                startActivity(i);

            } else if (v.equals(flipLeftButton) || v.equals(flipRightButton)) {
                showPicture(v);

            } else if (v.equals(mapButton)) {
                // Because of short-circuit evaluation, ensureLoggedIn is reached only after the
                // profile has loaded.
                if (!profileLoaded || !ensureLoggedIn() || userProfile == null) {
                    return;
                }

                AnalyticsHelper.logEvent(activity, "navigate_profile_map");

                Bundle b = new Bundle();
                b.putString("userId", userProfile.id);
                Intent i = createIntent(MapActivity.class, b);
                startActivity(i);

            } else if (v.equals(loveButton)) {
                if (!profileLoaded || !ensureLoggedIn() || userProfile == null || user == null) {
                    return;
                }

                // The cached-like check blocks a second love for the same profile. The like is
                // added to likeCache before updateActions so the pressed button shows.
                Like like = new Like(generatePushKey(rootRef), 0, user.id, userProfile.id);

                if (ListFinder.findLikeByLikedId(FirebaseBaseActivity.likeCache, like.likedId, like.type) != null) {
                    return;
                }

                // The like is added to the cache and the counter is raised in the same click,
                // without any result from the requests being checked.
                new UserRequest(activity, like).run(null);
                likeCache.add(like);
                AnalyticsHelper.logEvent(activity, "like_crush");

                userProfile.currentLikesLove += 1;
                new SaveProfileRequest(activity).run(null);

                // The cache and counter change before this call, so the pressed love button and
                // the new count show at once.
                updateActions();

                // This local Activity2 variable hides the inherited activity field, which is why
                // the request uses this.activity. Type 1 marks a love, 2 a favorite and 0 a visit
                // in onCreate.
                Activity2 activity = new Activity2(generatePushKey(rootRef), userProfile.id, userProfile.id, user.id, 1);
                SettingsRequest request = new SettingsRequest(this.activity, activity);
                request.run(null);

            } else if (v.equals(favoriteButton)) {
                if (!profileLoaded || !ensureLoggedIn() || userProfile == null || user == null) {
                    return;
                }

                // Same flow as love, with like type 1 and activity type 2. The profile is also
                // added to favoriteCache.
                Like like = new Like(generatePushKey(rootRef), 1, user.id, userProfile.id);

                if (ListFinder.findLikeByLikedId(FirebaseBaseActivity.likeCache, like.likedId, like.type) != null) {
                    return;
                }

                new UserRequest(activity, like).run(null);
                likeCache.add(like);
                favoriteCache.add(userProfile);
                AnalyticsHelper.logEvent(activity, "like_hot");

                userProfile.currentLikesHot += 1;
                new SaveProfileRequest(activity).run(null);

                updateActions();

                Activity2 activity = new Activity2(generatePushKey(rootRef), userProfile.id, userProfile.id, user.id, 2);
                SettingsRequest request = new SettingsRequest(this.activity, activity);
                request.run(null);

            } else if (v.equals(favoriteActiveButton)) {
                // Removes the type-1 like from likeCache and the profile from favoriteCache, and
                // skips either step if its entry is missing. loveActiveButton gets no listener in
                // onCreate, so only the favorite can be undone here.
                if (!profileLoaded || !ensureLoggedIn() || userProfile == null || user == null) {
                    return;
                }

                Like like = ListFinder.findLikeByLikedId(FirebaseBaseActivity.likeCache, userProfile.id, 1);
                if (like != null) {
                    new UserIdRequest(activity, like).run(null);
                    FirebaseBaseActivity.likeCache.remove(like);
                }

                UserProfile liked = ListFinder.findProfileById(FirebaseBaseActivity.favoriteCache, FirebaseBaseActivity.user, userProfile.id);
                if (liked != null) {
                    FirebaseBaseActivity.favoriteCache.remove(liked);
                }

                updateActions();

            } else if (v.equals(chatButton)) {
                if (!profileLoaded || !ensureLoggedIn() || userProfile == null || user == null) {
                    return;
                }

                Bundle b = new Bundle();
                b.putString("userId", userProfile.id);

                // Opens the chat with the viewed user's id, using request code 4005.
                Intent i = createIntent(ChatActivity.class, b);
                startActivityForResult(i, 4005);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // The rest of setup is skipped if the activity is already finishing after the base
        // onCreate.
        if (isFinishing()) {
            return;
        }

        // A provisional profile from chatCache, keyed by the "userId" extra. It is null when not
        // cached, and then the title, visit record and own-profile check all wait for or skip this
        // data.
        userProfile = ListFinder.findProfileById(chatCache, user, getIntent().getStringExtra("userId"));

        if (isFinishing()) {
            return;
        }

        if (user != null && userProfile != null && userProfile.id.equals(user.id)) {
            isOwnProfile = true;
            userProfile = user;
        }

        // setStatusBarColor exists from API 21 on, and the themed getColor overload from API 23
        // on.
        if (Build.VERSION.SDK_INT >= 21) {
            int identifierColor;
            if (Build.VERSION.SDK_INT >= 23) {
                identifierColor = getResources().getColor(R.color.colorPrimaryDark, getTheme());
            } else {
                identifierColor = getResources().getColor(R.color.colorPrimaryDark);
            }

            Window window = getWindow();
            window.setStatusBarColor(identifierColor);
        }

        setupToolbar(R.menu.menu_profile, (ViewGroup) findViewById(R.id.vgCollapsedViewToolbar));

        enableHomeUp();

        // The title stays empty when the profile wasn't cached, and the fetch callback later sets
        // the username.
        String title = "";
        if (userProfile != null) {
            title = userProfile.username;
        }
        setTitle(title);

        AnalyticsHelper.logEvent(activity, "navigate_profile");

        pictureButton = (FancyButton) findViewById(R.id.btnVgPicture);
        pictureButton.setOnClickListener(this);

        flipLeftButton = (AppCompatImageButton) findViewById(R.id.btnFlipLeft);
        flipLeftButton.setOnClickListener(this);

        flipRightButton = (AppCompatImageButton) findViewById(R.id.btnFlipRight);
        flipRightButton.setOnClickListener(this);

        mapButton = (FancyButton) findViewById(R.id.btnMap);
        mapButton.setOnClickListener(this);

        loveButton = (FloatingActionButton) findViewById(R.id.fbLove);
        loveButton.setOnClickListener(this);

        favoriteButton = (FloatingActionButton) findViewById(R.id.fbFavorite);
        favoriteButton.setOnClickListener(this);

        chatButton = (FloatingActionButton) findViewById(R.id.fbChat);
        chatButton.setOnClickListener(this);

        editProfileButton = (FloatingActionButton) findViewById(R.id.fbEditProfile);
        editProfileButton.setOnClickListener(this);

        // Decided only from the cached lookup above. The own-profile check repeated in
        // populateProfile does not change this button.
        if (isOwnProfile) {
            editProfileButton.setVisibility(View.VISIBLE);
        } else {
            editProfileButton.setVisibility(View.GONE);
        }

        loveActiveButton = (FloatingActionButton) findViewById(R.id.fbLovePressed);

        favoriteActiveButton = (FloatingActionButton) findViewById(R.id.fbFavoritePressed);
        favoriteActiveButton.setOnClickListener(this);

        // Runs after every action button is bound, so hideActions can reach all of them.
        if (getIntent().getBooleanExtra("skipSearches", false)) {
            hideActions();
        }

        backdropPager = (ExtendedViewPager) findViewById(R.id.vpBackdrop);

        likesContainer = (ViewGroup) findViewById(R.id.vgLikes);
        likeLoveContainer = (ViewGroup) findViewById(R.id.vgLikeLoveProfile);
        likeLoveText = (TextView) findViewById(R.id.tvLikeLoveProfile);
        likeHotContainer = (ViewGroup) findViewById(R.id.vgLikeHotProfile);
        likeHotText = (TextView) findViewById(R.id.tvLikeHotProfile);

        onlineIcon = (ImageView) findViewById(R.id.ivOnline);
        onlineDescText = (TextView) findViewById(R.id.tvOnlineDesc);

        mapContainer = (ViewGroup) findViewById(R.id.vgMap);

        // The add order fixes which passion slot shows which entry.
        passion1 = (EasyPassionDisplay) findViewById(R.id.btnPassion1);
        passionViews.add(passion1);
        passion2 = (EasyPassionDisplay) findViewById(R.id.btnPassion2);
        passionViews.add(passion2);
        passion3 = (EasyPassionDisplay) findViewById(R.id.btnPassion3);
        passionViews.add(passion3);

        countryFlagImage = (ImageView) findViewById(R.id.ivCountryFlag);
        locationText = (TextView) findViewById(R.id.tvLocation);
        distanceText = (TextView) findViewById(R.id.tvDistance);

        greetingsText = (TextView) findViewById(R.id.tvGreetings);
        shortDescriptionText = (TextView) findViewById(R.id.tvShortDescription);

        genderText = (TextView) findViewById(R.id.tvGender);
        ageText = (TextView) findViewById(R.id.tvAge);
        heightText = (TextView) findViewById(R.id.tvHeight);
        bodyTypeText = (TextView) findViewById(R.id.tvBodyType);
        skinText = (TextView) findViewById(R.id.tvSkin);
        hairText = (TextView) findViewById(R.id.tvHair);
        eyeText = (TextView) findViewById(R.id.tvEye);

        heightRow = (ViewGroup) findViewById(R.id.rowHeight);
        bodyTypeRow = (ViewGroup) findViewById(R.id.rowBodyType);
        skinRow = (ViewGroup) findViewById(R.id.rowSkin);
        hairRow = (ViewGroup) findViewById(R.id.rowHair);
        eyeRow = (ViewGroup) findViewById(R.id.rowEye);

        interestedInTitle = (TextView) findViewById(R.id.tvTitleInterestedIn);

        genderHerHimText = (TextView) findViewById(R.id.tvGenderHerHim);
        ageRangeHerHimText = (TextView) findViewById(R.id.tvAgeHerHim);
        heightHerHimText = (TextView) findViewById(R.id.tvHeightHerHim);
        bodyTypeHerHimText = (TextView) findViewById(R.id.tvBodyTypeHerHim);
        skinHerHimText = (TextView) findViewById(R.id.tvSkinHerHim);
        hairHerHimText = (TextView) findViewById(R.id.tvHairHerHim);
        eyeHerHimText = (TextView) findViewById(R.id.tvEyeHerHim);

        genderHerHimRow = (ViewGroup) findViewById(R.id.rowGenderHerHim);
        bodyTypeHerHimRow = (ViewGroup) findViewById(R.id.rowBodyTypeHerHim);
        skinHerHimRow = (ViewGroup) findViewById(R.id.rowSkinHerHim);
        hairHerHimRow = (ViewGroup) findViewById(R.id.rowHairHerHim);
        eyeHerHimRow = (ViewGroup) findViewById(R.id.rowEyeHerHim);

        postsRecycler = (RecyclerView) findViewById(R.id.recyclerViewPosts);
        // The spacing decoration is added once here. loadPosts only swaps the layout manager and
        // adapter, so the decoration does not pile up.
        postsRecycler.addItemDecoration(new ItemSpacingDecoration(getResources().getInteger(R.integer.posts_grid_spacing)));
        postsRecycler.setVisibility(View.VISIBLE);

        // Record the visit to someone else's profile
        if (loggedIn && !isOwnProfile && user != null && userProfile != null) {
            Activity2 activity = new Activity2(generatePushKey(rootRef), userProfile.id, userProfile.id, user.id, 0);
            SettingsRequest request = new SettingsRequest(this.activity, activity);
            request.run(null);
        }

        // Not cancelable, so the screen stays blocked until the fetch returns. It is dismissed
        // then; a null result leaves for the main activity.
        loadingDialog = ProgressDialog.show(
                currentActivity, "", currentActivity.getString(R.string.task_loading), false, false);

        // The full profile is fetched by the same "userId" extra. The callback below drives all
        // screen filling.
        serverClient.loadCompleteProfile(this,
                getIntent().getStringExtra("userId"), new br.com.welvilio.intoyou.api.ResultCallback() {
                    @Override
                    public void onResult(Object object) {
                        // Overwrites the provisional profile. The own-profile swap happens again
                        // inside populateProfile.
                        userProfile = (UserProfile) object;

                        if (userProfile  == null) {
                            loadingDialog.dismiss();
                            goToMainActivity();
                        } else {
                            // profileLoaded is set first, so whenLoaded calls from here on run at
                            // once. populateProfile runs before updateActions because it may set
                            // isOwnProfile, which updateActions reads.
                            profileLoaded = true;
                            setTitle(userProfile.username);
                            populateProfile();
                            loadPosts();

                            updateActions();
                            updatePassions();

                            showPicture(null);

                            onToolbarReady();
                            // Any exception from dismissing is swallowed, so the posts spinner and
                            // the deferred action below still get handled.
                            try {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                            } catch (Exception e) {

                            }

                            findViewById(R.id.progressBarPosts).setVisibility(View.GONE);
                            // Runs a deferred back request, for example a back press made while
                            // loading.
                            if (loadedAction != null) {
                                loadedAction.call();
                            }
                        }
                    }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(menuRes, menu);

        // Report is hidden on one's own profile, judged by isOwnProfile when the menu is built.
        // Log-as-user and delete are always hidden.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem itemApproval = menu.getItem(i);
            if (isOwnProfile && itemApproval.getItemId() == R.id.menu_report) {
                itemApproval.setVisible(false);
            }
            if (itemApproval.getItemId() == R.id.menu_log_as_user) {
                itemApproval.setVisible(false);
            }
            if (itemApproval.getItemId() == R.id.menu_delete) {
                itemApproval.setVisible(false);
            }
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the pager and posts adapters so they no longer hold views after destruction.
        if (backdropPager != null) {
            backdropPager.setAdapter(null);
        }
        photoAdapter = null;

        if (postAdapter != null) {
            postAdapter.clear();
        }
        if (postsRecycler != null) {
            postsRecycler.setAdapter(null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes through onBackPressed, so it also waits for loading and shows the
        // interstitial.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.menu_report && profileLoaded) {
            // Reporting needs a loaded profile. Both ids passed to AbuseReport are the viewed
            // profile's id.
            AbuseReport report = new AbuseReport(userProfile.id, userProfile.id, 0);
            AbuseReportHelper.showReportDialog(this, report);
        } else if (item.getItemId() == R.id.menu_log_as_user && profileLoaded) {
            // Replaces the session user with the viewed profile before going to the main activity.
            user = userProfile;
            goToMainActivity();
        } else {
            super.onOptionsItemSelected(item);
        }
        // Returns true for every item, including those handed to the base class.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The pager's adapter is cleared on every resume and is rebuilt only when showPicture runs
        // again.
        if (photoAdapter != null) {
            photoAdapter.clear();
        }

        // Completes a back press accepted earlier, such as one waiting behind the interstitial.
        if (backRequested) {
            goBack();
        }
    }
}
