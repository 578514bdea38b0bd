/*
 * Builds a command bar that holds the 3D window's menus followed by a row of icon-only tool
 * buttons. The constructor builds the menus first, handing each one except the build menu the
 * shared m_toolMap. addCommands then looks up most button actions in that map by key, so the order
 * of these two calls matters. The set*Enabled methods let the main frame switch single buttons on
 * or off. Every button starts disabled except open, help and show-submitted. create() is the
 * factory that sets the bar's initial placement and disables the bar itself.
 */
package com.welvitix.workspace;

import com.jidesoft.action.CommandBar;
import com.jidesoft.swing.JideButton;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.Explorers.ui.ProcedureExplorer;
import com.welvitix.workspace.actions.OpenAction;
import com.welvitix.workspace.menus.CACheHelpMenu;
import com.welvitix.workspace.menus.CACheProcedureMenu;
import com.welvitix.workspace.menus.WorkspaceMenu;
import com.welvitix.workspace.window3d.actions.W3DViewPartialChgCalcBondOrderAction;
import com.welvitix.workspace.window3d.menus.W3DActionMenu;
import com.welvitix.workspace.window3d.menus.W3DAdjustMenu;
import com.welvitix.workspace.window3d.menus.W3DBeautifyMenu;
import com.welvitix.workspace.window3d.menus.W3DBuildMenu;
import com.welvitix.workspace.window3d.menus.W3DEditMenu;
import com.welvitix.workspace.window3d.menus.W3DFileMenu;
import com.welvitix.workspace.window3d.menus.W3DOptionsMenu;
import com.welvitix.workspace.window3d.menus.W3DViewMenu;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.Action;
import javax.swing.JButton;

public class WorkspaceStandardToolbar extends CommandBar
{

	private static final long serialVersionUID = 1040082157879673417L;
	/**
	 * Maps command keys such as "FILE_OPEN" to actions. It is passed to the menu constructors and
	 * read by addCommands, so a key that no menu stores gives a null action for its button.
	 */
	private HashMap<String, CACheAction> 	m_toolMap = new HashMap<String, CACheAction>();
	
	/* parent */
	private WorkspaceMainFrame m_parentWindow= null;
	
	
	/* toolbar buttons */
	
	private JButton openFileButton;
	private JButton saveFileButton;
	private JButton runProcedureButton;
	private JButton connectAtomsButton;
	private JButton attachGeomLabelButton;
	private JButton beautifyButton;
	private JButton cutButton;
	private JButton copyButton;
	private JButton pasteButton;
	private JButton fitButton;
	private JButton trackballButton;
	private JButton linesOnlyButton;
	private JButton linesButton;
	private JButton ballButton;
	private JButton spacefillButton;
	private JButton partialChargeButton;
	private JButton printButton;
	private JButton helpButton;
	private JButton showSubmittedButton;

	
	/* menus */
	
	private W3DEditMenu		m_editMenu	= null;
	private W3DFileMenu		m_fileMenu	= null;
	private W3DViewMenu 	m_viewMenu	= null;
	private W3DAdjustMenu	m_adjustMenu= null;
	private W3DActionMenu	m_actionMenu= null;
	private W3DBeautifyMenu m_beautifyMenu=null;	
	private W3DOptionsMenu 	m_optionsMenu= null;
	
	/**
	 * Kept as a field so setPartialChargesEnabled can change its tooltip and bond-order flag after
	 * the button exists.
	 */
	private W3DViewPartialChgCalcBondOrderAction partialChargesAction;
	
	/**
	 * Name of this bar, used both as the CommandBar name and title and as the component name set
	 * in create().
	 */
	protected static String STANDARD_TB;

