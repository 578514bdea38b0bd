/*
 * Tells the MDI framework how to build a ChemInformatics window. createDocument gives a document
 * with an empty DataModel, createView wraps it in a ChemInformaticsView, and createWindow places
 * that view in a ChemInformaticsWindow.
 */
package com.welvitix.workspace.cheminfospreadsheet;

import com.commonplatform.framework.mdi.Document;
import com.commonplatform.framework.mdi.MDIChildWindow;
import com.commonplatform.framework.mdi.MDIDocumentTemplate;
import com.commonplatform.framework.mdi.MDIMainFrame;
import com.commonplatform.framework.mdi.View;

public class ChemInformaticsTemplate extends MDIDocumentTemplate {

    public String getName() {
        return "ChemInformatics Spreadsheet Window";
    }

    public String getDocumentName() {
        return "ChemInformaticsDocument";
    }

    public Class<? extends Document> getDocumentClass() {
        return ChemInformaticsDocument.class;
    }

    public Class<? extends View> getViewClass() {
        return ChemInformaticsView.class;
    }

    @Override
    public Document createDocument() {
        return new ChemInformaticsDocument();
    }

    public View createView(Document document) {
        // The cast requires a ChemInformaticsDocument, as createDocument produces. Any other
        // document type throws ClassCastException.
        return new ChemInformaticsView((ChemInformaticsDocument) document);
    }

    public MDIChildWindow createWindow(View view, MDIMainFrame parent) {
        return new ChemInformaticsWindow(view, parent);
    }
}
