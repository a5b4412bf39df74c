/*
 * Runs in native graphics mode, so drawing the decor view gives real pixels. The screen text comes
 * from a depth-first walk that skips hidden subtrees and empty TextViews. A failed screenshot is
 * only printed, so the run still completes.
 */
package com.jaldato.com.imujer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldato.com.imujer.portal.PortalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * The start command's example (not a test): starts the launcher activity with the portal
 * stand-in, prints what the screen shows and saves a screenshot to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        PortalServer.start();
        NavigationActivity activity = Robolectric.setupActivity(NavigationActivity.class);
        // Runs work posted during startup before the title and views are read.
        ShadowLooper.idleMainLooper();
        System.out.println("Title: " + ((AppCompatActivity) activity).getSupportActionBar().getTitle());
        print(activity.findViewById(R.id.container));
        View screen = activity.getWindow().getDecorView();
        try {
            // A decor view of zero width or height makes createBitmap throw; the catch below turns
            // that into a printed line.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // The file is closed by try-with-resources; if the target directory is missing,
            // opening it throws and the catch reports that too.
            try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/start-screen.png");
        } catch (Throwable e) {
            System.out.println("No screenshot: " + e);
        }
    }

    private static void print(View view) {
        // isShown also checks the ancestors, so returning here prunes a whole hidden subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
