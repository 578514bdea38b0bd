/*
 * Action that opens the liquid crystal cell builder wizard for the project active in the project
 * explorer. It rejects, in order, no active project, an archived project and a locked project,
 * each with an information message titled from the LIQUID_CRYSTALL_CELL_BUILDER resource. Past
 * those checks, it creates the wizard with the project passed twice and the label "cell", attaches
 * the project explorer as listener and shows it.
 */
package com.welvitix.workspace.actions;

import com.commonplatform.dataio.Project.Project;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheAction;
import com.welvitix.modelbuilders.cellbuilder.liqcry.LiquidCrystalBuilderWizard;
import com.welvitix.workspace.Workspace;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NewLiquidCrystalCellAction extends CACheAction {
  
private static final long serialVersionUID = 3329822418974718171L;
	
	private static Logger  m_log = LogManager.getLogger(NewLiquidCrystalCellAction.class);
	
	public NewLiquidCrystalCellAction(String name, String unSelectedIconName, String selectedIconName, String toolTip) {
		super(name, unSelectedIconName, selectedIconName, toolTip);
	}
	
	public void actionPerformed(ActionEvent e) {
		 JFrame owner = Workspace.getInstance().getFrame();
		Project selectedProject = ProjectExplorer.getInstance().getActiveProject();
		
		// These checks sit outside the try, so an exception while reading the project state is not
		// caught here and propagates out of actionPerformed.
		if ( selectedProject == null ) {	
			JOptionPane.showMessageDialog( owner, "Select the project you want to work with.", 
																				ResourceManager.getResource("LIQUID_CRYSTALL_CELL_BUILDER"), 
																				JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		if ( selectedProject.isArchived() )	{
			JOptionPane.showMessageDialog(owner, "You cannot add items to archived projects.", 
																			ResourceManager.getResource("LIQUID_CRYSTALL_CELL_BUILDER"), 
																			JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		
		if ( selectedProject.isLocked() )	{
			JOptionPane.showMessageDialog(owner, "You cannot add items to locked projects.", 
																			ResourceManager.getResource("LIQUID_CRYSTALL_CELL_BUILDER"), 
																				JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		
		// Only wizard construction, listener registration and show are guarded. A failure there is
		// printed, logged and shown in an error dialog titled WELVITIX.
		try {
			LiquidCrystalBuilderWizard wizard = 
						new LiquidCrystalBuilderWizard(owner, selectedProject,selectedProject, "cell");
						wizard.addListener( ProjectExplorer.getInstance() );
			wizard.show();
		} catch (Exception ex) {
			ex.printStackTrace();
			m_log.error( ex.toString() );
			JOptionPane.showMessageDialog( Workspace.getInstance().getFrame(), ex.toString() , "WELVITIX", 
						JOptionPane.ERROR_MESSAGE);
		}
	}
}
