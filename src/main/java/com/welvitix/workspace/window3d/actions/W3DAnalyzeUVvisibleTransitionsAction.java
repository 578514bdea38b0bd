/*
 * Opens the UV spectrum of the active chemical sample document once its sample holds an
 * "electronic_state" part. The document comes from the main window, not from the chemicalSample
 * argument. A missing part brings up an error dialog and stops the action. Otherwise the document
 * goes to a new UV spectra view, or to the first open UV spectra window, which is then repainted,
 * raised and selected.
 */
package com.welvitix.workspace.window3d.actions;

import com.commonplatform.framework.mdi.MDIChildWindow;
import com.welvitix.ResourceManager;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.spectra.SpectraView;
import com.welvitix.workspace.spectra.SpectraViewUV;
import com.welvitix.workspace.spectra.SpectraViewUVWindow;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class W3DAnalyzeUVvisibleTransitionsAction extends WorkspaceUndoableAction {

	private static final long serialVersionUID = 1L;

	private static Logger	 m_log = LogManager.getLogger(W3DAnalyzeUVvisibleTransitionsAction.class);

    public W3DAnalyzeUVvisibleTransitionsAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey) {
        super(parentWindow, labelKey, tooltipKey);
    }

    protected void performAction (ActionEvent e, ChemicalSample chemicalSample, CACheUndoManager um) throws Exception {
        //get active chemicalSampleDocument from Main Window.

        ChemicalSampleDocument csDoc = m_parentWindow.getActiveChemicalSampleDocument();

        // With no active chemical sample document there is nothing to show, so the action ends
        // silently.
        if (csDoc==null) return;

		ChemicalSample chemSamp= csDoc.getChemicalSample();
		
		// A null sample passes this check and goes on to the view code; only a non-null sample
		// without the part is rejected, with the same resource text as message and title.
		if(chemSamp!=null && !chemSamp.hasSamplePart("electronic_state")) {
			
			JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(),
					ResourceManager.getResource("ANALYZE_UV_FIRST"),
					ResourceManager.getResource("ANALYZE_UV_FIRST"),
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		Workspace app = Workspace.getInstance();
		// Windows are looked up by a class name string, which has to match the UV window class.
		MDIChildWindow[] windows = app.getWindows("com.welvitix.workspace.spectra.SpectraViewUVWindow");
		// When several UV windows are open, only the first one receives the document.
		if (windows.length==0) {

			SpectraView view = (SpectraView) app.createNewDocumentView(
					csDoc,SpectraViewUV.class);
    		view.addDocument(csDoc);
		}

		else {

			((SpectraViewUVWindow)windows[0]).getView().addDocument(csDoc);
			((SpectraViewUVWindow) windows[0]).repaint();
			((SpectraViewUVWindow) windows[0]).toFront();
			((SpectraViewUVWindow) windows[0]).setSelected(true);

		}


	}


	public boolean canUndo() {return true;}
	public void undo() {
		m_log.trace("undo() --> Start");

		m_log.trace("undo() --> End");
    }

	public boolean canRedo() {return true;}
	public void redo() {
		m_log.trace("redo() --> Start");

		m_log.trace("redo() --> End");
	}

	
}
