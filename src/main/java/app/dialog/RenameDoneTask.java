/*
 * Runs after a lyric rename has updated the stored path. It shows a toast, updates the LyricFile
 * in place to the new name and path, and notifies the lyric list and lyric browser among
 * AudioController's listeners.
 */
package app.dialog;

import com.prisario.music.activity.ActivityLrcBrowser;
import com.prisario.music.activity.ActivityLyricList;
import com.prisario.music.activity.base.BaseActivityCallback;
import com.mine.videoplayer.R;

import util.ToastUtil;
import app.player.AudioController;

class RenameDoneTask implements Runnable {
  final RenameCallback callback;

  RenameDoneTask(RenameCallback callback) {
    this.callback = callback;
  }

  @Override
  public void run() {
    ToastUtil.show(this.callback.listener.dialog.activity, R.string.rename_success);
    // Updating the shared LyricFile object means the dialog's copy now holds the new name and
    // path.
    this.callback.listener.lyricFile.setName(this.callback.file.getName());
    this.callback.listener.lyricFile.setPath(this.callback.file.getPath());
    // Null listeners are skipped; the lyric list gets the old and new paths, the browser reloads,
    // and other listeners are ignored.
    for (BaseActivityCallback activity : AudioController.getInstance().getListeners()) {
      if (activity != null) {
        if (activity instanceof ActivityLyricList) {
          ((ActivityLyricList) activity)
              .onLyricPathChanged(this.callback.oldName,
                  this.callback.listener.lyricFile.getPath());
        } else if (activity instanceof ActivityLrcBrowser) {
          ((ActivityLrcBrowser) activity).refreshData();
        }
      }
    }
  }
}
