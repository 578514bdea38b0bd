/*
 * Builds the workbook Adjust menu: geometry-label, distance, angle, torsion, dihedral and lock
 * actions, each bound to the workbook window and given a mnemonic from its resource key. Each time
 * the menu opens, a listener reads the active document's chemical sample. It enables the four
 * measurement items according to the write lock and canAdjustMolGeometry for the matching
 * data-dictionary id, enables label definition when any of those four is allowed, and syncs the
 * lock checkbox. Only the define-label action is registered in the caller's tools map.
 */
package com.welvitix.workspace.workbook.menus;

import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheAction;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.menus.WorkspaceMenu;
import com.welvitix.workspace.workbook.WorkbookWindow;
import com.welvitix.workspace.workbook.actions.WBAdjustAtomDistanceAction;
import com.welvitix.workspace.workbook.actions.WBAdjustBondAngleAction;
import com.welvitix.workspace.workbook.actions.WBAdjustDefineGeometryLabelAction;
import com.welvitix.workspace.workbook.actions.WBAdjustDihedralAngleAction;
import com.welvitix.workspace.workbook.actions.WBAdjustEnableLocksAction;
import com.welvitix.workspace.workbook.actions.WBAdjustGeometryLabelWizardAction;
import com.welvitix.workspace.workbook.actions.WBAdjustImproperTorsionAction;
import com.welvitix.workspace.workbook.actions.WBAdjustLockAction;
import com.welvitix.workspace.workbook.actions.WBAdjustRepairLockedGeometryLabelsAction;
import com.welvitix.workspace.workbook.actions.WBAdjustUnlockAction;

import java.util.HashMap;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The adjust menu.
 * 
 */
public class WBAdjustMenu extends WorkspaceMenu {
	/**
	 * log4j2 Logger
	 */
	private static Logger m_log = LogManager.getLogger(WBAdjustMenu.class);

	/**
	 * Main frame used to find the active document when the menu opens; destroy clears it.
	 */
	private WorkspaceMainFrame m_parentWindow;

	/**
	 * @uml.property  name="m_workbookWindow"
	 * @uml.associationEnd  
	 */
	private WorkbookWindow m_workbookWindow;

	/**
	 * These items are kept as fields so the menu listener can toggle them; the wizard, lock,
	 * unlock and repair items are not kept, and the listener never touches them.
	 */
	private JMenuItem m_adjustDistanceItem;
	private JMenuItem m_adjustDihedralItem;
	private JMenuItem m_adjustAngleItem;
	private JMenuItem m_adjustImproperTorsionItem;
	/**
	 * Checkbox whose tick is reset from the sample's geometryLocksEnabled each time the menu
	 * opens.
	 */
	private JCheckBoxMenuItem m_locksEnabled;
	/**
	 * Enabled only when at least one of the four measurement items is enabled.
	 */
	private JMenuItem m_adjustDefineLabelItem;

