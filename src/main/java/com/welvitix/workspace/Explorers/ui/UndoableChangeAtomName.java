/*
 * Renames one selected atom as an undoable Swing edit; the constructor applies the new name at
 * once, and undo writes back the name read just before. The atom reference is stored on the first
 * run, so redo renames that same atom even if the selection has changed since, and every change
 * fires a data-changed event on the whole sample.
 */
package com.welvitix.workspace.Explorers.ui;

import com.welvitix.CACheException;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.window.ChemSampSharedContainer;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

public class UndoableChangeAtomName implements UndoableEdit {

	private ChemicalSample m_chemicalSample = null;
	private String newName = "NoName";
	private PartRef atomRef;
	String oldName = null;

	public UndoableChangeAtomName(ChemicalSample chemSamp, String name) {
		// Zero or several selected atoms throw before any state is stored, so no edit object
		// exists to be undone.
		if(chemSamp.getAtomsTable().getSelectedCount()!=1){
			throw new CACheException(
					" change compound name allowed for only one item at a time");
		}
		m_chemicalSample=chemSamp;
		this.newName=name;
		doCommand();

	}
	
	private void doCommand(){

		Atoms atomTable=m_chemicalSample.getAtomsTable();
		// On the first run atomRef is null and the current selection supplies the atom; on redo
		// the stored reference is wrapped in a one-element array instead.
		PartRef atomParts[]=atomRef==null?atomTable.getSelectedPartRefs():new PartRef[]{atomRef};
		
		atomRef=atomParts[0];
		oldName=atomTable.getAtomName(atomRef);
		atomTable.setAtomName(atomRef, newName);
		m_chemicalSample.fireAllTablesDataChanged();
	}

	@Override
	public boolean addEdit(UndoableEdit anEdit) {
		// Returning false here and in replaceEdit keeps every rename a separate undo step.
		return false;
	}

	@Override
	public boolean canRedo() {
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
		return "Change Atom Name";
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
		// The selection is not consulted; the stored atom gets the name captured on the last run.
		m_chemicalSample.getAtomsTable().setAtomName(atomRef, oldName);
		m_chemicalSample.fireAllTablesDataChanged();
	}

}
