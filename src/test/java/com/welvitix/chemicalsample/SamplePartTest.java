package com.welvitix.chemicalsample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;

/** Rules of parts and columns: typed columns from the dictionary, ids, flags, find, grouping. */
public class SamplePartTest {

	@Test
	public void columnsTakeTheirDictionaryTypes() {
		ChemicalSample cs = new ChemicalSample();
		SamplePart calc = cs.getOrMakeSamplePart(DataDictionary.CALCULATIONID);
		assertTrue(calc instanceof CalculationHistory);
		assertTrue(calc.getOrMakeProperty("dock_score") instanceof DoubleProperty);
		assertTrue(calc.getOrMakeProperty("version") instanceof StringProperty);
		DataDictionary.getInstance().addProperty(new SamplePropertyHeader("rotatable_bonds", "noUnits", 0, 1, DataType.INTEGER));
		assertTrue(calc.getOrMakeProperty("rotatable_bonds") instanceof IntProperty);
		PartRef r = calc.addNewPart();
		calc.getOrMakeProperty("calc_source").put(r, "Dock");
		assertEquals("Dock", ((CalculationHistory) calc).getCalcSource(r));
	}

	@Test
	public void idsStayWithRowsAfterDeletes() {
		ChemicalSample cs = new ChemicalSample();
		Atoms atoms = cs.getAtomsTable();
		PartRef a = atoms.addAtom(6, null, null, 0, null);
		PartRef b = atoms.addAtom(7, null, null, 0, null);
		PartRef c = atoms.addAtom(8, null, null, 0, null);
		cs.delete(b);
		assertEquals(1, atoms.IDtoIndex(c));
		assertEquals(-1, atoms.IDtoIndex(b));
		assertSame(c, atoms.getPartRef(1));
		assertEquals(8, atoms.getAtomicNumber(c));
		PartRef d = atoms.addNewPart();
		assertEquals(c.getPartIDasInt() + 1, d.getPartIDasInt());
		assertEquals("C", atoms.getAtomSymbol(a));
	}

	@Test
	public void findSelectsByValueAndSyncsListSelection() {
		ChemicalSample cs = new ChemicalSample();
		Atoms atoms = cs.getAtomsTable();
		for (int z : new int[] { 6, 1, 1, 8 }) {
			atoms.addAtom(z, null, null, 0, null);
		}
		atoms.getAnumProperty().selectByPropertyEquals(1, SelFlag.USELECT, false);
		assertEquals(2, atoms.countSelected(SelFlag.USELECT));
		DFlagProperty dflag = atoms.getDFlagProperty();
		assertTrue(dflag.isSelectedIndex(1) && !dflag.isSelectedIndex(0));
		dflag.setSelectionInterval(3, 3);
		assertEquals(1, atoms.getSelectedPartRefs().length);
		assertSame(atoms.getPartRef(3), atoms.getSelectedPartRefs()[0]);
		atoms.getAnumProperty().selectByPropertyMaximum(SelFlag.TSELECT1, false);
		assertSame(atoms.getPartRef(3), atoms.getSelectedPartRefs(SelFlag.TSELECT1)[0]);
	}

	@Test
	public void grouperMakesMoleculesAndCompounds() {
		ChemicalSample cs = new ChemicalSample();
		Atoms atoms = cs.getAtomsTable();
		for (int i = 0; i < 3; i++) {
			PartRef o = atoms.addAtom(8, new double[] { 5 * i, 0, 0 }, null, 0, null);
			PartRef h1 = atoms.addAtom(1, new double[] { 5 * i + 0.96, 0, 0 }, null, 0, null);
			PartRef h2 = atoms.addAtom(1, new double[] { 5 * i - 0.24, 0.93, 0 }, null, 0, null);
			cs.connectAtoms(o, h1, BondType.Single);
			cs.connectAtoms(o, h2, BondType.Single);
		}
		Groupper g = new Groupper(cs);
		assertTrue(g.groupAtoms());
		assertEquals(3, cs.getGroups().getAllGroupsOfType(GroupType.MOLECULE).length);
		assertEquals(1, cs.getSupergroups().size());
		Map<PartRef, Map<PartRef, PartRef[]>> grouped = Groupper.getGroupedAtoms(cs);
		PartRef[] first = grouped.values().iterator().next().values().iterator().next();
		assertEquals(8, atoms.getAtomicNumber(first[0]));
		assertEquals(1, atoms.getMDAtomID(first[0]));
		assertTrue(new Groupper(cs).checkGrouping().isEmpty());
		assertNull(cs.getSamplePart("no_such_table"));
	}

	@Test
	public void propertyNumbersRunOneAheadOfColumns() {
		// Edit > Find lists column j of a part with property j + 1
		Atoms atoms = new ChemicalSample().getAtomsTable();
		for (int j = 0; j < atoms.getColumnCount(); j++) {
			assertEquals(atoms.getColumnName(j), atoms.getProperty(j + 1).getName());
		}
		assertNull(atoms.getProperty(0));
	}
}
