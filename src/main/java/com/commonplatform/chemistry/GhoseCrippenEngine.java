package com.commonplatform.chemistry;

import java.lang.reflect.Field;

import javax.vecmath.Point3d;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.openscience.cdk.aromaticity.Aromaticity;
import org.openscience.cdk.aromaticity.ElectronDonation;
import org.openscience.cdk.aromaticity.Kekulization;
import org.openscience.cdk.graph.Cycles;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.interfaces.IChemObjectBuilder;
import org.openscience.cdk.interfaces.IPseudoAtom;
import org.openscience.cdk.qsar.DescriptorValue;
import org.openscience.cdk.qsar.descriptors.molecular.ALOGPDescriptor;
import org.openscience.cdk.qsar.result.DoubleArrayResult;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;

import com.welvitix.chemicalsample.BondType;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.PeriodicTable;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.datadictionary.NameID;

/**
 * Ghose-Crippen atom contributions to the octanol-water partition coefficient (log P) and the
 * molar refractivity: every atom (hydrogens included; missing hydrogens are completed from the
 * valences) gets its Ghose-Crippen type and values, computed with the CDK's ALOGP typing. The
 * engine also gives the hydrophobic dipole, the vector sum of the atoms' log P contributions
 * placed at their positions.
 */
public class GhoseCrippenEngine {

	private static final Logger logger = LogManager.getLogger(GhoseCrippenEngine.class);

	private ChemicalSample m_sample;
	private MolecularGraph m_graph;
	/** log P contribution of each atom of the graph (hydrogens added for the typing included). */
	private double[] m_logP = new double[0];
	/** molar refractivity contribution of each atom of the graph. */
	private double[] m_mr = new double[0];
	/** Positions of the atoms typed (the sample's atoms first, added hydrogens after). */
	private double[][] m_xyz = new double[0][];
	private boolean m_allParameterized = true;
	private double m_totalLogP = Double.NaN;
	private double m_totalMR = Double.NaN;

	/**
	 * @param cs the sample
	 */
	public GhoseCrippenEngine(ChemicalSample cs) {
		m_sample = cs;
	}

	/**
	 * Types the atoms of a sample and computes their contributions.
	 * @param cs the sample
	 */
	public void setUpStructure(ChemicalSample cs) {
		m_sample = cs;
		m_graph = new MolecularGraph();
		m_graph.setUpStructure(cs, SelFlag.NULL);
		compute();
	}

	private void ensureSetUp() {
		if (m_graph == null && m_sample != null) {
			setUpStructure(m_sample);
		}
	}

	/**
	 * @param flag atoms counted (NULL: every atom)
	 * @return the magnitude of the hydrophobic dipole (sum of log P contributions times positions
	 *         relative to the centre of the atoms), or null for an empty sample
	 */
	public Double getHydrophobicDipole(SelFlag flag) {
		ensureSetUp();
		if (m_graph == null || m_graph.atomCount() == 0 || m_logP.length == 0) {
			return null;
		}
		boolean[] in = counted(flag);
		double[] centre = new double[3];
		int n = 0;
		for (int i = 0; i < m_xyz.length; i++) {
			if (in[i]) {
				centre = MolecularGraph.add(centre, m_xyz[i]);
				n++;
			}
		}
		if (n == 0) {
			return null;
		}
		centre = MolecularGraph.scale(centre, 1.0 / n);
		double[] dipole = new double[3];
		for (int i = 0; i < m_xyz.length; i++) {
			if (in[i]) {
				dipole = MolecularGraph.add(dipole, MolecularGraph.scale(MolecularGraph.sub(m_xyz[i], centre), m_logP[i]));
			}
		}
		return MolecularGraph.norm(dipole);
	}

	/** @return for each typed atom, whether it is counted under a flag (added hydrogens follow their atom) */
	private boolean[] counted(SelFlag flag) {
		boolean[] in = new boolean[m_xyz.length];
		int n = m_graph.atomCount();
		boolean[] base = new boolean[n];
		if (flag == null || flag == SelFlag.NULL) {
			java.util.Arrays.fill(in, true);
			return in;
		}
		for (int i = 0; i < n; i++) {
			base[i] = m_sample.getAtomsTable().getDFlagProperty()
					.flagIsSet(m_sample.getAtomsTable().IDtoIndex(m_graph.m_atoms[i]), flag);
			in[i] = base[i];
		}
		for (int i = n; i < in.length; i++) {
			in[i] = m_parent != null && m_parent[i] >= 0 && base[m_parent[i]];
		}
		return in;
	}

