/*
 * Opens the valence settings dialog over the main frame and, when the user confirms, marks every
 * open chemical sample document for a rebuild and fires its table change events. The result is
 * read from isCancelled as soon as setVisible returns, so a dialog closed by cancel changes
 * nothing.
 */
package com.welvitix.workspace.window3d.actions;

import com.commonplatform.framework.mdi.Document;
import com.welvitix.CPApplication;
import com.welvitix.chemicalsample.DeadViewOption;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceAction;
import com.welvitix.workspace.dialog.ValenceSettingsDialog;

import java.awt.event.ActionEvent;

@DeadViewOption(tableName = "MoleculeView", propertyName = "AutobeautifyElectrons, ShowElectrons, ShowHydrogens, ShowNonCarbonHydrogen, ShowHExcep, ShowEExcep")
public class W3DOptionsValenceSettingsAction extends WorkspaceAction {

	private static final long serialVersionUID = 1L;

	public W3DOptionsValenceSettingsAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey) {
		super(parentWindow, labelKey, tooltipKey);
	}

	@Override
	protected void performAction(ActionEvent e) throws Exception {

		ValenceSettingsDialog dialog = new ValenceSettingsDialog(m_parentWindow);
		
		dialog.setLocationRelativeTo(m_parentWindow);
		dialog.setVisible(true);

		// A cancelled dialog leaves every document untouched.
		if (!dialog.isCancelled()) {
			
		    // Every open document is visited, not only the active one.
		    for (Document doc : CPApplication.getInstance().getDocuments())
		    {
		    	// Documents that are not ChemicalSampleDocument are skipped; for the others,
		    	// caches are flagged before the change events fire, so listeners see the flag
		    	// already set.
		    	if (doc instanceof ChemicalSampleDocument) {
		    		((ChemicalSampleDocument) doc).getChemicalSample().setNeedsNewVerticesAndVisibleCaches(true);
		    		((ChemicalSampleDocument) doc).getChemicalSample().fireAllTablesDataChanged();
				}
		    }
		}
	}
}
