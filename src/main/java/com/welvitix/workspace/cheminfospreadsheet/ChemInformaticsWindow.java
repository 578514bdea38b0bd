/*
 * Child window that shows the document's data in a tabbed pane with the tabs along the bottom,
 * starting with one worksheet tab built on the document's shared DataModel. updateMainFrame adds
 * the file and SAR menus only when the window is activated, and always adds the help menu.
 */
package com.welvitix.workspace.cheminfospreadsheet;

import com.commonplatform.framework.mdi.MDIMainFrame;
import com.commonplatform.framework.mdi.View;
import com.welvitix.workspace.WorkspaceChildWindow;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.cheminfospreadsheet.menus.CIFileMenu;
import com.welvitix.workspace.cheminfospreadsheet.menus.CISARMenu;
import com.welvitix.workspace.menus.CACheHelpMenu;

import java.awt.BorderLayout;

import javax.swing.JMenuBar;
import javax.swing.JTabbedPane;

public class ChemInformaticsWindow extends WorkspaceChildWindow {

    private ChemInformaticsWorksheet ciWorksheet;
    private JTabbedPane tabPane;

    public ChemInformaticsWindow(View view, MDIMainFrame parent) {
        super(view, parent);

        init();
    }

    @Override
    public void updateMainFrame(MDIMainFrame parentFrame, boolean activated) {
        JMenuBar menuBar = parentFrame.getMainMenuBar();

        // When not activated, only the help menu is appended to the main menu bar.
        if (activated) {
            menuBar.add(new CIFileMenu((WorkspaceMainFrame) parentFrame, "MENU_FILE", m_toolMap));
            menuBar.add(new CISARMenu((WorkspaceMainFrame) parentFrame, "CISAR", m_toolMap));
        }

        menuBar.add(new CACheHelpMenu());
    }

    public ChemInformaticsWorksheet getWorksheet() {
        return ciWorksheet;
    }

    private void init() {

        tabPane = new JTabbedPane();
        tabPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        tabPane.setTabPlacement(JTabbedPane.BOTTOM);
        setLayout(new BorderLayout());
        getContentPane().add(tabPane, BorderLayout.CENTER);

        // Reads the model from the document reached through the view given to the super
        // constructor, so init must run after super(view, parent).
        DataModel dataModel = ((ChemInformaticsDocument) getDocument()).getDataModel();

        ciWorksheet = new ChemInformaticsWorksheet(dataModel);
        // The worksheet edits the same DataModel object the document saves, so edits show up in
        // the next save.
        tabPane.add(getName(ciWorksheet), ciWorksheet);
    }

    private String getName(ChemInformaticsTab tab) {
        String name = "";

        if (tab instanceof ChemInformaticsWorksheet) {
            int count = 0;
            for (int i = 0; i < tabPane.getTabCount(); i++) {
                if (tabPane.getTabComponentAt(i) instanceof ChemInformaticsWorksheet) {
                    count++;
                }
            }

            // Numbered one past the count of tabs whose tab component is a worksheet, so with none
            // counted the label is "Worksheet 1". Tabs of other kinds get an empty name.
            name = String.format("Worksheet %d", count + 1);
        }

        return name;
    }
}
