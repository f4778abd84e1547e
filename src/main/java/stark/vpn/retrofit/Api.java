/*
 * Retrofit declarations of the backend endpoints used by ApiClient. Paths are relative, so each
 * resolves against the base URL of whichever Retrofit instance creates the proxy. Most are
 * form-encoded POSTs whose @Field keys, not the Java parameter names, are the wire names, and the
 * response type of each Call decides which converter that Retrofit instance needs.
 */
package stark.vpn.retrofit;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

import stark.vpn.model.ActivationResponse;
import stark.vpn.model.ActiveStatus;
import stark.vpn.model.ApiMessage;
import stark.vpn.model.IpInfo;
import stark.vpn.model.LoginResult;

public interface Api {

    /**
     * Java names differ from the wire keys here: num is sent as mark, machineId as machineid, and
     * status as isinstall.
     */
    @FormUrlEncoded
    @POST("appinstallation.php")
    Call<Object> registerInstallation(@Field("mark") int num,
                                      @Field("machineid") String machineId,
                                      @Field("appver") String appVersion,
                                      @Field("labelid") int labelId,
                                      @Field("mac") String mac,
                                      @Field("isinstall") int status,
                                      @Field("isolang") String isoLanguage,
                                      @Field("langstr") String langStr);


    @FormUrlEncoded
    @POST("appvalidation.php")
    Call<ActiveStatus> validate(@Field("isactive") int num,
                                @Field("labelid") String labelId);

    @FormUrlEncoded
    @POST("registration.php")
    Call<ApiMessage> register(@Field("code") String code,
                              @Field("mac") String deviceId,
                              @Field("labelid") String labelId);

    @FormUrlEncoded
    @POST("verification.php")
    Call<ActivationResponse> verify(@Field("code") String code,
                                    @Field("mac") String deviceId,
                                    @Field("labelid") String labelId);


    /**
     * The only GET: the first five characters of a password hash go into the URL path, and the raw
     * body comes back as a String, which needs a scalars converter.
     */
    @GET("range/{passwordHashFirstFive}")
    Call<String> checkPassword(@Path("passwordHashFirstFive") String passwordHashFirstFive);

    /**
     * Parameter order differs from ApiClient.vpnUserAndPassword, whose call site maps each
     * argument by position onto these fields.
     */
    @FormUrlEncoded
    @POST("vpnapi/")
    Call<LoginResult> vpnUserAndPassword(@Field("labelid") String label,
                                          @Field("mac") String mac,
                                          @Field("create") int num,
                                          @Field("key") String key,
                                          @Field("android") int isModel,
                                          @Field("store") String marketStore);

    @FormUrlEncoded
    @POST("externalip/check.php")
    Call<String> getIP(@Field("labelid") String label);

    @FormUrlEncoded
    @POST("idt17000/idt17000_2.php")
    Call<IpInfo>
    getIpAndCountryCode(@Field("labelid") String label,
                        @Field("countrycode") String countryCode);
}
