package com.commonplatform.dataio;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.commonplatform.dataio.api.CreateMapAPI;
import com.welvitix.CACheFileType;
import com.welvitix.KnownProcedures;
import com.welvitix.Util;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.BondType;
import com.welvitix.chemicalsample.Bonds;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.IMap;
import com.welvitix.chemicalsample.LAMMPSConditions;
import com.welvitix.chemicalsample.LAMMPSPotential;
import com.welvitix.chemicalsample.MDBox;
import com.welvitix.chemicalsample.MapDependent;
import com.welvitix.chemicalsample.MapFrame;
import com.welvitix.chemicalsample.PeriodicTable;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.NameID;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.install.KnownEngines;
import com.welvitix.procedure.WELVITIXMapMovieType;
import com.welvitix.window.ChemSampSharedContainer;

/**
 * LAMMPS files of a sample: the data file (.ldt: atoms with molecule, type, charge and position,
 * bonds by bond type, masses and the cell, "full" atom style in real units) and the input script
 * (.lin) for a simple run, a minimization or an MD run; and the conversion of the trajectory a run
 * dumps (.bdl, LAMMPS binary or text "custom" dump of id type x y z vx vy vz) into a simulation map (.sim).
 * <p>
 * The potentials come from the Potentials folder of the LAMMPS plug-in: a potential file shipped
 * with LAMMPS is used as its row of pot_type.csv tells (columns potential, pair_style, pair_coeff
 * with {file} and {elements} in place of the file and the elements of the atom types, charges: the
 * charge equilibration fix or nothing, elements: the elements the file covers); a WELVITIX
 * potential folder holds LJ.csv (element, R0 in angstrom, D0 in kcal/mol of a 12-6
 * Lennard-Jones potential, mixed geometrically) or LAMMPS command files (.in, .lmp) to include.
 */
public class LAMMPSbdl2ldt {

	private static final Logger logger = LogManager.getLogger(LAMMPSbdl2ldt.class);

	/** The table of the potential files shipped with LAMMPS, in the Potentials folder. */
	public static final String POT_TYPE_CSV = "pot_type.csv";

	/** The Lennard-Jones parameters of a WELVITIX potential folder. */
	public static final String LJ_CSV = "LJ.csv";

	/** UFF Lennard-Jones parameters: element, x (A), D (kcal/mol). */
	private static final Object[][] UFF = { { "H", 2.886, 0.044 }, { "C", 3.851, 0.105 }, { "N", 3.660, 0.069 },
			{ "O", 3.500, 0.060 }, { "F", 3.364, 0.050 }, { "Si", 4.295, 0.402 }, { "P", 4.147, 0.305 }, { "S", 4.035, 0.274 },
			{ "Cl", 3.947, 0.227 }, { "Br", 4.189, 0.251 }, { "I", 4.500, 0.339 }, { "Na", 2.983, 0.030 }, { "K", 3.812, 0.035 } };

	/** Harmonic bond force constant per bond order (kcal/mol/A^2; LAMMPS's K, half of Dreiding's 700). */
	private static final double BOND_K_PER_ORDER = 350.0;

	private static final String[] AXES = { "x", "y", "z", "xy", "xz", "yz" };

	private final File m_ldtFile;
	private String m_errorMessage;
	private boolean m_triclinic;

	/** For converting dumps. */
	public LAMMPSbdl2ldt() {
		this(null);
	}

	/** @param ldtFile the data file to write; the input script goes beside it (.lin) */
	public LAMMPSbdl2ldt(File ldtFile) {
		m_ldtFile = ldtFile;
	}

	/** What failed in the last operation, or null. */
	public String getErrorMessage() {
		return m_errorMessage;
	}

	// ------------------------------------------------------------------ inputs

	/** Writes the data file and a script that evaluates the energy of the sample (run 0). */
	public void createSimpleLAMMPSInput(ChemicalSample cs, LAMMPSPotential potential) {
		m_triclinic = isTriclinic(cs);
		write(cs, null, potential, null, "run 0\n");
	}

