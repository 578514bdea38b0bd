package com.welvitix.workspace.api.gui;

import com.commonplatform.framework.mdi.Document;
import com.commonplatform.framework.mdi.View;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.MEMDConditionsTemplate;
import com.welvitix.workspace.AnalysisResultWindow;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.calculation.InputValidator;
import com.welvitix.workspace.conformation3d.Conformation3DChildWindow;
import com.welvitix.workspace.map3d.MapDocument;
import com.welvitix.workspace.md.analysis.dialog.AnalysisWorker;
import com.welvitix.workspace.md.analysis.dialog.MeanSquareDisplacementDialog;
import com.welvitix.workspace.md.dialog.ConditionsDialog;

import java.awt.Dialog;
import java.io.File;
import java.util.List;

import jep.JepException;

import org.jdesktop.swingworker.SwingWorker;

public class DynamicsAPI {

    /**
     * Tests if the molecular dynamics conditions are properly set
     *
     * @param sample the sample to test
     * @param procID the ID of the procedure to test
     * @param log a log to append the test results
     *
     * @return true if the samples is in a valid state for running the procedure
     */
    public static boolean isMDMEInputValid(ChemicalSample sample, String procID, List<String> log) {
        // The validation outcome comes from InputValidator. Details are appended to the caller's
        // log.
        InputValidator validator = new InputValidator(sample);
        return validator.isMDMEInputValid(procID, log);
    }

    /**
     * Opens the Molecular Mechanics/Molecular Dynamics (MM/MD) Conditions dialog for conformation sample
     *
     * @param workspace a Workspace instance
     * @param cs ChemicalSample instance
     * @return ConditionsDialog instance
     *
     * @see com.welvitix.workspace.md.dialog.ConditionsDialog
     */
    public static ConditionsDialog openMDConditionsDialog(
            Workspace workspace, ChemicalSample cs) {
        // The dialog is modeless, so setVisible returns at once and the script can keep driving
        // it.
        ConditionsDialog dialog = new ConditionsDialog(
                workspace.getFrame(),
                Dialog.ModalityType.MODELESS,
                cs,
                new MEMDConditionsTemplate());
        dialog.setVisible(true);
        return dialog;
    }

    /**
     * Sets the MD Conditions dialog values for constant temperature.
     *
     * @param dialog ConditionsDialog object
     * @param temperature the temperature value
     */
    public static void setMDConstantTemperature(ConditionsDialog dialog, double temperature) {
        dialog.setConstantTemperature(temperature);
    }

    /**
     * Closes the MD Conditions dialog.
     *
     * @param dialog ConditionsDialog object
     * @return true - if the dialog closes successfully; otherwise
     *         false.
     */
    public static boolean closeConditionsDialog(ConditionsDialog dialog) {
        return dialog.close();
    }

    /**
     * Opens the Mean Square Displacement Analysis dialog for conformation sample
     *
     * @param workspace a Workspace instance
     * @param window a Conformation3DChildWindow instance
     *
     * @return MeanSquareDisplacementDialog
     */
    public static MeanSquareDisplacementDialog openMSDDialog(
            Workspace workspace, Conformation3DChildWindow window) {
        MapDocument mapDoc = (MapDocument) window.getDocument();
        MeanSquareDisplacementDialog dialog = new MeanSquareDisplacementDialog(
                workspace.getFrame(), mapDoc.getChemicalSample().getMap(0), false,
                Dialog.ModalityType.MODELESS);
        dialog.setVisible(true);
        return dialog;
    }

    /**
     * Sets the Mean Square Displacement Analysis dialog values time span.
     *
     * @param dialog MeanSquareDisplacementDialog object
     * @param start the start frame
     * @param length the length
     */
    public static void setMSDTimeSpan(MeanSquareDisplacementDialog dialog, int start, int length) {
        dialog.setTimeSpan(start, length);
    }

    /**
     * Executes the Mean Square Displacement Analysis.
     *
     * @param dialog MeanSquareDisplacementDialog object
     * @return AnalysisWorker instance
     *
     * @see com.welvitix.workspace.md.analysis.dialog.AnalysisWorker
     */
    public static AnalysisWorker executeMSD(MeanSquareDisplacementDialog dialog) {
        return dialog.execute();
    }

    /**
     * Waits for an Analysis execution result window to be available.
     *
     * @param workspace a Workspace instance.
     * @param worker AnalysisWorker instance.
     * @return an AnalysisResultWindow instance.
     *
     * @see com.welvitix.workspace.md.analysis.dialog.AnalysisWorker
     * @see com.welvitix.workspace.AnalysisResultWindow
     */
    public static AnalysisResultWindow waitForResult(
            Workspace workspace, AnalysisWorker worker) {
        // 3 minutes (180 iterations of 1 second)
        boolean expired = true;
        for (int i = 0; i < 180; ++i) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // Keep the interrupt status and stop waiting
                Thread.currentThread().interrupt();
                break;
            }
            if (SwingWorker.StateValue.DONE == worker.getState()) {
                expired = false;
                break;
            }
        }

        List<File> resultFiles = worker.getResultsFiles();
        // With no result files, the message tells a timeout apart from a finished run that
        // produced nothing. If result files exist after a timeout, processing still continues.
        if (resultFiles.size() == 0) {
            if (expired) {
                throw new JepException("No analysis result within the allowed time limit");
            } else {
                throw new JepException("Analysis result is missing");
            }
        }

        AnalysisResultWindow window = null;

        // 1 minute (60 iterations of 1 second)
        for (int i = 0; i < 60; ++i) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // Keep the interrupt status and stop waiting
                Thread.currentThread().interrupt();
                break;
            }

            window = getOpenAnalysis(workspace, resultFiles);

            if (window != null) {
                break;
            }
        }

        return window;
    }

    /**
     * Closes the Analysis result execution window and associated dialog.
     *
     * @param workspace a Workspace instance.
     * @param window AnalysisResultWindow instance.
     *
     * @see com.welvitix.workspace.AnalysisResultWindow
     */
    public static void closeAnalysisResult(
            Workspace workspace, AnalysisResultWindow window) {
        // The selection dialog is closed before the document. Nothing else happens if the
        // workspace holds no document for that path.
        window.closeSelectionDialog();
        File file = window.getDocumentPath();
        Document document = workspace.getDocument(file.getPath());
        if (document != null) {
            workspace.closeDocument(document);
        }
    }

    /**
     * Gets an open Analysis result Window.
     *
     * @param workspace a Workspace instance.
     * @param files List of File objects
     * @return An Analysis result Window.
     *
     * @see com.welvitix.workspace.AnalysisResultWindow
     */
    private static AnalysisResultWindow getOpenAnalysis(Workspace workspace, List<File> files) {
        AnalysisResultWindow window = null;

        // The first file whose open document has an AnalysisResultWindow view wins. Bringing it to
        // front is a side effect of the lookup.
        for (File file : files) {
            Document openedDoc = workspace.getOpenDocument(file.getAbsolutePath());
            if (openedDoc != null) {
                List<View> views = java.util.Arrays.asList(openedDoc.getViews(true));
                for (View v : views) {
                    if (v.getWindow() instanceof AnalysisResultWindow) {
                        window = (AnalysisResultWindow) v.getWindow();
                        window.toFront();
                        return window;
                    }
                }
            }
        }

        return window;
    }
}
