/*
 * Saves each conformation the user selected in the active conformation analysis window as its own
 * .csf structure file beside the sample's file, and registers every file as a project item and a
 * project tree node. actionPerformed checks the window type, finds the tree node for the sample's
 * path, and gets a clash-free name prefix from getPrefix. It then builds one name per selection
 * from the prefix and the conformation's rank. The displayed conformation is written first as it
 * stands. Each other one is applied to the view temporarily and written through saveStructure. The
 * view then returns to the original conformation and the project is saved once.
 */
package com.welvitix.workspace.conformationanalysis.actions;

import com.commonplatform.dataio.MoleculeIO;
import com.commonplatform.dataio.Project.ProjectItem;
import com.commonplatform.framework.mdi.MDIChildWindow;
import com.welvitix.CACheException;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.Explorers.ui.ProjectExplorerEvent;
import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheAction;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.MDBoxTools;
import com.welvitix.treemodel.DefaultProjectTreeNode;
import com.welvitix.treemodel.ProjectItemNode;
import com.welvitix.treemodel.ProjectTreeModel;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.conformationanalysis.ConformationAnalysisView;
import com.welvitix.workspace.conformationanalysis.ConformationAnalysisWindow;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CAFileSaveSelectedStructuresAsAction extends CACheAction {
    private static final long serialVersionUID = 1L;
    
    private static Logger m_log = LogManager.getLogger(CAFileSaveSelectedStructuresAsAction.class);
    /**
     * Supplies the active child window and parents the dialogs; destroy sets it to null.
     */
    private WorkspaceMainFrame m_parentWindow;

    public CAFileSaveSelectedStructuresAsAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey) {
        super(labelKey, tooltipKey);
        m_parentWindow = parentWindow;
    }

    @Override
    public void destroy() {
        m_parentWindow = null;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        m_log.trace("actionPerformed() --> Start");
        try {
            MDIChildWindow window = m_parentWindow.getActiveChildWindow();
            // instanceof is also false for null, so having no active window shows the same
            // internal error dialog, naming the type as "null".
            if (!(window instanceof ConformationAnalysisWindow)) {
                JOptionPane.showMessageDialog(m_parentWindow,
                        "Internal error, unexpected window type: " + (window == null ? "null" : window.getClass().getName()),
                        "Internal error", JOptionPane.ERROR_MESSAGE);
                return;
            }
            ConformationAnalysisView caView = ((ConformationAnalysisWindow)window).getView();
            
            ChemicalSample cs = caView.getChemicalSample();
            String mapPath = cs.getPath();
            ProjectTreeModel model = ProjectExplorer.getInstance().getProjectPaths();
            // This node serves two roles: saveStructure derives the target folder from it, and it
            // becomes the parent of the new tree nodes.
            DefaultProjectTreeNode mapNode = model.getNode(new File(mapPath));
            if (mapNode == null) {
                JOptionPane.showMessageDialog(m_parentWindow,
                        "Internal error, cannot identify node",
                        "Internal error", JOptionPane.ERROR_MESSAGE);
                return;
            }
            DefaultProjectTreeNode parentNode = mapNode;
            
            int currentConformation = caView.getCurrentConformation();
            int[] selectedConformations = caView.getSelectedConformations();
            // LinkedHashMap keeps the order returned by getSelectedConformations, so files are
            // written in selection order; a conformation index listed twice collapses into one
            // entry.
            Map<Integer, String> names = new LinkedHashMap<Integer, String>();
            // getPrefix returns null only when the user cancels the input dialog, and nothing has
            // been written at that point.
            String prefix = getPrefix(parentNode, selectedConformations, caView);
            if (prefix == null) {
                // user canceled the operation
                return;
            }
            
            for(int selectedConformation : selectedConformations) {
                // The name uses the rank, not the index. For example, prefix "conformation_" and a
                // conformation of rank 3 give "conformation_3.csf".
                names.put(selectedConformation, prefix + caView.getRank(selectedConformation) + ".csf");
            }
            
            DefaultProjectTreeNode currentConfNode = null;
            // The displayed conformation is written straight from the sample without switching the
            // view. It is then removed from the map, so the loop below does not write it a second
            // time.
            if (names.keySet().contains(currentConformation)) {
                String itemName = names.get(currentConformation);
                currentConfNode = saveStructure(itemName, parentNode, cs);
                names.remove(Integer.valueOf(currentConformation));
            }
            
            try {
                for(Integer confNo : names.keySet()) {
                    // saveStructure writes the shared sample object, so the view is switched to
                    // each conformation just before that conformation's write.
                    caView.setTemporaryConformation(confNo);
                    saveStructure(names.get(confNo), parentNode, cs);
                }
            } finally {
                // Running in finally restores the displayed conformation and saves the project
                // even when a write throws, so items registered before the failure stay in the
                // project.
                caView.setCurrentConformation(currentConformation);
                // The project is saved once, after the items have been added to it.
                parentNode.getProject().save();
            }
            
            // names no longer holds the current conformation, so its size counts only the others.
            // The current conformation's node is opened, through a double-click event, only when
            // it was saved and at least one other file was written too.
            if ((currentConfNode != null) && (names.size() > 0)) {
                ProjectExplorer.getInstance().fireItemDoubleClicked(new ProjectExplorerEvent(currentConfNode));
            }
            
            String successMessage = ResourceManager.getResource("SAVE_SEL_CONF_SUCCESS");
            String title = ResourceManager.getResource("FILE_SAVE_SEL_STRUCT_AS");
            JOptionPane.showMessageDialog(m_parentWindow, successMessage, title,
                                        JOptionPane.INFORMATION_MESSAGE);
        } catch(CACheException cre){
            m_log.error("actionPerformed() --> Caught an exception: ", cre);
            cre.showErrorModal(Workspace.getInstance().getMainFrame());
        } catch(Exception cee){
            m_log.error("actionPerformed() --> Caught an exception: ", cee);
            JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), cee.getMessage(), 
                    ResourceManager.getResource("ERROR_TITLE_KEY"),
                    JOptionPane.ERROR_MESSAGE);             
        }
        m_log.trace("actionPerformed() --> End");
    }
    
    /**
     * Writes cs to itemName inside the parent node's folder: the node's own path if that is a
     * directory, otherwise the path's parent folder. It adds a ProjectItem for the file to the
     * parent's project item, inserts a matching node into the tree model and returns that node. If
     * the write throws IOException, nothing is registered for this item.
     */
    private ProjectItemNode saveStructure(String itemName, DefaultProjectTreeNode parentNode, ChemicalSample cs)
                    throws IOException {
        File parentFolder = parentNode.getFilePath();
        if (!parentFolder.isDirectory()) {
            parentFolder = parentFolder.getParentFile();
        }
        
        File confFile = new File(parentFolder, itemName);
        if (cs.getMDBox() != null) {
            // If the sample has an MD box that is not at the origin within 0.00001, a full copy is
            // shifted to the origin and written instead. The sample shown in the view therefore
            // keeps its position; a box already at the origin is written unchanged.
            if (!MDBoxTools.isAtZero(cs.getMDBox(), 0.00001)) {
                cs = cs.copyAll();
                MDBoxTools.shiftTo(cs, new double[] {0, 0, 0});
            }
        }
        
        MoleculeIO.write(cs, confFile.getAbsolutePath());
        ProjectItem newItem = new ProjectItem( confFile.getAbsolutePath() );
        // Only the in-memory project item changes here; the caller saves the project file after
        // all writes.
        parentNode.getProjectItem().addItem(newItem);
        ProjectItemNode itemNode = new ProjectItemNode(newItem);
        
        ProjectTreeModel model = ProjectExplorer.getInstance().getProjectPaths();
        model.addNode(itemNode, parentNode);
        
        return itemNode;
    }
    
    /**
     * Asks for a prefix until none of the names it yields for the selected conformations matches
     * an existing child of parentNode. The first suggestion is "conformation_", and each clash
     * lists the clashing names in a warning before asking again. Returns the accepted prefix, or
     * null when the user cancels.
     */
    private String getPrefix(DefaultProjectTreeNode parentNode, final int[] selectedConformations,
                             ConformationAnalysisView caView) {
        Set<String> siblingNames = new HashSet<String>();
        for(int i = 0; i < parentNode.getChildCount(); i++) {
            DefaultProjectTreeNode sibling = (DefaultProjectTreeNode) parentNode.getChildAt(i);
            // Clashes are detected by comparing generated names with the string form of each
            // child's user object.
            siblingNames.add(sibling.getUserObject().toString());
        }
        String prefix = "conformation_";
        Set<String> alreadyContained = new HashSet<String>();
        do {
            // The dialog starts from the previous prefix, so after a clash the user edits their
            // last entry rather than retyping it.
            prefix = JOptionPane.showInputDialog(
                            m_parentWindow,
                            ResourceManager.getResource("SAVE_SEL_CONF_PROVIDE_PREFIX"),
                            prefix);
            if (prefix == null) {
                return null;
            }
            
            // Cleared every round, so only clashes of the newest prefix are reported and decide
            // whether the loop repeats.
            alreadyContained.clear();
            for(int selectedConformation : selectedConformations) {
                String itemName = prefix + caView.getRank(selectedConformation) + ".csf";
                if (siblingNames.contains(itemName)) {
                    alreadyContained.add(itemName);
                }
            }
            
            if (alreadyContained.size() > 0) {
                String message = ResourceManager.getMessage("SAVE_SEL_CONF_ITEMS_PRESENT",
                                new String[]{parentNode.getUserObject().toString()});
                
                for(String item : alreadyContained) {
                    // Each clashing name goes on its own line after the localized heading, which
                    // is filled with the parent node's name.
                    message += " * " + item + "\n"; 
                }
                message += ResourceManager.getResource("SAVE_SEL_CONF_OTHER_PREFIX");
                String title = ResourceManager.getResource("FILE_SAVE_SEL_STRUCT_AS");
                JOptionPane.showMessageDialog(m_parentWindow,
                                              message,
                                              title,
                                              JOptionPane.WARNING_MESSAGE);
            }
        } while(alreadyContained.size() != 0);
        
        return prefix;
     
    }
}
