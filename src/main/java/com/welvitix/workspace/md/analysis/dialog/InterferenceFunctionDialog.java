package com.welvitix.workspace.md.analysis.dialog;

import com.commonplatform.dataio.WELVITIXMap;
import com.commonplatform.framework.ui.AWTExceptionHandler;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.PrintfFormat;
import com.welvitix.chemicalsample.IMap;
import com.welvitix.chemicalsample.MapIndependentVariable;
import com.welvitix.workspace.AnalysisXYResultDocument;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.md.ResourceManager;
import com.welvitix.workspace.md.analysis.InterferenceFunction;
import com.welvitix.workspace.md.analysis.InterferenceFunctionSettings;
import com.welvitix.workspace.md.analysis.Method;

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
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.swingworker.SwingWorker;

/**
 * Modal dialog that chooses the frame range and scattering type of an interference function
 * analysis, with further settings in the more dialog. It runs the analysis here or submits it.
 */
public class InterferenceFunctionDialog extends JDialog {

	private static final long serialVersionUID = -100538507652663731L;

	private static final String TITLE_STRING = ResourceManager.getString("ANA_COND_INF");

	private InterferenceFunctionMoreDialog moreDialog;
	private int numberOfFrames;
	private IMap map;
	private PrintfFormat prettyFmt = new PrintfFormat("%.4g");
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

	private JPanel typePanel;
	private ButtonGroup typeButtonGroup;
	private JRadioButton xrayButton;
	private JRadioButton neutronButton;
	private JPanel buttonPanel;
	private JButton closeButton;
	private JButton moreButton;
	private JButton executeButton;
	private SubmitButton submitButton;

	/**
	 * Main method to display this JDialog.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				InterferenceFunctionDialog inst = new InterferenceFunctionDialog(frame, null, false);
				inst.setVisible(true);
			}
		});
	}

	/**
	 * Creates the dialog for the {@link InterferenceFunction} settings of a Map. In read only
	 * mode the execute and submit buttons are disabled.
	 * 
	 * @param frame
	 * @param map
	 * @param readOnly
	 */
	public InterferenceFunctionDialog(JFrame frame, IMap map, boolean readOnly) {
		super(frame);

		this.map = map;
		this.readOnly = readOnly;
		// Both sliders use this count as their maximum, and it is one lower when the map holds an
		// initial configuration.
		this.numberOfFrames = map != null ? map.getNumberOfFrames() : 0;
		if (map != null && map.isInitialConfigPresent())
		{
			numberOfFrames--;
		}

		initGUI();
		// The more dialog is built after initGUI because its interval range starts from the slider
		// span, which is 2 - 1 = 1 with the default values.
		moreDialog = new InterferenceFunctionMoreDialog(this, endTimeSlider.getValue()
				- startTimeSlider.getValue(), map != null ? map.getCutOffDistance() : 0);
		// A null event skips the start/end consistency check and only writes the frame numbers
		// into the text fields and their times into the labels.
		sliderStateChanged(null);
		if (frame != null)
		{
			setLocationRelativeTo(frame);
		}
	}

	/**
	 * Update slider values and check boxes to match the provided settings.
	 * 
	 * @param settings
	 *            a {@link InterferenceFunctionSettings} object.
	 */
	public void setSettings(InterferenceFunctionSettings settings) {
		// Start is set before end. If the new start passes the current end, the listener raises
		// end, and the next setValue then moves end to the value in the settings.
		startTimeSlider.setValue(settings.getStart());
		endTimeSlider.setValue(settings.getEnd());
		// Mode 1 selects X-ray and any other value selects neutron, which matches the 1 and 2
		// returned by getCalcMode.
		if (settings.getCalcMode() == 1)
		{
			xrayButton.doClick();
		}
		else
		{
			neutronButton.doClick();
		}

		// The interval range is narrowed to the new span before the more dialog takes the
		// settings, so the stored interval is applied against the current span.
		moreDialog.adjustIntervalRange(endTimeSlider.getValue() - startTimeSlider.getValue());
		moreDialog.setSettings(settings);
	}

