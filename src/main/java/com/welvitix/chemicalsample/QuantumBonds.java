package com.welvitix.chemicalsample;

import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;

/** The table of bonds computed from a quantum calculation (bond orders between atoms). */
public class QuantumBonds extends SamplePart {

	private static final long serialVersionUID = 1L;

	/**
	 * @param name table name ("quantum_bond")
	 * @param cs the sample
	 */
	public QuantumBonds(String name, ChemicalSample cs) {
		super(name == null ? "quantum_bond" : name, cs);
	}

	/** @param bond a quantum bond @return its two atoms */
	public PartRef[] getBondEnds(PartRef bond) {
		return getChemicalSample().getConnectorsTable().getConnectedObjectsInConnectorOrder(bond, DataDictionary.ATOMID);
	}

	@Override
	public String getPartRefLabel(PartRef ref) {
		PartRef[] e = getBondEnds(ref);
		return e.length == 2 ? getChemicalSample().getPartRefLabel(e[0]) + "-" + getChemicalSample().getPartRefLabel(e[1])
				: super.getPartRefLabel(ref);
	}

}