	/**
	 * Adjust menu constructor.
	 * 
	 * @param parentWindow
	 * @param workbookWindow
	 * @param menuName
	 * @param tools
	 */
	public WBAdjustMenu(WorkspaceMainFrame parentWindow, WorkbookWindow workbookWindow, String menuName,
			HashMap tools) {
		super(parentWindow, ResourceManager.getResource(menuName));

		m_parentWindow = parentWindow;
		m_workbookWindow = workbookWindow;

		// Items are created before the listener is added because the listener reads the item
		// fields, which must be non-null by the first menu open.
		loadChildren(tools);

		this.addMenuListener(new MenuListener() {
			@Override
			public void menuCanceled(MenuEvent e) {
			}

			@Override
			public void menuDeselected(MenuEvent e) {
			}

			@Override
			public void menuSelected(MenuEvent e) {
				// Enable items based on number of selected atoms.

				ChemicalSampleDocument csDocument = m_parentWindow.getActiveChemicalSampleDocument();
				ChemicalSample chemSamp = csDocument.getChemicalSample();
				// Starts disabled and is switched on by any of the four checks below; for example,
				// a write-locked sample leaves every item off, while a sample where only
				// BONDANGLEID passes enables just the angle and define-label items.
				m_adjustDefineLabelItem.setEnabled(false);

				// Each measurement item needs both an unlocked sample and canAdjustMolGeometry for
				// its own id; the else branch disables it so the state from a previous opening is
				// not kept.
				if (!chemSamp.isWriteLocked() && chemSamp.canAdjustMolGeometry(DataDictionary.ATOMDISTANCEID)) {
					// Can enable

					m_adjustDistanceItem.setEnabled(true);
					m_adjustDefineLabelItem.setEnabled(true);
				}
				else {
					// Can't enable
					m_adjustDistanceItem.setEnabled(false);
				}
				if (!chemSamp.isWriteLocked() && chemSamp.canAdjustMolGeometry(DataDictionary.BONDANGLEID)) {
					// Can enable

					m_adjustAngleItem.setEnabled(true);
					m_adjustDefineLabelItem.setEnabled(true);
				}
				else {
					// Can't enable
					m_adjustAngleItem.setEnabled(false);
				}
				if (!chemSamp.isWriteLocked() && chemSamp.canAdjustMolGeometry(DataDictionary.DIHEDRALID)) {
					// Can enable

					m_adjustDihedralItem.setEnabled(true);
					m_adjustDefineLabelItem.setEnabled(true);
				}
				else {
					// Can't enable
					m_adjustDihedralItem.setEnabled(false);
				}

				if (!chemSamp.isWriteLocked() && chemSamp.canAdjustMolGeometry(DataDictionary.IMPROPERTORSIONID)) {
					// Can enable

					m_adjustImproperTorsionItem.setEnabled(true);
					m_adjustDefineLabelItem.setEnabled(true);
				}
				else {
					// Can't enable
					m_adjustImproperTorsionItem.setEnabled(false);
				}

				// Runs regardless of the write lock, so the checkbox reflects the sample even when
				// the adjust items are off.
				m_locksEnabled.setState(chemSamp.geometryLocksEnabled());
			}
		});

		// The mnemonic is looked up with the raw menuName key, while the label was already
		// resolved through ResourceManager in the super call.
		assignMnemonic(this, menuName);
		addMouseOverActionHandlers();
	}

	/**
	 * Load items into this menu.
	 * 
	 * @param tools HashMap
	 */
	@SuppressWarnings("unchecked")
	private void loadChildren(HashMap tools) {
		m_log.trace("loadChildren() --> Start");

		// The define-label action is the only one here given an icon file and a character
		// argument, and the only one put in tools under its key.
		CACheAction tmpAction = new WBAdjustDefineGeometryLabelAction(
		// name key
				m_workbookWindow, "ADJUST_DEFINELABEL",
				// icon
				"Definelabel.png",
				null,
				"ADJUST_DEFINELABEL_TOOLTIP", 'L');
		m_adjustDefineLabelItem = add(tmpAction);
		// Icons are cleared on every menu item so the menu shows text only; the action itself
		// still carries its icon name.
		m_adjustDefineLabelItem.setIcon(null);
		assignMnemonic(m_adjustDefineLabelItem, "ADJUST_DEFINELABEL");
		tools.put("ADJUST_DEFINELABEL", tmpAction);

		tmpAction = new WBAdjustGeometryLabelWizardAction(
		// name key
				m_workbookWindow, "ADJUST_GEOMETRY_LABEL_WIZARD", "ADJUST_GEOMETRY_LABEL_WIZARD_TOOLTIP");
		JMenuItem tmpMenuItem = add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "ADJUST_GEOMETRY_LABEL_WIZARD");

		addSeparator();

