/*
 * Edits the run conditions stored on a chemical sample in a modal dialog with five tabs. The
 * constructor takes the conditions object from the sample's conditions part. initComponents then
 * builds the tab panels and buttons, loadValues copies the model into the panels' widgets, and
 * updateEstimatedSize fills the size label. OK, Apply and close() all run verifyValues first and
 * then saveValues, which writes the widgets back into that same conditions object and sets it on
 * the part again. The panels share state with the dialog in two ways: their public fields, which
 * the dialog reads and writes directly, and the loadingUI flag, which is visible to them through
 * isLoadingUI.
 */
package com.welvitix.workspace.md.dialog;

import com.commonplatform.dataio.MapSizeEvaluator;
import com.commonplatform.dataio.MapSizeEvaluator.FileType;
import com.welvitix.PrintfFormat;
import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.MDBox;
import com.welvitix.chemicalsample.MEMDConditions;
import com.welvitix.chemicalsample.MEMDConditionsEnums.CellShape;
import com.welvitix.chemicalsample.MEMDConditionsEnums.ChangeMode;
import com.welvitix.chemicalsample.MEMDConditionsEnums.CheckChoice;
import com.welvitix.chemicalsample.MEMDConditionsEnums.Ensemble;
import com.welvitix.chemicalsample.MEMDConditionsEnums.FDHInitialValue;
import com.welvitix.chemicalsample.MEMDConditionsEnums.Integrator;
import com.welvitix.chemicalsample.MEMDConditionsEnums.RandomNumberSeed;
import com.welvitix.chemicalsample.MEMDConditionsEnums.TemperatureControl;
import com.welvitix.chemicalsample.MEMDConditionsPart;
import com.welvitix.chemicalsample.MEMDConditionsTemplate;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.workspace.md.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * Holds no listeners of its own on the tab widgets; it reads and writes the panels' fields
 * directly, so renaming a panel field means changing the matching load, verify and save code here.
 */
public class ConditionsDialog extends JDialog {

    /**
     * Starts true, so a dialog disposed by the window frame reports cancelled. Three paths set it
     * false: OK, close(), and Cancel after a successful Apply.
     */
    private boolean cancelled = true;
    /**
     * Set only after Apply validates and saves. From then on Cancel reports not cancelled, because
     * the sample already holds the applied values.
     */
    private boolean isApply = false;
    /**
     * True only while loadValues fills the widgets. The doClick calls made there fire the panels'
     * listeners, and those listeners can check this flag through isLoadingUI.
     */
    private boolean loadingUI;
    /**
     * The sample's conditions part is read in the constructor and fetched again at the end of
     * saveValues to store the edited conditions.
     */
    private ChemicalSample cs;

    //Model objects to work with data
    private MDBox currentMDBox;

    // conditions object of the chemical sample object
    private MEMDConditions conditions;
    /**
     * Used only by the template button's listener, which passes it to ConditionTemplateDialog;
     * that button is created disabled.
     */
    private MEMDConditionsTemplate conditionsTemplate;

    // Element related components
    private JTabbedPane panelTabs;
    /**
     * Each panel is created once by its lazy getter during initComponents, so none of them is null
     * after the constructor returns.
     */
    private ConditionsGeneralPanel generalTab;
    private ConditionsExtFieldPanel extFieldTab;
    private ConditionsTransCoeffPanel transCoeffTab;
    private ConditionsFileOutputPanel fileOutputTab;
    private ConditionsOptionsPanel optionsTab;

    // Navigation related components
    private JPanel panelNavigation;
    /**
     * panel1 holds the template button at the left; panel2 holds OK, Cancel, Apply and Help in one
     * row at the right.
     */
    private JPanel panel1, panel2;
    /**
     * Wired in initComponents. OK repeats the logic of close(), and Apply saves without disposing.
     */
    private JButton btnTemplate, btnOK, btnCancel, btnApply, btnHelp;

    /**
     * Configured in the constructor with 0 to 7 fraction digits and no grouping, so text it writes
     * parses back through the same instance. Integer fields read through parse(...).intValue(),
     * which truncates: "12.9" is stored as 12.
     */
    private NumberFormat formatter; // for step counts, temperature, pressure and option values
    /**
     * "%.16g" prints 16 significant digits, so a double written to a field and parsed back stays
     * close to its stored value.
     */
    private PrintfFormat gFormatter; // for time step and external field values
    /**
     * The 3x3 grid of fields owned by extFieldTab. It stays null until loadValues fetches it, so
     * loadExtField, verifyValues and saveValues must all run after that.
     */
    private JTextField[][] txtEnergyCorrect; // for access to elastic energy correction values

    /**
     * The three calls at the end must keep their order. loadValues needs the panels built by
     * initComponents, and updateEstimatedSize parses the run-length and output-length fields that
     * loading fills.
     */
    public ConditionsDialog(Window parent,
                            Dialog.ModalityType modal,
                            ChemicalSample cs, MEMDConditionsTemplate conditionsTemplate) {
        // The modality type passed in decides whether setVisible blocks the caller until the
        // dialog is disposed.
        super(parent, modal);

        // set cs, conditions, conditionsTemplate field (chemical sample objects)
        this.cs = cs;
        // Fetches the conditions part, or creates it if the sample has none. The object it returns
        // is the one edited in place and later passed back to the part.
        MEMDConditionsPart conditionsPart =
                (MEMDConditionsPart) cs.getOrMakeSamplePart(DataDictionary.ME_MD_CONDITIONSID);
        // No copy is made here. Setters called in saveValues change this object even before the
        // part's set call at the end.
        conditions = conditionsPart.get();
        this.conditionsTemplate = conditionsTemplate;

        // set current MDBox
        currentMDBox = cs.getMDBoxPart().getBox();

        // formatter init
        formatter = NumberFormat.getInstance();
        // Zero minimum fraction digits makes whole numbers print without a decimal point: 500
        // prints as "500", not "500.0".
        formatter.setMinimumFractionDigits(0);
        // Values with more than 7 fraction digits are rounded when shown in the integer-style
        // fields.
        formatter.setMaximumFractionDigits(7);
        // Without this, 10000 would print with a separator that Util.parseDouble and
        // Integer.parseInt might not accept.
        formatter.setGroupingUsed(false);
        // One shared instance; every double field in the external field and transport tabs is
        // written through it.
        gFormatter = new PrintfFormat("%.16g");

        // Builds the panels and buttons and packs the dialog to its preferred size.
        initComponents();
        // Copies the model into the widgets; loadingUI is true for the whole call.
        loadValues();
        // Computed once here; panels that change run length or the force-file choice must call it
        // again.
        updateEstimatedSize();

        // Runs after pack in initComponents, so the dialog is centred using its final size.
        setLocationRelativeTo(parent);
    }

