/*
 * Runs procedures one after another on its own thread, throttling submission and collecting
 * outcomes. Callers queue procedures with addTask. For each one, run registers this object as its
 * listener, records it in submittedProcedures and dispatches it, then waits until no more than one
 * tracked procedure is still not being processed. The finish, fail and cancel callbacks drop a
 * procedure from tracking and put it on resultQueue, which getResult drains. After
 * setStopRequested, run kills every procedure still tracked.
 */
package com.welvitix.workspace.md.paramopt;

import com.commonplatform.iplugin.IComputeEngine;
import com.commonplatform.iplugin.PluginEventInfo;
import com.commonplatform.plugin.CalculatedProperties;
import com.commonplatform.plugin.ProcedureEvent;
import com.commonplatform.plugin.ProcedureEventType;
import com.commonplatform.plugin.ProcedureState;
import com.welvitix.procedure.CACheProcedure;
import com.welvitix.procedure.CACheProcedureListener;
import com.welvitix.procedure.ProcedureDispatcher;
import com.welvitix.workspace.Explorers.ui.ProcedureTableModel;

import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MassiveProcedureProcessor extends Thread implements CACheProcedureListener {

    private static final Logger logger = LogManager.getLogger(MassiveProcedureProcessor.class);

    /**
     * Procedures waiting to be dispatched; addTask fills it from any thread and only run takes
     * from it.
     */
    private LinkedBlockingQueue<CACheProcedure> inputQueue = new LinkedBlockingQueue<CACheProcedure>();
    /**
     * Procedures that finished, failed or were cancelled, in the order their callbacks arrived.
     */
    private LinkedBlockingQueue<CACheProcedure> resultQueue = new LinkedBlockingQueue<CACheProcedure>();

    /**
     * Procedures dispatched but not yet reported finished, failed or cancelled. Every access
     * synchronizes on the list itself, because listener callbacks change it from other threads.
     */
    private LinkedList<CACheProcedure> submittedProcedures = new LinkedList<CACheProcedure>();

    /**
     * Volatile so the run loop sees the flag when another thread sets it; it is checked between
     * tasks and inside the waiting loop.
     */
    private volatile boolean stopRequested;

    public MassiveProcedureProcessor() {
        super("Massive Procedure Processor");
    }

    @Override
    public void run() {

        while (!stopRequested) {

            CACheProcedure proc = null;

            try {
                // An interrupt while waiting just loops back to the stop check.
                proc = inputQueue.take();
            } catch (InterruptedException ie) {
                // Nothing to do here
                continue;
            }

            proc.addProcedureListener(this);
            ProcedureDispatcher dispatcher = ProcedureDispatcher.getInstance();

            try {
                ProcedureTableModel.getInstance().registerProcedure(proc);
                // Procedures are tracked before the submit so that an early completion callback
                // finds them. One whose submit threw is dropped again and never terminated at shutdown.
                synchronized (submittedProcedures) {
                    submittedProcedures.add(proc);
                }
                dispatcher.runProcedure(proc, true);
            } catch (IOException ioe) {

                synchronized (submittedProcedures) {
                    submittedProcedures.remove(proc);
                }

                logger.error("Failed to submit", ioe);

                // Mark the procedure as "FAILED"
                proc.setState(ProcedureState.FAILED);

                // Post a "FAILED" event to the GUI
                ProcedureEvent info = new ProcedureEvent((PluginEventInfo) null, proc.getID(), ProcedureEventType.CE_FAILED);
                info.put("Exception", ioe);

                try {
                    proc.propagateToGUI(info, 180, false);
                } catch (InterruptedException ie) {
                    logger.error("Failed to post a FAILED event", ie);
                }
            }

            // Wait while more than one submitted procedure is not yet being processed.
            int startedTasks = getCalculatedTasks();
            // Throttle example: with 3 tracked and 1 being processed, 2 are pending, so the thread
            // sleeps in 500 ms steps. With 2 tracked and 1 being processed, it moves on to the
            // next task. A stop request also ends the wait.
            while ((submittedCount() - startedTasks) > 1 && !stopRequested) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ex) {
                }
                startedTasks = getCalculatedTasks();
            }

        }

        // Terminate the procedures that have not reported a result.
        LinkedList<CACheProcedure> remaining;
        // The list is copied under the lock and terminated outside it, so the dispatcher is called
        // without holding the lock the callbacks need.
        synchronized (submittedProcedures) {
            remaining = new LinkedList<CACheProcedure>(submittedProcedures);
        }
        for (CACheProcedure proc : remaining) {
            ProcedureDispatcher.getInstance().terminateProcedure(proc, IComputeEngine.TerminateMethod.KILL_AND_DISCARD_FILES);
        }

    }

    public void addTask(CACheProcedure proc) {
        inputQueue.add(proc);
    }

    /**
     * Blocks until some procedure reports finished, failed or cancelled.
     */
    public CACheProcedure getResult() throws InterruptedException {
        return resultQueue.take();
    }

    public void setStopRequested() {
        this.stopRequested = true;
    }

    /**
     * Returns null if nothing arrives within the timeout, as LinkedBlockingQueue.poll does.
     */
    public CACheProcedure getResult(long timeout, TimeUnit unit) throws InterruptedException {
        return resultQueue.poll(timeout, unit);
    }

    @Override
    public void handleOutput(String output) {

    }

    @Override
    public void updatedCoordinates(Map<Integer, double[]> coordinates) {

    }

    @Override
    public void propertiesCalculated(CalculatedProperties calcProperties) {

    }

    @Override
    public void outputFileDownloading(long current, long total, String fileName, int attempt, long fileCurrent, long fileTotal) {

    }

    /**
     * Cancel, fail and finish all do the same thing. They stop tracking the procedure, which
     * lowers the count the throttle compares, then publish it as a result.
     */
    @Override
    public void procedureCancelled(CACheProcedure e) {
        synchronized (submittedProcedures) {
            submittedProcedures.remove(e);
        }
        resultQueue.add(e);
    }

    @Override
    public void procedureDetached(CACheProcedure e) {

    }

    @Override
    public void procedureFailed(CACheProcedure e, String reason) {
        synchronized (submittedProcedures) {
            submittedProcedures.remove(e);
        }
        resultQueue.add(e);
    }

    @Override
    public void procedureFinished(CACheProcedure e) {
        synchronized (submittedProcedures) {
            submittedProcedures.remove(e);
        }
        resultQueue.add(e);
    }

    @Override
    public void procedureStarted(CACheProcedure e) {

    }

    @Override
    public void procedureSubmitted(CACheProcedure e) {

    }

    @Override
    public void statusChanged(CACheProcedure e) {

    }

    @Override
    public void updateChemicalSample(CACheProcedure e, String path, boolean partialResult, boolean partialResultFailed) {

    }

    /**
     * Copies the tracked set under the lock and queries each state outside it, so callbacks can
     * keep updating the list while states are read.
     */
    private int getCalculatedTasks() {
        int count = 0;
        Set<CACheProcedure> temp = new HashSet<CACheProcedure>();
        synchronized (submittedProcedures) {
            temp.addAll(submittedProcedures);
        }
        for (CACheProcedure proc : temp) {
            if (proc.getState().isBeingProcessed()) {
                count++;
            }
        }
        return count;
    }

    private int submittedCount() {
        synchronized (submittedProcedures) {
            return submittedProcedures.size();
        }
    }

}
