/*
 * Builds the File menu for a 3D conformation window: open, recent files, close, save variants,
 * image and movie export, printing and, on most platforms, exit. loadChildren creates every item
 * and puts the actions meant for the toolbar into a caller-supplied map. The current constructor's
 * listener runs on each opening: it rebuilds the recent-files submenu, enables items from the
 * project and document state, and then hands the menu event to a CACheFileMenuListener. Some
 * enabled states, such as Save All and the export items, are fixed once at build time from the
 * demo license and the project's archive flag. destroy drops the menu's references and children.
 */
package com.welvitix.workspace.conformation3d.menus;

import com.commonplatform.dataio.Project.Project;
import com.welvitix.CACheFileType;
import com.welvitix.Edition;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.Util;
import com.welvitix.actions.CACheAction;
import com.welvitix.install.WELVITIXLicense;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.MRUItems;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.ExitAction;
import com.welvitix.workspace.actions.OpenAction;
import com.welvitix.workspace.common.CACheFileMenuListener;
import com.welvitix.workspace.conformation3d.actions.C3DFileSaveAsAction;
import com.welvitix.workspace.conformation3d.actions.C3DFileSaveSelectionAsAction;
import com.welvitix.workspace.conformationanalysis.actions.C3DFileSaveCurrentStructureAsAction;
import com.welvitix.workspace.map3d.actions.M3DFileExportMovieAction;
import com.welvitix.workspace.map3d.actions.M3DFileExportTabDelimitedMapAction;
import com.welvitix.workspace.menus.WorkspaceMenu;
import com.welvitix.workspace.window3d.actions.W3DFileCloseAction;
import com.welvitix.workspace.window3d.actions.W3DFilePrintAction;
import com.welvitix.workspace.window3d.actions.W3DFilePrintPreviewAction;
import com.welvitix.workspace.window3d.actions.W3DFilePrintSetupAction;
import com.welvitix.workspace.window3d.actions.W3DFileSaveAction;
import com.welvitix.workspace.window3d.actions.W3DFileSaveAllAction;
import com.welvitix.workspace.window3d.actions.W3DFileSaveImageAction;
import com.welvitix.workspace.workbook.actions.WSFileProjectCloseAction;

