/*
 * Builds the Edit menu of the 3D workspace window: it creates actions for clipboard work,
 * selection, a move-selected toggle and preference dialogs, and adds each one as an item whose
 * icon is removed and whose mnemonic comes from its resource key. The cut, copy, paste and
 * move-selected actions are also stored in the caller's tools map under their label keys. Each
 * time the menu opens, an anonymous listener sets which items are enabled. It checks whether the
 * active document's sample exists and has atoms, whether it has an MD box, whether the workspace
 * can paste, and whether the sample is write-locked. callDelete runs the delete action from
 * outside the menu, and destroy detaches listeners and clears references.
 */
package com.welvitix.workspace.window3d.menus;

import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.actions.CACheAction;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.Workspace3DView;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.menus.CACheEditMenu;
import com.welvitix.workspace.menus.CACheMenuListener;
import com.welvitix.workspace.menus.LayoutMenu;
import com.welvitix.workspace.window3d.actions.W3DEditCopyAction;
import com.welvitix.workspace.window3d.actions.W3DEditCutAction;
import com.welvitix.workspace.window3d.actions.W3DEditDeleteAction;
import com.welvitix.workspace.window3d.actions.W3DEditFindAction;
import com.welvitix.workspace.window3d.actions.W3DEditInvertSelectionAction;
import com.welvitix.workspace.window3d.actions.W3DEditKeyboardShortcutsAction;
import com.welvitix.workspace.window3d.actions.W3DEditMoveSelectedAction;
import com.welvitix.workspace.window3d.actions.W3DEditPasteAction;
import com.welvitix.workspace.window3d.actions.W3DEditPreferencesOpenGLAction;
import com.welvitix.workspace.window3d.actions.W3DEditPreferencesPathsAction;
import com.welvitix.workspace.window3d.actions.W3DEditSelectAllAction;
import com.welvitix.workspace.window3d.actions.W3DEditSelectBackboneAction;
import com.welvitix.workspace.window3d.actions.W3DEditSelectChainAction;
import com.welvitix.workspace.window3d.actions.W3DEditSelectLockedAtomsAction;
import com.welvitix.workspace.window3d.actions.W3DEditSelectNeighborsAction;
import com.welvitix.workspace.window3d.actions.W3DEditSelectRandomlyAction;
import com.welvitix.workspace.window3d.actions.W3DEditSelectWaterAction;
import com.welvitix.workspace.window3d.actions.W3DOptionsPeriodicTableSettingsAction;
import com.welvitix.workspace.window3d.actions.W3DOptionsResetStickyDialogsAction;
import com.welvitix.workspace.window3d.actions.W3DOptionsRotationSettingsAction;
import com.welvitix.workspace.window3d.actions.W3DOptionsSelectSimilarSettingsAction;
import com.welvitix.workspace.window3d.actions.W3DOptionsValenceSettingsAction;
import com.welvitix.workspace.window3d.actions.W3DViewColorPaletteAction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.HashMap;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * 
 * The Edit menu of the 3D workspace window
 * 
 */
public class W3DEditMenu extends CACheEditMenu
{
    private static final long serialVersionUID = 1L;

    /**
     * These item fields are filled by loadChildren and read by the menu listener on every open to
     * set their enabled or checked state.
     */
    private JMenuItem m_editCut;
    private JMenuItem m_editCopy;
    private JMenuItem m_editPaste;
    private JMenuItem m_editClear;
    private JCheckBoxMenuItem m_editMoveSelected;
    private JMenuItem m_editSelectWater;
    private JMenuItem m_editSelectLockedAtoms;
    private JMenuItem m_editSelectNeighbors;
    private JMenuItem m_editSelectBackbone;
    private JMenuItem m_editSelectChain;
    private JMenuItem m_editSelectRandom;
    private JMenuItem m_editFind;
    /**
     * Kept in a field, not in the tools map, so that callDelete can run the delete action
     * directly.
     */
    private CACheAction m_deleteAction;
    /**
     * Kept so that destroy can both destroy this listener and remove it from the menu.
     */
    private CACheMenuListener m_cacheMenuListener;

