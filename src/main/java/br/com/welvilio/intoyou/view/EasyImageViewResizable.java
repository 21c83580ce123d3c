/*
 * Image view that forces its measured size to the ratio aspectWidth:aspectHeight, deriving height
 * from width by default, or width from height when scaleWidthFromHeight is set in XML.
 */
package br.com.welvilio.intoyou.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import br.com.welvilio.intoyou.R;

public class EasyImageViewResizable extends AppCompatImageView {
	public boolean scaleWidthFromHeight;

	public int aspectWidth = 1;
	public int aspectHeight = 1;

	public EasyImageViewResizable(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, final AttributeSet attrs) {
		// extract attributes
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EasyImageViewResizable, 0, 0);
		try {
			scaleWidthFromHeight = typedArray.getBoolean(0, false);
		} finally {
			typedArray.recycle();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int measuredWidth = this.getMeasuredWidth();
		int measuredHeight = this.getMeasuredHeight();

		if (!scaleWidthFromHeight) {
			// Integer math truncates: width 300 with aspect 4:3 gives 300 * 3 / 4 = 225; the
			// default 1:1 makes the view square.
			measuredHeight = measuredWidth * aspectHeight / aspectWidth;
		} else {
			measuredWidth = measuredHeight * aspectWidth / aspectHeight;
		}

		setMeasuredDimension(measuredWidth, measuredHeight);
	}
}
