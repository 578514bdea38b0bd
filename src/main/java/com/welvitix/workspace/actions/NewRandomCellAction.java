/*
 * Action that opens the random cell builder wizard for the project active in the project explorer.
 * A missing, archived or locked project is reported, checked in that order, through the platform
 * MessageDialog error dialog titled Random Cell Builder, and the action stops at the first one
 * found. Past the checks, it creates the wizard with the project passed twice and the label
 * "cell", attaches the project explorer as listener and shows it.
 */
package com.welvitix.workspace.actions;

import com.commonplatform.dataio.Project.Project;
import com.commonplatform.framework.ui.MessageDialog;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.actions.CACheAction;
import com.welvitix.modelbuilders.cellbuilder.random.RandomBuilderWizard;
import com.welvitix.workspace.Workspace;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NewRandomCellAction extends CACheAction {
  
	private static final long serialVersionUID = -2168206299273305159L;
	private static Logger  m_log = LogManager.getLogger(NewRandomCellAction.class);	
	
	public NewRandomCellAction(String name, String unSelectedIconName, String selectedIconName, String toolTip) {
		super(name, unSelectedIconName, selectedIconName, toolTip);
	}
	
	public void actionPerformed(ActionEvent e) {
		JFrame owner = Workspace.getInstance().getFrame();
		Project selectedProject = ProjectExplorer.getInstance().getActiveProject();
		
		if ( selectedProject == null ) {
			MessageDialog.showErrorDialog( owner, "Random Cell Builder",  
						"Select the project you want to work with."
				 );
			return;
		}
		if ( selectedProject.isArchived() )	{
			MessageDialog.showErrorDialog( owner, "Random Cell Builder",  
						"You cannot add items to archived projects."
				 );
			return;
		}
		if ( selectedProject.isLocked() )	{
			MessageDialog.showErrorDialog( owner, "Random Cell Builder",  
					"You cannot add items to locked projects."
			 );
			return;
		}
		
		// Only the wizard steps are guarded. An exception there is printed, logged and shown in an
		// error dialog titled WELVITIX over the workspace frame.
		try {
			RandomBuilderWizard wizard = 
				new RandomBuilderWizard(owner, selectedProject,selectedProject, "cell");
			wizard.addListener( ProjectExplorer.getInstance() );
			wizard.show();
		} catch (Exception ex) {
			ex.printStackTrace();
			m_log.error( ex.toString() );
			JOptionPane.showMessageDialog(  Workspace.getInstance().getFrame(), ex.toString() , "WELVITIX", 
						JOptionPane.ERROR_MESSAGE);
		}
	}
}
