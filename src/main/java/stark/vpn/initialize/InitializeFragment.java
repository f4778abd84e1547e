/*
 * Runs the startup screen: on first creation it hides the toolbar, locks the drawer and starts
 * three tasks at once: the presenter's active-option load, an app-validation request, and an
 * installation registration delayed by two seconds. A CountDownLatch of two counts the
 * active-option result and a successful registration. When both have arrived, onStepCompleted
 * reads the stored validity flag on the UI thread and either pushes MainFragment and unlocks the
 * drawer, or shows a disabled message and keeps the drawer locked. A failed registration shows an
 * error and goes back after two seconds, so the latch never reaches zero.
 */
package stark.vpn.initialize;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import stark.vpn.ActivationCodeActivity;
import stark.vpn.BaseFragment;
import stark.vpn.InterstitialConfig;
import stark.vpn.MainActivity;
import stark.vpn.NavigationManager;
import stark.vpn.PSApplication;
import stark.vpn.R;
import stark.vpn.model.ActivationState;
import stark.vpn.main.MainFragment;
import stark.vpn.retrofit.ApiClient;
import stark.vpn.service.ActiveOptionProviderImpl;
import stark.vpn.utilities.UiUtils;

public class InitializeFragment extends BaseFragment implements InitializeView {

    /**
     * Set to true only after MainFragment has been pushed; it is static, so it outlives this
     * fragment instance.
     */
    static final String TAG = InitializeFragment.class.getSimpleName();
    public static boolean initialized = false;

    @BindView(R.id.progressBar) ProgressBar progress;
    @BindView(R.id.message) TextView message;

    private Unbinder unbinder;
    private InitializePresenter presenter;
    /**
     * Created only when onCreateView runs without saved state; the two counts are the
     * active-option result and registration success.
     */
    private CountDownLatch initLatch;

