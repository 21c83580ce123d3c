/*
 * Manages image files in the app's internal storage: it creates uniquely named JPEG temp files,
 * writes and looks up one marker image per user id, and turns files into Uris. The marker methods
 * all build the same path, filesDir/imageMarker/<userId>.wbdg, so hasImageMarker is true only
 * after saveImageMarker has written it. Failures are reported or swallowed, never thrown.
 */
package br.com.welvilio.intoyou.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import br.com.welvilio.intoyou.R;

import com.google.firebase.crash.FirebaseCrash;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageFiles {

    public static Uri getFileProviderUri(Context context, File file) {
        try {
            // The authority is the app_package string plus ".fileprovider" and must match a
            // FileProvider declared for the app; a mismatch or a file outside the provider's paths
            // ends in the catch and a null Uri.
            return FileProvider.getUriForFile(context, context.getResources().getString(R.string.app_package) + ".fileprovider", file);
        } catch(Exception e) {
            return null;
        }
    }

    public static File createTempImageFile(Context context, String path, String fileName) {
        File tempFile = null;
        try {
            File directory = new File(context.getFilesDir(), path);
            if (!directory.exists()) {
                directory.mkdirs();
            }

            // createTempFile puts a random number between the prefix and ".jpg", so repeated calls
            // do not collide; a fileName under three characters throws, which is reported and
            // leaves null returned.
            tempFile = File.createTempFile(fileName, ".jpg", directory);
        } catch(Exception e) {
            FirebaseCrash.report(e);
        }
        return tempFile;
    }

    public static void saveImageMarker(Context context, String userId, Bitmap bitmap) {
        try {
            File directory = new File(context.getFilesDir(), "imageMarker");
            if (!directory.exists()) {
                directory.mkdirs();
            }

            FileOutputStream fOutputStream = null;
            try {
                File file = new File(directory, userId + ".wbdg");
                fOutputStream = new FileOutputStream(file);
                // Always written as JPEG at quality 100 despite the .wbdg name, overwriting any
                // earlier marker for the same user.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOutputStream);
            } catch (Exception e) {
                FirebaseCrash.report(e);
            } finally {
                try {
                    // If the stream never opened, close is called on null; that exception reaches
                    // the outer catch and is reported.
                    fOutputStream.close();
                } catch(IOException ioe) {
                    FirebaseCrash.report(ioe);
                }
            }
        } catch(Exception e) {
            FirebaseCrash.report(e);
        }
    }

    public static boolean hasImageMarker(Context context, String userId) {
        try {
            File directory = new File(context.getFilesDir(), "imageMarker");
            File file = new File(directory, userId + ".wbdg");
            return file.exists();
        }catch(Exception e) {
            return false;
        }

    }

    public static Uri getImageMarkerUri(Context context, String userId) {
        Uri imageUri = null;
        try {
            File directory = new File(context.getFilesDir(), "imageMarker");
            File file = new File(directory, userId + ".wbdg");

            // The Uri is built whether or not the file exists, so callers check hasImageMarker
            // first.
            imageUri = Uri.fromFile(file);
        } catch (Exception e) {
            FirebaseCrash.report(e);
        }
        return imageUri;
    }
}
