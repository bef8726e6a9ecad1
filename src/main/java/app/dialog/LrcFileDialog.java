/*
 * Offers rename and delete for one lyric or subtitle file. Either button dismisses this dialog
 * first and then opens an AlertDialogs prompt built by DialogBuilderFactory. Delete asks for
 * confirmation, then removes the file through LyricFileOperations and clears its stored path with
 * LrcFileUtil.updateLyricPath. Rename collects a new name and passes it to RenameClickListener,
 * which continues through RenameCallback and RenameDoneTask. Both flows end by notifying the lyric
 * list and lyric browser screens among AudioController's listeners.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Selection;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.prisario.music.activity.ActivityLrcBrowser;
import com.prisario.music.activity.ActivityLyricList;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseActivityCallback;
import com.prisario.music.activity.base.BaseContentDialog;
import com.prisario.music.entity.LyricFile;
import com.mine.videoplayer.R;

import util.ToastUtil;
import util.ViewUtils;
import util.KeyboardUtil;
import util.Logger;
import util.PathUtil;
import util.EditTextUtil;
import util.ColorUtil;

import app.player.AudioController;
import app.player.common.DialogBuilderFactory;
import app.theme.ViewTagInterpreter;
import dialog.AlertDialogs;
import app.theme.ThemeManager;
import app.theme.Theme;
import app.lyric.store.LrcFileUtil;
import app.file.LyricFileOperations;
import app.media.FileOperation;

import java.util.List;

public class LrcFileDialog extends BaseContentDialog
    implements View.OnClickListener {
  /**
   * Read from the arguments in createContentView; type 0 is titled as lyrics, any other type as
   * subtitles.
   */
  private LyricFile lyricFile;

  public static LrcFileDialog newInstance(LyricFile lyricFile) {
    LrcFileDialog dialog = new LrcFileDialog();
    Bundle bundle = new Bundle();
    bundle.putParcelable("LyricFile", lyricFile);
    dialog.setArguments(bundle);
    return dialog;
  }

  /**
   * Shows a confirmation naming the file; the file is deleted only from the positive button.
   */
  private void deleteLyric(final LyricFile lyric) {
    AlertDialogs.AlertDialogBuilder builder = DialogBuilderFactory.create(activity);
    builder.title = ((BaseActivity) activity).getString(R.string.video_delete);
    builder.message = ((BaseActivity) activity).getString(R.string.delete_file_tip, lyric.getName());
    builder.positiveText = ((BaseActivity) activity).getString(R.string.ok);
    builder.negativeText = ((BaseActivity) activity).getString(R.string.cancel);
    builder.positiveListener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        LyricFileOperations.delete(lyric, new FileOperation.Callback() {
          @Override
          public void onResult(List musicForDelete, int delete) {
            if (Logger.DEBUG) {
              Log.e("devuser", "onResult :" + delete + " succeed:" + musicForDelete.size());
            }
            // The stored lyric path is cleared only when the operation reports at least one
            // deleted file; otherwise nothing is shown.
            if (delete > 0) {
              // Passing null as the new path removes the association; the Runnable runs once that
              // update is done.
              LrcFileUtil.updateLyricPath(lyric.getType(), lyric.getPath(), null,
                  new Runnable() {
                    @Override
                    public void run() {
                      ToastUtil.show(activity, R.string.delete_success);
                      // Null listeners are skipped; the lyric list is told the path became null,
                      // the browser reloads, and any other listener type is ignored.
                      for (BaseActivityCallback callback : AudioController.getInstance().getListeners()) {
                        if (callback != null) {
                          if (callback instanceof ActivityLyricList) {
                            ((ActivityLyricList) callback)
                                .onLyricPathChanged(lyricFile.getPath(), null);
                          } else if (callback instanceof ActivityLrcBrowser) {
                            ((ActivityLrcBrowser) callback).refreshData();
                          }
                        }
                      }
                    }
                  });
            }
          }
        });
      }
    };
    AlertDialogs.show(activity, builder);
  }

  private void renameLyric(final LyricFile lyricFile) {
    // The input starts with the file name without its extension, fully selected, and is capped at
    // 120 characters.
    final EditText editText = (EditText) getLayoutInflater().inflate(R.layout.layout_edittext, null);
    ThemeManager.getInstance()
        .setViewTag(editText, ViewTagInterpreter.INSTANCE, "TAG_DIALOG_EDIT_TEXT");
    EditTextUtil.setMaxLength(editText, 120);
    editText.setText(PathUtil.getNameWithoutExtension(lyricFile.getPath()));
    Selection.selectAll(editText.getText());
    KeyboardUtil.showKeyboard(editText, activity);
    DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    };
    // Holds this dialog so later steps can reach its activity for toasts.
    RenameClickListener listener = new RenameClickListener(this, editText, lyricFile);


    AlertDialogs.AlertDialogBuilder builder = DialogBuilderFactory.create(activity);
    builder.title = ((BaseActivity) activity).getString(R.string.rename);
    builder.contentView = editText;
    // Same soft-input mode value as the other dialogs here.
    builder.softInputMode = 37;
    builder.positiveText = ((BaseActivity) activity).getString(R.string.ok).toUpperCase();
    builder.positiveListener = listener;
    builder.negativeText = ((BaseActivity) activity).getString(R.string.cancel).toUpperCase();
    builder.negativeListener = cancelListener;
    // The keyboard is hidden on any dismissal of the rename prompt, whether by OK, cancel or back.
    builder.onDismissListener = new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        KeyboardUtil.hide(editText, activity);
      }
    };
    AlertDialogs.show(activity, builder);
  }

  @Override
  public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    if (getArguments() != null) {
      this.lyricFile = getArguments().getParcelable("LyricFile");
    }
    View view = inflater.inflate(R.layout.dialog_lrc_file_operation, null);
    ((TextView) view.findViewById(R.id.dialog_title))
        .setText(this.lyricFile.getType() == 0 ? R.string.edit_lyric : R.string.edit_subtitle);
    view.findViewById(R.id.lyric_rename).setOnClickListener(this);
    view.findViewById(R.id.lyric_delete).setOnClickListener(this);
    return view;
  }

  @Override
  public boolean interpretTag(Theme theme, Object tag, View view) {
    // Text buttons get the item text colour and a pressed-state background; other tags go to the
    // base class.
    if ("dialogTextButton".equals(tag)) {
      ((TextView) view).setTextColor(theme.getItemTextColor());
      ViewUtils.setBackground(view, ColorUtil.createPressedSelector(0, theme.getPressedColor()));
      return true;
    }
    return super.interpretTag(theme, tag, view);
  }

  @Override
  public void onClick(View v) {
    // This dialog is dismissed before the branch, so the follow-up prompt replaces it rather than
    // stacking on top.
    dismiss();
    if (v.getId() == R.id.lyric_rename) {
      renameLyric(this.lyricFile);
    } else if (v.getId() == R.id.lyric_delete) {
      deleteLyric(this.lyricFile);
    }
  }

}
