/*
 * Swing action that adds a view to the chemical sample document active in the main frame it was
 * built with. The view class comes from the workspace's Map3D window template. Failures are
 * logged: a CACheException shows its own modal over the main frame, and any other exception shows
 * its message in an error dialog. destroy drops the frame reference that actionPerformed reads the
 * document from.
 */
package com.welvitix.workspace.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NewGraphWindowAction extends UndoableCACheAction {

	private static Logger m_log = LogManager.getLogger(NewGraphWindowAction.class);


	private WorkspaceMainFrame m_parentWindow = null;

	public NewGraphWindowAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey) {
		super(labelKey, tooltipKey);
		this.m_parentWindow = parentWindow;
	}


	public void destroy() {
		m_parentWindow=null;
	}

	public void actionPerformed(ActionEvent e) {
		m_log.trace("actionPerformed() --> Start");




		try {
			// The active document is looked up each time the action fires, not at construction, so
			// the view goes to whichever document is active at that moment.
			ChemicalSampleDocument document = m_parentWindow.getActiveChemicalSampleDocument();
			Workspace.getInstance().createNewDocumentView(document,
					Workspace.getMap3DWindowTemplate().getViewClass());
		} catch (CACheException cre) {

			m_log.error("actionPerformed() --> Caught an exception: ", cre);
			cre.showErrorModal(Workspace.getInstance().getMainFrame());

		} catch (Exception cee) {

			m_log.error("actionPerformed() --> Caught an exception: ", cee);
			JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), cee.getMessage(), ResourceManager
					.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);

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
