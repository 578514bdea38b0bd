/*
 * Runs a sample geometry check on the worksheet in the active project tab and makes the check
 * undoable. actionPerformed snapshots the worksheet as a document, then calls checkSampleGeometry.
 * When that returns true, it hands the workspace undo manager an edit holding the snapshot; when
 * it returns false, it tells the user no sample cells were selected. Any other active tab type
 * makes the action do nothing.
 */
package com.welvitix.workspace.chemicalspreadsheet.project.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.Util;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.chemicalspreadsheet.actions.PLUndoableAction;
import com.welvitix.workspace.chemicalspreadsheet.actions.WBUndoableEdit;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;
import com.welvitix.workspace.chemicalspreadsheet.workbook.PLWorksheet;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.Document;

public class WBEvaluateCheckGeometryAction extends PLUndoableAction{

	/*
	 *  Logger
	 */
	private static Logger m_log = LogManager.getLogger(WBEvaluateCheckGeometryAction.class);
	/*
	 *  ParentWindow
	 */
	private WorkspaceMainFrame m_parentWindow = null;
	
	public WBEvaluateCheckGeometryAction(WorkspaceMainFrame parentWindow, ProjectWindow projectWindow, String labelKey, String tooltipKey){
		
		super(labelKey, tooltipKey);
		m_parentWindow = parentWindow;
	}
	
	/**
	 * The wait cursor is switched on only inside the worksheet branch, so the normal path and both
	 * catch blocks each switch it back off.
	 */
	public void actionPerformed(ActionEvent e){
		
		m_log.trace("actionPerformed() --> Start");
		
		CACheUndoManager um = Workspace.getInstance().getUndoManager();
		
		try{
			
			Component c = Workspace.getInstance().getActiveProjectWindow().getActiveTab();
			if(c instanceof PLWorksheet){
				Util.setWaitCursor(this.m_parentWindow, true);
				PLWorksheet wb = (PLWorksheet)c;
				// The snapshot is taken before the check runs, so the undo edit restores the
				// worksheet as it was before any geometry results were written.
				Document copy = wb.createDocumentForUndo();
				
				// A true result is the only case that records an edit, so a check with no selected
				// sample cells adds nothing to the undo history.
				if(wb.checkSampleGeometry())
					um.undoableEditHappened(new UndoableEditEvent(e.getSource(), new WBUndoableEdit(ResourceManager.getResource("WBEVALUATECHECKGEOMETRY"), wb, copy)));
				else
					JOptionPane.showMessageDialog(this.m_parentWindow, "No sample cells were selected." );
				Util.setWaitCursor(this.m_parentWindow, false);
				wb.resizeAndRepaint();			
			}
		}catch(CACheException cre){
			
			m_log.error("actionPerformed() --> Caught an exception: ", cre);
			Util.setWaitCursor(this.m_parentWindow, false);
			
			// CACheException supplies its own error dialog; any other exception falls to the
			// generic handler below, which shows its message under the localized error title.
			cre.showErrorModal(this.m_parentWindow);			
		}catch(Exception cee){
			
			m_log.error("actionPerformed() --> Caught an exception: ", cee);
			Util.setWaitCursor(this.m_parentWindow, false);
			
			JOptionPane.showMessageDialog(this.m_parentWindow, cee.getMessage(), ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
			
		}
		m_log.trace("actionPerformed() --> End");
	}
	
}
