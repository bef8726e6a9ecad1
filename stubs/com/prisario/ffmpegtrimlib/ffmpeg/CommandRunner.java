// Stand-in for the FFmpeg engine (not served here). It reads the input, the time range, the
// track choice (-vn / -an) and the output from an FFmpeg command line and copies the chosen
// tracks with MediaExtractor/MediaMuxer, without transcoding. When the tracks cannot be copied
// that way it copies the whole input file.
package com.prisario.ffmpegtrimlib.ffmpeg;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs one FFmpeg-style command on the calling thread.
 */
public class CommandRunner {

    /**
     * Receives the share of the range written so far, 0 to 100.
     */
    public interface ProgressListener {
        void onProgress(int percent);
    }

    private String input;
    private String output;
    private long startUs;
    private long durationUs = -1;
    private long endUs = -1;
    private boolean noVideo;
    private boolean noAudio;

    /**
     * Reads the options the stand-in understands; others (codecs, quality) are ignored.
     */
    public CommandRunner(String[] args) {
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            boolean hasValue = i + 1 < args.length;
            if ("-i".equals(arg) && hasValue) {
                input = args[++i];
            } else if ("-ss".equals(arg) && hasValue) {
                startUs = parseTimeUs(args[++i]);
            } else if ("-t".equals(arg) && hasValue) {
                durationUs = parseTimeUs(args[++i]);
            } else if ("-to".equals(arg) && hasValue) {
                endUs = parseTimeUs(args[++i]);
            } else if ("-vn".equals(arg)) {
                noVideo = true;
            } else if ("-an".equals(arg)) {
                noAudio = true;
            }
        }
        if (args.length > 0) {
            output = args[args.length - 1];
        }
        if (endUs < 0 && durationUs >= 0) {
            endUs = startUs + durationUs;
        }
    }

    public String getOutput() {
        return output;
    }

    /**
     * Writes the output file.
     *
     * @param totalMs   length the progress refers to; 0 or less uses the command's range
     * @param cancelled set from another thread to stop; a stopped run deletes its output
     * @return true when the output was written
     */
    public boolean run(long totalMs, ProgressListener listener, AtomicBoolean cancelled) {
        if (input == null || output == null || !new File(input).isFile()) {
            return false;
        }
        long totalUs = totalMs > 0 ? totalMs * 1000L : (endUs > startUs ? endUs - startUs : 0);
        File out = new File(output);
        File parent = out.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        boolean ok;
        try {
            ok = copyTracks(totalUs, listener, cancelled);
        } catch (IOException | RuntimeException e) {
            ok = false;
        }
        if (!ok && !cancelled.get()) {
            out.delete();
            ok = copyFile(listener, cancelled);
        }
        if (cancelled.get()) {
            out.delete();
            return false;
        }
        return ok;
    }

    /**
     * Copies the samples of the chosen tracks in the range. An audio-only MP3 output of an MP3
     * track gets the raw frames (a valid MP3 stream); everything else goes into an MPEG-4 file.
     */
    private boolean copyTracks(long totalUs, ProgressListener listener, AtomicBoolean cancelled) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        OutputStream rawOut = null;
        try {
            extractor.setDataSource(input);
            List<Integer> tracks = new ArrayList<>();
            int maxInputSize = 1024 * 1024;
            boolean rawMp3 = output.toLowerCase(Locale.US).endsWith(".mp3");
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime == null) {
                    continue;
                }
                boolean video = mime.startsWith("video/");
                boolean audio = mime.startsWith("audio/");
                if ((video && !noVideo) || (audio && !noAudio)) {
                    tracks.add(i);
                    rawMp3 &= "audio/mpeg".equals(mime);
                    if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                        maxInputSize = Math.max(maxInputSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                    }
                }
            }
            if (tracks.isEmpty()) {
                return false;
            }
            rawMp3 &= tracks.size() == 1;
            int[] outTrack = new int[extractor.getTrackCount()];
            if (rawMp3) {
                rawOut = new FileOutputStream(output);
            } else {
                muxer = new MediaMuxer(output, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            }
            for (int track : tracks) {
                extractor.selectTrack(track);
                if (muxer != null) {
                    outTrack[track] = muxer.addTrack(extractor.getTrackFormat(track));
                }
            }
            if (muxer != null) {
                muxer.start();
            }
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            ByteBuffer buffer = ByteBuffer.allocate(maxInputSize);
            byte[] bytes = rawMp3 ? new byte[maxInputSize] : null;
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            long baseUs = -1;
            int lastPercent = -1;
            boolean wrote = false;
            while (!cancelled.get()) {
                long sampleUs = extractor.getSampleTime();
                if (sampleUs < 0 || (endUs >= 0 && sampleUs > endUs)) {
                    break;
                }
                int size = extractor.readSampleData(buffer, 0);
                if (size < 0) {
                    break;
                }
                if (baseUs < 0) {
                    baseUs = sampleUs;
                } else if (sampleUs < baseUs) {
                    // A sample of another track from before the first one read: it would get a
                    // negative time in the output, so it is left out.
                    extractor.advance();
                    continue;
                }
                if (rawMp3) {
                    buffer.position(0);
                    buffer.get(bytes, 0, size);
                    rawOut.write(bytes, 0, size);
                } else {
                    int flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                            ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                    info.set(0, size, sampleUs - baseUs, flags);
                    muxer.writeSampleData(outTrack[extractor.getSampleTrackIndex()], buffer, info);
                }
                wrote = true;
                if (totalUs > 0 && listener != null) {
                    int percent = (int) Math.min(99, Math.max(0, (sampleUs - startUs) * 100 / totalUs));
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        listener.onProgress(percent);
                    }
                }
                extractor.advance();
            }
            if (muxer != null) {
                muxer.stop();
            }
            return wrote;
        } finally {
            extractor.release();
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (RuntimeException ignored) {
                    // Already failed while writing; the caller falls back to a plain copy.
                }
            }
            if (rawOut != null) {
                rawOut.close();
            }
        }
    }

    /**
     * Copies the input file as it is.
     */
    private boolean copyFile(ProgressListener listener, AtomicBoolean cancelled) {
        File in = new File(input);
        long total = in.length();
        long done = 0;
        int lastPercent = -1;
        byte[] buffer = new byte[64 * 1024];
        try (InputStream is = new FileInputStream(in); OutputStream os = new FileOutputStream(output)) {
            int read;
            while ((read = is.read(buffer)) > 0) {
                if (cancelled.get()) {
                    return false;
                }
                os.write(buffer, 0, read);
                done += read;
                int percent = total > 0 ? (int) Math.min(99, done * 100 / total) : 0;
                if (listener != null && percent != lastPercent) {
                    lastPercent = percent;
                    listener.onProgress(percent);
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Parses FFmpeg times: seconds ("2.5") or hh:mm:ss(.ms).
     */
    static long parseTimeUs(String value) {
        try {
            String[] parts = value.split(":");
            double seconds = 0;
            for (String part : parts) {
                seconds = seconds * 60 + Double.parseDouble(part);
            }
            return Math.round(seconds * 1_000_000d);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