    /**
     * The tools map must be non-null, since loadChildren puts the cut, copy, paste and
     * move-selected actions into it. The listener can be registered before loadChildren has run
     * because it only reads the item fields when the menu is opened.
     */
    public W3DEditMenu(WorkspaceMainFrame parentWindow, String labelKey, HashMap<String, CACheAction> tools)
    {
        super(parentWindow, labelKey);
        this.addMenuListener(new MenuListener()
        {

            @Override
            public void menuCanceled(MenuEvent e)
            {
            }

            @Override
            public void menuDeselected(MenuEvent e)
            {
            }

            @Override
            public void menuSelected(MenuEvent e)
            {
                // The sample may be null. Both the enable branch and the lock check below test for
                // null before using it.
                ChemicalSampleDocument csDocument = m_parentWindow.getActiveChemicalSampleDocument();
                ChemicalSample chemicalSample = csDocument.getChemicalSample();
                // Items that act on atoms are enabled only when there is a sample and it holds
                // atoms; otherwise the else branch disables all of them.
                if (chemicalSample != null && chemicalSample.atomsPresent())
                {
                    m_editCut.setEnabled(true);
                    m_editCopy.setEnabled(true);
                    m_editClear.setEnabled(true);
                    m_editMoveSelected.setEnabled(true);
                    m_editSelectWater.setEnabled(true);
                    m_editSelectLockedAtoms.setEnabled(true);
                    m_editSelectNeighbors.setEnabled(true);
                    m_editSelectBackbone.setEnabled(true);
                    m_editSelectChain.setEnabled(true);
                    // Random selection also needs an MD box. A sample with atoms but no MD box
                    // gets every atom item enabled except this one.
                    m_editSelectRandom.setEnabled(chemicalSample.getMDBox() != null);
                    m_editFind.setEnabled(true);

                    // The checkmark mirrors the active view's manipulate-selected flag. The cast
                    // requires that view to be a Workspace3DView, and the item is shown unchecked
                    // when there is no active view.
                    if (m_parentWindow.getActiveChemicalSampleView() != null)
                    {
                        m_editMoveSelected
                                .setSelected(((Workspace3DView) m_parentWindow.getActiveChemicalSampleView())
                                        .isManipulateSelected());
                    }
                    else
                    {
                        m_editMoveSelected.setSelected(false);
                    }
                }
                else
                {
                    // Paste is not in this list because its state is decided separately below.
                    m_editCut.setEnabled(false);
                    m_editCopy.setEnabled(false);
                    m_editClear.setEnabled(false);
                    m_editMoveSelected.setEnabled(false);
                    m_editSelectWater.setEnabled(false);
                    m_editSelectLockedAtoms.setEnabled(false);
                    m_editSelectNeighbors.setEnabled(false);
                    m_editSelectBackbone.setEnabled(false);
                    m_editSelectChain.setEnabled(false);
                    m_editSelectRandom.setEnabled(false);
                    m_editFind.setEnabled(false);
                }

                // Paste depends only on Workspace.canPaste, so it can be enabled even when the
                // sample is null or empty.
                if (Workspace.canPaste())
                {
                    m_editPaste.setEnabled(true);
                }
                else
                {
                    m_editPaste.setEnabled(false);
                }

                // This runs after the enabling above, so a write lock overrides it for any
                // top-level item whose CACheAction is flagged disable-when-locked. Items inside
                // the Select and Preferences submenus are not visited.
                if (chemicalSample != null && chemicalSample.isWriteLocked())
                {
                    JMenu source = (JMenu) e.getSource();

                    int menuCount = source.getItemCount();
                    for (int i = 0; i < menuCount; i++)
                    {
                        // JMenu.getItem returns null for separators, which is why the null check
                        // follows.
                        JMenuItem current = source.getItem(i);

                        if (current != null)
                        {
                            Action a = current.getAction();
                            if (a instanceof CACheAction)
                            {
                                CACheAction ca = (CACheAction) a;
                                if (ca.isDisableWhenLocked())
                                {
                                    current.setEnabled(false);
                                }
                            }
                        }
                    }
                }
            }
        });

        // Fills the item fields that the menu listener reads.
        loadChildren(tools);
        // Gives the Edit menu itself a mnemonic from the same label key used for its title.
        assignMnemonic(this, labelKey);
        m_cacheMenuListener = new CACheMenuListener(m_parentWindow);
        this.addMenuListener(m_cacheMenuListener);
        addMouseOverActionHandlers();
    }