    /**
     * Checks the mode stored in the model, not the radio button currently selected. If the model's
     * mode is not CONSTANT it throws, even when the user has picked Constant in the dialog. Only
     * the text field changes; the value reaches the model on OK or Apply.
     */
    public void setConstantTemperature(double temperature) {
        if (conditions.getTemperature().getMode() != ChangeMode.CONSTANT)
            throw new RuntimeException("Temperature mode is Variable");

        // Written with formatter, so 300.25 shows as "300.25" and parses back the same way in
        // verifyValues and saveValues.
        generalTab.txtTempConstValue.setText(formatter.format(temperature));
    }

    /**
     * Same steps as the OK button. On a validation failure the error dialog has already been
     * shown, false is returned and the dialog stays open with cancelled unchanged.
     */
    public boolean close() {
        boolean valid = verifyValues();
        if (valid) {
            saveValues();
            cancelled = false;
            dispose();
        }
        return valid;
    }

    /**
     * Read by the caller after a modal setVisible returns, to decide whether the conditions were
     * accepted.
     */
    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Load data from the model to view.
     */
    private void loadValues() {
        // Set before any doClick below, so listeners triggered by loading can tell it apart from
        // user input.
        loadingUI = true;

        // get element wise energy correction table from extFieldTab
        txtEnergyCorrect = extFieldTab.getEnergyCorrectTable();

        //=====================
        // General Conditions
        //=====================
        loadGeneral();

        //====================
        // External Fields
        //====================
        loadExtField();

        //======================
        // Transport Coeffients
        //======================
        loadTransCoeff();

        //=========================
        // File Output conditions
        //=========================
        loadFileOutput();

        //=====================
        // Options
        //=====================
        loadOptions();

        // Cleared only on normal completion. An exception thrown by a load method would leave it
        // true.
        loadingUI = false;
    }

    /**
     * For general tab.
     */
    private void loadGeneral() {
        // temperature and pressure (for getting inital values)
        generalTab.temperatureInit = conditions.getTemperature().getInitialValue();
        // The initial values and step data are parked on the panel because saveValues rebuilds
        // variable-mode Temperature and Pressure from these fields, not from any text box.
        generalTab.temperatureSteps = conditions.getTemperature().getSteps();
        generalTab.pressureInit = conditions.getPressure().getInitialValue();
        // Pressure follows the same pattern as temperature: the initial value and steps are kept
        // on the panel for saveValues.
        generalTab.pressureSteps = conditions.getPressure().getSteps();

        // load cell length
        if (conditions.getCellLength().getMode() == ChangeMode.CONSTANT)
            generalTab.rbConstant.doClick();
        else if (conditions.getCellLength().getMode() == ChangeMode.VARIABLE_IN_A_AXIS)
            generalTab.rbVarAAxis.doClick();
        else if (conditions.getCellLength().getMode() == ChangeMode.VARIABLE_IN_B_AXIS)
            generalTab.rbVarBAxis.doClick();
        else
            generalTab.rbVarCAxis.doClick();
        // Cell length has no text field read here. saveValues builds CellLength from this init
        // value, plus the steps in the variable modes.
        generalTab.cellLengthInit = conditions.getCellLength().getInitialValue();
        // In constant mode the steps are still copied but ignored at save time.
        generalTab.cellLengthSteps = conditions.getCellLength().getSteps();

        // load cell Shape
        if (conditions.getCellShape() == CellShape.VARIES)
            generalTab.rbVaries.doClick();
        else if (conditions.getCellShape() == CellShape.REMAINS_CUBIC)
            generalTab.rbRemainsCubic.doClick();
        else
            generalTab.rbRemainsRec.doClick();

        // load checkbox
        if (conditions.getApplyPeriodicBoundaryCondition() == CheckChoice.YES)
            generalTab.chkApplyPeriodicBound.setSelected(true);
        else
            generalTab.chkApplyPeriodicBound.setSelected(false);

        // text fields and labels
        generalTab.txtLengthOfRun.setText(formatter.format(conditions.getLengthOfRun()));
        // Start step and interval are shown with formatter, so verifyValues can parse them back
        // with the same instance.
        generalTab.txtStartStep.setText(formatter.format(conditions.getStartStepForOutput()));
        generalTab.txtStepInterval.setText(formatter.format(conditions.getStepIntervalForOutput()));
        // The time step goes through gFormatter, unlike the integer step fields, so small values
        // like 1e-15 keep their significant digits.
        generalTab.txtTimeStep.setText(gFormatter.sprintf(conditions.getTimeStep()));
        // Called once all three step fields hold the model's values. updateEstimatedSize later
        // parses txtOutputLength from this panel.
        generalTab.updateOutputLength();

        // temperature
        generalTab.txtTempConstValue.setText(formatter.format(conditions.getTemperature().getInitialValue()));
        // The constant-value field is filled first, so the text is in place whichever button the
        // click selects. Any mode other than CONSTANT selects Variable.
        if (conditions.getTemperature().getMode() == ChangeMode.CONSTANT)
            generalTab.rbTempConstant.doClick();
        else
            generalTab.rbTempVariable.doClick();

        // pressure
        generalTab.txtPressureConstValue.setText(formatter.format(conditions.getPressure().getInitialValue()));
        // Same order as temperature: text first, then the radio click. Any non-constant mode
        // counts as Variable.
        if (conditions.getPressure().getMode() == ChangeMode.CONSTANT)
            generalTab.rbPressureConstant.doClick();
        else
            generalTab.rbPressureVariable.doClick();

        // load Ensemble
        if (conditions.getEnsemble() == Ensemble.NEV)
            generalTab.rbNEV.doClick();
        else if (conditions.getEnsemble() == Ensemble.NPH)
            generalTab.rbNPH.doClick();
        else if (conditions.getEnsemble() == Ensemble.NTP)
            generalTab.rbNTP.doClick();
        else if (conditions.getEnsemble() == Ensemble.NTV)
            generalTab.rbNTV.doClick();
    }

