/*
 * A Robolectric run that finds every launcher activity of this package, builds each through setup
 * and drains the main looper for about two seconds. It then prints the action bar title, plus the
 * grid's child count and the WebView's last URL where those views exist. It draws the decor view
 * into an ARGB bitmap and writes it as a PNG named after the screen, so the target directory must
 * already exist.
 */
package com.garrevik.app.forest.wallpapers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start in its host: every launcher activity of the manifest, taken through create,
 * start, resume and visible, with what it shows printed and its window saved as a PNG under
 * target/. Run it with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());

        // The screens come from the manifest, so every activity with the launcher category is
        // covered without being named here.
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(launcher, 0)) {
            Class<? extends Activity> screen = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            // Images load in the background and arrive through the main looper.
            for (int i = 0; i < 100; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }

            StringBuilder shows = new StringBuilder(screen.getSimpleName()).append(": title \"")
                    .append(((AppCompatActivity) activity).getSupportActionBar().getTitle()).append('"');
            RecyclerView grid = activity.findViewById(R.id.recycler);
            if (grid != null) {
                shows.append(", grid cells: ").append(grid.getChildCount());
            }
            WebView web = activity.findViewById(R.id.webView1);
            if (web != null) {
                shows.append(", loaded: ").append(shadowOf(web).getLastLoadedUrl());
            }

            View window = activity.getWindow().getDecorView();
            // The size comes from the decor view that setup has already laid out; a zero width or
            // height would make createBitmap throw.
            Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(picture));
            String file = "target/" + screen.getSimpleName() + ".png";
            try (FileOutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println(shows.append(", window: ").append(file));
        }
    }
}
