/*
 * Action that opens the random polymer builder dialog for the project active in the project
 * explorer. It checks, in order, for no active project, an archived project and a locked project,
 * and returns after an information message at the first that holds. Only then does it build the
 * dialog with the project passed twice and the label "randompolymer", register the project
 * explorer as listener, and show it.
 */
package com.welvitix.workspace.actions;

import com.commonplatform.dataio.Project.Project;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.actions.CACheAction;
import com.welvitix.modelbuilders.polymerbuilder.random.RandompolymerBuilder;
import com.welvitix.workspace.Workspace;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NewRandompolymerAction extends CACheAction {

	private static final long serialVersionUID = 1L;
	private static Logger  m_log=LogManager.getLogger(NewRandompolymerAction.class);

	public NewRandompolymerAction( String name, String unSelectedIconName, String selectedIconName, String toolTip) {
		super(name, unSelectedIconName, selectedIconName, toolTip);
	}

	public void actionPerformed(ActionEvent e) {
		JFrame owner = Workspace.getInstance().getFrame();		
		Project selectedProject = ProjectExplorer.getInstance().getActiveProject();
		
		// These gates sit before and outside the try, so an exception from the explorer or the
		// project getters escapes actionPerformed without a dialog.
		if ( selectedProject == null )
		{
			JOptionPane.showMessageDialog(owner, "Select the project you want to work with.", 
																				"Template Cell Builder", 
																				JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		if ( selectedProject.isArchived() )
		{
			JOptionPane.showMessageDialog(owner, "You cannot add items to archived projects.", 
																			"Template Cell Builder", 
																				JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		if ( selectedProject.isLocked() )
		{
			JOptionPane.showMessageDialog(owner, "You cannot add items to locked projects.", 
																			"Template Cell Builder", 
																				JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		
		
		// Building, wiring and showing the dialog are guarded. Any exception is printed, logged
		// and reported in an error dialog titled WELVITIX.
		try
		{
			final RandompolymerBuilder dialog = 
							new RandompolymerBuilder(owner, selectedProject, selectedProject, "randompolymer" );
			dialog.addListener(ProjectExplorer.getInstance());
	        dialog.setVisible(true);			
		}
		catch (Exception ex )
		{
			ex.printStackTrace();
			m_log.error( ex.toString() );
		
		
			JOptionPane.showMessageDialog( Workspace.getInstance().getFrame(), ex.toString() , "WELVITIX", JOptionPane.ERROR_MESSAGE );
		}
	}
}
