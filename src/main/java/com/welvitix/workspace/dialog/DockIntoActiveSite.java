/*
 * Presents a modal dialog for choosing a ligand group and an active-site group from the open
 * chemical samples, and for editing docking settings across General, Details and genetic-algorithm
 * tabs. Control values are mirrored into an in-memory FastDockSettings object. That object keeps
 * lengths in bohr and convergence in hartree, while the controls show angstroms and kcal/mol, so
 * reads and writes between them go through the 0.5291719 and 1.8897450903950115 factors or the
 * 627.51 pair. Selecting an active site computes a box around its atoms and draws it on the
 * document's 3D views. Run validates the input, stores the settings, builds a trimmed docking
 * sample holding only the chosen ligand and active site, saves it and writes a settings file. The
 * static update method and window and sample events rebuild the trees.
 */
package com.welvitix.workspace.dialog;

import com.commonplatform.dataio.MoleculeIO;
import com.commonplatform.framework.mdi.View;
import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.Util;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.Bonds;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.GroupType;
import com.welvitix.chemicalsample.Groups;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.datadictionary.NameID;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.fastdock.CalcType;
import com.welvitix.fastdock.CalculationListener;
import com.welvitix.fastdock.FastDockSettings;
import com.welvitix.fastdock.eDockEngine;
import com.welvitix.fastdock.eDockPrecision;
import com.welvitix.images.IconUtil;
import com.welvitix.procsettings.FastDockSettingsBean;
import com.welvitix.ui.GriddedPanel;
import com.welvitix.window.ChemSampModifiedEvent;
import com.welvitix.window.ChemSampSharedContainer;
import com.welvitix.window.ChemSampSharedContainerListener;
import com.welvitix.window.ChemicalSampleClosedEvent;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.Workspace3DView;
import com.welvitix.workspace.group.GroupForTreeModel;
import com.welvitix.workspace.group.GroupTreeModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeSelectionModel;

import org.apache.commons.lang3.StringUtils;

/**
 * Besides the dialog itself, it receives calculation, shared-container and window callbacks. Of
 * these, calcFinished, sampleChanged and windowClosed act on the dialog; the others return without
 * changing it.
 */
