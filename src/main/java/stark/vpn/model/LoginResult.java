/*
 * Gson model for a login reply: an integer result code plus user and pass strings, each of which
 * stays null if its key is absent.
 */
package stark.vpn.model;

import com.google.gson.annotations.SerializedName;

public class LoginResult {


    @SerializedName("result")
    int result;

    @SerializedName("user")
    String user;


    @SerializedName("pass")
    String pass;

    public String getPass() {
        return pass;
    }

    public int getResult() {
        return result;
    }

    public String getUser() {
        return user;
    }
}
