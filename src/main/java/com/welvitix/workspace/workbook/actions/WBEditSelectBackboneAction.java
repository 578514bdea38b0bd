/*
 * Selects the backbone of a workbook's chemical sample as one undoable step. actionPerformed saves
 * the current selection before changing it, calls selectBackbone, refreshes the sample's tables,
 * and then registers a WorkspaceSelectionUndoableEdit holding the saved selection so undo can
 * bring it back.
 */
package com.welvitix.workspace.workbook.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.chemicalsample.SavedSelection;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.actions.WorkspaceSelectionUndoableEdit;
import com.welvitix.workspace.workbook.WorkbookWindow;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WBEditSelectBackboneAction extends UndoableCACheAction {
	private static Logger m_log = LogManager.getLogger( WBEditSelectBackboneAction.class );
	
	private WorkbookWindow m_parentWindow;
	/* used to undo select backbone */
	private SavedSelection m_savedSelection;

	public WBEditSelectBackboneAction( WorkbookWindow parentWindow, String labelKey, String tooltipKey ) {
		super( labelKey, tooltipKey );
		m_parentWindow = parentWindow;
	}

	/* (non-Javadoc)
	 * @see com.welvitix.actions.UndoableCACheAction#destroy()
	 */
	@Override
	public void destroy() {
		m_parentWindow = null;
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		m_log.trace( "actionPerformed() --> Start" );
		CACheUndoManager um = Workspace.getInstance().getUndoManager();
		
		// The saved selection must be taken before selectBackbone runs, and the undo edit is
		// posted only if every earlier step succeeds.
		try {
			/* first get the current selection so we can undo the select backbone */
			m_savedSelection = m_parentWindow.getChemicalSample().saveSelection();
			m_parentWindow.getChemicalSample().selectBackbone();
			m_parentWindow.getChemicalSample().fireAllTablesDataChanged();
			um.undoableEditHappened(
				new UndoableEditEvent(
					e.getSource(),
					new WorkspaceSelectionUndoableEdit(m_savedSelection, super.getLabel(),m_parentWindow )
				)
			);
		}
		catch ( CACheException cre ) {
			m_log.error( "actionPerformed() --> Caught an exception: ", cre );
			cre.showErrorModal( Workspace.getInstance().getMainFrame() );
		}
		catch ( Exception cee ) {
			m_log.error(  "actionPerformed() --> Caught an exception: ", cee  );
			JOptionPane.showMessageDialog( Workspace.getInstance().getMainFrame(),
				cee.getMessage(),
				ResourceManager.getResource( "ERROR_TITLE_KEY" ),
				JOptionPane.ERROR_MESSAGE );
		}
		
		m_log.trace(  "actionPerformed() --> End"  );
	}
}
