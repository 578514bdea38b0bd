/*
 * Runs a modal dialog where the user picks a space group, cell edges and angles, lattice ranges, a
 * build mode and per-atom fractional coordinates, then rebuilds the chemical sample as a crystal.
 * On opening, init reads the crystal part's stored properties into a SpaceGroupUtils.BuildSettings
 * object, first creating a default crystal part and build if the sample has none. It then converts
 * the atom positions into the settings' fractional array and shows them in an atoms sheet limited
 * to the preferred columns. Apply and OK validate the fields and start a worker that copies the
 * widgets back into the settings, turns edited fractional values into Cartesian positions and
 * calls DoCrystalBuild; on failure or cancel it restores an undo snapshot. The build settings are
 * the shared state: updateBuildSettings fills them from the widgets and updateValues pushes them
 * back.
 */
package com.welvitix.workspace.dialog;

import com.welvitix.CACheException;
import com.welvitix.ModalProgressMonitor;
import com.welvitix.ResourceManager;
import com.welvitix.SwingWorkerThread;
import com.welvitix.Util;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.BoundingBox;
import com.welvitix.chemicalsample.CFracCoordAtom;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Cmu;
import com.welvitix.chemicalsample.Connectors;
import com.welvitix.chemicalsample.Crystals;
import com.welvitix.chemicalsample.DataType;
import com.welvitix.chemicalsample.DoubleProperty;
import com.welvitix.chemicalsample.SamplePart;
import com.welvitix.chemicalsample.SampleProperty;
import com.welvitix.chemicalsample.SamplePropertyHeader;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.SpaceGroupFamily;
import com.welvitix.chemicalsample.SpaceGroupUtils;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.NameID;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.images.IconUtil;
import com.welvitix.ui.CACheCellEditor;
import com.welvitix.ui.CACheComboBox;
import com.welvitix.ui.GriddedPanel;
import com.welvitix.ui.RightAlignedTextField;
import com.welvitix.ui.SelectableColumn;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.Workspace3DChildWindow;
import com.welvitix.workspace.actions.CACheUndoAction;
import com.welvitix.workspace.workbook.IDColumn;
import com.welvitix.workspace.workbook.MultiLineHeaderRenderer;
import com.welvitix.workspace.workbook.SamplePartSheet;
import com.welvitix.workspace.workbook.TextCellRenderer;
import com.welvitix.workspace.workbook.actions.WBEditCopyAction;
import com.welvitix.workspace.workbook.actions.WBEditCutAction;
import com.welvitix.workspace.workbook.actions.WBEditDeleteAction;
import com.welvitix.workspace.workbook.actions.WBEditPasteAction;
import com.welvitix.workspace.workbook.actions.WBEditSelectAllAction;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The dialog, its widgets, the crystal-part properties and the build settings all live in fields
 * shared by every method here, so the order in which init creates them matters: listeners fire
 * during setup and expect the fields they touch to exist already.
 */
public class CrystalShape extends JDialog {

	/**
	 * Receives warnings from NumberField when text cannot be parsed, and errors from the build
	 * worker.
	 */
	private static Logger m_log = LogManager.getLogger(CrystalShape.class);
	/**
	 * Bounds used by validateAngles: an edge passes only when MIN_CELL_AXIS <= edge <=
	 * MAX_CELL_AXIS, so 0 fails and 1e-9 passes.
	 */
	private static final double MIN_CELL_AXIS = 0.000000001;
	private static final double MAX_CELL_AXIS = 1000000000.0;
	/**
	 * Angles pass only when MIN_CELL_ANGLE < angle <= MAX_CELL_ANGLE, so 0 is rejected and 180 is
	 * accepted.
	 */
	private static final double MIN_CELL_ANGLE = 0.0;
	private static final double MAX_CELL_ANGLE = 180.0;

	/**
	 * Lattice-boundary pattern with exactly three decimals, so 1 is shown as "1.000" and 0.12345
	 * as "0.123".
	 */
	private static final String FLOATING_POINT_PRECISION_STRING = "#######0.000";
	/**
	 * Cell pattern with three fixed and up to three more decimals, so 90 becomes "90.000", 1.23456
	 * stays "1.23456" and 1.2345678 becomes "1.234568".
	 */
	private static final String DIMENSION_PRECISION_STRING = "#######0.000###";

	private static final Insets m_standardInsets = new Insets(3, 3, 3, 3);

	private Workspace3DChildWindow m_parentWindow;
	/**
	 * Set true only by Cancel and reset to false by OK and Apply; finished() reads it, so
	 * cancelling while an Apply build runs makes that build roll back.
	 */
	private boolean m_cancelled = false;

	private ChemicalSample m_cs;
	/**
	 * Undo snapshot supplied by the caller; only the OK path hands it to the worker, while Apply
	 * takes its own fresh copy.
	 */
	private ChemicalSample m_externalCopyForUndo;
	/**
	 * Maps the resolved text of each key from FRACTIONAL_COORDINATES_COLUMNS to the key itself;
	 * the fractional column model keeps only columns whose header text is a key of this map.
	 */
	private HashMap m_preferredColumns = new HashMap();
	/**
	 * Sheet showing the atoms part in the fractional tab; it is also registered as a
	 * shared-container listener and must be unregistered in dispose.
	 */
	private AtomsSamplePartSheet m_atomSheet;

	private JComboBox m_groupTypes;
	private JComboBox m_descriptors;
	private JLabel m_groupName;
	private JLabel m_number;
	private JLabel m_crystalSystem;
	private JLabel m_specificName;

	private NumberField m_dFromAxisA;
	private NumberField m_dToAxisA;
	private NumberField m_dFromAxisB;
	private NumberField m_dToAxisB;
	private NumberField m_dFromAxisC;
	private NumberField m_dToAxisC;

	private NumberField m_dCellAlpha;
	private NumberField m_dCellBeta;
	private NumberField m_dCellGamma;

	private NumberField m_dCellA;
	private NumberField m_dCellB;
	private NumberField m_dCellC;

	private double[][] m_TransformCartesian;
	private double[][] m_TransformFractional;
	private int m_lineNumber = 0;

	/**
	 * The sample's crystal table; the g_ property fields below are all looked up or created on it
	 * by getMoleculeInformation.
	 */
	private Crystals g_CrystalID;
	private SampleProperty g_AxisAID;
	private SampleProperty g_AxisBID;
	private SampleProperty g_AxisCID;
	private SampleProperty g_AlphaID;
	private SampleProperty g_BetaID;
	private SampleProperty g_GammaID;
	private DoubleProperty g_LatticeRangeID;
	private SampleProperty g_SpaceGroupID;
	private SampleProperty g_DescriptorID;
	private NameID g_DegreeNID;
	private DoubleProperty g_AsyEdgeID;
	private DoubleProperty g_LatticeBoxID;
	private DoubleProperty g_UnitCellID;

	private JDialog m_dialog;
	/**
	 * Central build state: filled from the stored crystal properties at startup, edited through
	 * the widgets, and passed to DoCrystalBuild.
	 */
	protected SpaceGroupUtils.BuildSettings m_pBuildSettings;
	private JRadioButton m_assym;
	private JRadioButton m_molecule;
	private JRadioButton m_crystals;
	private JRadioButton m_lattice;
	private JRadioButton m_none;
	private JCheckBox m_createMDPeriodicBox;
	/**
	 * Scale applied to the fractional coordinates in the table: shown values are fractional times
	 * this factor, and they are divided by it again before being turned back into Cartesian
	 * positions.
	 */
	private CACheComboBox m_multiplier;

	/**
	 * The atoms part's fractional_X, fractional_Y and fractional_Z properties, bound in
	 * updateFractionalCoordsFromAtomArray; they stay null until the fractional tab has been built.
	 */
	private SampleProperty m_fractionalX;
	private SampleProperty m_fractionalY;
	private SampleProperty m_fractionalZ;

	/**
	 * Atoms table captured once in init; the fractional listener is attached to it and dispose
	 * detaches it.
	 */
	private Atoms m_atoms;

	// 0 asymmetric only, 1 molecule, 2 molecular crystals, 3 infinite lattice, 4 none
	private int m_buildOption = 4;
	private int m_numAysmEdges = 0;
	private int m_nequ = 0;

	/**
	 * Connects edited atoms to the crystal part; added in createFractionalCoordsTab and removed in
	 * dispose.
	 */
	private FractionalCoordsListener m_listener;

	private SwingWorkerThread m_workerThread;

	private IDColumn m_idColumn;
	/**
	 * Its enabled state doubles as the dirty flag: setDirty toggles it, and the OK handler uses it
	 * to decide whether anything needs building.
	 */
	public JButton apply;

	/**
	 * True only if the dialog was last closed with Cancel.
	 */
	public boolean wasCancelled() {
		return m_cancelled;
	}

	/**
	 * Builds the modal dialog over the parent window's frame, working on that window's sample, and
	 * keeps the caller's undo snapshot for the OK path.
	 */
	public CrystalShape(Workspace3DChildWindow window, ChemicalSample externalCopyForUndo) {
		super(window.getParentWindow(), ResourceManager.getResource("CRYSTAL_SHAPE_DIALOG"), true);
		m_parentWindow = window;
		m_externalCopyForUndo = externalCopyForUndo;
		init(window.getChemicalSample());
	}

	/**
	 * Leaves m_parentWindow and m_externalCopyForUndo null and only runs init on the given sample.
	 */
	public CrystalShape(ChemicalSample cs) {
		init(cs);
	}

