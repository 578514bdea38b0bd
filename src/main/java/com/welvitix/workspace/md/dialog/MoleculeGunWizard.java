package com.welvitix.workspace.md.dialog;

import com.commonplatform.dataio.Project.Project;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.modelbuilders.ModelBuilder;

import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.UIManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.netbeans.api.wizard.WizardDisplayer;
import org.netbeans.spi.wizard.Wizard;

/**
 * A wrapper class for the MoleculeGunPanelProvider wizard.
 *
 */
public class MoleculeGunWizard {

	 private MoleculeGunPanelProvider panelProvider;
	    private static BufferedImage wizardImg;

	    // **** Logger
	    private static Logger log = LogManager.getLogger(ModelBuilder.class);

	    /**
	     * Constructs the Molecule Gun wizard.
	     *
	     * @param owner 			Parent window
	     * @param currentProject 	Current project containing molecule gun
	     * @param currentSample 	Current sample containing a molecule gun
	     */
	    public MoleculeGunWizard(JFrame owner, Project currentProject, ChemicalSample currentSample) {
	        panelProvider = new MoleculeGunPanelProvider(owner, currentProject, currentSample);

	        // The image and its UIManager entry are static and global, so they are loaded once per
	        // JVM and apply to every wizard shown later. If loading fails, wizardImg stays null
	        // and the next construction tries again.
	        if (wizardImg == null) {
	            try {

	                wizardImg = ImageIO.read(this.getClass().getResource(
	                        "/com/welvitix/modelbuilders/images/wizard_image.png"));
	                UIManager.put("wizard.sidebar.image", wizardImg);
	            }
	            catch (IOException ioe) {
	                log.error("Cannot load wizard sidebar image", ioe);
	            }
	        }
	    }

	    /**
	     * Shows the Molecule Gun wizard.
	     */
	    public void show() {
	    	// A new Wizard is created on every call, so each showing starts from the provider's
	    	// first step.
	    	Wizard wiz = panelProvider.createWizard();
	        WizardDisplayer.showWizard(wiz);
	    }
}