public class DockIntoActiveSite extends JDialog implements CalculationListener,
		ChemSampSharedContainerListener, WindowListener {

	private static final long serialVersionUID = 1L;
	/**
	 * Most recently constructed dialog: the constructor sets it, the static update method
	 * refreshes it, and box drawing checks its visibility before touching any 3D view.
	 */
	private static DockIntoActiveSite m_instance = null;
	/**
	 * Stays true unless Run gets through preprocess without an IOException; Close and Restore
	 * Factory Defaults set it back to true, and callers read it through wasCancelled once the
	 * modal dialog returns.
	 */
	private boolean m_cancelled = true;
	/**
	 * Preferred size shared by both tree scroll panes.
	 */
	private static final Dimension listDimension = new Dimension(260, 160);
	private GroupTreeModel m_ligandsModel;
	private JScrollPane m_ligandsPane;
	private GroupTreeModel m_activeSitesModel;
	private JScrollPane m_activeSitePane;
	private JTree m_ligands;
	private JTree m_activeSites;
	private GroupForTreeModel m_ligand;
	private GroupForTreeModel m_activeSite;
	private JTabbedPane m_mainTabbedPane;
	private JPanel m_generalTab;
	private JPanel m_detailsTab;
	private JPanel m_geneticTab;
	private JCheckBox m_showRes;
	private JButton m_refresh;
	private JButton m_close;
	private JButton m_run;
	private JButton m_restoreFactoryDefaults;
	/**
	 * Working settings parsed from the preferences string; lengths are held in bohr and GA
	 * convergence in hartree, and Close and Run write its toString back to preferences.
	 */
	private FastDockSettings m_set;
	/**
	 * File-backed settings handed to the constructor; it stays null when reading fails, and
	 * preprocess then throws instead of building anything.
	 */
	private FastDockSettingsBean settingsBean;
	private static final Dimension m_textFieldDim = new Dimension(100, 25);
	private static final Dimension m_spinnerDim = new Dimension(75, 25);
	// Detail pane components
	private final String ON = "On";
	private final String OFF = "Off";
	private final String DEBUG = "Debug";
	/**
	 * Logging combo items: On turns logging on, Debug turns on logging and debug printing, Off
	 * clears both.
	 */
	private final String[] LOGLEVELS = { ON, OFF, DEBUG };
	private JFormattedTextField m_gridSpacing;
	private JCheckBox m_specifyDockBoxSize;
	private JTextField m_logFileName;
	private JFormattedTextField m_boxX;
	private JFormattedTextField m_boxY;
	private JFormattedTextField m_boxZ;
	private JCheckBox m_useFixedSeed;
	private JFormattedTextField m_fixedSeed;
	private JFormattedTextField m_rateLocalSearch;
	private JFormattedTextField m_convGA;
	private JFormattedTextField m_rateMutation;
	private JFormattedTextField m_rateCrossOver;
	private JSpinner m_popSize;
	private JSpinner m_elitism;
	private JSpinner m_maxGen;
	private JSpinner m_maxIterationsLocalSearch;
	private JRadioButton m_regularPrecision;
	private JRadioButton m_highPrecision;
	private JSpinner m_maxPoses;
	private final JCheckBox m_unitedAtom = new JCheckBox(ResourceManager.getResource("UNITED_ATOM"));
	private final JCheckBox m_useAmberVDW = new JCheckBox(ResourceManager.getResource("AMBER_VDW"));
	private JRadioButton m_gaDockEngine;
	/**
	 * Combo items are upper case; updateSettings stores the choice as lower case plus .prm, so
	 * PMF04 becomes pmf04.prm, and setGeneralTabState reverses the mapping.
	 */
	String[] m_scoringFunctions = { "PMF", "PMF04" };
	private JComboBox<String> m_scoringFunction;
	private JComboBox<String> m_loggingOption;
	// General pane components
	private JRadioButton m_runInActiveSiteWindow;
	private JRadioButton m_runInNewWindow;
	private JRadioButton m_scoreCurrentPose;
	private JRadioButton m_optimizeCurrentPose;
	private JRadioButton m_dock;
	private JCheckBox m_useGrids;
	private JRadioButton m_rigidLigand;
	private JRadioButton m_flexibleLigand;
	private JRadioButton m_rigidActiveSite;
	private JRadioButton m_flexibleActiveSite;
	/**
	 * Matches the order in which init adds the tabs: General 0, Details 1, GA 2.
	 */
	private static final int GENETIC_TAB = 2; // Tab inside container tabbedPane
												// Requires contiguity, starting
												// at 0

	private ChemicalSampleDocument m_currentActiveSiteDocument = null;

	/**
	 * Docking sample built by the last preprocess that got through to the end; null until then.
	 */
	ChemicalSample targetChemicalSample;

	// Listeners
	private ActiveSiteTreeSelectionListener m_asTreeSelectionListener;

	public void updateCoords(PartRef[] atoms, double[][] coords, double convFactor) {

	}

	@Override
	public void updateStatusMessage(String msg) {

	}

	public PartRef updateCalcHistory(String timeStamp, String comment, double scoreInAU) {
		comment = StringUtils.replaceChars(comment, ' ', '_');
		return null;
	}


	public void makeMapFile(String mapFileName, String timeStamp, String comment, PartRef[] atoms, double[] scoresInAU,
			ArrayList<double[][]> poseCoords) {

	}


	public void updateScoreAtomTypes(PartRef[] atoms, String[] PMFAtomTypes) {

	}

	/**
	 * Hides the dialog and disables Run. A non-null map file is opened in a window built from the
	 * 3D conformation template, and any failure is shown in a message box. With no file, the
	 * selections are checked again, which can enable Run.
	 */
	@Override
	public void calcFinished(File mapFile) {
		this.m_run.setEnabled(false);
		setVisible(false);
		if (mapFile != null) {
			try {
				Workspace.getInstance().openDocument(mapFile.getAbsolutePath(),
						Workspace.getConformation3DWindowTemplate().getName(), true);
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(this,
						"Unable to open resulting map file:\n" + ex.getLocalizedMessage(), "Docking result",
						JOptionPane.ERROR_MESSAGE);
			}
		} else {
			// checkLigandSelection needs both trees selected; checkTargetSelection also redraws
			// the box and records its center and size.
			checkLigandSelection();
			checkTargetSelection();
		}
	}

	@Override
	public void windowOpened(WindowEvent e) {
	}

	@Override
	public void windowClosing(WindowEvent e) {
	}

	/**
	 * Only close events are handled: the dialog stops listening to the closed container and then
	 * rebuilds both trees from the samples still open.
	 */
	public void sampleChanged(ChemSampModifiedEvent e) {
		if (e instanceof ChemicalSampleClosedEvent) {
			ChemSampSharedContainer csc = (ChemSampSharedContainer) e.getSource();
			csc.removeChemSampSharedContainerListener(this);
			refresh(); // Closed, remove any tree elements
		}
	}

	/**
	 * When this dialog closes, it detaches from the containers that both tree models registered it
	 * with; when any other window closes, the trees are rebuilt.
	 */
	@Override
	public void windowClosed(WindowEvent e) {
		if (e.getWindow() == this) {
			if (m_ligandsModel != null) {
				m_ligandsModel.removeListenerForOpenChemSampSharedContainers(this);
			}
			if (m_activeSitesModel != null) {
				m_activeSitesModel.removeListenerForOpenChemSampSharedContainers(this);
			}
		} else {
			refresh();
		}
	}

	public ChemicalSample getTargetChemicalSample() {
		return targetChemicalSample;
	}

	@Override
	public void windowIconified(WindowEvent e) {
	}

	@Override
	public void windowDeiconified(WindowEvent e) {
	}

	@Override
	public void windowActivated(WindowEvent e) {
	}

	@Override
	public void windowDeactivated(WindowEvent e) {
	}

	/**
	 * A single instance is attached to each newly built active-site tree, so a selection change
	 * redraws the box and re-evaluates Run.
	 */
	private class ActiveSiteTreeSelectionListener implements TreeSelectionListener {
		public void valueChanged(TreeSelectionEvent e) {
			checkTargetSelection();
		}
	}

	/**
	 * After each key release, replaces a negative entry in the field with its absolute value;
	 * typing -0.25 leaves 0.25. The branch follows the field's last committed value: an Integer
	 * value parses the text as an int, anything else as a double.
	 */
	public class NegativeValueKeyListener implements KeyListener {

		JComponent m_control;

		public NegativeValueKeyListener(JFormattedTextField control) { // Assume
																		// JFormattedTextField
																		// control
																		// only
			m_control = control;
		}

		@Override
		public void keyReleased(KeyEvent e) {
			Object oval = 1; // default visible (min) value
			if (m_control instanceof JFormattedTextField) {
				JFormattedTextField ctrl = (JFormattedTextField) m_control;
				oval = ctrl.getValue();
				if (oval instanceof Integer) {
					int val = Integer.parseInt(ctrl.getText());
					if (val < 0) {
						ctrl.setValue(Math.abs(val));
					}
				} else {// assume Double

					// Text that does not parse yet, such as a lone minus sign, throws here and is
					// left as typed until a later key makes it parse.
					try {
						double val = Util.parseDouble(ctrl.getText());
						if (val < 0.0D) {
							ctrl.setValue(Math.abs(val));
						}
					} catch (NumberFormatException nfe) {

					}

				}
			}
		}

		@Override
		public void keyPressed(KeyEvent e) {
		}

		@Override
		public void keyTyped(KeyEvent e) {
		}
	}

	/**
	 * Flips a negative Integer spinner value to positive. Setting the new value fires one more
	 * change event, which sees a non-negative value and stops; non-Integer values are left alone.
	 */
	public class NegativeValueChangeListener implements ChangeListener {
		@Override
		public void stateChanged(ChangeEvent e) {
			Object oval = 1; // default visible (min) value
			if (e.getSource() instanceof JSpinner) {
				JSpinner source = (JSpinner) e.getSource();
				oval = source.getValue();
				if (oval instanceof Integer) {
					int val = Integer.parseInt(source.getValue().toString());
					if (val < 0) {
						source.setValue(Math.abs(val));
					}
				}
			}
		}
	}

	public class BoxSizeListener implements KeyListener { // Listener for
																// updating the
																// box while a
																// value is
																// changing

		JFormattedTextField m_control;
		int m_idx = -1;

		/**
		 * The index picks the axis this field edits, 0 for x, 1 for y and 2 for z; any other index
		 * throws at construction.
		 */
		public BoxSizeListener(int idx, JFormattedTextField control) {
			m_control = control;
			m_idx = idx;
			if (m_idx < 0 || m_idx > 2)
				throw new CACheException("BoxSizeListener index must be 0(x), 1(y), or 2(z)");
		}

		/**
		 * Starts from the stored box size converted to angstroms, puts the typed value on one axis
		 * and clamps it to 5 through 60. With 20 bohr stored on every axis, typing 70 into the y
		 * field gives 10.58, 60 and 10.58 angstroms, which are stored back as 20, 113.38 and 20
		 * bohr.
		 */
		@Override
		public void keyReleased(KeyEvent e) {
			if (m_boxX.isEditValid()) {
				double size[] = new double[] { 20.0, 20.0, 20.0 };
				m_set.getActiveSiteBoxSize(size);
				size[0] *= 0.5291719D; // convert to angstroms for display
				size[1] *= 0.5291719D; // ..
				size[2] *= 0.5291719D; // ..
				try {
					double val = Util.parseDouble(m_control.getText());
					size[m_idx] = val;
					// A negative entry is written back into the field as positive, so the field
					// matches the value that is stored.
					if (size[m_idx] < 0) {
						size[m_idx] = Math.abs(size[m_idx]);
						m_control.setValue(size[m_idx]);
					}
					if (size[m_idx] < 5.0) // min box size 5 angstroms
						size[m_idx] = 5.0;
					if (size[m_idx] > 60.0) // max box size 60 angstroms
						size[m_idx] = 60.0;
					// Nothing is drawn or stored while no active-site document is selected; the
					// edit then stays only in the field.
					if (m_currentActiveSiteDocument != null) {
						double cent[] = new double[] { 0.0, 0.0, 0.0 };
						m_set.getActiveSiteBoxCenter(cent);
						cent[0] *= 0.5291719D; // convert to angstroms for display
						cent[1] *= 0.5291719D; // ..
						cent[2] *= 0.5291719D; // ..
						// The box is drawn only while the dialog is visible, but the new size is
						// stored either way.
						if (m_instance.isVisible()) {
							ChemicalSample chemSamp = m_currentActiveSiteDocument.getChemicalSample();
							m_currentActiveSiteDocument.getActiveChemicalSampleView().getChemicalSampleRenderer()
									.setDisplayBox(chemSamp, cent, size);
						}
						size[0] *= 1.8897450903950115D; // back to atomic units for storage
						size[1] *= 1.8897450903950115D; // ..
						size[2] *= 1.8897450903950115D; // ..
						m_set.setActiveSiteBoxSize(size);
					}
				} catch (NumberFormatException nfe) {
					nfe.printStackTrace();
				}
			}
		}

		@Override
		public void keyPressed(KeyEvent e) {
		}

		@Override
		public void keyTyped(KeyEvent e) {
		}
	}

	/**
	 * Refreshes the trees of the open dialog, if there is one.
	 */
	public static void update() {
		if (m_instance != null) {
			m_instance.refresh();
		}
	}

	/**
	 * Builds a modal dialog owned by the workspace main frame and registers it as the static
	 * instance. Every control must exist before init runs, because the tab builders and state
	 * setters read and write them; several Details controls are created again during init.
	 */
	public DockIntoActiveSite(File settingsFile) {
		super(Workspace.getInstance().getMainFrame(), ResourceManager.getResource("DOCK_INTO_AS"), true);
		m_instance = this;

		if (m_asTreeSelectionListener == null)
			m_asTreeSelectionListener = new ActiveSiteTreeSelectionListener();

		// A failed read is reported in a message box, and construction continues with settingsBean
		// left null.
		try {
			settingsBean = new FastDockSettingsBean(settingsFile);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			String message = ResourceManager.getMessage("READ_SETTINGS_ERROR", ioe.getLocalizedMessage());
			JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), message,
					ResourceManager.getResource("FASTDOCK_SETTINGS"), JOptionPane.ERROR_MESSAGE);
		}
		// Restores the bounds that Close saved; after that the dialog cannot be resized.
		String sizeString = WELVITIXPreferences.getDockIntoActiveSiteDialogSizeSettings();
		setSizeAndLocation(sizeString);
		this.setResizable(false);
		String settingsString = WELVITIXPreferences.getFastDockSettings();
		m_set = new FastDockSettings(settingsString);

		m_restoreFactoryDefaults = new JButton(ResourceManager.getResource("RESTORE_FACTORY_DEFAULTS"));
		m_refresh = new JButton(ResourceManager.getResource("BUTTON_REFRESH"));
		m_close = new JButton(ResourceManager.getResource("BUTTON_CLOSE"));
		m_run = new JButton(ResourceManager.getResource("BUTTON_RUN"));
		// Run starts disabled and is only enabled by the selection checks once both trees hold
		// groups.
		this.m_run.setEnabled(false);

		m_runInActiveSiteWindow = new JRadioButton(ResourceManager.getResource("RUN_IN_AS_WINDOW"));
		m_runInNewWindow = new JRadioButton(ResourceManager.getResource("RUN_IN_NEW_WINDOW"));
		m_rigidLigand = new JRadioButton(ResourceManager.getResource("RIGID"));
		m_flexibleLigand = new JRadioButton(ResourceManager.getResource("FLEXIBLE"));
		m_rigidActiveSite = new JRadioButton(ResourceManager.getResource("RIGID"));
		m_flexibleActiveSite = new JRadioButton(ResourceManager.getResource("FLEXIBLE_SIDE_CHAINS"));
		m_scoreCurrentPose = new JRadioButton(ResourceManager.getResource("SCORE_POSE"));
		m_optimizeCurrentPose = new JRadioButton(ResourceManager.getResource("OPTIMIZE_POSE"));
		m_dock = new JRadioButton(ResourceManager.getResource("DOCK"));
		m_gridSpacing = new JFormattedTextField(new DecimalFormat("#0.0####"));

		// Details tab pane item initialization
		m_specifyDockBoxSize = new JCheckBox(ResourceManager.getResource("SPECIFY_SIZE"));
		m_useGrids = new JCheckBox(ResourceManager.getResource("USE_GRIDS"));
		m_gaDockEngine = new JRadioButton(ResourceManager.getResource("GADOCK"));

		// Genetic algo tab pane item initialization
		m_scoringFunction = new JComboBox<String>(m_scoringFunctions);
		m_popSize = new JSpinner();
		m_rateCrossOver = new JFormattedTextField(new DecimalFormat("#0.0##"));
		m_elitism = new JSpinner();
		m_maxGen = new JSpinner();
		m_maxIterationsLocalSearch = new JSpinner();
		m_rateMutation = new JFormattedTextField(new DecimalFormat("#0.0##"));
		m_convGA = new JFormattedTextField(new DecimalFormat("#0.0##"));
		m_rateLocalSearch = new JFormattedTextField(new DecimalFormat("0.0##"));
		// regular and high precision complements
		m_regularPrecision = new JRadioButton(ResourceManager.getResource("REGULAR_PRECISION"));
		m_highPrecision = new JRadioButton(ResourceManager.getResource("HIGH_PRECISION"));
		ButtonGroup precisionGroup = new ButtonGroup();
		precisionGroup.add(m_regularPrecision);
		precisionGroup.add(m_highPrecision);
		// Max poses starts at 150 and is limited to 0 through 1000 in steps of 1.
		m_maxPoses = new JSpinner(new SpinnerNumberModel(150, 0, 1000, 1));

		// Logging tab pane box item initialization
		m_loggingOption = new JComboBox<String>(LOGLEVELS);
		m_logFileName = new JTextField();

		m_boxX = new JFormattedTextField(new DecimalFormat("#0.0#####"));
		m_boxY = new JFormattedTextField(new DecimalFormat("#0.0#####"));
		m_boxZ = new JFormattedTextField(new DecimalFormat("#0.0#####"));

		m_ligandsPane = new JScrollPane();
		m_activeSitePane = new JScrollPane();

		// Set up tooltips for widgets on dialog
		this.m_restoreFactoryDefaults.setToolTipText(
				Util.getWrappedTooltip(ResourceManager.getResource("RESTOREDEFAULTS_BUTTON_TOOLTIP")));
		m_refresh.setToolTipText(Util.getWrappedTooltip(ResourceManager.getResource("REFRESH_BUTTON_TOOLTIP")));
		m_close.setToolTipText(Util.getWrappedTooltip(ResourceManager.getResource("CLOSE_BUTTON_TOOLTIP")));
		m_run.setToolTipText(Util.getWrappedTooltip(ResourceManager.getResource("RUN_BUTTON_TOOLTIP")));
		m_runInActiveSiteWindow
				.setToolTipText(Util.getWrappedTooltip(ResourceManager.getResource("RUN_IN_ACTIVESITE_WINDOW_TOOLTIP")));
		m_runInNewWindow
				.setToolTipText(Util.getWrappedTooltip(ResourceManager.getResource("RUN_IN_NEW_WINDOW_TOOLTIP")));
		m_rigidLigand.setToolTipText(Util.getWrappedTooltip(ResourceManager.getResource("RIGID_LIGAND_TOOLTIP")));
		m_flexibleLigand
				.setToolTipText(Util.getWrappedTooltip(ResourceManager.getResource("FLEXIBLE_LIGAND_TOOLTIP")));
		m_rigidActiveSite
				.setToolTipText(Util.getWrappedTooltip(ResourceManager.getResource("RIGID_ACTIVESITE_TOOLTIP")));
		m_flexibleActiveSite
				.setToolTipText(Util.getWrappedTooltip(ResourceManager.getResource("FLEXIBLE_ACTIVESITE_TOOLTIP")));
		m_scoreCurrentPose
				.setToolTipText(Util.getWrappedTooltip(ResourceManager.getResource("SCORE_CURRENT_POSE_TOOLTIP")));
		m_optimizeCurrentPose
				.setToolTipText(Util.getWrappedTooltip(ResourceManager.getResource("OPTIMIZE_CURRENT_POSE_TOOLTIP")));
		m_dock.setToolTipText(Util.getWrappedTooltip(ResourceManager.getResource("DOCK_TOOLTIP")));
		m_useGrids.setToolTipText(Util.getWrappedTooltip(ResourceManager.getResource("USE_GRIDS_TOOLTIP")));
		m_gridSpacing.setToolTipText(Util.getWrappedTooltip(ResourceManager.getResource("GRIDSPACING_TOOLTIP")));
		m_specifyDockBoxSize
				.setToolTipText(Util.getWrappedTooltip(ResourceManager.getResource("SPECIFY_DOCKBOX_SIZE_TOOLTIP")));

		m_gaDockEngine.setToolTipText(Util.getWrappedTooltip(ResourceManager.getResource("GA_ENGINE_TOOLTIP")));
		m_scoringFunction.setToolTipText(Util.getWrappedTooltip(ResourceManager.getResource("SCORING_FUNCTION_TOOLTIP")));
		m_popSize.setToolTipText(Util.getWrappedTooltip(ResourceManager.getResource("POPSIZE_TOOLTIP")));
		m_rateCrossOver.setToolTipText(Util.getWrappedTooltip(ResourceManager.getResource("RATE_CROSSOVER_TOOLTIP")));
		m_elitism.setToolTipText(Util.getWrappedTooltip(ResourceManager.getResource("ELITISM_TOOLTIP")));
		m_maxGen.setToolTipText(Util.getWrappedTooltip(ResourceManager.getResource("MAX_GENERATIONS_TOOLTIP")));
		m_maxIterationsLocalSearch
				.setToolTipText(Util.getWrappedTooltip(ResourceManager.getResource("MAX_ITERATIONS_LOCALSEARCH_TOOLTIP")));
		m_rateMutation.setToolTipText(Util.getWrappedTooltip(ResourceManager.getResource("RATE_MUTATION_TOOLTIP")));
		m_convGA.setToolTipText(Util.getWrappedTooltip(ResourceManager.getResource("CONVERGENCE_GA_TOOLTIP")));
		m_rateLocalSearch.setToolTipText(Util.getWrappedTooltip(ResourceManager.getResource("RATE_LOCAL_SEARCH_TOOLTIP")));
		m_regularPrecision
				.setToolTipText(Util.getWrappedTooltip(ResourceManager.getResource("REGULAR_PRECISION_TOOLTIP")));
		m_highPrecision.setToolTipText(Util.getWrappedTooltip(ResourceManager.getResource("HIGH_PRECISION_TOOLTIP")));
		m_maxPoses.setToolTipText(Util.getWrappedTooltip(ResourceManager.getResource("MAX_POSES_TOOLTIP")));

		m_unitedAtom.setToolTipText(Util.getWrappedTooltip(ResourceManager.getResource("UNITED_ATOM_TOOLTIP")));
		m_useAmberVDW.setToolTipText(Util.getWrappedTooltip(ResourceManager.getResource("USE_AMBER_VDW_TOOLTIP")));
		m_loggingOption.setToolTipText(Util.getWrappedTooltip(ResourceManager.getResource("LOGGING_OPTION_TOOLTIP")));
		m_logFileName.setToolTipText(Util.getWrappedTooltip(ResourceManager.getResource("LOGFILENAME_TOOLTIP")));
		m_boxX.setToolTipText(Util.getWrappedTooltip(ResourceManager.getResource("BOXSIZE_TOOLTIP")));
		m_boxY.setToolTipText(Util.getWrappedTooltip(ResourceManager.getResource("BOXSIZE_TOOLTIP")));
		m_boxZ.setToolTipText(Util.getWrappedTooltip(ResourceManager.getResource("BOXSIZE_TOOLTIP")));

		// Lays out the tabs and loads every control from m_set.
		init();
	}

	/**
	 * Parses key=value pairs separated by semicolons, as written by getDialogSizeAndLocation, over
	 * the defaults 10, 10, 640 by 545. Because both = and ; are delimiters, keys and values arrive
	 * as alternating tokens, and a recognised key consumes the next token. For example,
	 * x=100;width=30; gives x 100 and a width raised to the 50 minimum.
	 */
	private void setSizeAndLocation(String string) {
		int x = 10;
		int y = 10;
		int xSize = 640;
		int ySize = 545;
		StringTokenizer tokens = new StringTokenizer(string, "=;");
		while (tokens.hasMoreTokens()) {
			String token = tokens.nextToken();
			try {
				if (token.equals("width")) {
					xSize = Integer.parseInt(tokens.nextToken().trim());
					if (xSize < 50)
						xSize = 50;
				} else if (token.equals("height")) {
					ySize = Integer.parseInt(tokens.nextToken().trim());
					if (ySize < 50)
						ySize = 50;
				} else if (token.equals("x")) {
					x = Integer.parseInt(tokens.nextToken().trim());
				} else if (token.equals("y")) {
					y = Integer.parseInt(tokens.nextToken().trim());
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		setBounds(x, y, xSize, ySize);
	}

	/**
	 * Produces the format that setSizeAndLocation reads, e.g. x=10;y=10;width=640;height=545;.
	 */
	public String getDialogSizeAndLocation() {
		Point p = getLocation();
		int x = (int) p.getX();
		int y = (int) p.getY();
		Dimension d = getSize();
		int xDim = (int) d.getWidth();
		int yDim = (int) d.getHeight();
		StringBuffer sb = new StringBuffer();
		sb.append("x=" + x + ";");
		sb.append("y=" + y + ";");
		sb.append("width=" + xDim + ";");
		sb.append("height=" + yDim + ";");
		return sb.toString();
	}

	/**
	 * Details and GA are built before General because building General creates the trees, and
	 * their selection checks write into the box fields, which must by then be the final Details
	 * instances. The tabbed pane is still empty while General is built, so its calc-type listeners
	 * skip the GA tab. The last setGeneralTabState repeats the clicks after all three tabs are
	 * added, and that is what enables or disables the GA tab.
	 */
	private void init() {
		JPanel vbp = initButtons();
		vbp.setBorder(new EmptyBorder(new Insets(0, 5, 10, 5)));
		m_mainTabbedPane = new JTabbedPane();
		m_detailsTab = initDetailsTab();
		m_geneticTab = initGeneticTab();
		m_generalTab = initGeneralTab();
		m_mainTabbedPane.addTab(ResourceManager.getResource("GENERAL"), m_generalTab);
		m_mainTabbedPane.addTab(ResourceManager.getResource("DETAILS"), m_detailsTab);
		m_mainTabbedPane.addTab(ResourceManager.getResource("GADOCK"), m_geneticTab);
		getContentPane().add(m_mainTabbedPane, BorderLayout.NORTH);
		getContentPane().add(vbp, BorderLayout.SOUTH);
		setGeneralTabState();
	}

	/**
	 * Restore Factory Defaults sits on its own at the left of a right-aligned row; Refresh, Close
	 * and Run share an equal-width grid. Run is the root pane's default button, so Enter triggers
	 * it once it is enabled.
	 */
	private JPanel initButtons() {
		JPanel vbp = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JPanel buttonPanel = new JPanel(new GridLayout(1, 3, 5, 5));
		m_restoreFactoryDefaults.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent evt) {
				m_cancelled = true;
				restoreFactoryDefaults();
			}
		});
		vbp.add(m_restoreFactoryDefaults);

		m_refresh.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent evt) {
				refresh();
			}
		});
		buttonPanel.add(m_refresh);

		m_close.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent evt) {
				// Close also saves the control values and the dialog bounds to preferences, then
				// erases the box from each 3D view of the selected document before disposing.
				m_cancelled = true;
				updateSettings();
				WELVITIXPreferences.setFastDockSettings(m_set.toString()); // write
																			// settings
				WELVITIXPreferences.setDockIntoActiveSiteDialogSizeSettings(getDialogSizeAndLocation());
				if (m_currentActiveSiteDocument != null) {
					ChemicalSample chemSamp = m_currentActiveSiteDocument.getChemicalSample();
					View[] views = m_currentActiveSiteDocument.getViews(false);
					for (int i = 0; i < views.length; i++) {
						if (views[i] instanceof Workspace3DView) {
							((Workspace3DView) views[i]).getChemicalSampleRenderer().clearDisplayBox(chemSamp);
						}
					}
					m_currentActiveSiteDocument = null;
				}
				dispose();
			}
		});
		buttonPanel.add(m_close);

		m_run.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent evt) {
				try {
					// Genetic parameters are checked only for docking; when they fail, the dialog
					// stays open after the error message.
					if (m_dock.isSelected() && geneticParametersInvalid()) {
						return;
					}
					updateSettings();
					WELVITIXPreferences.setFastDockSettings(m_set.toString()); // write settings
					// m_cancelled is cleared only after preprocess returns. An IOException, such
					// as the one thrown when no settings file was read, leaves the flag as it was,
					// and the dialog closes anyway.
					preprocess();
					m_cancelled = false;
				} catch (IOException e) {
					e.printStackTrace();
				}
				dispose();
			}
		});
		m_run.setEnabled(false);
		buttonPanel.add(m_run);
		getRootPane().setDefaultButton(m_run);
		vbp.add(buttonPanel);
		return vbp;
	}

	/**
	 * Resets m_set to factory values, then reloads every control from it.
	 */
	private void restoreFactoryDefaults() {
		m_set.restoreFactoryDefaults();
		setControls();

	}

	/**
	 * Rebuilds both trees from the samples currently open, which may select a first entry
	 * automatically, and then re-evaluates both selections.
	 */
	public void refresh() {
		createLigandTree();
		createActiveSiteTree();
		checkLigandSelection();
		checkTargetSelection();
	}

	/**
	 * Reloads each group of controls from m_set, then runs checkTargetSelection, which redraws the
	 * box for the current selection.
	 */
	private void setControls() {
		setGeneralTabState();
		setDetailsTabState();
		setGeneticTabState();
		setShapeDockTabState();
		checkTargetSelection();
	}

	/**
	 * Radio buttons are set with doClick rather than setSelected so that their action listeners
	 * run; these write the choice back into m_set and enable or disable the grid and GA controls.
	 * A stored eDockCurrent clicks Dock, whose listener stores eDock. An unknown calc type, or any
	 * engine other than the genetic algorithm, throws.
	 */
	private void setGeneralTabState() {
		if (m_set.getRunInNewWindow())
			this.m_runInNewWindow.doClick();
		else
			this.m_runInActiveSiteWindow.doClick();

		CalcType ct = m_set.getCalcType();
		if (ct == CalcType.eScore)
			m_scoreCurrentPose.doClick();
		else if (ct == CalcType.eOptimize)
			m_optimizeCurrentPose.doClick();
		else if (ct == CalcType.eDock || ct == CalcType.eDockCurrent)
			m_dock.doClick();
		else
			throw new CACheException("unrecognized calc type: " + ct.toString());
		if (m_set.getDockEngineType() == eDockEngine.eGeneticAlgorithm) {
			m_gaDockEngine.setSelected(true);
			m_rigidActiveSite.setEnabled(true);
			m_flexibleActiveSite.setEnabled(true);
			if (m_set.isLigandFlexible()) {
				m_flexibleLigand.doClick();
			} else {
				m_rigidLigand.doClick();
			}
			if (m_set.isActiveSiteFlexible()) {
				m_flexibleActiveSite.doClick();
			} else {
				m_rigidActiveSite.doClick();
			}
			m_gridSpacing.setValue(m_set.getGridSpacing() * 0.5291719D); // Convert
																							// bohr
																							// to
																							// angstroms
			m_useGrids.setSelected(m_set.getUseGrids());
			m_gridSpacing.setEnabled(m_set.getUseGrids());
			// The name is cut at its last dot and upper-cased, so pmf04.prm gives PMF04, which
			// matches a combo item.
			int dotIndex = m_set.getParamFileName().lastIndexOf(".");
			String scoring = m_set.getParamFileName().toUpperCase().substring(0, dotIndex);
			m_scoringFunction.setSelectedItem(scoring);
		} else
			throw new CACheException("unrecognized m_dock engine type: " + m_set.getDockEngineType().toString());
	}

	/**
	 * The Amber checkbox shows the inverse of the pair-potential flag, and box sizes are shown in
	 * angstroms; a stored 28.35 bohr appears as 15.0.
	 */
	private void setDetailsTabState() {
		m_unitedAtom.setSelected(m_set.getUnitedAtom());
		m_useAmberVDW.setSelected(!m_set.getPairPotentialVDW());
		m_logFileName.setText(m_set.getLogFileName());
		if (m_set.getLogging()) {
			if (m_set.getDebugPrinting()) // Debugging implies On
				m_loggingOption.setSelectedItem(DEBUG);
			else
				m_loggingOption.setSelectedItem(ON);
			m_logFileName.setEnabled(true);
		} else if (!m_set.getLogging()) {
			m_loggingOption.setSelectedItem(OFF);
			m_logFileName.setEnabled(false);
		}
		double boxSize[] = new double[] { 15.0D, 15.0D, 15.0D };
		m_set.getActiveSiteBoxSize(boxSize);
		// Box values are always loaded into the fields; the specify checkbox then decides whether
		// the fields stay editable.
		m_boxX.setEnabled(true);
		m_boxY.setEnabled(true);
		m_boxZ.setEnabled(true);
		m_boxX.setValue(boxSize[0] * 0.5291719D);
		m_boxY.setValue(boxSize[1] * 0.5291719D);
		m_boxZ.setValue(boxSize[2] * 0.5291719D);
		if (m_set.getSpecifyActiveSiteBox()) {
			m_specifyDockBoxSize.setSelected(true);
			m_boxX.setEnabled(true);
			m_boxY.setEnabled(true);
			m_boxZ.setEnabled(true);
		} else {
			m_specifyDockBoxSize.setSelected(false);
			m_boxX.setEnabled(false);
			m_boxY.setEnabled(false);
			m_boxZ.setEnabled(false);
		}
		// The seed field is filled only when a fixed seed is in use; otherwise it keeps whatever
		// it held and is disabled.
		if (m_set.getUseFixedSeed()) {
			m_useFixedSeed.setSelected(true);
			m_fixedSeed.setEnabled(true);
			m_fixedSeed.setValue(m_set.getFixedSeed());
		} else {
			m_useFixedSeed.setSelected(false);
			m_fixedSeed.setEnabled(false);
		}
	}

	/**
	 * GA numbers are copied straight from m_set; only convergence is converted, so 0.0016 hartree
	 * shows as about 1.0 kcal/mol.
	 */
	private void setGeneticTabState() {
		m_popSize.setValue(m_set.getPopSize());
		m_rateCrossOver.setValue(m_set.getRateXO());
		m_elitism.setValue(m_set.getElitism());
		m_maxGen.setValue(m_set.getMaxGen());
		m_rateMutation.setValue(m_set.getRateMut());
		m_convGA.setValue(m_set.getConvDock() * 627.51D); // Convert from hartree to kcal/mol
		m_maxIterationsLocalSearch.setValue(m_set.getMaxIterLocalSrch());
		m_rateLocalSearch.setValue(m_set.getRateLocalSearch());
	}

	/**
	 * Any precision other than regular selects high; both buttons share one group, so exactly one
	 * ends up selected.
	 */
	private void setShapeDockTabState() {
		if (m_set.getDockPrecision() == eDockPrecision.eRegularPrecision)
			m_regularPrecision.setSelected(true);
		else
			m_highPrecision.setSelected(true);
		m_maxPoses.setValue(m_set.getMaxPoses());
	}

	/**
	 * Builds the docking sample from the selected active site and ligand,
	 * saves it and writes the settings file.
	 */
	private void preprocess() throws IOException {
		// When there is no settings file, the run stops here with an IOException that carries the
		// settings title.
		if (settingsBean == null) {
			throw new IOException(ResourceManager.getResource("FASTDOCK_SETTINGS"));
		}
		// When logging is on with no file name, an error is shown and nothing is built or written,
		// yet the method still returns normally.
		if (checkSettingsConsistency()) {
			// delete all groups not of interest
			ChemicalSample dockingChemicalSample = m_activeSite.getChemicalSample();
			if (m_ligand.getChemicalSample() != m_activeSite.getChemicalSample()) {
				dockingChemicalSample.pasteAndReturnFirstGroupPartRef(m_ligand.getChemicalSample(),
						m_ligand.getWindowPartRef());
			}
			// TSELECT1 marks the rows for the delete below, so any earlier marks are cleared
			// first.
			dockingChemicalSample.clearAllSelectionFlag(SelFlag.TSELECT1);
			Groups groupsTable = dockingChemicalSample.getGroups();
			// Number of AS present
			int activeSiteCount = 0;
			for (int i = 0; i < groupsTable.size(); i++) {
				if (groupsTable.getGroupType(i).equals(GroupType.AS)) {
					activeSiteCount++;
				}
			}
			// Other active sites are flagged only when there are two or more. Matching is by name,
			// so every active site with the chosen one's name stays. Only the group rows are
			// flagged here, not their atoms or bonds.
			if (activeSiteCount > 1) {
				for (int i = 0; i < groupsTable.size(); i++) {
					PartRef groupRef = groupsTable.getPartRef(i);
					if (groupsTable.getGroupType(i).equals(GroupType.AS)) {
						if (!groupsTable.getGroupName(groupRef).equals(m_activeSite.getName()))
							groupsTable.getDFlagProperty().setSelectionFlag(i, SelFlag.TSELECT1);
					}
				}
			}
			Atoms atomTable = dockingChemicalSample.getAtomsTable();
			Bonds bondTable = dockingChemicalSample.getBondsTable();
			// Each ligand group whose name differs from the chosen ligand is flagged along with
			// its atoms and bonds; groups of other types are untouched.
			for (int i = 0; i < groupsTable.size(); i++) {
				PartRef groupRef = groupsTable.getPartRef(i);
				if (groupsTable.getGroupType(groupRef).equals(GroupType.LIG)) {
					if (!groupsTable.getGroupName(groupRef).equals(m_ligand.getName())) {
						groupsTable.getDFlagProperty().setSelectionFlag(i, SelFlag.TSELECT1);
						// flag group element for removal
						for (PartRef atomRef : groupsTable.getGroupAtoms(groupRef)) {
							atomTable.getDFlagProperty().setSelectionFlag(atomRef, SelFlag.TSELECT1);
						}
						for (PartRef bondRef : groupsTable.getGroupBonds(groupRef)) {
							bondTable.getDFlagProperty().setSelectionFlag(bondRef, SelFlag.TSELECT1);
						}
					}
				}
			}
			dockingChemicalSample.deleteSelectedObjectsCore(SelFlag.TSELECT1); // remove rows with selection flag set
			// Leaves every remaining object selected before the sample is saved.
			dockingChemicalSample.selectAll();
			// Write the dockingChemicalSample to its file
			MoleculeIO.save(dockingChemicalSample);
			// The bean is filled and written only after the sample is saved. targetChemicalSample
			// is set last, so it changes only if each earlier step completed.
			populateBean();
			settingsBean.write();// Write updated settings file
			targetChemicalSample = dockingChemicalSample;
		}
	}

	/**
	 * Copies every control into the settings bean as strings. Values go in the units the controls
	 * show, angstroms for grid spacing and box and kcal/mol for convergence, unlike m_set. The
	 * Dock choice is written as dockcurrent.
	 */
	private void populateBean() {
		if (this.m_scoreCurrentPose.isSelected()) {
			settingsBean.setCalctype("score");
		} else if (this.m_optimizeCurrentPose.isSelected()) {
			settingsBean.setCalctype("optimize");
		} else {
			settingsBean.setCalctype("dockcurrent");
		}
		settingsBean.setUsegrids(String.valueOf(this.m_useGrids.isSelected()));
		settingsBean.setGridspacing(String.valueOf(this.m_gridSpacing.getValue()));
		if (this.m_gaDockEngine.isSelected()) {
			settingsBean.setDockengine("gadock");
		} else {
			settingsBean.setDockengine("shapedock");
		}
		settingsBean.setRigidligand(String.valueOf(this.m_rigidLigand.isSelected()));
		settingsBean.setRigidactivesite(String.valueOf(this.m_rigidActiveSite.isSelected()));
		settingsBean.setPopsize(String.valueOf(this.m_popSize.getValue()));
		settingsBean.setElitism(String.valueOf(this.m_elitism.getValue()));
		settingsBean.setMaxgen(String.valueOf(this.m_maxGen.getValue()));
		settingsBean.setCrossover(String.valueOf(this.m_rateCrossOver.getValue()));
		settingsBean.setMutation(String.valueOf(this.m_rateMutation.getValue()));
		settingsBean.setConvdock(String.valueOf(this.m_convGA.getValue()));

		settingsBean.setMaxiterlocalsrch(String.valueOf(this.m_maxIterationsLocalSearch.getValue()));
		settingsBean.setLocalsearch(String.valueOf(this.m_rateLocalSearch.getValue()));

		if (this.m_highPrecision.isSelected()) {
			settingsBean.setPrecision("highprecision");
		} else {
			settingsBean.setPrecision("regularprecision");
		}
		settingsBean.setMaxposes(String.valueOf(this.m_maxPoses.getValue()));
		settingsBean.setUnitedatom(String.valueOf(this.m_unitedAtom.isSelected()));
		// The pair-potential flag is the inverse of the Amber checkbox, the same as in m_set.
		settingsBean.setPairpotentialvwd(String.valueOf(!this.m_useAmberVDW.isSelected()));
		settingsBean.setMaxposes(String.valueOf(this.m_maxPoses.getValue()));
		settingsBean.setSpecifyactivesitebox(String.valueOf(this.m_specifyDockBoxSize.isSelected()));
		settingsBean.setBoxx(String.valueOf(this.m_boxX.getValue()));
		settingsBean.setBoxy(String.valueOf(this.m_boxY.getValue()));
		settingsBean.setBoxz(String.valueOf(this.m_boxZ.getValue()));

		settingsBean.setUsefixedseed(String.valueOf(this.m_useFixedSeed.isSelected()));
		// A seed is written only when one is in use and the field holds a value.
		if (this.m_useFixedSeed.isSelected() && this.m_fixedSeed.getValue() != null) {
			settingsBean.setFixedseed(String.valueOf(this.m_fixedSeed.getValue()));
		}
		// On writes logging true and debug false; Debug writes both true; Off writes both false.
		String level = String.valueOf(this.m_loggingOption.getSelectedItem());
		settingsBean.setLogging(String.valueOf(level.equals(ON) || level.equals(DEBUG)));
		settingsBean.setDebuglogging(String.valueOf(level.equals(DEBUG)));
		settingsBean.setLogfilename(this.m_logFileName.getText());

	}

	/**
	 * Returns true, after one message box that joins the message of each failed rule, when elitism
	 * exceeds population size or any of the crossover, mutation and local-search rates is above 1.
	 * Equal values pass, e.g. a population of 50 with elitism 50, or a rate of exactly 1.0.
	 */
	private boolean geneticParametersInvalid() {
		boolean retval = false;
		String msg = "";
		if (((Integer) m_elitism.getValue()) > ((Integer) m_popSize.getValue())) {
			msg += ResourceManager.getResource("DOCK_POPSIZE_ELITISM_ERROR");
			retval = true;
		}

		if (((Number) m_rateCrossOver.getValue()).doubleValue() > 1.0D
				|| ((Number) m_rateMutation.getValue()).doubleValue() > 1.0D
				|| ((Number) m_rateLocalSearch.getValue()).doubleValue() > 1.0D) {
			msg += ResourceManager.getResource("DOCK_RATE_NUMBER_ERROR");
			retval = true;
		}

		if (retval)// msg contains results
			JOptionPane.showMessageDialog(this, msg, ResourceManager.getResource("DOCK_PARAMETERS_ERROR"),
					JOptionPane.ERROR_MESSAGE);

		return retval;
	}

	/**
	 * Fails, after showing an error, only when logging is on and the log file name is empty.
	 */
	private boolean checkSettingsConsistency() {
		boolean retval = true;
		if (m_set.getLogging()) {
			String logFileName = m_set.getLogFileName();
			if (logFileName.length() <= 0) {
				String msg = ResourceManager.getResource("DOCK_LOGFILE_NONAME");
				JOptionPane.showMessageDialog(this, msg, ResourceManager.getResource("ERROR_TITLE_KEY"),
						JOptionPane.ERROR_MESSAGE);
				retval = false;
			}
		}
		return retval;
	}

	/**
	 * Copies every control into m_set, converting displayed units to stored ones. Negative numbers
	 * are made positive, an empty log name becomes fastdock.log and is also written into the
	 * field, and box sizes below 5 angstroms are raised to 5 before conversion, so 3 becomes 5 and
	 * is stored as 9.45 bohr.
	 */
	private void updateSettings() {
		// When none of the three calc buttons is selected, the calc type is left unchanged.
		if (m_dock.isSelected())
			m_set.setCalcType(CalcType.eDock);
		else if (m_optimizeCurrentPose.isSelected())
			m_set.setCalcType(CalcType.eOptimize);
		else if (m_scoreCurrentPose.isSelected())
			m_set.setCalcType(CalcType.eScore);
		m_set.setRigidLigand(m_rigidLigand.isSelected());
		m_set.setRigidActiveSite(m_rigidActiveSite.isSelected());
		m_set.setUseGrids(m_useGrids.isSelected());
		// Example: -0.375 in the field becomes 0.375 angstroms, stored as 0.709 bohr.
		double gridSpacing = Math.abs(((Number) m_gridSpacing.getValue()).doubleValue()); // Always
																								// take
																								// absolute
																								// value
		m_set.setGridSpacing(gridSpacing * 1.8897450903950115D); // convert to
																	// bohr
																	// before
																	// storing
		String paramFileName = (String) m_scoringFunction.getSelectedItem();
		m_set.setParamFileName(paramFileName.toLowerCase() + ".prm");
		m_set.setUnitedAtom(m_unitedAtom.isSelected());
		m_set.setPairPotentialVDW(!m_useAmberVDW.isSelected());
		String level = String.valueOf(m_loggingOption.getSelectedItem());
		m_set.setLogging(level.equals(ON) || level.equals(DEBUG));
		m_set.setDebugPrinting(level.equals(DEBUG));
		String logFileName = m_logFileName.getText();
		if (logFileName.length() == 0) {
			logFileName = "fastdock.log";
			m_logFileName.setText(logFileName);
		}
		m_set.setLogFileName(logFileName);
		m_set.setSpecifyActiveSiteBox(m_specifyDockBoxSize.isSelected());
		// The array is filled from m_set first, and then each axis is overwritten from its field.
		double boxSize[] = new double[] { 15.0D, 15.0D, 15.0D };
		m_set.getActiveSiteBoxSize(boxSize);
		boxSize[0] = ((Number) m_boxX.getValue()).doubleValue();
		boxSize[1] = ((Number) m_boxY.getValue()).doubleValue();
		boxSize[2] = ((Number) m_boxZ.getValue()).doubleValue();
		if (boxSize[0] < 5.0D)
			boxSize[0] = 5D;
		if (boxSize[1] < 5.0D)
			boxSize[1] = 5D;
		if (boxSize[2] < 5.0D)
			boxSize[2] = 5D;
		boxSize[0] *= 1.8897450903950115D; // convert to bohr
		boxSize[1] *= 1.8897450903950115D; // ..
		boxSize[2] *= 1.8897450903950115D; // ..
		m_set.setActiveSiteBoxSize(boxSize);
		m_set.setUseFixedSeed(m_useFixedSeed.isSelected());
		// The seed is parsed from the field value's string form into a long.
		if (m_useFixedSeed.isSelected() && m_fixedSeed.getValue() != null) {
			m_set.setFixedSeed(Long.parseLong(m_fixedSeed.getValue().toString()));
		}
		int maxIterationsLocalSearch = Integer.parseInt(m_maxIterationsLocalSearch.getValue().toString());
		m_set.setMaxIterLocalSrch(maxIterationsLocalSearch);
		double rateLocalSearch = Math.abs(((Number) m_rateLocalSearch.getValue()).doubleValue());
		m_set.setRateLocalSearch(rateLocalSearch);

		// Example: 1.0 kcal/mol entered here is stored as 0.0015936 hartree.
		double convGA = Math.abs(((Number) m_convGA.getValue()).doubleValue());
		double convDock = convGA * 0.0015936001019904065D; // Convert from
																										// kcal/mole
																										// to
																										// hartree
		m_set.setConvDock(convDock);
		double rateMutation = Math.abs(((Number) m_rateMutation.getValue()).doubleValue());
		m_set.setRateMut(rateMutation);

		double rateCrossOver = Math.abs(((Number) m_rateCrossOver.getValue()).doubleValue());
		m_set.setRateXO(rateCrossOver);
		int popSize = Integer.parseInt(m_popSize.getValue().toString());
		m_set.setPopSize(popSize);
		int elitism = Integer.parseInt(m_elitism.getValue().toString());
		m_set.setElitism(elitism);
		int maxGen = Integer.parseInt(m_maxGen.getValue().toString());
		m_set.setMaxGen(maxGen);

		int maxPoses = Integer.parseInt(m_maxPoses.getValue().toString());
		m_set.setMaxPoses(maxPoses);
	}

	/**
	 * The genetic pane is stored at tab index 2, but at the time of creation,
	 * i.e. here, the container for the tabs does not exist yet.
	 */
	private JPanel initGeneticTab() {
		GriddedPanel gaTab = new GriddedPanel();

		// Genetic Algors
		JPanel genA = new JPanel(new GridLayout(6, 2, 5, 7)); // rows, cols,
																// hgap, vgaps
		genA.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(ResourceManager.getResource("GENETIC_ALGORITHM")),
				BorderFactory.createEmptyBorder(5, 25, 5, 25)));
		JLabel sizeLabel = new JLabel(ResourceManager.getResource("POP_SIZE"));
		sizeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		JLabel crossLabel = new JLabel(ResourceManager.getResource("CROSSOVER_RATE"));
		crossLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		JLabel elitismLabel = new JLabel(ResourceManager.getResource("ELITISM"));
		elitismLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		JLabel genLabel = new JLabel(ResourceManager.getResource("MAX_GEN"));
		genLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		JLabel rateLabel = new JLabel(ResourceManager.getResource("MUTATION_RATE"));
		rateLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		JLabel convergenceLabel = new JLabel(ResourceManager.getResource("CONVERGENCE"));
		convergenceLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		// set up field dimensions and properties
		m_popSize.setMaximumSize(m_spinnerDim);
		// Each spinner gets the sign-flipping change listener and each decimal field the key
		// listener, so no GA number stays negative as typed.
		m_popSize.addChangeListener(new NegativeValueChangeListener());
		m_rateCrossOver.setColumns(3);
		m_rateCrossOver.setHorizontalAlignment(JTextField.TRAILING);

		m_rateCrossOver.addKeyListener(new NegativeValueKeyListener(m_rateCrossOver));
		m_elitism.setMaximumSize(m_spinnerDim);
		m_elitism.addChangeListener(new NegativeValueChangeListener());
		m_maxGen.setMaximumSize(m_spinnerDim);
		m_maxGen.addChangeListener(new NegativeValueChangeListener());
		m_rateMutation.setColumns(3);
		m_rateMutation.setHorizontalAlignment(JTextField.TRAILING);
		m_rateMutation.setMaximumSize(m_spinnerDim);
		m_rateMutation.addKeyListener(new NegativeValueKeyListener(m_rateMutation));
		m_convGA.setColumns(3); // kcal/mole
		m_convGA.setHorizontalAlignment(JTextField.TRAILING);
		m_convGA.setMaximumSize(m_spinnerDim);
		m_convGA.addKeyListener(new NegativeValueKeyListener(m_convGA));
		// box for local search
		JPanel localSearch = new JPanel(new GridLayout(2, 2, 5, 7));// rows,
																	// columns,
																	// hgap,
																	// vgap
		localSearch.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(ResourceManager.getResource("LOCALSEARCH")),
				BorderFactory.createEmptyBorder(5, 25, 5, 25)));
		JLabel iterationsLabel = new JLabel(ResourceManager.getResource("MAX_ITERATIONS"));
		iterationsLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		localSearch.add(iterationsLabel);
		m_maxIterationsLocalSearch.setMaximumSize(m_textFieldDim);
		m_maxIterationsLocalSearch.addChangeListener(new NegativeValueChangeListener());
		localSearch.add(m_maxIterationsLocalSearch);
		JLabel rLabel = new JLabel(ResourceManager.getResource("RATE"));
		rLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		localSearch.add(rLabel);
		m_rateLocalSearch.setColumns(3);
		m_rateLocalSearch.setHorizontalAlignment(JTextField.TRAILING);
		m_rateLocalSearch.addKeyListener(new NegativeValueKeyListener(m_rateLocalSearch));

		localSearch.add(m_rateLocalSearch);
		// The six label and control pairs fill the six rows of two columns in the order they are
		// added.
		genA.add(sizeLabel);
		genA.add(m_popSize);
		genA.add(crossLabel);
		genA.add(m_rateCrossOver);
		genA.add(elitismLabel);
		genA.add(m_elitism);
		genA.add(genLabel);
		genA.add(m_maxGen);
		genA.add(rateLabel);
		genA.add(m_rateMutation);
		genA.add(convergenceLabel);
		genA.add(m_convGA);
		// The GA panel sits in row 1 and the local-search panel below it in row 3, both in column
		// 2.
		gaTab.addComponent(genA, 1, 2, 1, 2, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
		gaTab.addComponent(localSearch, 3, 2, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
		// check genetic pane state
		setGeneticTabState();
		return gaTab;
	}

	/**
	 * Both checkboxes update m_set as soon as they change, without waiting for Close or Run; the
	 * Amber box stores the inverse pair-potential flag.
	 */
	private JPanel createMiscDetailsBox() { // Group together unrelated widgets
		JPanel misc = new JPanel();
		Box box = Box.createVerticalBox();
		m_unitedAtom.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent evt) {
				m_set.setUnitedAtom(m_unitedAtom.isSelected());
			}
		});
		m_useAmberVDW.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent evt) {
				m_set.setPairPotentialVDW(!m_useAmberVDW.isSelected());
			}
		});
		m_unitedAtom.setAlignmentX(Component.LEFT_ALIGNMENT);
		m_useAmberVDW.setAlignmentX(Component.LEFT_ALIGNMENT);
		box.add(m_unitedAtom);
		box.add(m_useAmberVDW);
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(5, 5, 5, 5);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = GridBagConstraints.RELATIVE;
		misc.add(box, c);
		return misc;
	}

	private JPanel createLoggingBox() {
		JPanel log = new JPanel(new GridBagLayout());
		log.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(ResourceManager.getResource("LOGGING")),
				BorderFactory.createEmptyBorder(5, 25, 5, 25)));
		// Creates a new combo and file-name field; from here on, the fields point at these instead
		// of the ones the constructor created.
		m_loggingOption = new JComboBox<String>(LOGLEVELS);
		JLabel filename = new JLabel(ResourceManager.getResource("FILENAME"));
		m_logFileName = new JTextField();
		m_logFileName.setColumns(12);
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.anchor = GridBagConstraints.LINE_END;
		c.gridx = 0;
		c.gridy = 0;
		log.add(m_loggingOption, c);
		c.gridx = 0;
		c.gridy = 1;
		log.add(filename, c);
		c.gridx = 1;
		c.gridy = 1;
		log.add(m_logFileName, c);

		// Each choice updates m_set at once and enables the file name only for On and Debug; any
		// other item is handled like Off.
		m_loggingOption.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent evt) {
				String option = (String) m_loggingOption.getSelectedItem();
				if (option.equals(ON)) {
					m_set.setLogging(true);
					m_set.setDebugPrinting(false);
					m_logFileName.setEnabled(true);
				} else if (option.equals(OFF)) {
					m_set.setLogging(false);
					m_set.setDebugPrinting(false);
					m_logFileName.setEnabled(false);
				} else if (option.equals(DEBUG)) {
					m_set.setLogging(true);
					m_set.setDebugPrinting(true);
					m_logFileName.setEnabled(true);
				} else {
					m_set.setLogging(false);
					m_set.setDebugPrinting(false);
					m_logFileName.setEnabled(false);
				}
			}
		});
		return log;
	}

	/**
	 * Checking the box lets the user type sizes. Unchecking recomputes the box from the selected
	 * active site's atoms, draws it on the document's active 3D view and locks the fields. The x,
	 * y and z fields are new two-decimal instances that take the place of the constructor's.
	 */
	private JPanel createActiveSiteBoundingBox() {
		JPanel boundingBox = new JPanel(new GridBagLayout());
		m_specifyDockBoxSize.setAlignmentX(Component.LEFT_ALIGNMENT);
		m_specifyDockBoxSize.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent evt) {
				if (m_specifyDockBoxSize.isSelected()) {
					m_set.setSpecifyActiveSiteBox(true);
					m_boxX.setEnabled(true);
					m_boxY.setEnabled(true);
					m_boxZ.setEnabled(true);
				} else {
					m_set.setSpecifyActiveSiteBox(false);
					double cent[] = new double[] { 0.0, 0.0, 0.0 };
					double size[] = new double[] { 20.0, 20.0, 20.0 };
					// Returns false when no active site has been chosen, and then nothing is
					// drawn.
					if (calcDockBoxInAng(cent, size)) {
						ChemicalSample chemSamp = m_currentActiveSiteDocument.getChemicalSample();
						m_currentActiveSiteDocument.getActiveChemicalSampleView().getChemicalSampleRenderer()
								.setDisplayBox(chemSamp, cent, size);
					}
					m_boxX.setEnabled(false);
					m_boxY.setEnabled(false);
					m_boxZ.setEnabled(false);
				}
			}
		});
		Box x = Box.createHorizontalBox();
		m_boxX = new JFormattedTextField(new DecimalFormat("###0.0#"));
		m_boxX.setColumns(5);
		m_boxX.setHorizontalAlignment(JTextField.TRAILING);
		m_boxX.setEnabled(m_specifyDockBoxSize.isSelected());
		x.add(Box.createRigidArea(new Dimension(25, 0)));
		x.add(new JLabel(ResourceManager.getResource("X_DIR")));
		x.add(Box.createRigidArea(new Dimension(5, 0)));
		x.add(m_boxX);
		// Each size field is followed by an angstrom-sign unit label.
		x.add(new JLabel(" \u00C5"));
		Box y = Box.createHorizontalBox();
		m_boxY = new JFormattedTextField(new DecimalFormat("###0.0#"));
		m_boxY.setColumns(5);
		m_boxY.setHorizontalAlignment(JTextField.TRAILING);
		m_boxY.setEnabled(m_specifyDockBoxSize.isSelected());
		y.add(Box.createRigidArea(new Dimension(25, 0)));
		y.add(new JLabel(ResourceManager.getResource("Y_DIR")));
		y.add(Box.createRigidArea(new Dimension(5, 0)));
		y.add(m_boxY);
		y.add(new JLabel(" \u00C5"));
		Box z = Box.createHorizontalBox();
		m_boxZ = new JFormattedTextField(new DecimalFormat("###0.0#"));
		m_boxZ.setColumns(5);
		m_boxZ.setHorizontalAlignment(JTextField.TRAILING);
		m_boxZ.setEnabled(m_specifyDockBoxSize.isSelected());
		z.add(Box.createRigidArea(new Dimension(25, 0)));
		z.add(new JLabel(ResourceManager.getResource("Z_DIR")));
		z.add(Box.createRigidArea(new Dimension(5, 0)));
		z.add(m_boxZ);
		z.add(new JLabel(" \u00C5"));
		boundingBox.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(ResourceManager.getResource("ACTIVE_SITE_BOX")),
				BorderFactory.createEmptyBorder(5, 25, 5, 25)));
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.anchor = GridBagConstraints.LINE_START;
		c.gridx = 0;
		c.gridy = GridBagConstraints.RELATIVE;
		boundingBox.add(m_specifyDockBoxSize, c);
		boundingBox.add(x, c);
		boundingBox.add(y, c);
		boundingBox.add(z, c);
		boundingBox.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(ResourceManager.getResource("ACTIVE_SITE_BOX")),
				BorderFactory.createEmptyBorder(5, 25, 5, 25)));
		return boundingBox;
	}

	/**
	 * The seed field accepts any number format. Its enabled state follows the checkbox, and
	 * updateSettings and populateBean read its value.
	 */
	private JPanel createSeedBox() {
		JPanel seedBox = new JPanel(new GridBagLayout());
		m_useFixedSeed = new JCheckBox("Use fixed seed");
		m_useFixedSeed.setAlignmentX(Component.LEFT_ALIGNMENT);
		m_fixedSeed = new JFormattedTextField(new DecimalFormat());
		m_fixedSeed.setColumns(8);
		m_fixedSeed.setAlignmentX(Component.RIGHT_ALIGNMENT);
		m_fixedSeed.setHorizontalAlignment(JTextField.TRAILING);
		m_fixedSeed.setEnabled(m_useFixedSeed.isSelected());

		m_useFixedSeed.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent evt) {
				m_fixedSeed.setEnabled(m_useFixedSeed.isSelected());
			}
		});
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.anchor = GridBagConstraints.LINE_START;
		c.gridx = 0;
		c.gridy = GridBagConstraints.RELATIVE;
		seedBox.add(m_useFixedSeed, c);
		// The larger left inset indents the seed field under its checkbox.
		c.insets = new Insets(2, 24, 2, 2);
		seedBox.add(m_fixedSeed, c);

		seedBox.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder("Random number generator"), BorderFactory.createEmptyBorder(5, 25, 5, 25)));
		return seedBox;
	}

	/**
	 * The details pane is stored at tab index 1, but at the time of creation,
	 * i.e. here, the container for the tabs does not exist yet.
	 */
	private JPanel initDetailsTab() {
		GriddedPanel details = new GriddedPanel();
		JPanel miscBox = createMiscDetailsBox();
		JPanel loggingBox = createLoggingBox();
		JPanel boundingBox = createActiveSiteBoundingBox();
		JPanel seedBox = createSeedBox();
		// The four boxes are stacked in rows 1 to 4 of a single column.
		details.addComponent(miscBox, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH);
		details.addComponent(loggingBox, 2, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
		details.addComponent(boundingBox, 3, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH);
		details.addComponent(seedBox, 4, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH);
		// State is loaded only after all four boxes exist, because it writes into the fields each
		// box created.
		setDetailsTabState();
		return details;
	}

	/**
	 * Rebuilds the ligand tree from scratch. The old model stops listening, a new model over every
	 * open sample, filtered to LIG groups, takes its place, and a new JTree replaces the one in
	 * the scroll pane.
	 */
	private void createLigandTree() {
		ChemicalSampleDocument[] allOpenChemSampContainers = Workspace.getInstance().getAllOpenChemicalSamples()
				.toArray(new ChemicalSampleDocument[0]);
		if (m_ligandsModel != null) {
			m_ligandsModel.removeListenerForOpenChemSampSharedContainers(this);
		}
		m_ligandsModel = new GroupTreeModel(allOpenChemSampContainers, true);
		m_ligandsModel.addListenerForOpenChemSampSharedContainers(this);
		NameID[] ligFilters = { GroupType.LIG };
		m_ligandsModel.refresh(false, true, ligFilters);
		m_ligands = new JTree(m_ligandsModel.getModel());
		m_ligands.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		TreeCellRenderer renderer = new ImageRenderer();
		m_ligands.setCellRenderer(renderer);
		m_ligands.setRootVisible(false);
		m_ligands.setShowsRootHandles(true);
		// When there are rows, expanding the first sample and selecting row 1 picks that sample's
		// first child.
		if (m_ligands.getRowCount() > 0) {
			m_ligands.expandRow(0); // expand the root chemical samples
			if (m_ligands.getRowCount() > 0)// assume chemical samples have at
											// least 1 file
			{
				m_ligands.setSelectionRow(1); // should ensure some ligand is
												// selected
				checkLigandSelection();
			}
		}
		m_ligandsPane.setViewportView(m_ligands);
		m_ligandsPane.setPreferredSize(listDimension);
		m_ligands.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				checkLigandSelection();
			}
		});
		m_ligands.setToolTipText(Util.getWrappedTooltip(ResourceManager.getResource("LIGANDS_TREE_TOOLTIP")));
	}

	/**
	 * Rebuilds the active-site tree the same way with AS groups, but selects automatically only
	 * when there is exactly one sample that, once expanded, holds exactly one active site. One
	 * sample with two active sites expands to three rows, and nothing is selected.
	 */
	private void createActiveSiteTree() {
		ChemicalSampleDocument[] allOpenChemSampContainers = Workspace.getInstance().getAllOpenChemicalSamples()
				.toArray(new ChemicalSampleDocument[0]);
		if (m_activeSitesModel != null) {
			m_activeSitesModel.removeListenerForOpenChemSampSharedContainers(this);
		}
		m_activeSitesModel = new GroupTreeModel(allOpenChemSampContainers, true);
		m_activeSitesModel.addListenerForOpenChemSampSharedContainers(this);
		NameID[] asFilters = { GroupType.AS };
		m_activeSitesModel.refresh(false, true, asFilters);
		m_activeSites = new JTree(m_activeSitesModel.getModel());
		m_activeSites.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		TreeCellRenderer renderer = new ImageRenderer();
		m_activeSites.setCellRenderer(renderer);
		m_activeSites.setRootVisible(false);
		m_activeSites.setShowsRootHandles(true);
		if (m_activeSites.getRowCount() == 1) {
			m_activeSites.expandRow(0);// expand the root chemical samples
			if (m_activeSites.getRowCount() == 2)// assume chemical samples
													// have at least 1 file
			{
				m_activeSites.setSelectionRow(1); // should ensure some active
													// site is selected
				checkTargetSelection();
			}
		}
		m_activeSitePane.setViewportView(m_activeSites);
		m_activeSitePane.setPreferredSize(listDimension);
		// The shared listener makes a changed selection redraw the box.
		m_activeSites.addTreeSelectionListener(m_asTreeSelectionListener);
		m_activeSites.setToolTipText(Util.getWrappedTooltip(ResourceManager.getResource("ACTIVESITES_TREE_TOOLTIP")));
	}

	private JPanel initGeneralTab() {
		GriddedPanel generalPane = new GriddedPanel();
		generalPane.setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));

		GriddedPanel sequenceLists = new GriddedPanel();
		TitledBorder border = new TitledBorder(ResourceManager.getResource("SELECT_LIGAND_BORDER"));
		sequenceLists.setBorder(border);

		sequenceLists.addComponent(new JLabel(ResourceManager.getResource("LIGANDS")), 1, 1, 1, 1);
		sequenceLists.addComponent(new JLabel(ResourceManager.getResource("ACTIVE_SITES")), 1, 4, 1, 1);
		// The trees are created here because their scroll panes are placed in this panel; later
		// refreshes only swap the trees inside those panes.
		createLigandTree();
		createActiveSiteTree();

		JPanel spacer = new JPanel();
		spacer.setPreferredSize(new Dimension(20, 20));
		sequenceLists.addComponent(m_ligandsPane, 2, 1, 2, 3);
		sequenceLists.addComponent(spacer, 1, 3, 1, 4);
		sequenceLists.addComponent(m_activeSitePane, 2, 4, 2, 3);

		generalPane.addComponent(sequenceLists, 1, 1, 3, 2, GridBagConstraints.WEST, GridBagConstraints.BOTH);

		m_rigidLigand.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent evt) {
				m_set.setRigidLigand(true);
			}
		});
		m_flexibleLigand.addActionListener(new ActionListener() {

			public void actionPerformed(final ActionEvent evt) {
				m_set.setRigidLigand(false);
			}
		});
		m_rigidActiveSite.addActionListener(new ActionListener() {

			public void actionPerformed(final ActionEvent evt) {
				m_set.setRigidActiveSite(true);
			}
		});
		m_flexibleActiveSite.addActionListener(new ActionListener() {

			public void actionPerformed(final ActionEvent evt) {
				m_set.setRigidActiveSite(false);
			}
		});
		// Score and Optimize disable the GA engine, the grid controls and the GA tab; Dock enables
		// them. The tab-count guard skips the tab while the tabbed pane is still empty during
		// construction.
		m_scoreCurrentPose.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent evt) {
				m_set.setCalcType(CalcType.eScore);
				m_gaDockEngine.setEnabled(false);
				m_useGrids.setEnabled(false);
				m_gridSpacing.setEnabled(false);
				if (m_mainTabbedPane.getTabCount() > GENETIC_TAB) {
					m_mainTabbedPane.setEnabledAt(GENETIC_TAB, false);
				}
			}
		});
		m_optimizeCurrentPose.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent evt) {
				m_set.setCalcType(CalcType.eOptimize);
				m_gaDockEngine.setEnabled(false);
				m_useGrids.setEnabled(false);
				m_gridSpacing.setEnabled(false);
				if (m_mainTabbedPane.getTabCount() > GENETIC_TAB) {
					m_mainTabbedPane.setEnabledAt(GENETIC_TAB, false);
				}
			}
		});
		m_dock.addActionListener(new ActionListener() {

			public void actionPerformed(final ActionEvent evt) {
				m_set.setCalcType(CalcType.eDock);
				m_gaDockEngine.setEnabled(true);
				m_useGrids.setEnabled(true);
				m_gridSpacing.setEnabled(true);
				if (m_mainTabbedPane.getTabCount() > GENETIC_TAB) {
					m_mainTabbedPane.setEnabledAt(GENETIC_TAB, true);
				}
			}
		});
		Box calcType = Box.createVerticalBox();
		calcType.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(ResourceManager.getResource("CALCULATION_TYPE")),
				BorderFactory.createEmptyBorder(5, 25, 5, 25)));
		// Each ButtonGroup keeps its buttons mutually exclusive: run location, calc type, ligand
		// flexibility and active-site flexibility.
		ButtonGroup bg1 = new ButtonGroup();
		bg1.add(this.m_runInActiveSiteWindow);
		bg1.add(this.m_runInNewWindow);
		ButtonGroup bg2 = new ButtonGroup();
		bg2.add(this.m_scoreCurrentPose);
		bg2.add(this.m_optimizeCurrentPose);
		bg2.add(this.m_dock);
		calcType.add(this.m_scoreCurrentPose);
		calcType.add(this.m_optimizeCurrentPose);
		calcType.add(this.m_dock);
		Box scoreGrids = Box.createVerticalBox();
		scoreGrids.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(ResourceManager.getResource("SCORING_GRIDS")),
				BorderFactory.createEmptyBorder(5, 25, 5, 25)));
		scoreGrids.add(m_useGrids);
		Box grid = Box.createHorizontalBox();
		grid.add(new JLabel(ResourceManager.getResource("GRID_SPACING")));
		grid.add(Box.createHorizontalStrut(5));
		this.m_gridSpacing.setColumns(1);
		m_gridSpacing.setHorizontalAlignment(JTextField.TRAILING);
		grid.add(m_gridSpacing);
		grid.setAlignmentX(Component.LEFT_ALIGNMENT);
		Box gridSpacer = Box.createVerticalBox();
		gridSpacer.add(Box.createVerticalStrut(10));
		grid.add(gridSpacer);
		scoreGrids.add(grid);
		// Unchecking grids also disables the spacing field.
		m_useGrids.addActionListener(new ActionListener() {

			public void actionPerformed(final ActionEvent evt) {
				m_set.setUseGrids(m_useGrids.isSelected());
				m_gridSpacing.setEnabled(m_useGrids.isSelected());
			}
		});
		m_gridSpacing.addKeyListener(new NegativeValueKeyListener(m_gridSpacing));
		GriddedPanel scoring = new GriddedPanel();
		scoring.addComponent(new JLabel(ResourceManager.getResource("SCORING_FUNCTION")), 1, 1, 1, 1);
		scoring.addComponent(m_scoringFunction, 1, 2, 1, 1);
		m_showRes = new JCheckBox(ResourceManager.getResource("SHOW_RESIDUES"));
		// Toggling residues rebuilds both models with the residue flag and no group filter, then
		// sets the new models on the existing trees.
		m_showRes.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				m_ligandsModel.refresh(m_showRes.isSelected(), false, null);
				m_ligands.setModel(m_ligandsModel.getModel());
				m_ligands.validate();
				m_activeSitesModel.refresh(m_showRes.isSelected(), false, null);
				m_activeSites.setModel(m_activeSitesModel.getModel());
				m_activeSites.validate();
			}
		});
		Box ligand = Box.createVerticalBox();
		ligand.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(ResourceManager.getResource("LIGAND")),
				BorderFactory.createEmptyBorder(5, 25, 5, 25)));
		ButtonGroup bg3 = new ButtonGroup();
		bg3.add(this.m_rigidLigand);
		bg3.add(this.m_flexibleLigand);
		ligand.add(this.m_rigidLigand);
		ligand.add(this.m_flexibleLigand);
		Box activeSite = Box.createVerticalBox();
		activeSite.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(ResourceManager.getResource("ACTIVE_SITE")),
				BorderFactory.createEmptyBorder(5, 25, 5, 25)));
		ButtonGroup bg4 = new ButtonGroup();
		bg4.add(this.m_rigidActiveSite);
		bg4.add(this.m_flexibleActiveSite);
		activeSite.add(this.m_rigidActiveSite);
		activeSite.add(this.m_flexibleActiveSite);
		GriddedPanel bottomLeft = new GriddedPanel();
		GriddedPanel bottomRight = new GriddedPanel();
		Box calcTypeSpacer = Box.createVerticalBox();
		calcTypeSpacer.add(Box.createVerticalStrut(2));// Make the calcType slightly lower
		bottomLeft.addComponent(calcTypeSpacer, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH);
		bottomLeft.addComponent(calcType, 2, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH);
		bottomLeft.addComponent(scoreGrids, 3, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH);
		bottomRight.addComponent(scoring, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH);
		bottomRight.addComponent(ligand, 2, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH);
		bottomRight.addComponent(activeSite, 3, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH);
		generalPane.addComponent(bottomLeft, 3, 1, 1, 2, 10, 10);
		generalPane.addComponent(bottomRight, 3, 2, 1, 2, 10, 10);

		// Runs while the tabs do not exist yet; init runs it again after adding them.
		setGeneralTabState();
		return generalPane;
	}

	/**
	 * Run is enabled only when both trees have a group selected. Both chosen groups are recorded only
	 * when both selected nodes hold group objects.
	 */
	private void checkLigandSelection() {
		this.m_run.setEnabled(false);
		if (this.m_ligands != null && this.m_activeSites != null) {
			this.m_run.setEnabled(false);
			if (this.m_ligands.getSelectionPath() == null || this.m_activeSites.getSelectionPath() == null) {
				this.m_run.setEnabled(false);
				return;
			}
			DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) this.m_ligands.getSelectionPath()
					.getLastPathComponent();
			if (selectedNode == null) {
				this.m_run.setEnabled(false);
				return;
			}
			Object probeObj = selectedNode.getUserObject();
			selectedNode = (DefaultMutableTreeNode) this.m_activeSites.getSelectionPath().getLastPathComponent();
			if (selectedNode == null) {
				this.m_run.setEnabled(false);
				return;
			}
			Object targetObj = selectedNode.getUserObject();
			if (probeObj == null || targetObj == null) {
				this.m_run.setEnabled(false);
				return;
			}
			// A selected node whose object is not a GroupForTreeModel leaves Run disabled and
			// keeps the earlier m_ligand and m_activeSite.
			if ((targetObj instanceof GroupForTreeModel) && (probeObj instanceof GroupForTreeModel)) {
				m_ligand = (GroupForTreeModel) probeObj;
				m_activeSite = (GroupForTreeModel) targetObj;
				this.m_run.setEnabled(true);
			}
		}
	}

	/**
	 * Runs on every active-site selection change. It moves the drawn box to the newly selected
	 * document and enables Run when both trees hold groups. The box center comes from the group's
	 * atoms, and the size from either the user's stored values or the atoms. The box is drawn on
	 * the document's 3D views while the dialog is visible, and both values are stored in m_set in
	 * bohr.
	 */
	private void checkTargetSelection() {
		this.m_run.setEnabled(false);
		if (this.m_activeSites == null || this.m_activeSites.getSelectionPath() == null) {
			return;
		}
		Object probeObj = null;
		if (this.m_ligands != null && this.m_ligands.getSelectionPath() != null) {
			DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) this.m_ligands.getSelectionPath()
					.getLastPathComponent();
			if (selectedNode != null) {
				probeObj = selectedNode.getUserObject();
			}
		}
		Object targetObj = null;
		if (this.m_activeSites != null && this.m_activeSites.getSelectionPath() != null) {
			DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) this.m_activeSites.getSelectionPath()
					.getLastPathComponent();
			if (selectedNode != null) {
				targetObj = selectedNode.getUserObject();
			}
		}
		if (targetObj == null) {
			return;
		}
		if (!(targetObj instanceof GroupForTreeModel)) {
			return;
		}
		GroupForTreeModel activeSite = (GroupForTreeModel) targetObj;
		ChemicalSampleDocument asChemSampDoc = activeSite.getChemicalSampleDocument();
		// When the selection moves to a different document, the box drawn on the previous
		// document's 3D views is cleared. A re-selection in the same document keeps and redraws
		// it.
		if (m_currentActiveSiteDocument != null && m_currentActiveSiteDocument.getChemicalSample() != null
				&& m_currentActiveSiteDocument != asChemSampDoc) {// clean up old
																				// display box
			ChemicalSample chemSamp = m_currentActiveSiteDocument.getChemicalSample();
			View[] oldViews = m_currentActiveSiteDocument.getViews(false);
			for (int i = 0; i < oldViews.length; i++) {
				if (oldViews[i] instanceof Workspace3DView) {
					((Workspace3DView) oldViews[i]).getChemicalSampleRenderer().clearDisplayBox(chemSamp);
				}
			}
		}
		m_currentActiveSiteDocument = asChemSampDoc;
		// m_activeSite is updated even with no ligand selected, so box calculations follow the
		// active site alone.
		m_activeSite = (GroupForTreeModel) targetObj;
		if ((targetObj instanceof GroupForTreeModel) && (probeObj instanceof GroupForTreeModel)) {
			m_ligand = (GroupForTreeModel) probeObj;
			m_activeSite = (GroupForTreeModel) targetObj;
			this.m_run.setEnabled(true);
		}
		double cent[] = new double[] { 0.0, 0.0, 0.0 };
		double size[] = new double[] { 20.0, 20.0, 20.0 };
		// The center always comes from the atoms; the computed size is kept only when the user has
		// not specified one.
		calcDockBoxInAng(cent, size);
		if (m_set.getSpecifyActiveSiteBox()) {
			m_set.getActiveSiteBoxSize(size);
			size[0] *= 0.5291719D;
			size[1] *= 0.5291719D;
			size[2] *= 0.5291719D;

		} else {
			// The fields are enabled just long enough to show the computed size, then locked
			// again.
			m_boxX.setEnabled(true);
			m_boxY.setEnabled(true);
			m_boxZ.setEnabled(true);
			m_boxX.setValue(size[0]);
			m_boxY.setValue(size[1]);
			m_boxZ.setValue(size[2]);
			m_boxX.setEnabled(false);
			m_boxY.setEnabled(false);
			m_boxZ.setEnabled(false);
		}
		if (m_instance != null && m_instance.isVisible()) { // the instance
																			// is open
			ChemicalSample chemSamp = m_currentActiveSiteDocument.getChemicalSample();
			// duplicate the display box on all 3D views of the document
			View[] views = m_currentActiveSiteDocument.getViews(false);
			for (int i = 0; i < views.length; i++) {
				if (views[i] instanceof Workspace3DView) {
					((Workspace3DView) views[i]).getChemicalSampleRenderer().setDisplayBox(chemSamp, cent, size);
				}
			}
		}
		// Stored values go back to bohr, so a 10 angstrom size becomes 18.90 bohr.
		cent[0] *= 1.8897450903950115D;
		cent[1] *= 1.8897450903950115D;
		cent[2] *= 1.8897450903950115D;
		m_set.setActiveSiteBoxCenter(cent);
		size[0] *= 1.8897450903950115D;
		size[1] *= 1.8897450903950115D;
		size[2] *= 1.8897450903950115D;
		m_set.setActiveSiteBoxSize(size);
	}

	/**
	 * Returns false without touching the arrays when no active site has been chosen.
	 */
	private boolean calcDockBoxInAng(double cent[], double size[]) {
		if (m_activeSite == null)
			return false;
		ChemicalSample asChemSamp = m_activeSite.getChemicalSample();
		PartRef asPartRef = m_activeSite.getPartRef();
		calcDockBoxInAng(asChemSamp, asPartRef, cent, size);
		return true;
	}

	/**
	 * The center is the mean of the group's atom coordinates, and each size is 0.75 times the
	 * coordinate range on that axis; x values of 2, 6 and 22 give a center x of 10 and a size of
	 * 15. Callers treat the results as angstroms. The first atom replaces the plus and minus
	 * 1000000 starting bounds.
	 */
	private void calcDockBoxInAng(ChemicalSample asChemSamp, PartRef asPartRef, double cent[], double size[]) {
		Groups asCSGroups = (Groups) asChemSamp.getSamplePart(asPartRef.getTableID());
		Atoms atomsTable = asChemSamp.getAtomsTable();
		if (cent == null)
			cent = new double[3];
		if (size == null)
			size = new double[3];
		cent[2] = 0.0D;
		cent[1] = 0.0D;
		cent[0] = 0.0D;
		size[2] = 20D;
		size[1] = 20D;
		size[0] = 20D;
		PartRef asAtoms[] = asCSGroups.getGroupAtomsInOrder(asPartRef);
		// Compute the box size
		double minX = 1000000D;
		double minY = 1000000D;
		double minZ = 1000000D;
		double maxX = -1000000D;
		double maxY = -1000000D;
		double maxZ = -1000000D;
		for (int i = 0; i < asAtoms.length; i++) {
			PartRef pr = asAtoms[i];
			double coords[] = atomsTable.getAtomXYZ(pr);
			cent[0] += coords[0];
			cent[1] += coords[1];
			cent[2] += coords[2];
			if (coords[0] < minX)
				minX = coords[0];
			if (coords[1] < minY)
				minY = coords[1];
			if (coords[2] < minZ)
				minZ = coords[2];
			if (coords[0] > maxX)
				maxX = coords[0];
			if (coords[1] > maxY)
				maxY = coords[1];
			if (coords[2] > maxZ)
				maxZ = coords[2];
		}

		// Compute AS center
		cent[0] /= asAtoms.length;
		cent[1] /= asAtoms.length;
		cent[2] /= asAtoms.length;
		size[0] = 0.75D * (maxX - minX);
		size[1] = 0.75D * (maxY - minY);
		size[2] = 0.75D * (maxZ - minZ);
	}

	/**
	 * Read by the caller after the modal dialog closes; false means Run got through preprocess.
	 */
	public boolean wasCancelled() {
		return m_cancelled;
	}

	public boolean isRunInNewWindow() {
		return m_runInNewWindow.isSelected();
	}

	public boolean isRunInActiveSiteWindow() {
		return this.m_runInActiveSiteWindow.isSelected();
	}

	/**
	 * Picks an icon from the node's user object: strings get the frame icon, any other leaf the
	 * atom icon, and non-leaf groups the group icon. Leaf is tested before group, so a group with
	 * no children shows the atom icon.
	 */
	class ImageRenderer extends DefaultTreeCellRenderer {
		private static final long serialVersionUID = 1L;

		public ImageRenderer() {
		}

		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
				boolean leaf, int row, boolean hasFocus) {
			Component c = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			DefaultMutableTreeNode node = null;
			if (value instanceof DefaultMutableTreeNode) {
				node = (DefaultMutableTreeNode) value;
			}
			Object obj = node.getUserObject();
			if (obj instanceof String) {
				setIcon(IconUtil.loadImage("frameIcon.jpg"));
			} else if (leaf) {
				setIcon(IconUtil.loadImage("atom.gif"));
			} else if (obj instanceof GroupForTreeModel) {
				setIcon(IconUtil.loadImage("group.gif"));
			}
			return c;
		}
	}

}
