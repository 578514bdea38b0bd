/*
 * Assembles the menus for a note window. createMenus builds file, edit, format and windows menus,
 * with the format menu targeting the given note and filling m_formatToolBar with its buttons.
 * addCommands then empties this bar, so the menus remain only in the fields, and updateMainFrame
 * attaches those same instances to the main frame's menu bar. The static create factory constructs
 * the bar, applies its initial settings and sets its name.
 */
package com.welvitix.workspace.chemicalspreadsheet.project.menus;

import com.commonplatform.framework.mdi.MDIMainFrame;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.chemicalspreadsheet.PLNote;
import com.welvitix.workspace.window3d.menus.W3DWindowsMenu;

import java.awt.Component;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JToolBar;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PLNoteMenuBar extends PLWorkbookMenuBar {

	private static Logger m_log = LogManager.getLogger(PLNoteMenuBar.class);

	private PLNote m_plNote;
	protected static String PLNOTE_TB = new String("PLNote");
	private HashMap m_toolMap = new HashMap();
	private WorkspaceMainFrame m_parentWindow;
	JMenu m_fileMenu = null;
	JMenu m_editMenu = null;
	JMenu m_formatMenu = null;
	JMenu m_windowsMenu = null;
	/**
	 * Receives the style and alignment buttons that NoteFormatMenu creates.
	 */
	JToolBar m_formatToolBar = new JToolBar();

	/**
	 * Instantiates a new note menu bar.
	 *
	 * @param parentWindow the parent window
	 * @param plNote       the note
	 * @param name         the menu bar name
	 */
	PLNoteMenuBar(WorkspaceMainFrame parentWindow, PLNote plNote, String name) {
		super(parentWindow, name);
		m_parentWindow = parentWindow;
		m_plNote = plNote;
		// createMenus must run before addCommands: addCommands calls removeAll, so after it the
		// menus are reachable only through the fields set here.
		createMenus();
		addCommands();

		// Assign all buttons with a workspace mouse over action
		Component[] component = this.getComponents();
		// Only the JButtons still in the bar after addCommands receive the main frame's mouse-over
		// handler.
		for (int i = 0; i < component.length; i++) {
			if (component[i] instanceof JButton) {
				component[i].addMouseListener(Workspace.getInstance().getMainFrame().getMouseOverActionHandler());
			}
		}
	}

	/**
	 * @param parentWindow the parent window
	 * @param plNote       the note
	 */
	public static PLNoteMenuBar create(WorkspaceMainFrame parentWindow, PLNote plNote) {
		PLNoteMenuBar toolBar = new PLNoteMenuBar(parentWindow, plNote, PLNoteMenuBar.PLNOTE_TB);
		if (toolBar != null) {
			toolBar.setInitSide(1);
			toolBar.setInitMode(2);
			toolBar.setInitIndex(1);
			toolBar.setSelected(null);
			toolBar.setHidable(true);
			toolBar.setName(PLNOTE_TB);
		}
		return toolBar;
	}

	public static String getToolbarName() {
		// Returns a new String on each call, so callers must compare it with equals rather than
		// ==.
		return new String(PLNOTE_TB);
	}

	@Override
	public String getName() {
		// Always returns PLNOTE_TB, whatever setName stored.
		return PLNOTE_TB;
	}

	private void addCommands() {
		removeAll();

		validate();
	}

	/**
	 * Creates the menus.
	 */
	private void createMenus() {
		m_fileMenu = new WBFileMenu(m_parentWindow, "WBFILE", m_toolMap);
		this.add(m_fileMenu);

		m_editMenu = new NoteEditMenu(m_parentWindow, m_plNote.getProjectWindow(), "WBEDIT", m_toolMap);
		this.add(m_editMenu);

		m_formatMenu = new NoteFormatMenu(m_parentWindow, m_plNote, "WBFORMAT", m_formatToolBar);
		this.add(m_formatMenu);

		m_windowsMenu = new W3DWindowsMenu(m_parentWindow, "MENU_WINDOW");
		this.add(m_windowsMenu);
	}

	@Override
	public void updateMainFrame(MDIMainFrame parentFrame, boolean enabled) {
		m_log.trace("loadMenuItems() --> Start");

		JMenuBar menuBar = parentFrame.getMainMenuBar();
		// The instances built in createMenus are appended in file, edit, format, windows order.
		menuBar.add(m_fileMenu);
		menuBar.add(m_editMenu);
		menuBar.add(m_formatMenu);
		menuBar.add(m_windowsMenu);

		m_log.trace("loadMenuItems() --> End");
	}
}
