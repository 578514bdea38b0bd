package com.welvitix.workspace.window3d.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.Util;
import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.ChemicalSampleChildWindow;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/******************************************************************************
 * This class a means to fulfill the most common requirements for creating
 * an undoable action.  By using this class, CACheChem will
 * enable or disable undo and redo menu items when necessary and
 * properly add actions to the undo or redo stack.
 ******************************************************************************
 */
public abstract class WorkspaceUndoableAction extends UndoableCACheAction {

	/**
	 * Serial version UID. 
	 */
	private static final long serialVersionUID = 2412313508404144950L;
	
	/** Log4j log. */
	private static Logger m_log = LogManager.getLogger(WorkspaceUndoableAction.class);

	/** Parent Welvitix main window. */
	protected WorkspaceMainFrame m_parentWindow = null;
	
	/** Save for later use when needed to perform "undoing" and "redoing" of this action. */
	protected ChemicalSample m_copyForUndo = null;

	/** Active chemical sample window. */
	protected ChemicalSampleChildWindow m_chemicalSampleWindow = null;
	
	/****************************************************************
	 * Creates a Welvitix workspace undoable action.
	 * @param parent parent CACheChem main window
	 * @param name the name of the action
	 * @param unSelectedIconName name of icon to use when unselected
	 * @param selectedIconName name of icon to use when selected
	 * @param toolTip the menu item tool tip
	 ****************************************************************
	 */
	public WorkspaceUndoableAction(WorkspaceMainFrame parent, String name, String unSelectedIconName, String selectedIconName, String toolTip) {
		super(name, unSelectedIconName, selectedIconName, toolTip);
		m_parentWindow = parent;
		m_copyForUndo = null;
		// Only this constructor looks up the active window at construction time, and it needs
		// parent to be non-null. The other constructors leave m_chemicalSampleWindow null until
		// actionPerformed runs.
		if(m_parentWindow.getActiveChemicalSampleView() != null) {
			m_chemicalSampleWindow = m_parentWindow.getActiveChemicalSampleView().getWindow();
		}
	}
	
	/****************************************************************
	 * Creates a Welvitix workspace undoable action.
	 * @param parent parent CACheChem main window
	 * @param labelKey name of the action
	 * @param toolTipKey the menu item tool tip
	 ****************************************************************
	 */
	public WorkspaceUndoableAction(WorkspaceMainFrame parent, String labelKey, String toolTipKey) {
		super(labelKey, toolTipKey);
		m_parentWindow = parent;
	}
	
	/****************************************************************
	 * Creates a Welvitix workspace undoable action.
	 * @param parent parent CACheChem main window
	 * @param name the name of the action
	 * @param unSelectedIconName name of icon to use when unselected
	 * @param selectedIconName name of icon to use when selected
	 * @param toolTip the menu item tool tip
	 * @param acceleratorKey the menu item keyboard shortcut
	 ****************************************************************
	 */
	public WorkspaceUndoableAction(WorkspaceMainFrame parent, String name, String unSelectedIconName, String selectedIconName, String toolTip, char acceleratorKey) {
		super(name, unSelectedIconName, selectedIconName, toolTip, acceleratorKey);
		m_parentWindow = parent;
	}
	
	/****************************************************************
	 * Creates a Welvitix workspace undoable action.
	 * @param parent parent CACheChem main window
	 * @param labelKey name of the action
	 * @param toolTipKey the menu item tool tip
	 * @param acceleratorKey the menu item keyboard shortcut
	 ****************************************************************
	 */
	public WorkspaceUndoableAction(WorkspaceMainFrame parent, String labelKey, String toolTipKey, char acceleratorKey) {
		super(labelKey, toolTipKey, acceleratorKey);
		m_parentWindow = parent;
	}
	
	/********************************************************************
	 * Cleans up parts of this action so that they can be garbage collected. 
	 ********************************************************************
	 */
	public void destroy() {
		m_parentWindow = null;
		m_copyForUndo = null;
		m_chemicalSampleWindow = null;
		// The fields are cleared before the base cleanup runs.
		super.destroyCACheAction();
	}
	
	/********************************************************************
	 * Perform the action.
	 * @param e action that fired the event
	 ********************************************************************
	 */
	public void actionPerformed(ActionEvent e) {
		
		m_log.trace("actionPerformed() --> Start");
		
		//Get active undo manager first.
		CACheUndoManager um = Workspace.getInstance().getUndoManager();
		
		try {		
						
			//Get active internal frame which is expected to be of a particular
			//type in order for undo manager behavior to occur.
			Object activeWindow = m_parentWindow.getActiveChildWindow();
			m_chemicalSampleWindow = (activeWindow instanceof ChemicalSampleChildWindow) ? (ChemicalSampleChildWindow)activeWindow : null;
			// With no active chemical sample window, nothing is performed and no message is shown.
			if (m_chemicalSampleWindow != null) {				
					performAction(e, m_chemicalSampleWindow.getChemicalSample(), um);
			}		
			
		} catch (CACheException cre) {
			
			//If there was a CACheExcpetion create a dialog to display it.						
			m_log.error("actionPerformed() --> Caught an exception: ", cre);
			// A CACheException shows its own error dialog, modal over the main frame.
			cre.showErrorModal(Workspace.getInstance().getMainFrame());
		
		} catch (Exception cee) {
			
			//Catches only non-CACheExceptions-so most often it will be a
			//NullPointerException or another programming error.
			m_log.error("actionPerformed() --> Caught an exception: ", cee);
			JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), cee.getMessage(), ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
			
		} finally {				
			// Runs on success and on failure alike, so a subclass that sets the wait cursor need
			// not reset it when it throws.
			Util.setWaitCursor(m_parentWindow, false);										
			// The undo copy lasts only one run. A subclass must hand it to its undoable edit
			// inside performAction, or the copy is lost.
			m_copyForUndo = null;
		}
		
		m_log.trace("actionPerformed() --> End");
	}
	
	/****************************************************************
	 * Perform the action of the derived class.
	 * @param e action that fired the event
	 * @param chemicalSample currently active chemical sample of the 
	 *                          active view
	 * @param um main CACheChem undo manager
	 * @throws Exception on any error condition
	 ********************************************************************
	 */
	protected abstract void performAction(ActionEvent e, ChemicalSample chemicalSample, CACheUndoManager um) throws Exception;

}/* End class */