    /**
     * Package-private, so only classes in this package, such as the panels, can query it.
     */
    boolean isLoadingUI() {
        return loadingUI;
    }

    /**
     * For external field tab.
     */
    private void loadExtField() {
        // load Elastic Energy Correction
        for (int i = 0; i < 3; i++) {
            // Nine cells, rows i and columns j from 0 to 2, each filled from the matching model
            // entry.
            for (int j = 0; j < 3; j++) {
                // A NaN or infinite value would be printed by gFormatter and then rejected when
                // verifyValues parses it.
                txtEnergyCorrect[i][j].setText(gFormatter.sprintf(conditions.getElasticEnergyCorrection(i, j)));
            }
        }

        // load Electrostatic Field (in x, y, z direction)
        double[] electroField = conditions.getElectrostaticField();
        // Indices 0, 1 and 2 map to the X, Y and Z fields; the model array must have at least
        // three entries.
        extFieldTab.txtElectrostaticX.setText(gFormatter.sprintf(electroField[0]));
        extFieldTab.txtElectrostaticY.setText(gFormatter.sprintf(electroField[1]));
        extFieldTab.txtElectrostaticZ.setText(gFormatter.sprintf(electroField[2]));

        //Load Magnetic Field (in x, y, z direction)
        double[] magneticField = conditions.getMagneticField();
        // The magnetic field uses the same x, y, z layout as the electrostatic one.
        extFieldTab.txtMagneticX.setText(gFormatter.sprintf(magneticField[0]));
        extFieldTab.txtMagneticY.setText(gFormatter.sprintf(magneticField[1]));
        extFieldTab.txtMagneticZ.setText(gFormatter.sprintf(magneticField[2]));

        // load Gravitational Field (in x, y, z direction)
        double[] gravitationalField = conditions.getGravitationalField();
        // The gravitational field uses the same three-component layout.
        extFieldTab.txtGravitationalX.setText(gFormatter.sprintf(gravitationalField[0]));
        extFieldTab.txtGravitationalY.setText(gFormatter.sprintf(gravitationalField[1]));
        extFieldTab.txtGravitationalZ.setText(gFormatter.sprintf(gravitationalField[2]));

        // load Containing Sphere constant values
        extFieldTab.txtRCut.setText(gFormatter.sprintf(conditions.getContainingSphere().rCut));
        // The containing-sphere values are public fields read directly from the object
        // getContainingSphere returns.
        extFieldTab.txtR0.setText(gFormatter.sprintf(conditions.getContainingSphere().r0));
        extFieldTab.txtAInt.setText(gFormatter.sprintf(conditions.getContainingSphere().aInt));
        extFieldTab.txtAExt.setText(gFormatter.sprintf(conditions.getContainingSphere().aExt));
    }

    /**
     * For transport coefficients tab.
     */
    private void loadTransCoeff() {
        // A null array is how the model records that thermal conductivity is not calculated.
        double[] conductivity = conditions.getThermalConductivity();
        // This one flag drives the checkbox, the enabled state and the text of all three fields.
        boolean calculateThermal = (conductivity != null);

        // load checkbox
        transCoeffTab.chkCalculate.setSelected(calculateThermal);

        // set thermal conductivity in (x, y, z)
        transCoeffTab.txtThermalX.setEnabled(calculateThermal);
        // When off, the fields are disabled and show "0". Their text is neither checked nor saved
        // unless the box is ticked.
        transCoeffTab.txtThermalX.setText(calculateThermal ?
                gFormatter.sprintf(conductivity[0]) : "0");
        transCoeffTab.txtThermalY.setEnabled(calculateThermal);
        transCoeffTab.txtThermalY.setText(calculateThermal ?
                gFormatter.sprintf(conductivity[1]) : "0");
        transCoeffTab.txtThermalZ.setEnabled(calculateThermal);
        transCoeffTab.txtThermalZ.setText(calculateThermal ?
                gFormatter.sprintf(conductivity[2]) : "0");
    }

    /**
     * For File Output tab.
     */
    private void loadFileOutput() {
        // output force file check mark
        fileOutputTab.chkOutputForceFile.setSelected(conditions.getOutputForceFile() == CheckChoice.YES);

        // output sim file check mark
        fileOutputTab.chkOutputSimFile.setSelected(conditions.getOutputSimFile() == CheckChoice.YES);
    }

    /**
     * For options tab.
     */
    private void loadOptions() {
        // load Force Distribution-Hessian matrix
        if (conditions.getInitialValueFDHMtarix() == FDHInitialValue.ZERO)
            optionsTab.rb0.doClick();
        else if (conditions.getInitialValueFDHMtarix() == FDHInitialValue.NON_ZERO)
            optionsTab.rbNonZero.doClick();

        // load Integrator
        if (conditions.getIntegrator() == Integrator.GEAR) {
            // Only the Gear branch loads the order, the temperature control and the rigid-rotation
            // choice. Under Hernandez those widgets keep whatever the panel set up.
            optionsTab.rbGear.doClick();
            // set Order of Gear Method
            String gearOrder = String.valueOf(conditions.getOrderOfGearMethod());
            // Matches by text: an order of 4 becomes "4" and selects the combo item whose toString
            // is "4". If no item matches, the combo keeps its current selection.
            for (int i = 0; i < optionsTab.cmbOrder.getModel().getSize(); i++) {
                if (optionsTab.cmbOrder.getModel().getElementAt(i).toString().equals(gearOrder)) {
                    optionsTab.cmbOrder.setSelectedIndex(i);
                    break;
                }
            }

            //load Temperature Control
            if (conditions.getTemperatureControl() == TemperatureControl.NOSE)
                optionsTab.rbNose.doClick();
            else if (conditions.getTemperatureControl() == TemperatureControl.SCALING) {
                // The scaling interval is loaded only in this case. With Nose selected,
                // txtInterval keeps its initial text and is neither checked nor saved.
                optionsTab.rbScaling.doClick();
                optionsTab.txtInterval.setText(formatter.format(conditions.getTemperatureScalingInterval()));
            }

            // load checkbox
            optionsTab.chkEliminate.setSelected(conditions.getEliminateRigidRotations() == CheckChoice.YES);

        } else if (conditions.getIntegrator() == Integrator.HERNANDEZ) {
            // No other option widgets are set for this integrator.
            optionsTab.rbHernandez.doClick();
        }

        // load scaling factors
        optionsTab.txtScalingFactor.setText(formatter.format(conditions.getScallingFactorForHeatBath()));
        // The piston-mass factor is shown with formatter, so at most 7 fraction digits appear.
        optionsTab.txtScalingFactorForPiston.setText(formatter.format(conditions.getScallingFactorForPistonMass()));

        // load Random Number Seed
        if (conditions.getRandomNumberSeed() == RandomNumberSeed.FIXED)
            optionsTab.rbRandomFixed.doClick();
        else if (conditions.getRandomNumberSeed() == RandomNumberSeed.VARIABLE)
            optionsTab.rbRandomVariable.doClick();

        // shell thickness of neighbor list
        optionsTab.txtShellThickness.setText(formatter.format(conditions.getShellThicknessOfNeighborList()));

        // load perform data check
        optionsTab.chkDataCheck.setSelected(conditions.getPerformDataCheck() == CheckChoice.YES);
    }

