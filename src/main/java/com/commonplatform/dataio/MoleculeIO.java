package com.commonplatform.dataio;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.welvitix.CACheException;
import com.welvitix.CACheFileType;
import com.welvitix.chemicalsample.AtomHybrid;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.BondType;
import com.welvitix.chemicalsample.Bonds;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.GroupType;
import com.welvitix.chemicalsample.Groups;
import com.welvitix.chemicalsample.ResConfig;
import com.welvitix.chemicalsample.Residue;
import com.welvitix.chemicalsample.ResiduesDB;
import com.welvitix.chemicalsample.SampleProperty;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.SequenceInterface;
import com.welvitix.chemicalsample.datadictionary.NameID;
import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * Reading and writing of chemical samples in every supported format. Files are chosen by their
 * extension; a save writes a map to a map's path and the native CSF format to any other.
 */
public final class MoleculeIO {

	private static final Logger logger = LogManager.getLogger(MoleculeIO.class);

	/** Extensions of the image formats that the views export. */
	private static final String[] IMAGE_SUFFIXES = { "png", "jpg", "jpeg", "bmp", "gif", "tif", "tiff" };

	/** One-letter to three-letter amino acid codes. */
	private static final Map<Character, String> AA_CODES = new HashMap<Character, String>();
	static {
		String[] codes = { "A", "ALA", "R", "ARG", "N", "ASN", "D", "ASP", "C", "CYS", "Q", "GLN", "E", "GLU", "G", "GLY",
				"H", "HIS", "I", "ILE", "L", "LEU", "K", "LYS", "M", "MET", "F", "PHE", "P", "PRO", "S", "SER", "T", "THR",
				"W", "TRP", "Y", "TYR", "V", "VAL" };
		for (int i = 0; i < codes.length; i += 2) {
			AA_CODES.put(codes[i].charAt(0), codes[i + 1]);
		}
	}

	private MoleculeIO() {
	}

	/**
	 * Reads a sample from a file of any readable format (CSF, mol, SDF, XYZ, map ...).
	 *
	 * @param path the file
	 * @return the sample, with the file as its path
	 * @throws CACheException when the file cannot be read
	 */
	public static ChemicalSample createChemicalSample(String path) {
		if (path == null || !new File(path).exists()) {
			throw new CACheException("File not found: " + path);
		}
		if (CACheFileType.MAP.matches(path)) {
			try (WELVITIXMap map = new WELVITIXMap(new File(path))) {
				return map.getChemicalSample();
			} catch (IOException ioe) {
				throw new CACheException("Cannot read " + path + ": " + ioe.getMessage(), ioe);
			}
		}
		MoleculeReader reader = InstalledFormats.getMoleculeReader(path);
		if (reader == null) {
			throw new CACheException("Unsupported file type: " + path);
		}
		return reader.read(path, null);
	}

	/**
	 * Saves a sample to its own path (as a map when the path names a map, else as CSF) and clears
	 * its modified flag.
	 *
	 * @return true when written
	 * @throws IOException when the sample has no path or the file cannot be written
	 */
	public static boolean save(ChemicalSample cs) throws IOException {
		String path = cs.getPath();
		if (path == null || path.isEmpty()) {
			throw new IOException("The sample " + cs.getName() + " has no file");
		}
		CACheFileType type = formatOf(path);
		if (type != null && type.isMap()) {
			write(cs, path, type, true);
		} else {
			writeCSF(cs, new File(path));
		}
		cs.setIsModified(false);
		return true;
	}

	/**
	 * Writes a sample to a file in the format its extension names (CSF when the extension is
	 * unknown).
	 */
	public static void write(ChemicalSample cs, String path) {
		write(cs, path, formatOf(path), true);
	}

	/**
	 * Writes a sample to a file in a given format.
	 *
	 * @param cs the sample
	 * @param path the target file
	 * @param type the format; CSF writes the native format whatever the extension
	 * @param export true for an export (the sample keeps its path and modified flag); otherwise the
	 *        sample takes the new file as its path
	 * @throws CACheException when the format cannot be written or the file cannot be created
	 */
	public static void write(ChemicalSample cs, String path, CACheFileType type, boolean export) {
		try {
			if (type == null) {
				type = formatOf(path);
			}
			if (type == CACheFileType.CSF || type == null) {
				writeCSF(cs, new File(path));
				if (!export) {
					// saved under another name: the sample is now that file
					cs.setPath(new File(path).getAbsolutePath(), CACheFileType.CSF);
					cs.setIsModified(false);
				}
				return;
			}
			if (isImageFormat(path)) {
				throw new CACheException("Images are exported from a window view: " + path);
			}
			InstalledFormats.MoleculeWriter writer = InstalledFormats.getMoleculeWriter(type);
			if (writer == null) {
				writer = InstalledFormats.getMoleculeWriter(path);
			}
			if (writer == null) {
				throw new CACheException("Cannot save " + path + " as " + type);
			}
			writer.write(cs, path);
			if (!export) {
				cs.setPath(new File(path).getAbsolutePath(), type);
			}
		} catch (IOException ioe) {
			throw new CACheException("Cannot write " + path + ": " + ioe.getMessage(), ioe);
		}
	}

