/*
 * Handles the buy-now menu entry using the same stored activation state as the activation-code
 * action. In the none or trial state it opens a dialog whose monthly and yearly choices start a
 * purchase through MainActivity, each with its own fixed product id. In the code-activated or
 * subscribed state it shows a toast instead.
 */
package stark.vpn.menu.action;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import stark.vpn.MainActivity;
import stark.vpn.R;
import stark.vpn.dialog.BuyNowDialog;
import stark.vpn.menu.MenuAction;
import stark.vpn.model.ActivationState;

public class BuySubscriptionAction implements MenuAction {


    @Override
    public boolean run(final Context context) {

        SharedPreferences sharedPreferences = context.getSharedPreferences( "state_shared_preferences", Context.MODE_PRIVATE );
        // An unset key defaults to STATE_NONE, which leads to the purchase dialog.
        int currentActiveOption = sharedPreferences.getInt("current_active_option", ActivationState.STATE_NONE);
        if ((currentActiveOption == ActivationState.STATE_NONE) || (currentActiveOption == ActivationState.STATE_TRIAL)) {
            // The listener casts the context to MainActivity, so this action must be run with that
            // activity as its context or a choice throws ClassCastException.
            new BuyNowDialog(context, new BuyNowDialog.SubscriptionListener() {
                @Override
                public void onMonthlySelected() {
                    ((MainActivity)context).launchSubscription("monthly_subscription_new");
                }

                @Override
                public void onYearlySelected() {
                    ((MainActivity)context).launchSubscription("yearly_subscription_new");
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
