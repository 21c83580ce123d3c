/*
 * Shows one user's profile on a map. onCreate looks up the profile from the "userId" extra in the
 * chat cache and the current user. If nothing is found it goes to the main activity. Otherwise it
 * sets up the toolbar, fills in the portrait and username, and places a ProfileMapFragment in its
 * container.
 */
package br.com.welvilio.intoyou;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.NetworkPolicy;

import br.com.welvilio.intoyou.base.DrawerActivity;
import br.com.welvilio.intoyou.model.AppConstants;
import br.com.welvilio.intoyou.model.ImageLoader;
import br.com.welvilio.intoyou.model.user.Photo;
import br.com.welvilio.intoyou.model.user.UserProfile;
import br.com.welvilio.intoyou.util.BitmapUtils;
import br.com.welvilio.intoyou.util.ListFinder;
import br.com.welvilio.intoyou.util.MatchUtils;

public class MapActivity extends DrawerActivity implements View.OnClickListener,
        com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener {

    /**
     * Set in onCreate before bindProfile runs. bindProfile reads it without a null check.
     */
    private UserProfile profile;

    public void bindProfile() {
        //Toolbar
        Photo primaryToolbar = ListFinder.findPrimaryPhoto(profile.listPictures);

        //Toolbar
        int portraitRes = MatchUtils.defaultPortraitForGender(profile.gender);
        ImageView imgProfileDashboard = (ImageView) findViewById(R.id.ivPortraitToolbar);
        
        // First loads an empty URI, so the gender's default portrait shows as the placeholder even
        // when there is no primary photo.
        ImageLoader.getPicasso(this)
                .load(BitmapUtils.emptyUri())
                .fit()
                .centerCrop()
                .noFade()
                .placeholder(portraitRes)
                .transform(AppConstants.roundedSmall)
                .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                .into(imgProfileDashboard);

        // When a primary photo exists, a second request into the same ImageView takes over from
        // the first. The default portrait stays as the placeholder until the photo arrives.
        if (primaryToolbar != null) {
            ImageLoader.getPicasso(this)
                    .load(Uri.parse(primaryToolbar.url))
                    .fit()
                    .centerCrop()
                    .noFade()
                    .placeholder(portraitRes)
                    .transform(AppConstants.roundedSmall)
                    .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                    .into(imgProfileDashboard);
        }

        //Username
        TextView tvUsernameToolbar = (TextView) findViewById(R.id.tvUsernameToolbar);
        tvUsernameToolbar.setText(profile.username);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        if (!isFinishing()) {
            profile = ListFinder.findProfileById(chatCache, user, getIntent().getStringExtra("userId"));
            if (profile == null) {
                goToMainActivity();
            } else {
                setupToolbar(R.menu.menu_empty);
                enableHomeUp();

                bindProfile();

                // The fragment is built with the found profile and false, then replaces whatever
                // is in the profileMapFragment container.
                ProfileMapFragment fragment = ProfileMapFragment.newInstance(profile, false);
                getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.profileMapFragment, fragment)
                    .commit();
            }
        }
    }
}
