/*
 * Registers the GNU result document type with the MDI framework by naming it and supplying
 * factories that build a GNUDocument, a GNUView over that document, and a GNUWindow over that
 * view.
 */
package com.welvitix.workspace;

import com.commonplatform.framework.mdi.Document;
import com.commonplatform.framework.mdi.MDIChildWindow;
import com.commonplatform.framework.mdi.MDIDocumentTemplate;
import com.commonplatform.framework.mdi.MDIMainFrame;
import com.commonplatform.framework.mdi.View;

public class GNUWindowTemplate extends MDIDocumentTemplate {

	public String getName() {
		return "GNUWindow";
	}

	public String getDocumentName() {
		return "GNUResult";
	}

	public Class getDocumentClass() {
		return GNUDocument.class;
	}

	public Class getViewClass() {
		return GNUView.class;
	}

	@Override
	public Document createDocument() {
		return new GNUDocument();
	}

	public View createView(Document document) {
		// The cast is unchecked, so a document of any other type throws ClassCastException.
		return new GNUView((GNUDocument)document);
	}

	public MDIChildWindow createWindow(View view, MDIMainFrame parent) {
		return new GNUWindow(view, parent);
	}
	
}
