/*
 * Shows the Raman spectrum of the active chemical sample document. When the document has a sample,
 * its vibrational level part must hold at least one valid Raman activity value; otherwise an error
 * dialog is shown and the action stops. The document is then added to the first open Raman
 * spectrum window, which is repainted and brought forward, or a new Raman view is created when
 * none is open.
 */
package com.welvitix.workspace.window3d.actions;

import com.commonplatform.framework.mdi.MDIChildWindow;
import com.welvitix.ResourceManager;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.SamplePart;
import com.welvitix.chemicalsample.SampleProperty;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceAction;
import com.welvitix.workspace.spectra.SpectraView;
import com.welvitix.workspace.spectra.SpectraViewRaman;
import com.welvitix.workspace.spectra.SpectraViewRamanWindow;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public class W3DAnalyzeRamanTransitionsAction extends WorkspaceAction {
	private static final long serialVersionUID = 1L;
	
	public W3DAnalyzeRamanTransitionsAction(WorkspaceMainFrame parentWindow,
			String labelKey,
			String tooltipKey) {
		super(parentWindow,labelKey,tooltipKey);
	}

	

	
	@Override
	protected void performAction(ActionEvent e) throws Exception {
		ChemicalSampleDocument csDoc=m_parentWindow.getActiveChemicalSampleDocument();
		if (csDoc==null)
			return;
		ChemicalSample chemSamp=csDoc.getChemicalSample();
		// A null sample skips the check and goes straight to showing the view.
		if (chemSamp!=null) {
			SamplePart vlPart=chemSamp.getSamplePart(DataDictionary.VIBRATIONALLEVELID);
			// Null when the vibrational level part is missing, so the test below treats a missing
			// part like a missing property.
			SampleProperty rsProp= vlPart!=null?vlPart.getProperty(DataDictionary.RAMAN_ACTIVITY):null;
			// countValid is reached only when rsProp is non-null, thanks to short-circuit
			// evaluation; zero valid values counts as no data.
			if (rsProp==null || rsProp.countValid()==0) {
				JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(),
						ResourceManager.getResource("ANALYZE_RAMAN_FIRST"),
			                    ResourceManager.getResource("CACHE_TITLE"),
			                    JOptionPane.ERROR_MESSAGE);    
			     return;
			}
		}
		Workspace app=Workspace.getInstance();
		// The class name string must match the Raman window class's fully qualified name for
		// existing windows to be found.
		MDIChildWindow[] windows=app.getWindows("com.welvitix.workspace.spectra.SpectraViewRamanWindow");
		// When several Raman windows are open, only windows[0] receives the document.
		if (windows.length==0) {
			SpectraView view=(SpectraView)app.createNewDocumentView(csDoc,SpectraViewRaman.class);
			view.addDocument(csDoc);
		}
		else {
			((SpectraViewRamanWindow)windows[0]).getView().addDocument(csDoc);
			((SpectraViewRamanWindow)windows[0]).repaint();
			((SpectraViewRamanWindow)windows[0]).toFront();
			((SpectraViewRamanWindow)windows[0]).setSelected(true);
		}
		
	} 

	

}
