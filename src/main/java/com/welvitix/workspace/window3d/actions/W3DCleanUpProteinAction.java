/*
 * performAction refuses write-locked samples and samples that contain atoms of atomic number zero,
 * and it makes the user save unsaved changes first. It then takes an undo copy, stores the event,
 * the sample and the undo manager in fields, and starts a CleanUpProtein run with this object as
 * its ActionManager. The three overridden callbacks read those fields, so performAction must run
 * before any of them. finishAfterCACheProcedure resets the selection, fits the view and saves the
 * result. addEditsAfterAction makes the clean-up the only undo entry. undoCancelledAction either
 * restores the copy or clears the modified flag.
 */
package com.welvitix.workspace.window3d.actions;

import com.commonplatform.framework.mdi.Document;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.Util;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.ChemicalSampleChildWindow;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.Workspace3DChildWindow;
import com.welvitix.workspace.Workspace3DView;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.CACheRedoAction;
import com.welvitix.workspace.actions.CACheUndoAction;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;
import com.welvitix.workspace.dialog.CleanUpProteinDialog;
import com.welvitix.workspace.dialog.CleaningParameters;
import com.welvitix.workspace.sequence.CleanUpProtein;
import com.welvitix.workspace.window3d.ActionManager;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This action cleans up a protein model. It first saves the open model (if it has
 * been changed) and then runs the clean-up with the parameters chosen in a dialog.
 */
public class W3DCleanUpProteinAction extends WorkspaceUndoableAction implements ActionManager
{
	
	private static final long serialVersionUID = 1L;

	private static Logger m_log = LogManager.getLogger(W3DCleanUpProteinAction.class);
	
    /**
     * Set by performAction; finishAfterCACheProcedure and undoCancelledAction replace it with the
     * sample currently held by the window or document.
     */
    public ChemicalSample sample;
    
    /**
     * Null until a clean-up starts; undoCancelledAction asks it whether the sample was reloaded.
     */
    private CleanUpProtein adding;
    
    /**
     * Copy of the model state before the clean-up.
     */
    private ChemicalSample m_copyForUndo;
    
	/**
	 * The undo manager and the triggering event are kept so that addEditsAfterAction can register
	 * the edit later, outside performAction.
	 */
	private CACheUndoManager undoManager;
    private ActionEvent event;

