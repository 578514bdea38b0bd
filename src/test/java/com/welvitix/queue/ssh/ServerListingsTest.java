package com.welvitix.queue.ssh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.commonplatform.plugin.EngineInfo;
import com.commonplatform.plugin.ProcedureState;
import com.welvitix.queue.Job;

import org.junit.Test;

/**
 * What the server status check reads out of the server's answers: the work folder listing, the
 * queue and the engines.
 */
public class ServerListingsTest {

    @Test
    public void listsTheWorkFolder() {
        String ls = "total 12\n"
                + "drwxr-xr-x 2 alice users 4096 12-14 15:30 P1abc-1234\n"
                + "-rw-r--r-- 1 alice users  120 12-14 15:31 welvitix.out\n"
                + "drwxr-xr-x 2 alice users 4096 12-14 15:32 my job\n";
        ListDirResult ldr = new ListDirResult(new ExecResult("ls -l", ls, "", 0));
        assertEquals(3, ldr.getItemCount());
        assertTrue(ldr.getItem("P1abc-1234").isDirectory());
        assertFalse(ldr.getItem("welvitix.out").isDirectory());
        assertEquals(120, ldr.getItem("welvitix.out").getSize());
        assertTrue(ldr.getItem("my job").isDirectory());
        assertNull(ldr.getItem("welvitix.err"));
        assertEquals(0, new ListDirResult(new ExecResult("ls -l", "", "No such file", 2)).getItemCount());
    }

    @Test
    public void recognisesPBSAndSlurmQueues() {
        String pbs = "Job ID                    Name             User            Time Use S Queue\n"
                + "------------------------- ---------------- --------------- -------- - -----\n"
                + "4711.head                 welvitix         alice           00:01:02 R plgrid\n"
                + "4712.head                 welvitix         alice           0        Q plgrid\n";
        QStatResult q = new QStatResult(new ExecResult("qstat", pbs, "", 0));
        assertEquals(2, q.getJobCount());
        Job running = q.getJob(4711);
        assertEquals(Job.Scheduler.PBS, running.getRecognizedScheduler());
        assertEquals(ProcedureState.STARTED, running.getState());
        assertEquals(ProcedureState.SUBMITTED, q.getJob(4712).getState());
        assertEquals("alice", running.getUser());

        String slurm = "JOBID PARTITION     NAME     USER ST       TIME  NODES NODELIST(REASON)\n"
                + "  815     batch welvitix    alice PD       0:00      1 (Resources)\n";
        q = new QStatResult(new ExecResult("squeue", slurm, "", 0));
        assertEquals(1, q.getJobCount());
        assertEquals(Job.Scheduler.SLURM, q.getJobs().get(0).getRecognizedScheduler());
        assertEquals(ProcedureState.SUBMITTED, q.getJobs().get(0).getState());
        assertTrue(SSHToolbox.aggregateMessages(q, true).endsWith("exit status 0"));
    }

    @Test
    public void readsTheEnginesOfTheServer() {
        String out = "MO-G\t8\tMPI\tsemi-empirical\nMD-ME Analysis\t1\tSERIAL\tanalysis\n";
        EngineInfo[] engines = new QueryEnginesResult(new ExecResult("./welvitix engines", out, "", 0)).getEnginesInfo();
        assertEquals(2, engines.length);
        assertEquals("MO-G", engines[0].getEngineName());
        assertEquals(8, engines[0].getMaxProcesses());
        assertEquals(EngineInfo.ParallelStatus.MPI, engines[0].getParallelStatus());
        assertEquals("MD-ME Analysis", engines[1].getEngineName());
    }
}
