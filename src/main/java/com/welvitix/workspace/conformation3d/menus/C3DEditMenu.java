/*
 * Builds the Edit menu for a 3D conformation window: a Copy item that also goes on the toolbar, a
 * Select submenu of selection actions, then Select All, Invert Selection and Find. Each item is
 * made from an action bound to the parent window, has its menu icon removed and gets a mnemonic
 * from the resource bundle. Each time the menu opens, a listener sets which items are enabled. It
 * first checks whether the active sample has atoms, then turns off top-level lock-sensitive
 * actions when the sample is write-locked.
 */
package com.welvitix.workspace.conformation3d.menus;

import com.welvitix.ResourceManager;
import com.welvitix.Util;
import com.welvitix.actions.CACheAction;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.menus.CACheEditMenu;
import com.welvitix.workspace.window3d.actions.W3DEditCopyAction;
import com.welvitix.workspace.window3d.actions.W3DEditFindAction;
import com.welvitix.workspace.window3d.actions.W3DEditInvertSelectionAction;
import com.welvitix.workspace.window3d.actions.W3DEditSelectAllAction;
import com.welvitix.workspace.window3d.actions.W3DEditSelectBackboneAction;
import com.welvitix.workspace.window3d.actions.W3DEditSelectChainAction;
import com.welvitix.workspace.window3d.actions.W3DEditSelectLockedAtomsAction;
import com.welvitix.workspace.window3d.actions.W3DEditSelectNeighborsAction;
import com.welvitix.workspace.window3d.actions.W3DEditSelectRandomlyAction;
import com.welvitix.workspace.window3d.actions.W3DEditSelectWaterAction;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class C3DEditMenu extends CACheEditMenu 
{
	private static final long serialVersionUID = 1L;
	
	private static  Logger m_log 	
												= LogManager.getLogger(C3DEditMenu.class);

	/**
	 * Held so the menu listener can reach them later; of these, locked atoms, neighbors and Find
	 * are the ones it toggles.
	 */
	private JMenuItem m_editSelectLockedAtoms;
	private JMenuItem m_editSelectNeighbors;
	private JMenuItem m_editSelectBackbone;
	private JMenuItem m_editSelectChain;
	private JMenuItem m_editSelectWater;
	private JMenuItem m_editSelectRandom;
	private JMenuItem m_editFind;
	
	/**
	 * The same labelKey gives the superclass label and this menu's mnemonic; the toolbar receives
	 * the Copy button and then a separator.
	 */
	public C3DEditMenu(	
							WorkspaceMainFrame parentWindow, 
							String 		labelKey,
							JToolBar 	tools
						)
	{
		super( parentWindow, labelKey );
		
		loadChildren( tools );
		assignMnemonic( this, labelKey );
		
		Util.addSeparator(tools);
		addMouseOverActionHandlers();
	}
	
	/**
	 * Adds the items in display order, then attaches the listener that refreshes enablement on
	 * every opening.
	 */
	private void loadChildren( JToolBar 	tools )
	{
		m_log.trace("loadChildren() --> Start");
		CACheAction tmpAction = new W3DEditCopyAction( 
													m_parentWindow,
													"EDIT_COPY", "Copy.png", null,
													"EDIT_COPY_TOOLTIP", 'C' );
		JMenuItem tmpMenuItem = add(tmpAction);
		// JMenu.add(Action) copies the action's icon onto the item, so it is cleared here and the
		// image shows only on the toolbar button added next.
		tmpMenuItem.setIcon(null);
		assignMnemonic( tmpMenuItem, "EDIT_COPY" );
		Util.addActionToToolBar(tools, tmpAction);
		
		addSeparator();
		
		// Filled first and attached to this menu afterwards; its entries are reached only through
		// the fields, not by the lock loop below.
		JMenu selectMenu = new JMenu( 
									ResourceManager.getResource( "EDIT_SELECT" ) 
								);
		tmpAction = new W3DEditSelectLockedAtomsAction(
													m_parentWindow,
													"EDIT_SELECTLOCKEDATOMS",
													"EDIT_SELECTLOCKEDATOMS_TOOLTIP" );
		m_editSelectLockedAtoms = selectMenu.add(tmpAction);
		m_editSelectLockedAtoms.setIcon(null);
		assignMnemonic( m_editSelectLockedAtoms, "EDIT_SELECTLOCKEDATOMS" );
		
		tmpAction = new W3DEditSelectNeighborsAction(
				m_parentWindow,
				"EDIT_SELECT_NEIGHBORS",
				"EDIT_SELECT_NEIGHBORS_TOOLTIP" );
		m_editSelectNeighbors = selectMenu.add(tmpAction);
		m_editSelectNeighbors.setIcon(null);
		assignMnemonic( m_editSelectNeighbors, "EDIT_SELECT_NEIGHBORS" );
		
		tmpAction = new W3DEditSelectBackboneAction(
				m_parentWindow,
				"EDIT_SELECT_BACKBONE",
				"EDIT_SELECT_BACKBONE_TOOLTIP" );
		m_editSelectBackbone = selectMenu.add(tmpAction);
		m_editSelectBackbone.setIcon(null);
		assignMnemonic( m_editSelectBackbone, "EDIT_SELECT_BACKBONE" );
		
				
		tmpAction = new W3DEditSelectChainAction(
				m_parentWindow,
				"EDIT_SELECT_CHAIN",
				"EDIT_SELECT_CHAIN_TOOLTIP" );
		 m_editSelectChain = selectMenu.add(tmpAction);
		 m_editSelectChain.setIcon(null);
		assignMnemonic( m_editSelectChain, "EDIT_SELECT_CHAIN" );
		
		tmpAction = new W3DEditSelectWaterAction(
				m_parentWindow,
				"EDIT_SELECT_WATER",
				"EDIT_SELECT_WATER_TOOLTIP" );
		m_editSelectWater = selectMenu.add(tmpAction);
		m_editSelectWater.setIcon(null);
		assignMnemonic( m_editSelectWater, "EDIT_SELECT_WATER" );
		
		tmpAction = new W3DEditSelectRandomlyAction(
				m_parentWindow, 
				"EDIT_SELECT_RANDOMLY", 
				"EDIT_SELECT_RANDOMLY_TOOLTIP");
		m_editSelectRandom = selectMenu.add(tmpAction);
		m_editSelectRandom.setIcon(null);
		assignMnemonic( m_editSelectRandom, "EDIT_SELECT_RANDOMLY" );
		
		add(selectMenu);
		
		tmpAction = new W3DEditSelectAllAction( 
													m_parentWindow,
													"EDIT_SELECTALL", 
													"EDIT_SELECTALL_TOOLTIP", 'A'  );
		tmpMenuItem = add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic( tmpMenuItem, "EDIT_SELECTALL" );
		
		tmpAction = new W3DEditInvertSelectionAction( 
				m_parentWindow, "EDIT_INVERT_SELECTION", "EDIT_INVERT_SELECTION_TOOLTIP");
		tmpMenuItem = add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic( tmpMenuItem, "EDIT_INVERT_SELECTION" );
		
		tmpAction = new W3DEditFindAction(
				m_parentWindow, "EDIT_FIND", "EDIT_FIND_TOOLTIP"
				);
		m_editFind = add(tmpAction);
		m_editFind.setIcon(null);
		assignMnemonic( m_editFind, "EDIT_FIND" );
		
		// Only menuSelected does work; opening the menu is the only point where enablement is
		// recomputed.
		addMenuListener(
				new MenuListener() 
				{
					@Override
					public void menuCanceled(MenuEvent e) {}
					
					
					@Override
					public void menuDeselected(MenuEvent e) {}
					
					
					@Override
					public void menuSelected(MenuEvent e) 
					{
						ChemicalSampleDocument  csDocument = 
								C3DEditMenu.this.m_parentWindow.getActiveChemicalSampleDocument();
						ChemicalSample chemicalSample = csDocument.getChemicalSample();
						
						// Example: with no sample, or a sample without atoms, locked atoms,
						// neighbors and Find are all disabled; the other items are left alone by
						// this step.
						if ( chemicalSample != null && chemicalSample.atomsPresent())
						{
							m_editSelectLockedAtoms.setEnabled(true);
							m_editSelectNeighbors.setEnabled(true);
							m_editFind.setEnabled(true);
						}
						else
						{
							m_editSelectLockedAtoms.setEnabled(false);
							m_editSelectNeighbors.setEnabled(false);
							m_editFind.setEnabled(false);
						}

						// Items whose actions must not run on a write-locked sample are disabled
						boolean locked = chemicalSample != null && chemicalSample.isWriteLocked();
						{
							// This step runs after the atom check, so Find keeps the state set
							// there unless the sample is locked. It walks only the top-level items of this
							// menu, so entries inside the Select submenu are not reached.
							JMenu source = (JMenu) e.getSource();
							
							int menuCount = source.getItemCount();
							
							for ( int i = 0; i < menuCount; i++ ) 
							{
								JMenuItem current = source.getItem( i );
								// JMenu.getItem returns null for entries that are not JMenuItems,
								// such as separators.
								if ( current == null )
									continue;
								
								Action a = current.getAction();
		
								// The Select submenu entry has no action, so it fails this test
								// and keeps its state.
								if ( a instanceof CACheAction ) {
									CACheAction ca = (CACheAction) a;
									// Example: on a locked sample every such item becomes
									// disabled; when unlocked, Find keeps the atom-check result
									// and the others take their action's own enabled state.
									if ( ca.isDisableWhenLocked() )
										current.setEnabled( !locked && 
												( current == m_editFind ? current.isEnabled() : a.isEnabled() ) );
								}
							}
						}
					}
				}
		);
			
		m_log.trace("loadChildren() --> End");
	}

	
	/**
	 * Looks up the mnemonic for the resource key; when none is defined the item keeps whatever
	 * mnemonic it already had.
	 */
	@Override
	protected void assignMnemonic( JMenuItem tmpItem, String labelKey ) 
	{
		Character mne = ResourceManager.getMnemonicChar(labelKey);
		if (mne != null) 
		{
			tmpItem.setMnemonic(mne.charValue());
		}
	}
}
