package app.player.common;

import android.os.Environment;

/**
 * Request codes of the screens the privacy vault starts for a result, and the folder cut videos
 * are saved in.
 */
public final class RequestCodes {
    /** The vault screen asks for the password after the app was locked. */
    public static final int REQUEST_LOCK = 3001;
    /** A password is set up before files are hidden in the vault. */
    public static final int LOCK_HIDE = 3002;
    /** The security settings verify the password before a change. */
    public static final int LOCK = 3003;
    /** The security settings screen of the vault. */
    public static final int SECURITY_SETTINGS = 3004;
    /** A new vault password is set. */
    public static final int REQUEST_SET_PASSWORD = 3005;
    /** The vault password is changed. */
    public static final int REQUEST_CHANGE_PASSWORD = 3006;
    /** The vault password is verified on opening the vault: the vault screen's REQUEST_LOCK. */
    public static final int REQUEST_VERIFY_PASSWORD = REQUEST_LOCK;

    /** Folder (no trailing separator) that cut videos are written to: "Movies/Cut" on shared storage. */
    public static String savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)
            .getAbsolutePath() + "/Cut";

    private RequestCodes() {
    }
}
