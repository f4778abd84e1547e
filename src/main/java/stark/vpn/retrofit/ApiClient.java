/*
 * Sends the app's backend requests and turns their results into callbacks, shared-preference
 * writes and UI changes. Every method builds its own OkHttp client with a logging interceptor and
 * its own Retrofit instance, then enqueues one Api call asynchronously; the ident18003/ base path
 * serves installation, validation, registration and verification, while the bare base serves
 * credentials and IP lookups. State is shared through the state_shared_preferences file, committed
 * synchronously, and registerCode chains into verifyCode after a successful registration.
 */
package stark.vpn.retrofit;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import stark.vpn.BusProvider;
import stark.vpn.MainActivity;
import stark.vpn.NavigationManager;
import stark.vpn.PSApplication;
import stark.vpn.R;
import stark.vpn.model.ActivationResponse;
import stark.vpn.model.ActivationState;
import stark.vpn.model.ActiveStatus;
import stark.vpn.model.ApiMessage;
import stark.vpn.model.IpInfo;
import stark.vpn.model.LoginResult;

public class ApiClient {

    /**
     * Used for preferences and toasts, and cast to MainActivity in registerCode, so it must be
     * that activity for a code registration to complete.
     */
    private final Context context;

    public static final String TAG = "a";

    /**
     * The backend's address; the system property stark.vpn.backend points it elsewhere (README).
     */
    private static String backendUrl(String path) {
        return System.getProperty("stark.vpn.backend", "https://backend.example/") + path;
    }

    public ApiClient(Context context) {
        this.context = context;
        BusProvider.bus.register(this);
    }


