/*
 * Runs cross-link insertion on the active 3D window's sample. It first checks the window type and
 * that a project is active, snapshots the sample, then uses a match dialog to find unique template
 * match pairs and a density dialog to pick how many cross-links to make. InsertCrossLinksWorker
 * does the insertion under a progress dialog. If a library was chosen and progress was not
 * cancelled, a LibraryApplier then applies it as a second progress step. Only when this chain
 * succeeds does success mark the sample modified, refresh the view and register one undo edit
 * holding the pre-action snapshot.
 */
package com.welvitix.workspace.window3d.actions;

import com.commonplatform.dataio.Project.Project;
import com.commonplatform.framework.mdi.Window;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.ProgressDialog;
import com.welvitix.ResourceManager;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.install.KnownEngines;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.Workspace3DChildWindow;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;
import com.welvitix.workspace.crosslink.CrossLinkDensityDialog;
import com.welvitix.workspace.crosslink.CrossLinkDialog;
import com.welvitix.workspace.crosslink.InsertCrossLinksWorker;
import com.welvitix.workspace.crosslink.TemplateMatchPair;
import com.welvitix.workspace.md.Library;
import com.welvitix.workspace.md.dialog.PotentialAssignmentUtility;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;

public class W3DActionCrossLinkAction extends WorkspaceUndoableAction {
    private static final long serialVersionUID = 1L;

    public W3DActionCrossLinkAction(final WorkspaceMainFrame parentWindow, final String labelKey, final String tooltipKey) {
        super(parentWindow, labelKey, tooltipKey);
    }

