package subtitle;

import com.mine.videoplayer.R;

import util.AppContext;

/**
 * Fixed settings read by the app's support screens: DEFAULT is the address user feedback is sent
 * to (the feedback_email resource).
 */
public final class SubtitleDefaults {
    public static final String DEFAULT = AppContext.getInstance().getContext().getString(R.string.feedback_email);

    private SubtitleDefaults() {
    }
}
