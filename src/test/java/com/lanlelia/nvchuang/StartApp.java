/*
 * Runs the app in Robolectric against the backend replacement. It builds SplashActivity and then
 * follows each activity it starts, until one starts nothing. That last screen is the one reported:
 * its visible texts are printed, and its decor view is drawn into a PNG. The server is started
 * first so that the splash screen's requests reach it.
 */
package com.lanlelia.nvchuang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlelia.nvchuang.main.SplashActivity;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start command (README): starts the backend replacement, points the app at it, launches
 * SplashActivity, follows the screen it opens, prints the texts of that screen's visible views and
 * writes a PNG of it to target/start.png. Not a test: surefire runs it only when asked by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer server = TestBackend.start();
        System.out.println("backend replacement at " + server.baseUrl());

        // setup() takes the activity through create, start, resume and the first layout.
        Activity shown = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next;
        // Each started intent must name its component, since the class is loaded from the intent's
        // class name. Each new activity receives the intent that started it.
        while ((next = shadowOf(shown).getNextStartedActivity()) != null) {
            shown = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
        }
        // Runs the tasks queued on the main looper, so posted UI updates land before the texts are
        // read.
        ShadowLooper.idleMainLooper();

        View root = shown.getWindow().getDecorView();
        System.out.println("screen: " + shown.getClass().getName());
        printTexts(root);

        // Math.max keeps both sizes at least 1, because Bitmap.createBitmap rejects a zero width
        // or height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The white fill shows wherever the screen draws no background, instead of leaving those
        // pixels transparent.
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        // The path is relative to the working directory, and the target folder must already exist
        // or FileOutputStream throws.
        File png = new File("target/start.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getAbsolutePath());
        server.stop();
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // A TextView's own text is printed when present. Otherwise a non-empty hint is printed
            // in parentheses, and an empty view prints nothing.
            if (text != null && text.length() > 0) {
                System.out.println("  " + text);
            } else if (hint != null && hint.length() > 0) {
                System.out.println("  (" + hint + ")");
            }
        }
        // Children are walked depth first in their drawing order, so lines come out top to bottom
        // as the layout nests them.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
