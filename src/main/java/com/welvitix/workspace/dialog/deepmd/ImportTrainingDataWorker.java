/*
 * Unpacks an archive of SCF results on a background thread through DeePMDArchiveUtil.uncompress,
 * while a progress dialog is shown. Each entry is published, and on the event thread its SCF
 * output text is written into the IO directory of the sample with the same name in workdir. The
 * written file, or the whole IO directory in the JP edition, is then added to the project
 * explorer. Entries with no matching sample are recorded in the import log. done() hands the
 * listener the count of imported entries and the log, or the failure.
 */
package com.welvitix.workspace.dialog.deepmd;

import com.commonplatform.dataio.deepmd.DeePMDArchiveUtil;
import com.welvitix.CACheFileType;
import com.welvitix.Edition;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.ImportLog;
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
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

public class ImportTrainingDataWorker extends SwingWorker<Void, DeePMDArchiveUtil.ScfFiles> implements PropertyChangeListener {

    private DeePMDWorkerListener callback;

    private File archiveFile;
    private File workdir;
    /**
     * Gets messages from the uncompressor on the background thread and from process() on the event
     * thread.
     */
    private ImportLog importLog;
    /**
     * Incremented in process() and read in done(), both of which run on the event thread.
     */
    private int importedCount;
    /**
     * Set on the event thread when writing or adding a file fails; it stops the uncompressor
     * through isCancelled and takes precedence in done().
     */
    private volatile IOException processingException;

    private ProgressDialog progressDialog;
    private volatile boolean isCancelled;

    public ImportTrainingDataWorker(Window parent, DeePMDWorkerListener callback, File archiveFile, File workdir) {

        addPropertyChangeListener(this);

        this.progressDialog = new ProgressDialog(parent,
                ResourceManager.getString("DEEPMD_DLG_WORK_IN_PROGRESS"),
                ResourceManager.getString("DEEPMD_DLG_IMPORT_TRAINING_MESSAGE"),
                ResourceManager.getString("DEEPMD_DLG_CANCELLING_MESSAGE"));
        this.progressDialog.setVisible(true);

        this.callback = callback;
        this.archiveFile = archiveFile;
        this.workdir = workdir;
        this.importLog = new ImportLog();
    }

    @Override
    protected Void doInBackground() throws Exception {

        DeePMDArchiveUtil.UncompressListener listener = new DeePMDArchiveUtil.UncompressListener() {
            @Override
            public void processed(DeePMDArchiveUtil.ScfFiles csf, int progress) {
                // setProgress drives the dialog through propertyChange; publish batches entries
                // for process() on the event thread.
                setProgress(progress);
                publish(csf);
            }

            @Override
            public boolean isCancelled() {
                // Unpacking stops on a user cancel and also after any failed write, so later
                // entries are not received.
                return ImportTrainingDataWorker.this.isCancelled || processingException != null;
            }

            @Override
            public void addMessage(String message) {
                importLog.addMessage(message);
            }
        };

        DeePMDArchiveUtil.uncompress(listener, archiveFile);
        return null;
    }

    @Override
    protected void process(List<DeePMDArchiveUtil.ScfFiles> processedSCFs) {
        for (DeePMDArchiveUtil.ScfFiles processedSCF : processedSCFs) {
            // The sample is located by name: sampleNameCore plus the CSF dot suffix, directly in
            // workdir.
            File sample = new File(workdir, processedSCF.sampleNameCore + CACheFileType.CSF.getDotSuffix());
            File ioDir = Util.getIODir(sample, false);
            // Output is written only when the sample and its IO directory both exist; anything
            // else is logged as unexpected.
            if(sample.exists() && ioDir.exists()) {
                File scfOutput = new File(ioDir, processedSCF.sampleNameCore + CACheFileType.QE_SCF_OUT.getDotSuffix());
                try {
                    // On a failed write the partial file is deleted, and the exception is rethrown
                    // to the outer catch, which records it.
                    try (FileWriter writer = new FileWriter(scfOutput)) {
                        writer.write(processedSCF.scfOutContent);
                    } catch (IOException writeException) {
                        scfOutput.delete();
                        throw writeException;
                    }

                    // The JP edition adds the whole IO directory; otherwise only the SCF output
                    // file is added, and only if it is not already a project node.
                    if (WELVITIXPreferences.getEdition() == Edition.JP) {
                        if(ioDir.exists() && ioDir.isDirectory()) {
                            ProjectExplorer.getInstance().addItemToProject(sample.getPath(), ioDir, false);
                        }
                    } else {
                        boolean nodeAlreadyAdded = ProjectExplorer.getInstance().getProjectPaths().getNode(scfOutput) != null;
                        if (!nodeAlreadyAdded && scfOutput.exists()) {
                            NewProjectItems items = new NewProjectItems();
                            items.add(new NewProjectItem(scfOutput, null), true);
                            ProjectExplorer.getInstance().addItemsToProject(sample.getPath(), items, false);
                        }
                    }
                    // Counted only after both the write and the project update succeed.
                    importedCount++;
                } catch (IOException ioe) {
                    // Handling continues for the rest of this batch, so a later error in the same
                    // batch replaces an earlier one.
                    processingException = ioe;
                }
            } else {
                importLog.addMessage(String.format("Received %s but it is not expected.",  processedSCF.sampleNameCore));
            }
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if("progress".equals(evt.getPropertyName())) {
            progressDialog.setProgressValue((Integer) evt.getNewValue());
        }
        isCancelled |= progressDialog.isCancelled();
    }

    @Override
    protected void done() {
        progressDialog.close();

        try {
            // A write failure wins over the background result and is wrapped as an
            // ExecutionException for the listener.
            if(processingException != null) {
                callback.trainingExternalResultsImportFailed(new ExecutionException(processingException));
            } else {
                get();
                callback.trainingExternalResultsImported(importedCount, importLog);
            }
        } catch (ExecutionException ee) {
            callback.trainingExternalResultsImportFailed(ee);
        } catch (InterruptedException ie) {
            // ignored
        }
    }
}
