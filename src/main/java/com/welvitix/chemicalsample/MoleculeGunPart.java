package com.welvitix.chemicalsample;

import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.util.Range;

/**
 * The molecule gun table: at most one row with the gun's x and y ranges and height. A sample
 * with a row shoots molecules during its MD-ME run.
 */
public class MoleculeGunPart extends SamplePart {

	private static final String[] COLUMNS = { "GunXLow", "GunXHigh", "GunYLow", "GunYHigh", "GunZ" };

	/**
	 * @param name the table name
	 * @param cs the sample
	 */
	public MoleculeGunPart(String name, ChemicalSample cs) {
		super(name, cs);
	}

	/** @return the gun, or null when the sample has none */
	public MoleculeGun getGun() {
		if (size() == 0) {
			return null;
		}
		double[] v = new double[COLUMNS.length];
		for (int i = 0; i < COLUMNS.length; i++) {
			SampleProperty p = getProperty(COLUMNS[i]);
			String s = p == null ? null : p.getAsString(0);
			if (s == null || s.isBlank()) {
				return null;
			}
			try {
				v[i] = Double.parseDouble(s.trim());
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return new MoleculeGun(new Range(v[0], v[1]), new Range(v[2], v[3]), v[4]);
	}

	/** @param gun the gun; null removes it */
	public void setGun(MoleculeGun gun) {
		if (gun == null) {
			deleteAll();
			return;
		}
		PartRef ref = size() > 0 ? getPartRef(0) : addNewPart();
		double[] v = { gun.getX().getLowLimit(), gun.getX().getHighLimit(), gun.getY().getLowLimit(), gun.getY().getHighLimit(),
				gun.getZ() };
		for (int i = 0; i < COLUMNS.length; i++) {
			getOrMakeProperty(COLUMNS[i]).put(ref, Double.toString(v[i]));
		}
		fireTableDataChanged();
	}
}
