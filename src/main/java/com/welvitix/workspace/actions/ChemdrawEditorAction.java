/*
 * Switches the structure sketcher frame to its CHEMDRAW sketcher and hands it the workspace undo
 * manager. Unlike the other actions in this package, it extends AbstractAction directly, and its
 * label and tooltip are read from resources.
 */
package com.welvitix.workspace.actions;

import com.welvitix.ResourceManager;
import com.welvitix.workspace.StructureSketcherFrame;
import com.welvitix.workspace.Workspace;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ChemdrawEditorAction extends AbstractAction {
	private static Logger m_log = LogManager.getLogger(ChemdrawEditorAction.class);
	
	public ChemdrawEditorAction() {
		super(ResourceManager.getResource("CHEMDRAW_ITEM"));
		this.putValue(Action.SHORT_DESCRIPTION, ResourceManager.getResource("CHEMDRAW_ITEM_TT"));
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
	         // Any failure during the switch is printed, logged and shown in an error dialog
	         // instead of escaping the handler.
	         StructureSketcherFrame.getInstance().setStructureEditor(StructureSketcherFrame.Sketcher.CHEMDRAW, Workspace.getInstance().getUndoManager());
		} catch (Exception ex) {
			ex.printStackTrace();
	        m_log.error(ex.toString());
	        JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), ex.toString(), "WELVITIX", JOptionPane.ERROR_MESSAGE);
		} 
	}
	
	
}
