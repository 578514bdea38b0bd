package com.welvitix.procedure;

import com.commonplatform.iplugin.IComputeEngine;
import com.commonplatform.plugin.EngineInfo;
import com.commonplatform.plugin.ProcedureState;
import com.welvitix.Util;
import com.welvitix.workspace.Explorers.ui.ProcedureTableModel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Runs many experiments in the background: the batched experiments, or one experiment of a
 * procedure for each of many samples. It hands them to the dispatcher a few at a time, so that
 * no more wait on the server than it runs at once. One processor runs per main window.
 */
public class MassiveProcedureProcessor extends SwingWorker<Void, CACheProcedure> {

    private static final Logger logger = LogManager.getLogger(MassiveProcedureProcessor.class);

    /** milliseconds between two looks at the running experiments */
    private static final long POLL = 500;

    /**
     * What a processor runs.
     */
    public enum UseCase {
        /** batched experiments on this computer */
        BATCH_LOCALLY(false),
        /** batched experiments on a server */
        BATCH_REMOTELY(true),
        /** one experiment a sample on this computer */
        SAMPLES_LOCALLY(false),
        /** one experiment a sample on a server */
        SAMPLES_REMOTELY(true);

        private final boolean m_remotely;

        UseCase(boolean remotely) {
            m_remotely = remotely;
        }

        /** @return true when the experiments run on a server */
        public boolean isRemotely() {
            return m_remotely;
        }
    }

    private static final Map<JFrame, MassiveProcedureProcessor> s_instances = new HashMap<JFrame, MassiveProcedureProcessor>();

    private final JFrame m_frame;
    private final UseCase m_useCase;
    private final List<CACheProcedure> m_procedures;
    private final List<File> m_samples;
    private final ProcedureParams m_params;
    private final Map<String, EngineInfo> m_availableEngines;
    private final int m_processCount;
    private final List<CACheProcedure> m_submitted = new ArrayList<CACheProcedure>();
    private volatile boolean m_stopRequested;
    private volatile boolean m_kill;

    private MassiveProcedureProcessor(JFrame frame, UseCase useCase, List<CACheProcedure> procedures,
            List<File> samples, ProcedureParams params, Map<String, EngineInfo> engines, int processCount) {
        m_frame = frame;
        m_useCase = useCase;
        m_procedures = procedures;
        m_samples = samples;
        m_params = params;
        m_availableEngines = engines;
        m_processCount = Math.max(1, processCount);
    }

    /**
     * A processor for batched experiments (they all run on one server).
     *
     * @param procedures the experiments
     * @param frame the main window
     * @param availableEngines the engines of the server by name
     * @return the processor, or null when one already runs for the window
     */
    public static synchronized MassiveProcedureProcessor getInstance(List<CACheProcedure> procedures, JFrame frame,
            Map<String, EngineInfo> availableEngines) {
        if (getCurrentInstance(frame) != null) {
            return null;
        }
        boolean remote = false;
        for (CACheProcedure p : procedures) {
            remote |= !Util.isLocalAddress(p.getServer());
        }
        MassiveProcedureProcessor processor = new MassiveProcedureProcessor(frame,
                remote ? UseCase.BATCH_REMOTELY : UseCase.BATCH_LOCALLY, new ArrayList<CACheProcedure>(procedures),
                null, null, availableEngines, 1);
        s_instances.put(frame, processor);
        return processor;
    }

    /**
     * A processor that runs a procedure on each of many samples.
     *
     * @param samples the samples
     * @param params the procedure and server (its inputs are replaced by each sample)
     * @param frame the main window
     * @param availableEngines the engines of the server by name
     * @param processCount processes requested for each step
     * @return the processor, or null when one already runs for the window
     */
    public static synchronized MassiveProcedureProcessor getInstance(List<File> samples, ProcedureParams params,
            JFrame frame, Map<String, EngineInfo> availableEngines, int processCount) {
        if (getCurrentInstance(frame) != null) {
            return null;
        }
        MassiveProcedureProcessor processor = new MassiveProcedureProcessor(frame,
                Util.isLocalAddress(params.getServer()) ? UseCase.SAMPLES_LOCALLY : UseCase.SAMPLES_REMOTELY, null,
                new ArrayList<File>(samples), params, availableEngines, processCount);
        s_instances.put(frame, processor);
        return processor;
    }

    /**
     * @param frame the main window
     * @return the processor running for the window, or null
     */
    public static synchronized MassiveProcedureProcessor getCurrentInstance(JFrame frame) {
        MassiveProcedureProcessor processor = s_instances.get(frame);
        if (processor != null && processor.isDone()) {
            s_instances.remove(frame);
            return null;
        }
        return processor;
    }

