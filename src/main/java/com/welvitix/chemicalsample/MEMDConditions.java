package com.welvitix.chemicalsample;

import java.io.Serializable;
import java.util.Arrays;
import java.util.SortedSet;
import java.util.TreeSet;

import com.welvitix.chemicalsample.MEMDConditionsEnums.CellShape;
import com.welvitix.chemicalsample.MEMDConditionsEnums.ChangeMode;
import com.welvitix.chemicalsample.MEMDConditionsEnums.CheckChoice;
import com.welvitix.chemicalsample.MEMDConditionsEnums.Ensemble;
import com.welvitix.chemicalsample.MEMDConditionsEnums.FDHInitialValue;
import com.welvitix.chemicalsample.MEMDConditionsEnums.Integrator;
import com.welvitix.chemicalsample.MEMDConditionsEnums.RandomNumberSeed;
import com.welvitix.chemicalsample.MEMDConditionsEnums.TemperatureControl;

/**
 * The run conditions of an MD-ME molecular dynamics calculation: ensemble, run length and time
 * step (fs), output steps, temperature (K) and pressure (atm) with their schedules, cell shape
 * and cell length schedule, external fields, containing sphere, transport coefficients and the
 * integrator options. A sample keeps its conditions in its {@link MEMDConditionsPart}.
 */
public class MEMDConditions implements Serializable {

	private static final long serialVersionUID = 1L;

	/** One point of a schedule: from a step on, the quantity has a value. Ordered by step. */
	public static class ParameterData implements Serializable, Comparable<ParameterData> {
		private static final long serialVersionUID = 1L;

		private Integer m_stepNumber;
		private Double m_value;

		/**
		 * @param stepNumber the step
		 * @param value the value at that step
		 */
		public ParameterData(Integer stepNumber, Double value) {
			m_stepNumber = stepNumber;
			m_value = value;
		}

		/** @return the step */
		public Integer getStepNumber() {
			return m_stepNumber;
		}

		/** @param stepNumber the step */
		public void setStepNumber(Integer stepNumber) {
			m_stepNumber = stepNumber;
		}

		/** @return the value */
		public Double getValue() {
			return m_value;
		}

		/** @param value the value */
		public void setValue(Double value) {
			m_value = value;
		}

		@Override
		public int compareTo(ParameterData o) {
			int c = Integer.compare(m_stepNumber == null ? 0 : m_stepNumber, o.m_stepNumber == null ? 0 : o.m_stepNumber);
			if (c != 0) {
				return c;
			}
			return Double.compare(m_value == null ? 0 : m_value, o.m_value == null ? 0 : o.m_value);
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof ParameterData && compareTo((ParameterData) o) == 0;
		}

		@Override
		public int hashCode() {
			return (m_stepNumber == null ? 0 : m_stepNumber) * 31 + (m_value == null ? 0 : m_value.hashCode());
		}

		@Override
		public String toString() {
			return m_stepNumber + ":" + m_value;
		}
	}

	/** A quantity that is constant or follows a schedule of step points. */
	public abstract static class ScheduledValue implements Serializable {
		private static final long serialVersionUID = 1L;

		private ChangeMode m_mode;
		private double m_initialValue;
		private final TreeSet<ParameterData> m_steps = new TreeSet<>();

		/**
		 * @param mode how the value changes
		 * @param initialValue the value at step 0 (the whole run when constant)
		 * @param steps the schedule (null for none)
		 */
		protected ScheduledValue(ChangeMode mode, double initialValue, SortedSet<ParameterData> steps) {
			m_mode = mode == null ? ChangeMode.CONSTANT : mode;
			m_initialValue = initialValue;
			if (steps != null) {
				for (ParameterData p : steps) {
					m_steps.add(new ParameterData(p.getStepNumber(), p.getValue()));
				}
			}
		}

		/** @return how the value changes */
		public ChangeMode getMode() {
			return m_mode;
		}

		/** @return the value at step 0 */
		public double getInitialValue() {
			return m_initialValue;
		}

		/** @param value the value at step 0 */
		public void setInitialValue(double value) {
			m_initialValue = value;
		}

		/** @return the schedule points in step order (empty when constant; never null) */
		public SortedSet<ParameterData> getSteps() {
			return m_steps;
		}

		/**
		 * The value at a step: the initial value before the first point, then linear between the
		 * points, and the last point's value after it; the initial value when constant.
		 * @param step the step
		 * @return the value
		 */
		public double getValueAt(int step) {
			if (m_mode == ChangeMode.CONSTANT || m_steps.isEmpty()) {
				return m_initialValue;
			}
			int prevStep = 0;
			double prevValue = m_initialValue;
			for (ParameterData p : m_steps) {
				int s = p.getStepNumber();
				double v = p.getValue();
				if (step <= s) {
					if (s == prevStep) {
						return v;
					}
					return prevValue + (v - prevValue) * (step - prevStep) / (double) (s - prevStep);
				}
				prevStep = s;
				prevValue = v;
			}
			return prevValue;
		}

