/*
 * Supplies the custom Google Maps info window, a speech-bubble icon drawn into a bitmap.
 * getInfoWindow logs an analytics event for each marker click and, for titled markers, asks
 * createIcon for the view. createIcon paints a shadow, a gradient body with a downward pointer, a
 * black-framed yellow bar and a tinted users icon, then caches the ImageView in iconView so later
 * calls reuse it. getInfoContents returns null, so when getInfoWindow also returns null, Maps
 * shows its default window.
 */
package br.com.welvilio.intoyou.view.adapter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import br.com.welvilio.intoyou.R;
import br.com.welvilio.intoyou.base.FirebaseBaseActivity;
import br.com.welvilio.intoyou.util.AnalyticsHelper;
import br.com.welvilio.intoyou.util.DisplayUtils;

import com.google.firebase.crash.FirebaseCrash;

/**
 * Map info window supplier. Markers whose getTitle() is null or empty are logged as area clicks and get
 * no custom view. All others are logged as people clicks and get the drawn icon.
 */
public class MapInfoWindowAdapter implements com.google.android.gms.maps.GoogleMap.InfoWindowAdapter {

    /**
     * Used as the context for the view, for dp conversion, for resources and for analytics
     * logging.
     */
    public FirebaseBaseActivity activity;

    /**
     * Cached icon view, null until createIcon completes once; afterwards every titled marker gets
     * this same instance.
     */
    private ImageView iconView;
    /**
     * ARGB hex with alpha 0x66, so the shadow is translucent black.
     */
    private int shadowColor = Color.parseColor("#66000000"); // 40% opacity
    private int gradientStartColor = Color.parseColor("#FFFFFF");
    private int gradientEndColor = Color.parseColor("#AAAAAA");
    private int barColorStart = Color.parseColor("#FDD835"); // 600
    private int barColorEnd = Color.parseColor("#F9A825"); // 800


    public MapInfoWindowAdapter(FirebaseBaseActivity activity) {
        this.activity = activity;
    }


    @Override
    public View getInfoWindow(com.google.android.gms.maps.model.Marker marker) {
        View view = null;
        try {
            if (marker.getTitle() == null || marker.getTitle().isEmpty()) {
                AnalyticsHelper.logEvent(activity, "map_marker_click_area");
            } else {
                AnalyticsHelper.logEvent(activity, "map_marker_click_people");
                view = createIcon();
            }
        } catch (Exception e) {
            // After an exception the method returns null, and Maps falls back to getInfoContents
            // and then its default window.
            FirebaseCrash.report(e);
        }
        return view;
    }

    @Override
    public View getInfoContents(com.google.android.gms.maps.model.Marker marker) {
        return null;
    }

