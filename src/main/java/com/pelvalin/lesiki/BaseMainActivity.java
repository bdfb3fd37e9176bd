/*
 * Main screen that pages through book titles four per page, draws each book as an open or closed
 * chest, and routes taps to playing, downloading or buying that book. Purchases go through a
 * PurchasingService supplied by subclasses. Downloads and purchase restores run as AsyncTasks
 * whose fields also serve as state: refreshView reads them to show or dismiss the matching
 * progress dialog. A local broadcast from ProgressDialogFragment cancels both tasks, and a
 * titles-update broadcast triggers a redraw. refreshView is the one place that rebuilds the pager
 * and syncs the dialogs with the task state.
 */
package com.pelvalin.lesiki;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelvalin.lesiki.purchasing.Purchase;
import com.pelvalin.lesiki.purchasing.PurchaseCallback;
import com.pelvalin.lesiki.purchasing.PurchasesCallback;
import com.pelvalin.lesiki.purchasing.PurchasingService;
import com.pelvalin.lesiki.util.ImageUtils;
import com.pelvalin.lesiki.util.TaskListener;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseMainActivity extends FragmentActivity {

    /**
     * Store SKUs are this prefix followed directly by the book number; skuFromBookNumber and
     * bookNumberFromSku convert in each direction.
     */
    static final String SKU_PREFIX = "com.mylesiki.book";

    /**
     * Action and boolean extra read by titlesUpdateReceiver: a true extra redraws the pager, while
     * a false or absent extra shows a failure toast.
     */
    public static final String INTENT_TITLES_UPDATE = "TITLES_UPDATE";
    public static final String EXTRA_TITLES_UPDATE_RESULT = "TITLES_UPDATE_RESULT";

    /**
     * Read during construction, so App.onCreate must already have built the repository.
     */
    final BookRepository bookRepository = App.getInstance().getBookRepository();

    ViewPager titlesView;
    TitlesAdapter pagerAdapter;
    ImageButton languageButton;
    ImageButton restorePurchasesButton;
    ViewGroup contentView;

    /**
     * refreshView treats a non-null task field as work in progress and shows the paired dialog,
     * and a null one as finished and dismisses it; the paths that end a task here null the field
     * before calling refreshView.
     */
    ProgressDialogFragment downloadBookProgress;
    AsyncTask<Void, Void, Boolean> downloadBookTask;
    ProgressDialogFragment restoringPurchasesProgress;
    AsyncTask<Purchase, Void, Void> restoringPurchasesTask;

    /**
     * True between onPause and onResumeFragments; refreshView does nothing while it is set, and
     * the resume path calls refreshView again to catch up.
     */
    boolean isPaused;

    final BroadcastReceiver titlesUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra(EXTRA_TITLES_UPDATE_RESULT, false)) {
                refreshView();
            } else {
                Toast.makeText(BaseMainActivity.this, R.string.titles_update_failed, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Registered from onCreate to onDestroy, unlike the titles receiver, so a cancel is handled
     * even while paused. cancel(false) does not interrupt the worker thread; BookRepository sees
     * the flag through the TaskListener, and a cancelled AsyncTask gets onCancelled instead of
     * onPostExecute. Nulling the fields makes the following refreshView dismiss both dialogs.
     */
    final BroadcastReceiver progressCancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (downloadBookTask != null) {
                downloadBookTask.cancel(false);
                downloadBookTask = null;
            }
            if (restoringPurchasesTask != null) {
                restoringPurchasesTask.cancel(false);
                restoringPurchasesTask = null;
            }
            refreshView();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.main);

        contentView = (ViewGroup) findViewById(android.R.id.content);

        titlesView = (ViewPager) findViewById(R.id.titles);

        final ImageButton leftButton = (ImageButton) findViewById(R.id.left);
        // An alpha of 128 out of 255 draws the arrow at about half opacity.
        leftButton.getDrawable().setAlpha(128);
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int item = titlesView.getCurrentItem();
                // On page 0 the tap does nothing.
                if (item > 0) {
                    titlesView.setCurrentItem(--item);
                }
            }
        });

        final ImageButton rightButton = (ImageButton) findViewById(R.id.right);
        rightButton.getDrawable().setAlpha(128);
        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int item = titlesView.getCurrentItem();
                // Stops at the last page, whose index is getCount() - 1.
                if (item < (pagerAdapter.getCount() - 1)) {
                    titlesView.setCurrentItem(++item);
                }
            }
        });

        findViewById(R.id.info).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BaseMainActivity.this, InfoActivity.class));
            }
        });

        languageButton = (ImageButton) findViewById(R.id.language);
        languageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // switchLanguage changes the resources' locale; refreshView then reloads the
                // button drawables and recreates every pager page under the new configuration.
                App.getInstance().switchLanguage();
                refreshView();
            }
        });

        findViewById(R.id.share).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        BaseMainActivity.this.getString(R.string.share_message) + " " + BaseMainActivity.this.getString(R.string.share_url));
                BaseMainActivity.this.startActivity(Intent.createChooser(shareIntent, BaseMainActivity.this.getString(R.string.share)));
            }
        });

        findViewById(R.id.mail).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("message/rfc822");
                sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Support Lesiki");
                // If no app can handle the chooser intent, the ActivityNotFoundException becomes a
                // toast.
                try {
                    BaseMainActivity.this.startActivity(Intent.createChooser(sendIntent, BaseMainActivity.this.getString(R.string.send_email)));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(BaseMainActivity.this, BaseMainActivity.this.getString(R.string.no_email_clients), Toast.LENGTH_SHORT).show();
                }
            }
        });

        restorePurchasesButton = (ImageButton) findViewById(R.id.restore_purchases);
        restorePurchasesButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the purchasing service for owned purchases, then downloads any owned book
                // that is not yet on the device inside one background task. The field is assigned
                // before execute, so the refreshView in onPreExecute already sees it and shows the
                // restoring dialog.
                getPurchasingService().getPurchases(new PurchasesCallback() {
                    @Override
                    public void onSuccess(List<Purchase> purchases) {

                        restoringPurchasesTask = new AsyncTask<Purchase, Void, Void>() {
                            @Override
                            protected void onPreExecute() {
                                refreshView();
                            }

                            @Override
                            protected Void doInBackground(Purchase... purchases) {
                                for (Purchase purchase: purchases) {
                                    // A SKU that does not parse maps to book 0 and is then handled
                                    // like any other number.
                                    int bookNumber = bookNumberFromSku(purchase.getSku());
                                    if (!bookRepository.isBookDownloaded(bookNumber)) {
                                        // Inside the listener, this is the listener itself, so
                                        // self lets BookRepository poll the cancel flag of this
                                        // task during the download.
                                        final AsyncTask<Purchase, Void, Void> self = this;
                                        // Books download one after another on this worker thread;
                                        // the boolean result is not used here.
                                        bookRepository.downloadBook(bookNumber, new TaskListener() {
                                            @Override
                                            public boolean isCancelled() {
                                                return self.isCancelled();
                                            }

                                            @Override
                                            public void reportProgress(long progress) {

                                            }
                                        });
                                    }
                                    // Checked after each book, so a cancel stops the loop before
                                    // the next download begins.
                                    if (isCancelled()) {
                                        break;
                                    }
                                }

                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void result) {
                                Toast.makeText(BaseMainActivity.this, R.string.restore_purchases_success, Toast.LENGTH_SHORT).show();
                                // Clearing the field before refreshing makes the refresh dismiss
                                // the restoring dialog.
                                restoringPurchasesTask = null;
                                refreshView();
                            }
                        };
                        restoringPurchasesTask.execute(purchases.toArray(new Purchase[purchases.size()]));
                    }

                    @Override
                    public void onError() {
                        // No task was created, so this refresh has no dialog to show and only
                        // redraws the pager.
                        Toast.makeText(BaseMainActivity.this, R.string.restore_purchases_failed, Toast.LENGTH_SHORT).show();
                        refreshView();
                    }
                });
            }
        });

        // The splash appears only on the first creation of this activity in the process; later
        // recreations, such as after rotation, find isStarted already true.
        if (!App.getInstance().isStarted()) {
            final ImageView splashView = new ImageView(this);
            splashView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            final Bitmap bitmap = ImageUtils.decodeSampledBitmapFromResource(getResources(), R.drawable.splash);
            splashView.setImageBitmap(bitmap);
            splashView.setScaleType(ImageView.ScaleType.FIT_XY);
            contentView.addView(splashView);
            // After 2000 ms the splash view is removed before its bitmap is recycled, so the view
            // never draws a recycled bitmap.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    contentView.removeView(splashView);
                    bitmap.recycle();
                }
            }, 2000);
            App.getInstance().setStarted(true);
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(progressCancelReceiver, new IntentFilter(ProgressDialogFragment.INTENT_CANCEL));
    }

    /**
     * Subclasses supply the purchasing backend; the restore button and buyAndPlayBook are its
     * callers here.
     */
    protected abstract PurchasingService getPurchasingService();

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        isPaused = false;
        // Registration here pairs with unregistration in onPause, so title updates are handled
        // only while the activity is resumed; UpdateService is started on every resume.
        LocalBroadcastManager.getInstance(this).registerReceiver(titlesUpdateReceiver, new IntentFilter(INTENT_TITLES_UPDATE));
        refreshView();
        startService(new Intent(this, UpdateService.class));
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(titlesUpdateReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The tasks are cancelled without nulling the fields or refreshing, since the views are
        // going away; a cancelled task skips onPostExecute, so it neither touches these views nor
        // opens BookActivity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(progressCancelReceiver);
        if (downloadBookTask != null) {
            downloadBookTask.cancel(false);
        }
        if (restoringPurchasesTask != null) {
            restoringPurchasesTask.cancel(false);
        }
    }

    private void refreshView() {
        if (isPaused) {
            return;
        }
        // The drawables are fetched again so that, after switchLanguage changes the locale, they
        // resolve under the new configuration.
        languageButton.setImageDrawable(getResources().getDrawable(R.drawable.language));
        restorePurchasesButton.setImageDrawable(getResources().getDrawable(R.drawable.restore_purchases));
        // The adapter is created on the first refresh that is not skipped, so titlesView has no
        // pages before then.
        if (pagerAdapter == null) {
            pagerAdapter = new TitlesAdapter(getSupportFragmentManager());
            titlesView.setAdapter(pagerAdapter);
        }
        // Rereads the book count and, because getItemPosition returns POSITION_NONE, recreates
        // every page, so chest states and titles reflect new downloads.
        pagerAdapter.notifyDataSetChanged();
        if (downloadBookTask != null) {
            // The null check on the dialog field keeps repeated refreshes from stacking a second
            // dialog for the same task.
            if (downloadBookProgress == null) {
                downloadBookProgress = ProgressDialogFragment.newInstance(getString(R.string.book_downloading));
                downloadBookProgress.show(getSupportFragmentManager(), null);
            }
        } else {
            if (downloadBookProgress != null) {
                downloadBookProgress.dismiss();
                downloadBookProgress = null;
            }
        }

        if (restoringPurchasesTask != null) {
            if (restoringPurchasesProgress == null) {
                restoringPurchasesProgress = ProgressDialogFragment.newInstance(getString(R.string.restoring_purchases));
                restoringPurchasesProgress.show(getSupportFragmentManager(), null);
            }
        } else {
            if (restoringPurchasesProgress != null) {
                restoringPurchasesProgress.dismiss();
                restoringPurchasesProgress = null;
            }
        }
    }

    /**
     * Purchases the book's SKU: both a new purchase and an already-owned book lead to download and
     * play, a user cancel does nothing, and an error shows a toast.
     */
    final void buyAndPlayBook(final int bookNumber) {
        getPurchasingService().purchase(skuFromBookNumber(bookNumber), new PurchaseCallback() {
            @Override
            public void onUserCancelled() {

            }

            @Override
            public void onAlreadyPurchased() {
                downloadAndPlayBook(bookNumber);
            }

            @Override
            public void onError() {
                Toast.makeText(BaseMainActivity.this, R.string.purchase_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess() {
                downloadAndPlayBook(bookNumber);
            }
        });
    }

    final void downloadAndPlayBook(final int bookNumber) {
        // Assigned before execute so that the refreshView in onPreExecute shows the downloading
        // dialog; a true result opens the book, and a false one shows a failure toast.
        downloadBookTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                refreshView();
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                final AsyncTask<Void, Void, Boolean> self = this;
                // As in the restore task, self exposes this task's cancel flag to the repository
                // through the listener.
                return bookRepository.downloadBook(bookNumber, new TaskListener() {
                    @Override
                    public boolean isCancelled() {
                        return self.isCancelled();
                    }

                    @Override
                    public void reportProgress(long progress) {
                    }
                });
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    playBook(bookNumber);
                } else {
                    Toast.makeText(BaseMainActivity.this, R.string.book_downloading_failed, Toast.LENGTH_SHORT).show();
                }
                // Cleared after playBook so the refresh that follows dismisses the downloading
                // dialog.
                downloadBookTask = null;
                refreshView();
            }
        };
        downloadBookTask.execute();
    }

    final void playBook(int bookNumber) {
        Intent bookActivityIntent = new Intent(this, BookActivity.class);
        // Passes the 1-based book number that TitlesFragment computed.
        bookActivityIntent.putExtra(BookActivity.EXTRA_BOOK_NUMBER, bookNumber);
        startActivity(bookActivityIntent);
    }

    /**
     * Inverse of skuFromBookNumber: removing the prefix from "com.mylesiki.book12" leaves "12",
     * which parses to 12; a null SKU, or a remainder that is not an integer, yields 0.
     */
    private int bookNumberFromSku(String sku) {
        if (sku != null) {
            try {
                return Integer.parseInt(sku.replace(SKU_PREFIX, ""));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return 0;
            }
        } else {
            return 0;
        }
    }

    private String skuFromBookNumber(int bookNumber) {
        return SKU_PREFIX + bookNumber;
    }

    /**
     * Pager adapter with one page per TITLES_AT_PAGE books; the book count is cached and reread
     * only in notifyDataSetChanged.
     */
    public static class TitlesAdapter extends FragmentStatePagerAdapter {
        private final BookRepository bookRepository = App.getInstance().getBookRepository();
        private int bookCount;

        public TitlesAdapter(FragmentManager fm) {
            super(fm);
            bookCount = bookRepository.getBookCount();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page on each
            // notifyDataSetChanged; this is how chest and title changes reach pages already shown.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // Ceiling division: 9 books give 8/4 + 1 = 3 pages, and 8 books give 7/4 + 1 = 2; with
            // 0 books, Java's truncating division gives 0 + 1 = 1 empty page.
            return (bookCount - 1)/TitlesFragment.TITLES_AT_PAGE + 1;
        }

        @Override
        public Fragment getItem(int position) {
            return TitlesFragment.newInstance(position);
        }

        @Override
        public void notifyDataSetChanged() {
            // The count is updated before super, because the pager asks for getCount while it
            // processes the change.
            bookCount = bookRepository.getBookCount();
            super.notifyDataSetChanged();
        }
    }

    public static class TitlesFragment extends Fragment {
        /**
         * onCreateView has four slot offsets for the same page size, so these must change
         * together.
         */
        public static final int TITLES_AT_PAGE = 4;

        private static final String POSITION = "position";

        private int position;
        final BookRepository bookRepository = App.getInstance().getBookRepository();

        private final List<Bitmap> titleBitmaps = new ArrayList<Bitmap>();

        static TitlesFragment newInstance(int position) {
            TitlesFragment f = new TitlesFragment();

            // Supply the page position as an argument.
            Bundle args = new Bundle();
            args.putInt(POSITION, position);
            f.setArguments(args);

            return f;
        }

        /**
         * The backgrounds and chests are static caches that are decoded once per process and
         * shared by every page; pages alternate between the two backgrounds by the parity of their
         * index.
         */
        private static Drawable background1;
        private Drawable getBackground1() {
            if (background1 == null) {
                background1 = new BitmapDrawable(getResources(), ImageUtils.decodeSampledBitmapFromResource(getResources(), R.drawable.background1));
            }
            return background1;
        }

        private static Drawable background2;
        private Drawable getBackground2() {
            if (background2 == null) {
                background2 = new BitmapDrawable(getResources(), ImageUtils.decodeSampledBitmapFromResource(getResources(), R.drawable.background2));
            }
            return background2;
        }

        /**
         * Decoded on first use in onCreateView with the width scale w of that moment, and reused
         * afterwards.
         */
        private static BitmapDrawable chestOpened;
        private static BitmapDrawable chestClosed;

        /**
         * When creating, retrieve this instance's position from its arguments.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // A position of -1 means there are no arguments; newInstance always sets them.
            position = getArguments() != null ? getArguments().getInt(POSITION) : -1;

            final View v = inflater.inflate(R.layout.titles_page, container, false);
            final RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.page);
            rl.setBackgroundDrawable(position % 2 == 0 ? getBackground1() : getBackground2());
            int bookCount = bookRepository.getBookCount();
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // Scale factors from a 2048 by 1536 design layout to the screen. On a 1024 by 768
            // screen, w = h = 0.5, so the chest columns sit at x 64, 288, 532 and 768, and
            // alternate rows sit at y 444 and 654.
            double w = (double) metrics.widthPixels / 2048;
            double h = (double) metrics.heightPixels / 1536;
            if (chestOpened == null) {
                chestOpened = new BitmapDrawable(getResources(), ImageUtils.decodeSampledBitmapFromResource(getResources(), R.drawable.chest_opened, w));
            }
            if (chestClosed == null) {
                chestClosed = new BitmapDrawable(getResources(), ImageUtils.decodeSampledBitmapFromResource(getResources(), R.drawable.chest_closed, w));
            }
            // Shows the 0-based range from startingBook up to but excluding finishBook, capped at
            // the book count; with 9 books, page 2 covers index 8 only, which is book number 9.
            int startingBook = position * TITLES_AT_PAGE;
            int finishBook = (startingBook + TITLES_AT_PAGE) < bookCount ? (startingBook + TITLES_AT_PAGE) : bookCount;
            int offsetsX[] = {
                    (int) Math.round(128 * w),
                    (int) Math.round(576 * w),
                    (int) Math.round(1064 * w),
                    (int) Math.round(1536 * w)
            };
            int offsetsY[] = {
                    (int) Math.round(888 * h),
                    (int) Math.round(1308 * h),
                    (int) Math.round(888 * h),
                    (int) Math.round(1308 * h)
            };
            // i is the slot on this page (0 to 3), number walks the global index, and bookNumber
            // is the 1-based number the repository uses.
            for (int number = startingBook, i = 0; number < finishBook; number++, i++) {
                final int bookNumber = number + 1;
                final ImageView imageView = new ImageView(getActivity());
                // An opened chest means the book can be read without buying, because it is free or
                // already downloaded.
                BitmapDrawable chest = bookRepository.isBookFree(bookNumber) || bookRepository.isBookDownloaded(bookNumber) ? chestOpened : chestClosed;
                RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // The top margin is the slot's y minus the chest height, so the bottom edge of
                // each chest rests on that y.
                imgParams.setMargins(offsetsX[i], offsetsY[i] - chest.getBitmap().getHeight(), 0, 0);
                imageView.setLayoutParams(imgParams);
                imageView.setImageDrawable(chest);
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Order matters: a downloaded book plays at once even if it is free, a
                        // free book that is missing downloads without a purchase, and every other
                        // book goes through the purchase flow.
                        if (bookRepository.isBookDownloaded(bookNumber)) {
                            ((BaseMainActivity) getActivity()).playBook(bookNumber);
                        } else if (bookRepository.isBookFree(bookNumber)) {
                            ((BaseMainActivity) getActivity()).downloadAndPlayBook(bookNumber);
                        } else {
                            ((BaseMainActivity) getActivity()).buyAndPlayBook(bookNumber);
                        }
                    }
                });

                rl.addView(imageView);

                // The title bitmap is also kept in titleBitmaps so onDestroy can recycle it.
                Bitmap title = bookRepository.getTitleForBook(bookNumber);
                final ImageView titleView = new ImageView(getActivity());
                RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Centres the title over the chest and raises it 15 px above the chest's top; for
                // a 200 px wide chest at x 64 and a 100 px wide title, the left margin is 64 + 100
                // - 50 = 114.
                titleParams.setMargins(offsetsX[i] + chest.getBitmap().getWidth()/2 - title.getWidth()/2,
                        offsetsY[i] - chest.getBitmap().getHeight() - title.getHeight() - 15, 0,
                        0);
                titleView.setLayoutParams(titleParams);
                titleView.setImageBitmap(title);
                rl.addView(titleView);
                titleBitmaps.add(title);
            }

            return v;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Recycles only the title bitmaps decoded for this page; the shared static chest and
            // background bitmaps are left alone.
            for (Bitmap bitmap : titleBitmaps) {
                bitmap.recycle();
            }
            titleBitmaps.clear();
        }
    }
}
