package observer;

/**
 * Change notices of a data source (such as the count of promoted apps not seen yet) for the views
 * that show it.
 */
public final class DataChangeNotifier {

    private DataChangeNotifier() {
    }

    /**
     * Told when the data changed; the listener reads the new value itself.
     */
    public interface OnDataChangedListener {
        void onDataChanged();
    }
}
