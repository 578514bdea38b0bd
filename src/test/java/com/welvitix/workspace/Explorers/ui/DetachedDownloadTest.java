package com.welvitix.workspace.Explorers.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.commonplatform.iplugin.IComputeEngine;
import com.commonplatform.iplugin.IRemoteCalculationManager;
import com.commonplatform.plugin.EngineInfo;
import com.commonplatform.plugin.ProcedureEvent;
import com.commonplatform.plugin.ProcedureEventType;
import com.commonplatform.plugin.ProcedureState;
import com.commonplatform.plugin.RemoteProcedureListener;
import com.commonplatform.plugin.StateDate;
import com.welvitix.procedure.CACheProcedure;
import com.welvitix.procedure.IndexElement;
import com.welvitix.procedure.ProcedureDispatcher;
import com.welvitix.procedure.ProcedureParams;
import com.welvitix.procedure.StandInInstall;

import java.io.File;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Procedure Explorer's Download of detached runs ends at once for a run the server
 * cancelled with its files discarded (nothing to download).
 */
public class DetachedDownloadTest {

    private static final String SERVER = "ssh://tester@discarded.example";

    private StandInInstall m_install;

    /** A server whose every job was cancelled with its files discarded. */
    private static class DiscardingServer implements IRemoteCalculationManager {
        @Override
        public EngineInfo[] getEnginesInfo() {
            return new EngineInfo[0];
        }

        @Override
        public Map<String, StateDate> getJobsStatus(String userName) {
            return Collections.singletonMap(s_id, new StateDate(ProcedureState.CANCELLED, new Date()));
        }

        @Override
        public ProcedureEvent[] getJobStatus(String id) {
            return new ProcedureEvent[] {new ProcedureEvent(null, id, ProcedureEventType.CE_CANCELLED)};
        }

        @Override
        public void getJobResults(String id, String localDir, RemoteProcedureListener listener,
                Map<File, IComputeEngine.TransferrableFiles> files) {
        }

        @Override
        public void submitJob(CACheProcedure procedure) {
        }

        @Override
        public void terminateJob(String id, IComputeEngine.TerminateMethod method) {
        }

        @Override
        public void removeRemoteFiles(String id) {
        }
    }

    private static String s_id;

    @Before
    public void setUp() throws Exception {
        m_install = new StandInInstall(new String[] {"StandIn"}, "TEST_REMOTE", "StandIn");
    }

    @After
    public void tearDown() throws Exception {
        m_install.close();
    }

    @Test(timeout = 120000)
    public void downloadOfARunCancelledWithDiscardEndsAtOnce() throws Exception {
        File sample = new File(m_install.root, "project/water.csf");
        StandInInstall.write(sample, "sample water\n");
        CACheProcedure proc = new CACheProcedure(new ProcedureParams(new String[] {sample.getAbsolutePath()},
                new IndexElement("TEST_REMOTE"), SERVER), IComputeEngine.TransferrableFiles.CSF);
        proc.setState(ProcedureState.DETACHED);
        s_id = proc.getID();
        ProcedureDispatcher.getInstance().addRemote(SERVER, new DiscardingServer());
        // as Procedure Explorer > Download starts it
        Thread download = new Thread(new ProcedureStatusUpdater(
                Collections.singletonMap(SERVER, Collections.singletonList(proc)), true, false, new javax.swing.JFrame()));
        download.setDaemon(true);
        download.start();
        download.join(40000);
        assertFalse("the download still waits after 40 s", download.isAlive());
        StandInInstall.waitDone(proc);
        assertEquals(ProcedureState.CANCELLED, proc.getState());
    }
}
