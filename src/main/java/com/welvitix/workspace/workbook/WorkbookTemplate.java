/*
 * Supplies the MDI framework with the workbook's three types: a ChemicalSampleDocument, a
 * WorkbookView built on that document, and a WorkbookWindow that hosts the view under a parent
 * main frame.
 */
package com.welvitix.workspace.workbook;

import com.commonplatform.framework.mdi.Document;
import com.commonplatform.framework.mdi.MDIChildWindow;
import com.commonplatform.framework.mdi.MDIDocumentTemplate;
import com.commonplatform.framework.mdi.MDIMainFrame;
import com.commonplatform.framework.mdi.View;
import com.welvitix.workspace.ChemicalSampleDocument;

/**
 * Specific implementation of document template
 * for the workbook.
 * Requires definition of Document, View, MDIChildWindow.
 * 
 * 
 */
public class WorkbookTemplate extends MDIDocumentTemplate {
	
	public WorkbookTemplate() {
		super();
	}

	public String getName() {
		return "Workbook";
	}
	
	public String getDocumentName() {
		return "ChemicalSample";
	}
	
	public Class getDocumentClass() {
		return ChemicalSampleDocument.class;
	}
	
	public Class getViewClass() {
		return WorkbookView.class;
	}

	@Override
	public Document createDocument() {
		return new ChemicalSampleDocument();
	}

	/**
	 * The cast expects the document from createDocument or another ChemicalSampleDocument; any
	 * other Document type throws ClassCastException.
	 */
	public View createView(Document document) {
		return new WorkbookView ((ChemicalSampleDocument)document);
	}

	public MDIChildWindow createWindow(View view, MDIMainFrame parent) {
		return new WorkbookWindow(view, parent);
	}
	


}
