/*
 * Builds the worksheet command bar for a project window. The constructor creates file, edit,
 * evaluate, view, format and window menus that share one action map, then attaches the main
 * frame's mouse-over handler to button children. Which evaluate menu is built depends on the
 * project subtype and the licensed features, and it may be left null. The static create method
 * applies placement and naming, and updateMainFrame later places the stored menus onto the main
 * frame's menu bar in a fixed order.
 */
package com.welvitix.workspace.chemicalspreadsheet.project.menus;

import com.commonplatform.framework.mdi.MDIMainFrame;
import com.jidesoft.swing.JideSplitButton;
import com.welvitix.actions.CACheAction;
import com.welvitix.install.License;
import com.welvitix.install.WELVITIXLicense;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.chemicalspreadsheet.ProjectLeaderDocument;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;
import com.welvitix.workspace.window3d.menus.W3DWindowsMenu;

import java.awt.Component;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JToolBar;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PLWorksheetMenuBar extends PLWorkbookMenuBar {

	// log
	private static Logger m_log = LogManager.getLogger(PLWorksheetMenuBar.class);

	/**
	 * The static getter, getName and create all use this name, so each of them reports the same
	 * key for the bar.
	 */
	protected static String PLWORKSHEET_TB = new String("PLWorksheet");

	/**
	 * Shared by the file, edit, evaluate, view and format menus built in createMenus; the QSAR
	 * menu gets m_qsarToolBar instead.
	 */
	private HashMap<String, CACheAction> m_toolMap = new HashMap<String, CACheAction>();

	private WorkspaceMainFrame m_parentWindow;

	// menu bars declaration
	JMenu m_fileMenu = null, m_editMenu = null, m_evaluateMenu = null,
			m_viewMenu = null, m_formatMenu = null, m_windowsMenu = null;

	// tool bar buttons
	Vector<JButton> m_ToolbarButton;

	// the QSAR menu's tool buttons
	JToolBar m_qsarToolBar = new JToolBar();

	/**
	 * Initialize and create the worksheet menu bar.
	 */
	PLWorksheetMenuBar(WorkspaceMainFrame parentWindow,
			ProjectWindow projectWindow, String projectType) {

		super(parentWindow, projectType);

		// Must be set before createMenus, which passes this frame to every menu it builds.
		m_parentWindow = parentWindow;

		// Create menu components
		createMenus(projectWindow.getSubType());

		// add menus to toolBar
		addCommands();

		// add mouseOverListeners to buttons
		Component[] component = getComponents();
		// Only JButton children get the main frame's shared mouse-over handler.
		for (int i = 0; i < component.length; i++) {
			if (component[i] instanceof JButton) {
				component[i].addMouseListener(Workspace.getInstance()
						.getMainFrame().getMouseOverActionHandler());
			}
		}
	}

	// create method
	public static PLWorksheetMenuBar create(WorkspaceMainFrame parentWindow,
			ProjectWindow projectWindow) {

		// The constructor is package-private, so code outside this package builds the bar here,
		// where the initial placement, hidability and name are set once.
		PLWorksheetMenuBar toolBar = new PLWorksheetMenuBar(parentWindow,
				projectWindow, PLWORKSHEET_TB);

		if (toolBar != null) {
			toolBar.setInitSide(1);
			toolBar.setInitMode(2);
			toolBar.setInitIndex(1);
			toolBar.setSelected(null);

			toolBar.setHidable(true);

			toolBar.setName(PLWORKSHEET_TB);

		}
		return toolBar;
	}

	/**
	 * Get Name.
	 */
	public static String getToolbarName() {
		return PLWORKSHEET_TB;
	}

	public String getName() {
		return PLWORKSHEET_TB;
	}

	/**
	 * Add Action to ToolBar.
	 */
	private JideSplitButton addActionToToolBarSplitButton(CACheAction action) {
		// Returns an icon-only split button that starts disabled and shows the action's own
		// disabled icon; the caller must add it to the bar and enable it.
		final JideSplitButton button = new JideSplitButton(action);
		button.setText(null);
		button.setDisabledIcon(action.getDisabledIcon());
		button.addMouseListener(Workspace.getInstance().getMainFrame()
				.getMouseOverActionHandler());
		button.setEnabled(false);

		return button;

	}

	/**
	 * Removes all commands from tool bar.
	 */
	private void addCommands() {

		removeAll(); // Remove existing commands.

		validate();
	}

	/**
	 * Creates menu components.
	 */
	private void createMenus(ProjectLeaderDocument.SubType subType) {

		m_fileMenu = new WBFileMenu(m_parentWindow, "WBFILE", m_toolMap);
		this.add(m_fileMenu);

		m_editMenu = new WBEditMenu(m_parentWindow, Workspace.getInstance()
				.getActiveProjectWindow(), "WBEDIT", m_toolMap);
		this.add(m_editMenu);

		// The first matching branch wins. A null subtype, or a spreadsheet subtype, gets
		// WBEvaluateMenu when SPREADSHEET is licensed. ADMET needs the ADMET feature, and QSAR
		// needs SPREADSHEET. If no branch matches, m_evaluateMenu stays null.
		if ((subType == null || subType.isSpreadsheet())
				&& WELVITIXLicense.getInstance() != null
				&& WELVITIXLicense.getInstance().isFeatureLicensed(
						License.Feature.SPREADSHEET)) {

			m_evaluateMenu = new WBEvaluateMenu(m_parentWindow, Workspace
					.getInstance().getActiveProjectWindow(), "WBEVALUATE",
					m_toolMap);
			this.add(m_evaluateMenu);

		} else if (subType == ProjectLeaderDocument.SubType.ADMET
				&& WELVITIXLicense.getInstance() != null
				&& WELVITIXLicense.getInstance().isFeatureLicensed(
						License.Feature.ADMET)) {
			m_evaluateMenu = new WBADMETEvaluateMenu(m_parentWindow, Workspace
					.getInstance().getActiveProjectWindow(), "WBEVALUATE",
					m_toolMap);
			this.add(m_evaluateMenu);

		} else if (subType == ProjectLeaderDocument.SubType.QSAR
				&& WELVITIXLicense.getInstance() != null
				&& WELVITIXLicense.getInstance().isFeatureLicensed(
						License.Feature.SPREADSHEET)) {
			// The QSAR menu takes its own tool bar instead of the shared action map and uses the
			// QSAR label key.
			m_evaluateMenu = new WBQSARMenu(m_parentWindow, Workspace
					.getInstance().getActiveProjectWindow(), "QSAR",
					m_qsarToolBar);
			this.add(m_evaluateMenu);

		}

		m_viewMenu = new WBViewMenu(m_parentWindow, Workspace.getInstance()
				.getActiveProjectWindow(), "WBVIEW", m_toolMap);
		this.add(m_viewMenu);

		m_formatMenu = new WBFormatMenu(m_parentWindow, Workspace.getInstance()
				.getActiveProjectWindow(), "WBFORMAT", m_toolMap);
		this.add(m_formatMenu);

		m_windowsMenu = new W3DWindowsMenu(m_parentWindow, "MENU_WINDOW");
		this.add(m_windowsMenu);

	}

	/**
	 * Load the bar items to the main window of the Project Leader
	 * 
	 * @param parentFrame
	 *            the main frame
	 */
	public void updateMainFrame(MDIMainFrame parentFrame, boolean firstTimeUpdate) {
		m_log.trace("loadMenuItems() --> Start");

		// A Swing component has only one parent, so adding these menus to the main menu bar takes
		// them off this bar; the add order sets their left-to-right order.
		JMenuBar menuBar = parentFrame.getMainMenuBar();

		menuBar.add(m_fileMenu);
		menuBar.add(m_editMenu);
		// The null check covers subtypes with no evaluate menu. SPREADSHEET is also required here,
		// so an ADMET menu built under only the ADMET feature is not placed.
		if (m_evaluateMenu != null && WELVITIXLicense.getInstance() != null
				&& WELVITIXLicense.getInstance().isFeatureLicensed(
						License.Feature.SPREADSHEET)) {
			menuBar.add(m_evaluateMenu);
		}
		menuBar.add(m_viewMenu);
		menuBar.add(m_formatMenu);
		menuBar.add(m_windowsMenu);

		m_log.trace("loadMenuItems() --> End");
	}

}
