package com.welvitix.workspace.scripting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.commonplatform.iplugin.IComputeEngine;
import com.commonplatform.plugin.ProcedureState;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.procedure.CACheProcedure;
import com.welvitix.procedure.IndexElement;
import com.welvitix.procedure.ManagedProcedure;
import com.welvitix.procedure.ManagedProcedures;
import com.welvitix.procedure.MassiveProcedureProcessor;
import com.welvitix.procedure.ProcedureLibrary;
import com.welvitix.procedure.ProcedureParams;
import com.welvitix.procedure.StandInInstall;
import com.welvitix.scripting.BatchExperimentWorkdirOnlyCommand;
import com.welvitix.scripting.DebugModeCommand;
import com.welvitix.scripting.Script;
import com.welvitix.workspace.Explorers.ui.ProcedureExplorer;
import com.welvitix.workspace.Explorers.ui.ProcedureTableModel;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.actions.ExecuteBatchAction;
import com.welvitix.workspace.dialog.CACheGUIProcedure;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A batched experiment is written into a procedure script the way Create Script writes
 * it, the script is read back and replayed by the ScriptWorker (Run Script), which batches the
 * experiment again, and Execute Batch runs the batch to the end.
 */
public class BatchScriptTest {

    private StandInInstall m_install;

    @Before
    public void setUp() throws Exception {
        m_install = new StandInInstall(new String[] {"StandIn"}, "OG_MM-MM3", "StandIn");
        if (Workspace.getInstance() == null) {
            new Workspace();
        }
        if (ProcedureExplorer.getInstance() == null) {
            SwingUtilities.invokeAndWait(() -> ProcedureExplorer.initialize(null));
        }
    }

    @After
    public void tearDown() throws Exception {
        for (ManagedProcedure mp : ManagedProcedures.getInstance().getManagedProceduresSnapshot()) {
            if (mp.getChemicalSamplePath().startsWith(m_install.root.getPath())) {
                ProcedureTableModel.getInstance().removeProcedure(mp.getProcedure(), true);
            }
        }
        WELVITIXPreferences.setDebugModeEnabled(false);
        m_install.close();
    }

    @Test
    public void scriptedBatchIsReplayedAndExecuted() throws Exception {
        File project = new File(m_install.root, "project");
        File sample = new File(project, "mols/water.csf");
        StandInInstall.write(sample, "sample water\n");
        IndexElement ie = ProcedureLibrary.getCopy(0).getIndexElement("OG_MM-MM3");
        CACheProcedure batched = new CACheGUIProcedure(new ProcedureParams(new String[] {sample.getAbsolutePath()}, ie, "localhost"),
                IComputeEngine.TransferrableFiles.CSF);
        batched.setState(ProcedureState.BATCHED);
        ProcedureTableModel.getInstance().registerProcedure(batched);

        // Create Script: one command per batched experiment of the project
        Script script = new Script();
        script.append(new DebugModeCommand(true));
        for (ManagedProcedure mp : ManagedProcedures.getInstance().getBatchedProcedures()) {
            String path = mp.getProcedure().getChemicalSamplePath();
            if (path.startsWith(project.getPath())) {
                IndexElement sel = mp.getProcedure().getProcedureParams().getSelectedProcedure();
                script.append(new BatchExperimentWorkdirOnlyCommand(path.substring(project.getPath().length() + 1),
                        sel.getCategoryName(), sel.getPropertyName(), sel.getName(), "localhost", false));
            }
        }
        File scriptFile = new File(m_install.root, "batch.ssc");
        script.writeScript(scriptFile);
        ProcedureTableModel.getInstance().removeProcedure(batched, true);

        // Run Script
        Script replay = new Script();
        replay.parseScript(scriptFile);
        assertEquals(2, replay.getCommandCount());
        ScriptWorker worker = new ScriptWorker(null, replay, project.getPath());
        worker.execute();
        worker.get();
        // the worker hands its commands to the event thread in chunks, a little later
        CACheProcedure replayed = null;
        long wait = System.currentTimeMillis() + 5000;
        while (replayed == null && System.currentTimeMillis() < wait) {
            SwingUtilities.invokeAndWait(() -> { });
            for (ManagedProcedure mp : ManagedProcedures.getInstance().getBatchedProcedures()) {
                if (mp.getChemicalSamplePath().equals(sample.getAbsolutePath())) {
                    replayed = mp.getProcedure();
                }
            }
            Thread.sleep(20);
        }
        assertTrue(WELVITIXPreferences.isDebugModeEnabled());
        assertNotNull("the script batched the experiment again", replayed);
        assertEquals("OG_MM-MM3", replayed.getLibraryID());

        // Execute Batch
        new ExecuteBatchAction("Execute Batch", null, null, null).actionPerformed(null);
        StandInInstall.waitDone(replayed);
        assertEquals(replayed.getMessage(), ProcedureState.FINISHED, replayed.getState());
        assertTrue(FileUtils.readFileToString(sample, StandardCharsets.UTF_8).contains("# optimized"));
        long end = System.currentTimeMillis() + 10000;
        while (MassiveProcedureProcessor.getCurrentInstance(null) != null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        List<ManagedProcedure> left = ManagedProcedures.getInstance().getBatchedProcedures();
        for (ManagedProcedure mp : left) {
            assertTrue(!mp.getChemicalSamplePath().equals(sample.getAbsolutePath()));
        }
    }
}
