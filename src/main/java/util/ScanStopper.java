package util;

/**
 * A cancel flag shared by the tasks of one folder scan.
 */
public class ScanStopper {

    private volatile boolean stopped;

    public void stop() {
        stopped = true;
    }

    public boolean isStopped() {
        return stopped;
    }
}
