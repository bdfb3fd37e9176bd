/*
 * Shows the info screen: the credits image fills the window background, a half-transparent back
 * button closes the screen, and the privacy policy control opens its URL in whatever app handles a
 * view intent. The decoded bitmap is kept in a field so onDestroy can free it when the screen goes
 * away.
 */
package com.pelvalin.lesiki;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.pelvalin.lesiki.util.ImageUtils;

public class InfoActivity extends Activity {
    Bitmap backgroundBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info);

        // The bitmap is kept in a field as well as wrapped in the drawable, because onDestroy
        // needs the bitmap itself to recycle it.
        backgroundBitmap = ImageUtils.decodeSampledBitmapFromResource(getResources(), R.drawable.credits);
        Drawable background = new BitmapDrawable(getResources(), backgroundBitmap);
        findViewById(android.R.id.content).setBackgroundDrawable(background);

        ImageButton backButton = (ImageButton) findViewById(R.id.back);
        // setAlpha takes 0 to 255, so 128 draws the icon at about half opacity.
        backButton.getDrawable().setAlpha(128);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.info_privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_policy_url))));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycling frees the pixel memory once the screen is gone; the check skips a bitmap that
        // is already recycled.
        if (!backgroundBitmap.isRecycled()) {
            backgroundBitmap.recycle();
        }
    }
}
