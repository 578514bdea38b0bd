/*
 * Removes the sequence window's own shared chemical-sample container from that window. Any failure
 * is logged and shown over the main frame: a CACheException via its own error modal, and other
 * exceptions as an error dialog titled from a resource key.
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

public class SEQViewHideSequenceAction extends UndoableCACheAction {
	
	private static Logger m_log = LogManager.getLogger(SEQViewHideSequenceAction.class);
	
	private SequenceWindow m_parentWindow;
	
	public SEQViewHideSequenceAction(SequenceWindow parentWindow, String labelKey, String tooltipKey) {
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
			
			// The argument is read from the same window before removal starts, so the container
			// removed is whichever one the window holds at the moment of the click; a null window
			// after destroy() fails on the inner call and is reported by the generic catch.
			m_parentWindow.removeSample(m_parentWindow.getChemSampSharedContainer());
			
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

}
