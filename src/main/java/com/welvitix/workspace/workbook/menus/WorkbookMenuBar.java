/*
 * Builds a Swing menu bar for a workbook window, along with a companion toolbar that callers fetch
 * through getToolBar. The constructor stores the owning workbook, runs the menu-loading step, and
 * then fills the toolbar with keyed actions, the help action and the procedure actions. destroy
 * releases the actions behind the menu items and the named submenus, and drops the workbook
 * reference.
 */
package com.welvitix.workspace.workbook.menus;

import com.welvitix.ResourceManager;
import com.welvitix.Util;
import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.Explorers.ui.ProcedureExplorer;
import com.welvitix.workspace.menus.CACheHelpMenu;
import com.welvitix.workspace.menus.CACheProcedureMenu;
import com.welvitix.workspace.workbook.Workbook;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@SuppressWarnings("rawtypes")
public class WorkbookMenuBar extends JMenuBar {
	private static Logger m_log = LogManager.getLogger(WorkbookMenuBar.class);

	private JToolBar m_tools = new JToolBar();

	/**
	 * Maps string keys to Action objects; createToolBar looks them up and casts the result, and a
	 * key with no entry yields null, which is passed to Util unchanged.
	 */
	private HashMap m_toolMap = new HashMap();

	private Workbook m_parentWindow;

	private WBEditMenu editMenu;
	private WBFileMenu fileMenu;
	private WBViewMenu viewMenu;
	private WBAdjustMenu adjustMenu;
	private WBFormatMenu formatMenu;
	private WBOptionsMenu optionsMenu;

	public WorkbookMenuBar(Workbook parentWindow) {
		m_parentWindow = parentWindow;

		loadMenuItems();

		createToolBar();
	}

	/**
	 * loadMenuItems()
	 * 
	 * Currently only traces its start and end; no menu items are added.
	 */
	private void loadMenuItems() {
		m_log.trace("loadMenuItems() --> Start");

		m_log.trace("loadMenuItems() --> End");
	}

	/**
	 * Create the toolbar on-the-fly
	 */
	private void createToolBar() {
		// Clears earlier buttons so that a repeated build does not add them twice.
		m_tools.removeAll();

		Util.addActionToToolBar(m_tools, (Action) m_toolMap.get("FILE_NEW_3D"));
		Util.addActionToToolBar(m_tools, (Action) m_toolMap.get("FILE_OPEN"));
		Util.addActionToToolBar(m_tools, (Action) m_toolMap.get("FILE_SAVE"));
		Util.addSeparator(m_tools);

		Util.addActionToToolBar(m_tools, (Action) m_toolMap.get("EDIT_CUT"));
		Util.addActionToToolBar(m_tools, (Action) m_toolMap.get("EDIT_COPY"));
		Util.addActionToToolBar(m_tools, (Action) m_toolMap.get("EDIT_PASTE"));
		Util.addSeparator(m_tools);

		Util.addActionToToolBar(m_tools, (Action) m_toolMap.get("FILE_PRINT"));
		Util.addActionToToolBar(m_tools, CACheHelpMenu.getHelpTopicsAction());
		Util.addSeparator(m_tools);

		// Procedure buttons
		Util.addActionToToolBar(m_tools, CACheProcedureMenu.getCreateProcedureAction());
		Util.addActionToToolBar(m_tools, CACheProcedureMenu.getEditProcedureAction());
		Util.addActionToToolBar(m_tools, CACheProcedureMenu.getRunProcedureAction());
		// Kept in a final local so the listener below can reach the button's action and change its
		// tooltip.
		final JButton tmpButton = new JButton(CACheProcedureMenu.getShowSubmittedAction());

		// Tooltip reflects whether the procedure explorer will be shown or hidden
		tmpButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {

				// Runs each time the pointer enters the button, so the tooltip text is current
				// when Swing shows it; any exception is printed and swallowed, so hovering never
				// propagates a failure.
				try {
					if (ProcedureExplorer.getInstance().isVisible()) {
						tmpButton.getAction().putValue(Action.SHORT_DESCRIPTION,
								ResourceManager.getResource("HIDE_PROCEDURE_EXPLORER_TOOLTIP"));
					} else {
						tmpButton.getAction().putValue(Action.SHORT_DESCRIPTION,
								ResourceManager.getResource("SHOW_PROCEDURE_EXPLORER_TOOLTIP"));
					}

				} catch (Exception e1) {
					e1.printStackTrace();
				}

			}
		});
		Util.addButtonToToolBar(m_tools, tmpButton);
		// Lays out the buttons just added.
		m_tools.validate();
	}

	/**
	 * @return the toolbar
	 */
	public JToolBar getToolBar() {
		return m_tools;
	}

	/**
	 * For every menu, each item whose action is a CACheAction has destroy called on that action;
	 * then each named submenu field that is set is destroyed and cleared. The null checks let this
	 * run even when a field was never assigned.
	 */
	public void destroy() {
		m_parentWindow = null;

		for (int i = 0; i < this.getMenuCount(); i++) {
			JMenu menu = this.getMenu(i);
			for (int j = 0; j < menu.getItemCount(); j++) {
				JMenuItem item = menu.getItem(j);
				// JMenu.getItem returns null for entries that are not menu items, such as
				// separators.
				if (item != null) {
					if (item.getAction() instanceof CACheAction) {
						CACheAction action = (CACheAction) item.getAction();
						action.destroy();
					}
					item = null;
				}
			}
			menu = null;
		}

		if (fileMenu != null) {
			fileMenu.destroy();
		}
		fileMenu = null;

		if (editMenu != null) {
			editMenu.destroy();
		}
		editMenu = null;

		if (viewMenu != null) {
			viewMenu.destroy();
		}
		viewMenu = null;

		if (adjustMenu != null) {
			adjustMenu.destroy();
		}
		adjustMenu = null;

		if (formatMenu != null) {
			formatMenu.destroy();
		}
		formatMenu = null;

		if (optionsMenu != null) {
			optionsMenu.destroy();
		}
		optionsMenu = null;
	}
}
