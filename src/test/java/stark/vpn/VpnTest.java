package stark.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stark.vpn.dialog.LocationPickerDialog;
import stark.vpn.model.ActivationState;

/** The server list, connecting and disconnecting through the VPN SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VpnTest {
    private AppHost host;
    private MainActivity main;

    @After
    public void stop() {
        host.stop();
    }

    /** A subscribed user (set by the run itself: the billing stand-in sells nothing) back on the main screen. */
    private void startSubscribed() throws Exception {
        host = new AppHost();
        main = host.launch();
        // commit rather than apply writes the state synchronously, so it is stored before the
        // pause and resume that follow.
        host.prefs().edit().putInt("current_active_option", ActivationState.STATE_SUBSCRIBED).commit();
        host.controller.pause().resume();
        AppHost.idleUntil(() -> !host.text(R.id.selected_location_name).isEmpty());
    }

    private void pickAndConnect(String server) {
        AppHost.click(main.findViewById(R.id.select_vpn_location));
        LocationPickerDialog picker = (LocationPickerDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = picker.findViewById(R.id.locations);
        AppHost.idleUntil(() -> list.getChildCount() == 8);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Rows are matched by their text; for a name not in the list, nothing is clicked and
            // the next wait cannot succeed.
            if (((TextView) row.findViewById(R.id.location_name)).getText().toString().equals(server)) {
                row.performClick();
            }
        }
        // The SDK keeps whatever setCurrentCluster last got, so this shows that the pick reached
        // it.
        AppHost.idleUntil(() -> server.equals(host.vpn.getCurrentCluster()));
        AppHost.click(main.findViewById(R.id.button_connect_vpn));
        AppHost.idleUntil(() -> host.text(R.id.button_connect_vpn).equals(main.getString(R.string.deactivate)));
    }

    @Test
    public void theServerListFillsThePickerWithFlagsAndThePickGoesToTheSdk() throws Exception {
        startSubscribed();
        // BackendServer issues an account only when the /vpnapi/ form carries store=1, so a single
        // account shows that the subscribed state reached the backend.
        assertEquals(1, host.backend.accounts.size());
        AppHost.click(main.findViewById(R.id.select_vpn_location));
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.locations);
        AppHost.idleUntil(() -> list.getChildCount() == 8);
        View japan = list.getChildAt(6);
        assertEquals("Japan - Tokyo", ((TextView) japan.findViewById(R.id.location_name)).getText().toString());
        ImageView flag = japan.findViewById(R.id.location_flag);
        // The NATIVE graphics mode on the class is what makes the bitmap hold real pixels to
        // compare.
        assertEquals(Color.rgb(0xBC, 0x00, 0x2D), ((BitmapDrawable) flag.getDrawable()).getBitmap().getPixel(1, 1));
        japan.performClick();
        AppHost.idleUntil(() -> host.text(R.id.selected_location_name).equals("Japan - Tokyo"));
        assertEquals("Japan - Tokyo", host.vpn.getCurrentCluster());
    }

    @Test
    public void connectingShowsTheServerRegionTimeAndPublicIpAndDisconnectingClearsThem() throws Exception {
        startSubscribed();
        pickAndConnect("Japan - Tokyo");
        assertEquals(View.VISIBLE, main.findViewById(R.id.location_asia_east).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.location_europe).getVisibility());
        assertEquals("Japan - Tokyo", host.text(R.id.virtual_location));
        // BackendServer answers its ip paths with the caller's address, and on its loopback socket
        // that address is 127.0.0.1.
        AppHost.idleUntil(() -> host.text(R.id.virtual_ip).equals("127.0.0.1"));
        // The timer must read one to nine seconds: started, but the wait stayed short.
        AppHost.idleUntil(() -> host.text(R.id.connection_time).matches(".* : 00:00:0[1-9]"));

        AppHost.click(main.findViewById(R.id.button_connect_vpn));
        AppHost.idleUntil(() -> host.text(R.id.connection_time).equals(main.getString(R.string.not_connected)));
        assertEquals(main.getString(R.string.activate), host.text(R.id.button_connect_vpn));
        assertEquals("- - -", host.text(R.id.virtual_ip));
        assertEquals("- - -", host.text(R.id.virtual_location));
        assertEquals(View.GONE, main.findViewById(R.id.location_asia_east).getVisibility());
    }

    @Test
    public void withoutALicenceTheAccountIsRefusedAndTheFailureToastShows() throws Exception {
        // No subscribed state is written here, and BackendServer refuses every licence request.
        host = new AppHost();
        main = host.launch();
        AppHost.idleUntil(() -> ShadowToast.showedToast(main.getString(R.string.vpn_setup_failed_check_internet)));
        assertTrue(host.backend.accounts.isEmpty());
        assertEquals("", host.text(R.id.selected_location_name));
    }

    @Test
    public void anErrorStatusForTheAccountShowsTheFailureToastAndEndsTheProgress() throws Exception {
        host = new AppHost();
        main = host.launch();
        // The property is set after launch, so it bears on the requests made after the pause and
        // resume below.
        System.setProperty("stark.vpn.backend", host.backend.address() + "down/"); // every path answers 404
        host.controller.pause().resume();
        AppHost.idleUntil(() -> ShadowToast.showedToast(main.getString(R.string.not_available_in_trial)));
        // The progress bar must be gone once the failure toast shows.
        assertEquals(View.GONE, main.findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void withAutoReconnectADropThatTheUserDidNotAskForReconnects() throws Exception {
        startSubscribed();
        // Set before connecting, so the setting is already on when the drop comes.
        host.prefs().edit().putBoolean("auto_reconnect", true).commit();
        pickAndConnect("Germany - Frankfurt");
        AppHost.idleUntil(() -> host.text(R.id.connection_time).matches(".* : 00:00:0[1-9]"));

        // dropConnection goes through vpnDeactivate, clearing activated and posting DEACTIVATING,
        // the same path a user's disconnect takes.
        host.vpn.dropConnection();
        // activated becomes true again only through a new vpnActivate call, and then only while
        // the SDK holds an account.
        AppHost.idleUntil(host.vpn::isActivated);
        // A reading of three to nine seconds, later than the first wait's, shows the timer running
        // after the reconnect.
        AppHost.idleUntil(() -> host.text(R.id.connection_time).matches(".* : 00:00:0[3-9]"));
        assertEquals(main.getString(R.string.deactivate), host.text(R.id.button_connect_vpn));
        assertNotEquals(main.getString(R.string.not_connected), host.text(R.id.connection_time));
    }
}
