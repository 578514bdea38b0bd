/*
 * Builds the 3D window's Adjust menu of geometry-label, geometry-adjustment and lock commands,
 * each backed by a CACheAction bound to the parent window, and keeps the items' enabled and
 * checked states in step with the active chemical sample. loadChildren creates the items in
 * display order and keeps references to the ones the listener must update. Each time the menu
 * opens, the listener recomputes those states from the sample's write lock and from which geometry
 * kinds the sample allows adjusting. destroy drops the references and empties the menu.
 */
package com.welvitix.workspace.window3d.menus;

import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheAction;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.menus.WorkspaceMenu;
import com.welvitix.workspace.window3d.actions.W3DAdjustAnimateGeometryLabelsAction;
import com.welvitix.workspace.window3d.actions.W3DAdjustAtomDistanceAction;
import com.welvitix.workspace.window3d.actions.W3DAdjustBondAngleAction;
import com.welvitix.workspace.window3d.actions.W3DAdjustDefineGeometryLabelAction;
import com.welvitix.workspace.window3d.actions.W3DAdjustDihedralAngleAction;
import com.welvitix.workspace.window3d.actions.W3DAdjustEnableLocksAction;
import com.welvitix.workspace.window3d.actions.W3DAdjustGeometryLabelWizardAction;
import com.welvitix.workspace.window3d.actions.W3DAdjustImproperTorsionAction;
import com.welvitix.workspace.window3d.actions.W3DAdjustLockAction;
import com.welvitix.workspace.window3d.actions.W3DAdjustRepairLockedGeometryLabelsAction;
import com.welvitix.workspace.window3d.actions.W3DAdjustUnlockAction;

