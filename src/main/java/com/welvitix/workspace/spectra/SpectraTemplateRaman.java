/*
 * Registers the Raman spectra kind with the MDI document framework. It pairs
 * ChemicalSampleDocument with SpectraViewRaman and builds documents, views and
 * SpectraViewRamanWindow child windows on request. A view can only be made while the workspace's
 * active view is a Workspace3DView, which the new Raman view keeps as its associated view.
 */
package com.welvitix.workspace.spectra;

import com.commonplatform.framework.mdi.Document;
import com.commonplatform.framework.mdi.MDIChildWindow;
import com.commonplatform.framework.mdi.MDIDocumentTemplate;
import com.commonplatform.framework.mdi.MDIMainFrame;
import com.commonplatform.framework.mdi.View;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.Workspace3DView;

public class SpectraTemplateRaman extends MDIDocumentTemplate
{
   public String getName () 
   { 
      return "Raman Spectra"; 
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
      return SpectraViewRaman.class; 
   }

   public Document createDocument()           
   { 
      return new ChemicalSampleDocument(); 
   }

   public View createView(Document doc)
   { 
      // The active view is checked before the cast. When it is anything other than a
      // Workspace3DView, null is returned and no view is made.
      View v = Workspace.getInstance().getActiveView();
      if(v instanceof Workspace3DView)
    	  return new SpectraViewRaman((ChemicalSampleDocument) doc, (Workspace3DView)Workspace.getInstance().getActiveView()); 
      else
    	  return null;
   }

   public MDIChildWindow  createWindow(View view, MDIMainFrame parent)
   { 
      return new SpectraViewRamanWindow(view, parent); 
   }
}
