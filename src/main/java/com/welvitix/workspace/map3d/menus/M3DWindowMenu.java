package com.welvitix.workspace.map3d.menus;

import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.map3d.Map3DView;
import com.welvitix.workspace.map3d.actions.M3DWindowNewConformationalAnalysisWindowAction;
import com.welvitix.workspace.map3d.actions.M3DWindowNewGraphWindowAction;
import com.welvitix.workspace.menus.CACheWindowMenu;

import javax.swing.JMenuItem;
import javax.swing.JToolBar;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Window menu for a map view. It holds the map window actions first, then the standard window
 * actions added by the base menu.
 */
public class M3DWindowMenu extends CACheWindowMenu {

	private static Logger m_log = LogManager.getLogger(M3DWindowMenu.class);


	private Map3DView m_parentWindow;
	
	
	public M3DWindowMenu(final Map3DView parentWindow,final String labelKey,final JToolBar tools)	{
	    super(ResourceManager.getResource(labelKey));
	    
	    // Must be assigned before loadChildren, which passes it to every action it creates.
	    m_parentWindow = parentWindow;
	    
	    loadChildren(tools);
	    assignMnemonic(this,labelKey);
	    
	    
		// add the standard window actions after the items added from the command creation process.
        addStandardWindowMenuActions();
                
//      add MouseOverActionListener
        for(int i=0; i<this.getItemCount(); i++) {
			JMenuItem item = this.getItem(i);
			if(item instanceof JMenuItem) {
				//if it's a menu containing submenu's don't add a mouse listener
				//to avoid submenu flashing at main frame level
				if(item.getAction()!=null) {
					item.getAction();
					// The main frame must already exist when this menu is built, or this lookup
					// fails.
					item.addMouseListener(Workspace.getInstance().getMainFrame().getMouseOverActionHandler());
				}
			}
        }
	}

	
	// populates the menu with the map window actions
	@SuppressWarnings("unused")
	private void loadChildren(JToolBar tools) {
		m_log.trace("loadChildren() --> Start");
	    // graph window action
		CACheAction tmpAction = new M3DWindowNewGraphWindowAction(m_parentWindow, "WINDOW_NEW_GRAPH","WINDOW_NEW_GRAPH_TOOLTIP");
		JMenuItem tmpMenuItem = this.add(tmpAction);
		// Icons are cleared so the menu shows only text.
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem,"WINDOW_NEW_GRAPH");

		tmpMenuItem = this.add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem,"WINDOW_NEW_CONF");

		//New Conformational Analysis Action
		tmpAction = new M3DWindowNewConformationalAnalysisWindowAction(m_parentWindow, "WINDOW_NEW_ANAL","WINDOW_NEW_ANAL_TOOLTIP");
		tmpMenuItem = this.add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem,"WINDOW_NEW_ANAL");
	
		m_log.trace("loadChildren() --> End");
	}
	
	

	/**
	 * The mnemonic is set only when the resource defines one for the key. Otherwise the item is
	 * left without a mnemonic.
	 */
	private void assignMnemonic(JMenuItem tmpItem, String labelKey) {
		Character mne = ResourceManager.getMnemonicChar(labelKey);
		if (mne != null) {
			tmpItem.setMnemonic(mne.charValue());
		}
	}

}
