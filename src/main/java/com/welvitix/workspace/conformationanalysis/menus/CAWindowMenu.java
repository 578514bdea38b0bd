/*
 * Builds the Window menu of a conformation analysis window. Three actions open a new graph,
 * conformation or analysis window for this parent, and the base class's standard window actions
 * follow them. Each action is added with JMenu.add, its item's icon is cleared, and a mnemonic is
 * looked up from its resource key. None of the three actions is stored outside this menu.
 */
package com.welvitix.workspace.conformationanalysis.menus;

import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.conformationanalysis.ConformationAnalysis;
import com.welvitix.workspace.conformationanalysis.actions.CAWindowNewConformationWindowAction;
import com.welvitix.workspace.conformationanalysis.actions.CAWindowNewConformationalAnalysisWindowAction;
import com.welvitix.workspace.conformationanalysis.actions.CAWindowNewGraphWindowAction;
import com.welvitix.workspace.menus.CACheWindowMenu;

import javax.swing.JMenuItem;
import javax.swing.JToolBar;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CAWindowMenu extends CACheWindowMenu 

{

	private static Logger m_log = LogManager.getLogger(CAWindowMenu.class);
	private ConformationAnalysis m_parentWindow;

		
		
		
	//****************************************************************
	//constructors
	//****************************************************************

	
	
		public CAWindowMenu(ConformationAnalysis parentWindow, String labelKey, JToolBar tools)
		
			{
		
				super(ResourceManager.getResource(labelKey));
			
				// Set before loadChildren because each action is built with m_parentWindow;
				// assigning it afterwards would hand the actions null.
				m_parentWindow = parentWindow;
							
				loadChildren(tools);
							
				assignMnemonic(this, labelKey);

				// Called after loadChildren, so the standard actions appear below the three
				// new-window items.
				addStandardWindowMenuActions();
				
				addMouseOverActionHandlers();
				
			}

	
	private void loadChildren(JToolBar tools)
		
	{
		
		
		m_log.trace("loadChildren() --> Start");
		
		CACheAction tmpAction;
		JMenuItem tmpMenuItem;
		
		
					//******************************************************** 
					// Open new graph window
					//********************************************************

					tmpAction = new CAWindowNewGraphWindowAction(m_parentWindow,
																"WINDOW_NEW_GRAPH",
																"WINDOW_NEW_GRAPH_TOOLTIP");
					
					tmpMenuItem = this.add(tmpAction);
					tmpMenuItem.setIcon(null);
					assignMnemonic(tmpMenuItem, "WINDOW_NEW_GRAPH");	

			
				// ********************************************************
				// Open new structure window
				//********************************************************
			
					tmpAction = new CAWindowNewConformationWindowAction(m_parentWindow,
							"WINDOW_NEW_CONF",
							"WINDOW_NEW_CONF_TOOLTIP");
					
					tmpMenuItem = this.add(tmpAction);
					tmpMenuItem.setIcon(null);
					assignMnemonic(tmpMenuItem, "WINDOW_NEW_CONF");
			
			
					//**************************************************************    
					// Open a new analysis window  
					//**************************************************************
					
			
					tmpAction = new CAWindowNewConformationalAnalysisWindowAction(m_parentWindow, 
							"WINDOW_NEW_ANAL",
							"WINDOW_NEW_ANAL_TOOLTIP");
					
					tmpMenuItem = this.add(tmpAction);
					tmpMenuItem.setIcon(null);
					assignMnemonic(tmpMenuItem, "WINDOW_NEW_ANAL");
			
						
					m_log.trace("loadChildren() --> End");

		
	}


	/**
	 * A null mnemonic leaves the item unchanged. Otherwise setMnemonic(char) maps a lowercase
	 * letter to its uppercase key code, so 'g' gives VK_G.
	 */
	private void assignMnemonic(final JMenuItem tmpItem, final String labelKey)
	
		{
	
	    	  final Character mne = ResourceManager.getMnemonicChar(labelKey);
	    				    	  
	    	  if (mne != null)

			  tmpItem.setMnemonic(mne.charValue());
						  

		}

	
}
