/*
 * Menu bar for the conformation analysis window that holds a toolbar and its parent window. The
 * constructor creates the toolbar before calling loadMenuItems, and getToolBar hands back that
 * same instance.
 */
package com.welvitix.workspace.conformationanalysis.menus;

import com.welvitix.workspace.WorkspaceMainFrame;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JToolBar;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConformationAnalysisMenuBar extends JMenuBar 

{

    private static Logger m_log = LogManager.getLogger(ConformationAnalysisMenuBar.class);

    	/**
    	 * Assigned only in the constructor, so getToolBar returns the same non-null toolbar for
    	 * the whole life of the bar.
    	 */
    	private JToolBar m_tools;
    	private WorkspaceMainFrame m_parentWindow;
    	
	    //*****************************************************************************
		//Constructors
	    //*****************************************************************************

    	
    		public ConformationAnalysisMenuBar(WorkspaceMainFrame parentWindow)
    		
    			{
    				
    				m_tools = new JToolBar();
    				m_parentWindow = parentWindow;
		    				
    				loadMenuItems();

    				
    			}
  	    	    
    		
	    private void loadMenuItems()
		    
	    	{
		    	m_log.trace("loadMenuItems() --> Start");
		    	
		    	assert false : "Dead code, right?";
		    	
		    	JMenu tmpMenu = null;
		    		    			
		    	if (tmpMenu != null)
		    		{
		    			this.add(tmpMenu);
		    			this.add(tmpMenu);
		    			this.add(tmpMenu);
		    		}
		    	
		    	m_log.trace("loadMenuItems() --> End");

	    	}
	    

	    
	    public JToolBar getToolBar()
	    
	    	{
	    		return m_tools;
	    	}


		public void addStandardWindowItems(JMenu tmpMenu) 
			
			{

			}
	    
	    
	    
}
