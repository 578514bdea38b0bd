/*
 * Represents one occurrence of a template side in the polymer and can replace that occurrence with
 * the template's star part. The constructor takes a template-to-polymer atom mapping and records
 * up to two connection points each from the side's ordered selection and from its star
 * counterpart. It then builds a superposition from the star selection's template coordinates to
 * the matched polymer coordinates and uses it to place the bridge connection atom. It also
 * computes a center of mass, a facing vector, a chord midpoint and a digest signature.
 * replaceMatch deletes the matched polymer atoms except the two connection atoms, copies the
 * remaining star atoms in at transformed positions, and rebonds them. The star mapping getters
 * work only after replaceMatch has run, because until then their maps are null.
 */
package com.welvitix.workspace.crosslink;

import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.ChemicalSampleUtil;
import com.welvitix.chemicalsample.GroupType;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.NameID;
import com.welvitix.chemicalsample.datadictionary.PartRef;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joml.Vector3d;

@SuppressWarnings("unused")
public class TemplateMatch {

	private ChemicalSample templateSample;
	private ChemicalSample polymerSample;

	private TemplateMatcher.Side side;

	/**
	 * Keys are template atoms and values are polymer atoms. The map is supplied by the caller and
	 * read again in replaceMatch.
	 */
	private Map<PartRef, PartRef> templateAtomMapping;
	/**
	 * Both star maps are created in replaceMatch and stay null until it runs.
	 */
	private Map<PartRef, PartRef> templateStarAtomMapping;
	private Map<PartRef, PartRef> templateStarBondMapping;

	private double[] center;

	/**
	 * These are the first and second atoms of the ordered selection, in connector order, that have
	 * unsatisfied valence; any further ones are ignored. replaceMatch uses both without a null
	 * check, so the selection must contain at least two such atoms.
	 */
	private ConnectionPointMatch templateX1;
	private ConnectionPointMatch templateX2;

	/**
	 * Filled the same way from the star selection. During replaceMatch, star X1 pairs with X1 and
	 * star X2 with X2, so both selections must list their connection points in matching order.
	 */
	private ConnectionPointMatch templateStarX1;
	private ConnectionPointMatch templateStarX2;

	private ConnectionPointMatch templateBridgeConnectionPoint;

	private double[] connectingAtomTargetLocation;

	private SuperimposeUtil transformationMatrix;

	private Vector3d facingVector;
	private Vector3d chordMid;

	private String atomicSignature;

