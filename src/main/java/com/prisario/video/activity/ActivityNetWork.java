/*
 * Lets the user type or receive a stream link, then download or play it, while hosting preview and
 * history fragments and the player controllers. ChannelManager reports text through onTextChanged,
 * and refreshInput reconciles that text with the link saved in VideoPreferences and with the input
 * field. Downloading first checks a permission and asks for it at most once through a dialog. If
 * the user goes to grant it, downloadAfterGrant makes onResume start the download on return.
 */
package com.prisario.video.activity;

import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import dialog.AlertDialogs;
import dialog.DialogUtil;

import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.music.activity.base.BaseActivity;
import com.mine.videoplayer.R;

import app.player.common.ChannelManager;
import app.player.common.DialogBuilderFactory;
import app.player.common.VideoPreferences;

import download.DownloadManager;

import app.download.DownloadPreviewFragment;
import app.download.WatchHistoryFragment;

import app.bus.Subscribe;

import display.MediaDisplayEvent;

import app.main.MainControlFragment;

import permission.PermissionManager;
import permission.PermissionInfo;

import player2.PlayerManager;

import app.theme.Theme;

import util.ColorUtil;

import app.video.dialog.VideoDialogs;

import executor.BackgroundExecutor;
import util.DensityUtil;
import util.EditTextUtil;
import util.ViewUtils;

import ui.video.VideoToAudioFragment;

public class ActivityNetWork extends BaseActivity implements View.OnClickListener, ChannelManager.ChannelListener {

    private EditText inputEdit;
    private CustomToolbarLayout toolbarLayout;
    /**
     * Set when the user goes to the permission page. onResume then starts the download and clears
     * it.
     */
    private boolean downloadAfterGrant;

    private void startDownload() {
        // Only leading and trailing spaces are trimmed here, whereas play strips all whitespace.
        DownloadManager.download(this, inputEdit.getText().toString().trim());
    }

    /**
     * Worked cases. Saved "A" and new valid text "B": "B" is saved and shown. New text empty, not
     * a link, or equal to "A": an empty field is refilled with "A", and a non-empty field is saved
     * with its whitespace removed. If nothing is saved and the new text fails, nothing changes.
     */
    private void refreshInput() {
        String oldUrl = VideoPreferences.getInstance().getVideoLinkDetected();
        String newUrl = ChannelManager.getInstance().getText(this);
        if (!TextUtils.isEmpty(newUrl) && VideoDialogs.isUrl(newUrl) && !TextUtils.equals(newUrl, oldUrl)) {
            VideoPreferences.getInstance().setVideoLinkDetected(newUrl);
            inputEdit.setText(newUrl);
        } else if (!TextUtils.isEmpty(oldUrl)) {
            String newVideo = VideoDialogs.removeWhitespace(inputEdit.getText().toString());
            if (TextUtils.isEmpty(newVideo)) {
                inputEdit.setText(oldUrl);
            } else {
                VideoPreferences.getInstance().setVideoLinkDetected(newVideo);
            }
        }
    }

