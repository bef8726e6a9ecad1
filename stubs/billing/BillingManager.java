// Stand-in for Google Play Billing (not served here). The store is never reachable: no product
// has a price and every product answers "not purchased"; purchases fail.
package billing;

import android.app.Activity;
import android.widget.Toast;

import com.mine.videoplayer.R;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Product details and purchases of the in-app products.
 */
public class BillingManager {
    public static final int STATE_QUERIED = 1;
    public static final int STATE_UNAVAILABLE = 2;
    public static final int STATE_CACHED = 3;
    public static final int STATE_PURCHASE_FAILED = 4;

    private static final BillingManager INSTANCE = new BillingManager();
    private final Map<String, ProductInfo> products = new LinkedHashMap<>();
    private final List<ProductListener> listeners = new CopyOnWriteArrayList<>();

    private BillingManager() {
    }

    public static BillingManager getInstance() {
        return INSTANCE;
    }

    /**
     * The known details of a product; never null (no price, not purchased, when unknown).
     */
    public synchronized ProductInfo getProductInfo(String productId) {
        ProductInfo info = products.get(productId);
        if (info == null) {
            info = new ProductInfo(productId);
            products.put(productId, info);
        }
        return info;
    }

    /**
     * Listeners told about product changes; callers add and remove themselves.
     */
    public List<ProductListener> getProductListeners() {
        return listeners;
    }

    /**
     * Asks the store for the products' details. The store is unavailable, so each known product
     * is reported unchanged with {@link #STATE_UNAVAILABLE}.
     */
    public void queryProducts() {
        ProductInfo[] known;
        synchronized (this) {
            known = products.values().toArray(new ProductInfo[0]);
        }
        for (ProductInfo info : known) {
            notifyListeners(STATE_UNAVAILABLE, info);
        }
    }

    /**
     * Starts a purchase. Without the store it fails at once: the user is told and listeners get
     * the unchanged, unpurchased product.
     */
    public void purchase(Activity activity, String productId) {
        Toast.makeText(activity, R.string.h8_billing_unavailable, Toast.LENGTH_SHORT).show();
        notifyListeners(STATE_PURCHASE_FAILED, getProductInfo(productId));
    }

    private void notifyListeners(int state, ProductInfo info) {
        for (ProductListener listener : listeners) {
            listener.onProductUpdated(state, info);
        }
    }
}
