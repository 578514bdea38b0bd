/*
 * Action that opens no builder of its own. When triggered, it only shows an information message
 * over the workspace frame, with text and title looked up from resource keys, giving the
 * precondition for the interface cell builder.
 */
package com.welvitix.workspace.actions;

import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.Workspace;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class NewInterfaceCellAction extends CACheAction {
  
	private static final long serialVersionUID = 1L;
	
	public NewInterfaceCellAction(String name, String unSelectedIconName, String selectedIconName, String toolTip) {
		super(name, unSelectedIconName, selectedIconName, toolTip);
	}
	
	public void actionPerformed(ActionEvent e) {
		JFrame owner = Workspace.getInstance().getFrame();
		JOptionPane.showMessageDialog(owner, ResourceManager.getResource("INTERFACE_CELL_BUILDER_PRECONDITION"), 
																			ResourceManager.getResource("INTERFACE_CELL_BUILDER"),
																			JOptionPane.INFORMATION_MESSAGE);
	}
}
