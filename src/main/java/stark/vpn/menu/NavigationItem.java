/*
 * One drawer row: builds its view and reports its view type, entry data and active state.
 */
package stark.vpn.menu;

import android.view.LayoutInflater;
import android.view.View;

public interface NavigationItem {
	View getView( LayoutInflater inflater, View view, boolean active );
	int getViewType();
	MenuEntry getData();
	boolean isActive();
}
