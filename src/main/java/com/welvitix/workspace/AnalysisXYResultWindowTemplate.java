/*
 * Tells the MDI framework how to build the document, view and window for an XY analysis result,
 * and under which names and classes to register them.
 */
package com.welvitix.workspace;

import com.commonplatform.framework.mdi.Document;
import com.commonplatform.framework.mdi.MDIChildWindow;
import com.commonplatform.framework.mdi.MDIDocumentTemplate;
import com.commonplatform.framework.mdi.MDIMainFrame;
import com.commonplatform.framework.mdi.View;

public class AnalysisXYResultWindowTemplate extends MDIDocumentTemplate {

    @Override
    public Document createDocument() {
        return new AnalysisXYResultDocument();
    }

    /**
     * The cast assumes the framework passes a document made by createDocument; any other type
     * throws ClassCastException.
     */
    public View createView(Document document) {
        return new AnalysisXYResultView((AnalysisXYResultDocument) document);
    }

    public MDIChildWindow createWindow(View view, MDIMainFrame parent) {
        return new AnalysisXYResultWindow(view, parent);
    }

    public Class<? extends Document> getDocumentClass() {
        return AnalysisXYResultDocument.class;
    }

    public String getDocumentName() {
        return "AnalysisXYResult";
    }

    public String getName() {
        return "AnalysisXYResultWindow";
    }

    public Class<? extends View> getViewClass() {
        return AnalysisXYResultView.class;
    }
}
