package com.commonplatform.dataio;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.welvitix.CACheFileType;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.WorkspaceMainFrame;

/**
 * Registry of the installed molecule formats: readers and writers chosen by file extension or
 * file type.
 */
public final class InstalledFormats {

	private static final Logger logger = LogManager.getLogger(InstalledFormats.class);

	/** A writer of one format. */
	public interface MoleculeWriter {
		/**
		 * Writes a sample to a file.
		 *
		 * @throws IOException on a write error
		 */
		void write(ChemicalSample cs, String path) throws IOException;
	}

	private static final Map<String, Supplier<MoleculeReader>> s_readers = new LinkedHashMap<String, Supplier<MoleculeReader>>();
	private static final Map<String, MoleculeWriter> s_writers = new LinkedHashMap<String, MoleculeWriter>();
	private static WorkspaceMainFrame s_mainFrame;

	static {
		register();
	}

	private InstalledFormats() {
	}

	private static void register() {
		s_readers.put("csf", CSFReader::new);
		s_readers.put("mol", MDLReader::new);
		s_readers.put("mdl", MDLReader::new);
		s_readers.put("sdf", MDLReader::new);
		s_readers.put("sd", MDLReader::new);
		s_readers.put("xyz", XYZReader::new);
		s_readers.put("mol2", Mol2Reader::new);
		s_readers.put("pdb", () -> new CDKReader("pdb"));
		s_readers.put("ent", () -> new CDKReader("pdb"));
		s_readers.put("cif", () -> new CDKReader("cif"));

		s_writers.put("csf", (cs, path) -> MoleculeIO.writeCSF(cs, new java.io.File(path)));
		MoleculeWriter mol = (cs, path) -> {
			try (java.io.Writer out = text(path)) {
				new MDLWriter().CACheToMol(cs, out, 1);
			}
		};
		s_writers.put("mol", mol);
		s_writers.put("mdl", mol);
		s_writers.put("sdf", (cs, path) -> {
			try (java.io.Writer out = text(path)) {
				new MDLWriter().writeSDFRecord(cs, null, out, 1);
			}
		});
		s_writers.put("xyz", (cs, path) -> {
			try (java.io.Writer out = text(path)) {
				out.write(new XYZWriter().write(cs));
			}
		});
		s_writers.put("pdb", MoleculeIO::writePDB);
		s_writers.put("mol2", MoleculeIO::writeMol2);
		s_writers.put("cif", MoleculeIO::writeCIF);
		s_writers.put("map", new MapWriter());
		s_writers.put("sim", new MapWriter());
	}

