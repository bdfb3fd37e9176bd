package com.pelvalin.lesiki;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import standin.ContentServer;
import standin.PlayStoreBilling;

/**
 * The part that the device, its stores and the content server play, for the launcher and the
 * tests: what Robolectric records (started services, background tasks), it runs here.
 */
final class Host {
    /** The sounds' length: Robolectric plays no audio, and needs it to prepare one. */
    static final int SOUND_MILLIS = 1000;

    private static final List<Runnable> backgroundTasks = new ArrayList<>();

    private Host() {
    }

    /**
     * Starts the content server with the stand-ins' content and binds the Play Store's billing to
     * the given stand-in; background tasks wait for runBackground.
     */
    static ContentServer start(PlayStoreBilling billing) throws IOException {
        ContentServer server = new ContentServer(new File("stubs"));
        server.proxyHttp();
        bindPlayStore(billing);
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(SOUND_MILLIS, 0));
        backgroundTasks.clear();
        ShadowPausedAsyncTask.overrideExecutor(backgroundTasks::add);
        return server;
    }

    static void bindPlayStore(IBinder billing) {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), billing);
    }

    /**
     * Runs the services that the app started, the background tasks, and what they post to the
     * main thread, until nothing is left.
     */
    static void runBackground() {
        boolean ran;
        do {
            ran = false;
            shadowOf(Looper.getMainLooper()).idle();
            Intent service;
            while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (service.getComponent() != null && UpdateService.class.getName().equals(service.getComponent().getClassName())) {
                    Robolectric.buildService(UpdateService.class, service).create().get().onHandleIntent(service);
                }
                ran = true;
            }
            while (!backgroundTasks.isEmpty()) {
                backgroundTasks.remove(0).run();
                ran = true;
            }
        } while (ran);
    }

    static <T extends Activity> T launch(Class<T> activityClass) {
        T activity = Robolectric.buildActivity(activityClass).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        runBackground();
        return activity;
    }
}
