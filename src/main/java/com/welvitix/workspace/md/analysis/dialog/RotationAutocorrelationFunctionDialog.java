/*
 * Builds a modal dialog that sets up a rotational autocorrelation analysis over a
 * molecular-dynamics trajectory, then runs it locally or submits it as a job. Two sliders, each
 * paired with a text field, pick the start frame and the time-series length. A companion "more"
 * dialog supplies interval, count, shift, frequency and the other settings. sliderStateChanged is
 * the one place that syncs the fields and labels, and it disables both run buttons when the chosen
 * window runs past the last frame. buildSettings turns the controls into one RacfFuncSettings that
 * either a background AnalysisWorker or the SubmitButton hands to a RacfFunc.
 */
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
import com.welvitix.workspace.md.analysis.RacfFunc;
import com.welvitix.workspace.md.analysis.RacfFuncSettings;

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
 * Also serves as the ActionListener handed to the more dialog, so changes there can trigger a
 * recheck of the frame window through actionPerformed.
 */
public class RotationAutocorrelationFunctionDialog extends javax.swing.JDialog implements ActionListener
{
	private static final long serialVersionUID = -8279295780431601406L;
	private static final String TITLE_STRING = ResourceManager.getString("ANA_COND_ROT");
	private IMap map;
	/**
	 * Frames usable for analysis: the map's frame count, minus one when an initial configuration
	 * is stored with it. It stays 0 when the map is null.
	 */
	private int numberOfFrames;
	/**
	 * Formats times with four significant digits for the time-step and start/end labels.
	 */
	private PrintfFormat prettyFmt;
	private RotationAutocorrelationFunctionMoreDialog moreDialog;
	/**
	 * When true, Execute and Submit stay disabled whatever the sliders hold.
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
	private ButtonGroup modeButtonGroup;
	private JCheckBox rAFCheckBox;
	private JCheckBox sPCCheckBox;
	private JPanel buttonPanel;
	private JButton closeButton;
	private JButton moreButton;
	private JButton executeButton;
	private SubmitButton submitButton;

    /**
     * Opens the dialog with no map and not read-only, so the statistics show "???" and the slider
     * handler returns early.
     */
    public static void main(String[] args)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                JFrame frame = new JFrame();
                RotationAutocorrelationFunctionDialog inst = new RotationAutocorrelationFunctionDialog(frame, null, false);
                inst.setVisible(true);
            }
        });
    }

    public RotationAutocorrelationFunctionDialog(JFrame frame, IMap map, boolean readOnly)
    {
        super(frame);
        prettyFmt = new PrintfFormat("%.4g");
        this.map = map;
        this.readOnly = readOnly;
		// Example: a map with 101 frames and an initial configuration gives numberOfFrames = 100.
		if(map != null) {
			numberOfFrames = map.getNumberOfFrames();
			if(map.isInitialConfigPresent()) {
				--numberOfFrames;
			}
		}
		initGUI();
		// The more dialog is built after initGUI and before the first sliderStateChanged call,
		// because that call reads interval, shift and number from it. The more dialog gets this
		// object as both its parent and its listener.
		moreDialog = new RotationAutocorrelationFunctionMoreDialog(this, this, numberOfFrames);
		sliderStateChanged();
        if(frame != null) {
            setLocationRelativeTo(frame);
        }
    }
    
	/**
	 * The end slider holds the time-series length, not an end frame, so it takes getLength. Each
	 * setValue is clamped by the slider's range and, when the value changes, fires
	 * sliderStateChanged before the more dialog's settings are applied.
	 */
	public void setSettings(RacfFuncSettings s) {
		 startTimeSlider.setValue(s.getStart());
		 endTimeSlider.setValue(s.getLength());
		 moreDialog.setSettings(s);
	}

	/**
	 * Lays out three titled panels down column 0 (simulation statistics, start frame, series
	 * length) and a button column in the top-right cell. Any exception is printed and the dialog
	 * is left partly built.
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

	    String timeSeriesLenString = ResourceManager.getString("ANA_COND_TIME_SERIES_LEN"); 
	    String endTimeValueString = ResourceManager.getString("ANA_COND_END_TIME_VALUE") + ":";
	    
	    
	    
		try {
			setTitle(TITLE_STRING);
			setModal(true);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			getContentPane().setLayout(new GridBagLayout());

			// Simulation Panel Contents
			GridBagLayout simulationPanelLayout = new GridBagLayout();
			simulationPanelLayout.rowWeights = new double[] {0.1,0.1};
			simulationPanelLayout.columnWeights = new double[] {0.1};
			simulationPanel = new JPanel(simulationPanelLayout);
			simulationPanel.setBorder(BorderFactory.createTitledBorder(simulationString));
			
			outputLengthPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			outputLengthStatLabel = new JLabel(outputLengthString);
			outputLengthPanel.add(outputLengthStatLabel);
			outputLengthLabel = new JLabel();
			String lengthText = "???";
			if(map != null) {
				lengthText = String.valueOf(numberOfFrames);
			}
			outputLengthLabel.setText(lengthText);
			outputLengthPanel.add(outputLengthLabel);
			
			outputTimePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			outputTimeStatLabel = new JLabel(timeStepString);
			outputTimePanel.add(outputTimeStatLabel);
			outputTimeLabel = new JLabel();
			String timeText = "???";
			if(map != null) {
				// Time per stored frame: the time step times the output interval, scaled by 1e15.
				// getSMax applies the same factor to the time step.
				timeText = prettyFmt.sprintf(map.getTimeStep()*map.getStepIntervalForOutput()*1e+15);
			}
			outputTimeLabel.setText(timeText);
			outputTimePanel.add(outputTimeLabel);
			
			GridBagConstraints simulationPanelConstraints = new GridBagConstraints();
			simulationPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
			simulationPanelConstraints.gridx = 0;
			simulationPanelConstraints.gridy = GridBagConstraints.RELATIVE;
			simulationPanel.add(outputLengthPanel, simulationPanelConstraints);
			simulationPanel.add(outputTimePanel, simulationPanelConstraints);
			
			// Start Time Panel Contents
			GridBagLayout startTimePanelLayout = new GridBagLayout();
			startTimePanelLayout.rowWeights = new double[] {0.1,0.1};
			startTimePanelLayout.columnWeights = new double[] {0.99,0.01};
			startTimePanel = new JPanel(startTimePanelLayout);
			startTimePanel.setBorder(BorderFactory.createTitledBorder(startTimeString));
			startTimeSlider = new JSlider();
			startTimeSlider.setValueIsAdjusting(true);
			// Start frames run from 1 to numberOfFrames - 1, so at least one frame always follows
			// the start. With 100 usable frames the range is 1..99.
			startTimeSlider.setMinimum(1);
			startTimeSlider.setValue(1);
			if(map != null) {
				startTimeSlider.setMaximum(numberOfFrames - 1);
			}
			startTimeSlider.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent evt) {
					sliderStateChanged();
				}
			});
			startTimeTextField = new JTextField();
			startTimeTextField.setText(String.valueOf(startTimeSlider.getValue()));
			startTimeTextField.setColumns(6);
			startTimeTextField.setEnabled(true);
			startTimeTextField.setEditable(true);
			startTimeTextField.addFocusListener(new FocusListener() {
				public void focusLost(FocusEvent e) {
					try {
						int value = Integer.parseInt(startTimeTextField.getText());
						// The focus-lost and Enter handlers share one rule: accept only an integer
						// inside the slider's range that differs from its current value. Anything
						// else is ignored and the text stays until the next slider event rewrites
						// it.
						if(value >= startTimeSlider.getMinimum() && value <= startTimeSlider.getMaximum()
								&& value != startTimeSlider.getValue()) {
							startTimeSlider.setValue(value);
						}
					} catch (NumberFormatException nfe) {
						// Do nothing for now
					}
				}
				
				public void focusGained(FocusEvent e) {
					
				}
			});
			startTimeTextField.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						int value = Integer.parseInt(startTimeTextField.getText());
						if(value >= startTimeSlider.getMinimum() && value <= startTimeSlider.getMaximum()
								&& value != startTimeSlider.getValue()) {
							startTimeSlider.setValue(value);
						}
					} catch (NumberFormatException nfe) {
						// Do nothing for now
					}
				}
			});
			startTimeLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			startTimeStatLabel = new JLabel(startTimeValueString);
			startTimeLabelPanel.add(startTimeStatLabel);
			startTimeLabel = new JLabel("1");
			startTimeLabelPanel.add(startTimeLabel);
			
			GridBagConstraints startTimePanelConstraints = new GridBagConstraints();
			startTimePanelConstraints.fill = GridBagConstraints.HORIZONTAL;
			startTimePanelConstraints.gridx = 0;
			startTimePanelConstraints.gridy = 0;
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
			
			// Time Series Length Panel Contents
			GridBagLayout endTimePanelLayout = new GridBagLayout();
			endTimePanelLayout.rowWeights = new double[] {0.1,0.1};
			endTimePanelLayout.columnWeights = new double[] {0.99,0.01};
			endTimePanel = new JPanel(endTimePanelLayout);
			endTimePanel.setBorder(BorderFactory.createTitledBorder(timeSeriesLenString));
			endTimeSlider = new JSlider();
			// The series length ranges from 2 up to numberOfFrames, so a series always has at
			// least two points.
			endTimeSlider.setMinimum(2);
			endTimeSlider.setValue(2);
			if(map != null) {
				endTimeSlider.setMaximum(numberOfFrames);
			}
			endTimeSlider.setValueIsAdjusting(true);
			endTimeSlider.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent evt) {
					sliderStateChanged();
				}
			});
			endTimeTextField = new JTextField();
			endTimeTextField.setText(String.valueOf(endTimeSlider.getValue()));
			endTimeTextField.setColumns(6);
			endTimeTextField.setEditable(true);
			endTimeTextField.setEnabled(true);
			endTimeTextField.addFocusListener(new FocusListener() {
				public void focusLost(FocusEvent e) {
					try {
						int value = Integer.parseInt(endTimeTextField.getText());
						if(value >= endTimeSlider.getMinimum() && value <= endTimeSlider.getMaximum()
								&& value != endTimeSlider.getValue()) {
							endTimeSlider.setValue(value);
						}
					} catch (NumberFormatException nfe) {
						// Do nothing for now
					}
				}
				
				public void focusGained(FocusEvent e) {
					
				}
			});
			endTimeTextField.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						int value = Integer.parseInt(endTimeTextField.getText());
						if(value >= endTimeSlider.getMinimum() && value <= endTimeSlider.getMaximum()
								&& value != endTimeSlider.getValue()) {
							endTimeSlider.setValue(value);
						}
					} catch (NumberFormatException nfe) {
						// Do nothing for now
					}
				}
			});
			
			endTimeLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			endTimeStatLabel = new JLabel(endTimeValueString);
			endTimeLabelPanel.add(endTimeStatLabel);
			endTimeLabel = new JLabel("2");
			endTimeLabelPanel.add(endTimeLabel);
			
			GridBagConstraints endTimePanelConstraints = new GridBagConstraints();
			endTimePanelConstraints.fill = GridBagConstraints.HORIZONTAL;
			endTimePanelConstraints.gridx = 0;
			endTimePanelConstraints.gridy = 0;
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

			
			// Button Panel Contents
			{
				buttonPanel = new JPanel();
				// Four rows with 5-pixel gaps hold Close, More, Execute and Submit in that order.
				JPanel buttons = new JPanel(new GridLayout(4, 1, 5, 5));
				{
					closeButton = new JButton();
					closeButton.setText(closeString);
					closeButton.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							// Closing disposes the more dialog as well, since it is a separate
							// window owned by this one.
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
							moreDialog.setVisible(true);
						}
					});
					buttons.add(moreButton);
				}
				{
					executeButton = new JButton();
					executeButton.setText(executeString);
					// Only the read-only flag is checked here. sliderStateChanged, called from the
					// constructor, then also applies the frame-range check.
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
					// Submitting needs a source file from a WELVITIXMap. A null map or a read-only
					// dialog leaves the button off.
					submitButton.setEnabled(!readOnly && (map instanceof WELVITIXMap));
					submitButton.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							try {
								// Submitting builds the same settings and analyzer as Execute,
								// sends them under Method.RCF_RSD with the map's source file, and
								// closes the dialog only if that call returns. A failure is
								// reported with the ANA_COND_CREATE_EXP_FAILED lead message and
								// the dialog stays open.
								RacfFuncSettings rset = buildSettings();
					            RacfFunc analyzer = new RacfFunc(map, rset);
					            submitButton.submitProcedure(Method.RCF_RSD, 
										map.getSourceFile(), analyzer);
								dispose();
							} catch (Exception exc) {
								String messageLead = ResourceManager.getString("ANA_COND_CREATE_EXP_FAILED");
								AWTExceptionHandler eh = new AWTExceptionHandler();
								eh.handle(RotationAutocorrelationFunctionDialog.this, exc, messageLead);
							}
						}
					});
					buttons.add(submitButton);
				}

				buttonPanel.add(buttons);
			}
			
			// Analysis Type
			modeButtonGroup = new ButtonGroup();
			modeButtonGroup.add(
					rAFCheckBox);
			modeButtonGroup.add(
					sPCCheckBox);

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
			
			// The button panel sits at the top-right of row 0 with no stretch, so the three
			// setting panels take all extra width.
			mainConstraints.anchor = GridBagConstraints.FIRST_LINE_END;
			mainConstraints.fill = GridBagConstraints.NONE;
			mainConstraints.gridx = 1;
			mainConstraints.gridy = 0;
			mainConstraints.weightx = 0.0;
			mainConstraints.weighty = 0.0;
			getContentPane().add(buttonPanel, mainConstraints);
			
			pack();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shared handler for both sliders and for actionPerformed. It copies the slider values into
	 * the text fields, shows the start time, and works out the last frame the analysis will read.
	 * It returns at once with no map, so nothing here runs for a null map.
	 */
	private void sliderStateChanged() {
		if(map == null) {
			return;
		}
		String exceededString = ResourceManager.getString("ANA_COND_EXCEEDED");

		int startFrame = startTimeSlider.getValue();
		startTimeTextField.setText(String.valueOf(startFrame));
		MapIndependentVariable timeVar = map.getTimeVariable();
		double startTime = timeVar.getValueOfTick(startFrame);
		startTimeLabel.setText(prettyFmt.sprintf(startTime));
		int timeSeriesLength = endTimeSlider.getValue();
		endTimeTextField.setText(String.valueOf(timeSeriesLength));
		// Last frame read = start + interval × ((length − 1) + shift × (number − 1)). Example:
		// start 1, interval 2, length 10, shift 5, number 3 gives 1 + 2 × (9 + 10) = 39, which
		// fits within 100 frames.
		int endFrame = startFrame + moreDialog.getIntervalValue()*(timeSeriesLength - 1
				+ moreDialog.getShiftValue()*(moreDialog.getNumberValue() - 1));
		// A window ending exactly on numberOfFrames still fits. Beyond it, the end label shows the
		// exceeded text and both run buttons are turned off.
		if(endFrame <= numberOfFrames) {
			double endTime = timeVar.getValueOfTick(endFrame);
			endTimeLabel.setText(prettyFmt.sprintf(endTime));
			executeButton.setEnabled(!readOnly);
			// Submit needs a WELVITIXMap as well as write access, matching the rule used where the
			// button is created.
			submitButton.setEnabled(!readOnly && (map instanceof WELVITIXMap));
		} else {
			endTimeLabel.setText(exceededString);
			executeButton.setEnabled(false);
			submitButton.setEnabled(false);
		}
	}
	
    /**
     * Hides the dialog and locks its buttons while an AnalysisWorker runs the RacfFunc in the
     * background. The listener is attached before execute so the DONE state change cannot be
     * missed.
     */
    private void executeButtonActionPerformed(ActionEvent evt) {
        RacfFuncSettings settings = buildSettings();
        RacfFunc analyzer = new RacfFunc(map, settings);
        final AnalysisWorker worker = new AnalysisWorker(analyzer, map, 
        		this);

        worker.addPropertyChangeListener(new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                // Buttons are re-enabled on every finish. Results are only registered and shown
                // when the worker was neither cancelled nor failed.
                if (evt.getNewValue() == SwingWorker.StateValue.DONE) {
                	setButtonsEnabled(true);
                	if(worker.wasCancelled() ||
        					worker.wasError()) {
        				return;
        			}
        			// Result files are added to the project under the source file's absolute path.
        			// Only the first result curve is displayed, paired with the first result file
        			// and the settings used.
        			addResultsToProjectExplorer(map.getSourceFile().getAbsolutePath(), worker.getResultsFiles());
                    List<AnalysisXYResult> results = analyzer.getResults();
					AnalysisXYResultDocument doc = 
						new AnalysisXYResultDocument(results.get(0), settings,
								worker.getResultsFiles().get(0));
                    Workspace.getInstance().displayAnalysisDocument(doc);
                }
            }
        });
        setVisible(false);
        setButtonsEnabled(false);
        worker.execute();
    }
    
    /**
     * Reads the start frame and series length from the sliders and the rest from the more dialog.
     * sMax is derived from the frequency step and interval through getSMax.
     */
    private RacfFuncSettings buildSettings() {
        int startFrame = startTimeSlider.getValue();
    	int length = endTimeSlider.getValue();
		double sMax = getSMax(moreDialog.getFreq(), moreDialog.getIntervalValue());
		RacfFuncSettings settings = new RacfFuncSettings(startFrame, length,
				moreDialog.getIntervalValue(), moreDialog.getNumberValue(), moreDialog.getShiftValue(),
				moreDialog.getFreq(), sMax, moreDialog.getPrincipalValue(), moreDialog.getLegendre()
				);
		return settings;
    }
    
	/**
	 * Used to lock and unlock the dialog around a run. Submit is re-enabled only if the dialog is
	 * writable and the map is a WELVITIXMap. The other three buttons simply follow the flag, so a
	 * read-only dialog still re-enables Execute here.
	 */
	private void setButtonsEnabled(boolean e) {
		executeButton.setEnabled(e);
		moreButton.setEnabled(e);
		closeButton.setEnabled(e);
		if(submitButton != null) {
			submitButton.setEnabled(e && !readOnly && (map instanceof WELVITIXMap));
		}
	}

	/**
	 * Stops at the first IOException and shows one error dialog. Files added before it stay in the
	 * project and the rest are skipped.
	 */
	private void addResultsToProjectExplorer(String csPath, List<File> results) {
		for(File result : results) {
			try {
				ProjectExplorer.getInstance().addItemToProject(csPath, result, false);
			} catch (IOException ioe) {
				String errorMsg = ResourceManager.getString("ANA_COND_PROJECT_SAVE_ERR");
				JOptionPane.showMessageDialog(this, errorMsg + " " + ioe.getLocalizedMessage(),
						TITLE_STRING, JOptionPane.ERROR_MESSAGE);
				break;
			}
		}
	}


	/**
	 * Callback for the more dialog: rechecks the frame window, since a new interval, shift or
	 * number can move the end frame.
	 */
	public void actionPerformed(ActionEvent e) {
		sliderStateChanged();
	}
	

	/**
	 * Returns deltaS times floor(1 / (constant × deltaS × dt × output interval × analysis
	 * interval)) + 1. Example: deltaS 1, dt 1, output interval 10, interval 1 gives
	 * 1/5.99584916e-04 ≈ 1667.8, plus 1 is 1668.8, truncated to 1668, so sMax = 1668.
	 */
	private double getSMax(double deltaS, int interval) {
		// Dividing by 1.0e-15 scales the time step by 1e15, the same factor used for the time-step
		// label.
		double dt = map.getTimeStep()/1.0e-15;
		int mintv = map.getStepIntervalForOutput();
		// 5.99584916e-05 is twice the speed of light in cm/fs
		return deltaS*(int)(1.0/(5.99584916e-05*deltaS*dt*mintv*interval) + 1);
	}
	
}