		@Override
		public String toString() {
			return m_mode + " " + m_initialValue + (m_steps.isEmpty() ? "" : " " + m_steps);
		}
	}

	/** The temperature (K) of the run. */
	public static class Temperature extends ScheduledValue {
		private static final long serialVersionUID = 1L;

		/** @param mode change mode @param initialValue temperature at step 0 */
		public Temperature(ChangeMode mode, double initialValue) {
			super(mode, initialValue, null);
		}

		/** @param mode change mode @param initialValue temperature at step 0 @param steps schedule */
		public Temperature(ChangeMode mode, double initialValue, SortedSet<ParameterData> steps) {
			super(mode, initialValue, steps);
		}
	}

	/** The pressure (atm) of the run. */
	public static class Pressure extends ScheduledValue {
		private static final long serialVersionUID = 1L;

		/** @param mode change mode @param initialValue pressure at step 0 */
		public Pressure(ChangeMode mode, double initialValue) {
			super(mode, initialValue, null);
		}

		/** @param mode change mode @param initialValue pressure at step 0 @param steps schedule */
		public Pressure(ChangeMode mode, double initialValue, SortedSet<ParameterData> steps) {
			super(mode, initialValue, steps);
		}
	}

	/** The cell length (angstrom): constant, or one axis following a schedule. */
	public static class CellLength extends ScheduledValue {
		private static final long serialVersionUID = 1L;

		/** @param mode CONSTANT or VARIABLE_IN_x_AXIS @param initialValue length at step 0 */
		public CellLength(ChangeMode mode, double initialValue) {
			super(mode, initialValue, null);
		}

		/**
		 * @param mode CONSTANT or VARIABLE_IN_x_AXIS
		 * @param initialValue length at step 0 (NaN when only the schedule defines it)
		 * @param steps schedule
		 */
		public CellLength(ChangeMode mode, double initialValue, SortedSet<ParameterData> steps) {
			super(mode, initialValue, steps);
		}
	}

	/** The containing sphere potential of a non-periodic run (its constants are set directly). */
	public static class ContainingSphere implements Serializable {
		private static final long serialVersionUID = 1L;
		/** Cutoff radius. */
		public double rCut;
		/** Sphere radius. */
		public double r0;
		/** Inner (interior) force constant. */
		public double aInt;
		/** Outer (exterior) force constant. */
		public double aExt;
	}

	/** The electronegativity equalization (EEM) charge settings of the run. */
	public static class EEM implements Serializable {
		private static final long serialVersionUID = 1L;
		/** Charges are recomputed by EEM during the run. */
		public boolean useEEM;
		/** EEM works per fragment. */
		public boolean useFragments;
		/** The step interval of the recomputation. */
		public int stepInterval = 1;
	}

	private Ensemble m_ensemble = Ensemble.NTV;
	private int m_lengthOfRun = 10000;
	private double m_timeStep = 1.0;
	private int m_startStepForOutput = 100;
	private int m_stepIntervalForOutput = 100;
	private Temperature m_temperature = new Temperature(ChangeMode.CONSTANT, 300.0);
	private Pressure m_pressure = new Pressure(ChangeMode.CONSTANT, 1.0);
	private CellLength m_cellLength = new CellLength(ChangeMode.CONSTANT, 0.0);
	private CellShape m_cellShape = CellShape.VARIES;
	private CheckChoice m_applyPeriodicBoundaryCondition = CheckChoice.YES;
	private double[][] m_elasticEnergyCorrection = new double[3][3];
	private double[] m_electrostaticField = new double[3];
	private double[] m_magneticField = new double[3];
	private double[] m_gravitationalField = new double[3];
	private ContainingSphere m_containingSphere = new ContainingSphere();
	private double[] m_thermalConductivity;
	private CheckChoice m_outputForceFile = CheckChoice.NO;
	private CheckChoice m_outputSimFile = CheckChoice.NO;
	private CheckChoice m_mergeResultFiles = CheckChoice.NO;
	private CheckChoice m_outputLogFile = CheckChoice.YES;
	private FDHInitialValue m_initialValueFDHMatrix = FDHInitialValue.ZERO;
	private Integrator m_integrator = Integrator.GEAR;
	private int m_orderOfGearMethod = 5;
	private TemperatureControl m_temperatureControl = TemperatureControl.NOSE;
	private int m_temperatureScalingInterval = 1;
	private CheckChoice m_eliminateRigidRotations = CheckChoice.NO;
	private double m_scallingFactorForHeatBath = 1.0;
	private double m_scallingFactorForPistonMass = 1.0;
	private RandomNumberSeed m_randomNumberSeed = RandomNumberSeed.VARIABLE;
	private double m_shellThicknessOfNeighborList = 1.0;
	private CheckChoice m_performDataCheck = CheckChoice.YES;

