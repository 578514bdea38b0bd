/*
 * Measures the RMS error between a target group and a probe group chosen in a dialog; the two
 * groups may come from different samples. If the probe lives in another sample, it is first pasted
 * into the target sample. SuperimposeEngine then measures the fit within the target's groups, and
 * the resulting superposition part and both groups are selected. The undo copy is of the target
 * sample and is taken before the paste.
 */
package com.welvitix.workspace.window3d.actions;

import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Groups;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.SuperimposeEngine;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.window.SamplePartCreatedEvent;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.ChemicalSampleChildWindow;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;
import com.welvitix.workspace.dialog.GroupRMSDialog;
import com.welvitix.workspace.group.GroupForTreeModel;

import java.awt.event.ActionEvent;
import java.util.IdentityHashMap;

import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Class W3DAnalyzeGroupRMSErrorAction.
 */
public class W3DAnalyzeGroupRMSErrorAction extends WorkspaceUndoableAction {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/** The logger. */
	private static Logger m_log = LogManager.getLogger(W3DAnalyzeGroupRMSErrorAction.class);

	public W3DAnalyzeGroupRMSErrorAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey) {
		super(parentWindow, labelKey, tooltipKey);
	}

	@Override
	protected void performAction(ActionEvent e, ChemicalSample chemicalSample, CACheUndoManager um) throws Exception {

		// The active window is read before the dialog opens. Its part-ref is used for the paste
		// and its document for the added-part notification.
		ChemicalSampleChildWindow activeWindow = (ChemicalSampleChildWindow)m_parentWindow.getActiveChildWindow();
		
		GroupRMSDialog dialog = new GroupRMSDialog(m_chemicalSampleWindow.getParentWindow());

		dialog.setLocationRelativeTo(Workspace.getInstance().getMainFrame());

		try
		{
			// An exception while showing the dialog is only logged at debug level; the method then
			// goes on to the cancel check. Cancelling changes nothing and records no undo edit.
			dialog.setVisible(true);
		}
		catch(Exception ex)
		{
			m_log.debug("ignoring exception ", ex);
		}

		if (dialog.wasCancelled()) {
			return;
		}
		
		GroupForTreeModel targetGroup = dialog.getTargetGroup();
		GroupForTreeModel probeGroup  = dialog.getProbeGroup();


		ChemicalSample targetChemicalSample = targetGroup.getChemicalSample();
		m_copyForUndo = CACheUndoManager.copyAll(targetChemicalSample);

		//get the target part-ref
		PartRef targetPartRef = targetGroup.getPartRef();
		Groups targetGroups = targetChemicalSample.getGroups();

		//get the probe part-ref
		ChemicalSample probeChemicalSample = probeGroup.getChemicalSample();
		PartRef probePartRef  = probeGroup.getPartRef();

		//if it is from a different chemical-sample, copy it to us
		if (probeChemicalSample != targetChemicalSample) {
			IdentityHashMap<PartRef, PartRef> oldToNewPartRefs = 
					targetChemicalSample.pasteAndReturnOldToNewPartRefsMap(probeChemicalSample, activeWindow.getWindowPartRef());
			// The map translates the probe's old part-ref to the part-ref of its pasted copy. From
			// here on, probePartRef refers to a part in the target sample.
			probePartRef = oldToNewPartRefs.get(probePartRef);
			oldToNewPartRefs = null;
		}//end of handling different windows

		//measure the RMS error between probe and target
		SuperimposeEngine superimposeEngine = new SuperimposeEngine();
		// The result can be null; in that case only the two groups end up selected.
		PartRef superpositionPartRef = superimposeEngine.measureRMS(targetGroups, probePartRef, targetPartRef, dialog.excludeHydrogens());

		//select the superposition and groups
		targetChemicalSample.emptySelection();
		if (superpositionPartRef != null) {
			targetChemicalSample.selectPartRef(superpositionPartRef);
		}
		// Both groups are added to USELECT after the selection was emptied, so the final selection
		// is the superposition plus the two groups.
		targetGroups.selectObjectsInGroup(probePartRef, SelFlag.USELECT, null);
		targetGroups.selectObjectsInGroup(targetPartRef, SelFlag.USELECT, null);

		targetChemicalSample.setIsModified(true);
		// Fired on the target sample, which is the sample modified above.
		targetChemicalSample.fireAllTablesDataChanged();

		//notify the views that a sample part was added
		ChemicalSampleDocument document = activeWindow.getDocument();		
		// Views learn of the new superposition part through the shared container of the active
		// window's document.
		document.getChemSampSharedContainer().fireSamplePartAdded(
				new SamplePartCreatedEvent(document.getChemSampSharedContainer()));

		// The edit is labeled "RMS Error" followed by the action label, and is tied to the window
		// the action ran from.
		um.undoableEditHappened(new UndoableEditEvent(e.getSource(), new WorkspaceUndoableEdit(
				m_copyForUndo, "RMS Error " + super.getLabel(), m_chemicalSampleWindow)));
	}

}
