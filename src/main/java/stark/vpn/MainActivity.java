/*
 * Hosts the app's main screen: a navigation drawer, a fragment area driven by the shared
 * NavigationManager, an ad banner, a trial banner and in-app subscriptions through IabHelper. On a
 * fresh start, onCreate builds the drawer, shows the startup dialogs and starts billing setup. A
 * successful setup registers a purchases-updated receiver and queries inventory; the inventory
 * result records the subscription state in static fields and shared preferences, then
 * checkPermissionsAndInitialize adds InitializeFragment, asking for storage permission first if
 * needed. Purchase flows end in purchaseFinishedListener, which marks the user subscribed and
 * removes ads and the trial banner. onDestroy saves the top fragment's name and disposes of
 * billing.
 */
package stark.vpn;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;

import io.fabric.sdk.android.Fabric;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.ref.WeakReference;
import java.util.Locale;

import stark.vpn.dialog.AboutDialog;
import stark.vpn.dialog.ActivationCodeDialog;
import stark.vpn.dialog.BuyNowDialog;
import stark.vpn.inappbilling.BillingReceiver;
import stark.vpn.inappbilling.IabHelper;
import stark.vpn.inappbilling.IabResult;
import stark.vpn.inappbilling.Inventory;
import stark.vpn.inappbilling.Purchase;
import stark.vpn.initialize.InitializeFragment;
import stark.vpn.main.MainFragment;
import stark.vpn.menu.MenuEntry;
import stark.vpn.menu.NavigationAdapter;
import stark.vpn.menu.NavigationItem;
import stark.vpn.menu.NavigationMenu;
import stark.vpn.model.ActivationState;
import stark.vpn.retrofit.ApiClient;
import stark.vpn.utilities.SwipeTouchListener;

/**
 * Implements BillingRetryListener so that the BillingReceiver created in initBilling can call
 * onPurchasesUpdated on this activity, which queries inventory again.
 */
public class MainActivity extends AppCompatActivity implements BillingReceiver.BillingRetryListener {


