package com.welvitix.chemicalsample;

import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * The gun molecule table: one row per molecule kind the gun shoots, linked (through the
 * connectors table) to the supergroup of the molecule.
 */
public class GunMoleculeInfoPart extends SamplePart {

	private static final String[] COLUMNS = { "Phi", "Theta", "Psi", "InitialTemperature", "StartStep", "NumberOfMolecules" };

	/**
	 * @param name the table name
	 * @param cs the sample
	 */
	public GunMoleculeInfoPart(String name, ChemicalSample cs) {
		super(name, cs);
	}

	/**
	 * Adds a row for a molecule and links it to the molecule's supergroup.
	 * @param info the shot settings
	 * @param sgRef the supergroup of the molecule
	 * @return the new row
	 */
	public PartRef addInfo(GunMoleculeInfo info, PartRef sgRef) {
		PartRef ref = addNewPart();
		if (sgRef != null) {
			getChemicalSample().getConnectorsTable().connect(ref, sgRef, 0);
		}
		updateInfo(info, ref);
		return ref;
	}

	/**
	 * @param infoRef a row
	 * @return its settings, or null when the row is unknown or incomplete
	 */
	public GunMoleculeInfo getInfo(PartRef infoRef) {
		if (infoRef == null || !isValid(infoRef)) {
			return null;
		}
		double[] v = new double[COLUMNS.length];
		for (int i = 0; i < COLUMNS.length; i++) {
			SampleProperty p = getProperty(COLUMNS[i]);
			String s = p == null ? null : p.getAsString(infoRef);
			if (s == null || s.isBlank()) {
				return null;
			}
			try {
				v[i] = Double.parseDouble(s.trim());
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return new GunMoleculeInfo(v[0], v[1], v[2], v[3], (int) v[4], (int) v[5]);
	}

	/**
	 * @param info the new settings
	 * @param infoRef the row to overwrite
	 */
	public void updateInfo(GunMoleculeInfo info, PartRef infoRef) {
		if (info == null || infoRef == null) {
			return;
		}
		String[] v = { Double.toString(info.getPhiDeg()), Double.toString(info.getThetaDeg()), Double.toString(info.getPsiDeg()),
				Double.toString(info.getInitTemp()), Integer.toString(info.getStartStep()), Integer.toString(info.getNumberOfMolecules()) };
		for (int i = 0; i < COLUMNS.length; i++) {
			getOrMakeProperty(COLUMNS[i]).put(infoRef, v[i]);
		}
		fireTableDataChanged();
	}
}
