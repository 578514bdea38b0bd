/*
 * Swing action that opens a new 3D window over the chemical sample container of the workspace
 * window it was built with. actionPerformed passes that window's shared container to the Workspace
 * singleton. Any failure is logged and reported in a modal over the main frame. destroy drops the
 * stored window reference, so after it runs, actionPerformed has no window to read the container
 * from.
 */
package com.welvitix.workspace.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceWindow;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NewConformationWindowAction extends  UndoableCACheAction {

  private static Logger m_log = LogManager.getLogger(NewConformationWindowAction.class);


 
  /**
   * Window whose shared container seeds each new 3D window; set by the constructor and cleared by
   * destroy.
   */
  private WorkspaceWindow m_parentWindow = null;

  public NewConformationWindowAction(WorkspaceWindow parentWindow, String labelKey, String tooltipKey) {
	    super(labelKey, tooltipKey);
	    this.m_parentWindow = parentWindow;
	  }
  

       public void destroy() {
       m_parentWindow=null;
     }

   public void actionPerformed(ActionEvent e) {
     m_log.trace("actionPerformed() --> Start");
	
     Workspace.getInstance().getUndoManager();
	
	
	 
     // A CACheException shows its own error modal. Any other exception falls through to a plain
     // error dialog that shows its message under the ERROR_TITLE_KEY resource title.
     try {
    	   Workspace.getInstance().constructNew3DWindow(m_parentWindow.getChemSampSharedContainer());
     } catch (CACheException cre) {
 
       m_log.error("actionPerformed() --> Caught an exception: ", cre);
       cre.showErrorModal(Workspace.getInstance().getMainFrame());

     } catch (Exception cee) {

       m_log.error("actionPerformed() --> Caught an exception: ", cee);
       JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), cee.getMessage(), ResourceManager
           .getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);

     }
     m_log.trace("actionPerformed() --> End");
   }

   public boolean canUndo() {
     return true;
   }

   public void undo() {
     m_log.trace("undo() --> Start");
     m_log.trace("undo() --> End");
   }

   public boolean canRedo() {
     return true;
   }

   public void redo() {
     m_log.trace("redo() --> Start");
     m_log.trace("redo() --> End");
   }

 }
