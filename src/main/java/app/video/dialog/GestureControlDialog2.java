/*
 * Edits three gesture-control switches (volume, brightness and seek) that are held in
 * VideoPreferences. Each icon's selected state is loaded from the preferences when the view is
 * created. Taps only flip that state on screen. The OK button writes all three selected states
 * back and then dismisses. Cancel dismisses without writing, so any toggles made before Cancel are
 * dropped.
 */
package app.video.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.drawable.ShareUtils;
import app.player.common.VideoPreferences;
import com.prisario.music.activity.base.BaseDialog;
import com.mine.videoplayer.R;
import app.theme.Theme;

public class GestureControlDialog2 extends BaseDialog {
    public static GestureControlDialog2 newInstance() {
        return new GestureControlDialog2();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so its root is not attached here and the
        // root's own layout attributes are not resolved against a container.
        return inflater.inflate(R.layout.layout_gesture_control_dialog, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView imageVolume = view.findViewById(R.id.image_volume);
        ImageView imageBrightness = view.findViewById(R.id.image_brightness);
        // Makes the seek row visible so all three toggles are shown; the seek image is looked up
        // just after this.
        view.findViewById(R.id.item_seek_position).setVisibility(View.VISIBLE);
        ImageView imageSeek = view.findViewById(R.id.image_seek);
        imageVolume.setSelected(VideoPreferences.getInstance().isEnableGestureControlVolume());
        imageBrightness.setSelected(VideoPreferences.getInstance().isEnableGestureControlBrightness());
        imageSeek.setSelected(VideoPreferences.getInstance().isEnableGestureControlSeek());

        // Until OK is pressed, the selected state of each icon is the only place the toggle is
        // kept.
        imageVolume.setOnClickListener(v -> imageVolume.setSelected(!imageVolume.isSelected()));

        imageBrightness.setOnClickListener(v -> imageBrightness.setSelected(!imageBrightness.isSelected()));

        imageSeek.setOnClickListener(v -> imageSeek.setSelected(!imageSeek.isSelected()));

        view.findViewById(R.id.dialog_button_ok).setOnClickListener(v -> {
            VideoPreferences.getInstance().setEnableGestureControlVolume(imageVolume.isSelected());
            VideoPreferences.getInstance().setEnableGestureControlBrightness(imageBrightness.isSelected());
            VideoPreferences.getInstance().setEnableGestureControlSeek(imageSeek.isSelected());
            dismiss();
        });
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(v -> {
            dismiss();
        });
    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        // Views tagged dialogCheckBox are tinted by ShareUtils and reported as handled by
        // returning true; every other tag falls through to BaseDialog.
        if ("dialogCheckBox".equals(tag)) {
            ShareUtils.tintCheckBox(theme, "dialogCheckBox", view);
            return true;
        }
        return super.interpretTag(theme, tag, view);
    }
}
