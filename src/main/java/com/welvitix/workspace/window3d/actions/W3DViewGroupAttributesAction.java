/*
 * Lets the user edit the group attributes of the current window part of a chemical sample in a
 * dialog. On confirmation it applies them and records an undo entry. A full copy of the sample is
 * taken before the dialog is shown, so undoing returns to the pre-dialog state. The dialog's
 * result is checked right after setVisible(true) returns. On cancel nothing is written and no edit
 * is registered.
 */
package com.welvitix.workspace.window3d.actions;

import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.GroupAttributes;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;
import com.welvitix.workspace.dialog.GroupAttributesDialog;

import java.awt.event.ActionEvent;

import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class W3DViewGroupAttributesAction extends WorkspaceUndoableAction
{
	private static Logger m_log = LogManager.getLogger( W3DViewGroupAttributesAction.class );

	public W3DViewGroupAttributesAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey)
	{
		super (parentWindow, labelKey, tooltipKey);
	}


	@Override
	protected void performAction(ActionEvent e, ChemicalSample chemicalSample, CACheUndoManager um) throws Exception
	{
		// The snapshot is taken before the dialog, so it holds the attributes as they were before
		// any change.
		m_copyForUndo = CACheUndoManager.copyAll( chemicalSample );
		GroupAttributes groupAttributes = chemicalSample.getGroupAttributes(m_chemicalSampleWindow.getWindowPartRef());

		GroupAttributesDialog dialog = new GroupAttributesDialog( m_chemicalSampleWindow, groupAttributes );
		dialog.setLocationRelativeTo(
				m_parentWindow );
		dialog.setVisible( true );
		// On cancel, the sample's modified flag, its tables and the undo history are all left
		// untouched.
		if ( !dialog.isCancelled() )
		{
			groupAttributes = dialog.getGroupAttributes();
			// The attributes are applied to the window part they were fetched from.
			groupAttributes.setInChemicalSample(chemicalSample, m_chemicalSampleWindow.getWindowPartRef());
			chemicalSample.setIsModified( true );
			chemicalSample.fireAllTablesDataChanged();
			// This registers one edit, labelled with the action's label, that holds the pre-dialog
			// snapshot.
			um.undoableEditHappened( new UndoableEditEvent( e.getSource(),
					new WorkspaceUndoableEdit ( m_copyForUndo, super.getLabel(), m_chemicalSampleWindow ) ) );
		}
	}
}
