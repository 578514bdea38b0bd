package com.welvitix.workspace.spectra.menus;

import com.commonplatform.dataio.Project.Project;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.Explorers.ui.ProjectMRUList;
import com.welvitix.ResourceManager;
import com.welvitix.Util;
import com.welvitix.actions.CACheAction;
import com.welvitix.install.WELVITIXLicense;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.ExitAction;
import com.welvitix.workspace.common.CACheFileMenuListener;
import com.welvitix.workspace.menus.WorkspaceMenu;
import com.welvitix.workspace.spectra.actions.SPECFileSaveAction;
import com.welvitix.workspace.window3d.actions.W3DFileCloseAction;
import com.welvitix.workspace.window3d.actions.W3DFilePrintAction;
import com.welvitix.workspace.window3d.actions.W3DFilePrintPreviewAction;
import com.welvitix.workspace.window3d.actions.W3DFilePrintSetupAction;
import com.welvitix.workspace.window3d.actions.W3DFileSaveAction;
import com.welvitix.workspace.window3d.actions.W3DFileSaveAllAction;
import com.welvitix.workspace.workbook.actions.WSFileProjectCloseAction;

import java.util.HashMap;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/** Represents Spectra File menu. */
public class SPECFileMenu extends WorkspaceMenu {
  private static final long serialVersionUID = 1L;
 
  /**
   * Creates a new instance for the specified parent window with the specified label.
   * 
   * @param parentWindow The main window this menu is attached to.
   * @param labelKey The key of the label assigned to this menu.
   */
  public SPECFileMenu(WorkspaceMainFrame parentWindow, String labelKey,
      HashMap<String, CACheAction> tools) {
    // The label is resolved from its key here, but assignMnemonic below is given the key itself.
    super(parentWindow, ResourceManager.getResource(labelKey));

    m_tools = tools;
    // Must run before the listener is built, because it creates m_fileSaveItem and
    // m_closeProjectItem, which the listener receives.
    loadChildren(m_tools);

    // Attach File Menu Listener to File and set File menu properties.
    m_cacheFileMenuListener =
        new CACheFileMenuListener(m_parentWindow, null, null, m_fileSaveItem, m_closeProjectItem);
    addMenuListener(m_cacheFileMenuListener);

    // Save All is re-evaluated each time the menu opens, so license or active-project changes take
    // effect on the next open.
    addMenuListener(new MenuListener() {

      @Override
      public void menuCanceled(MenuEvent e) {}

      @Override
      public void menuDeselected(MenuEvent e) {}

      @Override
      public void menuSelected(MenuEvent e) {
        Project activeProject = ProjectExplorer.getInstance().getActiveProject();
        // No active project counts as not archived, so Save All then depends only on demo mode.
        boolean archivedProject = activeProject != null && activeProject.isArchived();

        // Save All is unavailable in demo mode and for archived projects.
        m_fileSaveAllItem.setEnabled(!WELVITIXLicense.isDemoMode() && !archivedProject);        
      }
    });

    assignMnemonic(this, labelKey);

    addMouseOverActionHandlers();
  }

