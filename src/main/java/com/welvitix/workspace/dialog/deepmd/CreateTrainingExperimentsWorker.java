/*
 * Turns the samples selected for DFT in the ASE database into batched, silent Quantum ESPRESSO SCF
 * procedures on a background thread. doInBackground reads the selected row IDs from a Python
 * script and checks them against the keys of nonCalculatedSamples. It then builds a procedure for
 * each selected sample that lacks an SCF output file and publishes it, and process() registers
 * each one and adds its items to the project on the event thread. Errors from the script listener,
 * the loop and process() land in processingException, which stops the loop and makes done() report
 * failure instead of the procedure IDs.
 */
package com.welvitix.workspace.dialog.deepmd;

import com.commonplatform.plugin.ProcedureState;
import com.welvitix.CACheFileType;
import com.welvitix.KnownProcedures;
import com.welvitix.ProgressDialog;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.Util;
import com.welvitix.procedure.CACheProcedure;
import com.welvitix.procedure.IndexElement;
import com.welvitix.procedure.ProcedureLibrary;
import com.welvitix.procedure.ProcedureParams;
import com.welvitix.util.CommandUtilWorker;
import com.welvitix.workspace.Explorers.ui.ProcedureTableModel;
import com.welvitix.workspace.dialog.QuantumESPRESSOProcedure;

import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Semaphore;

import javax.swing.SwingWorker;

/**
 * The worker that performs the following processing in the background:
 * <ol>
 * <li>Query the DeePMD samples that were selected for a DFT calculation in the ASE DB</li>
 * <li>Creates internal DFT experiments for each selected sample that has no SCF output yet</li>
 * </ol>
 */
