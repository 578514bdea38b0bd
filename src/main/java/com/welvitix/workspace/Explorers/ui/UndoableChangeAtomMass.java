package com.welvitix.workspace.Explorers.ui;

import com.welvitix.CACheException;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.window.ChemSampSharedContainer;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

/**
 * UndoableEdit that changes the mass of the single selected atom
 * and remembers the old mass so that it can be restored.
 */
public class UndoableChangeAtomMass
 implements UndoableEdit
 {
 private ChemicalSample m_chemicalSample;
 private Double newMass;
 private PartRef atomRef ; 
 private Double oldMass;
 
 public UndoableChangeAtomMass(ChemicalSample chemSamp, Double mass)
     {
	 
     // Exactly one atom must be selected. Zero or several selected atoms throw before any state is
     // set.
     if (chemSamp.getAtomsTable().getSelectedCount() != 1)
         throw new CACheException(" change atom mass allowed for only one item at a time");

     m_chemicalSample = chemSamp;
     newMass = mass;
     // Creating the edit applies the mass change immediately.
     doCommand();
     }

 /**
  * Sets the new mass on the selected atom. Only called by constructor and redo().
  */
 private void doCommand()
     {
	 Atoms atomTable = m_chemicalSample.getAtomsTable();
	 // The atom is read from the current selection on the first call only. Redo therefore acts on
	 // the same atom that was changed originally.
	 if (atomRef == null)
	     {
	     PartRef [] atomParts=atomTable.getSelectedPartRefs();
	     atomRef= atomParts[0];
	     }
	 
	 // The old mass is captured before it is overwritten, and each redo re-captures it.
	 oldMass=atomTable.getMass(atomRef,false);
	 
	 atomTable.setMass(atomRef, newMass);
	 
	 m_chemicalSample.fireAllTablesDataChanged();
	 
     }

 
 /**
 * Restores the old mass of the atom.
 */
 public void undo()
     throws CannotUndoException
 {
 m_chemicalSample.getAtomsTable().setMass(atomRef,oldMass);
 m_chemicalSample.fireAllTablesDataChanged();
 }

 public boolean canUndo()
 {
 // Undo and redo are offered only while the sample at this path is still held by the shared
 // container.
 return ChemSampSharedContainer.getChemicalSample(m_chemicalSample.getPath()) != null;
 }

 public void redo()
     throws CannotRedoException
 {
 try
     { doCommand(); } catch (Exception e)
     {
     // Any failure during redo is reported as CannotRedoException without its cause.
     throw new CannotRedoException();
     }
 }

 public boolean canRedo() { return ChemSampSharedContainer.getChemicalSample(m_chemicalSample.getPath()) != null; }

 // right now, nothing significant happens in this method:
 public void die(){}

 /**
  * This edit is never merged with or replaced by another edit.
  */
 public boolean addEdit(UndoableEdit anEdit) { return false; }

 public boolean replaceEdit(UndoableEdit anEdit) { return false; }

 public boolean isSignificant() { return true; }

 public String getPresentationName() { return "Change Atom Mass"; }

 public String getUndoPresentationName() { return "Undo: " + getPresentationName(); }

 public String getRedoPresentationName() { return "Redo: " + getPresentationName(); }

 }/*end of class UndoableChangeAtomMass*/
