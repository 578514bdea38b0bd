/*
 * Builds the action menu of a 3D workspace window in one of two layouts, chosen by isMDBox, and
 * refreshes its items' enabled and checked states from the active chemical sample each time the
 * menu opens. The constructor stores isMDBox first, then loadChildren creates the actions and
 * items, registers four actions in the caller's tools map and adds entries in the order of the
 * chosen layout. An anonymous MenuListener reads the active document's sample on each selection
 * and enables items by selected-atom count, write lock, atom presence, geometry-adjust capability
 * and active project. destroy releases the second listener, several references and the UI
 * delegate.
 */
package com.welvitix.workspace.window3d.menus;

import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheAction;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.GroupAtomsAction;
import com.welvitix.workspace.actions.MDAdjustRestrictionsAction;
import com.welvitix.workspace.actions.MDMoleculeGunAction;
import com.welvitix.workspace.actions.MDPotentialParameterOptimizationAction;
import com.welvitix.workspace.menus.CACheMenuListener;
import com.welvitix.workspace.menus.WorkspaceMenu;
import com.welvitix.workspace.sequence.SequenceWindow;
import com.welvitix.workspace.window3d.MonomerMenu;
import com.welvitix.workspace.window3d.actions.W3DActionCrossLinkAction;
import com.welvitix.workspace.window3d.actions.W3DActionCrossLinkTemplateAction;
import com.welvitix.workspace.window3d.actions.W3DActionDockingWizardAction;
import com.welvitix.workspace.window3d.actions.W3DActionFormBondAction;
import com.welvitix.workspace.window3d.actions.W3DActionInsertSMILESAction;
import com.welvitix.workspace.window3d.actions.W3DActionMOGTVAction;
import com.welvitix.workspace.window3d.actions.W3DActionRemovePeriodicCellAction;
import com.welvitix.workspace.window3d.actions.W3DActionSolvateMoleculeAction;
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
import com.welvitix.workspace.window3d.actions.W3DAnalyzeDockIntoActiveSiteAction;
import com.welvitix.workspace.window3d.actions.W3DAnalyzeSequenceAction;
import com.welvitix.workspace.window3d.actions.W3DBeautifyAlternateBondsAction;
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
import com.welvitix.workspace.window3d.actions.W3DBuildIntfaceCellAction;
import com.welvitix.workspace.window3d.actions.W3DCleanUpProteinAction;
import com.welvitix.workspace.window3d.actions.W3DEditAdjustPeriodicCellAction;
import com.welvitix.workspace.window3d.actions.W3DEditCleaveSurfaceAction;
import com.welvitix.workspace.window3d.actions.W3DEditConnectAtomsAction;
import com.welvitix.workspace.window3d.actions.W3DEditCreatePeriodicCellAction;
import com.welvitix.workspace.window3d.actions.W3DEditCrystalShapeAction;
import com.welvitix.workspace.window3d.actions.W3DEditDuplicateAction;
import com.welvitix.workspace.window3d.actions.W3DEditFuseAtomsAction;
import com.welvitix.workspace.window3d.actions.W3DEditInvertChiralityAction;
import com.welvitix.workspace.window3d.actions.W3DEditMirrorAction;
import com.welvitix.workspace.window3d.actions.W3DEditMolecularOrientationAction;
import com.welvitix.workspace.window3d.actions.W3DEditMultiplyCellAction;
import com.welvitix.workspace.window3d.actions.W3DEditPotentialEditorAction;
import com.welvitix.workspace.window3d.actions.W3DEditReplaceAtomMoleculeAction;
import com.welvitix.workspace.window3d.actions.W3DEditReverseCoordinateBondsAction;
import com.welvitix.workspace.window3d.actions.W3DEmbedConformerAction;
import com.welvitix.workspace.window3d.actions.W3DFileInsertFileAction;

import java.util.HashMap;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * The MD-box layout shows unit-cell, insert/replace and MD parameter entries; the other layout
 * shows crystal-shape, periodic-cell, monomer, MOG/TV, protein and lock entries. Fields hold the
 * items whose state the selection listener refreshes, plus the listener that destroy must release.
 */
public class W3DActionMenu extends WorkspaceMenu{
	private static final long serialVersionUID = 1L;
	/**
	 * Created only in the MD-box layout and null otherwise, which is why the selection listener
	 * checks it before use.
	 */
	private JMenuItem m_editReplace;
	/**
	 * The connect, form-bond and fuse items are enabled together only when exactly two atoms are
	 * selected.
	 */
	private JMenuItem m_editConnectItem;
	private JMenuItem m_actionFormBondItem;
	private JMenuItem m_editFuseItem;
	/**
	 * The whole submenu is toggled at once: disabled when there is no sample or the sample is
	 * write-locked.
	 */
	private JMenu m_beautifyMenu;
	private JMenuItem m_editDuplicate;
	private JMenuItem m_editMirror;
	private JMenuItem m_editInvertChirality;
	private JMenuItem m_editReverseBond;
	private JMenuItem m_actionOrientation;
	private JMenuItem m_editGroupAtoms;
	/**
	 * Always created and shown in both layouts; enabled only when atoms exist and the sample is
	 * not write-locked.
	 */
	private JMenuItem m_solvateMolecule;
	/**
	 * m_monomerMenu and m_dendrimerMenu are assigned only in the non-MD layout and stay null in
	 * the MD box.
	 */
	private MonomerMenu m_monomerMenu;
	private JMenu m_dendrimerMenu;
	/**
	 * Holds the item of W3DActionCrossLinkAction, the apply entry, not the template entry; enabled
	 * only when isMDBox is true and the sample is writable.
	 */
	private JMenuItem m_actionApplyCrossLinkTemplateItem;
	private JMenuItem m_adjustGeometryWizardItem;
	private JMenuItem m_adjustAnimateGeometryItem;
	/**
	 * Each of the four geometry items follows its own canAdjustMolGeometry check, keyed by a
	 * DataDictionary id.
	 */
	private JMenuItem m_adjustDistanceItem;
	private JMenuItem m_adjustDihedralItem;
	private JMenuItem m_adjustAngleItem;
	private JMenuItem m_adjustImproperTorsionItem;
	
