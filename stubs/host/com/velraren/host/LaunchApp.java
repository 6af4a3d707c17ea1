package com.velraren.host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.squareup.picasso.PicassoProvider;
import com.velraren.backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host: Robolectric stands in for the device. It starts the backend replacement, launches the
 * app's launcher activity (or the activity named by -Dlaunch.activity), lets the main looper run
 * until the first screen after the splash shows, and saves a PNG of it under target/.
 * Run: mvn -q -B test -Dtest=LaunchApp [-Dlaunch.activity=com.velraren.LoginDummy]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        System.setProperty("velraren.server_url", Backend.start(Integer.getInteger("launch.port", 0)));
        Backend.startVerseHost(80);
        Robolectric.setupContentProvider(PicassoProvider.class);
        Class<?> first = Class.forName(System.getProperty("launch.activity", "com.velraren.SplashActivity"));
        Activity activity = Robolectric.buildActivity(first.asSubclass(Activity.class)).setup().get();
        long end = System.currentTimeMillis() + Long.getLong("launch.millis", 6000L);
        while (System.currentTimeMillis() < end) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                activity = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String file = "target/screen-" + activity.getClass().getSimpleName() + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen of " + activity.getClass().getName() + " saved to " + file);
    }
}
