/*
 * Builds the Edit menu for a project window and changes its items each time the menu opens,
 * according to the kind of component in the window's active tab. The constructor records the
 * project's document subtype and then fills the menu once through loadChildren, which creates one
 * action per item and adds a MenuListener. On each open, that listener either puts back the
 * workbook actions and enables items from the current worksheet selection, or swaps in a note
 * editor's own text actions. For any other tab it disables most items, and it keeps Copy only for
 * a scatter plot. The private helpers re-read the active tab from the Workspace singleton on every
 * call.
 */
package com.welvitix.workspace.chemicalspreadsheet.project.menus;

import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.chemicalspreadsheet.PLNote;
import com.welvitix.workspace.chemicalspreadsheet.ProjectLeaderDocument;
import com.welvitix.workspace.chemicalspreadsheet.ScatterPlot;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.ScatterPlotCopyAction;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBEditAssignParentAction;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBEditClearAction;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBEditCompressAction;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBEditCopyAction;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBEditCutAction;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBEditDeleteAction;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBEditDeleteSheetAction;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBEditExpandColumnInNewTabAction;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBEditInsertAction;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBEditInsertMDAnalysesAction;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBEditInsertNoteAction;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBEditInsertSheetAction;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBEditMoveSheetAction;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBEditPasteAction;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBEditRenameSheetAction;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBEditSelectAllAction;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBEditSplitDataAction;
import com.welvitix.workspace.chemicalspreadsheet.table.Column;
import com.welvitix.workspace.chemicalspreadsheet.workbook.PLWorksheet;
import com.welvitix.workspace.menus.CACheEditMenu;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.HashMap;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This menu pops down all the edit options in 'workbook' windows. When the
 * menu is opened, its items are adapted to the active tab of the active
 * project window (worksheet, note or other).
 */
public class WBEditMenu extends CACheEditMenu {
    /**
     * Only trace messages at the start and end of loadChildren are logged through this logger.
     */
    private static final Logger m_log = LogManager
            .getLogger(WBEditMenu.class);
    /**
     * Frame passed to every workbook action built in loadChildren. destroy sets it to null, but
     * the actions already hold the reference they were given.
     */
    protected WorkspaceMainFrame m_parentWindow;
    /**
     * Subtype of the project window passed to the constructor. It decides once, at build time,
     * whether the MD analyses item is added.
     */
    private ProjectLeaderDocument.SubType documentSubType;

    /**
     * The superclass is given the workspace's main frame, not the parentWindow argument. The label
     * key is resolved twice: through getResource for the menu text and through assignMnemonic for
     * the mnemonic.
     */
    public WBEditMenu(WorkspaceMainFrame parentWindow,
            ProjectWindow projectWindow,
            String labelKey, HashMap<String, CACheAction> tools) {
        super(Workspace.getInstance().getMainFrame(),
                ResourceManager.getResource(labelKey));
        m_parentWindow = parentWindow;
        documentSubType = projectWindow.getSubType();
        // Must follow the assignment of documentSubType, because loadChildren reads it to choose
        // whether to add the MD analyses item.
        loadChildren(tools);
        assignMnemonic(this, labelKey);
    }

