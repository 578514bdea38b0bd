/*
 * Collects the conditions for a density distribution analysis of a trajectory map and then either
 * runs the analysis locally or submits it. The conditions are a start and end frame, an axis and a
 * division length. The constructor reads the frame count from the map, builds every widget in
 * initGUI, then calls sliderStateChanged(null) so the text fields and time labels show the slider
 * values. Execute and Submit both call validateSettings and then buildSettings before creating a
 * DensityDistributionFunc. Execute hides the dialog and runs an AnalysisWorker; when the worker is
 * done, its result files go into the Project Explorer and the first result opens as an XY
 * document. Submit hands the function to the submit button and disposes the dialog.
 */
package com.welvitix.workspace.md.analysis.dialog;

import com.commonplatform.dataio.WELVITIXMap;
import com.commonplatform.framework.ui.AWTExceptionHandler;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.PrintfFormat;
import com.welvitix.Util;
import com.welvitix.chemicalsample.IMap;
import com.welvitix.chemicalsample.MDBox;
import com.welvitix.chemicalsample.MapIndependentVariable;
import com.welvitix.workspace.AnalysisXYResultDocument;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.md.ResourceManager;
import com.welvitix.workspace.md.analysis.DensityDistributionFunc;
import com.welvitix.workspace.md.analysis.DensityDistributionSettings;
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
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.swingworker.SwingWorker;

/**
 * With a null map the dialog still builds: the labels keep their "???" placeholders, the sliders
 * keep JSlider's default maximum, and sliderStateChanged returns at once.
 */
public class DensityDistributionDialog extends JDialog {

    private static final long serialVersionUID = 5518014818002016965L;
    
    /**
     * Resolved once when the class loads; it is also the title of every message box this dialog
     * shows.
     */
    private static final String TITLE_STRING = ResourceManager.getString("ANA_COND_DD");
    
