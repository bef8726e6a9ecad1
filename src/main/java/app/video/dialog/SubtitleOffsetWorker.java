/*
 * Background step that writes the task's subtitle offset for its media id through MediaLibrary.
 */
package app.video.dialog;

import data.MediaLibrary;

class SubtitleOffsetWorker implements Runnable {

	SubtitleOffsetTask task;

	SubtitleOffsetWorker(SubtitleOffsetTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		MediaLibrary.updateSubtitleOffset(
				this.task.mediaId, this.task.offset, -1);
	}
}
