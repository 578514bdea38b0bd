package com.welvitix.chemicalsample;

import java.io.Serializable;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Locale;

/**
 * The conditions of a LAMMPS calculation: the MD run (ensemble, length, time step, output,
 * thermostat and barostat, cell deformation, boundaries, external fields, integrator and
 * r-RESPA levels, random seed, atom sorting) and the minimization (style, tolerances, limits,
 * line search, cell relaxation). The actions keep them beside the sample as a serialized side
 * file (.lco) and the input writer turns them into a LAMMPS script.
 */
public class LAMMPSConditions implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The kind of calculation. */
	public enum CalcType {
		/** Molecular dynamics. */
		MD,
		/** Energy minimization. */
		MINIMIZE
	}

	/** The ensemble of the MD run; the text is the LAMMPS name of the integration fix. */
	public enum Ensamble {
		/** Constant N, E, V (fix nve). */
		NEV("NVE"),
		/** Constant N, T, V (fix nvt). */
		NTV("NVT"),
		/** Constant N, P, H (fix nph). */
		NPH("NPH"),
		/** Constant N, T, P (fix npt). */
		NTP("NPT");

		private final String m_fix;

		Ensamble(String fix) {
			m_fix = fix;
		}

		@Override
		public String toString() {
			return m_fix;
		}
	}

	/** The integrator. */
	public enum Integrator {
		/** Velocity Verlet. */
		VERLET,
		/** Multiple time-step r-RESPA. */
		RESPA
	}

	/** The force terms that r-RESPA can assign to its levels. */
	public enum RespaLevel {
		/** Bonds. */
		B("bond"),
		/** Angles. */
		A("angle"),
		/** Dihedrals. */
		D("dihedral"),
		/** Impropers. */
		I("improper"),
		/** Pair interactions. */
		P("pair"),
		/** Long-range (k-space) interactions. */
		K("kspace");

		private final String m_keyword;

		RespaLevel(String keyword) {
			m_keyword = keyword;
		}

		/** @return the LAMMPS keyword of the term */
		public String getKeyword() {
			return m_keyword;
		}
	}

	/** How the pressure of an MD run is coupled. */
	public enum Pressure {
		/** One pressure, the cell scales uniformly. */
		ISO,
		/** x, y and z are coupled independently. */
		ANISO,
		/** x, y, z and the tilt factors are coupled independently. */
		TRI,
		/** Each stress component has its own target. */
		STRESS;

		@Override
		public String toString() {
			return name().toLowerCase(Locale.ROOT);
		}
	}

	/** How the cell is relaxed towards a pressure during minimization (fix box/relax). */
	public enum PressureType {
		/** The cell is not relaxed. */
		NOT_APPLY,
		/** Isotropic. */
		ISO,
		/** Anisotropic. */
		ANISO,
		/** Triclinic. */
		TRI,
		/** Per stress component. */
		STRESS;

		@Override
		public String toString() {
			return this == NOT_APPLY ? "none" : name().toLowerCase(Locale.ROOT);
		}
	}

	/** The boundary of the cell along one dimension (LAMMPS boundary command). */
	public enum Periodicity {
		/** Periodic. */
		P,
		/** Fixed, non-periodic. */
		F,
		/** Shrink-wrapped. */
		S,
		/** Shrink-wrapped with a minimum. */
		M;

		@Override
		public String toString() {
			return name().toLowerCase(Locale.ROOT);
		}
	}

	/** How one cell dimension is deformed during the run (fix deform). */
	public enum CellStyle {
		/** Not deformed. */
		NONE,
		/** Engineering strain rate. */
		ERATE,
		/** True strain rate. */
		TRATE,
		/** Follows the other dimensions to keep the volume. */
		VOLUME,
		/** Oscillates. */
		WIGGLE;

		@Override
		public String toString() {
			return name().toLowerCase(Locale.ROOT);
		}
	}

	/** How atoms follow the deforming cell. */
	public enum Remap {
		/** Coordinates are remapped. */
		X,
		/** Velocities are remapped. */
		V,
		/** Nothing is remapped. */
		NONE;

		@Override
		public String toString() {
			return name().toLowerCase(Locale.ROOT);
		}
	}

	/** The minimization algorithm (min_style). */
	public enum MinimizationStyle {
		/** Polak-Ribiere conjugate gradient. */
		CG,
		/** Hessian-free truncated Newton. */
		HFTN,
		/** Steepest descent. */
		SD,
		/** Damped dynamics. */
		QUICKMIN,
		/** Fast inertial relaxation. */
		FIRE;

		@Override
		public String toString() {
			return name().toLowerCase(Locale.ROOT);
		}
	}

	/** The line search of the minimization (min_modify line). */
	public enum LineSearchStyle {
		/** Backtracking. */
		BACKTRACK,
		/** Quadratic. */
		QUADRATIC,
		/** Zero force. */
		FORCEZERO;

		@Override
		public String toString() {
			return name().toLowerCase(Locale.ROOT);
		}
	}

	/** Which atoms are dilated with a relaxing cell (fix box/relax dilate). */
	public enum Dilate {
		/** All atoms. */
		ALL,
		/** Only the atoms of the relaxed group. */
		PARTIAL;

		@Override
		public String toString() {
			return name().toLowerCase(Locale.ROOT);
		}
	}

	/**
	 * The r-RESPA setup: the number of levels, the iterations between neighbouring levels and the
	 * level (1-based; -1 for none) of each force term.
	 */
	public class Respa implements Serializable {
		private static final long serialVersionUID = 1L;

		/** The most levels r-RESPA takes here. */
		public static final int MAX_LEVELS = 6;

		private int m_numberOfLevels = 2;
		private final int[] m_numberIterationsBetweenLevels = new int[MAX_LEVELS - 1];
		private final EnumMap<RespaLevel, Integer> m_levels = new EnumMap<>(RespaLevel.class);

		/** Makes two levels, two inner steps per outer step: bonded terms inside, pair and k-space outside. */
		public Respa() {
			Arrays.fill(m_numberIterationsBetweenLevels, -1);
			m_numberIterationsBetweenLevels[0] = 2;
			for (RespaLevel r : RespaLevel.values()) {
				m_levels.put(r, r == RespaLevel.P || r == RespaLevel.K ? 2 : 1);
			}
		}

		/** @return the number of levels */
		public int getNumberOfLevels() {
			return m_numberOfLevels;
		}

		/** @param n the number of levels (1 to {@link #MAX_LEVELS}) */
		public void setNumberOfLevels(int n) {
			m_numberOfLevels = n;
		}

		/** @return the iterations between levels i and i+1 (live; only the first levels-1 count) */
		public int[] getNumberIterationsBetweenLevels() {
			return m_numberIterationsBetweenLevels;
		}

		/** @param r a force term @return its level (1-based), or -1 for none */
		public int getLevel(RespaLevel r) {
			Integer l = m_levels.get(r);
			return l == null ? -1 : l;
		}

		/** @param r a force term @param level its level (1-based), or -1 for none */
		public void setLevel(RespaLevel r, int level) {
			m_levels.put(r, level);
		}

		/** @return the arguments of "run_style respa": levels, iterations, then the term levels */
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder().append(m_numberOfLevels);
			for (int i = 0; i < m_numberOfLevels - 1 && i < m_numberIterationsBetweenLevels.length; i++) {
				sb.append(' ').append(m_numberIterationsBetweenLevels[i]);
			}
			for (RespaLevel r : RespaLevel.values()) {
				if (getLevel(r) > 0) {
					sb.append(' ').append(r.getKeyword()).append(' ').append(getLevel(r));
				}
			}
			return sb.toString();
		}
	}

	private CalcType m_calcType = CalcType.MD;
	private Ensamble m_ensamble = Ensamble.NTV;
	private int m_lengthOfRun = 1000;
	private double m_timeStep = 1.0;
	private int m_stepIntervalForOutput = 100;
	private double m_startTemperature = 300.0;
	private double m_endTemperature = 300.0;
	private double m_dampTemperature = 100.0;
	private Pressure m_pressure = Pressure.ISO;
	private double m_startPressure = 1.0;
	private double m_endPressure = 1.0;
	private double m_dampPressure = 1000.0;
	private boolean m_variableCellStyle = false;
	private int m_cellStyleStepInterval = 1;
	private Remap m_cellStyleRemap = Remap.X;
	private double m_gravitationalFieldMagnitude = 0.0;
	private Integrator m_integrator = Integrator.VERLET;
	private boolean m_fixedRandomNumberSeed = false;
	private int m_randomNumberSeed = 4928459;
	private int m_atomSortingStepInterval = 1000;
	private double m_atomSortingCutoffRadius = 0.0;
	private double m_etol = 1.0E-4;
	private double m_ftol = 1.0E-6;
	private int m_maxIter = 100;
	private int m_maxEval = 1000;
	private MinimizationStyle m_minStyle = MinimizationStyle.CG;
	private double m_dmax = 0.1;
	private LineSearchStyle m_line = LineSearchStyle.QUADRATIC;
	private PressureType m_minPressType = PressureType.NOT_APPLY;
	private double m_minPress = 0.0;
	private double m_minVMax = 0.001;
	private int m_minNReset = 0;
	private Dilate m_minDilate = Dilate.ALL;
	private double[] m_electrostaticField = new double[3];
	private double[] m_gravitationalFieldDirection = new double[3];
	private double[] m_startStress = new double[6];
	private double[] m_endStress = new double[6];
	private double[] m_dampStress = filled(6, 1000.0);
	private double[] m_engStrainRate = new double[6];
	private double[] m_trueStrainRate = new double[6];
	private double[] m_oscillationAmplitude = new double[6];
	private double[] m_oscillationPeriod = new double[6];
	private Respa m_respa = new Respa();
	private CellStyle[] m_cellStyle = { CellStyle.NONE, CellStyle.NONE, CellStyle.NONE, CellStyle.NONE, CellStyle.NONE, CellStyle.NONE };
	private Periodicity[] m_lowerBoundaryCondition = { Periodicity.P, Periodicity.P, Periodicity.P };
	private Periodicity[] m_upperBoundaryCondition = { Periodicity.P, Periodicity.P, Periodicity.P };
	private boolean[] m_minStrs = new boolean[6];
	private double[] m_minStrsValue = new double[6];

	/** Makes the default conditions: NVT at 300 K, 1000 steps of 1 fs, conjugate gradient minimization. */
	public LAMMPSConditions() {
		m_gravitationalFieldDirection[2] = -1.0;
	}

	private static double[] filled(int n, double v) {
		double[] a = new double[n];
		Arrays.fill(a, v);
		return a;
	}

	/** @return the kind of calculation the conditions are for */
	public CalcType getCalcType() {
		return m_calcType;
	}

	/** @param v the kind of calculation the conditions are for */
	public void setCalcType(CalcType v) {
		m_calcType = v;
	}

	/** @return the ensemble of the MD run */
	public Ensamble getEnsamble() {
		return m_ensamble;
	}

	/** @param v the ensemble of the MD run */
	public void setEnsamble(Ensamble v) {
		m_ensamble = v;
	}

	/** @return the number of MD steps */
	public int getLengthOfRun() {
		return m_lengthOfRun;
	}

	/** @param v the number of MD steps */
	public void setLengthOfRun(int v) {
		m_lengthOfRun = v;
	}

	/** @return the time step (fs) */
	public double getTimeStep() {
		return m_timeStep;
	}

	/** @param v the time step (fs) */
	public void setTimeStep(double v) {
		m_timeStep = v;
	}

	/** @return every n-th step is written to the output */
	public int getStepIntervalForOutput() {
		return m_stepIntervalForOutput;
	}

	/** @param v every n-th step is written to the output */
	public void setStepIntervalForOutput(int v) {
		m_stepIntervalForOutput = v;
	}

	/** @return the temperature at the start of the run (K) */
	public double getStartTemperature() {
		return m_startTemperature;
	}

	/** @param v the temperature at the start of the run (K) */
	public void setStartTemperature(double v) {
		m_startTemperature = v;
	}

	/** @return the temperature at the end of the run (K) */
	public double getEndTemperature() {
		return m_endTemperature;
	}

	/** @param v the temperature at the end of the run (K) */
	public void setEndTemperature(double v) {
		m_endTemperature = v;
	}

	/** @return the temperature damping period (fs) */
	public double getDampTemperature() {
		return m_dampTemperature;
	}

	/** @param v the temperature damping period (fs) */
	public void setDampTemperature(double v) {
		m_dampTemperature = v;
	}

	/** @return how the pressure is coupled */
	public Pressure getPressure() {
		return m_pressure;
	}

	/** @param v how the pressure is coupled */
	public void setPressure(Pressure v) {
		m_pressure = v;
	}

	/** @return the pressure at the start of the run (atm) */
	public double getStartPressure() {
		return m_startPressure;
	}

	/** @param v the pressure at the start of the run (atm) */
	public void setStartPressure(double v) {
		m_startPressure = v;
	}

	/** @return the pressure at the end of the run (atm) */
	public double getEndPressure() {
		return m_endPressure;
	}

	/** @param v the pressure at the end of the run (atm) */
	public void setEndPressure(double v) {
		m_endPressure = v;
	}

	/** @return the pressure damping period (fs) */
	public double getDampPressure() {
		return m_dampPressure;
	}

	/** @param v the pressure damping period (fs) */
	public void setDampPressure(double v) {
		m_dampPressure = v;
	}

	/** @return true when the cell is deformed during the run */
	public boolean isVariableCellStyle() {
		return m_variableCellStyle;
	}

	/** @param v true when the cell is deformed during the run */
	public void setVariableCellStyle(boolean v) {
		m_variableCellStyle = v;
	}

	/** @return the step interval of the cell deformation */
	public int getCellStyleStepInterval() {
		return m_cellStyleStepInterval;
	}

	/** @param v the step interval of the cell deformation */
	public void setCellStyleStepInterval(int v) {
		m_cellStyleStepInterval = v;
	}

	/** @return how atoms follow the deforming cell */
	public Remap getCellStyleRemap() {
		return m_cellStyleRemap;
	}

	/** @param v how atoms follow the deforming cell */
	public void setCellStyleRemap(Remap v) {
		m_cellStyleRemap = v;
	}

	/** @return the magnitude of the gravitational field */
	public double getGravitationalFieldMagnitude() {
		return m_gravitationalFieldMagnitude;
	}

	/** @param v the magnitude of the gravitational field */
	public void setGravitationalFieldMagnitude(double v) {
		m_gravitationalFieldMagnitude = v;
	}

	/** @return the integrator */
	public Integrator getIntegrator() {
		return m_integrator;
	}

	/** @param v the integrator */
	public void setIntegrator(Integrator v) {
		m_integrator = v;
	}

	/** @return true when the given random number seed is used (otherwise a new one each run) */
	public boolean isFixedRandomNumberSeed() {
		return m_fixedRandomNumberSeed;
	}

	/** @param v true when the given random number seed is used (otherwise a new one each run) */
	public void setFixedRandomNumberSeed(boolean v) {
		m_fixedRandomNumberSeed = v;
	}

	/** @return the random number seed */
	public int getRandomNumberSeed() {
		return m_randomNumberSeed;
	}

	/** @param v the random number seed */
	public void setRandomNumberSeed(int v) {
		m_randomNumberSeed = v;
	}

	/** @return the step interval of spatial atom sorting (0: off) */
	public int getAtomSortingStepInterval() {
		return m_atomSortingStepInterval;
	}

	/** @param v the step interval of spatial atom sorting (0: off) */
	public void setAtomSortingStepInterval(int v) {
		m_atomSortingStepInterval = v;
	}

	/** @return the bin size of spatial atom sorting (0: half the neighbour cutoff) */
	public double getAtomSortingCutoffRadius() {
		return m_atomSortingCutoffRadius;
	}

	/** @param v the bin size of spatial atom sorting (0: half the neighbour cutoff) */
	public void setAtomSortingCutoffRadius(double v) {
		m_atomSortingCutoffRadius = v;
	}

	/** @return the energy tolerance of the minimization */
	public double getEtol() {
		return m_etol;
	}

	/** @param v the energy tolerance of the minimization */
	public void setEtol(double v) {
		m_etol = v;
	}

	/** @return the force tolerance of the minimization (kcal/mol/A) */
	public double getFtol() {
		return m_ftol;
	}

	/** @param v the force tolerance of the minimization (kcal/mol/A) */
	public void setFtol(double v) {
		m_ftol = v;
	}

	/** @return the iteration limit of the minimization */
	public int getMaxIter() {
		return m_maxIter;
	}

	/** @param v the iteration limit of the minimization */
	public void setMaxIter(int v) {
		m_maxIter = v;
	}

	/** @return the force evaluation limit of the minimization */
	public int getMaxEval() {
		return m_maxEval;
	}

	/** @param v the force evaluation limit of the minimization */
	public void setMaxEval(int v) {
		m_maxEval = v;
	}

	/** @return the minimization algorithm */
	public MinimizationStyle getMinStyle() {
		return m_minStyle;
	}

	/** @param v the minimization algorithm */
	public void setMinStyle(MinimizationStyle v) {
		m_minStyle = v;
	}

	/** @return the largest move of an atom in one line search step (A) */
	public double getDmax() {
		return m_dmax;
	}

	/** @param v the largest move of an atom in one line search step (A) */
	public void setDmax(double v) {
		m_dmax = v;
	}

	/** @return the line search of the minimization */
	public LineSearchStyle getLine() {
		return m_line;
	}

	/** @param v the line search of the minimization */
	public void setLine(LineSearchStyle v) {
		m_line = v;
	}

	/** @return how the cell is relaxed towards a pressure during minimization */
	public PressureType getMinPressType() {
		return m_minPressType;
	}

	/** @param v how the cell is relaxed towards a pressure during minimization */
	public void setMinPressType(PressureType v) {
		m_minPressType = v;
	}

	/** @return the target pressure of the cell relaxation (atm) */
	public double getMinPress() {
		return m_minPress;
	}

	/** @param v the target pressure of the cell relaxation (atm) */
	public void setMinPress(double v) {
		m_minPress = v;
	}

	/** @return the largest fractional volume change in one minimization step */
	public double getMinVMax() {
		return m_minVMax;
	}

	/** @param v the largest fractional volume change in one minimization step */
	public void setMinVMax(double v) {
		m_minVMax = v;
	}

	/** @return how often the reference cell of the relaxation is reset (0: never) */
	public int getMinNReset() {
		return m_minNReset;
	}

	/** @param v how often the reference cell of the relaxation is reset (0: never) */
	public void setMinNReset(int v) {
		m_minNReset = v;
	}

	/** @return which atoms are dilated with the relaxing cell */
	public Dilate getMinDilate() {
		return m_minDilate;
	}

	/** @param v which atoms are dilated with the relaxing cell */
	public void setMinDilate(Dilate v) {
		m_minDilate = v;
	}

	/** @param i the index @return the component of the electric field (V/A) along x, y or z */
	public double getElectrostaticField(int i) {
		return m_electrostaticField[i];
	}

	/** @param i the index @param v the component of the electric field (V/A) along x, y or z */
	public void setElectrostaticField(int i, double v) {
		m_electrostaticField[i] = v;
	}

	/** @param i the index @return the component of the gravitational field direction along x, y or z */
	public double getGravitationalFieldDirection(int i) {
		return m_gravitationalFieldDirection[i];
	}

	/** @param i the index @param v the component of the gravitational field direction along x, y or z */
	public void setGravitationalFieldDirection(int i, double v) {
		m_gravitationalFieldDirection[i] = v;
	}

	/** @param i the index @return the stress component (x, y, z, xy, xz, yz) at the start of the run (atm) */
	public double getStartStress(int i) {
		return m_startStress[i];
	}

	/** @param i the index @param v the stress component (x, y, z, xy, xz, yz) at the start of the run (atm) */
	public void setStartStress(int i, double v) {
		m_startStress[i] = v;
	}

	/** @param i the index @return the stress component (x, y, z, xy, xz, yz) at the end of the run (atm) */
	public double getEndStress(int i) {
		return m_endStress[i];
	}

	/** @param i the index @param v the stress component (x, y, z, xy, xz, yz) at the end of the run (atm) */
	public void setEndStress(int i, double v) {
		m_endStress[i] = v;
	}

	/** @param i the index @return the damping period of the stress component (x, y, z, xy, xz, yz) (fs) */
	public double getDampStress(int i) {
		return m_dampStress[i];
	}

	/** @param i the index @param v the damping period of the stress component (x, y, z, xy, xz, yz) (fs) */
	public void setDampStress(int i, double v) {
		m_dampStress[i] = v;
	}

	/** @param i the index @return the engineering strain rate along x, y, z, xy, xz or yz (1/fs) */
	public double getEngStrainRate(int i) {
		return m_engStrainRate[i];
	}

	/** @param i the index @param v the engineering strain rate along x, y, z, xy, xz or yz (1/fs) */
	public void setEngStrainRate(int i, double v) {
		m_engStrainRate[i] = v;
	}

	/** @param i the index @return the true strain rate along x, y, z, xy, xz or yz (1/fs) */
	public double getTrueStrainRate(int i) {
		return m_trueStrainRate[i];
	}

	/** @param i the index @param v the true strain rate along x, y, z, xy, xz or yz (1/fs) */
	public void setTrueStrainRate(int i, double v) {
		m_trueStrainRate[i] = v;
	}

	/** @param i the index @return the oscillation amplitude along x, y, z, xy, xz or yz (A) */
	public double getOscillationAmplitude(int i) {
		return m_oscillationAmplitude[i];
	}

	/** @param i the index @param v the oscillation amplitude along x, y, z, xy, xz or yz (A) */
	public void setOscillationAmplitude(int i, double v) {
		m_oscillationAmplitude[i] = v;
	}

	/** @param i the index @return the oscillation period along x, y, z, xy, xz or yz (fs) */
	public double getOscillationPeriod(int i) {
		return m_oscillationPeriod[i];
	}

	/** @param i the index @param v the oscillation period along x, y, z, xy, xz or yz (fs) */
	public void setOscillationPeriod(int i, double v) {
		m_oscillationPeriod[i] = v;
	}

	/** @return the r-RESPA setup (live) */
	public Respa getRespa() {
		return m_respa;
	}

	/** @param respa the r-RESPA setup */
	public void setRespa(Respa respa) {
		m_respa = respa != null ? respa : new Respa();
	}

	/** @param i x, y, z, xy, xz or yz (0..5) @return how the dimension is deformed */
	public CellStyle getCellStyle(int i) {
		return m_cellStyle[i];
	}

	/** @param i x, y, z, xy, xz or yz (0..5) @param style how the dimension is deformed */
	public void setCellStyle(int i, CellStyle style) {
		m_cellStyle[i] = style;
	}

	/** @param i x, y or z (0..2) @return the boundary at the low side */
	public Periodicity getLowerBoundaryCondition(int i) {
		return m_lowerBoundaryCondition[i];
	}

	/** @param i x, y or z (0..2) @param p the boundary at the low side */
	public void setLowerBoundaryCondition(int i, Periodicity p) {
		m_lowerBoundaryCondition[i] = p;
	}

	/** @param i x, y or z (0..2) @return the boundary at the high side */
	public Periodicity getUpperBoundaryCondition(int i) {
		return m_upperBoundaryCondition[i];
	}

	/** @param i x, y or z (0..2) @param p the boundary at the high side */
	public void setUpperBoundaryCondition(int i, Periodicity p) {
		m_upperBoundaryCondition[i] = p;
	}

	/** @param i stress component x, y, z, xy, xz, yz (0..5) @return true when it is relaxed */
	public boolean isMinStrs(int i) {
		return m_minStrs[i];
	}

	/** @param on true when the component is relaxed @param i stress component x, y, z, xy, xz, yz (0..5) */
	public void setMinStrs(boolean on, int i) {
		m_minStrs[i] = on;
	}

	/** @param i stress component x, y, z, xy, xz, yz (0..5) @return its target (atm) */
	public double getMinStrs(int i) {
		return m_minStrsValue[i];
	}

	/** @param value the target (atm) @param i stress component x, y, z, xy, xz, yz (0..5) */
	public void setMinStrs(double value, int i) {
		m_minStrsValue[i] = value;
	}

	@Override
	public String toString() {
		return "LAMMPSConditions[" + m_calcType + ", " + m_ensamble + ", " + m_lengthOfRun + " x " + m_timeStep + " fs, T "
				+ m_startTemperature + "->" + m_endTemperature + ", P " + m_pressure + " " + m_startPressure + "->" + m_endPressure + "]";
	}
}
