package com.welvitix.procedure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.commonplatform.iplugin.IComputeEngine;
import com.commonplatform.iplugin.IRemoteCalculationManager;
import com.commonplatform.plugin.EngineInfo;
import com.commonplatform.plugin.ProcedureEvent;
import com.commonplatform.plugin.ProcedureEventType;
import com.commonplatform.plugin.ProcedureState;
import com.commonplatform.plugin.RemoteProcedureListener;
import com.commonplatform.plugin.StateDate;
import com.welvitix.CredentialsManager;
import com.welvitix.Protocol;
import com.welvitix.Util;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.queue.ssh.LocalSSHServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A procedure run on a server: the remote manager sends it, follows the server's events,
 * downloads the results, brings them back into the sample's folder and removes them from the
 * server.
 */
public class RemoteProcedureRunTest {

    private static final String SERVER = "ssh://tester@calc.example";

    private File m_root;
    private String m_oldCachePath;

    /** A server that runs every job at once and answers with its results. */
    private static class FakeServer implements IRemoteCalculationManager {
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        int lines = 1;

        @Override
        public EngineInfo[] getEnginesInfo() {
            return new EngineInfo[] {new EngineInfo("StandIn", 4, "remote", EngineInfo.ParallelStatus.MPI)};
        }

        @Override
        public Map<String, StateDate> getJobsStatus(String userName) {
            return new HashMap<String, StateDate>();
        }

        @Override
        public ProcedureEvent[] getJobStatus(String id) {
            calls.add("status");
            List<ProcedureEvent> events = new ArrayList<ProcedureEvent>();
            events.add(new ProcedureEvent(null, id, ProcedureEventType.CE_STARTED));
            for (int i = 0; i < lines; i++) {
                ProcedureEvent progress = new ProcedureEvent(null, id, ProcedureEventType.CE_PROGRESS);
                progress.put(ProcedureEvent.STATUS_LOG, "remote line");
                events.add(progress);
            }
            ProcedureEvent finished = new ProcedureEvent(null, id, ProcedureEventType.CE_FINISHED);
            Map<File, IComputeEngine.TransferrableFiles> files = new HashMap<File, IComputeEngine.TransferrableFiles>();
            files.put(new File("water.csf"), IComputeEngine.TransferrableFiles.CSF);
            files.put(new File("remote.log"), IComputeEngine.TransferrableFiles.OUTPUT);
            finished.put(ProcedureEvent.OUTPUT_FILES, files);
            events.add(finished);
            return events.toArray(new ProcedureEvent[events.size()]);
        }

        @Override
        public void getJobResults(String id, String localDir, RemoteProcedureListener listener,
                Map<File, IComputeEngine.TransferrableFiles> files) throws java.io.IOException {
            calls.add("results");
            FileUtils.writeStringToFile(new File(localDir, "water.csf"), "remote result\n", StandardCharsets.UTF_8);
            FileUtils.writeStringToFile(new File(localDir, "remote.log"), "log\n", StandardCharsets.UTF_8);
            listener.downloaded(id, "water.csf", 14, 14, 1, 18, 18);
        }

        @Override
        public void submitJob(CACheProcedure procedure) {
            calls.add("submit");
        }

        @Override
        public void terminateJob(String id, IComputeEngine.TerminateMethod method) {
            calls.add("terminate");
        }

        @Override
        public void removeRemoteFiles(String id) {
            calls.add("remove");
        }
    }

    @Before
    public void setUp() throws Exception {
        m_root = Files.createTempDirectory("p13remote").toFile();
        File dir = new File(m_root, "install/Procedure Library/Procedures/TEST_REMOTE");
        dir.mkdirs();
        FileUtils.writeStringToFile(new File(dir, "TEST_REMOTE.xml"),
                "<procedure id=\"TEST_REMOTE\"><step engine=\"StandIn\"/></procedure>", StandardCharsets.UTF_8);
        m_oldCachePath = WELVITIXPreferences.getCAChePath();
        WELVITIXPreferences.setCAChePath(new File(m_root, "install").getAbsolutePath());
    }

    @After
    public void tearDown() throws Exception {
        WELVITIXPreferences.setCAChePath(m_oldCachePath);
        FileUtils.deleteQuietly(m_root);
    }

    @Test
    public void remoteRunBringsResultsBack() throws Exception {
        run(new FakeServer());
    }

