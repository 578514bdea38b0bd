/*
 * Builds the QSAR menu for a workspace frame and adds one toolbar button for the quick QSAR
 * action. The constructor sets the menu label from a resource key and stores the parent frame. It
 * then calls loadChildren, which creates ten actions bound to the project window active at that
 * moment, adds each as a menu item with its icon removed, and looks up a mnemonic for each. A menu
 * listener re-checks every time the menu opens whether the active tab is a PLWorksheet and whether
 * it reports a QSAR column selected, and enables the items to match.
 */
package com.welvitix.workspace.chemicalspreadsheet.project.menus;

import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBEditExpandColumnInNewTabAction;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBEditReportQSARAction;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBInsertPredictor;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBQSARCompleteAction;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBQSARIntermediateAction;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBQSARPlotAction;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBQSARQuickAction;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBQSARResidualPlotAction;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBQSARWizardAction;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBTestQSARAction;
import com.welvitix.workspace.chemicalspreadsheet.workbook.PLWorksheet;
import com.welvitix.workspace.menus.WorkspaceMenu;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@SuppressWarnings("serial")
public class WBQSARMenu extends WorkspaceMenu {

	/**
	 * Shared by all instances; only the start and end of loadChildren are traced.
	 */
	private static Logger m_log = LogManager.getLogger(WBQSARMenu.class);
	/**
	 * Passed to every action built in loadChildren, and set back to null by destroy.
	 */
	private WorkspaceMainFrame m_parentWindow = null;

	public WBQSARMenu(WorkspaceMainFrame parentWindow,
			ProjectWindow projectWindow, String  labelKey, JToolBar tools) {
		super(parentWindow, ResourceManager
				.getResource( labelKey));
		// Must be assigned before loadChildren, since each action is constructed with
		// m_parentWindow; swapping the two lines would hand null to every action.
		m_parentWindow = parentWindow;
		// tools must be non-null, because the quick action's button is added to it.
		loadChildren(tools);
		assignMnemonic(this,  labelKey);
	}

