/*
 * Delayed runnable that carries a media id and an offset; when run, it hands a
 * SubtitleOffsetWorker to the background executor, which does the actual save.
 */
package app.video.dialog;

import executor.BackgroundExecutor;

class SubtitleOffsetTask implements Runnable {

	SubtitleSettingDialog dialog;

	int mediaId;

	int offset;

	SubtitleOffsetTask(SubtitleSettingDialog dialog, int mediaId, int offset) {
		this.dialog = dialog;
		this.mediaId = mediaId;
		this.offset = offset;
	}

	@Override
	public void run() {
		BackgroundExecutor.getExecutor().execute(
				new SubtitleOffsetWorker(this));
	}
}
