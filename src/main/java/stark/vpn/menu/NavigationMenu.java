/*
 * Builds the drawer's entries once and wraps each in a MenuItemView for the adapter. An entry
 * either names a fragment class in target or carries a MenuAction in action. The activation-code
 * and buy-now entries are added only when PSApplication reports no active license. getItems builds
 * lazily and caches the result, so a later license change does not alter a menu that is already
 * built.
 */
package stark.vpn.menu;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stark.vpn.PSApplication;
import stark.vpn.R;
import stark.vpn.main.MainFragment;
import stark.vpn.menu.action.AboutAction;
import stark.vpn.menu.action.ActivationCodeAction;
import stark.vpn.menu.action.BuySubscriptionAction;
import stark.vpn.settings.SettingsFragment;
import stark.vpn.update.UpdateFragment;

public class NavigationMenu {
	
	private Context context;
	private List<NavigationItem> items;
	private Map<Integer, MenuEntry> itemsById;
	
	public NavigationMenu(Context context) {
		this.context = context;
	}
	
	/**
	 * Entries are added in top-to-bottom drawer order, and getItems keeps that order.
	 */
	private List<MenuEntry> buildItems() {
		List<MenuEntry> items = new ArrayList<>();
		
		// Sidebar - Main menu

        MenuEntry homeItem = new MenuEntry(context.getString(R.string.home), 0, false, 0 );
        homeItem.target = MainFragment.class;
        items.add(homeItem);
		
        MenuEntry settingsItem = new MenuEntry(context.getString(R.string.settings), 0, false, 1 );
        settingsItem.target = SettingsFragment.class;
        items.add(settingsItem);

        MenuEntry updateItem = new MenuEntry(context.getString(R.string.update_menu), 0, false, 2 );
        updateItem.target = UpdateFragment.class;
        items.add(updateItem);

        // The license is checked separately for each of the two entries, and both checks happen
        // only at build time.
        if (!PSApplication.hasActiveLicense()) {
            MenuEntry activationCodeItem = new MenuEntry(context.getString(R.string.activation_code), 0, false, 0 );
            activationCodeItem.action = new ActivationCodeAction();
            items.add(activationCodeItem);
        }

        if (!PSApplication.hasActiveLicense()) {
            MenuEntry buyNowItem = new MenuEntry(context.getString(R.string.buy_now), 0, false, 0 );
            buyNowItem.action = new BuySubscriptionAction();
            items.add(buyNowItem);
        }

        MenuEntry aboutItem = new MenuEntry(context.getString(R.string.about), 0, false, 3);
        aboutItem.action = new AboutAction();
        items.add(aboutItem);
		
		
		return items;
	}
	
	/**
	 * The first call fills both the row list and the id map. Later calls return the same list
	 * object without rebuilding it.
	 */
	public List<NavigationItem> getItems() {
		if (items == null) {
			items = new ArrayList<>();
			itemsById = new HashMap<>();
			List<MenuEntry> menuEntries = buildItems();
			
			for (int i=0;i<menuEntries.size();i++) {
				MenuItemView item = new MenuItemView( context );
				item.setData(menuEntries.get(i));
				items.add(item);
				// Entries that share an id overwrite one another in the map, so only the last
				// entry added with a given id is kept.
				itemsById.put(menuEntries.get(i).id, menuEntries.get(i));
			}
			
		}
		
		return items;
	}

}
