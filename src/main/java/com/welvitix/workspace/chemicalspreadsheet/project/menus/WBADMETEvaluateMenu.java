/*
 * Builds an Evaluate menu holding one item that runs the ADMET evaluation action, and decides
 * again on each opening whether that item can be used. The constructor creates the item and then
 * registers a listener. Each time the menu opens, the item is enabled only when the workspace is
 * not in viewer mode, the license is not in demo mode, and the action reports that at least one
 * cell can be evaluated.
 */
package com.welvitix.workspace.chemicalspreadsheet.project.menus;

import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheAction;
import com.welvitix.install.WELVITIXLicense;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBEvaluateADMETAction;
import com.welvitix.workspace.menus.WorkspaceMenu;

import java.util.HashMap;

import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <p>The Evaluate submenu class for the QSAR workbook.</p>
 */
public class WBADMETEvaluateMenu extends WorkspaceMenu {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Main frame handed to the evaluation action.
	 */
	private WorkspaceMainFrame m_parentWindow;
	private static Logger m_log = LogManager.getLogger(WBADMETEvaluateMenu.class);
	
	/**
	 * Kept so the listener can reach both the item and the action behind it.
	 */
	private JMenuItem m_evaluateADMET;
	
	public WBADMETEvaluateMenu(WorkspaceMainFrame parentWindow, ProjectWindow projectWindow, String labelKey, 					       		
					 HashMap<String, CACheAction> tools) {
		super(parentWindow, ResourceManager.getResource(labelKey));	
		m_parentWindow = parentWindow;
		loadChildren(tools);
		assignMnemonic(this, labelKey);
		
		addMenuListener(new MenuListener() {

			@Override
			public void menuSelected(MenuEvent e) {		
				
				// Computed at each opening so the enabled state reflects the current mode and
				// cells rather than those at build time.
				boolean canCalculate = !isViewerMode() && !WELVITIXLicense.isDemoMode(); 
				// The cast holds because loadChildren builds this item from a
				// WBEvaluateADMETAction.
				boolean evalEnabled = ((WBEvaluateADMETAction)m_evaluateADMET.getAction()).canAnyCellEvaluate();
				m_evaluateADMET.setEnabled(canCalculate && evalEnabled);
			}

			@Override
			public void menuDeselected(MenuEvent e) {
			}

			@Override
			public void menuCanceled(MenuEvent e) {
			}

		});	

	}	
	
	
	/**
	 * <p>
	 * Load the submenu items.
	 * </p>
	 */
	private void loadChildren(HashMap<String, CACheAction> tools) {
		m_log.trace("loadChildren() --> Start");
		
		CACheAction tmpAction = new WBEvaluateADMETAction(m_parentWindow, false, false, "WBEVALUATEADMET", 
				"NewProcedure.png", null, "WBEVALUATEADMET_TOOLTIP", 'E');
		// add(Action) returns the menu item it creates, which the listener later enables or
		// disables.
		m_evaluateADMET = add(tmpAction);
		m_evaluateADMET.setIcon(null);
		assignMnemonic(m_evaluateADMET, "WBEVALUATEADMET");
	
			
		m_log.trace("loadChildren() --> End");
	}
	
	
	/**
	 * <p>Assign a mnemonic to the menu item.</p>
	 */
	private void assignMnemonic(JMenuItem tmpItem, String labelKey) {
		// A key with no mnemonic in the resources leaves the item unchanged.
		Character mne = ResourceManager.getMnemonicChar(labelKey);
		if (mne != null) {
			tmpItem.setMnemonic(mne.charValue());
		}
	}

}
