package com.welvitix.workspace.crosslink;

import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Cmu;
import com.welvitix.chemicalsample.GroupType;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.NameID;
import com.welvitix.chemicalsample.datadictionary.PartRef;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joml.Matrix4d;
import org.joml.Quaterniond;
import org.joml.Vector3d;

public class TemplateMatchPair implements Comparable<TemplateMatchPair> {

	private static final double TOLERANCE_DEGREES = 45.0;
	private static final double LENGTH_FIT_FACTOR = 5.0;
	private static final double LENGTH_VALID_FACTOR = 1.5;

	private TemplateMatch matchA;
	private TemplateMatch matchB;
	private TemplateBridge bridge;

	private double angleA;
	private double angleB;
	private double connPointsDistance;

	private Map<PartRef, PartRef> bridgeAtomMapping;
	private Map<PartRef, PartRef> bridgeBondMapping;
	private Map<PartRef, PartRef> byProductAtomMapping;
	private Map<PartRef, PartRef> byProductBondMapping;

	public TemplateMatchPair(TemplateMatch matchA, TemplateMatch matchB, TemplateBridge bridge) {
		this.matchA = matchA;
		this.matchB = matchB;
		this.bridge = bridge;
		// Angles and distance are computed once here. Later changes to the matches do not update
		// them.
		this.angleA = BowFacingUtil.getAngleA(matchA.getFacingVector(), matchA.getChordMid(), matchB.getFacingVector(),
				matchB.getChordMid());
		this.angleB = BowFacingUtil.getAngleB(matchA.getFacingVector(), matchA.getChordMid(), matchB.getFacingVector(),
				matchB.getChordMid());
		this.connPointsDistance = Cmu.pDist(matchA.getConnectionAtomTargetLocation(),
				matchB.getConnectionAtomTargetLocation());
	}

	/**
	 * Replaces templates in their matched positions with their corresponding
	 * templateRs. The matches are on the side A and B upon this TemplatePair.
	 */
	public void replaceMatches() {
		matchA.replaceMatch();
		matchB.replaceMatch();
	}

	/**
	 * Inserts bridge between the replaced template Rs Assumes templates are already
	 * replaced.
	 */
	public void insertBridge(ChemicalSample templateSample, ChemicalSample polymerSample) {

		// These target locations come from the matches, so replaceMatches is expected to have run
		// first.
		Vector3d a = new Vector3d(this.matchA.getConnectionAtomTargetLocation());
		Vector3d b = new Vector3d(this.matchB.getConnectionAtomTargetLocation());

		ConnectionPointMatch bridgeConnectionPointA = bridge.getBridgeConnectionPoint(TemplateMatcher.Side.A);
		ConnectionPointMatch bridgeConnectionPointB = bridge.getBridgeConnectionPoint(TemplateMatcher.Side.B);
		Vector3d aStar = new Vector3d(
				templateSample.getAtomsTable().getXYZ(bridgeConnectionPointA.getConnectedAtomRef()));
		Vector3d bStar = new Vector3d(
				templateSample.getAtomsTable().getXYZ(bridgeConnectionPointB.getConnectedAtomRef()));

		// Calculate transformation that maps template bridge atoms onto matched
		// template Rs:
		Matrix4d transformationMatrix = calculateTransformation(a, b, aStar, bStar);

		// Only the first "Bridge" group is inserted. An empty list makes get(0) throw.
		PartRef templateBridgeRef = TemplateMatcher.getGroups(templateSample, GroupType.CROSS_LINK, "Bridge").get(0);

		// Insert the entire sub-graph into polymer chemical sample:
		bridgeAtomMapping = new HashMap<>();
		bridgeBondMapping = new HashMap<>();
		insertSubGraph(templateSample, polymerSample, templateBridgeRef, transformationMatrix, bridgeAtomMapping,
				bridgeBondMapping, createConnectionAtomMapping(bridgeConnectionPointA, bridgeConnectionPointB));

		List<PartRef> templateByProductRefs = TemplateMatcher.getGroups(templateSample, GroupType.CROSS_LINK,
				"By-product");
		byProductAtomMapping = new HashMap<>();
		byProductBondMapping = new HashMap<>();
		for (PartRef byProductRef : templateByProductRefs) {
			// By-products use the bridge's transform, so they keep their position relative to the
			// bridge.
			insertSubGraph(templateSample, polymerSample, byProductRef, transformationMatrix, byProductAtomMapping,
					byProductBondMapping, Collections.emptyMap());
		}
	}

	/**
	 * @return the matchA
	 */
	public TemplateMatch getMatchA() {
		return matchA;
	}

	/**
	 * @return the matchB
	 */
	public TemplateMatch getMatchB() {
		return matchB;
	}

