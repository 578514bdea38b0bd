/*
 * Builds a project window's Options menu: the inherited standard options, then any items an
 * override of loadChildren adds, a layout submenu, the 2D editor submenu and the reset-dialogs
 * item, with separators between them in that order. Toolbar toggling and the toolbar visibility
 * check both use the toolbar of the project window's active tab, not a toolbar owned by the menu.
 */
package com.welvitix.workspace.chemicalspreadsheet.project.menus;

import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.chemicalspreadsheet.PLTab;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;
import com.welvitix.workspace.menus.CACheOptionsMenu;
import com.welvitix.workspace.menus.LayoutMenu;

import java.util.HashMap;

import javax.swing.JMenuItem;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CSSOptionsMenu extends CACheOptionsMenu {
	private static Logger m_log = LogManager.getLogger(CSSOptionsMenu.class);
	
	/**
	 * Project window whose active tab supplies the toolbar; while it is null, toggling does
	 * nothing and visibility reads as false.
	 */
	private ProjectWindow m_ProjectWindow = null;
	
	
	 public CSSOptionsMenu(WorkspaceMainFrame parentWindow, ProjectWindow projectWindow, String labelKey, HashMap tools) {
		 super(parentWindow, ResourceManager.getResource(labelKey));
		 
		 m_ProjectWindow = projectWindow;
		 
		 assignMnemonic(this, labelKey);
		
		 super.addStandardOptionsItems();
		 
		 loadChildren(tools);
		 	 
		 addSeparator();
		 
		 add(new LayoutMenu());
		 
		 addSeparator();
		 
		 add2DEditorMenu();
		 
		 addSeparator();
		 
		 super.addResetDialogsMenuItem();	
		
	 }	
	
	 /**
	  * Empty in this class. The constructor calls it before the layout menu is added, so an
	  * override's items land between the standard options and the layout submenu. It runs before
	  * any subclass field initializers, so an override cannot rely on them.
	  */
	 protected void loadChildren(HashMap tools){
		
	}
	 
	 	
 	@Override
 	protected void assignMnemonic(JMenuItem tmpItem , String labelKey){
 		// A null result means the resource defines no mnemonic, and the item is left without one.
 		Character mne = ResourceManager.getMnemonicChar(labelKey);
		if (mne != null) {
			tmpItem.setMnemonic(mne);
		}
 	}
	 
	@Override
	protected void showToolbar() {
		if(m_ProjectWindow!=null){
			// The active tab must be a PLTab, or the cast throws.
			PLTab tab = (PLTab)m_ProjectWindow.getActiveTab();
	    	PLWorkbookMenuBar toolbar = tab.getMenuBar();
	    	
			// The stored preference and the matching toolbar are flipped together. The check item
			// is then resynced with what the frame actually shows, so its state follows the frame
			// rather than the preference.
			m_showToolBar.setState(true);
			boolean isVisible = WELVITIXPreferences.isShowToolbar();
			m_parentWindow.showToolbar( toolbar.getName(), !isVisible);
			WELVITIXPreferences.setShowToolbar(!isVisible);
			m_showToolBar.setState( m_parentWindow.isToolbarVisible( toolbar.getName() ) ); 
		}	
    }
	
	
	@Override
	protected boolean getToolbarVisibility(){
		if(m_ProjectWindow!=null){
			PLTab tab = (PLTab)m_ProjectWindow.getActiveTab();
	    	PLWorkbookMenuBar toolbar = tab.getMenuBar();
	    	return m_parentWindow.isToolbarVisible( toolbar.getName() );
		}
		
		return false;
	}	
	
}
