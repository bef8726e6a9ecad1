/*
 * Turns per-frame gain values from the audio source into vertical bars for a waveform view, and
 * builds time markers for it. computeSamples smooths, clips and normalizes the gains into samples
 * between 0 and 1. buildLines then downsamples them by the zoom factor and lays out one bar per
 * pixel column starting at offsetX. setAudio with a non-null source, setDimensions and
 * setZoomLevel each rebuild the bars. No bar exists until a positive width and height are set.
 * getLines hands out windows of the bar array through one reused buffer.
 */
package com.prisario.music.model.soundclip;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import audio.BaseActivityCallback;

public class SoundWaveData {
    private BaseActivityCallback audio;
    private float[] samples;
    private float[] lines;
    private float[] linesCache;
    private int zoomLevel = 0;
    private int width;
    private int height;
    private float offsetY;
    private float offsetX;
    private float endPadding;

    /**
     * Works in three passes: a three-point moving average, then a 256-bin histogram that finds the
     * low and high cut-offs, then normalization to 0..1 with squaring. Needs a non-null audio and
     * ends by rebuilding the bars.
     */
    private void computeSamples() {
        int[] audioSamples = audio.getFrameGains();
        int count = audio.getNumFrames();
        float[] samples = new float[count];

        // Perform low-pass filter
        if (count == 1) {
            samples[0] = audioSamples[0];
        } else if (count == 2) {
            samples[0] = audioSamples[0];
            samples[1] = audioSamples[1];
        } else if (count > 2) {
            // The end points average only two values because they have a neighbour on one side
            // only. For example, gains 4, 8, 6 become 6, 6, 7.
            samples[0] = (audioSamples[0] / 2.0f) + (audioSamples[1] / 2.0f);
            for (int i = 1; i < count - 1; i++) {
                samples[i] = (audioSamples[i - 1] / 3.0f) +
                        (audioSamples[i] / 3.0f) +
                        (audioSamples[i + 1] / 3.0f);
            }
            samples[count - 1] = (audioSamples[count - 2] / 2.0f) + (audioSamples[count - 1] / 2.0f);
        }

        // Find max val
        float maxval = 1;
        for (int i = 0; i < count; i++) {
            if (samples[i] > maxval)
                maxval = samples[i];
        }

        // Scale to 8-bit samples.
        float scaling = 1.0f;
        // Only peaks above 255 are scaled down, so every sample fits one histogram bin. A peak of
        // 510 gives scaling 0.5, while smaller signals keep scaling 1.
        if (maxval > 255.0f) {
            scaling = 255 / maxval;
            maxval = 255;
        }

        // Build histogram of 256 bins and figure out the 5% low and 1% high cut-offs
        int[] histogram = new int[256];
        // The cut-offs are counts of samples: with 1000 frames, about the lowest 50 and the
        // highest 10 are trimmed.
        int minGoal20 = count / 20;
        int minGoal100 = count / 100;
        int minBinNumber = 0;

        // maxval is reset here and becomes the highest bin that is actually used.
        maxval = 0.0f;
        for (int i = 0; i < count; i++) {
            int smp = (int) (scaling * samples[i]);
            if (smp < 0)
                smp = 0;
            if (smp > 255)
                smp = 255;
            if (smp > maxval)
                maxval = smp;
            histogram[smp]++;
        }

        int total = 0;
        // Walks up the bins until about 5% of the samples lie below minBinNumber, and keeps the
        // index under 255.
        while (total < count && minBinNumber < 255 && total < minGoal20) {
            total += histogram[minBinNumber];
            minBinNumber++;
        }
        total = 0;
        // Walks down from the highest used bin until about 1% of the samples are passed, stopping
        // once maxval reaches 2.
        while (total < count && maxval > 2 && total < minGoal100) {
            total += histogram[(int) maxval];
            maxval--;
        }

        // Normalize
        float minval = minBinNumber;
        float range = maxval - minval;
        if (range <= 0)
            range = 1;
        for (int i = 0; i < count; i++) {
            // Values below the low cut-off clamp to 0 and values above the high cut-off clamp to
            // 1. Squaring then flattens the quiet parts, so 0.5 becomes 0.25.
            float smp = (scaling * samples[i] - minval) / range;
            if (smp < 0)
                smp = 0;
            if (smp > 1)
                smp = 1;
            samples[i] = smp * smp;
        }
        this.samples = samples;
        buildLines();
    }

    private void buildLines() {
        // With no audio or no positive size there are no bars, so lines becomes empty rather than
        // null.
        if (audio == null || width <= 0 || height <= 0) {
            lines = new float[0];
            return;
        }
        float[] samples = downsample();
        if (samples != null) {
            int lineCount = samples.length;
            float minHeight = offsetY;
            // offsetY acts as a top margin here: bars are centred in the band from offsetY down to
            // height.
            float maxHeight = height - minHeight;
            this.lines = new float[lineCount * 4];
            for (int i = 0; i < lineCount; i++) {
                // Bars fill at most 90% of the band and are at least one pixel tall. For example,
                // sample 0.5 with maxHeight 100 gives a bar of 45 that spans 27.5 to 72.5 below
                // minHeight.
                float barHeight = Math.max(1, samples[i] * maxHeight * 0.9f);
                // Each bar takes four floats (x, top y, x, bottom y), and bars sit one pixel
                // column apart starting at offsetX.
                lines[i * 4] = offsetX + i;
                lines[i * 4 + 1] = minHeight + (maxHeight - barHeight) / 2;
                lines[i * 4 + 2] = offsetX + i;
                lines[i * 4 + 3] = minHeight + (maxHeight + barHeight) / 2;
            }
        }
    }