	static
	{

		STANDARD_TB = new String("Standard");

		
	}
	
	
	/**
	 * The name is passed twice to CommandBar. loadMenuItems must run before addCommands, because
	 * the button lookups rely on the menus built first.
	 */
	WorkspaceStandardToolbar(WorkspaceMainFrame parentWindow, String name) 
	{
		super(name, name);
		
		m_parentWindow = parentWindow;
		
		loadMenuItems();
		
		addCommands();
	}
	
	
	/**
	 * Factory used instead of the package-private constructor. It applies the initial docking
	 * placement, makes the bar hidable and leaves it disabled.
	 */
	public static WorkspaceStandardToolbar create(WorkspaceMainFrame parentWindow) 
	{
		
		WorkspaceStandardToolbar toolBar = null;
		
		toolBar = new WorkspaceStandardToolbar(parentWindow, STANDARD_TB);
		
		if ( toolBar!= null)
		{
			toolBar.setInitSide(1);
			toolBar.setInitMode(2);
			toolBar.setInitIndex(1);
			toolBar.setSelected(null);
			toolBar.setHidable(true);
			toolBar.setName(STANDARD_TB);
			// The bar as a whole starts disabled until a caller enables it.
			toolBar.setEnabled(false);
		}

		return toolBar;
	}
	
	public static String getToolbarName()
	{
		// Returns a new String equal to STANDARD_TB, so callers never hold the static instance.
		return new String(STANDARD_TB);
	}
	
	/**
	 * Switches the attach-label, beautify, connect-atoms, cut and trackball buttons together. Copy
	 * and paste are left as they are.
	 */
	public void setEditingButtonsEnabled(boolean value)
	{
		setAttachGeometryLabelEnabled(value);
		setBeautifyEnabled(value);
		setConnectAtomsEnabled(value);
		setCutEnabled(value);
		setTrackballEnabled(value);
	}
	
	/**
	 * No new-file button is placed on this bar, so this call has no effect.
	 */
	public void setNewFileEnabled(boolean value)
	{
	}
	
	public void setOpenFileEnabled(boolean value)
	{
		openFileButton.setEnabled(value);
	}
	
	public void setSaveFileEnabled(boolean value)
	{
		saveFileButton.setEnabled(value);
	}
	
	public void setPrintEnabled(boolean value)
	{
		printButton.setEnabled(value);
	}
	
	public void setHelpEnabled(boolean value)
	{

		helpButton.setEnabled(value);
	}
	
	public void setSubmittedProceduresEnabled(boolean value)
	{
		showSubmittedButton.setEnabled(value);
	}
	
	/**
	 * No create-procedure button exists here, so nothing is toggled.
	 */
	public void setCreateProcedureEnabled(boolean value)
	{
	}
	
	/**
	 * No edit-procedure button exists here, so nothing is toggled.
	 */
	public void setEditProcedureEnabled(boolean value)
	{
	}
	
	public void setRunProcedureEnabled(boolean value)
	{
		runProcedureButton.setEnabled(value);
	}
	
	public void setConnectAtomsEnabled(boolean value)
	{
		connectAtomsButton.setEnabled(value);
	}
	
	public void setAttachGeometryLabelEnabled(boolean value)
	{
		attachGeomLabelButton.setEnabled(value);
	}
	
	public void setBeautifyEnabled(boolean value)
	{	
		beautifyButton.setEnabled(value);
	}
	
	
	public void setCopyEnabled(boolean b)
	{
	
	    copyButton.setEnabled(b);
	}
	
	public void setCutEnabled(boolean b)
	{
	
		cutButton.setEnabled(b);
	}
	
	public void setPasteEnabled(boolean b)
	{
	
		pasteButton.setEnabled(b);
	}
	
	/**
	 * Delegates to the edit menu, which loadMenuItems always creates, so this is usable once
	 * construction finishes.
	 */
	public void callDelete()
	{
		m_editMenu.callDelete();	
	}
	
	
	public void setFitInWindowEnabled(boolean value)
	{
		fitButton.setEnabled(value);
	}
	
	public void setTrackballEnabled(boolean value)
	{
		trackballButton.setEnabled(value);
	}
	
