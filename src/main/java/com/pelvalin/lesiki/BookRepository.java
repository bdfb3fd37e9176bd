/*
 * Finds, reads and downloads book content: title images, page images and a sound for each page.
 * Books numbered up to BUILTIN_BOOK_COUNT are read from the app assets. Higher numbers are read
 * from the same relative paths under the app's files directory, where downloadTitles and
 * downloadBook unpack zip archives fetched from CONTENT_URL. Every file name is built from the
 * book and page numbers plus a suffix chosen by the device language, so each language has its own
 * set of files. Counts are found by probing consecutive numbers until one is missing. The readers
 * and the unzip steps lock on the instance, while the network copies run outside the lock.
 */
package com.pelvalin.lesiki;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;

import com.pelvalin.lesiki.util.IOUtils;
import com.pelvalin.lesiki.util.ImageUtils;
import com.pelvalin.lesiki.util.TaskListener;
import com.pelvalin.lesiki.util.ZipUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BookRepository {

  private static final String SERVER_NAME = "books.example";
  private static final String CONTENT_URL = "http://" + SERVER_NAME + "/content/";
  /**
   * Books 1 through this number come from assets; higher numbers come from storage.
   */
  private static final int BUILTIN_BOOK_COUNT = 1;
  private static final String RUSSIAN_FILE_SUFFIX = "";
  /**
   * Suffix added before the extension for any language other than Russian; Russian names use the
   * empty suffix.
   */
  private static final String ENGLISH_FILE_SUFFIX = "_us";
  /**
   * Books numbered up to this value are reported as free by isBookFree.
   */
  private static final int FREE_BOOK_COUNT = 3;

  private final Context context;
  /**
   * The app's internal files directory, which is the root for all downloaded content.
   */
  private final File storagePath;
  private String booksPath = "books";
  private String titlesPath = "titles";

  public BookRepository(Context context) {
    this.context = context;
    storagePath = context.getFilesDir();
  }

  /**
   * Probes title files, starting after the built-in books. If titles for books 2 and 3 exist and
   * book 4's does not, the loop stops at 4 and returns 3. Only an unbroken run of numbers is
   * counted.
   */
  public synchronized int getBookCount() {
    int bookNumber = BUILTIN_BOOK_COUNT;
    do {
      bookNumber += 1;
    } while (getStorageTitlePath(bookNumber).exists());

    return bookNumber - 1;
  }

  /**
   * Probes page files from 1 upward until one is missing. Built-in books check the asset directory
   * listing and downloaded books check files on disk. Pages 1 to 12 give 12, and a failed listing
   * gives 0.
   */
  public synchronized int getPageCountForBook(int bookNumber) {
    int pageNumber = 0;
    if (bookNumber > BUILTIN_BOOK_COUNT) {
      do {
        pageNumber += 1;
      } while (getStoragePagePath(bookNumber, pageNumber).exists());
    } else {
      List<String> files;
      try {
        files = Arrays.asList(context.getAssets().list(getBookPath(bookNumber)));
      } catch (IOException e) {
        e.printStackTrace();
        return 0;
      }
      do {
        pageNumber += 1;
      } while (files.contains(getPageFileName(bookNumber, pageNumber)));
    }

    return pageNumber - 1;
  }

  public synchronized Bitmap getTitleForBook(int bookNumber) {
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    if (bookNumber <= BUILTIN_BOOK_COUNT) {
      // The ratio is the screen width divided by 2048; a 1080-pixel-wide screen gives about 0.527.
      return ImageUtils.decodeSampledBitmapFromAssets(context.getAssets(), getTitlePath(bookNumber), metrics.widthPixels / 2048.0);
    } else {
      return ImageUtils.decodeSampledBitmapFromFile(getStorageTitlePath(bookNumber), metrics.widthPixels / 2048.0);
    }
  }

  public synchronized Bitmap getPage(int bookNumber, int pageNumber) {
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    if (bookNumber <= BUILTIN_BOOK_COUNT) {
      // Pages are decoded for the full screen width and height.
      return ImageUtils.decodeSampledBitmapFromAssets(context.getAssets(), getPagePath(bookNumber, pageNumber),
          metrics.widthPixels, metrics.heightPixels);
    } else {
      return ImageUtils.decodeSampledBitmapFromFile(getStoragePagePath(bookNumber, pageNumber),
          metrics.widthPixels, metrics.heightPixels);
    }
  }

  /**
   * Prepares the player synchronously, so it is ready when this returns. Assets are read through a
   * descriptor with an offset and a length; files are read through a stream's descriptor, and both
   * are closed after preparing. An IOException, for example a missing sound file, goes to the
   * caller.
   */
  public synchronized void setupMediaPlayerWithSound(MediaPlayer mediaPlayer, int bookNumber, int pageNumber) throws IOException {
    if (bookNumber <= BUILTIN_BOOK_COUNT) {
      AssetFileDescriptor assetFileDescriptor = context.getAssets().openFd(getSoundPath(bookNumber, pageNumber));
      try {
        mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
        mediaPlayer.prepare();
      } finally {
        assetFileDescriptor.close();
      }
    } else {
      FileInputStream audioInputStream = null;
      try {
        audioInputStream = new FileInputStream(getStorageSoundPath(bookNumber, pageNumber));
        mediaPlayer.setDataSource(audioInputStream.getFD());
        mediaPlayer.prepare();
      } finally {
        if (audioInputStream != null) {
          audioInputStream.close();
        }
      }
    }
  }

  public synchronized Bitmap getTitlePage(int bookNumber) {
    // Page 0 of the book directory, for example books/3_us/3_0_us.jpg, not the titles file that
    // getTitleForBook reads.
    return getPage(bookNumber, 0);
  }

  public synchronized boolean isBookDownloaded(int bookNumber) {
    // Built-in books always count as downloaded. Other books count only if the book directory for
    // the current language exists.
    return bookNumber > BUILTIN_BOOK_COUNT ? getStorageBookPath(bookNumber).exists() : true;
  }

  public synchronized boolean isBookFree(int bookNumber) {
    return bookNumber <= FREE_BOOK_COUNT;
  }

  private String localizedFileName(String fileName) {
    // The language decides the suffix: "3_5" stays "3_5" for Russian and becomes "3_5_us"
    // otherwise.
    return fileName + (context.getResources()
        .getConfiguration().locale.getLanguage().equalsIgnoreCase("ru") ? RUSSIAN_FILE_SUFFIX : ENGLISH_FILE_SUFFIX);
  }

  private String getBookPath(int bookNumber) {
    return booksPath + File.separator + getBookFileName(bookNumber);
  }

  private String getTitlePath(int bookNumber) {
    return titlesPath + File.separator + getTitleFileName(bookNumber);
  }

  private String getPagePath(int bookNumber, int pageNumber) {
    return getBookFilePath(bookNumber, getPageFileName(bookNumber, pageNumber));
  }

  private String getSoundPath(int bookNumber, int pageNumber) {
    return getBookFilePath(bookNumber, getSoundFileName(bookNumber, pageNumber));
  }

  private String getBookFilePath(int bookNumber, String fileName) {
    return getBookPath(bookNumber) + File.separator + fileName;
  }

  private String getTitleFileName(int bookNumber) {
    return localizedFileName(String.valueOf(bookNumber) + "_title") + ".png";
  }

  private String getBookFileName(int bookNumber) {
    return localizedFileName(String.valueOf(bookNumber));
  }

  private String getPageFileName(int bookNumber, int pageNumber) {
    // Book 3, page 5 in English gives 3_5_us.jpg, inside books/3_us; the sound sits beside it as
    // 3_5_us.mp3.
    return localizedFileName(String.valueOf(bookNumber) + "_" + String.valueOf(pageNumber)) + ".jpg";
  }

  private String getSoundFileName(int bookNumber, int pageNumber) {
    return localizedFileName(String.valueOf(bookNumber) + "_" + String.valueOf(pageNumber)) + ".mp3";
  }

  private File getStorageBookPath(int bookNumber) {
    // Storage paths mirror the asset layout under storagePath.
    return new File(storagePath, getBookPath(bookNumber));
  }

  private File getStorageTitlePath(int bookNumber) {
    return new File(storagePath, getTitlePath(bookNumber));
  }

  private File getStoragePagePath(int bookNumber, int pageNumber) {
    return new File(storagePath, getPagePath(bookNumber, pageNumber));
  }

  private File getStorageSoundPath(int bookNumber, int pageNumber) {
    return new File(storagePath, getSoundPath(bookNumber, pageNumber));
  }

  /**
   * Downloads the titles archive into the titles directory, closes it, unzips it under the lock
   * and deletes it. Any Throwable returns false, and the finally block closes the stream if the
   * copy did not finish.
   */
  public boolean downloadTitles() {
    FileOutputStream outputStream = null;
    try {
      URL url = new URL(CONTENT_URL + titlesPath + "/android.zip");
      File contentFilesPath = new File(storagePath, titlesPath);
      contentFilesPath.mkdirs();
      File archiveFile = new File(contentFilesPath, "android.zip");
      outputStream = new FileOutputStream(archiveFile);
      IOUtils.copy(url.openConnection().getInputStream(), outputStream);
      outputStream.close();
      outputStream = null;
      synchronized (this) {
        ZipUtils.unzip(archiveFile, new File(storagePath, titlesPath));
      }
      archiveFile.delete();
    } catch (Throwable e) {
      e.printStackTrace();
      return false;
    } finally {
      if (outputStream != null) {
        try {
          outputStream.close();
        } catch (IOException ignore) {
        }
      }
    }
    return true;
  }

  /**
   * Fetches both the English and the Russian archive, so the book works in either language, and
   * copies each with taskListener so the copy can be cancelled. All archives are unzipped under
   * the lock. The finally block deletes the archives in every case; after a failure or a cancel it
   * also removes both language directories, so isBookDownloaded does not report a partial book.
   */
  public boolean downloadBook(int bookNumber, TaskListener taskListener) {
    FileOutputStream outputStream = null;
    File booksDir = new File(storagePath, booksPath);
    List<File> filesToUnzip = new ArrayList<File>();
    boolean succeeded = false;
    try {
      for (String fileSuffix : new String[]{ENGLISH_FILE_SUFFIX, RUSSIAN_FILE_SUFFIX}) {
        // Cancellation is checked before each archive download, and again before each unzip.
        if (taskListener.isCancelled()) {
          break;
        }
        String zipFileName = getZipFileName(bookNumber, fileSuffix);
        URL url = new URL(CONTENT_URL + booksPath + "/android/" + zipFileName);
        booksDir.mkdirs();
        File archiveFile = new File(booksDir, zipFileName);
        outputStream = new FileOutputStream(archiveFile);
        // The archive is listed before the copy, so the finally block deletes it even if the copy
        // fails.
        filesToUnzip.add(archiveFile);
        IOUtils.copy(url.openConnection().getInputStream(), outputStream, taskListener);
        outputStream.close();
        outputStream = null;
      }
      synchronized (this) {
        for (File toUnzip : filesToUnzip) {
          if (taskListener.isCancelled()) {
            break;
          }
          ZipUtils.unzip(toUnzip, new File(storagePath, booksPath));
        }
      }

      // A cancel that arrives during the last unzip still counts as failure, which triggers the
      // cleanup below.
      succeeded = !taskListener.isCancelled();
      return succeeded;
    } catch (Throwable e) {
      e.printStackTrace();
      return false;
    } finally {
      if (outputStream != null) {
        try {
          outputStream.close();
        } catch (IOException ignore) {
        }
      }
      for (File file : filesToUnzip) {
        file.delete();
      }
      // Remove partially unpacked book directories after a cancel or an error
      if (!succeeded) {
        for (String fileSuffix : new String[]{ENGLISH_FILE_SUFFIX, RUSSIAN_FILE_SUFFIX}) {
          File halfBakedBookFile = new File(booksDir, String.valueOf(bookNumber) + fileSuffix);
          if (halfBakedBookFile.exists()) {
            deleteRecursively(halfBakedBookFile);
          }
        }
      }
    }
  }

  private String getZipFileName(int bookNumber, String fileSuffix) {
    // Book 3 with the English suffix gives 3_us.zip.
    return String.valueOf(bookNumber) + fileSuffix + ".zip";
  }

  /**
   * Deletes children before their parent, because a directory must be empty to be deleted;
   * listFiles returns null for a plain file, which ends the recursion.
   */
  private static void deleteRecursively(File file) {
    File[] children = file.listFiles();
    if (children != null) {
      for (File child : children) {
        deleteRecursively(child);
      }
    }
    file.delete();
  }


}
