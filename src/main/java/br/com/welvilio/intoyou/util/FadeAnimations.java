/*
 * Runs alpha animations on a view. fadeIn and fadeOut do one 3-second fade. fadeInAndOut and
 * fadeOutAndIn do two 200 ms fades in opposite directions with a 500 ms pause between them. Every
 * fade keeps its end alpha applied after it finishes, so a faded-out view stays invisible until
 * another animation runs on it.
 */
package br.com.welvilio.intoyou.util;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class FadeAnimations {

    public static void fadeIn(View view, Animation.AnimationListener l) {
        animateAlpha(view, l, true);
    }

    /**
     * l may be null; when set, it receives the callbacks of this single animation.
     */
    private static void animateAlpha(View view, Animation.AnimationListener l, boolean in) {
        Animation animation = in
                ? new AlphaAnimation(0.0f, 1.0f)
                : new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(3000);
        animation.setFillAfter(true);
        animation.setAnimationListener(l);
        view.startAnimation(animation);
    }

    public static void fadeOut(View view, Animation.AnimationListener l) {
        animateAlpha(view, l, false);
    }

    /**
     * The caller's listener is attached only to the second fade, so its onAnimationEnd fires about
     * 900 ms after the call (200 + 500 + 200), not after the first phase. The pause is posted to
     * the main looper, so the second fade is started on the UI thread.
     */
    private static void alternatingFade(final View view, final Animation.AnimationListener l, final boolean fadeOutFirst) {
        Animation fadeAnimation = fadeOutFirst
                ? new AlphaAnimation(1.0f, 0.0f)
                : new AlphaAnimation(0.0f, 1.0f);
        fadeAnimation.setDuration(200);
        fadeAnimation.setFillAfter(true);

        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Runs in the direction opposite to the first fade: after a fade out the
                        // view fades back in, and the other way round.
                        Animation fadeAnimation = fadeOutFirst
                                ? new AlphaAnimation(0.0f, 1.0f)
                                : new AlphaAnimation(1.0f, 0.0f);
                        fadeAnimation.setDuration(200);
                        fadeAnimation.setFillAfter(true);

                        if (l != null) {
                            fadeAnimation.setAnimationListener(l);
                        }

                        view.startAnimation(fadeAnimation);

                    }

                }, 500);
            }
        });

        view.startAnimation(fadeAnimation);
    }

    public static void fadeInAndOut(View view, Animation.AnimationListener l) {
        alternatingFade(view, l, false);
    }

    public static void fadeOutAndIn(View view, Animation.AnimationListener l) {
        alternatingFade(view, l, true);
    }
}
