/*
 * Builds the named activity from system properties and advances both the real clock and the looper
 * clock. It then reports the visible texts of the window and of any showing dialog, and the next
 * started activity. Finally it draws whichever of those views was printed last into a PNG.
 */
package com.torteren.booster.ui.act;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The host's part, for a person to try the app: starts one screen as the system would
 * (-Dscreen=MainActivity by default, -Dextras=key=value,...), runs the main looper a few seconds
 * (-Dseconds=7), prints the texts on screen and the activity started next, and saves
 * target/screen.png. Left out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void launch() throws Exception {
        String screen = System.getProperty("screen", "MainActivity");
        // Names without a dot are looked up in this test package.
        Class<?> cls = Class.forName(screen.contains(".") ? screen : "com.torteren.booster.ui.act." + screen);
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), cls);
        // Each comma-separated pair is split at its first '=', so a value may itself contain '='.
        // Pairs without '=', including the empty default, are skipped, and every value is put as a
        // string.
        for (String pair : System.getProperty("extras", "").split(",")) {
            if (pair.contains("=")) {
                intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
        }
        Activity activity = (Activity) Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup().get();
        int seconds = Integer.parseInt(System.getProperty("seconds", "7"));
        // The default of 7 seconds gives 70 rounds of 100 ms. The real sleep lets background
        // threads and real-clock animations move on, while idleFor advances the paused looper by
        // the same step.
        for (int i = 0; i < seconds * 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + cls.getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
        print(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView());
            // A showing dialog replaces the activity window as the view drawn to the PNG.
            root = dialog.getWindow().getDecorView();
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        // An intent with a component prints its class and extras; an implicit one prints its
        // action.
        System.out.println("== started next: " + (next == null ? "nothing" : next.getComponent() != null
                ? next.getComponent().getClassName() + " " + next.getExtras() : next.getAction()));
        // Bitmap.createBitmap rejects a zero width or height, so a view that was never laid out
        // still gets a 1×1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Prints texts depth first. A view that is not VISIBLE is skipped along with all its children,
     * and empty TextViews print nothing.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
