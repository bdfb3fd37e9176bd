/*
 * Robolectric tests of the book screen. Each test starts a ContentServer and PlayStoreBilling
 * through Host, opens a book by tapping its chest on the main screen, and then advances the main
 * looper's clock to step through the title page, sound preparation, playback and page turns. Host
 * makes ShadowMediaPlayer report every sound as Host.SOUND_MILLIS long, so waiting that long ends
 * one page's sound. The tests cover that sequence, pausing and resuming, the buttons, a book
 * number below one, and a sound file that is missing.
 */
package com.pelvalin.lesiki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import standin.ContentServer;
import standin.PlayStoreBilling;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class BookActivityTest {
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        // Host.start also clears the background tasks left queued by an earlier test.
        server = Host.start(new PlayStoreBilling());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Taps the book's chest on the main screen and opens the book that it starts. */
    private static BookActivity open(int slot) {
        return openController(slot).get();
    }

    /**
     * Launching runs the title update. The chest tap then queues work, and the book starts only
     * once runBackground has drained it. The book activity is built from the intent that
     * MainActivity recorded.
     */
    private static ActivityController<BookActivity> openController(int slot) {
        MainActivity main = Host.launch(MainActivity.class);
        MainScreenTest.chest(main, slot).performClick();
        Host.runBackground();
        return Robolectric.buildActivity(BookActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    /**
     * Advances the main looper's clock by millis and runs every task on it that falls due. The
     * tests use this in place of real time.
     */
    private static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static ShadowMediaPlayer.State state(BookActivity book) {
        return shadowOf(book.mediaPlayer).getState();
    }

    @Test
    public void titlePageThenPagesPlayAndTheLastSoundClosesTheBook() {
        // The title page lies over the pages at first (2 children) and is removed about 2s later
        // (1 child). The first sound is then prepared but starts only after another 2s. Each sound
        // lasts SOUND_MILLIS, then the next page is shown, and the end of the second page's sound
        // finishes the book.
        BookActivity book = open(0);
        assertEquals(2, book.contentView.getChildCount());
        wait(2000);
        assertEquals(1, book.contentView.getChildCount());
        assertEquals(0, book.pagesView.getCurrentItem());
        assertEquals(ShadowMediaPlayer.State.PREPARED, state(book));
        wait(2000);
        assertEquals(ShadowMediaPlayer.State.STARTED, state(book));
        wait(Host.SOUND_MILLIS);
        assertEquals(1, book.pagesView.getCurrentItem());
        assertEquals(ShadowMediaPlayer.State.STARTED, state(book));
        wait(Host.SOUND_MILLIS);
        assertTrue(book.isFinishing());
    }

    @Test
    public void leavingBeforeTheFirstSoundKeepsItQuietUntilTheBookIsBack() {
        // Pausing during the 2s delay before the first sound must keep it from starting: 2s later
        // it is still only PREPARED, and resume starts it at once.
        ActivityController<BookActivity> controller = openController(0);
        wait(2000);
        controller.pause();
        wait(2000);
        assertEquals(ShadowMediaPlayer.State.PREPARED, state(controller.get()));
        controller.resume();
        assertEquals(ShadowMediaPlayer.State.STARTED, state(controller.get()));
    }

    @Test
    public void buttonsTurnPagesMuteFadeAndCloseTheBook() {
        BookActivity book = open(0);
        wait(2000);
        book.rightButton.performClick();
        assertEquals(1, book.pagesView.getCurrentItem());
        // currentPlayingPage counts from 1 while the pager's item counts from 0, so item 1 plays
        // page 2.
        assertEquals(2, book.currentPlayingPage);
        book.rightButton.performClick();
        // A right tap on the last page leaves the item unchanged.
        assertEquals(1, book.pagesView.getCurrentItem());
        book.leftButton.performClick();
        assertEquals(1, book.currentPlayingPage);
        // Setting the item in code plays that page, just as a tap does.
        book.pagesView.setCurrentItem(1);
        assertEquals(2, book.currentPlayingPage);

        // Mute selects the button and sets the player's volume to 0; a second tap restores volume
        // 1.
        book.soundButton.performClick();
        assertTrue(book.soundButton.isSelected());
        assertEquals(0f, shadowOf(book.mediaPlayer).getLeftVolume(), 0f);
        book.soundButton.performClick();
        assertFalse(book.soundButton.isSelected());
        assertEquals(1f, shadowOf(book.mediaPlayer).getLeftVolume(), 0f);

        // The buttons hide 2.5s after the last tap, and tapping the page shows them again within
        // 300ms.
        wait(2500);
        assertEquals(View.GONE, book.buttonsContainer.getVisibility());
        book.findViewById(R.id.page).performClick();
        wait(300);
        assertEquals(View.VISIBLE, book.buttonsContainer.getVisibility());

        book.homeButton.performClick();
        assertTrue(book.isFinishing());
    }

    @Test
    public void bookNumberBelowOneClosesAtOnce() {
        // Book numbers start at 1, so 0 must finish the activity during setup.
        Intent intent = new Intent().putExtra(BookActivity.EXTRA_BOOK_NUMBER, 0);
        assertTrue(Robolectric.buildActivity(BookActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void soundThatFailsIsLoggedShownAndClosesTheBook() {
        // Opening slot 1 downloads book 2, so its files exist. One of its sounds is then deleted
        // and book 2 is opened directly.
        BookActivity downloaded = open(1);
        downloaded.finish();
        assertTrue(new File(App.getInstance().getFilesDir(), "books/2_us/2_1_us.mp3").delete());
        BookActivity book = Robolectric.buildActivity(BookActivity.class,
                new Intent().putExtra(BookActivity.EXTRA_BOOK_NUMBER, 2)).setup().get();
        wait(2000);
        // Once the title delay has passed, the failed sound must finish the book, show
        // book_play_failed and log under the Crashlytics tag.
        assertTrue(book.isFinishing());
        assertEquals(App.getInstance().getString(R.string.book_play_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowLog.getLogsForTag("Crashlytics").isEmpty());
    }
}
