/*
 * Starts the app's launcher activity from the package's own launch intent, as the system would. It
 * collects the non-empty texts in the window, prints them and checks that the app name is one of
 * them. It then lays the window out at 1080x1920 and saves a PNG of it. Native graphics mode is
 * needed so that the drawing produces real pixels.
 */
package com.torsavia.cast.xcast;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The start: launches the launcher activity as the host would, prints the texts on its screen and
 * writes a picture of it to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void launcherActivityStartsAndShowsItsScreen() throws Exception {
        // getLaunchIntentForPackage returns null when the manifest declares no launcher activity,
        // which the assertion below reports.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull("no launcher activity", launch);
        // asSubclass throws ClassCastException if the launcher class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        // The launch intent is passed along, so the activity sees the same intent the system would
        // give it.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        View root = activity.getWindow().getDecorView();
        List<String> texts = TestViews.texts(root, true, text -> text.getText().length() > 0);
        System.out.println("Screen of " + launcher.getSimpleName() + ":");
        for (String text : texts) {
            System.out.println("  " + text);
        }
        assertTrue(texts.contains(activity.getString(R.string.app_name)));

        // No real window sizes the views here, so the view tree is measured with EXACTLY specs and
        // then laid out before drawing. Without this it would draw at zero size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream fails if the target
        // directory does not exist.
        File out = new File("target/start.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Picture: " + out.getAbsolutePath());
    }
}
