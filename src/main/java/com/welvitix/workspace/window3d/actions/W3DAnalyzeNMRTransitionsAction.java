/*
 * Shows an NMR spectrum for the active chemical sample document, tied to the atom given at
 * construction. It searches the open NMR spectra windows for the first one holding that same atom
 * object, adds the document to that window's view and brings it forward. If no window matches, it
 * creates a new NMR view, sets its atom and adds the document there.
 */
package com.welvitix.workspace.window3d.actions;

import com.commonplatform.framework.mdi.MDIChildWindow;
import com.welvitix.chemicalsample.NMRChemicalShiftType;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceAction;
import com.welvitix.workspace.spectra.SpectraViewNMR;
import com.welvitix.workspace.spectra.SpectraViewNMRAtom;
import com.welvitix.workspace.spectra.SpectraViewNMRWindow;

import java.awt.event.ActionEvent;

public class W3DAnalyzeNMRTransitionsAction extends WorkspaceAction {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Atom chosen per action instance; open windows are matched against it by reference.
	 */
	private SpectraViewNMRAtom atom;
	private NMRChemicalShiftType shiftType;
	
	public W3DAnalyzeNMRTransitionsAction(WorkspaceMainFrame parentWindow,
			String labelKey,
			String tooltipKey,
			SpectraViewNMRAtom atom,
            NMRChemicalShiftType shiftType) {
		super(parentWindow,labelKey,tooltipKey);
		this.atom=atom;
		this.shiftType=shiftType;
	}
	
	@Override
	protected void performAction(ActionEvent e) throws Exception {
		ChemicalSampleDocument csDoc=m_parentWindow.getActiveChemicalSampleDocument();
		// Without an active chemical sample document there is nothing to show, so the action does
		// nothing.
		if (csDoc==null)
			return;
		boolean handled=false;
		Workspace app=Workspace.getInstance();
		// The lookup key is a class name string, so it must match the window class's fully
		// qualified name.
		MDIChildWindow[] windows=app.getWindows("com.welvitix.workspace.spectra.SpectraViewNMRWindow");
		for (MDIChildWindow window:windows) {
			SpectraViewNMRWindow nmrWindow=(SpectraViewNMRWindow)window;
			// Comparison uses != (identity), so a window holding an equal but distinct atom object
			// is not reused.
			if (nmrWindow.getAtom()!=atom)
				continue;
			nmrWindow.getView().addDocument(csDoc);
			nmrWindow.repaint();
			nmrWindow.toFront();
			nmrWindow.setSelected(true);
			handled=true;
			// Stop at the first match so the document is added to one window only.
			break;
			
		}
		if (!handled) {
			// No matching window: the new window's atom is set before the document is added and
			// the window repainted.
			SpectraViewNMR view=(SpectraViewNMR)app.createNewDocumentView(csDoc,SpectraViewNMR.class);
			((SpectraViewNMRWindow)view.getWindow()).setAtom(atom);
			view.addDocument(csDoc);
			((SpectraViewNMRWindow)view.getWindow()).repaint();
			
		}
	} 

}
