/*
 * Restores one media type's playlists from its backup file. The dialog looks up the file with
 * BackupHelper.getBackupFile and shows its last-modified time. On OK it runs BackupHelper.restore
 * on the background executor, then goes back to the main thread to announce the list change and
 * show the result. The hasBackup flag set while building the view decides whether OK restores or
 * only closes.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseDialog;
import com.mine.videoplayer.R;

import java.io.File;

import app.backup.BackupHelper;
import app.player.AudioController;
import executor.BackgroundExecutor;
import util.ToastUtil;

/**
 * Restores the playlists saved by the playlist backup: type 0 the music playlists, type 1 the
 * video playlists. It shows when the backup was made and asks before restoring; without a backup
 * it only says so.
 */
public class PlaylistRecoveryDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Carries the restore result from the worker thread back to the main thread for the
     * list-changed notice and the toast.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private int type;
    private boolean hasBackup;

    public static PlaylistRecoveryDialog newInstance(int type) {
        PlaylistRecoveryDialog dialog = new PlaylistRecoveryDialog();
        Bundle args = new Bundle();
        args.putInt("type", type);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the type falls back to 0, the music playlists.
        type = getArguments() == null ? 0 : getArguments().getInt("type", 0);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_playlist_recovery, container, false);
        TextView messageView = view.findViewById(R.id.playlist_recovery_message);
        TextView okView = view.findViewById(R.id.dialog_button_ok);
        File file = BackupHelper.getBackupFile(inflater.getContext(), type);
        // Checked once, when the view is built. onClick reads this flag, so a backup deleted while
        // the dialog is open is still attempted, and restore then reports -1.
        hasBackup = file != null && file.isFile();
        if (hasBackup) {
            // The shown time is the file's last-modified time in milliseconds, formatted with the
            // device's date format, a space, then its time format. It is not the date stored
            // inside the JSON.
            String date = DateFormat.getDateFormat(inflater.getContext()).format(file.lastModified())
                    + " " + DateFormat.getTimeFormat(inflater.getContext()).format(file.lastModified());
            messageView.setText(getString(R.string.playlist_recovery_message, date));
        } else {
            messageView.setText(R.string.playlist_recovery_none);
            // With no backup only OK remains, and since hasBackup is false it just closes the
            // dialog.
            view.findViewById(R.id.dialog_button_cancel).setVisibility(View.GONE);
        }
        okView.setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_button_ok && hasBackup && getActivity() != null) {
            // The dialog is dismissed right after this call while the task keeps running, so the
            // task gets the application context instead of the activity.
            restore(getActivity().getApplicationContext());
        }
        dismiss();
    }

    private void restore(final Context context) {
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread because it reads the file and writes to the library.
                // The result is -1 when the file cannot be read or parsed, otherwise the count of
                // playlists handled.
                final int restored = BackupHelper.restore(context, type);
                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        // The playlist screens reload on the list-changed event.
                        AudioController.getInstance().notifyMusicListChanged();
                        // Any result of 0 or more counts as success, including a backup that holds
                        // no playlists.
                        ToastUtil.show(context, restored >= 0 ? R.string.playlist_recovery_succeed : R.string.playlist_recovery_failed);
                    }
                });
            }
        });
    }
}
