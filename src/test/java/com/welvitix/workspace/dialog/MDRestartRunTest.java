package com.welvitix.workspace.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.commonplatform.dataio.MoleculeIO;
import com.commonplatform.dataio.WELVITIXMap;
import com.commonplatform.iplugin.IComputeEngine;
import com.commonplatform.plugin.ProcedureState;
import com.welvitix.KnownProcedures;
import com.welvitix.Util;
import com.welvitix.chemicalsample.AtomHybrid;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.MapDependent;
import com.welvitix.chemicalsample.MapFrame;
import com.welvitix.chemicalsample.MapIndependentVariable;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.procedure.CACheProcedure;
import com.welvitix.procedure.ProcedureDispatcher;
import com.welvitix.procedure.ProcedureLibrary;
import com.welvitix.procedure.ProcedureParams;
import com.welvitix.procedure.StandInInstall;
import com.welvitix.procedure.WELVITIXMapMovieType;
import com.welvitix.window.ChemSampSharedContainer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * An MD-ME restart. The Run dialog makes an MDRestartProcedure for the restart id; it
 * takes the restart file of the sample's previous MD map (the newest in its map folder) into the
 * work folder (MD-ME.rst), for a first and a second restart (not a selection saved in that folder), and,
 * for a map in Cartesian coordinates, sets toCartesian = 1 in the MD-ME settings; the run then
 * finishes with the engine stand-in (a step that needs no interface licence).
 */
public class MDRestartRunTest {

    private StandInInstall m_install;

    @Before
    public void setUp() throws Exception {
        m_install = new StandInInstall(new String[] {"StandIn"}, KnownProcedures.MDME.MD_RESTART.getProcedureID(), "StandIn");
    }

    @After
    public void tearDown() throws Exception {
        m_install.close();
    }

    @Test
    public void restartTakesThePreviousRunsRestartFile() throws Exception {
        File project = new File(m_install.root, "project");
        project.mkdirs();
        ChemicalSample cs = new ChemicalSample();
        Atoms atoms = cs.getAtomsTable();
        PartRef[] refs = {atoms.addAtom(6, new double[] {0, 0, 0}, null, 0, AtomHybrid.Unknown_Hybrid),
            atoms.addAtom(8, new double[] {1.2, 0, 0}, null, 0, AtomHybrid.Unknown_Hybrid)};
        WELVITIXMap map = new WELVITIXMap(new ChemSampSharedContainer(cs), WELVITIXMapMovieType.FIXED_CONTENT);
        map.addMapIndependentVariable(new MapIndependentVariable("Time", "ps", 0.0, 2, 0.1, false));
        map.addMapDependent(new MapDependent(DataDictionary.ATOMID, atoms.getOrMakeProperty("xyz_coordinates"), refs));
        for (int f = 0; f < 2; f++) {
            MapFrame frame = new MapFrame(6);
            for (double v : new double[] {0, 0, 0, 1.2 + 0.1 * f, 0, 0}) {
                frame.addValue(v);
            }
            map.addCACheMapFrame(frame);
        }
        // the previous run's map in the sample's map folder, its restart file in the .io folder
        new File(project, "co.map").mkdirs();
        MoleculeIO.write(cs, new File(project, "co.map/co.map").getPath());
        StandInInstall.write(new File(project, "co.io/co.rst"), "restart of the previous run\n");
        File sample = new File(project, "co.csf");
        StandInInstall.write(sample, "sample co\n");

        ProcedureParams params = new ProcedureParams(new String[] {sample.getAbsolutePath()},
                ProcedureLibrary.getRawCopy(0).getIndexElement(KnownProcedures.MDME.MD_RESTART.getProcedureID()), "localhost");
        CACheProcedure proc = new MDRestartProcedure(params);
        File work = proc.getWorkDir();
        assertEquals("restart of the previous run\n", FileUtils.readFileToString(new File(work, "MD-ME.rst"), StandardCharsets.UTF_8));
        String settings = FileUtils.readFileToString(new File(work, "StandIn.set"), StandardCharsets.UTF_8);
        assertTrue(settings, settings.matches("(?s).*toCartesian\\s*=\\s*1.*"));

        ProcedureDispatcher.getInstance().runProcedure(proc, false);
        StandInInstall.waitDone(proc);
        assertEquals(proc.getMessage(), ProcedureState.FINISHED, proc.getState());

        // a second restart takes the map and restart file the first restart brought back
        File returned = new File(m_install.root, "returned");
        new File(project, "co.map/co.map").setLastModified(System.currentTimeMillis() - 60000);
        new File(project, "co.io/co.rst").setLastModified(System.currentTimeMillis() - 60000);
        FileUtils.copyFile(new File(project, "co.map/co.map"), new File(returned, "co.map"), false);
        StandInInstall.write(new File(returned, "MD-ME.rst"), "restart of the first restart\n");
        Map<File, IComputeEngine.TransferrableFiles> results = new HashMap<File, IComputeEngine.TransferrableFiles>();
        results.put(new File(returned, "co.map"), IComputeEngine.TransferrableFiles.MAPFILE);
        results.put(new File(returned, "MD-ME.rst"), IComputeEngine.TransferrableFiles.OUTPUT);
        proc.transferResults(false, results, new File(project, "co").getPath(), proc.getResultTransfer());
        assertTrue(new File(project, "co.map/co_1.map").isFile());
        // a selection saved from it there since (Save Selection As) is no run's map
        File selection = new File(project, "co.map/co_1_sel.map");
        FileUtils.copyFile(new File(project, "co.map/co_1.map"), selection);
        selection.setLastModified(System.currentTimeMillis() + 60000);
        assertEquals(new File(project, "co.map/co_1.map"), Util.getPreviousMap(sample));
        work = new MDRestartProcedure(params).getWorkDir();
        assertEquals("restart of the first restart\n", FileUtils.readFileToString(new File(work, "MD-ME.rst"), StandardCharsets.UTF_8));
    }
}
