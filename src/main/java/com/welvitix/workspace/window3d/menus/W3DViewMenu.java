/*
 * Builds the 3D window's View menu and keeps its items in step with the active chemical sample
 * whenever the menu or one of its submenus opens. The constructor stores the MD-box flag and
 * registers a menu listener, then loadChildren creates every item, submenu and listener, and puts
 * several actions into the caller's shared tools map under their resource keys. Fields hold the
 * items whose enabled or selected state must be refreshed later. That refresh comes from the
 * active view's ViewSettings, from global preferences and from the sample's selection and lock
 * state, each time a menu opens.
 */
package com.welvitix.workspace.window3d.menus;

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
import com.welvitix.workspace.Workspace3DView;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.menus.WorkspaceMenu;
import com.welvitix.workspace.window3d.actions.W3DAnalyzeSurfaceAttributesAction;
import com.welvitix.workspace.window3d.actions.W3DEditCrystalBoundariesAction;
import com.welvitix.workspace.window3d.actions.W3DViewAlongSelectedAtomsAction;
import com.welvitix.workspace.window3d.actions.W3DViewAmbientOcclusion;
import com.welvitix.workspace.window3d.actions.W3DViewAtomAttributesAction;
import com.welvitix.workspace.window3d.actions.W3DViewAtomSpecificColorAction;
import com.welvitix.workspace.window3d.actions.W3DViewBackboneNCCTraceAction;
import com.welvitix.workspace.window3d.actions.W3DViewBackboneOptionsAction;
import com.welvitix.workspace.window3d.actions.W3DViewBallCylinderAction;
import com.welvitix.workspace.window3d.actions.W3DViewBondAttributesAction;
import com.welvitix.workspace.window3d.actions.W3DViewCenterinWindowAction;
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
import com.welvitix.workspace.window3d.actions.W3DViewWrapCellAction;

import java.util.HashMap;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Top-level View menu; the fields below are the items that the open-time listeners enable, disable
 * or re-check, while the other items are created and forgotten.
 */
public class W3DViewMenu extends WorkspaceMenu {
	private static final long serialVersionUID = 1L;

	/**
	 * The four display-style items (ball and cylinder, wireframe, space filling, cylinders) are
	 * disabled together whenever ambient occlusion exists and is checked.
	 */
	private JMenuItem m_viewBallAndCylinders;

	private JMenuItem m_viewWireframe;

	private JMenuItem m_viewSpaceFilling;

	private JMenuItem m_viewCylinders;

	/**
	 * Re-checked from the global suppress-hydrogens preference each time the top menu opens, not
	 * from per-view settings.
	 */
	protected JCheckBoxMenuItem m_suppressHydrogens;

	/**
	 * Mirrors the active view's show-electrons flag; both the top menu and the backbone submenu
	 * refresh it on opening.
	 */
	private JCheckBoxMenuItem m_showElectrons;

	/**
	 * The seven backbone ribbon options share one ButtonGroup, so checking one clears the others;
	 * no listener here sets their check state.
	 */
	private JCheckBoxMenuItem m_noRibbons;

	private JCheckBoxMenuItem m_singleThread;

	private JCheckBoxMenuItem m_threads;

	private JCheckBoxMenuItem m_flatRibbon;

	private JCheckBoxMenuItem m_solidRibbon;

	private JCheckBoxMenuItem m_threadedSpools;

	private JCheckBoxMenuItem m_threadedPods;

	private JMenuItem m_groupStyle;

	private JMenuItem m_atomStyle;

	private JMenuItem m_bondStyle;

	/**
	 * Enabled only when exactly two or three atoms are selected in the active sample.
	 */
	private JMenuItem m_viewAlongSelectedAtoms;

	/**
	 * The three crystal-boundary toggles are enabled only when the sample has crystal data with
	 * all three edge properties, and are then checked from the view settings.
	 */
	private JCheckBoxMenuItem m_asymCell;

	private JCheckBoxMenuItem m_unitCell;

