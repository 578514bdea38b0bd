/*
 * Builds the 3D window's Build menu of cell builders, polymer and dendrimer builders, and chain
 * and amorphous-cell commands, each a CACheAction bound to the parent window, in three groups
 * split by separators. Unlike the Adjust and Beautify menus, it has no open-menu listener and no
 * tools map, so the items' states follow their actions alone.
 */
package com.welvitix.workspace.window3d.menus;

import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.menus.WorkspaceMenu;
import com.welvitix.workspace.window3d.actions.W3DBuildAmorphousCellWizardAction;
import com.welvitix.workspace.window3d.actions.W3DBuildBlockpolymerAction;
import com.welvitix.workspace.window3d.actions.W3DBuildHomoDendrimerAction;
import com.welvitix.workspace.window3d.actions.W3DBuildInfiniteChainAction;
import com.welvitix.workspace.window3d.actions.W3DBuildIntfaceCellAction;
import com.welvitix.workspace.window3d.actions.W3DBuildLiquidCrystalCellAction;
import com.welvitix.workspace.window3d.actions.W3DBuildRandomDendrimerAction;
import com.welvitix.workspace.window3d.actions.W3DBuildRandompolymerAction;
import com.welvitix.workspace.window3d.actions.W3DBuildTemplateCellAction;
import com.welvitix.workspace.window3d.actions.W3DFileRandomCellAction;

import javax.swing.JMenuItem;

public class W3DBuildMenu extends WorkspaceMenu 
{

	/**
	 * Fixed serial version, because JMenu is Serializable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The menu's text and mnemonic come from resourceKey. The children are created after super,
	 * because loadChildren passes m_parentWindow to every action, so that field must already hold
	 * the parent.
	 */
	public W3DBuildMenu(WorkspaceMainFrame parent, String resourceKey) 
	{
		super(parent, ResourceManager.getResource(resourceKey));
		loadChildren();
		assignMnemonic(this, resourceKey);
		addMouseOverActionHandlers();
	}

	public void destroy() 
	{
		m_parentWindow = null;
		ui.uninstallUI(this);
		this.removeAll();
	}

	/**
	 * Items are added straight from the actions, so they keep any icon an action carries and get
	 * no mnemonic from assignMnemonic; the returned items are not kept.
	 */
	private void loadChildren()
	{
		CACheAction tmpAction = new W3DFileRandomCellAction(m_parentWindow, "RANDOM_CELL_BUILDER", "RANDOM_CELL_BUILDER_TOOLTIP");
		add(tmpAction);
		
		tmpAction = new W3DBuildTemplateCellAction(m_parentWindow, "TEMPLATE_CELL_BUILDER", "TEMPLATE_CELL_BUILDER_TOOLTIP");
		add(tmpAction);
		
		tmpAction = new W3DBuildIntfaceCellAction(m_parentWindow, "INTERFACE_CELL_BUILDER", "INTERFACE_CELL_BUILDER_TOOLTIP");
		add(tmpAction);

		tmpAction = new W3DBuildLiquidCrystalCellAction(m_parentWindow, "LIQUID_CRYSTAL_CELL_BUILDER", "LIQUID_CRYSTAL_CELL_BUILDER_TOOLTIP");
		add(tmpAction);
		
		addSeparator();
		
		tmpAction = new W3DBuildBlockpolymerAction(m_parentWindow, "BLOCKPOLYMER_BUILDER", "BLOCKPOLYMER_BUILDER_TOOLTIP");
		add(tmpAction);
		
		tmpAction = new W3DBuildRandompolymerAction(m_parentWindow, "RANDOMPOLYMER_BUILDER", "RANDOMPOLYMER_BUILDER_TOOLTIP");
		add(tmpAction);
		
		tmpAction = new W3DBuildHomoDendrimerAction(m_parentWindow, "HOMODENDRIMER_BUILDER", "HOMODENDRIMER_BUILDER_TOOLTIP");
		add(tmpAction);
		
		tmpAction = new W3DBuildRandomDendrimerAction(m_parentWindow, "RANDOMDENDRIMER_BUILDER", "RANDOMDENDRIMER_BUILDER_TOOLTIP");
		add(tmpAction);
		
		addSeparator();
		
		tmpAction = new W3DBuildInfiniteChainAction(m_parentWindow, "INFINITE_CHAIN_BUILDER", "INFINITE_CHAIN_BUILDER_TOOLTIP");
		add(tmpAction);
		
		tmpAction = new W3DBuildAmorphousCellWizardAction(m_parentWindow, "AMORPHOUS_CELL_WIZARD", "AMORPHOUS_CELL_WIZARD_TOOLTIP");
		add(tmpAction);
		
		
	}
	/**
	 * Used only for the menu itself here; it leaves the mnemonic unchanged when the resources have
	 * none for the key.
	 */
	private void assignMnemonic(JMenuItem tmpItem, String labelKey) {
		Character mne = ResourceManager.getMnemonicChar(labelKey);
		if(mne!=null)
			tmpItem.setMnemonic(mne.charValue());
	}

}
