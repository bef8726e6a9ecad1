/*
 * Shows a video's details in two stages. onCreateView fills name, duration, size, resolution,
 * format, date and path at once from the MediaItem argument. onViewCreated then allocates a
 * two-slot array and hands it to a background task. That task reads the tracks with MediaExtractor
 * and MediaMetadataRetriever, writes a video summary into slot 0 and an audio summary into slot 1,
 * and posts a main-thread update. The update shows or hides each stream's label and value pair
 * depending on whether its slot was filled.
 */
package app.video.dialog;

import android.content.res.Configuration;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import executor.BackgroundExecutor;
import app.player.common.MediaItemUtils;
import app.player.common.TimeFormatter;
import app.theme.Theme;
import util.DateUtil;
import util.Logger;
import util.MainHandler;
import util.PathUtil;
import util.ScreenUtils;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.activity.base.BaseDialog;
import com.mine.videoplayer.R;

import java.io.IOException;

public class VideoInfoDialog extends BaseDialog implements View.OnClickListener {
    private TextView videoStreamView;
    private TextView videoStreamView2;
    private TextView audioStreamView;
    private TextView audioStreamView2;
    private MediaItem mediaItem;

    /**
     * Maps a video MIME type to a short codec label; any type not listed, including unknown ones,
     * is shown as "h264".
     */
    private String videoCodecName(String mime) {
        switch (mime) {
            case "video/3gpp": return "h263";
            case "video/av01": return "av1";
            case "video/hevc": return "h265";
            case "video/mpeg2": return "mpeg2";
            case "video/mp4v-es": return "mpeg4";
            case "video/x-vnd.on2.vp8": return "vp8";
            case "video/x-vnd.on2.vp9": return "vp9";
            default: return "h264";
        }
    }

    /**
     * Same idea for audio; any MIME type not listed is shown as "aac".
     */
    private String audioCodecName(String mime) {
        switch (mime) {
            case "video/3gpp": return "h263";
            case "audio/3gpp": return "3gp";
            case "audio/amr-wb": return "amr";
            case "audio/flac": return "flac";
            case "audio/g711-alaw": case "audio/g711-mlaw": return "g711";
            case "audio/gsm": return "gsm";
            case "audio/mpeg": return "mpeg";
            case "audio/opus": return "opus";
            case "audio/qcelp": return "qcelp";
            case "audio/raw": return "raw";
            case "audio/scrambled": return "scrambled";
            case "audio/vorbis": return "vorbis";
            case "audio/eac3": case "audio/eac3-joc": return "eac3";
            case "audio/ac3": return "ac3";
            case "audio/ac4": return "ac4";
            default: return "aac";
        }
    }