import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class C3DFileMenu extends WorkspaceMenu 
{
	private static final long serialVersionUID = 1L;
	/**
	 * Toolbar actions keyed by resource key; set only by the current constructor and cleared by
	 * destroy.
	 */
	private HashMap<String, CACheAction> 
															m_tools;
	
	private JMenuItem m_fileOpenItem;
	private JMenuItem m_fileSaveItem;
	private JMenuItem m_fileSaveAsItem;
	private JMenuItem m_fileSaveSelectionAsItem;
	
	private JMenuItem m_closeProjectItem;
	
	/**
	 * Recent-files submenu; the current constructor's listener replaces it on every opening.
	 */
	private JMenu m_mruItems;

	/**
	 * Places the toolbar actions itself and attaches one CACheFileMenuListener at build time, when
	 * m_mruItems is still null because loadChildren never creates it.
	 */
	@Deprecated
	public C3DFileMenu(
			WorkspaceMainFrame parentWindow,
			String labelKey, JToolBar tools) 
	{
		super(parentWindow,ResourceManager.getResource(labelKey));
		// Insertion order is kept, so the buttons appear as Open, Save, Save All, Print.
		HashMap<String, CACheAction> tls = new LinkedHashMap<String, CACheAction>();

		loadChildren( tls );

		for ( Object o : tls.keySet() ) 
		{
			Util.addActionToToolBar( tools, tls.get(o) );
		}

		assignMnemonic( this, labelKey );
		addMenuListener( new CACheFileMenuListener(parentWindow,
				m_fileOpenItem, m_mruItems,
				m_fileSaveItem, null) );
		Util.addSeparator(tools);
		
		addMouseOverActionHandlers();
	}

	/**
	 * The caller's map receives the four toolbar actions from loadChildren, and the caller is left
	 * to place them.
	 */
	public C3DFileMenu(
			WorkspaceMainFrame parentWindow,
			String labelKey, 
			HashMap<String, CACheAction> tools
	) 
	{
		super(parentWindow, ResourceManager.getResource(labelKey));

		m_tools = tools;
		loadChildren( m_tools );

		addMenuListener( 
					new MenuListener() 
					{
						@Override
						public void menuCanceled(MenuEvent e) 
						{
						}

						@Override
						public void menuDeselected(MenuEvent e) {
						}

						@Override
						public void menuSelected(MenuEvent e) 
						{

							// Rebuild the recent files submenu each time the menu opens
							if (m_mruItems != null)
								remove(m_mruItems);
							
							m_mruItems = new JMenu(ResourceManager.getResource("MRU_FILES"));
														
							MRUItems.addMenuItems(m_mruItems);
							
							// Index 1 is right after Open, which loadChildren adds first; the old
							// submenu is removed first so it is not shown twice.
							insert(m_mruItems, 1);
							
							// Open and the recent files are usable only while no project is
							// displayed, and Close Project only while one is displayed outside
							// demo mode.
							m_fileOpenItem
									.setEnabled(
											!ProjectExplorer.getInstance().isProjectDisplayed()
											);
							
							m_mruItems
									.setEnabled(
											!ProjectExplorer.getInstance().isProjectDisplayed()
											);
							
							// Null for the JP edition, where loadChildren skips this item.
							if ( m_closeProjectItem != null ) 
								m_closeProjectItem
								.setEnabled(	ProjectExplorer.getInstance().isProjectDisplayed() 
												&& (!WELVITIXLicense.isDemoMode()));
							
							ChemicalSampleDocument  document = 
									C3DFileMenu.this.m_parentWindow.getActiveChemicalSampleDocument();
							
							m_fileSaveAsItem.setEnabled( document != null && document.canBeSavedWithDifferentName());

							// Visibility, not enablement: the item shows only when the active
							// document's name matches the map file type.
							m_fileSaveSelectionAsItem.setVisible(document != null && CACheFileType.MAP.matches(document.getName()));
							
							// Created anew on each opening so it receives the submenu built just
							// above, and run after this method's own settings.
							CACheFileMenuListener cacheFileMenuListener = 
									new CACheFileMenuListener(
											C3DFileMenu.this.m_parentWindow,
											m_fileOpenItem, 
											m_mruItems,
											m_fileSaveItem, null
											);
							cacheFileMenuListener.menuSelected(e);
						}
					}
				);

		assignMnemonic( this, labelKey );
		addMouseOverActionHandlers();
	}

	private void loadChildren(HashMap<String, CACheAction> tools) 
	{
		
		CACheAction tmpAction = 
				new OpenAction( 
						"Open.png", 
						null, 
						true  );

		m_fileOpenItem = add(tmpAction);
		m_fileOpenItem.setIcon(null);
		assignMnemonic(m_fileOpenItem, "FILE_OPEN");
		// The keys here are the ones both constructors read to place toolbar buttons.
		tools.put("FILE_OPEN", tmpAction);
		
		addSeparator();
		
		tmpAction = new W3DFileCloseAction(	
											m_parentWindow,
											"FILE_CLOSE",
											"FILE_CLOSE_TOOLTIP", 'W');
		JMenuItem tmpMenuItem = add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "FILE_CLOSE");
		
		// Close Project exists only outside the JP edition, so code using m_closeProjectItem must
		// allow null.
		if ( WELVITIXPreferences.getEdition() != Edition.JP ) 
		{
			tmpAction = new WSFileProjectCloseAction( 
													m_parentWindow,
													"FILE_CLOSE_PROJECT", "FILE_CLOSE_PROJECT_TOOLTIP" );
			m_closeProjectItem = add(tmpAction);
			m_closeProjectItem.setIcon(null);
			assignMnemonic( m_closeProjectItem, "FILE_CLOSE_PROJECT" );
		}
		
		addSeparator();
		
		tmpAction = new W3DFileSaveAction( 
										m_parentWindow,
										"FILE_SAVE", 
										"Save.png", 
										null, 
										"FILE_SAVE_TOOLTIP", 
										'S');
		m_fileSaveItem = add(tmpAction);
		m_fileSaveItem.setIcon(null);
		assignMnemonic(m_fileSaveItem, "FILE_SAVE");
		tools.put("FILE_SAVE", tmpAction);
		
		// The project's archive state is read once, when the menu is built.
		Project activeProject = ProjectExplorer.getInstance().getActiveProject();
		boolean archivedProject = activeProject 
								!= null
								&& (activeProject.isArchived());
		
		tmpAction = new W3DFileSaveAllAction( m_parentWindow, "FILE_SAVE_ALL", "FILE_SAVE_ALL_TOOLTIP");
		tmpMenuItem = add(tmpAction);
		tmpMenuItem.setIcon(null);
		// Example: in demo mode, or when the active project is archived at build time, Save All
		// stays disabled, since no listener shown here updates it.
		tmpMenuItem.setEnabled(!WELVITIXLicense.isDemoMode() && !archivedProject );
		tools.put("FILE_SAVE_ALL", tmpAction);
		
		
		tmpAction = new C3DFileSaveAsAction(	 m_parentWindow, "FILE_SAVE_AS", "FILE_SAVE_AS_TOOLTIP");
		m_fileSaveAsItem = add(tmpAction);
		m_fileSaveAsItem.setIcon(null);
		assignMnemonic(m_fileSaveAsItem, "FILE_SAVE_AS");

		tmpAction = new C3DFileSaveSelectionAsAction(	 m_parentWindow, "FILE_SAVE_SELECTION_AS", "FILE_SAVE_SELECTION_AS_TOOLTIP");
		m_fileSaveSelectionAsItem = add(tmpAction);

		
		tmpAction = new W3DFileSaveImageAction(m_parentWindow,
												"FILE_SAVE_IMAGE", "Save.png", null,
												"FILE_SAVE_IMAGE_TOOLTIP");
		tmpMenuItem = add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "FILE_SAVE_IMAGE");
		
		tmpAction = new M3DFileExportMovieAction( 
												m_parentWindow, 
												"FILE_EXPORT_MOVIE", 
												"FILE_EXPORT_MOVIE_TOOLTIP" );
		tmpMenuItem = add(tmpAction);
		tmpMenuItem.setEnabled(!WELVITIXLicense.isDemoMode());
		tmpMenuItem.setIcon(null);
		Util.assignMnemonic(tmpMenuItem, "FILE_EXPORT_MOVIE");
		
		tmpAction = new M3DFileExportTabDelimitedMapAction( 
				m_parentWindow, 
				"FILE_EXPORT_TAB_DELIMITED", 
				"FILE_EXPORT_TAB_DELIMITED_TOOLTIP" );
		tmpMenuItem = add(tmpAction);
		tmpMenuItem.setIcon(null);
		tmpMenuItem.setEnabled(!WELVITIXLicense.isDemoMode());
		Util.assignMnemonic(tmpMenuItem, "FILE_EXPORT_TAB_DELIMITED");
		
	
		tmpAction = 
			new C3DFileSaveCurrentStructureAsAction( 
					m_parentWindow, 
					"FILE_SAVE_CURR_STRUCT_AS", 
					"FILE_SAVE_CURR_STRUCT_AS_TOOLTIP" );
		
		tmpMenuItem = add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "FILE_SAVE_SEL_CONF_AS");
		
		addSeparator();
		
		tmpAction = new W3DFilePrintAction(m_parentWindow, "FILE_PRINT", "Print.png", null, "FILE_PRINT_TOOLTIP", 'P');
		tmpMenuItem = add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "FILE_PRINT");
		tools.put("FILE_PRINT", tmpAction);
		
		tmpAction = new W3DFilePrintPreviewAction(			m_parentWindow,
													"FILE_PRINT_PREVIEW",
													"FILE_PRINT_PREVIEW_TOOLTIP");
		tmpMenuItem = add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "FILE_PRINT_PREVIEW");
				
		tmpAction = new W3DFilePrintSetupAction(
												m_parentWindow,
												"FILE_PRINT_SETUP",
												"FILE_PRINT_SETUP_TOOLTIP");
		tmpMenuItem = add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "FILE_PRINT_SETUP");
		
		// A set "mrj.version" property is taken to mean macOS, and in that case no Exit item or
		// trailing separator is added.
		boolean isOSX = System.getProperty("mrj.version") != null;
		
		if (!isOSX ) 
		{
			addSeparator();
			JMenuItem jmi = add( new ExitAction("APP_EXIT", "APP_EXIT_TOOLTIP", 'Q' ) );
			jmi.setIcon(null);
			Util.assignMnemonic(jmi, "APP_EXIT" );
		} 
	}

	private void assignMnemonic(JMenuItem tmpItem, String labelKey) {
		Character mne = ResourceManager.getMnemonicChar(labelKey);
		if (mne != null) {
			tmpItem.setMnemonic(mne.charValue());
		}
	}

	/**
	 * Clears references, uninstalls the UI delegate and removes every child, so the menu should
	 * not be shown or opened afterwards.
	 */
	public void destroy() {
		m_parentWindow = null;
		m_tools = null;
		m_fileSaveItem = null;
		ui.uninstallUI(this);
		this.removeAll();
	}
}
