/*
 * Builds the View menu for a scatter plot tab and keeps its check items in step with the plot on
 * screen. The constructor reads the active tab of the active project window as a ScatterPlot,
 * builds the fixed items once, and registers a listener. Each time the menu opens, that listener
 * copies the current plot's display flags into the check items and rebuilds the submenu of
 * Y-column items. Each display item wraps an action bound to the project window that was active at
 * build time, while the refresh reads whichever tab is active when the menu opens.
 */
package com.welvitix.workspace.chemicalspreadsheet.project.menus;

import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.chemicalspreadsheet.ChemicalSampleMicroscopeFrame;
import com.welvitix.workspace.chemicalspreadsheet.QSARScatterPlot;
import com.welvitix.workspace.chemicalspreadsheet.ScatterPlot;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.QSARScatterViewResidualsAction;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.QSARScatterViewYColumnsAction;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.ScatterPlotViewDiagonalAction;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.ScatterPlotViewReset;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.ScatterViewAxisLabelsAction;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.ScatterViewLabelsAction;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.ScatterViewLegendAction;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.ScatterViewTitleAction;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBEvaluateRegressionAction;
import com.welvitix.workspace.chemicalspreadsheet.table.Column;
import com.welvitix.workspace.chemicalspreadsheet.workbook.PLWorksheet;
import com.welvitix.workspace.menus.WorkspaceMenu;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <p>
 * This is the View menu class on the QSAR workbook menubar.
 * </p>
 */
public class ScatterPlotViewMenu extends WorkspaceMenu {

	/**
	 * Main frame handed to every action this menu creates.
	 */
	private WorkspaceMainFrame m_parentWindow;
	private static Logger m_log = LogManager.getLogger(ScatterPlotViewMenu.class);

	private JCheckBoxMenuItem m_viewStructureMicroscope;
	private JCheckBoxMenuItem m_viewToolbar;
	private JCheckBoxMenuItem m_viewLegend = null;
	private JCheckBoxMenuItem m_viewTitle = null;
	private JCheckBoxMenuItem m_viewAxisLabels = null;
	private JCheckBoxMenuItem m_viewLabels = null;
	private JCheckBoxMenuItem m_viewDiagonal = null;
	private JCheckBoxMenuItem m_viewResiduals = null;
	private JCheckBoxMenuItem m_viewRegressionEquation = null;
	/**
	 * Replaced on each opening of the menu, one entry per Y column of the active plot.
	 */
	private JCheckBoxMenuItem m_viewYs[] = null;
	/**
	 * Submenu of the plot's Y columns; it is created empty and filled only when the menu is
	 * opened.
	 */
	private JMenu plotSets = null;
	/**
	 * Plot active when the menu was built; its only use is deciding whether the residuals item is
	 * added.
	 */
	private ScatterPlot m_scatterPlot;

