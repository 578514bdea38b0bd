/*
 * Puts the sequence window into three-letter residue codes through setThreeLetter(true) on the
 * window given at construction. Errors are logged and then shown over the main frame: a
 * CACheException via its own error modal, and anything else as a dialog titled from the
 * ERROR_TITLE_KEY resource. The undo and redo hooks write trace entries, and both capability
 * checks return true.
 */
package com.welvitix.workspace.sequence.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.sequence.SequenceWindow;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SEQView3LetterCodeAction extends UndoableCACheAction {
	
	private static Logger m_log = LogManager.getLogger(SEQView3LetterCodeAction.class);
	
	private SequenceWindow m_parentWindow;
	
	public SEQView3LetterCodeAction(SequenceWindow parentWindow, String labelKey, String tooltipKey) {
		super(labelKey, tooltipKey);
		m_parentWindow = parentWindow;
	}
	
	@Override
	public void destroy() {
		m_parentWindow = null;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		m_log.trace("actionPerformed() --> Start");
		
		Workspace.getInstance().getUndoManager();
		
		try {
			
			// Always passes true, so this action only ever selects the three-letter view; once
			// destroy() has nulled the field, the call throws a NullPointerException that the
			// generic catch reports.
			m_parentWindow.setThreeLetter(true);
			
		} catch (CACheException cre) {
			m_log.error("actionPerformed() --> Caught an exception: ", cre);
			cre.showErrorModal(Workspace.getInstance().getMainFrame());
			
		} catch (Exception cee) {
			m_log.error("actionPerformed() --> Caught an exception: ", cee);
			JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(),
			        cee.getMessage(),
			        ResourceManager.getResource("ERROR_TITLE_KEY"),
			        JOptionPane.ERROR_MESSAGE);
		}
		
		m_log.trace("actionPerformed() --> End");
	}
	
	public boolean canUndo() {
		return true;
	}

	public void undo() {
		m_log.trace("undo() --> Start");
		
		m_log.trace("undo() --> End");
	}

	public boolean canRedo() {
		return true;
	}

	public void redo() {
		m_log.trace("redo() --> Start");
		
		m_log.trace("redo() --> End");
	}

}