    @Override
    protected void performAction(final ActionEvent e, final ChemicalSample chemicalSample, final CACheUndoManager um) throws Exception {

        // This frame parents the dialogs built here, while the progress dialog and several later
        // messages use m_parentWindow instead.
        final JFrame owner = Workspace.getInstance().getFrame();

        Window activeWindow = Workspace.getInstance().getActiveView().getWindow();
        // Later steps need the 3D window's part ref and view, so any other active window type is
        // reported and the action stops before touching the sample.
        if (!(activeWindow instanceof Workspace3DChildWindow)) {
            JOptionPane.showMessageDialog(owner, "Internal error: unexpected active window class:\n" + activeWindow.getClass().getName(), getLabel(),
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        final Workspace3DChildWindow ownerWindow = (Workspace3DChildWindow) activeWindow;

        final Project selectedProject = ProjectExplorer.getInstance().getActiveProject();
        // The cross-link dialog is built from this project, so without one the user is asked to
        // pick one and nothing changes.
        if (selectedProject == null) {
            JOptionPane.showMessageDialog(owner, "Select the project you want to work with.", getLabel(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        // The snapshot is taken before the worker and library applier run, since both receive
        // chemicalSample; success later registers it so undo returns to this state.
        final ChemicalSample copyForUndo = CACheUndoManager.copyAll(chemicalSample);

        final File pluginDirectory = KnownEngines.MD_ME.getPluginFolder();
        // The potential-library folder handed to the dialog is the PotLib subfolder of the MD_ME
        // engine's plugin folder.
        final File potlibDirectory = new File(pluginDirectory, "PotLib");

        final CrossLinkDialog dialog = new CrossLinkDialog(owner, selectedProject, ownerWindow.getChemicalSample(), potlibDirectory);
        dialog.setVisible(true);

        // Results are read as soon as setVisible returns, so this flow relies on the dialog
        // blocking until the user closes it.
        final LinkedList<TemplateMatchPair> uniqueMatches = dialog.getUniqueMatches();
        // An empty match list has two outcomes: a cancelled dialog does nothing, otherwise the
        // CROSS_POLY_NO_PAIR warning is shown.
        if (uniqueMatches.size() > 0) {

            // The density dialog gets the unique match count as input, e.g. 12 pairs, and its
            // desired cross-link count goes to the worker.
            final CrossLinkDensityDialog densityDialog = new CrossLinkDensityDialog(owner, uniqueMatches.size(), ownerWindow.getChemicalSample());
            densityDialog.setVisible(true);

            if (!densityDialog.isCancelled()) {
                final Library selectedLibrary = dialog.getSelectedLibrary();

                final ProgressDialog progressDialog;
                // With a library, progress is split into two named steps weighted 50 and 50, and
                // nextStep moves to the second before the library runs. Without one, a
                // single-message progress dialog is used.
                if (selectedLibrary != null) {
                    final Map<String, Integer> steps = new LinkedHashMap<String, Integer>();
                    steps.put(ResourceManager.getString("CROSS_POLY_INSERT_MESSAGE"), 50);
                    steps.put("Applying " + selectedLibrary.toString() + " library", 50);
                    progressDialog = new ProgressDialog(
                            m_parentWindow,
                            ResourceManager.getString("CROSS_POLY_INSERT_TITLE"),
                            ResourceManager.getString("BUTTON_CANCEL"),
                            steps);
                } else {
                    progressDialog = new ProgressDialog(
                            m_parentWindow,
                            ResourceManager.getString("CROSS_POLY_INSERT_TITLE"),
                            ResourceManager.getString("CROSS_POLY_INSERT_MESSAGE"),
                            ResourceManager.getString("BUTTON_CANCEL"));
                }
                progressDialog.setVisible(true);

                // These callbacks are the only path to success, so an undo edit is recorded only
                // after insertion and, if chosen, library application complete.
                final InsertCrossLinksWorker.GenerateCrossLinksListener listener = new InsertCrossLinksWorker.GenerateCrossLinksListener() {

                    @Override
                    public void insertCrossLinksFailed(final ExecutionException ee) {
                        // On insertion failure the cause's message is shown and success is not
                        // called, so the sample is not flagged modified and no undo edit is added.
                        final String message = ResourceManager.getMessage("CROSS_POLY_INSERT_ERROR", ee.getCause().getMessage());
                        JOptionPane.showMessageDialog(m_parentWindow, message, getLabel(), JOptionPane.WARNING_MESSAGE);
                    }

                    @Override
                    public void insertCrossLinkSuccess() {
                        // Cancelling progress at this point skips the library step but still
                        // commits the inserted cross-links through success.
                        if (selectedLibrary != null && !progressDialog.isCancelled()) {

                            final PotentialAssignmentUtility.ApplyListener applyListener = new PotentialAssignmentUtility.ApplyListener() {

                                @Override
                                public void applySuccess(final List<String> errorLog) {
                                    // The change is committed before a non-empty error log is
                                    // shown, so warnings in the log do not stop the edit from
                                    // being recorded.
                                    progressDialog.close();
                                    success(chemicalSample, ownerWindow, copyForUndo, um);
                                    if (errorLog.size() > 0) {
                                        PotentialAssignmentUtility.displayLog(errorLog, m_parentWindow);
                                    }
                                }

                                @Override
                                public void applyFailed(final Throwable thr, final List<String> errorLog) {
                                    // A throwable is reported by its message, and otherwise the
                                    // error log explains the failure. Neither branch calls
                                    // success.
                                    if (thr != null) {
                                        final String message = ResourceManager.getMessage("CROSS_POLY_APPLY_LIB_ERROR", thr.getMessage());
                                        JOptionPane.showMessageDialog(m_parentWindow, message, getLabel(), JOptionPane.WARNING_MESSAGE);
                                    } else {
                                        PotentialAssignmentUtility.displayLog(errorLog, m_parentWindow);
                                    }
                                }
                            };

                            progressDialog.nextStep();

                            final PotentialAssignmentUtility.LibraryApplier applier = new PotentialAssignmentUtility.LibraryApplier(owner, progressDialog,
                                    applyListener, chemicalSample, selectedLibrary);
                            // The applier's result comes back only through applyListener.
                            applier.execute();
                        } else {
                            progressDialog.close();
                            success(chemicalSample, ownerWindow, copyForUndo, um);
                        }
                    }
                };

                // The worker gets the template sample chosen in the dialog, the unique pairs and
                // the desired count, and reports only through listener.
                final InsertCrossLinksWorker worker = new InsertCrossLinksWorker(m_parentWindow, listener, progressDialog, chemicalSample, dialog
                        .getTemplateSample(), uniqueMatches, densityDialog.getDesiredCrossLinkCount());

                worker.execute();
            }
        } else if (!dialog.isCancelled()) {
            final String message = ResourceManager.getString("CROSS_POLY_NO_PAIR");
            JOptionPane.showMessageDialog(m_parentWindow, message, getLabel(), JOptionPane.WARNING_MESSAGE);
        }
    }

    private void success(final ChemicalSample chemicalSample, final Workspace3DChildWindow ownerWindow, final ChemicalSample copyForUndo,
            final CACheUndoManager um) {
        // Sets the modified flag and clears this window part's view-setting caches before the
        // repaint, so the view is redrawn from the changed structure. It then registers the
        // snapshot as one undo edit tied to the owner window.
        chemicalSample.setIsModified(true);
        final ViewSettings vset = chemicalSample.getViewSettings(ownerWindow.getWindowPartRef());
        vset.clearCaches();
        ownerWindow.getView().repaint();
        um.undoableEditHappened(new UndoableEditEvent(true, new WorkspaceUndoableEdit(copyForUndo, getLabel(), ownerWindow)));
    }
}
