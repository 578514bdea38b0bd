/*
 * Builds the 3D window's Beautify menu: a comprehensive command first, then groups of specific
 * clean-up and check commands, each a CACheAction bound to the parent window. Each time the menu
 * opens, its listener walks every menu entry and enables or disables those whose action is flagged
 * disable-when-locked, according to whether the active sample is write-locked. The comprehensive
 * action is also placed in the tools map passed to the constructor. destroy releases the
 * references and empties the menu.
 */
package com.welvitix.workspace.window3d.menus;

import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.actions.CACheAction;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.menus.WorkspaceMenu;
import com.welvitix.workspace.window3d.actions.W3DBeautifyBondsAction;
import com.welvitix.workspace.window3d.actions.W3DBeautifyCheckHyridizationAction;
import com.welvitix.workspace.window3d.actions.W3DBeautifyCheckValenceAction;
import com.welvitix.workspace.window3d.actions.W3DBeautifyComprehensiveAction;
import com.welvitix.workspace.window3d.actions.W3DBeautifyDeleteHydrogensAction;
import com.welvitix.workspace.window3d.actions.W3DBeautifyGeometryAction;
import com.welvitix.workspace.window3d.actions.W3DBeautifyHBondsAction;
import com.welvitix.workspace.window3d.actions.W3DBeautifyHybridizationAction;
import com.welvitix.workspace.window3d.actions.W3DBeautifyRingsAction;
import com.welvitix.workspace.window3d.actions.W3DBeautifyValenceAction;

