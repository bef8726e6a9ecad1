/*
 * Asks for a name and saves the Effect it was given as a new, non-preset equalizer effect.
 * newInstance stores the effect as a parcelable under "data", and onViewCreated reads it back.
 * onViewCreated then prefills the field with a default name from the equalizer and wires both
 * buttons to onClick. On OK the name must be non-empty and must not match any effect in
 * EqualizerData.getEffects(); if either check fails, a toast is shown and the dialog stays open.
 */
package app.dialog;

import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.player.common.VideoViewHelper;
import app.player.common.MediaItemUtils;

import com.prisario.mediaplayer.equalizer.Effect;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseDialog;
import com.prisario.music.activity.video.VideoPlayActivity;
import com.mine.videoplayer.R;

import util.EditTextUtil;
import util.StringUtil;
import util.ToastUtil;
import util.KeyboardUtil;

import audio.AudioBoostController;
import app.core.NameUtil;
import app.theme.ThemeManager;
import app.audio.EqualizerData;
import app.theme.ViewTagInterpreter;

public class EffectSaveDialog extends BaseDialog implements View.OnClickListener {

  /**
   * Assigned in onViewCreated; onClick reads it, so clicks are only expected after the view
   * exists.
   */
  private EditText editText;

  /**
   * The effect travels in the fragment arguments under "data", the same key onViewCreated reads
   * back.
   */
  public static EffectSaveDialog newInstance(Effect effect) {
    EffectSaveDialog dialog = new EffectSaveDialog();
    Bundle bundle = new Bundle();
    bundle.putParcelable("data", effect);
    dialog.setArguments(bundle);
    return dialog;
  }

  @Override
  protected boolean needSoftInput() {
    return true;
  }

  @Override
  protected int getSoftInputMode() {
    return 37;
  }

  /**
   * The effect being saved; onClick changes its name and preset flag in place before handing it to
   * the equalizer.
   */
  private Effect effect;

  @Override
  public void onClick(View v) {
    // Cancel and a valid OK both break to the single dismiss() after the switch; failed validation
    // and unknown ids return early, so the dialog stays up.
    switch (v.getId()) {
      case R.id.dialog_button_cancel:
        // Only the cancel path hides the keyboard and, inside VideoPlayActivity, turns the
        // fullscreen UI back on; the OK path goes straight to dismiss().
        KeyboardUtil.hide(editText, activity);
        if(activity instanceof VideoPlayActivity){
          VideoViewHelper.setFullscreenUi(activity,true);
        }
        break;
      case R.id.dialog_button_ok:
        String name = EditTextUtil.getText(editText, false);
        if (StringUtil.isEmpty(name)) {
          ToastUtil.show(activity, R.string.equalizer_edit_input_error);
          return;
        }
        // Rejects a name already used by a saved effect, for example typing an existing effect's
        // name shows name_exist and leaves the dialog open for another try.
        if (NameUtil.containsName(name, EqualizerData.getEffects())) {
          ToastUtil.show(activity, R.string.name_exist);
          return;
        }
        effect.setName(name);
        // Marked non-preset before addEffect, so the saved copy counts as a user effect rather
        // than a built-in one.
        effect.setPreset(false);
        AudioBoostController.getInstance().getEqualizer().addEffect(effect);
        ToastUtil.show(activity, R.string.save_success);
        break;
      default:
        return;
    }
    dismiss();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.layout_dialog_video_rename, null);
  }

  @Override
  public void onViewCreated(View dailogView, Bundle savedInstanceState) {
    // The effect is pulled from the arguments here, so it is available by the time either button
    // can be pressed.
    effect = getArguments().getParcelable("data");
    super.onViewCreated(dailogView, savedInstanceState);
    ((TextView) dailogView.findViewById(R.id.dialog_title)).setText(R.string.save);
    editText = (EditText) dailogView.findViewById(R.id.video_rename_edit);
    ThemeManager.getInstance().setViewTag(editText, ViewTagInterpreter.INSTANCE, "TAG_DIALOG_EDIT_TEXT");
    EditTextUtil.applyColors(editText, -1, ThemeManager.getInstance().getCurrentTheme().getAccentColor());
    MediaItemUtils.setupEditText(editText, activity);
    // Prefills a name generated by the equalizer so OK can be pressed without typing.
    editText.setText(AudioBoostController.getInstance().getEqualizer().createDefaultName(activity));
    KeyboardUtil.showKeyboard(editText, activity);
    // Caps input at 50 characters.
    EditTextUtil.setMaxLength(editText, 50);

    Drawable myEditTextDrawable = ((BaseActivity)activity).getResources().getDrawable(R.drawable.dialog_edit_selector);
    // Tints the selector background by multiplying its colours with the current theme's accent
    // colour.
    myEditTextDrawable.setColorFilter(new LightingColorFilter(ThemeManager.getInstance().getCurrentTheme().getAccentColor(), 1));
    editText.setBackgroundDrawable(myEditTextDrawable);

    // With select-all on focus, the first keystroke replaces the prefilled default name instead of
    // appending to it.
    editText.setSelectAllOnFocus(true);
    KeyboardUtil.showKeyboard(editText, activity);
    // Listeners are attached last, after the field and its text are fully set up.
    dailogView.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
    dailogView.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);

  }
}
