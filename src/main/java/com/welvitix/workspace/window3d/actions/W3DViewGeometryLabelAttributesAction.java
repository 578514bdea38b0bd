/*
 * Lets the user edit the geometry label attributes of the current window part of a chemical sample
 * in a dialog. On confirmation it writes the attributes back and records an undo entry. A full
 * copy of the sample is taken before the dialog opens, so the entry restores the state from before
 * the edit. The result is read as soon as setVisible(true) returns. A cancelled dialog leaves the
 * sample unchanged and adds nothing to the undo manager.
 */
package com.welvitix.workspace.window3d.actions;

import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.GeometryLabelAttributes;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;
import com.welvitix.workspace.dialog.GeometryLabelAttributesDialog;

import java.awt.event.ActionEvent;

import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class W3DViewGeometryLabelAttributesAction extends WorkspaceUndoableAction
{
	private static Logger m_log = LogManager.getLogger( W3DViewGeometryLabelAttributesAction.class );

	public W3DViewGeometryLabelAttributesAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey)
	{
		super (parentWindow, labelKey, tooltipKey);
	}

	@Override
	protected void performAction(ActionEvent e, ChemicalSample chemicalSample, CACheUndoManager um) throws Exception
	{
		// The snapshot comes first, before anything can change the sample. If the user cancels, it
		// is never wrapped in an edit.
		m_copyForUndo = CACheUndoManager.copyAll( chemicalSample );
		GeometryLabelAttributes geoLabelAttributes = chemicalSample.getGeomLabelAttributes(m_chemicalSampleWindow.getWindowPartRef());

		GeometryLabelAttributesDialog dialog = new GeometryLabelAttributesDialog( m_chemicalSampleWindow, geoLabelAttributes );
		dialog.setLocationRelativeTo(
				m_parentWindow );
		dialog.setVisible( true );
		// The cancel path skips every write, so the modified flag, the table listeners and the
		// undo history stay as they were.
		if ( !dialog.isCancelled() )
		{
			geoLabelAttributes = dialog.getGeomLabelAttributes();
			// The edited attributes go back to the same window part they were read from on the
			// line above the dialog.
			geoLabelAttributes.setInChemicalSample(chemicalSample, m_chemicalSampleWindow.getWindowPartRef());
			chemicalSample.setIsModified( true );
			chemicalSample.fireAllTablesDataChanged();
			// The edit is named with this action's label and carries the snapshot taken before the
			// dialog.
			um.undoableEditHappened( new UndoableEditEvent( e.getSource(),
					new WorkspaceUndoableEdit ( m_copyForUndo, super.getLabel(), m_chemicalSampleWindow ) ) );
		}
	}
}
