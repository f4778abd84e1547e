/*
 * Gson model for an activation reply. Each @SerializedName key fills the field below it, and a key
 * missing from the JSON leaves an int at 0 and a String at null.
 */
package stark.vpn.model;

import com.google.gson.annotations.SerializedName;

public class ActivationResponse {
    @SerializedName("lasts")
    int lasts;

    @SerializedName("activated_at")
    String activatedAt;

    /**
     * This key is camelCase, unlike the snake_case keys beside it, so it must match the server's
     * spelling exactly.
     */
    @SerializedName("numLicenses")
    int numLicenses;

    @SerializedName("activation_type")
    String activationType;

    @SerializedName("error")
    String error;

    public String getActivatedAt() {
        return activatedAt;
    }

    public String getActivationType() {
        return activationType;
    }

    public int getLasts() {
        return lasts;
    }

    public int getNumLicenses() {
        return numLicenses;
    }


}
