/*
 * Base for molecular dynamics analysis result windows. Subclasses supply dialog handling, image
 * creation and printing. On activation it clears the chemical sample in the model explorer and the
 * structure sketcher, then selects the document's file in the project explorer tree. While active,
 * updateMainFrame adds File, View, Window and Help menus to the main menu bar.
 */
package com.welvitix.workspace;

import com.commonplatform.framework.mdi.Document;
import com.commonplatform.framework.mdi.MDIMainFrame;
import com.commonplatform.framework.mdi.View;
import com.jidesoft.swing.JideMenu;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.ResourceManager;
import com.welvitix.workspace.Explorers.ui.ModelExplorer;
import com.welvitix.workspace.md.menus.AnalResFileMenu;
import com.welvitix.workspace.md.menus.AnalResViewMenu;
import com.welvitix.workspace.menus.CACheHelpMenu;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.JMenuBar;

public abstract class AnalysisResultWindow extends WorkspaceChildWindow {

    private static final long serialVersionUID = 1L;

    public AnalysisResultWindow(View view, MDIMainFrame parent) {
        super(view, parent);
    }

    /**
     * Show analysis selection dialog
     */
    public abstract void showSelectionDialog();

    /**
     * Close analysis selection dialog
     */
    public abstract void closeSelectionDialog();

    /**
     * Create window image
     */
    @Override
    public abstract BufferedImage createImage(int width, int height);

    /**
     * Returns the file path of the shown document, or null
     */
    public File getDocumentPath() {
        // Only XY and histogram result documents yield a path. Any other document gives null,
        // which skips the tree selection in onActivated.
        Document doc = getDocument();
        if (doc instanceof AnalysisXYResultDocument) {
            return ((AnalysisXYResultDocument) doc).getFilePath();
        } else if (doc instanceof AnalysisHistResultDocument) {
            return ((AnalysisHistResultDocument) doc).getFilePath();
        } else {
            return null;
        }
    }

    /**
     * Print window data
     */
    public abstract void printData();

    /**
     * When window activated, clear the current chemical sample and select the document in the project explorer
     */
    @Override
    public void onActivated(boolean activated) {
        super.onActivated(activated);
        if (activated) {
            // Both calls pass null, so neither tool holds a chemical sample while this window is
            // active.
            ModelExplorer.getInstance().setChemicalSample(null);
            StructureSketcherFrame.getInstance().setChemicalSample(null, null);
            File docPath = getDocumentPath();
            if (docPath != null) {
                ProjectExplorer.getInstance().getTreeControl().selectNode(getDocumentPath());
            }
        }
    }

    /**
     * Main menu
     */
    @Override
    public void updateMainFrame(MDIMainFrame parentFrame, boolean activated) {

        // Get the main menu.
        JMenuBar menuBar = parentFrame.getMainMenuBar();

        // Menus are added only on activation; deactivation adds nothing here.
        if (activated) {
            // File menu
            menuBar.add(new AnalResFileMenu((WorkspaceMainFrame) parentFrame, "MENU_FILE", m_toolMap));
            // View menu
            menuBar.add(new AnalResViewMenu((WorkspaceMainFrame) parentFrame, "MENU_VIEW", m_toolMap));

            // Window menu.
            JideMenu windowMenu = new JideMenu(ResourceManager.getResource("MENU_WINDOW"));
            // The Window menu is added with no items here.
            windowMenu.setMnemonic('W');
            menuBar.add(windowMenu);

            // Help submenu.
            menuBar.add(new CACheHelpMenu());
        }
    }


}
