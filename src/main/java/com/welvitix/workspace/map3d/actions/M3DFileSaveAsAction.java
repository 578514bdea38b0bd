package com.welvitix.workspace.map3d.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.map3d.Map3DView;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * @see <code>CACheAction</code>.
 */
public class M3DFileSaveAsAction extends CACheAction {
	
	/**
	 * The logger is static and named after this class, so trace output for this action can be
	 * switched on alone.
	 */
	private static Logger m_log = LogManager.getLogger(M3DFileSaveAsAction.class);

    /**
     * Constructor, which is defined only to allow invoking <code>super()</code>.
     * @param textResourceID The text to display on a button,
     * label, or in a tool tip.
     * @param tipResourceID Additional information for the status bar. 
     * @see CACheAction
     */
	public M3DFileSaveAsAction(Map3DView parentWindow, final String textResourceID, final String tipResourceID) {
		super(textResourceID, tipResourceID);
		m_parentWindow = parentWindow;
	}
	
	/**
	 * @param event The specifics of the invoking event/action.
	 * @see com.welvitix.actions.CACheAction#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(final ActionEvent event) {
		 m_log.trace("actionPerformed() --> Start");
		 try {
			 // This saves the document of the view given to the constructor. After destroy() the
			 // view is null, and the resulting exception goes to the generic branch below.
			 m_parentWindow.getDocument().saveAs(false);
		 } catch (CACheException cre) {
			 m_log.error("actionPerformed() --> Caught an exception: ", cre);
			 // A CACheException reports itself in its own modal, which is parented to the main
			 // frame.
			 cre.showErrorModal(Workspace.getInstance().getMainFrame());
		 } catch (Exception cee) {
			 m_log.error("actionPerformed() --> Caught an exception: ", cee);
			 // Other failures are logged with their stack trace before a dialog shows only the
			 // message.
			 JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(),
					 cee.getMessage(), ResourceManager.getResource("ERROR_TITLE_KEY"),
					 JOptionPane.ERROR_MESSAGE);
		 }
		 m_log.trace("actionPerformed() --> End");
	}

	/**
	 * This drops the view reference so the action no longer keeps the view reachable.
	 */
	@Override
	public void destroy(){
        m_parentWindow = null;
    }
	
	/** The window that invoked this action. */
	private Map3DView m_parentWindow;
}
