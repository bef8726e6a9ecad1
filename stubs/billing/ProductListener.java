// Stand-in for the billing listener (Google Play Billing, not served here).
package billing;

/**
 * Told when a product's details change. State: 1 queried, 2 store unavailable, 3 cached details,
 * 4 purchase failed.
 */
public interface ProductListener {
    void onProductUpdated(int state, ProductInfo info);
}
