/*
 * Gives the MDI framework the names and factories for Epsilon result windows. It creates a new
 * EpsilonDocument, an EpsilonView over it, and an EpsilonWindow around that view. createView casts
 * its argument, so it must receive an EpsilonDocument such as one from createDocument.
 */
package com.welvitix.workspace;

import com.commonplatform.framework.mdi.Document;
import com.commonplatform.framework.mdi.MDIChildWindow;
import com.commonplatform.framework.mdi.MDIDocumentTemplate;
import com.commonplatform.framework.mdi.MDIMainFrame;
import com.commonplatform.framework.mdi.View;

public class EpsilonWindowTemplate extends MDIDocumentTemplate
{

	public EpsilonWindowTemplate()
	{
	
	}

	public String getName()
	{
	
		return "EpsilonWindow";
	}

	public String getDocumentName()
	{
		return "EpsilonResult";
	}

	public Class getDocumentClass()
	{
		return EpsilonDocument.class;
	}

	public Class getViewClass()
	{
		
		return EpsilonView.class;
	}

	@Override
	public Document createDocument()
	{
		
		return new EpsilonDocument();
	}

	public View createView(Document document)
	{
		
		return new EpsilonView((EpsilonDocument)document);
	}

	public MDIChildWindow createWindow(View view, MDIMainFrame parent)
	{
		
		return new EpsilonWindow(view, parent);
	}

}
