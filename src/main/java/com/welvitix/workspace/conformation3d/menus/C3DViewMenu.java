/*
 * Builds the View menu of the 3D conformation workspace window. The constructor calls
 * loadChildren, which creates an item or submenu for each view action and stores the items that
 * later code needs in fields. Menu listeners then reread the active child window, its view, its
 * chemical sample and the global preferences each time the menu or a submenu opens. This keeps
 * check marks and enablement in line with whichever window is active, not with a stored copy. Four
 * of the actions are also put into the caller's tools map by key, and setMode hides or disables
 * the items that only apply in 3D.
 */
package com.welvitix.workspace.conformation3d.menus;

import com.commonplatform.visualization.BackboneStyle;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.actions.CACheAction;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Crystals;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.workspace.ChemicalSampleChildWindow;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.ChemicalSampleView;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.conformation3d.Conformation3DChildWindow;
import com.welvitix.workspace.conformation3d.Conformation3DView;
import com.welvitix.workspace.conformation3d.actions.C3DEditAnimateAllConformationsAction;
import com.welvitix.workspace.conformation3d.actions.C3DViewCellFragmentAction;
import com.welvitix.workspace.map3d.Map3DView;
import com.welvitix.workspace.map3d.actions.M3DViewShowAxesAction;
import com.welvitix.workspace.map3d.actions.M3DViewShowAxesTextAction;
import com.welvitix.workspace.map3d.actions.M3DViewShowGraphFunctionAction;
import com.welvitix.workspace.map3d.actions.M3DViewShowMarkerAction;
import com.welvitix.workspace.menus.WorkspaceMenu;
import com.welvitix.workspace.window3d.actions.W3DAnalyzeSurfaceAttributesAction;
import com.welvitix.workspace.window3d.actions.W3DEditCrystalBoundariesAction;
import com.welvitix.workspace.window3d.actions.W3DViewAtomAttributesAction;
import com.welvitix.workspace.window3d.actions.W3DViewAtomSpecificColorAction;
import com.welvitix.workspace.window3d.actions.W3DViewBackboneNCCTraceAction;
import com.welvitix.workspace.window3d.actions.W3DViewBackboneOptionsAction;
import com.welvitix.workspace.window3d.actions.W3DViewBallCylinderAction;
import com.welvitix.workspace.window3d.actions.W3DViewBondAttributesAction;
import com.welvitix.workspace.window3d.actions.W3DViewCenterinWindowAction;
import com.welvitix.workspace.window3d.actions.W3DViewColorPaletteAction;
import com.welvitix.workspace.window3d.actions.W3DViewColorbyElementAction;
import com.welvitix.workspace.window3d.actions.W3DViewColorbyMoleculeAction;
import com.welvitix.workspace.window3d.actions.W3DViewColorbyResidueAction;
import com.welvitix.workspace.window3d.actions.W3DViewCylindersAction;
import com.welvitix.workspace.window3d.actions.W3DViewFitinWindowAction;
import com.welvitix.workspace.window3d.actions.W3DViewGeometryLabelAttributesAction;
import com.welvitix.workspace.window3d.actions.W3DViewGroupAttributesAction;
import com.welvitix.workspace.window3d.actions.W3DViewHideSelectedAction;
import com.welvitix.workspace.window3d.actions.W3DViewHideUnselectedAction;
import com.welvitix.workspace.window3d.actions.W3DViewLinesAction;
import com.welvitix.workspace.window3d.actions.W3DViewPeriodicCellAttributesAction;
import com.welvitix.workspace.window3d.actions.W3DViewResetViewAction;
import com.welvitix.workspace.window3d.actions.W3DViewSettingsAction;
import com.welvitix.workspace.window3d.actions.W3DViewShowAllAction;
import com.welvitix.workspace.window3d.actions.W3DViewShowElectronsAction;
import com.welvitix.workspace.window3d.actions.W3DViewSpaceFillingAction;
import com.welvitix.workspace.window3d.actions.W3DViewSuppressHydrogensAction;

