/*
 * Menu action that switches the shared structure sketcher window to the JChemPaint editor, handing
 * it the workspace's undo manager. Its label and tooltip come from resource keys when it is built.
 */
package com.welvitix.workspace.actions;

import com.welvitix.ResourceManager;
import com.welvitix.workspace.StructureSketcherFrame;
import com.welvitix.workspace.Workspace;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class JChempaintEditorAction extends AbstractAction {
	
	private static Logger m_log = LogManager.getLogger( JChempaintEditorAction.class );
	
	public JChempaintEditorAction() {
		super( ResourceManager.getResource( "CHEMPAINT_ITEM" ) );
		putValue( SHORT_DESCRIPTION, ResourceManager.getResource( "CHEMPAINT_ITEM_TT" ) );

	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			StructureSketcherFrame.getInstance()
					.setStructureEditor(
							StructureSketcherFrame.Sketcher.JCHEMPAINT,
							Workspace.getInstance().getUndoManager());
		}catch (Exception ex) {
			ex.printStackTrace();
			m_log.error(ex.toString() );
			
			JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), ex.toString(), "WELVITIX", JOptionPane.ERROR_MESSAGE);
		}
		
	}
	
	

}
