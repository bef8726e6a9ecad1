/*
 * Displays read-only details of a media folder: its name, path, date, total size and item count.
 * The set arrives as a parcelable argument and every field is filled in onCreateView, so nothing
 * loads later. Only the OK button is visible, and it closes the dialog. In portrait the width is a
 * fixed fraction of the screen width.
 */
package app.video.dialog;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.common.TimeFormatter;
import util.DateUtil;
import util.ScreenUtils;

import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.base.BaseDialog;
import com.mine.videoplayer.R;

import java.io.File;

public class VideoFolderInfoDialog extends BaseDialog implements View.OnClickListener {

    private TextView locationView, dateView, sizeView, containsView;
    private MediaSet mediaSet;

    public static VideoFolderInfoDialog newInstance(MediaSet mediaSet) {
        VideoFolderInfoDialog folderInfoDialog = new VideoFolderInfoDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("set", mediaSet);
        folderInfoDialog.setArguments(bundle);
        return folderInfoDialog;
    }

    @Override
    protected int getDialogWidth(Configuration newConfig) {
        // In landscape the base class width is kept. In portrait, tablets use 60% of the screen
        // width and other devices 92%. Example: a 1080-pixel-wide phone gives (int)(1080 × 0.92) =
        // 993, since the cast truncates 993.6.
        boolean isLand = ScreenUtils.isLandscape(newConfig);
        boolean isPad = ScreenUtils.isTablet(activity);
        if (isLand) return super.getDialogWidth(newConfig);
        return (int) (ScreenUtils.getScreenWidth(activity) * (isPad ? 0.6f : 0.92f));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_button_ok) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mediaSet = getArguments().getParcelable("set");
        View view = inflater.inflate(R.layout.dialog_video_folder_info, container, false);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        // Cancel is hidden, so OK is the only button and onClick handles just that id.
        view.findViewById(R.id.dialog_button_cancel).setVisibility(View.GONE);
        File file = new File(mediaSet.getPath());
        ((TextView) view.findViewById(R.id.video_info_title)).setText(file.getName());
        locationView = view.findViewById(R.id.tv_folder_info_location2);
        dateView = view.findViewById(R.id.tv_folder_info_date2);
        sizeView = view.findViewById(R.id.tv_folder_info_size2);
        containsView = view.findViewById(R.id.tv_folder_info_contains2);
        locationView.setText(mediaSet.getPath());
        dateView.setText(DateUtil.format(mediaSet.getDate(), "yyyy-MM-dd HH:mm"));
        sizeView.setText(TimeFormatter.formatSize(mediaSet.getSize()));
        String contains;
        // Only counts above one get the plural, so zero reads "0 video".
        if (mediaSet.getCount() > 1) {
            contains = mediaSet.getCount() + " videos";
        } else {
            contains = mediaSet.getCount() + " video";
        }
        containsView.setText(contains);
        return view;
    }
}
