package com.welvitix.procedure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.commonplatform.iplugin.IComputeEngine;
import com.commonplatform.plugin.PluginManager;
import com.commonplatform.plugin.ProcedureState;
import com.welvitix.Util;
import com.welvitix.WELVITIXPreferences;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * A procedure run on this computer with a stand-in engine (a shell script started by the
 * engine plug-in the way a real engine program is started): it goes from SUBMITTED to FINISHED
 * and its result comes back into the sample's folder; a failing engine ends FAILED with its
 * reason.
 */
public class LocalProcedureRunTest {

    private File m_root;
    private File m_install;
    private String m_oldCachePath;

    private static void write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        FileUtils.writeStringToFile(f, text, StandardCharsets.UTF_8);
    }

    private void addProcedure(String id, String settings) throws Exception {
        File dir = new File(m_install, "Procedure Library/Procedures/" + id);
        write(new File(dir, id + ".xml"), "<procedure id=\"" + id + "\">\n"
                + "  <step engine=\"StandIn\" processes=\"1\">\n"
                + "    <file type=\"SETTINGS\">" + id + ".set</file>\n"
                + "  </step>\n</procedure>\n");
        write(new File(dir, id + ".set"), settings);
    }

    @Before
    public void setUp() throws Exception {
        Assume.assumeTrue(new File("/bin/sh").canExecute());
        m_root = Files.createTempDirectory("p13run").toFile();
        m_install = new File(m_root, "install");
        File plugin = new File(m_install, "Plugins/StandIn");
        write(new File(plugin, "plugin.xml"), "<plugin name=\"StandIn\" maxProcesses=\"2\" description=\"stand-in engine\">\n"
                + "  <command>/bin/sh {plugin}/standin.sh {settings} {input}</command>\n</plugin>\n");
        // the stand-in reads its settings, writes a log and the optimized sample, or fails
        write(new File(plugin, "standin.sh"), "#!/bin/sh\n"
                + "if grep -q 'fail *= *1' \"$1\"; then echo 'Bad input: failing as asked'; exit 3; fi\n"
                + "if grep -q 'slow *= *1' \"$1\"; then echo 'slow start'; sleep 30; fi\n"
                + "echo \"StandIn running $1 on $2\"\n"
                + "echo 'log of the stand-in' > standin.out\n"
                + "echo '# optimized' >> \"$2\"\n"
                + "echo done\n");
        addProcedure("TEST_OK", "method = test\n");
        addProcedure("TEST_FAIL", "fail = 1\n");
        addProcedure("TEST_SLOW", "slow = 1\n");
        m_oldCachePath = WELVITIXPreferences.getCAChePath();
        WELVITIXPreferences.setCAChePath(m_install.getAbsolutePath());
        PluginManager pm = new PluginManager(true);
        assertTrue(pm.loadLocalPlugins(null, m_install, null).isEmpty());
        ProcedureDispatcher.setPluginManager(pm);
    }

    @After
    public void tearDown() throws Exception {
        if (m_oldCachePath != null) {
            WELVITIXPreferences.setCAChePath(m_oldCachePath);
        }
        if (m_root != null) {
            FileUtils.deleteQuietly(m_root);
        }
    }

    /** Records what the listener is told. */
    private static class Recorder extends CACheProcedureAdapter {
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        volatile String reason;

        @Override
        public void procedureSubmitted(CACheProcedure e) {
            events.add("submitted");
        }

        @Override
        public void procedureStarted(CACheProcedure e) {
            events.add("started");
        }

        @Override
        public void procedureFinished(CACheProcedure e) {
            events.add("finished");
        }

        @Override
        public void procedureFailed(CACheProcedure e, String why) {
            reason = why;
            events.add("failed");
        }

        @Override
        public void handleOutput(String output) {
            events.add("output:" + output);
        }
    }

    private CACheProcedure run(String procedureID, File sample, Recorder recorder) throws Exception {
        ProcedureParams params = new ProcedureParams(new String[] {sample.getAbsolutePath()},
                new IndexElement(procedureID), "localhost");
        CACheProcedure proc = new CACheProcedure(params, IComputeEngine.TransferrableFiles.CSF);
        assertEquals(ProcedureState.CREATED, proc.getState());
        assertTrue(new File(proc.getWorkDir(), procedureID + ".xml").isFile());
        proc.addProcedureListener(recorder);
        ProcedureDispatcher.getInstance().runProcedure(proc, false);
        long end = System.currentTimeMillis() + 30000;
        while (!proc.getState().isDone() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        return proc;
    }

    @Test
    public void localRunFinishesAndBringsResultsBack() throws Exception {
        File sample = new File(m_root, "project/water.csf");
        write(sample, "sample water\n");
        Recorder recorder = new Recorder();
        CACheProcedure proc = run("TEST_OK", sample, recorder);

        assertEquals(ProcedureState.FINISHED, proc.getState());
        assertNotNull(proc.whenHappened(ProcedureState.SUBMITTED));
        assertNotNull(proc.whenHappened(ProcedureState.STARTED));
        assertTrue(recorder.events.indexOf("submitted") < recorder.events.indexOf("started"));
        assertTrue(recorder.events.indexOf("started") < recorder.events.indexOf("finished"));
        assertTrue(recorder.events.contains("output:done"));
        // the result sample replaced the sample, the log went to the sample's .io folder
        assertTrue(FileUtils.readFileToString(sample, StandardCharsets.UTF_8).contains("# optimized"));
        assertTrue(new File(Util.getIODir(sample, false), "standin.out").isFile());
        assertTrue(proc.getFinalOutputFiles().containsKey(sample.getAbsoluteFile()));

        // the experiment list of a folder is stored and read back
        File listDir = new File(m_root, "list");
        ManagedProcedures list = new ManagedProcedures(listDir);
        list.add(new ManagedProcedure(proc, true));
        list.serializeProcedures();
        ManagedProcedure restored = new ManagedProcedures(listDir).getManagedProcedure(proc.getID());
        assertNotNull(restored);
        assertEquals(ProcedureState.FINISHED, restored.getProcedure().getState());
        assertEquals("TEST_OK", restored.getProcedure().getLibraryID());
        assertEquals(sample.getAbsolutePath(), restored.getChemicalSamplePath());
        ManagedProcedures.deleteFiles(listDir);
        assertEquals(0, new ManagedProcedures(listDir).size());
    }

    @Test
    public void failingEngineEndsFailedWithItsReason() throws Exception {
        File sample = new File(m_root, "project/ethanol.csf");
        write(sample, "sample ethanol\n");
        Recorder recorder = new Recorder();
        CACheProcedure proc = run("TEST_FAIL", sample, recorder);

        assertEquals(ProcedureState.FAILED, proc.getState());
        assertNotNull(recorder.reason);
        assertTrue(recorder.reason, recorder.reason.contains("ended with code 3"));
        assertTrue(recorder.reason, recorder.reason.contains("Bad input"));
        // the sample is left as it was
        assertEquals("sample ethanol\n", FileUtils.readFileToString(sample, StandardCharsets.UTF_8));
    }

    @Test
    public void killedRunEndsCancelledAndKeepsTheSample() throws Exception {
        File sample = new File(m_root, "project/slow.csf");
        write(sample, "sample slow\n");
        Recorder recorder = new Recorder();
        ProcedureParams params = new ProcedureParams(new String[] {sample.getAbsolutePath()},
                new IndexElement("TEST_SLOW"), "localhost");
        CACheProcedure proc = new CACheProcedure(params, IComputeEngine.TransferrableFiles.CSF);
        proc.addProcedureListener(recorder);
        ProcedureDispatcher.getInstance().runProcedure(proc, false);
        long end = System.currentTimeMillis() + 10000;
        while (!recorder.events.contains("output:slow start") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(ProcedureState.STARTED, proc.getState());
        long killed = System.currentTimeMillis();
        ProcedureDispatcher.getInstance().terminateProcedure(proc, IComputeEngine.TerminateMethod.KILL_AND_DISCARD_FILES);
        while (!proc.getState().isDone() && System.currentTimeMillis() < killed + 10000) {
            Thread.sleep(20);
        }
        assertEquals(ProcedureState.CANCELLED, proc.getState());
        assertTrue(System.currentTimeMillis() - killed < 10000);
        assertEquals("sample slow\n", FileUtils.readFileToString(sample, StandardCharsets.UTF_8));
    }

    @Test
    public void missingEngineFailsBeforeAnythingRuns() throws Exception {
        File dir = new File(m_install, "Procedure Library/Procedures/TEST_NOENGINE");
        write(new File(dir, "TEST_NOENGINE.xml"), "<procedure id=\"TEST_NOENGINE\"><step engine=\"Nowhere\"/></procedure>");
        File sample = new File(m_root, "project/benzene.csf");
        write(sample, "sample benzene\n");
        Recorder recorder = new Recorder();
        CACheProcedure proc = run("TEST_NOENGINE", sample, recorder);
        assertEquals(ProcedureState.FAILED, proc.getState());
        assertTrue(recorder.reason, recorder.reason.contains("Nowhere is not available"));
    }

    @Test
    public void failingListenerDoesNotSilenceTheOthers() throws Exception {
        File sample = new File(m_root, "project/methane.csf");
        write(sample, "sample methane\n");
        ProcedureParams params = new ProcedureParams(new String[] {sample.getAbsolutePath()},
                new IndexElement("TEST_OK"), "localhost");
        CACheProcedure proc = new CACheProcedure(params, IComputeEngine.TransferrableFiles.CSF);
        proc.addProcedureListener(new CACheProcedureAdapter() {
            @Override
            public void procedureFinished(CACheProcedure e) {
                throw new IllegalStateException("a broken window");
            }
        });
        Recorder recorder = new Recorder();
        proc.addProcedureListener(recorder);
        ProcedureDispatcher.getInstance().runProcedure(proc, false);
        long end = System.currentTimeMillis() + 30000;
        while (!recorder.events.contains("finished") && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(ProcedureState.FINISHED, proc.getState());
        assertTrue(recorder.events.contains("finished"));
    }
}
