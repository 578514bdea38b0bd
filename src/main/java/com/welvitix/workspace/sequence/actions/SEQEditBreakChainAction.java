/*
 * Breaks the link between two selected residues that sit next to each other in a chain, as one
 * undoable edit. actionPerformed acts only when exactly two groups are selected. It takes a
 * snapshot of the sample, works out which of the two residues comes first, asks the sample's
 * groups to break the chain, then refreshes the sequence data and status line and registers the
 * snapshot with the workspace undo manager.
 */
package com.welvitix.workspace.sequence.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.PartRefList;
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

/** Action class that breaks the chain between two selected adjacent residues. */
@SuppressWarnings("serial")
public class SEQEditBreakChainAction extends UndoableCACheAction {

	private static Logger m_log = LogManager.getLogger(SEQEditBreakChainAction.class);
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
	public SEQEditBreakChainAction(SequenceWindow parentWindow, String labelKey, String tooltipKey) {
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
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		m_log.trace("actionPerformed() --> Start");
		CACheUndoManager um = Workspace.getInstance().getUndoManager();
		try {
			// With any other number of selected groups the action does nothing: no snapshot, no
			// refresh and no undo entry.
			if (m_parentWindow.getChemSampSharedContainer().getChemicalSample().getGroups().getNumberOfSelectedGroups() == 2) {
				ChemicalSample chemsamp = m_parentWindow.getChemicalSample();
				m_copyForUndo = CACheUndoManager.copyAll(chemsamp);
				PartRefList selectedGroups = m_parentWindow.getChemSampSharedContainer().getChemicalSample().getGroups().getSelectedGroups();
				// Checks the link in both directions, next and previous, before breaking it.
				// Example: if group 0 is residue 5 and group 1 is residue 6, then 5's next is 6
				// and 6's previous is 5, so breakChain receives 6 and then 5. If the selection
				// order is reversed, the second branch matches and the same pair is passed in the
				// same order.
				if ((chemsamp.fetchSequence().getResidue(selectedGroups.get(0)).getNext() == chemsamp.fetchSequence().getResidue(selectedGroups.get(1)))
						&& (chemsamp.fetchSequence().getResidue(selectedGroups.get(1)).getPrevious() == chemsamp.fetchSequence().getResidue(selectedGroups.get(0)))) {
					chemsamp.getGroups().breakChain(selectedGroups.get(1), selectedGroups.get(0));
				} else if ((chemsamp.fetchSequence().getResidue(selectedGroups.get(1)).getNext() == chemsamp.fetchSequence().getResidue(selectedGroups.get(0)))
						&& (chemsamp.fetchSequence().getResidue(selectedGroups.get(0)).getPrevious() == chemsamp.fetchSequence().getResidue(selectedGroups.get(1)))) {
					// In both branches the later residue is passed first and the earlier one
					// second.
					chemsamp.getGroups().breakChain(selectedGroups.get(0), selectedGroups.get(1));
				}
				// This runs even when neither branch matched, so two selected residues that are
				// not adjacent still refresh the view and leave an undo entry that changes
				// nothing.
				chemsamp.refreshSequenceInterface();
				chemsamp.fireAllTablesDataChanged();
				m_parentWindow.updateStatusLine();
				Workspace3DChildWindow window = Workspace.getInstance().getWorkspace3DChildWindow(chemsamp.getPath());
				// Pairs the pre-change snapshot with the 3D window found by the sample's path.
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