public class CreateTrainingExperimentsWorker extends SwingWorker<List<String>, CACheProcedure> implements
        PropertyChangeListener {
    private ProgressDialog progressDialog;
    /**
     * Set from the dialog's cancel state in propertyChange on the event thread, and read by the
     * background loop.
     */
    private volatile boolean isCancelled;
    private DeePMDWorkerListener callback;
    private Map<Integer, DeePMDSample> nonCalculatedSamples;
    private String potentialsDir;
    private String server;
    /**
     * Shared by the background thread, the script listener and process() on the event thread. Once
     * it is set, the loop stops at its next check, and done() reports it in preference to the
     * result.
     */
    private volatile Throwable processingException;
    private File workdir;
    private File pluginDirectory;
    private static final String SELECT_SCRIPT_NAME = "asedb_query_selected.py";

    public CreateTrainingExperimentsWorker(Window parent, DeePMDWorkerListener callback,
                                           Map<Integer, DeePMDSample> nonCalclatedSamples, String potentialsDir,
                                           String server, File workdir, File pluginDirectory) {
        addPropertyChangeListener(this);

        // LinkedHashMap keeps the steps in insertion order, weighted 5 for querying and 95 for
        // creating; nextStep in doInBackground moves from the first step to the second.
        Map<String, Integer> steps = new LinkedHashMap<>();
        steps.put("Querying Selected Samples", 5);
        steps.put("Creating DFT experiments", 95);
        progressDialog = new ProgressDialog(parent, ResourceManager.getString("DEEPMD_DLG_CREATE_TRAINING_TITLE"),
                ResourceManager.getString("DEEPMD_DLG_CREATE_TRAINING_CANCEL_MESSAGE"), steps);
        // The dialog is shown as soon as the worker is constructed.
        progressDialog.setVisible(true);
        this.callback = callback;
        this.nonCalculatedSamples = nonCalclatedSamples;
        this.potentialsDir = potentialsDir;
        this.server = server;
        this.workdir = workdir;
        this.pluginDirectory = pluginDirectory;
    }

    @Override
    protected List<String> doInBackground() throws Exception {
        // Blocks until the selection script ends; an interrupt while waiting propagates as
        // InterruptedException out of doInBackground.
        List<Integer> selectedRowIDs = getSelected();
        if ( !isCancelled && processingException == null ) {
            progressDialog.nextStep();
        }

        Set<Integer> asedbIDs = new HashSet<>(selectedRowIDs);
        // Example: selected IDs {3, 5} against map keys {3, 5, 7} fail, with "[3, 5]" and "[3, 5,
        // 7]" as message arguments, sorted by TreeSet. Duplicate IDs in the list collapse in the
        // set, so they cause no mismatch.
        if ( processingException == null && !asedbIDs.equals(nonCalculatedSamples.keySet()) ) {
            String[] args = new String[] { new TreeSet<>(asedbIDs).toString(),
                    new TreeSet<>(nonCalculatedSamples.keySet()).toString() };
            processingException = new RuntimeException(ResourceManager.getMessage(
                    "DEEPMD_DLG_CREATE_ID_MISMATCH", args));
        }

        ArrayList<String> procIDs = new ArrayList<>();

        for ( int i = 0; i < selectedRowIDs.size() && !isCancelled && processingException == null; i++ ) {
            Integer rowID = selectedRowIDs.get(i);
            DeePMDSample sample = nonCalculatedSamples.get(rowID);
            // An ID absent from the map stops processing with an error naming that row.
            if ( sample == null ) {
                processingException = new RuntimeException(ResourceManager.getMessage(
                        "DEEPMD_DLG_CREATE_TRAINING_UNKNOWN_ROW_ID", rowID.toString()));
                break;
            }
            File inputSample = sample.getLocation();
            File scfOut = Util.getAssociatedFile(inputSample, CACheFileType.QE_SCF_OUT.getDotSuffix());
            // Samples that already have SCF output are skipped
            if ( !scfOut.exists() ) {
                String procID = KnownProcedures.QECalcType.SCF.getProcID();
                // A fresh library copy is fetched for each sample. If the SCF procedure is
                // missing, the IOException reaches done() as an ExecutionException cause, unless
                // processingException is already set.
                ProcedureLibrary procLibrary = ProcedureLibrary.getCopy(0, true);
                IndexElement requestedProcedure = procLibrary.getIndexElement(procID);
                if ( requestedProcedure != null ) {
                    // Create a SCF experiment
                    String[] inputSamplePaths = new String[] { inputSample.getAbsolutePath() };
                    ProcedureParams params = new ProcedureParams(inputSamplePaths, requestedProcedure, server);
                    // The pseudopotential directory is set through a static call before each
                    // procedure is constructed.
                    QuantumESPRESSOProcedure.setPseudoPotentialDirectory(potentialsDir);
                    CACheProcedure proc = new QuantumESPRESSOProcedure(params, true);
                    proc.setSpecialRequest(CACheProcedure.SpecialRequest.SILENT_CALCULATIONS, true);
                    // Procedures are created in BATCHED state with silent calculations requested;
                    // here they are only published, and process() registers them on the event
                    // thread.
                    proc.setState(ProcedureState.BATCHED);
                    procIDs.add(proc.getID());
                    publish(proc);
                } else {
                    throw new IOException(String.format("Failed to locate the requested procedure: %s", procID));
                }
            }

            // Divides by the map size, which equals the number of distinct selected IDs once the
            // check above passes; with 4 samples, i = 0 gives 25 and i = 3 gives 100.
            int progress = (int) Math.round((i + 1.0) / (nonCalculatedSamples.size()) * 100);
            setProgress(progress);
        }

        // Prints the whole database to standard output and waits for that script too. It runs even
        // when the loop ended through cancellation or a recorded error.
        ASEDB.debugPrint(pluginDirectory, workdir);
        return procIDs;
    }

    private List<Integer> getSelected() throws InterruptedException {
        Semaphore pythonScriptSemaphore = new Semaphore(0);
        List<Integer> selectedIDs = new ArrayList<>();
        String scriptPath = new File(pluginDirectory, SELECT_SCRIPT_NAME).getAbsolutePath();
        String py = WELVITIXPreferences.getDeePMDPythonPath();
        CommandUtilWorker.OutputListener listener = new CommandUtilWorker.OutputListener() {
            @Override
            public void output(String line, boolean error) {
                // A line such as "row ID: 17" yields 17 from the text after the first colon. A
                // non-numeric value records the NumberFormatException, and reading continues.
                // Every other line, from either stream, is echoed to standard output.
                if ( line.startsWith("row ID:") ) {
                    try {
                        int parsed = Integer.parseInt(line.substring(line.indexOf(':') + 1).trim());
                        selectedIDs.add(parsed);
                    } catch (NumberFormatException nfe) {
                        processingException = nfe;
                    }
                } else {
                    System.out.println(line);
                }
            }

            @Override
            public String collectAnswer(String line) {
                return null;
            }

            @Override
            public void done(CommandUtilWorker.State state, Integer exitValue) {
                // Exit code 2 from a finished script is read as failure to access the database;
                // other codes record no error.
                if ( state == CommandUtilWorker.State.FINISHED && exitValue != null && exitValue == 2 ) {
                    processingException = new RuntimeException(
                            ResourceManager.getString("DEEPMD_DLG_ASE_DB_ACCESS_FAILED"));
                }
                // Released in every case, so getSelected never waits past the end of the script.
                pythonScriptSemaphore.release();
            }
        };
        CommandUtilWorker storeDataWorker = new CommandUtilWorker(workdir, listener, new String[] { py, "-u",
                scriptPath, ASEDB.ASEDB_FILE_NAME });
        storeDataWorker.start();
        pythonScriptSemaphore.acquire();
        return selectedIDs;
    }

    @Override
    protected void process(List<CACheProcedure> procedures) {
        for ( CACheProcedure proc : procedures ) {
            // Once an error is recorded, the remaining published procedures are neither registered
            // nor added to the project.
            if ( processingException != null ) {
                continue;
            }
            ProcedureTableModel.getInstance().registerProcedure(proc);
            try {
                proc.addNewItemsToProject();
            } catch (IOException ioe) {
                // Recording the failure here also stops the background loop at its next check.
                processingException = ioe;
            }
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if ( "progress".equals(evt.getPropertyName()) ) {
            progressDialog.setProgressValue((Integer) evt.getNewValue());
        }
        // Cancellation is copied only when a property event arrives, so it is noticed between
        // samples.
        isCancelled |= progressDialog.isCancelled();
    }

    @Override
    protected void done() {
        progressDialog.close();
        try {
            // A recorded error takes precedence over the result; a thrown exception is unwrapped
            // to its cause before being reported.
            if ( processingException != null ) {
                callback.trainingDataCreationFailed(processingException);
            } else {
                List<String> procIDs = get();
                callback.trainingInternalExperimentsCreated(procIDs);
            }
        } catch (ExecutionException ee) {
            callback.trainingDataCreationFailed(ee.getCause());
        } catch (InterruptedException e) {
        }
    }

}
