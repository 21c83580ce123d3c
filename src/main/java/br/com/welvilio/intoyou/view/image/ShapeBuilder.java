/*
 * build fixes the chained radius and oval settings into a Picasso Transformation. transform draws
 * the source through a BitmapShader into a new ARGB_8888 bitmap of the same size, filling either
 * an oval or a rounded rectangle, so only that shape shows the picture and the rest stays
 * transparent.
 */
package br.com.welvilio.intoyou.view.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Builds a Picasso transformation that clips a picture to rounded corners (radius in dp) or to an
 * oval.
 */
public class ShapeBuilder {

    private float radius = 0f;
    private boolean oval = false;

    public ShapeBuilder radius(float radius) {
        this.radius = radius;
        return this;
    }

    public ShapeBuilder oval(boolean oval) {
        this.oval = oval;
        return this;
    }

    public Transformation build() {
        // Converts dp to pixels with the system display density; radius 8 on a density-2 screen
        // gives 16 px. Both settings are copied into finals, so later builder calls do not change
        // a transformation that was already built.
        final float radiusPx = radius * Resources.getSystem().getDisplayMetrics().density;
        final boolean isOval = oval;

        return new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);

                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

                RectF rect = new RectF(0, 0, source.getWidth(), source.getHeight());
                Canvas canvas = new Canvas(output);
                if (isOval) {
                    canvas.drawOval(rect, paint);
                } else {
                    canvas.drawRoundRect(rect, radiusPx, radiusPx, paint);
                }

                // Picasso requires a transform that returns a new bitmap to recycle the source.
                source.recycle();
                return output;
            }

            @Override
            public String key() {
                // Picasso caches results under this key, so it includes both settings, and
                // transformations with equal settings share cache entries.
                return "shape(radius=" + radiusPx + ", oval=" + isOval + ")";
            }
        };
    }
}
