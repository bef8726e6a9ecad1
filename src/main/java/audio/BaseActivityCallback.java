package audio;

/**
 * Decoded audio as the waveform view reads it: the gain of each frame and the frame timing.
 */
public interface BaseActivityCallback {
    int[] getFrameGains();

    int getNumFrames();

    int getSamplesPerFrame();

    int getSampleRate();
}
