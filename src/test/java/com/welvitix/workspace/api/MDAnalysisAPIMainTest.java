package com.welvitix.workspace.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import com.commonplatform.dataio.MoleculeIO;
import com.commonplatform.dataio.WELVITIXMap;
import com.commonplatform.dataio.api.CreateMapAPI;
import com.commonplatform.dataio.api.MapDependentCustomInfo;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.IMap;
import com.welvitix.chemicalsample.MDBox;
import com.welvitix.chemicalsample.MapDependent;
import com.welvitix.chemicalsample.MapFrame;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.procedure.WELVITIXMapMovieType;
import com.welvitix.window.ChemSampSharedContainer;

/**
 * MDAnalysisAPI.main needs no licence; it looks for simulation folders (*.map) in the
 * work folder and skips a *.map entry that is not a folder. On a map of the NaCl cell made as
 * CreateMapAPI makes one (behind its scripting licence), with the ions moving, it writes the mean
 * square displacement of Na and of Cl in picoseconds, the density distribution and the pair
 * correlation.
 */
public class MDAnalysisAPIMainTest {

    @Test
    public void mainSkipsWhatIsNotASimulationFolder() throws Exception {
        File dir = Files.createTempDirectory("api68").toFile();
        try {
            File workdir = new File(dir, "work");
            FileUtils.writeStringToFile(new File(workdir, "loose.map"), "not a folder\n", "UTF-8");
            ApiProgram run = ApiProgram.run(MDAnalysisAPI.class, dir, workdir.getPath());
            assertEquals(run.output, 0, run.exitCode);
            assertTrue(run.output, run.output.contains("This is not a folder, skipping"));
            assertTrue(run.output, run.output.contains("0 simulations will be analyzed."));
        } finally {
            FileUtils.deleteDirectory(dir);
        }
    }