	private JCheckBoxMenuItem m_latticeBounds;

	/**
	 * Null unless the experimental ambient-occlusion preference was on when the menu was built, so
	 * every use checks for null first.
	 */
	private JCheckBoxMenuItem m_ambientOcclusion;

	/**
	 * Null unless the menu was built for an MD box; readers must check for null.
	 */
	private JCheckBoxMenuItem m_wrapCellContent;

	/**
	 * Must be assigned before loadChildren runs, because loadChildren reads this field to decide
	 * whether to add the periodic-cell items.
	 */
	private boolean isMDBox;

	/**
	 * labelKey is used both to look up the menu label and to look up its mnemonic; tools is filled
	 * in place with some of the created actions.
	 */
	public W3DViewMenu(final WorkspaceMainFrame parentWindow, final String labelKey,
			HashMap<String, CACheAction> tools, boolean isMDBox) {

		super(parentWindow, ResourceManager.getResource(labelKey));
		this.isMDBox = isMDBox;
		// Registered before loadChildren, but only fires when the menu opens, by which time
		// loadChildren has assigned every field the listener reads.
		addMenuListener(new MenuListener() {

			@Override
			public void menuCanceled(MenuEvent e) {
			}

			@Override
			public void menuDeselected(MenuEvent e) {
			}

			@Override
			public void menuSelected(MenuEvent e) {
				// Atom and bond style are re-enabled on every opening, whatever the lock state.
				m_atomStyle.setEnabled(true);
				m_bondStyle.setEnabled(true);
				ChemicalSampleView activeView = m_parentWindow.getActiveChemicalSampleView();
				ChemicalSample chemicalSample = activeView.getChemicalSample();
				// With no sample the count is 0, so viewing along selected atoms is disabled; for
				// example, 1 or 4 selected atoms also disable it.
				int selectedAtomCount = chemicalSample != null ? chemicalSample.getSelectedAtomCount() : 0;
				m_viewAlongSelectedAtoms.setEnabled(selectedAtomCount == 2 || selectedAtomCount == 3);

				// turn off buttons that aren't allowed for
				// locked chemical samples
				if (chemicalSample != null && chemicalSample.isWriteLocked()) {
					// Walks only this menu's direct children; getItem returns null for separators,
					// and submenu entries are skipped unless their action is a CACheAction, so
					// items inside submenus are never disabled here.
					JMenu source = (JMenu) e.getSource();
					int menuCount = source.getItemCount();
					for (int i = 0; i < menuCount; i++) {
						JMenuItem current = source.getItem(i);
						if (current != null) {
							Action a = current.getAction();
							if (a instanceof CACheAction) {
								CACheAction ca = (CACheAction) a;
								// Only actions that opt in through isDisableWhenLocked are
								// disabled; other items keep whatever state they had.
								if (ca.isDisableWhenLocked()) {
									current.setEnabled(false);
								}
							}
						}
					}
				}

				// With no sample vset is null, and the ambient-occlusion and wrap-cell checks keep
				// their previous state instead of being cleared.
				ViewSettings vset = chemicalSample != null ? chemicalSample.getViewSettings(activeView.getWindowPartRef()) : null;
				m_suppressHydrogens.setSelected(WELVITIXPreferences.isSuppressHydrogens());
				if (m_ambientOcclusion != null && vset != null) {
					m_ambientOcclusion.setSelected(vset.isAmbientOcclusion());
				}
				if (m_wrapCellContent != null && vset != null) {
					m_wrapCellContent.setSelected(vset.isWrapCellContent());
				}

				// Runs after the ambient-occlusion check has been synced above, so the display
				// styles follow the current view's setting rather than a stale one.
				m_viewBallAndCylinders.setEnabled((m_ambientOcclusion == null) || !(m_ambientOcclusion.isSelected()));
				m_viewWireframe.setEnabled((m_ambientOcclusion == null) || !(m_ambientOcclusion.isSelected()));
				m_viewSpaceFilling.setEnabled((m_ambientOcclusion == null) || !(m_ambientOcclusion.isSelected()));
				m_viewCylinders.setEnabled((m_ambientOcclusion == null) || !(m_ambientOcclusion.isSelected()));
			}

		});
		// Creates the items the listener above reads; isMDBox must already be set.
		loadChildren(tools);
		assignMnemonic(this, labelKey);
		addMouseOverActionHandlers();
	}

