/*
 * Builds the File menu of a 3D workspace window and keeps it current each time it opens. The
 * constructor fills the fixed items once through loadChildren, choosing them by viewer mode,
 * edition, demo license, the workbook flag and a system property, and puts some of their actions
 * into the caller's tools map. On every opening, a menu listener rebuilds the recent-projects and
 * recent-files submenus and places the latter just below Open. It also refreshes demo and viewer
 * enablement and hands the same event to a CACheFileMenuListener. destroy drops the references and
 * children.
 */
package com.welvitix.workspace.window3d.menus;

import com.welvitix.Edition;
import com.welvitix.Explorers.ui.ProjectMRUList;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.Util;
import com.welvitix.actions.CACheAction;
import com.welvitix.install.WELVITIXLicense;
import com.welvitix.workspace.MRUItems;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.ExitAction;
import com.welvitix.workspace.actions.NewObjectAction;
import com.welvitix.workspace.actions.OpenAction;
import com.welvitix.workspace.common.CACheFileMenuListener;
import com.welvitix.workspace.menus.WorkspaceMenu;
import com.welvitix.workspace.window3d.actions.W3DFileCloseAction;
import com.welvitix.workspace.window3d.actions.W3DFileExportAsAction;
import com.welvitix.workspace.window3d.actions.W3DFileExportAsCsvAction;
import com.welvitix.workspace.window3d.actions.W3DFilePrintAction;
import com.welvitix.workspace.window3d.actions.W3DFilePrintPreviewAction;
import com.welvitix.workspace.window3d.actions.W3DFilePrintSetupAction;
import com.welvitix.workspace.window3d.actions.W3DFileRunScriptAction;
import com.welvitix.workspace.window3d.actions.W3DFileSaveAction;
import com.welvitix.workspace.window3d.actions.W3DFileSaveAllAction;
import com.welvitix.workspace.window3d.actions.W3DFileSaveAsAction;
import com.welvitix.workspace.window3d.actions.W3DFileSaveImageAction;
import com.welvitix.workspace.window3d.actions.W3DFileSaveMovieAction;
import com.welvitix.workspace.workbook.actions.WSFileProjectCloseAction;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.util.HashMap;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Class provides the menu to access the <code>New</code>, <code>Open</code>, <code>Save</code>, <code>Save
 * As</code>, <code>Print</code>, and <code>Exit</code> options.
 *
 *
 */

public class W3DFileMenu extends WorkspaceMenu {

  private static final long serialVersionUID = 1L;

  /**
   * Caller's map, which loadChildren fills with the Open, Save, Save All and Print actions under
   * FILE_OPEN, FILE_SAVE, FILE_SAVE_ALL and FILE_PRINT; Save and Save All are put only outside
   * viewer mode.
   */
  private HashMap<String, CACheAction> m_tools;

  private JMenuItem m_fileOpenItem;

  private JMenuItem m_newObjectItem;

  /**
   * Null in viewer mode, because the save items are built only outside it.
   */
  private JMenuItem m_fileSaveItem;

  private JMenuItem m_fileSaveAllItem;

  /**
   * Null under a demo license, where no export items are built, so the menu listener checks for
   * null before enabling it.
   */
  private JMenuItem m_exportItem;

  /**
   * Replaced on each opening and left null in viewer mode or the JP edition.
   */
  private JMenu m_fileMRUProjects;

  private JMenu m_fileMRUItems;

  private JMenuItem m_closeProjectItem;

  private JMenuItem m_exportCswItem;

  /**
   * Read by loadChildren: true adds the CSV export item, false adds the image and movie items.
   */
  private boolean m_isWorkbookMenu;