	private void loadChildren(JToolBar tools) {

		m_log.trace("loadChildren() --> Start");

		CACheAction quickAction = new WBQSARQuickAction(m_parentWindow,
				Workspace.getInstance().getActiveProjectWindow(),
				"WBQSARQUICK", "QSAR.png", null, "WBQSARQUICK_TOOLTIP");
		// Only the quick action gets a toolbar button as well as a menu item, and it is the only
		// action given an icon name ("QSAR.png").
		JButton quickButton = createButton(quickAction);
		quickButton.setToolTipText(quickAction.getToolTip());
		tools.add(quickButton);
		// Held in a final local so the menu listener below can toggle it; the same Action backs
		// both this item and the toolbar button.
		final JMenuItem cutMenuItem = add(quickAction);
		// add(Action) copies the action's icon onto the menu item; clearing it leaves the icon on
		// the toolbar button only.
		cutMenuItem.setIcon(null);
		assignMnemonic(cutMenuItem,  "WBQSARQUICK");
		
		CACheAction intermediateAction = new WBQSARIntermediateAction(m_parentWindow,
				Workspace.getInstance().getActiveProjectWindow(),
				"WBQSARINTERMEDIATE", "WBQSARINTERMEDIATE_TOOLTIP");
		final JMenuItem copyMenuItem = add(intermediateAction);
		copyMenuItem.setIcon(null);
		assignMnemonic(copyMenuItem,  "WBQSARINTERMEDIATE");
		
		CACheAction completeAction = new WBQSARCompleteAction(m_parentWindow,
				Workspace.getInstance().getActiveProjectWindow(),
				"WBQSARCOMPLETE", "WBQSARCOMPLETE_TOOLTIP");
		final JMenuItem pasteMenuItem = add(completeAction);
		pasteMenuItem.setIcon(null);
		assignMnemonic(pasteMenuItem,  "WBQSARCOMPLETE");

		CACheAction wizardAction = new WBQSARWizardAction(m_parentWindow,
				Workspace.getInstance().getActiveProjectWindow(),
				"WBQSARWIZARD", "WBWIZARD_TOOLTIP");
		final JMenuItem clearMenuItem = add(wizardAction);
		clearMenuItem.setIcon(null);
		assignMnemonic(clearMenuItem,  "WBQSARWIZARD");
		
		// Splits the four ways of building a model from the six items that work on an existing
		// QSAR column.
		addSeparator();
		
		CACheAction tmpAction = new WBEditReportQSARAction(m_parentWindow,
				Workspace.getInstance().getActiveProjectWindow(),
				"WBEDITREPORTQSAR",  "WBEDITREPORTQSAR_TOOLTIP");
		final JMenuItem reportQSARMenuItem = add(tmpAction);
		reportQSARMenuItem.setIcon(null);
		// The mnemonic key ends in COLUMN and differs from the action's label key, so it is read
		// from its own resource entry.
		assignMnemonic(reportQSARMenuItem,  "WBEDITREPORTQSARCOLUMN");

		tmpAction = new WBTestQSARAction(m_parentWindow,
				Workspace.getInstance().getActiveProjectWindow(),
				"WBTESTQSAR",  "WBTESTQSAR_TOOLTIP");
		final JMenuItem reportTestMenuItem = add(tmpAction);
		reportTestMenuItem.setIcon(null);
		assignMnemonic(reportTestMenuItem,  "WBTESTQSARCOLUMN");

		tmpAction = new WBEditExpandColumnInNewTabAction(m_parentWindow,
				Workspace.getInstance().getActiveProjectWindow(),
				"WBSHOWDESCRIPTORS",  "WBSHOWDESCRIPTORS_TOOLTIP");
		final JMenuItem showDescriptorsMenuItem = add(tmpAction);
		showDescriptorsMenuItem.setIcon(null);
		assignMnemonic(showDescriptorsMenuItem,  "WBSHOWDESCRIPTORS");

		tmpAction = new WBInsertPredictor(m_parentWindow,
				Workspace.getInstance().getActiveProjectWindow(),
				"WBINSERTPREDICTOR",  "WBINSERTPREDICTOR_TOOLTIP");
		final JMenuItem insertPredictorMenuItem = add(tmpAction);
		insertPredictorMenuItem.setIcon(null);
		assignMnemonic(insertPredictorMenuItem,  "WBINSERTPREDICTOR");

		tmpAction = new WBQSARPlotAction(m_parentWindow,
				Workspace.getInstance().getActiveProjectWindow(),
				"WBQSARPLOT",  "WBQSARPLOT_TOOLTIP");
		final JMenuItem QSARPlotMenuItem = add(tmpAction);
		QSARPlotMenuItem.setIcon(null);
		assignMnemonic(QSARPlotMenuItem,  "WBQSARPLOT");

		tmpAction = new WBQSARResidualPlotAction(m_parentWindow,
				Workspace.getInstance().getActiveProjectWindow(),
				"WBQSARRESIDUALPLOT",  "WBQSARRESIDUALPLOT_TOOLTIP");
		final JMenuItem QSARResidualPlotMenuItem = add(tmpAction);
		QSARResidualPlotMenuItem.setIcon(null);
		assignMnemonic(QSARResidualPlotMenuItem,  "WBQSARRESIDUALPLOT");

		// Enable the items according to the active tab and its column selection
		addMenuListener(new MenuListener() {

			@Override
			public void menuCanceled(MenuEvent e) {
			}

			@Override
			public void menuDeselected(MenuEvent e) {
			}

			// Runs when the menu opens, before its items show, so their state matches the current
			// tab and selection without listening to worksheet events. The first four items depend
			// only on the tab being a worksheet. The other six also need QSARColumnSelected, which
			// fetches the active tab again on each call. setEnabled here changes only the menu
			// items, so the toolbar button keeps the action's own state.
			@Override
			public void menuSelected(MenuEvent e) {
				Component c = Workspace.getInstance().getActiveProjectWindow()
						.getActiveTab();
				if (c instanceof PLWorksheet) {
					cutMenuItem.setEnabled(true);
					copyMenuItem.setEnabled(true);
					pasteMenuItem.setEnabled(true);
					clearMenuItem.setEnabled(true);
					reportQSARMenuItem.setEnabled(QSARColumnSelected());
					reportTestMenuItem.setEnabled(QSARColumnSelected());
					showDescriptorsMenuItem.setEnabled(QSARColumnSelected());
					insertPredictorMenuItem.setEnabled(QSARColumnSelected());
					QSARPlotMenuItem.setEnabled(QSARColumnSelected());
					QSARResidualPlotMenuItem.setEnabled(QSARColumnSelected());
				} else {
					cutMenuItem.setEnabled(false);
					copyMenuItem.setEnabled(false);
					pasteMenuItem.setEnabled(false);
					clearMenuItem.setEnabled(false);
					reportQSARMenuItem.setEnabled(false);
					reportTestMenuItem.setEnabled(false);
					showDescriptorsMenuItem.setEnabled(false);
					insertPredictorMenuItem.setEnabled(false);
					QSARPlotMenuItem.setEnabled(false);
					QSARResidualPlotMenuItem.setEnabled(false);
				}
			}

		});

		m_log.trace("loadChildren() --> End");

	}

