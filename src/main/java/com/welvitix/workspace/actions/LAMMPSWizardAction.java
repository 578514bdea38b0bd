/*
 * Runs the LAMMPS setup wizard for the active chemical sample and saves its outcome: conditions to
 * the lco side file, the potential to the lpo side file, and the sample itself when it is
 * modified. Existing side files seed the wizard, and read failures are reported while the action
 * continues. After atom grouping succeeds, MD charges are assigned and the wizard is shown. If the
 * wizard finishes without choosing a potential, a UFF-only potential dialog fills the gap. Nothing
 * is written unless a potential is finally chosen.
 */
package com.welvitix.workspace.actions;

import com.commonplatform.dataio.LAMMPSPotentialDialog;
import com.commonplatform.dataio.LAMMPSPotentialResources;
import com.commonplatform.dataio.MoleculeIO;
import com.commonplatform.framework.mdi.Document;
import com.welvitix.Util;
import com.welvitix.actions.CACheAction;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Groupper;
import com.welvitix.chemicalsample.LAMMPSConditions;
import com.welvitix.chemicalsample.LAMMPSPotential;
import com.welvitix.chemicalsample.MDBox;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.md.ResourceManager;
import com.welvitix.workspace.md.dialog.LAMMPSWizard;
import com.welvitix.workspace.window3d.actions.MDMEActionTool;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class LAMMPSWizardAction extends CACheAction {
  private static final long serialVersionUID = 1L;

  private boolean mdIFAvailable;

  public LAMMPSWizardAction(String name, String unSelectedIconName, String selectedIconName,
      String toolTip, boolean mdIFAvailable) {
    super(name, unSelectedIconName, selectedIconName, toolTip);
    this.setDisableWhenLocked(true);
    this.mdIFAvailable = mdIFAvailable;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    JFrame owner = Workspace.getInstance().getFrame();
    Document document = Workspace.getInstance().getActiveDocument();
    if (!(document instanceof ChemicalSampleDocument)) {
      MDMEActionTool.showErrorOfActiveDocClass(owner, document);
      return;
    }
    ChemicalSample cs = ((ChemicalSampleDocument) document).getChemicalSample();
    // test availability of MDBox
    MDBox currentMDBox = cs.getMDBoxPart().getBox();
    if (currentMDBox == null) {
      MDMEActionTool.showErrorOfMDCellPresence(owner, ResourceManager.getString("MD_COND"));
      return;
    }
    // load LAMMPSConditions
    LAMMPSConditions cond = null;
    File conditionsFile = Util.getAssociatedFile(document.getFilePath(), "lco");
    // Conditions start as a fresh default object and are replaced only when the lco file exists
    // and deserializes, so a failed read still leaves default conditions for the wizard.
    cond = new LAMMPSConditions();
    try {
      if (conditionsFile.exists()) {
        // Try-with-resources closes both streams in reverse order, the object stream first.
        try (FileInputStream fis = new FileInputStream(conditionsFile); ObjectInputStream ois = new ObjectInputStream(fis)) {
          cond = (LAMMPSConditions) ois.readObject();
        }
      }
    } catch (Exception ex) {
      String errMsg =
          ResourceManager.getString("LAMMPS_COND_READ_FAILED", new String[] { ex.getLocalizedMessage() });
      JOptionPane.showMessageDialog(owner, errMsg,
          ResourceManager.getString("LAMMPS_COND_TITLE"), JOptionPane.WARNING_MESSAGE);
    }
    // load LAMMPSPotential
    File potentialFile = Util.getAssociatedFile(document.getFilePath(), "lpo");
    // Unlike the conditions, a missing or unreadable potential stays null.
    LAMMPSPotential potential = null;
    try {
      if (potentialFile.exists()) {
        try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(potentialFile))) {
          potential = (LAMMPSPotential) ois.readObject();
        }
      }
    } catch (Exception ex) {
      String errMsg =
          ResourceManager.getString("LAMMPS_POT_READ_FAILED", new String[] { ex.getLocalizedMessage() });
      JOptionPane.showMessageDialog(owner, errMsg,
          ResourceManager.getString("LAMMPS_POT_TITLE"), JOptionPane.WARNING_MESSAGE);
    }
    // re-group atoms
    Groupper groupper = new Groupper(cs);
    boolean success = groupper.groupAtoms();
    if (groupper.isCSModified()) {
      cs.setIsModified(true);
    }

    if (success) {
      MDMEActionTool.showInfoOfGroupingResults(owner, groupper);
      /*
       * Add charges.
       */
      boolean sampleModified = false;
      // If setting the charges changes the sample, it is marked modified, and it is saved at the
      // end only when a potential is chosen.
      sampleModified = cs.getAtomsTable().setMDCharge();
      if (sampleModified) {
        cs.setIsModified(true);
      }
      // launch wizard
      LAMMPSWizard wizard = new LAMMPSWizard(owner, cs, cond, potential, mdIFAvailable );
      wizard.show();
      if (wizard.isFinished()) {
        LAMMPSPotential currentPotential = wizard.getSelectedPotential();
        /*
         * Invoke the LAMMPS Potential dialog (UFF only) when the wizard selected no potential.
         */
        if (currentPotential == null) {
          // The fallback dialog is seeded with the potential read from disk, not the wizard's
          // result, and is limited to UFF; cancelling leaves currentPotential null, so nothing is
          // written.
          LAMMPSPotentialDialog dialog = new LAMMPSPotentialDialog(owner, cs, potential, mdIFAvailable,
          LAMMPSPotentialResources.UseCase.JUST_UFF);
          dialog.setVisible(true);
          if (!dialog.isCancelled()) {
            currentPotential = dialog.getSelectedPotential();
          }
        }

        if (currentPotential != null) {
          // write LAMMPSConditions
          try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(conditionsFile))) {
            oos.writeObject(cond);
          } catch (IOException ex) {
            String errMsg = ResourceManager.getString("LAMMPS_COND_WRITE_FAILED",
                new String[] { ex.getLocalizedMessage() });
            JOptionPane.showMessageDialog(owner, errMsg,
                ResourceManager.getString("LAMMPS_WIZ_TITLE"), JOptionPane.WARNING_MESSAGE);
          }
          // write LAMMPSPotential
          try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(potentialFile))) {
            oos.writeObject(currentPotential);
          } catch (IOException ex) {
            String errMsg = ResourceManager.getString("LAMMPS_POT_WRITE_FAILED",
                new String[] { ex.getLocalizedMessage() });
            JOptionPane.showMessageDialog(owner, errMsg,
                ResourceManager.getString("LAMMPS_WIZ_TITLE"), JOptionPane.WARNING_MESSAGE);
          }
          // save the ChemicalSample if modified
          try {
            // The sample is saved through MoleculeIO only when it is flagged modified, whether by
            // grouping, by charges or by earlier edits.
            if (cs.isModified()) {
              MoleculeIO.save(cs);
            }
          } catch (IOException ioe) {
            String errMsg = ResourceManager.getString("LAMMPS_WIZ_WRITE_FAILED",
                new String[] { ioe.getLocalizedMessage() });
            JOptionPane.showMessageDialog(owner, errMsg,
                ResourceManager.getString("LAMMPS_WIZ_TITLE"), JOptionPane.WARNING_MESSAGE);
          }
        }
      }
    } else {
      JOptionPane.showMessageDialog(owner,
          ResourceManager.getString("LAMMPS_POT_GROUPPING_FAILED"),
          ResourceManager.getString("LAMMPS_POT_TITLE"), JOptionPane.WARNING_MESSAGE);
    }
  }
}
