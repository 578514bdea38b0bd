/*
 * Builds the menu of structure builders: the constructor fills it with cell, polymer, dendrimer
 * and chain builder actions in three groups divided by separators, then decides once whether the
 * whole menu is enabled. The menu is disabled in demo mode or when the project currently active in
 * the project explorer is archived; nothing in this class recomputes that state later.
 */
package com.welvitix.workspace.menus;

import com.commonplatform.dataio.Project.Project;
import com.jidesoft.swing.JideMenu;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheAction;
import com.welvitix.install.WELVITIXLicense;
import com.welvitix.workspace.actions.AmorphousCellWizardAction;
import com.welvitix.workspace.actions.NewBlockpolymerAction;
import com.welvitix.workspace.actions.NewHomoDendrimerAction;
import com.welvitix.workspace.actions.NewHomopolymerAction;
import com.welvitix.workspace.actions.NewInfiniteChainAction;
import com.welvitix.workspace.actions.NewInterfaceCellAction;
import com.welvitix.workspace.actions.NewLiquidCrystalCellAction;
import com.welvitix.workspace.actions.NewRandomCellAction;
import com.welvitix.workspace.actions.NewRandomDendrimerAction;
import com.welvitix.workspace.actions.NewRandompolymerAction;
import com.welvitix.workspace.actions.NewTemplateCellAction;

import javax.swing.JToolBar;

/**
 * The Class WSBuildMenu.
 */
public class WSBuildMenu extends JideMenu {
	
	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Instantiates a new WS build menu.
	 * 
	 * @param nameKey
	 *            the name key
	 */
	public WSBuildMenu(String nameKey, JToolBar tools) {
		super(ResourceManager.getResource(nameKey));
		
		// Children are added before the enabled state is set; a disabled menu cannot be opened, so
		// every builder item becomes unreachable together.
		loadChildren();
		
		// disabled in demo mode or when the active project is archived
		Project activeProject = ProjectExplorer.getInstance()
				.getActiveProject();
		// The null check covers having no active project, which counts as not archived: with no
		// project and no demo mode the menu is enabled.
		boolean archivedProject = activeProject != null
				&& activeProject.isArchived();
		// Example: demo mode false and archived true gives setEnabled(false); both false gives
		// setEnabled(true).
		setEnabled(!WELVITIXLicense.isDemoMode() && !archivedProject);
		
	}
	
	/**
	 * Load children.
	 */
	private void loadChildren() {
		// Each builder action gets a label key and a matching _TOOLTIP key, with null for the two
		// middle arguments.
		CACheAction tmpAction = new NewRandomCellAction("RANDOM_CELL_BUILDER",
				null, null, "RANDOM_CELL_BUILDER_TOOLTIP");

		add(tmpAction);
		
		tmpAction = new NewTemplateCellAction("TEMPLATE_CELL_BUILDER", null,
				null, "TEMPLATE_CELL_BUILDER_TOOLTIP");
		add(tmpAction);
		
		tmpAction = new NewInterfaceCellAction("INTERFACE_CELL_BUILDER", null,
				null, "INTERFACE_CELL_BUILDER_TOOLTIP");
		add(tmpAction);
		
		tmpAction = new NewLiquidCrystalCellAction(
				"LIQUID_CRYSTAL_CELL_BUILDER", null, null,
				"LIQUID_CRYSTAL_CELL_BUILDER_TOOLTIP");
		add(tmpAction);
		
		// Second group: polymer and dendrimer builders.
		addSeparator();
		tmpAction = new NewHomopolymerAction("HOMOPOLYMER_BUILDER", null, null,
				"HOMOPOLYMER_BUILDER_TOOLTIP");
		add(tmpAction);
		
		tmpAction = new NewBlockpolymerAction("BLOCKPOLYMER_BUILDER", null,
				null, "BLOCKPOLYMER_BUILDER_TOOLTIP");
		add(tmpAction);
		
		tmpAction = new NewRandompolymerAction("RANDOMPOLYMER_BUILDER", null,
				null, "RANDOMPOLYMER_BUILDER_TOOLTIP");
		add(tmpAction);
		
		tmpAction = new NewHomoDendrimerAction("HOMODENDRIMER_BUILDER", null,
				null, "HOMODENDRIMER_BUILDER_TOOLTIP");
		add(tmpAction);
		
		tmpAction = new NewRandomDendrimerAction("RANDOMDENDRIMER_BUILDER",
				null, null, "RANDOMDENDRIMER_BUILDER_TOOLTIP");
		add(tmpAction);
		
		// Last group: the infinite chain builder and the amorphous cell wizard.
		addSeparator();
		tmpAction = new NewInfiniteChainAction("INFINITE_CHAIN_BUILDER", null,
				null, "INFINITE_CHAIN_BUILDER_TOOLTIP");
		add(tmpAction);
		
		tmpAction = new AmorphousCellWizardAction("AMORPHOUS_CELL_WIZARD",
				null, null, "AMORPHOUS_CELL_WIZARD_TOOLTIP");
		add(tmpAction);
		
	}
}
