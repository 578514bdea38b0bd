package com.welvitix.chemicalsample;

/**
 * The choices of the MD-ME run conditions ({@link MEMDConditions}): ensemble, cell shape, the
 * change mode of a scheduled quantity, integrator, temperature control, random number seed,
 * the initial value of the force distribution/Hessian matrix and yes/no switches.
 */
public final class MEMDConditionsEnums {

	private MEMDConditionsEnums() {
	}

	/**
	 * Finds a constant by its display name or its constant name (case and separators ignored).
	 * @param values the constants
	 * @param name the name
	 * @return the constant, or null
	 */
	private static <E extends Enum<E>> E find(E[] values, String name) {
		if (name == null) {
			return null;
		}
		String key = normalize(name);
		for (E e : values) {
			if (normalize(e.toString()).equals(key) || normalize(e.name()).equals(key)) {
				return e;
			}
		}
		return null;
	}

	private static String normalize(String s) {
		return s.trim().toLowerCase().replaceAll("[\\s_\\-]+", "");
	}

	/** The statistical ensemble of the run. */
	public enum Ensemble {
		/** Constant particle number, energy and volume (microcanonical). */
		NEV("NEV"),
		/** Constant particle number, temperature and volume (canonical). */
		NTV("NTV"),
		/** Constant particle number, pressure and enthalpy. */
		NPH("NPH"),
		/** Constant particle number, temperature and pressure (isothermal-isobaric). */
		NTP("NTP");

		private final String m_label;

		Ensemble(String label) {
			m_label = label;
		}

		@Override
		public String toString() {
			return m_label;
		}
	}

	/** How the cell may deform under pressure control. */
	public enum CellShape {
		/** The cell shape varies freely. */
		VARIES("Varies"),
		/** The cell stays cubic. */
		REMAINS_CUBIC("Remains Cubic"),
		/** The cell stays rectangular. */
		REMAINS_RECTANGULAR("Remains Rectangular");

		private final String m_label;

		CellShape(String label) {
			m_label = label;
		}

		/**
		 * @param name a display name ("Remains Cubic") or constant name
		 * @return the shape, or null when the name is unknown
		 */
		public static CellShape forName(String name) {
			return find(values(), name);
		}

		@Override
		public String toString() {
			return m_label;
		}
	}

	/** How a scheduled quantity (temperature, pressure, cell length) changes during the run. */
	public enum ChangeMode {
		/** Constant. */
		CONSTANT("Constant"),
		/** Follows a schedule. */
		VARIABLE("Variable"),
		/** The a axis length follows a schedule. */
		VARIABLE_IN_A_AXIS("Variable in a-axis"),
		/** The b axis length follows a schedule. */
		VARIABLE_IN_B_AXIS("Variable in b-axis"),
		/** The c axis length follows a schedule. */
		VARIABLE_IN_C_AXIS("Variable in c-axis");

		private final String m_label;

		ChangeMode(String label) {
			m_label = label;
		}

		/**
		 * @param name a display name ("Variable in a-axis") or constant name
		 * @return the mode, or null when the name is unknown
		 */
		public static ChangeMode forName(String name) {
			return find(values(), name);
		}

		@Override
		public String toString() {
			return m_label;
		}
	}

	/** A yes/no switch. */
	public enum CheckChoice {
		/** Yes. */
		YES,
		/** No. */
		NO;

	}

	/** The integrator of the equations of motion. */
	public enum Integrator {
		/** Gear predictor-corrector. */
		GEAR,
		/** Hernandez integrator. */
		HERNANDEZ
	}

	/** The temperature control of the Gear integrator. */
	public enum TemperatureControl {
		/** Nose thermostat. */
		NOSE,
		/** Velocity scaling. */
		SCALING
	}

	/** Whether runs start from a fixed or a varying random number seed. */
	public enum RandomNumberSeed {
		/** The same seed in every run. */
		FIXED,
		/** A new seed in every run. */
		VARIABLE
	}

	/** The initial value of the force distribution / Hessian matrix. */
	public enum FDHInitialValue {
		/** Starts from zero. */
		ZERO,
		/** Starts from a non-zero estimate. */
		NON_ZERO
	}
}
