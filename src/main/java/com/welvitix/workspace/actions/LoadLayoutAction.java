/*
 * Restores a saved window layout by name through the main frame's docking manager; the layout name
 * doubles as the action's label.
 */
package com.welvitix.workspace.actions;

import com.welvitix.workspace.Workspace;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LoadLayoutAction extends AbstractAction {
  private String m_Layout;
  private static Logger m_log = LogManager.getLogger(LoadLayoutAction.class);

  public LoadLayoutAction(String layoutName) {
    super(layoutName);
    m_Layout = layoutName;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // Any exception from loading is printed, logged and shown in an error dialog that has no
    // parent frame, so the application keeps running after a failed load.
    try {
      Workspace.getInstance().getMainFrame().getDockingManager()
          .loadLayoutDataFrom(m_Layout);
    } catch (Exception ex) {
      ex.printStackTrace();
      m_log.error(ex.toString());
      JOptionPane.showMessageDialog(null, ex.toString(), "WELVITIX",
          JOptionPane.ERROR_MESSAGE);
    }
  }
}
