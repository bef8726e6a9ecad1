/*
 * Stores the subtitle-search languages as one comma-separated string of codes in private
 * preferences and rebuilds Language objects from it. Reading uses the device's language when
 * nothing is saved. It turns each code into CountryHelper's Language, or builds one named through
 * Locale, and drops entries equal to an earlier one. Writing joins the codes of the given
 * languages and posts a SubtitleSelectionEvent with a copy of the list.
 */
package subtitle;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.bus.EventBus;
import app.country.CountryHelper;

import com.lb.country.Language;

import event.SubtitleSelectionEvent;

import util.AppContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The languages online subtitle searches ask for. They are kept as language codes in the
 * preferences; until the user chooses, the device language is used.
 */
public final class LanguageSelectionManager {
    private static final String PREFS = "subtitle_languages";
    private static final String KEY = "codes";

    private LanguageSelectionManager() {
    }

    private static SharedPreferences prefs() {
        return AppContext.getInstance().getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The chosen languages, in the order they were chosen. */
    public static List<Language> getSelectedLanguages() {
        Context context = AppContext.getInstance().getContext();
        String saved = prefs().getString(KEY, null);
        // A missing or empty value means no choice yet, so only the device language code is used;
        // otherwise a value such as "en,fr" splits into two codes.
        String[] codes = TextUtils.isEmpty(saved) ? new String[]{Locale.getDefault().getLanguage()} : saved.split(",");
        List<Language> languages = new ArrayList<>();
        for (String code : codes) {
            Language language = CountryHelper.getInstance(context).getLanguageByCode(code, null);
            // Codes CountryHelper does not know still yield an entry, named in the default
            // locale's words by Locale.getDisplayLanguage.
            if (language == null) {
                language = new Language();
                language.setCode(code);
                language.setName(new Locale(code).getDisplayLanguage());
            }
            if (!languages.contains(language)) {
                languages.add(language);
            }
        }
        return languages;
    }

    /** Stores the choice and tells the subtitle screens. */
    public static void setSelectedLanguages(List<Language> languages) {
        StringBuilder codes = new StringBuilder();
        for (Language language : languages) {
            // Null languages and empty codes are skipped, so no empty field enters the stored
            // string, while the posted event still receives the full list.
            if (language == null || TextUtils.isEmpty(language.getCode())) {
                continue;
            }
            if (codes.length() > 0) {
                codes.append(',');
            }
            codes.append(language.getCode());
        }
        // If every entry was skipped, an empty string is stored, which getSelectedLanguages treats
        // like no saved choice.
        prefs().edit().putString(KEY, codes.toString()).apply();
        EventBus.getInstance().post(new SubtitleSelectionEvent(new ArrayList<>(languages)));
    }
}
