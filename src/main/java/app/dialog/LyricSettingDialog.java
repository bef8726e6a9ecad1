/*
 * Edits the lyric display settings: text size through a seek bar, text color through a color
 * picker, and a toggle for showing lyrics in a floating desktop window. Size and color changes are
 * written to AppSettings, and a SettingChangedEvent is posted through AudioController. The
 * toggle's click does not change its own selection; it asks FloatWindowManager to show or hide the
 * window. The selection follows setDeskSelected, a FloatWindowListener callback, which is why the
 * dialog registers as a listener in createContentView and unregisters in onDestroy.
 */
package app.dialog;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.widget.ImageViewCompat;

import app.player.common.AppSettings;
import setting.SettingChangedEvent;
import permission.PermissionCallback;
import permission.PermissionUtil;
import app.player.AudioController;
import app.theme.Theme;
import util.ColorUtil;
import util.ColorUtil2;
import util.ViewUtils;
import floatwindow.FloatWindowManager;

import com.prisario.base.activity.BActivity;
import com.prisario.mediaplayer.view.commen.SeekBar2;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseDialogFragment;
import com.prisario.music.view.ColorSelectView;
import com.mine.videoplayer.R;

public class LyricSettingDialog extends BaseDialogFragment implements ColorSelectView.OnColorChangedListener,
        SeekBar2.OnSeekBarChangeListener, View.OnClickListener, FloatWindowManager.FloatWindowListener {
    /**
     * Desk toggle view; null until createContentView runs, which setDeskSelected checks for.
     */
    private View deskSelectView;

    public static LyricSettingDialog newInstance() {
        return new LyricSettingDialog();
    }

    @Override
    public void onStartTrackingTouch(SeekBar2 seekBar) {
        // The dialog cannot be cancelled while the thumb is dragged, and can be again once it is released.
        setCancelable(false);
    }

    @Override
    public void onFloatWindowStateChanged(boolean shown) {
    }

    @Override
    protected int getDialogWidth(Configuration configuration) {
        return super.getDialogWidth(configuration);
    }

    @Override
    public void setDeskSelected(boolean selected) {
        if (this.deskSelectView != null) {
            ViewUtils.setSelected(this.deskSelectView, selected);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar2 seekBar) {
        setCancelable(true);
    }

    @Override
    public View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View root = layoutInflater.inflate(R.layout.dialog_lyric_setting, null);
        SeekBar2 seekBar = (SeekBar2) root.findViewById(R.id.lyric_seek_bar);
        int lyricSize = AppSettings.getInstance().getLyricSize();
        // Sizes map to progress as size minus 14 over a range of 0 to 8, so sizes 14 to 22 fit; a
        // stored size of 18 shows as progress 4.
        seekBar.setMax(8);
        seekBar.setProgress(lyricSize - 14);
        seekBar.setOnSeekBarChangeListener(this);
        ColorSelectView colorSelectView = (ColorSelectView) root.findViewById(R.id.lyric_color_select);
        colorSelectView.setColor(AppSettings.getInstance().getLyricColor());
        colorSelectView.setOnColorChangedListener(this);
        this.deskSelectView = root.findViewById(R.id.lyric_desk_select);
        this.deskSelectView.setOnClickListener(this);
        ViewUtils.setSelected(this.deskSelectView, AppSettings.getInstance().isLyricOnDesk());
        // This registration is balanced by removeListener in onDestroy.
        FloatWindowManager.getInstance().addListener(this);
        return root;
    }

    @Override
    public void onColorChanged(int color) {
        AppSettings.getInstance().setLyricColor(color);
        // Each color pick is saved and announced at once, without comparing it to the stored
        // color.
        AudioController.getInstance().postCustomEvent(new SettingChangedEvent());
    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        if ("lyricSettingsSeek".equals(tag)) {
            SeekBar2 seekBar = (SeekBar2) view;
            // The progress drawable is built from the theme's seek bar color and accent color,
            // with 8 as the last argument to ColorUtil.createProgressDrawable, and the thumb
            // overlay uses the accent color.
            seekBar.setProgressDrawable(ColorUtil.createProgressDrawable(theme.getSeekBarColor(), theme.getAccentColor(), 8));
            seekBar.setThumbOverlayColor(ColorStateList.valueOf(theme.getAccentColor()));
            return true;
        } else if (!"lyricToggleBackground".equals(tag)) {
            return super.interpretTag(theme, tag, view);
        } else {
            // The toggle image is tinted with one fixed color for light themes and another for
            // dark ones, plus the accent color.
            ImageViewCompat.setImageTintList((ImageView) view, ColorUtil2.createColorStateList(theme.isLightTheme() ? 1711276032 : -2130706433, theme.getAccentColor()));
            return true;
        }
    }

    @Override
    public void onClick(View view) {
        FloatWindowManager manager;
        boolean shown;
        // The view's current selection decides the direction: unselected means show the window,
        // selected means hide it.
        if (!view.isSelected()) {
            // Without the permission, a request with an explanatory message goes out under request
            // code 15, and the window state is left as it is.
            if (!PermissionUtil.hasPermission(getContext())) {
                BActivity bActivity = this.activity;
                PermissionUtil.requestPermissionWithMessage(bActivity, ((BaseActivity) bActivity).getString(R.string.float_window_permission_tip), 15);
                return;
            }
            manager = FloatWindowManager.getInstance();
            shown = true;
        } else {
            manager = FloatWindowManager.getInstance();
            shown = false;
        }
        manager.setShown(shown);
    }

    @Override
    public void onDestroy() {
        FloatWindowManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume also calls PermissionUtil.requestPermission with code 15; only a granted
        // result acts, by showing the window, so a resume never hides it.
        PermissionUtil.requestPermission(this.activity, 15, new PermissionCallback() {
            @Override
            public void onResult(boolean granted) {
                if (granted) {
                    FloatWindowManager.getInstance().setShown(true);
                }
            }
        });
    }

    @Override
    public void onProgressChanged(SeekBar2 seekBar, int progress, boolean fromUser) {
        // Only user drags save. The setProgress call in createContentView does not write the
        // setting back.
        if (fromUser) {
            // Progress 0 to 8 maps back to sizes 14 to 22; for example, progress 3 gives size 17,
            // which is written only if it differs from the stored size.
            int lyricSize = progress + 14;
            if (lyricSize != AppSettings.getInstance().getLyricSize()) {
                AppSettings.getInstance().setLyricSize(lyricSize);
                AudioController.getInstance().postCustomEvent(new SettingChangedEvent());
            }
        }
    }
}