    /**
     * Fetches VPN credentials from the bare base URL's vpnapi/ endpoint and reports them, or a
     * failure, through callback; nothing is stored here.
     */
    public void vpnUserAndPassword(String labelId, String deviceId, int num, int model, String marketStore, String key,
                                   final CredentialsCallback callback) {

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // the response carries the VPN password, so bodies are not logged
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(logging);

        // A new Retrofit per call means no client or connection pool is reused between requests.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(backendUrl(""))
                .client(httpClient.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Api api = retrofit.create(Api.class);
        // Arguments are passed by position in the Api's order, so key goes before model even
        // though this method takes them the other way round.
        Call<LoginResult> stringCall = api.vpnUserAndPassword(labelId, deviceId, num, key, model, marketStore);
        stringCall.enqueue(new Callback<LoginResult>() {
            @Override
            public void onResponse(Call<LoginResult> call, Response<LoginResult> response) {
                // Retrofit leaves body null for a non-2xx response, so such responses go to
                // onFailure just like a transport error; otherwise the result field is handed on
                // as the third callback argument.
                if (response.body() != null) {
                    String user = response.body().getUser();
                    String pass = response.body().getPass();
                    int daysLeft = response.body().getResult();
                    callback.onSuccess(user, pass, daysLeft);
                } else {
                    callback.onFailure();
                }
            }

            @Override
            public void onFailure(Call<LoginResult> call, Throwable t) {
                callback.onFailure();
            }
        });

    }

    public void getPublicIp(final PublicIpCallback callback) {

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        // set your desired log level
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(logging);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(backendUrl(""))
                .client(httpClient.build())
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

        Api api = retrofit.create(Api.class);
        Call<String> stringCall = api.getIP("18003");
        stringCall.enqueue(new Callback<String>() {

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // On a non-2xx response body is null and that null is passed on; on a transport
                // failure the callback is never called.
                String ip = response.body();
                callback.onResult(ip);
            }


            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    /**
     * Looks up the address and country code for the given label and country code, with the JSON
     * body parsed into IpInfo.
     */
    public void getIpAndCountryCode(String labelId, String countryCode, final IpCountryCallback callback) {

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        // set your desired log level
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(logging);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(backendUrl(""))
                .client(httpClient.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Api api = retrofit.create(Api.class);
        Call<IpInfo> ipInfoCall = api.getIpAndCountryCode(labelId, countryCode);

        ipInfoCall.enqueue(new Callback<IpInfo>() {
            @Override
            public void onResponse(Call<IpInfo> call, Response<IpInfo> response) {
                // The callback runs only for a parsed body; error responses and transport failures
                // produce no call at all.
                if (response.body() != null) {
                    callback.onResult(response.body().getIp(), response.body().getCountryCode());
                }
            }

            @Override
            public void onFailure(Call<IpInfo> call, Throwable t) {

            }
        });
    }

    /**
     * Registers an activation code for this device and, on success, applies the activated state in
     * preferences, the MainActivity UI and PSApplication, then starts verification.
     */
    public void registerCode(final String code, final String mac) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // the request carries the activation code, so bodies are not logged
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(logging);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(backendUrl("ident18003/"))
                .client(httpClient.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Api api = retrofit.create(Api.class);
        Call<ApiMessage> registerCall = api.register(code, mac, "18003");

        registerCall.enqueue(new Callback<ApiMessage>() {
            @Override
            public void onResponse(Call<ApiMessage> call, Response<ApiMessage> response) {
                // Success means a body with no error field; any other response, like a transport
                // failure, shows the same unable-to-register toast.
                if (response.body() != null && response.body().getError() == null) {
                    SharedPreferences preferences = context.getSharedPreferences("state_shared_preferences",
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();

                    // commit writes synchronously, so the activated state is stored before the UI
                    // changes that follow run.
                    editor.putInt("current_active_option", ActivationState.STATE_CODE_ACTIVATED);
                    editor.putString("active_code", code);
                    if (response.body() != null)
                        editor.putInt("current_active_months_left", response.body().getLastsMonths());
                    editor.commit();

                    // After the toast, these casts require context to be a MainActivity; they
                    // refresh the menu and hide the ad and trial views.
                    Toast.makeText(context, R.string.code_activated, Toast.LENGTH_SHORT).show();
                    ((MainActivity) context).refreshNavigationMenu();
                    ((MainActivity) context).getAdView().setVisibility(View.GONE);
                    ((MainActivity) context).hideTrialView();
                    // Clears the trial-expired alarm and stores the code with PSApplication as
                    // well as in preferences.
                    PSApplication.setTrialExpiredAlarm(false);
                    PSApplication.writeActiveCode(code);
                    // Verification is chained with the same code and mac; its success stores the
                    // activation details through PSApplication, and its failure is ignored.
                    verifyCode(code, mac, new VerifyCallback() {
                        @Override
                        public void onSuccess(ActivationResponse activationResponse) {
                            ActivationState activationState = new ActivationState();
                            activationState.setOption(ActivationState.STATE_CODE_ACTIVATED);
                            activationState.setActivationCode(activationResponse.getActivatedAt());
                            activationState.setLicenseCount(activationResponse.getNumLicenses());
                            activationState.setDurationDays(activationResponse.getLasts());
                            PSApplication.saveActivationInfo(activationState);
                        }

                        @Override
                        public void onFailure(Throwable error) {

                        }
                    });
                    // verifyCode only enqueues, so the activation code screen is finished, when
                    // open, before verification answers.
                    if (NavigationManager.getInstance().getActivationCodeActivity() != null)
                        NavigationManager.getInstance().getActivationCodeActivity().finish();
                } else {
                    Toast.makeText(context, R.string.unable_to_register_code, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<ApiMessage> call, Throwable t) {

                Toast.makeText(context, R.string.unable_to_register_code, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Reports this installation; the outcome is recorded as the is_app_registered flag before
     * callback runs, true only for a 2xx response.
     */
    public void registerInstallation(String deviceName, String deviceVersion, String appVersion, int labelId, String isoLanguage, String lang,
                  String mac, int isInstall, final InstallCallback callback) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        // set your desired log level
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(logging);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(backendUrl("ident18003/"))
                .client(httpClient.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Api api = retrofit.create(Api.class);
        // mark is always sent as 0, and the machine id joins name and version with a colon, e.g.
        // "Pixel" and "13" give "Pixel:13".
        Call<Object> regCall = api.registerInstallation(0, deviceName + ":" + deviceVersion, appVersion, labelId, mac, isInstall, isoLanguage, lang);
        regCall.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                // Non-2xx responses are routed into onFailure with an HttpException, so every
                // outcome writes is_app_registered and calls exactly one callback method.
                if (!response.isSuccessful()) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                SharedPreferences preferences = context.getSharedPreferences("state_shared_preferences",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("is_app_registered", true);
                editor.commit();
                callback.onSuccess();
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                t.printStackTrace();
                SharedPreferences preferences = context.getSharedPreferences("state_shared_preferences",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("is_app_registered", false);
                editor.commit();
                callback.onFailure();
            }


        });
    }

    /**
     * Asks the backend whether the app is active and records the answer as is_app_valid; there is
     * no callback, so callers read the preference later.
     */
    public void validateApp(int num) {

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        // set your desired log level
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(logging);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(backendUrl("ident18003/"))
                .client(httpClient.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Api api = retrofit.create(Api.class);
        Call<ActiveStatus> validateCall = api.validate(num, "18003");
        validateCall.enqueue(new Callback<ActiveStatus>() {
            @Override
            public void onResponse(Call<ActiveStatus> call, Response<ActiveStatus> response) {
                SharedPreferences preferences = context.getSharedPreferences("state_shared_preferences",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                // isActive of 1 marks the app valid and any other value invalid; a null body, as
                // on a non-2xx response, leaves it marked valid.
                if (response.body() != null) {
                    if (response.body().isActive() == 1) {
                        editor.putBoolean("is_app_valid", true);
                    } else {
                        editor.putBoolean("is_app_valid", false);
                    }
                } else {
                    editor.putBoolean("is_app_valid", true);
                }

                editor.commit();


            }

            @Override
            public void onFailure(Call<ActiveStatus> call, Throwable t) {
                // On a transport failure nothing is written, so the previous is_app_valid value
                // stays.
                t.printStackTrace();
            }


        });


    }

    /**
     * Verifies a code for a device through the ident18003/ verification endpoint and forwards the
     * raw outcome.
     */
    public void verifyCode(String code, String mac, final VerifyCallback callback) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // the request carries the activation code, so bodies are not logged
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(logging);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(backendUrl("ident18003/"))
                .client(httpClient.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Api api = retrofit.create(Api.class);
        Call<ActivationResponse> verifyCall = api.verify(code, mac, "18003");
        verifyCall.enqueue(new Callback<ActivationResponse>() {
            @Override
            public void onResponse(Call<ActivationResponse> call, Response<ActivationResponse> response) {
                // The body goes through unchecked, so onSuccess can receive null for a non-2xx
                // response.
                callback.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<ActivationResponse> call, Throwable t) {
                callback.onFailure(t);
            }
        });
    }

    public interface PublicIpCallback {
        void onResult(String ip);
    }

    /**
     * onSuccess may receive a null response; onFailure receives the transport error.
     */
    public interface VerifyCallback {
        void onSuccess(ActivationResponse activationResponse);

        void onFailure(Throwable error);
    }

    /**
     * Exactly one of these runs per registerInstallation call, after is_app_registered has been
     * committed.
     */
    public interface InstallCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * Called only when the IP lookup returned a parsed body.
     */
    public interface IpCountryCallback {
        void onResult(String ip, String countryCode);
    }

    /**
     * num in onSuccess carries the result field of the credentials response.
     */
    public interface CredentialsCallback {
        void onSuccess(String user, String pass, int num);

        void onFailure();
    }

}
