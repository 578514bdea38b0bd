/*
 * Lets the user choose or edit the LAMMPS potential for the active chemical sample and stores it
 * in the sample's lpo side file. actionPerformed requires a ChemicalSampleDocument with an MD box
 * and reads any existing potential to seed the dialog. It then regroups atoms, and only when
 * grouping succeeds does it open LAMMPSPotentialDialog with the ALL use case. The resulting
 * potential is serialized back to the same file.
 */
package com.welvitix.workspace.actions;

import com.commonplatform.dataio.LAMMPSPotentialDialog;
import com.commonplatform.dataio.LAMMPSPotentialResources;
import com.commonplatform.framework.mdi.Document;
import com.welvitix.CACheFileType;
import com.welvitix.Util;
import com.welvitix.actions.CACheAction;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Groupper;
import com.welvitix.chemicalsample.LAMMPSPotential;
import com.welvitix.chemicalsample.MDBox;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.md.ResourceManager;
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

public class LAMMPSPotentialAction extends CACheAction {
  private static final long serialVersionUID = 1L;

  /**
   * Passed to the potential dialog unchanged.
   */
  private boolean mdIFAvailable;

  public LAMMPSPotentialAction(String name, String unSelectedIconName, String selectedIconName,
      String toolTip, boolean mdIFAvailable) {
    super(name, unSelectedIconName, selectedIconName, toolTip);
    this.setDisableWhenLocked(true);
    this.mdIFAvailable = mdIFAvailable;
  }

  @Override
  public void destroy() {
    // nothing to destroy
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
      MDMEActionTool.showErrorOfMDCellPresence(owner, ResourceManager.getString("LAMMPS_POT_TITLE"));
      return;
    }
    // load LAMMPSPotential (lpo)
    File potentialFile = Util.getAssociatedFile(document.getFilePath(),
        CACheFileType.LAMMPS_LPO.getDotSuffix());
    LAMMPSPotential potential = null;
    // A missing file leaves potential null, so the dialog starts without a preset; a read failure
    // shows a warning but, unlike in the input action, does not stop the action.
    if (potentialFile.exists()) {
      try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(potentialFile))) {
        potential = (LAMMPSPotential) ois.readObject();
      } catch (IOException | ClassNotFoundException ex) {
        String errMsg =
            ResourceManager.getString("LAMMPS_POT_READ_FAILED", new String[] {ex.getLocalizedMessage()});
        JOptionPane.showMessageDialog(owner, errMsg, ResourceManager.getString("LAMMPS_POT_TITLE"),
            JOptionPane.WARNING_MESSAGE);
      }
    }
    // re-group atoms
    Groupper groupper = new Groupper(cs);
    boolean success = groupper.groupAtoms();
    // Grouping changes only mark the sample modified; nothing in this action saves the sample.
    if (groupper.isCSModified()) {
      cs.setIsModified(true);
    }

    if (success) {
      MDMEActionTool.showInfoOfGroupingResults(owner, groupper);
      LAMMPSPotentialDialog dialog = new LAMMPSPotentialDialog(owner, cs, potential, mdIFAvailable,
          LAMMPSPotentialResources.UseCase.ALL);
      dialog.setVisible(true);
      // On cancel the previously loaded potential is kept, so it is still written back below if
      // one was read.
      if (!dialog.isCancelled()) {
        potential = dialog.getSelectedPotential();
      }
      // Writing happens only when a potential exists, that is, one was loaded or selected; a write
      // failure is reported with the exception text.
      if (potential != null) {
        try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(potentialFile))) {
          oos.writeObject(potential);
        } catch (IOException ex) {
          String errMsg = ResourceManager.getString("LAMMPS_POT_WRITE_FAILED",
              new String[] {ex.getLocalizedMessage()});
          JOptionPane.showMessageDialog(owner, errMsg,
              ResourceManager.getString("LAMMPS_POT_TITLE"), JOptionPane.WARNING_MESSAGE);
        }
      }
    } else {
      JOptionPane.showMessageDialog(owner,
          ResourceManager.getString("LAMMPS_POT_GROUPPING_FAILED"),
          ResourceManager.getString("LAMMPS_POT_TITLE"), JOptionPane.WARNING_MESSAGE);
    }
  }
}
