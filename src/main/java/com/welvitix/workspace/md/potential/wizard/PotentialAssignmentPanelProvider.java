/*
 * Supplies the panels, descriptions and finish logic of the potential assignment wizard. The step
 * names passed in serve as both step IDs and descriptions, and createPanel and getLongDescription
 * map a step to its content by its position in that array, with one layout when intra steps are
 * needed and another without. finish saves the panels' results into the sample, replaces its
 * simulation parameters keeping only a cutoff, and sets the isFinished flag read by the caller.
 */
package com.welvitix.workspace.md.potential.wizard;

import com.commonplatform.dataio.FuncTypeDat;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.MEMDSimulationParams;
import com.welvitix.chemicalsample.MEMDSimulationParamsPart;
import com.welvitix.workspace.md.ResourceManager;
import com.welvitix.workspace.md.dialog.PotentialChargesAndMassesPanel;
import com.welvitix.workspace.md.dialog.PotentialDialog;
import com.welvitix.workspace.md.dialog.PotentialInterComponentsPanel;
import com.welvitix.workspace.md.dialog.PotentialIntraComponentsPanel;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.netbeans.api.wizard.WizardDisplayer;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardController;
import org.netbeans.spi.wizard.WizardException;
import org.netbeans.spi.wizard.WizardPanelProvider;

/**
 * This class implements potential assignment wizard panels.
 */
@SuppressWarnings("rawtypes")
public class PotentialAssignmentPanelProvider extends WizardPanelProvider {

	private PotentialIntraComponentsPanel intraCompPanel;
	private PotentialInterComponentsPanel interCompPanel;
	private PotentialChargesAndMassesPanel chargesAndMassesPanel;
	
	private ChemicalSample cs;
	private boolean isIntraNeeded;
	private String [] stepsDescription;
	private File pluginDirectory;
	private JFrame owner;
	
	private boolean isFinished;
	
	public PotentialAssignmentPanelProvider(JFrame owner, ChemicalSample cs, File pluginDirectory, String [] stepsDescription, boolean isIntraNeeded){
		// The same array supplies step IDs and display names, so a step name equals its
		// description string.
		super(stepsDescription, stepsDescription);
		this.isIntraNeeded = isIntraNeeded;
		this.stepsDescription = stepsDescription;
		this.owner = owner;
		this.cs = cs;
		this.pluginDirectory = pluginDirectory;
		isFinished = false;
	}
	
	@SuppressWarnings("unchecked")
	public void show(){
		Wizard wiz = createWizard();
		WizardDisplayer.showWizard(wiz);
	}
	
	@Override
	public boolean cancel(Map map) {
		// Cancel is always allowed; isFinished stays false.
		return true;
	}

	
	@SuppressWarnings("unchecked")
	protected JComponent createPanel(WizardController controller, String stepName, Map wizardData) {
				
		FuncTypeDat functionInfo = null;
		
		// getInstance is called for each panel created; on failure an error is shown and the panel
		// receives null.
		try {
			functionInfo = FuncTypeDat.getInstance(new File(pluginDirectory, "PotLib")); 
		} 
		catch (IOException ioe){
			JOptionPane.showMessageDialog(owner, "Potential libraries are not available:\n" +
					 ioe.getLocalizedMessage(), "Initialization error", JOptionPane.ERROR_MESSAGE);
		}
	
		// Example: with intra needed the names are intra, inter, charge/mass, so index 1 builds
		// the inter panel; without it the same inter panel comes from index 0. An unknown name
		// falls through to return null.
		if (isIntraNeeded) {
	
			if (stepName.equals(stepsDescription[0])) {
	    			
				intraCompPanel = new PotentialIntraComponentsPanel(owner, cs, pluginDirectory, functionInfo);
				return intraCompPanel;
			}
			else if (stepName.equals(stepsDescription[1])) {
				interCompPanel = new PotentialInterComponentsPanel(owner, cs, pluginDirectory, functionInfo);
				return interCompPanel;
			}
			else if (stepName.equals(stepsDescription[2])) {
			
				chargesAndMassesPanel = new PotentialChargesAndMassesPanel(owner, cs, pluginDirectory);
				return chargesAndMassesPanel;
			}
	
		} else {
	
			if (stepName.equals(stepsDescription[0])) {
				interCompPanel = new PotentialInterComponentsPanel(owner, cs, pluginDirectory, functionInfo);
				return interCompPanel;
			}
			else if (stepName.equals(stepsDescription[1])) {
			
				chargesAndMassesPanel = new PotentialChargesAndMassesPanel(owner, cs, pluginDirectory);
				return chargesAndMassesPanel;
			}
	
		}
		return null;
	}

	@Override
	protected Object finish(Map wizardData) throws WizardException {
		double cutoff = 0;
		PotentialDialog.saveResults(cs);
		
		MEMDSimulationParamsPart simPart = cs.getMEMDSimulationParams();
		MEMDSimulationParams simParams = new MEMDSimulationParams();
		
		// No ID property entries means no earlier parameters exist, so the cutoff is computed by
		// the box's calcInterCutoff with MAX_CUTOFF; otherwise the previous cutoff is copied into
		// the new object.
		boolean defaultValues = (simPart.getIDProperty().size() == 0);
		
		if (defaultValues) {
			cutoff = cs.getMDBoxPart().getBox().calcInterCutoff(MEMDSimulationParams.MAX_CUTOFF);
			simParams.setCutOff(cutoff);
		} else {
			simParams.setCutOff(simPart.get().getCutOff());
		}
		
		// The new parameters replace the old ones, so apart from the cutoff set above nothing is
		// carried over from the previous part.
		simPart.set(simParams);
		cs.setIsModified(true);
		// Set only here, after saving, so isFinished is true only when the wizard completed.
		isFinished = true;
		return null;
	}

	public boolean isFinished() {
		return isFinished;
	}
	
	@Override
	 public String getLongDescription(String stepID) {
		
		// Mirrors createPanel's position mapping, returning the resource text for each step and
		// null for an unknown ID.
		if (isIntraNeeded) {
			
			if (stepID.equals(stepsDescription[0])) {
				
	    		return ResourceManager.getString("POTENTIAL_WIZARD_INTRA_DESCR");
	    		
	    	} else if (stepID.equals(stepsDescription[1])) {
	    		
	    		return ResourceManager.getString("POTENTIAL_WIZARD_INTER_DESCR");
	    		
	    	} else if (stepID.equals(stepsDescription[2])) {
	    		
	    		return ResourceManager.getString("POTENTIAL_WIZARD_CHARGEMASS_DESCR");
	    	}
	    	
	     	return null;
	     	
		} else {
		
			if (stepID.equals(stepsDescription[0])) {
	    		
	    		return ResourceManager.getString("POTENTIAL_WIZARD_INTER_DESCR");
	    		
	    	} else if (stepID.equals(stepsDescription[1])) {
	    		
	    		return ResourceManager.getString("POTENTIAL_WIZARD_CHARGEMASS_DESCR");
	    	}
	    	
	     	return null;
		
		}
     }
	
}