    /**
     * Adds the items in a fixed order, with separators marking the groups: clipboard, select all,
     * row and column edits, expand column, sheet create and delete, then sheet tools. The local
     * item variables are captured by the anonymous listener at the end, so each must be assigned
     * only once.
     */
    protected void loadChildren(HashMap<String, CACheAction> tools) {
        m_log.trace("loadChildren() --> Start");
        // Cut
        CACheAction cutAction = new WBEditCutAction(m_parentWindow,
                "WBEDITCUT", "WBEDITCUT_TOOLTIP", 'X');
        JMenuItem cutMenuItem = add(cutAction);
        // The icon is removed so the menu shows text only, even though the same action can carry
        // an icon elsewhere.
        cutMenuItem.setIcon(null);
        assignMnemonic(cutMenuItem, "WBEDITCUT");
        // Copy
        CACheAction copyAction = new WBEditCopyAction(m_parentWindow,
                "WBEDITCOPY", "WBEDITCOPY_TOOLTIP", 'C');
        JMenuItem copyMenuItem = add(copyAction);
        copyMenuItem.setIcon(null);
        assignMnemonic(copyMenuItem, "WBEDITCOPY");
        // Copy Scatter Plot
        ScatterPlotCopyAction scatterPlotCopyAction = new ScatterPlotCopyAction(
                null, "WBEDITCOPY",
                "WBEDITCOPY_TOOLTIP", 'C');
        // Paste
        CACheAction pasteAction = new WBEditPasteAction(m_parentWindow,
                "WBEDITPASTE", "WBEDITPASTE_TOOLTIP", 'V');
        JMenuItem pasteMenuItem = add(pasteAction);
        pasteMenuItem.setIcon(null);
        assignMnemonic(pasteMenuItem, "WBEDITPASTE");
        // Clear
        CACheAction clearAction = new WBEditClearAction(m_parentWindow,
                "WBEDITCLEAR", "WBEDITCLEAR_TOOLTIP", KeyEvent.VK_DELETE);
        JMenuItem clearMenuItem = add(clearAction);
        clearMenuItem.setIcon(null);
        assignMnemonic(clearMenuItem, "WBEDITCLEAR");
        // Separators are placed only at build time; hiding or disabling items later does not move
        // them.
        addSeparator();
        // Select All
        CACheAction selectAllAction = new WBEditSelectAllAction(
                m_parentWindow, "WBEDITSELECTALL", "WBEDITSELECTALL_TOOLTIP",
                'A');
        JMenuItem selectAllMenuItem = add(selectAllAction);
        selectAllMenuItem.setIcon(null);
        assignMnemonic(selectAllMenuItem, "WBEDITSELECTALL");
        addSeparator();
        // Delete Row or Delete Column
        CACheAction deleteAction = new WBEditDeleteAction(m_parentWindow,
                "WBEDITDELETE", "WBEDITDELETE_TOOLTIP");
        JMenuItem deleteMenuItem = add(deleteAction);
        deleteMenuItem.setIcon(null);
        assignMnemonic(deleteMenuItem, "WBEDITDELETE");
        // Insert Column or Row
        CACheAction insertAction = new WBEditInsertAction(m_parentWindow,
                "WBEDITINSERT", "WBEDITINSERT_TOOLTIP");
        JMenuItem insertMenuItem = add(insertAction);
        insertMenuItem.setIcon(null);
        assignMnemonic(insertMenuItem, "WBEDITINSERT");
        // This is checked only here, so a menu built for any other subtype never contains the MD
        // analyses item, whatever tab is active later.
        if (this.documentSubType == ProjectLeaderDocument.SubType.MD_SPREADSHEET) {
            CACheAction insertAnalysesAction = new WBEditInsertMDAnalysesAction(
                    m_parentWindow,
                    "WBEDITINSERTMDANALYSES",
                    "WBEDITINSERTMDANALYSES_TOOLTIP");
            add(insertAnalysesAction);
        }
        addSeparator();
        // Expand Column in New Tab
        CACheAction tmpAction = new WBEditExpandColumnInNewTabAction(
                m_parentWindow,
                Workspace.getInstance().getActiveProjectWindow(),
                "WBEDITEXPANDCOLUMN", "WBEDITEXPANDCOLUMN_TOOLTIP");
        JMenuItem expandColumnMenuItem = add(tmpAction);
        expandColumnMenuItem.setIcon(null);
        assignMnemonic(expandColumnMenuItem, "WBEDITEXPANDCOLUMN");
        addSeparator();
        // Insert Sheet
        tmpAction = new WBEditInsertSheetAction(m_parentWindow,
                Workspace.getInstance().getActiveProjectWindow(),
                "WBEDITINSERTSHEET", "WBEDITINSERTSHEET_TOOLTIP");
        JMenuItem insertSheetMenuItem = add(tmpAction);
        insertSheetMenuItem.setIcon(null);
        assignMnemonic(insertSheetMenuItem, "WBEDITINSERTSHEET");
        // Insert Note
        tmpAction = new WBEditInsertNoteAction(m_parentWindow,
                Workspace.getInstance().getActiveProjectWindow(),
                "WBEDITINSERTNOTE", "WBEDITINSERTNOTE_TOOLTIP");
        JMenuItem insertNoteMenuItem = add(tmpAction);
        insertNoteMenuItem.setIcon(null);
        assignMnemonic(insertNoteMenuItem, "WBEDITINSERTNOTE");
        addSeparator();
        // Delete Sheet
        tmpAction = new WBEditDeleteSheetAction(m_parentWindow,
                Workspace.getInstance().getActiveProjectWindow(),
                "WBEDITDELETESHEET", "WBEDITDELETESHEET_TOOLTIP");
        JMenuItem deleteSheetMenuItem = add(tmpAction);
        deleteSheetMenuItem.setIcon(null);
        assignMnemonic(deleteSheetMenuItem, "WBEDITDELETESHEET");
        // Rename Sheet
        tmpAction = new WBEditRenameSheetAction(m_parentWindow,
                Workspace.getInstance().getActiveProjectWindow(),
                "WBEDITRENAMESHEET", "WBEDITRENAMESHEET_TOOLTIP");
        JMenuItem tmpMenuItem = add(tmpAction);
        tmpMenuItem.setIcon(null);
        assignMnemonic(tmpMenuItem, "WBEDITRENAMESHEET");
        // Move Sheet
        tmpAction = new WBEditMoveSheetAction(m_parentWindow,
                Workspace.getInstance().getActiveProjectWindow(),
                "WBEDITMOVESHEET", "WBEDITMOVESHEET_TOOLTIP");
        tmpMenuItem = add(tmpAction);
        tmpMenuItem.setIcon(null);
        assignMnemonic(tmpMenuItem, "WBEDITMOVESHEET");
        addSeparator();
        // Compress Sheet
        tmpAction = new WBEditCompressAction(m_parentWindow,
                Workspace.getInstance().getActiveProjectWindow(),
                "WBEDITCOMPRESS", "WBEDITCOMPRESS_TOOLTIP");
        JMenuItem compress = add(tmpAction);
        compress.setIcon(null);
        assignMnemonic(compress, "WBEDITCOMPRESS");
        // Assign Parent
        tmpAction = new WBEditAssignParentAction(m_parentWindow,
                Workspace.getInstance().getActiveProjectWindow(),
                "WBEDITASSIGNPARENT", "WBEDITASSIGNPARENT_TOOLTIP");
        JMenuItem assignParent = add(tmpAction);
        assignParent.setIcon(null);
        assignMnemonic(assignParent, "WBEDITASSIGNPARENT");
        // Split Data
        tmpAction = new WBEditSplitDataAction(m_parentWindow,
                Workspace.getInstance().getActiveProjectWindow(),
                "WBEDITSPLITDATA", "WBEDITSPLITDATA_TOOLTIP");
        JMenuItem splitData = add(tmpAction);
        splitData.setIcon(null);
        // Runs on every open of the menu, so item states always match the tab active at that
        // moment rather than at construction time. The scatter plot copy action created above is
        // not added as an item. It is only attached to the Copy item here, when a scatter plot tab
        // is active.
        addMenuListener(new MenuListener() {
            public void menuCanceled(MenuEvent e) {

            }

            public void menuDeselected(MenuEvent e) {

            }

            public void menuSelected(MenuEvent e) {
                Component c = Workspace.getInstance().getActiveProjectWindow()
                        .getActiveTab();
                // Worksheet branch. Items take their enabled state from the worksheet's current
                // selection, read through the helper methods below.
                if (c instanceof PLWorksheet) {
                    compress.setEnabled(true);
                    // A null label means no whole column or row is selected, so the Delete item is
                    // hidden rather than disabled.
                    String deleteLabel = getDeleteLabel();
                    if (deleteLabel == null) {
                        deleteMenuItem.setVisible(false);
                    } else {
                        deleteMenuItem.setText(deleteLabel);
                        deleteMenuItem.setVisible(true);
                    }
                    insertMenuItem
                            .setEnabled(rowsOrColumnsSelected());
                    // Example: with two selected columns, Assign Parent is enabled and Split Data
                    // is disabled; with exactly one, both are enabled; with none, both are
                    // disabled.
                    assignParent.setEnabled(
                            getSelectColumnsCount() > 0);
                    splitData.setEnabled(getSelectColumnsCount() == 1);
                    expandColumnMenuItem
                            .setEnabled(QSARColumnSelected());
                    // The note and scatter plot branches replace the actions on these items.
                    // Setting the original workbook actions again undoes that after the user
                    // switches back to a worksheet tab.
                    cutMenuItem.setAction(cutAction);
                    copyMenuItem.setAction(copyAction);
                    clearMenuItem.setAction(clearAction);
                    deleteMenuItem.setAction(deleteAction);
                    pasteMenuItem.setAction(pasteAction);
                    selectAllMenuItem.setAction(selectAllAction);
                    cutMenuItem.setEnabled(true);
                    copyMenuItem.setEnabled(true);
                    pasteMenuItem.setEnabled(true);
                    clearMenuItem.setEnabled(true);
                    selectAllMenuItem.setEnabled(true);
                } else if (c instanceof PLNote) {
                    // Note branch. Clipboard and editing items are bound to the Swing text actions
                    // of the note's editor, so they act on the editor text instead of on worksheet
                    // cells.
                    PLNote plNote = (PLNote) c;
                    JEditorPane editor = plNote.getEditorComponent();
                    compress.setEnabled(false);
                    expandColumnMenuItem
                            .setEnabled(false);
                    // Use the editor's own text actions, falling back to
                    // alternative action names
                    ActionMap actionMap = editor.getActionMap();
                    Action noteCutAction = actionMap
                            .get("cut-to-clipboard");
                    if (noteCutAction == null) {
                        noteCutAction = actionMap.get("Cut");
                    }
                    if (noteCutAction != null) {
                        cutMenuItem.setAction(noteCutAction);
                        // Action.NAME has the key "Name". The item shows the action's NAME, so the
                        // editor action is relabelled with the workbook action's label to keep the
                        // menu text the same.
                        noteCutAction.putValue("Name", cutAction.getLabel());
                        cutMenuItem.setEnabled(true);
                    } else {
                        cutMenuItem.setEnabled(false);
                    }
                    Action noteCopyAction = actionMap
                            .get("copy-to-clipboard");
                    if (noteCopyAction == null) {
                        noteCopyAction = actionMap.get("Copy");
                    }
                    if (noteCopyAction != null) {
                        noteCopyAction.putValue("Name", copyAction.getLabel());
                        copyMenuItem.setAction(noteCopyAction);
                        copyMenuItem.setEnabled(true);
                    } else {
                        copyMenuItem.setEnabled(false);
                    }
                    // Clear is mapped to the editor's delete-next action, which removes the
                    // character after the caret or the selected text.
                    Action noteClearAction = actionMap.get("delete-next");
                    if (noteClearAction == null) {
                        noteClearAction = actionMap.get("Clear");
                    }
                    if (noteClearAction != null) {
                        noteClearAction.putValue("Name", clearAction.getLabel());
                        clearMenuItem.setAction(noteClearAction);
                        clearMenuItem.setEnabled(true);
                    } else {
                        clearMenuItem.setEnabled(false);
                    }
                    // Delete is mapped to the editor's delete-previous action. Unlike the
                    // worksheet branch, which hides Delete when nothing is fully selected, here it
                    // is shown whenever the action is found.
                    Action noteDeleteAction = actionMap
                            .get("delete-previous");
                    if (noteDeleteAction == null) {
                        noteDeleteAction = actionMap.get("Delete");
                    }
                    if (noteDeleteAction != null) {
                        noteDeleteAction.putValue("Name",
                                deleteAction.getLabel());
                        deleteMenuItem.setAction(noteDeleteAction);
                        deleteMenuItem.setEnabled(true);
                        deleteMenuItem.setVisible(true);
                    } else {
                        deleteMenuItem.setEnabled(false);
                    }
                    Action notePasteAction = actionMap
                            .get("paste-from-clipboard");
                    if (notePasteAction == null) {
                        notePasteAction = actionMap.get("Paste");
                    }
                    if (notePasteAction != null) {
                        notePasteAction.putValue("Name", pasteAction.getLabel());
                        pasteMenuItem.setAction(notePasteAction);
                        pasteMenuItem.setEnabled(true);
                    } else {
                        pasteMenuItem.setEnabled(false);
                    }
                    Action noteSelectAllAction = actionMap
                            .get("select-all");
                    if (noteSelectAllAction == null) {
                        noteSelectAllAction = actionMap.get("Select All");
                    }
                    if (noteSelectAllAction != null) {
                        noteSelectAllAction.putValue("Name",
                                selectAllAction.getLabel());
                        selectAllMenuItem.setAction(noteSelectAllAction);
                        selectAllMenuItem.setEnabled(true);
                    } else {
                        selectAllMenuItem.setEnabled(false);
                    }
                    // Row, column and sheet-data operations have no meaning for a note tab, so
                    // they are disabled.
                    insertMenuItem.setEnabled(false);
                    splitData.setEnabled(false);
                    if (assignParent != null) {
                        assignParent.setEnabled(false);
                    }

                } else {
                    // Branch for any other tab. Every editing item is disabled, except that Copy
                    // gets special handling for a scatter plot.
                    compress.setEnabled(false);
                    expandColumnMenuItem
                            .setEnabled(false);
                    cutMenuItem.setEnabled(false);
                    if (c instanceof ScatterPlot) {
                        // The plot is set on the shared copy action before the action is attached,
                        // so Copy acts on the plot that is active when the menu is opened.
                        scatterPlotCopyAction.setParent((ScatterPlot) c);
                        copyMenuItem.setAction(scatterPlotCopyAction);
                    } else {
                        copyMenuItem.setEnabled(false);
                    }
                    pasteMenuItem.setEnabled(false);
                    clearMenuItem.setEnabled(false);
                    deleteMenuItem.setEnabled(false);
                    selectAllMenuItem.setEnabled(false);
                    insertMenuItem.setEnabled(false);
                    splitData.setEnabled(false);
                    if (assignParent != null) {
                        assignParent.setEnabled(false);
                    }
                }
            }

        });
        m_log.trace("loadChildren() --> End");
    }

