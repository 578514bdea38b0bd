package com.commonplatform.dataio.gamess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.commonplatform.dataio.gamess.GAMESSInputSection.KnownSections;

/**
 * An NEB restart takes the last $NEB and $IMAGESX groups of the trajectory into the former input,
 * keeping its other groups.
 */
public class GAMESSInputFileParserTest {

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	@Test
	public void nebRestartReplacesTheImagesOfTheInput() throws Exception {
		File input = m_folder.newFile("water.neb.inp");
		Files.write(input.toPath(), (" $CONTRL SCFTYP=RHF RUNTYP=NEB $END\n $BASIS GBASIS=N31 NGAUSS=6 $END\n"
				+ " $DATA\nwater\nC1\nO 8.0 0.0 0.0 0.0\n $END\n $NEB NIMAGE=8 $END\n").getBytes(StandardCharsets.US_ASCII));
		File trajectory = m_folder.newFile("water.trj");
		Files.write(trajectory.toPath(), ("step 1\n $NEB NIMAGE=8 ITER=1 $END\n $IMAGESX\nO 8.0 0.1 0.0 0.0\n $END\n"
				+ "step 2\n $NEB NIMAGE=8 ITER=2 $END\n $IMAGESX\nO 8.0 0.2 0.0 0.0\n $END\n").getBytes(StandardCharsets.US_ASCII));

		GAMESSInput main = GAMESSInputFileParser.parse(input);
		assertEquals(4, main.getSections().size());
		assertEquals("N31", main.getSection(KnownSections.BASIS).getValue("GBASIS"));

		Map<KnownSections, List<String>> restart = GAMESSInputFileParser.extractNEBRestart(trajectory);
		assertEquals("2", new GAMESSInputSection("NEB", restart.get(KnownSections.NEB)).getValue("ITER"));
		assertEquals("O 8.0 0.2 0.0 0.0", restart.get(KnownSections.IMAGESX).get(0));

		CreateGAMESSInputUtil.createNEBRestart(main, restart.get(KnownSections.NEB), restart.get(KnownSections.IMAGESX), input);
		GAMESSInput restarted = GAMESSInputFileParser.parse(input);
		assertEquals(5, restarted.getSections().size());
		assertEquals("2", restarted.getSection(KnownSections.NEB).getValue("ITER"));
		assertNotNull(restarted.getSection(KnownSections.DATA));
		assertEquals("O 8.0 0.2 0.0 0.0", restarted.getSection(KnownSections.IMAGESX).getLines().get(0));
	}
}
