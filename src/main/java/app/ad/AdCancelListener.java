package app.ad;

/**
 * Told when the user cancels a running media operation from its progress dialog.
 */
public interface AdCancelListener {

    void cancel();
}