	/** For added hydrogens: the index of the atom they belong to. */
	private int[] m_parent;

	/** @return the total log P (NaN when it cannot be computed) */
	double getLogP() {
		ensureSetUp();
		return m_totalLogP;
	}

	/** @return the total molar refractivity (NaN when it cannot be computed) */
	double getMR() {
		ensureSetUp();
		return m_totalMR;
	}

	/** @return true when every atom has a Ghose-Crippen type */
	boolean allParameterized() {
		ensureSetUp();
		return m_allParameterized;
	}

	/** @return the log P contribution of each atom of the sample (hydrogens added for the typing folded into their atom) */
	double[] getAtomLogP() {
		ensureSetUp();
		int n = m_graph.atomCount();
		double[] out = new double[n];
		for (int i = 0; i < m_logP.length; i++) {
			int owner = i < n ? i : (m_parent != null ? m_parent[i] : -1);
			if (owner >= 0 && owner < n) {
				out[owner] += m_logP[i];
			}
		}
		return out;
	}

	/** @return the graph the contributions belong to */
	MolecularGraph getGraph() {
		ensureSetUp();
		return m_graph;
	}

	private void compute() {
		MolecularGraph g = m_graph;
		int n = g.atomCount();
		m_allParameterized = true;
		if (n == 0) {
			m_logP = new double[0];
			m_mr = new double[0];
			m_xyz = new double[0][];
			m_totalLogP = 0;
			m_totalMR = 0;
			return;
		}
		try {
			IAtomContainer mol = toContainer(g, true);
			int total = mol.getAtomCount();
			m_xyz = new double[total][];
			m_parent = new int[total];
			for (int i = 0; i < total; i++) {
				IAtom a = mol.getAtom(i);
				if (i < n) {
					m_xyz[i] = g.m_xyz[i];
					m_parent[i] = i;
				} else {
					// an added hydrogen: at its heavy atom
					m_parent[i] = -1;
					for (IAtom nb : mol.getConnectedAtomsList(a)) {
						m_parent[i] = mol.indexOf(nb);
					}
					m_xyz[i] = m_parent[i] >= 0 && m_parent[i] < n ? g.m_xyz[m_parent[i]] : new double[3];
				}
			}
			ALOGPDescriptor descriptor = new ALOGPDescriptor();
			DescriptorValue value = descriptor.calculate(mol);
			DoubleArrayResult result = (DoubleArrayResult) value.getValue();
			m_totalLogP = result.get(0);
			m_totalMR = result.get(2);
			int[] types = descriptor.alogpfrag;
			double[] fragVal = staticArray("FRAGVAL");
			double[] refracVal = staticArray("REFRACVAL");
			m_logP = new double[total];
			m_mr = new double[total];
			int typed = 0;
			for (int i = 0; i < total; i++) {
				int t = types != null && i < types.length ? types[i] : 0;
				if (t <= 0) {
					m_allParameterized = false;
					continue;
				}
				typed++;
				if (fragVal != null && t < fragVal.length) {
					m_logP[i] = fragVal[t];
				}
				if (refracVal != null && t < refracVal.length) {
					m_mr[i] = refracVal[t];
				}
			}
			if ((fragVal == null || refracVal == null) && typed > 0) {
				// per-atom values not reachable: share the totals over the typed atoms
				for (int i = 0; i < total; i++) {
					if (types[i] > 0) {
						m_logP[i] = m_totalLogP / typed;
						m_mr[i] = m_totalMR / typed;
					}
				}
			}
			if (value.getException() != null) {
				logger.debug("ALOGP: " + value.getException().getMessage());
			}
		} catch (Exception e) {
			logger.warn("Ghose-Crippen typing failed: " + e.getMessage());
			m_allParameterized = false;
			m_totalLogP = Double.NaN;
			m_totalMR = Double.NaN;
			m_logP = new double[n];
			m_mr = new double[n];
			m_xyz = g.m_xyz;
			m_parent = null;
		}
	}

