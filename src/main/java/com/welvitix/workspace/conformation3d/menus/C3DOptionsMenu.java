/*
 * Builds the Options menu of the 3D conformation window on top of the inherited standard options
 * items. It adds a toolbar toggle, layout and 2D editor submenus, a check box that applies
 * periodic boundary conditions to simulations, four check boxes for map view axes, axis text,
 * graph function and marker, and then settings and reset-dialogs items. The check-box items are
 * held in fields so that, in the map-based constructor, a menu listener can set their checked
 * state from the active window's map view and from preferences each time the menu opens. The
 * periodic-boundary action stores the preference and then refreshes the active conformation
 * window's sample, clearing trajectory data when any is being collected.
 */
package com.welvitix.workspace.conformation3d.menus;

import com.commonplatform.framework.mdi.MDIChildWindow;
import com.welvitix.CACheFileType;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.Util;
import com.welvitix.actions.CACheAction;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.IMap;
import com.welvitix.chemicalsample.Supergroups;
import com.welvitix.chemicalsample.TrajectoryPart;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.conformation3d.Conformation3DChildWindow;
import com.welvitix.workspace.conformation3d.Conformation3DToolbar;
import com.welvitix.workspace.map3d.Map3DView;
import com.welvitix.workspace.map3d.actions.M3DViewShowAxesAction;
import com.welvitix.workspace.map3d.actions.M3DViewShowAxesTextAction;
import com.welvitix.workspace.map3d.actions.M3DViewShowGraphFunctionAction;
import com.welvitix.workspace.map3d.actions.M3DViewShowMarkerAction;
import com.welvitix.workspace.menus.CACheOptionsMenu;
import com.welvitix.workspace.menus.LayoutMenu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JToolBar;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Class C3DOptionsMenu.
 */
public class C3DOptionsMenu extends CACheOptionsMenu {

	private static Logger m_log = LogManager.getLogger(C3DOptionsMenu.class);

	/**
	 * Frame used to check toolbar visibility, to find the active child window, and to construct
	 * the map view actions.
	 */
	private WorkspaceMainFrame m_parentWindow;

	// Menu Items
	private JCheckBoxMenuItem showAxesMenuItem;
	private JCheckBoxMenuItem showAxesTextMenuItem;
	private JCheckBoxMenuItem showGraphFunctionMenuItem;
	private JCheckBoxMenuItem showMarkerMenuItem;
	private JCheckBoxMenuItem applyPBC2SIMMenuItem;

	/**
	 * Toolbar variant. It registers no open-menu listener of its own for the check boxes.
	 */
	public C3DOptionsMenu(WorkspaceMainFrame parentWindow, String labelKey, JToolBar tools) {
		super(parentWindow, labelKey);
		m_parentWindow = parentWindow;

		// The standard items go in first, so everything loadChildren appends comes after them.
		super.addStandardOptionsItems();
		
		loadChildren(tools);
		this.assignMnemonic(this, labelKey);

		Util.addSeparator(tools);

		this.addMouseOverActionHandlers();
	}

	/**
	 * Map-based variant. It builds the same items and adds a listener that keeps the check boxes
	 * in step with the active window; loadChildren receives null here and adds nothing to any
	 * toolbar.
	 */
	public C3DOptionsMenu(WorkspaceMainFrame parentWindow, String labelKey, HashMap tools) {
		super(parentWindow, labelKey);
		m_parentWindow = parentWindow;

		super.addStandardOptionsItems();

		loadChildren(null);
		this.assignMnemonic(this, labelKey);

		this.addMenuListener(new MenuListener() {

			@Override
			public void menuCanceled(MenuEvent e) {
			}

			@Override
			public void menuDeselected(MenuEvent e) {
			}

			@Override
			public void menuSelected(MenuEvent e) {
				// Treats the active child as a conformation window. Its map view may be null, and
				// in that case all four view check boxes are shown unchecked.
				Conformation3DChildWindow conformation3DWindow = (Conformation3DChildWindow)C3DOptionsMenu.this.m_parentWindow.getActiveChildWindow();
			
				// Show axes.
				Map3DView map3DView = conformation3DWindow.getMap3DView();
				conformation3DWindow.getConformation3DView();
				C3DOptionsMenu.this.showAxesMenuItem.setSelected(map3DView != null && map3DView.isAxesVisible());

				// Show axes text.
				C3DOptionsMenu.this.showAxesTextMenuItem.setSelected(map3DView != null && map3DView.isAxesTextVisible());

				// Show graph function.
				C3DOptionsMenu.this.showGraphFunctionMenuItem.setSelected(map3DView != null && map3DView.isShowGraphFunction());

				// Show marker.
				C3DOptionsMenu.this.showMarkerMenuItem.setSelected(map3DView != null && map3DView.isMarkerVisible());

				// Apply Periodic Boundary Conditions to Simulation.
				C3DOptionsMenu.this.applyPBC2SIMMenuItem.setSelected(WELVITIXPreferences.isApplyPBC2SIM());
				// The periodic-boundary item is visible only when the sample's name ends with the
				// simulation file suffix.
				C3DOptionsMenu.this.applyPBC2SIMMenuItem.setVisible(conformation3DWindow.getChemicalSample().getName()
						.endsWith(CACheFileType.SIM.getSuffix()));
			}

		});
	}

	@Override
	protected boolean getToolbarVisibility() {
		// Reports the toolbar as visible when the frame is showing the toolbar registered under
		// the conformation toolbar's name.
		return m_parentWindow.isToolbarVisible(Conformation3DToolbar.getToolbarName());
	}

