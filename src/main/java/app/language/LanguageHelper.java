package app.language;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import com.lb.country.Language;

import java.util.Locale;

import app.country.CountryHelper;
import app.player.common.VideoPreferences;

/**
 * The display language of the app (English, or the system language) and the names of languages
 * by their codes.
 */
public final class LanguageHelper {
    private static LanguageHelper instance;
    private final Context context;

    private LanguageHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized LanguageHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LanguageHelper(context);
        }
        return instance;
    }

    /**
     * The name of the language with the ISO 639-1 or 639-2 code (e.g. "en" or "eng", as tracks
     * give it), or null when unknown. The languages table keys the two-letter code.
     */
    public String getLanguageName(String code) {
        if (code == null) {
            return null;
        }
        for (String iso : Locale.getISOLanguages()) {
            if (code.equals(new Locale(iso).getISO3Language())) {
                code = iso;
                break;
            }
        }
        Language language = CountryHelper.getInstance(context).getLanguageByCode(code, null);
        return language == null ? null : language.getName();
    }

    /**
     * Applies the chosen display language (English when "use English" is on, else the system
     * language) to the app and recreates the activity so it shows in that language.
     */
    public static void refreshLanguage(Activity activity) {
        Locale locale = VideoPreferences.getInstance().isUseEnglishLanguage() ? Locale.ENGLISH : systemLocale();
        applyLocale(activity.getApplicationContext().getResources(), locale);
        applyLocale(activity.getResources(), locale);
        activity.recreate();
    }

    /**
     * The context a screen is built on: with "use English" on, one whose configuration shows
     * English, so the stored choice holds for every screen from the app's start on.
     */
    public static Context wrap(Context base) {
        if (!VideoPreferences.getInstance().isUseEnglishLanguage()) {
            return base;
        }
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocales(new LocaleList(Locale.ENGLISH));
        } else {
            configuration.setLocale(Locale.ENGLISH);
        }
        return base.createConfigurationContext(configuration);
    }

    private static Locale systemLocale() {
        Configuration system = Resources.getSystem().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return system.getLocales().get(0);
        }
        return system.locale;
    }

    @SuppressWarnings("deprecation")
    private static void applyLocale(Resources resources, Locale locale) {
        Configuration configuration = new Configuration(resources.getConfiguration());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocales(new LocaleList(locale));
        } else {
            configuration.locale = locale;
        }
        Locale.setDefault(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
