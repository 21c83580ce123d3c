/*
 * Button that keeps its own measured width but takes its height from the parent's current measured
 * height, so it fills the parent vertically; the parent must be a ViewGroup.
 */
package br.com.welvilio.intoyou.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class EasyViewGroupButton extends FancyButton {
	public EasyViewGroupButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// take the height of the parent view group
		int measuredWidth = this.getMeasuredWidth();
		int measuredHeight = ((ViewGroup) this.getParent()).getMeasuredHeight();

		setMeasuredDimension(measuredWidth, measuredHeight);
	}
}
