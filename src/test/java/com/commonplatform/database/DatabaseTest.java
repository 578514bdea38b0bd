package com.commonplatform.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.commonplatform.idatabase.IDatabaseItem;

/** Rules of the local structure database: records and fields from SDF, queries, export of hit lists. */
public class DatabaseTest {

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	private static String record(String title, String name, String mw) {
		return title + "\n  test\n\n  1  0  0  0  0  0  0  0  0  0999 V2000\n"
				+ "    0.0000    0.0000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0\nM  END\n"
				+ "> <Name>\n" + name + "\n\n> <MW>\n" + mw + "\n\n$$$$\n";
	}

	private File sdf() throws Exception {
		File f = m_folder.newFile("drugs.sdf");
		Files.write(f.toPath(), (record("m1", "methane", "16.04") + record("", "ethane", "30.07") + record("m3", "methanol", "32.04"))
				.getBytes(StandardCharsets.ISO_8859_1));
		return f;
	}

	@Test
	public void readsRecordsAndFields() throws Exception {
		Database db = new Database(sdf(), null);
		assertTrue(db.load());
		assertEquals("drugs", db.getDisplayName());
		assertEquals(3, db.getItemCount());
		IDatabaseItem second = db.getItem(1);
		assertEquals("ethane", second.getLabel());
		assertEquals(2, second.getProperties().getCount());
		assertEquals("Name", second.getProperties().getAt(0).getAttributes().getName());
		assertEquals("30.07", second.getProperties().getAt(1).getValue());
		assertFalse(new Database(new File(m_folder.getRoot(), "missing.sdf"), "gone").load());
	}

	@Test
	public void hitListsExportAsSdf() throws Exception {
		Database db = new Database(sdf(), "Drugs");
		db.load();
		HitList hits = db.search("Name", "meth");
		assertEquals(2, hits.getList().size());
		File out = new File(m_folder.getRoot(), "hits.sdf");
		assertTrue(hits.getList().export(out.getPath(), "SDF"));
		Database back = new Database(out, null);
		assertTrue(back.load());
		assertEquals(2, back.getItemCount());
		assertEquals("methanol", back.getItem(1).getProperties().getAt(0).getValue());
		assertFalse(hits.getList().export(out.getPath(), "PDB"));

		MergedHitList merged = new MergedHitList("all", Arrays.asList(hits, db.search(null, "ethane")));
		File all = new File(m_folder.getRoot(), "merged.sdf");
		assertTrue(merged.export(all.getPath(), "SDF"));
		Database mergedBack = new Database(all, null);
		mergedBack.load();
		assertEquals(3, mergedBack.getItemCount());
	}
}
