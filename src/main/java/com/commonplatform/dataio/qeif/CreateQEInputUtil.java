package com.commonplatform.dataio.qeif;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.welvitix.CACheFileType;
import com.welvitix.KnownProcedures;
import com.welvitix.KnownProcedures.QECalcType;
import com.welvitix.Util;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.MDBox;
import com.welvitix.chemicalsample.MDBoxTools;
import com.welvitix.chemicalsample.PeriodicTable;
import com.welvitix.chemicalsample.QEAtomPartID;
import com.welvitix.chemicalsample.QEAtomicData;
import com.welvitix.chemicalsample.QEMultiSettings;
import com.welvitix.chemicalsample.QESettings;
import com.welvitix.chemicalsample.SampleProperty;
import com.welvitix.chemicalsample.bz.BrillouinZonePath;
import com.welvitix.chemicalsample.bz.HighSymmetryPoint;
import com.welvitix.chemicalsample.qe.QEBravaisLattice;
import com.welvitix.chemicalsample.qe.QEKPathFactory;

/**
 * Quantum ESPRESSO inputs of a sample. The settings of the calculation types (QEMultiSettings)
 * are kept in NAME.qeset beside the sample and the atomic data (species, pseudopotentials,
 * position locks) in NAME.qeatoms, both as serialized objects; the inputs (NAME.scf.in,
 * NAME.bands.in ...) are written into the sample's I/O folder.
 */
public final class CreateQEInputUtil {

	private static final Logger logger = LogManager.getLogger(CreateQEInputUtil.class);

	/** Suffix of the atomic data file. */
	public static final String ATOMIC_DATA_SUFFIX = ".qeatoms";

	/** The atom property that holds the position locks ("1 0 1": x and z fixed). */
	public static final String LOCK_PROPERTY = "QE_fixed_xyz";

	private CreateQEInputUtil() {
	}

	// ---------------------------------------------------------------- settings

	/** The settings file of a sample. */
	public static File getSettingsFile(File csf) {
		return Util.changeExtension(csf, CACheFileType.QE_SET);
	}

	/**
	 * Stores the settings of a sample, remembering the calculation type last chosen.
	 *
	 * @throws IOException when they cannot be written
	 */
	public static void saveSettings(QEMultiSettings settings, QECalcType recentCalcType, File csf) throws IOException {
		Map<String, Object> stored = new LinkedHashMap<String, Object>();
		stored.put("recent", recentCalcType == null ? null : recentCalcType.name());
		stored.put("settings", settings);
		write(stored, getSettingsFile(csf));
	}

	/**
	 * Stores the settings of a sample.
	 *
	 * @throws IOException when they cannot be written
	 */
	public static void saveSettings(QEMultiSettings settings, File csf) throws IOException {
		Object recent = settings.getRecentCalcType();
		saveSettings(settings, recent instanceof QECalcType ? (QECalcType) recent : null, csf);
	}

	/**
	 * The stored settings of a sample, or new settings for a calculation type when none are
	 * stored.
	 *
	 * @throws IOException when a stored file cannot be read
	 */
	@SuppressWarnings("unchecked")
	public static QEMultiSettings loadSettings(File csf, ChemicalSample cs, QECalcType calcType) throws IOException {
		File file = getSettingsFile(csf);
		if (!file.exists()) {
			return new QEMultiSettings(calcType == null ? QECalcType.getDefault() : calcType);
		}
		Object stored = read(file);
		if (stored instanceof Map && ((Map<String, Object>) stored).get("settings") instanceof QEMultiSettings) {
			return (QEMultiSettings) ((Map<String, Object>) stored).get("settings");
		}
		throw new IOException("Invalid settings file " + file);
	}

	// ---------------------------------------------------------------- atomic data

	/** The atomic data file of a sample. */
	public static File getAtomicDataFile(File csf) {
		String name = csf.getName();
		int dot = name.lastIndexOf('.');
		return new File(csf.getAbsoluteFile().getParentFile(), (dot > 0 ? name.substring(0, dot) : name) + ATOMIC_DATA_SUFFIX);
	}

