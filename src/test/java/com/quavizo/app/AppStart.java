/*
 * Starts a BackendStub on a data directory, points the app at it through a system property, and
 * builds MainActivity under Robolectric. It then pumps the main looper for about two seconds so
 * the backend's answers reach the screens. After that it writes the content view tree as indented
 * text and draws the whole window to a PNG, both under target. The check that the main page shows
 * comes last, so both files are written even when it fails.
 */
package com.quavizo.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavizo.app.newproject.R;
import com.quavizo.backend.BackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

/**
 * The start (README): starts the launcher activity under Robolectric, then writes the shown
 * screen's views to target/screen.txt and a screenshot to target/screen.png.
 * Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /** The backend stand-in serving the run from dataDir, stopped on close; the app reaches it through its base URL setting. */
    static AutoCloseable startBackend(File dataDir) throws Exception {
        BackendStub backend = BackendStub.start(dataDir);
        // This runs before start builds the activity, so the property is already set when the app
        // starts.
        System.setProperty("quavizo.api.base_url", backend.baseUrl());
        // The returned AutoCloseable only closes the backend. The caller's try-with-resources
        // stops it even when the test throws.
        return backend::close;
    }

    @Test
    public void start() throws Exception {
        // basedir falls back to the working directory. The target directory must already exist,
        // because the PrintWriter and FileOutputStream below throw FileNotFoundException
        // otherwise.
        File target = new File(System.getProperty("basedir", "."), "target");
        try (AutoCloseable backend = startBackend(new File(System.getProperty("quavizo.backend.data", "stubs/backend-data")))) {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Twenty rounds of a 100 ms sleep give background answers about two seconds, and each
            // idle then runs whatever they posted to the main thread.
            for (int i = 0; i < 20; i++) { // the screens' answers come from the backend's thread
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }

            View decor = activity.getWindow().getDecorView();
            try (PrintWriter out = new PrintWriter(new File(target, "screen.txt"), "UTF-8")) {
                // The text dump starts at android.R.id.content, the app's own views, while the
                // screenshot below covers the whole decor view.
                dump(activity.findViewById(android.R.id.content), "", out);
            }
            // The bitmap is sized to the decor view as setup laid it out, and ARGB_8888 keeps four
            // bytes per pixel.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            try (FileOutputStream png = new FileOutputStream(new File(target, "screen.png"))) {
                // PNG is lossless, so the quality of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            }
            assertTrue("the main page shows", activity.getSupportFragmentManager()
                    .findFragmentById(R.id.fl_container) instanceof MainFragment
                    && activity.findViewById(R.id.view_pager).isShown());
        }
    }

    /**
     * Prints one line per view in pre-order, each level of depth adding two spaces, for example:
     * android.widget.TextView id=tv_title visible text="Quavizo".
     */
    private static void dump(View view, String indent, PrintWriter out) {
        String id = view.getId() == View.NO_ID ? "-" : view.getResources().getResourceEntryName(view.getId());
        // Any value other than VISIBLE or INVISIBLE is printed as gone.
        String visibility = view.getVisibility() == View.VISIBLE ? "visible"
                : view.getVisibility() == View.INVISIBLE ? "invisible" : "gone";
        out.println(indent + view.getClass().getName() + " id=" + id + " " + visibility
                + (view instanceof TextView ? " text=\"" + ((TextView) view).getText() + "\"" : ""));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), indent + "  ", out);
            }
        }
    }
}