	public ScatterPlotViewMenu(WorkspaceMainFrame parentWindow, ProjectWindow projectWindow, String labelKey,
			HashMap tools) {
		super(parentWindow, ResourceManager.getResource(labelKey));
		m_parentWindow = parentWindow;
		// The cast assumes the active tab is a ScatterPlot, so the menu must be built while a
		// scatter plot tab is active. This must run before loadScatterPlotChildren, which reads
		// the field.
		m_scatterPlot = (ScatterPlot) Workspace.getInstance().getActiveProjectWindow().getActiveTab();
		loadScatterPlotChildren();
		assignMnemonic(this, labelKey);
		addMenuListener(new MenuListener() {

			@Override
			public void menuCanceled(MenuEvent e) {
			}

			@Override
			public void menuDeselected(MenuEvent e) {
			}

			@Override
			public void menuSelected(MenuEvent e) {
				// Read again on every opening because the active tab may differ from the plot
				// captured at build time; a tab that is not a scatter plot gets only the
				// microscope item refreshed.
				Component c = Workspace.getInstance().getActiveProjectWindow().getActiveTab();
				m_viewStructureMicroscope.setSelected(WELVITIXPreferences.isShowMicroscope());
				if (c instanceof ScatterPlot) {
					ScatterPlot sp = (ScatterPlot) c;
					// The title, legend, axis label, label and regression items are all created
					// together in loadScatterPlotChildren, so checking the title item covers the
					// rest.
					if (m_viewTitle != null) {
						m_viewTitle.setSelected(sp.isDisplayTitle());
						m_viewLegend.setSelected(sp.isDisplayLegend());
						m_viewAxisLabels.setSelected(sp.isDisplayAxisLabels());
						m_viewLabels.setSelected(sp.isDisplayLabels());
						m_viewRegressionEquation.setSelected(sp.getShouldShowRegression());
						if (m_viewDiagonal != null)
							m_viewDiagonal.setSelected(sp.isDisplayDiagonal());
					}
					// Old Y-column items are dropped so the list matches the current plot. For
					// example, a plot with three Y columns yields items with indices 0, 1 and 2,
					// each checked from isDisplayYs for that index.
					plotSets.removeAll();
					Column[] ys = sp.getYColumns();
					m_viewYs = new JCheckBoxMenuItem[ys.length];
					for (int i = 0; i < ys.length; i++) {
						QSARScatterViewYColumnsAction tmpAction = new QSARScatterViewYColumnsAction(m_parentWindow,
								Workspace.getInstance().getActiveProjectWindow(), ys[i].getHeading(true),
								"QSARSCATTERVIEWGRAPH_TOOLTIP", i);
						m_viewYs[i] = new JCheckBoxMenuItem(tmpAction);
						m_viewYs[i].setSelected(sp.isDisplayYs(i));
						// Clears the icon the item takes from its action.
						m_viewYs[i].setIcon(null);
						plotSets.add(m_viewYs[i]);
					}
					// Has an effect only when the toolbar item exists.
					checkViewToolbar(Workspace.getInstance().getActiveProjectWindow());
				}
			}

		});

	}

	/**
	 * Copies the project window's toolbar visibility into the toolbar check item, and does nothing
	 * while that item is null.
	 */
	private void checkViewToolbar(ProjectWindow parent) {
		if (m_viewToolbar != null) {
			m_viewToolbar.setSelected(parent.getToolbarVisible());
		}

	}

