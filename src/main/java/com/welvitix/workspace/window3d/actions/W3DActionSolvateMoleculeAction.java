/*
 * Opens the solvation dialog for a sample shown in a 3D child window and records the result as one
 * undoable edit. A write-locked sample is skipped. A modified sample must be saved first, after
 * the user confirms. A copy of the sample is taken before the dialog opens. It restores the sample
 * if the dialog is cancelled and becomes the undo snapshot if it is not. When the dialog reports
 * that it reloaded the sample, the undo history is cleared and the undo and redo actions refresh
 * their enabled state.
 */
package com.welvitix.workspace.window3d.actions;

import com.commonplatform.framework.mdi.Document;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Groupper;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.Workspace3DChildWindow;
import com.welvitix.workspace.Workspace3DView;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.CACheRedoAction;
import com.welvitix.workspace.actions.CACheUndoAction;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;
import com.welvitix.workspace.dialog.SolvateMoleculeDialog;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@SuppressWarnings("serial")
public class W3DActionSolvateMoleculeAction extends WorkspaceUndoableAction {
	private static final long serialVersionUID = -5649525360029669628L;

	private static Logger m_log = LogManager.getLogger(W3DActionSolvateMoleculeAction.class);

	/**
	 * Snapshot taken just before the dialog is shown; it is shared by the cancel rollback and the
	 * recorded undo edit.
	 */
	private ChemicalSample copyForUndo;
	
	public W3DActionSolvateMoleculeAction(final WorkspaceMainFrame parentWindow, final String labelKey, final String tooltipKey) {
		super(parentWindow, labelKey, tooltipKey);
	}

	@Override
	protected void performAction(final ActionEvent e, ChemicalSample chemicalSample, final CACheUndoManager um) throws Exception {
		if (m_chemicalSampleWindow instanceof Workspace3DChildWindow) {
			if (chemicalSample.isWriteLocked()) {
				return;
			}

			if (chemicalSample.isModified()) {
				Document document = Workspace.getInstance().getActiveDocument();
				final int choice = JOptionPane.showConfirmDialog(m_parentWindow, "Chemical sample is modified. Would you like to save it now and proceed?", "Solvate Molecule", JOptionPane.OK_CANCEL_OPTION);

				// Any answer but OK, including closing the confirm dialog, ends the action without
				// saving.
				if (choice != JOptionPane.OK_OPTION) {
					return;
				}

				try {
					final boolean savedOK = document.save();

					// A save that returns false, or throws an IOException that is logged, stops
					// the action, so the dialog only opens on a saved sample.
					if (!savedOK) {
						return;
					}
				} catch (final IOException ioe) {
					m_log.error("Failed to save sample", ioe);
					return;
				}
			}

			copyForUndo = CACheUndoManager.copyAll(chemicalSample);

			final SolvateMoleculeDialog dialog = new SolvateMoleculeDialog((Workspace3DChildWindow) m_chemicalSampleWindow, chemicalSample);
			dialog.setLocationRelativeTo(Workspace.getInstance().getMainFrame());
			
			dialog.setVisible(true);
			if (dialog.wasCancelled()) {
		
				m_chemicalSampleWindow.getDocument().undoChemicalSample(copyForUndo);
				m_chemicalSampleWindow.updateStatusLine();
				// The document's current sample is fetched again after the rollback rather than
				// reusing the parameter, so table listeners are notified on what the document now
				// holds.
				chemicalSample = m_chemicalSampleWindow.getDocument().getChemicalSample();
				chemicalSample.fireAllTablesDataChanged();
				if (dialog.isSampleReloaded()) {
					try {
						// The unsatisfied-valence save warning is suppressed for this save only.
						// If the preference was off, it is turned on, and the finally block turns
						// it back off even when save throws.
						final boolean ignoreValenceWarnings = WELVITIXPreferences.isDontShowSaveWarnOnUnsatisfiedValence();

						if (!ignoreValenceWarnings) {
							WELVITIXPreferences.setDontShowSaveWarnOnUnsatisfiedValence(true);
						}

						try {
							m_chemicalSampleWindow.getDocument().save();
						} finally {
							if (!ignoreValenceWarnings) {
								WELVITIXPreferences.setDontShowSaveWarnOnUnsatisfiedValence(false);
							}
						}
					} catch (final IOException ioe) {
						m_log.error("Failed to save sample", ioe);
					}
			
					// After a reload, the earlier edits are dropped and the undo and redo actions
					// re-check whether they can run.
					um.discardAllEdits();
					CACheUndoAction.getInstance().updateEnabled();
					CACheRedoAction.getInstance().updateEnabled();
				}
			} else {
			
					// On success the sample is re-read from the document, its atoms are regrouped,
					// the view is fitted to the window and the menu bar is refreshed.
					chemicalSample = m_chemicalSampleWindow.getDocument().getChemicalSample(); 
					final Groupper groupper = new Groupper(chemicalSample);
					groupper.groupAtoms(); 
					 ((Workspace3DView) (m_chemicalSampleWindow.getView())).fitInWindow(ViewSettings.ResetViewStyle.FIT);
					 Workspace.getInstance().getMainFrame().updateMenuBar(m_chemicalSampleWindow);
					 if (dialog.isSampleReloaded()) {
							um.discardAllEdits();
							CACheUndoAction.getInstance().updateEnabled();
							CACheRedoAction.getInstance().updateEnabled();
						// The snapshot is flagged modified, so undoing this edit leaves the
						// reloaded document marked as changed.
						copyForUndo.setIsModified(true);
					}
				
				um.undoableEditHappened(new UndoableEditEvent(e.getSource(), new WorkspaceUndoableEdit(copyForUndo, ResourceManager.getResource("SOLVATE_MOLECULE"), m_chemicalSampleWindow)));
			}
		}
	}
}
