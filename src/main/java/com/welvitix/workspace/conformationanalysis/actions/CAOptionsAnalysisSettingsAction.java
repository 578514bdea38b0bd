/*
 * Opens the analysis settings dialog for the active conformation analysis window, placed relative
 * to the workspace main frame. The action keeps the main frame passed at construction until
 * destroy releases it. Exceptions raised while building or showing the dialog are logged and shown
 * as errors, a CACheException through its own modal display. Both undo and redo are reported as
 * available, and each writes trace log entries.
 */
package com.welvitix.workspace.conformationanalysis.actions;

import com.commonplatform.framework.mdi.MDIChildWindow;
import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.conformationanalysis.ConformationAnalysisWindow;
import com.welvitix.workspace.dialog.AnalysisSettings;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * @brief Action performed when the user selects the Analysis Settings... option from the
 * Options menu.
 */
public class CAOptionsAnalysisSettingsAction extends UndoableCACheAction {

	private static Logger m_log = LogManager.getLogger(CAOptionsAnalysisSettingsAction.class);
	/**
	 * Source of the active child window; destroy sets it to null.
	 */
	private WorkspaceMainFrame m_parentWindow;

	public CAOptionsAnalysisSettingsAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey) {
		super(labelKey, tooltipKey);
		m_parentWindow = parentWindow;		
	}

	@Override
	public void destroy() {
		m_parentWindow = null;
	}

	/*
	 * (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		m_log.trace("actionPerformed() --> Start");
		Workspace.getInstance().getUndoManager();
		try {
			MDIChildWindow child = m_parentWindow.getActiveChildWindow();
			// The dialog opens only for a conformation analysis window; for any other window, or
			// none, the action ends without a message.
			if(child instanceof ConformationAnalysisWindow) {
				AnalysisSettings dialog = 
						new AnalysisSettings((ConformationAnalysisWindow)child);
				dialog.setLocationRelativeTo(Workspace.getInstance().getMainFrame());
				dialog.setVisible(true);
			}
		} catch(CACheException cre){
            m_log.error("actionPerformed() --> Caught an exception: ", cre);
            cre.showErrorModal(Workspace.getInstance().getMainFrame());
		} catch(Exception cee){
			m_log.error("actionPerformed() --> Caught an exception: ", cee);
            JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), 
            					  cee.getMessage(),
                                  ResourceManager.getResource("ERROR_TITLE_KEY"),
                                  JOptionPane.ERROR_MESSAGE);	            
        }
		m_log.trace("actionPerformed() --> End");
	}

	/* (non-Javadoc)
	 * @see com.welvitix.actions.UndoableCACheAction#canUndo()
	 */
	public boolean canUndo() {
		// Reports undo as available whatever has happened before.
		return true;
	}

	/* (non-Javadoc)
	 * @see com.welvitix.actions.UndoableCACheAction#undo()
	 */
	public void undo() {
		m_log.trace("undo() --> Start");
		m_log.trace("undo() --> End");
	}

	/* (non-Javadoc)
	 * @see com.welvitix.actions.UndoableCACheAction#canRedo()
	 */
	public boolean canRedo() {
		// Redo is reported as available unconditionally, like undo.
		return true;
	}

	/* (non-Javadoc)
	 * @see com.welvitix.actions.UndoableCACheAction#redo()
	 */
	public void redo() {
		m_log.trace("redo() --> Start");
		m_log.trace("redo() --> End");
	}
}
