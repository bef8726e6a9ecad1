/*
 * Writes the offset held by a SubtitleOffsetTask into MediaLibrary for that task's media id.
 */
package app.subtitle;

import data.MediaLibrary;

class OffsetApplyTask implements Runnable {
    final SubtitleOffsetTask task;

    OffsetApplyTask(SubtitleOffsetTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        MediaLibrary.updateSubtitleOffset(task.mediaId, task.offset, -1);
    }
}
