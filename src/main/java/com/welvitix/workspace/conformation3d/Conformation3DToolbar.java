/*
 * Builds the dockable command bar of the conformation window. Seven W3D menus are created first,
 * and each is given the shared m_toolMap. Then addCommands clears the bar and fills it with
 * icon-only buttons whose actions it looks up in that map by resource key. The button references
 * kept in fields let setButtonsEnabled switch them as the window's contents change. callDelete
 * forwards to the edit menu object, which stays referenced after the bar is cleared.
 */
package com.welvitix.workspace.conformation3d;

import com.jidesoft.action.CommandBar;
import com.jidesoft.swing.JideButton;
import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.menus.CACheHelpMenu;
import com.welvitix.workspace.window3d.actions.W3DViewPartialChgCalcBondOrderAction;
import com.welvitix.workspace.window3d.menus.W3DAdjustMenu;
import com.welvitix.workspace.window3d.menus.W3DAnalyzeMenu;
import com.welvitix.workspace.window3d.menus.W3DBeautifyMenu;
import com.welvitix.workspace.window3d.menus.W3DEditMenu;
import com.welvitix.workspace.window3d.menus.W3DFileMenu;
import com.welvitix.workspace.window3d.menus.W3DOptionsMenu;
import com.welvitix.workspace.window3d.menus.W3DViewMenu;

import java.awt.Component;
import java.util.HashMap;

import javax.swing.Action;
import javax.swing.JButton;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * @file    Conformation3DToolbar.java
 * @brief   Toolbar for Conformation Window
 */
public class Conformation3DToolbar extends CommandBar {
	private static final long serialVersionUID = 1L;

	private static Logger m_log = LogManager.getLogger(Conformation3DToolbar.class);

	/**
	 * Maps action keys such as "FILE_SAVE" to actions. The menus receive it in loadMenuItems and
	 * addCommands reads from it, so a key with no entry makes get return null there.
	 */
	private HashMap<String, CACheAction> m_toolMap = new HashMap<String, CACheAction>();

	/**
	 * Passed to every menu and to the partial-charges action. The mouse-over listener, by
	 * contrast, comes from the Workspace singleton's main frame.
	 */
	private WorkspaceMainFrame m_parentWindow;
	
	// Buttons which need to be enabled / disabled based on contents of display
	private JButton saveButton;
	private JButton cutButton;
	private JButton copyButton;
	private JButton pasteButton;
	private JButton attachGeomLabelButton;
	private JButton printButton;
	private JButton fitButton;
	private JButton viewLinesButton;
	private JButton viewBallsButton;
	private JButton viewSpaceFillingButton;
	private JButton partialChargeButton;
	/**
	 * Kept as a field so setButtonsEnabled can change its bond-order flag and tooltip after the
	 * button is built.
	 */
	private W3DViewPartialChgCalcBondOrderAction partialChargesAction;
	
	// Menu Items
	private W3DEditMenu m_editMenu;
	private W3DFileMenu m_fileMenu;
	private W3DViewMenu m_viewMenu;
	private W3DAdjustMenu m_adjustMenu;
	private W3DBeautifyMenu m_beautifyMenu;
	private W3DAnalyzeMenu m_analyzeMenu;
	private W3DOptionsMenu m_optionsMenu;
	
	/**
	 * Used as the bar's key, its title and its component name; getToolbarName hands out copies of
	 * it.
	 */
	protected static String CONFORM_TB = new String("Conformation");

	/**
	 * Constructor
	 * 
	 * @param parentWindow
	 * @param name
	 */
	Conformation3DToolbar(WorkspaceMainFrame parentWindow, String name) {
		super(name, name);

		m_parentWindow = parentWindow;

		loadMenuItems();

		// Runs after loadMenuItems because its lookups read m_toolMap, which the menus receive
		// first. Its removeAll also takes those menus back off the bar.
		addCommands();
		
        // Add the mouse-over handler to the existing buttons.
        Component[] component = getComponents();
        // Only direct children that are JButtons get the listener. Every button from
        // addActionToToolBar is a JideButton and qualifies, while separators do not.
        for (int i=0; i<component.length; i++)
        {
        	if (component[i] instanceof JButton)
        		component[i].addMouseListener(Workspace.getInstance().getMainFrame().getMouseOverActionHandler());
        }
	}

	/**
	 * Initialization code specific to the Conformation3DToolbar class.
	 * 
	 * @param parentWindow
	 * @return
	 */
	public static Conformation3DToolbar create(WorkspaceMainFrame parentWindow) {
		Conformation3DToolbar toolBar = new Conformation3DToolbar(parentWindow,  CONFORM_TB);

		if (toolBar != null) {
			// Initial docking position.
			toolBar.setInitSide(1);
			toolBar.setInitMode(2);
			toolBar.setInitIndex(1);
			toolBar.setSelected(null);
			// Allow the toolbar to be hidden
			toolBar.setHidable(true);
			toolBar.setName(CONFORM_TB);
		}
		return toolBar;
	}
	
