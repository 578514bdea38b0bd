/*
 * Builds the View menu of the analytic results view, which holds a single select-data item backed
 * by AnalResSelectDataAction.
 */
package com.welvitix.workspace.md.menus;

import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.md.actions.AnalResSelectDataAction;
import com.welvitix.workspace.menus.WorkspaceMenu;

import java.util.HashMap;

import javax.swing.JMenuItem;

/**
 * Analytic results view menu
 */
public class AnalResViewMenu extends WorkspaceMenu 
{
    private static final long serialVersionUID = 1L;

    public AnalResViewMenu(WorkspaceMainFrame parentWindow, String labelKey, HashMap<String, CACheAction> tools)
    {
        super(parentWindow, ResourceManager.getResource(labelKey));
        loadChildren(tools);
        assignMnemonic(this, labelKey);
        addMouseOverActionHandlers();
    }

    private void loadChildren(HashMap<String, CACheAction> tools)
    {
        //EDIT_SELECT_DATA
		CACheAction tmpAction =
	                new AnalResSelectDataAction("EDIT_SELECT_DATA", "EDIT_SELECT_DATA_TOOLTIP");
        // The action's icon is cleared so the item shows text only. Unlike the File menu, this
        // action is not put into tools, so the map passed in is left unchanged.
        JMenuItem tmpItem = add(tmpAction);
        tmpItem.setIcon(null);
        assignMnemonic(tmpItem, "EDIT_SELECT_DATA");
    }

    /**
     * Looks up the mnemonic for the key; when none is defined (null), the item gets no mnemonic.
     */
    private void assignMnemonic(JMenuItem tmpItem, String labelKey)
    {
        Character mne = ResourceManager.getMnemonicChar(labelKey);
        if (mne != null) {
            tmpItem.setMnemonic(mne.charValue());
        }
    }

   /**
    * Clears the window reference, uninstalls the UI delegate and removes every child item.
    */
   public void destroy() 
   {
      m_parentWindow = null;
      this.ui.uninstallUI(this);
      removeAll();

   }
}
