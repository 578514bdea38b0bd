/*
 * Builds the File menu in three groups: Close; then Save, Save All, Save As and Save selected
 * structures as; then Print, Print Preview and Print Setup. An Exit item is added only when the
 * mrj.version system property is unset. Each action is added through JMenu.add, its item's icon is
 * cleared so the menu shows text only, and most items get a mnemonic from their resource key.
 * Close, Save All and Print are also stored in the caller's tools map under their keys. Once the
 * items exist, the constructor attaches a file menu listener that receives the Save item.
 */
package com.welvitix.workspace.conformationanalysis.menus;

import com.welvitix.ResourceManager;
import com.welvitix.Util;
import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.ExitAction;
import com.welvitix.workspace.common.CACheFileMenuListener;
import com.welvitix.workspace.conformation3d.actions.C3DFileSaveAsAction;
import com.welvitix.workspace.conformationanalysis.actions.CAFileCloseAction;
import com.welvitix.workspace.conformationanalysis.actions.CAFilePrintAction;
import com.welvitix.workspace.conformationanalysis.actions.CAFilePrintPreviewAction;
import com.welvitix.workspace.conformationanalysis.actions.CAFilePrintSetupAction;
import com.welvitix.workspace.conformationanalysis.actions.CAFileSaveSelectedStructuresAsAction;
import com.welvitix.workspace.menus.WorkspaceMenu;
import com.welvitix.workspace.window3d.actions.W3DFileSaveAction;
import com.welvitix.workspace.window3d.actions.W3DFileSaveAllAction;

import java.util.HashMap;

import javax.swing.JMenuItem;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CAFileMenu extends WorkspaceMenu 

