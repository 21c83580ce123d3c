/*
 * Shows a grid of profile pictures with an "add picture" tile always at position 0 and one tile
 * per entry of pictures after it, so adapter position p shows pictures.get(p - 1). Each holder
 * keeps its last bound position so that a click can work out which tile it belongs to. Tapping the
 * add tile hands control to PostLimit. Tapping a picture opens ProfilePictureViewPagerActivity at
 * that picture's index for the cached user.
 */
package br.com.welvilio.intoyou.view.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import br.com.welvilio.intoyou.ProfileEditActivity;
import br.com.welvilio.intoyou.ProfilePictureViewPagerActivity;
import br.com.welvilio.intoyou.R;
import br.com.welvilio.intoyou.base.FirebaseBaseActivity;
import br.com.welvilio.intoyou.model.ImageLoader;
import br.com.welvilio.intoyou.model.user.Photo;
import br.com.welvilio.intoyou.util.PostLimit;

import com.squareup.picasso.MemoryPolicy;

import java.util.List;

public class PictureAdapter extends RecyclerView.Adapter
{
    public class PictureViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private ProfileEditActivity activity;
        private ImageView pictureView;
        private ViewGroup pictureButton;
        private ViewGroup addPictureButton;

        /**
         * Adapter position from the last bindPicture call. onClick reads it, so a click reflects
         * the most recent bind of this recycled holder.
         */
        private int position;

        public PictureViewHolder(ProfileEditActivity activity, View view)
        {
            super(view);

            this.activity = activity;

            this.pictureView = (ImageView) view.findViewById(R.id.ivPortrait);
            this.pictureButton = (ViewGroup) view.findViewById(R.id.btnPortrait);
            this.pictureButton.setOnClickListener(this);
            this.addPictureButton = (ViewGroup) view.findViewById(R.id.btnAddPicture);
            this.addPictureButton.setOnClickListener(this);
        }

        public void bindPicture(int position)
        {
            this.position = position;

            // Position 0 is the add tile. Any other position is a photo shifted by one: position
            // 3, for example, binds pictures.get(2).
            if (position == 0)
            {
                this.pictureView.setVisibility(View.GONE);
                this.pictureButton.setVisibility(View.GONE);
                this.addPictureButton.setVisibility(View.VISIBLE);
            }
            else
            {
                this.pictureView.setVisibility(View.VISIBLE);
                this.pictureButton.setVisibility(View.VISIBLE);
                this.addPictureButton.setVisibility(View.GONE);

                Photo photo = PictureAdapter.this.pictures.get(position - 1);
                // NO_CACHE and NO_STORE stop Picasso from reading or writing its memory cache, so
                // each bind loads the image again. The placeholder fills the view until the load
                // ends.
                ImageLoader.getPicasso(this.activity).load(Uri.parse(photo.url)).fit().centerCrop().noFade()
                        .placeholder(R.drawable.img_portrait_male)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .into(this.pictureView);
            }
        }

        @Override
        public void onClick(View view)
        {
            if (view.equals(this.addPictureButton))
            {
                // Adding a picture goes through PostLimit.tryOpenPostEditor with this activity.
                PostLimit.tryOpenPostEditor(this.activity);
            }
            else if (view.equals(this.pictureButton))
            {
                Bundle bundle = new Bundle();
                bundle.putString("userId", FirebaseBaseActivity.user.id);
                // The index is position minus one, the same offset bindPicture uses, so the viewer
                // opens on the tapped photo. The userId comes from the cached
                // FirebaseBaseActivity.user, not from this adapter.
                bundle.putInt("pictureShowIndex", this.position - 1);
                this.activity.startActivity(this.activity.createIntent(ProfilePictureViewPagerActivity.class, bundle));
            }
        }
    }

    public ProfileEditActivity activity;
    public List<Photo> pictures;

    public PictureAdapter(ProfileEditActivity activity, List<Photo> pictures)
    {
        this.activity = activity;
        this.pictures = pictures;
        // Changes the caller's list. When it is empty, a blank Photo is added, so getItemCount
        // returns 2: the add tile and one picture tile bound to that blank Photo.
        if (pictures.size() == 0)
            pictures.add(new Photo());
    }


    public PictureViewHolder createPictureHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater mInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root, the layout_* attributes on the root of view_profile_picture are not
        // resolved against the RecyclerView.
        View view = mInflater.inflate(R.layout.view_profile_picture, null);
        return new PictureViewHolder(activity, view);
    }

    @Override
    public int getItemCount()
    {
        // Plus one for the add tile at position 0.
        return this.pictures.size() + 1;
    }

    public void bindPictureHolder(PictureViewHolder holder, int position)
    {
        holder.bindPicture(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // The cast holds because onCreateViewHolder only ever creates PictureViewHolder.
        bindPictureHolder((PictureViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createPictureHolder(parent, viewType);
    }
}
