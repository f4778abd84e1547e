package stark.vpn.menu;

import stark.vpn.BaseFragment;

/**
 * One drawer entry, built by NavigationMenu: a fragment to push (target) or an action to run.
 */
public class MenuEntry {

	public String title;
	public int tag;
	public boolean isHeader;
	public int id;
	public Class<? extends BaseFragment> target;
	public MenuAction action;

	public MenuEntry(String title, int tag, boolean isHeader, int id) {
		this.title = title;
		this.tag = tag;
		this.isHeader = isHeader;
		this.id = id;
	}

	/**
	 * A new instance of target, which must keep the public no-argument constructor fragments have.
	 */
	public BaseFragment createFragment() {
		try {
			return target.newInstance();
		} catch (Exception e) {
			throw new IllegalStateException("Cannot create " + target, e);
		}
	}
}
