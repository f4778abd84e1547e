/*
 * Walks the navigation drawer and the Settings, Update and About screens, each starting from a
 * MainActivity that AppHost has brought to the main screen. Entries are chosen through
 * AppHost.chooseDrawerEntry and the shown screen is read from getCurrentFragment. Fragment changes
 * and backend replies arrive on the main looper, hence the many idleUntil waits. Licence-dependent
 * content is set by writing licence keys into shared preferences and then refreshing or reopening
 * the screen.
 */
package stark.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stark.vpn.dialog.AboutDialog;
import stark.vpn.main.MainFragment;
import stark.vpn.model.ActivationState;
import stark.vpn.settings.SettingsFragment;
import stark.vpn.update.UpdateFragment;

/** Settings, Update, About and the navigation drawer. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private AppHost host;
    private MainActivity main;

    @After
    public void stop() {
        host.stop();
    }

    /**
     * Reads a view inside a dialog, whose views live in the dialog's own window rather than the
     * activity's view tree.
     */
    private String text(android.app.Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void theDrawerPushesAndHighlightsScreensAndBackPopsThenExits() throws Exception {
        host = new AppHost();
        main = host.launch();
        ListView drawer = main.findViewById(R.id.lst_menu_items);
        assertEquals(6, drawer.getAdapter().getCount());

        host.chooseDrawerEntry(main.getString(R.string.settings));
        AppHost.idleUntil(() -> main.getCurrentFragment() instanceof SettingsFragment);
        // Entry 1 of the drawer is the Settings entry, and it is marked active once that screen
        // shows.
        assertTrue(((stark.vpn.menu.NavigationItem) drawer.getAdapter().getItem(1)).isActive());
        host.chooseDrawerEntry(main.getString(R.string.update_menu));
        AppHost.idleUntil(() -> main.getCurrentFragment() instanceof UpdateFragment);

        // Back from Update lands on the main screen, not on Settings.
        main.onBackPressed();
        AppHost.idleUntil(() -> main.getCurrentFragment() instanceof MainFragment);
        // Back with the drawer open only closes the drawer.
        main.getDrawer().openDrawer(Gravity.START, false);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        // The drawer closes by animation, so each pass of the wait steps it forward until it
        // reports closed.
        AppHost.idleUntil(() -> {
            main.getDrawer().computeScroll(); // what each drawn frame does while the drawer slides
            return !main.getDrawer().isDrawerOpen(Gravity.START);
        });
        assertTrue(main.getCurrentFragment() instanceof MainFragment);
        // With the drawer closed and the main screen showing, back finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());

        // With a licence the activation and buy entries are gone.
        host.prefs().edit().putInt("current_active_option", ActivationState.STATE_CODE_ACTIVATED).commit();
        // After a code-activated licence is stored, refreshing the menu leaves four entries, two
        // fewer than the six without a licence.
        main.refreshNavigationMenu();
        assertEquals(4, drawer.getAdapter().getCount());
    }

    @Test
    public void settingsAreSavedAndShownAgainAndTheLanguageRestartsTheApp() throws Exception {
        host = new AppHost();
        main = host.launch();
        host.chooseDrawerEntry(main.getString(R.string.settings));
        AppHost.idleUntil(() -> main.getCurrentFragment() instanceof SettingsFragment
                && main.getCurrentFragment().getView() != null);
        // Ad blocking and auto reconnect are toggled while data compression is left alone; leaving
        // Settings and reopening it builds a new view from the saved values.
        AppHost.click(main.findViewById(R.id.checkbox_ad_blocking));
        AppHost.click(main.findViewById(R.id.checkbox_auto_reconnect));
        host.chooseDrawerEntry(main.getString(R.string.home));
        host.chooseDrawerEntry(main.getString(R.string.settings));
        AppHost.idleUntil(() -> main.getCurrentFragment() instanceof SettingsFragment
                && main.getCurrentFragment().getView() != null);
        assertTrue(((CheckBox) main.findViewById(R.id.checkbox_ad_blocking)).isChecked());
        assertFalse(((CheckBox) main.findViewById(R.id.checkbox_data_compression)).isChecked());
        assertTrue(((CheckBox) main.findViewById(R.id.checkbox_auto_reconnect)).isChecked());

        ((Spinner) main.findViewById(R.id.languages_dropdown)).setSelection(1);
        AppHost.idleUntil(() -> "es".equals(host.prefs().getString("saved_locale", "")));
        AppHost.idleUntil(main::isDestroyed);
        // The controller hands out the recreated activity, which must be a different instance from
        // the destroyed one.
        MainActivity restarted = host.controller.get();
        assertTrue(restarted != main);
        ListView drawer = restarted.findViewById(R.id.lst_menu_items);
        assertEquals("Inicio", ((stark.vpn.menu.NavigationItem) drawer.getAdapter().getItem(0)).getData().title);
    }

    @Test
    public void updateShowsBothVersionsAndItsButtonToastsOrOpensTheStorePage() throws Exception {
        host = new AppHost();
        main = host.launch();
        host.chooseDrawerEntry(main.getString(R.string.update_menu));
        // The installed version equals the published 2.1.0, so the status reads installed and the
        // button only shows a toast.
        AppHost.idleUntil(() -> host.text(R.id.text_second_line_2).equals(main.getString(R.string.update_status_installed)));
        assertEquals(main.getString(R.string.shield_version_text) + "2.1.0", host.text(R.id.text_first_line_2));
        AppHost.click(main.findViewById(R.id.button_update_app));
        AppHost.idleUntil(() -> ShadowToast.showedToast(main.getString(R.string.latest_version_already_installed)));

        // Publishing 2.2.0 makes the installed version older; reopening Update fetches it again
        // and the status reads not installed.
        host.backend.publish("stark.vpn", "2.2.0");
        host.chooseDrawerEntry(main.getString(R.string.home));
        host.chooseDrawerEntry(main.getString(R.string.update_menu));
        AppHost.idleUntil(() -> host.text(R.id.text_second_line_2).equals(main.getString(R.string.update_status_not_installed)));
        while (shadowOf(host.app).getNextStartedActivity() != null) ;
        // Earlier activity starts were drained just above, so the one awaited next comes from this
        // click: a VIEW intent whose id query parameter is the package name.
        AppHost.click(main.findViewById(R.id.button_update_app));
        AppHost.idleUntil(() -> shadowOf(host.app).peekNextStartedActivity() != null);
        Intent store = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("stark.vpn", store.getData().getQueryParameter("id"));
    }

    @Test
    public void aboutShowsTheLicenceOfACodeActivatedUser() throws Exception {
        host = new AppHost();
        main = host.launch();
        // The licence keys are written after launch and read when About opens: three devices, 30
        // months left shown as 2 years, only the date part of the activation time, and the
        // 20-character code split into four groups of five.
        host.prefs().edit().putInt("current_active_option", ActivationState.STATE_CODE_ACTIVATED)
                .putInt("current_active_months_left", 30).putInt("current_active_max_devices", 3)
                .putString("current_active_activation_date", "2026-03-04 10:11:12")
                .putString("active_code", "ABCDEFGHIJKLMNOPQRST").commit();
        host.chooseDrawerEntry(main.getString(R.string.about));
        AboutDialog about = (AboutDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.version) + "2.1.0 " + main.getString(R.string.pro), text(about, R.id.version));
        assertEquals("3 " + main.getString(R.string.devices) + " | 2 " + main.getString(R.string.years), text(about, R.id.license_validity));
        assertEquals("2026-03-04", text(about, R.id.activation_date));
        // This is the device id AppHost wrote into Settings.Secure.ANDROID_ID.
        assertEquals("a1b2c3d4e5f60718", text(about, R.id.android_id));
        assertEquals("ABCDE-FGHIJ-KLMNO-PQRST", text(about, R.id.license_number));
        TextView policy = about.findViewById(R.id.privacy_policy);
        // The privacy policy text holds exactly one URL span and has a movement method set, which
        // a TextView needs before its links respond to taps.
        assertEquals(1, ((Spanned) policy.getText()).getSpans(0, policy.length(), URLSpan.class).length);
        assertTrue(policy.getMovementMethod() != null);
    }
}
