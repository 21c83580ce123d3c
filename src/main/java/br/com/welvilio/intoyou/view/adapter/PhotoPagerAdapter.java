/*
 * Supplies a ViewPager with one image page per photo, or a single placeholder page when the photo
 * list is empty. The constructor keeps the caller's list and passes it to
 * BitmapUtils.movePrimaryToFront before any page exists. instantiateItem builds each page through
 * createItemView, which records the page in pages and starts a Picasso load into it; clear cancels
 * those loads. The page view itself serves as the pager's key object.
 */
package br.com.welvilio.intoyou.view.adapter;

import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import br.com.welvilio.intoyou.base.FirebaseBaseActivity;
import br.com.welvilio.intoyou.model.ImageLoader;
import br.com.welvilio.intoyou.model.SafeList;
import br.com.welvilio.intoyou.model.user.Photo;
import br.com.welvilio.intoyou.util.BitmapUtils;
import br.com.welvilio.intoyou.util.MatchUtils;
import br.com.welvilio.intoyou.view.PhotoImageView;

import java.util.List;

public class PhotoPagerAdapter extends PagerAdapter {

    private FirebaseBaseActivity activity;
    /**
     * Holds the caller's list by reference, not a copy, so changes made through either reference
     * affect what getCount and later pages see.
     */
    public List<Photo> photos = new SafeList<Photo>();
    private int placeholderType;
    private boolean centerCrop = false;
    /**
     * Every page created since the last clear, including pages the pager has already destroyed, so
     * clear can cancel their loads.
     */
    private List<PhotoImageView> pages = new SafeList<PhotoImageView>();

    public PhotoPagerAdapter(FirebaseBaseActivity activity, List<Photo> photos, int placeholderType, boolean centerCrop) {
        this.activity = activity;
        this.photos = photos;
        this.placeholderType = placeholderType;
        this.centerCrop = centerCrop;
        BitmapUtils.movePrimaryToFront(this.photos);
    }

    @Override
    public boolean isViewFromObject(View view, Object objectView) {
        return view == objectView;
    }

    @Override
    public int getCount() {
        // An empty list still yields one page, which createItemView fills with the placeholder;
        // for example, 0 photos gives a count of 1 and 3 photos gives 3.
        return this.photos.size() > 0 ? this.photos.size() : 1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return createItemView(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object objectView) {
        // instantiateItem returns the view as its key, so the key can be removed from the
        // container directly.
        container.removeView((View) objectView);
    }

    /**
     * Cancels the image loads of the pages built so far. The photo list itself is not touched.
     */
    public void clear() {
        for (PhotoImageView page : pages) {
            ImageLoader.getPicasso(this.activity).cancelRequest(page);
        }
        pages.clear();
    }

    public View createItemView(ViewGroup container, int position) {
        PhotoImageView view = new PhotoImageView(container.getContext());
        pages.add(view);

        if (this.centerCrop) {
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        int placeHolderId = MatchUtils.defaultPortraitForGender(this.placeholderType);

        if (this.photos.size() > 0) {
            // position is in range here because getCount equals the list size whenever the list is
            // non-empty.
            Photo photo = this.photos.get(position);

            // NO_CACHE and NO_STORE make Picasso skip the memory cache on read and not keep the
            // decoded bitmap there; the placeholder shows until the image arrives.
            ImageLoader.getPicasso(this.activity)
                    .load(Uri.parse(photo.url))
                    .fit()
                    .centerInside()
                    .noFade()
                    .placeholder(placeHolderId)
                    .memoryPolicy(com.squareup.picasso.MemoryPolicy.NO_CACHE, com.squareup.picasso.MemoryPolicy.NO_STORE)
                    .into(view);
        }
        else {
            view.setImageResource(placeHolderId);
        }

        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        return view;
    }
}
