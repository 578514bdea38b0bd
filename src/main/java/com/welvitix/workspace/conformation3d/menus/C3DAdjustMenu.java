/*
 * Builds the Adjust menu for conformation windows in three groups separated by separators:
 * geometry label commands, then the distance, bond angle, improper torsion and dihedral
 * adjustments, then the lock commands. Each item wraps its action, has its icon removed and takes
 * a mnemonic from its resource key. Before the menu shows, a listener enables each adjustment item
 * only when the active sample can adjust that geometry type. It also enables define-label if any
 * of the four can, and sets the lock check box from the sample. The two label actions are also
 * stored in the caller's tools map under their resource keys.
 */
package com.welvitix.workspace.conformation3d.menus;

import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheAction;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.conformation3d.actions.C3DAdjustClearGeometryLabelsAction;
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

public class C3DAdjustMenu extends WorkspaceMenu
 {
	private static final long serialVersionUID = 1L;
	private static Logger				m_log	= LogManager.getLogger(C3DAdjustMenu.class);
	
	/**
	 * These items are kept as fields so the menu listener can toggle them. The wizard, animate,
	 * lock, unlock and repair items are held only by the menu.
	 */
	private JMenuItem							m_adjustDistanceItem;
	private JMenuItem					m_adjustDihedralItem;
	private JMenuItem					m_adjustAngleItem;
	private JMenuItem					m_adjustImproperTorsionItem;
	
	/**
	 * The enable-locks check box has its tick set from the sample each time the menu opens.
	 */
	private JCheckBoxMenuItem				m_locksEnabled;
	
	private JMenuItem m_adjustDefineLabelItem;
	private JMenuItem m_adjustClearLabelItem;

	/**
	 * Name is a resource key, used both for the menu title and for the menu mnemonic. tools
	 * receives the define-label and clear-label actions, so it must be a non-null writable map.
	 */
	public C3DAdjustMenu(WorkspaceMainFrame parentWindow, String Name, HashMap tools)
	 {
		super(parentWindow, ResourceManager.getResource(Name));

		loadChildren(tools);
				
		addMenuListener(new MenuListener()
		 {

			public void menuCanceled(MenuEvent e)
			 {
			 }

			public void menuDeselected(MenuEvent e)
			 {
			 }

			public void menuSelected(MenuEvent e)
			 {
				// Opening the menu relies on an active chemical sample document that has a
				// non-null sample.
				ChemicalSampleDocument csDocument = m_parentWindow.getActiveChemicalSampleDocument();
				ChemicalSample chemSamp = csDocument.getChemicalSample();
				// Define-label starts disabled, and each of the four checks below can switch it
				// on, so it ends up enabled when at least one geometry type is adjustable. If only
				// BONDANGLEID is adjustable, the angle item and define-label are enabled and the
				// other three adjustment items are disabled.
				m_adjustDefineLabelItem.setEnabled(false);
				if(chemSamp.canAdjustMolGeometry(DataDictionary.ATOMDISTANCEID))
				 {
					m_adjustDistanceItem.setEnabled(true);
					m_adjustDefineLabelItem.setEnabled(true);
				 }
				else
					m_adjustDistanceItem.setEnabled(false);
				if(chemSamp.canAdjustMolGeometry(DataDictionary.BONDANGLEID))
				 {
					m_adjustAngleItem.setEnabled(true);
					m_adjustDefineLabelItem.setEnabled(true);
				 }
				else
					m_adjustAngleItem.setEnabled(false);
				if(chemSamp.canAdjustMolGeometry(DataDictionary.DIHEDRALID))
				 {
					m_adjustDihedralItem.setEnabled(true);
					m_adjustDefineLabelItem.setEnabled(true);
				 }
				else
					m_adjustDihedralItem.setEnabled(false);
				if(chemSamp.canAdjustMolGeometry(DataDictionary.IMPROPERTORSIONID))
				 {
					m_adjustImproperTorsionItem.setEnabled(true);
					m_adjustDefineLabelItem.setEnabled(true);
				 }
				else
					m_adjustImproperTorsionItem.setEnabled(false);
				// The check box mirrors geometryLocksEnabled on every opening, whatever it showed
				// before.
				m_locksEnabled.setState(chemSamp.geometryLocksEnabled());
			 }

		 } );
		
			
		assignMnemonic(this, Name);
		
		addMouseOverActionHandlers();

	 }

	/**
	 * Adds items in menu order. Each add(Action) creates a new menu item for the action, and its
	 * icon is then cleared so the menu shows text only.
	 */
	private void loadChildren(HashMap tools) {
		CACheAction tmpAction;
		
		// Unlike the other actions, define-label gets an icon name, a null pressed icon and the
		// character 'L', but its menu item still has its icon removed.
		tmpAction = new W3DAdjustDefineGeometryLabelAction(m_parentWindow, 

				"ADJUST_DEFINELABEL", 

				"Definelabel.png", null,
				"ADJUST_DEFINELABEL_TOOLTIP", 'L');
					m_adjustDefineLabelItem = add(tmpAction);

		        m_adjustDefineLabelItem.setIcon(null);
		        assignMnemonic(m_adjustDefineLabelItem, "ADJUST_DEFINELABEL");	
		        // Only the define-label and clear-label actions are put into tools, each under the
		        // same key as its resource key.
		        tools.put("ADJUST_DEFINELABEL", tmpAction);

		tmpAction = new C3DAdjustClearGeometryLabelsAction(m_parentWindow, 

				"ADJUST_CLEARLABEL",  
				"ADJUST_CLEARLABEL_TOOLTIP");
					m_adjustClearLabelItem = add(tmpAction);

		        m_adjustClearLabelItem.setIcon(null);
		        assignMnemonic(m_adjustClearLabelItem, "ADJUST_CLEARLABEL");
		        tools.put("ADJUST_CLEARLABEL", tmpAction);

		        // The wizard and animate items are added without being stored or registered in
		        // tools.
		        tmpAction = new W3DAdjustGeometryLabelWizardAction(m_parentWindow, "ADJUST_GEOMETRY_LABEL_WIZARD", "ADJUST_GEOMETRY_LABEL_WIZARD_TOOLTIP");
		        JMenuItem tmpMenuItem = add(tmpAction);
		        tmpMenuItem.setIcon(null);
		        assignMnemonic(tmpMenuItem, "ADJUST_GEOMETRY_LABEL_WIZARD");
		        tmpAction = new W3DAdjustAnimateGeometryLabelsAction(m_parentWindow, "ADJUST_ANIMATE_GEOMETRY_LABELS", "ADJUST_ANIMATE_GEOMETRY_LABELS_TOOLTIP");
		        tmpMenuItem = add(tmpAction);
		        tmpMenuItem.setIcon(null);
		        assignMnemonic(tmpMenuItem, "ADJUST_ANIMATE_GEOMETRY_LABELS");
		        addSeparator();
		tmpAction = new W3DAdjustAtomDistanceAction(m_parentWindow,"ADJUST_ATOMDISTANCE", "ADJUST_ATOMDISTANCE_TOOLTIP");
			m_adjustDistanceItem = add(tmpAction);
			m_adjustDistanceItem.setIcon(null);
			 assignMnemonic(m_adjustDistanceItem, "ADJUST_ATOMDISTANCE");
		
			 tmpAction = new W3DAdjustBondAngleAction(m_parentWindow,"ADJUST_BONDANGLE", "ADJUST_BONDANGLE_TOOLTIP");
			 m_adjustAngleItem = add(tmpAction);
			 m_adjustAngleItem.setIcon(null);
			 assignMnemonic(m_adjustAngleItem, "ADJUST_BONDANGLE");
			
			 tmpAction = new W3DAdjustImproperTorsionAction(m_parentWindow,"ADJUST_IMPROPERTORSION", "ADJUST_IMPROPERTORSION_TOOLTIP");
			 m_adjustImproperTorsionItem = add(tmpAction);
			 m_adjustImproperTorsionItem.setIcon(null);
			 assignMnemonic(m_adjustImproperTorsionItem, "ADJUST_IMPROPERTORSION");
			
			 tmpAction = new W3DAdjustDihedralAngleAction(m_parentWindow,"ADJUST_DIHEDRALANGLE", "ADJUST_DIHEDRALANGLE_TOOLTIP");
			 m_adjustDihedralItem = add(tmpAction);
			 m_adjustDihedralItem.setIcon(null);
			 assignMnemonic(m_adjustDihedralItem, "ADJUST_DIHEDRALANGLE");
			
			 addSeparator();
			
			 tmpAction = new W3DAdjustLockAction(m_parentWindow,"ADJUST_LOCK", "ADJUST_LOCK_TOOLTIP");
			 tmpMenuItem = add(tmpAction);
			 tmpMenuItem.setIcon(null);
			 assignMnemonic(tmpMenuItem, "ADJUST_LOCK");
		
			 tmpAction = new W3DAdjustUnlockAction(m_parentWindow,"ADJUST_UNLOCK", "ADJUST_UNLOCK_TOOLTIP");
			 tmpMenuItem = add(tmpAction);
			 tmpMenuItem.setIcon(null);
			 assignMnemonic(tmpMenuItem, "ADJUST_UNLOCK");
			 
			
			 tmpAction = new W3DAdjustEnableLocksAction(m_parentWindow,"ADJUST_ENABLELOCKS", "ADJUST_ENABLELOCKS_TOOLTIP");
			 // The enable-locks action is wrapped in a JCheckBoxMenuItem so it shows a tick, and
			 // that item is added explicitly, since add(Action) would create a plain item.
			 m_locksEnabled = new JCheckBoxMenuItem(tmpAction);
			 add(m_locksEnabled);
			 m_locksEnabled.setIcon(null);
			 assignMnemonic(m_locksEnabled, "ADJUST_ENABLELOCKS");
			
			 tmpAction = new W3DAdjustRepairLockedGeometryLabelsAction(m_parentWindow,"ADJUST_REPAIRLOCKEDLABELS", "ADJUST_REPAIRLOCKEDLABELS_TOOLTIP");
			 tmpMenuItem = add(tmpAction);
			 tmpMenuItem.setIcon(null);
			 assignMnemonic(tmpMenuItem, "ADJUST_REPAIRLOCKEDLABELS");
	}
	
	
	
	/**
	 * The mnemonic is set only when the resource defines one for the key; a null lookup leaves the
	 * item without a mnemonic.
	 */
	private void assignMnemonic(JMenuItem tmpItem, String string) {
		Character mne = ResourceManager.getMnemonicChar(string);
		if (mne!=null) {
					tmpItem.setMnemonic(mne);
		
	}

	}
	/**
	 * Clears the parent frame and the stored item fields, uninstalls the look-and-feel delegate
	 * and removes all children. Call it only once the menu will not be opened again, since the
	 * menu listener reads the fields cleared here.
	 */
	public void destroy() 
	 {
		m_parentWindow=null;
		m_adjustAngleItem	= null;
		
		m_adjustDefineLabelItem = null;
		m_adjustDihedralItem	= null;
		m_adjustDistanceItem	= null;
		m_adjustImproperTorsionItem	= null;
		m_locksEnabled	= null;
		// ui is the look-and-feel delegate the menu inherits from JComponent.
		ui.uninstallUI(this);
		this.removeAll();
	 }	


}