	/** Reader of TRIPOS mol2 data (the first molecule). */
	private static class Mol2Reader extends MoleculeReader {
		@Override
		public ChemicalSample read(java.io.InputStream in, String name, com.welvitix.ImportLog log) {
			ChemicalSample cs = new ChemicalSample(name, CACheFileType.CSF);
			try {
				java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.InputStreamReader(in, StandardCharsets.ISO_8859_1));
				MoleculeIO.readMol2file(cs, reader, reader.readLine());
			} catch (IOException | RuntimeException e) {
				throw new com.welvitix.CACheException("Cannot read " + name + ": " + e.getMessage(), e);
			}
			return cs;
		}
	}

	/**
	 * Reader of PDB and CIF data through CDK: the atoms (Cartesian; fractional crystal positions
	 * are placed with the cell axes) and bonds of every structure in the file.
	 */
	private static class CDKReader extends MoleculeReader {
		private final String m_format;

		CDKReader(String format) {
			m_format = format;
		}

		@Override
		public ChemicalSample read(java.io.InputStream in, String name, com.welvitix.ImportLog log) {
			org.openscience.cdk.interfaces.IChemObjectBuilder builder = org.openscience.cdk.silent.SilentChemObjectBuilder.getInstance();
			org.openscience.cdk.interfaces.IChemFile file;
			try (org.openscience.cdk.io.ISimpleChemObjectReader reader = "cif".equals(m_format)
					? new org.openscience.cdk.io.CIFReader(in) : new org.openscience.cdk.io.PDBReader(in)) {
				file = reader.read(builder.newInstance(org.openscience.cdk.interfaces.IChemFile.class));
			} catch (IOException | org.openscience.cdk.exception.CDKException | RuntimeException e) {
				throw new com.welvitix.CACheException("Cannot read " + name + ": " + e.getMessage(), e);
			}
			ChemicalSample cs = new ChemicalSample(name, CACheFileType.CSF);
			com.welvitix.chemicalsample.Atoms atoms = cs.getAtomsTable();
			for (org.openscience.cdk.interfaces.IAtomContainer container
					: org.openscience.cdk.tools.manipulator.ChemFileManipulator.getAllAtomContainers(file)) {
				java.util.Map<org.openscience.cdk.interfaces.IAtom, com.welvitix.chemicalsample.datadictionary.PartRef> refs = new java.util.HashMap<>();
				for (org.openscience.cdk.interfaces.IAtom atom : container.atoms()) {
					double[] xyz = position(container, atom);
					if (xyz == null) {
						continue;
					}
					Integer anum = atom.getAtomicNumber();
					if (anum == null) {
						anum = MDLReader.atomicNumber(String.valueOf(atom.getSymbol()));
					}
					Integer charge = atom.getFormalCharge();
					refs.put(atom, atoms.addAtom(anum, xyz, null, charge == null ? 0 : charge,
							com.welvitix.chemicalsample.AtomHybrid.Unknown_Hybrid));
				}
				for (org.openscience.cdk.interfaces.IBond bond : container.bonds()) {
					com.welvitix.chemicalsample.datadictionary.PartRef a1 = refs.get(bond.getBegin());
					com.welvitix.chemicalsample.datadictionary.PartRef a2 = refs.get(bond.getEnd());
					if (a1 != null && a2 != null) {
						cs.bondAtoms(a1, a2, MDLReader.bondType(bond.getOrder() == null ? 1 : bond.getOrder().numeric()));
					}
				}
			}
			if (atoms.size() == 0) {
				log(log, "No atoms read from " + name);
			}
			return cs;
		}

		private static double[] position(org.openscience.cdk.interfaces.IAtomContainer container, org.openscience.cdk.interfaces.IAtom atom) {
			if (atom.getPoint3d() != null) {
				return new double[] { atom.getPoint3d().x, atom.getPoint3d().y, atom.getPoint3d().z };
			}
			if (atom.getFractionalPoint3d() != null && container instanceof org.openscience.cdk.interfaces.ICrystal) {
				org.openscience.cdk.interfaces.ICrystal crystal = (org.openscience.cdk.interfaces.ICrystal) container;
				javax.vecmath.Point3d f = atom.getFractionalPoint3d();
				javax.vecmath.Vector3d a = crystal.getA(), b = crystal.getB(), c = crystal.getC();
				if (a != null && b != null && c != null) {
					return new double[] { f.x * a.x + f.y * b.x + f.z * c.x, f.x * a.y + f.y * b.y + f.z * c.y, f.x * a.z + f.y * b.z + f.z * c.z };
				}
			}
			if (atom.getPoint2d() != null) {
				return new double[] { atom.getPoint2d().x, atom.getPoint2d().y, 0 };
			}
			return null;
		}
	}

	private static java.io.Writer text(String path) throws IOException {
		return new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path), StandardCharsets.US_ASCII));
	}

	/**
	 * Called once at startup; the main frame is the parent of reading progress monitors.
	 */
	public static void initialize(WorkspaceMainFrame mainFrame) {
		s_mainFrame = mainFrame;
		logger.info("Installed formats: read {}, write {}", s_readers.keySet(), s_writers.keySet());
	}

	/** The main frame given at startup, or null. */
	public static WorkspaceMainFrame getMainFrame() {
		return s_mainFrame;
	}

	/** A new reader for the file's extension, or null when none is installed. */
	public static MoleculeReader getMoleculeReader(String path) {
		Supplier<MoleculeReader> supplier = s_readers.get(extension(path));
		return supplier == null ? null : supplier.get();
	}

	/** A new reader for a file type, or null when none is installed. */
	public static MoleculeReader getMoleculeReader(CACheFileType type) {
		if (type == CACheFileType.MDL) {
			return new MDLReader();
		}
		Supplier<MoleculeReader> supplier = s_readers.get(String.valueOf(type.getSuffix()).toLowerCase(Locale.ROOT));
		return supplier == null ? null : supplier.get();
	}

	/** The writer for a file's extension, or null when that type cannot be saved. */
	public static MoleculeWriter getMoleculeWriter(String path) {
		return s_writers.get(extension(path));
	}

	/** The writer for a file type, or null when that type cannot be saved. */
	public static MoleculeWriter getMoleculeWriter(CACheFileType type) {
		if (type == CACheFileType.MAP) {
			return s_writers.get("map");
		}
		if (type == CACheFileType.MDL) {
			return s_writers.get("mol");
		}
		return s_writers.get(String.valueOf(type.getSuffix()).toLowerCase(Locale.ROOT));
	}

	/** True when a sample (molecule) can be read from the file. */
	public static boolean canReadMolecule(String path) {
		return path != null && s_readers.containsKey(extension(path));
	}

	/** True when the file can be opened: a molecule format or a map. */
	public static boolean canRead(String path) {
		return canReadMolecule(path) || (path != null && (CACheFileType.MAP.matches(path) || CACheFileType.SIM.matches(path)));
	}

	private static String extension(String path) {
		if (path == null) {
			return "";
		}
		String name = new java.io.File(path).getName();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? name.toLowerCase(Locale.ROOT) : name.substring(dot + 1).toLowerCase(Locale.ROOT);
	}
}