    /**
     * The order of the add calls sets the menu layout: Cut, Copy, Paste, Delete, separator, Select
     * submenu, Select All, Invert Selection, Find, separator, Move Selected checkbox, separator,
     * Preferences submenu.
     */
    private void loadChildren(HashMap<String, CACheAction> tools)
    {
        CACheAction tmpAction;
        JMenuItem tmpMenuItem;
        tmpAction =
                new W3DEditCutAction(m_parentWindow, "EDIT_CUT", "Cut.png", null, "EDIT_CUT_TOOLTIP",
                        (char) KeyEvent.VK_X);
        // Cut is the only action in this menu flagged here to be disabled when the sample is
        // write-locked.
        tmpAction.setDisableWhenLocked(true);
        m_editCut = this.add(tmpAction);
        // The item takes its icon from the action, so it is cleared to show text only while the
        // action keeps its icon.
        m_editCut.setIcon(null);
        assignMnemonic(m_editCut, "EDIT_CUT");
        // Registered under the same key as its label, so other code can look up this exact action
        // instance.
        tools.put("EDIT_CUT", tmpAction);

        tmpAction =
                new W3DEditCopyAction(m_parentWindow, "EDIT_COPY", "Copy.png", null, "EDIT_COPY_TOOLTIP",
                        (char) KeyEvent.VK_C);
        m_editCopy = this.add(tmpAction);
        m_editCopy.setIcon(null);
        assignMnemonic(m_editCopy, "EDIT_COPY");
        tools.put("EDIT_COPY", tmpAction);

        tmpAction =
                new W3DEditPasteAction(m_parentWindow, "EDIT_PASTE", "Paste.png", null, "EDIT_PASTE_TOOLTIP",
                        (char) KeyEvent.VK_V);
        m_editPaste = this.add(tmpAction);
        m_editPaste.setIcon(null);
        assignMnemonic(m_editPaste, "EDIT_PASTE");
        tools.put("EDIT_PASTE", tmpAction);

        // The delete action is built without an icon name or accelerator character, unlike cut,
        // copy and paste.
        m_deleteAction = new W3DEditDeleteAction(m_parentWindow, "EDIT_CLEAR", "EDIT_CLEAR_TOOLTIP");
        m_editClear = this.add(m_deleteAction);
        m_editClear.setIcon(null);
        assignMnemonic(m_editClear, "EDIT_CLEAR");
        this.addSeparator();

        // A submenu with its label from resources. Its items are still enabled or disabled by the
        // listener through their fields.
        final JMenu selectMenu = new JMenu(ResourceManager.getResource("EDIT_SELECT"));

        tmpAction =
                new W3DEditSelectLockedAtomsAction(m_parentWindow, "EDIT_SELECTLOCKEDATOMS",
                        "EDIT_SELECTLOCKEDATOMS_TOOLTIP");
        m_editSelectLockedAtoms = selectMenu.add(tmpAction);
        m_editSelectLockedAtoms.setIcon(null);
        assignMnemonic(m_editSelectLockedAtoms, "EDIT_SELECTLOCKEDATOMS");

        tmpAction =
                new W3DEditSelectNeighborsAction(m_parentWindow, "EDIT_SELECT_NEIGHBORS",
                        "EDIT_SELECT_NEIGHBORS_TOOLTIP");
        m_editSelectNeighbors = selectMenu.add(tmpAction);
        m_editSelectNeighbors.setIcon(null);
        assignMnemonic(m_editSelectNeighbors, "EDIT_SELECT_NEIGHBORS");

        tmpAction =
                new W3DEditSelectBackboneAction(m_parentWindow, "EDIT_SELECT_BACKBONE",
                        "EDIT_SELECT_BACKBONE_TOOLTIP");
        m_editSelectBackbone = selectMenu.add(tmpAction);
        m_editSelectBackbone.setIcon(null);
        assignMnemonic(m_editSelectBackbone, "EDIT_SELECT_BACKBONE");

        tmpAction =
                new W3DEditSelectChainAction(m_parentWindow, "EDIT_SELECT_CHAIN", "EDIT_SELECT_CHAIN_TOOLTIP");
        m_editSelectChain = selectMenu.add(tmpAction);
        m_editSelectChain.setIcon(null);
        assignMnemonic(m_editSelectChain, "EDIT_SELECT_CHAIN");

        tmpAction =
                new W3DEditSelectWaterAction(m_parentWindow, "EDIT_SELECT_WATER", "EDIT_SELECT_WATER_TOOLTIP");
        m_editSelectWater = selectMenu.add(tmpAction);
        m_editSelectWater.setIcon(null);
        assignMnemonic(m_editSelectWater, "EDIT_SELECT_WATER");

        // Besides the atom check, the listener enables this item only when the sample has an MD
        // box.
        tmpAction =
                new W3DEditSelectRandomlyAction(m_parentWindow, "EDIT_SELECT_RANDOMLY",
                        "EDIT_SELECT_RANDOMLY_TOOLTIP");
        m_editSelectRandom = selectMenu.add(tmpAction);
        m_editSelectRandom.setIcon(null);
        assignMnemonic(m_editSelectRandom, "EDIT_SELECT_RANDOMLY");

        this.add(selectMenu);

        // Select All and Invert Selection are not kept in fields, so the menu listener never
        // changes their enabled state.
        tmpAction =
                new W3DEditSelectAllAction(m_parentWindow, "EDIT_SELECTALL", "EDIT_SELECTALL_TOOLTIP",
                        (char) KeyEvent.VK_A);
        tmpMenuItem = this.add(tmpAction);
        tmpMenuItem.setIcon(null);
        assignMnemonic(tmpMenuItem, "EDIT_SELECTALL");

        tmpAction =
                new W3DEditInvertSelectionAction(m_parentWindow, "EDIT_INVERT_SELECTION", "EDIT_INVERT_SELECTION_TOOLTIP");
        tmpMenuItem = this.add(tmpAction);
        tmpMenuItem.setIcon(null);
        assignMnemonic(tmpMenuItem, "EDIT_INVERT_SELECTION");

        tmpAction = new W3DEditFindAction(m_parentWindow, "EDIT_FIND", "EDIT_FIND_TOOLTIP");
        m_editFind = this.add(tmpAction);
        m_editFind.setIcon(null);
        assignMnemonic(m_editFind, "EDIT_FIND");

        this.addSeparator();

        tmpAction =
                new W3DEditMoveSelectedAction(m_parentWindow, "EDIT_SELECTED_ONLY", "MoveSelectedAtoms.png", null,
                        "EDIT_MOVE_SELECTED_TOOLTIP", (char) KeyEvent.VK_T);
        // Wrapped in a JCheckBoxMenuItem so it can show a checkmark, which the menu listener syncs
        // with the active view on each open.
        m_editMoveSelected = new JCheckBoxMenuItem(tmpAction);
        m_editMoveSelected.setIcon(null);
        this.add(m_editMoveSelected);
        assignMnemonic(m_editMoveSelected, "EDIT_SELECTED_ONLY");
        // Registered in tools like cut, copy and paste, under its label key.
        tools.put("EDIT_SELECTED_ONLY", tmpAction);

        this.addSeparator();

        final JMenu preferencesMenu = new JMenu(ResourceManager.getResource("EDIT_PREFERENCES"));

        tmpAction =
                new W3DOptionsPeriodicTableSettingsAction(m_parentWindow, "OPTIONS_BEAUTIFYSETTINGS",
                        "OPTIONS_BEAUTIFYSETTINGS_TOOLTIP");
        tmpMenuItem = preferencesMenu.add(tmpAction);
        tmpMenuItem.setIcon(null);
        assignMnemonic(tmpMenuItem, "OPTIONS_BEAUTIFYSETTINGS");

        tmpAction =
                new W3DOptionsSelectSimilarSettingsAction(m_parentWindow, "OPTIONS_SELECT_SIMILAR",
                        "OPTIONS_SELECT_SIMILAR_TOOLTIP");
        tmpMenuItem = preferencesMenu.add(tmpAction);
        tmpMenuItem.setIcon(null);
        assignMnemonic(tmpMenuItem, "OPTIONS_SELECT_SIMILAR");

        tmpAction =
                new W3DOptionsRotationSettingsAction(m_parentWindow, "OPTIONS_TRACKBALLSETTINGS",
                        "OPTIONS_TRACKBALLSETTINGS_TOOLTIP");
        tmpMenuItem = preferencesMenu.add(tmpAction);
        tmpMenuItem.setIcon(null);
        assignMnemonic(tmpMenuItem, "OPTIONS_TRACKBALLSETTINGS");

        tmpAction =
                new W3DEditPreferencesOpenGLAction(m_parentWindow, "EDIT_OPENGL_PREFERENCES",
                        "EDIT_OPENGL_PREFERENCES_TOOLTIP");
        tmpMenuItem = preferencesMenu.add(tmpAction);
        tmpMenuItem.setIcon(null);
        assignMnemonic(tmpMenuItem, "EDIT_OPENGL_PREFERENCES");

        tmpAction =
                new W3DOptionsValenceSettingsAction(m_parentWindow, "OPTIONS_OTHERSETTINGS",
                        "OPTIONS_OTHERSETTINGS_TOOLTIP");
        tmpMenuItem = preferencesMenu.add(tmpAction);
        tmpMenuItem.setIcon(null);
        assignMnemonic(tmpMenuItem, "OPTIONS_OTHERSETTINGS");

        tmpAction =
                new W3DEditPreferencesPathsAction(m_parentWindow, "EDIT_PATHS_PREFERENCES",
                        "EDIT_PATHS_PREFERENCES_TOOLTIP");
        tmpMenuItem = preferencesMenu.add(tmpAction);
        tmpMenuItem.setIcon(null);
        assignMnemonic(tmpMenuItem, "EDIT_PATHS_PREFERENCES");

        tmpAction = new W3DViewColorPaletteAction(m_parentWindow, "VIEW_COLOR", "VIEW_COLOR_TOOLTIP");
        tmpMenuItem = preferencesMenu.add(tmpAction);
        tmpMenuItem.setIcon(null);
        assignMnemonic(tmpMenuItem, "VIEW_COLOR");

        // The layout options appear as a nested submenu inside Preferences.
        preferencesMenu.add(new LayoutMenu());

        // Unlike the other actions, this one is built without the parent window.
        tmpAction = new W3DOptionsResetStickyDialogsAction("OPTIONS_HIDDENDIALOGS", "OPTIONS_HIDDENDIALOGS_TOOLTIP");
        tmpMenuItem = preferencesMenu.add(tmpAction);
        tmpMenuItem.setIcon(null);
        assignMnemonic(tmpMenuItem, "OPTIONS_HIDDENDIALOGS");

        tmpAction =
                new W3DEditKeyboardShortcutsAction(m_parentWindow, "EDIT_KEYBOARD_SHORTCUTS",
                        "EDIT_KEYBOARD_SHORTCUTS_TOOLTIP");
        tmpMenuItem = preferencesMenu.add(tmpAction);

        // The initial check state is read from the preference once, when the menu is built. Later
        // opens do not re-read it.
        final JCheckBoxMenuItem autoBeautifyMenuItem =
                new JCheckBoxMenuItem(ResourceManager.getResource("BEAUTIFY_AUTO"),
                        WELVITIXPreferences.isAutoSproutToolEnabled() == true);
        autoBeautifyMenuItem.setToolTipText(ResourceManager.getResource("BEAUTIFY_AUTO_TOOLTIP"));
        preferencesMenu.add(autoBeautifyMenuItem);
        autoBeautifyMenuItem.setIcon(null);
        assignMnemonic(autoBeautifyMenuItem, "BEAUTIFY_AUTO");

        autoBeautifyMenuItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Each toggle writes the new check state straight back to the preference.
                WELVITIXPreferences.setAutoSproutToolEnabled(autoBeautifyMenuItem.isSelected() == true);
            }
        });

        this.add(preferencesMenu);
    }

    @Override
    protected void assignMnemonic(JMenuItem tmpItem, String labelKey)
    {
        // A mnemonic is set only when the resource defines one; otherwise the item is left without
        // one.
        Character mne = ResourceManager.getMnemonicChar(labelKey);
        if (mne != null)
        {
            tmpItem.setMnemonic(mne);
        }
    }

    /**
     * Lets other code trigger Delete. It runs only while the delete action is enabled, so it
     * follows the same state the action carries. The event has the parent window as source, id 0,
     * and the localized Delete label as its command string.
     */
    public void callDelete()
    {
        if (m_deleteAction.isEnabled())
        {
            m_deleteAction.actionPerformed(new ActionEvent(m_parentWindow, 0,
                    ResourceManager.getResource("EDIT_CLEAR")));
        }
    }

    /**
     * Tears down the menu. The parent window and item fields are cleared, so the menu must not be
     * opened or used after this.
     */
    public void destroy()
    {
        super.destroy();
        // The listener is destroyed before it is removed from the menu and its field is cleared.
        if (m_cacheMenuListener != null)
        {
            m_cacheMenuListener.destroy();
        }
        // The anonymous menu listener reads m_parentWindow, so opening the menu after this point
        // would fail.
        m_parentWindow = null;
        removeMenuListener(m_cacheMenuListener);
        m_cacheMenuListener = null;
        m_deleteAction = null;
        m_editClear = null;
        m_editCopy = null;
        m_editCut = null;
        m_editFind = null;
        m_editMoveSelected = null;
        m_editPaste = null;
        m_editSelectBackbone = null;
        m_editSelectChain = null;
        m_editSelectLockedAtoms = null;
        m_editSelectNeighbors = null;
        m_editSelectWater = null;
        // Uninstalls the menu's look-and-feel delegate before all child items are removed.
        ui.uninstallUI(this);
        this.removeAll();
    }
}
