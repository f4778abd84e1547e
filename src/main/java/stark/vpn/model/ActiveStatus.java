/*
 * Gson model that holds the isactive key as an int.
 */
package stark.vpn.model;

import com.google.gson.annotations.SerializedName;

public class ActiveStatus {

    @SerializedName("isactive")
    int active;

    public int isActive() {
        return active;
    }
}