    /** A silent run (a spreadsheet's) leaves no work folder in the project once its end is taken, as a local run. */
    @Test
    public void silentRunLeavesNoWorkFolder() throws Exception {
        ProcedureDispatcher.getInstance().addRemote(SERVER, new FakeServer());
        CACheProcedure proc = procedure(SERVER);
        // as a spreadsheet's column makes it
        proc.setSpecialRequest(CACheProcedure.SpecialRequest.SILENT_CALCULATIONS, true);
        proc.setResultTransfer(CACheProcedure.ResultFilesTransfer.TRANSFER_NOTHING);
        ProcedureDispatcher.getInstance().runProcedure(proc, true);
        long end = System.currentTimeMillis() + 10000;
        while (proc.getWorkDir().exists() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(ProcedureState.FINISHED, proc.getState());
        assertFalse(proc.getWorkDir() + " is left", proc.getWorkDir().exists());
    }

    /** The output lines of a poll (a long run read at once) reach the GUI in a few turns, not a turn and a wait each. */
    @Test
    public void longOutputReachesTheGUIInFewTurns() throws Exception {
        FakeServer server = new FakeServer();
        server.lines = 3000;
        Set<Object> turns = java.util.concurrent.ConcurrentHashMap.newKeySet();
        assertEquals(3000, run(server, l -> turns.add(java.awt.EventQueue.getCurrentEvent())).size());
        assertTrue(turns.size() + " turns", turns.size() <= 10);
    }

    /**
     * A run the SSH server refused for a wrong stored password does not leave its manager behind:
     * the right password stored then (as the password prompt stores it) sends the next run.
     */
    @Test(timeout = 60000)
    public void runRefusedForItsPasswordLeavesNoManager() throws Exception {
        String oldUser = WELVITIXPreferences.getCACheUserPath();
        WELVITIXPreferences.setCACheUserPath(m_root.getAbsolutePath());
        try (LocalSSHServer server = new LocalSSHServer(new File(m_root, "home"))) {
            String url = "ssh://" + LocalSSHServer.LOGIN + "@" + server.getHost();
            CredentialsManager.getInstance().getCredentials(Protocol.SSH, LocalSSHServer.LOGIN, server.getHost(), "wrong", null, null, false);
            assertRefusedOnceThenSent(server, url, LocalSSHServer.PASSWORD);
        } finally {
            WELVITIXPreferences.setCACheUserPath(oldUser);
        }
    }

    /**
     * A server password changed while the program runs: the server connected with the old one
     * (as Select Server connects it) refuses the next run once, and the new password stored then
     * (as the password prompt stores it) sends the run after it.
     */
    @Test(timeout = 60000)
    public void passwordChangedWhileConnectedIsTakenAnew() throws Exception {
        String oldUser = WELVITIXPreferences.getCACheUserPath();
        WELVITIXPreferences.setCACheUserPath(m_root.getAbsolutePath());
        try (LocalSSHServer server = new LocalSSHServer(new File(m_root, "home"))) {
            String url = "ssh://" + LocalSSHServer.LOGIN + "@" + server.getHost();
            CredentialsManager.getInstance().getCredentials(Protocol.SSH, LocalSSHServer.LOGIN, server.getHost(), LocalSSHServer.PASSWORD, null, null, false);
            IRemoteCalculationManager rcm = RemoteCalculationManagerFactory.get(url);
            assertTrue(rcm.getEnginesInfo().length > 0);
            ProcedureDispatcher.getInstance().addRemote(url, rcm);
            server.changePassword("changed!");
            assertRefusedOnceThenSent(server, url, "changed!");
        } finally {
            WELVITIXPreferences.setCACheUserPath(oldUser);
        }
    }

    /** The next run is refused for its password; the password then stored (as the prompt stores it) sends the run after it. */
    private void assertRefusedOnceThenSent(LocalSSHServer server, String url, String password) throws Exception {
        try {
            ProcedureDispatcher.getInstance().runProcedure(procedure(url), true);
            fail("a refused password was taken");
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().endsWith("Auth fail"));
        }
        CredentialsManager.getInstance().getCredentials(Protocol.SSH, LocalSSHServer.LOGIN, server.getHost(), password, null, null, false);
        CACheProcedure proc = procedure(url);
        ProcedureDispatcher.getInstance().runProcedure(proc, true);
        assertTrue(new File(m_root, "home/WELVITIX_server/tmp/" + proc.getID() + "/job.properties").isFile());
    }

    private CACheProcedure procedure(String server) throws Exception {
        File sample = new File(m_root, "project/water.csf");
        FileUtils.writeStringToFile(sample, "local sample\n", StandardCharsets.UTF_8);
        return new CACheProcedure(new ProcedureParams(new String[] {sample.getAbsolutePath()}, new IndexElement("TEST_REMOTE"), server),
                IComputeEngine.TransferrableFiles.CSF);
    }

    private List<String> run(FakeServer server) throws Exception {
        return run(server, l -> { });
    }

    private List<String> run(FakeServer server, java.util.function.Consumer<String> onOutput) throws Exception {
        ProcedureDispatcher.getInstance().addRemote(SERVER, server);
        assertTrue(ProcedureDispatcher.getInstance().isRemoteManagerAvailable(SERVER));
        File sample = new File(m_root, "project/water.csf");
        FileUtils.writeStringToFile(sample, "local sample\n", StandardCharsets.UTF_8);
        ProcedureParams params = new ProcedureParams(new String[] {sample.getAbsolutePath()},
                new IndexElement("TEST_REMOTE"), SERVER);
        CACheProcedure proc = new CACheProcedure(params, IComputeEngine.TransferrableFiles.CSF);
        final List<String> output = Collections.synchronizedList(new ArrayList<String>());
        proc.addProcedureListener(new CACheProcedureAdapter() {
            @Override
            public void handleOutput(String line) {
                output.add(line);
                onOutput.accept(line);
            }
        });
        assertEquals("tester", proc.getUserName());
        ProcedureDispatcher.getInstance().runProcedure(proc, true);
        long end = System.currentTimeMillis() + 20000;
        while (!proc.getState().isDone() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(ProcedureState.FINISHED, proc.getState());
        assertTrue(output.contains("remote line"));
        assertEquals("remote result\n", FileUtils.readFileToString(sample, StandardCharsets.UTF_8));
        assertTrue(new File(Util.getIODir(sample, false), "remote.log").isFile());
        assertEquals(java.util.Arrays.asList("submit", "status", "results", "remove"), server.calls);
        return output;
    }
}
