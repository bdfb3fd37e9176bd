/*
 * Application subclass that keeps a process-wide handle to itself, owns the single BookRepository
 * that activities and fragments share, and applies an app language that is either Russian or
 * English. The chosen code is kept in default shared preferences and applied by rewriting the
 * locale of the base context's resources.
 */
package com.pelvalin.lesiki;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.crashlytics.android.Crashlytics;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;

public class App extends Application {
    private static final String LANG_CODE = "LANG_CODE";
    private static final String RU_LANG_CODE = "ru";
    private static final String EN_LANG_CODE = "en";

    /**
     * Set in the constructor, so getInstance returns the running application as soon as the
     * framework creates it; field initialisers in other classes depend on this.
     */
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    public App() {
        instance = this;
    }

    private BookRepository bookRepository;

    /**
     * Process-lifetime flag that BaseMainActivity sets after showing the splash once, so later
     * activity recreations skip it.
     */
    private boolean isStarted;

    public BookRepository getBookRepository() {
        return bookRepository;
    }

    public boolean isStarted() {
        return isStarted;
    }

    public void setStarted(boolean isStarted) {
        this.isStarted = isStarted;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Fabric.with(this, new Crashlytics());

        bookRepository = new BookRepository(this);

        // Take off and enable push
        UAirship.takeOff(this);
        PushManager.enablePush();

        setLanguage(getLanguage());
    }

    public void switchLanguage() {
        String locale = getLanguage();
        // Toggles between the two codes: "ru" becomes "en", and any other code becomes "ru".
        locale = RU_LANG_CODE.equalsIgnoreCase(locale) ? EN_LANG_CODE : RU_LANG_CODE;
        setLanguage(locale);
    }

    /**
     * A saved choice wins; otherwise the default is "ru" when the system language is Russian and
     * "en" for any other language.
     */
    private String getLanguage() {
        String locale = getResources().getConfiguration().locale.getLanguage();
        return PreferenceManager.getDefaultSharedPreferences(this).getString(LANG_CODE, RU_LANG_CODE.equalsIgnoreCase(locale) ? RU_LANG_CODE : EN_LANG_CODE);
    }

    private void setLanguage(String language) {
        // Commits synchronously before the locale is changed, so a getLanguage call made right
        // after this sees the new code.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString(LANG_CODE, language).commit();
        Resources res = getBaseContext().getResources();
        Configuration config = res.getConfiguration();
        config.locale = new Locale(language);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }
}
