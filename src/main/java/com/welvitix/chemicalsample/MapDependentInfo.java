package com.welvitix.chemicalsample;

import java.util.ArrayList;
import java.util.List;

import com.welvitix.ResourceManager;
import com.welvitix.chemicalsample.datadictionary.NameID;
import com.welvitix.chemicalsample.datadictionary.UnitConverter;

/**
 * The per-frame quantities that an MD map (MD-ME trajectory) carries, with the name under
 * which the map stores them, the unit the map stores and the unit the user expects.
 */
public enum MapDependentInfo {
	/** Potential energy. */
	POTENTIAL_ENERGY("Potential Energy", UnitConverter.JOULE, UnitConverter.KJ_MOL),
	/** Kinetic energy. */
	KINETIC_ENERGY("Kinetic Energy", UnitConverter.JOULE, UnitConverter.KJ_MOL),
	/** Total energy. */
	TOTAL_ENERGY("Total Energy", UnitConverter.JOULE, UnitConverter.KJ_MOL),
	/** Internal energy. */
	INTERNAL_ENERGY("Internal Energy", UnitConverter.JOULE, UnitConverter.KJ_MOL),
	/** Temperature. */
	TEMPERATURE("Temperature", NameID.getNameID("K"), null),
	/** Hamiltonian. */
	HAMILTONIAN("Hamiltonian", UnitConverter.JOULE, UnitConverter.KJ_MOL),
	/** Enthalpy. */
	ENTHALPY("Enthalpy", UnitConverter.JOULE, UnitConverter.KJ_MOL),
	/** Pressure. */
	PRESSURE("Pressure", UnitConverter.PASCAL, UnitConverter.GPA),
	/** Pressure, x component. */
	PRESSURE_X_COMPONENT("Pressure X", UnitConverter.PASCAL, UnitConverter.GPA),
	/** Pressure, y component. */
	PRESSURE_Y_COMPONENT("Pressure Y", UnitConverter.PASCAL, UnitConverter.GPA),
	/** Pressure, z component. */
	PRESSURE_Z_COMPONENT("Pressure Z", UnitConverter.PASCAL, UnitConverter.GPA),
	/** Pressure, xy component. */
	PRESSURE_XY_COMPONENT("Pressure XY", UnitConverter.PASCAL, UnitConverter.GPA),
	/** Pressure, yz component. */
	PRESSURE_YZ_COMPONENT("Pressure YZ", UnitConverter.PASCAL, UnitConverter.GPA),
	/** Pressure, zx component. */
	PRESSURE_ZX_COMPONENT("Pressure ZX", UnitConverter.PASCAL, UnitConverter.GPA),
	/** Cell volume. */
	VOLUME("Volume", NameID.getNameID("angstrom^3"), null),
	/** Density. */
	DENSITY("Density", NameID.getNameID("g/cm^3"), null),
	/** Cell length a. */
	A("A", UnitConverter.ANGSTROM, null),
	/** Cell length b. */
	B("B", UnitConverter.ANGSTROM, null),
	/** Cell length c. */
	C("C", UnitConverter.ANGSTROM, null),
	/** Cell angle alpha. */
	ALPHA("Alpha", UnitConverter.DEGREE, null),
	/** Cell angle beta. */
	BETA("Beta", UnitConverter.DEGREE, null),
	/** Cell angle gamma. */
	GAMMA("Gamma", UnitConverter.DEGREE, null),
	/** Perturbation current, x. */
	PERTURBATION_CURRENT_X("Perturbation Current X", NameID.getNameID("noUnit"), null),
	/** Perturbation current, y. */
	PERTURBATION_CURRENT_Y("Perturbation Current Y", NameID.getNameID("noUnit"), null),
	/** Perturbation current, z. */
	PERTURBATION_CURRENT_Z("Perturbation Current Z", NameID.getNameID("noUnit"), null),
	/** Perturbation response, x. */
	PERTURBATION_RESPONSE_X("Perturbation Response X", NameID.getNameID("noUnit"), null),
	/** Perturbation response, y. */
	PERTURBATION_RESPONSE_Y("Perturbation Response Y", NameID.getNameID("noUnit"), null),
	/** Perturbation response, z. */
	PERTURBATION_RESPONSE_Z("Perturbation Response Z", NameID.getNameID("noUnit"), null);

	private final String m_internalName;
	private final NameID m_defaultUnit;
	private final NameID m_userExpectedUnit;

	MapDependentInfo(String internalName, NameID defaultUnit, NameID userExpectedUnit) {
		m_internalName = internalName;
		m_defaultUnit = defaultUnit;
		m_userExpectedUnit = userExpectedUnit;
	}

	/** @return the name of the dependent inside the map */
	public String getInternalName() {
		return m_internalName;
	}

	/** @return the name for display */
	public String getDisplayName() {
		return ResourceManager.getResource(m_internalName);
	}

	/** @return the unit stored in the map */
	public NameID getDefaultUnit() {
		return m_defaultUnit;
	}

	/** @return the unit shown to the user, or null when it is the stored unit */
	public NameID getUserExpectedUnit() {
		return m_userExpectedUnit;
	}

	/**
	 * @param internalName a dependent name as stored in a map
	 * @return the matching constant or null
	 */
	public static MapDependentInfo forInternalName(String internalName) {
		for (MapDependentInfo i : values()) {
			if (i.m_internalName.equalsIgnoreCase(internalName)) {
				return i;
			}
		}
		return null;
	}

	/** @return the dependents of an MD map that can be graphed, in map order */
	public static List<MapDependentInfo> getMDMapGraphableDependents() {
		List<MapDependentInfo> list = new ArrayList<>();
		for (MapDependentInfo i : values()) {
			list.add(i);
		}
		return list;
	}

	@Override
	public String toString() {
		return getDisplayName();
	}
}
