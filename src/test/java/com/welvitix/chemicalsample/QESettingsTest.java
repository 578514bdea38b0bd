package com.welvitix.chemicalsample;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.commonplatform.dataio.qeif.CreateQEInputUtil;
import com.welvitix.KnownProcedures.QECalcType;
import com.welvitix.chemicalsample.QESettings.IonTemperature;

/**
 * Quantum ESPRESSO settings: defaults per calculation type, which values suit which
 * calculation, copies, and the settings file beside a sample.
 */
public class QESettingsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void rulesOfTheIonsNamelist() {
		assertTrue(QESettings.IonDynamics.BFGS.isValidFor(QECalcType.RELAX));
		assertFalse(QESettings.IonDynamics.BFGS.isValidFor(QECalcType.MD));
		assertTrue(QESettings.IonDynamics.BEEMAN.isValidFor(QECalcType.VC_MD));
		assertTrue(QESettings.CellDynamics.DAMP_PR.isValidFor(QECalcType.VC_RELAX));
		assertFalse(QESettings.CellDynamics.PR.isValidFor(QECalcType.VC_RELAX));
		assertTrue(IonTemperature.NOT_CONTROLLED.isValidFor(QECalcType.SCF));
		assertFalse(IonTemperature.BERENDSEN.isValidFor(QECalcType.SCF));

		assertTrue(QESettings.isTempwRelevant(QECalcType.MD, IonTemperature.RESCALING, null));
		assertFalse(QESettings.isTempwRelevant(QECalcType.RELAX, IonTemperature.RESCALING, null));
		assertTrue(QESettings.isTolpRelevant(QECalcType.MD, IonTemperature.RESCALING, null));
		assertFalse(QESettings.isTolpRelevant(QECalcType.MD, IonTemperature.BERENDSEN, null));
		assertTrue(QESettings.isTempwRelevant(QECalcType.CP_MD, null, QECPSettings.IonTemperature.NOSE));
		assertTrue(QESettings.isDeltaTRelevant(QECalcType.MD, IonTemperature.REDUCE_T));
		assertFalse(QESettings.isNRaiseRelevant(QECalcType.MD, IonTemperature.RESCALING));
		assertEquals("f-d", QESettings.Smearing.F_D.toString());
	}

	@Test
	public void settingsAreCopiedAndStoredBesideTheSample() throws Exception {
		QEMultiSettings multi = new QEMultiSettings(QECalcType.VC_RELAX);
		QESettings s = multi.getSettings(QECalcType.VC_RELAX);
		assertEquals(QESettings.CellDynamics.BFGS, s.getCellDynamics());
		assertEquals(QESettings.IonDynamics.BFGS, s.getIonDynamics());
		s.setEcutwfc(45.0);
		s.setAdditionalKeysSystemNameList("nbnd = 20\nlspinorb = .false.");
		s.setManualKpointsCount(2);
		s.getManualKpoint(1).wk = 2.0;
		s.getAutoKpoints().nk1 = 6;

		QEMultiSettings copy = (QEMultiSettings) multi.clone();
		copy.getSettings(QECalcType.VC_RELAX).setEcutwfc(60.0);
		copy.getSettings(QECalcType.VC_RELAX).getAutoKpoints().nk1 = 2;
		assertEquals(45.0, s.getEcutwfc(), 0);
		assertEquals(6, s.getAutoKpoints().nk1);

		File csf = folder.newFile("si.csf");
		CreateQEInputUtil.saveSettings(multi, csf);
		QEMultiSettings back = CreateQEInputUtil.loadSettings(csf, null, QECalcType.SCF);
		QESettings b = back.getSettings(QECalcType.VC_RELAX);
		assertEquals(QECalcType.VC_RELAX, back.getRecentCalcType());
		assertEquals(45.0, b.getEcutwfc(), 0);
		assertArrayEquals(new String[] { "nbnd = 20", "lspinorb = .false." }, b.getAdditionalKeysSystemNameList());
		assertNull(b.getManualKpoint(0).xk_x);
		assertEquals(2.0, b.getManualKpoint(1).wk, 0);
		assertEquals("6 1 1 0 0 0", b.getAutoKpoints().toString());

		b.setDefaults(QECalcType.VC_RELAX);
		assertEquals(0, b.getManualKpointsCount());
		assertEquals(0, b.getAdditionalKeysSystemNameList().length);
	}
}
