/*
 * Opens a prebuilt SQLite database that ships in the app's assets. Before either database getter
 * hands off to SQLiteOpenHelper, the asset is copied to the app's database path if no file exists
 * there yet. If the copy fails, the partial file is deleted and the getter returns null. onCreate
 * and onUpgrade are empty, so the tables come from the copied file.
 */
package app.country;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import util.IoUtils;
import util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class CountryDbHelper extends SQLiteOpenHelper {

    private static final String COUNTRY_DB_NAME = "country_v2.db";
    private static final String TAG = "CountryDBHelper";

    private Context context;

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public CountryDbHelper(Context context) {
        super(context, COUNTRY_DB_NAME, null, 1);
        this.context = context;
    }

    // Copies the bundled database from assets on first use.
    private boolean ensureDatabaseCopied() {
        File databasePath = this.context.getDatabasePath(COUNTRY_DB_NAME);
        // An existing file is kept as it is and is never recopied, even if the bundled asset later
        // differs.
        if (databasePath.exists()) {
            return true;
        }
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            inputStream = this.context.getAssets().open(COUNTRY_DB_NAME);
            // Creates the databases directory, because FileOutputStream cannot create missing
            // parent directories.
            databasePath.getParentFile().mkdirs();
            fileOutputStream = new FileOutputStream(databasePath);
            IoUtils.copy(inputStream, fileOutputStream, null, null);
            return true;
        } catch (Exception e) {
            Logger.d(TAG, e);
            // Closes the output before deleting it, so a truncated file is not left behind for the
            // exists() check to accept on the next call. The finally block repeats the close.
            IoUtils.closeQuietly(fileOutputStream);
            databasePath.delete();
            return false;
        } finally {
            IoUtils.closeQuietly(inputStream);
            IoUtils.closeQuietly(fileOutputStream);
        }
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        if (!ensureDatabaseCopied()) {
            // Callers receive null rather than an exception when the copy failed.
            return null;
        }
        return super.getReadableDatabase();
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        if (!ensureDatabaseCopied()) {
            return null;
        }
        return super.getWritableDatabase();
    }
}
