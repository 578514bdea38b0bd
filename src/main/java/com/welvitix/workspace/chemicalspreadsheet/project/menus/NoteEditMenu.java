/*
 * Builds an Edit menu for notes and workbooks: cut, copy, paste, select all, find, replace,
 * insert, insert image, insert sheet, insert note, and delete, rename and move sheet. Each item
 * comes from a CACheAction, has its icon removed and takes a mnemonic from resources. A menu
 * listener runs each time the menu opens. When the active tab is a PLNote, the listener rebinds
 * cut, copy, paste and select all to the note editor's own Swing text actions while keeping this
 * menu's labels.
 */
package com.welvitix.workspace.chemicalspreadsheet.project.menus;

import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.chemicalspreadsheet.PLNote;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.NoteFindAndReplaceAction;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.ScatterPlotCopyAction;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBEditCopyAction;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBEditCutAction;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBEditDeleteSheetAction;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBEditInsertAction;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBEditInsertImageAction;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBEditInsertNoteAction;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBEditInsertSheetAction;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBEditMoveSheetAction;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBEditPasteAction;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBEditRenameSheetAction;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBEditSelectAllAction;
import com.welvitix.workspace.menus.CACheEditMenu;

import java.awt.Component;
import java.util.HashMap;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NoteEditMenu extends CACheEditMenu {
	private static Logger m_log = LogManager.getLogger(NoteEditMenu.class);
	
	/**
	 * Frame passed to every action built in loadChildren; cleared in destroy.
	 */
	private WorkspaceMainFrame m_parentWindow = null;
		
	
	public NoteEditMenu(WorkspaceMainFrame parentWindow, ProjectWindow projectWindow, String labelKey, HashMap tools) {
		// The superclass receives the workspace's main frame rather than the parentWindow
		// argument. The argument is kept separately in m_parentWindow for the actions.
		super(Workspace.getInstance().getMainFrame(), ResourceManager.getResource(labelKey));			
		
		// Must be assigned before loadChildren runs, because each action is constructed with
		// m_parentWindow.
		m_parentWindow = parentWindow;	
						
		loadChildren(tools);	
		assignMnemonic(this, labelKey);		
		
	}	
	
	private void loadChildren(HashMap tools){	
		
		m_log.trace("loadChildren() --> Start");
			
		//Cut
		CACheAction cutAction = new WBEditCutAction(m_parentWindow, "WBEDITCUT", "WBEDITCUT_TOOLTIP", 'X');
		// Items are held in final locals so that the menu listener below can rebind them after
		// construction.
		final JMenuItem cutMenuItem = this.add(cutAction);		
		// The icon is cleared so the menu shows text only, even when the action carries an icon.
		cutMenuItem.setIcon(null);
		assignMnemonic(cutMenuItem, "WBEDITCUT");	
		
        //copy
        CACheAction copyAction = new WBEditCopyAction(m_parentWindow,
                "WBEDITCOPY", "WBEDITCOPY_TOOLTIP", 'C');
        final JMenuItem copyMenuItem = this.add(copyAction);
        copyMenuItem.setIcon(null);
        assignMnemonic(copyMenuItem, "WBEDITCOPY");

        // ScatterPlot copy
        new ScatterPlotCopyAction(null,
                "WBEDITCOPY", "WBEDITCOPY_TOOLTIP", 'C');

        //paste
        CACheAction pasteAction = new WBEditPasteAction(m_parentWindow,
                "WBEDITPASTE", "WBEDITPASTE_TOOLTIP", 'V');
        final JMenuItem pasteMenuItem = this.add(pasteAction);
        pasteMenuItem.setIcon(null);
        assignMnemonic(pasteMenuItem, "WBEDITPASTE");
		
		this.addSeparator();			
		
		//selectall
		CACheAction selectAllAction = new WBEditSelectAllAction(m_parentWindow,
                "WBEDITSELECTALL", "WBEDITSELECTALL_TOOLTIP", 'A');
        final JMenuItem selectAllMenuItem = this.add(selectAllAction);
        selectAllMenuItem.setIcon(null);
        assignMnemonic(selectAllMenuItem, "WBEDITSELECTALL");
        
        
		//find		
		CACheAction findAction = new NoteFindAndReplaceAction(m_parentWindow, Workspace.getInstance().getActiveProjectWindow(),
                "NOTEEDITFIND", "NOTEEDITFIND_TOOLTIP", 'F');
        final JMenuItem findMenuItem = this.add(findAction);
        findMenuItem.setIcon(null);
        assignMnemonic(findMenuItem, "NOTEEDITFINDANDREPLACE");
	
		//replace		
		CACheAction replaceAction = new NoteFindAndReplaceAction(m_parentWindow, Workspace.getInstance().getActiveProjectWindow(),
                "NOTEEDITREPLACE", "NOTEEDITREPLACE_TOOLTIP", 'R');
        final JMenuItem replaceMenuItem = this.add(replaceAction);
        replaceMenuItem.setIcon(null);
        assignMnemonic(replaceMenuItem, "NOTEEDITREPLACE");
		
		this.addSeparator();			
		
		//insert
		CACheAction insertAction = new WBEditInsertAction(m_parentWindow,
                "WBEDITINSERT", "WBEDITINSERT_TOOLTIP");
        final JMenuItem insertMenuItem = this.add(insertAction);
        insertMenuItem.setIcon(null);
        assignMnemonic(insertMenuItem, "WBEDITINSERT") ;	
        
        //INSERT IMAGE
        CACheAction tmpAction = new WBEditInsertImageAction(m_parentWindow, Workspace.getInstance().getActiveProjectWindow(),
                "WBEDITINSERTIMAGE", "WBEDITINSERTIMAGE_TOOLTIP");
        final JMenuItem insertImageMenuItem = this.add(tmpAction);
        insertImageMenuItem.setIcon(null);
        assignMnemonic(insertImageMenuItem, "WBEDITINSERTIMAGE");	        
        
        
        this.addSeparator();
        
        tmpAction = new WBEditInsertSheetAction(m_parentWindow, Workspace.getInstance().getActiveProjectWindow(),
                "WBEDITINSERTSHEET", "WBEDITINSERTSHEET_TOOLTIP");
        final JMenuItem insertSheetMenuItem = this.add(tmpAction);
        insertSheetMenuItem.setIcon(null);
        assignMnemonic(insertSheetMenuItem, "WBEDITINSERTSHEET");
        
        tmpAction = new WBEditInsertNoteAction(m_parentWindow, Workspace.getInstance().getActiveProjectWindow(),
                "WBEDITINSERTNOTE", "WBEDITINSERTNOTE_TOOLTIP");
        final JMenuItem insertNoteMenuItem = this.add(tmpAction);
        insertNoteMenuItem.setIcon(null);
        assignMnemonic(insertNoteMenuItem, "WBEDITINSERTNOTE");
        
        this.addSeparator();        
        
        //delete sheet
        tmpAction = new  WBEditDeleteSheetAction(m_parentWindow, Workspace.getInstance().getActiveProjectWindow(),
                "WBEDITDELETESHEET", "WBEDITDELETESHEET_TOOLTIP");
        final JMenuItem deleteSheetMenuItem = this.add(tmpAction);
        deleteSheetMenuItem.setIcon(null);
        assignMnemonic(deleteSheetMenuItem, "WBEDITDELETESHEET");
        
        //rename sheet
        tmpAction = new  WBEditRenameSheetAction(m_parentWindow, Workspace.getInstance().getActiveProjectWindow(),
                "WBEDITRENAMESHEET", "WBEDITRENAMESHEET_TOOLTIP");
        JMenuItem tmpMenuItem  = this.add(tmpAction);
        tmpMenuItem.setIcon(null);
        assignMnemonic(tmpMenuItem, "WBEDITRENAMESHEET");  
        
        //move sheet
        tmpAction = new  WBEditMoveSheetAction(m_parentWindow, Workspace.getInstance().getActiveProjectWindow(),
                "WBEDITMOVESHEET", "WBEDITMOVESHEET_TOOLTIP");
        tmpMenuItem  = this.add(tmpAction);
        tmpMenuItem.setIcon(null);
        assignMnemonic(tmpMenuItem, "WBEDITMOVESHEET");             
				

		// Rebinding happens on every open rather than once, because the active tab and its editor
		// can change between openings.
		this.addMenuListener(new MenuListener(){

			@Override
			public void menuCanceled(MenuEvent e) {}

			@Override
			public void menuDeselected(MenuEvent e) {}

			@Override
			public void menuSelected(MenuEvent e) {
				
				// When the active tab is anything other than a PLNote, all items are left as they
				// are.
				Component c = Workspace.getInstance().getActiveProjectWindow().getActiveTab();
				if(c instanceof PLNote){
					
					PLNote plNote = (PLNote)c;
					JEditorPane editor = plNote.getEditorComponent();
					// The editor's ActionMap holds the text component's built-in editing actions,
					// keyed by name.
					ActionMap actionMap = editor.getActionMap();   
					
				    // The DefaultEditorKit key is tried first and the plain name "Cut" second. If
				    // neither is present, the item is disabled.
				    Action noteCutAction = actionMap.get("cut-to-clipboard");
				    if (noteCutAction == null)
				    	noteCutAction = actionMap.get("Cut");
				    
				    if(noteCutAction != null) {	    	
				    	cutMenuItem.setAction(noteCutAction);
				    	// setAction makes the item take its text from the action. Renaming the
				    	// editor's action to this menu's label keeps the visible text unchanged.
				    	// Because the editor's action object itself is renamed, it carries that
				    	// name wherever else it is used.
				    	noteCutAction.putValue(Action.NAME, cutAction.getLabel());
				    	cutMenuItem.setEnabled(true);
				    }else {
				    	cutMenuItem.setEnabled(false);
				    }
				    
					    
				    Action noteCopyAction = actionMap.get("copy-to-clipboard");
				    if (noteCopyAction == null)
				    	noteCopyAction = actionMap.get("Copy");
				    
				    if(noteCopyAction != null) {
				    	// Same lookup pattern as cut. Here the name is set before binding, which
				    	// yields the same label because a Swing menu item tracks property changes
				    	// on its action.
				    	noteCopyAction.putValue(Action.NAME, copyAction.getLabel());
				    	copyMenuItem.setAction(noteCopyAction);
				    	copyMenuItem.setEnabled(true);
				    }else {
				    	copyMenuItem.setEnabled(false);
				    }
				    
					
				    Action notePasteAction = actionMap.get("paste-from-clipboard");
				    if (notePasteAction == null)
				    	notePasteAction = actionMap.get("Paste");
				    
				    if(notePasteAction != null) {
				    	notePasteAction.putValue(Action.NAME, pasteAction.getLabel());
				    	pasteMenuItem.setAction(notePasteAction);
				    	pasteMenuItem.setEnabled(true);
				    }else {
				    	pasteMenuItem.setEnabled(false);
				    }
				    
									    
				    
				    // "select-all" is the DefaultEditorKit key, and "Select All" is the fallback.
				    Action noteSelectAllAction = actionMap.get("select-all");
				    if (noteSelectAllAction == null)
				    	noteSelectAllAction = actionMap.get("Select All");
				    
				    if(noteSelectAllAction != null) {
				    	noteSelectAllAction.putValue(Action.NAME, selectAllAction.getLabel());
				    	selectAllMenuItem.setAction(noteSelectAllAction);
				    	selectAllMenuItem.setEnabled(true);
				    }else {
				    	selectAllMenuItem.setEnabled(false);
				    }
				    					    				    
					
					// Insert image is enabled whenever a note is the active tab when the menu
					// opens.
					if(insertImageMenuItem != null) {
						insertImageMenuItem.setEnabled(true);
					}
					
				}
				
			}		

		});	
		
	m_log.trace("loadChildren() --> End");

	}	
	
	@Override
	public void destroy(){
		// Parent cleanup runs first. The frame reference is then dropped so this menu no longer
		// holds the window.
		super.destroy();
		
		m_parentWindow = null;
	}
	
	
	
}
