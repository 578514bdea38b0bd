package com.welvitix.fastdock;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The settings of a FastDock calculation, kept in atomic units (lengths in bohr, energies in
 * hartree). {@link #toString()} gives the serialised form ("key=value" pairs separated by
 * ';') that the constructor reads back; unknown or missing keys keep their factory defaults.
 */
public class FastDockSettings implements Cloneable {

	private static final Logger logger = LogManager.getLogger(FastDockSettings.class);

	/** Bohr per angstrom. */
	static final double BOHR_PER_ANGSTROM = 1.8897450903950115;

	private CalcType m_calcType;
	private eDockEngine m_dockEngineType;
	private eDockPrecision m_dockPrecision;
	private boolean m_rigidLigand;
	private boolean m_rigidActiveSite;
	private boolean m_useGrids;
	private double m_gridSpacing;
	private String m_paramFileName;
	private String m_paramsFolder;
	private boolean m_unitedAtom;
	private boolean m_pairPotentialVDW;
	private boolean m_logging;
	private boolean m_debugPrinting;
	private String m_logFileName;
	private String m_logFileFolder;
	private boolean m_specifyActiveSiteBox;
	private double[] m_activeSiteBoxSize = new double[3];
	private double[] m_activeSiteBoxCenter = new double[3];
	private boolean m_useFixedSeed;
	private long m_fixedSeed;
	private int m_popSize;
	private double m_rateXO;
	private double m_rateMut;
	private int m_elitism;
	private int m_maxGen;
	private double m_convDock;
	private int m_maxIterLocalSrch;
	private double m_rateLocalSearch;
	private int m_maxPoses;
	private boolean m_runInNewWindow;
	private boolean m_mapFile;
	private String m_mapFileName;

