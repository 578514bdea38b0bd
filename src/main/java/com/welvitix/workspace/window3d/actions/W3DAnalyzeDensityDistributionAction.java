/*
 * Opens the density distribution dialog for the map document in the active window, but only when
 * its MEMD conditions describe a fixed cell. A non-map document gets an error from MDMEActionTool.
 * A sample without MEMD conditions gets an information message, and so does a variable cell. In
 * each of those cases fixedCell stays false and no dialog opens.
 */
package com.welvitix.workspace.window3d.actions;

import com.commonplatform.framework.mdi.Document;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.MEMDConditions;
import com.welvitix.chemicalsample.MEMDConditionsEnums;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.map3d.MapDocument;
import com.welvitix.workspace.md.ResourceManager;
import com.welvitix.workspace.md.analysis.dialog.DensityDistributionDialog;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class W3DAnalyzeDensityDistributionAction extends WorkspaceUndoableAction {
	 private static final long serialVersionUID = 1L;

	    public W3DAnalyzeDensityDistributionAction(WorkspaceMainFrame parentWindow, String labelKey,String tooltipKey) {
	        super(parentWindow, labelKey, tooltipKey);
	    }

	@Override
	protected void performAction(ActionEvent e, ChemicalSample chemicalSample, CACheUndoManager um) throws Exception {

        JFrame owner = Workspace.getInstance().getFrame();
        
        Document document = Workspace.getInstance().getActiveDocument();
		// The active document is analysed, not the chemicalSample argument. Any other class is
		// rejected, and so is null, since instanceof is false for null.
		if (!(document instanceof MapDocument)) {
            MDMEActionTool.showErrorOfActiveDocClass(owner, document);
            return;
        }
        
		
		boolean fixedCell = false;
		MapDocument mapDoc = (MapDocument) document;
		MEMDConditions cond = mapDoc.getChemicalSample().getMEMDConditions().get();
		// Missing conditions leave fixedCell false, so only the message is shown.
		if (cond == null) {
			JOptionPane.showMessageDialog(m_parentWindow, ResourceManager.getString("ANA_COND_NOT_MDME"), 
					this.getLabel(), JOptionPane.INFORMATION_MESSAGE);
		} else {
			MEMDConditionsEnums.Ensemble ensamble = cond.getEnsemble();
			// Either pressure-controlled ensemble (NTP, NPH), or a cell-length mode other than
			// CONSTANT, counts as a variable cell. Only the other combinations set fixedCell.
			if (ensamble == MEMDConditionsEnums.Ensemble.NTP || ensamble == MEMDConditionsEnums.Ensemble.NPH
					|| cond.getCellLength().getMode() != MEMDConditionsEnums.ChangeMode.CONSTANT) {
				JOptionPane.showMessageDialog(m_parentWindow, ResourceManager.getString("ANA_COND_DD_FIXED_CELL"), 
						this.getLabel(), JOptionPane.INFORMATION_MESSAGE);
			} else {
				fixedCell = true;
			}
		}
		
        if (fixedCell) {
            // The dialog is built from the map at index 0 of the document's sample.
            DensityDistributionDialog dialog = new DensityDistributionDialog(owner, mapDoc.getChemicalSample().getMap(0), false);
            dialog.setVisible(true);
        }
        
        
	}

	
}
