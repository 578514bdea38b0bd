/*
 * Ties the conformation window together for the MDI framework. createDocument makes a MapDocument,
 * createView wraps a document in a Conformation3DView, and createWindow puts that view in a
 * Conformation3DChildWindow. Both window factories title the new window with getNewDocumentName.
 */
package com.welvitix.workspace.conformation3d;

import com.commonplatform.framework.mdi.Document;
import com.commonplatform.framework.mdi.MDIChildWindow;
import com.commonplatform.framework.mdi.MDIDocumentTemplate;
import com.commonplatform.framework.mdi.MDIMainFrame;
import com.commonplatform.framework.mdi.View;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.map3d.MapDocument;

/**
 * Document template for the Conformation window.
 */
public class Conformation3DWindowTemplate extends MDIDocumentTemplate {

	/**
	 * Accessor: Get the name of the DocumentTemplate.
	 * 
	 * @return The name of the template.
	 */
	public String getName() {
		return "Conformation3D";
	}

	public String getDocumentName() {
		return "Conformation3D";
	}

	public Class getDocumentClass() {
		return MapDocument.class;
	}

	public Class getViewClass() {
		return Conformation3DView.class;
	}

	@Override
	public Document createDocument() {
		return new MapDocument();
	}

	public View createView(Document document) {
		// Because of the cast, any document passed here must be a ChemicalSampleDocument, or a
		// ClassCastException is thrown.
		return new Conformation3DView((ChemicalSampleDocument) document);
	}

	public MDIChildWindow createWindow(View view, MDIMainFrame parent) {
		return new Conformation3DChildWindow(view, parent);
	}

	public MDIChildWindow createWindow(MDIMainFrame parent) {
		Document document = createDocument();
		MDIChildWindow window = createWindow(createView(document), parent);

		window.setTitle(getNewDocumentName());

		return window;
	}

	@Override
	public MDIChildWindow createWindow(Document document, MDIMainFrame parent) {
		MDIChildWindow window = createWindow(createView(document), parent);

		window.setTitle(getNewDocumentName());

		return window;
	}
}
