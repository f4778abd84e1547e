/*
 * Robolectric tests that drive ActivationCodeDialog through AppHost: typing a code from the
 * activation screen, pasting one from the drawer entry, and ActivationCodeAction refusing to show
 * the entry once a code or subscription is active. Each test creates its own host, and the After
 * method stops it.
 */
package stark.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stark.vpn.dialog.ActivationCodeDialog;
import stark.vpn.menu.action.ActivationCodeAction;
import stark.vpn.model.ActivationState;

/** The activation code entry, from the activation screen and the drawer. */
@RunWith(RobolectricTestRunner.class)
public class ActivationCodeTest {
    /**
     * Assigned inside each test so stop() can release it afterwards.
     */
    private AppHost host;

    @After
    public void stop() {
        host.stop();
    }

    private EditText field(ActivationCodeDialog dialog, int id) {
        return dialog.findViewById(id);
    }

    @Test
    public void aTypedCodeGoesToRegistrationWhichRefusesIt() throws Exception {
        host = new AppHost();
        host.launch();
        // Needs the launched MainActivity, since the activate listener hands it to ApiClient.
        Robolectric.buildActivity(ActivationCodeActivity.class).setup();
        ActivationCodeDialog dialog = (ActivationCodeDialog) ShadowDialog.getLatestDialog();
        String[] parts = {"abcde", "fghij", "klmno", "pqrs"};
        int[] ids = {R.id.code_edit_text_1, R.id.code_edit_text_2, R.id.code_edit_text_3, R.id.code_edit_text_4};
        for (int i = 0; i < 4; i++) {
            // Focus must already sit on each field before it is filled, so filling a field moves
            // focus to the next one.
            assertTrue(field(dialog, ids[i]).hasFocus());
            field(dialog, ids[i]).setText(parts[i]);
        }
        // The last part has four characters, so the button stays off until the fifth is appended.
        assertFalse(dialog.findViewById(R.id.button_activate).isEnabled());
        field(dialog, R.id.code_edit_text_4).append("t");
        assertTrue(dialog.findViewById(R.id.button_activate).isEnabled());

        dialog.findViewById(R.id.button_activate).performClick();
        AppHost.idleUntil(() -> ShadowToast.showedToast(host.app.getString(R.string.unable_to_register_code)));
        // The lower-case input reaches the backend joined and upper-cased, and the refused
        // registration dismisses the entry.
        assertEquals("ABCDEFGHIJKLMNOPQRST", host.backend.registrationCodes.get(0));
        assertFalse(dialog.isShowing());
        // A refused code leaves the stored option at STATE_NONE.
        assertEquals(ActivationState.STATE_NONE, host.prefs().getInt("current_active_option", 0));
    }

    @Test
    public void aPastedCodeFillsTheFourFields() throws Exception {
        host = new AppHost();
        MainActivity main = host.launch();
        host.chooseDrawerEntry(main.getString(R.string.activation_code));
        ActivationCodeDialog dialog = (ActivationCodeDialog) ShadowDialog.getLatestDialog();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("code", "AAAAA-BBBBB-CCCCC-DDDDD"));

        // Pasting into the second field still spreads the four dash-separated groups over all four
        // fields.
        field(dialog, R.id.code_edit_text_2).onTextContextMenuItem(android.R.id.paste);
        assertEquals("AAAAA", field(dialog, R.id.code_edit_text_1).getText().toString());
        assertEquals("DDDDD", field(dialog, R.id.code_edit_text_4).getText().toString());
        assertTrue(dialog.findViewById(R.id.button_activate).isEnabled());

        clipboard.setPrimaryClip(ClipData.newPlainText("code", "AAAAA-BBBBB-CCCCC"));
        // With three groups and the last field cleared, the code is incomplete and the button
        // stays disabled.
        field(dialog, R.id.code_edit_text_4).setText("");
        field(dialog, R.id.code_edit_text_1).onTextContextMenuItem(android.R.id.paste);
        assertFalse(dialog.findViewById(R.id.button_activate).isEnabled());
    }

    @Test
    public void anActivatedOrSubscribedUserGetsAToastInsteadOfTheEntry() throws Exception {
        host = new AppHost();
        MainActivity main = host.launch();
        // Reset so the final assertion shows that neither state opened a dialog.
        ShadowDialog.reset();
        host.prefs().edit().putInt("current_active_option", ActivationState.STATE_CODE_ACTIVATED).commit();
        // The state is read from the stored option, written with commit so it is in place before
        // the action runs.
        new ActivationCodeAction().run(main);
        assertEquals(main.getString(R.string.code_already_activated), ShadowToast.getTextOfLatestToast());
        host.prefs().edit().putInt("current_active_option", ActivationState.STATE_SUBSCRIBED).commit();
        new ActivationCodeAction().run(main);
        assertEquals(main.getString(R.string.you_are_already_subscribed), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
