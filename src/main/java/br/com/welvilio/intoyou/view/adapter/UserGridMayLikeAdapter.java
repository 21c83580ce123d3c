/*
 * Shows a simpler grid of suggested users, taken from the fragment's getEmptyUsers list instead of
 * getUsers and drawn with its own layout. It reuses UserGridAdapter's create-and-bind path. It
 * overrides createHolder, bindViewHolder and getItemCount so that path reaches the may-like layout
 * and list. MayLikeHolder binds only a rounded portrait and the username, and opens
 * ProfileActivity on tap.
 */
package br.com.welvilio.intoyou.view.adapter;

import android.content.Intent;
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
import br.com.welvilio.intoyou.base.fragment.UserListFragment;
import br.com.welvilio.intoyou.model.AppConstants;
import br.com.welvilio.intoyou.model.ImageLoader;
import br.com.welvilio.intoyou.model.user.Photo;
import br.com.welvilio.intoyou.model.user.UserProfile;
import br.com.welvilio.intoyou.util.BitmapUtils;
import br.com.welvilio.intoyou.util.ListFinder;
import br.com.welvilio.intoyou.util.MatchUtils;

import com.squareup.picasso.MemoryPolicy;

public class UserGridMayLikeAdapter extends UserGridAdapter {

    public UserGridMayLikeAdapter(UserListFragment dataSource) {
        super(dataSource);
    }

    @Override
    public UserGridHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = (LayoutInflater) parent.getContext().getSystemService(dataSource.activity.LAYOUT_INFLATER_SERVICE);

        // A different layout from the parent grid; the holder below looks up only the portrait and
        // username in it.
        View viewItem = layoutInflater.inflate(R.layout.view_user_grid_may_like, null);

        return new MayLikeHolder(this.dataSource, viewItem);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void bindViewHolder(UserGridHolder holder, int pos) {
        // The count and the binding both read getEmptyUsers, so each position refers to the same
        // list the count came from.
        UserProfile user = this.dataSource.getEmptyUsers().get(pos);
        holder.bind(user);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((UserGridHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return this.dataSource.getEmptyUsers().size();
    }

    /**
     * Declares its own portrait, username, dataSource and user fields, which hide the parent
     * holder's private fields of the same names. This class's bind and onClick use only these.
     */
    public class MayLikeHolder extends UserGridHolder implements View.OnClickListener {

        private ImageView portrait;
        private TextView username;
        private UserListFragment dataSource;
        private UserProfile user;

        public MayLikeHolder(UserListFragment dataSource, View v) {
            super(dataSource, v);

            this.dataSource = dataSource;

            this.portrait = (ImageView) v.findViewById(R.id.ivPortrait);
            this.username = (TextView) v.findViewById(R.id.txtUsername);
            // Registers the same holder object as the row's click listener again, so taps reach
            // the overridden onClick.
            v.setOnClickListener(MayLikeHolder.this);
        }

        @Override
        public void bind(final UserProfile user) {
            this.user = user;

            Photo photo = ListFinder.findPrimaryPhoto(user.listPictures);

            int placeHolderId = MatchUtils.defaultPortraitForGender(user.gender);

            // The empty Uri request shows the rounded placeholder and displaces any pending load
            // on the recycled view; when a primary photo exists, a second request replaces it.
            ImageLoader.getPicasso(dataSource.activity)
                    .load(BitmapUtils.emptyUri())
                    .fit()
                    .centerCrop()
                    .noFade()
                    .placeholder(placeHolderId)
                    .transform(AppConstants.roundedSmall)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .into(this.portrait);

            if (photo != null) {
                ImageLoader.getPicasso(dataSource.activity)
                        .load(Uri.parse(photo.url))
                        .fit()
                        .centerCrop()
                        .noFade()
                        .transform(AppConstants.roundedSmall)
                        .placeholder(placeHolderId)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .into(this.portrait);
            }

            this.username.setText(user.username);
        }

        @Override
        public void onClick(View v) {
            Bundle extras = new Bundle();
            // Reads the user set by this class's bind; the parent's user field is never assigned
            // for these cards.
            extras.putSerializable("userId", this.user.id);
            Intent goToProfile = dataSource.activity.createIntent(ProfileActivity.class, extras);
            dataSource.activity.startActivityForResult(goToProfile, 4001);
        }
    }
}
