package com.welvitix.workspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.commonplatform.dataio.MoleculeIO;
import com.welvitix.Util;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.BondType;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * Analyze &gt; Volumetric properties. The worker the action starts reads the COSMO area and
 * volume from the sample's MO-G output in its io folder (when that output is newer than the saved
 * sample) and measures the sample's size; the results reach the action's callback.
 */
public class VolumetricPropertiesTest {

	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	@Test
	public void cosmoAndSizeReachCallback() throws Exception {
		ChemicalSample cs = new ChemicalSample();
		Atoms atoms = cs.getAtomsTable();
		PartRef c1 = atoms.addAtom(6, new double[] { 0, 0, 0 }, null, 0, null);
		PartRef c2 = atoms.addAtom(6, new double[] { 3.0, 0, 0 }, null, 0, null);
		cs.connectAtoms(c1, c2, BondType.Single);
		File csf = new File(m_temp.getRoot(), "sample.csf");
		cs.setPath(csf.getPath());
		MoleculeIO.save(cs);
		File io = Util.getIODir(csf, true);
		File out = new File(io, "mog.out");
		Files.write(out.toPath(), Arrays.asList(" FINAL HEAT OF FORMATION", "          COSMO AREA      =        123.45 SQUARE ANGSTROMS",
				"          COSMO VOLUME    =        234.5 CUBIC ANGSTROMS"));
		out.setLastModified(csf.lastModified() + 1000);

		final Object[] result = new Object[5];
		final CountDownLatch latch = new CountDownLatch(1);
		new VolumetricPropertiesWorker(null, new VolumetricPropertiesWorker.VolumetricPropertiesCallback() {
			@Override
			public void extractionFailed(String errorMessage) {
				result[0] = errorMessage;
				latch.countDown();
			}

			@Override
			public void extracted(Double length, Double width, Double depth, Double cosmoArea, Double cosmoVolume,
					Double vdwSurfaceArea, Double vdwVolume) {
				result[0] = length;
				result[1] = width;
				result[2] = depth;
				result[3] = cosmoArea;
				result[4] = cosmoVolume;
				latch.countDown();
			}
		}, cs).execute();
		assertTrue(latch.await(20, TimeUnit.SECONDS));
		assertTrue(String.valueOf(result[0]), result[0] instanceof Double);
		assertEquals(123.45, (Double) result[3], 1e-9);
		assertEquals(234.5, (Double) result[4], 1e-9);
		assertNotNull(result[1]);
		// two carbons 3 A apart: longest edge exceeds the other two by 3 A
		assertEquals(3.0, (Double) result[0] - (Double) result[1], 1e-6);
		assertEquals((Double) result[1], (Double) result[2], 1e-6);
	}
}
