/*
 * Builds the menu bar and a companion toolbar for the 3D window. The constructor creates eight W3D
 * menus, seven of which receive the shared m_toolMap. createToolBar then looks up actions in that
 * map by key and places them on a separate JToolBar, along with procedure and help actions taken
 * from static accessors; callers fetch that toolbar with getToolBar. Six buttons are kept in
 * fields so the window can enable or disable them. destroy strips menu-item actions first and then
 * leaves the object unusable.
 */
package com.welvitix.workspace.window3d.menus;

import com.welvitix.ResourceManager;
import com.welvitix.Util;
import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.Explorers.ui.ProcedureExplorer;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.menus.CACheHelpMenu;
import com.welvitix.workspace.menus.CACheProcedureMenu;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;

public class Window3DMenuBar extends JMenuBar
{
	private static final long	serialVersionUID	= 1L;

	private JToolBar						m_tools			= new JToolBar();
	/**
	 * Keyed registry of actions shared with the menus; the toolbar reads entries such as
	 * "FILE_NEW" or "EDIT_CUT" from it, so a key with no entry yields a null action.
	 */
	private HashMap<String, CACheAction>	m_toolMap		= new HashMap<String, CACheAction>();

	private WorkspaceMainFrame				m_parentWindow;

	/**
	 * These stay null until createToolBar runs and are nulled again by destroy, so the enable
	 * setters throw NullPointerException outside that span.
	 */
	private JButton	connectAtomsButton;
	private JButton	attachGeomLabelButton;
	private JButton	beautifyButton;
	private JButton	cutButton;
	private JButton	copyButton;
	private JButton	pasteButton;

	private W3DEditMenu				m_editMenu;
	private W3DFileMenu				m_fileMenu;
	private W3DViewMenu				m_viewMenu;
	private W3DAdjustMenu			m_adjustMenu;
	private W3DBeautifyMenu			m_beautifyMenu;
	private W3DAnalyzeMenu			m_analyzeMenu;
	private W3DBuildMenu			m_buildMenu;
	private W3DOptionsMenu			m_optionsMenu;

	////////////////////////////////////////////////////////////////////////////////
	//////// Setup ///////////////////////////////////////

	////////////////////////////////////////////////////////////////////////////////

	public Window3DMenuBar(WorkspaceMainFrame parentWindow)
	{
		super();

		m_parentWindow = parentWindow;

		// The menus are built first because createToolBar looks up its actions in m_toolMap, the
		// same map already handed to each menu.
		loadMenuItems();
		createToolBar();

	}

	/**
	 * Builds a bare bar with no parent, menus or toolbar, so the enable setters and destroy fail
	 * until a subclass builds those parts.
	 */
	protected Window3DMenuBar()
	{
		super();
	}

	////////////////////////////////////////////////////////////////////////////////
	//////// Toolbar functions ///////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////