	/**
	 * Reads settings written by {@link #toString()}.
	 * @param serialised the settings (null or empty: factory defaults)
	 */
	public FastDockSettings(String serialised) {
		restoreFactoryDefaults();
		if (serialised == null || serialised.trim().isEmpty()) {
			return;
		}
		for (String pair : serialised.split(";")) {
			int eq = pair.indexOf('=');
			if (eq <= 0) {
				continue;
			}
			try {
				set(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
			} catch (RuntimeException e) {
				logger.warn("ignoring FastDock setting '" + pair + "': " + e.getMessage());
			}
		}
	}

	/**
	 * Puts every setting back to its factory value.
	 */
	public void restoreFactoryDefaults() {
		m_calcType = CalcType.eDock;
		m_dockEngineType = eDockEngine.eGeneticAlgorithm;
		m_dockPrecision = eDockPrecision.eRegularPrecision;
		m_rigidLigand = true;
		m_rigidActiveSite = true;
		m_useGrids = true;
		m_gridSpacing = 0.375 * BOHR_PER_ANGSTROM;
		m_paramFileName = "pmf04.prm";
		m_paramsFolder = "";
		m_unitedAtom = false;
		m_pairPotentialVDW = true;
		m_logging = true;
		m_debugPrinting = false;
		m_logFileName = "fastdock.log";
		m_logFileFolder = "";
		m_specifyActiveSiteBox = false;
		m_activeSiteBoxSize = new double[] { 15 * BOHR_PER_ANGSTROM, 15 * BOHR_PER_ANGSTROM, 15 * BOHR_PER_ANGSTROM };
		m_activeSiteBoxCenter = new double[3];
		m_useFixedSeed = false;
		m_fixedSeed = 12345L;
		m_popSize = 50;
		m_rateXO = 0.8;
		m_rateMut = 0.2;
		m_elitism = 2;
		m_maxGen = 100;
		m_convDock = 0.01 / 627.51;
		m_maxIterLocalSrch = 30;
		m_rateLocalSearch = 0.06;
		m_maxPoses = 10;
		m_runInNewWindow = false;
		m_mapFile = false;
		m_mapFileName = "";
	}

	private void set(String key, String v) {
		switch (key) {
		case "calcType": m_calcType = CalcType.valueOf(v); break;
		case "dockEngine": m_dockEngineType = eDockEngine.valueOf(v); break;
		case "precision": m_dockPrecision = eDockPrecision.valueOf(v); break;
		case "rigidLigand": m_rigidLigand = Boolean.parseBoolean(v); break;
		case "rigidActiveSite": m_rigidActiveSite = Boolean.parseBoolean(v); break;
		case "useGrids": m_useGrids = Boolean.parseBoolean(v); break;
		case "gridSpacing": m_gridSpacing = Double.parseDouble(v); break;
		case "paramFile": m_paramFileName = v; break;
		case "unitedAtom": m_unitedAtom = Boolean.parseBoolean(v); break;
		case "pairPotentialVDW": m_pairPotentialVDW = Boolean.parseBoolean(v); break;
		case "logging": m_logging = Boolean.parseBoolean(v); break;
		case "debug": m_debugPrinting = Boolean.parseBoolean(v); break;
		case "logFile": m_logFileName = v; break;
		case "specifyBox": m_specifyActiveSiteBox = Boolean.parseBoolean(v); break;
		case "boxSize": m_activeSiteBoxSize = parse3(v); break;
		case "boxCenter": m_activeSiteBoxCenter = parse3(v); break;
		case "useFixedSeed": m_useFixedSeed = Boolean.parseBoolean(v); break;
		case "fixedSeed": m_fixedSeed = Long.parseLong(v); break;
		case "popSize": m_popSize = Integer.parseInt(v); break;
		case "rateXO": m_rateXO = Double.parseDouble(v); break;
		case "rateMut": m_rateMut = Double.parseDouble(v); break;
		case "elitism": m_elitism = Integer.parseInt(v); break;
		case "maxGen": m_maxGen = Integer.parseInt(v); break;
		case "convDock": m_convDock = Double.parseDouble(v); break;
		case "maxIterLocalSrch": m_maxIterLocalSrch = Integer.parseInt(v); break;
		case "rateLocalSearch": m_rateLocalSearch = Double.parseDouble(v); break;
		case "maxPoses": m_maxPoses = Integer.parseInt(v); break;
		case "runInNewWindow": m_runInNewWindow = Boolean.parseBoolean(v); break;
		default: logger.debug("unknown FastDock setting " + key);
		}
	}

	private static double[] parse3(String v) {
		String[] parts = v.split(",");
		double[] d = new double[3];
		for (int i = 0; i < 3; i++) {
			d[i] = Double.parseDouble(parts[i].trim());
		}
		return d;
	}

	@Override
	public String toString() {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("calcType", m_calcType);
		m.put("dockEngine", m_dockEngineType);
		m.put("precision", m_dockPrecision);
		m.put("rigidLigand", m_rigidLigand);
		m.put("rigidActiveSite", m_rigidActiveSite);
		m.put("useGrids", m_useGrids);
		m.put("gridSpacing", m_gridSpacing);
		m.put("paramFile", m_paramFileName);
		m.put("unitedAtom", m_unitedAtom);
		m.put("pairPotentialVDW", m_pairPotentialVDW);
		m.put("logging", m_logging);
		m.put("debug", m_debugPrinting);
		m.put("logFile", m_logFileName);
		m.put("specifyBox", m_specifyActiveSiteBox);
		m.put("boxSize", m_activeSiteBoxSize[0] + "," + m_activeSiteBoxSize[1] + "," + m_activeSiteBoxSize[2]);
		m.put("boxCenter", m_activeSiteBoxCenter[0] + "," + m_activeSiteBoxCenter[1] + "," + m_activeSiteBoxCenter[2]);
		m.put("useFixedSeed", m_useFixedSeed);
		m.put("fixedSeed", m_fixedSeed);
		m.put("popSize", m_popSize);
		m.put("rateXO", m_rateXO);
		m.put("rateMut", m_rateMut);
		m.put("elitism", m_elitism);
		m.put("maxGen", m_maxGen);
		m.put("convDock", m_convDock);
		m.put("maxIterLocalSrch", m_maxIterLocalSrch);
		m.put("rateLocalSearch", m_rateLocalSearch);
		m.put("maxPoses", m_maxPoses);
		m.put("runInNewWindow", m_runInNewWindow);
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> e : m.entrySet()) {
			if (sb.length() > 0) {
				sb.append(';');
			}
			sb.append(e.getKey()).append('=').append(e.getValue());
		}
		return sb.toString();
	}

