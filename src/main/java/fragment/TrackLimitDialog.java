/*
 * Lists the allowed playlist sizes from TrackLimitUtil.LIMITS as single-choice labels and marks
 * the stored one. A pick stores the new limit, posts the change event and closes the dialog, with
 * no confirm step.
 */
package fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.prisario.base.activity.BDialogFragment;
import com.mine.videoplayer.R;

import app.player.AudioController;
import playlist.TrackLimitUtil;

/**
 * Lets the user choose the largest number of songs a playlist may hold. The choice is stored
 * through {@link TrackLimitUtil} and announced with a TrackLimitChangedEvent.
 */
public class TrackLimitDialog extends BDialogFragment {

    public static TrackLimitDialog newInstance() {
        return new TrackLimitDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int[] limits = TrackLimitUtil.LIMITS;
        String[] labels = new String[limits.length];
        int current = TrackLimitUtil.getTrackLimit();
        // Stays 0 when the stored limit is not among LIMITS, so the first entry is marked.
        int checked = 0;
        for (int i = 0; i < limits.length; i++) {
            labels[i] = TrackLimitUtil.getLimitLabel(requireContext(), limits[i]);
            if (limits[i] == current) {
                checked = i;
            }
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.pref_title_playlist_track_limit)
                .setSingleChoiceItems(labels, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The limit is stored before the event is posted, so receivers that read
                        // it back see the new value.
                        TrackLimitUtil.setTrackLimit(TrackLimitUtil.LIMITS[which]);
                        AudioController.getInstance().postCustomEvent(new TrackLimitUtil.TrackLimitChangedEvent());
                        dismissAllowingStateLoss();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