	public void setLinesOnlyEnabled(boolean value)
	{
		if (linesOnlyButton != null)
			linesOnlyButton.setEnabled(value);
	}
	
	public void setLinesEnabled(boolean value)
	{
		linesButton.setEnabled(value);
	}
	
	public void setBallandStickEnabled(boolean value)
	{
		ballButton.setEnabled(value);
	}
	
	public void setSpacefillEnabled(boolean value)
	{
		spacefillButton.setEnabled(value);
	}
	
	/**
	 * When isMD is true the tooltip uses the MD charges text, otherwise the
	 * partial-charge/bond-order text. The bond-order flag is stored on the action before the
	 * button's enabled state changes.
	 */
	public void setPartialChargesEnabled(boolean value, boolean includingCalcBondOrder, boolean isMD)
	{
		partialChargesAction.setIncludingCalcBondOrder(includingCalcBondOrder);
		partialChargesAction.setToolTip(isMD ? ResourceManager.getResource("VIEW_MDCHARGES_TOOLTIP") : ResourceManager.getResource("VIEW_PARTIALCHGCALCBONDORDER_TOOLTIP"));
		partialChargeButton.setEnabled(value);
	}

	
	/**
	 * The order of the add calls fixes the left-to-right button order. Separators split them into
	 * file, edit/print/help, procedure, editing, view, display-style and charges groups.
	 */
	private void addCommands()
	{
				openFileButton = addActionToToolBar(m_toolMap.get("FILE_OPEN"));
				// the open action imports into the project when a project is displayed
				openFileButton.addMouseListener(new MouseAdapter(){
					// Import mode is set again on each hover, so a click after hovering follows
					// whether a project is shown at that moment. The text is cleared again so the
					// button stays icon-only.
					public void mouseEntered(MouseEvent ev) {
						((OpenAction) openFileButton.getAction() ).setImport( ProjectExplorer.getInstance().isProjectDisplayed() );
						openFileButton.setText(null);
					}
				});
				saveFileButton = addActionToToolBar(m_toolMap.get("FILE_SAVE"));
							
				addSeparator();
				
				cutButton = addActionToToolBar(m_toolMap.get("EDIT_CUT"));
				copyButton = addActionToToolBar(m_toolMap.get("EDIT_COPY"));
				pasteButton = addActionToToolBar(m_toolMap.get("EDIT_PASTE"));
				printButton = addActionToToolBar(m_toolMap.get("FILE_PRINT"));
				helpButton = addActionToToolBar(CACheHelpMenu.getHelpTopicsAction());
				addSeparator();
				
				// The help, run-procedure and show-submitted actions come from static menu
				// getters, not from m_toolMap.
				runProcedureButton = addActionToToolBar(CACheProcedureMenu.getRunProcedureAction());
			
				showSubmittedButton = addActionToToolBar(CACheProcedureMenu.getShowSubmittedAction());
				
				// tooltip reflects whether the procedure explorer will be shown or hidden
				showSubmittedButton.addMouseListener(new MouseAdapter(){
					// The tooltip is picked on hover from the procedure explorer's current
					// visibility. If that lookup throws, the trace is printed and the previous
					// tooltip stays.
					public void mouseEntered(MouseEvent e) {
						try
						{
							if(ProcedureExplorer.getInstance().isVisible())
							{
								showSubmittedButton.getAction().putValue(Action.SHORT_DESCRIPTION, ResourceManager.getResource("HIDE_PROCEDURE_EXPLORER_TOOLTIP"));
							}
							else
							{
								showSubmittedButton.getAction().putValue(Action.SHORT_DESCRIPTION, ResourceManager.getResource("SHOW_PROCEDURE_EXPLORER_TOOLTIP"));
								
							}
						}
						catch(Exception e1)
						{
							e1.printStackTrace();
						}
						
					}});
				
				addSeparator();
				
				//editing buttons
				connectAtomsButton = addActionToToolBar(m_toolMap.get("EDIT_CONNECTATOMS"));
							
				attachGeomLabelButton = addActionToToolBar(m_toolMap.get("ADJUST_DEFINELABEL"));
				beautifyButton = addActionToToolBar(m_toolMap.get("BEAUTIFY_COMPREHENSIVE"));
											
				addSeparator();
				
				//view functionality
		     fitButton = addActionToToolBar(m_toolMap.get("VIEW_FITINWINDOW"));
		     // The trackball button is bound to the EDIT_SELECTED_ONLY action.
		     trackballButton = addActionToToolBar(m_toolMap.get("EDIT_SELECTED_ONLY"));
		     		     
		     addSeparator();
		     linesButton = addActionToToolBar(m_toolMap.get("VIEW_LINES"));
		     ballButton = addActionToToolBar(m_toolMap.get("VIEW_BALL"));
		     spacefillButton = addActionToToolBar(m_toolMap.get("VIEW_SPACEFILLING"));
		     
		     addSeparator();
		     
		     // This action is built here with its own icon and tooltip key rather than taken from
		     // m_toolMap.
		     partialChargesAction = new W3DViewPartialChgCalcBondOrderAction(m_parentWindow, "VIEW_PARTIALCHGCALCBONDORDER", "PartialChargesAndBondOrder.png", null, "VIEW_PARTIALCHGCALCBONDORDER_TOOLTIP");
		     partialChargeButton = addActionToToolBar(partialChargesAction);
		     
		     // addActionToToolBar disables every button, so these three are the only ones enabled
		     // at start.
		     openFileButton.setEnabled(true);
		     helpButton.setEnabled(true);
		     showSubmittedButton.setEnabled(true);

		     // Lays the bar out again after all buttons and separators are added.
		     validate();
		     
			}
	