	/** Reads one of the descriptor's per-type value tables. */
	private static double[] staticArray(String name) {
		try {
			Field f = ALOGPDescriptor.class.getDeclaredField(name);
			f.setAccessible(true);
			return (double[]) f.get(null);
		} catch (Exception e) {
			logger.debug("ALOGP table " + name + " not readable: " + e.getMessage());
			return null;
		}
	}

	/**
	 * Makes a CDK molecule of a graph: atoms in graph order, bonds with their orders (aromatic
	 * bonds kekulized), atom types perceived, aromaticity set.
	 * @param g the graph
	 * @param completeHydrogens add the hydrogens the valences miss (after the graph's atoms)
	 * @return the molecule
	 * @throws Exception when the CDK cannot type the molecule
	 */
	static IAtomContainer toContainer(MolecularGraph g, boolean completeHydrogens) throws Exception {
		IChemObjectBuilder builder = SilentChemObjectBuilder.getInstance();
		IAtomContainer mol = builder.newAtomContainer();
		int n = g.atomCount();
		IAtom[] atoms = new IAtom[n];
		for (int i = 0; i < n; i++) {
			int z = g.m_anum[i];
			String symbol = z > 0 && z <= PeriodicTable.MAX_ELEMENT ? PeriodicTable.getElementSymbol(z) : null;
			IAtom a = symbol == null ? builder.newInstance(IPseudoAtom.class, "R") : builder.newInstance(IAtom.class, symbol);
			a.setFormalCharge(g.m_charge[i]);
			a.setPoint3d(new Point3d(g.m_xyz[i][0], g.m_xyz[i][1], g.m_xyz[i][2]));
			a.setImplicitHydrogenCount(0);
			atoms[i] = a;
			mol.addAtom(a);
		}
		boolean aromatic = false;
		for (int k = 0; k < g.m_bondEnds.length; k++) {
			NameID t = g.m_bondType[k];
			if (t == BondType.Coord || t == BondType.Weak) {
				continue;
			}
			IBond.Order order = t == BondType.Double ? IBond.Order.DOUBLE
					: t == BondType.Triple ? IBond.Order.TRIPLE : t == BondType.Quadruple ? IBond.Order.QUADRUPLE : IBond.Order.SINGLE;
			IBond b = builder.newInstance(IBond.class, atoms[g.m_bondEnds[k][0]], atoms[g.m_bondEnds[k][1]], order);
			if (t == BondType.Aromatic) {
				b.setOrder(IBond.Order.UNSET);
				b.setIsAromatic(true);
				atoms[g.m_bondEnds[k][0]].setIsAromatic(true);
				atoms[g.m_bondEnds[k][1]].setIsAromatic(true);
				aromatic = true;
			}
			mol.addBond(b);
		}
		if (aromatic) {
			try {
				Kekulization.kekulize(mol);
			} catch (Exception e) {
				logger.debug("kekulization failed: " + e.getMessage());
				for (IBond b : mol.bonds()) {
					if (b.getOrder() == IBond.Order.UNSET) {
						b.setOrder(IBond.Order.SINGLE);
					}
				}
			}
		}
		if (completeHydrogens) {
			for (int i = 0; i < n; i++) {
				int want = Beautifier.wantedHydrogens(g, i);
				int missing = want - g.hydrogenCount(i);
				atoms[i].setImplicitHydrogenCount(Math.max(0, missing));
			}
		}
		AtomContainerManipulator.percieveAtomTypesAndConfigureAtoms(mol);
		if (completeHydrogens) {
			for (int i = 0; i < n; i++) {
				int want = Beautifier.wantedHydrogens(g, i);
				atoms[i].setImplicitHydrogenCount(Math.max(0, want - g.hydrogenCount(i)));
			}
			AtomContainerManipulator.convertImplicitToExplicitHydrogens(mol);
		}
		new Aromaticity(ElectronDonation.daylight(), Cycles.or(Cycles.all(), Cycles.all(6))).apply(mol);
		return mol;
	}
}
