/*
 * Robolectric tests of the Google Play build's main screen, run against a ContentServer that
 * serves the stubs folder. They cover the splash and first title page, the title update that adds
 * the server's books, a book download with its progress, failure and cancel, the language switch,
 * and the info, share and mail buttons. BookActivityTest and StoreTest reuse the static chest,
 * isOpen and string helpers to tap a book and to check whether its chest is drawn open.
 * Host.launch and Host.runBackground make the queued background tasks and started services
 * actually run before each assertion.
 */
package com.pelvalin.lesiki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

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

    static String string(int id) {
        // Strings are read through the app, so the result follows the language the app has
        // switched to.
        return App.getInstance().getString(id);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The chest of the slot on the current page; its title is the view after it. */
    static ImageView chest(BaseMainActivity activity, int slot) {
        // More than one TitlesFragment can be attached at once. The page shown is the one whose
        // position argument equals the pager's current item.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseMainActivity.TitlesFragment
                    && fragment.getArguments().getInt("position") == activity.titlesView.getCurrentItem()) {
                // Chest and title alternate for each slot, so slot n's chest is child 2n and its
                // title is child 2n+1. For example, slot 3 is child 6.
                return (ImageView) ((ViewGroup) fragment.getView()).getChildAt(2 * slot);
            }
        }
        throw new AssertionError("no current page");
    }

    /** An open chest has its gold lid up where a closed one is brown. */
    static boolean isOpen(ImageView chest) {
        Bitmap bitmap = ((BitmapDrawable) chest.getDrawable()).getBitmap();
        // One pixel is read at half the width and 90/280 of the height: a 280-pixel-high image is
        // read at row 90. The colour must match exactly, so a change to the chest art or to its
        // scaling breaks this check.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() * 90 / 280) == 0xFFFFD54F;
    }

    @Test
    public void startShowsTheSplashThenBookOneOpenWithItsTitle() {
        // Built without Host.launch so that the splash can be seen before the 2s delay removes it.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(2, activity.contentView.getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        Host.runBackground();
        assertEquals(1, activity.contentView.getChildCount());
        ImageView chest = chest(activity, 0);
        assertTrue(isOpen(chest));
        ImageView title = (ImageView) ((ViewGroup) chest.getParent()).getChildAt(1);
        // Checks the decoded width of the title image for this screen configuration.
        assertEquals(240, ((BitmapDrawable) title.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void titleUpdateAddsTheServersBooksAndArrowsPageThroughThem() {
        MainActivity activity = Host.launch(MainActivity.class);
        // After the update there are 6 books on 2 pages, so the first page holds 4 slots. Book 4
        // in slot 3 starts locked.
        assertEquals(6, App.getInstance().getBookRepository().getBookCount());
        assertEquals(2, activity.pagerAdapter.getCount());
        assertFalse(isOpen(chest(activity, 3)));
        activity.findViewById(R.id.right).performClick();
        // Two right taps still end on page 1, the last page.
        activity.findViewById(R.id.right).performClick();
        Host.runBackground();
        assertEquals(1, activity.titlesView.getCurrentItem());
        // Half the page's child count is its number of slots: 2 books on the last page.
        assertEquals(2, ((ViewGroup) chest(activity, 0).getParent()).getChildCount() / 2);
        activity.findViewById(R.id.left).performClick();
        assertEquals(0, activity.titlesView.getCurrentItem());
    }

    @Test
    public void titleUpdateFailureIsShown() {
        // With the server stopped the update fails, so only 1 book is known and the failure toast
        // is shown.
        server.stop();
        Host.launch(MainActivity.class);
        assertEquals(1, App.getInstance().getBookRepository().getBookCount());
        assertEquals(string(R.string.titles_update_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void freeBookDownloadsWithProgressThenOpens() {
        MainActivity activity = Host.launch(MainActivity.class);
        // Slot 1 is book 2, which downloads without a purchase. The progress dialog shows once the
        // looper idles, and the download itself runs in runBackground.
        chest(activity, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.downloadBookProgress.getDialog().isShowing());
        Host.runBackground();
        Intent book = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookActivity.class.getName(), book.getComponent().getClassName());
        assertEquals(2, book.getIntExtra(BookActivity.EXTRA_BOOK_NUMBER, 0));
        assertTrue(App.getInstance().getBookRepository().isBookDownloaded(2));
        // When the download is over, the progress reference is cleared and the chest is drawn
        // open.
        assertNull(activity.downloadBookProgress);
        assertTrue(isOpen(chest(activity, 1)));
    }

    @Test
    public void missingBookFileFailsAndLeavesNoHalfBook() throws Exception {
        downloadFailsAndLeavesNothing(null);
    }

    @Test
    public void brokenBookFileFailsAndLeavesNoHalfUnpackedBook() throws Exception {
        byte[] zip = Files.readAllBytes(new File("stubs/content/books/android/2.zip").toPath());
        // Half of a valid archive, so the download completes but unpacking breaks partway through.
        downloadFailsAndLeavesNothing(java.util.Arrays.copyOf(zip, zip.length / 2));
    }

    /** Book 2's download, with its Russian archive missing (null) or these bytes. */
    private void downloadFailsAndLeavesNothing(byte[] russianZip) throws Exception {
        // A new server serves a copy of only the titles and book 2's _us archive, so book 2's
        // other archive is missing or is replaced by the given bytes.
        server.stop();
        File folder = Files.createTempDirectory("content").toFile();
        for (String path : new String[]{"content/titles/android.zip", "content/books/android/2_us.zip"}) {
            new File(folder, path).getParentFile().mkdirs();
            Files.copy(new File("stubs", path).toPath(), new File(folder, path).toPath());
        }
        if (russianZip != null) {
            Files.write(new File(folder, "content/books/android/2.zip").toPath(), russianZip);
        }
        server = new ContentServer(folder);
        // Called as Host.start calls it for its own server.
        server.proxyHttp();
        MainActivity activity = Host.launch(MainActivity.class);
        chest(activity, 1).performClick();
        Host.runBackground();
        assertEquals(string(R.string.book_downloading_failed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        File books = new File(App.getInstance().getFilesDir(), "books");
        // The books folder must exist and be empty, with no archive or half-unpacked files left
        // behind. If the folder were missing, list() would give null and the string would be
        // "null".
        assertEquals("[]", java.util.Arrays.toString(books.list()));
    }

    @Test
    public void cancelStopsTheDownloadAndClosesTheDialog() {
        MainActivity activity = Host.launch(MainActivity.class);
        chest(activity, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Kept in a local so it can still be checked after the activity has dropped its
        // references.
        Dialog dialog = activity.downloadBookProgress.getDialog();
        ((ProgressDialog) dialog).getButton(ProgressDialog.BUTTON_NEGATIVE).performClick();
        Host.runBackground();
        assertFalse(dialog.isShowing());
        assertNull(activity.downloadBookTask);
        // After the cancel, the task reference is cleared and book 2 is not marked downloaded.
        assertFalse(App.getInstance().getBookRepository().isBookDownloaded(2));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void languageSwitchesAndIsKept() {
        MainActivity activity = Host.launch(MainActivity.class);
        Bitmap english = ((BitmapDrawable) activity.languageButton.getDrawable()).getBitmap();
        // One tap switches from English to Russian. The strings, the language button's image and
        // the book data all change, and afterwards book 1 has 2 pages and its chest is still drawn
        // open.
        activity.languageButton.performClick();
        Host.runBackground();
        assertEquals("Отмена", string(R.string.cancel));
        assertFalse(english.sameAs(((BitmapDrawable) activity.languageButton.getDrawable()).getBitmap()));
        assertEquals(2, App.getInstance().getBookRepository().getPageCountForBook(1));
        assertTrue(isOpen(chest(activity, 0)));

        // The saved choice is applied on the next start; any other saved value switches to ru.
        PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit().putString("LANG_CODE", "en").commit();
        // Calling onCreate again reads LANG_CODE just as a new start would.
        App.getInstance().onCreate();
        assertEquals("Cancel", string(R.string.cancel));
        PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit().putString("LANG_CODE", "de").commit();
        App.getInstance().switchLanguage();
        assertEquals("Отмена", string(R.string.cancel));
    }

    @Test
    public void infoShowsCreditsClosesAndOpensThePrivacyPolicy() {
        MainActivity activity = Host.launch(MainActivity.class);
        activity.findViewById(R.id.info).performClick();
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // The info screen's background must be the very bitmap the activity decoded.
        assertEquals(info.backgroundBitmap, ((BitmapDrawable) info.findViewById(android.R.id.content).getBackground()).getBitmap());
        info.findViewById(R.id.info_privacy_policy).performClick();
        Intent view = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The privacy link opens the URL from resources with ACTION_VIEW.
        assertEquals(Uri.parse(string(R.string.privacy_policy_url)), view.getData());
        info.findViewById(R.id.back).performClick();
        assertTrue(info.isFinishing());
    }

    @Test
    public void shareAndMailOpenChoosersOrSayThereIsNoEmailApp() {
        MainActivity activity = Host.launch(MainActivity.class);
        activity.findViewById(R.id.share).performClick();
        // Share and mail start a chooser, so the real intent is the chooser's EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertEquals(string(R.string.share_message) + " " + string(R.string.share_url), share.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.mail).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());

        // From here, an intent that no activity can handle fails to start, as on a device with no
        // mail app. The activity turns that failure into the no_email_clients toast.
        shadowOf(App.getInstance()).checkActivities(true);
        activity.findViewById(R.id.mail).performClick();
        assertEquals(string(R.string.no_email_clients), ShadowToast.getTextOfLatestToast());
    }
}
