/*
 * Downloads the book titles on the IntentService worker thread each time it is started. It reports
 * the outcome with a local INTENT_TITLES_UPDATE broadcast that the main activity can receive.
 */
package com.pelvalin.lesiki;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class UpdateService extends IntentService {
    private final BookRepository bookRepository;

    public UpdateService() {
        super(UpdateService.class.getName());
        // The repository is taken from the App singleton in the constructor, so that instance must
        // exist before the service is first created.
        this.bookRepository = App.getInstance().getBookRepository();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Intent resultIntent = new Intent(BaseMainActivity.INTENT_TITLES_UPDATE);
        // Runs on the IntentService worker thread; the download result is broadcast locally under
        // EXTRA_TITLES_UPDATE_RESULT.
        resultIntent.putExtra(BaseMainActivity.EXTRA_TITLES_UPDATE_RESULT, bookRepository.downloadTitles());
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(resultIntent);
    }
}
