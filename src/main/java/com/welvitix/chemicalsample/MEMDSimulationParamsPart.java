package com.welvitix.chemicalsample;

/**
 * The MD-ME simulation parameters table: at most one row, holding the sample's
 * {@link MEMDSimulationParams} (kept in a text column, like {@link MEMDConditionsPart}).
 */
public class MEMDSimulationParamsPart extends SamplePart {

	private static final String PARAMS = "SimulationParams";

	/**
	 * @param name the table name
	 * @param cs the sample
	 */
	public MEMDSimulationParamsPart(String name, ChemicalSample cs) {
		super(name, cs);
	}

	/** @return a copy of the stored parameters, or the defaults when the sample has none */
	public MEMDSimulationParams get() {
		MEMDSimulationParams p = MEMDConditionsPart.read(this, PARAMS, MEMDSimulationParams.class);
		return p != null ? p : new MEMDSimulationParams();
	}

	/** @param params the parameters to store (a copy is kept); null removes them */
	public void set(MEMDSimulationParams params) {
		MEMDConditionsPart.write(this, PARAMS, params);
	}

	/**
	 * Stores a new cut-off distance in the parameters (the defaults when none are stored).
	 * @param cutoff the cut-off distance (angstrom)
	 */
	public void updateCutoff(double cutoff) {
		MEMDSimulationParams p = get();
		p.setCutOff(cutoff);
		set(p);
	}
}
