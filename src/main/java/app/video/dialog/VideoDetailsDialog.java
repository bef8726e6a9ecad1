/*
 * Shows a read-only summary of a list of videos: how many there are and their combined size.
 * newInstance stores the list in the arguments under "videos", and onCreateView reads it back,
 * fills the two text views and then applies the theme. The cancel button is hidden, so the OK
 * button is the only control, and it closes the dialog.
 */
package app.video.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseDialog;
import com.mine.videoplayer.R;
import app.player.common.TimeFormatter;
import app.player.common.MediaItemUtils;
import app.theme.Theme;
import app.theme.ThemeManager;

import java.util.ArrayList;

public class VideoDetailsDialog extends BaseDialog implements View.OnClickListener {
    private ArrayList videos;

    /**
     * The list must hold Parcelable items because it travels through the arguments Bundle, which
     * lets the dialog rebuild itself from the same list after it is recreated.
     */
    public static VideoDetailsDialog newInstance(ArrayList videos) {
        VideoDetailsDialog dialog = new VideoDetailsDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("videos", videos);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public boolean interpretTag(Theme theme, Object themeTag, View view) {
        if ("dialogView".equals(themeTag) && (view instanceof TextView)) {
            ((TextView) view).setTextColor(theme.getDialogTextColor());
            return true;
        }
        return super.interpretTag(theme, themeTag, view);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.dialog_videos_details, container, false);
        dialogView.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        dialogView.findViewById(R.id.dialog_button_cancel).setVisibility(View.GONE);
        TextView videoCount = (TextView) dialogView.findViewById(R.id.tv_videos_count2);
        TextView videoSize = (TextView) dialogView.findViewById(R.id.tv_videos_size2);
        // When no arguments were set, both text views keep whatever text the layout gives them.
        if (getArguments() != null) {
            videos = getArguments().getParcelableArrayList("videos");
            videoCount.setText(getString(R.string.video_list_videos_count, "" + videos.size()));
            long videosSize = MediaItemUtils.getTotalSize(videos);
            // The size is shown twice: once through TimeFormatter.formatSize and once as the raw
            // total from MediaItemUtils.getTotalSize.
            videoSize.setText(getString(R.string.videos_details_size, TimeFormatter.formatSize(videosSize), "" + videosSize));
        }
        // This runs after the texts are set, so the tag handling in interpretTag colors the final
        // views.
        ThemeManager.getInstance().applyTheme(dialogView);
        return dialogView;
    }
}
