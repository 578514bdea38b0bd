package com.welvitix.workspace.crosslink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.welvitix.ProgressDialog;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.GroupType;
import com.welvitix.chemicalsample.Groupper;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.chemicalsample.subsearch.Molecule;
import com.welvitix.chemicalsample.subsearch.helpers.ChemicalSampleSubsearchTools;

/**
 * Action &gt; Cross-link. A template that passes the template check is searched in the
 * polymer for sides A and B as the Cross-link dialog searches it, the facing A-B pairs are formed,
 * and the insertion worker the action starts replaces both matched segments by the reacted ones
 * and inserts the bridge: the two molecules become one, joined by -O-CH2-CH2-O-, in one
 * cross-link group.
 */
public class CrossLinkTest {

	private static Molecule side(ChemicalSample template, String group, Molecule polymer) {
		List<PartRef> refs = TemplateMatcher.getGroups(template, GroupType.CROSS_LINK, group);
		Molecule m = ChemicalSampleSubsearchTools.buildMolecule(template, new ArrayList<String>(), refs.get(0));
		m.searchIn(polymer, null, Molecule.SearchMode.ATOMS_ORDERED, new Molecule.SearchFlags[] {
				Molecule.SearchFlags.SAVE_RESULTS, Molecule.SearchFlags.IGNORE_FORMAL_CHARGE });
		return m;
	}

	@Test
	public void insertsBridgeBetweenFacingSites() throws Exception {
		ChemicalSample template = CrossLinkSamples.template();
		assertEquals("[]", TemplateMatcher.isValidTemplate(template).toString());
		ChemicalSample polymer = CrossLinkSamples.polymer();
		assertEquals(24, polymer.getAtomsTable().size());

		Molecule polymerMolecule = TemplateMatcher.createSearchMolecule(polymer, new ArrayList<String>());
		TemplateBridge bridge = new TemplateBridge(template);
		List<TemplateMatch> a = TemplateMatcher.getMatches(polymerMolecule, side(template, "Substructure A", polymerMolecule),
				TemplateMatcher.Side.A, polymer, template, bridge);
		List<TemplateMatch> b = TemplateMatcher.getMatches(polymerMolecule, side(template, "Substructure B", polymerMolecule),
				TemplateMatcher.Side.B, polymer, template, bridge);
		assertEquals(2, a.size());
		assertEquals(2, b.size());
		LinkedList<TemplateMatchPair> pairs = new LinkedList<TemplateMatchPair>();
		for (TemplateMatch ma : a) {
			for (TemplateMatch mb : b) {
				TemplateMatchPair pair = new TemplateMatchPair(ma, mb, bridge);
				if (pair.isValid()) {
					pairs.add(pair);
				}
			}
		}
		// one segment with the other, either way round; never a segment with itself
		assertEquals(pairs.toString(), 2, pairs.size());

		final Object[] result = new Object[1];
		final CountDownLatch latch = new CountDownLatch(1);
		ProgressDialog progress = new ProgressDialog(null, "Cross-link", "Inserting", "Cancel");
		new InsertCrossLinksWorker(null, new InsertCrossLinksWorker.GenerateCrossLinksListener() {
			@Override
			public void insertCrossLinkSuccess() {
				result[0] = "ok";
				latch.countDown();
			}

			@Override
			public void insertCrossLinksFailed(ExecutionException vio) {
				result[0] = vio.getCause();
				latch.countDown();
			}
		}, progress, polymer, template, pairs, 1).execute();
		assertTrue(latch.await(20, TimeUnit.SECONDS));
		assertEquals("ok", String.valueOf(result[0]));

		// each side loses its hydroxyl H; the bridge brings C2H4
		assertEquals(28, polymer.getAtomsTable().size());
		assertEquals(27, polymer.getBondsTable().size());
		assertEquals(1, polymer.getGroups().getAllGroupsOfType(GroupType.CROSS_LINK).length);
		new Groupper(polymer).groupAtoms();
		assertEquals(1, polymer.getGroups().getAllGroupsOfType(GroupType.MOLECULE).length);
		for (int i = 0; i < polymer.getAtomsTable().size(); i++) {
			double[] xyz = polymer.getAtomsTable().getXYZ(polymer.getAtomsTable().getPartRef(i));
			assertTrue(!Double.isNaN(xyz[0] + xyz[1] + xyz[2]));
		}
		// the inserted atoms sit where the template puts them: every bond has a usual length
		for (int i = 0; i < polymer.getBondsTable().size(); i++) {
			PartRef[] ends = polymer.getBondsTable().getBondEnds(polymer.getBondsTable().getPartRef(i));
			double d = polymer.measureDistance(ends[0], ends[1]);
			assertTrue("bond length " + d, d > 0.9 && d < 1.7);
		}
	}
}
