/*
 * Singleton that starts and binds the VPN SDK service, turns its status callbacks into calls on
 * one VpnActions listener, and keeps connection flags, a cluster cache and preference-backed
 * options. Methods that use apiService directly need the bind to have finished; setupAccount and
 * ClusterLoader wait for it by polling on their own threads. Setup moves setupStage to 1 when
 * credentials go to the service and to 2 when it reports ready. After that, connect enables
 * services and the services-enabled callback activates the VPN. A one-second timer reports elapsed
 * connected time until disconnect, deactivation or a service error cancels it.
 */
package stark.vpn.service;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.privatewifi.pwfvpnsdk.IPwfAPIService;
import com.privatewifi.pwfvpnsdk.IPwfStatusCallback;
import com.privatewifi.pwfvpnsdk.PwfAPIService;
import com.privatewifi.pwfvpnsdk.services.pojo.GetServicesResponse;
import com.privatewifi.pwfvpnsdk.services.pojo.InitResponse;
import com.privatewifi.pwfvpnsdk.services.pojo.SetService;
import com.privatewifi.pwfvpnsdk.services.pojo.UsageResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import stark.vpn.NavigationManager;
import stark.vpn.PSApplication;
import stark.vpn.main.VpnActions;
import stark.vpn.model.ActivationState;
import stark.vpn.retrofit.ApiClient;
import stark.vpn.utilities.UiUtils;

