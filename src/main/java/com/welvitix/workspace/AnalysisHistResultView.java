/*
 * Ties an AnalysisHistResultDocument to its AnalysisHistResultWindow, narrowing the base getters
 * to those types. Both repaint and update just repaint the window.
 */
package com.welvitix.workspace;

import com.commonplatform.framework.mdi.View;

public class AnalysisHistResultView extends View {

    public AnalysisHistResultView(AnalysisHistResultDocument document) {
        super(document);

    }

    @Override
    public AnalysisHistResultDocument getDocument() {
        // The cast holds because the constructor only accepts this document type.
        return (AnalysisHistResultDocument) super.getDocument();
    }

    @Override
    public AnalysisHistResultWindow getWindow() {
        return (AnalysisHistResultWindow) super.getWindow();
    }

    @Override
    public void repaint() {
        getWindow().repaint();
    }

    public void update() {
        getWindow().repaint();
    }
}
