package com.welvitix.chemicalsample;

import java.io.File;
import java.util.Vector;

import com.welvitix.FrameAccessException;

/**
 * A multi-frame result of a sample: a trajectory or a scan map. It names its independent
 * variables (axes) and dependents (per-frame values), gives frames on request and, for MD
 * trajectories, the MD-ME arrays that describe molecules, atoms and cell. Implemented by the
 * map readers of the dataio package.
 */
public interface IMap extends AutoCloseable {

	/** The program that wrote a map. */
	enum Source {
		/** A native map (conformational search, scan, dock poses). */
		CACHE(false, false),
		/** A .sim trajectory. */
		SIM(true, false),
		/** An MD-ME trajectory. */
		MD_ME(true, true),
		/** A LAMMPS trajectory. */
		LAMMPS(true, true),
		/** A Quantum ESPRESSO run. */
		QUANTUM_ESPRESSO(false, true);

		private final boolean m_mdMap;
		private final boolean m_unitAutoConversion;

		Source(boolean mdMap, boolean unitAutoConversion) {
			m_mdMap = mdMap;
			m_unitAutoConversion = unitAutoConversion;
		}

		/** @return true for molecular-dynamics trajectories */
		public boolean isMDMap() {
			return m_mdMap;
		}

		/** @return true when stored values are converted to the units the user expects */
		public boolean isUnitAutoConversionExpected() {
			return m_unitAutoConversion;
		}
	}

	/** @return who wrote the map */
	Source getSource();

	/** @return the file the map was read from */
	File getSourceFile();

	/** @return the extension of the source file, with its dot */
	String getSourceFileExtension();

	/** @param file the new location of the source file (after a rename) */
	void updateSourceFile(File file);

	/** @return the sample that the map's frames apply to */
	ChemicalSample getChemicalSample();

	/** @return the axes */
	Vector<MapIndependentVariable> getMapIndependentVariables();

	/** @return the time axis, or null when there is none */
	MapIndependentVariable getTimeVariable();

	/** @return all dependents, in frame order */
	Vector<MapDependent> getMapDependents();

	/** @return the dependents with one object each (those that can be graphed) */
	Vector<MapDependent> getGraphableDependents();

	/**
	 * @param dependentIndex index in {@link #getMapDependents()}
	 * @return the offset of its first value in a frame
	 */
	int getOffsetToElement(int dependentIndex);

	/**
	 * @param dependentName a dependent name
	 * @return the offset of its first value in a frame, -1 when absent
	 */
	int getOffsetToElement(String dependentName);

	/** @return the number of frames */
	int getNumberOfFrames();

	/**
	 * @param index a frame index
	 * @return the frame
	 * @throws FrameAccessException when the frame cannot be read
	 */
	MapFrame getFrame(int index) throws FrameAccessException;

	/** @return the next frame of a sequential read (frame 1 first: an initial configuration is skipped) */
	MapFrame readFrame();

	/** Reads all frames into memory. */
	void readFrames();

	/** @return true when all frames are in memory */
	boolean areAllFramesInMemory();

	/** @return the frame last applied to the sample */
	int getCurrentlyMappedFrame();

	/** @param frame the frame whose values are written into the sample */
	void setChemicalSampleToMapFrame(MapFrame frame);

	/** Rewinds a sequential read. */
	void reset();

	/** Releases the file. */
	@Override
	void close();

	/** @return true when frames change the structure (coordinates) */
	boolean isContentChanging();

	/** @return true when frame 0 is the initial configuration */
	boolean isInitialConfigPresent();

	/** @return true when coordinates are stored as lattice (fractional) coordinates */
	boolean isLatticeCoordinates();

	/** @return the MD time step in seconds */
	double getTimeStep();

	/** @return the first step written */
	int getStartStepForOutput();

	/** @return steps between written frames */
	int getStepIntervalForOutput();

	/** @return the number of molecule kinds */
	int getKMol();

	/** @return the number of molecule kinds that are bonded (with bonds) */
	int getKMolB();

	/** @return the number of molecules of each kind */
	int[] getNumMol();

	/** @return the number of atoms in a molecule of each kind */
	int[] getNumAtm();

	/** @return the number of bonds in a molecule of each kind */
	int[] getNumBon();

	/** @return the name of each molecule kind */
	String[] getChaMol();

	/** @return the atom names per molecule kind and atom */
	String[][] getChAtom();

	/** @return the atom masses per molecule kind and atom */
	double[][] getCMass();

	/** @return the atom charges per molecule kind and atom */
	double[][] getCharge();

	/** @return the number of atom kinds */
	int getNKAtom();

	/** @return the number of atoms of each atom kind */
	int[] getNEAtom();

	/** @return the number of atom kinds in each molecule kind */
	int[] getKindAt();

	/** @return the atom kind of each atom, per molecule kind */
	int[][] getKinAtm();

	/** @return the atom kind used for analysis of each atom, per molecule kind */
	int[][] getKinAtmAnal();

	/** @return the number of atom-kind pairs */
	int getNPAtom();

	/** @return the total number of atoms */
	int getNAtom();

	/** @return the molecule kind (1-based) of each atom kind */
	int[] getIDMol();

	/** @return the atom-kind names */
	char[][] getLChAtom();

	/** @return the pairs of atom kinds */
	int[] getIDPair();

	/** @return the names of the atom-kind pairs */
	char[][] getLChPair();

	/** @return the coordinates x of the current frame */
	float[] getX();

	/** @return the coordinates y of the current frame */
	float[] getY();

	/** @return the coordinates z of the current frame */
	float[] getZ();

	/** @return the lattice velocities x of the current frame */
	double[] getLatticeVelocityX();

	/** @return the lattice velocities y of the current frame */
	double[] getLatticeVelocityY();

	/** @return the lattice velocities z of the current frame */
	double[] getLatticeVelocityZ();

	/** @return the cell matrix of the current frame */
	float[][] getH();

	/** @return the periodic axes */
	boolean[] getPeriodicConditionAxes();

	/** @return the cell volume of the current frame */
	double getVol();

	/** @return the temperature of the current frame */
	double getTemperature();

	/** @return the pressure of the current frame */
	double getPressure();

	/** @return the pressure tensor xx */
	double getPressureX();

	/** @return the pressure tensor yy */
	double getPressureY();

	/** @return the pressure tensor zz */
	double getPressureZ();

	/** @return the pressure tensor xy */
	double getPressureXY();

	/** @return the pressure tensor yz */
	double getPressureYZ();

	/** @return the pressure tensor zx */
	double getPressureZX();

	/** @return the cut-off distance of the run */
	float getCutOffDistance();

	/** @return cell length a of the current frame */
	double getMDBoxLengthA();

	/** @return cell length b of the current frame */
	double getMDBoxLengthB();

	/** @return cell length c of the current frame */
	double getMDBoxLengthC();

	/** @return cell angle alpha of the current frame */
	double getMDBoxAlpha();

	/** @return cell angle beta of the current frame */
	double getMDBoxBeta();

	/** @return cell angle gamma of the current frame */
	double getMDBoxGamma();
}