	/**
	 * The order of steps matters: apply must exist before createMainTab because selecting a space
	 * group calls setDirty; the crystal table and default build come next, then
	 * getMoleculeInformation and updateValues fill the settings and the fractional array, and only
	 * then can the fractional tab copy that array into the atom properties.
	 */
	public void init(ChemicalSample cs) {
		setModal(true);

		JPanel vbp = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JPanel buttonPanel = new JPanel(new GridLayout(1, 3, 10, 10));

		JButton ok = new JButton(ResourceManager.getResource("BUTTON_OK"));
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {

				// With Apply enabled there are unapplied edits, so the input is validated and a
				// build starts with the caller's snapshot; with Apply disabled the dialog just
				// closes.
				m_cancelled = false;

				if (apply.isEnabled()) {
					if (validateInput()) {
						Util.setWaitCursor(m_parentWindow, true);
						m_workerThread = new MySwingWorkerThread(evt, m_externalCopyForUndo);
						m_workerThread.start();

						// The dialog closes at once while the worker keeps running; finished()
						// later uses the dialog's fields, not its visibility.
						dispose();
					}
				} else {
					dispose();
				}
			}
		});

		JButton cancel = new JButton(ResourceManager.getResource("BUTTON_CANCEL"));

		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Setting the flag before closing makes any build already started by Apply roll
				// back to its snapshot in finished().
				m_cancelled = true;
				dispose();
			}
		});

		apply = new JButton(ResourceManager.getResource("BUTTON_APPLY"));
		apply.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Apply validates first, shows wait cursors on the dialog and the parent, and
				// starts a worker that takes its own undo copy; disabling the button prevents a
				// second build until another edit marks the dialog dirty again.
				if (validateInput()) {
					m_cancelled = false;
					Util.setWaitCursor(m_dialog.getContentPane(), true);
					Util.setWaitCursor(m_parentWindow, true);
					m_workerThread = new MySwingWorkerThread(evt);
					m_workerThread.start();

					apply.setEnabled(false);
				}
			}
		});

		buttonPanel.add(apply);
		buttonPanel.add(cancel);
		buttonPanel.add(ok);
		vbp.add(buttonPanel);
		// Pressing Enter in the dialog triggers OK.
		getRootPane().setDefaultButton(ok);

		// Alias of this for inner classes that need the dialog's content pane.
		m_dialog = this;
		m_cs = cs;
		m_atoms = m_cs.getAtomsTable();

		JPanel m_spacer = new JPanel();
		m_spacer.setPreferredSize(new Dimension(5, 5));
		Box content = Box.createVerticalBox();
		content.setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));

		JPanel mainTab = createMainTab();
		m_pBuildSettings = new SpaceGroupUtils.BuildSettings();
		g_CrystalID = m_cs.getCrystalTable();
		// With no crystal part yet, one is created and the group combo is set to a fixed entry,
		// which fires its listener to fill descriptors and lock cell fields. setDefaultValues then
		// overwrites the cell and range fields, updateBuildSettings(false) copies them into the
		// settings, and an initial build runs with option 4 and no progress monitor.
		if (g_CrystalID.size() < 1) /* No parts */
		{
			g_CrystalID.addNewPart();
			m_groupTypes.setSelectedIndex(121);
			setDefaultValues();
			updateBuildSettings(false);
			g_CrystalID.DoCrystalBuild(m_pBuildSettings, 4, false, null);
		}
		// Reads the stored crystal values into the settings and fills the fractional array;
		// updateValues then pushes those settings into the widgets.
		getMoleculeInformation();

		updateValues();

		// Built after updateValues because it copies the fractional array into the atoms part's
		// fractional properties, and it reads the multiplier from the settings.
		Box fractionalCoordsTab = createFractionalCoordsTab();

		JTabbedPane tp = new JTabbedPane(JTabbedPane.TOP);
		tp.addTab(ResourceManager.getResource("MAIN"), mainTab);
		tp.addTab(ResourceManager.getResource("FRACTIONAL_COORDINATES"), fractionalCoordsTab);
		content.add(tp);

		vbp.setBorder(new EmptyBorder(new Insets(2, 10, 10, 10)));
		getContentPane().add(content, "Center");
		getContentPane().add(vbp, "South");
		// setSelected does not fire the button's ActionListener, so m_buildOption keeps its
		// initial value and Apply is not marked dirty by this call.
		m_none.setSelected(true);

		// The selections and setText calls above dirty the dialog through listeners, so Apply is
		// cleared to start clean.
		apply.setEnabled(false);
		pack();
	}

	/**
	 * When an MD periodic box was requested, the asymmetric cell, lattice boundaries and unit cell
	 * boundaries are hidden in this window's view; otherwise all three are shown.
	 */
	private void setViewSettings() {
		m_parentWindow.getView().getMoleculeViewPartRef();
		ViewSettings vsettings = m_cs.getViewSettings(m_parentWindow.getWindowPartRef());

		vsettings.setShowAsymmetricCell(!m_createMDPeriodicBox.isSelected());
		vsettings.setShowLatticeBoundaries(!m_createMDPeriodicBox.isSelected());
		vsettings.setShowUnitCellBoundaries(!m_createMDPeriodicBox.isSelected());
	}

	/**
	 * Detaches the listeners so the closed dialog stops reacting to edits in the atoms table and
	 * to sample changes.
	 */
	public void dispose() {
		m_atoms.removeTableModelListener(m_listener);
		m_parentWindow.getDocument().getChemSampSharedContainer().removeChemSampSharedContainerListener(
				m_atomSheet);
		super.dispose();
	}

	/**
	 * Pushes the build settings into the widgets. A null specific name falls back to the same
	 * fixed combo entry used in init; selecting a group fires its listener, which refills the
	 * descriptors, so the stored descriptor has to be selected afterwards.
	 */
	private void updateValues() {
		String specName = SpaceGroupUtils.getInstance().cpu_GetSpecificName(m_pBuildSettings.m_SpaceGroup,
				m_pBuildSettings.m_Descriptor);

		if (specName == null) {
			m_groupTypes.setSelectedIndex(121);
		} else {
			m_groupTypes.setSelectedItem(SpaceGroupUtils.getInstance().getSpaceGroup(specName));
		}

		m_descriptors.setSelectedItem(m_pBuildSettings.m_Descriptor);

		m_dCellA.setText(Double.toString(m_pBuildSettings.m_dCellA));
		m_dCellAlpha.setText(Double.toString(m_pBuildSettings.m_dCellAlpha));

		// While B or C shows the placeholder "a" (locked equal to a by the crystal system) it
		// keeps the placeholder instead of the stored number.
		if (!m_dCellB.getText().equalsIgnoreCase("a")) {
			m_dCellB.setText(Double.toString(m_pBuildSettings.m_dCellB));

		}
		m_dCellBeta.setText(Double.toString(m_pBuildSettings.m_dCellBeta));

		if (!m_dCellC.getText().equalsIgnoreCase("a")) {

			m_dCellC.setText(Double.toString(m_pBuildSettings.m_dCellC));
		}
		m_dCellGamma.setText(Double.toString(m_pBuildSettings.m_dCellGamma));

		m_dFromAxisA.setText(Double.toString(m_pBuildSettings.m_dFromAxisA));
		m_dFromAxisB.setText(Double.toString(m_pBuildSettings.m_dFromAxisB));
		m_dFromAxisC.setText(Double.toString(m_pBuildSettings.m_dFromAxisC));
		m_dToAxisA.setText(Double.toString(m_pBuildSettings.m_dToAxisA));
		m_dToAxisB.setText(Double.toString(m_pBuildSettings.m_dToAxisB));
		m_dToAxisC.setText(Double.toString(m_pBuildSettings.m_dToAxisC));
		// Rebuilds the fractional array from the current atom positions with the transforms now in
		// the settings.
		updateAtomArrayFromMolStruct();
	}

	/**
	 * Copies the widgets into the build settings: the Hermann-Mauguin symbol from the combo
	 * entry's text, the space group from the identification label, the descriptor, cell edges and
	 * angles, and lattice ranges. It then recomputes the Cartesian and fractional transforms, and
	 * keeps them only when cpu_ComputeCrystalTransform returns 0.
	 */
	private void updateBuildSettings(boolean includeFractionalCoords) {
		m_pBuildSettings.m_HermannMauguinSymbol = m_groupTypes.getSelectedItem().toString();

		// need to update m_pBuildSettings.m_SpaceGroup,
		// m_pBuildSettings.m_Descriptor, and fractional coordinates
		m_pBuildSettings.m_SpaceGroup = m_groupName.getText();

		// A disabled descriptor combo is empty, so the descriptor is cleared to an empty string.
		if (m_descriptors.getSelectedItem() != null) {
			m_pBuildSettings.m_Descriptor = m_descriptors.getSelectedItem().toString();
		} else {
			if (!m_pBuildSettings.m_Descriptor.equals("")) {
				m_pBuildSettings.m_Descriptor = "";
			}
		}
		// Parsed in the order a, alpha, beta, gamma, c, b; if one throws NumberFormatException,
		// the assignments after it are skipped and those settings keep their previous values.
		try {
			m_pBuildSettings.m_dCellA = Util.parseDouble(m_dCellA.getText());
			m_pBuildSettings.m_dCellAlpha = Util.parseDouble(m_dCellAlpha.getText());
			m_pBuildSettings.m_dCellBeta = Util.parseDouble(m_dCellBeta.getText());
			m_pBuildSettings.m_dCellGamma = Util.parseDouble(m_dCellGamma.getText());
			m_pBuildSettings.m_dCellC = Util.parseDouble(m_dCellC.getText());
			m_pBuildSettings.m_dCellB = Util.parseDouble(m_dCellB.getText());
		} catch (NumberFormatException e) {
		}

		m_pBuildSettings.m_dFromAxisA = Util.parseDouble(m_dFromAxisA.getText());
		m_pBuildSettings.m_dFromAxisB = Util.parseDouble(m_dFromAxisB.getText());
		m_pBuildSettings.m_dFromAxisC = Util.parseDouble(m_dFromAxisC.getText());
		m_pBuildSettings.m_dToAxisA = Util.parseDouble(m_dToAxisA.getText());
		m_pBuildSettings.m_dToAxisB = Util.parseDouble(m_dToAxisB.getText());
		m_pBuildSettings.m_dToAxisC = Util.parseDouble(m_dToAxisC.getText());

		double Tc[][] = new double[4][4];
		double Tf[][] = new double[4][4];
		Cmu.identity4x4(Tc);
		Cmu.identity4x4(Tf);
		double dAlpha = m_pBuildSettings.m_dCellAlpha;
		double dBeta = m_pBuildSettings.m_dCellBeta;
		double dGamma = m_pBuildSettings.m_dCellGamma;
		if (Crystals.cpu_ComputeCrystalTransform(m_pBuildSettings.m_dCellA, m_pBuildSettings.m_dCellB,
				m_pBuildSettings.m_dCellC, dAlpha, dBeta, dGamma, Tc, Tf) == 0) {
			m_pBuildSettings.setTransforms(Tc, Tf);
		}
		// Must be false before createFractionalCoordsTab has run, since
		// updateMolStructFromAtomArray reads m_multiplier and the fractional properties that the
		// tab creates.
		if (includeFractionalCoords) {
			updateMolStructFromAtomArray();
		}
	}

	/**
	 * Lays out the space-group panel on top and, below it, two halves: build options stacked over
	 * lattice boundaries on the left and cell parameters on the right.
	 */
	private JPanel createMainTab() {
		JPanel mainPanel = new JPanel(new GridBagLayout());
		GridBagConstraints mainConstraints = new GridBagConstraints();
		mainConstraints.gridx = 0;
		mainConstraints.gridy = GridBagConstraints.RELATIVE;
		mainConstraints.fill = GridBagConstraints.BOTH;

		JPanel spaceGroupsPanel = createSpaceGroupsPanel();
		mainPanel.add(spaceGroupsPanel, mainConstraints);

		JPanel bottomPanel = new JPanel(new GridLayout(1, 2));
		JPanel subPanel = new JPanel(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = GridBagConstraints.RELATIVE;
		constraints.fill = GridBagConstraints.BOTH;

		JPanel buildPanel = createBuildPanel();
		JPanel boundariesPanel = createLatticeBoundariesPanel();
		subPanel.add(buildPanel, constraints);
		subPanel.add(boundariesPanel, constraints);
		bottomPanel.add(subPanel);

		JPanel cellAnglesPanel = createCellParametersPanel();
		bottomPanel.add(cellAnglesPanel);

		mainPanel.add(bottomPanel, mainConstraints);
		return mainPanel;
	}

	/**
	 * Also creates m_groupTypes through loadGroupTypes and the descriptor combo, and the
	 * identification labels that the group listener fills in.
	 */
	private JPanel createSpaceGroupsPanel() {
		JPanel spaceGroupsPanel = new JPanel(new GridLayout(1, 2));
		spaceGroupsPanel.setBorder(new TitledBorder(new EtchedBorder(), ResourceManager.getResource("SPACE_GROUPS")));
		GriddedPanel groups = new GriddedPanel(new Insets(3, 0, 3, 0));
		groups.setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));
		groups.addComponent(new JLabel(ResourceManager.getResource("SPACE_GROUP")), 1, 1, 1, 1, GridBagConstraints.WEST,
				GridBagConstraints.BOTH);
		// Must run before the combo is added, because it is what creates m_groupTypes.
		loadGroupTypes();
		groups.addComponent(m_groupTypes, 2, 1, 2, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH);

		groups.addComponent(new JLabel(ResourceManager.getResource("DESCRIPTOR")), 3, 1, 1, 1, GridBagConstraints.WEST,
				GridBagConstraints.BOTH);
		m_descriptors = new JComboBox();
		// A descriptor change re-runs the crystal-system rules, which depend on it for monoclinic
		// and trigonal groups; it also fires while the group listener refills this combo.
		m_descriptors.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setAngleDisplayValues();
				setDirty(true);
			}
		});
		groups.addComponent(m_descriptors, 4, 1, 2, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH);

		JPanel idPanel = new JPanel();
		idPanel.setBorder(new TitledBorder(new EtchedBorder(), ResourceManager.getResource("IDENTIFICATION")));
		JPanel identification = new JPanel(new GridLayout(4, 2, 5, 5));
		identification.add(new JLabel(ResourceManager.getResource("SPACE_GROUP_NAME")));
		m_groupName = new JLabel();
		identification.add(m_groupName);

		identification.add(new JLabel(ResourceManager.getResource("NUMBER")));
		m_number = new JLabel();
		identification.add(m_number);

		identification.add(new JLabel(ResourceManager.getResource("CRYSTAL_SYSTEM")));
		m_crystalSystem = new JLabel();
		identification.add(m_crystalSystem);

		identification.add(new JLabel(ResourceManager.getResource("SPECIFIC_NAME")));
		m_specificName = new JLabel();
		identification.add(m_specificName);
		idPanel.add(identification);

		spaceGroupsPanel.add(groups);
		spaceGroupsPanel.add(idPanel);
		return spaceGroupsPanel;

	}

	/**
	 * Five radio buttons in one group set m_buildOption to 0 through 4. The MD periodic box
	 * checkbox is usable only for the infinite lattice option (3); every other option also clears
	 * it, so a box is never requested for them.
	 */
	private JPanel createBuildPanel() {
		JPanel buildPanel = new JPanel();
		buildPanel.setBorder(new TitledBorder(new EtchedBorder(), ResourceManager.getResource("BUILD")));
		Box buildContents = Box.createVerticalBox();
		buildContents.setBorder(new EmptyBorder(new Insets(5, 10, 5, 10)));
		ButtonGroup buildGroup = new ButtonGroup();

		m_assym = new JRadioButton(ResourceManager.getResource("ASSYMETRIC_ONLY"));
		m_assym.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				m_buildOption = 0;
				// m_buildOption is 0 here, so both calls pass false: the checkbox is cleared and
				// disabled.
				m_createMDPeriodicBox.setSelected(m_buildOption == 3);
				m_createMDPeriodicBox.setEnabled(m_buildOption == 3);
				setDirty(true);
			}
		});

		m_molecule = new JRadioButton(ResourceManager.getResource("MOLECULE"));
		m_molecule.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				m_buildOption = 1;
				m_createMDPeriodicBox.setSelected(m_buildOption == 3);
				m_createMDPeriodicBox.setEnabled(m_buildOption == 3);
				setDirty(true);
			}
		});

		m_crystals = new JRadioButton(ResourceManager.getResource("MOLECULAR_CRYSTALS"));
		m_crystals.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				m_buildOption = 2;
				m_createMDPeriodicBox.setSelected(m_buildOption == 3);
				m_createMDPeriodicBox.setEnabled(m_buildOption == 3);
				setDirty(true);
			}
		});
		m_lattice = new JRadioButton(ResourceManager.getResource("INFINITE_LATTICE"));
		m_lattice.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				m_buildOption = 3;
				// Choosing the lattice option only enables the checkbox and leaves its state as
				// the previous option left it, which is unchecked.
				m_createMDPeriodicBox.setEnabled(m_buildOption == 3);
				setDirty(true);
			}
		});
		m_none = new JRadioButton(ResourceManager.getResource("NONE"));
		m_none.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				m_buildOption = 4;
				m_createMDPeriodicBox.setSelected(m_buildOption == 3);
				m_createMDPeriodicBox.setEnabled(m_buildOption == 3);
				setDirty(true);
			}
		});

		// Starts unchecked and disabled, matching the initial none option.
		m_createMDPeriodicBox = new JCheckBox(ResourceManager.getResource("CREATE_MD_PERIODIC_BOX"), false);
		m_createMDPeriodicBox.setEnabled(false);

		buildContents.add(m_assym);
		buildGroup.add(m_assym);
		buildContents.add(m_molecule);
		buildGroup.add(m_molecule);
		buildContents.add(m_crystals);
		buildGroup.add(m_crystals);
		buildContents.add(m_lattice);
		buildGroup.add(m_lattice);
		buildContents.add(m_none);
		buildGroup.add(m_none);

		buildContents.add(m_createMDPeriodicBox);
		buildPanel.add(buildContents);

		return buildPanel;
	}

	/**
	 * Three rows of from/to fields, one per cell axis, shown with three decimals;
	 * validateBoundaries later requires each to value to exceed its from value.
	 */
	private JPanel createLatticeBoundariesPanel() {
		m_dFromAxisA = new NumberField(FLOATING_POINT_PRECISION_STRING);
		m_dToAxisA = new NumberField(FLOATING_POINT_PRECISION_STRING);
		m_dFromAxisB = new NumberField(FLOATING_POINT_PRECISION_STRING);
		m_dToAxisB = new NumberField(FLOATING_POINT_PRECISION_STRING);
		m_dFromAxisC = new NumberField(FLOATING_POINT_PRECISION_STRING);
		m_dToAxisC = new NumberField(FLOATING_POINT_PRECISION_STRING);

		m_dFromAxisA.setColumns(6);
		m_dToAxisA.setColumns(6);
		m_dFromAxisB.setColumns(6);
		m_dToAxisB.setColumns(6);
		m_dFromAxisC.setColumns(6);
		m_dToAxisC.setColumns(6);

		JPanel boundariesPanel = new JPanel();
		boundariesPanel
				.setBorder(new TitledBorder(new EtchedBorder(), ResourceManager.getResource("LATTICE_BOUNDARIES")));

		GriddedPanel panel = new GriddedPanel(m_standardInsets);
		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		panel.addComponent(m_dFromAxisA, 1, 1, 2, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH);
		panel.addComponent(new JLabel(ResourceManager.getResource("TO")), 1, 3, 1, 1, GridBagConstraints.WEST,
				GridBagConstraints.BOTH);
		panel.addComponent(m_dToAxisA, 1, 4, 2, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH);
		panel.addComponent(new JLabel(ResourceManager.getResource("IN_THE_A_DIRECTION")), 1, 6, 3, 1,
				GridBagConstraints.WEST, GridBagConstraints.BOTH);
		panel.addComponent(m_dFromAxisB, 2, 1, 2, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH);
		panel.addComponent(new JLabel(ResourceManager.getResource("TO")), 2, 3, 1, 1, GridBagConstraints.WEST,
				GridBagConstraints.BOTH);
		panel.addComponent(m_dToAxisB, 2, 4, 2, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH);
		panel.addComponent(new JLabel(ResourceManager.getResource("IN_THE_B_DIRECTION")), 2, 6, 3, 1,
				GridBagConstraints.WEST, GridBagConstraints.BOTH);
		panel.addComponent(m_dFromAxisC, 3, 1, 2, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH);
		panel.addComponent(new JLabel(ResourceManager.getResource("TO")), 3, 3, 1, 1, GridBagConstraints.WEST,
				GridBagConstraints.BOTH);
		panel.addComponent(m_dToAxisC, 3, 4, 2, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH);
		panel.addComponent(new JLabel(ResourceManager.getResource("IN_THE_C_DIRECTION")), 3, 6, 3, 1,
				GridBagConstraints.WEST, GridBagConstraints.BOTH);
		boundariesPanel.add(panel);
		return boundariesPanel;
	}

	/**
	 * Builds the cell edge and angle fields, shown with up to six decimals, next to a diagram
	 * image; the crystal system decides later which of these fields stay editable.
	 */
	private JPanel createCellParametersPanel() {
		m_dCellAlpha = new NumberField(DIMENSION_PRECISION_STRING);
		m_dCellBeta = new NumberField(DIMENSION_PRECISION_STRING);
		m_dCellGamma = new NumberField(DIMENSION_PRECISION_STRING);
		m_dCellA = new NumberField(DIMENSION_PRECISION_STRING);
		m_dCellB = new NumberField(DIMENSION_PRECISION_STRING);
		m_dCellC = new NumberField(DIMENSION_PRECISION_STRING);

		m_dCellAlpha.setColumns(6);
		m_dCellBeta.setColumns(6);
		m_dCellGamma.setColumns(6);
		m_dCellA.setColumns(6);
		m_dCellB.setColumns(6);
		m_dCellC.setColumns(6);

		JPanel anglesPanel = new JPanel(new GridLayout(2, 1));
		anglesPanel.setBorder(new TitledBorder(new EtchedBorder(), ResourceManager.getResource("ANGLES")));

		JPanel imagePanel = new JPanel();

		imagePanel.setBorder(new BevelBorder(BevelBorder.LOWERED));
		imagePanel.setBackground(Color.WHITE);
		JLabel angleDiagram = new JLabel(IconUtil.loadImage("Axes.gif"), SwingConstants.CENTER);
		imagePanel.add(angleDiagram);

		JPanel defaultParameters = new JPanel(new GridLayout(1, 2, 10, 10));
		defaultParameters.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		GriddedPanel angles = new GriddedPanel(m_standardInsets);
		angles.addComponent(new JLabel(ResourceManager.getResource("ALPHA") + "="), 1, 1, 1, 1, GridBagConstraints.WEST,
				GridBagConstraints.BOTH);
		angles.addComponent(m_dCellAlpha, 1, 2, 2, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH);
		angles.addComponent(new JLabel(ResourceManager.getResource("DEGREE")), 1, 4, 1, 1, GridBagConstraints.WEST,
				GridBagConstraints.BOTH);

		angles.addComponent(new JLabel(ResourceManager.getResource("BETA") + "="), 2, 1, 1, 1, GridBagConstraints.WEST,
				GridBagConstraints.BOTH);
		angles.addComponent(m_dCellBeta, 2, 2, 2, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH);
		angles.addComponent(new JLabel(ResourceManager.getResource("DEGREE")), 2, 4, 1, 1, GridBagConstraints.WEST,
				GridBagConstraints.BOTH);

		angles.addComponent(new JLabel(ResourceManager.getResource("GAMMA") + "="), 3, 1, 1, 1, GridBagConstraints.WEST,
				GridBagConstraints.BOTH);
		angles.addComponent(m_dCellGamma, 3, 2, 2, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH);
		angles.addComponent(new JLabel(ResourceManager.getResource("DEGREE")), 3, 4, 1, 1, GridBagConstraints.WEST,
				GridBagConstraints.BOTH);

		GriddedPanel distances = new GriddedPanel(m_standardInsets);
		distances.addComponent(new JLabel(ResourceManager.getResource("A")), 1, 3, 1, 1, GridBagConstraints.WEST,
				GridBagConstraints.BOTH);
		distances.addComponent(m_dCellA, 1, 4, 2, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH);
		distances.addComponent(new JLabel(ResourceManager.getResource("ANGSTROM_LABEL")), 1, 6, 1, 1,
				GridBagConstraints.WEST, GridBagConstraints.BOTH);
		distances.addComponent(new JLabel(ResourceManager.getResource("B")), 2, 3, 1, 1, GridBagConstraints.WEST,
				GridBagConstraints.BOTH);
		distances.addComponent(m_dCellB, 2, 4, 2, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH);
		distances.addComponent(new JLabel(ResourceManager.getResource("ANGSTROM_LABEL")), 2, 6, 1, 1,
				GridBagConstraints.WEST, GridBagConstraints.BOTH);
		distances.addComponent(new JLabel(ResourceManager.getResource("C")), 3, 3, 1, 1, GridBagConstraints.WEST,
				GridBagConstraints.BOTH);
		distances.addComponent(m_dCellC, 3, 4, 2, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH);
		distances.addComponent(new JLabel(ResourceManager.getResource("ANGSTROM_LABEL")), 3, 6, 1, 1,
				GridBagConstraints.WEST, GridBagConstraints.BOTH);

		defaultParameters.add(angles);
		defaultParameters.add(distances);
		anglesPanel.add(imagePanel);
		anglesPanel.add(defaultParameters);

		return anglesPanel;
	}

	/**
	 * Seeds the cell from the atoms' bounding box: each edge is the extent along one axis, and a
	 * zero or negative extent becomes 1.0. For example, atoms spanning x from 0 to 3.2 in a flat
	 * molecule give a = 3.2 and c = 1.0, and no atoms give 1.0 for all three. Angles become 90 and
	 * each lattice range becomes 0 to 1.
	 */
	private void setDefaultValues() {
		BoundingBox box = new BoundingBox(new double[] { 0.0, 0.0, 0.0 }, new double[] { 0.0, 0.0, 0.0 });

		if (m_atoms.size() > 0) {
			box = m_atoms.calcBoundingBox(false);
		}

		double[] topright = box.getMax();
		double[] bottomleft = box.getMin();
		double xdif = topright[0] - bottomleft[0];
		double ydif = topright[1] - bottomleft[1];
		double zdif = topright[2] - bottomleft[2];

		if (xdif <= 0.0)
			xdif = 1.0;
		if (ydif <= 0.0)
			ydif = 1.0;
		if (zdif <= 0.0)
			zdif = 1.0;
		m_dCellA.setText(Double.toString(xdif));
		m_dCellAlpha.setText("90.0");
		m_dCellB.setText(Double.toString(ydif));
		m_dCellBeta.setText("90.0");
		m_dCellC.setText(Double.toString(zdif));
		m_dCellGamma.setText("90.0");
		m_dFromAxisA.setText("0.0");
		m_dFromAxisB.setText("0.0");
		m_dFromAxisC.setText("0.0");
		m_dToAxisA.setText("1.0");
		m_dToAxisB.setText("1.0");
		m_dToAxisC.setText("1.0");
	}

	/**
	 * Fills the group combo with the name list's values, sorted by their natural order. Its
	 * listener refills the descriptors, enabling the combo and selecting the first entry when
	 * there are any and disabling it otherwise. It then shows the family's name, the absolute
	 * value of its id (so -5 shows as 5), its crystal system and its specific name, and applies
	 * the angle rules.
	 */
	private void loadGroupTypes() {
		HashMap groups = SpaceGroupUtils.getInstance().cpu_GetSpaceGroupNameList();

		Collection values = groups.values();
		List valueList = new ArrayList(values);
		Collections.sort(valueList);
		m_groupTypes = new JComboBox(valueList.toArray());
		m_groupTypes.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setDirty(true);
				m_descriptors.removeAllItems();

				SpaceGroupFamily tmpGroup = (SpaceGroupFamily) m_groupTypes.getSelectedItem();

				if (tmpGroup.getDescriptors() != null && tmpGroup.getDescriptors().size() > 0) {
					List l = tmpGroup.getDescriptors();
					Iterator li = l.iterator();

					while (li.hasNext()) {
						m_descriptors.addItem(li.next());
					}

					m_descriptors.setEnabled(true);
					// Selecting the first descriptor fires the descriptor listener before the
					// labels below are updated, so setAngleDisplayValues runs again once
					// m_crystalSystem holds the new text.
					m_descriptors.setSelectedIndex(0);
				} else {
					m_descriptors.setEnabled(false);
				}
				m_groupName.setText(tmpGroup.getName());
				m_number.setText("" + Math.abs(tmpGroup.getId()));
				m_crystalSystem.setText(SpaceGroupUtils.getInstance().cpu_GetCrystalSystem(tmpGroup.getId()));
				m_specificName.setText(tmpGroup.getSpecificName());
				setAngleDisplayValues();

			}

		});
	}

	private void updateMultiplier(SampleProperty sp) {
		double mult = Double.parseDouble(m_multiplier.getSelectedItem().toString());

		for (int i = 0; i < sp.size(); i++) {

			Double val = sp.get(i).getAsDouble();
			double newVal = val * mult;
			sp.put(i, newVal);
		}

	}

	/**
	 * Builds the multiplier row, the atoms sheet restricted to the preferred fractional columns,
	 * and a Redefine All button; the multiplier starts at the value stored in the build settings.
	 */
	private Box createFractionalCoordsTab() {
		Box coords = Box.createVerticalBox();

		Box mult = Box.createHorizontalBox();

		mult.add(Box.createHorizontalGlue());
		mult.add(new JLabel(ResourceManager.getResource("MULTIPLIER")));
		m_multiplier = new CACheComboBox(ResourceManager.getResource("MULTIPLIERS"));

		m_multiplier.setMaximumSize(new Dimension(450, 22));

		mult.add(Box.createHorizontalStrut(3));
		mult.add(m_multiplier);

		m_multiplier.setSelectedItem(Double.toString(m_pBuildSettings.m_dMultiplier));

		m_multiplier.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// Only action events that carry modifier flags mark the dialog dirty; the
				// multiplier's value is read when a build runs.
				if (e.getModifiers() != 0) {
					setDirty(true);
				}

			}
		});

		mult.add(Box.createHorizontalGlue());
		JPanel table = new JPanel();
		loadPreferredColumns();
		TableCellRenderer cellRenderer = new DefaultTableCellRenderer();
		JLabel jl = (JLabel) cellRenderer.getTableCellRendererComponent(new JTable(), null, false, false, 0, 0);
		jl.setHorizontalAlignment(JLabel.CENTER);
		// Column model that drops every column whose header is not a preferred-column key. Each
		// kept column gets a header from "property_" plus its name, a multi-line header renderer,
		// a minimum width of 65, a text editor and right-aligned cells, except that "sym" keeps
		// the renderer's default alignment.
		TableColumnModel fractionalCoordsModel = new DefaultTableColumnModel() {
			public void addColumn(TableColumn tc) {
				String propertyName = (String) tc.getHeaderValue();
				if (m_preferredColumns.get(propertyName) == null) {
					return; // ignore these columns.. only add ones that
					// match the preferred list.
				}
				String headerVal = ResourceManager.getResource("property_" + propertyName);
				tc.setHeaderValue(headerVal);

				TableCellRenderer mlr = new MultiLineHeaderRenderer((SelectableColumn) tc);

				tc.setHeaderRenderer(mlr);

				int finalLength = 65; // default

				tc.setMinWidth(finalLength);

				TextCellRenderer tcr = new TextCellRenderer(finalLength);
				tc.setCellRenderer(tcr);

				if (!propertyName.equals("sym")) {
					tcr.setHorizontalAlignment(SwingConstants.RIGHT);
				}
				CACheCellEditor cce = new CACheCellEditor(new JTextField(), true);
				tc.setCellEditor(cce);
				super.addColumn(tc);

			}
		};

		// Must come before the sheet is created so that fractional_X, fractional_Y and
		// fractional_Z exist on the atoms part and hold the scaled values when the sheet builds
		// its columns.
		updateFractionalCoordsFromAtomArray();
		SamplePart atoms = m_cs.getSamplePart(DataDictionary.ATOMID);
		m_atomSheet = new AtomsSamplePartSheet(atoms, fractionalCoordsModel, m_parentWindow);

		// The sheet is registered here and unregistered in dispose; both places must change
		// together.
		m_parentWindow.getDocument().getChemSampSharedContainer().addChemSampSharedContainerListener(
				m_atomSheet);
		m_atomSheet.setEnterActionEqualToTabAction();
		m_atomSheet.setUndoAction(CACheUndoAction.getInstance());
		// Standard workbook edit actions are bound to the sheet; paste and select-all use the
		// subclasses below for their extra steps.
		m_atomSheet.setCopyAction(new WBEditCopyAction(m_parentWindow, m_atomSheet,
				m_multiplier, "EDIT_COPY", null, null, "EDIT_COPY_TOOLTIP", 'C'));
		m_atomSheet.setCutAction(new WBEditCutAction(m_parentWindow,
				m_atomSheet, m_multiplier, "EDIT_CUT", null, null, "EDIT_CUT_TOOLTIP", 'X'));
		m_atomSheet.setPasteAction(new MyPasteAction(m_parentWindow,
				m_atomSheet, "EDIT_PASTE", null, null, "EDIT_PASTE_TOOLTIP", 'V'));
		m_atomSheet.setDeleteAction(new WBEditDeleteAction(m_parentWindow,
				m_atomSheet, "EDIT_CLEAR", null, null, "EDIT_CLEAR_TOOLTIP"));
		m_atomSheet.setSelectAllAction(new MySelectAllAction(m_parentWindow, m_atomSheet, "EDIT_SELECTALL",
				"EDIT_SELECTALL_TOOLTIP", 'A'));
		// Edits in the atoms table reach this listener, which links the edited atoms to the
		// crystal part.
		m_listener = new FractionalCoordsListener();
		m_atoms.addTableModelListener(m_listener);

		JScrollPane aScrollPane = m_atomSheet.getScrollPane();
		aScrollPane.setPreferredSize(new Dimension(455, 300));
		table.add(aScrollPane, BorderLayout.CENTER);
		Box bottom = Box.createHorizontalBox();
		bottom.add(Box.createHorizontalGlue());
		JButton redefine = new JButton(ResourceManager.getResource("REDEFINE_ALL"));
		redefine.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Fires a cell-updated event on column 0 for every row except the sheet's last, so
				// the listener connects each of those atoms to the crystal part.
				int nRowCount = m_atomSheet.getRowCount() - 1;
				for (int i = 0; i < nRowCount; i++) {
					m_atoms.fireTableCellUpdated(i, m_atomSheet.convertColumnIndexToModel(0));
				}
			}
		});

		bottom.add(redefine);
		bottom.add(Box.createHorizontalGlue());
		bottom.setBorder(new EmptyBorder(new Insets(0, 10, 10, 10)));
		coords.add(mult, BorderLayout.NORTH);
		coords.add(table, BorderLayout.CENTER);
		coords.add(bottom, BorderLayout.SOUTH);
		return coords;
	}

	/**
	 * Paste that afterwards strips a parenthesised suffix from each symbol in column 0 and fires a
	 * cell update for every row except the last, so pasted atoms are also connected to the crystal
	 * part.
	 */
	class MyPasteAction extends WBEditPasteAction {
		private SamplePartSheet m_myActiveTable;

		public MyPasteAction(Workspace3DChildWindow parentWindow, SamplePartSheet table, String labelKey,
				String iconName, String iconPressedName, String tooltipKey, char accelerator) {
			super(parentWindow, table, labelKey, iconName, iconPressedName, tooltipKey, accelerator);
			m_myActiveTable = table;
		}

		public void actionPerformed(ActionEvent e) {
			super.actionPerformed(e);
			int nRowCount = m_myActiveTable.getRowCount() - 1;
			for (int i = 0; i < nRowCount; i++) {
				String symbol = (String) m_myActiveTable.getValueAt(i, 0);

				if (symbol.indexOf('(') > -1) {
					// The greedy pattern removes everything from the first "(" to the last ")", so
					// "C(1)" becomes "C" and "N(a)(b)" becomes "N".
					symbol = symbol.replaceAll("\\(.*\\)", "");
					m_myActiveTable.setValueAt(symbol, i, 0);
				}

				m_atoms.fireTableCellUpdated(i, m_myActiveTable.convertColumnIndexToModel(0));
			}
		}
	}

	/**
	 * Select-all that, after the base action, also selects every cell of this sheet.
	 */
	class MySelectAllAction extends WBEditSelectAllAction {
		private SamplePartSheet m_myActiveTable;

		public MySelectAllAction(Workspace3DChildWindow parentWindow, SamplePartSheet table, String labelKey,
				String tooltipKey, char accelerator) {
			super(parentWindow, labelKey, tooltipKey, accelerator);
			m_myActiveTable = table;
		}

		public void actionPerformed(ActionEvent e) {
			super.actionPerformed(e);
			m_myActiveTable.selectAll();
		}
	}

	/**
	 * Splits the comma-separated key list without trimming and stores each key under its resolved
	 * text; for keys "x,y" the map becomes {text(x) -> "x", text(y) -> "y"}, and a space after a
	 * comma stays part of the key.
	 */
	private void loadPreferredColumns() {
		String preferredColumns = ResourceManager.getResource("FRACTIONAL_COORDINATES_COLUMNS");
		StringTokenizer colList = new StringTokenizer(preferredColumns, ",");
		String targetCol = null;
		String colName = null;

		while (colList.hasMoreTokens()) {

			targetCol = colList.nextToken();
			colName = ResourceManager.getResource(targetCol);

			m_preferredColumns.put(colName, targetCol);
		}
	}

	public static void main(String[] args) {
	}

	/**
	 * Checks run in the order boundaries, angles, atoms and stop at the first failure, which has
	 * already shown its message and focused the field.
	 */
	private boolean validateInput() {
		return (validateBoundaries() && validateAngles() && validateAtoms());
	}

	/**
	 * An empty atoms table cannot be built, so it is rejected.
	 */
	private boolean validateAtoms() {
		if (m_atoms.size() == 0) {
			JOptionPane.showMessageDialog(this, "The number of atoms must be greater than 0",
					ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}
	
	/**
	 * Parses the six cell fields as floats, skipping B or C when they show "a" and beta or gamma
	 * when they show the localized alpha text. parseStatus counts the fields parsed so far, so
	 * when one throws it names the failing field: with A valid and B typed as "x", the status is 1
	 * and the catch focuses B.
	 */
	private boolean validateAngles() {
		float cellA = 0.0f;
		float cellB = 0.0f;
		float cellC = 0.0f;
		float cellAlpha = 0.0f;
		float cellBeta = 0.0f;
		float cellGamma = 0.0f;
		int parseStatus = 0;
		String tmp = null;

		try {
			cellA = Float.parseFloat(m_dCellA.getText());
			parseStatus++;

			tmp = m_dCellB.getText();

			if (!tmp.equals("a"))
				cellB = Float.parseFloat(m_dCellB.getText());
			parseStatus++;

			tmp = m_dCellC.getText();

			if (!tmp.equals("a"))
				cellC = Float.parseFloat(m_dCellC.getText());
			parseStatus++;

			cellAlpha = Float.parseFloat(m_dCellAlpha.getText());
			parseStatus++;

			tmp = m_dCellBeta.getText();

			if (!tmp.equals(ResourceManager.getResource("ALPHA"))) // equals alpha
				cellBeta = Float.parseFloat(m_dCellBeta.getText());
			parseStatus++;

			tmp = m_dCellGamma.getText();

			if (!tmp.equals(ResourceManager.getResource("ALPHA"))) // equals alpha
				cellGamma = Float.parseFloat(m_dCellGamma.getText());

		} catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(this, ResourceManager.getResource("ENTER_NUMBER"),
					ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);

			switch (parseStatus) {
			case 0:
				m_dCellA.selectAll();
				m_dCellA.grabFocus();
				break;
			case 1:
				m_dCellB.selectAll();
				m_dCellB.grabFocus();
				break;
			case 2:
				m_dCellC.selectAll();
				m_dCellC.grabFocus();
				break;
			case 3:
				m_dCellAlpha.selectAll();
				m_dCellAlpha.grabFocus();
				break;
			case 4:
				m_dCellBeta.selectAll();
				m_dCellBeta.grabFocus();
				break;
			case 5:
				m_dCellGamma.selectAll();
				m_dCellGamma.grabFocus();
				break;
			default:
				break;
			}
			return false;
		}

		// The edge bounds apply whatever the message says: a value above MAX_CELL_AXIS is also
		// rejected here.
		if (cellA < MIN_CELL_AXIS || cellA > MAX_CELL_AXIS) {
			JOptionPane.showMessageDialog(this, "The lattice boundary \"a\" must be greater than 0.",
					ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
			m_dCellA.selectAll();
			m_dCellA.grabFocus();
			return false;
		}

		tmp = m_dCellB.getText();

		// A B field locked to "a" takes a's value straight into the settings instead of being
		// range-checked; C below is handled the same way.
		if (tmp.equals("a")) {
			m_pBuildSettings.m_dCellB = Util.parseDouble(m_dCellA.getText());
		} else if (cellB < MIN_CELL_AXIS || cellB > MAX_CELL_AXIS) {

			JOptionPane.showMessageDialog(this, "The lattice boundary \"b\" must be greater than 0.",
					ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
			m_dCellB.selectAll();
			m_dCellB.grabFocus();
			return false;
		}

		tmp = m_dCellC.getText();

		if (tmp.equals("a")) {
			m_pBuildSettings.m_dCellC = Util.parseDouble(m_dCellA.getText());
		} else if (cellC < MIN_CELL_AXIS || cellC > MAX_CELL_AXIS) {

			JOptionPane.showMessageDialog(this, "The lattice boundary \"c\" must be greater than 0.",
					ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
			m_dCellC.selectAll();
			m_dCellC.grabFocus();
			return false;
		}

		// 0 fails and 180 passes; 180.5 fails.
		if (cellAlpha <= MIN_CELL_ANGLE || cellAlpha > MAX_CELL_ANGLE) {
			JOptionPane.showMessageDialog(this, ResourceManager.getResource("INVALID_ANGLE"),
					ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);

			m_dCellAlpha.selectAll();
			m_dCellAlpha.grabFocus();
			return false;
		}

		tmp = m_dCellBeta.getText();

		// Unlike the edges, the alpha placeholder in beta or gamma is replaced in the field text
		// itself, so updateBuildSettings later parses a number.
		if (tmp.equals(ResourceManager.getResource("ALPHA"))) {
			m_dCellBeta.setText(m_dCellAlpha.getText());
		} else if (cellBeta <= MIN_CELL_ANGLE || cellBeta > MAX_CELL_ANGLE) {

			JOptionPane.showMessageDialog(this, ResourceManager.getResource("INVALID_ANGLE"),
					ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
			m_dCellBeta.selectAll();
			m_dCellBeta.grabFocus();
			return false;
		}

		tmp = m_dCellGamma.getText();

		if (tmp.equals(ResourceManager.getResource("ALPHA"))) {
			m_dCellGamma.setText(m_dCellAlpha.getText());
		} else if (cellGamma <= MIN_CELL_ANGLE || cellGamma > MAX_CELL_ANGLE) {
			JOptionPane.showMessageDialog(this, ResourceManager.getResource("INVALID_ANGLE"),
					ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
			m_dCellGamma.selectAll();
			m_dCellGamma.grabFocus();
			return false;
		}

		return true;
	}

	/**
	 * Parses the six boundary fields in the order fromA, toA, fromB, toB, fromC, toC, using the
	 * same parseStatus scheme to focus the field that failed. It then requires to > from on each
	 * axis: from 0 to 0 fails and focuses the to field, from 0 to 1 passes.
	 */
	private boolean validateBoundaries() {
		float fromA = 0.0f;
		float toA = 0.0f;
		float fromB = 0.0f;
		float toB = 0.0f;
		float fromC = 0.0f;
		float toC = 0.0f;
		int parseStatus = 0;

		try {
			fromA = Float.parseFloat(m_dFromAxisA.getText());
			parseStatus++;
			toA = Float.parseFloat(m_dToAxisA.getText());
			parseStatus++;
			fromB = Float.parseFloat(m_dFromAxisB.getText());
			parseStatus++;
			toB = Float.parseFloat(m_dToAxisB.getText());
			parseStatus++;
			fromC = Float.parseFloat(m_dFromAxisC.getText());
			parseStatus++;
			toC = Float.parseFloat(m_dToAxisC.getText());

		} catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(this, ResourceManager.getResource("ENTER_NUMBER"),
					ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);

			switch (parseStatus) {
			case 0:
				m_dFromAxisA.selectAll();
				m_dFromAxisA.grabFocus();
				break;
			case 1:
				m_dToAxisA.selectAll();
				m_dToAxisA.grabFocus();
				break;
			case 2:
				m_dFromAxisB.selectAll();
				m_dFromAxisB.grabFocus();
				break;
			case 3:
				m_dToAxisB.selectAll();
				m_dToAxisB.grabFocus();
				break;
			case 4:
				m_dFromAxisC.selectAll();
				m_dFromAxisC.grabFocus();
				break;
			case 5:
				m_dToAxisC.selectAll();
				m_dToAxisC.grabFocus();
				break;
			default:
				break;
			}
			return false;
		}

		if (toA <= fromA) {
			JOptionPane.showMessageDialog(this, ResourceManager.getResource("LATTICE_BOUNDARY_INVALID_FROM_VALUE"),
					ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
			m_dToAxisA.selectAll();
			m_dToAxisA.grabFocus();
			return false;
		}

		if (toB <= fromB) {
			JOptionPane.showMessageDialog(this, ResourceManager.getResource("LATTICE_BOUNDARY_INVALID_FROM_VALUE"),
					ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
			m_dToAxisB.selectAll();
			m_dToAxisB.grabFocus();
			return false;
		}

		if (toC <= fromC) {
			JOptionPane.showMessageDialog(this, ResourceManager.getResource("LATTICE_BOUNDARY_INVALID_FROM_VALUE"),
					ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
			m_dToAxisC.selectAll();
			m_dToAxisC.grabFocus();
			return false;
		}
		return true;
	}

	private boolean updateTransformMatrices() {

		int err;

		double cosAlpha = Math.cos((Double) m_dCellAlpha.getNumber() * Math.PI / 180.0);
		double cosBeta = Math.cos((Double) m_dCellBeta.getNumber() * Math.PI / 180.0);
		double cosGamma = Math.cos((Double) m_dCellGamma.getNumber() * Math.PI / 180.0);
		double sinGamma = Math.sin((Double) m_dCellGamma.getNumber() * Math.PI / 180.0);

		// W is the volume factor of a cell with unit edge lengths
		double W = 1.0 - cosAlpha * cosAlpha - cosBeta * cosBeta - cosGamma * cosGamma
				+ 2.0 * cosAlpha * cosBeta * cosGamma;
		W = Math.sqrt(Math.abs(W));

		double[] row0a = m_TransformCartesian[0];
		double[] row0b = m_TransformCartesian[0];
		double[] row0c = m_TransformCartesian[0];
		double[] row1a = m_TransformCartesian[1];
		double[] row1b = m_TransformCartesian[1];
		m_TransformCartesian[2][3] = 0.0;
		row1b[3] = 0.0;
		row1a[2] = 0.0;
		row0c[3] = 0.0;
		row0b[2] = 0.0;
		row0a[1] = 0.0;

		double[] row3a = m_TransformCartesian[3];
		double[] row3b = m_TransformCartesian[3];
		m_TransformCartesian[3][2] = 0.0;
		row3b[1] = 0.0;
		row3a[0] = 0.0;
		m_TransformCartesian[3][3] = 1.0;
		m_TransformCartesian[0][0] = (Double) m_dCellA.getNumber();
		m_TransformCartesian[1][0] = (Double) m_dCellB.getNumber() * cosGamma;
		m_TransformCartesian[1][1] = (Double) m_dCellB.getNumber() * sinGamma;
		m_TransformCartesian[2][0] = (Double) m_dCellC.getNumber() * cosBeta;
		m_TransformCartesian[2][1] = (Double) m_dCellC.getNumber() * (cosAlpha - cosBeta * cosGamma) / sinGamma;
		m_TransformCartesian[2][2] = (Double) m_dCellC.getNumber() * W / sinGamma;

		err = Cmu.invert4by4(m_TransformCartesian, m_TransformFractional);

		return err >= 0;
	}

	/**
	 * First resolves any placeholders ("a" in B or C becomes A's text, the alpha text in beta or
	 * gamma becomes alpha's text) so that leaving a system never strands a placeholder. It then
	 * matches the crystal system label exactly, enabling free fields and writing and locking fixed
	 * ones; unmatched text leaves every field enabled.
	 */
	private void setAngleDisplayValues() {
		String tmp = null;

		tmp = m_dCellB.getText();

		if (tmp.equals("a")) {
			m_dCellB.setText(m_dCellA.getText());
		}
		tmp = m_dCellC.getText();

		if (tmp.equals("a")) {
			m_dCellC.setText(m_dCellA.getText());
		}
		tmp = m_dCellBeta.getText();

		if (tmp.equals(ResourceManager.getResource("ALPHA"))) // equals alpha
		{
			m_dCellBeta.setText(m_dCellAlpha.getText());
		}
		tmp = m_dCellGamma.getText();

		if (tmp.equals(ResourceManager.getResource("ALPHA"))) // equals alpha
		{
			m_dCellGamma.setText(m_dCellAlpha.getText());
		}

		String descriptor = (String) m_descriptors.getSelectedItem();
		String crystalSystem = m_crystalSystem.getText();
		// The match is on the exact label text from cpu_GetCrystalSystem, so a change in spelling
		// or trailing spaces falls through to the all-enabled default.
		if (crystalSystem.equals("Oblique")) {
			m_dCellA.setEnabled(true);
			m_dCellB.setEnabled(true);
			m_dCellC.setEnabled(true);
			m_dCellAlpha.setEnabled(true);
			m_dCellBeta.setEnabled(true);
			m_dCellGamma.setEnabled(true);
		}else if (crystalSystem.equals("Rectangular")) {
			m_dCellA.setEnabled(true);
			m_dCellB.setEnabled(true);
			m_dCellC.setEnabled(true);
			m_dCellAlpha.setEnabled(true);
			m_dCellBeta.setEnabled(true);
			m_dCellGamma.setText("90.0");
			m_dCellGamma.setEnabled(false);
		}else if (crystalSystem.equals("Square")) {
			m_dCellA.setEnabled(true);
			m_dCellB.setText("a");
			m_dCellB.setEnabled(false);
			m_dCellC.setEnabled(true);
			m_dCellAlpha.setEnabled(true);
			m_dCellBeta.setEnabled(true);
			m_dCellGamma.setText("90.0");
			m_dCellGamma.setEnabled(false);
		} else if (crystalSystem.equals("Hexagonal ")) // trailing space: two-dimensional hexagonal system
		{
			m_dCellA.setEnabled(true);
			m_dCellB.setText("a");
			m_dCellB.setEnabled(false);
			m_dCellC.setEnabled(true);
			m_dCellAlpha.setEnabled(true);
			m_dCellBeta.setEnabled(true);
			m_dCellGamma.setText("120.0");
			m_dCellGamma.setEnabled(false);
		} else if (crystalSystem.equals("Triclinic")) {
			m_dCellA.setEnabled(true);
			m_dCellB.setEnabled(true);
			m_dCellC.setEnabled(true);
			m_dCellAlpha.setEnabled(true);
			m_dCellBeta.setEnabled(true);
			m_dCellGamma.setEnabled(true);
		} else if (crystalSystem.equals("Monoclinic")) {
			m_dCellA.setEnabled(true);
			m_dCellB.setEnabled(true);
			m_dCellC.setEnabled(true);
			m_dCellAlpha.setText("90.0");
			m_dCellAlpha.setEnabled(false);

			// A descriptor containing "UNIQUE AXIS c" frees gamma and fixes beta at 90; any other
			// or missing descriptor frees beta and fixes gamma at 90, while alpha is fixed at 90
			// in both cases.
			if (descriptor != null && descriptor.contains("UNIQUE AXIS c")) {
				m_dCellBeta.setText("90.0");
				m_dCellBeta.setEnabled(false);
				m_dCellGamma.setEnabled(true);
			} else {
				m_dCellBeta.setEnabled(true);
				m_dCellGamma.setText("90.0");
				m_dCellGamma.setEnabled(false);
			}
		} else if (crystalSystem.equals("Orthorhombic")) {
			m_dCellA.setEnabled(true);
			m_dCellB.setEnabled(true);
			m_dCellC.setEnabled(true);
			m_dCellAlpha.setText("90.0");
			m_dCellAlpha.setEnabled(false);
			m_dCellBeta.setText("90.0");
			m_dCellBeta.setEnabled(false);
			m_dCellGamma.setText("90.0");
			m_dCellGamma.setEnabled(false);
		} else if (crystalSystem.equals("Tetragonal")) {
			m_dCellA.setEnabled(true);
			m_dCellB.setText("a");
			m_dCellB.setEnabled(false);
			m_dCellC.setEnabled(true);
			m_dCellAlpha.setText("90.0");
			m_dCellAlpha.setEnabled(false);
			m_dCellBeta.setText("90.0");
			m_dCellBeta.setEnabled(false);
			m_dCellGamma.setText("90.0");
			m_dCellGamma.setEnabled(false);
		} else if (crystalSystem.equals("Trigonal")) {
			// Rhombohedral axes give a = b = c with all three angles tied to alpha; otherwise a
			// trigonal group uses a = b with angles 90, 90, 120.
			if (descriptor != null && descriptor.equals("RHOMBOHEDRAL AXES")) {
				m_dCellA.setEnabled(true);

				m_dCellB.setText("a");
				m_dCellB.setEnabled(false);

				m_dCellC.setText("a");
				m_dCellC.setEnabled(false);

				m_dCellAlpha.setEnabled(true);

				m_dCellBeta.setText(ResourceManager.getResource("ALPHA"));
				m_dCellBeta.setEnabled(false);

				m_dCellGamma.setText(ResourceManager.getResource("ALPHA"));
				m_dCellGamma.setEnabled(false);

			} else {
				m_dCellA.setEnabled(true);

				m_dCellB.setText("a");
				m_dCellB.setEnabled(false);

				m_dCellC.setEnabled(true);

				m_dCellAlpha.setText("90.0");
				m_dCellAlpha.setEnabled(false);

				m_dCellBeta.setText("90.0");
				m_dCellBeta.setEnabled(false);

				m_dCellGamma.setText("120.0");
				m_dCellGamma.setEnabled(false);
			}
		} else if (crystalSystem.equals("Hexagonal"))
		{
			m_dCellA.setEnabled(true);
			m_dCellB.setText("a");
			m_dCellB.setEnabled(false);
			m_dCellC.setEnabled(true);
			m_dCellAlpha.setText("90.0");
			m_dCellAlpha.setEnabled(false);
			m_dCellBeta.setText("90.0");
			m_dCellBeta.setEnabled(false);
			m_dCellGamma.setText("120.0");
			m_dCellGamma.setEnabled(false);
		} else if (crystalSystem.equals("Cubic")) {
			m_dCellA.setEnabled(true);
			m_dCellB.setText("a");
			m_dCellB.setEnabled(false);
			m_dCellC.setText("a");
			m_dCellC.setEnabled(false);
			m_dCellAlpha.setText("90.0");
			m_dCellAlpha.setEnabled(false);
			m_dCellBeta.setText("90.0");
			m_dCellBeta.setEnabled(false);
			m_dCellGamma.setText("90.0");
			m_dCellGamma.setEnabled(false);
		} else {
			m_dCellA.setEnabled(true);
			m_dCellB.setEnabled(true);
			m_dCellC.setEnabled(true);
			m_dCellAlpha.setEnabled(true);
			m_dCellBeta.setEnabled(true);
			m_dCellGamma.setEnabled(true);
		}
	}

	/**
	 * Makes sure every crystal property exists, throwing CACheException as soon as one cannot be
	 * made, and then loads stored values into the build settings. It recomputes the transforms
	 * from the loaded cell and loads or seeds the lattice ranges before preparing the fractional
	 * array. It returns true whenever it does not throw.
	 */
	private boolean getMoleculeInformation() {
		if (g_CrystalID == null) {
			throw new CACheException("Could not make new crystal sample part.");
		}

		g_LatticeBoxID = (DoubleProperty) g_CrystalID.getOrMakeProperty("lattice_box_edges");

		if (g_LatticeBoxID == null) {
			throw new CACheException("Could not make new lattice_box_edges property.");
		}

		g_UnitCellID = (DoubleProperty) g_CrystalID.getOrMakeProperty("unit_cell_edges");

		if (g_UnitCellID == null) {
			throw new CACheException("Could not make new unit_cell_edges property.");
		}

		g_AsyEdgeID = (DoubleProperty) g_CrystalID.getOrMakeProperty("asymmetric_edges");

		if (g_AsyEdgeID == null) {
			throw new CACheException("Could not make new asymmetric_edges property.");
		}

		g_SpaceGroupID = g_CrystalID.getOrMakeProperty("Space-Group");

		if (g_SpaceGroupID == null) {
			throw new CACheException("Could not make new Space-Group property.");
		}

		g_DescriptorID = g_CrystalID.getOrMakeProperty("Descriptor");

		if (g_DescriptorID == null) {
			throw new CACheException("Could not make new Descriptor property.");
		}

		SampleProperty CellChoiceID = g_CrystalID.getOrMakeProperty("CellChoice");

		if (CellChoiceID == null) {
			throw new CACheException("Could not make new CellChoice property.");
		}

		SampleProperty OriginChoiceID = g_CrystalID.getOrMakeProperty("OriginChoice");

		if (OriginChoiceID == null) {
			throw new CACheException("Could not make new OriginChoice property.");
		}

		SampleProperty AxisID = g_CrystalID.getOrMakeProperty("Axis");

		if (AxisID == null) {
			throw new CACheException("Could not make new Axis property.");
		}

		SampleProperty CellMultiplierID = g_CrystalID.getOrMakeProperty("CellMultiplier");

		if (CellMultiplierID == null) {
			throw new CACheException("Could not make new CellMultiplier property.");
		}

		g_LatticeRangeID = (DoubleProperty) g_CrystalID.getOrMakeProperty("LatticeRange");

		if (g_LatticeRangeID == null) {
			throw new CACheException("Could not make new LatticeRange property.");
		}

		g_AxisAID = g_CrystalID.getOrMakeProperty("a");

		if (g_AxisAID == null) {
			throw new CACheException("Could not make new a property.");
		}

		g_AxisBID = g_CrystalID.getOrMakeProperty("b");

		if (g_AxisBID == null) {
			throw new CACheException("Could not make new b property.");
		}

		g_AxisCID = g_CrystalID.getOrMakeProperty("c");

		if (g_AxisCID == null) {
			throw new CACheException("Could not make new c property.");
		}

		g_AlphaID = g_CrystalID.getOrMakeProperty("alpha");

		if (g_AlphaID == null) {
			throw new CACheException("Could not make new alpha property.");
		}

		g_BetaID = g_CrystalID.getOrMakeProperty("beta");

		if (g_BetaID == null) {
			throw new CACheException("Could not make new beta property.");
		}

		g_GammaID = g_CrystalID.getOrMakeProperty("gamma");

		if (g_GammaID == null) {
			throw new CACheException("Could not make new gamma property.");
		}

		SampleProperty xyzID = g_CrystalID.getOrMakeProperty("xyz_coordinates");

		if (xyzID == null) {
			throw new CACheException("Could not make new xyz_coordinates property.");
		}

		if (g_CrystalID.size() > 1) { // multiple parts
		}

		SampleProperty spaceGroup = g_CrystalID.getProperty("Space-Group");
		if (spaceGroup != null) {
			String cSpaceGroup = spaceGroup.getAsString(0);
			SampleProperty descriptor = g_CrystalID.getProperty("Descriptor");
			// The Descriptor property was made above if absent. Underscores become spaces, so a
			// stored "UNIQUE_AXIS_c" matches the "UNIQUE AXIS c" test in setAngleDisplayValues.
			String cDescriptor = descriptor.getAsString(0);
			cDescriptor = StringUtils.replace(cDescriptor, "_", " ");
			m_pBuildSettings.m_SpaceGroup = cSpaceGroup;
			m_pBuildSettings.m_Descriptor = cDescriptor;
		}

		String cValueBuf = g_AxisAID.getAsString(0);

		// A null value or "~" counts as unset, and the setting keeps its earlier value; the same
		// rule applies to each cell value below.
		if (cValueBuf != null && !cValueBuf.equals("~")) {
			m_pBuildSettings.m_dCellA = Util.parseDouble(cValueBuf);
		}

		cValueBuf = g_AxisBID.getAsString(0);

		if (cValueBuf != null && !cValueBuf.equals("~")) {
			m_pBuildSettings.m_dCellB = Util.parseDouble(cValueBuf);
		}

		cValueBuf = g_AxisCID.getAsString(0);

		if (cValueBuf != null && !cValueBuf.equals("~")) {
			m_pBuildSettings.m_dCellC = Util.parseDouble(cValueBuf);
		}

		cValueBuf = g_AlphaID.getAsString(0);

		if (cValueBuf != null && !cValueBuf.equals("~")) {
			m_pBuildSettings.m_dCellAlpha = Util.parseDouble(cValueBuf);
		}

		cValueBuf = g_BetaID.getAsString(0);

		if (cValueBuf != null && !cValueBuf.equals("~")) {
			m_pBuildSettings.m_dCellBeta = Util.parseDouble(cValueBuf);
		}

		cValueBuf = g_GammaID.getAsString(0);

		if (cValueBuf != null && !cValueBuf.equals("~")) {
			m_pBuildSettings.m_dCellGamma = Util.parseDouble(cValueBuf);
		}

		m_pBuildSettings.setAngleUnitsInDegrees(true);
		double[][] Tc = new double[4][4];
		double[][] Tf = new double[4][4];
		Cmu.identity4x4(Tc);
		Cmu.identity4x4(Tf);
		double dAlpha = m_pBuildSettings.m_dCellAlpha;
		double dBeta = m_pBuildSettings.m_dCellBeta;
		double dGamma = m_pBuildSettings.m_dCellGamma;
		if (Crystals.cpu_ComputeCrystalTransform(m_pBuildSettings.m_dCellA, m_pBuildSettings.m_dCellB,
				m_pBuildSettings.m_dCellC, dAlpha, dBeta, dGamma, Tc, Tf) == 0) {
			m_pBuildSettings.setTransforms(Tc, Tf);
		}
		double[] cellMultiplier = new double[3];

		// The six stored values are ordered fromA, fromB, fromC, toA, toB, toC, so a stored
		// 0,0,0,2,2,2 gives each axis the range 0 to 2.
		double[] latticeRanges = g_LatticeRangeID.getAsDoubles(0);

		if (latticeRanges != null && latticeRanges.length == 6) {
			m_pBuildSettings.m_dFromAxisA = latticeRanges[0];
			m_pBuildSettings.m_dFromAxisB = latticeRanges[1];
			m_pBuildSettings.m_dFromAxisC = latticeRanges[2];
			m_pBuildSettings.m_dToAxisA = latticeRanges[3];
			m_pBuildSettings.m_dToAxisB = latticeRanges[4];
			m_pBuildSettings.m_dToAxisC = latticeRanges[5];

		} else {
			// With no usable stored ranges, the current settings are written back as strings into
			// row 0, so the crystal part holds all six values from then on.
			latticeRanges = new double[6];
			latticeRanges[0] = m_pBuildSettings.m_dFromAxisA;
			latticeRanges[1] = m_pBuildSettings.m_dFromAxisB;
			latticeRanges[2] = m_pBuildSettings.m_dFromAxisC;
			latticeRanges[3] = m_pBuildSettings.m_dToAxisA;
			latticeRanges[4] = m_pBuildSettings.m_dToAxisB;
			latticeRanges[5] = m_pBuildSettings.m_dToAxisC;

			for (int i = 0; i < 6; i++) {
				g_LatticeRangeID.put(0, i, "" + latticeRanges[i]);
			}
		}

		PrepareFractionalCoords();
		return (true);
	}

	/**
	 * Makes sure an atoms part with the needed properties is available, creating one if the sample
	 * has none, and then refreshes the fractional array from the atom positions. It returns 0 on
	 * success and -1 when a property could not be made.
	 */
	public int PrepareFractionalCoords() {
		int rtnCode;
		boolean bOK = true;
		SamplePart atomsPart = m_cs.getAtomsTable();

		if (atomsPart == null) {
			bOK = false;
			atomsPart = new SamplePart("atom", m_cs);

			if (atomsPart.getOrMakeProperty("ID") != null && atomsPart.getOrMakeProperty("rflag") != null
					&& atomsPart.getOrMakeProperty("sym") != null
					&& atomsPart.getOrMakeProperty("xyz_coordinates") != null
					&& atomsPart.getOrMakeProperty("anum") != null
					&& atomsPart.getOrMakeProperty("chrg") != null
					&& atomsPart.getOrMakeProperty("conf") != null) {
				bOK = true;
			}
		}

		if (bOK) {
			double Tc[][] = new double[4][4];
			double Tf[][] = new double[4][4];
			m_pBuildSettings.getTransforms(Tc, Tf);
			Cmu.invert4by4(Tf, Tc); // reverse is used here
		}

		// now load the associated fractional coords array
		if (bOK) {
			updateAtomArrayFromMolStruct();
		}

		rtnCode = (bOK) ? 0 : -1;
		return rtnCode;
	}

	/**
	 * Takes the table's fractional values for each atom, divides them by the multiplier and writes
	 * the unscaled values back into the fractional properties. It transforms them with the
	 * Cartesian matrix, sets the atom's position, and rebuilds the settings' fractional array.
	 * With multiplier 10, a shown X of 5.0 becomes 0.5 before transforming. A value that fails to
	 * parse counts as 0.0 and its property is left as it was.
	 */
	void updateMolStructFromAtomArray() {
		int nAtoms = 0;

		double Tc[][] = new double[4][4];
		double Tf[][] = new double[4][4];

		SampleProperty sym = m_atoms.getProperty("sym");
		nAtoms = m_atoms.size();
		m_pBuildSettings.resetFracCoordArray(nAtoms);
		m_atoms.get("rflag");
		m_pBuildSettings.getTransforms(Tc, Tf);

		// The multiplier is taken from the combo here and stored in the settings, so
		// updateAtomArrayFromMolStruct later rescales with the same factor.
		m_pBuildSettings.m_dMultiplier = Double.parseDouble(m_multiplier.getSelectedItem().toString());

		double dMultiplier = m_pBuildSettings.m_dMultiplier;
		String strPrecision = "00000000";
		m_pBuildSettings.m_strFloatingPointPrecision = strPrecision;
		double[] coord = new double[3];

		for (int j = 0; j < m_atoms.size(); j++) {
			CFracCoordAtom fracCoordAtom = new CFracCoordAtom(j);
			fracCoordAtom.setAtomSymbol(sym.getAsString(j));
			fracCoordAtom.setAtomUserSelected(m_atoms.partIsSelected(j, SelFlag.USELECT));

			try {
				coord[0] = Util.parseDouble(m_fractionalX.getAsString(j));
				coord[0] = (coord[0] / dMultiplier);
				m_fractionalX.put(j, coord[0]);
			} catch (Exception e) {
				coord[0] = 0.0;
			}

			try {
				coord[1] = Util.parseDouble(m_fractionalY.getAsString(j));
				coord[1] = (coord[1] / dMultiplier);
				m_fractionalY.put(j, coord[1]);
			} catch (NumberFormatException e) {
				coord[1] = 0.0;
			}

			try {
				coord[2] = Util.parseDouble(m_fractionalZ.getAsString(j));
				coord[2] = (coord[2] / dMultiplier);
				m_fractionalZ.put(j, coord[2]);
			} catch (NumberFormatException e) {
				coord[2] = 0.0;
			}

			double d[] = new double[3];

			Cmu.RTSPoint(coord, Tc, d);

			m_atoms.setAtomXYZ(m_atoms.getPartRef(j), d);

			fracCoordAtom.setXCoordinate(coord[0]);
			fracCoordAtom.setYCoordinate(coord[1]);
			fracCoordAtom.setZCoordinate(coord[2]);
			m_pBuildSettings.addAtom(fracCoordAtom, j);
		}  // for each atom
	}

	/**
	 * Rebuilds the settings' fractional array from scratch, one entry per atom in table order.
	 * Each atom's Cartesian position goes through the fractional matrix and is scaled by the
	 * stored multiplier: with multiplier 2, a transformed value of 0.25 is stored as 0.5. Each
	 * entry also carries the atom's symbol and user-selection flag.
	 */
	void updateAtomArrayFromMolStruct() {
		int nAtoms = 0;
		double Tc[][] = new double[4][4];
		double Tf[][] = new double[4][4];
		SampleProperty sym = m_atoms.getProperty("sym");
		nAtoms = m_atoms.size();
		m_pBuildSettings.resetFracCoordArray(nAtoms);

		m_atoms.get("rflag");
		m_pBuildSettings.getTransforms(Tc, Tf);

		double dMultiplier = m_pBuildSettings.m_dMultiplier;
		String strPrecision = "00000000";
		m_pBuildSettings.m_strFloatingPointPrecision = strPrecision;
		double[] coord = new double[3];

		for (int j = 0; j < m_atoms.size(); j++) {
			CFracCoordAtom fracCoordAtom = new CFracCoordAtom(j);
			fracCoordAtom.setAtomSymbol(sym.getAsString(j));
			fracCoordAtom.setAtomUserSelected(m_atoms.partIsSelected(j, SelFlag.USELECT));

			coord = m_atoms.getAtomXYZ(j);
			double d[] = new double[3];
			Cmu.RTSPoint(coord, Tf, d);

			fracCoordAtom.setXCoordinate(d[0] * dMultiplier);
			fracCoordAtom.setYCoordinate(d[1] * dMultiplier);
			fracCoordAtom.setZCoordinate(d[2] * dMultiplier);

			m_pBuildSettings.addAtom(fracCoordAtom, j);
		} // for each atom
	}

	/**
	 * Registers the fractional_X, fractional_Y and fractional_Z headers in the data dictionary the
	 * first time the atoms part lacks fractional_X, binds the three properties, and copies the
	 * array into them by index. Entry i must match atom row i, which holds because both are built
	 * in atom order.
	 */
	void updateFractionalCoordsFromAtomArray() {
		ArrayList fractCoords = m_pBuildSettings.getFractionalCoordinateAtomArray();
		SamplePart atoms = m_cs.getSamplePart(DataDictionary.ATOMID);

		if (atoms.getProperty("fractional_X") == null) {
			SamplePropertyHeader fracX = new SamplePropertyHeader("fractional_X", "angstrom", 6, 1,
					DataType.FLOAT, true, true);
			SamplePropertyHeader fracY = new SamplePropertyHeader("fractional_Y", "angstrom", 6, 1,
					DataType.FLOAT, true, true);
			SamplePropertyHeader fracZ = new SamplePropertyHeader("fractional_Z", "angstrom", 6, 1,
					DataType.FLOAT, true, true);

			DataDictionary.getInstance().addProperty(fracX);
			DataDictionary.getInstance().addProperty(fracY);
			DataDictionary.getInstance().addProperty(fracZ);
		}

		m_fractionalX = atoms.getOrMakeProperty("fractional_X");
		m_fractionalY = atoms.getOrMakeProperty("fractional_Y");
		m_fractionalZ = atoms.getOrMakeProperty("fractional_Z");

		CFracCoordAtom atom = null;

		for (int i = 0; i < fractCoords.size(); i++) {
			atom = (CFracCoordAtom) fractCoords.get(i);
			m_fractionalX.put(i, atom.getXCoordinate());
			m_fractionalY.put(i, atom.getYCoordinate());
			m_fractionalZ.put(i, atom.getZCoordinate());

		}
	}

	/**
	 * Apply's enabled state is the only dirty flag, so every edit listener goes through here.
	 */
	private void setDirty(boolean dirty) {
		apply.setEnabled(dirty);
	}

	/**
	 * Text field tied to a DecimalFormat with English symbols, so "." is always the decimal
	 * separator. A typed character other than a digit, ".", "-", backspace or delete is rejected
	 * with a message unless Control or Shift is held; every other typed non-action key marks the
	 * dialog dirty.
	 */
	private class NumberField extends RightAlignedTextField {
		private DecimalFormat m_format;

		public NumberField(String pattern) {
			NumberFormat englishFormat = NumberFormat.getInstance(Locale.ENGLISH);

			if (englishFormat instanceof DecimalFormat) {
				m_format = (DecimalFormat) englishFormat;
			} else {
				m_format = new DecimalFormat();
			}

			m_format.applyPattern(pattern);
			addKeyListener(new KeyAdapter() {
				public void keyTyped(KeyEvent e) {
					if (!e.isActionKey()) {
						NumberField field = (NumberField) e.getSource();
						char c = e.getKeyChar();
						if (!Character.isDigit(c) && c != '.' && c != '-' && c != KeyEvent.VK_BACK_SPACE
								&& c != KeyEvent.VK_DELETE && !e.isControlDown() && !e.isShiftDown()) {
							JOptionPane.showMessageDialog(field, ResourceManager.getResource("ENTER_NUMBER"),
									ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
							e.consume();
							selectAll();
							grabFocus();
						}

						setDirty(true);
					}
				}
			});
		}

		/**
		 * Normalises text through the pattern, so "90" is stored as "90.000". DecimalFormat parses
		 * only a leading number, so "12abc" becomes "12.000", while text with no leading number,
		 * such as the "a" placeholder, is kept unchanged and logged.
		 */
		public void setText(String text) {
			try {
				Number n = m_format.parse(text);
				text = m_format.format(n);
			} catch (Exception e) {
				m_log.warn("could not format string: " + text);
			}

			super.setText(text);
		}

		/**
		 * Reads are normalised the same way, so callers compare formatted text; placeholders that
		 * do not parse come back unchanged, which the "a" and alpha comparisons elsewhere rely on.
		 */
		public String getText() {
			String text = super.getText();
			try {
				Number n = m_format.parse(text);
				text = m_format.format(n);
			} catch (Exception e) {
				m_log.warn("could not format string: " + text);
			}
			return text;
		}

		/**
		 * Returns the parsed number, resolves the "a" placeholder to field A's number, and returns
		 * null for any other text that does not parse.
		 */
		public Number getNumber() {
			String text = super.getText();
			Number n = null;
			try {
				n = m_format.parse(text);
			} catch (Exception e) {
				m_log.info("could not format string: " + text);

				if (text.equals("a")) {
					return m_dCellA.getNumber();
				}

			}
			return n;
		}
	}

	/**
	 * Events naming a column, such as cell edits and the updates fired by Redefine All and paste,
	 * connect each atom in the row range to the first crystal part, creating one if needed, unless
	 * they are already connected. Events for all columns (column -1) mark the dialog dirty only
	 * when the sheet has more than one row, so a cell edit does not enable Apply through this
	 * listener.
	 */
	private class FractionalCoordsListener implements TableModelListener {
		public void tableChanged(TableModelEvent e) {
			if (e.getColumn() > -1) {
				int firstRow = e.getFirstRow();
				int lastRow = e.getLastRow();
				Connectors conn = m_cs.getConnectorsTable();
				Crystals crystal = m_cs.getCrystalTable();
				PartRef crystalID;
				if (crystal.size() < 1) {
					crystalID = crystal.addNewPart();
				} else {
					crystalID = crystal.getPartRef(0);
				}

				for (int i = firstRow; i <= lastRow; i++) {
					if (!conn.areConnected(m_atoms.getPartRef(i), crystalID)) {
						conn.connect(m_atoms.getPartRef(i), crystalID, SelFlag.USELECT.getSelFlag());
					}
				}
			} else if (m_atomSheet.getRowCount() > 1) {
				setDirty(true);
			}
		}
	}

	/**
	 * Runs one crystal build. The undo snapshot is taken in the constructor, before the build
	 * starts, and the result of construct is read back in finished through get().
	 */
	private class MySwingWorkerThread extends SwingWorkerThread {
		private final ChemicalSample copyForUndo;
		private final CACheUndoManager um = Workspace.getInstance().getUndoManager();
		private final ActionEvent evt;
		private ModalProgressMonitor progMon;

		public MySwingWorkerThread(ActionEvent event) {
			this(event, null);
		}

		/**
		 * The OK path passes the caller's snapshot; the Apply path copies the window's current
		 * sample here, so the copy holds the state from before this build.
		 */
		public MySwingWorkerThread(ActionEvent event, ChemicalSample extCopyForUndo) {
			if (extCopyForUndo != null) {
				copyForUndo = extCopyForUndo;
			} else {
				ChemicalSample chemSamp = m_parentWindow.getChemicalSample();
				copyForUndo = CACheUndoManager.copyAll(chemSamp);
			}
			evt = event;
			progMon = new ModalProgressMonitor(CrystalShape.this,
					ResourceManager.getResource("BUILDING_MOLECULAR_CRYSTAL"), null, 0, 100,
					200, 200);

		}

		/**
		 * Copies the widgets and table edits into the settings and atom positions, lowers this
		 * thread's priority, and runs the build with the chosen option and periodic-box flag,
		 * reporting to the progress monitor. It refreshes the menu bar when a periodic box was
		 * made, then rewrites the fractional array and properties from the new positions. Any
		 * exception is logged and shown, and the result stays false.
		 */
		public Object construct() {
			boolean result = false;

			try {

				validateInput();

				updateBuildSettings(true);
				Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
				result = g_CrystalID.DoCrystalBuild(m_pBuildSettings, m_buildOption, m_createMDPeriodicBox
						.isSelected(), progMon);

				if (m_createMDPeriodicBox.isSelected()) {
					Workspace.getInstance().getMainFrame().updateMenuBar(m_parentWindow);
				}

				// updateBuildSettings(true) left unscaled values in the fractional properties;
				// these two calls recompute the array from the built positions and write the
				// scaled values back for the table.
				updateAtomArrayFromMolStruct();
				updateFractionalCoordsFromAtomArray();

			} catch (Exception ex) {
				ex.printStackTrace();
				m_log.error(ex.toString());
				JOptionPane.showMessageDialog(m_parentWindow, ex.toString(), "WELVITIX",
						JOptionPane.ERROR_MESSAGE);
			}

			return result;
		}

		/**
		 * A build counts as successful only when it returned true and Cancel was not pressed. On
		 * success the view settings are applied, everything is selected, all tables are refreshed
		 * and the view is fitted to the window. Otherwise the snapshot is restored, an error is
		 * shown and the dialog is closed. In both cases the progress monitor closes, Apply is
		 * cleared and the wait cursors are removed.
		 */
		public void finished() {
			Boolean result = (Boolean) get();
			try {

				if (!m_cancelled && result) {
					// build was OK!
					setViewSettings();
					m_cs.selectAll();
					m_cs.fireAllTablesDataChanged();
					m_parentWindow.getView().fitInWindow(ViewSettings.ResetViewStyle.FIT);
				} else {
					m_parentWindow.getDocument().undoChemicalSample(copyForUndo);
					JOptionPane.showMessageDialog(CrystalShape.this, "Crystallization failed.",
							ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
					CrystalShape.this.dispose();

				}

				progMon.close();

				setDirty(false);
				Util.setWaitCursor(m_dialog.getContentPane(), false);
				Util.setWaitCursor(m_parentWindow, false);
			} catch (Exception ex) {
				ex.printStackTrace();
				m_log.error(ex.toString());
				JOptionPane.showMessageDialog(m_parentWindow, ex.toString(), "WELVITIX",
						JOptionPane.ERROR_MESSAGE);
			}
		}

	}

}
