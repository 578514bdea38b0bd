package com.commonplatform.dataio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.welvitix.chemicalsample.AtomHybrid;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.DataType;
import com.welvitix.chemicalsample.MapDependent;
import com.welvitix.chemicalsample.MapFrame;
import com.welvitix.chemicalsample.MapIndependentVariable;
import com.welvitix.chemicalsample.SamplePart;
import com.welvitix.chemicalsample.SamplePropertyHeader;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.procedure.WELVITIXMapMovieType;
import com.welvitix.window.ChemSampSharedContainer;
import com.welvitix.workspace.md.analysis.InterferenceFunction;
import com.welvitix.workspace.md.analysis.InterferenceFunctionSettings;
import com.welvitix.workspace.md.analysis.RadiusOfGyration;
import com.welvitix.workspace.md.analysis.RadiusOfGyrationSettings;
import com.welvitix.workspace.MapProcessor;
import com.commonplatform.dataio.Project.ProjectItem;

/**
 * A map of frames written for a sample reads back with its axis, dependents and frames, and a
 * frame moves the sample's atoms.
 */
public class WELVITIXMapTest {

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	@Test
	public void framesWrittenReadBackAndMoveTheAtoms() throws Exception {
		File mapFile = new File(m_folder.getRoot(), "pair.map");
		WELVITIXMap map = carbonMonoxideMap();
		ChemicalSample cs = map.getChemicalSample();
		map.addMapIndependentVariable(new MapIndependentVariable("Time", "ps", 0.0, 3, 0.2, false));
		for (int f = 0; f < 3; f++) {
			MapFrame frame = new MapFrame(6);
			frame.addValue(0);
			frame.addValue(0);
			frame.addValue(0);
			frame.addValue(1.2 + 0.1 * f);
			frame.addValue(0);
			frame.addValue(0);
			map.addCACheMapFrame(frame);
		}
		MoleculeIO.write(cs, mapFile.getPath());

		try (WELVITIXMap back = new WELVITIXMap(mapFile)) {
			assertEquals(3, back.getNumberOfFrames());
			assertEquals(1, back.getMapIndependentVariables().size());
			assertEquals(0.2, back.getMapIndependentVariables().get(0).getEndingValue(), 1e-12);
			assertEquals(1, back.getMapDependents().size());
			assertEquals(2, back.getChemicalSample().getAtomsTable().size());
			back.setChemicalSampleToMapFrame(back.getFrame(2));
			assertEquals(1.4, back.getChemicalSample().getAtomsTable().getAtomXYZ(1)[0], 1e-9);
			assertEquals(1.4f, back.getX()[1], 1e-6f);
		}
	}

	/**
	 * Conformers whose energy follows the coordinates in the frames they were built
	 * with: read back, the conformational analysis finds the energy minima and their values (the
	 * i-th graphable dependent is value i of a frame), and a structure saved from the map's
	 * project item goes beside the map.
	 */
	@Test
	public void energyAfterTheCoordinatesIsTheAnalysedValue() throws Exception {
		File mapFile = new File(m_folder.getRoot(), "confs.map");
		ChemicalSample cs = new ChemicalSample();
		Atoms atoms = cs.getAtomsTable();
		PartRef[] refs = { atoms.addAtom(6, new double[] { 0, 0, 0 }, null, 0, AtomHybrid.Unknown_Hybrid) };
		WELVITIXMap map = new WELVITIXMap(new ChemSampSharedContainer(cs), WELVITIXMapMovieType.FIXED_CONTENT);
		map.addMapIndependentVariable(new MapIndependentVariable("Conformer", "noUnit", 1, 5, 5, false));
		map.addMapDependent(new MapDependent(DataDictionary.ATOMID, atoms.getOrMakeProperty("xyz_coordinates"), refs));
		SamplePart calculation = cs.getOrMakeSamplePart(DataDictionary.CALCULATIONID);
		DataDictionary.getInstance().addProperty(new SamplePropertyHeader("Energy", "kcal/mol", 4, 1, DataType.FLOAT));
		map.addMapDependent(new MapDependent(DataDictionary.CALCULATIONID, calculation.getOrMakeProperty("Energy"),
				new PartRef[] { calculation.addNewPart() }));
		double[] energies = { 5, 3, 4, 1, 2 };
		for (double energy : energies) {
			MapFrame frame = new MapFrame(4);
			frame.addValue(energy / 10);
			frame.addValue(0);
			frame.addValue(0);
			frame.addValue(energy);
			map.addCACheMapFrame(frame);
		}
		map.write(cs, mapFile);

		MapProcessor processor = new MapProcessor(mapFile);
		assertEquals(2, processor.findMinima(0).size());
		assertEquals(3.0, processor.valueAtPosition(new int[] { 1 }, 0), 1e-12);
		assertEquals(1.0, processor.valueAtPosition(new int[] { 3 }, 0), 1e-12);
		try (WELVITIXMap back = new WELVITIXMap(mapFile)) {
			back.setChemicalSampleToMapFrame(back.getFrame(3));
			assertEquals(0.1, back.getChemicalSample().getAtomsTable().getAtomXYZ(0)[0], 1e-12);
		}

		ProjectItem saved = new ProjectItem(mapFile).addItem(new File(m_folder.getRoot(), "conformation_1.csf"));
		assertEquals(m_folder.getRoot().getAbsoluteFile(), saved.getFile().getParentFile());
	}

