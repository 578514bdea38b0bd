/*
 * Binds a ProjectLeaderDocument to its ProjectWindow, narrowing the inherited document and window
 * getters to those types and passing repaint and update straight to the window.
 */
package com.welvitix.workspace.chemicalspreadsheet;

import com.commonplatform.framework.mdi.View;
import com.welvitix.window.ChemSampModifiedEvent;
import com.welvitix.window.ChemSampSharedContainerListener;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ProjectLeaderView extends View implements ChemSampSharedContainerListener {
    /**
     * Our logging object.
     */
    private static Logger m_log = LogManager.getLogger(ProjectLeaderView.class);

    /**
     * Create an ProjectLeaderView
     *
     * @param document The ProjectLeaderDocument shown by this view.
     */
    public ProjectLeaderView(ProjectLeaderDocument document) {
        super(document);
    }

    @Override
    public ProjectLeaderDocument getDocument() {
        return (ProjectLeaderDocument) super.getDocument();
    }

    public void sampleChanged(ChemSampModifiedEvent e) {
        @SuppressWarnings("unused")
        int ii = 5;
    }

    @Override
    public ProjectWindow getWindow() {
        // ProjectLeaderWindowTemplate creates a ProjectWindow for each view, so this cast holds
        // for views built through it.
        return (ProjectWindow) super.getWindow();
    }

    @Override
    public void repaint() {
        // Repainting is done by the window, not the view; if no window is attached yet, this
        // throws.
        getWindow().repaint();
    }

    public void update() {
        getWindow().repaint();
    }
}