    /**
     * Views are bound by ButterKnife.bind in onCreate and released by unbinder.unbind in
     * onDestroy, so they are usable only between those two calls.
     */
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.drawer_layout)
    DrawerLayout drawer;

    @BindView(R.id.nav_view)
    NavigationView navigationView;

    @BindView(R.id.lst_menu_items)
    ListView navigationViewList;

    @BindView(R.id.contentFrame)
    FrameLayout contentFrame;

    @BindView(R.id.app_frame)
    FrameLayout appFrame;

    @BindView(R.id.trial_view)
    LinearLayout trialView;

    @BindView(R.id.upgrade_button)
    TextView upgradeButton;

    @BindView(R.id.trial_view_message)
    TextView trialViewMessage;

    @BindView(R.id.days_remaining_view)
    TextView remainingDaysView;

    @BindView(R.id.close_trial_dialog)
    ImageView closeTrialDialog;

    /**
     * Assigned only inside a successful billing setup, right before registerReceiver, so onDestroy
     * unregisters only when it is non-null.
     */
    BillingReceiver purchaseReceiver;
    private final String logTag = MainActivity.class.getSimpleName();

    /**
     * Permissions needed to access external storage.
     */
    String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Keeps and manages the current fragment stack.
     */
    private static WeakReference<NavigationManager> navigationManagerRef;
    /**
     * Returned by ButterKnife.bind in onCreate and used once, in onDestroy.
     */
    private Unbinder unbinder;

    /**
     * Replaced wholesale by initNavigationDrawer and refreshNavigationMenu; the drawer toggle,
     * setSelectedMenuItem and onSaveInstanceState always use whichever adapter is current.
     */
    private NavigationAdapter navigationAdapter;

    /**
     * Instance of the AdView inside the main app window.
     */
    private AdView adView;

    /**
     * Used to show/hide ads.
     */
    public static boolean showAdView;

    /**
     * Index of selected navigation item.
     */
    private int selectedMenuItem = 0;

    /**
     * Set true in onResume and false in onPause; showBillingError shows nothing while it is false.
     */
    public static boolean isResumed;

    /**
     * Read from the "deeplink" intent extra in onCreate and onNewIntent, and 0 when the extra is
     * absent; onNewIntent only changes the screen when it is 0.
     */
    public static int deeplinkTarget;

    /**
     * Set in initBilling and passed to IabHelper as the key it verifies purchase signatures with.
     */
    String licenseKey = "";


    /* Billing *******/

    // The helper object
    public static IabHelper billingHelper;

    /**
     * Stores the SKU of the current subscription.
     */
    public static String activeSku = "no_subscription";

    /**
     * indicate if the active subscription is set to automatic renewal.
     */
    public static boolean isAutoRenewing;

    /**
     * indicate if the user has an active subscription.
     */
    public static boolean hasActiveSubscription;




    /* Methods ********************/

    /**
     * Returns true if permissions are granted and false otherwise.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        // Below API level M, permissions are granted at install time, so the loop is skipped and
        // the method returns true. A null context, a null array or an empty array also give true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * Called from onCreate only when there is no saved state. Setup is asynchronous. On failure,
     * or if the helper has already been disposed of, startup goes on without billing through
     * checkPermissionsAndInitialize. On success, initialization waits until inventoryListener has
     * the query result.
     */
    private void initBilling() {
        licenseKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        // Create the helper, passing it our context and the public key to verify signatures with
        billingHelper = new IabHelper(this, licenseKey);

        // Start setup; the specified listener will be called once setup completes.
        billingHelper.startSetup(new IabHelper.SetupFinishedListener() {
            @Override
            public void onSetupFinished(IabResult result) {
                String tag  = logTag;
                // The error dialog appears only while the activity is resumed, but startup
                // continues either way.
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    showBillingError("Problem setting up in-app billing: " + result);
                    checkPermissionsAndInitialize();
                    return;
                }



                //Important: Dynamically register for broadcast messages about updated purchase.
                if (MainActivity.billingHelper == null) {
                    // billingHelper is static and onDestroy sets it to null, so a setup that
                    // finishes after the activity is gone skips the receiver and the query and
                    // only continues startup.
                    checkPermissionsAndInitialize();
                    return;
                }
                // This activity is passed as the receiver's listener; its onPurchasesUpdated runs
                // the same inventory query again.
                purchaseReceiver = new BillingReceiver(MainActivity.this);
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                registerReceiver(purchaseReceiver, broadcastFilter);
                tag = logTag;
                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                try {
                    // The result arrives in inventoryListener, and that listener is what calls
                    // checkPermissionsAndInitialize on this path. If another async operation is
                    // running, only the error is shown and no initialization is started from here.
                    MainActivity.billingHelper.queryInventoryAsync(inventoryListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    showBillingError("Error querying inventory. Another async operation in progress.");
                }
            }
        });

    }


    /**
     * Must run after ButterKnife.bind, because it uses navigationViewList. It is also the first
     * place navigationAdapter is created, which setSelectedMenuItem needs. It applies
     * selectedMenuItem, which onCreate may have restored from saved state.
     */
    private void initNavigationDrawer() {

        navigationAdapter = new NavigationAdapter(PSApplication.getAppContext(),
                new NavigationMenu(this).getItems());


        navigationViewList.setAdapter(navigationAdapter);
        navigationViewList.setOnItemClickListener(drawerItemClickListener);

        setSelectedMenuItem(selectedMenuItem);
    }
    /**
     * Header entries do nothing. Tapping the item that is already active only closes the drawer.
     * Any other entry is activated.
     */
    AdapterView.OnItemClickListener drawerItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            NavigationItem menuItem = navigationAdapter.getItem(position);
            MenuEntry entry = menuItem.getData();

            if (!entry.isHeader && !menuItem.isActive()) {

                activateItem(entry, position);
            } else if (!entry.isHeader && menuItem.isActive()) {
                closeDrawerIfOpen();
            }
        }
    };

    /**
     * An entry opens a fragment when it has a target, otherwise it runs its action, and it does
     * nothing when it has neither. The fragment gets the entry's tag under "tag" and is pushed
     * with animation. An action that returns false leaves the drawer open.
     */
    private void activateItem(MenuEntry entry, final int position) {
        if (entry.target != null) {
            BaseFragment fragment = entry.createFragment();
            Bundle args = new Bundle();
            args.putInt("tag", entry.tag);
            fragment.setArguments(args);

            navigationManagerRef.get().pushFragmentWithAnimation(fragment);
            // Besides closing the drawer, this also trims the NavigationManager stack.
            closeNavigationDrawer();

        } else if (entry.action != null) {
            if (entry.action.run(this)) {
                closeNavigationDrawer();
            }

        }
    }


    /**
     * Starts the purchase from this activity; the result comes back through onActivityResult.
     */
    public void launchSubscription(String subscription) {

        launchPurchaseFlow(subscription, this);

    }

    /**
     * The guards run in order. With no helper, nothing happens. Without subscription support, an
     * error is shown. When an activation code is active, a toast is shown and the method stops.
     * When the requested SKU is already active, nothing happens; for example, a monthly subscriber
     * choosing monthly again. Otherwise the flow starts with request code 10001, and
     * purchaseFinishedListener receives the outcome.
     */
    public void launchPurchaseFlow(String sku, Activity activity) {

        if (billingHelper == null) {
            return;
        }
        String payload = "";

        if (!MainActivity.billingHelper.subscriptionsSupported()) {
            // Notify of failed attempt
            showBillingError(getString(R.string.no_subscriptions));
        } else {
            SharedPreferences sharedPreferences = getSharedPreferences("state_shared_preferences",
                    Context.MODE_PRIVATE);
            // "current_active_option" falls back to STATE_NONE when it has never been written.
            int currentActiveOption = sharedPreferences.getInt("current_active_option", ActivationState.STATE_NONE);

            if (currentActiveOption == ActivationState.STATE_CODE_ACTIVATED) {
                Toast.makeText(this, R.string.code_already_activated, Toast.LENGTH_SHORT).show();
                return;
            }
            // activeSku is "no_subscription" before any inventory result and "" when nothing
            // auto-renews. Neither string equals a real SKU, so those states never block a
            // purchase.
            if (MainActivity.activeSku != null && MainActivity.activeSku.equals(sku)) {
                return;
            }
            try {

                MainActivity.billingHelper.launchPurchaseFlow(activity, sku,
                        10001, purchaseFinishedListener, payload);

                /* Now wait for the purchase activity to finish. The callback is received
                 * by purchaseFinishedListener.
                 */

            } catch (IabHelper.IabAsyncInProgressException e) {
                // When another async billing call is running, the purchase is not started and only
                // a stack trace is printed.
                e.printStackTrace();

            }

        }

    }


    /**
     * Used by both initBilling and onPurchasesUpdated. activeSku names an auto-renewing
     * subscription, and monthly wins when both renew. hasActiveSubscription counts any owned
     * purchase of either SKU, renewing or not. Example: a yearly purchase with renewal turned off
     * gives activeSku "", isAutoRenewing false and hasActiveSubscription true.
     */
    IabHelper.QueryInventoryListener inventoryListener
            = new IabHelper.QueryInventoryListener() {

        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            String tag = logTag;

            // have we been disposed of in the meantime? If so, quit.
            if (MainActivity.billingHelper == null) return;

            if (!result.isFailure()) {
                Purchase monthlyPurchase = inventory.getPurchase("monthly_subscription_new");
                Purchase yearlyPurchase = inventory.getPurchase("yearly_subscription_new");
                if (monthlyPurchase != null && monthlyPurchase.isAutoRenewing()) {
                    MainActivity.activeSku = "monthly_subscription_new";
                    MainActivity.isAutoRenewing = true;
                } else if (yearlyPurchase != null && yearlyPurchase.isAutoRenewing()) {
                    MainActivity.activeSku = "yearly_subscription_new";
                    MainActivity.isAutoRenewing = true;
                } else {
                    MainActivity.activeSku = "";
                    MainActivity.isAutoRenewing = false;
                }

                //Verify subscription validity
                hasActiveSubscription = (monthlyPurchase != null && isPurchaseValid(monthlyPurchase))
                        || (yearlyPurchase != null && isPurchaseValid(yearlyPurchase));
                tag  = logTag;
                String message = "User " + (hasActiveSubscription ? "HAS" : "DOES NOT HAVE")
                        + " active subscription.";
                // A subscriber is stored through PSApplication.saveActivationInfo. Otherwise the
                // stored option is overwritten with STATE_NONE, which also replaces a
                // code-activated value, and the menu is rebuilt.
                if (hasActiveSubscription) {
                    ActivationState activationInfo = new ActivationState();
                    activationInfo.setOption(ActivationState.STATE_SUBSCRIBED);
                    PSApplication.saveActivationInfo(activationInfo);
                }else {
                    SharedPreferences sharedPreferences = getSharedPreferences("state_shared_preferences",
                            Context.MODE_PRIVATE);

                    sharedPreferences.edit().putInt("current_active_option", ActivationState.STATE_NONE)
                            .apply();

                    refreshNavigationMenu();
                }


            } else {
                // Returns before checkPermissionsAndInitialize, so a failed query does not
                // continue startup from this listener.
                showBillingError("Failed to query inventory: " + result);
                return;
            }

            //Check if user has a subscription or has already activated with a used code.
            checkPermissionsAndInitialize();

            tag = logTag;

        }
    };


    /**
     * On API level M and above without both storage permissions, it requests them with code 1 and
     * stops there; onRequestPermissionsResult then adds InitializeFragment or finishes the
     * activity. Otherwise it adds InitializeFragment at once. This code 1 goes to
     * onRequestPermissionsResult, not to the activity-result code 1 in onActivityResult.
     */
    private void checkPermissionsAndInitialize() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!hasPermissions(this, storagePermissions)) {
                // We don't have permission so prompt the user
                ActivityCompat.requestPermissions(
                        this,
                        storagePermissions,
                        1
                );
            } else {
                navigationManagerRef.get().addFragment(InitializeFragment.newInstance());
            }
        } else {
            navigationManagerRef.get().addFragment(InitializeFragment.newInstance());
        }
    }

    /**
     * Returns true for any purchase, so in inventoryListener hasActiveSubscription comes down to
     * whether either purchase exists.
     */
    boolean isPurchaseValid(Purchase purchase) {
        // IabHelper has already checked the signature of every purchase it reports.
        return true;
    }

    // Listener that's called when we finish a purchase flow. We look at the purchase
    // and give the user what he or she has paid for.
    IabHelper.PurchaseFinishedListener purchaseFinishedListener = new IabHelper.PurchaseFinishedListener() {
        // Any failure result returns without a message. Only the two subscription SKUs take
        // effect. They set the static state, store STATE_SUBSCRIBED, rebuild the menu, call
        // setTrialExpiredAlarm(false), hide the ad, finish an open ActivationCodeActivity and hide
        // the trial banner.
        @Override
        public void onPurchaseFinished(IabResult result, Purchase purchase) {
            String tag = logTag;
            String message = "Purchase finished: " + result + ", purchase: " + purchase;


            // if we were disposed of in the meantime, quit.
            if (MainActivity.billingHelper == null) return;

            if (result.isFailure()) {
                return;
            }
            if (!isPurchaseValid(purchase)) {
                showBillingError(getString(R.string.error_authentication));
                return;
            }

            tag = logTag;
            if (purchase.getSku().equals("monthly_subscription_new")
                    || purchase.getSku().equals("yearly_subscription_new")) {

                tag = logTag;

                showAlertDialog(getString(R.string.thank_you_for_subscription));

                hasActiveSubscription = true;
                isAutoRenewing = purchase.isAutoRenewing();
                activeSku = purchase.getSku();


                SharedPreferences sharedPreferences = getSharedPreferences(
                        "state_shared_preferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();


                editor.putInt("current_active_option", ActivationState.STATE_SUBSCRIBED);
                // commit writes synchronously, so any preference read by the refreshNavigationMenu
                // call after it already sees STATE_SUBSCRIBED.
                initNavigationDrawer();
                editor.commit();

                refreshNavigationMenu();

                PSApplication.setTrialExpiredAlarm(false);
                if (adView != null) {
                    adView.setVisibility(View.GONE);
                }
                // NavigationManager may hold a running ActivationCodeActivity, and it is closed
                // once the user is subscribed.
                if (NavigationManager.getInstance().getActivationCodeActivity() != null) {
                    NavigationManager.getInstance().getActivationCodeActivity().finish();
                }

                hideTrialView();
            }

        }
    };

    /**
     * The OK button has a null listener, so pressing it only dismisses the dialog.
     */
    void showAlertDialog(String message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(message);
        alert.setNeutralButton("OK", null);
        // Showing Alert Dialog
        alert.create().show();
    }

    /**
     * Each dialog opens unless its FeatureFlags flag is set, so all three can open at once. Both
     * buy options go through launchSubscription with the matching SKU. The activation code is sent
     * with the device id through ApiClient.registerCode, and the result is not handled here.
     */
    public void showStartupDialogs() {
        if (!FeatureFlags.aboutDialogClosed) {
            AboutDialog aboutDialog = new AboutDialog(this);
            aboutDialog.show();
        }


        if (!FeatureFlags.buyDialogClosed) {
            /* Open upgrade dialog*/
            BuyNowDialog buyDialog = new BuyNowDialog(this, new BuyNowDialog.SubscriptionListener() {
                @Override
                public void onMonthlySelected() {
                    launchSubscription("monthly_subscription_new");
                }

                @Override
                public void onYearlySelected() {
                    launchSubscription("yearly_subscription_new");
                }
            });
            buyDialog.show();
        }


        if (!FeatureFlags.activationDialogClosed) {
            /* Open Activation Dialog */
            ActivationCodeDialog activationCodeDialog = new ActivationCodeDialog(this,
                    new ActivationCodeDialog.ActivationListener() {
                        @Override
                        public void onActivate(String activationCode) {
                            String androidId = PSApplication.readDeviceId();
                            new ApiClient(getApplicationContext()).registerCode(activationCode, androidId);
                        }
                    });
            activationCodeDialog.show();
        }
    }

    /**
     * Trims the NavigationManager stack before closing the drawer, so it depends on
     * navigationManagerRef being set in onCreate.
     */
    public void closeNavigationDrawer() {
        navigationManagerRef.get().trimStack();
        drawer.closeDrawer(navigationView);

    }

    /**
     * Errors are dropped whenever isResumed is false, that is, between onPause and the next
     * onResume.
     */
    void showBillingError(String billingError) {
        if(isResumed) {
            showAlertDialog("Error: " + billingError);
        }

    }

    /**
     * INVISIBLE keeps the toolbar's space in the layout, unlike GONE.
     */
    public void hideToolbar() {
        if (toolbar != null) {
            toolbar.setVisibility(View.INVISIBLE);
        }
    }

    public void showToolbar() {
        if (toolbar != null) {
            toolbar.setVisibility(View.VISIBLE);
        }
    }

    /*
     **** Getters and Setters *********
     */
    public FrameLayout getAppFrame() {
        return appFrame;
    }

    /**
     * Returns null when contentFrame is not bound, when the frame holds no fragment, or when its
     * fragment is not a BaseFragment.
     */
    public BaseFragment getCurrentFragment() {
        if (contentFrame != null) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.contentFrame);
            if (fragment != null && fragment instanceof BaseFragment) {
                return (BaseFragment) fragment;
            }
        }
        return null;
    }


    public DrawerLayout getDrawer() {
        return drawer;
    }

    public ViewGroup getContentFrame() {
        return contentFrame;
    }

    /**
     * The reference is static and weak; onCreate fills it from NavigationManager.getInstance.
     */
    public NavigationManager getNavigationManager() {
        return navigationManagerRef.get();
    }

    /**
     * Builds a plain request with no extra targeting; onCreate uses it when showAdView is set.
     */
    public AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    public AdView getAdView() {
        return adView;
    }

    /**
     * Applies the locale stored under "saved_locale" (default "en") before the activity's
     * resources are used. Above API level N it attaches a configuration context wrapped by
     * ViewPump and returns. On N and below, it wraps the base and then pushes the configuration
     * into the resources. Example: "de" saved on API level 28 gives a context with a German
     * configuration.
     */
    @Override
    protected void attachBaseContext(Context base) {
        final String default_lang = "en";
        final SharedPreferences lansharedPreferences = base.getSharedPreferences("state_shared_preferences", MODE_PRIVATE);
        final String current_lang = lansharedPreferences.getString("saved_locale", default_lang);
        Locale locale = new Locale(current_lang);
        Locale.setDefault(locale);
        final Configuration configuration = base.getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocale(locale);


            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                super.attachBaseContext(ViewPumpContextWrapper.wrap(base.createConfigurationContext(configuration)));

                return;
            }
        } else {
            configuration.locale = locale;
        }
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());

    }

    /**
     * Hides the banner without animation and without writing "issued_warning".
     */
    public void hideTrialView() {
        if (trialView != null) {
            trialView.setVisibility(View.GONE);
        }
    }

    /**
     * Animates the banner out and commits "issued_warning" as true; onCreate sets it back to false
     * on every fresh start.
     */
    @OnClick(R.id.close_trial_dialog)
    public void closeTrialDialog(View view) {
        if (trialView != null) {
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.dialog_out);
            trialView.clearAnimation();
            trialView.setAnimation(animation);
            trialView.animate();
            trialView.setVisibility(View.GONE);
            SharedPreferences sharedPreferences = getSharedPreferences(
                    "state_shared_preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("issued_warning", true);
            editor.commit();

        }
    }

    /**
     * LOCK_MODE_LOCKED_CLOSED stops swipes from opening the drawer; onNewIntent unlocks it again.
     */
    public void lockDrawer() {
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Replaces the adapter with one built from NavigationMenu's current items; unlike
     * initNavigationDrawer, it does not call setSelectedMenuItem.
     */
    public void refreshNavigationMenu() {
        navigationAdapter = new NavigationAdapter(PSApplication.getAppContext(),
                new NavigationMenu(this).getItems());
        navigationViewList.setAdapter(navigationAdapter);
    }

    /**
     * Opens the same buy dialog as showStartupDialogs and hides the banner, but unlike the close
     * button it does not write "issued_warning".
     */
    @OnClick(R.id.upgrade_button)
    public void goToUpgrade(View view) {
        BuyNowDialog buyDialog = new BuyNowDialog(this, new BuyNowDialog.SubscriptionListener() {
            @Override
            public void onMonthlySelected() {
                launchSubscription("monthly_subscription_new");
            }

            @Override
            public void onYearlySelected() {
                launchSubscription("yearly_subscription_new");
            }
        });
        buyDialog.show();
        if (trialView != null) {
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.dialog_out);
            trialView.clearAnimation();
            trialView.setAnimation(animation);
            trialView.animate();
            trialView.setVisibility(View.GONE);

        }
    }

    /**
     * Needs navigationAdapter to be non-null, so it must come after initNavigationDrawer.
     */
    public void setSelectedMenuItem(int item) {
        navigationAdapter.setSelectedPosition(item);
    }

    /**
     * Queries through the same inventoryListener, so a successful result also calls
     * checkPermissionsAndInitialize again.
     */
    @Override
    public void onPurchasesUpdated() {
        try {

            billingHelper.queryInventoryAsync(inventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            showBillingError("Error querying inventory. Another async operation in progress.");
        }
    }

    /**
     * Swiping up dismisses the banner just like the close button. A value of -1 means the trial
     * has expired. Example: 5 shows "(5" followed by the days-remaining string and ")". When
     * interstitials are on, the ad-removal message replaces the day count.
     */
    public void showTrialBanner(int remainingDays) {
        //set the banner swipe event
        trialView.setOnTouchListener(new SwipeTouchListener(this) {
            @Override
            public void onSwipeRight() {

            }

            @Override
            public void onSwipeLeft() {

            }

            @Override
            public void onSwipeUp() {
                if (trialView != null) {
                    Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.dialog_out);
                    trialView.clearAnimation();
                    trialView.setAnimation(animation);
                    trialView.animate();
                    trialView.setVisibility(View.GONE);
                    SharedPreferences sharedPreferences = getSharedPreferences(
                            "state_shared_preferences", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("issued_warning", true);
                    editor.commit();

                }
            }

            @Override
            public void onSwipeDown() {

            }

        });
        String remainingDaysString = "";
        if (!InterstitialConfig.showInterstitials) {
            if (remainingDays != -1) {
                String strRemainingDays = "(" + remainingDays + getString(R.string.days_of_trial_remaining) + ")";
                remainingDaysString = strRemainingDays;
            } else remainingDaysString = "(" + getString(R.string.your_free_trial_has_expired) + ")";
            trialViewMessage.setText(R.string.get_the_full_version_now);
            remainingDaysView.setText(remainingDaysString);
            remainingDaysView.setVisibility(View.VISIBLE);
        } else {
            trialViewMessage.setText(R.string.remove_all_ads_with_the_premium_version);
            remainingDaysView.setVisibility(View.GONE);
        }

        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.dialog_in);
        trialView.setVisibility(View.VISIBLE);
        trialView.clearAnimation();
        trialView.setAnimation(animation);
        trialView.animate();
    }

    /**
     * Returns true only when it actually closed an open drawer, so callers can tell whether the
     * event was used.
     */
    public boolean closeDrawerIfOpen() {
        if (drawer != null && drawer.isDrawerOpen(navigationView)) {
            drawer.closeDrawer(navigationView);
            return true;
        }
        return false;
    }

    /**
     * The billing helper handles the result first, covering request 10001 from launchPurchaseFlow.
     * An unhandled code 1 with RESULT_OK stores the returned URI under "selected_document_tree",
     * so that result must carry data with a URI.
     */
    @Override
        public void onActivityResult ( int requestCode, int resultCode, Intent data){
            // playStoreBillingHelper result handle
            if (billingHelper == null || !billingHelper.handleActivityResult(requestCode, resultCode, data)) {

                if (requestCode == 1 && resultCode == Activity.RESULT_OK) {

                    SharedPreferences sharedPreferences = getSharedPreferences(
                            "state_shared_preferences", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("selected_document_tree", data.getData().toString());
                    editor.commit();
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }


        /**
         * Order matters: an open drawer only closes. Otherwise the current fragment may handle the
         * press, and NavigationManager handles it when there is no fragment or the fragment does
         * not.
         */
        @Override
        public void onBackPressed () {

            if (drawer.isDrawerOpen(Gravity.START)) {
                drawer.closeDrawer(Gravity.START);
                return;
            }
            BaseFragment fragment = getCurrentFragment();
            if (fragment == null) {
                navigationManagerRef.get().handleBackPress();
            } else {

                if (!fragment.isBackPressHandled()) {
                    navigationManagerRef.get().handleBackPress();
                }
            }
        }


        /**
         * The views must be bound before the toolbar and drawer are used, and navigationManagerRef
         * must be set before showStartupDialogs or any billing callback uses it. A fresh start
         * resets "issued_warning" and starts billing, which leads on to initialization. A
         * recreated activity starts no billing setup and initializes here only when the saved top
         * fragment was "null".
         */
        @Override
        protected
        void onCreate (Bundle savedInstanceState){
            super.onCreate(savedInstanceState);

            Fabric.with(this, new Crashlytics());
            setContentView(R.layout.activity_main);
            unbinder = ButterKnife.bind(this);
            setSupportActionBar(toolbar);

            // Give current activity a toolbar
            setTitle("");


            // onDrawerClosed is overridden with an empty body, so the toggle's own closed handling
            // does not run. Opening the drawer redraws the menu items.
            ActionBarDrawerToggle toggle =
                    new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
                        @Override
                        public void onDrawerClosed(View view) {
                        }

                        @Override
                        public void onDrawerOpened(View drawerView) {

                            super.onDrawerOpened(drawerView);
                            if (navigationAdapter != null) {
                                navigationAdapter.notifyDataSetChanged();
                            }

                        }
                    };
            drawer.setDrawerListener(toggle);
            toggle.syncState();


            if (savedInstanceState != null) {
                // Restores the position saved in onSaveInstanceState; initNavigationDrawer applies
                // it next.
                selectedMenuItem = savedInstanceState.getInt("selectedMenuItem");
            }

            deeplinkTarget = getIntent().getIntExtra("deeplink", 0);

            initNavigationDrawer();
            navigationManagerRef = new WeakReference<>(NavigationManager.getInstance());
            navigationManagerRef.get().setMainActivity(this);


            showStartupDialogs();

            //Default state
            SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(
                    "state_shared_preferences", Context.MODE_PRIVATE);

            if (savedInstanceState == null) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("issued_warning", false);
                editor.commit();

                initBilling();
            }

            // The ad starts hidden and is shown and loaded only when the static showAdView is
            // true.
            adView = findViewById(R.id.adView);
            adView.setVisibility(View.GONE);

            if (showAdView) {
                adView.setVisibility(View.VISIBLE);
                AdRequest adRequest = buildAdRequest();
                adView.loadAd(adRequest);
            }

            // onDestroy writes "saved_top_fragment"; "firstStart" is the default when it has never
            // been written, and the check ignores case.
            String topFragment = sharedPreferences.getString("saved_top_fragment", "firstStart");

            if (topFragment.equalsIgnoreCase("null")) {
                navigationManagerRef.get().fragmentStack.clear();
                // Without saved state, initBilling's listeners initialize.
                if (savedInstanceState != null) checkPermissionsAndInitialize();
            }

        }

        /**
         * Stores the current fragment's simple class name, or "null", for the next onCreate. It
         * then unbinds the views, detaches from NavigationManager, unregisters the receiver and
         * disposes of the static helper. Nulling the helper makes pending billing listeners return
         * early through their null checks.
         */
        @Override
        protected
        void onDestroy () {
            if (adView != null && InterstitialConfig.showInterstitials) {
                adView.destroy();
            }

            //Keep current fragment to be navigated in case of back
            SharedPreferences sharedPreferences = getSharedPreferences(
                    "state_shared_preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            if (getCurrentFragment() != null) {
                editor.putString("saved_top_fragment"
                        , getCurrentFragment().getClass().getSimpleName());
            } else {
                editor.putString("saved_top_fragment"
                        , "null");
            }
            editor.commit();

            unbinder.unbind();
            navigationManagerRef.get().setMainActivity(null);

            if(purchaseReceiver != null){
                unregisterReceiver(purchaseReceiver);
            }

            if (billingHelper != null) {
                try {
                    billingHelper.dispose();
                    billingHelper = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            super.onDestroy();
        }

        /**
         * setIntent makes later getIntent calls see the new extras. With no deeplink, an
         * initialized screen with a visible toolbar is reset to MainFragment with tag 0 and its
         * drawer is unlocked; users in the none, locked or trial state are also sent to
         * ActivationCodeActivity. Otherwise InitializeFragment is pushed. A nonzero deeplink is
         * only stored.
         */
        @Override
        protected void onNewIntent(Intent intent){
            setIntent(intent);
            deeplinkTarget = getIntent().getIntExtra("deeplink", 0);

            if (deeplinkTarget == 0) {
                if(InitializeFragment.initialized && getCurrentFragment() != null
                        && toolbar.getVisibility() == View.VISIBLE) {
                    MainFragment mainFragment = MainFragment.newInstance();
                    Bundle bundle = new Bundle();
                    bundle.putInt("tag", 0);
                    mainFragment.setArguments(bundle);

                    getNavigationManager().fragmentStack.clear();
                    getNavigationManager().addFragment(mainFragment);

                    drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    ActivationState activationInfo = PSApplication.getActivationInfo();
                    if (activationInfo.getOption() == ActivationState.STATE_NONE
                            || activationInfo.getOption() == ActivationState.STATE_LOCKED
                            || activationInfo.getOption() == ActivationState.STATE_TRIAL) {
                        startActivity(new Intent(this, ActivationCodeActivity.class));

                    }
                } else {
                    getNavigationManager().pushFragment(InitializeFragment.newInstance(),
                            "InitializeFragment", true, 0, 0);
                }
            }
        }

        /**
         * isResumed goes false first, so any billing error reported from here on is not shown.
         */
        @Override
        protected
        void onPause () {
            isResumed = false;
            if (adView != null && InterstitialConfig.showInterstitials) {
                adView.pause();
            }
            super.onPause();
        }

        /**
         * Only the first result is checked, so grants of [GRANTED, DENIED] still add
         * InitializeFragment. An empty result array, as from an interrupted request, finishes the
         * activity.
         */
        @Override
        public void onRequestPermissionsResult ( int requestCode, String permissions[], int[] grantResults){
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);

            if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                navigationManagerRef.get().addFragment(InitializeFragment.newInstance());
            } else { //If permissions are not granted then do not continue
                finish();
            }
        }

        /**
         * isResumed is set after super.onResume and after the ad resumes, so error dialogs are
         * allowed from this point on.
         */
        @Override
        protected
        void onResume () {
            super.onResume();

            if (adView != null && InterstitialConfig.showInterstitials) {
                adView.resume();
            }
            isResumed = true;
        }

        /**
         * Saves the adapter's selected position under "selectedMenuItem", which onCreate reads
         * back when the activity is recreated.
         */
        @Override
        protected void onSaveInstanceState(Bundle savedInstanceState){
            super.onSaveInstanceState(savedInstanceState);
            if (navigationAdapter != null) {
                savedInstanceState.putInt("selectedMenuItem", navigationAdapter.getSelectedPosition());
            }
        }

}
