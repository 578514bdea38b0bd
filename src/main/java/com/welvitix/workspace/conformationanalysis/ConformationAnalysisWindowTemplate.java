package com.welvitix.workspace.conformationanalysis;

import com.commonplatform.framework.mdi.Document;
import com.commonplatform.framework.mdi.MDIChildWindow;
import com.commonplatform.framework.mdi.MDIDocumentTemplate;
import com.commonplatform.framework.mdi.MDIMainFrame;
import com.commonplatform.framework.mdi.View;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.map3d.MapDocument;

/**
 * Pairs a MapDocument with a ConformationAnalysisView shown inside a ConformationAnalysisWindow.
 */
public class ConformationAnalysisWindowTemplate extends MDIDocumentTemplate {
	public ConformationAnalysisWindowTemplate() {
		super();
	}

	public String getName() {
		return "ConformationAnalysisWindow";
	}

	public String getDocumentName() {
		return null;
	}

	public Class<? extends Document> getDocumentClass() {
		return MapDocument.class;
	}

	public Class<? extends View> getViewClass() {
		return ConformationAnalysisView.class;
	}

	@Override
	public Document createDocument() {
		MapDocument mapDocument = new MapDocument();
		return mapDocument;
	}

	public View createView(Document document) {
		// The cast requires the document to be a ChemicalSampleDocument; any other document type
		// throws ClassCastException here.
		ConformationAnalysisView view = new ConformationAnalysisView((ChemicalSampleDocument)document);
		return view;
	}

	public MDIChildWindow createWindow(View view, MDIMainFrame parent) {
		MDIChildWindow mdiChildWindow = new ConformationAnalysisWindow(view, parent);
		return mdiChildWindow;
	}
}
