/*
 * Shows recent activity entries in a RecyclerView, one row per Activity2 in the list passed in.
 * Each row's holder finds the acting user's profile with ListFinder, searching
 * ProtectedActivity.chatCache together with ProtectedActivity.user by the item's agentId. It then
 * fills the portrait, username, activity text, unread badge and button color from that profile.
 * The items list is held by reference, so getItemCount and bindViewHolder read whatever it holds
 * at that moment. Tapping a row's button opens ProfileActivity for that item's agentId.
 */
package br.com.welvilio.intoyou.view.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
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
import br.com.welvilio.intoyou.base.ProtectedActivity;
import br.com.welvilio.intoyou.model.AppConstants;
import br.com.welvilio.intoyou.model.ImageLoader;
import br.com.welvilio.intoyou.model.user.Activity2;
import br.com.welvilio.intoyou.model.user.Photo;
import br.com.welvilio.intoyou.model.user.UserProfile;
import br.com.welvilio.intoyou.util.BitmapUtils;
import br.com.welvilio.intoyou.util.ListFinder;
import br.com.welvilio.intoyou.util.MatchUtils;
import br.com.welvilio.intoyou.util.OnlineCheck;
import br.com.welvilio.intoyou.view.FancyButton;

import com.google.firebase.crash.FirebaseCrash;
import com.squareup.picasso.MemoryPolicy;

import java.util.List;

public class RecentActivityAdapter extends RecyclerView.Adapter {

    public FirebaseBaseActivity activity;
    /**
     * The caller owns this list and must notify the adapter after changing it, because the count
     * and the binding read it directly.
     */
    public List<Activity2> items;

    public RecentActivityAdapter(FirebaseBaseActivity activity, List<Activity2> items) {
        this.activity = activity;
        this.items = items;
    }

    public RecentActivityHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = (LayoutInflater) parent.getContext().getSystemService(activity.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent, so layout params from the XML root are not applied to the row.
        View viewItem = layoutInflater.inflate(R.layout.view_recent_activity, null);

        return new RecentActivityHolder(this.activity, viewItem);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    public void bindViewHolder(RecentActivityHolder holder, int pos) {
        Activity2 item = this.items.get(pos);
        holder.bind(item);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((RecentActivityHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * A static nested holder, so it keeps its own activity reference for image loading and for
     * starting ProfileActivity.
     */
    public static class RecentActivityHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private FirebaseBaseActivity activity;
        /**
         * The entry bound last; onClick reads its agentId, so a tap opens the profile for the
         * current binding.
         */
        private Activity2 item;
        private ImageView userPortrait;
        private ImageView itemPortrait;
        private ImageView badge;
        private TextView username;
        private TextView activityText;
        private FancyButton profileButton;

        public RecentActivityHolder(FirebaseBaseActivity activity, View v) {
            super(v);

            this.activity = activity;
            this.userPortrait = (ImageView) v.findViewById(R.id.ivPortraitUser);
            this.itemPortrait = (ImageView) v.findViewById(R.id.ivPortraitItem);
            this.badge = (ImageView) v.findViewById(R.id.ivBadge);
            this.username = (TextView) v.findViewById(R.id.tvUsername);
            this.activityText = (TextView) v.findViewById(R.id.tvActivity);
            this.profileButton = (FancyButton) v.findViewById(R.id.btnRecentActivity);
            this.profileButton.setOnClickListener(RecentActivityHolder.this);
        }

        public void bind(final Activity2 item) {
            this.item = item;
            try {
                // If no cached profile matches item.agentId, the row shows the item with no user
                // rather than what its views last showed.
                final UserProfile profile = ListFinder.findProfileById(ProtectedActivity.chatCache, ProtectedActivity.user, item.agentId);
                if (profile != null) {
                    // The button gets the highlight color when OnlineCheck reports the profile's
                    // rewardFeatureBg as recent, and white otherwise. Both branches set a color,
                    // so a recycled row never keeps the previous user's color.
                    if (OnlineCheck.isRecentlyOnline(profile.rewardFeatureBg))  {
                        this.profileButton.setBackgroundColor(Color.parseColor("#FFEB3B"));
                    }
                    else {
                        this.profileButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    }
                    Photo photo = ListFinder.findPrimaryPhoto(profile.listPictures);
                    int placeHolderId = MatchUtils.defaultPortraitForGender(profile.gender);
                    // With no primary photo, a request for the empty Uri still goes through
                    // Picasso. It shows the placeholder and replaces any earlier request on this
                    // recycled ImageView, so that request is not left to finish.
                    if (photo != null) {
                        // NO_CACHE and NO_STORE bypass Picasso's memory cache for both read and
                        // write; roundedSmall is applied after fit and centerCrop have sized the
                        // bitmap to the view.
                        ImageLoader.getPicasso(this.activity)
                                .load(Uri.parse(photo.url))
                                .fit()
                                .centerCrop()
                                .noFade()
                                .placeholder(placeHolderId)
                                .transform(AppConstants.roundedSmall)
                                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                .into(this.userPortrait);
                    }
                    else {
                        ImageLoader.getPicasso(this.activity)
                                .load(BitmapUtils.emptyUri())
                                .fit()
                                .centerCrop()
                                .noFade()
                                .placeholder(placeHolderId)
                                .transform(AppConstants.roundedSmall)
                                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                .into(this.userPortrait);
                    }

                    this.username.setText(profile.username);
                    this.activityText.setText(item.getText(this.activity));

                    // The badge marks unread entries; GONE hides it without leaving space for it.
                    if (item.read) {
                        this.badge.setVisibility(View.GONE);
                    }
                    else {
                        this.badge.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    this.profileButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    ImageLoader.getPicasso(this.activity).cancelRequest(this.userPortrait);
                    this.userPortrait.setImageDrawable(null);
                    this.username.setText("");
                    this.activityText.setText(item.getText(this.activity));
                    this.badge.setVisibility(item.read ? View.GONE : View.VISIBLE);
                }
            }
            catch (Exception ex) {
                // Any exception during binding is reported and swallowed, so the row keeps
                // whatever its views held when the failure happened, possibly a mix of old and new
                // values.
                FirebaseCrash.report(ex);
            }
        }

        @Override
        public void onClick(View v) {
            // Compares with equals against the button that registered this listener in the
            // constructor.
            if (v.equals(this.profileButton)) {
                Bundle extras = new Bundle();
                // agentId is passed as a String under the key "userId", the same key the grid
                // adapters use for their user id.
                extras.putString("userId", this.item.agentId);
                Intent goToProfile = this.activity.createIntent(ProfileActivity.class, extras);
                // Started for a result with request code 4001, the same code the grid adapters
                // use, so the hosting activity's onActivityResult receives 4001 when
                // ProfileActivity finishes.
                this.activity.startActivityForResult(goToProfile, 4001);
            }
        }
    }
}
