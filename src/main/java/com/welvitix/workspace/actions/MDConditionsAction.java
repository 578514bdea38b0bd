/*
 * Opens the modal MD conditions dialog for the chemical sample of the active document and, when
 * the user confirms, records the change for undo. The handler runs a fixed chain of guards: the
 * active document must be a ChemicalSampleDocument and its sample must already have an MD box,
 * otherwise an error is shown and nothing changes. A full copy of the sample is taken before the
 * dialog opens, so the undo entry holds the state from before the edit.
 */
package com.welvitix.workspace.actions;

import com.commonplatform.framework.mdi.Document;
import com.welvitix.actions.CACheAction;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.MDBox;
import com.welvitix.chemicalsample.MEMDConditionsTemplate;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.md.ResourceManager;
import com.welvitix.workspace.md.dialog.ConditionsDialog;
import com.welvitix.workspace.window3d.actions.MDMEActionTool;

import java.awt.Dialog;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;

/**
 * The Class MDConditionsAction.
 */
public class MDConditionsAction extends CACheAction {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;

	/**
	 * Instantiates a new Conditions action.
	 * 
	 * @param name              the name
	 * @param unSelectedIconName the un selected icon name
	 * @param selectedIconName   the selected icon name
	 * @param toolTip            the tip
	 */
	public MDConditionsAction(String name, String unSelectedIconName, String selectedIconName, String toolTip) {
		super(name, unSelectedIconName, selectedIconName, toolTip);
		// Asks the base action to disable itself while the workspace is locked; the handler below
		// does not check locking itself.
		setDisableWhenLocked(true);

	}
	
	/* (non-Javadoc)
	 * @see com.welvitix.actions.CACheAction#destroy()
	 */
	@Override
	public void destroy() {

	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		
		JFrame owner = Workspace.getInstance().getFrame();
		
		Document document = Workspace.getInstance().getActiveDocument();
		if (!(document instanceof ChemicalSampleDocument)) {
			MDMEActionTool.showErrorOfActiveDocClass(owner, document);
			return;
		}
		
		ChemicalSample cs = ((ChemicalSampleDocument) document).getChemicalSample();
		// The snapshot is taken before the box check, so when the sample has no box it is simply
		// dropped.
		ChemicalSample copyForUndo = CACheUndoManager.copyAll(cs);

		MDBox currentMDBox = cs.getMDBoxPart().getBox();
		if (currentMDBox == null) {			
			MDMEActionTool.showErrorOfMDCellPresence(owner, ResourceManager.getString("MD_COND"));
			return;
		}
		MEMDConditionsTemplate condTemplate = new MEMDConditionsTemplate();
		
		ConditionsDialog dialog = new ConditionsDialog(Workspace.getInstance().getFrame(),
				Dialog.ModalityType.APPLICATION_MODAL, cs, condTemplate);
		// APPLICATION_MODAL makes setVisible block until the dialog closes, so isCancelled below
		// reads the user's final choice.
		dialog.setVisible(true);
		
		if(!dialog.isCancelled()) {
			cs.setIsModified(true);
			MDMEActionTool.registerUndoableEvent(this, copyForUndo, ResourceManager.getString("MD_COND"));
		}

	}

}
