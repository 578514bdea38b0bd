/*
 * An MDI child window that shows a DOS document's chart. The constructor places the chart panel in
 * the centre. The title is the document's absolute path, and image export is handed to the chart.
 * Activating the window adds File, Options, Window and Help menus to the main frame's menu bar.
 */
package com.welvitix.workspace;

import com.commonplatform.framework.mdi.MDIMainFrame;
import com.commonplatform.framework.mdi.View;
import com.jidesoft.swing.JideMenu;
import com.welvitix.ResourceManager;
import com.welvitix.workspace.md.menus.AnalResFileMenu;
import com.welvitix.workspace.menus.CACheHelpMenu;
import com.welvitix.workspace.window3d.menus.W3DOptionsMenu;

import java.awt.BorderLayout;
import java.awt.image.BufferedImage;

import javax.swing.JMenuBar;

public class DOSWindow extends WorkspaceChildWindow{

	
	private static final long serialVersionUID = 1L;

	   public DOSWindow(View view, MDIMainFrame parent) {
	      super(view, parent);
	      initGUI(parent);
	   }
	   
	   private void initGUI(MDIMainFrame parent) 
	   {
		      // Main frame components layout
		      setLayout(new BorderLayout());
		      
		      // This depends on the document being reachable as soon as the superclass constructor
		      // returns.
		      add(getDocument().getChart().getChartPanel(), BorderLayout.CENTER);
		      pack();
	   }
	   
	   public DOSDocument getDocument() {
	      return (DOSDocument)super.getDocument();
	   }
	   
	   public DOSView getView() {
	      return (DOSView)super.getView();
	   }

	   @Override
	   public String getTitle() {
	      // The title stays null when no document is attached.
	      String title = null;
	      if (getDocument() != null) 
	      {
	         title = getDocument().getName();
	      }
	      return title;
	   }
	   
	   public BufferedImage createImage(int width, int height)
	   {
	      return getDocument().getChart().createImage(width, height);
	   }
	   
	   @Override
	   public void updateMainFrame(MDIMainFrame parentFrame, boolean activated) {
	         JMenuBar menuBar = parentFrame.getMainMenuBar();
	         
	         // Menus are added only on activation; a deactivation call leaves the menu bar
	         // untouched here.
	         if (activated) 
	         {
	            // The parent is cast to WorkspaceMainFrame, so any other MDIMainFrame type throws
	            // ClassCastException.
	            menuBar.add(new AnalResFileMenu((WorkspaceMainFrame) parentFrame,
	                  "MENU_FILE", m_toolMap));
	            
	            menuBar.add(new W3DOptionsMenu((WorkspaceMainFrame) parentFrame, "MENU_OPTIONS",
	                                           m_toolMap));
	            
	            JideMenu windowMenu = new JideMenu(ResourceManager.getResource("MENU_WINDOW"));
	            windowMenu.setMnemonic('W');
	            menuBar.add(windowMenu);
	            
	            menuBar.add(new CACheHelpMenu());
	         }
	   }

	   
}
