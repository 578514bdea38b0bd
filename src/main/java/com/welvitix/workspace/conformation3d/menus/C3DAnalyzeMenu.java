/*
 * Builds a Swing menu of analysis actions for a chemical sample window and keeps some of its
 * items' enabled state current each time the menu opens. The constructor stores the unit-cell flag
 * and sample path, then registers a menu listener and fills the menu through loadChildren.
 * loadChildren records several items in fields, which the listener reads on every later opening.
 * The flag decides the menu's shape: without a unit cell the menu ends after the charges and bond
 * order submenu. With a unit cell, a further submenu of molecular dynamics analyses follows, some
 * of whose items are added only when a license check passes.
 */
package com.welvitix.workspace.conformation3d.menus;

import com.welvitix.Edition;
import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheAction;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.install.LicenseDictionary;
import com.welvitix.install.WELVITIXLicense;
import com.welvitix.workspace.ChemicalSampleChildWindow;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.conformation3d.actions.C3DAnalyzeNewConformationalAnalysisWindowAction;
import com.welvitix.workspace.conformationanalysis.ConformationAnalysisWindow;
import com.welvitix.workspace.md.analysis.dialog.PairCorrelationFunctionDialog;
import com.welvitix.workspace.menus.WorkspaceMenu;
import com.welvitix.workspace.window3d.actions.W3DAdjustDefineGeometryLabelAction;
import com.welvitix.workspace.window3d.actions.W3DAnalyzeAtomicPropertiesAction;
import com.welvitix.workspace.window3d.actions.W3DAnalyzeDensityDistributionAction;
import com.welvitix.workspace.window3d.actions.W3DAnalyzeDockingResultAction;
import com.welvitix.workspace.window3d.actions.W3DAnalyzeInterferenceFunctionAction;
import com.welvitix.workspace.window3d.actions.W3DAnalyzeInternalCoordinateAction;
import com.welvitix.workspace.window3d.actions.W3DAnalyzeLabelBumpsAction;
import com.welvitix.workspace.window3d.actions.W3DAnalyzeLabelHbondsAction;
import com.welvitix.workspace.window3d.actions.W3DAnalyzeMeanSquareDisplacementAction;
import com.welvitix.workspace.window3d.actions.W3DAnalyzeModulusOfElasticityAction;
import com.welvitix.workspace.window3d.actions.W3DAnalyzePairCorrelationFunctionAction;
import com.welvitix.workspace.window3d.actions.W3DAnalyzePhysicalPropertiesAction;
import com.welvitix.workspace.window3d.actions.W3DAnalyzeRadiusOfGyrationAction;
import com.welvitix.workspace.window3d.actions.W3DAnalyzeRotationAutoCorrelationFunctionAction;
import com.welvitix.workspace.window3d.actions.W3DAnalyzeShearViscosityAction;
import com.welvitix.workspace.window3d.actions.W3DAnalyzeTrajecoryLinesAction;
import com.welvitix.workspace.window3d.actions.W3DAnalyzeVelocityAutoCorrelationFunctionAction;
import com.welvitix.workspace.window3d.actions.W3DAnalyzeVelocityVectorsAction;
import com.welvitix.workspace.window3d.actions.W3DAnalyzeVoronoiAction;
import com.welvitix.workspace.window3d.actions.W3DViewCalcBondOrderAction;
import com.welvitix.workspace.window3d.actions.W3DViewPartialChgCalcBondOrderAction;

import java.util.HashMap;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * This is the conformational analysis menu in 3d window.
 *
 */
public class C3DAnalyzeMenu extends WorkspaceMenu {

