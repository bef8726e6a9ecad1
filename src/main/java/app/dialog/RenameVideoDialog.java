/*
 * Renames an existing equalizer Effect. Its flow matches the effect save dialog: the effect
 * arrives under "data", onViewCreated prefills the field with the current name, and OK checks that
 * the name is non-empty and not already used by any effect in EqualizerData.getEffects(). A valid
 * name is passed to the equalizer's renameEffect; a failed check shows a toast and keeps the
 * dialog open.
 */
package app.dialog;

import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import app.player.common.MediaItemUtils;

import com.prisario.mediaplayer.equalizer.Effect;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseDialog;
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

public class RenameVideoDialog extends BaseDialog implements View.OnClickListener {

  private EditText editText;
  /**
   * Read from the arguments in onViewCreated; it is renamed through the equalizer rather than
   * changed here.
   */
  private Effect effect;

  public static RenameVideoDialog newInstance(Effect effect) {
    RenameVideoDialog dialog = new RenameVideoDialog();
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

  @Override
  public void onClick(View v) {
    // Cancel and a successful rename both fall through to dismiss(); validation failures and
    // unknown ids return first.
    switch (v.getId()) {
      case R.id.dialog_button_cancel:
        break;
      case R.id.dialog_button_ok:
        String name = EditTextUtil.getText(editText, false);
        if (StringUtil.isEmpty(name)) {
          ToastUtil.show(activity, R.string.equalizer_edit_input_error);
          return;
        }
        // The check runs against every saved effect, including the one being renamed.
        if (NameUtil.containsName(name, EqualizerData.getEffects())) {
          ToastUtil.show(activity, R.string.name_exist);
          return;
        }
        // The rename goes through the equalizer controller with the effect and the new name.
        AudioBoostController.getInstance().getEqualizer().renameEffect(effect, name);
        ToastUtil.show(activity, R.string.rename_success);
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
    effect = getArguments().getParcelable("data");
    super.onViewCreated(dailogView, savedInstanceState);
    editText = (EditText) dailogView.findViewById(R.id.video_rename_edit);
    ThemeManager.getInstance().setViewTag(editText, ViewTagInterpreter.INSTANCE, "TAG_DIALOG_EDIT_TEXT");
    EditTextUtil.applyColors(editText, -1, ThemeManager.getInstance().getCurrentTheme().getAccentColor());
    MediaItemUtils.setupEditText(editText, activity);
    // Prefills the current name, which select-on-focus below highlights so typing replaces it.
    editText.setText(effect.getName());
    KeyboardUtil.showKeyboard(editText, activity);
    // Caps input at 50 characters.
    EditTextUtil.setMaxLength(editText, 50);

    Drawable myEditTextDrawable = ((BaseActivity)activity).getResources().getDrawable(R.drawable.dialog_edit_selector);
    // Tints the selector background by multiplying its colours with the theme's accent colour.
    myEditTextDrawable.setColorFilter(new LightingColorFilter(ThemeManager.getInstance().getCurrentTheme().getAccentColor(), 1));
    editText.setBackgroundDrawable(myEditTextDrawable);

    editText.setSelectAllOnFocus(true);
    KeyboardUtil.showKeyboard(editText, activity);
    // Both buttons share onClick, which branches on the view id.
    dailogView.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
    dailogView.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);

  }
}
