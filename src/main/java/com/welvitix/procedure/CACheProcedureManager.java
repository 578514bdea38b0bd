package com.welvitix.procedure;

import com.commonplatform.iplugin.IComputeEngine;
import com.commonplatform.iplugin.PluginEventInfo;
import com.commonplatform.plugin.PluginManager;
import com.commonplatform.plugin.Procedure;
import com.commonplatform.plugin.ProcedureEvent;
import com.commonplatform.plugin.ProcedureEventType;
import com.commonplatform.plugin.ProcedureState;
import com.commonplatform.plugin.ProcedureStep;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Runs experiments on this computer: a pool of worker threads takes the submitted experiments in
 * order; a worker runs the steps one after another in the work folder, each through the engine
 * plug-in its step names (the engine's program is started as a child process whose output is
 * passed on as progress), then brings the results back and ends the experiment FINISHED, FAILED
 * (with the reason) or CANCELLED.
 */
public class CACheProcedureManager {

    private static final Logger logger = LogManager.getLogger(CACheProcedureManager.class);

    /** name of the file that asks an engine to stop and write its results */
    public static final String STOP_FILE = "STOP";
    /** seconds an engine is given to stop after the stop file was written */
    private static final int STOP_WAIT_SECONDS = 60;
    /** seconds a worker waits for the event thread to take an event */
    static final int GUI_TIMEOUT = 180;

    /** the server this manager runs on */
    protected final String m_server;
    /** experiments handed to this manager, by id */
    protected final Map<String, CACheProcedure> m_procedures = new LinkedHashMap<String, CACheProcedure>();
    private final Map<String, Process> m_processes = new HashMap<String, Process>();
    private final Map<String, IComputeEngine.TerminateMethod> m_terminations =
            new HashMap<String, IComputeEngine.TerminateMethod>();
    private final int m_threadCount;
    private ExecutorService m_executor;
    private PluginManager m_pluginManager;

    /**
     * @param server the server this manager runs on
     * @param pluginManager the engine plug-ins
     * @param threadCount how many experiments run at the same time
     */
    public CACheProcedureManager(String server, PluginManager pluginManager, int threadCount) {
        m_server = server;
        m_pluginManager = pluginManager;
        m_threadCount = Math.max(1, threadCount);
    }

    /** @param pluginManager the engine plug-ins */
    void setPluginManager(PluginManager pluginManager) {
        m_pluginManager = pluginManager;
    }

    /** @return how many experiments run at the same time */
    public int getThreadCount() {
        return m_threadCount;
    }

    /** @return the server this manager runs on */
    public String getServer() {
        return m_server;
    }

    /** @return the ids of the experiments handed to this manager */
    public synchronized Collection<String> getManagedProcedureIDs() {
        return new ArrayList<String>(m_procedures.keySet());
    }

    /**
     * @param id an experiment id
     * @return the experiment, or null
     */
    public synchronized Procedure getManagedProcedure(String id) {
        return m_procedures.get(id);
    }

