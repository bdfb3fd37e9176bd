package com.pelvalin.lesiki;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.OutputStream;

import standin.ContentServer;
import standin.PlayStoreBilling;

/**
 * Starts the app as the device would, on a landscape tablet screen, beside the stand-ins: run by
 * the README's start command, not by the plain test run. -Dlesiki.store=amazon starts the Amazon
 * build's main screen instead of Google Play's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    @Test
    public void start() throws Exception {
        ContentServer server = Host.start(new PlayStoreBilling());
        try {
            Class<? extends Activity> main = "amazon".equals(System.getProperty("lesiki.store")) ? AmazonMainActivity.class : MainActivity.class;
            Activity activity = Host.launch(main);
            System.out.println("Started " + main.getSimpleName() + " with "
                    + App.getInstance().getBookRepository().getBookCount() + " books");
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            }
            View screen = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (OutputStream output = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
            }
            System.out.println("Screen saved to target/screen.png");
        } finally {
            server.stop();
        }
    }
}
