/*
 * Fills a RecyclerView grid of user cards from the users a UserListFragment returns through
 * getUsers. The count and every bind read that list afresh, so the fragment owns the data and the
 * adapter holds no copy. Each inner UserGridHolder shows the portrait, name, age, online badge and
 * picture count, plus the distance to the logged-in user when mode is 0. A tap on a card opens
 * ProfileActivity. Because the holder is an inner class, it reads the adapter's current mode at
 * each bind.
 */
package br.com.welvilio.intoyou.view.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.welvilio.intoyou.ProfileActivity;
import br.com.welvilio.intoyou.R;
import br.com.welvilio.intoyou.base.FirebaseBaseActivity;
import br.com.welvilio.intoyou.base.fragment.UserListFragment;
import br.com.welvilio.intoyou.model.ImageLoader;
import br.com.welvilio.intoyou.model.user.Photo;
import br.com.welvilio.intoyou.model.user.UserProfile;
import br.com.welvilio.intoyou.util.BitmapUtils;
import br.com.welvilio.intoyou.util.DistanceFormatter;
import br.com.welvilio.intoyou.util.ListFinder;
import br.com.welvilio.intoyou.util.MatchUtils;
import br.com.welvilio.intoyou.util.OnlineCheck;
import br.com.welvilio.intoyou.util.ProfileAttributes;
import br.com.welvilio.intoyou.util.Prefs;

import com.squareup.picasso.MemoryPolicy;

public class UserGridAdapter extends RecyclerView.Adapter {

    public UserListFragment dataSource;
    /**
     * Chooses which optional box a card shows. It is read at bind time, so a change affects only
     * cards bound afterwards unless the adapter is notified.
     */
    public int mode;

