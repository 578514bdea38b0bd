/*
 * Sets up a time-series analysis of a simulation map from a start frame, a series length and, in
 * uniform mode, a number of series, and either runs it in the background or hands it to a submit
 * button. Every slider move, text entry, radio click or checkbox toggle ends in parametersChanged,
 * which recomputes the allowed ranges from the frame count and from the interval and shift held by
 * the companion "more" dialog. It then rewrites the text fields and time labels and enables or
 * disables the run buttons. buildSettings reads the controls and the more dialog into a
 * DiffFuncSettings, which execute passes to an AnalysisWorker and the submit path passes to
 * SubmitButton.
 */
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
import com.welvitix.workspace.md.analysis.DiffFunc;
import com.welvitix.workspace.md.analysis.DiffFuncSettings;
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
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.swingworker.SwingWorker;

/**
 * Implements ActionListener so the two mode radio buttons and the auto-count checkbox share one
 * handler that only triggers a recompute.
 */
public class MeanSquareDisplacementDialog extends JDialog 
implements ActionListener {
	
	private static final long serialVersionUID = 5518014818002016965L;
	
	/**
	 * Used both as the window title and as the title of the error box raised when result files
	 * cannot be added to the project.
	 */
	private static final String TITLE_STRING = 
		ResourceManager.getString("ANA_COND_MSD");
	
	/**
	 * May be null, as the standalone launcher shows; parametersChanged then returns at once and
	 * the simulation labels keep their "???" placeholder.
	 */
	private IMap map;
	/**
	 * Formats time values to four significant digits for the start, end and time-step labels.
	 */
	private PrintfFormat prettyFmt = 
			new PrintfFormat("%.4g");
	
	private MeanSquareDisplacementMoreDialog moreDialog;
	
	/**
	 * Frames available for analysis: the map's frame count, minus one when the map holds an
	 * initial configuration; zero without a map.
	 */
	private int numberOfFrames;
	
	/**
	 * When set, the execute and submit buttons stay disabled whatever the recompute finds.
	 */
	private boolean readOnly;
	
	private JPanel simulationPanel;
	private JPanel outputLengthPanel;
	private JLabel outputLengthStatLabel;
	private JLabel outputLengthLabel;
	private JPanel outputTimePanel;
	private JLabel outputTimeStatLabel;
	private JLabel outputTimeLabel;
	
	private JRadioButton uniformSeriesButton;
	private JRadioButton nonUniformSeriesButton;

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
	private JTextField numberTextField;
	private JSlider numberSlider;
	private JCheckBox numberAutoCheckBox;
	
	private JPanel buttonPanel;
	private JButton closeButton;
	private JButton moreButton;
	private JButton executeButton;
	private SubmitButton submitButton;
	
	/**
	 * Standalone launch with no map, built on the event thread; it shows only the layout, since
	 * every range check is skipped.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				JFrame frame = new JFrame();
				MeanSquareDisplacementDialog inst = 
					new MeanSquareDisplacementDialog(frame, null, false);
				inst.setVisible(true);
			}
		});
	}

	public MeanSquareDisplacementDialog(
			JFrame frame, IMap map, boolean readOnly) {
		// Uses the JDialog default modality.
		this(frame, map, readOnly, DEFAULT_MODALITY_TYPE);
	}
	
	public MeanSquareDisplacementDialog(
			JFrame frame, IMap map, boolean readOnly, ModalityType modality) {
		super(frame);
		this.map = map;
		this.readOnly = readOnly;
		
		// For example, a map of 101 frames that includes its initial configuration gives 100
		// usable frames.
		numberOfFrames = (map != null) ? map.getNumberOfFrames() : 0;
		if(map != null && map.isInitialConfigPresent()) numberOfFrames --;
		
		// The controls must exist before moreDialog and the first recompute, because both read the
		// sliders.
		initGUI(modality);
		
		// Created before the first recompute because the range limits read the interval and shift
		// values from this dialog.
		moreDialog = new MeanSquareDisplacementMoreDialog(
				this, this, numberOfFrames);
		
		// This first pass runs with neither radio button selected, so the number controls come out
		// disabled and the uniform formulas apply by default.
		parametersChanged();
		
		// doClick fires actionPerformed, so the uniform selection is followed by a second
		// recompute with the mode set.
		uniformSeriesButton.doClick(); // initial selection;
		
		if(frame != null) {
			this.setLocationRelativeTo(frame);
		}
	}
	
	/**
	 * Each setValue fires a recompute, and a slider clamps a value above its current maximum.
	 * The More settings and start are set first so the length and count limits follow them; the
	 * count is set before and after the length. The final doClick selects the
	 * mode and runs one last recompute with everything in place.
	 */
	public void setSettings(DiffFuncSettings settings) {
		moreDialog.setSettings(settings);
		startTimeSlider.setValue(settings.getStart());
		numberSlider.setValue(settings.getNumber());
		endTimeSlider.setValue(settings.getLength());
		numberSlider.setValue(settings.getNumber());
		
		if(settings.isNonUniformCalculation()) {
			nonUniformSeriesButton.doClick();
		}
		else {
			uniformSeriesButton.doClick();
		}
	}
	
	/**
	 * Start is set before length so that, when the start's recompute fires, the length is then
	 * clamped against the limit for the new start; each setValue fires its own recompute.
	 */
	public void setTimeSpan(int start, int length) {
		startTimeSlider.setValue(start);
		endTimeSlider.setValue(length);
	}
	
	/**
	 * Builds the five stacked panels in column 0 and the button column to their right, wiring each
	 * slider to parametersChanged and each text field back to its slider.
	 */
	private void initGUI(ModalityType modality) {
		
		final String closeString = 
			ResourceManager.getString("CLOSE_BUTTON");
		final String moreString = 
			ResourceManager.getString("ANA_COND_MORE")+"...";
		final String executeString = 
			ResourceManager.getString("ANA_COND_EXECUTE");
		
		final String simulationString = 
			ResourceManager.getString("ANA_COND_SIMULATION");
		final String outputLengthString =
			ResourceManager.getString("ANA_COND_OUT_LEN")+":";
		final String timeStepString =
			ResourceManager.getString("ANA_COND_TIME_STEP")+":";
		
		final String startTimeString = 
			ResourceManager.getString("ANA_COND_START_TIME");
		final String timeSeriesLenString = 
			ResourceManager.getString("ANA_COND_TIME_SERIES_LEN");
		final String startTimeValueString = 
			ResourceManager.getString("ANA_COND_START_TIME_VALUE")+":";
		final String endTimeValueString =
			ResourceManager.getString("ANA_COND_END_TIME_VALUE")+":";
		
		// Any exception while building the controls is printed and not rethrown, so the
		// constructor carries on.
		try {
			this.setTitle(TITLE_STRING);
			this.setModalityType(modality);
			this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			getContentPane().setLayout(new GridBagLayout());
			
			{	
				GridBagLayout simulationPanelLayout = new GridBagLayout();
				// Equal weights give the two info rows the same share of spare space.
				simulationPanelLayout.rowWeights = new double[] {0.1, 0.1};
				simulationPanelLayout.columnWeights = new double[] {0.1};
				simulationPanel = new JPanel(simulationPanelLayout);
				simulationPanel.setBorder(BorderFactory.
					createTitledBorder(simulationString));
				
				outputLengthPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
				
				outputLengthStatLabel = new JLabel(outputLengthString);
				outputLengthPanel.add(outputLengthStatLabel);
				outputLengthLabel = new JLabel();
				// Placeholder shown when there is no map to read the frame count from.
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
					// Time step times output interval gives the spacing between stored frames; for
					// example 1e-15 s times 10 gives 10 fs.
					outputTimeText = prettyFmt.sprintf(map.getTimeStep() * 
							map.getStepIntervalForOutput() * 1e15); // from sec to fs
				}
				outputTimeLabel.setText(outputTimeText);
				outputTimePanel.add(outputTimeLabel);
				
				GridBagConstraints simulationPanelConstraints = new GridBagConstraints();
				simulationPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
				simulationPanelConstraints.gridx = 0;
				// RELATIVE places each added panel on the row below the previous one.
				simulationPanelConstraints.gridy = GridBagConstraints.RELATIVE;
				simulationPanel.add(outputLengthPanel, simulationPanelConstraints);
				simulationPanel.add(outputTimePanel, simulationPanelConstraints);
			}
			
			JPanel analysisTypePanel = new JPanel(new GridBagLayout());
			{	
				analysisTypePanel.setBorder(BorderFactory.createTitledBorder(
					ResourceManager.getString("ANA_COND_ANALYSIS_TYPE")));
						
						uniformSeriesButton = 
							new JRadioButton(ResourceManager.getString(
									"ANA_COND_ANALYSIS_UNIFORM"));
						analysisTypePanel.add(uniformSeriesButton, new GridBagConstraints(
								0, 0, 1, 1, 1, 0.5, GridBagConstraints.FIRST_LINE_START, 
								GridBagConstraints.NONE, new Insets(5,10,5,0), 0, 0));
						
						nonUniformSeriesButton = 
							new JRadioButton(ResourceManager.getString(
									"ANA_COND_ANALYSIS_NON_UNIFORM"));
						analysisTypePanel.add(nonUniformSeriesButton, new GridBagConstraints(
								0, 1, 1, 1, 1, 0.5, GridBagConstraints.FIRST_LINE_START, 
								GridBagConstraints.NONE, new Insets(5,10,5,0), 0, 0));
				
				// The group keeps the two modes mutually exclusive; both report to this dialog's
				// actionPerformed.
				ButtonGroup analysisTypeGroup = new ButtonGroup();
				analysisTypeGroup.add(uniformSeriesButton);
				analysisTypeGroup.add(nonUniformSeriesButton);
				uniformSeriesButton.addActionListener(this);
				nonUniformSeriesButton.addActionListener(this);
			}
			
			{
				GridBagLayout startTimePanelLayout = new GridBagLayout();
				startTimePanelLayout.rowWeights = new double[] {0.1, 0.1};
				startTimePanelLayout.columnWeights = new double[] {0.99, 0.01};
				startTimePanel = new JPanel(startTimePanelLayout);
				startTimePanel.setBorder(BorderFactory.createTitledBorder(startTimeString));
			
				{
					startTimeSlider = new JSlider();
					startTimeSlider.setValueIsAdjusting(true);
					// Start frames are counted from 1, and the maximum of frames minus 1 leaves at
					// least one frame after the start.
					startTimeSlider.setMinimum(1);
					startTimeSlider.setValue(1);
					if(map != null) startTimeSlider.setMaximum(numberOfFrames - 1);
					startTimeSlider.addChangeListener(new ChangeListener() {
						@Override
						public void stateChanged(ChangeEvent evt) {
							parametersChanged();
						}
					});
				}
				{
					startTimeTextField = new JTextField();
					startTimeTextField.setText(String.valueOf(startTimeSlider.getValue()));
					startTimeTextField.setColumns(6);
					startTimeTextField.setEnabled(true);
					startTimeTextField.setEditable(true);
					
					startTimeTextField.addFocusListener(new FocusListener() {
						@Override
						public void focusLost(FocusEvent e) {
							try {
								// Leaving the field applies the typed value only if it is an
								// integer within the slider's range; anything else is dropped and
								// the field keeps its text until the next recompute rewrites it
								// from the slider.
								int value = Integer.parseInt(startTimeTextField.getText());
								if((value >= startTimeSlider.getMinimum()) && 
										(value <= startTimeSlider.getMaximum())) {
									if(value != startTimeSlider.getValue()) {
										startTimeSlider.setValue(value);
									}
								}
							} catch(NumberFormatException nfe) {
								
							}
						}

						@Override
						public void focusGained(FocusEvent e) {}
					});
					
					startTimeTextField.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							try {
								// Pressing Enter applies the same check as losing focus.
								int value = Integer.parseInt(startTimeTextField.getText());
								if((value >= startTimeSlider.getMinimum()) && 
										(value <= startTimeSlider.getMaximum())) {
									if(value != startTimeSlider.getValue()) {
										startTimeSlider.setValue(value);
									}
								}
							} catch(NumberFormatException nfe) {
								
							}
						}
					});
				}
				{
					startTimeLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

					startTimeStatLabel = new JLabel(startTimeValueString);
					startTimeLabelPanel.add(startTimeStatLabel);
					// Shown until the first recompute replaces it with the time of the start
					// frame.
					startTimeLabel = new JLabel("1");
					startTimeLabelPanel.add(startTimeLabel);
				}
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
			}
			
			{
				GridBagLayout endTimePanelLayout = new GridBagLayout();
				endTimePanelLayout.rowWeights = new double[] {0.1, 0.1};
				endTimePanelLayout.columnWeights = new double[] {0.99, 0.01};
				endTimePanel = new JPanel(endTimePanelLayout);
				endTimePanel.setBorder(BorderFactory.createTitledBorder(timeSeriesLenString));
				{
					endTimeSlider = new JSlider();
					
					// A series needs at least two points, matching the cutoff in
					// getMaxTimeSeriesLength.
					endTimeSlider.setMinimum(2);
					if(map != null) {
						// Starts at the full frame count; the first recompute lowers the maximum
						// to what the start and the other settings allow.
						endTimeSlider.setMaximum(numberOfFrames);
						endTimeSlider.setValue(numberOfFrames);
					}
					else { // default value when no real simulation data is present
						// Without a map the slider keeps its default maximum and only this minimum
						// value is set.
						endTimeSlider.setValue(2);
					}
					
					endTimeSlider.setValueIsAdjusting(true);
					
					endTimeSlider.addChangeListener(new ChangeListener() {
						
						@Override
						public void stateChanged(ChangeEvent evt) {
							parametersChanged();
						}
					});
				}
				{
					endTimeTextField = new JTextField();
					endTimeTextField.setText(String.valueOf(endTimeSlider.getValue()));
					endTimeTextField.setColumns(6);
					endTimeTextField.setEditable(true);
					endTimeTextField.setEnabled(true);
					
					endTimeTextField.addFocusListener(new FocusListener() {
						@Override
						public void focusLost(FocusEvent e) {
							try {
								// Same validation as the start field: only in-range integers reach
								// the slider.
								int value = Integer.parseInt(endTimeTextField.getText());
								if((value >= endTimeSlider.getMinimum()) && 
										(value <= endTimeSlider.getMaximum())) {
									if(value != endTimeSlider.getValue()) {
										endTimeSlider.setValue(value);
									}
								}
							} catch(NumberFormatException nfe) {
								
							}
						}

						@Override
						public void focusGained(FocusEvent e) {}
					});
					endTimeTextField.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							try {
								int value = Integer.parseInt(endTimeTextField.getText());
								if((value >= endTimeSlider.getMinimum()) && 
										(value <= endTimeSlider.getMaximum())) {
									if(value != endTimeSlider.getValue()) {
										endTimeSlider.setValue(value);
									}
								}
							} catch(NumberFormatException nfe) {
								
							}
						}
					});
				}
				{
					endTimeLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
					endTimeStatLabel = new JLabel(endTimeValueString);
					endTimeLabelPanel.add(endTimeStatLabel);
					// Placeholder until the first recompute writes the end time or the exceeded
					// message.
					endTimeLabel = new JLabel("2");
					endTimeLabelPanel.add(endTimeLabel);
				}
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
			
			JPanel numberPanel = new JPanel();
			{	
				GridBagLayout numberPanelLayout = new GridBagLayout();
				numberPanel.setBorder(BorderFactory.createTitledBorder(
					ResourceManager.getString("ANA_COND_NUM_TIME_SERIES")));
				numberPanel.setLayout(numberPanelLayout);
				{
					numberSlider = new JSlider();
					// The range 1 to frames minus 1 here is provisional; each recompute resets the
					// maximum from getMaxNumberOfTimeSeries.
					numberSlider.setMinimum(1);
					numberSlider.setMaximum(numberOfFrames - 1);
					numberSlider.setValue(1);
					numberSlider.addChangeListener(new ChangeListener() {
						@Override
						public void stateChanged(ChangeEvent evt) {
							parametersChanged();
						}
					});
					numberPanel.add(numberSlider, 
							new GridBagConstraints(0, 0, 1, 1, 0, 0, 
									GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 0), 0, 0));
				}
				{
					numberTextField = new JTextField();
					numberTextField.setText(String.valueOf(numberSlider.getValue()));
					numberTextField.setColumns(6);
					numberTextField.setEditable(true);
					numberTextField.setEnabled(true);
					
					numberTextField.addFocusListener(new FocusListener() {
						
						@Override
						public void focusLost(FocusEvent e) {
							try {
								// Same validation as the other fields, checked against the
								// series-count slider's current range.
								int value = Integer.parseInt(numberTextField.getText());
								if((value >= numberSlider.getMinimum()) && 
										(value <= numberSlider.getMaximum())) {
									if(value != numberSlider.getValue()) {
										numberSlider.setValue(value);
									}
								}
							} catch(NumberFormatException nfe) {
								
							}
						}

						@Override
						public void focusGained(FocusEvent e) {}
					});
					
					numberTextField.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							try {
								int value = Integer.parseInt(numberTextField.getText());
								if((value >= numberSlider.getMinimum()) && 
										(value <= numberSlider.getMaximum())) {
									if(value != numberSlider.getValue()) {
										numberSlider.setValue(value);
									}
								}
							} catch(NumberFormatException nfe) {
								
							}
						}
					});
					
					numberPanel.add(numberTextField, 
							new GridBagConstraints(1, 0, 1, 1, 0, 0, 
									GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 5, 0), 0, 0));
				}
				
				{
					// When ticked in uniform mode, the recompute sets the count to the largest
					// that fits and locks the slider and field.
					numberAutoCheckBox = new JCheckBox(
							ResourceManager.getString("ANA_COND_NUM_TIME_SERIES_AUTO"), false);
					numberAutoCheckBox.setToolTipText(
							ResourceManager.getString("ANA_COND_NUM_TIME_SERIES_AUTO_TT"));
					numberAutoCheckBox.addActionListener(this);
					numberPanel.add(numberAutoCheckBox, 
							new GridBagConstraints(0, 1, 2, 1, 0, 0, 
									GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));
				}
				
				numberPanelLayout.rowWeights = new double[] {0.1};
				// Small minimum row and column sizes; the weights let the slider column take
				// nearly all the spare width.
				numberPanelLayout.rowHeights = new int[] {7};
				numberPanelLayout.columnWeights = new double[] {0.99, 0.01};
				numberPanelLayout.columnWidths = new int[] {7, 7};
			}
			
			{	
				buttonPanel = new JPanel();
				
				// Four equal cells, one per button, spaced 5 pixels apart.
				JPanel buttons = new JPanel(new GridLayout(4, 1, 5, 5));
				{
					closeButton = new JButton();
					closeButton.setText(closeString);
					closeButton.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent evt) {
							// The more dialog is a separate window and is disposed here too so
							// that it does not outlive this one.
							MeanSquareDisplacementDialog.this.setVisible(false);
							MeanSquareDisplacementDialog.this.dispose();
							MeanSquareDisplacementDialog.this.moreDialog.dispose();
						}
					});
					buttons.add(closeButton);
				}
				{
					moreButton = new JButton();
					moreButton.setText(moreString);
					moreButton.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent evt) {
							// Loads the current settings into the more dialog before showing it,
							// so it opens on the values in use.
							moreDialog.setSettings(buildSettings());
							moreDialog.setVisible(true);
						}
					});
					buttons.add(moreButton);
				}
				{
					executeButton = new JButton();
					executeButton.setText(executeString);
					// Only the read-only flag sets the initial state; parametersChanged later
					// turns the button off when the range is exceeded.
					executeButton.setEnabled(!readOnly);
					executeButton.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent evt) {
							execute();
						}
					});
					buttons.add(executeButton);
				}
				{
					submitButton = new SubmitButton();
					// Submitting needs a WELVITIXMap and is off in read-only mode.
					submitButton.setEnabled(!readOnly && (map instanceof WELVITIXMap));
					submitButton.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							// Builds the analyzer from a fresh settings snapshot and submits it
							// under the map's source file; on success the dialog closes.
							try {
								DiffFuncSettings settings = buildSettings();
								final DiffFunc analyzer = 
										new DiffFunc(map, settings);
								submitButton.submitProcedure(
									Method.MSD, map.getSourceFile(), analyzer);
								dispose();
							} 
							catch(Exception exc) {
								String messageLead = ResourceManager.getString(
									"ANA_COND_CREATE_EXP_FAILED");
								new AWTExceptionHandler().handle(
									MeanSquareDisplacementDialog.this, exc, messageLead);
							}						
						}
					});
					buttons.add(submitButton);
				}				
				
				buttonPanel.add(buttons);
			}
			
			GridBagConstraints mainConstraints = new GridBagConstraints();
			mainConstraints.insets = new Insets(5, 5, 5, 5);
			
			mainConstraints.weightx = 1.0;
			mainConstraints.weighty = 0.1;
			mainConstraints.fill = GridBagConstraints.BOTH;
			
			mainConstraints.gridx = 0;
			mainConstraints.gridy = 0;
			getContentPane().add(simulationPanel, mainConstraints);
			
			mainConstraints.gridy = 1;
			getContentPane().add(analysisTypePanel, mainConstraints);
			
			mainConstraints.gridy = 2;
			getContentPane().add(startTimePanel, mainConstraints);
			
			mainConstraints.gridy = 3;
			getContentPane().add(endTimePanel, mainConstraints);
				
			mainConstraints.gridy = 4;
			getContentPane().add(numberPanel, mainConstraints);
					
			// The button column sits at the top right of row 0 with no stretch, while the panels
			// in column 0 take all extra width.
			mainConstraints.anchor = GridBagConstraints.FIRST_LINE_END;	
			mainConstraints.fill = GridBagConstraints.NONE;
			mainConstraints.gridx = 1;
			mainConstraints.gridy = 0;
			mainConstraints.weightx = 0.0;
			mainConstraints.weighty = 0.0;	
			getContentPane().add(buttonPanel, mainConstraints);
			
			// Sizes the window from its contents once, after every control is in place.
			pack();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs on every control change and re-enters itself whenever a slider bound or value it
	 * changes fires a change event; each pass reads the current slider values, so the last pass
	 * leaves a consistent state. It exits early, showing the exceeded message and disabling
	 * execute and submit, when no length of at least 2 fits or the series count is too large.
	 */
	private void parametersChanged() {
		if(map == null) return;
		
		final boolean isUniform = uniformSeriesButton.isSelected(); 
		// Auto count applies only in uniform mode; a ticked box is ignored in non-uniform mode.
		final boolean autoNumber = isUniform && numberAutoCheckBox.isSelected();
		
		numberAutoCheckBox.setEnabled(isUniform);
		numberSlider.setEnabled(isUniform && !autoNumber);
		numberTextField.setEnabled(isUniform && !autoNumber);
		
		MapIndependentVariable timeVar = map.getTimeVariable();
		
		int startFrame = startTimeSlider.getValue();
		startTimeTextField.setText(String.valueOf(startFrame));
		// Converts the frame index into a time through the map's time variable for display.
		startTimeLabel.setText(prettyFmt.sprintf(
				timeVar.getValueOfTick(startFrame)));
		
		int timeSeriesLength = endTimeSlider.getValue();
		endTimeTextField.setText(String.valueOf(timeSeriesLength));
		
		int maxLen = getMaxTimeSeriesLength(startFrame);
		// Zero means even a series of length 2 does not fit, so the length slider's maximum is
		// left as it was.
		if(maxLen == 0) {
			endTimeLabel.setText(ResourceManager.getString("ANA_COND_EXCEEDED"));
			executeButton.setEnabled(false);
			submitButton.setEnabled(false);
			return;
		}
		// Lowering the maximum makes the slider clamp its value to it, which fires a change event
		// and a nested recompute.
		endTimeSlider.setMaximum(maxLen);
		
		// Compares against the value read before the new maximum, so this setValue repeats the
		// clamp and fires no further event.
		if(timeSeriesLength > maxLen) {
			timeSeriesLength = maxLen;
			endTimeSlider.setValue(timeSeriesLength);
		}			
		
		int maxNumber = getMaxNumberOfTimeSeries(startFrame, timeSeriesLength);
		// The maximum never drops below the slider's minimum of 1, even when no series fits.
		numberSlider.setMaximum(Math.max(1, maxNumber));
		// If maxNumber is 0 the slider clamps the value to its minimum of 1; the end-frame check
		// below then reports the overflow.
		if(autoNumber) {
			int n = maxNumber;
			numberSlider.setValue(n);
		}
		numberTextField.setText(String.valueOf(numberSlider.getValue()));
		
		// The slider value was just clamped to at most max(1, maxNumber), so this branch is
		// reached only when maxNumber is 0 and the count is 1.
		if(!autoNumber && (numberSlider.getValue() > maxNumber)) {
			endTimeLabel.setText(ResourceManager.getString("ANA_COND_EXCEEDED"));
			executeButton.setEnabled(false);
			submitButton.setEnabled(false);
			return;
		}
		
		// The last frame used by the current layout; for example 100 frames, start 1, interval 1,
		// length 80, shift 10, count 3 gives 1 + 79 + 20 = 100, which fits.
		int endFrame = getEndFrame(startFrame, timeSeriesLength);
				
		// A fitting layout re-enables the buttons under the same read-only and map-type conditions
		// used at build time.
		if(endFrame <= numberOfFrames) {
			endTimeLabel.setText(prettyFmt.sprintf(
					timeVar.getValueOfTick(endFrame)));
			executeButton.setEnabled(!readOnly);
			submitButton.setEnabled(!readOnly && (map instanceof WELVITIXMap));
		}
		else {
			endTimeLabel.setText(ResourceManager.getString("ANA_COND_EXCEEDED"));
			executeButton.setEnabled(false);
			submitButton.setEnabled(false);
		}
	}
	
	/**
	 * Gives the last frame index the analysis would touch, using the same formulas as the range
	 * limits so they agree. Non-uniform: start - 1 + interval * length, e.g. start 1, interval 2,
	 * length 50 gives 100. Uniform: the first series spans interval * (length - 1) frames and each
	 * further series is offset by interval * shift.
	 */
	private int getEndFrame(int startFrame, int timeSeriesLength) {
		if(nonUniformSeriesButton.isSelected()) {
			return startFrame - 1 + 
				moreDialog.getIntervalValue() * timeSeriesLength;
		}
		else {
			return startFrame + moreDialog.getIntervalValue() * 
				(timeSeriesLength - 1 + moreDialog.getShiftValue() * (numberSlider.getValue() - 1));
		}
	}
		
	
	/**
	 * Returns the started worker so callers can track it; the dialog is hidden and its buttons
	 * disabled until the worker finishes.
	 */
	public AnalysisWorker execute() {
		
		//start calculation and display the results
		DiffFuncSettings settings = buildSettings();
		final DiffFunc analyzer = new DiffFunc(map, settings);
		
		final AnalysisWorker worker = new AnalysisWorker(analyzer, map, this);
		
		// Registered before the worker starts so the DONE state change is not missed.
		worker.addPropertyChangeListener(new PropertyChangeListener() {
			
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// Progress events carry other values, so only the transition to DONE is handled
				// here.
				if(evt.getNewValue() == SwingWorker.StateValue.DONE) {
					setButtonsEnabled(true);
					
					// The buttons are re-enabled first, so they come back even when the run was
					// cancelled or failed.
					if(worker.wasCancelled() || worker.wasError()) return;
					
					// Every result file is added under the map's source file path before the first
					// one is opened.
					addResultsToProjectExplorer(map.getSourceFile().getAbsolutePath(), 
							worker.getResultsFiles());
					// Opens only the first result together with the first result file.
					AnalysisXYResultDocument doc = 
							new AnalysisXYResultDocument(
									analyzer.getResults().get(0), 
									settings, worker.getResultsFiles().get(0));
					Workspace.getInstance().displayAnalysisDocument(doc);
				}
			}
		});
		
		// Hidden and locked before the worker starts so the settings cannot be changed or run
		// twice while it works.
		this.setVisible(false);
		setButtonsEnabled(false);
		worker.execute();
	
		return worker;
	}
	
	/**
	 * Reads the sliders and the more dialog at call time; each call builds a new settings object.
	 */
	private DiffFuncSettings buildSettings() {
		final int startFrame = startTimeSlider.getValue();
		final int length = endTimeSlider.getValue();
		
		// The more dialog is told the mode, since its flag can depend on uniform versus
		// non-uniform analysis.
		final DiffFuncSettings.VFlag vflag = moreDialog.getVFlag(
				nonUniformSeriesButton.isSelected());
		
		// The non-uniform branch passes 1 where the uniform branch passes the series count and the
		// shift, so a non-uniform run always covers a single series.
		DiffFuncSettings settings =  
			nonUniformSeriesButton.isSelected() ? 
					new DiffFuncSettings(
						startFrame, moreDialog.getIntervalValue(), 1, 1, length, 
						moreDialog.getProjectionX(), moreDialog.getProjectionY(), 
						moreDialog.getProjectionZ(), vflag) :
					new DiffFuncSettings(
						startFrame, moreDialog.getIntervalValue(), 
						numberSlider.getValue(), moreDialog.getShiftValue(), length, 
						moreDialog.getProjectionX(), moreDialog.getProjectionY(), 
						moreDialog.getProjectionZ(), vflag);

		return settings;
	}
	
	/**
	 * Turns the execute, more and close buttons on or off together around a background run, with
	 * execute and submit still subject to the read-only and map-type rules.
	 */
	private void setButtonsEnabled(boolean enabled) {
		executeButton.setEnabled(enabled && !readOnly);
		moreButton.setEnabled(enabled);
		closeButton.setEnabled(enabled);
		if(submitButton != null) submitButton.setEnabled(enabled && !readOnly && (map instanceof WELVITIXMap));
	}
	
	/**
	 * Adds each result file to the project under the given path; the first IOException shows one
	 * error box and the remaining files are not added.
	 */
	private void addResultsToProjectExplorer(
			String csPath, List<File> results) {
		for(File result : results) {
			try {
				ProjectExplorer.getInstance().
					addItemToProject(csPath, result, false);
			} catch (IOException ioe) {
				final String errorMsg = 
						ResourceManager.getString("ANA_COND_PROJECT_SAVE_ERR");
				JOptionPane.showMessageDialog(this, 
						errorMsg+" "+ioe.getLocalizedMessage(), 
						TITLE_STRING, JOptionPane.ERROR_MESSAGE);
				break;
			}
		}
	}
	
	
	/**
	 * Handles the mode radio buttons and the auto-count checkbox; both need only a recompute.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		parametersChanged();
	}
	
	/**
	 * Longest series length that fits from startFrame with the current interval, shift and count,
	 * or 0 when fewer than two points fit.
	 */
	private int getMaxTimeSeriesLength(int startFrame) {
		final int interval = moreDialog.getIntervalValue();
		final int shift = moreDialog.getShiftValue();
		final int number = numberSlider.getValue();
		
		final int lmax;
		
		if(nonUniformSeriesButton.isSelected()) {
			// For example 100 frames, start 1, interval 2 gives 100 / 2 = 50; integer division
			// drops any leftover frames.
			lmax = (numberOfFrames - (startFrame - 1))/ interval;
		}
		else {
			// The first series may use the frames from start onward, minus the room the later
			// series need for their shifts; for example 100 frames, start 1, interval 1, shift 10,
			// count 3 gives 1 + 99 - 20 = 80.
			lmax = 1 + (numberOfFrames - startFrame) / interval - shift * (number - 1);
		}
		
		// Values below 2 collapse to 0, which parametersChanged treats as no length fitting.
		return lmax < 2 ? 0 : lmax;
	}
	
	/**
	 * Non-uniform analysis always uses a single series. Uniform: 1 + (frames - start - interval *
	 * (length - 1)) / (interval * shift), e.g. 100 frames, start 1, interval 1, length 80, shift 10 gives 1 +
	 * 20 / 10 = 3. A negative remainder gives 0.
	 */
	private int getMaxNumberOfTimeSeries(int startFrame, int timeSeriesLength) {
		if(nonUniformSeriesButton.isSelected()) return 1;
		
		final int interval = moreDialog.getIntervalValue();
		// A shift of 0 counts as 1 in the divisor.
		final int shift = Math.max(1, moreDialog.getShiftValue());
		// Frames left after the first series; each further series needs interval * shift more of
		// them.
		final int usable = numberOfFrames - startFrame -
			interval * (timeSeriesLength - 1);
		
		return (usable < 0) ? 0 : (1 + (usable / (interval * shift)));
	}
}