  /**
   * Loads the children of File menu (each of the menu items) onto this menu.
   * 
   * @param tools the map the tool bar actions are registered in.
   */
  private void loadChildren(HashMap<String, CACheAction> tools) {
    JMenuItem tmpMenuItem;
    CACheAction tmpAction;

    m_fileMRUProjects = new JMenu(ResourceManager.getResource("MRU_PROJECTS"));
    add(m_fileMRUProjects);

    m_fileMRUProjects.addMenuListener(new MenuListener() {

      @Override
      public void menuCanceled(MenuEvent e) {
        // The MRU items are removed whenever the submenu closes and rebuilt when it opens, so it
        // always shows the current list.
        ProjectMRUList.clearMenuItems(m_fileMRUProjects);
      }

      @Override
      public void menuDeselected(MenuEvent e) {
        ProjectMRUList.clearMenuItems(m_fileMRUProjects);
      }

      @Override
      public void menuSelected(MenuEvent e) {
        // Rebuilds the project entries every time the submenu is shown.
        ProjectMRUList.addMenuItems(m_parentWindow, m_fileMRUProjects);
      }
    });

    tmpAction =
        new WSFileProjectCloseAction(m_parentWindow, "FILE_CLOSE_PROJECT",
            "FILE_CLOSE_PROJECT_TOOLTIP");
    m_closeProjectItem = add(tmpAction);
    m_closeProjectItem.setIcon(null);
    assignMnemonic(m_closeProjectItem, "FILE_CLOSE_PROJECT");

    addSeparator();

    tmpAction =
        new W3DFileCloseAction(m_parentWindow, "FILE_CLOSE", "FILE_CLOSE_TOOLTIP", 'W');
    tmpMenuItem = add(tmpAction);
    tmpMenuItem.setIcon(null);
    assignMnemonic(tmpMenuItem, "FILE_CLOSE");

    addSeparator();

    tmpAction =
        new W3DFileSaveAction(
            m_parentWindow, "FILE_SAVE", "Save.png", null, "FILE_SAVE_TOOLTIP", 'S');
    m_fileSaveItem = add(tmpAction);
    m_fileSaveItem.setIcon(null);
    assignMnemonic(m_fileSaveItem, "FILE_SAVE");
    // Only Save, Save All and Print are registered in the tools map, under their label keys.
    tools.put("FILE_SAVE", tmpAction);

    tmpAction =
        new W3DFileSaveAllAction(m_parentWindow, "FILE_SAVE_ALL", "FILE_SAVE_ALL_TOOLTIP");
    // Save All gets no mnemonic, and its enabled state is set by the menu listener.
    m_fileSaveAllItem = add(tmpAction);
    m_fileSaveAllItem.setIcon(null);
    tools.put("FILE_SAVE_ALL", tmpAction);

   
    // Save Spectra as Text gets no mnemonic and no tools map entry.
    tmpAction =
        new SPECFileSaveAction(m_parentWindow, "FILE_SAVE_SPECTRA_AS_TEXT",
            "FILE_SAVE_SPECTRA_AS_TEXT_TT");
    tmpMenuItem = add(tmpAction);
    tmpMenuItem.setIcon(null);
    
    addSeparator();

    tmpAction =
        new W3DFilePrintAction(
            m_parentWindow, "FILE_PRINT", "Print.png", null, "FILE_PRINT_TOOLTIP", 'P');
    tmpMenuItem = add(tmpAction);
    tmpMenuItem.setIcon(null);
    assignMnemonic(tmpMenuItem, "FILE_PRINT");
    tools.put("FILE_PRINT", tmpAction);

    tmpAction =
        new W3DFilePrintPreviewAction(m_parentWindow, "FILE_PRINT_PREVIEW",
            "FILE_PRINT_PREVIEW_TOOLTIP");
    tmpMenuItem = add(tmpAction);
    tmpMenuItem.setIcon(null);
    assignMnemonic(tmpMenuItem, "FILE_PRINT_PREVIEW");

    tmpAction =
        new W3DFilePrintSetupAction(m_parentWindow, "FILE_PRINT_SETUP",
            "FILE_PRINT_SETUP_TOOLTIP");
    tmpMenuItem = add(tmpAction);
    tmpMenuItem.setIcon(null);
    assignMnemonic(tmpMenuItem, "FILE_PRINT_SETUP");

    // The mrj.version property is set by the Mac OS Java runtime, where quitting belongs to the
    // application menu; elsewhere Exit goes at the end of File.
    if (System.getProperty("mrj.version") == null) {
      addSeparator();

      JMenuItem jmi = add(new ExitAction("APP_EXIT", "APP_EXIT_TOOLTIP", 'Q'));
      jmi.setIcon(null);
      // Uses Util.assignMnemonic rather than this class's own helper.
      Util.assignMnemonic(jmi, "APP_EXIT");
    }
  }

  /**
   * Assigns mnemonic character to the specified menu item using the key.
   * 
   * @param tmpItem The menu item to assign mnemonic character to.
   * @param labelKey The label key used to lookup mnemonic character.
   */
  private void assignMnemonic(JMenuItem tmpItem, String labelKey) {
    // A key with no mnemonic in the resources leaves the item unchanged.
    Character mne = ResourceManager.getMnemonicChar(labelKey);
    if (mne != null) tmpItem.setMnemonic(mne.charValue());
  }

  public void destroy() {
    m_parentWindow = null;
    m_tools = null;
    m_fileSaveItem = null;

    // The listener must be removed before its reference is cleared, because the reference is
    // needed for removal.
    removeMenuListener(m_cacheFileMenuListener);
    m_cacheFileMenuListener = null;

    ui.uninstallUI(this);
    // Runs after uninstallUI, detaching every item this menu added.
    removeAll(); // remove all the attached JMenuItems.
  }

  /** Hash map of the components associated with this menu. */
  private HashMap<String, CACheAction> m_tools;

  /**
   * The Save menu item. It is kept as an instance member so it can be enabled/disabled based on
   * active child window events.
   */
  private JMenuItem m_fileSaveItem;
  
  /**
   * The Save All menu item. It is kept as an instance member so it can be enabled/disabled when
   * the menu is selected.
   */
  private JMenuItem m_fileSaveAllItem;

  /**
   * Menu item for MRU Projects
   */
  private JMenu m_fileMRUProjects;

  /**
   * Menu item for closing projects
   */
  private JMenuItem m_closeProjectItem;

  /**
   * The listener attached to this File menu.
   */
  private CACheFileMenuListener m_cacheFileMenuListener;
}