	/** True for the image formats (png, jpg, bmp, gif, tif). */
	public static boolean isImageFormat(String path) {
		String lower = path.toLowerCase(Locale.ROOT);
		for (String suffix : IMAGE_SUFFIXES) {
			if (lower.endsWith("." + suffix)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads a sample stored in a zip archive (a fragment library).
	 *
	 * @param zipFilename the archive
	 * @param entryName the entry, e.g. "Amino/glycine.mol"
	 * @return the sample
	 * @throws CACheException when the archive or entry cannot be read
	 */
	public static ChemicalSample readFragment(String zipFilename, String entryName) {
		try (ZipFile zip = new ZipFile(zipFilename)) {
			ZipEntry entry = zip.getEntry(entryName);
			if (entry == null) {
				entry = zip.getEntry(entryName.replace('\\', '/'));
			}
			if (entry == null) {
				throw new CACheException("No " + entryName + " in " + zipFilename);
			}
			MoleculeReader reader = InstalledFormats.getMoleculeReader(entryName);
			if (reader == null) {
				throw new CACheException("Unsupported fragment type: " + entryName);
			}
			try (InputStream in = zip.getInputStream(entry)) {
				return reader.read(in, entryName, null);
			}
		} catch (IOException ioe) {
			throw new CACheException("Cannot read " + entryName + " from " + zipFilename + ": " + ioe.getMessage(), ioe);
		}
	}

	/**
	 * Reads the next record of an MDL/SD stream into a sample.
	 *
	 * @return RECORD, EOF or INVALID
	 */
	public static MDLReader.Location readMDLfile(ChemicalSample cs, BufferedReader reader, String name)
			throws IOException {
		MDLReader.Location location = MDLReader.readRecord(cs, reader, null);
		logger.debug("MDL record for {}: {}", name, location);
		return location;
	}

	/**
	 * Reads one molecule of a TRIPOS mol2 stream into a sample.
	 *
	 * @param cs the sample
	 * @param reader the stream
	 * @param firstLine the line already read from the stream for this molecule, or null
	 * @return the first line of the next molecule, or null when there is none
	 */
	public static String readMol2file(ChemicalSample cs, BufferedReader reader, String firstLine) throws IOException {
		String line = firstLine;
		while (line != null && !line.startsWith("@<TRIPOS>MOLECULE")) {
			line = reader.readLine();
		}
		if (line == null) {
			return null;
		}
		Atoms atoms = cs.getAtomsTable();
		Map<Integer, PartRef> atomIds = new HashMap<Integer, PartRef>();
		String section = "MOLECULE";
		while ((line = reader.readLine()) != null) {
			if (line.startsWith("@<TRIPOS>MOLECULE") || (line.startsWith("#") && !atomIds.isEmpty())) {
				return line;
			}
			if (line.startsWith("@<TRIPOS>")) {
				section = line.substring(9).trim();
				continue;
			}
			String[] t = line.trim().split("\\s+");
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			if (section.equals("ATOM") && t.length >= 6) {
				String element = t[5].split("\\.")[0];
				double[] xyz = { Double.parseDouble(t[2]), Double.parseDouble(t[3]), Double.parseDouble(t[4]) };
				atomIds.put(Integer.valueOf(t[0]), atoms.addAtom(MDLReader.atomicNumber(element), xyz, null, 0, AtomHybrid.Unknown_Hybrid));
			} else if (section.equals("BOND") && t.length >= 4) {
				PartRef a1 = atomIds.get(Integer.valueOf(t[1]));
				PartRef a2 = atomIds.get(Integer.valueOf(t[2]));
				if (a1 != null && a2 != null) {
					NameID type = t[3].equals("2") ? BondType.Double : t[3].equals("3") ? BondType.Triple : BondType.Single;
					cs.bondAtoms(a1, a2, type);
				}
			}
		}
		return null;
	}

	/**
	 * Replaces the selected residue of a sequence by a residue of the repository.
	 *
	 * @param sequence the sequence
	 * @param residue3Code the three-letter code of the new residue
	 * @param libraryFilename the repository archive (Repository.zip)
	 */
	public static void replaceSelectedResidue(SequenceInterface sequence, String residue3Code, String libraryFilename) {
		ChemicalSample residue = readResidue(residue3Code, libraryFilename);
		sequence.replaceSelected(residue);
	}

	/**
	 * Finds a one-letter sequence from a position on and replaces the residues found by those of a
	 * replacement sequence of the same or smaller length.
	 *
	 * @param start the first position searched, counted from 1 as SequenceInterface.find counts
	 * @return the position of the residues replaced, or -1 when the sequence is not found
	 */
	public static int replaceSequence(SequenceInterface sequence, String searchString, int start, String replaceString,
			String libraryFilename) {
		int found = sequence.find(searchString, start);
		if (found < 0) {
			return -1;
		}
		ChemicalSample cs = sequence.getChemicalSample();
		for (int i = 0; i < replaceString.length(); i++) {
			String code3 = AA_CODES.get(Character.toUpperCase(replaceString.charAt(i)));
			if (code3 == null) {
				throw new CACheException("Unknown residue code " + replaceString.charAt(i));
			}
			Residue residue = sequence.get(found - 1 + i);
			cs.clearAllSelectionFlag(SelFlag.USELECT);
			cs.selectPartRef(residue.getGroupPartRef());
			replaceSelectedResidue(sequence, code3, libraryFilename);
		}
		return found;
	}

	private static ChemicalSample readResidue(String residue3Code, String libraryFilename) {
		ResConfig config = ResiduesDB.getResidueBy3Code(residue3Code);
		if (config != null) {
			return readFragment(libraryFilename, "Repository/" + config.getRepositoryFileName());
		}
		ChemicalSample user = AminoAcidRepository.getUserResidueBy3LetterCode(residue3Code);
		if (user == null) {
			throw new CACheException("Unknown residue " + residue3Code);
		}
		return user;
	}

	/** Writes a sample as CSF, first into a temporary file that then replaces the target. */
	static void writeCSF(ChemicalSample cs, File file) throws IOException {
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		File tmp = new File(file.getAbsolutePath() + ".tmp");
		try (Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tmp), StandardCharsets.UTF_8))) {
			CSFReader.write(cs, out);
		}
		if (file.exists() && !file.delete()) {
			tmp.delete();
			throw new IOException("Cannot replace " + file);
		}
		if (!tmp.renameTo(file)) {
			throw new IOException("Cannot write " + file);
		}
	}

