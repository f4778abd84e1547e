/*
 * Renders one drawer entry by binding a MenuEntry's title into an inflated or recycled list row
 * and showing a marker when the row is selected. setData must be called before getView, because
 * getView reads data.title. getView must run before setActive, because setActive uses the marker
 * view that getView looks up.
 */
package stark.vpn.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import stark.vpn.R;

public class MenuItemView implements NavigationItem {

	private MenuEntry data;
	private TextView titleView;
	private View activeMarker;
	private boolean active = false;
	
	public MenuItemView( Context context ) {

	}
	
	/**
	 * When convertView is null a new row is inflated with no parent, and otherwise the recycled
	 * row is reused as it is.
	 */
	public View getView(LayoutInflater inflater, View convertView, boolean active) {
		
        View view = convertView;
        if (view == null) {
	        view = inflater.inflate( R.layout.navigation_drawer_list_item, null);
        }

        // Views are looked up on every call because a recycled row may have shown another entry,
        // so these fields always point at the row this item rendered last.
        titleView = view.findViewById( R.id.item_title );
        activeMarker = view.findViewById( R.id.active_item_marker );

        titleView.setText(data.title);
        
        setActive(active);
        
        return view;
	}

	@Override
	public int getViewType() {
		return NavigationAdapter.ViewType.TYPE_MENU_ITEM.ordinal();
	}

	@Override
	public MenuEntry getData() {
		return data;
	}

	@Override
	public boolean isActive() {
		return active;
	}

	public void setData(MenuEntry data) {
		this.data = data;
	}

	public void setActive( boolean active ) {
		this.active = active;

		if ( active ) {
			activeMarker.setVisibility( View.VISIBLE );
		} else {
			// INVISIBLE rather than GONE keeps the marker's space, so the title does not shift
			// when the selection moves.
			activeMarker.setVisibility( View.INVISIBLE );
		}
	}
}
