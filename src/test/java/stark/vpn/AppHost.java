package stark.vpn;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.privatewifi.pwfvpnsdk.PwfAPIService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVpnService;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import host.BackendServer;
import stark.vpn.initialize.InitializeFragment;
import stark.vpn.main.MainFragment;
import stark.vpn.menu.NavigationItem;

/**
 * The host's part of a run, as a device and its store app would do it: the backend replacement with
 * the app's label enabled and the address setting pointing at it, the binders of the VPN SDK and
 * billing stand-ins, the device id and the storage permission. Then it launches MainActivity and runs the looper.
 */
public class AppHost {
    public final BackendServer backend;
    public final PwfAPIService vpn;
    public final InAppBillingService billing;
    public final Application app = RuntimeEnvironment.getApplication();
    public ActivityController<MainActivity> controller;

    public AppHost() throws Exception {
        this(true);
    }

    public AppHost(boolean labelEnabled) throws Exception {
        backend = new BackendServer();
        if (labelEnabled) backend.enableLabel("18003");
        backend.setCountry("127.0.0.1", "DE");
        backend.publish("stark.vpn", "2.1.0");
        System.setProperty("stark.vpn.backend", backend.address());
        System.setProperty("stark.vpn.store", backend.storeAddress());
        // A new Application each run, but the singletons of the previous run are still there.
        for (Class<?> type : new Class<?>[]{NavigationManager.class, stark.vpn.service.PwfVpnManager.class,
                stark.vpn.service.PlayStoreProvider.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        InitializeFragment.initialized = false;
        MainActivity.activeSku = "no_subscription";
        MainActivity.hasActiveSubscription = false;
        MainActivity.isAutoRenewing = false;

        vpn = Robolectric.buildService(PwfAPIService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PwfAPIService.class), vpn.onBind(null));
        billing = Robolectric.buildService(InAppBillingService.class).create().get();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", InAppBillingService.class.getName()), billing.onBind(bind));
        ShadowVpnService.setPrepareResult(null); // the user has allowed this app's VPN
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Launches MainActivity and runs the looper until the main screen shows. */
    public MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idleUntil(() -> controller.get().getCurrentFragment() instanceof MainFragment
                && controller.get().getCurrentFragment().getView() != null);
        return controller.get();
    }

    public SharedPreferences prefs() {
        return app.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
    }

    /** The text of a view of the running MainActivity. */
    public String text(int id) {
        return ((TextView) controller.get().findViewById(id)).getText().toString();
    }

    /** A tap, then the looper once (ButterKnife's click debounce posts to it). */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Chooses the drawer entry with this title. */
    public void chooseDrawerEntry(String title) {
        ListView list = controller.get().findViewById(R.id.lst_menu_items);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((NavigationItem) list.getAdapter().getItem(i)).getData().title.equals(title)) {
                list.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no drawer entry " + title);
    }

    /** Runs the main looper, with its clock following real time, until done (at most 20 s). */
    public static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts of the visible text views under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        if (root.getVisibility() != View.VISIBLE) return texts;
        if (root instanceof TextView && ((TextView) root).getText().length() > 0) {
            texts.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return texts;
    }

    public void stop() {
        backend.stop();
    }
}
