/*
 * Action that starts no builder. When triggered, it only shows an information message over the
 * workspace frame, with its text and title looked up from resource keys, stating the precondition
 * for the infinite chain builder.
 */
package com.welvitix.workspace.actions;

import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.Workspace;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class NewInfiniteChainAction extends CACheAction {

  private static final long serialVersionUID = 1L;

  public NewInfiniteChainAction(String name, String unSelectedIconName, String selectedIconName, String toolTip) {
    super(name, unSelectedIconName, selectedIconName, toolTip);
  }

  public void actionPerformed(ActionEvent e) {
    JFrame owner = Workspace.getInstance().getFrame();
    JOptionPane.showMessageDialog(owner, ResourceManager.getResource("INFINITE_CHAIN_BUILDER_PRECONDITION"),
        ResourceManager.getResource("INFINITE_CHAIN_BUILDER"),
        JOptionPane.INFORMATION_MESSAGE);
  }
}
