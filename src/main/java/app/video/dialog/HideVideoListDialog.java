/*
 * Confirms hiding a group of video folders. newInstance puts the folder list into ArgumentStore
 * under "data", and onViewCreated reads it back, so the dialog must be built through newInstance
 * before its view is created. Ok marks each folder path hidden in MediaLibrary, tells
 * AudioController the lists changed, clears the selection of a VideoFolderEditActivity host,
 * closes, and then shows the success dialog. Cancel only closes.
 */
package app.video.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.mediaplayer.entity.MediaSet;
import data.MediaLibrary;
import util.ArgumentStore;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseDialogFragment;
import com.prisario.music.activity.video.VideoFolderEditActivity;
import app.player.AudioController;
import com.mine.videoplayer.R;

import java.util.List;

public class HideVideoListDialog extends BaseDialogFragment implements View.OnClickListener{
    /**
     * Filled in onViewCreated from the shared store and null before that.
     */
    private List<MediaSet> mediaSets;

    public static HideVideoListDialog newInstance(List<MediaSet> mediaSets) {
        HideVideoListDialog dialog = new HideVideoListDialog();
        // the list is handed over through a shared store instead of the arguments bundle
        ArgumentStore.put("data", mediaSets);
        return dialog;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_button_cancel:
                dismiss();
                break;
            case R.id.dialog_button_ok:
                // One visibility call per folder. An empty list hides nothing but still notifies
                // and shows the success dialog.
                for (int i = 0; i < mediaSets.size(); i++) {
                    MediaLibrary.setFolderVisible(false,mediaSets.get(i).getPath());
                }
                // Sent once after all folders are updated, not once per folder.
                AudioController.getInstance().notifyMusicListChanged();
                if(activity instanceof VideoFolderEditActivity){
                    ((VideoFolderEditActivity) activity).cancelSelected();
                }
                // Closes first, then has VideoDialogs show the success message on the same
                // activity.
                dismiss();
                VideoDialogs.showHideSuccessDialog(activity);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_dialog_common, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mediaSets = (List<MediaSet>) ArgumentStore.get("data", false);
        TextView title = (TextView) view.findViewById(R.id.dialog_title);
        TextView message = (TextView) view.findViewById(R.id.dialog_message);
        title.setText(((BaseActivity) activity).getString(R.string.hide_video_list_title));
        message.setText(((BaseActivity) activity).getString(R.string.hide_video_list_msg));
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
    }
}
