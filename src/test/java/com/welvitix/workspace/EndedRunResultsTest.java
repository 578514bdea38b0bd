package com.welvitix.workspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.commonplatform.dataio.InstalledFormats;
import com.commonplatform.dataio.MoleculeIO;
import com.commonplatform.iplugin.IComputeEngine;
import com.commonplatform.plugin.ProcedureState;
import com.welvitix.CACheFileType;
import com.welvitix.Util;
import com.welvitix.procedure.CACheProcedure;
import com.welvitix.procedure.ProcedureDispatcher;
import com.welvitix.procedure.ProcedureLibrary;
import com.welvitix.procedure.ProcedureParams;
import com.welvitix.procedure.StandInInstall;
import com.welvitix.workspace.Explorers.ui.ProcedureTableModel;
import com.welvitix.workspace.api.WorkspaceAPI;

import java.io.File;

import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A local run that ends other than finishing still brings back what it wrote. Stopped
 * with "return the results", the returned structure is shown in the sample's open window and its
 * map comes back beside the sample to be opened; a failed run brings its files back to be
 * registered.
 */
public class EndedRunResultsTest {

    private StandInInstall m_install;
    private File m_project;

    @Before
    public void setUp() throws Exception {
        StartedWorkspace.get();
        m_install = new StandInInstall(new String[] {"StandIn"}, "OG_STOPPED", "StandIn", "OG_FAILING", "StandIn");
        // the map window's Analyze menu lists the installed Tabulator procedures
        try (java.util.zip.ZipFile installed = new java.util.zip.ZipFile("install/Procedure Library/Procedures.zip")) {
            FileUtils.copyInputStreamToFile(installed.getInputStream(installed.getEntry("index_tab.xml")),
                    new File(m_install.install, "Procedure Library/index_tab.xml"));
        }
        m_project = new File(m_install.root, "project");
        File returned = new File(m_install.root, "returned");
        StandInInstall.write(new File(returned, "ammonia.xyz"), "4\nammonia\nN 0 0 0\nH 1.0 0 0\nH -0.33 0.94 0\nH -0.33 -0.47 0.82\n");
        assertTrue(WorkspaceAPI.importSamples(new String[] {new File(returned, "ammonia.xyz").getPath()}, returned.getPath(), true, true));
        File map = new File(returned, "ammonia.map");
        InstalledFormats.getMoleculeWriter(CACheFileType.MAP).write(
                MoleculeIO.createChemicalSample(new File(returned, "ammonia.csf").getPath()), map.getPath());
        // the engine writes the returned structure and a log; stopped, it says so, then writes them and a map
        // (as the engine stand-in's awk, it ends when its output cannot be written)
        String write = "cp '" + new File(returned, "ammonia.csf").getAbsolutePath() + "' \"$2\"\n";
        StandInInstall.write(new File(m_install.install, "Plugins/StandIn/standin.sh"), "#!/bin/sh\necho started\n"
                + "echo 'engine log' > engine.log\n"
                + "if grep -q OG_FAILING \"$1\"; then " + write + "echo 'bad geometry'; exit 2; fi\n"
                + "while [ ! -f STOP ]; do sleep 0.1; done\necho 'stop requested'; sleep 1; echo 'writing the results' || exit 3\n"
                + write + "cp '" + map.getAbsolutePath() + "' \"${2%.*}.map\"\n");
    }

    @After
    public void tearDown() throws Exception {
        SwingUtilities.invokeAndWait(SpreadsheetImportOpenTest::closeDocuments);
        m_install.close();
    }

    private CACheProcedure run(String procedureID, String path, boolean silent) throws Exception {
        CACheProcedure proc = new CACheProcedure(new ProcedureParams(new String[] {path},
                ProcedureLibrary.getCopy(0).getIndexElement(procedureID), "localhost"), IComputeEngine.TransferrableFiles.CSF);
        proc.setSpecialRequest(CACheProcedure.SpecialRequest.SILENT_CALCULATIONS, silent);
        ProcedureTableModel.getInstance().registerProcedure(proc);
        ProcedureDispatcher.getInstance().runProcedure(proc, true);
        return proc;
    }

    private String water() throws Exception {
        StandInInstall.write(new File(m_project, "water.xyz"), "3\nwater\nO 0 0 0\nH 0.96 0 0\nH -0.24 0.93 0\n");
        assertTrue(WorkspaceAPI.importSamples(new String[] {new File(m_project, "water.xyz").getPath()}, m_project.getPath(), true, true));
        return new File(m_project, "water.csf").getAbsolutePath();
    }

    @Test(timeout = 120000)
    public void runStoppedWithReturnShowsTheReturnedStructure() throws Exception {
        Workspace ws = Workspace.getInstance();
        String path = water();
        SwingUtilities.invokeAndWait(() -> ws.openChemicalSampleInThread(path));
        CACheProcedure proc = run("OG_STOPPED", path, false);
        // the engine runs (it has written its log)
        while (!new File(proc.getWorkDir(), "engine.log").exists()) {
            Thread.sleep(50);
        }
        // as Procedure Status > Stop with "return the results" ends it
        proc.setReturnOutputFiles(true);
        ProcedureDispatcher.getInstance().terminateProcedure(proc, IComputeEngine.TerminateMethod.STOP_AND_RETURN_FILES);
        StandInInstall.waitDone(proc);
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(ProcedureState.CANCELLED, proc.getState());
        assertEquals("the window shows the returned structure", 4,
                ws.getOpenChemicalSampleDocument(path).getChemicalSample().getAtomsTable().size());
        assertEquals("its map comes back into the sample's map folder", new File(new File(m_project, "water.map"), "water.map"),
                proc.getAutoOpenItems().get(0));
    }

    @Test(timeout = 120000)
    public void failedRunBringsBackWhatItWrote() throws Exception {
        CACheProcedure proc = run("OG_FAILING", water(), true);
        StandInInstall.waitDone(proc);
        assertEquals(ProcedureState.FAILED, proc.getState());
        File log = new File(Util.getIODir(new File(m_project, "water.csf"), false), "engine.log");
        assertTrue("the engine's log is brought back", log.isFile());
        assertTrue("and registered", proc.getNewItems().size() > 0);
    }
}
