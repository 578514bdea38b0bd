/*
 * Gives workspace child windows a frame icon and, when activated, fills the main menu bar with
 * File, Procedure (unless in viewer mode), Window and Help menus. On each activation change it
 * disables most standard toolbar buttons and shows that toolbar. The status bar is reset whenever
 * the main frame is updated.
 */
package com.welvitix.workspace;

import com.commonplatform.framework.mdi.MDIChildWindow;
import com.commonplatform.framework.mdi.MDIMainFrame;
import com.commonplatform.framework.mdi.View;
import com.commonplatform.framework.ui.IconFactory;
import com.jidesoft.swing.JideMenu;
import com.welvitix.ResourceManager;
import com.welvitix.Util;
import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.menus.CACheHelpMenu;
import com.welvitix.workspace.menus.CACheProcedureMenu;
import com.welvitix.workspace.menus.WorkspaceMenu;
import com.welvitix.workspace.window3d.menus.W3DFileMenu;

import java.util.HashMap;

import javax.swing.JMenuBar;

/**
 * 
 * The base class for a child window
 * 
 *
 */

public class WorkspaceChildWindow extends MDIChildWindow       
{
   private static final long serialVersionUID = 1L;
   
   /**
    * Passed to the File menu on activation; it starts empty here and subclasses may fill it.
    */
   protected   HashMap<String , CACheAction> m_toolMap = new HashMap<String , CACheAction>();
  

   public WorkspaceChildWindow(View view, MDIMainFrame parent )
   {
      super(view, parent);
    
      setFrameIcon(IconFactory.getImageIcon(IconFactory.FRAME_ICON));
      // On macOS the frame cannot be iconified.
      if (Util.isMacOSXPlatform()) {
    	  setIconifiable(false);
      }
   }
   
   public void            updateMainFrame(MDIMainFrame parentFrame, boolean activated)
   {
      JMenuBar menuBar = parentFrame.getMainMenuBar();
      
      // Menus are added only on activation; deactivation adds nothing, but the status bar is still
      // reset below.
      if (activated)
      {
         menuBar.add( new W3DFileMenu((WorkspaceMainFrame)parentFrame, "MENU_FILE", m_toolMap, false));
         // Viewer mode omits the Procedure menu.
         if (!WorkspaceMenu.isViewerMode()) {
            menuBar.add( new CACheProcedureMenu((WorkspaceMainFrame)parentFrame, false, false));
         }
         JideMenu windowMenu = new JideMenu(ResourceManager.getResource("MENU_WINDOW"));
         windowMenu.setMnemonic('W');
         menuBar.add(windowMenu);
         menuBar.add( new CACheHelpMenu());
      }       
      
      Workspace.getInstance().getMainFrame().getStatusBar().reset();
   }
   
   
   @Override
   public void            onActivated(boolean activated)
   {
      super.onActivated(activated);

	      // This runs for both activation and deactivation, since activated is not checked; only a
	      // WorkspaceStandardToolbar is changed, and it is then shown.
	      JMenuBar toolbar = m_Parent.getMainToolBar();
	      if (toolbar instanceof WorkspaceStandardToolbar) {
	         WorkspaceStandardToolbar mtoolbar = (WorkspaceStandardToolbar) toolbar;
	         mtoolbar.setRunProcedureEnabled(false);
	         mtoolbar.setConnectAtomsEnabled(false);
	         mtoolbar.setAttachGeometryLabelEnabled(false);
	         mtoolbar.setBeautifyEnabled(false);
	         mtoolbar.setFitInWindowEnabled(false);
	         mtoolbar.setTrackballEnabled(false);
	         mtoolbar.setLinesEnabled(false);
	         mtoolbar.setBallandStickEnabled(false);
	         mtoolbar.setSpacefillEnabled(false);
	      	  m_Parent.showToolbar(WorkspaceStandardToolbar.getToolbarName(), true);
      }
   }
}
