/*
 * Builds a LAMMPS input file (ldt) for the chemical sample in the active document. It draws on the
 * side files stored next to that document: the potential (lpo), the conditions (lco) and, for MD
 * runs, the restart settings (lrs). The constructor fixes two modes. mdIFAvailable chooses between
 * a full or minimize input, which needs conditions, and a simple input made from the potential
 * alone, while calcType chooses MD or minimization. actionPerformed checks and loads everything in
 * order and stops with a dialog at the first problem; it then regroups atoms and assigns MD
 * charges before LAMMPSbdl2ldt writes the input and the written files are added to the project.
 */
package com.welvitix.workspace.actions;

import com.commonplatform.dataio.LAMMPSbdl2ldt;
import com.commonplatform.framework.mdi.Document;
import com.commonplatform.framework.ui.AWTExceptionHandler;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.NewProjectItem;
import com.welvitix.NewProjectItems;
import com.welvitix.Util;
import com.welvitix.actions.CACheAction;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Groupper;
import com.welvitix.chemicalsample.LAMMPSConditions;
import com.welvitix.chemicalsample.LAMMPSConditions.CalcType;
import com.welvitix.chemicalsample.LAMMPSPotential;
import com.welvitix.chemicalsample.LAMMPSRestart;
import com.welvitix.chemicalsample.MDBox;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.md.ResourceManager;
import com.welvitix.workspace.window3d.actions.MDMEActionTool;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class LAMMPSCreateInputAction extends CACheAction {
  private static final long serialVersionUID = 1L;

  /**
   * When true, the conditions file is required and loaded and a full or minimize input is written;
   * when false, only the potential is used, for a simple input.
   */
  private boolean mdIFAvailable;

  /**
   * Selects MD, which also reads the restart settings, or MINIMIZE; it also picks the message
   * shown when the conditions file is missing.
   */
  private CalcType calcType;

  public LAMMPSCreateInputAction(String name, String unSelectedIconName, String selectedIconName,
      String toolTip, boolean mdIFAvailable, CalcType calcType) {
    super(name, unSelectedIconName, selectedIconName, toolTip);
    this.setDisableWhenLocked(true);
    this.mdIFAvailable = mdIFAvailable;
    this.calcType = calcType;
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
    // Unsaved edits are saved first, after a confirmation, because the side files are located from
    // the document's file path; cancelling, or a save that returns false, ends the action without
    // a message.
    if (cs.isModified()) {
      int choice = JOptionPane.showConfirmDialog(owner,
          ResourceManager.getString("LAMMPS_INP_CHEMSAMP_NOT_SAVED"),
          ResourceManager.getString("LAMMPS_INP_CREATE"), JOptionPane.OK_CANCEL_OPTION);
      if (choice != JOptionPane.OK_OPTION) {
        return;
      }
      try {
        boolean savedOK = document.save();
        if (!savedOK) {
          return;
        }
      } catch (IOException saveException) {
        String message = ResourceManager.getString("LAMMPS_INP_SAVE_FAILED");
        new AWTExceptionHandler().handle(owner, saveException, message);
        return;
      }
    }

    // test availability of MDBox
    MDBox currentMDBox = cs.getMDBoxPart().getBox();
    if (currentMDBox == null) {
      MDMEActionTool.showErrorOfMDCellPresence(owner,
          ResourceManager.getString("LAMMPS_INP_CREATE"));
      return;
    }

    // test availability of lpo file
    File potentialFile = Util.getAssociatedFile(document.getFilePath(), "lpo");
    if (!potentialFile.exists()) {
      JOptionPane.showMessageDialog(owner,
          ResourceManager.getString("LAMMPS_INP_POT_FILE_MISSING"),
          ResourceManager.getString("LAMMPS_INP_CREATE"), JOptionPane.INFORMATION_MESSAGE);
      return;
    }

    // test availability of lco file if mdIF is available
    File conditionsFile = Util.getAssociatedFile(document.getFilePath(), "lco");
    // Without mdIFAvailable the conditions are never read, so a missing lco file is not an error
    // in that case; any calcType other than MD gets the minimize wording.
    if (!conditionsFile.exists() && mdIFAvailable) {
      String messageKey = calcType == CalcType.MD ? "LAMMPS_INP_COND_FILE_MISSING"
          : "LAMMPS_INP_COND_MIN_FILE_MISSING";
      JOptionPane.showMessageDialog(owner, ResourceManager.getString(messageKey),
          ResourceManager.getString("LAMMPS_INP_CREATE"), JOptionPane.INFORMATION_MESSAGE);
      return;
    }

    // load LAMMPSPotential (lpo)
    LAMMPSPotential potential = null;
    // Any failure here, including a class mismatch in the serialized object, is reported with the
    // exception text and aborts the action.
    try {
      ObjectInputStream ois = new ObjectInputStream(new FileInputStream(potentialFile));
      try {
        potential = (LAMMPSPotential) ois.readObject();
      } finally {
        if (ois != null)
          ois.close();
      }
    } catch (Exception ex) {
      String errMsg =
          ResourceManager.getString("LAMMPS_POT_READ_FAILED", new String[] {ex.getLocalizedMessage()});
      JOptionPane.showMessageDialog(owner, errMsg, ResourceManager.getString("LAMMPS_INP_CREATE"),
          JOptionPane.WARNING_MESSAGE);
      return;
    }

    // load LAMMPSConditions (lco), if mdIF is available
    LAMMPSConditions cond = null;
    if (mdIFAvailable) {
      try {
        FileInputStream fis = new FileInputStream(conditionsFile);
        ObjectInputStream ois = null;
        try {
          ois = new ObjectInputStream(fis);
          cond = (LAMMPSConditions) ois.readObject();
        } finally {
          // Closing the object stream also closes the file stream beneath it; if the
          // ObjectInputStream constructor threw, ois is still null and the file stream is closed
          // directly.
          if (ois != null)
            ois.close();
          else
            fis.close();
        }
      } catch (Exception ex) {
        String errMsg = ResourceManager.getString("LAMMPS_INP_COND_READ_FAILED",
            new String[] {ex.getLocalizedMessage()});
        JOptionPane.showMessageDialog(owner, errMsg,
            ResourceManager.getString("LAMMPS_INP_CREATE"), JOptionPane.WARNING_MESSAGE);
        return;
      }
    }

    // Load LAMMPSRestart (lrs)
    String rstFileName = null;
    if (calcType == CalcType.MD) {
      File lrsFile = Util.getAssociatedFile(document.getFilePath(), "lrs");
      // A default restart object is used when no lrs file exists, so MD input can still be built;
      // rstFileName is then whatever that default returns, and it stays null for minimization.
      LAMMPSRestart lrestart = new LAMMPSRestart();
      try {
        if (lrsFile.exists()) {
          ObjectInputStream ois = new ObjectInputStream(new FileInputStream(lrsFile));
          try {
            lrestart = (LAMMPSRestart) ois.readObject();
          } finally {
            if (ois != null)
              ois.close();
          }
        }
      } catch (Exception ex) {
        String errMsg = ResourceManager.getString("LAMMPS_INP_RST_READ_FAILED",
            new String[] {ex.getLocalizedMessage()});
        JOptionPane.showMessageDialog(owner, errMsg,
            ResourceManager.getString("LAMMPS_INP_CREATE"), JOptionPane.WARNING_MESSAGE);
        return;
      }
      rstFileName = lrestart.getRestartFileName();
    }

    // re-group atoms
    Groupper groupper = new Groupper(cs);
    boolean success = groupper.groupAtoms();
    boolean modified = groupper.isCSModified();
    // assign MD charges to the atoms
    modified = modified | cs.getAtomsTable().setMDCharge();
    // The flag is only ever raised here, never cleared, and these changes are not saved by this
    // action.
    if (modified) {
      cs.setIsModified(true);
    }

    if (success) {
      MDMEActionTool.showInfoOfGroupingResults(owner, groupper);
      /* create ldt */
      File ldtFile = Util.getAssociatedFile(document.getFilePath(), "ldt");
      LAMMPSbdl2ldt bdl2ldt = new LAMMPSbdl2ldt(ldtFile);
      // MD input also receives the restart file name, while minimization input takes only the
      // sample, conditions and potential.
      if (mdIFAvailable) {
        if (calcType == CalcType.MD) {
          bdl2ldt.createFullLAMMPSInput(cs, cond, potential, rstFileName);
        } else if (calcType == CalcType.MINIMIZE) {
          bdl2ldt.createMinimizeInput(cs, cond, potential);
        }

      } else {
        bdl2ldt.createSimpleLAMMPSInput(cs, potential);
      }
      // The builder reports problems through getErrorMessage rather than by throwing; a non-null
      // message leaves the project untouched.
      String errorMessage = bdl2ldt.getErrorMessage();
      if (errorMessage != null) {
        JOptionPane.showMessageDialog(owner, errorMessage,
            ResourceManager.getString("LAMMPS_INP_CREATE"), JOptionPane.ERROR_MESSAGE);
      } else {
        // add lin and ldt to the project, if needed
        try {
          NewProjectItems newItems = new NewProjectItems();
          File linFile = Util.getAssociatedFile(document.getFilePath(), "lin");
          // Only files that exist on disk are added, so an absent lin or ldt is skipped without a
          // message, and the project is not touched when neither exists.
          if (linFile.exists()) {
            newItems.add(new NewProjectItem(linFile, null), true);
          }
          if (ldtFile.exists()) {
            newItems.add(new NewProjectItem(ldtFile, null), true);
          }
          if (newItems.size() > 0) {
            ProjectExplorer.getInstance().addItemsToProject(cs.getPath(), newItems, false);
          }
          JOptionPane.showMessageDialog(owner,
              ResourceManager.getString("LAMMPS_INP_CREATED"),
              ResourceManager.getString("LAMMPS_INP_CREATE"), JOptionPane.INFORMATION_MESSAGE);
        } catch (IOException ioe) {
          // An IOException here replaces the success message with an information dialog that
          // carries the exception text.
          JOptionPane.showMessageDialog(owner,
              ResourceManager.getString("LAMMPS_INP_ADD_ITEMS_FAILED", ioe.getLocalizedMessage()),
              ResourceManager.getString("LAMMPS_INP_CREATE"), JOptionPane.INFORMATION_MESSAGE);
        }
      }
    } else {
      JOptionPane.showMessageDialog(owner, ResourceManager.getString("LAMMPS_INP_GROUPPING_FAILED"),
          ResourceManager.getString("LAMMPS_INP_CREATE"), JOptionPane.WARNING_MESSAGE);
    }
  }
}
