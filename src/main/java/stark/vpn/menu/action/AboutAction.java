/*
 * Opens the about dialog on the given context and always returns true.
 */
package stark.vpn.menu.action;

import android.content.Context;

import stark.vpn.dialog.AboutDialog;
import stark.vpn.menu.MenuAction;

public class AboutAction implements MenuAction {

    @Override
    public boolean run(Context activity) {
        new AboutDialog(activity).show();
        return true;
    }
}
