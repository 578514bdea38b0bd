/*
 * Shows the phonon spectrum of the active chemical sample document. When the document has a
 * sample, the sample must have an MD box and at least one valid IR activity value in its
 * vibrational level part; otherwise an error dialog is shown and the action stops. The document is
 * then added to the first open phonon spectrum window, which is repainted and brought forward. If
 * no such window is open, a new phonon view is created for it.
 */
package com.welvitix.workspace.window3d.actions;

import com.commonplatform.framework.mdi.MDIChildWindow;
import com.welvitix.ResourceManager;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.MDBoxTools;
import com.welvitix.chemicalsample.SamplePart;
import com.welvitix.chemicalsample.SampleProperty;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceAction;
import com.welvitix.workspace.spectra.SpectraView;
import com.welvitix.workspace.spectra.SpectraViewPhonon;
import com.welvitix.workspace.spectra.SpectraViewPhononWindow;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public class W3DAnalyzePhononSpectrumAction extends WorkspaceAction {
	private static final long serialVersionUID = 1L;
	
	public W3DAnalyzePhononSpectrumAction(WorkspaceMainFrame parentWindow,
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
		// A null sample skips the whole check and goes straight to showing the view.
		if (chemSamp!=null) {
			SamplePart vlPart=chemSamp.getSamplePart(DataDictionary.VIBRATIONALLEVELID);
			// rsProp is null when the vibrational level part is absent, so one null test covers
			// both a missing part and a missing property.
			SampleProperty rsProp= vlPart!=null?vlPart.getProperty(DataDictionary.IR_ACTIVITY):null;
			// Short-circuit order matters: countValid is only called once rsProp is known to be
			// non-null.
			if (MDBoxTools.getMDBox(chemSamp)==null || rsProp==null || rsProp.countValid()==0) {
				JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(),
						ResourceManager.getResource("ANALYZE_PHONON_FIRST"),
			                    ResourceManager.getResource("CACHE_TITLE"),
			                    JOptionPane.ERROR_MESSAGE);    
			     return;
			}
		}
		Workspace app=Workspace.getInstance();
		MDIChildWindow[] windows=app.getWindows("com.welvitix.workspace.spectra.SpectraViewPhononWindow");
		// Only one phonon window is used; when several are open, the document goes to windows[0].
		if (windows.length==0) {
			// The new view is created for csDoc, and csDoc is then also added to it explicitly.
			SpectraView view=(SpectraView)app.createNewDocumentView(csDoc,SpectraViewPhonon.class);
			view.addDocument(csDoc);
		}
		else {
			((SpectraViewPhononWindow)windows[0]).getView().addDocument(csDoc);
			((SpectraViewPhononWindow)windows[0]).repaint();
			((SpectraViewPhononWindow)windows[0]).toFront();
			((SpectraViewPhononWindow)windows[0]).setSelected(true);
		}
	}
 


     
}
