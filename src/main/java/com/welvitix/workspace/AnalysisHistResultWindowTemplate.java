/*
 * Tells the MDI framework how to build the histogram result set. That set is an empty
 * AnalysisHistResultDocument filled later by open, an AnalysisHistResultView over it, and an
 * AnalysisHistResultWindow for that view.
 */
package com.welvitix.workspace;

import com.commonplatform.framework.mdi.Document;
import com.commonplatform.framework.mdi.MDIChildWindow;
import com.commonplatform.framework.mdi.MDIDocumentTemplate;
import com.commonplatform.framework.mdi.MDIMainFrame;
import com.commonplatform.framework.mdi.View;

public class AnalysisHistResultWindowTemplate extends MDIDocumentTemplate {

    @Override
    public Document createDocument() {
        return new AnalysisHistResultDocument();
    }


    public View createView(Document document) {
        // The cast requires an AnalysisHistResultDocument, such as the one createDocument returns.
        return new AnalysisHistResultView((AnalysisHistResultDocument) document);
    }


    public MDIChildWindow createWindow(View view, MDIMainFrame parent) {
        return new AnalysisHistResultWindow(view, parent);
    }


    public Class getDocumentClass() {
        return AnalysisHistResultDocument.class;
    }


    public String getDocumentName() {
        return "AnalysisHistResult";
    }


    public String getName() {
        return "AnalysisHistResultWindow";
    }


    public Class getViewClass() {
        return AnalysisHistResultView.class;
    }
}