	/**
	 * @return set of atom refs in the original polymer chem sample that are matched
	 *         by this pair
	 */
	public Set<PartRef> getMatchedAtomRefs() {
		Set<PartRef> atomRefs = new HashSet<>();
		atomRefs.addAll(matchA.getMatchAtoms());
		atomRefs.addAll(matchB.getMatchAtoms());
		return atomRefs;
	}

	/**
	 * These mapping getters return the live value views. The maps are null until insertBridge has
	 * run.
	 */
	public Collection<PartRef> getBridgeAtoms() {
		return bridgeAtomMapping.values();
	}

	public Collection<PartRef> getBridgeBonds() {
		return bridgeBondMapping.values();
	}

	public Collection<PartRef> getByProductAtoms() {
		return byProductAtomMapping.values();
	}

	public Collection<PartRef> getByProductBonds() {
		return byProductBondMapping.values();
	}

	public boolean isValid() {
		// Both angles must be at most 45 degrees, and the distance must lie within a factor 1.5 of
		// the optimal length. For example, optimal 3.0 accepts distances from 2.0 to 4.5.
		return angleA <= TOLERANCE_DEGREES && angleB <= TOLERANCE_DEGREES
				&& connPointsDistance >= bridge.getLengthOptimal() / LENGTH_VALID_FACTOR
				&& connPointsDistance <= bridge.getLengthOptimal() * LENGTH_VALID_FACTOR;
	}

	/**
	 * The lower the better. Angles are in degrees.
	 */
	public double getFitQuality() {

		// Mean angle plus five times the length deviation. For example, angles 10 and 20 with
		// distance 3.4 and optimal 3.0 give 15 + 0.4 * 5 = 17.
		return (angleA + angleB) / 2.0 + Math.abs(connPointsDistance - bridge.getLengthOptimal()) * LENGTH_FIT_FACTOR;
	}

	@Override
	public String toString() {
		return String.format("A %.1f°, B %.1f°, distance %.1f (optimal %.1f)", angleA, angleB, connPointsDistance,
				bridge.getLengthOptimal());
	}

	@Override
	public int compareTo(TemplateMatchPair o) {
		// Valid pairs sort before invalid ones, and ties go by ascending fit quality, so the best
		// pair comes first.
		if (this.isValid() && !o.isValid()) {
			return -1;
		}
		if (!this.isValid() && o.isValid()) {
			return 1;
		}
		return Double.compare(this.getFitQuality(), o.getFitQuality());
	}

	/**
	 * Two pairs are equal when their matches have the same atomic signatures, in
	 * either order.
	 */
	@Override
	public boolean equals(Object o) {
		boolean equals = false;

		if (o != null && o instanceof TemplateMatchPair) {
			TemplateMatchPair otherPair = (TemplateMatchPair) o;
			equals = this.matchA.getAtomicSignature().equals(otherPair.getMatchA().getAtomicSignature())
					&& this.matchB.getAtomicSignature().equals(otherPair.getMatchB().getAtomicSignature())
					|| this.matchA.getAtomicSignature().equals(otherPair.getMatchB().getAtomicSignature())
							&& this.matchB.getAtomicSignature().equals(otherPair.getMatchA().getAtomicSignature());
		}

		return equals;
	}

	@Override
	public int hashCode() {
		// Symmetric in A and B, matching equals.
		return this.matchA.getAtomicSignature().hashCode() + this.matchB.getAtomicSignature().hashCode();
	}

	/**
	 * Maps the template bridge so that the midpoint of A_star and B_star lands on the midpoint of
	 * A and B, and its A_star to B_star direction lines up with A to B. There is no scaling, so
	 * only the midpoints coincide. Each pair of points must be distinct, or normalize gets a zero
	 * vector. With the values in main, the targets' midpoint is (5,0,0), the rotation is the
	 * identity, and A_star lands at (4,0,0), B_star at (6,0,0).
	 */
	public static Matrix4d calculateTransformation(Vector3d A, Vector3d B, Vector3d A_star, Vector3d B_star) {
		// Compute midpoints
		Vector3d targetMid = new Vector3d(A).add(B).mul(0.5);
		Vector3d structureMid = new Vector3d(A_star).add(B_star).mul(0.5);

		// Compute direction vectors
		Vector3d targetDir = new Vector3d(B).sub(A).normalize();
		Vector3d structureDir = new Vector3d(B_star).sub(A_star).normalize();

		// Get rotation quaternion that takes structureDir to targetDir
		Quaterniond rotation = new Quaterniond().rotateTo(structureDir, targetDir);

		// Build transformation: translate to target midpoint * rotate * translate
		// structure midpoint to origin
		Matrix4d transform = new Matrix4d();
		// JOML multiplies on the right, so points take the last translate first: move to the
		// origin, then rotate, then move to the target midpoint.
		transform.identity().translate(targetMid).rotate(rotation).translate(new Vector3d(structureMid).negate());

		return transform;
	}

