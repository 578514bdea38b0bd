package com.welvitix.workspace.conformation3d.actions;

import com.commonplatform.dataio.InstalledFormats;
import com.commonplatform.dataio.MapWriter;
import com.commonplatform.dataio.WELVITIXMap;
import com.commonplatform.framework.ui.AWTExceptionHandler;
import com.welvitix.CACheFileType;
import com.welvitix.DocumentType;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.ResourceManager;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.GroupType;
import com.welvitix.chemicalsample.Groups;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.treemodel.DefaultProjectTreeNode;
import com.welvitix.treemodel.ProjectTreeModel;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceAction;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JOptionPane;

/**
 * [f] save selection as - saves the selection in the active chemical sample document to a map
 */
public class C3DFileSaveSelectionAsAction extends WorkspaceAction {

  /** The parent */
  private WorkspaceMainFrame m_parentWindow;

  /**
   * Constructor
   * 
   * @param parentWindow the parent window
   * @param labelKey the label key
   * @param tooltipKey the tooltip key
   */
  public C3DFileSaveSelectionAsAction(WorkspaceMainFrame parentWindow, String labelKey,
      String tooltipKey) {
    // The same window goes to the superclass and to the local field, which is typed as
    // WorkspaceMainFrame.
    super(parentWindow, labelKey, tooltipKey);
    m_parentWindow = parentWindow;
  }

