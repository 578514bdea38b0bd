package com.welvitix.workspace.md.dialog;

import com.welvitix.PrintfFormat;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Groups;
import com.welvitix.chemicalsample.Supergroups;
import com.welvitix.chemicalsample.atomtype.MDAtomType;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.workspace.md.ResourceManager;

import java.util.Map;

import javax.swing.table.AbstractTableModel;

/**
 * The class to keep atom data.
 * 
 *
 */
public class AtomsTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 1319923326102474802L;
	private static final int CHARGE_COLUMN = 1;
	private static final int MASS_COLUMN = 2;
	private static final String[] COLUMN_NAMES = {
			ResourceManager.getString("MD_POT_ATOM"),
			ResourceManager.getString("MD_POT_CHARGE_EC"),
			ResourceManager.getString("MD_POT_MASS_GMOL") };

	public enum ChargeSource {
		PARTIAL, FORMAL, ELECTRONEGATIVITY
	};

	/**
	 * The Atom class for keeping individual atom parameters.
	 *
	 */
	public class Atom {
		private String name;
		private String charge;
		private String mass;
		private int mdAtomID;

		/**
		 * 
		 * @param name     atom symbol and possibly atom type
		 * @param charge   current average charge
		 * @param mass     current average mass
		 * @param mdAtomID atom ID
		 */
		public Atom(String name, String charge, String mass, int mdAtomID) {
			this.name = name;
			this.charge = charge;
			this.mass = mass;
			this.mdAtomID = mdAtomID;
		}

		/**
		 * The default constructor.
		 */
		public Atom() {

		}

		/**
		 * 
		 * @return the atom symbol and possibly atom type
		 */
		public String getName() {
			return name;
		}

		/**
		 * 
		 * @return the charge
		 */
		public String getCharge() {
			return charge;
		}

		/**
		 * 
		 * @return the mass
		 */
		public String getMass() {
			return mass;
		}
	}

	private ChemicalSample cs;
	private PartRef[] atomRefs;
	/**
	 * Rows are built lazily: updateData sizes this array with null slots, and getAtom fills each
	 * slot on first access.
	 */
	private Atom atoms[];
	private PartRef supergroupRef;
	private PrintfFormat chargeFmt;
	private PrintfFormat massFmt;

	/**
	 * 
	 * @param cs the chemical sample holding the atoms
	 */
	public AtomsTableModel(ChemicalSample cs) {
		this.cs = cs;
		chargeFmt = new PrintfFormat("%.7g");
		massFmt = new PrintfFormat("%.7g");
	}

	@Override
	public int getColumnCount() {
		return COLUMN_NAMES.length;
	}

	@Override
	public int getRowCount() {
		return atoms != null ? atoms.length : 0;
	}

	@Override
	public String getColumnName(int column) {
		return COLUMN_NAMES[column];
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		if (atoms != null) {
			Atom atom = getAtom(rowIndex);
			if (columnIndex == 0)
				return atom.getName();
			else if (columnIndex == 1)
				return atom.getCharge();
			else
				return atom.getMass();
		}
		return null;
	}

	/**
	 * The method to update the model data to a new supergroup.
	 * 
	 * @param sgRef the reference to the new supergroup
	 */
	public void updateData(PartRef sgRef) {
		supergroupRef = sgRef;
		Supergroups sg = cs.getSupergroups();
		PartRef[] groupRefs = sg.getMembers(sgRef);
		Groups groups = cs.getGroups();
		// The rows come from the atoms of the supergroup's first member group. Each row stands for
		// one MD atom ID, and edits reach every atom in the supergroup with that ID.
		atomRefs = groups.getGroupAtoms(groupRefs[0]);
		// A fresh array of nulls discards the rows cached for the previous supergroup, so getAtom
		// rebuilds them from the new atom references.
		atoms = new Atom[atomRefs.length];
	}

	/**
	 * The method to apply chargeSource charge to the atoms rows.
	 * 
	 * @param rows             the indices of the atom rows in the table
	 * @param chargeSource the PARTIAL, FORMAL, or ELECTRONEGATIVITY source of
	 *                         charge
	 */
	public void applyCharge(final int[] rows, ChargeSource chargeSource) {
		if (cs == null || rows.length == 0)
			return;
		Atoms atomTable = cs.getAtomsTable();
		// The ID-to-atoms map is fetched once and reused for every selected row, instead of being
		// looked up per row as setChargeAndMass does.
		Map<Integer, PartRef[]> cache = atomTable.getAllMDAtomIDs(supergroupRef);
		for (int i = 0; i < rows.length; i++) {
			Atom atom = getAtom(rows[i]);
			int mdAtomID = atom.mdAtomID;
			PartRef[] atomRefs = cache.get(mdAtomID);
			Double charge;
			// Every atom sharing the row's MD atom ID is set, so the row's charge is an average
			// over all of them.
			for (PartRef atomRef : atomRefs)
				switch (chargeSource) {
				case PARTIAL:
					charge = atomTable.getPartialCharge(atomRef);
					// A missing partial charge leaves that atom's MD charge unchanged. FORMAL has
					// no such check.
					if (charge != null)
						atomTable.setMDCharge(atomRef, charge);
					break;
				case FORMAL:
					atomTable.setMDCharge(atomRef, atomTable.getFormalCharge(atomRef));
					break;
				case ELECTRONEGATIVITY:
					charge = atomTable.getElectronegativityCharge(atomRef);
					if (charge != null)
						atomTable.setMDCharge(atomRef, charge);
					break;
				}
			// The shown charge is re-averaged from the atom table, because atoms whose source
			// charge was null keep their old values.
			displayCharge(rows[i]);
		}
		cs.setIsModified(true);
	}

	/**
	 * Set the given charge and mass to the given atom row.
	 * 
	 * @param row     the index of the row in the table
	 * @param charge  the charge for the atom represented by the row
	 * @param mass    the atomic mass for the atom
	 */
	public void setChargeAndMass(int row, double charge, double mass) {
		Atoms atomTable = cs.getAtomsTable();
		Atom atom = getAtom(row);
		PartRef[] atomRefs = atomTable.getAtomsByMDAtomID(supergroupRef, atom.mdAtomID);
		for (PartRef atomRef : atomRefs) {
			atomTable.setMDCharge(atomRef, charge);
			atomTable.setMass(atomRef, mass);
		}
		cs.setIsModified(true);
		// The row shows the values just written, formatted to 7 significant digits; for example,
		// 0.417 shows as "0.4170000".
		atom.charge = chargeFmt.sprintf(charge);
		fireTableCellUpdated(row, CHARGE_COLUMN);
		atom.mass = massFmt.sprintf(mass);
		fireTableCellUpdated(row, MASS_COLUMN);
	}

	/**
	 * The method to get the atom row in the table.
	 * 
	 * @param index the index of the row in the table
	 * @return the corresponding Atom
	 */
	public Atom getAtom(int index) {
		// An Atom is built on first request and cached until the next updateData.
		if (atoms[index] == null)
			atoms[index] = extractAtom(atomRefs[index]);
		return atoms[index];
	}

	/**
	 * The method for calculating current average charge.
	 * 
	 * @param mdAtomID  the ID of the given atom
	 * @return the current average charge
	 */
	private String getCharge(int mdAtomID) {
		Atoms atomTable = cs.getAtomsTable();
		PartRef[] atomRefs = atomTable.getAtomsByMDAtomID(supergroupRef, mdAtomID);
		double totalCharge = 0;
		int count = 0;
		for (PartRef atomRef : atomRefs) {
			// Atoms with no MD charge are left out of the average. For charges 0.4, none and 0.2
			// the result is 0.3, and if no atom has a charge it is null.
			Double charge = atomTable.getMDCharge(atomRef, false);
			if (charge != null) {
				totalCharge += charge;
				count++;
			}
		}
		String result = null;
		if (count == 0)
			result = null;
		else
			result = chargeFmt.sprintf(totalCharge / count);
		return result;
	}

	/**
	 * The method for calculating current average atomic mass.
	 * 
	 * @param mdAtomID  the ID of the given atom
	 * @return the current average mass
	 */
	private String getMass(int mdAtomID) {
		Atoms atomTable = cs.getAtomsTable();
		PartRef[] atomRefs = atomTable.getAtomsByMDAtomID(supergroupRef, mdAtomID);
		double totalMass = 0;
		int count = 0;
		for (PartRef atomRef : atomRefs) {
			// Unlike charge, every matching atom counts toward the mass average. Null is returned
			// only when no atom has this MD atom ID.
			totalMass += atomTable.getMass(atomRef, false);
			count++;
		}
		String result = null;
		if (count == 0)
			result = null;
		else
			result = massFmt.sprintf(totalMass / count);
		return result;
	}

	/**
	 * The method for displaying the average charge to the given row in the table.
	 * 
	 * @param rowIndex the index of the row in the table
	 */
	private void displayCharge(int rowIndex) {
		Atom atom = getAtom(rowIndex);
		atom.charge = getCharge(atom.mdAtomID);
		fireTableCellUpdated(rowIndex, CHARGE_COLUMN);
	}

	/**
	 * The method for extracting atom's parameters from the substructure.
	 * 
	 * @param atomRef the reference to the given atom
	 * @return an atom
	 */
	private Atom extractAtom(PartRef atomRef) {
		Atoms atoms = cs.getAtomsTable();
		int mdAtomID = atoms.getMDAtomID(atomRef);
		// The label has the form "<ID> : <symbol>", for example "12 : C", with the type code
		// appended when one is set.
		String atomName = mdAtomID + " : " + atoms.getAtomSymbol(atomRef);
		MDAtomType type = atoms.getMEMDAtomType(atomRef);
		// EMPTY and FIXED_EMPTY types add no code to the label.
		if (type != null && type != MDAtomType.EMPTY && type != MDAtomType.FIXED_EMPTY)
			atomName += " " + atoms.getMEMDAtomType(atomRef).getCode();
		return new Atom(atomName, getCharge(mdAtomID), getMass(mdAtomID), mdAtomID);
	}
}
