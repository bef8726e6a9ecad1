/*
 * Runs a MediaScanner scan of the given paths on its own thread and posts the ScanResult to the
 * handler as message 4; startLoad is the only way to create and start one.
 */
package audio.scan;

import android.content.Context;
import android.os.Handler;

import java.util.List;

import media.MediaScanner;
import media.ScanResult;

public class LibraryLoadThread extends Thread {
    private Context context;
    private List paths;
    private Handler handler;

    public static void startLoad(Context context, Handler handler, List paths) {
        new LibraryLoadThread(context, handler, paths).start();
    }

    private LibraryLoadThread(Context context, Handler handler, List paths) {
        this.handler = handler;
        this.context = context.getApplicationContext();
        this.paths = paths;
    }

    @Override
    public void run() {
        ScanResult ret = MediaScanner.getInstance().scan(false, paths);
        if (null != handler) {
            handler.obtainMessage(4, ret).sendToTarget();
        }
        // The handler and context are dropped after the post, so the finished thread keeps no
        // reference to them.
        handler = null;
        context = null;
    }
}
