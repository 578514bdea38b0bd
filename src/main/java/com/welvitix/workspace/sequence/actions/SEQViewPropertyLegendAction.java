/*
 * Shows the property legend dialog for a sequence window. Unless the user cancels, it copies the
 * window's chemical sample, calls getChangedColors on the dialog, fires a data-changed event on
 * all of the sample's tables, and registers a WorkspaceUndoableEdit holding the copy with the
 * workspace undo manager. The dialog is built in construct() of a SwingWorkerThread while the main
 * frame shows a wait cursor, and finished() takes it through get() and does the rest.
 */
package com.welvitix.workspace.sequence.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.SwingWorkerThread;
import com.welvitix.Util;
import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.Workspace3DChildWindow;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;
import com.welvitix.workspace.dialog.PropertyLegend;
import com.welvitix.workspace.sequence.SequenceWindow;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SEQViewPropertyLegendAction extends UndoableCACheAction {
	
	private static Logger m_log = LogManager.getLogger(SEQViewPropertyLegendAction.class);
	
	private SequenceWindow m_parentWindow;
	private ChemicalSample m_copyForUndo;
	/**
	 * Kept because finished() runs after actionPerformed has returned and needs the event source;
	 * a second trigger before then replaces it.
	 */
	private ActionEvent m_event;
	/**
	 * Inside the anonymous worker, this names the worker, so finished() uses this field to reach
	 * the action's label.
	 */
	private SEQViewPropertyLegendAction m_me;	
	
	public SEQViewPropertyLegendAction(SequenceWindow parentWindow, String labelKey, String tooltipKey) {
		super(labelKey, tooltipKey);
		m_parentWindow = parentWindow;
		m_me = this;
	}
	
	@Override
	public void destroy() {
		m_parentWindow = null;
		m_copyForUndo = null;		
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		m_log.trace("actionPerformed() --> Start");

		m_event = e;
		
		Workspace.getInstance().getUndoManager();

		try {

			Util.setWaitCursor(Workspace.getInstance().getMainFrame(), true);

			SwingWorkerThread swt = new SwingWorkerThread() {

				public Object construct() {
					return new PropertyLegend(m_parentWindow);
				}

				public void finished() {

					// get() returns what construct() produced, here the PropertyLegend.
					PropertyLegend dialog = (PropertyLegend)get();
					dialog.setLocationRelativeTo(Workspace.getInstance().getMainFrame());
					
					// The dialog is modal, so setVisible won't return until
					// the user is finished with it.
					// Therefore, we turn off the wait cursor before the call.
					Util.setWaitCursor(Workspace.getInstance().getMainFrame(), false);
					
					dialog.setVisible(true);
					
					if (!dialog.isCancelled()) {
						
						ChemicalSample chemsamp = m_parentWindow.getChemicalSample();

						// We will backup the chemical sample before making any
						// changes.
						m_copyForUndo = CACheUndoManager.copyAll(chemsamp);
						
						// Now we want to make the changes.
						dialog.getChangedColors();

						// Fired even if nothing actually changed, so the
						// view is refreshed.
						m_parentWindow.getChemicalSample().fireAllTablesDataChanged();
						
						CACheUndoManager um = Workspace.getInstance().getUndoManager();
						
						// The 3D child window is found by the sample's path and passed into the
						// undo edit along with the pre-change copy and this action's label.
						Workspace3DChildWindow window = Workspace.getInstance().getWorkspace3DChildWindow(chemsamp.getPath());
						um.undoableEditHappened(new UndoableEditEvent(m_event.getSource(), new WorkspaceUndoableEdit(m_copyForUndo, m_me.getLabel(), window)));
					}
					
				}

			};

			// The catches below cover only creating and starting the worker; exceptions thrown
			// later inside construct() or finished() do not reach them.
			swt.start();

		} catch (CACheException cre) {
			m_log.error("actionPerformed() --> Caught an exception: ", cre);
			cre.showErrorModal(Workspace.getInstance().getMainFrame());

		} catch (Exception cee) {
			m_log.error("actionPerformed() --> Caught an exception: ", cee);
			JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(),
					cee.getMessage(), ResourceManager.getResource("ERROR_TITLE_KEY"),
					JOptionPane.ERROR_MESSAGE);
		}

		m_log.trace("actionPerformed() --> End");
	}
	
}