	/** The format that a path's extension names, or CSF. */
	static CACheFileType formatOf(String path) {
		int dot = path.lastIndexOf('.');
		if (dot >= 0) {
			CACheFileType type = CACheFileType.forSuffix(path.substring(dot + 1).toLowerCase(Locale.ROOT));
			if (type != null) {
				return type;
			}
			if (InstalledFormats.getMoleculeWriter(path) != null) {
				return null;
			}
		}
		return CACheFileType.CSF;
	}

	/**
	 * Writes the PDB text of a sample: ATOM records for the atoms of amino-acid and nucleic-acid
	 * residues, HETATM for the rest, each with its PDB atom name and its residue's name, chain and
	 * number; TER after each polymer chain; CONECT for the bonds of HETATM atoms (not of waters).
	 */
	static void writePDB(ChemicalSample cs, String path) throws IOException {
		Atoms atoms = cs.getAtomsTable();
		Bonds bonds = cs.getBondsTable();
		Groups groups = cs.getGroups();
		int n = atoms.size();
		PartRef[] residueOf = new PartRef[n];
		int nextNumber = 1;
		for (PartRef g : groups.getAllGroupsOfType(new NameID[] { GroupType.AA, GroupType.NA, GroupType.HOH, GroupType.HET, GroupType.LIG })) {
			for (PartRef a : groups.getGroupAtoms(g)) {
				int i = atoms.IDtoIndex(a);
				if (i >= 0 && residueOf[i] == null) {
					residueOf[i] = g;
				}
			}
			String seq = groupText(groups, "Seqnum", g, "");
			if (seq.matches("-?\\d+")) {
				nextNumber = Math.max(nextNumber, Integer.parseInt(seq) + 1);
			}
		}
		SampleProperty pdbNames = atoms.get("PDBName");
		boolean[] polymer = new boolean[n];
		int[] serial = new int[n];
		try (Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path), StandardCharsets.US_ASCII))) {
			out.write(String.format("COMPND    %s%n", cs.getCSFName()));
			int count = 0;
			String lastChain = null;
			String[] last = null;
			for (int i = 0; i < n; i++) {
				PartRef g = residueOf[i];
				NameID type = g == null ? null : groups.getGroupType(g);
				polymer[i] = GroupType.AA.equals(type) || GroupType.NA.equals(type);
				String symbol = MDLReader.symbol(atoms.getAtomicNumber(i));
				String name = pdbNames == null ? null : pdbNames.getAsString(i);
				if (name == null || name.trim().isEmpty()) {
					name = atoms.getAtomName(atoms.getPartRef(i));
				}
				name = name.trim();
				if (name.length() > 4) {
					name = name.substring(0, 4);
				} else if (name.length() < 4 && symbol.length() == 1) {
					name = " " + name;
				}
				String resName = g == null ? "UNL" : groupText(groups, "PDBName", g, "UNL");
				String chain = g == null ? "" : groupText(groups, "Chain", g, "");
				String seq = g == null ? String.valueOf(nextNumber) : groupText(groups, "Seqnum", g, String.valueOf(nextNumber));
				String iCode = " ";
				if (g != null) {
					String gName = String.valueOf(groups.getGroupName(g));
					if (gName.length() == resName.length() + seq.length() + 1 && gName.startsWith(resName + seq)) {
						iCode = gName.substring(gName.length() - 1);
					}
				}
				chain = chain.isEmpty() ? " " : chain.substring(0, 1);
				if (last != null && polymer[i - 1] && (!polymer[i] || !chain.equals(lastChain))) {
					out.write(String.format("TER   %5d      %-3s %s%4s%s%n", ++count, last[0], last[1], last[2], last[3]));
				}
				serial[i] = ++count;
				double[] xyz = atoms.getAtomXYZ(i);
				out.write(String.format(Locale.US, "%-6s%5d %-4s %-3s %s%4s%s   %8.3f%8.3f%8.3f  1.00  0.00          %2s%n",
						polymer[i] ? "ATOM" : "HETATM", serial[i] % 100000, name, resName.length() > 3 ? resName.substring(0, 3) : resName,
						chain, seq, iCode, xyz[0], xyz[1], xyz[2], symbol.toUpperCase(Locale.ROOT)));
				lastChain = chain;
				last = new String[] { resName, chain, seq, iCode };
			}
			if (last != null && polymer[n - 1]) {
				out.write(String.format("TER   %5d      %-3s %s%4s%s%n", ++count, last[0], last[1], last[2], last[3]));
			}
			for (int b = 0; b < bonds.size(); b++) {
				PartRef[] ends = bonds.getBondEnds(bonds.getPartRef(b));
				if (ends == null || ends.length != 2 || ends[0] == null || ends[1] == null) {
					continue;
				}
				int i = atoms.IDtoIndex(ends[0]), j = atoms.IDtoIndex(ends[1]);
				if (i < 0 || j < 0 || polymer[i] && polymer[j]
						|| residueOf[i] != null && residueOf[i] == residueOf[j] && GroupType.HOH.equals(groups.getGroupType(residueOf[i]))) {
					continue; // ATOM-ATOM bonds and waters have no CONECT
				}
				out.write(String.format("CONECT%5d%5d%n", serial[i], serial[j]));
			}
			out.write("END\n");
		}
	}

	/** The text of a group's property, or a default when the group has none. */
	private static String groupText(Groups groups, String property, PartRef group, String otherwise) {
		SampleProperty p = groups.get(property);
		String s = p == null ? null : p.getAsString(group);
		return s == null || s.trim().isEmpty() ? otherwise : s.trim();
	}

	/**
	 * Writes a CIF of a sample with a cell: space group P1, the cell parameters and the
	 * fractional coordinates of every atom.
	 */
	static void writeCIF(ChemicalSample cs, String path) throws IOException {
		com.welvitix.chemicalsample.MDBox box = cs.getMDBox();
		if (box == null) {
			throw new CACheException("A CIF export needs a cell");
		}
		Double[] h = com.commonplatform.dataio.api.CreateMapAPI.get_h_matrix(box.getA(), box.getB(), box.getC(), box.getAlpha(),
				box.getBeta(), box.getGamma());
		double[][] m = { { h[0], h[1], h[2] }, { h[3], h[4], h[5] }, { h[6], h[7], h[8] } };
		double det = m[0][0] * (m[1][1] * m[2][2] - m[1][2] * m[2][1]) - m[0][1] * (m[1][0] * m[2][2] - m[1][2] * m[2][0])
				+ m[0][2] * (m[1][0] * m[2][1] - m[1][1] * m[2][0]);
		double[][] inv = new double[3][3];
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				int i1 = (j + 1) % 3, i2 = (j + 2) % 3, j1 = (i + 1) % 3, j2 = (i + 2) % 3;
				inv[i][j] = (m[i1][j1] * m[i2][j2] - m[i1][j2] * m[i2][j1]) / det;
			}
		}
		double[] origin = box.getOrigin(true);
		Atoms atoms = cs.getAtomsTable();
		try (Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path), StandardCharsets.US_ASCII))) {
			String name = String.valueOf(cs.getCSFName()).replaceAll("\\s+", "_");
			out.write("data_" + name + "\n");
			out.write(String.format(Locale.US, "_cell_length_a %.5f%n_cell_length_b %.5f%n_cell_length_c %.5f%n", box.getA(), box.getB(), box.getC()));
			out.write(String.format(Locale.US, "_cell_angle_alpha %.4f%n_cell_angle_beta %.4f%n_cell_angle_gamma %.4f%n", box.getAlpha(),
					box.getBeta(), box.getGamma()));
			out.write("_symmetry_space_group_name_H-M 'P 1'\n_symmetry_Int_Tables_number 1\n");
			out.write("loop_\n_symmetry_equiv_pos_as_xyz\n'x, y, z'\n");
			out.write("loop_\n_atom_site_label\n_atom_site_type_symbol\n_atom_site_fract_x\n_atom_site_fract_y\n_atom_site_fract_z\n");
			for (int i = 0; i < atoms.size(); i++) {
				double[] xyz = atoms.getAtomXYZ(i);
				double[] r = { xyz[0] - origin[0], xyz[1] - origin[1], xyz[2] - origin[2] };
				String symbol = MDLReader.symbol(atoms.getAtomicNumber(i));
				out.write(String.format(Locale.US, "%s%d %s %.6f %.6f %.6f%n", symbol, i + 1, symbol,
						r[0] * inv[0][0] + r[1] * inv[1][0] + r[2] * inv[2][0], r[0] * inv[0][1] + r[1] * inv[1][1] + r[2] * inv[2][1],
						r[0] * inv[0][2] + r[1] * inv[1][2] + r[2] * inv[2][2]));
			}
		}
	}

	/** Writes the TRIPOS mol2 text of a sample. */
	static void writeMol2(ChemicalSample cs, String path) throws IOException {
		Atoms atoms = cs.getAtomsTable();
		Bonds bonds = cs.getBondsTable();
		StringBuilder bondText = new StringBuilder();
		int bondCount = 0;
		for (int b = 0; b < bonds.size(); b++) {
			PartRef ref = bonds.getPartRef(b);
			PartRef[] ends = bonds.getBondEnds(ref);
			if (ends != null && ends.length == 2 && ends[0] != null && ends[1] != null) {
				NameID type = bonds.getBondType(ref);
				String order = type == BondType.Double ? "2" : type == BondType.Triple ? "3" : "1";
				bondText.append(String.format("%6d%6d%6d %s%n", ++bondCount, atoms.IDtoIndex(ends[0]) + 1,
						atoms.IDtoIndex(ends[1]) + 1, order));
			}
		}
		try (Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path), StandardCharsets.US_ASCII))) {
			out.write("@<TRIPOS>MOLECULE\n" + cs.getCSFName() + "\n");
			out.write(String.format("%d %d 1%nSMALL%nNO_CHARGES%n%n@<TRIPOS>ATOM%n", atoms.size(), bondCount));
			for (int i = 0; i < atoms.size(); i++) {
				double[] xyz = atoms.getAtomXYZ(i);
				String symbol = MDLReader.symbol(atoms.getAtomicNumber(i));
				out.write(String.format(Locale.US, "%7d %-6s %10.4f %10.4f %10.4f %-5s 1 UNL 0.0000%n", i + 1, symbol + (i + 1),
						xyz[0], xyz[1], xyz[2], symbol));
			}
			out.write("@<TRIPOS>BOND\n");
			out.write(bondText.toString());
		}
	}
}
