package com.welvitix.workspace.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.welvitix.Edition;
import com.welvitix.ImportLog;
import com.welvitix.KnownProcedures;
import com.welvitix.chemicalsample.QESettings;
import com.welvitix.procedure.InterestingIOFiles;
import com.welvitix.workspace.TextDocument;

/**
 * The Quantum ESPRESSO inputs of a sample: the band-structure inputs written for the
 * NaCl cell are engine text files the Project Explorer opens as text, and their text is what
 * pw.x reads: the enum keywords as Quantum ESPRESSO spells them ('local-TF', 'tetrahedra_opt')
 * and the k-path as a point count followed by the crystal coordinates of each labelled point.
 */
public class QEInputTextTest {

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	@Test
	public void bandInputsOpenAsTextWithQEKeywordsAndKPath() throws Exception {
		File work = m_folder.newFolder("work");
		File potentials = m_folder.newFolder("pseudo");
		Files.createFile(new File(potentials, "Na.pbe-spn-rrkjus_psl.1.0.0.UPF").toPath());
		Files.createFile(new File(potentials, "Cl.pbe-n-rrkjus_psl.1.0.0.UPF").toPath());
		File sample = new File(work, "NaCl.csf");
		Files.copy(new File("install/StartupProject/NaCl cell.csf").toPath(), sample.toPath(), StandardCopyOption.REPLACE_EXISTING);

		CreateQuantumESPRESSOExperimentAPI.createInput(work.getPath(), KnownProcedures.QECalcType.BAND.getProcID(),
				(settings, type, path) -> {
					CreateQuantumESPRESSOExperimentAPI.customizeSystemNamelist(settings, type, 30.0, 240.0, null,
							new CreateQuantumESPRESSOExperimentAPI.OccupationMethod(QESettings.Occupations.TETRAHEDRA_OPT), null, null);
					CreateQuantumESPRESSOExperimentAPI.customizePWElectronsNamelist(settings, 80, 1e-8,
							new CreateQuantumESPRESSOExperimentAPI.MixingMode(QESettings.MixingMode.LOCAL_TF, 0.3, null, null), null);
					CreateQuantumESPRESSOExperimentAPI.setKPathForBandCalculations(settings, null, path, 12);
				}, potentials.getPath(), sample.getPath());

		Collection<File> written = FileUtils.listFiles(work, new String[] { "in" }, true);
		File bands = null;
		for (File f : written) {
			if (f.getName().endsWith(".bands.in")) {
				bands = f;
			}
		}
		assertNotNull("bands input among " + written, bands);
		assertTrue(InterestingIOFiles.shouldOpenAsText(Edition.EU, bands));

		TextDocument text = new TextDocument();
		assertTrue(text.open(null, bands.getPath(), null, new ImportLog()));
		String input = text.getTextDocument().getText(0, text.getTextDocument().getLength());
		assertTrue(input, input.contains("occupations = 'tetrahedra_opt'"));
		assertTrue(input, input.contains("mixing_mode = 'local-TF'"));
		assertTrue(input, input.contains("calculation = 'bands'"));

		// K_POINTS crystal_b, the count, then "k1 k2 k3 weight !label" for each point
		Matcher block = Pattern.compile("K_POINTS crystal_b\\n(\\d+)\\n((?:.*\\n)*)").matcher(input);
		assertTrue(input, block.find());
		int count = Integer.parseInt(block.group(1));
		String[] lines = block.group(2).trim().split("\\n");
		assertTrue("a path of several points", count >= 3);
		assertEquals(count, lines.length);
		String[] first = lines[0].trim().split("\\s+");
		assertEquals(5, first.length);
		assertEquals("!gG", first[4]);
		for (int k = 0; k < 3; k++) {
			assertEquals("Gamma at the origin", 0.0, Double.parseDouble(first[k]), 1e-9);
		}
		assertEquals("points per segment", "12", first[3]);
		assertFalse(input, input.contains("K_POINTS tpiba"));
	}
}