    /**
     * Writes into the shared array and never touches views; the caller posts the result to the
     * main thread.
     */
    private void fillStreamInfo(final String[] info) {
        MediaExtractor mediaExtractor = new MediaExtractor();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(mediaItem.getPath());
            // This is the bitrate of the whole file in bits per second, read as a string that may
            // be empty.
            String bitrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            mediaExtractor.setDataSource(mediaItem.getPath());
            // With two or more tracks, track 0 is read as video and track 1 as audio; the MIME
            // checks below only decide whether each slot is filled. Tracks past index 1 are not
            // examined.
            if (mediaExtractor.getTrackCount() > 1) {
                MediaFormat videoFormat = mediaExtractor.getTrackFormat(0);
                MediaFormat audioFormat = mediaExtractor.getTrackFormat(1);
                String videoMime = videoFormat.getString(MediaFormat.KEY_MIME);
                String audioMime = audioFormat.getString(MediaFormat.KEY_MIME);
                int audioBitrate = audioFormat.containsKey(MediaFormat.KEY_BIT_RATE) ? audioFormat.getInteger(MediaFormat.KEY_BIT_RATE) : 0;
                if (videoMime != null && videoMime.contains("video")) {
                    String lvideo = videoCodecName(videoMime);
                    int frameRate = videoFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
                    // The video bitrate is the file bitrate minus the audio track's, converted to
                    // kb/s. Example: 2,128,000 − 128,000 = 2,000,000, so 2000 is passed. An empty
                    // metadata value yields -1, and formatVideoInfo then leaves the bitrate out.
                    info[0] = formatVideoInfo(lvideo, !TextUtils.isEmpty(bitrate) ? (Integer.parseInt(bitrate) - audioBitrate) / 1000 : -1,
                            videoFormat.getInteger(MediaFormat.KEY_WIDTH) + "x" + videoFormat.getInteger(MediaFormat.KEY_HEIGHT), frameRate);
                }
                if (audioMime != null && audioMime.contains("audio")) {
                    // Unlike the video call, the audio bitrate is passed in bits per second, and
                    // formatAudioInfo divides it by 1000.
                    info[1] = formatAudioInfo(audioCodecName(audioMime), audioBitrate, audioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE));
                }
            } else {
                // With a single track, only one slot can be filled, and it gets the full file
                // bitrate when the track is video.
                MediaFormat format = mediaExtractor.getTrackFormat(0);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.contains("video")) {
                    String lvideo = videoCodecName(mime);
                    int frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                    info[0] = formatVideoInfo(lvideo, !TextUtils.isEmpty(bitrate) ? Integer.parseInt(bitrate) / 1000 : -1,
                            format.getInteger(MediaFormat.KEY_WIDTH) + "x" + format.getInteger(MediaFormat.KEY_HEIGHT), frameRate);
                } else if (mime != null && mime.contains("audio")) {
                    info[1] = formatAudioInfo(audioCodecName(mime), format.getInteger(MediaFormat.KEY_BIT_RATE), format.getInteger(MediaFormat.KEY_SAMPLE_RATE));
                }
            }
        } catch (Exception e) {
            if (Logger.DEBUG) {
                Log.d("whlog", "getVideoStreamInfo: " + e.toString());
            }
            e.printStackTrace();
        } finally {
            // Both readers are released on every path.
            mediaExtractor.release();
            try {
                retriever.release();
            } catch (IOException e2) {
                // retriever.release() declares IOException, so it is rethrown unchecked and
                // escapes the background task.
                throw new RuntimeException(e2);
            }
        }
    }

    private void updateStreamViews(String[] info) {
        // Views may only be changed on the main thread. The runnable reads the array only after
        // fillStreamInfo has returned on the background thread.
        MainHandler.getInstance().post(() -> {
            videoStreamView.setVisibility(info[0] == null ? View.GONE : View.VISIBLE);
            videoStreamView2.setVisibility(info[0] == null ? View.GONE : View.VISIBLE);
            if (info[0] != null) {
                videoStreamView2.setText(info[0]);
            }
            audioStreamView.setVisibility(info[1] == null ? View.GONE : View.VISIBLE);
            audioStreamView2.setVisibility(info[1] == null ? View.GONE : View.VISIBLE);
            if (info[1] != null) {
                audioStreamView2.setText(info[1]);
            }
        });
    }

    /**
     * Example: ("h264", 2000, "1920x1080", 30) gives "VIDEO,h264,2000kb/s,1920x1080,30fps". A
     * bitrate of zero or below drops that part, along with its comma.
     */
    private String formatVideoInfo(String codec, int bitrate, String resolution, int fps) {
        StringBuilder sb = new StringBuilder();
        sb.append("VIDEO,");
        sb.append(codec + ",");
        if (bitrate > 0) {
            sb.append(bitrate + "kb/s,");
        }
        sb.append(resolution + ",");
        sb.append(fps + "fps");
        return sb.toString();
    }

    /**
     * Takes the bitrate in bits per second. Example: ("aac", 128000, 44100) gives
     * "AUDIO,aac,128kb/s,44100Hz".
     */
    private String formatAudioInfo(String codec, int bitrate, int sampleRate) {
        StringBuilder sb = new StringBuilder();
        sb.append("AUDIO,");
        sb.append(codec + ",");
        if (bitrate > 0) {
            // Integer division truncates, so 127999 b/s shows as 127kb/s and anything under 1000
            // b/s fails the check above, so no bitrate is shown.
            sb.append(bitrate / 1000 + "kb/s,");
        }
        sb.append(sampleRate + "Hz");
        return sb.toString();
    }

    /**
     * The "video" key must match the one read in onCreateView.
     */
    public static VideoInfoDialog newInstance(MediaItem mediaItem) {
        VideoInfoDialog folderInfoDialog = new VideoInfoDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("video", mediaItem);
        folderInfoDialog.setArguments(bundle);
        return folderInfoDialog;
    }

    private void loadStreamInfo(final String[] info) {
        // Extraction can be slow on large files, so it runs on the shared background executor
        // rather than on the main thread.
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                fillStreamInfo(info);
                updateStreamViews(info);
            }
        });
    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        if ("dialogView".equals(tag) && (view instanceof TextView)) {
            ((TextView) view).setTextColor(theme.getDialogTextColor());
            return true;
        }
        return super.interpretTag(theme, tag, view);
    }

    @Override
    protected int getDialogWidth(Configuration newConfig) {
        boolean isLand = ScreenUtils.isLandscape(newConfig);
        boolean isPad = ScreenUtils.isTablet(activity);
        // In landscape the base class width is kept. In portrait, tablets use 60% of the screen
        // width and other devices 92%. Example: a 1080-pixel-wide phone gives (int)(1080 × 0.92) =
        // 993, since the cast truncates 993.6.
        if (isLand) return super.getDialogWidth(newConfig);
        return (int) (ScreenUtils.getScreenWidth(activity) * (isPad ? 0.6f : 0.92f));
    }

    @Override
    public void onClick(View v) {
        // Cancel is hidden and only the OK button gets this listener, so any click here closes the
        // dialog.
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mediaItem = getArguments().getParcelable("video");
        View view = inflater.inflate(R.layout.dialog_video_info, container, false);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setVisibility(View.GONE);
        TextView nameView = (TextView) view.findViewById(R.id.tv_video_info_name2);
        TextView durationView = view.findViewById(R.id.tv_video_info_duration2);
        TextView sizeView = view.findViewById(R.id.tv_video_info_size2);
        TextView resolutionView = view.findViewById(R.id.tv_video_info_resolution2);
        TextView formatView = view.findViewById(R.id.tv_video_info_format2);
        TextView modifiedView = view.findViewById(R.id.tv_video_info_modify2);
        TextView pathView = view.findViewById(R.id.tv_video_info_path2);
        videoStreamView = view.findViewById(R.id.tv_video_info_video_stream);
        videoStreamView2 = view.findViewById(R.id.tv_video_info_video_stream_2);
        audioStreamView = view.findViewById(R.id.tv_video_info_audio_stream);
        audioStreamView2 = view.findViewById(R.id.tv_video_info_audio_stream_2);
        // The title is checked for emptiness, but the displayed text comes from
        // MediaItemUtils.getDisplayName.
        if (TextUtils.isEmpty(mediaItem.getTitle())) {
            nameView.setText(R.string.text_unknown);
        } else {
            nameView.setText(MediaItemUtils.getDisplayName(mediaItem));
        }
        // A duration of zero is treated as unknown rather than shown as 0:00.
        if (mediaItem.getDuration() == 0) {
            durationView.setText(R.string.text_unknown);
        } else {
            durationView.setText(TimeFormatter.formatDuration(mediaItem.getDuration()));
        }
        sizeView.setText(TimeFormatter.formatSize(mediaItem.getSize()));
        // Resolution counts as unknown only when both sides are zero; a single zero side is still
        // printed, as in "0 x 720".
        if (mediaItem.getWidth() == 0 && mediaItem.getHeight() == 0) {
            resolutionView.setText(R.string.text_unknown);
        } else {
            resolutionView.setText(mediaItem.getWidth() + " x " + mediaItem.getHeight());
        }
        modifiedView.setText(DateUtil.format(mediaItem.getDateModified(), "yyyy-MM-dd"));
        pathView.setText(mediaItem.getPath());
        // When the item has a source path, the format comes from that path's extension rather than
        // from the displayed path.
        formatView.setText(PathUtil.getExtension(mediaItem.hasSourcePath() ? mediaItem.getSourcePath() : mediaItem.getPath(), false));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The array is created here and shared by the background fill and the main-thread update.
        // Slot 0 holds the video line and slot 1 the audio line.
        String[] info = new String[2];
        super.onViewCreated(view, savedInstanceState);
        // Starts after onCreateView has assigned the four stream views, so they are set by the
        // time the posted update reads them.
        loadStreamInfo(info);
    }
}