import java.util.HashMap;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class W3DBeautifyMenu extends WorkspaceMenu {
	private static Logger m_log = LogManager.getLogger(W3DBeautifyMenu.class);
	private JCheckBoxMenuItem m_autoBeautifyMenuItem;
	
	/**
	 * loadChildren runs before the listener is attached. The listener finds items by walking the
	 * menu, so no per-item fields are needed.
	 */
	public W3DBeautifyMenu(WorkspaceMainFrame parentWindow, String labelKey, HashMap tools) {
		super(parentWindow, ResourceManager.getResource(labelKey));
		loadChildren(tools);
		
		addMenuListener(new MenuListener() {
			public void menuCanceled(MenuEvent e) {
			}
			
			public void menuDeselected(MenuEvent e) {
			}

			public void menuSelected(MenuEvent e) {
				if (m_autoBeautifyMenuItem != null)
					m_autoBeautifyMenuItem.setState(WELVITIXPreferences.isAutoSproutToolEnabled());
				
				// A null sample counts as unlocked and falls to the else branch, which enables the
				// flagged items.
				ChemicalSampleDocument csDocument = m_parentWindow.getActiveChemicalSampleDocument();
				ChemicalSample chemSamp = csDocument.getChemicalSample();
				
				// Items whose actions are disabled when locked follow the sample's write lock
				if (chemSamp != null && chemSamp.isWriteLocked()) {
					JMenu source = (JMenu)e.getSource();
					// getItemCount includes separators, and getItem returns null for any entry
					// that is not a JMenuItem; the loop skips those entries.
					int menuCount = source.getItemCount();
					
					for (int i = 0; i < menuCount; ++i) {
						JMenuItem current = source.getItem(i);
						if(current == null){
							continue;
						}
						Action a = current.getAction();
						// Only entries backed by a CACheAction whose isDisableWhenLocked() is true
						// are changed; other items keep their current state. Example: with a
						// locked sample and two flagged actions, those two items are disabled and
						// the rest are left alone.
						if(a instanceof CACheAction){
							CACheAction ca = (CACheAction) a;
							if (ca.isDisableWhenLocked())
								current.setEnabled(false);
						}
					}
				}
				else {
					// This pass re-enables the flagged items, undoing any disable left from an
					// earlier opening on a locked sample.
					JMenu source = (JMenu)e.getSource();
					int menuCount = source.getItemCount();
					for (int i = 0; i < menuCount; ++i) {
						JMenuItem current = source.getItem(i);
						if(current== null){
							continue;
						}
						Action a = current.getAction();
						if(a instanceof CACheAction){
							CACheAction ca = (CACheAction)a;
							if (ca.isDisableWhenLocked())
								current.setEnabled(true);
						}
					}
				}
			}
		});
		assignMnemonic(this, labelKey);
		addMouseOverActionHandlers();
	}

	private void loadChildren(HashMap tools) {
		// Only this first action gets an icon name, a tooltip key and a character, and only it is
		// added to tools. As with every item here, the icon is cleared on the menu item while the
		// action keeps its own.
		CACheAction tmpAction = new W3DBeautifyComprehensiveAction(this.m_parentWindow, "BEAUTIFY_COMPREHENSIVE", "BeautifCompre.png",
				null, "BEAUTIFY_COMPREHENSIVE_TOOLTIP", 'B');
		JMenuItem tmpMenuItem=add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "BEAUTIFY_COMPREHENSIVE");
		tools.put("BEAUTIFY_COMPREHENSIVE", tmpAction);
		
		addSeparator();
		
		tmpAction = new W3DBeautifyValenceAction(this.m_parentWindow, "BEAUTIFY_VALENCE", "BEAUTIFY_VALENCE_TOOLTIP");
		tmpMenuItem = add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "BEAUTIFY_VALENCE");

		tmpAction = new W3DBeautifyHybridizationAction(this.m_parentWindow, "BEAUTIFY_CONFIGURATION", "BEAUTIFY_CONFIGURATION_TOOLTIP");
		tmpMenuItem = add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "BEAUTIFY_CONFIGURATION");

		tmpAction = new W3DBeautifyRingsAction(this.m_parentWindow, "BEAUTIFY_RINGS", "BEAUTIFY_RINGS_TOOLTIP");
		tmpMenuItem = add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "BEAUTIFY_RINGS");

		tmpAction = new W3DBeautifyGeometryAction(this.m_parentWindow, "BEAUTIFY_GEOMETRY", "BEAUTIFY_GEOMETRY_TOOLTIP");
		tmpMenuItem = add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "BEAUTIFY_GEOMETRY");
		
		tmpAction = new W3DBeautifyHBondsAction(this.m_parentWindow, "BEAUTIFY_HBONDS", "BEAUTIFY_HBONDS_TOOLTIP");
		tmpMenuItem = add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "BEAUTIFY_HBONDS");

		tmpAction = new W3DBeautifyBondsAction(this.m_parentWindow, "BEAUTIFY_BONDS", "BEAUTIFY_BONDS_TOOLTIP");
		tmpMenuItem = add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "BEAUTIFY_BONDS");

		addSeparator();
		
		tmpAction = new W3DBeautifyDeleteHydrogensAction(this.m_parentWindow, "BEAUTIFY_DELETEHYDROGENS", "BEAUTIFY_DELETEHYDROGENS_TOOLTIP");
		tmpMenuItem = add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "BEAUTIFY_DELETEHYDROGENS");

		tmpAction = new W3DBeautifyCheckValenceAction(this.m_parentWindow, "BEAUTIFY_CHECK_VALENCE", "BEAUTIFY_CHECK_VALENCE_TOOLTIP");
		tmpMenuItem = add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "BEAUTIFY_CHECK_VALENCE");

		tmpAction = new W3DBeautifyCheckHyridizationAction(this.m_parentWindow, "BEAUTIFY_CHECK_CONFIGURATION", "BEAUTIFY_CHECK_CONFIGURATION_TOOLTIP");
		tmpMenuItem = add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "BEAUTIFY_CHECK_CONFIGURATION");
		
	}

	

	/**
	 * Sets a mnemonic only when the resources have one for the key.
	 */
	private void assignMnemonic(JMenuItem tmpItem, String labelKey) {
		Character mne = ResourceManager.getMnemonicChar(labelKey);
		if(mne!=null)
			tmpItem.setMnemonic(mne.charValue());
	}

	/**
	 * The listener uses m_parentWindow, so the menu must not be opened after this teardown.
	 */
	public void destroy() {
		m_autoBeautifyMenuItem = null;
		m_parentWindow = null;
		ui.uninstallUI(this);
		this.removeAll();
	}
}
