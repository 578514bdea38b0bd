/*
 * Computes, from a cross-link template sample, the two points where the bridge attaches to the A*
 * and B* star groups and an expected length for the span between them. The constructor finds each
 * connection point by intersecting the bond sets of the bridge and star groups, and throws if
 * either is missing. It then sums the standard length of each connection bond with the
 * straight-line distance between the atoms returned by getConnectedAtomRef, and derives an
 * accepted range from that sum. After construction the object only answers queries through its
 * getters.
 */
package com.welvitix.workspace.crosslink;

import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Cmu;
import com.welvitix.chemicalsample.GroupType;
import com.welvitix.chemicalsample.PeriodicTable;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.NameID;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.util.Range;

/**
 * accommodates extraction of geometrical information from the bridge element of the template
 * 
 * the A* and B* groups of the template define the connection points of the bridge
 */
public class TemplateBridge {

	/**
	 * The range spans 85% to 130% of the optimal length; for example, an optimal 5.0 gives a range
	 * of 4.25 to 6.5.
	 */
	private static final double LOW_LIMIT_FACTOR = 0.85;
	private static final double HIGH_LIMIT_FACTOR = 1.3;

	private ChemicalSample templateSample;

	/**
	 * Set once in the constructor and never null once it returns, because the constructor throws
	 * otherwise.
	 */
	private ConnectionPointMatch aStarConnectionPoint;
	private ConnectionPointMatch bStarConnectionPoint;

	private Range lengthRange;
	private double lengthOptimal;

	public TemplateBridge(final ChemicalSample templateSample) {

		this.templateSample = templateSample;

		aStarConnectionPoint = getBridgeConnectionPoint(templateSample, "Substructure A*");
		bStarConnectionPoint = getBridgeConnectionPoint(templateSample, "Substructure B*");

		// Both points are needed because the length sums a contribution from each side.
		if (aStarConnectionPoint == null || bStarConnectionPoint == null) {
			throw new RuntimeException("Internal error: cannot identify a connection point in the template");
		}

		// lengthOptimal is bond A length, plus the distance between the two connected atoms, plus
		// bond B length; for example, 1.5 + 3.0 + 1.5 = 6.0, giving a range of 5.1 to 7.8.
		lengthOptimal = getStandardBondLength(aStarConnectionPoint.getBondRef());

		final double[] fixedPartEdgeA = templateSample.getAtomsTable().getAtomXYZ(aStarConnectionPoint.getConnectedAtomRef());
		final double[] fixedPartEdgeB = templateSample.getAtomsTable().getAtomXYZ(bStarConnectionPoint.getConnectedAtomRef());

		lengthOptimal += Cmu.pDist(fixedPartEdgeA, fixedPartEdgeB);

		lengthOptimal += getStandardBondLength(bStarConnectionPoint.getBondRef());

		lengthRange = new Range(lengthOptimal * LOW_LIMIT_FACTOR, lengthOptimal * HIGH_LIMIT_FACTOR);
	}

	/**
	 * Returns null for any side other than A or B.
	 */
	public ConnectionPointMatch getBridgeConnectionPoint(final TemplateMatcher.Side templateSide) {

		if (templateSide == TemplateMatcher.Side.A) { return aStarConnectionPoint; }

		if (templateSide == TemplateMatcher.Side.B) { return bStarConnectionPoint; }

		return null;
	}

	public double getLengthOptimal() {
		return lengthOptimal;
	}

	public Range getLengthRange() {
		return lengthRange;
	}

	/**
	 * Looks up a tabulated length from the bond type and, for both end atoms, the atomic number,
	 * hybridization and formal charge. Ends are read at index 0 and 1, so the bond must have two
	 * ends.
	 */
	private double getStandardBondLength(final PartRef bondRef) {

		final PartRef[] connectedAtoms = templateSample.getBondsTable().getBondEnds(bondRef);
		final NameID bondType = templateSample.getBondsTable().getBondType(bondRef);
		final int anum0 = templateSample.getAtomsTable().getAtomicNumber(connectedAtoms[0]);
		final int anum1 = templateSample.getAtomsTable().getAtomicNumber(connectedAtoms[1]);
		final NameID conf0 = templateSample.getAtomsTable().getHybridization(connectedAtoms[0]);
		final NameID conf1 = templateSample.getAtomsTable().getHybridization(connectedAtoms[1]);
		final int chrg0 = templateSample.getAtomsTable().getFormalCharge(connectedAtoms[0]);
		final int chrg1 = templateSample.getAtomsTable().getFormalCharge(connectedAtoms[1]);

		return PeriodicTable.standardBondLength(null, bondType, anum0, anum1, conf0, conf1, chrg0, chrg1);
	}

	/**
	 * finds the star atom and the bond that the named star group shares with the bridge
	 */
	private ConnectionPointMatch getBridgeConnectionPoint(final ChemicalSample templateSample, final String starGroupName) {

		// Only the first cross-link group named "Bridge" is used.
		final PartRef templateBridgeRef = TemplateMatcher.getGroups(//
				templateSample, GroupType.CROSS_LINK, "Bridge").get(0);
		final PartRef[] templateBridgeBondRefs = templateSample.getConnectorsTable().getConnectedObjects( //
				templateBridgeRef, DataDictionary.BONDID);

		final PartRef templateStarRef = TemplateMatcher.getGroups(templateSample, GroupType.CROSS_LINK, starGroupName).get(0);
		final PartRef[] templateStarAtomRefs = templateSample.getConnectorsTable().getConnectedObjects( //
				templateStarRef, DataDictionary.ATOMID);
		final PartRef[] templateStarBondRefs = templateSample.getConnectorsTable().getConnectedObjects( //
				templateStarRef, DataDictionary.BONDID);

		// A bond present in both the bridge and the star group is a shared bond. The first shared
		// bond with an end in the star group's atoms yields the match, so the returned atom is the
		// star-side end. Returns null when the groups share no such bond.
		for (final PartRef templateBridgeBondRef : templateBridgeBondRefs) {
			for (final PartRef templateStarBondRef : templateStarBondRefs) {

				if (!templateBridgeBondRef.equals(templateStarBondRef)) {
					continue;
				}

				final PartRef[] sharedBondAtomRefs = templateSample.getBondsTable().getBondEnds(templateStarBondRef);
				for (final PartRef sharedBondAtomRef : sharedBondAtomRefs) {
					for (final PartRef templateStarAtomRef : templateStarAtomRefs) {

						if (sharedBondAtomRef.equals(templateStarAtomRef)) {
							return new ConnectionPointMatch(templateStarAtomRef, templateStarBondRef, templateSample);
						}
					}
				}
			}
		}

		return null;
	}
}
