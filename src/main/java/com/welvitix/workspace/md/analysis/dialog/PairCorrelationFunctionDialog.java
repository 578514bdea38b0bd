/*
 * Lets the user set up and launch a pair correlation function analysis over a range of frames of a
 * map's trajectory, in either a crystalline or a molecular scope. The start and end sliders and
 * their text fields stay linked through sliderStateChanged, and the frame interval, periodicity
 * and radial settings come from a secondary "more" dialog. In molecular scope, two preview
 * displays each pair with a molecule combo box and an atom combo box, and the selections decide
 * whether the settings are valid. Execute builds settings, runs the analyzer on an AnalysisWorker
 * while this dialog is hidden, then adds the result files to the project and opens the first
 * result. Submit hands a PairFunc analyzer to the SubmitButton instead.
 */
package com.welvitix.workspace.md.analysis.dialog;

import com.commonplatform.dataio.WELVITIXMap;
import com.commonplatform.framework.ui.AWTExceptionHandler;
import com.commonplatform.visualization.ChemicalSamplePreviewDisplay;
import com.commonplatform.visualization.GLDisplay;
import com.jogamp.opengl.GLCapabilities;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.PrintfFormat;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.IMap;
import com.welvitix.chemicalsample.MapIndependentVariable;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.Supergroups;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.jfreeproxy.AnalysisXYResult;
import com.welvitix.workspace.AnalysisXYResultDocument;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.md.ResourceManager;
import com.welvitix.workspace.md.analysis.IAnalyzerXY;
import com.welvitix.workspace.md.analysis.Method;
import com.welvitix.workspace.md.analysis.PairFunc;
import com.welvitix.workspace.md.analysis.PairFuncMol;
import com.welvitix.workspace.md.analysis.PairFuncMolSettings;
import com.welvitix.workspace.md.analysis.PairFuncSettings;
import com.welvitix.workspace.md.dialog.PreviewAtom;
import com.welvitix.workspace.md.dialog.PreviewMolecule;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.swingworker.SwingWorker;

/**
 * GUI class for controlling pair correlation function analyses.
 */
public class PairCorrelationFunctionDialog extends JDialog {
	private static final long serialVersionUID = 5518014818002016965L;

	/**
	 * Chooses both the layout built in initGUI and the analyzer class; MOLECULAR adds the preview
	 * panel and requires an atom chosen on each side before executing.
	 */
	public static enum Scope {
		CRYSTALLINE, MOLECULAR
	}
	
	/**
	 * Drives setButtonsEnabled: EXECUTED disables every button while a worker runs, and only
	 * SETTINGS_VALID enables execute and submit.
	 */
	private static enum State {
		SETTINGS_INVALID, SETTINGS_VALID, EXECUTED
	}

	private static final String TITLE_STRING = 
		ResourceManager.getString("ANA_COND_PCF");

	/**
	 * Supplies the frame count, time variable, time step, cutoff distance, chemical sample and
	 * source file used throughout the dialog.
	 */
	private IMap map;
	private Scope scope;
	/**
	 * Count of output frames, used as the upper bound of both sliders; it excludes the initial
	 * configuration when the map has one.
	 */
	private int numberOfFrames;
	/**
	 * Shared formatter for every time value shown, using four significant digits.
	 */
	private PrintfFormat prettyFmt = new PrintfFormat("%.4g");
	/**
	 * Created in the constructor after initGUI, so it is still null while the GUI is built; it
	 * holds the interval, periodicity, maximum radius and radial step read by buildSettings.
	 */
	private PairCorrelationFunctionMoreDialog moreDialog;
	/**
	 * When true, execute and submit stay disabled regardless of the settings state.
	 */
	private boolean readOnly;

	private JPanel simulationPanel;
	private JPanel outputLengthPanel;
	private JLabel outputLengthStatLabel;
	private JLabel outputLengthLabel;
	private JPanel outputTimePanel;
	private JLabel outputTimeStatLabel;
	private JLabel outputTimeLabel;
	private JPanel startTimePanel;
	private JLabel startTimeStatLabel;
	private JSlider startTimeSlider;
	private JTextField startTimeTextField;
	private JLabel startTimeLabel;
	private JPanel startTimeLabelPanel;
	private JPanel endTimePanel;
	private JLabel endTimeStatLabel;
	private JSlider endTimeSlider;
	private JTextField endTimeTextField;
	private JLabel endTimeLabel;
	private JPanel endTimeLabelPanel;
	private JPanel buttonPanel;
	private JButton closeButton;
	private JButton moreButton;
	private JButton executeButton;
	private SubmitButton submitButton;

