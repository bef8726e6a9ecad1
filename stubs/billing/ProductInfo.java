// Stand-in for the Play Billing product details (Google Play Billing, not served here).
package billing;

/**
 * Price and ownership of one product. Without a store there is no price and nothing is owned.
 */
public class ProductInfo {
    private final String productId;

    public ProductInfo(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    /**
     * Formatted price; "" since the store never gave one.
     */
    public String getPrice() {
        return "";
    }

    public long getPriceMicros() {
        return 0L;
    }

    /**
     * Currency symbol of the price; null since it is unknown.
     */
    public String getCurrencySymbol() {
        return null;
    }

    /**
     * Always false: billing always answers "not purchased".
     */
    public boolean isPurchased() {
        return false;
    }
}
