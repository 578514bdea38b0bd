/*
 * Runs the protein clean-up that the docking wizard starts and handles its outcome through the
 * ActionManager callbacks. The constructor hands this manager, the sample, the dialog and the
 * parameters to a CleanUpProtein, and clean() starts it. finishAfterCACheProcedure saves the
 * cleaned sample. addEditsAfterAction clears undo history and refreshes the dialog.
 * undoCancelledAction can restore the copyForUndo snapshot. The public chemicalSample field is
 * re-read from the window or document in these callbacks, so it can differ from the sample given
 * to the constructor.
 */
package com.welvitix.workspace.window3d.actions;

import com.commonplatform.dataio.MoleculeIO;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.workspace.ChemicalSampleChildWindow;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.Workspace3DChildWindow;
import com.welvitix.workspace.Workspace3DView;
import com.welvitix.workspace.actions.CACheRedoAction;
import com.welvitix.workspace.actions.CACheUndoAction;
import com.welvitix.workspace.dialog.CleaningParameters;
import com.welvitix.workspace.dialog.DockingWizardDialog;
import com.welvitix.workspace.sequence.CleanUpProtein;
import com.welvitix.workspace.window3d.ActionManager;

import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CleanManager implements ActionManager {

	private static Logger m_log = LogManager.getLogger(CleanManager.class);

	public ChemicalSample chemicalSample;

	private ChemicalSampleChildWindow chemicalSampleWindow;
	private ChemicalSample copyForUndo;
	private CleanUpProtein cleanUpProtein;
	private DockingWizardDialog dialog;

	public CleanManager(DockingWizardDialog dialog, ChemicalSample chemicalSample,
			ChemicalSampleChildWindow chemicalSampleWindow, CleaningParameters parameters,
			ChemicalSample copyForUndo) throws Exception {
		this.dialog = dialog;
		this.chemicalSample = chemicalSample;
		this.chemicalSampleWindow = chemicalSampleWindow;
		this.copyForUndo = copyForUndo;
		cleanUpProtein = new CleanUpProtein(this, chemicalSample, dialog, parameters);
	}

	public void clean() {
		cleanUpProtein.clean();
	}

	@Override
	public void finishAfterCACheProcedure() {
		// The field is already declared as ChemicalSampleChildWindow, so this fails only for null;
		// the constructor's sample is then kept.
		if (chemicalSampleWindow instanceof ChemicalSampleChildWindow) {
			ChemicalSampleChildWindow csWindow = chemicalSampleWindow;
			chemicalSample = csWindow.getChemicalSample();
		}

		chemicalSample.invertSelection();
		chemicalSample.unlockGeometry();
		// After unlocking the geometry, the whole sample is left selected.
		chemicalSample.selectAll();

		// Only a 3D window gets its view refitted, which is why the view can be cast to
		// Workspace3DView.
		if (chemicalSampleWindow instanceof Workspace3DChildWindow) ((Workspace3DView) chemicalSampleWindow.getView()).fitInWindow(ViewSettings.ResetViewStyle.FIT);

		try {
			// A failed save is logged and not rethrown, so the dialog is still marked as reloaded.
			MoleculeIO.save(chemicalSample);
		} catch (IOException ioe) {
			m_log.error("Failed to save sample", ioe);
		}

		dialog.setSampleReloaded(true);

		chemicalSample.fireAllTablesDataChanged();
	}

	@Override
	public void addEditsAfterAction() {
		chemicalSample.fireAllTablesDataChanged();

		// discard undo edits
		Workspace.getInstance().getUndoManager().discardAllEdits();
		CACheUndoAction.getInstance().updateEnabled();
		CACheRedoAction.getInstance().updateEnabled();

		dialog.getDisplay().setChemicalSample(chemicalSample, true);
		dialog.updateDisplay();

		dialog.setAllEnabled(true);
	}

	@Override
	public void undoCancelledAction(boolean restore) {
		dialog.setAllEnabled(true);

		if (restore) {
			// Swaps the document's sample for the snapshot, so chemicalSample is then re-read from
			// the document, not kept.
			chemicalSampleWindow.getDocument().undoChemicalSample(copyForUndo);
			chemicalSampleWindow.updateStatusLine();
			chemicalSample = chemicalSampleWindow.getDocument().getChemicalSample();

			chemicalSample.fireAllTablesDataChanged();

			// Saving and discarding undo history happen only when the clean-up reported that it
			// reloaded the sample.
			if (cleanUpProtein.isSampleReloaded()) {
				dialog.setSampleReloaded(true);
				try {
					// suppress the valence warning while saving, then restore the preference
					boolean ignoreValenceWarnings = WELVITIXPreferences.isDontShowSaveWarnOnUnsatisfiedValence();
					if (!ignoreValenceWarnings) {
						WELVITIXPreferences.setDontShowSaveWarnOnUnsatisfiedValence(true);
					}
					// The finally block sets the preference back even if the save throws, and only
					// when it was false beforehand.
					try {
						chemicalSampleWindow.getDocument().save();
					} finally {
						if (!ignoreValenceWarnings) {
							WELVITIXPreferences.setDontShowSaveWarnOnUnsatisfiedValence(false);
						}
					}
				} catch (IOException ioe) {
					m_log.error("Failed to save sample", ioe);
				}

				// discard undo edits
				Workspace.getInstance().getUndoManager().discardAllEdits();
				CACheUndoAction.getInstance().updateEnabled();
				CACheRedoAction.getInstance().updateEnabled();
			}

			dialog.getDisplay().setChemicalSample(chemicalSample, true);
			
			dialog.updateDisplay();
		}
	}

}
