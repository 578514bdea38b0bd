package com.welvitix.workspace.crosslink;

import com.welvitix.chemicalsample.BondType;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Connectors;
import com.welvitix.chemicalsample.GroupType;
import com.welvitix.chemicalsample.Groups;
import com.welvitix.chemicalsample.datadictionary.NameID;
import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * Test support (not a test): an ether cross-link template, two chain segments X-CH(OH)-X (A and B)
 * that become X-CH(-O-CH2-CH2-O-)CH-X, with its groups and ordered selections made as the
 * template dialog's Assign makes them; and a "polymer" of two isopropanol molecules whose CH(OH)
 * bows face each other at the bridge's length.
 */
final class CrossLinkSamples {

	/** x of the mirror plane between the two segments. */
	static final double D = 9.02;

	private CrossLinkSamples() {
	}

	private static PartRef atom(ChemicalSample cs, int z, double x, double y, double zz, boolean mirror, double dy) {
		return cs.getAtomsTable().addAtom(z, new double[] { mirror ? D - x : x, y + dy, zz }, null, 0, null);
	}

	private static PartRef group(ChemicalSample cs, NameID type, String name, PartRef... members) {
		Groups groups = cs.getGroups();
		Connectors conn = cs.getConnectorsTable();
		PartRef g = groups.addNewPart();
		groups.setGroupName(g, name);
		groups.setGroupType(g, type);
		for (PartRef m : members) {
			conn.connect(g, m, 80);
		}
		return g;
	}

	/**
	 * A segment X1-CH(O[H])-X2 bulging toward +x (mirrored: toward -x); the ends X are bare
	 * carbons unless methyl is set. Returns {x1, cm, x2, o, hm, ho, bonds...}.
	 */
	private static PartRef[] segment(ChemicalSample cs, boolean mirror, double dy, boolean hydroxyH, boolean methyl) {
		PartRef x1 = atom(cs, 6, 0, -1.26, 0, mirror, dy);
		PartRef cm = atom(cs, 6, 0.88, 0, 0, mirror, dy);
		PartRef x2 = atom(cs, 6, 0, 1.26, 0, mirror, dy);
		PartRef o = atom(cs, 8, 2.31, 0, 0, mirror, dy);
		PartRef hm = atom(cs, 1, 0.5, 0, 1.0, mirror, dy);
		PartRef b1 = cs.connectAtoms(x1, cm, BondType.Single);
		PartRef b2 = cs.connectAtoms(cm, x2, BondType.Single);
		PartRef b3 = cs.connectAtoms(cm, o, BondType.Single);
		PartRef b4 = cs.connectAtoms(cm, hm, BondType.Single);
		PartRef ho = null;
		PartRef b5 = null;
		if (hydroxyH) {
			ho = atom(cs, 1, 2.6, 0.9, 0, mirror, dy);
			b5 = cs.connectAtoms(o, ho, BondType.Single);
		}
		if (methyl) {
			for (PartRef x : new PartRef[] { x1, x2 }) {
				double y = x == x1 ? -1 : 1;
				cs.connectAtoms(x, atom(cs, 1, -1.0, y * 1.3, 0, mirror, dy), BondType.Single);
				cs.connectAtoms(x, atom(cs, 1, 0.4, y * 1.8, 0.9, mirror, dy), BondType.Single);
				cs.connectAtoms(x, atom(cs, 1, 0.4, y * 1.8, -0.9, mirror, dy), BondType.Single);
			}
		}
		return new PartRef[] { x1, cm, x2, o, hm, ho, b1, b2, b3, b4, b5 };
	}

	private static void unreacted(ChemicalSample cs, String side, boolean mirror, double dy) {
		PartRef[] s = segment(cs, mirror, dy, true, false);
		group(cs, GroupType.CROSS_LINK, "Substructure " + side, s[0], s[1], s[2], s[3], s[4], s[5], s[6], s[7], s[8],
				s[9], s[10]);
		group(cs, GroupType.ORDERED_SELECTION, "fitting atoms " + side, s[0], s[1], s[2]);
	}

	/** The template: A, B, and the product A*-bridge-B* with a CH2-CH2 bridge. */
	static ChemicalSample template() {
		ChemicalSample cs = new ChemicalSample();
		unreacted(cs, "A", false, -10);
		unreacted(cs, "B", true, -20);
		PartRef[] a = segment(cs, false, 0, false, false);
		PartRef[] b = segment(cs, true, 0, false, false);
		PartRef c1 = atom(cs, 6, 3.74, 0, 0, false, 0);
		PartRef c2 = atom(cs, 6, 3.74, 0, 0, true, 0);
		PartRef[] h = { atom(cs, 1, 3.74, -0.6, 0.9, false, 0), atom(cs, 1, 3.74, -0.6, -0.9, false, 0),
				atom(cs, 1, 3.74, -0.6, 0.9, true, 0), atom(cs, 1, 3.74, -0.6, -0.9, true, 0) };
		PartRef ab = cs.connectAtoms(a[3], c1, BondType.Single);
		PartRef bb = cs.connectAtoms(b[3], c2, BondType.Single);
		PartRef cc = cs.connectAtoms(c1, c2, BondType.Single);
		PartRef h1 = cs.connectAtoms(c1, h[0], BondType.Single);
		PartRef h2 = cs.connectAtoms(c1, h[1], BondType.Single);
		PartRef h3 = cs.connectAtoms(c2, h[2], BondType.Single);
		PartRef h4 = cs.connectAtoms(c2, h[3], BondType.Single);
		group(cs, GroupType.CROSS_LINK, "Substructure A*", a[0], a[1], a[2], a[3], a[4], a[6], a[7], a[8], a[9], ab);
		group(cs, GroupType.CROSS_LINK, "Substructure B*", b[0], b[1], b[2], b[3], b[4], b[6], b[7], b[8], b[9], bb);
		group(cs, GroupType.CROSS_LINK, "Bridge", c1, c2, h[0], h[1], h[2], h[3], cc, h1, h2, h3, h4, ab, bb);
		group(cs, GroupType.ORDERED_SELECTION, "fitting atoms A*", a[0], a[1], a[2]);
		group(cs, GroupType.ORDERED_SELECTION, "fitting atoms B*", b[0], b[1], b[2]);
		return cs;
	}

	/** Two isopropanol molecules, their C-H(OH) bows facing each other. */
	static ChemicalSample polymer() {
		ChemicalSample cs = new ChemicalSample();
		segment(cs, false, 0, true, true);
		segment(cs, true, 0, true, true);
		return cs;
	}
}