public class PwfVpnManager implements VpnManager {
    static final String TAG = "i";
    private static VpnManager instance;
    /**
     * Volatile because ClusterLoader and setupAccount() poll it from background threads until
     * onServiceConnected sets it.
     */
    protected volatile IPwfAPIService apiService = null;
    /**
     * Created one second after ACTIVATED and ticks every second; null means no session timer is
     * running, which connect also checks before setting connecting.
     */
    private Timer timer;
    /**
     * activationRequested runs from connect until disconnect or a deactivation that does not
     * reconnect, and gates auto reconnect; vpnActive follows ACTIVATED and is cleared by
     * deactivation or a services error.
     */
    private boolean connecting, activationRequested, vpnActive;
    private VpnActions uiListener = null;
    /**
     * Holds the last VpnApiStatus as toString() text; connect compares it case-insensitively with
     * VPN_READY_TO_ACTIVATE, so before the first status callback connect enables no services.
     */
    private String apiStatus = "";
    private int setupStage = 0; //0 not setup, 1 processing setup, 2 complete
    private SharedPreferences preferences;
    /**
     * Cluster cache shared with ClusterLoader, which serves it when non-empty, and
     * ClustersReceiver, which replaces it; it is null until the first fetch returns.
     */
    List<InitResponse.Cluster> clusters;
    /**
     * These two hold whatever setIpAddress and setCountryCode store; the fetch methods hand their
     * results to listeners without updating them.
     */
    private String ipAddress = "Not obtained";
    private String countryCode = "Not obtained";
    /**
     * Registered on the service as soon as it binds; these callbacks update the connection flags
     * and setupStage and notify uiListener.
     */
    private IPwfStatusCallback statusCallback = new IPwfStatusCallback() {
        @Override
        public void onServicesEnabledCallback(PwfAPIService.VpnServicesStatus vpnServicesStatus) {
            // Success activates with whatever cluster the service already reports as current, so
            // the cluster last passed to selectCluster is re-applied just before activation.
            if (vpnServicesStatus.equals(PwfAPIService.VpnServicesStatus.VPN_SERVICES_SUCCESS)) {
                apiService.setCurrentCluster(getCurrentCluster());
                apiService.vpnActivate();
            }
            // On error the connect attempt is dropped: both flags are cleared, the listener hears
            // both onDisconnected and onConnectFailed, and any session timer is stopped.
            if (vpnServicesStatus.equals(PwfAPIService.VpnServicesStatus.VPN_SERVICES_ERROR)) {
                connecting = false;
                vpnActive = false;
                if (uiListener != null) {
                    uiListener.onDisconnected();
                    uiListener.onConnectFailed();
                }
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            }
        }

        // Service lists and usage sessions are ignored by this manager.
        @Override
        public void onServicesReceivedCallback(PwfAPIService.VpnServicesStatus vpnServicesStatus, List<GetServicesResponse.Service> list) {
        }

        @Override
        public void onUsageSessionsReceivedCallback(PwfAPIService.VpnUsageStatus vpnUsageStatus, List<UsageResponse.Session> list, List<UsageResponse.Session> list1) {
        }

        @Override
        public void onVpnAPIStatusCallback(PwfAPIService.VpnApiStatus vpnApiStatus) {
            apiStatus = vpnApiStatus.toString();
            // Only a setup started by setupAccount (stage 1) is completed here; READY at stage 0
            // or 2 only updates apiStatus. Completing it asks the UI to load clusters.
            if (vpnApiStatus.equals(PwfAPIService.VpnApiStatus.VPN_READY_TO_ACTIVATE) && setupStage == 1) {
                setupStage = 2;
                if (uiListener != null)
                    uiListener.loadClusters();
            }
        }

        @Override
        public void onVpnErrorCallback(PwfAPIService.VpnMgrErrorType vpnMgrErrorType, String s) {
            // Back to stage 0, so the next setupAccount() call runs setupUserAccount again instead
            // of skipping it.
            if (vpnMgrErrorType.equals(PwfAPIService.VpnMgrErrorType.AUTH_ERROR_NEED_USER_CREDENTIALS)) {
                setupStage = 0;
                if (uiListener != null)
                    uiListener.onConnectFailed();
            }
        }

        @Override
        public void onVpnNetworkStateCallback(PwfAPIService.VpnNetworkState vpnNetworkState) {

            // ACTIVATED clears connecting at once, but onConnected and the timer wait for the
            // one-second delay.
            if (vpnNetworkState.equals(PwfAPIService.VpnNetworkState.VPN_NETWORK_STATE_ACTIVATED)) {
                connecting = false;
                vpnActive = true;
                //Wait one second for connection to stabilize
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The timer fires at once and then every 1000 ms. A tick running 2600 ms
                        // after startTime reports 2600 / 1000 = 2 seconds, because integer
                        // division truncates.
                        final long startTime = System.currentTimeMillis();
                        // A repeated ACTIVATED while a timer exists keeps the old timer, so the
                        // count continues from the first startTime instead of restarting.
                        if (timer == null) {
                            timer = new Timer();
                            timer.scheduleAtFixedRate(new TimerTask() {
                                @Override
                                public void run() {
                                    final int elapsedSeconds = ((int) ((System.currentTimeMillis() - startTime) / 1000));
                                    // Timer ticks run on the Timer's own thread, so each one is
                                    // posted to the main looper before it reaches the listener.
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (null != uiListener)
                                                uiListener.updateElapsedTime(elapsedSeconds);
                                        }
                                    });
                                }
                            }, 00, 1000);
                        }
                        if (null != uiListener)
                            uiListener.onConnected();
                    }
                }, 1000);
            }

            if (vpnNetworkState.equals(PwfAPIService.VpnNetworkState.VPN_NETWORK_STATE_DEACTIVATING)) {
                // Auto reconnect needs the preference on, a connect not cancelled by disconnect,
                // and a data connection; in that case vpnActive, activationRequested and the timer
                // are left unchanged.
                if (isAutoReconnectOn() && activationRequested && UiUtils.hasDataConnection(PSApplication.getAppContext()))
                    autoReconnect();
                else {
                    vpnActive = false;
                    activationRequested = false;
                    // Otherwise the session is treated as ended and the UI is told after a
                    // one-second delay.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (null != uiListener) {
                                uiListener.onDisconnected();
                                if (timer != null) {
                                    timer.cancel();
                                    timer = null;
                                }
                            }
                        }
                    }, 1000);
                }
            }


            // DISCONNECTED is acted on only when the device has no data connection; it ends the
            // connecting state but leaves vpnActive as it is.
            if (vpnNetworkState.equals(PwfAPIService.VpnNetworkState.VPN_NETWORK_STATE_DISCONNECTED) && !UiUtils.hasDataConnection(PSApplication.getAppContext())) {
                connecting = false;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (null != uiListener) {
                            // The delayed report follows vpnActive: if no DEACTIVATING has cleared
                            // it, the UI is told the VPN is still connected and the timer keeps
                            // running.
                            if (vpnActive)
                                uiListener.onConnected();
                            else {
                                uiListener.onDisconnected();
                                if (timer != null) {
                                    timer.cancel();
                                    timer = null;
                                }
                            }
                        }
                    }
                }, 1000);
            }
        }
    };
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The binder is cast to the SDK's LocalBinder, so a binder of another type would throw
            // ClassCastException here.
            apiService = ((PwfAPIService.LocalBinder) iBinder).getService();
            // Set up our callbacks
            apiService.registerStatusCallback(statusCallback);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Setting it back to null makes the polling loops in setupAccount and ClusterLoader
            // wait again until a new bind.
            apiService = null;
        }
    };

    /**
     * Starts the service as well as binding it, so the service outlives this binding. apiService
     * stays null until onServiceConnected runs later on the main thread.
     */
    private PwfVpnManager() {
        Intent intent = new Intent(PSApplication.getAppContext(), PwfAPIService.class);
        PSApplication.getAppContext().startService(intent);
        PSApplication.getAppContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        preferences = PSApplication.getAppContext().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
    }

    /**
     * The first call creates the manager and begins binding; later calls return that same
     * instance.
     */
    public static VpnManager getInstance() {
        if (instance == null)
            instance = new PwfVpnManager();
        return instance;
    }

    /**
     * Both guards are checked when this is called, not when the delayed connect runs one second
     * later.
     */
    private void autoReconnect() {
        if (!activationRequested)
            return;
        if (!isAutoReconnectOn())
            return;
        // Reconnects one second later through connect, using the activity NavigationManager
        // reports as the main one.
        new Handler().postDelayed(() -> connect(NavigationManager.getInstance().getMainActivity()), 1000);
    }

    /**
     * Requests VPN credentials and maps the result onto the listener. A quotaValue of 0 passes
     * user and pass to onStatusChanged, any other quota calls onDisconnected, and a failure calls
     * onConnected. setupAccount turns these into account setup, onAccountRefused and
     * onConnectFailed.
     */
    public void fetchAccount(final VpnManager.VpnStatusListener listener) {
        ApiClient client = new ApiClient(PSApplication.getAppContext());
        String deviceId = PSApplication.readDeviceId();
        String code = PSApplication.getActiveCode();
        String product = null;
        // Subscribed activations send product "1" and the device id in place of the active code;
        // all others send a null product and the active code.
        if(PSApplication.getActivationInfo().getOption() == ActivationState.STATE_SUBSCRIBED) {
            product = "1";
            code = deviceId;
        }
        client.vpnUserAndPassword("18003", deviceId, 1, 1, product, code, new ApiClient.CredentialsCallback() {
            @Override
            public void onSuccess(String user, String pass, int quotaValue) {
                if (quotaValue == 0) {
                    listener.onStatusChanged(user, pass);
                } else {
                    listener.onDisconnected();
                }
            }

            @Override
            public void onFailure() {
                listener.onConnected();
            }
        });
    }


    @Override
    public void setDataCompression(boolean on) {
        // connect adds service "10" when this flag is set.
        preferences.edit().putBoolean("10", on).apply();
    }

    @Override
    public boolean isDataCompressionOn() {
        return preferences.getBoolean("10", false);
    }

    @Override
    public boolean isVpnActive() {
        return vpnActive;
    }

    @Override
    public String getCountryCode() {
        return countryCode;
    }

    /**
     * Requires apiService to be bound; the value is re-applied on the next successful
     * services-enabled callback.
     */
    @Override
    public void selectCluster(String cluster) {
        apiService.setCurrentCluster(cluster);
    }

    @Override
    public void fetchClusters(final VpnManager.ClusterListCallback listener) {
        // Each call starts a new thread; the list arrives on the main thread, from the cache when
        // it is non-empty, otherwise from the service.
        new Thread(new ClusterLoader(this, listener)).start();
    }

    @Override
    public void addStateListener(VpnActions actions) {
        // Replaces any earlier listener, so only the last VpnActions passed in receives callbacks.
        uiListener = actions;
    }

    @Override
    public String getCurrentCluster() {
        return apiService.getCurrentCluster();
    }

    /**
     * Waits on a background thread for the bind, then fetches credentials on the main thread.
     * Unless setup is already complete (stage 2), it moves to stage 1 and passes them to
     * setupUserAccount. Completion arrives through onVpnAPIStatusCallback.
     */
    @Override
    public void setupAccount() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Wait until the VPN service is bound
                while (null == apiService) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Posted to the main looper so that fetchAccount is called on the main thread, not
                // on this polling thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        fetchAccount(new VpnManager.VpnStatusListener() {
                            @Override
                            public void onStatusChanged(String user, String pass) {
                                // Credentials are not sent again once setup is complete; at stage
                                // 0 or 1 they are sent again.
                                if (setupStage != 2) {
                                    setupStage = 1;
                                    apiService.setupUserAccount(user, pass);
                                }
                            }

                            @Override
                            public void onConnected() {
                                if (null != uiListener) uiListener.onConnectFailed();
                            }

                            @Override
                            public void onDisconnected() {
                                if (null != uiListener) uiListener.onAccountRefused();
                            }
                        });

                    }
                });
            }
        }).start();
    }

    @Override
    public void setAdBlocking(boolean on) {
        // Written under the same key that isAdBlockingOn reads.
        preferences.edit().putBoolean("100000", on).apply();
    }

    @Override
    public boolean isAutoReconnectOn() {
        // Read on every call, so a change takes effect at the next DEACTIVATING event.
        return preferences.getBoolean("auto_reconnect", false);
    }

    @Override
    public int getSetupStage() {
        // Returns 0, 1 or 2, as moved by setupAccount, the READY status and the credentials error.
        return setupStage;
    }

    @Override
    public void fetchPublicIp(final VpnManager.PublicIpListener listener) {
        new ApiClient(PSApplication.getAppContext()).getPublicIp(new ApiClient.PublicIpCallback() {
            @Override
            public void onResult(String ip) {
                listener.onPublicIp(ip);
            }
        });
    }

    @Override
    public void setIpAddress(String ip) {
        ipAddress = ip;
    }

    @Override
    public void setAutoReconnect(boolean on) {
        preferences.edit().putBoolean("auto_reconnect", on).apply();
    }

    @Override
    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    @Override
    public String getIpAddress() {
        return ipAddress;
    }

    /**
     * Clears activationRequested before deactivating so the resulting DEACTIVATING event takes the
     * non-reconnect branch. The timer is stopped here instead of waiting for that event.
     * apiService must be bound.
     */
    @Override
    public void disconnect() {
        activationRequested = false;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        apiService.vpnDeactivate();
    }

    @Override
    public void connect(Activity context) {
        // Set before anything else so that a later DEACTIVATING event can auto reconnect.
        // disconnect clears it.
        activationRequested = true;
        // A non-null intent is started with request code 0, and this call then enables no
        // services; apiService must already be bound.
        Intent i = apiService.prepareVPNService();
        if (null != i)
            context.startActivityForResult(i, 0);
        else if (apiStatus.equalsIgnoreCase(PwfAPIService.VpnApiStatus.VPN_READY_TO_ACTIVATE.toString())) {
            // connecting is set only when no session timer exists, so connect during a running
            // session leaves it false.
            if (timer == null) {
                connecting = true;
            }
            // Service "1000000" is always sent, "10" when isDataCompressionOn() is true and
            // "100000" when isAdBlockingOn() is true. The answer arrives in onServicesEnabledCallback.
            List<SetService> serviceList = new ArrayList<>();
            SetService service = new SetService();
            service.setId("1000000");
            serviceList.add(service);
            if (isDataCompressionOn()) {
                SetService vpnService = new SetService();
                vpnService.setId("10");
                serviceList.add(vpnService);
            }
            if (isAdBlockingOn()) {
                SetService vpnService = new SetService();
                vpnService.setId("100000");
                serviceList.add(vpnService);
            }
            apiService.enableServices(serviceList);
        }
    }

    /**
     * True from connect until ACTIVATED, a services error, or a DISCONNECTED event with no data
     * connection.
     */
    @Override
    public boolean isConnecting() {
        return connecting;
    }

    @Override
    public void fetchConnectionInfo(final ConnectionInfoListener listener) {
        // Passes the IP and country straight to the listener; ipAddress and countryCode change
        // only through their setters.
        new ApiClient(PSApplication.getAppContext()).getIpAndCountryCode("18003", "1", new ApiClient.IpCountryCallback() {
            @Override
            public void onResult(String ip, String country) {
                listener.onConnectionInfo(ip, country);
            }
        });
    }

    @Override
    public boolean isAdBlockingOn() {
        return preferences.getBoolean("100000", false);
    }
}
