/*
 * View pager that lets a PhotoImageView page decide whether a horizontal drag scrolls the photo or
 * turns the page; other children use the pager's normal check.
 */
package br.com.welvilio.intoyou.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class ExtendedViewPager extends ViewPager {
	public ExtendedViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		// a photo view decides itself whether it can still scroll in that direction
		if (v instanceof PhotoImageView) {
			PhotoImageView imageView = (PhotoImageView) v;
			// dx is negated before the photo is asked; true keeps the pager from taking the drag.
			return imageView.canScrollInDirection(-dx);
		}

		return super.canScroll(v, checkV, dx, x, y);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
	}
}
