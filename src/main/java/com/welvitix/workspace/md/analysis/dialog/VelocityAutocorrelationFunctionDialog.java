package com.welvitix.workspace.md.analysis.dialog;

import com.commonplatform.dataio.WELVITIXMap;
import com.commonplatform.framework.ui.AWTExceptionHandler;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.PrintfFormat;
import com.welvitix.chemicalsample.IMap;
import com.welvitix.chemicalsample.MapIndependentVariable;
import com.welvitix.jfreeproxy.AnalysisXYResult;
import com.welvitix.workspace.AnalysisXYResultDocument;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.md.ResourceManager;
import com.welvitix.workspace.md.analysis.Method;
import com.welvitix.workspace.md.analysis.VacfFunc;
import com.welvitix.workspace.md.analysis.VacfFuncSettings;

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
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.swingworker.SwingWorker;

/**
 * A class to represent a Velocity Autocorrelation Function dialog.
 *
 */
public class VelocityAutocorrelationFunctionDialog 
extends JDialog
implements ActionListener {

	private static final long serialVersionUID = 1615648100216145484L;
	
	private static final double C0 = 2.99792458e-5;

	//Title of the dialog
	private static final String TITLE_STRING = ResourceManager.getString("ANA_COND_VEL");

	//Map of the Chemical Sample being analyzed
	private IMap map;

	//Number of frames
	private int numberOfFrames;

	//A formatter to create nice string formats
	private PrintfFormat prettyFmt;

	//Additional settings dialog
	private VelocityAutocorrelationFunctionMoreDialog moreDialog;

	//True if the settings should be read only
	private boolean readOnly;

	//start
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
	private JCheckBox vAFCheckBox;
	private JCheckBox sPCCheckBox;
	private ButtonGroup modeButtonGroup;
	private JPanel buttonPanel;
	private JButton closeButton;
	private JButton moreButton;
	private JButton executeButton;
	private SubmitButton submitButton;    
	//end

	/**
	 * A main method that can be used to show the GUI.
	 * 
	 * @param args
	 */
	public static void main(final String[] args) {        
		// Swing components are created on the event dispatch thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				VelocityAutocorrelationFunctionDialog inst = new VelocityAutocorrelationFunctionDialog(frame,null,false);
				inst.setVisible(true);
			}
		});
	}

	/**
	 * Creates a new VelocityAutocorrelationFunctionDialog 
	 * 
	 * @param frame The parent component of the dialog box
	 * @param map The map of the targeted Chemical Sample
	 * @param readOnly true if the settings should be displayed read only
	 */
	public VelocityAutocorrelationFunctionDialog(JFrame frame, IMap map, boolean readOnly) {
		super(frame);
		// Four significant digits, for example 12.3456 prints as "12.35".
		prettyFmt = new PrintfFormat("%.4g");
		this.map = map;
		this.readOnly = readOnly;

		//Get the number of frames and save it
		numberOfFrames = map != null ? map.getNumberOfFrames() : 0;
		// When the map holds an initial configuration, that frame is not counted, so every range
		// below is based on the reduced count.
		if (map != null && map.isInitialConfigPresent()) {
			numberOfFrames --;
		}

		initGUI();

		//Create and save the more dialog
		moreDialog = new VelocityAutocorrelationFunctionMoreDialog(this, this, numberOfFrames);

		//Update the fields and labels from the slider positions
		sliderStateChanged();

		// The dialog is centred on its owner only when an owner is given.
		if (frame!=null) {
			setLocationRelativeTo(frame);
		}
	}

	/**
	 * Sets the fields to reflect the passed in settings
	 * 
	 * @param settings
	 */
	public void setSettings(VacfFuncSettings settings) {
		// A value outside the slider range is clamped by JSlider. Each setValue fires
		// sliderStateChanged, which uses the more dialog's old values because
		// moreDialog.setSettings comes after.
		startTimeSlider.setValue(settings.getStart());
		// This slider holds the time series length, not an end frame, so it takes getLength.
		endTimeSlider.setValue(settings.getLength());
		moreDialog.setSettings(settings);
	}

	/**
	 * Initializes the GUI.
	 */
	private void initGUI() {

		//Get the strings
		String closeString = ResourceManager.getString("CLOSE_BUTTON");
		String moreString = ResourceManager.getString("ANA_COND_MORE") + "...";
		String executeString = ResourceManager.getString("ANA_COND_EXECUTE");
		String simulationString = ResourceManager.getString("ANA_COND_SIMULATION");
		String outputLengthString =	ResourceManager.getString("ANA_COND_OUT_LEN") + ":";
		String timeStepString =	ResourceManager.getString("ANA_COND_TIME_STEP") + ":";
		String startTimeString = ResourceManager.getString("ANA_COND_START_TIME");
		String startTimeValueString = ResourceManager.getString("ANA_COND_START_TIME_VALUE") + ":";
		String timeSeriesLenString = ResourceManager.getString("ANA_COND_TIME_SERIES_LEN");
		String endTimeValueString =	ResourceManager.getString("ANA_COND_END_TIME_VALUE") + ":";

		try {
			setTitle(TITLE_STRING);
			setModal(true);
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			getContentPane().setLayout(new GridBagLayout());
			{
				//Create the main panel
				{
					GridBagLayout simulationPanelLayout = new GridBagLayout();
					simulationPanelLayout.rowWeights = new double[] {0.1, 0.1}; //The rows weigh equally
					simulationPanelLayout.columnWeights = new double[] {0.1}; //One column will take all space
					simulationPanel = new JPanel(simulationPanelLayout);
					simulationPanel.setBorder(BorderFactory.createTitledBorder(simulationString));

					{
						outputLengthPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
						outputLengthStatLabel = new JLabel(outputLengthString);
						outputLengthPanel.add(outputLengthStatLabel);
						{
							outputLengthLabel = new JLabel();
							String outputLengthText = "???";
							if (map!=null) {
								outputLengthText = String.valueOf(numberOfFrames);
							}
							outputLengthLabel.setText(outputLengthText);
							outputLengthPanel.add(outputLengthLabel);
						}
					}
					{
						outputTimePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
						outputTimeStatLabel = new JLabel(timeStepString);
						outputTimePanel.add(outputTimeStatLabel);
						{
							outputTimeLabel = new JLabel();
							String outputTimeText = "???";
							if (map!=null) {
								// Output spacing is the time step times the output step interval,
								// scaled by 1e15.
								outputTimeText = prettyFmt.sprintf(map.getTimeStep()*map.getStepIntervalForOutput()*1.0E15);
							}
							outputTimeLabel.setText(outputTimeText);
							outputTimePanel.add(outputTimeLabel);
						}
					}
					GridBagConstraints simulationPanelConstraints = new GridBagConstraints();
					simulationPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
					simulationPanelConstraints.gridx = 0;
					simulationPanelConstraints.gridy = GridBagConstraints.RELATIVE;
					simulationPanel.add(outputLengthPanel, simulationPanelConstraints);
					simulationPanel.add(outputTimePanel, simulationPanelConstraints);
				}
				{
					GridBagLayout startTimePanelLayout = new GridBagLayout();
					startTimePanelLayout.rowWeights = new double[] {0.1, 0.1}; //The rows weigh equally
					startTimePanelLayout.columnWeights = new double[] {0.99, 0.01}; //First column will take most of the space
					startTimePanel = new JPanel(startTimePanelLayout);
					startTimePanel.setBorder(BorderFactory.createTitledBorder(startTimeString));
					{
						//The start slider
						startTimeSlider = new JSlider();
						startTimeSlider.setValueIsAdjusting(true);
						// Start frames run from 1 to numberOfFrames - 1, and the series length
						// from 2 to numberOfFrames.
						startTimeSlider.setMinimum(1);
						startTimeSlider.setValue(1);
						if (map!=null) {
							startTimeSlider.setMaximum(numberOfFrames-1);
						}
						// The change listener is added only after the minimum, value and maximum
						// are set, so building the slider fires no sliderStateChanged while
						// moreDialog is still null.
						startTimeSlider.addChangeListener(new ChangeListener() {
							public void stateChanged(ChangeEvent evt) {
								sliderStateChanged();
							}
						});
					}
					{
						//The start text field
						startTimeTextField = new JTextField();
						startTimeTextField.setText(String.valueOf(startTimeSlider.getValue()));
						startTimeTextField.setColumns(6);
						startTimeTextField.setEnabled(true);
						startTimeTextField.setEditable(true);
						startTimeTextField.addFocusListener(new FocusListener() {

							public void focusLost(FocusEvent e) {
								try {
									int value = Integer.parseInt(startTimeTextField.getText());
									// Only an in-range value that differs from the slider's
									// current one moves the slider. Its change listener then
									// rewrites this field; any other input stays as typed.
									if (value>=startTimeSlider.getMinimum() && value<=startTimeSlider.getMaximum() && value!=startTimeSlider.getValue()) {
										startTimeSlider.setValue(value);
									}
								} catch (NumberFormatException ex) {
									//Do nothing, user needs to continue input
								}
							}

							public void focusGained(FocusEvent e) { }
						});
						startTimeTextField.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								try {
									int value = Integer.parseInt(startTimeTextField.getText());
									if (value>=startTimeSlider.getMinimum() && value<=startTimeSlider.getMaximum() && value!=startTimeSlider.getValue()) {
										startTimeSlider.setValue(value);
									}
								} catch (NumberFormatException ex) {
									//Do nothing, user needs to continue input
								}
							}
						});
					}
					{
						//The start value label panel - shows the time value of the selected start frame
						startTimeLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
						startTimeStatLabel = new JLabel(startTimeValueString);
						startTimeLabelPanel.add(startTimeStatLabel);
						{
							// Placeholder equal to the slider's initial value; the constructor's
							// sliderStateChanged call replaces it with a time.
							startTimeLabel = new JLabel("1");
							startTimeLabelPanel.add(startTimeLabel);
						}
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
					//The end slider panel
					GridBagLayout endTimePanelLayout = new GridBagLayout();
					endTimePanelLayout.rowWeights = new double[] {0.1}; //The single row takes the whole space
					endTimePanelLayout.columnWeights = new double[] {0.99, 0.01}; //First columns takes most of the space
					endTimePanel = new JPanel(endTimePanelLayout);
					endTimePanel.setBorder(BorderFactory.createTitledBorder(timeSeriesLenString));

					{
						//The end slider
						endTimeSlider = new JSlider();
						endTimeSlider.setMinimum(2);
						endTimeSlider.setValue(2);
						if (map!=null) {
							endTimeSlider.setMaximum(numberOfFrames);
						}
						endTimeSlider.setValueIsAdjusting(true);
						endTimeSlider.addChangeListener(new ChangeListener() {
							public void stateChanged(ChangeEvent evt) {
								sliderStateChanged();
							}
						});
					}
					{
						//The text field associated to the end slider
						endTimeTextField = new JTextField();
						endTimeTextField.setText(String.valueOf(endTimeSlider.getValue()));
						endTimeTextField.setColumns(6);
						endTimeTextField.setEditable(true);
						endTimeTextField.setEnabled(true);
						endTimeTextField.addFocusListener(new FocusListener() {

							public void focusLost(FocusEvent e) {
								try {
									int value = Integer.parseInt(endTimeTextField.getText());
									if (value>=endTimeSlider.getMinimum() && value<=endTimeSlider.getMaximum() && value!=endTimeSlider.getValue()) {
										endTimeSlider.setValue(value);
									}
								} catch (NumberFormatException ex) {
									//Do nothing, user needs to continue input
								}
							}

							public void focusGained(FocusEvent e) { }
						});
						endTimeTextField.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								try {
									int value = Integer.parseInt(endTimeTextField.getText());
									if (value>=endTimeSlider.getMinimum() && value<=endTimeSlider.getMaximum() && value!=endTimeSlider.getValue()) {
										endTimeSlider.setValue(value);
									}
								} catch (NumberFormatException ex) {
									//Do nothing, user needs to continue input
								}
							}
						});
					}
					{
						//The end time value panel - closes the bottom of the end slider panel
						endTimeLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
						endTimeStatLabel = new JLabel(endTimeValueString);
						endTimeLabelPanel.add(endTimeStatLabel);
						{
							endTimeLabel = new JLabel("2");
							endTimeLabelPanel.add(endTimeLabel);
						}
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
			}
			{
				//Create the button panel
				{
					buttonPanel = new JPanel();
					// Four rows, one for each button, with 5 pixel gaps.
					JPanel buttons = new JPanel(new GridLayout(4,1,5,5));
					{
						//The close button
						closeButton = new JButton();
						closeButton.setText(closeString);
						closeButton.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent evt) {
								setVisible(false);
								dispose();
								// The more dialog is disposed too, so it does not outlive this
								// one.
								moreDialog.dispose();
							}
						});
						buttons.add(closeButton);
					}
					{
						//The more button
						moreButton = new JButton();
						moreButton.setText(moreString);
						moreButton.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent evt) {
								moreDialog.setVisible(true);
							}
						});
						buttons.add(moreButton);
					}

					{
						//The execute button
						executeButton = new JButton();
						executeButton.setText(executeString);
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
						// Starts disabled for read-only settings or when the map is not a
						// WELVITIXMap.
						submitButton.setEnabled(!readOnly && map instanceof WELVITIXMap);
						submitButton.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								try {
									VacfFuncSettings settings = buildSettings();
									VacfFunc analyzer = new VacfFunc(map, settings);
									// Submission hands the analyzer over with the sample's source
									// file. The dialog is disposed only if no exception is thrown;
									// on failure it stays open and the error is reported with a
									// lead message.
									submitButton.submitProcedure(Method.VCF_VSD, map.getSourceFile(), analyzer);
									dispose();
								} catch (Exception exc) {
									String messageLead = ResourceManager.getString("ANA_COND_CREATE_EXP_FAILED");
									new AWTExceptionHandler().handle(VelocityAutocorrelationFunctionDialog.this, exc, messageLead);
								}
							}
						});
						buttons.add(submitButton);
					}
					buttonPanel.add(buttons);
				}
			}
			{
				//Layout the main window
				GridBagConstraints mainConstraints = new GridBagConstraints();
				mainConstraints.insets = new Insets(5, 5, 5, 5);
				mainConstraints.weightx = 1.0;
				mainConstraints.weighty = 0.1;
				mainConstraints.fill = GridBagConstraints.BOTH;
				mainConstraints.gridx = 0;
				mainConstraints.gridy = 0;
				getContentPane().add(simulationPanel, mainConstraints);
				mainConstraints.gridy = 1;
				getContentPane().add(startTimePanel, mainConstraints);
				mainConstraints.gridy = 2;
				getContentPane().add(endTimePanel, mainConstraints);
				// The button panel sits at the top right of column 1 and does not stretch, so the
				// three panels in column 0 take all extra space.
				mainConstraints.anchor = GridBagConstraints.FIRST_LINE_END;
				mainConstraints.fill = GridBagConstraints.NONE;
				mainConstraints.gridx = 1;
				mainConstraints.gridy = 0;
				mainConstraints.weightx = 0.0;
				mainConstraints.weighty = 0.0;
				getContentPane().add(buttonPanel, mainConstraints);
			}
			pack();

			//Create a button group and add the mode check boxes to it
			modeButtonGroup = new ButtonGroup();
			modeButtonGroup.add(vAFCheckBox);
			modeButtonGroup.add(sPCCheckBox);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Updates the text fields and the time labels from the current slider positions.
	 * 
	 * The method will also disable the execute button if the resulting calculation length (time length * 
	 * time series length * time intervals) will exceed the number of frames, and enable it otherwise.
	 */
	private void sliderStateChanged() {

		// Without a map there is no time variable, so the fields and labels keep their initial
		// values.
		if (map == null) {
			return;
		}

		String exceededString = ResourceManager.getString("ANA_COND_EXCEEDED");

		//Check the start slider
		int startFrame = startTimeSlider.getValue();

		//Update the text field
		startTimeTextField.setText(String.valueOf(startFrame));

		//Display the time corresponding to the index
		MapIndependentVariable timeVar = map.getTimeVariable();              
		double startTime = timeVar.getValueOfTick(startFrame);
		startTimeLabel.setText(prettyFmt.sprintf(startTime));

		//Update the text field
		int timeSeriesLength = endTimeSlider.getValue();
		endTimeTextField.setText(String.valueOf(timeSeriesLength));

		//Check the time range
		int endFrame = startFrame + moreDialog.getIntervalValue()*(timeSeriesLength - 1 + moreDialog.getShiftValue()*(moreDialog.getNumberValue()-1));

		// Execute is enabled exactly when that last frame is still inside the trajectory;
		// otherwise the end label shows the exceeded text instead of a time.
		if (endFrame<=numberOfFrames) {
			//Update the end time label to reflect the end frame's time value
			double endTime = timeVar.getValueOfTick(endFrame);
			endTimeLabel.setText(prettyFmt.sprintf(endTime));

			//Enable the execute to start the calculation, unless the settings are read only
			executeButton.setEnabled(!readOnly);
			submitButton.setEnabled(!readOnly && map instanceof WELVITIXMap);
		} else {
			//Warn the user that the range exceeds the total simulation
			endTimeLabel.setText(exceededString);
			//Disable the execute button
			executeButton.setEnabled(false);
			submitButton.setEnabled(false);
		}
	}

	/**
	 * This starts the vacf analysis.  The analysis is constructed from the chosen settings, executed in
	 * a background thread and when finished a document is created and displayed.
	 * 
	 * @param evt
	 */
	private void executeButtonActionPerformed(ActionEvent evt) {

		//Create the analysis settings
		final VacfFuncSettings settings = buildSettings();
		final VacfFunc analyzer = new VacfFunc(map, settings);

		final AnalysisWorker worker = new AnalysisWorker (analyzer, map, this);

		// The listener is registered before execute so the DONE state change cannot be missed.
		// Buttons are re-enabled on every completion, including cancel and error.
		worker.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				if (evt.getNewValue() == SwingWorker.StateValue.DONE) {
					setButtonsEnabled(true);

					// A cancelled or failed run imports nothing and opens no document.
					if (worker.wasCancelled() || worker.wasError()) {
						return;
					}

					//Import the results to the project explorer 
					addResultsToProjectExplorer(map.getSourceFile().getAbsolutePath(), worker.getResultsFiles());

					//Get the results and create a new document
					List<AnalysisXYResult> results = analyzer.getResults();

					// Only the first result and the first result file are shown, so the worker
					// must produce at least one of each.
					AnalysisXYResultDocument doc = 
						new AnalysisXYResultDocument(results.get(0), settings, worker.getResultsFiles().get(0));

					Workspace.getInstance().displayAnalysisDocument(doc);
				}

			}
		});

		//Hide the dialog
		setVisible(false);
		// The dialog is hidden and its buttons disabled before the worker starts, so no second run
		// can begin while one is in progress.
		setButtonsEnabled(false);

		//Execute the worker
		worker.execute();
	}

	/**
	 * Builds the analysis settings by querying the fields
	 * 
	 * @return the analysis settings
	 */
	private VacfFuncSettings buildSettings() {
		int startFrame = startTimeSlider.getValue();
		int length = endTimeSlider.getValue();

		// sMax depends on the more dialog's frequency step and its interval value, so both are
		// read at build time.
		double sMax = getSMax(moreDialog.getFreq(), moreDialog.getIntervalValue());

		VacfFuncSettings settings = 
			new VacfFuncSettings(startFrame, moreDialog.getIntervalValue(), 
					moreDialog.getNumberValue(), moreDialog.getShiftValue(), length, moreDialog.getProjectionX(),
					moreDialog.getProjectionY(), moreDialog.getProjectionZ(), !moreDialog.isProjection(),
					moreDialog.getFreq(),sMax);
		return settings;
	}

	/**
	 * Sets the enabled state for the dialog's buttons
	 * 
	 * @param enabled
	 */
	private void setButtonsEnabled(boolean enabled) {
		executeButton.setEnabled(enabled);
		moreButton.setEnabled(enabled);
		closeButton.setEnabled(enabled);
		// This guard covers a build that failed before the submit button was created.
		if (submitButton !=null) {
			submitButton.setEnabled(enabled && !readOnly && map instanceof WELVITIXMap);
		}
	}

	/**
	 * Adds the result files to the project explorer tree.
	 * 
	 * @param csPath
	 * @param results
	 */
	private void addResultsToProjectExplorer(String csPath, List<File> results) {
		for (File result : results) {
			try {
				ProjectExplorer.getInstance().addItemToProject(csPath, result, false);
			} catch (IOException ioe) {
				String errorMsg = ResourceManager.getString("ANA_COND_PROJECT_SAVE_ERR");
				JOptionPane.showMessageDialog(this, errorMsg + " " + ioe.getLocalizedMessage(), TITLE_STRING, JOptionPane.ERROR_MESSAGE);
				// The first failed import shows one message and stops, so later files are not
				// added while earlier ones stay in the project.
				break;
			}
		}
	}

	public void actionPerformed(ActionEvent e) {
		// Any action delivered to this dialog re-runs the range check, so changes to the more
		// dialog's values update the labels and the execute button.
		sliderStateChanged();
	}

	/**
	 * Computes the maximum frequency from the frequency step and the output interval.
	 * 
	 * @param deltaS
	 * @param interval
	 * @return the maximum frequency
	 */
	private double getSMax(double deltaS, int interval){
		// Dividing by 1.0e-15 expresses the time step in units of 1e-15, the same scaling the time
		// step label gets from its 1.0E15 factor.
		double dt=map.getTimeStep()/1.0e-15;
		int mintv=map.getStepIntervalForOutput();
		// The result is the smallest whole multiple of deltaS that is greater than
		// 1/(5.99584916e-05*dt*mintv*interval). The int cast truncates, which for positive values
		// is a floor. Example: deltaS 1, dt 1, mintv 10 and interval 1 give 1/5.99584916e-4 ≈
		// 1667.8, which truncates to 1667, plus one gives 1668, so sMax is 1668. A quotient beyond
		// the int range saturates at Integer.MAX_VALUE, and a deltaS of 0 yields 0.
		return deltaS*(int)(1.0/(5.99584916e-05*deltaS*dt*mintv*interval)+1.0);
	}


}