	/**
	 * Builds the submenus and items in menu order and registers four actions in tools: VIEW_BALL,
	 * VIEW_LINES, VIEW_SPACEFILLING and VIEW_FITINWINDOW.
	 */
	private void loadChildren(HashMap<String, CACheAction> tools) {

		JMenu displayMenu = new JMenu(ResourceManager.getResource("VIEW_DISPLAY_MENU"));
		add(displayMenu);
		CACheAction tmpAction = new W3DViewBallCylinderAction(m_parentWindow, "VIEW_BALL", "BallandCylinder.png", "",
				"VIEW_BALL_TOOLTIP");
		m_viewBallAndCylinders = displayMenu.add(tmpAction);
		// Clearing the item's icon keeps the menu text-only, while the action itself, which is
		// shared through tools, keeps its image.
		m_viewBallAndCylinders.setIcon(null);
		assignMnemonic(m_viewBallAndCylinders, "VIEW_BALL");
		tools.put("VIEW_BALL", tmpAction);

		tmpAction = new W3DViewLinesAction(m_parentWindow, "VIEW_LINES", "LinesandSymbols.png", null,
				"VIEW_LINES_TOOLTIP");
		m_viewWireframe = displayMenu.add(tmpAction);
		m_viewWireframe.setIcon(null);
		assignMnemonic(m_viewWireframe, "VIEW_LINES");
		tools.put("VIEW_LINES", tmpAction);

		tmpAction = new W3DViewSpaceFillingAction(m_parentWindow, "VIEW_SPACEFILLING", "SpaceFilling.png", null,
				"VIEW_SPACEFILLING_TOOLTIP");
		m_viewSpaceFilling = displayMenu.add(tmpAction);
		m_viewSpaceFilling.setIcon(null);
		assignMnemonic(m_viewSpaceFilling, "VIEW_SPACEFILLING");
		tools.put("VIEW_SPACEFILLING", tmpAction);
		
		tmpAction = new W3DViewCylindersAction(m_parentWindow, "VIEW_CYLINDERS", "VIEW_CYLINDERS_TOOLTIP");
		m_viewCylinders = displayMenu.add(tmpAction);
		m_viewCylinders.setIcon(null);
		assignMnemonic(m_viewCylinders, "VIEW_CYLINDERS");

		JMenu colorMenu = new JMenu(ResourceManager.getResource("VIEW_COLOR_MENU"));
		add(colorMenu);
		tmpAction = new W3DViewColorbyElementAction(m_parentWindow, "VIEW_COLOR_BY_ELEMENT",
				"VIEW_COLOR_BY_ELEMENT_TOOLTIP");
		JMenuItem tmpMenuItem = colorMenu.add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "VIEW_COLOR_BY_ELEMENT");

