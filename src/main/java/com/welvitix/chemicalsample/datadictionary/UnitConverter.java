package com.welvitix.chemicalsample.datadictionary;

import java.util.HashMap;
import java.util.Map;

/**
 * Converts values between units named by {@link NameID}s. Each unit has a dimension and a factor
 * to the SI unit of that dimension.
 */
public class UnitConverter {

	/** Length units. */
	public static final NameID ANGSTROM = NameID.getNameID("angstrom");
	public static final NameID NANOMETER = NameID.getNameID("nm");
	public static final NameID BOHR = NameID.getNameID("bohr");
	public static final NameID METRE = NameID.getNameID("m");
	/** Pressure units. */
	public static final NameID PASCAL = NameID.getNameID("Pa");
	public static final NameID GPA = NameID.getNameID("GPa");
	public static final NameID ATM = NameID.getNameID("atm");
	public static final NameID BAR = NameID.getNameID("bar");
	/** Energy units. */
	public static final NameID JOULE = NameID.getNameID("J");
	public static final NameID ENERGY_AU = NameID.getNameID("hartree");
	public static final NameID EV = NameID.getNameID("eV");
	public static final NameID KCAL_MOL = NameID.getNameID("kcal/mol");
	public static final NameID KJ_MOL = NameID.getNameID("kJ/mol");
	/** Velocity units. */
	public static final NameID METRE_SECOND = NameID.getNameID("m/s");
	public static final NameID ANGSTROM_FS = NameID.getNameID("angstrom/fs");
	/** Angles. */
	public static final NameID DEGREE = NameID.getNameID("degree");
	public static final NameID RADIAN = NameID.getNameID("radian");

	private static final double AVOGADRO = 6.02214076e23;
	private static UnitConverter s_instance;

	private final Map<NameID, double[]> m_units = new HashMap<>();

	private UnitConverter() {
		unit(ANGSTROM, 1, 1e-10);
		unit(NANOMETER, 1, 1e-9);
		unit(BOHR, 1, 0.529177210903e-10);
		unit(METRE, 1, 1);
		unit(PASCAL, 2, 1);
		unit(GPA, 2, 1e9);
		unit(ATM, 2, 101325);
		unit(BAR, 2, 1e5);
		unit(JOULE, 3, 1);
		unit(ENERGY_AU, 3, 4.3597447222071e-18);
		unit(EV, 3, 1.602176634e-19);
		unit(KCAL_MOL, 3, 4184.0 / AVOGADRO);
		unit(KJ_MOL, 3, 1000.0 / AVOGADRO);
		unit(METRE_SECOND, 4, 1);
		unit(ANGSTROM_FS, 4, 1e5);
		unit(DEGREE, 5, Math.PI / 180.0);
		unit(RADIAN, 5, 1);
	}

	private void unit(NameID name, int dimension, double factor) {
		m_units.put(name, new double[] { dimension, factor });
	}

	/** @return the one converter */
	public static synchronized UnitConverter getInstance() {
		if (s_instance == null) {
			s_instance = new UnitConverter();
		}
		return s_instance;
	}

	/**
	 * Factor that turns a value in one unit into the other.
	 * @param from unit of the value
	 * @param to wanted unit
	 * @return the multiplier; 1 when the units are equal, unknown or of different dimensions
	 */
	public double getCoefficient(NameID from, NameID to) {
		if (from == to) {
			return 1.0;
		}
		double[] f = m_units.get(from);
		double[] t = m_units.get(to);
		if (f == null || t == null || f[0] != t[0]) {
			return 1.0;
		}
		return f[1] / t[1];
	}

	/**
	 * Converts a value.
	 * @param from unit of the value
	 * @param value the value
	 * @param to wanted unit
	 * @return the value in unit to
	 */
	public double convertValue(NameID from, double value, NameID to) {
		return value * getCoefficient(from, to);
	}
}
