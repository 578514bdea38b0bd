/*
 * Applies an accepted data selection. Sample statuses are queried from results.db through ASEDB,
 * and the project tree nodes of discarded samples that have no SCF output yet are removed.
 * ASEDB.acceptSelection is then called unless the user cancelled. Deletions are published from the
 * background thread and carried out in process on the event thread, which also records the project
 * that done saves. A two-step ProgressDialog, weighted 25 for querying and 75 for processing,
 * shows progress; its cancel flag is copied into isCancelled on each property change event.
 */
package com.welvitix.workspace.dialog.deepmd;

import com.commonplatform.dataio.Project.Project;
import com.welvitix.CACheFileType;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.ProgressDialog;
import com.welvitix.ResourceManager;
import com.welvitix.Util;
import com.welvitix.treemodel.DefaultProjectTreeNode;

import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DataAcceptSelectionWorker extends SwingWorker<Map<Integer, ASEDB.Status>, DefaultProjectTreeNode>
        implements PropertyChangeListener {

    private static final Logger log = LogManager.getLogger(DataAcceptSelectionWorker.class);

    private ProgressDialog progressDialog;
    /**
     * This is written on the event thread in propertyChange and read in doInBackground; once it is
     * true it stays true.
     */
    private volatile boolean isCancelled;

    private DeePMDWorkerListener callback;
    private ProjectExplorer explorer;

    private Map<Integer, DeePMDSample> samples;
    private File workdir;
    private File pluginDirectory;
    /**
     * It is set only in process and read in done; if several projects are touched, only the
     * project of the last deleted node is saved.
     */
    private Project affectedProject;

    public DataAcceptSelectionWorker(Window parent, DeePMDWorkerListener callback, ProjectExplorer explorer,
                                     Map<Integer, DeePMDSample> samples, File workdir, File pluginDirectory) {
        this.addPropertyChangeListener(this);

        // The LinkedHashMap keeps the querying step before the processing step, and their weights
        // add up to 100.
        Map<String, Integer> steps = new LinkedHashMap<String, Integer>();
        steps.put(ResourceManager.getString("DEEPMD_DLG_ACCEPT_QUERYING"), 25);
        steps.put(ResourceManager.getString("DEEPMD_DLG_ACCEPT_PROCESSING"), 75);
        this.progressDialog = new ProgressDialog(parent,
                ResourceManager.getString("DEEPMD_DLG_ACCEPT_TITLE"),
                ResourceManager.getString("DEEPMD_DLG_ACCEPT_CANCEL_MESSAGE"), steps); // 100%

        // The dialog is shown from the constructor, before the worker is executed.
        this.progressDialog.setVisible(true);

        this.callback = callback;
        this.explorer = explorer;
        this.samples = samples;
        this.workdir = workdir;
        this.pluginDirectory = pluginDirectory;
    }

    @Override
    protected Map<Integer, ASEDB.Status> doInBackground() throws Exception {
        // Step 1: query status of all samples involved into the selection
        Map<Integer, ASEDB.Status> status = ASEDB.queryAll(this.pluginDirectory, this.workdir, "results.db");

        // updating progress: 25%
        if (!this.isCancelled)
            this.progressDialog.nextStep();

        // Step 2: select only rejected samples
        int processedCount = 0;
        // Every row is counted for progress, but only DISCARDED rows lead to a deletion.
        for (Integer rowID : status.keySet()) {
            if (this.isCancelled)
                break;

            ASEDB.Status rowStatus = status.get(rowID);
            if (rowStatus == ASEDB.Status.DISCARDED) // sample has been marked for rejection
            {
                // Step 3: retrieve the sample file of the rejected structure in output directory
                File discardedSampleFile = null;

                // A row ID with no matching sample leaves discardedSampleFile null, and that row
                // is skipped.
                DeePMDSample sample = this.samples.get(rowID);
                if (sample != null) {
                    discardedSampleFile = sample.getLocation();

                    // The sample is kept when its file no longer exists or when the file that
                    // Util.getAssociatedFile returns for the QE SCF output suffix exists.
                    File scfOutFile = Util.getAssociatedFile(discardedSampleFile, CACheFileType.QE_SCF_OUT.getDotSuffix());
                    // avoid discarding raw files that belong to already finished scenarios
                    if (!discardedSampleFile.exists() || scfOutFile.exists())
                        discardedSampleFile = null;
                }

                // Step 4: find the corresponding tree node in the project and remove it
                if (discardedSampleFile != null) {
                    // Files that have no node in the project tree are silently skipped.
                    DefaultProjectTreeNode node = this.explorer.getProjectPaths().getNode(discardedSampleFile);

                    // The deletion is handed to process so that the tree is changed only on the
                    // event thread.
                    if (node != null)
                        publish(node);
                }
            }

            processedCount++;

            // updating progress: 25 + 75%
            int progress = (int) Math.round(((double) processedCount / status.size()) * 100);
            // Example: with 40 rows, the tenth row reports 25; if the status map is empty, the
            // loop never runs and no division happens.
            this.setProgress(progress);
        }

        // Cancelling skips acceptSelection, but nodes already published stay deleted.
        if (!this.isCancelled) {
            // Step 5: accept the selection
            ASEDB.acceptSelection(this.workdir);
        }

        // The full status map is returned even after a cancel; done replaces it with null for the
        // listener.
        return status;
    }

    @Override
    protected void process(List<DefaultProjectTreeNode> nodes) {
        for (DefaultProjectTreeNode node : nodes) {
            this.affectedProject = node.getProject();

            this.explorer.getProjectPaths().delete(node);
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if ("progress".equals(evt.getPropertyName())) {
            // update step
            this.progressDialog.setProgressValue((int) evt.getNewValue());
        }

        // Cancellation is noticed only when an event arrives, such as a progress or state change,
        // so the loop can run one more row after the user cancels.
        this.isCancelled |= this.progressDialog.isCancelled();
    }

    @Override
    protected void done() {
        this.progressDialog.close();

        // The project is saved before get, so tree deletions are kept even if the background work
        // failed; an IOException from save goes to selectionAcceptanceFailed and skips the status
        // callback.
        try {
            // save the project after the updating the tree structure
            if (this.affectedProject != null)
                this.affectedProject.save();

            Map<Integer, ASEDB.Status> status = this.get();
            if (this.isCancelled)
                this.callback.selectionAcceptanceFinished(null);
            else
                this.callback.selectionAcceptanceFinished(status);
        } catch (ExecutionException ee) {
            // Unlike the other failure paths here, this one passes the unwrapped cause to the
            // listener.
            log.error("Faile to process the selection", ee.getCause());
            this.callback.selectionAcceptanceFailed(ee.getCause());
        } catch (InterruptedException e) {
            this.callback.selectionAcceptanceFailed(e);
        } catch (IOException ioe) {
            this.callback.selectionAcceptanceFailed(ioe);
        }
    }
}
