/*
 * Plays one numbered book as a swipeable pager of page images, with a narrated sound for each page
 * that moves to the next page when it ends and closes the book after the last page. onCreate shows
 * the book's title image as a two-second splash, then sets currentPage to 1 and calls refreshView.
 * refreshView is the one place that moves the pager and reloads the shared MediaPlayer; swipes,
 * arrow buttons and sound completion all only set the one-based currentPage before calling it. The
 * overlay buttons fade out after a delay and come back through showButtons. Pause, resume and
 * destroy flags decide when the player may start, and each PageFragment decodes its bitmap on
 * resume and recycles it on pause.
 */
package com.pelvalin.lesiki;

import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import java.io.IOException;

public class BookActivity extends FragmentActivity {

  /**
   * Intent extra holding the one-based book number; a missing extra reads as 0, which makes
   * onCreate finish at once.
   */
  public static final String EXTRA_BOOK_NUMBER = "BOOK_NUMBER";

  /**
   * Milliseconds the buttons stay visible after their last showing before hideButtonsRunnable
   * fades them out.
   */
  private static final long DISAPPEAR_DELAY = 2000;

  final BookRepository bookRepository = App.getInstance().getBookRepository();

  ViewPager pagesView;
  int bookNumber;
  /**
   * One-based page to show; pager items are zero-based, so refreshView selects item currentPage -
   * 1.
   */
  int currentPage;
  /**
   * Page whose sound is loaded in mediaPlayer; 0 means no sound has been loaded yet, which
   * refreshView uses to delay the first page's sound.
   */
  int currentPlayingPage;
  ViewGroup contentView;
  View buttonsContainer;
  ImageButton soundButton;
  ImageButton homeButton;
  ImageButton leftButton;
  ImageButton rightButton;

  /**
   * Holds the target state and is flipped before the animation starts, so repeated show or hide
   * calls do not restart a running fade.
   */
  boolean buttonsIsVisible = true;

  AlphaAnimation appearAnimation;
  AlphaAnimation disappearAnimation;

  final Runnable hideButtonsRunnable = new Runnable() {
    @Override
    public void run() {
      hideButtons();
    }
  };

  final MediaPlayer mediaPlayer = new MediaPlayer();
  /**
   * Posted by refreshView for the first page. If the activity is paused when it fires, the player
   * is not started, but isPlaying is still set so that onResumeFragments starts it later.
   */
  final Runnable startMediaPlayerRunnable = new Runnable() {
    @Override
    public void run() {
      if (!isDestroyed && !isPaused) {
        mediaPlayer.start();
      }
      isPlaying = true;
    }
  };

  final Handler handler = new Handler();
  /**
   * True once a page sound has been started; onPause and onResumeFragments use it to pause and
   * restart the player.
   */
  boolean isPlaying;
  boolean isMuted;

  /**
   * When a page's sound ends, this advances one page: item 3 (page 4) gives currentPage 5. On the
   * last item, for example item 9 of 10, the book closes instead.
   */
  final OnCompletionListener mediaPlayerCompletionListener = new OnCompletionListener() {
    @Override
    public void onCompletion(MediaPlayer mp) {
      int currentItem = pagesView.getCurrentItem();
      if (currentItem < pagesView.getAdapter().getCount() - 1) {
        currentPage = currentItem + 2;
        refreshView();
      } else {
        finish();
      }
    }
  };

  private final AnimationListener disappearAnimationListener = new AnimationListener() {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
      // The container is hidden only after the fade ends, so it stays drawn during the fade; GONE
      // also stops it from catching touches.
      buttonsContainer.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
  };

  private final AnimationListener appearAnimationListener = new AnimationListener() {
    @Override
    public void onAnimationStart(Animation animation) {
      // The container becomes visible as the fade-in starts, and the auto-hide is scheduled when
      // the fade-in ends, so every appearance lasts DISAPPEAR_DELAY after it.
      buttonsContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
      handler.postDelayed(hideButtonsRunnable, DISAPPEAR_DELAY);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
  };

  private final OnErrorListener mediaPlayerErrorListener = new OnErrorListener() {
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
      Crashlytics.logException(new Exception(String.format("Media player error %d %d", what, extra)));
      // Returning false marks the error as unhandled, and MediaPlayer then calls the completion
      // listener, so the book moves on to the next page.
      return false;
    }
  };
  /**
   * Set in onDestroy; the delayed runnables check it so they do not work on a finished activity or
   * a released player.
   */
  boolean isDestroyed;
  boolean isPaused;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Keeps the screen on while the book reads itself aloud.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    bookNumber = getIntent().getIntExtra(EXTRA_BOOK_NUMBER, 0);
    // Non-positive book numbers close the activity before any view is set up; the return keeps the
    // rest of onCreate from running.
    if (bookNumber <= 0) {
      finish();
      return;
    }

