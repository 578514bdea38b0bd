package com.welvitix.workspace.md.dialog;

import com.commonplatform.dataio.LAMMPSPotentialResources;
import com.commonplatform.dataio.LAMMPSPotentialResources.UseCase;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.LAMMPSPotential;
import com.welvitix.chemicalsample.LAMMPSPotential.Type;
import com.welvitix.workspace.md.ResourceManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;

import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

import org.netbeans.spi.wizard.WizardPage;

/**
 * A panel for selecting the LAMMPS potential.
 */
public class LAMMPSPotentialPanel extends WizardPage {
  
  /** Description for the panel */
  public static final String POTENTIAL_KEY = ResourceManager.getString("LAMMPS_WIZ_POTENTIALS");
  
  /** Radio button for WELVITIX potentials */
  private JRadioButton welvitixRadioButton;
  /** Radio button for LAMMPS potentials */
  private JRadioButton lammpsRadioButton;
  /** Radio button for the UFF */
  private JRadioButton uffRadioButton;
  
  /** Resources for this screen */
  private LAMMPSPotentialResources res;
  
  /** The potential selected upon finishing the panel */
  private LAMMPSPotential selectedPotential;
  
  public LAMMPSPotentialPanel(Window frame, ChemicalSample cs, LAMMPSPotential selectedPotential, boolean mdIFAvailable) {
    super(getDescription());
    setLongDescription(ResourceManager.getString("LAMMPS_WIZ_POTENTIALS_DESCR"));
    this.selectedPotential = selectedPotential;
    // res supplies the radio buttons, check box and scroll panes, so it must exist before initGUI
    // adds them.
    res = new LAMMPSPotentialResources(frame, cs, selectedPotential, mdIFAvailable, UseCase.ALL);
    // The buttons from initGUI must exist before doClick below. doClick fires the button's
    // listeners as a real click would, so the WELVITIX choice becomes active, not just visibly
    // selected.
    initGUI();
    // Set the preselected potential if none was given
    if (selectedPotential == null)
      welvitixRadioButton.doClick();
  }
  
  /**
   * @return the potential selected upon finishing the panel.
   */
  public LAMMPSPotential getSelectedPotential() {
    return selectedPotential;
  }
  
  /* (non-Javadoc)
   * @see org.netbeans.spi.wizard.WizardPage#validateContents(java.awt.Component, java.lang.Object)
   */
  @Override
  protected String validateContents(Component component, Object event) {
    // A non-null message is reported by the wizard as this page's problem. selectedPotential
    // changes only when the selection is valid, so otherwise it keeps the last valid choice or the
    // constructor's value.
    String problem = res.isSelectionValid(getSelectedPotentialType());
    if (problem == null)
      selectedPotential = res.getSelectedPotential(getSelectedPotentialType());
    return problem;
  }
  
  /**
   * Returns null when no button is selected. If more than one reported selected, UFF would win,
   * then LAMMPS.
   */
  private Type getSelectedPotentialType() {
    Type type = null;
    if (uffRadioButton.isSelected()) {
      type = Type.UFF;
    } else if (lammpsRadioButton.isSelected()) {
      type = Type.INTERNAL_LAMMPS;
    } else if (welvitixRadioButton.isSelected()) {
      type = Type.INTERNAL_WELVITIX;
    }
    return type;
  }
  
  private void initGUI() {
    this.setPreferredSize(new Dimension(500, 700));
    GridBagLayout thisLayout = new GridBagLayout();
    thisLayout.columnWeights = new double[] {0.05, 0.9, 0.05};
    // Rows 0 and 1, holding the LAMMPS and WELVITIX lists, share all spare height. Rows 2 to 4
    // keep their natural size.
    thisLayout.rowWeights = new double[] {0.5, 0.5, 0.0, 0.0, 0.0};
    this.setLayout(thisLayout);
    lammpsRadioButton = res.getLAMMPSRadioButton();
    this.add(lammpsRadioButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    welvitixRadioButton = res.getWELVITIXRadioButton();
    this.add(welvitixRadioButton, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    uffRadioButton = res.getUFFRadioButton();
    this.add(uffRadioButton, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    JCheckBox generateIntramolecularCheckBox = res.getGenerateIntramolecularCheckBox(Type.INTERNAL_WELVITIX);
    // The check box spans two columns so its text can run under the lists.
    this.add(generateIntramolecularCheckBox, new GridBagConstraints(0, 4, 2, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));    
    JScrollPane lammpsScrollPane = res.getLAMMPSScrollPane();
    this.add(lammpsScrollPane, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    JScrollPane welvitixScrollPane = res.getWELVITIXScrollPane();
    this.add(welvitixScrollPane, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
  }

  /**
   * @return panel description
   */
  public static String getDescription() {
    // The text is resolved once, when the class loads, and also serves as the page's step title.
    return POTENTIAL_KEY;
  }
  
}
