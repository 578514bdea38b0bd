/*
 * Joins two chains at their selected end residues, as one undoable edit. actionPerformed acts only
 * when exactly two groups are selected. It takes a snapshot of the sample, decides which residue
 * ends a chain and which one starts a chain, and asks the sample's groups to connect them. It then
 * refreshes the sequence data and the window and registers the snapshot with the workspace undo
 * manager. Failures are logged and shown in a modal dialog.
 */
package com.welvitix.workspace.sequence.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Groups;
import com.welvitix.chemicalsample.PartRefList;
import com.welvitix.chemicalsample.Residue;
import com.welvitix.chemicalsample.SequenceInterface;
import com.welvitix.chemicalsample.datadictionary.PartRef;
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

/** Action class that connects two chains at the selected terminal residues. */
@SuppressWarnings("serial")
public class SEQEditConnectChainsAction extends UndoableCACheAction {

	private static Logger m_log = LogManager.getLogger(SEQEditConnectChainsAction.class);
	private SequenceWindow m_parentWindow;
	private ChemicalSample m_copyForUndo;

	/**
	 * Constructor.
	 * 
	 * @param parentWindow
	 *            The SequenceWindow associated with this action.
	 * @param labelKey
	 *            - String representing the label on the menu item or button.
	 * @param tooltipKey
	 *            - String representing the tooltip label on the menu item or
	 *            button.
	 */
	public SEQEditConnectChainsAction(SequenceWindow parentWindow, String labelKey, String tooltipKey) {
		super(labelKey, tooltipKey);
		m_parentWindow = parentWindow;
		setDisableWhenLocked(true);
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
			// Any other number of selected groups skips the whole edit and leaves no undo entry.
			if (m_parentWindow.getChemSampSharedContainer().getChemicalSample().getGroups().getNumberOfSelectedGroups() == 2) {
				ChemicalSample chemsamp = m_parentWindow.getChemicalSample();
				m_copyForUndo = CACheUndoManager.copyAll(chemsamp);
				Groups groups = chemsamp.getGroups();
				PartRefList selectedGroups = groups.getSelectedGroups();

				SequenceInterface sequenceInterface = chemsamp.fetchSequence();
				// Left and right follow the order of selection, not position in the chain; the
				// tests below sort out which is which.
				PartRef leftResPartRef = selectedGroups.get(0);
				PartRef rightResPartRef = selectedGroups.get(1);
				Residue leftRes = sequenceInterface.getResidue(leftResPartRef);
				Residue rightRes = sequenceInterface.getResidue(rightResPartRef);
				// First case: the first selection has no successor and the second has no
				// predecessor, so the first residue is the tail end and is passed first. Example:
				// selecting residue 10, the last of chain A, and then residue 1 of chain B gives
				// connect(10, 1). Selecting them in the other order matches the second case and
				// produces the same call.
				if ((leftRes.getNext() == null) && (rightRes.getPrevious() == null)) {
					groups.connectAminoAcidChains(leftResPartRef, rightResPartRef);
				} else if ((leftRes.getPrevious() == null) && (rightRes.getNext() == null)) {
					groups.connectAminoAcidChains(rightResPartRef, leftResPartRef);
				}

				// The refresh and the undo registration happen whether or not a connection was
				// made.
				chemsamp.refreshSequenceInterface();
				chemsamp.fireAllTablesDataChanged();
				m_parentWindow.updateStatusLine();
				m_parentWindow.repaint();
				Workspace3DChildWindow window = Workspace.getInstance().getWorkspace3DChildWindow(chemsamp.getPath());
				um.undoableEditHappened(new UndoableEditEvent(e.getSource(), new WorkspaceUndoableEdit(m_copyForUndo, super.getLabel(), window)));
			}
		} catch (CACheException cre) {
			m_log.error("actionPerformed() --> Caught an exception: ", cre);
			cre.showErrorModal(Workspace.getInstance().getMainFrame());
		} catch (Exception cee) {
			m_log.error("actionPerformed() --> Caught an exception: ", cee);
			JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), cee.getMessage(), ResourceManager.getResource("ERROR_TITLE_KEY"),
					JOptionPane.ERROR_MESSAGE);
		} finally {
			try {
				m_copyForUndo = null;
			} catch (CACheException cre) {
				m_log.error("actionPerformed() --> Caught an exception trying to recover from failed action: ", cre);
				cre.showErrorModal(Workspace.getInstance().getMainFrame());
			}

		}
		m_log.trace("actionPerformed() --> End");
	}

}
