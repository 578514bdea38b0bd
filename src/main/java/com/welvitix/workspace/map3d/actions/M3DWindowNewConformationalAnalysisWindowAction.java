package com.welvitix.workspace.map3d.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.map3d.Map3DView;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Bound directly to one Map3DView passed at construction rather than resolving the view from the
 * active window through M3DUndoableAction.
 */
public class M3DWindowNewConformationalAnalysisWindowAction extends UndoableCACheAction {

	/** Log4j logger. */
	private static Logger m_log = LogManager.getLogger(M3DWindowNewConformationalAnalysisWindowAction.class);
	
	/** Reference to the parent frame */
	private Map3DView m_parentWindow;
	
	/**
	 * The constructor puts in text values (given property keys)
	 */
	public M3DWindowNewConformationalAnalysisWindowAction(Map3DView parentWindow,
			String labelKey, String tooltipKey) {
		super(labelKey, tooltipKey);
		// Held until destroy() clears it. A later call then fails with NullPointerException, which
		// the generic handler reports.
		m_parentWindow = parentWindow;
	}

	/**
	 * This action handler must be destroyed to remove any cyclic references
	 * so resources can be freed.
	 */
	@Override
	public void destroy() {
		// Dropping the reference breaks the view–action cycle so both can be collected.
		m_parentWindow = null;
	}
	
	/**
	 * Action handler; not supported yet, always reports an error.
	 * @param e action event object.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		m_log.trace("actionPerformed() --> Start");
		Workspace.getInstance().getUndoManager();
		try {
			try {
				m_parentWindow.getDocument().getChemSampSharedContainer();
				throw new CACheException("Fix this action to use new Workspace");
			} catch (CACheException cre) {
				// CACheException shows its own modal parented to the main frame. Nothing is
				// rethrown.
				m_log.error("actionPerformed() --> Caught an exception: ", cre);
				cre.showErrorModal(Workspace.getInstance().getMainFrame());
			} catch (Exception cee) {
				// Any other exception, including NullPointerException from a missing document, is
				// shown with its message under the ERROR_TITLE_KEY title.
				m_log.error("actionPerformed() --> Caught an exception: ", cee);
				javax.swing.JOptionPane.showMessageDialog(
						Workspace.getInstance().getMainFrame(), 
						cee.getMessage(), ResourceManager.getResource("ERROR_TITLE_KEY"),
						JOptionPane.ERROR_MESSAGE);
			}
		} finally {
			
		}

		m_log.trace("actionPerformed() --> End");
	}
	
	/**
	 * Always returns true.
	 * @return true if undo action can be undone.
	 */
	public boolean canUndo() {
		// Paired with canRedo, so the undo framework treats this action as reversible in both
		// directions.
		return true ;
	}
	
	/**
	 * Has no effect beyond tracing.
	 */
	public void undo() {
		m_log.trace("undo() --> Start");
	
		
		m_log.trace("undo() --> End");
	}
	
	/**
	 * Returns true if "redo" may be performed.
	 */
	public boolean canRedo(){
		return true ;
	}

	/**
	 * Has no effect beyond tracing.
	 */
	public void redo() {
		m_log.trace("redo() --> Start");
		
		m_log.trace("redo() --> End");
	}
	
}
