/*
 * Builds the Analyze menu of the 3D workspace window and keeps its items' enabled states in step
 * with the active chemical sample. The constructor picks an NMR shift type from the sample,
 * registers a menu listener, then fills the menu through loadChildren. The menu's contents depend
 * on the unit-cell flag, the edition, viewer mode and the platform. Each time the menu opens, the
 * listener re-reads the active sample and enables superimpose, RMS and spectra items only when the
 * data they need is present, passing the NMR submenu to enableNMRItems. The menu keeps references
 * only to items whose state it changes later, and destroy drops some of them and empties the menu.
 */
package com.welvitix.workspace.window3d.menus;

import com.welvitix.Edition;
import com.welvitix.KnownProcedures;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.Util;
import com.welvitix.actions.CACheAction;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.NMRChemicalShiftType;
import com.welvitix.chemicalsample.SamplePart;
import com.welvitix.chemicalsample.SampleProperty;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.procedure.IndexElement;
import com.welvitix.procedure.ProcedureLibrary;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.ChemicalSampleView;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.menus.WorkspaceMenu;
import com.welvitix.workspace.spectra.SpectraViewNMRAtom;
import com.welvitix.workspace.window3d.actions.W3DAnalyzeAccessibleSurfaceAction;
import com.welvitix.workspace.window3d.actions.W3DAnalyzeAdjacentSurfacePocketAction;
import com.welvitix.workspace.window3d.actions.W3DAnalyzeCalcSurfaceAction;
import com.welvitix.workspace.window3d.actions.W3DAnalyzeCalculateRMSErrorAction;
import com.welvitix.workspace.window3d.actions.W3DAnalyzeChemicalPropertiesSpreadsheetAction;
import com.welvitix.workspace.window3d.actions.W3DAnalyzeClearMEMDAtomTypeAction;
import com.welvitix.workspace.window3d.actions.W3DAnalyzeClearResultsAction;
import com.welvitix.workspace.window3d.actions.W3DAnalyzeCreviceSurfaceAction;
import com.welvitix.workspace.window3d.actions.W3DAnalyzeDBQueryPubchemExactAction;
import com.welvitix.workspace.window3d.actions.W3DAnalyzeDBQueryPubchemSimilarityAction;
import com.welvitix.workspace.window3d.actions.W3DAnalyzeDBQueryPubchemSubstructureAction;
import com.welvitix.workspace.window3d.actions.W3DAnalyzeDockingResultAction;
import com.welvitix.workspace.window3d.actions.W3DAnalyzeGroupRMSErrorAction;
import com.welvitix.workspace.window3d.actions.W3DAnalyzeIRTransitionsAction;
import com.welvitix.workspace.window3d.actions.W3DAnalyzeLabelBumpsAction;
import com.welvitix.workspace.window3d.actions.W3DAnalyzeLabelHbondsAction;
import com.welvitix.workspace.window3d.actions.W3DAnalyzeNMRTransitionsAction;
import com.welvitix.workspace.window3d.actions.W3DAnalyzePhononSpectrumAction;
import com.welvitix.workspace.window3d.actions.W3DAnalyzeRamanTransitionsAction;
import com.welvitix.workspace.window3d.actions.W3DAnalyzeSliceElectronicStateAction;
import com.welvitix.workspace.window3d.actions.W3DAnalyzeSuperimposeAction;
import com.welvitix.workspace.window3d.actions.W3DAnalyzeSuperimposeGroupsAction;
import com.welvitix.workspace.window3d.actions.W3DAnalyzeUVvisibleTransitionsAction;
import com.welvitix.workspace.window3d.actions.W3DAnalyzeVolumetricPropertiesAction;
import com.welvitix.workspace.window3d.actions.W3DEditGroupMoleculesAction;
import com.welvitix.workspace.window3d.actions.W3DViewCalcBondOrderAction;
import com.welvitix.workspace.window3d.actions.W3DViewPartialChgCalcBondOrderAction;
import com.welvitix.workspace.window3d.actions.W3DViewShowDipoleAction;

