/*
 * Gson model for an IP lookup reply that holds the address and its countrycode key.
 */
package stark.vpn.model;

import com.google.gson.annotations.SerializedName;

public class IpInfo {

    @SerializedName("countrycode")
    String countryCode;

    @SerializedName("ip")
    String ip;


    public String getCountryCode() {
        return countryCode;
    }

    public String getIp() {
        return ip;
    }
}
