/*
 * Draws the image through a pan offset and a zoom factor kept in fields: onDraw translates by panX
 * and panY, then scales by zoom. A ScaleGestureDetector changes zoom around the fingers' focus,
 * single-finger moves shift the pan, and clampPan keeps the scaled image covering the view after
 * every change. canScrollInDirection reads the same pan to report whether the photo still has room
 * to move.
 */
package br.com.welvilio.intoyou.view;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatImageView;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Photo page that zooms with a pinch and pans with a drag while zoomed. ExtendedViewPager asks
 * canScrollInDirection before it turns the page.
 */
public class PhotoImageView extends AppCompatImageView {

    private static final float MAX_ZOOM = 4f;

    /**
     * zoom stays between 1 and MAX_ZOOM. panX and panY are in screen pixels and stay between
     * size*(1-zoom) and 0, so the image's edges never come inside the view.
     */
    private float zoom = 1f;
    private float panX = 0f;
    private float panY = 0f;
    private float lastX;
    private float lastY;
    private ScaleGestureDetector scaleDetector;

    public PhotoImageView(Context context) {
        super(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scale factors multiply into zoom and the result is clamped: at zoom 3.5, a
                // factor of 1.5 gives 4, not 5.25.
                float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
                // keep the point between the fingers where it is
                float factor = newZoom / zoom;
                // The content under the focus point is at (focus - pan) / zoom before and after
                // the change. With pan 0 and focus 100, going from zoom 1 to 2 gives panX = 100 -
                // 100*2 = -100.
                panX = detector.getFocusX() - (detector.getFocusX() - panX) * factor;
                panY = detector.getFocusY() - (detector.getFocusY() - panY) * factor;
                zoom = newZoom;
                clampPan();
                invalidate();
                return true;
            }
        });
    }

    /**
     * Like canScrollHorizontally: a positive direction asks whether the photo can move to show
     * more of its right side, a negative one its left side. Always false when not zoomed.
     */
    public boolean canScrollInDirection(int direction) {
        if (direction > 0) {
            // At the right edge panX equals width - width*zoom; a width of 1000 at zoom 2 gives
            // -1000, and any panX above that, plus half a pixel of slack, leaves room. At zoom 1,
            // clampPan holds panX at 0, so both checks return false.
            return panX > getWidth() - getWidth() * zoom + 0.5f;
        } else if (direction < 0) {
            return panX < -0.5f;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Pans only with one finger and no pinch running, so a pinch does not also drag.
                // lastX and lastY still advance, so the next drag starts from the current spot.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    panX += event.getX() - lastX;
                    panY += event.getY() - lastY;
                    clampPan();
                    invalidate();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // continue the drag from the finger that stays
                int index = event.getActionIndex() == 0 ? 1 : 0;
                // With two fingers down, lifting index 0 leaves index 1 and the other way round.
                lastX = event.getX(index);
                lastY = event.getY(index);
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    private void clampPan() {
        // Math.max with width*(1-zoom) stops the right edge and Math.min with 0 stops the left
        // edge; with a width of 1000 at zoom 2, panX stays within -1000..0.
        panX = Math.min(0f, Math.max(getWidth() - getWidth() * zoom, panX));
        panY = Math.min(0f, Math.max(getHeight() - getHeight() * zoom, panY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Translating before scaling keeps the pan in screen pixels, so zoom does not multiply it.
        canvas.translate(panX, panY);
        canvas.scale(zoom, zoom);
        super.onDraw(canvas);
        canvas.restore();
    }
}
