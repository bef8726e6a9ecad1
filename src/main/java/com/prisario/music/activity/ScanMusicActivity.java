package com.prisario.music.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.service.MediaScanService;
import com.lb.library.AndroidUtil;
import com.mine.videoplayer.R;

import app.bus.Subscribe;

/**
 * Shows a running music-library scan: the folder it has reached, then how many new songs it
 * found. Opening it starts a scan when none is running; once it ends, the folders chosen on the
 * scan settings screen can be scanned.
 */
public class ScanMusicActivity extends BaseActivity implements View.OnClickListener {
    private ProgressBar progressBar;
    private TextView stateText;
    private TextView pathText;
    private TextView doneButton;
    private TextView foldersButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan_music;
    }

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        findViewById(R.id.scan_music_back).setOnClickListener(this);
        progressBar = findViewById(R.id.scan_music_progress);
        stateText = findViewById(R.id.scan_music_state);
        pathText = findViewById(R.id.scan_music_path);
        doneButton = findViewById(R.id.scan_music_done);
        doneButton.setOnClickListener(this);
        foldersButton = findViewById(R.id.scan_music_folders);
        foldersButton.setOnClickListener(this);
        if (!MediaScanService.isScanning()) {
            MediaScanService.startScan();
        }
        showScanning(MediaScanService.getCurrentPath());
    }

    private void showScanning(String path) {
        progressBar.setVisibility(View.VISIBLE);
        stateText.setText(R.string.scan_music_scanning);
        pathText.setText(path == null ? "" : path);
        doneButton.setVisibility(View.GONE);
        foldersButton.setVisibility(View.GONE);
    }

    @Subscribe
    public void onScanProgress(MediaScanService.ScanProgressEvent event) {
        showScanning(event.getPath());
    }

    @Subscribe
    public void onScanFinished(MediaScanService.ScanFinishedEvent event) {
        progressBar.setVisibility(View.GONE);
        stateText.setText(getString(R.string.scan_music_finished, event.getNewFileCount()));
        pathText.setText("");
        doneButton.setVisibility(View.VISIBLE);
        foldersButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v == foldersButton) {
            ScanSettingActivity.start(this, null, 1);
            return;
        }
        // Leaving does not stop the scan; the library updates when it ends.
        AndroidUtil.end(this);
    }

    /**
     * The folders ticked on the scan settings screen are walked instead of every storage volume.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            MediaScanService.startScan(data.getStringArrayListExtra("selectPaths"));
            showScanning(null);
        }
    }
}
