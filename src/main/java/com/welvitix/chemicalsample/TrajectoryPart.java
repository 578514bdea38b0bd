package com.welvitix.chemicalsample;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * The trajectory table: one row per molecule (supergroup) whose path through a map is
 * collected, connected to that supergroup. The path is the molecule's centre of mass per map
 * frame, gathered as frames are processed.
 */
public class TrajectoryPart extends SamplePart {

	/** Connector type between a supergroup and its trajectory. */
	public static final int SUPERGROUP_CONNECTOR_TYPE = 0;

	private final Map<PartRef, TreeMap<Integer, double[]>> m_points = new HashMap<>();

	/**
	 * @param name the table name
	 * @param cs the sample
	 */
	public TrajectoryPart(String name, ChemicalSample cs) {
		super(name, cs);
	}

	/**
	 * @param supergroupRef a molecule
	 * @param make true to make and connect the trajectory when missing
	 * @return its trajectory, or null
	 */
	public PartRef getTrajectory(PartRef supergroupRef, boolean make) {
		Connectors con = getChemicalSample().getConnectorsTable();
		for (PartRef t : con.getConnectedObjects(supergroupRef, DataDictionary.TRAJECTORYID)) {
			if (isValid(t)) {
				return t;
			}
		}
		if (!make) {
			return null;
		}
		PartRef t = addNewPart();
		con.connect(supergroupRef, t, SUPERGROUP_CONNECTOR_TYPE);
		return t;
	}

	/**
	 * Records, for every molecule that collects trajectory data, its centre of mass in the
	 * sample's current coordinates as the point of a frame. The caller has set the sample to that
	 * frame.
	 * @param frame the frame index
	 * @param map the map (its sample is this part's sample)
	 */
	public void processFrame(int frame, IMap map) {
		ChemicalSample cs = getChemicalSample();
		Supergroups sg = cs.getSupergroups();
		for (int i = 0; i < sg.size(); i++) {
			PartRef sgRef = sg.getPartRef(i);
			if (!sg.isCollectTrajectoryData(sgRef)) {
				continue;
			}
			double[] com = centerOfMass(cs, sg.getMembers(sgRef));
			if (com != null) {
				PartRef t = getTrajectory(sgRef, true);
				m_points.computeIfAbsent(t, k -> new TreeMap<>()).put(frame, com);
			}
		}
	}

	private static double[] centerOfMass(ChemicalSample cs, PartRef[] groups) {
		Atoms atoms = cs.getAtomsTable();
		Groups groupTable = cs.getGroups();
		double[] sum = new double[3];
		double total = 0;
		for (PartRef g : groups) {
			for (PartRef a : groupTable.getGroupAtoms(g)) {
				Double m = atoms.getMass(a, true);
				double mass = m != null && m > 0 ? m : 1.0;
				double[] xyz = atoms.getAtomXYZ(a);
				for (int k = 0; k < 3; k++) {
					sum[k] += mass * xyz[k];
				}
				total += mass;
			}
		}
		if (total == 0) {
			return null;
		}
		return new double[] { sum[0] / total, sum[1] / total, sum[2] / total };
	}

	/**
	 * @param frame a frame index
	 * @return true when a molecule collecting trajectory data has no point for that frame
	 */
	public boolean isFrameMissing(int frame) {
		ChemicalSample cs = getChemicalSample();
		Supergroups sg = cs.getSupergroups();
		for (int i = 0; i < sg.size(); i++) {
			PartRef sgRef = sg.getPartRef(i);
			if (sg.isCollectTrajectoryData(sgRef)) {
				PartRef t = getTrajectory(sgRef, false);
				TreeMap<Integer, double[]> pts = t == null ? null : m_points.get(t);
				if (pts == null || !pts.containsKey(frame)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * @param trajectoryRef a trajectory
	 * @return its points by frame (a copy), empty when none
	 */
	public TreeMap<Integer, double[]> getPoints(PartRef trajectoryRef) {
		TreeMap<Integer, double[]> pts = m_points.get(trajectoryRef);
		return pts == null ? new TreeMap<>() : new TreeMap<>(pts);
	}

	@Override
	protected void copyExtraInto(SamplePart copy) {
		for (Map.Entry<PartRef, TreeMap<Integer, double[]>> e : m_points.entrySet()) {
			((TrajectoryPart) copy).m_points.put(e.getKey(), new TreeMap<>(e.getValue()));
		}
	}

	@Override
	public void deleteAll() {
		super.deleteAll();
		m_points.clear();
	}
}
