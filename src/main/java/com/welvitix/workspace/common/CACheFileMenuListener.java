/*
 * Refreshes the enabled state and wording of the File menu items each time the menu opens, instead
 * of tracking changes as they happen. The constructor stores the frame and four menu items, and
 * any item passed as null is skipped. On selection the listener reads the active child window's
 * document, the license demo flag and the project explorer's active and displayed project. From
 * these it enables Save, Open, the recent-files submenu and Close Project, and switches Open and
 * the recent-files entries between open and import wording.
 */
package com.welvitix.workspace.common;

import com.commonplatform.dataio.Project.Project;
import com.commonplatform.framework.mdi.Document;
import com.commonplatform.framework.mdi.MDIChildWindow;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.ResourceManager;
import com.welvitix.install.WELVITIXLicense;
import com.welvitix.workspace.MRUItems;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.OpenAction;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class CACheFileMenuListener
    implements MenuListener
{
    private WorkspaceMainFrame    m_parentWindow;
    private JMenuItem             m_fileOpenItem;
    private JMenuItem             m_fileSaveItem;
    private JMenuItem             m_fileCloseProjectItem;
    private JMenu                 m_fileMRUItems;

    public CACheFileMenuListener(WorkspaceMainFrame parent,
                                 JMenuItem openItem, JMenu mruItems,
                                 JMenuItem saveItem,
                                 JMenuItem closeProject) {
        m_parentWindow = parent;
        m_fileOpenItem = openItem;
        m_fileMRUItems = mruItems;
        m_fileSaveItem = saveItem;
        m_fileCloseProjectItem = closeProject;
    }

    public void menuCanceled(MenuEvent e) {
    }

    public void menuDeselected(MenuEvent e) {
    }

    /**
     * Everything here is recomputed on each opening, so the items show the state at the moment the
     * menu was opened.
     */
    public void menuSelected(MenuEvent e) {
        MDIChildWindow activeWindow = m_parentWindow.getActiveChildWindow();

        // With no active child window the Save item is not refreshed, so it keeps the state set the
        // last time the menu opened.
        Document document = (activeWindow != null) ? activeWindow.getDocument() : null;

        // Enable the Save menu item only if the document displayed in
        // the active MDI child window
        // has been modified and it can be saved.
        if (m_fileSaveItem != null && activeWindow != null)
          m_fileSaveItem.setEnabled(document.isModified() && document.canBeSaved()
                                      && !WELVITIXLicense.isDemoMode());

        Project activeProject = ProjectExplorer.getInstance().getActiveProject();
        // A null active project counts as not archived, so with no project only demo mode can
        // disable Open and the recent-files submenu.
        boolean archivedProject = (activeProject != null) && activeProject.isArchived();

        // Enable the Open menu item only if registration is not demo
        if (m_fileOpenItem != null) {
            // Open is disabled in demo mode or while the active project is archived.
            m_fileOpenItem.setEnabled(!WELVITIXLicense.isDemoMode() && !archivedProject);

            // The File>Open menu item replaces itself with File> Import
            // menu item if a project is being displayed
            Action openAction = m_fileOpenItem.getAction();

            // An OpenAction switches its own open/import behaviour. Any other action keeps its
            // behaviour, and only the item's text and tooltip are changed from the resource
            // strings.
            if (openAction instanceof OpenAction)
              ((OpenAction) openAction).setImport(ProjectExplorer.getInstance()
                                                                 .isProjectDisplayed());
            else {
                if (ProjectExplorer.getInstance().isProjectDisplayed()) {
                    m_fileOpenItem.setText(ResourceManager.getResource("FILE_IMPORT"));
                    m_fileOpenItem.setToolTipText(ResourceManager.getResource("FILE_IMPORT_TOOLTIP"));
                } else {
                    m_fileOpenItem.setText(ResourceManager.getResource("FILE_OPEN"));
                    m_fileOpenItem.setToolTipText(ResourceManager.getResource("FILE_OPEN_TOOLTIP"));
                }
            }
        }

        if (m_fileMRUItems != null) {
            // The submenu follows the same enable rule as Open.
            m_fileMRUItems.setEnabled(!WELVITIXLicense.isDemoMode() && !archivedProject);

            if (ProjectExplorer.getInstance().isProjectDisplayed()) {
                m_fileMRUItems.setText(ResourceManager.getResource("MRU_FILES_IMPORT"));
                // MRUItems keeps the open/import choice in a static flag, which is set here along
                // with the submenu label.
                MRUItems.setImport(true);
            } else {
                m_fileMRUItems.setText(ResourceManager.getResource("MRU_FILES"));
                MRUItems.setImport(false);
            }
        }

        // Close Project is enabled only while a project is displayed, whether or not it is
        // archived.
        if (m_fileCloseProjectItem != null)
          m_fileCloseProjectItem.setEnabled(ProjectExplorer.getInstance()
                                                           .isProjectDisplayed());
    }
}
