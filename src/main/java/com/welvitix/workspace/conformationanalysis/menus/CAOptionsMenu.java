/*
 * Builds the Options menu of the conformation analysis window. It takes the standard option items
 * from the base class, then appends a layout submenu, a 2D editor menu, settings items and a
 * reset-dialogs item, each group set off by a separator.
 */
package com.welvitix.workspace.conformationanalysis.menus;

import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.menus.CACheOptionsMenu;
import com.welvitix.workspace.menus.LayoutMenu;

import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CAOptionsMenu extends CACheOptionsMenu 

{

	private static Logger m_log = LogManager.getLogger(CAOptionsMenu.class);
	private WorkspaceMainFrame m_parentWindow;
    
	
		//*****************************************************************************
		//constructors
		//*****************************************************************************

		public CAOptionsMenu(WorkspaceMainFrame parentWindow,
												    String labelKey,
												    HashMap tools) 
		
			{
				
					// The base class gets the workspace singleton's main frame, not the
					// parentWindow argument, which is kept in this class's own field.
					super(Workspace.getInstance().getMainFrame(), labelKey);
			
					m_parentWindow = parentWindow;
										
					// Standard items come first, so everything loadChildren adds appears below
					// them.
					super.addStandardOptionsItems();
					loadChildren(tools);
					
					this.assignMnemonic(this, labelKey);
					this.addMouseOverActionHandlers();

		
			}

		private void loadChildren(HashMap tools)
		
			{
					
				m_log.trace("loadChildren() --> Start");
				
				
				//-------------------------------------------------------
					addSeparator();
					// A new LayoutMenu instance is created for each options menu built.
					add(new LayoutMenu());
				//-------------------------------------------------------
															  				  
				//-------------------------------------------------------
					addSeparator();
					add2DEditorMenu();
				//-------------------------------------------------------
				  
				//-------------------------------------------------------
					addSeparator();
					addSettingsItems();
				//-------------------------------------------------------
									
				//-------------------------------------------------------
				  addSeparator();
				  addResetDialogsMenuItem();
				//-------------------------------------------------------
				  
				
				
				m_log.trace("loadChildren() --> End");

				
			}

		
		
		
}
