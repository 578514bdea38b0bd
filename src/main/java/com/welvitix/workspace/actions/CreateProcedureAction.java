/*
 * Opens a modal dialog for creating a procedure, placed relative to the main frame. The
 * constructor calls setDisableWhenLocked(true).
 */
package com.welvitix.workspace.actions;

import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.dialog.EditProcedureDialog;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CreateProcedureAction extends CACheAction {
	private static final long serialVersionUID = 1L;
	private Logger m_log = LogManager.getLogger(CreateProcedureAction.class);

	public CreateProcedureAction(String name, String unSelectedIconName, String selectedIconName, String toolTip) {
		super(name, unSelectedIconName, selectedIconName, toolTip);
		setDisableWhenLocked(true);
	}

	 /**
	  * Empty, because this action holds nothing to release.
	  */
	 public void destroy(){



	 }

	@Override
	public void actionPerformed(ActionEvent e) {
		m_log.trace("actionPerformed() --> Start");

		try{
			// The two nulls and 0 are passed exactly as written. The dialog is shown only when
			// init returns true; otherwise the action ends without a message.
			EditProcedureDialog dialog = new EditProcedureDialog(null, null, 0);
			if ( dialog.init() ){

				dialog.setLocationRelativeTo(Workspace.getInstance().getMainFrame());

				// Being modal, setVisible blocks until the dialog closes, so the End trace is
				// logged only after that.
				dialog.setModal(true);
				dialog.setVisible(true);
			}
		} catch (Exception e1) {
			// The exception goes to the log with its stack trace, while the user sees a resource
			// message instead of the exception text.
			m_log.error("Caught an exception trying to create procedure ", e1);
		   		JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(),ResourceManager.getResource("EDIT_PROCEDURE_ERROR"));

		}
		m_log.trace("actionPerformed() --> End");

	}

}