    /**
     * Overrides the inherited version so that a key with no mnemonic defined leaves the item
     * without one instead of failing.
     */
    @Override
    protected void assignMnemonic(JMenuItem tmpItem, String labelKey) {
        // A null result means the resource has no mnemonic for this key.
        Character mne = ResourceManager.getMnemonicChar(labelKey);
        if (mne != null) {
            tmpItem.setMnemonic(mne.charValue());
        }
    }

    /**
     * Returns false for any tab that is not a worksheet. The worksheet branch uses it to enable
     * Insert.
     */
    private boolean rowsOrColumnsSelected() {
        if (Workspace.getInstance().getActiveProjectWindow()
                .getActiveTab() instanceof PLWorksheet) {
            PLWorksheet plWorksheet = (PLWorksheet) Workspace.getInstance()
                    .getActiveProjectWindow().getActiveTab();
            return plWorksheet.rowsOrColumnsSelected();
        }
        return false;
    }

    /**
     * Chooses the Delete label from what is fully selected in the active worksheet. Columns are
     * checked before rows.
     */
    private String getDeleteLabel() {
        if (Workspace.getInstance().getActiveProjectWindow()
                .getActiveTab() instanceof PLWorksheet) {
            PLWorksheet plWorksheet = (PLWorksheet) Workspace.getInstance()
                    .getActiveProjectWindow().getActiveTab();
            Column[] tc = plWorksheet.getFullySelectedColumns();
            Integer[] rows = plWorksheet.getFullySelectedRows();
            // Example: if two full columns and three full rows are selected, the columns test
            // succeeds first and the label is the "delete columns" string. With only rows
            // selected, it is the "delete rows" string. With neither, it returns null.
            if (tc.length > 0) {
                return ResourceManager.getString("WBEDITDELETECOLUMNS");
            } else if (rows.length > 0) {
                return ResourceManager.getString("WBEDITDELETEROWS");
            }
            return null;
        }
        return null;
    }

