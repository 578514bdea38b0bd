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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.commonplatform.dataio.api.CreateMapAPI;
import com.welvitix.CACheFileType;
import com.welvitix.Util;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.Bonds;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.IMap;
import com.welvitix.chemicalsample.LAMMPSConditions;
import com.welvitix.chemicalsample.LAMMPSPotential;
import com.welvitix.chemicalsample.MDBox;
import com.welvitix.chemicalsample.MapDependent;
import com.welvitix.chemicalsample.MapFrame;
import com.welvitix.chemicalsample.MapIndependentVariable;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.install.KnownEngines;
import com.welvitix.procedure.WELVITIXMapMovieType;
import com.welvitix.window.ChemSampSharedContainer;

/**
 * LAMMPS files of a sample: the data file (.ldt: atoms with molecule, type, charge and position,
 * bonds, masses and the cell, "full" atom style in real units) and the input script (.lin) for a
 * simple run, a minimization or an MD run; and the conversion of the trajectory a run dumps (.bdl,
 * LAMMPS binary or text "custom" dump of id type x y z) into a simulation map (.sim).
 */
public class LAMMPSbdl2ldt {

	private static final Logger logger = LogManager.getLogger(LAMMPSbdl2ldt.class);

	/** UFF Lennard-Jones parameters: element, x (A), D (kcal/mol). */
	private static final Object[][] UFF = { { "H", 2.886, 0.044 }, { "C", 3.851, 0.105 }, { "N", 3.660, 0.069 },
			{ "O", 3.500, 0.060 }, { "F", 3.364, 0.050 }, { "Si", 4.295, 0.402 }, { "P", 4.147, 0.305 }, { "S", 4.035, 0.274 },
			{ "Cl", 3.947, 0.227 }, { "Br", 4.189, 0.251 }, { "I", 4.500, 0.339 }, { "Na", 2.983, 0.030 }, { "K", 3.812, 0.035 } };