	/** Writes the data file and a minimization script (relaxing the cell towards a pressure when set). */
	public void createMinimizeInput(ChemicalSample cs, LAMMPSConditions cond, LAMMPSPotential potential) {
		m_triclinic = isTriclinic(cs);
		StringBuilder run = new StringBuilder();
		run.append("min_style ").append(value(cond.getMinStyle(), "cg")).append('\n');
		run.append(String.format(Locale.US, "min_modify dmax %s line %s%n", cond.getDmax(), value(cond.getLine(), "quadratic")));
		LAMMPSConditions.PressureType press = cond.getMinPressType();
		if (press != null && press != LAMMPSConditions.PressureType.NOT_APPLY) {
			run.append("fix 1 all box/relax");
			if (press == LAMMPSConditions.PressureType.STRESS) {
				for (int i = 0; i < AXES.length; i++) {
					if (cond.isMinStrs(i) && (i < 3 || m_triclinic)) {
						run.append(' ').append(AXES[i]).append(' ').append(cond.getMinStrs(i));
					}
				}
			} else {
				run.append(' ').append(press).append(' ').append(cond.getMinPress());
			}
			run.append(String.format(Locale.US, " vmax %s nreset %d dilate %s%n", cond.getMinVMax(), cond.getMinNReset(),
					value(cond.getMinDilate(), "all")));
		}
		run.append(String.format(Locale.US, "minimize %s %s %s %s%n", value(cond.getEtol(), "1.0e-4"), value(cond.getFtol(), "1.0e-6"),
				value(cond.getMaxIter(), "100"), value(cond.getMaxEval(), "1000")));
		write(cs, cond, potential, null, run.toString());
	}

