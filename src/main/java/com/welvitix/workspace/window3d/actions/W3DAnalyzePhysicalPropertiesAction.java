/*
 * Opens the physical properties dialog for the first map of the active map document, after
 * deciding whether periodic boundary conditions apply. That choice comes from the sample's stored
 * MD conditions when present, and otherwise from a yes/no question put to the user. Documents that
 * are not map documents, or no document at all, get an error message and the action returns.
 */
package com.welvitix.workspace.window3d.actions;

import com.commonplatform.framework.mdi.Document;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.MEMDConditionsEnums;
import com.welvitix.chemicalsample.MEMDConditionsPart;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.map3d.MapDocument;
import com.welvitix.workspace.md.ResourceManager;
import com.welvitix.workspace.md.analysis.dialog.PhysicalPropertiesDialog;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class W3DAnalyzePhysicalPropertiesAction extends WorkspaceUndoableAction {

	private static final long serialVersionUID = 1L;

	private static Logger m_log = LogManager.getLogger(W3DAnalyzeLabelHbondsAction.class);

	public W3DAnalyzePhysicalPropertiesAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey) {
		super(parentWindow, labelKey, tooltipKey);
	}

	@Override
	protected void performAction(ActionEvent e, ChemicalSample chemicalSample, CACheUndoManager um) throws Exception {

		JFrame owner = Workspace.getInstance().getFrame();
		Document document = Workspace.getInstance().getActiveDocument();
		if (!(document instanceof MapDocument)) {
			MDMEActionTool.showErrorOfActiveDocClass(owner, document);
			return;
		}
		MapDocument mapDoc = (MapDocument) document;
		// Starts false and is set on both branches below; in the prompt, any result other than
		// Yes, closing the box included, leaves it false.
		boolean usePBC = false;
		MEMDConditionsPart condPart = mapDoc.getChemicalSample().getMEMDConditions();
		if (condPart != null) {
			// Only an explicit YES in the stored conditions turns periodic boundaries on; any
			// other stored value turns them off.
			usePBC = condPart.get().getApplyPeriodicBoundaryCondition() == MEMDConditionsEnums.CheckChoice.YES;
		} else {
			// No stored MD conditions, so ask the user whether to apply periodic boundaries
			usePBC = JOptionPane.showConfirmDialog(owner,

					ResourceManager.getString("ANA_COND_PHYSPROP_USE_PBC"), ResourceManager.getString("ANA_COND_PHYSPROP"),
					JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;

		}
		// The resolved usePBC is passed as the last argument, with map 0 of the sample and the
		// owner frame.
		PhysicalPropertiesDialog dialog = new PhysicalPropertiesDialog(owner,
				mapDoc.getChemicalSample().getMap(0), usePBC);
		dialog.setVisible(true);

	}

}
