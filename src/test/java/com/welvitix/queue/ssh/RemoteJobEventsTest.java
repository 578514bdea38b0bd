package com.welvitix.queue.ssh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.commonplatform.iplugin.IComputeEngine;
import com.commonplatform.plugin.ProcedureEvent;
import com.commonplatform.plugin.ProcedureEventType;
import com.welvitix.procedure.ManagedProcedure;

import java.io.File;
import java.util.Map;

import org.junit.Test;

/**
 * Following a remote experiment: the server's state and output files are read as events, an
 * unfinished output line waits for the next poll, and the end of the run brings the result files.
 */
public class RemoteJobEventsTest {

    private static final String M = "@@WELVITIX@@";

    @Test
    @SuppressWarnings("unchecked")
    public void readsStatesOutputAndResults() {
        int[] cursor = new int[2];
        String first = M + "STATE\n1700000000000 SUBMITTED\n1700000001000 STARTED\n"
                + M + "OUTPUT\ncycle 1\ncycle 2 (hal" + M + "FILES\n\n" + M + "REASON\n\n" + M + "JOBID\n4711\n\n";
        ProcedureEvent[] events = WELVITIXOverSSHCalculationManager.readEvents("P1", first, cursor);
        assertEquals(3, events.length);
        assertEquals(ProcedureEventType.CE_SUBMITTED, events[0].getType());
        assertEquals(Integer.valueOf(4711), events[0].get(ManagedProcedure.QUEUE_JOB_ID));
        assertEquals(ProcedureEventType.CE_STARTED, events[1].getType());
        assertEquals("cycle 1", events[2].get(ProcedureEvent.STATUS_LOG));
        assertEquals(2, cursor[0]);
        assertEquals(1, cursor[1]);

        String second = M + "STATE\n1700000009000 FINISHED\n" + M + "OUTPUT\ncycle 2 (half done)\ndone\n"
                + M + "FILES\nCSF water.csf\nOUTPUT water.out\n\n" + M + "REASON\n\n" + M + "JOBID\n4711\n\n";
        events = WELVITIXOverSSHCalculationManager.readEvents("P1", second, cursor);
        assertEquals(3, events.length);
        assertEquals("cycle 2 (half done)", events[0].get(ProcedureEvent.STATUS_LOG));
        assertEquals("done", events[1].get(ProcedureEvent.STATUS_LOG));
        assertEquals(ProcedureEventType.CE_FINISHED, events[2].getType());
        Map<File, IComputeEngine.TransferrableFiles> files =
                (Map<File, IComputeEngine.TransferrableFiles>) events[2].get(ProcedureEvent.OUTPUT_FILES);
        assertEquals(IComputeEngine.TransferrableFiles.CSF, files.get(new File("water.csf")));
        assertEquals(IComputeEngine.TransferrableFiles.OUTPUT, files.get(new File("water.out")));
        assertEquals(3, cursor[0]);
        assertEquals(3, cursor[1]);
    }

    @Test
    public void aFailureCarriesItsReason() {
        String out = M + "STATE\n1700000009000 FAILED\n" + M + "OUTPUT\n" + M + "FILES\n\n"
                + M + "REASON\nMO-G stopped: SCF did not converge" + "\n" + M + "JOBID\n\n";
        ProcedureEvent[] events = WELVITIXOverSSHCalculationManager.readEvents("P2", out, new int[2]);
        assertEquals(1, events.length);
        assertEquals(ProcedureEventType.CE_FAILED, events[0].getType());
        assertTrue(((String) events[0].get(ProcedureEvent.REASON)).contains("did not converge"));
    }
}
