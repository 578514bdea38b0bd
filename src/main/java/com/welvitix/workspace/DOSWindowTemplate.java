/*
 * Ties the DOS document, view and window types together for the MDI framework. Each create method
 * builds the next layer from the one before, so a DOSDocument feeds a DOSView, which feeds a
 * DOSWindow.
 */
package com.welvitix.workspace;

import com.commonplatform.framework.mdi.Document;
import com.commonplatform.framework.mdi.MDIChildWindow;
import com.commonplatform.framework.mdi.MDIDocumentTemplate;
import com.commonplatform.framework.mdi.MDIMainFrame;
import com.commonplatform.framework.mdi.View;

/** Factory class to create DOS documents, views and windows on demand. */
public class DOSWindowTemplate extends MDIDocumentTemplate{
	
	
	 public String getName() {
	      return "DOSWindow";
	   }
	   
	
	 public String getDocumentName() {
	      return "DOSResult";
	   }
	 
	 public Class getDocumentClass() {
	      return DOSDocument.class;
	   }
	 
	 
	 public Class getViewClass() {
	      return DOSView.class;
	   }
	 
	 
	 public Document createDocument() 
	 {
	      return new DOSDocument();
	 }
	 
	 public View createView(Document document) 
	 {
	      // The cast throws ClassCastException if the document passed in is not a DOSDocument.
	      return new DOSView((DOSDocument)document);
	 }
	 
	 public MDIChildWindow createWindow(View view, MDIMainFrame parent) {
	      return new DOSWindow(view, parent);
	 }
	 

}
