package com.welvitix.workspace.md.spreadsheet;

import com.commonplatform.dataio.Project.Project;
import com.commonplatform.dataio.Project.ProjectObject;
import com.welvitix.modelbuilders.ModelBuilder;

import java.awt.Dimension;
import java.util.Map;

import javax.swing.JFrame;

import org.netbeans.api.wizard.WizardDisplayer;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardException;
import org.netbeans.spi.wizard.WizardPage;

/**
 * This is a wizard that creates spreadsheets referring to the MD with ME
 * Analyze part of the process.
 * 
 * When the wizard is finished, its result is an MDSpreadsheetGenerator.
 *
 */
public class MDSpreadsheetWizard extends ModelBuilder implements WizardPage.WizardResultProducer {
	
	private JFrame owner;
	private Project project;
	private ProjectObject targetLocation;
	
	private MainSamplePage mainSamplePage;
	private VariableParameterPage variableParamsPage;
	private AnalysesPage analysesPage;
	
	private String namePrefix;
	
	/**
	 * Create the instance wizard.  Use show() to actually run the wizard.
	 * @param owner parent of the wizard.
	 * @param project the wizard is in.
	 * @param targetLocation that is selected from the project.
	 * @param namePrefix prefix passed on to the generator.
	 */
	public MDSpreadsheetWizard(JFrame owner, Project project, ProjectObject targetLocation, String namePrefix) {
		this.owner = owner;
		this.project = project;
		this.namePrefix = namePrefix;
		this.targetLocation = targetLocation;
	}
	
	/**
	 * The pages are created anew on each call, so earlier choices are dropped. Array order is step
	 * order, and AnalysesPage must follow MainSamplePage because it reads that page's samples.
	 */
	public void show() {
		mainSamplePage = new MainSamplePage(owner, project);
		variableParamsPage = new VariableParameterPage(owner);
		analysesPage = new AnalysesPage(owner);
		Wizard wiz = WizardPage.createWizard(new WizardPage[] {
				mainSamplePage, variableParamsPage, analysesPage}, this);
		WizardDisplayer.showWizard(wiz);
	}
	
	@Override
	public boolean cancel(Map wizardData) {
		// Returning true lets the wizard close on cancel without further checks.
		return true;
	}

	/**
	 * The result of the finish is the generator.  
	 */
	@Override
	public Object finish(Map wizardData) throws WizardException {
		// Reads the choices straight from the page objects rather than from wizardData.
		return new MDSpreadsheetGenerator(this, mainSamplePage.getSelectedSamples(), mainSamplePage.isRelaxationRequested(), variableParamsPage.getSelectedVariables(), analysesPage.getSelectedAnalyses(), targetLocation, namePrefix);
	}
	
	/**
	 * So the pages can have the same dimension.
	 * @return the page dimension.
	 */
	public static Dimension getPageDimension() {
		// A fixed 700 by 300 size, applied by pages such as AnalysesPage through setPreferredSize.
		return new Dimension(700, 300);
	}

}
