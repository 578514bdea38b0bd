/*
 * Packs the sample files, the potentials directory and the scripts folder into one archive on a
 * background thread through DeePMDArchiveUtil.compress, while a progress dialog is shown. Each
 * sample the compressor reports is published, and on the event thread its SCF input file, or its
 * whole IO directory in the JP edition, is added to the project explorer. The compressor polls a
 * cancel check that turns true when the dialog is cancelled or a project update has failed. done()
 * closes the dialog and gives the listener either the archive or the failure.
 */
package com.welvitix.workspace.dialog.deepmd;

import com.commonplatform.dataio.deepmd.DeePMDArchiveUtil;
import com.commonplatform.dataio.qeif.CreateQEInputUtil;
import com.welvitix.CACheFileType;
import com.welvitix.Edition;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.NewProjectItem;
import com.welvitix.NewProjectItems;
import com.welvitix.ProgressDialog;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.Util;

import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

public class ExportTrainingDataWorker extends SwingWorker<Void, File> implements PropertyChangeListener {

    private ProgressDialog progressDialog;
    /**
     * Written on the event thread in propertyChange and read by the compressor's background
     * thread, hence volatile.
     */
    private volatile boolean isCancelled;
    /**
     * Set on the event thread by process() when adding to the project fails; the background cancel
     * check and done() read it.
     */
    private volatile IOException processingException;
    private DeePMDWorkerListener callback;
    private ArrayList<File> sampleFiles;
    private String potentialsDir;
    private File scriptsFolder;
    private File archive;

    public ExportTrainingDataWorker(Window parent, DeePMDWorkerListener callback,
            ArrayList<File> sampleFiles,
            String potentialsDir,
            File scriptsFolder,
            File archive) {

        // Progress and state changes arrive in propertyChange, which updates the dialog and picks
        // up a cancel request.
        addPropertyChangeListener(this);

        this.progressDialog = new ProgressDialog(parent,
                ResourceManager.getString("DEEPMD_DLG_EXPORT_TRAINING_TITLE"),
                ResourceManager.getString("DEEPMD_DLG_EXPORT_TRAINING_MESSAGE"),
                ResourceManager.getString("DEEPMD_DLG_EXPORT_TRAINING_CANCEL_MESSAGE"));
        // The dialog is shown as soon as the worker is built, before execute() is called.
        this.progressDialog.setVisible(true);

        this.callback = callback;
        this.sampleFiles = sampleFiles;
        this.potentialsDir = potentialsDir;
        this.scriptsFolder = scriptsFolder;
        this.archive = archive;
    }

    @Override
    protected Void doInBackground() throws Exception {

        DeePMDArchiveUtil.ProgressListener listener = new DeePMDArchiveUtil.ProgressListener() {
            @Override
            public void processed(File sample, int progress) {
                // publish batches files for process() on the event thread, while setProgress
                // drives the dialog through propertyChange.
                publish(sample);
                setProgress(progress);
            }

            @Override
            public boolean isCancelled() {
                // Compression stops on a user cancel and also after a failed project update, so no
                // further samples are handled once one has failed.
                return ExportTrainingDataWorker.this.isCancelled || processingException != null;
            }
        };

        DeePMDArchiveUtil.compress(listener, archive, sampleFiles, potentialsDir, scriptsFolder);

        return null;
    }

    @Override
    protected void process(List<File> processedCSFs) {
        for(File processedCSF: processedCSFs) {
            // Both are derived for every file; the SCF input is used outside the JP edition and
            // the IO directory inside it.
            File scfInput = CreateQEInputUtil.getQEInput(processedCSF, CACheFileType.QE_SCF_IN);
            File ioDir = Util.getIODir(processedCSF, false);
            try {
                if(WELVITIXPreferences.getEdition() == Edition.JP) {
                    if(ioDir.exists() && ioDir.isDirectory()) {
                        ProjectExplorer.getInstance().addItemToProject(processedCSF.getPath(), ioDir, false);
                    }
                } else {
                    // A file that is already a node in the project is not added a second time.
                    boolean nodeAlreadyAdded = ProjectExplorer.getInstance().getProjectPaths().getNode(scfInput) != null;
                    if (!nodeAlreadyAdded && scfInput.exists()) {
                        NewProjectItems items = new NewProjectItems();
                        items.add(new NewProjectItem(scfInput, null), true);
                        ProjectExplorer.getInstance().addItemsToProject(processedCSF.getPath(), items, false);
                    }
                }
            } catch (IOException ioe) {
                processingException = ioe;
            }
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if("progress".equals(evt.getPropertyName())) {
            progressDialog.setProgressValue((Integer) evt.getNewValue());
        }
        // The cancel flag is refreshed only when a property change fires, so a click on cancel is
        // seen at the next progress or state event.
        isCancelled |= progressDialog.isCancelled();
    }

    @Override
    protected void done() {
        progressDialog.close();

        try {
            // A project update failure takes precedence over the background result and is wrapped
            // so the listener always receives an ExecutionException.
            if(processingException != null) {
                callback.trainingDataCreationFailed(new ExecutionException(processingException));
            } else {
                get();
                callback.trainingExternalExperimentsCreated(archive);
            }
        } catch (ExecutionException ee) {
            callback.trainingDataCreationFailed(ee);
        } catch (InterruptedException ie) {
            // ignored
        }
    }
}