import java.util.HashMap;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Menu whose items are built from action objects, with most items shown as text only. Which item
 * fields are non-null depends on the unit-cell flag given at construction.
 */
public class W3DAnalyzeMenu extends WorkspaceMenu {
  private static final long serialVersionUID = 1L;

  /**
   * Enabled and disabled together with m_superimpose, both following chemSamp.canSuperimpose()
   * when the menu opens; null in unit-cell mode.
   */
  private JMenuItem m_measureRMS;
  private JMenuItem m_superimpose;
  /**
   * Paired with m_superimposeGroups, both following chemSamp.canSuperimposeGroups(); null in
   * unit-cell mode.
   */
  private JMenuItem m_measureGroupRMS;
  private JMenuItem m_superimposeGroups;

  private JMenuItem m_spectraUVMenuItem;
  private JMenuItem m_spectraIRMenuItem;
  private JMenuItem m_spectraRamanMenuItem;
  /**
   * Only created in unit-cell mode, where it is the sole spectrum entry; the molecular spectrum
   * items stay null then.
   */
  private JMenuItem m_spectraPhononMenuItem;
  /**
   * Submenu holding the C, H and F items; stays null in unit-cell mode, which is why the listener
   * checks it before calling enableNMRItems.
   */
  private JMenu m_spectraNMRMenu;
  private JMenuItem m_H_spectraMenuItem;
  private JMenuItem m_C_spectraMenuItem;
  private JMenuItem m_F_spectraMenuItem;
  /**
   * Check box whose selected state is copied from the sample each time the menu opens, so it
   * reflects the active view rather than the last click.
   */
  private JCheckBoxMenuItem m_showDipole;
  private JMenuItem m_dockingResult;

  /**
   * Shift type handed to all three NMR actions; set once in the constructor, before loadChildren
   * builds those actions.
   */
  private NMRChemicalShiftType nmrShiftType;

  /**
   * Chooses between the molecular layout (RMS, superimpose, IR/Raman/UV/NMR, dipole, tabulator)
   * and the unit-cell layout (phonon spectrum only).
   */
  private boolean isUnitCell;

