/*
 * Keeps the raw listing JSON and the product id read from it; toString returns that raw text
 * behind a fixed prefix.
 */
package stark.vpn.inappbilling;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an in-app product's listing details.
 */
public class SkuDetails {
    private final String productId;
    private final String originalJson;

    /**
     * Throws JSONException when the text is not a JSON object; itemType is accepted but not
     * stored.
     */
    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        originalJson = jsonSkuDetails;
        JSONObject o = new JSONObject(originalJson);
        // optString gives an empty string, not null, when productId is absent.
        productId = o.optString("productId");
        o.optString("type");
        o.optString("price");
        o.optLong("price_amount_micros");
        o.optString("price_currency_code");
        o.optString("title");
        o.optString("description");
    }

    public String getProductId() {
        return productId;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + originalJson;
    }
}