	/**
	 * Stores the atomic data of a sample.
	 *
	 * @throws IOException when it cannot be written
	 */
	public static void saveAtomicData(QEAtomicData data, File csf) throws IOException {
		write(data, getAtomicDataFile(csf));
	}

	/**
	 * The stored atomic data of a sample, or new data taken from its atoms (pseudopotentials
	 * assigned from the default folder) when none are stored or the atoms changed.
	 *
	 * @throws IOException when a stored file cannot be read
	 */
	public static QEAtomicData loadAtomicData(File csf, ChemicalSample cs) throws IOException {
		File file = getAtomicDataFile(csf);
		if (file.exists()) {
			Object stored = read(file);
			if (!(stored instanceof QEAtomicData)) {
				throw new IOException("Invalid atomic data file " + file);
			}
			QEAtomicData data = (QEAtomicData) stored;
			if (data.getAtomCount() == cs.getAtomsTable().size()) {
				return data;
			}
			logger.info("The atoms of {} changed; atomic data rebuilt", csf);
		}
		QEAtomicData data = new QEAtomicData();
		extractAtomicCoordinates(cs, data);
		data.assignPotential(QEAtomicData.getPseudoPotentials(null));
		return data;
	}

	/** Fills atomic data with the atoms of a sample, in the sample's order. */
	public static void extractAtomicCoordinates(ChemicalSample cs, QEAtomicData data) {
		data.clearAtoms();
		Atoms atoms = cs.getAtomsTable();
		for (int i = 0; i < atoms.size(); i++) {
			data.addAtom(atoms.getPartRef(i), atoms.getAtomSymbol(atoms.getPartRef(i)), atoms.getAtomXYZ(i));
		}
	}

	/** Writes the position locks of atomic data into the sample's atoms. */
	public static void saveAtomicPositionLock(QEAtomicData data, ChemicalSample cs) {
		Atoms atoms = cs.getAtomsTable();
		SampleProperty locks = atoms.getOrMakeProperty(LOCK_PROPERTY);
		for (int i = 0; i < data.getAtomCount() && i < atoms.size(); i++) {
			QEAtomPartID id = data.getCSAtomPartID(i);
			StringBuilder sb = new StringBuilder();
			for (Atoms.Coord axis : Atoms.Coord.values()) {
				sb.append(sb.length() > 0 ? " " : "").append(Boolean.TRUE.equals(data.isAtomCoordLocked(id, axis)) ? "1" : "0");
			}
			locks.put(atoms.getPartRef(i), sb.toString());
		}
		cs.setIsModified(true);
	}

	// ---------------------------------------------------------------- inputs

	/** The input file of a kind for a sample, in its I/O folder. */
	public static File getQEInput(File csf, CACheFileType type) {
		String name = csf.getName();
		int dot = name.lastIndexOf('.');
		return new File(Util.getIODir(csf, false), (dot > 0 ? name.substring(0, dot) : name) + type.getDotSuffix());
	}

	private static File getStepInput(File csf, KnownProcedures.QE step) {
		String name = csf.getName();
		int dot = name.lastIndexOf('.');
		return new File(Util.getIODir(csf, true), (dot > 0 ? name.substring(0, dot) : name) + step.getInSuffix());
	}

	/**
	 * Writes the inputs of the calculation type that the stored settings of a sample select (the
	 * type chosen last in the settings dialog).
	 *
	 * @return the calculation types written (empty when the sample has no stored settings)
	 * @throws IOException when settings cannot be read or inputs written
	 */
	public static List<QECalcType> createInputs(ChemicalSample cs, String pseudoDir, boolean force) throws IOException {
		List<QECalcType> written = new ArrayList<QECalcType>();
		File csf = new File(cs.getPath());
		if (!getSettingsFile(csf).exists()) {
			return written;
		}
		QECalcType selected = loadRecentCalcType(csf);
		if (selected == null) {
			selected = loadSettings(csf, cs, null).getRecentCalcType();
		}
		if (selected == null) {
			return written;
		}
		List<ChemicalSample> samples = new ArrayList<ChemicalSample>();
		samples.add(cs);
		if (!createInput(samples, selected, pseudoDir, force).isEmpty()) {
			written.add(selected);
		}
		return written;
	}

