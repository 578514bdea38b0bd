/*
 * Builds the File menu of the analytic results view: open, close, close project, save image, print
 * and, when the mrj.version system property is unset, exit. The constructor adds the items once.
 * After that, a menu listener refreshes the menu each time it opens. It rebuilds the recent-files
 * submenu, enables it and the close-project item according to whether a project is displayed and
 * whether demo mode is on, and passes both to a CACheFileMenuListener. The open and print actions
 * are also placed in the caller's tools map.
 */
package com.welvitix.workspace.md.menus;

import com.welvitix.Edition;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.Util;
import com.welvitix.actions.CACheAction;
import com.welvitix.install.WELVITIXLicense;
import com.welvitix.workspace.MRUItems;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.ExitAction;
import com.welvitix.workspace.actions.OpenAction;
import com.welvitix.workspace.common.CACheFileMenuListener;
import com.welvitix.workspace.md.actions.AnalResFilePrintAction;
import com.welvitix.workspace.md.actions.AnalResFileSaveImageAction;
import com.welvitix.workspace.menus.WorkspaceMenu;
import com.welvitix.workspace.window3d.actions.W3DFileCloseAction;
import com.welvitix.workspace.workbook.actions.WSFileProjectCloseAction;

import java.util.HashMap;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Analytic results view file menu
 */
public class AnalResFileMenu extends WorkspaceMenu 
{
   private static final long serialVersionUID = 1L;
   
   /**
    * Stays null in the JP edition, where no close-project item is created, which is why
    * menuSelected checks it for null.
    */
   private JMenuItem m_closeProjectItem;
   /**
    * Holds the current recent-files submenu so the next opening can remove it before adding a
    * fresh one.
    */
   private JMenu m_mruItems;

   public AnalResFileMenu(WorkspaceMainFrame parentWindow, String labelKey, HashMap<String, CACheAction> tools) 
   {
       super(parentWindow, ResourceManager.getResource(labelKey));
       loadChildren(tools);
       addMenuListener(new MenuListener() 
       {
           public void menuCanceled(MenuEvent e) 
           {
           }

           public void menuDeselected(MenuEvent e) 
           {
           }

           // Removing the old submenu first keeps a single copy; index 1 puts the new one right
           // after Open and before the first separator.
           public void menuSelected(MenuEvent e) 
           {
               if(m_mruItems != null)
               {
                   remove(m_mruItems);
               }
               m_mruItems = new JMenu(ResourceManager.getResource("MRU_FILES"));
               MRUItems.addMenuItems(m_mruItems);
               insert(m_mruItems,1);
               
               // Recent files are enabled only when no project is displayed. This is the opposite
               // of close project, which also requires that demo mode is off.
               m_mruItems.setEnabled(!ProjectExplorer.getInstance().isProjectDisplayed());

               if (m_closeProjectItem != null)
               {
            	   m_closeProjectItem.setEnabled(ProjectExplorer.getInstance().isProjectDisplayed() && !WELVITIXLicense.isDemoMode());
               }           
        	   // A new listener is built on each opening and called with the same event, so it
        	   // works on the submenu just inserted.
        	   CACheFileMenuListener cacheFileMenuListener = 
                       new CACheFileMenuListener(m_parentWindow, null, m_mruItems, null, m_closeProjectItem);
               cacheFileMenuListener.menuSelected(e);
           }
       });

       assignMnemonic(this, labelKey);
   }

   /**
    * Each item's icon is cleared so the menu shows text only, and its mnemonic comes from the
    * item's resource key. Only FILE_OPEN and FILE_PRINT are put into tools.
    */
   private void loadChildren(HashMap<String, CACheAction> tools)
   {
       // FILE_OPEN
	   String labelKey;
       JMenuItem tmpMenuItem;
       CACheAction tmpAction = new OpenAction("Open.png",
       null, true);
       tmpMenuItem = add(tmpAction);
       tmpMenuItem.setIcon(null);
       assignMnemonic(tmpMenuItem, "FILE_OPEN");
       tools.put("FILE_OPEN", tmpAction);
	   addSeparator();
	   

       // FILE_CLOSE
       labelKey = "FILE_CLOSE";
       tmpAction =
           new W3DFileCloseAction(
           m_parentWindow, labelKey,
           labelKey
               + "_TOOLTIP", 'W');
       tmpMenuItem = add(tmpAction);
       tmpMenuItem.setIcon(null);
       assignMnemonic(tmpMenuItem, labelKey);
       
       // FILE_CLOSE_PROJECT
	   if (WELVITIXPreferences.getEdition() != Edition.JP)
	   {
           labelKey = "FILE_CLOSE_PROJECT";
           tmpAction = new WSFileProjectCloseAction(m_parentWindow, labelKey, labelKey + "_TOOLTIP");
           m_closeProjectItem = add(tmpAction);
           m_closeProjectItem.setIcon(null);
           assignMnemonic(m_closeProjectItem, labelKey);
	   }
       addSeparator();      
      	
       // FILE_SAVE_IMAGE
       labelKey = "FILE_SAVE_IMAGE";
      tmpAction =
		new AnalResFileSaveImageAction(m_parentWindow, labelKey,
    		"Save.png", null,
				labelKey + "_TOOLTIP");
      tmpMenuItem = add(tmpAction);
      tmpMenuItem.setIcon(null);
      assignMnemonic(tmpMenuItem, labelKey);
      
       // FILE_PRINT
       labelKey = "FILE_PRINT";
       tmpAction =
		new AnalResFilePrintAction(m_parentWindow, labelKey,
			"Print.png", null,
			labelKey + "_TOOLTIP",
			'P');
       tmpMenuItem = add(tmpAction);
       tmpMenuItem.setIcon(null);
       assignMnemonic(tmpMenuItem, labelKey);
       tools.put(labelKey, tmpAction);
       
       // The separator and exit item are added only when the mrj.version system property is unset.
       if(System.getProperty("mrj.version")==null)
       {
           //SEPARATOR
           addSeparator();

           //APP_EXIT
           JMenuItem jmi = add(new ExitAction("APP_EXIT","APP_EXIT_TOOLTIP",'Q'));
           jmi.setIcon(null);
           Util.assignMnemonic(jmi, "APP_EXIT");           
       }       
   }

   /**
    * A null lookup means no mnemonic is defined for the key, and the item is then left without
    * one.
    */
   private void assignMnemonic(JMenuItem tmpItem, String labelKey) {
       Character mne = ResourceManager.getMnemonicChar(labelKey);
       if (mne != null) {
           tmpItem.setMnemonic(mne.charValue());
       }
   }
   
    /**
     * Drops the window reference, uninstalls the UI delegate, then removes every child item.
     */
    public void destroy() 
    {
       m_parentWindow = null;
       this.ui.uninstallUI(this);

       removeAll();
   }
}
