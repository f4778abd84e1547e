/*
 * Covers MainActivity start-up: registering the installation with the backend, the initialize
 * screen shown when the label is disabled or the backend is down, and how a new intent resets
 * navigation. Tests that must watch the initialize screen build the activity themselves rather
 * than call AppHost.launch, which waits for the main screen. Each test stops the backend
 * afterwards.
 */
package stark.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stark.vpn.initialize.InitializeFragment;
import stark.vpn.main.MainFragment;
import stark.vpn.model.ActivationState;

/** Start-up and re-entry, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    private AppHost host;

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void startRegistersTheInstallationAndShowsTheMainScreenWithRealIpAndCountry() throws Exception {
        host = new AppHost();
        MainActivity main = host.launch();
        AppHost.idleUntil(() -> !host.text(R.id.real_location).isEmpty());

        // Exactly one installation is registered, and its mac field holds the device id AppHost
        // placed in Settings.Secure.
        assertEquals(1, host.backend.installations.size());
        assertEquals("a1b2c3d4e5f60718", host.backend.installations.get(0).get("mac"));
        assertEquals("127.0.0.1", host.text(R.id.ip));
        // The backend's country code for the local address is shown as the country's display name.
        assertEquals("Germany", host.text(R.id.real_location));
        // The licence server refuses: no licence is stored and the activation screen opens.
        assertEquals(ActivationState.STATE_NONE, host.prefs().getInt("current_active_option", 0));
        assertEquals(ActivationCodeActivity.class.getName(),
                shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDisabledLabelStaysOnTheInitializeScreen() throws Exception {
        // Passing false leaves the label disabled, so the initialize screen shows the disabled
        // message and stays even after registration has finished.
        host = new AppHost(false);
        host.controller = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = host.controller.get();
        AppHost.idleUntil(() -> main.getCurrentFragment() instanceof InitializeFragment
                && main.getString(R.string.application_disabled).equals(
                host.text(R.id.message)));
        AppHost.idleUntil(() -> host.backend.installations.size() == 1);
        assertTrue(main.getCurrentFragment() instanceof InitializeFragment);
    }

    @Test
    public void leavingTheInitializeScreenOfADisabledLabelBeforeRegistrationEndsDoesNotCrash() throws Exception {
        host = new AppHost(false);
        host.controller = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();
        AppHost.idleUntil(() -> host.controller.get().getCurrentFragment() instanceof InitializeFragment);
        // Back and destroy happen while registration may still be running, so its result arrives
        // after the activity is gone; the test expects no crash and is_app_valid ending false.
        host.controller.get().onBackPressed();
        host.controller.pause().stop().destroy();
        AppHost.idleUntil(() -> host.prefs().getBoolean("is_app_registered", false));
        // One more looper pass runs anything the registration result posted after the activity was
        // destroyed.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(host.prefs().getBoolean("is_app_valid", true));
    }

    @Test
    public void withNoServerTheInstallationIsNotRegisteredAndTheAppBacksOut() throws Exception {
        host = new AppHost();
        // Stopping the backend before the activity exists makes registration fail, so the failure
        // message shows and the activity finishes.
        host.backend.stop();
        host.controller = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = host.controller.get();
        AppHost.idleUntil(() -> main.getString(R.string.unable_to_register_installation).equals(
                host.text(R.id.message)));
        AppHost.idleUntil(main::isFinishing);
    }

    @Test
    public void aNewIntentResetsToTheMainScreenOnceInitialized() throws Exception {
        host = new AppHost();
        MainActivity main = host.launch();
        host.chooseDrawerEntry(main.getString(R.string.settings));
        while (shadowOf(host.app).getNextStartedActivity() != null) ;

        // Earlier activity starts were drained just above, so the activation screen checked below
        // is the one this new intent opens; the fragment stack is cut back to the main screen
        // alone.
        host.controller.newIntent(new Intent(host.app, MainActivity.class));
        AppHost.idleUntil(() -> main.getCurrentFragment() instanceof MainFragment);
        assertEquals(1, main.getNavigationManager().fragmentStack.size());
        assertEquals(ActivationCodeActivity.class.getName(),
                shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNewIntentBeforeInitializationShowsTheInitializeScreen() throws Exception {
        host = new AppHost();
        host.controller = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();
        // The new intent arrives right after setup, before initialization is done, so the
        // initialize screen is what shows.
        host.controller.newIntent(new Intent(host.app, MainActivity.class));
        AppHost.idleUntil(() -> host.controller.get().getCurrentFragment() instanceof InitializeFragment);
    }
}
