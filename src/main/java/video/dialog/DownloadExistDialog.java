/*
 * Tells the user a video is already downloaded and offers to play it. newInstance stores the url
 * in the fragment arguments, and onViewCreated reads it, fills in the texts and then calls
 * loadData. That call runs loadInBackground, which takes the downloaded list from
 * DownloadDataProvider.getInstance() and picks the item whose url matches. The OK button then
 * plays that item within the full downloaded list. The cancel button is hidden, so OK is the only
 * action.
 */
package video.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.common.VideoPlayHelper;
import app.player.common.MediaItemUtils;

import app.drawable.MediaSetUtil;

import app.player.PlayerController;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseMusicDialog;
import com.mine.videoplayer.R;

import app.download.DownloadDataProvider;

import util.ListUtil;

import java.util.ArrayList;
import java.util.List;

public class DownloadExistDialog extends BaseMusicDialog {
    private String url;
    /**
     * Starts as an empty list, so tapping OK before loading finishes only dismisses the dialog.
     */
    private List<MediaItem> mediaItems = new ArrayList<>();
    /**
     * Set by loadInBackground; stays null when no downloaded item has the requested url.
     */
    private MediaItem currentItem;

    public static DownloadExistDialog newInstance(String url) {
        DownloadExistDialog dialog = new DownloadExistDialog();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        dialog.setArguments(bundle);
        return dialog;
    }

    // Loads the downloaded items and picks the one whose url matches
    @Override
    protected Object loadInBackground(Object workDir) {
        mediaItems = DownloadDataProvider.getInstance();
        // The loop has no break, so when several items share the url the last one found becomes
        // currentItem.
        for (MediaItem mediaItem : mediaItems) {
            if (TextUtils.equals(mediaItem.getUrl(), url)) {
                currentItem = mediaItem;
            }
        }
        // The returned list is the same one stored in mediaItems, which the OK handler plays from.
        return mediaItems;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_dialog_common, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            // url must be set before loadData below, because loadInBackground compares against
            // it.
            url = getArguments().getString("url");
        }
        TextView tvTitle = view.findViewById(R.id.dialog_title);
        TextView tvMessage = view.findViewById(R.id.dialog_message);
        tvTitle.setText(((BaseActivity) activity).getString(R.string.download));
        tvMessage.setText(R.string.video_is_download);

        ((TextView) view.findViewById(R.id.dialog_button_ok)).setText(R.string.play);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (!ListUtil.isEmpty(mediaItems)) {
                    // The player is tagged with the download set before playback starts, so the
                    // current item is tied to the downloaded list.
                    PlayerController.getInstance().setCurrentTag(MediaItemUtils.buildTag(MediaSetUtil.createDownloadSet(activity), currentItem));
                    VideoPlayHelper.playVideoItem(activity, mediaItems, currentItem);
                }
            }
        });
        // Hiding cancel leaves OK as the only button, and it always dismisses.
        view.findViewById(R.id.dialog_button_cancel).setVisibility(View.GONE);
        // Called last, after url has been read from the arguments.
        loadData();
    }

}
