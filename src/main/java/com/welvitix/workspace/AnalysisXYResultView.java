/*
 * Links an XY analysis result window to one or more result documents. Repaint requests go to the
 * window, and a second document can be overlaid on the chart. Adding or removing a document
 * updates the window first, then the framework's document list, then the document's own view list.
 */
package com.welvitix.workspace;

import com.commonplatform.framework.mdi.Document;
import com.commonplatform.framework.mdi.View;

public class AnalysisXYResultView extends View {
    public AnalysisXYResultView(AnalysisXYResultDocument document) {
        super(document);
    }

    @Override
    public AnalysisXYResultDocument getDocument() {
        return (AnalysisXYResultDocument)super.getDocument();
    }

    @Override
    public AnalysisXYResultWindow getWindow() {
        return (AnalysisXYResultWindow) super.getWindow();
    }

    @Override
    public void repaint() {
        getWindow().repaint();
    }

    public void update() {
        getWindow().repaint();
    }

    @Override
    public boolean isMultiDocumentView() {
        return true;
    }

    @Override
    public void addDocument(Document doc) {
        // Documents of any other type are ignored entirely, so neither the window nor either list
        // changes.
        if (!(doc instanceof AnalysisXYResultDocument))
            return;

        AnalysisXYResultWindow window = getWindow();
        window.setOtherDocument((AnalysisXYResultDocument) doc);

        super.addDocument(doc);

        doc.addView(this);
    }

    @Override
    public void removeDocument(Document doc) {
        if (!(doc instanceof AnalysisXYResultDocument))
            return;

        AnalysisXYResultWindow window = getWindow();
        window.removeDocument((AnalysisXYResultDocument) doc);

        super.removeDocument(doc);

        doc.removeView(this);
    }
}