    /**
     * Returns null when there are no samples, and buildLines then leaves lines unchanged.
     */
    private float[] downsample() {
        if (samples == null || samples.length <= 0) return null;
        int factor = getZoomFactor();
        Log.e("SoundWaveData", "simple:" + factor);
        if (factor <= 1) {
            return samples;
        }
        // Trailing samples that do not fill a whole group are dropped, so 1003 samples at factor 4
        // give 250 values.
        float[] result = new float[samples.length / factor];
        for (int i = 0; i < result.length; i++) {
            for (int j = 0; j < factor; j++) {
                // Each step halves the running value, so later samples in a group weigh more than
                // earlier ones.
                result[i] = result[i] / 2 + samples[factor * i + j] / 2;
            }
        }
        return result;
    }


    public SoundWaveData(BaseActivityCallback audio) {
        this.audio = audio;
        if (audio != null)
            computeSamples();
    }

    public BaseActivityCallback getAudio() {
        return audio;
    }

    /**
     * Returns true only when the width changed. The bars are rebuilt either way.
     */
    public boolean setDimensions(int width, int height, float centerY, float offsetX, float endPadding) {
        int oldWidth = this.width;
        this.width = width;
        this.height = height;
        this.offsetY = centerY;
        this.offsetX = offsetX;
        this.endPadding = endPadding;
        buildLines();
        return oldWidth != width;
    }

    public void setAudio(BaseActivityCallback audio) {
        this.audio = audio;
        if (audio != null) {
            computeSamples();
            buildLines();
        }
    }

    public float getDuration() {
        if (audio == null){
            return 1;
        }
        // Result is in milliseconds: samples per frame over the sample rate gives the length of
        // one frame, multiplied by the number of frames.
        return audio.getSamplesPerFrame() * 1000f / audio.getSampleRate() * audio.getNumFrames();
    }

    public float getZoomedDuration() {
        if (audio == null){
            return 1;
        }
        // Milliseconds covered by one bar at the current zoom, that is, by getZoomFactor frames.
        return audio.getSamplesPerFrame() * 1000f / audio.getSampleRate() * getZoomFactor();
    }

    public int progressToX(float progress) {
        return (int) (getDuration() * (progress / getLineCount()));
    }

    public int progressToSample(float progress) {
        return (int) (audio.getNumFrames() * (progress / getLineCount()));
    }

    public int getLineCount() {
        // Returns 1 while lines is still null, which is the case before any rebuild has run.
        return lines != null ? lines.length / 4 : 1;
    }

    public void setZoomLevel(int level) {
        this.zoomLevel = level;
        buildLines();
    }

    public boolean canZoomIn() {
        // Allows at most level 4 (factor 16), and only while the bars plus padding span at least
        // twice the width, so the halved bar count after zooming still covers the width.
        return zoomLevel < 4 && getLineCount() + offsetX + endPadding >= 2 * width;
    }

    public boolean canZoomOut() {
        return zoomLevel > 0;
    }

    public void zoomIn() {
        if (canZoomIn()) {
            zoomLevel++;
            setZoomLevel(zoomLevel);
        }
    }

    public void zoomOut() {
        if (canZoomOut()) {
            zoomLevel--;
            setZoomLevel(zoomLevel);
        }
    }

    public int getZoomFactor() {
        if (zoomLevel > 0) {
            // Each level doubles the factor: levels 1 to 4 give 2, 4, 8 and 16.
            return 2 << (zoomLevel - 1);
        }
        return 1;
    }

    /**
     * Copies bars from startLine up to endLine into a buffer that is reused across calls, so a
     * later call overwrites the earlier result. If the range runs past the last bar, the rest of
     * the buffer keeps its old contents.
     */
    public float[] getLines(int startLine, int endLine) {
        if (lines.length == 0) {
            return lines;
        }
        int length = Math.max(0, endLine - startLine) * 4;
        if (linesCache == null || linesCache.length != length) {
            linesCache = new float[length];
        }
        int srcPos = startLine * 4;
        length = Math.min(lines.length - srcPos, length);
        if (length < 0) length = 0;
        System.arraycopy(lines, srcPos, linesCache, 0, length);
        return linesCache;
    }

    public static class Marker {
        String label;
        float time;
    }

    public List getMarkers() {
        if (audio == null) {
            return new ArrayList<>(0);
        }
        float duration = getDuration();
        float zoomedDuration = getZoomedDuration();
        int markSeconds = 2;
        if (zoomLevel != 0) {
            // Marker spacing grows with zoom: 2 seconds unzoomed, then 5, 10, 20 and 40 seconds
            // for factors 2 to 16.
            markSeconds = 5 * getZoomFactor() / 2;
        }
        int end = (int) (duration / 1000 / markSeconds);
        List result = new ArrayList<>((int) duration);
        for (int t = 0; t <= end; t++) {
            Marker marker = new Marker();
            // Converting seconds to milliseconds and dividing by the milliseconds per bar gives
            // the bar index. It is shifted by offsetX, like the bars.
            marker.time = offsetX + t * markSeconds * 1000 / zoomedDuration;
            marker.label = formatTime(t * markSeconds);
            result.add(marker);
        }
        return result;
    }

    public String formatTime(int totalSeconds) {
        int seconds = totalSeconds % 60;
        // Minutes are not padded but seconds are, so 125 gives "2:05".
        return totalSeconds / 60 + ":" + (seconds < 10 ? "0" + seconds : seconds);
    }
}
