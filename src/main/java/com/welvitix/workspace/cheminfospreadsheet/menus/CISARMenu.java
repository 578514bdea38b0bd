/*
 * Builds the SAR menu of the spreadsheet workspace with four actions in three groups divided by
 * separators: classify, then train and predict, then manage. Each action gets the main frame and
 * its own label and tooltip keys.
 */
package com.welvitix.workspace.cheminfospreadsheet.menus;

import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.cheminfospreadsheet.actions.CISARClassifyAction;
import com.welvitix.workspace.cheminfospreadsheet.actions.CISARManageAction;
import com.welvitix.workspace.cheminfospreadsheet.actions.CISARPredictAction;
import com.welvitix.workspace.cheminfospreadsheet.actions.CISARTrainRFRAction;
import com.welvitix.workspace.menus.WorkspaceMenu;

import java.util.HashMap;

/**
 * SAR menu of the cheminformatics spreadsheet
 */
public class CISARMenu extends WorkspaceMenu {

	public CISARMenu(WorkspaceMainFrame parentWindow, String labelKey, HashMap<String, CACheAction> tools) {
		super(parentWindow, ResourceManager.getResource(labelKey));

		// Set before loadChildren runs, because every action created there receives this frame.
		m_parentWindow = parentWindow;
		loadChildren(tools);
	}
	
	/**
	 * Load child menu items
	 */
	private void loadChildren(HashMap<String, CACheAction> tools) {
		CACheAction tmpAction;
		
		tmpAction = new CISARClassifyAction(m_parentWindow, "CISAR_CLASSIFY", "CISAR_CLASSIFY_TT");
		add(tmpAction);

		addSeparator();
		
		tmpAction = new CISARTrainRFRAction(m_parentWindow, "CISAR_TRAIN_RFR", "CISAR_TRAIN_RFR_TT");
		add(tmpAction);
		// Only the training action is stored in the shared tools map, under the same key as its
		// label.
		tools.put("CISAR_TRAIN_RFR", tmpAction);
		
		tmpAction = new CISARPredictAction(m_parentWindow, "CISAR_PREDICT", "CISAR_PREDICT_TT");
		add(tmpAction);
		
		addSeparator();

		tmpAction = new CISARManageAction(m_parentWindow, "CISAR_MANAGE", "CISAR_MANAGE_TT");
		add(tmpAction);
	
	}

}