  /**
   * @see com.welvitix.workspace.actions.WorkspaceAction#performAction(java.awt.event.ActionEvent)
   */
  @Override
  protected void performAction(ActionEvent e) throws Exception {

    // With no active chemical sample document the action returns silently, with no dialog.
    ChemicalSampleDocument document = m_parentWindow.getActiveChemicalSampleDocument();

    if (document == null) {
      return;
    }

    // obtain the chemical sample
    ChemicalSample cs = document.getChemicalSample();

    // obtain the groups and atoms tables
    Groups groupTable = cs.getGroups();
    Atoms atomTable = cs.getAtomsTable();

    // obtain all the molecule group references
    Collection<PartRef> groupRefs = java.util.Arrays.asList(groupTable.getAllGroupsOfType(GroupType.MOLECULE));

    // number of atoms selected
    int selectedAtomsCount = 0;

    // number of atoms not selected
    int deselectedAtomsCount = 0;

    // check whether we have a selection at molecule partial level
    boolean moleculePartialSelection = false;

    // check the selection for partial molecular selections
    for (PartRef groupRef : groupRefs) {

      // number of selected atoms in current group
      int groupSelectedAtomsCount = 0;

      // number of deselected atoms in current group
      int groupDeselectedAtomsCount = 0;

      // obtain the atom references
      Collection<PartRef> atomRefs = java.util.Arrays.asList(groupTable.getGroupAtoms(groupRef));

      // Counts cover only atoms that belong to molecule groups; atoms outside every molecule group
      // are not counted here.
      for (PartRef atomRef : atomRefs) {

        if (atomTable.isSelected(atomRef)) {
          groupSelectedAtomsCount++;
          selectedAtomsCount++;
        } else {
          groupDeselectedAtomsCount++;
          deselectedAtomsCount++;
        }
      }

      // A molecule with both selected and unselected atoms is a partial selection. The loop stops
      // at the first one, so the running totals are incomplete, but they are not used on that
      // path.
      if (groupSelectedAtomsCount > 0 && groupDeselectedAtomsCount > 0) {
        moleculePartialSelection = true;
        break;
      }
    }

    // not allowed to save a selection at molecule partial level
    if (moleculePartialSelection) {
      String message = ResourceManager.getString("SAVE_SEL_MAP_PARTIAL_SELECTION");
      JOptionPane.showMessageDialog(m_parentWindow, message, getLabel(), JOptionPane.ERROR_MESSAGE);
      return;
    }

    // not allowed to save if selection is empty
    if (selectedAtomsCount == 0) {
      String message = ResourceManager.getString("SAVE_SEL_MAP_EMPTY_SELECTION");
      JOptionPane.showMessageDialog(m_parentWindow, message, getLabel(), JOptionPane.ERROR_MESSAGE);
      return;
    }

    // warn the user that a full selection saves the full map
    if (selectedAtomsCount > 0 && deselectedAtomsCount == 0) {
      String message = ResourceManager.getString("SAVE_SEL_MAP_FULL_SELECTION");
      int reply = JOptionPane.showConfirmDialog(m_parentWindow, message, getLabel(),
          JOptionPane.YES_NO_OPTION);
      if (reply != JOptionPane.YES_OPTION) {
        return;
      }
    }

    // obtain the map linked to the chemical sample
    WELVITIXMap sourceMap = (WELVITIXMap) cs.getMap(0);

    // obtain the source map file and target map file
    File sourceFile = sourceMap.getSourceFile();
    // Strips everything from the last dot, e.g. "protein.v1" plus extension gives "protein.v1".
    // The file name must contain a dot; otherwise substring(0, -1) throws.
    String nameCore =
        sourceFile.getName().substring(0, sourceFile.getName().lastIndexOf('.'));
    // Default suggestion is the core name plus "_sel" and the map suffix, e.g. "protein" becomes
    // "protein_sel" plus that suffix.
    String savedMapName = nameCore + "_sel" + CACheFileType.MAP.getDotSuffix();

    File targetFile = null;
    // Prompts until the name maps to a file that does not yet exist; an existing file is never
    // overwritten. The last entry is offered as the default on the next prompt.
    do {
      savedMapName =
          JOptionPane.showInputDialog(m_parentWindow,
              ResourceManager.getString("SAVE_SEL_MAP_NAME"), savedMapName);

      // user clicked cancel
      if (savedMapName == null) {
        return;
      }

      // Surrounding spaces are removed. A name that is blank after trimming leaves targetFile
      // unchanged, so the prompt repeats.
      savedMapName = savedMapName.trim();

      if (savedMapName.length() != 0) {

        // The map suffix is added only when missing; the endsWith test is case-sensitive.
        String fixedName =
            savedMapName.endsWith(CACheFileType.MAP.getDotSuffix()) ? savedMapName : savedMapName
                + CACheFileType.MAP.getDotSuffix();
        // The new map is always placed in the same directory as the source map.
        targetFile = new File(sourceFile.getParentFile(), fixedName);

        // An existing file gets an error, then the loop condition re-prompts.
        if (targetFile.exists()) {
          JOptionPane.showMessageDialog(m_parentWindow,
              ResourceManager.getMessage("SAVE_SEL_MAP_EXISTS", targetFile.getAbsolutePath()),
              getLabel(), JOptionPane.ERROR_MESSAGE);
        }
      }

    } while (targetFile == null || targetFile.exists());


    // find all the atoms deleted from the source map
    Set<PartRef> deletedSourceAtoms = new HashSet<PartRef>();

    // Runs on the original atom table before the copy, over every atom including those outside
    // molecule groups; every unselected atom is passed to the writer as deleted.
    for (int i = 0; i < atomTable.size(); i++) {
      if (atomTable.isSelected(atomTable.getPartRef(i)) == false) {
        deletedSourceAtoms.add(atomTable.getPartRef(i));
      }
    }

    // clone the chemical sample
    ChemicalSample csSel = cs.copyAll();

    // clear all selection flags
    csSel.clearAllSelectionFlag(SelFlag.TSELECT1);

    // flag all the atoms that are not USELECTED
    csSel.getAtomsTable().flagIfNotFlagged(SelFlag.TSELECT1, SelFlag.USELECT);

    // delete the flagged objects (atoms, coordinates, etc.)
    csSel.deleteSelectedObjectsCore(SelFlag.TSELECT1);

    // delete empty super groups
    csSel.getSupergroups().deleteEmptySupergroups();

    // save the file
    MapWriter writer =
        (MapWriter) InstalledFormats.getMoleculeWriter(CACheFileType.MAP);
    // By now the copy has lost every atom not flagged USELECT. TSELECT1 was cleared first so that
    // leftover flags could not delete more. The open document is not changed.
    writer.writeSelection(csSel, deletedSourceAtoms, sourceMap, targetFile);

    // The new file is added to the project only when the source map has a node with a parent in
    // the project tree.
    ProjectTreeModel model = ProjectExplorer.getInstance().getProjectPaths();

    DefaultProjectTreeNode sourceMapNode = model.getNode(sourceFile);
    DefaultProjectTreeNode parentNode =
        sourceMapNode != null ? (DefaultProjectTreeNode) sourceMapNode.getParent() : null;

    // With no parent node the map is still written but is neither added to the project nor opened.
    if (parentNode != null) {
      // Adding to the project must succeed before the file is opened; an IOException from either
      // step is reported, and the written file remains.
      try {
        ProjectExplorer.getInstance().addItemsToProject(parentNode, targetFile, DocumentType.MD_MAP,
            false);
        // open the new file in the workspace
        Workspace.getInstance().openFile(targetFile.getAbsolutePath());
      } catch (IOException ioe) {
        AWTExceptionHandler ex = new AWTExceptionHandler();
        ex.handle(m_parentWindow, ioe, ResourceManager.getString("SAVE_SEL_MAP_PROJECT_ERR"));
      }
    }
  }

}
