package com.welvitix.workspace.crosslink;

import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * Represents atoms of a PartRef type matched to positions of end groups in the template.
 */
public class ConnectionPointMatch {

	private PartRef atomRef;
	private PartRef bondRef;
	private PartRef connAtomRef;

	/**
	 * @param atomRef - reference to atom(s) of end group position.
	 * @param bondRef - reference to bond(es) connecting atoms of end group to main chain.
	 * @param chemicalSample - template sample.
	 */
	public ConnectionPointMatch(PartRef atomRef, PartRef bondRef, ChemicalSample chemicalSample) {
		this.atomRef = atomRef;
		this.bondRef = bondRef;
		// The connected atom is looked up once here, from the template's bonds table, as the far
		// end of bondRef from atomRef. getConnectedAtomRef returns this stored value and does not
		// look it up again.
		this.connAtomRef = chemicalSample.getBondsTable().getOtherAtom(bondRef, atomRef);
	}

	/**
	 * @return - reference to atom(s) of end group position.
	 */
	public PartRef getAtomRef() {
		return atomRef;
	}

	/**
	 * @return - reference to bond(es) connecting atoms of end group to main chain.
	 */
	public PartRef getBondRef() {
		return bondRef;
	}

	/**
	 * @return - reference to main-chain atom(s) connected to atom(s) of end group.
	 */
	public PartRef getConnectedAtomRef() {
		return connAtomRef;
	}

}