	/**
	 * Constructor.
	 */
	public W3DCleanUpProteinAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey)
	{
		super(parentWindow, labelKey, tooltipKey);
		setDisableWhenLocked(true); // action already does not manipulate if chem sample is locked
	}

	@Override
	protected void performAction(ActionEvent e, ChemicalSample chemicalSample, 
			CACheUndoManager um) throws Exception
	{
        // A write-locked sample ends the action with no message.
        if(chemicalSample.isWriteLocked()) {
            return;
        }

		// Check for unknown atoms
		ArrayList<PartRef> unknownAtomRefs = new ArrayList<PartRef>();
		Atoms atomTable = chemicalSample.getAtomsTable();

		// Every atom with atomic number zero is collected by its PartRef; an empty table yields an
		// empty list and the check passes.
		for (int i = 0; i < atomTable.size(); i++)
		{
			if (atomTable.getAtomicNumber(i) == 0)
				unknownAtomRefs.add(atomTable.getPartRef(i));
		}

		// Any unknown atom ends the action without cleaning. OK replaces the user selection with
		// just those atoms so they can be found, and Cancel leaves the selection as it was.
		if (unknownAtomRefs.size() > 0)
		{
			String message;

			// One atom uses the singular message; three atoms pass "3" into the plural message.
			if (unknownAtomRefs.size() == 1)
				message = ResourceManager.getResource("UNKNOWN_ATOM_ERROR");
			else
				message = ResourceManager.getMessage(
						"UNKNOWN_ATOMS_ERROR", String.valueOf(unknownAtomRefs.size()));
			
			int choice = JOptionPane.showConfirmDialog(m_parentWindow,
					message, ResourceManager.getResource("CLEAN_UP"), JOptionPane.OK_CANCEL_OPTION);

			if (choice == JOptionPane.OK_OPTION)
			{
				chemicalSample.clearAllSelectionFlag(SelFlag.USELECT);
				chemicalSample.selectPartRefs(unknownAtomRefs.toArray(new PartRef[unknownAtomRefs.size()]));
				chemicalSample.fireSelectionChanged();
			}
	
			return;
		}

		// Unsaved changes must be saved first. Cancel, a save that returns false, and an
		// IOException (which is logged) each abort before any copy is taken.
		if (chemicalSample.isModified())
		{
			Document document = Workspace.getInstance().getActiveDocument();

			int choice = JOptionPane.showConfirmDialog(m_parentWindow, 
					ResourceManager.getResource("CLEAN_UP_MODIFIED"), 
					ResourceManager.getResource("CLEAN_UP"), JOptionPane.OK_CANCEL_OPTION);

			if (choice != JOptionPane.OK_OPTION)
				return;

			try
			{
				boolean savedOK = document.save();

				if (!savedOK)
				{
					return;
				}
			}
			catch (IOException ioe)
			{
				m_log.error("Failed to save sample", ioe);
				return;
			}
		}

		// Reselect the currently selected atoms after clearing the user selection flags.
		PartRef[] selectedAtoms = chemicalSample.getSelectedAtoms().toArray();
		chemicalSample.clearAllSelectionFlag(SelFlag.USELECT);
		chemicalSample.selectPartRefs(selectedAtoms);
		
		// The copy is taken after the save and the selection reset, so undo returns the sample to
		// that state.
		Util.setWaitCursor(m_parentWindow, true);

		m_copyForUndo = CACheUndoManager.copyAll(chemicalSample);

		// Stored for the callbacks, which receive no arguments.
		event = e;
		sample = chemicalSample;
		undoManager = um;
        CleanUpProteinDialog dialog = new CleanUpProteinDialog(m_chemicalSampleWindow);
        dialog.setLocationRelativeTo(m_parentWindow);
        dialog.setVisible(true);
        // When the dialog is cancelled the copy and the fields stay set, but no clean-up starts
        // and no callback follows from this call.
        if(!dialog.isCancelled()) {     	
    		CleaningParameters parameters = dialog.getCleaningParameters();
    		// this is passed as the ActionManager, which is how CleanUpProtein reaches the
    		// callbacks below.
    		adding = new CleanUpProtein(this,chemicalSample, m_parentWindow,
    				parameters);
    		adding.clean();
        }	
	}
	
	@Override
	public void finishAfterCACheProcedure () {
		if (m_chemicalSampleWindow instanceof ChemicalSampleChildWindow) {
			final ChemicalSampleChildWindow csWindow = m_chemicalSampleWindow;
			sample = csWindow.getChemicalSample();
		}
	  	
	  	sample.invertSelection();
	  	sample.unlockGeometry();
	  	sample.selectAll();

		// fit display to window
		if (m_chemicalSampleWindow instanceof Workspace3DChildWindow)
			((Workspace3DView) m_chemicalSampleWindow.getView()).fitInWindow(ViewSettings.ResetViewStyle.FIT);
		
		try {
			// The valence warning preference is set to true only for the save and set back in
			// finally only if it was false before. A user who already chose to suppress the
			// warning keeps that choice.
			boolean ignoreValenceWarnings = WELVITIXPreferences.isDontShowSaveWarnOnUnsatisfiedValence();
			
			if (!ignoreValenceWarnings)
				WELVITIXPreferences.setDontShowSaveWarnOnUnsatisfiedValence(true);
			
			// Don't warn the user about valence errors while saving.
			try {
				m_chemicalSampleWindow.getDocument().save();
			}
			finally {
				if (!ignoreValenceWarnings)
					WELVITIXPreferences.setDontShowSaveWarnOnUnsatisfiedValence(false);
			}
		}
		catch (IOException ioe) {
			m_log.error("Failed to save sample", ioe);
		}
		
		// Notify listeners that the model has changed
		sample.fireAllTablesDataChanged();
		
	}
	
	@Override
	public void addEditsAfterAction() {
		sample.fireAllTablesDataChanged();
		undoManager.discardAllEdits();
		CACheUndoAction.getInstance().updateEnabled();
		CACheRedoAction.getInstance().updateEnabled();
		m_copyForUndo.setIsModified(true);
		undoManager.undoableEditHappened(new
				UndoableEditEvent(event.getSource(), new WorkspaceUndoableEdit(m_copyForUndo,
						super.getLabel(), m_chemicalSampleWindow)));

	}
	
	@Override
	public void undoCancelledAction(boolean restore) {
		if(restore) {
			// restore the copy taken before the clean-up and update references to sample:


			m_chemicalSampleWindow.getDocument()
					.undoChemicalSample(m_copyForUndo);
			m_chemicalSampleWindow.updateStatusLine();

			sample = m_chemicalSampleWindow.getDocument().getChemicalSample();

			sample.fireAllTablesDataChanged();			
			
			if(adding.isSampleReloaded()) { // save the restored sample only if it was reloaded
		
				// The same temporary suppression of the valence warning applies as in
				// finishAfterCACheProcedure: the preference is set back only if it was off before.
				try {
					boolean ignoreValenceWarnings = WELVITIXPreferences.isDontShowSaveWarnOnUnsatisfiedValence();
					
					if (!ignoreValenceWarnings)
						WELVITIXPreferences.setDontShowSaveWarnOnUnsatisfiedValence(true);
					
					// Don't warn the user about valence errors while saving.
					try {
						m_chemicalSampleWindow.getDocument().save();
					}
					finally {
						if (!ignoreValenceWarnings)
							WELVITIXPreferences.setDontShowSaveWarnOnUnsatisfiedValence(false);
					}
				}
				catch (IOException ioe) {
					m_log.error("Failed to save sample", ioe);
				}
				// Once the restored sample has been saved, the undo history is cleared and the
				// undo and redo actions refresh their enabled state.
				undoManager.discardAllEdits();
				CACheUndoAction.getInstance().updateEnabled();
				CACheRedoAction.getInstance().updateEnabled();
			}
			
			
	
		}
		else {
	  	
			// otherwise the document would report a modified sample:
			sample.setIsModified(false);
		}
		
		
	}




}