  /**
   * Instantiates a new file menu.
   * 
   * @param parentWindow the parent window
   * @param labelKey the label key
   * @param tools the tools
   * @param isWorkbookMenu whether the menu belongs to a workbook window
   */
  public W3DFileMenu(final WorkspaceMainFrame parentWindow, final String labelKey,
      final HashMap<String, CACheAction> tools, final boolean isWorkbookMenu) {
    super(parentWindow, ResourceManager.getResource(labelKey));

    m_tools = tools;
    // Must be set before loadChildren runs, because it chooses which save and export items are
    // built; assigned later, the field would still read false there.
    m_isWorkbookMenu = isWorkbookMenu;

    loadChildren(m_tools);

    addMenuListener(new MenuListener() {
      @Override
      public void menuSelected(final MenuEvent e) {

        // The old submenu is removed before a new one is built, so repeated openings never stack
        // copies; the new one goes to index 0, above Close Project.
        if (!isViewerMode() && (WELVITIXPreferences.getEdition() != Edition.JP)) {
          if (m_fileMRUProjects != null) {
            remove(m_fileMRUProjects);
          }

          m_fileMRUProjects = new JMenu(ResourceManager.getResource("MRU_PROJECTS"));
          ProjectMRUList.addMenuItems(m_parentWindow, m_fileMRUProjects);
          insert(m_fileMRUProjects, 0);
        }

        // Same remove-then-rebuild pattern, so only one recent-files submenu is present, refilled
        // from MRUItems on each opening.
        if (m_fileMRUItems != null) {
          remove(m_fileMRUItems);
        }

        m_fileMRUItems = new JMenu(ResourceManager.getResource("MRU_FILES"));
        MRUItems.addMenuItems(m_fileMRUItems);

        // Open's index is read after the projects submenu was inserted. Outside viewer mode and JP
        // the order is projects, Close Project, separator, New, separator, Open, so Open is at 5
        // and recent files go to 6. In viewer mode Open is first, so they go to 1.
        final int mruItemsLocation = getFileOpenLocation() + 1;

        insert(m_fileMRUItems, mruItemsLocation);

        // The demo and viewer checks are repeated on each opening, not only in loadChildren, so
        // these items follow the current values.
        if (m_fileSaveAllItem != null) {
          m_fileSaveAllItem.setEnabled((!WELVITIXLicense.isDemoMode() && !isViewerMode()));
        }

        if (m_exportItem != null) {
          m_exportItem.setEnabled(!WELVITIXLicense.isDemoMode());
        }

        if (m_newObjectItem != null) {
          m_newObjectItem.setEnabled((!WELVITIXLicense.isDemoMode() && !isViewerMode()));
        }

        // A new listener is built on each opening around the current recent-files submenu and
        // given this event directly; depending on mode and edition, the save and close-project
        // items it receives may be null.
        final CACheFileMenuListener cacheFileMenuListener = new CACheFileMenuListener(
            m_parentWindow, m_fileOpenItem, m_fileMRUItems, m_fileSaveItem, m_closeProjectItem);
        cacheFileMenuListener.menuSelected(e);
      }

      @Override
      public void menuDeselected(final MenuEvent e) {}

      @Override
      public void menuCanceled(final MenuEvent e) {}
    });

    assignMnemonic(this, labelKey);
    addMouseOverActionHandlers();
  }

  /**
   * Method returns the location within the menu at which the "MRU_FILES" menu should be placed.
   * 
   * @return the file open location
   */
  private int getFileOpenLocation() {
    // Fallback index used when Open is not among the menu's components; if Open appeared twice,
    // the scan would keep the last match.
    int location = 5;

    final Component[]items = getMenuComponents();

    for (int i = 0; i < items.length; i++) {
      if (items[i] == m_fileOpenItem) {
        location = i;
      }
    }

    return location;
  }

