/*
 * Changes one X, Y or Z coordinate of a single selected atom, or of the center of mass of a single
 * selected molecule, as an undoable edit. The constructor only records the axis and mode. The
 * first update call fixes the item from the selection and saves its starting coordinates, and
 * every update then writes those coordinates with one axis replaced. Undo writes the saved
 * coordinates back, and revert does the same while also resetting the pending new values.
 */
package com.welvitix.workspace.Explorers.ui;

import com.welvitix.CACheException;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Groups;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.window.ChemSampSharedContainer;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

public class UndoableChangeCoord implements UndoableEdit{

	private ChemicalSample m_chemicalSample=null;
	/**
	 * Axis index: 0 for X, 1 for Y, 2 for Z; the constructor rejects anything else.
	 */
	private int m_coordIdx=0;
	private boolean m_molecule;
	private boolean m_commitRequired;
	PartRef m_itemRef=null;

	double m_oldCoords[]={0,0,0};
	double m_newCoords[]={0,0,0};

	public UndoableChangeCoord(ChemicalSample chemSamp, int coordIndex, boolean molecule) {
		m_chemicalSample=chemSamp;
		m_coordIdx=coordIndex;
		m_molecule=molecule;
		if(m_coordIdx<0 || m_coordIdx>2)
			throw new CACheException("index can only be be 0,1,2");
	}

	public void update(double newValue) {
		Atoms atoms=m_chemicalSample.getAtomsTable();
		Groups groups=m_chemicalSample.getGroups();
		// Only the first update captures the item and its original coordinates, so undo after
		// several updates returns to the values before the first one.
		if(m_itemRef==null){
			if(m_molecule){
				PartRef selGroups[]=groups.getSelectedPartRefs();
				if(selGroups.length!=1){
					throw new CACheException(
							" change coords allowed for only one molecule at a time");
				}
				m_itemRef=selGroups[0];
				m_oldCoords=groups.getCenterOfMass(m_itemRef);
			}else{
				PartRef selAtoms[]=atoms.getSelectedPartRefs();
				if(selAtoms.length!=1){
					throw new CACheException(
							" change coords allowed for only one atom at a time");
				}
				m_itemRef=selAtoms[0];
				m_oldCoords=atoms.getXYZ(m_itemRef);
			
			}
		}
		
		// need to add old coord to the one to be set, keeping old coord for undo
		m_newCoords[0] = m_oldCoords[0];
		m_newCoords[1] = m_oldCoords[1];
		m_newCoords[2] = m_oldCoords[2];
		// Example: old (1,2,3), axis 1 and value 5 give (1,5,3); a second update with 7 gives
		// (1,7,3), since each update starts again from the saved old values.
		m_newCoords[m_coordIdx]=newValue;
		
		doCommand();
	}

	private void doCommand() {
		Atoms atoms=m_chemicalSample.getAtomsTable();
		Groups groups=m_chemicalSample.getGroups();
		if(m_molecule){
			groups.setCenterOfMass(m_itemRef, m_newCoords);
		}else{
			atoms.setAtomXYZ(m_itemRef, m_newCoords);
			
		}
		m_chemicalSample.fireAllTablesDataChanged();
	}
	
	public void revert(){
		// Skipped when update never ran, because no item has been chosen; afterwards the new
		// values equal the old ones, so a later redo reapplies the old coordinates.
		if(m_itemRef!=null){
			m_newCoords[0] = m_oldCoords[0];
			m_newCoords[1] = m_oldCoords[1];
			m_newCoords[2] = m_oldCoords[2];
			doCommand();
		}
	}

	@Override
	public boolean addEdit(UndoableEdit anEdit) {
		return false; // indicates that this edit cannot accept another edit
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
		String index="X";
		if(m_coordIdx==0){
			index="X";
		}else if (m_coordIdx==1){
			index="Y";
		}else if (m_coordIdx==2){
			index="Z";
		}	
		return "Change "+ index+" Coordinate";
	}

	@Override
	public String getRedoPresentationName() {
		return "Redo: " + getPresentationName();
	}

	@Override
	public String getUndoPresentationName() {
		return "Undo: " + getPresentationName();
	}

	@Override
	public boolean isSignificant() {
		return true;
	}

	@Override
	public void redo() throws CannotRedoException {
		try {
			doCommand();
		} catch (Exception e) {
			throw new CannotRedoException();
		}
	}

	@Override
	public boolean replaceEdit(UndoableEdit anEdit) {
		return false;
	}

	@Override
	public void undo() throws CannotUndoException {

		// m_newCoords is left untouched here, so redo reapplies the last updated values.
		if(m_molecule){
			m_chemicalSample.getGroups().setCenterOfMass(m_itemRef,m_oldCoords);	
		}
		else{
			Atoms atoms=m_chemicalSample.getAtomsTable();
			atoms.setAtomXYZ(m_itemRef, m_oldCoords);	
		}
		m_chemicalSample.fireAllTablesDataChanged();
	}
	
	public void setCommitRequired(){
		m_commitRequired=true;
	}

	public boolean isCommitRequired(){
		return m_commitRequired;
	}

}
