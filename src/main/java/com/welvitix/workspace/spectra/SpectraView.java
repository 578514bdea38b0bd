/*
 * Base MDI view for spectra, tied to a ChemicalSampleDocument and to the Workspace3DView it was
 * created from. Printing and document add/remove are forwarded to its window, which must be a
 * SpectraViewWindow or the casts throw. One view can show several documents. Subclasses override
 * activateSelectedTransition to push point selections back to the sample.
 */
package com.welvitix.workspace.spectra;

import com.commonplatform.framework.mdi.Document;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.ChemicalSampleView;
import com.welvitix.workspace.Workspace3DView;

@SuppressWarnings("serial")
public class SpectraView extends ChemicalSampleView {
	protected Workspace3DView m_workspace3DView;
	
	public SpectraView(ChemicalSampleDocument document,Workspace3DView assocView) {
		super(document);
		m_workspace3DView=assocView;
	}
	
	//this method has been overridden
	protected void activateSelectedTransition(boolean [] pointIsSelected, SpectrumKeys chemSamp){
	}

	public void print () 
	{
		SpectraViewWindow window = (SpectraViewWindow) getWindow ();
		window.printData ();
   	
	}

	public void printSetup () 
	{
		SpectraViewWindow window = (SpectraViewWindow) getWindow ();
		window.printSetup ();
	}

	public void printPreview ()
	{
		SpectraViewWindow window = (SpectraViewWindow) getWindow ();
		window.printPreview ();
	}
	
	public boolean isMultiDocumentView()
	{
		return true;
	}
	
	public Workspace3DView getAssociatedView()
	{
		return m_workspace3DView;
	}
	 /**
    * Adds the document to this view
    *
    */

   public void addDocument(Document doc)
   {
      // The framework's bookkeeping runs first, then the window gets the sample to plot, and
      // finally the document records this view so the link holds both ways.
      super.addDocument(doc);
      SpectraViewWindow window = (SpectraViewWindow) getWindow ();
      window.addDocument((ChemicalSampleDocument) doc);
      doc.addView(this);
   }

   /**
    * Removes the document from this MDI view
    *
    */

   public void removeDocument(Document doc)
   {
      // Follows the same order as addDocument: framework removal first, then dropping the sample
      // from the window, then unlinking this view from the document.
      super.removeDocument(doc);
      SpectraViewWindow window = (SpectraViewWindow) getWindow ();
      window.dropChemicalSample((ChemicalSampleDocument) doc);
       doc.removeView (this);
   }
	

}