    /** @return what the processor runs */
    public UseCase getUseCase() {
        return m_useCase;
    }

    /** @return true while experiments are still to be handed over or running */
    public boolean isStopAvailable() {
        return !isDone() && !m_stopRequested;
    }

    /**
     * Stops handing over experiments.
     *
     * @param kill true to end the experiments already handed over too (files discarded)
     */
    public void stopCalculations(boolean kill) {
        m_kill = kill;
        m_stopRequested = true;
        if (kill) {
            List<CACheProcedure> submitted;
            synchronized (m_submitted) {
                submitted = new ArrayList<CACheProcedure>(m_submitted);
            }
            for (CACheProcedure p : submitted) {
                if (!p.getState().isDone()) {
                    ProcedureDispatcher.getInstance().terminateProcedure(p,
                            IComputeEngine.TerminateMethod.KILL_AND_DISCARD_FILES);
                }
            }
        }
    }

    private int getWaiting() {
        int waiting = 0;
        synchronized (m_submitted) {
            for (CACheProcedure p : m_submitted) {
                if (p.getState() == ProcedureState.SUBMITTED) {
                    waiting++;
                }
            }
        }
        return waiting;
    }

    private CACheProcedure prepare(File sample) throws Exception {
        ProcedureParams params = new ProcedureParams(new String[] {sample.getAbsolutePath()},
                m_params.getSelectedProcedure(), m_params.getServer());
        CACheProcedure proc = new CACheProcedure(params, IComputeEngine.TransferrableFiles.CSF);
        proc.setSpecialRequest(CACheProcedure.SpecialRequest.SILENT_CALCULATIONS, true);
        for (int k = 0; k < proc.getStepCount(); k++) {
            EngineInfo info = m_availableEngines == null ? null
                    : m_availableEngines.get(proc.getStep(k).getEngineName());
            proc.getStep(k).setNumberOfRequestedProcesses(info == null ? 1 : Math.min(m_processCount, info.getMaxProcesses()));
        }
        ProcedureTableModel.getInstance().registerProcedure(proc);
        return proc;
    }

    @Override
    protected Void doInBackground() throws Exception {
        int total = m_procedures != null ? m_procedures.size() : m_samples.size();
        List<String> failures = new ArrayList<String>();
        for (int i = 0; i < total && !m_stopRequested; i++) {
            CACheProcedure proc = null;
            try {
                proc = m_procedures != null ? m_procedures.get(i) : prepare(m_samples.get(i));
                if (m_procedures != null && proc.getState() != ProcedureState.BATCHED
                        && proc.getState() != ProcedureState.CREATED) {
                    continue;
                }
                ProcedureDispatcher.getInstance().runProcedure(proc, true);
                synchronized (m_submitted) {
                    m_submitted.add(proc);
                }
                publish(proc);
            } catch (Exception e) {
                logger.error("Cannot run " + (proc != null ? proc : m_samples.get(i)), e);
                failures.add((proc != null ? proc.getChemicalSampleName() : m_samples.get(i).getName()) + ": "
                        + e.getMessage());
                if (proc != null) {
                    proc.setState(ProcedureState.FAILED);
                    proc.updateStatus();
                }
            }
            setProgress((int) (100.0 * (i + 1) / total));
            CACheProcedureManager manager = ProcedureDispatcher.getInstance().getProcedureManager(
                    proc != null ? proc.getServer() : m_params.getServer(), false);
            int threads = manager == null ? 1 : manager.getThreadCount();
            while (!m_stopRequested && getWaiting() >= Math.max(1, threads)) {
                Thread.sleep(POLL);
            }
        }
        ManagedProcedures.getInstance().serializeProcedures();
        if (!failures.isEmpty() && m_frame != null) {
            final String message = "Some experiments could not be run:\n" + String.join("\n", failures);
            javax.swing.SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(m_frame, message,
                    "Batch", JOptionPane.WARNING_MESSAGE));
        }
        logger.info("Batch ended: " + m_submitted.size() + " of " + total + " experiments handed over"
                + (m_stopRequested ? (m_kill ? " (stopped, killed)" : " (stopped)") : ""));
        return null;
    }

    @Override
    protected void done() {
        synchronized (MassiveProcedureProcessor.class) {
            if (s_instances.get(m_frame) == this) {
                s_instances.remove(m_frame);
            }
        }
    }
}
