/*
 * Marks the secondary structure of the active sample's sequence and turns its display on, as one
 * undoable edit. actionPerformed takes a snapshot of the sample, runs recognition on its sequence,
 * refreshes the window and the table listeners, then passes the snapshot to the workspace undo
 * manager. Any failure is logged and shown in a modal dialog rather than being thrown.
 */
package com.welvitix.workspace.sequence.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.SequenceInterface;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.Workspace3DChildWindow;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;
import com.welvitix.workspace.sequence.SequenceWindow;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** Action class that recognizes the secondary structure of the sequence and shows it. */
@SuppressWarnings("serial")
public class SEQEditAnalyzeSecondaryStructureAction extends UndoableCACheAction {

	private static Logger m_log = LogManager.getLogger(SEQEditAnalyzeSecondaryStructureAction.class);
	private SequenceWindow m_parentWindow;
	/**
	 * Snapshot of the sample taken before the change; it lasts only for the span of one
	 * actionPerformed call.
	 */
	private ChemicalSample m_copyForUndo;

	/**
	 * Constructor.
	 * 
	 * @param parentWindow The SequenceWindow associated with this action.
	 * @param labelKey - String representing the label on the menu item or button.
	 * @param tooltipKey - String representing the tooltip label on the menu item or button.
	 */
	public SEQEditAnalyzeSecondaryStructureAction(SequenceWindow parentWindow, String labelKey, String tooltipKey) {
		super(labelKey, tooltipKey);
		m_parentWindow = parentWindow;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.welvitix.actions.CACheAction#destroy()
	 */
	@Override
	public void destroy() {
		m_parentWindow = null;
		m_copyForUndo = null;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		m_log.trace("actionPerformed() --> Start");
		CACheUndoManager um = Workspace.getInstance().getUndoManager();
		try {
			ChemicalSample chemicalSample = this.m_parentWindow.getChemicalSample();
			// The copy must be made before recognition runs, because undo returns the sample to
			// this state.
			m_copyForUndo = CACheUndoManager.copyAll(chemicalSample);
			SequenceInterface sequence = chemicalSample.fetchSequence();
			sequence.recognizeSecondaryStructure();
			// Turns on the display flag through the shared window instance, not through
			// m_parentWindow.
			SequenceWindow.getInstance().set_showSecondaryStruct(true);
			m_parentWindow.updateStatusLine();
			m_parentWindow.repaint();
			chemicalSample.fireAllTablesDataChanged();
			Workspace3DChildWindow window = Workspace.getInstance().getWorkspace3DChildWindow(chemicalSample.getPath());
			// This is registered last, so an exception in any earlier step leaves no undo entry
			// for a half-finished edit.
			um.undoableEditHappened(new UndoableEditEvent(e.getSource(), new WorkspaceUndoableEdit(m_copyForUndo, super.getLabel(), window)));
		} catch (CACheException cre) {
			m_log.error("actionPerformed() --> Caught an exception: ", cre);
			cre.showErrorModal(Workspace.getInstance().getMainFrame());
		} catch (Exception cee) {
			m_log.error("actionPerformed() --> Caught an exception: ", cee);
			JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), cee.getMessage(), ResourceManager.getResource("ERROR_TITLE_KEY"),
					JOptionPane.ERROR_MESSAGE);
		} finally {
			try {
				// Drops the snapshot whether or not the edit succeeded; if an undo edit was
				// created, that edit still holds it.
				m_copyForUndo = null;
			} catch (CACheException cre) {
				m_log.error("actionPerformed() --> Caught an exception trying to recover from failed action: ", cre);
				cre.showErrorModal(Workspace.getInstance().getMainFrame());
			}

		}
		m_log.trace("actionPerformed() --> End");
	}

}
