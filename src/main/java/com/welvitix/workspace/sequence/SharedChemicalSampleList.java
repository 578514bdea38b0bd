package com.welvitix.workspace.sequence;

import com.welvitix.chemicalsample.SequenceInterface;
import com.welvitix.window.ChemSampSharedContainer;

import java.util.ArrayList;

public class SharedChemicalSampleList {
	
	private ArrayList<ChemSampSharedContainer> m_chemicalSamples = new ArrayList<ChemSampSharedContainer>();

	/**
	 * Constructor.
	 */
	SharedChemicalSampleList(){
		
	}
	/**
	 * @return the number of molecules in this collection
	 */
	public int size() {
		return m_chemicalSamples.size();
	}

	/**
	 * @return - Molecule in the model, index i position in the collection.
	 *            Value=null if i&lt;0
	 * 
	 * @param i -
	 *            position of the molecule
	 */
	public ChemSampSharedContainer get(int i) {
		// A negative index gives null, but an index at or past size() still throws
		// IndexOutOfBoundsException.
		if (i < 0)
			return null;
		return m_chemicalSamples.get(i);
	}

	/**
	 * Adds a chemical sample.
	 * 
	 * @param sharedChemicalSample
	 *            - The chemical sample to be added to the sequence.
	 */
	public void add(ChemSampSharedContainer sharedChemicalSample) {
		// Duplicates are kept, because nothing checks for an existing entry.
		m_chemicalSamples.add(sharedChemicalSample);
	}

	/**
	 * Removes molecules from the collection. <br>
	 * Precondition: molecule is in collection
	 * 
	 * @param sharedChemicalSample
	 */
	public void remove(ChemSampSharedContainer sharedChemicalSample) {
		// Removes only the first equal entry and does nothing if there is none.
		m_chemicalSamples.remove(sharedChemicalSample);
	}

	/**
	 * Removes molecule at index i.
	 * 
	 * @param i
	 *            - Index of the molecule to be removed
	 * 
	 */
	public void remove(int i) {
		// Removing by index shifts every later entry down one place.
		m_chemicalSamples.remove(i);
	}

	/**
	 * Determines whether a given molecule is in the collection.
	 * 
	 * @param sharedChemicalSample
	 * @return true if and only if Molecule is in collection
	 */
	public boolean contains(ChemSampSharedContainer sharedChemicalSample) {
		return m_chemicalSamples.contains(sharedChemicalSample);
	}

	/**
	 * Returns the longest sequence that is a part of the sequence model
	 * 
	 * @return the longest sequence
	 */
	public ChemSampSharedContainer getLongestSequence(){
		// Strict > keeps the first of equal lengths, so sizes 3, 5, 5 return the second entry.
		// Returns null when the list is empty or every sequence has size 0.
		int maxSize=0;
		ChemSampSharedContainer maxCsc = null;
		for(int i=0;i<this.m_chemicalSamples.size();i++){
			ChemSampSharedContainer csc = this.m_chemicalSamples.get(i);
			// Every sample must return a sequence, since the result is used without a null check.
			SequenceInterface sequenceInterface = csc.getChemicalSample().fetchSequence();
			int n;
			if((n=sequenceInterface.size())>maxSize){
				maxSize = n;
				maxCsc = csc;
			}
		}
		return maxCsc;
	}
	public void clear() {
		m_chemicalSamples.clear();
	}
	
}