	/** The calculation type stored as chosen last with the settings of a sample, or null. */
	@SuppressWarnings("unchecked")
	private static QECalcType loadRecentCalcType(File csf) throws IOException {
		Object stored = read(getSettingsFile(csf));
		Object recent = stored instanceof Map ? ((Map<String, Object>) stored).get("recent") : null;
		if (recent == null) {
			return null;
		}
		try {
			return QECalcType.valueOf(recent.toString());
		} catch (IllegalArgumentException iae) {
			logger.warn("Unknown calculation type {} in {}", recent, getSettingsFile(csf));
			return null;
		}
	}

	/**
	 * Writes the inputs of the steps of a calculation (several samples are the images of an NEB).
	 *
	 * @return the inputs written
	 * @throws IOException when settings cannot be read or inputs written
	 */
	public static List<File> createInput(List<ChemicalSample> samples, QECalcType calcType, String pseudoDir, boolean force)
			throws IOException {
		List<File> files = new ArrayList<File>();
		ChemicalSample cs = samples.get(0);
		File csf = new File(cs.getPath());
		QEMultiSettings multi = loadSettings(csf, cs, calcType);
		QESettings settings = multi.getSettings(calcType);
		if (settings == null) {
			settings = new QESettings(calcType);
		}
		QEAtomicData data = loadAtomicData(csf, cs);
		for (KnownProcedures.QE step : calcType.getSteps()) {
			File input = getStepInput(csf, step);
			if (input.exists() && !force) {
				files.add(input);
				continue;
			}
			QECalcType own = getOwnCalcType(step);
			QESettings stepSettings = own != null && own != calcType && multi.hasSettings(own) ? multi.getSettings(own) : settings;
			if (step == KnownProcedures.QE.BANDS && stepSettings.getKPath() == null && !stepSettings.isSetKpointsManually()) {
				// the bands run walks the standard k-path of the cell
				QEMultiSettings bands = new QEMultiSettings(QECalcType.BAND, stepSettings);
				String why = setAutoKPath(bands, cs);
				if (why != null) {
					logger.warn("No k-path for the bands run of {}: {}", csf, why);
				}
			}
			String text;
			if (step.isCP()) {
				text = cpInput(samples, step, stepSettings, data, pseudoDir, csf);
			} else if (step == KnownProcedures.QE.DOS) {
				text = dosInput(stepSettings, csf);
			} else if (step == KnownProcedures.QE.PHONON) {
				text = phInput(csf);
			} else if (step == KnownProcedures.QE.REFRACTION) {
				text = epsInput(stepSettings, csf);
			} else if (step == KnownProcedures.QE.NEB) {
				text = nebInput(samples, stepSettings, data, pseudoDir, csf);
			} else {
				text = pwInput(samples, step, stepSettings, data, pseudoDir, csf);
			}
			Files.write(input.toPath(), text.getBytes(StandardCharsets.US_ASCII));
			files.add(input);
		}
		logger.info("QE inputs of {}: {}", calcType, files);
		return files;
	}

	/**
	 * The calculation type that a run is (the scf run of SCF, the bands run of BAND, the dos run of
	 * DOS...): the type whose last run it is, or null (the nscf run).
	 */
	private static QECalcType getOwnCalcType(KnownProcedures.QE step) {
		for (QECalcType type : QECalcType.values()) {
			KnownProcedures.QE[] steps = type.getSteps();
			if (steps[steps.length - 1] == step) {
				return type;
			}
		}
		return null;
	}

