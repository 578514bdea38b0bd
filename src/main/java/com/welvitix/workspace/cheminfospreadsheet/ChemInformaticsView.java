/*
 * Narrows the framework's document and window getters to the ChemInformatics types by casting, so
 * callers reach the data model and worksheet without casting themselves.
 */
package com.welvitix.workspace.cheminfospreadsheet;

import com.commonplatform.framework.mdi.View;

public class ChemInformaticsView extends View {

    public ChemInformaticsView(ChemInformaticsDocument document) {
        super(document);
    }

    @Override
    public ChemInformaticsDocument getDocument() {
        return (ChemInformaticsDocument) super.getDocument();
    }

    @Override
    public ChemInformaticsWindow getWindow() {
        return (ChemInformaticsWindow) super.getWindow();
    }
}
