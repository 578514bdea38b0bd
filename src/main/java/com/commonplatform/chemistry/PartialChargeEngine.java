package com.commonplatform.chemistry;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.welvitix.chemicalsample.AtomHybrid;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.DoubleProperty;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.datadictionary.NameID;

/**
 * Partial charges by partial equalization of orbital electronegativity (Gasteiger and Marsili):
 * each atom's electronegativity is a + b q + c q^2 for its element and hybridization; charge
 * flows along every bond from the less to the more electronegative end, damped by half in each
 * of six cycles. The charges sum to the net formal charge. They are written to the atoms'
 * Gasteiger charge column "gchrg" and partial charge column "pchrg".
 */
public class PartialChargeEngine {

	private static final Logger logger = LogManager.getLogger(PartialChargeEngine.class);

	/** Number of equalization cycles. */
	private static final int CYCLES = 6;
	/** Electronegativity of the hydrogen cation (the denominator for hydrogen). */
	private static final double HYDROGEN_CATION = 20.02;

	private final ChemicalSample m_sample;
	private double[] m_charges = new double[0];
	private boolean m_allParameterized = true;

	/**
	 * @param cs the sample
	 */
	public PartialChargeEngine(ChemicalSample cs) {
		m_sample = cs;
	}

	/** Computes the charges and writes them to the sample. */
	public void evaluatePartialCharges() {
		if (m_sample == null || m_sample.getAtomsTable() == null || m_sample.getAtomsTable().size() == 0) {
			return;
		}
		MolecularGraph g = new MolecularGraph();
		g.setUpStructure(m_sample, SelFlag.NULL);
		m_charges = compute(g);
		Atoms atoms = m_sample.getAtomsTable();
		DoubleProperty gchrg = (DoubleProperty) atoms.getOrMakeProperty("gchrg");
		for (int i = 0; i < g.atomCount(); i++) {
			double q = Math.round(m_charges[i] * 1e5) / 1e5;
			gchrg.set(g.m_atoms[i], q);
			atoms.setPartialCharge(g.m_atoms[i], q);
		}
		if (!m_allParameterized) {
			logger.info("Some atoms have no Gasteiger parameters; their charge only follows their neighbours");
		}
	}

	/**
	 * @param g the graph
	 * @return the Gasteiger charge of every atom
	 */
	double[] compute(MolecularGraph g) {
		int n = g.atomCount();
		double[][] p = new double[n][];
		double[] q = new double[n];
		m_allParameterized = true;
		for (int i = 0; i < n; i++) {
			p[i] = parameters(g.m_anum[i], g.hybridFromBonds(i));
			if (p[i] == null) {
				m_allParameterized = false;
			}
			q[i] = g.m_charge[i];
		}
		double damp = 1.0;
		double[] chi = new double[n];
		for (int cycle = 0; cycle < CYCLES; cycle++) {
			damp *= 0.5;
			for (int i = 0; i < n; i++) {
				chi[i] = p[i] == null ? Double.NaN : p[i][0] + p[i][1] * q[i] + p[i][2] * q[i] * q[i];
			}
			double[] dq = new double[n];
			for (int k = 0; k < g.m_bondEnds.length; k++) {
				int i = g.m_bondEnds[k][0];
				int j = g.m_bondEnds[k][1];
				if (p[i] == null || p[j] == null || g.effectiveOrder(k) == 0) {
					continue;
				}
				// electrons flow to the more electronegative end
				int donor = chi[i] < chi[j] ? i : j;
				int acceptor = donor == i ? j : i;
				double denom = g.m_anum[donor] == 1 ? HYDROGEN_CATION : p[donor][0] + p[donor][1] + p[donor][2];
				double flow = (chi[acceptor] - chi[donor]) / denom * damp;
				dq[donor] += flow;
				dq[acceptor] -= flow;
			}
			for (int i = 0; i < n; i++) {
				q[i] += dq[i];
			}
		}
		return q;
	}

	/** @return true when every atom of the last evaluation had parameters */
	boolean allParameterized() {
		return m_allParameterized;
	}

	/**
	 * Gasteiger-Marsili parameters a, b, c of an element in a hybridization.
	 * @return the parameters, or null for an element without them
	 */
	static double[] parameters(int anum, NameID hybrid) {
		boolean sp = hybrid == AtomHybrid.SP_Hybrid;
		boolean sp2 = hybrid == AtomHybrid.SP2_Hybrid;
		switch (anum) {
		case 1:
			return new double[] { 7.17, 6.24, -0.56 };
		case 5:
			return new double[] { 5.98, 6.82, 1.605 };
		case 6:
			return sp ? new double[] { 10.39, 9.45, 0.73 } : sp2 ? new double[] { 8.79, 9.32, 1.51 } : new double[] { 7.98, 9.18, 1.88 };
		case 7:
			return sp ? new double[] { 15.68, 11.70, -0.27 } : sp2 ? new double[] { 12.87, 11.15, 0.85 } : new double[] { 11.54, 10.82, 1.36 };
		case 8:
			return sp2 || sp ? new double[] { 17.07, 13.79, 0.47 } : new double[] { 14.18, 12.92, 1.39 };
		case 9:
			return new double[] { 14.66, 13.85, 2.31 };
		case 14:
			return new double[] { 7.30, 6.567, 0.657 };
		case 15:
			return new double[] { 8.90, 8.24, 0.96 };
		case 16:
			return sp2 ? new double[] { 10.88, 9.485, 1.325 } : new double[] { 10.14, 9.13, 1.38 };
		case 17:
			return new double[] { 11.00, 9.69, 1.35 };
		case 35:
			return new double[] { 10.08, 8.47, 1.16 };
		case 53:
			return new double[] { 9.90, 7.96, 0.96 };
		default:
			return null;
		}
	}
}
