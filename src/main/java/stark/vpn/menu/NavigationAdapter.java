/*
 * Feeds NavigationItem objects to a ListView and leaves each row's view building and view type to
 * the item itself. The adapter's own state is the selected position. getView compares each
 * position against it and passes the result as the active flag, so only that row draws its marker.
 */
package stark.vpn.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Navigation drawer ListView adapter
 */
public class NavigationAdapter extends BaseAdapter {

	/**
	 * Items report these ordinals as their view types, so each value stays within the
	 * 0..getViewTypeCount()-1 range the ListView requires.
	 */
	public enum ViewType { TYPE_HEADER, TYPE_MENU_ITEM }

	private Context context;
	private LayoutInflater inflater = null;
	private List<NavigationItem> items;
	/**
	 * Starts at 0, so the first row is highlighted until another position is set.
	 */
	private int selectedPosition = 0;
	
	public NavigationAdapter( Context context, List<NavigationItem> items ) {
		this.context = context;
		this.items = items;
		inflater = (LayoutInflater ) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
	}

	@Override
	public NavigationItem getItem(int position) {
		return items.get(position);
	}
	
	public int getSelectedPosition() {
		return selectedPosition;
	}
	
	/**
	 * notifyDataSetChanged makes the list redraw its rows, so the old row loses its marker and the
	 * new one gains it.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public int getItemViewType( int position ) {
		return items.get(position).getViewType();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		boolean active = (position == selectedPosition);		
		return items.get(position).getView(inflater, convertView, active);
	}
	
	@Override
	public int getViewTypeCount () {
		return ViewType.values().length;
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the row id.
		return position;
	}

}
