/*
 * A Swing panel that lays out the general molecular-dynamics run conditions: ensemble, execution
 * time, temperature, pressure, cell length, periodic boundary and cell shape, each in its own
 * titled sub-panel of one grid-bag main panel. Picking an ensemble radio button runs a handler
 * that enables, disables and sometimes selects the controls in the temperature, pressure,
 * cell-length and shape groups. The three edit buttons open a ScheduleDialog and store the
 * schedule it returns in the public step and initial-value fields. Typing in the run-length,
 * start-step or interval field recomputes the read-only output length and then asks the owning
 * ConditionsDialog to refresh its size estimate.
 */
package com.welvitix.workspace.md.dialog;

import com.welvitix.chemicalsample.MEMDConditions;
import com.welvitix.workspace.md.ResourceManager;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.SortedSet;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * This creates a panel that lays out the controls for the general panel for
 * MEMD conditions.
 *
 */

public class ConditionsGeneralPanel extends javax.swing.JPanel {

    /**
     * Owning dialog, or null when built through the no-argument constructor. The ensemble handlers
     * and updateOutputLength check for null, but the three schedule editors call it directly, so
     * those buttons need a real owner.
     */
    private ConditionsDialog conditionsDialog;

    /**
     * Initial temperature handed to the temperature ScheduleDialog and replaced by the dialog's
     * initial value whenever the dialog is not cancelled.
     */
    public double temperatureInit;
    /**
     * Initial pressure, handled like temperatureInit but by the pressure schedule editor.
     */
    public double pressureInit;
    /**
     * Starting cell length for the cell-length schedule. editCellLength overwrites it from the
     * selected axis of the MD box before each edit, so the dialog's own initial value is never
     * kept here.
     */
    public double cellLengthInit;
    /**
     * Temperature schedule passed into and taken back from the ScheduleDialog. It stays null until
     * a dialog or outside code sets it, and it is replaced as a whole rather than edited in place.
     */
    public SortedSet<MEMDConditions.ParameterData> temperatureSteps;
    /**
     * Pressure schedule, replaced as a whole when the pressure ScheduleDialog closes without being
     * cancelled.
     */
    public SortedSet<MEMDConditions.ParameterData> pressureSteps;
    /**
     * Cell-length schedule, the only result editCellLength keeps from its dialog.
     */
    public SortedSet<MEMDConditions.ParameterData> cellLengthSteps;

    /**
     * The four ensemble choices share grpEnsemble, so only one can be selected. Each has its own
     * handler that reconfigures the other groups. No ensemble is selected when the panel is built.
     */
    public JRadioButton rbNEV;
    public JRadioButton rbNTV;
    public JRadioButton rbNPH;
    public JRadioButton rbNTP;
    /**
     * In NEV this button's text is switched to the "initial" resource string, and the other three
     * ensembles restore the constant string.
     */
    public JRadioButton rbTempConstant;
    public JRadioButton rbTempVariable;
    public JRadioButton rbPressureConstant;
    public JRadioButton rbPressureVariable;
    /**
     * Cell-length choices in grpCellLength. The constant button disables the cell-length edit
     * button, and each axis button enables it, because only a varying axis has a schedule to edit.
     */
    public JRadioButton rbConstant;
    public JRadioButton rbVarAAxis;
    public JRadioButton rbVarBAxis;
    public JRadioButton rbVarCAxis;
    /**
     * The cell-shape choices have no listeners. Only the NPH and NTP handlers enable them.
     */
    public JRadioButton rbVaries;
    public JRadioButton rbRemainsCubic;
    public JRadioButton rbRemainsRec;
    /**
     * The periodic-boundary checkbox has no listener here. It only holds a selected state.
     */
    public JCheckBox chkApplyPeriodicBound;
    /**
     * The run-length, start-step and interval fields feed updateOutputLength. The schedule editors
     * also parse txtLengthOfRun as the run length they pass to the dialog.
     */
    public JTextField txtLengthOfRun;
    public JTextField txtTimeStep;
    public JTextField txtStartStep;
    public JTextField txtStepInterval;
    /**
     * Derived field. updateOutputLength writes it and the user cannot edit it.
     */
    public JTextField txtOutputLength;
    /**
     * Constant-value fields for temperature and pressure. The constant/variable handlers enable
     * each one only while its constant option is active.
     */
    public JTextField txtTempConstValue;
    public JTextField txtPressureConstValue;

    /**
     * Edit buttons that open the schedule dialogs. Their enabled state is driven by the ensemble
     * and constant/variable handlers.
     */
    private JButton editTemperatureButton;
    private JButton editPressureButton;
    private JButton editMDCellButton;

    private JPanel panelEnsemble;

    private JPanel panelExecutionTime;

    private JPanel panelMDCell;

    private JPanel panelPeriodicBoundary;

    private JPanel panelPressure;

    private JPanel panelShapeMDCell;

    private JPanel panelTemperature;

    private JLabel lenOfRunLabel;
    private JLabel timeStepLabel;
    private JLabel startStepLabel;
    private JLabel intervalStepLabel;
    private JLabel outputLenLabel;
    private JLabel stepsLabel1;
    private JLabel fsLabel;
    private JLabel stepLabel;
    private JLabel stepsLabel2;
    private JLabel stepsLabel3;
    private JLabel kelvinLabel;
    private JLabel atmLabel;

    /**
     * Grid-bag container holding every titled sub-panel. Each sub-panel sets its own cell through
     * explicit gridx/gridy values.
     */
    private JPanel mainPanel;

    private ButtonGroup grpEnsemble;
    private ButtonGroup grpTemp;
    private ButtonGroup grpPressure;
    private ButtonGroup grpCellLength;
    /**
     * Public label on the last row of the execution-time panel, filled with the "estimated"
     * resource text when it is created.
     */
    public JLabel estimatedSizeLabel;

    private ButtonGroup grpShapeOfCell;

    /**
     * The three strings are final and set in the constructor before initGUI, because the
     * temperature, pressure and cell-length builders use them for button labels.
     */
    private final String constantString;

    private final String variableString;

