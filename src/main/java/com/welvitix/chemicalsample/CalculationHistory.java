package com.welvitix.chemicalsample;

import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.NameID;
import com.welvitix.chemicalsample.datadictionary.PartRef;

/** The table of calculations run on the sample (source, comment, date, energy, dipole). */
public class CalculationHistory extends SamplePart {

	private static final long serialVersionUID = 1L;

	/**
	 * @param name table name ("calculation_history")
	 * @param cs the sample
	 */
	public CalculationHistory(String name, ChemicalSample cs) {
		super(name == null ? "calculation_history" : name, cs);
	}

	/** @return the latest calculation, or null */
	public PartRef getMostRecent() {
		return size() == 0 ? null : getPartRef(size() - 1);
	}

	/** @param calc a calculation @return its source (engine name), or null */
	public String getCalcSource(PartRef calc) {
		return getOrMakeProperty("calc_source").getAsString(calc);
	}

	/** @param calc a calculation @param source its source */
	public void setCalcSource(PartRef calc, NameID source) {
		((NameProperty) getOrMakeProperty("calc_source")).set(calc, source);
	}

	/** @param calc a calculation @return its comment, or null */
	public String getCalcComment(PartRef calc) {
		return getOrMakeProperty("calc_comment").getAsString(calc);
	}

	/** @param calc a calculation @return its energy, or null */
	public Double getCalcEnergy(PartRef calc) {
		return ((DoubleProperty) getOrMakeProperty(DataDictionary.CALC_ENERGY)).getAsDouble(calc);
	}

	/** @param calc a calculation @return its dipole moment, or null */
	public Double getDipoleMoment(PartRef calc) {
		return ((DoubleProperty) getOrMakeProperty("dipole")).getAsDouble(calc);
	}

	/** @param calc a calculation @return its dipole vector, or null */
	public double[] getDipoleVector(PartRef calc) {
		return ((DoubleProperty) getOrMakeProperty("dipoleVector")).getAsDoubles(calc);
	}
}
