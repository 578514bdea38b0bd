package com.welvitix.chemicalsample;

import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * The superposition table: one row per superposition, with its RMS error, linked to the atoms
 * that were fitted.
 */
public class SuperpositionLabel extends SamplePart {

	private static final long serialVersionUID = 1L;

	/**
	 * @param name table name ("superposition")
	 * @param cs the sample
	 */
	public SuperpositionLabel(String name, ChemicalSample cs) {
		super(name == null ? "superposition" : name, cs);
	}

	/**
	 * Records a superposition.
	 * @param atoms the fitted atoms
	 * @param rms the RMS error
	 * @return the new row
	 */
	public PartRef addSuperposition(PartRef[] atoms, double rms) {
		PartRef l = addNewPart();
		((DoubleProperty) getOrMakeProperty("rms")).set(l, rms);
		for (PartRef a : atoms) {
			getChemicalSample().getConnectorsTable().connect(l, a, 0);
		}
		return l;
	}

	/** @param label a superposition @return its RMS error (NaN when none) */
	public double getRMSValue(PartRef label) {
		Double d = ((DoubleProperty) getOrMakeProperty("rms")).getAsDouble(label);
		return d == null ? Double.NaN : d;
	}

	/** @param label a superposition @return its atoms */
	public PartRef[] getAtoms(PartRef label) {
		return getChemicalSample().getConnectorsTable().getConnectedObjectsInConnectorOrder(label, DataDictionary.ATOMID);
	}

	/** @param label a superposition whose atoms are selected */
	public void selectAtoms(PartRef label) {
		for (PartRef a : getAtoms(label)) {
			getChemicalSample().getAtomsTable().selectPart(a);
		}
	}

	/** @param label a superposition whose atoms are unselected */
	public void unSelectAtoms(PartRef label) {
		for (PartRef a : getAtoms(label)) {
			getChemicalSample().getAtomsTable().getDFlagProperty().clearSelectionFlag(a, SelFlag.USELECT);
		}
	}
}
