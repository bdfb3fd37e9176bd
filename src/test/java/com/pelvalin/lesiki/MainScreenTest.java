package com.pelvalin.lesiki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.ContentServer;
import standin.PlayStoreBilling;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.start(new PlayStoreBilling());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The chest of the slot on the current page; its title is the view after it. */
    static ImageView chest(BaseMainActivity activity, int slot) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseMainActivity.TitlesFragment
                    && fragment.getArguments().getInt("position") == activity.titlesView.getCurrentItem()) {
                return (ImageView) ((ViewGroup) fragment.getView()).getChildAt(2 * slot);
            }
        }
        throw new AssertionError("no current page");
    }

    /** An open chest has its gold lid up where a closed one is brown. */
    static boolean isOpen(ImageView chest) {
        Bitmap bitmap = ((BitmapDrawable) chest.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() * 90 / 280) == 0xFFFFD54F;
    }

    @Test
    public void startShowsBookOneOpenWithItsTitle() {
        MainActivity activity = Host.launch(MainActivity.class);
        ImageView chest = chest(activity, 0);
        assertTrue(isOpen(chest));
        ImageView title = (ImageView) ((ViewGroup) chest.getParent()).getChildAt(1);
        assertEquals(240, ((BitmapDrawable) title.getDrawable()).getBitmap().getWidth());
    }
}