    setContentView(R.layout.book);

    // Root content frame; the splash image is added to it so that it covers the book layout.
    contentView = (ViewGroup) findViewById(android.R.id.content);

    pagesView = (ViewPager) findViewById(R.id.pages);
    pagesView.setAdapter(new BookAdapter(getSupportFragmentManager(), bookNumber));
    pagesView.setOnPageChangeListener(new OnPageChangeListener() {
      @Override
      public void onPageSelected(int position) {
        // Converts the zero-based pager position to a one-based page; refreshView skips reloading
        // when the pager already shows that page and its sound is loaded.
        currentPage = position + 1;
        refreshView();
      }

      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageScrollStateChanged(int state) {
      }
    });

    buttonsContainer = findViewById(R.id.buttons_container);
    buttonsContainer.setOnTouchListener(new OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent motionEvent) {
        // Forwards touches on the overlay to the pager so swiping still works over the buttons;
        // returning false leaves the event to the buttons' own click handling.
        pagesView.onTouchEvent(motionEvent);
        return false;
      }
    });

    soundButton = (ImageButton) findViewById(R.id.sound);
    // Alpha 128 out of 255 draws the buttons half transparent.
    soundButton.setAlpha(128);
    soundButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Toggling mute changes only the volume: refreshView applies it and then returns early
        // because the page is unchanged.
        isMuted = !isMuted;
        showButtons();
        refreshView();
      }
    });

    homeButton = (ImageButton) findViewById(R.id.home);
    homeButton.setAlpha(128);
    homeButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

    leftButton = (ImageButton) findViewById(R.id.left);
    leftButton.setAlpha(128);
    leftButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        showButtons();
        int currentItem = pagesView.getCurrentItem();
        // Item i is zero-based, so the previous one-based page is i itself: item 3 (page 4) gives
        // page 3. Nothing happens on the first item.
        if (currentItem > 0) {
          currentPage = currentItem;
          refreshView();
        }
      }
    });

    rightButton = (ImageButton) findViewById(R.id.right);
    rightButton.setAlpha(128);
    rightButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        showButtons();
        int currentItem = pagesView.getCurrentItem();
        // Item i gives page i + 2; on the last item this does nothing, unlike sound completion,
        // which closes the book.
        if (currentItem < pagesView.getAdapter().getCount() - 1) {
          currentPage = currentItem + 2;
          refreshView();
        }
      }
    });

    final ImageView splashView = new ImageView(this);
    splashView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
        LayoutParams.MATCH_PARENT));
    final Bitmap splashBitmap = bookRepository.getTitlePage(bookNumber);
    splashView.setImageBitmap(splashBitmap);
    splashView.setScaleType(ScaleType.CENTER_INSIDE);
    contentView.addView(splashView);

    // After two seconds the splash is removed and its bitmap recycled; page 1 then starts unless
    // the activity was destroyed in the meantime.
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        contentView.removeView(splashView);
        if (splashBitmap != null) {
          splashBitmap.recycle();
        }
        if (isDestroyed) {
          return;
        }
        currentPage = 1;
        refreshView();
      }
    }, 2000);

    appearAnimation = new AlphaAnimation(0, 1);
    appearAnimation.setDuration(250);
    appearAnimation.setAnimationListener(appearAnimationListener);

    disappearAnimation = new AlphaAnimation(1, 0);
    disappearAnimation.setDuration(250);
    disappearAnimation.setAnimationListener(disappearAnimationListener);

    // The first hide comes after 4000 ms, so the buttons last through the splash and two seconds
    // beyond it.
    handler.postDelayed(hideButtonsRunnable, DISAPPEAR_DELAY * 2);
  }

  /**
   * Applies the mute state on every call. It returns early if the pager already shows currentPage
   * and that page's sound is loaded. Otherwise it selects the page, cancels any pending delayed
   * start, resets the player, sets its listeners again, prepares the page's sound and starts it.
   */
  private void refreshView() {
    if (isMuted) {
      mediaPlayer.setVolume(0.0f, 0.0f);
      soundButton.setSelected(true);
    } else {
      mediaPlayer.setVolume(1.0f, 1.0f);
      soundButton.setSelected(false);
    }

    if ((currentPage == pagesView.getCurrentItem() + 1) && (currentPage == currentPlayingPage)) {
      return;
    }

    pagesView.setCurrentItem(currentPage - 1);

    // Drops a delayed first-page start so it cannot fire after a different page has been loaded.
    handler.removeCallbacks(startMediaPlayerRunnable);

    mediaPlayer.reset();
    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    mediaPlayer.setOnCompletionListener(mediaPlayerCompletionListener);
    mediaPlayer.setOnErrorListener(mediaPlayerErrorListener);

    try {
      bookRepository.setupMediaPlayerWithSound(mediaPlayer, bookNumber, currentPage);
    } catch (IOException e) {
      Crashlytics.logException(e);
      Toast.makeText(this, R.string.book_play_failed, Toast.LENGTH_SHORT).show();
      finish();
      return;
    }
    // Only the first page loaded waits two seconds before its sound starts; later pages play at
    // once.
    if (currentPlayingPage == 0) { // Delay the sound of the first page
      handler.postDelayed(startMediaPlayerRunnable, 2000);
    } else {
      mediaPlayer.start();
      isPlaying = true;
    }

    // Recorded only after loading succeeds, so the early-return check above matches only a page
    // whose sound is actually set up.
    currentPlayingPage = currentPage;

  }

  /**
   * If the buttons are already visible, this only restarts the hide timer. Otherwise it fades them
   * in, and the appear listener schedules the hide.
   */
  final void showButtons() {
    handler.removeCallbacks(hideButtonsRunnable);
    if (buttonsIsVisible) {
      handler.postDelayed(hideButtonsRunnable, DISAPPEAR_DELAY);
    } else {
      buttonsIsVisible = true;
      buttonsContainer.startAnimation(appearAnimation);
    }
  }

  private void hideButtons() {
    // Hiding twice would replay the fade, so an already hidden container is left alone.
    if (!buttonsIsVisible) {
      return;
    }
    buttonsIsVisible = false;
    buttonsContainer.startAnimation(disappearAnimation);
  }

  @Override
  protected void onResumeFragments() {
    // Runs after the fragments resume; it clears the pause flag and restarts the player if a page
    // sound had already started.
    super.onResumeFragments();
    isPaused = false;
    if (isPlaying) {
      mediaPlayer.start();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    isPaused = true;
    if (isPlaying) {
      mediaPlayer.pause();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // isPlaying and isDestroyed are set before the release, so a pending start runnable sees the
    // destroyed flag and does not start the released player.
    isPlaying = false;
    isDestroyed = true;
    mediaPlayer.release();
  }

  /**
   * Supplies one PageFragment per page; the page count is read once, when the adapter is
   * constructed.
   */
  public static class BookAdapter extends FragmentStatePagerAdapter {

    private final int bookNumber;
    private final int pageCount;
    private final BookRepository bookRepository = App.getInstance().getBookRepository();

    public BookAdapter(FragmentManager fm, int bookNumber) {
      super(fm);
      this.bookNumber = bookNumber;
      pageCount = bookRepository.getPageCountForBook(bookNumber);
    }

    @Override
    public int getItemPosition(Object object) {
      // POSITION_NONE makes the pager treat every fragment as changed when the data set changes,
      // so the pager recreates them.
      return FragmentStatePagerAdapter.POSITION_NONE;
    }

    @Override
    public int getCount() {
      return pageCount;
    }

    @Override
    public Fragment getItem(int position) {
      // Position 0 maps to page 1, because page 0 is the title image used by the splash.
      return PageFragment.newInstance(bookNumber, position + 1);
    }
  }

  /**
   * Shows a single page image. The book and page numbers travel in the arguments bundle, so the
   * fragment can be rebuilt through its empty constructor.
   */
  public static class PageFragment extends Fragment {

    private static final String POSITION = "position";
    private static final String BOOK_NUMBER = "book_number";

    private final BookRepository bookRepository = App.getInstance().getBookRepository();
    private int position;
    private int bookNumber;
    private ImageView pageView;
    Bitmap pageBitmap;

    static PageFragment newInstance(int bookNumber, int position) {
      PageFragment pageFragment = new PageFragment();
      Bundle args = new Bundle();
      args.putInt(BOOK_NUMBER, bookNumber);
      args.putInt(POSITION, position);
      pageFragment.setArguments(args);
      return pageFragment;
    }

    public PageFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Missing arguments give -1 for the page and the book.
      position = getArguments() != null ? getArguments().getInt(POSITION) : -1;
      bookNumber = getArguments() != null ? getArguments().getInt(BOOK_NUMBER) : -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      final View rootView = inflater.inflate(R.layout.book_page, container, false);
      pageView = (ImageView) rootView.findViewById(R.id.page);
      // Tapping a page brings the overlay buttons back.
      pageView.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          ((BookActivity) getActivity()).showButtons();
        }
      });
      return rootView;
    }

    @Override
    public void onResume() {
      super.onResume();
      // The bitmap is decoded on each resume and released in onPause, so only resumed pages hold
      // decoded images.
      pageBitmap = bookRepository.getPage(bookNumber, position);
      pageView.setImageBitmap(pageBitmap);
    }

    @Override
    public void onPause() {
      super.onPause();
      pageView.setImageBitmap(null);
      if (pageBitmap != null) {
        pageBitmap.recycle();
        pageBitmap = null;
      }
    }
  }

}
