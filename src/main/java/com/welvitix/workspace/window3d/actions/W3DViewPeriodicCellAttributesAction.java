/*
 * Edits the periodic cell settings of the active chemical sample window: the cell count and
 * whether the cell is drawn. First it checks that the workspace's active document is a chemical
 * sample document and that the active view's window is a chemical sample child window. If either
 * check fails, it shows an information message and returns. The dialog is seeded from that window
 * part's ViewSettings. On confirmation the settings are written back, the sample's caches are
 * flagged for a rebuild and the view is repainted. No undo entry is recorded.
 */
package com.welvitix.workspace.window3d.actions;

import com.commonplatform.framework.mdi.Document;
import com.commonplatform.framework.mdi.Window;
import com.welvitix.ResourceManager;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.workspace.ChemicalSampleChildWindow;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceAction;
import com.welvitix.workspace.dialog.PeriodicCellAttributesDialog;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class W3DViewPeriodicCellAttributesAction extends WorkspaceAction
{
	private static final long serialVersionUID = 1L;
	

	public W3DViewPeriodicCellAttributesAction(WorkspaceMainFrame parentWindow, String labelKey, String toolTipKey)
	{
		super( parentWindow, labelKey, toolTipKey );
	}

	@Override
	protected void performAction(ActionEvent e) throws Exception
	{
		// The message boxes and the dialog are owned by the workspace's frame, obtained through
		// the Workspace singleton.
		final JFrame owner = Workspace.getInstance().getFrame();
		Document document = Workspace.getInstance().getActiveDocument();
		// instanceof is also false for a null active document, so having no active document shows
		// the same message.
		if ( !(document instanceof ChemicalSampleDocument) )
		{
			JOptionPane.showMessageDialog( owner, "Active document is not a valid cell.",
					ResourceManager.getResource( "VIEW_PERIODICCELLSTYLE" ), JOptionPane.INFORMATION_MESSAGE );
			return;
		}
		/// @todo Do we need to handle the case when the active document has multiple MDI children?
		/// Or we would only allow the "Periodic Cell Attributes..." action if the active window contains
		/// something? (And is a ChemicalSample window?)
		ChemicalSample cs = ((ChemicalSampleDocument)document).getChemicalSample();
		Window activeWindow = Workspace.getInstance().getActiveView().getWindow(); 
		if ( !(activeWindow instanceof ChemicalSampleChildWindow) )
		{
			// Internal error; shouldn't happen unless we erroneously enable or disable
			// the action elsewhere.
			JOptionPane.showMessageDialog( owner, 
					"Internal error: unexpected active window class:\n" + activeWindow.getClass().getName(),
					ResourceManager.getResource( "VIEW_PERIODICCELLSTYLE" ), JOptionPane.INFORMATION_MESSAGE );
			return;
		}
		ChemicalSampleChildWindow csWindow = (ChemicalSampleChildWindow)activeWindow;
		// The settings belong to this window's part, so only that window is affected.
		ViewSettings vset = cs.getViewSettings( csWindow.getWindowPartRef() );
		
		// The dialog opens with the current cell count and display flag.
		PeriodicCellAttributesDialog dialog = new PeriodicCellAttributesDialog( owner, vset.getCellCount(), vset.isDisplayPeriodicCell() );
		dialog.setVisible( true );
		// Both values are written only when the dialog was not cancelled. A cancel leaves the
		// settings exactly as they were.
		if ( !dialog.isCancelled() )
		{
			vset.setCellCount( dialog.getCellCount() );
			vset.setDisplayPeriodicCell( dialog.isDisplayPeriodicCell() );
			// The caches are flagged before the repaint so the cell display is rebuilt with the
			// new count.
			cs.setNeedsNewVerticesAndVisibleCaches( true );
			csWindow.getView().repaint();
		}
	}

}