	/** Writes the data file and an MD script (restarting from a restart file when one is named). */
	public void createFullLAMMPSInput(ChemicalSample cs, LAMMPSConditions cond, LAMMPSPotential potential, String restartFileName) {
		m_triclinic = isTriclinic(cs);
		String core = core(m_ldtFile);
		String ensemble = String.valueOf(cond.getEnsamble()).toUpperCase(Locale.ROOT);
		Object tStart = cond.getStartTemperature();
		Object tEnd = cond.getEndTemperature();
		Object tDamp = cond.getDampTemperature();
		StringBuilder run = new StringBuilder();
		run.append("timestep ").append(value(cond.getTimeStep(), "1.0")).append('\n');
		// Verlet is LAMMPS' default run style; r-RESPA takes its levels, iterations and term levels
		if (cond.getIntegrator() == LAMMPSConditions.Integrator.RESPA) {
			run.append("run_style respa ").append(cond.getRespa()).append('\n');
		}
		if (restartFileName == null) {
			run.append(String.format("velocity all create %s %s dist gaussian%n", value(tStart, "300.0"), value(cond.getRandomNumberSeed(), "4928459")));
		}
		// the barostat couples the cell as chosen (iso, aniso, tri) or per stress component
		String barostat;
		if (cond.getPressure() == LAMMPSConditions.Pressure.STRESS) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < AXES.length; i++) {
				if (i < 3 || m_triclinic) {
					sb.append(String.format(Locale.US, "%s%s %s %s %s", i == 0 ? "" : " ", AXES[i], cond.getStartStress(i), cond.getEndStress(i),
							cond.getDampStress(i)));
				}
			}
			barostat = sb.toString();
		} else {
			barostat = String.format("%s %s %s %s", value(cond.getPressure(), "iso"), value(cond.getStartPressure(), "1.0"),
					value(cond.getEndPressure(), "1.0"), value(cond.getDampPressure(), "1000.0"));
		}
		if (ensemble.contains("NPT")) {
			run.append(String.format("fix 1 all npt temp %s %s %s %s%n", value(tStart, "300.0"), value(tEnd, "300.0"), value(tDamp, "100.0"),
					barostat));
		} else if (ensemble.contains("NPH")) {
			run.append(String.format("fix 1 all nph %s%n", barostat));
		} else if (ensemble.contains("NVE")) {
			run.append("fix 1 all nve\n");
		} else {
			run.append(String.format("fix 1 all nvt temp %s %s %s%n", value(tStart, "300.0"), value(tEnd, "300.0"), value(tDamp, "100.0")));
		}
		if (cond.isVariableCellStyle()) {
			run.append(deform(cond));
		}
		String interval = value(cond.getStepIntervalForOutput(), "100");
		run.append("thermo ").append(interval).append('\n');
		run.append(String.format("dump 1 all custom %s %s id type x y z vx vy vz%n", interval, quote(core + CACheFileType.BDLsuffix)));
		run.append("dump_modify 1 sort id\n");
		run.append("run ").append(value(cond.getLengthOfRun(), "1000")).append('\n');
		run.append("write_restart ").append(quote(core + ".rst")).append('\n');
		write(cs, cond, potential, restartFileName, run.toString());
	}

	/** The fix deform line of a variable cell (the tilt axes only in a triclinic cell). */
	private String deform(LAMMPSConditions cond) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < AXES.length; i++) {
			LAMMPSConditions.CellStyle style = cond.getCellStyle(i);
			if (style == null || style == LAMMPSConditions.CellStyle.NONE || (i >= 3 && !m_triclinic)) {
				continue;
			}
			sb.append(' ').append(AXES[i]).append(' ').append(style);
			if (style == LAMMPSConditions.CellStyle.ERATE) {
				sb.append(' ').append(cond.getEngStrainRate(i));
			} else if (style == LAMMPSConditions.CellStyle.TRATE) {
				sb.append(' ').append(cond.getTrueStrainRate(i));
			} else if (style == LAMMPSConditions.CellStyle.WIGGLE) {
				sb.append(' ').append(cond.getOscillationAmplitude(i)).append(' ').append(cond.getOscillationPeriod(i));
			}
		}
		if (sb.length() == 0) {
			return "";
		}
		return String.format("fix 2 all deform %d%s remap %s%n", cond.getCellStyleStepInterval(), sb, value(cond.getCellStyleRemap(), "x"));
	}

	/** True when the sample's cell is tilted (the data file then has xy xz yz). */
	private static boolean isTriclinic(ChemicalSample cs) {
		MDBox box = cs.getMDBox();
		if (box == null) {
			return false;
		}
		Double[] h = CreateMapAPI.get_h_matrix(box.getA(), box.getB(), box.getC(), box.getAlpha(), box.getBeta(), box.getGamma());
		return Math.abs(h[3]) > 1e-9 || Math.abs(h[6]) > 1e-9 || Math.abs(h[7]) > 1e-9;
	}

	private static String value(Object v, String def) {
		return v == null ? def : v.toString();
	}

	/** A file name as one LAMMPS word (quoted, so that names with spaces stay whole). */
	static String quote(String name) {
		return "\"" + name + "\"";
	}

	private static String core(File file) {
		String name = file.getName();
		int dot = name.indexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	private void write(ChemicalSample cs, LAMMPSConditions cond, LAMMPSPotential potential, String restartFileName, String run) {
		m_errorMessage = null;
		try {
			Atoms atoms = cs.getAtomsTable();
			if (atoms.size() == 0) {
				m_errorMessage = "The sample has no atoms";
				return;
			}
			List<Integer> elements = new ArrayList<Integer>();
			for (int i = 0; i < atoms.size(); i++) {
				if (!elements.contains(atoms.getAtomicNumber(i))) {
					elements.add(atoms.getAtomicNumber(i));
				}
			}
			String[] potType = getPotType(potential);
			// a many-body potential of LAMMPS covers the bonds itself: the data file then has none
			List<String> bondTypes = potType == null ? bondTypes(cs) : new ArrayList<String>();
			String forceField = forceField(potential, potType, elements, bondTypes);
			if (m_errorMessage != null) {
				return;
			}
			writeData(cs, elements, bondTypes);
			String ldtName = m_ldtFile.getName();
			int dot = ldtName.lastIndexOf('.');
			File lin = new File(m_ldtFile.getAbsoluteFile().getParentFile(), (dot > 0 ? ldtName.substring(0, dot) : ldtName)
					+ CACheFileType.LAMMPS_LIN.getDotSuffix());
			try (PrintWriter out = new PrintWriter(lin, "US-ASCII")) {
				out.println("# LAMMPS input of " + cs.getCSFName());
				out.println("units real");
				out.println("atom_style full");
				out.println("boundary " + boundary(cond));
				if (restartFileName != null) {
					out.println("read_restart " + quote(restartFileName));
				} else {
					out.println("read_data " + quote(m_ldtFile.getName()));
				}
				out.print(forceField);
				out.println("neighbor 2.0 bin");
				out.println("thermo_style custom step temp pe ke etotal press vol");
				out.print(run);
			}
			logger.info("LAMMPS input written: {} and {}", m_ldtFile, lin);
		} catch (IOException | RuntimeException e) {
			logger.error("LAMMPS input failed", e);
			m_errorMessage = "Cannot write the LAMMPS input: " + e.getMessage();
		}
	}

	/** The boundary command's arguments: one letter a dimension, or the low and high letters. */
	private static String boundary(LAMMPSConditions cond) {
		if (cond == null) {
			return "p p p";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 3; i++) {
			String lo = value(cond.getLowerBoundaryCondition(i), "P").toLowerCase(Locale.ROOT);
			String hi = value(cond.getUpperBoundaryCondition(i), "P").toLowerCase(Locale.ROOT);
			sb.append(i == 0 ? "" : " ").append(lo.equals(hi) ? lo : lo + hi);
		}
		return sb.toString();
	}

	/** The bond types of a sample: one for each pair of elements and bond type ("C-O Single"). */
	private static List<String> bondTypes(ChemicalSample cs) {
		List<String> types = new ArrayList<String>();
		Bonds bonds = cs.getBondsTable();
		for (int b = 0; b < bonds.size(); b++) {
			String key = bondKey(cs, bonds.getPartRef(b));
			if (!types.contains(key)) {
				types.add(key);
			}
		}
		return types;
	}

	private static String bondKey(ChemicalSample cs, PartRef bond) {
		Atoms atoms = cs.getAtomsTable();
		PartRef[] ends = cs.getBondsTable().getBondEnds(bond);
		int[] anum = { atoms.getAtomicNumber(ends[0]), atoms.getAtomicNumber(ends[1]) };
		Arrays.sort(anum);
		return PeriodicTable.getElementSymbol(anum[0]) + "-" + PeriodicTable.getElementSymbol(anum[1]) + " "
				+ cs.getBondsTable().getBondType(bond);
	}

	private void writeData(ChemicalSample cs, List<Integer> elements, List<String> bondTypes) throws IOException {
		Atoms atoms = cs.getAtomsTable();
		Bonds bonds = cs.getBondsTable();
		double[] min = { Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE };
		double[] max = { -Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE };
		for (int i = 0; i < atoms.size(); i++) {
			double[] xyz = atoms.getAtomXYZ(i);
			for (int k = 0; k < 3; k++) {
				min[k] = Math.min(min[k], xyz[k]);
				max[k] = Math.max(max[k], xyz[k]);
			}
		}
		MDBox box = cs.getMDBox();
		try (PrintWriter out = new PrintWriter(m_ldtFile, "US-ASCII")) {
			out.println("LAMMPS data file of " + cs.getCSFName());
			out.println();
			int bondCount = bondTypes.isEmpty() ? 0 : bonds.size();
			out.printf("%d atoms%n%d bonds%n%d atom types%n%d bond types%n%n", atoms.size(), bondCount, elements.size(), bondTypes.size());
			if (box != null) {
				Double[] h = CreateMapAPI.get_h_matrix(box.getA(), box.getB(), box.getC(), box.getAlpha(), box.getBeta(), box.getGamma());
				double[] o = box.getOrigin(true);
				out.printf(Locale.US, "%.6f %.6f xlo xhi%n%.6f %.6f ylo yhi%n%.6f %.6f zlo zhi%n", o[0], o[0] + h[0], o[1], o[1] + h[4], o[2],
						o[2] + h[8]);
				if (m_triclinic) {
					out.printf(Locale.US, "%.6f %.6f %.6f xy xz yz%n", h[3], h[6], h[7]);
				}
			} else {
				for (int k = 0; k < 3; k++) {
					out.printf(Locale.US, "%.6f %.6f %s%n", min[k] - 10, max[k] + 10, new String[] { "xlo xhi", "ylo yhi", "zlo zhi" }[k]);
				}
			}
			out.println();
			out.println("Masses");
			out.println();
			for (int t = 0; t < elements.size(); t++) {
				out.printf(Locale.US, "%d %.4f # %s%n", t + 1, PeriodicTable.getAtomicWeight(elements.get(t)), MDLReader.symbol(elements.get(t)));
			}
			out.println();
			out.println("Atoms # full");
			out.println();
			// molecule ids: the sample's molecules (bonded atom sets) in the order of their first atoms
			Map<PartRef, Integer> molecule = new HashMap<PartRef, Integer>();
			List<List<PartRef>> molecules = cs.molecules(atoms.getAllPartRefs());
			for (int m = 0; m < molecules.size(); m++) {
				for (PartRef ref : molecules.get(m)) {
					molecule.put(ref, m + 1);
				}
			}
			for (int i = 0; i < atoms.size(); i++) {
				PartRef ref = atoms.getPartRef(i);
				double[] xyz = atoms.getAtomXYZ(i);
				Double q = atoms.getMDCharge(ref, true);
				out.printf(Locale.US, "%d %d %d %.6f %.6f %.6f %.6f%n", i + 1, molecule.get(ref),
						elements.indexOf(atoms.getAtomicNumber(i)) + 1, q == null ? 0.0 : q, xyz[0], xyz[1], xyz[2]);
			}
			if (bondCount > 0) {
				out.println();
				out.println("Bonds");
				out.println();
				for (int b = 0; b < bonds.size(); b++) {
					PartRef[] ends = bonds.getBondEnds(bonds.getPartRef(b));
					out.printf("%d %d %d %d%n", b + 1, bondTypes.indexOf(bondKey(cs, bonds.getPartRef(b))) + 1, atoms.IDtoIndex(ends[0]) + 1,
							atoms.IDtoIndex(ends[1]) + 1);
				}
			}
		}
	}

	/** The Potentials folder of the LAMMPS plug-in. */
	private static File getPotentialsFolder() {
		return new File(KnownEngines.LAMMPS.getPluginFolder(), "Potentials");
	}

	/** The row of pot_type.csv of a LAMMPS potential, or null for the other kinds. */
	private String[] getPotType(LAMMPSPotential potential) throws IOException {
		if (potential == null || potential.getType() != LAMMPSPotential.Type.INTERNAL_LAMMPS) {
			return null;
		}
		File csv = new File(getPotentialsFolder(), POT_TYPE_CSV);
		if (csv.exists()) {
			try (BufferedReader reader = new BufferedReader(new FileReader(csv))) {
				String line = reader.readLine(); // header
				while ((line = reader.readLine()) != null) {
					String[] row = line.split(",", -1);
					if (!line.startsWith("#") && row.length >= 5 && row[0].trim().equals(potential.toString())) {
						return row;
					}
				}
			}
		}
		m_errorMessage = POT_TYPE_CSV + " of the LAMMPS plug-in does not tell how to use " + potential;
		return new String[0];
	}

	/** The pair (and bond) commands of the potential, or null with the error message set. */
	private String forceField(LAMMPSPotential potential, String[] potType, List<Integer> elements, List<String> bondTypes)
			throws IOException {
		StringBuilder sb = new StringBuilder();
		LAMMPSPotential.Type type = potential == null ? LAMMPSPotential.Type.UFF : potential.getType();
		if (type == LAMMPSPotential.Type.EXTERNAL) {
			sb.append(potential.getExternalPotential().getInput()).append('\n');
		} else if (type == LAMMPSPotential.Type.INTERNAL_LAMMPS) {
			if (m_errorMessage != null) {
				return null;
			}
			List<String> covered = Arrays.asList(potType[4].trim().split("\\s+"));
			StringBuilder symbols = new StringBuilder();
			for (int anum : elements) {
				String symbol = PeriodicTable.getElementSymbol(anum);
				if (!covered.contains(symbol)) {
					m_errorMessage = potential + " has no parameters for " + symbol + " (it covers " + potType[4].trim() + ")";
					return null;
				}
				symbols.append(symbols.length() == 0 ? "" : " ").append(symbol);
			}
			String file = quote(new File(getPotentialsFolder(), potential.toString()).getAbsolutePath());
			sb.append("pair_style ").append(potType[1].trim()).append('\n');
			sb.append("pair_coeff * * ").append(potType[2].trim().replace("{file}", file).replace("{elements}", symbols)).append('\n');
			if (!potType[3].isBlank()) {
				sb.append("fix 9 all ").append(potType[3].trim()).append('\n');
			}
		} else if (type == LAMMPSPotential.Type.INTERNAL_WELVITIX) {
			File folder = new File(getPotentialsFolder(), potential.toString());
			File lj = new File(folder, LJ_CSV);
			File[] includes = folder.listFiles((d, n) -> n.endsWith(".in") || n.endsWith(".lmp"));
			if (lj.exists()) {
				Map<String, double[]> params = readLJ(lj);
				sb.append("pair_style lj/cut/coul/cut 12.0\n");
				sb.append("pair_modify mix geometric\n");
				for (int t = 0; t < elements.size(); t++) {
					String symbol = PeriodicTable.getElementSymbol(elements.get(t));
					double[] p = params.get(symbol);
					if (p == null) {
						m_errorMessage = potential + " has no parameters for " + symbol;
						return null;
					}
					sb.append(String.format(Locale.US, "pair_coeff %d %d %.4f %.4f%n", t + 1, t + 1, p[1], p[0] / Math.pow(2, 1.0 / 6.0)));
				}
			} else if (includes != null && includes.length > 0) {
				Arrays.sort(includes);
				for (File f : includes) {
					sb.append("include ").append(quote(f.getAbsolutePath())).append('\n');
				}
			} else {
				m_errorMessage = "The WELVITIX potential " + potential + " has neither " + LJ_CSV + " nor LAMMPS command files";
				return null;
			}
		} else {
			sb.append("pair_style lj/cut/coul/cut 12.0\n");
			sb.append("pair_modify mix arithmetic\n");
			for (int t = 0; t < elements.size(); t++) {
				String symbol = MDLReader.symbol(elements.get(t));
				double x = 3.5;
				double d = 0.1;
				for (Object[] p : UFF) {
					if (p[0].equals(symbol)) {
						x = (Double) p[1];
						d = (Double) p[2];
					}
				}
				sb.append(String.format(Locale.US, "pair_coeff %d %d %.4f %.4f%n", t + 1, t + 1, d, x / Math.pow(2, 1.0 / 6.0)));
			}
		}
		if (!bondTypes.isEmpty()) {
			sb.append("bond_style harmonic\n");
			for (int t = 0; t < bondTypes.size(); t++) {
				// "C-O Single": the standard length of the bond type, a force constant by its order
				String[] key = bondTypes.get(t).split("[- ]");
				NameID bondType = NameID.getNameID(key[2]);
				double r0 = PeriodicTable.standardBondLength(null, bondType, PeriodicTable.getAtomicNumber(key[0]),
						PeriodicTable.getAtomicNumber(key[1]), null, null);
				sb.append(String.format(Locale.US, "bond_coeff %d %.1f %.4f # %s%n", t + 1, BOND_K_PER_ORDER * BondType.btype_to_number(bondType),
						r0, bondTypes.get(t)));
			}
		}
		return sb.toString();
	}

	/** The Lennard-Jones table of a WELVITIX potential: element to R0 (A) and D0 (kcal/mol). */
	private static Map<String, double[]> readLJ(File csv) throws IOException {
		Map<String, double[]> params = new LinkedHashMap<String, double[]>();
		try (BufferedReader reader = new BufferedReader(new FileReader(csv))) {
			String line = reader.readLine(); // header
			while ((line = reader.readLine()) != null) {
				String[] row = line.split(",");
				if (!line.startsWith("#") && row.length >= 3) {
					params.put(row[0].trim(), new double[] { Double.parseDouble(row[1].trim()), Double.parseDouble(row[2].trim()) });
				}
			}
		}
		return params;
	}

	// ------------------------------------------------------------------ dump conversion

	/**
	 * Converts a dump into a simulation map beside it; the sample is the .csf of the same name beside
	 * it or, for a dump in a sample's .io folder (where a run brings it back), that sample. Each frame
	 * holds the coordinates, the length a of the snapshot's box and, when the dump has them, the
	 * velocities (A/fs in real units, stored in A/ps), at the time of its step (the timestep of the
	 * sample's MD script times the step).
	 *
	 * @return the map, or null (see getErrorMessage)
	 */
	public File convertLAMMPSOutput(File dumpFile) {
		m_errorMessage = null;
		try {
			Map<Long, Double> boxA = new LinkedHashMap<Long, Double>();
			Map<Long, double[][]> frames = isText(dumpFile) ? readText(dumpFile, boxA) : readBinary(dumpFile, boxA);
			if (frames.isEmpty()) {
				m_errorMessage = "No snapshot in " + dumpFile.getName();
				return null;
			}
			File csf = Util.changeExtension(dumpFile, CACheFileType.CSF);
			File folder = dumpFile.getAbsoluteFile().getParentFile();
			if (!csf.exists() && Util.getIODir(new File(folder.getParentFile(), csf.getName()), false).equals(folder)) {
				// a run's dump is brought back to the sample's .io folder
				csf = new File(folder.getParentFile(), csf.getName());
			}
			if (!csf.exists()) {
				m_errorMessage = "The sample " + csf.getName() + " of the dump is missing";
				return null;
			}
			ChemicalSample cs = MoleculeIO.createChemicalSample(csf.getPath());
			Atoms atoms = cs.getAtomsTable();
			PartRef[] refs = new PartRef[atoms.size()];
			for (int i = 0; i < refs.length; i++) {
				refs[i] = atoms.getPartRef(i);
			}
			File sim = Util.changeExtension(dumpFile, CACheFileType.SIM);
			WELVITIXMap map = new WELVITIXMap(new ChemSampSharedContainer(cs), WELVITIXMapMovieType.FIXED_CONTENT);
			map.setSource(IMap.Source.LAMMPS);
			List<Long> steps = new ArrayList<Long>(frames.keySet());
			// the frames' times (ps): their steps times the run's timestep (fs)
			double timeStep = runTimeStep(csf) / 1000.0;
			CreateMapAPI.set_time_axis(map, steps.get(0) * timeStep, steps.get(steps.size() - 1) * timeStep, steps.size());
			map.addMapDependent(new MapDependent(DataDictionary.ATOMID, atoms.getOrMakeProperty("xyz_coordinates"), refs));
			CreateMapAPI.add_map_dependent(map, CreateMapAPI.MDBOX_A);
			boolean velocities = frames.values().iterator().next()[0].length == 6;
			if (velocities) {
				CreateMapAPI.add_map_dependent(map, CreateMapAPI.ATOM_VELOCITY);
			}
			for (Map.Entry<Long, double[][]> snapshot : frames.entrySet()) {
				double[][] xyz = snapshot.getValue();
				if (xyz.length != refs.length) {
					m_errorMessage = "The dump has " + xyz.length + " atoms and the sample " + refs.length;
					return null;
				}
				MapFrame frame = new MapFrame((velocities ? 6 : 3) * refs.length + 1);
				for (double[] p : xyz) {
					frame.addValue(p[0]);
					frame.addValue(p[1]);
					frame.addValue(p[2]);
				}
				frame.addValue(boxA.get(snapshot.getKey()));
				for (int i = 0; velocities && i < xyz.length * 3; i++) {
					frame.addValue(xyz[i / 3][3 + i % 3] * 1000.0);
				}
				map.addCACheMapFrame(frame);
			}
			map.write(cs, sim);
			return sim;
		} catch (IOException | RuntimeException e) {
			logger.error("Dump conversion failed", e);
			m_errorMessage = "Cannot convert " + dumpFile.getName() + ": " + e.getMessage();
			return null;
		}
	}

	/**
	 * The timestep (fs) of the MD run of a sample, as the newer of its scripts beside it sets it
	 * (.lin of the input action, .md.lin of the procedure); 1 fs, LAMMPS's own in real units, without one.
	 */
	private static double runTimeStep(File csf) throws IOException {
		File lin = Util.changeExtension(csf, CACheFileType.LAMMPS_LIN);
		File md = Util.getAssociatedFile(csf, KnownProcedures.LAMMPS.GENERAL_MD.getFullSuffix(CACheFileType.LAMMPS_LIN));
		if (md.lastModified() > lin.lastModified()) {
			lin = md;
		}
		if (lin.isFile()) {
			try (BufferedReader reader = new BufferedReader(new FileReader(lin))) {
				String line;
				while ((line = reader.readLine()) != null) {
					String[] t = line.trim().split("\\s+");
					if (t.length >= 2 && t[0].equals("timestep")) {
						return Double.parseDouble(t[1]);
					}
				}
			}
		}
		return 1.0;
	}

	private static boolean isText(File file) throws IOException {
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			String first = reader.readLine();
			return first != null && first.startsWith("ITEM:");
		}
	}

	/** The snapshots of a text dump, and the x extent of each snapshot's box in boxA. */
	private static Map<Long, double[][]> readText(File file, Map<Long, Double> boxA) throws IOException {
		Map<Long, double[][]> frames = new LinkedHashMap<Long, double[][]>();
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			String line;
			long step = 0;
			int count = 0;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("ITEM: TIMESTEP")) {
					step = Long.parseLong(reader.readLine().trim());
				} else if (line.startsWith("ITEM: NUMBER OF ATOMS")) {
					count = Integer.parseInt(reader.readLine().trim());
				} else if (line.startsWith("ITEM: BOX BOUNDS")) {
					String[] x = reader.readLine().trim().split("\\s+");
					boxA.put(step, Double.parseDouble(x[1]) - Double.parseDouble(x[0]));
				} else if (line.startsWith("ITEM: ATOMS")) {
					String[] columns = line.substring(11).trim().split("\\s+");
					int id = indexOf(columns, "id"), x = indexOf(columns, "x"), y = indexOf(columns, "y"), z = indexOf(columns, "z");
					List<String> names = Arrays.asList(columns);
					int[] read = names.containsAll(Arrays.asList("vx", "vy", "vz"))
							? new int[] { x, y, z, names.indexOf("vx"), names.indexOf("vy"), names.indexOf("vz") } : new int[] { x, y, z };
					double[][] xyz = new double[count][];
					for (int i = 0; i < count; i++) {
						String[] t = reader.readLine().trim().split("\\s+");
						int index = id >= 0 ? Integer.parseInt(t[id]) - 1 : i;
						xyz[index] = new double[read.length];
						for (int k = 0; k < read.length; k++) {
							xyz[index][k] = Double.parseDouble(t[read[k]]);
						}
					}
					frames.put(step, xyz);
				}
			}
		}
		return frames;
	}

	private static int indexOf(String[] columns, String name) {
		for (int i = 0; i < columns.length; i++) {
			if (columns[i].equals(name)) {
				return i;
			}
		}
		return name.equals("id") ? -1 : (name.equals("x") ? 2 : name.equals("y") ? 3 : 4);
	}

	/** The classic LAMMPS binary dump (columns id type x y z first, then vx vy vz when there are eight); the x extent of each box in boxA. */
	private static Map<Long, double[][]> readBinary(File file, Map<Long, Double> boxA) throws IOException {
		Map<Long, double[][]> frames = new LinkedHashMap<Long, double[][]>();
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
			while (in.available() > 0) {
				long step = readLong(in);
				if (step < 0) {
					throw new IOException("Dumps of the newer binary layout are not supported; dump text instead");
				}
				int natoms = (int) readLong(in);
				int triclinic = readInt(in);
				for (int i = 0; i < 6; i++) {
					readInt(in); // boundary
				}
				double[] bounds = new double[triclinic != 0 ? 9 : 6];
				for (int i = 0; i < bounds.length; i++) {
					bounds[i] = readDouble(in);
				}
				boxA.put(step, bounds[1] - bounds[0]);
				int sizeOne = readInt(in);
				int chunks = readInt(in);
				double[][] xyz = new double[natoms][];
				int atom = 0;
				for (int c = 0; c < chunks; c++) {
					int n = readInt(in);
					double[] buf = new double[n];
					for (int i = 0; i < n; i++) {
						buf[i] = readDouble(in);
					}
					for (int i = 0; i + sizeOne <= n; i += sizeOne) {
						int id = (int) buf[i] - 1;
						xyz[id >= 0 && id < natoms ? id : atom] = sizeOne >= 8 ? Arrays.copyOfRange(buf, i + 2, i + 8)
								: new double[] { buf[i + 2], buf[i + 3], buf[i + 4] };
						atom++;
					}
				}
				frames.put(step, xyz);
			}
		}
		return frames;
	}

	private static long readLong(DataInputStream in) throws IOException {
		byte[] b = new byte[8];
		in.readFully(b);
		return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getLong();
	}

	private static int readInt(DataInputStream in) throws IOException {
		byte[] b = new byte[4];
		in.readFully(b);
		return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getInt();
	}

	private static double readDouble(DataInputStream in) throws IOException {
		byte[] b = new byte[8];
		in.readFully(b);
		return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getDouble();
	}
}
