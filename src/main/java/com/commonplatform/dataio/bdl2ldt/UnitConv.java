package com.commonplatform.dataio.bdl2ldt;

/**
 * Conversion factors between LAMMPS "lj" reduced units and the MD engine's units (Angstrom, amu,
 * kcal/mol, K, atm, fs), for a Kremer-Grest model of bead size sigma, bead mass m and energy
 * epsilon. setType(from, to) chooses the direction; a value in the "from" units times a factor
 * gives the value in the "to" units.
 */
public class UnitConv {

	/** The unit systems. */
	public enum UL_TYPE {
		/** LAMMPS reduced (lj) units. */
		LJ,
		/** The MD engine's units. */
		ME
	}

	private static final double BOLTZMANN = 1.380649e-23; // J/K
	private static final double AVOGADRO = 6.02214076e23;
	private static final double ANGSTROM = 1e-10;
	private static final double AMU = 1.66053906660e-27; // kg
	private static final double ATM = 101325.0; // Pa
	private static final double KCAL_MOL = 4184.0 / AVOGADRO; // J

	private final double m_sigma;
	private final double m_mass;
	private final double m_epsilon;
	private boolean m_toME = true;

	/**
	 * @param sigma the length unit (Angstrom)
	 * @param mass the bead mass (amu)
	 * @param epsilonJ the energy unit (J)
	 */
	public UnitConv(Double sigma, Double mass, double epsilonJ) {
		m_sigma = sigma == null ? 1.0 : sigma;
		m_mass = mass == null ? 1.0 : mass;
		m_epsilon = epsilonJ;
	}

	/** Chooses the direction of the factors. */
	public void setType(UL_TYPE from, UL_TYPE to) {
		m_toME = from == UL_TYPE.LJ && to == UL_TYPE.ME;
		if (from == to) {
			throw new IllegalArgumentException("Conversion between the same units");
		}
	}

	private double factor(double ljInME) {
		return m_toME ? ljInME : 1.0 / ljInME;
	}

	/** Length: sigma in Angstrom. */
	public double getLengthFactor() {
		return factor(m_sigma);
	}

	/** Energy: epsilon in kcal/mol. */
	public double getEnergyFactor() {
		return factor(m_epsilon / KCAL_MOL);
	}

	/** Temperature: epsilon / kB in K. */
	public double getTemperatureFactor() {
		return factor(m_epsilon / BOLTZMANN);
	}

	/** Pressure: epsilon / sigma^3 in atm. */
	public double getPressureFactor() {
		double sigma = m_sigma * ANGSTROM;
		return factor(m_epsilon / (sigma * sigma * sigma) / ATM);
	}

	/** Time: sigma * sqrt(m / epsilon) in fs. */
	public double getTimeFactor() {
		return factor(m_sigma * ANGSTROM * Math.sqrt(m_mass * AMU / m_epsilon) * 1e15);
	}
}
