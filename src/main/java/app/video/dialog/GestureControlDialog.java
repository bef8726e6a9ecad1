/*
 * Lets the user choose the video decoder priority stored in VideoPreferences through two
 * selectable icons: the image_volume icon stands for priority 1 and the image_brightness icon for
 * priority 0. The selection is edited locally on the icons and written only when ok is pressed.
 * After saving, a VideoSettingsActivity host refreshes its decoder label; cancel drops the change.
 */
package app.video.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.drawable.ShareUtils;
import app.player.common.VideoPreferences;
import app.theme.Theme;
import com.prisario.music.activity.base.BaseDialogFragment;
import com.prisario.music.activity.video.VideoSettingsActivity;
import com.mine.videoplayer.R;

public class GestureControlDialog extends BaseDialogFragment {
    public static GestureControlDialog newInstance() {
        return new GestureControlDialog();
    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        // Views tagged as dialog checkboxes are tinted through ShareUtils and reported as handled;
        // other tags go to the base class.
        if ("dialogCheckBox".equals(tag)) {
            ShareUtils.tintCheckBox(theme, "dialogCheckBox", view);
            return true;
        }
        return super.interpretTag(theme, tag, view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_gesture_control_dialog, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.text_dialog_title)).setText(R.string.video_decoder_title);

        TextView text1 = (TextView) view.findViewById(R.id.content1);
        TextView text2 = (TextView) view.findViewById(R.id.content2);
        text1.setText(R.string.video_decoder_hw);
        text2.setText(R.string.video_decoder_sw);
        ImageView volumeIcon = (ImageView) view.findViewById(R.id.image_volume);
        ImageView brightnessIcon = (ImageView) view.findViewById(R.id.image_brightness);
        // A stored value other than 0 or 1 leaves both icons unselected.
        if (VideoPreferences.getInstance().getDecoderPriority() == 1) {
            volumeIcon.setSelected(true);
        } else {
            volumeIcon.setSelected(false);
        }
        if (VideoPreferences.getInstance().getDecoderPriority() == 0) {
            brightnessIcon.setSelected(true);
        } else {
            brightnessIcon.setSelected(false);
        }
        volumeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles this icon and clears the other one only when this one turns on. Turning
                // it off leaves both off, so the pair is not a strict radio group.
                boolean selectedNext = !volumeIcon.isSelected();
                volumeIcon.setSelected(selectedNext);
                if (brightnessIcon.isSelected() && selectedNext) {
                    brightnessIcon.setSelected(false);
                }
            }
        });
        brightnessIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean selectedNext = !brightnessIcon.isSelected();
                brightnessIcon.setSelected(selectedNext);
                    if (volumeIcon.isSelected() && selectedNext)
                        volumeIcon.setSelected(false);
            }
        });

        view.findViewById(R.id.dialog_button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves 1 only when the volume icon is selected; any other state, including both
                // off, saves 0. Example: stored 1, the user taps the volume icon once and presses
                // ok, both icons are off, and 0 is written.
                boolean noAsk = volumeIcon.isSelected() ? true : false;
                VideoPreferences.getInstance().setDecoderPriority(noAsk ? 1L : 0L);
                // Only a settings-screen host has its decoder text refreshed; other hosts just see
                // the dialog close.
                if (activity instanceof VideoSettingsActivity)
                    ((VideoSettingsActivity) activity).updateDecoderText();
                dismiss();
            }
        });
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
