package com.welvitix.chemicalsample;

import java.io.Serializable;

/**
 * The settings of a Car-Parrinello (cp.x) calculation that pw.x lacks: restart mode, the
 * convergence of the fictitious electronic kinetic energy, the CP time step, and the dynamics,
 * initial velocities and temperature control of the electrons, the ions and the cell, plus
 * special ionic adjustments (forced ionic mass, randomized positions). A {@link QESettings}
 * holds one ({@link QESettings#getCP()}).
 */
public class QECPSettings implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	/** How the run starts (restart_mode). */
	public enum RestartMode implements QESettings.HasDescription {
		/** Start from scratch: random initial wavefunctions. */
		FROM_SCRATCH("from_scratch", "Start from scratch: random initial wavefunctions."),
		/** Continue a previous run from its restart files. */
		RESTART("restart", "Continue a previous run from its restart files."),
		/** Continue a previous run, resetting the step and time counters. */
		RESET_COUNTERS("reset_counters", "Continue a previous run, resetting the step and time counters.");

		private final String m_keyword;
		private final String m_description;

		RestartMode(String keyword, String description) {
			m_keyword = keyword;
			m_description = description;
		}

		@Override
		public String getDescription() {
			return m_description;
		}

		/** @return the value of the Quantum ESPRESSO input keyword */
		@Override
		public String toString() {
			return m_keyword;
		}
	}

	/** The dynamics of the electronic degrees of freedom (electron_dynamics). */
	public enum ElectronDynamics implements QESettings.HasDescription {
		/** The electronic degrees of freedom are kept fixed. */
		NONE("none", "The electronic degrees of freedom are kept fixed."),
		/** Steepest-descent minimization of the electronic energy. */
		SD("sd", "Steepest-descent minimization of the electronic energy."),
		/** Damped dynamics of the electrons (damping set by electron_damping). */
		DAMP("damp", "Damped dynamics of the electrons (damping set by electron_damping)."),
		/** Verlet dynamics of the electrons (Car-Parrinello molecular dynamics). */
		VERLET("verlet", "Verlet dynamics of the electrons (Car-Parrinello molecular dynamics)."),
		/** Conjugate-gradient minimization to the Born-Oppenheimer surface at each step. */
		CG("cg", "Conjugate-gradient minimization to the Born-Oppenheimer surface at each step.");

		private final String m_keyword;
		private final String m_description;

		ElectronDynamics(String keyword, String description) {
			m_keyword = keyword;
			m_description = description;
		}

		@Override
		public String getDescription() {
			return m_description;
		}

		/** @return the value of the Quantum ESPRESSO input keyword */
		@Override
		public String toString() {
			return m_keyword;
		}
	}

	/** The initial velocities of the electrons (electron_velocities). */
	public enum ElectronVelocities implements QESettings.HasDescription {
		/** The velocities of the previous step are used (or zero at the start). */
		DEFAULT("default", "The velocities of the previous step are used (or zero at the start)."),
		/** The electronic velocities start from zero. */
		ZERO("zero", "The electronic velocities start from zero."),
		/** The velocities are rescaled to a new time step (from the restart file). */
		CHANGE_STEP("change_step", "The velocities are rescaled to a new time step (from the restart file).");

		private final String m_keyword;
		private final String m_description;

		ElectronVelocities(String keyword, String description) {
			m_keyword = keyword;
			m_description = description;
		}

		@Override
		public String getDescription() {
			return m_description;
		}

		/** @return the value of the Quantum ESPRESSO input keyword */
		@Override
		public String toString() {
			return m_keyword;
		}
	}

	/** The dynamics of the ions (ion_dynamics). */
	public enum IonDynamics implements QESettings.HasDescription {
		/** The ions do not move. */
		NONE("none", "The ions do not move."),
		/** Steepest-descent relaxation of the ions. */
		SD("sd", "Steepest-descent relaxation of the ions."),
		/** Conjugate-gradient relaxation of the ions (with cg electron dynamics). */
		CG("cg", "Conjugate-gradient relaxation of the ions (with cg electron dynamics)."),
		/** Damped dynamics of the ions (damping set by ion_damping). */
		DAMP("damp", "Damped dynamics of the ions (damping set by ion_damping)."),
		/** Verlet dynamics of the ions (molecular dynamics). */
		VERLET("verlet", "Verlet dynamics of the ions (molecular dynamics).");

		private final String m_keyword;
		private final String m_description;

		IonDynamics(String keyword, String description) {
			m_keyword = keyword;
			m_description = description;
		}

		@Override
		public String getDescription() {
			return m_description;
		}

		/** @return the value of the Quantum ESPRESSO input keyword */
		@Override
		public String toString() {
			return m_keyword;
		}
	}

	/** The initial velocities of the ions (ion_velocities). */
	public enum IonVelocities implements QESettings.HasDescription {
		/** The velocities of the previous step are used (or zero at the start). */
		DEFAULT("default", "The velocities of the previous step are used (or zero at the start)."),
		/** Random velocities at the temperature tempw. */
		RANDOM("random", "Random velocities at the temperature tempw."),
		/** The velocities given in the ATOMIC_VELOCITIES card. */
		FROM_INPUT("from_input", "The velocities given in the ATOMIC_VELOCITIES card."),
		/** The velocities are rescaled to a new time step (from the restart file). */
		CHANGE_STEP("change_step", "The velocities are rescaled to a new time step (from the restart file)."),
		/** The ionic velocities start from zero. */
		ZERO("zero", "The ionic velocities start from zero.");

		private final String m_keyword;
		private final String m_description;

		IonVelocities(String keyword, String description) {
			m_keyword = keyword;
			m_description = description;
		}

		@Override
		public String getDescription() {
			return m_description;
		}

		/** @return the value of the Quantum ESPRESSO input keyword */
		@Override
		public String toString() {
			return m_keyword;
		}
	}

	/** The control of the ionic temperature (ion_temperature). */
	public enum IonTemperature implements QESettings.HasDescription {
		/** The ionic temperature is not controlled. */
		NOT_CONTROLLED("not_controlled", "The ionic temperature is not controlled."),
		/** A Nose-Hoover thermostat keeps the ions at tempw. */
		NOSE("nose", "A Nose-Hoover thermostat keeps the ions at tempw."),
		/** The velocities are rescaled when the temperature leaves tempw by more than tolp. */
		RESCALING("rescaling", "The velocities are rescaled when the temperature leaves tempw by more than tolp.");

		private final String m_keyword;
		private final String m_description;

		IonTemperature(String keyword, String description) {
			m_keyword = keyword;
			m_description = description;
		}

		@Override
		public String getDescription() {
			return m_description;
		}

		/** @return the value of the Quantum ESPRESSO input keyword */
		@Override
		public String toString() {
			return m_keyword;
		}
	}

	/** The dynamics of the cell (cell_dynamics). */
	public enum CellDynamics implements QESettings.HasDescription {
		/** The cell does not change. */
		NONE("none", "The cell does not change."),
		/** Steepest-descent relaxation of the cell. */
		SD("sd", "Steepest-descent relaxation of the cell."),
		/** Damped Parrinello-Rahman dynamics of the cell. */
		DAMP_PR("damp-pr", "Damped Parrinello-Rahman dynamics of the cell."),
		/** Parrinello-Rahman dynamics of the cell. */
		PR("pr", "Parrinello-Rahman dynamics of the cell.");

		private final String m_keyword;
		private final String m_description;

		CellDynamics(String keyword, String description) {
			m_keyword = keyword;
			m_description = description;
		}

		@Override
		public String getDescription() {
			return m_description;
		}

		/** @return the value of the Quantum ESPRESSO input keyword */
		@Override
		public String toString() {
			return m_keyword;
		}
	}

	/** The initial velocities of the cell (cell_velocities). */
	public enum CellVelocities implements QESettings.HasDescription {
		/** The cell velocities of the previous step are used (or zero at the start). */
		DEFAULT("default", "The cell velocities of the previous step are used (or zero at the start)."),
		/** The cell velocities start from zero. */
		ZERO("zero", "The cell velocities start from zero.");

		private final String m_keyword;
		private final String m_description;

		CellVelocities(String keyword, String description) {
			m_keyword = keyword;
			m_description = description;
		}

		@Override
		public String getDescription() {
			return m_description;
		}

		/** @return the value of the Quantum ESPRESSO input keyword */
		@Override
		public String toString() {
			return m_keyword;
		}
	}

	/** The control of the cell temperature (cell_temperature). */
	public enum CellTemperature implements QESettings.HasDescription {
		/** The cell temperature is not controlled. */
		NOT_CONTROLLED("not_controlled", "The cell temperature is not controlled."),
		/** A Nose-Hoover thermostat acts on the cell. */
		NOSE("nose", "A Nose-Hoover thermostat acts on the cell."),
		/** The cell velocities are rescaled. */
		RESCALING("rescaling", "The cell velocities are rescaled.");

		private final String m_keyword;
		private final String m_description;

		CellTemperature(String keyword, String description) {
			m_keyword = keyword;
			m_description = description;
		}

		@Override
		public String getDescription() {
			return m_description;
		}

		/** @return the value of the Quantum ESPRESSO input keyword */
		@Override
		public String toString() {
			return m_keyword;
		}
	}

	private RestartMode m_restartMode = RestartMode.FROM_SCRATCH;
	private double m_ekinConvThr = 1.0E-6;
	private double m_timeStep = 5.0;
	private ElectronDynamics m_electronDynamics = ElectronDynamics.DAMP;
	private double m_electronDamping = 0.1;
	private ElectronVelocities m_electronVelocities = ElectronVelocities.DEFAULT;
	private IonDynamics m_ionDynamics = IonDynamics.NONE;
	private double m_ionDamping = 0.2;
	private IonVelocities m_ionVelocities = IonVelocities.DEFAULT;
	private IonTemperature m_ionTemperature = IonTemperature.NOT_CONTROLLED;
	private Double m_forcedIonicMass;
	private CellDynamics m_cellDynamics = CellDynamics.NONE;
	private CellVelocities m_cellVelocities = CellVelocities.DEFAULT;
	private CellTemperature m_cellTemperature = CellTemperature.NOT_CONTROLLED;
	private Double m_randomizeAmplitude;

	/** Makes the settings of a Car-Parrinello ground-state run. */
	public QECPSettings() {
	}

	/** @return how the run starts */
	public RestartMode getRestartMode() {
		return m_restartMode;
	}

	/** @param v how the run starts */
	public void setRestartMode(RestartMode v) {
		m_restartMode = v;
	}

	/** @return the convergence threshold of the fictitious electronic kinetic energy (Ha) */
	public double getEkinConvThr() {
		return m_ekinConvThr;
	}

	/** @param v the convergence threshold of the fictitious electronic kinetic energy (Ha) */
	public void setEkinConvThr(double v) {
		m_ekinConvThr = v;
	}

	/** @return the CP time step (Hartree atomic units) */
	public double getTimeStep() {
		return m_timeStep;
	}

	/** @param v the CP time step (Hartree atomic units) */
	public void setTimeStep(double v) {
		m_timeStep = v;
	}

	/** @return the dynamics of the electrons */
	public ElectronDynamics getElectronDynamics() {
		return m_electronDynamics;
	}

	/** @param v the dynamics of the electrons */
	public void setElectronDynamics(ElectronDynamics v) {
		m_electronDynamics = v;
	}

	/** @return the damping of the electron dynamics */
	public double getElectronDamping() {
		return m_electronDamping;
	}

	/** @param v the damping of the electron dynamics */
	public void setElectronDamping(double v) {
		m_electronDamping = v;
	}

	/** @return the initial velocities of the electrons */
	public ElectronVelocities getElectronVelocities() {
		return m_electronVelocities;
	}

	/** @param v the initial velocities of the electrons */
	public void setElectronVelocities(ElectronVelocities v) {
		m_electronVelocities = v;
	}

	/** @return the dynamics of the ions */
	public IonDynamics getIonDynamics() {
		return m_ionDynamics;
	}

	/** @param v the dynamics of the ions */
	public void setIonDynamics(IonDynamics v) {
		m_ionDynamics = v;
	}

	/** @return the damping of the ion dynamics */
	public double getIonDamping() {
		return m_ionDamping;
	}

	/** @param v the damping of the ion dynamics */
	public void setIonDamping(double v) {
		m_ionDamping = v;
	}

	/** @return the initial velocities of the ions */
	public IonVelocities getIonVelocities() {
		return m_ionVelocities;
	}

	/** @param v the initial velocities of the ions */
	public void setIonVelocities(IonVelocities v) {
		m_ionVelocities = v;
	}

	/** @return the control of the ionic temperature */
	public IonTemperature getIonTemperature() {
		return m_ionTemperature;
	}

	/** @param v the control of the ionic temperature */
	public void setIonTemperature(IonTemperature v) {
		m_ionTemperature = v;
	}

	/** @return the mass (amu) all ions are given to speed up a relaxation, or null */
	public Double getForcedIonicMass() {
		return m_forcedIonicMass;
	}

	/** @param v the mass (amu) all ions are given to speed up a relaxation, or null */
	public void setForcedIonicMass(Double v) {
		m_forcedIonicMass = v;
	}

	/** @return the dynamics of the cell */
	public CellDynamics getCellDynamics() {
		return m_cellDynamics;
	}

	/** @param v the dynamics of the cell */
	public void setCellDynamics(CellDynamics v) {
		m_cellDynamics = v;
	}

	/** @return the initial velocities of the cell */
	public CellVelocities getCellVelocities() {
		return m_cellVelocities;
	}

	/** @param v the initial velocities of the cell */
	public void setCellVelocities(CellVelocities v) {
		m_cellVelocities = v;
	}

	/** @return the control of the cell temperature */
	public CellTemperature getCellTemperature() {
		return m_cellTemperature;
	}

	/** @param v the control of the cell temperature */
	public void setCellTemperature(CellTemperature v) {
		m_cellTemperature = v;
	}

	/** @return the amplitude (bohr) by which the ionic positions are randomized at the start, or null */
	public Double getRandomizeAplitude() {
		return m_randomizeAmplitude;
	}

	/** @param v the amplitude (bohr) by which the ionic positions are randomized at the start, or null */
	public void setRandomizeAmplitude(Double v) {
		m_randomizeAmplitude = v;
	}

	/**
	 * Sets the defaults of a calculation type: a damped electronic minimization for the ground
	 * state, damped ions for a relaxation, Verlet electrons and ions for molecular dynamics, and
	 * Parrinello-Rahman cell dynamics for a variable cell.
	 * @param calcType the calculation type
	 */
	void setDefaults(com.welvitix.KnownProcedures.QECalcType calcType) {
		m_restartMode = RestartMode.FROM_SCRATCH;
		m_ekinConvThr = 1.0E-6;
		m_timeStep = 5.0;
		m_electronDynamics = ElectronDynamics.DAMP;
		m_electronDamping = 0.1;
		m_electronVelocities = ElectronVelocities.DEFAULT;
		m_ionDynamics = IonDynamics.NONE;
		m_ionDamping = 0.2;
		m_ionVelocities = IonVelocities.DEFAULT;
		m_ionTemperature = IonTemperature.NOT_CONTROLLED;
		m_forcedIonicMass = null;
		m_randomizeAmplitude = null;
		m_cellDynamics = CellDynamics.NONE;
		m_cellVelocities = CellVelocities.DEFAULT;
		m_cellTemperature = CellTemperature.NOT_CONTROLLED;
		if (calcType == null) {
			return;
		}
		switch (calcType) {
		case CP_RELAX:
			m_ionDynamics = IonDynamics.DAMP;
			break;
		case CP_MD:
			m_electronDynamics = ElectronDynamics.VERLET;
			m_ionDynamics = IonDynamics.VERLET;
			m_restartMode = RestartMode.RESTART;
			break;
		case VC_CP_MD:
			m_electronDynamics = ElectronDynamics.VERLET;
			m_ionDynamics = IonDynamics.VERLET;
			m_cellDynamics = CellDynamics.PR;
			m_restartMode = RestartMode.RESTART;
			break;
		default:
			break;
		}
	}

	@Override
	public QECPSettings clone() {
		try {
			return (QECPSettings) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