	protected void createToolBar()
	{
		// Clearing first lets the toolbar be rebuilt without duplicating buttons.
		m_tools.removeAll();

		Util.addActionToToolBar(m_tools, m_toolMap.get("FILE_NEW"));
		Util.addActionToToolBar(m_tools, m_toolMap.get("FILE_OPEN"));
		Util.addActionToToolBar(m_tools, m_toolMap.get("FILE_SAVE"));

		Util.addSeparator(m_tools);

		// Cut, copy and paste go through createButton and are stored, so setCutEnabled,
		// setCopyEnabled and setPasteEnabled can reach them.
		cutButton = createButton(m_toolMap.get("EDIT_CUT"));
		m_tools.add(cutButton);
		copyButton = createButton(m_toolMap.get("EDIT_COPY"));
		m_tools.add(copyButton);
		pasteButton = createButton(m_toolMap.get("EDIT_PASTE"));
		m_tools.add(pasteButton);

		Util.addActionToToolBar(m_tools, m_toolMap.get("FILE_PRINT"));
		Util.addActionToToolBar(m_tools, CACheHelpMenu.getHelpTopicsAction());

		Util.addSeparator(m_tools);

		Util.addActionToToolBar(m_tools, CACheProcedureMenu.getCreateProcedureAction());
		Util.addActionToToolBar(m_tools, CACheProcedureMenu.getEditProcedureAction());
		Util.addActionToToolBar(m_tools, CACheProcedureMenu.getRunProcedureAction());
		// On each pointer entry this button rewrites its action's tooltip, choosing the hide or
		// show text from the procedure explorer's visibility. Because the text goes into the
		// shared Action, every component bound to that action sees it, and a lookup failure is
		// only printed.
		JButton tmpButton = new JButton(CACheProcedureMenu.getShowSubmittedAction());
		tmpButton.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseEntered(MouseEvent e)
			{
				try
				{
					if (ProcedureExplorer.getInstance().isVisible())
					{
						tmpButton.getAction().putValue("ShortDescription", ResourceManager.getResource("HIDE_PROCEDURE_EXPLORER_TOOLTIP"));
					}
					else
					{
						tmpButton.getAction().putValue("ShortDescription", ResourceManager.getResource("SHOW_PROCEDURE_EXPLORER_TOOLTIP"));
					}
				}
				catch (Exception e1)
				{
					e1.printStackTrace();
				}
			}
		});
		Util.addButtonToToolBar(m_tools, tmpButton);

		Util.addSeparator(m_tools);

		connectAtomsButton = createButton(m_toolMap.get("EDIT_CONNECTATOMS"));
		m_tools.add(connectAtomsButton);

		attachGeomLabelButton = createButton(m_toolMap.get("ADJUST_DEFINELABEL"));
		m_tools.add(attachGeomLabelButton);

		beautifyButton = createButton(m_toolMap.get("BEAUTIFY_COMPREHENSIVE"));
		m_tools.add(beautifyButton);

		Util.addSeparator(m_tools);

		Util.addActionToToolBar(m_tools, m_toolMap.get("VIEW_FITINWINDOW"));
		Util.addActionToToolBar(m_tools, m_toolMap.get("EDIT_MOVE_SELECTED"));

		Util.addSeparator(m_tools);

		Util.addActionToToolBar(m_tools, m_toolMap.get("VIEW_LINES"));
		Util.addActionToToolBar(m_tools, m_toolMap.get("VIEW_BALL"));
		Util.addActionToToolBar(m_tools, m_toolMap.get("VIEW_SPACEFILLING"));

		m_tools.validate();
	}

	////////////////////////////////////////////////////////////////////////////////

	public void setConnectAtomsEnabled(boolean value)
	{
		connectAtomsButton.setEnabled(value);
	}

	////////////////////////////////////////////////////////////////////////////////

	public void setAttachGeometryLabelEnabled(boolean value)
	{
		attachGeomLabelButton.setEnabled(value);

	}

	////////////////////////////////////////////////////////////////////////////////

	public void setBeautifyEnabled(boolean value)
	{
		beautifyButton.setEnabled(value);

	}

	////////////////////////////////////////////////////////////////////////////////

	/**
	 * Creates a toolbar button that shows its border only while the mouse is over it.
	 *
	 * @param action
	 * @return the new button
	 */

	private JButton createButton(Action action)
	{
		JButton button = new JButton(action);

		button.addMouseListener(new MouseAdapter()
		{

			@Override
			public void mouseEntered(MouseEvent e)
			{
				button.setBorderPainted(true);
			}

			@Override
			public void mouseExited(MouseEvent e)
			{
				button.setBorderPainted(false);
			}
		});

		button.setBorder(null);
		button.setBorderPainted(false);
		// hideActionText keeps the action's name off the button if the action changes, and
		// setText(null) clears the name the constructor copied in, leaving just the icon.
		button.putClientProperty("hideActionText", Boolean.TRUE);
		button.setText(null);
		return button;
	}

	////////////////////////////////////////////////////////////////////////////////

	private void loadMenuItems()
	{
		m_fileMenu = new W3DFileMenu(m_parentWindow, "MENU_FILE", m_toolMap, false);
		add(m_fileMenu);

		m_editMenu = new W3DEditMenu(m_parentWindow, "MENU_EDIT", m_toolMap);
		add(m_editMenu);

		m_viewMenu = new W3DViewMenu(m_parentWindow, "MENU_VIEW", m_toolMap, false);
		add(m_viewMenu);

		m_adjustMenu = new W3DAdjustMenu(m_parentWindow, "MENU_ADJUST", m_toolMap);
		add(m_adjustMenu);

		m_beautifyMenu = new W3DBeautifyMenu(m_parentWindow, "MENU_BEAUTIFY", m_toolMap);
		add(m_beautifyMenu);
		
		m_analyzeMenu = new W3DAnalyzeMenu(m_parentWindow, "MENU_ANALYZE", m_toolMap, false);
		add(m_analyzeMenu);
		
		m_buildMenu = new W3DBuildMenu(m_parentWindow, "MENU_BUILD");
		add(m_buildMenu);
		
		m_optionsMenu = new W3DOptionsMenu(m_parentWindow, "MENU_OPTIONS", m_toolMap);
		add(m_optionsMenu);
		

	}

	/**
	 * The toolbar is a separate component, not a child of this bar, so the caller must place it;
	 * it is null after destroy.
	 */
	public JToolBar getToolBar()
	{
		return m_tools;
	}

	public void setCopyEnabled(boolean b)
	{
		copyButton.setEnabled(b);
	}

	public void setCutEnabled(boolean b)
	{
		cutButton.setEnabled(b);
	}

	public void setPasteEnabled(boolean b)
	{
		pasteButton.setEnabled(b);
	}

	/**
	 * Fails after destroy, since m_editMenu is then null.
	 */
	public void callDelete()
	{
		m_editMenu.callDelete();

	}

	/**
	 * Call at most once. destroyActions goes first because it walks the menus through getMenu
	 * while they are still attached; then each menu is destroyed, references are dropped, the
	 * toolbar and map are emptied and the UI delegate is uninstalled. A second call hits the
	 * nulled m_editMenu.
	 */
	public void destroy()
	{
		destroyActions();
		m_editMenu.destroy();
		m_editMenu = null;
		
		m_fileMenu.destroy();
		m_viewMenu.destroy();
		m_adjustMenu.destroy();
		m_beautifyMenu.destroy();
		m_analyzeMenu.destroy();
		m_buildMenu.destroy();
		m_optionsMenu.destroy();
		

		m_fileMenu = null;
		m_viewMenu = null;
		m_adjustMenu = null;
		m_beautifyMenu = null;
		m_analyzeMenu=null;
		m_buildMenu = null;
		m_optionsMenu = null;
		

		connectAtomsButton = null;
		attachGeomLabelButton = null;
		cutButton = null;
		copyButton = null;
		pasteButton = null;
		beautifyButton = null;

		m_parentWindow = null;

		if (m_tools != null)
		{
			m_tools.removeAll();
		}

		m_tools = null;

		if (m_toolMap != null)
		{
			m_toolMap.clear();
		}

		m_toolMap = null;
		removeAll();
		ui.uninstallUI(this);

	}

	/**
	 * Destroys the actions of all menu items and releases them from their items.
	 */

	public void destroyActions()
	{
		Component[] menuComponents;
		Component[] submenuElements;
		JMenu menu;
		Action action;
		Component menuItem;
		Component submenuElement;

		// Walks two levels: items of each top-level menu, and items of each submenu directly
		// inside it. A deeper submenu is treated as an item, so its own action is cleared but its
		// children are not visited.
		for (int i = 0, limit = getMenuCount(); i < limit; i++)
		{
			menu = getMenu(i);
			menuComponents = menu.getMenuComponents();
			for (int j = 0, n = menuComponents.length; j < n; j++)
			{
				menuItem = menuComponents[j];

				if (menuItem != null)
				{
					// A JMenu is also a JMenuItem, so it is excluded here and handled by the
					// submenu branch below.
					if (menuItem instanceof JMenuItem && !(menuItem instanceof JMenu))
					{
						action = ((JMenuItem) menuItem).getAction();
						// Only CACheAction instances get destroy called, but every item has its
						// action unset.
						if (action instanceof CACheAction)
							((CACheAction) action).destroy();

						((JMenuItem) menuItem).setAction(null);
					}
					else if (menuItem instanceof JMenu)
					{
						submenuElements = ((JMenu) menuItem).getMenuComponents();
						for (int k = 0, m = submenuElements.length; k < m; k++)
						{
							submenuElement = submenuElements[k];
							if (submenuElement != null)
							{
								if (submenuElement instanceof JMenuItem)
								{
									action = ((JMenuItem) submenuElement).getAction();

									if (action instanceof CACheAction)
										((CACheAction) action).destroy();

									((JMenuItem) submenuElement).setAction(null);
								}
							}
						}
					}
				}
			}

			// Menus of these two types also get their own destroy call once their items are
			// stripped.
			if (menu instanceof CACheProcedureMenu)
			{
				((CACheProcedureMenu) menu).destroy();
			}
			else if (menu instanceof CACheHelpMenu)
			{
				((CACheHelpMenu) menu).destroy();
			}
		}
	}
}
