package com.welvitix.workspace.api.gui;

import com.commonplatform.framework.mdi.Document;
import com.commonplatform.framework.mdi.MDIChildWindow;
import com.commonplatform.framework.mdi.View;
import com.commonplatform.plugin.EngineInfo;
import com.commonplatform.plugin.PluginManager;
import com.welvitix.KnownProcedures;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.install.KnownEngines;
import com.welvitix.procedure.CACheProcedure;
import com.welvitix.procedure.IndexElement;
import com.welvitix.procedure.ManagedProcedure;
import com.welvitix.procedure.ManagedProcedures;
import com.welvitix.procedure.MassiveProcedureProcessor;
import com.welvitix.procedure.ProcedureFilter;
import com.welvitix.procedure.ProcedureLibrary;
import com.welvitix.workspace.ChemicalSampleChildWindow;
import com.welvitix.workspace.Explorers.ui.ProcedureExplorer;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.Workspace3DChildWindow;
import com.welvitix.workspace.dialog.SelectRunProcedureDialog;

import java.awt.Component;
import java.awt.Dialog;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import jep.JepException;

/**
 * GUI API for CACHE (WELVITIX) controlled via Python script
 */
public class WorkspaceAPI {

    /**
     * Gets the Workspace instance.
     *
     * @return Workspace instance
     *
     * @see com.welvitix.workspace.Workspace
     */
    public static Workspace getInstance() {
        return Workspace.getInstance();
    }

    /**
     * Open a CSF document using the given workspace instance.
     *
     * @param workspace the workspace instance
     * @param file      the CSF file
     * @return the opened document or null if the opening failed
     * @throws JepException described in message
     */
    public static MDIChildWindow openDocument(Workspace workspace, File file) throws JepException {
        // An already open document is returned as is; the file is not opened a second time.
        MDIChildWindow window = getOpenDocument(workspace, file);

        if (window == null) {
            try {
                workspace.openFile(file.getAbsolutePath());
            } catch (FileNotFoundException fnfe) {
                throw new JepException(fnfe);
            }

            // 1 minute (60 iterations of 1 second)
            for (int i = 0; i < 60 && window == null; ++i) {

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // Keep the interrupt status and stop waiting
                    Thread.currentThread().interrupt();
                    break;
                }

                window = getOpenDocument(workspace, file);
            }
        }

