/*
 * Offers one check-box item per explorer panel, each driven by its own action. The check marks are
 * not kept in sync while the menu is closed: every time the menu opens, the listener reads each
 * panel singleton's isHidden flag and selects the item when the panel is visible.
 */
package com.welvitix.workspace.menus;

import com.jidesoft.swing.JideMenu;
import com.welvitix.Explorers.ui.DatabaseBrowser;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.Explorers.ui.WritableLibraryExplorer;
import com.welvitix.ResourceManager;
import com.welvitix.workspace.Explorers.ui.ModelExplorer;
import com.welvitix.workspace.Explorers.ui.ProcedureExplorer;
import com.welvitix.workspace.StructureSketcherFrame;
import com.welvitix.workspace.actions.DatabaseBrowserAction;
import com.welvitix.workspace.actions.LibraryExplorerAction;
import com.welvitix.workspace.actions.ModelExplorerAction;
import com.welvitix.workspace.actions.ProcedureExplorerAction;
import com.welvitix.workspace.actions.ProjectExplorerAction;
import com.welvitix.workspace.actions.Sketch2DPanelAction;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Menu that lists all available explorers
 */
public class ExplorersMenu extends JideMenu {
	
	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;
	
	/** The m_show project. */
	private JCheckBoxMenuItem m_showProject = new JCheckBoxMenuItem(
			new ProjectExplorerAction());
	
	/** The m_show models. */
	private JCheckBoxMenuItem m_showModel = new JCheckBoxMenuItem(
			new ModelExplorerAction());
	
	/** The m_show procedure. */
	private JCheckBoxMenuItem m_showProcedure = new JCheckBoxMenuItem(
			new ProcedureExplorerAction());
	
	/** The m_show library. */
	private JCheckBoxMenuItem m_showLibrary = new JCheckBoxMenuItem(
			new LibraryExplorerAction());
	
	/**
	 * Toggles the database browser; its check state is refreshed from DatabaseBrowser in the menu
	 * listener.
	 */
	private JCheckBoxMenuItem m_showDatabase = new JCheckBoxMenuItem(
			new DatabaseBrowserAction());
	
	/** The m_sketch2 d. */
	private JCheckBoxMenuItem m_sketch2D = new JCheckBoxMenuItem(
			new Sketch2DPanelAction());
	
	/**
	 * Instantiates a new explorers menu.
	 */
	public ExplorersMenu() {
		super(ResourceManager.getResource("EXPLORERS_ITEM"));
		
		// Display order differs from field order: library comes before procedure.
		add(m_showProject);
		add(m_showModel);
		add(m_showLibrary);
		add(m_showProcedure);
		add(m_showDatabase);
		add(m_sketch2D);
		
		addMenuListener(new MenuListener() {
			
			@Override
			public void menuSelected(MenuEvent e) {
				// Runs on each open, so a panel closed elsewhere shows unchecked the next time;
				// for example a hidden ProjectExplorer gives isHidden true and the item unchecked.
				m_showProject.setSelected(!ProjectExplorer.getInstance()
						.isHidden());
				m_showModel.setSelected(!ModelExplorer.getInstance().isHidden());
				m_showLibrary.setSelected(!WritableLibraryExplorer.getInstance()
						.isHidden());
				m_showProcedure.setSelected(!ProcedureExplorer.getInstance()
						.isHidden());
				m_showDatabase.setSelected(!DatabaseBrowser.getInstance().isHidden());
				
				// The 2D sketch item reflects the StructureSketcherFrame singleton rather than an
				// explorer.
				m_sketch2D.setSelected(!StructureSketcherFrame.getInstance()
						.isHidden());
			}
			
			// Closing or cancelling the menu needs no work, since state is read again on the next
			// open.
			@Override
			public void menuDeselected(MenuEvent e) {
			}
			
			@Override
			public void menuCanceled(MenuEvent e) {
			}
		});
	}
	
}
