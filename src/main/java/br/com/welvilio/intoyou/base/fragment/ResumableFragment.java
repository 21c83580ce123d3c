/*
 * Every resume of a subclass calls its refreshContent after BaseFragment's resume work.
 */
package br.com.welvilio.intoyou.base.fragment;

public abstract class ResumableFragment extends BaseFragment {

    public abstract void refreshContent();

    @Override
    public void onResume() {
        super.onResume();
        refreshContent();
    }
}
