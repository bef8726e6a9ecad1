/*
 * Holds one media id and millisecond offset; when run it does no work itself but hands an
 * OffsetApplyTask to BackgroundExecutor's executor, which performs the MediaLibrary write.
 */
package app.subtitle;

import executor.BackgroundExecutor;

class SubtitleOffsetTask implements Runnable {
    final SubtitleSettingOverlay overlay;
    final int mediaId;
    final int offset;

    SubtitleOffsetTask(SubtitleSettingOverlay overlay, int mediaId, int offset) {
        this.overlay = overlay;
        this.mediaId = mediaId;
        this.offset = offset;
    }

    @Override
    public void run() {
        BackgroundExecutor.getExecutor().execute(new OffsetApplyTask(this));
    }
}
