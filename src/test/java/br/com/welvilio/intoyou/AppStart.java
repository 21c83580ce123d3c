/*
 * Runs the app under Robolectric from its launcher activity through each activity it starts, with
 * the local backend running, and writes a PNG of every screen reached. start creates the output
 * folder and the backend, run walks the chain of started activities, and save renders one
 * activity's window to a file. The backend is stopped in a finally block, so it stops even when
 * the walk throws.
 */
package br.com.welvilio.intoyou;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start with Robolectric as its host: starts the backend replacement, launches the
 * manifest's launcher activity, creates each activity the app starts in turn, and saves each screen
 * reached under target/screens/. Run: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        File screens = new File("target/screens");
        screens.mkdirs();
        // The backend must be up before the first activity is set up, since MainActivity starts at
        // once in run.
        BackendServer backend = BackendServer.start(BackendServer.DEFAULT_PORT);
        try {
            run(screens);
        } finally {
            backend.stop();
        }
    }

    private static void run(File screens) throws Exception {
        // setup() takes the activity through create, start, resume and visible, so it has a
        // laid-out window for save.
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // At most 20 screens, so activities that keep starting one another still end the walk.
        for (int step = 1; activity != null && step <= 20; step++) {
            // Runs work posted to the main looper, such as layout and callbacks, before the screen
            // is captured.
            ShadowLooper.idleMainLooper();
            // A name such as "1-MainActivity.png" keeps the files in the order the screens were
            // reached.
            save(activity, new File(screens, step + "-" + activity.getClass().getSimpleName() + ".png"));
            Intent next = shadowOf(activity).getNextStartedActivity();
            // An implicit intent has no component to build, so the walk stops there as well as
            // when nothing was started.
            if (next == null || next.getComponent() == null)
                break;
            // Passing the intent lets the next activity read its extras; asSubclass throws if the
            // named class is not an Activity.
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
        }
    }

    private static void save(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so an unmeasured view still gets a 1x1
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
