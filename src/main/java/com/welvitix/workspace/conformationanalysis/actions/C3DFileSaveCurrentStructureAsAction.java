/*
 * Saves the structure in the active 3D conformation window as a new .csf file in the same folder
 * as its sample file, then opens that file. actionPerformed proposes a free name and lets the user
 * confirm or change it. When needed it shifts the sample's MD box to the origin and restores atom
 * types from a source sample, then writes the file. If the folder maps to a project tree node, it
 * registers the file as a project item. getSiblingNames supplies the names that count as taken.
 */
package com.welvitix.workspace.conformationanalysis.actions;

import com.commonplatform.dataio.MoleculeIO;
import com.commonplatform.dataio.Project.ProjectItem;
import com.commonplatform.framework.mdi.MDIChildWindow;
import com.welvitix.CACheException;
import com.welvitix.Edition;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.Explorers.ui.ProjectExplorerEvent;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.Util;
import com.welvitix.actions.CACheAction;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Groupper;
import com.welvitix.chemicalsample.MDBoxTools;
import com.welvitix.chemicalsample.atomtype.MDAtomType;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.treemodel.DefaultProjectTreeNode;
import com.welvitix.treemodel.ProjectItemNode;
import com.welvitix.treemodel.ProjectTreeModel;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.conformation3d.Conformation3DChildWindow;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class C3DFileSaveCurrentStructureAsAction extends CACheAction
{
 private static final long serialVersionUID = 1L;
 private static Logger m_log = LogManager.getLogger(C3DFileSaveCurrentStructureAsAction.class);
 private WorkspaceMainFrame m_parentWindow;

 public C3DFileSaveCurrentStructureAsAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey)
 {
  super(labelKey, tooltipKey);
  m_parentWindow = parentWindow;
 }

 public void destroy()
 {
  m_parentWindow = null;
 }

 public void actionPerformed(ActionEvent e)
 {
  m_log.trace("actionPerformed() --> Start");
  try
  {
   // Only a Conformation3DChildWindow supplies the chemical sample to save; for any other active
   // window an error dialog is shown and nothing is written.
   MDIChildWindow window = m_parentWindow.getActiveChildWindow();
   if(!(window instanceof Conformation3DChildWindow))
   {
    JOptionPane.showMessageDialog(m_parentWindow, "Internal error, unexpected window type: " + window.getClass().getName(), "Internal error", JOptionPane.ERROR_MESSAGE);
    return;
   }
   ChemicalSample cs = ((Conformation3DChildWindow)window).getChemicalSample();
   File mapFile = new File(cs.getPath());
   ProjectTreeModel model = ProjectExplorer.getInstance().getProjectPaths();
   // Under Edition.JP the node is looked up for the folder holding the sample file, otherwise for
   // the file itself. When no node comes back, taken names and the final open use the folder on
   // disk instead.
   DefaultProjectTreeNode parentNode = model.getNode(WELVITIXPreferences.getEdition() == Edition.JP ? mapFile.getParentFile() : mapFile);
   File parentFolder = mapFile.getParentFile();
   boolean restoreAtomTypes = false;
   Atoms atomTable = cs.getAtomsTable();
   // restoreAtomTypes ends true if at least one atom has an MD atom type whose code is "OP"; the
   // loop checks every atom without stopping early.
   for(int i = 0; i < atomTable.size(); i++)
   {
    MDAtomType atomType = atomTable.getMEMDAtomType(atomTable.getPartRef(i));
    restoreAtomTypes |= atomType != null && atomType.getCode().equals("OP");
   }
   File sourceSampleFile = null;
   if(restoreAtomTypes)
    sourceSampleFile = Util.getSourceSample(mapFile);

   Set<String> siblingNames = getSiblingNames(parentNode, parentFolder);
   String itemName = "conformation1.csf";

   // Picks the first free name from conformation1.csf to conformation99.csf. Example: with
   // conformation1.csf and conformation2.csf taken, the name becomes conformation2.csf at i=2,
   // conformation3.csf at i=3, and the loop stops at i=4. If all 99 are taken, the last candidate
   // stays and the dialog below reports it.
   int i = 2;
   for(; i < 100 && siblingNames.contains(itemName); i++)
    itemName = "conformation" + i + ".csf";

   // Repeats until the name is not in siblingNames; Cancel returns null and ends the action with
   // no file written.
   do
   {
    itemName = JOptionPane.showInputDialog(m_parentWindow, "Please provide item name", itemName);
    if(itemName == null)
     return;
    // Adds the extension so the check compares full file names: "run" becomes "run.csf".
    if(!itemName.endsWith(".csf"))
     itemName += ".csf";
    if(siblingNames.contains(itemName))
    {
     String message = parentNode != null ? "Node " + parentNode.getUserObject().toString() + " already contains " + itemName + ", please choose another name." : new File(parentFolder, itemName).getAbsolutePath() + " already exists, please choose another name.";
     JOptionPane.showMessageDialog(m_parentWindow, message, "Save Conformation", JOptionPane.WARNING_MESSAGE);
    }
   } while(siblingNames.contains(itemName));

   File confFile = new File(parentFolder, itemName);
   // A box that is not at the origin within 0.00001 is shifted to the zero vector on the object
   // returned by copyAll, not on the window's sample reference. copyAll is also used when atom
   // types are about to be rewritten.
   if(cs.getMDBox() != null && !MDBoxTools.isAtZero(cs.getMDBox(), 0.00001D))
   {
    cs = cs.copyAll();
    MDBoxTools.shiftTo(cs, new double[3]);
   }
   else if(restoreAtomTypes && sourceSampleFile != null)
    cs = cs.copyAll();

   // Types are paired by position only. Source atoms are walked in the iteration order of the
   // grouped maps, and each one with a type sets the type of the next atom, by index, in the
   // sample being saved. Source atoms without a type do not advance targetAtomIndex.
   if(restoreAtomTypes && sourceSampleFile != null)
   {
    int targetAtomIndex = 0;
    ChemicalSample sourceSample = MoleculeIO.createChemicalSample(sourceSampleFile.getAbsolutePath());
    Map<PartRef, Map<PartRef, PartRef[]>> sourceAtoms = Groupper.getGroupedAtoms(sourceSample);
    for(PartRef sgRef : sourceAtoms.keySet())
    {
     Map<PartRef, PartRef[]> sgMembers = sourceAtoms.get(sgRef);
     for(PartRef sgMember : sgMembers.keySet())
     {
      PartRef[] atomRefs = sgMembers.get(sgMember);
      for(PartRef sourceAtom : atomRefs)
      {
       MDAtomType atomType = sourceSample.getAtomsTable().getMEMDAtomType(sourceAtom);
       if(atomType != null)
       {
        PartRef targetAtom = cs.getAtomsTable().getPartRef(targetAtomIndex++);
        cs.getAtomsTable().setMEMDAtomType(targetAtom, atomType);
       }
      }
     }
    }
   }

   MoleculeIO.write(cs, confFile.getAbsolutePath());
   // With a tree node, the file becomes a new project item and tree node, the project is saved,
   // and a double-click event on the node opens it. Without a node, the file is opened by path.
   if(parentNode != null)
   {
    ProjectItem newItem = new ProjectItem(confFile.getAbsolutePath());
    parentNode.getProjectItem().addItem(newItem);
    ProjectItemNode itemNode = new ProjectItemNode(newItem);
    model.addNode(itemNode, parentNode);
    parentNode.getProject().save();
    ProjectExplorer.getInstance().fireItemDoubleClicked(new ProjectExplorerEvent(itemNode));
   }
   else
    Workspace.getInstance().openFile(confFile.getAbsolutePath());
   if(restoreAtomTypes && sourceSampleFile == null)
    JOptionPane.showMessageDialog(m_parentWindow, ResourceManager.getString("RECOVER_MD_ATOM_TYPE_FAILED"), ResourceManager
        .getString("RECOVER_MD_ATOM_TYPE_TITLE"), JOptionPane.WARNING_MESSAGE);
  }
  catch(CACheException cre)
  {
   m_log.error("actionPerformed() --> Caught an exception: ", cre);
   cre.showErrorModal(Workspace.getInstance().getMainFrame());
  }
  catch(Exception cee)
  {
   m_log.error("actionPerformed() --> Caught an exception: ", cee);
   JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), cee.getMessage(), ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
  }
  m_log.trace("actionPerformed() --> End");
 }

 /**
  * Taken names are the string form of each child node's user object when a tree node exists,
  * otherwise each entry name listed in parentFolder; duplicates collapse in the set.
  */
 private Set<String> getSiblingNames(DefaultProjectTreeNode parentNode, File parentFolder)
 {
  Set<String> siblingNames = new HashSet<String>();
  if(parentNode != null)
  {
   for(int i = 0; i < parentNode.getChildCount(); i++)
   {
    DefaultProjectTreeNode sibling = (DefaultProjectTreeNode)parentNode.getChildAt(i);
    siblingNames.add(sibling.getUserObject().toString());
   }
  }
  else
  {
   for(String name : parentFolder.list())
    siblingNames.add(name);
  }
  return siblingNames;
 }

}
