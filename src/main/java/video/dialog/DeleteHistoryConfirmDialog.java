/*
 * Asks the user to confirm removing watch history entries and, on confirmation, deletes them and
 * announces the change. newInstance places the list in the static ArgumentStore under "data", and
 * onViewCreated reads it back under the same key. Each newInstance call must therefore come before
 * that dialog's view is created. Both buttons dismiss the dialog first, and only the OK button
 * deletes anything.
 */
package video.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseMusicDialog;
import com.prisario.video.entity.WatchItem;
import com.mine.videoplayer.R;

import history.WatchHistoryDataProvider;

import util.ArgumentStore;

import app.player.AudioController;

import java.util.List;

import event.WatchHistoryChangedEvent;

public class DeleteHistoryConfirmDialog extends BaseMusicDialog {
    /**
     * List handed over through ArgumentStore; it is read in onViewCreated and used later by the OK
     * click handler.
     */
    private List<WatchItem> items;

    public static DeleteHistoryConfirmDialog newInstance(List<WatchItem> items) {
        ArgumentStore.put("data", items);
        return new DeleteHistoryConfirmDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_dialog_common, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The key "data" must match the one used in newInstance, or the list read here will not be
        // the one passed in.
        items = (List<WatchItem>) ArgumentStore.get("data", true);
        TextView tvTitle = view.findViewById(R.id.dialog_title);
        TextView tvMessage = view.findViewById(R.id.dialog_message);
        tvTitle.setText(((BaseActivity) activity).getString(R.string.video_watch_history_delete));
        tvMessage.setText(R.string.video_watch_history_delete_tip);

        ((TextView)view.findViewById(R.id.dialog_button_ok)).setText(R.string.video_delete);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Deletion runs before the event is posted, so listeners that reload the history
                // see the entries already gone.
                WatchHistoryDataProvider.delete(items);
                AudioController.getInstance().postCustomEvent(new WatchHistoryChangedEvent());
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
