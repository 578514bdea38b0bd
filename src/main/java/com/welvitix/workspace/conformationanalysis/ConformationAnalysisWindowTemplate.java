/*
 * Registers the conformation analysis window type with the MDI framework by naming it, stating its
 * document and view classes, and creating each piece. Each window is backed by a new MapDocument;
 * a ConformationAnalysisView is built over that document and placed in a
 * ConformationAnalysisWindow under the main frame.
 */
package com.welvitix.workspace.conformationanalysis;

import com.commonplatform.framework.mdi.Document;
import com.commonplatform.framework.mdi.MDIChildWindow;
import com.commonplatform.framework.mdi.MDIDocumentTemplate;
import com.commonplatform.framework.mdi.MDIMainFrame;
import com.commonplatform.framework.mdi.View;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.map3d.MapDocument;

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
		return new MapDocument();
	}

	/**
	 * The document must be a ChemicalSampleDocument, because the cast throws ClassCastException
	 * for any other type.
	 */
	public View createView(Document document) {
		return new ConformationAnalysisView((ChemicalSampleDocument)document);
	}

	public MDIChildWindow createWindow(View view, MDIMainFrame parent) {
		return new ConformationAnalysisWindow(view, parent);
	}
}