	/**
	 * When getMnemonicChar returns null, the item is left with no mnemonic and no error is raised.
	 */
	private void assignMnemonic(JMenuItem tmpItem, String key) {
		Character mne = ResourceManager.getMnemonicChar(key);
		if (mne != null)
			tmpItem.setMnemonic(mne.charValue());

	}

	/**
	 * Returns false when the active tab is not a PLWorksheet; otherwise it returns the worksheet's
	 * own answer.
	 */
	private boolean rowsOrColumnsSelected() {
		if (Workspace.getInstance().getActiveProjectWindow()
				.getActiveTab() instanceof PLWorksheet) {
			PLWorksheet plWorksheet = (PLWorksheet) Workspace.getInstance()
					.getActiveProjectWindow().getActiveTab();
			return plWorksheet.rowsOrColumnsSelected();
		}
		return false;
	}

	/**
	 * Same pattern as rowsOrColumnsSelected: a non-worksheet tab yields false, and a worksheet
	 * decides for itself whether a QSAR column is selected.
	 */
	private boolean QSARColumnSelected() {
		if (Workspace.getInstance().getActiveProjectWindow()
				.getActiveTab() instanceof PLWorksheet) {
			PLWorksheet plWorksheet = (PLWorksheet) Workspace.getInstance()
					.getActiveProjectWindow().getActiveTab();
			return plWorksheet.QSARColumnSelected();
		}
		return false;
	}
	/**
	 * Clears only the frame field; the menu items, the listener and the toolbar button stay in
	 * place.
	 */
	public void destroy(){
		m_parentWindow = null;
	}

	/**
	 * Makes a flat, icon-only toolbar button: its border is painted only while the mouse is over
	 * it.
	 */
	private JButton createButton(final Action action) {
		final JButton button = new JButton(action);
		button.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseEntered(MouseEvent e) {
				button.setBorderPainted(true);
			}

			@Override
			public void mouseExited(MouseEvent e) {
				button.setBorderPainted(false);
			}

		});
		// Uses the look and feel's standard button border, so the hover shows a normal button
		// outline.
		button.setBorder(UIManager.getBorder("Button.border"));
		button.setBorderPainted(false);
		// hideActionText together with the null text keeps the action's label off the button,
		// leaving just the icon and tooltip.
		button.putClientProperty("hideActionText", Boolean.TRUE);
		button.setText(null);

		return button;
	}

}
