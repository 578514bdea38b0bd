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

	/**
	 * Gives a residue read from a PDB file its Kekule form again once atoms of an aromatic
	 * template were added: its aromatic bonds become single, then the double bonds a PDB file
	 * gives the residue are set.
	 * @param cs the sample
	 * @param members the residue's atoms
	 * @param resName the residue's name (PHE, HIS ...)
	 */
	public static void kekuleResidue(ChemicalSample cs, com.welvitix.chemicalsample.datadictionary.PartRef[] members, String resName) {
		com.welvitix.chemicalsample.Bonds bonds = cs.getBondsTable();
		for (com.welvitix.chemicalsample.datadictionary.PartRef a : members) {
			for (com.welvitix.chemicalsample.datadictionary.PartRef b : cs.getAtomsTable().getBondedAtoms(a)) {
				if (bonds.isAromaticBond(bonds.getBondBetween(a, b))) {
					bonds.setBondType(bonds.getBondBetween(a, b), com.welvitix.chemicalsample.BondType.Single);
				}
			}
		}
		CDKReader.doubleBonds(cs, cs.getGroups(), members, resName);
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
		s_readers.put("cif", CIFReader::new);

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
	 * are placed with the cell axes) and bonds of every structure in the file. A PDB file gives the
	 * atoms of its first model with their names, bonds by distance (and CONECT) with the double
	 * bonds of the standard amino acids, one group per residue (AA, NA, HOH or HET, with residue
	 * name, one-letter code, chain and number) and the SEQRES sequence of its chains.
	 */
	private static class CDKReader extends MoleculeReader {
		/** Double bonds of the amino acids by residue (Kekule rings); the backbone C=O is in every one. */
		private static final Map<String, String[]> DOUBLE_BONDS = new java.util.HashMap<>();
		static {
			DOUBLE_BONDS.put("ASP", new String[] { "CG", "OD1" });
			DOUBLE_BONDS.put("ASN", new String[] { "CG", "OD1" });
			DOUBLE_BONDS.put("GLU", new String[] { "CD", "OE1" });
			DOUBLE_BONDS.put("GLN", new String[] { "CD", "OE1" });
			DOUBLE_BONDS.put("ARG", new String[] { "CZ", "NH2" });
			DOUBLE_BONDS.put("PHE", new String[] { "CG", "CD1", "CE1", "CZ", "CE2", "CD2" });
			DOUBLE_BONDS.put("TYR", new String[] { "CG", "CD1", "CE1", "CZ", "CE2", "CD2" });
			DOUBLE_BONDS.put("TRP", new String[] { "CG", "CD1", "CD2", "CE2", "CE3", "CZ3", "CZ2", "CH2" });
			DOUBLE_BONDS.put("HIS", new String[] { "CG", "CD2", "CE1", "NE2" });
		}
		private static final java.util.Set<String> WATERS = new java.util.HashSet<>(java.util.Arrays.asList("HOH", "WAT", "DOD", "H2O"));

		private final String m_format;

		CDKReader(String format) {
			m_format = format;
		}

		@Override
		public ChemicalSample read(java.io.InputStream in, String name, com.welvitix.ImportLog log) {
			boolean pdb = "pdb".equals(m_format);
			org.openscience.cdk.interfaces.IChemObjectBuilder builder = org.openscience.cdk.silent.SilentChemObjectBuilder.getInstance();
			org.openscience.cdk.interfaces.IChemFile file;
			java.util.List<String> lines = null;
			try {
				if (pdb) {
					byte[] data = in.readAllBytes();
					lines = java.util.Arrays.asList(new String(data, StandardCharsets.ISO_8859_1).split("\r?\n|\r"));
					in = new java.io.ByteArrayInputStream(data);
				}
				try (org.openscience.cdk.io.ISimpleChemObjectReader reader = pdb ? new org.openscience.cdk.io.PDBReader(in)
						: new org.openscience.cdk.io.CIFReader(in)) {
					file = reader.read(builder.newInstance(org.openscience.cdk.interfaces.IChemFile.class));
				}
			} catch (IOException | org.openscience.cdk.exception.CDKException | RuntimeException e) {
				throw new com.welvitix.CACheException("Cannot read " + name + ": " + e.getMessage(), e);
			}
			ChemicalSample cs = new ChemicalSample(name, CACheFileType.CSF);
			com.welvitix.chemicalsample.Atoms atoms = cs.getAtomsTable();
			java.util.List<org.openscience.cdk.interfaces.IAtomContainer> containers
					= org.openscience.cdk.tools.manipulator.ChemFileManipulator.getAllAtomContainers(file);
			if (pdb && file.getChemSequenceCount() > 0 && file.getChemSequence(0).getChemModelCount() > 0) {
				// the first model only: the others of an NMR file are the same atoms again
				containers = org.openscience.cdk.tools.manipulator.ChemModelManipulator
						.getAllAtomContainers(file.getChemSequence(0).getChemModel(0));
			}
			// residues in the order of the file: chain|number|insertion code|name -> atoms
			Map<String, com.welvitix.chemicalsample.PartRefList> residues = new LinkedHashMap<>();
			Map<String, org.openscience.cdk.interfaces.IPDBAtom> firstAtoms = new java.util.HashMap<>();
			for (org.openscience.cdk.interfaces.IAtomContainer container : containers) {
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
					com.welvitix.chemicalsample.datadictionary.PartRef ref = atoms.addAtom(anum, xyz, null, charge == null ? 0 : charge,
							com.welvitix.chemicalsample.AtomHybrid.Unknown_Hybrid);
					refs.put(atom, ref);
					if (atom instanceof org.openscience.cdk.interfaces.IPDBAtom) {
						org.openscience.cdk.interfaces.IPDBAtom p = (org.openscience.cdk.interfaces.IPDBAtom) atom;
						if (p.getName() != null) {
							atoms.setAtomName(ref, p.getName().trim());
							atoms.getOrMakeProperty("PDBName").put(ref, p.getName().trim());
						}
						if (p.getResName() != null) {
							String key = trim(p.getChainID()) + "|" + trim(p.getResSeq()) + "|" + trim(p.getICode()) + "|" + p.getResName().trim();
							residues.computeIfAbsent(key, k -> new com.welvitix.chemicalsample.PartRefList()).add(ref);
							firstAtoms.putIfAbsent(key, p);
						}
					}
				}
				for (org.openscience.cdk.interfaces.IBond bond : container.bonds()) {
					com.welvitix.chemicalsample.datadictionary.PartRef a1 = refs.get(bond.getBegin());
					com.welvitix.chemicalsample.datadictionary.PartRef a2 = refs.get(bond.getEnd());
					if (a1 != null && a2 != null) {
						cs.bondAtoms(a1, a2, MDLReader.bondType(bond.getOrder() == null ? 1 : bond.getOrder().numeric()));
					}
				}
			}
			if (pdb) {
				bondByDistance(cs);
				if (!makeResidues(cs, residues, firstAtoms)) {
					// a small molecule: CONECT gives its bonds single (doubled entries too) as bonding by
					// distance does, so the orders come from the lengths, as formed bonds get them
					com.commonplatform.chemistry.Beautifier.assignBondOrders(cs);
				}
				com.welvitix.chemicalsample.SequenceInfoFromPdbFile info = new com.welvitix.chemicalsample.SequenceInfoFromPdbFile();
				if (info.readSequence(lines)) {
					cs.setSequenceInfoFromPdbFile(info);
				}
			}
			if (atoms.size() == 0) {
				log(log, "No atoms read from " + name);
			}
			return cs;
		}

		/**
		 * Bonds the atoms closer than 1.15 times the sum of their covalent radii (as the sample's
		 * own bond forming does), looking only at neighbouring cells of a 3 angstrom grid.
		 */
		private static void bondByDistance(ChemicalSample cs) {
			com.welvitix.chemicalsample.Atoms atoms = cs.getAtomsTable();
			int n = atoms.size();
			double cell = 3.0;
			double[][] xyz = new double[n][];
			Map<Long, java.util.List<Integer>> grid = new java.util.HashMap<>();
			for (int i = 0; i < n; i++) {
				xyz[i] = atoms.getAtomXYZ(i);
				grid.computeIfAbsent(key((long) Math.floor(xyz[i][0] / cell), (long) Math.floor(xyz[i][1] / cell),
						(long) Math.floor(xyz[i][2] / cell)), k -> new java.util.ArrayList<>()).add(i);
			}
			for (int i = 0; i < n; i++) {
				int ai = atoms.getAtomicNumber(i);
				long cx = (long) Math.floor(xyz[i][0] / cell), cy = (long) Math.floor(xyz[i][1] / cell), cz = (long) Math.floor(xyz[i][2] / cell);
				for (long dx = -1; dx <= 1; dx++) {
					for (long dy = -1; dy <= 1; dy++) {
						for (long dz = -1; dz <= 1; dz++) {
							java.util.List<Integer> near = grid.get(key(cx + dx, cy + dy, cz + dz));
							if (near == null) {
								continue;
							}
							for (int j : near) {
								int aj = atoms.getAtomicNumber(j);
								if (j <= i || (ai == 1 && aj == 1)) {
									continue;
								}
								double limit = 1.15 * (com.welvitix.chemicalsample.PeriodicTable.getCovalentRadius(ai)
										+ com.welvitix.chemicalsample.PeriodicTable.getCovalentRadius(aj));
								double ddx = xyz[i][0] - xyz[j][0], ddy = xyz[i][1] - xyz[j][1], ddz = xyz[i][2] - xyz[j][2];
								double d = Math.sqrt(ddx * ddx + ddy * ddy + ddz * ddz);
								if (d > 0.4 && d < limit) {
									cs.bondAtoms(atoms.getPartRef(i), atoms.getPartRef(j), com.welvitix.chemicalsample.BondType.Single);
								}
							}
						}
					}
				}
			}
		}

		private static long key(long x, long y, long z) {
			return ((x & 0x1FFFFF) << 42) | ((y & 0x1FFFFF) << 21) | (z & 0x1FFFFF);
		}

		private static String trim(String s) {
			return s == null ? "" : s.trim();
		}

		/**
		 * Makes one group per residue, with the double bonds of the standard amino acids.
		 * @return true when a residue is an amino acid or a nucleotide
		 */
		private static boolean makeResidues(ChemicalSample cs, Map<String, com.welvitix.chemicalsample.PartRefList> residues,
				Map<String, org.openscience.cdk.interfaces.IPDBAtom> firstAtoms) {
			com.welvitix.chemicalsample.Groups groups = cs.getGroups();
			com.welvitix.chemicalsample.PDBDictionary dictionary = com.welvitix.chemicalsample.PDBDictionary.getInstance();
			boolean polymer = false;
			for (Map.Entry<String, com.welvitix.chemicalsample.PartRefList> e : residues.entrySet()) {
				org.openscience.cdk.interfaces.IPDBAtom first = firstAtoms.get(e.getKey());
				String resName = first.getResName().trim().toUpperCase(Locale.ROOT);
				String seq = trim(first.getResSeq());
				String code = dictionary.getDictGroupShortCut(resName);
				com.welvitix.chemicalsample.datadictionary.PartRef[] members = e.getValue().toArray();
				com.welvitix.chemicalsample.datadictionary.NameID type;
				if (WATERS.contains(resName)) {
					type = com.welvitix.chemicalsample.GroupType.HOH;
				} else if (com.welvitix.chemicalsample.SequenceInfoFromPdbFile.isNucleotide(resName)) {
					type = com.welvitix.chemicalsample.GroupType.NA;
					polymer = true;
				} else if (!"?".equals(code) || (groups.getResidueAtombyName(members, "N") != null
						&& groups.getResidueAtombyName(members, "CA") != null && groups.getResidueAtombyName(members, "C") != null
						&& !Boolean.TRUE.equals(first.getHetAtom()))) {
					type = com.welvitix.chemicalsample.GroupType.AA;
					polymer = true;
					doubleBonds(cs, groups, members, resName);
				} else {
					type = com.welvitix.chemicalsample.GroupType.HET;
				}
				com.welvitix.chemicalsample.datadictionary.PartRef g = groups.groupAtoms(resName + seq + trim(first.getICode()), type, e.getValue());
				groups.getOrMakeProperty("PDBName").put(g, resName);
				groups.getOrMakeProperty("AAcode").put(g, code);
				groups.getOrMakeProperty("Chain").put(g, trim(first.getChainID()));
				if (seq.matches("-?\\d+")) {
					groups.getOrMakeProperty("Seqnum").put(g, seq);
				}
			}
			cs.refreshSequenceInterface();
			return polymer;
		}

		private static void doubleBonds(ChemicalSample cs, com.welvitix.chemicalsample.Groups groups,
				com.welvitix.chemicalsample.datadictionary.PartRef[] members, String resName) {
			java.util.List<String> pairs = new java.util.ArrayList<>(java.util.Arrays.asList("C", "O"));
			String[] extra = DOUBLE_BONDS.get(resName);
			if (extra != null) {
				pairs.addAll(java.util.Arrays.asList(extra));
			}
			com.welvitix.chemicalsample.Bonds bonds = cs.getBondsTable();
			for (int i = 0; i + 1 < pairs.size(); i += 2) {
				com.welvitix.chemicalsample.datadictionary.PartRef a = groups.getResidueAtombyName(members, pairs.get(i));
				com.welvitix.chemicalsample.datadictionary.PartRef b = groups.getResidueAtombyName(members, pairs.get(i + 1));
				com.welvitix.chemicalsample.datadictionary.PartRef bond = a == null || b == null ? null : bonds.getBondBetween(a, b);
				if (bond != null) {
					bonds.setBondType(bond, com.welvitix.chemicalsample.BondType.Double);
				}
			}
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

	/**
	 * Reader of a crystallographic information file (the first data block): the cell becomes the
	 * sample's periodic cell and its crystal row (lengths, angles, space group and the symmetry
	 * operations as "x,y,z;-x,-y,-z" for generating the symmetric atoms), the atom sites (the
	 * asymmetric unit) become atoms at their Cartesian positions. A crystal also gets its model
	 * view row ("CViewModel").
	 */
	private static class CIFReader extends MoleculeReader {
		@Override
		public ChemicalSample read(java.io.InputStream in, String name, com.welvitix.ImportLog log) {
			java.util.List<String> tokens;
			try {
				tokens = tokens(new String(in.readAllBytes(), StandardCharsets.ISO_8859_1));
			} catch (IOException e) {
				throw new com.welvitix.CACheException("Cannot read " + name + ": " + e.getMessage(), e);
			}
			Map<String, String> items = new LinkedHashMap<String, String>();
			java.util.List<Map<String, java.util.List<String>>> loops = new java.util.ArrayList<>();
			boolean seenData = false;
			for (int i = 0; i < tokens.size(); i++) {
				String t = tokens.get(i);
				String lower = t.toLowerCase(Locale.ROOT);
				if (lower.startsWith("data_")) {
					if (seenData) {
						break;
					}
					seenData = true;
				} else if (lower.equals("loop_")) {
					java.util.List<String> names = new java.util.ArrayList<>();
					while (i + 1 < tokens.size() && tokens.get(i + 1).startsWith("_")) {
						names.add(tokens.get(++i).toLowerCase(Locale.ROOT));
					}
					Map<String, java.util.List<String>> loop = new LinkedHashMap<>();
					for (String n : names) {
						loop.put(n, new java.util.ArrayList<String>());
					}
					int k = 0;
					while (!names.isEmpty() && i + 1 < tokens.size() && !isKeyword(tokens.get(i + 1))) {
						loop.get(names.get(k++ % names.size())).add(tokens.get(++i));
					}
					loops.add(loop);
				} else if (t.startsWith("_") && i + 1 < tokens.size()) {
					items.put(lower, tokens.get(++i));
				}
			}
			ChemicalSample cs = new ChemicalSample(name, CACheFileType.CSF);
			double[] cell = new double[6];
			String[] cellKeys = { "_cell_length_a", "_cell_length_b", "_cell_length_c", "_cell_angle_alpha", "_cell_angle_beta", "_cell_angle_gamma" };
			boolean hasCell = true;
			for (int k = 0; k < 6; k++) {
				cell[k] = number(items.get(cellKeys[k]), k < 3 ? Double.NaN : 90.0);
				hasCell &= !Double.isNaN(cell[k]);
			}
			com.welvitix.chemicalsample.MDBox box = null;
			if (hasCell) {
				box = new com.welvitix.chemicalsample.MDBox(new double[3], true, cell[0], cell[1], cell[2], cell[3], cell[4], cell[5]);
				if (box.isBoxValid()) {
					cs.getMDBoxPart().setBox(box);
				} else {
					box = null;
				}
			}
			com.welvitix.chemicalsample.Atoms atoms = cs.getAtomsTable();
			for (Map<String, java.util.List<String>> loop : loops) {
				java.util.List<String> fx = loop.get("_atom_site_fract_x");
				java.util.List<String> cx = loop.get("_atom_site_cartn_x");
				if (fx == null && cx == null) {
					continue;
				}
				boolean fractional = fx != null && box != null;
				String axis = fractional ? "_atom_site_fract_" : "_atom_site_cartn_";
				java.util.List<String> xs = loop.get(axis + "x"), ys = loop.get(axis + "y"), zs = loop.get(axis + "z");
				java.util.List<String> types = loop.containsKey("_atom_site_type_symbol") ? loop.get("_atom_site_type_symbol") : loop.get("_atom_site_label");
				if (xs == null || ys == null || zs == null || types == null) {
					continue;
				}
				for (int r = 0; r < Math.min(xs.size(), Math.min(ys.size(), Math.min(zs.size(), types.size()))); r++) {
					double[] xyz = { number(xs.get(r), 0), number(ys.get(r), 0), number(zs.get(r), 0) };
					if (fractional) {
						box.toCartesian(xyz);
					}
					int anum = MDLReader.atomicNumber(symbol(types.get(r)));
					atoms.addAtom(anum, xyz, null, 0, com.welvitix.chemicalsample.AtomHybrid.Unknown_Hybrid);
				}
				break;
			}
			StringBuilder ops = new StringBuilder();
			for (Map<String, java.util.List<String>> loop : loops) {
				java.util.List<String> xyz = loop.containsKey("_symmetry_equiv_pos_as_xyz") ? loop.get("_symmetry_equiv_pos_as_xyz")
						: loop.get("_space_group_symop_operation_xyz");
				if (xyz != null) {
					for (String op : xyz) {
						ops.append(ops.length() > 0 ? ";" : "").append(op.replace(" ", "").toLowerCase(Locale.ROOT));
					}
				}
			}
			if (ops.length() == 0 && items.containsKey("_symmetry_equiv_pos_as_xyz")) {
				ops.append(items.get("_symmetry_equiv_pos_as_xyz").replace(" ", "").toLowerCase(Locale.ROOT));
			}
			if (hasCell) {
				com.welvitix.chemicalsample.Crystals crystals = cs.getCrystalTable();
				com.welvitix.chemicalsample.datadictionary.PartRef row = crystals.size() > 0 ? crystals.getPartRef(0) : crystals.addNewPart();
				String[] names = { "a", "b", "c", "alpha", "beta", "gamma" };
				for (int k = 0; k < 6; k++) {
					crystals.getOrMakeProperty(names[k]).put(row, Double.toString(cell[k]));
				}
				String group = items.containsKey("_symmetry_space_group_name_h-m") ? items.get("_symmetry_space_group_name_h-m")
						: items.get("_space_group_name_h-m_alt");
				crystals.getOrMakeProperty("Space-Group").put(row, group == null ? "P 1" : group);
				crystals.getOrMakeProperty("symops").put(row, ops.length() == 0 ? "x,y,z" : ops.toString());
				// the model view of a converted crystal, which the import fits to the atoms generated
				// by symmetry
				com.welvitix.chemicalsample.WindowView views = cs.getWindowViewTable();
				views.setViewClass(views.addNewPart(), "CViewModel");
			}
			if (atoms.size() == 0) {
				log(log, "No atoms read from " + name);
			}
			return cs;
		}

		private static boolean isKeyword(String token) {
			String lower = token.toLowerCase(Locale.ROOT);
			return token.startsWith("_") || lower.equals("loop_") || lower.startsWith("data_") || lower.startsWith("save_");
		}

		/** The element of an atom site: "Na1" or "O2-" give "Na" and "O". */
		private static String symbol(String type) {
			String letters = type.replaceAll("[^A-Za-z].*$", "");
			if (letters.length() > 2) {
				letters = letters.substring(0, 2);
			}
			if (letters.length() == 2 && MDLReader.atomicNumber(letters.substring(0, 1).toUpperCase(Locale.ROOT) + letters.substring(1).toLowerCase(Locale.ROOT)) <= 0) {
				letters = letters.substring(0, 1);
			}
			return letters.isEmpty() ? "X" : letters.substring(0, 1).toUpperCase(Locale.ROOT) + letters.substring(1).toLowerCase(Locale.ROOT);
		}

		/** A CIF number without its standard uncertainty, "5.6402(3)"; the default for "?" or ".". */
		private static double number(String text, double def) {
			if (text == null) {
				return def;
			}
			String t = text.replaceAll("\\(.*\\)", "").trim();
			try {
				return Double.parseDouble(t);
			} catch (NumberFormatException e) {
				return def;
			}
		}

		/** The tokens of CIF text: words, quoted strings and ;-delimited text fields; comments dropped. */
		private static java.util.List<String> tokens(String text) {
			java.util.List<String> tokens = new java.util.ArrayList<>();
			String[] lines = text.split("\\r?\\n");
			for (int l = 0; l < lines.length; l++) {
				String line = lines[l];
				if (line.startsWith(";")) {
					StringBuilder field = new StringBuilder(line.substring(1));
					while (++l < lines.length && !lines[l].startsWith(";")) {
						field.append('\n').append(lines[l]);
					}
					tokens.add(field.toString().trim());
					continue;
				}
				int i = 0;
				while (i < line.length()) {
					char c = line.charAt(i);
					if (Character.isWhitespace(c)) {
						i++;
					} else if (c == '#') {
						break;
					} else if (c == '\'' || c == '"') {
						int end = i + 1;
						while (end < line.length() && !(line.charAt(end) == c && (end + 1 == line.length() || Character.isWhitespace(line.charAt(end + 1))))) {
							end++;
						}
						tokens.add(line.substring(i + 1, Math.min(end, line.length())));
						i = end + 1;
					} else {
						int end = i;
						while (end < line.length() && !Character.isWhitespace(line.charAt(end))) {
							end++;
						}
						tokens.add(line.substring(i, end));
						i = end;
					}
				}
			}
			return tokens;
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

	/**
	 * True when the workspace opens the file in a window of its own: a molecule format, a map or
	 * trajectory, a spreadsheet (chemical, ADMET, cheminformatics), an analysis result or a
	 * Quantum ESPRESSO plot file (DOS, band structure, dielectric function).
	 */
	public static boolean canRead(String path) {
		if (path == null) {
			return false;
		}
		String lower = path.toLowerCase(Locale.ROOT);
		return canReadMolecule(path) || CACheFileType.endsWithIMAPCompatibleSuffix(lower) || CACheFileType.endsWithCSSCompatibleSuffix(lower)
				|| CACheFileType.ADM.matches(lower) || CACheFileType.CIS.matches(lower) || CACheFileType.endsWithAnalysisXYResultSuffix(lower)
				|| CACheFileType.endsWithAnalysisHistResultSuffix(lower) || lower.endsWith(CACheFileType.QE_DOS.getSuffix())
				|| lower.endsWith(CACheFileType.QE_BAND_GNU.getSuffix()) || lower.endsWith(CACheFileType.QE_EPS_OUT.getSuffix());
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