    /**
     * Check value validity.
     */
    private boolean verifyValues() {
        // Every message is fetched from ResourceManager up front, even though at most one is shown
        // per call.
        String titleString = ResourceManager.getString("MD_COND");
        String err001String = ResourceManager.getString("MD_COND_ERR_001");
        String err002String = ResourceManager.getString("MD_COND_ERR_002");
        String err003String = ResourceManager.getString("MD_COND_ERR_003");
        String err004String = ResourceManager.getString("MD_COND_ERR_004");
        String err005String = ResourceManager.getString("MD_COND_ERR_005");
        String err006String = ResourceManager.getString("MD_COND_ERR_006");
        String err007String = ResourceManager.getString("MD_COND_ERR_007");
        String err008String = ResourceManager.getString("MD_COND_ERR_008");
        String err009String = ResourceManager.getString("MD_COND_ERR_009");
        String err010String = ResourceManager.getString("MD_COND_ERR_010");
        String err011String = ResourceManager.getString("MD_COND_ERR_011");
        String err013String = ResourceManager.getString("MD_COND_ERR_013");
        String err015String = ResourceManager.getString("MD_COND_ERR_015");
        String err017String = ResourceManager.getString("MD_COND_ERR_017");
        String err019String = ResourceManager.getString("MD_COND_ERR_019");
        String err021String = ResourceManager.getString("MD_COND_ERR_021");
        String err023String = ResourceManager.getString("MD_COND_ERR_023");
        String err025String = ResourceManager.getString("MD_COND_ERR_025");
        String err026String = ResourceManager.getString("MD_COND_ERR_026");
        String err027String = ResourceManager.getString("MD_COND_ERR_027");
        String err028String = ResourceManager.getString("MD_COND_ERR_028");
        String err029String = ResourceManager.getString("MD_COND_ERR_029");
        String err030String = ResourceManager.getString("MD_COND_ERR_030");
        String err031String = ResourceManager.getString("MD_COND_ERR_031");
        String err032String = ResourceManager.getString("MD_COND_ERR_032");
        // The checks below run in tab order and stop at the first failure, showing one error
        // message and returning false.
        String err033String = ResourceManager.getString("MD_COND_ERR_033");

        // check Length of Run
        int lengthOfRun = 0;
        try {
            // NumberFormat.parse reads a leading number and ignores trailing text, so "120abc"
            // passes as 120, while "abc" throws. A run shorter than 2 steps is rejected.
            lengthOfRun = formatter.parse(generalTab.txtLengthOfRun.getText()).intValue();
            // Later checks depend on lengthOfRun being at least 2, so that the range 1 to
            // lengthOfRun-1 below is not empty.
            if (lengthOfRun < 2) {
                JOptionPane.showMessageDialog(this, err001String, titleString, JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } catch (ParseException nfe) {
            JOptionPane.showMessageDialog(this, err002String, titleString, JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // check Start Step for Output
        int startStep = 0;
        try {
            // Must lie in 1..lengthOfRun-1: with a run of 100, a start step of 100 is rejected and
            // 99 passes.
            startStep = formatter.parse(generalTab.txtStartStep.getText()).intValue();
            if (startStep < 1 || startStep >= lengthOfRun) {
                JOptionPane.showMessageDialog(this, err003String, titleString, JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } catch (ParseException nfe) {
            JOptionPane.showMessageDialog(this, err004String, titleString, JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // check Step Interval for Output
        int stepInterval = 0;
        try {
            // The interval has the same range as the start step, so it is at least 1 before the
            // division check below.
            stepInterval = formatter.parse(generalTab.txtStepInterval.getText()).intValue();
            if (stepInterval < 1 || stepInterval >= lengthOfRun) {
                JOptionPane.showMessageDialog(this, err005String, titleString, JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } catch (ParseException nfe) {
            JOptionPane.showMessageDialog(this, err006String, titleString, JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // checks whether Start step and Step interval setting is proper
        if ((lengthOfRun - startStep) % stepInterval > 0) {
            // Reached when the steps from the start step to the run end are not a whole number of
            // intervals. A run of 100 with start 10 and interval 20 gives 90 % 20 = 10 and fails;
            // an interval of 30 gives 0 and passes. stepInterval is at least 1 here, so the
            // modulus is safe.
            JOptionPane.showMessageDialog(this, err007String, titleString, JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // check Time Step
        try {
            // Util.parseDouble reports bad text with NumberFormatException, caught below. Zero or
            // a negative time step is rejected.
            double value = Util.parseDouble(generalTab.txtTimeStep.getText());
            if (value <= 0) {
                JOptionPane.showMessageDialog(this, err008String, titleString, JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } catch (NumberFormatException nfe) {
            JOptionPane.showMessageDialog(this, err009String, titleString, JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // check constant temperature
        try {
            // Checked and required to be positive even when Variable is selected, because the
            // field is still parsed on its own.
            double value = Util.parseDouble(generalTab.txtTempConstValue.getText());
            if (value <= 0) {
                JOptionPane.showMessageDialog(this, err010String, titleString, JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } catch (NumberFormatException nfe) {
            JOptionPane.showMessageDialog(this, err011String, titleString, JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // check constant pressue
        try {
            // Only parseability is checked; a pressure of any sign, zero included, is accepted.
            double value = Util.parseDouble(generalTab.txtPressureConstValue.getText());
        } catch (NumberFormatException nfe) {
            JOptionPane.showMessageDialog(this, err013String, titleString, JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // check element-wise energy correction
        try {
            // All nine cells must parse. The first bad cell triggers a single message, and the
            // cell is not named.
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    double value = Util.parseDouble(txtEnergyCorrect[i][j].getText());
                }
            }
        } catch (NumberFormatException nfe) {
            JOptionPane.showMessageDialog(this, err015String, titleString, JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // check electrostatic field
        try {
            // Each parsed value overwrites the last and is discarded; only whether the text parses
            // matters.
            double value = Util.parseDouble(extFieldTab.txtElectrostaticX.getText());
            value = Util.parseDouble(extFieldTab.txtElectrostaticY.getText());
            value = Util.parseDouble(extFieldTab.txtElectrostaticZ.getText());
        } catch (NumberFormatException nfe) {
            JOptionPane.showMessageDialog(this, err017String, titleString, JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // check magnetic field
        try {
            // Same parse-only check for the three magnetic components.
            double value = Util.parseDouble(extFieldTab.txtMagneticX.getText());
            value = Util.parseDouble(extFieldTab.txtMagneticY.getText());
            value = Util.parseDouble(extFieldTab.txtMagneticZ.getText());
        } catch (NumberFormatException nfe) {
            JOptionPane.showMessageDialog(this, err019String, titleString, JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // check gravitational field
        try {
            // Same parse-only check for the gravitational components.
            double value = Util.parseDouble(extFieldTab.txtGravitationalX.getText());
            value = Util.parseDouble(extFieldTab.txtGravitationalY.getText());
            value = Util.parseDouble(extFieldTab.txtGravitationalZ.getText());
        } catch (NumberFormatException nfe) {
            JOptionPane.showMessageDialog(this, err021String, titleString, JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // check containing sphere constants
        try {
            // The four sphere constants are only parsed; no range is enforced on any of them.
            double value = Util.parseDouble(extFieldTab.txtRCut.getText());
            value = Util.parseDouble(extFieldTab.txtR0.getText());
            value = Util.parseDouble(extFieldTab.txtAInt.getText());
            value = Util.parseDouble(extFieldTab.txtAExt.getText());
        } catch (NumberFormatException nfe) {
            JOptionPane.showMessageDialog(this, err023String, titleString, JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // check thermal conductivity
        try {
            // Skipped when the box is clear, matching saveValues, which stores null in that case.
            if (transCoeffTab.chkCalculate.isSelected()) {
                double value = Util.parseDouble(transCoeffTab.txtThermalX.getText());
                value = Util.parseDouble(transCoeffTab.txtThermalY.getText());
                value = Util.parseDouble(transCoeffTab.txtThermalZ.getText());
            }
        } catch (NumberFormatException nfe) {
            JOptionPane.showMessageDialog(this, err025String, titleString, JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // check interval for temperature scaling
        try {
            // Only checked when Gear and Scaling are both selected, the same condition under which
            // saveValues reads this field. The interval must be at least 1.
            if (optionsTab.rbGear.isSelected() && optionsTab.rbScaling.isSelected()) {
                int interval = formatter.parse(optionsTab.txtInterval.getText()).intValue();
                if (interval <= 0) {
                    JOptionPane.showMessageDialog(this, err026String, titleString, JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }
        } catch (ParseException nfe) {
            JOptionPane.showMessageDialog(this, err027String, titleString, JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // check scaling factor for heat bath
        try {
            // Zero is allowed; only negative factors are rejected.
            double value = Util.parseDouble(optionsTab.txtScalingFactor.getText());
            if (value < 0) {
                JOptionPane.showMessageDialog(this, err028String, titleString, JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } catch (NumberFormatException nfe) {
            JOptionPane.showMessageDialog(this, err029String, titleString, JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // check scaling factor for piston mass
        try {
            // The piston factor follows the same rule: zero passes and negatives fail.
            double value = Util.parseDouble(optionsTab.txtScalingFactorForPiston.getText());
            if (value < 0) {
                JOptionPane.showMessageDialog(this, err030String, titleString, JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } catch (NumberFormatException nfe) {
            JOptionPane.showMessageDialog(this, err031String, titleString, JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // check shell thickness of neighbor list
        try {
            // A shell thickness of zero passes; only negative values are rejected.
            double value = Util.parseDouble(optionsTab.txtShellThickness.getText());
            if (value < 0) {
                JOptionPane.showMessageDialog(this, err032String, titleString, JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } catch (NumberFormatException nfe) {
            JOptionPane.showMessageDialog(this, err033String, titleString, JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // Every field that saveValues parses has now been checked, except the gear-order combo
        // text.
        return true;
    }

    /**
     * Update model from view.
     */

    private void saveValues() {
        // On failure the error message is the text stored under MD_COND_ERR_000, followed by the
        // exception message.
        String titleString = ResourceManager.getString("MD_COND");
        String err000String = ResourceManager.getString("MD_COND_ERR_000");

        // A parse failure part way leaves the setters already called in effect on conditions and
        // skips the final set on the sample part. The error is shown but not returned, so OK and
        // Apply proceed as if saving succeeded.
        try {
            // general tab
            if (generalTab.rbNEV.isSelected())
                conditions.setEnsemble(Ensemble.NEV);
            else if (generalTab.rbNPH.isSelected())
                conditions.setEnsemble(Ensemble.NPH);
            else if (generalTab.rbNTP.isSelected())
                conditions.setEnsemble(Ensemble.NTP);
            else if (generalTab.rbNTV.isSelected())
                conditions.setEnsemble(Ensemble.NTV);

            // Constant mode takes the value from the text field. Variable mode rebuilds the object
            // from the init value and steps kept on the panel since loadGeneral.
            if (generalTab.rbTempConstant.isSelected())
                conditions.setTemperature(
                        new MEMDConditions.Temperature(ChangeMode.CONSTANT,
                                Util.parseDouble(generalTab.txtTempConstValue.getText())));
            else
                conditions.setTemperature(
                        new MEMDConditions.Temperature(ChangeMode.VARIABLE,
                                generalTab.temperatureInit, generalTab.temperatureSteps));

            // Pressure is rebuilt the same way; variable mode ignores the constant-value text.
            if (generalTab.rbPressureConstant.isSelected())
                conditions.setPressure(
                        new MEMDConditions.Pressure(ChangeMode.CONSTANT,
                                Util.parseDouble(generalTab.txtPressureConstValue.getText())));
            else
                conditions.setPressure(
                        new MEMDConditions.Pressure(ChangeMode.VARIABLE,
                                generalTab.pressureInit, generalTab.pressureSteps));

            // Constant cell length uses the stored init value without steps. Each variable-axis
            // mode also passes the stored steps.
            if (generalTab.rbConstant.isSelected())
                conditions.setCellLength(
                        new MEMDConditions.CellLength(ChangeMode.CONSTANT, generalTab.cellLengthInit));
            else if (generalTab.rbVarAAxis.isSelected())
                conditions.setCellLength(
                        new MEMDConditions.CellLength(ChangeMode.VARIABLE_IN_A_AXIS,
                                generalTab.cellLengthInit, generalTab.cellLengthSteps));
            else if (generalTab.rbVarBAxis.isSelected())
                conditions.setCellLength(
                        new MEMDConditions.CellLength(ChangeMode.VARIABLE_IN_B_AXIS,
                                generalTab.cellLengthInit, generalTab.cellLengthSteps));
            else
                conditions.setCellLength(
                        new MEMDConditions.CellLength(ChangeMode.VARIABLE_IN_C_AXIS,
                                generalTab.cellLengthInit, generalTab.cellLengthSteps));

            // These are parsed with the same formatter as in verifyValues, so they accept the same
            // text and truncate the same way.
            conditions.setLengthOfRun(formatter.parse(generalTab.txtLengthOfRun.getText()).intValue());
            conditions.setStartStepForOutput(formatter.parse(generalTab.txtStartStep.getText()).intValue());
            conditions.setStepIntervalForOutput(formatter.parse(generalTab.txtStepInterval.getText()).intValue());
            // The time step goes through Util.parseDouble, the same routine that validated it.
            conditions.setTimeStep(Util.parseDouble(generalTab.txtTimeStep.getText()));

            // The checkbox maps straight to YES or NO; there is no third state.
            if (generalTab.chkApplyPeriodicBound.isSelected())
                conditions.setApplyPeriodicBoundaryCondition(CheckChoice.YES);
            else
                conditions.setApplyPeriodicBoundaryCondition(CheckChoice.NO);

            // Rectangular is the fall-through, so if neither of the other buttons is selected the
            // shape is saved as REMAINS_RECTANGULAR.
            if (generalTab.rbVaries.isSelected())
                conditions.setCellShape(CellShape.VARIES);
            else if (generalTab.rbRemainsCubic.isSelected())
                conditions.setCellShape(CellShape.REMAINS_CUBIC);
            else
                conditions.setCellShape(CellShape.REMAINS_RECTANGULAR);

            // External field tab
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    // Each of the nine cells is parsed and written separately through
                    // setElasticEnergyCorrection.
                    double value = Util.parseDouble(txtEnergyCorrect[i][j].getText());
                    conditions.setElasticEnergyCorrection(i, j, value);
                }
            }

            // A new three-element array is built rather than writing into the array the getter
            // returned.
            double[] electroField = new double[3];
            electroField[0] = Util.parseDouble(extFieldTab.txtElectrostaticX.getText());
            electroField[1] = Util.parseDouble(extFieldTab.txtElectrostaticY.getText());
            electroField[2] = Util.parseDouble(extFieldTab.txtElectrostaticZ.getText());
            conditions.setElectrostaticField(electroField);

            // The magnetic field is also built into a new array.
            double[] magneticField = new double[3];
            magneticField[0] = Util.parseDouble(extFieldTab.txtMagneticX.getText());
            magneticField[1] = Util.parseDouble(extFieldTab.txtMagneticY.getText());
            magneticField[2] = Util.parseDouble(extFieldTab.txtMagneticZ.getText());
            conditions.setMagneticField(magneticField);

            // The gravitational field is also built into a new array.
            double[] gravitationalField = new double[3];
            gravitationalField[0] = Util.parseDouble(extFieldTab.txtGravitationalX.getText());
            gravitationalField[1] = Util.parseDouble(extFieldTab.txtGravitationalY.getText());
            gravitationalField[2] = Util.parseDouble(extFieldTab.txtGravitationalZ.getText());
            conditions.setGravitationalField(gravitationalField);

            // The sphere is changed through its public fields on the object the getter returns,
            // and no setter is called. The change therefore lives on conditions itself.
            MEMDConditions.ContainingSphere sphere = conditions.getContainingSphere();
            sphere.rCut = Util.parseDouble(extFieldTab.txtRCut.getText());
            sphere.r0 = Util.parseDouble(extFieldTab.txtR0.getText());
            sphere.aInt = Util.parseDouble(extFieldTab.txtAInt.getText());
            sphere.aExt = Util.parseDouble(extFieldTab.txtAExt.getText());

            // transport coefficients tab
            double[] conductivity = null;
            // The array is created only when the box is ticked; otherwise null is saved, which
            // loadTransCoeff reads as "not calculated".
            if (transCoeffTab.chkCalculate.isSelected()) {
                conductivity = new double[3];
                conductivity[0] = Util.parseDouble(transCoeffTab.txtThermalX.getText());
                conductivity[1] = Util.parseDouble(transCoeffTab.txtThermalY.getText());
                conductivity[2] = Util.parseDouble(transCoeffTab.txtThermalZ.getText());
            }
            conditions.setThermalConductivity(conductivity);

            // file output tab
            CheckChoice outputForceFile = fileOutputTab.chkOutputForceFile.isSelected() ?
                    CheckChoice.YES : CheckChoice.NO;
            // Force-file output also adds the FRC size in updateEstimatedSize.
            conditions.setOutputForceFile(outputForceFile);

            CheckChoice outputSimFile = fileOutputTab.chkOutputSimFile.isSelected() ?
                    CheckChoice.YES : CheckChoice.NO;
            conditions.setOutputSimFile(outputSimFile);

            // these are not defined in the interface
            CheckChoice mergeResultFiles = CheckChoice.NO;
            // Neither value has a widget. Every save forces merging off and log output on,
            // replacing whatever the model held.
            conditions.setMergeResultFiles(mergeResultFiles);

            CheckChoice outputLogFile = CheckChoice.YES;
            conditions.setOutputLogFile(outputLogFile);

            // options tab
            if (optionsTab.rbGear.isSelected()) {
                // Order and temperature control are written only for Gear. Choosing Hernandez
                // leaves their previous model values in place.
                conditions.setIntegrator(Integrator.GEAR);
                // Integer.valueOf throws NumberFormatException if the selected item's text is not
                // an integer; the catch below handles it.
                conditions.setOrderOfGearMethod(Integer.valueOf(optionsTab.cmbOrder.getSelectedItem().toString()));
                // With Nose the stored scaling interval is left unchanged.
                if (optionsTab.rbNose.isSelected())
                    conditions.setTemperatureControl(TemperatureControl.NOSE);
                else if (optionsTab.rbScaling.isSelected()) {
                    conditions.setTemperatureControl(TemperatureControl.SCALING);
                    // Written only with Scaling, the only case in which verifyValues checked this
                    // field.
                    conditions.setTemperatureScalingInterval(formatter.parse(optionsTab.txtInterval.getText()).intValue());
                }
            } else if (optionsTab.rbHernandez.isSelected())
                conditions.setIntegrator(Integrator.HERNANDEZ);

            // Saved for either integrator, although loadOptions sets this checkbox only for Gear.
            CheckChoice eliminateRotation = optionsTab.chkEliminate.isSelected() ?
                    CheckChoice.YES : CheckChoice.NO;
            conditions.setEliminateRigidRotations(eliminateRotation);

            // Both factors were checked as non-negative in verifyValues.
            conditions.setScallingFactorForHeatBath(Util.parseDouble(optionsTab.txtScalingFactor.getText()));
            conditions.setScallingFactorForPistonMass(Util.parseDouble(optionsTab.txtScalingFactorForPiston.getText()));

            // If neither seed button is selected, the model keeps its previous seed choice.
            if (optionsTab.rbRandomFixed.isSelected())
                conditions.setRandomNumberSeed(RandomNumberSeed.FIXED);
            else if (optionsTab.rbRandomVariable.isSelected())
                conditions.setRandomNumberSeed(RandomNumberSeed.VARIABLE);

            // If neither initial-value button is selected, the model's previous setting stays.
            if (optionsTab.rb0.isSelected())
                conditions.setInitialValueFDHMtarix(FDHInitialValue.ZERO);
            else if (optionsTab.rbNonZero.isSelected())
                conditions.setInitialValueFDHMtarix(FDHInitialValue.NON_ZERO);

            // Already validated as non-negative.
            conditions.setShellThicknessOfNeighborList(Util.parseDouble(optionsTab.txtShellThickness.getText()));

            CheckChoice performDataCheck = optionsTab.chkDataCheck.isSelected() ?
                    CheckChoice.YES : CheckChoice.NO;
            conditions.setPerformDataCheck(performDataCheck);

            // set this conditions to the chemical sample object
            MEMDConditionsPart conditionsPart =
                    (MEMDConditionsPart) cs.getOrMakeSamplePart(DataDictionary.ME_MD_CONDITIONSID);
            // Passes back the same object taken from the part in the constructor, after all the
            // edits above.
            conditionsPart.set(conditions);

        } catch (ParseException pe) {
            // ParseException comes from the formatter-parsed integer fields.
            JOptionPane.showMessageDialog(this,
                    err000String + pe.getMessage(),
                    titleString, JOptionPane.ERROR_MESSAGE);

        } catch (NumberFormatException nfe) {
            // NumberFormatException comes from Util.parseDouble or the gear-order Integer.valueOf.
            JOptionPane.showMessageDialog(this,
                    err000String + nfe.getMessage(),
                    titleString, JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Initialize all the components.
     */
    private void initComponents() {
        // All captions come from ResourceManager keys, so the visible text depends on the loaded
        // resources.
        String titleString = ResourceManager.getString("MD_COND");
        String generalString = ResourceManager.getString("MD_COND_GENERAL");
        String extFieldString = ResourceManager.getString("MD_COND_EXT_FIELD");
        String transCoeffString = ResourceManager.getString("MD_COND_TRANS_COEFF");
        String fileOutString = ResourceManager.getString("MD_COND_FILE_OUT");
        String optionsString = ResourceManager.getString("MD_COND_OPTIONS");
        String okString = ResourceManager.getString("OK_BUTTON");
        String cancelString = ResourceManager.getString("CANCEL_BUTTON");
        String applyString = ResourceManager.getString("APPLY_BUTTON");
        String helpString = ResourceManager.getString("MD_COND_HELP");
        // The trailing "..." marks that the button opens another dialog.
        String templateString = ResourceManager.getString("MD_COND_TEMPLATE") + "...";

        //==================================
        // Initialize tabs
        //==================================
        panelTabs = new JTabbedPane();
        // The empty 5-pixel border separates the tabs from the dialog edge.
        panelTabs.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        panelTabs.setAutoscrolls(true);

        // generate each tab of the conditions dialog
        generalTab = getGeneralTab();
        extFieldTab = getExtFieldTab();
        transCoeffTab = getTransCoeffTab();
        fileOutputTab = getFileOutputTab();
        optionsTab = getOptionsTab();

        // add each tab to the panel
        panelTabs.addTab(generalString, null, generalTab, null);
        // Tabs are added in the same order that loadValues and verifyValues work through them.
        panelTabs.addTab(extFieldString, null, extFieldTab, null);
        panelTabs.addTab(transCoeffString, null, transCoeffTab, null);
        panelTabs.addTab(fileOutString, null, fileOutputTab, null);
        panelTabs.addTab(optionsString, null, optionsTab, null);

        //==================================
        // Initialize navigation buttons
        //==================================
        panelNavigation = new JPanel(new GridBagLayout());
        // The right padding is 10 pixels, wider than the 5 used elsewhere, which leaves space past
        // the last button.
        panelNavigation.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 10));

        // create panel1 and add it to panelNavigation
        panel1 = new JPanel();
        GridBagConstraints gbc_panel1 = new GridBagConstraints();
        gbc_panel1.anchor = GridBagConstraints.WEST;
        gbc_panel1.gridx = 0;
        gbc_panel1.gridy = 0;
        // This weight gives panel1's cell almost all the spare width. With the WEST anchor that
        // keeps the template button left and pushes panel2 to the right edge.
        gbc_panel1.weightx = 0.99;
        panelNavigation.add(panel1, gbc_panel1);

        // create template button and add it to panel1
        btnTemplate = new JButton(templateString);
        panel1.add(btnTemplate);
        // Disabled at creation and never enabled in this class, so the listener below runs only if
        // other code enables the button.
        btnTemplate.setEnabled(false);
        btnTemplate.addActionListener(new ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // Opens with a null owner and true as the second argument, and passes the template
                // object this dialog was given.
                ConditionTemplateDialog dialog = new ConditionTemplateDialog(null, true, conditionsTemplate);
                dialog.setVisible(true);
            }
        });

        // create panel2 and add it to panelNavigation
        panel2 = new JPanel(new GridLayout(0, 4, 5, 0));
        // GridLayout(0, 4, 5, 0) makes four equal-width columns with 5-pixel gaps, so all four
        // buttons take the width of the widest.
        GridBagConstraints gbc_panel2 = new GridBagConstraints();
        gbc_panel2.anchor = GridBagConstraints.EAST;
        gbc_panel2.gridx = 1;
        gbc_panel2.gridy = 0;
        panelNavigation.add(panel2, gbc_panel2);

        // create buttons and add them to panel2
        btnOK = new JButton(okString);
        panel2.add(btnOK);
        // The same verify, save and dispose steps as close(). An invalid field keeps the dialog
        // open.
        btnOK.addActionListener(new ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                if (verifyValues()) {
                    saveValues();
                    cancelled = false;
                    dispose();
                }
            }
        });

        btnCancel = new JButton(cancelString);
        panel2.add(btnCancel);
        // Never saves. After an earlier Apply it reports not cancelled, because the applied values
        // already sit on the sample.
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                if (!isApply) {
                    cancelled = true;
                } else {
                    cancelled = false;
                }
                dispose();
            }
        });

        btnApply = new JButton(applyString);
        panel2.add(btnApply);
        btnApply.setEnabled(true);
        // Saves without closing. A later Cancel then reports the dialog as not cancelled.
        btnApply.addActionListener(new ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                if (verifyValues()) {
                    saveValues();
                    isApply = true;
                }
            }
        });

        btnHelp = new JButton(helpString);
        panel2.add(btnHelp);
        // Disabled, and its listener does nothing.
        btnHelp.setEnabled(false);
        btnHelp.addActionListener(new ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
            }
        });

        //===================================
        // Add all components to the content pane
        //===================================
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(panelTabs, BorderLayout.CENTER);
        getContentPane().add(panelNavigation, BorderLayout.SOUTH);
        // Closing from the window frame disposes without touching cancelled, so it reads as
        // cancelled unless close() or OK ran first.
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        this.setTitle(titleString);
        // Not resizable, so the size set by pack below is final.
        this.setResizable(false);
        // Sizes the dialog before the constructor centres it.
        this.pack();
    }

    /**
     * Called only from initComponents. The general panel receives this dialog, which gives it
     * access to isLoadingUI, getConditions and updateEstimatedSize.
     */
    private ConditionsGeneralPanel getGeneralTab() {
        if (generalTab == null) {
            generalTab = new ConditionsGeneralPanel(this);
        }
        return generalTab;
    }

    /**
     * Takes no reference to the dialog; the dialog reads its fields and energy grid from outside.
     */
    private ConditionsExtFieldPanel getExtFieldTab() {
        if (extFieldTab == null) {
            extFieldTab = new ConditionsExtFieldPanel();
        }
        return extFieldTab;
    }

    /**
     * Takes no reference to the dialog; its checkbox and fields are read directly by load, verify
     * and save.
     */
    private ConditionsTransCoeffPanel getTransCoeffTab() {
        if (transCoeffTab == null) {
            transCoeffTab = new ConditionsTransCoeffPanel();
        }
        return transCoeffTab;
    }

    /**
     * Receives this dialog, so its force-file checkbox can trigger updateEstimatedSize.
     */
    private ConditionsFileOutputPanel getFileOutputTab() {
        if (fileOutputTab == null) {
            fileOutputTab = new ConditionsFileOutputPanel(this);
        }
        return fileOutputTab;
    }

    /**
     * Takes no reference to the dialog; all its values are loaded and saved from here.
     */
    private ConditionsOptionsPanel getOptionsTab() {
        if (optionsTab == null) {
            optionsTab = new ConditionsOptionsPanel();
        }
        return optionsTab;
    }

    /**
     * Returns the live object. Before any save it holds the model values; after Apply or OK it
     * holds the edits.
     */
    public MEMDConditions getConditions() {
        return conditions;
    }

    /**
     * The box read from the sample when the dialog was built; it is not refreshed later.
     */
    public MDBox getMDBox() {
        return currentMDBox;
    }

    public void updateEstimatedSize() {
        String estimatedPrefix = ResourceManager.getString("MD_COND_ESTIMATED");
        try {
            int lengthOfRun = Integer.parseInt(generalTab.txtLengthOfRun.getText());
            int outputLength = Integer.parseInt(generalTab.txtOutputLength.getText());
            // The evaluator is built from the sample with the run length and the output length
            // read from the general panel.
            MapSizeEvaluator eval = new MapSizeEvaluator(cs, lengthOfRun, outputLength);
            // The long sum is passed back to the evaluator for formatting, so the unit and
            // rounding of the shown text come from getFormattedSize.
            long size = eval.getSize(FileType.MAP) + eval.getSize(FileType.SIM);
            if (fileOutputTab.chkOutputForceFile.isSelected())
                size += eval.getSize(FileType.FRC);

            String message = String.format("%s %s", estimatedPrefix, eval.getFormattedSize(size));
            // The label shows the prefix and the formatted size separated by one space.
            generalTab.estimatedSizeLabel.setText(message);
        } catch (NumberFormatException nfe) {
            generalTab.estimatedSizeLabel.setText(estimatedPrefix);
        }
    }
}