    private void showPermissionDialog(final PermissionManager checker, final PermissionInfo result) {
        final AlertDialogs.AlertDialogBuilder builder = DialogBuilderFactory.create(this);
        builder.title = getString(R.string.float_window_permission_title);
        builder.message = getString(R.string.video_permission_notification);

        builder.positiveText = getString(R.string.grant_permission);
        builder.negativeText = getString(R.string.cancel);
        // Not cancelable, so the user must pick grant or cancel.
        builder.cancelable = false;

        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The flag is set before leaving for the permission page so that onResume
                // downloads on return.
                downloadAfterGrant = true;
                checker.openPermissionPage(ActivityNetWork.this, result);
                DialogUtil.dismiss();
            }
        };

        builder.negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel downloads right away without the permission.
                downloadAfterGrant = false;
                startDownload();
                dialog.dismiss();
            }
        };

        AlertDialogs.show(this, builder);
    }

    @Override
    public boolean interpretTag(Theme theme, Object key, View view) {
        // The input field gets the theme's text and accent colors and a fill with 8dp rounded
        // corners that depends on the theme.
        if ("inputEdit".equals(key)) {
            EditTextUtil.applyColors((EditText) view, theme.getItemTextColor(), theme.getAccentColor());
            GradientDrawable gd = new GradientDrawable();
            gd.setCornerRadius(DensityUtil.dp2px(this, 8f));
            gd.setColor(theme.isLightTheme() ? 0xfff1f2f4 : 0x1AFFFFFF);
            ViewUtils.setBackground(view, gd);
            return true;
        } else if ("downloadBtn".equals(key)) {
            // Download uses the accent color adjusted by 0.1f and play uses the plain accent. Both
            // get 6dp corners with the same second color.
            ViewUtils.setBackground(view, ColorUtil.createRoundDrawable(ColorUtil.adjustColor(theme.getAccentColor(), 0.1f), 0x33FFFFFF, DensityUtil.dp2px(this, 6f)));
            return true;
        } else if ("playBtn".equals(key)) {
            ViewUtils.setBackground(view, ColorUtil.createRoundDrawable(theme.getAccentColor(), 0x33FFFFFF, DensityUtil.dp2px(this, 6f)));
            return true;
        }
        return super.interpretTag(theme, key, view);
    }

    @Override
    public void onTextChanged(CharSequence text) {
        // Called by ChannelManager, which this activity registers with in bindView.
        refreshInput();
    }

    @Subscribe
    public void onMediaDisplayChanged(MediaDisplayEvent event) {
        // State 3 shows only the video controller, state 4 only the music controller, and any
        // other state hides both.
        switch (event.getDisplay().getState()) {
            case 3:
                findViewById(R.id.music_controller_container).setVisibility(View.GONE);
                findViewById(R.id.video_controller_container).setVisibility(View.VISIBLE);
                break;
            case 4:
                findViewById(R.id.music_controller_container).setVisibility(View.VISIBLE);
                findViewById(R.id.video_controller_container).setVisibility(View.GONE);
                break;
            default:
                findViewById(R.id.music_controller_container).setVisibility(View.GONE);
                findViewById(R.id.video_controller_container).setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        toolbarLayout = rootView.findViewById(R.id.custom_toolbar_layout);
        toolbarLayout.setup(this, R.string.input_video_stream_title);

        inputEdit = (EditText) rootView.findViewById(R.id.tv_download);
        findViewById(R.id.ll_download).setOnClickListener(this);
        findViewById(R.id.ll_play).setOnClickListener(this);

        // Only on a fresh start, so the fragments restored after recreation are not added twice.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_download_pre, new DownloadPreviewFragment(), DownloadPreviewFragment.class.getName())
                    .replace(R.id.fl_history_pre, new WatchHistoryFragment(), WatchHistoryFragment.class.getName())
                    .replace(R.id.music_controller_container, new MainControlFragment(), MainControlFragment.class.getName())
                    .replace(R.id.video_controller_container, new VideoToAudioFragment(), VideoToAudioFragment.class.getName())
                    .commitAllowingStateLoss();
        }

        // init comes before addListener. The matching release is in onDestroy.
        ChannelManager.getInstance().init(this);
        ChannelManager.getInstance().addListener(this);
        onMediaDisplayChanged(MediaDisplayEvent.create(PlayerManager.getInstance().getListener()));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_network;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_download:
                PermissionManager checker = PermissionManager.getInstance();
                // Status 0 or an already set once-flag downloads directly. Otherwise the flag is
                // marked before the dialog opens, so a later tap skips the dialog whatever the
                // user chose.
                PermissionInfo result = checker.checkPermission(this, 32);
                // Ask for the permission only once, otherwise download right away
                if (result.getStatus() == 0 || VideoPreferences.getInstance().isVideoPostNotificationPermissionOnce()) {
                    startDownload();
                } else {
                    VideoPreferences.getInstance().markVideoPostNotificationPermissionOnce();
                    showPermissionDialog(checker, result);
                }
                break;
            case R.id.ll_play:
                DownloadManager.play(this, VideoDialogs.removeWhitespace(inputEdit.getText().toString()), true);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ChannelManager.getInstance().release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the channel text 200 ms after every resume, including the return from the
        // permission page.
        BackgroundExecutor.getExecutor().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshInput();
            }
        }, 200L);
        if (downloadAfterGrant) {
            startDownload();
            // Cleared after starting so that later resumes do not download again.
            downloadAfterGrant = false;
        }
    }
}
