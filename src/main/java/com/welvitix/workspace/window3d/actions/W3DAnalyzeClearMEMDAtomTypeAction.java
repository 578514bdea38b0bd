/*
 * Resets the MEMD atom type to EMPTY for each valid, selected atom of the sample in the active 3D
 * window, then marks that window's document modified. The change is not recorded with the undo
 * manager.
 */
package com.welvitix.workspace.window3d.actions;

import com.commonplatform.framework.mdi.MDIChildWindow;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.atomtype.MDAtomType;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.workspace.Workspace3DChildWindow;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceAction;

import java.awt.event.ActionEvent;

public class W3DAnalyzeClearMEMDAtomTypeAction extends WorkspaceAction
{
	private static final long serialVersionUID = 1L;

	public W3DAnalyzeClearMEMDAtomTypeAction(WorkspaceMainFrame parentWindow, String labelKey, String toolTipKey)
	{
		super(parentWindow, labelKey, toolTipKey);
	}

	@Override
	protected void performAction(ActionEvent e) throws Exception
	{
        MDIChildWindow activeWindow = m_parentWindow.getActiveChildWindow();
        // If no window is active, or the active one is not a 3D window, the action does nothing.
        if(activeWindow == null || !(activeWindow instanceof Workspace3DChildWindow)) return;
        
        Workspace3DChildWindow childWindow = (Workspace3DChildWindow) activeWindow;
		Atoms atomTable = childWindow.getChemicalSample().getAtomsTable();
		for (int i = 0; i < atomTable.size(); i++)
		{
			PartRef atomRef = atomTable.getPartRef(i);
			// Rows whose flag is not valid are skipped before the selection test.
			if (!atomTable.getDFlagProperty().isValid(atomRef))
			{
				continue;
			}
			if (atomTable.isSelected(atomRef))
			{
				atomTable.setMEMDAtomType(atomRef, MDAtomType.EMPTY);
			}

		}

        // The document is flagged modified even when no atom was selected.
        childWindow.getDocument().setModified(true);
    }
}