    @Test
    public void analysesOfATwoKindTrajectory() throws Exception {
        File dir = Files.createTempDirectory("api68").toFile();
        try {
            File simulation = new File(dir, "work/run.map/NaCl.map");
            simulation.getParentFile().mkdirs();
            ChemicalSample cs = MoleculeIO.createChemicalSample(new File("install/StartupProject/NaCl cell.csf").getAbsolutePath());
            MDBox box = CreateMapAPI.set_mdbox_origin(cs, CreateMapAPI.MDBoxOrigin.MAT_EXP);
            // as CreateMapAPI.convert_to_map makes it once the licence is checked
            WELVITIXMap map = new WELVITIXMap(new ChemSampSharedContainer(cs), WELVITIXMapMovieType.FIXED_CONTENT);
            map.setSource(IMap.Source.SIM);
            map.setMeta(WELVITIXMap.META_LATTICE, "true");
            map.setMeta(WELVITIXMap.META_INITIAL_CONFIG, "true");
            CreateMapAPI.set_time_axis(map, 0, 0.02, 21);
            MapDependentCustomInfo temperature = new MapDependentCustomInfo("Temperature", "K");
            MapDependent temperatureDependent = CreateMapAPI.add_map_dependent(map, temperature);
            MapDependent cell = CreateMapAPI.add_map_dependent(map, CreateMapAPI.H_MATRIX);
            MapDependent coordinates = CreateMapAPI.add_map_dependent(map, CreateMapAPI.XYZ_COORDINATES_LATTICE);
            Double[][] lattice = CreateMapAPI.read_coordinates(cs, true);
            for (int f = 0; f < 21; f++) {
                MapFrame frame = CreateMapAPI.create_data_frame(map);
                CreateMapAPI.set_data(map, frame, temperatureDependent, 300.0, temperature);
                CreateMapAPI.set_data(map, frame, cell, CreateMapAPI.get_h_matrix(box.getA(), box.getB(), box.getC(),
                        box.getAlpha(), box.getBeta(), box.getGamma()), CreateMapAPI.H_MATRIX);
                for (int i = 0; i < lattice.length; i++) {
                    // each ion drifts along its own direction, staying inside the cell
                    lattice[i][i % 3] = 0.1 + 0.004 * f * (1 + i % 2);
                }
                CreateMapAPI.set_data(map, frame, coordinates, lattice, CreateMapAPI.XYZ_COORDINATES_LATTICE);
                CreateMapAPI.add_data_frame(map, frame);
            }
            map.write(null, simulation);

            ApiProgram run = ApiProgram.run(MDAnalysisAPI.class, dir, simulation.getParentFile().getParent());
            assertEquals(run.output, 0, run.exitCode);
            String msd = FileUtils.readFileToString(new File(simulation.getParentFile(), "Mean Square Displacementmap.msd"), "UTF-8");
            assertTrue(msd, msd.contains("\nNa\n") && msd.contains("\nCl\n"));
            String[] second = msd.substring(msd.indexOf("\nCl\n") + 4).split("\n")[1].trim().split("\\s+");
            assertEquals("1 fs between frames", 0.001, Double.parseDouble(second[0]), 1e-9);
            assertTrue(msd, Double.parseDouble(second[1]) > 0);
            String pcf = FileUtils.readFileToString(new File(simulation.getParentFile(), "Pair Correlation Functionmap.pcf"), "UTF-8");
            assertTrue(pcf, pcf.contains("Na - Cl"));
            assertTrue(new File(simulation.getParentFile(), "Density Distributionmap.dd").isFile());
        } finally {
            FileUtils.deleteDirectory(dir);
        }
    }
    /**
     * A NaCl map of Cartesian coordinates whose cell is only in its sample (no H_MATRIX,
     * no meta H), the ions shaking about their sites: the pair correlation uses that cell, so
     * Na - Cl peaks near 2.8 A and no pair lies closer than 2 A.
     */
    @Test
    public void pairCorrelationInTheCellOfTheSample() throws Exception {
        File dir = Files.createTempDirectory("api68").toFile();
        try {
            File simulation = new File(dir, "work/run.map/NaCl.map");
            simulation.getParentFile().mkdirs();
            ChemicalSample cs = MoleculeIO.createChemicalSample(new File("install/StartupProject/NaCl cell.csf").getAbsolutePath());
            Atoms atoms = cs.getAtomsTable();
            PartRef[] refs = new PartRef[atoms.size()];
            for (int i = 0; i < refs.length; i++) {
                refs[i] = atoms.getPartRef(i);
            }
            WELVITIXMap map = new WELVITIXMap(new ChemSampSharedContainer(cs), WELVITIXMapMovieType.FIXED_CONTENT);
            CreateMapAPI.set_time_axis(map, 0, 0.02, 21);
            map.addMapDependent(new MapDependent(DataDictionary.ATOMID, atoms.getOrMakeProperty("xyz_coordinates"), refs));
            Random random = new Random(5);
            for (int f = 0; f < 21; f++) {
                MapFrame frame = new MapFrame(3 * refs.length);
                for (int i = 0; i < refs.length; i++) {
                    for (double x : atoms.getAtomXYZ(i)) {
                        frame.addValue(x + 0.08 * random.nextGaussian());
                    }
                }
                map.addCACheMapFrame(frame);
            }
            map.write(null, simulation);

            ApiProgram run = ApiProgram.run(MDAnalysisAPI.class, dir, simulation.getParentFile().getParent());
            assertEquals(run.output, 0, run.exitCode);
            String pcf = FileUtils.readFileToString(new File(simulation.getParentFile(), "Pair Correlation Functionmap.pcf"), "UTF-8");
            String label = "";
            double peak = 0;
            double peakAt = 0;
            for (String line : pcf.split("\n")) {
                String[] t = line.trim().split("\\s+");
                if (line.contains(" - ") || line.equals("total")) {
                    label = line;
                } else if (t.length == 3 && !t[1].equals("NaN") && Double.parseDouble(t[1]) > 0) {
                    double r = Double.parseDouble(t[0]);
                    assertTrue(label + " at " + r + " A", r >= 2);
                    if (label.equals("Na - Cl") && Double.parseDouble(t[1]) > peak) {
                        peak = Double.parseDouble(t[1]);
                        peakAt = r;
                    }
                }
            }
            assertEquals(pcf, 2.75, peakAt, 0.2);
        } finally {
            FileUtils.deleteDirectory(dir);
        }
    }
}
