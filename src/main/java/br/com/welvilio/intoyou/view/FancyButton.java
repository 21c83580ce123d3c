/*
 * Makes a FrameLayout act as a button. The constructor turns on clicking and focus, and when no
 * foreground came from XML it uses the theme's selectableItemBackground as the foreground, so the
 * press feedback draws over the children.
 */
package br.com.welvilio.intoyou.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Clickable layout used as a button: its children (text, icon) come from the layout, and a
 * pressed highlight is drawn over them unless the layout sets its own foreground.
 */
public class FancyButton extends FrameLayout {

    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setFocusable(true);

        if (getForeground() == null) {
            TypedArray typedArray = context.obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
            try {
                setForeground(typedArray.getDrawable(0));
            } finally {
                // Recycled in finally, so the TypedArray is released even if reading the drawable
                // throws.
                typedArray.recycle();
            }
        }
    }
}