    // Draws the icon into a bitmap once and keeps the resulting view
    private View createIcon() {
        // Returns the cached view directly when one exists and skips all drawing.
        View view = iconView;
        if (iconView == null) {
            view = null;
            try {
                ImageView iv = new ImageView(activity);
                view = iv;

                // Worked example: if dpToPx(75) returned 225, the bitmap is 225 by 225 px and the
                // body is 225 by 202.5 px, because the body spans 90% of the height.
                int width = DisplayUtils.dpToPx(activity, 75);
                int height = DisplayUtils.dpToPx(activity, 75);
                int arc = DisplayUtils.dpToPx(activity, 9);
                // With width 225, offset is (int) 6.75 = 6 px, the inset of the gradient layer
                // from the shadow edge.
                int offset = (int) (width * 0.03F);         // inner area offset
                int strokeWidth = DisplayUtils.dpToPx(activity, 1);

                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);

                Paint paintRound = new Paint(Paint.ANTI_ALIAS_FLAG);
                paintRound.setFilterBitmap(true);
                paintRound.setAntiAlias(true);
                paintRound.setDither(true);

                Paint paintSpeech = new Paint(Paint.ANTI_ALIAS_FLAG);
                paintSpeech.setStrokeWidth(1);
                paintSpeech.setPathEffect(null);
                paintSpeech.setFilterBitmap(true);
                paintSpeech.setAntiAlias(true);
                paintSpeech.setDither(true);
                paintSpeech.setColor(shadowColor);
                paintSpeech.setStyle(Paint.Style.FILL);

                Path path = new Path();
                // Triangle pointer from a quarter to three quarters of the width at mid height,
                // down to the bottom centre; it is drawn first so the rounded body covers its
                // upper half.
                path.moveTo(width / 4, height / 2); // top left
                path.lineTo(width / 2, height - 1); // bottom center
                path.lineTo(3 * width / 4, height / 2); // top right
                path.lineTo(width / 4, height / 2); // top left
                path.setFillType(Path.FillType.EVEN_ODD);
                path.close();
                canvas.drawPath(path, paintSpeech);

                paintRound.setColor(shadowColor);
                // Rounded shadow body over the top 90% of the height; the bottom 10% shows only
                // the pointer tip.
                RectF rect = new RectF(0, 0, width, height * 0.9f);
                canvas.drawRoundRect(rect, arc, arc, paintRound);

                // Diagonal gradient from the inner top-left to the inner bottom-right, clamped
                // beyond those points; the body and the pointer share it.
                LinearGradient lg = new LinearGradient(offset, offset, width - offset, height - offset,
                        gradientStartColor, gradientEndColor, Shader.TileMode.CLAMP);

                paintRound.setColor(gradientStartColor);
                paintRound.setShader(lg);

                paintSpeech.setColor(gradientStartColor);
                paintSpeech.setShader(lg);

                // Inner pointer moved up by offset, and by twice offset at the tip, so a rim of
                // the shadow pointer stays visible around it.
                Path pathInner = new Path();
                pathInner.moveTo(width / 4, height / 2 - offset); // top left
                pathInner.lineTo(width / 2, height - 1 - offset * 2); // bottom center
                pathInner.lineTo(3 * width / 4, height / 2 - offset); // top right
                pathInner.lineTo(width / 4, height / 2 - offset); // top left
                pathInner.setFillType(Path.FillType.EVEN_ODD);
                pathInner.close();
                canvas.drawPath(pathInner, paintSpeech);

                // Inner body inset by offset on every side, leaving a shadow border around it.
                RectF rectInner = new RectF(offset, offset, width - offset, height * 0.9f - offset);
                canvas.drawRoundRect(rectInner, arc, arc, paintRound);

                // Add the next parts over the gradient
                paintRound.setShader(null);

                // Black rectangle spanning 1/6 to 5/6 of the width and of the body height; with
                // width 225 it covers x 37 to 187 (integer division) and y 33.75 to 168.75.
                paintRound.setColor(Color.BLACK);
                RectF rectOver = new RectF(width / 6, height * 0.9f / 6.0f,
                        5 * width / 6, height * 0.9f * 5.0f / 6.0f);
                canvas.drawRect(rectOver, paintRound);

                // Both x values are equal, so this gradient runs vertically from the bar's top
                // colour to its bottom colour.
                LinearGradient lgOver = new LinearGradient(width / 6, height * 0.9f / 6.0f,
                        width / 6, height * 0.9f * 5.0f / 6.0f,
                        barColorStart, barColorEnd, Shader.TileMode.CLAMP);
                paintRound.setShader(lgOver);
                paintRound.setColor(barColorStart);
                // Inset by strokeWidth on the left, top and right but by twice that at the bottom,
                // so the black frame shows one stroke wide on three sides and two strokes at the
                // bottom.
                RectF rectOver2 = new RectF(width / 6 + strokeWidth, height * 0.9f / 6.0f + strokeWidth,
                        5 * width / 6 - strokeWidth, height * 0.9f * 5.0f / 6.0f - 2 * strokeWidth);
                canvas.drawRect(rectOver2, paintRound);

                // Draw the drawable-xxx icon
                int iconColor = 0;
                Drawable drawableUsers;
                // API 23 and later use the theme-aware overloads; older levels use the
                // single-argument forms.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    drawableUsers = activity.getResources().getDrawable(R.drawable.ic_menu_users, activity.getTheme());
                    iconColor = activity.getResources().getColor(R.color.black, activity.getTheme());
                } else {
                    drawableUsers = activity.getResources().getDrawable(R.drawable.ic_menu_users);
                    iconColor = activity.getResources().getColor(R.color.black);
                }
                // Tints the drawable with the resolved colour through MULTIPLY before it is drawn
                // onto the canvas.
                drawableUsers.setColorFilter(iconColor, PorterDuff.Mode.MULTIPLY);
                // Icon bounds span 1/5 to 4/5 of the width and of the body height; with width 225
                // they are x 45 to 180 and y 40 to 162.
                drawableUsers.setBounds(width / 5, (int) (height * 0.9f / 5.0f),
                        4 * width / 5, (int) (height * 0.9f * 4.0f / 5.0f));
                drawableUsers.draw(canvas);

                iv.setImageBitmap(bitmap);

                // Assigned last, so a failure during drawing leaves the cache empty and the next
                // call draws the icon again.
                iconView = iv;

            } catch (Exception e) {
                FirebaseCrash.report(e);
            }
        }
        return view;
    }

}