  public W3DAnalyzeMenu(final WorkspaceMainFrame parentWindow, final String labelKey,
      final HashMap<String, CACheAction> tools, final boolean isUnitCell) {
    // The label key is resolved to display text for the menu, and reused below to look up the
    // menu's own mnemonic.
    super(parentWindow, ResourceManager.getResource(labelKey));
    // Must be stored before loadChildren runs, because loadChildren reads this field to choose
    // which items to build.
    this.isUnitCell = isUnitCell;

    // Requires an active document with a sample at construction time; a null document here would
    // throw before any item is built.
    final ChemicalSampleDocument csDocument = m_parentWindow.getActiveChemicalSampleDocument();
    final ChemicalSample chemSamp = csDocument.getChemicalSample();
    // check if GIAO option is possible
    final SampleProperty shiftProp =
        chemSamp.getAtomsTable().getProperty(NMRChemicalShiftType.GIAO.getPropertyName());
    // GIAO is used only when the atoms table already holds a GIAO shift property with at least one
    // entry. For example, a sample with no GIAO column, or an empty one, falls back to LORG.
    if (shiftProp != null && shiftProp.size() > 0) {
      nmrShiftType = NMRChemicalShiftType.GIAO;
    } else {
      nmrShiftType = NMRChemicalShiftType.LORG;
    }

    // Enabled states are refreshed on each opening rather than once at build time, so they follow
    // whatever sample is active at that moment. The listener only fires after the constructor has
    // returned, so the item fields it touches are already assigned.
    addMenuListener(new MenuListener() {
      @Override
      public void menuDeselected(MenuEvent e) {}

      @Override
      public void menuCanceled(MenuEvent e) {}

      @Override
      public void menuSelected(MenuEvent e) {
        // Re-fetched on every opening because the active document may have changed since the menu
        // was built.
        final ChemicalSampleDocument csDocument = m_parentWindow.getActiveChemicalSampleDocument();
        final ChemicalSample chemSamp = csDocument.getChemicalSample();

        // frequencies
        final SamplePart vlPart = chemSamp.getSamplePart(DataDictionary.VIBRATIONALLEVELID);
        // Branches on the same flag as loadChildren, so only items that were actually created are
        // touched; the other mode's fields are null.
        if (isUnitCell) {
          final SampleProperty psProp =
              vlPart != null ? vlPart.getProperty(DataDictionary.IR_ACTIVITY) : null;

          // In unit-cell mode the phonon item depends on IR activity values; a property that
          // exists but has no valid values still leaves it disabled.
          m_spectraPhononMenuItem
              .setEnabled((psProp != null && psProp.countValid() > 0) ? true : false);
        } else {

          if (chemSamp.canSuperimpose()) {
            m_superimpose.setEnabled(true);
            m_measureRMS.setEnabled(true);
          } else {
            m_superimpose.setEnabled(false);
            m_measureRMS.setEnabled(false);
          }

          if (chemSamp.canSuperimposeGroups()) {
            m_superimposeGroups.setEnabled(true);
            m_measureGroupRMS.setEnabled(true);
          } else {
            m_superimposeGroups.setEnabled(false);
            m_measureGroupRMS.setEnabled(false);
          }

          // only enable spectra procedures if data is present.
          final SampleProperty irPropTD =
              vlPart != null ? vlPart.getProperty(DataDictionary.TRANSITION_DIPOLE) : null;
          final SampleProperty irPropACT =
              vlPart != null ? vlPart.getProperty(DataDictionary.IR_ACTIVITY) : null;
          // IR is offered when either transition dipoles or IR activities have at least one valid
          // value. For example, a sample with IR activities but no transition dipoles still
          // enables IR.
          final boolean showIRspectra = (irPropTD != null && irPropTD.countValid() > 0)
              || (irPropACT != null && irPropACT.countValid() > 0) ? true : false;
          m_spectraIRMenuItem.setEnabled(showIRspectra);
          final SampleProperty rsProp =
              vlPart != null ? vlPart.getProperty(DataDictionary.RAMAN_ACTIVITY) : null;
          m_spectraRamanMenuItem
              .setEnabled((rsProp != null && rsProp.countValid() > 0) ? true : false);
          // UV/visible is enabled when the sample has an electronic state part with at least one
          // entry.
          final SamplePart esPart = chemSamp.getSamplePart(DataDictionary.ELECTRONICSTATEID);
          m_spectraUVMenuItem.setEnabled((esPart != null && esPart.size() > 0) ? true : false);

          if (m_spectraNMRMenu != null) {
            enableNMRItems(chemSamp);
          }

          final ChemicalSampleView sampleView = m_parentWindow.getActiveChemicalSampleView();

          // With no active view there is nothing to read the dipole flag for, so the check box
          // keeps its previous state.
          if (sampleView != null) {
            m_showDipole.setSelected(chemSamp.getShowDipole(sampleView.getWindowPartRef()));
          }
        }
      }
    });

    // Items are added after the listener is registered, but the listener only uses them when the
    // menu is opened later.
    loadChildren(tools);
    assignMnemonic(this, labelKey);

    // Runs last, once every item and submenu has been added.
    addMouseOverActionHandlers();
  }