	/**
	 * Two previews, left at index 0 and right at index 1; the same index selects the matching
	 * entry in moleculeLists and atomLists. Only created in molecular scope.
	 */
	private ChemicalSamplePreviewDisplay[] display;
	/**
	 * One molecule chooser per side, built only in molecular scope, so these lists stay null for
	 * CRYSTALLINE.
	 */
	private ArrayList<JComboBox<PreviewMolecule>> moleculeLists;
	/**
	 * One atom chooser per side, refilled whenever the molecule on that side changes.
	 */
	private ArrayList<JComboBox<PreviewAtom>> atomLists;

	/**
	 * Constructs a new <code>PairCorrelationFunctionDialog</code>.
	 * 
	 * @param frame  a frame that will control the dialog location. May be
	 * <code>null</code>.
	 * @param map  the map associated with the dialog.
	 */
	public PairCorrelationFunctionDialog(JFrame frame, IMap map, Scope scope, boolean readOnly) {
		super(frame);
		this.map = map;
		this.scope = scope;
		this.readOnly = readOnly;
		this.numberOfFrames = map.getNumberOfFrames();

		// If the map has an initial config, then this is not an output frame
		if(map.isInitialConfigPresent()) {
			// For example, a map with 101 frames including the initial configuration gives 100, so
			// the start slider spans 1 to 100 and the end slider 2 to 100.
			numberOfFrames--;
		}
		
		// The GUI must exist before sliderStateChanged runs; passing null skips the clamping
		// branches and only fills the text fields and time labels from the sliders' initial
		// values.
		initGUI();
		sliderStateChanged(null);  //updates the time fields
		// Built after the sliders so the initial interval range is the full selected span, for
		// example 100 - 1 = 99.
		moreDialog = new PairCorrelationFunctionMoreDialog(this,
				this.endTimeSlider.getValue() - this.startTimeSlider.getValue(),
				map.getCutOffDistance());
		// The buttons are enabled only now, after moreDialog exists; in molecular scope no atoms
		// are selected yet, so execute starts disabled.
		setButtonsEnabled(isSettingsValid());
		if(frame != null) {
			setLocationRelativeTo(frame);
		}
	}
	
	/**
	 * Sets the specified settings for this dialog.
	 * 
	 * @param  settings  the analysis settings.
	 */
	public void setSettings(PairFuncSettings settings) {
		// Setting the start first can push the end slider up through sliderStateChanged; the end
		// is then set to its own value, and the interval range is refreshed before the rest of the
		// settings are handed to the more dialog.
		startTimeSlider.setValue(settings.getStartStep());
		endTimeSlider.setValue(settings.getEndStep());
		this.moreDialog.adjustIntervalRange(
				this.endTimeSlider.getValue() - this.startTimeSlider.getValue());
		this.moreDialog.setSettings(settings);
	}

