/*
 * Action that adds a workbook view to the workspace's active document. Any exception is printed,
 * logged and shown in an error dialog with no parent component, so Swing places it on its default
 * frame instead of over the workspace window.
 */
package com.welvitix.workspace.actions;

import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.workbook.WorkbookView;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NewSamplePropertiesViewAction extends AbstractAction {
  private static Logger  m_log=LogManager.getLogger(NewSamplePropertiesViewAction.class);

	public void actionPerformed( ActionEvent e ){
		try	{
			Workspace app = Workspace.getInstance();
			app.createNewDocumentView(app.getActiveDocument(),WorkbookView.class );
		}	catch (Exception ex){
			ex.printStackTrace();
			m_log.error(ex.toString());

			
			JOptionPane.showMessageDialog(null, ex.toString(),"WELVITIX", JOptionPane.ERROR_MESSAGE);
		}
	}
}