	/**
	 * Enabled when at least one of the four geometry checks passes for a writable sample.
	 */
	private JMenuItem m_adjustDefineLabelItem;
	
	/**
	 * Its check state is copied from the sample's geometryLocksEnabled on every menu selection
	 * instead of being kept here.
	 */
	private JCheckBoxMenuItem m_locksEnabled;
	
	/**
	 * Kept so destroy can call its destroy and remove it from this menu.
	 */
	private CACheMenuListener m_cacheMenuListener;
	/**
	 * Fixed at construction; it decides which items loadChildren builds, how they are laid out,
	 * and whether the cross-link apply item can be enabled.
	 */
	private boolean isMDBox;
	
	/**
	 * loadChildren puts four actions into tools under their label keys (BEAUTIFY_COMPREHENSIVE,
	 * ACTION_FORM_BOND, EDIT_CONNECTATOMS, ADJUST_DEFINELABEL), replacing any entry already stored
	 * under those keys.
	 */
	public W3DActionMenu(WorkspaceMainFrame parentWindow, 
						 String labelKey, 
						 HashMap<String,CACheAction> tools, 
						 boolean isMDBox){
		
	    super(parentWindow,ResourceManager.getResource(labelKey));
	    
	    // This must be assigned before loadChildren runs, because loadChildren reads it to choose
	    // the items and their layout.
	    this.isMDBox = isMDBox;
		
		// The listener is added before the items exist, but it only runs when the menu is
		// selected. By then loadChildren has assigned each field it touches, apart from those the
		// chosen layout leaves null.
		this.addMenuListener( new MenuListener() {
			public void menuCanceled(MenuEvent e) {}
			public void menuDeselected(MenuEvent e) {}
			
		
			public void menuSelected(MenuEvent e) {
				// The active document is dereferenced directly, so opening the menu requires one
				// to exist; a null sample inside it is handled by the checks below.
				ChemicalSampleDocument csDocument = m_parentWindow.getActiveChemicalSampleDocument();
				ChemicalSample chemicalSample = csDocument.getChemicalSample();
				
				// Exactly two selected atoms are required. For example, one or three selected
				// atoms disable all three items.
				if((chemicalSample!=null) && (chemicalSample.numberOfSelectedPartsOfType(DataDictionary.ATOMID)==2)){
					m_editConnectItem.setEnabled(true);
					m_editFuseItem.setEnabled(true);
					m_actionFormBondItem.setEnabled(true);
				} else {
					m_editConnectItem.setEnabled(false);
					m_editFuseItem.setEnabled(false);
					m_actionFormBondItem.setEnabled(false);
				}
				
				m_beautifyMenu.setEnabled((chemicalSample!=null) && !chemicalSample.isWriteLocked());
				
				boolean atomsPresent = ( (chemicalSample!=null) && chemicalSample.atomsPresent());				
				m_editDuplicate.setEnabled(atomsPresent);
				m_editMirror.setEnabled(atomsPresent);
				m_actionOrientation.setEnabled(atomsPresent);
				m_editInvertChirality.setEnabled(atomsPresent);
				m_editReverseBond.setEnabled(atomsPresent);
				m_editGroupAtoms.setEnabled(atomsPresent);
				// atomsPresent can only be true with a non-null sample, so the short-circuit &&
				// reaches isWriteLocked only when a sample exists.
				if(m_solvateMolecule!=null) m_solvateMolecule.setEnabled(atomsPresent && !chemicalSample.isWriteLocked());
				// These are null in the MD layout, where the monomer and dendrimer submenus are
				// never created.
				if(m_monomerMenu!=null) m_monomerMenu.setEnabled(atomsPresent);
				if(m_dendrimerMenu!=null) m_dendrimerMenu.setEnabled(atomsPresent);
				// This item exists only in the MD layout. Its state depends on whether the project
				// explorer has an active project, not on the sample.
				if(m_editReplace != null)
					m_editReplace.setEnabled( ProjectExplorer.getInstance().getActiveProject() != null);
				
				// the label item is enabled as soon as any geometry adjustment is possible
				m_adjustDefineLabelItem.setEnabled(false);
				
				// The four checks are independent: each one sets its own item and may turn the
				// label item on, but none turns it off. Example: a writable sample that allows
				// only BONDANGLEID gives distance off, angle on, dihedral off, improper torsion
				// off and label on.
				if( (chemicalSample!=null) && !chemicalSample.isWriteLocked() && chemicalSample.canAdjustMolGeometry(DataDictionary.ATOMDISTANCEID)){
					m_adjustDistanceItem.setEnabled(true);
					m_adjustDefineLabelItem.setEnabled(true);
				} else {
					m_adjustDistanceItem.setEnabled(false);
				}
				
				if( (chemicalSample!=null) && !chemicalSample.isWriteLocked() && chemicalSample.canAdjustMolGeometry(DataDictionary.BONDANGLEID)){
					m_adjustAngleItem.setEnabled(true);
					m_adjustDefineLabelItem.setEnabled(true);
				} else {
					m_adjustAngleItem.setEnabled(false);
				}
				if( (chemicalSample!=null) && !chemicalSample.isWriteLocked() && chemicalSample.canAdjustMolGeometry(DataDictionary.DIHEDRALID)){
					m_adjustDihedralItem.setEnabled(true);
					m_adjustDefineLabelItem.setEnabled(true);
				} else {
					m_adjustDihedralItem.setEnabled(false);
				}
				if( (chemicalSample!=null) && !chemicalSample.isWriteLocked() && chemicalSample.canAdjustMolGeometry(DataDictionary.IMPROPERTORSIONID)){
					m_adjustImproperTorsionItem.setEnabled(true);
					m_adjustDefineLabelItem.setEnabled(true);
				} else {
					m_adjustImproperTorsionItem.setEnabled(false);
				}

				// The wizard and animate items need only a writable sample, not a specific
				// adjustable geometry kind.
				m_adjustGeometryWizardItem.setEnabled( (chemicalSample!=null) && !chemicalSample.isWriteLocked());
				m_adjustAnimateGeometryItem.setEnabled( (chemicalSample!=null) && !chemicalSample.isWriteLocked());
				// setState rather than setEnabled: the checkbox mirrors the sample's lock flag and
				// shows unchecked when there is no sample.
				m_locksEnabled.setState((chemicalSample!=null) && chemicalSample.geometryLocksEnabled());
				// In the non-MD layout the cross-link submenu is still shown, but this apply item
				// stays disabled because isMDBox is false.
				m_actionApplyCrossLinkTemplateItem.setEnabled( isMDBox && (chemicalSample!=null) && !chemicalSample.isWriteLocked());
			}});

		// This builds the items and fills tools; the enable-state listener above depends on the
		// fields it assigns.
		this.loadChildren(tools);
		// The menu's own mnemonic is looked up under the same key used for its text.
		assignMnemonic(this,labelKey);
		m_cacheMenuListener = new CACheMenuListener(m_parentWindow);
		this.addMenuListener(m_cacheMenuListener);
		this.addMouseOverActionHandlers();
	}
	