  /**
   * Builds the menu top to bottom in display order: properties spreadsheet, database queries, then
   * the mode-specific blocks, labelling, docking, group editing and edition-specific extras. Each
   * item is made from an action given key strings for its label and tooltip.
   */
  private void loadChildren(final HashMap<String, CACheAction> tools) {
    final Edition edition = WELVITIXPreferences.getEdition();

    // add new sample properties dialog
    CACheAction tmpAction = new W3DAnalyzeChemicalPropertiesSpreadsheetAction(m_parentWindow,
        "VIEW_NEWSAMPLEPROPERTIES", "WINDOW_NEWSAMPLEPROPERTIES_TOOLTIP");
    // add(Action) makes a menu item configured from the action, which can carry its icon; clearing
    // it keeps this entry text-only like the rest of the menu.
    JMenuItem tmpMenuItem = add(tmpAction);
    tmpMenuItem.setIcon(null);
    assignMnemonic(tmpMenuItem, "VIEW_NEWSAMPLEPROPERTIES");

    // Submenu for the three PubChem searches (exact, similarity, substructure), which share a
    // single tooltip key.
    final JMenu databaseQueryMenu = new JMenu(ResourceManager.getResource("ANALYZE_DB"));
    this.add(databaseQueryMenu);

    tmpAction = new W3DAnalyzeDBQueryPubchemExactAction(m_parentWindow, "ANALYZE_DB_PUBCHEM_EXACT",
        "ANALYZE_DB_PUBCHEM_TOOLTIP");
    tmpMenuItem = databaseQueryMenu.add(tmpAction);
    tmpMenuItem.setIcon(null);
    assignMnemonic(tmpMenuItem, "ANALYZE_DB_PUBCHEM_EXACT");

    tmpAction =
        new W3DAnalyzeDBQueryPubchemSimilarityAction(m_parentWindow, "ANALYZE_DB_PUBCHEM_SIMILAR",
            "ANALYZE_DB_PUBCHEM_TOOLTIP");
    tmpMenuItem = databaseQueryMenu.add(tmpAction);
    tmpMenuItem.setIcon(null);
    assignMnemonic(tmpMenuItem, "ANALYZE_DB_PUBCHEM_SIMILAR");

    tmpAction =
        new W3DAnalyzeDBQueryPubchemSubstructureAction(m_parentWindow, "ANALYZE_DB_PUBCHEM_SUBSTR",
            "ANALYZE_DB_PUBCHEM_TOOLTIP");
    tmpMenuItem = databaseQueryMenu.add(tmpAction);
    tmpMenuItem.setIcon(null);
    assignMnemonic(tmpMenuItem, "ANALYZE_DB_PUBCHEM_SUBSTR");

    this.addSeparator();

    // Molecular layout: the RMS and superimpose submenus plus spectrum items are built here, and
    // their fields are kept for the menu listener.
    if (!isUnitCell) {
      JMenu rmsMenu = new JMenu(ResourceManager.getResource("ANALYZE_RMS_ERROR"));
      this.add(rmsMenu);

      // measure RMS
      tmpAction = new W3DAnalyzeCalculateRMSErrorAction(m_parentWindow, "ANALYZE_RMS_ERROR_ATOMS",
          "ANALYZE_RMS_ERROR_TOOLTIP");
      m_measureRMS = rmsMenu.add(tmpAction);
      m_measureRMS.setIcon(null);
      assignMnemonic(m_measureRMS, "ANALYZE_RMS_ERROR_ATOMS");

      // measure group RMS
      tmpAction = new W3DAnalyzeGroupRMSErrorAction(m_parentWindow, "ANALYZE_RMS_ERROR_GROUP",
          "ANALYZE_GROUP_RMS_ERROR_TOOLTIP");
      m_measureGroupRMS = rmsMenu.add(tmpAction);
      m_measureGroupRMS.setIcon(null);
      assignMnemonic(m_measureGroupRMS, "ANALYZE_GROUP_RMS_ERROR");

      JMenu superImMenu = new JMenu(ResourceManager.getResource("ANALYZE_SUPERIMPOSE"));
      this.add(superImMenu);

      // superImpose
      tmpAction = new W3DAnalyzeSuperimposeAction(m_parentWindow, "ANALYZE_SUPERIMPOSE_ATOMS",
          "ANALYZE_SUPERIMPOSE_TOOLTIP");
      m_superimpose = superImMenu.add(tmpAction);
      m_superimpose.setIcon(null);
      assignMnemonic(m_superimpose, "ANALYZE_SUPERIMPOSE_ATOMS");

      // superImpose groups
      tmpAction =
          new W3DAnalyzeSuperimposeGroupsAction(m_parentWindow, "ANALYZE_SUPERIMPOSE_GROUPS",
              "ANALYZE_SUPERIMPOSE_GROUPS_TOOLTIP");
      m_superimposeGroups = superImMenu.add(tmpAction);
      m_superimposeGroups.setIcon(null);
      assignMnemonic(m_superimposeGroups, "ANALYZE_SUPERIMPOSE_GROUPS");
      this.addSeparator();

      // Show spectral menuItems and make them enabled/disabled in the menuSelected listener.
      // view IR spectra
      tmpAction = new W3DAnalyzeIRTransitionsAction(m_parentWindow, "VIEW_SPECTRA_IR",
          "VIEW_SPECTRA_IR_TOOLTIP");
      m_spectraIRMenuItem = add(tmpAction);
      m_spectraIRMenuItem.setIcon(null);
      assignMnemonic(m_spectraIRMenuItem, "VIEW_SPECTRA_IR");

      // view Raman Spectra
      tmpAction = new W3DAnalyzeRamanTransitionsAction(m_parentWindow, "VIEW_SPECTRA_RAMAN",
          "VIEW_SPECTRA_RAMAN_TOOLTIP");
      m_spectraRamanMenuItem = add(tmpAction);
      m_spectraRamanMenuItem.setIcon(null);
      assignMnemonic(m_spectraRamanMenuItem, "VIEW_SPECTRA_RAMAN");

      // view UV/VIS
      tmpAction = new W3DAnalyzeUVvisibleTransitionsAction(m_parentWindow, "VIEW_SPECTRA_UV",
          "VIEW_SPECTRA_UV_TOOLTIP");
      m_spectraUVMenuItem = add(tmpAction);
      m_spectraUVMenuItem.setIcon(null);
      assignMnemonic(m_spectraUVMenuItem, "VIEW_SPECTRA_UV");

      // The NMR items keep their action icons and get no mnemonics, unlike most entries.
      m_spectraNMRMenu = new JMenu(ResourceManager.getResource("MENU_SPECTRA_NMR"));
      add(m_spectraNMRMenu);

      // Each NMR action is bound to one nucleus and to the shift type chosen in the constructor.
      tmpAction = new W3DAnalyzeNMRTransitionsAction(m_parentWindow, "ANALYZE_SPECTRA_NMR_C",
          "ANALYZE_SPECTRA_NMR_C_TOOLTIP", SpectraViewNMRAtom.C13, nmrShiftType);
      m_C_spectraMenuItem = m_spectraNMRMenu.add(tmpAction);

      tmpAction = new W3DAnalyzeNMRTransitionsAction(m_parentWindow, "ANALYZE_SPECTRA_NMR_H",
          "ANALYZE_SPECTRA_NMR_H_TOOLTIP", SpectraViewNMRAtom.H1, nmrShiftType);
      m_H_spectraMenuItem = m_spectraNMRMenu.add(tmpAction);

      tmpAction = new W3DAnalyzeNMRTransitionsAction(m_parentWindow, "ANALYZE_SPECTRA_NMR_F",
          "ANALYZE_SPECTRA_NMR_F_TOOLTIP", SpectraViewNMRAtom.F19, nmrShiftType);
      m_F_spectraMenuItem = m_spectraNMRMenu.add(tmpAction);

      this.addSeparator();

    } else {
      // view Phonon Spectrum
      tmpAction = new W3DAnalyzePhononSpectrumAction(m_parentWindow, "VIEW_SPECTRA_PHONON",
          "VIEW_SPECTRA_PHONON_TOOLTIP");
      m_spectraPhononMenuItem = add(tmpAction);
      m_spectraPhononMenuItem.setIcon(null);
      assignMnemonic(m_spectraPhononMenuItem, "VIEW_SPECTRA_PHONON");

      this.addSeparator();
    }

    // label H-bonds
    tmpAction = new W3DAnalyzeLabelHbondsAction(m_parentWindow, "ADJUST_DEFINEHBOND",
        "ADJUST_DEFINEHBOND_TOOLTIP");
    tmpMenuItem = add(tmpAction);
    tmpMenuItem.setIcon(null);
    assignMnemonic(tmpMenuItem, "ADJUST_DEFINEHBOND");

    // label bumps
    tmpAction = new W3DAnalyzeLabelBumpsAction(m_parentWindow, "ADJUST_DEFINEBUMPLABEL",
        "ADJUST_DEFINEBUMPLABEL_TOOLTIP");
    tmpMenuItem = add(tmpAction);
    tmpMenuItem.setIcon(null);
    assignMnemonic(tmpMenuItem, "ADJUST_DEFINEBUMPLABEL");

    this.addSeparator();

    tmpAction = new W3DAnalyzeDockingResultAction(m_parentWindow, "ANALYZE_DOCKING",
        "ANALYZE_DOCKING_TOOLTIP");
    // Kept in a field, though the listener does not change it.
    m_dockingResult = add(tmpAction);
    m_dockingResult.setIcon(null);
    assignMnemonic(m_dockingResult, "ANALYZE_DOCKING");

    this.addSeparator();

    // edit group molecules
    tmpAction = new W3DEditGroupMoleculesAction(m_parentWindow, "EDIT_GROUP_MOL",
        "EDIT_GROUP_MOL_DESC");
    tmpMenuItem = add(tmpAction);
    tmpMenuItem.setIcon(null);
    assignMnemonic(tmpMenuItem, "EDIT_GROUP_MOL");

    // Dipole display, the tabulator, surfaces, volumetric properties and clearing results exist
    // only in the molecular layout.
    if (!isUnitCell) {
      this.addSeparator();

      tmpAction = new W3DViewShowDipoleAction(m_parentWindow, "VIEW_DIPOLE", "VIEW_DIPOLE_TOOLTIP");
      // Built as a check box from the action and then added, instead of through add(Action), which
      // would create a plain item.
      m_showDipole = new JCheckBoxMenuItem(tmpAction);
      m_showDipole.setIcon(null);
      assignMnemonic(m_showDipole, "VIEW_DIPOLE");
      add(m_showDipole);

      this.addSeparator();

      // The tabulator submenu is filled first and added to the menu afterwards, so its items
      // appear together in one place.
      final JMenu tabulatorMenu = new JMenu(ResourceManager.getResource("ANALYZE_TABULATOR"));

      // partial charges and bond orders
      tmpAction = new W3DViewPartialChgCalcBondOrderAction(m_parentWindow,
          "VIEW_PARTIALCHGCALCBONDORDER", "PartialChargesAndBondOrder.png", null,
          "VIEW_PARTIALCHGCALCBONDORDER_TOOLTIP");
      tmpMenuItem = tabulatorMenu.add(tmpAction);
      tmpMenuItem.setIcon(null);
      assignMnemonic(tmpMenuItem, "VIEW_PARTIALCHGCALCBONDORDER");

      // calc atomic bond order
      tmpAction = new W3DViewCalcBondOrderAction(m_parentWindow, "VIEW_CALCBONDORDER",
          "VIEW_CALCBONDORDER_TOOLTIP");
      tmpMenuItem = tabulatorMenu.add(tmpAction);

      // In viewer mode the tabulator keeps only the bond-order entries and the surfaces submenu is
      // omitted.
      if (!WorkspaceMenu.isViewerMode()) {
        tabulatorMenu.addSeparator();

        // One entry per tabulator procedure in the current edition's set, each labelled and
        // described from the procedure library's index element for that procedure name.
        for (final KnownProcedures.TabulatorProcedures proc : KnownProcedures.TabulatorProcedures
            .getSet(edition)) {
          final IndexElement selectedProcedure = ProcedureLibrary.getRawCopy(4)
              .getPropertyIndexElement(proc.name());
          tmpAction = new W3DAnalyzeCalcSurfaceAction(m_parentWindow, selectedProcedure.getName(),
              selectedProcedure.getDescription(), proc, false);
          tabulatorMenu.add(tmpAction);
        }

        // custom tabulation
        final KnownProcedures.TabulatorProcedures proc =
            KnownProcedures.TabulatorProcedures.ALLMO_Tab;
        tmpAction = new W3DAnalyzeCalcSurfaceAction(m_parentWindow,
            ResourceManager.getResource("ANALYZE_TABULATOR_CUSTOM"),
            ResourceManager.getResource("ANALYZE_TABULATOR_CUSTOM_TT"), proc, true);
        tabulatorMenu.add(tmpAction);
      }

      // electronic state slice is not offered on Mac OS X
      if (!Util.isMacOSXPlatform()) {
        tabulatorMenu.addSeparator();

        tmpAction = new W3DAnalyzeSliceElectronicStateAction(m_parentWindow,
            ResourceManager.getResource("ANALYZE_TABULATOR_SLICE"),
            ResourceManager.getResource("ANALYZE_TABULATOR_SLICE_TT"));
        tabulatorMenu.add(tmpAction);
      }
      add(tabulatorMenu);

      if (!WorkspaceMenu.isViewerMode()) {
        // Surface analyses are grouped in their own submenu, added only after all three items are
        // in it.
        final JMenu surfacesMenu = new JMenu(ResourceManager.getResource("ANALYZE_SURFACES"));
        // view calculate sphere accessible surface area
        tmpAction = new W3DAnalyzeAccessibleSurfaceAction(m_parentWindow,
            "VIEW_ACCESSIBLE_SURFACE",
            "VIEW_ACCESSIBLE_SURFACE_TOOLTIP");
        tmpMenuItem = surfacesMenu.add(tmpAction);
        tmpMenuItem.setIcon(null);
        assignMnemonic(tmpMenuItem, "VIEW_ACCESSIBLE_SURFACE");

        tmpAction = new W3DAnalyzeAdjacentSurfacePocketAction(m_parentWindow,
            "VIEW_ADJACENT_SURFACE",
            "VIEW_ADJACENT_SURFACE_TOOLTIP");
        tmpMenuItem = surfacesMenu.add(tmpAction);
        tmpMenuItem.setIcon(null);
        assignMnemonic(tmpMenuItem, "VIEW_ADJACENT_SURFACE");

        tmpAction = new W3DAnalyzeCreviceSurfaceAction(m_parentWindow,
            "VIEW_CREVICE_SURFACE",
            "VIEW_CREVICE_SURFACE_TOOLTIP");
        tmpMenuItem = surfacesMenu.add(tmpAction);
        tmpMenuItem.setIcon(null);
        assignMnemonic(tmpMenuItem, "VIEW_CREVICE_SURFACE");
        add(surfacesMenu);
      }

      // volumetric properties
      tmpAction =
          new W3DAnalyzeVolumetricPropertiesAction(m_parentWindow, "ANALYZE_VOLUMETRIC_PROP",
              "ANALYZE_VOLUMETRIC_PROP_TT");
      tmpMenuItem = add(tmpAction);

      this.addSeparator();

      // Ends the molecular-layout block.
      tmpAction = new W3DAnalyzeClearResultsAction(m_parentWindow, "ANALYZE_CLEAR_RESULTS",
          "ANALYZE_CLEAR_RESULTS_TT");
      tmpMenuItem = add(tmpAction);
      tmpMenuItem.setIcon(null);
      assignMnemonic(tmpMenuItem, "ANALYZE_CLEAR_RESULTS");
    }

    // Only the EU edition gets this extra item, in either layout; its label and tooltip are passed
    // as literal text rather than resource keys.
    if (edition == Edition.EU) {
      tmpAction = new W3DAnalyzeClearMEMDAtomTypeAction(m_parentWindow,
          "Clear MD atom type", "Clear MD atom type of selected atoms");
      tmpMenuItem = add(tmpAction);
    }
  }

