/*
 * Builds the Measure menu of the 3D conformation window: three labeling items (geometry, hydrogen
 * bonds, bumps), then four items that adjust atom distance, bond angle, improper torsion and
 * dihedral angle. Each item wraps an action bound to the parent frame, has its icon cleared, and
 * gets a mnemonic from the resource file under the same key as its label. Only the geometry-label
 * action is also placed on the shared toolbar passed in. The geometry-label item and the four
 * adjust items are kept in fields so that a menu listener can enable or disable them against the
 * active chemical sample.
 */
package com.welvitix.workspace.conformation3d.menus;

import com.welvitix.ResourceManager;
import com.welvitix.Util;
import com.welvitix.actions.CACheAction;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.menus.WorkspaceMenu;
import com.welvitix.workspace.window3d.actions.W3DAdjustAtomDistanceAction;
import com.welvitix.workspace.window3d.actions.W3DAdjustBondAngleAction;
import com.welvitix.workspace.window3d.actions.W3DAdjustDefineGeometryLabelAction;
import com.welvitix.workspace.window3d.actions.W3DAdjustDihedralAngleAction;
import com.welvitix.workspace.window3d.actions.W3DAdjustImproperTorsionAction;
import com.welvitix.workspace.window3d.actions.W3DAnalyzeLabelBumpsAction;
import com.welvitix.workspace.window3d.actions.W3DAnalyzeLabelHbondsAction;

import javax.swing.JMenuItem;
import javax.swing.JToolBar;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Class C3DMeasureMenu.
 */
public class C3DMeasureMenu extends WorkspaceMenu {

	/**
	 * Used only for trace messages marking the start and end of item loading.
	 */
	private static Logger m_log = LogManager.getLogger(C3DMeasureMenu.class);

	/**
	 * Frame whose active chemical sample document decides which items are enabled; every action is
	 * also created against it.
	 */
	private WorkspaceMainFrame m_parentWindow;

	/**
	 * Kept so the open-menu listener can toggle it; it ends up enabled when at least one of the
	 * four geometry kinds can be adjusted.
	 */
	private JMenuItem m_adjustDefineLabelItem;
	private JMenuItem m_adjustDihedralItem;
	private JMenuItem m_adjustDistanceItem;
	private JMenuItem m_adjustAngleItem;
	private JMenuItem m_adjustImproperTorsionItem;

	/**
	 * The label key is used both to look up the menu title and to find the menu's mnemonic. Items
	 * are loaded before the separator is added, so on the toolbar the separator follows the
	 * geometry-label button.
	 */
	public C3DMeasureMenu(WorkspaceMainFrame parentWindow, String labelKey, JToolBar tools) {
		super(parentWindow, ResourceManager.getResource(labelKey));
		m_parentWindow = parentWindow;
		
		loadChildren(tools);
		this.assignMnemonic(this, labelKey);

		tools.addSeparator();

		this.addMouseOverActionHandlers();
	}

