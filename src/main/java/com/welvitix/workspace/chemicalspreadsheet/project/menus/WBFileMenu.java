/*
 * Builds a project window's File menu and rebuilds its variable parts each time it opens. The
 * constructor runs loadChildren to add the fixed items, puts selected actions into the shared
 * tools map and appends the Exit item. It also adds a listener. When the menu opens, the listener
 * replaces the two MRU submenus, refreshes the enabled state of save, new and chemistry-info
 * export, and appends a separator and Exit when the mrj.version system property is absent. It then
 * delegates to a CACheFileMenuListener. When the menu closes, the listener strips those last two
 * components again. Which items exist depends on viewer mode, edition, licence and the document
 * that was active at construction.
 */
package com.welvitix.workspace.chemicalspreadsheet.project.menus;

import com.commonplatform.framework.mdi.Document;
import com.commonplatform.framework.mdi.MDIChildWindow;
import com.welvitix.Edition;
import com.welvitix.Explorers.ui.ProjectMRUList;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.Util;
import com.welvitix.actions.CACheAction;
import com.welvitix.install.License;
import com.welvitix.install.WELVITIXLicense;
import com.welvitix.workspace.MRUItems;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.ExitAction;
import com.welvitix.workspace.actions.NewObjectAction;
import com.welvitix.workspace.actions.OpenAction;
import com.welvitix.workspace.chemicalspreadsheet.ProjectLeaderDocument;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBExportCSVAction;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBExportChemInfoAction;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBExportColumnToSDFAction;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBExportHTMLAction;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBExportProjectAsHTMLAction;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBExportSDFAction;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBFileCloseAction;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBFileFixSamplesAction;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBFilePageSetupAction;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBFilePrintAction;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBFilePrintPreviewAction;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBFileSaveAction;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBFileSaveAsAction;
import com.welvitix.workspace.chemicalspreadsheet.workbook.PLWorksheet;
import com.welvitix.workspace.common.CACheFileMenuListener;
import com.welvitix.workspace.menus.WorkspaceMenu;
import com.welvitix.workspace.workbook.actions.WSFileProjectCloseAction;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.util.HashMap;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WBFileMenu extends WorkspaceMenu {

	private static final long serialVersionUID = -1079853550754562841L;
	
	private static Logger m_log = LogManager.getLogger(WBFileMenu.class);

	private WorkspaceMainFrame m_parentWindow;

	/**
	 * Each opening builds fresh MRU submenus; these fields hold the previous instances so they can
	 * be removed before the new ones are inserted.
	 */
	private JMenu m_fileMRUProjects;
    private JMenu m_fileMRUItems;
    
    /**
     * Added once at construction. Each opening moves it to the end after a new separator, and each
     * closing removes it again, when mrj.version is unset.
     */
    private JMenuItem exitMenuItem;
    
    private JMenuItem m_exportItem;
    private JMenuItem m_exportChemInfoItem;
    
    private JMenuItem m_saveItem;
    private JMenuItem m_saveAsItem;
    
    private JMenuItem m_closeProjectItem;

    private JMenuItem m_fileOpenItem;
    
    private JMenuItem m_newObjectItem;
	
	public WBFileMenu(WorkspaceMainFrame parentWindow, String labelKey,
			HashMap<String, CACheAction> tools)
	{
		super(parentWindow, ResourceManager.getResource(labelKey));

		m_parentWindow = parentWindow;
		
		loadChildren(tools);
		assignMnemonic(this, labelKey);
		
		exitMenuItem = add(new ExitAction("APP_EXIT", "APP_EXIT_TOOLTIP", 'Q'));
		exitMenuItem.setIcon(null);
		Util.assignMnemonic(exitMenuItem, "APP_EXIT");
		
		this.addMenuListener(new MenuListener()
		{
			@Override
			public void menuCanceled(MenuEvent e) {}

			@Override
			public void menuDeselected(MenuEvent e)
			{
				// Removes the two trailing components added in menuSelected, Exit first and then
				// its separator. This is only correct if nothing else was appended after them.
				if (System.getProperty("mrj.version") == null)
				{
					remove(getItemCount() - 1);
					remove(getItemCount() - 1);
				}
			}

			@Override
			public void menuSelected(MenuEvent e)
			{
				// The project MRU submenu always goes to index 0, and only outside viewer mode and
				// the JP edition.
				if (!isViewerMode() && WELVITIXPreferences.getEdition() != Edition.JP)
				{
					if(m_fileMRUProjects != null)
						remove(m_fileMRUProjects);
					
					m_fileMRUProjects = new JMenu(ResourceManager.getResource("MRU_PROJECTS"));
					ProjectMRUList.addMenuItems(m_parentWindow, m_fileMRUProjects);
					insert(m_fileMRUProjects, 0);
				}

				if(m_fileMRUItems != null)
					remove(m_fileMRUItems);

				m_fileMRUItems = new JMenu(ResourceManager.getResource("MRU_FILES"));
				MRUItems.addMenuItems(m_fileMRUItems);
				
				// Inserted directly after the Open item. Example: a non-viewer, non-JP menu has 0
				// MRU projects, 1 close project, 2 separator, 3 new, 4 separator and 5 open, so
				// MRU files lands at 6. In viewer mode Open is at 0, giving 1.
				int mruItemsLocation = getFileOpenLocation() + 1;
				insert(m_fileMRUItems, mruItemsLocation);
				
				m_saveItem.setEnabled(!isViewerMode() && !WELVITIXLicense.isDemoMode());
				m_saveAsItem.setEnabled(!isViewerMode() && !WELVITIXLicense.isDemoMode());
				
				if(m_newObjectItem != null)
					m_newObjectItem.setEnabled(!WELVITIXLicense.isDemoMode() && !isViewerMode());
                                
                                // True only when the active child's document is a
                                // ProjectLeaderDocument with a non-null active worksheet.
                                boolean activeWorksheet = false;
                                
                                MDIChildWindow win = m_parentWindow.getActiveChildWindow();
                                
                                if(win.getDocument() instanceof ProjectLeaderDocument) {
                                    PLWorksheet plTab = ((ProjectLeaderDocument)win.getDocument()).getActiveWorksheet();
                                    activeWorksheet = (plTab != null);
                                }

				// Stays null when loadChildren skipped the export block or the document at
				// construction was not a ProjectLeaderDocument.
				if (m_exportChemInfoItem != null)
					m_exportChemInfoItem.setEnabled(activeWorksheet && !WELVITIXLicense.isDemoMode()
							&& !isViewerMode());
				
				if (System.getProperty("mrj.version") == null)
				{
					addSeparator();
					add(exitMenuItem); // Exit
				}

				// A new listener is built on every opening and its menuSelected is called directly
				// with the same event. The fourth argument is passed as null.
				CACheFileMenuListener cacheFileMenuListener = new CACheFileMenuListener(m_parentWindow,
						m_fileOpenItem, m_fileMRUItems, null, m_closeProjectItem);
				cacheFileMenuListener.menuSelected(e);

			}

		});
		
	}
	
	private void loadChildren(HashMap<String, CACheAction> tools)
	{
		m_log.trace("loadChildren() --> Start");
		
		// Viewer mode omits close-project and new, so m_closeProjectItem and m_newObjectItem stay
		// null; menuSelected checks m_newObjectItem for that reason.
		if (!isViewerMode())
		{
			if(WELVITIXPreferences.getEdition() != Edition.JP)
			{
				CACheAction tmpAction = new WSFileProjectCloseAction(m_parentWindow,
						"FILE_CLOSE_PROJECT", //label
						"FILE_CLOSE_PROJECT_TOOLTIP");//tooltip
				m_closeProjectItem = this.add(tmpAction);
				m_closeProjectItem.setIcon(null);
				this.assignMnemonic(m_closeProjectItem, "FILE_CLOSE_PROJECT");
				
				this.addSeparator();
			}
			
			//New
			CACheAction tmpAction = new NewObjectAction(
					"FILE_NEW", //label
					null, //icon
					null, //keyboard shortcut
					"FILE_NEW_TOOLTIP");
			m_newObjectItem = this.add(tmpAction);
			m_newObjectItem.setIcon(null);
			this.assignMnemonic(m_newObjectItem, "FILE_NEW");
			
			this.addSeparator();
		}

		//Folder Open
		CACheAction tmpAction = new OpenAction("Open.png", null, true);
		m_fileOpenItem = this.add(tmpAction);
		m_fileOpenItem.setIcon(null);
		m_fileOpenItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O,
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
		tools.put("FILE_OPEN", tmpAction);
		
		//Close
		tmpAction = new WBFileCloseAction(m_parentWindow,
				 "WBFILECLOSE", //label key
				"WBFILECLOSE_TOOLTIP", //tooltip
				'W');
		JMenuItem tmpMenuItem = this.add(tmpAction);
		tmpMenuItem.setIcon(null);
		this.assignMnemonic(tmpMenuItem, "WBFILECLOSE");
		
		this.addSeparator();
		
		//Save
		tmpAction = new WBFileSaveAction(m_parentWindow,				
				"WBFILESAVE",
				"Save.png", null, 
				"WBFILESAVE_TOOLTIP", 'S');
		m_saveItem = this.add(tmpAction);
		m_saveItem.setIcon(null);
		this.assignMnemonic(m_saveItem, "WBFILESAVE");
		tools.put("WBFILESAVE", tmpAction);
		
		//Save As
		tmpAction = new WBFileSaveAsAction(m_parentWindow,				
				"WBFILESAVEAS",
				"WBFILESAVEAS_TOOLTIP");
		m_saveAsItem = this.add(tmpAction);
		m_saveAsItem.setIcon(null);
		this.assignMnemonic(m_saveAsItem, "WBFILESAVEAS");
		
		this.addSeparator();

		// The whole export group requires a non-demo licence, non-viewer mode and the SPREADSHEET
		// feature. m_exportItem is overwritten by each export item, so it ends up holding the last
		// one added.
		if (!WELVITIXLicense.isDemoMode() && !isViewerMode()
				&& WELVITIXLicense.getInstance().isFeatureLicensed(License.Feature.SPREADSHEET))
		{
			tmpAction = new WBExportProjectAsHTMLAction(m_parentWindow,
					"WBEXPORTPROJECTASHTML",
					"WBEXPORTPROJECTASHTML_TOOLTIP");
			m_exportItem = this.add(tmpAction);
			assignMnemonic(m_exportItem,"WBEXPORTPROJECTASHTML");
			m_exportItem.setIcon(null);

			tmpAction = new WBExportHTMLAction(m_parentWindow, "WBEXPORTHTML",
					"WBEXPORTHTML_TOOLTIP");
			m_exportItem = this.add(tmpAction);
			assignMnemonic(m_exportItem,"WBEXPORTHTML");
			m_exportItem.setIcon(null);
			
			// The worksheet-dependent export items are decided once, from the child window active
			// when the menu is built. They are not rebuilt when the menu opens.
			if(m_parentWindow != null) {
                            
                            MDIChildWindow win = m_parentWindow.getActiveChildWindow();
                            if(win != null) {
                                Document document = win.getDocument();
                                
                                if(document != null && document instanceof ProjectLeaderDocument) {
                                    ProjectLeaderDocument plDoc = (ProjectLeaderDocument)document;
                                    PLWorksheet plTab = plDoc.getActiveWorksheet();
                                    
                                    if(plTab != null) {
                                        tmpAction = new WBExportCSVAction(m_parentWindow, "WBEXPORTCSV",
					"WBEXPORTCSV_TOOLTIP");
                                        m_exportItem = this.add(tmpAction);
                                        assignMnemonic(m_exportItem,"WBEXPORTCSV");
                                        m_exportItem.setIcon(null);

                                        // MD_SPREADSHEET documents get CSV export but not the two
                                        // SDF exports.
                                        if (plDoc.getSubType() != ProjectLeaderDocument.SubType.MD_SPREADSHEET)
                                        {
                                        tmpAction = new WBExportSDFAction(m_parentWindow, "WBFILEEXPORT",
						"WBFILEEXPORT_TOOLTIP");
					m_exportItem = this.add(tmpAction);
					assignMnemonic(m_exportItem,"WBFILEEXPORT");
					m_exportItem.setIcon(null);

					tmpAction = new WBExportColumnToSDFAction(m_parentWindow,
							"WBFILEEXPORTCOLUMN",
							"WBFILEEXPORTCOLUMN_TOOLTIP");
					tmpMenuItem = this.add(tmpAction);
					tmpMenuItem.setIcon(null);
                                        }
                                    }
                                    
                                    
                                    
                                    // Added for any ProjectLeaderDocument, even one without an
                                    // active worksheet. menuSelected then enables it only when a
                                    // worksheet is active.
                                    tmpAction = new WBExportChemInfoAction(m_parentWindow, "WBEXPORTCHEMINFO",
					"WBEXPORTCHEMINFO_TT");
					m_exportChemInfoItem = this.add(tmpAction);
                                }
                            }
                        }
					
			
			this.addSeparator();
		}

		// Added without clearing its icon or assigning a mnemonic, unlike its neighbours.
		tmpAction = new WBFileFixSamplesAction(m_parentWindow, "WBFILEFIXSAMPLES", 
				"WBFILEFIXSAMPLES_TOOLTIP");
		tmpMenuItem = this.add(tmpAction);
		
		this.addSeparator();

		tmpAction = new WBFilePageSetupAction(m_parentWindow, 
				"WBFILEPAGESETUP",						 
				"WBFILEPAGESETUP_TOOLTIP");
		tmpMenuItem = this.add(tmpAction);
		tmpMenuItem.setIcon(null);
		this.assignMnemonic(tmpMenuItem, "WBFILEPAGESETUP");
		
		//PrintPreview
		tmpAction = new WBFilePrintPreviewAction(m_parentWindow,
				Workspace.getInstance().getActiveProjectWindow(), 
				"WBFILEPRINTPREVIEW", 
				"WBFILEPRINTPREVIEW_TOOLTIP");
		tmpMenuItem = this.add(tmpAction);
		tmpMenuItem.setIcon(null);
		this.assignMnemonic(tmpMenuItem, "WBFILEPRINTPREVIEW");

		//Print
		tmpAction = new WBFilePrintAction(m_parentWindow,				
				"WBFILEPRINT",
				"Print.png", 
				null, //keystroke
				"WBFILEPRINT_TOOLTIP", 'P');
		tmpMenuItem = this.add(tmpAction);
		tmpMenuItem.setIcon(null);
		this.assignMnemonic(tmpMenuItem, "WBFILEPRINT");
		tools.put("WBFILEPRINT", tmpAction);
		
		m_log.trace("loadChildren() --> End");
	}
	
	
	private void assignMnemonic(JMenuItem tmpItem, String labelKey)
	{
		Character mne = ResourceManager.getMnemonicChar(labelKey);
		
		if (mne != null)
			tmpItem.setMnemonic(mne.charValue());

	}
	
	/**
	 * Compares each menu component by identity with m_fileOpenItem and returns the index of the
	 * last match. It falls back to 5 when the Open item is not in the menu.
	 */
	private int getFileOpenLocation()
	{
		int location = 5;
		
		Component[] items = this.getMenuComponents();
		
		for(int i = 0; i < items.length; i++)
		{
			if(items[i] == m_fileOpenItem)
			{
				location = i;
			}
		}
		
		return location;
	}

}