	/**
	 * Works in two phases. First it creates the candidate actions and items, some only for one
	 * layout, which leaves the others null. Then the block at the end adds them to this menu in
	 * the chosen layout's order. Submenus built for both modes, such as the protein and lock
	 * menus, are added only where that layout lists them.
	 */
	private void loadChildren(HashMap<String,CACheAction> tools){
		CACheAction tmpAction = null;
		JMenuItem tmpMenuItem = null;
		//------------------------------------------------------------
		
		// Beautify submenu
		m_beautifyMenu = new JMenu(ResourceManager.getResource("MENU_BEAUTIFY"));

		tmpAction = new W3DBeautifyComprehensiveAction(m_parentWindow, 
				"BEAUTIFY_COMPREHENSIVE",
        		"BeautifCompre.png",null, 
        		"BEAUTIFY_COMPREHENSIVE_TOOLTIP",
        		'B');
        // JMenu.add(Action) creates and returns the item, so the icon can be cleared and the
        // mnemonic set afterwards; setIcon(null) drops the icon the action carries, leaving a
        // text-only entry.
        tmpMenuItem = m_beautifyMenu.add(tmpAction);
        tmpMenuItem.setIcon(null);
        assignMnemonic(tmpMenuItem,"BEAUTIFY_COMPREHENSIVE");
        // The caller's tools map now holds the same action instance that this item fires.
        tools.put("BEAUTIFY_COMPREHENSIVE",tmpAction);

        m_beautifyMenu.addSeparator();
        
        // Unlike its neighbours, this item keeps whatever icon the action supplies and gets no
        // mnemonic.
        tmpAction = new W3DEmbedConformerAction(m_parentWindow, 
				"ACTION_EMBED_CONFORMER",
        		"EMBED_CONFORMER_TOOLTIP");
        
        tmpMenuItem = m_beautifyMenu.add(tmpAction);
		
        m_beautifyMenu.addSeparator();
        
        tmpAction = new W3DBeautifyValenceAction(m_parentWindow, 
        										 "BEAUTIFY_VALENCE",
												 "BEAUTIFY_VALENCE_TOOLTIP");
        tmpMenuItem = m_beautifyMenu.add(tmpAction);
        tmpMenuItem.setIcon(null);
        assignMnemonic(tmpMenuItem,"BEAUTIFY_VALENCE");

        tmpAction = new W3DBeautifyHybridizationAction(m_parentWindow, 
        											   "BEAUTIFY_CONFIGURATION",
        											   "BEAUTIFY_CONFIGURATION_TOOLTIP");
        tmpMenuItem = m_beautifyMenu.add(tmpAction);
        tmpMenuItem.setIcon(null);
        assignMnemonic(tmpMenuItem,"BEAUTIFY_CONFIGURATION");
		
        tmpAction = new W3DBeautifyAlternateBondsAction(m_parentWindow, 
        												"BEAUTIFY_ALTERNATE_BONDS",
        												"BEAUTIFY_ALTERNATE_BONDS_TOOLTIP");
        tmpMenuItem = m_beautifyMenu.add(tmpAction);
        tmpMenuItem.setIcon(null);
        assignMnemonic(tmpMenuItem,"BEAUTIFY_ALTERNATE_BONDS");

        tmpAction = new W3DBeautifyRingsAction(m_parentWindow, 
        										"BEAUTIFY_RINGS",
												"BEAUTIFY_RINGS_TOOLTIP");
        tmpMenuItem = m_beautifyMenu.add(tmpAction);
        tmpMenuItem.setIcon(null);
        assignMnemonic(tmpMenuItem,"BEAUTIFY_RINGS");
        
        tmpAction = new W3DBeautifyGeometryAction(m_parentWindow, 
				"BEAUTIFY_GEOMETRY",
				"BEAUTIFY_GEOMETRY_TOOLTIP");
        tmpMenuItem = m_beautifyMenu.add(tmpAction);
        tmpMenuItem.setIcon(null);
        assignMnemonic(tmpMenuItem,"BEAUTIFY_GEOMETRY");
        
        tmpAction = new W3DBeautifyHBondsAction(m_parentWindow, 
				"BEAUTIFY_HBONDS",
				"BEAUTIFY_HBONDS_TOOLTIP");
        tmpMenuItem = m_beautifyMenu.add(tmpAction);
        tmpMenuItem.setIcon(null);
        assignMnemonic(tmpMenuItem,"BEAUTIFY_HBONDS");        

        tmpAction = new W3DBeautifyBondsAction(m_parentWindow, 
				"BEAUTIFY_BONDS",
				"BEAUTIFY_BONDS_TOOLTIP");
        tmpMenuItem = m_beautifyMenu.add(tmpAction);
        tmpMenuItem.setIcon(null);
        assignMnemonic(tmpMenuItem,"BEAUTIFY_BONDS");        
        
        m_beautifyMenu.addSeparator();
        
        tmpAction = new W3DBeautifyDeleteHydrogensAction(m_parentWindow, 
				"BEAUTIFY_DELETEHYDROGENS",
				"BEAUTIFY_DELETEHYDROGENS_TOOLTIP");
        tmpMenuItem = m_beautifyMenu.add(tmpAction);
        tmpMenuItem.setIcon(null);
        assignMnemonic(tmpMenuItem,"BEAUTIFY_DELETEHYDROGENS");        

        
        tmpAction = new W3DBeautifyCheckValenceAction(m_parentWindow, 
				"BEAUTIFY_CHECK_VALENCE",
				"BEAUTIFY_CHECK_VALENCE_TOOLTIP");
        tmpMenuItem = m_beautifyMenu.add(tmpAction);
        tmpMenuItem.setIcon(null);
        assignMnemonic(tmpMenuItem,"BEAUTIFY_CHECK_VALENCE");
        
        tmpAction = new W3DBeautifyCheckHyridizationAction(m_parentWindow, 
				"BEAUTIFY_CHECK_CONFIGURATION",
				"BEAUTIFY_CHECK_CONFIGURATION_TOOLTIP");
        tmpMenuItem = m_beautifyMenu.add(tmpAction);
        tmpMenuItem.setIcon(null);
        assignMnemonic(tmpMenuItem,"BEAUTIFY_CHECK_CONFIGURATION");

        //------------------------------------------------------------
        
        tmpAction = new W3DActionSolvateMoleculeAction(
        					m_parentWindow, 
        					"ACTION_SOLVATE_MOLECULE",
        					"ACTION_SOLVATE_MOLECULE_TOOLTIP");
        
        // This is built as a standalone item, not inside a submenu; both layouts add it directly
        // to this menu between separators.
        m_solvateMolecule = new JMenuItem(tmpAction);        
        m_solvateMolecule.setIcon(null);
        
        //------------------------------------------------------------
        
        JMenuItem crystalShapeItem = null;
        // These three items stay null in the MD layout, which never adds them.
        JMenuItem densityDialogItem = null;
        JMenuItem periodicCellItem = null;
        
        if(!isMDBox){
	        tmpAction = new W3DEditCrystalShapeAction(m_parentWindow, 
	        							"VIEW_CRYSTALSHAPE",
										"VIEW_CRYSTALSHAPE_TOOLTIP");
	        crystalShapeItem = new JMenuItem(tmpAction);
	        crystalShapeItem.setIcon(null);
	        assignMnemonic(crystalShapeItem,"VIEW_CRYSTALSHAPE");
	        
	        // The same action class is used twice, with different Style values and label keys:
	        // DENSITY_DIALOG here and CREATE_PERIODIC_CELL below. This first item reuses its label
	        // key as its tooltip key and gets no mnemonic.
	        tmpAction = new W3DEditCreatePeriodicCellAction(m_parentWindow, 
				"EDIT_ENCLOSE_SAMPLE",
				 "EDIT_ENCLOSE_SAMPLE",
				 W3DEditCreatePeriodicCellAction.Style.DENSITY_DIALOG);
	        densityDialogItem = new JMenuItem(tmpAction);
	        densityDialogItem.setIcon(null);
	        
	        tmpAction = new W3DEditCreatePeriodicCellAction(m_parentWindow, 
				"EDIT_CREATE_MD_BOX",
				 "EDIT_CREATE_MD_BOX_DESC",
				 W3DEditCreatePeriodicCellAction.Style.CREATE_PERIODIC_CELL);
	        periodicCellItem = new JMenuItem(tmpAction);
	        periodicCellItem.setIcon(null);
	        assignMnemonic(periodicCellItem,"EDIT_CREATE_MD_BOX");
        }
        //------------------------------------------------------------
        
		JMenu unitCellMenu = null;
        // The unit-cell submenu exists only for the MD box and is the first entry of that layout.
        if(isMDBox){
        	unitCellMenu = new JMenu(ResourceManager.getResource("ACTION_UC_BUILD"));
	        tmpAction = new W3DEditAdjustPeriodicCellAction(
								m_parentWindow, 
								"EDIT_MD_BOX",
								"EDIT_MD_BOX_DESC");
	        tmpMenuItem = unitCellMenu.add(tmpAction);
	        tmpMenuItem.setIcon(null);
	        assignMnemonic(tmpMenuItem,"EDIT_MD_BOX");

	        tmpAction = new W3DActionRemovePeriodicCellAction(	
	        					m_parentWindow, 
								"REMOVE_MD_BOX",
								"REMOVE_MD_BOX_DESC");
	        tmpMenuItem = unitCellMenu.add(tmpAction);
	        tmpMenuItem.setIcon(null);
	        assignMnemonic(tmpMenuItem,"REMOVE_MD_BOX");

	        tmpAction = new W3DEditMultiplyCellAction(this.m_parentWindow, 
										"EDIT_MULTIPLY_MD_CELL",
										"EDIT_MULTIPLY_MD_CELL_DESC");
	        tmpMenuItem = unitCellMenu.add(tmpAction);
	        tmpMenuItem.setIcon(null);
	        assignMnemonic(tmpMenuItem,"EDIT_MULTIPLY_MD_CELL");
	        
	        tmpAction = new W3DBuildIntfaceCellAction(	
    				m_parentWindow, 
					"INTERFACE_CELL_BUILDER",
					"INTERFACE_CELL_BUILDER_TOOLTIP");
	        
	        unitCellMenu.add(tmpAction);
	        unitCellMenu.addSeparator();
	        
		    // The MD actions here are built without the parent window, unlike the W3D actions, and
		    // the mnemonic is set directly as 'j' rather than through assignMnemonic.
		    MDMoleculeGunAction mdMoleculeGunAction = new MDMoleculeGunAction("PROCEDURE_MD_MOLECULE_GUN","NewProcedure.png","NewProcedure.png",
		    					"PROCEDURE_MD_MOLECULE_GUN_DESC");
		    tmpMenuItem = unitCellMenu.add(mdMoleculeGunAction);
		    tmpMenuItem.setMnemonic('j');
		    tmpMenuItem.setIcon(null);
		    
		    tmpAction = new W3DEditCleaveSurfaceAction(m_parentWindow, 
    				"EDIT_CLEAVE_SURF",
    				"EDIT_CLEAVE_SURF_DESC");
		    tmpMenuItem = unitCellMenu.add(tmpAction);
		    tmpMenuItem.setIcon(null);
	        assignMnemonic(tmpMenuItem,"EDIT_CLEAVE_SURF");

        }
        
        //------------------------------------------------------------
        
        JMenu crossLinkMenu = new JMenu(ResourceManager.getResource("ACTION_CROSS_LINK"));
        
        // This class leaves the template item untouched after creation; only the apply item below
        // is tracked and toggled.
        tmpAction = new W3DActionCrossLinkTemplateAction(m_parentWindow, 
        		"ACTION_CROSS_LINK_TEMPLATE",
				"ACTION_CROSS_LINK_TEMPLATE_TOOLTIP");        
        
        crossLinkMenu.add(new JMenuItem(tmpAction));
		
        tmpAction = new W3DActionCrossLinkAction(m_parentWindow, 
				"ACTION_CROSS_LINK_APPLY",
				"ACTION_CROSS_LINK_APPLY_TOOLTIP");
        
        m_actionApplyCrossLinkTemplateItem = new JMenuItem(tmpAction);
        crossLinkMenu.add(m_actionApplyCrossLinkTemplateItem);
        
        //------------------------------------------------------------
        
        JMenu mogTVMenu = new JMenu(ResourceManager.getResource("ACTION_MOG_TV"));
        
        // The two entries use the same action class and differ only by the Target value. Only the
        // non-MD layout shows this submenu.
        tmpAction = new W3DActionMOGTVAction(m_parentWindow, 
				"ACTION_MOG_TV_000",
				"ACTION_MOG_TV_000_TOOLTIP",W3DActionMOGTVAction.Target._000);        
        
        mogTVMenu.add(new JMenuItem(tmpAction));
	
        tmpAction = new W3DActionMOGTVAction(m_parentWindow, 
				"ACTION_MOG_TV_TV",
				"ACTION_MOG_TV_TV_TOOLTIP",W3DActionMOGTVAction.Target.Tv);        
        
        mogTVMenu.add(new JMenuItem(tmpAction));
        
        //------------------------------------------------------------
        
        JMenu proteinMenu = new JMenu(ResourceManager.getResource("EDIT_PROTEIN"));
        
        // The protein submenu is built in both modes but added only in the non-MD layout.
        tmpAction = new W3DCleanUpProteinAction(	m_parentWindow,"CLEAN_UP_PROTEIN","CLEAN_UP_TOOLTIP");
        tmpMenuItem = proteinMenu.add(tmpAction);
        tmpMenuItem.setIcon(null);
        assignMnemonic(tmpMenuItem,"CLEAN_UP_PROTEIN");

        tmpAction = new W3DAnalyzeSequenceAction(m_parentWindow, "VIEW_SEQUENCE", "VIEW_SEQUENCE_TOOLTIP", SequenceWindow.SequenceType.PROTEIN);
        tmpMenuItem = proteinMenu.add(tmpAction);            
        tmpMenuItem.setIcon(null);
        assignMnemonic(tmpMenuItem,"VIEW_SEQUENCE");
	        
        tmpAction = new W3DActionDockingWizardAction(m_parentWindow,"DOCKING_WIZARD", "DOCKING_WIZARD_TOOLTIP");
        tmpMenuItem = proteinMenu.add(tmpAction);            
        tmpMenuItem.setIcon(null);
        
	    tmpAction = new W3DAnalyzeDockIntoActiveSiteAction(m_parentWindow,"DOCK_INTO_ACTIVE_SITE", "DOCK_INTO_ACTIVE_SITE_TOOLTIP");
	    tmpMenuItem = proteinMenu.add(tmpAction);            
	    tmpMenuItem.setIcon(null);
        assignMnemonic(tmpMenuItem,"DOCK_INTO_ACTIVE_SITE");

        //------------------------------------------------------------
        
		JMenuItem insertMenu = null;
		// insertMenu is typed JMenuItem so it can hold either a JMenu (MD) or a single item
		// (non-MD). insertSMILES stays null in the MD layout.
		JMenuItem insertSMILES = null;
		if(isMDBox){
	        insertMenu = new JMenu(ResourceManager.getResource("ACTION_INSERT_REPLACE"));
		    
	        tmpAction = new W3DFileInsertFileAction(
					m_parentWindow, 
					"ACTION_INSERT_FROM_FILE",
					null,
					null,
					"ACTION_INSERT_FROM_FILE_TOOLTIP");
	        // The cast is needed to reach JMenu.add(Action), which returns the created item.
	        tmpMenuItem = ((JMenu)insertMenu).add(tmpAction);
	        tmpMenuItem.setIcon(null);
	        
	        tmpAction = new W3DEditReplaceAtomMoleculeAction(
				m_parentWindow, 
				"ACTION_INSERT_ATOM_MOL",
				"ACTION_INSERT_ATOM_MOL_TOOLTIP");

	        m_editReplace = ((JMenu)insertMenu).add(tmpAction);
	        m_editReplace.setIcon(null);
	        
	        // The mnemonic key differs from the action's label key. If ResourceManager has no
	        // mnemonic under EDIT_REPLACE, the item gets none.
	        assignMnemonic(m_editReplace,"EDIT_REPLACE");
		} else {
	        tmpAction = new W3DFileInsertFileAction(
					m_parentWindow, 
					"ACTION_INSERT_FROM_FILE2",
					null,
					null,
					"ACTION_INSERT_FROM_FILE_TOOLTIP");
	        
	        // In the non-MD layout, insert-from-file is a single item with its own label key but
	        // the same tooltip key as the MD entry.
	        insertMenu = new JMenuItem(tmpAction);        
	        insertMenu.setIcon(null);

	        tmpAction = new W3DActionInsertSMILESAction(
					m_parentWindow, 
					"ACTION_INSERT_FROM_SMILES",
					null,
					null,
					"ACTION_INSERT_FROM_SMILES_TOOLTIP");
	        
	        insertSMILES = new JMenuItem(tmpAction);        
		}
        //------------------------------------------------------------
        tmpAction = new W3DActionFormBondAction( m_parentWindow, 
							 	"ACTION_FORM_BOND",
							 	"ACTION_FORM_BOND_TOOLTIP");
		m_actionFormBondItem = new JMenuItem(tmpAction);
		m_actionFormBondItem.setIcon(null);
		assignMnemonic(m_actionFormBondItem,"ACTION_FORM_BOND");
		// This is registered in tools like the connect action below, so both are shared with the
		// caller.
		tools.put("ACTION_FORM_BOND", tmpAction);

		//------------------------------------------------------------
		tmpAction = new W3DEditConnectAtomsAction(m_parentWindow, 
                                        "EDIT_CONNECTATOMS",
                                        "ConnectAtoms.png",
                                        null,
                                        "EDIT_CONNECTATOMS_TOOLTIP",
                                        'K');
		m_editConnectItem = new JMenuItem(tmpAction);
		m_editConnectItem.setIcon(null);
		assignMnemonic(m_editConnectItem,"EDIT_CONNECTATOMS");
		tools.put("EDIT_CONNECTATOMS", tmpAction);
        //------------------------------------------------------------
		tmpAction = new W3DEditFuseAtomsAction(m_parentWindow, 
		                                     "EDIT_FUSEATOMS",
		                                     "EDIT_FUSEATOMS_TOOLTIP");
		m_editFuseItem = new JMenuItem(tmpAction);
		m_editFuseItem.setIcon(null);
		assignMnemonic(m_editFuseItem,"EDIT_FUSEATOMS");
        //------------------------------------------------------------
		tmpAction = new W3DEditMolecularOrientationAction(m_parentWindow, 
					"EDIT_MOLORIENT",
					"EDIT_MOLORIENT_TOOLTIP");
		m_actionOrientation = new JMenuItem(tmpAction);
		m_actionOrientation.setIcon(null);
		assignMnemonic(m_actionOrientation,"EDIT_MOLORIENT");
		//------------------------------------------------------------
		JMenu selectionMenu = new JMenu(ResourceManager.getResource("EDIT_SELECTION"));
		// The selection submenu groups duplicate, mirror, invert chirality and reverse-bond items.
		// Each is enabled on selection only when the sample has atoms.
		tmpAction = new W3DEditDuplicateAction(	m_parentWindow, 
                                      "EDIT_DUPLICATE",
                                      "EDIT_DUPLICATE_TOOLTIP",
                                      'D');
		
		m_editDuplicate = selectionMenu.add(tmpAction);
		m_editDuplicate.setIcon(null);
		assignMnemonic(m_editDuplicate,"EDIT_DUPLICATE");
		//------------------------------------------------------------
		tmpAction = new W3DEditMirrorAction(m_parentWindow, 
									 	  "EDIT_MIRROR",
									 	  "EDIT_MIRROR_TOOLTIP",
									 	  'M');
		m_editMirror = selectionMenu.add(tmpAction);
		m_editMirror.setIcon(null);
		assignMnemonic(m_editMirror,"EDIT_MIRROR");
		//------------------------------------------------------------
		tmpAction = new W3DEditInvertChiralityAction(m_parentWindow, 
                                         "EDIT_INVERTCHIRALITY",
                                         "EDIT_INVERTCHIRALITY_TOOLTIP",
                                         'I');
		m_editInvertChirality = selectionMenu.add(tmpAction);
		m_editInvertChirality.setIcon(null);
		assignMnemonic(m_editInvertChirality,"EDIT_INVERTCHIRALITY");

		//------------------------------------------------------------
		tmpAction = new W3DEditReverseCoordinateBondsAction(m_parentWindow, 
				 "EDIT_REVERSEBOND",
				 "EDIT_REVERSEBOND_TOOLTIP");
		m_editReverseBond = selectionMenu.add(tmpAction);
		m_editReverseBond.setIcon(null);
		assignMnemonic(m_editReverseBond,"EDIT_REVERSEBOND");
		//------------------------------------------------------------
        tmpAction = new GroupAtomsAction(m_parentWindow, 
										 "EDIT_GROUPATOMS",
										 "EDIT_GROUPATOMS_TOOLTIP",
										 'G');
		
		// Unlike the others, this item is added to this menu immediately. The layout block later
		// adds the same item again; Swing's Container.add detaches a component from its current
		// parent first, so the item moves to its final position and is not duplicated.
		m_editGroupAtoms = this.add(tmpAction);
		m_editGroupAtoms.setIcon(null);
		assignMnemonic(m_editGroupAtoms,"EDIT_GROUPATOMS");
		//------------------------------------------------------------
		JMenu labelsMenu = new JMenu(ResourceManager.getResource("ACTION_GEOM_LABELS"));
		tmpAction = new W3DAdjustDefineGeometryLabelAction(m_parentWindow, 
		        "ADJUST_DEFINELABEL",
				"Definelabel.png", 
				null, 
				"ADJUST_DEFINELABEL_TOOLTIP",
				'L');
		 
        // Its enabled state is reset to false on each selection and then set by the four geometry
        // checks.
        m_adjustDefineLabelItem = labelsMenu.add(tmpAction);
        m_adjustDefineLabelItem.setIcon(null);
        assignMnemonic(m_adjustDefineLabelItem,"ADJUST_DEFINELABEL");
        tools.put("ADJUST_DEFINELABEL",tmpAction);
		//------------------------------------------------------------
		tmpAction = new W3DAdjustGeometryLabelWizardAction(m_parentWindow, 
				"ADJUST_GEOMETRY_LABEL_WIZARD",
				"ADJUST_GEOMETRY_LABEL_WIZARD_TOOLTIP");
        m_adjustGeometryWizardItem = labelsMenu.add(tmpAction);
        m_adjustGeometryWizardItem.setIcon(null);
        assignMnemonic(m_adjustGeometryWizardItem, "ADJUST_GEOMETRY_LABEL_WIZARD");
		//------------------------------------------------------------
        tmpAction = new W3DAdjustAnimateGeometryLabelsAction(	m_parentWindow, 
                "ADJUST_ANIMATE_GEOMETRY_LABELS",
                "ADJUST_ANIMATE_GEOMETRY_LABELS_TOOLTIP");
		m_adjustAnimateGeometryItem = labelsMenu.add(tmpAction);
		m_adjustAnimateGeometryItem.setIcon(null);
		assignMnemonic(m_adjustAnimateGeometryItem, "ADJUST_ANIMATE_GEOMETRY_LABELS");
		//------------------------------------------------------------
		labelsMenu.addSeparator();
        //------------------------------------------------------------	
		tmpAction = new W3DAdjustAtomDistanceAction(m_parentWindow, 
				"ADJUST_ATOMDISTANCE",
				"ADJUST_ATOMDISTANCE_TOOLTIP");
		// The distance, angle, improper torsion and dihedral items are each refreshed by their own
		// capability check when the menu opens.
		m_adjustDistanceItem = labelsMenu.add(tmpAction);
		m_adjustDistanceItem.setIcon(null);
		assignMnemonic(m_adjustDistanceItem,"ADJUST_ATOMDISTANCE");
		//------------------------------------------------------------
        tmpAction = new W3DAdjustBondAngleAction(m_parentWindow, 
		               "ADJUST_BONDANGLE",
		               "ADJUST_BONDANGLE_TOOLTIP");
		m_adjustAngleItem = labelsMenu.add(tmpAction);
		m_adjustAngleItem.setIcon(null);
		assignMnemonic(m_adjustAngleItem,"ADJUST_BONDANGLE");
		//------------------------------------------------------------
		tmpAction = new W3DAdjustImproperTorsionAction(m_parentWindow, 
				"ADJUST_IMPROPERTORSION",
				"ADJUST_IMPROPERTORSION_TOOLTIP");
		m_adjustImproperTorsionItem = labelsMenu.add(tmpAction);
		m_adjustImproperTorsionItem.setIcon(null);
		assignMnemonic(m_adjustImproperTorsionItem,"ADJUST_IMPROPERTORSION");
		//------------------------------------------------------------
		tmpAction = new W3DAdjustDihedralAngleAction(m_parentWindow, 
				 "ADJUST_DIHEDRALANGLE",
				 "ADJUST_DIHEDRALANGLE_TOOLTIP");
		m_adjustDihedralItem = labelsMenu.add(tmpAction);
		m_adjustDihedralItem.setIcon(null);
		assignMnemonic(m_adjustDihedralItem,"ADJUST_DIHEDRALANGLE");	
		//------------------------------------------------------------
		JMenu lockMenu = new JMenu(ResourceManager.getResource("ACTION_LOCK"));
		// The lock submenu is added only in the non-MD layout, yet its checkbox is refreshed on
		// every selection in both modes.
		tmpAction = new W3DAdjustLockAction(m_parentWindow, "ADJUST_LOCK", "ADJUST_LOCK_TOOLTIP");
        tmpMenuItem = lockMenu.add(tmpAction);
        tmpMenuItem.setIcon(null);
        assignMnemonic(tmpMenuItem,"ADJUST_LOCK");
        
		tmpAction = new W3DAdjustUnlockAction(m_parentWindow, "ADJUST_UNLOCK","ADJUST_UNLOCK_TOOLTIP");
        tmpMenuItem = lockMenu.add(tmpAction);
        tmpMenuItem.setIcon(null);
        assignMnemonic(tmpMenuItem,"ADJUST_UNLOCK");
        
		tmpAction = new W3DAdjustEnableLocksAction(m_parentWindow, "ADJUST_ENABLELOCKS","ADJUST_ENABLELOCKS_TOOLTIP");        
        // The checkbox wraps the action. Its checked state is overwritten from the sample each
        // time the menu opens, so a toggle shows on the next opening only if the sample's lock
        // flag changed.
        m_locksEnabled = new JCheckBoxMenuItem(tmpAction);
        lockMenu.add(m_locksEnabled);
        m_locksEnabled.setIcon(null);
        assignMnemonic(m_locksEnabled,"ADJUST_ENABLELOCKS");
        
        tmpAction = new W3DAdjustRepairLockedGeometryLabelsAction(m_parentWindow, "ADJUST_REPAIRLOCKEDLABELS","ADJUST_REPAIRLOCKEDLABELS_TOOLTIP");
        tmpMenuItem = lockMenu.add(tmpAction);
        tmpMenuItem.setIcon(null);
        assignMnemonic(tmpMenuItem,"ADJUST_REPAIRLOCKEDLABELS");

		//------------------------------------------------------------
		// MD ONLY
		JMenuItem adjRestrictionItem =null;
		// These three MD items stay null outside the MD box.
		JMenuItem potParamOptItem = null;
		JMenuItem potEditorItem = null;
		
		if(isMDBox){
		    MDAdjustRestrictionsAction mdAdjustRestrictionsAction = new MDAdjustRestrictionsAction(
					"PROCEDURE_MD_EDIT_MD_ATTR","NewProcedure.png","NewProcedure.png","PROCEDURE_MD_EDIT_MD_ATTR_DESC");
		    adjRestrictionItem = new JMenuItem(mdAdjustRestrictionsAction);
		    adjRestrictionItem.setMnemonic('i');
			adjRestrictionItem.setIcon(null);
			
			MDPotentialParameterOptimizationAction optAction = new MDPotentialParameterOptimizationAction("PROCEDURE_MD_POTENTIAL_PARAM_OPT",null,null,"PROCEDURE_MD_POTENTIAL_PARAM_OPT_DESC");
			potParamOptItem = new JMenuItem(optAction);

			W3DEditPotentialEditorAction potEditorAction = new W3DEditPotentialEditorAction("POTENTIAL_MANAGER_ITEM","POTENTIAL_MANAGER_ITEM_DESC");
			potEditorItem = new JMenuItem(potEditorAction);
		}
		//**************************************************************
		if(isMDBox){
			// Each add in this branch receives an item created for the MD layout, so none of the
			// nulls left for the other layout are passed.
			add(unitCellMenu);
			addSeparator();
			add(m_beautifyMenu);
			add(insertMenu);
			add(m_actionFormBondItem);
			add(m_editConnectItem);
			add(m_editFuseItem);
			add(m_actionOrientation);
			add(selectionMenu);
			this.addSeparator();
			add(m_solvateMolecule);
			this.addSeparator();
			add(m_editGroupAtoms);
			this.addSeparator();
			add(labelsMenu);
			this.addSeparator();
			add(crossLinkMenu);
			this.addSeparator();
			add(adjRestrictionItem);
		    add(potParamOptItem);
		    add(potEditorItem);
		}else{
			// This layout omits the unit-cell submenu, the MD-only items and m_editReplace. It
			// adds the crystal-shape, periodic-cell, monomer, dendrimer, MOG/TV, SMILES, protein
			// and lock entries.
			add(m_beautifyMenu);
			add(m_actionFormBondItem);
			add(m_editConnectItem);
			add(m_editFuseItem);
			this.addSeparator();
			add(crystalShapeItem);
			add(densityDialogItem);
			add(periodicCellItem);
			this.addSeparator();
			add(m_solvateMolecule);
			this.addSeparator();
			// The monomer menu is created here because only this layout uses it.
			m_monomerMenu = new MonomerMenu();
			// The dendrimer submenu is detached from the monomer menu and added as a sibling
			// entry. m_dendrimerMenu is read back so the selection listener can toggle it
			// separately.
			m_monomerMenu.remove(m_monomerMenu.getDendrimerMenu());
			add(m_monomerMenu);
			m_dendrimerMenu = m_monomerMenu.getDendrimerMenu();
			add(m_dendrimerMenu);
			add(crossLinkMenu);
			add(mogTVMenu);
			this.addSeparator();
			add(insertMenu);
			add(insertSMILES);
			this.addSeparator();
			add(proteinMenu);
			this.addSeparator();
			add(m_actionOrientation);
			add(selectionMenu);
			this.addSeparator();
			add(m_editGroupAtoms);
			this.addSeparator();
			add(labelsMenu);
			this.addSeparator();
			add(lockMenu);
		}
		
	}
	