    /** @return how many experiments are handed to this manager and not done */
    public synchronized int getActiveCount() {
        int count = 0;
        for (CACheProcedure p : m_procedures.values()) {
            if (!p.getState().isDone()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Hands an experiment over to be run.
     *
     * @param proc the experiment
     * @param listeners more listeners of the experiment
     * @throws IOException when it cannot be accepted
     */
    public void submit(final CACheProcedure proc, CACheProcedureListener... listeners) throws IOException {
        if (proc.getState().isBeingProcessed()) {
            throw new IOException("The experiment " + proc.getID() + " is already being run");
        }
        for (CACheProcedureListener l : listeners) {
            proc.addProcedureListener(l);
        }
        synchronized (this) {
            m_procedures.put(proc.getID(), proc);
            m_terminations.remove(proc.getID());
            if (m_executor == null || m_executor.isShutdown()) {
                m_executor = Executors.newFixedThreadPool(m_threadCount);
            }
        }
        post(proc, new ProcedureEvent(null, proc.getID(), ProcedureEventType.CE_SUBMITTED));
        synchronized (this) {
            m_executor.submit(() -> run(proc));
        }
    }

    /**
     * Lets the workers end once the experiments handed over so far are done.
     *
     * @param now true to stop the running experiments too
     */
    public void submitShutdown(boolean now) {
        ExecutorService executor;
        synchronized (this) {
            executor = m_executor;
            m_executor = null;
        }
        if (executor == null) {
            return;
        }
        if (now) {
            killAll(IComputeEngine.TerminateMethod.KILL_AND_DISCARD_FILES);
            executor.shutdownNow();
        } else {
            executor.shutdown();
        }
    }

    /**
     * Stops every experiment of this manager (files discarded) and forgets them.
     */
    public void clear() {
        killAll(IComputeEngine.TerminateMethod.KILL_AND_DISCARD_FILES);
        synchronized (this) {
            m_procedures.clear();
        }
    }

    private void killAll(IComputeEngine.TerminateMethod method) {
        List<CACheProcedure> procs;
        synchronized (this) {
            procs = new ArrayList<CACheProcedure>(m_procedures.values());
        }
        for (CACheProcedure p : procs) {
            if (!p.getState().isDone()) {
                terminate(p, method);
            }
        }
    }

    /**
     * Ends an experiment: one not yet started is cancelled at once, a running one has its engine
     * killed or asked to stop.
     *
     * @param proc the experiment
     * @param method how to end it
     */
    public void terminate(CACheProcedure proc, IComputeEngine.TerminateMethod method) {
        Process process;
        synchronized (this) {
            m_terminations.put(proc.getID(), method);
            process = m_processes.get(proc.getID());
        }
        if (process == null) {
            if (proc.getState() == ProcedureState.SUBMITTED) {
                logger.info("Experiment " + proc.getID() + " is cancelled before its engine runs");
                post(proc, new ProcedureEvent(null, proc.getID(), ProcedureEventType.CE_CANCELLED));
            }
            return;
        }
        if (method == IComputeEngine.TerminateMethod.STOP_AND_RETURN_FILES) {
            try {
                FileUtils.touch(new File(proc.getWorkDir(), STOP_FILE));
                // its output is read to the end while it writes its files (a closed pipe would end
                // it first); an engine still running after the wait is killed
                process.onExit().completeOnTimeout(process, STOP_WAIT_SECONDS, TimeUnit.SECONDS).thenAccept(p -> {
                    p.descendants().forEach(ProcessHandle::destroyForcibly);
                    p.destroyForcibly();
                });
            } catch (IOException e) {
                logger.warn("Cannot write the stop file, killing the engine", e);
                process.descendants().forEach(ProcessHandle::destroyForcibly);
                process.destroyForcibly();
            }
        } else {
            process.descendants().forEach(ProcessHandle::destroyForcibly);
            process.destroyForcibly();
        }
    }

    /**
     * Kills every engine program this manager started.
     */
    public void killProcesses() {
        List<Process> processes;
        synchronized (this) {
            processes = new ArrayList<Process>(m_processes.values());
        }
        for (Process p : processes) {
            p.descendants().forEach(ProcessHandle::destroyForcibly);
            p.destroyForcibly();
        }
    }

    private synchronized IComputeEngine.TerminateMethod getTermination(String id) {
        return m_terminations.get(id);
    }

    /** Runs the steps of one experiment on a worker thread. */
    private void run(CACheProcedure proc) {
        if (getTermination(proc.getID()) != null && proc.getState().isDone()) {
            return;
        }
        Map<String, Long> before = snapshot(proc.getWorkDir());
        String failure = null;
        try {
            if (getTermination(proc.getID()) == null) {
                for (int i = 0; i < proc.getStepCount() && failure == null; i++) {
                    if (getTermination(proc.getID()) != null) {
                        break;
                    }
                    failure = runStep(proc, i);
                }
            }
        } catch (IOException e) {
            failure = e.getMessage() != null ? e.getMessage() : e.toString();
            logger.error("Experiment " + proc.getID() + " failed", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            synchronized (this) {
                m_terminations.putIfAbsent(proc.getID(), IComputeEngine.TerminateMethod.KILL_AND_DISCARD_FILES);
            }
        }
        IComputeEngine.TerminateMethod termination = getTermination(proc.getID());
        ProcedureEvent end;
        try {
            if (termination != null) {
                boolean returnFiles = termination != IComputeEngine.TerminateMethod.KILL_AND_DISCARD_FILES
                        && proc.isReturnOutputFiles();
                if (returnFiles) {
                    bringBack(proc, collectOutputs(proc, before), true);
                } else {
                    proc.postProcess(CACheProcedure.PostProcessStage.SWING_CONNECTOR_WORKING_THREAD, true);
                }
                end = new ProcedureEvent(null, proc.getID(), ProcedureEventType.CE_CANCELLED);
            } else if (failure != null) {
                bringBack(proc, collectOutputs(proc, before), true);
                end = new ProcedureEvent(null, proc.getID(), ProcedureEventType.CE_FAILED);
                end.put(ProcedureEvent.REASON, failure);
            } else {
                bringBack(proc, collectOutputs(proc, before), false);
                end = new ProcedureEvent(null, proc.getID(), ProcedureEventType.CE_FINISHED);
                end.put(ProcedureEvent.OUTPUT_FILES, proc.getFinalOutputFiles());
            }
        } catch (IOException | RuntimeException e) {
            logger.error("Cannot bring back the results of " + proc.getID(), e);
            end = new ProcedureEvent(null, proc.getID(), ProcedureEventType.CE_FAILED);
            end.put(ProcedureEvent.EXCEPTION, e);
            end.put(ProcedureEvent.REASON, "Cannot bring back the results: " + e.getMessage());
        }
        synchronized (this) {
            m_processes.remove(proc.getID());
        }
        post(proc, end);
        removeSilentWorkDir(proc);
    }

    /**
     * A silent run whose results are read straight from its work folder (a spreadsheet's) is
     * read by the time its end is taken: the folder goes, unless asked to stay.
     */
    protected static void removeSilentWorkDir(CACheProcedure proc) {
        if (proc.isSpecialRequest(CACheProcedure.SpecialRequest.SILENT_CALCULATIONS)
                && proc.getResultTransfer() != CACheProcedure.ResultFilesTransfer.TRANSFER_ALL_OVERWRITE_CSF_RELOAD
                && !proc.isSpecialRequest(CACheProcedure.SpecialRequest.KEEP_WORKDIR)
                && !com.welvitix.WELVITIXPreferences.isDebugModeEnabled()) {
            FileUtils.deleteQuietly(proc.getWorkDir());
        }
    }


    /**
     * Runs one step.
     *
     * @return null when the step ended well, else the reason it failed
     */
    private String runStep(CACheProcedure proc, int index) throws IOException, InterruptedException {
        ProcedureStep step = proc.getStep(index);
        PluginManager pm = m_pluginManager != null ? m_pluginManager : PluginManager.getInstance();
        IComputeEngine engine = pm.getEngine(step.getEngineName());
        if (engine == null) {
            return "The engine " + step.getEngineName() + " is not available";
        }
        if (!engine.isLicensed(false)) {
            return "The engine " + step.getEngineName() + " is not licensed";
        }
        String settings = step.getFile(IComputeEngine.TransferrableFiles.SETTINGS);
        int processes = Math.min(step.getNumberOfRequestedProcesses(), Math.max(1, engine.getMaxProcesses()));
        List<String> command = engine.getCommand(proc.getWorkDir(), settings, proc.getMainInputFileName(), processes);
        proc.setCurrentStep(index);
        ProcedureEvent started = new ProcedureEvent(new PluginEventInfo(engine.getName(), index), proc.getID(),
                ProcedureEventType.CE_STARTED);
        post(proc, started);
        logger.info("Experiment " + proc.getID() + " step " + (index + 1) + ": " + command);
        ProcessBuilder pb = new ProcessBuilder(command).directory(proc.getWorkDir()).redirectErrorStream(true);
        pb.environment().put("WELVITIX_PROCESSES", Integer.toString(processes));
        Process process;
        synchronized (this) {
            if (m_terminations.containsKey(proc.getID())) {
                return null;
            }
            process = pb.start();
            m_processes.put(proc.getID(), process);
        }
        String lastLine = "";
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                lastLine = line;
                ProcedureEvent progress = new ProcedureEvent(null, proc.getID(), ProcedureEventType.CE_PROGRESS);
                progress.put(ProcedureEvent.STATUS_LOG, line);
                postAsync(proc, progress);
            }
        }
        int exit = process.waitFor();
        synchronized (this) {
            m_processes.remove(proc.getID());
        }
        if (getTermination(proc.getID()) != null) {
            return null;
        }
        if (exit != 0) {
            return "The engine " + engine.getName() + " ended with code " + exit
                    + (lastLine.isEmpty() ? "" : ": " + lastLine);
        }
        return null;
    }

    /** @return last-modified times of the files of a folder */
    private static Map<String, Long> snapshot(File dir) {
        Map<String, Long> times = new HashMap<String, Long>();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile()) {
                    times.put(f.getName(), f.lastModified() * 31 + f.length());
                }
            }
        }
        return times;
    }

    /**
     * @return the files the steps wrote or changed in the work folder, with their roles
     */
    static Map<File, IComputeEngine.TransferrableFiles> collectOutputs(CACheProcedure proc, Map<String, Long> before) {
        Map<File, IComputeEngine.TransferrableFiles> outputs = new HashMap<File, IComputeEngine.TransferrableFiles>();
        Map<String, Long> after = snapshot(proc.getWorkDir());
        for (Map.Entry<String, Long> entry : after.entrySet()) {
            String name = entry.getKey();
            Long old = before.get(name);
            if (old != null && old.equals(entry.getValue())) {
                continue;
            }
            if (name.equals(STOP_FILE) || name.endsWith(".xml")) {
                continue;
            }
            IComputeEngine.TransferrableFiles role = roleOf(proc, name);
            if (role == IComputeEngine.TransferrableFiles.SETTINGS
                    || role == IComputeEngine.TransferrableFiles.PARAMETERS) {
                continue;
            }
            outputs.put(new File(proc.getWorkDir(), name), role);
        }
        return outputs;
    }

    private static IComputeEngine.TransferrableFiles roleOf(CACheProcedure proc, String name) {
        for (int i = 0; i < proc.getStepCount(); i++) {
            IComputeEngine.TransferrableFiles role = proc.getStep(i).getFileType(name);
            if (role != null) {
                return role;
            }
        }
        String lower = name.toLowerCase();
        if (lower.endsWith(".csf")) {
            return IComputeEngine.TransferrableFiles.CSF;
        }
        if (lower.endsWith(".map")) {
            return proc.getInputType() == IComputeEngine.TransferrableFiles.EXTERNAL_MD_MAP
                    && name.equals(proc.getMainInputFileName())
                    ? IComputeEngine.TransferrableFiles.EXTERNAL_MD_MAP : IComputeEngine.TransferrableFiles.MAPFILE;
        }
        if (lower.endsWith(".sim")) {
            return IComputeEngine.TransferrableFiles.MD_ANALYSIS;
        }
        if (lower.endsWith(".pb")) {
            return IComputeEngine.TransferrableFiles.PB_POTENTAL;
        }
        if (lower.endsWith(".set")) {
            return IComputeEngine.TransferrableFiles.SETTINGS;
        }
        if (lower.endsWith(".prm")) {
            return IComputeEngine.TransferrableFiles.PARAMETERS;
        }
        return IComputeEngine.TransferrableFiles.OUTPUT;
    }

    /**
     * Brings the results of an ended run back as final results (a stopped or failed run's too);
     * the experiment post-processes them first, so what it rewrote is what comes back.
     */
    protected void bringBack(CACheProcedure proc, Map<File, IComputeEngine.TransferrableFiles> outputs, boolean failed)
            throws IOException {
        proc.setTemporaryOutputFiles(outputs);
        proc.postProcess(CACheProcedure.PostProcessStage.SWING_CONNECTOR_WORKING_THREAD, failed);
        if (!failed) {
            postPartialResults(proc);
        }
        String name = proc.getMainInputFileName();
        int dot = name.lastIndexOf('.');
        String outdirBasename = new File(proc.getOutDir(), dot > 0 ? name.substring(0, dot) : name).getAbsolutePath();
        proc.transferResults(false, proc.getTemporaryOutputFiles(), outdirBasename, proc.getResultTransfer());
    }

    /**
     * Posts each result sample of a finished run other than the sample's own (the ligands of a
     * docking run) as a partial result, before the results are brought back: the spreadsheet cells
     * that wait for the experiment complete on it.
     */
    private void postPartialResults(CACheProcedure proc) {
        if (!proc.getReferenceingSpreadsheetCells().iterator().hasNext()) {
            return;
        }
        for (Map.Entry<File, IComputeEngine.TransferrableFiles> e : proc.getTemporaryOutputFiles().entrySet()) {
            if (e.getValue() == IComputeEngine.TransferrableFiles.CSF && !e.getKey().getName().equals(proc.getMainInputFileName())) {
                ProcedureEvent partial = new ProcedureEvent(null, proc.getID(), ProcedureEventType.CE_PARTIAL_RESULTS);
                partial.put(ProcedureEvent.OUTPUT_FILES, Collections.singletonMap(e.getKey(), e.getValue()));
                post(proc, partial);
            }
        }
    }

    /** Posts an event to the GUI and waits for it to be taken. */
    protected void post(CACheProcedure proc, ProcedureEvent event) {
        try {
            proc.propagateToGUI(event, GUI_TIMEOUT, false);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            logger.warn("Interrupted while posting " + event);
        }
    }

    private void postAsync(CACheProcedure proc, ProcedureEvent event) {
        try {
            proc.propagateToGUI(event, GUI_TIMEOUT, true);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * @param proc an experiment
     * @return true when it is handed to this manager and not done
     */
    public synchronized boolean isManaged(CACheProcedure proc) {
        CACheProcedure p = m_procedures.get(proc.getID());
        return p != null && !p.getState().isDone() && p.getState() != ProcedureState.DETACHED;
    }
}