	public static void main(String[] args) {
		Vector3d A = new Vector3d(0, 0, 0);
		Vector3d B = new Vector3d(10, 0, 0);
		Vector3d A_star = new Vector3d(-1, 0, 0);
		Vector3d B_star = new Vector3d(1, 0, 0);

		Matrix4d transform = calculateTransformation(A, B, A_star, B_star);
		System.out.println("Transformation matrix:");
		System.out.println(transform);

		// Verify:
		Vector3d transformedAStar = new Vector3d();
		Vector3d transformedBStar = new Vector3d();
		transform.transformPosition(A_star, transformedAStar);
		transform.transformPosition(B_star, transformedBStar);

		System.out.println("Transformed A*: " + transformedAStar); // should be ~A
		System.out.println("Transformed B*: " + transformedBStar); // should be ~B
	}

	/**
	 * Atoms are copied before bonds so every bond end inside the group already has a polymer atom.
	 * Mappings are added to the caller's maps, so by-product groups share one pair of maps.
	 */
	private void insertSubGraph(ChemicalSample templateSample, ChemicalSample polymerSample, PartRef templateGroupRef,
			Matrix4d transform, Map<PartRef, PartRef> atomMapping, Map<PartRef, PartRef> bondMapping,
			Map<PartRef, PartRef> externalAtomMapping) {

		// Copy all atoms in the sub-graph and collect the mapping between
		// template and polymer chemical sample atoms:
		PartRef[] templateAtomRefs = templateSample.getConnectorsTable().getConnectedObjects(templateGroupRef,
				DataDictionary.ATOMID);
		for (PartRef templateAtomRef : templateAtomRefs) {

			// Calculate new atom's location in the polymer chemical sample:
			Vector3d location = new Vector3d(templateSample.getAtomsTable().getXYZ(templateAtomRef));
			transform.transformPosition(location);
			double[] coords = { location.x(), location.y(), location.z() };

			// Copy the template atom into new position in the polymer chemical sample:
			PartRef polymerAtomRef = templateSample.getAtomsTable().copyAtomInto(templateAtomRef, polymerSample, coords);

			// Store the mapping between template and polymer chem sample atoms:
			atomMapping.put(templateAtomRef, polymerAtomRef);
		}

		// Copy all bonds in the sub-graph into the polymer chemical sample:
		PartRef[] templateBondRefs = templateSample.getConnectorsTable().getConnectedObjects(templateGroupRef,
				DataDictionary.BONDID);
		for (PartRef templateBondRef : templateBondRefs) {

			// Figure out the right atom refs in the polymer chemical sample so that we can
			// create and connect the bond in that chemical sample:
			NameID bondType = templateSample.getBondsTable().getBondType(templateBondRef);
			PartRef[] templateBondEnds = templateSample.getBondsTable().getBondEnds(templateBondRef);
			// A bond end outside the group is looked up in externalAtomMapping. For the bridge
			// this links to the matched polymer atoms; for by-products that map is empty, so all
			// their bond ends must lie inside the group.
			PartRef polymerEnd1 = atomMapping.getOrDefault(templateBondEnds[0],
					externalAtomMapping.get(templateBondEnds[0]));
			PartRef polymerEnd2 = atomMapping.getOrDefault(templateBondEnds[1],
					externalAtomMapping.get(templateBondEnds[1]));
			if (polymerEnd1 == null || polymerEnd2 == null) {
				throw new RuntimeException("Internal error: cannot locate atoms for bond " + templateBondRef);
			}
			PartRef polymerBondRef = polymerSample.bondAtoms(polymerEnd1, polymerEnd2, bondType);

			// Store the template-polymer chemical sample bond refs mapping:
			bondMapping.put(templateBondRef, polymerBondRef);
		}
	}

	/**
	 * Keys are the template connection atoms, and values are the polymer atoms each match maps
	 * them to.
	 */
	private Map<PartRef, PartRef> createConnectionAtomMapping(ConnectionPointMatch cpA, ConnectionPointMatch cpB) {
		Map<PartRef, PartRef> map = new HashMap<>(2);
		map.put(cpA.getAtomRef(), this.matchA.getTemplateStarAtomMapped(cpA.getAtomRef()));
		map.put(cpB.getAtomRef(), this.matchB.getTemplateStarAtomMapped(cpB.getAtomRef()));
		return map;
	}
}
