package com.evdevex.xity_90;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part for tests and the start command: runs the main looper while background work
 * (AsyncTasks, HTTP calls) finishes, and reads or draws what a screen shows.
 */
public class Screens {

    /**
     * Creates the manifest's content providers, as Android does when the app's process starts
     * (Robolectric leaves them out).
     */
    public static void startProviders() {
        // The authority is the app's package followed by the Picasso suffix. Picasso takes its
        // context from this provider.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.evdevex.xity_90.com.squareup.picasso");
    }

    /**
     * Runs the main looper on, in steps of 50 ms, for the given time, so posted work and the
     * results of background threads are handled.
     */
    public static void settle(long millis) {
        // Each 50 ms step also sleeps 20 ms of real time so background threads can post their
        // results. For example, settle(500) runs 10 steps and sleeps about 200 ms.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Runs the main looper on for the given time and draws the screen's frames meanwhile, as
     * Android does; drawing is what moves the drawer's and the panel's slides on.
     */
    public static void frames(Activity activity, long millis) {
        View decor = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero width or height, which the decor has before layout.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888));
        // 16 ms steps, about one frame at 60 frames a second.
        for (long t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
    }

    /**
     * The texts of the shown TextViews (buttons included) under view, in layout order.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden view hides its whole subtree, so its children are not read.
        if (!view.isShown()) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(texts(group.getChildAt(i)));
            }
        }
        return texts;
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /**
     * Draws the view into target/screens/<name>.png.
     */
    public static File shot(View view, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens on first use.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
