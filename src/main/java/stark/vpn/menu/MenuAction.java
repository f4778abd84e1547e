/*
 * Callback invoked with a Context when a menu entry is triggered.
 */
package stark.vpn.menu;

import android.content.Context;

public interface MenuAction {
	boolean run(Context context);
}
