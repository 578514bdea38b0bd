/*
 * Runs a step-by-step workflow, one tab per stage, that builds a training set and a training task:
 * generating perturbed or snapshot input structures, selecting data, creating QE calculations here
 * or as an export archive, storing and converting results, creating the training task, and
 * checking consistency. Long steps go to background workers that get this dialog as their
 * DeePMDWorkerListener. The callbacks at the end record the new Progress on the shared
 * DeePMDTrainingWorkbook, save it, and most of them call setItemsEnabled so the buttons and the
 * selected tab follow that progress. Form values are checked by verify and written back to the
 * workbook by save when the dialog closes.
 */
package com.welvitix.workspace.dialog.deepmd;

import com.commonplatform.dataio.MoleculeIO;
import com.commonplatform.dataio.Project.Project;
import com.commonplatform.dataio.deepmd.DeePMDTrainingConfig;
import com.commonplatform.dataio.qeif.CreateQEInputUtil;
import com.commonplatform.plugin.EngineInfo;
import com.commonplatform.plugin.PluginManager;
import com.commonplatform.plugin.ProcedureState;
import com.welvitix.CACheException;
import com.welvitix.CACheFileType;
import com.welvitix.DocumentType;
import com.welvitix.Edition;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.ImportLog;
import com.welvitix.KnownProcedures.QECalcType;
import com.welvitix.MasterPassword;
import com.welvitix.NewProjectItem;
import com.welvitix.NewProjectItems;
import com.welvitix.PrintfFormat;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Groupper;
import com.welvitix.chemicalsample.QEAtomicData;
import com.welvitix.chemicalsample.QEAtomicData.PotentialStatus;
import com.welvitix.chemicalsample.QEMultiSettings;
import com.welvitix.chemicalsample.QESettings.DiskIO;
import com.welvitix.dialog.CACheFileChooser;
import com.welvitix.install.KnownEngines;
import com.welvitix.procedure.CACheProcedure;
import com.welvitix.procedure.ManagedProcedure;
import com.welvitix.procedure.ManagedProcedures;
import com.welvitix.procedure.ProcedureDispatcher;
import com.welvitix.procedure.SelectServer;
import com.welvitix.procedure.ServerConnectionListener;
import com.welvitix.treemodel.DefaultProjectTreeNode;
import com.welvitix.workspace.Explorers.ui.ProcedureExplorer;
import com.welvitix.workspace.Explorers.ui.ProcedureTableModel;
import com.welvitix.workspace.ProcedureStatusWindow;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.dialog.SelectProjectMembersDialog;
import com.welvitix.workspace.dialog.deepmd.ASEDB.Status;
import com.welvitix.workspace.dialog.deepmd.DataConversionWorker.Conversion;
import com.welvitix.workspace.dialog.deepmd.DeePMDTrainingWorkbook.CalculationLocation;
import com.welvitix.workspace.dialog.deepmd.DeePMDTrainingWorkbook.InputGeneration;
import com.welvitix.workspace.dialog.deepmd.DeePMDTrainingWorkbook.Progress;
import com.welvitix.workspace.dialog.qe.QEAtomicDataDialog;
import com.welvitix.workspace.dialog.qe.QESettingsDialog;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rtextarea.RTextScrollPane;

public class DeePMDTrainingDialog extends JDialog implements DeePMDWorkerListener {

	private static final long serialVersionUID = -3557675161701148411L;

	private static final Logger log = LogManager.getLogger(DeePMDTrainingDialog.class);
	
	/**
	 * Number of maximum-displacement fields in the random perturbation section. generateInput,
	 * verify and save all loop over exactly this many fields, and it also sets the column count of
	 * the grid that holds them.
	 */
	private static final int DISPL_SERIES_COUNT = 4;
	/**
	 * Preferred width given to each output scroll pane and to the training config editor. The
	 * 256-column text areas then scroll inside a narrow viewport instead of forcing a very wide
	 * dialog.
	 */
	private static final int SCROLLPANE_WIDTH = 200;
	
	/**
	 * Tab positions must match the order of the addTab calls in initGUI. setItemsEnabled also
	 * selects tabs 2, 3 and 4 by literal index, and those rely on the same order.
	 */
	private static final int GENERATE_INPUT_TAB_INDEX = 0;
	private static final int SELECT_DATA_TAB_INDEX = 1;
	
	/**
	 * Owner for most of the message boxes shown after the dialog is built, and the anchor for
	 * centring the dialog and the atomic data dialog.
	 */
	private Window parent;
	
	/**
	 * Holds the failure from loading the training config text in the constructor. When it is set
	 * the GUI was never built, and setVisible shows an error message instead of the dialog.
	 */
	private IOException startupException;
	private Project project;
	/**
	 * Shared state for all stages: progress, sample lists, work folder and stored form values. The
	 * worker callbacks update it and save it.
	 */
	private DeePMDTrainingWorkbook workbook;
	/**
	 * Passed to loadText as the last folder and to the script and export workers.
	 */
	private File pluginFolder;
	/**
	 * One listener attached to all four radio buttons. It recomputes enabled states and the
	 * selected tab whenever one of them is clicked.
	 */
	private InputGenerationListener guiListener;
		
	/**
	 * Its tab order fixes the indices used by the tab constants and by the literal indices in
	 * setItemsEnabled.
	 */
	private JTabbedPane stagesTabbedPane;	
	
	// Generate input tab
	private JRadioButton randomPerturbButton;
	private JRadioButton snapshotsButton;
	
	/**
	 * Shows the prefix plus the relative path of the chosen starting sample. verify and save read
	 * the stored path, not the label text.
	 */
	private LabeledFile initialSample;
	private JButton selectInitSampleButton;
	
	/**
	 * Blank fields are skipped, so the number of non-blank fields sets how many displacement
	 * values are passed to the perturbation worker.
	 */
	private JTextField maxDisplacementField[];
	
	/**
	 * Holds workbook-relative paths of the snapshot files. generateInput turns them back into
	 * absolute files through the workbook.
	 */
	private DefaultListModel<String> snapshotMaps;
	private JList<String> snapshotMapsList;
	private JButton snapMapSelectButton;
	private JButton snapMapClearButton;
	
	private JTextField snapCountField;
	/**
	 * Percentage from 0 to 100 of the snapshot count that goes to training. The rest goes to
	 * validation.
	 */
	private JSlider splitSlider;
	
	private JButton generateInputButton;
	
	// Select data tab
	private JTextField maxDFTTextField;
	private JTextArea selectOutputArea;
	private JScrollPane selectOutputScrollPane;
	private JButton selectDataButton;
	
	// Create data tab
	private JRadioButton createInternalExperimentsButton;
	private JRadioButton createExternalCalculationsButton;
	
	private JButton selectServerButton;
	/**
	 * Text starts as the decorated current server. The QE connection case replaces it, and
	 * createInternalExperiments turns the text back into a server name.
	 */
	private JLabel serverNameLabel;
	
	private JButton atomicDataButton;
	private JButton settingsButton;
	
	private JButton createInternalTrainingDataButton;
	private JButton createExternalTrainingDataButton;
	private JButton runTestExperimentButton;
	private JButton importExternalTrainingDataButton;
	
	// General 
	private String title;
	/**
	 * Parsed from the initial sample file by verify in RUN scope and read by generateInput, so
	 * verify(ValidationScope.RUN) must run first. verify sets it back to null before each check.
	 */
	private ChemicalSample initialChemicalSample;
	
	// Convert data tab
	private JTextArea convertOutputArea;
	private JScrollPane convOutputScrollPane;
	private JButton storeQEButton;
	private JButton convertQEButton;
	private JButton convertRawButton;
	
	/**
	 * Remembers which conversion was started last, so conversionFinished knows which progress step
	 * to record.
	 */
	private Conversion requestedConversion;
	
	// Training task tab 
	private JButton selectServerTaskButton;
	private JLabel serverNameTaskLabel;
	/**
	 * Entry index plus one is the process count, as built by getParallelizationModel.
	 */
	private JComboBox<String> parallelComboBox;
	private RSyntaxTextArea trainingConfigTextArea;
	private RTextScrollPane trainingConfigScrollPane;
	
	// Verification tab
	private JTextArea verifyOutputArea;
	private JScrollPane verifyOutputScrollPane;
	private JButton verifyConsistencyButton;
	
	private JButton createTrainingTaskButton;
	
	private JButton closeButton;
	
	/**
	 * The three folders are passed to loadText in this order: work folder, recent-config folder,
	 * plugin folder. The GUI is built only if that text loads. loadSelection runs after initGUI
	 * because the clicks it makes reach every widget through guiListener.
	 */
	public DeePMDTrainingDialog(Window parent, Project project, DeePMDTrainingWorkbook workbook, File pluginFolder) {
		super(parent);
		this.parent = parent;
		this.project = project;
		this.workbook = workbook;
		this.pluginFolder = pluginFolder;
		// Created before initGUI because the panel builders attach it to the radio buttons.
		this.guiListener = new InputGenerationListener();
		
		try {
			String trainingInputText = DeePMDTrainingConfig.loadText(new File[] {
					workbook.getWorkdir(), DeePMDTrainingConfig.RECENT_FOLDER, pluginFolder});
			
			initGUI(trainingInputText);
			loadSelection();
		
			setLocationRelativeTo(parent);
		} catch(IOException ioe) {
			// Nothing is shown yet. The exception is kept and reported on the first
			// setVisible(true).
			startupException = ioe;
		}
	}
	
	/**
	 * When startup failed, showing the dialog is replaced by an information box, so a dialog
	 * without a GUI is never displayed. Hiding still goes through the normal path.
	 */
	@Override
	public void setVisible(boolean visible) {
		if(visible && startupException != null) {
			String message = ResourceManager.getMessage("DEEPMD_DLG_STARTUP_FAILED", startupException.getMessage());
			JOptionPane.showMessageDialog(this, message, ResourceManager.getResource("DEEPMD_DLG_TITLE"),
					JOptionPane.INFORMATION_MESSAGE);
		} else { 
			super.setVisible(visible);
		}
	}
	
