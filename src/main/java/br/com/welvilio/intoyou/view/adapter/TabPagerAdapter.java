/*
 * Serves a fixed set of fragments and tab titles to a pager. Each pair is registered in order
 * through addFragment, so position n maps to the nth fragment and the nth title.
 */
package br.com.welvilio.intoyou.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import br.com.welvilio.intoyou.model.SafeList;

import java.util.List;

public class TabPagerAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragments = new SafeList<Fragment>();
    private List<String> titles = new SafeList<String>();
    private FragmentManager fragmentManager;

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
        this.fragmentManager = fm;
    }

    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    /**
     * Keeps fragments and titles in step; add every tab before the pager reads getCount.
     */
    public void addFragment(Fragment fragment, String title) {
        this.fragments.add(fragment);
        this.titles.add(title);
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.titles.get(position);
    }
}
