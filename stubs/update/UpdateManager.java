// Stand-in for the store's app-update check (remote server, not served here). It asks the server
// named by the "update" base URL setting (HostSettings), by default a local replacement on
// loopback (LocalServer); without an answer that names a newer version it finds no update.
package update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.content.pm.PackageInfoCompat;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.mine.videoplayer.R;

import hostconfig.HostSettings;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import util.AppContext;

/**
 * Checks {@code <base>/update.json}, answered as
 * {@code {"versionCode": 12, "versionName": "1.2", "url": "https://..."}}, against the installed
 * version, and keeps the user's switch for update checks.
 */
public class UpdateManager {
    private static final UpdateManager INSTANCE = new UpdateManager();
    private final MutableLiveData<UpdateStateEvent> state = new MutableLiveData<>(new UpdateStateEvent(false));
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private UpdateManager() {
    }

    public static UpdateManager getInstance() {
        return INSTANCE;
    }

    /**
     * The update-check switch of the settings screen (on by default).
     */
    public boolean isUpdateAvailable() {
        SharedPreferences prefs = prefs();
        return prefs == null || prefs.getBoolean("update_check_enabled", true);
    }

    public void setUpdateAvailable(boolean enabled) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putBoolean("update_check_enabled", enabled).apply();
        }
    }

    /**
     * Tells the observer the latest check result while the owner is started.
     */
    public void observe(LifecycleOwner owner, Observer<UpdateStateEvent> observer) {
        state.observe(owner, observer);
    }

    /**
     * Asks the server in the background; a newer version is offered in a dialog, otherwise the
     * user is told the app is up to date (or that the check failed).
     */
    public void checkUpdate(final Activity activity) {
        final Context context = activity.getApplicationContext();
        final String url = HostSettings.getBaseUrl(HostSettings.SERVICE_UPDATE) + "/update.json";
        new Thread(() -> {
            JSONObject answer = fetch(url);
            final long installed = installedVersionCode(context);
            mainHandler.post(() -> onChecked(activity, answer, installed));
        }, "update-check").start();
    }

    private void onChecked(Activity activity, JSONObject answer, long installed) {
        boolean newer = answer != null && answer.optLong("versionCode", 0) > installed;
        state.setValue(new UpdateStateEvent(newer));
        if (activity.isFinishing()) {
            return;
        }
        if (answer == null) {
            Toast.makeText(activity, R.string.h8_update_failed, Toast.LENGTH_SHORT).show();
        } else if (!newer) {
            Toast.makeText(activity, R.string.h8_update_latest, Toast.LENGTH_SHORT).show();
        } else {
            final String downloadUrl = answer.optString("url", "market://details?id=" + activity.getPackageName());
            new AlertDialog.Builder(activity)
                    .setMessage(activity.getString(R.string.h8_update_available, answer.optString("versionName", "")))
                    .setPositiveButton(R.string.h8_update_now, (dialog, which) -> open(activity, downloadUrl))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
    }

    private static void open(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException ignored) {
            // Nothing can open the download page.
        }
    }

    /**
     * The server's answer, or null when it cannot be reached or read.
     */
    private static JSONObject fetch(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
                return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static long installedVersionCode(Context context) {
        try {
            return PackageInfoCompat.getLongVersionCode(context.getPackageManager().getPackageInfo(context.getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            return Long.MAX_VALUE;
        }
    }

    private static SharedPreferences prefs() {
        Context context = AppContext.getInstance().getContext();
        return context == null ? null : context.getSharedPreferences("update_settings", Context.MODE_PRIVATE);
    }
}
