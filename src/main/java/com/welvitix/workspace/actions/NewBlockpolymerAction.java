/*
 * Opens the block polymer builder for the project selected in the project explorer. It refuses
 * when no project is selected or when the project is archived or locked. These checks run in that
 * order, and each one shows an information message and returns. Before the builder is shown, it
 * receives the project twice and gets the project explorer as its listener. Any exception in the
 * handler is printed, logged and reported in an error dialog.
 */
package com.welvitix.workspace.actions;

import com.commonplatform.dataio.Project.Project;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.actions.CACheAction;
import com.welvitix.modelbuilders.polymerbuilder.block.BlockpolymerBuilder;
import com.welvitix.workspace.Workspace;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Class NewBlockpolymerAction.
 */
public class NewBlockpolymerAction extends CACheAction {

	private static final long serialVersionUID = 4648939755041039755L;
	/** The m log. */
	private static Logger m_log = LogManager.getLogger(NewBlockpolymerAction.class);

	/**
	 * Instantiates a new block polymer action.
	 * 
	 * @param name              the name
	 * @param unSelectedIconName the un selected icon name
	 * @param selectedIconName   the selected icon name
	 * @param toolTip            the tip
	 */
	public NewBlockpolymerAction(String name, String unSelectedIconName, String selectedIconName, String toolTip) {
		super(name, unSelectedIconName, selectedIconName, toolTip);

	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			JFrame owner = Workspace.getInstance().getFrame();
			Project selectedProject = ProjectExplorer.getInstance().getActiveProject();
			if (selectedProject == null) {
				JOptionPane.showMessageDialog(owner, "Select the project you want to work with.", "Template Cell Builder",
						JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			if (selectedProject.isArchived()) {
				JOptionPane.showMessageDialog(owner, "You cannot add items to archived projects.",
						"Template Cell Builder", JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			if (selectedProject.isLocked()) {
				JOptionPane.showMessageDialog(owner, "You cannot add items to locked projects.", "Template Cell Builder",
						JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			// The listener is added before setVisible, so the explorer is attached for the whole
			// time the dialog is open.
			BlockpolymerBuilder dialog = new BlockpolymerBuilder(owner, selectedProject, selectedProject, "blockpolymer");
			dialog.addListener(ProjectExplorer.getInstance());
			dialog.setVisible(true);
		} catch (Exception ex) {
			ex.printStackTrace();
			m_log.error(ex.toString());
			JOptionPane.showMessageDialog(Workspace.getInstance().getFrame(), ex.toString(), "WELVITIX",
					JOptionPane.ERROR_MESSAGE);
		}
	}
	

}