    /**
     * Trajectory the analysis reads; the constructor, initGUI, the slider handler, validation and
     * both run paths all use it.
     */
    private IMap map;
    /**
     * Four significant digits, used for the time labels, the time-step label and the division
     * length text.
     */
    private PrintfFormat prettyFmt = new PrintfFormat("%.4g");
    /**
     * Frame count minus one when the map also holds an initial configuration; for example, 101
     * frames with an initial configuration give 100. It sets both slider maxima and the output
     * length label, and stays 0 for a null map.
     */
    private int numberOfFrames;
    /**
     * When true, Execute and Submit are disabled both at construction and whenever
     * setButtonsEnabled re-enables buttons.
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
    
    private JRadioButton xAxisButton;
    private JRadioButton yAxisButton;
    private JRadioButton zAxisButton;
        
    private JTextField divisionTextField;
        
    private JPanel buttonPanel;
    private JButton closeButton;
    private JButton executeButton;
    private SubmitButton submitButton;       
    
    /**
    * Main method to display this JDialog
    */
    public static void main(String[] args) {
        // Demo entry point: builds the dialog on the event thread with a new owner frame, a null
        // map and write access.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JFrame frame = new JFrame();
                DensityDistributionDialog inst = new DensityDistributionDialog(frame, null, false);
                inst.setVisible(true);
            }
        });
    }

    /**
     * map and readOnly must be assigned before initGUI, because widget construction reads both to
     * fill labels, set slider ranges and enable buttons.
     */
    public DensityDistributionDialog(JFrame frame, IMap map, boolean readOnly) {
        super(frame);
        
        this.map = map;
        this.readOnly = readOnly;
        
        if (map != null) {
            // Frame count as reported by the map, before the initial-configuration adjustment
            // below.
            numberOfFrames = map.getNumberOfFrames();
            if (map.isInitialConfigPresent())
                numberOfFrames--;
        }
                
        initGUI();
        // Runs only after initGUI because it writes to the text fields and labels; the null event
        // skips the cross-slider clamping and only refreshes the displayed values.
        sliderStateChanged(null);        
        
        // Centering happens only with an owner frame; otherwise the window system's default
        // position is kept.
        if (frame != null)
            setLocationRelativeTo(frame);
    }
    
    /**
     * Each setValue fires the slider listener, which refreshes the text and labels and may push
     * the other slider. If the new start exceeds the current end, the end is raised first and then
     * set to its own value; if settings end is below start, the end listener pulls start down.
     * JSlider's model clamps values outside the slider range.
     */
    public void setSettings(DensityDistributionSettings settings) {
        startTimeSlider.setValue(settings.getStart());
        endTimeSlider.setValue(settings.getEnd());        
        setSelectedAxis(settings.getAxis());        
        // The stored length is shown through the same four-digit formatter used for the default
        // value.
        divisionTextField.setText(prettyFmt.sprintf(settings.getDivisionLength()));
    }
    
    /**
     * Builds the whole widget tree and its listeners. Any exception is printed and swallowed,
     * which leaves a partly built dialog that may fail later in the handlers.
     */
    private void initGUI() {
        
        // Extract strings from resources
        String closeString = ResourceManager.getString("CLOSE_BUTTON");
        String executeString = ResourceManager.getString("ANA_COND_EXECUTE");        
        String simulationString = ResourceManager.getString("ANA_COND_SIMULATION");
        // A colon is appended only to the strings used as "name:" labels before a value.
        String outputLengthString = ResourceManager.getString("ANA_COND_OUT_LEN") + ":";
        String timeStepString = ResourceManager.getString("ANA_COND_TIME_STEP") + ":";
        String startTimeString = ResourceManager.getString("ANA_COND_START_TIME");
        String endTimeString = ResourceManager.getString("ANA_COND_END_TIME");
        String startTimeValueString = ResourceManager.getString("ANA_COND_START_TIME_VALUE") + ":";
        String endTimeValueString = ResourceManager.getString("ANA_COND_END_TIME_VALUE") + ":";
        
        try {
                       
            // Set up the dialog
            setTitle(TITLE_STRING);
            // Modal: the caller's setVisible(true) blocks until the dialog is hidden or disposed,
            // which is why Execute hides it before starting the worker.
            setModal(true);
            setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);                                    
            getContentPane().setLayout(new GridBagLayout());
                                    
            // Panel 'simulationPanel'
            GridBagLayout simulationPanelLayout = new GridBagLayout();
            // Two rows, for output length and time step, in one column.
            simulationPanelLayout.rowWeights = new double[] {0.1, 0.1};
            simulationPanelLayout.columnWeights = new double[] {0.1};
            simulationPanel = new JPanel(simulationPanelLayout);
            simulationPanel.setBorder(BorderFactory.createTitledBorder(simulationString));
            
            // Panel 'outputLengthPanel'
            outputLengthPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            outputLengthStatLabel = new JLabel(outputLengthString);
            outputLengthPanel.add(outputLengthStatLabel);
            outputLengthLabel = new JLabel();
            // Placeholder kept when there is no map to count frames from.
            String text = "???";
            if (map != null)
                text = String.valueOf(numberOfFrames);
            outputLengthLabel.setText(text);            
            outputLengthPanel.add(outputLengthLabel);            
            
            // Panel 'outputTimePanel'
            outputTimePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            outputTimeStatLabel = new JLabel(timeStepString);
            outputTimePanel.add(outputTimeStatLabel);            
            outputTimeLabel = new JLabel();
            String text1 = "???";
            if (map != null)
                text1 = prettyFmt.sprintf(map.getTimeStep() * map.getStepIntervalForOutput() * 1e15);
            outputTimeLabel.setText(text1);
            outputTimePanel.add(outputTimeLabel);
            
            GridBagConstraints simulationPanelConstraints = new GridBagConstraints();
            simulationPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
            simulationPanelConstraints.gridx = 0;
            // RELATIVE places each following add on the next row, so the two panels stack in the
            // order they are added.
            simulationPanelConstraints.gridy = GridBagConstraints.RELATIVE;
            simulationPanel.add(outputLengthPanel, simulationPanelConstraints);
            simulationPanel.add(outputTimePanel, simulationPanelConstraints);
                                                                        
            // Panel 'startTimePanel'          
            GridBagLayout startTimePanelLayout = new GridBagLayout();
            startTimePanelLayout.rowWeights = new double[] {0.1, 0.1};
            // Nearly all the extra width goes to the slider column, leaving the text field at its
            // preferred size.
            startTimePanelLayout.columnWeights = new double[] {0.99, 0.01};            
            startTimePanel = new JPanel(startTimePanelLayout);
            startTimePanel.setBorder(BorderFactory.createTitledBorder(startTimeString));            
            
            // Start range is 1 to numberOfFrames-1 and end range is 2 to numberOfFrames; with 100
            // frames that is 1–99 and 2–100.
            startTimeSlider = new JSlider();
            startTimeSlider.setValueIsAdjusting(true);
            startTimeSlider.setMinimum(1);
            startTimeSlider.setValue(1);
            if (map != null)
                startTimeSlider.setMaximum(numberOfFrames - 1);
            // Both sliders share one handler, which tells them apart by the event source.
            startTimeSlider.addChangeListener(new ChangeListener() {
                
                @Override
                public void stateChanged(ChangeEvent evt) {
                    sliderStateChanged(evt);
                }    
            });
            
            startTimeTextField = new JTextField();
            startTimeTextField.setText(String.valueOf(startTimeSlider.getValue()));
            startTimeTextField.setColumns(6);
            startTimeTextField.setEnabled(true);
            startTimeTextField.setEditable(true);
            // Leaving the field commits a typed frame only if it parses, lies within the slider
            // range and differs from the current value. Text that is out of range or not a number
            // stays visible until the next slider change overwrites it.
            startTimeTextField.addFocusListener(new FocusListener() {
                
                @Override
                public void focusLost(FocusEvent e) {
                    try {                        
                        int value = Integer.parseInt(startTimeTextField.getText());
                        if (value >= startTimeSlider.getMinimum() && value <= startTimeSlider.getMaximum() 
                                && value != startTimeSlider.getValue())
                            startTimeSlider.setValue(value);
                    }
                    catch (NumberFormatException nfe) {
                        // Ignore
                    }
                }
                
                @Override
                public void focusGained(FocusEvent e) {
                }
            });
            // Pressing Enter in the field applies the same checks as losing focus.
            startTimeTextField.addActionListener(new ActionListener() {
                
                @Override
                public void actionPerformed(ActionEvent e) {
                    try {
                        int value = Integer.parseInt(startTimeTextField.getText());
                        if (value >= startTimeSlider.getMinimum() && value <= startTimeSlider.getMaximum() 
                                && value != startTimeSlider.getValue())
                            startTimeSlider.setValue(value);
                    }
                    catch (NumberFormatException nfe) {
                        // Ignore
                    }                    
                }
            });
            
            startTimeLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            startTimeStatLabel = new JLabel(startTimeValueString);
            startTimeLabelPanel.add(startTimeStatLabel);
            // Initial text only; sliderStateChanged replaces it with the time of the start frame
            // when a map is present.
            startTimeLabel = new JLabel("1");
            startTimeLabelPanel.add(startTimeLabel);
            
            GridBagConstraints startTimePanelConstraints = new GridBagConstraints();
            startTimePanelConstraints.gridx = 0;
            startTimePanelConstraints.gridy = 0;
            startTimePanelConstraints.fill = GridBagConstraints.HORIZONTAL;
            startTimePanel.add(startTimeSlider, startTimePanelConstraints);
            // Text field goes to the right of the slider in row 0; the label panel below spans
            // both columns.
            startTimePanelConstraints.gridx = 1;
            startTimePanelConstraints.gridy = 0;
            startTimePanelConstraints.fill = GridBagConstraints.NONE;
            startTimePanel.add(startTimeTextField, startTimePanelConstraints);
            startTimePanelConstraints.gridx = 0;
            startTimePanelConstraints.gridy = 1;
            startTimePanelConstraints.fill = GridBagConstraints.HORIZONTAL;
            // gridwidth is changed only after the first two adds, so the slider and text field
            // each take one column.
            startTimePanelConstraints.gridwidth = 2;
            startTimePanel.add(startTimeLabelPanel, startTimePanelConstraints);            
            
            // Panel 'endTimePanel'          
            GridBagLayout endTimePanelLayout = new GridBagLayout();
            endTimePanelLayout.rowWeights = new double[] {0.1, 0.1};
            endTimePanelLayout.columnWeights = new double[] {0.99, 0.01};            
            endTimePanel = new JPanel(endTimePanelLayout);
            endTimePanel.setBorder(BorderFactory.createTitledBorder(endTimeString));                        
            
            endTimeSlider = new JSlider();
            // End slider minimum is one above the start minimum, so the default range is frames 1
            // to 2.
            endTimeSlider.setMinimum(2);
            endTimeSlider.setValue(2);
            if (map != null)
                endTimeSlider.setMaximum(numberOfFrames);
            endTimeSlider.setValueIsAdjusting(true);
            endTimeSlider.addChangeListener(new ChangeListener() {
                
                @Override
                public void stateChanged(ChangeEvent evt) {
                    sliderStateChanged(evt);
                }    
            });           
            
            endTimeTextField = new JTextField();
            endTimeTextField.setText(String.valueOf(endTimeSlider.getValue()));
            endTimeTextField.setColumns(6);
            endTimeTextField.setEditable(true);
            endTimeTextField.setEnabled(true);
            // Same commit rules as the start field, checked against the end slider's own range.
            endTimeTextField.addFocusListener(new FocusListener() {
                
                @Override
                public void focusLost(FocusEvent e) {
                    try{
                        int value = Integer.parseInt(endTimeTextField.getText());
                        if (value >= endTimeSlider.getMinimum() && value <= endTimeSlider.getMaximum() 
                                && value != endTimeSlider.getValue())
                            endTimeSlider.setValue(value);
                    } catch (NumberFormatException nfe) {
                        // Ignore
                    }
                }
                
                @Override
                public void focusGained(FocusEvent e) {
                }
            });
            // Enter commits the end frame under the same checks as losing focus.
            endTimeTextField.addActionListener(new ActionListener() {
                
                @Override
                public void actionPerformed(ActionEvent e) {
                    try{
                        int value = Integer.parseInt(endTimeTextField.getText());
                        if (value >= endTimeSlider.getMinimum() && value <= endTimeSlider.getMaximum() 
                                && value != endTimeSlider.getValue())
                            endTimeSlider.setValue(value);
                    } catch (NumberFormatException nfe) {
                        // Ignore
                    }                    
                }
            });
            
            endTimeLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            endTimeStatLabel = new JLabel(endTimeValueString);
            endTimeLabelPanel.add(endTimeStatLabel);
            // Placeholder for the end-frame time, replaced by sliderStateChanged when a map is
            // present.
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
           
            // Panel 'axisPanel'
            JPanel axisPanel = new JPanel(new GridBagLayout());
            TitledBorder border = BorderFactory.createTitledBorder(
                    ResourceManager.getString("ANA_COND_DISTRIBUTION_ALONG"));
            axisPanel.setBorder(border);
            
            // Radio button 'Xaxis'
            xAxisButton = new JRadioButton(ResourceManager.getString("ANA_COND_XAXIS"));
            // The three axis buttons sit in columns 0–2 of row 0; the division panel spans all
            // three in row 1.
            axisPanel.add(xAxisButton, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, 
                    GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            
            // Radio button 'Yaxis'
            yAxisButton = new JRadioButton(ResourceManager.getString("ANA_COND_YAXIS"));
            axisPanel.add(yAxisButton, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, 
                    GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            
            // Radio button 'Zaxis'
            zAxisButton = new JRadioButton(ResourceManager.getString("ANA_COND_ZAXIS"));
            axisPanel.add(zAxisButton, new GridBagConstraints(2, 0, 1, 1, 1.0, 1.0, 
                    GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));            
            
            // Pack the axis radiobuttons into one group
            ButtonGroup axisGroup = new ButtonGroup();
            axisGroup.add(xAxisButton);
            axisGroup.add(yAxisButton);
            axisGroup.add(zAxisButton);
            
            // Select the default axis initially
            setSelectedAxis(DensityDistributionSettings.DEFAULT_AXIS);
            
            // Panel 'divisionPanel'
            JPanel divisionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            divisionPanel.add(new JLabel(ResourceManager.getString("ANA_COND_DIVISION_LENGTH")));
            // Default division length of 0.2, in the unit shown by the label that follows.
            String divisionValue = prettyFmt.sprintf(0.2);
            divisionTextField = new JTextField(divisionValue, 6);
            divisionPanel.add(divisionTextField);
            // Unit label using the Angstrom sign.
            divisionPanel.add(new JLabel("[\u212b]"));
            
            axisPanel.add(divisionPanel, new GridBagConstraints(0, 1, 3, 1, 1.0, 1.0,
                    GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            
            // Panel 'buttonPanel'
            buttonPanel = new JPanel();
            // Four rows with 5-pixel gaps; the three buttons fill the top three rows in the order
            // added.
            JPanel buttons = new JPanel(new GridLayout(4, 1, 5, 5));
            closeButton = new JButton();
            closeButton.setText(closeString);
            closeButton.addActionListener(new ActionListener() {
                
                @Override
                public void actionPerformed(ActionEvent evt) {
                    // Hiding first releases a caller blocked in the modal setVisible; dispose then
                    // frees the window.
                    setVisible(false);
                    dispose();
                }
            });
            buttons.add(closeButton);
            
            executeButton = new JButton();
            executeButton.setText(executeString);
            // Local execution is allowed whenever the dialog is not read-only, even with a
            // non-WELVITIXMap map.
            executeButton.setEnabled(!readOnly);
            executeButton.addActionListener(new ActionListener() {
                
                @Override
                public void actionPerformed(ActionEvent evt) {
                    executeButtonActionPerformed(evt);
                }
            });
            buttons.add(executeButton);       
            
            submitButton = new SubmitButton();
            // Submission needs a WELVITIXMap; a null map also fails instanceof, so submit is
            // disabled in that case.
            submitButton.setEnabled(!readOnly && map instanceof WELVITIXMap);
            submitButton.addActionListener(new ActionListener() {
                
                @Override
                public void actionPerformed(ActionEvent e) {                    
                
                   // On invalid input validateSettings has already shown a message, and the dialog
                   // stays open for correction.
                   if (!validateSettings())
                       return;
                    
                   try {
                       // Execute the DensityDistributionFunc
                       DensityDistributionSettings settings = buildSettings();                      
                       // Any exception from building the settings, constructing the function or
                       // submitting reaches the catch below, and the dialog stays open.
                       DensityDistributionFunc analyzer = new DensityDistributionFunc(map, settings);
                       
                       // Submitted under the DD method with the map's source file.
                       submitButton.submitProcedure(Method.DD, map.getSourceFile(), analyzer);
                       
                       // Close the dialog
                       dispose();
                   }
                   catch (Exception exc) {                                        
                       String messageLead = ResourceManager.getString("ANA_COND_CREATE_EXP_FAILED");                       
                       // Failure is reported with a localized lead text and the exception,
                       // parented to this dialog.
                       new AWTExceptionHandler().handle(DensityDistributionDialog.this,
                               exc, messageLead);
                   }                   
                }
            });
            buttons.add(submitButton);
            
            buttonPanel.add(buttons);            
            
            // The four condition panels stack in column 0 and fill the width; the button column
            // sits in column 1, row 0.
            GridBagConstraints mainConstraints = new GridBagConstraints();        
            mainConstraints.insets = new Insets(5, 5, 5, 5);            
                     
            mainConstraints.weightx = 1.0; mainConstraints.weighty = 0.1; 
            mainConstraints.fill = GridBagConstraints.BOTH;
            mainConstraints.gridx = 0; mainConstraints.gridy = 0;
            getContentPane().add(simulationPanel, mainConstraints);
            mainConstraints.gridy = 1;
            getContentPane().add(startTimePanel, mainConstraints);
            mainConstraints.gridy = 2;
            getContentPane().add(endTimePanel, mainConstraints);
            mainConstraints.gridy = 3;
            getContentPane().add(axisPanel, mainConstraints);                        

            // Set after the four panels are added, so the button column stays at its preferred
            // size in the top-right corner.
            mainConstraints.anchor = GridBagConstraints.FIRST_LINE_END;
            mainConstraints.fill = GridBagConstraints.NONE;
            mainConstraints.gridx = 1; mainConstraints.gridy = 0;
            mainConstraints.weightx = 0.0; mainConstraints.weighty = 0.0;
            getContentPane().add(buttonPanel, mainConstraints);

            pack();            
        } 
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Keeps start ≤ end by pushing the other slider, then rewrites both text fields and time
     * labels. For example, if start moves to 60 while end is 40, end is set to 60. That fires this
     * method again for the end slider, which only refreshes, and the outer call then refreshes
     * once more.
     */
    private void sliderStateChanged(ChangeEvent evt) {

        // Without a map there is no time variable to convert frames, so the initial texts stay.
        if (map == null)
            return;

        // Only real slider events clamp; the null event from the constructor only refreshes.
        if (evt != null && evt.getSource() == startTimeSlider && startTimeSlider.getValue() > endTimeSlider.getValue())
            endTimeSlider.setValue(startTimeSlider.getValue());
                
        if (evt != null && evt.getSource() == endTimeSlider && endTimeSlider.getValue() < startTimeSlider.getValue())
            startTimeSlider.setValue(endTimeSlider.getValue());

        // Converts a frame index to a time value for the labels.
        MapIndependentVariable timeVar = map.getTimeVariable();

        int startFrame = startTimeSlider.getValue();
        // Overwrites whatever the user typed, including rejected text, with the accepted frame
        // number.
        startTimeTextField.setText(String.valueOf(startFrame));
        double startTime = timeVar.getValueOfTick(startFrame);
        startTimeLabel.setText(prettyFmt.sprintf(startTime));
        
        int endFrame = endTimeSlider.getValue();
        endTimeTextField.setText(String.valueOf(endFrame));
        double endTime = timeVar.getValueOfTick(endFrame);
        endTimeLabel.setText(prettyFmt.sprintf(endTime));
    }
    
    /**
     * Runs the analysis in the background. The dialog is hidden but not disposed, so the DONE
     * listener can still re-enable its buttons and the same conditions can be reused when it is
     * shown again.
     */
    private void executeButtonActionPerformed(ActionEvent evt) {
                
        if (!validateSettings())
            return;
        
        // Prepare the DensityDistributionFunc and a worker
        final DensityDistributionSettings settings = buildSettings();
        final DensityDistributionFunc analyzer = new DensityDistributionFunc(map, settings);
        final AnalysisWorker worker = new AnalysisWorker(analyzer, map, this);
        worker.addPropertyChangeListener(
          new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Every state change reaches this listener, but the code acts only on DONE.
                // Buttons are re-enabled first so they recover even after cancellation or failure.
                if (evt.getNewValue() == SwingWorker.StateValue.DONE) {
                    setButtonsEnabled(true);
                    
                    /* Make sure we don't update the GUI if there were errors or
                     * if the worker was cancelled. */
                    if (worker.wasCancelled() || worker.wasError()) {
                       return;
                    }
                    
                    // Add the results to the Project Explorer
                    addResultsToProjectExplorer(map.getSourceFile().getAbsolutePath(), 
                            worker.getResultsFiles());
                    
                    // Show results in the corresponding document in Workspace
                    AnalysisXYResultDocument doc = new AnalysisXYResultDocument(
                            analyzer.getResults().get(0), 
                            settings, worker.getResultsFiles().get(0));
                    Workspace.getInstance().displayAnalysisDocument(doc);
                }                
            }
        });        
        
        // Hide modal dialog and execute the worker
        setVisible(false);
        
        // Apply grey-out/disabled look to buttons
        setButtonsEnabled(false);                
        // Buttons are disabled before execute so that a second run cannot start until DONE
        // re-enables them.
        worker.execute();
    }
    
    /**
     * 
     * @return true if everything was fine, false otherwise
     */
    private boolean validateSettings() {
        boolean valid = true;
        
        try {
            double divisionLength = Util.parseDouble(divisionTextField.getText());
            // Requires a non-null map with a chemical sample, because the edge length comes from
            // its MD box.
            MDBox box = map.getChemicalSample().getMDBox();
            double edgeLength = 0.0;
            if (xAxisButton.isSelected()) {
                edgeLength = box.getA();    
            }
            else if (yAxisButton.isSelected()) {
                edgeLength = box.getB();
            }
            else {
                edgeLength = box.getC();
            }
            if (divisionLength <= 0.0 || divisionLength > edgeLength / 2.0) {
                // Thrown only to reuse the parse-failure path; its text is never shown, since the
                // catch displays its own message.
                throw new NumberFormatException(ResourceManager.getString("ANA_COND_DIVISION_UNREASONABLE"));
            }            
        }
        catch (NumberFormatException nfe) {
            String message = ResourceManager.getString("ANA_COND_ERR_001");
            // Shown as an information box, and the caller aborts on the false result.
            JOptionPane.showMessageDialog(this, message, TITLE_STRING, JOptionPane.INFORMATION_MESSAGE);
            valid = false;
        }        
        
        return valid;
    }
    
    /**
     * Build settings for <code>DensityDistributionFunc</code>.
     * 
     * @return object containing settings
     * @throws NumberFormatException if inputs are invalid
     */
    private DensityDistributionSettings buildSettings() {
        
        int startFrame = startTimeSlider.getValue();
        int endFrame = endTimeSlider.getValue();
        
        DensityDistributionSettings.Axis selectedAxis = null;
        // X, then Y, otherwise Z, matching the edge selection in validateSettings.
        if (xAxisButton.isSelected())
            selectedAxis = DensityDistributionSettings.Axis.X;
        else if (yAxisButton.isSelected())
            selectedAxis = DensityDistributionSettings.Axis.Y;
        else
            selectedAxis = DensityDistributionSettings.Axis.Z;
        
        double divisionLength = Util.parseDouble(divisionTextField.getText());            
         
        DensityDistributionSettings settings = new DensityDistributionSettings(
                startFrame, endFrame, selectedAxis, divisionLength);
        return settings;
    }
    
    /**
     * Set the buttons to enabled/disabled.
     * 
     * @param enabled
     */
    private void setButtonsEnabled(boolean enabled) {
        executeButton.setEnabled(enabled);
        closeButton.setEnabled(enabled);
        // Guarded because setButtonsEnabled can be reached while submitButton is still unset.
        if (submitButton != null)
            submitButton.setEnabled(enabled && !readOnly && map instanceof WELVITIXMap);     
    }
    
    /**
     * Add the result files to the Project Explorer under the given path.
     * Stops at the first file that cannot be added.
     * 
     * @param csPath
     * @param results
     */
    private void addResultsToProjectExplorer(String csPath, List<File> results) {
        
        for (File result : results) {
            try {
                ProjectExplorer.getInstance().addItemToProject(csPath, result, false);                    
            }
            catch (IOException ioe) {
                String errorMsg = ResourceManager.getString("ANA_COND_PROJECT_SAVE_ERR");
                JOptionPane.showMessageDialog(DensityDistributionDialog.this,
                        errorMsg + " " + ioe.getLocalizedMessage(),
                        TITLE_STRING, JOptionPane.ERROR_MESSAGE);
                break;
            }
        }
    }
    
    /**
     * doClick selects the button through its group and fires its listeners as a user click would.
     * A null axis makes the switch throw a NullPointerException.
     */
    private void setSelectedAxis(DensityDistributionSettings.Axis axis) {
        switch (axis) {
            case X: xAxisButton.doClick(); break;
            case Y: yAxisButton.doClick(); break;
            case Z: zAxisButton.doClick(); break;
        }
    }
}