	/** Makes the default conditions (NTV, 300 K, 1 atm, 10000 steps of 1 fs). */
	public MEMDConditions() {
	}

	/** @return the ensemble */
	public Ensemble getEnsemble() {
		return m_ensemble;
	}

	/** @param ensemble the ensemble */
	public void setEnsemble(Ensemble ensemble) {
		m_ensemble = ensemble;
	}

	/** @return the number of steps of the run */
	public int getLengthOfRun() {
		return m_lengthOfRun;
	}

	/** @param lengthOfRun the number of steps of the run */
	public void setLengthOfRun(int lengthOfRun) {
		m_lengthOfRun = lengthOfRun;
	}

	/** @return the time step (fs) */
	public double getTimeStep() {
		return m_timeStep;
	}

	/** @param timeStep the time step (fs) */
	public void setTimeStep(double timeStep) {
		m_timeStep = timeStep;
	}

	/** @return the first step written to the output */
	public int getStartStepForOutput() {
		return m_startStepForOutput;
	}

	/** @param step the first step written to the output */
	public void setStartStepForOutput(int step) {
		m_startStepForOutput = step;
	}

	/** @return every n-th step is written to the output */
	public int getStepIntervalForOutput() {
		return m_stepIntervalForOutput;
	}

	/** @param interval every n-th step is written to the output */
	public void setStepIntervalForOutput(int interval) {
		m_stepIntervalForOutput = interval;
	}

	/** @return the temperature (live) */
	public Temperature getTemperature() {
		return m_temperature;
	}

	/** @param temperature the temperature */
	public void setTemperature(Temperature temperature) {
		m_temperature = temperature;
	}

	/** @return the pressure (live) */
	public Pressure getPressure() {
		return m_pressure;
	}

	/** @param pressure the pressure */
	public void setPressure(Pressure pressure) {
		m_pressure = pressure;
	}

	/** @return the cell length (live) */
	public CellLength getCellLength() {
		return m_cellLength;
	}

	/** @param cellLength the cell length */
	public void setCellLength(CellLength cellLength) {
		m_cellLength = cellLength;
	}

	/** @return the allowed cell deformation */
	public CellShape getCellShape() {
		return m_cellShape;
	}

	/** @param cellShape the allowed cell deformation */
	public void setCellShape(CellShape cellShape) {
		m_cellShape = cellShape;
	}

	/** @return YES when periodic boundary conditions apply */
	public CheckChoice getApplyPeriodicBoundaryCondition() {
		return m_applyPeriodicBoundaryCondition;
	}

	/** @param c YES when periodic boundary conditions apply */
	public void setApplyPeriodicBoundaryCondition(CheckChoice c) {
		m_applyPeriodicBoundaryCondition = c;
	}

	/**
	 * @param i row 0..2
	 * @param j column 0..2
	 * @return the element of the elastic energy correction matrix
	 */
	public double getElasticEnergyCorrection(int i, int j) {
		return m_elasticEnergyCorrection[i][j];
	}

	/**
	 * @param i row 0..2
	 * @param j column 0..2
	 * @param value the element of the elastic energy correction matrix
	 */
	public void setElasticEnergyCorrection(int i, int j, double value) {
		m_elasticEnergyCorrection[i][j] = value;
	}

	/** @return the electrostatic field (x, y, z) */
	public double[] getElectrostaticField() {
		return m_electrostaticField;
	}

	/** @param field the electrostatic field (x, y, z) */
	public void setElectrostaticField(double[] field) {
		m_electrostaticField = field == null ? new double[3] : field.clone();
	}

	/** @return the magnetic field (x, y, z) */
	public double[] getMagneticField() {
		return m_magneticField;
	}

	/** @param field the magnetic field (x, y, z) */
	public void setMagneticField(double[] field) {
		m_magneticField = field == null ? new double[3] : field.clone();
	}

	/** @return the gravitational field (x, y, z) */
	public double[] getGravitationalField() {
		return m_gravitationalField;
	}

	/** @param field the gravitational field (x, y, z) */
	public void setGravitationalField(double[] field) {
		m_gravitationalField = field == null ? new double[3] : field.clone();
	}

	/** @return the containing sphere (live: its constants are set directly) */
	public ContainingSphere getContainingSphere() {
		return m_containingSphere;
	}

	/** @return the thermal conductivity (x, y, z), or null when it is not calculated */
	public double[] getThermalConductivity() {
		return m_thermalConductivity;
	}

	/** @param conductivity the thermal conductivity (x, y, z); null: not calculated */
	public void setThermalConductivity(double[] conductivity) {
		m_thermalConductivity = conductivity == null ? null : conductivity.clone();
	}