	/**
	 * Waters and methanols (their MD atom ids from the O): the radius of gyration of
	 * the second compound is a methanol's own (0.08447 nm by hand from its coordinates and masses).
	 */
	@Test
	public void radiusOfGyrationOfTheSecondCompound() throws Exception {
		RadiusOfGyration rg = new RadiusOfGyration(new WELVITIXMap(waterMethanolMap()), new RadiusOfGyrationSettings(1, 0, 0, 1));
		rg.calc((step, total, note) -> true);
		assertEquals(0.08447, rg.getResults().get(0).getYData().get("CH4O")[0], 1e-5);
	}

	/**
	 * The X-ray interference total of the waters and the methanols, whose O and H are
	 * one atom kind each, counts 5 O and 14 H as the map taken as one molecule kind does.
	 */
	@Test
	public void interferenceTotalOfCompoundsSharingElements() throws Exception {
		File mapFile = waterMethanolMap();
		double[][] totals = new double[2][];
		for (int i = 0; i < 2; i++) {
			WELVITIXMap map = new WELVITIXMap(mapFile);
			if (i == 1) {
				map.setMeta("KMol", "1");
			}
			InterferenceFunction f = new InterferenceFunction(map,
					new InterferenceFunctionSettings(1, 1, 1, 0.05, 7.0, 100, 1.5418, 1, 1, 1, true));
			f.calc((step, total, note) -> true);
			totals[i] = f.getResults().get(0).getYData().get("total");
		}
		org.junit.Assert.assertArrayEquals(totals[1], totals[0], 1e-9);
	}

	/** A minimum at the last conformer is found, and is the lowest. */
	@Test
	public void minimumAtTheLastTickIsFound() throws Exception {
		java.util.Vector<int[]> minima = energyMap(5, 3, 4, 2, 1).findMinima(0);
		assertEquals(2, minima.size());
		assertEquals(4, minima.get(0)[0]);
	}

	/** Two minima of equal energy are both listed, before the higher one. */
	@Test
	public void equalMinimaAreAllKept() throws Exception {
		java.util.Vector<int[]> minima = energyMap(1, 3, 1, 3, 2).findMinima(0);
		assertEquals(3, minima.size());
		assertEquals(4, minima.get(2)[0]);
	}

	/** An energy of exactly zero stays the dependent's minimum. */
	@Test
	public void zeroEnergyIsTheMinimum() throws Exception {
		org.junit.Assert.assertArrayEquals(new double[] { 0, 5 }, energyMap(0, 2, 5).getDependentMinAndMax(0), 1e-12);
	}

	/** A one-atom map over conformers 1 to n with the given energies; read back, the energy is its first dependent. */
	private MapProcessor energyMap(double... energies) throws Exception {
		ChemicalSample cs = new ChemicalSample();
		Atoms atoms = cs.getAtomsTable();
		PartRef[] refs = { atoms.addAtom(6, new double[] { 0, 0, 0 }, null, 0, AtomHybrid.Unknown_Hybrid) };
		WELVITIXMap map = new WELVITIXMap(new ChemSampSharedContainer(cs), WELVITIXMapMovieType.FIXED_CONTENT);
		map.addMapIndependentVariable(new MapIndependentVariable("Conformer", "noUnit", 1, energies.length, energies.length, false));
		map.addMapDependent(new MapDependent(DataDictionary.ATOMID, atoms.getOrMakeProperty("xyz_coordinates"), refs));
		SamplePart calculation = cs.getOrMakeSamplePart(DataDictionary.CALCULATIONID);
		DataDictionary.getInstance().addProperty(new SamplePropertyHeader("Energy", "kcal/mol", 4, 1, DataType.FLOAT));
		map.addMapDependent(new MapDependent(DataDictionary.CALCULATIONID, calculation.getOrMakeProperty("Energy"),
				new PartRef[] { calculation.addNewPart() }));
		for (double energy : energies) {
			MapFrame frame = new MapFrame(4);
			frame.addValue(0);
			frame.addValue(0);
			frame.addValue(0);
			frame.addValue(energy);
			map.addCACheMapFrame(frame);
		}
		File mapFile = new File(m_folder.getRoot(), "energies.map");
		map.write(cs, mapFile);
		return new MapProcessor(mapFile);
	}

