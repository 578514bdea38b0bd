package com.welvitix.chemicalsample;

import java.util.ArrayList;
import java.util.List;

import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * Least-squares superposition of atoms: fits probe atoms onto target atoms (Kabsch), moves the
 * probe's molecule and records the RMS error as a superposition row.
 */
public class SuperimposeEngine {

	/** Makes an engine. */
	public SuperimposeEngine() {
	}

	/**
	 * Superimposes atom pairs: the first half of atoms are probe atoms, the second half their
	 * targets, in the same order.
	 * @param cs the sample
	 * @param atoms probe atoms then target atoms
	 * @param selFlag flag marking the probe's molecule (extended from the probe atoms)
	 * @param workFlag scratch flag
	 * @param move move the probe molecule (false: only measure the RMS)
	 * @return the superposition row, or null when fewer than one pair
	 */
	public PartRef superimpose(ChemicalSample cs, PartRef[] atoms, SelFlag selFlag, SelFlag workFlag, boolean move) {
		int n = atoms == null ? 0 : atoms.length / 2;
		if (n < 1) {
			return null;
		}
		PartRef[] probe = new PartRef[n];
		PartRef[] target = new PartRef[n];
		System.arraycopy(atoms, 0, probe, 0, n);
		System.arraycopy(atoms, n, target, 0, n);
		List<PartRef> moving = new ArrayList<>();
		if (move) {
			Atoms a = cs.getAtomsTable();
			a.clearAllSelectionFlag(workFlag);
			for (PartRef p : probe) {
				a.getDFlagProperty().setSelectionFlag(p, workFlag);
			}
			cs.extendSelectionToMolecules(workFlag);
			for (PartRef t : target) {
				if (a.isSelected(t, workFlag)) {
					// probe and target in one molecule: move only the probe atoms
					a.clearAllSelectionFlag(workFlag);
					for (PartRef p : probe) {
						a.getDFlagProperty().setSelectionFlag(p, workFlag);
					}
					break;
				}
			}
			for (PartRef x : a.getSelectedPartRefs(workFlag)) {
				moving.add(x);
			}
			a.clearAllSelectionFlag(workFlag);
		}
		return fit(cs, probe, target, moving, move);
	}

	private PartRef fit(ChemicalSample cs, PartRef[] probe, PartRef[] target, List<PartRef> moving, boolean move) {
		Atoms a = cs.getAtomsTable();
		int n = probe.length;
		double[][] src = new double[n][];
		double[][] dst = new double[n][];
		for (int i = 0; i < n; i++) {
			src[i] = a.getAtomXYZ(probe[i]);
			dst[i] = a.getAtomXYZ(target[i]);
			if (src[i] == null || dst[i] == null) {
				return null;
			}
		}
		double[][] t = new double[4][4];
		double[] rms = new double[1];
		Cmu.bestVRotation(src, dst, n, true, t, null, rms);
		if (move) {
			for (PartRef x : moving) {
				double[] p = a.getAtomXYZ(x);
				Cmu.RTSPoint(p, t, p);
				a.setAtomXYZ(x, p);
			}
		} else {
			rms[0] = 0;
			for (int i = 0; i < n; i++) {
				double d = Cmu.pDist(src[i], dst[i]);
				rms[0] += d * d;
			}
			rms[0] = Math.sqrt(rms[0] / n);
		}
		PartRef[] all = new PartRef[2 * n];
		System.arraycopy(probe, 0, all, 0, n);
		System.arraycopy(target, 0, all, n, n);
		return cs.getSuperpositionLabelTable().addSuperposition(all, rms[0]);
	}

	private PartRef[][] pairs(Groups groups, PartRef probe, PartRef target, boolean excludeHydrogens) {
		Atoms a = groups.getChemicalSample().getAtomsTable();
		PartRef[] pa = groups.getGroupAtomsInOrder(probe);
		PartRef[] ta = groups.getGroupAtomsInOrder(target);
		List<PartRef> p = new ArrayList<>();
		List<PartRef> t = new ArrayList<>();
		for (PartRef x : pa) {
			if (excludeHydrogens && a.getAtomicNumber(x) == 1) {
				continue;
			}
			String name = a.getAtomName(x);
			for (PartRef y : ta) {
				if (!t.contains(y) && a.getAtomName(y).equals(name) && a.getAtomicNumber(y) == a.getAtomicNumber(x)) {
					p.add(x);
					t.add(y);
					break;
				}
			}
		}
		if (p.isEmpty()) {
			for (int i = 0; i < Math.min(pa.length, ta.length); i++) {
				if (!excludeHydrogens || a.getAtomicNumber(pa[i]) != 1) {
					p.add(pa[i]);
					t.add(ta[i]);
				}
			}
		}
		return new PartRef[][] { p.toArray(new PartRef[0]), t.toArray(new PartRef[0]) };
	}

	/**
	 * Superimposes one group onto another (atoms paired by name and element, else by order) and
	 * moves the probe group.
	 * @param groups the group table
	 * @param probe the group that moves
	 * @param target the group fitted to
	 * @return the superposition row, or null
	 */
	public PartRef superimpose(Groups groups, PartRef probe, PartRef target) {
		return superimpose(groups, probe, target, null);
	}

	/**
	 * As {@link #superimpose(Groups, PartRef, PartRef)}; atoms carrying flag move with the probe.
	 * @param groups the group table
	 * @param probe the group that moves
	 * @param target the group fitted to
	 * @param flag flag of further atoms that move along (may be null)
	 * @return the superposition row, or null
	 */
	public PartRef superimpose(Groups groups, PartRef probe, PartRef target, SelFlag flag) {
		PartRef[][] p = pairs(groups, probe, target, false);
		if (p[0].length == 0) {
			return null;
		}
		ChemicalSample cs = groups.getChemicalSample();
		List<PartRef> moving = new ArrayList<>(java.util.Arrays.asList(groups.getGroupAtoms(probe)));
		if (flag != null) {
			for (PartRef x : cs.getAtomsTable().getSelectedPartRefs(flag)) {
				if (!moving.contains(x)) {
					moving.add(x);
				}
			}
		}
		return fit(cs, p[0], p[1], moving, true);
	}

	/**
	 * Measures the RMS difference of two groups without moving them.
	 * @param groups the group table
	 * @param probe one group
	 * @param target the other
	 * @param excludeHydrogens leave hydrogens out
	 * @return the superposition row, or null
	 */
	public PartRef measureRMS(Groups groups, PartRef probe, PartRef target, boolean excludeHydrogens) {
		PartRef[][] p = pairs(groups, probe, target, excludeHydrogens);
		if (p[0].length == 0) {
			return null;
		}
		return fit(groups.getChemicalSample(), p[0], p[1], new ArrayList<>(), false);
	}
}
