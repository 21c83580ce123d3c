/*
 * Runs BitmapUtils on real pixels, which is why the class asks Robolectric for native graphics.
 * The crop test paints a blue centred square inside a red frame and checks the corners of the
 * scaled output. The ordering test checks which photo movePrimaryToFront puts first.
 */
package br.com.welvilio.intoyou.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import br.com.welvilio.intoyou.model.user.Photo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The picture rules of the upload path: centre crop and primary photo first. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilsTest {

    @Test
    public void cropKeepsTheCentredSquare() {
        Bitmap wide = Bitmap.createBitmap(1000, 600, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.RED);
        // For 1000x600 the centred 600 square spans x 200 to 800, and the tall bitmap mirrors that
        // on y. Any red at an output corner would mean the crop window sat off centre.
        fill(wide, 200, 0, 800, 600, Color.BLUE);
        Bitmap tall = Bitmap.createBitmap(600, 1000, Bitmap.Config.ARGB_8888);
        tall.eraseColor(Color.RED);
        fill(tall, 0, 200, 600, 800, Color.BLUE);
        for (Bitmap raw : Arrays.asList(wide, tall)) {
            // The 600 square is scaled down by a factor of 10 to the requested 60x60.
            Bitmap out = BitmapUtils.centerCropScaled(raw, 60, 60);
            assertEquals("60x60", size(out));
            assertEquals(Color.BLUE, out.getPixel(0, 0));
            assertEquals(Color.BLUE, out.getPixel(59, 59));
        }
    }

    @Test
    public void firstPrimaryPhotoMovesToFront() {
        Photo a = new Photo("a", "", ""), b = new Photo("b", "", ""), c = new Photo("c", "", "");
        b.primary = true;
        c.primary = true;
        // Only the first primary photo (b) moves to the front. c stays after a even though it is
        // also primary, and the others keep their relative order.
        assertEquals(Arrays.asList(b, a, c), BitmapUtils.movePrimaryToFront(new ArrayList<>(Arrays.asList(a, b, c))));
        b.primary = false;
        c.primary = false;
        List<Photo> none = new ArrayList<>(Arrays.asList(a, b));
        // With no primary photo the order is returned unchanged.
        assertEquals(Arrays.asList(a, b), BitmapUtils.movePrimaryToFront(none));
    }

    /**
     * right and bottom are exclusive, matching the half-open square 200..800.
     */
    private static void fill(Bitmap bitmap, int left, int top, int right, int bottom, int color) {
        for (int x = left; x < right; x++)
            for (int y = top; y < bottom; y++)
                bitmap.setPixel(x, y, color);
    }

    private static String size(Bitmap bitmap) {
        return bitmap.getWidth() + "x" + bitmap.getHeight();
    }
}
