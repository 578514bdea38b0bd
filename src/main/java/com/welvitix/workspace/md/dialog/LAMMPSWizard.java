package com.welvitix.workspace.md.dialog;

import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.LAMMPSConditions;
import com.welvitix.chemicalsample.LAMMPSPotential;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.UIManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.netbeans.api.wizard.WizardDisplayer;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardException;
import org.netbeans.spi.wizard.WizardPage;

/**
 * A wizard for selecting parameters for LAMMPS
 */
public class LAMMPSWizard implements WizardPage.WizardResultProducer {
  
  private final static Logger log = LogManager.getLogger(LAMMPSWizard.class);
  
  /** The image used in the sidebar */
  private static BufferedImage wizardImg;
  
  /** The panel for editing general conditions */
  private LAMMPSConditionsGeneralPanel generalPage;
  /** A page for editing charges */
  private LAMMPSChargesPanel chargesPage;
  /** A page for specifying potentials */
  private LAMMPSPotentialPanel potentialPage;
  
  private boolean finished;
  
  /**
   * Create a new LAMMPS wizard
   */
  public LAMMPSWizard(JFrame frame, ChemicalSample cs, LAMMPSConditions cond, LAMMPSPotential potential, boolean mdIFAvailable) {
    generalPage = new LAMMPSConditionsGeneralPanel(frame, cond);
    chargesPage = new LAMMPSChargesPanel(frame, cs, 200);
    potentialPage = new LAMMPSPotentialPanel(frame, cs, potential, mdIFAvailable);
    // Load the wizard picture if necessary
    if (wizardImg == null) {
      try {
        wizardImg = ImageIO.read(getClass().getResource("/com/welvitix/modelbuilders/images/wizard_image.png"));
        // The wizard library reads its sidebar image from this UIManager key.
        UIManager.put("wizard.sidebar.image", wizardImg);
      }
      catch (IOException ioe) {
        log.error("Cannot load wizard sidebar image", ioe);
      }
    }
    
  }
  
  /**
   * Show the wizard dialog
   */
  public void show() {
    // The pages appear in this order: general conditions, charges, then potential.
    Wizard wiz = WizardPage.createWizard(new WizardPage[] {generalPage, chargesPage, potentialPage}, this);
    WizardDisplayer.showWizard(wiz);
  }
  
  /**
   * Things to do on wizard cancellation.
   * 
   * @param arg0 wizard settings
   * 
   * @return boolean, did the cancel go through?
   */
  @Override
  public boolean cancel(Map arg0) {
    // Cancelling is never refused.
    return true;
  }

  /**
   * Things to do on wizard completion.
   * 
   * @param settings - wizard settings
   * 
   * @return null
   * 
   * @throws WizardException 
   */
  @Override
  public Object finish(Map settings) throws WizardException {
    // This is the only place that sets the flag; a cancelled wizard leaves it false.
    finished = true;
    return null;
  }
  
  /**
   * @return true if the wizard has completed
   */
  public boolean isFinished() {
    return finished;
  }
  
  /**
   * @return the potential selected by the user
   */
  public LAMMPSPotential getSelectedPotential() {
    // This is the potential from the last valid check of the potential page, or the one passed in
    // if the page never validated.
    return potentialPage.getSelectedPotential();
  }

}
