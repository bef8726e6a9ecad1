package util;

/**
 * Callback types shared by helpers that hand a result back to their caller later.
 */
public final class Callbacks {

    private Callbacks() {
    }

    /** Receives one result, e.g. the Uri of a picked image or a configuration to fill in. */
    public interface Callback<T> {

        void onResult(T target);
    }
}
