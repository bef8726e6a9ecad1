/*
 * Completes a lyric rename: when the rename reports a positive count, it moves the stored lyric
 * path from the old path to the new file's path, then runs RenameDoneTask.
 */
package app.dialog;

import java.io.File;
import java.util.List;

import app.lyric.store.LrcFileUtil;
import app.media.FileOperation;

class RenameCallback extends FileOperation.Callback {
  /**
   * These fields are read again by RenameDoneTask through its callback reference.
   */
  final RenameClickListener listener;
  final String oldName;
  final File file;

  RenameCallback(RenameClickListener listener, String oldName, File file) {
    this.listener = listener;
    this.oldName = oldName;
    this.file = file;
  }

  @Override
  public void onResult(List musicForDelete, int delete) {
    if (delete > 0) {
      LrcFileUtil.updateLyricPath(this.listener.lyricFile.getType(), this.oldName, this.file.getPath(),
          new RenameDoneTask(this));
    }
  }
}
