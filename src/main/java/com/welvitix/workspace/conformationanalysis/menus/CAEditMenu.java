/*
 * Builds the Edit menu of the conformation analysis window: Cut, Copy and Paste, a separator, then
 * an analysis settings action. Each action becomes an item through JMenu.add, which wraps it in a
 * JMenuItem. The item's icon is then cleared so the menu shows text only, and a mnemonic is looked
 * up from the item's resource key. Cut, Copy and Paste are also put into the caller's tools map
 * under their keys, so the same action objects can be reached elsewhere; the settings action is
 * not stored there.
 */
package com.welvitix.workspace.conformationanalysis.menus;

import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.conformationanalysis.actions.CAOptionsAnalysisSettingsAction;
import com.welvitix.workspace.menus.CACheEditMenu;
import com.welvitix.workspace.window3d.actions.W3DEditCopyAction;
import com.welvitix.workspace.window3d.actions.W3DEditCutAction;
import com.welvitix.workspace.window3d.actions.W3DEditPasteAction;

import java.util.HashMap;

import javax.swing.JMenuItem;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CAEditMenu extends CACheEditMenu 

{

	private static Logger m_log = LogManager.getLogger(CAEditMenu.class);
    
		private JMenuItem m_editCut;
		private JMenuItem m_editCopy;
		private JMenuItem m_editAnalyze;
		private JMenuItem m_editPaste;
		private JMenuItem m_editClear;

	//*****************************************************************************
	//constructors
	//*****************************************************************************

			public CAEditMenu(WorkspaceMainFrame parentWindow,
										String labelKey,
										HashMap tools)
				
				{
	
					super(parentWindow, labelKey);
				
					// Items are added before the menu's own mnemonic and the mouse-over handlers
					// are set, so every item of this menu already exists when
					// addMouseOverActionHandlers runs.
					loadChildren(tools);
					
					assignMnemonic(this, labelKey);
					
					this.addMouseOverActionHandlers();

				}

			/**
			 * Appends the items in display order, and each put into tools replaces any action the
			 * caller already stored under the same key.
			 */
			private void loadChildren(HashMap tools)
			
				{
					
					m_log.trace("loadChildren() --> Start");
					
					CACheAction tmpAction;
					JMenuItem tmpItem;

					//-------------------------------------------------------

						tmpAction = new W3DEditCutAction(m_parentWindow,
								"EDIT_CUT",
								"Cut.png",
								null,
								"EDIT_CUT_TOOLTIP",
								'X');

						// Only the cut action gets this flag here; it is set on the action, not on
						// the menu item.
						tmpAction.setDisableWhenLocked(true);
					
					
						m_editCut = this.add(tmpAction);
						// Clearing the icon on the item leaves the action's own icon untouched, so
						// the action can still show it where it is used elsewhere.
						m_editCut.setIcon(null);
						// The trailing char given to the action constructor is separate from this
						// mnemonic, which comes from the resource key and may be absent.
						assignMnemonic(m_editCut, "EDIT_CUT");

						tools.put("EDIT_CUT", tmpAction);

					
					//-------------------------------------------------------
					
						tmpAction = new W3DEditCopyAction(m_parentWindow,
								"EDIT_COPY",
								"Copy.png",
								null,
								"EDIT_COPY_TOOLTIP",
								'C');
						
						m_editCopy = this.add(tmpAction);
						m_editCopy.setIcon(null);
						assignMnemonic(m_editCopy, "EDIT_COPY");
					
						tools.put("EDIT_COPY", tmpAction);

					//-------------------------------------------------------

						tmpAction = new W3DEditPasteAction(m_parentWindow,
								"EDIT_PASTE",
								"Paste.png",
								null,
								"EDIT_PASTE_TOOLTIP",
								'V');
						
						m_editPaste = this.add(tmpAction);
						m_editPaste.setIcon(null);
						assignMnemonic(m_editPaste, "EDIT_PASTE");
						tools.put("EDIT_PASTE", tmpAction);
										
						
					//-------------------------------------------------------
						addSeparator();
					//-------------------------------------------------------
						
						
					//-------------------------------------------------------
							tmpAction = new CAOptionsAnalysisSettingsAction(m_parentWindow,
									"OPTIONS_ANALYSIS_SETTINGS",
									"OPTIONS_ANALYSIS_SETTINGS_TOOLTIP");
							
							tmpItem = this.add(tmpAction);
							tmpItem.setIcon(null);
							this.assignMnemonic(tmpItem, "OPTIONS_ANALYSIS_SETTINGS");
					//-------------------------------------------------------
						
						
										
					m_log.trace("loadChildren() --> End");

					
				}

			
			@Override
			protected void assignMnemonic(final JMenuItem tmpItem, final String labelKey)
				
				{
			
			    	  // A null result means the key defines no mnemonic, and the item is then left
			    	  // as it is rather than failing.
			    	  final Character mne = ResourceManager.getMnemonicChar(labelKey);
			    				    	  
			    	  // setMnemonic(char) maps a lowercase letter to its uppercase key code, so a
			    	  // resource char of 'c' or 'C' gives VK_C.
			    	  if (mne != null)

					  tmpItem.setMnemonic(mne.charValue());
								  

				}
			

}