	@Override
	public Object clone() {
		try {
			FastDockSettings copy = (FastDockSettings) super.clone();
			copy.m_activeSiteBoxSize = m_activeSiteBoxSize.clone();
			copy.m_activeSiteBoxCenter = m_activeSiteBoxCenter.clone();
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** @return what the calculation does */
	public CalcType getCalcType() { return m_calcType; }
	/** @param calcType what the calculation does */
	public void setCalcType(CalcType calcType) { m_calcType = calcType; }
	/** @return the search method */
	public eDockEngine getDockEngineType() { return m_dockEngineType; }
	/** @return the search precision */
	public eDockPrecision getDockPrecision() { return m_dockPrecision; }
	/** @param rigid true to keep the ligand rigid */
	public void setRigidLigand(boolean rigid) { m_rigidLigand = rigid; }
	/** @return true when the ligand's torsions may change */
	public boolean isLigandFlexible() { return !m_rigidLigand; }
	/** @param rigid true to keep the active site rigid */
	public void setRigidActiveSite(boolean rigid) { m_rigidActiveSite = rigid; }
	/** @return true when the active site may move */
	public boolean isActiveSiteFlexible() { return !m_rigidActiveSite; }
	/** @return true when the target potential is tabulated on a grid */
	public boolean getUseGrids() { return m_useGrids; }
	/** @param useGrids true to tabulate the target potential on a grid */
	public void setUseGrids(boolean useGrids) { m_useGrids = useGrids; }
	/** @return the grid spacing in bohr */
	public double getGridSpacing() { return m_gridSpacing; }
	/** @param spacing the grid spacing in bohr */
	public void setGridSpacing(double spacing) { m_gridSpacing = spacing; }
	/** @return the scoring parameter file name (e.g. pmf04.prm) */
	public String getParamFileName() { return m_paramFileName; }
	/** @param name the scoring parameter file name */
	public void setParamFileName(String name) { m_paramFileName = name; }
	/** @param folder the folder of the parameter files */
	public void setParamsFolder(String folder) { m_paramsFolder = folder == null ? "" : folder; }
	/** @return the full path of the scoring parameter file */
	public String getParamFilePath() { return new File(m_paramsFolder, m_paramFileName).getPath(); }
	/** @return true for united-atom scoring (hydrogens folded into heavy atoms) */
	public boolean getUnitedAtom() { return m_unitedAtom; }
	/** @param unitedAtom true for united-atom scoring */
	public void setUnitedAtom(boolean unitedAtom) { m_unitedAtom = unitedAtom; }
	/** @return true for the pair-potential van der Waals term, false for the AMBER-like one */
	public boolean getPairPotentialVDW() { return m_pairPotentialVDW; }
	/** @param pair true for the pair-potential van der Waals term */
	public void setPairPotentialVDW(boolean pair) { m_pairPotentialVDW = pair; }
	/** @return true when a log file is written */
	public boolean getLogging() { return m_logging; }
	/** @param logging true to write a log file */
	public void setLogging(boolean logging) { m_logging = logging; }
	/** @return true for detailed logging */
	public boolean getDebugPrinting() { return m_debugPrinting; }
	/** @param debug true for detailed logging */
	public void setDebugPrinting(boolean debug) { m_debugPrinting = debug; }
	/** @return the log file name */
	public String getLogFileName() { return m_logFileName; }
	/** @param name the log file name */
	public void setLogFileName(String name) { m_logFileName = name; }
	/** @param folder the folder of the log file */
	public void setLogFileFolder(String folder) { m_logFileFolder = folder == null ? "" : folder; }
	/** @return the log file path (log folder and log file name) */
	public String getLogFilePath() {
		return new File(m_logFileFolder, m_logFileName).getPath();
	}
	/** @return true when the user gives the box size */
	public boolean getSpecifyActiveSiteBox() { return m_specifyActiveSiteBox; }
	/** @param specify true when the user gives the box size */
	public void setSpecifyActiveSiteBox(boolean specify) { m_specifyActiveSiteBox = specify; }
	/** Copies the box size (bohr) into size. */
	public void getActiveSiteBoxSize(double[] size) { System.arraycopy(m_activeSiteBoxSize, 0, size, 0, 3); }
	/** @param size the box size in bohr */
	public void setActiveSiteBoxSize(double[] size) { m_activeSiteBoxSize = new double[] { size[0], size[1], size[2] }; }
	/** Copies the box center (bohr) into center. */
	public void getActiveSiteBoxCenter(double[] center) { System.arraycopy(m_activeSiteBoxCenter, 0, center, 0, 3); }
	/** @param center the box center in bohr */
	public void setActiveSiteBoxCenter(double[] center) { m_activeSiteBoxCenter = new double[] { center[0], center[1], center[2] }; }
	/** @return true when the random seed is fixed */
	public boolean getUseFixedSeed() { return m_useFixedSeed; }
	/** @param use true to fix the random seed */
	public void setUseFixedSeed(boolean use) { m_useFixedSeed = use; }
	/** @return the fixed random seed */
	public long getFixedSeed() { return m_fixedSeed; }
	/** @param seed the fixed random seed */
	public void setFixedSeed(long seed) { m_fixedSeed = seed; }
	/** @return the population size */
	public int getPopSize() { return m_popSize; }
	/** @param popSize the population size */
	public void setPopSize(int popSize) { m_popSize = popSize; }
	/** @return the crossover rate */
	public double getRateXO() { return m_rateXO; }
	/** @param rate the crossover rate */
	public void setRateXO(double rate) { m_rateXO = rate; }
	/** @return the mutation rate */
	public double getRateMut() { return m_rateMut; }
	/** @param rate the mutation rate */
	public void setRateMut(double rate) { m_rateMut = rate; }
	/** @return the number of best individuals kept unchanged each generation */
	public int getElitism() { return m_elitism; }
	/** @param elitism the number of best individuals kept */
	public void setElitism(int elitism) { m_elitism = elitism; }
	/** @return the maximum number of generations */
	public int getMaxGen() { return m_maxGen; }
	/** @param maxGen the maximum number of generations */
	public void setMaxGen(int maxGen) { m_maxGen = maxGen; }
	/** @return the convergence threshold in hartree */
	public double getConvDock() { return m_convDock; }
	/** @param conv the convergence threshold in hartree */
	public void setConvDock(double conv) { m_convDock = conv; }
	/** @return the steps of a local search */
	public int getMaxIterLocalSrch() { return m_maxIterLocalSrch; }
	/** @param max the steps of a local search */
	public void setMaxIterLocalSrch(int max) { m_maxIterLocalSrch = max; }
	/** @return the share of individuals refined by local search */
	public double getRateLocalSearch() { return m_rateLocalSearch; }
	/** @param rate the share of individuals refined by local search */
	public void setRateLocalSearch(double rate) { m_rateLocalSearch = rate; }
	/** @return the number of poses kept */
	public int getMaxPoses() { return m_maxPoses; }
	/** @param maxPoses the number of poses kept */
	public void setMaxPoses(int maxPoses) { m_maxPoses = maxPoses; }
	/** @return true when the result opens in a new window */
	public boolean getRunInNewWindow() { return m_runInNewWindow; }
	/** @param mapFile true to write the poses as a map file */
	public void setmapFile(boolean mapFile) { m_mapFile = mapFile; }
	/** @return true when the poses are written as a map file */
	boolean isMapFile() { return m_mapFile; }
	/** @param name the map file of the poses */
	public void setmapFileName(String name) { m_mapFileName = name; }
	/** @return the map file of the poses */
	String getMapFileName() { return m_mapFileName; }
}
