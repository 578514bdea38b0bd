/*
 * Registers the sequence document type with the MDI framework under the name "Sequence". It
 * supplies SequenceDocument and SequenceView classes and instances. Windows are built by wrapping
 * a new view of the document.
 */
package com.welvitix.workspace.sequence;

import com.commonplatform.framework.mdi.Document;
import com.commonplatform.framework.mdi.MDIChildWindow;
import com.commonplatform.framework.mdi.MDIDocumentTemplate;
import com.commonplatform.framework.mdi.MDIMainFrame;
import com.commonplatform.framework.mdi.View;

public class SequenceTemplate extends MDIDocumentTemplate
{


	public SequenceTemplate()
	{
		super();
	}

	public String getName()
	{
		return "Sequence";
	}

	public String getDocumentName()
	{
		return "Sequence";
	}

	public Class getDocumentClass()
	{
		return SequenceDocument.class;
	}

	public Class getViewClass()
	{
		return SequenceView.class;
	}

	@Override
	public Document createDocument()
	{
		return new SequenceDocument();
	}

	public View createView(Document document)
	{
		return new SequenceView((SequenceDocument)document);
	}

	@Override
	public MDIChildWindow createWindow(Document document,MDIMainFrame parent)
	{
		SequenceView view = (SequenceView)createView(document);
		return createWindow(view,parent);
	}

	public MDIChildWindow createWindow(View view, MDIMainFrame parent)
	{
		// Window creation is delegated to SequenceWindow.getInstance. The view must be a
		// SequenceView, or the cast throws ClassCastException.
		return SequenceWindow.getInstance((SequenceView)view, parent);
	}
}
