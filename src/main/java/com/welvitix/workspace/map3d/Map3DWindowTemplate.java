/*
 * Tells the MDI framework which document and view types make up the 3D map window and creates each
 * of them. The document and view it creates are later passed back to its own factory methods.
 */
package com.welvitix.workspace.map3d;

import com.commonplatform.framework.mdi.Document;
import com.commonplatform.framework.mdi.DocumentTemplate;
import com.commonplatform.framework.mdi.MDIChildWindow;
import com.commonplatform.framework.mdi.MDIMainFrame;
import com.commonplatform.framework.mdi.View;

/**
 * Used to create {@link Map3DChildWindow}s showing {@link MapDocument}s.
 */
public class Map3DWindowTemplate implements DocumentTemplate {

	@Override
	public String getName() {
		return "Map3DWindow";
	}

	@Override
	public String getDocumentName() {
		return "ChemicalSampleDocument";
	}

	@Override
	public Class<? extends Document> getDocumentClass() {
		return MapDocument.class;
	}

	@Override
	public Class<? extends View> getViewClass() {
		return Map3DView.class;
	}

	@Override
	public Document createDocument() {
		return new MapDocument();
	}

	@Override
	public View createView(Document document) {
		// The cast requires a MapDocument, so passing another document type throws
		// ClassCastException.
		return new Map3DView((MapDocument) document);
	}

	@Override
	public MDIChildWindow createWindow(View view, MDIMainFrame parent) {
		// The view must be a Map3DView, as produced by createView above.
		return new Map3DChildWindow((Map3DView) view, parent);
	}

}