{
	private static final long serialVersionUID = 1L;

	private static Logger m_log = LogManager.getLogger(CAFileMenu.class);
		
		private JMenuItem m_fileOpenItem;
		private JMenuItem m_fileSaveItem;



	//********************************************************
	//constructors
	//********************************************************

	
		public CAFileMenu(final WorkspaceMainFrame parentWindow,
									final String labelKey,
									final HashMap<String, CACheAction> tools)
		
			{
			
				// The base class receives the resolved label text, while the mnemonic below is
				// looked up with the raw key.
				super(parentWindow, ResourceManager.getResource(labelKey));
				
				loadChildren(tools);
				
				assignMnemonic(this, labelKey);
				
				// Must follow loadChildren, because m_fileSaveItem is assigned only there; a
				// listener built earlier would receive null for it.
				this.addMenuListener(new CACheFileMenuListener(m_parentWindow, m_fileOpenItem, null, m_fileSaveItem, null));

				this.addMouseOverActionHandlers();

			}


		/**
		 * Each put into tools replaces any action the caller already holds under the same key.
		 */
		private void loadChildren(final HashMap<String, CACheAction> tools)
		
			{
				
				m_log.trace("loadChildren() --> Start");
				
				CACheAction tmpAction;
				JMenuItem tmpMenuItem;
						
				//------------------------------------------
					
						tmpAction = new CAFileCloseAction(null,
								"FILE_CLOSE",
								"Save.png",
								null,
								"FILE_CLOSE_TOOLTIP",
								'W');
			
						tmpMenuItem = this.add(tmpAction);
						tmpMenuItem.setIcon(null);
						assignMnemonic(tmpMenuItem, "FILE_CLOSE");

						tools.put("FILE_CLOSE", tmpAction);
					
				//------------------------------------------
					
						this.addSeparator();
					
				//------------------------------------------
						
						tmpAction = new W3DFileSaveAction(m_parentWindow,
								"FILE_SAVE",
								null,
								null,
								"FILE_SAVE_TOOLTIP",
								'S');
											
					
						// Kept in a field because the menu listener built in the constructor needs
						// this item.
						m_fileSaveItem = this.add(tmpAction);
						m_fileSaveItem.setIcon(null);
						assignMnemonic(m_fileSaveItem, "FILE_SAVE");
					
				//------------------------------------------
						
						tmpAction = new W3DFileSaveAllAction(m_parentWindow, 
								"FILE_SAVE_ALL",
								"FILE_SAVE_ALL_TOOLTIP");
										
						tmpMenuItem = this.add(tmpAction);
						tmpMenuItem.setIcon(null);
						
						tools.put("FILE_SAVE_ALL", tmpAction);

								
				//------------------------------------------
						
						tmpAction = new C3DFileSaveAsAction(m_parentWindow, 
								"FILE_SAVE_AS",
								"FILE_SAVE_AS_TOOLTIP");
									
									
						tmpMenuItem = this.add(tmpAction);
						tmpMenuItem.setIcon(null);
						assignMnemonic(tmpMenuItem, "FILE_SAVE_AS");
				
				//------------------------------------------
					
						tmpAction = new CAFileSaveSelectedStructuresAsAction(m_parentWindow,
								"FILE_SAVE_SEL_STRUCT_AS",
								"FILE_SAVE_SEL_STRUCT_AS_TOOLTIP");
					
						tmpMenuItem = this.add(tmpAction);
						tmpMenuItem.setIcon(null);
						assignMnemonic(tmpMenuItem, "FILE_SAVE_SEL_CONF_AS");
					
				//------------------------------------------
						
						this.addSeparator();
						
				//------------------------------------------

								
						tmpAction = new CAFilePrintAction(m_parentWindow,
								"FILE_PRINT",
								"Print.png",
								null,
								"FILE_PRINT_TOOLTIP",
								'P');
			
									
						tmpMenuItem = this.add(tmpAction);
						tmpMenuItem.setIcon(null);
						assignMnemonic(tmpMenuItem, "FILE_PRINT");

						// Print is reachable through tools; Print Preview and Print Setup exist
						// only as menu items.
						tools.put("FILE_PRINT", tmpAction);
				//----------------------------------------
			 
						        tmpAction = new CAFilePrintPreviewAction(m_parentWindow,
					        		                                            "FILE_PRINT_PREVIEW",
					        		                                            "FILE_PRINT_PREVIEW_TOOLTIP");
			 
			 
			 
			 
			        tmpMenuItem = this.add(tmpAction);
			        tmpMenuItem.setIcon(null);
			        this.assignMnemonic(tmpMenuItem, "FILE_PRINT_PREVIEW");
				 			
				//----------------------------------------
			 
				                        tmpAction = new CAFilePrintSetupAction(m_parentWindow,
					                                                                                                                                                                                                "FILE_PRINT_SETUP",
					                                                                                                                                                                                                "FILE_PRINT_SETUP_TOOLTIP");
			 
			 
			 
			 
			        tmpMenuItem = this.add(tmpAction);
			        tmpMenuItem.setIcon(null);
			
			        this.assignMnemonic(tmpMenuItem, "FILE_PRINT_SETUP");
								
				//----------------------------------------

			 
			   if (System.getProperty("mrj.version") == null)
			   {
			      // Reached only when mrj.version is unset. Otherwise neither this separator nor
			      // the Exit item is added, and Print Setup ends the menu.
			      this.addSeparator();

			      // Exit is built without a parent window and is not put into tools.
			      final JMenuItem jmi =  this.add(new ExitAction("APP_EXIT", "APP_EXIT_TOOLTIP", 'Q'));

			      jmi.setIcon(null);
			      Util.assignMnemonic(jmi,"APP_EXIT");
			   }
				
				
			   
			   m_log.trace("loadChildren() --> End");

			   
			}


		/**
		 * A null mnemonic for the key leaves the item untouched. Otherwise setMnemonic(char) maps
		 * a lowercase letter to its uppercase key code, so 's' gives VK_S.
		 */
		private void assignMnemonic(final JMenuItem tmpItem, final String labelKey)
			
			{
		
		    	  final Character mne = ResourceManager.getMnemonicChar(labelKey);
		    				    	  
		    	  if (mne != null)

				  tmpItem.setMnemonic(mne.charValue());
							  

			}

		
}