	public TemplateMatch(final Map<PartRef, PartRef> templateAtomMapping, final TemplateMatcher.Side side, final ChemicalSample templateSample,
			final ChemicalSample polymerSample, final TemplateBridge templateBridge) {

		this.templateAtomMapping = templateAtomMapping;

		this.side = side;
		this.templateSample = templateSample;
		this.polymerSample = polymerSample;

		// The center is taken over all matched polymer atoms, not only the ordered selection.
		final PartRef[] polymerAtomRefs = templateAtomMapping.values().toArray(new PartRef[templateAtomMapping.size()]);
		center = polymerSample.getAtomsTable().getCenterOfMass(polymerAtomRefs);

		final PartRef osTemplateRef = TemplateMatcher.getGroup(templateSample, GroupType.ORDERED_SELECTION, side.getSelectionName());
		final PartRef[] osTemplateAtomRefs = templateSample.getConnectorsTable().getConnectedObjectsInConnectorOrder( //
				osTemplateRef, DataDictionary.ATOMID);

		// Points are kept in connector order. They pair index by index with osTemplateStarPoints
		// for the superposition, and the first and last entries define the chord.
		final List<Vector3d> osPolymerPoints = new ArrayList<Vector3d>();

		for (final PartRef osTemplateAtomRef : osTemplateAtomRefs) {

			final PartRef osPolymerAtomRef = templateAtomMapping.get(osTemplateAtomRef);
			
			// Every atom of the ordered selection must be present in the mapping.
			if(osPolymerAtomRef==null)
				throw new IllegalArgumentException("Internal error: cannot identify a matching atom");
			
			osPolymerPoints.add(new Vector3d(polymerSample.getAtomsTable().getXYZ(osPolymerAtomRef)));

			if (!TemplateMatcher.hasUnsatisfiedValence(osTemplateAtomRef, templateSample)) {
				continue;
			}

			final PartRef[] osTemplateConnPointBondRefs = templateSample.getConnectorsTable().getConnectedObjects( //
					osTemplateAtomRef, DataDictionary.BONDID);

			// A connection point must have exactly one bond, which becomes the bond of its
			// ConnectionPointMatch.
			if (osTemplateConnPointBondRefs.length != 1) {
				throw new IllegalArgumentException(
						String.format("Illegal number of bonds for a connection point: %d", osTemplateConnPointBondRefs.length));
			}

			if (templateX1 == null) {
				templateX1 = new ConnectionPointMatch(osTemplateAtomRef, osTemplateConnPointBondRefs[0], templateSample);
			} else if (templateX2 == null) {
				templateX2 = new ConnectionPointMatch(osTemplateAtomRef, osTemplateConnPointBondRefs[0], templateSample);
			}
		}

		final PartRef osTemplateStarRef = TemplateMatcher.getGroup( //
				templateSample, GroupType.ORDERED_SELECTION, side.getSelectionNameStar());
		final PartRef[] osTemplateStarAtomRefs = templateSample.getConnectorsTable().getConnectedObjectsInConnectorOrder( //
				osTemplateStarRef, DataDictionary.ATOMID);

		final List<Vector3d> osTemplateStarPoints = new ArrayList<Vector3d>();

		for (final PartRef osTemplateStarAtomRef : osTemplateStarAtomRefs) {

			osTemplateStarPoints.add(new Vector3d(templateSample.getAtomsTable().getXYZ(osTemplateStarAtomRef)));

			if (!TemplateMatcher.hasUnsatisfiedValence(osTemplateStarAtomRef, templateSample)) {
				continue;
			}

			final PartRef[] osTemplateConnPointBondRefs = templateSample.getConnectorsTable().getConnectedObjects( //
					osTemplateStarAtomRef, DataDictionary.BONDID);

			if (osTemplateConnPointBondRefs.length != 1) {
				throw new IllegalArgumentException(
						String.format("Illegal number of bonds for a connection point*: %d", osTemplateConnPointBondRefs.length));
			}

			if (templateStarX1 == null) {
				templateStarX1 = new ConnectionPointMatch(osTemplateStarAtomRef, osTemplateConnPointBondRefs[0], templateSample);
			} else if (templateStarX2 == null) {
				templateStarX2 = new ConnectionPointMatch(osTemplateStarAtomRef, osTemplateConnPointBondRefs[0], templateSample);
			}
		}

		templateBridgeConnectionPoint = templateBridge.getBridgeConnectionPoint(side);

		// Source points are the template star selection and target points are the matched polymer
		// atoms, so later transforms carry template coordinates into the polymer frame.
		transformationMatrix = new SuperimposeUtil(osTemplateStarPoints, osPolymerPoints);

		// target location for the connecting atom is the template's bridge connection atom,
		// transformed by superimposing the star selection onto the matched polymer atoms
		connectingAtomTargetLocation = templateSample.getAtomsTable().getXYZ(templateBridgeConnectionPoint.getAtomRef());

		// The return value is not used and the same array is stored, so the location is converted
		// to polymer coordinates inside the array itself.
		transformationMatrix.transformPosition(connectingAtomTargetLocation);

		facingVector = BowFacingUtil.computeFacingVector(osPolymerPoints);
		// Copying the first point keeps add and mul from altering the list element. For example,
		// endpoints (0,0,0) and (4,2,0) give a midpoint of (2,1,0).
		chordMid = (new Vector3d(osPolymerPoints.get(0)).add(osPolymerPoints.get(osPolymerPoints.size() - 1))).mul(0.5);

		// compute the signature of all matched polymer atoms
		final ArrayList<PartRef> matchedPolymerAtoms = new ArrayList<PartRef>(templateAtomMapping.values());
		// Sorting makes the digest independent of map iteration order, so the same matched atom
		// set always gives the same signature.
		Collections.sort(matchedPolymerAtoms);

		atomicSignature = ChemicalSampleUtil.getDigest(polymerSample, matchedPolymerAtoms);
	}