	/** True when the calculation needs k-points that its settings lack. */
	public static boolean isKPointsEmpty(QECalcType calcType, QEMultiSettings multi) {
		QESettings settings = multi.getSettings(calcType);
		if (settings == null) {
			return true;
		}
		if (settings.isSetKpointsManually()) {
			return settings.getManualKpointsCount() == 0;
		}
		return calcType == QECalcType.BAND && settings.getKPath() == null;
	}

	/**
	 * Sets the standard k-path of the sample's Bravais lattice in the band settings.
	 *
	 * @return null, or why no path was set
	 */
	public static String setAutoKPath(QEMultiSettings multi, ChemicalSample cs) {
		MDBox box = MDBoxTools.getSmartMDBox(cs);
		if (box == null) {
			return "The sample has no cell";
		}
		QEBravaisLattice lattice;
		try {
			lattice = QEBravaisLattice.forMDBox(box);
		} catch (IllegalArgumentException iae) {
			return iae.getMessage();
		}
		if (lattice == null) {
			return "Detection of (Quantum ESPRESSO) Bravais lattice failed";
		}
		BrillouinZonePath path;
		try {
			path = QEKPathFactory.getPath(lattice, box);
		} catch (IllegalArgumentException iae) {
			return iae.getMessage();
		}
		if (path == null) {
			return "No standard k-path for the lattice " + lattice;
		}
		QESettings settings = multi.getSettings(QECalcType.BAND);
		if (settings == null) {
			settings = new QESettings(QECalcType.BAND);
			multi.setSettings(QECalcType.BAND, settings);
		}
		settings.setKPath(path, 10);
		return null;
	}

	// ---------------------------------------------------------------- writers

	private static void key(StringBuilder sb, String key, Object value) {
		if (value == null) {
			return;
		}
		String text;
		if (value instanceof Boolean) {
			text = ((Boolean) value) ? ".true." : ".false.";
		} else if (value instanceof Enum) {
			// the settings' enums give the Quantum ESPRESSO value as their text
			text = "'" + value + "'";
		} else if (value instanceof Number) {
			text = value.toString().replace("E", "d");
		} else {
			text = "'" + value + "'";
		}
		sb.append(String.format("    %s = %s%n", key, text));
	}

	private static void extra(StringBuilder sb, Object additional) {
		if (additional == null) {
			return;
		}
		if (additional.getClass().isArray()) {
			for (int i = 0; i < Array.getLength(additional); i++) {
				Object line = Array.get(additional, i);
				if (line != null && !line.toString().trim().isEmpty()) {
					sb.append("    ").append(line.toString().trim()).append('\n');
				}
			}
		} else if (!additional.toString().trim().isEmpty()) {
			for (String line : additional.toString().split("\\R")) {
				sb.append("    ").append(line.trim()).append('\n');
			}
		}
	}

