package com.commonplatform.dataio;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * A potential function type of the MD potential library (FuncType.dat): its ID, name, formula,
 * number of atoms, the bonds between those atoms (1-based pairs) and its parameter names.
 */
public class PotentialFunctionInfo {

	/** Format of parameter values in library files (scientific, seven decimals). */
	public static final NumberFormat formatter = new DecimalFormat("0.0000000E00", DecimalFormatSymbols.getInstance(Locale.US));

	private final int m_id;
	private final String m_name;
	private final String m_formula;
	private final int m_atomsCount;
	private final int[][] m_bonds;
	private final String[] m_parameterNames;

	/**
	 * @param id the function ID
	 * @param name the function name
	 * @param formula the formula text
	 * @param atomsCount the number of atoms the function spans
	 * @param bonds the bonds, 1-based atom positions
	 * @param parameterNames the parameter names
	 */
	public PotentialFunctionInfo(int id, String name, String formula, int atomsCount, int[][] bonds, String[] parameterNames) {
		m_id = id;
		m_name = name;
		m_formula = formula;
		m_atomsCount = atomsCount;
		m_bonds = bonds;
		m_parameterNames = parameterNames;
	}

	/** The function ID. */
	public int getID() {
		return m_id;
	}

	/** The function name. */
	public String getName() {
		return m_name;
	}

	/** The formula text. */
	public String getFormula() {
		return m_formula;
	}

	/** The number of atoms. */
	public int getAtomsCount() {
		return m_atomsCount;
	}

	/** The number of bonds. */
	public int getBondsCount() {
		return m_bonds.length;
	}

	/** The bonds, 1-based atom positions. */
	public int[][] getBonds() {
		return m_bonds;
	}

	/** The number of parameters. */
	public int getParametersCount() {
		return m_parameterNames.length;
	}

	/** The parameter names. */
	public String[] getParameterNames() {
		return m_parameterNames;
	}

	/** The name, as the lists show it. */
	@Override
	public String toString() {
		return m_name;
	}
}
