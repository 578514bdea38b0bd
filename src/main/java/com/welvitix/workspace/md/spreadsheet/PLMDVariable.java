/*
 * Models the MD quantities that can be varied across samples: temperature, pressure, density and
 * the six cell parameters of the MD box. Type carries each quantity's unit, display precision and
 * string IDs. A PLMDVariable pairs a Type with an optional value taken from an input sample, which
 * only affects the toString label. The values methods list the variables that apply to an
 * ensemble, getValue reads one from a sample, and setValue writes one back through the sample's MD
 * conditions or MDBoxTools. forProcedureID maps a procedure ID back to a variable without a value.
 */
package com.welvitix.workspace.md.spreadsheet;

import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.MDBox;
import com.welvitix.chemicalsample.MDBoxTools;
import com.welvitix.chemicalsample.MEMDConditions;
import com.welvitix.chemicalsample.MEMDConditionsEnums.Ensemble;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class PLMDVariable {

	public static final String	PL_CATEGORY_NAME	= "MD variable";
	public static final String	PL_PROCEDURE_NAME	= "extract from sample";

	/**
	 * Constructor arguments are unit, maximum fraction digits for display, property name, property
	 * ID and procedure ID.
	 */
	public static enum Type {
		TEMPERATURE("K", 3, "temperature", "MDTemperature", "MDevalTemperature"), //
		PRESSURE("atm", 6, "pressure", "MDPressure", "MDevalPressure"), //
		DENSITY("g/cm³", 6, "density", "MDDensity", "MDevalDensity"), //
		A("Å", 5, "a", "MDA", "MDevalA"), //
		B("Å", 5, "b", "MDB", "MDevalB"), //
		C("Å", 5, "c", "MDC", "MDevalC"), //
		ALPHA("°", 2, "alpha", "MDAlpha", "MDevalAlpha"), //
		BETA("°", 2, "beta", "MDBeta", "MDevalBeta"), //
		GAMMA("°", 2, "gamma", "MDGamma", "MDevalGamma");

		private String			unit, propertyName, propertyID, procedureID;
		private NumberFormat	formatter;

		private Type(String unit, int fractionDigits, String propertyName, String propertyID, String procedureID) {
			this.unit = unit;
			this.propertyID = propertyID;
			this.propertyName = propertyName;
			this.procedureID = procedureID;
			// With Locale.US the decimal separator is a dot whatever the default locale. A minimum
			// of zero fraction digits drops trailing zeros, so pressure 1.0 formats as "1".
			formatter = NumberFormat.getInstance(Locale.US);
			formatter.setMinimumFractionDigits(0);
			formatter.setMaximumFractionDigits(fractionDigits);
		}

		public String getUnit() {
			return unit;
		}

		public String getPropertyID() {
			return propertyID;
		};

		public String getPropertyName() {
			return propertyName;
		}

		public String getProcedureID() {
			return procedureID;
		};
	};

	private Type	type;
	/**
	 * Null for variables built by values(Ensemble) or forProcedureID.
	 */
	private Double	currentValue;

	private PLMDVariable(Type type) {
		this(type, null);
	}

	private PLMDVariable(Type type, Double currentValue) {
		this.type = type;
		this.currentValue = currentValue;
	}

	public Type getType() {
		return type;
	}

	@Override
	public String toString() {
		// Only units longer than one character get a space or brackets. With a value, pressure 1.0
		// gives "pressure (input sample: 1 atm)" and A 10.5 gives "a (input sample: 10.5Å)".
		// Without a value, the single-character units K, Å and ° are dropped entirely, giving
		// "temperature", while density gives "density [g/cm³]".
		if (currentValue != null) {
			return type.name().toLowerCase() + " (input sample: " + type.formatter.format(currentValue)
					+ (type.unit.length() > 1 ? " " : "") + type.unit + ")";
		} else {
			return type.name().toLowerCase() + (type.unit.length() > 1 ? " [" + type.unit + "]" : "");
		}
	}

	public String toGenericString() {
		// Always brackets the unit, for example "temperature [K]".
		return type.name().toLowerCase() + " [" + type.unit + "]";
	}

	/**
	 * Temperature appears only for NTV or NTP, and pressure only for NPH or NTP. Density and the
	 * six box values always follow in fixed order. NTP therefore gives 9 entries, NTV or NPH gives
	 * 8, and any other ensemble gives 7. The sample must have an MD box, because it is
	 * dereferenced.
	 */
	public static PLMDVariable[] values(ChemicalSample cs) {
		ArrayList<PLMDVariable> values = new ArrayList<PLMDVariable>();
		MEMDConditions cond = cs.getMEMDConditions().get();
		Ensemble ensemble = cond.getEnsemble();
		if (ensemble == Ensemble.NTV || ensemble == Ensemble.NTP) {
			values.add(new PLMDVariable(Type.TEMPERATURE, cond.getTemperature().getInitialValue()));
		}
		if (ensemble == Ensemble.NPH || ensemble == Ensemble.NTP) {
			values.add(new PLMDVariable(Type.PRESSURE, cond.getPressure().getInitialValue()));
		}
		MDBox box = cs.getMDBox();
		values.add(new PLMDVariable(Type.DENSITY, MDBoxTools.getDensity(cs)));
		values.add(new PLMDVariable(Type.A, box.getA()));
		values.add(new PLMDVariable(Type.B, box.getB()));
		values.add(new PLMDVariable(Type.C, box.getC()));
		values.add(new PLMDVariable(Type.ALPHA, box.getAlpha()));
		values.add(new PLMDVariable(Type.BETA, box.getBeta()));
		values.add(new PLMDVariable(Type.GAMMA, box.getGamma()));
		return values.toArray(new PLMDVariable[values.size()]);
	}

	/**
	 * Same variables and order as values(ChemicalSample) for the same ensemble, but without input
	 * values.
	 */
	public static PLMDVariable[] values(Ensemble ensemble) {
		ArrayList<PLMDVariable> values = new ArrayList<PLMDVariable>();
		if (ensemble == Ensemble.NTV || ensemble == Ensemble.NTP) {
			values.add(new PLMDVariable(Type.TEMPERATURE));
		}
		if (ensemble == Ensemble.NPH || ensemble == Ensemble.NTP) {
			values.add(new PLMDVariable(Type.PRESSURE));
		}
		values.add(new PLMDVariable(Type.DENSITY));
		values.add(new PLMDVariable(Type.A));
		values.add(new PLMDVariable(Type.B));
		values.add(new PLMDVariable(Type.C));
		values.add(new PLMDVariable(Type.ALPHA));
		values.add(new PLMDVariable(Type.BETA));
		values.add(new PLMDVariable(Type.GAMMA));
		return values.toArray(new PLMDVariable[values.size()]);
	}

	/**
	 * Returns {@code null} if the input sample is not relevant for the ensemble.
	 */
	public Double getValue(ChemicalSample cs) {
		switch (type) {
			case TEMPERATURE: {
				MEMDConditions cond = cs.getMEMDConditions().get();
				Ensemble ensemble = cond.getEnsemble();
				return (ensemble == Ensemble.NTV || ensemble == Ensemble.NTP) ?
						cond.getTemperature().getInitialValue() : null;
			}
			case PRESSURE: {
				MEMDConditions cond = cs.getMEMDConditions().get();
				Ensemble ensemble = cond.getEnsemble();
				return (ensemble == Ensemble.NPH || ensemble == Ensemble.NTP) ?
						cond.getPressure().getInitialValue() : null;
			}
			case DENSITY:
				return MDBoxTools.getDensity(cs);
			case A:
				// Box parameters dereference getMDBox without a null check.
				return cs.getMDBox().getA();
			case B:
				return cs.getMDBox().getB();
			case C:
				return cs.getMDBox().getC();
			case ALPHA:
				return cs.getMDBox().getAlpha();
			case BETA:
				return cs.getMDBox().getBeta();
			case GAMMA:
				return cs.getMDBox().getGamma();
			default:
				return null;
		}
	}

	/**
	 * Returns false when the value is zero or negative, when temperature or pressure does not
	 * apply to the sample's ensemble, or when an angle is 180 or more; in those cases nothing is
	 * written. Box edits go to a clone, and MDBoxTools receives both the old and the new box. For
	 * example, ALPHA 90 sets the clone's alpha and returns true, while ALPHA 180 returns false.
	 */
	public boolean setValue(ChemicalSample cs, double value) {
		if (value <= 0) {
			return false;
		}
		boolean valid = true;
		MDBox currentBox = cs.getMDBox(), newBox = currentBox.clone();
		switch (type) {
			case TEMPERATURE: {
				// The conditions are read, changed and set back so that the change reaches the
				// sample.
				MEMDConditions cond = cs.getMEMDConditions().get();
				Ensemble ensemble = cond.getEnsemble();
				if (ensemble == Ensemble.NTV || ensemble == Ensemble.NTP) {
					cond.getTemperature().setInitialValue(value);
					cs.getMEMDConditions().set(cond);
				} else
					valid = false;
				break;
			}
			case PRESSURE: {
				MEMDConditions cond = cs.getMEMDConditions().get();
				Ensemble ensemble = cond.getEnsemble();
				if (ensemble == Ensemble.NPH || ensemble == Ensemble.NTP) {
					cond.getPressure().setInitialValue(value);
					cs.getMEMDConditions().set(cond);
				} else
					valid = false;
				break;
			}
			case DENSITY:
				MDBoxTools.applyDensity(cs, value);
				break;
			case A:
				newBox.setA(value);
				MDBoxTools.applyDensity(cs, currentBox, newBox);
				break;
			case B:
				newBox.setB(value);
				MDBoxTools.applyDensity(cs, currentBox, newBox);
				break;
			case C:
				newBox.setC(value);
				MDBoxTools.applyDensity(cs, currentBox, newBox);
				break;
			case ALPHA:
				if (value < 180.0) {
					newBox.setAlpha(value);
					MDBoxTools.applyDensity(cs, currentBox, newBox);
				} else
					valid = false;
				break;
			case BETA:
				if (value < 180.0) {
					newBox.setBeta(value);
					MDBoxTools.applyDensity(cs, currentBox, newBox);
				} else
					valid = false;
				break;
			case GAMMA:
				if (value < 180.0) {
					newBox.setGamma(value);
					MDBoxTools.applyDensity(cs, currentBox, newBox);
				} else
					valid = false;
				break;
			default:
				valid = false;
		}
		return valid;
	}

	/**
	 * Scans every Type, and the last match wins. An unknown or null ID returns null. For example,
	 * "MDevalDensity" yields a DENSITY variable with no input value.
	 */
	public static PLMDVariable forProcedureID(String procedureID) {
		Type type = null;
		for (Type candidate : Type.values()) {
			if (candidate.procedureID.equals(procedureID)) {
				type = candidate;
			}
		}
		return type != null ? new PLMDVariable(type) : null;
	}
}
