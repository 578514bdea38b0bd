package com.welvitix.workspace.md.analysis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.commonplatform.dataio.GromacsGROReader;
import com.commonplatform.dataio.LAMMPSbdl2ldt;
import com.commonplatform.dataio.MoleculeIO;
import com.commonplatform.dataio.WELVITIXMap;
import com.commonplatform.dataio.api.CreateMapAPI;
import com.commonplatform.dataio.lammps.CreateLAMMPSInputUtil;
import com.welvitix.KnownProcedures;
import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.MEMDConditions;
import com.welvitix.chemicalsample.MapDependent;
import com.welvitix.chemicalsample.MapFrame;
import com.welvitix.chemicalsample.LAMMPSConditions;
import com.welvitix.chemicalsample.LAMMPSPotential;
import com.welvitix.jfreeproxy.AnalysisXYResult;
import com.welvitix.procedure.WELVITIXMapMovieType;
import com.welvitix.window.ChemSampSharedContainer;
import com.welvitix.workspace.api.MDAnalysisAPI;
import com.welvitix.workspace.md.analysis.dialog.PairCorrelationFunctionMoreDialog;
import com.welvitix.workspace.md.analysis.dialog.RadiusOfGyrationDialog;
import com.welvitix.workspace.md.visualization.AtomicDistanceRangeDialog;

/**
 * A .gro trajectory and the dump of the program's own LAMMPS run, converted as
 * opening them converts them, carry the time between their frames, so the mean square
 * displacement (as its dialog runs it) is plotted against the frames' own times. The density
 * distribution of such a map puts its atoms where they lie in the cell. The pair correlation
 * reads the frames asked for, after an initial configuration and up to the last frame. The
 * velocity autocorrelation reads the velocities of those frames, from a .gro's velocity columns and
 * from the lattice velocities CreateMapAPI writes.
 */
public class TrajectoryTimeTest {

	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	private final ChemicalSample m_nacl = MoleculeIO.createChemicalSample(new File("install/StartupProject/NaCl cell.csf").getAbsolutePath());

	/** The x values of the mean square displacement of a map over three frames, in ps. */
	private static double[] msdTimes(File mapFile) throws Exception {
		DiffFunc msd = new DiffFunc(new WELVITIXMap(mapFile), new DiffFuncSettings(1, 1, 1, 1, 3, 0, 0, 0, DiffFuncSettings.VFlag.VECTOR_OFF));
		msd.calc((step, total, note) -> true);
		return msd.getResults().get(0).getXData();
	}

	@Test
	public void groFramesHalfAPicosecondApart() throws Exception {
		StringBuilder gro = new StringBuilder();
		for (int f = 0; f < 3; f++) {
			gro.append(String.format(Locale.US, "NaCl t= %.5f step= %d%n8%n", 10 + 0.5 * f, 250 * f));
			for (int i = 0; i < 8; i++) {
				double[] p = m_nacl.getAtomsTable().getAtomXYZ(i);
				gro.append(String.format(Locale.US, "%5d%-5s%5s%5d%8.3f%8.3f%8.3f%n", i + 1, i < 4 ? "NA" : "CL", i < 4 ? "NA" : "CL", i + 1,
						p[0] / 10 + 0.01 * f, p[1] / 10, p[2] / 10));
			}
			gro.append("   0.56400   0.56400   0.56400\n");
		}
		File groFile = m_temp.newFile("drift.gro");
		Files.write(groFile.toPath(), gro.toString().getBytes(StandardCharsets.US_ASCII));
		File map = new File(m_temp.getRoot(), "drift.map");
		assertNull(new GromacsGROReader().convertSimulation(groFile, null, map));
		assertArrayEquals(new double[] { 0, 0.5, 1.0 }, msdTimes(map), 1e-9);
	}