	/**
	 * Adds a disabled, text-less button for the given action to the toolbar.
	 */
	private JButton addActionToToolBar(CACheAction caCheAction)
	{
		// setText(null) removes the action's label so only the icon shows.
		JideButton button = new JideButton(caCheAction);
		button.setText(null);
		
		// Workspace.getInstance().getMainFrame() must already return the frame when the toolbar is
		// built, or this call fails.
		button.addMouseListener(Workspace.getInstance().getMainFrame().getMouseOverActionHandler());


		button.setEnabled(false);
		add(button);
		return button;
	}
		
	/**
	 * Menus appear on the bar in the order they are added. The build menu gets no m_toolMap and is
	 * not kept in a field.
	 */
	private void loadMenuItems()
	{
		
		m_fileMenu = new W3DFileMenu(m_parentWindow, "MENU_FILE", m_toolMap, false);
		this.add(m_fileMenu);
		
		m_editMenu = new W3DEditMenu(m_parentWindow, "MENU_EDIT",m_toolMap);
				
		add(m_editMenu);	
		
		m_viewMenu = new W3DViewMenu(m_parentWindow, "MENU_VIEW",m_toolMap,false);		
		this.add(m_viewMenu);
		
		m_adjustMenu = new W3DAdjustMenu(m_parentWindow, "MENU_ADJUST",m_toolMap);
		this.add(m_adjustMenu);
		
		// In viewer mode the action menu is never built, and m_actionMenu stays null.
		if ( !WorkspaceMenu.isViewerMode() )
		
        {
			m_actionMenu = new W3DActionMenu(m_parentWindow, "MENU_ACTION", m_toolMap,false);
			this.add(m_actionMenu);
		}
		
		m_beautifyMenu = new W3DBeautifyMenu(m_parentWindow, "MENU_BEAUTIFY",m_toolMap);
		this.add(m_beautifyMenu);
		
		W3DBuildMenu m_addMenu = new W3DBuildMenu(m_parentWindow, "MENU_BUILD");
		this.add(m_addMenu);
		
		m_optionsMenu = new W3DOptionsMenu(this.m_parentWindow, "MENU_OPTIONS", m_toolMap);
		this.add(m_optionsMenu);
		
	}

}
