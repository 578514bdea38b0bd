package com.welvitix.workspace.md.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import com.welvitix.chemicalsample.AtomHybrid;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.BondType;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.GroupType;
import com.welvitix.chemicalsample.Groupper;
import com.welvitix.chemicalsample.Groups;
import com.welvitix.chemicalsample.MDBox;
import com.welvitix.chemicalsample.MDBoxTools;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * The rules the multiply-cell dialog rests on. After grouping, each molecule of a
 * triclinic cell is copied one cell further along a (its centre of mass shifted in fractional
 * coordinates) and joins its compound; the cell doubles along a.
 */
public class MultiplyCellTest {

	@Test
	public void cellIsDoubledAlongA() {
		ChemicalSample cs = new ChemicalSample();
		Atoms atoms = cs.getAtomsTable();
		for (double[] at : new double[][] { { 1, 1, 1 }, { 4, 3, 2 } }) {
			PartRef o = atoms.addAtom(8, at, null, 0, AtomHybrid.SP3_Hybrid);
			PartRef h = atoms.addAtom(1, new double[] { at[0] + 0.96, at[1], at[2] }, null, 0, AtomHybrid.Unknown_Hybrid);
			cs.connectAtoms(o, h, BondType.Single);
		}
		new Groupper(cs).groupAtoms();
		MDBox source = new MDBox(new double[3], true, 8, 9, 10, 80, 95, 100);
		cs.getMDBoxPart().setBox(source);
		Groups groups = cs.getGroups();
		PartRef[] molecules = groups.getAllGroupsOfType(GroupType.MOLECULE);
		assertEquals(2, molecules.length);
		PartRef compound = cs.getConnectorsTable().getOnlyConnectedObjectOfType(molecules[0], DataDictionary.SUPERGROUPID);
		assertNotNull("both molecules are one compound", compound);
		double density = MDBoxTools.getDensity(cs);

		cs.getMDBoxPart().setBox(new MDBox(source.getOrigin(true), true, 2 * source.getA(), source.getB(), source.getC(),
				source.getAlpha(), source.getBeta(), source.getGamma()));
		for (PartRef g : molecules) {
			double[] com = groups.getCenterOfMass(g);
			double[] shifted = com.clone();
			source.toLattice(shifted);
			shifted[0] += 1;
			source.toCartesian(shifted);
			PartRef copy = groups.copyInto(g, cs, shifted, null);
			cs.getSupergroups().addMember(cs.getConnectorsTable().getOnlyConnectedObjectOfType(g, DataDictionary.SUPERGROUPID), copy);
			double[] moved = groups.getCenterOfMass(copy);
			double[] a = source.toCartesian(new double[] { 1, 0, 0 });
			double[] zero = source.toCartesian(new double[] { 0, 0, 0 });
			for (int k = 0; k < 3; k++) {
				assertEquals(com[k] + a[k] - zero[k], moved[k], 1e-9);
			}
		}
		assertEquals(8, atoms.size());
		assertEquals(4, cs.getBondsTable().size());
		assertEquals(4, groups.getAllGroupsOfType(GroupType.MOLECULE).length);
		assertEquals(4, cs.getSupergroups().getMembers(compound).length);
		assertEquals("the density stays", density, MDBoxTools.getDensity(cs), 1e-9);
	}
}