  /**
   * Walks every atom once and, for carbon (6), hydrogen (1) and fluorine (9), records whether any
   * atom of that element has an IGLO, LORG or GIAO shift. A flag that is already true is not
   * re-checked. For example, atoms C (no shift), H (LORG shift), H (none) give C false, H true, F
   * false. That enables only the H item and leaves the submenu enabled. An empty atom table
   * disables all three items and the submenu.
   */
  private void enableNMRItems(final ChemicalSample chemSamp) {
    final Atoms atomTable = chemSamp.getAtomsTable();
    boolean cShiftPresent = false;
    boolean hShiftPresent = false;
    boolean fShiftPresent = false;
    for (int i = 0; i < atomTable.size(); i++) {
      final int anum = atomTable.getAtomicNumber(i);
      if (anum == 6 && !cShiftPresent) {
        cShiftPresent =
            atomTable.getChemicalShift(i, NMRChemicalShiftType.IGLO) != null
                || atomTable.getChemicalShift(i, NMRChemicalShiftType.LORG) != null
                || atomTable.getChemicalShift(i, NMRChemicalShiftType.GIAO) != null ? true
                    : false;
      }
      if (anum == 1 && !hShiftPresent) {
        hShiftPresent =
            atomTable.getChemicalShift(i, NMRChemicalShiftType.IGLO) != null
                || atomTable.getChemicalShift(i, NMRChemicalShiftType.LORG) != null
                || atomTable.getChemicalShift(i, NMRChemicalShiftType.GIAO) != null ? true
                    : false;
      }
      if (anum == 9 && !fShiftPresent) {
        fShiftPresent =
            atomTable.getChemicalShift(i, NMRChemicalShiftType.IGLO) != null
                || atomTable.getChemicalShift(i, NMRChemicalShiftType.LORG) != null
                || atomTable.getChemicalShift(i, NMRChemicalShiftType.GIAO) != null ? true
                    : false;
      }
    }
    m_H_spectraMenuItem.setEnabled(hShiftPresent);
    m_C_spectraMenuItem.setEnabled(cShiftPresent);
    m_F_spectraMenuItem.setEnabled(fShiftPresent);
    // The whole submenu is disabled when none of the three nuclei has a shift, so the user cannot
    // open an empty choice.
    m_spectraNMRMenu.setEnabled(hShiftPresent || cShiftPresent || fShiftPresent);
  }

  /**
   * Looks up the mnemonic character for the key and leaves the item's mnemonic unchanged when the
   * resources define none.
   */
  private void assignMnemonic(final JMenuItem tmpItem, final String labelKey) {
    final Character mne = ResourceManager.getMnemonicChar(labelKey);
    if (mne != null) {
      tmpItem.setMnemonic(mne.charValue());
    }
  }

  /**
   * Clears the parent window reference and the RMS and superimpose item fields, then uninstalls
   * this menu's UI delegate and removes every child.
   */
  public void destroy() {
    m_parentWindow = null;

    m_measureGroupRMS = null;
    m_measureRMS = null;
    m_superimpose = null;
    m_superimposeGroups = null;

    ui.uninstallUI(this);
    this.removeAll();
  }
}