	public void replaceMatch() {

		// The flag is cleared first so that only atoms flagged below for this match are deleted.
		polymerSample.clearAllSelectionFlag(SelFlag.TSELECT1);

		for (final PartRef templateAtomRef : templateAtomMapping.keySet()) {

			// The two connection atoms stay in the polymer as anchors for the star part; every
			// other matched atom is flagged for deletion.
			if (templateAtomRef.equals(templateX1.getAtomRef()) || templateAtomRef.equals(templateX2.getAtomRef())) {
				continue;
			}

			final PartRef polymerAtomRef = templateAtomMapping.get(templateAtomRef);
			polymerSample.getAtomsTable().getDFlagProperty().setSelectionFlag(polymerAtomRef, SelFlag.TSELECT1);
		}

		polymerSample.deleteSelectedObjectsCore(SelFlag.TSELECT1, true);

		// add the atoms and bonds of the star part of the template
		templateStarAtomMapping = new HashMap<PartRef, PartRef>();

		final PartRef templateStarRef = TemplateMatcher.getGroups( //
				templateSample, GroupType.CROSS_LINK, side.getStarGroupName()).get(0);
		final PartRef[] templateStarAtomRefs = templateSample.getConnectorsTable().getConnectedObjects( //
				templateStarRef, DataDictionary.ATOMID);

		for (final PartRef templateStarAtomRef : templateStarAtomRefs) {
			// Star connection atoms map onto the kept polymer connection atoms instead of being
			// copied, so the new bonds attach to the existing chain.
			if (templateStarAtomRef.equals(templateStarX1.getAtomRef())) {

				final PartRef polymerStarAtomRef = templateAtomMapping.get(templateX1.getAtomRef());
				templateStarAtomMapping.put(templateStarAtomRef, polymerStarAtomRef);

			} else if (templateStarAtomRef.equals(templateStarX2.getAtomRef())) {

				final PartRef polymerStarAtomRef = templateAtomMapping.get(templateX2.getAtomRef());
				templateStarAtomMapping.put(templateStarAtomRef, polymerStarAtomRef);

			} else {
				
				final double[] location = templateSample.getAtomsTable().getXYZ(templateStarAtomRef);
				// The coordinates from getXYZ are transformed in place before the copy is created
				// at that spot.
				transformationMatrix.transformPosition(location);
				
				final PartRef polymerStarAtomRef = templateSample.getAtomsTable().copyAtomInto(//
						templateStarAtomRef, polymerSample, location);
				
				templateStarAtomMapping.put(templateStarAtomRef, polymerStarAtomRef);
			}
		}

		// bond the mapped atoms as in the star part of the template

		templateStarBondMapping = new HashMap<PartRef, PartRef>();

		final PartRef[] templateStarBondRefs = templateSample.getConnectorsTable().getConnectedObjects(templateStarRef,
				DataDictionary.BONDID);

		for (final PartRef templateStarBondRef : templateStarBondRefs) {

			// the bridge bond is skipped
			if (templateStarBondRef.equals(templateBridgeConnectionPoint.getBondRef())) {
				continue;
			}

			final NameID bondType = templateSample.getBondsTable().getBondType(templateStarBondRef);

			final PartRef[] templateStarBondEnds = templateSample.getBondsTable().getBondEnds(templateStarBondRef);

			final PartRef polymerStarBondEnd1 = templateStarAtomMapping.get(templateStarBondEnds[0]);
			final PartRef polymerStarBondEnd2 = templateStarAtomMapping.get(templateStarBondEnds[1]);

			// Every end of a non-bridge star bond must be a star atom; a bond leading outside the
			// star group raises this error.
			if (polymerStarBondEnd1 == null || polymerStarBondEnd2 == null) {
				throw new RuntimeException("Internal error: cannot locate atoms of a matched bond");
			}

			// Each created polymer bond is recorded against its template bond, so
			// getMatchStarBonds can return them.
			final PartRef polymerStarBondRef = polymerSample.bondAtoms(polymerStarBondEnd1, polymerStarBondEnd2, bondType);
			templateStarBondMapping.put(templateStarBondRef, polymerStarBondRef);
		}
	}
	
	/**
	 * Prints the header line, then each position on its own line with one decimal place per
	 * coordinate.
	 */
	private void printPositions(final String headerLine, final List<Vector3d> positions) {
		
		System.out.println(headerLine);
		
		for(final Vector3d position: positions) {
			System.out.println(String.format("[%.1f, %.1f, %.1f]", position.x(), position.y(), position.z()));
		}		
	}

	/**
	 * Returns null for an atom outside the star group; calling this before replaceMatch throws,
	 * because the map is still null.
	 */
	public PartRef getTemplateStarAtomMapped(final PartRef templateStarAtomRef) {
		return templateStarAtomMapping.get(templateStarAtomRef);
	}

	/**
	 * Returns the map's values view directly, not a copy.
	 */
	public Collection<PartRef> getMatchAtoms() {
		return templateAtomMapping.values();
	}

	public Collection<PartRef> getMatchStarAtoms() {
		return templateStarAtomMapping.values();
	}

	public Collection<PartRef> getMatchStarBonds() {
		return templateStarBondMapping.values();
	}

	public double[] getCenterOfMass() {
		return center;
	}

	public double[] getConnectionAtomTargetLocation() {
		return connectingAtomTargetLocation;
	}

	public Vector3d getFacingVector() {
		return facingVector;
	}

	public Vector3d getChordMid() {
		return chordMid;
	}

	public String getAtomicSignature() {
		return atomicSignature;
	}
}
