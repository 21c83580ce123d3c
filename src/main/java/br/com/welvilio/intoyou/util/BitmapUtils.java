/*
 * Loads, scales and crops bitmaps and reorders photo lists; each method works alone on what it is
 * given.
 */
package br.com.welvilio.intoyou.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import br.com.welvilio.intoyou.model.user.Photo;

import java.util.List;

public class BitmapUtils {

    /**
     * Fits the longer side to desiredSize and keeps the aspect ratio. A 4000x3000 image with
     * desiredSize 1000 has ratio 0.75 and becomes 1000x750, a 3000x4000 one becomes 750x1000, and
     * a square one gets desiredSize on both sides. The full-size bitmap is decoded first, and any
     * failure in getBitmap is thrown to the caller.
     */
    public static Bitmap loadScaledBitmap(Context ctx, Uri imagePath, int desiredSize) throws Exception {
        Bitmap rawPic = MediaStore.Images.Media.getBitmap(ctx.getContentResolver(), imagePath);

        double ratio = 1.0 * rawPic.getHeight() / rawPic.getWidth();

        int newWidth = desiredSize;
        int newHeight = desiredSize;
        if (ratio > 1.0) {
            newWidth = (int) (desiredSize / ratio);
        } else {
            newHeight = (int) (desiredSize * ratio);
        }

        return Bitmap.createScaledBitmap(rawPic, newWidth, newHeight, true);
    }

    /**
     * Cuts the largest centered square, whose side is the shorter edge, then stretches it to width
     * x height. For example, a 400x300 bitmap is cropped from x 50 to a 300x300 square. When width
     * and height differ, the square is distorted.
     */
    public static Bitmap centerCropScaled(Bitmap rawPic, int width, int height) {
        Bitmap croppedBitmap = rawPic.getWidth() >= rawPic.getHeight() ?
                Bitmap.createBitmap(rawPic,
                        rawPic.getWidth() / 2 - rawPic.getHeight() / 2,
                        0,
                        rawPic.getHeight(),
                        rawPic.getHeight()) :
                Bitmap.createBitmap(rawPic,
                        0,
                        rawPic.getHeight() / 2 - rawPic.getWidth() / 2,
                        rawPic.getWidth(),
                        rawPic.getWidth());
        return Bitmap.createScaledBitmap(croppedBitmap, width, height, true);
    }

    public static Uri emptyUri() {
        return Uri.parse("emptyQWER");
    }

    /**
     * Moves the first photo flagged primary to index 0, shifting the ones before it back by one.
     * The list passed in is changed in place and returned, and it is left as it is when no photo
     * is primary.
     */
    public static List<Photo> movePrimaryToFront(List<Photo> photoList) {
        Photo primary = null;
        for (Photo p : photoList) {
            if (p.primary) {
                primary = p;
                break;
            }
        }
        if(primary != null) {
            photoList.remove(primary);
            photoList.add(0, primary);
        }
        return photoList;
    }
}