	@Test
	public void lammpsDumpOfARunOf2fsStepsDumpedEvery50() throws Exception {
		File dir = m_temp.getRoot();
		File csf = new File(dir, "nacl.csf");
		Files.copy(new File("install/StartupProject/NaCl cell.csf").toPath(), csf.toPath());
		LAMMPSConditions cond = new LAMMPSConditions();
		cond.setTimeStep(2.0);
		cond.setStepIntervalForOutput(50);
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, "nacl.lco")))) {
			out.writeObject(cond);
		}
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, "nacl.lpo")))) {
			out.writeObject(new LAMMPSPotential("UFF", false));
		}
		// the script the LAMMPS procedure writes (nacl.md.lin), then the dump of that run, continued from
		// step 1000 and brought back to the sample's .io folder
		CreateLAMMPSInputUtil.createInputFiles(KnownProcedures.LAMMPS.GENERAL_MD, csf, MoleculeIO.createChemicalSample(csf.getPath()), true);
		String script = new String(Files.readAllBytes(new File(dir, "nacl.md.lin").toPath()), StandardCharsets.US_ASCII);
		String columns = script.substring(script.indexOf("id type"), script.indexOf('\n', script.indexOf("id type")));
		StringBuilder dump = new StringBuilder();
		for (int step = 1000; step <= 1100; step += 50) {
			dump.append("ITEM: TIMESTEP\n" + step + "\nITEM: NUMBER OF ATOMS\n8\nITEM: BOX BOUNDS pp pp pp\n0 5.64\n0 5.64\n0 5.64\n"
					+ "ITEM: ATOMS " + columns + "\n");
			for (int i = 0; i < 8; i++) {
				double[] p = m_nacl.getAtomsTable().getAtomXYZ(i);
				// velocities in A/fs (real units): Na 0.001 along x, Cl 0.002 along y
				dump.append(String.format(Locale.US, "%d %d %.3f %.3f %.3f%s%n", i + 1, i < 4 ? 1 : 2, p[0] + 0.002 * step, p[1], p[2],
						columns.endsWith("vz") ? (i < 4 ? " 0.001 0 0" : " 0 0.002 0") : ""));
			}
		}
		File bdl = new File(Util.getIODir(csf, true), "nacl.bdl");
		Files.write(bdl.toPath(), dump.toString().getBytes(StandardCharsets.US_ASCII));
		LAMMPSbdl2ldt converter = new LAMMPSbdl2ldt();
		File sim = converter.convertLAMMPSOutput(bdl);
		assertNull(converter.getErrorMessage());
		assertArrayEquals(new double[] { 0, 0.1, 0.2 }, msdTimes(sim), 1e-9);
		// the velocity autocorrelation of the dumped velocities
		assertArrayEquals(new double[] { 1e-6, 1e-6 }, vacfOfFrames1And2(sim)[0], 1e-12);
		assertArrayEquals(new double[] { 4e-6, 4e-6 }, vacfOfFrames1And2(sim)[1], 1e-12);
	}

	/**
	 * An MD-ME stand-in run of NaCl in 2 fs steps with a frame every 100 steps: its frames are
	 * 0.2 ps apart, and the velocity autocorrelation at t = 0 is the mean square of the Na velocities it stored.
	 */
	@Test
	public void mdmeStandInRunOf2fsStepsOutputEvery100() throws Exception {
		File csf = new File(m_temp.getRoot(), "nacl.csf");
		MEMDConditions cond = m_nacl.getMEMDConditions().get();
		cond.setTimeStep(2.0);
		cond.setLengthOfRun(2000);
		cond.setStepIntervalForOutput(100);
		m_nacl.getMEMDConditions().set(cond);
		MoleculeIO.write(m_nacl, csf.getPath());
		assertEquals(0, new ProcessBuilder("/usr/bin/python3", new File("stubs/engines/mdme-standin.py").getAbsolutePath(), "dynamics", "none",
				csf.getName()).directory(m_temp.getRoot()).start().waitFor());
		File map = new File(m_temp.getRoot(), "nacl.map");
		assertArrayEquals(new double[] { 0, 0.2, 0.4 }, msdTimes(map), 1e-9);
		WELVITIXMap read = new WELVITIXMap(map);
		MapFrame frame = read.getFrame(1);
		double v2 = 0;
		for (int i = 0; i < 12; i++) {
			v2 += Math.pow(frame.valueAt(read.getOffsetToElement("velocity") + i) / 1000, 2) / 4;
		}
		assertEquals(v2, vacfOfFrames1And2(map)[0][0], v2 * 1e-6);
	}

	/**
	 * Radius of Gyration with its dialog's default frames on a .gro map runs over its six frames,
	 * at the times MSD gives them (0 to 2.5 ps), and so do frames 1, 3 and 5 (0.5, 1.5, 2.5 ps).
	 */
	@Test
	public void radiusOfGyrationOverTheDefaultFramesOfAGroMap() throws Exception {
		File file = pairMap("rg", false);
		WELVITIXMap map = new WELVITIXMap(file);
		java.lang.reflect.Method build = RadiusOfGyrationDialog.class.getDeclaredMethod("buildSettings");
		build.setAccessible(true);
		RadiusOfGyration rg = new RadiusOfGyration(map, (RadiusOfGyrationSettings) build.invoke(new RadiusOfGyrationDialog(null, map, false)));
		rg.calc((step, total, note) -> true);
		DiffFunc msd = new DiffFunc(new WELVITIXMap(file), new DiffFuncSettings(1, 1, 1, 1, 6, 0, 0, 0, DiffFuncSettings.VFlag.VECTOR_OFF));
		msd.calc((step, total, note) -> true);
		double[] times = msd.getResults().get(0).getXData();
		assertArrayEquals(times, rg.getResults().get(0).getXData(), 1e-9);
		RadiusOfGyration chosen = new RadiusOfGyration(new WELVITIXMap(file), new RadiusOfGyrationSettings(0, 1, 5, 2));
		chosen.calc((step, total, note) -> true);
		assertArrayEquals(new double[] { times[1], times[3], times[5] }, chosen.getX(), 1e-9);
	}

	/** The rotation autocorrelation of every second frame of an MD-ME stand-in run of ethanol is at the times MSD gives them. */
	@Test
	public void racfOfEverySecondFrameAtTheTimesOfMsd() throws Exception {
		File csf = new File(m_temp.getRoot(), "ethanol.csf");
		Files.copy(new File("install/StartupProject/ethanol.csf").toPath(), csf.toPath());
		assertEquals(0, new ProcessBuilder("/usr/bin/python3", new File("stubs/engines/mdme-standin.py").getAbsolutePath(), "dynamics", "none",
				csf.getName()).directory(m_temp.getRoot()).start().waitFor());
		File map = new File(m_temp.getRoot(), "ethanol.map");
		RacfFunc racf = new RacfFunc(new WELVITIXMap(map), new RacfFuncSettings(1, 3, 2, 1, 1, 10, 4000, 0, false));
		racf.calc((step, total, note) -> true);
		DiffFunc msd = new DiffFunc(new WELVITIXMap(map), new DiffFuncSettings(1, 2, 1, 1, 3, 0, 0, 0, DiffFuncSettings.VFlag.VECTOR_OFF));
		msd.calc((step, total, note) -> true);
		assertArrayEquals(msd.getResults().get(0).getXData(), racf.getResults().get(0).getXData(), 1e-9);
	}

	/** The rotation spectrum of the same frames of ethanol stays when they are 3 times as many steps of a third of the time step apart. */
	@Test
	public void racfSpectrumOfFramesThreeTimesAsManyStepsApart() throws Exception {
		File csf = new File(m_temp.getRoot(), "ethanol.csf");
		Files.copy(new File("install/StartupProject/ethanol.csf").toPath(), csf.toPath());
		assertEquals(0, new ProcessBuilder("/usr/bin/python3", new File("stubs/engines/mdme-standin.py").getAbsolutePath(), "dynamics", "none",
				csf.getName()).directory(m_temp.getRoot()).start().waitFor());
		File map = new File(m_temp.getRoot(), "ethanol.map");
		double[] spectrum = racfSpectrum(new WELVITIXMap(map));
		WELVITIXMap steps = new WELVITIXMap(map);
		steps.setMeta(WELVITIXMap.META_TIME_STEP, Double.toString(steps.getTimeStep() / 1e-15 / 3));
		steps.setMeta("StepIntervalForOutput", Integer.toString(steps.getStepIntervalForOutput() * 3));
		steps.write(null, map);
		assertTrue(spectrum[0] != 0);
		assertArrayEquals(spectrum, racfSpectrum(new WELVITIXMap(map)), Math.abs(spectrum[0]) * 1e-5);
	}

	/** The spectrum of the rotation autocorrelation of frames 1 to 6, 0 to 20 1/cm. */
	private static double[] racfSpectrum(WELVITIXMap map) throws Exception {
		RacfFunc racf = new RacfFunc(map, new RacfFuncSettings(1, 6, 1, 1, 1, 2, 20, 0, false));
		racf.calc((step, total, note) -> true);
		return racf.getResults().get(1).getYData().values().iterator().next();
	}

	/** Physical Properties' self-diffusion of the same frames stays when they are 300 steps of a 300th of their spacing apart. */
	@Test
	public void selfDiffusionOfFramesEvery300Steps() throws Exception {
		File map = pairMap("pp", false);
		double d = selfDiffusion(new WELVITIXMap(map));
		WELVITIXMap steps = new WELVITIXMap(map);
		steps.setMeta(WELVITIXMap.META_TIME_STEP, Double.toString(steps.getTimeStep() / 1e-15 / 300));
		steps.setMeta("StepIntervalForOutput", "300");
		steps.write(null, map);
		assertEquals(d, selfDiffusion(new WELVITIXMap(map)), Math.abs(d) * 1e-6);
	}

	private static double selfDiffusion(WELVITIXMap map) throws Exception {
		PhysicalPropertiesAnalyzer analyzer = new PhysicalPropertiesAnalyzer(map, false);
		analyzer.calc((step, total, note) -> true);
		return analyzer.getPhysicalProperties().getSelfDiffusionCoefficient()[0];
	}

	/** PCF (Molecules) water O - HF F over the dialog's default frames (1 to 6) of a .gro map: every frame, 3.02 to 4.02 A. */
	@Test
	public void moleculePairCorrelationOverTheDefaultFramesOfAGroMap() throws Exception {
		StringBuilder gro = new StringBuilder();
		for (int f = 1; f <= 6; f++) {
			double x = 0.8 + 0.282 + 0.02 * f;
			gro.append(String.format(Locale.US, "wh t= %.1f%n    5%n    1SOL     OW    1   0.800   1.000   1.000%n    1SOL    HW1    2   0.800   1.096   1.000%n"
					+ "    1SOL    HW2    3   0.800   0.904   1.000%n    2HF       F    4 %7.3f   1.000   1.000%n    2HF       H    5 %7.3f   1.000   1.000%n"
					+ "   3.00000   3.00000   3.00000%n", 0.5 * f, x, x + 0.092));
		}
		File groFile = m_temp.newFile("wh.gro");
		Files.write(groFile.toPath(), gro.toString().getBytes(StandardCharsets.US_ASCII));
		File map = new File(m_temp.getRoot(), "wh.map");
		assertNull(new GromacsGROReader().convertSimulation(groFile, null, map));
		PairFuncMol pcf = new PairFuncMol(new WELVITIXMap(map), new PairFuncMolSettings(1, 6, 1, false, 5, 0.1, 0, 1, 1, 1, 1, 1));
		pcf.calc((step, total, note) -> true);
		List<Double> found = new ArrayList<>();
		AnalysisXYResult result = pcf.getResults().get(0);
		double[] g = result.getYData().values().iterator().next();
		for (int i = 0; i < g.length; i++) {
			if (g[i] > 0) {
				found.add(Math.round(result.getXData()[i] * 100) / 100.0);
			}
		}
		assertEquals(Arrays.asList(3.0, 3.2, 3.4, 3.6, 3.8, 4.0), found);
	}

	/** A layer of ions at y = 15.2 A in a 30 A cell: MDAnalysisAPI's .dd file peaks in the 15-16 A bin. */
	@Test
	public void densityOfAGroLayerPeaksAtTheLayer() throws Exception {
		File groFile = m_temp.newFile("layer.gro");
		Files.write(groFile.toPath(), ("layer t= 0.0\n    2\n    1NA      NA    1   0.500   1.520   0.700\n"
				+ "    2CL      CL    2   1.800   1.520   2.300\n   3.00000   3.00000   3.00000\n").getBytes(StandardCharsets.US_ASCII));
		File map = new File(m_temp.getRoot(), "layer.map");
		assertNull(new GromacsGROReader().convertSimulation(groFile, null, map));
		assertEquals(15.5, densityPeak(map), 1e-9);
	}

	/** Where MDAnalysisAPI's density distribution along y (1 A bins) of a map peaks, in A. */
	private static double densityPeak(File map) throws Exception {
		MDAnalysisAPI.densityDistribution(map.getPath(), 1.0, "Y", 1.0);
		double peak = 0;
		double peakAt = -1;
		for (String line : Files.readAllLines(new File(map.getParentFile(), "Density Distributionmap.dd").toPath())) {
			String[] t = line.trim().split("\\s+");
			if (t.length == 2 && Double.parseDouble(t[1]) > peak) {
				peak = Double.parseDouble(t[1]);
				peakAt = Double.parseDouble(t[0]);
			}
		}
		return peakAt;
	}

	/**
	 * NaCl in lattice coordinates from the cell's corner, as TestMapAPI's steps write them, all
	 * ions at b/4 (1.41 A) in the one frame after the initial configuration: the profile peaks in the 1-2 A bin;
	 * with the cell placed about its centre (CENTER, values from -0.5) the ions lie 4.23 A from its corner.
	 */
	@Test
	public void densityOfCornerBasedLatticeMapPeaksWhereTheIonsLie() throws Exception {
		assertEquals(1.5, latticeMapPeak(CreateMapAPI.MDBoxOrigin.MAT_EXP), 1e-9);
		assertEquals(4.5, latticeMapPeak(CreateMapAPI.MDBoxOrigin.CENTER), 1e-9);
	}

	private double latticeMapPeak(CreateMapAPI.MDBoxOrigin origin) throws Exception {
		CreateMapAPI.set_mdbox_origin(m_nacl, origin);
		WELVITIXMap map = new WELVITIXMap(new ChemSampSharedContainer(m_nacl), WELVITIXMapMovieType.FIXED_CONTENT);
		map.setMeta(WELVITIXMap.META_LATTICE, "true");
		map.setMeta(WELVITIXMap.META_INITIAL_CONFIG, "true");
		MapDependent coordinates = CreateMapAPI.add_map_dependent(map, CreateMapAPI.XYZ_COORDINATES_LATTICE);
		Double[][] lattice = CreateMapAPI.read_coordinates(m_nacl, true);
		for (int f = 0; f < 2; f++) {
			MapFrame frame = CreateMapAPI.create_data_frame(map);
			CreateMapAPI.set_data(map, frame, coordinates, lattice, CreateMapAPI.XYZ_COORDINATES_LATTICE);
			CreateMapAPI.add_data_frame(map, frame);
			for (Double[] atom : lattice) {
				atom[1] = 1.25;
			}
			lattice = CreateMapAPI.adjust_coordinates(lattice, origin);
		}
		File file = new File(m_temp.newFolder(), "NaCl.map");
		map.write(null, file);
		return densityPeak(file);
	}

	/**
	 * A map of one Na and one Cl, 2.02 A apart in its initial configuration (when it has one), then
	 * 3.02, 3.22, ... 4.02 A in frames 1 to 6; Na moving at 0.1 f nm/ps along x in frame f, Cl at 0.2
	 * nm/ps along y.
	 */
	private File pairMap(String name, boolean initialConfig) throws Exception {
		StringBuilder gro = new StringBuilder();
		for (int f = initialConfig ? 0 : 1; f <= 6; f++) {
			double d = f == 0 ? 0.202 : 0.282 + 0.02 * f;
			gro.append(String.format(Locale.US, "pair t= %.1f%n    2%n    1NA      NA    1   0.500   1.000   1.000%8.4f  0.0000  0.0000%n"
					+ "    2CL      CL    2 %7.3f   1.000   1.000  0.0000  0.2000  0.0000%n   2.00000   2.00000   2.00000%n", 0.5 * f,
					0.1 * f, 0.5 + d));
		}
		File groFile = m_temp.newFile(name + ".gro");
		Files.write(groFile.toPath(), gro.toString().getBytes(StandardCharsets.US_ASCII));
		File map = new File(m_temp.newFolder(), name + ".map");
		assertNull(new GromacsGROReader().convertSimulation(groFile, null, map));
		WELVITIXMap converted = new WELVITIXMap(map);
		converted.setMeta(WELVITIXMap.META_INITIAL_CONFIG, Boolean.toString(initialConfig));
		converted.write(null, map);
		return map;
	}

	/** The bins (A) where a pair correlation's Na - Cl curve is not zero. */
	private static List<Double> naClDistances(AnalysisXYResult result) {
		List<Double> found = new ArrayList<>();
		double[] g = result.getYData().get("Na - Cl");
		for (int i = 0; i < g.length; i++) {
			if (g[i] > 0) {
				found.add(Math.round(result.getXData()[i] * 100) / 100.0);
			}
		}
		return found;
	}

	/** Frames 1 to 6 of a map with an initial configuration, as the dialog runs them: the six frames after it. */
	@Test
	public void pairCorrelationReadsTheFramesAfterTheInitialConfiguration() throws Exception {
		PairFunc pcf = new PairFunc(new WELVITIXMap(pairMap("initial", true)), new PairFuncSettings(1, 6, 1, true, 10, 0.05));
		pcf.calc((step, total, note) -> true);
		assertEquals(Arrays.asList(3.0, 3.2, 3.4, 3.6, 3.8, 4.0), naClDistances(pcf.getResults().get(0)));
	}

	/** rMax typed into the pair correlation's More dialog and the dialog closed with its close control: the rMax it was shown with stays. */
	@Test
	public void pairCorrelationMoreDialogClosedByItsCloseControlKeepsItsValues() throws Exception {
		PairCorrelationFunctionMoreDialog more = new PairCorrelationFunctionMoreDialog((JDialog) null, 5, 10f);
		SwingUtilities.invokeLater(() -> more.setVisible(true));
		for (int i = 0; i < 100 && !more.isShowing(); i++) {
			Thread.sleep(50);
		}
		SwingUtilities.invokeAndWait(() -> {
			for (Component c : allComponents(more.getContentPane(), new ArrayList<>())) {
				if (c instanceof JTextField && "10".equals(((JTextField) c).getText())) {
					((JTextField) c).setText("12");
				}
			}
			more.dispatchEvent(new WindowEvent(more, WindowEvent.WINDOW_CLOSING));
		});
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals(10.0, more.getRMax(), 0);
		more.dispose();
	}

	/** The distance range dialog closed with its close control is cancelled, not confirmed. */
	@Test
	public void distanceRangeDialogClosedByItsCloseControlIsCancelled() throws Exception {
		AtomicDistanceRangeDialog dialog = new AtomicDistanceRangeDialog(null);
		SwingUtilities.invokeAndWait(() -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)));
		assertTrue(dialog.isCancelled());
	}

	private static List<Component> allComponents(Container c, List<Component> out) {
		for (Component child : c.getComponents()) {
			out.add(child);
			if (child instanceof Container) {
				allComponents((Container) child, out);
			}
		}
		return out;
	}

	/** Frames 1 to 5 every third frame: frames 1 and 4, not frame 5 as well. */
	@Test
	public void pairCorrelationEveryThirdFrameSkipsTheFrameAfterTheLastSample() throws Exception {
		PairFunc pcf = new PairFunc(new WELVITIXMap(pairMap("third", true)), new PairFuncSettings(1, 5, 3, true, 10, 0.05));
		pcf.calc((step, total, note) -> true);
		assertEquals(Arrays.asList(3.0, 3.6), naClDistances(pcf.getResults().get(0)));
	}

	/** The velocity autocorrelation (A/fs squared) of frames 1 and 2 after the initial configuration, per kind. */
	private static double[][] vacfOfFrames1And2(File map) throws Exception {
		VacfFunc vacf = new VacfFunc(new WELVITIXMap(map), new VacfFuncSettings(1, 1, 1, 1, 2, 0, 0, 1, true, 1, 2));
		vacf.calc((step, total, note) -> true);
		return vacf.getAtomVacf();
	}

	@Test
	public void vacfOfGroVelocitiesAfterTheInitialConfiguration() throws Exception {
		double[][] vacf = vacfOfFrames1And2(pairMap("moving", true));
		assertArrayEquals(new double[] { 1e-6, 2e-6 }, vacf[0], 1e-12);
		assertArrayEquals(new double[] { 4e-6, 4e-6 }, vacf[1], 1e-12);
	}

	/** The velocity spectrum of the same six frames stays when they are 300 steps of a 300th of their spacing apart. */
	@Test
	public void vacfSpectrumOfFramesEvery300Steps() throws Exception {
		File map = pairMap("vsd", false);
		double[] spectrum = vacfSpectrum(new WELVITIXMap(map));
		WELVITIXMap steps = new WELVITIXMap(map);
		steps.setMeta(WELVITIXMap.META_TIME_STEP, Double.toString(steps.getTimeStep() / 1e-15 / 300));
		steps.setMeta("StepIntervalForOutput", "300");
		steps.write(null, map);
		assertTrue(spectrum[0] > 0);
		assertArrayEquals(spectrum, vacfSpectrum(new WELVITIXMap(map)), spectrum[0] * 1e-5);
	}

	/** The velocity spectrum of every second frame at 0 1/cm is the area under the velocity autocorrelation, over pi. */
	@Test
	public void vacfSpectrumOfEverySecondFrameAtZeroIsTheAreaOverPi() throws Exception {
		VacfFunc vacf = new VacfFunc(new WELVITIXMap(pairMap("second", false)), new VacfFuncSettings(1, 2, 1, 1, 3, 0, 0, 1, true, 2, 60));
		vacf.calc((step, total, note) -> true);
		double[] t = vacf.getResults().get(0).getXData();
		double area = 0;
		for (double g : vacf.getAtomVacf()[0]) {
			area += g * (t[1] - t[0]) * 1000;
		}
		assertTrue(area > 0);
		assertEquals(area / Math.PI, vacf.getAtomVsd()[0][0], area * 1e-6);
	}

	/** The Na spectrum of the velocity autocorrelation of frames 1 to 6, 0 to 60 1/cm. */
	private static double[] vacfSpectrum(WELVITIXMap map) throws Exception {
		VacfFunc vacf = new VacfFunc(map, new VacfFuncSettings(1, 1, 1, 1, 6, 0, 0, 1, true, 2, 60));
		vacf.calc((step, total, note) -> true);
		return vacf.getAtomVsd()[0];
	}

	/** MDAnalysisAPI's pair correlation of the last third of six frames: frames 4 to 6. */
	@Test
	public void apiPairCorrelationOfTheLastThirdEndsAtTheLastFrame() throws Exception {
		File map = pairMap("plain", false);
		MDAnalysisAPI.pairCorrelationFunction(map.getPath(), 1.0 / 3);
		AnalysisXYResult result = new AnalysisXYResultReader().read(new File(map.getParentFile(), "Pair Correlation Functionmap.pcf"));
		assertEquals(Arrays.asList(3.6, 3.8, 4.0), naClDistances(result));
	}

	/**
	 * A map made as CreateMapAPI makes it: NaCl with a Cl moved to 2.76 A from a Na, in a 6 A cell in
	 * frames 1 to 3 and a 4 A cell in the initial configuration; the Na moving at 0.1 f cells/ps along
	 * a in frame f, the Cl at 0.05 along c.
	 */
	private File apiMap() throws Exception {
		CreateMapAPI.set_mdbox_origin(m_nacl, CreateMapAPI.MDBoxOrigin.MAT_EXP);
		WELVITIXMap map = new WELVITIXMap(new ChemSampSharedContainer(m_nacl), WELVITIXMapMovieType.FIXED_CONTENT);
		map.setMeta(WELVITIXMap.META_LATTICE, "true");
		map.setMeta(WELVITIXMap.META_INITIAL_CONFIG, "true");
		CreateMapAPI.set_time_axis(map, 0, 0.003, 4);
		MapDependent cell = CreateMapAPI.add_map_dependent(map, CreateMapAPI.H_MATRIX);
		MapDependent coordinates = CreateMapAPI.add_map_dependent(map, CreateMapAPI.XYZ_COORDINATES_LATTICE);
		MapDependent velocity = CreateMapAPI.add_map_dependent(map, CreateMapAPI.ATOM_VELOCITY);
		Double[][] lattice = CreateMapAPI.read_coordinates(m_nacl, true);
		lattice[4][0] -= 0.04;
		for (int f = 0; f < 4; f++) {
			double a = f == 0 ? 4 : 6;
			MapFrame frame = CreateMapAPI.create_data_frame(map);
			CreateMapAPI.set_data(map, frame, cell, CreateMapAPI.get_h_matrix(a, a, a, 90.0, 90.0, 90.0), CreateMapAPI.H_MATRIX);
			CreateMapAPI.set_data(map, frame, coordinates, lattice, CreateMapAPI.XYZ_COORDINATES_LATTICE);
			Double[][] v = new Double[8][];
			for (int i = 0; i < 8; i++) {
				v[i] = i < 4 ? new Double[] { 0.1 * f, 0.0, 0.0 } : new Double[] { 0.0, 0.0, 0.05 };
			}
			CreateMapAPI.set_data(map, frame, velocity, v, CreateMapAPI.ATOM_VELOCITY);
			CreateMapAPI.add_data_frame(map, frame);
		}
		File file = new File(m_temp.newFolder(), "NaCl.map");
		map.write(null, file);
		return file;
	}

	/** The pair correlation of frames 1 to 3 reaches as far as their cell allows (3 A), not the initial configuration's (2 A). */
	@Test
	public void apiPairCorrelationCutOffIsTheCellOfTheFramesAfterTheInitialConfiguration() throws Exception {
		File file = apiMap();
		MDAnalysisAPI.pairCorrelationFunction(file.getPath(), 1.0);
		AnalysisXYResult result = new AnalysisXYResultReader().read(new File(file.getParentFile(), "Pair Correlation Functionmap.pcf"));
		assertTrue(naClDistances(result).toString(), naClDistances(result).contains(2.75));
	}

	/** Lattice velocities in the 6 A cell: Na at 0.6 and 1.2 A/ps, Cl at 0.3 A/ps. */
	@Test
	public void vacfOfApiLatticeVelocities() throws Exception {
		double[][] vacf = vacfOfFrames1And2(apiMap());
		assertArrayEquals(new double[] { 3.6e-7, 7.2e-7 }, vacf[0], 1e-13);
		assertArrayEquals(new double[] { 9e-8, 9e-8 }, vacf[1], 1e-13);
	}
}