		tmpAction = new WBAdjustAtomDistanceAction(
		// name key
				m_workbookWindow, "ADJUST_ATOMDISTANCE",
				"ADJUST_ATOMDISTANCE_TOOLTIP");
		m_adjustDistanceItem = add(tmpAction);
		m_adjustDistanceItem.setIcon(null);
		assignMnemonic(m_adjustDistanceItem, "ADJUST_ATOMDISTANCE");

		// Angle menu item
		tmpAction = new WBAdjustBondAngleAction(
		// name key
				m_workbookWindow, "ADJUST_BONDANGLE",
				"ADJUST_BONDANGLE_TOOLTIP");
		m_adjustAngleItem = add(tmpAction);
		m_adjustAngleItem.setIcon(null);
		assignMnemonic(m_adjustAngleItem, "ADJUST_BONDANGLE");

		// ImproperTorsion  menu item
		tmpAction = new WBAdjustImproperTorsionAction(
		// name key
				m_workbookWindow, "ADJUST_IMPROPERTORSION",
				"ADJUST_IMPROPERTORSION_TOOLTIP");
		m_adjustImproperTorsionItem = add(tmpAction);
		m_adjustImproperTorsionItem.setIcon(null);
		assignMnemonic(m_adjustImproperTorsionItem, "ADJUST_IMPROPERTORSION");

		// Dihedral menu item
		tmpAction = new WBAdjustDihedralAngleAction(
		// name key
				m_workbookWindow, "ADJUST_DIHEDRALANGLE",
				"ADJUST_DIHEDRALANGLE_TOOLTIP");
		m_adjustDihedralItem = add(tmpAction);
		m_adjustDihedralItem.setIcon(null);
		assignMnemonic(m_adjustDihedralItem, "ADJUST_DIHEDRALANGLE");

		addSeparator();

		tmpAction = new WBAdjustLockAction(
		// name key
				m_workbookWindow, "ADJUST_LOCK", "ADJUST_LOCK_TOOLTIP");
		tmpMenuItem = add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "ADJUST_LOCK");

		tmpAction = new WBAdjustUnlockAction(
		// name key
				m_workbookWindow, "ADJUST_UNLOCK", "ADJUST_UNLOCK_TOOLTIP");
		tmpMenuItem = add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "ADJUST_UNLOCK");

		tmpAction = new WBAdjustEnableLocksAction(
		// name key
				m_workbookWindow, "ADJUST_ENABLELOCKS", "ADJUST_ENABLELOCKS_TOOLTIP");
		// Lock enabling is shown as a checkbox item
		m_locksEnabled = new JCheckBoxMenuItem(tmpAction);
		// Lock enabling is built as a JCheckBoxMenuItem around its action instead of going through
		// add(Action), which gives a plain item; this lets the listener set its tick.
		add(m_locksEnabled);
		m_locksEnabled.setIcon(null);
		assignMnemonic(m_locksEnabled, "ADJUST_ENABLELOCKS");

		tmpAction = new WBAdjustRepairLockedGeometryLabelsAction(
		// name key
				m_workbookWindow, "ADJUST_REPAIRLOCKEDLABELS", "ADJUST_REPAIRLOCKEDLABELS_TOOLTIP");
		tmpMenuItem = add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "ADJUST_REPAIRLOCKEDLABELS");

		m_log.trace("loadChildren() --> End");
	}

	/**
	 * assignMnemonic
	 * 
	 * @param tmpItem
	 * @param resourceText
	 */
	private void assignMnemonic(final JMenuItem tmpItem, final String resourceText) {
		// Resources without a mnemonic give null, and the item is then left without one.
		Character mne = ResourceManager.getMnemonicChar(resourceText);
		if (mne != null) {
			tmpItem.setMnemonic(mne);
		}
	}

	/**
	 * destroy
	 */
	public void destroy() {
		// Only the main-frame reference is dropped; the workbook window, items and listener stay
		// in place.
		m_parentWindow = null;
	}
}
