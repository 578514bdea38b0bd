/*
 * Prepares and shows a potential assignment wizard for a chemical sample. The constructor ensures
 * the sample has MEMD conditions, loads the potential library from the plugin's PotLib folder, and
 * builds an intra-components panel whose shared table model decides whether the wizard gets three
 * steps or two. It also caches the sidebar image. show then runs the wizard built by the panel
 * provider, and isFinished reports whether its finish step ran.
 */
package com.welvitix.workspace.md.potential.wizard;

import com.commonplatform.dataio.FuncTypeDat;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.MEMDConditions;
import com.welvitix.modelbuilders.ModelBuilder;
import com.welvitix.workspace.md.ResourceManager;
import com.welvitix.workspace.md.dialog.PotentialIntraComponentsPanel;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.netbeans.api.wizard.WizardDisplayer;
import org.netbeans.spi.wizard.Wizard;

/**
 * This class implements potential assignment wizard.
 */
public class PotentialAssignmentBuilderWizard {
	
	private PotentialAssignmentPanelProvider panelProvider;
	private PotentialIntraComponentsPanel intraComponentsPanel;
	
	private static BufferedImage wizardImg;
	
	private static Logger log = LogManager.getLogger(ModelBuilder.class);
	
	private static final String [] STEP_NAMES_INTRA_AND_INTER = {ResourceManager.getString("MD_POT_INTRA"),
		ResourceManager.getString("MD_POT_INTER"), ResourceManager.getString("MD_POT_CHARGE_MASS")};
	private static final String [] STEP_NAMES_INTER_ONLY = {ResourceManager.getString("MD_POT_INTER"),
		ResourceManager.getString("MD_POT_CHARGE_MASS")};	

	public PotentialAssignmentBuilderWizard(JFrame owner, ChemicalSample cs, File pluginDirectory) {
		
		// Guarantees at least one MEMDConditions entry before any panel is built from the sample.
		if (cs.getMEMDConditions().size() == 0){
			cs.getMEMDConditions().set(new MEMDConditions());
		}
		
		FuncTypeDat functionInfo = null;
		
		try {
			functionInfo = FuncTypeDat.getInstance(new File(pluginDirectory, "PotLib")); 
		} 
		catch (IOException ioe){
			// On failure the error is shown, functionInfo stays null, and construction continues
			// with it.
			JOptionPane.showMessageDialog(owner, "Potential libraries are not available:\n" +
				 ioe.getLocalizedMessage(), "Initialization error", JOptionPane.ERROR_MESSAGE);
		}
		
		intraComponentsPanel = new PotentialIntraComponentsPanel(owner, cs, pluginDirectory, functionInfo);

		boolean isIntraNeeded = false;
		// Read after the panel above is constructed, from a static model it shares; any rows
		// select the intra, inter and charge/mass steps, none drop the intra step.
		if (PotentialIntraComponentsPanel.intraTableModel.getRowCount() > 0) {
			isIntraNeeded = true;
			panelProvider = new PotentialAssignmentPanelProvider(owner, cs, pluginDirectory, STEP_NAMES_INTRA_AND_INTER, isIntraNeeded);
		} else {
			panelProvider = new PotentialAssignmentPanelProvider(owner, cs, pluginDirectory, STEP_NAMES_INTER_ONLY, isIntraNeeded);
		}

		// The image is static and loaded once per class; a failed load leaves it null, so the next
		// wizard built tries again.
		if (wizardImg == null) {
			try {
				wizardImg = ImageIO.read(getClass().getResource(
				"/com/welvitix/modelbuilders/images/wizard_image.png"));
				UIManager.put("wizard.sidebar.image", wizardImg);
			}
			catch (IOException ioe){
				log.error("Cannot load wizard sidebar image", ioe);
			}
		}
	}
	
	public void show(){
		Wizard wiz = panelProvider.createWizard();
		WizardDisplayer.showWizard(wiz);
	}
	
	public boolean isFinished(){
		return panelProvider.isFinished();
	}

}