    /**
     * Synchronized so that countDown and the zero check run as one step: if both events arrive
     * together on different threads, only the caller that sees the count reach zero posts the
     * navigation. A later extra call still sees zero and would post again.
     */
    private synchronized void onStepCompleted() {
        initLatch.countDown();
        if (initLatch.getCount() == 0) {
            // The callers may be on background threads, so the view and navigation work is posted
            // to the UI thread.
            UiUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The flag is read only now, so a value saved under is_app_valid before both
                    // steps finish decides the outcome; with no saved value the app counts as
                    // valid.
                    if (isAppValid()) {
                        if (getActivity() != null && isAdded()) {
                            ((MainActivity) getActivity()).showToolbar();
                            // Navigation happens only when deeplinkTarget is 0; with any other
                            // value the screen stays as it is and initialized remains false.
                            if (MainActivity.deeplinkTarget == 0) {
                                MainFragment fragment = MainFragment.newInstance();
                                Bundle bundle = new Bundle();
                                // MainFragment receives the argument tag = 0.
                                bundle.putInt("tag", 0);
                                fragment.setArguments(bundle);

                                ((MainActivity) getActivity()).getNavigationManager().pushFragment(
                                        fragment, "MainFragment", true, 0, 0);
                                ((MainActivity) getActivity()).getDrawer().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                                initialized = true;
                            }
                        }
                    } else {

                        // A disabled app stays on this screen with the drawer locked, and nothing
                        // later moves it on.
                        // The views and the activity are gone when the user has left this screen.
                        if (progress != null) progress.setVisibility(View.INVISIBLE);
                        if (message != null) message.setText(R.string.application_disabled);
                        if (getActivity() != null) ((MainActivity) getActivity()).lockDrawer();
                    }
                }
            });
        }
    }

    private void loadActiveOption() {
        presenter.load();
    }

    /**
     * The active-option load and the validation request start at once; registration waits 2000 ms
     * on the executor, so the latch can only complete after that delay.
     */
    private void startInitialization() {

        loadActiveOption();
        fetchAppConfig();
        registerInstallation(new InitializationListener() {
            @Override
            public void onRegistrationFailed() {
                // The views are null once onDestroyView has unbound them, which the checks guard
                // against.
                if (progress != null) {
                    progress.setVisibility(View.INVISIBLE);
                }
                if (message != null) {
                    message.setText(R.string.unable_to_register_installation);
                }
                // After two seconds the screen is popped, but only if the fragment is still
                // attached; the latch is not counted down on this path.
                PSApplication.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            NavigationManager.getInstance().handleBackPress();
                        }
                    }
                }, 2000);

            }

            @Override
            public void onRegistrationSucceeded() {
                // A successful registration is the second of the two latch counts.
                onStepCompleted();
            }
        });
    }

    /**
     * Reads is_app_valid from the state_shared_preferences store; it defaults to true when absent.
     */
    private boolean isAppValid() {
        Context context = PSApplication.getAppContext();
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                "state_shared_preferences", Context.MODE_PRIVATE);

        return sharedPrefs.getBoolean("is_app_valid", true);
    }

    public static InitializeFragment newInstance() {
        return new InitializeFragment();
    }

    /**
     * Reports the outcome of registerInstallation: exactly one of the two methods is called per
     * run.
     */
    interface InitializationListener {
        void onRegistrationFailed();

        void onRegistrationSucceeded();
    }

    /**
     * Runs on UiUtils.executor after 2000 ms. When is_app_registered is already true, no request
     * is sent and success is reported at once; otherwise the device details are gathered and sent
     * through ApiClient, whose callback maps to the listener.
     */
    private void registerInstallation(final InitializationListener listener) {

        UiUtils.executor.executeDelayed(new Runnable() {
            @Override
            public void run() {

                Context context = PSApplication.getAppContext();
                SharedPreferences sharedPrefs = context.getSharedPreferences(
                        "state_shared_preferences", Context.MODE_PRIVATE);

                boolean isRegistered = sharedPrefs.getBoolean("is_app_registered", false);

                if (!isRegistered) {

                    int sdkVersion;
                    String release;
                    String deviceId;
                    // Each Build field that capitalizes to null is replaced by a fixed
                    // placeholder, so the request never carries null device names.
                    String deviceManufacturer = UiUtils.capitalize(Build.MANUFACTURER) != null ? UiUtils.capitalize(Build.MANUFACTURER) : "manufacturer";
                    String deviceModel = UiUtils.capitalize(Build.MODEL) != null ? UiUtils.capitalize(Build.MODEL) : "model";

                    int labelId = Integer.parseInt("18003");
                    String languageCode = null;
                    // Non-positive SDK values are sent as 0.
                    sdkVersion = Build.VERSION.SDK_INT > 0 ? Build.VERSION.SDK_INT : 0;
                    release = Build.VERSION.RELEASE != null ? Build.VERSION.RELEASE : "release";
                    deviceId = PSApplication.readDeviceId();
                    deviceId = deviceId != null ? deviceId : "n/a";
                    // Both values come from the default locale: for English (US), getISO3Language
                    // gives "eng" and getDisplayLanguage gives "English".
                    languageCode = Locale.getDefault().getISO3Language() != null ? Locale.getDefault().getISO3Language() : "n/a";
                    String language = Locale.getDefault().getDisplayLanguage() != null ? Locale.getDefault().getDisplayLanguage() : "n/a";
                    String deviceName = deviceManufacturer + " " + deviceModel;
                    // Joins the SDK level and the release name with a space, for example SDK 29
                    // and release "10" give "29 10".
                    String deviceVersion = sdkVersion + " " + release;
                    String version = PSApplication.getAppContext().getResources().getString(R.string.app_version);
                    new ApiClient(PSApplication.getAppContext()).registerInstallation(
                            deviceName,
                            deviceVersion,
                            version,
                            labelId,
                            languageCode,
                            language,
                            deviceId,
                            1,
                            new ApiClient.InstallCallback() {
                                @Override
                                public void onFailure() {
                                    listener.onRegistrationFailed();
                                }

                                @Override
                                public void onSuccess() {
                                    listener.onRegistrationSucceeded();
                                }
                            });
                } else {
                    // An installation registered earlier counts as a completed step without any
                    // network call.
                    listener.onRegistrationSucceeded();
                }
            }
        }, 2000);
    }

    private void fetchAppConfig() {
        // Fire-and-forget: the validation result is not awaited and is not one of the latch
        // counts.
        new ApiClient(PSApplication.getAppContext()).validateApp(1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_initialize, container, false);
        unbinder = ButterKnife.bind(this, v);

        // A new presenter is built on every view creation, but it is only used when initialization
        // starts.
        presenter = new InitializePresenter(this,
                new ActiveOptionProviderImpl(getActivity()));
        if (savedInstanceState == null) {
            // When the view is recreated from saved state, no latch is created and initialization
            // is not restarted.
            initLatch = new CountDownLatch(2);
            if (getActivity() != null && isAdded()) {
                ((MainActivity) getActivity()).hideToolbar();
            }
            ((MainActivity) getActivity()).getDrawer().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            startInitialization();
        }

        return v;
    }

    @Override
    public void onDestroyView() {
        // Unbinding nulls the progress and message fields, which is why the late callbacks check
        // them for null.
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Called by the presenter with the resolved state: it refreshes the navigation menu, opens
     * ActivationCodeActivity for the none, locked and trial states, shows or hides the ad view,
     * then counts one step.
     */
    @Override
    public void showActiveOption(ActivationState option) {
        if (getActivity() != null && isAdded()) {
            ((MainActivity) getActivity()).refreshNavigationMenu();
        }

        // For example, a trial state opens the activation screen over this one, while a
        // code-activated or subscribed state does not.
        if (getActivity() != null && (option.getOption() == ActivationState.STATE_NONE ||
                option.getOption() == ActivationState.STATE_LOCKED ||
                    option.getOption() == ActivationState.STATE_TRIAL)) {

            Intent intent = new Intent(getActivity(), ActivationCodeActivity.class);
            getActivity().startActivity(intent);
        }

        // Ads
        if (InterstitialConfig.showInterstitials) {
            if (getActivity() != null && getActivity() instanceof MainActivity) {
                MainActivity activity = ((MainActivity) getActivity());
                activity.getAdView().setVisibility(View.VISIBLE);
                activity.getAdView().loadAd(activity.buildAdRequest());
                MainActivity.showAdView = true;
            }
        } else {
            if (getActivity() != null && getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).getAdView().setVisibility(View.GONE);
                MainActivity.showAdView = false;
            }
        }

        // Counted whatever the state, even when the activation screen was just opened.
        onStepCompleted();
    }

    /**
     * Empty, so the presenter's loading calls change nothing on screen; the progress bar keeps its
     * layout state.
     */
    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }
}
