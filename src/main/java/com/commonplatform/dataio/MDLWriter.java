package com.commonplatform.dataio;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.openscience.cdk.aromaticity.Kekulization;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.silent.Atom;
import org.openscience.cdk.silent.Bond;
import org.openscience.cdk.silent.SilentChemObjectBuilder;

import com.welvitix.CACheException;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.BondType;
import com.welvitix.chemicalsample.Bonds;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.datadictionary.NameID;
import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * Writer of MDL mol files (V2000) and SD records. Atoms of atomic number 0 are written as "R"
 * atoms; aromatic bonds are written in a Kekule form (alternating single and double bonds);
 * coordinate and other bond types are written as single bonds.
 */
public class MDLWriter {

	private static final Logger logger = LogManager.getLogger(MDLWriter.class);

	/**
	 * Writes a sample as an MDL mol block, ending with "M  END".
	 *
	 * @param cs the sample
	 * @param out where the text goes
	 * @param recordNumber the number of the record in its file (1 for a single mol file); it is
	 *            written in the comment line
	 */
	public void CACheToMol(ChemicalSample cs, Writer out, int recordNumber) {
		try {
			out.write(molBlock(cs, recordNumber));
			out.flush();
		} catch (IOException ioe) {
			throw new CACheException("Cannot write MDL data: " + ioe.getMessage(), ioe);
		}
	}

	/**
	 * Writes a sample as one SD record: the mol block, the data fields and "$$$$".
	 *
	 * @throws IOException on a write error
	 */
	public void writeSDFRecord(ChemicalSample cs, Map<String, String> properties, Writer out, int recordNumber)
			throws IOException {
		out.write(molBlock(cs, recordNumber));
		if (properties != null) {
			for (Map.Entry<String, String> e : properties.entrySet()) {
				out.write(">  <" + e.getKey() + ">\n" + (e.getValue() == null ? "" : e.getValue()) + "\n\n");
			}
		}
		out.write("$$$$\n");
	}

	/** The V2000 mol block of a sample. */
	static String molBlock(ChemicalSample cs, int recordNumber) {
		Atoms atoms = cs.getAtomsTable();
		Bonds bonds = cs.getBondsTable();
		int n = atoms.size();
		List<int[]> bondRows = new ArrayList<int[]>();
		boolean aromatic = false;
		for (int b = 0; b < bonds.size(); b++) {
			PartRef[] ends = bonds.getBondEnds(bonds.getPartRef(b));
			if (ends == null || ends.length < 2 || ends[0] == null || ends[1] == null) {
				continue;
			}
			int a1 = atoms.IDtoIndex(ends[0]);
			int a2 = atoms.IDtoIndex(ends[1]);
			if (a1 < 0 || a2 < 0) {
				continue;
			}
			NameID type = bonds.getBondType(bonds.getPartRef(b));
			int order = type == BondType.Double ? 2 : type == BondType.Triple ? 3 : 1;
			boolean isAromatic = type == BondType.Aromatic;
			aromatic |= isAromatic;
			bondRows.add(new int[] { a1 + 1, a2 + 1, order, isAromatic ? 1 : 0 });
		}
		if (aromatic) {
			kekulize(atoms, bondRows);
		}
		StringBuilder sb = new StringBuilder();
		String name = cs.getCSFName();
		sb.append(name == null ? "" : name).append('\n');
		boolean is2D = true;
		for (int i = 0; i < n && is2D; i++) {
			is2D = atoms.getAtomXYZ(i)[2] == 0.0;
		}
		sb.append("  WELVITIX").append(is2D ? "          2D" : "          3D").append('\n');
		sb.append("record ").append(recordNumber).append('\n');
		sb.append(String.format("%3d%3d  0  0  0  0  0  0  0  0999 V2000%n", n, bondRows.size()));
		List<int[]> charges = new ArrayList<int[]>();
		for (int i = 0; i < n; i++) {
			double[] xyz = atoms.getAtomXYZ(i);
			int anum = atoms.getAtomicNumber(i);
			String symbol = anum <= 0 ? "R" : MDLReader.symbol(anum);
			int charge = atoms.getFormalCharge(atoms.getPartRef(i));
			if (charge != 0) {
				charges.add(new int[] { i + 1, charge });
			}
			int code = (charge >= -3 && charge <= 3 && charge != 0) ? 4 - charge : 0;
			sb.append(String.format("%10.4f%10.4f%10.4f %-3s 0%3d  0  0  0  0  0  0  0  0  0  0%n", xyz[0], xyz[1],
					xyz[2], symbol, code));
		}
		for (int[] b : bondRows) {
			sb.append(String.format("%3d%3d%3d  0  0  0  0%n", b[0], b[1], b[2]));
		}
		for (int i = 0; i < charges.size(); i += 8) {
			int count = Math.min(8, charges.size() - i);
			sb.append(String.format("M  CHG%3d", count));
			for (int k = i; k < i + count; k++) {
				sb.append(String.format(" %3d %3d", charges.get(k)[0], charges.get(k)[1]));
			}
			sb.append('\n');
		}
		sb.append("M  END\n");
		logger.debug("MDL block of {} atoms and {} bonds", n, bondRows.size());
		return sb.toString().replace("\r\n", "\n");
	}

	/**
	 * Gives the aromatic bonds single and double orders that fill the valences of their atoms
	 * (the sample's hydrogens are explicit). Bonds that admit no such form stay single.
	 *
	 * @param bondRows the bonds: first and second atom (from 1), order, 1 when aromatic
	 */
	private static void kekulize(Atoms atoms, List<int[]> bondRows) {
		IAtomContainer mol = SilentChemObjectBuilder.getInstance().newAtomContainer();
		for (int i = 0; i < atoms.size(); i++) {
			int anum = atoms.getAtomicNumber(i);
			IAtom atom = new Atom(Math.max(anum, 0), 0);
			mol.addAtom(atom);
			atom.setFormalCharge(atoms.getFormalCharge(atoms.getPartRef(i)));
		}
		for (int[] row : bondRows) {
			IBond bond = new Bond(mol.getAtom(row[0] - 1), mol.getAtom(row[1] - 1),
					row[2] == 2 ? IBond.Order.DOUBLE : row[2] == 3 ? IBond.Order.TRIPLE : IBond.Order.SINGLE);
			mol.addBond(bond);
			if (row[3] == 1) {
				bond.setOrder(IBond.Order.UNSET);
				bond.setIsAromatic(true);
				bond.getBegin().setIsAromatic(true);
				bond.getEnd().setIsAromatic(true);
			}
		}
		try {
			Kekulization.kekulize(mol);
		} catch (CDKException e) {
			logger.warn("No Kekule form of the aromatic bonds: " + e.getMessage());
			return;
		}
		for (int k = 0; k < bondRows.size(); k++) {
			int[] row = bondRows.get(k);
			if (row[3] == 1) {
				row[2] = mol.getBond(k).getOrder() == IBond.Order.DOUBLE ? 2 : 1;
			}
		}
	}
}