	public static String getToolbarName()
	{
		// Returns a fresh String each time, so callers must compare with equals rather than ==.
		return new String(CONFORM_TB);
	}
	
	/**
	 * Example: windowVisible true and partialChargesAvailable false enables every stored button
	 * except the partial-charge one, while isMD only swaps the tooltip key. The open and help
	 * buttons are not stored, so this method never switches them.
	 */
	public void setButtonsEnabled (boolean windowVisible, boolean partialChargesAvailable, boolean includingCalcBondOrder, boolean isMD)
	{
		saveButton.setEnabled(windowVisible);
		attachGeomLabelButton.setEnabled(windowVisible);
		copyButton.setEnabled(windowVisible);
		cutButton.setEnabled(windowVisible);
		pasteButton.setEnabled(windowVisible);
		printButton.setEnabled(windowVisible);
		fitButton.setEnabled(windowVisible);
		viewLinesButton.setEnabled(windowVisible);
		viewBallsButton.setEnabled(windowVisible);
		viewSpaceFillingButton.setEnabled(windowVisible);
		partialChargesAction.setIncludingCalcBondOrder(includingCalcBondOrder);
		partialChargesAction.setToolTip(
				isMD ? ResourceManager.getResource("VIEW_MDCHARGES_TOOLTIP") : ResourceManager.getResource("VIEW_PARTIALCHGCALCBONDORDER_TOOLTIP"));
		partialChargeButton.setEnabled(windowVisible && partialChargesAvailable);
	}
	
	public void callDelete()
	{
		// Delegates to the edit menu object, which the field keeps after addCommands removes it
		// from the bar.
		m_editMenu.callDelete();
	}
	
    private void addCommands()
    {
    	// Clears every component, including the menus loadMenuItems just added, so only buttons
    	// and separators remain.
    	removeAll();

        addActionToToolBar(m_toolMap.get("FILE_OPEN"));
        saveButton = addActionToToolBar(m_toolMap.get("FILE_SAVE"));
        addSeparator();
        cutButton = addActionToToolBar(m_toolMap.get("EDIT_CUT"));
        copyButton = addActionToToolBar(m_toolMap.get("EDIT_COPY"));
        pasteButton = addActionToToolBar(m_toolMap.get("EDIT_PASTE"));
        printButton = addActionToToolBar(m_toolMap.get("FILE_PRINT"));
        addActionToToolBar(CACheHelpMenu.getHelpTopicsAction());
        addSeparator();
        
        attachGeomLabelButton = addActionToToolBar(m_toolMap.get("ADJUST_DEFINELABEL"));
        fitButton = addActionToToolBar(m_toolMap.get("VIEW_FITINWINDOW"));
        addSeparator();
        viewLinesButton = addActionToToolBar(m_toolMap.get("VIEW_LINES"));
        viewBallsButton = addActionToToolBar(m_toolMap.get("VIEW_BALL"));
        viewSpaceFillingButton = addActionToToolBar(m_toolMap.get("VIEW_SPACEFILLING"));
        addSeparator();
        // This action does not come from m_toolMap; its tooltip depends on whether it's an MD sample.
        partialChargesAction = new W3DViewPartialChgCalcBondOrderAction(m_parentWindow, "VIEW_PARTIALCHGCALCBONDORDER",  "PartialChargesAndBondOrder.png", null, "VIEW_PARTIALCHGCALCBONDORDER_TOOLTIP");
        partialChargeButton = addActionToToolBar(partialChargesAction);
        // Re-lays out the bar after its children were replaced.
        validate();
    }

    private JButton addActionToToolBar(Action caCheAction) {
        final JideButton jideButton = new JideButton(caCheAction);
        // Clears the label set from the action so the button shows only its icon.
        jideButton.setText(null);
    	add(jideButton);

        return jideButton;
    }

	/* 
	 * Create the menus, which fill m_toolMap with their actions
	 */
	private void loadMenuItems()
	{
		m_log.trace("loadMenuItems() --> Start");
		
		m_fileMenu = new W3DFileMenu(m_parentWindow, "MENU_FILE", m_toolMap, false);
		add(m_fileMenu);
		
		m_editMenu = new W3DEditMenu(m_parentWindow, "MENU_EDIT", m_toolMap);
		add(m_editMenu);

		m_viewMenu = new W3DViewMenu(m_parentWindow, "MENU_VIEW", m_toolMap,false);
		add(m_viewMenu);

		m_adjustMenu = new W3DAdjustMenu(m_parentWindow, "MENU_ADJUST", m_toolMap);
		add(m_adjustMenu);
 		
 		m_beautifyMenu = new W3DBeautifyMenu(m_parentWindow, "MENU_BEAUTIFY", m_toolMap);
 		add(m_beautifyMenu);
		
		m_analyzeMenu = new W3DAnalyzeMenu(m_parentWindow, "MENU_ANALYZE", m_toolMap, false);
		add(m_analyzeMenu);
				
		m_optionsMenu = new W3DOptionsMenu(m_parentWindow, "MENU_OPTIONS", m_toolMap);
		add(m_optionsMenu);
	
		m_log.trace("loadMenuItems() --> End");
	}
}
