/*
 * Opens the IR spectrum for the active document once vibrational results exist. The check requires
 * the vibrational-level part to hold at least one valid transition-dipole or IR-activity value;
 * otherwise an error dialog asks for the IR analysis first. The document is then added to the
 * first open IR spectra window, or a new spectra view is created for it. No undo edit is
 * registered, and undo and redo only write trace messages.
 */
package com.welvitix.workspace.window3d.actions;

import com.commonplatform.framework.mdi.MDIChildWindow;
import com.welvitix.ResourceManager;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.SamplePart;
import com.welvitix.chemicalsample.SampleProperty;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.spectra.SpectraView;
import com.welvitix.workspace.spectra.SpectraViewIR;
import com.welvitix.workspace.spectra.SpectraViewIRWindow;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Class W3DAnalyzeIRTransitionsAction.
 */
public class W3DAnalyzeIRTransitionsAction extends WorkspaceUndoableAction  {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/** The logger. */
	private static Logger m_log = LogManager.getLogger(W3DAnalyzeIRTransitionsAction.class);

	public W3DAnalyzeIRTransitionsAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey) {
		super(parentWindow, labelKey, tooltipKey);
	}

	@Override
	protected void performAction(ActionEvent e, ChemicalSample chemicalSample, CACheUndoManager um) throws Exception {
		
		ChemicalSampleDocument csDoc = m_parentWindow.getActiveChemicalSampleDocument();

		if (csDoc == null) {
			return;
		}
		
		ChemicalSample chemSamp = csDoc.getChemicalSample();
		// When the document has no sample, the check is skipped and the spectrum is still opened.
		if (chemSamp != null) {
			SamplePart irPart = chemSamp.getSamplePart(DataDictionary.VIBRATIONALLEVELID);
			// A missing part or property counts the same as one with zero valid entries.
			SampleProperty irPropTD = irPart != null ? irPart.getProperty(DataDictionary.TRANSITION_DIPOLE) : null;
			SampleProperty irPropACT = irPart != null ? irPart.getProperty(DataDictionary.IR_ACTIVITY) : null;
			
			// The error needs both properties to be empty; valid values in either one are enough
			// to continue.
			if ((irPropTD == null || irPropTD.countValid() == 0) && 
					(irPropACT == null || irPropACT.countValid() == 0)) {
				JOptionPane.showMessageDialog(
						Workspace.getInstance().getMainFrame(),
						ResourceManager.getResource("ANALYZE_IR_FIRST"),
						ResourceManager.getResource("CACHE_TITLE"),
						JOptionPane.ERROR_MESSAGE);
				return;
			}
		}

		Workspace app = Workspace.getInstance();
		// Windows are looked up by a class-name string, which must match the IR window class's
		// full name.
		MDIChildWindow[] windows = app.getWindows("com.welvitix.workspace.spectra.SpectraViewIRWindow");
		if (windows.length == 0) {
			// A newly created view still needs the document added to it explicitly.
			SpectraView view = (SpectraView)app.createNewDocumentView(csDoc, SpectraViewIR.class);
			view.addDocument(csDoc);
		} else {
			((SpectraViewIRWindow)windows[0]).getView().addDocument(csDoc);
			((SpectraViewIRWindow)windows[0]).repaint();
			((SpectraViewIRWindow)windows[0]).toFront();
			((SpectraViewIRWindow)windows[0]).setSelected(true);
		}

	}

	/**
	 * Undo and redo are always reported as available, though neither changes anything.
	 */
	public boolean canUndo() {
		return true;
	}

	public void undo() {
		m_log.trace("undo() --> Start");
		m_log.trace("undo() --> End");
	}

	public boolean canRedo() {
		return true;
	}

	public void redo() {
		m_log.trace("redo() --> Start");
		m_log.trace("redo() --> End");
	}
	
}
