/*
 * Document template the MDI framework uses to build procedure status windows. It names the
 * template and creates a ChemicalSampleDocument, a ProcedureStatusView over that document, and a
 * ProcedureStatusWindow around that view.
 */
package com.welvitix.workspace;

import com.commonplatform.framework.mdi.Document;
import com.commonplatform.framework.mdi.MDIChildWindow;
import com.commonplatform.framework.mdi.MDIDocumentTemplate;
import com.commonplatform.framework.mdi.MDIMainFrame;
import com.commonplatform.framework.mdi.View;

public class ProcedureStatusWindowTemplate extends MDIDocumentTemplate
{

	public String getName()
	{
		return "ProcedureStatusWindow";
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
		return ProcedureStatusView.class;
	}

	public Document createDocument()
	{
		return new ChemicalSampleDocument();
	}

	public View createView(Document document)
	{
		return new ProcedureStatusView(document);
	}

	public MDIChildWindow createWindow(View view, MDIMainFrame parent)
	{
		return new ProcedureStatusWindow(view, parent);
	}

}
