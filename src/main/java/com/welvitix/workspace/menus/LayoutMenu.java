package com.welvitix.workspace.menus;

import com.jidesoft.swing.JideMenu;
import com.welvitix.ResourceManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.actions.DefaultLayoutAction;
import com.welvitix.workspace.actions.DeleteLayoutAction;
import com.welvitix.workspace.actions.LoadLayoutAction;
import com.welvitix.workspace.actions.SaveLayoutAction;

import java.util.List;

import javax.swing.JMenu;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Menu that shows all current and/or saved layouts.
 */
public class LayoutMenu extends JideMenu implements MenuListener {
	
	/**
	 * Instantiates a new layout menu.
	 */
	public LayoutMenu() {
		super(ResourceManager.getResource("LAYOUTS_ITEM"));
		addMenuListener(this);
	}
	
	@Override
	public void menuCanceled(MenuEvent e) {
	}
	
	@Override
	public void menuDeselected(MenuEvent e) {
	}
	
	@Override
	public void menuSelected(MenuEvent e) {
		// The menu is rebuilt from scratch on every open, so it lists the layouts saved at that
		// moment. Without removeAll, items from earlier opens would pile up.
		removeAll();
		
		// Save current layout menu
		add(new SaveLayoutAction());
		
		// Load layout and delete layout menu
		List layouts = Workspace.getInstance().getMainFrame()
				.getDockingManager().getAvailableLayouts();
		// The code expects "default" to be in the list. A size of one therefore means no user
		// layouts exist, and no Load or Delete submenus are built.
		if (layouts.size() > 1) { // size is greater than one because default
			// layout is always present
			JMenu loadMenu = new JideMenu(
					ResourceManager.getResource("LOAD_LAYOUT_ITEM"));
			add(loadMenu);
			JMenu deleteMenu = new JideMenu(
					ResourceManager.getResource("DELETE_LAYOUT_ITEM"));
			add(deleteMenu);
			for (int i = 0; i < layouts.size(); i++) {
				// Entries are cast to String, so any other element type throws ClassCastException.
				String layout = (String) layouts.get(i);
				// The match is exact and case-sensitive. The default layout is reached only
				// through the item after the separator.
				if (layout.compareTo("default") != 0) {
					loadMenu.add(new LoadLayoutAction(layout));
					deleteMenu.add(new DeleteLayoutAction(layout));
				}
			}
		}
		
		// Default layout item
		addSeparator();
		add(new DefaultLayoutAction());
	}
	
}
