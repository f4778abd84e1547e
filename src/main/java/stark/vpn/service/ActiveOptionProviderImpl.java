/*
 * Works out the device's activation state by verifying the activation code with the server from
 * UiUtils.executor, then maps the response to an ActivationState. A response of type code is used
 * first, then a locally stored subscription, then trial, then none. A state with a non-zero option
 * is saved through PSApplication; a failed request leaves the option unset, so the last saved
 * state is returned instead.
 */
package stark.vpn.service;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

import stark.vpn.PSApplication;
import stark.vpn.model.ActivationResponse;
import stark.vpn.model.ActivationState;
import stark.vpn.retrofit.ApiClient;
import stark.vpn.utilities.UiUtils;

public class ActiveOptionProviderImpl implements ActiveOptionProvider {
    private final Context context;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    public interface LicenseCheckCallback {
        void onLicenseChecked(ActivationResponse result);
    }

    public ActiveOptionProviderImpl(Context context) {
        this.context = context;
    }

    /**
     * The code is taken from the active_code preference, then from PSApplication, and becomes
     * "0000" when the result is null or empty: for example, no preference and an empty application
     * value give "0000".
     */
    private void checkLicense(final LicenseCheckCallback callback) {

        SharedPreferences sharedPrefs = context.getSharedPreferences(
                "state_shared_preferences", Context.MODE_PRIVATE);

        String activeCode = sharedPrefs.getString("active_code", null);
        if (activeCode == null) activeCode = PSApplication.getActiveCode();
        if (activeCode == null || activeCode.isEmpty()) activeCode = "0000";
        String deviceId = PSApplication.readDeviceId();
        File file = new File(PSApplication.getIdFilePath());
        // The device id just read is written out only when the id file does not yet exist.
        if (!file.exists()) {
            PSApplication.writeDeviceId(deviceId);
        }

        new ApiClient(context).verifyCode(activeCode, deviceId,
                new ApiClient.VerifyCallback() {
                    @Override
                    public void onFailure(Throwable t) {
                        // A failed request is reported as a null response, which later selects the
                        // saved state.
                        t.printStackTrace();
                        callback.onLicenseChecked(null);
                    }

                    @Override
                    public void onSuccess(ActivationResponse response) {
                        callback.onLicenseChecked(response);
                    }
                });
    }

    /**
     * Reads current_active_option from the same preferences store; with no stored value it counts
     * as not subscribed.
     */
    private boolean isCurrentOptionSubscribed() {
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                "state_shared_preferences", Context.MODE_PRIVATE);

        int optionCode = sharedPrefs.getInt("current_active_option", ActivationState.STATE_NONE);
        return optionCode == ActivationState.STATE_SUBSCRIBED;
    }

    @Override
    public void requestActiveOption(final ActiveOptionCallback callback) {
        // The license check starts from the executor; the callback then runs on whatever thread
        // ApiClient answers on.
        UiUtils.executor.execute(new Runnable() {
            @Override
            public void run() {
                checkLicense(new LicenseCheckCallback() {
                    @Override
                    public void onLicenseChecked(ActivationResponse result) {

                        ActivationState option = new ActivationState();
                        if (result != null) {
                            if (result.getActivationType().equals("code")) {
                                option.setOption(ActivationState.STATE_CODE_ACTIVATED);
                                option.setActivationCode(result.getActivatedAt());
                                option.setLicenseCount(result.getNumLicenses());
                                option.setDurationDays(result.getLasts());
                            } else if (isCurrentOptionSubscribed()) {
                                option.setOption(ActivationState.STATE_SUBSCRIBED);
                            } else if (result.getActivationType().equals("trial")) {
                                option.setOption(ActivationState.STATE_TRIAL);
                                option.setDurationDays(result.getLasts());
                            } else {
                                option.setOption(ActivationState.STATE_NONE);
                                option.setDurationDays(result.getLasts());

                            }
                        }

                        // An unset option falls back to the stored activation info
                        if (option.getOption() != 0) {
                            // Saving makes this state the fallback for a later failed check.
                            PSApplication.saveActivationInfo(option);
                        } else {
                            // After a failed request the last saved state is returned, so a launch
                            // without a response keeps the previous state.
                            option = PSApplication.getActivationInfo();
                        }
                        callback.onActiveOptionLoaded(option);
                    }
                });
            }
        });
    }
}
