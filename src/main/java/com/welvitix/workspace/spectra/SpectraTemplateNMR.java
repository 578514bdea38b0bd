/*
 * MDI document template for NMR spectra on chemical-sample documents. createView ties the new
 * spectrum view to a 3D view: the active one directly or, when the active view is itself an NMR
 * spectrum, the 3D view that spectrum is associated with. This lets a further NMR view be opened
 * from an existing one; any other active view yields null.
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

public class SpectraTemplateNMR extends MDIDocumentTemplate {

	public SpectraTemplateNMR()
	{

		super();
	}

	public String getName()
	{

		return "NMR Spectra";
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

		return SpectraViewNMR.class;
	}

	@Override
	public Document createDocument()
	{

		ChemicalSampleDocument ChemicalSampleDocument = new ChemicalSampleDocument();

		return ChemicalSampleDocument;
	}

	public View createView(Document document)
	{

		View view = Workspace.getInstance().getActiveView();
		if (view instanceof Workspace3DView)
		{
			return new SpectraViewNMR((ChemicalSampleDocument) document,
					(Workspace3DView) Workspace.getInstance().getActiveView());
		} else if (view instanceof SpectraViewNMR)
		{
			// getAssociatedView supplies the 3D view the existing NMR view was built for.
			return new SpectraViewNMR((ChemicalSampleDocument) document,
					((SpectraViewNMR) view).getAssociatedView());
		}

		return null;
	}

	public MDIChildWindow createWindow(View view, MDIMainFrame parent)
	{

		return new SpectraViewNMRWindow(view, parent);
	}

}
