/*
 * Builds a project window's Evaluate menu: local, remote and detached cell-evaluation items, two
 * detached-status items, a stop item and a geometry check. The constructor calls loadChildren,
 * which creates each action, adds it as a menu item and stores the three evaluation actions in the
 * caller's shared tools map under their label keys. A MenuListener then recomputes the enabled
 * state every time the menu opens. The listener relies on the item fields that loadChildren fills.
 */
package com.welvitix.workspace.chemicalspreadsheet.project.menus;

import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheAction;
import com.welvitix.install.WELVITIXLicense;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBEvaluateCellAction;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBEvaluateCheckDetachedAction;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBEvaluateCheckGeometryAction;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBEvaluateStopCellEvaluationAction;
import com.welvitix.workspace.menus.WorkspaceMenu;

import java.util.HashMap;

import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WBEvaluateMenu extends WorkspaceMenu {

	private static final long serialVersionUID = 1L;

	private static Logger m_log = LogManager.getLogger(WBEvaluateMenu.class);
	
	private WorkspaceMainFrame m_parentWindow;
	private JMenuItem m_evaluateCell;
	private JMenuItem m_evaluateCellRemotely;
	private JMenuItem m_evaluateCellRemotelyDetached;
	private JMenuItem m_stopEvaluation;
	private JMenuItem m_checkGeometry;
	
	public WBEvaluateMenu(WorkspaceMainFrame parentWindow, ProjectWindow projectWindow, String labelKey,
			HashMap<String, CACheAction> tools)
	{
		super(parentWindow, ResourceManager.getResource(labelKey));
		
		// Set before loadChildren because every action built there receives m_parentWindow;
		// reversing the two lines would hand the actions null.
		m_parentWindow = parentWindow;

		loadChildren(tools);
		assignMnemonic(this, labelKey);
		
		
		this.addMenuListener(new MenuListener()
		{
			@Override
			public void menuSelected(MenuEvent e)
			{
				// Evaluation is ruled out entirely in viewer mode or under a demo licence.
				boolean canCalculate = !isViewerMode() && !WELVITIXLicense.isDemoMode();
				
				// Sets all five tracked items first, then narrows the three evaluation items
				// below, so stop and geometry check end up enabled exactly when canCalculate is
				// true.
				setMenusEnabled(canCalculate);
				
				// The cast holds because loadChildren always installs a WBEvaluateCellAction on
				// m_evaluateCell.
				boolean evalEnabled = ((WBEvaluateCellAction) m_evaluateCell.getAction()).canAnyCellEvaluate();
				m_evaluateCell.setEnabled(canCalculate && evalEnabled);
				
				// Both remote items reuse the answer from the local item's action rather than
				// querying their own actions.
				m_evaluateCellRemotely.setEnabled(canCalculate && evalEnabled);
				m_evaluateCellRemotelyDetached.setEnabled(canCalculate && evalEnabled);
			}
			
			@Override
			public void menuDeselected(MenuEvent e)	{}
			
			@Override
			public void menuCanceled(MenuEvent e) {}
		});
	}	


	/**
	 * Touches only the five items kept in fields; the two detached-status items are not affected.
	 */
	private void setMenusEnabled(boolean value)
	{
		m_evaluateCell.setEnabled(value);
		m_evaluateCellRemotely.setEnabled(value);
		m_evaluateCellRemotelyDetached.setEnabled(value) ;
		m_stopEvaluation.setEnabled(value);
		m_checkGeometry.setEnabled(value);
	}


	private void loadChildren(HashMap<String, CACheAction> tools)
	{
		m_log.trace("loadChildren() --> Start");

		// Local, non-detached evaluation with an icon and 'E'. Clearing the icon on the menu item
		// below leaves the action itself, which is what goes into tools, unchanged.
		CACheAction tmpAction = new WBEvaluateCellAction(m_parentWindow,
				WBEvaluateCellAction.Destination.LOCAL, 
				false,
				"WBEVALUATECELL", "NewProcedure.png", null, "WBEVALUATECELL_TOOLTIP", 'E');
		m_evaluateCell = this.add(tmpAction);
		m_evaluateCell.setIcon(null);
		this.assignMnemonic(m_evaluateCell, "WBEVALUATECELL");
		tools.put("WBEVALUATECELL", tmpAction);
		
		tmpAction = new WBEvaluateCellAction(m_parentWindow,
				WBEvaluateCellAction.Destination.LOCAL_OR_REMOTE, 
				false,
				"WBEVALUATECELLREMOTELY",
				"WBEVALUATECELLREMOTELY_TOOLTIP");
		m_evaluateCellRemotely = this.add(tmpAction);
		m_evaluateCellRemotely.setIcon(null);
		this.assignMnemonic(m_evaluateCellRemotely, "WBEVALUATECELLREMOTELY");
		tools.put("WBEVALUATECELLREMOTELY", tmpAction);
		
		tmpAction = new WBEvaluateCellAction(m_parentWindow,
				WBEvaluateCellAction.Destination.REMOTE, 
				true,
				"WBEVALUATECELLREMOTELYDETACHED", 
				"WBEVALUATECELLREMOTELYDETACHED_TOOLTIP");
		m_evaluateCellRemotelyDetached = this.add(tmpAction);
		m_evaluateCellRemotelyDetached.setIcon(null);
		this.assignMnemonic(m_evaluateCellRemotelyDetached, "WBEVALUATECELLREMOTELYDETACHED");
		tools.put("WBEVALUATECELLREMOTELYDETACHED", tmpAction);
		
		// The check and retrieve items share one action class and differ only in the final flag
		// (false checks status, true retrieves). Neither is kept in a field or placed in tools.
		tmpAction = new WBEvaluateCheckDetachedAction(m_parentWindow,
				"Check Detached", 
				"Check current status of cells with detached calculations", false);
		this.add(tmpAction);
		
		tmpAction = new WBEvaluateCheckDetachedAction(m_parentWindow,
				"Retrieve Detached", 
				"Retrieve results of detached calculations wherever they are finished", true);
		this.add(tmpAction);
		
		this.addSeparator();
		
		// Captures whatever project window Workspace reports as active at the moment the menu is
		// built.
		tmpAction = new WBEvaluateStopCellEvaluationAction(
				m_parentWindow,Workspace.getInstance().getActiveProjectWindow(),
				"WBEVALUATESTOPCELLEVALUATION", 
				"WBEVALUATESTOPCELLEVALUATION_TOOLTIP");
		m_stopEvaluation = this.add(tmpAction);
		m_stopEvaluation.setIcon(null);
		this.assignMnemonic(m_stopEvaluation, "WBEVALUATESTOPCELLEVALUATION");
		
		this.addSeparator();
		
		tmpAction = new WBEvaluateCheckGeometryAction(m_parentWindow,
				Workspace.getInstance().getActiveProjectWindow(), 
				"WBEVALUATECHECKGEOMETRY", 
				"WBEVALUATECHECKGEOMETRY_TOOLTIP");
		m_checkGeometry = this.add(tmpAction);
		m_checkGeometry.setIcon(null);
		this.assignMnemonic(m_checkGeometry, "WBEVALUATECHECKGEOMETRY");
		
		
		m_log.trace("loadChildren() --> End");
	}
	
	/**
	 * Leaves the item without a mnemonic when ResourceManager has none for the key.
	 */
	private void assignMnemonic(JMenuItem tmpItem, String labelKey)
	{
		Character mne = ResourceManager.getMnemonicChar(labelKey);
		
		if (mne != null)
			tmpItem.setMnemonic(mne.charValue());

	}

}