	/**
	 * Builds the six tabs and a bottom bar that holds only the close button, then packs the dialog
	 * to the preferred sizes of its contents.
	 */
	private void initGUI(String trainingInputText) {
		// Application-modal, so the rest of the application is blocked while this dialog is open.
		setModalityType(ModalityType.APPLICATION_MODAL);
		
		title = ResourceManager.getResource("DEEPMD_DLG_TITLE");
		setTitle(title);
		
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		
		stagesTabbedPane = new JTabbedPane();
		
		// Tabs are added in workflow order. Only the input generation and data creation forms go
		// through createAnchoredPanel, which keeps those compact forms in the top-left corner.
		stagesTabbedPane.addTab(ResourceManager.getResource("DEEPMD_DLG_INP_GENERATION"),
				createAnchoredPanel(createGenerateInputPanel(), false));
		
		stagesTabbedPane.addTab(ResourceManager.getResource("DEEPMD_DLG_SELECT_DATA"), 
				createSelectionPanel());
		
		stagesTabbedPane.addTab(ResourceManager.getResource("DEEPMD_DLG_CREATE_TRAINING_DATA"), 
				createAnchoredPanel(createTrainingDataCreatePanel(), false));
		stagesTabbedPane.addTab(ResourceManager.getResource("DEEPMD_DLG_CONVERT_TRAINING_DATA"),
				createTrainingDataConvertPanel());
		
		stagesTabbedPane.addTab(ResourceManager.getResource("DEEPMD_DLG_CREATE_TRAINING_TASK"),
				createTrainingTaskPanel(trainingInputText));
		
		stagesTabbedPane.addTab(ResourceManager.getResource("DEEPMD_DLG_VERIFY"), createVerifyPanel());
		
		contentPane.add(stagesTabbedPane, BorderLayout.CENTER);
		
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 10));
		closeButton = new JButton(ResourceManager.getResource("BUTTON_CLOSE"));
		
		// Closing first validates in SAVE scope. That scope allows empty fields but rejects
		// malformed ones, so the parsing in save works on values that already parsed once. Only
		// then is the workbook written and the dialog disposed. A failed check or a failed save
		// leaves the dialog open.
		closeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					if(verify(ValidationScope.SAVE)) {
						save();
						dispose();
					}
				} catch(IOException ioe) {
					String message = ResourceManager.getMessage("DEEPMD_DLG_SAVE_FAILED", ioe.getMessage());
					JOptionPane.showMessageDialog(DeePMDTrainingDialog.this, message, title,
							JOptionPane.INFORMATION_MESSAGE);
				}
			}
		});
		
		buttonPanel.add(closeButton);
		contentPane.add(buttonPanel, BorderLayout.SOUTH);
		pack();
	}
	
	/**
	 * Builds the first tab as one column of GridBag rows 0 to 11, filled from the workbook.
	 * Controls under each radio button are indented by rbInset. Which of them are enabled is
	 * decided later by setItemsEnabled, not here.
	 */
	private JPanel createGenerateInputPanel() {
		JPanel inpGenerationPanel = new JPanel(new GridBagLayout());

		randomPerturbButton = new JRadioButton(ResourceManager.getResource("DEEPMD_DLG_RANDOM_PERTURB"));
		randomPerturbButton.addActionListener(guiListener);
		inpGenerationPanel.add(randomPerturbButton,
				new GridBagConstraints(0, 0 ,1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		
		int rbInset = 15;
		
		initialSample = new LabeledFile(ResourceManager.getResource("DEEPMD_DLG_INIT_SAMPLE"));
		// A null stored path leaves only the prefix in the label.
		initialSample.setRelativePath(workbook.getInitialSample());
		inpGenerationPanel.add(initialSample, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(5, rbInset, 0, 0), 0, 0));
		
		selectInitSampleButton = new JButton(ResourceManager.getResource("BUTTON_SELECT"));
		
		selectInitSampleButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Picks a single CSF project member and stores its workbook-relative path in the
				// label.
				selectFile(initialSample, CACheFileType.CSF);
			}
		});
		
		inpGenerationPanel.add(selectInitSampleButton, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(3, rbInset, 0, 0), 0, 0));
		
		JLabel displacementStatLabel = new JLabel(ResourceManager.getResource("DEEPMD_DLG_MAX_DISPLACEMENT"));
		inpGenerationPanel.add(displacementStatLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(8, rbInset, 0, 0), 0, 0));
		
		maxDisplacementField = new JTextField[DISPL_SERIES_COUNT];
		JPanel displacementPanel = new JPanel(new GridLayout(1, DISPL_SERIES_COUNT, 10, 0));
	
		// All fields are created empty first, so stored values can fill just the leading ones.
		for(int i = 0; i < DISPL_SERIES_COUNT; i++) {
			maxDisplacementField[i] = new JTextField(8);
			displacementPanel.add(maxDisplacementField[i]);
		}
		// Stored displacements are shown with five significant digits.
		PrintfFormat gFormatter = new PrintfFormat("%.5g");
		int displacementIndex = 0;
		// Fields are filled in order from the first one. Each stored value moves the field index
		// by one, so the workbook list must hold at most DISPL_SERIES_COUNT values.
		for(Double value : workbook.getMaximumDisplacement()) {
			maxDisplacementField[displacementIndex++].setText(gFormatter.sprintf(value));
		}
		inpGenerationPanel.add(displacementPanel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(3, rbInset, 0, 10), 0, 0));
		
		snapshotsButton = new JRadioButton(ResourceManager.getResource("DEEPMD_DLG_SNAPSHOTS"));
		snapshotsButton.addActionListener(guiListener);
		inpGenerationPanel.add(snapshotsButton, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));
		
		snapshotMaps = new DefaultListModel<>();
		// The list model is a copy. Changes reach the workbook only when save writes the list
		// back.
		for(String snapMap : workbook.getSnaphotMaps()) {
			snapshotMaps.addElement(snapMap);
		}		
		snapshotMapsList = new JList<>(snapshotMaps);
		
		JScrollPane snapMapPane = new JScrollPane(snapshotMapsList);
		snapMapPane.setPreferredSize(new Dimension(250, 80));
		
		inpGenerationPanel.add(snapMapPane, new GridBagConstraints(0, 6, 1, 1, 1.0, 0.2,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, rbInset, 0, 10), 0, 0));
		
		JPanel snapMapButtonGridPanel = new JPanel(new GridLayout(1, 2, 10, 0));
		
		snapMapSelectButton = new JButton(ResourceManager.getResource("BUTTON_SELECT"));
		snapMapSelectButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				selectSnapshotMaps();
			}
		});
		snapMapButtonGridPanel.add(snapMapSelectButton);
		
		snapMapClearButton = new JButton(ResourceManager.getResource("BUTTON_CLEAR"));
		snapMapClearButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Clearing only empties the list model. The workbook keeps the old maps until save
				// runs on close.
				snapshotMaps.clear();
			}
		});
		snapMapButtonGridPanel.add(snapMapClearButton);
		
		inpGenerationPanel.add(snapMapButtonGridPanel, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0,
				GridBagConstraints.FIRST_LINE_END, GridBagConstraints.NONE, new Insets(5, rbInset, 0, 10), 0, 0));
		
		JPanel snapCountPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 0));
		JLabel snapCountLabel = new JLabel(ResourceManager.getResource("DEEPMD_DLG_SNAPSHOT_COUNT"));
		snapCountPanel.add(snapCountLabel);
		
		snapCountField = new JTextField(8);
		// A null count leaves the field blank. verify accepts that in SAVE scope and rejects it in
		// RUN scope.
		if(workbook.getSnaphotsCount() != null) {
			snapCountField.setText(workbook.getSnaphotsCount().toString());
		}
		snapCountPanel.add(snapCountField);
		
		inpGenerationPanel.add(snapCountPanel, new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
		
		// The knob starts at the stored split. Minor ticks come every 5 and labelled major ticks
		// every 20.
		splitSlider = new JSlider(0, 100, workbook.getTrainingValidationSplit());
		splitSlider.setOrientation(JSlider.HORIZONTAL);
		splitSlider.setMajorTickSpacing(20);
		splitSlider.setMinorTickSpacing(5);
		splitSlider.setPaintTicks(true);
		Hashtable<Integer, JLabel> labelTable = new Hashtable<>();
		// Labels 0%, 20%, 40%, 60%, 80% and 100%, with the percent sign escaped as %% in the
		// format.
		for(int i = 0; i <= 100; i+= 20) {
			labelTable.put(i, new JLabel(String.format("%d%%", i)));
		}
		splitSlider.setLabelTable(labelTable);
		splitSlider.setPaintLabels(true);
		
		inpGenerationPanel.add(splitSlider, new GridBagConstraints(0, 9, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
		
		JLabel spliLabel = new JLabel(ResourceManager.getResource("DEEPMD_DLG_SPLIT"));
		inpGenerationPanel.add(spliLabel, new GridBagConstraints(0, 10, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(7, 0, 0, 0), 0, 0));
		
		generateInputButton = new JButton(ResourceManager.getResource("DEEPMD_DLG_GENERATE"));
		generateInputButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Generation needs the path preference and a full RUN-scope check. The check also
				// loads the initialChemicalSample that generateInput passes on.
				if(isPythonReady() && verify(ValidationScope.RUN)) {
					generateInput();
				}
			}
		});
		inpGenerationPanel.add(generateInputButton, new GridBagConstraints(0, 11, 1, 1, 0.0, 0.0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(15, 5, 0, 0), 0, 0));
		
		// Makes the two generation modes exclusive. Neither is selected until loadSelection clicks
		// the one stored in the workbook.
		ButtonGroup typeGroup = new ButtonGroup();
		typeGroup.add(randomPerturbButton);
		typeGroup.add(snapshotsButton);
		
		return inpGenerationPanel;
	}
	
	/**
	 * Builds the selection tab: a settings row at the top, a read-only output area for the
	 * selection script in the centre and a run button at the bottom.
	 */
	private JPanel createSelectionPanel() {
		JPanel selectDataPanel = new JPanel(new BorderLayout());
		selectDataPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
		
		JPanel settingsPanel = new JPanel(new GridBagLayout());
		
		// The label text is the literal option string rather than a resource.
		JLabel maxDFTLabel = new JLabel("--max_dft_per_iter");
		settingsPanel.add(maxDFTLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, 
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		
		maxDFTTextField = new JTextField(6);
		// Shows the stored value as plain decimal text. runSelectionScript reads it back from this
		// field.
		maxDFTTextField.setText(String.valueOf(workbook.getMaxDFTPerIter()));
		settingsPanel.add(maxDFTTextField, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, 
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
		
		// An empty panel with all the horizontal weight takes the extra width, so the label and
		// field stay at the left.
		settingsPanel.add(new JPanel(), new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0, 
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		
		selectDataPanel.add(settingsPanel, BorderLayout.NORTH);
		
		// 100 rows by 256 columns only sets the area's preferred size. The scroll pane's own
		// preferred size decides how much is visible.
		selectOutputArea = new JTextArea(100, 256);
		selectOutputArea.setEditable(false);
		selectOutputScrollPane = new JScrollPane(selectOutputArea, 
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		selectOutputScrollPane.setPreferredSize(new Dimension(SCROLLPANE_WIDTH, 300));
		selectDataPanel.add(selectOutputScrollPane, BorderLayout.CENTER);
		
		JPanel selectButtonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 0));
		selectButtonPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));
		
		selectDataButton = new JButton(ResourceManager.getResource("DEEPMD_DLG_SELECT_BUTTON"));
		selectDataButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if(isPythonReady()) {
					// runSelectionScript parses the max value itself and does not call verify.
					runSelectionScript();
				}
			}
		});
		selectButtonPanel.add(selectDataButton);
		
		selectDataPanel.add(selectButtonPanel, BorderLayout.SOUTH);
		
		return selectDataPanel;
	}
	
	/**
	 * Builds the data creation tab. The atomic data and settings buttons come first. Then come an
	 * internal branch (server choice, create, test run) and an external branch (export archive,
	 * import results), each under its radio button. The create buttons in both branches refuse to
	 * start until the workbook records that both atomic data and settings have been propagated.
	 */
	private JPanel createTrainingDataCreatePanel() {
		
		JPanel createTrainingDataPanel = new JPanel(new GridBagLayout());
		int row = 0;
		
		JPanel taskConfigPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 20, 0));
		
		atomicDataButton = new JButton(ResourceManager.getResource("DEEPMD_DLG_CREATE_ATDATA"));
		atomicDataButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setTrainingAtomicData();
			}
		});
		taskConfigPanel.add(atomicDataButton);
		
		settingsButton = new JButton(ResourceManager.getResource("DEEPMD_DLG_CREATE_SETTINGS"));
		settingsButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setTrainingSettings();
			}
		});
		taskConfigPanel.add(settingsButton);
		
		createTrainingDataPanel.add(taskConfigPanel, new GridBagConstraints(0, row++, 1, 1, 0.0, 0.0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));
		
		createInternalExperimentsButton = new JRadioButton(
				ResourceManager.getResource("DEEPMD_DLG_CREATE_INTERNAL"));
		createInternalExperimentsButton.addActionListener(guiListener);
		createTrainingDataPanel.add(createInternalExperimentsButton, new GridBagConstraints(0, row++, 1, 1, 0.0, 0.0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(20, 10, 0, 0), 0, 0));
		
		JPanel serverPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 0));
		selectServerButton = new JButton(ResourceManager.getResource("SELECT_SERVER"));
		serverPanel.add(selectServerButton);
		
		// Starts with the current calculation server from the preferences, in decorated form.
		String decoratedServerName = WELVITIXPreferences.getServerNameDecorated(
				WELVITIXPreferences.getCurrentCalculationServer());
		serverNameLabel = new JLabel(decoratedServerName);
		serverPanel.add(serverNameLabel);
		
		// A master password is needed before any server can be chosen. If the prompt still leaves
		// none, the selection stops. The QE case changes serverNameLabel only when the connected
		// server reports the QUANTUM_ESPRESSO engine.
		selectServerButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				if(MasterPassword.getPassword() == null) {
					MasterPassword.collectMasterPassword(DeePMDTrainingDialog.this);
				}
				if(MasterPassword.getPassword() == null) {
					return;
				}
				ConnectionListener listener = new ConnectionListener(ConnectionListener.UseCase.SELECT_SERVER_QE, null, serverNameLabel, null);
				SelectServer selectServerDialog = new SelectServer(DeePMDTrainingDialog.this, listener, true);
				selectServerDialog.setVisible(true);
			}
		});
		createTrainingDataPanel.add(serverPanel, new GridBagConstraints(0, row++, 1, 1, 0.0, 0.0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(10, 20, 5, 0), 0, 0));
		
		JPanel createInternalButtonsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 20, 0));
		
		createInternalTrainingDataButton = new JButton(ResourceManager.getResource("DEEPMD_DLG_CREATE_CREATE"));
		createInternalTrainingDataButton.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Both flags are set by trainingDataPropagated after the atomic data and settings
				// steps finish, so both of those must be done first.
				if(workbook.isTrainingAtomDataSet() && workbook.isTrainingSettingsSet()) {
					createInternalExperiments();
				} else {
					JOptionPane.showMessageDialog(DeePMDTrainingDialog.this,
							ResourceManager.getResource("DEEPMD_DLG_CREATE_TRAINING_PREREQ"), title,
							JOptionPane.INFORMATION_MESSAGE);
				}
			}
		});
		createInternalButtonsPanel.add(createInternalTrainingDataButton);
		
		runTestExperimentButton = new JButton(ResourceManager.getResource("DEEPMD_DLG_CREATE_TRAINING_TEST"));
		runTestExperimentButton.setToolTipText(ResourceManager.getResource("DEEPMD_DLG_CREATE_TRAINING_TEST_TT"));
		runTestExperimentButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Submits the first batched procedure found. runTestExperiment describes the path.
				runTestExperiment();
			}
		});
		createInternalButtonsPanel.add(runTestExperimentButton);
		
		createTrainingDataPanel.add(createInternalButtonsPanel, new GridBagConstraints(0, row++, 1, 1, 0.0, 0.0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
		
		createExternalCalculationsButton = new JRadioButton(ResourceManager.getResource("DEEPMD_DLG_CREATE_EXTERNAL"));
		createExternalCalculationsButton.addActionListener(guiListener);
		createTrainingDataPanel.add(createExternalCalculationsButton, new GridBagConstraints(0, row++, 1, 1, 0.0, 0.0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(35, 10, 0, 0), 0, 0));
		
		JPanel createExternalButtonsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 20, 0));
		
		createExternalTrainingDataButton = new JButton(ResourceManager.getResource("DEEPMD_DLG_CREATE_CREATE"));
		
		createExternalTrainingDataButton.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				if(workbook.isTrainingAtomDataSet() && workbook.isTrainingSettingsSet()) {
					createExternalExperiments();
				} else {
					JOptionPane.showMessageDialog(DeePMDTrainingDialog.this,
							ResourceManager.getResource("DEEPMD_DLG_CREATE_TRAINING_PREREQ"), title,
							JOptionPane.INFORMATION_MESSAGE);
				}
			}
		});
		createExternalButtonsPanel.add(createExternalTrainingDataButton);
		
		importExternalTrainingDataButton = new JButton(ResourceManager.getResource("DEEPMD_DLG_CREATE_TRAINING_IMPORT"));
		importExternalTrainingDataButton.setToolTipText(ResourceManager.getResource("DEEPMD_DLG_CREATE_TRAINING_IMPORT_TT"));
		importExternalTrainingDataButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				importExternalExperiments();				
			}
		});
		
		createExternalButtonsPanel.add(importExternalTrainingDataButton);
		createTrainingDataPanel.add(createExternalButtonsPanel, new GridBagConstraints(0, row++, 1, 1, 0.0, 0.0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
		
		// Exclusive choice between the two branches. setItemsEnabled enables only the controls of
		// the selected branch.
		ButtonGroup createDataGroup = new ButtonGroup();
		createDataGroup.add(createInternalExperimentsButton);
		createDataGroup.add(createExternalCalculationsButton);
		
		
		return createTrainingDataPanel;
	}
	
	/**
	 * Builds the conversion tab: one shared output area and three buttons. The buttons store the
	 * results, run the QE_RAW conversion and run the RAW_NPY conversion. Each button's enabled
	 * state depends on a different Progress step in setItemsEnabled, and all three are locked
	 * while a task runs.
	 */
	private JPanel createTrainingDataConvertPanel() {
		JPanel convertTrainingDataPanel = new JPanel(new BorderLayout());
		convertTrainingDataPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
		
		convertOutputArea = new JTextArea(100, 256);
		convertOutputArea.setEditable(false);
		convOutputScrollPane = new JScrollPane(convertOutputArea, 
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		convOutputScrollPane.setPreferredSize(new Dimension(SCROLLPANE_WIDTH, 300));		
		convertTrainingDataPanel.add(convOutputScrollPane, BorderLayout.CENTER);
		
		JPanel convertButtonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 0));
		convertButtonPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));
		storeQEButton = new JButton(ResourceManager.getResource("DEEPMD_DLG_STORE_QE"));
		storeQEButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if(isPythonReady()) {
					storeDFTResults();
				}
			}
		});
		convertButtonPanel.add(storeQEButton);
		
		convertQEButton = new JButton(ResourceManager.getResource("DEEPMD_DLG_CONVERT_QE"));
		convertQEButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if(isPythonReady()) {
					convertTrainingData(Conversion.QE_RAW);
				}
			}
		});
		convertButtonPanel.add(convertQEButton);
		
		convertRawButton = new JButton(ResourceManager.getResource("DEEPMD_DLG_CONVERT_RAW"));
		convertRawButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if(isPythonReady()) {
					convertTrainingData(Conversion.RAW_NPY);
				}
			}
		});
		convertButtonPanel.add(convertRawButton);
		
		convertTrainingDataPanel.add(convertButtonPanel, BorderLayout.SOUTH);
		
		return convertTrainingDataPanel;
	}
	
	/**
	 * Builds the training task tab with four rows: the location label, the server button with a
	 * process-count combo box, the JSON config editor preloaded with the text read in the
	 * constructor, and the create button.
	 */
	private JPanel createTrainingTaskPanel(String trainingInputText) {
		JPanel createTrainingTaskPanel = new JPanel(new GridBagLayout());
		int row = 0;
		
		JPanel serverPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
		serverPanel.add(new JLabel(ResourceManager.getResource("DEEPMD_DLG_CREATE_TRAINING_LOCATION")));
		
		// Until another server is chosen, the task location reads localhost and the combo box
		// lists the choices for the locally installed engines.
		String serverName = "localhost"; 
		serverNameTaskLabel = new JLabel(serverName);
		serverNameTaskLabel.setFont(serverNameTaskLabel.getFont().deriveFont(Font.BOLD));
		serverPanel.add(serverNameTaskLabel);
		createTrainingTaskPanel.add(serverPanel, new GridBagConstraints(0, row++, 1, 1, 0.0, 0.0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 5, 0), 0, 0));
		
		JPanel parallelizationPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
		selectServerTaskButton = new JButton(ResourceManager.getResource("SELECT_SERVER"));
		parallelizationPanel.add(selectServerTaskButton);
		
		parallelizationPanel.add(new JLabel(ResourceManager.getResource("DEEPMD_DLG_CREATE_TRAINING_EXECUTE")));
		
		// The process choices come from the local engine list. Choosing another server replaces
		// the model in ConnectionListener.run.
		EngineInfo[] localInfo = PluginManager.getInstance().getEnginesInfo(false, false);
		parallelComboBox = new JComboBox<>(getParallelizationModel(localInfo));
		parallelComboBox.setPreferredSize(new Dimension(80, parallelComboBox.getPreferredSize().height));
		
		parallelizationPanel.add(parallelComboBox);
		createTrainingTaskPanel.add(parallelizationPanel, new GridBagConstraints(0, row++, 1, 1, 0.0, 0.0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 5, 0), 0, 0));

		// Same master password check as the QE server button. The DEEPMD case also gets the combo
		// box, so it can rebuild the process choices for the new server.
		selectServerTaskButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				if(MasterPassword.getPassword() == null) {
					MasterPassword.collectMasterPassword(DeePMDTrainingDialog.this);
				}
				if(MasterPassword.getPassword() == null) {
					return;
				}
				ConnectionListener listener = new ConnectionListener(ConnectionListener.UseCase.SELECT_SERVER_DEEPMD, null, 
						serverNameTaskLabel, parallelComboBox);
				SelectServer selectServerDialog = new SelectServer(DeePMDTrainingDialog.this, listener, true);
				selectServerDialog.setVisible(true);
			}
		});
		
		trainingConfigTextArea = new RSyntaxTextArea(100, 256);
		trainingConfigTextArea.setText(trainingInputText);
		// JSON highlighting and folding for the config text. createTrainingTask and
		// conversionFinished parse this text with DeePMDTrainingConfig.create.
		trainingConfigTextArea.setSyntaxEditingStyle("text/json");
		trainingConfigTextArea.setCodeFoldingEnabled(true);
		trainingConfigScrollPane = new RTextScrollPane(trainingConfigTextArea);
		trainingConfigScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		trainingConfigScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		trainingConfigScrollPane.setPreferredSize(new Dimension(SCROLLPANE_WIDTH, 300));
		createTrainingTaskPanel.add(trainingConfigScrollPane, new GridBagConstraints(0, row++, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 0, 5, 0), 0, 0));
		
		createTrainingTaskButton = new JButton(ResourceManager.getResource("DEEPMD_DLG_CREATE_TRAINING_TASK_BTN"));
		createTrainingTaskButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				createTrainingTask();
			}
		});
		createTrainingTaskPanel.add(createTrainingTaskButton,  new GridBagConstraints(0, row++, 1, 1, 0.0, 0.0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
		
		return createTrainingTaskPanel;
	}
	
	/**
	 * Builds the verification tab: an output area for the verification script and a button that
	 * starts it once the path preference is set.
	 */
	private JPanel createVerifyPanel() {
		JPanel verifyPanel = new JPanel(new BorderLayout());
		verifyPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
		
		verifyOutputArea = new JTextArea(100, 256);
		verifyOutputArea.setEditable(false);
		verifyOutputScrollPane = new JScrollPane(verifyOutputArea, 
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		verifyOutputScrollPane.setPreferredSize(new Dimension(SCROLLPANE_WIDTH, 300));
		verifyPanel.add(verifyOutputScrollPane, BorderLayout.CENTER);
		
		JPanel verifyButtonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 0));
		verifyButtonPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));
		
		verifyConsistencyButton = new JButton(ResourceManager.getResource("DEEPMD_DLG_VERIFY_BUTTON"));
		verifyConsistencyButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if(isPythonReady()) {
					runVerificationScript();
				}
			}
		});
		verifyButtonPanel.add(verifyConsistencyButton);
		
		verifyPanel.add(verifyButtonPanel, BorderLayout.SOUTH);
		
		return verifyPanel;
	}
	
	/**
	 * Builds the choices "1 <process>", "2 <processes>" and so on up to the DEEPMD engine's
	 * maximum process count, so the selected index plus one is the count used by
	 * createTrainingTask. For example, a maximum of 3 gives three entries, and picking the last
	 * gives 3. If no DEEPMD engine is listed, or its maximum is 0, the model is empty and
	 * setItemsEnabled keeps the create-task button disabled.
	 */
	private ComboBoxModel<String> getParallelizationModel(EngineInfo[] engineInfo) {
		int maxProc = 0;

		for (EngineInfo info : engineInfo) {
			// When several DEEPMD entries appear, the last one's maximum wins.
			if (info.getEngine() == KnownEngines.DEEPMD) {
				maxProc = info.getMaxProcesses();
			}
		}
		
		String processLabel = ResourceManager.getResource("RUN_PROC_PROCESS");
		String processesLabel = ResourceManager.getResource("RUN_PROC_PROCESSES");
		
		String[] options = new String[maxProc];
		
		if(maxProc > 0) {
			options[0] = "1 " + processLabel;
			for(int i = 2; i <= maxProc; i++) {
				options[i - 1] = i + " " + processesLabel;
			}
		}
		
		return new DefaultComboBoxModel<>(options);
	}
	
	/**
	 * Puts the panel in the top-left cell and fills the remaining width and height with empty
	 * panels that carry all the weight. The form then keeps its preferred size instead of
	 * spreading when the tab grows. With expandHorizontally, the panel itself takes the horizontal
	 * weight and the right-hand filler is left out. The bottom filler spans two columns in both
	 * cases.
	 */
	private JPanel createAnchoredPanel(JPanel embeddedPanel, boolean expandHorizontally) {
		JPanel anchoredPanel = new JPanel(new GridBagLayout());
		
		if(expandHorizontally) {
			anchoredPanel.add(embeddedPanel, 
					new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, 
							GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		} else {
			anchoredPanel.add(embeddedPanel, 
					new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, 
							GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			anchoredPanel.add(new JPanel(), 
					new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, 
							GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		}
		anchoredPanel.add(new JPanel(), 
				new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0, 
						GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		return anchoredPanel;
	}
	
	/**
	 * Opens the project member picker with the label's prefix as the only column header,
	 * preselecting the current file if one is set. The same header is the key for reading the
	 * selection back. The picked file is stored as a workbook-relative path, and cancelling leaves
	 * the label unchanged.
	 */
	private void selectFile(LabeledFile label, CACheFileType fileType) {
		String[] headers = {label.prefix};
		File[] selection = new File[1];
		if(label.getRelativePath() != null) {
			selection[0] = workbook.getAbsoluteFile(label.getRelativePath());
		}
		SelectProjectMembersDialog membersDialog = new SelectProjectMembersDialog(this,
				project, headers, selection, 1, false, new CACheFileType[] {fileType});
		membersDialog.setVisible(true);
		if(!membersDialog.isCancelled()) {
			File selectedFile = membersDialog.getSelection(label.prefix);
			String relativePath = workbook.getRelativePath(selectedFile);
			label.setRelativePath(relativePath);
		}
	}
	
	/**
	 * Lets the user pick MAP or SIM project members and replaces the whole list with their
	 * workbook-relative paths. The current list is not preselected, and cancelling keeps it as it
	 * is.
	 */
	private void selectSnapshotMaps() {
		String[] headers = {ResourceManager.getResource("DEEPMD_DLG_SNAPSHOTS")};
		File[] selection = new File[1];
		SelectProjectMembersDialog membersDialog = new SelectProjectMembersDialog(this,
				project, headers, selection, 4, false, new CACheFileType[] {CACheFileType.MAP, CACheFileType.SIM});
		membersDialog.setVisible(true);
		if(!membersDialog.isCancelled()) {
			snapshotMaps.clear();
			List<File> selectedFiles = membersDialog.getSelections(0);
			for(File selectedFile : selectedFiles) {
				snapshotMaps.addElement(workbook.getRelativePath(selectedFile));
			}
		}
	}
	
	/**
	 * Collects the parameters of the selected mode, splits the snapshot count into training and
	 * validation counts, makes sure the work folder exists and starts a GenerateInputWorker. It
	 * relies on verify(ValidationScope.RUN) having just passed, so the count field parses and
	 * initialChemicalSample is loaded.
	 */
	private void generateInput() {
	
		ArrayList<Double> displacementList = new ArrayList<Double>();
		ArrayList<File> snapshotList = new ArrayList<File>();
		
		if(randomPerturbButton.isSelected()) {
			for(int i = 0; i < DISPL_SERIES_COUNT; i++) {
				if(maxDisplacementField[i].getText().trim().length() != 0) {	
					double displacementValue = Util.parseDouble(maxDisplacementField[i].getText().trim());
					displacementList.add(displacementValue);
				}
			}
		} else if(snapshotsButton.isSelected()) {
			for(int i = 0; i < snapshotMaps.getSize(); i++) {
				snapshotList.add(workbook.getAbsoluteFile(snapshotMaps.get(i)));
			}			
		}
		
		// Split example: 50 snapshots with the slider at 75 gives round(37.5) = 38 training and 12
		// validation samples. At 0% all 50 go to validation, and at 100% all go to training.
		int snaphotCount = Integer.parseInt(snapCountField.getText().trim());
		int trainingCount = (int)Math.round(snaphotCount * splitSlider.getValue() / 100.0);
		int validationCount = snaphotCount - trainingCount;
		
		try {
			File workdir = workbook.getWorkdir();
			// The folder is created and the workbook saved only on first use. In the JP edition
			// the new folder is also added to the project tree under the parent of the workbook
			// data file's node.
			if(!workdir.exists()) {
				workdir.mkdirs(); 
				workbook.save();
				
				// in the JP edition the new work folder is added to the project
				// under the parent node of the workbook data file
				
				if(WELVITIXPreferences.getEdition() == Edition.JP) {	
					ProjectExplorer pe = ProjectExplorer.getInstance();
					DefaultProjectTreeNode dataNode = pe.getProjectPaths().getNode(workbook.getDataFile());
					DefaultProjectTreeNode commonParent = (DefaultProjectTreeNode)dataNode.getParent();
					ProjectExplorer.getInstance().addItemsToProject(commonParent, workdir, null, false);
				}
			}
			
			// The perturbation worker gets the sample loaded by verify and the displacement list.
			// The snapshot worker gets the absolute snapshot files instead.
			if(randomPerturbButton.isSelected()) {
				GenerateInputWorker worker = new GenerateInputWorker(this,
						this, initialChemicalSample, trainingCount, validationCount, displacementList, workdir, pluginFolder);
				worker.execute();
			} else if(snapshotsButton.isSelected()) {
				GenerateInputWorker worker = new GenerateInputWorker(this,
						this, trainingCount, validationCount, snapshotList, workdir, pluginFolder);
				worker.execute();
			}
		} catch(IOException ioe) {
			String msg = ResourceManager.getMessage("DEEPMD_DLG_GENERATE_INPUT_ERROR", ioe.getMessage());
			JOptionPane.showMessageDialog(parent, msg,
					ResourceManager.getResource("DEEPMD_DLG_RANDOM_PERTURB"), JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * SAVE checks only that filled-in fields are well formed. RUN also requires every value the
	 * chosen mode needs and loads the initial sample.
	 */
	private enum ValidationScope {SAVE, RUN};
	
	/**
	 * Checks fields in a fixed order and stops at the first problem, showing only that one
	 * message. True means no problem was found. The order is the mode-specific fields, then the
	 * snapshot count, then the max value per iteration, because each later check runs only while
	 * errMessage is still null.
	 */
	private boolean verify(ValidationScope scope) {
		
		String errMessage = null;
		
		if(randomPerturbButton.isSelected()) {
			int displacementCount = 0;
			
			for(int i = 0; i < DISPL_SERIES_COUNT; i++) {
				if(maxDisplacementField[i].getText().trim().length() != 0) {
					try {
						double displacementValue = Util.parseDouble(maxDisplacementField[i].getText().trim());
						// Zero and negative displacements are rejected as well as unparsable text.
						// Blank fields are skipped, so the values "0.1", "", "0.3", "" count as
						// two displacements.
						if(displacementValue <= 0.0) {
							errMessage =  ResourceManager.getMessage("DEEPMD_DLG_DISPL_INVALID", 
									maxDisplacementField[i].getText().trim());
						} else {
							displacementCount++;
						}
					} catch(NumberFormatException nfe) {
						errMessage = ResourceManager.getMessage("DEEPMD_DLG_DISPL_INVALID", 
								maxDisplacementField[i].getText().trim());
					}
				}
				if(errMessage != null) {
					break;
				}
			}
			
			// A run needs at least one displacement, while saving accepts all blanks.
			if(errMessage == null && scope == ValidationScope.RUN && displacementCount == 0) {
				errMessage = ResourceManager.getResource("DEEPMD_DLG_DISPL_0");
			}
			
			if(errMessage == null && scope == ValidationScope.RUN) {
				// Cleared first, so a failed check never leaves a sample from an earlier run for
				// generateInput.
				initialChemicalSample = null;
				if(initialSample.getRelativePath() == null) {
					errMessage = ResourceManager.getResource("DEEPMD_DLG_INIT_SAMPLE_EMPTY");
				} else {
					File initSampleFile = workbook.getAbsoluteFile(initialSample.getRelativePath());
					try {
						initialChemicalSample = MoleculeIO.createChemicalSample(initSampleFile.getAbsolutePath());
						// A sample without an MD box is rejected and its reference dropped. If the
						// sample has bonds, the grouping check runs, and its first log line, if
						// any, becomes the error. Samples without bonds skip that check.
						if(initialChemicalSample.getMDBox() == null) {
							initialChemicalSample = null;
							errMessage = ResourceManager.getResource("DEEPMD_DLG_PERTURB_BOX");
						} else if(initialChemicalSample.getBondsTable().size() > 0) {
							Groupper groupper = new Groupper(initialChemicalSample);
							List<String> log = groupper.checkGrouping();
							if(log.size() > 0) {
								errMessage = log.get(0);
							}
						}
					} catch(CACheException ce) {
						errMessage = ResourceManager.getMessage("DEEPMD_DLG_READ_FAILED", 
								new String[] {initSampleFile.getAbsolutePath(), ce.getMessage()});
					}
				}
			}
		} else if(snapshotsButton.isSelected()) {
			// Snapshot mode only needs at least one map when running. No file checks are made
			// here.
			if(snapshotMaps.size() == 0 && scope == ValidationScope.RUN) {
				errMessage = ResourceManager.getResource("DEEPMD_DLG_SNAP_MAPS_0");
			}
		}
		
		
		Integer snaphotCount = null;
		
		// A blank count is allowed when saving. A filled-in count must be a positive integer in
		// either scope, so "0", "-5" and "abc" all fail.
		if(errMessage == null && snapCountField.getText().trim().length() > 0) {
			try {
				snaphotCount = Integer.parseInt(snapCountField.getText().trim());				
				if(snaphotCount <= 0) {
					errMessage = ResourceManager.getMessage("DEEPMD_DLG_SNAP_COUNT_INVALID", snapCountField.getText().trim());
				}
			} catch(NumberFormatException nfe) {
				errMessage = ResourceManager.getMessage("DEEPMD_DLG_SNAP_COUNT_INVALID", snapCountField.getText().trim());
			}
		}
		
		if(errMessage == null && scope == ValidationScope.RUN && snaphotCount == null) {
			errMessage = ResourceManager.getMessage("DEEPMD_DLG_SNAP_COUNT_INVALID", snapCountField.getText().trim());
		}
		
		Integer maxDFTPerIter = null;
		
		// The max value per iteration only has to parse as an integer. No range is checked here.
		if(errMessage == null && maxDFTTextField.getText().trim().length() > 0) {
			try {
				maxDFTPerIter = Integer.parseInt(maxDFTTextField.getText().trim());
			} catch(NumberFormatException nfe) {
				errMessage = ResourceManager.getMessage("DEEPMD_DLG_MAX_DFT_INVALID", maxDFTTextField.getText().trim());
			}
		}
		
		if(errMessage == null && scope == ValidationScope.RUN && maxDFTPerIter == null) {
			errMessage = ResourceManager.getResource("DEEPMD_DLG_MAX_DFT_MISSING");
		}
		
		if(errMessage != null) {
			JOptionPane.showMessageDialog(this, errMessage, title, JOptionPane.INFORMATION_MESSAGE);
		}
		
		return errMessage == null;
	}
	
	/**
	 * doClick selects each stored choice and fires guiListener, which works out the enabled states
	 * and the selected tab from the workbook progress. When a stored value matches neither option,
	 * no button in that group is clicked and nothing is selected.
	 */
	private void loadSelection() {
		if(workbook.getInputGeneration() == InputGeneration.RANDOM_PERTURBATION) {
			randomPerturbButton.doClick();
		} else if (workbook.getInputGeneration() == InputGeneration.SNAPHOTS){
			snapshotsButton.doClick();
		}
		
		if(workbook.getCalculationLocation() == CalculationLocation.INTERNAL) {
			createInternalExperimentsButton.doClick();
		} else if(workbook.getCalculationLocation() == CalculationLocation.EXTERNAL) {
			createExternalCalculationsButton.doClick();			
		}
	}
	
	/**
	 * Writes the form into the workbook and saves it. Input generation is written as snapshots
	 * whenever perturbation is not selected, and the location as external whenever internal is not
	 * selected. Displacements are written only in perturbation mode, so snapshot mode keeps the
	 * stored ones. The snapshot list, split and count are always written, and a blank count
	 * becomes null. A blank max value leaves the stored value unchanged.
	 */
	private void save() throws IOException{
		workbook.setInputGeneration(randomPerturbButton.isSelected() ? 
				InputGeneration.RANDOM_PERTURBATION : InputGeneration.SNAPHOTS);
				
		workbook.setInitialSample(initialSample.getRelativePath());
		if(randomPerturbButton.isSelected()) {
			ArrayList<Double> displacementList = new ArrayList<Double>();
			for(int i = 0; i < DISPL_SERIES_COUNT; i++) {
				if(maxDisplacementField[i].getText().trim().length() != 0) {	
					double displacementValue =Util.parseDouble(maxDisplacementField[i].getText().trim());
					displacementList.add(displacementValue);
				}
			}
			workbook.setMaximumDisplacement(displacementList);			
		}
		
		ArrayList<String> mapsList = new ArrayList<String>();
		
		for(int i = 0; i < snapshotMaps.getSize(); i++) {
			mapsList.add(snapshotMaps.get(i));
		}

		workbook.setSnaphotMaps(mapsList);
		
		Integer snaphotCount = null;
		if(snapCountField.getText().trim().length() > 0) {
			snaphotCount = Integer.parseInt(snapCountField.getText().trim());	
		}
		workbook.setTrainingValidationSplit(splitSlider.getValue());
		workbook.setSnaphotsCount(snaphotCount);
		
		if(maxDFTTextField.getText().trim().length() > 0) {
			int maxDFTPerIter = Integer.parseInt(maxDFTTextField.getText().trim());
			workbook.setMaxDFTPerIter(maxDFTPerIter);
		}
		
		if(createInternalExperimentsButton.isSelected()) {
			workbook.setCalculationLocation(CalculationLocation.INTERNAL);
		} else {
			workbook.setCalculationLocation(CalculationLocation.EXTERNAL);
		}
		
		workbook.save();
	}
	
	// Data selection
	
	private void runSelectionScript() {
		// Parses the max value directly and reports a bad one without starting anything. Otherwise
		// it locks the controls and starts a DataSelectionWorker with the plugin folder, work
		// folder and parsed value.
		int maxDFT;
		try {
			maxDFT = Integer.parseInt(maxDFTTextField.getText().trim());
		} catch(NumberFormatException nfe) {
			String msg = ResourceManager.getMessage("DEEPMD_DLG_MAX_DFT_INVALID", maxDFTTextField.getText().trim());
			JOptionPane.showMessageDialog(this, msg, title, JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		// Locks the controls. dataSelectionFinished and dataSelectionFailed both release them.
		guiListener.setItemsEnabled(true);
		DataSelectionWorker worker = new DataSelectionWorker(this, pluginFolder, workbook.getWorkdir(), maxDFT);
		worker.execute();
	}
	
	private void runVerificationScript() {
		// Locks the controls. dataVerificationFinished and dataVerificationFailed both release
		// them.
		guiListener.setItemsEnabled(true);
		DataVerificationWorker worker = new DataVerificationWorker(this, pluginFolder, workbook.getWorkdir(), workbook.getDataFile());
		worker.execute();
	}
	
	/**
	 * Called only from dataSelectionFinished after the user accepts the before and after images.
	 * It starts a worker with the project explorer, the workbook samples and the work folder.
	 * selectionAcceptanceFinished and selectionAcceptanceFailed release the lock set here.
	 */
	private void acceptSelection() {
		guiListener.setItemsEnabled(true);
		ProjectExplorer pe = ProjectExplorer.getInstance();
		DataAcceptSelectionWorker worker = new DataAcceptSelectionWorker(this,
				this, pe, workbook.getSamples(false), workbook.getWorkdir(), pluginFolder);
		worker.execute();
	}

	// Training data generation
	
	private void setTrainingAtomicData() {
		// Edits the atomic data of the first input file that still lacks results, then spreads the
		// data to the others. The first sample's data is loaded, its potential status checked,
		// shown in QEAtomicDataDialog and saved back. The remaining files go to a
		// CreateTrainingDataWorker with the edited data. With a single file,
		// trainingDataPropagated is called directly with a count of 1, so the workbook flag is set
		// either way.
		ArrayList<File> nonCalculatedSamples = workbook.getNonCalculatedInputFiles();
		
		// When every input file already has results, there is nothing left to configure.
		if(nonCalculatedSamples.size() == 0) {
			JOptionPane.showMessageDialog(parent,
					ResourceManager.getString("DEEPMD_DLG_ALL_CALCULATED"), title, JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		// remove(0) takes the reference sample out of the list, so the worker gets only the files
		// still to update.
		File firstSample = nonCalculatedSamples.remove(0);
		Util.getIODir(firstSample, true);
		
		ChemicalSample firstCS = null;
		QEAtomicData refAtomicData = null;
		String errMessage = null;
		
		try {
			firstCS = MoleculeIO.createChemicalSample(firstSample.getAbsolutePath());
			// The atomic data are read using the chemical sample parsed from the same file. Either
			// read failing is logged and reported by file name.
			refAtomicData = CreateQEInputUtil.loadAtomicData(firstSample, firstCS);
		} catch(IOException ioe) {
			errMessage = ResourceManager.getMessage("DEEPMD_DLG_CREATE_IO_FAILED", firstSample.getName());
			log.error(errMessage, ioe);
		}
	
		PotentialStatus assignStatus = null;
		if(errMessage == null) {
			assignStatus = refAtomicData.getPotentialStatus();
			// Missing pseudopotentials, none assigned, and only some assigned each stop here with
			// their own message. Any other status opens the dialog.
			if(assignStatus == PotentialStatus.MISSING_PSEUDOPOTENTIALS) {
				errMessage = ResourceManager.getResource("DEEPMD_DLG_CREATE_NO_POTENTIALS");
			} else if(assignStatus == PotentialStatus.NONE_ASSIGNED) {
				errMessage = ResourceManager.getResource("DEEPMD_DLG_CREATE_NO_POTENTIAL_ASSIGNED");
			} else if(assignStatus == PotentialStatus.SOME_ASSIGNED) {
				errMessage = ResourceManager.getResource("DEEPMD_DLG_CREATE_SOME_POTENTIALS_ASSIGNED");
			}
		}
		
		if(errMessage == null && assignStatus != PotentialStatus.MISSING_PSEUDOPOTENTIALS) {
			QEAtomicDataDialog dialog = new QEAtomicDataDialog(parent, refAtomicData);
			dialog.setLocationRelativeTo(parent);
			dialog.setVisible(true);
			
			// A null result ends the method with nothing saved or propagated.
			if(dialog.getModifiedData() != null) {
				try {
					refAtomicData = dialog.getModifiedData();
					CreateQEInputUtil.saveAtomicData(refAtomicData, firstSample);
					// Position locks are written to the chemical sample only when the dialog
					// reports that they changed.
					if(dialog.isAtomicPositionLockChanged()) {
						CreateQEInputUtil.saveAtomicPositionLock(dialog.getModifiedData(), firstCS);
					}
				} catch(IOException ioe) {
					errMessage = ResourceManager.getMessage("DEEPMD_DLG_CREATE_IO_FAILED", firstSample.getName());
					log.error(errMessage, ioe);
				}
	
				if(errMessage == null && nonCalculatedSamples.size() > 0) {
					CreateTrainingDataWorker createWorker = new CreateTrainingDataWorker(
							this, this, nonCalculatedSamples, refAtomicData);
					createWorker.execute();
				} else if(errMessage == null && nonCalculatedSamples.size() == 0) {
					trainingDataPropagated(Propagated.ATOM_DATA, 1);
				}
			}
		}
		if(errMessage != null) {
			JOptionPane.showMessageDialog(parent, errMessage, title, JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Works like setTrainingAtomicData but for SCF settings. The first input file without results
	 * supplies the settings shown in QESettingsDialog. The edited settings get the fixed SCF
	 * options below, are saved to that file, and go to a CreateTrainingDataWorker for the rest. A
	 * single file leads straight to trainingDataPropagated with SETTINGS and a count of 1.
	 */
	private void setTrainingSettings() {
		ArrayList<File> nonCalculatedSamples = workbook.getNonCalculatedInputFiles();
		
		if(nonCalculatedSamples.size() == 0) {
			JOptionPane.showMessageDialog(parent,
					ResourceManager.getString("DEEPMD_DLG_ALL_CALCULATED"), title, JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		File firstSample = nonCalculatedSamples.remove(0);
		Util.getIODir(firstSample, true);
		
		ChemicalSample firstCS = null;
		QECalcType recentCalcType = QECalcType.SCF;

		// Replaced by the loaded settings. If loading fails, the method stops with a message
		// before this default is used.
		QEMultiSettings multiSettings = new QEMultiSettings(recentCalcType);
		String errMessage = null;
		
		try {
			firstCS = MoleculeIO.createChemicalSample(firstSample.getAbsolutePath());
			multiSettings = CreateQEInputUtil.loadSettings(firstSample, firstCS, recentCalcType);
		} catch(IOException ioe) {
			errMessage = ResourceManager.getMessage("DEEPMD_DLG_CREATE_IO_FAILED", firstSample.getName());
			log.error(errMessage, ioe);
		}
	
		// Tells a cancelled dialog, which does nothing further, from a successful save, which goes
		// on to propagation.
		boolean cancelled = false;
		
		if(errMessage == null) {
			QESettingsDialog dialog = new QESettingsDialog(this, multiSettings, QECalcType.SCF, firstCS);
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
			
			if(dialog.getModifiedSettings() != null) {
				multiSettings = dialog.getModifiedSettings();
				// the SCF runs always compute forces and stress and write nothing to disk
				multiSettings.getSettings(QECalcType.SCF).setTprnfor(true);
				multiSettings.getSettings(QECalcType.SCF).setTstress(true);
				multiSettings.getSettings(QECalcType.SCF).setDiskIO(DiskIO.NONE);				
				
				try {
					// Only the SCF part of the multi-settings is saved to the reference file.
					CreateQEInputUtil.saveSettings(multiSettings, QECalcType.SCF, firstSample);
				} catch(IOException ioe) {
					errMessage = ResourceManager.getMessage("DEEPMD_DLG_CREATE_IO_FAILED", firstSample.getName());
					log.error(errMessage, ioe);
				}
			} else {
				cancelled = true;
			}
		}
		
		if(errMessage != null) {
			JOptionPane.showMessageDialog(parent, errMessage, title, JOptionPane.ERROR_MESSAGE);
		} else if(!cancelled && nonCalculatedSamples.size() > 0) {
			CreateTrainingDataWorker createWorker = new CreateTrainingDataWorker(this,
					this, nonCalculatedSamples, multiSettings);
			createWorker.execute();
		} else if(!cancelled && nonCalculatedSamples.size() == 0) {
			trainingDataPropagated(Propagated.SETTINGS, 1);
		}
	}
	
	/**
	 * Shows the procedure explorer if it is hidden, then starts a worker that gets the workbook
	 * samples, the pseudopotential folder from the preferences, the server derived from
	 * serverNameLabel, the work folder and the plugin folder.
	 */
	private void createInternalExperiments() {
		if(ProcedureExplorer.getInstance().isHidden()) {
			ProcedureExplorer.getInstance().showFrame(true);
		}
		
		Map<Integer, DeePMDSample> samples = workbook.getSamples(true);
		String potentialsDir = WELVITIXPreferences.getQEPseudoPotentialsPath();
		
		String serverName = WELVITIXPreferences.getServerName(serverNameLabel.getText(), false);
		CreateTrainingExperimentsWorker worker = new CreateTrainingExperimentsWorker(
				this, this, samples, potentialsDir, serverName, workbook.getWorkdir(), pluginFolder);
		worker.execute();	
	}
	
	private void createExternalExperiments() {
		// The archive has a fixed name in the work folder. An existing one is deleted first, so
		// the worker starts from a fresh file.
		File archiveFile = new File(workbook.getWorkdir(), "input_data.tar.gz");
		if(archiveFile.exists()) {
			archiveFile.delete();
		}
	
		// Only input files that still lack results are exported, together with the pseudopotential
		// folder path.
		ArrayList<File> sampleFiles = workbook.getNonCalculatedInputFiles();
		String potentialsDir = WELVITIXPreferences.getQEPseudoPotentialsPath();
		
		ExportTrainingDataWorker worker = new ExportTrainingDataWorker(
				this, this, sampleFiles, potentialsDir, pluginFolder, archiveFile);
		worker.execute();
	}
	
	private void importExternalExperiments() {
		// Asks for a TGZ archive. A cancelled chooser returns without starting anything. Otherwise
		// an ImportTrainingDataWorker gets the archive and the work folder.
		CACheFileChooser chooser = new CACheFileChooser(this, false, false);
        if (chooser.showOpenDialog(CACheFileType.TGZ, false) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File archiveFile = chooser.getSelectedFile(); 
        ImportTrainingDataWorker worker = new ImportTrainingDataWorker(this, this, archiveFile, workbook.getWorkdir());
        worker.execute();
	}
	
	/**
	 * Submits one test calculation. The first BATCHED procedure in a snapshot of managed
	 * procedures has its silent-calculations request cleared. After the master password check for
	 * remote servers, its server is queried for engines. On connection, ConnectionListener.run in
	 * RUN_TEST mode opens a status window, runs the procedure and disposes this dialog. With no
	 * batched procedure, nothing happens.
	 */
	private void runTestExperiment() {
		for(ManagedProcedure manProc : ManagedProcedures.getInstance().getManagedProceduresSnapshot()) {
			CACheProcedure proc = manProc.getProcedure();
			if(proc.getState() != ProcedureState.BATCHED) {
				continue;
			}
			proc.setSpecialRequest(CACheProcedure.SpecialRequest.SILENT_CALCULATIONS, false);

			if(!Util.isLocalAddress(proc.getServer())) {
				if(MasterPassword.getPassword() == null) {
					MasterPassword.collectMasterPassword(this);
				}
				if(MasterPassword.getPassword() == null) {
					return;
				}
			}
			ConnectionListener connectionListener = new ConnectionListener(
					ConnectionListener.UseCase.RUN_TEST, proc, serverNameLabel, null);
			SelectServer.retrieveEngineNames(proc.getServer(), null, connectionListener, this, true);
			// Only the first batched procedure is used.
			break;
		}
	}

	// Data analysis
	
	private void storeDFTResults() {
		// Starts a DataStoreWorker with the plugin folder, work folder and workbook data file.
		// storeDFTFinished and storeDFTFailed record its outcome and refresh the controls.
		DataStoreWorker worker = new DataStoreWorker(this, pluginFolder, workbook.getWorkdir(), workbook.getDataFile());
		worker.execute();
	}
	
	/**
	 * Remembers the conversion, locks the controls, gathers the file locations of all training and
	 * validation samples and starts a DataConversionWorker with both lists and their target
	 * directories. conversionFinished and conversionFailed release the lock.
	 */
	private void convertTrainingData(Conversion requestedConversion) {
		this.requestedConversion = requestedConversion;
		guiListener.setItemsEnabled(true);
		
		Iterator<DeePMDSample> trainingIterator = workbook.getTrainingSamples(false);
		ArrayList<File> trainingSamples = new ArrayList<>();
		while(trainingIterator.hasNext()) {
			trainingSamples.add(trainingIterator.next().getLocation());
		}
		Iterator<DeePMDSample> validationIterator = workbook.getValidationSamples(false);
		ArrayList<File> validationSamples = new ArrayList<>();
		while(validationIterator.hasNext()) {
			validationSamples.add(validationIterator.next().getLocation());
		}
		
		DataConversionWorker worker = new DataConversionWorker(
				this, requestedConversion, pluginFolder, 
				workbook.getTrainingDirectory(), trainingSamples,
				workbook.getValidationDirectory(), validationSamples);
		worker.execute();
	}

	// Training tab
	
	private void createTrainingTask() {
		// Parses the editor text into a config and saves it to the recent folder, which the
		// constructor passes to loadText on the next open, and to the work folder. A parse or save
		// failure is reported. Then the procedure explorer is shown and a CreateTrainingTaskWorker
		// starts with the server from serverNameTaskLabel, the process count and the editor text.
		try {
			DeePMDTrainingConfig trainingConfig = DeePMDTrainingConfig.create(trainingConfigTextArea.getText());
			trainingConfig.save(DeePMDTrainingConfig.RECENT_FOLDER);
			trainingConfig.save(workbook.getWorkdir());
		} catch(IOException ioe) {
			String errMessage = ResourceManager.getMessage("DEEPMD_DLG_CREATE_TRAINING_TASK_SAVE_CONFIG_FAILED", ioe.getMessage());
			JOptionPane.showMessageDialog(this, errMessage, title, JOptionPane.ERROR_MESSAGE);
		}
		
		if(ProcedureExplorer.getInstance().isHidden()) {
			ProcedureExplorer.getInstance().showFrame(true);
		}
		
		String serverName = WELVITIXPreferences.getServerName(serverNameTaskLabel.getText(), false);
		
		// Index 0 is "1 process", so index plus one is the count: the third entry gives 3. With no
		// selection, getSelectedIndex returns -1 and the count becomes 0.
		int threadCount = parallelComboBox.getSelectedIndex() + 1;
		
		// Locks the controls. trainingTaskCreated and trainingTaskCreationFailed both release
		// them.
		guiListener.setItemsEnabled(true);
		CreateTrainingTaskWorker worker = new CreateTrainingTaskWorker(
				this, this, serverName, threadCount, workbook, trainingConfigTextArea.getText());
		worker.execute();
	}
	
	// Listeners and respective methods
	
	private class InputGenerationListener implements ActionListener {
		/**
		 * Recomputes enabled states without changing the selected tab. It is called around worker
		 * starts and in the callbacks.
		 */
		private void setItemsEnabled(boolean taskRunning) {
			setItemsEnabled(taskRunning, false);
		}
		
		/**
		 * Central table that maps workbook progress to enabled controls. taskRunning disables the
		 * selection, storing, conversion and verification buttons and the close button. When
		 * updateTabSelection is set, several checks below may select a tab in turn, and the last
		 * one that applies wins, so later workflow stages win over earlier ones.
		 */
		private void setItemsEnabled(boolean taskRunning, boolean updateTabSelection) {
			// Input generation controls depend on INITIAL being available. Controls under a radio
			// button also need that button selected.
			boolean canGenerateInput = workbook.getProgress().isAvailable(Progress.INITIAL);
			randomPerturbButton.setEnabled(canGenerateInput);
			initialSample.setEnabled(randomPerturbButton.isSelected() && canGenerateInput);
			selectInitSampleButton.setEnabled(randomPerturbButton.isSelected() && canGenerateInput);
		
			for(JTextField field : maxDisplacementField) { 
				field.setEnabled(randomPerturbButton.isSelected() && canGenerateInput);
			}
			
			snapshotsButton.setEnabled(canGenerateInput);
			snapshotMapsList.setEnabled(snapshotsButton.isSelected() && canGenerateInput);
			snapMapSelectButton.setEnabled(snapshotsButton.isSelected() && canGenerateInput);
			snapMapClearButton.setEnabled(snapshotsButton.isSelected() && canGenerateInput);
			
			snapCountField.setEnabled(canGenerateInput);
			generateInputButton.setEnabled(canGenerateInput);
			
			// Workbooks at INITIAL or TRAINING_TASK_CALCULATED start on the input tab, unless a
			// later check below picks another tab.
			if(updateTabSelection && (
				workbook.getProgress() == Progress.INITIAL || 
				workbook.getProgress() == Progress.TRAINING_TASK_CALCULATED)) {
					stagesTabbedPane.setSelectedIndex(GENERATE_INPUT_TAB_INDEX);
			}
			
			// Select data
			
			boolean canSelectData = workbook.getProgress() == Progress.CONFIG_GENERATED && 
					workbook.isPotentialPresent(); 
			// The selection tab is enabled whenever a potential is present. Its button works only
			// in the CONFIG_GENERATED state and never while a task runs.
			stagesTabbedPane.setEnabledAt(SELECT_DATA_TAB_INDEX, workbook.isPotentialPresent());
			selectDataButton.setEnabled(canSelectData && !taskRunning);
			
			// Data creation
			
			boolean canCreateTrainingData = workbook.getProgress().isAvailable(Progress.CONFIG_GENERATED);
			// The external radio button and its two buttons use this wider condition, which also
			// accepts CONFIG_EXTERNAL_DATA_CREATED being available.
			boolean canCreateExternalTrainingData = canCreateTrainingData || 
					workbook.getProgress().isAvailable(Progress.CONFIG_EXTERNAL_DATA_CREATED); 
			
			atomicDataButton.setEnabled(canCreateTrainingData);
			settingsButton.setEnabled(canCreateTrainingData);
			
			createInternalExperimentsButton.setEnabled(canCreateTrainingData);
			createExternalCalculationsButton.setEnabled(canCreateExternalTrainingData);
			
			selectServerButton.setEnabled(canCreateTrainingData && createInternalExperimentsButton.isSelected());
			serverNameLabel.setEnabled(canCreateTrainingData && createInternalExperimentsButton.isSelected());
			createInternalTrainingDataButton.setEnabled(canCreateTrainingData && createInternalExperimentsButton.isSelected());
			// The test run is offered only in the exact state reached after internal experiments
			// are created.
			runTestExperimentButton.setEnabled(workbook.getProgress() == Progress.CONFIG_EXPERIMENTS_CREATED);
			
			createExternalTrainingDataButton.setEnabled(
					canCreateExternalTrainingData && createExternalCalculationsButton.isSelected());
			importExternalTrainingDataButton.setEnabled(
					canCreateExternalTrainingData && createExternalCalculationsButton.isSelected());
			
			// These three states lead to the data creation tab, unless data selection applies.
			boolean selectCreateTrainingData =  
					workbook.getProgress() == Progress.CONFIG_GENERATED ||
					workbook.getProgress() == Progress.CONFIG_SELECTED ||
					workbook.getProgress() == Progress.CONFIG_EXTERNAL_DATA_CREATED;
			
			// In the CONFIG_GENERATED state with a potential present, the selection tab is chosen.
			// Otherwise the data creation tab (index 2) is chosen for the three states listed
			// above.
			if(updateTabSelection && canSelectData) {
				stagesTabbedPane.setSelectedIndex(SELECT_DATA_TAB_INDEX);
			} else if(updateTabSelection && selectCreateTrainingData && !canSelectData) {
				stagesTabbedPane.setSelectedIndex(2);
			}
			
			// Conversion
			
			boolean canStoreTrainingData = workbook.getProgress().isAvailable(Progress.CONFIG_DATA_CALCULATED);
			storeQEButton.setEnabled(canStoreTrainingData && !taskRunning);
			
			boolean canConvertTrainingData = workbook.getProgress().isAvailable(Progress.CONFIG_DATA_STORED);
			convertQEButton.setEnabled(canConvertTrainingData && !taskRunning);
			
			boolean canConvertRawData = workbook.getProgress().isAvailable(Progress.CONFIG_DATA_RAW_CONVERTED);
			convertRawButton.setEnabled(canConvertRawData && !taskRunning);
			
			// Stops the conversion tab from being picked once training data are ready.
			boolean isTrainingDataReady = workbook.getProgress().isAvailable(Progress.TRAINING_DATA_READY);
			
			// Tab 3 is chosen while any store or conversion step applies and the training data are
			// not yet ready.
			if(updateTabSelection && (canStoreTrainingData || canConvertTrainingData || canConvertRawData) && !isTrainingDataReady) {
				stagesTabbedPane.setSelectedIndex(3);
			}
			
			// Training task
			
			boolean canCreateTrainingTask = workbook.getProgress().isAvailable(Progress.TRAINING_DATA_READY);
			// An empty process model means no DEEPMD engine was found. The create-task button then
			// stays disabled even when the data are ready.
			boolean engineAvailable = parallelComboBox.getModel().getSize() > 0;
			
			selectServerTaskButton.setEnabled(canCreateTrainingTask);
			serverNameTaskLabel.setEnabled(canCreateTrainingTask);
			createTrainingTaskButton.setEnabled(canCreateTrainingTask && engineAvailable);
			
			// Tab 4 is chosen only in the exact TRAINING_DATA_READY state, after all the earlier
			// checks.
			if(updateTabSelection && workbook.getProgress() == Progress.TRAINING_DATA_READY) {
				stagesTabbedPane.setSelectedIndex(4);
			}
			
			// Verify
			
			verifyConsistencyButton.setEnabled(workbook.getProgress() != Progress.INITIAL && !taskRunning);
			
			// Closing is blocked while a worker runs, so save cannot write the workbook during a
			// task.
			closeButton.setEnabled(!taskRunning);
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			// Any radio click re-evaluates everything with taskRunning false and lets the tab
			// follow the progress.
			setItemsEnabled(false, true);
		}
	}
	
	/**
	 * Label that shows a fixed prefix followed by a relative path. The prefix also serves as the
	 * header and key in selectFile.
	 */
	private static class LabeledFile extends JLabel {
		
		private static final long serialVersionUID = 8318418837412850039L;
		
		private String prefix;
		private String relativePath;
		
		public LabeledFile(String prefix) {
			super(prefix);
			this.prefix = prefix;
		}
		
		/**
		 * A null path shows only the prefix. Otherwise the text is the prefix and the path joined
		 * by one space.
		 */
		public void setRelativePath(String relativePath) {
			this.relativePath = relativePath;
			if(relativePath == null) {
				setText(prefix);
			} else {
				setText(String.format("%s %s", prefix, relativePath));
			}
		}
		
		public String getRelativePath() {
			return relativePath;
		}
	}
	
	/**
	 * Receives the result of a server connection started from this dialog and acts on it by use
	 * case: confirming a QE server, switching the training task server and its process choices, or
	 * submitting a procedure. The engine map from connected is kept in a field and handled in run
	 * on the event thread.
	 */
	public class ConnectionListener implements ServerConnectionListener, Runnable {

		private enum UseCase {SELECT_SERVER_QE, SELECT_SERVER_DEEPMD, RUN_TEST};
		
		private UseCase useCase;
		private CACheProcedure proc;
		private JLabel serverLabel;
		private JComboBox<String> parallelComboBox;
		
		private Map<String, EngineInfo> availableEngines;
		
		/**
		 * proc is used only in RUN_TEST mode, and the combo box only in the DEEPMD case. The other
		 * callers pass null for whichever one they do not need.
		 */
		private ConnectionListener(UseCase useCase, CACheProcedure proc, JLabel serverLabel, JComboBox<String> parallelComboBox) {
			this.useCase = useCase;
			this.proc = proc;
			this.serverLabel = serverLabel;
			this.parallelComboBox = parallelComboBox;
		}
		
		@Override
		public void connected(Map<String, EngineInfo> availableEngines) {
			this.availableEngines = availableEngines;
			// connected may arrive off the event thread, so the Swing work is queued through
			// invokeLater with this object as the Runnable.
			SwingUtilities.invokeLater(this);
		}

		@Override
		public void run() {
			if(useCase == UseCase.SELECT_SERVER_QE) {
				boolean qeAvailable= false;
				// Any engine of type QUANTUM_ESPRESSO in the map is enough.
				for (EngineInfo availableEngine : availableEngines.values()) {
					qeAvailable |= availableEngine.getEngine() == KnownEngines.QUANTUM_ESPRESSO;
				}
				if(qeAvailable) {
					serverLabel.setText(WELVITIXPreferences.getCurrentCalculationServer());
				} else {
					String msg = ResourceManager.getResource("DEEPMD_DLG_CREATE_TRAINING_QE_MISSING");
					JOptionPane.showMessageDialog(DeePMDTrainingDialog.this, msg, title, JOptionPane.ERROR_MESSAGE);
				}
			} else if(useCase == UseCase.SELECT_SERVER_DEEPMD){
				// Stays null unless a DEEPMD engine is listed. If several are, the last entry's
				// maximum wins.
				Integer maxProc = null;
				for (EngineInfo availableEngine : availableEngines.values()) {
					if(availableEngine.getEngine() == KnownEngines.DEEPMD) {
						maxProc = availableEngine.getMaxProcesses();
					}
				}
				
				if(maxProc != null) {
					serverLabel.setText(WELVITIXPreferences.getCurrentCalculationServer());
					// The whole engine map is passed, so getParallelizationModel picks out the
					// DEEPMD entry itself.
					EngineInfo[] engineInfo = availableEngines.values().toArray(new EngineInfo[availableEngines.size()]);
					parallelComboBox.setModel(getParallelizationModel(engineInfo));
					
					guiListener.setItemsEnabled(false);
				} else {
					String msg = ResourceManager.getResource("DEEPMD_DLG_CREATE_TRAINING_DEEPMD_MISSING");
					JOptionPane.showMessageDialog(DeePMDTrainingDialog.this, msg, title, JOptionPane.ERROR_MESSAGE);
				}
				guiListener.setItemsEnabled(false);
			} else if(useCase == UseCase.RUN_TEST) {
				// Also reached from trainingTaskCreated, so a created training task is submitted
				// the same way as a test run. This dialog is disposed once runProcedure returns
				// without an exception.
				try {
					ProcedureStatusWindow window = ProcedureTableModel.createProcedureStatusWindow(proc);
					window.setVisible(true);
					window.toFront();
					ProcedureDispatcher.getInstance().runProcedure(proc, true);
					dispose();
				} catch(IOException ioe) {
					String errMessage = ResourceManager.getMessage("DEEPMD_DLG_RUN_TEST_SUBMIT_FAILED", ioe.getMessage());
					JOptionPane.showMessageDialog(DeePMDTrainingDialog.this, errMessage, title, JOptionPane.ERROR_MESSAGE);
				}
			}
		}

		/**
		 * Connection failure, cancellation and timeout leave the labels, combo box and procedure
		 * unchanged, and no message is shown.
		 */
		@Override
		public void failed(Exception ex) {
			// Do nothing
		}

		@Override
		public void cancelled() {
			// Do nothing
		}

		@Override
		public void timeouted() {
			// Do nothing
		}
	}

	/**
	 * Appends each line to the conversion output area, then scrolls back to the leftmost column so
	 * long lines do not leave the view shifted to the right.
	 */
	@Override
	public void scriptOutput(List<String> output) {
		for(String line : output) {
			convertOutputArea.append(line + "\n");
		}
		
		JScrollBar hScroll = convOutputScrollPane.getHorizontalScrollBar();
		hScroll.setValue(hScroll.getMinimum());
	}
	
	/**
	 * Only exit code 0 counts as success. On success the progress step depends on
	 * requestedConversion: QE_RAW records CONFIG_DATA_RAW_CONVERTED and RAW_NPY records
	 * TRAINING_DATA_READY. After a successful QE_RAW with a non-empty type list, the type map in
	 * the editor's config is set. If setTypeMap returns true, the new text is shown and saved to
	 * both folders. Any other code, or none, shows a warning. The controls are released in every
	 * case.
	 */
	@Override
	public void conversionFinished(Integer exitCode, List<String> typeList) {
		if(exitCode != null && exitCode == 0) {
			if(requestedConversion == Conversion.QE_RAW) {
				workbook.setProgress(Progress.CONFIG_DATA_RAW_CONVERTED);
			}
			if(requestedConversion == Conversion.RAW_NPY) {
				workbook.setProgress(Progress.TRAINING_DATA_READY);
			}
			try {
				workbook.save();
			} catch(IOException ioe) {
				String msg = ResourceManager.getMessage("DEEPMD_DLG_SAVE_FAILED", ioe.getMessage());
				JOptionPane.showMessageDialog(parent, msg, title, JOptionPane.ERROR_MESSAGE);
			}
			
			if(requestedConversion == Conversion.QE_RAW && typeList != null && typeList.size() > 0) {
				try {
					DeePMDTrainingConfig trainingConfig = DeePMDTrainingConfig.create(trainingConfigTextArea.getText());
					
					if(trainingConfig.setTypeMap(typeList)) {
						trainingConfigTextArea.setText(trainingConfig.toString());
						
						trainingConfig.save(DeePMDTrainingConfig.RECENT_FOLDER);
						trainingConfig.save(workbook.getWorkdir());
					}
				} catch(IOException ioe) {
					String errMessage = ResourceManager.getMessage("DEEPMD_DLG_CONVERT_IO_ERROR", ioe.getMessage());
					JOptionPane.showMessageDialog(this, errMessage, title, JOptionPane.ERROR_MESSAGE);
				}
			}
			
		} else {
			String codeString = exitCode == null ? "missing" : exitCode.toString();
			String msg = ResourceManager.getMessage("DEEPMD_DLG_CONVERT_EXIT_CODE", codeString);
			JOptionPane.showMessageDialog(parent, msg, title, JOptionPane.WARNING_MESSAGE);
		}
		guiListener.setItemsEnabled(false);
	}

	@Override
	public void conversionFailed(ExecutionException ee) {
		guiListener.setItemsEnabled(false);
		String msg = ResourceManager.getMessage("DEEPMD_DLG_CONVERT_EXEC_ERROR", ee.getCause().getMessage());
		JOptionPane.showMessageDialog(parent, msg, title, JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Exit code 0 records CONFIG_DATA_STORED and saves. Any other code, or a missing one, only
	 * warns and leaves the progress as it was. The controls are released in both cases.
	 */
	@Override
	public void storeDFTFinished(Integer exitCode) {
		if(exitCode != null && exitCode == 0) {
			workbook.setProgress(Progress.CONFIG_DATA_STORED);
			try {
				workbook.save();
			} catch(IOException ioe) {
				String msg = ResourceManager.getMessage("DEEPMD_DLG_SAVE_FAILED", ioe.getMessage());
				JOptionPane.showMessageDialog(parent, msg, title, JOptionPane.ERROR_MESSAGE);
			}
		} else {
			String codeString = exitCode == null ? "missing" : exitCode.toString();
			String msg = ResourceManager.getMessage("DEEPMD_DLG_STORE_EXIT_CODE", codeString);
			JOptionPane.showMessageDialog(parent, msg, title, JOptionPane.WARNING_MESSAGE);
		}
		guiListener.setItemsEnabled(false);
	}

	@Override
	public void storeDFTFailed(Throwable thr) {
		guiListener.setItemsEnabled(false);
		String msg = ResourceManager.getMessage("DEEPMD_DLG_STORE_EXEC_ERROR", thr.getMessage());
		JOptionPane.showMessageDialog(parent, msg, title, JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Logs and reports the failure. The progress and enabled states are left as they were.
	 */
	@Override
	public void inputGenerationFailed(Throwable ee) {
		log.error("Error in generation of input samples", ee);
		String msg = ResourceManager.getMessage("DEEPMD_DLG_GENERATE_INPUT_ERROR", ee.getMessage());
		JOptionPane.showMessageDialog(parent, msg, title, JOptionPane.ERROR_MESSAGE);
	}
	
	/**
	 * Sets the workbook flag that matches what was propagated, saves, and reports the sample
	 * count. These flags are the prerequisites checked by both create buttons on the data creation
	 * tab. If saving fails, the flag is still set on the workbook object but not written.
	 */
	@Override
	public void trainingDataPropagated(Propagated what, int sampleCount) {
		try {
			if(what == Propagated.ATOM_DATA) {
				workbook.setTrainingAtomDataSet();
			} else if(what == Propagated.SETTINGS) {
				workbook.setTrainingSettingsSet();
			}
			workbook.save();
			String msg = ResourceManager.getMessage("DEEPMD_DLG_CREATE_TRAINING_PROPAGATED", String.valueOf(sampleCount));
			JOptionPane.showMessageDialog(parent, msg, title, JOptionPane.INFORMATION_MESSAGE);
		} catch(IOException ioe) {
			log.error("Failed to save the training settings", ioe);
			String msg = ResourceManager.getMessage("DEEPMD_DLG_SAVE_FAILED", ioe.getMessage());
			JOptionPane.showMessageDialog(parent, msg, title, JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Adds the new samples to the workbook, moves progress to CONFIG_GENERATED, saves, refreshes
	 * the controls and adds the results to the project tree. In the JP edition the whole work
	 * folder is added under its parent node. Otherwise each sample file is added as a CELL item
	 * under the workbook data file's node. The message reports both counts and the work folder
	 * path.
	 */
	@Override
	public void samplesCreated(List<DeePMDSample> trainingSamples, List<DeePMDSample> validationSamples) {
		try {
			for(DeePMDSample createdSample : trainingSamples) {
				workbook.addTrainingSample(createdSample);
			}
			
			for(DeePMDSample createdSample : validationSamples) {
				workbook.addValidationSample(createdSample);
			}

			workbook.setProgress(Progress.CONFIG_GENERATED);
			workbook.save();
			
			guiListener.setItemsEnabled(false);
			
			ProjectExplorer pe = ProjectExplorer.getInstance();
			DefaultProjectTreeNode dataNode = pe.getProjectPaths().getNode(workbook.getDataFile());
			// Looked up for both editions but used only in the JP branch.
			DefaultProjectTreeNode workdirNode = pe.getProjectPaths().getNode(workbook.getWorkdir());

			if(WELVITIXPreferences.getEdition() == Edition.JP) { 
				DefaultProjectTreeNode workdirParent = (DefaultProjectTreeNode)workdirNode.getParent();
				pe.addItemsToProject(workdirParent, workbook.getWorkdir(), null, false);
			} else {
				NewProjectItems generatedItems = new NewProjectItems();
				for(DeePMDSample createdSample : trainingSamples) {
					generatedItems.add(new NewProjectItem(createdSample.getLocation(), DocumentType.CELL), true);
				}
				for(DeePMDSample createdSample : validationSamples) {
					generatedItems.add(new NewProjectItem(createdSample.getLocation(), DocumentType.CELL), true);
				}
				pe.addItemsToProject(dataNode, generatedItems, false, true);
			}
		
			String msg = ResourceManager.getMessage("DEEPMD_DLG_GENERATE_INPUT_SUCCESS", new String[] {
					String.valueOf(trainingSamples.size()), String.valueOf(validationSamples.size()),
					workbook.getWorkdir().getPath()});
			JOptionPane.showMessageDialog(parent, msg,
					ResourceManager.getResource("DEEPMD_DLG_RANDOM_PERTURB"), JOptionPane.INFORMATION_MESSAGE);
		} catch(IOException ioe) {
			log.error("Error in generation of perturbated samples", ioe);
			String msg = ResourceManager.getMessage("DEEPMD_DLG_GENERATE_INPUT_ERROR", ioe.getMessage());
			JOptionPane.showMessageDialog(parent, msg,
					ResourceManager.getResource("DEEPMD_DLG_RANDOM_PERTURB"), JOptionPane.ERROR_MESSAGE);
		}
	}

	@Override
	public void trainingDataCreationFailed(Throwable thr) {
		log.error("Error in generation of training data", thr);
		String msg = ResourceManager.getMessage("DEEPMD_DLG_CREATE_TRAINING_ERROR", thr.getMessage());
		JOptionPane.showMessageDialog(parent, msg, title, JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Records the internal location and CONFIG_EXPERIMENTS_CREATED, the exact state that enables
	 * the test run button. An empty ID list still records that progress but shows a different
	 * message.
	 */
	@Override
	public void trainingInternalExperimentsCreated(List<String> procIDs) {
		try {
			workbook.setCalculationLocation(CalculationLocation.INTERNAL);
			workbook.setProgress(Progress.CONFIG_EXPERIMENTS_CREATED);

			workbook.save();
			guiListener.setItemsEnabled(false);

			if(procIDs.size() > 0) {
				String msg = ResourceManager.getMessage("DEEPMD_DLG_CREATE_TRAINING_INT_EXP_READY",
						String.valueOf(procIDs.size()));
				
				JOptionPane.showMessageDialog(parent, msg, title, JOptionPane.INFORMATION_MESSAGE);

			} else {
				String msg = ResourceManager.getResource("DEEPMD_DLG_CREATE_TRAINING_EXP_0");
				JOptionPane.showMessageDialog(parent, msg, title, JOptionPane.INFORMATION_MESSAGE);
			}
		} catch(IOException ioe) {
			String msg = ResourceManager.getMessage("DEEPMD_DLG_SAVE_FAILED", ioe.getMessage());
			JOptionPane.showMessageDialog(parent, msg, title, JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Records the external location and CONFIG_EXTERNAL_DATA_CREATED, saves, refreshes the
	 * controls and shows where the archive was written.
	 */
	@Override
	public void trainingExternalExperimentsCreated(File archive) {
		try {
			workbook.setCalculationLocation(CalculationLocation.EXTERNAL);
			workbook.setProgress(Progress.CONFIG_EXTERNAL_DATA_CREATED);

			workbook.save();
			guiListener.setItemsEnabled(false);
			
			String msg = ResourceManager.getMessage("DEEPMD_DLG_EXPORT_TRAINING_FILE", archive.getAbsolutePath());
			JOptionPane.showMessageDialog(parent, msg, title, JOptionPane.INFORMATION_MESSAGE);
		} catch(IOException ioe) {
			String msg = ResourceManager.getMessage("DEEPMD_DLG_SAVE_FAILED", ioe.getMessage());
			JOptionPane.showMessageDialog(parent, msg, title, JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Records TRAINING_TASK_CREATED, registers the procedure with the procedure table and clears
	 * its silent-calculations request. After the master password check for remote servers, it
	 * connects in RUN_TEST mode, so ConnectionListener.run submits the procedure and closes the
	 * dialog. Without a password the task stays registered but is not submitted.
	 */
	@Override
	public void trainingTaskCreated(CACheProcedure proc) {		
		try {
			workbook.setProgress(Progress.TRAINING_TASK_CREATED);
			workbook.save();
			guiListener.setItemsEnabled(false);
			ProcedureTableModel.getInstance().registerProcedure(proc);
			
			proc.setSpecialRequest(CACheProcedure.SpecialRequest.SILENT_CALCULATIONS, false);
			boolean canConnect = true;
			if(!Util.isLocalAddress(proc.getServer())) {
				if(MasterPassword.getPassword() == null) {
					MasterPassword.collectMasterPassword(this);
				}
				if(MasterPassword.getPassword() == null) {
					canConnect = false;
				}
			}
			
			if(canConnect) {
				ConnectionListener connectionListener = new ConnectionListener(ConnectionListener.UseCase.RUN_TEST, proc,
						serverNameTaskLabel, parallelComboBox);
				SelectServer.retrieveEngineNames(proc.getServer(), null, connectionListener, this, true);		
			}
		} catch(IOException ioe) {
			String msg = ResourceManager.getMessage("DEEPMD_DLG_SAVE_FAILED", ioe.getMessage());
			JOptionPane.showMessageDialog(parent, msg, title, JOptionPane.ERROR_MESSAGE);
		}
	}

	@Override
	public void trainingTaskCreationFailed(ExecutionException ee) {
		guiListener.setItemsEnabled(false);
		String msg = ResourceManager.getMessage("DEEPMD_DLG_CREATE_TRAINING_TASK_FAILED", ee.getCause().getMessage());
		JOptionPane.showMessageDialog(parent, msg, title, JOptionPane.ERROR_MESSAGE);
	}
	
	/**
	 * Saves a non-empty import log into the work folder, adds it to the project under the work
	 * folder (JP edition) or the data file, and opens it. It then counts how many training and
	 * validation samples have an SCF output file beside them. When all of them do,
	 * CONFIG_DATA_CALCULATED is recorded. Otherwise the message shows the imported count and the
	 * found and total counts, for example 7 of 10.
	 */
	@Override
	public void trainingExternalResultsImported(int count, ImportLog importLog) {
		
		if(!importLog.isEmpty()) {
			File location = new File(workbook.getWorkdir(), "import external results.log");
			File parentLocation = WELVITIXPreferences.getEdition() == Edition.JP ?				
					workbook.getWorkdir() : workbook.getDataFile();
	
			try {
				importLog.save(location);
	
				DefaultProjectTreeNode parentNode = ProjectExplorer.getInstance().getProjectPaths().getNode(parentLocation);
				// The log is added to the tree only when the parent node exists in the project,
				// but it is opened either way.
				if (parentNode != null) {
					ProjectExplorer.getInstance().addItemsToProject(parentNode, location, null, true);
				}
				Workspace.getInstance().openFile(location.getAbsolutePath());		
			} catch(IOException ioe) {
				String msg = ResourceManager.getMessage("DEEPMD_DLG_IMPORT_LOG_FAILED", ioe.getMessage());
				JOptionPane.showMessageDialog(parent, msg, title, JOptionPane.ERROR_MESSAGE);
			}
		}
		
		int sampleCount = 0;
		int scfOutCount = 0;
		
		Iterator<DeePMDSample> inputIterator = workbook.getTrainingSamples(false);
		while(inputIterator.hasNext()) {
			sampleCount++;
			File sampleFile = inputIterator.next().getLocation();
			// A sample counts as calculated when the file associated with it through the
			// QE_SCF_OUT suffix exists.
			File scfOutFile = Util.getAssociatedFile(sampleFile, CACheFileType.QE_SCF_OUT.getDotSuffix());
			if(scfOutFile.exists()) {
				scfOutCount++;
			}
		}
		
		Iterator<DeePMDSample> validationIterator = workbook.getValidationSamples(false);
		while(validationIterator.hasNext()) {
			sampleCount++;
			File sampleFile = validationIterator.next().getLocation();
			File scfOutFile = Util.getAssociatedFile(sampleFile, CACheFileType.QE_SCF_OUT.getDotSuffix());
			if(scfOutFile.exists()) {
				scfOutCount++;
			}
			
		}
		
		// With no samples at all, both counts are 0 and this branch runs.
		if(sampleCount == scfOutCount) {
			String msg = ResourceManager.getResource("DEEPMD_DLG_IMPORT_SCF_ALL");
			JOptionPane.showMessageDialog(parent, msg, title, JOptionPane.INFORMATION_MESSAGE);
			workbook.setProgress(Progress.CONFIG_DATA_CALCULATED);
			try {
				workbook.save();
			} catch(IOException ioe) {
				String saveMsg = ResourceManager.getMessage("DEEPMD_DLG_SAVE_FAILED", ioe.getMessage());
				JOptionPane.showMessageDialog(parent, saveMsg, title, JOptionPane.ERROR_MESSAGE);
			}
		} else {
			String msg = ResourceManager.getMessage("DEEPMD_DLG_IMPORT_SCF_SOME", new String[] {
					String.valueOf(count), String.valueOf(scfOutCount), String.valueOf(sampleCount)});
			JOptionPane.showMessageDialog(parent, msg, title, JOptionPane.INFORMATION_MESSAGE);
		}	
		
		guiListener.setItemsEnabled(false);
	}
	
	@Override
	public void trainingExternalResultsImportFailed(ExecutionException ee) {
		guiListener.setItemsEnabled(false);
		String msg = ResourceManager.getMessage("DEEPMD_DLG_IMPORT_EXTERNAL_FAILED", ee.getCause().getMessage());
		
		JOptionPane.showMessageDialog(parent, msg, title, JOptionPane.ERROR_MESSAGE);
	}
	
	@Override
	public void dataSelectionOutput(List<String> output) {
		for(String line : output) {
			selectOutputArea.append(line + "\n");
		}
		
		JScrollBar hScroll = selectOutputScrollPane.getHorizontalScrollBar();
		hScroll.setValue(hScroll.getMinimum());
	}
	
	/**
	 * On exit code 0, the script must have left both structural analysis images in the work
	 * folder. They are shown in DataSelectionAcceptanceDialog, and on acceptance acceptSelection
	 * starts applying the selection. Missing images, or a non-zero or missing code, produce a
	 * message instead.
	 */
	@Override
	public void dataSelectionFinished(Integer exitCode) {
		if(exitCode != null && exitCode == 0) {
			File beforeFile = new File(workbook.getWorkdir(), "structural_analysis_before.png");
			File afterFile = new File(workbook.getWorkdir(), "structural_analysis_after.png");
			
			if(beforeFile.exists() && afterFile.exists()) {
				DataSelectionAcceptanceDialog acceptanceDialog = 
						new DataSelectionAcceptanceDialog(this, beforeFile, afterFile);
				acceptanceDialog.setVisible(true);
				
				if(acceptanceDialog.isAccepted()) {
					acceptSelection();
				}
			} else {
				String message = ResourceManager.getMessage("DEEPMD_DLG_SELECT_MISSING_IMAGE", 
						new String[] {"structural_analysis_before.png", "structural_analysis_after.png"});
				JOptionPane.showMessageDialog(parent, message, title, JOptionPane.ERROR_MESSAGE);
			}
		} else {
			String codeString = exitCode == null ? 
					ResourceManager.getString("DEEPMD_DLG_EXIT_CODE_MISSING") : exitCode.toString();
			String msg = ResourceManager.getMessage("DEEPMD_DLG_SELECT_EXIT_CODE", codeString);
			JOptionPane.showMessageDialog(parent, msg, title, JOptionPane.WARNING_MESSAGE);
		}
		guiListener.setItemsEnabled(false);
	}
	
	@Override
	public void dataSelectionFailed(Throwable thr) {
		guiListener.setItemsEnabled(false);
		String msg = ResourceManager.getMessage("DEEPMD_DLG_SELECT_EXEC_ERROR", thr.getMessage());
		JOptionPane.showMessageDialog(parent, msg, title, JOptionPane.ERROR_MESSAGE);
	}
	
	/**
	 * Checks only that the path preference is non-blank. The file itself is not checked. A blank
	 * path shows a message and returns false.
	 */
	private boolean isPythonReady() {
		String pythonPath = WELVITIXPreferences.getDeePMDPythonPath();
		boolean pythonReady = pythonPath != null && pythonPath.trim().length() > 0;
		if(!pythonReady) {
			String message = ResourceManager.getString("DEEPMD_DLG_PYTHON_NOT_SET");
			JOptionPane.showMessageDialog(this, message, ResourceManager.getResource("DEEPMD_DLG_TITLE"),
					JOptionPane.INFORMATION_MESSAGE);
		}
		return pythonReady;
	}

	/**
	 * Walks the per-row statuses. DISCARDED rows are discarded from the workbook, and rows
	 * selected for calculation or already calculated are counted. Other statuses are ignored. Then
	 * CONFIG_SELECTED is recorded and saved, and the three counts are reported in the order
	 * calculated, selected, discarded.
	 */
	@Override
	public void selectionAcceptanceFinished(Map<Integer, Status> status) {
		try {
			int discardedCount = 0;
			int selectedCount = 0;
			int calculatedCount = 0;

			for(Integer rowID : status.keySet()) {
				Status sampleStatus = status.get(rowID);
				if(sampleStatus == Status.DISCARDED) {
					workbook.discardSample(rowID);
					discardedCount++;
				} else if(sampleStatus == Status.SELECTED_FOR_CALCULATION) {
					selectedCount++;
				} else if(sampleStatus == Status.CALCULATED) {
					calculatedCount++;
				}
			}
			workbook.setProgress(Progress.CONFIG_SELECTED);
			workbook.save();

			String[] values = {String.valueOf(calculatedCount), String.valueOf(selectedCount), String.valueOf(discardedCount)};
			
			String msg = ResourceManager.getMessage("DEEPMD_DLG_SELECTION_ACCEPTED", values);
			JOptionPane.showMessageDialog(parent, msg, title, JOptionPane.INFORMATION_MESSAGE);
		} catch(IOException ioe) {
			log.error("Failed to accept the selection", ioe);
			String msg = ResourceManager.getMessage("DEEPMD_DLG_SELECTION_ACCEPT_FAILED", ioe.getMessage());
			JOptionPane.showMessageDialog(parent, msg, title, JOptionPane.ERROR_MESSAGE);
		}
		guiListener.setItemsEnabled(false);		
	}

	@Override
	public void selectionAcceptanceFailed(Throwable thr) {
		guiListener.setItemsEnabled(false);
		String msg = ResourceManager.getMessage("DEEPMD_DLG_ACCEPT_EXEC_ERROR", thr.getMessage());
		JOptionPane.showMessageDialog(parent, msg, title, JOptionPane.ERROR_MESSAGE);
	}

	@Override
	public void dataVerificationOutput(List<String> output) {
		for(String line : output) {
			verifyOutputArea.append(line + "\n");
		}
		
		JScrollBar hScroll = verifyOutputScrollPane.getHorizontalScrollBar();
		hScroll.setValue(hScroll.getMinimum());
	}

	/**
	 * Only a missing code or a code above 1 warns. Codes of 1 or less show nothing. Verification
	 * never changes the workbook progress.
	 */
	@Override
	public void dataVerificationFinished(Integer exitCode) {
		if(exitCode == null || exitCode > 1) {
			String codeString = exitCode == null ? 
					ResourceManager.getString("DEEPMD_DLG_EXIT_CODE_MISSING") : exitCode.toString();
			String msg = ResourceManager.getMessage("DEEPMD_DLG_VERIFY_EXIT_CODE", codeString);
			JOptionPane.showMessageDialog(parent, msg, title, JOptionPane.WARNING_MESSAGE);
		}
		guiListener.setItemsEnabled(false);
	}

	@Override
	public void dataVerificationFailed(Throwable thr) {
		guiListener.setItemsEnabled(false);
		String msg = ResourceManager.getMessage("DEEPMD_DLG_VERIFY_EXEC_ERROR", thr.getMessage());
		JOptionPane.showMessageDialog(parent, msg, title, JOptionPane.ERROR_MESSAGE);
	}
}