	private static String core(File csf) {
		String name = csf.getName();
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	private static String pwInput(List<ChemicalSample> samples, KnownProcedures.QE step, QESettings s, QEAtomicData data,
			String pseudoDir, File csf) {
		ChemicalSample cs = samples.get(0);
		StringBuilder sb = new StringBuilder();
		sb.append("&CONTROL\n");
		String calculation = step.getInSuffix().substring(1, step.getInSuffix().length() - 3);
		key(sb, "calculation", calculation);
		key(sb, "prefix", core(csf));
		key(sb, "outdir", "./tmp");
		key(sb, "pseudo_dir", pseudoDir);
		key(sb, "tprnfor", Boolean.TRUE);
		key(sb, "tstress", Boolean.TRUE);
		key(sb, "etot_conv_thr", s.getTotalEnergyThreshold());
		key(sb, "forc_conv_thr", s.getForceThreshold());
		if (step == KnownProcedures.QE.MD || step == KnownProcedures.QE.VC_MD || step == KnownProcedures.QE.RELAX
				|| step == KnownProcedures.QE.VC_RELAX) {
			key(sb, "nstep", s.getNstep());
			key(sb, "dt", s.getTimeStep());
		}
		extra(sb, s.getAdditionalKeysControlNameList());
		sb.append("/\n&SYSTEM\n");
		sb.append("    ibrav = 0\n");
		sb.append(String.format("    nat = %d%n    ntyp = %d%n", data.getAtomCount(), data.getAtomicSpeciesCount()));
		key(sb, "ecutwfc", s.getEcutwfc());
		key(sb, "ecutrho", s.getEcutrho());
		key(sb, "tot_charge", s.getTotalCharge());
		key(sb, "occupations", s.getOccupations());
		key(sb, "smearing", s.getSmearing());
		key(sb, "degauss", s.getDegauss());
		if (s.isSpinPolarized()) {
			sb.append("    nspin = 2\n");
		}
		if (s.isNosym()) {
			sb.append("    nosym = .true.\n");
		}
		extra(sb, s.getAdditionalKeysSystemNameList());
		sb.append("/\n&ELECTRONS\n");
		key(sb, "conv_thr", s.getConvergenceThreshold());
		key(sb, "electron_maxstep", s.getElectronMaxstep());
		key(sb, "mixing_beta", s.getMixingBeta());
		key(sb, "mixing_mode", s.getMixingMode());
		key(sb, "diagonalization", s.getDiagonalizationMethod());
		extra(sb, s.getAdditionalKeysElectronsNameList());
		sb.append("/\n");
		if (step == KnownProcedures.QE.RELAX || step == KnownProcedures.QE.VC_RELAX || step == KnownProcedures.QE.MD
				|| step == KnownProcedures.QE.VC_MD) {
			sb.append("&IONS\n");
			key(sb, "ion_dynamics", s.getIonDynamics());
			key(sb, "ion_temperature", s.getIonTemperature());
			key(sb, "tempw", s.getTempw());
			key(sb, "tolp", s.getTolp());
			key(sb, "pot_extrapolation", s.getPotentialExtrapolation());
			key(sb, "wfc_extrapolation", s.getWavefunctionsExtrapolation());
			extra(sb, s.getAdditionalKeysIonsNameList());
			sb.append("/\n");
		}
		if (step == KnownProcedures.QE.VC_RELAX || step == KnownProcedures.QE.VC_MD) {
			sb.append("&CELL\n");
			key(sb, "cell_dynamics", s.getCellDynamics());
			key(sb, "cell_dofree", s.getCellDoFree());
			key(sb, "press", s.getPress());
			extra(sb, s.getAdditionalKeysCellNameList());
			sb.append("/\n");
		}
		species(sb, data);
		cell(sb, cs);
		positions(sb, cs, "ATOMIC_POSITIONS angstrom", 1.0, true);
		kpoints(sb, s, step, s.getCalcType());
		return sb.toString();
	}

	/** The dos.x input: the DOS of the preceding nscf run into NAME.dos. */
	private static String dosInput(QESettings s, File csf) {
		StringBuilder sb = new StringBuilder("&DOS\n");
		key(sb, "prefix", core(csf));
		key(sb, "outdir", "./tmp");
		key(sb, "fildos", core(csf) + CACheFileType.QE_DOS.getDotSuffix());
		if (s.getOccupations() == QESettings.Occupations.SMEARING) {
			key(sb, "degauss", s.getDegauss());
		}
		sb.append("/\n");
		return sb.toString();
	}

	/** The ph.x input: phonons at the Gamma point after the scf run. */
	private static String phInput(File csf) {
		StringBuilder sb = new StringBuilder("phonons of ").append(core(csf)).append("\n&INPUTPH\n");
		key(sb, "prefix", core(csf));
		key(sb, "outdir", "./tmp");
		key(sb, "tr2_ph", 1.0e-14);
		key(sb, "fildyn", core(csf) + ".dyn");
		sb.append("/\n0.0 0.0 0.0\n");
		return sb.toString();
	}

	/** The epsilon.x input: the dielectric function after the scf run. */
	private static String epsInput(QESettings s, File csf) {
		StringBuilder sb = new StringBuilder("&INPUTPP\n");
		key(sb, "prefix", core(csf));
		key(sb, "outdir", "./tmp");
		key(sb, "calculation", "eps");
		sb.append("/\n&ENERGY_GRID\n");
		key(sb, "smeartype", s.getEpsilonSmeartype());
		key(sb, "intersmear", s.getEpsilonIntersmear());
		key(sb, "intrasmear", s.getEpsilonIntrasmear());
		key(sb, "wmin", s.getEpsilonWMin());
		key(sb, "wmax", s.getEpsilonWMax());
		key(sb, "nw", s.getEpsilonNW());
		key(sb, "shift", s.getEpsilonImgShift());
		sb.append("/\n");
		return sb.toString();
	}

	/** The neb.x input: the path settings and the pw.x input with the positions of every image. */
	private static String nebInput(List<ChemicalSample> samples, QESettings s, QEAtomicData data, String pseudoDir, File csf) {
		StringBuilder sb = new StringBuilder("BEGIN\nBEGIN_PATH_INPUT\n&PATH\n");
		key(sb, "nstep_path", s.getNstepPath());
		key(sb, "path_thr", s.getPathThr());
		key(sb, "opt_scheme", s.getOptScheme());
		key(sb, "ds", s.getOptStepLength());
		key(sb, "CI_scheme", s.getCiScheme());
		key(sb, "k_min", s.getkMin());
		key(sb, "k_max", s.getkMax());
		key(sb, "first_last_opt", s.isFirstLastOpt());
		key(sb, "num_of_images", Math.max(samples.size(), 2));
		sb.append("/\nEND_PATH_INPUT\nBEGIN_ENGINE_INPUT\n");
		String pw = pwInput(samples, KnownProcedures.QE.SCF, s, data, pseudoDir, csf);
		int at = pw.indexOf("ATOMIC_POSITIONS");
		int kp = pw.indexOf("K_POINTS");
		sb.append(pw, 0, at).append(pw.substring(kp));
		sb.append("BEGIN_POSITIONS\n");
		for (int i = 0; i < samples.size(); i++) {
			sb.append(i == 0 ? "FIRST_IMAGE\n" : i == samples.size() - 1 ? "LAST_IMAGE\n" : "INTERMEDIATE_IMAGE\n");
			positions(sb, samples.get(i), "ATOMIC_POSITIONS angstrom", 1.0, i == 0);
		}
		if (samples.size() == 1) {
			sb.append("LAST_IMAGE\n");
			positions(sb, samples.get(0), "ATOMIC_POSITIONS angstrom", 1.0, false);
		}
		sb.append("END_POSITIONS\nEND_ENGINE_INPUT\nEND\n");
		return sb.toString();
	}

	private static String cpInput(List<ChemicalSample> samples, KnownProcedures.QE step, QESettings s, QEAtomicData data,
			String pseudoDir, File csf) {
		ChemicalSample cs = samples.get(0);
		StringBuilder sb = new StringBuilder();
		sb.append("&CONTROL\n");
		key(sb, "calculation", step == KnownProcedures.QE.CP_RELAX ? "cp" : step == KnownProcedures.QE.VC_CP_MD ? "vc-cp" : "cp");
		key(sb, "prefix", core(csf));
		key(sb, "outdir", "./tmp");
		key(sb, "pseudo_dir", pseudoDir);
		key(sb, "nstep", s.getNstep());
		key(sb, "dt", s.getTimeStep());
		extra(sb, s.getAdditionalKeysControlNameList());
		sb.append("/\n&SYSTEM\n    ibrav = 0\n");
		sb.append(String.format("    nat = %d%n    ntyp = %d%n", data.getAtomCount(), data.getAtomicSpeciesCount()));
		key(sb, "ecutwfc", s.getEcutwfc());
		key(sb, "ecutrho", s.getEcutrho());
		key(sb, "tot_charge", s.getTotalCharge());
		extra(sb, s.getAdditionalKeysSystemNameList());
		sb.append("/\n&ELECTRONS\n");
		key(sb, "electron_dynamics", "damp");
		key(sb, "emass", 400.0);
		extra(sb, s.getAdditionalKeysElectronsNameList());
		sb.append("/\n&IONS\n");
		key(sb, "ion_dynamics", step == KnownProcedures.QE.CP_GS ? "none" : step == KnownProcedures.QE.CP_RELAX ? "damp" : "verlet");
		key(sb, "ion_temperature", s.getIonTemperature());
		key(sb, "tempw", s.getTempw());
		extra(sb, s.getAdditionalKeysIonsNameList());
		sb.append("/\n");
		if (step == KnownProcedures.QE.VC_CP_MD) {
			sb.append("&CELL\n");
			key(sb, "cell_dynamics", s.getCellDynamics());
			key(sb, "press", s.getPress());
			extra(sb, s.getAdditionalKeysCellNameList());
			sb.append("/\n");
		}
		species(sb, data);
		cell(sb, cs);
		positions(sb, cs, "ATOMIC_POSITIONS angstrom", 1.0, true);
		return sb.toString();
	}

	private static void species(StringBuilder sb, QEAtomicData data) {
		sb.append("ATOMIC_SPECIES\n");
		for (int i = 0; i < data.getAtomicSpeciesCount(); i++) {
			String symbol = String.valueOf(data.getAtomicSpecies(QEAtomicData.Order.CSF, i));
			String element = symbol.replaceAll("[^A-Za-z]", "");
			// the atomic weight, as the atomic data dialog shows it
			double mass = PeriodicTable.getAtomicWeight(PeriodicTable.getAtomicNumber(element));
			sb.append(String.format(Locale.US, "  %-4s %10.4f  %s%n", symbol, mass, data.getAtomicPotential(QEAtomicData.Order.CSF, i)));
		}
	}

	private static void cell(StringBuilder sb, ChemicalSample cs) {
		MDBox box = cs.getMDBox();
		if (box == null) {
			return;
		}
		Double[] h = com.commonplatform.dataio.api.CreateMapAPI.get_h_matrix(box.getA(), box.getB(), box.getC(), box.getAlpha(),
				box.getBeta(), box.getGamma());
		sb.append("CELL_PARAMETERS angstrom\n");
		for (int i = 0; i < 3; i++) {
			sb.append(String.format(Locale.US, "  %14.8f %14.8f %14.8f%n", h[3 * i], h[3 * i + 1], h[3 * i + 2]));
		}
	}

	private static void positions(StringBuilder sb, ChemicalSample cs, String header, double scale, boolean locks) {
		Atoms atoms = cs.getAtomsTable();
		SampleProperty lockProperty = locks ? atoms.getProperty(LOCK_PROPERTY) : null;
		sb.append(header).append('\n');
		for (int i = 0; i < atoms.size(); i++) {
			double[] xyz = atoms.getAtomXYZ(i);
			sb.append(String.format(Locale.US, "  %-4s %14.8f %14.8f %14.8f", atoms.getAtomSymbol(atoms.getPartRef(i)), xyz[0] * scale,
					xyz[1] * scale, xyz[2] * scale));
			String lock = lockProperty == null ? null : lockProperty.getAsString(i);
			if (lock != null && lock.trim().matches("[01] [01] [01]")) {
				// QE if_pos: 0 fixes the coordinate
				String[] t = lock.trim().split(" ");
				sb.append(String.format("  %d %d %d", 1 - Integer.parseInt(t[0]), 1 - Integer.parseInt(t[1]), 1 - Integer.parseInt(t[2])));
			}
			sb.append('\n');
		}
	}

	private static void kpoints(StringBuilder sb, QESettings s, KnownProcedures.QE step, QECalcType calcType) {
		// the k-points of a band structure (path or manual list) are for its bands run only
		boolean pathRun = step == KnownProcedures.QE.BANDS || calcType != QECalcType.BAND;
		if (pathRun && s.isSetKpointsManually() && s.getManualKpointsCount() > 0) {
			QESettings.KpointsUnit unit = s.getKpointsUnit() == null ? QESettings.KpointsUnit.TPIBA : s.getKpointsUnit();
			sb.append("K_POINTS ").append(unit).append('\n').append(s.getManualKpointsCount()).append('\n');
			for (int i = 0; i < s.getManualKpointsCount(); i++) {
				QESettings.KpointsManually k = s.getManualKpoint(i);
				sb.append(String.format(Locale.US, "  %14.8f %14.8f %14.8f %s%n", num(k.xk_x), num(k.xk_y), num(k.xk_z),
						k.wk == null ? "1" : fmt(k.wk)));
			}
			return;
		}
		if (step == KnownProcedures.QE.BANDS && s.getKPath() != null && !s.isSetKpointsManually()) {
			List<List<HighSymmetryPoint>> branches = s.getKPath().bzPath.getBranches();
			int count = 0;
			for (List<HighSymmetryPoint> branch : branches) {
				count += branch.size();
			}
			sb.append("K_POINTS crystal_b\n").append(count).append('\n');
			for (int b = 0; b < branches.size(); b++) {
				List<HighSymmetryPoint> branch = branches.get(b);
				for (int i = 0; i < branch.size(); i++) {
					double[] k = branch.get(i).getCoordinates();
					// the last point of a branch jumps to the next branch in one step
					int weight = i < branch.size() - 1 ? s.getKPath().wk : 1;
					sb.append(String.format(Locale.US, "  %14.8f %14.8f %14.8f %d !%s%n", k[0], k[1], k[2], weight, branch.get(i).getQECode()));
				}
			}
			return;
		}
		Object auto = s.getAutoKpoints();
		StringBuilder grid = new StringBuilder();
		if (auto != null && auto.getClass().isArray()) {
			for (int i = 0; i < Array.getLength(auto); i++) {
				grid.append(i > 0 ? " " : "").append(Array.get(auto, i));
			}
		} else if (auto != null) {
			grid.append(auto);
		}
		String text = grid.toString().trim();
		if (text.isEmpty()) {
			sb.append("K_POINTS gamma\n");
		} else {
			String[] t = text.split("\\s+");
			sb.append("K_POINTS automatic\n  ").append(text).append(t.length == 3 ? " 0 0 0" : "").append('\n');
		}
	}

	private static double num(Double value) {
		return value == null ? 0.0 : value.doubleValue();
	}

	private static String fmt(Double value) {
		return value.doubleValue() == Math.rint(value.doubleValue()) ? String.valueOf(value.longValue()) : value.toString();
	}

	// ---------------------------------------------------------------- storage

	private static void write(Object object, File file) throws IOException {
		if (!(object instanceof Serializable)) {
			throw new IOException(object.getClass().getSimpleName() + " cannot be stored");
		}
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(object);
		}
	}

	private static Object read(File file) throws IOException {
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			in.setObjectInputFilter(info -> {
				Class<?> c = info.serialClass();
				if (c == null || c.isPrimitive() || c.isArray() || c.isEnum()) {
					return java.io.ObjectInputFilter.Status.UNDECIDED;
				}
				String name = c.getName();
				return name.startsWith("java.") || name.startsWith("com.welvitix.chemicalsample.") || name.startsWith("com.welvitix.KnownProcedures")
						? java.io.ObjectInputFilter.Status.ALLOWED : java.io.ObjectInputFilter.Status.REJECTED;
			});
			return in.readObject();
		} catch (ClassNotFoundException cnfe) {
			throw new IOException("Invalid file " + file, cnfe);
		}
	}
}