	/**
	 * Afterwards m_parentWindow is null and the menu has no children. The enable-state listener
	 * from the constructor stays registered and reads m_parentWindow when the menu is selected.
	 */
	public void destroy(){
		// The listener's own destroy runs before it is removed from this menu.
		if(m_cacheMenuListener != null)
			m_cacheMenuListener.destroy();
		m_parentWindow = null;
		// This must run before the field is cleared, because removeMenuListener needs the
		// reference.
		this.removeMenuListener(m_cacheMenuListener);
		m_cacheMenuListener = null;
		
		m_editInvertChirality = null;
		m_editReverseBond = null;
		m_actionOrientation = null;
		m_editGroupAtoms = null;
		
		// uninstallUI releases the look-and-feel delegate's hold on this menu, and removeAll then
		// drops every child entry.
		ui.uninstallUI(this);
		this.removeAll();
	}
	
	/**
	 * assign mnemonic to menu item
	 * @param tmpItem
	 * @param labelKey
	 */
	private void assignMnemonic(JMenuItem tmpItem,String labelKey){
		// The mnemonic is looked up under the given label key. A null result leaves the item
		// without a mnemonic rather than failing.
		Character mne = ResourceManager.getMnemonicChar(labelKey);
		if ( mne != null ){
			tmpItem.setMnemonic( mne.charValue() );
		}
	}
}