	private void initGUI() {
		String closeString = ResourceManager.getString("CLOSE_BUTTON");
		String moreString = ResourceManager.getString("ANA_COND_MORE") + "...";
		String executeString = ResourceManager.getString("ANA_COND_EXECUTE");
		String simulationString = ResourceManager.getString("ANA_COND_SIMULATION");
		String outputLengthString = ResourceManager.getString("ANA_COND_OUT_LEN") + ":";
		String timeStepString = ResourceManager.getString("ANA_COND_TIME_STEP") + ":";
		String startTimeString = ResourceManager.getString("ANA_COND_START_TIME");
		String startTimeValueString = ResourceManager.getString("ANA_COND_START_TIME_VALUE") + ":";
		String endTimeString = ResourceManager.getString("ANA_COND_END_TIME");
		String endTimeValueString = ResourceManager.getString("ANA_COND_END_TIME_VALUE") + ":";
		String typeString = ResourceManager.getString("ANA_COND_TYPE");
		String xrayString = ResourceManager.getString("ANA_COND_XRAY");
		String nrayString = ResourceManager.getString("ANA_COND_NRAY");

		try
		{
			{
				setTitle(TITLE_STRING);
				setModal(true);
				setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			}
			{
				// THIS IS THE ROOT LAYOUT FOR THE DIALOG
				getContentPane().setLayout(new GridBagLayout());
			}
			{
				// START THE SIMULATION PANEL WITH A TITLED BORDER
				GridBagLayout simulationPanelLayout = new GridBagLayout();
				simulationPanelLayout.rowWeights = new double[] { 0.1, 0.1 };
				simulationPanelLayout.columnWeights = new double[] { 0.1 };
				simulationPanel = new JPanel(simulationPanelLayout);
				simulationPanel.setBorder(BorderFactory.createTitledBorder(simulationString));
			}
			{
				// ROW 1 IN THE SIMULATION PANEL
				outputLengthPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

				// ADD A LABEL DESCRIBING THE NUMBER OF ROWS IN THE OUTPUT FILE
				outputLengthStatLabel = new JLabel(outputLengthString);
				outputLengthPanel.add(outputLengthStatLabel);

				// ADD A LABEL WITH THE ACTUAL NUMBER OF ROWS
				outputLengthLabel = new JLabel();
				// The placeholder stays when there is no map.
				String text = "???";
				if (map != null)
				{
					text = String.valueOf(numberOfFrames);
				}
				outputLengthLabel.setText(text);
				outputLengthPanel.add(outputLengthLabel);
			}
			{
				// ROW 2 IN THE SIMULATION PANEL
				outputTimePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

				// ADD A LABEL DESCRIBING THE INTERVAL BETWEEN EACH FRAME IN THE OUTPUT FILE
				outputTimeStatLabel = new JLabel(timeStepString);
				outputTimePanel.add(outputTimeStatLabel);

				// ADD A LABEL WITH THE ACTUAL INTERVAL
				outputTimeLabel = new JLabel();
				String text = "???";
				if (map != null)
				{
					// Time step times output interval, scaled by 1e15 and shown to four
					// significant digits; for example, 1.0e-15 * 10 * 1e15 shows as "10.00".
					text = prettyFmt.sprintf(map.getTimeStep() * map.getStepIntervalForOutput() * 1.e15);
				}
				outputTimeLabel.setText(text);
				outputTimePanel.add(outputTimeLabel);
			}
			{
				// ADD THE TWO SIMULATION ROWS
				GridBagConstraints simulationPanelConstraints = new GridBagConstraints();
				simulationPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
				simulationPanelConstraints.gridx = 0;
				simulationPanelConstraints.gridy = GridBagConstraints.RELATIVE;
				simulationPanel.add(outputLengthPanel, simulationPanelConstraints);
				simulationPanel.add(outputTimePanel, simulationPanelConstraints);
			}
			// Now the start time panel
			{
				// START TIME INPUT WITH A TITLED BORDER
				GridBagLayout startTimePanelLayout = new GridBagLayout();
				startTimePanelLayout.rowWeights = new double[] { 0.1, 0.1 };
				// The slider column takes nearly all the spare width, and the text field keeps its
				// six-column size.
				startTimePanelLayout.columnWeights = new double[] { 0.99, 0.01 };
				startTimePanel = new JPanel(startTimePanelLayout);
				startTimePanel.setBorder(BorderFactory.createTitledBorder(startTimeString));
			}
			{
				// ROW 1 IN THE START TIME PANEL
				startTimeSlider = new JSlider();
				startTimeSlider.setValueIsAdjusting(true);
				// Start frames begin at 1 and end frames at 2. Start can still reach end, because
				// the listeners only keep start no greater than end.
				startTimeSlider.setMinimum(1);
				startTimeSlider.setValue(1);
				if (map != null)
				{
					startTimeSlider.setMaximum(numberOfFrames);
				}
				startTimeSlider.addChangeListener(new ChangeListener() {

					public void stateChanged(ChangeEvent evt) {
						sliderStateChanged(evt);
					}
				});
			}
			{
				startTimeTextField = new JTextField();
				startTimeTextField.setText(String.valueOf(startTimeSlider.getValue()));
				startTimeTextField.setColumns(6);
				startTimeTextField.setEnabled(true);
				startTimeTextField.setEditable(true);

				// UPDATE THE SLIDER WHEN THE TEXT FIELD LOSES FOCUS
				startTimeTextField.addFocusListener(new FocusListener() {
					public void focusGained(FocusEvent e) {
					}

					public void focusLost(FocusEvent e) {
						try
						{
							// CHECK FOR A LEGITIMATE CHANGE IN THE TEXT FIELD
							int value = Integer.parseInt(startTimeTextField.getText());
							// Non-numeric, out-of-range or unchanged entries are ignored and the
							// slider keeps its value. An accepted value passes through the
							// slider's change listener, which rewrites the field, so "007" becomes
							// "7".
							if (value >= startTimeSlider.getMinimum()
									&& value <= startTimeSlider.getMaximum()
									&& value != startTimeSlider.getValue())
							{
								startTimeSlider.setValue(value);
							}
						}
						catch (NumberFormatException nfe)
						{
							// DELIBERATELY EMPTY
						}
					}
				});

				// ACTION LISTENER HANDLES ENTER KEY PRESSED IN THE TEXT FIELD
				startTimeTextField.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						try
						{
							// CHECK FOR A LEGITIMATE CHANGE IN THE TEXT FIELD
							int value = Integer.parseInt(startTimeTextField.getText());
							// Same check as on focus loss, so pressing Enter and leaving the field
							// behave alike.
							if (value >= startTimeSlider.getMinimum()
									&& value <= startTimeSlider.getMaximum()
									&& value != startTimeSlider.getValue())
							{
								startTimeSlider.setValue(value);
							}
						}
						catch (NumberFormatException nfe)
						{
							// DELIBERATELY EMPTY
						}
					}
				});
			}
			{
				// ROW 2 IN THE START TIME PANEL
				startTimeLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

				// ADD A LABEL DESCRIBING THE START TIME
				startTimeStatLabel = new JLabel(startTimeValueString);
				startTimeLabelPanel.add(startTimeStatLabel);

				// ADD A LABEL WITH THE START TIME, UPDATED WHEN THE SLIDER CHANGES
				startTimeLabel = new JLabel("1");
				// Until sliderStateChanged runs with a map, this shows the initial frame number,
				// not a time.
				startTimeLabelPanel.add(startTimeLabel);
			}
			{
				// ADD THE SLIDER, TEXT FIELD AND LABEL TO THE START TIME PANEL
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
				// The label row spans both columns so it sits under both the slider and the text
				// field.
				startTimePanelConstraints.gridwidth = 2;
				startTimePanel.add(startTimeLabelPanel, startTimePanelConstraints);
			}

			{
				// END TIME INPUT WITH A TITLED BORDER
				GridBagLayout endTimePanelLayout = new GridBagLayout();
				endTimePanelLayout.rowWeights = new double[] { 0.1, 0.1 };
				endTimePanelLayout.columnWeights = new double[] { 0.99, 0.01 };
				endTimePanel = new JPanel(endTimePanelLayout);
				endTimePanel.setBorder(BorderFactory.createTitledBorder(endTimeString));
			}
			{
				// ROW 1 IN THE END TIME PANEL
				endTimeSlider = new JSlider();
				endTimeSlider.setMinimum(2);
				endTimeSlider.setValue(2);
				if (map != null)
				{
					endTimeSlider.setMaximum(numberOfFrames);
				}
				endTimeSlider.setValueIsAdjusting(true);
				endTimeSlider.addChangeListener(new ChangeListener() {

					public void stateChanged(ChangeEvent evt) {
						sliderStateChanged(evt);
					}
				});
			}
			{
				endTimeTextField = new JTextField();
				endTimeTextField.setText(String.valueOf(endTimeSlider.getValue()));
				endTimeTextField.setColumns(6);
				endTimeTextField.setEditable(true);
				endTimeTextField.setEnabled(true);

				// UPDATE THE SLIDER WHEN THE TEXT FIELD LOSES FOCUS
				endTimeTextField.addFocusListener(new FocusListener() {
					public void focusGained(FocusEvent e) {
					}

					public void focusLost(FocusEvent e) {
						try
						{
							// CHECK FOR A LEGITIMATE CHANGE IN THE TEXT FIELD
							int value = Integer.parseInt(endTimeTextField.getText());
							// Same rule as the start field: only an in-range number that differs
							// from the slider reaches it.
							if (value >= endTimeSlider.getMinimum()
									&& value <= endTimeSlider.getMaximum()
									&& value != endTimeSlider.getValue())
							{
								endTimeSlider.setValue(value);
							}
						}
						catch (NumberFormatException nfe)
						{
							// DELIBERATELY EMPTY
						}
					}
				});

				// ACTION LISTENER HANDLES ENTER KEY PRESSED IN THE TEXT FIELD
				endTimeTextField.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						try
						{
							// CHECK FOR A LEGITIMATE CHANGE IN THE TEXT FIELD
							int value = Integer.parseInt(endTimeTextField.getText());
							if (value >= endTimeSlider.getMinimum()
									&& value <= endTimeSlider.getMaximum()
									&& value != endTimeSlider.getValue())
							{
								endTimeSlider.setValue(value);
							}
						}
						catch (NumberFormatException nfe)
						{
							// DELIBERATELY EMPTY
						}
					}
				});
			}
			{
				// ROW 2 IN THE END TIME PANEL
				endTimeLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

				// ADD A LABEL DESCRIBING THE END TIME
				endTimeStatLabel = new JLabel(endTimeValueString);
				endTimeLabelPanel.add(endTimeStatLabel);

				// ADD A LABEL WITH THE END TIME, UPDATED WHEN THE SLIDER CHANGES
				endTimeLabel = new JLabel("2");
				endTimeLabelPanel.add(endTimeLabel);
			}
			{
				// ADD THE SLIDER, TEXT FIELD AND LABEL TO THE END TIME PANEL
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
			}
			{
				// TYPE BOX WITH A TITLED BORDER AND TWO COLUMNS
				// INITIAL VALUES FOR HGAP/VGAP LEAVE A BIT OF GAP BETWEEN THE BUTTONS
				typePanel = new JPanel(new GridLayout(1, 2, 5, 5));
				typePanel.setBorder(BorderFactory.createTitledBorder(typeString));
			}
			{
				// RADIO BUTTONS FOR CALCULATION MODE SELECTION
				xrayButton = new JRadioButton(xrayString);
				typePanel.add(xrayButton);
				// X-ray is preselected, so once the group is formed one of the two modes is always
				// selected.
				xrayButton.setSelected(true);

				neutronButton = new JRadioButton(nrayString);
				typePanel.add(neutronButton);
			}
			{
				// BUTTON PANEL WITH THE DIALOG BUTTONS
				buttonPanel = new JPanel();
				// Four rows, one for each button.
				JPanel buttons = new JPanel(new GridLayout(4, 1, 5, 5));

				// CLOSE WINDOW BUTTON
				closeButton = new JButton();
				closeButton.setText(closeString);

				closeButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						setVisible(false);
						dispose();
						// The more dialog is its own window and is disposed together with this
						// one.
						moreDialog.dispose();
					}
				});
				buttons.add(closeButton);
			{
				moreButton = new JButton();
				moreButton.setText(moreString);
				moreButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						// The interval range is refreshed to the current span each time the more
						// dialog opens.
						moreDialog.adjustIntervalRange(endTimeSlider.getValue()
								- startTimeSlider.getValue());
						moreDialog.setVisible(true);
					}
				});
				buttons.add(moreButton);
			}
			{
				executeButton = new JButton();
				executeButton.setText(executeString);
				// Read-only mode turns off running the analysis.
				executeButton.setEnabled(!readOnly);
				executeButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						executeButtonActionPerformed(evt);
					}
				});
				buttons.add(executeButton);
			}
			{
				submitButton = new SubmitButton();
				// Submitting needs a dialog that is not read-only and a WELVITIXMap.
				submitButton.setEnabled(!readOnly && (map instanceof WELVITIXMap));
				submitButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						try
						{
							InterferenceFunctionSettings settings = buildSettings();
							InterferenceFunction analyzer = new InterferenceFunction(map, settings);
							submitButton.submitProcedure(getCalcMethod(), map.getSourceFile(), analyzer);
							// The dialog only closes after a successful submit. On failure it
							// stays open and the exception is reported with a lead message.
							dispose();
						}
						catch (Exception exc)
						{
							String messageLead = ResourceManager.getString("ANA_COND_CREATE_EXP_FAILED");
							new AWTExceptionHandler().handle(InterferenceFunctionDialog.this, exc, messageLead);
						}
					}
				});
				buttons.add(submitButton);
			}
			{
				// ADD THE BUTTONS TO THE PANEL
				buttonPanel.add(buttons);
			}
			}
			{
				// ADD THE PANELS TO THE MAIN FRAME WITH APPROPRIATE POSITION AND RESIZE CONTROL
				GridBagConstraints mainConstraints = new GridBagConstraints();
				mainConstraints.insets = new Insets(5, 5, 5, 5);
				mainConstraints.weightx = 1.0;
				mainConstraints.weighty = 0.1;
				mainConstraints.fill = GridBagConstraints.BOTH;
				mainConstraints.gridx = 0;
				// ROW 0
				mainConstraints.gridy = 0;
				getContentPane().add(simulationPanel, mainConstraints);
				// ROW 1
				mainConstraints.gridy = 1;
				getContentPane().add(startTimePanel, mainConstraints);
				// ROW 2
				mainConstraints.gridy = 2;
				getContentPane().add(endTimePanel, mainConstraints);
				// ROW 3
				mainConstraints.gridy = 3;
				getContentPane().add(typePanel, mainConstraints);
				// COLUMN 1, ROW 0
				mainConstraints.anchor = GridBagConstraints.FIRST_LINE_END;
				mainConstraints.fill = GridBagConstraints.NONE;
				mainConstraints.gridx = 1;
				mainConstraints.gridy = 0;
				mainConstraints.weightx = 0.0;
				mainConstraints.weighty = 0.0;
				getContentPane().add(buttonPanel, mainConstraints);
				pack();
			}
			{
				// GROUP THE RADIO BUTTONS IN A BUTTON GROUP
				typeButtonGroup = new ButtonGroup();
				// The group makes the radio buttons exclusive, and X-ray stays selected as set
				// above.
				typeButtonGroup.add(xrayButton);
				typeButtonGroup.add(neutronButton);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void sliderStateChanged(ChangeEvent evt) {

		// Without a map the labels keep their initial frame numbers and no consistency check runs.
		if (map == null)
			return; // Nothing else can be done

		// Make sure start and end times are consistent
		if (evt != null)
		{
			if (evt.getSource() == startTimeSlider)
			{
				// Moving start past end pulls end up to it, and moving end below start pulls start
				// down. The nested setValue re-enters this method with the other slider as the
				// source, where the check no longer fires.
				if (startTimeSlider.getValue() > endTimeSlider.getValue())
				{
					endTimeSlider.setValue(startTimeSlider.getValue());
				}
			}
			if (evt.getSource() == endTimeSlider)
			{
				if (endTimeSlider.getValue() < startTimeSlider.getValue())
				{
					startTimeSlider.setValue(endTimeSlider.getValue());
				}
			}
		}

		MapIndependentVariable timeVar = map.getTimeVariable();
		int startFrame = startTimeSlider.getValue();
		startTimeTextField.setText(String.valueOf(startFrame));
		// Each label shows the time of its frame from the map's time variable, to four significant
		// digits.
		double startTime = timeVar.getValueOfTick(startFrame);

		startTimeLabel.setText(prettyFmt.sprintf(startTime));

		int endFrame = endTimeSlider.getValue();
		endTimeTextField.setText(String.valueOf(endFrame));
		double endTime = timeVar.getValueOfTick(endFrame);

		endTimeLabel.setText(prettyFmt.sprintf(endTime));
	}

	private void executeButtonActionPerformed(ActionEvent evt) {

		InterferenceFunctionSettings settings = buildSettings();
		InterferenceFunction analyzer = new InterferenceFunction(map, settings);

		AnalysisWorker worker = new AnalysisWorker(analyzer, map, this);
		// The listener is added before execute so that the DONE state change cannot be missed.
		worker.addPropertyChangeListener(new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				if (evt.getNewValue() == SwingWorker.StateValue.DONE)
				{
					setButtonsEnabled(true);
					// The buttons are re-enabled on every outcome. Results are only added when the
					// run was neither cancelled nor failed.
					if (worker.wasCancelled() || worker.wasError())
					{
						return;
					}
					// The worker was successful, so add results file to the parent node
					addResultsToProjectExplorer(map.getSourceFile().getAbsolutePath(),
							worker.getResultsFiles());
					// And display a window of the results data
					AnalysisXYResultDocument doc = new AnalysisXYResultDocument(
							analyzer.getResults().get(0), settings, worker
									.getResultsFiles().get(0));
					// The document shown pairs the first analyzer result with the first results
					// file; any further files are only added to the project.
					Workspace.getInstance().displayAnalysisDocument(doc);
				}
			}
		});

		// Hiding the modal dialog releases the caller's wait. The buttons stay disabled until the
		// worker reports DONE.
		setVisible(false);
		setButtonsEnabled(false);

		worker.execute();

	}

	private InterferenceFunctionSettings buildSettings() {
		// Get start and end frames
		int startFrame = startTimeSlider.getValue();
		int endFrame = endTimeSlider.getValue();

		// Adjust interval
		int interval = Math.min(endFrame - startFrame, moreDialog.getIntervalValue());
		// The interval is the smaller of the frame span and the value from the more dialog, and
		// never below 1. For example, start 5 and end 5 give a span of 0 and an interval of 1;
		// start 1 and end 20 with a requested 50 give 19.
		if (interval < 1)
		{
			interval = 1;
		}

		InterferenceFunctionSettings settings = new InterferenceFunctionSettings(startFrame,
				endFrame, interval, moreDialog.getDeltaR(), moreDialog.getRMax(),
				moreDialog.getDeltaS(), moreDialog.getSMax(), getCalcMode(), moreDialog
						.getXcoord(), moreDialog.getYcoord(), moreDialog.isPeriodic());
		return settings;
	}

	/**
	 * Sets all buttons in this dialog to enabled or disabled.
	 * 
	 * @param enabled
	 *            enabled or disables all buttons
	 */
	private void setButtonsEnabled(boolean enabled) {
		executeButton.setEnabled(enabled);
		moreButton.setEnabled(enabled);
		closeButton.setEnabled(enabled);
		if (submitButton != null)
		{
			submitButton.setEnabled(enabled && !readOnly && (map instanceof WELVITIXMap));
		}
	}

	/**
	 * Adds the given files to the ProjectExplorer, displaying an error message if an exception
	 * arises.
	 * 
	 * @param csPath
	 * @param results
	 */
	private void addResultsToProjectExplorer(String csPath, List<File> results) {
		// Files are added in order. The first IOException shows one message and stops the loop, so
		// later files are not added while earlier ones stay in the project.
		for (File result : results)
		{
			try
			{
				ProjectExplorer.getInstance().addItemToProject(csPath, result, false);
			}
			catch (IOException ioe)
			{
				String errorMsg = ResourceManager.getString("ANA_COND_PROJECT_SAVE_ERR");
				JOptionPane.showMessageDialog(InterferenceFunctionDialog.this, errorMsg + " "
						+ ioe.getLocalizedMessage(), TITLE_STRING, JOptionPane.ERROR_MESSAGE);
				break;
			}
		}
	}

	public int getCalcMode() {
		// 1 means X-ray and 2 neutron; 0 is only returned when neither button is selected.
		int calcMode = 0;
		if (xrayButton.isSelected())
		{
			calcMode = 1;
		}
		else if (neutronButton.isSelected())
		{
			calcMode = 2;
		}
		return calcMode;
	}
	
	private Method getCalcMethod() {
		// Returns null only when neither button is selected.
		Method method = null;
		if (xrayButton.isSelected())
		{
			method = Method.XIN;
		}
		else if (neutronButton.isSelected())
		{
			method = Method.NIN;
		}
		return method;
	}

}
