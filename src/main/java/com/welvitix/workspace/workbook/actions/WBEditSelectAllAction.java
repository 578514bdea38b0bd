/*
 * Selects everything in the parent window's chemical sample as one undoable step. actionPerformed
 * saves the current selection first, then calls selectAll and refreshes the sample's tables, and
 * finally hands the saved selection to the undo manager inside a WorkspaceSelectionUndoableEdit so
 * undo can restore it.
 */
package com.welvitix.workspace.workbook.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.chemicalsample.SavedSelection;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.ChemicalSampleChildWindow;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.actions.WorkspaceSelectionUndoableEdit;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WBEditSelectAllAction extends UndoableCACheAction {
	private static Logger m_log = LogManager.getLogger( WBEditSelectAllAction.class );
	
	private ChemicalSampleChildWindow m_parentWindow;
	/* used to undo select all */
	private SavedSelection m_savedSelection;
	
	public WBEditSelectAllAction(ChemicalSampleChildWindow parentWindow, String labelKey, String tooltipKey, char accelerator){
		super(labelKey, tooltipKey, accelerator );
		m_parentWindow = parentWindow;
	}
	
	/* (non-Javadoc)
	 * @see com.welvitix.actions.UndoableCACheAction#destroy()
	 */
	@Override
	public void destroy() {
		m_parentWindow = null;
		m_savedSelection = null;
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		m_log.trace(  "actionPerformed() --> Start"  );
		CACheUndoManager um = Workspace.getInstance().getUndoManager();
		
		// The undo edit is registered only after selectAll and the refresh succeed; any exception
		// skips it and reports the error over the main frame.
		try{
			/* first get the current selection so we can undo the select all */
			m_savedSelection = m_parentWindow.getChemicalSample().saveSelection();			
			m_parentWindow.getChemicalSample().selectAll();
			m_parentWindow.getChemicalSample().fireAllTablesDataChanged();
			um.undoableEditHappened(new UndoableEditEvent(e.getSource(),
					new WorkspaceSelectionUndoableEdit(m_savedSelection, super.getLabel(), m_parentWindow )));
		}
		catch( CACheException cre ) {
			m_log.error( "actionPerformed() --> Caught an exception: ", cre );
			cre.showErrorModal( Workspace.getInstance().getMainFrame() );
		}
		catch (Exception cee) {
			m_log.error(
				"actionPerformed() --> Caught an exception: ",
				cee  
			);
			JOptionPane.showMessageDialog( Workspace.getInstance().getMainFrame(),
				cee.getMessage(),
				ResourceManager.getResource( "ERROR_TITLE_KEY" ),
				JOptionPane.ERROR_MESSAGE );
		}
		
		m_log.trace(  "actionPerformed() --> End"  );
	}
}
