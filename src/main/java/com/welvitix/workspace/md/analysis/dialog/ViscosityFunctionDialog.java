/*
 * Modal Swing dialog that collects the parameters for a viscosity-function analysis of a
 * trajectory map, then either runs it locally or submits it as a job. Two sliders, each paired
 * with a text field, choose the start frame and the time-series length, while a separate
 * ViscosityFunctionMoreDialog supplies interval, number, shift and beta. Every change funnels into
 * sliderStateChanged, which mirrors slider values into the text fields, converts frames to times
 * through the map's time variable, and disables execute and submit when the computed last frame
 * passes the usable frame count. buildSettings packs the current values into a ViscFuncSettings
 * used by both the execute and the submit path. Execute hides the dialog and runs an
 * AnalysisWorker; when it finishes, the result files are added to the project and the first result
 * is opened as a document.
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
import com.welvitix.workspace.md.analysis.ViscFunc;
import com.welvitix.workspace.md.analysis.ViscFuncSettings;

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

public class ViscosityFunctionDialog extends JDialog implements ActionListener{

	private static final long serialVersionUID = -8766451917208191809L;
	
	/**
	 * Resolved once at class load and shared by the dialog title and the project-save error box.
	 */
	private static final String TITLE_STRING = ResourceManager.getString("ANA_COND_SHE");

	/**
	 * May be null, as main passes; the labels then show "???" and sliderStateChanged returns at
	 * once.
	 */
	private IMap map;
	
	/**
	 * Frames usable for the analysis, and the upper bound for both sliders and for the computed
	 * end frame; 0 without a map.
	 */
	private int numberOfFrames;
	
	/**
	 * Four significant digits, used for the time-step label and for the start and end time labels.
	 */
	private PrintfFormat prettyFmt = new PrintfFormat("%.4g");
	
	/**
	 * Holds interval, number, shift and beta; it is created only after initGUI, so it is still
	 * null while the layout is built.
	 */
	private ViscosityFunctionMoreDialog moreDialog;
	
	/**
	 * When true, execute and submit stay disabled whatever frame window is chosen.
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
	 * Standalone preview on the event thread with an empty parent frame and no map, so only the
	 * layout and placeholder labels can be seen.
	 */
	public static void main(String[] args){
		
		 SwingUtilities.invokeLater(new Runnable(){
            public void run()
            {
            	JFrame frame = new JFrame();
                ViscosityFunctionDialog inst = new ViscosityFunctionDialog(frame, null, false);
                inst.setVisible(true);
                
            }
        });
	}
	
	public ViscosityFunctionDialog(JFrame frame, IMap map, boolean readOnly){
		super(frame);
		this.map = map;
		this.readOnly = readOnly;
		// Example: a map with 101 frames that reports an initial configuration gives 100 usable
		// frames.
		numberOfFrames = map != null ? map.getNumberOfFrames() : 0;
		if(map != null && map.isInitialConfigPresent()) {
			numberOfFrames--;
		}
		// Must come first: sliderStateChanged reads the buttons and sliders that initGUI creates.
		initGUI();
		
		// The dialog is passed twice, as owner and as the second argument, together with the
		// usable frame count.
		moreDialog = new ViscosityFunctionMoreDialog(this, this, numberOfFrames);
		// First fill of the time labels and button states from the default slider and more-dialog
		// values.
		sliderStateChanged();
		if(frame != null) {
			setLocationRelativeTo(frame);
		}
	}
	
	/**
	 * Each setValue fires the slider listener when the value changes, so labels and button states
	 * follow; the default JSlider model clamps values outside the slider's range.
	 */
	public void setSettings(ViscFuncSettings settings) {
		
		startTimeSlider.setValue(settings.getStart());
		// The end slider holds a series length in frames, not an end frame, which matches
		// getLength.
		endTimeSlider.setValue(settings.getLength());

		moreDialog.setSettings(settings);
	}
	 
	private void initGUI() {
		
		// Load strings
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
			// Being modal, a call to setVisible(true) blocks the caller until the dialog is hidden
			// or disposed.
			setModal(true);
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			
			{
				//Set layout to grid bag layout
				getContentPane().setLayout(new GridBagLayout());
			}
			{
				/* initialize simulation panel*/
				GridBagLayout grid = new GridBagLayout();
				grid.rowWeights = new double[]{0.1, 0.1};
				grid.columnWeights = new double[]{0.1};
				simulationPanel = new JPanel(grid);
				simulationPanel.setBorder(
						BorderFactory.createTitledBorder(simulationString));
				outputLengthPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
				{
					outputLengthStatLabel = new JLabel(outputLengthString);
					outputLengthPanel.add(outputLengthStatLabel);
					outputLengthLabel = new JLabel();
					// Placeholder kept when no map is given.
					String text = "???";
					if(map != null) {
						text = String.valueOf(numberOfFrames);
					}
					outputLengthLabel.setText(text);
					outputLengthPanel.add(outputLengthLabel);
				}
				outputTimePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
				{
					outputTimeStatLabel = new JLabel(timeStepString);
					outputTimePanel.add(outputTimeStatLabel);
					outputTimeLabel = new JLabel();
					String text = "???";
					if(map != null) {
						// Time step times output step interval, scaled by 10^15 before formatting
						// to four significant digits.
						text = prettyFmt.sprintf(map.getTimeStep() 
								* map.getStepIntervalForOutput() * 1000000000000000.0);
					}
					outputTimeLabel.setText(text);
					outputTimePanel.add(outputTimeLabel);					
				}
				
				GridBagConstraints cons = new GridBagConstraints();
				cons.fill = GridBagConstraints.HORIZONTAL;
				cons.gridx = 0;
				// RELATIVE stacks each panel added with these constraints below the previous one
				// in column 0.
				cons.gridy = GridBagConstraints.RELATIVE;
				
				simulationPanel.add(outputLengthPanel, cons);
				simulationPanel.add(outputTimePanel, cons);
			}
			/* initializing start time panel*/
			GridBagLayout startTimeGridBag = new GridBagLayout();
			{
				startTimeGridBag.rowWeights = new double[]{0.1, 0.1};
				// A 0.99/0.01 split gives nearly all extra width to the slider and leaves the text
				// field at its preferred width.
				startTimeGridBag.columnWeights = new double[]{0.99, 0.01};
			}
			startTimePanel = new JPanel(startTimeGridBag);
			{
				startTimePanel.setBorder(
						BorderFactory.createTitledBorder(startTimeString));
				
				startTimeSlider = new JSlider();
				startTimeSlider.setValueIsAdjusting(true);
				// The range becomes 1..numberOfFrames-1, which leaves room for at least one frame
				// after the start; with 100 frames that is 1..99. Without a map, the JSlider
				// default maximum of 100 stays.
				startTimeSlider.setMinimum(1);
				startTimeSlider.setValue(1);
				if(map != null) {
					startTimeSlider.setMaximum(numberOfFrames - 1);
				}
				// The listener is added after the initial setValue and setMaximum calls, so those
				// calls cannot run sliderStateChanged before moreDialog and the buttons exist.
				startTimeSlider.addChangeListener(new ChangeListener() {

					@Override
					public void stateChanged(ChangeEvent evt) {
						
						sliderStateChanged();
					}			
				});
			}
			{
				startTimeTextField = new JTextField();
				startTimeTextField.setText("1");
				startTimeTextField.setColumns(6);
				startTimeTextField.setEnabled(true);
				startTimeTextField.setEditable(true);
				startTimeTextField.addFocusListener(new FocusListener(){

					@Override
					public void focusLost(FocusEvent e) {
						
						try {
							// An entry is applied only if it is an integer inside the slider range
							// that differs from the current value; setValue then fires the
							// listener, which rewrites the field. With a range of 1..99, typing
							// 150 or "abc" leaves both the slider and the typed text as they are.
							int value = Integer.parseInt(startTimeTextField.getText());
							if(value >= startTimeSlider.getMinimum() &&
									value <= startTimeSlider.getMaximum() && 
									value != startTimeSlider.getValue()) {
								startTimeSlider.setValue(value);
							}
						} catch(NumberFormatException nfe) {
							// do nothing
						}
					}

					@Override
					public void focusGained(FocusEvent e) {
						// do nothing
					}					
				});
				startTimeTextField.addActionListener(new ActionListener(){

					@Override
					public void actionPerformed(ActionEvent e) {
						try {
							// The same check runs when Enter is pressed, so a value takes effect
							// either on Enter or when focus leaves the field.
							int value = Integer.parseInt(startTimeTextField.getText());
							if(value >= startTimeSlider.getMinimum() &&
									value <= startTimeSlider.getMaximum() && 
									value != startTimeSlider.getValue()) {
								startTimeSlider.setValue(value);
							}
						} catch(NumberFormatException nfe) {
							// do nothing
						}
						
					}
					
				});
			}
			{
				startTimeLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
				{
					startTimeStatLabel = new JLabel(startTimeValueString);
					startTimeLabelPanel.add(startTimeStatLabel);
					
					// Matches the initial slider value; sliderStateChanged replaces it with the
					// formatted start time once a map exists.
					startTimeLabel = new JLabel("1");
					startTimeLabelPanel.add(startTimeLabel);
				}
			}
			{
				GridBagConstraints cons = new GridBagConstraints();
				{
					cons.gridx = 0;
					cons.gridy = 0;
					cons.fill = GridBagConstraints.HORIZONTAL;
					startTimePanel.add(startTimeSlider, cons);
				}
				{
					cons.gridx = 1;
					cons.gridy = 0;
					cons.fill = GridBagConstraints.NONE; 
					startTimePanel.add(startTimeTextField, cons);
				}
				{
					cons.gridx = 0;
					cons.gridy = 1;
					cons.fill = GridBagConstraints.HORIZONTAL;
					// gridwidth is set last because the same constraints object is reused, so only
					// this row spans both columns.
					cons.gridwidth = 2;
					startTimePanel.add(startTimeLabelPanel, cons);
				}
			}
			/* initializing end time panel*/
			{
				GridBagLayout endTimeGridBag = new GridBagLayout();
				endTimeGridBag.rowWeights = new double[]{0.1};
				endTimeGridBag.columnWeights = new double[]{0.99, 0.01};
				endTimePanel = new JPanel(endTimeGridBag);
				endTimePanel.setBorder(
						BorderFactory.createTitledBorder(timeSeriesLenString));
			}
			
			{
				endTimeSlider = new JSlider();
				// A series needs at least two frames; with a map the maximum becomes
				// numberOfFrames.
				endTimeSlider.setMinimum(2);
				endTimeSlider.setValue(2);
				if(map != null) {
					endTimeSlider.setMaximum(numberOfFrames);
				}
				endTimeSlider.setValueIsAdjusting(true);
				// As with the start slider, the listener is attached only after the range and
				// value are set.
				endTimeSlider.addChangeListener(new ChangeListener() {

					@Override
					public void stateChanged(ChangeEvent evt) {
						sliderStateChanged();
					}
				});				
			}
			{
				endTimeTextField = new JTextField();
				endTimeTextField.setText(String.valueOf(endTimeSlider.getValue()));
				endTimeTextField.setColumns(6);
				endTimeTextField.setEditable(true);
				endTimeTextField.setEnabled(true);
				endTimeTextField.addFocusListener(new FocusListener(){

					@Override
					public void focusLost(FocusEvent e) {
						
						try {
							// Same validation as the start field, against the end slider's own
							// range.
							int value = Integer.parseInt(endTimeTextField.getText());
							if(value >= endTimeSlider.getMinimum() &&
									value <= endTimeSlider.getMaximum() && 
									value != endTimeSlider.getValue()) {
								endTimeSlider.setValue(value);
							}
						} catch(NumberFormatException nfe) {
							// do nothing
						}
					}

					@Override
					public void focusGained(FocusEvent e) {
						// do nothing
					}					
				});
				endTimeTextField.addActionListener(new ActionListener(){
					@Override
					public void actionPerformed(ActionEvent e) {
						try {
							// Enter runs the same range check as focus loss.
							int value = Integer.parseInt(endTimeTextField.getText());
							if(value >= endTimeSlider.getMinimum() &&
									value <= endTimeSlider.getMaximum() && 
									value != endTimeSlider.getValue()) {
								endTimeSlider.setValue(value);
							}
						} catch(NumberFormatException nfe) {
							// do nothing
						}						
					}
					
				});
			}
			{
				endTimeLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
				{
					endTimeStatLabel = new JLabel(endTimeValueString);
					endTimeLabelPanel.add(endTimeStatLabel);
					
					// Matches the initial minimum length of 2 until sliderStateChanged shows an
					// end time.
					endTimeLabel = new JLabel("2");
					endTimeLabelPanel.add(endTimeLabel);
				}
			}
			{
				GridBagConstraints cons = new GridBagConstraints();
				{
					cons.gridx = 0;
					cons.gridy = 0;
					cons.fill = GridBagConstraints.HORIZONTAL;
					endTimePanel.add(endTimeSlider, cons);
				}
				{
					cons.gridx = 1;
					cons.gridy = 0;
					cons.fill = GridBagConstraints.NONE; 
					endTimePanel.add(endTimeTextField, cons);
				}
				{
					cons.gridx = 0;
					cons.gridy = 1;
					cons.fill = GridBagConstraints.HORIZONTAL;
					cons.gridwidth = 2;
					endTimePanel.add(endTimeLabelPanel, cons);
				}
			}
			/* initializing button panel*/
			{
				buttonPanel = new JPanel();
			}
			{
				// A 4x1 grid with 5-pixel gaps stacks the four buttons at equal size.
				JPanel buttons = new JPanel(new GridLayout(4, 1, 5, 5));
				closeButton = new JButton(closeString);
				closeButton.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent evt) {
						
						// moreDialog is a separate window, so closing disposes it too.
						setVisible(false);
						dispose();
						moreDialog.dispose();
					}
				});
				buttons.add(closeButton);
				
				moreButton = new JButton(moreString);
				moreButton.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent evt) {
						
						moreDialog.setVisible(true);
					}
				});
				buttons.add(moreButton);
				
				executeButton = new JButton(executeString);
				// Initial state only; the constructor's sliderStateChanged call re-evaluates it
				// against the frame window.
				executeButton.setEnabled(!readOnly);
				executeButton.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent evt) {
						
						executeButtonActionPerformed(evt);	
					}					
				});
				buttons.add(executeButton);
				
				submitButton = new SubmitButton();
				// Like execute, the submit button is disabled when the end frame exceeds the
				// frame count.
				submitButton.setEnabled(!readOnly && map instanceof WELVITIXMap); // only enable submit if not read-only and the map is a WELVITIX map
			
				submitButton.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
					
						try {
							
							// Settings and analyzer are built from the values on screen at the
							// moment of the click.
							ViscFuncSettings settings = buildSettings();
							ViscFunc analyzer = 
								new ViscFunc(map, settings);

							// map is non-null here because the button is enabled only while map is
							// a WELVITIXMap.
							submitButton.submitProcedure(Method.VSC, map.getSourceFile(), analyzer);
							
							// dispose this dialog after successful job submission
							dispose();
												
						} catch(Exception exc) {
							
							// Any failure keeps the dialog open and reports the exception with a
							// localized lead message.
							String messageLead = 
								ResourceManager.getString("ANA_COND_CREATE_EXP_FAILED");
							new AWTExceptionHandler().handle(ViscosityFunctionDialog.this, exc, messageLead);
						}
					}
				});
				buttons.add(submitButton);
				
				buttonPanel.add(buttons);
			}
			/* main panel to hold subpanels*/
			{
				GridBagConstraints cons = new GridBagConstraints();
				{
					// These shared insets and weights let the three left-hand panels share extra
					// height and fill their cells.
					cons.insets = new Insets(5, 5, 5, 5);
					cons.weightx = 1.0;
					cons.weighty = 0.1;
					cons.fill = GridBagConstraints.BOTH;					
				}
				{
					cons.gridx = 0;
					cons.gridy = 0;
					getContentPane().add(simulationPanel, cons);
				}
				{
					cons.gridy = 1;
					getContentPane().add(startTimePanel, cons);
				}
				{
					cons.gridy = 2;
					getContentPane().add(endTimePanel, cons);
				}
				{
					// The button panel sits in column 1 at the top right with no fill and zero
					// weight, so resizing only widens the left column.
					cons.anchor = GridBagConstraints.FIRST_LINE_END;
					cons.fill = GridBagConstraints.NONE;
					cons.gridx = 1;
					cons.gridy = 0;
					cons.weightx = 0.0;
					cons.weighty = 0.0;
					getContentPane().add(buttonPanel, cons);
				}
				
			}
			// Sizes the dialog to the preferred sizes of the panels just added.
			pack();
		}
		catch(Exception e) {
			
			// A construction failure is printed to standard error and not propagated to the
			// constructor's caller.
			e.printStackTrace();
		}
	}
	
	/**
	 * Function called whenever a user makes a change to any of the GUI components
	 */
	private void sliderStateChanged() {
		
		// do nothing if there is no map
		if(map == null) return; 

		// Shown in place of the end time when the window runs past the last frame.
		String exceededString = ResourceManager.getString("ANA_COND_EXCEEDED");

		int startFrame = startTimeSlider.getValue();
		startTimeTextField.setText(String.valueOf(startFrame));
		MapIndependentVariable timeVar = map.getTimeVariable(); 
		// Frame index to a value on the map's time axis, formatted for the label.
		double startTime = timeVar.getValueOfTick(startFrame);
		startTimeLabel.setText(prettyFmt.sprintf(startTime));
		
		int timeSeriesLength = endTimeSlider.getValue();
		endTimeTextField.setText(String.valueOf(timeSeriesLength));
		// Last frame touched: each of the number series is offset by shift sampling steps and
		// spans length-1 steps of interval frames. Example: start 1, interval 2, length 10, shift
		// 3, number 4 gives 1 + 2*(9 + 3*3) = 37, which is exceeded if only 36 frames exist.
		int endFrame = startFrame + moreDialog.getIntervalValue() *
			(timeSeriesLength - 1 + moreDialog.getShiftValue() * 
			(moreDialog.getNumberValue() - 1));

		// The window must end on or before the last frame. Otherwise the label shows the exceeded
		// text and execute and submit are disabled.
		if(endFrame <= numberOfFrames) {
			double endTime = timeVar.getValueOfTick(endFrame);
			endTimeLabel.setText(prettyFmt.sprintf(endTime));	
			executeButton.setEnabled(!readOnly);
			// Submit additionally requires a WELVITIXMap, the same rule used when the button was
			// created.
			submitButton.setEnabled(!readOnly && map instanceof WELVITIXMap);
		} else {
			endTimeLabel.setText(exceededString);
			executeButton.setEnabled(false);
			submitButton.setEnabled(false);
		}
	}
	
	/**
	 * execute the computation        
	 * @param evt
	 */
	private void executeButtonActionPerformed(ActionEvent evt) {
		
		// Uses the same settings builder as submit, so both paths see identical parameters.
		ViscFuncSettings settings = buildSettings();
		
		ViscFunc analyzer = 
			new ViscFunc(map, settings);
		
		// The worker receives the analyzer, the map and this dialog.
		AnalysisWorker worker = 
			new AnalysisWorker(analyzer, map, this);
	
		// The listener is attached before execute so the DONE state change cannot be missed.
		worker.addPropertyChangeListener(new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				
				// SwingWorker reports state transitions as property changes; only DONE triggers
				// the follow-up. Buttons are re-enabled even after cancellation or error, but
				// results are added and displayed only on success, pairing the first analyzer
				// result with the first result file.
				if(evt.getNewValue() == SwingWorker.StateValue.DONE) {
					
					// enable the buttons
					setButtonsEnabled(true);

					// if the worker was cancelled or an error thrown, do nothing
					if(worker.wasCancelled() || worker.wasError()) return;

					// add the results files to the active project
					addResultsToProjectExplorer(map.getSourceFile().getAbsolutePath(), worker.getResultsFiles());

					/*
					 * Create a new AnalysisXYResultDocument and display it.
					 */
					AnalysisXYResultDocument doc = 
						new AnalysisXYResultDocument(
							analyzer.getResults().get(0), 
							settings, worker.getResultsFiles().get(0));
  
					// Hands the new result document to the shared workspace for display.
					Workspace.getInstance().displayAnalysisDocument(doc);
				}
			}			
		});
		
		// Hiding rather than disposing releases a caller blocked on the modal dialog while keeping
		// the dialog and its settings alive.
		setVisible(false);
		// Disabled so no second run or close can start while the worker is busy.
		setButtonsEnabled(false);

		worker.execute();
	}

	/**
	 * Build the settings object for the analysis denoting the parameters
	 * of this dialog
	 * 
	 * @return The
	 * viscosity function settings.
	 */
	private ViscFuncSettings buildSettings() {
		
		// The end slider value is passed as the series length, not as an end frame.
		int startFrame = startTimeSlider.getValue(); 
		int length = endTimeSlider.getValue();
		
		// Argument order is start, length, interval, number, shift, beta; the more-dialog values
		// are read fresh on each call.
		ViscFuncSettings settings = 
			new ViscFuncSettings(startFrame, length, moreDialog.getIntervalValue(),
				moreDialog.getNumberValue(), moreDialog.getShiftValue(), 
				moreDialog.getBetaValue());
		
		return settings;
	}

	/**
	 * Set all the buttons on the buttons panel to the passed-in enabled state.
	 * 
	 * @param enabled
	 * Flag denoting whether the buttons should be enabled or disabled.
	 */
	private void setButtonsEnabled(boolean enabled) {
		
		executeButton.setEnabled(enabled);
		moreButton.setEnabled(enabled);
		closeButton.setEnabled(enabled);
		// Submit is further limited to writable dialogs whose map is a WELVITIXMap.
		if(submitButton != null){
			submitButton.setEnabled(enabled && !readOnly && map instanceof WELVITIXMap);
		}
	}

	/**
	 * Add the passed-in list of result files to the project of their
	 * simulation.  If an exception is thrown while adding an item to the
	 * project, an error message is shown and the process of adding the
	 * results files discontinued.
	 * 
	 * @param csPath
	 * Path of the source file of the map the results belong to.
	 * 
	 * @param results
	 * List of results files.
	 */
	private void addResultsToProjectExplorer(
		String csPath, List<File> results) {
		
		// Files are added in list order; the first IOException shows one error box and stops the
		// loop, and files already added stay in the project.
		for(File result : results) {
				
			try {

				ProjectExplorer.getInstance().addItemToProject(
					csPath, result, false);
				
			} catch (IOException ioe) {
				
				String errorMsg = ResourceManager.getString("ANA_COND_PROJECT_SAVE_ERR");
				JOptionPane.showMessageDialog(this, errorMsg + " " + ioe.getLocalizedMessage(), 
					TITLE_STRING, 
					JOptionPane.ERROR_MESSAGE);
				break;
			}
		}
	}

	/**
	 * Any ActionEvent delivered to the dialog itself recomputes the time labels and button states
	 * from the current values.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		sliderStateChanged();
	}

}
