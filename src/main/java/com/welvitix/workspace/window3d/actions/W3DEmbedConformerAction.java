package com.welvitix.workspace.window3d.actions;

import com.commonplatform.chemistry.Beautifier;
import com.commonplatform.dataio.RDKitToolkit;
import com.commonplatform.framework.mdi.MDIChildWindow;
import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.ChemicalSampleChildWindow;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Class W3DEmbedConformerAction.
 *
 */
public class W3DEmbedConformerAction extends WorkspaceUndoableAction {
	
	/** Logger object for this class. */
	private static Logger logger = LogManager.getLogger(W3DEmbedConformerAction.class);
	
	/** Maximum heavy atom count to perform embedding. */
	private final static int HEAVY_ATOM_LIMIT = 300;
	
	public W3DEmbedConformerAction(
			WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey) {
		super(parentWindow, labelKey, tooltipKey);
		// The action is disabled while the sample is write-locked; performAction checks again, so
		// an invocation while locked does nothing.
		this.setDisableWhenLocked(true);
	}

	@Override
	protected void performAction(ActionEvent e, ChemicalSample chemicalSample,
			CACheUndoManager um) throws Exception {
		if (chemicalSample.isWriteLocked()) {
			return;
		}
		/* Check size limit */
		if (chemicalSample.getAtomCountNoH() > HEAVY_ATOM_LIMIT) {
			// Hydrogens are not counted: more than 300 heavy atoms refuses embedding, and exactly
			// 300 is allowed.
			String limitMessage = ResourceManager.getMessage("EMBED_CONFORMER_LIMIT", String.valueOf(HEAVY_ATOM_LIMIT));
			JOptionPane.showMessageDialog(m_parentWindow, 
					limitMessage, 
					getLabel(),
					JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		
		/* Active window needed to display status messages */
		MDIChildWindow activeWindow = m_parentWindow.getActiveChildWindow();
		// Without a chemical sample child window nothing happens, not even the cleanup.
		if ((activeWindow != null) && (activeWindow instanceof ChemicalSampleChildWindow)) {
			/* Generate undo before cleaning up and updating, so undo returns to the sample as it was. */
			m_copyForUndo = CACheUndoManager.copyAll(chemicalSample);
			
			/* Clean up the sample; the RDKit conformer is generated in a separate step. */
			boolean cleaned = RDKitToolkit.cleanup(chemicalSample);
			
			/* Generate the conformer with RDKit */
			RDKitToolkit.Result result = RDKitToolkit.beautify(chemicalSample);
			if (result.getMOL() != null) {
				try {
					/* Update atoms and bonds using MOL from result */
					RDKitToolkit.updateChemicalSample(chemicalSample, result.getMOL());
					
					/* Beautify the hybrid configuration. */
					Beautifier.beautifyHybridConfiguration(chemicalSample);
			
					/* Don't forget to flag as modified! */
					chemicalSample.setIsModified(true);
					
					/* Set flag on the chemical sample as a whole so vertices and caches are recomputed. */
					m_chemicalSampleWindow.getChemicalSample().setNeedsNewVerticesAndVisibleCaches(true);
					
					/* Update display */
					m_chemicalSampleWindow.getView().repaint();
					
					/* Send event to UndoManger object */
					um.undoableEditHappened(new UndoableEditEvent(e.getSource(), new WorkspaceUndoableEdit(m_copyForUndo, super.getLabel(), m_chemicalSampleWindow)));
				} catch (CACheException ce) {
					// On this path no undo edit is recorded and the modified flag is not set here.
					logger.warn(String.format("Failed to parse RDKit output:\n%s", result.getMOL()));
					if (ce.getCause() != null) {
						logger.warn(ce.getCause());
					}
					String message = ResourceManager.getString("EMBED_CONFORMER_FAILED");
					JOptionPane.showMessageDialog(activeWindow, message, getLabel(), JOptionPane.INFORMATION_MESSAGE);
				}
			} else if (cleaned) {
				// With no MOL, a successful cleanup still marks the sample modified and is recorded
				// for undo.
				chemicalSample.setIsModified(true);
				um.undoableEditHappened(new UndoableEditEvent(e.getSource(), new WorkspaceUndoableEdit(m_copyForUndo, super.getLabel(), m_chemicalSampleWindow)));
			}
			// Any RDKit comment is shown whether or not the MOL was applied.
			if (result.getComment() != null) {
				JOptionPane.showMessageDialog(activeWindow, result.getComment(), getLabel(), JOptionPane.INFORMATION_MESSAGE);
			}
		}
	}
}
