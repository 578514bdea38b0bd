/*
 * Shows a modal editor for QE calculation settings that works on a clone of the given
 * QEMultiSettings and returns it through getModifiedSettings after a successful OK. The
 * constructor builds every tab panel once; calcTypeChanged then picks the QESettings of the
 * selected type, lets setupTabs rebuild and prune the tabs through the configure* methods, and
 * fills the widgets with setupValues. Leaving a type, or pressing OK, runs saveValues, which
 * parses the widgets back and stops at the first invalid field. On the k-points tab,
 * handleKPathAction and processKPath turn a detected or chosen lattice and a typed path into the
 * stored k-path.
 */
package com.welvitix.workspace.dialog.qe;

import com.commonplatform.dataio.qeif.CreateQEInputUtil;
import com.jidesoft.swing.MultilineLabel;
import com.welvitix.CACheException;
import com.welvitix.KnownProcedures;
import com.welvitix.PrintfFormat;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.MDBox;
import com.welvitix.chemicalsample.MDBoxTools;
import com.welvitix.chemicalsample.QECPSettings;
import com.welvitix.chemicalsample.QEMultiSettings;
import com.welvitix.chemicalsample.QESettings;
import com.welvitix.chemicalsample.bz.BrillouinZonePath;
import com.welvitix.chemicalsample.bz.HighSymmetryPoint;
import com.welvitix.chemicalsample.qe.QEBravaisLattice;
import com.welvitix.chemicalsample.qe.QEBrillouinZone;
import com.welvitix.chemicalsample.qe.QEKPathFactory;
import com.welvitix.chemicalsample.qe.QEPointLabelType;
import com.welvitix.chemicalsample.qe.QEPointLabels;
import com.welvitix.dialog.MessageDialog;
import com.welvitix.ui.CACheCellEditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Dialog for getting/setting Quantum Espresso settings.
 */
public class QESettingsDialog extends JDialog {
	/**
	 * Used only in the constructor, to record a failed clone of the incoming settings; every other
	 * failure in this dialog is reported to the user through a message box.
	 */
	private static final Logger logger = LogManager.getLogger(QESettingsDialog.class);
	
	/**
	 * Parent window, kept apart from the Swing owner so the REFRACTION note in the OK handler can
	 * still be shown over it after this dialog has been disposed.
	 */
	private Window frame;

	/**
	 * Sample the settings belong to. It feeds the automatic k-path seeding in the constructor, the
	 * smart MDBox lookup and MDBox fallback in handleKPathAction, and the source dialog opened by
	 * preloadSettings.
	 */
	private ChemicalSample cs;

	/**
	 * Formats every floating-point setting for display with the pattern %.16g, which asks for 16
	 * significant digits, so saveValues can parse back a value close to the one stored.
	 */
	private PrintfFormat floatFormatter;
	/**
	 * Integer fields are shown and parsed through this NumberFormat. The constructor sets it up
	 * for the default locale with no grouping and at most 7 fraction digits; saveValues truncates
	 * each parse result with intValue.
	 */
	private NumberFormat intFormatter;

	/**
	 * One shared instance. createSysNamePanel registers it on occCombo, and setupValues calls
	 * setButtonEnabled on it directly, so it must exist before initGUI runs.
	 */
	private OccupationMethodListener occMethodListener;

	/**
	 * Settings that we worked with when this dialog was invoked.
	 * Will be returned by {@link #getModifiedSettings()} provided
	 * the user pressed the OK button (invalid values will prevent
	 * it).
	 */
	private QEMultiSettings modifiedMultiSettings;
	/**
	 * Result of {@link #modifiedMultiSettings}.{@link QEMultiSettings#getSettings(KnownProcedures.QECalcType)}.
	 */
	private QESettings modifiedSettings;

	/**
	 * Type whose values the widgets now hold, and the type saveValues reads for. It is null before
	 * the first calcTypeChanged, and preloadSettings sets it back to null to force a reload
	 * without saving.
	 */
	private KnownProcedures.QECalcType currentCalcType;
	/**
	 * Written only by the OK handler from the result of saveValues. While it is false, as after
	 * Cancel or closing the window, getModifiedSettings returns null.
	 */
	private boolean validModifiedSettings;


	/**
	 * Holds whichever tab panels displayAllTabs adds and setupTabs leaves in place for the current
	 * type; the panels themselves live in separate fields and survive removal.
	 */
	private JTabbedPane tabsPane;
	private JButton cancelButton;
	private JButton resetButton;
	private JTextField nstepTextField;
	private JPanel nstepPanel;
	private JTextField forceTextField;
	private JTextField totalEnergyTextField;
	private JTextField ekinEnergyTextField;
	private JTextField timeStepTextField;
	private JComboBox<QECPSettings.RestartMode> restartModeCombo;
	private JPanel occupationsPanel;
	private JComboBox<QESettings.Occupations> occCombo;
	private JLabel convThrLabel;
	private JTextField electronMaxstepTextField;
	private JLabel electronMaxstepLabel;
	private JPanel diagonalizationPanel;
	private JPanel mixingModePanel;
	private JPanel electronDynamicsPanel;
	private JPanel convThrPanel;
	private JPanel electronVelocitiesPanel;
	private JComboBox<QECPSettings.ElectronVelocities> electronVelocitiesCombo;
	private JTextArea addKeysENLTextArea;
	private JScrollPane addKeysENLScrollPane;
	private JPanel addKeysENLPanel;
	private JLabel diagonalizationLabel;
	private JButton detailsMixingButton;
	private JLabel spacerLabel;
	private JLabel mixModeLabel;
	private JTextArea addKeysSNLTextArea;
	private JScrollPane addKeysSNLScrollPane;
	private JPanel addKeysSNLPanel;
	private JLabel spacerMixModeLabel;
	private JButton smearDetailsButton;
	private JLabel occupationsLabel;
	private JTextArea addKeysCNLTextArea;
	private JScrollPane addKeysCNLScrollPane;
	private JPanel addKeysCNLPanel;
	private JPanel diagLabelPanel;
	private JPanel mixModeLabelPanel;
	private JPanel defOccupPanel;
	private JPanel convThrLabelPanel;
	private JPanel elMaxLabelPanel;
	private JPanel totChargeLabelPanel;
	private JPanel ecutrhoPanel;
	private JPanel ecutwfcLabelPanel;
	private JPanel nstepLabelPanel;
	private JTable specialKpointsTable;
	private JScrollPane specialKpointsNumberScrollPane;
	private JTextField specialKpointsNumberTextField;
	private JLabel specialKpointsNumberLabel;
	private JPanel specialKpointsNumberPanel;
	private JTextArea addKeysCellNLTextArea;
	private JScrollPane addKeysCellNLScrollPane;
	private JPanel addKeysCellNLPanel;
	private JTextArea addKeysINLTextArea;
	private JPanel addKeysINLPanel;
	private JPanel ionDynamicsCPPanel;
	private JComboBox<QECPSettings.IonDynamics> ionDynamicsCPCombo;
	private JTextField ionDampTextField;
	private JPanel ionVelocitiesCPPanel;
	private JComboBox<QECPSettings.IonVelocities> ionVelocitiesCombo;
	private JPanel ionSpecialOpCPPanel;
	private JRadioButton ionicNoneButton;
	private JRadioButton ionicMassButton;
	private JRadioButton ionicRandomizeButton;
	private JTextField ionicMassTextField;
	private JTextField ionicRandomizeTextField;
	private JPanel ionTemperatureCPPanel;
	private JComboBox<QECPSettings.IonTemperature> ionTemperatureCPCombo;
	private JTextField ionTempwCPTextField;
	private JTextField ionTolpCPTextField;
	private JPanel ionDynamicsPWPanel;
	private JComboBox<QESettings.IonDynamics> ionDynamicsPWCombo;
	private JPanel ionTemperaturePWPanel;
	private JTextField ionDeltaTTextField;
	private JTextField ionNraiseTextField;
	private JComboBox<QESettings.IonTemperature> ionTemperaturePWCombo;
	private JTextField ionTempwPWTextField;
	private JTextField ionTolpPWTextField;
	private JPanel ionExtrapolationPWPanel;
	private JComboBox<QESettings.PotentialExtrapolation> ionPotExtrapolationCombo;
	private JComboBox<QESettings.WavefunctionsExtrapolation> ionWfcExtrapolationCombo;
	private JComboBox<QESettings.KpointsUnit> kpointsUnitCombo;
	private JLabel kPointsUnitLabel;
	private JPanel specialKpointsUnitPanel;
	private JButton updateKpointsNumberButton;
	private JRadioButton manualKpointsRadioButton;
	private JPanel manualKpointsPanel;
	private JTable gridsAutoTable;
	private JPanel autoKpointsPanel;
	private JPanel kpathKPointsPanel;
	/**
	 * Offers only lattices from QEBravaisLattice.getKPointSupported. Its action listener is the
	 * shared k-points listener, so a setSelectedItem made in code also runs handleKPathAction.
	 */
	private JComboBox<QEBravaisLattice> bravaisLatticeComboBox;
	/**
	 * the corresponding combo box stays disabled
	 * if this flag stays <code>true</code>, no effort
	 * made to enable the combo box
	 */
	private boolean bravaisLatticeComboBoxLocked;
	
	private JRadioButton kpathKpointsRadioButton;
	private JLabel kpathAvailablePoints;
	private JTextField kPathTextField;
	private JTextField wkTextField;
	/**
	 * high-symmetry points available for current BZ path
	 */
	private HighSymmetryPoint[] kpointLabels;
	/**
	 * Becomes true after setupTabs has restored the BAND k-point mode, unit and lattice from the
	 * settings; preloadSettings clears it so the next BAND display restores them from the new
	 * settings.
	 */
	private boolean kPathClicked;
	/**
	 * Set by any key typed into kPathTextField. saveValues then rebuilds the path from the text
	 * with processKPath instead of keeping the stored path and updating only its segment size.
	 */
	private boolean kPathModified;
	private JComboBox<QESettings.DiagonalizationMethod> diagCombo;
	private JComboBox<QESettings.MixingMode> mixingModeCombo;
	private JComboBox<QECPSettings.ElectronDynamics> electronDynamicsCombo;
	private JTextField convThrTextField;
	private JTextField elecDampTextField;
	private JPanel electronMaxstepPanel;
	private JRadioButton spinPolarRadioButton;
	private JRadioButton nonPolarRadioButton;
	private JTextField totChargeTextField;
	private JLabel totChargeLabel;
	private JTextField ecutrhoTextField;
	private JLabel ecutrhoLabel;
	private JTextField ecutwfcTextField;
	private JLabel ecutwfcLabel;
	private JPanel nspinPanel;
	private JPanel totalChargePanel;
	private JPanel chargeDensityPanel;
	private JPanel wavefunctionsPanel;
	private JPanel nosymPanel;
	private JRadioButton noSymmetryRadioButton;
	private JRadioButton symmetryRadioButton;
	private JLabel forceLabel;
	private JLabel totEnergyLabel;
	private JLabel nstepLabel;
	private JPanel restartPanel;
	private JPanel convThresholdPanel;
	private JPanel convCriterionPanel;
	private JPanel timeStepPanel;
	private JButton okButton;

	/**
	 * {@link JTable} model for manually specified special k-points.
	 */
	private QEManualKpointsTableModel specialKpointsTableModel;

	private JTextField numImagesTextField;
	private JTextField numElecStepsTextField;
	private JTextField thresholdTextField;
	private DefaultComboBoxModel<QESettings.OptScheme> optSchemeComboModel;
	private JTextField optStepTextField;
	private DefaultComboBoxModel<QESettings.ClimbingImageScheme> ciComboModel;
	private JTextField k1TextField;
	private JTextField k2TextField;

	private JRadioButton firstLastOptRadioButton;
	private JRadioButton firstLastNoOptRadioButton;
	private JComboBox<QESettings.OptScheme> optSchemeCombo;
	private JComboBox<QESettings.ClimbingImageScheme> ciCombo;
	private JPanel cellDynamicsPanel;
	private JPanel cellDoFreePanel;
	private JPanel cellNamePanel;
	private JPanel cellCPDynamicsPanel;
	private JPanel cellVelocitiesPanel;
	private JPanel cellTemperaturePanel;
	private JComboBox<QESettings.CellDynamics> cellDynamicsCombo;
	private JComboBox<QESettings.CellDoFree> cellDoFreeCombo;
	private JComboBox<QECPSettings.CellDynamics> cellCPDynamicsCombo;
	private JComboBox<QECPSettings.CellVelocities> cellVelocitiesCombo;
	private JComboBox<QECPSettings.CellTemperature> cellTemperatureCombo;
	private JPanel cellPressurePanel;
	private JPanel controlNameListPanel;
	private JPanel electronsNamePanel;
	private JPanel ionsNamePanel;
	private JPanel kpointsPanel;
	private JPanel nebPanel;
	private JPanel epsilonPanel;
	private JPanel sysNamePanel;
	/**
	 * Drives the whole dialog: its listener calls calcTypeChanged on every selection. The
	 * constructor disables it when a fixed calculation type is requested.
	 */
	private JComboBox<KnownProcedures.QECalcType> calcTypeCombo;

	private JComboBox<QESettings.EpsilonCalcType> epsilonTypeCombo;

	private JComboBox<QESettings.EpsilonSmeartype> epsilonSmeartypeCombo;

	private JTextField intersmearField;

	private JTextField intrasmearField;

	private JTextField epsWMinField;

	private JTextField epsWMaxField;

	private JTextField epsNWField;

	private JTextField epsImgShiftField;

	private JTextField cellPressTextField;


	/**
	 * Create the dialog.
	 * 
	 * @param frame parent frame
	 * @param multiSettings set of all settings
	 *        (a copy of it is edited and returned by
	 *        {@link #getModifiedSettings()})
	 * @param cs chemical sample to which the settings relate
	 */
	public QESettingsDialog(Window frame, QEMultiSettings multiSettings, ChemicalSample cs) {
		// Passing null as the fixed type leaves the calculation-type combo editable, with the most
		// recent type from the settings preselected.
		this(frame, multiSettings, null, cs);
	}

