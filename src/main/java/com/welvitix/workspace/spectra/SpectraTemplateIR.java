/*
 * MDI document template that ties the IR spectrum view and window to chemical-sample documents.
 * createView builds a view only when the workspace's active view is a 3D view, which becomes the
 * spectrum's associated view; otherwise it returns null.
 */
package com.welvitix.workspace.spectra;

import com.commonplatform.framework.mdi.Document;
import com.commonplatform.framework.mdi.MDIChildWindow;
import com.commonplatform.framework.mdi.MDIDocumentTemplate;
import com.commonplatform.framework.mdi.MDIMainFrame;
import com.commonplatform.framework.mdi.View;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.Workspace3DView;

public class SpectraTemplateIR extends MDIDocumentTemplate {

    public SpectraTemplateIR() {
        super();
    }

    public String getName() {
        return "IR Spectra";
    }

    public String getDocumentName() {
        return "ChemicalSample";
    }

    public Class getDocumentClass() {
        return ChemicalSampleDocument.class;
    }

    public Class getViewClass() {
        return SpectraViewIR.class;
    }

    @Override
    public Document createDocument() {
        return new ChemicalSampleDocument();
    }

    public View createView(Document document) {
        // Opening an IR spectrum from any other active view, such as another spectrum, yields no
        // view.
        View view = Workspace.getInstance().getActiveView();
        if (view instanceof Workspace3DView) {
            return new SpectraViewIR((ChemicalSampleDocument) document, (Workspace3DView) Workspace.getInstance().getActiveView());
        }
        return null;
    }

    public MDIChildWindow createWindow(View view, MDIMainFrame parent) {
        // The window wraps whatever view createView produced; no type check is made here.
        return new SpectraViewIRWindow(view, parent);
    }

}
