/*
 * Renames a single selected supergroup as an undoable edit and gives every molecule connected to
 * it in the connectors table the same name. The constructor requires exactly one selected
 * supergroup and applies the change at once. The first run stores the supergroup reference and its
 * previous name, which undo writes back to the supergroup and to the molecules connected to it at
 * undo time.
 */
package com.welvitix.workspace.Explorers.ui;

import com.welvitix.CACheException;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Groups;
import com.welvitix.chemicalsample.Supergroups;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.window.ChemSampSharedContainer;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

public class UndoableChangeSuperGroupName implements UndoableEdit {

	private ChemicalSample m_chemicalSample = null;
	private String newName = "NoName";
	PartRef sgRef = null;
	String oldName = null;

	public UndoableChangeSuperGroupName(ChemicalSample chemSamp, String name) {
		if(chemSamp.getSupergroups().getSelectedCount()!=1){
			throw new CACheException(
					" change compound name allowed for only one item at a time");
		}
		m_chemicalSample=chemSamp;
		this.newName=name;
		doCommand();

	}
	
	private void doCommand(){

		Supergroups sgTable=m_chemicalSample.getSupergroups();
		// The selection is read on every run but used only on the first; redo renames the stored
		// supergroup even if the selection has since changed.
		PartRef sgParts[]=sgTable.getSelectedPartRefs();
		if (sgRef == null) { // first run, we need to get the old name
			sgRef = sgParts[0];
			oldName = sgTable.getName(sgRef);
		}
		sgTable.setName(sgRef, newName);
		PartRef groupParts[] = m_chemicalSample.getConnectorsTable()
				.getConnectedMolecules(sgRef);
		Groups groups = m_chemicalSample.getGroups();
		// Each connected molecule takes the supergroup name, so no per-molecule name is kept.
		for (PartRef groups1 : groupParts) {
			groups.setGroupName(groups1, newName);
		}

		m_chemicalSample.fireAllTablesDataChanged();
	}

	@Override
	public boolean addEdit(UndoableEdit anEdit) {
		return false;
	}

	@Override
	public boolean canRedo() {
		// Undo and redo are offered only while the shared container still holds a sample at this
		// sample's path.
		return ChemSampSharedContainer.getChemicalSample(m_chemicalSample.getPath())!=null;
	}

	@Override
	public boolean canUndo() {
		return ChemSampSharedContainer.getChemicalSample(m_chemicalSample.getPath())!=null;
	}

	@Override
	public void die() {
	}

	@Override
	public String getPresentationName() {
		return "Change Compound Name";
	}

	@Override
	public String getRedoPresentationName() {
		return "Redo: "+getPresentationName();
	}

	@Override
	public String getUndoPresentationName() {
		return "Undo: "+getPresentationName();
	}

	@Override
	public boolean isSignificant() {
		return true;
	}

	@Override
	public void redo() throws CannotRedoException {
		try{
		doCommand();
		}catch(Exception e){
			throw new CannotRedoException();
		}
	}

	@Override
	public boolean replaceEdit(UndoableEdit anEdit) {
		return false;
	}

	@Override
	public void undo() throws CannotUndoException {
		Supergroups sgTable=m_chemicalSample.getSupergroups();
		sgTable.setName(sgRef, oldName);
		PartRef groupParts[]=m_chemicalSample.getConnectorsTable().getConnectedMolecules(sgRef);
		Groups groups=m_chemicalSample.getGroups();
		for(PartRef groups1:groupParts){
			// Molecules receive the supergroup's old name, whatever name each had before the edit.
			groups.setGroupName(groups1, oldName);
		}


		m_chemicalSample.fireAllTablesDataChanged();
	}

}
