package br.com.welvilio.intoyou.view.adapter;

import android.support.v4.a.i;
import android.support.v4.a.n;
import android.support.v4.a.s;

import br.com.welvilio.intoyou.model.SafeList;

import java.util.List;

/**
 * Keeps fragments and titles in two parallel lists where index N of one matches index N of the
 * other.
 */
public class TabPagerAdapter extends s {

    private List<i> fragments = new SafeList<i>();
    private List<String> titles = new SafeList<String>();
    private n fragmentManager;

    public TabPagerAdapter(n fm) {
        super(fm);
        this.fragmentManager = fm;
    }

    @Override
    public i a(int position) {
        return this.fragments.get(position);
    }

    /**
     * Always appends to both lists together, which keeps the fragment and title at each position
     * paired.
     */
    public void addFragment(i fragment, String title) {
        this.fragments.add(fragment);
        this.titles.add(title);
    }

    @Override
    public int b() {
        // The count comes from fragments alone. Both lists only grow through addFragment, so
        // titles has the same size.
        return this.fragments.size();
    }

    @Override
    public CharSequence b(int position) {
        return this.titles.get(position);
    }
}
