/*
 * Feeds a ViewPager with one page per image resource id and shows that image in each page's
 * ImageView. instantiateItem adds each inflated page to the container and returns the view itself
 * as the page key. isViewFromObject compares that key by identity, and destroyItem removes the
 * same view again.
 */
package br.com.welvilio.intoyou.view.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import br.com.welvilio.intoyou.R;
import br.com.welvilio.intoyou.base.FirebaseBaseActivity;

/**
 * This pager adapter works without Fragments and shows a static image on each page.
 */
public class IntroPagerAdapter extends PagerAdapter {

    public FirebaseBaseActivity activity;

    public LayoutInflater inflater;

    private int[] imageResIds;


    public IntroPagerAdapter(FirebaseBaseActivity activity, int[] imageResIds) {
        this.activity = activity;
        this.imageResIds = imageResIds;

        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getCount() {
        // Page count equals the array length; the array is held by reference, not copied.
        return imageResIds.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // attachToRoot is false because the view is added to the container explicitly below.
        View itemView = inflater.inflate(R.layout.fragment_intro, container, false);

        ImageView imageView = (ImageView) itemView.findViewById(R.id.imageView);
        imageView.setImageResource(imageResIds[position]);

        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    // Required by ViewPager
    @Override
    public boolean isViewFromObject(View view, Object viewObject) {
        return view == viewObject;
    }
}