    /**
     * Label shared by all three edit buttons, with "..." appended to the resource text.
     */
    private final String editString;
    /**
     * Main method that creates this panel on the event dispatch thread.
     *
     * @param args the command line arguments.
     */
    public static void main(String[] args) {
        // Builds the panel on the event dispatch thread through the no-argument constructor, so
        // the panel has no owning dialog.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                ConditionsGeneralPanel inst = new ConditionsGeneralPanel();
                inst.setVisible(true);
            }
        });
    }

    /**
     * The constructor for this panel.  A bit of the construction is procedural
     * in the sense of calling a primary building sub-method.
     */
    public ConditionsGeneralPanel() {
        // Delegates with a null owner. Handlers that guard against null then skip the loading
        // check and the size-estimate callback.
        this(null);
    }

    public ConditionsGeneralPanel(ConditionsDialog conditionsDialog) { 

        super();

        this.conditionsDialog = conditionsDialog;

        // These strings are looked up before initGUI runs, because the panel builders read the
        // final fields.
        constantString = ResourceManager.getString("MD_COND_CONSTANT");
        variableString = ResourceManager.getString("MD_COND_VARIABLE");
        editString = ResourceManager.getString("MD_COND_EDIT")+"...";

        // Builds all sub-panels. No ensemble button is selected yet, so every control starts in
        // its default enabled state until a handler runs.
        initGUI();

    } // end of constructor for ConditionsGeneralPanel.

    /**
     * This method builds up the content for the panel.
     */

    private void initGUI() {
        String     ensembleString          =  ResourceManager.getString("MD_COND_ENSEMBLE");
        String     execTimeString          =  ResourceManager.getString("MD_COND_EXEC_TIME");
        String     temperatureString       =  ResourceManager.getString("MD_COND_TEMPERATURE");
        String     pressureString          =  ResourceManager.getString("MD_COND_PRESSURE");
        String     cellLengthString        =  ResourceManager.getString("MD_COND_CELL_LENGTH");
        String     perioString             =  ResourceManager.getString("MD_COND_PERIO");
        String     shapeCellString         =  ResourceManager.getString("MD_COND_SHAPE_CELL");

        // Centered FlowLayout, so the main panel keeps its preferred size instead of stretching
        // with the container.
        setLayout(new FlowLayout( FlowLayout.CENTER, 5, 5));

        grpEnsemble = new ButtonGroup();
        grpTemp = new ButtonGroup();
        grpPressure = new ButtonGroup();
        grpCellLength = new ButtonGroup();
        grpShapeOfCell = new ButtonGroup();

        mainPanel = new JPanel();
        GridBagLayout gridBagLayout = new GridBagLayout();
        // Three equally weighted columns share any extra width. The execution-time, temperature,
        // pressure and periodic-boundary panels span two of them.
        gridBagLayout.columnWeights = new double[] {1.0, 1.0, 1.0};
        mainPanel.setLayout(gridBagLayout);
        // mainPanel must exist before the builders below, since each one adds its sub-panel to it.
        add(mainPanel);
    
        // Call order does not decide placement, because each builder sets explicit cells: ensemble
        // (0,0), execution time (1,0) two wide, temperature (0,1) two wide, pressure (0,2) two
        // wide, cell length (2,1) two high, periodic boundary (0,3) two wide, and cell shape
        // (2,3). Every builder must still run before any button is clicked, because the ensemble
        // handlers touch controls from all the groups.
        createEnsemblePanel(ensembleString);
        createExecutionTimePanel(execTimeString);
        createTemperaturePanel(temperatureString);
        createPressurePanel(pressureString);
        createCellLengthPanel(cellLengthString);
        createPeriodicBoundaryPanel(perioString);
        createCellShapePanel(shapeCellString);

    }  // end of method initGUI().
    /**
     * Create the panel of options for Ensemble.
     */
    private void createEnsemblePanel(String ensembleString) {
        String     nevString            =  ResourceManager.getString("MD_COND_NEV");
        String     ntvString            =  ResourceManager.getString("MD_COND_NTV");
        String     nphString            =  ResourceManager.getString("MD_COND_NPH");
        String     ntpString            =  ResourceManager.getString("MD_COND_NTP");

        // 1st panel "Ensemble" - border panel with a 4 by 1 grid.
        panelEnsemble = new JPanel(new GridBagLayout());
        // Places the ensemble panel in the top-left cell, filling it both ways, with a 5-pixel gap
        // below and to the right.
        GridBagConstraints gbc_panelEnsemble = new GridBagConstraints();
        gbc_panelEnsemble.fill = GridBagConstraints.BOTH;
        gbc_panelEnsemble.insets = new Insets(0, 0, 5, 5);
        gbc_panelEnsemble.gridx = 0;
        gbc_panelEnsemble.gridy = 0;
        mainPanel.add(panelEnsemble, gbc_panelEnsemble);
        panelEnsemble.setBorder(BorderFactory.createTitledBorder(ensembleString));

        // Four rows and one column with a 5-pixel vertical gap, one row per ensemble button in the
        // order they are added below.
        JPanel panel = new JPanel(new GridLayout(4, 1, 0, 5));
        panelEnsemble.add(panel);

        rbNEV = new JRadioButton(nevString);
        rbNTV = new JRadioButton(ntvString);
        rbNPH = new JRadioButton(nphString);
        rbNTP = new JRadioButton(ntpString);

        // Adding each button to grpEnsemble before it is shown makes the selections mutually
        // exclusive.
        grpEnsemble.add(rbNEV);
        rbNEV.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ensembleNEV(evt);
            }
        });
        grpEnsemble.add(rbNTV);
        rbNTV.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ensembleNTV(evt);
            }
        });

        grpEnsemble.add(rbNPH);
        rbNPH.setEnabled(true);
        rbNPH.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ensembleNPH(evt);
            }
        });
        grpEnsemble.add(rbNTP);
        rbNTP.setEnabled(true);
        rbNTP.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ensembleNTP(evt);
            }
        });
        panel.add(rbNEV);
        panel.add(rbNTV);
        panel.add(rbNPH);
        panel.add(rbNTP);
    }

    /**
     * Create the panel of options for Execution Time.
     */
    private void createExecutionTimePanel(String execTimeString) {
        // A colon is appended to each caption, since the labels sit before their fields.
        String     lenOfRunString             =  ResourceManager.getString("MD_COND_LEN_OF_RUN")+":";
        String     timeStepString             =  ResourceManager.getString("MD_COND_TIME_STEP")+":";
        String     outStartString             =  ResourceManager.getString("MD_COND_OUT_START")+":";
        String     outIntvString              =  ResourceManager.getString("MD_COND_OUT_INTV")+":";
        String     outLenString               =  ResourceManager.getString("MD_COND_OUT_LEN")+":";
        // Unit strings are wrapped in square brackets for the third column.
        String     stepString                 = "["+ResourceManager.getString("MD_COND_STEP")+"]";
        String     stepsString                = "["+ResourceManager.getString("MD_COND_STEPS")+"]";
        String     fsString                   = "["+ResourceManager.getString("MD_COND_FS")+"]";

        // 2nd panel "Execution Time" - border panel with grid bag
        // layout.
        panelExecutionTime = new JPanel(new GridBagLayout());
        // The panel is created with a throwaway GridBagLayout, and this separate layout replaces
        // it once its row and column weights and sizes are set.
        GridBagLayout panelExecutionTimeLayout = new GridBagLayout();
        GridBagConstraints gbc_panelExecTime = new GridBagConstraints();
        gbc_panelExecTime.fill = GridBagConstraints.BOTH;
        gbc_panelExecTime.gridwidth = 2;
        gbc_panelExecTime.insets = new Insets(0, 0, 5, 0);
        gbc_panelExecTime.gridx = 1;
        gbc_panelExecTime.gridy = 0;
        mainPanel.add(panelExecutionTime, gbc_panelExecTime);
        panelExecutionTime.setBorder(BorderFactory.createTitledBorder(execTimeString));
        // Six rows: five label/field/unit rows and a last row for the estimated-size label.
        panelExecutionTimeLayout.rowWeights = new double[] {0.1,  0.1, 0.1, 0.1, 0.1, 0.1};
        panelExecutionTimeLayout.rowHeights = new int[] {7,  7, 7, 7, 7, 7};
        panelExecutionTimeLayout.columnWeights = new double[] {0.1, 0.1, 0.1};
        panelExecutionTimeLayout.columnWidths = new int[] {7,  7, 7};

        // Installs the configured layout before any component is added, so the constraints below
        // are applied with these weights.
        panelExecutionTime.setLayout(panelExecutionTimeLayout);

        // 5 rows of JLabel at column 0
        lenOfRunLabel = new JLabel(lenOfRunString);
        timeStepLabel = new JLabel(timeStepString);
        startStepLabel = new JLabel(outStartString);
        intervalStepLabel = new JLabel(outIntvString);
        outputLenLabel = new JLabel(outLenString);

        // 5 rows of JTextField at column 1
        txtLengthOfRun = new JTextField(7);
        // Trailing alignment right-aligns the numbers in the field.
        txtLengthOfRun.setHorizontalAlignment(SwingConstants.TRAILING);
        // Both Enter and every key release recompute the output length, so the derived field
        // follows each keystroke.
        txtLengthOfRun.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                updateOutputLength();
            }
        });
        txtLengthOfRun.addKeyListener(new KeyAdapter() {

            public void keyReleased(KeyEvent evt) {
                updateOutputLength();
            }
        });

        // The time step has no listener, because it does not enter the output-length formula.
        txtTimeStep = new JTextField(7);
        txtTimeStep.setHorizontalAlignment(SwingConstants.TRAILING);

        txtStartStep = new JTextField(7);
        txtStartStep.setHorizontalAlignment(SwingConstants.TRAILING);
        txtStartStep.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                updateOutputLength();
            }
        });
        txtStartStep.addKeyListener(new KeyAdapter() {

            public void keyReleased(KeyEvent evt) {
                updateOutputLength();
            }
        });

        txtStepInterval = new JTextField(7);
        txtStepInterval.setHorizontalAlignment(SwingConstants.TRAILING);
        txtStepInterval.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                updateOutputLength();
            }
        });
        txtStepInterval.addKeyListener(new KeyAdapter() {

            public void keyReleased(KeyEvent evt) {
                updateOutputLength();
            }
        });

        txtOutputLength = new JTextField(7);
        // Read-only: the value is always derived from the other three fields.
        txtOutputLength.setEditable(false);
        txtOutputLength.setHorizontalAlignment(SwingConstants.TRAILING);
        
        // 5 rows of JLabel at column 2
        stepsLabel1 = new JLabel(stepsString);
        fsLabel = new JLabel(fsString);
        stepLabel = new JLabel(stepString);
        stepsLabel2 = new JLabel(stepsString);
        stepsLabel3 = new JLabel(stepsString);

        // add components at the corresponding location.
        GridBagConstraints gbc_lenOfRunLabel = new GridBagConstraints();
        gbc_lenOfRunLabel.anchor = GridBagConstraints.LINE_START;
        gbc_lenOfRunLabel.insets = new Insets(5,5,5,5);
        gbc_lenOfRunLabel.gridx=0;
        gbc_lenOfRunLabel.gridy=0;
        panelExecutionTime.add(lenOfRunLabel, gbc_lenOfRunLabel);

        GridBagConstraints gbc_txtLengthOfRun = new GridBagConstraints();
        gbc_txtLengthOfRun.insets = new Insets(5,5,5,0);
        gbc_txtLengthOfRun.gridx=1;
        gbc_txtLengthOfRun.gridy=0;
        panelExecutionTime.add(txtLengthOfRun, gbc_txtLengthOfRun);

        GridBagConstraints gbc_stepsLabel1 = new GridBagConstraints();
        gbc_stepsLabel1.insets = new Insets(5,5,5,5);
        gbc_stepsLabel1.anchor = GridBagConstraints.LINE_START;
        gbc_stepsLabel1.gridx=2;
        gbc_stepsLabel1.gridy=0;
        panelExecutionTime.add(stepsLabel1, gbc_stepsLabel1);  

        GridBagConstraints gbc_timeStepLabel = new GridBagConstraints();
        gbc_timeStepLabel.insets = new Insets(0,5,5,5);
        gbc_timeStepLabel.anchor = GridBagConstraints.LINE_START;
        gbc_timeStepLabel.gridx=0;
        gbc_timeStepLabel.gridy=1;
        panelExecutionTime.add(timeStepLabel, gbc_timeStepLabel);

        GridBagConstraints gbc_txtTimeStep = new GridBagConstraints();
        gbc_txtTimeStep.insets = new Insets(0,5,5,0);
        gbc_txtTimeStep.gridx=1;
        gbc_txtTimeStep.gridy=1;
        panelExecutionTime.add(txtTimeStep, gbc_txtTimeStep);

        GridBagConstraints gbc_fsLabel = new GridBagConstraints();
        gbc_fsLabel.insets = new Insets(0,5,5,5);
        gbc_fsLabel.anchor = GridBagConstraints.LINE_START;
        gbc_fsLabel.gridx=2;
        gbc_fsLabel.gridy=1;
        panelExecutionTime.add(fsLabel, gbc_fsLabel);

        GridBagConstraints gbc_startLabel = new GridBagConstraints();
        gbc_startLabel.insets = new Insets(0,5,5,5);
        gbc_startLabel.anchor = GridBagConstraints.LINE_START;
        gbc_startLabel.gridx=0;
        gbc_startLabel.gridy=2;
        panelExecutionTime.add(startStepLabel, gbc_startLabel);

        GridBagConstraints gbc_txtStartStep = new GridBagConstraints();
        gbc_txtStartStep.insets = new Insets(0,5,5,0);
        gbc_txtStartStep.gridx=1;
        gbc_txtStartStep.gridy=2;
        panelExecutionTime.add(txtStartStep, gbc_txtStartStep);

        GridBagConstraints gbc_stepsLabel2 = new GridBagConstraints();
        gbc_stepsLabel2.insets = new Insets(0,5,5,5);
        gbc_stepsLabel2.anchor = GridBagConstraints.LINE_START;
        gbc_stepsLabel2.gridx=2;
        gbc_stepsLabel2.gridy=2;
        // Row 2's unit cell holds stepLabel, the singular form, even though the constraint is
        // named for a steps label.
        panelExecutionTime.add(stepLabel, gbc_stepsLabel2);  

        GridBagConstraints gbc_intervalLabel = new GridBagConstraints();
        gbc_intervalLabel.insets = new Insets(0,5,5,5);
        gbc_intervalLabel.anchor = GridBagConstraints.LINE_START;
        gbc_intervalLabel.gridx=0;
        gbc_intervalLabel.gridy=3;
        panelExecutionTime.add(intervalStepLabel, gbc_intervalLabel);

        GridBagConstraints gbc_txtStepInterval = new GridBagConstraints();
        gbc_txtStepInterval.insets = new Insets(0,5,5,0);
        gbc_txtStepInterval.gridx=1;
        gbc_txtStepInterval.gridy=3;
        panelExecutionTime.add(txtStepInterval, gbc_txtStepInterval);

        GridBagConstraints gbc_stepsLabel3 = new GridBagConstraints();
        gbc_stepsLabel3.insets = new Insets(0,5,5,5);
        gbc_stepsLabel3.anchor = GridBagConstraints.LINE_START;
        gbc_stepsLabel3.gridx=2;
        gbc_stepsLabel3.gridy=3;
        panelExecutionTime.add(stepsLabel2, gbc_stepsLabel3);  

        GridBagConstraints gbc_outputLenLabel = new GridBagConstraints();
        gbc_outputLenLabel.insets = new Insets(0,5,5,5);
        gbc_outputLenLabel.anchor = GridBagConstraints.LINE_START;
        gbc_outputLenLabel.gridx=0;
        gbc_outputLenLabel.gridy=4;
        panelExecutionTime.add(outputLenLabel, gbc_outputLenLabel);

        GridBagConstraints gbc_txtOutputLength = new GridBagConstraints();
        gbc_txtOutputLength.insets = new Insets(0,5,5,0);
        gbc_txtOutputLength.gridx=1;
        gbc_txtOutputLength.gridy=4;
        panelExecutionTime.add(txtOutputLength, gbc_txtOutputLength);

        GridBagConstraints gbc_stepsLabel4 = new GridBagConstraints();
        gbc_stepsLabel4.insets = new Insets(0,5,5,5);
        gbc_stepsLabel4.anchor = GridBagConstraints.LINE_START;
        gbc_stepsLabel4.gridx=2;
        gbc_stepsLabel4.gridy=4;
        panelExecutionTime.add(stepsLabel3, gbc_stepsLabel4);

        // estimated size spans the full last row
        estimatedSizeLabel = new JLabel();
        // Full-argument constraint: column 0, row 5, three columns wide and one row high, zero
        // weights, start-anchored, filled horizontally, with 5-pixel insets.
        panelExecutionTime.add(estimatedSizeLabel,new GridBagConstraints(0,5,3,1,0,
            0,GridBagConstraints.LINE_START,GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5),0,0));
        estimatedSizeLabel.setText(ResourceManager.getString("MD_COND_ESTIMATED"));
    }

    /**
     * Create the panel of options for Temperature.
     */
    private void createTemperaturePanel(String temperatureString) {
        String     kelvinString             =  "["+ResourceManager.getString("MD_COND_KELVIN")+"]";

        // 3rd panel "Temperature" - border panel with grid bag
        // layout.
        panelTemperature = new JPanel(new GridBagLayout());
        GridBagConstraints gbc_panelTemp = new GridBagConstraints();
        gbc_panelTemp.fill = GridBagConstraints.BOTH;
        gbc_panelTemp.gridwidth = 2;
        gbc_panelTemp.anchor = GridBagConstraints.WEST;
        gbc_panelTemp.insets = new Insets(0, 0, 5, 5);
        gbc_panelTemp.gridx = 0;
        gbc_panelTemp.gridy = 1;
        mainPanel.add(panelTemperature, gbc_panelTemp);
        panelTemperature.setBorder(BorderFactory.createTitledBorder(temperatureString));

        // Row 0 holds the constant choice, its value field and the kelvin unit. Row 1 holds the
        // variable choice and the edit button.
        rbTempConstant = new JRadioButton(constantString);
        rbTempConstant.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                temperatureConstant(evt);
            }
        });
        grpTemp.add(rbTempConstant);
        GridBagConstraints gbc_rbTempConstant = new GridBagConstraints();
        gbc_rbTempConstant.anchor = GridBagConstraints.WEST;
        gbc_rbTempConstant.insets = new Insets(5,10,5,10);
        gbc_rbTempConstant.gridx = 0;
        gbc_rbTempConstant.gridy = 0;
        panelTemperature.add(rbTempConstant, gbc_rbTempConstant);

        // Six-column field that fills its cell horizontally. It is only meaningful while the
        // constant option is active.
        txtTempConstValue = new JTextField(6);
        GridBagConstraints gbc_txtTempConstValue = new GridBagConstraints();
        gbc_txtTempConstValue.fill = GridBagConstraints.HORIZONTAL;
        gbc_txtTempConstValue.insets = new Insets(5,0,5,5);
        gbc_txtTempConstValue.gridx = 1;
        gbc_txtTempConstValue.gridy = 0;
        panelTemperature.add(txtTempConstValue, gbc_txtTempConstValue);

        kelvinLabel = new JLabel(kelvinString);
        GridBagConstraints gbc_kelvinLabel = new GridBagConstraints();
        gbc_kelvinLabel.anchor = GridBagConstraints.WEST;
        gbc_kelvinLabel.insets = new Insets(5,0,5,10);
        gbc_kelvinLabel.gridx = 2;
        gbc_kelvinLabel.gridy = 0;
        panelTemperature.add(kelvinLabel, gbc_kelvinLabel);


        rbTempVariable = new JRadioButton(variableString);
        grpTemp.add(rbTempVariable);
        rbTempVariable.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                temperatureVariable(evt);
            }
        });
        GridBagConstraints gbc_rbTempVariable = new GridBagConstraints();
        gbc_rbTempVariable.anchor = GridBagConstraints.WEST;
        gbc_rbTempVariable.insets = new Insets(0,10,10,10);
        gbc_rbTempVariable.gridx = 0;
        gbc_rbTempVariable.gridy = 1;
        panelTemperature.add(rbTempVariable, gbc_rbTempVariable);

        // Opens the temperature schedule editor. It spans columns 1 and 2, and its 0.99 x-weight
        // takes nearly all the extra width in the panel.
        editTemperatureButton = new JButton(editString);
        editTemperatureButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                editTemperatureVariable(evt);
            }
        });
        GridBagConstraints gbc_editTempButton = new GridBagConstraints();
        gbc_editTempButton.fill = GridBagConstraints.HORIZONTAL;
        gbc_editTempButton.anchor = GridBagConstraints.WEST;
        gbc_editTempButton.insets = new Insets(0,0,10,10);
        gbc_editTempButton.gridwidth=2;
        gbc_editTempButton.gridx=1;
        gbc_editTempButton.gridy=1;
        gbc_editTempButton.weightx=.99;
        panelTemperature.add(editTemperatureButton,gbc_editTempButton);
    }

    /**
     * Create the panel of options for Pressure.
     */
    private void createPressurePanel(String pressureString) {
        String     atmString             =  "["+ResourceManager.getString("MD_COND_ATM")+"]";

        // add the 4th panel "Pressure" - border panel with grid
        // bag layout.
        panelPressure = new JPanel(new GridBagLayout());
        GridBagConstraints gbc_panelPressure = new GridBagConstraints();
        gbc_panelPressure.fill = GridBagConstraints.BOTH;
        gbc_panelPressure.gridwidth = 2;
        gbc_panelPressure.anchor = GridBagConstraints.WEST;
        gbc_panelPressure.insets = new Insets(0, 0, 5, 5);
        gbc_panelPressure.gridx = 0;
        gbc_panelPressure.gridy = 2;
        mainPanel.add(panelPressure, gbc_panelPressure);
        panelPressure.setBorder(BorderFactory.createTitledBorder(pressureString));

        // Constant and variable pressure share grpPressure, and each toggles the edit button and
        // value field through its handler.
        rbPressureConstant = new JRadioButton(constantString);
        rbPressureConstant.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                pressureConstant(evt);
            }
        });
        grpPressure.add(rbPressureConstant);
        GridBagConstraints gbc_rbPressureConstant = new GridBagConstraints();
        gbc_rbPressureConstant.anchor = GridBagConstraints.WEST;
        gbc_rbPressureConstant.insets = new Insets(5,10,5,10);
        gbc_rbPressureConstant.gridx = 0;
        gbc_rbPressureConstant.gridy = 0;
        panelPressure.add(rbPressureConstant, gbc_rbPressureConstant);

        txtPressureConstValue = new JTextField(6);
        GridBagConstraints gbc_txtPressureConstValue = new GridBagConstraints();
        gbc_txtPressureConstValue.fill = GridBagConstraints.HORIZONTAL;
        gbc_txtPressureConstValue.insets = new Insets(5,0,5,5);
        gbc_txtPressureConstValue.gridx = 1;
        gbc_txtPressureConstValue.gridy = 0;
        panelPressure.add(txtPressureConstValue, gbc_txtPressureConstValue);

        atmLabel = new JLabel(atmString);
        GridBagConstraints gbc_atmLabel = new GridBagConstraints();
        gbc_atmLabel.anchor = GridBagConstraints.WEST;
        gbc_atmLabel.insets = new Insets(5,0,5,10);
        gbc_atmLabel.gridx = 2;
        gbc_atmLabel.gridy = 0;
        panelPressure.add(atmLabel, gbc_atmLabel);

        rbPressureVariable = new JRadioButton(variableString);
        rbPressureVariable.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                pressureVariable(evt);
            }
        });
        grpPressure.add(rbPressureVariable);
        GridBagConstraints gbc_rbPressureVariable = new GridBagConstraints();
        gbc_rbPressureVariable.anchor = GridBagConstraints.WEST;
        gbc_rbPressureVariable.insets = new Insets(0,10,10,10);
        gbc_rbPressureVariable.gridx = 0;
        gbc_rbPressureVariable.gridy = 1;
        panelPressure.add(rbPressureVariable, gbc_rbPressureVariable);

        // Opens the pressure schedule editor, placed like the temperature edit button.
        editPressureButton = new JButton(editString);
        editPressureButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                editPressureVariable(evt);
            }
        });
        GridBagConstraints gbc_editPressureButton = new GridBagConstraints();
        gbc_editPressureButton.fill = GridBagConstraints.HORIZONTAL;
        gbc_editPressureButton.anchor = GridBagConstraints.WEST;
        gbc_editPressureButton.insets = new Insets(0,0,10,10);
        gbc_editPressureButton.gridwidth=2;
        gbc_editPressureButton.gridx=1;
        gbc_editPressureButton.gridy=1;
        gbc_editPressureButton.weightx=.99;
        panelPressure.add(editPressureButton,gbc_editPressureButton);


    }

    /**
     * Create the panel of options for Cell Length.
     */
    private void createCellLengthPanel(String cellLengthString) {

        String varAString             =  ResourceManager.getString("MD_COND_VAR_A");
        String varBString             =  ResourceManager.getString("MD_COND_VAR_B");
        String varCString             =  ResourceManager.getString("MD_COND_VAR_C");

        // add the 5th panel "MD Cell Length" - border panel with
        // grid layout. 
        panelMDCell = new JPanel(new GridBagLayout());

        GridBagConstraints gbc_panelMDCell = new GridBagConstraints();
        gbc_panelMDCell.fill = GridBagConstraints.BOTH;
        gbc_panelMDCell.insets = new Insets(0, 0, 5, 0);
        gbc_panelMDCell.gridheight = 2;
        gbc_panelMDCell.gridx = 2;
        gbc_panelMDCell.gridy = 1;
        mainPanel.add(panelMDCell, gbc_panelMDCell);
        panelMDCell.setBorder(BorderFactory.createTitledBorder(cellLengthString));


        // Five rows: the constant choice, the three axis choices, then the edit button.
        JPanel panel = new JPanel(new GridLayout(5, 1, 0, 5));
        panelMDCell.add(panel);

        rbConstant = new JRadioButton(constantString);
        rbConstant.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // The listener can refer to editMDCellButton before the button is created further
                // down, because it only runs on a click, after this method has finished.
                editMDCellButton.setEnabled(false);
            }
        });
        grpCellLength.add(rbConstant);
        panel.add(rbConstant);

        rbVarAAxis = new JRadioButton(varAString);
        rbVarAAxis.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                editMDCellButton.setEnabled(true);
            }
        });
        grpCellLength.add(rbVarAAxis);
        panel.add(rbVarAAxis);

        rbVarBAxis = new JRadioButton(varBString);
        rbVarBAxis.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                editMDCellButton.setEnabled(true);
            }
        });
        grpCellLength.add(rbVarBAxis);
        panel.add(rbVarBAxis);

        rbVarCAxis = new JRadioButton(varCString);
        rbVarCAxis.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                editMDCellButton.setEnabled(true);
            }
        });
        grpCellLength.add(rbVarCAxis);
        panel.add(rbVarCAxis);

        editMDCellButton = new JButton(editString);
        // Starts disabled because no axis is selected when the panel is built.
        editMDCellButton.setEnabled(false);
        editMDCellButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // Opens the cell-length schedule editor for whichever axis is selected.
                editCellLength(evt);
            }
        });

        panel.add(editMDCellButton);  
    }

    /**
     * Create the panel of options for Periodic Boundary.
     */
    private void createPeriodicBoundaryPanel(String perioString) {

        String applyPerioString             =  ResourceManager.getString("MD_COND_APPLY_PERIO");
        String perioCondString             =  ResourceManager.getString("MD_COND_PERIO_COND");

        // add the panel "Periodic Boundary Condition" - border
        // panel with Grid bag layout.
        panelPeriodicBoundary = new JPanel(new GridBagLayout());
        GridBagConstraints gbc_panelPeriodicBoundary = new GridBagConstraints();
        gbc_panelPeriodicBoundary.fill = GridBagConstraints.BOTH;
        gbc_panelPeriodicBoundary.gridwidth = 2;
        gbc_panelPeriodicBoundary.insets = new Insets(0, 0, 0, 5);
        gbc_panelPeriodicBoundary.gridx = 0;
        gbc_panelPeriodicBoundary.gridy = 3;
        mainPanel.add(panelPeriodicBoundary, gbc_panelPeriodicBoundary);
        panelPeriodicBoundary.setBorder(BorderFactory.createTitledBorder(perioString));


        // Two rows with a computed column count, so the checkbox sits above the trailing-aligned
        // condition label.
        JPanel panel = new JPanel(new GridLayout(2,0));
        GridBagConstraints gbc_panel = new GridBagConstraints();
        gbc_panel.fill = GridBagConstraints.HORIZONTAL;
        gbc_panel.anchor = GridBagConstraints.WEST;
        gbc_panel.insets = new Insets(10,10,10,10);
        panelPeriodicBoundary.add(panel, gbc_panel);
        chkApplyPeriodicBound = new JCheckBox();
        chkApplyPeriodicBound.setText(applyPerioString);
        panel.add(chkApplyPeriodicBound);

        JPanel panelInt = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        JLabel perioCondLabel = new JLabel(perioCondString);
        panelInt.add(perioCondLabel);
        panel.add(panelInt);

    }
    /**
     * Create the panel of options for Cell Shape.
     */

    private void createCellShapePanel(String shapeCellString) {
        String variesString             =  ResourceManager.getString("MD_COND_VARIES");
        String remCubicString             =  ResourceManager.getString("MD_COND_REM_CUBIC");
        String remRectString             =  ResourceManager.getString("MD_COND_REM_RECT");

        // add the 7th panel "Shape of MD Cell" - border panel with
        // grid layout.
        panelShapeMDCell = new JPanel();
        GridBagConstraints gbc_panelShapeMDCell = new GridBagConstraints();
        gbc_panelShapeMDCell.fill = GridBagConstraints.BOTH;
        gbc_panelShapeMDCell.gridx = 2;
        gbc_panelShapeMDCell.gridy = 3;
        mainPanel.add(panelShapeMDCell, gbc_panelShapeMDCell);
        panelShapeMDCell.setBorder(BorderFactory.createTitledBorder(shapeCellString));

        // Three rows with a 5-pixel vertical gap for the three shape choices.
        JPanel panel = new JPanel(new GridLayout(3, 1, 0, 5));
        panelShapeMDCell.add(panel);

        rbVaries = new JRadioButton(variesString);
        grpShapeOfCell.add(rbVaries);
        panel.add(rbVaries);
        rbRemainsCubic = new JRadioButton(remCubicString);
        grpShapeOfCell.add(rbRemainsCubic);
        panel.add(rbRemainsCubic);
        rbRemainsRec = new JRadioButton(remRectString);
        grpShapeOfCell.add(rbRemainsRec);
        panel.add(rbRemainsRec);
    }

    /**
     * Reads the run length, opens the temperature ScheduleDialog with the current initial value
     * and steps, and keeps the results only when the dialog is not cancelled. Reading the results
     * right after setVisible relies on the dialog blocking until it is closed.
     */
    private void editTemperatureVariable(ActionEvent evt)
    {
        ScheduleDialog dialog;
        int lengthOfRun = 0;
        try
        {
            // An empty or non-integer entry such as "12a" leaves lengthOfRun at 0. The value
            // "5000" gives 5000.
            lengthOfRun = Integer.parseInt(txtLengthOfRun.getText());
        }
        catch(NumberFormatException e)
        {

        }
        dialog = new ScheduleDialog(conditionsDialog, true, conditionsDialog.getConditions(), ScheduleDialog.ScheduleType.TEMPERATURE, temperatureInit, temperatureSteps, lengthOfRun);
        dialog.setVisible(true);
        // On cancel, temperatureSteps and temperatureInit keep their previous values.
        if(!dialog.isCancelled())
        {
            temperatureSteps = dialog.getSteps();
            temperatureInit = dialog.getInitVal();
        }
    }

    /**
     * Same flow as the temperature editor, but it reads and writes the pressure initial value and
     * steps.
     */
    private void editPressureVariable(ActionEvent evt)
    {
        ScheduleDialog dialog;
        int lengthOfRun = 0;
        try
        {
            lengthOfRun = Integer.parseInt(txtLengthOfRun.getText());
        }
        catch(NumberFormatException e)
        {

        }
        dialog = new ScheduleDialog(conditionsDialog, true, conditionsDialog.getConditions(), ScheduleDialog.ScheduleType.PRESSURE, pressureInit, pressureSteps, lengthOfRun);
        dialog.setVisible(true);
        if(!dialog.isCancelled())
        {
            pressureSteps = dialog.getSteps();
            pressureInit = dialog.getInitVal();
        }
    }

    /**
     * Seeds the starting length from the MD box axis that is selected, opens the cell-length
     * ScheduleDialog, and keeps only the returned steps.
     */
    private void editCellLength(ActionEvent evt)
    {
        ScheduleDialog dialog;
        int lengthOfRun = 0;
        try
        {
            lengthOfRun = Integer.parseInt(txtLengthOfRun.getText());
        }
        catch(NumberFormatException e)
        {

        }
        // When no axis button is selected, cellLengthInit keeps its last value. The edit button is
        // disabled while the constant option is selected.
        if(rbVarAAxis.isSelected())
            cellLengthInit = conditionsDialog.getMDBox().getA();
        else if(rbVarBAxis.isSelected())
            cellLengthInit = conditionsDialog.getMDBox().getB();
        else if(rbVarCAxis.isSelected())
            cellLengthInit = conditionsDialog.getMDBox().getC();
        dialog = new ScheduleDialog(conditionsDialog, true, conditionsDialog.getConditions(), ScheduleDialog.ScheduleType.CELLLENGTH, cellLengthInit, cellLengthSteps, lengthOfRun);
        dialog.setVisible(true);
        if(!dialog.isCancelled())
        {
            // The dialog's initial value is not stored, so the next edit reads the axis length
            // from the box again.
            cellLengthSteps = dialog.getSteps();
        }

    }

    /**
     * NEV: temperature is limited to its constant option, relabelled as an initial value. Pressure
     * is switched off. The shape is pinned to "varies" and locked. All cell-length choices stay
     * available.
     */
    private void ensembleNEV(ActionEvent evt) {
        // True only while an owning dialog reports it is loading the UI. In that case the clicks
        // and selections that would reset the user's choices are skipped, so the restored state
        // survives.
        boolean loading = conditionsDialog != null && conditionsDialog.isLoadingUI();
        rbTempConstant.setText(ResourceManager.getString("MD_COND_INITIAL"));
        editTemperatureButton.setEnabled(false);
        txtTempConstValue.setEnabled(true);
        rbTempConstant.setEnabled(true);
        rbTempVariable.setEnabled(false);
        // The temperature constant option is clicked even while loading, so NEV always ends with
        // the edit button disabled and the value field enabled through temperatureConstant.
        rbTempConstant.doClick();

        editPressureButton.setEnabled(false);
        txtPressureConstValue.setEnabled(false);
        rbPressureConstant.setEnabled(false);
        rbPressureVariable.setEnabled(false);
        // The varies option has no listener, so clicking it only changes the selection in
        // grpShapeOfCell.
        if(!loading)
            rbVaries.doClick();
        rbVaries.setEnabled(false);
        rbRemainsCubic.setEnabled(false);
        rbRemainsRec.setEnabled(false);
        // setSelected fires no action listener, so the edit button is set explicitly at the end of
        // the method.
        if(!loading)
          rbConstant.setSelected(true);
        rbConstant.setEnabled(true);
        rbVarAAxis.setEnabled(true);
        rbVarBAxis.setEnabled(true);
        rbVarCAxis.setEnabled(true);
        // The edit button follows the cell-length selection. If loading left rbVarBAxis selected,
        // the button ends up enabled.
        editMDCellButton.setEnabled(!rbConstant.isSelected());

    } 
    /**
     * NTV: temperature may be constant or variable, pressure and shape are locked as in NEV, and
     * all cell-length choices stay available. Unlike NEV, the cell-length selection is left as it
     * is.
     */
    private void ensembleNTV(ActionEvent evt) {
        boolean loading = conditionsDialog != null && conditionsDialog.isLoadingUI();
        rbTempConstant.setText(constantString);
        editTemperatureButton.setEnabled(true);
        txtTempConstValue.setEnabled(true);
        rbTempConstant.setEnabled(true);
        rbTempVariable.setEnabled(true);
        if(!loading)
            rbTempConstant.doClick();

        editPressureButton.setEnabled(false);
        txtPressureConstValue.setEnabled(false);
        rbPressureConstant.setEnabled(false);
        rbPressureVariable.setEnabled(false);
        if(!loading)
            rbVaries.doClick();
        rbVaries.setEnabled(false);
        rbRemainsCubic.setEnabled(false);
        rbRemainsRec.setEnabled(false);
        rbConstant.setEnabled(true);
        rbVarAAxis.setEnabled(true);
        rbVarBAxis.setEnabled(true);
        rbVarCAxis.setEnabled(true);
        // The edit button is enabled only when a varying axis is selected. For example, it stays
        // disabled if rbConstant is selected.
        editMDCellButton.setEnabled(!rbConstant.isSelected());

    } // end of ensembleNTV.
    /**
     * NPH: temperature is fixed to its value field with both temperature options disabled,
     * pressure may be constant or variable, the shape choices are enabled, and the cell length is
     * forced to constant and locked.
     */
    private void ensembleNPH(ActionEvent evt) {
        boolean loading = conditionsDialog != null && conditionsDialog.isLoadingUI();
        rbTempConstant.setText(constantString);
        editTemperatureButton.setEnabled(false);
        txtTempConstValue.setEnabled(true);
        rbTempConstant.setEnabled(false);
        rbTempVariable.setEnabled(false);

        editPressureButton.setEnabled(true);
        txtPressureConstValue.setEnabled(true);
        rbPressureConstant.setEnabled(true);
        rbPressureVariable.setEnabled(true);
        if(!loading)
            rbPressureConstant.doClick();
        rbVaries.setEnabled(true);
        rbRemainsCubic.setEnabled(true);
        rbRemainsRec.setEnabled(true);
        // Outside loading, the click runs the constant listener, which disables the cell-length
        // edit button. During loading, setSelected only changes the selection. The button is
        // disabled explicitly below in both cases.
        if(!loading)
            rbConstant.doClick();
        else
            rbConstant.setSelected(true);
        rbConstant.setEnabled(false);
        rbVarAAxis.setEnabled(false);
        rbVarBAxis.setEnabled(false);
        rbVarCAxis.setEnabled(false);
        editMDCellButton.setEnabled(false);

    } // end of ensembleNPH.
    /**
     * NTP: temperature and pressure may each be constant or variable, the shape choices are
     * enabled, and the cell length is forced to constant and locked as in NPH.
     */
    private void ensembleNTP(ActionEvent evt) {
        boolean loading = conditionsDialog != null && conditionsDialog.isLoadingUI();
        rbTempConstant.setText(constantString);
        editTemperatureButton.setEnabled(true);
        txtTempConstValue.setEnabled(true);
        rbTempConstant.setEnabled(true);
        rbTempVariable.setEnabled(true);
        // Each click runs its constant handler when not loading, leaving both edit buttons
        // disabled and both value fields enabled.
        if(!loading)
            rbTempConstant.doClick();

        editPressureButton.setEnabled(true);
        txtPressureConstValue.setEnabled(true);
        rbPressureConstant.setEnabled(true);
        rbPressureVariable.setEnabled(true);
        if(!loading)
            rbPressureConstant.doClick();
        rbVaries.setEnabled(true);
        rbRemainsCubic.setEnabled(true);
        rbRemainsRec.setEnabled(true);
        if(!loading)
            rbConstant.doClick();
        else
            rbConstant.setSelected(true);
        rbConstant.setEnabled(false);
        rbVarAAxis.setEnabled(false);
        rbVarBAxis.setEnabled(false);
        rbVarCAxis.setEnabled(false);
        editMDCellButton.setEnabled(false);

    } 

    /**
     * Constant temperature: the value field is editable and the schedule editor is off.
     * temperatureVariable does the reverse.
     */
    private void temperatureConstant(ActionEvent evt) {
        editTemperatureButton.setEnabled(false);
        txtTempConstValue.setEnabled(true);

    } // end of temperatureConstant.
    private void temperatureVariable(ActionEvent evt) {
        editTemperatureButton.setEnabled(true);
        txtTempConstValue.setEnabled(false);

    } // end of temperatureVariable.
    /**
     * Pressure version of the same constant/variable toggle used for temperature.
     */
    private void pressureConstant(ActionEvent evt) {
        editPressureButton.setEnabled(false);
        txtPressureConstValue.setEnabled(true);

    } // end of pressureConstant.
    private void pressureVariable(ActionEvent evt) {
        editPressureButton.setEnabled(true);
        txtPressureConstValue.setEnabled(false);

    } // end of pressureVariable.
    /**
     * Output length = (run length − start step) / interval + 1, using integer division. For
     * example, 10000, 1000 and 100 give 9000/100 + 1 = 91, and 10000, 0 and 300 give 33 + 1 = 34.
     */
    public void updateOutputLength()
    {
        try
        {
            int lengthOfRun = Integer.parseInt(txtLengthOfRun.getText());
            int startStep = Integer.parseInt(txtStartStep.getText());
            int stepInterval = Integer.parseInt(txtStepInterval.getText());
            // An interval of 0 throws ArithmeticException, and any non-integer field throws
            // NumberFormatException. Both are caught below.
            int outputLength = (lengthOfRun-startStep)/stepInterval + 1;
            txtOutputLength.setText(Integer.toString(outputLength));
        }
        catch(NumberFormatException | ArithmeticException nfe)
        {
            // A blank result shows that the three inputs do not yet form a valid calculation.
            txtOutputLength.setText("");
        }
        // The owning dialog is asked to refresh its size estimate after every recompute, including
        // a failed one. Without an owner, only the field is updated.
        if(conditionsDialog!=null)
            conditionsDialog.updateEstimatedSize();
    }
}
