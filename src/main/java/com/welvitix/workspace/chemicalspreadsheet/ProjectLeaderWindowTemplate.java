package com.welvitix.workspace.chemicalspreadsheet;

import com.commonplatform.framework.mdi.Document;
import com.commonplatform.framework.mdi.MDIChildWindow;
import com.commonplatform.framework.mdi.MDIDocumentTemplate;
import com.commonplatform.framework.mdi.MDIMainFrame;
import com.commonplatform.framework.mdi.View;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;

/**
 * Document template for the chemical spreadsheet.
 *
 */
public class ProjectLeaderWindowTemplate extends MDIDocumentTemplate {
    /**
     * Constructor.
     */
    public ProjectLeaderWindowTemplate() {
    }

    /**
     * Get the name of this template.
     */
    public String getName() {
        // Defines name of this Document Template
        return "ProjectLeaderWindow";
    }

    /**
     * @return user-friendly name of this document type
     */
    public String getDocumentName() {
        // User-facing name for this document type.
        return "Chemical Spreadsheet";
    }

    /**
     * Get the Document class for this template.
     */
    public Class<? extends Document> getDocumentClass() {
        return ProjectLeaderDocument.class;
    }

    /**
     * Get the View class for this template.
     */
    public Class<? extends View> getViewClass() {
        return ProjectLeaderView.class;
    }

    /**
     * Create a new spreadsheet document.
     */
    @Override
    public Document createDocument() {
        // New documents always start as the SPREADSHEET subtype.
        return new ProjectLeaderDocument(ProjectLeaderDocument.SubType.SPREADSHEET);
    }

    /**
     * Create a View for the input document.
     */
    public View createView(Document document) {
        // The document must come from this template, or the cast fails.
        return new ProjectLeaderView((ProjectLeaderDocument) document);
    }

    /**
     * Create the window for the input view.
     */
    public MDIChildWindow createWindow(View view, MDIMainFrame parent) {
        // getWindow in the document and view expects this ProjectWindow type.
        return new ProjectWindow(view, parent);
    }
}