	private void loadChildren(JToolBar tools) {
		m_log.trace("loadChildren() --> Start");

		m_showToolBar.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent ae) {
				// Flips the stored preference and applies the new value to the frame. For example,
				// if the preference was true it becomes false and the conformation toolbar is
				// hidden.
				boolean isVisible = WELVITIXPreferences.isShowToolbar();
				WELVITIXPreferences.setShowToolbar(!isVisible);
				C3DOptionsMenu.this.m_parentWindow.showToolbar(Conformation3DToolbar.getToolbarName(), !isVisible);
			}

		});

		this.addSeparator();

		this.add(new LayoutMenu());

		this.addSeparator();

		this.add2DEditorMenu();

		this.addSeparator();

		// APPLY PERIODIC BOUNDARY CONDITIONS TO SIMULATION
		CACheAction tmpAction = new CACheAction("OPTIONS_APPLY_PBC2SIM", "OPTIONS_APPLY_PBC2SIM_TT") {
			
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// A check-box item toggles its selection before firing its action, so this stores
				// the state the user just chose. It is stored even when no conformation window is
				// active.
				WELVITIXPreferences.setApplyPBC2SIM(C3DOptionsMenu.this.applyPBC2SIMMenuItem.isSelected());
				MDIChildWindow childWindow = C3DOptionsMenu.this.m_parentWindow.getActiveChildWindow();
				if (childWindow == null || !(childWindow instanceof Conformation3DChildWindow)) {
					return;
				}

				Conformation3DChildWindow c3dWindow = (Conformation3DChildWindow)childWindow;
				ChemicalSample chemicalSample = c3dWindow.getDocument().getChemicalSample();
				IMap map = chemicalSample.getMap(0);
				// Re-maps the sample onto the currently mapped frame of its first map and marks
				// the vertices for regeneration, so the display is rebuilt under the new setting.
				map.setChemicalSampleToMapFrame(map.getFrame(map.getCurrentlyMappedFrame()));
				chemicalSample.setVertexRegenerationNeeded();

				// If trajectories are displayed, delete them.
				Supergroups sgTable = chemicalSample.getSupergroups();
				boolean trajectoriesDisplayed = false;

				for (PartRef sgRef : sgTable.getAllSupergroups()) {
					// Becomes true as soon as any supergroup collects trajectory data; an empty
					// supergroup table leaves it false.
					trajectoriesDisplayed |= sgTable.isCollectTrajectoryData(sgRef);
				}

				if (trajectoriesDisplayed) {
					TrajectoryPart trajectories = (TrajectoryPart)chemicalSample.getOrMakeSamplePart(DataDictionary.TRAJECTORYID);
					// Existing trajectory data is removed and the 2D chart is updated to match.
					trajectories.deleteAll();
					c3dWindow.update2DChart(true);
				} else // Simply refresh the view.
					((Conformation3DChildWindow)childWindow).getConformation3DView().repaint();
			}

		};
		// Stored in a field because the action reads its selection and the open-menu listener sets
		// it.
		applyPBC2SIMMenuItem = new JCheckBoxMenuItem(tmpAction);
		this.add(applyPBC2SIMMenuItem);

		this.addSeparator();

		// SHOW AXES
		tmpAction = new M3DViewShowAxesAction(m_parentWindow, "VIEW_AXES", "VIEW_AXES_TOOLTIP");
		showAxesMenuItem = new JCheckBoxMenuItem(tmpAction);
		// Each map view action is wrapped in a check-box item with its icon cleared, so the menu
		// shows text and a check mark.
		showAxesMenuItem.setIcon(null); // override icon
		this.assignMnemonic(showAxesMenuItem, "VIEW_AXES");
		this.add(showAxesMenuItem);

		// SHOW AXES TEXT
		tmpAction = new M3DViewShowAxesTextAction(m_parentWindow, "VIEW_AXESTEXT", "VIEW_AXESTEXT_TOOLTIP");
		showAxesTextMenuItem = new JCheckBoxMenuItem(tmpAction);
		showAxesTextMenuItem.setIcon(null); // override icon
		this.assignMnemonic(showAxesTextMenuItem, "VIEW_AXESTEXT");
		this.add(showAxesTextMenuItem);

		// SHOW GRAPH FUNCTION
		tmpAction = new M3DViewShowGraphFunctionAction(m_parentWindow, "VIEW_GRAPHFUNC", "VIEW_GRAPHFUNC_TOOLTIP");
		showGraphFunctionMenuItem = new JCheckBoxMenuItem(tmpAction);
		showGraphFunctionMenuItem.setIcon(null); // override icon
		this.assignMnemonic(showGraphFunctionMenuItem, "VIEW_GRAPHFUNC");
		this.add(showGraphFunctionMenuItem);

		// SHOW MARKER
		tmpAction = new M3DViewShowMarkerAction(m_parentWindow, "VIEW_MARKER", "VIEW_MARKER_TOOLTIP");
		showMarkerMenuItem = new JCheckBoxMenuItem(tmpAction);
		showMarkerMenuItem.setIcon(null); // override icon
		this.assignMnemonic(showMarkerMenuItem, "VIEW_MARKER");
		this.add(showMarkerMenuItem);

		this.addSeparator();

		this.addSettingsItems();

		this.addSeparator();

		this.addResetDialogsMenuItem();

		m_log.trace("loadChildren() --> End");
	}

}
