package com.welvitix.workspace.crosslink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.commonplatform.dataio.MoleculeIO;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Groups;

/**
 * The developer tool {@code TemplateMatcher polymer template}. A cross-link template
 * saved as a sample passes the template check, and the tool finds both secondary alcohol segments of a
 * sample of two isopropanol molecules as sites for side A and saves the polymer back.
 */
public class TemplateMatcherToolTest {

	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	@Test
	public void findsCrossLinkSites() throws Exception {
		ChemicalSample template = CrossLinkSamples.template();
		assertEquals("[]", TemplateMatcher.isValidTemplate(template).toString());
		File templateFile = new File(m_temp.getRoot(), "template.csf");
		template.setPath(templateFile.getPath());
		MoleculeIO.save(template);
		ChemicalSample polymer = CrossLinkSamples.polymer();
		File polymerFile = new File(m_temp.getRoot(), "polymer.csf");
		polymer.setPath(polymerFile.getPath());
		MoleculeIO.save(polymer);
		long saved = polymerFile.lastModified();
		polymerFile.setLastModified(saved - 5000);

		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			TemplateMatcher.main(new String[] { polymerFile.getPath(), templateFile.getPath() });
		} finally {
			System.setOut(out);
		}
		String text = buffer.toString();
		assertTrue(text, text.contains("Detected 2 unique matches."));
		assertEquals(text, 2, text.split("Matched following atoms: ", -1).length - 1);
		assertTrue("polymer saved back", polymerFile.lastModified() > saved - 5000);
	}

	@Test
	public void emptyFittingSelectionIsReported() {
		ChemicalSample template = CrossLinkSamples.template();
		Groups groups = template.getGroups();
		groups.removeAtomsFromGroup(groups.getPartRef(groups.getIndexOfName("fitting atoms A")));
		assertEquals("[There must be at least 3 atoms in selection 'fitting atoms A'.]",
				TemplateMatcher.isValidTemplate(template).toString());
	}
}