	private void loadChildren(JToolBar tools) {
		m_log.trace("loadChildren() --> Start");

		// DEFINE LABEL (GEOMETRY)
		CACheAction tmpAction = new W3DAdjustDefineGeometryLabelAction(m_parentWindow, "ADJUST_DEFINELABEL",
				"Definelabel.png", null, "ADJUST_DEFINELABEL_TOOLTIP", 'L');
		m_adjustDefineLabelItem = this.add(tmpAction);
		// Clearing the icon on the menu item leaves the menu text-only, while the toolbar button
		// built from the same action below keeps its image.
		m_adjustDefineLabelItem.setIcon(null); // override icon
		this.assignMnemonic(m_adjustDefineLabelItem, "ADJUST_DEFINELABEL");
		// This is the only action of the menu that is added to the toolbar.
		Util.addActionToToolBar(tools, tmpAction);

		// DEFINE LABEL (HBONDS)
		tmpAction = new W3DAnalyzeLabelHbondsAction(m_parentWindow, "ADJUST_DEFINEHBOND", "ADJUST_DEFINEHBOND_TOOLTIP");
		// The hydrogen-bond and bump items are not stored in fields, so the open-menu listener
		// never changes their enabled state.
		JMenuItem tmpMenuItem = this.add(tmpAction);
		tmpMenuItem.setIcon(null); // override icon
		this.assignMnemonic(tmpMenuItem, "ADJUST_DEFINEHBOND");

		// DEFINE LABEL (BUMPS)
		tmpAction = new W3DAnalyzeLabelBumpsAction(m_parentWindow, "ADJUST_DEFINEBUMPLABEL", "ADJUST_DEFINEBUMPLABEL_TOOLTIP");
		tmpMenuItem = this.add(tmpAction);
		tmpMenuItem.setIcon(null); // override icon
		this.assignMnemonic(tmpMenuItem, "ADJUST_DEFINEBUMPLABEL");

		// Separates the labeling items from the geometry-adjusting items.
		this.addSeparator();

		// ADJUST DISTANCE BETWEEN ATOMS
		tmpAction = new W3DAdjustAtomDistanceAction(m_parentWindow, "ADJUST_ATOMDISTANCE", "ADJUST_ATOMDISTANCE_TOOLTIP");
		m_adjustDistanceItem = this.add(tmpAction);
		m_adjustDistanceItem.setIcon(null); // override icon
		this.assignMnemonic(m_adjustDistanceItem, "ADJUST_ATOMDISTANCE");

		// ADJUST ANGLE BETWEEN ATOMS
		tmpAction = new W3DAdjustBondAngleAction(m_parentWindow, "ADJUST_BONDANGLE", "ADJUST_BONDANGLE_TOOLTIP");
		m_adjustAngleItem = this.add(tmpAction);
		m_adjustAngleItem.setIcon(null); // override icon
		this.assignMnemonic(m_adjustAngleItem, "ADJUST_BONDANGLE");

		// ADJUST IMPROPER TORSION BETWEEN ATOMS
		tmpAction = new W3DAdjustImproperTorsionAction(m_parentWindow, "ADJUST_IMPROPERTORSION", "ADJUST_IMPROPERTORSION_TOOLTIP");
		m_adjustImproperTorsionItem = this.add(tmpAction);
		m_adjustImproperTorsionItem.setIcon(null); // override icon
		this.assignMnemonic(m_adjustImproperTorsionItem, "ADJUST_IMPROPERTORSION");

		// ADJUST DIHEDRAL BETWEEN ATOMS
		tmpAction = new W3DAdjustDihedralAngleAction(m_parentWindow, "ADJUST_DIHEDRALANGLE", "ADJUST_DIHEDRALANGLE_TOOLTIP");
		m_adjustDihedralItem = this.add(tmpAction);
		m_adjustDihedralItem.setIcon(null); // override icon
		this.assignMnemonic(m_adjustDihedralItem, "ADJUST_DIHEDRALANGLE");

		// The enabled state is worked out again each time the menu opens, so it follows the sample
		// that is active at that moment. With no active document the adjust items are all
		// disabled.
		this.addMenuListener(new MenuListener() {

			@Override
			public void menuCanceled(MenuEvent e) {
			}

			@Override
			public void menuDeselected(MenuEvent e) {
			}

			@Override
			public void menuSelected(MenuEvent e) {
				// set all define label to be disabled first
                C3DMeasureMenu.this.m_adjustDefineLabelItem.setEnabled(false);
                // Because the label item starts out disabled, any one of the four checks below can
                // switch it back on. With no active document it stays off, and the four adjust
                // items are switched off before returning.
                if (C3DMeasureMenu.this.m_parentWindow.getActiveChemicalSampleDocument() == null) {
                    C3DMeasureMenu.this.m_adjustDistanceItem.setEnabled(false);
                    C3DMeasureMenu.this.m_adjustAngleItem.setEnabled(false);
                    C3DMeasureMenu.this.m_adjustDihedralItem.setEnabled(false);
                    C3DMeasureMenu.this.m_adjustImproperTorsionItem.setEnabled(false);
                    return;
                }
                
				// Each check asks the sample whether one geometry kind can be adjusted. For
				// example, if only bond angles can be, the angle item and the label item end up
				// enabled, and the distance, dihedral and improper-torsion items end up disabled.
				if (C3DMeasureMenu.this.m_parentWindow.getActiveChemicalSampleDocument().getChemicalSample()
						.canAdjustMolGeometry(DataDictionary.ATOMDISTANCEID)) {
					C3DMeasureMenu.this.m_adjustDistanceItem.setEnabled(true);
					C3DMeasureMenu.this.m_adjustDefineLabelItem.setEnabled(true);
				} else {
					C3DMeasureMenu.this.m_adjustDistanceItem.setEnabled(false);
				}

				if (C3DMeasureMenu.this.m_parentWindow.getActiveChemicalSampleDocument().getChemicalSample()
						.canAdjustMolGeometry(DataDictionary.BONDANGLEID)) {
					C3DMeasureMenu.this.m_adjustAngleItem.setEnabled(true);
					C3DMeasureMenu.this.m_adjustDefineLabelItem.setEnabled(true);
				} else {
					C3DMeasureMenu.this.m_adjustAngleItem.setEnabled(false);
				}

				if (C3DMeasureMenu.this.m_parentWindow.getActiveChemicalSampleDocument().getChemicalSample()
						.canAdjustMolGeometry(DataDictionary.DIHEDRALID)) {
					C3DMeasureMenu.this.m_adjustDihedralItem.setEnabled(true);
					C3DMeasureMenu.this.m_adjustDefineLabelItem.setEnabled(true);
				} else {
					C3DMeasureMenu.this.m_adjustDihedralItem.setEnabled(false);
				}

				if (C3DMeasureMenu.this.m_parentWindow.getActiveChemicalSampleDocument().getChemicalSample()
						.canAdjustMolGeometry(DataDictionary.IMPROPERTORSIONID)) {
					C3DMeasureMenu.this.m_adjustImproperTorsionItem.setEnabled(true);
					C3DMeasureMenu.this.m_adjustDefineLabelItem.setEnabled(true);
				} else {
					C3DMeasureMenu.this.m_adjustImproperTorsionItem.setEnabled(false);
				}
			}

		});

		m_log.trace("loadChildren() --> End");
	}

	/**
	 * Assigns a mnemonic to a given JMenuItem.
	 * 
	 * @param tmpItem - the JMenuItem
	 * @param labelKey - the key to access the label / mnemonic key in the resource file
	 */
	private void assignMnemonic(JMenuItem tmpItem, String labelKey) {
		// The resource lookup may return null. A key with no mnemonic leaves the item without one
		// instead of failing.
		Character mne = ResourceManager.getMnemonicChar(labelKey);
		if (mne != null) {
			tmpItem.setMnemonic(mne.charValue());
		}
	}

}
