package com.welvitix.workspace.api;

import static org.junit.Assert.assertEquals;

import com.commonplatform.iplugin.IRemoteCalculationManager;
import com.welvitix.CredentialsManager;
import com.welvitix.Protocol;
import com.welvitix.procedure.ManagedProcedure;
import com.welvitix.procedure.ManagedProcedures;
import com.welvitix.procedure.RemoteCalculationManagerFactory;
import com.welvitix.procedure.StandInInstall;
import com.welvitix.queue.ssh.LocalSSHServer;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * An experiment of a script folder submitted to a queue server keeps the job number
 * the queue gave it, which CalculationsAPI.submitRemotely prints ("as job N").
 */
public class QueuedSubmitTest {

    private StandInInstall m_install;

    @Before
    public void setUp() throws Exception {
        m_install = new StandInInstall(new String[] {"StandIn"}, "OG_MM-MM3", "StandIn");
    }

    @After
    public void tearDown() throws Exception {
        m_install.close();
    }

    @Test(timeout = 60000)
    public void queuedExperimentKeepsItsJobNumber() throws Exception {
        File workdir = new File(m_install.root, "work");
        String sample = new File(workdir, "water.csf").getPath();
        StandInInstall.write(new File(sample), "sample water\n");
        CreateExperimentAPI.createGeneralExperiment(CreateExperimentAPI.setupWorkdir(sample), sample, "OG_MM-MM3");
        File home = new File(m_install.root, "home");
        try (LocalSSHServer server = new LocalSSHServer(home)) {
            // the queue's submit command of the server: it starts the job and prints its number
            File qsub = new File(home, "WELVITIX_server/qsub.sh");
            StandInInstall.write(qsub, "#!/bin/sh\n./welvitix submit \"$1\" > /dev/null && echo 4242.head\n");
            qsub.setExecutable(true);
            CredentialsManager.getInstance().getCredentials(Protocol.STRICTQUEUE, LocalSSHServer.LOGIN, server.getHost(),
                    LocalSSHServer.PASSWORD, null, null, false);
            IRemoteCalculationManager rcm = RemoteCalculationManagerFactory.get("strictqueue://" + LocalSSHServer.LOGIN + "@" + server.getHost());
            // as CalculationsAPI.submitRemotely submits, after its licence check
            ManagedProcedure manProc = new ManagedProcedures(workdir).getManagedProceduresSnapshot().iterator().next();
            rcm.submitJob(manProc.getProcedure());
            assertEquals(4242, manProc.getQueueJobID());
        }
    }
}
