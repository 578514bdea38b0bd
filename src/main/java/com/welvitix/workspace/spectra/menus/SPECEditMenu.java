/*
 * Builds the spectra window's Edit menu with cut, copy, paste, clear, duplicate and select all,
 * using the 3D window's actions wherever spectra has none of its own. Cut, copy and paste are also
 * added to the shared toolbar. Cut, paste and duplicate start disabled. The constructor loads the
 * items first, then sets the menu's own mnemonic, the toolbar separator and the mouse-over
 * handlers.
 */
package com.welvitix.workspace.spectra.menus;

import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.menus.CACheEditMenu;
import com.welvitix.workspace.spectra.actions.SPECEditCopyAction;
import com.welvitix.workspace.spectra.actions.SPECEditSelectAllAction;
import com.welvitix.workspace.window3d.actions.W3DEditCutAction;
import com.welvitix.workspace.window3d.actions.W3DEditDeleteAction;
import com.welvitix.workspace.window3d.actions.W3DEditDuplicateAction;
import com.welvitix.workspace.window3d.actions.W3DEditPasteAction;

import javax.swing.JMenuItem;
import javax.swing.JToolBar;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** Implements top level menu |spectra window|Edit|. */
public class SPECEditMenu extends CACheEditMenu {
  private static Logger m_log = LogManager.getLogger(SPECEditMenu.class);

  /** The main frame this menu is attached to. */
  private WorkspaceMainFrame m_parentWindow;

  /**
   * Creates a new instance of class SPECEditMenu.
   */
  public SPECEditMenu(WorkspaceMainFrame parentWindow, String label, JToolBar tools) {
    super(parentWindow, label);
    // The field must be set before loadChildren, because every action built there takes
    // m_parentWindow; super() does not fill this subclass field.
    m_parentWindow = parentWindow;
    loadChildren(tools);
    assignMnemonic(this, label);
    // Closes the group of the three toolbar buttons added by loadChildren.
    tools.addSeparator();

    addMouseOverActionHandlers();
  }

  /**
   * Loads the children of Edit menu (each of the menu item) onto this menu.
   * 
   * @param tools The tool bar to add actions to.
   */
  private void loadChildren(JToolBar tools) {
    m_log.trace("loadChildren() --> Start");

    CACheAction tmpAction =
        new W3DEditCutAction(
            m_parentWindow, "EDIT_CUT", "Cut.png", null, "EDIT_CUT_TOOLTIP", 'X');
    // Disabling goes through the action, so the menu item and the toolbar button share that state.
    // Swing items track their action's enabled property, so calling it before add() here and after
    // add() for paste gives the same result.
    tmpAction.setEnabled(false);
    JMenuItem tmpMenuItem = add(tmpAction);
    // Only the menu item loses its icon. The toolbar button created from the same action by
    // tools.add keeps whatever icon the action carries.
    tmpMenuItem.setIcon(null);
    assignMnemonic(tmpMenuItem, "EDIT_CUT");
    tools.add(tmpAction);

    tmpAction =
        new SPECEditCopyAction(
            m_parentWindow, "EDIT_COPY", "Copy.png", null, "EDIT_COPY_TOOLTIP", 'C');
    tmpMenuItem = add(tmpAction);
    tmpMenuItem.setIcon(null);
    assignMnemonic(tmpMenuItem, "EDIT_COPY");
    tools.add(tmpAction);

    tmpAction =
        new W3DEditPasteAction(
            m_parentWindow, "EDIT_PASTE", "Paste.png", null, "EDIT_PASTE_TOOLTIP", 'V');
    tmpMenuItem = add(tmpAction);
    tmpAction.setEnabled(false);
    tmpMenuItem.setIcon(null);
    assignMnemonic(tmpMenuItem, "EDIT_PASTE");
    tools.add(tmpAction);

    addSeparator();

    // Clear, duplicate and select all go only into the menu, not onto the toolbar.
    tmpAction = new W3DEditDeleteAction(m_parentWindow, "EDIT_CLEAR", "EDIT_CLEAR_TOOLTIP");
    tmpMenuItem = add(tmpAction);
    tmpMenuItem.setIcon(null);
    assignMnemonic(tmpMenuItem, "EDIT_CLEAR");

    /* ********** EditDuplicateAction ********** */
    tmpAction =
        new W3DEditDuplicateAction(
            m_parentWindow, "EDIT_DUPLICATE", "EDIT_DUPLICATE_TOOLTIP", 'D');
    tmpMenuItem = add(tmpAction);
    tmpAction.setEnabled(false);
    tmpMenuItem.setIcon(null);
    assignMnemonic(tmpMenuItem, "EDIT_DUPLICATE");

    addSeparator();

    /* ********** SPECEditSelectAllAction ********** */
    tmpAction =
        new SPECEditSelectAllAction(
            m_parentWindow, "EDIT_SELECTALL", "EDIT_SELECTALL_TOOLTIP", 'A');
    tmpMenuItem = add(tmpAction);
    tmpMenuItem.setIcon(null);
    assignMnemonic(tmpMenuItem, "EDIT_SELECTALL");

    m_log.trace("loadChildren() --> End");
  }

  @Override
  protected void assignMnemonic(JMenuItem tmpItem, String key) {
    // For a key with no mnemonic the lookup gives null, and the item is then left unchanged
    // instead of failing.
    Character mne = ResourceManager.getMnemonicChar(key);
    if (mne != null) tmpItem.setMnemonic(mne.charValue());
  }

}
