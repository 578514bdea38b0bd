/*
 * Two-step wizard that adds one molecule or one atom to a chemical sample through the molecule
 * gun. The first step picks the component and the second edits gun molecule properties;
 * createPanel stores each new panel in a field, and finish reads both fields, so both steps must
 * have been built before finish runs. finish places the new atoms at a location computed from the
 * MD box, the gun and the count of existing gun molecules, regroups the sample and attaches the
 * edited properties to the supergroup holding the new atoms.
 */
package com.welvitix.workspace.md.dialog;

import com.commonplatform.dataio.MoleculeIO;
import com.commonplatform.dataio.Project.Project;
import com.commonplatform.dataio.Project.ProjectItem;
import com.welvitix.CACheException;
import com.welvitix.chemicalsample.AtomHybrid;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Groupper;
import com.welvitix.chemicalsample.GunMoleculeInfo;
import com.welvitix.chemicalsample.GunMoleculeInfoPart;
import com.welvitix.chemicalsample.MDBox;
import com.welvitix.chemicalsample.MoleculeGun;
import com.welvitix.chemicalsample.MoleculeGunPart;
import com.welvitix.chemicalsample.PeriodicTable;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.workspace.md.ResourceManager;

import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.netbeans.spi.wizard.WizardController;
import org.netbeans.spi.wizard.WizardException;
import org.netbeans.spi.wizard.WizardPanelProvider;

public class MoleculeGunPanelProvider extends WizardPanelProvider {
  
  private static final String[] STEP_NAMES = new String[] {ResourceManager.getString("MOLECULE_GUN_COMPONENT_WIZARD"), ResourceManager.getString("MOLECULE_GUN_CONDITIONS_WIZARD")};
  private GunMoleculeInfoPanel propertiesPanel;
  private MoleculeGunComponentPanel componentPanel;
  private Project project;
  private ChemicalSample cs;
  private JFrame owner;
  
  public MoleculeGunPanelProvider(JFrame owner, Project project, ChemicalSample cs) {
    // The localized step names serve as both step identifiers and display names, so createPanel
    // and getLongDescription compare against the same strings.
    super(STEP_NAMES, STEP_NAMES);
    this.project = project;
    this.owner = owner;
    this.cs = cs;
  }
  
  @Override
  protected JComponent createPanel(WizardController controller, String stepName, Map wizardData) {
    // Each call creates a new panel and replaces the stored one, so finish always sees the panel
    // most recently shown for each step.
    if (stepName.equals(STEP_NAMES[0])) { //components panel
      componentPanel = new MoleculeGunComponentPanel(project);
      return componentPanel;

    }
    else if (stepName.equals(STEP_NAMES[1])) {
      propertiesPanel = new GunMoleculeInfoPanel(cs, null);
      return propertiesPanel;
    }
    return null;
  }
  
  @Override
  public String getLongDescription(String stepID) {
    if (stepID.equals(STEP_NAMES[0])) {
      return ResourceManager.getString("MOLECULE_GUN_COMPONENT_WIZARD_DESCR");
    }
    else if (stepID.equals(STEP_NAMES[1])) {
      return ResourceManager.getString("MOLECULE_GUN_CONDITIONS_WIZARD_DESCR");
    }
    return null;
  }
  /**
   * {@inheritDoc}
   */
  @Override
  public boolean cancel(Map arg0) {
    return true;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public Object finish(Map arg0) throws WizardException {
    //display an error message if nothing has been selected from the JList
    if (componentPanel.getSelectedObject() == null) {
      String errorMessage = "No components have been selected.";
      JOptionPane.showMessageDialog(owner, errorMessage, "Molecule Gun Error", JOptionPane.ERROR_MESSAGE);
      return null;
    }
    //obtain the location where the object will be placed
    MDBox box = cs.getMDBox();
    MoleculeGun gun = ((MoleculeGunPart) cs.getSamplePart(DataDictionary.MOLECULEGUNID)).getGun();
    // The number of gun molecule supergroups already in the sample is passed on, so each added
    // molecule gets a location based on its position in that sequence.
    int currentMol = cs.getSupergroups().getGunMoleculeSupergroups().length;
    double[] location = GunMoleculeToolbox.getGunMoleculeLocation(box, gun, currentMol);
    //obtain atoms of the selected component
    PartRef[] newAtomRefs = null;
    Object selectedObject = componentPanel.getSelectedObject();
    //copy atoms from the chemical sample of the selected project item
    if (selectedObject instanceof ProjectItem) {
      ProjectItem item = (ProjectItem) selectedObject;
      //load the chemical sample from the item's file
      ChemicalSample molecule = null;
      try {
        molecule = MoleculeIO.createChemicalSample(item.getPath());
      } catch (CACheException ce) {
        String errorMessage = ResourceManager.getString("CANNOT_OPEN_SELECTED_ITEM") + " " + item.getPath() + "\n" + ce.getLocalizedMessage();
        JOptionPane.showMessageDialog(owner, errorMessage, ResourceManager.getString("SELECT_GUN_MOLECULE"), JOptionPane.ERROR_MESSAGE);
        return null;
      }
      //copy atoms into the sample
      Map<PartRef, PartRef> atoms = molecule.copyInto(cs, location, null, SelFlag.USELECT);
      newAtomRefs = atoms.values().toArray(new PartRef[atoms.size()]);
    }
    //or create a new atom of the selected type
    else {
      // Anything that is not a project entry is taken to be a string, either an element symbol or
      // a placeholder from the component panel.
      String symbol = (String) selectedObject;
      int atomNumber =  PeriodicTable.getAtomicNumber(symbol);
      PartRef newAtomRef  = cs.getAtomsTable().addAtom(atomNumber, location, null, 0, AtomHybrid.Unknown_Hybrid);
      cs.getAtomsTable().getDFlagProperty().setSelectionFlag(newAtomRef, SelFlag.USELECT);
      newAtomRefs = new PartRef[] {newAtomRef};
    }
    
    // Regrouping must come before the connector lookups, because the group and supergroup of the
    // new atoms are found through the connections it creates.
    Groupper groupper = new Groupper(cs, true);
    groupper.groupAtoms();
    // Only the first new atom is used: its group, and then that group's supergroup, identify the
    // newly added molecule.
    PartRef newGroupRef = cs.getConnectorsTable().getOnlyConnectedObjectOfType(newAtomRefs[0], DataDictionary.MOLGROUPID);
    PartRef newSgRef = cs.getConnectorsTable().getOnlyConnectedObjectOfType(newGroupRef, DataDictionary.SUPERGROUPID);
    //set properties for the new supergroup (molecule)
    GunMoleculeInfo info = propertiesPanel.getUpdatedInfo();
    // The info part is created if the sample has none yet, so the first gun molecule can also be
    // recorded.
    GunMoleculeInfoPart infoPart = (GunMoleculeInfoPart) cs.getOrMakeSamplePart(DataDictionary.GUNMOLECULEINFOID);
    infoPart.addInfo(info, newSgRef);
    
    //notify the workspace that the sample has been modified
    cs.setIsModified(true);
    return null;
  }
}
