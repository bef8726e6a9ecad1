package testutil;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The test device: media files on its storage, the media store that lists them, and ways to let
 * the app's threads and clock run.
 */
public final class Device {
    private static final List<Object[]> videos = new ArrayList<>();
    private static final List<Object[]> songs = new ArrayList<>();

    private Device() {
    }

    /** Writes a file of the given size under external storage and lists it in the media store. */
    public static File addVideo(String relativePath, String title, int durationMs) {
        File file = write(relativePath, 2048);
        listVideo(file, title, durationMs);
        return file;
    }

    /** Lists a video file already on the storage in the media store, as the system's scanner does. */
    public static void listVideo(File file, String title, int durationMs) {
        videos.add(new Object[]{videos.size() + 1, file.getPath(), title, file.length(), durationMs, 1700000000L});
    }

    public static File addSong(String relativePath, String title, String artist, String album, int durationMs) {
        File file = write(relativePath, 1024);
        songs.add(new Object[]{songs.size() + 101, file.getPath(), title, file.length(), durationMs, 1700000000L,
                artist, album, 7L});
        return file;
    }

    /**
     * What every device has and Robolectric lacks: a package for the app's uid, a registered
     * and mounted external storage volume and the default all-files access mode.
     */
    public static void setUp() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setPackagesForUid(android.os.Process.myUid(), app.getPackageName());
        File storage = org.robolectric.shadows.ShadowEnvironment.addExternalDir("emulated");
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // As on a device, all-files access follows its permission, which is not granted.
        shadowOf(app.getSystemService(android.app.AppOpsManager.class)).setMode(
                android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, android.os.Process.myUid(),
                app.getPackageName(), android.app.AppOpsManager.MODE_DEFAULT);
    }

    /** Registers the media store provider that serves the files added so far. */
    public static void installMediaStore() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    public static void clear() {
        videos.clear();
        songs.clear();
    }

    private static File write(String relativePath, int size) {
        File file = new File(Environment.getExternalStorageDirectory(), relativePath);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return file;
    }

    /** Lets background threads and the main looper run until the condition holds (10 s at most). */
    public static void runUntil(java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper looper = shadowOf(getMainLooper());
            looper.idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(getMainLooper()).idle();
    }

    /** The next activity the given one started, or null. */
    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).peekNextStartedActivity();
    }

    /**
     * Clicks what shows the given text (a popup menu row, a dialog button, a list row) in the
     * newest window that shows it, as a finger would, then lets the main looper run.
     */
    public static void clickShown(String text) {
        shadowOf(getMainLooper()).idle();
        List<View> windows = new ArrayList<>(org.robolectric.shadows.ShadowWindowManagerImpl.class.cast(
                org.robolectric.shadow.api.Shadow.extract(org.robolectric.RuntimeEnvironment.getApplication()
                        .getSystemService(android.view.WindowManager.class))).getViews());
        java.util.Collections.reverse(windows);
        // The text itself first; else a row that opens a sub menu, which shows a marker after it.
        for (boolean exact : new boolean[]{true, false}) {
            for (View window : windows) {
                View row = findText(window, text, exact);
                if (row != null && window.isShown()) {
                    View clickable = row;
                    while (!clickable.isClickable() && clickable.getParent() instanceof View) {
                        clickable = (View) clickable.getParent();
                    }
                    clickable.performClick();
                    shadowOf(getMainLooper()).idle();
                    return;
                }
            }
        }
        throw new AssertionError("nothing shows \"" + text + "\"");
    }

    private static View findText(View view, String text, boolean exact) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && (text.contentEquals(((TextView) view).getText())
                || !exact && ((TextView) view).getText().toString().startsWith(text + " "))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text, exact);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first clickable view under root (root included) that shows the text, or null. */
    public static View clickableShowing(View root, String text) {
        if (root.isClickable() && texts(root).contains(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = clickableShowing(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row of the main screen's song list that shows the title, or null. */
    public static View songRow(FragmentActivity main, String title) {
        app.main.MusicListFragment list = findFragment(main, app.main.MusicListFragment.class);
        if (list == null || list.getView() == null) {
            return null;
        }
        androidx.recyclerview.widget.RecyclerView recycler = list.getView().findViewById(com.mine.videoplayer.R.id.recyclerview);
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View child = recycler.getChildAt(i);
            if (texts(child).contains(title)) {
                return child;
            }
        }
        return null;
    }

    /** The row of the list that shows the text; the test fails when no row does. */
    public static View rowOf(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (texts(row).contains(text)) {
                return row;
            }
        }
        throw new AssertionError("no row shows " + text + ": " + texts(list));
    }

    /** Finds a fragment of the given class anywhere under the activity. */
    public static <T extends Fragment> T findFragment(FragmentActivity activity, Class<T> type) {
        return find(activity.getSupportFragmentManager(), type);
    }

    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            T child = find(fragment.getChildFragmentManager(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** All texts shown by TextViews under the view. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** The media store of the device: external video and audio rows with the standard columns. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            String path = uri.getPath();
            if (path.contains("/video/")) {
                return rows(new String[]{"_id", "_data", "title", "_size", "duration", "date_added"}, videos, projection);
            }
            if (path.contains("/audio/")) {
                return rows(new String[]{"_id", "_data", "title", "_size", "duration", "date_added",
                        "artist", "album", "album_id"}, songs, projection);
            }
            return null;
        }

        /** The rows with the asked columns in the asked order (all columns when none are asked). */
        private static Cursor rows(String[] columns, List<Object[]> rows, String[] projection) {
            String[] names = projection == null ? columns : projection;
            MatrixCursor cursor = new MatrixCursor(names);
            List<String> all = java.util.Arrays.asList(columns);
            for (Object[] row : rows) {
                Object[] out = new Object[names.length];
                for (int i = 0; i < names.length; i++) {
                    int index = all.indexOf(names[i]);
                    out[i] = index < 0 ? null : row[index];
                }
                cursor.addRow(out);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