		tmpAction = new W3DViewColorbyMoleculeAction(m_parentWindow, "VIEW_COLOR_BY_MOL", "VIEW_COLOR_BY_MOL_TOOLTIP");
		tmpMenuItem = colorMenu.add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "VIEW_COLOR_BY_MOL");

		tmpAction = new W3DViewColorbyResidueAction(m_parentWindow, "VIEW_COLOR_BY_RESIDUE_COLORS",
				"VIEW_RESIDUE_COLORS_TOOLTIP");
		tmpMenuItem = colorMenu.add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "VIEW_RESIDUE_COLORS");

		tmpAction = new W3DViewAtomSpecificColorAction(m_parentWindow, "VIEW_COLOR_BY_SPECIFIC_COLOR",
				"VIEW_COLOR_BY_SPECIFIC_COLOR_TOOLTIP");
		tmpMenuItem = colorMenu.add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "VIEW_COLOR_BY_SPECIFIC_COLOR");

		// Added before the separator, so the separator falls between the attribute submenu and the
		// backbone and crystal submenus.
		JMenu attributesMenu = new JMenu(ResourceManager.getResource("VIEW_ATTRIBUTES"));
		add(attributesMenu);
		addSeparator();

		tmpAction = new W3DViewAtomAttributesAction(m_parentWindow, "VIEW_ATOMSTYLE", "VIEW_ATOMSTYLE_TOOLTIP");
		m_atomStyle = attributesMenu.add(tmpAction);
		m_atomStyle.setIcon(null);
		assignMnemonic(m_atomStyle, "VIEW_ATOMSTYLE");
		tmpAction = new W3DViewBondAttributesAction(m_parentWindow, "VIEW_BONDSTYLE", "VIEW_BONDSTYLE_TOOLTIP");
		m_bondStyle = attributesMenu.add(tmpAction);
		m_bondStyle.setIcon(null);
		assignMnemonic(m_bondStyle, "VIEW_BONDSTYLE");
		tmpAction = new W3DAnalyzeSurfaceAttributesAction(m_parentWindow, "VIEW_SURFACESTYLE",
				"VIEW_SURFACESTYLE_TOOLTIP");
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
		JMenu showBackboneMenu = new JMenu(ResourceManager.getResource("VIEW_SHOW_BACKBONE"));
		add(showBackboneMenu);
		tmpAction = new W3DViewBackboneNCCTraceAction(m_parentWindow, "VIEW_TUBBY", "VIEW_TUBBY_TOOLTIP");
		tmpMenuItem = showBackboneMenu.add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "VIEW_TUBBY");
		JMenu backboneMenu = new JMenu(ResourceManager.getResource("BACKBONE_RIBBON"));
		backboneMenu.setIcon(null);

		// Each backbone option wraps its own action, carrying the BackboneStyle that item applies.
		m_noRibbons = new JCheckBoxMenuItem(
				new W3DViewBackboneOptionsAction(m_parentWindow, "NONE", "VIEW_NONE_TOOLTIP", BackboneStyle.NONE));
		m_singleThread = new JCheckBoxMenuItem(new W3DViewBackboneOptionsAction(m_parentWindow, "SINGLE_THREAD",
				"VIEW_SINGLE_THREAD_TOOLTIP", BackboneStyle.SINGLE_THREAD));
		m_threads = new JCheckBoxMenuItem(new W3DViewBackboneOptionsAction(m_parentWindow, "THREADS",
				"VIEW_THREADS_TOOLTIP", BackboneStyle.THREADS));
		m_flatRibbon = new JCheckBoxMenuItem(new W3DViewBackboneOptionsAction(m_parentWindow, "FLAT_RIBBON",
				"VIEW_FLAT_RIBBON_TOOLTIP", BackboneStyle.FLAT_RIBBON));
		m_solidRibbon = new JCheckBoxMenuItem(new W3DViewBackboneOptionsAction(m_parentWindow, "SOLID_RIBBON",
				"VIEW_SOLID_RIBBON_TOOLTIP", BackboneStyle.SOLID_RIBBON));
		m_threadedSpools = new JCheckBoxMenuItem(new W3DViewBackboneOptionsAction(m_parentWindow, "THREADED_SPOOLS",
				"VIEW_THREADED_SPOOLS_TOOLTIP", BackboneStyle.THREADED_SPOOLS));
		m_threadedPods = new JCheckBoxMenuItem(new W3DViewBackboneOptionsAction(m_parentWindow, "THREADED_PODS",
				"VIEW_THREADED_PODS_TOOLTIP", BackboneStyle.THREADED_PODS));

		// Grouping keeps at most one ribbon style checked at a time.
		ButtonGroup bg = new ButtonGroup();
		bg.add(m_noRibbons);
		bg.add(m_singleThread);
		bg.add(m_threads);
		bg.add(m_flatRibbon);
		bg.add(m_solidRibbon);
		bg.add(m_threadedSpools);
		bg.add(m_threadedPods);

		backboneMenu.add(m_noRibbons);
		backboneMenu.add(m_singleThread);
		backboneMenu.add(m_threads);
		backboneMenu.add(m_flatRibbon);
		backboneMenu.add(m_solidRibbon);
		backboneMenu.add(m_threadedSpools);
		backboneMenu.add(m_threadedPods);

		// Syncs the electrons check when the backbone submenu opens. It assumes the active child
		// window is a ChemicalSampleChildWindow, so any other window type would fail the cast.
		backboneMenu.addMenuListener(new MenuListener() {

			@Override
			public void menuCanceled(MenuEvent e) {
			}

			@Override
			public void menuDeselected(MenuEvent e) {
			}

			@Override
			public void menuSelected(MenuEvent e) {
				ChemicalSampleChildWindow chemicalSampleWindow = (ChemicalSampleChildWindow) m_parentWindow
						.getActiveChildWindow();
				// m_showElectrons is assigned further down in this method; this is safe because
				// the listener only runs after construction has finished.
				m_showElectrons.setSelected(chemicalSampleWindow.getView().getShowElectrons());
			}
		});

		showBackboneMenu.add(backboneMenu);
		JMenu crystalBoundariesMenu = new JMenu(ResourceManager.getResource("CRYSTAL_BOUNDARIES"));
		crystalBoundariesMenu.setIcon(null);
		m_asymCell = new JCheckBoxMenuItem(new W3DEditCrystalBoundariesAction(m_parentWindow, "DRAW_ASYMMETRIC",
				"DRAW_ASYMMETRIC_TOOLTIP", W3DEditCrystalBoundariesAction.ASYMMETRIC_CELL));
		m_unitCell = new JCheckBoxMenuItem(new W3DEditCrystalBoundariesAction(m_parentWindow, "DRAW_UNITCELL",
				"DRAW_UNITCELL_TOOLTIP", W3DEditCrystalBoundariesAction.UNIT_CELL));
		m_latticeBounds = new JCheckBoxMenuItem(new W3DEditCrystalBoundariesAction(m_parentWindow,
				"DRAW_LATTICE_BOUNDS", "DRAW_LATTICE_BOUNDS_TOOLTIP", W3DEditCrystalBoundariesAction.LATTICE_BOUNDS));
		crystalBoundariesMenu.add(m_asymCell);
		crystalBoundariesMenu.add(m_unitCell);
		crystalBoundariesMenu.add(m_latticeBounds);
		crystalBoundariesMenu.addMenuListener(new MenuListener() {

			@Override
			public void menuCanceled(MenuEvent e) {
			}

			@Override
			public void menuDeselected(MenuEvent e) {
			}

			@Override
			public void menuSelected(MenuEvent e) {
				// Assumes an active document whose sample is non-null; only the crystal part may
				// be missing.
				ChemicalSampleDocument csDocument = m_parentWindow.getActiveChemicalSampleDocument();
				ChemicalSample chemicalSample = csDocument.getChemicalSample();
				Crystals crystals = (Crystals) (chemicalSample.getSamplePart(DataDictionary.CRYSTALID));
				// All three edge properties must be present. If any one is missing, for example a
				// crystal without lattice box edges, all three toggles are disabled and their
				// check marks are left untouched.
				if ((crystals == null) || (crystals.getProperty("unit_cell_edges") == null)
						|| (crystals.getProperty("lattice_box_edges") == null)
						|| (crystals.getProperty("asymmetric_edges") == null)) {
					m_asymCell.setEnabled(false);
					m_unitCell.setEnabled(false);
					m_latticeBounds.setEnabled(false);
				} else {
					// The active view is cast to Workspace3DView to obtain the window part
					// reference that keys this window's view settings.
					Workspace3DView view = (Workspace3DView) m_parentWindow.getActiveChemicalSampleView();
					PartRef winRef = view.getWindowPartRef();
					ViewSettings vs = chemicalSample.getViewSettings(winRef);
					m_asymCell.setEnabled(true);
					m_unitCell.setEnabled(true);
					m_latticeBounds.setEnabled(true);
					m_asymCell.setSelected(vs.isShowAsymmetricCell());
					m_unitCell.setSelected(vs.isShowUnitCellBoundaries());
					m_latticeBounds.setSelected(vs.isShowLatticeBoundaries());
				}
			}
		});
		// Mnemonics are set after the listener is attached; the order has no effect, because both
		// only take effect when the menu is shown.
		assignMnemonic(m_asymCell, "DRAW_ASYMMETRIC");
		assignMnemonic(m_unitCell, "DRAW_UNITCELL");
		assignMnemonic(m_latticeBounds, "DRAW_LATTICE_BOUNDS");
		assignMnemonic(crystalBoundariesMenu, "EDIT_CRYSTALBOUNDS");

		add(crystalBoundariesMenu);
		tmpAction = new W3DViewShowElectronsAction(m_parentWindow, "VIEW_ELECTRONS", "VIEW_ELECTRONS_TOOLTIP");
		// Built as a check box so its mark can reflect the per-view electrons flag that the
		// listeners read back.
		m_showElectrons = new JCheckBoxMenuItem(tmpAction);
		m_showElectrons.setIcon(null);
		assignMnemonic(m_showElectrons, "VIEW_ELECTRONS");
		add(m_showElectrons);

		tmpAction = new W3DViewSuppressHydrogensAction(m_parentWindow, "VIEW_HYDROGENS",
				"VIEW_HYDROGENS_TOOLTIP");
		// The check is driven by the global preference, so all windows show the same state.
		m_suppressHydrogens = new JCheckBoxMenuItem(tmpAction);
		m_suppressHydrogens.setIcon(null);
		assignMnemonic(m_suppressHydrogens, "VIEW_HYDROGENS");
		add(m_suppressHydrogens);

		addSeparator();
		tmpAction = new W3DViewHideSelectedAction(m_parentWindow, "VIEW_HIDE_SELECTED",
				"VIEW_HIDE_SELECTED_TOOLTIP");
		// The hide and show-all commands act on the active view and get no refresh logic here.
		tmpMenuItem = add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "VIEW_HIDE_SELECTED");

		tmpAction = new W3DViewHideUnselectedAction(m_parentWindow, "VIEW_HIDE_UNSELECTED",
				"VIEW_HIDE_UNSELECTED_TOOLTIP", 'U');
		tmpMenuItem = add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "VIEW_HIDE_UNSELECTED");

		tmpAction = new W3DViewShowAllAction(m_parentWindow, "VIEW_SHOW_HIDDEN", "VIEW_SHOW_HIDDEN_TOOLTIP");
		tmpMenuItem = add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "VIEW_SHOW_HIDDEN");

		addSeparator();

		tmpAction = new W3DViewCenterinWindowAction(m_parentWindow, "VIEW_CENTER_IN_WINDOW",
				"VIEW_CENTER_IN_WINDOW_TOOLTIP");
		tmpMenuItem = add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "VIEW_CENTER_IN_WINDOW");

		tmpAction = new W3DViewFitinWindowAction(m_parentWindow, "VIEW_FITINWINDOW",
				"FitinWindow.png", "", "VIEW_FITINWINDOW_TOOLTIP", 'F');

		// Also registered in tools so the same action object serves both the menu and any other
		// holder of the map.
		tmpMenuItem = add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "VIEW_FITINWINDOW");
		tools.put("VIEW_FITINWINDOW", tmpAction);

		tmpAction = new W3DViewResetViewAction(m_parentWindow, "VIEW_RESET_VIEW", "VIEW_RESET_VIEW_TOOLTIP", 'R');
		tmpMenuItem = add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "VIEW_RESET_VIEW");

		tmpAction = new W3DViewAlongSelectedAtomsAction(m_parentWindow, "VIEW_ALONG_ATOMS",
				"VIEW_ALONG_ATOMS_TOOLTIP");
		// Kept in a field, and given neither an icon reset nor a mnemonic, so the open-time
		// listener can enable it by selected-atom count.
		m_viewAlongSelectedAtoms = add(tmpAction);

		tmpAction = new W3DViewSettingsAction(m_parentWindow, "VIEW_SETTINGS", "VIEW_SETTINGS_TOOLTIP");
		tmpMenuItem = add(tmpAction);

		// The periodic-cell attributes item and the wrap-cell check exist only for MD boxes;
		// otherwise m_wrapCellContent stays null.
		if (isMDBox) {
			addSeparator();
			tmpAction = new W3DViewPeriodicCellAttributesAction(m_parentWindow, "VIEW_PERIODICCELLSTYLE",
					"VIEW_PERIODICCELLSTYLE_TOOLTIP");
			tmpMenuItem = add(tmpAction);
			tmpMenuItem.setIcon(null);

			CACheAction wrapAction = new W3DViewWrapCellAction(m_parentWindow, "VIEW_WRAPCELLCONTENT",
					"VIEW_WRAPCELL_TOOLTIP");
			m_wrapCellContent = new JCheckBoxMenuItem(wrapAction);
			add(m_wrapCellContent);

		}

		// The preference is read once at build time; changing it later does not add or remove the
		// item.
		if (WELVITIXPreferences.isExperimentalAmbientOcclusionAvailable()) {
			addSeparator();
			tmpAction = new W3DViewAmbientOcclusion(m_parentWindow, "VIEW_AMBIENT_OCCLUSION",
					"VIEW_AMBIENT_OCCLUSION_TT");
			m_ambientOcclusion = new JCheckBoxMenuItem(tmpAction);
			add(m_ambientOcclusion);

		}

		// A second open-time listener on the top menu. It sets the hydrogens check the same way as
		// the constructor's listener, adds the electrons check from the active view, and
		// re-enables group style. Like the backbone listener, it requires a
		// ChemicalSampleChildWindow as the active child window.
		addMenuListener(new MenuListener() {

			@Override
			public void menuCanceled(MenuEvent e) {
			}

			@Override
			public void menuDeselected(MenuEvent e) {
			}

			@Override
			public void menuSelected(MenuEvent e) {
				ChemicalSampleChildWindow chemicalSampleWindow = (ChemicalSampleChildWindow) m_parentWindow
						.getActiveChildWindow();
				ChemicalSampleView view = chemicalSampleWindow.getView();
				m_suppressHydrogens.setSelected(WELVITIXPreferences.isSuppressHydrogens());
				m_showElectrons.setSelected(view.getShowElectrons());
				m_groupStyle.setEnabled(true);
			}

		});

	}

	/**
	 * Leaves the item without a mnemonic when the resource has no mnemonic character for the key.
	 */
	private void assignMnemonic(JMenuItem tmpItem, String labelKey) {
		Character mne = ResourceManager.getMnemonicChar(labelKey);
		if (mne != null) {
			tmpItem.setMnemonic(mne.charValue());
		}
	}

	/**
	 * Tears the menu down by dropping the parent window and several item references, uninstalling
	 * its UI delegate and removing all children; call it only when the menu is being discarded.
	 */
	public void destroy() {
		m_parentWindow = null;
		m_flatRibbon = null;
		m_groupStyle = null;
		m_noRibbons = null;
		m_showElectrons = null;
		m_singleThread = null;
		m_solidRibbon = null;
		m_suppressHydrogens = null;
		m_threadedPods = null;
		m_threadedSpools = null;
		m_threads = null;
		// Uninstalls the menu's look-and-feel delegate before removeAll empties its children.
		ui.uninstallUI(this);
		removeAll();

	}

}
