/*
 * Gson model for an API reply with message, lasts_months and error keys. Absent keys leave the
 * strings null and the month count at zero.
 */
package stark.vpn.model;

import com.google.gson.annotations.SerializedName;

public class ApiMessage {

    @SerializedName("message")
    String message;

    @SerializedName("lasts_months")
    int lastsMonths;

    @SerializedName("error")
    String error;



    public String getError() {
        return error;
    }

    public int getLastsMonths() {
        return lastsMonths;
    }

}
