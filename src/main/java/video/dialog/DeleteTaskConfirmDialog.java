/*
 * Confirms deletion of one or more download tasks, then removes them through DownloadManager2 and
 * posts a batch-delete event carrying the same list. As in the history dialog, the list travels
 * through ArgumentStore under "deleteTask" from newInstance to onViewCreated. A single-or-many
 * flag is computed once and decides both the message shown and which delete call runs.
 */
package video.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseMusicDialog;
import com.prisario.video.entity.DownloadFile;
import com.mine.videoplayer.R;

import download.DownloadManager2;

import event.BatchDeleteEvent;

import util.ArgumentStore;
import util.ListUtil;

import app.player.AudioController;

import java.util.List;

public class DeleteTaskConfirmDialog extends BaseMusicDialog {
    /**
     * Tasks read from ArgumentStore in onViewCreated; the OK handler deletes exactly these.
     */
    private List<DownloadFile> deleteTasks;

    public static DeleteTaskConfirmDialog newInstance(List<DownloadFile> data) {
        // The list is handed over through a static store instead of the fragment arguments
        ArgumentStore.put("deleteTask", data);
        return new DeleteTaskConfirmDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_dialog_common, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        deleteTasks = (List<DownloadFile>) ArgumentStore.get("deleteTask", true);
        // True only when the list holds exactly one task; a list of three gives false, so tip2 is
        // shown and deleteAll is used.
        final boolean size1 = ListUtil.size(deleteTasks) == 1;
        TextView tvTitle = view.findViewById(R.id.dialog_title);
        TextView tvMessage = view.findViewById(R.id.dialog_message);
        tvTitle.setText(((BaseActivity) activity).getString(R.string.video_delete));
        // The message wording follows the same flag, so the text matches the delete path taken on
        // OK.
        tvMessage.setText(size1 ? R.string.video_download_delete_tip1 : R.string.video_download_delete_tip2);

        ((TextView)view.findViewById(R.id.dialog_button_ok)).setText(R.string.video_delete);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (size1) {
                    // get(0) is in range because size1 means the list holds exactly one element.
                    DownloadManager2.getInstance().delete(deleteTasks.get(0));
                } else {
                    DownloadManager2.getInstance().deleteAll(deleteTasks);
                }
                // The event carries the whole list in both branches, including the one-task case.
                AudioController.getInstance().postCustomEvent(BatchDeleteEvent.create(deleteTasks));
            }
        });
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

}