	/** @return YES when a force file is written */
	public CheckChoice getOutputForceFile() {
		return m_outputForceFile;
	}

	/** @param c YES when a force file is written */
	public void setOutputForceFile(CheckChoice c) {
		m_outputForceFile = c;
	}

	/** @return YES when a sim file is written */
	public CheckChoice getOutputSimFile() {
		return m_outputSimFile;
	}

	/** @param c YES when a sim file is written */
	public void setOutputSimFile(CheckChoice c) {
		m_outputSimFile = c;
	}

	/** @return YES when the result files are merged */
	public CheckChoice getMergeResultFiles() {
		return m_mergeResultFiles;
	}

	/** @param c YES when the result files are merged */
	public void setMergeResultFiles(CheckChoice c) {
		m_mergeResultFiles = c;
	}

	/** @return YES when a log file is written */
	public CheckChoice getOutputLogFile() {
		return m_outputLogFile;
	}

	/** @param c YES when a log file is written */
	public void setOutputLogFile(CheckChoice c) {
		m_outputLogFile = c;
	}

	/** @return the initial value of the force distribution / Hessian matrix */
	public FDHInitialValue getInitialValueFDHMtarix() {
		return m_initialValueFDHMatrix;
	}

	/** @param v the initial value of the force distribution / Hessian matrix */
	public void setInitialValueFDHMtarix(FDHInitialValue v) {
		m_initialValueFDHMatrix = v;
	}

	/** @return the integrator */
	public Integrator getIntegrator() {
		return m_integrator;
	}

	/** @param integrator the integrator */
	public void setIntegrator(Integrator integrator) {
		m_integrator = integrator;
	}

	/** @return the order of the Gear method */
	public int getOrderOfGearMethod() {
		return m_orderOfGearMethod;
	}

	/** @param order the order of the Gear method */
	public void setOrderOfGearMethod(int order) {
		m_orderOfGearMethod = order;
	}

	/** @return the temperature control of the Gear integrator */
	public TemperatureControl getTemperatureControl() {
		return m_temperatureControl;
	}

	/** @param control the temperature control of the Gear integrator */
	public void setTemperatureControl(TemperatureControl control) {
		m_temperatureControl = control;
	}

	/** @return the step interval of velocity scaling */
	public int getTemperatureScalingInterval() {
		return m_temperatureScalingInterval;
	}

	/** @param interval the step interval of velocity scaling */
	public void setTemperatureScalingInterval(int interval) {
		m_temperatureScalingInterval = interval;
	}

	/** @return YES when rigid rotations are removed */
	public CheckChoice getEliminateRigidRotations() {
		return m_eliminateRigidRotations;
	}

	/** @param c YES when rigid rotations are removed */
	public void setEliminateRigidRotations(CheckChoice c) {
		m_eliminateRigidRotations = c;
	}

	/** @return the scaling factor of the heat bath mass */
	public double getScallingFactorForHeatBath() {
		return m_scallingFactorForHeatBath;
	}

	/** @param f the scaling factor of the heat bath mass */
	public void setScallingFactorForHeatBath(double f) {
		m_scallingFactorForHeatBath = f;
	}

	/** @return the scaling factor of the piston mass */
	public double getScallingFactorForPistonMass() {
		return m_scallingFactorForPistonMass;
	}

	/** @param f the scaling factor of the piston mass */
	public void setScallingFactorForPistonMass(double f) {
		m_scallingFactorForPistonMass = f;
	}

	/** @return fixed or varying random number seed */
	public RandomNumberSeed getRandomNumberSeed() {
		return m_randomNumberSeed;
	}

	/** @param seed fixed or varying random number seed */
	public void setRandomNumberSeed(RandomNumberSeed seed) {
		m_randomNumberSeed = seed;
	}

	/** @return the shell thickness of the neighbour list (angstrom) */
	public double getShellThicknessOfNeighborList() {
		return m_shellThicknessOfNeighborList;
	}

	/** @param t the shell thickness of the neighbour list (angstrom) */
	public void setShellThicknessOfNeighborList(double t) {
		m_shellThicknessOfNeighborList = t;
	}

	/** @return YES when the engine checks the input data */
	public CheckChoice getPerformDataCheck() {
		return m_performDataCheck;
	}

	/** @param c YES when the engine checks the input data */
	public void setPerformDataCheck(CheckChoice c) {
		m_performDataCheck = c;
	}

	@Override
	public String toString() {
		return "MEMDConditions[" + m_ensemble + ", " + m_lengthOfRun + " x " + m_timeStep + " fs, T=" + m_temperature + ", P="
				+ m_pressure + ", cell " + m_cellShape + ", E=" + Arrays.toString(m_electrostaticField) + "]";
	}
}