import java.util.HashMap;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class W3DAdjustMenu extends WorkspaceMenu {
	private static Logger m_log = LogManager.getLogger(W3DAdjustMenu.class);
	/**
	 * Item references are kept only so the open-menu listener can toggle them; the lock, unlock
	 * and repair items are not kept, and the listener never touches them.
	 */
	private JMenuItem m_adjustGeometryWizardItem;
	private JMenuItem m_adjustAnimateGeometryItem;
	private JMenuItem m_adjustDistanceItem;
	private JMenuItem m_adjustAngleItem;
	/**
	 * Its tick is overwritten from the sample on every opening, so it shows the sample's current
	 * state rather than the last click.
	 */
	private JCheckBoxMenuItem m_locksEnabled;
	private JMenuItem m_adjustDefineLabelItem;
	private JMenuItem m_adjustDihedralItem;
	private JMenuItem m_adjustImproperTorsionItem;
	
	/**
	 * tools receives only the define-label action, under its label key; the menu's own text and
	 * mnemonic both come from labelKey through ResourceManager.
	 */
	public W3DAdjustMenu(WorkspaceMainFrame parentWindow, String labelKey, HashMap tools) {
		super(parentWindow, ResourceManager.getResource(labelKey));
		loadChildren(tools);
		
		addMenuListener(new MenuListener() {
			public void menuCanceled(MenuEvent e) {
			}

			public void menuDeselected(MenuEvent e) {
			}

			// Runs on every opening, so the states reflect the sample that is active at that
			// moment rather than when the menu was built; each of the four geometry kinds needs
			// both an unlocked sample and canAdjustMolGeometry for that kind.
			public void menuSelected(MenuEvent e) {
				ChemicalSampleDocument csDocument = m_parentWindow.getActiveChemicalSampleDocument();
				ChemicalSample chemSamp = csDocument.getChemicalSample();
				// Define Label is enabled as soon as any geometry adjustment is allowed
				m_adjustDefineLabelItem.setEnabled(false);
				
				// Example: for an unlocked sample that allows only bond angles, distance, dihedral
				// and improper torsion turn off and angle turns on, and Define Label ends up on
				// because the angle check re-enabled it; a write-locked sample turns all five off.
				if (!chemSamp.isWriteLocked() && chemSamp.canAdjustMolGeometry(DataDictionary.ATOMDISTANCEID)) {				
					m_adjustDistanceItem.setEnabled(true);
					m_adjustDefineLabelItem.setEnabled(true);
				}
				else {
					m_adjustDistanceItem.setEnabled(false);
				}
					
				if (!chemSamp.isWriteLocked() && chemSamp.canAdjustMolGeometry(DataDictionary.BONDANGLEID)) {				
					m_adjustAngleItem.setEnabled(true);
					m_adjustDefineLabelItem.setEnabled(true);
				}
				else
					m_adjustAngleItem.setEnabled(false);
				
				if (!chemSamp.isWriteLocked() && chemSamp.canAdjustMolGeometry(DataDictionary.DIHEDRALID)) {				
					m_adjustDihedralItem.setEnabled(true);
					m_adjustDefineLabelItem.setEnabled(true);
				}
				else {
					m_adjustDihedralItem.setEnabled(false);
				}
				
				if (!chemSamp.isWriteLocked() && chemSamp.canAdjustMolGeometry(DataDictionary.IMPROPERTORSIONID)) {				
					m_adjustImproperTorsionItem.setEnabled(true);
					m_adjustDefineLabelItem.setEnabled(true);
				}
				else {
					m_adjustImproperTorsionItem.setEnabled(false);
				}
				
				// The wizard and animation items depend only on the write lock, not on which
				// geometry kinds can be adjusted.
				m_adjustGeometryWizardItem.setEnabled(!chemSamp.isWriteLocked());
				
				m_adjustAnimateGeometryItem.setEnabled(!chemSamp.isWriteLocked());
				
				m_locksEnabled.setState(chemSamp.geometryLocksEnabled());
				
			}
		});
		assignMnemonic(this, labelKey);
		addMouseOverActionHandlers();
	}

	private void loadChildren(HashMap tools) {
		// Define Label is the only action here built with an icon name, a tooltip key and a
		// character, and the only one handed to tools; setIcon(null) clears the icon on the menu
		// item only, and the action keeps its own icon.
		CACheAction tmpAction = new W3DAdjustDefineGeometryLabelAction(this.m_parentWindow, "ADJUST_DEFINELABEL", "Definelabel.png",
				null, "ADJUST_DEFINELABEL_TOOLTIP", 'L');
		m_adjustDefineLabelItem=add(tmpAction);
		m_adjustDefineLabelItem.setIcon(null);
		assignMnemonic(m_adjustDefineLabelItem, "ADJUST_DEFINELABEL");
		tools.put("ADJUST_DEFINELABEL", tmpAction);
		
		tmpAction = new W3DAdjustGeometryLabelWizardAction(this.m_parentWindow, "ADJUST_GEOMETRY_LABEL_WIZARD", "ADJUST_GEOMETRY_LABEL_WIZARD_TOOLTIP");
		m_adjustGeometryWizardItem = add(tmpAction);
		m_adjustGeometryWizardItem.setIcon(null);
		assignMnemonic(m_adjustGeometryWizardItem, "ADJUST_GEOMETRY_LABEL_WIZARD");
		
		tmpAction = new W3DAdjustAnimateGeometryLabelsAction(this.m_parentWindow, "ADJUST_ANIMATE_GEOMETRY_LABELS", "ADJUST_ANIMATE_GEOMETRY_LABELS_TOOLTIP");
		m_adjustAnimateGeometryItem = add(tmpAction);
		m_adjustAnimateGeometryItem.setIcon(null);
		assignMnemonic(m_adjustAnimateGeometryItem, "ADJUST_ANIMATE_GEOMETRY_LABELS");
		
		addSeparator();
		
		tmpAction = new W3DAdjustAtomDistanceAction(this.m_parentWindow, "ADJUST_ATOMDISTANCE", "ADJUST_ATOMDISTANCE_TOOLTIP");
		m_adjustDistanceItem = add(tmpAction);
		m_adjustDistanceItem.setIcon(null);
		assignMnemonic(m_adjustDistanceItem, "ADJUST_ATOMDISTANCE");
		
		tmpAction = new W3DAdjustBondAngleAction(this.m_parentWindow, "ADJUST_BONDANGLE", "ADJUST_BONDANGLE_TOOLTIP");
		m_adjustAngleItem = add(tmpAction);
		m_adjustAngleItem.setIcon(null);
		assignMnemonic(m_adjustAngleItem, "ADJUST_BONDANGLE");
		
		tmpAction = new W3DAdjustImproperTorsionAction(this.m_parentWindow, "ADJUST_IMPROPERTORSION", "ADJUST_IMPROPERTORSION_TOOLTIP");
		m_adjustImproperTorsionItem = add(tmpAction);
		m_adjustImproperTorsionItem.setIcon(null);
		assignMnemonic(m_adjustImproperTorsionItem, "ADJUST_IMPROPERTORSION");
		
		tmpAction = new W3DAdjustDihedralAngleAction(this.m_parentWindow, "ADJUST_DIHEDRALANGLE", "ADJUST_DIHEDRALANGLE_TOOLTIP");
		m_adjustDihedralItem = add(tmpAction);
		m_adjustDihedralItem.setIcon(null);
		assignMnemonic(m_adjustDihedralItem, "ADJUST_DIHEDRALANGLE");
		
		addSeparator();
		
		tmpAction = new W3DAdjustLockAction(this.m_parentWindow, "ADJUST_LOCK", "ADJUST_LOCK_TOOLTIP");
		JMenuItem tmpMenuItem = add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "ADJUST_LOCK");
		
		tmpAction = new W3DAdjustUnlockAction(this.m_parentWindow, "ADJUST_UNLOCK", "ADJUST_UNLOCK_TOOLTIP");
		tmpMenuItem = add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "ADJUST_UNLOCK");
		
		tmpAction = new W3DAdjustEnableLocksAction(this.m_parentWindow, "ADJUST_ENABLELOCKS", "ADJUST_ENABLELOCKS_TOOLTIP");
		// Built as a JCheckBoxMenuItem instead of through add(Action), so the item can carry the
		// checked state that the listener sets.
		m_locksEnabled = new JCheckBoxMenuItem(tmpAction);
		add(m_locksEnabled);
		m_locksEnabled.setIcon(null);
		assignMnemonic(m_locksEnabled, "ADJUST_ENABLELOCKS");
		
		tmpAction = new W3DAdjustRepairLockedGeometryLabelsAction(this.m_parentWindow, "ADJUST_REPAIRLOCKEDLABELS", "ADJUST_REPAIRLOCKEDLABELS_TOOLTIP");
		tmpMenuItem = add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "ADJUST_REPAIRLOCKEDLABELS");
	}

	/**
	 * Leaves the item's mnemonic unchanged when the resources define none for the key.
	 */
	private void assignMnemonic(JMenuItem tmpItem, String labelKey) {
		Character mne = ResourceManager.getMnemonicChar(labelKey);
		if(mne!=null)
			tmpItem.setMnemonic(mne.charValue());
	}
	
	/**
	 * The open-menu listener reads m_parentWindow and the item fields, so the menu must not be
	 * shown again after this teardown.
	 */
	public void destroy() {
		m_parentWindow = null;
		m_adjustAngleItem = null;
		m_adjustDefineLabelItem = null;
		m_adjustDihedralItem = null;
		m_adjustDistanceItem = null;
		m_adjustImproperTorsionItem=null;
		m_locksEnabled = null;
		ui.uninstallUI(this);
		this.removeAll();
	}
}
