/*
 * Runs one launch of the app against a local backend server on port 8484 and shows its outcome:
 * Host.launch() drives the app until a screen settles in front, print() lists the visible text of
 * that screen, and its window is drawn into a bitmap saved as target/launch.png.
 */
package com.torsalia;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torsalia.server.TorsaliaServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Starts the app as Android does, with the backend stand-in running: the Application of the
 * manifest, then its launcher activity. Prints what the screen in front shows and saves it as
 * target/launch.png. Not one of the tests; run it with
 * mvn -q -pl app surefire:test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.AccountManagerShadow.class, Host.ContentResolverShadow.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void launch() throws IOException {
        // Stopped in the finally block, so a failed launch does not leave the port held.
        TorsaliaServer server = TorsaliaServer.start(8484);
        try {
            System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
            Activity front = Host.launch();
            System.out.println("Screen: " + front.getClass().getName());
            System.out.println("Title: " + front.getTitle());
            // The decor view is the whole window, so both the text listing and the picture cover
            // all of it, not just the content view.
            View decor = front.getWindow().getDecorView();
            print(decor);

            // Sized from the laid-out window; with native graphics mode, draw() produces real
            // pixels.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream("target/launch.png")) {
                // PNG is lossless, so the quality of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved: target/launch.png");
        } finally {
            server.stop();
        }
    }

    // Depth first in child order: a hidden view hides its whole subtree, a TextView prints its
    // text or, when that is empty, its hint, and other leaf views print nothing.
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = TextUtils.isEmpty(textView.getText()) ? textView.getHint() : textView.getText();
            if (!TextUtils.isEmpty(text)) {
                System.out.println("  " + text);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
