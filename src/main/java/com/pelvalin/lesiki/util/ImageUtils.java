package com.pelvalin.lesiki.util;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes pictures with a power-of-two sample size, so that a large picture takes no more memory
 * than the wanted size needs. A scale is that of the 2048x1536 design to the screen; a width and
 * height are the wanted size; with neither, the screen's size is wanted.
 */
public final class ImageUtils {
    private interface Source {
        Bitmap decode(BitmapFactory.Options options) throws IOException;
    }

    private ImageUtils() {
    }

    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId) {
        DisplayMetrics metrics = res.getDisplayMetrics();
        return decode(options -> BitmapFactory.decodeResource(res, resId, options), 0, metrics.widthPixels, metrics.heightPixels);
    }

    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, double scale) {
        return decode(options -> BitmapFactory.decodeResource(res, resId, options), scale, 0, 0);
    }

    public static Bitmap decodeSampledBitmapFromAssets(AssetManager assets, String path, double scale) {
        return decode(options -> decodeAsset(assets, path, options), scale, 0, 0);
    }

    public static Bitmap decodeSampledBitmapFromAssets(AssetManager assets, String path, int reqWidth, int reqHeight) {
        return decode(options -> decodeAsset(assets, path, options), 0, reqWidth, reqHeight);
    }

    public static Bitmap decodeSampledBitmapFromFile(File file, double scale) {
        return decode(options -> BitmapFactory.decodeFile(file.getPath(), options), scale, 0, 0);
    }

    public static Bitmap decodeSampledBitmapFromFile(File file, int reqWidth, int reqHeight) {
        return decode(options -> BitmapFactory.decodeFile(file.getPath(), options), 0, reqWidth, reqHeight);
    }

    private static Bitmap decodeAsset(AssetManager assets, String path, BitmapFactory.Options options) throws IOException {
        try (InputStream input = assets.open(path)) {
            return BitmapFactory.decodeStream(input, null, options);
        }
    }

    /**
     * Reads the picture's size first; with a scale, the wanted size is the picture's own times
     * the scale. Gives null for a picture that can't be read.
     */
    private static Bitmap decode(Source source, double scale, int reqWidth, int reqHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            source.decode(options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            if (scale > 0) {
                reqWidth = (int) Math.round(options.outWidth * scale);
                reqHeight = (int) Math.round(options.outHeight * scale);
            }
            options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            return source.decode(options);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The largest power of two that keeps both sides at least the wanted size.
     */
    static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        while (width / (inSampleSize * 2) >= Math.max(reqWidth, 1) && height / (inSampleSize * 2) >= Math.max(reqHeight, 1)) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
