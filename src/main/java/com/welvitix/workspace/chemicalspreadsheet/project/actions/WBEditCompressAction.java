/*
 * Compresses the table in the active project window as one undoable step. When the active tab is a
 * PLWorksheet, its document is snapshotted first and then the project window is compressed. The
 * snapshot is wrapped in a WBUndoableEdit labelled by the COMPRESS_TABLE resource and handed to
 * the workspace's shared undo manager, after which the worksheet is resized and repainted. Any
 * other tab makes the action do nothing, and failures are logged and shown in an error dialog.
 */
package com.welvitix.workspace.chemicalspreadsheet.project.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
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

/**
 * The Class WBEditCompressAction.
 */
public class WBEditCompressAction extends PLUndoableAction {

	/** The m_log. */
	private static Logger m_log = LogManager
			.getLogger(WBEditCompressAction.class);

	/** The m_parent window. */
	private WorkspaceMainFrame m_parentWindow;

	/**
	 * Instantiates a new wB edit compress action.
	 * 
	 * @param parentWindow
	 *            the parent window
	 * @param projectWindow
	 *            the project window
	 * @param labelKey
	 *            the label key
	 * @param tooltipKey
	 *            the tooltip key
	 */
	public WBEditCompressAction(WorkspaceMainFrame parentWindow, ProjectWindow projectWindow, String labelKey,
			String tooltipKey) {
		super(labelKey, tooltipKey);
		m_parentWindow = parentWindow;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		m_log.trace("actionPerformed() --> Start");
		CACheUndoManager um = Workspace.getInstance().getUndoManager();

		try {
			Component c = Workspace.getInstance().getActiveProjectWindow().getActiveTab();
			if (c instanceof PLWorksheet) {
				PLWorksheet wb = (PLWorksheet) c;
				// The snapshot must be taken before compress() changes the table, because it is
				// the state given to the posted WBUndoableEdit.
				Document copy = wb.createDocumentForUndo();
				// Compression is applied through the active project window rather than through the
				// worksheet object, so the worksheet view is refreshed below.
				Workspace.getInstance().getActiveProjectWindow().compress();
				um.undoableEditHappened(new UndoableEditEvent(e.getSource(),
						new WBUndoableEdit(ResourceManager.getResource("COMPRESS_TABLE"), wb, copy)));
				wb.resizeAndRepaint();
			}
		} catch (CACheException cre) {
			m_log.error("actionPerformed() --> Caught an exception: ", cre);
			cre.showErrorModal(m_parentWindow);
		} catch (Exception cee) {
			m_log.error("actionPerformed() --> Caught an exception: ", cee);
			JOptionPane.showMessageDialog(m_parentWindow, cee.getMessage(),
					ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
		} finally {
		}
		m_log.trace("actionPerformed() --> End");
	}
}
