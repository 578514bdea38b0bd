/*
 * Extends the edit menu with a Preferences submenu that gathers settings dialogs, the layout menu
 * and an automatic-beautify toggle. The settings actions are bound to the parent window held by
 * the superclass, which its constructor must have set before loadChildren runs. Most items have
 * their icons cleared and take a mnemonic from the same key as their label. The submenu is
 * attached last, so it follows whatever the superclass constructor already added.
 */
package com.welvitix.workspace.menus;

import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.window3d.actions.W3DEditKeyboardShortcutsAction;
import com.welvitix.workspace.window3d.actions.W3DEditPreferencesOpenGLAction;
import com.welvitix.workspace.window3d.actions.W3DEditPreferencesPathsAction;
import com.welvitix.workspace.window3d.actions.W3DOptionsPeriodicTableSettingsAction;
import com.welvitix.workspace.window3d.actions.W3DOptionsResetStickyDialogsAction;
import com.welvitix.workspace.window3d.actions.W3DOptionsRotationSettingsAction;
import com.welvitix.workspace.window3d.actions.W3DOptionsSelectSimilarSettingsAction;
import com.welvitix.workspace.window3d.actions.W3DOptionsValenceSettingsAction;
import com.welvitix.workspace.window3d.actions.W3DViewColorPaletteAction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;

/**
 * The Class WSEditMenu.
 */
public class WSEditMenu extends CACheEditMenu {
	
	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Instantiates a new WS edit menu.
	 * 
	 * @param parentWindow
	 *            the parent window
	 * @param nameKey
	 *            the name key
	 */
	public WSEditMenu(WorkspaceMainFrame parentWindow, String nameKey,
			JToolBar tools) {
		super(parentWindow, ResourceManager.getResource(nameKey));
		// Runs after super so that m_parentWindow is already assigned when the actions are
		// created.
		loadChildren();
	}
	
	/**
	 * Load children.
	 */
	private void loadChildren() {
		
		// Preferences submenu
		JMenu preferencesMenu = new JMenu(
				ResourceManager.getResource("EDIT_PREFERENCES"));
		
		// Each preference item follows one pattern: create the action with the parent window plus
		// label and tooltip keys, add it to the submenu, drop its icon, then set the mnemonic from
		// the label key.
		CACheAction tmpAction = new W3DOptionsPeriodicTableSettingsAction(
				m_parentWindow, "OPTIONS_BEAUTIFYSETTINGS",
				"OPTIONS_BEAUTIFYSETTINGS_TOOLTIP");
		JMenuItem tmpMenuItem = preferencesMenu.add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "OPTIONS_BEAUTIFYSETTINGS");
		
		tmpAction = new W3DOptionsSelectSimilarSettingsAction(m_parentWindow,
				"OPTIONS_SELECT_SIMILAR", "OPTIONS_SELECT_SIMILAR_TOOLTIP");
		tmpMenuItem = preferencesMenu.add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "OPTIONS_SELECT_SIMILAR");
		
		tmpAction = new W3DOptionsRotationSettingsAction(m_parentWindow,
				"OPTIONS_TRACKBALLSETTINGS",
				"OPTIONS_TRACKBALLSETTINGS_TOOLTIP");
		tmpMenuItem = preferencesMenu.add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "OPTIONS_TRACKBALLSETTINGS");
		
		tmpAction = new W3DEditPreferencesOpenGLAction(m_parentWindow,
				"EDIT_OPENGL_PREFERENCES", "EDIT_OPENGL_PREFERENCES_TOOLTIP");
		tmpMenuItem = preferencesMenu.add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "EDIT_OPENGL_PREFERENCES");
		
		tmpAction = new W3DOptionsValenceSettingsAction(m_parentWindow,
				"OPTIONS_OTHERSETTINGS", "OPTIONS_OTHERSETTINGS_TOOLTIP");
		tmpMenuItem = preferencesMenu.add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "OPTIONS_OTHERSETTINGS");
		
		tmpAction = new W3DEditPreferencesPathsAction(m_parentWindow,
				"EDIT_PATHS_PREFERENCES", "EDIT_PATHS_PREFERENCES_TOOLTIP");
		tmpMenuItem = preferencesMenu.add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "EDIT_PATHS_PREFERENCES");
		
		tmpAction = new W3DViewColorPaletteAction(m_parentWindow, "VIEW_COLOR",
				"VIEW_COLOR_TOOLTIP");
		tmpMenuItem = preferencesMenu.add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "VIEW_COLOR");
		
		// A LayoutMenu rebuilds its own entries each time it opens, so nesting a single instance
		// here keeps the saved-layout list current.
		LayoutMenu layoutMenu = new LayoutMenu();
		preferencesMenu.add(layoutMenu);
		
		// Unlike the other settings actions, this one is created without the parent window.
		tmpAction = new W3DOptionsResetStickyDialogsAction(
				"OPTIONS_HIDDENDIALOGS", "OPTIONS_HIDDENDIALOGS_TOOLTIP");
		tmpMenuItem = preferencesMenu.add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "OPTIONS_HIDDENDIALOGS");
		
		tmpAction = new W3DEditKeyboardShortcutsAction(m_parentWindow,
				"EDIT_KEYBOARD_SHORTCUTS", "EDIT_KEYBOARD_SHORTCUTS_TOOLTIP");
		// This item keeps its icon and gets no mnemonic, unlike the items above.
		tmpMenuItem = preferencesMenu.add(tmpAction);
		
		// The check state is read from preferences once, when the menu is built; nothing in this
		// class updates it if the preference changes elsewhere.
		final JCheckBoxMenuItem autoBeautifyMenuItem = new JCheckBoxMenuItem(
				ResourceManager.getResource("BEAUTIFY_AUTO"),
				WELVITIXPreferences.isAutoSproutToolEnabled());
		autoBeautifyMenuItem.setToolTipText(ResourceManager
				.getResource("BEAUTIFY_AUTO_TOOLTIP"));
		preferencesMenu.add(autoBeautifyMenuItem);
		autoBeautifyMenuItem.setIcon(null);
		assignMnemonic(autoBeautifyMenuItem, "BEAUTIFY_AUTO");
		// Every toggle writes the new check state straight back to preferences, so the stored flag
		// follows the item.
		autoBeautifyMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				WELVITIXPreferences.setAutoSproutToolEnabled(autoBeautifyMenuItem
						.isSelected());
			}
		});
		
		// The submenu is attached only after it is fully built.
		add(preferencesMenu);
		
	}
	
}