	private final File m_ldtFile;
	private String m_errorMessage;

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
		write(cs, null, potential, null, "run 0\n");
	}

	/** Writes the data file and a minimization script. */
	public void createMinimizeInput(ChemicalSample cs, LAMMPSConditions cond, LAMMPSPotential potential) {
		StringBuilder run = new StringBuilder();
		run.append("min_style ").append(value(cond.getMinStyle(), "cg")).append('\n');
		run.append(String.format(Locale.US, "minimize %s %s %s %s%n", value(cond.getEtol(), "1.0e-4"), value(cond.getFtol(), "1.0e-6"),
				value(cond.getMaxIter(), "100"), value(cond.getMaxEval(), "1000")));
		write(cs, cond, potential, null, run.toString());
	}

	/** Writes the data file and an MD script (restarting from a restart file when one is named). */
	public void createFullLAMMPSInput(ChemicalSample cs, LAMMPSConditions cond, LAMMPSPotential potential, String restartFileName) {
		String core = core(m_ldtFile);
		String ensemble = String.valueOf(cond.getEnsamble()).toUpperCase(Locale.ROOT);
		Object tStart = cond.getStartTemperature();
		Object tEnd = cond.getEndTemperature();
		Object tDamp = cond.getDampTemperature();
		StringBuilder run = new StringBuilder();
		run.append("timestep ").append(value(cond.getTimeStep(), "1.0")).append('\n');
		if (restartFileName == null) {
			run.append(String.format("velocity all create %s %s dist gaussian%n", value(tStart, "300.0"), value(cond.getRandomNumberSeed(), "4928459")));
		}
		// the barostat couples the cell as chosen (iso, aniso, tri); per-component stress uses tri
		String couple = cond.getPressure() == null || cond.getPressure() == LAMMPSConditions.Pressure.STRESS ? "tri" : cond.getPressure().toString();
		String barostat = String.format("%s %s %s %s", couple, value(cond.getStartPressure(), "1.0"), value(cond.getEndPressure(), "1.0"),
				value(cond.getDampPressure(), "1000.0"));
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
		String interval = value(cond.getStepIntervalForOutput(), "100");
		run.append("thermo ").append(interval).append('\n');
		run.append(String.format("dump 1 all custom %s %s%s id type x y z%n", interval, core, CACheFileType.BDLsuffix));
		run.append("dump_modify 1 sort id\n");
		run.append("run ").append(value(cond.getLengthOfRun(), "1000")).append('\n');
		run.append("write_restart ").append(core).append(".rst\n");
		write(cs, cond, potential, restartFileName, run.toString());
	}

	private static String value(Object v, String def) {
		return v == null ? def : v.toString();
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
			writeData(cs, elements);
			String ldtName = m_ldtFile.getName();
			int dot = ldtName.lastIndexOf('.');
			File lin = new File(m_ldtFile.getAbsoluteFile().getParentFile(), (dot > 0 ? ldtName.substring(0, dot) : ldtName)
					+ CACheFileType.LAMMPS_LIN.getDotSuffix());
			try (PrintWriter out = new PrintWriter(lin, "US-ASCII")) {
				out.println("# LAMMPS input of " + cs.getCSFName());
				out.println("units real");
				out.println("atom_style full");
				out.println("boundary p p p");
				if (restartFileName != null) {
					out.println("read_restart " + restartFileName);
				} else {
					out.println("read_data " + m_ldtFile.getName());
				}
				out.print(pairSection(potential, elements));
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

	private void writeData(ChemicalSample cs, List<Integer> elements) throws IOException {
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
			out.printf("%d atoms%n%d bonds%n%d atom types%n1 bond types%n%n", atoms.size(), bonds.size(), elements.size());
			if (box != null) {
				Double[] h = CreateMapAPI.get_h_matrix(box.getA(), box.getB(), box.getC(), box.getAlpha(), box.getBeta(), box.getGamma());
				double[] o = box.getOrigin(true);
				out.printf(Locale.US, "%.6f %.6f xlo xhi%n%.6f %.6f ylo yhi%n%.6f %.6f zlo zhi%n", o[0], o[0] + h[0], o[1], o[1] + h[4], o[2],
						o[2] + h[8]);
				if (Math.abs(h[3]) > 1e-9 || Math.abs(h[6]) > 1e-9 || Math.abs(h[7]) > 1e-9) {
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
				double mass = 1.0;
				try {
					mass = org.openscience.cdk.config.Isotopes.getInstance().getMajorIsotope(elements.get(t)).getExactMass();
				} catch (IOException | RuntimeException e) {
					logger.debug("No mass for {}", elements.get(t));
				}
				out.printf(Locale.US, "%d %.4f # %s%n", t + 1, mass, MDLReader.symbol(elements.get(t)));
			}
			out.println();
			out.println("Atoms # full");
			out.println();
			for (int i = 0; i < atoms.size(); i++) {
				PartRef ref = atoms.getPartRef(i);
				double[] xyz = atoms.getAtomXYZ(i);
				Double q = atoms.getMDCharge(ref, true);
				out.printf(Locale.US, "%d 1 %d %.6f %.6f %.6f %.6f%n", i + 1, elements.indexOf(atoms.getAtomicNumber(i)) + 1,
						q == null ? 0.0 : q, xyz[0], xyz[1], xyz[2]);
			}
			if (bonds.size() > 0) {
				out.println();
				out.println("Bonds");
				out.println();
				for (int b = 0; b < bonds.size(); b++) {
					PartRef[] ends = bonds.getBondEnds(bonds.getPartRef(b));
					out.printf("%d 1 %d %d%n", b + 1, atoms.IDtoIndex(ends[0]) + 1, atoms.IDtoIndex(ends[1]) + 1);
				}
			}
		}
	}

	private static String pairSection(LAMMPSPotential potential, List<Integer> elements) {
		StringBuilder sb = new StringBuilder();
		LAMMPSPotential.Type type = potential == null ? LAMMPSPotential.Type.UFF : potential.getType();
		if (type == LAMMPSPotential.Type.EXTERNAL) {
			sb.append(potential.getExternalPotential().getInput()).append('\n');
		} else if (type == LAMMPSPotential.Type.INTERNAL_LAMMPS || type == LAMMPSPotential.Type.INTERNAL_WELVITIX) {
			File folder = new File(new File(KnownEngines.LAMMPS.getPluginFolder(), "Potentials"), potential.toString());
			File[] includes = folder.listFiles((d, n) -> n.endsWith(".in") || n.endsWith(".lmp"));
			if (includes != null && includes.length > 0) {
				for (File f : includes) {
					sb.append("include \"").append(f.getAbsolutePath()).append("\"\n");
				}
			} else {
				sb.append("pair_style ").append(potential.toString()).append('\n');
				sb.append("pair_coeff * *\n");
			}
		} else {
			sb.append("pair_style lj/cut/coul/cut 12.0\n");
			sb.append("pair_modify mix arithmetic\n");
			sb.append("bond_style harmonic\nbond_coeff 1 300.0 1.5\n");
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
		return sb.toString();
	}

	// ------------------------------------------------------------------ dump conversion

	/**
	 * Converts a dump into a simulation map beside it; the sample is the .csf of the same name.
	 *
	 * @return the map, or null (see getErrorMessage)
	 */
	public File convertLAMMPSOutput(File dumpFile) {
		m_errorMessage = null;
		try {
			Map<Long, double[][]> frames = isText(dumpFile) ? readText(dumpFile) : readBinary(dumpFile);
			if (frames.isEmpty()) {
				m_errorMessage = "No snapshot in " + dumpFile.getName();
				return null;
			}
			File csf = Util.changeExtension(dumpFile, CACheFileType.CSF);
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
			map.addMapIndependentVariable(new MapIndependentVariable("Step", "noUnit", steps.get(0), steps.size(),
					(double) steps.get(steps.size() - 1), false));
			map.addMapDependent(new MapDependent(DataDictionary.ATOMID, atoms.getOrMakeProperty("xyz_coordinates"), refs));
			for (double[][] xyz : frames.values()) {
				if (xyz.length != refs.length) {
					m_errorMessage = "The dump has " + xyz.length + " atoms and the sample " + refs.length;
					return null;
				}
				MapFrame frame = new MapFrame(3 * refs.length);
				for (double[] p : xyz) {
					frame.addValue(p[0]);
					frame.addValue(p[1]);
					frame.addValue(p[2]);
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

	private static boolean isText(File file) throws IOException {
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			String first = reader.readLine();
			return first != null && first.startsWith("ITEM:");
		}
	}

	private static Map<Long, double[][]> readText(File file) throws IOException {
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
				} else if (line.startsWith("ITEM: ATOMS")) {
					String[] columns = line.substring(11).trim().split("\\s+");
					int id = indexOf(columns, "id"), x = indexOf(columns, "x"), y = indexOf(columns, "y"), z = indexOf(columns, "z");
					double[][] xyz = new double[count][];
					for (int i = 0; i < count; i++) {
						String[] t = reader.readLine().trim().split("\\s+");
						int index = id >= 0 ? Integer.parseInt(t[id]) - 1 : i;
						xyz[index] = new double[] { Double.parseDouble(t[x]), Double.parseDouble(t[y]), Double.parseDouble(t[z]) };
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

	/** The classic LAMMPS binary dump (columns id type x y z first). */
	private static Map<Long, double[][]> readBinary(File file) throws IOException {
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
				for (int i = 0; i < (triclinic != 0 ? 9 : 6); i++) {
					readDouble(in);
				}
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
						xyz[id >= 0 && id < natoms ? id : atom] = new double[] { buf[i + 2], buf[i + 3], buf[i + 4] };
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
