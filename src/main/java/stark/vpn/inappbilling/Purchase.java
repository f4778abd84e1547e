/*
 * Keeps the raw JSON for toString and reads the SKU and the auto-renew flag from it once, in the
 * constructor.
 */
package stark.vpn.inappbilling;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service reports it, read from its purchase JSON.
 */
public class Purchase {
    private final String sku;
    private final boolean autoRenewing;
    private final String originalJson;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        originalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        // Missing fields give an empty SKU and false; only text that is not a JSON object throws.
        sku = o.optString("productId");
        autoRenewing = o.optBoolean("autoRenewing");
    }

    public String getSku() {
        return sku;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }

    @Override
    public String toString() {
        return "Purchase:" + originalJson;
    }
}
