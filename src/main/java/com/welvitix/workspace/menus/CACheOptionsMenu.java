/*
 * Builds a workspace Options menu with toolbar and status-bar check items, a 2D editor choice,
 * settings dialogs, a reset-dialogs action and a look-and-feel submenu. The constructors set only
 * the label, the mnemonic and a refresh listener. Items appear only when the protected add methods
 * are called afterwards, so a freshly built menu is empty. Each time the menu opens, its listeners
 * reset the check marks from the parent window and the preferences. All items act through the
 * inherited m_parentWindow, which destroy clears.
 */
package com.welvitix.workspace.menus;

import com.jidesoft.action.CommandBarFactory;
import com.jidesoft.swing.JideMenu;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.actions.CACheAction;
import com.welvitix.chemdraw.ChemDrawCheck;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.WorkspaceStandardToolbar;
import com.welvitix.workspace.actions.ChemdrawEditorAction;
import com.welvitix.workspace.actions.JChempaintEditorAction;
import com.welvitix.workspace.window3d.actions.W3DEditPreferencesOpenGLAction;
import com.welvitix.workspace.window3d.actions.W3DOptionsPeriodicTableSettingsAction;
import com.welvitix.workspace.window3d.actions.W3DOptionsResetStickyDialogsAction;
import com.welvitix.workspace.window3d.actions.W3DOptionsRotationSettingsAction;
import com.welvitix.workspace.window3d.actions.W3DOptionsSelectSimilarSettingsAction;
import com.welvitix.workspace.window3d.actions.W3DOptionsValenceSettingsAction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class CACheOptionsMenu extends WorkspaceMenu 
{	
	private static final long serialVersionUID = 1L;


	protected JCheckBoxMenuItem m_showToolBar = new JCheckBoxMenuItem(ResourceManager.getResource("VIEW_TOOLBAR"));
	
	protected JCheckBoxMenuItem m_showStatusBar = new JCheckBoxMenuItem(ResourceManager.getResource("VIEW_STATUS_BAR"));
	
	/**
	 * Stays null until add2DEditorMenu runs, so every listener that reads it tests for null first.
	 */
	private JCheckBoxMenuItem m_useChemDraw;

	private JCheckBoxMenuItem m_useChemPaint;
	
	public CACheOptionsMenu(WorkspaceMainFrame parent, String nameKey) 
	{
		super(parent, ResourceManager.getResource(nameKey));
		assignMnemonic(this, nameKey);
		addMouseOverActionHandlers();
		addMenuListener();
	}
	
	/**
	 * Takes its parent from the Workspace singleton and, unlike the other constructor, does not
	 * call addMouseOverActionHandlers.
	 */
	public CACheOptionsMenu(String nameKey) 
	{
		super(Workspace.getInstance().getMainFrame(), ResourceManager.getResource(nameKey));
		assignMnemonic(this, nameKey);
		addMenuListener();
	}
	
	private void addMenuListener() 
	{
		addMenuListener(new MenuListener() {

			public void menuCanceled(MenuEvent e) 
			{						
			}

			public void menuDeselected(MenuEvent e) 
			{				
			}

			// Runs before the popup is shown, so the check marks match the current toolbar and
			// status bar even if they were changed elsewhere.
			public void menuSelected(MenuEvent e) 
			{
				if(m_showToolBar != null) m_showToolBar.setState(getToolbarVisibility());				
				
				if(m_showStatusBar != null) m_showStatusBar.setState(m_parentWindow.getStatusBar().isVisible());
			}
			
		});		
	}

	protected boolean getToolbarVisibility() 
	{
		return m_parentWindow.isToolbarVisible(WorkspaceStandardToolbar.getToolbarName());		
	}

	protected void addStandardOptionsItems() 
	{
		assignMnemonic(m_showToolBar, "VIEW_TOOLBAR");
		add(m_showToolBar);
		
		m_showToolBar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) 
			{
				showToolbar();
			}
		});
		
		// Toggles the status line according to canHideStatusLine, then sets the check from that
		// same call, so the mark follows the window's state after the toggle.
		m_showStatusBar.addActionListener (new ActionListener() {
			public void actionPerformed (ActionEvent ae) {
				if (m_parentWindow.canHideStatusLine()) {
					m_parentWindow.hideStatusLine();
				} else {
					m_parentWindow.showStatusLine();
				}
				m_showStatusBar.setState(m_parentWindow.canHideStatusLine());
			}
		});
		assignMnemonic(m_showStatusBar, "VIEW_STATUS_BAR");
		add(m_showStatusBar);
		
		add(new ExplorersMenu());
		
		// Added only along with the standard items, so the editor choice is resynced only on menus
		// built through this method.
		addMenuListener (new MenuListener() 
		{
			public void menuSelected (MenuEvent me) 
			{
				if(m_useChemPaint != null)
				{
					// The preference string must equal "JCHEMPAINT" or "CHEMDRAW" exactly, because
					// compareTo is case-sensitive.
					m_useChemPaint.setSelected(WELVITIXPreferences.get2DEditor().compareTo("JCHEMPAINT")==0);
				}
				
				if(m_useChemDraw != null)
				{
					m_useChemDraw.setSelected(WELVITIXPreferences.get2DEditor().compareTo("CHEMDRAW")==0);
					// If ChemDraw is missing, its item is disabled and ChemPaint is selected
					// whatever the stored preference is. This relies on add2DEditorMenu having
					// created both items together.
					if(!ChemDrawCheck.isInstalled())
					{
						m_useChemDraw.setEnabled(false);
						m_useChemPaint.setSelected(true);
					}
				}
			}
			
			public void menuDeselected (MenuEvent e) {}
			
			public void menuCanceled (MenuEvent e) {}
		});
	}
	
	protected void showToolbar()
	{
		m_showToolBar.setState(true);
		
		// Inverts the stored preference rather than the check state. For example, a stored true
		// hides the toolbar, stores false, and then sets the check from the toolbar's actual
		// visibility.
		boolean isVisible = WELVITIXPreferences.isShowToolbar();
		
		m_parentWindow.showToolbar(WorkspaceStandardToolbar.getToolbarName(),!isVisible);
		
		WELVITIXPreferences.setShowToolbar(!isVisible);
		
		m_showToolBar.setState(m_parentWindow.isToolbarVisible(WorkspaceStandardToolbar.getToolbarName()));
	}
	
	protected void add2DEditorMenu() 
	{
		final JideMenu tmpMenu = new JideMenu(ResourceManager.getResource("2D_EDITOR"));
		
		m_useChemPaint = new JCheckBoxMenuItem(new JChempaintEditorAction());
		m_useChemDraw = new JCheckBoxMenuItem(new ChemdrawEditorAction());
		// The button group keeps the two editor items mutually exclusive, so selecting one clears
		// the other.
		ButtonGroup bg = new ButtonGroup();
		bg.add(m_useChemPaint);
		bg.add(m_useChemDraw);
		tmpMenu.add(m_useChemPaint);
		tmpMenu.add(m_useChemDraw);

		add(tmpMenu);
	}

	protected void addResetDialogsMenuItem() 
	{
		final CACheAction tmpAction = new W3DOptionsResetStickyDialogsAction("OPTIONS_HIDDENDIALOGS", "OPTIONS_HIDDENDIALOGS_TOOLTIP");
		
		final JMenuItem tmpMenuItem = add(tmpAction);
		
		// A menu item built from an action takes that action's icon, so clearing it leaves a
		// text-only entry.
		tmpMenuItem.setIcon(null);

		assignMnemonic(tmpMenuItem, "OPTIONS_HIDDENDIALOGS");
	}
	
	protected void addSettingsItems() 
	{
		CACheAction tmpAction = new W3DOptionsPeriodicTableSettingsAction(m_parentWindow, "OPTIONS_BEAUTIFYSETTINGS", "OPTIONS_BEAUTIFYSETTINGS_TOOLTIP");
		
		JMenuItem tmpMenuItem = add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "OPTIONS_BEAUTIFYSETTINGS");
		tmpAction = new W3DOptionsSelectSimilarSettingsAction(m_parentWindow, "OPTIONS_SELECT_SIMILAR", "OPTIONS_SELECT_SIMILAR_TOOLTIP");
		
		tmpMenuItem = add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "OPTIONS_SELECT_SIMILAR");		
		
		tmpAction = new W3DOptionsRotationSettingsAction(m_parentWindow, "OPTIONS_TRACKBALLSETTINGS", "OPTIONS_TRACKBALLSETTINGS_TOOLTIP");		
		tmpMenuItem = add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "OPTIONS_TRACKBALLSETTINGS");		
		
		tmpAction = new W3DEditPreferencesOpenGLAction(m_parentWindow, "OPTIONS_VIEWSETTINGS", "OPTIONS_VIEWSETTINGS_TOOLTIP");		
		tmpMenuItem = add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "OPTIONS_VIEWSETTINGS");		
				
		tmpAction = new W3DOptionsValenceSettingsAction(m_parentWindow, "OPTIONS_OTHERSETTINGS", "OPTIONS_OTHERSETTINGS_TOOLTIP");
		tmpMenuItem = add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "OPTIONS_OTHERSETTINGS");		
	}
	
	protected void addLookandFeelMenu() 
	{		
		addSeparator();
		
		// The JIDE factory builds a submenu that switches the look and feel of the given frame.
		JMenu menu = CommandBarFactory.createLookAndFeelMenu(m_parentWindow);
		
		add(menu);
	}
	
	protected void assignMnemonic(JMenuItem tmpItem, String labelKey) 
	{		
		// A key with no mnemonic yields null and the item is left without one.
		Character mne = ResourceManager.getMnemonicChar(labelKey);
		
		if (mne != null) 
		{
			tmpItem.setMnemonic(mne);
		}
	}
	
	/**
	 * After this call, any listener or add method that reaches m_parentWindow throws a
	 * NullPointerException, so the menu should not be used again.
	 */
	public void destroy()
	{
		m_parentWindow = null;
	}

}
