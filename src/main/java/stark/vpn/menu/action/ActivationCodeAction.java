/*
 * Handles the activation-code menu entry by reading the stored activation state and then either
 * prompting for a code or showing a toast. Only the none and trial states open the dialog. A code
 * entered there is upper-cased and sent together with the device id through
 * ApiClient.registerCode.
 */
package stark.vpn.menu.action;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import stark.vpn.PSApplication;
import stark.vpn.R;
import stark.vpn.dialog.ActivationCodeDialog;
import stark.vpn.menu.MenuAction;
import stark.vpn.model.ActivationState;
import stark.vpn.retrofit.ApiClient;

public class ActivationCodeAction implements MenuAction {


    @Override
    public boolean run(final Context context) {

        SharedPreferences sharedPreferences = context.getSharedPreferences( "state_shared_preferences", Context.MODE_PRIVATE );
        // When the key is unset the value defaults to STATE_NONE, so a fresh install is treated as
        // unactivated and gets the dialog.
        int currentActiveOption = sharedPreferences.getInt("current_active_option", ActivationState.STATE_NONE);
        // Values other than the four checked, such as STATE_LOCKED (0), match no branch and
        // produce no feedback.
        if ((currentActiveOption == ActivationState.STATE_NONE) || (currentActiveOption == ActivationState.STATE_TRIAL)) {
            new ActivationCodeDialog(context, new ActivationCodeDialog.ActivationListener() {
                @Override
                public void onActivate(String code) {
                    // Upper-casing means an entry of "ab12" is sent as "AB12".
                    code = code.toUpperCase();
                    String msg = "sendCode: " + code;
                    String deviceId = PSApplication.readDeviceId();
                    new ApiClient(context).registerCode(code, deviceId);

                }
            }).show();
        } else if (currentActiveOption == ActivationState.STATE_CODE_ACTIVATED) {
            Toast.makeText(context, R.string.code_already_activated, Toast.LENGTH_SHORT).show();
        } else if (currentActiveOption == ActivationState.STATE_SUBSCRIBED) {
            Toast.makeText(context, R.string.you_are_already_subscribed, Toast.LENGTH_SHORT).show();
        }

        // Returns true whichever branch ran.
        return true;
    }

}
