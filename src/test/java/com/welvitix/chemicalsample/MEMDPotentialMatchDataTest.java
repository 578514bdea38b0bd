package com.welvitix.chemicalsample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * Potential matches stored per supergroup (intramolecular) and per pair (intermolecular).
 */
public class MEMDPotentialMatchDataTest {

	private static LibraryMatch match(String name, boolean inter, double param) {
		Map<Integer, Map<int[], double[]>> m = new LinkedHashMap<>();
		Map<int[], double[]> entries = new LinkedHashMap<>();
		entries.put(new int[] { 1, 2 }, new double[] { param, 1.5 });
		m.put(3, entries);
		return new LibraryMatch(name, m, new LibraryMatchParams(), 4, inter);
	}

	@Test
	public void matchesAreFoundByTheirSupergroups() {
		ChemicalSample cs = new ChemicalSample();
		Supergroups sgs = cs.getSupergroups();
		PartRef sg1 = sgs.addNewPart();
		PartRef sg2 = sgs.addNewPart();
		MEMDPotentialMatchData data = cs.getMEMDPotentialMatchData();

		data.setMatchData(match("intra", false, 1.0), new PartRef[] { sg1 });
		data.setMatchData(match("inter", true, 2.0), new PartRef[] { sg1, sg2 });
		data.setMatchData(match("self", true, 3.0), new PartRef[] { sg1, sg1 });
		assertEquals(3, data.size());
		assertFalse(data.isIntermolecular(0));
		assertTrue(data.isIntermolecular(1));

		PartRef inter = data.getMatchedData(true, new PartRef[] { sg2, sg1 });
		assertNotNull(inter);
		LibraryMatch lm = data.getMatchData(inter);
		assertEquals("inter", lm.getLibraryName());
		assertEquals(2.0, lm.getMatches().get(3).values().iterator().next()[0], 0);
		assertEquals("intra", data.getMatchData(data.getMatchedData(false, new PartRef[] { sg1 })).toString());
		assertEquals("self", data.getMatchData(data.getMatchedData(new PartRef[] { sg1, sg1 })).toString());
		assertNull(data.getMatchedData(false, new PartRef[] { sg2 }));

		// storing again for the same pair replaces the match
		data.setMatchData(match("inter2", true, 5.0), new PartRef[] { sg2, sg1 });
		assertEquals(3, data.size());
		assertSame(inter, data.getMatchedData(true, new PartRef[] { sg1, sg2 }));
		assertEquals("inter2", data.getMatchData(inter).getLibraryName());
	}
}
