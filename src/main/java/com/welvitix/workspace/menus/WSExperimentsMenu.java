package com.welvitix.workspace.menus;

import com.jidesoft.swing.JideMenu;
import com.welvitix.ResourceManager;
import com.welvitix.procedure.MassiveProcedureProcessor;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.ExecuteBatchAction;
import com.welvitix.workspace.actions.StopBatchAction;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Class for the "Experiments" pull down menu of the workspace
 * 
 * The "Experiments" Menu has items for executing a batch as well as stopping
 * the batch.
 */
public class WSExperimentsMenu extends JideMenu {
	
	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;
	
	/** The m_stop batch menu. */
	private JMenu m_stopBatchMenu;
	
	/**
	 * Instantiates a new experiments menu.
	 * 
	 * @param nameKey
	 *            the name key
	 */
	public WSExperimentsMenu(String nameKey) {
		super(ResourceManager.getResource(nameKey));
		// m_stopBatchMenu is assigned further down in this constructor. The listener reads it only
		// when the menu opens, and by then the constructor has finished.
		addMenuListener(new MenuListener() {
			
			public void menuSelected(MenuEvent arg0) {
				/**
				 * if a batch is currently running, the Stop Batch option is
				 * enabled
				 */
				Workspace workspace = Workspace.getInstance();
				WorkspaceMainFrame mainFrame = workspace.getMainFrame();
				MassiveProcedureProcessor procProc = MassiveProcedureProcessor
						.getCurrentInstance(mainFrame);
				// Stop is enabled only when a current batch processor exists and reports that
				// stopping is available. A null processor means no batch is running. The state is
				// recomputed on every open.
				m_stopBatchMenu.setEnabled(procProc != null
						&& procProc.isStopAvailable());
			}
			
			public void menuDeselected(MenuEvent arg0) {
			}
			
			public void menuCanceled(MenuEvent arg0) {
			}
		});
		
		/** Execute Batch */
		JMenuItem executeBatchMenuItem = new JMenuItem(new ExecuteBatchAction(
				"EXECUTE_BATCH", null, null, "EXECUTE_BATCH_TOOLTIP"));
		add(executeBatchMenuItem);
		
		m_stopBatchMenu = new JMenu(ResourceManager.getResource("STOP_BATCH_MENU"));
		add(m_stopBatchMenu);
		
		/** Stop Batch, Kill Now */
		JMenuItem tmpMenuItem = new JMenuItem(new StopBatchAction("STOP_BATCH_KILL",
				null, null, "STOP_BATCH_KILL_TT", true));
		m_stopBatchMenu.add(tmpMenuItem);
		
		/** Stop Batch, Finish When Done */
		tmpMenuItem = new JMenuItem(new StopBatchAction("STOP_BATCH_FINISH",
				null, null, "STOP_BATCH_FINISH_TT", false));
		m_stopBatchMenu.add(tmpMenuItem);
		
	}
	
	/**
	 * Assign mnemonic.
	 * 
	 * @param tmpItem
	 *            the tmp item
	 * @param labelKey
	 *            the label key
	 */
	protected void assignMnemonic(JMenuItem tmpItem, String labelKey) {
		Character mne = ResourceManager.getMnemonicChar(labelKey);
		// A missing mnemonic leaves the item without one instead of failing.
		if (mne != null)
			tmpItem.setMnemonic(mne);
	}
	
}
