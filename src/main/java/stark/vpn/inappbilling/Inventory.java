package stark.vpn.inappbilling;

import java.util.HashMap;
import java.util.Map;

/**
 * The verified purchases the billing service reports, by SKU.
 */
public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<>();

    /**
     * Null when the SKU is not owned.
     */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }
}