	/**
	 * <p>
	 * Loads all of the Scatter Plot-specific submenus for this menu.
	 * </p>
	 *
	 */
	private void loadScatterPlotChildren() {
		m_log.trace(" --> Start");
		m_viewStructureMicroscope = new JCheckBoxMenuItem(ResourceManager.getResource("WBVIEWSTRUCTUREMICROSCOPE"));

		m_viewStructureMicroscope.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The preference is stored first. Unchecking closes the shared microscope frame.
				// Checking opens the microscope for the active tab when it is a worksheet or a
				// scatter plot; for any other tab it only stores the preference.
				WELVITIXPreferences.setShowMicroscope(m_viewStructureMicroscope.isSelected());
				if (m_viewStructureMicroscope.isSelected() == false) {
					ChemicalSampleMicroscopeFrame.disposeInstance();
				} else {
					Component c = Workspace.getInstance().getActiveProjectWindow().getActiveTab();
					if (c instanceof PLWorksheet) {
						((PLWorksheet) c).displayMicroscope();
					} else if (c instanceof ScatterPlot) {
						((ScatterPlot) c).displayMicroscope();
					}
				}
			}
		});
		add(m_viewStructureMicroscope);
		addSeparator();

		CACheAction tmpAction = new ScatterViewLegendAction(m_parentWindow,
				Workspace.getInstance().getActiveProjectWindow(), "SCATTERVIEWLEGEND", "SCATTERVIEWLEGEND_TOOLTIP");
		m_viewLegend = new JCheckBoxMenuItem(tmpAction);
		// Clears the icon the item takes from its action so only the check mark shows; the items
		// below do the same.
		m_viewLegend.setIcon(null);
		assignMnemonic(m_viewLegend, "SCATTERVIEWLEGEND");
		add(m_viewLegend);
		tmpAction = new ScatterViewTitleAction(m_parentWindow, Workspace.getInstance().getActiveProjectWindow(),
				"SCATTERVIEWTITLE", "SCATTERVIEWTITLE_TOOLTIP");
		m_viewTitle = new JCheckBoxMenuItem(tmpAction);
		m_viewTitle.setIcon(null);
		assignMnemonic(m_viewTitle, "SCATTERVIEWTITLE");
		add(m_viewTitle);

		tmpAction = new ScatterViewAxisLabelsAction(m_parentWindow, Workspace.getInstance().getActiveProjectWindow(),
				"Axis Labels", "SCATTERVIEWLABELS_TOOLTIP");
		m_viewAxisLabels = new JCheckBoxMenuItem(tmpAction);
		m_viewAxisLabels.setIcon(null);
		assignMnemonic(m_viewAxisLabels, "Axis Labels");
		add(m_viewAxisLabels);

		tmpAction = new ScatterViewLabelsAction(m_parentWindow, Workspace.getInstance().getActiveProjectWindow(),
				"SCATTERVIEWLABELS", "SCATTERVIEWLABELS_TOOLTIP");
		m_viewLabels = new JCheckBoxMenuItem(tmpAction);
		m_viewLabels.setIcon(null);
		assignMnemonic(m_viewLabels, "SCATTERVIEWLABELS");
		add(m_viewLabels);

		tmpAction = new ScatterPlotViewDiagonalAction(m_parentWindow, Workspace.getInstance().getActiveProjectWindow(),
				"QSARSCATTERVIEWDIAGONAL", "QSARSCATTERVIEWDIAGONAL_TOOLTIP");
		m_viewDiagonal = new JCheckBoxMenuItem(tmpAction);
		m_viewDiagonal.setIcon(null);
		assignMnemonic(m_viewDiagonal, "QSARSCATTERVIEWDIAGONAL");
		add(m_viewDiagonal);
		// The residuals item exists only for QSAR plots, judged by the plot captured at
		// construction.
		if (m_scatterPlot instanceof QSARScatterPlot) {
			tmpAction = new QSARScatterViewResidualsAction(m_parentWindow,
					Workspace.getInstance().getActiveProjectWindow(), "QSARSCATTERVIEWRESIDUALS",
					"QSARSCATTERVIEWRESIDUALS_TOOLTIP");
			m_viewResiduals = new JCheckBoxMenuItem(tmpAction);
			m_viewResiduals.setIcon(null);
			assignMnemonic(m_viewResiduals, "QSARSCATTERVIEWRESIDUALS");
			add(m_viewResiduals);

		}

		tmpAction = new WBEvaluateRegressionAction(m_parentWindow, Workspace.getInstance().getActiveProjectWindow(),
				"SCATTERVIEWREGRESSION", "SCATTERVIEWREGRESSION_TOOLTIP");
		m_viewRegressionEquation = new JCheckBoxMenuItem(tmpAction);
		m_viewRegressionEquation.setIcon(null);
		add(m_viewRegressionEquation);

		tmpAction = new ScatterPlotViewReset(m_parentWindow, Workspace.getInstance().getActiveProjectWindow(),
				"RESET_SCALE", "RESET_SCALE_TOOLTIP");
		// JMenu.add(Action) makes a plain menu item here, since reset has no on or off state to
		// show.
		add(tmpAction);

		addSeparator();
		plotSets = new JMenu(ResourceManager.getResource("QSARSCATTERVIEWGRAPH"));
		add(plotSets);
		m_log.trace(" --> End");

	}

	/**
	 * Sets the mnemonic found in the resources for the key; a key with no mnemonic leaves the item
	 * unchanged.
	 */
	private void assignMnemonic(JMenuItem tmpItem, String labelKey) {
		Character mne = ResourceManager.getMnemonicChar(labelKey);
		if (mne != null) {
			tmpItem.setMnemonic(mne.charValue());
		}
	}

}