	/**
	 * Serialization version for the menu, which is serializable through its Swing superclass.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Main constructor function.
	 * 
	 * @param parentWindow The parent main frame.
	 * @param labelKey     resource name
	 */
	public C3DAnalyzeMenu(WorkspaceMainFrame parentWindow, String labelKey, HashMap<String, CACheAction> tools, boolean isUnitCell,
			boolean isQuantumESPRESSOMap, String chemicalSamplePath) {
		super(parentWindow, ResourceManager.getResource(labelKey));
		
		// Both fields must be set before loadChildren runs, because loadChildren reads them to
		// choose submenus and to compare sample paths.
		this.isUnitCell = isUnitCell;
		this.chemicalSamplePath = chemicalSamplePath;

		// The listener recomputes enabled state on every opening rather than once, so it reflects
		// the sample as it is at that moment.
		addMenuListener(new MenuListener() {

			@Override
			public void menuCanceled(MenuEvent e) {

			}

			@Override
			public void menuDeselected(MenuEvent e) {
			}

			@Override
			public void menuSelected(MenuEvent e) {
				// The document is looked up afresh on each opening, so the checks follow whichever
				// chemical sample document is active then.
				ChemicalSampleDocument csDocument = m_parentWindow.getActiveChemicalSampleDocument();

				ChemicalSample chemSamp = csDocument.getChemicalSample();

				// Enabled when at least one of the four geometry kinds (distance, angle, dihedral,
				// improper torsion) can be adjusted on the sample; for example, only distances
				// adjustable still enables the item.
				m_adjustDefineLabelItem.setEnabled(chemSamp.canAdjustMolGeometry(DataDictionary.ATOMDISTANCEID)
						|| chemSamp.canAdjustMolGeometry(DataDictionary.BONDANGLEID)
						|| chemSamp.canAdjustMolGeometry(DataDictionary.DIHEDRALID)
						|| chemSamp.canAdjustMolGeometry(DataDictionary.IMPROPERTORSIONID));

				// The guard is needed because these items are created only on the unit-cell path
				// of loadChildren and are otherwise still null. Inside it isUnitCell is true, so
				// each item is simply enabled when the sample is not a Quantum ESPRESSO map.
				if (isUnitCell) {
					m_atomicPropertiesItem.setEnabled(isUnitCell && !isQuantumESPRESSOMap);
					m_voronoiItem.setEnabled(isUnitCell && !isQuantumESPRESSOMap);
					m_internalCoordinatesItem.setEnabled(isUnitCell && !isQuantumESPRESSOMap);
					m_shearViscosityItem.setEnabled(isUnitCell && !isQuantumESPRESSOMap);
					m_modulusOfElasticityItem.setEnabled(isUnitCell && !isQuantumESPRESSOMap);
					m_rotationAutoCorrelationItem.setEnabled(isUnitCell && !isQuantumESPRESSOMap);
					m_physicalPropertiesItem.setEnabled(isUnitCell && !isQuantumESPRESSOMap);
				}
			}

		});

		// Runs after the listener is registered but before the menu can be opened, so the fields
		// the listener uses are filled by the time it first fires.
		loadChildren(tools);
		assignMnemonic(this, labelKey);
		addMouseOverActionHandlers();
	}

	/**
	 * This method creates and adds the menu items for this menu.
	 *
	 * @param tools The list of actions corresponding the created menu items.
	 */
	private void loadChildren(HashMap<String, CACheAction> tools) {
		JMenuItem tmpMenuItem;
		CACheAction tmpAction;

		/*
		 * New Conformation Analysis Window Item
		 */
		tmpMenuItem = new JMenuItem(new C3DAnalyzeNewConformationalAnalysisWindowAction(m_parentWindow,
				"WINDOW_NEW_ANAL", "WINDOW_NEW_ANAL_TOOLTIP"));
		add(tmpMenuItem);
		
		// This check runs once, at construction; a conformation analysis window opened or closed
		// later does not change the item's state.
		for (ChemicalSampleChildWindow window : m_parentWindow.getAllChemicalSampleWindows()) {
			if (window instanceof ConformationAnalysisWindow) {
				
				if (window.getChemicalSample().getPath().equals(chemicalSamplePath)) {

					// Disabled when a conformation analysis window already shows the sample at
					// this menu's path, so a second one cannot be opened for the same sample from
					// here.
					tmpMenuItem.setEnabled(false);

				} 
			}
						
		}

		/*
		 * Adjust > Calculate Distances and Angles
		 */
		tmpAction = new W3DAdjustDefineGeometryLabelAction(m_parentWindow, "ADJUST_DEFINELABEL", "Definelabel.png",
				null, "ADJUST_DEFINELABEL_TOOLTIP", 'L');
		// Kept in a field so the menu listener can re-enable or disable it on each opening.
		m_adjustDefineLabelItem = add(tmpAction);
		m_adjustDefineLabelItem.setIcon(null);

		assignMnemonic(m_adjustDefineLabelItem, "ADJUST_DEFINELABEL");
		// Only this action is registered in the shared tools map. Being a HashMap, a value already
		// stored under this key is replaced.
		tools.put("ADJUST_DEFINELABEL", tmpAction);

		/*
		 * Adjust > Measure >Calculate Hydrogen Bond Properties
		 */
		tmpAction = new W3DAnalyzeLabelHbondsAction(m_parentWindow, "ADJUST_DEFINEHBOND", "ADJUST_DEFINEHBOND_TOOLTIP");
		tmpMenuItem = add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "ADJUST_DEFINEHBOND");

