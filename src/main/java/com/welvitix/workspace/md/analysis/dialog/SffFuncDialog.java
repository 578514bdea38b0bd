/*
 * Shows a modal dialog for choosing the frame range and options of an SFF analysis on a map, then
 * either runs the analysis locally or submits it. Start and end sliders, each paired with a text
 * field, share one change handler. That handler keeps start no greater than end and refreshes the
 * text fields and the time labels. A secondary dialog holds the output start, interval and crystal
 * system. Both the execute and submit paths combine that dialog with the slider values through
 * buildSettings, then build an SffFunc from the result. The execute path runs the analysis in an
 * AnalysisWorker; when the worker finishes, it registers the result files in the project and opens
 * the first result.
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
import com.welvitix.workspace.md.analysis.Method;
import com.welvitix.workspace.md.analysis.SffFunc;
import com.welvitix.workspace.md.analysis.SffFuncSettings;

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
import javax.swing.JButton;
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

public class SffFuncDialog extends JDialog {
	private static final long serialVersionUID = 7657130100525929490L;

	private static final String TITLE_STRING = ResourceManager
			.getString("ANA_COND_SFF");

	private IMap map;
	/**
	 * Number of output frames in the map, one less when an initial configuration is present; it is
	 * both sliders' maximum and the displayed output length.
	 */
	private int numberOfFrames;
	/**
	 * Formats values to four significant digits, used for the time step and the start and end time
	 * labels.
	 */
	private PrintfFormat prettyFmt = new PrintfFormat("%.4g");
	/**
	 * Created by the constructor after the GUI and the initial refresh; the More, Close and
	 * settings paths all call into it.
	 */
	private SffFuncMoreDialog moreDialog;
	/**
	 * When set, Execute and Submit start disabled and setButtonsEnabled keeps them that way.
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
	 * Opens a MeanSquareDisplacementDialog with no map inside a new frame, on the event dispatch
	 * thread.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				MeanSquareDisplacementDialog inst = new MeanSquareDisplacementDialog(frame, null, false);
				inst.setVisible(true);
			}
		});
	}
	
	/**
	 * Order matters: numberOfFrames must be known before initGUI sets the slider maxima, and the
	 * sliders must exist before the refresh and the range length passed to the more dialog. With
	 * the initial values start 1 and end 2, that length is 2 - 1 + 1 = 2.
	 */
	public SffFuncDialog(JFrame frame, IMap map, boolean readOnly) {
		super(frame);
		this.map = map;
		this.readOnly = readOnly;
		numberOfFrames = map.getNumberOfFrames();
		// the initial configuration is not counted as an output frame
		if(map.isInitialConfigPresent()) numberOfFrames--;
		initGUI();
		// A null event skips the start/end clamping and only fills the text fields and time labels
		// for the initial slider values.
		sliderStateChanged(null);
		moreDialog = new SffFuncMoreDialog(this, endTimeSlider.getValue() - startTimeSlider.getValue() + 1);
		if(frame != null) setLocationRelativeTo(frame);
	}

	/**
	 * Each setValue fires sliderStateChanged, which can drag the other slider. With end at 2,
	 * setting start 10 first pushes end to 10, and then end takes the stored value. The more
	 * dialog's sliders are resized to the new range before its own settings are applied.
	 */
	public void setSettings(SffFuncSettings settings) {
		startTimeSlider.setValue(settings.getStart());
		endTimeSlider.setValue(settings.getEnd());
		moreDialog.adjustSliders(endTimeSlider.getValue() - startTimeSlider.getValue() + 1);
		moreDialog.setSettings(settings);
	}
	
	/**
	 * Any exception during construction is caught and printed, so the constructor continues with
	 * whatever components were created.
	 */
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
		
		try {
			{
				setTitle(TITLE_STRING);
				// Being modal, setVisible(true) blocks the caller until the dialog is hidden or
				// disposed.
				setModal(true);
				setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
				getContentPane().setLayout(new GridBagLayout());
				{
					GridBagLayout simulationPanelLayout = new GridBagLayout();
					simulationPanelLayout.rowWeights = new double[] {0.1, 0.1};
					simulationPanelLayout.columnWeights = new double[] {0.1};
					simulationPanel = new JPanel(simulationPanelLayout);
					simulationPanel.setBorder(BorderFactory.createTitledBorder(simulationString));
					
					outputTimePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
					outputTimeStatLabel = new JLabel(timeStepString);
					outputTimePanel.add(outputTimeStatLabel);
					outputTimeLabel = new JLabel();
					outputTimePanel.add(outputTimeLabel);
					String text = "???";
					if (map != null) 
						text = prettyFmt.sprintf(map.getTimeStep() * map.getStepIntervalForOutput() * 1E15);
					outputTimeLabel.setText(text);
					
					outputLengthPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
					outputLengthStatLabel = new JLabel(outputLengthString);
					outputLengthPanel.add(outputLengthStatLabel);
					outputLengthLabel = new JLabel();
					String text1 = "???";
					if (map != null) 
						text1 = String.valueOf(numberOfFrames);
					outputLengthLabel.setText(text1);
					outputLengthPanel.add(outputLengthLabel);
					GridBagConstraints simulationPanelConstraints = new GridBagConstraints();
					simulationPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
					simulationPanelConstraints.gridx = 0;
					// RELATIVE places each added panel in the next row of column 0, so the output
					// length row sits above the time step row.
					simulationPanelConstraints.gridy = GridBagConstraints.RELATIVE;
					simulationPanel.add(outputLengthPanel, simulationPanelConstraints);
					simulationPanel.add(outputTimePanel, simulationPanelConstraints);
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
						// Start ranges from 1 and end ranges from 2, both up to numberOfFrames.
						// The minimum is set before the value so that setValue(1) is inside the
						// range.
						startTimeSlider.setMinimum(1);
						startTimeSlider.setValue(1);
						if (map != null) startTimeSlider.setMaximum(numberOfFrames);
						// The listener is added after the initial value is set, because
						// sliderStateChanged reads the text fields and the end slider, which do
						// not exist yet at this point.
						startTimeSlider.addChangeListener(new ChangeListener() {
							public void stateChanged(ChangeEvent evt) {
								sliderStateChanged(evt);
							}
						});
					}
					{
						startTimeTextField = new JTextField();
						startTimeTextField.setText(String.valueOf(startTimeSlider.getValue()));
						startTimeTextField.setEnabled(true);
						startTimeTextField.setEditable(true);
						startTimeTextField.setColumns(6);
						startTimeTextField.addFocusListener(new FocusListener() {
							// Typed text is applied only when it parses as an integer, lies within
							// the slider bounds and differs from the current value. Text such as
							// "abc" or an out-of-range number is ignored and left in the field.
							public void focusLost(FocusEvent e) {
								try {
									int value = Integer.parseInt(startTimeTextField.getText());
									if(value >= startTimeSlider.getMinimum() && value <= startTimeSlider.getMaximum() && value != startTimeSlider.getValue()) {
										startTimeSlider.setValue(value);
									}
								} catch(java.lang.NumberFormatException ex) {
								}
							}
							public void focusGained(FocusEvent e) {}
						});
						startTimeTextField.addActionListener(new ActionListener() {
							// Pressing Enter applies the same parse-and-range rule as losing
							// focus.
							public void actionPerformed(ActionEvent e) {
								try {
									int value = Integer.parseInt(startTimeTextField.getText());
									if(value >= startTimeSlider.getMinimum() && value <= startTimeSlider.getMaximum() && value != startTimeSlider.getValue()) {
										startTimeSlider.setValue(value);
									}
								} catch(java.lang.NumberFormatException ex) {
								}
							}
						});
					}
					{
						startTimeLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
						startTimeStatLabel = new JLabel(startTimeValueString);
						startTimeLabelPanel.add(startTimeStatLabel);
						// A placeholder; sliderStateChanged(null) in the constructor replaces it
						// with the formatted time of the start frame.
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
					// Spanning two columns lets the time label row run under both the slider and
					// its text field.
					startTimePanelConstraints.gridwidth = 2;
					startTimePanel.add(startTimeLabelPanel, startTimePanelConstraints);				
				}
				{
					GridBagLayout endTimePanelLayout = new GridBagLayout();
					endTimePanelLayout.rowWeights = new double[] {0.1, 0.1};
					endTimePanelLayout.columnWeights = new double[] {0.99, 0.01};
					endTimePanel = new JPanel(endTimePanelLayout);
					endTimePanel.setBorder(BorderFactory.createTitledBorder(endTimeString));
					{
						endTimeSlider = new JSlider();
						endTimeSlider.setMinimum(2);
						endTimeSlider.setValue(2);
						if(map != null) endTimeSlider.setMaximum(numberOfFrames);
						endTimeSlider.setValueIsAdjusting(true);
						// As with the start slider, the listener is attached only after the
						// initial value, since the end text field is created afterwards.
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
						endTimeTextField.addFocusListener(new FocusListener() {			
							public void focusLost(FocusEvent e) {
								try {
									int value = Integer.parseInt(endTimeTextField.getText());
									if(value >= endTimeSlider.getMinimum() && value <= endTimeSlider.getMaximum() && value != endTimeSlider.getValue()) {
										endTimeSlider.setValue(value);
									}
								} catch(java.lang.NumberFormatException ex) {
								}
							}
							public void focusGained(FocusEvent e) {}
						});
						endTimeTextField.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								try {
									int value = Integer.parseInt(endTimeTextField.getText());
									if(value >= endTimeSlider.getMinimum() && value <= endTimeSlider.getMaximum() && value != endTimeSlider.getValue()) {
										endTimeSlider.setValue(value);
									}
								} catch(java.lang.NumberFormatException ex) {
								}
							}
						});
					}
					{
						endTimeLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
						endTimeStatLabel = new JLabel(endTimeValueString);
						endTimeLabelPanel.add(endTimeStatLabel);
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
				{
					buttonPanel = new JPanel();
					// Four equal-size rows with 5-pixel gaps, one for each of the Close, More,
					// Execute and Submit buttons.
					JPanel buttons = new JPanel(new GridLayout(4, 1, 5, 5));
					{
						closeButton = new JButton();
						closeButton.setText(closeString);
						closeButton.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent evt) {
								// The more dialog is a separate window, so it is disposed
								// explicitly along with this one.
								setVisible(false);
								dispose();
								moreDialog.dispose();
							}
						});
						buttons.add(closeButton);
					}
					{
						moreButton = new JButton();
						moreButton.setText(moreString);
						moreButton.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent evt) {
								// Resizes the more dialog's sliders to the current frame count
								// before showing it. Start 3 and end 10, for example, give 8.
								moreDialog.adjustSliders(endTimeSlider.getValue() - startTimeSlider.getValue() + 1);
								moreDialog.setVisible(true);
							}
						});
						buttons.add(moreButton);
					}
					{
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
						// Submitting is only offered for WELVITIXMap sources.
						submitButton.setEnabled(!readOnly && map instanceof WELVITIXMap);
						submitButton.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								try {
									// Builds settings and an analyzer exactly as Execute does, but
									// hands them to the submit button with the source file instead
									// of running them here. The dialog is disposed only on
									// success; any exception is reported with a lead message and
									// the dialog stays open.
									SffFuncSettings settings = buildSettings();
									SffFunc analyzer = new SffFunc(map, settings);
									submitButton.submitProcedure(Method.SFF, map.getSourceFile(), analyzer);
									dispose();
								} catch(Exception exc) {
									String messageLead = ResourceManager.getString("ANA_COND_CREATE_EXP_FAILED");
									new AWTExceptionHandler().handle(SffFuncDialog.this, exc, messageLead);
								}
							}
						});
						
						buttons.add(submitButton);
					}
					buttonPanel.add(buttons);
				}
				// The three option panels stack in column 0 and fill their cells. The button panel
				// sits at column 1, row 0, anchored top-right and unstretched. With weightx 0 on
				// the buttons, extra width goes to the option panels.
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
				mainConstraints.anchor = GridBagConstraints.FIRST_LINE_END;
				mainConstraints.fill = GridBagConstraints.NONE;
				mainConstraints.gridx = 1;
				mainConstraints.gridy = 0;
				mainConstraints.weightx = 0.0;
				mainConstraints.weighty = 0.0;
				getContentPane().add(buttonPanel, mainConstraints);
			}
			pack();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps start no greater than end. Moving start past end drags end along; for example, start 5
	 * with end 4 sets end to 5. Moving end below start drags start down. The nested setValue fires
	 * this method again with the other slider as source; that call finds the order already
	 * satisfied and only refreshes. Frame numbers are then mirrored into the text fields and
	 * converted to times through the map's time variable.
	 */
	private void sliderStateChanged(ChangeEvent evt) {
		// Without a map there is no time variable, so the fields and labels keep their initial
		// text.
		if(map == null) return;
		if(evt != null && evt.getSource() == startTimeSlider && startTimeSlider.getValue() > endTimeSlider.getValue()) endTimeSlider.setValue(startTimeSlider.getValue());
		if(evt != null && evt.getSource() == endTimeSlider && endTimeSlider.getValue() < startTimeSlider.getValue()) startTimeSlider.setValue(endTimeSlider.getValue());
		int startFrame = startTimeSlider.getValue();
		startTimeTextField.setText(String.valueOf(startFrame));
		MapIndependentVariable timeVar = map.getTimeVariable();
		double startTime = timeVar.getValueOfTick(startFrame);
		startTimeLabel.setText(prettyFmt.sprintf(startTime));
		int endFrame = endTimeSlider.getValue();
		endTimeTextField.setText(String.valueOf(endFrame));
		double endTime = timeVar.getValueOfTick(endFrame);
		endTimeLabel.setText(prettyFmt.sprintf(endTime));
		
	}

	/**
	 * Settings and the analyzer are built on the event thread from the current widgets, then the
	 * dialog is hidden and its buttons disabled while the worker runs in the background.
	 */
	private void executeButtonActionPerformed(ActionEvent evt) {
		final SffFuncSettings settings = buildSettings();
		final SffFunc analyzer = new SffFunc(map, settings);
		final AnalysisWorker worker = new AnalysisWorker(analyzer, map, SffFuncDialog.this);
		// Registered before execute so the DONE state change cannot be missed. Only DONE is
		// handled: buttons are re-enabled in every case, and results are added and displayed only
		// when the worker was neither cancelled nor failed.
		worker.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				if(evt.getNewValue() == SwingWorker.StateValue.DONE) {
					setButtonsEnabled(true);
					if(worker.wasCancelled() || worker.wasError()) return;
					addResultsToProjectExplorer(map.getSourceFile().getAbsolutePath(), worker.getResultsFiles());
					// The document pairs the analyzer's first result with the worker's first
					// result file.
					AnalysisXYResultDocument doc = new AnalysisXYResultDocument(analyzer.getResults().get(0), settings, worker.getResultsFiles().get(0));
					Workspace.getInstance().displayAnalysisDocument(doc);
				}
			}
		});
		setVisible(false);
		setButtonsEnabled(false);
		worker.execute();
	}

	
	private SffFuncSettings buildSettings() {
		int startFrame = startTimeSlider.getValue();
		int endFrame = endTimeSlider.getValue();
		// The interval is capped at the frame span and floored at 1. For example, start 1, end 2
		// and a requested 10 give min(1, 10) = 1; start equal to end gives 0, which becomes 1.
		int interval = Math.min(endFrame - startFrame, moreDialog.getIntervalValue());
		if(interval < 1) interval = 1;
		return new SffFuncSettings(startFrame, endFrame, moreDialog.getOutputStartValue(), interval, moreDialog.getCrystalSystem());
	}

	private void setButtonsEnabled(boolean enabled) {
		executeButton.setEnabled(enabled);
		moreButton.setEnabled(enabled);
		closeButton.setEnabled(enabled);
		// Re-enabling repeats the construction rule, so Submit stays disabled for read-only
		// dialogs and for maps that are not WELVITIXMap.
		if(submitButton != null) submitButton.setEnabled(enabled && !readOnly && map instanceof WELVITIXMap);
	}
	
	
	/**
	 * Adds each result file to the project under the source path. The first IOException shows an
	 * error and stops the loop; files already added stay, and later ones are not added.
	 */
	private void addResultsToProjectExplorer(String csPath, List<File> results) {
		for(File result : results) {
			try {
				ProjectExplorer.getInstance().addItemToProject(csPath, result, false);
			} catch (IOException ioe) {
				String errorMsg = ResourceManager.getString("ANA_COND_PROJECT_SAVE_ERR");
				JOptionPane.showMessageDialog(this, errorMsg + " " + ioe.getLocalizedMessage(), TITLE_STRING, JOptionPane.ERROR_MESSAGE);
				break;
			}
		}
	}

}
