/*
 * Hosts an EpsilonDocument's chart as a child window of the MDI main frame. The constructor lets
 * the superclass bind the view, then fills the window with the chart panel of the view's document.
 * That means the document must already hold a chart when the window is built. Window titles come
 * from the document name, and exported images are rendered by the chart. On activation, the window
 * appends file, options, window and help menus to the main frame's menu bar.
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

public class EpsilonWindow extends WorkspaceChildWindow
{
	
	private static final long serialVersionUID = 1L;


	public EpsilonWindow(View view, MDIMainFrame parent)
	{
		super(view, parent);
		// Runs after the superclass constructor has received the view, since initGUI reaches the
		// document and its chart through getDocument.
		initGUI(parent);
	}
	
	private void initGUI(MDIMainFrame parent)
	{		
		setLayout(new BorderLayout());	
		add(getDocument().getChart().getChartPanel(), BorderLayout.CENTER);	
		pack();
	}
	
	@Override
	public EpsilonDocument getDocument()
	{
		
		return (EpsilonDocument)super.getDocument();
	}
	
	
	public EpsilonView getView()
	{
		
		return (EpsilonView)super.getView();
	}



	@Override
	public String getTitle()
	{
		String title = null;
		// With no document attached the title stays null instead of failing.
		if (getDocument() != null)
		{
			title = getDocument().getName();
		}		
		return title;
	}
	
	
	@Override
	public BufferedImage createImage(int width, int height)
	{
		
		// Image export is delegated to the chart, so the window's own Swing contents are not
		// painted into the image.
		return getDocument().getChart().createImage(width, height);
	}
	
	@Override
	public void updateMainFrame(MDIMainFrame parentFrame, boolean activated) 
	{						
		JMenuBar menuBar = parentFrame.getMainMenuBar();
		
		// Menus are only added when the window becomes active; this method removes nothing when it
		// is deactivated.
		if (activated == true)
		{					
			// Both custom menus are given the shared tool map and the parent cast to
			// WorkspaceMainFrame, so this window needs that main frame type.
			menuBar.add(new AnalResFileMenu((WorkspaceMainFrame)parentFrame, "MENU_FILE", m_toolMap));
			menuBar.add(new W3DOptionsMenu((WorkspaceMainFrame)parentFrame, "MENU_OPTIONS", m_toolMap));			
			JideMenu windowMenu = new JideMenu(ResourceManager.getResource("MENU_WINDOW"));	
	        windowMenu.setMnemonic('W');
	        menuBar.add(windowMenu);	       	        
	        menuBar.add(new CACheHelpMenu());	       
		}
						
	}
				
}