		/*
		 * Label Bumps
		 */
		tmpAction = new W3DAnalyzeLabelBumpsAction(m_parentWindow, "ADJUST_DEFINEBUMPLABEL",
				"ADJUST_DEFINEBUMPLABEL_TOOLTIP");
		tmpMenuItem = add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "ADJUST_DEFINEBUMPLABEL");

		addSeparator();

		tmpAction = new W3DAnalyzeDockingResultAction(m_parentWindow, "ANALYZE_DOCKING", "ANALYZE_DOCKING_TOOLTIP");
		tmpMenuItem = add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "ANALYZE_DOCKING");

		addSeparator();

		/*
		 * Partial Charges and Bond Order
		 */

		JMenu electroMenu = new JMenu(ResourceManager.getResource("ANALYZE_TABULATOR"));

		this.add(electroMenu);

		// With a unit cell the submenu's action uses the unit-cell keys (VIEW_MDCHG) for its label
		// and tooltip. Otherwise it uses the partial charge and bond order keys.
		String title = isUnitCell ? "VIEW_MDCHG" : "VIEW_PARTIALCHGCALCBONDORDER";
		String tooltip = isUnitCell ? "VIEW_MDCHG_TOOLTIP" : "VIEW_PARTIALCHGCALCBONDORDER_TOOLTIP";

		// The last argument is the inverse of the unit-cell flag, so it is true only for
		// non-unit-cell samples.
		tmpAction = new W3DViewPartialChgCalcBondOrderAction(m_parentWindow, title, "PartialChargesAndBondOrder.png",
				null, tooltip, !isUnitCell);
		tmpMenuItem = electroMenu.add(tmpAction);
		tmpMenuItem.setIcon(null);
		// The mnemonic goes on the submenu itself, not the item, and its key stays the same
		// whichever title was chosen above.
		assignMnemonic(electroMenu, "VIEW_PARTIALCHGCALCBONDORDER");

		// The separate bond order item is offered only when there is no unit cell.
		if (!isUnitCell) {
			tmpAction = new W3DViewCalcBondOrderAction(m_parentWindow, "VIEW_CALCBONDORDER",
					"VIEW_CALCBONDORDER_TOOLTIP");
			tmpMenuItem = electroMenu.add(tmpAction);
		}

		// Without a unit cell the method ends here, so the molecular dynamics submenu and every
		// field assigned below stay unset.
		if (isUnitCell) {
			addSeparator();
		} else {
			return;
		}

		// The submenu label comes from the molecular dynamics package's ResourceManager, not from
		// the one used for the other labels.
		JMenu mdmeMenu = new JMenu(com.welvitix.workspace.md.ResourceManager.getString("ANALYZE_MD"));

		this.add(mdmeMenu);

		/*
		 * Analyze atomic and unit cell properties
		 */

		tmpAction = new W3DAnalyzeAtomicPropertiesAction(m_parentWindow, "ANALYZE_ATOMIC_PROPERTIES",
				"ANALYZE_ATOMIC_PROPERTIES_DESC");
		// Stored so the menu listener can toggle it for Quantum ESPRESSO maps; the other stored
		// items below serve the same purpose.
		m_atomicPropertiesItem = mdmeMenu.add(tmpAction);
		m_atomicPropertiesItem.setIcon(null);
		assignMnemonic(m_atomicPropertiesItem, "ANALYZE_ATOMIC_PROPERTIES");

		/*
		 * Velocity Vectors
		 */
		tmpAction = new W3DAnalyzeVelocityVectorsAction(m_parentWindow, "ANALYZE_VELOCITY_VECTORS",
				"ANALYZE_VELOCITY_VECTORS_DESC");
		tmpMenuItem = mdmeMenu.add(tmpAction);
		// The action is enabled after the item is created; a Swing item built from an action
		// follows the action's enabled property. This item is not stored, so the listener never
		// toggles it.
		tmpAction.setEnabled(true);
		tmpMenuItem.setIcon(null);

		assignMnemonic(tmpMenuItem, "ANALYZE_VELOCITY_VECTORS");

		/*
		 * Trajectory Lines
		 */
		tmpAction = new W3DAnalyzeTrajecoryLinesAction(m_parentWindow, "ANALYZE_TRAJECTORY", "ANALYZE_TRAJECTORY_DESC");
		tmpMenuItem = mdmeMenu.add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "ANALYZE_TRAJECTORY");

		mdmeMenu.addSeparator();

		/*
		 * Mean Squared Displacement
		 */
		tmpAction = new W3DAnalyzeMeanSquareDisplacementAction(m_parentWindow, "ANALYZE_ANA_COND_MSD",
				"ANALYZE_ANA_COND_MSD_DESC");
		tmpMenuItem = mdmeMenu.add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "ANALYZE_ANA_COND_MSD");

		/*
		 * Density Distribution
		 */
		if (WELVITIXLicense.isVersionLicensed(LicenseDictionary.WELVITIX_3_5, Edition.EU)
				|| WELVITIXLicense.isVersionLicensed(LicenseDictionary.WELVITIX_3_2, Edition.JP)) {
			tmpAction = new W3DAnalyzeDensityDistributionAction(m_parentWindow, "ANALYZE_ANA_COND_DD",
					"ANALYZE_ANA_COND_DD_DESC");
			tmpMenuItem = mdmeMenu.add(tmpAction);
			tmpMenuItem.setIcon(null);

			assignMnemonic(tmpMenuItem, "ANALYZE_ANA_COND_DD");

		}

		/*
		 * Pair Correlation Function (crystalline)
		 */
		tmpAction = new W3DAnalyzePairCorrelationFunctionAction(m_parentWindow, "ANALYZE_ANA_COND_PCF_CRYST",
				"ANALYZE_ANA_COND_PCF_CRYST_DESC", PairCorrelationFunctionDialog.Scope.CRYSTALLINE);
		tmpMenuItem = mdmeMenu.add(tmpAction);
		tmpMenuItem.setIcon(null);

		assignMnemonic(tmpMenuItem, "ANALYZE_ANA_COND_PCF_CRYST");

		/*
		 * Pair Correlation Function (molecular)
		 */
		tmpAction = new W3DAnalyzePairCorrelationFunctionAction(m_parentWindow, "ANALYZE_ANA_COND_PCF_MOL",
				"ANALYZE_ANA_COND_PCF_MOL_DESC", PairCorrelationFunctionDialog.Scope.MOLECULAR);
		tmpMenuItem = mdmeMenu.add(tmpAction);
		tmpMenuItem.setIcon(null);

		assignMnemonic(tmpMenuItem, "ANALYZE_ANA_COND_PCF_MOL");

		/*
		 * Voronoi
		 */
		tmpAction = new W3DAnalyzeVoronoiAction(m_parentWindow, "ANALYZE_ANA_COND_VOR", "ANALYZE_ANA_COND_VOR_DESC");
		m_voronoiItem = mdmeMenu.add(tmpAction);
		m_voronoiItem.setIcon(null);

		assignMnemonic(m_voronoiItem, "ANALYZE_ANA_COND_VOR");

		/*
		 * Internal Coordinates
		 */
		tmpAction = new W3DAnalyzeInternalCoordinateAction(m_parentWindow, "ANALYZE_ANA_COND_INT",
				"ANALYZE_ANA_COND_INT_DESC");
		m_internalCoordinatesItem = mdmeMenu.add(tmpAction);
		m_internalCoordinatesItem.setIcon(null);

		assignMnemonic(m_internalCoordinatesItem, "ANALYZE_ANA_COND_INT");

		/*
		 * Interference Function
		 */
		tmpAction = new W3DAnalyzeInterferenceFunctionAction(m_parentWindow, "ANALYZE_ANA_COND_INF",
				"ANALYZE_ANA_COND_INF_DESC");
		tmpMenuItem = mdmeMenu.add(tmpAction);
		// Enabled explicitly and not kept in a field, so its state is not tied to the Quantum
		// ESPRESSO check.
		tmpAction.setEnabled(true);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "ANALYZE_ANA_COND_INF");

		/*
		 * Shear Viscosity
		 */
		tmpAction = new W3DAnalyzeShearViscosityAction(m_parentWindow, "ANALYZE_ANA_COND_SHE",
				"ANALYZE_ANA_COND_SHE_DESC");
		m_shearViscosityItem = mdmeMenu.add(tmpAction);
		m_shearViscosityItem.setIcon(null);

		assignMnemonic(m_shearViscosityItem, "ANALYZE_ANA_COND_SHE");

		/*
		 * Modulus of Elasticity
		 */
		tmpAction = new W3DAnalyzeModulusOfElasticityAction(m_parentWindow, "ANALYZE_ANA_COND_SFF",
				"ANALYZE_ANA_COND_SFF_DESC");
		m_modulusOfElasticityItem = mdmeMenu.add(tmpAction);
		m_modulusOfElasticityItem.setIcon(null);

		assignMnemonic(m_modulusOfElasticityItem, "ANALYZE_ANA_COND_SFF");

		/*
		 * Velocity Autocorrelation Function
		 */
		tmpAction = new W3DAnalyzeVelocityAutoCorrelationFunctionAction(m_parentWindow, "ANALYZE_ANA_COND_VEL",
				"ANALYZE_ANA_COND_VEL_DESC");
		tmpMenuItem = mdmeMenu.add(tmpAction);
		// Like the velocity vectors item, this one is enabled explicitly and left out of the
		// listener's toggling.
		tmpAction.setEnabled(true);
		tmpMenuItem.setIcon(null);

		assignMnemonic(tmpMenuItem, "ANALYZE_ANA_COND_VEL");

		/*
		 * Rotation Autocorrelation Function
		 */
		tmpAction = new W3DAnalyzeRotationAutoCorrelationFunctionAction(m_parentWindow, "ANALYZE_ANA_COND_ROT",
				"ANALYZE_ANA_COND_ROT_DESC");
		m_rotationAutoCorrelationItem = mdmeMenu.add(tmpAction);
		m_rotationAutoCorrelationItem.setIcon(null);

		assignMnemonic(m_rotationAutoCorrelationItem, "ANALYZE_ANA_COND_ROT");

		/*
		 * Radius of Gyration
		 */
		if (WELVITIXLicense.isVersionLicensed(LicenseDictionary.WELVITIX_3_8, Edition.JP)
				|| WELVITIXLicense.isVersionLicensed(LicenseDictionary.WELVITIX_3_6, Edition.EU)) {
			tmpAction = new W3DAnalyzeRadiusOfGyrationAction(m_parentWindow, "ANALYZE_ANA_COND_RG",
					"ANALYZE_ANA_COND_RG_DESC");
			tmpMenuItem = mdmeMenu.add(tmpAction);
			tmpMenuItem.setIcon(null);
		}

		/*
		 * Physical Properties
		 */
		tmpAction = new W3DAnalyzePhysicalPropertiesAction(m_parentWindow, "ANALYZE_ANA_COND_PHYSPROP",
				"ANALYZE_ANA_COND_PHYSPROP_DESC");
		m_physicalPropertiesItem = mdmeMenu.add(tmpAction);
		m_physicalPropertiesItem.setIcon(null);

		assignMnemonic(m_physicalPropertiesItem, "ANALYZE_ANA_COND_PHYSPROP");

	}

	/**
	 * This method gets and assigns the mnemonic for a menu item.
	 * 
	 * @param tmpItem  the menu item to assigned.
	 * @param labelKey the label key of menu item title.
	 */
	private void assignMnemonic(JMenuItem tmpItem, String labelKey) {
		// Looks up the mnemonic character stored for the label key. When the lookup yields null
		// the item keeps no mnemonic instead of failing.
		Character mne = ResourceManager.getMnemonicChar(labelKey);
		if (mne != null) {
			tmpItem.setMnemonic(mne.charValue());
		}
	}

	/**
	 * Destroy function.
	 */
	public void destroy() {
		// Drops the reference to the main frame, then uninstalls the look-and-feel delegate and
		// removes every child item and submenu.
		this.m_parentWindow = null;
		ui.uninstallUI(this);
		removeAll();
	}

	/**
	 * The menu item for defining geometry labels.
	 */
	private JMenuItem m_adjustDefineLabelItem;

	/**
	 * Set only on the unit-cell path of loadChildren and null otherwise, which is why the listener
	 * reads it only when the sample has a unit cell; the same holds for the next six fields.
	 */
	private JMenuItem m_atomicPropertiesItem;
	private JMenuItem m_voronoiItem;
	private JMenuItem m_internalCoordinatesItem;
	private JMenuItem m_shearViscosityItem;
	private JMenuItem m_modulusOfElasticityItem;
	private JMenuItem m_rotationAutoCorrelationItem;
	private JMenuItem m_physicalPropertiesItem;
	/**
	 * Read by loadChildren to pick labels and to decide whether the molecular dynamics submenu is
	 * built.
	 */
	private boolean isUnitCell;
	/**
	 * Path compared with each open conformation analysis window's sample path when the new-window
	 * item is created.
	 */
	private String chemicalSamplePath;
	
}
