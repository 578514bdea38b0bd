/*
 * Builds a two-page wizard, main sample then functional groups, and produces its result. finish()
 * passes the chosen main sample, the functional-group selections, the target folder and the name
 * prefix to a new VirtualLibraryGenerator. cancel() deletes the project folders behind the
 * functional-group trees. Both getWizard() and show() create fresh pages, so finish() and cancel()
 * read the pages from the most recent of those calls and need one of them to run first.
 */
package com.welvitix.workspace.vlg;

import com.commonplatform.dataio.Project.Project;
import com.commonplatform.dataio.Project.ProjectObject;
import com.welvitix.Explorers.ui.ProjectTree;
import com.welvitix.Util;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.modelbuilders.ModelBuilder;
import com.welvitix.treemodel.ProjectTreeModel;

import java.io.File;
import java.util.Map;

import javax.swing.JFrame;

import org.netbeans.api.wizard.WizardDisplayer;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardException;
import org.netbeans.spi.wizard.WizardPage;

public class VLGWizard extends ModelBuilder implements WizardPage.WizardResultProducer
{
	private JFrame owner;
	// Owner project
	private Project project;
	
	// Result folder
	private ProjectObject targetLocation;
	
	// Pages within the wizard
	private MainSamplePage mainSamplePage;
	private FunctionalGroupsPage functionalGroupsPage;
	
	// Prefix for all library samples
	private String namePrefix;
	
	public VLGWizard(JFrame owner, Project project, ProjectObject targetLocation, String namePrefix)
	{
		this.owner = owner;		
		this.project = project;
		this.namePrefix = namePrefix;
		this.targetLocation = targetLocation;
	}
	
	public Wizard getWizard()
	{
		mainSamplePage = new MainSamplePage(owner, project);
		functionalGroupsPage = new FunctionalGroupsPage(owner, project);
		Wizard wiz = WizardPage.createWizard(new WizardPage[] { mainSamplePage, functionalGroupsPage }, this);

		return wiz;
	}
		
	public void show()
	{
		mainSamplePage = new MainSamplePage(owner, project);
		functionalGroupsPage = new FunctionalGroupsPage(owner, project);
		Wizard wiz = WizardPage.createWizard(new WizardPage[] { mainSamplePage, functionalGroupsPage }, this);

		WizardDisplayer.showWizard(wiz);
	}
	
	public boolean cancel(Map arg0) 
	{		
		// Each map value is a tree whose model wraps a separate project. Deleting that project's
		// directory removes the files created for that selection.
		Map<PartRef, ProjectTree> selectedSamples = functionalGroupsPage.getSelectedSamples();
		if(selectedSamples != null)
		{
			// Delete the project folders behind the selected sample trees
			for(ProjectTree tree : selectedSamples.values())
			{
				ProjectTreeModel model = (ProjectTreeModel)tree.getModel();
				File projectFolder = model.getProject().getFile();
				Util.deleteDirectory(projectFolder);
			}
		}
		
		// Returns true in every case, whatever was deleted, so cancelling always proceeds.
		return true;
	}
	
	public Object finish(Map arg0) throws WizardException
	{		
		// The wizard's settings map is not used; every value comes straight from the two page
		// objects and the constructor arguments.
		return new VirtualLibraryGenerator(this, 
										   mainSamplePage.getSelectedSample(), 
										   functionalGroupsPage.getSelectedSamples(), 
										   targetLocation, 
										   namePrefix);
	}

}
