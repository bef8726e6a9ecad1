/*
 * Reads language names and codes from the bundled country database through a process-wide
 * singleton. Each query opens the database through the shared DatabaseConnection, reads the
 * language table, and in finally closes the cursor and calls closeDatabase, so each open is paired
 * with a close. Errors are logged and turned into an empty or partial list, or into the caller's
 * default.
 */
package app.country;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lb.country.Language;

import app.database.DatabaseConnection;
import util.Logger;
import util.IoUtils;

import java.util.ArrayList;
import java.util.List;

public class CountryHelper {

    private static final String TAG = "CountryHelper";

    /**
     * Volatile is required so the double-checked locking in getInstance publishes a fully
     * constructed helper to other threads.
     */
    private static volatile CountryHelper instance;
    private final DatabaseConnection database;

    private CountryHelper(Context context) {
        this.database = new DatabaseConnection(new CountryDbHelper(context));
    }

    public static CountryHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (CountryHelper.class) {
                if (instance == null) {
                    // Holding the application context keeps the singleton from retaining an
                    // Activity.
                    instance = new CountryHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public List getAllLanguages() {
        List languages = new ArrayList();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.database.openDatabase();
            // The projection order fixes the column indexes read below: 0 is the name and 1 is the
            // code.
            cursor = db.query("language", new String[]{"name", "code"}, null, null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Language language = new Language();
                    language.setName(cursor.getString(0));
                    language.setCode(cursor.getString(1));
                    languages.add(language);
                }
            }
        } catch (Exception e) {
            // A failure partway through the loop still returns the languages already added.
            Logger.d(TAG, e);
        } finally {
            IoUtils.closeQuietly(cursor);
            this.database.closeDatabase();
        }
        return languages;
    }

    public Language getLanguageByCode(String code, Language defaultLanguage) {
        new ArrayList<>();
        Cursor cursor = null;
        Language language;
        try {
            SQLiteDatabase db = this.database.openDatabase();
            cursor = db.query("language", new String[]{"name"}, "code = ?", new String[]{code}, null, null, null);
            // No matching row, such as for an unknown code, returns the caller's defaultLanguage
            // as it was passed.
            if (cursor == null || !cursor.moveToFirst()) {
                return defaultLanguage;
            }
            language = new Language();
            language.setName(cursor.getString(0));
            language.setCode(code);
        } catch (Exception e) {
            Logger.d(TAG, e);
            return defaultLanguage;
        } finally {
            IoUtils.closeQuietly(cursor);
            this.database.closeDatabase();
        }
        // Reached only after the finally block has closed the cursor and the connection.
        return language;
    }
}
