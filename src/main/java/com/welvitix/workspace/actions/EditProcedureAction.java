/*
 * Opens the procedure selection dialog in edit mode over the procedure library returned by
 * getCopy, placed relative to the main frame and brought to the front. Any exception is printed,
 * logged and shown in an error dialog over the main frame.
 */
package com.welvitix.workspace.actions;

import com.welvitix.actions.CACheAction;
import com.welvitix.procedure.ProcedureLibrary;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.dialog.SelectRunProcedureDialog;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EditProcedureAction extends CACheAction {
	  private static final long serialVersionUID = 1L;
	  Logger m_log=LogManager.getLogger(EditProcedureAction.class);
	public EditProcedureAction(String name, String unSelectedIconName, String selectedIconName, String toolTip){
		super(name,unSelectedIconName,selectedIconName,toolTip);
		setDisableWhenLocked(true);
	}
	public void destroy() {
	}
	public void actionPerformed(ActionEvent e) {
		try {
			m_log.trace("actionPerformed() --> Start");
			// The dialog lists and edits the library object returned here.
			ProcedureLibrary procLibrary = ProcedureLibrary.getCopy(0, false, null);
			final SelectRunProcedureDialog window=new SelectRunProcedureDialog
			(SelectRunProcedureDialog.UseCase.EDIT_PROCEDURE,null, procLibrary, false);
			window.setLocationRelativeTo(Workspace.getInstance().getMainFrame());
			window.setVisible(true);
			// Raising the window after making it visible keeps it from opening behind the main
			// frame.
			window.toFront();
			m_log.trace("actionPerformed() --> End");
		} catch (Exception ex) {
			ex.printStackTrace();
			m_log.error(ex.toString());
			JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), ex.toString(),
					"WELVITIX", JOptionPane.ERROR_MESSAGE);
		}
	}
	
}
