// Stand-in for the FFmpeg trim library's export success screen (maker library, not served here).
package com.prisario.ffmpegtrimlib.convertmp3;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.mine.videoplayer.R;
import com.prisario.music.activity.base.BaseActivity;

import java.io.File;

/**
 * Shown after an export. Extra "FilePath" names the exported file. The buttons go home, play the
 * file, share it, or open it with another app; the first three are the subclass's.
 */
public abstract class ExportSuccessActivity extends BaseActivity {
    protected String mFilePath;
    protected ImageView mVideoPreview;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_export_success;
    }

    @Override
    protected void bindView(View view, Bundle savedInstanceState) {
        mFilePath = getIntent().getStringExtra("FilePath");
        Toolbar toolbar = findViewById(R.id.export_toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        mVideoPreview = findViewById(R.id.export_preview);
        TextView nameView = findViewById(R.id.export_file_name);
        nameView.setText(mFilePath == null ? "" : new File(mFilePath).getName());
        findViewById(R.id.export_home).setOnClickListener(v -> goHome());
        findViewById(R.id.export_play).setOnClickListener(v -> play());
        findViewById(R.id.export_share).setOnClickListener(v -> shareMore());
        findViewById(R.id.export_open_with).setOnClickListener(v -> openWith());
    }

    /**
     * MIME type of the exported file, e.g. "audio/*".
     */
    protected abstract String getFileMimeType();

    /**
     * Leaves for the app's home screen.
     */
    public abstract void goHome();

    /**
     * Plays the exported file in the app.
     */
    public abstract void play();

    /**
     * Shares the exported file.
     */
    protected abstract void shareMore();

    /**
     * Lets another app open the file. The file is scanned first so that it has a content URI
     * the other app may read.
     */
    private void openWith() {
        if (mFilePath == null) {
            return;
        }
        final String mimeType = getFileMimeType();
        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{mFilePath}, new String[]{mimeType},
                (path, uri) -> runOnUiThread(() -> {
                    if (isFinishing()) {
                        return;
                    }
                    if (uri == null) {
                        Toast.makeText(this, R.string.h8_open_failed, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, mimeType);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        startActivity(Intent.createChooser(intent, getString(R.string.h8_export_open_with)));
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(this, R.string.h8_open_failed, Toast.LENGTH_SHORT).show();
                    }
                }));
    }
}
