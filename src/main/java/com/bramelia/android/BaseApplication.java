package com.bramelia.android;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.Locale;

import app.util.PreferenceHelper;

/**
 * The application: the app language the user chose, the analytics tracker, and the screen that
 * a login opens.
 */
public class BaseApplication extends Application {
    private static final String LANGUAGE = "APP_LANGUAGE";
    private static final String[] LANGUAGE_CODES = {"en", "ms"};
    private static final String[] LANGUAGE_NAMES = {"English", "Bahasa Melayu"};

    // placeholder until BooklistActivity (the home screen) is in the build
    public Class<? extends Activity> homeActivity = Activity.class;
    private Tracker tracker;

    public synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.gaTrackingId));
        }
        return tracker;
    }

    /** Applies the saved language to the activity; call it before setContentView. */
    public void applyLanguage(Activity activity) {
        String language = PreferenceHelper.getString(this, LANGUAGE, null);
        if (language == null) {
            return;
        }
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = activity.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /** Lets the user pick the app language, keeps it and shows the activity again in it. */
    public void showLanguageDialog(final Activity activity) {
        String current = PreferenceHelper.getString(this, LANGUAGE, LANGUAGE_CODES[0]);
        int checked = current.equals(LANGUAGE_CODES[1]) ? 1 : 0;
        new AlertDialog.Builder(activity).setTitle(R.string.languageTitle)
                .setSingleChoiceItems(LANGUAGE_NAMES, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        PreferenceHelper.putString(BaseApplication.this, LANGUAGE_CODES[which], LANGUAGE, null);
                        activity.recreate();
                    }
                }).show();
    }
}