    public UserGridAdapter(UserListFragment dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Overridable, so subclasses can supply another layout and holder type while reusing the
     * binding path.
     */
    public UserGridHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = (LayoutInflater) parent.getContext().getSystemService(dataSource.activity.LAYOUT_INFLATER_SERVICE);

        View viewItem = layoutInflater.inflate(R.layout.view_user_grid, null);

        return new UserGridHolder(this.dataSource, viewItem);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    public void bindViewHolder(UserGridHolder holder, int pos) {
        // The holder receives the profile object itself and keeps it for onClick.
        UserProfile user = this.dataSource.getUsers().get(pos);
        holder.bind(user);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((UserGridHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return this.dataSource.getUsers().size();
    }

    public class UserGridHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView portrait;
        private TextView username;
        private TextView ageText;
        private TextView distanceText;
        private TextView pictureCount;
        private ImageView flag;
        private ImageView onlineBadge;
        private ViewGroup userBox;
        private ViewGroup distanceBox;
        private ViewGroup flagBox;
        private ViewGroup pictureCountBox;
        /**
         * Set by bind and read by onClick, so a tap opens the user bound most recently.
         */
        private UserProfile user;
        private UserListFragment dataSource;

        public UserGridHolder(UserListFragment dataSource, View v) {
            super(v);

            this.dataSource = dataSource;

            this.portrait = (ImageView) v.findViewById(R.id.ivPortrait);
            this.username = (TextView) v.findViewById(R.id.txtUsername);

            this.pictureCount = (TextView) v.findViewById(R.id.tvBoxPictureQtde);
            this.ageText = (TextView) v.findViewById(R.id.tvBoxAge);
            this.distanceText = (TextView) v.findViewById(R.id.tvBoxDistance);
            this.flag = (ImageView) v.findViewById(R.id.ivBoxFlag);
            this.onlineBadge  = (ImageView) v.findViewById(R.id.ivBoxOnline);

            this.userBox = (ViewGroup) v.findViewById(R.id.vgUser);
            this.distanceBox = (ViewGroup) v.findViewById(R.id.layoutBoxTextDistance);
            this.flagBox = (ViewGroup) v.findViewById(R.id.layoutBoxTextFlag);
            this.pictureCountBox = (ViewGroup) v.findViewById(R.id.layoutBoxTextPictureQtde);

            // The whole card, not a sub-view, is the click target.
            v.setOnClickListener(UserGridHolder.this);
        }

        public void bind(final UserProfile user) {
            this.user = user;

            // Both branches set the box color, so a recycled card never keeps the previous user's
            // background.
            if (OnlineCheck.isRecentlyOnline(user.rewardFeatureBg))  {
                this.userBox.setBackgroundColor(Color.parseColor("#FFEB3B"));
            }
            else {
                this.userBox.setBackgroundColor(Color.parseColor("#FFFFFF"));
            }

            Photo photo = ListFinder.findPrimaryPhoto(user.listPictures);

            int placeHolderId = MatchUtils.defaultPortraitForGender(user.gender);

            // This first request for the empty Uri shows the gender placeholder and replaces any
            // load still pending on the recycled ImageView. When a photo exists, the second
            // request below replaces this one in turn.
            ImageLoader.getPicasso(this.dataSource.activity)
                    .load(BitmapUtils.emptyUri())
                    .fit()
                    .centerCrop()
                    .noFade()
                    .placeholder(placeHolderId)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .into(this.portrait);

            if (photo != null) {

                ImageLoader.getPicasso(this.dataSource.activity)
                        .load(Uri.parse(photo.url))
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .fit()
                        .centerCrop()
                        .noFade()
                        .placeholder(placeHolderId)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .into(this.portrait);
            }

            // View.setForeground exists only from API 23, so older devices skip clearing the
            // foreground.
            if (Build.VERSION.SDK_INT >= 23) {
                this.portrait.setForeground(null);
            }

            this.username.setText(user.username);
            this.ageText.setText(String.valueOf(user.age));

            // Both optional boxes start hidden on every bind, so only the branch for the current
            // mode can show one, and a recycled card drops its previous state.
            this.flagBox.setVisibility(View.GONE);
            this.distanceBox.setVisibility(View.GONE);
            // mode 0 shows the distance box
            if (UserGridAdapter.this.mode == 0) {
                // Distance needs non-zero lat and lng, FirebaseBaseActivity.loggedIn set to true,
                // and a non-null current user. If any of these fails, the box stays hidden.
                if (user.lat != 0 && user.lng != 0 && FirebaseBaseActivity.loggedIn && FirebaseBaseActivity.user != null) {
                    this.distanceBox.setVisibility(View.VISIBLE);

                    // formatDistance builds the value from the logged-in FirebaseBaseActivity.user
                    // and this card's user.
                    String distance = String.valueOf(DistanceFormatter.formatDistance(this.dataSource.activity, FirebaseBaseActivity.user, user));
                    String distanceDescription = "";
                    // The unit suffix follows the prefDistance preference, which defaults to the
                    // integer in R.string.configDistance. A value of 1 picks the short miles
                    // string and any other value the kilometers string. For example, with
                    // prefDistance 1 and a formatted distance of 5, the box reads 5, a space, then
                    // the miles label.
                    if (Prefs.getInt(this.dataSource.activity, "prefDistance", Integer.parseInt(this.dataSource.activity.getString(R.string.configDistance))) == 1) {
                        distanceDescription = this.dataSource.activity.getString(R.string.profile_distance_miles_short);
                    }
                    else {
                        distanceDescription = this.dataSource.activity.getString(R.string.profile_distance_kilometers_short);
                    }

                    distance = distance + " " + distanceDescription;
                    this.distanceText.setText(distance);
                }
            }
            else if (UserGridAdapter.this.mode == 1) {
                user.countryCode.isEmpty();
            }

            // The badge drawable is chosen from lastUpdate by ProfileAttributes, separately from
            // the rewardFeatureBg check that colors the box.
            this.onlineBadge.setImageResource(ProfileAttributes.recentOnlineDrawable(user.lastUpdate));

            // A count of zero or less hides the count box entirely instead of showing 0.
            if (user.picQtde > 0) {
                this.pictureCount.setText(String.valueOf(user.picQtde));
                this.pictureCountBox.setVisibility(View.VISIBLE);
            }
            else {
                this.pictureCountBox.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            Bundle extras = new Bundle();
            // The id goes in as a Serializable extra under "userId", with request code 4001 as in
            // the other adapters.
            extras.putSerializable("userId", this.user.id);
            Intent goToProfile = dataSource.activity.createIntent(ProfileActivity.class, extras);
            dataSource.activity.startActivityForResult(goToProfile, 4001);
        }
    }
}