    /**
     * Counts the columns in the worksheet selection; the count does not have to be fully selected
     * columns. It returns 0 when the active tab is not a worksheet.
     */
    private int getSelectColumnsCount() {
        int count = 0;
        if (Workspace.getInstance().getActiveProjectWindow()
                .getActiveTab() instanceof PLWorksheet) {
            PLWorksheet plWorksheet = (PLWorksheet) Workspace.getInstance()
                    .getActiveProjectWindow().getActiveTab();
            // Reads the size of the selection's column collection on every call, so the two calls
            // during one menu open each read the selection afresh.
            count = plWorksheet.getSelection().getSelectedColumns().size();
        }
        return count;
    }

    /**
     * Delegates to the worksheet's own test and returns false for any other tab. The result
     * enables the Expand Column in New Tab item.
     */
    private boolean QSARColumnSelected() {
        if (Workspace.getInstance().getActiveProjectWindow()
                .getActiveTab() instanceof PLWorksheet) {
            PLWorksheet plWorksheet = (PLWorksheet) Workspace.getInstance()
                    .getActiveProjectWindow().getActiveTab();
            return plWorksheet.QSARColumnSelected();
        }
        return false;
    }

    /**
     * Releases the reference to the parent window.
     */
    @Override
    public void destroy() {
        // Only this menu's own field is cleared; the items, the actions and the menu listener stay
        // attached to the menu.
        m_parentWindow = null;
    }

}
