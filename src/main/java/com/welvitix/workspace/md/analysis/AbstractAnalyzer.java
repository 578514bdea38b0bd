package com.welvitix.workspace.md.analysis;

import com.commonplatform.dataio.WELVITIXMap;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.MapDependent;
import com.welvitix.chemicalsample.MapFrame;
import com.welvitix.chemicalsample.Supergroups;
import com.welvitix.chemicalsample.datadictionary.PartRef;

import java.util.HashMap;
import java.util.Map;

/** Abstract base class for all analyzers.
 */
public abstract class AbstractAnalyzer {
	protected WELVITIXMap map;
	
	protected AbstractAnalyzer( WELVITIXMap map) {
		this.map = map;
	}
	
	/** Process a frame and add any necessary information to the histogram.
	 * 
	 * @param frame A map frame.
	 * @param frameNo The frame number.
	 * @param timeStampIndex The index of time in the data array.
	 */
	public abstract void processFrame( MapFrame frame, int frameNo, int timeStampIndex );

	public abstract Histogram getHistogram();
	
	/** Construct a histogram with the specified bin width.
	 */
	public abstract Histogram getHistogram(double binWidth);
	
	/** Get the MapDependent for XYZ coordinates.
	 * 
	 * @return
	 */
	protected MapDependent getXYZDependent() {
		// Linear search by dependent variable name; the first match wins.
		for ( int i=0; i<map.getMapDependents().size(); i++) {
			if ( map.getMapDependents().get(i).getDependentVariableName().equals(
					"xyz_coordinates")) {
				return map.getMapDependents().get(i);
			}
		}
		// With assertions disabled this returns null when the map has no "xyz_coordinates"
		// dependent.
		assert( false ) : "Did not identify coordinates in the map";
		return null;
	}

	/** Get the index of the first value in the given MapDependent.
	 * 
	 * @param xyzDependent
	 * @return
	 */
	protected int getInitialValueIndex(MapDependent xyzDependent) {
		// The frame value array holds each dependent's values back to back, dependentCount *
		// vecLen per dependent, in map order. The offset is the total of the dependents before the
		// given one. For example, dependents of 1x1 and 10x3 placed before it give 31.
		int index=0;
		for ( int i=0; i<map.getMapDependents().size(); i++) {
			MapDependent current = map.getMapDependents().get(i);
			// The comparison is by identity, so the argument must be the same instance held in the
			// map; otherwise the total of all dependents is returned.
			if ( current == xyzDependent) {
				// This must be the coordinates, so break here
				break;
			}
			index += current.getDependentCount() * current.getVecLen();
		}
		return index;
	}

	/**
	 * Build a mapping from atom to frame value index
	 * 
	 * @param xyzDependent
	 * @return
	 */
	protected Map<PartRef, Integer> mapAtomRefToFrameValueIndex(MapDependent xyzDependent) {
		Map<PartRef, Integer> map = new HashMap<>();
		int initialValueIndex = getInitialValueIndex(xyzDependent);
		// Iterate through the atoms and put them into the map with their data index
		for (int i = 0; i < xyzDependent.getDependentCount(); i++) {
			// Each atom's vector starts vecLen values after the previous atom's. With an offset of
			// 31 and a vecLen of 3, atom 2 starts at 37.
			int valueIndex = initialValueIndex + i * xyzDependent.getVecLen();
			PartRef atomRef = xyzDependent.getDependentId(i);
			map.put(atomRef, valueIndex);
		}
		return map;
	}

	/** Build indices for grouped data.
	 * 
	 * @param supergroupID
	 * @param mdAtomID
	 * @return The column list is in [objectIndex][dataIndex] format.
	 */
	protected int[][] buildDataIndices(int supergroupID, int[] mdAtomID) {
		// Determine the atoms that are in the supergroup, and their mdAtomID
		ChemicalSample chemSample = map.getChemSampSharedContainer().getChemicalSample();
		Supergroups sgTable = chemSample.getSupergroups();
		PartRef sgRef = sgTable.createPartRefFromID(supergroupID);
		PartRef[] groupRef = sgTable.getMembers(sgRef);
		// Rows follow the supergroup's member groups, and columns follow the order of mdAtomID.
		int[][] dataIndices = new int[groupRef.length][mdAtomID.length];
		
		// Set up the data structures required to build the data indices
		Map<PartRef,Integer> atomRefToIndexMap = mapAtomRefToFrameValueIndex(getXYZDependent());
		Atoms atomTable = chemSample.getAtomsTable();

		// Identify the atoms with specified ID in each of the groups
		for ( int i=0; i<dataIndices.length; i++) {
			for (int j=0; j<dataIndices[i].length; j++) {
				PartRef atomRef = atomTable.getAtomByMDAtomID(mdAtomID[j], groupRef[i]);
				// Every group must contain an atom with each requested MD atom ID, and that atom
				// must appear in the coordinates, because the Integer is unboxed directly.
				dataIndices[i][j] = atomRefToIndexMap.get(atomRef);
			}
			
		}
		
		return dataIndices;
	}
}
