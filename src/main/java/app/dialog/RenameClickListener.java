/*
 * Handles OK on the rename prompt. It checks the name, builds the target file in the same
 * directory, refuses a name that already exists, then starts the rename with a RenameCallback that
 * carries the old path and the new file.
 */
package app.dialog;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import com.prisario.music.entity.LyricFile;
import com.mine.videoplayer.R;

import util.ToastUtil;
import util.EditTextUtil;
import util.PathUtil;

import app.file.LyricFileOperations;

import java.io.File;

class RenameClickListener implements DialogInterface.OnClickListener {

  final LrcFileDialog dialog;
  final EditText editText;
  final LyricFile lyricFile;

  RenameClickListener(LrcFileDialog dialog, EditText editText, LyricFile lyricFile) {
    this.dialog = dialog;
    this.editText = editText;
    this.lyricFile = lyricFile;
  }

  @Override
  public void onClick(DialogInterface dd, int which) {
    String name = EditTextUtil.getText(this.editText, false);
    // An empty name only shows a toast; dd is not dismissed in this branch.
    if (TextUtils.isEmpty(name)) {
      ToastUtil.show(dialog.activity, R.string.equalizer_edit_input_error);
    } else {
      dd.dismiss();
      File tempFile;
      // Type 1 files keep their own extension, for example "a.srt" renamed to "b" becomes "b.srt";
      // every other type is given ".lrc".
      if (this.lyricFile.getType() == 1) {
        String ext = PathUtil.getExtension(this.lyricFile.getPath(), true);
        tempFile = new File(this.lyricFile.getDirectory(), name + ext);
      } else {
        tempFile = new File(this.lyricFile.getDirectory(), name + ".lrc");
      }
      // An existing target is refused with a toast and the rename is never attempted.
      if (tempFile.exists()) {
        ToastUtil.show(this.dialog.activity, R.string.name_exist);
      } else {
        // The old path is captured before the rename, so the path update and the listeners can map
        // old to new.
        String oldName = this.lyricFile.getPath();
        LyricFileOperations.rename(this.lyricFile, tempFile.getAbsolutePath(),
            new RenameCallback(this, oldName, tempFile));
      }
    }
  }
}
