/*
 * Tells the MDI framework how to build a 3D workspace window: its names, the document and view
 * classes, and factories that chain a new ChemicalSampleDocument into a Workspace3DView and that
 * view into a Workspace3DChildWindow.
 */
package com.welvitix.workspace;

import com.commonplatform.framework.mdi.Document;
import com.commonplatform.framework.mdi.MDIChildWindow;
import com.commonplatform.framework.mdi.MDIDocumentTemplate;
import com.commonplatform.framework.mdi.MDIMainFrame;
import com.commonplatform.framework.mdi.View;

/**
 * 
 * defines a generic MDI Document type.
 * 
 *
 */

public class Workspace3DWindowTemplate extends MDIDocumentTemplate 
{

   public String getName()
   {
      return "Workspace3DChildWindow";
   }
   
   public String getDocumentName()
   {
      return "ChemicalSample";
   }
   
   public Class getDocumentClass()
   {
      return ChemicalSampleDocument.class;
   }
   
   public Class getViewClass()
   {
      return Workspace3DView.class;
   }
   
   @Override 
   public Document createDocument()
   {
      return new ChemicalSampleDocument();
   }
   
   public View createView(Document document)
   {
      // The cast assumes the document came from createDocument; any other Document type throws
      // ClassCastException.
      return new Workspace3DView((ChemicalSampleDocument) document);
   }
   
   public MDIChildWindow createWindow(View view, MDIMainFrame parent)
   {
      // Workspace3DView.getWindow later casts back to this class, so the two factories must stay
      // paired.
      return new Workspace3DChildWindow(view, parent);
   }
   
}