        return window;
    }

    /**
     * Determines if the provided window is the 3D Window.
     *
     * @param window Window object from the Workspace.
     * @return true if the provided window is the Workspace3DChildWindow; otherwise
     *         false
     *
     * @see com.welvitix.workspace.Workspace3DChildWindow
     */
    public static boolean isWorkspace3DWindow(MDIChildWindow window) {
        return window instanceof Workspace3DChildWindow;
    }

    /**
     * Gets the ChemicalSample instance of the provided window.
     *
     * @param window ChemicalSampleChildWindow instance
     * @return ChemicalSample instance associated with this Window
     *
     * @see com.welvitix.chemicalsample.ChemicalSample
     */
    public static ChemicalSample getChemicalSample(
            ChemicalSampleChildWindow window) {
        return window.getChemicalSample();
    }

    /**
     * Saves the provided window document.
     *
     * @param window ChemicalSampleChildWindow instance
     * @return true if successful
     * @throws IOException if an IO error occurs during saving process
     */
    public static boolean save(
            ChemicalSampleChildWindow window) throws IOException {
        return window.getDocument().save();
    }

    /**
     * Closes the provided file.
     *
     * @param workspace the workspace instance
     * @param file      the file to close
     * @throws IOException Signals some IO error
     */
    public static void closeDocument(
            Workspace workspace, File file) throws IOException {
        Document document = workspace.getDocument(file.getPath());
        if (document != null) {
            workspace.closeDocument(document);
        }
    }

    /**
     * Pause execution of current thread for the specified number of seconds.
     */
    public static void sleep(int seconds) {
        try {
            // An interrupt ends the pause early and keeps the thread's interrupt status.
            Thread.sleep(seconds * 1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Show or hides experiments submitted for execution.
     *
     * @param visible flag for hiding/showing submitted experiments
     */
    public static void showSubmittedExperiments(boolean visible) {
        boolean procedureExplorerOn = ProcedureExplorer.getInstance().isVisible();
        // The frame is toggled only when its visibility differs from the request.
        if (visible) {
            if (!procedureExplorerOn) {
                ProcedureExplorer.getInstance().showFrame(true);
            }
        } else {
            if (procedureExplorerOn) {
                ProcedureExplorer.getInstance().showFrame(false);
            }
        }
    }

    /**
     * Opens the dialog for submitting a molecular dynamics experiment.
     *
     * @param workspace    workspace instance
     * @param sampleWindow chemical sample window instance
     * @return SelectRunProcedureDialog instance
     *
     * @see com.welvitix.workspace.dialog.SelectRunProcedureDialog
     */
    public static SelectRunProcedureDialog openSubmitMDDialog(
            Workspace workspace,
            ChemicalSampleChildWindow sampleWindow) throws InvocationTargetException, InterruptedException {
        // The dialog only offers molecular dynamics procedures for chemical samples on the
        // AMBERTOOLS and MD_ME engines.
        ProcedureFilter procFilter = new ProcedureFilter(
                "chemical sample",
                "molecular dynamics",
                new KnownEngines[]{
                        KnownEngines.AMBERTOOLS,
                        KnownEngines.MD_ME,
                });
        SelectRunProcedureDialog.UseCase useCase = SelectRunProcedureDialog.UseCase.SELECT_PROCEDURE_USE_OPENED_SAMPLE_RUN;
        ProcedureLibrary procLibrary = ProcedureLibrary.getCopy(
                0, false, procFilter);
        // GENERAL_MD is looked up in the filtered copy and handed to the dialog as its initial
        // procedure.
        IndexElement mdSimulationProcedure = procLibrary.getIndexElement(
                KnownProcedures.MDME.GENERAL_MD.getProcedureID());
        boolean singleProperty = procFilter.getSinglePropertyName() != null;

        SelectRunProcedureDialog.Parameters params = new SelectRunProcedureDialog.Parameters(
                "localhost",
                1,
                mdSimulationProcedure,
                Dialog.ModalityType.MODELESS);
        SubmitDalogRunnable runnable = new SubmitDalogRunnable(
                useCase,
                sampleWindow,
                procLibrary,
                singleProperty,
                params,
                workspace.getMainFrame());

        // The dialog is built on the event dispatch thread. invokeAndWait throws if called from
        // that thread, so callers must be on another thread.
        SwingUtilities.invokeAndWait(runnable);

        // Since the dialog is modeless, run() returns right after showing it, so the window is set
        // here.
        return runnable.getWindow();
    }

    /**
     * Batches computation experiment for a given SelectRunProcedureDialog.
     *
     * @param dialog SelectRunProcedureDialog instance
     */
    public static void batchExperiment(SelectRunProcedureDialog dialog) throws InvocationTargetException, InterruptedException {
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
                // Clicking on the event dispatch thread runs the button's listeners exactly as a
                // user click would.
                dialog.getBatchButton().doClick();
            }
        });
    }

    /**
     * Runs all batched experiments.
     *
     * @param workspace a Workspace instance
     */
    public static void runBatch(Workspace workspace) {
        List<ManagedProcedure> batchedManagedProcedures =
                ManagedProcedures.getInstance().getBatchedProcedures();

        List<CACheProcedure> batchedProcedures = new ArrayList<CACheProcedure>();
        for (ManagedProcedure batchedManProcedure : batchedManagedProcedures) {
            batchedProcedures.add(batchedManProcedure.getProcedure());
        }

        // With nothing batched, no processor is requested and the method returns quietly.
        if (batchedProcedures.size() > 0) {
            HashMap<String, EngineInfo> availableEngines = new HashMap<>();
            for (EngineInfo item : PluginManager.getInstance().getEnginesInfo(false)) {
                // Keyed by engine name, so a later entry with the same name replaces an earlier
                // one.
                availableEngines.put(item.getEngineName(), item);
            }
            MassiveProcedureProcessor processor = MassiveProcedureProcessor.getInstance(
                    batchedProcedures,
                    workspace.getMainFrame(),
                    availableEngines);
            // A null processor is reported as busy rather than retried.
            if (processor != null) {
                processor.execute();
                // The calling thread blocks until DONE or until it is interrupted.
                do {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // Keep the interrupt status and stop waiting
                        Thread.currentThread().interrupt();
                        break;
                    }
                } while (processor.getState() != SwingWorker.StateValue.DONE);
            }
            else {
                throw new JepException("Batch processor seems to be busy");
            }
        }
    }

    /**
     * Gets an open Document from the provided Workspace.
     *
     * @param workspace a Workspace instance.
     * @param file      a file
     * @return an open Document window if it exists, null otherwise.
     */
    private static MDIChildWindow getOpenDocument(Workspace workspace, File file) {
        MDIChildWindow window = null;

        // The first view whose window is an MDIChildWindow is returned and brought to front.
        Document openedDoc = workspace.getOpenDocument(file.getAbsolutePath());
        if (openedDoc != null) {
            List<View> views = java.util.Arrays.asList(openedDoc.getViews(false));
            for (View v : views) {
                if (v.getWindow() instanceof MDIChildWindow) {
                    window = (MDIChildWindow) v.getWindow();
                    window.toFront();
                    return window;
                }
            }
        }

        return window;
    }

    private static class SubmitDalogRunnable implements Runnable {

        private SelectRunProcedureDialog.UseCase useCase;
        private ChemicalSampleChildWindow sampleWindow;
        private ProcedureLibrary procLibrary;
        private boolean singleProperty;
        private SelectRunProcedureDialog.Parameters params;
        /**
         * Set in run() and read through getWindow() only after invokeAndWait has returned.
         */
        private SelectRunProcedureDialog window;
        private Component parent;

        public SubmitDalogRunnable(
                SelectRunProcedureDialog.UseCase useCase,
                ChemicalSampleChildWindow sampleWindow,
                ProcedureLibrary procLibrary,
                boolean singleProperty,
                SelectRunProcedureDialog.Parameters params,
                Component parent
        ) {
            this.useCase = useCase;
            this.sampleWindow = sampleWindow;
            this.procLibrary = procLibrary;
            this.singleProperty = singleProperty;
            this.params = params;
            this.parent = parent;
        }

        @Override
        public void run() {
            window = new SelectRunProcedureDialog(
                    useCase,
                    sampleWindow,
                    procLibrary,
                    singleProperty,
                    params);
            window.setLocationRelativeTo(parent);
            window.setVisible(true);
            window.toFront();
        }

        public SelectRunProcedureDialog getWindow() {
            return window;
        }
    }
}