	/**
	 * Builds every panel and button and adds them to the content pane in an arrangement that
	 * depends on scope; ends with pack so the dialog takes its preferred size.
	 */
	private void initGUI() {
		// Get all the strings
		String closeString =
			ResourceManager.getString("CLOSE_BUTTON");
		String moreString =
			ResourceManager.getString("ANA_COND_MORE") + "...";
		String executeString =
			ResourceManager.getString("ANA_COND_EXECUTE");

		String simulationString =
			ResourceManager.getString("ANA_COND_SIMULATION");
		String outputLengthString =
			ResourceManager.getString("ANA_COND_OUT_LEN") + ":";
		String timeStepString =
			ResourceManager.getString("ANA_COND_TIME_STEP") + ":";
		String startTimeString =
			ResourceManager.getString("ANA_COND_START_TIME");
		String startTimeValueString =
			ResourceManager.getString("ANA_COND_START_TIME_VALUE") + ":";
		String endTimeString =
			ResourceManager.getString("ANA_COND_END_TIME");
		String endTimeValueString =
			ResourceManager.getString("ANA_COND_END_TIME_VALUE") + ":";

		// Content pane for this dialog
		setTitle(TITLE_STRING);
		// Modal, so the owner frame is blocked while this dialog is shown.
		setModal(true);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		getContentPane().setLayout(new GridBagLayout());

		// Create a panel for the simulation settings
		GridBagLayout simulationPanelLayout = new GridBagLayout();
		simulationPanelLayout.rowWeights = new double[] {0.1, 0.1};
		simulationPanelLayout.columnWeights = new double[] {0.1};
		simulationPanel = new JPanel(simulationPanelLayout);
		simulationPanel.setBorder(
				BorderFactory.createTitledBorder(simulationString));

		outputLengthPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		outputLengthStatLabel = new JLabel(outputLengthString);
		outputLengthPanel.add(outputLengthStatLabel);
		outputLengthLabel = new JLabel();
		String outputLengthText = "???";
		if(map != null) {
			outputLengthText = String.valueOf(numberOfFrames);
		}
		outputLengthLabel.setText(outputLengthText);
		outputLengthPanel.add(outputLengthLabel);
		outputTimePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		outputTimeStatLabel = new JLabel(timeStepString);
		outputTimePanel.add(outputTimeStatLabel);
		outputTimeLabel = new JLabel();
		String outputTimeText = "???";
		if(map != null) {
			// The product of time step and output interval is scaled by 1.0e15 before formatting
			// for display.
			outputTimeText = prettyFmt.sprintf(map.getTimeStep() *
					map.getStepIntervalForOutput() * 1.0e15);
		}
		outputTimeLabel.setText(outputTimeText);
		outputTimePanel.add(outputTimeLabel);
		GridBagConstraints simulationPanelConstraints = 
			new GridBagConstraints();
		simulationPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
		simulationPanelConstraints.gridx = 0;
		simulationPanelConstraints.gridy = GridBagConstraints.RELATIVE;
		simulationPanel.add(outputLengthPanel, simulationPanelConstraints);
		simulationPanel.add(outputTimePanel, simulationPanelConstraints);
		
		// Create a panel with components allowing the user to set the starting
		// time
		GridBagLayout startTimePanelLayout = new GridBagLayout();
		startTimePanelLayout.rowWeights = new double[] {0.1, 0.1};
		startTimePanelLayout.columnWeights = new double[] {0.99, 0.01};
		startTimePanel = new JPanel(startTimePanelLayout);
		startTimePanel.setBorder(BorderFactory.createTitledBorder(startTimeString));
		
		startTimeSlider = new JSlider();  //shows position in trajectory, selects starting frame
		startTimeSlider.setValueIsAdjusting(true);
		// Start frames are counted from 1, while the end slider starts at 2, so at least one frame
		// separates the defaults.
		startTimeSlider.setMinimum(1);
		startTimeSlider.setValue(1);
		if(map != null) {
			startTimeSlider.setMaximum(numberOfFrames);
		}
		startTimeSlider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				sliderStateChanged(evt);
			}
		});
		startTimeTextField = new JTextField();  //shows frame # of trajectory
		startTimeTextField.setText(String.valueOf(startTimeSlider.getValue()));
		startTimeTextField.setColumns(6);
		startTimeTextField.setEnabled(true);
		startTimeTextField.setEditable(true);
		// On focus loss the typed frame is applied only if it parses and lies within the slider's
		// range; otherwise the slider is left unchanged and the typed text stays until the next
		// slider update rewrites it. Skipping an equal value avoids firing a redundant change
		// event.
		startTimeTextField.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {}
			public void focusLost(FocusEvent e) {
				try {
					int value = Integer.parseInt(startTimeTextField.getText());
					if(value >= startTimeSlider.getMinimum() &&
							value <= startTimeSlider.getMaximum() &&
							value != startTimeSlider.getValue()) {
						startTimeSlider.setValue(value);
					}
				} catch(NumberFormatException nfe) {}
			}
		});
		// Pressing Enter applies the same parse-and-range rule as losing focus.
		startTimeTextField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					int value = Integer.parseInt(startTimeTextField.getText());
					if(value >= startTimeSlider.getMinimum() &&
							value <= startTimeSlider.getMaximum() &&
							value != startTimeSlider.getValue()) {
						startTimeSlider.setValue(value);
					}
				} catch(NumberFormatException nfe) {}
			}
		});
		
		startTimeLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		startTimeStatLabel = new JLabel(startTimeValueString);
		startTimeLabelPanel.add(startTimeStatLabel);
		startTimeLabel = new JLabel("1");
		startTimeLabelPanel.add(startTimeLabel);
		GridBagConstraints startTimePanelConstraints = new GridBagConstraints();
		startTimePanelConstraints.gridx = 0;
		startTimePanelConstraints.gridy = 0;
		startTimePanelConstraints.fill = GridBagConstraints.HORIZONTAL;
		startTimePanel.add(startTimeSlider, startTimePanelConstraints);
		startTimePanelConstraints.gridx = 1;
		startTimePanelConstraints.gridy = 0;
		startTimePanelConstraints.fill = GridBagConstraints.NONE;
		startTimePanel.add(startTimeTextField, startTimePanelConstraints);
		startTimePanelConstraints.gridx = 0;
		startTimePanelConstraints.gridy = 1;
		startTimePanelConstraints.fill = GridBagConstraints.HORIZONTAL;
		startTimePanelConstraints.gridwidth = 2;
		startTimePanel.add(startTimeLabelPanel, startTimePanelConstraints);

		// Create a panel with components allowing the user to set the ending
		// time
		GridBagLayout endTimePanelLayout = new GridBagLayout();
		endTimePanelLayout.columnWeights = new double[] {0.99, 0.01};
		endTimePanelLayout.rowWeights = new double[] {0.1, 0.1};
		endTimePanel = new JPanel(endTimePanelLayout);
		endTimePanel.setBorder(BorderFactory.createTitledBorder(
				null, endTimeString, TitledBorder.LEADING, TitledBorder.DEFAULT_POSITION));
		endTimeSlider = new JSlider();
		endTimeSlider.setMinimum(2);
		endTimeSlider.setValue(2);
		if(map != null) {
			endTimeSlider.setMaximum(numberOfFrames);
			// The end defaults to the last output frame, so the initial range covers the whole
			// trajectory.
			endTimeSlider.setValue(numberOfFrames);
		}
		// The change listeners here do not check the adjusting flag, so every slider movement
		// updates the fields and labels at once.
		endTimeSlider.setValueIsAdjusting(true);
		endTimeSlider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				sliderStateChanged(evt);
			}
		});
		endTimeTextField = new JTextField();
		endTimeTextField.setText(String.valueOf(endTimeSlider.getValue()));
		endTimeTextField.setColumns(6);
		endTimeTextField.setEditable(true);
		endTimeTextField.setEnabled(true);
		endTimeTextField.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {}
			public void focusLost(FocusEvent e) {
				try {
					int value = Integer.parseInt(endTimeTextField.getText());
					if(value >= endTimeSlider.getMinimum() &&
							value <= endTimeSlider.getMaximum() &&
							value != endTimeSlider.getValue()) {
						endTimeSlider.setValue(value);
					}
				} catch(NumberFormatException nfe) {}
			}
		});
		endTimeTextField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					int value = Integer.parseInt(endTimeTextField.getText());
					if(value >= endTimeSlider.getMinimum() &&
							value <= endTimeSlider.getMaximum() &&
							value != endTimeSlider.getValue()) {
						endTimeSlider.setValue(value);
					}
				} catch(NumberFormatException nfe) {}
			}
		});
		endTimeLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		endTimeStatLabel = new JLabel(endTimeValueString);
		endTimeLabelPanel.add(endTimeStatLabel);
		endTimeLabel = new JLabel("2");
		endTimeLabelPanel.add(endTimeLabel);
		GridBagConstraints endTimePanelConstraints = new GridBagConstraints();
		endTimePanelConstraints.gridx = 0;
		endTimePanelConstraints.gridy = 0;
		endTimePanelConstraints.fill = GridBagConstraints.HORIZONTAL;
		endTimePanel.add(endTimeSlider, endTimePanelConstraints);
		endTimePanelConstraints.gridx = 1;
		endTimePanelConstraints.gridy = 0;
		endTimePanelConstraints.fill = GridBagConstraints.NONE;
		endTimePanel.add(endTimeTextField, endTimePanelConstraints);
		endTimePanelConstraints.gridx = 0;
		endTimePanelConstraints.gridy = 1;
		endTimePanelConstraints.fill = GridBagConstraints.HORIZONTAL;
		endTimePanelConstraints.gridwidth = 2;
		endTimePanel.add(endTimeLabelPanel, endTimePanelConstraints);
		
		// Create all the buttons for this dialog.
		buttonPanel = new JPanel();
		// Four rows with five-pixel gaps hold the close, more, execute and submit buttons in that
		// order.
		JPanel buttons = new JPanel(new GridLayout(4, 1, 5, 5));

		// Close button
		closeButton = new JButton();
		closeButton.setText(closeString);
		// Hides and disposes this dialog and also disposes the more dialog, which is owned by this
		// one.
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				setVisible(false);
				PairCorrelationFunctionDialog.this.dispose();
				PairCorrelationFunctionDialog.this.moreDialog.dispose();
			}
		});
		buttons.add(closeButton);

		// More button
		moreButton = new JButton();
		moreButton.setText(moreString);
		// The interval range is refreshed to the current span between the sliders before the more
		// dialog is shown, since the sliders may have moved since it was last opened.
		moreButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				PairCorrelationFunctionDialog.this.moreDialog.adjustIntervalRange(
						endTimeSlider.getValue() - startTimeSlider.getValue());
				PairCorrelationFunctionDialog.this.moreDialog.setVisible(true);
			}
		});
		buttons.add(moreButton);

		// Execution button
		executeButton = new JButton();
		executeButton.setText(executeString);
		// Initial state only; setButtonsEnabled overrides it once settings validity is known.
		executeButton.setEnabled(!readOnly);
		executeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				executeButtonActionPerformed(evt);
			}
		});
		buttons.add(executeButton);
		
		// Submit button
		submitButton = new SubmitButton();
		// Submitting is offered only for a WELVITIXMap and only when the dialog is not read-only.
		submitButton.setEnabled(!readOnly && map instanceof WELVITIXMap);
		// Builds the settings and a PairFunc analyzer, submits them with the map's source file and
		// disposes the dialog; any exception leaves the dialog open and is reported through
		// AWTExceptionHandler with a localized lead message.
		submitButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					PairFuncSettings settings = buildSettings();
					PairFunc analyzer = new PairFunc(map, settings);
					Method method;
					method = Method.PAR_RIN;
					submitButton.submitProcedure(method, map.getSourceFile(), analyzer);
					PairCorrelationFunctionDialog.this.dispose();

				} catch(Exception exc) {
					String messageLead = ResourceManager.getString("ANA_COND_CREATE_EXP_FAILED");
					new AWTExceptionHandler().handle(PairCorrelationFunctionDialog.this, exc, messageLead);
				}
			}
		});
		buttons.add(submitButton);

		buttonPanel.add(buttons);

		// Add all the parts to the dialog
		if(scope == Scope.MOLECULAR) {
			JPanel molPanel = buildMolecularPanel();
			getContentPane().add(molPanel,
					new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
							GridBagConstraints.CENTER, GridBagConstraints.BOTH,
							new Insets(5, 5, 5, 5), 0, 0));
			getContentPane().add(simulationPanel,
					new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
							new Insets(5, 5, 5, 5), 0, 0));
			getContentPane().add(startTimePanel,
					new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
							new Insets(5, 5, 5, 5), 0, 0));
			getContentPane().add(endTimePanel,
					new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
							new Insets(5, 5, 5, 5), 0, 0));
			getContentPane().add(buttonPanel,
					new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
							GridBagConstraints.FIRST_LINE_END, GridBagConstraints.NONE,
							new Insets(5, 5, 5, 5), 0, 0));

		}

		// Crystalline layout: the simulation, start and end panels stack in column 0, sharing
		// vertical space equally, with the buttons anchored top-right in column 1.
		if(scope == Scope.CRYSTALLINE) {
			GridBagConstraints mainConstraints = new GridBagConstraints();
			mainConstraints.insets = new Insets(5, 5, 5, 5);
			mainConstraints.weightx = 1;
			mainConstraints.weighty = 0.1;
			mainConstraints.fill = GridBagConstraints.BOTH;
			mainConstraints.gridx = 0;
			mainConstraints.gridy = 0;
			getContentPane().add(simulationPanel, mainConstraints);
			mainConstraints.gridy = 1;
			getContentPane().add(startTimePanel, mainConstraints);
			mainConstraints.gridy = 2;
			getContentPane().add(endTimePanel, mainConstraints);

			mainConstraints.anchor = GridBagConstraints.FIRST_LINE_END;
			mainConstraints.fill = GridBagConstraints.NONE;
			mainConstraints.gridx = 1;
			mainConstraints.gridy = 0;
			mainConstraints.weightx = 0;
			mainConstraints.weighty = 0;
			getContentPane().add(buttonPanel, mainConstraints);

		} else if(scope == Scope.MOLECULAR) {

		}
		pack();
	}

	/**
	 * Lays out two side-by-side columns, each with a 200 by 200 preview canvas, a molecule chooser
	 * and an atom chooser, with a label above each chooser.
	 */
	private JPanel buildMolecularPanel() {
		JPanel molPanel = new JPanel(new GridBagLayout());
		display = new ChemicalSamplePreviewDisplay[2];
		GLCapabilities glCapabilities = GLDisplay.getGLCapabilities();
		
		// The displays must exist before the combo boxes are built, because every PreviewMolecule
		// in a model is bound to display[index].
		display[0] = new ChemicalSamplePreviewDisplay(null, null, glCapabilities);
		display[0].getGLCanvas().setPreferredSize(new Dimension(200, 200));
		display[1] = new ChemicalSamplePreviewDisplay(null, null, glCapabilities);
		display[1].getGLCanvas().setPreferredSize(new Dimension(200, 200));

		moleculeLists = new ArrayList<JComboBox<PreviewMolecule>>();
		moleculeLists.add(buildMoleculeComboBox(0));
		moleculeLists.add(buildMoleculeComboBox(1));
		
		atomLists = new ArrayList<JComboBox<PreviewAtom>>();
		atomLists.add(buildAtomComboBox(0));
		atomLists.add(buildAtomComboBox(1));
		
		molPanel.add(display[0].getGLCanvas(),
				new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(5, 5, 5, 5), 0, 0));
		
		molPanel.add(display[1].getGLCanvas(),
				new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(5, 5, 5, 5), 0, 0));

		molPanel.add(new JLabel(ResourceManager.getString("PCF_MOL_MOLECULES")),
				new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
						GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
						new Insets(5, 5, 0, 5), 0, 0));

		molPanel.add(new JLabel(ResourceManager.getString("PCF_MOL_MOLECULES")),
				new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
						GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
						new Insets(5, 5, 0, 5), 0, 0));

		molPanel.add(moleculeLists.get(0),
				new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						new Insets(0, 5, 5, 5), 0, 0));

		molPanel.add(moleculeLists.get(1),
				new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						new Insets(0, 5, 5, 5), 0, 0));

		molPanel.add(new JLabel(ResourceManager.getString("PCF_MOL_ATOMS")),
				new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
						GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
						new Insets(5, 5, 0, 5), 0, 0));

		molPanel.add(new JLabel(ResourceManager.getString("PCF_MOL_ATOMS")),
				new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
						GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
						new Insets(5, 5, 0, 5), 0, 0));

		molPanel.add(atomLists.get(0),
				new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						new Insets(0, 5, 5, 5), 0, 0));

		molPanel.add(atomLists.get(1),
				new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						new Insets(0, 5, 5, 5), 0, 0));

		return molPanel;
	}

	/**
	 * The index ties this combo box to its display and atom list, so a selection here refreshes
	 * only that side.
	 */
	private JComboBox<PreviewMolecule> buildMoleculeComboBox(final int index) {
		JComboBox<PreviewMolecule> moleculeComboBox = new JComboBox<PreviewMolecule>();
		moleculeComboBox.setModel(getMoleculeComboBoxModel(index));
		// Cleared so that no molecule is preselected; the listener is added afterwards, so
		// clearing fires no selection handling.
		moleculeComboBox.setSelectedItem(null);
		moleculeComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				moleculeSelectionChanged(index);
			}
		});
		return moleculeComboBox;
	}
	
	/**
	 * One entry per supergroup of the map's chemical sample, in the order returned sorted by atom
	 * type ID, each tagged with its position i and bound to this side's display.
	 */
	private ComboBoxModel<PreviewMolecule> getMoleculeComboBoxModel(int index) {
		DefaultComboBoxModel<PreviewMolecule> moleculeComboBoxModel =
			new DefaultComboBoxModel<PreviewMolecule>();
		ChemicalSample chemSample = this.map.getChemicalSample();
		Supergroups sgTable = chemSample.getSupergroups();
		PartRef sgRefs[] = sgTable.getAllSupergroupsSortedByAtomTypeID();
		for(int i=0; i<sgRefs.length; i++) {
			moleculeComboBoxModel.addElement(new PreviewMolecule(this.display[index],
					chemSample, sgRefs[i], i, PreviewMolecule.FormulaStyle.REGULAR));
		}

		return moleculeComboBoxModel;
	}

	/**
	 * Shows the chosen molecule in its display, rebuilds the atom list from that molecule's
	 * visible atoms and then rechecks validity; a null selection, as after clearing, does nothing.
	 */
	private void moleculeSelectionChanged(int index) {
		PreviewMolecule selectedMolecule =
			(PreviewMolecule) moleculeLists.get(index).getSelectedItem();

		if(selectedMolecule == null) {
			return;
		}

		//select the entire molecule
		selectedMolecule.getPreviewSample().selectAll();
		display[index].setChemicalSample(
				selectedMolecule.getPreviewSample(), true);

		@SuppressWarnings("unchecked")
		DefaultComboBoxModel<PreviewAtom> atomsListModel =
			(DefaultComboBoxModel<PreviewAtom>) atomLists.get(index).getModel();
		// Old atoms are removed first so atoms of a previously chosen molecule cannot remain
		// selectable.
		atomsListModel.removeAllElements();
		Atoms previewAtoms = selectedMolecule.getPreviewSample().getAtomsTable();
		List<PreviewAtom> listItems = new ArrayList<>();
		// Atoms that the preview molecule reports as not visible are left out of the list.
		for(int i=0; i<previewAtoms.size(); i++) {
			if(!selectedMolecule.isVisible(previewAtoms.getPartRef(i)))
				continue;
			listItems.add(new PreviewAtom(selectedMolecule.getPreviewSample(), previewAtoms.getPartRef(i)));
		}
		//sort the list items
		Collections.sort(listItems);
		for(PreviewAtom listItem : listItems){
			atomsListModel.addElement(listItem);
		}
		//set first atom from list if length == 1;
		if(listItems.size()==1){
			atomLists.get(index).setSelectedIndex(0);
		}

		// Validity is rechecked because changing molecules can clear or change the atom selected
		// on this side.
		setButtonsEnabled(isSettingsValid());
	}

	/**
	 * Starts with an empty model; moleculeSelectionChanged fills it once a molecule is chosen on
	 * the same side.
	 */
	private JComboBox<PreviewAtom> buildAtomComboBox(final int index) {
		JComboBox<PreviewAtom> atomsComboBox = new JComboBox<PreviewAtom>();
		atomsComboBox.setModel(new DefaultComboBoxModel<PreviewAtom>());
		atomsComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				atomSelectionChanged(index);
			}
		});
		return atomsComboBox;
	}

	/**
	 * Highlights the chosen atom in this side's preview and rechecks validity; does nothing until
	 * both a molecule and an atom are selected.
	 */
	private void atomSelectionChanged(int index) {
		PreviewMolecule selectedMolecule = (PreviewMolecule) moleculeLists.get(index).getSelectedItem();
		PreviewAtom selectedAtom = (PreviewAtom) atomLists.get(index).getSelectedItem();

		if(selectedMolecule == null || selectedAtom == null) {
			return;
		}

		// The user selection is cleared before selecting the new atom so only one atom stays
		// highlighted, and the cache flag makes the display rebuild its vertices on the repaint.
		selectedMolecule.getPreviewSample().clearAllSelectionFlag(SelFlag.USELECT);
		PartRef[] selectedAtomRefs = new PartRef[] {selectedAtom.getAtomRef()};
		selectedMolecule.getPreviewSample().selectPartRefs(selectedAtomRefs);
		selectedMolecule.getPreviewSample().setNeedsNewVerticesAndVisibleCaches(true);
		display[index].repaint();

		setButtonsEnabled(isSettingsValid());
	}

	/**
	 * Keeps the start frame not above the end frame and refreshes both text fields and time
	 * labels. Moving the start past the end drags the end along, and moving the end below the
	 * start drags the start along; for example start 40 with end 30 sets end to 40. That nested
	 * setValue fires this method again, where the order now holds and only the labels are
	 * refreshed.
	 */
	private void sliderStateChanged(ChangeEvent evt) {
		if(this.map == null) {
			return;
		}
		if(evt != null && evt.getSource() == startTimeSlider &&
				startTimeSlider.getValue() > endTimeSlider.getValue()) {
			this.endTimeSlider.setValue(startTimeSlider.getValue());
		}
		if(evt != null && evt.getSource() == endTimeSlider &&
				endTimeSlider.getValue() < startTimeSlider.getValue()) {
			this.startTimeSlider.setValue(endTimeSlider.getValue());
		}

		// Frame numbers are turned into times by the map's time variable before formatting.
		MapIndependentVariable timeVar = this.map.getTimeVariable();
		int startFrame = startTimeSlider.getValue();
		this.startTimeTextField.setText(String.valueOf(startFrame));
		double startTime = timeVar.getValueOfTick(startFrame);
		this.startTimeLabel.setText(prettyFmt.sprintf(startTime));
		int endFrame = endTimeSlider.getValue();
		this.endTimeTextField.setText(String.valueOf(endFrame));
		double endTime = timeVar.getValueOfTick(endFrame);
		this.endTimeLabel.setText(prettyFmt.sprintf(endTime));
	}

	/**
	 * Runs the analysis in the background: builds settings, picks PairFunc for crystalline scope
	 * or PairFuncMol otherwise, hides the dialog and locks the buttons until the worker finishes.
	 */
	private void executeButtonActionPerformed(ActionEvent evt) {
		PairFuncSettings settings = buildSettings();

		IAnalyzerXY analyzer;
		if(this.scope == Scope.CRYSTALLINE) {
			analyzer = new PairFunc(map, settings);
		} else {
			// In molecular scope buildSettings returns a PairFuncMolSettings, so this cast matches
			// the object it built.
			analyzer = new PairFuncMol(map, (PairFuncMolSettings)settings);
		}
		// Kept in a final local so the listener can read the analyzer's results once the worker is
		// done.
		final IAnalyzerXY finalAnalyzer = analyzer;
		final AnalysisWorker worker = new AnalysisWorker(analyzer, this.map,
				PairCorrelationFunctionDialog.this);
		worker.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				// Only the DONE transition is handled; the buttons are unlocked whether the run
				// succeeded or not.
				if(evt.getNewValue() == SwingWorker.StateValue.DONE) {
					setButtonsEnabled(isSettingsValid());
					// A cancelled or failed run adds nothing to the project and opens no document.
					if(worker.wasCancelled() || worker.wasError()) {
						return;
					}
					// Add the results to the file list
					addResultsToProjectExplorer(
							PairCorrelationFunctionDialog.this.map.getSourceFile().
							getAbsolutePath(), worker.getResultsFiles());
					//open document
					List<AnalysisXYResult> results = finalAnalyzer.getResults();
					// Only the first result and the first result file are opened as a document;
					// every file is still added to the project above.
					AnalysisXYResultDocument doc = new AnalysisXYResultDocument(
							results.get(0), settings, worker.getResultsFiles().get(0));
					Workspace.getInstance().displayAnalysisDocument(doc);
				}
			}
		});

		// Hide this dialog while the analysis runs
		this.setVisible(false);
		// Disables every button so a second run or a close cannot start while this worker is
		// running.
		this.setButtonsEnabled(State.EXECUTED);
		worker.execute();
	}

	/**
	 * Crystalline settings are always valid. Molecular settings need an atom on both sides, and
	 * then are valid if the two molecules have different compounds, or share a compound but differ
	 * in atom ID; the same atom of the same compound on both sides stays invalid.
	 */
	private State isSettingsValid() {
		State state = this.scope == Scope.CRYSTALLINE? State.SETTINGS_VALID :
			State.SETTINGS_INVALID;

		if(this.scope == Scope.MOLECULAR) {
			PreviewAtom atom0 = (PreviewAtom) atomLists.get(0).getSelectedItem();
			PreviewAtom atom1 = (PreviewAtom) atomLists.get(1).getSelectedItem();

			// Make sure both combo boxes have selected items
			if(atom0 == null || atom1 == null) {
				return state;
			}

			PreviewMolecule mol0 = (PreviewMolecule) moleculeLists.get(0).getSelectedItem();
			PreviewMolecule mol1 = (PreviewMolecule) moleculeLists.get(1).getSelectedItem();

			if(!mol0.getCompoundRef().equals(mol1.getCompoundRef())) {
				state = State.SETTINGS_VALID;
			} else if(atom0.getMDAtomID() != atom1.getMDAtomID()) {
				state = State.SETTINGS_VALID;
			}
		}

		return state;
	}

	/**
	 * Collects the slider range and the more dialog's values into settings of the type matching
	 * the scope; molecular settings also carry the molecule type and the atom type and atom IDs
	 * from each side.
	 */
	private PairFuncSettings buildSettings() {
		int startFrame = this.startTimeSlider.getValue();
		int endFrame = this.endTimeSlider.getValue();
		// The interval cannot exceed the span of frames; for example start 10, end 50 and a
		// requested interval of 100 gives min(40, 100) = 40.
		int interval = Math.min(endFrame - startFrame,
				this.moreDialog.getIntervalValue());
		// When start equals end the span is 0, so the interval is raised to 1 to stay positive.
		if(interval < 1) {
			interval = 1;
		}

		PairFuncSettings settings = null;
		if(this.scope == Scope.CRYSTALLINE) {
			settings = new PairFuncSettings(startFrame, endFrame, interval,
					this.moreDialog.isPeriodic(), this.moreDialog.getRMax(),
					this.moreDialog.getDeltaR());
		} else if(this.scope == Scope.MOLECULAR) {
			PreviewMolecule mol0 = (PreviewMolecule) this.moleculeLists.get(0).getSelectedItem();
			PreviewMolecule mol1 = (PreviewMolecule) this.moleculeLists.get(1).getSelectedItem();
			PreviewAtom atom0 = (PreviewAtom) this.atomLists.get(0).getSelectedItem();
			PreviewAtom atom1 = (PreviewAtom) this.atomLists.get(1).getSelectedItem();
			settings = new PairFuncMolSettings(startFrame, endFrame, interval,
					this.moreDialog.isPeriodic(), this.moreDialog.getRMax(),
					this.moreDialog.getDeltaR(), mol0.getMolTypeID(),
					atom0.getMDAtomTypeID(), atom0.getMDAtomID(),
					mol1.getMolTypeID(), atom1.getMDAtomTypeID(), atom1.getMDAtomID());
		}

		return settings;
	}

	/**
	 * Execute and submit need valid settings and a writable dialog, and submit also needs a
	 * WELVITIXMap; more and close stay enabled except while an analysis is running.
	 */
	private void setButtonsEnabled(State state) {
		this.executeButton.setEnabled(state == State.SETTINGS_VALID && !readOnly);
		this.moreButton.setEnabled(state != State.EXECUTED);
		this.closeButton.setEnabled(state != State.EXECUTED);
		if(this.submitButton != null) {
			this.submitButton.setEnabled(state == State.SETTINGS_VALID && !readOnly
					&& map instanceof WELVITIXMap);
		}
	}

	/**
	 * Adds each result file to the project under the given source path and stops at the first
	 * IOException after showing one error message, so files after a failed one are not added.
	 */
	private void addResultsToProjectExplorer(String csPath, List<File> results) {
		for(File result : results) {
			try {
				ProjectExplorer.getInstance().addItemToProject(csPath, result, false);
				// On success the loop goes on to the next file; the break below is reached only
				// after an error.
				continue;
			} catch(IOException ioe) {
				String errorMsg =
					ResourceManager.getString("ANA_COND_PROJECT_SAVE_ERR");
				JOptionPane.showMessageDialog(this,
						errorMsg + " " + ioe.getLocalizedMessage(), TITLE_STRING,
						JOptionPane.ERROR_MESSAGE);
			}
			break;
		}
	}
}