import java.util.HashMap;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class C3DViewMenu extends WorkspaceMenu {

	private static final long						serialVersionUID		= 1L;

	/**
	 * Kept as a field so setMode can disable it in 2D mode.
	 */
	private JMenuItem										m_animateAllConformations;

	/**
	 * Submenu holding the four graph check items; setMode hides the whole submenu in 2D mode.
	 */
	private JMenu	graphMenu;

	/**
	 * Check items whose selection is copied from the active window's Map3DView each time the top
	 * menu opens, not from their own last click.
	 */
	private JCheckBoxMenuItem	showAxesMenuItem, showAxesTextMenuItem, showGraphFunctionMenuItem,
	showMarkerMenuItem;

	/**
	 * Electrons and hydrogens are created as JCheckBoxMenuItems and resynced by listeners; the
	 * group style item is re-enabled on every opening of the top menu.
	 */
	private JMenuItem m_suppressHydrogens, m_showElectrons, m_groupStyle;

	/**
	 * Backbone ribbon styles; they share one ButtonGroup, so at most one is checked at a time.
	 */
	private JCheckBoxMenuItem						m_noRibbons, m_singleThread, m_threads, m_flatRibbon, m_solidRibbon,
	m_threadedSpools, m_threadedPods;

	/**
	 * Atom and bond attribute items, stored when they are added to the Attributes submenu.
	 */
	private JMenuItem										m_atomStyle, m_bondStyle;

	/**
	 * Crystal boundary check items; their submenu listener enables them only when the sample has
	 * full crystal edge data.
	 */
	private JCheckBoxMenuItem						m_asymCell, m_unitCell, m_latticeBounds;

	/**
	 * The periodic cell item is enabled, and the cell fragment item is shown, only while the
	 * active sample has an MD box.
	 */
	private JMenuItem										m_periodicCellItem, m_cellFragmentItem;

	public C3DViewMenu(WorkspaceMainFrame parentWindow, String labelKey, HashMap<String, CACheAction> tools) {
		// The menu title is looked up from the resource key; the same key also supplies the
		// mnemonic below.
		super(parentWindow, ResourceManager.getResource(labelKey));

		// Must run before the listener below can fire, because the listener dereferences fields
		// that only loadChildren assigns.
		loadChildren(tools);

		assignMnemonic(this, labelKey);

		addMouseOverActionHandlers();

		addMenuListener(new MenuListener() {
			@Override
			public void menuCanceled(MenuEvent e) {}

			@Override
			public void menuDeselected(MenuEvent e) {}

			@Override
			public void menuSelected(MenuEvent e) {
				// The cast assumes the active child window is a Conformation3DChildWindow; any
				// other window type throws ClassCastException when the menu opens.
				Conformation3DChildWindow conformation3DWindow = (Conformation3DChildWindow) m_parentWindow
						.getActiveChildWindow();
				ChemicalSample cs = conformation3DWindow.getChemicalSample();
				// May be null; each check below short-circuits on null, so the four graph items
				// show unselected rather than failing.
				Map3DView map3DView = conformation3DWindow.getMap3DView();

				showAxesMenuItem.setSelected(map3DView != null && map3DView.isAxesVisible());
				showAxesTextMenuItem.setSelected(map3DView != null && map3DView.isAxesTextVisible());
				showGraphFunctionMenuItem.setSelected(map3DView != null && map3DView.isShowGraphFunction());
				showMarkerMenuItem.setSelected(map3DView != null && map3DView.isMarkerVisible());
				// getMDBox is called twice; both results decide the same condition, so an item
				// that is disabled is also hidden.
				m_periodicCellItem.setEnabled(cs.getMDBox() != null);

				m_cellFragmentItem.setVisible(cs.getMDBox() != null);
			}
		});
	}

	/**
	 * For example, setMode(true) disables the animate item and hides the graph submenu, and
	 * setMode(false) restores both.
	 */
	public void setMode(boolean mode2D) {
		m_animateAllConformations.setEnabled(!mode2D);
		graphMenu.setVisible(!mode2D);
	}

	/**
	 * Creates every item in display order and records key items in fields. For each action it
	 * clears the item icon, so the menu shows text only even when the action carries an image, and
	 * it assigns a mnemonic from the resource key.
	 */
	private void loadChildren(HashMap<String, CACheAction> tools) {
		CACheAction tmpAction;
		JMenuItem tmpMenuItem;

		tmpAction = new C3DEditAnimateAllConformationsAction(m_parentWindow, "EDIT_ANIMATE_CONF", "EDIT_ANIMATE_CONF_TOOLTIP");
		m_animateAllConformations = add(tmpAction);
		// The action may define an icon; clearing it here affects only this menu item.
		m_animateAllConformations.setIcon(null);
		assignMnemonic(m_animateAllConformations, "EDIT_ANIMATE_CONF");

		// The separator is added before the graph submenu, so animate sits alone at the top of the
		// menu.
		addSeparator();

		graphMenu = new JMenu(ResourceManager.getResource("VIEW_GRAPH_MENU"));
		tmpAction = new M3DViewShowAxesAction(m_parentWindow, "VIEW_AXES", "VIEW_AXES_TOOLTIP");
		// Built as a check item around the action rather than through add(Action), so its
		// selection can be set from the map view state.
		showAxesMenuItem = new JCheckBoxMenuItem(tmpAction);
		showAxesMenuItem.setIcon(null);
		assignMnemonic(showAxesMenuItem, "VIEW_AXES");
		graphMenu.add(showAxesMenuItem);
		tmpAction = new M3DViewShowAxesTextAction(m_parentWindow, "VIEW_AXESTEXT", "VIEW_AXESTEXT_TOOLTIP");
		showAxesTextMenuItem = new JCheckBoxMenuItem(tmpAction);
		showAxesTextMenuItem.setIcon(null);
		assignMnemonic(showAxesTextMenuItem, "VIEW_AXESTEXT");
		graphMenu.add(showAxesTextMenuItem);
		tmpAction = new M3DViewShowGraphFunctionAction(m_parentWindow, "VIEW_GRAPHFUNC", "VIEW_GRAPHFUNC_TOOLTIP");
		showGraphFunctionMenuItem = new JCheckBoxMenuItem(tmpAction);
		showGraphFunctionMenuItem.setIcon(null);
		assignMnemonic(showGraphFunctionMenuItem, "VIEW_GRAPHFUNC");
		graphMenu.add(showGraphFunctionMenuItem);
		tmpAction = new M3DViewShowMarkerAction(m_parentWindow, "VIEW_MARKER", "VIEW_MARKER_TOOLTIP");
		showMarkerMenuItem = new JCheckBoxMenuItem(tmpAction);
		showMarkerMenuItem.setIcon(null);
		assignMnemonic(showMarkerMenuItem, "VIEW_MARKER");
		graphMenu.add(showMarkerMenuItem);
		// The graph submenu is added after its four items are filled in.
		add(graphMenu);

		JMenu displayMenu = new JMenu(ResourceManager.getResource("VIEW_DISPLAY_MENU"));
		add(displayMenu);

		tmpAction = new W3DViewBallCylinderAction(m_parentWindow, "VIEW_BALL", "BallandCylinder.png", "", "VIEW_BALL_TOOLTIP");
		tmpMenuItem = displayMenu.add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "VIEW_BALL");
		// Shares this exact action instance with the caller under the VIEW_BALL key; HashMap.put
		// replaces any action already stored under that key.
		tools.put("VIEW_BALL", tmpAction);

		tmpAction = new W3DViewLinesAction(m_parentWindow, "VIEW_LINES", "LinesandSymbols.png", null, "VIEW_LINES_TOOLTIP");
		tmpMenuItem = displayMenu.add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "VIEW_LINES");
		tools.put("VIEW_LINES", tmpAction);

		tmpAction = new W3DViewCylindersAction(m_parentWindow, "VIEW_CYLINDERS", "VIEW_CYLINDERS_TOOLTIP");
		tmpMenuItem = displayMenu.add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "VIEW_CYLINDERS");

		tmpAction = new W3DViewSpaceFillingAction(m_parentWindow, "VIEW_SPACEFILLING", "SpaceFilling.png", null,
				"VIEW_SPACEFILLING_TOOLTIP");
		tmpMenuItem = displayMenu.add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "VIEW_SPACEFILLING");
		tools.put("VIEW_SPACEFILLING", tmpAction);

		JMenu colorMenu = new JMenu(ResourceManager.getResource("VIEW_COLOR_MENU"));
		add(colorMenu);

		tmpAction = new W3DViewColorbyElementAction(m_parentWindow, "VIEW_COLOR_BY_ELEMENT", "VIEW_COLOR_BY_ELEMENT_TOOLTIP");
		tmpMenuItem = colorMenu.add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "VIEW_COLOR_BY_ELEMENT");

		tmpAction = new W3DViewColorbyMoleculeAction(m_parentWindow, "VIEW_COLOR_BY_MOL", "VIEW_COLOR_BY_MOL_TOOLTIP");
		tmpMenuItem = colorMenu.add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "VIEW_COLOR_BY_MOL");

		tmpAction = new W3DViewColorbyResidueAction(m_parentWindow, "VIEW_COLOR_BY_RESIDUE_COLORS", "VIEW_RESIDUE_COLORS_TOOLTIP");
		tmpMenuItem = colorMenu.add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "VIEW_RESIDUE_COLORS");

		tmpAction = new W3DViewAtomSpecificColorAction(m_parentWindow, "VIEW_COLOR_BY_SPECIFIC_COLOR",
				"VIEW_COLOR_BY_SPECIFIC_COLOR_TOOLTIP");
		tmpMenuItem = colorMenu.add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "VIEW_COLOR_BY_SPECIFIC_COLOR");

		JMenu attributesMenu = new JMenu(ResourceManager.getResource("VIEW_ATTRIBUTES"));
		add(attributesMenu);
		// This separator follows the Attributes submenu in the top menu, not inside the submenu.
		addSeparator();

		tmpAction = new W3DViewAtomAttributesAction(m_parentWindow, "VIEW_ATOMSTYLE", "VIEW_ATOMSTYLE_TOOLTIP");
		m_atomStyle = attributesMenu.add(tmpAction);
		m_atomStyle.setIcon(null);
		assignMnemonic(m_atomStyle, "VIEW_ATOMSTYLE");

		tmpAction = new W3DViewBondAttributesAction(m_parentWindow, "VIEW_BONDSTYLE", "VIEW_BONDSTYLE_TOOLTIP");
		m_bondStyle = attributesMenu.add(tmpAction);
		m_bondStyle.setIcon(null);
		assignMnemonic(m_bondStyle, "VIEW_BONDSTYLE");

		tmpAction = new W3DAnalyzeSurfaceAttributesAction(m_parentWindow, "VIEW_SURFACESTYLE", "VIEW_SURFACESTYLE_TOOLTIP");
		tmpMenuItem = attributesMenu.add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "VIEW_SURFACESTYLE");

		tmpAction = new W3DViewGeometryLabelAttributesAction(m_parentWindow, "VIEW_GEOMETRYLABELSTYLE",
				"VIEW_GEOMETRYLABELSTYLE_TOOLTIP");
		tmpMenuItem = attributesMenu.add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "VIEW_GEOMETRYLABELSTYLE");

		tmpAction = new W3DViewGroupAttributesAction(m_parentWindow, "VIEW_GROUPSTYLE", "VIEW_GROUPSTYLE_TOOLTIP");
		m_groupStyle = attributesMenu.add(tmpAction);
		m_groupStyle.setIcon(null);
		assignMnemonic(m_groupStyle, "VIEW_GROUPSTYLE");

		tmpAction = new W3DViewColorPaletteAction(m_parentWindow, "VIEW_COLOR", "VIEW_COLOR_TOOLTIP");
		tmpMenuItem = attributesMenu.add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "VIEW_COLOR");

		JMenu showBackboneMenu = new JMenu(ResourceManager.getResource("VIEW_SHOW_BACKBONE"));
		add(showBackboneMenu);

		// The trace item goes directly into the Show Backbone submenu; the ribbon styles go into a
		// nested submenu added at the end of this block.
		tmpAction = new W3DViewBackboneNCCTraceAction(m_parentWindow, "VIEW_TUBBY", "VIEW_TUBBY_TOOLTIP");
		tmpMenuItem = showBackboneMenu.add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "VIEW_TUBBY");

		JMenu backboneMenu = new JMenu(ResourceManager.getResource("BACKBONE_RIBBON"));
		backboneMenu.setIcon(null);

		m_noRibbons = new JCheckBoxMenuItem(new W3DViewBackboneOptionsAction(m_parentWindow, "NONE", "VIEW_NONE_TOOLTIP",
				BackboneStyle.NONE));
		m_singleThread = new JCheckBoxMenuItem(new W3DViewBackboneOptionsAction(m_parentWindow, "SINGLE_THREAD",
				"VIEW_SINGLE_THREAD_TOOLTIP", BackboneStyle.SINGLE_THREAD));
		m_threads = new JCheckBoxMenuItem(new W3DViewBackboneOptionsAction(m_parentWindow, "THREADS", "VIEW_THREADS_TOOLTIP",
				BackboneStyle.THREADS));
		m_flatRibbon = new JCheckBoxMenuItem(new W3DViewBackboneOptionsAction(m_parentWindow, "FLAT_RIBBON",
				"VIEW_FLAT_RIBBON_TOOLTIP", BackboneStyle.FLAT_RIBBON));
		m_solidRibbon = new JCheckBoxMenuItem(new W3DViewBackboneOptionsAction(m_parentWindow, "SOLID_RIBBON",
				"VIEW_SOLID_RIBBON_TOOLTIP", BackboneStyle.SOLID_RIBBON));
		m_threadedSpools = new JCheckBoxMenuItem(new W3DViewBackboneOptionsAction(m_parentWindow, "THREADED_SPOOLS",
				"VIEW_THREADED_SPOOLS_TOOLTIP", BackboneStyle.THREADED_SPOOLS));
		m_threadedPods = new JCheckBoxMenuItem(new W3DViewBackboneOptionsAction(m_parentWindow, "THREADED_PODS",
				"VIEW_THREADED_PODS_TOOLTIP", BackboneStyle.THREADED_PODS));

		// The group makes the seven style items mutually exclusive. Selecting one clears the
		// others, and nothing in this class sets an initial selection.
		ButtonGroup bg = new ButtonGroup();
		bg.add(m_noRibbons);
		bg.add(m_singleThread);
		bg.add(m_threads);
		bg.add(m_flatRibbon);
		bg.add(m_solidRibbon);
		bg.add(m_threadedSpools);
		bg.add(m_threadedPods);

		// Items are added in the same order as they join the group, which is the order they appear
		// in the menu.
		backboneMenu.add(m_noRibbons);
		backboneMenu.add(m_singleThread);
		backboneMenu.add(m_threads);
		backboneMenu.add(m_flatRibbon);
		backboneMenu.add(m_solidRibbon);
		backboneMenu.add(m_threadedSpools);
		backboneMenu.add(m_threadedPods);

		backboneMenu.addMenuListener(new MenuListener() {
			@Override
			public void menuCanceled(MenuEvent e) {}

			@Override
			public void menuDeselected(MenuEvent e) {}

			@Override
			public void menuSelected(MenuEvent e) {
				// Runs on each opening of the ribbon submenu, after construction, so
				// m_showElectrons and m_suppressHydrogens, which are assigned later in
				// loadChildren, are already set.
				ChemicalSampleChildWindow chemicalSampleWindow = (ChemicalSampleChildWindow) m_parentWindow.getActiveChildWindow();
				// The cast assumes the active child window is a ChemicalSampleChildWindow with a
				// non-null view.
				m_showElectrons.setSelected(chemicalSampleWindow.getView().getShowElectrons());
				// Hydrogen suppression is read from global preferences, not from the window, so
				// every window shows the same state.
				m_suppressHydrogens.setSelected(WELVITIXPreferences.isSuppressHydrogens());
			}

		});

		showBackboneMenu.add(backboneMenu);

		JMenu crystalBoundariesMenu = new JMenu(ResourceManager.getResource("CRYSTAL_BOUNDARIES"));
		crystalBoundariesMenu.setIcon(null);

		m_asymCell = new JCheckBoxMenuItem(new W3DEditCrystalBoundariesAction(m_parentWindow, "DRAW_ASYMMETRIC",
				"DRAW_ASYMMETRIC_TOOLTIP", W3DEditCrystalBoundariesAction.ASYMMETRIC_CELL));
		m_unitCell = new JCheckBoxMenuItem(new W3DEditCrystalBoundariesAction(m_parentWindow, "DRAW_UNITCELL",
				"DRAW_UNITCELL_TOOLTIP", W3DEditCrystalBoundariesAction.UNIT_CELL));
		m_latticeBounds = new JCheckBoxMenuItem(new W3DEditCrystalBoundariesAction(m_parentWindow, "DRAW_LATTICE_BOUNDS",
				"DRAW_LATTICE_BOUNDS_TOOLTIP", W3DEditCrystalBoundariesAction.LATTICE_BOUNDS));

		crystalBoundariesMenu.add(m_asymCell);
		crystalBoundariesMenu.add(m_unitCell);
		crystalBoundariesMenu.add(m_latticeBounds);

		crystalBoundariesMenu.addMenuListener(new MenuListener() {
			@Override
			public void menuCanceled(MenuEvent e) {}

			@Override
			public void menuDeselected(MenuEvent e) {}

			@Override
			public void menuSelected(MenuEvent e) {
				ChemicalSampleDocument csDocument = m_parentWindow.getActiveChemicalSampleDocument();
				ChemicalSample chemicalSample = csDocument.getChemicalSample();
				// Null when the sample has no crystal part; the condition below treats that case
				// the same as missing edge data.
				Crystals crystals = (Crystals) chemicalSample.getSamplePart(DataDictionary.CRYSTALID);
				// All three edge properties must be present. If any one is missing, all three
				// items are disabled together, and their previous selection is left as it was.
				if (crystals != null && crystals.getProperty("unit_cell_edges") != null
						&& crystals.getProperty("lattice_box_edges") != null && crystals.getProperty("asymmetric_edges") != null) {
					// Assumes the active view is a Conformation3DView; it supplies the window part
					// reference used to look up this window's ViewSettings.
					Conformation3DView view = (Conformation3DView) m_parentWindow.getActiveChemicalSampleView();
					PartRef winRef = view.getWindowPartRef();
					// Settings are kept per window part reference, so two windows on one sample
					// can show different boundaries.
					ViewSettings vs = chemicalSample.getViewSettings(winRef);
					m_asymCell.setEnabled(true);
					m_unitCell.setEnabled(true);
					m_latticeBounds.setEnabled(true);
					m_asymCell.setSelected(vs.isShowAsymmetricCell());
					m_unitCell.setSelected(vs.isShowUnitCellBoundaries());
					m_latticeBounds.setSelected(vs.isShowLatticeBoundaries());
				} else {
					m_asymCell.setEnabled(false);
					m_unitCell.setEnabled(false);
					m_latticeBounds.setEnabled(false);
				}
			}

		});		
		// Mnemonics are assigned after the listener is attached; the order does not affect
		// behavior, since both just configure the items.
		assignMnemonic(m_asymCell, "DRAW_ASYMMETRIC");
		assignMnemonic(m_unitCell, "DRAW_UNITCELL");
		assignMnemonic(m_latticeBounds, "DRAW_LATTICE_BOUNDS");

		assignMnemonic(crystalBoundariesMenu, "EDIT_CRYSTALBOUNDS");

		add(crystalBoundariesMenu);

		// Electrons and hydrogens sit directly in the top menu and are resynced by both the ribbon
		// submenu listener and the top menu listener.
		tmpAction = new W3DViewShowElectronsAction(m_parentWindow, "VIEW_ELECTRONS", "VIEW_ELECTRONS_TOOLTIP");
		m_showElectrons = new JCheckBoxMenuItem(tmpAction);
		m_showElectrons.setIcon(null);
		assignMnemonic(m_showElectrons, "VIEW_ELECTRONS");
		add(m_showElectrons);

		tmpAction = new W3DViewSuppressHydrogensAction(m_parentWindow, "VIEW_HYDROGENS", "VIEW_HYDROGENS_TOOLTIP");
		m_suppressHydrogens = new JCheckBoxMenuItem(tmpAction);
		m_suppressHydrogens.setIcon(null);
		assignMnemonic(m_suppressHydrogens, "VIEW_HYDROGENS");
		add(m_suppressHydrogens);

		addSeparator();

		tmpAction = new W3DViewHideSelectedAction(m_parentWindow, "VIEW_HIDE_SELECTED", "VIEW_HIDE_SELECTED_TOOLTIP");
		tmpMenuItem = add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "VIEW_HIDE_SELECTED");

		// The trailing character is passed through to the action constructor; this class does not
		// use it.
		tmpAction = new W3DViewHideUnselectedAction(m_parentWindow, "VIEW_HIDE_UNSELECTED", "VIEW_HIDE_UNSELECTED_TOOLTIP", 'U');
		tmpMenuItem = add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "VIEW_HIDE_UNSELECTED");

		tmpAction = new W3DViewShowAllAction(m_parentWindow, "VIEW_SHOW_HIDDEN", "VIEW_SHOW_HIDDEN_TOOLTIP");
		tmpMenuItem = add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "VIEW_SHOW_HIDDEN");

		tmpAction = new C3DViewCellFragmentAction(m_parentWindow, "VIEW_CELL_FRAGMENT", "VIEW_CELL_FRAGMENT_TOOLTIP");
		// This item keeps its action icon and gets no mnemonic. Its visibility is toggled by the
		// constructor's listener depending on the MD box.
		m_cellFragmentItem = add(tmpAction);

		addSeparator();

		tmpAction = new W3DViewCenterinWindowAction(m_parentWindow, "VIEW_CENTER_IN_WINDOW", "VIEW_CENTER_IN_WINDOW_TOOLTIP");
		tmpMenuItem = add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "VIEW_CENTER_IN_WINDOW");

		tmpAction = new W3DViewFitinWindowAction(m_parentWindow, "VIEW_FITINWINDOW", "FitinWindow.png", "",
				"VIEW_FITINWINDOW_TOOLTIP", 'F');
		tmpMenuItem = add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "VIEW_FITINWINDOW");
		// Like the three display actions above, this action instance is registered in the tools
		// map under its label key.
		tools.put("VIEW_FITINWINDOW", tmpAction);

		tmpAction = new W3DViewResetViewAction(m_parentWindow, "VIEW_RESET_VIEW", "VIEW_RESET_VIEW_TOOLTIP", 'R');
		tmpMenuItem = add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "VIEW_RESET_VIEW");

		tmpAction = new W3DViewSettingsAction(m_parentWindow, "VIEW_SETTINGS", "VIEW_SETTINGS_TOOLTIP");
		tmpMenuItem = add(tmpAction);

		addSeparator();

		tmpAction = new W3DViewPeriodicCellAttributesAction(m_parentWindow, "VIEW_PERIODICCELLSTYLE",
				"VIEW_PERIODICCELLSTYLE_TOOLTIP");
		// Stored so the constructor's listener can enable it only for samples with an MD box.
		m_periodicCellItem = add(tmpAction);
		m_periodicCellItem.setIcon(null);

		// A second top menu listener, separate from the constructor's; both run on every opening
		// of the View menu.
		addMenuListener(new MenuListener() {
			@Override
			public void menuCanceled(MenuEvent e) {}

			@Override
			public void menuDeselected(MenuEvent e) {}

			@Override
			public void menuSelected(MenuEvent e) {
				// Assumes the active child window is a ChemicalSampleChildWindow with a non-null
				// view.
				ChemicalSampleChildWindow chemicalSampleWindow = (ChemicalSampleChildWindow) m_parentWindow.getActiveChildWindow();
				ChemicalSampleView view = chemicalSampleWindow.getView();

				boolean suppressed = WELVITIXPreferences.isSuppressHydrogens();

				// Refreshed on each opening, because the preference can change outside this menu.
				m_suppressHydrogens.setSelected(suppressed);
				m_showElectrons.setSelected(view.getShowElectrons());
				// Unconditionally re-enabled on each opening, so any disabled state set elsewhere
				// lasts only until the menu next opens.
				m_groupStyle.setEnabled(true);
			}
		});
	}

	/**
	 * Looks up the mnemonic for labelKey. A null result means none is defined and leaves the item
	 * unchanged; otherwise the Character is unboxed and passed to setMnemonic(char).
	 */
	private void assignMnemonic(JMenuItem tmpItem, String labelKey) {
		Character mne = ResourceManager.getMnemonicChar(labelKey);
		if (mne != null)
			tmpItem.setMnemonic(mne);
	}
}