	/** A .gro of 3 waters and 2 methanols (their atoms stored C H H H O H), interleaved, converted to a map. */
	private File waterMethanolMap() throws Exception {
		String[] lines = { "SOL     OW 0.000 0.000 0.000", "SOL    HW1 0.096 0.000 0.000", "SOL    HW2-0.024 0.093 0.000",
				"MOL      C 0.900 0.300 0.400", "MOL     H1 0.864 0.403 0.400", "MOL     H2 0.864 0.249 0.489",
				"MOL     H3 0.864 0.249 0.311", "MOL      O 1.043 0.300 0.400", "MOL     HO 1.075 0.390 0.400",
				"SOL     OW 0.500 0.900 0.800", "SOL    HW1 0.596 0.900 0.800", "SOL    HW2 0.476 0.993 0.800",
				"MOL      C 0.300 1.000 0.200", "MOL     H1 0.264 1.103 0.200", "MOL     H2 0.264 0.949 0.289",
				"MOL     H3 0.264 0.949 0.111", "MOL      O 0.443 1.000 0.200", "MOL     HO 0.475 1.090 0.200",
				"SOL     OW 1.200 0.200 1.200", "SOL    HW1 1.296 0.200 1.200", "SOL    HW2 1.176 0.293 1.200" };
		StringBuilder gro = new StringBuilder("mix t= 0.0\n21\n");
		for (int i = 0, res = 0; i < lines.length; i++) {
			res += lines[i].matches(".*( OW|  C) .*") ? 1 : 0;
			gro.append(String.format("%5d%s%5d%8s%8s%8s%n", res, lines[i].substring(0, 10), i + 1,
					lines[i].substring(10, 16), lines[i].substring(16, 22), lines[i].substring(22)));
		}
		File groFile = new File(m_folder.getRoot(), "mix.gro");
		java.nio.file.Files.write(groFile.toPath(), gro.append("   1.50000   1.50000   1.50000\n").toString().getBytes());
		File mapFile = new File(m_folder.getRoot(), "mix.map");
		assertNull(new GromacsGROReader().convertSimulation(groFile, null, mapFile));
		return mapFile;
	}

	/** A selection saved from an MD map counts its own atoms, not the source's NAtom. */
	@Test
	public void savedSelectionCountsItsOwnAtoms() throws Exception {
		File mapFile = new File(m_folder.getRoot(), "pair.map");
		WELVITIXMap map = carbonMonoxideMap();
		ChemicalSample cs = map.getChemicalSample();
		map.setMeta("NAtom", "2");
		MapFrame frame = new MapFrame(6);
		for (int i = 0; i < 6; i++) {
			frame.addValue(i == 3 ? 1.2 : 0);
		}
		map.addCACheMapFrame(frame);
		map.write(cs, mapFile);

		WELVITIXMap source = new WELVITIXMap(mapFile);
		ChemicalSample selection = new WELVITIXMap(mapFile).getChemicalSample();
		selection.delete(selection.getAtomsTable().getPartRef(1));
		File saved = new File(m_folder.getRoot(), "sel.map");
		new MapWriter().writeSelection(selection, java.util.Collections.singleton(cs.getAtomsTable().getPartRef(1)), source, saved);
		assertEquals(1, new WELVITIXMap(saved).getNAtom());
		assertEquals(2, source.getNAtom());
	}

	/** A new map of a sample of C at the origin and O 1.2 A along x, the atoms' coordinates its dependent. */
	private static WELVITIXMap carbonMonoxideMap() {
		ChemicalSample cs = new ChemicalSample();
		Atoms atoms = cs.getAtomsTable();
		PartRef[] refs = { atoms.addAtom(6, new double[] { 0, 0, 0 }, null, 0, AtomHybrid.Unknown_Hybrid),
				atoms.addAtom(8, new double[] { 1.2, 0, 0 }, null, 0, AtomHybrid.Unknown_Hybrid) };
		WELVITIXMap map = new WELVITIXMap(new ChemSampSharedContainer(cs), WELVITIXMapMovieType.FIXED_CONTENT);
		map.addMapDependent(new MapDependent(DataDictionary.ATOMID, atoms.getOrMakeProperty("xyz_coordinates"), refs));
		return map;
	}
}
