package com.commonplatform.dataio.qeif;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.commonplatform.dataio.MoleculeIO;
import com.welvitix.KnownProcedures.QECalcType;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.QEMultiSettings;

/**
 * Procedure &gt; Quantum ESPRESSO &gt; Create input writes the inputs of the calculation type
 * chosen in the settings dialog only, although the dialog made settings for every type it showed.
 */
public class CreateQEInputUtilTest {

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	@Test
	public void onlyTheChosenCalculationTypeIsWritten() throws Exception {
		File csf = new File(m_folder.getRoot(), "NaCl.csf");
		Files.copy(new File("install/StartupProject/NaCl cell.csf").toPath(), csf.toPath(), StandardCopyOption.REPLACE_EXISTING);
		ChemicalSample cs = MoleculeIO.createChemicalSample(csf.getPath());
		QEMultiSettings multi = new QEMultiSettings(QECalcType.SCF);
		// the dialog looked at DOS and RELAX before the user settled on RELAX
		multi.getSettings(QECalcType.DOS);
		multi.getSettings(QECalcType.RELAX);
		CreateQEInputUtil.saveSettings(multi, QECalcType.RELAX, csf);

		List<QECalcType> written = CreateQEInputUtil.createInputs(cs, m_folder.getRoot().getPath(), true);
		assertEquals(Collections.singletonList(QECalcType.RELAX), written);
	}
}
