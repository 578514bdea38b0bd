package com.welvitix.workspace.Explorers.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.commonplatform.iplugin.IComputeEngine;
import com.commonplatform.plugin.ProcedureState;
import com.welvitix.procedure.CACheProcedure;
import com.welvitix.procedure.ManagedProcedures;
import com.welvitix.procedure.ProcedureDispatcher;
import com.welvitix.procedure.ProcedureLibrary;
import com.welvitix.procedure.ProcedureParams;
import com.welvitix.procedure.StandInInstall;
import com.welvitix.workspace.ProcedureStatusView;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.dialog.CACheGUIProcedure;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The Procedure Explorer's list of experiments. A failed experiment stays listed with its
 * state; Restart removes it and runs a duplicate (ProcedureStatusView.duplicate, as the
 * explorer's retry does), which finishes; Remove delists it, deletes its work folder and the
 * stored list no longer holds it.
 */
public class TrackExperimentsTest {

    private StandInInstall m_install;

    @Before
    public void setUp() throws Exception {
        m_install = new StandInInstall(new String[] {"StandIn"}, "OG_MM-MM3", "StandIn");
        // the engine fails while a file "broken" lies beside the sample
        StandInInstall.write(new File(m_install.install, "Plugins/StandIn/standin.sh"), "#!/bin/sh\n"
                + "if [ -f ../broken ]; then echo 'input is broken'; exit 2; fi\n"
                + "echo '# optimized' >> \"$2\"\necho done\n");
        if (Workspace.getInstance() == null) {
            new Workspace();
        }
    }

    @After
    public void tearDown() throws Exception {
        m_install.close();
    }

    private static int rowOf(CACheProcedure proc) {
        ProcedureTableModel model = ProcedureTableModel.getInstance();
        for (int i = 0; i < model.getRowCount(); i++) {
            if (model.getProcedureAtRow(i) == proc) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void failedExperimentIsRestartedAndRemoved() throws Exception {
        File sample = new File(m_install.root, "project/water.csf");
        StandInInstall.write(sample, "sample water\n");
        File broken = new File(sample.getParentFile(), "broken");
        StandInInstall.write(broken, "x");
        ProcedureParams params = new ProcedureParams(new String[] {sample.getAbsolutePath()},
                ProcedureLibrary.getCopy(0).getIndexElement("OG_MM-MM3"), "localhost");
        CACheProcedure proc = new CACheGUIProcedure(params, IComputeEngine.TransferrableFiles.CSF);
        ProcedureTableModel model = ProcedureTableModel.getInstance();
        model.registerProcedure(proc);
        ProcedureDispatcher.getInstance().runProcedure(proc, true);
        StandInInstall.waitDone(proc);
        assertEquals(ProcedureState.FAILED, proc.getState());
        int row = rowOf(proc);
        assertTrue(row >= 0);
        String status = String.valueOf(model.getValueAt(row, 4));
        assertTrue(status, status.startsWith(ProcedureState.FAILED.getDescription()) && status.contains("input is broken"));
        assertNotNull(ManagedProcedures.getInstance().getManagedProcedure(proc.getID()));

        // Restart, as the explorer's retry does
        broken.delete();
        model.removeProcedure(proc, true);
        assertEquals(-1, rowOf(proc));
        CACheProcedure again = ProcedureStatusView.duplicate(proc);
        model.registerProcedure(again);
        ProcedureDispatcher.getInstance().runProcedure(again, true);
        StandInInstall.waitDone(again);
        assertEquals(again.getMessage(), ProcedureState.FINISHED, again.getState());
        assertTrue(rowOf(again) >= 0);

        // Remove
        File workDir = again.getWorkDir();
        model.removeProcedure(again, true);
        assertEquals(-1, rowOf(again));
        assertTrue(!workDir.exists());
        assertNull(ManagedProcedures.getInstance().getManagedProcedure(again.getID()));
    }
}
