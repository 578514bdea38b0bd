package com.welvitix.workspace.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.commonplatform.plugin.ProcedureData;
import com.commonplatform.plugin.ProcedureState;
import com.commonplatform.plugin.Procedures;
import com.welvitix.Util;
import com.welvitix.install.KnownEngines;
import com.welvitix.procedure.CACheProcedure;
import com.welvitix.procedure.ProcedureDispatcher;
import com.welvitix.procedure.StandInInstall;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Run Single Engine, the steps RunEngineAction takes after its dialogs: the engine's
 * single-step procedure is extracted into the experiment environment, its settings file (as
 * edited) is copied with the procedure into a fresh work folder beside the sample, and the
 * experiment built from that folder runs with the edited settings (its step names a stand-in
 * engine that needs no interface licence; MO-G itself is refused in demo mode).
 */
public class RunSingleEngineTest {

    private StandInInstall m_install;
    private File m_procFolder;

    @Before
    public void setUp() throws Exception {
        m_install = new StandInInstall(new String[] {"StandIn"}, "OG_MO-G-AM1", "StandIn");
    }

    @After
    public void tearDown() throws Exception {
        if (m_procFolder != null) {
            FileUtils.deleteDirectory(m_procFolder);
        }
        m_install.close();
    }

    @Test
    public void singleStepProcedureRunsWithEditedSettings() throws Exception {
        String engineName = KnownEngines.MO_G.getName();
        assertTrue(RunEngineUtility.isRunSingleEngineProcedureAvailable(engineName));
        // a folder left by an earlier run is reused as it is: start from a fresh extraction
        FileUtils.deleteDirectory(RunEngineUtility.getProcedureFolder(engineName));
        m_procFolder = RunEngineUtility.getProcedureFolder(engineName);
        File procedureFile = Procedures.findFile(m_procFolder, "xml");
        ProcedureData data = Procedures.parseProcedure(procedureFile);
        assertEquals("OG_MO-G-AM1", data.getProcedureID());
        File settings = new File(m_procFolder, data.getSteps()[0].getFiles().iterator().next());
        assertTrue(settings.isFile());
        // what the settings editor saves
        FileUtils.writeStringToFile(settings, "method = edited\n", StandardCharsets.UTF_8);

        File csFile = new File(m_install.root, "project/water.csf");
        StandInInstall.write(csFile, "sample water\n");
        File tmpFolder = Util.createUniqueFile(csFile, "tmp");
        Procedures.retrieveProcedure(engineName, m_procFolder.getAbsolutePath(), m_install.install, tmpFolder);
        FileUtils.copyFileToDirectory(csFile, tmpFolder);
        CACheProcedure proc = new CACheProcedure(tmpFolder, csFile);
        ProcedureDispatcher.getInstance().runProcedure(proc, false);
        StandInInstall.waitDone(proc);

        assertEquals(proc.getMessage(), ProcedureState.FINISHED, proc.getState());
        assertTrue(FileUtils.readFileToString(csFile, StandardCharsets.UTF_8).contains("# optimized"));
        String out = FileUtils.readFileToString(new File(Util.getIODir(csFile, false), "water.out"), StandardCharsets.UTF_8);
        assertTrue(out, out.contains("StandIn output"));
    }

    @Test
    public void failedExtractionIsTriedAgain() throws Exception {
        String engineName = KnownEngines.MO_G.getName();
        m_procFolder = RunEngineUtility.getProcedureFolder(engineName);
        FileUtils.deleteDirectory(m_procFolder);
        // the procedure archive cannot be read once; the next call extracts the procedure
        File zip = new File(m_install.install, "Procedure Library/Procedures.zip");
        File away = new File(m_install.root, "Procedures.zip");
        FileUtils.moveFile(zip, away);
        try {
            RunEngineUtility.getProcedureFolder(engineName);
            fail("extracted without the procedure archive");
        } catch (Exception expected) {
        }
        FileUtils.moveFile(away, zip);
        assertTrue(Procedures.findFile(RunEngineUtility.getProcedureFolder(engineName), "xml").isFile());
    }
}
