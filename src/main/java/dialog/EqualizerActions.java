package dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import app.dialog.EffectSaveDialog;
import app.dialog.RenameVideoDialog;
import app.video.panel.AudioEffectPanel;

import audio.AudioBoostController;

import com.mine.videoplayer.R;
import com.prisario.mediaplayer.equalizer.Effect;
import com.prisario.music.activity.SettingActivity;

/**
 * The equalizer screens' actions that open another screen or dialog: settings, saving the curve
 * in use as a user effect, renaming a user effect and picking the reverb.
 */
public final class EqualizerActions {

    private EqualizerActions() {
    }

    /** Opens the settings screen, which holds the equalizer's settings. */
    public static void openSettings(Activity activity) {
        activity.startActivity(new Intent(activity, SettingActivity.class));
    }

    /** Asks for a name and saves a copy of the effect in use as a user effect. */
    public static void showSavePresetDialog(Activity activity) {
        if (!(activity instanceof FragmentActivity)) {
            return;
        }
        Effect current = AudioBoostController.getInstance().getEqualizer().getCurrent();
        Effect copy = new Effect();
        copy.setName(current.getName());
        copy.setPreset(false);
        copy.setLevels(current.getLevels());
        EffectSaveDialog.newInstance(copy).show(((FragmentActivity) activity).getSupportFragmentManager(), "EffectSaveDialog");
    }

    /** Asks for a new name of the user effect. */
    public static void showEditEffect(Activity activity, Effect effect) {
        if (!(activity instanceof FragmentActivity) || effect == null || effect.isPreset()) {
            return;
        }
        RenameVideoDialog.newInstance(effect).show(((FragmentActivity) activity).getSupportFragmentManager(), "RenameEffectDialog");
    }

    /** Lists the reverbs with the one in use checked; a pick is applied, then told to the listener. */
    public static void showReverbPicker(Activity activity, final AudioEffectPanel.OnReverbSelectListener listener) {
        String[] names = activity.getResources().getStringArray(R.array.equalizer_free_verb);
        int current = AudioBoostController.getInstance().getReverbIndex();
        new AlertDialog.Builder(activity)
                .setTitle(R.string.equalizer_reverb_title)
                .setSingleChoiceItems(names, current, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AudioBoostController.getInstance().setReverb(which, true);
                        if (listener != null) {
                            listener.onReverbSelected(which);
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
