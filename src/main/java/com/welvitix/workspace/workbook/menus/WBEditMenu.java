/*
 * Builds the workbook Edit menu with cut, copy, paste and clear actions bound to the workbook
 * window, registering the first three in the caller's tools map. Each time the menu opens, a
 * listener enables cut, copy and clear only when the active sample has atoms. If the sample is
 * write-locked, it then disables any item whose CACheAction is flagged disable-when-locked.
 * Finally it sets paste from Workspace.canPaste. destroy empties the menu and drops the main-frame
 * and paste references.
 */
package com.welvitix.workspace.workbook.menus;

import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheAction;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.menus.CACheEditMenu;
import com.welvitix.workspace.workbook.WorkbookWindow;
import com.welvitix.workspace.workbook.actions.WBEditCopyAction;
import com.welvitix.workspace.workbook.actions.WBEditCutAction;
import com.welvitix.workspace.workbook.actions.WBEditDeleteAction;
import com.welvitix.workspace.workbook.actions.WBEditPasteAction;

import java.util.HashMap;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Edit menu.
 * 
 */
public class WBEditMenu extends CACheEditMenu{

	/**
	 * Serializable ID.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * log4j2 Logger
	 */
	private static Logger m_log = LogManager.getLogger(WBEditMenu.class);

	private WorkspaceMainFrame m_parentWindow;

	/**
	 * @uml.property  name="m_workbookWindow"
	 * @uml.associationEnd  
	 */
	private WorkbookWindow m_workbookWindow;

	private JMenuItem m_editPaste;
	private JMenuItem m_editCut;
	private JMenuItem m_editCopy;
	private JMenuItem m_editClear;

	/**
	 * Edit menu constructor.
	 * 
	 * @param parentWindow
	 * @param workbookWindow
	 * @param menuName
	 * @param tools
	 */
	public WBEditMenu(WorkspaceMainFrame parentWindow, WorkbookWindow workbookWindow, String menuName,
			HashMap<String, CACheAction> tools) {
		// The parent passed up is null and menuName goes up as given; the menu keeps its own
		// main-frame reference for the listener.
		super(null, menuName);

		m_parentWindow = parentWindow;
		m_workbookWindow = workbookWindow;

		loadChildren(tools);

		this.addMenuListener(new MenuListener() {
			@Override
			public void menuCanceled(MenuEvent e) {
			}

			@Override
			public void menuDeselected(MenuEvent e) {
			}

			@Override
			public void menuSelected(MenuEvent e) {
				// Enable items based on whether atoms are present, the write lock and the clipboard.

				ChemicalSampleDocument csDocument = m_parentWindow.getActiveChemicalSampleDocument();
				ChemicalSample chemicalSample = csDocument.getChemicalSample();

				// A null sample is treated like one with no atoms, so cut, copy and clear are
				// disabled.
				if ((chemicalSample != null) && chemicalSample.atomsPresent()) {
					m_editCut.setEnabled(true);
					m_editCopy.setEnabled(true);
					m_editClear.setEnabled(true);
				}
				else {
					m_editCut.setEnabled(false);
					m_editCopy.setEnabled(false);
					m_editClear.setEnabled(false);
				}
				// Runs after the atom check so it can override it: a locked sample with atoms ends
				// with cut, copy or clear disabled if their actions are flagged. The items come
				// from the event source, which is this menu.
				if ((chemicalSample != null) && chemicalSample.isWriteLocked()) {
					JMenu source = (JMenu) e.getSource();
					int menuCount = source.getItemCount();
					for (int i = 0; i < menuCount; i++) {
						JMenuItem current = source.getItem(i);
						// getItem returns null for separators, which are skipped.
						if (current != null) {
							Action a = current.getAction();
							if ((a instanceof CACheAction) && ((CACheAction) a).isDisableWhenLocked()) {
								current.setEnabled(false);
							}
						}
					}
				}

				// Set after the lock loop, so paste follows only the clipboard test even on a
				// write-locked sample.
				if (Workspace.canPaste()) {
					m_editPaste.setEnabled(true);
				}
				else {
					m_editPaste.setEnabled(false);
				}

			}

		});

		assignMnemonic(this, menuName);
		addMouseOverActionHandlers();
	}

	/**
	 * Load all the menu items under this menu.
	 * 
	 * @param tools
	 */
	private void loadChildren(HashMap<String, CACheAction> tools) {
		m_log.trace("loadChildren() --> Start");
		CACheAction tmpAction = new WBEditCutAction(
		// name key
				m_workbookWindow, "EDIT_CUT",
				// icon
				"Cut.png",
				null,
				"EDIT_CUT_TOOLTIP", 'X');
		m_editCut = add(tmpAction);
		m_editCut.setIcon(null);
		assignMnemonic(m_editCut, "EDIT_CUT");
		// Cut, copy and paste are registered in tools under their name keys; clear is not.
		tools.put("EDIT_CUT", tmpAction);

		tmpAction = new WBEditCopyAction(
		// name key
				m_workbookWindow, "EDIT_COPY",
				// icon
				"Copy.png",
				null,
				"EDIT_COPY_TOOLTIP", 'C');
		m_editCopy = add(tmpAction);
		m_editCopy.setIcon(null);
		assignMnemonic(m_editCopy, "EDIT_COPY");
		tools.put("EDIT_COPY", tmpAction);

		tmpAction = new WBEditPasteAction(
		// name key
				m_workbookWindow, "EDIT_PASTE",
				// icon
				"Paste.png",
				null,
				"EDIT_PASTE_TOOLTIP", 'V');
		m_editPaste = add(tmpAction);
		m_editPaste.setIcon(null);
		assignMnemonic(m_editPaste, "EDIT_PASTE");
		tools.put("EDIT_PASTE", tmpAction);

		addSeparator();

		tmpAction = new WBEditDeleteAction(
		// name key
				m_workbookWindow, "EDIT_CLEAR",
				"EDIT_CLEAR_TOOLTIP");
		m_editClear = add(tmpAction);
		m_editClear.setIcon(null);
		assignMnemonic(m_editClear, "EDIT_CLEAR");

		m_log.trace("loadChildren() --> End");
	}

	/**
	 * set the mnemonic character
	 *  
	 * @param tmpItem the menu item to set the mnemonic on
	 * 
	 * @param resourceText the resource key of the item's label
	 */
	@Override
	protected void assignMnemonic(JMenuItem tmpItem, String resourceText) {
		// A null mnemonic from the resources leaves the item unchanged.
		Character mne = ResourceManager.getMnemonicChar(resourceText);
		if (mne != null) {
			tmpItem.setMnemonic(mne);
		}
	}

	/**
	 * destroy
	 */
	@Override
	public void destroy() {
		super.destroy();
		// Items are removed after the parent's destroy runs; only the main-frame and paste fields
		// are cleared, and the other item fields keep their references.
		removeAll();
		m_parentWindow = null;
		m_editPaste = null;
	}
}