	/**
	 * Create the dialog.
	 * 
	 * @param frame parent frame
	 * @param multiSettings set of all settings
	 *        (a copy of it is edited and returned by
	 *        {@link #getModifiedSettings()})
	 * @param fixedCalcType the only allowed calculation type
	 *        (if set to {@code null}, user may chose the calculation
	 *        type from the combo box)
	 * @param cs chemical sample to which the settings relate
	 */
	public QESettingsDialog(Window frame, QEMultiSettings multiSettings, KnownProcedures.QECalcType fixedCalcType, ChemicalSample cs) {
		super(frame);
		this.frame = frame;
		this.cs = cs;
		occMethodListener = new OccupationMethodListener();
		try {
			// Only the clone is edited, and getModifiedSettings hands the clone back. If cloning
			// fails, the exception is only logged and modifiedMultiSettings stays null.
			this.modifiedMultiSettings = (QEMultiSettings) multiSettings.clone();
		} catch (CloneNotSupportedException cnse) {
			logger.error("Failed to clone settings", cnse);
		}
		String kpointsErrorMsg = null;
		// The emptiness test reads the caller's settings, while the automatic path is written into
		// the clone. A non-null return is kept as a message and shown once the dialog has been
		// built.
		if (CreateQEInputUtil.isKPointsEmpty(multiSettings.getRecentCalcType(), multiSettings)) {
			kpointsErrorMsg = CreateQEInputUtil.setAutoKPath(modifiedMultiSettings, cs);
		}
		// The calculation-type combo gets its model before its listener is attached, so building
		// the GUI does not reach calcTypeChanged while the formatters below are still unset.
		// modifiedSettings is still null while the panels are created.
		initGUI();
		floatFormatter = new PrintfFormat("%.16g");
		intFormatter = NumberFormat.getInstance();
		intFormatter.setMinimumFractionDigits(0);
		// With at most 7 fraction digits and grouping off, a count of 1000 is shown as 1000 rather
		// than with a locale separator, and whole numbers show no fraction part.
		intFormatter.setMaximumFractionDigits(7);
		intFormatter.setGroupingUsed(false);
		// setSelectedItem on a JComboBox fires its action listeners, so calcTypeChanged has
		// already loaded the selected type by the time the explicit call below runs.
		if (fixedCalcType != null) {
			calcTypeCombo.setSelectedItem(fixedCalcType);
			calcTypeCombo.setEnabled(false);
		} else {
			calcTypeCombo.setSelectedItem(multiSettings.getRecentCalcType());
		}
		// When the type has already been loaded by the combo listener, the guard inside
		// calcTypeChanged turns this call into a no-op.
		calcTypeChanged();
		this.setLocationRelativeTo(frame);

		// tell user there could be problems with K-points
		if (kpointsErrorMsg != null) {
			// The k-points tab is brought to front first, so the user sees the affected settings
			// behind the information message.
			tabsPane.setSelectedComponent(kpointsPanel);
			JOptionPane.showMessageDialog(frame, kpointsErrorMsg, getTitle(), JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * Builds the type strip, all eight tab panels and the button row, in that order.
	 * APPLICATION_MODAL makes setVisible block the caller until dispose, so getModifiedSettings
	 * can be read as soon as setVisible returns.
	 */
	private void initGUI() {
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		setTitle(ResourceManager.getResource("QE_PW_SETTINGS"));
		getContentPane().add(createCalcTypePanel(), BorderLayout.NORTH);
		tabsPane = new JTabbedPane();
		getContentPane().add(tabsPane, BorderLayout.CENTER);
		tabsPane.setTabLayoutPolicy(JTabbedPane.WRAP_TAB_LAYOUT);
		tabsPane.addTab("Control Name List", null, createControlNameListPanel(), null);
		tabsPane.addTab("System Name List", null, createSysNamePanel(), null);
		tabsPane.addTab("Electrons Name List", null, createElectronsNamePanel(), null);
		tabsPane.addTab("Ions Name List", null, createIonsNamePanel(), null);
		tabsPane.addTab("Cell Name List", null, createCellNamePanel(), null);		
		tabsPane.addTab("Epsilon",null, createEpsilonPanel(), null);
		tabsPane.addTab("Path Name List", null, createNebPanel(), null);
		tabsPane.addTab("Kpoints", null, createKpointsPanel(), null);
		getContentPane().add(createButtonPanel(), BorderLayout.SOUTH);
		// Initial size only; the user may resize, and the tab panels share the spare height
		// through their GridBag row weights.
		this.setSize(400, 600);
	}

	/**
	 * Display all tabs, configured for the given calculation type.
	 */
	private void displayAllTabs(KnownProcedures.QECalcType calcType) {
		// removeAll only detaches the panels from the tabbed pane. The panel objects and their
		// widgets survive, and each configure step below rearranges the same widgets before its
		// tab is added again.
		tabsPane.removeAll();

		configureControlNamePanel(calcType);
		tabsPane.addTab("Control Name List", null, controlNameListPanel, null);
		configureSystemNamePanel(calcType);
		tabsPane.addTab("System Name List", null, sysNamePanel, null);
		configureElectronsNamePanel(calcType);
		tabsPane.addTab("Electrons Name List", null, electronsNamePanel, null);
		configureIonsNamePanel(calcType);
		tabsPane.addTab("Ions Name List", null, ionsNamePanel, null);
		configureCellNamePanel(calcType);
		tabsPane.addTab("Cell Name List", null, cellNamePanel, null);		
		// Epsilon, path and k-points panels have no configure step, because their contents are the
		// same for every type; setupTabs removes them where they do not apply.
		tabsPane.addTab("Epsilon",null, epsilonPanel, null);
		tabsPane.addTab("Path Name List",null, nebPanel, null);
		tabsPane.addTab("Kpoints",null, kpointsPanel, null);
	}

	/**
	 * Builds the strip above the tabs with the calculation-type combo and the preload button. The
	 * GridBag panel sits in the WEST slot of a BorderLayout so it keeps its preferred width at the
	 * left edge.
	 */
	private JPanel createCalcTypePanel() {
		JPanel calcTypePanel = new JPanel(new GridBagLayout());
		calcTypePanel.setBorder(new EmptyBorder(5, 5, 15, 5));
		final DefaultComboBoxModel<KnownProcedures.QECalcType> calcTypeComboModel = new DefaultComboBoxModel<>(KnownProcedures.QECalcType.values(false, true));
		calcTypePanel.add(
			new JLabel("Display just settings applicable to:"),
			new GridBagConstraints(
				0, 0, 1, 1, 0d, 0d,
				GridBagConstraints.LINE_START, GridBagConstraints.NONE,
				new Insets(0, 0, 5, 0), 0, 0
			)
		);
		calcTypeCombo = new JComboBox<>();
		calcTypePanel.add(
			calcTypeCombo,
			new GridBagConstraints(
				0, 1, 1, 1, 0d, 0d,
				GridBagConstraints.LINE_START, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0
			)
		);
		calcTypeCombo.setModel(calcTypeComboModel);
		// Every selection, user or programmatic, goes through calcTypeChanged, which saves the
		// widgets of the old type before switching and reverts the selection if that save fails.
		calcTypeCombo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				calcTypeChanged();
			}
		});
		JButton preloadButton = new JButton("Copy existing settings");
		preloadButton.setToolTipText("Use settings of another, existing sample to preload this dialog for a similar experiment.");
		calcTypePanel.add(
			preloadButton,
			new GridBagConstraints(
				0, 2, 1, 1, 0d, 0d,
				GridBagConstraints.LINE_START, GridBagConstraints.NONE,
				new Insets(5, 0, 0, 0), 0, 0
			)
		);
		// Preloading replaces the whole working copy with a clone of another sample's settings and
		// reloads the current type.
		preloadButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				preloadSettings();
			}
		});
		JPanel leftSidePanel = new JPanel(new BorderLayout());
		leftSidePanel.add(calcTypePanel, BorderLayout.WEST);
		return leftSidePanel;
	}

	private JPanel createButtonPanel() {
		JPanel buttonPanel = new JPanel();
		buttonPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		GridBagLayout buttonPanelLayout = new GridBagLayout();
		buttonPanel.setLayout(buttonPanelLayout);
		resetButton = new JButton("Reset");
		// Reset writes defaults only into the QESettings of the selected type and then reloads the
		// widgets from it; the other types in modifiedMultiSettings keep their edits.
		resetButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				modifiedSettings.setDefaults((KnownProcedures.QECalcType) calcTypeCombo.getSelectedItem());
				setupValues((KnownProcedures.QECalcType) calcTypeCombo.getSelectedItem());
			}
		});
		JPanel buttonGridPanel = new JPanel();
		GridLayout buttonGridPanelLayout = new GridLayout(1, 2);
		buttonGridPanelLayout.setColumns(2);
		buttonGridPanelLayout.setHgap(5);
		buttonGridPanelLayout.setVgap(5);
		buttonGridPanel.setLayout(buttonGridPanelLayout);
		okButton = new JButton();
		buttonGridPanel.add(okButton);
		okButton.setText("OK");
		// saveValues reads the widgets of currentCalcType. On failure it has already shown an
		// error, the dialog stays open and validModifiedSettings stays false.
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				validModifiedSettings = saveValues(currentCalcType);
				if (validModifiedSettings) {
					// The dialog is disposed before the note, and the note uses frame as owner, so
					// it appears over the parent window once this dialog is gone.
					dispose();
					String calcTypeName = calcTypeCombo.getSelectedItem().toString();
					// The recent type is stored by its toString value and only after a successful
					// save, so a cancelled or failed dialog does not change it.
					WELVITIXPreferences.setRecentQECalcType(calcTypeName);
					// Show user note (if the selected calculation requires it)
					if (calcTypeCombo.getSelectedItem() == KnownProcedures.QECalcType.REFRACTION) {
						MessageDialog.showCancellableMessage(
							frame,
							ResourceManager.getResource("QESET_EPSILON_NOTE_TITLE"),
							ResourceManager.getResource("QESET_EPSILON_PP_NOTE"),
							"NORM_CONS_PP_FOR_EPSILON",
							JOptionPane.INFORMATION_MESSAGE
						);
					}
				}
			}
		});
		cancelButton = new JButton();
		buttonGridPanel.add(cancelButton);
		cancelButton.setText("Cancel");
		// Cancel disposes without saving; validModifiedSettings stays false, so
		// getModifiedSettings returns null even though the working copy may hold partial edits.
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				dispose();
			}
		});
		buttonPanel.add(
			resetButton,
			new GridBagConstraints(
				0, 0, 1, 1, 0d, 0d,
				GridBagConstraints.LINE_START, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0
			)
		);
		// The empty filler panel in column 1 has weightx 1 and fills horizontally, so it takes all
		// spare width and pushes Reset to the left edge and OK and Cancel to the right.
		buttonPanel.add(
			new JPanel(),
			new GridBagConstraints(
				1, 0, 1, 1, 1d, 0d,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0),0, 0 
			)
		);
		buttonPanel.add(
			buttonGridPanel,
			new GridBagConstraints(
				2, 0, 1, 1, 0d, 0d,
				GridBagConstraints.LINE_END, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0
			)
		);
		return buttonPanel;
	}

	/**
	 * Builds the path tab: eight titled rows for the path settings in a nine-row GridBag, whose
	 * last, empty row has weight 1 and takes the spare height so the eight rows stay packed at the
	 * top.
	 */
	private JPanel createNebPanel() {
		nebPanel = new JPanel();
		GridBagLayout nebPanelLayout = new GridBagLayout();
		nebPanelLayout.columnWidths = new int[] {7};
		nebPanelLayout.rowHeights = new int[] {7, 7, 7, 7, 7, 7, 7,7,7};
		nebPanelLayout.columnWeights = new double[] {0.1};
		nebPanelLayout.rowWeights = new double[] {0.001, 0.001, 0.001, 0.001, 0.001, 0.001, 0.001, 0.001, 1};
		nebPanel.setLayout(nebPanelLayout);

		JPanel numberImagesPanel = new JPanel();		
		// A GridLayout with a fixed row count ignores its column count and adds columns as
		// children arrive, so this one row holds the label panel and the text field side by side
		// in equal halves.
		GridLayout numberImagesPanelLayout = new GridLayout(1, 1);
		numberImagesPanelLayout.setHgap(5);
		numberImagesPanelLayout.setVgap(5);
		numberImagesPanelLayout.setColumns(1);
		nebPanel.add(
			numberImagesPanel,
			new GridBagConstraints(
				0, 0, 1, 1, 0d, 0d,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0
			)
		);
		numberImagesPanel.setLayout(numberImagesPanelLayout);
		numberImagesPanel.setBorder(
			BorderFactory.createTitledBorder("Number of Images that will be calculated")
		);
		JPanel numImageslabelPanel= new JPanel();
		numberImagesPanel.add(numImageslabelPanel);
		FlowLayout numImagesLabelPanelLayout = new FlowLayout();
		numImagesLabelPanelLayout.setAlignment(FlowLayout.RIGHT);
		numImagesLabelPanelLayout.setHgap(5);
		numImagesLabelPanelLayout.setVgap(3);
		numImageslabelPanel.setLayout(numImagesLabelPanelLayout);
		JLabel numImagesLabel = new JLabel();
		numImageslabelPanel.add(numImagesLabel);
		numImagesLabel.setText("num_of_images = ");
		numImagesTextField = new JTextField();
		numberImagesPanel.add(numImagesTextField);
		numImagesTextField.setColumns(8);


		JPanel numElecStepsPanel = new JPanel();		
		GridLayout numElecPanelLayout = new GridLayout(1, 1);
		numElecPanelLayout.setHgap(5);
		numElecPanelLayout.setVgap(5);
		nebPanel.add(
			numElecStepsPanel,
			new GridBagConstraints(
				0, 1, 1, 1, 0d, 0d,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0
			)
		);
		numElecStepsPanel.setLayout(numElecPanelLayout);
		numElecStepsPanel.setBorder(
			BorderFactory.createTitledBorder("Number of Ionic & Electronic Steps")
		);
		JPanel numElecLabelPanel= new JPanel();
		numElecStepsPanel.add(numElecLabelPanel);
		FlowLayout numElecLabelPanelLayout = new FlowLayout(FlowLayout.RIGHT);
		numElecLabelPanelLayout.setHgap(5);
		numElecLabelPanelLayout.setVgap(3);
		numElecLabelPanel.setLayout(numElecLabelPanelLayout);
		JLabel numElecLabel = new JLabel("nstep_path = ");
		numElecLabelPanel.add(numElecLabel);
		numElecStepsTextField = new JTextField(8);
		numElecStepsPanel.add(numElecStepsTextField);
		
		JPanel thresholdPanel = new JPanel();
		GridLayout thresholdPanelLayout = new GridLayout(1, 1);
		thresholdPanelLayout.setHgap(5);
		thresholdPanelLayout.setVgap(5);
		nebPanel.add(
			thresholdPanel,
			new GridBagConstraints(
				0, 2, 1, 1, 0d, 0d,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0
			)
		);
		thresholdPanel.setLayout(thresholdPanelLayout);
		thresholdPanel.setBorder(
			BorderFactory.createTitledBorder("Threshold for Simulation Error")
		);
		JPanel thresholdLabelPanel= new JPanel();
		thresholdPanel.add(thresholdLabelPanel);
		FlowLayout thresholdLabelPanelLayout= new FlowLayout(FlowLayout.RIGHT);
		thresholdLabelPanelLayout.setHgap(5);
		thresholdLabelPanelLayout.setVgap(3);
		thresholdLabelPanel.setLayout(thresholdLabelPanelLayout);
		JLabel thresholdLabel = new JLabel("path_thr [eV/\u212b] = ");
		thresholdLabelPanel.add(thresholdLabel);
		thresholdTextField = new JTextField(8);
		thresholdPanel.add(thresholdTextField);
		
		JPanel optSchemePanel = new JPanel();
		GridLayout optSchemePanelLayout = new GridLayout(1, 1);
		optSchemePanelLayout.setHgap(5);
		optSchemePanelLayout.setVgap(5);
		optSchemePanelLayout.setColumns(1);
		nebPanel.add(
			optSchemePanel,
			new GridBagConstraints(
				0, 3, 1, 1, 0d, 0d,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0
			)
		);
		optSchemePanel.setLayout(optSchemePanelLayout);
		optSchemePanel.setBorder(
			BorderFactory.createTitledBorder("Used Optimization Scheme")
		);
		
		JPanel optSchemeLabelPanel = new JPanel();
		optSchemePanel.add(optSchemeLabelPanel);
		FlowLayout optSchemeLabelPanelLayout= new FlowLayout();
		optSchemeLabelPanelLayout.setAlignment(FlowLayout.RIGHT);
		optSchemeLabelPanelLayout.setHgap(5);
		optSchemeLabelPanelLayout.setVgap(3);
		optSchemeLabelPanel.setLayout(optSchemeLabelPanelLayout);
		optSchemeLabelPanel.add(new JLabel("opt_scheme:"));	
		optSchemeComboModel = new DefaultComboBoxModel<>(QESettings.OptScheme.values());
		optSchemeCombo = new JComboBox<>();
		optSchemePanel.add(optSchemeCombo);
		optSchemeCombo.setModel(optSchemeComboModel);
		
		JPanel optStepLenghtPanel = new JPanel();
		GridLayout optStepLayout = new GridLayout(1, 1);
		optStepLayout.setHgap(5);
		optStepLayout.setVgap(5);
		nebPanel.add(
			optStepLenghtPanel,
			new GridBagConstraints(
				0, 4, 1, 1, 0d, 0d,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0
			)
		);
		optStepLenghtPanel.setLayout(optStepLayout);
		optStepLenghtPanel.setBorder(
			BorderFactory.createTitledBorder("Optimization Step Length")
		);
		JPanel optStepLabelPanel = new JPanel();
		optStepLenghtPanel.add(optStepLabelPanel);
		FlowLayout optStepLabelLayout= new FlowLayout();
		optStepLabelLayout.setAlignment(FlowLayout.RIGHT);
		optStepLabelLayout.setHgap(5);
		optStepLabelLayout.setVgap(3);
		optStepLabelPanel.setLayout(optStepLabelLayout);
		JLabel optStepLabel = new JLabel("ds [hartree] = ");
		optStepLabelPanel.add(optStepLabel);
		optStepTextField = new JTextField(8);
		optStepTextField.setColumns(8);
		optStepLenghtPanel.add(optStepTextField);
		
		JPanel ciSchemePanel = new JPanel();
		GridLayout ciPanelLayout = new GridLayout(1, 1);
		ciPanelLayout.setHgap(5);
		ciPanelLayout.setVgap(5);
		nebPanel.add(
			ciSchemePanel,
			new GridBagConstraints(
				0, 5, 1, 1, 0d, 0d,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0
			)
		);
		ciSchemePanel.setLayout(ciPanelLayout);
		ciSchemePanel.setBorder(
			BorderFactory.createTitledBorder("Used Climbing Images Scheme")
		);
		JPanel ciLabelPanel= new JPanel();
		ciSchemePanel.add(ciLabelPanel);
		FlowLayout ciLabelPanelLayout= new FlowLayout();
		ciLabelPanelLayout.setAlignment(FlowLayout.RIGHT);
		ciLabelPanelLayout.setHgap(5);
		ciLabelPanelLayout.setVgap(3);
		ciLabelPanel.setLayout(ciLabelPanelLayout);
		JLabel ciLabel = new JLabel("ci_scheme:");
		ciLabelPanel.add(ciLabel);
		ciComboModel = new DefaultComboBoxModel<>(QESettings.ClimbingImageScheme.values());
		ciCombo = new JComboBox<>();
		ciCombo.setModel(ciComboModel);
		ciSchemePanel.add(ciCombo);
		
		JPanel kPanel = new JPanel();
		GridLayout kPanelLayout = new GridLayout(1, 2);
		kPanelLayout.setHgap(5);
		kPanelLayout.setVgap(5);
		nebPanel.add(
			kPanel,
			new GridBagConstraints(
				0, 6, 1, 1, 0d, 0d,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0
			)
		);
		kPanel.setLayout(kPanelLayout);
		kPanel.setBorder(
			BorderFactory.createTitledBorder("Elastic Constants for Springs")
		);
		JPanel kLabelPanel= new JPanel();
		kPanel.add(kLabelPanel);
		FlowLayout kLabelPanelLayout= new FlowLayout(FlowLayout.RIGHT);
		kLabelPanelLayout.setHgap(5);
		kLabelPanelLayout.setVgap(3);
		kLabelPanel.setLayout(kLabelPanelLayout);
		JLabel kLabel = new JLabel("k_min, k_max [hartree] = ");
		kLabelPanel.add(kLabel);
		
		// The k_min and k_max fields share the width equally with weightx 1 each, and the tilde
		// label between them gets only 0.1.
		JPanel kTextFieldPanel = new JPanel();
		kPanel.add(kTextFieldPanel);
		GridBagLayout kTextFieldLayout = new GridBagLayout();
		kTextFieldPanel.setLayout(kTextFieldLayout);
		k1TextField = new JTextField(4);
		kTextFieldPanel.add(
			k1TextField,
			new GridBagConstraints(
				0, 0, 1, 1, 1d, 0d,
				GridBagConstraints.WEST, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0
			)
		);
		JLabel kToLabel = new JLabel(" ~ ");
		kTextFieldPanel.add(
			kToLabel,
			new GridBagConstraints(
				1, 0, 1, 1, 0.1d, 0d,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0
			)
		);
		k2TextField = new JTextField(4);
		kTextFieldPanel.add(
			k2TextField,
			new GridBagConstraints(
				2, 0, 1, 1, 1d, 0d,
				GridBagConstraints.EAST, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0
			)
		);
		
		// Two columns with equal weights place the two radio buttons side by side, centred in each
		// half.
		JPanel firstLastPanel = new JPanel();
		GridBagLayout firstLastOptLayout = new GridBagLayout();
		firstLastOptLayout.columnWidths = new int[] {7, 7};
		firstLastOptLayout.rowHeights = new int[] {7};
		firstLastOptLayout.columnWeights = new double[] {0.1, 0.1};
		firstLastOptLayout.rowWeights = new double[] {0.1};
		nebPanel.add(
			firstLastPanel,
			new GridBagConstraints(
				0, 7, 1,1, 0d, 0d,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0
			)
		);
		firstLastPanel.setLayout(firstLastOptLayout);
		firstLastPanel.setBorder(
			BorderFactory.createTitledBorder(ResourceManager.getResource("QESET_FIRST_LAST_TITLE"))
		);
		firstLastOptRadioButton = new JRadioButton();
		firstLastPanel.add(
			firstLastOptRadioButton,
			new GridBagConstraints(
				0, 0, 1, 1, 0d, 0d,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0
			)
		);
		firstLastOptRadioButton.setText(ResourceManager.getResource("QESET_FIRST_LAST_OPT"));
		
		firstLastNoOptRadioButton = new JRadioButton();
		firstLastPanel.add(
			firstLastNoOptRadioButton,
			new GridBagConstraints(
				1, 0, 1, 1, 0d, 0d,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0
			)
		);
		firstLastNoOptRadioButton.setText(ResourceManager.getResource("QESET_FIRST_LAST_NOOPT"));
		// The ButtonGroup makes the two choices exclusive. saveValues stores only whether
		// firstLastOptRadioButton is selected, so a state with neither selected is saved as false.
		ButtonGroup firstLastGroup = new ButtonGroup();
		firstLastGroup.add(firstLastOptRadioButton);
		firstLastGroup.add(firstLastNoOptRadioButton);
		return nebPanel;
	}

	/**
	 * Builds the k-points tab in three areas: the automatic-grid table, the generated k-path
	 * controls and the manual k-point table. Only the two band modes share a ButtonGroup; the
	 * automatic table is edited independently of them.
	 */
	private JPanel createKpointsPanel() {
		// One listener serves both radio buttons and the lattice combo. The event source is passed
		// on so handleKPathAction can tell a lattice change from a mode switch.
		ActionListener kpointsListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				handleKPathAction(e.getSource());
			}
		};
		kpointsPanel = new JPanel();
		GridBagLayout kpointsPanelLayout = new GridBagLayout();
		kpointsPanelLayout.columnWidths = new int[] {7};
		kpointsPanelLayout.rowHeights = new int[] {7, 7, 7};
		kpointsPanelLayout.columnWeights = new double[] {0.1};
		kpointsPanelLayout.rowWeights = new double[] {0.1, 0.1, 0.8};
		kpointsPanel.setLayout(kpointsPanelLayout);

		autoKpointsPanel = new JPanel();
		GridBagLayout generateKpointsPanelLayout = new GridBagLayout();
		generateKpointsPanelLayout.rowWeights = new double[] {0.1, 0.9};
		generateKpointsPanelLayout.rowHeights = new int[] {7, 7};
		generateKpointsPanelLayout.columnWeights = new double[] {0.1};
		generateKpointsPanelLayout.columnWidths = new int[] {7};
		kpointsPanel.add(
			autoKpointsPanel,
			new GridBagConstraints(
				0, 0, 1, 1, 0d, 0d,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(5, 5, 5, 5), 0, 0
			)
		);
		autoKpointsPanel.setLayout(generateKpointsPanelLayout);
		JLabel autoKPointsLabel = new JLabel("Automatic k-points for non-BAND calculations");
		autoKpointsPanel.add(
			autoKPointsLabel,
			new GridBagConstraints(
				0, 0, 1, 1, 0.0D, 0.0D,
				GridBagConstraints.LINE_START, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0
			)
		);
		// modifiedSettings is still null here during construction; setupValues installs a new
		// model bound to the loaded type each time a type is loaded.
		TableModel gridsAutoTableModel = new QEAutoKpointsTableModel(modifiedSettings);
		gridsAutoTable = new JTable();
		gridsAutoTable.setModel(gridsAutoTableModel);
		gridsAutoTable.setCellSelectionEnabled(true);
		gridsAutoTable.setDefaultEditor(Integer.class, new CACheCellEditor(new JTextField(), true));

		// The header and the table sit in a two-row grid instead of a scroll pane, because a
		// JTable shows its header on its own only inside a scroll pane; both rows get equal
		// height.
		JPanel gridsAutoPanel = new JPanel(new GridLayout(2,1));
		gridsAutoPanel.add(gridsAutoTable.getTableHeader());
		gridsAutoPanel.add(gridsAutoTable);
		gridsAutoPanel.setBorder(new LineBorder(Color.BLACK));
		autoKpointsPanel.add(
			gridsAutoPanel,
			new GridBagConstraints(
				0, 1, 1, 1, 0d, 0d,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0
			)
		);
		
		kpathKPointsPanel = new JPanel();
		GridBagLayout kpathLayout = new GridBagLayout();
		kpathLayout.columnWeights = new double[] {0.1, 0.9};
		kpathKPointsPanel.setLayout(kpathLayout);
		kpathKPointsPanel.setBorder(new EtchedBorder());
		kpointsPanel.add(
			kpathKPointsPanel,
			new GridBagConstraints(
				0, 1, 1, 1, 0d, 0d,
				GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
				new Insets(0, 5, 5, 5), 0, 0
			)
		);
		kpathKpointsRadioButton = new JRadioButton();
		kpathKPointsPanel.add(
			kpathKpointsRadioButton,
			new GridBagConstraints(
				0, 0, 1, 1, 0d, 0d,
				GridBagConstraints.LINE_START, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0
			)
		);
		kpathKpointsRadioButton.setText("Generated k-path for BAND calculations");
		JPanel bravaisLatticePanel = new JPanel();
		BoxLayout bravaisLatticeLayout = new BoxLayout(bravaisLatticePanel, BoxLayout.X_AXIS);
		bravaisLatticePanel.setLayout(bravaisLatticeLayout);
		bravaisLatticePanel.add(new JLabel("Bravais lattice:"));
		bravaisLatticePanel.add(Box.createHorizontalStrut(5));
		// FREE is preselected and stands for no chosen lattice. handleKPathAction refuses to
		// generate a path for it without a smart box, and saveValues does not store it as a manual
		// lattice.
		bravaisLatticeComboBox = new JComboBox<QEBravaisLattice>(QEBravaisLattice.getKPointSupported());
		bravaisLatticeComboBox.setSelectedItem(QEBravaisLattice.FREE);
		bravaisLatticePanel.add(bravaisLatticeComboBox);
		bravaisLatticeComboBox.addActionListener(kpointsListener);
		kpathKPointsPanel.add(
			bravaisLatticePanel,
			new GridBagConstraints(
				0, 1, 1, 1, 0d, 0d,
				GridBagConstraints.LINE_START, GridBagConstraints.NONE,
				new Insets(0, 2, 0, 3), 0, 0
			)
		);
		kpathAvailablePoints = new JLabel("Available points:");
		kpathKPointsPanel.add(
			kpathAvailablePoints,
			new GridBagConstraints(
				0, 2, 1, 1, 0d, 0d,
				GridBagConstraints.LINE_START, GridBagConstraints.NONE,
				new Insets(2, 2, 0, 0), 0, 0
			)
		);
		kPathTextField = new JTextField(30);
		// keyTyped fires only for keyboard input, so text filled in by setText in
		// handleKPathAction or setupValues leaves the flag as it is.
		kPathTextField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyTyped(KeyEvent e) {
				kPathModified = true;
			}
		});
		kpathKPointsPanel.add(
			kPathTextField,
			new GridBagConstraints(
				0, 3, 1, 1, 0d, 0d,
				GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
				new Insets(2, 3, 2, 3), 0, 0
			)
		);
		JPanel wkPanel = new JPanel();
		BoxLayout wkLayout = new BoxLayout(wkPanel, BoxLayout.X_AXIS);
		wkPanel.setLayout(wkLayout);
		wkPanel.add(new JLabel("calculate"));
		wkPanel.add(Box.createHorizontalStrut(3));
		wkTextField = new JTextField(6);
		wkPanel.add(wkTextField);
		wkPanel.add(Box.createHorizontalStrut(3));
		wkPanel.add(new JLabel("points in each path segment"));
		wkPanel.add(Box.createHorizontalGlue());
		kpathKPointsPanel.add(
			wkPanel,
			new GridBagConstraints(
				0, 4, 1, 1, 0d, 0d,
				GridBagConstraints.LINE_START, GridBagConstraints.NONE,
				new Insets(2, 3, 3, 3), 0, 0
			)
		);
		
		manualKpointsPanel = new JPanel();
		GridBagLayout specialKpointsPanelLayout = new GridBagLayout();
		specialKpointsPanelLayout.columnWidths = new int[] {7};
		specialKpointsPanelLayout.rowHeights = new int[] {7, 7, 7, 7};
		specialKpointsPanelLayout.columnWeights = new double[] {0.1};
		specialKpointsPanelLayout.rowWeights = new double[] {0.05, 0.05, 0.05, 0.85};
		kpointsPanel.add(
			manualKpointsPanel,
			new GridBagConstraints(
				0, 2, 1, 1, 0d, 0d,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 5, 5, 5), 0, 0
			)
		);
		manualKpointsPanel.setLayout(specialKpointsPanelLayout);
		manualKpointsPanel.setBorder(new EtchedBorder());
		manualKpointsRadioButton = new JRadioButton();
		manualKpointsPanel.add(
			manualKpointsRadioButton,
			new GridBagConstraints(
				0, 0, 1, 1, 0d, 0d,
				GridBagConstraints.LINE_START, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0
			)
		);
		manualKpointsRadioButton.setText("Manual k-path for BAND calculations");

		specialKpointsNumberPanel = new JPanel();
		FlowLayout specialKpointsNumberPanelLayout = new FlowLayout(FlowLayout.LEFT, 5, 0);
		specialKpointsNumberPanelLayout.setAlignment(FlowLayout.LEFT);
		specialKpointsNumberPanel.setLayout(specialKpointsNumberPanelLayout);
		manualKpointsPanel.add(
			specialKpointsNumberPanel,
			new GridBagConstraints(
				0, 1, 1, 1, 0d, 0d,
				GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0
			)
		);
		specialKpointsNumberLabel = new JLabel();
		specialKpointsNumberPanel.add(specialKpointsNumberLabel);
		specialKpointsNumberLabel.setText("Number of special k-points (nks)");
		specialKpointsNumberTextField = new JTextField();
		specialKpointsNumberPanel.add(specialKpointsNumberTextField);
		specialKpointsNumberTextField.setColumns(6);
		updateKpointsNumberButton = new JButton();
		specialKpointsNumberPanel.add(updateKpointsNumberButton);
		updateKpointsNumberButton.setText("Update");
		// Resizes the manual k-point rows to the number typed beside the button, without waiting
		// for OK.
		updateKpointsNumberButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateKpointsNumber();
			}
		});

		specialKpointsUnitPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 2));
		manualKpointsPanel.add(
			specialKpointsUnitPanel,
			new GridBagConstraints(
				0, 2, 1, 1, 0d, 0d,
				GridBagConstraints.LINE_START, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0
			)
		);
		kPointsUnitLabel = new JLabel();
		specialKpointsUnitPanel.add(kPointsUnitLabel);
		kPointsUnitLabel.setText("Unit of k-points");
		
		final DefaultComboBoxModel<QESettings.KpointsUnit> kpointsUnitComboModel = new DefaultComboBoxModel<>(QESettings.KpointsUnit.values());
		kpointsUnitCombo = new JComboBox<>();
		specialKpointsUnitPanel.add(kpointsUnitCombo);
		kpointsUnitCombo.setModel(kpointsUnitComboModel);

		specialKpointsNumberScrollPane = new JScrollPane();
		manualKpointsPanel.add(
			specialKpointsNumberScrollPane,
			new GridBagConstraints(
				0, 3, 1, 1, 0d, 0d,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0
			)
		);
		// Like the automatic-grid model above, this first model is replaced by setupValues, which
		// also updates the field so updateKpointsNumber refreshes the model on screen.
		specialKpointsTableModel = new QEManualKpointsTableModel(modifiedSettings);
		specialKpointsTable = new JTable();
		specialKpointsNumberScrollPane.setViewportView(specialKpointsTable);
		specialKpointsTable.setModel(specialKpointsTableModel);
		specialKpointsTable.setCellSelectionEnabled(true);
		specialKpointsTable.setDefaultEditor(Double.class, new CACheCellEditor(new JTextField(), true));

		// The group makes manual and generated k-paths exclusive; before setupTabs clicks one of
		// them, neither is selected and enableKPointControls disables both areas.
		ButtonGroup kpointsGroup = new ButtonGroup();
		kpointsGroup.add(manualKpointsRadioButton);
		kpointsGroup.add(kpathKpointsRadioButton);
		manualKpointsRadioButton.addActionListener(kpointsListener);
		kpathKpointsRadioButton.addActionListener(kpointsListener);
		return kpointsPanel;
	}

	/**
	 * Handles user action(s) in the "Kpoints" panel.
	 * 
	 * <p>Enables the controls belonging to the selected radio button and
	 * pre-fills the generated k-path when possible.
	 * 
	 * @param eventSource the source of the handled action
	 *        (it serves to distinguish the Bravais lattice combo box
	 *        - for pre-filling of the k-path)
	 */
	private void handleKPathAction(Object eventSource) {
		// Controls are enabled first, so they follow the radio state even when the generation
		// below is skipped or ends with a message.
		enableKPointControls();
		// Generation runs when the generated mode is selected or the lattice combo changed, even
		// if the manual mode is active. The lattice combo's own listener is this method, so
		// setting its selection below re-enters it.
		if (kpathKpointsRadioButton.isSelected() || eventSource == bravaisLatticeComboBox) {
			// selected Bravais lattice may have changed => pre-fill the control (combo box)
			// and fixed k-path now
			MDBox smartBox = MDBoxTools.getSmartMDBox(cs);
			if (smartBox != null) {
				// this variable is 100% useful only if got to QEKPathFactory.getPath (only if
				// a relevant path is known for that Bravais lattice)
				QEBravaisLattice qeLattice = null;
				IllegalArgumentException qeLatticeException = null;
				// forMDBox can report failure either by returning null or by throwing
				// IllegalArgumentException; both lead to the information message below, using the
				// exception text when there is one.
				try {
					qeLattice = QEBravaisLattice.forMDBox(smartBox);
				} catch (IllegalArgumentException iae) {
					qeLatticeException = iae;
				}
				if (qeLattice == null) {
					// failed to detect qeLattice
					if (qeLatticeException != null) {
						JOptionPane.showMessageDialog(
							this,
							qeLatticeException.getMessage(),
							"Default k-path",
							JOptionPane.INFORMATION_MESSAGE
						);
					} else {
						JOptionPane.showMessageDialog(
							this,
							"Detection of (Quantum ESPRESSO) Bravais lattice failed",
							"Default k-path",
							JOptionPane.INFORMATION_MESSAGE
						);
					}
				} else {
					try {
						BrillouinZonePath path = QEKPathFactory.getPath(qeLattice, smartBox);
						if (path != null) {
							// A stored path is kept; only a missing one is replaced by the
							// generated path with 10 points per segment.
							if (modifiedSettings.getKPath() == null) {
								modifiedSettings.setKPath(path, 10);
							}
							// After a successful detection the combo is pinned to the detected
							// lattice and locked for the rest of the dialog's life;
							// enableKPointControls keeps it disabled from then on.
							bravaisLatticeComboBox.setSelectedItem(qeLattice);
							bravaisLatticeComboBox.setEnabled(false);
							bravaisLatticeComboBoxLocked = true;
							// The fields show the stored path, which may differ from the freshly
							// generated one when a path already existed.
							kPathTextField.setText(modifiedSettings.getKPath().toString());
							wkTextField.setText(String.valueOf(modifiedSettings.getKPath().wk));
							QEBrillouinZone bz = QEBrillouinZone.forBravaisLattice(qeLattice, smartBox);
							if (bz != null) {
								// processKPath can accept typed labels only once kpointLabels is
								// set; when no Brillouin zone is available it keeps its previous
								// value.
								kpointLabels = QEPointLabels.getAvailablePoints(bz, QEPointLabelType.SC, smartBox, qeLattice);
							}
						}
					} catch (IllegalArgumentException iae) {
						JOptionPane.showMessageDialog(
							this,
							iae.getMessage(),
							"Default k-path",
							JOptionPane.INFORMATION_MESSAGE
						);
					}
				}
			} else {
				// Without a smart box, FREE means the user has not chosen a lattice, so nothing is
				// generated and a message asks for one.
				QEBravaisLattice qeLattice = (QEBravaisLattice) bravaisLatticeComboBox.getSelectedItem();
				if (qeLattice == QEBravaisLattice.FREE) {
					JOptionPane.showMessageDialog(
						this,
						"Not enough symmetry information available, you need to specify Quantum ESPRESSO Bravais lattice yourself\n"
							+ "in order to generate a k-path.",
						"Default k-path",
						JOptionPane.INFORMATION_MESSAGE
					);
				} else {
					BrillouinZonePath path = QEKPathFactory.getPath(qeLattice, cs.getMDBox());
					// Here the generated path always replaces the stored one. The segment size is
					// read from wkTextField and falls back to 10 when the text does not parse, for
					// example when it is empty.
					int wk = 10;
					try {
						wk = Integer.parseInt(wkTextField.getText());
					} catch (NumberFormatException nfe) {
						// ignored
					}
					modifiedSettings.setKPath(path, wk);
					kPathTextField.setText(modifiedSettings.getKPath().toString());
					wkTextField.setText(String.valueOf(modifiedSettings.getKPath().wk));
					QEBrillouinZone bz = QEBrillouinZone.forBravaisLattice(qeLattice, cs.getMDBox());
					if (bz != null) {
						kpointLabels = QEPointLabels.getAvailablePoints(bz, QEPointLabelType.SC, cs.getMDBox(), qeLattice);
					}
				}
			}
		}
		// The label lists the QE codes of the available points, each after a space; for two points
		// with codes A and B it reads "Available points: A B", and with none known only the prefix
		// remains.
		if (kpathKpointsRadioButton.isSelected()) {
			// display BZ path points available for current Bravais lattice (depends on MDBox)
			String label = "Available points:";
			if (kpointLabels != null) {
				for (HighSymmetryPoint point : kpointLabels) {
					label += " " + point.getQECode();
				}
			}
			kpathAvailablePoints.setText(label);
		}
	}

	/**
	 * Manual-mode widgets follow the manual radio button and k-path widgets follow the generated
	 * one, so with neither selected all of them are disabled.
	 */
	private void enableKPointControls() {
		specialKpointsTable.setEnabled(manualKpointsRadioButton.isSelected());
		specialKpointsNumberTextField.setEnabled(manualKpointsRadioButton.isSelected());
		updateKpointsNumberButton.setEnabled(manualKpointsRadioButton.isSelected());
		// The lattice combo needs both the generated mode and an unlocked state; once detection
		// has locked it, it stays disabled in either mode.
		bravaisLatticeComboBox.setEnabled(!bravaisLatticeComboBoxLocked && kpathKpointsRadioButton.isSelected());
		kpointsUnitCombo.setEnabled(manualKpointsRadioButton.isSelected());
		kPathTextField.setEnabled(kpathKpointsRadioButton.isSelected());
		wkTextField.setEnabled(kpathKpointsRadioButton.isSelected());
	}

	/**
	 * Builds the PW and CP variants of the cell widgets, plus the pressure field and the
	 * extra-keys area, without adding any of them to cellNamePanel; configureCellNamePanel places
	 * the variant that matches the type.
	 */
	private JPanel createCellNamePanel() {
		cellNamePanel = new JPanel();
		
		// PW version
		cellDynamicsPanel = new JPanel(new BorderLayout());
		cellDynamicsPanel.setBorder(
			BorderFactory.createTitledBorder("Cell dynamics")
		);
		final JPanel cellDynGridPanel = new JPanel(new GridLayout(1, 2, 5, 2));
		final JLabel cellDynLabel = new JLabel("cell_dynamics = ");
		final JPanel cellDynamicsLabelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		cellDynamicsLabelPanel.add(cellDynLabel);
		cellDynGridPanel.add(cellDynamicsLabelPanel);
		cellDynamicsCombo = new JComboBox<QESettings.CellDynamics>(QESettings.CellDynamics.values());
		cellDynGridPanel.add(cellDynamicsCombo);
		cellDynamicsPanel.add(cellDynGridPanel, BorderLayout.CENTER);
		final JPanel descrLabelPanel = new JPanel(new BorderLayout());
		descrLabelPanel.setBorder(BorderFactory.createEmptyBorder(10, 5, 0, 5)); // top + left + right
		// A combo built from an array selects its first item, so the description starts from that
		// item; the listener below keeps it in step for user and programmatic selections alike.
		final MultilineLabel cellDynDescrLabel = new MultilineLabel(
			((QESettings.CellDynamics) cellDynamicsCombo.getSelectedItem()).getDescription()
		);
		final Font italicFont = cellDynDescrLabel.getFont().deriveFont(Font.ITALIC);
		cellDynDescrLabel.setFont(italicFont);
		descrLabelPanel.add(cellDynDescrLabel, BorderLayout.CENTER);
		cellDynamicsPanel.add(descrLabelPanel, BorderLayout.SOUTH);
		cellDynamicsCombo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				cellDynDescrLabel.setText(
					((QESettings.CellDynamics) cellDynamicsCombo.getSelectedItem()).getDescription()
				);
			}
		});
		
		cellDoFreePanel = new JPanel(new BorderLayout());
		cellDoFreePanel.setBorder(
			BorderFactory.createTitledBorder("Moved cell parameters")
		);
		final JPanel cellDoFreeGridPanel = new JPanel(new GridLayout(1, 2, 5, 2));
		final JLabel cellDoFreeLabel = new JLabel("cell_dofree = ");
		final JPanel cellDoFreeLabelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		cellDoFreeLabelPanel.add(cellDoFreeLabel);
		cellDoFreeGridPanel.add(cellDoFreeLabelPanel);
		cellDoFreeCombo = new JComboBox<QESettings.CellDoFree>(QESettings.CellDoFree.values());
		cellDoFreeGridPanel.add(cellDoFreeCombo);
		cellDoFreePanel.add(cellDoFreeGridPanel, BorderLayout.CENTER);
		final JPanel descrLabelPanel1 = new JPanel(new BorderLayout());
		descrLabelPanel1.setBorder(BorderFactory.createEmptyBorder(10, 5, 0, 5)); // top + left + right
		final MultilineLabel doFreeDescrLabel = new MultilineLabel(
			((QESettings.CellDoFree) cellDoFreeCombo.getSelectedItem()).getDescription()
		);
		final Font italicFont1 = doFreeDescrLabel.getFont().deriveFont(Font.ITALIC);
		doFreeDescrLabel.setFont(italicFont1);
		descrLabelPanel1.add(doFreeDescrLabel, BorderLayout.CENTER);
		cellDoFreePanel.add(descrLabelPanel1, BorderLayout.SOUTH);
		cellDoFreeCombo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				doFreeDescrLabel.setText(
					((QESettings.CellDoFree) cellDoFreeCombo.getSelectedItem()).getDescription()
				);
			}
		});

		// CP version
		cellCPDynamicsCombo = new JComboBox<QECPSettings.CellDynamics>(QECPSettings.CellDynamics.values());
		// The CP combos get their titled panels and description labels from createComboPanel,
		// unlike the PW combos above, which are laid out by hand.
		cellCPDynamicsPanel = createComboPanel(
			cellCPDynamicsCombo, "Cell dynamics", "cell_dynamics = "
		);
		cellVelocitiesCombo = new JComboBox<QECPSettings.CellVelocities>(QECPSettings.CellVelocities.values());
		cellVelocitiesPanel = createComboPanel(
			cellVelocitiesCombo, "Cell velocities", "cell_velocities = "
		);
		
		cellTemperatureCombo = new JComboBox<QECPSettings.CellTemperature>(QECPSettings.CellTemperature.values());
		cellTemperaturePanel = createComboPanel(
			cellTemperatureCombo, "Cell temperature", "cell_temperature = "
		);
		
		// Pressure
		cellPressurePanel = new JPanel(new GridLayout(1, 2, 5, 5));
		cellPressurePanel.setBorder(BorderFactory.createTitledBorder("Target pressure [KBar]"));
		final JPanel cellPressLabelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 3));
		cellPressurePanel.add(cellPressLabelPanel);
		final JLabel cellPressLabel = new JLabel("press = ");
		cellPressLabelPanel.add(cellPressLabel);
		// The initial 0.0 is only a placeholder; setupValues overwrites it from the settings of
		// the loaded type.
		cellPressTextField = new JTextField("0.0", 8);
		cellPressurePanel.add(cellPressTextField);

		// additional keys
		addKeysCellNLPanel = new JPanel();
		BorderLayout addKeysCellNLLayout = new BorderLayout();
		addKeysCellNLPanel.setLayout(addKeysCellNLLayout);
		addKeysCellNLPanel.setBorder(
			BorderFactory.createTitledBorder("Additional Keys for Cell Name List")
		);
		addKeysCellNLScrollPane = new JScrollPane();
		addKeysCellNLPanel.add(addKeysCellNLScrollPane, BorderLayout.CENTER);
		addKeysCellNLTextArea = new JTextArea();
		addKeysCellNLScrollPane.setViewportView(addKeysCellNLTextArea);
		return cellNamePanel;
	}

	/**
	 * Configure appearance of the "Cell Name List" tab (panel).
	 * 
	 * @param calcType QE calculation procedure
	 */
	private void configureCellNamePanel(KnownProcedures.QECalcType calcType) {
		// Rebuilds the tab layout on every type change. CP uses five rows (three CP combos,
		// pressure, extra keys) and PW four (dynamics, cell_dofree, pressure, extra keys); the
		// running row counter places the shared trailing panels right after either variant.
		cellNamePanel.removeAll();
		GridBagLayout cellNamePanelLayout = new GridBagLayout();
		// The two trailing weights, 0.307 and 0.79, hand nearly all spare height to the pressure
		// and extra-keys rows, so the combo rows keep their preferred height.
		cellNamePanelLayout.rowWeights = calcType.isCP() ? new double[] {0.001, 0.001, 0.001, 0.307, 0.79}
			: new double[] {0.001, 0.001, 0.307, 0.79};
		cellNamePanelLayout.rowHeights = calcType.isCP() ? new int[] {7, 7, 7, 7, 7}
			: new int[] {7, 7, 7, 7};
		cellNamePanelLayout.columnWeights = new double[] {0.1};
		cellNamePanelLayout.columnWidths = new int[] {7};
		cellNamePanel.setLayout(cellNamePanelLayout);
		int row = 0;
		if (calcType.isCP()) {
			cellNamePanel.add(
				cellCPDynamicsPanel,
				new GridBagConstraints(
					0, row++, 1, 1, 0d, 0d,
					GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
					new Insets(0, 0, 0, 0), 0, 0
				)
			);
			cellNamePanel.add(
				cellVelocitiesPanel,
				new GridBagConstraints(
					0, row++, 1, 1, 0d, 0d,
					GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
					new Insets(0, 0, 0, 0), 0, 0
				)
			);
			cellNamePanel.add(
				cellTemperaturePanel,
				new GridBagConstraints(
					0, row++, 1, 1, 0d, 0d,
					GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
					new Insets(0, 0, 0, 0), 0, 0
				)
			);
		} else {
			cellNamePanel.add(
				cellDynamicsPanel,
				new GridBagConstraints(
					0, row++, 1, 1, 0d, 0d,
					GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
					new Insets(0, 0, 0, 0), 0, 0
				)
			);
			cellNamePanel.add(
				cellDoFreePanel,
				new GridBagConstraints(
					0, row++, 1, 1, 0d, 0d,
					GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
					new Insets(0, 0, 0, 0), 0, 0
				)
			);
		}
		cellNamePanel.add(
			cellPressurePanel,
			new GridBagConstraints(
				0, row++, 1, 1, 0d, 0d,
				GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0
			)
		);
		cellNamePanel.add(
			addKeysCellNLPanel,
			new GridBagConstraints(
				0, row++, 1, 1, 0d, 0d,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0
			)
		);
	}

	/**
	 * Creates both the CP and the PW ion widgets once; configureIonsNamePanel decides which of
	 * them appear for the current type.
	 */
	private JPanel createIonsNamePanel() {
		ionsNamePanel = new JPanel();
		addKeysINLPanel = new JPanel();
		addKeysINLPanel.setLayout(new BorderLayout());
		addKeysINLPanel.setBorder(
			BorderFactory.createTitledBorder("Additional Keys for Ions Name List")
		);
		JScrollPane addKeysINLScrollPane = new JScrollPane();
		addKeysINLPanel.add(addKeysINLScrollPane, BorderLayout.CENTER);
		addKeysINLTextArea = new JTextArea();
		addKeysINLScrollPane.setViewportView(addKeysINLTextArea);
		ionDynamicsCPPanel = new JPanel(new GridLayout(2, 2, 5, 5));
		ionDynamicsCPPanel.setBorder(BorderFactory.createTitledBorder("Type of ionic dynamics"));
		final JPanel ionDynLabelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 3));
		ionDynamicsCPPanel.add(ionDynLabelPanel);
		final JLabel ionDynLabel = new JLabel();
		ionDynLabelPanel.add(ionDynLabel);
		ionDynLabel.setText("ion_dynamics = ");
		final ComboBoxModel<QECPSettings.IonDynamics> ionDynComboModel = new DefaultComboBoxModel<>(QECPSettings.IonDynamics.values());
		ionDynamicsCPCombo = new JComboBox<>();
		ionDynamicsCPPanel.add(ionDynamicsCPCombo);
		ionDynamicsCPCombo.setModel(ionDynComboModel);
		// The damping field is editable only for DAMP dynamics, and saveValues likewise parses
		// ion_damping only in that case, so any other choice leaves the stored damping unchanged.
		ionDynamicsCPCombo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ionDampTextField.setEnabled(
					ionDynamicsCPCombo.getSelectedItem() == QECPSettings.IonDynamics.DAMP
				);
			}
		});
		final JPanel ionDampLabelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 3));
		ionDynamicsCPPanel.add(ionDampLabelPanel);
		final JLabel ionDampLabel = new JLabel("ion_damping = ");
		ionDampLabelPanel.add(ionDampLabel);
		ionDampTextField = new JTextField("0.2", 8);
		ionDynamicsCPPanel.add(ionDampTextField);
		ionVelocitiesCPPanel = new JPanel(new GridLayout(1, 2, 5, 5));
		ionVelocitiesCPPanel.setBorder(BorderFactory.createTitledBorder("Initial ionic velocities"));
		final JPanel ionVeloLabelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 3));
		ionVelocitiesCPPanel.add(ionVeloLabelPanel);
		final JLabel ionVeloLabel = new JLabel();
		ionVeloLabelPanel.add(ionVeloLabel);
		ionVeloLabel.setText("ion_velocities = ");
		final ComboBoxModel<QECPSettings.IonVelocities> ionVeloComboModel = new DefaultComboBoxModel<>(QECPSettings.IonVelocities.values());
		ionVelocitiesCombo = new JComboBox<QECPSettings.IonVelocities>();
		ionVelocitiesCPPanel.add(ionVelocitiesCombo);
		ionVelocitiesCombo.setModel(ionVeloComboModel);
		// Three rows of two cells: each choice in the left column, with its value field beside it;
		// the None row gets an empty label as filler.
		ionSpecialOpCPPanel = new JPanel(new GridLayout(3, 2, 5, 5));
		ionSpecialOpCPPanel.setBorder(BorderFactory.createTitledBorder("Special adjustments"));
		ionicNoneButton = new JRadioButton("None");
		ionSpecialOpCPPanel.add(ionicNoneButton);
		ionSpecialOpCPPanel.add(new JLabel(""));
		ionicMassButton = new JRadioButton("Change ionic masses");
		ionicMassButton.setToolTipText("Change ionic masses to accelerate the minimization");
		ionSpecialOpCPPanel.add(ionicMassButton);
		ionicMassTextField = new JTextField(8);
		ionSpecialOpCPPanel.add(ionicMassTextField);
		ionicRandomizeButton = new JRadioButton("Randomize positions");
		ionSpecialOpCPPanel.add(ionicRandomizeButton);
		ionicRandomizeTextField = new JTextField(8);
		ionSpecialOpCPPanel.add(ionicRandomizeTextField);
		// The group keeps None, mass change and randomization exclusive; saveValues stores the
		// value of the chosen one and sets the other to null.
		final ButtonGroup ionicGroup = new ButtonGroup();
		ionicGroup.add(ionicNoneButton);
		ionicGroup.add(ionicMassButton);
		ionicGroup.add(ionicRandomizeButton);
		ionTemperatureCPPanel = new JPanel(new GridLayout(3, 2, 5, 5));
		ionTemperatureCPPanel.setBorder(BorderFactory.createTitledBorder("Control of ionic temperature"));
		final JPanel ionTempLabelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 3));
		ionTemperatureCPPanel.add(ionTempLabelPanel);
		final JLabel ionTempLabel = new JLabel();
		ionTempLabelPanel.add(ionTempLabel);
		ionTempLabel.setText("ion_temperature = ");
		final ComboBoxModel<QECPSettings.IonTemperature> ionTempComboModel = new DefaultComboBoxModel<>(QECPSettings.IonTemperature.values());
		ionTemperatureCPCombo = new JComboBox<>();
		ionTemperatureCPPanel.add(ionTemperatureCPCombo);
		ionTemperatureCPCombo.setModel(ionTempComboModel);
		// Both temperature listeners pass the current type and the selections of both temperature
		// combos to the same QESettings predicates that saveValues uses, so the editable fields
		// match the fields that will be parsed.
		ionTemperatureCPCombo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ionTempwCPTextField.setEnabled(
					QESettings.isTempwRelevant(
						currentCalcType,
						(QESettings.IonTemperature) ionTemperaturePWCombo.getSelectedItem(),
						(QECPSettings.IonTemperature) ionTemperatureCPCombo.getSelectedItem()
					)
				);
				ionTolpCPTextField.setEnabled(
					QESettings.isTolpRelevant(
						currentCalcType,
						(QESettings.IonTemperature) ionTemperaturePWCombo.getSelectedItem(),
						(QECPSettings.IonTemperature) ionTemperatureCPCombo.getSelectedItem()
					)
				);
			}
		});
		final JPanel ionTempwLabelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 3));
		ionTemperatureCPPanel.add(ionTempwLabelPanel);
		final JLabel ionTempwLabel = new JLabel("tempw = ");
		ionTempwLabelPanel.add(ionTempwLabel);
		ionTempwCPTextField = new JTextField("300", 8);
		ionTemperatureCPPanel.add(ionTempwCPTextField);
		final JPanel ionTolpLabelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 3));
		ionTemperatureCPPanel.add(ionTolpLabelPanel);
		final JLabel ionTolpLabel = new JLabel("tolp = ");
		ionTolpLabelPanel.add(ionTolpLabel);
		ionTolpCPTextField = new JTextField("100", 8);
		ionTemperatureCPPanel.add(ionTolpCPTextField);
		
		// PW version of ion-related widgets
		ionDynamicsPWCombo = new JComboBox<QESettings.IonDynamics>(QESettings.IonDynamics.values());
		ionDynamicsPWPanel = createComboPanel(
			ionDynamicsPWCombo, "Type of ionic dynamics", "ion_dynamics = "
		);
		ionTemperaturePWCombo = new JComboBox<QESettings.IonTemperature>(QESettings.IonTemperature.values());
		// The map is a LinkedHashMap, whose keys iterate in insertion order, so createComboPanel
		// lays out tempw, tolp, delta_t and nraise from top to bottom in the order added here.
		final HashMap<String, JTextField> additionalFields = new LinkedHashMap<String, JTextField>();
		ionTempwPWTextField = new JTextField("300", 8);
		additionalFields.put("tempw = ", ionTempwPWTextField);
		ionTolpPWTextField = new JTextField("100", 8);
		additionalFields.put("tolp = ", ionTolpPWTextField);
		ionDeltaTTextField = new JTextField("1", 8);
		additionalFields.put("delta_t = ", ionDeltaTTextField);
		ionNraiseTextField = new JTextField("1", 8);
		additionalFields.put("nraise = ", ionNraiseTextField);
		ionTemperaturePWPanel = createComboPanel(
			ionTemperaturePWCombo, "Control of ionic temperature", "ion_temperature = ", additionalFields
		);
		// This PW listener also governs delta_t and nraise, which have no CP counterpart; they are
		// enabled only when their predicates accept the selected PW temperature control.
		ionTemperaturePWCombo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ionTempwPWTextField.setEnabled(
					QESettings.isTempwRelevant(
						currentCalcType,
						(QESettings.IonTemperature) ionTemperaturePWCombo.getSelectedItem(),
						(QECPSettings.IonTemperature) ionTemperatureCPCombo.getSelectedItem()
					)
				);
				ionTolpPWTextField.setEnabled(
					QESettings.isTolpRelevant(
						currentCalcType,
						(QESettings.IonTemperature) ionTemperaturePWCombo.getSelectedItem(),
						(QECPSettings.IonTemperature) ionTemperatureCPCombo.getSelectedItem()
					)
				);
				ionDeltaTTextField.setEnabled(
						QESettings.isDeltaTRelevant(
							currentCalcType, (QESettings.IonTemperature) ionTemperaturePWCombo.getSelectedItem()
						)
				);
				ionNraiseTextField.setEnabled(
						QESettings.isNRaiseRelevant(
							currentCalcType, (QESettings.IonTemperature) ionTemperaturePWCombo.getSelectedItem()
						)
				);
			}
		});
		// Two rows of label and combo for potential and wavefunction extrapolation, shown only for
		// PW types.
		ionExtrapolationPWPanel = new JPanel(new GridLayout(2, 2, 5, 5));
		ionExtrapolationPWPanel.setBorder(BorderFactory.createTitledBorder("Extrapolation from preceding ionic steps"));
		final JPanel ionPotExtrapolationLabelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 3));
		ionExtrapolationPWPanel.add(ionPotExtrapolationLabelPanel);
		final JLabel ionPotExtrapolationLabel = new JLabel("pot_extrapolation = ");
		ionPotExtrapolationLabelPanel.add(ionPotExtrapolationLabel);
		final ComboBoxModel<QESettings.PotentialExtrapolation> ionPotExtrapolationComboModel = new DefaultComboBoxModel<>(QESettings.PotentialExtrapolation.values());
		ionPotExtrapolationCombo = new JComboBox<>();
		ionExtrapolationPWPanel.add(ionPotExtrapolationCombo);
		ionPotExtrapolationCombo.setModel(ionPotExtrapolationComboModel);
		final JPanel ionWfcExtrapolationLabelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 3));
		ionExtrapolationPWPanel.add(ionWfcExtrapolationLabelPanel);
		final JLabel ionWfcExtrapolationLabel = new JLabel("wfc_extrapolation = ");
		ionWfcExtrapolationLabelPanel.add(ionWfcExtrapolationLabel);
		final ComboBoxModel<QESettings.WavefunctionsExtrapolation> ionWfcExtrapolationComboModel = new DefaultComboBoxModel<>(QESettings.WavefunctionsExtrapolation.values());
		ionWfcExtrapolationCombo = new JComboBox<>();
		ionExtrapolationPWPanel.add(ionWfcExtrapolationCombo);
		ionWfcExtrapolationCombo.setModel(ionWfcExtrapolationComboModel);
		return ionsNamePanel;
	}

	/**
	 * CP shows dynamics, velocities, temperature and special adjustments; PW shows dynamics,
	 * temperature and extrapolation. The row counter places the extra-keys panel last either way.
	 */
	private void configureIonsNamePanel(KnownProcedures.QECalcType calcType) {
		ionsNamePanel.removeAll();
		GridBagLayout ionsNamePanelLayout = new GridBagLayout();
		ionsNamePanelLayout.columnWidths = new int[] {7};
		ionsNamePanelLayout.columnWeights = new double[] {0.1};
		ionsNamePanelLayout.rowHeights = calcType.isCP() ? new int[] {7, 7, 7, 7, 7}
			: new int[] {7, 7, 7, 7};
		ionsNamePanelLayout.rowWeights = calcType.isCP() ? new double[] {0.001, 0.001, 0.001, 0.001, 0.99}
			: new double[] {0.001, 0.001, 0.001, 0.99};
		ionsNamePanel.setLayout(ionsNamePanelLayout);

		int row = 0;
		if (calcType.isCP()) {
			ionsNamePanel.add(
				ionDynamicsCPPanel,
				new GridBagConstraints(
					0, row++, 1, 1, 0d, 0d,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 0, 0, 0), 0, 0
				)
			);
			ionsNamePanel.add(
				ionVelocitiesCPPanel,
				new GridBagConstraints(
					0, row++, 1, 1, 0d, 0d,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 0, 0, 0), 0, 0
				)
			);
			ionsNamePanel.add(
				ionTemperatureCPPanel,
				new GridBagConstraints(
					0, row++, 1, 1, 0d, 0d,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 0, 0, 0), 0, 0
				)
			);
			ionsNamePanel.add(
				ionSpecialOpCPPanel,
				new GridBagConstraints(
					0, row++, 1, 1, 0d, 0d,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 0, 0, 0), 0, 0
				)
			);
		} else {
			ionsNamePanel.add(
				ionDynamicsPWPanel,
				new GridBagConstraints(
					0, row++, 1, 1, 0d, 0d,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 0, 0, 0), 0, 0
				)
			);
			ionsNamePanel.add(
				ionTemperaturePWPanel,
				new GridBagConstraints(
					0, row++, 1, 1, 0d, 0d,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 0, 0, 0), 0, 0
				)
			);
			ionsNamePanel.add(
				ionExtrapolationPWPanel,
				new GridBagConstraints(
					0, row++, 1, 1, 0d, 0d,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 0, 0, 0), 0, 0
				)
			);
		}
		// weighty 1 on the extra-keys panel, together with the 0.99 weight of the last row, gives
		// it the leftover height of the tab.
		ionsNamePanel.add(
			addKeysINLPanel,
			new GridBagConstraints(
				0, row++, 1, 1, 0d, 1d,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0
			)
		);
	}

	/**
	 * Creates both the PW and the CP electron widgets; configureElectronsNamePanel chooses which
	 * of them appear.
	 */
	private JPanel createElectronsNamePanel() {
		electronsNamePanel = new JPanel();
		electronMaxstepPanel = new JPanel();
		GridLayout electronMaxstepPanelLayout = new GridLayout(1, 1);
		electronMaxstepPanelLayout.setHgap(5);
		electronMaxstepPanelLayout.setVgap(5);
		electronMaxstepPanelLayout.setColumns(1);
		electronMaxstepPanel.setLayout(electronMaxstepPanelLayout);
		electronMaxstepPanel.setBorder(
			BorderFactory.createTitledBorder("Maximum number of iterations in a scf step")
		);
		elMaxLabelPanel= new JPanel();
		electronMaxstepPanel.add(elMaxLabelPanel);
		FlowLayout elMaxLabelPanelLayout = new FlowLayout();
		elMaxLabelPanelLayout.setAlignment(FlowLayout.RIGHT);
		elMaxLabelPanelLayout.setHgap(0);
		elMaxLabelPanelLayout.setVgap(3);
		elMaxLabelPanel.setLayout(elMaxLabelPanelLayout);
		electronMaxstepLabel = new JLabel();
		elMaxLabelPanel.add(electronMaxstepLabel);
		electronMaxstepLabel.setText("electron_maxstep = ");
		electronMaxstepTextField = new JTextField();
		electronMaxstepPanel.add(electronMaxstepTextField);
		electronMaxstepTextField.setColumns(8);
		convThrPanel = new JPanel();
		GridLayout convThrPanelLayout = new GridLayout(1, 1);
		convThrPanelLayout.setHgap(5);
		convThrPanelLayout.setVgap(5);
		convThrPanelLayout.setColumns(1);
		convThrPanel.setLayout(convThrPanelLayout);
		convThrPanel.setBorder(
			BorderFactory.createTitledBorder("Convergence threshold for selfconsistency")
		);
		convThrLabelPanel= new JPanel();
		convThrPanel.add(convThrLabelPanel);
		FlowLayout convThrLabelPanelLayout = new FlowLayout();
		convThrLabelPanelLayout.setAlignment(FlowLayout.RIGHT);
		convThrLabelPanelLayout.setHgap(0);
		convThrLabelPanelLayout.setVgap(3);
		convThrLabelPanel.setLayout(convThrLabelPanelLayout);
		convThrLabel= new JLabel();
		convThrLabelPanel.add(convThrLabel);
		convThrLabel.setText("conv_thr = ");
		convThrTextField = new JTextField();
		convThrPanel.add(convThrTextField);
		// The D exponent is the form getDouble accepts: it lowercases the text and replaces d with
		// e, turning 1.D-6 into 1.e-6 before parsing. setupValues replaces this text on every load
		// anyway.
		convThrTextField.setText("1.D-6");
		convThrTextField.setColumns(8);
		
		electronDynamicsPanel = new JPanel(new GridLayout(2, 2, 5, 5));
		electronDynamicsPanel.setBorder(
			BorderFactory.createTitledBorder("Set how electrons should be moved")
		);
		final JPanel elecDynLabelPanel =new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 3));
		electronDynamicsPanel.add(elecDynLabelPanel);
		final JLabel elecDynLabel = new JLabel();
		elecDynLabelPanel.add(elecDynLabel);
		elecDynLabel.setText("electron_dynamics = ");
		final ComboBoxModel<QECPSettings.ElectronDynamics> elecDynComboModel = new DefaultComboBoxModel<>(QECPSettings.ElectronDynamics.values());
		electronDynamicsCombo = new JComboBox<>();
		electronDynamicsPanel.add(electronDynamicsCombo);
		electronDynamicsCombo.setModel(elecDynComboModel);
		// The damping field is editable only for DAMP; saveValues parses electron_damping only in
		// that case and otherwise keeps the stored value.
		electronDynamicsCombo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				elecDampTextField.setEnabled(
					electronDynamicsCombo.getSelectedItem() == QECPSettings.ElectronDynamics.DAMP
				);
			}
		});
		final JPanel elecDampLabelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 3));
		electronDynamicsPanel.add(elecDampLabelPanel);
		final JLabel elecDampLabel = new JLabel("electron_damping = ");
		elecDampLabelPanel.add(elecDampLabel);
		elecDampTextField = new JTextField("0.1", 8);
		electronDynamicsPanel.add(elecDampTextField);
		electronVelocitiesPanel = new JPanel(new GridLayout(1, 2, 5, 5));
		electronVelocitiesPanel.setBorder(
			BorderFactory.createTitledBorder("Initial electronic velocities")
		);
		final JPanel electronVeloLabelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 3));
		electronVelocitiesPanel.add(electronVeloLabelPanel);
		final JLabel electronVeloLabel = new JLabel();
		electronVeloLabelPanel.add(electronVeloLabel);
		electronVeloLabel.setText("electron_velocities = ");
		final ComboBoxModel<QECPSettings.ElectronVelocities> electronVeloComboModel = new DefaultComboBoxModel<>(QECPSettings.ElectronVelocities.values());
		electronVelocitiesCombo = new JComboBox<QECPSettings.ElectronVelocities>();
		electronVelocitiesPanel.add(electronVelocitiesCombo);
		electronVelocitiesCombo.setModel(electronVeloComboModel);
		
		mixingModePanel = new JPanel();
		GridLayout mixingModePanelLayout = new GridLayout(2, 2);
		mixingModePanelLayout.setHgap(5);
		mixingModePanelLayout.setVgap(5);
		mixingModePanelLayout.setColumns(2);
		mixingModePanelLayout.setRows(2);
		mixingModePanel.setLayout(mixingModePanelLayout);
		mixingModePanel.setBorder(BorderFactory.createTitledBorder("Charge density mixing"));
		mixModeLabelPanel = new JPanel();
		mixingModePanel.add(mixModeLabelPanel);
		FlowLayout defMixModePanelLayout = new FlowLayout();
		defMixModePanelLayout.setHgap(0);
		defMixModePanelLayout.setVgap(3);
		defMixModePanelLayout.setAlignment(FlowLayout.RIGHT);
		mixModeLabelPanel.setLayout(defMixModePanelLayout);
		mixModeLabel = new JLabel();
		mixModeLabelPanel.add(mixModeLabel);
		mixModeLabel.setText("mixing_mode = ");
		ComboBoxModel<QESettings.MixingMode> mixingModeComboModel =
			new DefaultComboBoxModel<QESettings.MixingMode>(QESettings.MixingMode.values());
		mixingModeCombo = new JComboBox<>();
		mixingModePanel.add(mixingModeCombo);
		mixingModeCombo.setModel(mixingModeComboModel);
		spacerMixModeLabel = new JLabel();
		mixingModePanel.add(spacerMixModeLabel);
		detailsMixingButton = new JButton();
		mixingModePanel.add(detailsMixingButton);
		detailsMixingButton.setText("Details for mixing...");
		// The mixing dialog receives the settings object of the type current when the button is
		// pressed, so it works on that type's entry in the working copy.
		detailsMixingButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				QEPWMixingSettingsDialog mixingDialog =
					new QEPWMixingSettingsDialog(
						QESettingsDialog.this, modifiedSettings
					);
				mixingDialog.setVisible(true);
			}
		});
		
		diagonalizationPanel = new JPanel();
		GridLayout diagonalizationPanelLayout = new GridLayout(1, 1);
		diagonalizationPanelLayout.setHgap(5);
		diagonalizationPanelLayout.setVgap(5);
		diagonalizationPanelLayout.setColumns(1);
		diagonalizationPanel.setLayout(diagonalizationPanelLayout);
		diagonalizationPanel.setBorder(
			BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder("Diagonalization method (diagonalization)"),
				BorderFactory.createEmptyBorder(5, 0, 10, 0)
			)
		);
		diagLabelPanel= new JPanel();
		diagonalizationPanel.add(diagLabelPanel);
		FlowLayout defDiagPanelLayout = new FlowLayout();
		defDiagPanelLayout.setHgap(0);
		defDiagPanelLayout.setVgap(3);
		defDiagPanelLayout.setAlignment(FlowLayout.RIGHT);
		diagLabelPanel.setLayout(defDiagPanelLayout);
		diagonalizationLabel = new JLabel();
		diagLabelPanel.add(diagonalizationLabel);
		diagonalizationLabel.setText("diagonalization = ");
		final ComboBoxModel<QESettings.DiagonalizationMethod> diagComboModel = new DefaultComboBoxModel<>(QESettings.DiagonalizationMethod.values());
		diagCombo = new JComboBox<>();
		diagonalizationPanel.add(diagCombo);
		diagCombo.setModel(diagComboModel);
		
		addKeysENLPanel = new JPanel();
		BorderLayout addKeysENLPanelLayout = new BorderLayout();
		addKeysENLPanel.setLayout(addKeysENLPanelLayout);
		addKeysENLPanel.setBorder(
			BorderFactory.createTitledBorder("Additional Keys for Electrons Name List")
		);
		addKeysENLTextArea = new JTextArea();
		addKeysENLScrollPane = new JScrollPane();
		addKeysENLPanel.add(addKeysENLScrollPane, BorderLayout.CENTER);
		addKeysENLScrollPane.setViewportView(addKeysENLTextArea);
		return electronsNamePanel;
	}

	/**
	 * PW places electron_maxstep, conv_thr, mixing, diagonalization and extra keys in six row
	 * slots; CP places conv_thr, dynamics, velocities and extra keys in five. In both, extra keys
	 * land in the row weighted 0.4 and the empty last row, weighted 0.6, takes the rest.
	 */
	private void configureElectronsNamePanel(KnownProcedures.QECalcType calcType) {
		electronsNamePanel.removeAll();
		GridBagLayout electronsNamePanelLayout = new GridBagLayout();
		electronsNamePanelLayout.columnWidths = new int[] {7};
		electronsNamePanelLayout.columnWeights = new double[] {0.1};
		electronsNamePanelLayout.rowHeights = calcType.isCP() ? new int[] {7, 7, 7, 7, 7}
			: new int[] {7, 7, 7, 7, 7, 7};
		electronsNamePanelLayout.rowWeights = calcType.isCP() ? new double[] {0.001, 0.001, 0.001, 0.4, 0.6}
			: new double[] {0.001, 0.001, 0.001, 0.001, 0.4, 0.6};
		electronsNamePanel.setLayout(electronsNamePanelLayout);

		int row = 0;
		if (!calcType.isCP()) {
			electronsNamePanel.add(
				electronMaxstepPanel,
				new GridBagConstraints(
					0, row++, 1, 1, 0d, 0d,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 0, 0, 0), 0, 0
				)
			);
		}
		electronsNamePanel.add(
			convThrPanel,
			new GridBagConstraints(
				0, row++, 1, 1, 0d, 0d,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0
			)
		);
		if (calcType.isCP()) {
			electronsNamePanel.add(
				electronDynamicsPanel,
				new GridBagConstraints(
					0, row++, 1, 1, 0d, 0d,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 0, 0, 0), 0, 0
				)
			);
			electronsNamePanel.add(
				electronVelocitiesPanel,
				new GridBagConstraints(
					0, row++, 1, 1, 0d, 0d,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 0, 0, 0), 0, 0
				)
			);
		} else {
			electronsNamePanel.add(
				mixingModePanel,
				new GridBagConstraints(
					0, row++, 1, 1, 0d, 0d,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 0, 0, 0), 0, 0
				)
			);
			electronsNamePanel.add(
				diagonalizationPanel,
				new GridBagConstraints(
					0, row++, 1, 1, 0d, 0d,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 0, 0, 0), 0, 0
				)
			);
		}
		electronsNamePanel.add(
			addKeysENLPanel,
			new GridBagConstraints(
				0, row++, 1, 1, 0d, 0d,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0
			)
		);
	}

	/**
	 * The layout set here is replaced by configureSystemNamePanel on each type change, which is
	 * also where the panels built below are added.
	 */
	private JPanel createSysNamePanel() {
		sysNamePanel = new JPanel();
		GridBagLayout sysNamePanelLayout = new GridBagLayout();
		sysNamePanelLayout.columnWidths = new int[] {7};
		sysNamePanelLayout.rowHeights = new int[] {7, 7, 7, 7, 7, 7, 7};
		sysNamePanelLayout.columnWeights = new double[] {0.1};
		sysNamePanelLayout.rowWeights = new double[] {0.001, 0.001, 0.001, 0.001, 0.001, 0.5, 0.5};
		sysNamePanel.setLayout(sysNamePanelLayout);
		wavefunctionsPanel= new JPanel();
		GridLayout wavefunctionsPanelLayout = new GridLayout(1, 1);
		wavefunctionsPanelLayout.setHgap(5);
		wavefunctionsPanelLayout.setVgap(5);
		wavefunctionsPanelLayout.setColumns(1);
		wavefunctionsPanel.setLayout(wavefunctionsPanelLayout);
		wavefunctionsPanel.setBorder(
			BorderFactory.createTitledBorder(BorderFactory.createTitledBorder(""),
				"Kinetic energy cutoff for wavefunctions [Ry]",
				TitledBorder.LEADING,
				TitledBorder.DEFAULT_POSITION)
		);
		ecutwfcLabelPanel= new JPanel();
		wavefunctionsPanel.add(ecutwfcLabelPanel);
		FlowLayout ecutwfcLabelPanelLayout = new FlowLayout();
		ecutwfcLabelPanelLayout.setAlignment(FlowLayout.RIGHT);
		ecutwfcLabelPanelLayout.setHgap(0);
		ecutwfcLabelPanelLayout.setVgap(3);
		ecutwfcLabelPanel.setLayout(ecutwfcLabelPanelLayout);
		ecutwfcLabel = new JLabel();
		ecutwfcLabelPanel.add(ecutwfcLabel);
		ecutwfcLabel.setText("ecutwfc = ");
		ecutwfcTextField = new JTextField();
		wavefunctionsPanel.add(ecutwfcTextField);
		ecutwfcTextField.setColumns(8);
		// The defaults 30, 150 and 0.0 in these fields are placeholders; setupValues overwrites
		// them from the loaded settings.
		ecutwfcTextField.setText("30");
	
		chargeDensityPanel= new JPanel();
		GridLayout chargeDensityPanelLayout = new GridLayout(1, 1);
		chargeDensityPanelLayout.setHgap(5);
		chargeDensityPanelLayout.setVgap(5);
		chargeDensityPanelLayout.setColumns(1);
		chargeDensityPanel.setLayout(chargeDensityPanelLayout);
		chargeDensityPanel.setBorder(
			BorderFactory.createTitledBorder("Kinetic energy cutoff for charge density [Ry]")
		);
		ecutrhoPanel= new JPanel();
		chargeDensityPanel.add(ecutrhoPanel);
		FlowLayout ecutrhoPanelLayout = new FlowLayout();
		ecutrhoPanelLayout.setAlignment(FlowLayout.RIGHT);
		ecutrhoPanelLayout.setHgap(0);
		ecutrhoPanelLayout.setVgap(3);
		ecutrhoPanel.setLayout(ecutrhoPanelLayout);
		ecutrhoLabel = new JLabel();
		ecutrhoPanel.add(ecutrhoLabel);
		ecutrhoLabel.setText("ecutrho = ");
		ecutrhoTextField = new JTextField();
		chargeDensityPanel.add(ecutrhoTextField);
		ecutrhoTextField.setColumns(8);
		ecutrhoTextField.setText("150");
		totalChargePanel = new JPanel();
		GridLayout totalChargePanelLayout = new GridLayout(1, 1);
		totalChargePanelLayout.setHgap(5);
		totalChargePanelLayout.setVgap(5);
		totalChargePanelLayout.setColumns(1);
		totalChargePanel.setLayout(totalChargePanelLayout);
		totalChargePanel.setBorder(
			BorderFactory.createTitledBorder("Total Charge of the System")
		);
		totChargeLabelPanel= new JPanel();
		totalChargePanel.add(totChargeLabelPanel);
		FlowLayout totChargeLabelPanelLayout = new FlowLayout();
		totChargeLabelPanelLayout.setAlignment(FlowLayout.RIGHT);
		totChargeLabelPanelLayout.setHgap(0);
		totChargeLabelPanelLayout.setVgap(3);
		totChargeLabelPanel.setLayout(totChargeLabelPanelLayout);
		totChargeLabel = new JLabel();
		totChargeLabelPanel.add(totChargeLabel);
		totChargeLabel.setText("tot_charge = ");
		totChargeTextField = new JTextField();
		totalChargePanel.add(totChargeTextField);
		totChargeTextField.setColumns(8);
		totChargeTextField.setText("0.0");
		occupationsPanel = new JPanel();
		GridLayout occupationsPanelLayout = new GridLayout(2, 2);
		occupationsPanelLayout.setHgap(5);
		occupationsPanelLayout.setVgap(5);
		occupationsPanelLayout.setColumns(2);
		occupationsPanelLayout.setRows(2);
		occupationsPanel.setLayout(occupationsPanelLayout);
		occupationsPanel.setBorder(BorderFactory.createTitledBorder("Occupation method"));
		defOccupPanel = new JPanel();
		occupationsPanel.add(defOccupPanel);
		FlowLayout defOccupPanelLayout = new FlowLayout();
		defOccupPanelLayout.setHgap(0);
		defOccupPanelLayout.setVgap(3);
		defOccupPanelLayout.setAlignment(FlowLayout.RIGHT);
		defOccupPanel.setLayout(defOccupPanelLayout);
		occupationsLabel = new JLabel();
		defOccupPanel.add(occupationsLabel);
		occupationsLabel.setText("occupations = ");

		final DefaultComboBoxModel<QESettings.Occupations> occComboModel = new DefaultComboBoxModel<>(QESettings.Occupations.values());
		occCombo = new JComboBox<>();
		occupationsPanel.add(occCombo);
		occCombo.setModel(occComboModel);
		// Registering the shared listener keeps the smearing button enabled only while SMEARING is
		// the selected occupation method.
		occCombo.addActionListener(occMethodListener);
		spacerLabel = new JLabel();
		occupationsPanel.add(spacerLabel);
		smearDetailsButton = new JButton();
		occupationsPanel.add(smearDetailsButton);
		smearDetailsButton.setText("Details for Smearing...");
		// The smearing dialog receives the settings object of the type current at the moment of
		// the click.
		smearDetailsButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				QEPWSmearingSettingsDialog smearDialog =
					new QEPWSmearingSettingsDialog(
						QESettingsDialog.this, modifiedSettings
					);
				smearDialog.setVisible(true);
			}
		});
		
		nspinPanel = new JPanel();
		GridBagLayout nspinPanelLayout = new GridBagLayout();
		nspinPanelLayout.columnWidths = new int[] {7, 7};
		nspinPanelLayout.rowHeights = new int[] {7};
		nspinPanelLayout.columnWeights = new double[] {0.1, 0.1};
		nspinPanelLayout.rowWeights = new double[] {0.1};
		nspinPanel.setLayout(nspinPanelLayout);
		nspinPanel.setBorder(
			BorderFactory.createTitledBorder("Spin-polarized calculation (nspin)")
		);
		nonPolarRadioButton = new JRadioButton();
		nspinPanel.add(
			nonPolarRadioButton,
			new GridBagConstraints(
				0, 0, 1, 1, 0d, 0d,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0
			)
		);
		nonPolarRadioButton.setText("non-polarized");
		spinPolarRadioButton = new JRadioButton();
		nspinPanel.add(
			spinPolarRadioButton,
			new GridBagConstraints(
				1, 0, 1, 1, 0d, 0d,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0
			)
		);
		spinPolarRadioButton.setText("spin-polarized");
		// The group makes the two spin options exclusive; saveValues stores only whether
		// spinPolarRadioButton is selected.
		ButtonGroup spingGroup = new ButtonGroup();
		spingGroup.add(nonPolarRadioButton);
		spingGroup.add(spinPolarRadioButton);
		nosymPanel = new JPanel();
		GridBagLayout nosymPanelLayout = new GridBagLayout();
		nosymPanelLayout.columnWidths = new int[] {7, 7};
		nosymPanelLayout.rowHeights = new int[] {7};
		nosymPanelLayout.columnWeights = new double[] {0.1, 0.1};
		nosymPanelLayout.rowWeights = new double[] {0.1};
		nosymPanel.setLayout(nosymPanelLayout);
		nosymPanel.setBorder(
			BorderFactory.createTitledBorder("Symmetry of the sample (nosym)")
		);
		noSymmetryRadioButton = new JRadioButton();
		nosymPanel.add(
			noSymmetryRadioButton,
			new GridBagConstraints(
				0, 0, 1, 1, 0d, 0d,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0
			)
		);
		noSymmetryRadioButton.setText("no symmetry");
		symmetryRadioButton = new JRadioButton();
		nosymPanel.add(
			symmetryRadioButton,
			new GridBagConstraints(
				1, 0, 1, 1, 0d, 0d,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0
			)
		);
		symmetryRadioButton.setText("use symmetry");
		ButtonGroup nosymGroup = new ButtonGroup();
		nosymGroup.add(noSymmetryRadioButton);
		nosymGroup.add(symmetryRadioButton);
		addKeysSNLPanel = new JPanel();
		BorderLayout addKeysSNLPanelLayout = new BorderLayout();
		addKeysSNLPanel.setLayout(addKeysSNLPanelLayout);
		addKeysSNLPanel.setBorder(
			BorderFactory.createTitledBorder("Additional Keys for System Name List")
		);
		addKeysSNLScrollPane = new JScrollPane();
		addKeysSNLPanel.add(addKeysSNLScrollPane, BorderLayout.CENTER);
		addKeysSNLTextArea = new JTextArea();
		addKeysSNLScrollPane.setViewportView(addKeysSNLTextArea);
		// A monospaced font keeps hand-typed key and value text aligned; the same font is used for
		// the control-list keys.
		addKeysSNLTextArea.setFont(new java.awt.Font("Monospaced",Font.PLAIN,12));
		return sysNamePanel;
	}

	/**
	 * The first five panels are shared by both families, and nosym is added only for PW, so CP has
	 * six row slots and PW seven. The extra-keys panel always takes the last, weighted row.
	 */
	private void configureSystemNamePanel(KnownProcedures.QECalcType calcType) {
		sysNamePanel.removeAll();
		GridBagLayout systemNamePanelLayout = new GridBagLayout();
		systemNamePanelLayout.columnWidths = new int[] {7};
		systemNamePanelLayout.columnWeights = new double[] {0.1};
		systemNamePanelLayout.rowHeights = calcType.isCP() ? new int[] {7, 7, 7, 7, 7, 7}
			: new int[] {7, 7, 7, 7, 7, 7, 7};
		systemNamePanelLayout.rowWeights = calcType.isCP() ? new double[] {0.001, 0.001, 0.001, 0.001, 0.001, 0.6}
			: new double[] {0.001, 0.001, 0.001, 0.001, 0.001, 0.001, 0.6};
		sysNamePanel.setLayout(systemNamePanelLayout);

		int row = 0;
		sysNamePanel.add(
			wavefunctionsPanel,
			new GridBagConstraints(
				0, row++, 1, 1, 0d, 0d,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0
			)
		);
		sysNamePanel.add(
			chargeDensityPanel,
			new GridBagConstraints(
				0, row++, 1, 1, 0d, 0d,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0
			)
		);
		sysNamePanel.add(
			totalChargePanel,
			new GridBagConstraints(
				0, row++, 1, 1, 0d, 0d,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0
			)
		);
		sysNamePanel.add(
			occupationsPanel,
			new GridBagConstraints(
				0, row++, 1, 1, 0d, 0d,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0
			)
		);
		sysNamePanel.add(
			nspinPanel,
			new GridBagConstraints(
				0, row++, 1, 1, 0d, 0d,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0
			)
		);
		if (!calcType.isCP()) {
			sysNamePanel.add(
				nosymPanel,
				new GridBagConstraints(
					0, row++, 1, 1, 0d, 0d,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 0, 0, 0), 0, 0
				)
			);
		}
		sysNamePanel.add(
			addKeysSNLPanel,
			new GridBagConstraints(
				0, row++, 1, 1, 0d, 0d,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0
			)
		);
	}

	/**
	 * Creates the control widgets used by both families; configureControlNamePanel adds them in
	 * type-specific order and retitles the shared panels.
	 */
	private JPanel createControlNameListPanel() {
		controlNameListPanel = new JPanel();
		restartPanel = new JPanel(new GridLayout(1, 2, 5, 5));
		restartPanel.setBorder(
			BorderFactory.createTitledBorder("Calculation starting point")
		);
		final JPanel restartModeLabelPanel =new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 3));
		restartPanel.add(restartModeLabelPanel);
		final JLabel restartModeLabel = new JLabel("restart_mode = ");
		restartModeLabelPanel.add(restartModeLabel);
		// Restart mode exists only in the CP settings, so this combo is placed, loaded and saved
		// only for CP types.
		final ComboBoxModel<QECPSettings.RestartMode> restartModeComboModel = new DefaultComboBoxModel<>(QECPSettings.RestartMode.values());
		restartModeCombo = new JComboBox<>(restartModeComboModel);
		restartPanel.add(restartModeCombo);
		convThresholdPanel = new JPanel();
		GridLayout convThresholdPanelLayout = new GridLayout(2, 2, 5, 5);
		convThresholdPanel.setLayout(convThresholdPanelLayout);
		convThresholdPanel.setBorder(
			BorderFactory.createTitledBorder("Convergence Threshold for ionic minimization [a.u.]")
		);
		JPanel totalTreshLabelPanel= new JPanel();
		convThresholdPanel.add(totalTreshLabelPanel);
		FlowLayout totalTreshLabelPanelLayout = new FlowLayout(FlowLayout.RIGHT, 0, 3);
		totalTreshLabelPanel.setLayout(totalTreshLabelPanelLayout);
		totEnergyLabel = new JLabel();
		totalTreshLabelPanel.add(totEnergyLabel);
		totEnergyLabel.setText("Threshold for total energy = ");
		totalEnergyTextField = new JTextField();
		convThresholdPanel.add(totalEnergyTextField);
		
		
		JPanel totalForceLabelPanel= new JPanel();
		convThresholdPanel.add(totalForceLabelPanel);
		FlowLayout totalForceLabelPanelLayout = new FlowLayout(FlowLayout.RIGHT, 0, 3);
		totalForceLabelPanel.setLayout(totalForceLabelPanelLayout);
		forceLabel = new JLabel();
		totalForceLabelPanel.add(forceLabel);
		forceLabel.setText("Threshold for force = ");
		forceTextField = new JTextField();
		convThresholdPanel.add(forceTextField);
		// The initial text is replaced by setupValues from the loaded settings; the D exponent is
		// handled by getDouble.
		forceTextField.setText("1.0D-3");
		
		convCriterionPanel = new JPanel(new GridLayout(1, 2, 5, 5));
		convCriterionPanel.setBorder(
			BorderFactory.createTitledBorder("Convergence criterion for electron minimization")
		);
		final JPanel ekinTreshLabelPanel =new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 3));
		convCriterionPanel.add(ekinTreshLabelPanel);
		final JLabel ekinEnergyLabel = new JLabel();
		ekinTreshLabelPanel.add(ekinEnergyLabel);
		ekinEnergyLabel.setText("Thr. for fictitious kinetic energy = ");
		ekinEnergyTextField = new JTextField();
		convCriterionPanel.add(ekinEnergyTextField);
		
		nstepPanel= new JPanel();
		GridLayout nstepPanelLayout = new GridLayout(1, 1);
		nstepPanelLayout.setHgap(5);
		nstepPanelLayout.setVgap(5);
		nstepPanelLayout.setColumns(1);
		nstepPanel.setLayout(nstepPanelLayout);
		nstepPanel.setBorder(
			BorderFactory.createTitledBorder("Number of ionic + electronic steps")
		);
		nstepLabelPanel= new JPanel();
		nstepPanel.add(nstepLabelPanel);
		FlowLayout nstepLabelPanelLayout = new FlowLayout();
		nstepLabelPanelLayout.setAlignment(FlowLayout.RIGHT);
		nstepLabelPanelLayout.setHgap(0);
		nstepLabelPanelLayout.setAlignOnBaseline(true);
		nstepLabelPanelLayout.setVgap(3);
		nstepLabelPanel.setLayout(nstepLabelPanelLayout);
		nstepLabel = new JLabel();
		nstepLabelPanel.add(nstepLabel);
		nstepLabel.setText("nstep = ");
		nstepLabel.setAlignmentX(Component.RIGHT_ALIGNMENT);
		nstepTextField = new JTextField();
		nstepPanel.add(nstepTextField);
		nstepTextField.setColumns(8);
		nstepTextField.setText("1");
		
		timeStepPanel = new JPanel(new GridLayout(1, 2, 5, 5));
		timeStepPanel.setBorder(BorderFactory.createTitledBorder("Time step"));
		final JPanel timeStepLabelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 3));
		timeStepLabelPanel.add(new JLabel("dt = "));
		timeStepPanel.add(timeStepLabelPanel);
		timeStepTextField = new JTextField();
		timeStepPanel.add(timeStepTextField);

		addKeysCNLPanel = new JPanel();
		BorderLayout addKeysCNLPanelLayout = new BorderLayout();
		addKeysCNLPanel.setLayout(addKeysCNLPanelLayout);
		addKeysCNLPanel.setBorder(
			BorderFactory.createTitledBorder("Additional Keys for Control Name List")
		);
		addKeysCNLScrollPane = new JScrollPane();
		addKeysCNLPanel.add(addKeysCNLScrollPane, BorderLayout.CENTER);
		addKeysCNLTextArea = new JTextArea();
		addKeysCNLScrollPane.setViewportView(addKeysCNLTextArea);
		addKeysCNLTextArea.setFont(new java.awt.Font("Monospaced",Font.PLAIN,12));
		return controlNameListPanel;
	}

	/**
	 * Configure appearance of the "Control Name List" tab (panel).
	 * 
	 * @param calcType QE calculation procedure
	 */
	private void configureControlNamePanel(KnownProcedures.QECalcType calcType) {
		// CP places restart, thresholds, kinetic criterion, nstep, time step and extra keys; PW
		// places thresholds, nstep, time step and extra keys. Each layout has one more row slot
		// than panels, so a trailing empty row takes the largest weight.
		controlNameListPanel.removeAll();
		GridBagLayout controlNameListPanelLayout = new GridBagLayout();
		controlNameListPanelLayout.rowWeights = calcType.isCP() ? new double[] { 0.001, 0.001, 0.001, 0.001, 0.001, 0.307, 0.79 }
			: new double[] { 0.001, 0.001, 0.001, 0.307, 0.79 };
		controlNameListPanelLayout.rowHeights = calcType.isCP() ? new int[] { 7, 7, 7, 7, 7, 7, 7 }
			: new int[] { 7, 7, 7, 7, 7 };
		controlNameListPanelLayout.columnWeights = new double[] { 0.1 };
		controlNameListPanelLayout.columnWidths = new int[] { 7 };
		controlNameListPanel.setLayout(controlNameListPanelLayout);

		int row = 0;
		if (calcType.isCP()) {
			controlNameListPanel.add(
				restartPanel,
				new GridBagConstraints(
					0, row++, 1, 1, 0d, 0d,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 0, 0, 0), 0, 0
				)
			);
		}
		controlNameListPanel.add(
			convThresholdPanel,
			new GridBagConstraints(
				0, row++, 1, 1, 0d, 0d,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0
			)
		);
		if (calcType.isCP()) {
			controlNameListPanel.add(
				convCriterionPanel,
				new GridBagConstraints(
					0, row++, 1, 1, 0d, 0d,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 0, 0, 0), 0, 0
				)
			);
		}
		// The nstep and time-step panels serve both families, so their border titles are rewritten
		// on every call to name what each family counts and which unit it uses.
		if (calcType.isCP()) {
			((TitledBorder) nstepPanel.getBorder()).setTitle("Number of Car-Parrinello steps");
		} else {
			((TitledBorder) nstepPanel.getBorder()).setTitle("Number of ionic + electronic steps");
		}
		controlNameListPanel.add(
			nstepPanel,
			new GridBagConstraints(
				0, row++, 1, 1, 0d, 0d,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0
			)
		);
		if (calcType.isCP()) {
			((TitledBorder) timeStepPanel.getBorder()).setTitle("Time step [Hartree a.u.]  1 a.u. = 0.024189 fs");
		} else {
			((TitledBorder) timeStepPanel.getBorder()).setTitle("Time step [Rydberg a.u.]  20 a.u. = 0.96756 fs");
		}
		controlNameListPanel.add(
			timeStepPanel,
			new GridBagConstraints(
				0, row++, 1, 1, 0d, 0d,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0
			)
		);
		controlNameListPanel.add(
			addKeysCNLPanel,
			new GridBagConstraints(
				0, row++, 1, 1, 0d, 0d,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0
			)
		);
	}
	
	/**
	 * Builds the epsilon tab as three stacked panels: calculation type, peak broadening and
	 * frequency settings; only the last row gets noticeable weight.
	 */
	private JPanel createEpsilonPanel() {
		epsilonPanel= new JPanel();
		GridBagLayout cellNamePanelLayout = new GridBagLayout();
		cellNamePanelLayout.columnWidths = new int[] {7};
		cellNamePanelLayout.rowHeights = new int[] {7, 7, 7};
		cellNamePanelLayout.columnWeights = new double[] {0.1};
		cellNamePanelLayout.rowWeights = new double[] {0.001, 0.001, 0.798};
		epsilonPanel.setLayout(cellNamePanelLayout);
		final JPanel calcTypePanel = new JPanel(new BorderLayout());
		calcTypePanel.setBorder(
			BorderFactory.createTitledBorder("Calculation type")
		);
		final JPanel calcTypeGridPanel = new JPanel(new GridLayout(1, 2, 5, 5));
		final JLabel calcLabel = new JLabel("calculation = ");
		final JPanel calcTypeLabelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		calcTypeLabelPanel.add(calcLabel);
		calcTypeGridPanel.add(calcTypeLabelPanel);
		epsilonTypeCombo = new JComboBox<QESettings.EpsilonCalcType>(QESettings.EpsilonCalcType.values());
		// The combo is fixed on EPS and disabled, so the user cannot change the epsilon
		// calculation type here.
		epsilonTypeCombo.setSelectedItem(QESettings.EpsilonCalcType.EPS);
		epsilonTypeCombo.setEnabled(false);
		calcTypeGridPanel.add(epsilonTypeCombo);
		calcTypePanel.add(calcTypeGridPanel, BorderLayout.CENTER);
		final JPanel descrLabelPanel = new JPanel(new BorderLayout());
		descrLabelPanel.setBorder(BorderFactory.createEmptyBorder(10, 5, 0, 5)); // top + left + right
		final MultilineLabel calcTypeDescrLabel = new MultilineLabel(
			((QESettings.EpsilonCalcType) epsilonTypeCombo.getSelectedItem()).getDescription()
		);
		final Font italicFont = calcTypeDescrLabel.getFont().deriveFont(Font.ITALIC);
		calcTypeDescrLabel.setFont(italicFont);
		descrLabelPanel.add(calcTypeDescrLabel, BorderLayout.CENTER);
		calcTypePanel.add(descrLabelPanel, BorderLayout.SOUTH);
		epsilonTypeCombo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				calcTypeDescrLabel.setText(
					((QESettings.EpsilonCalcType) epsilonTypeCombo.getSelectedItem()).getDescription()
				);
			}
		});
		epsilonPanel.add(
			calcTypePanel,
			new GridBagConstraints(
				0, 0, 1, 1, 0d, 0d,
				GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0	
			)
		);
		final JPanel broadeningPanel = new JPanel(new GridLayout(3, 2, 5, 5));
		broadeningPanel.setBorder(
			BorderFactory.createTitledBorder("Peak broadening [eV]")
		);
		final JLabel smeartypeLabel = new JLabel("smeartype = ");
		final JPanel smeartypeLabelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		smeartypeLabelPanel.add(smeartypeLabel);
		broadeningPanel.add(smeartypeLabelPanel);
		epsilonSmeartypeCombo = new JComboBox<QESettings.EpsilonSmeartype>(QESettings.EpsilonSmeartype.values());
		broadeningPanel.add(epsilonSmeartypeCombo);
		final JLabel intersmearLabel = new JLabel("intersmear = ");
		final JPanel intersmearLabelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		intersmearLabelPanel.add(intersmearLabel);
		broadeningPanel.add(intersmearLabelPanel);
		intersmearField = new JTextField();
		broadeningPanel.add(intersmearField);
		final JLabel intrasmearLabel = new JLabel("intrasmear = ");
		final JPanel intrasmearLabelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		intrasmearLabelPanel.add(intrasmearLabel);
		broadeningPanel.add(intrasmearLabelPanel);
		intrasmearField = new JTextField();
		broadeningPanel.add(intrasmearField);
		epsilonPanel.add(
			broadeningPanel,
			new GridBagConstraints(
				0, 1, 1, 1, 0d, 0d,
				GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0
			)
		);
		final JPanel frequencyPanel = new JPanel(new GridLayout(4, 2, 5, 5));
		frequencyPanel.setBorder(
			BorderFactory.createTitledBorder("Frequency settings [eV]")
		);
		final JLabel wminLabel = new JLabel("wmin = ");
		final JPanel wminLabelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		wminLabelPanel.add(wminLabel);
		frequencyPanel.add(wminLabelPanel);
		epsWMinField = new JTextField();
		frequencyPanel.add(epsWMinField);
		final JLabel wmaxLabel = new JLabel("wmax = ");
		final JPanel wmaxLabelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		wmaxLabelPanel.add(wmaxLabel);
		frequencyPanel.add(wmaxLabelPanel);
		epsWMaxField = new JTextField();
		frequencyPanel.add(epsWMaxField);
		final JLabel nwLabel = new JLabel("nw = ");
		final JPanel nwLabelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		nwLabelPanel.add(nwLabel);
		frequencyPanel.add(nwLabelPanel);
		epsNWField = new JTextField();
		frequencyPanel.add(epsNWField);
		final JLabel imgShiftLabel = new JLabel("shift = ");
		final JPanel imgShiftLabelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		imgShiftLabelPanel.add(imgShiftLabel);
		frequencyPanel.add(imgShiftLabelPanel);
		epsImgShiftField = new JTextField();
		frequencyPanel.add(epsImgShiftField);
		epsilonPanel.add(
			frequencyPanel,
				new GridBagConstraints(
					0, 2, 1, 1, 0d, 0d,
					GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
					new Insets(0, 0, 0, 0), 0, 0
				)
			);

		return epsilonPanel;
	}

	/**
	 * Set up values in all tabs according to chosen calculation type.
	 * 
	 * <p>The <code>calcType</code> chooses between the CP and PW
	 * variants of the values.
	 */
	private void setupValues(KnownProcedures.QECalcType calcType) {
		// Copies every value of modifiedSettings into the widgets. Fields used by one family only
		// are filled only for that family, so the other family's widgets keep their previous text.
		// Doubles go through floatFormatter and integers through intFormatter, matching how
		// saveValues parses them.
		if (calcType.isCP()) {
			restartModeCombo.setSelectedItem(modifiedSettings.getCP().getRestartMode());
		}
		totalEnergyTextField.setText(floatFormatter.sprintf(modifiedSettings.getTotalEnergyThreshold()));
		if (calcType.isCP()) {
			ekinEnergyTextField.setText(floatFormatter.sprintf(modifiedSettings.getCP().getEkinConvThr()));
		}
		forceTextField.setText(floatFormatter.sprintf(modifiedSettings.getForceThreshold()));
		nstepTextField.setText(intFormatter.format(modifiedSettings.getNstep()));
		if (calcType.isCP()) {
			timeStepTextField.setText(
				floatFormatter.sprintf(modifiedSettings.getCP().getTimeStep())
			);
		} else {
			timeStepTextField.setText(
				floatFormatter.sprintf(modifiedSettings.getTimeStep())
			);
		}
		// setText(null) empties the area; each stored key is then appended followed by a newline,
		// so two stored keys become two lines of text.
		addKeysCNLTextArea.setText(null);
		for (String key : modifiedSettings.getAdditionalKeysControlNameList()) {
			addKeysCNLTextArea.append(key + "\n");
		}
		ecutwfcTextField.setText(floatFormatter.sprintf(modifiedSettings.getEcutwfc()));
		ecutrhoTextField.setText(floatFormatter.sprintf(modifiedSettings.getEcutrho()));
		totChargeTextField.setText(floatFormatter.sprintf(modifiedSettings.getTotalCharge()));
		occCombo.setSelectedItem(modifiedSettings.getOccupations());
		if (modifiedSettings.isSpinPolarized()) {
			// doClick, unlike setSelected, fires the button's action listeners as a user click
			// would, and the ButtonGroup deselects the other button.
			spinPolarRadioButton.doClick();
		} else {
			nonPolarRadioButton.doClick();
		}
		if (!calcType.isCP()) {
			if (modifiedSettings.isNosym()) {
				noSymmetryRadioButton.doClick();
			} else {
				symmetryRadioButton.doClick();
			}
		}
		addKeysSNLTextArea.setText(null);
		for (String key : modifiedSettings.getAdditionalKeysSystemNameList()) {
			addKeysSNLTextArea.append(key + "\n");
		}
		// Syncs the smearing button with the occupation method selected above.
		occMethodListener.setButtonEnabled();

		if (!calcType.isCP()) {
			electronMaxstepTextField.setText(intFormatter.format(modifiedSettings.getElectronMaxstep()));
		}
		convThrTextField.setText(floatFormatter.sprintf(modifiedSettings.getConvergenceThreshold()));
		if (calcType.isCP()) {
			electronDynamicsCombo.setSelectedItem(modifiedSettings.getCP().getElectronDynamics());
			elecDampTextField.setText(floatFormatter.sprintf(modifiedSettings.getCP().getElectronDamping()));
			electronVelocitiesCombo.setSelectedItem(modifiedSettings.getCP().getElectronVelocities());
		} else {
			mixingModeCombo.setSelectedItem(modifiedSettings.getMixingMode());
			diagCombo.setSelectedItem(modifiedSettings.getDiagonalizationMethod());
		}
		addKeysENLTextArea.setText(null);
		for (String key : modifiedSettings.getAdditionalKeysElectronsNameList()) {
			addKeysENLTextArea.append(key + "\n");
		}

		if (calcType.isCP()) {
			ionTempwCPTextField.setText(floatFormatter.sprintf(modifiedSettings.getTempw()));
			ionTolpCPTextField.setText(floatFormatter.sprintf(modifiedSettings.getTolp()));
		} else {
			ionTempwPWTextField.setText(floatFormatter.sprintf(modifiedSettings.getTempw()));
			ionTolpPWTextField.setText(floatFormatter.sprintf(modifiedSettings.getTolp()));
		}
		ionDeltaTTextField.setText(floatFormatter.sprintf(modifiedSettings.getDeltaT()));
		ionNraiseTextField.setText(intFormatter.format(modifiedSettings.getNraise()));
		if (calcType.isCP()) {
			ionDynamicsCPCombo.setSelectedItem(modifiedSettings.getCP().getIonDynamics());
			ionVelocitiesCombo.setSelectedItem(modifiedSettings.getCP().getIonVelocities());
			ionDampTextField.setText(floatFormatter.sprintf(modifiedSettings.getCP().getIonDamping()));
			// A forced ionic mass takes precedence over a randomize amplitude. When neither is
			// set, None is clicked and both value fields are emptied.
			ionicMassButton.setSelected(modifiedSettings.getCP().getForcedIonicMass() != null);
			if (modifiedSettings.getCP().getForcedIonicMass() != null) {
				ionicMassButton.doClick();
				ionicMassTextField.setText(
					floatFormatter.sprintf(modifiedSettings.getCP().getForcedIonicMass())
				);
			} else if (modifiedSettings.getCP().getRandomizeAplitude() != null) {
				ionicRandomizeButton.doClick();
				ionicRandomizeTextField.setText(
					floatFormatter.sprintf(modifiedSettings.getCP().getRandomizeAplitude())
				);
			} else {
				ionicNoneButton.doClick();
				ionicMassTextField.setText("");
				ionicRandomizeTextField.setText("");
			}
			ionTemperatureCPCombo.setSelectedItem(modifiedSettings.getCP().getIonTemperature());
		} else {
			ionDynamicsPWCombo.setSelectedItem(modifiedSettings.getIonDynamics());
			ionTemperaturePWCombo.setSelectedItem(modifiedSettings.getIonTemperature());
			ionPotExtrapolationCombo.setSelectedItem(modifiedSettings.getPotentialExtrapolation());
			ionWfcExtrapolationCombo.setSelectedItem(modifiedSettings.getWavefunctionsExtrapolation());
		}
		addKeysINLTextArea.setText(null);
		for (String key : modifiedSettings.getAdditionalKeysIonsNameList()) {
			addKeysINLTextArea.append(key + "\n");
		}

		if (calcType.isCP()) {
			cellCPDynamicsCombo.setSelectedItem(modifiedSettings.getCP().getCellDynamics());
			cellVelocitiesCombo.setSelectedItem(modifiedSettings.getCP().getCellVelocities());
			cellTemperatureCombo.setSelectedItem(modifiedSettings.getCP().getCellTemperature());
		} else {
			// Null PW cell values leave the combos at their current selections instead of clearing
			// them.
			if (modifiedSettings.getCellDynamics() != null) {
				cellDynamicsCombo.setSelectedItem(modifiedSettings.getCellDynamics());
			}
			if (modifiedSettings.getCellDoFree() != null) {
				cellDoFreeCombo.setSelectedItem(modifiedSettings.getCellDoFree());
			}
		}
		cellPressTextField.setText(floatFormatter.sprintf(modifiedSettings.getPress()));
		addKeysCellNLTextArea.setText(null);
		for (String key : modifiedSettings.getAdditionalKeysCellNameList()) {
			addKeysCellNLTextArea.append(key + "\n");
		}
		
		specialKpointsNumberTextField.setText(String.valueOf(modifiedSettings.getManualKpointsCount()));
		// Each table model is built around one QESettings, so fresh models bound to the loaded
		// type replace the old ones; the manual model is also kept in the field for
		// updateKpointsNumber.
		gridsAutoTable.setModel(new QEAutoKpointsTableModel(modifiedSettings));
		specialKpointsTableModel = new QEManualKpointsTableModel(modifiedSettings);
		specialKpointsTable.setModel(specialKpointsTableModel);
		// With no stored k-path, the path and wk fields keep whatever they showed before.
		if (modifiedSettings.getKPath() != null) {
			kPathTextField.setText(modifiedSettings.getKPath().toString());
			wkTextField.setText(String.valueOf(modifiedSettings.getKPath().wk));
		}
		//set NEB parameters
		numImagesTextField.setText(intFormatter.format(modifiedSettings.getNum_images()));
		numElecStepsTextField.setText(intFormatter.format(modifiedSettings.getNstepPath()));
		thresholdTextField.setText(floatFormatter.sprintf(modifiedSettings.getPathThr()));		
		optSchemeCombo.setSelectedItem(modifiedSettings.getOptScheme());
		optStepTextField.setText(floatFormatter.sprintf(modifiedSettings.getOptStepLength()));
		ciCombo.setSelectedItem(modifiedSettings.getCiScheme());
		k1TextField.setText(floatFormatter.sprintf(modifiedSettings.getkMin()));
		k2TextField.setText(floatFormatter.sprintf(modifiedSettings.getkMax()));
		if (modifiedSettings.isFirstLastOpt()) {
			firstLastOptRadioButton.doClick();
		} else {
			firstLastNoOptRadioButton.doClick();	
		}
		
		//setting parameters for epsilon
		epsilonSmeartypeCombo.setSelectedItem(modifiedSettings.getEpsilonSmeartype());
		intersmearField.setText(floatFormatter.sprintf(modifiedSettings.getEpsilonIntersmear()));	
		intrasmearField.setText(floatFormatter.sprintf(modifiedSettings.getEpsilonIntrasmear()));	
		epsWMinField.setText(floatFormatter.sprintf(modifiedSettings.getEpsilonWMin()));	
		epsWMaxField.setText(floatFormatter.sprintf(modifiedSettings.getEpsilonWMax()));	
		epsNWField.setText(intFormatter.format(modifiedSettings.getEpsilonNW()));	
		epsImgShiftField.setText(floatFormatter.sprintf(modifiedSettings.getEpsilonImgShift()));
	}

	/**
	 * Read values from all tabs.
	 * 
	 * @return true if successful (false if any value doesn't look correct)
	 */
	private boolean saveValues(KnownProcedures.QECalcType calcType) {
		// Parses the widgets into modifiedSettings tab by tab and returns false at the first
		// invalid field after showing an error. Every setter runs as soon as its own field parses,
		// so values before the failing field stay stored.
		if (calcType.isCP()) {
			modifiedSettings.getCP().setRestartMode((QECPSettings.RestartMode) restartModeCombo.getSelectedItem());
		}
		try {
			modifiedSettings.setTotalEnergyThreshold(getDouble(totalEnergyTextField.getText()));
		} catch (NumberFormatException nfe) {
			JOptionPane.showMessageDialog(
				this,
				"Invalid value of Threshold for Total Energy",
				ResourceManager.getString("QEPW_SETTINGS_ERROR"),
				JOptionPane.ERROR_MESSAGE
			);
			return false;
		}
		if (calcType.isCP()) {
			try {
				modifiedSettings.getCP().setEkinConvThr(getDouble(ekinEnergyTextField.getText()));
			} catch (NumberFormatException nfe) {
				JOptionPane.showMessageDialog(
					this,
					"Invalid value of Threshold for fictious kinetic energy",
					ResourceManager.getString("QEPW_SETTINGS_ERROR"),
					JOptionPane.ERROR_MESSAGE
				);
				return false;
			}
		}
		try {
			modifiedSettings.setForceThreshold(getDouble(forceTextField.getText()));
		} catch (NumberFormatException nfe) {
			JOptionPane.showMessageDialog(
				this,
				"Invalid value of Threshold for force",
				ResourceManager.getString("QEPW_SETTINGS_ERROR"),
				JOptionPane.ERROR_MESSAGE
			);
			return false;
		}
		try {
			// NumberFormat.parse fails only when no number starts the text; a fractional entry is
			// cut by intValue, so 3.7 is stored as 3.
			modifiedSettings.setNstep(intFormatter.parse(nstepTextField.getText()).intValue());
		} catch (ParseException pe) {
			JOptionPane.showMessageDialog(
				this,
				"Invalid value of nstep",
				ResourceManager.getString("QEPW_SETTINGS_ERROR"),
				JOptionPane.ERROR_MESSAGE
			);
			return false;
		}
		try {
			if (calcType.isCP()) {
				modifiedSettings.getCP().setTimeStep(getDouble(timeStepTextField.getText()));
			} else {
				modifiedSettings.setTimeStep(getDouble(timeStepTextField.getText()));
			}
		} catch (NumberFormatException nfe) {
			JOptionPane.showMessageDialog(
				this,
				"Invalid value of Time Step",
				ResourceManager.getString("QEPW_SETTINGS_ERROR"),
				JOptionPane.ERROR_MESSAGE
			);
			return false;
		}
		// Extra keys are split with getAdditionalKeys and stored without further checks.
		String[] additionalKeysCNL = getAdditionalKeys(addKeysCNLTextArea);
		modifiedSettings.setAdditionalKeysControlNameList(additionalKeysCNL);
		
		try {
			modifiedSettings.setEcutwfc(getDouble(ecutwfcTextField.getText()));
		} catch (NumberFormatException nfe) {
			JOptionPane.showMessageDialog(
				this,
				"Invalid value of ecutwfc",
				ResourceManager.getString("QEPW_SETTINGS_ERROR"),
				JOptionPane.ERROR_MESSAGE
			);
			return false;
		}
		try {
			modifiedSettings.setEcutrho(getDouble(ecutrhoTextField.getText()));
		} catch (NumberFormatException nfe) {
			JOptionPane.showMessageDialog(
				this,
				"Invalid value of ecutrho",
				ResourceManager.getString("QEPW_SETTINGS_ERROR"),
				JOptionPane.ERROR_MESSAGE
			);
			return false;
		}
		try {
			modifiedSettings.setTotalCharge(getDouble(totChargeTextField.getText()));
		} catch (NumberFormatException nfe) {
			JOptionPane.showMessageDialog(
				this,
				"Invalid value of tot_charge",
				ResourceManager.getString("QEPW_SETTINGS_ERROR"),
				JOptionPane.ERROR_MESSAGE
			);
			return false;
		}
		modifiedSettings.setOccupations((QESettings.Occupations) occCombo.getSelectedItem());
		// Spin polarization is stored for both families, while nosym below is stored only for PW.
		modifiedSettings.setSpinPolarized(spinPolarRadioButton.isSelected());
		if (!calcType.isCP()) {
			modifiedSettings.setNosym(noSymmetryRadioButton.isSelected());
		}
		String[] additionalKeysSNL = getAdditionalKeys(addKeysSNLTextArea);
		modifiedSettings.setAdditionalKeysSystemNameList(additionalKeysSNL);

		if (!calcType.isCP()) {
			try {
				modifiedSettings.setElectronMaxstep(intFormatter.parse(electronMaxstepTextField.getText()).intValue());
			} catch (ParseException pe) {
				JOptionPane.showMessageDialog(
					this,
					"Invalid value of electron_maxstep",
					ResourceManager.getString("QEPW_SETTINGS_ERROR"),
					JOptionPane.ERROR_MESSAGE
				);
				return false;
			}
		}
		try {
			modifiedSettings.setConvergenceThreshold(getDouble(convThrTextField.getText()));
		} catch (NumberFormatException nfe) {
			JOptionPane.showMessageDialog(
				this,
				"Invalid value of conv_thr",
				ResourceManager.getString("QEPW_SETTINGS_ERROR"),
				JOptionPane.ERROR_MESSAGE
			);
			return false;
		}
		if (calcType.isCP()) {
			// The damping value is parsed only for DAMP dynamics; for other dynamics the stored
			// damping is left unchanged and only the dynamics choice is written.
			if (electronDynamicsCombo.getSelectedItem() == QECPSettings.ElectronDynamics.DAMP) {
				try {
					modifiedSettings.getCP().setElectronDamping(getDouble(elecDampTextField.getText()));
				} catch (NumberFormatException nfe) {
					JOptionPane.showMessageDialog(
						this,
						"Invalid value of electron_damping",
						ResourceManager.getString("QEPW_SETTINGS_ERROR"),
						JOptionPane.ERROR_MESSAGE
					);
					return false;
				}
			}
			modifiedSettings.getCP().setElectronDynamics(
				(QECPSettings.ElectronDynamics) electronDynamicsCombo.getSelectedItem()
			);
			modifiedSettings.getCP().setElectronVelocities(
				(QECPSettings.ElectronVelocities) electronVelocitiesCombo.getSelectedItem()
			);
		} else {
			modifiedSettings.setMixingMode((QESettings.MixingMode) mixingModeCombo.getSelectedItem());
			modifiedSettings.setDiagonalizationMethod((QESettings.DiagonalizationMethod) diagCombo.getSelectedItem());
		}
		String[] additionalKeysENL = getAdditionalKeys(addKeysENLTextArea);
		modifiedSettings.setAdditionalKeysElectronsNameList(additionalKeysENL);

		// These four blocks use the predicates of the temperature listeners, so only editable
		// fields are parsed; a field that does not apply keeps its stored value, whatever text it
		// shows.
		if (QESettings.isTolpRelevant(
			calcType,
			(QESettings.IonTemperature) ionTemperaturePWCombo.getSelectedItem(),
			(QECPSettings.IonTemperature) ionTemperatureCPCombo.getSelectedItem()))
		{
			try {
				if (calcType.isCP()) {
					modifiedSettings.setTolp(getDouble(ionTolpCPTextField.getText()));
				} else {
					modifiedSettings.setTolp(getDouble(ionTolpPWTextField.getText()));
				}
			} catch (NumberFormatException nfe) {
				JOptionPane.showMessageDialog(
					this,
					"Invalid value of tolp",
					ResourceManager.getString("QEPW_SETTINGS_ERROR"),
					JOptionPane.ERROR_MESSAGE
				);
				return false;
			}
		}
		if (QESettings.isTempwRelevant(
			calcType,
			(QESettings.IonTemperature) ionTemperaturePWCombo.getSelectedItem(),
			(QECPSettings.IonTemperature) ionTemperatureCPCombo.getSelectedItem()))
		{
			try {
				if (calcType.isCP()) {
					modifiedSettings.setTempw(getDouble(ionTempwCPTextField.getText()));
				} else {
					modifiedSettings.setTempw(getDouble(ionTempwPWTextField.getText()));
				}
			} catch (NumberFormatException nfe) {
				JOptionPane.showMessageDialog(
					this,
					"Invalid value of tempw",
					ResourceManager.getString("QEPW_SETTINGS_ERROR"),
					JOptionPane.ERROR_MESSAGE
				);
				return false;
			}
		}
		if (QESettings.isDeltaTRelevant(
				calcType, (QESettings.IonTemperature) ionTemperaturePWCombo.getSelectedItem()))
		{
			try {
				modifiedSettings.setDeltaT(getDouble(ionDeltaTTextField.getText()));
			} catch (NumberFormatException nfe) {
				JOptionPane.showMessageDialog(
						this,
						"Invalid value of delta_t",
						ResourceManager.getString("QEPW_SETTINGS_ERROR"),
						JOptionPane.ERROR_MESSAGE
				);
				return false;
			}
		}
		if (QESettings.isNRaiseRelevant(
				calcType, (QESettings.IonTemperature) ionTemperaturePWCombo.getSelectedItem()))
		{
			try {
				modifiedSettings.setNraise(intFormatter.parse(ionNraiseTextField.getText()).intValue());
			} catch (ParseException pe) {
				JOptionPane.showMessageDialog(
						this,
						"Invalid value of nraise",
						ResourceManager.getString("QEPW_SETTINGS_ERROR"),
						JOptionPane.ERROR_MESSAGE
				);
				return false;
			}
		}
		if (calcType.isCP()) {
			if (ionDynamicsCPCombo.getSelectedItem() == QECPSettings.IonDynamics.DAMP) {
				try {
					modifiedSettings.getCP().setIonDamping(getDouble(ionDampTextField.getText()));
				} catch (NumberFormatException nfe) {
					JOptionPane.showMessageDialog(
						this,
						"Invalid value of ion_damping",
						ResourceManager.getString("QEPW_SETTINGS_ERROR"),
						JOptionPane.ERROR_MESSAGE
					);
					return false;
				}
			}
			modifiedSettings.getCP().setIonDynamics((QECPSettings.IonDynamics) ionDynamicsCPCombo.getSelectedItem());
			modifiedSettings.getCP().setIonVelocities((QECPSettings.IonVelocities) ionVelocitiesCombo.getSelectedItem());
			// Exactly one adjustment survives: the chosen value is stored and the other is set to
			// null, and None clears both.
			if (ionicMassButton.isSelected()) {
				try {
					modifiedSettings.getCP().setForcedIonicMass(getDouble(ionicMassTextField.getText()));
					modifiedSettings.getCP().setRandomizeAmplitude(null);
				} catch (NumberFormatException nfe) {
					JOptionPane.showMessageDialog(
						this,
						"Invalid value of ionic mass",
						ResourceManager.getString("QEPW_SETTINGS_ERROR"),
						JOptionPane.ERROR_MESSAGE
					);
					return false;
				}
			} else if (ionicRandomizeButton.isSelected()) {
				try {
					modifiedSettings.getCP().setRandomizeAmplitude(getDouble(ionicRandomizeTextField.getText()));
					modifiedSettings.getCP().setForcedIonicMass(null);
				} catch (NumberFormatException nfe) {
					JOptionPane.showMessageDialog(
						this,
						"Invalid value of randomize amplitude",
						ResourceManager.getString("QEPW_SETTINGS_ERROR"),
						JOptionPane.ERROR_MESSAGE
					);
					return false;
				}
			} else {
				modifiedSettings.getCP().setForcedIonicMass(null);
				modifiedSettings.getCP().setRandomizeAmplitude(null);
			}
			modifiedSettings.getCP().setIonTemperature((QECPSettings.IonTemperature) ionTemperatureCPCombo.getSelectedItem());
		} else {
			modifiedSettings.setIonDynamics((QESettings.IonDynamics) ionDynamicsPWCombo.getSelectedItem());
			modifiedSettings.setIonTemperature((QESettings.IonTemperature) ionTemperaturePWCombo.getSelectedItem());
			modifiedSettings.setPotentialExtrapolation((QESettings.PotentialExtrapolation) ionPotExtrapolationCombo.getSelectedItem());
			modifiedSettings.setWavefunctionsExtrapolation((QESettings.WavefunctionsExtrapolation) ionWfcExtrapolationCombo.getSelectedItem());
		}
		String[] additionalKeysINL = getAdditionalKeys(addKeysINLTextArea);
		modifiedSettings.setAdditionalKeysIonsNameList(additionalKeysINL);
		
		if (calcType.isCP()) {
			modifiedSettings.getCP().setCellDynamics((QECPSettings.CellDynamics) cellCPDynamicsCombo.getSelectedItem());
			modifiedSettings.getCP().setCellVelocities((QECPSettings.CellVelocities) cellVelocitiesCombo.getSelectedItem());
			modifiedSettings.getCP().setCellTemperature((QECPSettings.CellTemperature) cellTemperatureCombo.getSelectedItem());
		} else {
			modifiedSettings.setCellDynamics((QESettings.CellDynamics) cellDynamicsCombo.getSelectedItem());
			modifiedSettings.setCellDoFree((QESettings.CellDoFree) cellDoFreeCombo.getSelectedItem());
		}
		try {
			modifiedSettings.setPress(getDouble(cellPressTextField.getText()));
		} catch (NumberFormatException nfe) {
			JOptionPane.showMessageDialog(
				this,
				"Invalid value of press",
				ResourceManager.getString("QEPW_SETTINGS_ERROR"),
				JOptionPane.ERROR_MESSAGE
			);
			return false;
		}
		String[] additionalKeysCellNL = getAdditionalKeys(addKeysCellNLTextArea);
		modifiedSettings.setAdditionalKeysCellNameList(additionalKeysCellNL);
		
		// K-point choices are read only for BAND; for other types the k-path, mode, unit and
		// manual rows are not touched here.
		if (calcType == KnownProcedures.QECalcType.BAND) {
			if (kpathKpointsRadioButton.isSelected()) {
				// Integer.parseInt demands a plain integer, so "10" passes while "10.0" or an
				// empty field shows the segment size error.
				int wk = 0;
				try {
					wk = Integer.parseInt(wkTextField.getText());
				} catch (NumberFormatException nfe) {
					JOptionPane.showMessageDialog(
						this,
						"Invalid value of k-path segment size",
						ResourceManager.getString("QEPW_SETTINGS_ERROR"),
						JOptionPane.ERROR_MESSAGE
					);
					return false;
				}
				// A typed path is parsed against kpointLabels; an untouched path keeps its point
				// list and takes only the new segment size.
				if (kPathModified) {
					String errorMessage = processKPath(wk);
					if (errorMessage != null) {
						JOptionPane.showMessageDialog(
							this,
							errorMessage,
							ResourceManager.getString("QEPW_SETTINGS_ERROR"),
							JOptionPane.ERROR_MESSAGE
						);
						return false;
					}
				} else if (modifiedSettings.getKPath() == null) {
					JOptionPane.showMessageDialog(
						this,
						"K-path is empty",
						ResourceManager.getString("QEPW_SETTINGS_ERROR"),
						JOptionPane.ERROR_MESSAGE
					);
					return false;
				} else {
					// the path text was not edited: keep the current path, update the segment size only
					BrillouinZonePath unmodifiedPath = modifiedSettings.getKPath().bzPath;
					modifiedSettings.setKPath(unmodifiedPath, wk);
				}
				// A chosen lattice is stored only when detection has not locked the combo and a
				// real lattice, not FREE, is selected.
				if (!bravaisLatticeComboBoxLocked && bravaisLatticeComboBox.getSelectedItem() != QEBravaisLattice.FREE) {
					modifiedSettings.setManualBravaisLattice(
						(QEBravaisLattice) bravaisLatticeComboBox.getSelectedItem()
					);
				}
			}
			// The mode and the unit are stored for BAND whichever radio button is selected.
			modifiedSettings.setSetKpointsManually(manualKpointsRadioButton.isSelected());
			modifiedSettings.setKpointsUnit((QESettings.KpointsUnit) kpointsUnitCombo.getSelectedItem());
			if (manualKpointsRadioButton.isSelected()) {
				// A negative result means getRequestedManualKpointCount has already shown its
				// error.
				final int requestedManualKpointCount = getRequestedManualKpointCount();
				if (requestedManualKpointCount < 0) {
					return false;
				}
				// verify the table: check all the relevant rows contain all the relevant numbers
				if (requestedManualKpointCount != modifiedSettings.getManualKpointsCount()) {
					// make the number of rows in the settings match the requested number
					modifiedSettings.setManualKpointsCount(requestedManualKpointCount);
				}
				// Each row up to the requested count needs three coordinates and a weight;
				// messages count rows from 1, so index 0 is reported as row 1.
				for (int i = 0; i < requestedManualKpointCount; i++) {
					final QESettings.KpointsManually kpoint = modifiedSettings.getManualKpoint(i);
					if (kpoint.xk_x == null || kpoint.xk_y == null || kpoint.xk_z == null || kpoint.wk == null) {
						JOptionPane.showMessageDialog(
							this,
							"Missing value of special k-point (row " + (i + 1) + ")",
							ResourceManager.getString("QEPW_SETTINGS_ERROR"),
							JOptionPane.ERROR_MESSAGE
						);
						return false;
					}
				}
			}
		}
		
		// Path Name list variables
		try {
			// Path and epsilon values are parsed for every type, even when setupTabs has removed
			// their tabs, so those hidden fields must still hold valid numbers for OK to succeed.
			modifiedSettings.setNum_images(intFormatter.parse(numImagesTextField.getText()).intValue());
		} catch (ParseException pe) {
			JOptionPane.showMessageDialog(
				this,
				"Invalid value of Number of Images",
				ResourceManager.getString("QEPW_SETTINGS_ERROR"),
				JOptionPane.ERROR_MESSAGE
			);
			return false;
		}
		try {
			modifiedSettings.setNstepPath(intFormatter.parse(numElecStepsTextField.getText()).intValue());
		} catch (ParseException pe) {
			JOptionPane.showMessageDialog(
				this,
				"Invalid value of Ionic/Electronic Step Number",
				ResourceManager.getString("QEPW_SETTINGS_ERROR"),
				JOptionPane.ERROR_MESSAGE
			);
			return false;
		}
		try {
			modifiedSettings.setPathThr(getDouble(thresholdTextField.getText()));
		} catch (NumberFormatException nfe) {
			JOptionPane.showMessageDialog(
				this,
				"Invalid value of Threshold",
				ResourceManager.getString("QEPW_SETTINGS_ERROR"),
				JOptionPane.ERROR_MESSAGE
			);
			return false;
		}
		modifiedSettings.setOptScheme((QESettings.OptScheme) optSchemeCombo.getSelectedItem());
		try {
			modifiedSettings.setOptStepLength(getDouble(optStepTextField.getText()));
		} catch (NumberFormatException nfe) {
			JOptionPane.showMessageDialog(
				this,
				"Invalid value of Optimization Step Lenght",
				ResourceManager.getString("QEPW_SETTINGS_ERROR"),
				JOptionPane.ERROR_MESSAGE
			);
			return false;
		}
		modifiedSettings.setCiScheme((QESettings.ClimbingImageScheme) ciCombo.getSelectedItem());
		try {
			modifiedSettings.setkMin(getDouble(k1TextField.getText()));
		} catch (NumberFormatException nfe) {
			JOptionPane.showMessageDialog(
				this,
				"Invalid value of Elastic Constant 1",
				ResourceManager.getString("QEPW_SETTINGS_ERROR"),
				JOptionPane.ERROR_MESSAGE
			);
			return false;
		}
		try {
			modifiedSettings.setkMax(getDouble(k2TextField.getText()));
		} catch (NumberFormatException nfe) {
			JOptionPane.showMessageDialog(
				this,
				"Invalid value of Elastic Constant 2",
				ResourceManager.getString("QEPW_SETTINGS_ERROR"),
				JOptionPane.ERROR_MESSAGE
			);
			return false;
		}
		// Stored as a plain flag: true only when the optimize-first-and-last button is selected.
		modifiedSettings.setFirstLastOpt(firstLastOptRadioButton.isSelected());
		
		//setting QE epsilon parameters
		modifiedSettings.setEpsilonSmeartype((QESettings.EpsilonSmeartype) epsilonSmeartypeCombo.getSelectedItem());
		try {
			modifiedSettings.setEpsilonIntersmear(getDouble(intersmearField.getText()));
		} catch (NumberFormatException nfe) {
			JOptionPane.showMessageDialog(
				this,
				"Invalid value of Epsilon intersmear",
				ResourceManager.getString("QEPW_SETTINGS_ERROR"),
				JOptionPane.ERROR_MESSAGE
			);
			return false;
		}
		try {
			modifiedSettings.setEpsilonIntrasmear(getDouble(intrasmearField.getText()));
		} catch (NumberFormatException nfe) {
			JOptionPane.showMessageDialog(
				this,
				"Invalid value of Epsilon intrasmear",
				ResourceManager.getString("QEPW_SETTINGS_ERROR"),
				JOptionPane.ERROR_MESSAGE
			);
			return false;
		}
		try {
			modifiedSettings.setEpsilonWMin(getDouble(epsWMinField.getText()));
		} catch (NumberFormatException nfe) {
			JOptionPane.showMessageDialog(
				this,
				"Invalid value of Epsilon wmin",
				ResourceManager.getString("QEPW_SETTINGS_ERROR"),
				JOptionPane.ERROR_MESSAGE
			);
			return false;
		}
		try {
			modifiedSettings.setEpsilonWMax(getDouble(epsWMaxField.getText()));
		} catch (NumberFormatException nfe) {
			JOptionPane.showMessageDialog(
				this,
				"Invalid value of Epsilon wmax",
				ResourceManager.getString("QEPW_SETTINGS_ERROR"),
				JOptionPane.ERROR_MESSAGE
			);
			return false;
		}
		try {
			modifiedSettings.setEpsilonNW(intFormatter.parse(epsNWField.getText()).intValue());
		} catch (ParseException pe) {
			JOptionPane.showMessageDialog(
				this,
				"Invalid value of Epsilon nw",
				ResourceManager.getString("QEPW_SETTINGS_ERROR"),
				JOptionPane.ERROR_MESSAGE
			);
			return false;
		}
		try {
			modifiedSettings.setEpsilonImgShift(getDouble(epsImgShiftField.getText()));
		} catch (NumberFormatException nfe) {
			JOptionPane.showMessageDialog(
				this,
				"Invalid value of Epsilon shift",
				ResourceManager.getString("QEPW_SETTINGS_ERROR"),
				JOptionPane.ERROR_MESSAGE
			);
			return false;
		}
		// Reached only when every parsed field was accepted.
		return true;
	}

	/**
	 * Process a user-provided (Quantum ESPRESSO) k-path.
	 * 
	 * @param wk the number of k-points in each path-branch
	 *        (to be stored into {@link QESettings#getKPath()})
	 * @return reason why the k-path could not be stored (or null)
	 */
	private String processKPath(int wk) {
		// Turns text such as "A-B-C|D-E" into two branches, A B C and D E, looking up each label
		// by QE code in kpointLabels. The first problem found ends parsing, and only a fully valid
		// text replaces the stored path.
		String errorMessage = null;
		if (kpointLabels == null) {
			errorMessage = "Internal error: cannot locate available points";
		} else {
			HashMap<String, HighSymmetryPoint> pointMap = new HashMap<>();
			for (HighSymmetryPoint point : kpointLabels) {
				pointMap.put(point.getQECode(), point);
			}
			// The text is trimmed as a whole, so spaces before the first label or after the last
			// one are ignored.
			String kpath = kPathTextField.getText().trim();
			if (kpath.length() == 0) {
				errorMessage = "K-path is empty";
			} else {
				ArrayList<ArrayList<HighSymmetryPoint>> kpoints = new ArrayList<>();
				// branches of the path are separated by "|"
				String[] branches = kpath.split("\\|"); // splitting by single "|" (the pipe character) requires escaping
				l1: for (String branch: branches) {
					// "A||B" and a leading "|" produce empty branches, while a trailing "|" does
					// not, because String.split drops trailing empty strings.
					if (branch.length() == 0) {
						errorMessage = "Detected an empty branch";
						break;
					}
					ArrayList<HighSymmetryPoint> kpointBranch = new ArrayList<>();
					// Labels are split on "-" without trimming, so "A - B" is looked up as "A "
					// and " B"; "A-" splits into one label and fails the two-point check.
					String[] labels = branch.split("-");
					if (labels.length < 2) {
						errorMessage = "There must be at least 2 points in each branch";
						break;
					}
					for (String label : labels) {
						HighSymmetryPoint kpoint = pointMap.get(label);
						if (kpoint == null) {
							errorMessage = "K-point " + label + " is not present among available ones";
							// The labelled break leaves both loops at once, so no branch after the
							// first unknown label is examined.
							break l1;
						}
						kpointBranch.add(kpoint);
					}
					kpoints.add(kpointBranch);
				}
				// Only an error-free parse replaces the stored path; on error the previous path
				// stays in the settings.
				if (errorMessage == null) {
					BrillouinZonePath bzPath = new BrillouinZonePath(kpoints);
					modifiedSettings.setKPath(bzPath, wk);
				}
			}
		}
		return errorMessage;
	}

	/**
	 * @return currently set-up QE calculation type
	 */
	public KnownProcedures.QECalcType getCurrentCalcType() {
		// Null only before the first load; preloadSettings clears it briefly, but calcTypeChanged
		// sets it again straight away.
		return currentCalcType;
	}

	/**
	 * @return modified settings that we worked with and have been saved (or null if user canceled/closed the dialog)
	 */
	public QEMultiSettings getModifiedSettings() {
		// Returns the whole working multi-settings, with every type's edits, not only the type
		// shown last.
		return validModifiedSettings ? modifiedMultiSettings : null;
	}
	
	/**
	 * Parse a floating-point number that may use "d" (or "D") as the exponent separator.
	 */
	public static double getDouble(String value) {
		// Lowercasing lets both D and d act as exponent markers, so "1.0D-3" becomes "1.0e-3"
		// before Util.parseDouble; any other letter d in the text is replaced too.
		return Util.parseDouble(value.toLowerCase().replaceAll("d", "e"));
	}

	/**
	 * Read number of requested special k-points from the text box.
	 * 
	 * @return number of special k-points (hopefully in reasonable range)
	 *         or -1 if value could not be read
	 */
	private int getRequestedManualKpointCount() {
		// Accepts 1 to 1000 inclusive; non-integers, 0, negatives and 1001 all show the same error
		// and give -1.
		int requestedManualKpointCount = -1;
		try {
			requestedManualKpointCount = Integer.parseInt(specialKpointsNumberTextField.getText());
		} catch (NumberFormatException nfe) {
			JOptionPane.showMessageDialog(
				this,
				"Invalid number of special k-points",
				ResourceManager.getString("QEPW_SETTINGS_ERROR"),
				JOptionPane.ERROR_MESSAGE
			);
			return -1;
		}
		if (requestedManualKpointCount < 1 || requestedManualKpointCount > 1000) {
			JOptionPane.showMessageDialog(
				this,
				"Invalid number of special k-points",
				ResourceManager.getString("QEPW_SETTINGS_ERROR"),
				JOptionPane.ERROR_MESSAGE
			);
			return -1;
		}
		return requestedManualKpointCount;
	}
	
	/**
	 * Assure number of special k-points to correspond to the value provided by the user via a text box.
	 */
	private void updateKpointsNumber() {
		// Invalid input has already produced an error box, so the method just returns and leaves
		// the rows unchanged.
		final int requestedManualKpointCount = getRequestedManualKpointCount();
		if (requestedManualKpointCount < 0) {
			return;
		}
		// The table model was built on this settings object, so firing a data change makes the
		// table show the resized rows.
		modifiedSettings.setManualKpointsCount(requestedManualKpointCount);
		specialKpointsTableModel.fireTableDataChanged();
	}

	/**
	 * Split the text of the input area into additional keys
	 * (separated by commas or line breaks).
	 * 
	 * @param textArea the input area
	 * @return array of keys
	 */
	private String[] getAdditionalKeys(JTextArea textArea) {
		// Trims first, then splits on every comma, newline, carriage return or form feed, so "a=1,
		// b=2" yields "a=1" and " b=2". A CR-LF pair leaves an empty key between its two
		// characters, and an empty area yields one empty string.
		return textArea.getText().trim().split("[,\\n\\r\\f]");
	}

	/**
	 * Set up tabs visible for the selected calculation type.
	 */
	private void setupTabs() {
		// Rebuilds all tabs for the selected type, then removes those that do not apply and sets
		// the k-point areas up for BAND or disables them.
		KnownProcedures.QECalcType calcType = (KnownProcedures.QECalcType) calcTypeCombo.getSelectedItem();
		displayAllTabs(calcType);
		// Control, system and electrons tabs always stay. RELAX, for example, keeps ions and
		// k-points but drops path, cell and epsilon, while CP_GS, CP_RELAX and CP_MD also drop
		// k-points.
		switch (calcType) {
			case SCF:
				tabsPane.remove(nebPanel);	
				tabsPane.remove(cellNamePanel);
				tabsPane.remove(ionsNamePanel);
				tabsPane.remove(epsilonPanel);
				break;
			case DOS:
				tabsPane.remove(nebPanel);	
				tabsPane.remove(cellNamePanel);
				tabsPane.remove(ionsNamePanel);
				tabsPane.remove(epsilonPanel);
				break;
			case BAND:
				tabsPane.remove(nebPanel);	
				tabsPane.remove(cellNamePanel);
				tabsPane.remove(ionsNamePanel);
				tabsPane.remove(epsilonPanel);
				break;
			case RELAX:
				tabsPane.remove(nebPanel);	
				tabsPane.remove(cellNamePanel);
				tabsPane.remove(epsilonPanel);
				break;
			case VC_RELAX:
				tabsPane.remove(nebPanel);								
				tabsPane.remove(epsilonPanel);
				break;
			case MD:	
				tabsPane.remove(nebPanel);				
				tabsPane.remove(cellNamePanel);			
				tabsPane.remove(epsilonPanel);
				break;
			case VC_MD:
				tabsPane.remove(nebPanel);								
				tabsPane.remove(epsilonPanel);				
				break;
			case NEB:
				tabsPane.remove(ionsNamePanel);				
				tabsPane.remove(epsilonPanel);	
				tabsPane.remove(cellNamePanel);
				break;	
			case PHONON:
				tabsPane.remove(nebPanel);				
				tabsPane.remove(epsilonPanel);
				tabsPane.remove(ionsNamePanel);
				break;
			case REFRACTION:
				tabsPane.remove(nebPanel);				
				tabsPane.remove(cellNamePanel);				
				tabsPane.remove(ionsNamePanel);
				break;
			case CP_GS:
			case CP_RELAX:
			case CP_MD:
				tabsPane.remove(nebPanel);				
				tabsPane.remove(epsilonPanel);	
				tabsPane.remove(kpointsPanel);
				tabsPane.remove(cellNamePanel);
				break;	
			case VC_CP_MD:
				tabsPane.remove(nebPanel);				
				tabsPane.remove(epsilonPanel);	
				tabsPane.remove(kpointsPanel);
				break;
			default:
				// Reached only by a QECalcType constant without a case here; a new constant needs
				// its own case, or selecting it throws.
				throw new CACheException(getClass().getName() + ", removeNotNeededTabs, case is not specified.");
		}

		final boolean isBand = calcType == KnownProcedures.QECalcType.BAND;
		// For non-BAND types both k-path areas are disabled, leaving only the automatic grid
		// editable; for BAND everything is first enabled and then narrowed by the radio logic
		// below.
		setEnabled(kpathKPointsPanel, isBand);
		setEnabled(manualKpointsPanel, isBand);

		// The first time BAND is shown, the k-point mode, unit and lattice are restored from the
		// settings. Later switches keep the user's on-screen choice, and only preloadSettings
		// clears kPathClicked.
		if (isBand && !kPathClicked) {
			kpointsUnitCombo.setSelectedItem(modifiedSettings.getKpointsUnit());
			if (modifiedSettings.getManualBravaisLattice() != null) {
				bravaisLatticeComboBox.setSelectedItem(modifiedSettings.getManualBravaisLattice());
			}
			if (modifiedSettings.isSetKpointsManually()) {
				manualKpointsRadioButton.doClick();
			} else {
				kpathKpointsRadioButton.doClick();
			}
			kPathClicked = true;
		} else if (isBand) {
			// later visits re-apply the radio logic to the controls enabled above
			enableKPointControls();
		}
	}
	
	/**
	 * Run a dialog allowing to copy Quantum ESPRESSO settings from an existing sample.
	 * If user chooses the sample, its settings are used to initialize current settings
	 * (shown in this dialog), the user may then modify and/or save such settings; note
	 * that a BAND calculation settings will have k-points set up as manually specified
	 * when the settings are set up this way.
	 */
	private void preloadSettings() {
		// This local shadows the field of the same name; the field itself is set to null further
		// down.
		final KnownProcedures.QECalcType currentCalcType = (KnownProcedures.QECalcType) calcTypeCombo.getSelectedItem();
		// The source dialog is given this dialog, the sample and the shown type, and its choice is
		// read right after setVisible returns; no choice leaves everything unchanged.
		QESettingsSourceDialog sourceDialog = new QESettingsSourceDialog(this, cs, currentCalcType);
		sourceDialog.setVisible(true);
		if (sourceDialog.getSelectedSettings() != null) {
			try {
				// A clone of the picked settings replaces the whole working copy, dropping every
				// unsaved edit made in this dialog for any type.
				modifiedMultiSettings = (QEMultiSettings) sourceDialog.getSelectedSettings().clone();
				
				// BAND settings: drop the k-path and switch to manual k-points
				QESettings bandSettings = modifiedMultiSettings.getSettings(KnownProcedures.QECalcType.BAND);
				bandSettings.setKPath(null, 10);
				bandSettings.setSetKpointsManually(true);
				
				// With no loaded type, calcTypeChanged loads the new settings without first saving
				// the widgets into them; clearing kPathClicked makes setupTabs restore the BAND
				// mode, now manual, from those settings.
				this.currentCalcType = null;
				kPathClicked = false;
				calcTypeChanged();
			} catch (CloneNotSupportedException cnse) {
				JOptionPane.showMessageDialog(
					this,
					"Failed to use the selected settings: " + cnse.getMessage(),
					ResourceManager.getString("QEPW_SETTINGS_ERROR"),
					JOptionPane.ERROR_MESSAGE
				);
			}
		}
	}
	
	/**
	 * Make the whole container and all its contained components <code>enabled</code>
	 * (or disabled).
	 * 
	 * @param cont the container
	 * @param enabled target enable state
	 */
	private void setEnabled(Container cont, boolean enabled) {
		// Enables or disables the container, then each child depth-first.
		cont.setEnabled(enabled);
		for (Component comp : cont.getComponents()) {
			// Every Swing JComponent is a Container, so almost every child goes through the
			// recursive branch and its own children are reached as well.
			if (comp instanceof Container) {
				setEnabled((Container) comp, enabled);
			} else {
				comp.setEnabled(enabled);
			}
		}
	}
	
	/**
	 * Applies a calculation-type switch: saves the old type, then loads the new one and rebuilds
	 * the tabs.
	 */
	private void calcTypeChanged() {
		KnownProcedures.QECalcType newCalcType = (KnownProcedures.QECalcType) calcTypeCombo.getSelectedItem();
		// A switch is applied while no type is loaded (the constructor's first call, or after a
		// preload), or when the selection differs from the loaded type. Reselecting the same type
		// changes nothing, so a second call for one selection leaves the widgets and settings as
		// they are.
		boolean setValues = currentCalcType == null || newCalcType != currentCalcType;
		// Before leaving a loaded type its widgets are saved; if that fails, the combo is set back
		// to the old type, and the listener call this triggers finds no change.
		if (currentCalcType != null && newCalcType != currentCalcType && !saveValues(currentCalcType)) {
			calcTypeCombo.setSelectedItem(currentCalcType);
			setValues = false;
		}
		if (setValues) {
			// The field must change before the settings are picked, because setupTabs and the
			// temperature listeners read currentCalcType.
			currentCalcType = newCalcType;
			// modifiedSettings must point at the new type before setupTabs restores the BAND mode
			// from it and setupValues fills the widgets.
			modifiedSettings = modifiedMultiSettings.getSettings(newCalcType);
			setupTabs();
			setupValues(currentCalcType);
		}
	}

	/**
	 * Combo panel without extra fields; an empty map makes the panel skip the extra-fields row.
	 */
	private JPanel createComboPanel(final JComboBox<? extends QESettings.HasDescription> combo, String title, String keyword) {
		return createComboPanel(combo, title, keyword, new HashMap<String, JTextField>());  
	}

	private JPanel createComboPanel(
		final JComboBox<? extends QESettings.HasDescription> combo, String title,
		String keyword, final HashMap<String, JTextField> additionalFields)
	{
		// Up to three rows: the combo line, the optional extra fields and the description; without
		// extra fields the description moves up to row 1. The description has weighty 1 and takes
		// the spare height.
		GridBagLayout layout = new GridBagLayout();
		layout.rowHeights = new int[] { 7, 7, 7 };
		layout.rowWeights = new double[] { 0.001, 0.001, 0.99 };
		final JPanel comboPanel = new JPanel(layout);
		comboPanel.setBorder(BorderFactory.createTitledBorder(title));
		int panelRow = 0; 	
		final JPanel comboGridPanel = new JPanel(new GridLayout(1, 2, 5, 5));
		final JPanel comboLabelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		comboLabelPanel.add(new JLabel(keyword));
		comboGridPanel.add(comboLabelPanel);
		comboGridPanel.add(combo);
		comboPanel.add(
			comboGridPanel,
			new GridBagConstraints(
				0, panelRow++, 1, 1, 1d, 0d,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 5, 0), 0, 0		
			)
		);
		// The extra fields are placed in map iteration order, so callers pass a LinkedHashMap to
		// fix their order.
		if (additionalFields.size() > 0) {
			// One grid row per extra field, each with a right-aligned label and its text field;
			// the PW temperature panel gets four rows.
			final JPanel addFieldsPanel = new JPanel(new GridLayout(additionalFields.size(), 2, 5, 5));
			for (String additionalKeyword : additionalFields.keySet()) {
				JPanel addLabelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
				addLabelPanel.add(new JLabel(additionalKeyword));
				addFieldsPanel.add(addLabelPanel);
				addFieldsPanel.add(additionalFields.get(additionalKeyword));
			}
			comboPanel.add(
				addFieldsPanel,
				new GridBagConstraints(
					0, panelRow++, 1, 1, 1d, 0d,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 0, 0, 0), 0, 0		
				)
			);
		}
		// The combo must have a selection here, because the selected item is cast to
		// HasDescription for the first text.
		final MultilineLabel comboDescrLabel = new MultilineLabel(
			((QESettings.HasDescription) combo.getSelectedItem()).getDescription()
		);
		final Font italicFont = comboDescrLabel.getFont().deriveFont(Font.ITALIC);
		comboDescrLabel.setFont(italicFont);
		comboPanel.add(
			comboDescrLabel,
			new GridBagConstraints(
				0, panelRow++, 1, 1, 1d, 1d,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(5, 5, 0, 5), 0, 0	
			)
		);
		combo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Object selectedItem = combo.getSelectedItem();
				// A null selection blanks the description instead of casting null.
				if (selectedItem != null) {
					comboDescrLabel.setText(((QESettings.HasDescription) selectedItem).getDescription());
				} else {
					comboDescrLabel.setText("");
				}
			}
		});
		return comboPanel;
	}

	/**
	 * {@link ActionListener} for the occupation method.
	 * 
	 * <p>Enables/disables the smearing details button when the
	 * occupation method changes.
	 */
	private class OccupationMethodListener implements ActionListener {
		/**
		 * Set up <code>smearDetailsButton</code>.
		 */
		public void setButtonEnabled() {
			// The smearing details button stays enabled only while SMEARING is selected, whether
			// the selection came from the user or from setupValues.
			smearDetailsButton.setEnabled(
				occCombo.getSelectedItem() == QESettings.Occupations.SMEARING
			);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Every action on occCombo, including programmatic selections, re-evaluates the button
			// state.
			setButtonEnabled();
		}
	}
}