  /**
   * Method loads the file menu items.
   * 
   */
  private void loadChildren(final HashMap<String, CACheAction> tools) {
    CACheAction tmpAction;
    JMenuItem tmpMenuItem;

    // Close Project and New exist only outside viewer mode, and Close Project is also omitted in
    // the JP edition; both choices shift Open's index.
    if (!isViewerMode()) {
      if (WELVITIXPreferences.getEdition() != Edition.JP) {
        tmpAction = new WSFileProjectCloseAction(m_parentWindow, "FILE_CLOSE_PROJECT",
            "FILE_CLOSE_PROJECT_TOOLTIP");
        m_closeProjectItem = add(tmpAction);
        m_closeProjectItem.setIcon(null);
        assignMnemonic(m_closeProjectItem, "FILE_CLOSE_PROJECT");
        addSeparator();
      }

      tmpAction = new NewObjectAction("FILE_NEW", null, null, "FILE_NEW_TOOLTIP");

      m_newObjectItem = add(tmpAction);
      m_newObjectItem.setIcon(null);
      assignMnemonic(m_newObjectItem, "FILE_NEW");
      addSeparator();
    }

    tmpAction = new OpenAction("Open.png", null, true);
    m_fileOpenItem = add(tmpAction);
    // Clears the icon on the menu item only, so the menu shows text while the action object stored
    // in tools keeps its own icon; the same applies to the other items.
    m_fileOpenItem.setIcon(null);

    // getMenuShortcutKeyMaskEx gives the platform's shortcut modifier, so this is Ctrl+O on most
    // systems and Command+O on macOS.
    m_fileOpenItem.setAccelerator(
        KeyStroke.getKeyStroke(KeyEvent.VK_O, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
    tools.put("FILE_OPEN", tmpAction);

    tmpAction = new W3DFileCloseAction(m_parentWindow, "FILE_CLOSE", "FILE_CLOSE_TOOLTIP", 'W');
    tmpMenuItem = add(tmpAction);
    tmpMenuItem.setIcon(null);
    assignMnemonic(tmpMenuItem, "FILE_CLOSE");
    addSeparator();

    if (!isViewerMode()) {
      tmpAction = new W3DFileSaveAction(m_parentWindow, "FILE_SAVE", "Save.png", null,
          "FILE_SAVE_TOOLTIP", 'S');
      m_fileSaveItem = add(tmpAction);
      m_fileSaveItem.setIcon(null);
      assignMnemonic(m_fileSaveItem, "FILE_SAVE");
      tools.put("FILE_SAVE", tmpAction);

      tmpAction = new W3DFileSaveAllAction(m_parentWindow, "FILE_SAVE_ALL", "FILE_SAVE_ALL_TOOLTIP");
      m_fileSaveAllItem = add(tmpAction);
      m_fileSaveAllItem.setIcon(null);
      tools.put("FILE_SAVE_ALL", tmpAction);

      tmpAction = new W3DFileSaveAsAction(m_parentWindow, "FILE_SAVE_AS", "FILE_SAVE_AS_TOOLTIP");
      tmpMenuItem = add(tmpAction);
      tmpMenuItem.setIcon(null);
      // Enablement is decided once, when the item is built; unlike Save All, it is not refreshed
      // when the menu opens.
      tmpMenuItem.setEnabled(!WELVITIXLicense.isDemoMode());
      assignMnemonic(tmpMenuItem, "FILE_SAVE_AS");
    }

    if (!m_isWorkbookMenu) {
      tmpAction = new W3DFileSaveImageAction(m_parentWindow, "FILE_SAVE_IMAGE", "Save.png", null,
          "FILE_SAVE_IMAGE_TOOLTIP");
      tmpMenuItem = add(tmpAction);
      tmpMenuItem.setIcon(null);
      assignMnemonic(tmpMenuItem, "FILE_SAVE_IMAGE");

      tmpAction = new W3DFileSaveMovieAction(m_parentWindow, "FILE_SAVE_MOVIE", "Save.png", null,
          "FILE_SAVE_MOVIE_TOOLTIP");
      tmpMenuItem = add(tmpAction);
      tmpMenuItem.setIcon(null);
    }

    // Under a demo license the whole export group is skipped, which leaves m_exportItem and
    // m_exportCswItem null.
    if (!WELVITIXLicense.isDemoMode()) {
      tmpAction = new W3DFileExportAsAction(m_parentWindow, "FILE_EXPORT_AS", "FILE_EXPORT_AS_TOOLTIP");

      m_exportItem = add(tmpAction);
      m_exportItem.setIcon(null);
      assignMnemonic(m_exportItem, "FILE_EXPORT_AS");

      if (m_isWorkbookMenu) {
        tmpAction = new W3DFileExportAsCsvAction(m_parentWindow, "FILE_EXPORT_AS_CSV", "FILE_EXPORT_AS_CSV_TOOLTIP");

        m_exportCswItem = add(tmpAction);
        m_exportCswItem.setIcon(null);
        assignMnemonic(m_exportCswItem, "FILE_EXPORT_AS_CSV");
      }
    }


    if (!isViewerMode()) {
      addSeparator();

      tmpAction = new W3DFileRunScriptAction(m_parentWindow, "Run script", null, null,
          "Run Python script");
      // Added as a ready-made JMenuItem rather than through add(Action), so, unlike the other
      // items, its icon is not cleared and no mnemonic is assigned.
      add(new JMenuItem(tmpAction));
    }

    addSeparator();

    tmpAction = new W3DFilePrintAction(m_parentWindow, "FILE_PRINT", "Print.png", null,
        "FILE_PRINT_TOOLTIP", 'P');
    tmpMenuItem = add(tmpAction);
    tmpMenuItem.setIcon(null);
    assignMnemonic(tmpMenuItem, "FILE_PRINT");
    tools.put("FILE_PRINT", tmpAction);

    tmpAction = new W3DFilePrintPreviewAction(m_parentWindow, "FILE_PRINT_PREVIEW",
        "FILE_PRINT_PREVIEW_TOOLTIP");
    tmpMenuItem = add(tmpAction);
    tmpMenuItem.setIcon(null);
    assignMnemonic(tmpMenuItem, "FILE_PRINT_PREVIEW");

    tmpAction = new W3DFilePrintSetupAction(m_parentWindow, "FILE_PRINT_SETUP",
        "FILE_PRINT_SETUP_TOOLTIP");
    tmpMenuItem = add(tmpAction);
    tmpMenuItem.setIcon(null);
    assignMnemonic(tmpMenuItem, "FILE_PRINT_SETUP");


    // The separator and the Exit item are added only when the mrj.version system property is
    // unset.
    if (System.getProperty("mrj.version") == null) {
      addSeparator();
      final JMenuItem jmi =
          add(new ExitAction("APP_EXIT", "APP_EXIT_TOOLTIP", 'Q'));
      jmi.setIcon(null);
      Util.assignMnemonic(jmi, "APP_EXIT");
    }

  }

  /**
   * Applies the mnemonic looked up for labelKey only when one is defined; a null lookup leaves the
   * item without a mnemonic.
   */
  private void assignMnemonic(final JMenuItem tmpItem, final String labelKey) {
    final Character mne = ResourceManager.getMnemonicChar(labelKey);

    if (mne != null) {
      tmpItem.setMnemonic(mne.charValue());
    }

  }

  /**
   * Call this only when the menu will not be opened again, since menuSelected passes
   * m_parentWindow on to other code and this method sets it to null.
   */
  public void destroy() {
    m_parentWindow = null;
    m_tools = null;
    m_fileSaveItem = null;

    ui.uninstallUI(this);
    removeAll();
  }

}
