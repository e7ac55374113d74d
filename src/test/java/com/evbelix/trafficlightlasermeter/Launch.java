/*
 * Builds whichever activity the launcher intent names and lets it run for a fixed seven seconds.
 * It then prints whether each start-screen view shows and whether each icon got a bitmap, and
 * saves a PNG of the whole window under target. It asserts nothing, so it reports the results
 * rather than failing on them.
 */
package com.evbelix.trafficlightlasermeter;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app as its host would, from the launcher intent, with the icon server up
 * (python3 -m http.server 8080 --directory stubs/icons). Run with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException if the launcher names a class that is not Framework
        // or a subclass of it.
        Class<? extends Framework> screen =
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Framework.class);
        Framework f = Robolectric.buildActivity(screen, launcher).setup().get();

        // Unlike FrameworkTest's idleUntil, this waits the full seven seconds whatever the state.
        // Each step advances the main looper 50 ms per 50 ms of real sleep, so delayed posts and
        // other threads both progress.
        long end = System.currentTimeMillis() + 7000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }

        System.out.println("Start shows: " + (f.btn_start.getVisibility() == View.VISIBLE));
        System.out.println("Share shows: " + (f.btn_share.getVisibility() == View.VISIBLE));
        System.out.println("Progress shows: " + (f.progress.getVisibility() == View.VISIBLE));
        System.out.println("Loading text shows: " + (f.textLoading.getVisibility() == View.VISIBLE));
        ImageButton[] icons = {f.ib_app1, f.ib_app2, f.ib_app3, f.ib_app4};
        for (int i = 0; i < icons.length; i++)
            System.out.println("Icon " + (i + 1) + " loaded: " + (icons[i].getDrawable() instanceof BitmapDrawable));

        View root = f.getWindow().getDecorView();
        // ARGB_8888 keeps full colour and alpha, and the size is that of the decor view as laid
        // out by setup().
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing uses the class's native graphics mode, so the bitmap receives real pixels.
        root.draw(new Canvas(shot));
        // The path is relative to the working directory, and try-with-resources closes the file
        // even if compress throws.
        try (FileOutputStream out = new FileOutputStream("target/framework.png")) {
            // The quality value of 100 has no effect for PNG, which is lossless.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/framework.png");
    }
}
