/*
 * Builds and runs a modal Swing dialog that edits the calculation settings for one computation
 * mode (scf, dos, band or ev) of a chemical sample and writes them into a working directory. The
 * constructor derives every file path from the sample's path and the mode. It loads eight default
 * settings models and an element table from class-path text files, reads any existing input file
 * for the mode, and overlays the lattice and atoms from the sample before the window is built.
 * Lazy getJ... getters build each widget once, mostly seeding it from those shared models, and
 * listeners write user edits straight back into the same models. The OK button calls saveSettings,
 * which checks the fields in a fixed order, stops at the first bad one, fills the models, hands
 * them to SaveNfinp, writes the file-names file and prepares continuation, fixed-charge or ev
 * files; the chosen potential files are then copied beside the input.
 */
package com.welvitix.workspace.phase.dialog;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Cmu;
import com.welvitix.chemicalsample.Crystals;
import com.welvitix.chemicalsample.MDBox;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.Workspace;
import java.awt.FileDialog;
import java.io.File;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;
import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import com.welvitix.chemicalsample.DoubleProperty;
import com.welvitix.chemicalsample.SampleProperty;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.StringTokenizer;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import java.awt.Point;
import java.awt.Rectangle;
import javax.swing.SwingConstants;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.workspace.phase.workspace.BandKpoint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.GridBagLayout;
import javax.swing.border.EtchedBorder;
import java.awt.GridBagConstraints;
import java.awt.CardLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import java.awt.GridLayout;
import java.awt.Component;
import com.welvitix.ui.GriddedPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerListModel;


/**
 * The dialog is modal because the third argument passed to super is true, so showing it blocks the
 * caller until OK or Cancel hides and disposes it. getResult then tells the caller whether OK got
 * through a full save.
 */
public class SettingsDialog extends JDialog {
    /**
     * fdSave is created, shown and disposed inside writingfile on every call.
     */
    private FileDialog fd, fdSave;
    /**
     * Holds the last path built by writingfile: the directory chosen in the save dialog followed
     * directly by the file name.
     */
    private String sfullPath, fullPath;
    /**
     * Shared per-atom, per-element and lattice data read by the atom table, the element table and
     * saveSettings. setCrystalInfo and setAtomsInfo write into it, and setDataFile or setDataFile2
     * can replace the whole instance.
     */
    private PhaseData phaseData;
    private boolean bHarfSizeChar = false;		//半角文字の存在チェックの為のフラグ

    private boolean bInputFileOpen = false;		//Input File 開いたか

    /**
     * The logger is registered under the Workspace class name rather than this class, so its
     * output follows that logger's configuration.
     */
    private static Logger m_log = LogManager.getLogger(Workspace.class);
    private static final long serialVersionUID = 1L;
    private JPanel jContentPane = null;
    private JMenu jMenuEdit = null;
    private JPanel jPanel = null;
    private JTabbedPane jTabbedPane = null;
    private JPanel jPanelStructure = null;
    private JPanel jPanelStrA = null;
    private JPanel jPanelCrystalliteSymmetry = null;
    private JPanel jPanelMagneticState = null;
    private JPanel jPanelCoordinateSystem = null;
    private JPanel jPanelStrB = null;
    private JButton jButtonStructureDetails = null;
    /**
     * Unit-cell, symmetry and magnetic radio buttons. The buttons of each choice share one
     * ButtonGroup, so at most one of them is selected, and saveSettings copies the selected one
     * into dStr.
     */
    private JRadioButton jRadioButtonAutomatic = null;
    private JRadioButton jRadioButtonManual = null;
    private JRadioButton jRadioButtonPararellSpin = null;
    private JRadioButton jRadioButtonAntiFerro = null;
    private JRadioButton jRadioButtonFerro = null;
    private JPanel jPanelAccuracy = null;
    private JPanel jPanelCutoffEnergy = null;
    private JPanel jPanelNumBandAndExchange = null;
    private JPanel jPanelkPointSampling = null;
    private JPanel jPanelJudgeConvergence = null;
    private JPanel jPanelSCF = null;
    private JPanel jPanelForce = null;
    private JPanel jPanelAccB = null;
    private JButton jButtonAccuracyDetail = null;
    private JPanel jPanelWaveFunction = null;
    private JPanel jPanelChargeDensity = null;
    /**
     * The cutoff text getters refresh their text from dAcr on every call, not just when the field
     * is first built. saveSettings accepts only values greater than zero here.
     */
    private JTextField jTextFieldWaveFunction = null;
    private JComboBox jComboBoxWaveFunctionUnit = null;
    private JTextField jTextFieldChargeDensity = null;
    private JComboBox jComboBoxChargeDensityUnit = null;
    private JPanel jPanelNumBand = null;
    private JPanel jPanelExchangeCorrelationEnergy = null;
    private JTextField jTextFieldNumBand = null;
    private JButton jButtonNumBand = null;
    private JComboBox jComboBoxExchangeCorrectionEnergy = null;
    private JPanel jPanelSamplingMethod = null;
    private JComboBox jComboBoxSamplingMethod = null;
    private JButton jButtonSamplingMethod = null;
    private JLabel jLabelDeltaTotalEnergy = null;
    private JTextField jTextFieldDeltaTotalEnergy = null;
    private JComboBox jComboBoxDeltaTotalEnergyUnit = null;
    private JLabel jLabelSuccession = null;
    private JTextField jTextFieldSuccession = null;
    private JTextField jTextFieldMaxForce = null;
    private JComboBox jComboBoxMaxForceUnit = null;
    private JPanel jPanelChargeMix = null;
    private JPanel jPanelWavefunction = null;
    private JPanel jPanelStructureEvolution = null;
    private JPanel jPanelControls = null;
    private JPanel jPanelOutput = null;
    private JPanel jPanelPostProcess = null;
    private JPanel jPanelEkcal = null;
    private JPanel jPanelControl = null;
    /**
     * Decides which method combo is visible: when ticked only jComboBoxCalculationMethod2 shows,
     * when unticked only jComboBoxCalculationMethod1 shows. The visible combo's choice is the one
     * written to dEvo.
     */
    private JCheckBox jCheckBoxTemperatureControl = null;
    private JPanel jPanelCalculationMethod = null;
    private JComboBox jComboBoxCalculationMethod1 = null;
    private JPanel jPanelTimeStepWidth = null;
    private JTextField jTextFieldTimeStepWidth = null;
    private JComboBox jComboBoxTimeStepWidthUnit = null;
    private JPanel jPanelPostProcessing = null;
    private JCheckBox jCheckBoxTheStressCalculation = null;
    private JPanel jPanelPostA = null;
    private JPanel jPanelPostB = null;
    private JButton jButtonStructureEvolutionDetails = null;
    private JPanel jPanelMaxCPUTime = null;
    private JPanel jPanelMaxIterCount = null;
    private JPanel jPanelJobType = null;
    private JPanel jPanelControlsFiller = null;
    private JTextField jTextFieldMaxCPUTime = null;
    private JComboBox jComboBoxMaxCPUTimeUnit = null;
    private JTextField jTextFieldMaxIterCount = null;
    private JPanel jPanelOutCheckRow = null;
    private JPanel jPanelOutCheck = null;
    private JPanel jPanelOutCheckB = null;
    private JPanel jPanelOutChecC = null;
    private JPanel jPanelOutCheckA = null;
    /**
     * One check box per output flag of dOut. saveSettings writes 1 into the matching flag when a
     * box is ticked and 0 when it is not.
     */
    private JCheckBox jCheckBoxSPaceGroup = null;
    private JCheckBox jCheckBoxEigenvalue = null;
    private JCheckBox jCheckBoxEigenenergyDifference = null;
    private JCheckBox jCheckBoxStructureFactor = null;
    private JCheckBox jCheckBoxTiming = null;
    private JCheckBox jCheckBoxGDIISMethod = null;
    private JCheckBox jCheckBoxPulayChargeMixing = null;
    private JCheckBox jCheckBoxSolver = null;
    private JCheckBox jCheckBoxElectronDensity = null;
    private JCheckBox jCheckBoxRMM = null;
    private JCheckBox jCheckBoxDiagonalMatrix = null;
    private JCheckBox jCheckBoxSubmatrix = null;
    private JCheckBox jCheckBoxNonlocalPotential = null;
    private JCheckBox jCheckBoxLocalPotential = null;
    private JCheckBox jCheckBoxKpoint = null;
    private JCheckBox jCheckBoxParallel = null;
    private JCheckBox jCheckBoxFINP = null;
    private JCheckBox jCheckBoxParallelDebug = null;
    private JPanel jPaneJobStatus = null;
    private JPanel jPanelOutA = null;
    private JPanel jPanelOutB = null;
    private JPanel jPanelOut = null;
    private JPanel jPanelDensityOfState = null;
    private JPanel jPanelCharge = null;
    private JPanel jPanelPotB = null;
    private JButton jButtonPostDetails = null;
    private JPanel jPanelChrA = null;
    private JPanel jPanelFileTit = null;
    private JCheckBox jCheckBoxCharge = null;
    private JPanel jPanelFileType = null;
    private JPanel jPanelTitle = null;
    private JComboBox jComboBoxFileType = null;
    private JTextField jTextFieldTitle = null;
    private JPanel jPanelDosCalcMethodAndAccuracy = null;
    private JPanel jPanelDensityOfStateCheck = null;
    /**
     * Section switches. The density-of-state box drives dPos.setSwDos and the structure-evolution
     * box drives dEvo.isActive. The wave-function and charge-mixing boxes decide whether
     * saveSettings copies their tables into the models or leaves zero rows.
     */
    private JCheckBox jCheckBoxDensityOfState = null;
    private JCheckBox jCheckBoxStructureEvolution = null;
    private JCheckBox jCheckBoxWaveFunction = null;
    private JCheckBox jCheckBoxChargeMixing = null;
    private JPanel jPanelCalcMethod = null;
    private JPanel jPanelEnergyAccuracy = null;
    private JComboBox jComboBoxCalculationMethod = null;
    private JTextField jTextFieldEnergyAccuracy = null;
    private JComboBox jComboBoxEnergyAccuracyUnit = null;
    private JPanel jPanelEkcalConvergence = null;
    private JPanel jPanelEkcalKpointSampling = null;
    private JPanel jPanelNumExtraBands = null;
    private JPanel jPanelNumMaxIte = null;
    private JPanel jPanelSwEval = null;
    private JPanel jPanelSuccession = null;
    private JTextField jTextFieldNumExtraBands = null;
    private JTextField jTextFieldNumMaxIte = null;
    private JTextField jTextFieldSwEval = null;
    private JComboBox jComboBoxSwEvalUnit = null;
    private JTextField jTextFieldEkSuccession = null;
    private JCheckBox jCheckBoxJobStatus = null;
    private JButton jButtonOutputDetails = null;
    private JPanel jPanelChrgeMixing = null;
    private JPanel jPanelSettingChargeDensity = null;
    private JPanel jPanelChrB = null;
    private JPanel jPanelChargeMixingList = null;
    private JPanel jPanelCharA = null;
    private JPanel jPanelPretreatmentVariable_a = null;
    private JPanel jPanelPretreatmentVariable_b = null;
    private JTextField jTextFieldPretreatmentVariable_a = null;
    private JTextField jTextFieldPretreatmentVariable_b = null;
    private JPanel jPanelSettingWaveFunctionSolver = null;
    private JPanel jPanelWavB = null;
    private JButton jButtonWaveEdit = null;
    private JButton jButtonWaveAdd = null;
    private JButton jButtonWaveDelete = null;
    private JButton jButtonWaveDetails = null;
    private JButton jButtonCMixEdit = null;
    private JButton jButtonCMixAdd = null;
    private JButton jButtonCMixDelete = null;
    private JPanel jPanelCalculationMethods = null;
    private JComboBox jComboBoxCalculationMethod2 = null;
    /**
     * group pairs Primitive with Bravais, group1 pairs Automatic with Manual, group2 holds the
     * three magnetic states, and groupCheckBox pairs Vector with Lattice.
     */
    private ButtonGroup group = null;
    private ButtonGroup group1 = null;
    private ButtonGroup group2 = null;
    private ButtonGroup groupCheckBox = null;
    /**
     * Secondary dialogs opened from the Details, Setting, Edit and Add buttons. Each click creates
     * a new instance with thisDialog as owner and the relevant model passed in.
     */
    private StructureAuto structureAuto = null;
    private StructureManual structureManual = null;
    private Accuracy accuracy = null;
    private ChargeMixing chargeMixing = null;
    private Kpoint kPoint = null;
    private Postprocessing postProcessing = null;
    private StructureEvolution structureEvolution = null;
    private Wavefunction waveFunction = null;
    private Solver solver = null;
    private Output outPut = null;
    private SaveNfinp saveNfinp = null;
    private JPanel jPanelAtomList = null;
    private JScrollPane jScrollPaneAtomList = null;
    /**
     * The atom, element, charge-mixing and wave-function tables. Their data lives in
     * defaultTableModel, defaultTableModel4, defaultTableModel2 and defaultTableModel3
     * respectively.
     */
    private JTable jTableAtomList = null;
    private JPanel jPanelElement = null;
    private JScrollPane jScrollPaneElementList = null;
    private JTable jTableElementList = null;
    private JScrollPane jScrollPaneChargeMixing = null;
    private JTable jTableChargeMixing = null;
    private JScrollPane jScrollPaneWaveFunction = null;
    private JTable jTableWaveFunction = null;
    /**
     * Settings models for structure, accuracy, charge mixing, wave function, structure evolution,
     * control, post-processing and output. initialize loads them from class-path defaults, getters
     * seed widgets from them, listeners and saveSettings write into them, and setDataFile can swap
     * all eight at once.
     */
    private DefaultStructure dStr;
    private DefaultAccuracy dAcr;
    private DefaultChargeMixing dChr;
    public ChargeMixing subChr;
    private DefaultWavefunction dWav;
    private DefaultStructureEvolution dEvo;
    private DefaultControl dCon;
    private DefaultPostprocessing dPos;
    private DefaultOutput dOut;
    private DefaultSetting dSet;
    /**
     * Reader created with this dialog and the potential directory; the constructor calls its read
     * method on the mode's input file when that file exists.
     */
    private ReadPhaseInputData readPhase;
    private ElementList element;
    private MagneticState magnetic;
    private JPanel jPanelCoord = null;
    /**
     * Atom count used as the row count of the atom table; set by updateDialogView and
     * setCoordinateList and used by the structure-evolution Details button.
     */
    private int iAtomSum;
    /**
     * Row chosen by the last Edit or Delete press on either the wave-function or the charge-mixing
     * table. The two tables share it, and wavEdit and chrEdit write their values back into this
     * row.
     */
    int iSelectedRow = 0;
    /**
     * Model behind the atom table; its columns 0 to 4 are read-only and columns 5 to 7 use combo
     * editors.
     */
    private DefaultTableModel defaultTableModel;
    /**
     * Model behind the charge-mixing table; none of its cells are editable in place, so rows
     * change only through chrAdd, chrEdit and the Delete button.
     */
    private DefaultTableModel defaultTableModel2;
    /**
     * Model behind the wave-function table; like the charge-mixing table it is read-only, with
     * rows changed by wavAdd, wavEdit and the Delete button.
     */
    private DefaultTableModel defaultTableModel3;
    /**
     * Model behind the element table; column 6 holds the potential file name that saveSettings
     * checks and copies.
     */
    private DefaultTableModel defaultTableModel4;
    /**
     * Row counts read when Add is pressed; chrAdd and wavAdd number the new row as the current row
     * count plus one.
     */
    private int iChargeRowCount;
    private int iWaveRowCount;
    /**
     * Choices shared by the main and the ekcal k-point sampling combos; choosing "file" makes the
     * Setting buttons ask for a k-point template file instead of opening the Kpoint dialog.
     */
    private String[] sSamplingMethodItem = {"monk", "mesh", "file", "direct_in", "gamma"};
    /**
     * Column titles of the atom table. saveSettings reads all eight columns per atom and turns
     * "yes" and "no" into "1" and "0".
     */
    private String[] AtomTableListColumnNames = {"No.", "x", "y", "z", "element", "mobile", "weight", "thermo"};
    /**
     * Editor choices for the atom table's mobile column; setCoordinateList shows a stored "1" or
     * "yes" as "yes" and anything else as "no".
     */
    private String[] sOnOff = {"no", "yes"};
    /**
     * Editor choices for the weight and thermo columns of the atom table. The structure-evolution
     * Details button takes the largest thermo value as the thermo row count.
     */
    private String[] sWeight = {"1", "2"};
    private String[] sThermo = {"0", "1", "2", "3", "4"};
    /**
     * Column titles of the element table. Columns 0, 1, 2 and 5 are read-only, and saveSettings
     * copies columns 1 to 4 into dStr.
     */
    private String[] ElementTableColumnNames = {"No.", "element", "atom_num", "mass[u]", "zeta", "num", "pot_file"};
    /**
     * Column titles of the wave-function solver table; rows always carry ten cells in this order.
     */
    private String[] WaveTableColumnNames = {"ID", "solver", "till_n", "dts", "dte", "itr", "var", "prec", "cmix",
            "submat"};
    /**
     * Column titles of the charge-mixing table; saveSettings copies ten cells per row in this
     * order.
     */
    private String[] ChargeTableColumnNames = {"no.", "method", "rmxs", "rmxe", "itr", "var", "prec", "istr", "nbmix",
            "updata"};
    /**
     * Column titles of the cell-vector table: column 0 names the vector and columns 1 to 3 hold
     * its components.
     */
    private String[] CellVectorColumnNames = {"identify", "x", "y", "z"};
    /**
     * Job types shown in the condition combo. Index i stands for condition value i minus one, so
     * index 0 is -1 and index 3 is 2; saveSettings subtracts one and getJComboBoxCondion adds one.
     */
    private String[] sConditionItem = {"automatic(-1)", "initial(0)", "continuation(1)", "fixed_charge(2)",
            "fixed_charge_continuation(3)"};
    /**
     * Node counts offered by the two MPI combos; their listeners parse the chosen text into mpi_ne
     * and mpi_nk.
     */
    private String[] sMpiNodesItem = {"1", "2", "3", "4", "5", "6", "7", "8"};
    private String[][] sCellVector;
    /**
     * Per-element column values rebuilt by setElementList and updateDialogView, one entry per
     * element kind in phaseData.
     */
    private String[] sE_No;
    private String[] sElement_Name;
    private String[] sAtom_Num;
    private String[] sMass;
    private String[] sNum;
    private String[] sPotFile;
    private String[] sZeta;
    private JComboBox[] elementComboBox;
    String[] sNo;
    String[] sAtomName;
    String[] sXcoord;
    String[] sYcoord;
    String[] sZcoord;
    /**
     * sM, sW and sT are sized to the atom count in updateDialogView.
     */
    String[] sM;
    String[] sW;
    String[] sT;
    /**
     * Reference to this dialog that anonymous listeners pass as owner when they open secondary
     * dialogs.
     */
    private SettingsDialog thisDialog;
    /**
     * Both formats always print eight decimals, so 5.43 shows as "5.43000000" and 0.25 as
     * "0.25000000".
     */
    DecimalFormat tableFormat = new DecimalFormat("##0.00000000");
    DecimalFormat coordTableFormat = new DecimalFormat("##0.00000000");
    private JPanel jPanelCell = null;
    private JPanel jPanelCellVector = null;
    private JPanel jPanelSymmetryAndCoordinates = null;
    private JScrollPane jScrollPaneCellVector = null;
    private JTable jTableCellVector = null;
    private JPanel jPanelUnitCell = null;
    private JPanel jPanelUnitCellType = null;
    private JRadioButton jRadioButtonPrimitive = null;
    private JRadioButton jRadioButtonBravais = null;
    private JPanel jPanelBravaisMethod = null;
    private JPanel jPanelLengthUnit = null;
    private JRadioButton jRadioButtonVector = null;
    private JRadioButton jRadioButtonLattice = null;
    private JPanel jPanelVector = null;
    private JPanel jPanelUnitcell = null;
    private JLabel jLabelAcell = null;
    private JTextField jTextFieldAcell = null;
    private JLabel jLabelAlpha = null;
    private JTextField jTextFieldAlpha = null;
    private JLabel jLabelBcell = null;
    private JTextField jTextFieldBcell = null;
    private JLabel jLabelBeta = null;
    private JTextField jTextFieldBeta = null;
    private JLabel jLabelCcell = null;
    private JTextField jTextFieldCcell = null;
    private JLabel jLabelGamma = null;
    private JTextField jTextFieldGamma = null;
    private JComboBox jComboBoxUnit1 = null;
    private JLabel jLabelLengthUnit = null;
    private JComboBox jComboBoxCoodinateSym = null;
    /**
     * Name of the section saveSettings is currently checking; writingError puts it into its
     * message.
     */
    private String sReadingTab = null;
    private JPanel jPanelEkcalCheck = null;
    private JCheckBox jCheckBoxEkcal = null;
    private JPanel jPanelEkNumBands = null;
    private JTextField jTextFieldEkNumBands = null;
    private JPanel jPanelEkcalSmplingMethod = null;
    private JComboBox jComboBoxEkcalSamplingMethod = null;
    private JButton jButtonEkcalSamplingMethod = null;
    /**
     * Error code of the last failed check in saveSettings; empty fields get odd codes in the 100
     * and 200 ranges and non-single-byte text gets even codes.
     */
    private int iError = 0;
    private JButton jButtonEkcalNumBand = null;
    private JButton jButtonSymmetryDetails = null;
    private String sExtension = null;
    private JComboBox jComboBoxCondion = null;
    private JComboBox jComboBoxMpiNe = null;
    private JComboBox jComboBoxMpiNk = null;
    private JPanel controlButtonPanel = null;
    /**
     * Resource names resolved by getResource relative to this class's package; each feeds one
     * default model in initialize.
     */
    private static String DEFAULT_STRUCTURE = "structure.txt";
    private static String DEFAULT_ACCURACY = "accuracy.txt";
    private static String DEFAULT_CHARGE_MIXING = "charge_Mixing.txt";
    private static String DEFAULT_WAVEFUNCTION = "wavefunction.txt";
    private static String DEFAULT_STRUCTURE_EVOLUTION = "structure_Evolution.txt";
    private static String DEFAULT_CONTROL = "control.txt";
    private static String DEFAULT_POSTPROCESSING = "postprocessing.txt";
    private static String DEFAULT_PRINTOUTLEVEL = "printoutlevel.txt";
    private static String ELEMENT_TABLE = "element.txt";
    /**
     * Working directory for the mode's files; the constructor creates it when missing, creating
     * only the last directory level.
     */
    private File phaseDataDir = null;
    /**
     * Mode-specific input file, phase_input_<mode>.dat, which saveSettings writes. It stays null
     * when the sample file is missing or the mode is not one of scf, dos, band or ev.
     */
    private File phaseDataFile = null;
    /**
     * Shared input file phase_input.dat. The constructor copies it into the mode file when that
     * file is missing, and OK copies the saved mode file back into it.
     */
    private File phaseDataFileCommon = null;
    /**
     * File-names file read by getDefaultPotentialFiles and rewritten by makeFileNamesFile on save.
     */
    private File phaseFileNamesFile = null;
    private ChemicalSampleDocument document;
    /**
     * Becomes true only when the OK handler finishes without an exception; getResult returns it.
     */
    private boolean result = false;
    private ElementTable elementTable = null;
    /**
     * Empty until makeComputationModeSetting stores the mode; all later comparisons ignore case.
     */
    private String computationMode = "";
    /**
     * The k-point file written from a parsed template, and the copy of the template itself, both
     * under the working directory and named after the mode.
     */
    private File kpointTemplateFile = null;
    private File kpointFile = null;
    /**
     * Starting directory of the next file chooser; it begins as the sample's directory and follows
     * the parent of each chosen file.
     */
    private File fileChooserCurrentDir = null;
    /**
     * Volume-ratio range and point count for ev mode. With the defaults 0.9, 1.1 and 10,
     * saveEvVolumeRatio steps by (1.1 - 0.9) / 9, about 0.0222.
     */
    private double lowerVRatio = 0.9;
    private double upperVRatio = 1.1;
    private int numRuns = 10;
    private UnitCell unitCell;
    private JPanel evVolumePanel;
    /**
     * The sample file, its directory, its dataName.io sibling that holds run output, and its name
     * without the last extension.
     */
    private File csfFile;
    private File csfDir;
    private File iodir;
    private String dataName;
    /**
     * Band count computed from the potential files by getNumBands; used when dAcr has no band
     * count and in the Check message.
     */
    private int numBandsDefault = 0;
    /**
     * Charge file chosen when a fixed-charge job type is selected; saveSettings copies it to
     * nfchgt_<mode>.dat for conditions 2 and 3.
     */
    private File fixedChargeFile = null;
    /**
     * Potential files found under ppdir, keyed by the lower-case text before the first underscore
     * of each file name, with every match kept in listing order.
     */
    private HashMap<String, ArrayList<File>> ppfiles = new HashMap<>();
    /**
     * Model of the pot_file cell editor; it is refilled with the edited row's element files each
     * time editing starts.
     */
    private DefaultComboBoxModel potentialComboModel = null;
    /**
     * Potential file names taken from the element table by saveSettings, one per element kind and
     * in table order; copyPotentialParameterFiles and makeFileNamesFile read it.
     */
    private String[] usingPotentialFileNames = null;
    private ChemicalSample chemSamp;
    private MDBox mdBox = null;
    /**
     * Copies of the lattice constants last taken from a Crystals table, an MDBox or phaseData by
     * the setCrystalInfo overloads.
     */
    private double lat_a = 0.0;
    private double lat_b = 0.0;
    private double lat_c = 0.0;
    private double lat_alpha = 0.0;
    private double lat_beta = 0.0;
    private double lat_gamma = 0.0;
    /**
     * MPI node counts set by the two MPI combos; both start at 1.
     */
    private int mpi_ne = 1;
    private int mpi_nk = 1;
    String engineName = "phase";
    /**
     * Directory named by the PHASE_POTENTIAL_DATA environment variable; it stays null when the
     * variable is unset.
     */
    private File ppdir = null;


	/**
	 * Delegates to the main constructor with the dialog title fixed to "PHASE".
	 */
	public SettingsDialog(ChemicalSampleDocument document, File phaseDataDir, String computationMode, boolean coord) throws Exception {
		this(document, phaseDataDir, computationMode, "PHASE", coord);
	}

    /**
     * Setup order matters here: paths come first, then the default models, then the saved input
     * file, then the sample's lattice and atoms, and the widgets last. The coord flag selects
     * fractional coordinates from the atoms table when true and Cartesian ones when false.
     */
    public SettingsDialog(ChemicalSampleDocument document, File phaseDataDir, String computationMode, String title, boolean coord) throws Exception {

        super(Workspace.getInstance().getFrame(), title, true);
        this.document = document;
        this.phaseDataDir = phaseDataDir;

        // mkdir creates only the last level, so the parent directory must already exist.
        if (!phaseDataDir.exists()) {
            phaseDataDir.mkdir();
        }
        String env = System.getenv("PHASE_POTENTIAL_DATA");
        if (env != null) {
            ppdir = new File(env);
        }
        // The potential scan runs only for an existing directory; otherwise ppfiles stays empty
        // and every element later shows "Not Found".
        if ((ppdir != null) && (ppdir.exists()) && (ppdir.isDirectory())) {
            collectPotentialFiles(ppdir);
        }

        chemSamp = document.getChemicalSample();
        csfFile = new File(chemSamp.getPath());
        dataName = csfFile.getName();
        // Strips only the last extension, so "sample.csf" becomes "sample". A name whose only dot
        // is its first character keeps its full text, because lastIndexOf returns 0, which is not
        // greater than 0.
        if (0 < dataName.lastIndexOf(".")) {
            dataName = dataName.substring(0, dataName.lastIndexOf("."));
        }
        csfDir = csfFile.getParentFile();

        fileChooserCurrentDir = csfDir;

        // Output of earlier runs is looked for in <dataName>.io beside the sample file; for
        // example sample.csf uses sample.io.
        iodir = new File(csfDir, dataName + ".io");
        // Must run before anything that needs phaseDataFile, kpointFile or computationMode,
        // including the tab layout built later in makeWindow.
        makeComputationModeSetting(csfFile, computationMode);

        // Each URL is null when its resource is missing beside this class.
        Class myClass = getClass();
        URL url1 = myClass.getResource(DEFAULT_STRUCTURE);
        URL url2 = myClass.getResource(DEFAULT_ACCURACY);
        URL url3 = myClass.getResource(DEFAULT_CHARGE_MIXING);
        URL url4 = myClass.getResource(DEFAULT_WAVEFUNCTION);
        URL url5 = myClass.getResource(DEFAULT_STRUCTURE_EVOLUTION);
        URL url6 = myClass.getResource(DEFAULT_CONTROL);
        URL url7 = myClass.getResource(DEFAULT_POSTPROCESSING);
        URL url8 = myClass.getResource(DEFAULT_PRINTOUTLEVEL);
        URL url9 = myClass.getResource(ELEMENT_TABLE);

        thisDialog = this;
        readPhase = new ReadPhaseInputData(this, ppdir);
        phaseData = new PhaseData(this, ppdir);

        // Must come before setAtomsInfo, which reads dAcr's cutoffs and elementTable's element
        // data.
        initialize(url1, url2, url3, url4, url5, url6, url7, url8, url9);

        Crystals crystals = chemSamp.getCrystalTable();
        Atoms atoms = chemSamp.getAtomsTable();

        // Seeds a missing mode file from phase_input.dat, so settings saved for one mode carry
        // over to a mode opened for the first time.
        if((phaseDataFile != null) && (!phaseDataFile.exists()) && (phaseDataFileCommon != null) && (phaseDataFileCommon.exists())){
                FileUtils.copyFile(phaseDataFileCommon, phaseDataFile);
        }

        // flag records whether saved settings were read; setAtomsInfo then keeps the saved cutoffs
        // and, when the atoms still match, the saved per-atom flags.
        boolean flag = phaseDataFile != null && phaseDataFile.exists();
        if (phaseDataFile != null && flag) {
            readPhase.read(phaseDataFile);
        }

        // The sample's lattice overrides whatever lattice the saved file supplied.
        if (crystals != null) {
            setCrystalInfo(crystals);
        }
        setAtomsInfo(atoms, coord, flag);
        // Built last because the widget getters read phaseData and every model when they seed
        // their contents.
        makeWindow();
    }

    /**
     * Has Crystals fill the 4x4 matrices Tc and Tf from the six lattice constants, then applies Tf
     * to the point through Cmu.RTSPoint and returns the new three-element array.
     */
    private double[] cartesianToFractional(double[] xyz, double a, double b, double c, double alpha, double beta, double gamma) {
        double[][] Tc = new double[4][4];
        double[][] Tf = new double[4][4];
        Crystals.cpu_ComputeCrystalTransform(a, b, c, alpha, beta, gamma, Tc, Tf);
        double[] conv_xyz = new double[3];
        Cmu.RTSPoint(xyz, Tf, conv_xyz);
        return conv_xyz;
    }

    /**
     * Always reports no change.
     */
    private boolean crystalIsUpdated(PhaseData phaseData, Crystals crystals) {
        return false;
    }

    /**
     * Always reports no change.
     */
    private boolean atomsAreUpdated(PhaseData phaseData, Atoms atoms) {
        return false;
    }

    /**
     * Returns true as soon as the atom counts differ or any atom has moved by more than 0.001. For
     * example, stored (0, 0, 0) against new (0.0005, 0.0005, 0.0005) is about 0.00087 apart and
     * counts as unchanged.
     */
    private boolean coordinatesAreUpdated(PhaseData phaseData, double[][] coordinates) {
        if (phaseData.getAtomSum() != coordinates.length) {
            return true;
        }
        else {
            //変化があるかを確認
            ArrayList<String> sXcoord = phaseData.getSXcoord();
            ArrayList<String> sYcoord = phaseData.getSYcoord();
            ArrayList<String> sZcoord = phaseData.getSZcoord();
            for (int i = 0; i < coordinates.length; i++) {
                String xpos0 = sXcoord.get(i);
                String ypos0 = sYcoord.get(i);
                String zpos0 = sZcoord.get(i);
                double dXpos1 = coordinates[i][0];
                double dYpos1 = coordinates[i][1];
                double dZpos1 = coordinates[i][2];
                try {
                    double dXpos0 = Double.parseDouble(xpos0);
                    double dYpos0 = Double.parseDouble(ypos0);
                    double dZpos0 = Double.parseDouble(zpos0);

                    double len = getLength(dXpos0, dYpos0, dZpos0, dXpos1, dYpos1, dZpos1);
                    if (0.001 < len) {
                        return true;
                    }
                }
                catch(Exception exp) {
                }
            }
        }

        return false;
    }

    /**
     * Holds a cell either as three edge vectors or as six lattice constants. isLatticeConst tells
     * which constructor filled it; the other group of fields keeps its Java defaults.
     */
    class UnitCell {
        boolean isLatticeConst;
        double[] a_vector;
        double[] b_vector;
        double[] c_vector;
        double a;
        double b;
        double c;
        double alpha;
        double beta;
        double gamma;

        UnitCell(double[] a_vector, double[] b_vector, double[] c_vector) {
            this.isLatticeConst = false;
            this.a_vector = a_vector;
            this.b_vector = b_vector;
            this.c_vector = c_vector;
        }

        UnitCell(double a, double b, double c, double alpha, double beta, double gamma) {
            this.isLatticeConst = true;
            this.a = a;
            this.b = b;
            this.c = c;
            this.alpha = alpha;
            this.beta = beta;
            this.gamma = gamma;
        }
    }


	/**
	 * Plain Euclidean distance; for example (0, 0, 0) to (3, 4, 0) gives 5.
	 */
	private double getLength(double x0, double y0, double z0, double x1, double y1, double z1) {
		return Math.sqrt((x0 - x1) * (x0 - x1) + (y0 - y1) * (y0 - y1) + (z0 - z1) * (z0 - z1));
	}

	// groups potential files by the element name that precedes the first '_'
	private void collectPotentialFiles(File dir) {
		// Walks the whole tree, so files in nested subdirectories are indexed too.
		File[] files = dir.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				collectPotentialFiles(files[i]);
			} else {
				// The key is the text before the first underscore, lower-cased: "Si_sample.dat" is
				// filed under "si". Names whose first part is longer than two characters are not
				// indexed.
				StringTokenizer st = new StringTokenizer(files[i].getName(), "_");
				String atomName = st.nextToken();
				if (atomName != null) {
					if (atomName.length() <= 2) {
						atomName = atomName.toLowerCase();
						ArrayList<File> pp = ppfiles.get(atomName);
						if (pp == null) {
							pp = new ArrayList<File>();
							ppfiles.put(atomName, pp);
						}
						pp.add(files[i]);
					}
				}
			}
		}
	}

	// reads the potential file names from the F_POT entries of the file names file
	HashSet<String> getDefaultPotentialFiles() {
		// An F_POT line keeps the text after its first slash up to the next single quote; "
		// F_POT(1) = './Si_sample.dat'" yields "Si_sample.dat". This matches the lines
		// makeFileNamesFile writes.
		HashSet<String> hs = new HashSet<String>();
		if (phaseFileNamesFile != null && phaseFileNamesFile.exists()) {
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(new FileInputStream(phaseFileNamesFile)));
				String line;
				while ((line = reader.readLine()) != null) {
					line = line.trim();
					if (line.startsWith("F_POT")) {
						int pos = line.indexOf("/");
						if (0 < pos) {
							line = line.substring(pos + 1);
							pos = line.indexOf("'");
							if (0 < pos) {
								line = line.substring(0, pos);
								hs.add(line);
							}
						}
					}
				}
			} catch (Exception e) {
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (Exception e) {
					}
				}
			}
		}
		return hs;
	}

	// set properties for computation mode
	private void makeComputationModeSetting(File csfFile, String computationMode) throws Exception {

		// When the sample file is missing every path stays null and computationMode stays empty,
		// so the constructor reads nothing and OK saves nothing.
		if (csfFile.exists() == false) {
			return;
		}
		this.computationMode = computationMode;

		// input dat
		phaseDataFileCommon = new File(phaseDataDir, "phase_input.dat");
		// Each known mode maps to phase_input_<mode>.dat, file_names_<mode>, kpoint_<mode>.dat and
		// kpoint_template_<mode>.dat; for instance "dos" gives phase_input_dos.dat. Any other mode
		// leaves these paths null.
		if (computationMode.equalsIgnoreCase("scf")) {
			phaseDataFile = new File(phaseDataDir, "phase_input_scf.dat");
			phaseFileNamesFile = new File(phaseDataDir, "file_names_scf");
			kpointFile = new File(phaseDataDir, "kpoint_scf.dat");
			kpointTemplateFile = new File(phaseDataDir, "kpoint_template_scf.dat");
		} else if (computationMode.equalsIgnoreCase("dos")) {
			phaseDataFile = new File(phaseDataDir, "phase_input_dos.dat");
			phaseFileNamesFile = new File(phaseDataDir, "file_names_dos");
			kpointFile = new File(phaseDataDir, "kpoint_dos.dat");
			kpointTemplateFile = new File(phaseDataDir, "kpoint_template_dos.dat");
		} else if (computationMode.equalsIgnoreCase("band")) {
			phaseDataFile = new File(phaseDataDir, "phase_input_band.dat");
			phaseFileNamesFile = new File(phaseDataDir, "file_names_band");
			kpointFile = new File(phaseDataDir, "kpoint_band.dat");
			kpointTemplateFile = new File(phaseDataDir, "kpoint_template_band.dat");

		} else if (computationMode.equalsIgnoreCase("ev")) {
			phaseDataFile = new File(phaseDataDir, "phase_input_ev.dat");
			phaseFileNamesFile = new File(phaseDataDir, "file_names_ev");
			kpointFile = new File(phaseDataDir, "kpoint_ev.dat");
			kpointTemplateFile = new File(phaseDataDir, "kpoint_template_ev.dat");

		}

	}

	private void initialize(URL urlStructure, URL urlAccuracy, URL urlChargeMixing, URL urlWavefunction,
			URL urlStructureEvolution, URL urlControl, URL urlPostprocessing, URL urlOutput, URL urlElementTable) {

		// The models load in this order. An IOException only prints a stack trace and leaves every
		// model after the failing one unset.
		try {
			dStr = new DefaultStructure(urlStructure);
			dAcr = new DefaultAccuracy(urlAccuracy);
			dChr = new DefaultChargeMixing(urlChargeMixing);
			dWav = new DefaultWavefunction(urlWavefunction);
			dEvo = new DefaultStructureEvolution(urlStructureEvolution);
			dCon = new DefaultControl(urlControl);
			dPos = new DefaultPostprocessing(urlPostprocessing);
			dOut = new DefaultOutput(urlOutput);
			elementTable = new ElementTable(urlElementTable);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private void makeWindow() {
		// Minimum and preferred size are the same, 520 by 550, so pack opens the dialog at exactly
		// that size while still allowing it to grow.
		this.setMinimumSize(new Dimension(520, 550));
		this.setResizable(true);
		this.setPreferredSize(new Dimension(520, 550));
		// The whole widget tree, including every tab, is built by this call.
		this.setContentPane(getJContentPane());
		this.pack();
	}

	/**
	 * Gives the secondary dialogs in this package access to the element data loaded in initialize.
	 */
	ElementTable getElementTable() {
		return elementTable;
	}

	private void updateDialogView() throws IOException {
		// Empties the atom and element tables before refilling them from phaseData, so rows from
		// an earlier atom set never linger.
		defaultTableModel.setRowCount(0);
		defaultTableModel4.setRowCount(0);

		setUnitCell();

		// In lattice mode the vector table is disabled and its three component columns are
		// blanked; column 0, which names the vector, keeps its text.
		if (phaseData.isVector()) {
			setVector();
		} else {
			jTableCellVector.setEnabled(false);
			for (int i = 1; i < 4; i++) {
				for (int j = 0; j < 3; j++) {
					jTableCellVector.setValueAt("", j, i);
				}
			}
		}

		// Arrays are sized from the counts now in phaseData; setElementList below allocates the
		// element arrays again while filling its table.
		iAtomSum = phaseData.getAtomSum();
		sM = new String[iAtomSum];
		sW = new String[iAtomSum];
		sT = new String[iAtomSum];

		sE_No = new String[phaseData.getAtomKind()];
		sElement_Name = new String[phaseData.getAtomKind()];
		sAtom_Num = new String[phaseData.getAtomKind()];
		sMass = new String[phaseData.getAtomKind()];
		sNum = new String[phaseData.getAtomKind()];
		sPotFile = new String[phaseData.getAtomKind()];
		sZeta = new String[phaseData.getAtomKind()];
		elementComboBox = new JComboBox[phaseData.getAtomKind()];

		String[] element = phaseData.getELEMENT();
		for (int j = 0; j < phaseData.getAtomKind(); j++) {
			sE_No[j] = Integer.toString((j + 1));
			sElement_Name[j] = phaseData.getELEMENT()[j];
			sAtom_Num[j] = Integer.toString(phaseData.getNumElement()[j]);
			sMass[j] = Double.toString(phaseData.getMassElement()[j]);
			sNum[j] = Integer.toString(phaseData.getAtomInMol()[j]);
			sPotFile[j] = phaseData.getPotElement()[j];
			sZeta[j] = Double.toString(phaseData.getZetaElement()[j]);

		}

		setCoordinateList();

		setElementList();

		// A band count of zero in dAcr means none was set, so the count computed from the
		// potential files takes its place.
		numBandsDefault = getNumBands();
		if (dAcr.getNumBand() == 0) {
			dAcr.setNumBand(numBandsDefault);
		}
		jTextFieldNumBand.setText(Integer.toString(dAcr.getNumBand()));
	}

	/**
	 * Only the first crystal row is read. Missing values fall back to zero lengths and angles and
	 * to the range {0, 0, 0, 1, 1, 1}.
	 */
	private void setCrystalInfo(Crystals crystals) {

		int cols = crystals.getColumnCount();
		int rows = crystals.size();
		double a = 0.0;
		double b = 0.0;
		double c = 0.0;
		double alpha = 0.0;
		double beta = 0.0;
		double gamma = 0.0;
		double[] latticeRange = { 0.0, 0.0, 0.0, 1.0, 1.0, 1.0 };
		if (0 < rows) {
			DoubleProperty aProp = (DoubleProperty) (crystals.getProperty("a"));
			DoubleProperty bProp = (DoubleProperty) (crystals.getProperty("b"));
			DoubleProperty cProp = (DoubleProperty) (crystals.getProperty("c"));
			DoubleProperty alphaProp = (DoubleProperty) (crystals.getProperty("alpha"));
			DoubleProperty betaProp = (DoubleProperty) (crystals.getProperty("beta"));
			DoubleProperty gammaProp = (DoubleProperty) (crystals.getProperty("gamma"));
			// Lengths are taken as a group: b and c are read only when an "a" property exists and
			// its first value is non-null. The three angles are read the same way, keyed on
			// "alpha".
			if (aProp != null) {
				Double aDouble = aProp.getAsDouble(0);
				Double bDouble = bProp.getAsDouble(0);
				Double cDouble = cProp.getAsDouble(0);
				if (aDouble != null) {
					a = aDouble;
					b = bDouble;
					c = cDouble;
				}
			}
			if (alphaProp != null) {
				Double alphaDouble = alphaProp.getAsDouble(0);
				Double betaDouble = betaProp.getAsDouble(0);
				Double gammaDouble = gammaProp.getAsDouble(0);
				if (alphaDouble != null) {
					alpha = alphaDouble;
					beta = betaDouble;
					gamma = gammaDouble;
				}
			}

			// lattice range
			for (int i = 0; i < cols; i++) {
				try {
					if (crystals.getColumnName(i).equalsIgnoreCase("a") == false) {
						if (crystals.getColumnName(i).equalsIgnoreCase("b") == false) {
							if (crystals.getColumnName(i).equalsIgnoreCase("c") == false) {
								if (crystals.getColumnName(i).equalsIgnoreCase("alpha") == false) {
									if (crystals.getColumnName(i).equalsIgnoreCase("beta") == false) {
										if (crystals.getColumnName(i).equalsIgnoreCase("gamma") == false) {
											if (crystals.getColumnName(i).equalsIgnoreCase("LatticeRange[0]") == true) {
												latticeRange[0] = Double
														.parseDouble((String) crystals.getValueAt(0, i));
											} else if (crystals.getColumnName(i).equalsIgnoreCase("LatticeRange[1]") == true) {
												latticeRange[1] = Double
														.parseDouble((String) crystals.getValueAt(0, i));
											} else if (crystals.getColumnName(i).equalsIgnoreCase("LatticeRange[2]") == true) {
												latticeRange[2] = Double
														.parseDouble((String) crystals.getValueAt(0, i));
											} else if (crystals.getColumnName(i).equalsIgnoreCase("LatticeRange[3]") == true) {
												latticeRange[3] = Double
														.parseDouble((String) crystals.getValueAt(0, i));
											} else if (crystals.getColumnName(i).equalsIgnoreCase("LatticeRange[4]") == true) {
												latticeRange[4] = Double
														.parseDouble((String) crystals.getValueAt(0, i));
											} else if (crystals.getColumnName(i).equalsIgnoreCase("LatticeRange[5]") == true) {
												latticeRange[5] = Double
														.parseDouble((String) crystals.getValueAt(0, i));
											}
										}
									}
								}
							}
						}
					}
				} catch (NumberFormatException e) {

				}
			}
		}

		// phaseData keeps the lengths as dX, dY and dZ; the same values are mirrored into the lat_
		// fields.
		phaseData.setAlpha(alpha);
		phaseData.setBeta(beta);
		phaseData.setGamma(gamma);
		phaseData.setLatticeRange(latticeRange);

		phaseData.setdX(a);
		phaseData.setdY(b);
		phaseData.setdZ(c);

		lat_a = a;
		lat_b = b;
		lat_c = c;

		lat_alpha = alpha;
		lat_beta = beta;
		lat_gamma = gamma;

	}

	/**
	 * Copies an MDBox's edges and angles into phaseData and the lat_ fields, without touching the
	 * lattice range.
	 */
	private void setCrystalInfo(MDBox mdBox) {
		phaseData.setdX(mdBox.getA());
		phaseData.setdY(mdBox.getB());
		phaseData.setdZ(mdBox.getC());

		phaseData.setAlpha(mdBox.getAlpha());
		phaseData.setBeta(mdBox.getBeta());
		phaseData.setGamma(mdBox.getGamma());

		lat_a = mdBox.getA();
		lat_b = mdBox.getB();
		lat_c = mdBox.getC();

		lat_alpha = mdBox.getAlpha();
		lat_beta = mdBox.getBeta();
		lat_gamma = mdBox.getGamma();

	}

	/**
	 * Copies phaseData's lattice back into the lat_ fields and leaves phaseData unchanged.
	 */
	private void setCrystalInfo(PhaseData phaseData) {
		lat_a = phaseData.getdX();
		lat_b = phaseData.getdY();
		lat_c = phaseData.getdZ();

		lat_alpha = phaseData.getAlpha();
		lat_beta = phaseData.getBeta();
		lat_gamma = phaseData.getGamma();

	}

	/**
	 * Rebuilds phaseData's atom lists and per-element arrays from the sample's atoms table. Every
	 * atom gets mobile "1", weight "1" and thermo "0" unless flag says saved settings were read
	 * and the atoms still match. Cutoffs are taken from the largest per-element defaults only when
	 * nothing was read.
	 */
	public void setAtomsInfo(Atoms atoms, boolean useFractional, boolean flag) {
		int natom = atoms.size();
		boolean latticeRangeSwitch = true;

		double wfCutoff = 0;
		double cdCutoff = 0;

		double[] latticeRange = phaseData.getLatticeRange();
		// latticeRangeSwitch ends false only for the default range {0, 0, 0, 1, 1, 1}.
		if (latticeRange[0] == 0 && latticeRange[1] == 0 && latticeRange[2] == 0) {
			if (latticeRange[3] == 1 && latticeRange[4] == 1 && latticeRange[5] == 1) {
				latticeRangeSwitch = false;
			}
		}

		DoubleProperty xProp = (DoubleProperty) atoms.getProperty("fractional_X");
		DoubleProperty yProp = (DoubleProperty) atoms.getProperty("fractional_Y");
		DoubleProperty zProp = (DoubleProperty) atoms.getProperty("fractional_Z");

		// Counts atoms per atomic number, so every atomic number must be below 200.
		int[] atomNums = new int[200];

		int[] anum = new int[natom];
		int[] nAtomsInMol = new int[natom];

		int atomKind;
		int natoms = 0;
		String[] potentialFile = new String[natom];
		int[] zeta = new int[natom];

		ArrayList<String> sAtomListNo = new ArrayList<String>();
		ArrayList<String> sAtomNames = new ArrayList<String>();
		ArrayList<String> sXcoord = new ArrayList<String>();
		ArrayList<String> sYcoord = new ArrayList<String>();
		ArrayList<String> sZcoord = new ArrayList<String>();
		ArrayList<String> sMobile = new ArrayList<String>();
		ArrayList<String> sWeight = new ArrayList<String>();
		ArrayList<String> sThermo = new ArrayList<String>();

		// An exception for one atom is printed and that atom is left out of every list and count.
		for (int i = 0; i < natom; i++) {
			try {
				PartRef idx = atoms.getPartRef(i);
				String sPosId = String.valueOf(idx.getPartIDasInt());
				String sPosSym = atoms.getAtomSymbol(idx);
				anum[i] = atoms.getAtomicNumber(idx);

				if (useFractional) {
					sXcoord.add(String.valueOf(xProp.getAsDouble(i)));
					sYcoord.add(String.valueOf(yProp.getAsDouble(i)));
					sZcoord.add(String.valueOf(zProp.getAsDouble(i)));
				} else {
					double[] xyz = atoms.getAtomXYZ(i);
					sXcoord.add(String.valueOf(xyz[0]));
					sYcoord.add(String.valueOf(xyz[1]));
					sZcoord.add(String.valueOf(xyz[2]));
				}

				// Keeps the largest default cutoff over all atoms; with per-element defaults of 20
				// for Si and 25 for O, a silica sample gets 25.
				double cutoff = dAcr.getCutoffWf(sPosSym);
				if (wfCutoff < cutoff) {
					wfCutoff = cutoff;
				}

				cutoff = dAcr.getCutoffCd(sPosSym);
				if (cdCutoff < cutoff) {
					cdCutoff = cutoff;
				}

				sMobile.add("1");
				sWeight.add("1");
				sThermo.add("0");

				sAtomListNo.add(sPosId);
				sAtomNames.add(sPosSym);

				// natoms counts only atoms that were processed without an exception.
				natoms++;
				atomNums[anum[i]]++;

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// Distinct atomic numbers become element kinds in ascending order. For atoms O, Si, O this
		// gives atomKind 2, elements {8, 14} and per-kind counts {2, 1}.
		atomKind = 0;
		for (int i = 0; i < atomNums.length; i++) {
			if (0 < atomNums[i])
				atomKind++;
		}
		int[] elements = new int[atomKind];
		int pos = 0;
		for (int i = 0; i < atomNums.length; i++) {
			if (0 < atomNums[i]) {
				elements[pos++] = i;
			}
		}
		// nAtomsInMol is reused here, indexed by kind instead of by atom.
		for (int i = 0; i < elements.length; i++) {
			int atomNum = elements[i];
			nAtomsInMol[i] = atomNums[atomNum];
		}

		int[] Kanum = new int[atomKind];
		String[] Ksym = new String[atomKind];
		double[] Kmass = new double[atomKind];
		int[] KnAtomsInMol = new int[atomKind];
		String[] KpotentialFile = new String[atomKind];
		double[] Kzeta = new double[atomKind];

		// The first atom of each kind supplies the symbol; atomic number, mass, potential name and
		// zeta are then looked up by that symbol in elementTable.
		for (int i = 0; i < atomKind; i++) {
			int atomNum = elements[i];
			KnAtomsInMol[i] = nAtomsInMol[i];
			for (int j = 0; j < natoms; j++) {
				int atomNum2 = anum[j];
				if (atomNum2 == atomNum) {
					String symb = sAtomNames.get(j);
					Kanum[i] = Integer.parseInt(elementTable.getAtomNumber(symb));
					Ksym[i] = symb;
					Kmass[i] = Double.parseDouble(elementTable.getMass(symb));
					KpotentialFile[i] = elementTable.getPotential(symb);
					Kzeta[i] = Double.parseDouble(elementTable.getZeta(symb));
					break;
				}
			}
		}

		// natomschange is true when the current atom count equals the count of coordinates loaded
		// from the saved file.
		boolean natomschange = false;
		if (flag) {
			if (natom == phaseData.sXcoord.size()) {
				natomschange = true;
			} else {
				natomschange = false;
			}
		}

		// Cutoffs change only when no saved file was read, so saved cutoffs survive a reopen.
		if (!flag) {
			if (0 < wfCutoff) {
				dAcr.setCutoffWf(wfCutoff);
			}
			if (0 < cdCutoff) {
				dAcr.setCutoffCd(cdCutoff);
			}
		}

		phaseData.setAtomKind(atomKind);
		phaseData.setELEMENT(Ksym);
		phaseData.setNumElement(Kanum);
		phaseData.setMassElement(Kmass);
		phaseData.setAtomInMol(KnAtomsInMol);
		phaseData.setPotElement(KpotentialFile);
		phaseData.setZetaElement(Kzeta);

		// Per-atom flags are reset when nothing was read or the atom counts differ. When the
		// counts match, the saved flags are kept unless the element name at some index changed.
		if ((!flag) | (flag && natomschange == false)) {
			phaseData.setSMobile(sMobile);
			phaseData.setSWeight(sWeight);
			phaseData.setSThermo(sThermo);
		} else {

			ArrayList<String> s = phaseData.getSAtomNames();

			int total = 0;
			for (int i = 0; i < s.size(); i++) {
				System.out.println(s.get(i));
				if (s.get(i).equals(sAtomNames.get(i))) {
					total++;
				}
			}

			if (total != s.size()) {
				phaseData.setSMobile(sMobile);
				phaseData.setSWeight(sWeight);
				phaseData.setSThermo(sThermo);
			}

		}

		// Coordinates, names and IDs are always replaced by the sample's current values.
		phaseData.setAtomSum(natoms);
		phaseData.setSAtomListNo(sAtomListNo);
		phaseData.setSAtomNames(sAtomNames);
		phaseData.setSXcoord(sXcoord);
		phaseData.setSYcoord(sYcoord);
		phaseData.setSZcoord(sZcoord);

		// Cartesian input switches dStr's coordinate system to "cartesian"; fractional input
		// leaves it as it was.
		if (!useFractional) {
			dStr.setCoordinateSys("cartesian");
		}
	}

	private boolean hasFractionalCoordinate(Atoms atoms) {
		// Only the fractional_X property is checked; Y and Z are assumed to come with it.
		SampleProperty prop = atoms.getProperty("fractional_X");
		if (prop != null) {
			return true;
		}
		return false;
	}

	/**
	 * Overwrites coordinates in place; phaseData's lists must already hold at least xyz.length
	 * entries.
	 */
	private void setAtomsInfo(double[][] xyz) {
		ArrayList<String> sXcoord = phaseData.getSXcoord();
		ArrayList<String> sYcoord = phaseData.getSYcoord();
		ArrayList<String> sZcoord = phaseData.getSZcoord();
		for (int i = 0; i < xyz.length; i++) {
			sXcoord.set(i, String.valueOf(xyz[i][0]));
			sYcoord.set(i, String.valueOf(xyz[i][1]));
			sZcoord.set(i, String.valueOf(xyz[i][2]));
		}
	}

	File getUserSelectedFile(File directory) {
		JFileChooser chooser = new JFileChooser();

		// A null or non-directory start falls back to the chooser's default directory.
		if (directory != null && directory.isDirectory()) {
			chooser.setCurrentDirectory(directory);
		}

		int returnVal = chooser.showOpenDialog(null);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File file = chooser.getSelectedFile();
			// set user current directory
			fileChooserCurrentDir = file.getParentFile();
			return file;
		}
		// Returned when the user cancels or closes the chooser.
		return null;
	}

	File getUserSelectedFile() {
		// Opens the chooser wherever the previous selection was made.
		return getUserSelectedFile(fileChooserCurrentDir);
	}

	String writingfile() {
		// A new, never-shown JFrame serves as the save dialog's parent.
		fdSave = new FileDialog(new JFrame(), "Save As", FileDialog.SAVE);
		fdSave.setVisible(true);
		sfullPath = fdSave.getDirectory() + fdSave.getFile();
		fdSave.dispose();
		return sfullPath;
	}

	/**
	 * Text after the last dot, or the whole name when there is no dot: "a.tar.gz" gives "gz" and
	 * "README" gives "README".
	 */
	public static String getSuffix(String fileName) {
		if (fileName == null)
			return null;
		int point = fileName.lastIndexOf(".");
		if (point != -1) {
			return fileName.substring(point + 1);
		}
		return fileName;
	}

	/**
	 * Text before the last dot, or the whole name when there is no dot: "a.tar.gz" gives "a.tar".
	 */
	public static String getPreffix(String fileName) {
		if (fileName == null)
			return null;
		int point = fileName.lastIndexOf(".");
		if (point != -1) {
			return fileName.substring(0, point);
		}
		return fileName;
	}

	private boolean validateCutoff(double wfCutoff, double cdCutoff) {
		// The charge-density cutoff must be at least four times the wave-function cutoff. With 25
		// for the wave function, 100 passes silently, while 90 asks the user and saving goes on
		// only if they answer Yes.
		if (cdCutoff < wfCutoff * 4) {
			String msg = "Charge density cutoff energy is too small compare with wavefunction cutoff energy. Save or not?";
			int iExitOption = JOptionPane.showConfirmDialog(getContentPane(), msg, "Cutoff energy checking",
					JOptionPane.YES_NO_OPTION);
			if (iExitOption == JOptionPane.YES_OPTION) {
				return true;
			} else {
				return false;
			}
		}
		return true;
	}
	

	/**
	 * Checks the tabs in a fixed order and throws at the first failure, after recording the
	 * section in sReadingTab and a code in iError. The two custom exceptions show their own
	 * message as they are built. Later sections sit inside the time-step branch, so they run only
	 * when every earlier check has passed.
	 */
	private void saveSettings(File inputFile, File fileNamesFile) throws Exception {
		// Ends any cell edit still open, so getValueAt returns what the user typed.
		if (jTableElementList.isEditing()) jTableElementList.getCellEditor().stopCellEditing();
		if (jTableCellVector.isEditing()) jTableCellVector.getCellEditor().stopCellEditing();
		// Runs before any validation, so old .data, .pp and output files are removed even if a
		// check below fails.
		removeGarbageFiles(phaseDataDir);
	
		
		// One row per atom with the atom table's eight columns.
		String[][] sAtomList = new String[phaseData.getAtomSum()][8];
		
		int iAtomKind = phaseData.getAtomKind();
		usingPotentialFileNames = new String[iAtomKind];
		// Check for potential file names
		for (int i = 0; i < iAtomKind; i++) {
			boolean ok = true;
			if (jTableElementList.getValueAt(i, 6) != null){
				usingPotentialFileNames[i] = jTableElementList.getValueAt(i, 6).toString().trim();
				if (usingPotentialFileNames[i].equalsIgnoreCase("Not Found") || usingPotentialFileNames[i].length() == 0) {
					ok = false;
				}
			}else{
				ok = false;
			}
			if (!ok) {
				String atomName = jTableElementList.getValueAt(i, 1).toString();
				throw new Exception("Potential file does not exist for '" + atomName + "'.");
			}
		}
		
		//CellType tab		
		
		sReadingTab = "UnitCellType";
		if(jRadioButtonBravais.isSelected()){
			dStr.setUnitCellType("Bravais");
		}
		if(jRadioButtonPrimitive.isSelected()){
			dStr.setUnitCellType("Primitive");				
		}
		
		//CellLength_Unit tab
		
		if(dStr.getUnitCellType().trim().equalsIgnoreCase("Bravais") && dStr.getSelectBravais()){
			double a = -1.0;
			double b = -1.0;
			double c = -1.0;
			double alpha = -1.0;
			double beta = -1.0;
			double gamma = -1.0;
			
			sReadingTab = "ACell";
			String str = jTextFieldAcell.getText().trim();
			// Each field follows the same pattern: empty text gives the odd code, text that is not
			// all single-byte gives the even code, and anything else is parsed. Text such as "abc"
			// makes parseDouble throw, and the OK handler reports that exception.
			if (str.length() == 0) {				
				iError = 101;
				throw new NoValueException("Unit ACell");
			} else {
				if (!halfSizeChar(str)) {
					iError = 100;
					throw new HalfSizeCharException("Unit ACell");
				} else {
					a = Double.parseDouble(str);
					phaseData.setdX(a);
				}
			}
			sReadingTab = "BCell";
			str = jTextFieldBcell.getText().trim();
			if (str.length() == 0) {				
				iError = 103;
				throw new NoValueException("Unit BCell");
			} else {
				if (!halfSizeChar(str)) {
					iError = 102;
					throw new HalfSizeCharException("Unit BCell");
				} else {
					b = Double.parseDouble(str);
					phaseData.setdY(b);
				}
			}
			sReadingTab = "CCell";
			str = jTextFieldCcell.getText().trim();
			if (str.length() == 0) {				
				iError = 105;
				throw new NoValueException("Unit CCell");
			} else {
				if (!halfSizeChar(str)) {
					iError = 104;
					throw new HalfSizeCharException("Unit CCell");
				} else {
					c = Double.parseDouble(str);
					phaseData.setdZ(c);
				}
			}
			sReadingTab = "Alpha";
			str = jTextFieldAlpha.getText().trim();
			if (str.length() == 0) {				
				iError = 107;
				throw new NoValueException("Unit Alpha");
			} else {				
				if (!halfSizeChar(str)) {
					iError = 106;
					throw new HalfSizeCharException("Unit Alpha");
				} else {
					alpha = Double.parseDouble(str);
					phaseData.setAlpha(alpha);
				}
			}
			sReadingTab = "Beta";
			str = jTextFieldBeta.getText().trim();
			if (str.length() == 0) {				
				iError = 109;
				throw new NoValueException("Unit Beta");
			} else {
				if (!halfSizeChar(str)) {
					iError = 108;
					throw new HalfSizeCharException("Unit Beta");
				} else {
					beta = Double.parseDouble(str);
					phaseData.setBeta(beta);
				}
			}
			sReadingTab = "Gamma";
			str = jTextFieldGamma.getText().trim();
			if (str.length() == 0) {				
				iError = 111;
				throw new NoValueException("Unit Gamma");
			} else {
				if (!halfSizeChar(str)) {
					iError = 110;
					throw new HalfSizeCharException("Unit Gamma");
				} else {
					gamma = Double.parseDouble(str);
					phaseData.setGamma(gamma);
				}
			}

		}else{
			
			double[] sA = new double[3];
			double[] sB = new double[3];
			double[] sC = new double[3];		
			
			// Rows 0, 1 and 2 hold vectors a, b and c, and table column i fills component i - 1.
			// The whole array is stored after each component is read.
			for(int i= 1;i<4;i++){
				sReadingTab = "a_Vector";
				if (jTableCellVector.getValueAt(0,i).toString().trim().length() == 0) {					
					iError = 113;
					throw new NoValueException("a_Vector");
				} else {
					if (!halfSizeChar(jTableCellVector.getValueAt(0,i).toString().trim())) {
						iError = 112;
						throw new HalfSizeCharException("a_Vector");
					} else {
						
						if(halfSizeChar(jTableCellVector.getValueAt(0,i).toString().trim())){
						sA[i-1] = Double.parseDouble(jTableCellVector.getValueAt(0,i).toString().trim()); 
						phaseData.setAVec(sA);
						}
					}
				}
	
				sReadingTab = "b_Vector";
				if (jTableCellVector.getValueAt(1,i).toString().trim().length() == 0) {
					iError = 115;
					throw new NoValueException("b_Vector");
				} else {
					if (!halfSizeChar(jTableCellVector.getValueAt(1,i).toString().trim())) {
						iError = 114;
						throw new HalfSizeCharException("b_Vector");
					} else {
						
						
						if(halfSizeChar(jTableCellVector.getValueAt(1,i).toString().trim())){
							sB[i-1] = Double.parseDouble(jTableCellVector.getValueAt(1,i).toString().trim());
							phaseData.setBVec(sB);
							}
						
						
						}
				}
				
				sReadingTab = "c_Vector";
				if (jTableCellVector.getValueAt(2,i).toString().trim().length() == 0) {					
					iError = 117;
					throw new NoValueException("c_Vector");
				} else {
					if (!halfSizeChar(jTableCellVector.getValueAt(2,i).toString().trim())) {
						iError = 116;
						throw new HalfSizeCharException("c_Vector");
					} else {
						
						if(halfSizeChar(jTableCellVector.getValueAt(2,i).toString().trim())){
							sC[i-1] = Double.parseDouble(jTableCellVector.getValueAt(2,i).toString().trim());
							phaseData.setCVec(sC);
							}
											
					}
				}
				
			}
		}

		// Symmetry tab

		if (jRadioButtonAutomatic.isSelected()) {
			dStr.setSymmetryMethod("automatic");
		}

		if (jRadioButtonManual.isSelected()) {
			dStr.setSymmetryMethod("manual");
		}

		if (jRadioButtonPararellSpin.isSelected()) {
			dStr.setMagneticState("para");
		}

		if (jRadioButtonAntiFerro.isSelected()) {
			dStr.setMagneticState("antiferro");
		}

		if (jRadioButtonFerro.isSelected()) {
			dStr.setMagneticState("ferro");
		}
		
		if(jComboBoxCoodinateSym.getSelectedItem()!=null){
			dStr.setCoordinateSys(jComboBoxCoodinateSym.getSelectedItem().toString());
		}
		
		if(jComboBoxUnit1.getSelectedItem()!=null){
			dStr.setCellLengthUnit(jComboBoxUnit1.getSelectedItem().toString());
		}
			

		// Accuracy tab
		sReadingTab = "Accuracy";
		sReadingTab = "Accuracy / CutOff Energy/Wave Function";
			// The wave-function cutoff must be greater than zero; zero or a negative value throws
			// an exception with no message.
			if (jTextFieldWaveFunction.getText().trim().length() == 0) {
				iError = 201;
				throw new NoValueException("CutOff Energy/Wave Function");
			} else {
				if (jTextFieldWaveFunction.getText().trim().length() > 0) {
					if(!halfSizeChar(jTextFieldWaveFunction.getText().trim())){						
						iError = 200;
						throw new HalfSizeCharException("CutOff Energy/WaveFunction");						
					}else{					
						if(halfSizeChar(jTextFieldWaveFunction.getText().trim())){
							
							double d = Double.parseDouble(jTextFieldWaveFunction.getText().trim());
							if(d>0){
								//Input TextField
								dAcr.setCutoffWf(d);
								dAcr.setCutoffWfUnit(jComboBoxWaveFunctionUnit.getSelectedItem().toString());							
							}else{
								throw new Exception();
							}
						}
					}
				}
			}

		sReadingTab = "Accuracy / CutOff Energy/Charge Density";

			if (jTextFieldChargeDensity.getText().trim().length() == 0) {
				iError = 203;
				throw new NoValueException("CutOff Energy/Charge Density");
			} else {
				if (jTextFieldChargeDensity.getText().trim().length() > 0) {
					if(!halfSizeChar(jTextFieldChargeDensity.getText().trim())){
						iError = 202;
						throw new HalfSizeCharException("CutOff Energy/ChargeDensity");
					}else{					
						if(halfSizeChar(jTextFieldChargeDensity.getText().trim())){
							
							double d = Double.parseDouble(jTextFieldChargeDensity.getText().trim());
							if(d>0){
								//Input TextField
								dAcr.setCutoffCd(Double.parseDouble(jTextFieldChargeDensity.getText().trim()));
								dAcr.setCutoffCdUnit(jComboBoxChargeDensityUnit.getSelectedItem().toString());
							}else{
								throw new Exception();
							}
							
						}
					}
				}
			}

		// Checked only after both cutoffs are stored; declining the prompt aborts the save.
		boolean validCutoff = validateCutoff(dAcr.getCutoffWf(), dAcr.getCutoffCd());
			if(!validCutoff){
				throw new Exception("Invalid cutoff energy for wavefunction and charge density.");
			}
		
		sReadingTab = "Accuracy / Num Band";
		if (jTextFieldNumBand.getText().trim().length() == 0) {			
			iError = 205;
			throw new NoValueException("Num Band");
		} else {
			if (jTextFieldNumBand.getText().trim().length() > 0) {
				if(!halfSizeChar(jTextFieldNumBand.getText().trim())){
					iError = 204;
					throw new HalfSizeCharException("Num Band");
				}else{
					// Use at least the number of bands computed from the potential files
					int ptentialBandNum = Integer.parseInt(jTextFieldNumBand.getText().trim());
					int myBandNum = getNumBands(usingPotentialFileNames);
					// The typed count is raised to the potential-derived minimum: typing 8 when
					// the files need 12 stores 12.
					if (ptentialBandNum < myBandNum) {
						dAcr.setNumBand(myBandNum);
					} else {
						dAcr.setNumBand(ptentialBandNum);
					}
				}
			}
		}
		dAcr.setXctype(jComboBoxExchangeCorrectionEnergy.getSelectedItem().toString());
		dAcr.setKsamplingMethod(jComboBoxSamplingMethod.getSelectedItem().toString());
		sReadingTab = "Accuracy / Calculation Error";
		// These convergence fields exist only in scf and ev mode, because getJPanelAccuracy builds
		// the Judge Convergence panel only there. In other modes they stay null and these checks
		// are skipped.
		if (jTextFieldDeltaTotalEnergy != null) {
			if (jTextFieldDeltaTotalEnergy.getText().trim().length() == 0) {
				iError = 208;				
				throw new NoValueException("Calculation Error");
			} else {
				if(!halfSizeChar(jTextFieldDeltaTotalEnergy.getText().trim())){
					iError = 207;			
					throw new HalfSizeCharException("DeltaTotalEnergy");
				}else{
					//Input TextField
					dAcr.setDeltaTotalEnergy(Double.parseDouble(jTextFieldDeltaTotalEnergy.getText().trim()));
					dAcr.setDeltaTotalEnergyUnit(jComboBoxDeltaTotalEnergyUnit.getSelectedItem().toString());
				}
			}
		}

		sReadingTab = "Accuracy / Succession";
		if (jTextFieldSuccession != null) {
			if (jTextFieldSuccession.getText().trim().length() == 0) {
				iError = 210;
				throw new NoValueException("Accuracy / Succession");
			} else {
				if (!halfSizeChar(jTextFieldSuccession.getText().trim())) {
					iError = 209;
					throw new HalfSizeCharException("Accuracy / Succession");
				} else {
					//Input TextField
					dAcr.setSuccession(Integer.parseInt(jTextFieldSuccession.getText().trim()));
				}
			}
		}

		sReadingTab = "Accuracy / Force";
		if (jTextFieldMaxForce != null) {
			if (jTextFieldMaxForce.getText().trim().length() == 0) {
				iError = 212;
				throw new NoValueException("Force");
			} else {
				if (!halfSizeChar(jTextFieldMaxForce.getText().trim())) {
					iError = 211;
					throw new HalfSizeCharException("Force");
				} else {
					//Input TextField
					dAcr.setMaxForce(Double.parseDouble(jTextFieldMaxForce.getText().trim()));
					dAcr.setMaxForceUnit(jComboBoxMaxForceUnit.getSelectedItem().toString());
				}
			}
		}

		// Charge Mixing tab
		sReadingTab = "ChargeMixing";
		// The row count is reset first, so an unticked box saves no mixing rows.
		dChr.setChargeRow(0); // Default.
		if (jCheckBoxChargeMixing != null) {
			if (jCheckBoxChargeMixing.isSelected()) {				
					dChr.setChargeRow(jTableChargeMixing.getRowCount());
					if (dChr.getChargeRow() > 0) {
						// Ten cells per row are copied; the eleventh slot of each row stays null.
						String[][] sMixingMethos = new String[dChr.getChargeRow()][11];
						for (int i = 0; i < dChr.getChargeRow(); i++) {
							for (int j = 0; j < 10; j++) {
								sMixingMethos[i][j] = jTableChargeMixing.getValueAt(i, j).toString();
							}
						}
						dChr.setMixingMethod(sMixingMethos);
					}
				
					sReadingTab = "ChargeMixing / PretreatmentVariable_a";
					String str = jTextFieldPretreatmentVariable_a.getText().trim();
					if (str.length() == 0) {
						iError = 304;
						throw new NoValueException("PretreatmentVariable_a");
					} else {
						if (!halfSizeChar(str)) {
							iError = 303;
							throw new HalfSizeCharException("PretreatmentVariable_a");
						} else {
							//Input TextField
							double d = Double.parseDouble(str);
							// amix may be zero but not negative.
							if (d >= 0.0) {
								dChr.setAmix(Double.parseDouble(jTextFieldPretreatmentVariable_a.getText().trim()));
							} else {
								iError = 303;
								throw new Exception();
							}
						}
					}

					sReadingTab = "ChargeMixing / PretreatmentVariable_b";
					if (jTextFieldPretreatmentVariable_b.getText().trim().length() == 0) {						
						iError = 306;
						throw new NoValueException("PretreatmentVariable_b");
					} else {
						if (jTextFieldPretreatmentVariable_b.getText().trim().length() > 0) {
							if(!halfSizeChar(jTextFieldPretreatmentVariable_b.getText().trim())){
								iError = 305;
								throw new HalfSizeCharException("PretreatmentVariable_b");
							}else{
								if(halfSizeChar(jTextFieldPretreatmentVariable_b.getText().trim())){
									//Input TextField
									dChr.setBmix(Double.parseDouble(jTextFieldPretreatmentVariable_b.getText().trim()));
								}
							}
						}
					}

				}
			}

		

		// WaveFunction tab
		sReadingTab = "Wavefunction";
		// As with charge mixing, an unticked box saves zero solver rows.
		dWav.setWaveFunctionRow(0); // Default
		if (jCheckBoxWaveFunction.isSelected()) {
				dWav.setWaveFunctionRow(jTableWaveFunction.getRowCount());
				if (dWav.getWaveFunctionRow() > 0) {
					String[][] sSolvers = new String[dWav.getWaveFunctionRow()][10];
					for (int i = 0; i < dWav.getWaveFunctionRow(); i++) {
						for (int j = 0; j < 10; j++) {
							sSolvers[i][j] = jTableWaveFunction.getValueAt(i, j).toString();
						}
					}
					dWav.setSolvers(sSolvers);
				}
		}

		// Molecular Dynamics tab

		if (jCheckBoxTemperatureControl.isSelected()) {
		}

		if (!jCheckBoxTemperatureControl.isSelected()) {
		}

		sReadingTab = "Wavefunction /Time-Step Width at Updating Atomic Coordinates";
		String str = jTextFieldTimeStepWidth.getText().trim();
		if (str.length() == 0) {
			iError = 600;
			throw new NoValueException("Time-Step Width at Updating Atomic Coordinates.");
		} else {
			if (!halfSizeChar(str)) {
				iError = 601;
				throw new HalfSizeCharException("Time-Step Width at Updating Atomic Coordinates.");
			} else {
				
				double d = Double.parseDouble(str);
				// The time step must be positive. Every remaining section, up to writing the
				// files, is nested inside this branch.
				if (0.0 < d) {
					dEvo.setDt(d);
					dEvo.setDtUnit(jComboBoxTimeStepWidthUnit.getSelectedItem().toString());
					if (jCheckBoxTheStressCalculation.isSelected()) {
						dEvo.setSwStress(true);
					}
					if (!jCheckBoxTheStressCalculation.isSelected()) {
						dEvo.setSwStress(false);
					}

					sReadingTab = "Control";

					sReadingTab = "Control / Maximum CPU time";
					str = jTextFieldMaxCPUTime.getText().trim();
					if (str.length() == 0) {
						iError = 601;
						throw new NoValueException("Maximum CPU time");
					} else {
						if (!halfSizeChar(str)) {
							iError = 600;
							throw new HalfSizeCharException("Maximum CPU time");
						} else {
							double d1 = Double.parseDouble(str);
							// Zero CPU time is accepted; only negative values are rejected.
							if (0.0 <= d1) {
								dCon.setCpumax(d1);
								dCon.setCpumaxUnit(jComboBoxMaxCPUTimeUnit.getSelectedItem().toString());

							} else {
								throw new Exception();
							}

						}
					}

					sReadingTab = "Control / Maximum Iteration Count";
					str = jTextFieldMaxIterCount.getText().trim();
					if (str.length() == 0) {
						iError = 603;
						throw new NoValueException("Maximum Iteration Count");
					} else {
						if (!halfSizeChar(str)) {
							iError = 602;
							throw new HalfSizeCharException("Maximum Iteration Count");
						} else {
							int i = Integer.parseInt(str);
							if (0 < i) {
								dCon.setMaxIteration(i);
								// The combo index minus one is the condition, so index 0
								// (automatic) is -1 and index 4 is 3.
								int condition = jComboBoxCondion.getSelectedIndex() - 1;
								dCon.setCondition(condition);

								if (iodir != null && iodir.exists()) {
									// For a fresh start or a fixed charge (0 or 2), files in the
									// .io directory whose lower-cased names end with the mode,
									// with or without ".dat", are deleted. In scf mode both
									// "zaj_scf.dat" and a name ending in "scf" go.
									if (condition == 0 || condition == 2) {
										// Not a continuation: delete the files saved
										// earlier for this computation mode
										File[] files = iodir.listFiles();
										for (int i1 = 0; i1 < files.length; i1++) {
											String fname = files[i1].getName().toLowerCase();
											if (fname.endsWith(computationMode + ".dat") || fname.endsWith(computationMode)) {
												files[i1].delete();
											}
										}
									}
								}

								// PostProcessing tab
								if (jCheckBoxDensityOfState.isSelected()) {
									dPos.setSwDos(true);
									dPos.setSwDosMethod(jComboBoxCalculationMethod.getSelectedItem().toString());
									sReadingTab = "PostProcessing";
									str = jTextFieldEnergyAccuracy.getText().trim();
									if (str.length() == 0) {

										iError = 701;
										throw new NoValueException("Energy Accuracy");
									} else {
										if (!halfSizeChar(str)) {
											iError = 700;
											throw new HalfSizeCharException("Energy Accuracy");
										} else {
											//Input TextField
											dPos.setDeltaEdos(Double.parseDouble(str));
											dPos.setDeltaEdosUnit(jComboBoxEnergyAccuracyUnit.getSelectedItem().toString());
										}
									}
								}

								if (!jCheckBoxDensityOfState.isSelected()) {
									dPos.setSwDos(false);
								}

								// A blank title stores no title and clears the title flag; any
								// other text is stored and sets the flag.
								if (jCheckBoxCharge.isSelected()) {
									dPos.setChargeSwChargeRspace(true);
									dPos.setsChargeSwChargeRspace("on");
									dPos.setChrgeFileType(jComboBoxFileType.getSelectedItem().toString());

									if (jTextFieldTitle.getText().trim().length() > 0) {
										dPos.setTitile(jTextFieldTitle.getText().trim());
										dPos.setbTitle(true);
									}
									if (jTextFieldTitle.getText().trim().length() == 0) {

										dPos.setbTitle(false);
									}
								}

								if (!jCheckBoxCharge.isSelected()) {
									dPos.setChargeSwChargeRspace(false);
									dPos.setsChargeSwChargeRspace("off");
								}

								//Output
								if(jCheckBoxPulayChargeMixing.isSelected()){
									dOut.setPulay(1);
								}
								if(!jCheckBoxPulayChargeMixing.isSelected()){
									dOut.setPulay(0);
								}
								if(jCheckBoxTiming.isSelected()){
									dOut.setTiming(1);
								}
								if(!jCheckBoxTiming.isSelected()){
									dOut.setTiming(0);
								}
								if(jCheckBoxSolver.isSelected()){
									dOut.setSolver(1);
								}
								if(!jCheckBoxSolver.isSelected()){
									dOut.setSolver(0);
								}
								// This check box drives the evdff output flag.
								if(jCheckBoxEigenenergyDifference.isSelected()){
									dOut.setEvdff(1);
								
								}
								if(!jCheckBoxEigenenergyDifference.isSelected()){
									dOut.setEvdff(0);
									
								}
								if(jCheckBoxRMM.isSelected()){
									dOut.setRmm(1);
								}
								if(!jCheckBoxRMM.isSelected()){
									dOut.setRmm(0);
								}
								if(jCheckBoxNonlocalPotential.isSelected()){
									dOut.setSnl(1);
								}
								if(!jCheckBoxNonlocalPotential.isSelected()){
									dOut.setSnl(0);
								}
								if(jCheckBoxGDIISMethod.isSelected()){
									dOut.setGdiis(1);
								}
								if(!jCheckBoxGDIISMethod.isSelected()){
									dOut.setGdiis(0);
								}
								
								if(jCheckBoxEigenvalue.isSelected()){
									dOut.setEigenvalue(1);
								}
								if(!jCheckBoxEigenvalue.isSelected()){
									dOut.setEigenvalue(0);
								}
								if(jCheckBoxSPaceGroup.isSelected()){
									dOut.setSpg(1);
								}
								if(!jCheckBoxSPaceGroup.isSelected()){
									dOut.setSpg(0);
								}
								if(jCheckBoxKpoint.isSelected()){
									dOut.setKp(1);
								}
								if(!jCheckBoxKpoint.isSelected()){
									dOut.setKp(0);
								}
								if(jCheckBoxDiagonalMatrix.isSelected()){
									dOut.setMatdiagon(1);
								}
								if(!jCheckBoxDiagonalMatrix.isSelected()){
									dOut.setMatdiagon(0);
								}
								if(jCheckBoxLocalPotential.isSelected()){
									dOut.setVlhxcq(1);
								}
								if(!jCheckBoxLocalPotential.isSelected()){
									dOut.setVlhxcq(0);
								}
								// The electron density check box drives the total charge flag.
								if(jCheckBoxElectronDensity.isSelected()){
									dOut.setTotalcharge(1);
								}
								if(!jCheckBoxElectronDensity.isSelected()){
									dOut.setTotalcharge(0);
								}
								if(jCheckBoxSubmatrix.isSelected()){
									dOut.setSubmat(1);
								}
								if(!jCheckBoxSubmatrix.isSelected()){
									dOut.setSubmat(0);
								}
								if(jCheckBoxStructureFactor.isSelected()){
									dOut.setStrcfctr(1);
								}
								if(!jCheckBoxStructureFactor.isSelected()){
									dOut.setStrcfctr(0);
								}
								if(jCheckBoxParallel.isSelected()){
									dOut.setParallel(1);
								}
								if(!jCheckBoxParallel.isSelected()){
									dOut.setParallel(0);
								}
								if(jCheckBoxFINP.isSelected()){
									dOut.setInputFile(1);

								}
								if(!jCheckBoxFINP.isSelected()){
									dOut.setInputFile(0);
								}
								if(jCheckBoxParallelDebug.isSelected()){
									dOut.setParallelDebug(1);
								}
								if(!jCheckBoxParallelDebug.isSelected()){
									dOut.setParallelDebug(0);
								}
								if(jCheckBoxJobStatus.isSelected()){
									dOut.setJobstatus(1);
								}
								if(!jCheckBoxJobStatus.isSelected()){
									dOut.setJobstatus(0);	
								}
								

								sReadingTab = "ekcal";
								sReadingTab = "ekcal / Num extra bands";
								// The ekcal fields are checked in every mode, even when the ekcal
								// tab is not shown; the three counts must be greater than zero.
								if (jTextFieldNumExtraBands.getText().trim().length() == 0) {
									throw new NoValueException("Num extra bands");
								} else if (jTextFieldNumExtraBands.getText().trim().length() > 0) {
									int i1 = Integer.parseInt(jTextFieldNumExtraBands.getText().trim());
									if (0 < i1) {
										dAcr.setNumExtraBands(i1);
									} else {
										throw new Exception();
									}
								}

								sReadingTab = "ekcal / Number of Maximum Update Iteration";
								if (jTextFieldNumMaxIte.getText().trim().length() == 0) {
									throw new NoValueException("Number of Maximum Update Iteration");
								} else if (jTextFieldNumMaxIte.getText().trim().length() > 0) {
									int i1 = Integer.parseInt(jTextFieldNumMaxIte.getText().trim());
									if (0 < i1) {
										dAcr.setNumMaxIteration(i1);
									} else {
										throw new Exception();
									}
								}

								sReadingTab = "ekcal / Eigenvalue allowable error";
								if (jTextFieldSwEval.getText().trim().length() == 0) {
									throw new NoValueException("Eigenvalue allowable error");
								} else if (jTextFieldSwEval.getText().trim().length() > 0) {
									//Input TextField
									dAcr.setDeltaEigenvalue(Double.parseDouble(jTextFieldSwEval.getText().trim()));
									dAcr.setDeltaEigenvalueUnit(jComboBoxSwEvalUnit.getSelectedItem().toString());
								}

								sReadingTab = "ekcal/Succession";
								if (jTextFieldEkSuccession.getText().trim().length() == 0) {
									throw new NoValueException("ekcal/Succession");
								} else if (jTextFieldEkSuccession.getText().trim().length() > 0) {
									int i1 = Integer.parseInt(jTextFieldEkSuccession.getText().trim());
									if (0 < i1) {
										dAcr.setEkSuccession(i1);
									} else {
										throw new Exception();
									}
								}

								// Structure tab
								// AtomList tab													
								
								sReadingTab = "AtomList";
								// Only the first getAtomSum rows are read. "yes" and "no" cells
								// become "1" and "0", and the whole array is handed to dStr after
								// each cell.
								if (jTableAtomList.getRowCount() > 0) {

									for (int i1 = 0; i1 < phaseData.getAtomSum(); i1++) {
										for (int j = 0; j < 8; j++) {
											sAtomList[i1][j] = jTableAtomList.getValueAt(i1, j).toString();	
											if(sAtomList[i1][j].equals("yes")){
												sAtomList[i1][j] = "1";
											}else if(sAtomList[i1][j].equals("no")){
												sAtomList[i1][j] = "0";
											}									
											
											dStr.setAtomList(sAtomList);
										}
										
									}
								}

								// ElementList Tab
								sReadingTab = "ElementList";
								// Element columns 1 to 4 fill slots 0 to 3 of each row; slots 4 to
								// 6 stay null.
								dStr.setElementRow(jTableElementList.getRowCount());
								String[][] sElement = new String[dStr.getElementRow()][7];
								if (jTableElementList.getRowCount() > 0) {
									for (int i1 = 0; i1 < dStr.getElementRow(); i1++) {

										sElement[i1][0] = jTableElementList.getValueAt(i1, 1).toString();
										sElement[i1][1] = jTableElementList.getValueAt(i1, 2).toString();
										sElement[i1][2] = jTableElementList.getValueAt(i1, 3).toString();
										sElement[i1][3] = jTableElementList.getValueAt(i1, 4).toString();

										dStr.setElementList(sElement);

									}
								}

								// SaveNfinp
								removeGarbageFiles(phaseDataDir);
								// All eight models and phaseData go to SaveNfinp, which is given
								// the mode's input file to save.
								saveNfinp = new SaveNfinp(dStr, dAcr, dChr, dWav, dEvo, dCon, dPos, dOut, phaseData);
								saveNfinp.save(inputFile);

								// The file-names file lists the potential names chosen in the
								// element table, one per kind.
								makeFileNamesFile(fileNamesFile, iAtomKind, usingPotentialFileNames);

								// ev runs handle earlier ev results and write the volume-ratio
								// list. Other modes copy continuation files for conditions -1, 1
								// and 3, or delete old output otherwise.
								if (computationMode.equalsIgnoreCase("ev")) {
									checkPreviousCalculation();
									saveEvVolumeRatio();
								} else {
									if (dCon.getCondition() == -1 || dCon.getCondition() == 1 || dCon.getCondition() == 3) {
										copyFilesForContinuation(computationMode, iodir, phaseDataDir);
									}else{
										removeFilesForContinuation(computationMode, iodir);
									}
									// Conditions 2 and 3 need the chosen charge file copied in as
									// nfchgt_<mode>.dat.
									if (dCon.getCondition() == 2 || dCon.getCondition() == 3) {
										// fixed charge
										File toDir = phaseDataDir;
										File toFile = new File(toDir, "nfchgt_" + computationMode + ".dat");
										FileUtils.copyFile(fixedChargeFile, toFile);
									}
								}

							} else {
								throw new Exception();
							}
						}
					}
				} else {
					throw new Exception();
				}
			}
		}
	}

	private void removeGarbageFiles(File dir)throws Exception{
		for(File f: dir.listFiles()){
			// Removes names ending in .data or .pp and names starting with "output"; potential
			// copies with a .pp extension are cleared here before copyPotentialParameterFiles
			// copies the current ones.
			if(f.getName().endsWith(".data")||f.getName().endsWith(".pp")||f.getName().startsWith("output")){
				f.delete();
			}
		}
	}

	private void copyFilesForContinuation(String computationMode, File iodir, File todir) throws Exception{
		// A missing .io directory means there is nothing to continue from.
		if(iodir.exists()==false)return;

		File[] files=iodir.listFiles();

		for(int i=0;i<files.length;i++){
			File file=files[i];
			// Copies output files whose names end with the mode, and any file ending in
			// <mode>.dat, into the working directory; for dos this includes "nfchgt_dos.dat".
			if(file.getName().startsWith("output")&&file.getName().endsWith(computationMode)){
				FileUtils.copyFileToDirectory(file, todir);
			} else if(file.getName().endsWith(computationMode+".dat")){
				FileUtils.copyFileToDirectory(file, todir);
			}
		}

	}

	private void removeFilesForContinuation(String computationMode, File iodir)throws Exception{
		if(iodir.exists()==false)return;
		for(File f: iodir.listFiles()){
			// Deletes only output files that end with the mode; .dat files are kept.
			if(f.getName().startsWith("output")&&f.getName().endsWith(computationMode)){
				f.delete();
			}
		}
	}

	private void checkPreviousCalculation()throws Exception{
		if(iodir.exists()==false||phaseDataDir.exists()==false)return;
		File evFile=new File(iodir, "ev_plots.dat");
		File volumeratio=new File(phaseDataDir, "volumeratio_ev.dat");
		File evFilePres=new File(iodir, "ev_plots_pres.dat");
		// Acts only when both an earlier ev_plots.dat and volumeratio_ev.dat exist. Yes appends
		// their pairs to ev_plots_pres.dat, No deletes that file, and both originals are deleted
		// either way.
		if(evFile.exists()&&volumeratio.exists()){
			int selectedval=JOptionPane.showConfirmDialog(null, 
					"There are previous ev calculation results. Preserve them?",
					"Previous Calculation Rusults",JOptionPane.YES_NO_OPTION);
			if(selectedval==JOptionPane.YES_OPTION){
				makeEvPresFile(evFile, volumeratio, evFilePres);
			} else if(evFilePres.exists()){
				evFilePres.delete();
			}
			evFile.delete();
			volumeratio.delete();
		}
	}

	private void makeEvPresFile(File evFile, File vOlFile, File outputFile)throws Exception{
		BufferedWriter writer=null;
		BufferedReader readerEv=null;
		BufferedReader readerVol=null;
		ArrayList<String> evData=new ArrayList<String>();
		ArrayList<String> volData=new ArrayList<String>();

		try{
			//read ev data
			readerEv=new BufferedReader(new InputStreamReader(new FileInputStream(evFile)));
			ArrayList<String> lines=new ArrayList<String>();
			String line=null;
			boolean blnStart=true;
			int nPos=-1;

			// Each line starting with "iter" opens a block, and the last non-empty line of each
			// block is kept: the first data line is added and later ones overwrite it. The file is
			// expected to start with an "iter" line.
			while((line=readerEv.readLine())!=null){
				line=line.trim();
				if(line.length()==0)continue;
				if(line.startsWith("iter")){
					nPos++;
					blnStart=true;
				} else if(blnStart){
					lines.add(line);
					blnStart=false;
				} else {
					lines.set(nPos, line);
				}
			}

			// The third whitespace-separated token of each kept line is taken; "3 0.95 -7.89"
			// yields "-7.89".
			for(int i=0;i<lines.size();i++){
				StringTokenizer st=new StringTokenizer(lines.get(i));
				st.nextToken();
				st.nextToken();
				evData.add(st.nextToken());
			}

			//read volume data
			readerVol=new BufferedReader(new InputStreamReader(new FileInputStream(vOlFile)));
			// The second token of each non-empty line is taken, so " volume_ratio 0.95" yields
			// "0.95".
			while((line=readerVol.readLine())!=null){
				line=line.trim();
				if(line.length()>0){
					StringTokenizer st=new StringTokenizer(line);
					st.nextToken();
					volData.add(st.nextToken());
				}
			}

			//write to output file
			if(evData.size()==volData.size()){
				writer=new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputFile, true)));
				for(int i=0;i<evData.size();i++){
					writer.write(volData.get(i)+" "+evData.get(i));
					writer.newLine();
				}
				writer.close();
			}

		} finally{
			if(writer!=null){try{writer.close();} catch(Exception ex){}}
			if(readerEv!=null){try{readerEv.close();} catch(Exception ex){}}
			if(readerVol!=null){try{readerVol.close();} catch(Exception ex){}}
		}
	}

	private void appendFile(File file1, File file2)throws Exception{
		BufferedWriter writer=null;
		BufferedReader reader=null;
		try{
			// The target is opened in append mode, and every copied line ends with the platform
			// line separator.
			writer=new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file2, true)));
			reader=new BufferedReader(new InputStreamReader(new FileInputStream(file1)));
			String line=null;
			while((line=reader.readLine())!=null){
				writer.write(line);
				writer.newLine();
			}
		} finally{
			if(writer!=null){try{writer.close();} catch(Exception ex){}}
			if(reader!=null){try{reader.close();} catch(Exception ex){}}
		}
	}

	/**
	 * copy a charge file to working directory
	 * @param todir
	 * @param iodir
	 * @return
	 */
	private boolean copyChargeFile(File todir, File iodir){
		// Asks for a charge file, starting in iodir, and copies it to nfchgt_<mode>.dat in todir.
		// It returns false when the user cancels or the copy fails.
		try{
			String 		sTitle	= "Fixed Charge File";
			int			iType	= JOptionPane.INFORMATION_MESSAGE;
			String 		sMsg 	= "Please select the charge file for fixed charge calculation.";
			JOptionPane.showMessageDialog(getContentPane(), sMsg, sTitle, iType);
			File file=getUserSelectedFile(iodir);
			if(file==null) return false;
			File 	toFile	=	new File(todir, "nfchgt_"+computationMode+".dat");
			FileUtils.copyFile(file, toFile);
			return true;
		}	catch(Exception ex){
			return false;
		}
	}

	private void saveEvVolumeRatio() throws Exception{
		BufferedWriter writer=null;
		try{
			File vrfile=new File(phaseDataDir, "volumeratio_ev.dat");
			writer=new BufferedWriter(new OutputStreamWriter(new FileOutputStream(vrfile)));
			// Steps from lowerVRatio up to upperVRatio plus a 0.001 tolerance. With 0.9, 1.1 and
			// 10 points the step is about 0.02222, which gives 0.9, 0.92222, and so on up to 1.1.
			double increment=(upperVRatio-lowerVRatio)/(numRuns-1);
			for(int i=0;!((upperVRatio+0.001)<(lowerVRatio+increment*i));i++){
				double ratio=lowerVRatio+increment*i;
				writer.write(" volume_ratio "+ratio);
				writer.newLine();
				double nextRatio=ratio+increment;
				// A ratio of 1.0 is added when a step jumps from below 0.99 to above 1.01. The
				// defaults step from 0.98889 to 1.01111, so 1.0 is inserted and the file gets
				// eleven lines.
				if(ratio<1d&&1d<nextRatio){//Adding volume ratio 1.0 when the steps skip over it
					if(ratio<0.99&&1.01<nextRatio){
						writer.write(" volume_ratio 1.0");
						writer.newLine();
					}
				}
			}
			writer.close();
		} finally {
			if(writer!=null)try{writer.close();}catch(Exception ex){}
		}
	}

	/**
	 * make the file-names file which is used in calculation
	 * @param file
	 */
	private void makeFileNamesFile(File file, int iAtomKind, String[] sPot){
		BufferedWriter bw=null;
		try{
			// Writes an &fnames ... &end block. F_POT(i) is numbered from 1 in element-kind order;
			// the other entries use fixed names ending in the mode, such as './zaj_scf.dat'. Write
			// errors are printed rather than thrown.
			bw=new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
			bw.write("&fnames");
			bw.newLine();
			bw.write(" F_INP    = './phase_input_"+computationMode+".dat'");// Name of the input file
			bw.newLine();
			for(int i=0; i<iAtomKind; i++){
				bw.write(" F_POT("+(i+1)+") = './"+sPot[i]+"'"); // Name of the pseudo-potential file
				bw.newLine();
			}
			bw.write(" F_KPOINT = './kpoint_"+computationMode+".dat'");// Name of the file containing k-points
			bw.newLine();
			bw.write(" F_CHGT   = './nfchgt_"+computationMode+".dat'"); // Name of the charge density file
			bw.newLine();
			bw.write(" F_DYNM   = './nfdynm_"+computationMode+".dat'");
			bw.newLine();
			bw.write(" F_ENF    = './nfefn_"+computationMode+".dat'");
			bw.newLine();
			bw.write(" F_ENERG  = './nfenergy_"+computationMode+".dat'"); // Name of the file containing energy
			bw.newLine();
			bw.write(" F_ZAJ    = './zaj_"+computationMode+".dat'");
			bw.newLine();
			bw.write(" F_CNST   = './cnst_"+computationMode+".dat'");
			bw.newLine();
			bw.write(" F_CNTN   = './continue_"+computationMode+".dat'");
			bw.newLine();
			bw.write(" F_CNTN_BIN = './continue_bin_"+computationMode+".dat'");
			bw.newLine();
			bw.write("&end");
			bw.newLine();
		} catch(Exception ex){
			ex.printStackTrace();
		} finally{
			try{if(bw!=null)bw.close();}catch(Exception ex){ex.printStackTrace();}
		}
	}

	/**
	 * 
	 * @param ppFileNames
	 * @return
	 */
	private int getNumBands(String[] ppFileNames){
		int iAtomKind=phaseData.getAtomKind();
		String[] elements=phaseData.getELEMENT();
		phaseData.getPotElement();
		int[] atomsInMol=phaseData.getAtomInMol();
		int numBands=0;
		// Adds atomsInMol * ival / 2 for each element kind. 2 atoms with ival 4 add 4, while 1
		// atom with ival 3 adds 1 because of integer division. Kinds with no collected potential
		// files add nothing.
		for(int i=0;i<iAtomKind;i++){
			ArrayList<File> files=ppfiles.get(elements[i].toLowerCase());
			if(files==null||files.size()==0)continue;
			String ppfileName=ppFileNames[i];
			File ppfile=files.get(0);
			// Uses the file whose name matches the chosen one, ignoring case, or the first
			// collected file when none matches.
			for(int j=0;j<files.size();j++){
				if(files.get(j).getName().equalsIgnoreCase(ppfileName)) ppfile=files.get(j);
			}
			if(ppfile.exists()){
				try{
					PotentialFileReader ppreader=new PotentialFileReader(ppfile);
					ppreader.read();
					numBands+=atomsInMol[i]*ppreader.getIval()/2;
				} catch(Exception ex){
					ex.printStackTrace();
					String 		sTitle	= "Band Check";
					int		iType 	= JOptionPane.ERROR_MESSAGE;
					JOptionPane.showMessageDialog(null, 
							"An error occored while reading '"+ppfile+"'.", sTitle, iType);
				}
			}
		}
		return numBands;
	}

	/**
	 * 
	 * @return
	 */
	private int getNumBands(){
		// Same sum as the overload above, but always reads the first collected file for each
		// element.
		int iAtomKind=phaseData.getAtomKind();
		String[] elements=phaseData.getELEMENT();
		phaseData.getPotElement();
		int[] atomsInMol=phaseData.getAtomInMol();
		int numBands=0;
		for(int i=0;i<iAtomKind;i++){
			ArrayList<File> files=ppfiles.get(elements[i].toLowerCase());
			if(files==null||files.size()==0)continue;
			File ppfile=files.get(0);
			if(ppfile.exists()){
				try{
					PotentialFileReader ppreader=new PotentialFileReader(ppfile);
					ppreader.read();
					numBands+=atomsInMol[i]*ppreader.getIval()/2;
				} catch(Exception ex){
					ex.printStackTrace();
					String 		sTitle	= "Band Check";
					int		iType 	= JOptionPane.ERROR_MESSAGE;
					JOptionPane.showMessageDialog(null, 
							"An error occored while reading '"+ppfile+"'.", sTitle, iType);
				}
			}
		}
		return numBands;
	}

	/**
	 * 
	 * @param toDir
	 * @throws Exception
	 */
	private void copyPotentialParameterFiles(File toDir) throws Exception{
		for(int i=0;i<usingPotentialFileNames.length;i++){
			String fname=usingPotentialFileNames[i];
			// The element is the text before the first underscore of the chosen name, looked up in
			// lower case.
			StringTokenizer st=new StringTokenizer(fname, "_");
			String atomName=st.nextToken();
			File ppFile=null;
			if(atomName!=null){
				ArrayList<File> files=ppfiles.get(atomName.toLowerCase());
				if(files!=null){
					for(int j=0;j<files.size();j++){
						ppFile=files.get(j);
						if(ppFile.getName().equalsIgnoreCase(fname)){
							FileUtils.copyFileToDirectory(ppFile, toDir);
							break;
						}
					}
				}
			}
			// ppFile becomes non-null as soon as the element has any collected file, so this
			// exception is raised only when ppfiles holds no files for that element.
			if(ppFile==null){
				throw new Exception("Pseudo-potential file '"+fname+"' does not exist.");
			}
		}
	}

	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			jPanel = new JPanel();
			// Absolute layout: the tabbed pane keeps its fixed 515 by 465 size at the panel's
			// origin.
			jPanel.setLayout(null);
			jPanel.setBorder(BorderFactory.createTitledBorder(null, "", TitledBorder.DEFAULT_JUSTIFICATION, 
					TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			jPanel.setSize(new Dimension(477, 520));
			jPanel.add(getJTabbedPane(), null);
		}
		return jPanel;
	}
	/**
	 * This method initializes jTabbedPane	
	 * 	
	 * @return javax.swing.JTabbedPane	
	 */
	private JTabbedPane getJTabbedPane() {
		if (jTabbedPane == null) {
			jTabbedPane = new JTabbedPane();
			jTabbedPane.setPreferredSize(new Dimension(515, 465));
			jTabbedPane.setSize(new Dimension(515, 465));
			// Tab order sets build order. Later tabs, like the ekcal check box, rely on fields
			// that earlier tabs already created.
			jTabbedPane.addTab("Structure", null, getJPanelStructure(), null);
			jTabbedPane.addTab("Accuracy", null, getJPanelAccuracy(), null);
			jTabbedPane.addTab("ChargeMixing", null, getJPanelChargeMix(), null);
			jTabbedPane.addTab("WavefunctionSolver", null, getJPanelWavefunctionA(), null);
			jTabbedPane.addTab("StructureEvolution", null, getJPanelStructureEvolution(), null);
			jTabbedPane.addTab("Control", null, getJPanelControls(), null);

			jTabbedPane.addTab("PostProcessing", null, getJPanelPostProcess(), null);

			jTabbedPane.addTab("Output", null, getJPanelOutput(), null);
			JPanel ekcalPanel=null;
			// The ekcal flag is set before the ekcal panel is built, so its fields start enabled
			// only in dos and band mode. The panel is built in every mode because saveSettings
			// reads its fields.
			if(computationMode.equalsIgnoreCase("dos")
					||computationMode.equalsIgnoreCase("band")){
				//set the ek convergence plot enabled
				dAcr.setBEkcalCheck(true);
				ekcalPanel=getJPanelEkcal();
				jTabbedPane.addTab("EkConvergence", null, ekcalPanel, null);
			} else {
				dAcr.setBEkcalCheck(false);
				ekcalPanel=getJPanelEkcal();
			}

			// The ev panel is created in every mode but added as a tab only in ev mode.
			evVolumePanel=new JPanel();
			evVolumePanel.setLayout(new BoxLayout(evVolumePanel, BoxLayout.Y_AXIS));
			if(computationMode.equalsIgnoreCase("ev")){
				jTabbedPane.addTab("ev",null, evVolumePanel, null);
			}

			jTabbedPane.addTab("Coords", null, getJPanelCoord(), null);

			jTabbedPane.addChangeListener(new ChangeListener(){
				// The ev tab is rebuilt each time it is selected, from the current lattice fields
				// or cell-vector table. Text that cannot be parsed shows an error dialog instead
				// of the panel.
				public void stateChanged(ChangeEvent arg0) {
					try{
						if(jTabbedPane.getSelectedComponent()==evVolumePanel){
							evVolumePanel.removeAll();
							if(jRadioButtonLattice.isSelected()){
								createLatticeVolumeRangePanel(evVolumePanel);
							} else {
								createVectorVolumeRangePanel(evVolumePanel);
							}
						} 
					} catch(Exception ex){
						ex.printStackTrace();
						String 		sTitle	= "EV Curve Settings";
						int		iType 	= JOptionPane.ERROR_MESSAGE;
						JOptionPane.showMessageDialog(null, ex.getMessage(), sTitle, iType);
					}
				}
			});
		}
		return jTabbedPane;
	}

	/**
	 * This method initializes jPanelStructure	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelStructure() {
		if (jPanelStructure == null) {
			jPanelStructure = new JPanel();
			// Stacks the cell section above the symmetry, coordinate and magnetic section.
			jPanelStructure.setLayout(new BoxLayout(jPanelStructure, BoxLayout.Y_AXIS));
			jPanelStructure.setPreferredSize(new Dimension(460, 300));
			jPanelStructure.add(getJPanelCell(), null);
			jPanelStructure.add(getJPanelStrA(), null);
		}
		return jPanelStructure;
	}
	/**
	 * This method initializes jPanelStrA	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelStrA() {
		if (jPanelStrA == null) {
			jPanelStrA = new JPanel();
			jPanelStrA.setLayout(new BoxLayout(jPanelStrA, BoxLayout.Y_AXIS));
			jPanelStrA.add(getJPanelSymmetryAndCoordinates(), null);
			jPanelStrA.add(getJPanelMagneticState(), null);
		}
		return jPanelStrA;
	}

	/**
	 * This method initializes jPanelUnitCellType	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelUnitCellType() {
		// Shares the jPanelUnitCellType field with getJPanelUnitCellType2, so whichever of the two
		// runs first builds the panel.
		if (jPanelUnitCellType == null) {
			jPanelUnitCellType = new JPanel();
			jPanelUnitCellType.add(getJRadioButtonPrimitive(), null);
			jPanelUnitCellType.add(getJRadioButtonBravais(), null);
			group=new ButtonGroup();
			group.add(jRadioButtonPrimitive);
			group.add(jRadioButtonBravais);
		}
		return jPanelUnitCellType;
	}
	/**
	 * This method initializes jPanelCrystalliteSymmetry	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelCrystalliteSymmetry() {
		if (jPanelCrystalliteSymmetry == null) {
			// Left-aligned flow with no vertical gap keeps the two radios and the Details button
			// on one row.
			FlowLayout jPanelCrystalliteSymmetryLayout = new FlowLayout();
			jPanelCrystalliteSymmetryLayout.setAlignment(FlowLayout.LEFT);
			jPanelCrystalliteSymmetryLayout.setHgap(5);
			jPanelCrystalliteSymmetryLayout.setVgap(0);
			jPanelCrystalliteSymmetry=new JPanel();
			jPanelCrystalliteSymmetry.setPreferredSize(new Dimension(240, 45));
			jPanelCrystalliteSymmetry.setLayout(jPanelCrystalliteSymmetryLayout);
			jPanelCrystalliteSymmetry.setBorder(BorderFactory.createTitledBorder(null, "Crystallite Symmetry", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			jPanelCrystalliteSymmetry.add(getJRadioButtonAutomatic(), null);
			jPanelCrystalliteSymmetry.add(getJRadioButtonManual(), null);
			jPanelCrystalliteSymmetry.add(getJButtonSymmetryDetails(), null);
			group1=new ButtonGroup();
			group1.add(jRadioButtonAutomatic);
			group1.add(jRadioButtonManual);
		}
		return jPanelCrystalliteSymmetry;
	}
	/**
	 * This method initializes jPanelMagneticState	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelMagneticState() {
		if (jPanelMagneticState == null) {
			FlowLayout jPanelMagneticStateLayout = new FlowLayout();
			jPanelMagneticStateLayout.setAlignment(FlowLayout.LEFT);
			jPanelMagneticStateLayout.setVgap(0);
			jPanelMagneticState=new JPanel();
			jPanelMagneticState.setPreferredSize(new Dimension(416, 90));
			jPanelMagneticState.setLayout(jPanelMagneticStateLayout);
			jPanelMagneticState.setBorder(BorderFactory.createTitledBorder(null, "Magnetic State", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			jPanelMagneticState.add(getJRadioButtonPararellSpin(), null);
			jPanelMagneticState.add(getJRadioButtonAntiFerro(), null);
			jPanelMagneticState.add(getJRadioButtonFerro(), null);
			jPanelMagneticState.add(getJPanelStrB(), null);
			// The three magnetic radios share one group, so at most one is selected.
			group2=new ButtonGroup();
			group2.add(jRadioButtonPararellSpin);
			group2.add(jRadioButtonAntiFerro);
			group2.add(jRadioButtonFerro);		
		}
		return jPanelMagneticState;
	}
	/**
	 * This method initializes jPanelCoordinateSystem	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelCoordinateSystem() {
		if (jPanelCoordinateSystem == null) {
			FlowLayout jPanelCoordinateSystemLayout = new FlowLayout();
			jPanelCoordinateSystemLayout.setAlignment(FlowLayout.LEFT);
			jPanelCoordinateSystemLayout.setVgap(0);
			jPanelCoordinateSystem = new JPanel();
			jPanelCoordinateSystem.setPreferredSize(new Dimension(170, 45));
			jPanelCoordinateSystem.setLayout(jPanelCoordinateSystemLayout);
			jPanelCoordinateSystem.setBorder(BorderFactory.createTitledBorder(null, "Coordinate System", 
					TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, 
					new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			jPanelCoordinateSystem.add(getJComboBoxCoodinateSym(), null);
		}
		return jPanelCoordinateSystem;
	}
	/**
	 * This method initializes jPanelStrB	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelStrB() {
		if (jPanelStrB == null) {
			FlowLayout jPanelStrBLayout = new FlowLayout();
			jPanelStrBLayout.setAlignment(FlowLayout.RIGHT);
			jPanelStrBLayout.setVgap(3);
			jPanelStrBLayout.setHgap(5);
			jPanelStrB = new JPanel();
			jPanelStrB.setPreferredSize(new Dimension(450, 30));
			jPanelStrB.setLayout(jPanelStrBLayout);
			// Right-aligned so the Details button sits at the panel's right edge.
			jPanelStrB.add(getJButtonStructureDetails(), null);
		}
		return jPanelStrB;
	}
	
	private JButton getJButtonStructureDetails() {
		if (jButtonStructureDetails == null) {
			jButtonStructureDetails = new JButton("Details...");
			jButtonStructureDetails.setHorizontalAlignment(SwingConstants.CENTER);
			
			jButtonStructureDetails.setHorizontalTextPosition(SwingConstants.CENTER);
			jButtonStructureDetails.setPreferredSize(new Dimension(82,26));
			jButtonStructureDetails.addActionListener(new java.awt.event.ActionListener() {   
				// Copies the current radio choices into dStr before opening MagneticState, so that
				// dialog starts from what is on screen.
				public void actionPerformed(java.awt.event.ActionEvent e) {  
					
					//===UnitCell
					if(jRadioButtonPrimitive.isSelected()){
						dStr.setUnitCellType("primitive");
					}
					if(jRadioButtonBravais.isSelected()){
						dStr.setUnitCellType("Bravais");
					}
					
					
					//====Symmetry
					if(jRadioButtonAutomatic.isSelected()){
						dStr.setSymmetryMethod("automatic");
					}
					if(jRadioButtonManual.isSelected()){
						dStr.setSymmetryMethod("manual");
					}
					
					//====Magnetic
					if(jRadioButtonPararellSpin.isSelected()){
						dStr.setMagneticState("para");
					}
					if(jRadioButtonAntiFerro.isSelected()){
						dStr.setMagneticState("antiferro");
					}
					if(jRadioButtonFerro.isSelected()){
						dStr.setMagneticState("ferro");
					}
                    //====call window of Magnetic
                    magnetic = new MagneticState(thisDialog, dStr);
               		magnetic.setVisible(true);
					
				}
			});
		}
		return jButtonStructureDetails;
	}

	public JRadioButton getJRadioButtonAutomatic(){
		
		// The initial selection follows dStr's stored symmetry method.
		if(jRadioButtonAutomatic==null){
			jRadioButtonAutomatic = new JRadioButton("Automatic");
			if(dStr.getSymmetryMethod().equalsIgnoreCase("automatic"))
			{
				jRadioButtonAutomatic.setSelected(true);
			}
		}
		jRadioButtonAutomatic.addItemListener(new java.awt.event.ItemListener() { 
			public void itemStateChanged(java.awt.event.ItemEvent e) {    
				if(jRadioButtonAutomatic.isSelected()){
					dStr.setSymmetryMethod("automatic");
				
				}
				// With only two buttons in the group, Automatic losing its selection means Manual
				// was chosen.
				if(jRadioButtonAutomatic.isSelected()==false){
					dStr.setSymmetryMethod("manual");
				}
			}
		});
		return jRadioButtonAutomatic;
	}
	public JRadioButton getJRadioButtonManual(){
		
		if(jRadioButtonManual==null){
			jRadioButtonManual = new JRadioButton("Manual");
			if(dStr.getSymmetryMethod().equalsIgnoreCase("manual"))
			{
				jRadioButtonManual.setSelected(true);
			}
			
		}
		return jRadioButtonManual;
	}
	public JRadioButton getJRadioButtonPararellSpin(){
		
		if(jRadioButtonPararellSpin==null){
			jRadioButtonPararellSpin = new JRadioButton("parallel spin");
			if(dStr.getMagneticState().equalsIgnoreCase("para"))
			{
				jRadioButtonPararellSpin.setSelected(true);
			}
		}
		return jRadioButtonPararellSpin;
	}
	public JRadioButton getJRadioButtonAntiFerro(){
		
		if(jRadioButtonAntiFerro==null){
			jRadioButtonAntiFerro = new JRadioButton("Antiferromagnetic Spin");
			// A stored "af" also selects the antiferromagnetic button.
			if(dStr.getMagneticState().equalsIgnoreCase("antiferro") || dStr.getMagneticState().equalsIgnoreCase("af"))
			{
				jRadioButtonAntiFerro.setSelected(true);
			}
		}
		return jRadioButtonAntiFerro;
	}
	public JRadioButton getJRadioButtonFerro(){
		
		if(jRadioButtonFerro==null){
			jRadioButtonFerro = new JRadioButton("Ferromagnetic Spin");
			if(dStr.getMagneticState().equalsIgnoreCase("ferro"))
			{
				jRadioButtonFerro.setSelected(true);
			}
		}
		return jRadioButtonFerro;
	}
	/**
	 * This method initializes jPanelAccuracy	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelAccuracy() {
		if (jPanelAccuracy == null) {
			
			jPanelAccuracy = new JPanel();
			jPanelAccuracy.setLayout(new BoxLayout(jPanelAccuracy, javax.swing.BoxLayout.Y_AXIS));
			jPanelAccuracy.add(getJPanelCutoffEnergy(), null);
			jPanelAccuracy.add(getJPanelNumBandAndExchange(), null);
			jPanelAccuracy.add(getJPanelkPointSampling(), null);
			// Convergence settings appear only in ev and scf mode, and dAcr is told whether they
			// are in use.
			if(computationMode.equalsIgnoreCase("ev") || computationMode.equalsIgnoreCase("scf")){
				jPanelAccuracy.add(getJPanelJudgeConvergence(), null);
				dAcr.setEnableJudgeConvergence(true);
			}
			else{
				dAcr.setEnableJudgeConvergence(false);
			}
			jPanelAccuracy.add(getJPanelAccB(), null);

			
		}
		return jPanelAccuracy;
	}

	/**
	 * This method initializes jPanelCutoffEnergy	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelCutoffEnergy() {
		if (jPanelCutoffEnergy == null) {
			FlowLayout jPanelCutoffEnergyLayout = new FlowLayout();
			jPanelCutoffEnergy = new JPanel();
			jPanelCutoffEnergy.setPreferredSize(new Dimension(460, 75));
			jPanelCutoffEnergy.setLayout(jPanelCutoffEnergyLayout);
			jPanelCutoffEnergy.setBorder(BorderFactory.createTitledBorder(null, "Cutoff Energy", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", java.awt.Font.BOLD, 12), new java.awt.Color(51, 51, 51)));
			jPanelCutoffEnergy.add(getJPanelWaveFunctionB(), null);
			jPanelCutoffEnergy.add(getJPanelChargeDensity(), null);
		}
		return jPanelCutoffEnergy;
	}

	/**
	 * This method initializes jPanelNumBandAndExchange	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelNumBandAndExchange() {
		if (jPanelNumBandAndExchange == null) {
			FlowLayout jPanelNumBandAndExchangeLayout = new FlowLayout();
			jPanelNumBandAndExchangeLayout.setAlignment(java.awt.FlowLayout.CENTER);
			jPanelNumBandAndExchangeLayout.setVgap(3);
			jPanelNumBandAndExchangeLayout.setHgap(3);
			jPanelNumBandAndExchange = new JPanel();
			jPanelNumBandAndExchange.setPreferredSize(new Dimension(455, 55));
			jPanelNumBandAndExchange.setLayout(jPanelNumBandAndExchangeLayout);
			jPanelNumBandAndExchange.add(getJPanelNumBand(), null);
			jPanelNumBandAndExchange.add(getJPanelExchangeCorrelationEnergy(), null);
		}
		return jPanelNumBandAndExchange;
	}

	/**
	 * This method initializes jPanelkPointSampling	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelkPointSampling() {
		if (jPanelkPointSampling == null) {
			FlowLayout jPanelkPointSamplingLayout = new FlowLayout();
			jPanelkPointSamplingLayout.setAlignment(java.awt.FlowLayout.LEFT);  
			jPanelkPointSamplingLayout.setVgap(3);
			jPanelkPointSamplingLayout.setHgap(3);
			jPanelkPointSampling = new JPanel();
			jPanelkPointSampling.setLayout(jPanelkPointSamplingLayout);
			jPanelkPointSampling.setPreferredSize(new Dimension(1, 78));
			jPanelkPointSampling.setBorder(BorderFactory.createTitledBorder(null, "k Point Sampling", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", java.awt.Font.BOLD, 12), new java.awt.Color(51, 51, 51)));
			jPanelkPointSampling.add(getJPanelSamplingMethod(), null);
			
		}
		return jPanelkPointSampling;
	}

	/**
	 * This method initializes jPanelJudgeConvergence	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelJudgeConvergence() {
		if (jPanelJudgeConvergence == null) {
			FlowLayout jPanelJudgeConvergenceLayout = new FlowLayout();
			jPanelJudgeConvergenceLayout.setHgap(3);
			jPanelJudgeConvergenceLayout.setVgap(3);
			jPanelJudgeConvergence = new JPanel();
			jPanelJudgeConvergence.setLayout(jPanelJudgeConvergenceLayout);
			jPanelJudgeConvergence.setBorder(BorderFactory.createTitledBorder(null, "Judge Convergence", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", java.awt.Font.BOLD, 12), new java.awt.Color(51, 51, 51)));
			jPanelJudgeConvergence.setPreferredSize(new Dimension(220, 130));
			jPanelJudgeConvergence.add(getJPanelSCF(), null);
			jPanelJudgeConvergence.add(getJPanelForce(), null);
		}
		return jPanelJudgeConvergence;
	}

	/**
	 * This method initializes jPanelSCF	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelSCF() {
		if (jPanelSCF == null) {
		    jLabelSuccession = new JLabel(); 
		    jLabelSuccession.setText("Succession:"); 
		    jLabelSuccession.setBounds(new Rectangle(327, 28, 70, 16)); 
		    jLabelDeltaTotalEnergy = new JLabel(); 
		    String delta = String.valueOf('\u0394');
		    jLabelDeltaTotalEnergy.setText("Calculation Error " + delta + "E = "); 
		    jLabelDeltaTotalEnergy.setBounds(new Rectangle(5, 28, 127, 16)); 
			jPanelSCF = new JPanel();
			jPanelSCF.setPreferredSize(new Dimension(450, 50));
			jPanelSCF.setLayout(null);
			jPanelSCF.setBorder(BorderFactory.createTitledBorder(null, "SCF", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", java.awt.Font.BOLD, 12), new java.awt.Color(51, 51, 51)));
			jPanelSCF.add(jLabelDeltaTotalEnergy, null);
			jPanelSCF.add(getJTextFieldDeltaTotalEnergy(), null);
			jPanelSCF.add(getJComboBoxDeltaTotalEnergyUnit(), null);
			jPanelSCF.add(jLabelSuccession, null);
			jPanelSCF.add(getJTextFieldSuccession(), null);
		}
		return jPanelSCF;
	}

	/**
	 * This method initializes jPanelForce	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelForce() {
		if (jPanelForce == null) {
			jPanelForce = new JPanel();
			jPanelForce.setPreferredSize(new Dimension(450, 50));
			jPanelForce.setLayout(null);
			jPanelForce.setBorder(BorderFactory.createTitledBorder(null, "Force", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", java.awt.Font.BOLD, 12), new java.awt.Color(51, 51, 51)));
			jPanelForce.add(getJTextFieldMaxForce(), null);
			jPanelForce.add(getJComboBoxMaxForceUnit(), null);
			
		}
		return jPanelForce;
	}

	/**
	 * This method initializes jPanelAccB	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelAccB() {
		if (jPanelAccB == null) {
			FlowLayout jPanelAccBLayout = new FlowLayout();
			jPanelAccBLayout.setAlignment(java.awt.FlowLayout.RIGHT);
			jPanelAccBLayout.setHgap(5);
			jPanelAccBLayout.setVgap(5);
			jPanelAccB = new JPanel();
			jPanelAccB.setPreferredSize(new Dimension(92, 35));
			jPanelAccB.setLayout(jPanelAccBLayout);
			jPanelAccB.add(getJButtonAccuracyDetail(), null);
			
		}
		return jPanelAccB;
	}

	/**
	 * This method initializes jButtonAccuracyDetail	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonAccuracyDetail() {
		if (jButtonAccuracyDetail == null) {
			jButtonAccuracyDetail = new JButton();
			jButtonAccuracyDetail.setText("Details...");
			            jButtonAccuracyDetail.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {  
			        // The typed wave-function cutoff is stored before the Accuracy dialog opens;
			        // text that is not a number throws inside the listener and the dialog does not
			        // open.
			        dAcr.setCutoffWf(Double.parseDouble(jTextFieldWaveFunction.getText().trim()));
					accuracy = new Accuracy(thisDialog, dAcr);
					accuracy.setVisible(true);
					
				}
			});
		}
		return jButtonAccuracyDetail;
	}

	/**
	 * This method initializes jPanelWaveFunction	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelWaveFunctionB() {
		if (jPanelWaveFunction == null) {
			jPanelWaveFunction = new JPanel();
			jPanelWaveFunction.setLayout(null);
			jPanelWaveFunction.setPreferredSize(new Dimension(220, 47));
			jPanelWaveFunction.setBorder(BorderFactory.createTitledBorder(null, "Wave Function", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", java.awt.Font.BOLD, 12), new java.awt.Color(51, 51, 51)));
			jPanelWaveFunction.add(getJTextFieldWaveFunction(), null);
			jPanelWaveFunction.add(getJComboBoxWaveFunctionUnit(), null);
			
		}
		return jPanelWaveFunction;
	}

	/**
	 * This method initializes jPanelChargeDensity	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelChargeDensity() {
		if (jPanelChargeDensity == null) {
			jPanelChargeDensity = new JPanel();
			jPanelChargeDensity.setLayout(null);
			jPanelChargeDensity.setBorder(BorderFactory.createTitledBorder(null, "Charge Density", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", java.awt.Font.BOLD, 12), new java.awt.Color(51, 51, 51)));
			jPanelChargeDensity.setPreferredSize(new Dimension(220, 46));
			jPanelChargeDensity.add(getJTextFieldChargeDensity(), null);
			jPanelChargeDensity.add(getJComboBoxChargeDensityUnit(), null);
			
		}
		return jPanelChargeDensity;
	}

	/**
	 * This method initializes jTextFieldWaveFunction	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	public JTextField getJTextFieldWaveFunction() {
		if (jTextFieldWaveFunction == null) {
			jTextFieldWaveFunction = new JTextField();
			jTextFieldWaveFunction.setPreferredSize(new Dimension(120, 20));
			jTextFieldWaveFunction.setLocation(new Point(7, 21));
			jTextFieldWaveFunction.setSize(new Dimension(120, 20));
		}
		// Refreshed from dAcr on every call, not only when the field is created.
		jTextFieldWaveFunction.setText(Double.toString(dAcr.getCutoffWf()));
		return jTextFieldWaveFunction;
	}

	/**
	 * This method initializes jComboBoxWaveFunctionUnit	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	public JComboBox getJComboBoxWaveFunctionUnit() {
		if (jComboBoxWaveFunctionUnit == null) {
			jComboBoxWaveFunctionUnit = new JComboBox<>();
			jComboBoxWaveFunctionUnit.setPreferredSize(new Dimension(100, 20));
			jComboBoxWaveFunctionUnit.setMaximumRowCount(3);
			jComboBoxWaveFunctionUnit.setLocation(new Point(134, 21));
			jComboBoxWaveFunctionUnit.setSize(new Dimension(80, 20));
			jComboBoxWaveFunctionUnit.addItem("hartree");
			jComboBoxWaveFunctionUnit.addItem("eV");
			jComboBoxWaveFunctionUnit.addItem("rydberg");
			// The stored unit is selected only if it matches one of the three entries.
			jComboBoxWaveFunctionUnit.setSelectedItem(dAcr.getCutoffWfUnit());
		}
		return jComboBoxWaveFunctionUnit;
	}

	/**
	 * This method initializes jTextFieldChargeDensity	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	public JTextField getJTextFieldChargeDensity() {
		if (jTextFieldChargeDensity == null) {
			jTextFieldChargeDensity = new JTextField();
			jTextFieldChargeDensity.setPreferredSize(new Dimension(120, 20));
			jTextFieldChargeDensity.setLocation(new Point(6, 21));
			jTextFieldChargeDensity.setSize(new Dimension(120, 20));
		}
		jTextFieldChargeDensity.setText(Double.toString(dAcr.getCutoffCd()));
		return jTextFieldChargeDensity;
	}

	/**
	 * This method initializes jComboBoxChargeDensityUnit	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	public JComboBox getJComboBoxChargeDensityUnit() {
		if (jComboBoxChargeDensityUnit == null) {
			jComboBoxChargeDensityUnit = new JComboBox<>();
			jComboBoxChargeDensityUnit.setPreferredSize(new Dimension(100, 20));
			jComboBoxChargeDensityUnit.setMaximumRowCount(3);
			jComboBoxChargeDensityUnit.setLocation(new Point(132, 21));
			jComboBoxChargeDensityUnit.setSize(new Dimension(80, 20));
			jComboBoxChargeDensityUnit.addItem("hartree");
			jComboBoxChargeDensityUnit.addItem("eV");
			jComboBoxChargeDensityUnit.addItem("rydberg");
			jComboBoxChargeDensityUnit.setSelectedItem(dAcr.getCutoffCdUnit());
		}
		return jComboBoxChargeDensityUnit;
	}

	/**
	 * This method initializes jPanelNumBand	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelNumBand() {
		if (jPanelNumBand == null) {
			jPanelNumBand = new JPanel();
			jPanelNumBand.setPreferredSize(new Dimension(222, 50));
			jPanelNumBand.setLayout(null);
			jPanelNumBand.setBorder(BorderFactory.createTitledBorder(null, "Num Band", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", java.awt.Font.BOLD, 12), new java.awt.Color(51, 51, 51)));
			jPanelNumBand.add(getJTextFieldNumBand(), null);
			jPanelNumBand.add(getJButtonNumBand(), null);
			
		}
		return jPanelNumBand;
	}

	/**
	 * This method initializes jPanelExchangeCorrelationEnergy	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelExchangeCorrelationEnergy() {
		if (jPanelExchangeCorrelationEnergy == null) {
			jPanelExchangeCorrelationEnergy = new JPanel();
			jPanelExchangeCorrelationEnergy.setPreferredSize(new Dimension(222, 47));
			jPanelExchangeCorrelationEnergy.setLayout(null);
			jPanelExchangeCorrelationEnergy.setBorder(BorderFactory.createTitledBorder(null, "Exchange Correlation Energy", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", java.awt.Font.BOLD, 12), new java.awt.Color(51, 51, 51)));
			jPanelExchangeCorrelationEnergy.add(getJComboBoxExchangeCorrectionEnergy(), null);
			
		}
		return jPanelExchangeCorrelationEnergy;
	}

	/**
	 * This method initializes jTextFieldNumBand	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	public JTextField getJTextFieldNumBand() {
		if (jTextFieldNumBand == null) {
			jTextFieldNumBand = new JTextField();
			jTextFieldNumBand.setPreferredSize(new Dimension(120, 20));
			jTextFieldNumBand.setLocation(new Point(7, 21));
			jTextFieldNumBand.setSize(new Dimension(120, 20));
		}
		// A stored count above zero is shown; otherwise the count computed from the potential
		// files is shown.
		if(0< dAcr.getNumBand()){
			jTextFieldNumBand.setText(Integer.toString(dAcr.getNumBand()));
		}
		else{
			jTextFieldNumBand.setText(Integer.toString(getNumBands()));
		}
		
		return jTextFieldNumBand;
	}

	/**
	 * This method initializes jButtonNumBand	
	 * 	
	 * @return javax.swing.JButton	
	 */
	public JButton getJButtonNumBand() {
		if (jButtonNumBand == null) {
			jButtonNumBand = new JButton("Check");
			jButtonNumBand.setPreferredSize(new Dimension(80, 26));
			jButtonNumBand.setSize(new Dimension(80, 26));
			jButtonNumBand.setLocation(new Point(134, 18));
			jButtonNumBand.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {  
					// Warns when the typed count is below the count computed from the current
					// potential files, and confirms it otherwise. An empty field also warns, using
					// the last computed count.
					if(0 < jTextFieldNumBand.getText().trim().length()){
						int iBAND = Integer.parseInt(jTextFieldNumBand.getText().trim());
						
						numBandsDefault = getNumBands(); 
						if(numBandsDefault>iBAND){
							String sTitle  =  "Band Check";
							int iType = javax.swing.JOptionPane.WARNING_MESSAGE;
							javax.swing.JOptionPane.showMessageDialog(null,  
									"Please input more than " + numBandsDefault + "."
									,sTitle,iType);
							
						}
						else{
									infoMessage("Band number is OK.");
						}
					}
					else{
						String sTitle  =  "Band Check";
						int iType = javax.swing.JOptionPane.WARNING_MESSAGE;
						javax.swing.JOptionPane.showMessageDialog(null,  
								"Please input more than " + numBandsDefault + "."
								,sTitle,iType);
					}
				}
			});
		}
		return jButtonNumBand;
	}

	/**
	 * This method initializes jComboBoxExchangeCorrectionEnergy	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	public JComboBox getJComboBoxExchangeCorrectionEnergy() {
		if (jComboBoxExchangeCorrectionEnergy == null) {
			jComboBoxExchangeCorrectionEnergy = new JComboBox<>();
			jComboBoxExchangeCorrectionEnergy.setPreferredSize(new Dimension(120, 20));
			jComboBoxExchangeCorrectionEnergy.setSize(new Dimension(120, 20));
			jComboBoxExchangeCorrectionEnergy.setLocation(new Point(6, 21));
			jComboBoxExchangeCorrectionEnergy.addItem("nogiven");			
			jComboBoxExchangeCorrectionEnergy.addItem("GGAPW91");
			jComboBoxExchangeCorrectionEnergy.addItem("GGAPBE");			
			jComboBoxExchangeCorrectionEnergy.addItem("GGABP");
			jComboBoxExchangeCorrectionEnergy.addItem("LDAPW91");
			jComboBoxExchangeCorrectionEnergy.addItem("LDAPBE");
			jComboBoxExchangeCorrectionEnergy.addItem("WIGNER");
			jComboBoxExchangeCorrectionEnergy.addItem("PZ");
			// The stored exchange-correlation type is selected only if it matches one of the
			// listed names.
			jComboBoxExchangeCorrectionEnergy.setSelectedItem(dAcr.getXctype());
		}
		return jComboBoxExchangeCorrectionEnergy;
	}
	
    private JPanel getJPanelSamplingMethod() {
		if (jPanelSamplingMethod == null) {
			jPanelSamplingMethod = new JPanel();
			jPanelSamplingMethod.setLayout(null);
			jPanelSamplingMethod.setBorder(BorderFactory.createTitledBorder(null, "Sampling Method", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			jPanelSamplingMethod.setPreferredSize(new Dimension(450, 50));
			jPanelSamplingMethod.add(getJComboBoxSamplingMethod(), null);
			jPanelSamplingMethod.add(getJButtonSamplingMethod(), null);
		}
		return jPanelSamplingMethod;
	}
   
    /**
	 * This method initializes jComboBoxSamplingMethod	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	public JComboBox getJComboBoxSamplingMethod() {
		if (jComboBoxSamplingMethod == null) {
			jComboBoxSamplingMethod = new JComboBox(sSamplingMethodItem);
			jComboBoxSamplingMethod.setPreferredSize(new Dimension(120, 20));
			jComboBoxSamplingMethod.setSize(new Dimension(120, 20));
			jComboBoxSamplingMethod.setLocation(new Point(6, 21));

			jComboBoxSamplingMethod.setSelectedItem(dAcr.getKsamplingMethod());

			// Keeps dAcr's sampling method in step with the combo whenever the selection changes.
			jComboBoxSamplingMethod.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					dAcr.setKsamplingMethod(jComboBoxSamplingMethod.getSelectedItem().toString());
				}
			});
		}
		return jComboBoxSamplingMethod;
	}
	
	/**
	 * This method initializes jButtonSamplingMethod	
	 * 	
	 * @return javax.swing.JButton	
	 */
	public JButton getJButtonSamplingMethod() {
		if (jButtonSamplingMethod == null) {
			jButtonSamplingMethod = new JButton();
			jButtonSamplingMethod.setText("Setting...");
			jButtonSamplingMethod.setSize(new Dimension(90, 26));
			jButtonSamplingMethod.setLocation(new Point(134, 18));
			jButtonSamplingMethod.setPreferredSize(new Dimension(90, 26));
			jButtonSamplingMethod.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					dAcr.setKsamplingMethod(jComboBoxSamplingMethod.getSelectedItem().toString());
					//If the template selection is selected, popup a dialog to select the template file
					if(jComboBoxSamplingMethod.getSelectedItem().toString().equalsIgnoreCase("file")){
						try{
							//get the kpoint template from the kpoint template folder (kpoint_ins)
							File kpointdir = new File(new File(new File(new File(WELVITIXPreferences.getCAChePath()), "Plugins"), "Phase"), "kpoint_ins");
							File file = null;
							if(!kpointdir.exists() || !kpointdir.isDirectory()){
								file = getUserSelectedFile();
							}else{
								file = getUserSelectedFile(kpointdir);
							}
							if(file!=null){
								BandKpoint bandKpoint = new BandKpoint();
								BandKpoint.KpointData kpointData = bandKpoint.parse(file);
								bandKpoint.write(kpointFile, kpointData);
								//copy the selected file to the template file of the workspace
								FileUtils.copyFile(file, kpointTemplateFile);
							}
						}catch(Exception e2){
							e2.printStackTrace();
							String sTitle = "Reading Kpoint Template",sMsg="Invalid kpoint template file.";
							int iType = JOptionPane.ERROR_MESSAGE;
							JOptionPane.showMessageDialog(getContentPane(),sMsg, sTitle, iType);
						}
					}else{
						dAcr.setKsamplingMethod(jComboBoxSamplingMethod.getSelectedItem().toString());
						kPoint = new Kpoint(thisDialog, dAcr);
						kPoint.setVisible(true);
					}
				}
			});
		}
		return jButtonSamplingMethod;
	}
	
	/**
	 * This method initializes jTextFieldDeltaTotalEnergy	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	public JTextField getJTextFieldDeltaTotalEnergy() {
		if (jTextFieldDeltaTotalEnergy == null) {
			jTextFieldDeltaTotalEnergy = new JTextField();
			jTextFieldDeltaTotalEnergy.setPreferredSize(new Dimension(90, 20));
			jTextFieldDeltaTotalEnergy.setLocation(new Point(137, 26));
			jTextFieldDeltaTotalEnergy.setSize(new Dimension(80, 20));
		}
		// Refreshed from dAcr on every call.
		jTextFieldDeltaTotalEnergy.setText(Double.toString(dAcr.getDeltaTotalEnergy()));
		return jTextFieldDeltaTotalEnergy;
	}

	/**
	 * This method initializes jComboBoxDeltaTotalEnergyUnit	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	public JComboBox getJComboBoxDeltaTotalEnergyUnit() {
		if (jComboBoxDeltaTotalEnergyUnit == null) {
			jComboBoxDeltaTotalEnergyUnit = new JComboBox();
			jComboBoxDeltaTotalEnergyUnit.setPreferredSize(new Dimension(100, 20));
			jComboBoxDeltaTotalEnergyUnit.setLocation(new Point(222, 26));
			jComboBoxDeltaTotalEnergyUnit.setSize(new Dimension(100, 20));
			jComboBoxDeltaTotalEnergyUnit.addItem("hartree");
			jComboBoxDeltaTotalEnergyUnit.addItem("eV");
			jComboBoxDeltaTotalEnergyUnit.addItem("rydberg");
			jComboBoxDeltaTotalEnergyUnit.setSelectedItem(dAcr.getDeltaTotalEnergyUnit());
		}
		return jComboBoxDeltaTotalEnergyUnit;
	}

	/**
	 * This method initializes jTextFieldSuccession	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	public JTextField getJTextFieldSuccession() {
		if (jTextFieldSuccession == null) {
			jTextFieldSuccession = new JTextField();
			jTextFieldSuccession.setPreferredSize(new Dimension(40, 20));
			jTextFieldSuccession.setBounds(new Rectangle(402, 26, 40, 20));
		}
		// Refreshed from dAcr on every call.
		jTextFieldSuccession.setText(Integer.toString(dAcr.getSuccession()));
		return jTextFieldSuccession;
	}

	/**
	 * This method initializes jTextFieldMaxForce	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	public JTextField getJTextFieldMaxForce() {
		if (jTextFieldMaxForce == null) {
			jTextFieldMaxForce = new JTextField();
			jTextFieldMaxForce.setPreferredSize(new Dimension(120, 20));
			jTextFieldMaxForce.setSize(new Dimension(120, 20));
			jTextFieldMaxForce.setLocation(new Point(6, 21));
		}
		jTextFieldMaxForce.setText(Double.toString(dAcr.getMaxForce())); 
		return jTextFieldMaxForce;
	}

	/**
	 * This method initializes jComboBoxMaxForceUnit	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	public JComboBox getJComboBoxMaxForceUnit() {
		if (jComboBoxMaxForceUnit == null) {
			jComboBoxMaxForceUnit = new JComboBox();
			jComboBoxMaxForceUnit.setPreferredSize(new Dimension(150, 20));
			jComboBoxMaxForceUnit.setBounds(new Rectangle(135, 21, 150, 20));
			jComboBoxMaxForceUnit.addItem("hartree/bohr");
			jComboBoxMaxForceUnit.addItem("hartree/angstrom");
			jComboBoxMaxForceUnit.addItem("hartree/nm");
			jComboBoxMaxForceUnit.addItem("eV/bohr");
			jComboBoxMaxForceUnit.addItem("eV/angstrom");
			jComboBoxMaxForceUnit.addItem("eV/nm");
			jComboBoxMaxForceUnit.addItem("rydberg/bohr");
			jComboBoxMaxForceUnit.addItem("rydberg/angstrom");
			jComboBoxMaxForceUnit.addItem("rydberg/nm");
			// The stored unit is selected only if it matches one of the nine energy/length pairs.
			jComboBoxMaxForceUnit.setSelectedItem(dAcr.getMaxForceUnit());
		}
		return jComboBoxMaxForceUnit;
	}
	
	/**
	 * This method initializes jPanelChargeMix	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelChargeMix() {
		if (jPanelChargeMix == null) {
			jPanelChargeMix = new JPanel();
			jPanelChargeMix.setLayout(new BoxLayout(jPanelChargeMix, BoxLayout.Y_AXIS));
			//Add Charge Mixing Check Box
			jPanelChargeMix.add(getJPanelChargeMixingCB(),null);
			//Add Charge Mixing Table
			jPanelChargeMix.add(getJPanelChrgeMixing(), null);
		}
		// Runs on every call: zero stored mixing rows means the box is unticked and the table,
		// both variables and the three buttons are disabled.
		boolean selected = true;
		if(dChr.getChargeRow()==0) selected = false;
		jCheckBoxChargeMixing.setSelected(selected);
		jTableChargeMixing.setEnabled(selected);
		jTextFieldPretreatmentVariable_a.setEditable(selected);
		jTextFieldPretreatmentVariable_b.setEditable(selected);
		jButtonCMixEdit.setEnabled(selected);
		jButtonCMixDelete.setEnabled(selected);
		jButtonCMixAdd.setEnabled(selected);
		return jPanelChargeMix;
	}
	
	private JPanel getJPanelWavefunctionA() {
		if (jPanelWavefunction == null) {
			jPanelWavefunction = new JPanel();
			jPanelWavefunction.setLayout(new BoxLayout(jPanelWavefunction, BoxLayout.Y_AXIS));
			//Add Wavefunction Check Box
			jPanelWavefunction.add(getJPanelWaveFunctionCB(), null);
			//Add the setting table
			jPanelWavefunction.add(getJPanelSettingWaveFunctionSolver(), null);
			//Add button set
			jPanelWavefunction.add(getJPanelWavB(), null);
		}
		// Runs on every call: zero stored solver rows means the box is unticked and the table and
		// its four buttons are disabled.
		boolean selected = true;
		if(dWav.getWaveFunctionRow()== 0) selected = false;
		jCheckBoxWaveFunction.setSelected(selected);
		jTableWaveFunction.setEnabled(selected);
		jButtonWaveEdit.setEnabled(selected);
		jButtonWaveAdd.setEnabled(selected);
		jButtonWaveDelete.setEnabled(selected);
		jButtonWaveDetails.setEnabled(selected);
		return jPanelWavefunction;
	}

	private JPanel getJPanelStructureEvolution() {
		if (jPanelStructureEvolution == null) {
			jPanelStructureEvolution = new JPanel();
			jPanelStructureEvolution.setLayout(new BoxLayout(jPanelStructureEvolution, BoxLayout.Y_AXIS));
			jPanelStructureEvolution.setPreferredSize(new Dimension(466, 276));
			//Add check box structure evolution
			jPanelStructureEvolution.add(getJPanelStructureEvolutionCB(),null);
			//Add check box temperature control
			jPanelStructureEvolution.add(getJPanelTemperatureControl(),null);
			//Add method setting
			jPanelStructureEvolution.add(getJPanelCalculationMethod(),null);
			//Add time step width
			jPanelStructureEvolution.add(getJPanelTimeStepWidth(), null);
			//Add post processing 1
			jPanelStructureEvolution.add(getJPanelPostProcessing(),null);
			//Add post processing 2
			jPanelStructureEvolution.add(getJPanelPostA(),null);
			// The initial enabled state follows dEvo.isActive; when active, the temperature flag
			// picks which method combo is visible.
			if(dEvo.isActive()==false){
				jCheckBoxStructureEvolution.setSelected(false);
				jCheckBoxTemperatureControl.setEnabled(false);
				jComboBoxCalculationMethod1.setEnabled(false);
				jComboBoxCalculationMethod2.setEnabled(false);
				jTextFieldTimeStepWidth.setEnabled(false);
				jComboBoxTimeStepWidthUnit.setEnabled(false);
				jCheckBoxTheStressCalculation.setEnabled(false);
				jButtonStructureEvolutionDetails.setEnabled(false);
			}else{
				jCheckBoxStructureEvolution.setSelected(true);
				dEvo.getMethod();
				if(dEvo.getTempCheck()==true){
					jCheckBoxTemperatureControl.setSelected(true);
					jComboBoxCalculationMethod1.setVisible(false);
					jComboBoxCalculationMethod2.setVisible(true);
				}else{
					jCheckBoxTemperatureControl.setSelected(false);
					jComboBoxCalculationMethod1.setVisible(true);
					jComboBoxCalculationMethod2.setVisible(false);					
				}
			}
		}
		return jPanelStructureEvolution;
	}

	private JPanel getJPanelWaveFunctionCB() {
		// A new wrapper panel is made on each call, while the check box itself is created once.
		FlowLayout flowLayout = new FlowLayout();
		flowLayout.setVgap(5);
		flowLayout.setAlignment(FlowLayout.LEFT);
		JPanel panel = new JPanel();
		panel.setLayout(flowLayout);
		if (jCheckBoxWaveFunction == null) {
			jCheckBoxWaveFunction = new JCheckBox();
			jCheckBoxWaveFunction.setText("Wavefunction Solver");
			jCheckBoxWaveFunction.addItemListener(new ItemListener() {
				// The table and buttons it touches are built later in getJPanelWavefunctionA; that
				// is fine because the listener runs only after they exist.
				public void itemStateChanged(ItemEvent e) {
					boolean selected = jCheckBoxWaveFunction.isSelected();
					jTableWaveFunction.setEnabled(selected);
					jButtonWaveEdit.setEnabled(selected);
					jButtonWaveAdd.setEnabled(selected);
					jButtonWaveDelete.setEnabled(selected);
					jButtonWaveDetails.setEnabled(selected);						
				}
			});
		}
		panel.add(jCheckBoxWaveFunction,null); 
		return panel;
	}
	
	private JPanel getJPanelChargeMixingCB() {
		FlowLayout flowLayout = new FlowLayout();
		flowLayout.setVgap(5);
		flowLayout.setAlignment(FlowLayout.LEFT);
		JPanel panel = new JPanel();
		panel.setLayout(flowLayout);
		if (jCheckBoxChargeMixing == null) {
			jCheckBoxChargeMixing = new JCheckBox();
			jCheckBoxChargeMixing.setText("Charge Mixing");
			jCheckBoxChargeMixing.addItemListener(new ItemListener() {
				// Editable state of both variables and enabled state of the table and buttons
				// follow the box.
				public void itemStateChanged(ItemEvent e) {
					boolean selected = jCheckBoxChargeMixing.isSelected();
					jTableChargeMixing.setEnabled(selected);
					jTextFieldPretreatmentVariable_a.setEditable(selected);
					jTextFieldPretreatmentVariable_b.setEditable(selected);
					jButtonCMixEdit.setEnabled(selected);
					jButtonCMixDelete.setEnabled(selected);
					jButtonCMixAdd.setEnabled(selected);
				}
			});
		}
		panel.add(jCheckBoxChargeMixing,null); 
		return panel;
	}
	
	private JPanel getJPanelStructureEvolutionCB() {
		FlowLayout flowLayout = new FlowLayout();
		flowLayout.setVgap(5);
		flowLayout.setAlignment(FlowLayout.LEFT);
		JPanel panel = new JPanel();
		panel.setLayout(flowLayout);
		panel.add(getJCheckBoxStructureEvolutionCB(),null);
		return panel;			
	}
	

	private JCheckBox getJCheckBoxStructureEvolutionCB() {
		if (jCheckBoxStructureEvolution != null) return jCheckBoxStructureEvolution;
		jCheckBoxStructureEvolution = new JCheckBox();
		jCheckBoxStructureEvolution.setText("Structure evolution");
		jCheckBoxStructureEvolution.addItemListener((new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// Switching on activates dEvo, enables the section and stores the method from
				// whichever combo the temperature box makes visible; switching off deactivates
				// dEvo and disables the section.
				if(jCheckBoxStructureEvolution.isSelected()){
					dEvo.isActive(true);
					jCheckBoxTemperatureControl.setEnabled(true);
					jComboBoxCalculationMethod1.setEnabled(true);
					jComboBoxCalculationMethod2.setEnabled(true);
					jTextFieldTimeStepWidth.setEnabled(true);
					jComboBoxTimeStepWidthUnit.setEnabled(true);
					jCheckBoxTheStressCalculation.setEnabled(true);
					jButtonStructureEvolutionDetails.setEnabled(true);
					if(jCheckBoxTemperatureControl.isSelected()){
						dEvo.setMethod(jComboBoxCalculationMethod2.getSelectedItem().toString());
					}else{
						dEvo.setMethod(jComboBoxCalculationMethod1.getSelectedItem().toString());
					}
				}else{
					dEvo.isActive(false);
					jCheckBoxTemperatureControl.setEnabled(false);
					jComboBoxCalculationMethod1.setEnabled(false);
					jComboBoxCalculationMethod2.setEnabled(false);
					jTextFieldTimeStepWidth.setEnabled(false);
					jComboBoxTimeStepWidthUnit.setEnabled(false);
					jCheckBoxTheStressCalculation.setEnabled(false);
					jButtonStructureEvolutionDetails.setEnabled(false);
				}
	
			}
		}));
		return jCheckBoxStructureEvolution;
	}
	
	private JPanel getJPanelControls() {
		// Stacks CPU time, iteration count and job type, with an empty GridBag panel underneath.
		if (jPanelControls == null) {
			jPanelControls = new JPanel();
			jPanelControls.setLayout(new BoxLayout(jPanelControls, BoxLayout.Y_AXIS));
			jPanelControls.add(getJPanelMaxCPUTime(),null); 
			jPanelControls.add(getJPanelMaxIterCount(),null); 
			jPanelControls.add(getJPanelJobType(),null); 
			jPanelControls.add(getJPanelControlsFiller(),null); 
		}
		return jPanelControls;
	}
	
	private JPanel getJPanelOutput() {
		if (jPanelOutput == null) {
			jPanelOutput = new JPanel();
			jPanelOutput.setLayout(new BoxLayout(jPanelOutput, BoxLayout.Y_AXIS));
			jPanelOutput.add(getJPanelOutCheckRow(),null); 
			jPanelOutput.add(getJPaneJobStatus(),null); 
			jPanelOutput.add(getJPanelOut(),null); 
		}
		return jPanelOutput;
	}
	
	
	private JPanel getJPanelPostProcess() {
		// Listeners are attached only after the DOS and charge widgets exist, because they change
		// those widgets' enabled state.
		if (jPanelPostProcess == null) {
			jPanelPostProcess = new JPanel();
			jPanelPostProcess.setLayout(new BoxLayout(jPanelPostProcess, BoxLayout.Y_AXIS));
			jPanelPostProcess.add(getJPanelDensityOfState(),null);
			jPanelPostProcess.add(getJPanelCharge(),null);
			jPanelPostProcess.add(getJPanelPotB(),null);
			addListenerToCheckBoxDensityOfState();
			addListenerToCheckBoxCharge();
		}
		return jPanelPostProcess;
	}
	
	
	private JPanel getJPanelEkcal() {
		if (jPanelEkcal == null) {
			jPanelEkcal = new JPanel();
			jPanelEkcal.setLayout(new BoxLayout(jPanelEkcal, BoxLayout.Y_AXIS));
			//build these panels without adding them to the page
			getJPanelEkcalCheck();
			getJPanelEkNumBands();
			getJPanelEkcalKpointSampling();
			jPanelEkcal.add(getJPanelEkcalConvergence(),null); 
		}
		return jPanelEkcal;
	}


    private JPanel getJPanelTemperatureControl() {
    	// A new bordered panel is created on every call around the single temperature check box.
    	FlowLayout flowLayout = new FlowLayout();
		flowLayout.setAlignment(FlowLayout.LEFT);
		flowLayout.setHgap(3);
		flowLayout.setVgap(3);
		JPanel panel = new JPanel();
		panel.setLayout(flowLayout);
		panel.setBorder(BorderFactory.createTitledBorder(null, "Temperature Control", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
		panel.add(getJCheckBoxTemperatureControl());
		return panel;
	}					// このダイアログの参照

	/**
	 * This method initializes jCheckBoxTemperatureControl
	 *
	 * @return javax.swing.JCheckBox
	 */
	JCheckBox getJCheckBoxTemperatureControl() {
		if(jCheckBoxTemperatureControl != null) {
			return jCheckBoxTemperatureControl;
		}
		jCheckBoxTemperatureControl = new javax.swing.JCheckBox();
		jCheckBoxTemperatureControl.setText("Temperature Control");
		if(dEvo.getTempCheck()){
			jCheckBoxTemperatureControl.setSelected(true);
		} else {
			jCheckBoxTemperatureControl.setSelected(false);
		}
		jCheckBoxTemperatureControl.addItemListener(new java.awt.event.ItemListener(){
			public void itemStateChanged(java.awt.event.ItemEvent e){
				// Swaps which method combo is visible and stores that combo's current choice as
				// dEvo's method.
				if(jCheckBoxTemperatureControl.isSelected()){
					jComboBoxCalculationMethod1.setVisible(false);
					jComboBoxCalculationMethod2.setVisible(true);
					dEvo.setMethod(jComboBoxCalculationMethod2.getSelectedItem().toString());
				} else {
					jComboBoxCalculationMethod1.setVisible(true);
					jComboBoxCalculationMethod2.setVisible(false);
					dEvo.setMethod(jComboBoxCalculationMethod1.getSelectedItem().toString());
				}
			}
		});

		return jCheckBoxTemperatureControl;
	}

    /**
	 * This method initializes jPanelCalculationMethod
	 *
	 * @return javax.swing.JPanel
	 */
	private javax.swing.JPanel getJPanelCalculationMethod() {
		if(jPanelCalculationMethod == null) {
			final java.awt.FlowLayout flowLayout = new java.awt.FlowLayout();
            flowLayout.setAlignment(java.awt.FlowLayout.LEFT);
			flowLayout.setHgap(3);
			flowLayout.setVgap(3);
			jPanelCalculationMethod = new javax.swing.JPanel();
			jPanelCalculationMethod.setLayout(flowLayout);
			jPanelCalculationMethod.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Calculation Method", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", java.awt.Font.BOLD, 12), new java.awt.Color(51, 51, 51)));
			// The method panel holds both combos; visibility, not the layout, decides which one
			// shows.
			jPanelCalculationMethod.add(getJPanelCalculationMethods(), null);
			jPanelCalculationMethod.add(getJButtonStructureEvolutionDetails(), null);


		}

		return jPanelCalculationMethod;
	}

    public javax.swing.JComboBox getJComboBoxCalculationMethod1() {
        if(jComboBoxCalculationMethod1 == null) {
            // Methods offered without temperature control.
            jComboBoxCalculationMethod1 = new javax.swing.JComboBox<String>();
            jComboBoxCalculationMethod1.setPreferredSize(new java.awt.Dimension(150, 20));
            jComboBoxCalculationMethod1.setName("jComboBoxCalculationMethod1");

            jComboBoxCalculationMethod1.addItem("quench");
            jComboBoxCalculationMethod1.addItem("gdiis");
            jComboBoxCalculationMethod1.addItem("cg");
            jComboBoxCalculationMethod1.addItem("steepest_descent");
            jComboBoxCalculationMethod1.addItem("quench_with_constraint");

            // Stores each newly selected method in dEvo.
            jComboBoxCalculationMethod1.addItemListener(new java.awt.event.ItemListener(){
                public void itemStateChanged(ItemEvent e){
                    dEvo.setMethod(jComboBoxCalculationMethod1.getSelectedItem().toString());
                }
            });
        }
        return jComboBoxCalculationMethod1;
    }

	/**
	 * This method initializes jPanelTimeStepWidth
	 *
	 * @return javax.swing.JPanel
	 */
	private javax.swing.JPanel getJPanelTimeStepWidth() {
		if(jPanelTimeStepWidth == null) {
			final java.awt.FlowLayout flowLayout = new java.awt.FlowLayout();
            flowLayout.setAlignment(java.awt.FlowLayout.LEFT);
			flowLayout.setVgap(3);
			jPanelTimeStepWidth = new javax.swing.JPanel();
			jPanelTimeStepWidth.setLayout(flowLayout);
			jPanelTimeStepWidth.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Time-step width at Updating Atomic Coordinates", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", java.awt.Font.BOLD, 12), new java.awt.Color(51, 51, 51)));
			jPanelTimeStepWidth.add(getJTextFieldTimeStepWidth(), null);
			jPanelTimeStepWidth.add(getJComboBoxTimeStepWidthUnit(), null);
		}

		return jPanelTimeStepWidth;
	}

	/**
	 * This method initializes jTextFieldTimeStepWidth
	 *
	 * @return javax.swing.JTextField
	 */
	public javax.swing.JTextField getJTextFieldTimeStepWidth() {
		if(jTextFieldTimeStepWidth == null) {
			jTextFieldTimeStepWidth = new javax.swing.JTextField();
			jTextFieldTimeStepWidth.setPreferredSize(new java.awt.Dimension(120, 20));
		}
		// Refreshed from dEvo on every call.
		jTextFieldTimeStepWidth.setText(Double.toString(dEvo.getDt()));

		return jTextFieldTimeStepWidth;
	}

	/**
	 * This method initializes jComboBoxTimeStepWidthUnit
	 *
	 * @return javax.swing.JComboBox
	 */
	public javax.swing.JComboBox getJComboBoxTimeStepWidthUnit() {
		if(jComboBoxTimeStepWidthUnit == null) {
			jComboBoxTimeStepWidthUnit = new javax.swing.JComboBox<String>();
			jComboBoxTimeStepWidthUnit.setPreferredSize(new java.awt.Dimension(120, 20));
			jComboBoxTimeStepWidthUnit.addItem("fs");
			jComboBoxTimeStepWidthUnit.addItem("ps");
			jComboBoxTimeStepWidthUnit.addItem("ns");
			jComboBoxTimeStepWidthUnit.addItem("au_time");
			// The stored unit is selected only if it is fs, ps, ns or au_time.
			jComboBoxTimeStepWidthUnit.setSelectedItem(dEvo.getDtUnit());
		}
		return jComboBoxTimeStepWidthUnit;
	}

	/**
	 * This method initializes jPanelPostProcessing
	 *
	 * @return javax.swing.JPanel
	 */
	private javax.swing.JPanel getJPanelPostProcessing() {
		if(jPanelPostProcessing == null) {
			final java.awt.FlowLayout flowLayout = new java.awt.FlowLayout();
            flowLayout.setAlignment(java.awt.FlowLayout.LEFT);
			flowLayout.setVgap(3);
			jPanelPostProcessing = new javax.swing.JPanel();
			jPanelPostProcessing.setLayout(flowLayout);
			jPanelPostProcessing.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Post-processing", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", java.awt.Font.BOLD, 12), new java.awt.Color(51, 51, 51)));
			jPanelPostProcessing.add(getJCheckBoxTheStressCalculation(), null);
		}

		return jPanelPostProcessing;
	}

	/**
	 * This method initializes jCheckBoxTheStressCalculation
	 *
	 * @return javax.swing.JCheckBox
	 */
	public javax.swing.JCheckBox getJCheckBoxTheStressCalculation() {
		if(jCheckBoxTheStressCalculation == null) {
			jCheckBoxTheStressCalculation = new javax.swing.JCheckBox();
			jCheckBoxTheStressCalculation.setText("Stress Calculation");
			jCheckBoxTheStressCalculation.setSelected(dEvo.getSwStress());
			// Keeps dEvo's stress switch equal to the box.
			jCheckBoxTheStressCalculation.addItemListener(new java.awt.event.ItemListener(){
				public void itemStateChanged(java.awt.event.ItemEvent e){
					if(jCheckBoxTheStressCalculation.isSelected()){
						dEvo.setSwStress(true);
					}
					if(!jCheckBoxTheStressCalculation.isSelected()){
						dEvo.setSwStress(false);
					}
				}
			});
		}

		return jCheckBoxTheStressCalculation;
	}

	/**
	 * This method initializes jPanelPostA
	 *
	 * @return javax.swing.JPanel
	 */
	private javax.swing.JPanel getJPanelPostA() {
		if(jPanelPostA == null) {
			jPanelPostA = new javax.swing.JPanel();
			// Empty GridBag panel that fills leftover space at the bottom of the tab.
			jPanelPostA.setLayout(new java.awt.GridBagLayout());
		}

		return jPanelPostA;
	}

	/**
	 * This method initializes jButtonStructureEvolutionDetails
	 *
	 * @return javax.swing.JButton
	 */
	private javax.swing.JButton getJButtonStructureEvolutionDetails() {
		if(jButtonStructureEvolutionDetails == null) {
			jButtonStructureEvolutionDetails = new javax.swing.JButton();
			jButtonStructureEvolutionDetails.setText("Details...");
			jButtonStructureEvolutionDetails.addActionListener(new java.awt.event.ActionListener(){
				public void actionPerformed(java.awt.event.ActionEvent e){

					// 原子数を取得。
					int iATOMSUM = phaseData.getAtomSum();
					String[] sTempNum = new String[iATOMSUM];
					int iMaxTempValue = 0; //Max Temperature Range Value

					for ( int i = 0 ; i < iAtomSum ; i++){
						sTempNum[i] = jTableAtomList.getValueAt(i,7).toString();

						if(Integer.parseInt(sTempNum[i]) > iMaxTempValue)
							iMaxTempValue = Integer.parseInt(sTempNum[i]);

					}

					dEvo.setThermoRowCount(iMaxTempValue);

					// The temperature flag and the method from the visible combo are stored before
					// the dialog opens.
					if(!jCheckBoxTemperatureControl.isSelected()){
						dEvo.setTempCheck(false);
						dEvo.setMethod((String)jComboBoxCalculationMethod1.getSelectedItem());
						jComboBoxCalculationMethod1.setSelectedItem(dEvo.getMethod());
					}

					if(jCheckBoxTemperatureControl.isSelected()){
						dEvo.setTempCheck(true);
						dEvo.setMethod((String)jComboBoxCalculationMethod2.getSelectedItem());
					}

					// The typed time step is stored too; text that is not a number throws inside
					// the listener.
					dEvo.setDt(Double.parseDouble(jTextFieldTimeStepWidth.getText().trim()));
					dEvo.setDtUnit((String)getJComboBoxTimeStepWidthUnit().getSelectedItem());

					structureEvolution = new StructureEvolution(thisDialog, dEvo);
					structureEvolution.setVisible(true);
				}
			});
		}

		return jButtonStructureEvolutionDetails;
	}

	/**
	 * This method initializes jPanelMaxCPUTime
	 *
	 * @return javax.swing.JPanel
	 */
	private javax.swing.JPanel getJPanelMaxCPUTime() {
		if(jPanelMaxCPUTime == null) {
			final java.awt.FlowLayout flowLayout = new java.awt.FlowLayout();
            flowLayout.setAlignment(java.awt.FlowLayout.LEFT);
			flowLayout.setVgap(3);
			jPanelMaxCPUTime = new javax.swing.JPanel();
			jPanelMaxCPUTime.setLayout(flowLayout);
			jPanelMaxCPUTime.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Maximum CPU time", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", java.awt.Font.BOLD, 12), new java.awt.Color(51, 51, 51)));
			jPanelMaxCPUTime.add(getJTextFieldMaxCPUTime(), null);
			jPanelMaxCPUTime.add(getJComboBoxMaxCPUTimeUnit(), null);
		}

		return jPanelMaxCPUTime;
	}

	/**
	 * This method initializes jPanelMaxIterCount
	 *
	 * @return javax.swing.JPanel
	 */
	private javax.swing.JPanel getJPanelMaxIterCount() {
		if(jPanelMaxIterCount == null) {
			final java.awt.FlowLayout flowLayout = new java.awt.FlowLayout();
            flowLayout.setAlignment(java.awt.FlowLayout.LEFT);
			flowLayout.setVgap(3);
			jPanelMaxIterCount = new javax.swing.JPanel();
			jPanelMaxIterCount.setLayout(flowLayout);
			jPanelMaxIterCount.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Maximum Iteration Count", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", java.awt.Font.BOLD, 12), new java.awt.Color(51, 51, 51)));
			jPanelMaxIterCount.add(getJTextFieldMaxIterCount(), null);
		}

		return jPanelMaxIterCount;
	}

	private javax.swing.JPanel getJPanelJobType() {
		if(jPanelJobType == null) {
			final java.awt.FlowLayout flowLayout = new java.awt.FlowLayout();
            flowLayout.setAlignment(java.awt.FlowLayout.LEFT);
			flowLayout.setVgap(3);
			jPanelJobType = new javax.swing.JPanel();
			jPanelJobType.setLayout(flowLayout);
			jPanelJobType.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Job Type", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", java.awt.Font.BOLD, 12), new java.awt.Color(51, 51, 51)));
			// The job type combo is the only control on this panel.
			jPanelJobType.add(getJComboBoxCondion(), null);
 		}
		return jPanelJobType;
	}

	private JPanel getJPanelMpiNodes(){
		// Builds a new panel with the two MPI node combos each time it is called.
		JPanel jPanel = new JPanel();
		final FlowLayout layout = new FlowLayout();
		layout.setAlignment(FlowLayout.LEFT);
		layout.setVgap(3);
		jPanel.setLayout(layout);
		jPanel.setBorder(BorderFactory.createTitledBorder(null, "Number of computation nodes for mpi parallel",
				TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12),
				new Color(51, 51, 51)));
		jPanel.add(new JLabel("Energy"));
		jPanel.add(getJComboBoxMpiNe(), null);
		jPanel.add(new JLabel("K points"));
		jPanel.add(getJComboBoxMpiNk(), null);

		return jPanel;
	}

	/**
	 * This method initializes jPanelControlsFiller
	 *
	 * @return javax.swing.JPanel
	 */
	private javax.swing.JPanel getJPanelControlsFiller() {
		if(jPanelControlsFiller == null) {
			jPanelControlsFiller = new javax.swing.JPanel();
			// Empty GridBag filler below the control settings.
			jPanelControlsFiller.setLayout(new java.awt.GridBagLayout());
		}

		return jPanelControlsFiller;
	}

	/**
	 * This method initializes jTextFieldMaxCPUTime
	 *
	 * @return javax.swing.JTextField
	 */
	public javax.swing.JTextField getJTextFieldMaxCPUTime() {
		if(jTextFieldMaxCPUTime == null) {
			jTextFieldMaxCPUTime = new javax.swing.JTextField();
			jTextFieldMaxCPUTime.setPreferredSize(new java.awt.Dimension(150, 20));
		}
		// Refreshed from dCon on every call.
		jTextFieldMaxCPUTime.setText(Double.toString(dCon.getCpumax()));

		return jTextFieldMaxCPUTime;
	}

	/**
	 * This method initializes jComboBoxMaxCPUTimeUnit
	 *
	 * @return javax.swing.JComboBox
	 */
	public javax.swing.JComboBox getJComboBoxMaxCPUTimeUnit() {
		if(jComboBoxMaxCPUTimeUnit == null) {
			jComboBoxMaxCPUTimeUnit = new javax.swing.JComboBox<String>();
			jComboBoxMaxCPUTimeUnit.setPreferredSize(new java.awt.Dimension(120, 20));
			jComboBoxMaxCPUTimeUnit.addItem("sec");
			jComboBoxMaxCPUTimeUnit.addItem("min");
			jComboBoxMaxCPUTimeUnit.addItem("hour");
			jComboBoxMaxCPUTimeUnit.addItem("day");
			// The stored unit is selected only if it is sec, min, hour or day.
			jComboBoxMaxCPUTimeUnit.setSelectedItem(dCon.getCpumaxUnit());
		}
		return jComboBoxMaxCPUTimeUnit;
	}

	/**
	 * This method initializes jTextFieldMaxIterCount
	 *
	 * @return javax.swing.JTextField
	 */
	public javax.swing.JTextField getJTextFieldMaxIterCount() {
		if(jTextFieldMaxIterCount == null) {
			jTextFieldMaxIterCount = new javax.swing.JTextField();
			jTextFieldMaxIterCount.setPreferredSize(new java.awt.Dimension(150, 20));
		}
		// Refreshed from dCon on every call.
		jTextFieldMaxIterCount.setText(Integer.toString(dCon.getMaxIteration()));

		return jTextFieldMaxIterCount;
	}

	/**
	 * This method initializes jPanelOutCheckRow
	 *
	 * @return javax.swing.JPanel
	 */
	private javax.swing.JPanel getJPanelOutCheckRow() {
		if(jPanelOutCheckRow == null) {
			jPanelOutCheckRow = new javax.swing.JPanel();
			// Horizontal row holding the three columns of output check boxes.
			jPanelOutCheckRow.setLayout(new javax.swing.BoxLayout(jPanelOutCheckRow, javax.swing.BoxLayout.X_AXIS));
			jPanelOutCheckRow.add(getJPanelOutCheck(), null);
		}

		return jPanelOutCheckRow;
	}

	/**
	 * This method initializes jPanelOutCheck
	 *
	 * @return javax.swing.JPanel
	 */
	private javax.swing.JPanel getJPanelOutCheck() {
		if(jPanelOutCheck == null) {
			jPanelOutCheck = new javax.swing.JPanel();
			jPanelOutCheck.setLayout(new javax.swing.BoxLayout(jPanelOutCheck, javax.swing.BoxLayout.X_AXIS));
			jPanelOutCheck.add(getJPanelOutCheckA(), null);
			jPanelOutCheck.add(getJPanelOutCheckB(), null);
			jPanelOutCheck.add(getJPanelOutChecC(), null);
 		}

		return jPanelOutCheck;
	}

	/**
	 * This method initializes jPanelOutCheckB
	 *
	 * @return javax.swing.JPanel
	 */
	private javax.swing.JPanel getJPanelOutCheckB() {
		if(jPanelOutCheckB == null) {
			jPanelOutCheckB = new javax.swing.JPanel();
			jPanelOutCheckB.setLayout(new javax.swing.BoxLayout(jPanelOutCheckB, javax.swing.BoxLayout.Y_AXIS));
			jPanelOutCheckB.setPreferredSize(new java.awt.Dimension(145, 144));
			jPanelOutCheckB.add(getJCheckBoxPulayChargeMixing(), null);
			jPanelOutCheckB.add(getJCheckBoxSolver(), null);
			jPanelOutCheckB.add(getJCheckBoxElectronDensity(), null);
			jPanelOutCheckB.add(getJCheckBoxRMM(), null);
			jPanelOutCheckB.add(getJCheckBoxDiagonalMatrix(), null);
			jPanelOutCheckB.add(getJCheckBoxSubmatrix(), null);
		}

		return jPanelOutCheckB;
	}

	/**
	 * This method initializes jPanelOutChecC
	 *
	 * @return javax.swing.JPanel
	 */
	private javax.swing.JPanel getJPanelOutChecC() {
		if(jPanelOutChecC == null) {
			jPanelOutChecC = new javax.swing.JPanel();
			jPanelOutChecC.setLayout(new javax.swing.BoxLayout(jPanelOutChecC, javax.swing.BoxLayout.Y_AXIS));
			jPanelOutChecC.setPreferredSize(new java.awt.Dimension(145, 144));
			jPanelOutChecC.add(getJCheckBoxNonlocalPotential(), null);
			jPanelOutChecC.add(getJCheckBoxLocalPotential(), null);
			jPanelOutChecC.add(getJCheckBoxKpoint(), null);
			jPanelOutChecC.add(getJCheckBoxParallel(), null);
			jPanelOutChecC.add(getJCheckBoxFINP(), null);
			jPanelOutChecC.add(getJCheckBoxParallelDebug(), null);
		}

		return jPanelOutChecC;
	}

	/**
	 * This method initializes jPanelOutCheckA
	 *
	 * @return javax.swing.JPanel
	 */
	private javax.swing.JPanel getJPanelOutCheckA() {
		if(jPanelOutCheckA == null) {
			jPanelOutCheckA = new javax.swing.JPanel();
			jPanelOutCheckA.setLayout(new javax.swing.BoxLayout(jPanelOutCheckA, javax.swing.BoxLayout.Y_AXIS));
			jPanelOutCheckA.setPreferredSize(new java.awt.Dimension(160, 144));
			jPanelOutCheckA.add(getJCheckBoxSPaceGroup(), null);
			jPanelOutCheckA.add(getJCheckBoxEigenvalue(), null);
			jPanelOutCheckA.add(getJCheckBoxEigenenergyDifference(), null);
			jPanelOutCheckA.add(getJCheckBoxStructureFactor(), null);
			jPanelOutCheckA.add(getJCheckBoxTiming(), null);
			jPanelOutCheckA.add(getJCheckBoxGDIISMethod(), null);
		}

		return jPanelOutCheckA;
	}

	/**
	 * This method initializes jCheckBoxSPaceGroup
	 *
	 * @return javax.swing.JCheckBox
	 */
	public javax.swing.JCheckBox getJCheckBoxSPaceGroup() {
		// Every output check box getter below follows this pattern: the box is built once and
		// ticked only when its dOut flag is exactly 1.
		if(jCheckBoxSPaceGroup == null) {
			jCheckBoxSPaceGroup = new javax.swing.JCheckBox("Space Group");
			if(dOut.getSpg()==1){
				jCheckBoxSPaceGroup.setSelected(true);
			} else{
				jCheckBoxSPaceGroup.setSelected(false);
			}
		}
		return jCheckBoxSPaceGroup;
	}

	/**
	 * This method initializes jCheckBoxEigenvalue
	 *
	 * @return javax.swing.JCheckBox
	 */
	public javax.swing.JCheckBox getJCheckBoxEigenvalue() {
		if(jCheckBoxEigenvalue == null) {
			jCheckBoxEigenvalue = new javax.swing.JCheckBox("Eigenvalue");
			if(dOut.getEigenvalue()==1){
				jCheckBoxEigenvalue.setSelected(true);
			} else{
				jCheckBoxEigenvalue.setSelected(false);
			}
		}
		return jCheckBoxEigenvalue;
	}

	/**
	 * This method initializes jCheckBoxEigenenergyDifference
	 *
	 * @return javax.swing.JCheckBox
	 */
	public javax.swing.JCheckBox getJCheckBoxEigenenergyDifference() {
		if(jCheckBoxEigenenergyDifference == null) {
			jCheckBoxEigenenergyDifference = new javax.swing.JCheckBox("Eigenenergy Difference");
			if(dOut.getEvdff()==1){
				jCheckBoxEigenenergyDifference.setSelected(true);
			} else{
				jCheckBoxEigenenergyDifference.setSelected(false);
			}
			jCheckBoxEigenenergyDifference.setActionCommand("Eigenenergy Difference");
		}
		return jCheckBoxEigenenergyDifference;
	}

	/**
	 * This method initializes jCheckBoxStructureFactor
	 *
	 * @return javax.swing.JCheckBox
	 */
	public javax.swing.JCheckBox getJCheckBoxStructureFactor() {
		if(jCheckBoxStructureFactor == null) {
			jCheckBoxStructureFactor = new javax.swing.JCheckBox("Structure Factor");
			if(dOut.getStrcfctr()==1){
				jCheckBoxStructureFactor.setSelected(true);
			} else{
				jCheckBoxStructureFactor.setSelected(false);
			}
		}
		return jCheckBoxStructureFactor;
	}

	/**
	 * This method initializes jCheckBoxTiming
	 *
	 * @return javax.swing.JCheckBox
	 */
	public javax.swing.JCheckBox getJCheckBoxTiming() {
		if(jCheckBoxTiming == null) {
			jCheckBoxTiming = new javax.swing.JCheckBox("Timing");
			if(dOut.getTiming()==1){
				jCheckBoxTiming.setSelected(true);
			} else{
				jCheckBoxTiming.setSelected(false);
			}
			jCheckBoxTiming.setActionCommand("Timing");
		}
		return jCheckBoxTiming;
	}

	/**
	 * This method initializes jCheckBoxGDIISMethod
	 *
	 * @return javax.swing.JCheckBox
	 */
	public javax.swing.JCheckBox getJCheckBoxGDIISMethod() {
		if(jCheckBoxGDIISMethod == null) {
			jCheckBoxGDIISMethod = new javax.swing.JCheckBox("GDIIS Method");
			if(dOut.getGdiis()==1){
				jCheckBoxGDIISMethod.setSelected(true);
			} else{
				jCheckBoxGDIISMethod.setSelected(false);
			}
		}
		return jCheckBoxGDIISMethod;
	}

	/**
	 * This method initializes jCheckBoxPulayChargeMixing
	 *
	 * @return javax.swing.JCheckBox
	 */
	public javax.swing.JCheckBox getJCheckBoxPulayChargeMixing() {
		if(jCheckBoxPulayChargeMixing == null) {
			jCheckBoxPulayChargeMixing = new javax.swing.JCheckBox("Pulay Charge Mixing");
			if(dOut.getPulay()==1){
				jCheckBoxPulayChargeMixing.setSelected(true);
			} else{
				jCheckBoxPulayChargeMixing.setSelected(false);
			}
		}

		return jCheckBoxPulayChargeMixing;
	}

	public JCheckBox getJCheckBoxSolver() {
		if (jCheckBoxSolver == null) {
			jCheckBoxSolver = new JCheckBox("Solver");
			if (dOut.getSolver() == 1) {
				jCheckBoxSolver.setSelected(true);
			} else {
				jCheckBoxSolver.setSelected(false);
			}
		}
		return jCheckBoxSolver;
	}

	public JCheckBox getJCheckBoxElectronDensity() {
		if (jCheckBoxElectronDensity == null) {
			jCheckBoxElectronDensity = new JCheckBox("Electron Density");
			if (dOut.getTotalcharge() == 1) {
				jCheckBoxElectronDensity.setSelected(true);
			} else {
				jCheckBoxElectronDensity.setSelected(false);
			}
		}
		return jCheckBoxElectronDensity;
	}

	public JCheckBox getJCheckBoxRMM() {
		if (jCheckBoxRMM == null) {
			jCheckBoxRMM = new JCheckBox("RMM Method");
			if (dOut.getRmm() == 1) {
				jCheckBoxRMM.setSelected(true);
			} else {
				jCheckBoxRMM.setSelected(false);
			}
		}
		return jCheckBoxRMM;
	}

	public JCheckBox getJCheckBoxDiagonalMatrix() {
		if (jCheckBoxDiagonalMatrix == null) {
			jCheckBoxDiagonalMatrix = new JCheckBox("Diagonal Matrix");
			if (dOut.getMatdiagon() == 1) {
				jCheckBoxDiagonalMatrix.setSelected(true);
			} else {
				jCheckBoxDiagonalMatrix.setSelected(false);
			}
		}
		return jCheckBoxDiagonalMatrix;
	}

	public JCheckBox getJCheckBoxSubmatrix() {
		if (jCheckBoxSubmatrix == null) {
			jCheckBoxSubmatrix = new JCheckBox("Subspace Rotation");
			if (dOut.getSubmat() == 1) {
				jCheckBoxSubmatrix.setSelected(true);
			} else {
				jCheckBoxSubmatrix.setSelected(false);
			}
		}
		return jCheckBoxSubmatrix;
	}

	public JCheckBox getJCheckBoxNonlocalPotential() {
		if (jCheckBoxNonlocalPotential == null) {
			jCheckBoxNonlocalPotential = new JCheckBox("Nonlocal Potential");
			if (dOut.getSnl() == 1) {
				jCheckBoxNonlocalPotential.setSelected(true);
			} else {
				jCheckBoxNonlocalPotential.setSelected(false);
			}
		}
		return jCheckBoxNonlocalPotential;
	}

	public JCheckBox getJCheckBoxLocalPotential() {
		if (jCheckBoxLocalPotential == null) {
			jCheckBoxLocalPotential = new JCheckBox("Local Potential");
			if (dOut.getVlhxcq() == 1) {
				jCheckBoxLocalPotential.setSelected(true);
			} else {
				jCheckBoxLocalPotential.setSelected(false);
			}
		}
		return jCheckBoxLocalPotential;
	}

	public JCheckBox getJCheckBoxKpoint() {
		if (jCheckBoxKpoint == null) {
			jCheckBoxKpoint = new JCheckBox("k Point");
			if (dOut.getKp() == 1) {
				jCheckBoxKpoint.setSelected(true);
			} else {
				jCheckBoxKpoint.setSelected(false);
			}
		}
		return jCheckBoxKpoint;
	}

	public JCheckBox getJCheckBoxParallel() {
		if (jCheckBoxParallel == null) {
			jCheckBoxParallel = new JCheckBox("Parallel");
			if (dOut.getParallel() == 1) {
				jCheckBoxParallel.setSelected(true);
			} else {
				jCheckBoxParallel.setSelected(false);
			}
			jCheckBoxParallel.setActionCommand("Parallel");
		}
		return jCheckBoxParallel;
	}

	public JCheckBox getJCheckBoxFINP() {
		if (jCheckBoxFINP == null) {
			jCheckBoxFINP = new JCheckBox("F_INP Analysis Result");
			if (dOut.getInputFile() == 1) {
				jCheckBoxFINP.setSelected(true);
			} else {
				jCheckBoxFINP.setSelected(false);
			}
		}
		return jCheckBoxFINP;
	}

	public JCheckBox getJCheckBoxParallelDebug() {
		if (jCheckBoxParallelDebug == null) {
			jCheckBoxParallelDebug = new JCheckBox("Parallel_debug");
			if (dOut.getParallelDebug() == 1) {
				jCheckBoxParallelDebug.setSelected(true);
			} else {
				jCheckBoxParallelDebug.setSelected(false);
			}
		}
		return jCheckBoxParallelDebug;
	}

	private JPanel getJPaneJobStatus() {
		if (jPaneJobStatus == null) {
			jPaneJobStatus = new JPanel();
			jPaneJobStatus.setLayout(new BoxLayout(jPaneJobStatus,
					BoxLayout.Y_AXIS));
			// Raised etched border around the job-status box and its Details button.
			jPaneJobStatus.setBorder(BorderFactory
					.createEtchedBorder(EtchedBorder.RAISED));
			jPaneJobStatus.add(getJPanelOutA(), null);
			jPaneJobStatus.add(getJPanelOutB(), null);
		}
		return jPaneJobStatus;
	}

	private JPanel getJPanelOutA() {
		if (jPanelOutA == null) {
			FlowLayout layout = new FlowLayout();
			layout.setAlignment(FlowLayout.LEFT);
			layout.setHgap(7);
			layout.setVgap(3);
			jPanelOutA = new JPanel();
			jPanelOutA.setLayout(layout);
			jPanelOutA.add(getJCheckBoxJobStatus(), null);
		}
		return jPanelOutA;
	}

	private JPanel getJPanelOutB() {
		if (jPanelOutB == null) {
			FlowLayout layout = new FlowLayout();
			layout.setAlignment(FlowLayout.RIGHT);
			jPanelOutB = new JPanel();
			jPanelOutB.setLayout(layout);
			jPanelOutB.add(getJButtonOutputDetails(), null);
		}
		return jPanelOutB;
	}

	private JPanel getJPanelOut() {
		if (jPanelOut == null) {
			jPanelOut = new JPanel();
			// Empty GridBag filler at the bottom of the output tab.
			jPanelOut.setLayout(new GridBagLayout());
		}
		return jPanelOut;
	}

	private JPanel getJPanelDensityOfState() {
		if (jPanelDensityOfState == null) {
			jPanelDensityOfState = new JPanel();
			jPanelDensityOfState.setLayout(new BoxLayout(
					jPanelDensityOfState, BoxLayout.X_AXIS));
			jPanelDensityOfState.setBorder(BorderFactory.createTitledBorder(
					null, "Density of state", TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, new Font("Dialog",
							Font.BOLD, 12), new Color(51, 51, 51)));
			jPanelDensityOfState.add(getJPanelDensityOfStateCheck(), null);
			jPanelDensityOfState.add(getJPanelDosCalcMethodAndAccuracy(), null);
		}

		// This block runs on every call, after the creation block. The four fields it uses are
		// only set through getJPanelDensityOfStateCheck and getJPanelDosCalcMethodAndAccuracy above, so it must stay below them. It only
		// ever enables the DOS controls; when getSwDos() is false it leaves the enabled state that
		// the child getters set from getSwAldos().
		if (dPos.getSwDos()) {
			jCheckBoxDensityOfState.setSelected(true);
			// Can only switch the DOS controls on. When getSwDos() is false it keeps the enabled
			// state the child getters set from getSwAldos(), and it must stay below those getters
			// because they create the four fields.
			jComboBoxCalculationMethod.setEnabled(true);
			jTextFieldEnergyAccuracy.setEnabled(true);
			jComboBoxEnergyAccuracyUnit.setEnabled(true);
		}
		return jPanelDensityOfState;
	}

	private JPanel getJPanelCharge() {
		if (jPanelCharge == null) {
			jPanelCharge = new JPanel();
			jPanelCharge.setLayout(new BoxLayout(jPanelCharge,
					BoxLayout.X_AXIS));
			jPanelCharge.setBorder(BorderFactory.createTitledBorder(null,
					"Charge", TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, new Font("Dialog",
							Font.BOLD, 12), new Color(51, 51, 51)));
			jPanelCharge.add(getJPanelChrA(), null);
			jPanelCharge.add(getJPanelFileTit(), null);
		}
		return jPanelCharge;
	}

	private JPanel getJPanelPotB() {
		if (jPanelPotB == null) {
			FlowLayout layout = new FlowLayout();
			layout.setAlignment(FlowLayout.RIGHT);
			jPanelPotB = new JPanel();
			jPanelPotB.setLayout(layout);
			jPanelPotB.add(getJButtonPostDetails(), null);
		}
		return jPanelPotB;
	}

	private JButton getJButtonPostDetails() {
		if (jButtonPostDetails == null) {
			jButtonPostDetails = new JButton();
			jButtonPostDetails.setText("Details...");

			jButtonPostDetails.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
									
					// Copies the current DOS fields into dPos only while DOS is switched on; text
					// that is not a number throws inside the listener.
					if (dPos.getSwDos()) {
						dPos.setSwDosMethod((String) jComboBoxCalculationMethod
								.getSelectedItem());
						dPos.setDeltaEdos(Double
								.parseDouble(jTextFieldEnergyAccuracy.getText()
										.trim()));
						dPos
								.setDeltaEdosUnit((String) jComboBoxEnergyAccuracyUnit
										.getSelectedItem());
					}

					if (dPos.getChargeSwChargeRspace()) {
						dPos
								.setChrgeFileType((String) jComboBoxFileType
										.getSelectedItem());
						// trim never returns null, so the title text is always stored while charge
						// output is on.
						if (jTextFieldTitle.getText().trim() != null) {
							dPos.setTitile(jTextFieldTitle.getText().trim());
						}
					}
									
					postProcessing = new Postprocessing(thisDialog, dPos);
					postProcessing.setVisible(true);
				}
			});
		}
		return jButtonPostDetails;
	}

	private JPanel getJPanelChrA() {
		if (jPanelChrA == null) {
			FlowLayout layout = new FlowLayout();
			layout.setAlignment(FlowLayout.LEFT);
			jPanelChrA = new JPanel();
			jPanelChrA.setLayout(layout);
			jPanelChrA.add(getJCheckBoxCharge(), null);
		}
		return jPanelChrA;
	}

	private JPanel getJPanelFileTit() {
		if (jPanelFileTit == null) {
			jPanelFileTit = new JPanel();
			jPanelFileTit.setLayout(new BoxLayout(jPanelFileTit,
					BoxLayout.Y_AXIS));
			jPanelFileTit.add(getJPanelFileType(), null);
			jPanelFileTit.add(getJPanelTitle(), null);
		}

		return jPanelFileTit;
	}

	public JCheckBox getJCheckBoxCharge() {
		if (jCheckBoxCharge == null) {
			jCheckBoxCharge = new JCheckBox("Charge");
			// Ticked when dPos has real-space charge output switched on.
			if (dPos.getChargeSwChargeRspace()) {
				jCheckBoxCharge.setSelected(true);
			} else {
				jCheckBoxCharge.setSelected(false);
			}
		}
		return jCheckBoxCharge;
	}

	private void addListenerToCheckBoxCharge() {
		jCheckBoxCharge.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// Switches dPos's charge output and enables or disables the file-type combo and
				// the title field to match.
				if (jCheckBoxCharge.isSelected()) {
					dPos.setChargeSwChargeRspace(true);
					jComboBoxFileType.setEnabled(true);
					jTextFieldTitle.setEnabled(true);
				} else {
					dPos.setChargeSwChargeRspace(false);
					jComboBoxFileType.setEnabled(false);
					jTextFieldTitle.setEnabled(false);
				}
			}
		});
	}

	private JPanel getJPanelFileType() {
		if (jPanelFileType == null) {
			FlowLayout layout = new FlowLayout();
			layout.setAlignment(FlowLayout.LEFT);
			layout.setVgap(0);
			jPanelFileType = new JPanel();
			jPanelFileType.setPreferredSize(new Dimension(170, 10));
			jPanelFileType.setLayout(layout);
			jPanelFileType.setBorder(BorderFactory.createTitledBorder(null,
					"File Type", TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, new Font("Dialog",
							Font.BOLD, 12), new Color(51, 51, 51)));
			jPanelFileType.add(getJComboBoxFileType(), null);
		}
		return jPanelFileType;
	}

	private JPanel getJPanelTitle() {
		if (jPanelTitle == null) {
			FlowLayout layout = new FlowLayout();
			layout.setAlignment(FlowLayout.LEFT);
			layout.setVgap(0);
			jPanelTitle = new JPanel();
			jPanelTitle.setPreferredSize(new Dimension(265, 10));
			jPanelTitle.setLayout(layout);
			jPanelTitle.setBorder(BorderFactory.createTitledBorder(null,
					"Title", TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, new Font("Dialog",
							Font.BOLD, 12), new Color(51, 51, 51)));
			jPanelTitle.add(getJTextFieldTitle(), null);
		}
		return jPanelTitle;
	}

	public JComboBox getJComboBoxFileType() {
		if (jComboBoxFileType == null) {
			jComboBoxFileType = new JComboBox();
			jComboBoxFileType.setPreferredSize(new Dimension(150, 20));
			jComboBoxFileType.addItem("density_only");
			jComboBoxFileType.addItem("cube");
			jComboBoxFileType.setSelectedItem(dPos.getChrgeFileType());
		}

		// Enabled state is refreshed from dPos on every call.
		if (dPos.getChargeSwChargeRspace()) {
			jComboBoxFileType.setEnabled(true);
		}

		if (!dPos.getChargeSwChargeRspace()) {
			jComboBoxFileType.setEnabled(false);
		}
		return jComboBoxFileType;
	}

	public JTextField getJTextFieldTitle() {
		if (jTextFieldTitle == null) {
			jTextFieldTitle = new JTextField();
			jTextFieldTitle.setPreferredSize(new Dimension(245, 20));
		}

		// Enabled state is refreshed from dPos on every call.
		if (dPos.getChargeSwChargeRspace()) {
			jTextFieldTitle.setEnabled(true);
		}

		if (!dPos.getChargeSwChargeRspace()) {
			jTextFieldTitle.setEnabled(false);
		}
		return jTextFieldTitle;
	}

	private JPanel getJPanelDosCalcMethodAndAccuracy() {
		if (jPanelDosCalcMethodAndAccuracy == null) {
			jPanelDosCalcMethodAndAccuracy = new JPanel();
			jPanelDosCalcMethodAndAccuracy.setLayout(new BoxLayout(jPanelDosCalcMethodAndAccuracy, BoxLayout.Y_AXIS));
			jPanelDosCalcMethodAndAccuracy.add(getJPanelCalcMethod(), null);
			jPanelDosCalcMethodAndAccuracy.add(getJPanelEnergyAccuracy(), null);
		}
		return jPanelDosCalcMethodAndAccuracy;
	}

	private JPanel getJPanelDensityOfStateCheck() {
		if (jPanelDensityOfStateCheck == null) {
			FlowLayout layout = new FlowLayout();
			layout.setVgap(5);
			layout.setAlignment(FlowLayout.LEFT);
			jPanelDensityOfStateCheck = new JPanel();
			jPanelDensityOfStateCheck.setLayout(layout);
			jPanelDensityOfStateCheck.add(getJCheckBoxDensityOfState(), null);
		}
		return jPanelDensityOfStateCheck;
	}

	public JCheckBox getJCheckBoxDensityOfState() {
		if (jCheckBoxDensityOfState == null) {
			jCheckBoxDensityOfState = new JCheckBox();
			jCheckBoxDensityOfState.setText("Density of state");
		}
		// Selection is reset from dPos on every call.
		jCheckBoxDensityOfState.setSelected(dPos.getSwDos());
		return jCheckBoxDensityOfState;
	}

	private void addListenerToCheckBoxDensityOfState() {
		jCheckBoxDensityOfState.addItemListener(new ItemListener() {
					public void itemStateChanged(ItemEvent e) {
						// Setting the box to the state it already has fires no further event, so
						// the listener does not run again.
						if (jCheckBoxDensityOfState.isSelected()) {
							dPos.setSwDos(true);
							jCheckBoxDensityOfState.setSelected(true);
							jComboBoxCalculationMethod.setEnabled(true);
							jTextFieldEnergyAccuracy.setEnabled(true);
							jComboBoxEnergyAccuracyUnit.setEnabled(true);
						} else {
							dPos.setSwDos(false);
							jCheckBoxDensityOfState.setSelected(false);
							jComboBoxCalculationMethod.setEnabled(false);
							jTextFieldEnergyAccuracy.setEnabled(false);
							jComboBoxEnergyAccuracyUnit.setEnabled(false);
						}
					}
				});
	}

	private JPanel getJPanelCalcMethod() {
		if (jPanelCalcMethod == null) {
			FlowLayout layout = new FlowLayout();
			layout.setAlignment(FlowLayout.LEFT);
			layout.setVgap(0);
			jPanelCalcMethod = new JPanel();
			jPanelCalcMethod.setPreferredSize(new Dimension(170, 10));
			jPanelCalcMethod.setLayout(layout);
			jPanelCalcMethod.setBorder(BorderFactory.createTitledBorder(null,
					"Calculation Method",
					TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, new Font("Dialog",
							Font.BOLD, 12), new Color(51, 51, 51)));
			jPanelCalcMethod.add(getJComboBoxCalculationMethod(), null);
		}
		return jPanelCalcMethod;
	}

	private JPanel getJPanelEnergyAccuracy() {
		if (jPanelEnergyAccuracy == null) {
			FlowLayout layout = new FlowLayout();
			layout.setAlignment(FlowLayout.LEFT);
			layout.setVgap(0);
			jPanelEnergyAccuracy = new JPanel();
			jPanelEnergyAccuracy.setPreferredSize(new Dimension(265, 10));
			jPanelEnergyAccuracy.setLayout(layout);
			jPanelEnergyAccuracy.setBorder(BorderFactory.createTitledBorder(
					null, "Energy Accuracy",
					TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, new Font("Dialog",
							Font.BOLD, 12), new Color(51, 51, 51)));
			jPanelEnergyAccuracy.add(getJTextFieldEnergyAccuracy(), null);
			jPanelEnergyAccuracy.add(getJComboBoxEnergyAccuracyUnit(), null);
		}
		return jPanelEnergyAccuracy;
	}

	public JComboBox getJComboBoxCalculationMethod() {
		if (jComboBoxCalculationMethod == null) {
			jComboBoxCalculationMethod = new JComboBox();
			jComboBoxCalculationMethod.setPreferredSize(new Dimension(150, 20));
			jComboBoxCalculationMethod.addItem("tetrahedral");
			jComboBoxCalculationMethod.addItem("Gaussian");
			jComboBoxCalculationMethod.setSelectedItem(dPos.getSwDosMethod());
		}
		// Enabled state follows getSwAldos, not the DOS switch; getJPanelDensityOfState enables it
		// afterwards when DOS is on.
		jComboBoxCalculationMethod.setEnabled(dPos.getSwAldos());
		return jComboBoxCalculationMethod;
	}

	public JTextField getJTextFieldEnergyAccuracy() {
		if (jTextFieldEnergyAccuracy == null) {
			jTextFieldEnergyAccuracy = new JTextField();
			jTextFieldEnergyAccuracy.setPreferredSize(new Dimension(120, 20));
		}
		jTextFieldEnergyAccuracy.setText(Double.toString(dPos.getDeltaEdos()
				.doubleValue()));
		// Text and enabled state are refreshed from dPos on every call.
		jTextFieldEnergyAccuracy.setEnabled(dPos.getSwAldos());

		return jTextFieldEnergyAccuracy;
	}

	public JComboBox getJComboBoxEnergyAccuracyUnit() {
		if (jComboBoxEnergyAccuracyUnit == null) {
			jComboBoxEnergyAccuracyUnit = new JComboBox();
			jComboBoxEnergyAccuracyUnit.setPreferredSize(new Dimension(120, 20));
			jComboBoxEnergyAccuracyUnit.addItem("hartree");
			jComboBoxEnergyAccuracyUnit.addItem("eV");
			jComboBoxEnergyAccuracyUnit.addItem("rydberg");
			jComboBoxEnergyAccuracyUnit.setSelectedItem(dPos.getDeltaEdosUnit());
		}
		jComboBoxEnergyAccuracyUnit.setEnabled(dPos.getSwAldos());
		return jComboBoxEnergyAccuracyUnit;
	}

	private JPanel getJPanelEkcalConvergence() {

		if (jPanelEkcalConvergence == null) {
			jPanelEkcalConvergence = new JPanel();
			// Stacks the four ekcal convergence settings vertically inside one titled border.
			jPanelEkcalConvergence.setLayout(new BoxLayout(jPanelEkcalConvergence, BoxLayout.Y_AXIS));
			jPanelEkcalConvergence.setBorder(BorderFactory.createTitledBorder(null, "ekcal Convergence", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));	
			jPanelEkcalConvergence.add(getJPanelNumExtraBands(), null);
			jPanelEkcalConvergence.add(getJPanelNumMaxIte(), null);
			jPanelEkcalConvergence.add(getJPanelSwEval(), null);
			jPanelEkcalConvergence.add(getJPanelSuccession(), null);
		}
		return jPanelEkcalConvergence;
	}
	
	private JPanel getJPanelEkcalKpointSampling() {

		if (jPanelEkcalKpointSampling == null) {
			FlowLayout jPanelEkcalKpointSamplingLayout = new FlowLayout();
			// Zero gaps; the panel is built but never placed on a tab.
			jPanelEkcalKpointSamplingLayout.setHgap(0);
			jPanelEkcalKpointSamplingLayout.setVgap(0);	
			jPanelEkcalKpointSampling = new JPanel();
			jPanelEkcalKpointSampling.setLayout(jPanelEkcalKpointSamplingLayout);			
			jPanelEkcalKpointSampling.setBorder(BorderFactory.createTitledBorder(null, "k Point Sampling", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));	
			jPanelEkcalKpointSampling.setPreferredSize(new Dimension(1, 78));
			jPanelEkcalKpointSampling.add(getJPanelEkcalSmplingMethod(), null);	

		}
		return jPanelEkcalKpointSampling;
	}

	private JPanel getJPanelNumExtraBands() {

		if (jPanelNumExtraBands == null) {

			FlowLayout jPanelNumExtraBandsLayout = new FlowLayout();
			jPanelNumExtraBandsLayout.setAlignment(FlowLayout.LEFT);	
			jPanelNumExtraBandsLayout.setVgap(0);
			jPanelNumExtraBands = new JPanel();
			jPanelNumExtraBands.setLayout(jPanelNumExtraBandsLayout);	
			jPanelNumExtraBands.setBorder(BorderFactory.createTitledBorder(null, "Num_extra_bands", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));	
			jPanelNumExtraBands.add(getJTextFieldNumExtraBands(), null);
		}
		return jPanelNumExtraBands;
	}

	private JPanel getJPanelNumMaxIte() {

		if (jPanelNumMaxIte == null) {

			FlowLayout jPanelNumMaxIteLayout = new FlowLayout();
			jPanelNumMaxIteLayout.setAlignment(FlowLayout.LEFT);		
			jPanelNumMaxIteLayout.setVgap(0);
			jPanelNumMaxIte = new JPanel();
			jPanelNumMaxIte.setLayout(jPanelNumMaxIteLayout);	
			jPanelNumMaxIte.setBorder(BorderFactory.createTitledBorder(null, "Number of Maximum Update Iteration", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));	
			jPanelNumMaxIte.add(getJTextFieldNumMaxIte(), null);
		}
		return jPanelNumMaxIte;
	}

	private JPanel getJPanelSwEval() {

		if (jPanelSwEval == null) {

			FlowLayout jPanelSwEvalLayout = new FlowLayout();
			jPanelSwEvalLayout.setAlignment(FlowLayout.LEFT);		
			jPanelSwEvalLayout.setVgap(0);
			jPanelSwEval = new JPanel();
			jPanelSwEval.setLayout(jPanelSwEvalLayout);	
			jPanelSwEval.setBorder(BorderFactory.createTitledBorder(null, "Eigenvalue allowable error", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));	
			jPanelSwEval.add(getJTextFieldSwEval(), null);
			jPanelSwEval.add(getJComboBoxSwEvalUnit(), null);
		}
		return jPanelSwEval;
	}

	private JPanel getJPanelSuccession() {

		if (jPanelSuccession == null) {

			FlowLayout jPanelSuccessionLayout = new FlowLayout();
			jPanelSuccessionLayout.setAlignment(FlowLayout.LEFT);		
			jPanelSuccessionLayout.setVgap(0);
			jPanelSuccession = new JPanel();
			jPanelSuccession.setLayout(jPanelSuccessionLayout);	
			jPanelSuccession.setBorder(BorderFactory.createTitledBorder(null, "Succession", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));	
			jPanelSuccession.add(getJTextFieldEkSuccession(), null);
		}
		return jPanelSuccession;
	}

	public JTextField getJTextFieldNumExtraBands() {

		if (jTextFieldNumExtraBands == null) {
			jTextFieldNumExtraBands = new JTextField();	
			jTextFieldNumExtraBands.setPreferredSize(new Dimension(150, 20));
		}
		// Text comes from dAcr on every call, and the field is enabled only while the ekcal flag
		// is set; the next three getters do the same.
		jTextFieldNumExtraBands.setText(Integer.toString(dAcr.getNumExtraBands()));
		if (dAcr.isBEkcalCheck()) {
			jTextFieldNumExtraBands.setEnabled(true);
		}		
		if (!dAcr.isBEkcalCheck()) {
			jTextFieldNumExtraBands.setEnabled(false);
		}
		return jTextFieldNumExtraBands;
	}

	public JTextField getJTextFieldNumMaxIte() {

		if (jTextFieldNumMaxIte == null) {
			jTextFieldNumMaxIte = new JTextField();	
			jTextFieldNumMaxIte.setPreferredSize(new Dimension(150, 20));
		}
		jTextFieldNumMaxIte.setText(Integer.toString(dAcr.getNumMaxIteration()));
		if (dAcr.isBEkcalCheck()) {
			jTextFieldNumMaxIte.setEnabled(true);
		}		
		if (!dAcr.isBEkcalCheck()) {
			jTextFieldNumMaxIte.setEnabled(false);
		}
		return jTextFieldNumMaxIte;
	}

	public JTextField getJTextFieldSwEval() {

		if (jTextFieldSwEval == null) {
			jTextFieldSwEval = new JTextField();	
			jTextFieldSwEval.setPreferredSize(new Dimension(150, 20));
		}
		jTextFieldSwEval.setText(Double.toString(dAcr.getDeltaEigenvalue()));
		if (dAcr.isBEkcalCheck()) {
			jTextFieldSwEval.setEnabled(true);
		}		
		if (!dAcr.isBEkcalCheck()) {
			jTextFieldSwEval.setEnabled(false);
		}
		return jTextFieldSwEval;
	}

	public JComboBox getJComboBoxSwEvalUnit() {

		if (jComboBoxSwEvalUnit == null) {
			jComboBoxSwEvalUnit = new JComboBox<Object>();	
			jComboBoxSwEvalUnit.setPreferredSize(new Dimension(120, 20));
			jComboBoxSwEvalUnit.addItem("hartree");
			jComboBoxSwEvalUnit.addItem("eV");
			jComboBoxSwEvalUnit.addItem("rydberg");
			// The stored unit is selected only if it matches one of the three entries.
			jComboBoxSwEvalUnit.setSelectedItem(dAcr.getDeltaEigenvalueUnit());
		}
		if (dAcr.isBEkcalCheck()) {
			jComboBoxSwEvalUnit.setEnabled(true);
		}		
		if (!dAcr.isBEkcalCheck()) {
			jComboBoxSwEvalUnit.setEnabled(false);
		}
		return jComboBoxSwEvalUnit;
	}

	public JTextField getJTextFieldEkSuccession() {

		if (jTextFieldEkSuccession == null) {
			jTextFieldEkSuccession = new JTextField();	
			jTextFieldEkSuccession.setPreferredSize(new Dimension(150, 20));
		}
		// Every call overwrites the text with getEkSuccession().
		jTextFieldEkSuccession .setText(Integer.toString(dAcr.getEkSuccession()));
		if (dAcr.isBEkcalCheck()) {
			jTextFieldEkSuccession.setEnabled(true);
		}		
		if (!dAcr.isBEkcalCheck()) {
			jTextFieldEkSuccession.setEnabled(false);
		}
		return jTextFieldEkSuccession;
	}

	public JCheckBox getJCheckBoxJobStatus() {

		if (jCheckBoxJobStatus == null) {
			jCheckBoxJobStatus = new JCheckBox("Job Status");
			if (dOut.getJobstatus() == 1) {
				jCheckBoxJobStatus.setSelected(true);
			}	
			else {
				jCheckBoxJobStatus.setSelected(false);
			}
		 }
		// Keep the job status setting in sync with the checkbox
		jCheckBoxJobStatus.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if(jCheckBoxJobStatus.isSelected())
					dOut.setJobstatus(1);
				if(!jCheckBoxJobStatus.isSelected())					
					dOut.setJobstatus(0);
			}
			}); 
		return jCheckBoxJobStatus;
	}

	private JButton getJButtonOutputDetails() {

		if (jButtonOutputDetails == null) {
			jButtonOutputDetails = new JButton();
			jButtonOutputDetails.setText("Details...");
			jButtonOutputDetails.setText("Details...");
			jButtonOutputDetails.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) { 
					// Opens the Output dialog on the same dOut used by the check boxes.
					outPut = new Output(thisDialog, dOut);
					outPut.setVisible(true);
				}
			});
		}
		return jButtonOutputDetails ;
	}

	private JPanel getJPanelChrgeMixing() {

		if (jPanelChrgeMixing == null) {

			jPanelChrgeMixing = new JPanel();
			// Stacks the mixing table and its variables above the Edit, Add and Delete buttons.
			jPanelChrgeMixing.setLayout(new BoxLayout(jPanelChrgeMixing, BoxLayout.Y_AXIS));		
			jPanelChrgeMixing.add(getJPanelSettingChargeDensity(), null);
			jPanelChrgeMixing.add(getJPanelChrB(), null);		
		}
		return jPanelChrgeMixing;
	}
	
	private JPanel getJPanelSettingChargeDensity() {
		if (jPanelSettingChargeDensity == null) {
			jPanelSettingChargeDensity = new JPanel();
			jPanelSettingChargeDensity.setLayout(new BoxLayout(jPanelSettingChargeDensity, BoxLayout.Y_AXIS));
			jPanelSettingChargeDensity.add(getJPanelChargeMixingList(), null);
			jPanelSettingChargeDensity.add(getJPanelCharA(), null);
		}
		return jPanelSettingChargeDensity;
	}
	
	private JPanel getJPanelChrB() {

		if (jPanelChrB == null) {

			FlowLayout jPanelChrBLayout = new FlowLayout();
			jPanelChrBLayout.setAlignment(FlowLayout.RIGHT);	
			jPanelChrB = new JPanel();
			jPanelChrB.setLayout(jPanelChrBLayout);	
			jPanelChrB.add(getJButtonCMixEdit(), null);
			jPanelChrB.add(getJButtonCMixAdd(), null);
			jPanelChrB.add(getJButtonCMixDelete(), null);		
		}
		return jPanelChrB;
	}	

	private JPanel getJPanelChargeMixingList() {
		if (jPanelChargeMixingList == null) {
			GridBagConstraints gridBagConstraints20 = new GridBagConstraints();
			// fill BOTH with weight 1 lets the scroll pane take all space inside the titled
			// border.
			gridBagConstraints20.fill = GridBagConstraints.BOTH;
			gridBagConstraints20.weighty = 1.0;
			gridBagConstraints20.weightx = 1.0;
			jPanelChargeMixingList = new JPanel();
			jPanelChargeMixingList.setLayout(new GridBagLayout());
			jPanelChargeMixingList.setBorder(BorderFactory.createTitledBorder(null, "Mixing Methods", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));		
			jPanelChargeMixingList.add(getJScrollPaneChargeMixing(), gridBagConstraints20);
		}
		return jPanelChargeMixingList;
	}

	private JPanel getJPanelCharA() {

		if (jPanelCharA == null) {

			jPanelCharA = new JPanel();
			jPanelCharA.setLayout(new BoxLayout(jPanelCharA, BoxLayout.X_AXIS));	

			jPanelCharA.add(getJPanelPretreatmentVariable_a(), null);
			jPanelCharA.add(getJPanelPretreatmentVariable_b(), null);

		}
		return jPanelCharA;
	}

	private JPanel getJPanelPretreatmentVariable_a() {

		if (jPanelPretreatmentVariable_a == null) {

			FlowLayout jPanelPretreatmentVariable_aLayout = new FlowLayout();	
			jPanelPretreatmentVariable_aLayout.setVgap(0);
			jPanelPretreatmentVariable_a = new JPanel();
			jPanelPretreatmentVariable_a.setLayout(jPanelPretreatmentVariable_aLayout);	
			jPanelPretreatmentVariable_a.setBorder(BorderFactory.createTitledBorder(null, "Pretreatment Variable \"a\"", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));	
			jPanelPretreatmentVariable_a.add(getJTextFieldPretreatmentVariable_a(), null);

		}
		return jPanelPretreatmentVariable_a;
	}

	private JPanel getJPanelPretreatmentVariable_b() {

		if (jPanelPretreatmentVariable_b == null) {

			FlowLayout jPanelPretreatmentVariable_bLayout = new FlowLayout();	
			jPanelPretreatmentVariable_bLayout.setVgap(0);
			jPanelPretreatmentVariable_b = new JPanel();
			jPanelPretreatmentVariable_b.setLayout(jPanelPretreatmentVariable_bLayout);	
			jPanelPretreatmentVariable_b.setBorder(BorderFactory.createTitledBorder(null, "pretreatment variable \"b\"", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));	
			jPanelPretreatmentVariable_b.add(getJTextFieldPretreatmentVariable_b(), null);

		}
		return jPanelPretreatmentVariable_b;
	}

	public JTextField getJTextFieldPretreatmentVariable_a() {

		if (jTextFieldPretreatmentVariable_a == null) {
			jTextFieldPretreatmentVariable_a = new JTextField();	
			jTextFieldPretreatmentVariable_a.setPreferredSize(new Dimension(150, 20));
		}
		// Refreshed from dChr on every call.
		jTextFieldPretreatmentVariable_a.setText(Double.toString(dChr.getAmix()));
		
		return jTextFieldPretreatmentVariable_a;
	}

	public JTextField getJTextFieldPretreatmentVariable_b() {

		if (jTextFieldPretreatmentVariable_b == null) {
			jTextFieldPretreatmentVariable_b = new JTextField();	
			jTextFieldPretreatmentVariable_b.setPreferredSize(new Dimension(150, 20));
		}
		// Refreshed from dChr on every call.
		jTextFieldPretreatmentVariable_b.setText(Double.toString(dChr.getBmix()));
		return jTextFieldPretreatmentVariable_b;
	}
 
	private JPanel getJPanelSettingWaveFunctionSolver() {
		if (jPanelSettingWaveFunctionSolver == null) {
			GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
			// fill BOTH with weight 1 lets the solver table take all space inside the titled
			// border.
			gridBagConstraints21.fill = GridBagConstraints.BOTH;
			gridBagConstraints21.weighty = 1.0;
			gridBagConstraints21.weightx = 1.0;
			jPanelSettingWaveFunctionSolver = new JPanel();
			jPanelSettingWaveFunctionSolver.setLayout(new GridBagLayout());
			jPanelSettingWaveFunctionSolver.setBorder(BorderFactory.createTitledBorder(null, "Solvers", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));		
			jPanelSettingWaveFunctionSolver.add(getJScrollPaneWaveFunction(), gridBagConstraints21);					
		}
		return jPanelSettingWaveFunctionSolver;
	}		

	private JPanel getJPanelWavB() {

		if (jPanelWavB == null) {
			FlowLayout jPanelWavBLayout = new FlowLayout();
			// Right-aligned row of Edit, Add, Delete and Details.
			jPanelWavBLayout.setAlignment(FlowLayout.RIGHT);		
			jPanelWavB = new JPanel();
			jPanelWavB.setLayout(jPanelWavBLayout);	
			jPanelWavB.add(getJButtonWaveEdit(), null);
			jPanelWavB.add(getJButtonWaveAdd(), null);
			jPanelWavB.add(getJButtonWaveDelete(), null);
			jPanelWavB.add(getJButtonWaveDetails(), null);
		}
		return jPanelWavB;
	}

	private JButton getJButtonWaveEdit() {

		if (jButtonWaveEdit == null) {
			jButtonWaveEdit = new JButton();
			jButtonWaveEdit.setText("Edit...");		
			jButtonWaveEdit.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) { 	
					dWav.setButtonName("Edit");
					// The chosen row is recorded in iSelectedRow, which wavEdit writes back to.
					// The cell casts expect String values, as the table's rows are String arrays.
					iSelectedRow = jTableWaveFunction.getSelectedRow();
					if (iSelectedRow == -1) {
						notSelectedRowError("WaveFunction", 500);
						return;
					}
					dWav.setsNo((String) (jTableWaveFunction.getValueAt(iSelectedRow, 0)));
					dWav.setSol((String) (jTableWaveFunction.getValueAt(iSelectedRow, 1)));
					dWav.setsTill_n((String) (jTableWaveFunction.getValueAt(iSelectedRow, 2)));
					dWav.setsDts((String) (jTableWaveFunction.getValueAt(iSelectedRow, 3)));
					dWav.setsDte((String) (jTableWaveFunction.getValueAt(iSelectedRow, 4)));
					dWav.setsItr((String) (jTableWaveFunction.getValueAt(iSelectedRow, 5)));
					dWav.setVar((String) (jTableWaveFunction.getValueAt(iSelectedRow, 6)));
					dWav.setsPrec((String) (jTableWaveFunction.getValueAt(iSelectedRow, 7)));
					dWav.setsCmix((String) (jTableWaveFunction.getValueAt(iSelectedRow, 8)));
					dWav.setsSubmat((String) (jTableWaveFunction.getValueAt(iSelectedRow, 9)));

					waveFunction = new Wavefunction(thisDialog, dWav);
					waveFunction.setVisible(true);					
				}
			});
		}
		return jButtonWaveEdit;
	}	

	private JButton getJButtonWaveAdd() {

		if (jButtonWaveAdd == null) {
			jButtonWaveAdd = new JButton();
			jButtonWaveAdd.setText("Add...");		
			jButtonWaveAdd.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) { 
					dWav.setButtonName("Add");
					// Seeds dWav with the defaults a new solver row starts from, such as solver
					// "lm+MSD", till_n "-1" and dts "0.2"; wavAdd numbers the row as the current
					// count plus one.
					iWaveRowCount = jTableWaveFunction.getRowCount();
					dWav.setSol("lm+MSD");
					dWav.setsTill_n("-1");
					dWav.setsDts("0.2");
					dWav.setsDte("*");
					dWav.setsItr("*");
					dWav.setVar("linear");
					dWav.setPrec(false);
					dWav.setsCmix("1");
					dWav.setSubmat(false);	

					waveFunction = new Wavefunction(thisDialog, dWav);
					waveFunction.setVisible(true);
				}
			});
		}
		return jButtonWaveAdd;
	}
	
  private JButton getJButtonWaveDelete() {
	  if (jButtonWaveDelete == null) {
		jButtonWaveDelete = new JButton("Delete");
		jButtonWaveDelete.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
			
		try {
			int iRow = jTableWaveFunction.getRowCount();
			iSelectedRow = jTableWaveFunction.getSelectedRow();
			if (iSelectedRow == -1) {
				notSelectedRowError("WaveFunction", 501);
			}else if (iRow == iSelectedRow + 1){
			defaultTableModel3.removeRow(iSelectedRow);
			}else if (iRow > iSelectedRow +1) {
			defaultTableModel3.removeRow(iSelectedRow);
					int iDiff = iRow - (iSelectedRow + 1);
					for (int i=0; i<iDiff; i++) {
							String sNo = Integer.toString(iSelectedRow + i + 1);
							jTableWaveFunction.setValueAt(sNo, iSelectedRow +i, 0);
					}
			}
		} catch (Exception ew) {
			ew.printStackTrace();
		}
	  }
	});
      }
	return jButtonWaveDelete;
  }
  private JButton getJButtonWaveDetails() {
	  if (jButtonWaveDetails == null) {
		jButtonWaveDetails = new JButton();
		jButtonWaveDetails.setText("Details...");
		jButtonWaveDetails.addActionListener(new java.awt.event.ActionListener() {
	 		public void actionPerformed(java.awt.event.ActionEvent e) {
				iSelectedRow = jTableWaveFunction.getSelectedRow();
				if (iSelectedRow == -1) {
					notSelectedRowError("WaveFunction", 502);
				}else {
				dWav.setSol((String)jTableWaveFunction.getValueAt(iSelectedRow, 1));
				solver = new Solver(thisDialog, dWav);
				solver.setVisible(true);
				}
		}
	  });
      }
	  return jButtonWaveDetails;
  }
  
  private JButton getJButtonCMixEdit() {
	  if (jButtonCMixEdit == null) {
		jButtonCMixEdit = new JButton();
		jButtonCMixEdit.setText("Edit...");
		jButtonCMixEdit.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				dChr.setButtonName("Edit");
				iSelectedRow = jTableChargeMixing.getSelectedRow();
				if (iSelectedRow == -1) {
					notSelectedRowError("ChargeMixing", 300);
				} else {
					// Copies the selected row into dChr and turns its prec text "on" or "off" into
					// the boolean flag; other text leaves the flag as it was.
					dChr.setsNo(jTableChargeMixing.getValueAt(iSelectedRow, 0).toString());
				    dChr.setMixingMethod(jTableChargeMixing.getValueAt(iSelectedRow, 1).toString());
					dChr.setsRmxs(jTableChargeMixing.getValueAt(iSelectedRow,2).toString());
					dChr.setsRmxe(jTableChargeMixing.getValueAt(iSelectedRow, 3).toString());
	                dChr.setsItr(jTableChargeMixing.getValueAt(iSelectedRow, 4).toString());
	                dChr.setVar(jTableChargeMixing.getValueAt(iSelectedRow, 5).toString());
					dChr.setsPrec(jTableChargeMixing.getValueAt(iSelectedRow,6).toString());
					dChr.setsIstr(jTableChargeMixing.getValueAt(iSelectedRow, 7).toString());
					dChr.setsNbmix(jTableChargeMixing.getValueAt(iSelectedRow, 8).toString());
					dChr.setUpdate(jTableChargeMixing.getValueAt(iSelectedRow, 9).toString());
					if (dChr.getsPrec().equalsIgnoreCase("on")) {
						dChr.setPrec(true);
					}else if (dChr.getsPrec().equalsIgnoreCase("off")) {
						dChr.setPrec(false);
					}
					chargeMixing = new ChargeMixing(thisDialog, dChr);
					chargeMixing.setVisible(true);
				}
			}
		});
	}
	return jButtonCMixEdit;
  }
  private JButton getJButtonCMixAdd() {
	  if (jButtonCMixAdd == null) {
		jButtonCMixAdd = new JButton();
		jButtonCMixAdd.setText("Add...");
		jButtonCMixAdd.addActionListener(new java.awt.event.ActionListener() {
	 		public void actionPerformed(java.awt.event.ActionEvent e) {
	 	 	dChr.setButtonName("Add");
				// Seeds dChr with the defaults of a new mixing row, such as method "broyden2",
				// rmxs "0.1" and rmxe "0.2"; chrAdd numbers the row as the current count plus one.
				iChargeRowCount = jTableChargeMixing.getRowCount();
				dChr.setMixingMethod("broyden2");
				dChr.setsRmxs("0.1");
				dChr.setsRmxe("0.2");
				dChr.setsItr("10");
				dChr.setVar("tanh");
				dChr.setsPrec("on");
				dChr.setsIstr("10");
				dChr.setsNbmix("5");
				dChr.setUpdate("anew");
				chargeMixing = new ChargeMixing(thisDialog, dChr);
	 	 	 	chargeMixing.setVisible(true);
	 	 	}
	  });
	}
	return jButtonCMixAdd;
  }
  private JButton getJButtonCMixDelete() {
	  if (jButtonCMixDelete == null) {
		jButtonCMixDelete = new JButton("Delete");
		jButtonCMixDelete.addActionListener(new java.awt.event.ActionListener() {
	 		public void actionPerformed(java.awt.event.ActionEvent e) {
			
		try {
			int iRow = jTableChargeMixing.getRowCount();
			iSelectedRow = jTableChargeMixing.getSelectedRow();
			if (iSelectedRow == -1) {
				notSelectedRowError("ChargeMixing", 301);
			}else if (iRow == iSelectedRow + 1){
			defaultTableModel2.removeRow(iSelectedRow);
			}else if (iRow > iSelectedRow +1) {
			defaultTableModel2.removeRow(iSelectedRow);
					int iDiff = iRow - (iSelectedRow + 1);
					for (int i=0; i<iDiff; i++) {
							String sNo = Integer.toString(iSelectedRow + i + 1);
							jTableChargeMixing.setValueAt(sNo, iSelectedRow +i, 0);
					}
			}
		} catch (Exception ec) {
			ec.printStackTrace();
		}
	  }
	});
      }
	return jButtonCMixDelete;
  }
  
  private JPanel getJPanelCalculationMethods() {
	  if (jPanelCalculationMethods == null) {
		jPanelCalculationMethods = new JPanel();
		// Both method combos sit in one CardLayout keyed by their component names; the temperature
		// flag sets which is visible.
		jPanelCalculationMethods.setLayout(new CardLayout());
		jPanelCalculationMethods.add(getJComboBoxCalculationMethod1(), getJComboBoxCalculationMethod1().getName());
		jPanelCalculationMethods.add(getJComboBoxCalculationMethod2(), getJComboBoxCalculationMethod2().getName());
	  }
  // Runs on every call: the temperature flag picks the visible combo, and the stored method is
  // selected in it.
  if (dEvo.getTempCheck() == true) {
			jComboBoxCalculationMethod1.setVisible(false);
			jComboBoxCalculationMethod2.setVisible(true);
			jComboBoxCalculationMethod2.setSelectedItem(dEvo.getMethod());
  }else {
			jComboBoxCalculationMethod1.setVisible(true);
			jComboBoxCalculationMethod1.setSelectedItem(dEvo.getMethod());
			jComboBoxCalculationMethod2.setVisible(false);
	}
	return jPanelCalculationMethods;
  }
  public JComboBox getJComboBoxCalculationMethod2() {
	  if (jComboBoxCalculationMethod2 == null) {
		jComboBoxCalculationMethod2 = new JComboBox<>();
			jComboBoxCalculationMethod2.setName("jComboBox13");
			jComboBoxCalculationMethod2.setPreferredSize(new Dimension(150, 20));
			// Methods offered with temperature control.
			jComboBoxCalculationMethod2.addItem("temperature_control");
			jComboBoxCalculationMethod2.addItem("velocity_verlet");
			jComboBoxCalculationMethod2.addItemListener(new ItemListener() {
	  public void itemStateChanged(java.awt.event.ItemEvent e) {
	  dEvo.setMethod(jComboBoxCalculationMethod2.getSelectedItem().toString());
			}
		});
	  }
  return jComboBoxCalculationMethod2;
  }
  private JPanel getJPanelAtomList() {
	  if (jPanelAtomList == null) {
		GridBagConstraints gridBagConstraints18 = new GridBagConstraints();
		gridBagConstraints18.fill = GridBagConstraints.BOTH;
		gridBagConstraints18.weighty = 1.0;
		gridBagConstraints18.weightx = 1.0;
		jPanelAtomList = new JPanel();
		jPanelAtomList.setLayout(new GridBagLayout());
		// Placed with absolute coordinates because jPanelCoord uses no layout manager.
		jPanelAtomList.setBorder(BorderFactory.createCompoundBorder(null, null));
		jPanelAtomList.setLocation(new Point(14, 14));
		jPanelAtomList.setSize(new Dimension(440, 260));
		jPanelAtomList.add(getJScrollPaneAtomList(), gridBagConstraints18);
	  }	
  return jPanelAtomList;
  }
  private JScrollPane getJScrollPaneAtomList() {
		if (jScrollPaneAtomList == null) {
			jScrollPaneAtomList = new JScrollPane();
			jScrollPaneAtomList.setViewportView(getJTableAtomList());
		}
	return jScrollPaneAtomList;
  }
  public JTable getJTableAtomList() {
		if (jTableAtomList == null) {
			jTableAtomList = new JTable();
			jTableAtomList.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
			jTableAtomList.getTableHeader().setReorderingAllowed(false);
			jTableAtomList.setSize(new Dimension(489, 80));
			jTableAtomList.setFont(new Font("Dialog", Font.PLAIN, 12));
			defaultTableModel = new DefaultTableModel(AtomTableListColumnNames, 0) {
				private static final long serialVersionUID = 1L;

				public boolean isCellEditable(int row, int column) {
				// No., x, y, z and element are fixed; only mobile, weight and thermo can be
				// edited.
				if (column == 0 ||column==1 ||column==2 ||column==3 ||column==4) {
								return false;// "No.", coordinates and element are not editable
		        					} 
				        return true;
				}
			};	
			jTableAtomList.setModel(defaultTableModel);
  
			DefaultTableColumnModel columnModelAtomList = (DefaultTableColumnModel) jTableAtomList.getColumnModel();
			columnModelAtomList.getColumn(0).setPreferredWidth(30);
			columnModelAtomList.getColumn(1).setPreferredWidth(80);
			columnModelAtomList.getColumn(2).setPreferredWidth(80);
			columnModelAtomList.getColumn(3).setPreferredWidth(80);
			columnModelAtomList.getColumn(4).setPreferredWidth(50);
			columnModelAtomList.getColumn(5).setPreferredWidth(50);
			columnModelAtomList.getColumn(6).setPreferredWidth(50);
			columnModelAtomList.getColumn(7).setPreferredWidth(50);
  
			TableColumn columnAtomListM = columnModelAtomList.getColumn(5);
			columnAtomListM.setResizable(false);
				// Combo editors limit those three columns to the listed values.
				JComboBox cbM = new JComboBox<String>(sOnOff);
				columnAtomListM.setCellEditor(new DefaultCellEditor(cbM));
  
				TableColumn columnAtomListW = columnModelAtomList.getColumn(6);
				columnAtomListW.setResizable(false);
				JComboBox cbW = new JComboBox<String>(sWeight);
				columnAtomListW.setCellEditor(new DefaultCellEditor(cbW));
 
				TableColumn columnAtomListT = columnModelAtomList.getColumn(7);
				columnAtomListT.setResizable(false);
				JComboBox cbT = new JComboBox<String>(sThermo);
				columnAtomListT.setCellEditor(new DefaultCellEditor(cbT));

		}
		return jTableAtomList;
  }

  private JPanel getJPanelElement() {
		if (jPanelElement == null) {
			GridBagConstraints gridBagConstraints19 = new GridBagConstraints();
			gridBagConstraints19.fill = GridBagConstraints.BOTH;
			gridBagConstraints19.weighty = 1.0;
			gridBagConstraints19.weightx = 1.0;
			jPanelElement = new JPanel();
			jPanelElement.setLayout(new GridBagLayout());
			// Placed below the atom table with absolute coordinates.
			jPanelElement.setLocation(new Point(15, 285));
			jPanelElement.setSize(new Dimension(440, 75));
			jPanelElement.add(getJScrollPaneElementList(), gridBagConstraints19);
		}
	return jPanelElement;
  }

  private JScrollPane getJScrollPaneElementList() {
		if (jScrollPaneElementList == null) {
			jScrollPaneElementList = new JScrollPane();
			jScrollPaneElementList.setViewportView(getJTableElementList());
		}
	return jScrollPaneElementList;
  }
  
  public JTable getJTableElementList() {
		if (jTableElementList == null) {
			jTableElementList = new JTable();
			jTableElementList.setSize(new Dimension(489, 80));
			jTableElementList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			jTableElementList.getTableHeader().setReorderingAllowed(false);
				defaultTableModel4 = new DefaultTableModel(ElementTableColumnNames, 0) {
				  private static final long serialVersionUID = 1L;

				  public boolean isCellEditable(int row, int column) {
					// No., element, atom_num and num are fixed; mass, zeta and pot_file can be
					// edited.
					if (column == 0 ||column==1 ||column==2 ||column==5) {
							return false;// "No.", "element", "atom_num" and "num" are not editable
		        					} 
				  	return true;
					}
				};	
				jTableElementList.setModel(defaultTableModel4);

				//Columns width
				DefaultTableColumnModel cmodel = (DefaultTableColumnModel) jTableElementList.getColumnModel();

				cmodel.getColumn(0).setPreferredWidth(30);
				cmodel.getColumn(1).setPreferredWidth(50);
				cmodel.getColumn(2).setPreferredWidth(50);
				cmodel.getColumn(3).setPreferredWidth(50);
				cmodel.getColumn(4).setPreferredWidth(30); 
				cmodel.getColumn(5).setPreferredWidth(30);
				cmodel.getColumn(6).setPreferredWidth(200);		
		}
	return jTableElementList;
   }
  private JScrollPane getJScrollPaneChargeMixing() {
		if (jScrollPaneChargeMixing == null) {
			jScrollPaneChargeMixing = new JScrollPane();
			jScrollPaneChargeMixing.setViewportView(getJTableChargeMixing());
		}
	return jScrollPaneChargeMixing;
  }
  public JTable getJTableChargeMixing() {
	if (jTableChargeMixing == null) {

		jTableChargeMixing = new JTable();
		jTableChargeMixing.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	    jTableChargeMixing.getTableHeader().setReorderingAllowed(false);
		defaultTableModel2 = new DefaultTableModel(ChargeTableColumnNames, 0) {
		private static final long serialVersionUID = 1L;

		  public boolean isCellEditable(int row, int column) {
				return false;// No cell is editable
				}
		};	
		jTableChargeMixing.setModel(defaultTableModel2);
	}
	// Refilled from dChr on every call. When no methods are stored, one row numbered "1" is built
	// from dChr's single-method values.
	defaultTableModel2.setRowCount(0);
	String[][] methods = dChr.getMixingMethos();
	if (methods != null && 0 < methods.length) {
 	for(int i = 0; i < methods.length; i++) {
			defaultTableModel2.addRow(methods[i]);
		}
	}else {
 	String[] sChargeDefaultData = {"1", dChr.getMixingMethod(), dChr.getsRmxs(), dChr.getsRmxe(), dChr.getsItr(), dChr.getVar(), dChr.getsPrec(), dChr.getsIstr(), dChr.getsNbmix(), dChr.getUpdate()};
 		defaultTableModel2.addRow(sChargeDefaultData);
	}
  return jTableChargeMixing;
}
  private JScrollPane getJScrollPaneWaveFunction() {
	if (jScrollPaneWaveFunction == null) {
		jScrollPaneWaveFunction = new JScrollPane();
		jScrollPaneWaveFunction.setViewportView(getJTableWaveFunction());
	}
return jScrollPaneWaveFunction;
}

	
	/**
	 * Initializes jTableWaveFunction and fills it with the solver rows.
	 *
	 * @return javax.swing.JTable
	 */
	public JTable getJTableWaveFunction() {
		if (jTableWaveFunction == null) {
			jTableWaveFunction = new JTable();
			jTableWaveFunction.getTableHeader().setReorderingAllowed(false);

			defaultTableModel3 = new DefaultTableModel(
					WaveTableColumnNames, 0) {
				public boolean isCellEditable(int row, int column) {
					return false;
				}
			};

			jTableWaveFunction.setModel(defaultTableModel3);
		}

		// Refilled from dWav on every call.
		defaultTableModel3.setRowCount(0);
		String[][] solvers = dWav.getSolvers();

		if (solvers != null && 0 < solvers.length) {
			for (int i = 0; i < solvers.length; i++)
				defaultTableModel3.addRow(solvers[i]);
			
		}

		else {

			// With no stored solvers one row numbered "1" is built, and the solver family decides
			// which columns get real values and which get "*". An unknown solver name adds no row.
			String[] sWaveDefaultData = null;

			if (dWav.getSol().equalsIgnoreCase("MatrixDiagonal")
					|| dWav.getSol().equalsIgnoreCase("submat"))
				sWaveDefaultData = new String[]{
						"1",
						dWav.getSol(),
						dWav.getsTill_n(),
						"*",
						"*",
						"*",
						"*",
						"*",
						dWav.getsCmix(),
						"*"};

			else if (dWav.getSol().equalsIgnoreCase("lm+MSD")
					|| dWav.getSol().equalsIgnoreCase("lm+SD")
					|| dWav.getSol().equalsIgnoreCase("CG")
					|| dWav.getSol().equalsIgnoreCase("lm+CG")
					|| dWav.getSol().equalsIgnoreCase("RMM2P")
					|| dWav.getSol().equalsIgnoreCase("RMM2")
					|| dWav.getSol().equalsIgnoreCase("RMM3"))
				sWaveDefaultData = new String[]{
						"1",
						dWav.getSol(),
						dWav.getsTill_n(),
						dWav.getsDts(),
						"*",
						"*",
						"*",
						dWav.getsPrec(),
						dWav.getsCmix(),
						dWav.getsSubmat()};

			else if (dWav.getSol().equalsIgnoreCase("MSD")
					|| dWav.getSol().equalsIgnoreCase("SD"))
				sWaveDefaultData = new String[]{
						"1",
						dWav.getSol(),
						dWav.getsTill_n(),
						dWav.getsDts(),
						Double.toString(dWav.getDte()),
						dWav.getsItr(),
						dWav.getVar(),
						dWav.getsPrec(),
						dWav.getsCmix(),
						dWav.getsSubmat()};

			else if (dWav.getSol().equalsIgnoreCase("Davidson"))
				sWaveDefaultData = new String[]{
						"1",
						dWav.getSol(),
						dWav.getsTill_n(),
						"*",
						"*",
						"*",
						"*",
						dWav.getsPrec(),
						dWav.getsCmix(),
						"*"};

			if (sWaveDefaultData != null)
				defaultTableModel3.addRow(sWaveDefaultData);
		}

		return jTableWaveFunction;
	}
	
	/**
	 * This method initializes jPanelCoord.
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelCoord() {
		if (jPanelCoord == null) {
			jPanelCoord = new JPanel();
			jPanelCoord.setLayout(null);
			jPanelCoord.add(getJPanelAtomList(), null);
			jPanelCoord.add(getJPanelElement(), null);

			// Filled once, when the Coords tab is first built.
			setCoordinateList();
			setElementList();

		}
		return jPanelCoord;
	}
	

	
	/**
	 * This method initializes jPanelCell.
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelCell() {
		if (jPanelCell == null) {
			jPanelCell = new JPanel();
			// The cell type, vector choice and length unit panels sit above the lattice and vector
			// panels.
			jPanelCell.setLayout(new BoxLayout(jPanelCell, BoxLayout.Y_AXIS));
			jPanelCell.setName("");
			jPanelCell.add(getJPanelUnitCell(), null);
			jPanelCell.add(getJPanelVector(), null);
		}
		return jPanelCell;
	}

	/**
	 * This method initializes jPanelCellVector.
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelCellVector() {
		if (jPanelCellVector == null) {
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			// fill BOTH with weight 1 lets the table's scroll pane fill the titled border.
			gridBagConstraints.fill = GridBagConstraints.BOTH;
			gridBagConstraints.gridy = 0;
			gridBagConstraints.weightx = 1.0;
			gridBagConstraints.weighty = 1.0;
			gridBagConstraints.gridheight = 1;
			gridBagConstraints.gridx = 0;
			jPanelCellVector = new JPanel();
			jPanelCellVector.setLayout(new GridBagLayout());
			jPanelCellVector.setBorder(BorderFactory.createTitledBorder(null,
					"Cell Vector", TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, new Font("Dialog",
							Font.BOLD, 12), new Color(51, 51, 51)));
			jPanelCellVector.setPreferredSize(new java.awt.Dimension(460,80));
			jPanelCellVector.add(getJScrollPaneCellVector(), gridBagConstraints);
		}
		return jPanelCellVector;
	}

	/**
	 * This method initializes jPanelSymmetryAndCoordinates.
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelSymmetryAndCoordinates() {
		if (jPanelSymmetryAndCoordinates == null) {
			jPanelSymmetryAndCoordinates = new JPanel();
			// Symmetry and coordinate-system panels sit side by side.
			jPanelSymmetryAndCoordinates.setLayout(new BoxLayout(jPanelSymmetryAndCoordinates, BoxLayout.X_AXIS));
			jPanelSymmetryAndCoordinates.setPreferredSize(new java.awt.Dimension(344,55));
			jPanelSymmetryAndCoordinates.add(getJPanelCrystalliteSymmetry(), null);
			jPanelSymmetryAndCoordinates.add(getJPanelCoordinateSystem(), null);
		}
		return jPanelSymmetryAndCoordinates;
	}

	/**
	 * This method initializes jScrollPaneCellVector.
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJScrollPaneCellVector() {
		if (jScrollPaneCellVector == null) {
			jScrollPaneCellVector = new JScrollPane();
			jScrollPaneCellVector.setPreferredSize(new java.awt.Dimension(453,400));
			jScrollPaneCellVector.setViewportView(getJTableCellVector());
		}
		return jScrollPaneCellVector;
	}

	/**
	 * This method initializes jTableCellVector.
	 * 
	 * @return javax.swing.JTable
	 */
	public JTable getJTableCellVector() {
		if (jTableCellVector == null) {
			jTableCellVector = new JTable(3, 4);
			jTableCellVector
					.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
			jTableCellVector
					.setPreferredSize(new java.awt.Dimension(300,50));
			jTableCellVector.getTableHeader().setReorderingAllowed(false);
			jTableCellVector.setSize(new java.awt.Dimension(489,80));
			// The table is editable only for a primitive cell or a Bravais cell given as vectors;
			// every other case disables it.
			if (!dStr.getUnitCellType().equalsIgnoreCase("primitive")
					&& (!dStr.getUnitCellType().equalsIgnoreCase("Bravais") || dStr.getSelectBravais())) {
				jTableCellVector.setEnabled(false);
			} else {
				jTableCellVector.setEnabled(true);
			}

			// The initial values are copied from dStr's 3 by 4 cell-vector array, label column
			// included.
			sCellVector = new String[3][4];
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 4; j++) {
					sCellVector[i][j] = (dStr.getCellVector())[i][j];
				}
			}

			DefaultTableModel defaultTableModelCell = new DefaultTableModel(
					sCellVector, CellVectorColumnNames) {
				private static final long serialVersionUID = 1L;

				public boolean isCellEditable(int row, int column) {
					// Column 0 names the vector and cannot be edited.
					if (column == 0) {
						return false;
					} else
						return true;
				}
			};
			jTableCellVector.setModel(defaultTableModelCell);
			jTableCellVector.setFont(new java.awt.Font("Dialog", 0, 12));
		}
		return jTableCellVector;
	}

	/**
	 * This method initializes jPanelBravaisMethod.
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelBravaisMethod() {
		if (jPanelBravaisMethod == null) {
			// Shares the jPanelBravaisMethod field with getJPanelBravaisMethod2, so whichever runs
			// first builds the panel.
			jPanelBravaisMethod = new JPanel();

			jPanelBravaisMethod.add(getJRadioButtonLattice(), null);
			jPanelBravaisMethod.add(getJRadioButtonVector(), null);

			groupCheckBox = new ButtonGroup();
			groupCheckBox.add(jRadioButtonVector);
			groupCheckBox.add(jRadioButtonLattice);

		}
		return jPanelBravaisMethod;
	}

	/**
	 * This method initializes jPanelUnitCell.
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelUnitCell() {
		if (jPanelUnitCell == null) {
			jPanelUnitCell = new JPanel();
			jPanelUnitCell
					.setLayout(new BoxLayout(jPanelUnitCell, BoxLayout.X_AXIS));
			jPanelUnitCell.setPreferredSize(new java.awt.Dimension(342,50));
			jPanelUnitCell.add(getJPanelUnitCellType2(), null);
			// The unit-cell type panel is built before the Vector and Lattice radios, which the
			// Primitive and Bravais listeners reference.
			jPanelUnitCell.add(getJPanelBravaisMethod2(), null);
			jPanelUnitCell.add(getJPanelLengthUnit());
		}
		return jPanelUnitCell;
	}

	/**
	 * This method initializes jPanelUnitCellType.
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelUnitCellType2() {
		if (jPanelUnitCellType == null) {
			FlowLayout jPanelUnitCellTypeLayout = new FlowLayout();
			jPanelUnitCellTypeLayout.setVgap(0);
			jPanelUnitCellTypeLayout.setAlignment(FlowLayout.LEFT);
			jPanelUnitCellType = new JPanel();
			jPanelUnitCellType.setBorder(BorderFactory.createTitledBorder(null,
					"Unit Cell Type", TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, new Font("Dialog",
							Font.BOLD, 12), new Color(51, 51, 51)));
			jPanelUnitCellType.setPreferredSize(new java.awt.Dimension(168,45));
			jPanelUnitCellType.setLayout(jPanelUnitCellTypeLayout);
			jPanelUnitCellType.add(getJRadioButtonPrimitive(), null);
			jPanelUnitCellType.add(getJRadioButtonBravais(), null);

			group = new ButtonGroup();
			group.add(jRadioButtonPrimitive);
			group.add(jRadioButtonBravais);
		}
		return jPanelUnitCellType;
	}

	/**
	 * This method initializes jRadioButtonPrimitive.
	 * 
	 * @return javax.swing.JRadioButton
	 */
	public JRadioButton getJRadioButtonPrimitive() {
		if (jRadioButtonPrimitive == null) {
			jRadioButtonPrimitive = new JRadioButton("Primitive");
			if (dStr.getUnitCellType().equalsIgnoreCase("primitive")
					|| dStr.getUnitCellType().equalsIgnoreCase("Primitive"))
				jRadioButtonPrimitive.setSelected(true);
			else
				jRadioButtonPrimitive.setSelected(false);
		}
		jRadioButtonPrimitive.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent e) {
				// A primitive cell is always given as vectors: Vector is forced on, both choices
				// are disabled, and the lattice fields give way to the vector table.
				if (jRadioButtonPrimitive.isSelected()) {
					dStr.setUnitCellType("primitive");
					jRadioButtonVector.setEnabled(false);
					jRadioButtonVector.setSelected(true);

					jRadioButtonLattice.setEnabled(false);
					setEnableUnitCell(false);
				}
			}
		});
		return jRadioButtonPrimitive;
	}

	private void setEnableUnitCell(boolean mode) {
		// Lattice fields and the vector table are never enabled together; true enables the fields
		// and disables the table.
		jTextFieldAcell.setEnabled(mode);
		jTextFieldBcell.setEnabled(mode);
		jTextFieldCcell.setEnabled(mode);
		jTextFieldAlpha.setEnabled(mode);
		jTextFieldBeta.setEnabled(mode);
		jTextFieldGamma.setEnabled(mode);
		jTableCellVector.setEnabled(!mode);
	}

	/**
	 * This method initializes jRadioButtonBravais.
	 * 
	 * @return javax.swing.JRadioButton
	 */
	public JRadioButton getJRadioButtonBravais() {
		if (jRadioButtonBravais == null) {
			jRadioButtonBravais = new JRadioButton("Bravais");
			if (dStr.getUnitCellType().equalsIgnoreCase("Bravais")
					|| dStr.getUnitCellType().equalsIgnoreCase("bravais"))
				jRadioButtonBravais.setSelected(true);
			else
				jRadioButtonBravais.setSelected(false);
		}
		jRadioButtonBravais.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent e) {
				if (jRadioButtonBravais.isSelected()) {
					// A Bravais cell unlocks the Vector and Lattice choices and enables the input
					// matching dStr's stored choice.
					dStr.setUnitCellType("Bravais");
					jRadioButtonVector.setEnabled(true);
					jRadioButtonLattice.setEnabled(true);
					setEnableUnitCell(dStr.getSelectBravais());
				}
			}
		});
		return jRadioButtonBravais;
	}

	/**
	 * This method initializes jPanelBravaisMethod.
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelBravaisMethod2() {
		if (jPanelBravaisMethod == null) {
			FlowLayout jPanelBravaisMethodLayout = new FlowLayout();
			jPanelBravaisMethodLayout.setVgap(0);
			jPanelBravaisMethodLayout.setAlignment(FlowLayout.LEFT);
			jPanelBravaisMethod = new JPanel();
			jPanelBravaisMethod.setPreferredSize(new java.awt.Dimension(168,45));
			jPanelBravaisMethod.setBorder(BorderFactory.createTitledBorder(null,
					"Select Cell Vector", TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, new Font("Dialog",
							Font.BOLD, 12), new Color(51, 51, 51)));
			jPanelBravaisMethod.setLayout(jPanelBravaisMethodLayout);
			jPanelBravaisMethod.add(getJRadioButtonVector(), null);
			// The Vector and Lattice radios share one group, so at most one is selected.
			jPanelBravaisMethod.add(getJRadioButtonLattice(), null);

			groupCheckBox = new ButtonGroup();
			groupCheckBox.add(jRadioButtonLattice);
			groupCheckBox.add(jRadioButtonVector);
		}
		return jPanelBravaisMethod;
	}

	/**
	 * This method initializes jPanelLengthUnit.
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelLengthUnit() {
		if (jPanelLengthUnit == null) {
			// Left-aligned flow layout
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setVgap(0);
			flowLayout.setAlignment(FlowLayout.LEFT);
			jPanelLengthUnit = new JPanel();
			jPanelLengthUnit.setPreferredSize(new java.awt.Dimension(168,45));
			jPanelLengthUnit.setBorder(BorderFactory.createTitledBorder(null,
					"Length Unit", TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, new Font("Dialog",
							Font.BOLD, 12), new Color(51, 51, 51)));
			jPanelLengthUnit.setLayout(flowLayout);
			jPanelLengthUnit.add(getJComboBoxUnit1(), null);
		}
		return jPanelLengthUnit;
	}

	/**
	 * This method initializes jRadioButtonVector.
	 * 
	 * @return javax.swing.JRadioButton
	 */
	public JRadioButton getJRadioButtonVector() {
		if (jRadioButtonVector == null) {

			jRadioButtonVector = new JRadioButton("Vector");

			if (!dStr.getSelectBravais()
					|| dStr.getUnitCellType().equalsIgnoreCase("primitive"))
				jRadioButtonVector.setSelected(true);

			if (dStr.getSelectBravais())
				jRadioButtonVector.setSelected(false);
		}
		jRadioButtonVector.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent e) {

				// Sets selectBravais false on both selection and deselection; when Lattice takes
				// over, Lattice's own listener sets it back to true.
				dStr.setSelectBravais(false);
				if (jRadioButtonVector.isSelected()) {

					// Fills the table from phaseData and enables it while disabling the lattice
					// fields.
					setVector();
					setEnableUnitCell(false);
					jTableCellVector.setValueAt(tableFormat.format(phaseData
							.getAVec()[0]), 0, 1);
				}
			}
		});
		return jRadioButtonVector;
	}

	/**
	 * This method initializes jRadioButtonLattice.
	 * 
	 * @return javax.swing.JRadioButton
	 */
	public JRadioButton getJRadioButtonLattice() {
		if (jRadioButtonLattice == null) {
			jRadioButtonLattice = new JRadioButton("Lattice");

			if (!dStr.getSelectBravais())
				jRadioButtonLattice.setSelected(false);

			if (dStr.getSelectBravais())
				jRadioButtonLattice.setSelected(true);

		}
		jRadioButtonLattice.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent e) {

				// Sets selectBravais true on both selection and deselection; only selection
				// enables the lattice fields.
				dStr.setSelectBravais(true);
				if (jRadioButtonLattice.isSelected()) {
					setEnableUnitCell(true);
				}
			}
		});
		return jRadioButtonLattice;
	}

	/**
	 * This method initializes jPanelVector.
	 * 
	 * @return javax.swing.JPanel
	 */
	public JPanel getJPanelVector() {
		if (jPanelVector == null) {
			jPanelVector = new JPanel();
			jPanelVector.setLayout(new BoxLayout(jPanelVector,
					BoxLayout.Y_AXIS));
			jPanelVector.setPreferredSize(new java.awt.Dimension(461,250));
			jPanelVector.add(getJPanelUnitcell(), null);
			jPanelVector.add(getJPanelCellVector(), null);

			// The initial mode follows phaseData: vector data fills the table and selects Vector,
			// otherwise the lattice fields are filled and Lattice is selected. Both radios already
			// exist because getJPanelCell builds the unit-cell panel first.
			if (phaseData.isVector()) {
				setVector();
				setEnableUnitCell(false);
				jRadioButtonVector.setSelected(true);
			} else {
				setUnitCell();
				setEnableUnitCell(true);
				jRadioButtonLattice.setSelected(true);
			}
		}
		return jPanelVector;
	}

	/**
	 * This method initializes jPanelUnitcell.
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelUnitcell() {
		if (jPanelUnitcell == null) {
			// Creates the six lattice text fields directly, so the getJTextField getters later
			// find them already built and return them as they are.
			jLabelGamma = new JLabel();
			jLabelGamma.setBounds(new Rectangle(299, 69, 47, 16));
			jLabelGamma.setText("Gamma:");
			jLabelCcell = new JLabel();
			jLabelCcell.setBounds(new java.awt.Rectangle(299,46,10,16));
			jLabelCcell.setText("c:");
			jLabelBeta = new JLabel();
			jLabelBeta.setBounds(new java.awt.Rectangle(156,69,29,16));
			jLabelBeta.setVerticalAlignment(SwingConstants.CENTER);
			jLabelBeta.setText("Beta:");
			jLabelBcell = new JLabel();
			jLabelBcell.setBounds(new java.awt.Rectangle(156,46,10,16));
			jLabelBcell.setText("b:");
			jLabelAlpha = new JLabel();
			jLabelAlpha.setBounds(new java.awt.Rectangle(7,69,35,16));
			jLabelAlpha.setText("Alpha:");
			jLabelAcell = new JLabel();
			jLabelAcell.setBounds(new java.awt.Rectangle(7,47,10,16));
			jLabelAcell.setText("a:");
			jPanelUnitcell = new JPanel();
			jPanelUnitcell.setPreferredSize(new java.awt.Dimension(460,93));
			jPanelUnitcell.setBorder(BorderFactory.createTitledBorder(null,
					"Lattice", TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, new Font("Dialog",
					Font.BOLD, 12), new Color(51, 51, 51)));
			jTextFieldAcell = new JTextField();
			jTextFieldAcell.setPreferredSize(new java.awt.Dimension(50,20));
			jTextFieldAcell.setSize(new java.awt.Dimension(100,20));
			jTextFieldBcell = new JTextField();
			jTextFieldBcell.setPreferredSize(new java.awt.Dimension(50,20));
			jTextFieldBcell.setSize(new java.awt.Dimension(100,20));
			jTextFieldCcell = new JTextField();
			jTextFieldCcell.setPreferredSize(new java.awt.Dimension(50,20));
			jTextFieldCcell.setSize(new java.awt.Dimension(100,20));
			jTextFieldAlpha = new JTextField();
			jTextFieldAlpha.setPreferredSize(new java.awt.Dimension(50,20));
			jTextFieldAlpha.setSize(new java.awt.Dimension(100,20));
			jTextFieldBeta = new JTextField();
			jTextFieldBeta.setPreferredSize(new java.awt.Dimension(50,20));
			jTextFieldBeta.setSize(new java.awt.Dimension(100,20));
			jTextFieldGamma = new JTextField();
			jTextFieldGamma.setPreferredSize(new java.awt.Dimension(50,20));
			jTextFieldGamma.setSize(new java.awt.Dimension(100,20));
			// Two rows of six: a, b and c with their labels, then alpha, beta and gamma.
			GridLayout layout = new GridLayout(2, 6);
			layout.setHgap(10);
			layout.setVgap(10);
			jPanelUnitcell.setLayout(layout);
			jPanelUnitcell.add(jLabelAcell);
			jPanelUnitcell.add(jTextFieldAcell);
			jPanelUnitcell.add(jLabelBcell);
			jPanelUnitcell.add(jTextFieldBcell);
			jPanelUnitcell.add(jLabelCcell);
			jPanelUnitcell.add(jTextFieldCcell);
			jPanelUnitcell.add(jLabelAlpha);
			jPanelUnitcell.add(jTextFieldAlpha);
			jPanelUnitcell.add(jLabelBeta);
			jPanelUnitcell.add(jTextFieldBeta);
			jPanelUnitcell.add(jLabelGamma);
			jPanelUnitcell.add(jTextFieldGamma);
		}
		return jPanelUnitcell;
	}

	/**
	 * This method initializes jTextFieldAcell.
	 * 
	 * @return javax.swing.JTextField
	 */
	public JTextField getJTextFieldAcell() {
		if (jTextFieldAcell == null) {
			jTextFieldAcell = new JTextField();
			jTextFieldAcell.setLocation(new java.awt.Point(49,43));
			jTextFieldAcell.setPreferredSize(new java.awt.Dimension(100,20));
			jTextFieldAcell.setEditable(true);
			jTextFieldAcell.setSize(new java.awt.Dimension(100,20));
			// Enabled only for a Bravais cell given as lattice constants; the other five lattice
			// getters apply the same rule.
			if (dStr.getUnitCellType().equalsIgnoreCase("Bravais")
					|| dStr.getUnitCellType().equalsIgnoreCase("bravais")) {
				if (dStr.getSelectBravais())
					jTextFieldAcell.setEnabled(true);
				else {
					jTextFieldAcell.setEnabled(false);
				}
			} else {
				jTextFieldAcell.setEnabled(false);
			}
		}
		return jTextFieldAcell;
	}

    public JTextField getJTextFieldAlpha() {
        if (jTextFieldAlpha == null) {
            jTextFieldAlpha = new JTextField();
            jTextFieldAlpha.setLocation(new Point(49, 67));
            jTextFieldAlpha.setPreferredSize(new Dimension(100, 20));
            jTextFieldAlpha.setText("");
            jTextFieldAlpha.setEditable(true);
            jTextFieldAlpha.setSize(new Dimension(100, 20));
            if (dStr.getUnitCellType().equalsIgnoreCase("Bravais") || dStr.getUnitCellType().equalsIgnoreCase("bravais")) {

                if (dStr.getSelectBravais()) {


                    jTextFieldAlpha.setEnabled(true);
                } else {
                    jTextFieldAlpha.setEnabled(false);
                }
            } else {
                jTextFieldAlpha.setEnabled(false);
            }
        }
        return jTextFieldAlpha;
    }

    public JTextField getJTextFieldBcell() {
        if (jTextFieldBcell == null) {
            jTextFieldBcell = new JTextField();
            jTextFieldBcell.setLocation(new Point(192, 42));
            jTextFieldBcell.setPreferredSize(new Dimension(100, 20));
            jTextFieldBcell.setEditable(true);
            jTextFieldBcell.setSize(new Dimension(100, 20));
            if (dStr.getUnitCellType().equalsIgnoreCase("Bravais") || dStr.getUnitCellType().equalsIgnoreCase("bravais")) {

                if (dStr.getSelectBravais()) {


                    jTextFieldBcell.setEnabled(true);
                } else {
                    jTextFieldBcell.setEnabled(false);
                }
            } else {
                jTextFieldBcell.setEnabled(false);
            }
        }
        return jTextFieldBcell;
    }

    public JTextField getJTextFieldBeta() {

        if (jTextFieldBeta == null) {
            jTextFieldBeta = new JTextField();
            jTextFieldBeta.setLocation(new Point(192, 67));
            jTextFieldBeta.setPreferredSize(new Dimension(100, 20));
            jTextFieldBeta.setText("");
            jTextFieldBeta.setEditable(true);
            jTextFieldBeta.setSize(new Dimension(100, 20));
            if (dStr.getUnitCellType().equalsIgnoreCase("Bravais") || dStr.getUnitCellType().equalsIgnoreCase("bravais")) {

                if (dStr.getSelectBravais()) {

                    jTextFieldBeta.setEnabled(true);
                } else {
                    jTextFieldBeta.setEnabled(false);
                }
            } else {
                jTextFieldBeta.setEnabled(false);
            }
        }
        return jTextFieldBeta;
    }

    public JTextField getJTextFieldCcell() {
        if (jTextFieldCcell == null) {
            jTextFieldCcell = new JTextField();
            jTextFieldCcell.setLocation(new Point(353, 40));
            jTextFieldCcell.setPreferredSize(new Dimension(100, 20));
            jTextFieldCcell.setEditable(true);
            jTextFieldCcell.setSize(new Dimension(100, 20));
            if (dStr.getUnitCellType().equalsIgnoreCase("Bravais") || dStr.getUnitCellType().equalsIgnoreCase("bravais")) {

                if (dStr.getSelectBravais()) {

                    jTextFieldCcell.setEnabled(true);
                } else {
                    jTextFieldCcell.setEnabled(false);
                }
            } else {
                jTextFieldCcell.setEnabled(false);

            }
        }
        return jTextFieldCcell;
    }

    public JTextField getJTextFieldGamma() {
        if (jTextFieldGamma == null) {
            jTextFieldGamma = new JTextField();
            jTextFieldGamma.setLocation(new Point(353, 67));
            jTextFieldGamma.setPreferredSize(new Dimension(100, 20));
            jTextFieldGamma.setText("");
            jTextFieldGamma.setEditable(true);
            jTextFieldGamma.setSize(new Dimension(100, 20));
            if (dStr.getUnitCellType().equalsIgnoreCase("Bravais") || dStr.getUnitCellType().equalsIgnoreCase("bravais")) {
                if (dStr.getSelectBravais()) {
                    jTextFieldGamma.setEnabled(true);
                } else {
                    jTextFieldGamma.setEnabled(false);
                }
            } else {
                jTextFieldGamma.setEnabled(false);
            }
        }
        return jTextFieldGamma;
    }

    public JComboBox getJComboBoxUnit1() {
        if (jComboBoxUnit1 == null) {
            // The stored length unit is selected only if it is bohr, angstrom or nm.
            String[] sUnit = new String[]{"bohr", "angstrom", "nm"};
            jComboBoxUnit1 = new JComboBox(sUnit);
            jComboBoxUnit1.setSize(new Dimension(150, 20));
            jComboBoxUnit1.setSelectedItem(dStr.getCellLengthUnit());
        }
        return jComboBoxUnit1;
    }

    public JComboBox getJComboBoxCoodinateSym() {
        if (jComboBoxCoodinateSym == null) {



            // The stored coordinate system is selected only if it is internal or cartesian.
            String[] sItem = new String[]{"internal", "cartesian"};

            jComboBoxCoodinateSym = new JComboBox(sItem);
            jComboBoxCoodinateSym.setSelectedItem(dStr.getCoordinateSys().toString());

            jComboBoxCoodinateSym.setPreferredSize(new Dimension(100, 20));

        }
        return jComboBoxCoodinateSym;
    }

    private JPanel getJPanelEkcalCheck() {
        if (jPanelEkcalCheck == null) {
            jPanelEkcalCheck = new JPanel();
            // Absolute layout holding only the ekcal check box.
            jPanelEkcalCheck.setLayout(null);
            jPanelEkcalCheck.setPreferredSize(new Dimension(170, 40));
            jPanelEkcalCheck.add(getJCheckBoxEkcal(), null);
        }
        return jPanelEkcalCheck;
    }

    // processing the [ekcal calculation] check box
    public JCheckBox getJCheckBoxEkcal() {
        if (jCheckBoxEkcal == null) {
            jCheckBoxEkcal = new JCheckBox();
            jCheckBoxEkcal.setBounds(new Rectangle(15, 12, 142, 21));
            jCheckBoxEkcal.setText("ekcal calculation");


        }
        if (dAcr.isBEkcalCheck()) {
            jCheckBoxEkcal.setSelected(true);
        }
        // With ekcal off, the main band and sampling controls are enabled. They exist already
        // because the Accuracy tab is built before the ekcal panel.
        if (dAcr.isBEkcalCheck() == false) {
            jCheckBoxEkcal.setSelected(false);
            jTextFieldNumBand.setEnabled(true);
            jButtonNumBand.setEnabled(true);
            jComboBoxSamplingMethod.setEnabled(true);
            jButtonSamplingMethod.setEnabled(true);
        }

        jCheckBoxEkcal.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent e) {
                // Ticking moves all band and sampling input to the ekcal controls and disables the
                // main Accuracy ones; unticking does the opposite and clears the flag in dAcr.
                if (jCheckBoxEkcal.isSelected()) {
                    dAcr.setBEkcalCheck(true);
                    jCheckBoxEkcal.setSelected(true);

                    jTextFieldNumExtraBands.setEnabled(true);
                    jTextFieldNumMaxIte.setEnabled(true);
                    jTextFieldSwEval.setEnabled(true);
                    jComboBoxSwEvalUnit.setEnabled(true);
                    jTextFieldEkSuccession.setEnabled(true);

                    jTextFieldEkNumBands.setEnabled(true);
                    jButtonEkcalNumBand.setEnabled(true);

                    jComboBoxEkcalSamplingMethod.setEnabled(true);
                    jButtonEkcalSamplingMethod.setEnabled(true);


                    jTextFieldNumBand.setEnabled(false);
                    jButtonNumBand.setEnabled(false);
                    jComboBoxSamplingMethod.setEnabled(false);
                    jButtonSamplingMethod.setEnabled(false);


                }

                if (jCheckBoxEkcal.isSelected() == false) {
                    dAcr.setBEkcalCheck(false);

                    jTextFieldNumExtraBands.setEnabled(false);
                    jTextFieldNumMaxIte.setEnabled(false);
                    jTextFieldSwEval.setEnabled(false);
                    jComboBoxSwEvalUnit.setEnabled(false);
                    jTextFieldEkSuccession.setEnabled(false);

                    jTextFieldEkNumBands.setEnabled(false);
                    jButtonEkcalNumBand.setEnabled(false);

                    jComboBoxEkcalSamplingMethod.setEnabled(false);
                    jButtonEkcalSamplingMethod.setEnabled(false);

                    jTextFieldNumBand.setEnabled(true);
                    jButtonNumBand.setEnabled(true);
                    jComboBoxSamplingMethod.setEnabled(true);
                    jButtonSamplingMethod.setEnabled(true);


                }

            }
        });
        return jCheckBoxEkcal;
    }

    private JPanel getJPanelEkNumBands() {
        if (jPanelEkNumBands == null) {
            jPanelEkNumBands = new JPanel();
            jPanelEkNumBands.setLayout(null);
            jPanelEkNumBands.setPreferredSize(new Dimension(170, 50));
            jPanelEkNumBands.setBorder(BorderFactory.createTitledBorder(null, "Num Band", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
            jPanelEkNumBands.add(getJTextFieldEkNumBands(), null);
            jPanelEkNumBands.add(getJButtonEkcalNumBand(), null);
        }
        return jPanelEkNumBands;
    }

    public JTextField getJTextFieldEkNumBands() {

        if (jTextFieldEkNumBands == null) {
            jTextFieldEkNumBands = new JTextField();
            jTextFieldEkNumBands.setPreferredSize(new Dimension(150, 20));
            jTextFieldEkNumBands.setSize(new Dimension(150, 20));
            jTextFieldEkNumBands.setLocation(new Point(14, 20));
        }
        // Shows dAcr's band count and is enabled only while the ekcal flag is set.
        jTextFieldEkNumBands.setText(Integer.toString(dAcr.getNumBand()));
        if (dAcr.isBEkcalCheck()) {
            jTextFieldEkNumBands.setEnabled(true);

        }
        if (dAcr.isBEkcalCheck() == false) {
            jTextFieldEkNumBands.setEnabled(false);


        }

        return jTextFieldEkNumBands;
    }

    private JPanel getJPanelEkcalSmplingMethod() {
        if (jPanelEkcalSmplingMethod == null) {
            jPanelEkcalSmplingMethod = new JPanel();
            jPanelEkcalSmplingMethod.setLayout(null);
            jPanelEkcalSmplingMethod.setToolTipText("");
            jPanelEkcalSmplingMethod.setBorder(BorderFactory.createTitledBorder(null, "Sampling Method", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
            jPanelEkcalSmplingMethod.setPreferredSize(new Dimension(450, 50));
            jPanelEkcalSmplingMethod.add(getJComboBoxEkcalSamplingMethod(), null);
            jPanelEkcalSmplingMethod.add(getJButtonEkcalSamplingMethod(), null);
        }
        return jPanelEkcalSmplingMethod;
    }

    public JComboBox getJComboBoxEkcalSamplingMethod() {
        if (jComboBoxEkcalSamplingMethod == null) {
            jComboBoxEkcalSamplingMethod = new JComboBox(sSamplingMethodItem);
            jComboBoxEkcalSamplingMethod.setPreferredSize(new Dimension(120, 20));
            jComboBoxEkcalSamplingMethod.setSize(new Dimension(120, 20));
            jComboBoxEkcalSamplingMethod.setLocation(new Point(10, 23));
        }
        // Enabled only while the ekcal flag is set.
        if (dAcr.isBEkcalCheck()) {
            jComboBoxEkcalSamplingMethod.setEnabled(true);
        }
        if (dAcr.isBEkcalCheck() == false) {
            jComboBoxEkcalSamplingMethod.setEnabled(false);
        }


        jComboBoxEkcalSamplingMethod.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent e) {

                // The combo reports deselection of the old item before selection of the new one,
                // so dAcr ends up with the new choice.
                dAcr.setKsamplingMethod((e.getItem()).toString());


            }
        });
        return jComboBoxEkcalSamplingMethod;
    }

    private JButton getJButtonEkcalSamplingMethod() {
        if (jButtonEkcalSamplingMethod == null) {
            jButtonEkcalSamplingMethod = new JButton();
            jButtonEkcalSamplingMethod.setPreferredSize(new Dimension(90, 26));
            jButtonEkcalSamplingMethod.setSize(new Dimension(90, 26));
            jButtonEkcalSamplingMethod.setText("setting...");
            jButtonEkcalSamplingMethod.setLocation(new Point(137, 18));
        }

        if (dAcr.isBEkcalCheck()) {

            jButtonEkcalSamplingMethod.setEnabled(true);
        }
        if (dAcr.isBEkcalCheck() == false) {
            jButtonEkcalSamplingMethod.setEnabled(false);
        }

        jButtonEkcalSamplingMethod.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dAcr.setKsamplingMethod(jComboBoxEkcalSamplingMethod.getSelectedItem().toString());
                // Works like the main Setting button, except the template chooser always starts in
                // the last-used directory.
                if (jComboBoxEkcalSamplingMethod.getSelectedItem().toString().equalsIgnoreCase("file")) {
                    try {
                        File file = getUserSelectedFile();
                        if (file != null) {
                            BandKpoint bandKpoint = new BandKpoint();
                            BandKpoint.KpointData kpointData = bandKpoint.parse(file);
                            bandKpoint.write(kpointFile, kpointData);

                            FileUtils.copyFile(file, kpointTemplateFile);
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        String sTitle = "Reading Kpoint Template";
                        int iType = JOptionPane.ERROR_MESSAGE;
                        JOptionPane.showMessageDialog(getContentPane(), "Invalid kpoint template file.", sTitle, iType);
                    }
                } else {
                    dAcr.setKsamplingMethod(jComboBoxEkcalSamplingMethod.getSelectedItem().toString());
                    kPoint = new Kpoint(thisDialog, dAcr);
                    kPoint.setVisible(true);
                }
            }
        });

        return jButtonEkcalSamplingMethod;
    }

    private JButton getJButtonEkcalNumBand() {
        if (jButtonEkcalNumBand == null) {
            jButtonEkcalNumBand = new JButton();
            jButtonEkcalNumBand.setLocation(new Point(180, 17));
            jButtonEkcalNumBand.setText("Check");
            jButtonEkcalNumBand.setSize(new Dimension(90, 26));
            jButtonEkcalNumBand.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    if (jTextFieldEkNumBands.getText().trim() == null) ;
                    // Compares the typed count with phaseData's band check value and shows error
                    // 206 when it is lower.
                    if (jTextFieldEkNumBands.getText().trim().length() != 0) {
                        int iBAND = Integer.parseInt(jTextFieldEkNumBands.getText().trim());
                        if (iBAND >= phaseData.getBandCheck()) {
                            infoMessage("Num Band is OK.");
                        }
                        if (iBAND < phaseData.getBandCheck()) {
                            checkMessage(206);
                        }
                    }
                }
            });
        }

        if (dAcr.isBEkcalCheck()) {

            jButtonEkcalNumBand.setEnabled(true);
        }
        if (dAcr.isBEkcalCheck() == false) {
            jButtonEkcalNumBand.setEnabled(false);
        }
        return jButtonEkcalNumBand;
    }

// processing the [Details] Structure
    private JButton getJButtonSymmetryDetails() {
        if (jButtonSymmetryDetails == null) {
            jButtonSymmetryDetails = new JButton();


            jButtonSymmetryDetails.setText("Details...");

            jButtonSymmetryDetails.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Copies the current cell-type, symmetry and magnetic choices into dStr, then
                    // opens the automatic or manual symmetry dialog depending on the stored
                    // method.
                    int iMagneticState = 0;

                    if (jRadioButtonPrimitive.isSelected()) {
                        dStr.setUnitCellType("primitive");
                    }
                    if (jRadioButtonBravais.isSelected()) {
                        dStr.setUnitCellType("Bravais");
                    }
                    if (jRadioButtonAutomatic.isSelected()) {

                        dStr.setSymmetryMethod("automatic");
                    }
                    if (jRadioButtonManual.isSelected()) {

                        dStr.setSymmetryMethod("manual");
                    }

                    if (jRadioButtonPararellSpin.isSelected()) {

                        dStr.setMagneticState("para");
                    }
                    if (jRadioButtonAntiFerro.isSelected()) {

                        dStr.setMagneticState("antiferro");
                    }
                    if (jRadioButtonFerro.isSelected()) {

                        dStr.setMagneticState("ferro");
                    }


                    // The manual dialog also gets the magnetic state as one of StructureManual's
                    // constants.
                    if (jRadioButtonPararellSpin.isSelected()) {
                        iMagneticState = StructureManual.MAGNETIC_PARA;
                    } else if (jRadioButtonAntiFerro.isSelected()) {
                        iMagneticState = StructureManual.MAGNETIC_ANTIFERRO;
                    } else if (jRadioButtonFerro.isSelected()) {
                        iMagneticState = StructureManual.MAGNETIC_FERRO;
                    }

                    if (dStr.getSymmetryMethod().equals("automatic")) {
                        structureAuto = new StructureAuto(thisDialog, dStr);
                        structureAuto.setVisible(true);
                    } else if (dStr.getSymmetryMethod().equals("manual")) {
                        structureManual = new StructureManual(thisDialog, dStr, iMagneticState);

                        structureManual.setVisible(true);
                    }
                }
            });
        }
        return jButtonSymmetryDetails;
    }

    /*
     * This method initializes jComboBoxCondion
     * 
     * @return javax.swing.JComboBox
     */
    public JComboBox getJComboBoxCondion()
    {
        if (jComboBoxCondion == null)
        {
            jComboBoxCondion = new JComboBox(sConditionItem);
            jComboBoxCondion.setPreferredSize(new Dimension(210, 20));
            jComboBoxCondion.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // A fixed-charge job needs a charge file. Cancelling the chooser drops the
                    // combo back to index 0 (automatic, -1) with a warning, and any other job type
                    // forgets the chosen file.
                    String str = (String) jComboBoxCondion.getSelectedItem();
                    if (str.startsWith("fixed_charge"))
                    {
                        String title = "Fixed Charge File";
                        int type = JOptionPane.INFORMATION_MESSAGE;
                        String msg = "Please select the charge file for fixed charge calculation.";
                        JOptionPane.showMessageDialog(null, msg, title, type);
                        fixedChargeFile = getUserSelectedFile(iodir);

                        if (fixedChargeFile == null)
                        {
                            jComboBoxCondion.setSelectedIndex(0);
                            type = JOptionPane.WARNING_MESSAGE;
                            msg = "Charge file is not selected. Computation mode is reset to -1";
                            JOptionPane.showMessageDialog(null, msg, title, type);
                        }
                    }
                    else
                    {
                        fixedChargeFile = null;
                    }
                }
            });
        }

        // Selects the entry for dCon's condition: -1 to 3 map to indices 0 to 4, and any other
        // value leaves the selection as it was.
        if (dCon.getCondition() == -1)
        {
            this.jComboBoxCondion.setSelectedIndex(0);
        }
        else if (dCon.getCondition() == 0)
        {
            this.jComboBoxCondion.setSelectedIndex(1);
        }
        else if (dCon.getCondition() == 1)
        {
            this.jComboBoxCondion.setSelectedIndex(2);
        }
        else if (dCon.getCondition() == 2)
        {
            this.jComboBoxCondion.setSelectedIndex(3);
        }
        else if (dCon.getCondition() == 3)
        {
            this.jComboBoxCondion.setSelectedIndex(4);
        }
        return this.jComboBoxCondion;
    }

    /*
     * This method initializes jComboBoxMpiNe
     * 
     * @return javax.swing.JComboBox
     */
    private JComboBox getJComboBoxMpiNe()
    {
        if (this.jComboBoxMpiNe == null)
        {
            this.jComboBoxMpiNe = new JComboBox(this.sMpiNodesItem);
            this.jComboBoxMpiNe.setPreferredSize(new Dimension(50, 20));
            this.jComboBoxMpiNe.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // The chosen text is always one of "1" to "8", so the parse succeeds.
                    String str = (String) jComboBoxMpiNe.getSelectedItem();
                    mpi_ne = Integer.parseInt(str);
                }
            });
        }

        return this.jComboBoxMpiNe;
    }

    /*
     * This method initializes jComboBoxMpiNk
     * 
     * @return javax.swing.JComboBox
     */
    private JComboBox getJComboBoxMpiNk()
    {
        if (this.jComboBoxMpiNk == null)
        {
            this.jComboBoxMpiNk = new JComboBox(this.sMpiNodesItem);
            this.jComboBoxMpiNk.setPreferredSize(new Dimension(50, 20));
            this.jComboBoxMpiNk.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    String str = (String) jComboBoxMpiNk.getSelectedItem();
                    mpi_nk = Integer.parseInt(str);
                }
            });
        }

        return this.jComboBoxMpiNk;
    }

    // Appends a row to the wavefunction solver table
    void wavAdd(boolean b)
    {

        // The new row's number is the current row count plus one, written both into dWav and into
        // the row's first cell.
        iWaveRowCount = this.jTableWaveFunction.getRowCount() + 1;
        dWav.setNo(iWaveRowCount);
        dWav.setsNo(Integer.toString(dWav.getNo()));

        String[] sWaveDefaultData =
        {
        dWav.getsNo(),
        dWav.getSol(),
        dWav.getsTill_n(),
        dWav.getsDts(),
        dWav.getsDte(),
        dWav.getsItr(),
        dWav.getVar(),
        dWav.getsPrec(),
        dWav.getsCmix(),
        dWav.getsSubmat(), };

        defaultTableModel3.addRow(sWaveDefaultData);
    }

    // Updates the selected row of the wavefunction solver table
    void wavEdit(boolean b)
    {

        // Writes dWav's values into the row recorded by the last Edit press.
        jTableWaveFunction.setValueAt(dWav.getsNo(), iSelectedRow, 0);
        jTableWaveFunction.setValueAt(dWav.getSol(), iSelectedRow, 1);
        jTableWaveFunction.setValueAt(dWav.getsTill_n(), iSelectedRow, 2);
        jTableWaveFunction.setValueAt(dWav.getsDts(), iSelectedRow, 3);
        jTableWaveFunction.setValueAt(dWav.getsDte(), iSelectedRow, 4);
        jTableWaveFunction.setValueAt(dWav.getsItr(), iSelectedRow, 5);
        jTableWaveFunction.setValueAt(dWav.getVar(), iSelectedRow, 6);
        jTableWaveFunction.setValueAt(dWav.getsPrec(), iSelectedRow, 7);
        jTableWaveFunction.setValueAt(dWav.getsCmix(), iSelectedRow, 8);
        jTableWaveFunction.setValueAt(dWav.getsSubmat(), iSelectedRow, 9);
    }

    // Dialog View
    void setDataFile(DefaultStructure s, DefaultAccuracy a, DefaultWavefunction w, DefaultChargeMixing c,
            DefaultStructureEvolution e, DefaultControl co, DefaultPostprocessing p, DefaultOutput o, PhaseData f)
            throws IOException
    {
        // Replaces all models and phaseData without touching the widgets; the ekcal flag is then
        // recomputed from the mode.
        dStr = s;
        dAcr = a;
        dWav = w;
        dChr = c;
        dEvo = e;
        dCon = co;
        dPos = p;
        dOut = o;
        phaseData = f;

        if (this.computationMode.equalsIgnoreCase("dos") || this.computationMode.equalsIgnoreCase("band"))
        {
            dAcr.setBEkcalCheck(true);
        }
        else
        {
            dAcr.setBEkcalCheck(false);
        }
    }

    /**
     * Replaces the models and then pushes every value into the widgets, which must already exist.
     */
    void setDataFile2(DefaultStructure s, DefaultAccuracy a, DefaultWavefunction w, DefaultChargeMixing c,
            DefaultStructureEvolution e, DefaultControl co, DefaultPostprocessing p, DefaultOutput o, PhaseData f)
            throws IOException
    {
        dStr = s;
        dAcr = a;
        dWav = w;
        dChr = c;
        dEvo = e;
        dCon = co;
        dPos = p;
        dOut = o;
        phaseData = f;

        if (this.computationMode.equalsIgnoreCase("dos") || this.computationMode.equalsIgnoreCase("band"))
        {
            dAcr.setBEkcalCheck(true);
        }
        else
        {
            dAcr.setBEkcalCheck(false);
        }

        // The cell type picks its radio; a Bravais cell then fills either the lattice fields or
        // the vector table depending on selectBravais.
        if (dStr.getUnitCellType() != null)
        {

            if (dStr.getUnitCellType().equalsIgnoreCase("primitive"))
            {
                this.jRadioButtonPrimitive.setSelected(true);
            }
            if (dStr.getUnitCellType().equalsIgnoreCase("Bravais"))
            {
                this.jRadioButtonBravais.setSelected(true);

                if (dStr.getSelectBravais())
                {
                    setUnitCell();
                }
                if (!dStr.getSelectBravais())
                {
                    setVector();
                }

            }
        }

        if (dStr.getSymmetryMethod() != null)
        {

            if (dStr.getSymmetryMethod().equalsIgnoreCase("manual"))
            {
                this.jRadioButtonManual.setSelected(true);
            }
            if (dStr.getSymmetryMethod().equalsIgnoreCase("automatic"))
            {
                this.jRadioButtonAutomatic.setSelected(true);
            }
        }

        if (dStr.getMagneticState() != null)
        {

            if (dStr.getMagneticState().equalsIgnoreCase("para"))
            {
                this.jRadioButtonPararellSpin.setSelected(true);
            }
            if (dStr.getMagneticState().equalsIgnoreCase("antiferro") || dStr.getMagneticState().equalsIgnoreCase("af"))
            {
                this.jRadioButtonAntiFerro.setSelected(true);
            }
            if (dStr.getMagneticState().equalsIgnoreCase("ferro"))
            {
                this.jRadioButtonFerro.setSelected(true);
            }
        }

        this.jComboBoxCoodinateSym.setSelectedItem(dStr.getCoordinateSys());

        String[] sAtomNewRow =
        { "", "", "", "", "", "", "", "" };
        defaultTableModel.setRowCount(0);

        // Rebuilds the atom table from phaseData using the stored atom IDs. If a row fails
        // part-way, its thermo cell is set to "0".
        for (int i = 0; i < phaseData.getAtomSum(); i++)
        {
            try
            {
                defaultTableModel.addRow(sAtomNewRow);
                defaultTableModel.setValueAt(phaseData.getSAtomListNo().get(i), i, 0);
                defaultTableModel.setValueAt(
                        coordTableFormat.format(Double.parseDouble(phaseData.getSXcoord().get(i))), i, 1);
                defaultTableModel.setValueAt(
                        coordTableFormat.format(Double.parseDouble(phaseData.getSYcoord().get(i))), i, 2);
                defaultTableModel.setValueAt(
                        coordTableFormat.format(Double.parseDouble(phaseData.getSZcoord().get(i))), i, 3);
                defaultTableModel.setValueAt(phaseData.getSAtomNames().get(i), i, 4);
                if (phaseData.getSMobile().get(i).equals("1") || phaseData.getSMobile().get(i).equals("yes"))
                {
                    defaultTableModel.setValueAt("yes", i, 5);
                }
                else
                {
                    defaultTableModel.setValueAt("no", i, 5);
                }
                defaultTableModel.setValueAt(phaseData.getSWeight().get(i), i, 6);
                defaultTableModel.setValueAt(phaseData.getSThermo().get(i), i, 7);
            }
            catch (Exception eAtomCoordsSet)
            {
                defaultTableModel.setValueAt("0", i, 7);
            }
        }

        // Refreshes lattice, vector, atom and element views, and the band count, from the new
        // phaseData.
        updateDialogView();

        this.jTextFieldWaveFunction.setText(Double.toString(dAcr.getCutoffWf()));
        this.jComboBoxWaveFunctionUnit.setSelectedItem(dAcr.getCutoffWfUnit());
        this.jTextFieldChargeDensity.setText(Double.toString(dAcr.getCutoffCd()));
        this.jComboBoxChargeDensityUnit.setSelectedItem(dAcr.getCutoffCdUnit());
        this.jTextFieldNumBand.setText(Integer.toString(dAcr.getNumBand()));
        this.jTextFieldEkNumBands.setText(Integer.toString(dAcr.getNumBand()));
        this.jComboBoxExchangeCorrectionEnergy.setSelectedItem(dAcr.getXctype());
        this.jComboBoxSamplingMethod.setSelectedItem(dAcr.getKsamplingMethod());
        this.jTextFieldDeltaTotalEnergy.setText(Double.toString(dAcr.getDeltaTotalEnergy()));
        this.jComboBoxDeltaTotalEnergyUnit.setSelectedItem(dAcr.getDeltaTotalEnergyUnit());
        this.jComboBoxDeltaTotalEnergyUnit.setSelectedItem(dAcr.getDeltaTotalEnergyUnit());
        this.jTextFieldSuccession.setText(Integer.toString(dAcr.getSuccession()));
        this.jTextFieldMaxForce.setText(Double.toString(dAcr.getMaxForce()));
        this.jComboBoxMaxForceUnit.setSelectedItem(dAcr.getMaxForceUnit());

        String[] sChargeNewRow =
        { "", "", "", "", "", "", "", "", "" };
        defaultTableModel2.setRowCount(0);
        // Each stored mixing method becomes a ten-column row.
        for (int i = 0; i < dChr.getChargeRow(); i++)
        {
            defaultTableModel2.addRow(sChargeNewRow);

            for (int j = 0; j < 10; j++)
            {
                defaultTableModel2.setValueAt(dChr.getMixingMethos()[i][j], i, j);
            }
        }
        this.jTextFieldPretreatmentVariable_a.setText(Double.toString(dChr.getAmix()));
        this.jTextFieldPretreatmentVariable_b.setText(Double.toString(dChr.getBmix()));

        String[] sSolversNewRow =
        { "", "", "", "", "", "", "", "", "" };
        defaultTableModel3.setRowCount(0);
        // Each stored solver becomes a row; a cell that cannot be set shows "*".
        for (int i = 0; i < dWav.getWaveFunctionRow(); i++)
        {

            defaultTableModel3.addRow(sSolversNewRow);

            for (int j = 0; j < 10; j++)
            {
                try
                {
                    defaultTableModel3.setValueAt(dWav.getSolvers()[i][j], i, j);
                }
                catch (Exception eSolver)
                {
                    eSolver.printStackTrace();
                    // "*" marks a cell whose value could not be set
                    defaultTableModel3.setValueAt("*", i, j);
                }
            }
        }

        // The stored method is selected in whichever combo lists it.
        if (dEvo.getMethod().equalsIgnoreCase("quench") || dEvo.getMethod().equalsIgnoreCase("gdiis")
                || dEvo.getMethod().equalsIgnoreCase("cg") || dEvo.getMethod().equalsIgnoreCase("steepest_descent")
                || dEvo.getMethod().equalsIgnoreCase("quench_with_constraint"))
        {
            this.jComboBoxCalculationMethod1.setSelectedItem(dEvo.getMethod());
        }

        if (dEvo.getMethod().equalsIgnoreCase("temperature_control")
                || dEvo.getMethod().equalsIgnoreCase("velocity_verlet"))
        {
            this.jComboBoxCalculationMethod2.setSelectedItem(dEvo.getMethod());
        }

        this.jTextFieldTimeStepWidth.setText(Double.toString(dEvo.getDt()));
        this.jComboBoxTimeStepWidthUnit.setSelectedItem(dEvo.getDtUnit());
        this.jCheckBoxTheStressCalculation.setSelected(dEvo.getSwStress());

        this.jTextFieldMaxCPUTime.setText(Double.toString(dCon.getCpumax()));
        this.jComboBoxMaxCPUTimeUnit.setSelectedItem(dCon.getCpumaxUnit());
        this.jTextFieldMaxIterCount.setText(Integer.toString(dCon.getMaxIteration()));

        // The condition maps to the combo index in the same way as in getJComboBoxCondion.
        if (dCon.getCondition() == -1)
        {
            this.jComboBoxCondion.setSelectedIndex(0);
        }
        else if (dCon.getCondition() == 0)
        {
            this.jComboBoxCondion.setSelectedIndex(1);
        }
        else if (dCon.getCondition() == 1)
        {
            this.jComboBoxCondion.setSelectedIndex(2);
        }
        else if (dCon.getCondition() == 2)
        {
            this.jComboBoxCondion.setSelectedIndex(3);
        }
        else if (dCon.getCondition() == 3)
        {
            this.jComboBoxCondion.setSelectedIndex(4);
        }

        this.jCheckBoxDensityOfState.setSelected(dPos.getSwDos());
        this.jComboBoxCalculationMethod.setSelectedItem(dPos.getSwDosMethod());
        this.jTextFieldEnergyAccuracy.setText(Double.toString(dPos.getDeltaEdos().doubleValue()));
        this.jComboBoxEnergyAccuracyUnit.setSelectedItem(dPos.getDeltaEdosUnit());
        // The charge box follows the stored "on" or "off" text; other values leave it as it is.
        if (dPos.getsChargeSwChargeRspace().equalsIgnoreCase("on"))
        {
            this.jCheckBoxCharge.setSelected(true);
        }
        if (dPos.getsChargeSwChargeRspace().equalsIgnoreCase("off"))
        {
            this.jCheckBoxCharge.setSelected(false);
        }
        this.jComboBoxFileType.setSelectedItem(dPos.getChrgeFileType());
        if (dPos.getTitle() != null)
        {
            this.jTextFieldTitle.setText(dPos.getTitle());
        }

        /*
         * Output Control
         */
        if (dOut.getPulay() == 0)
        {
            this.jCheckBoxPulayChargeMixing.setSelected(false);
        }
        if (dOut.getPulay() == 1)
        {
            this.jCheckBoxPulayChargeMixing.setSelected(true);
        }
        if (dOut.getTiming() == 0)
        {
            this.jCheckBoxTiming.setSelected(false);
        }
        if (dOut.getTiming() == 1)
        {
            this.jCheckBoxTiming.setSelected(true);
        }
        if (dOut.getSolver() == 0)
        {
            this.jCheckBoxSolver.setSelected(false);
        }
        if (dOut.getSolver() == 1)
        {
            this.jCheckBoxSolver.setSelected(true);
        }
        if (dOut.getEvdff() == 0)
        {
            this.jCheckBoxEigenenergyDifference.setSelected(false);
        }
        if (dOut.getEvdff() == 1)
        {
            this.jCheckBoxEigenenergyDifference.setSelected(true);
        }
        if (dOut.getRmm() == 0)
        {
            this.jCheckBoxRMM.setSelected(false);
        }
        if (dOut.getRmm() == 1)
        {
            this.jCheckBoxRMM.setSelected(true);
        }
        if (dOut.getSnl() == 0)
        {
            this.jCheckBoxNonlocalPotential.setSelected(false);
        }
        if (dOut.getSnl() == 1)
        {
            this.jCheckBoxNonlocalPotential.setSelected(true);
        }
        if (dOut.getGdiis() == 0)
        {
            this.jCheckBoxGDIISMethod.setSelected(false);
        }
        if (dOut.getGdiis() == 1)
        {
            this.jCheckBoxGDIISMethod.setSelected(true);
        }
        if (dOut.getEigenvalue() == 0)
        {
            this.jCheckBoxEigenvalue.setSelected(false);
        }
        if (dOut.getEigenvalue() == 1)
        {
            this.jCheckBoxEigenvalue.setSelected(true);
        }
        if (dOut.getSpg() == 0)
        {
            this.jCheckBoxSPaceGroup.setSelected(false);
        }
        if (dOut.getSpg() == 1)
        {
            this.jCheckBoxSPaceGroup.setSelected(true);
        }
        if (dOut.getKp() == 0)
        {
            this.jCheckBoxKpoint.setSelected(false);
        }
        if (dOut.getKp() == 1)
        {
            this.jCheckBoxKpoint.setSelected(true);
        }
        if (dOut.getMatdiagon() == 0)
        {
            this.jCheckBoxDiagonalMatrix.setSelected(false);
        }
        if (dOut.getMatdiagon() == 1)
        {
            this.jCheckBoxDiagonalMatrix.setSelected(true);
        }
        if (dOut.getVlhxcq() == 0)
        {
            this.jCheckBoxLocalPotential.setSelected(false);
        }
        if (dOut.getVlhxcq() == 1)
        {
            this.jCheckBoxLocalPotential.setSelected(true);
        }
        if (dOut.getTotalcharge() == 0)
        {
            this.jCheckBoxElectronDensity.setSelected(false);
        }
        if (dOut.getTotalcharge() == 1)
        {
            this.jCheckBoxElectronDensity.setSelected(true);
        }
        if (dOut.getSubmat() == 0)
        {
            this.jCheckBoxSubmatrix.setSelected(false);
        }
        if (dOut.getSubmat() == 1)
        {
            this.jCheckBoxSubmatrix.setSelected(true);
        }
        if (dOut.getStrcfctr() == 0)
        {
            this.jCheckBoxStructureFactor.setSelected(false);
        }
        if (dOut.getStrcfctr() == 1)
        {
            this.jCheckBoxStructureFactor.setSelected(true);
        }
        if (dOut.getParallel() == 0)
        {
            this.jCheckBoxParallel.setSelected(false);
        }
        if (dOut.getParallel() == 1)
        {
            this.jCheckBoxParallel.setSelected(true);
        }
        if (dOut.getInputFile() == 0)
        {
            this.jCheckBoxFINP.setSelected(false);
        }
        if (dOut.getInputFile() == 1)
        {
            this.jCheckBoxFINP.setSelected(true);
        }
        if (dOut.getJobstatus() == 0)
        {
            this.jCheckBoxJobStatus.setSelected(false);
        }
        if (dOut.getJobstatus() == 1)
        {
            this.jCheckBoxJobStatus.setSelected(true);
        }
    }

    /**
     * Rebuilds the atom table from phaseData, numbering rows from 1 rather than using stored IDs.
     * Coordinates are shown with eight decimals and mobile shows "yes" for a stored "1" or "yes".
     */
    private void setCoordinateList() {
        iAtomSum = phaseData.getAtomSum();
        String[] sAtomNewRow = { "", "", "", "", "", "", "", "" };
        this.defaultTableModel.setRowCount(0);
        for (int i = 0; i < phaseData.getAtomSum(); i++) {
            this.defaultTableModel.addRow(sAtomNewRow);
            this.defaultTableModel.setValueAt(Integer.valueOf(i + 1), i, 0);
            this.defaultTableModel.setValueAt(this.coordTableFormat.format(Double.parseDouble(phaseData.getSXcoord().get(i))), i, 1);
            this.defaultTableModel.setValueAt(this.coordTableFormat.format(Double.parseDouble(phaseData.getSYcoord().get(i))), i, 2);
            this.defaultTableModel.setValueAt(this.coordTableFormat.format(Double.parseDouble(phaseData.getSZcoord().get(i))), i, 3);
            this.defaultTableModel.setValueAt(phaseData.getSAtomNames().get(i), i, 4);
            if ((phaseData.getSMobile().get(i).equals("1")) || (phaseData.getSMobile().get(i).equals("yes")))
                this.defaultTableModel.setValueAt("yes", i, 5);
            else {
                this.defaultTableModel.setValueAt("no", i, 5);
            }
            this.defaultTableModel.setValueAt(phaseData.getSWeight().get(i), i, 6);
            this.defaultTableModel.setValueAt(phaseData.getSThermo().get(i), i, 7);
        }
    }

	private void setElementList(){

		this.sE_No=new String[phaseData.getAtomKind()];
		this.sElement_Name=new String[phaseData.getAtomKind()];
		this.sAtom_Num=new String[phaseData.getAtomKind()];
		this.sMass=new String[phaseData.getAtomKind()];
		this.sNum=new String[phaseData.getAtomKind()];
		this.sPotFile=new String[phaseData.getAtomKind()];
		this.sZeta=new String[phaseData.getAtomKind()];

        this.elementComboBox = new JComboBox[phaseData.getAtomKind()];

		String[] sElementNewRow={"","","","","","", ""};

        // Potential names already listed in the file-names file are preferred when choosing each
        // element's default file.
        final HashSet<String> defaultPPFiles = getDefaultPotentialFiles();

		//Set element table from the phase data
        for (int i = 0; i < phaseData.getAtomKind(); i++) {
            this.sE_No[i] = Integer.toString(i + 1);
            this.sElement_Name[i] = phaseData.getELEMENT()[i];
            this.sAtom_Num[i] = Integer.toString(phaseData.getNumElement()[i]);
            this.sMass[i] = Double.toString(phaseData.getMassElement()[i]);
            this.sNum[i] = Integer.toString(phaseData.getAtomInMol()[i]);
            
            // Starts with the element's first collected file and switches to the first later file
            // that the file-names file already lists. An element with no files shows "Not Found",
            // which saveSettings rejects.
            ArrayList<File> files = ppfiles.get(sElement_Name[i].toLowerCase());
            if(files==null || 0>=files.size()){
            	sPotFile[i] = "Not Found";
            }else{
                sPotFile[i] = files.get(0).getName();
                for(int j=1; j<files.size(); j++){
                	// if a later parameter file is one of the defaultPPFiles, use it. 
                	if(defaultPPFiles.contains(files.get(j).getName())){ 
                		sPotFile[i] = files.get(j).getName();
                		break;
                	}
                }
            }
            this.sZeta[i] = Double.toString(phaseData.getZetaElement()[i]);
        }

        DefaultTableColumnModel cmodel = (DefaultTableColumnModel)jTableElementList.getColumnModel();
        
        javax.swing.JComboBox cb = new javax.swing.JComboBox(new DefaultComboBoxModel());
		potentialComboModel = (javax.swing.DefaultComboBoxModel)cb.getModel();
        
        // Each time a pot_file cell starts editing, the shared combo is refilled with that row's
        // element files and the row's initial default is preselected.
        cmodel.getColumn(6).setCellEditor(new DefaultCellEditor(cb){
			@Override
			public Component getTableCellEditorComponent(JTable table, Object value,
	                boolean isSelected, int row, int col) {
				String atom = table.getValueAt(row, 1).toString();
				potentialComboModel.removeAllElements();
				ArrayList<File> files = ppfiles.get(atom.toLowerCase());
				if(files!=null && 0<files.size()){
					for(int i=0; i<files.size(); i++){
						potentialComboModel.addElement(files.get(i).getName());
					}
					potentialComboModel.setSelectedItem(sPotFile[row]);
				}
				return editorComponent;
			}
		});
        
        // Refills the element table with one row per kind in phaseData's order.
        this.defaultTableModel4.setRowCount(0);
		for (int i=0;i<phaseData.getAtomKind();i++) 
		{
			this.defaultTableModel4.addRow(sElementNewRow);
			this.defaultTableModel4.setValueAt(sE_No[i], i, 0);
			this.defaultTableModel4.setValueAt(sElement_Name[i], i, 1);
			this.defaultTableModel4.setValueAt(sAtom_Num[i], i, 2);
			this.defaultTableModel4.setValueAt(sMass[i], i, 3);
			this.defaultTableModel4.setValueAt(sZeta[i], i, 4);
			this.defaultTableModel4.setValueAt(sNum[i], i, 5);
			this.defaultTableModel4.setValueAt(sPotFile[i], i, 6);
		}
	}

	void setUnitCell(){
		// Shows phaseData's three lengths and three angles in the lattice fields.
		jTextFieldAcell.setText(Double.toString(phaseData.getdX()));
		jTextFieldBcell.setText(Double.toString(phaseData.getdY()));
		jTextFieldCcell.setText(Double.toString(phaseData.getdZ()));
		jTextFieldAlpha.setText(Double.toString(phaseData.getAlpha()));
		jTextFieldBeta.setText(Double.toString(phaseData.getBeta()));
		jTextFieldGamma.setText(Double.toString(phaseData.getGamma()));
	}

    void setVector() {
        // Shows phaseData's three vectors with eight decimals; row 0 is a, row 1 is b and row 2 is
        // c.
        this.jTableCellVector.setValueAt(this.tableFormat.format(phaseData.getAVec()[0]), 0, 1);
        this.jTableCellVector.setValueAt(this.tableFormat.format(phaseData.getAVec()[1]), 0, 2);
        this.jTableCellVector.setValueAt(this.tableFormat.format(phaseData.getAVec()[2]), 0, 3);

        this.jTableCellVector.setValueAt(this.tableFormat.format(phaseData.getBVec()[0]), 1, 1);
        this.jTableCellVector.setValueAt(this.tableFormat.format(phaseData.getBVec()[1]), 1, 2);
        this.jTableCellVector.setValueAt(this.tableFormat.format(phaseData.getBVec()[2]), 1, 3);

        this.jTableCellVector.setValueAt(this.tableFormat.format(phaseData.getCVec()[0]), 2, 1);
        this.jTableCellVector.setValueAt(this.tableFormat.format(phaseData.getCVec()[1]), 2, 2);
        this.jTableCellVector.setValueAt(this.tableFormat.format(phaseData.getCVec()[2]), 2, 3);
    }

    void chrAdd(boolean edit) {
        // Appends dChr's current values as a new row numbered the current row count plus one.
        this.iChargeRowCount = (this.jTableChargeMixing.getRowCount() + 1);
        this.dChr.setNo(this.iChargeRowCount);
        this.dChr.setsNo(Integer.toString(this.dChr.getNo()));
        String[] sChargeDefaultData = { this.dChr.getsNo(), this.dChr.getMixingMethod(), this.dChr.getsRmxs(), 
        		this.dChr.getsRmxe(), this.dChr.getsItr(), this.dChr.getVar(), 
        		this.dChr.getsPrec(), this.dChr.getsIstr(), this.dChr.getsNbmix(), this.dChr.getUpdate() };
        this.defaultTableModel2.addRow(sChargeDefaultData);
    }

    void chrEdit(boolean edit) {
        // Writes dChr's values into the row recorded by the last Edit press.
        this.jTableChargeMixing.setValueAt(this.dChr.getsNo(), this.iSelectedRow, 0);
        this.jTableChargeMixing.setValueAt(this.dChr.getMixingMethod(), this.iSelectedRow, 1);
        this.jTableChargeMixing.setValueAt(this.dChr.getsRmxs(), this.iSelectedRow, 2);
        this.jTableChargeMixing.setValueAt(this.dChr.getsRmxe(), this.iSelectedRow, 3);
        this.jTableChargeMixing.setValueAt(this.dChr.getsItr(), this.iSelectedRow, 4);
        this.jTableChargeMixing.setValueAt(this.dChr.getVar(), this.iSelectedRow, 5);
        this.jTableChargeMixing.setValueAt(this.dChr.getsPrec(), this.iSelectedRow, 6);
        this.jTableChargeMixing.setValueAt(this.dChr.getsIstr(), this.iSelectedRow, 7);
        this.jTableChargeMixing.setValueAt(this.dChr.getsNbmix(), this.iSelectedRow, 8);
        this.jTableChargeMixing.setValueAt(this.dChr.getUpdate(), this.iSelectedRow, 9);
    }

    void setNumBands(int numBand) {
        // Stores the band count in dWav, not in dAcr.
        this.dWav.setNumBand(numBand);
    }

    void incorrectDataError(String item, int iErrorNum) {
        // Sets the OK button text for every later JOptionPane in the application; message type 0
        // is ERROR_MESSAGE.
        javax.swing.UIManager.put("OptionPane.okButtonText", "OK");
        String sTitle = "Error_Message";
        String sMsg = "Incorrect data entered ";
        int iType = 0;
        javax.swing.JOptionPane.showMessageDialog(getContentPane(), sMsg + item + ". Error No. : " + iErrorNum, sTitle, iType);
    }

    void bdlFileError(String item, int iErrorNum) {
        javax.swing.UIManager.put("OptionPane.okButtonText", "OK");
        String sTitle = "Error_Message";
        String sMsg = "Please open a bdl File.";
        int iType = 0;
        javax.swing.JOptionPane.showMessageDialog(getContentPane(), sMsg, sTitle, iType);
    }

    void extensionError(int iErrorNum) {
        javax.swing.UIManager.put("OptionPane.okButtonText", "OK");
        String sTitle = "Error_Message";
        String sMsg = "Extension Error";
        int iType = 0;
        javax.swing.JOptionPane.showMessageDialog(getContentPane(), sMsg + ". Error No. : " + iErrorNum, sTitle, iType);
    }

    void notInputError(String item, int iErrorNum)
    {
        javax.swing.UIManager.put("OptionPane.okButtonText", "OK");
        String sTitle = "Error_Message";
        String sMsg = "Please input the ";
        int iType = 0;
        javax.swing.JOptionPane.showMessageDialog(getContentPane(), sMsg + item + ". Error No. : " + iErrorNum, sTitle, iType);
    }

    void writingError(String item, int iErrorNum) {
        javax.swing.UIManager.put("OptionPane.okButtonText", "OK");
        String sTitle = "Error_Message";
        // Names the section saveSettings was checking when it failed.
        String sMsg = "Please Check " + this.sReadingTab + ".";
        int iType = 0;
        javax.swing.JOptionPane.showMessageDialog(getContentPane(), sMsg + ". Error No. : " + iErrorNum, sTitle, iType);
    }

    void notSelectedRowError(String item, int iErrorNum) {
        javax.swing.UIManager.put("OptionPane.okButtonText", "OK");
        String sTitle = "Error_Message";
        String sMsg = "Please select a row of the ";
        int iType = 0;
        javax.swing.JOptionPane.showMessageDialog(getContentPane(), sMsg + item + ". Error No. : " + iErrorNum, sTitle, iType);
    }

    void infoMessage(String sMSG) {
        javax.swing.UIManager.put("OptionPane.okButtonText", "OK");
        String sTitle = "OK_Message";
        String sMsg = sMSG;
        // Message type 1 is INFORMATION_MESSAGE.
        int iType = 1;
        javax.swing.JOptionPane.showMessageDialog(getContentPane(), sMsg, sTitle, iType);
    }

    void checkMessage(int iErrorNum) {
        javax.swing.UIManager.put("OptionPane.okButtonText", "OK");
        String sTitle = "Check_Message";
        int iType = 0;
        // The threshold shown is phaseData's band check value.
        javax.swing.JOptionPane.showMessageDialog(getContentPane(), "Please input more than " + phaseData.getBandCheck() + ". Error No. : " + iErrorNum, sTitle, iType);
    }

    void inputMessage(String item, int iErrorNum)
    {
        javax.swing.UIManager.put("OptionPane.okButtonText", "OK");
        String sTitle = "Error_Message";
        String sMsg = "Input the ";
        int iType = 0;
        javax.swing.JOptionPane.showMessageDialog(getContentPane(), sMsg + item + ". Error No.:" + iErrorNum, sTitle, iType);
    }


    private JPanel getJContentPane() {
        if (this.jContentPane == null) {
            this.jContentPane = new JPanel();
            // Tabs fill the centre and the OK, Default Settings and Cancel buttons sit along the
            // bottom.
            this.jContentPane.setLayout(new java.awt.BorderLayout());
            this.jContentPane.add(getJPanel(), "Center");
            this.jContentPane.add(getControlButtonPanel(), "South");
        }
        return this.jContentPane;
    }
    
    JPanel getControlButtonPanel() {
    	  if (this.controlButtonPanel == null) {
    	   this.controlButtonPanel = new JPanel();
    	   final JButton btnOk = new JButton("OK");
    	   final JButton btnCancel = new JButton("Cancel");
    	   new JButton("Apply");
    	   final JButton btnDefault = new JButton("Default Settings");

    	   btnOk.addActionListener(new java.awt.event.ActionListener() {
    	    public void actionPerformed(java.awt.event.ActionEvent e) 
    	    {
    	     int iExitOption;
			try {
				// OK asks for confirmation first; any answer other than Yes leaves the dialog
				// open.
				iExitOption = JOptionPane.showConfirmDialog(
				  SettingsDialog.this.getContentPane(),
				  "Save the changes to the settings file phase_input_"+computationMode+".dat?",
				  "Save and Exit", javax.swing.JOptionPane.YES_NO_OPTION);
			
				if(iExitOption!=JOptionPane.YES_OPTION){
					return;
				}
				
				// A "file" sampling method needs an existing k-point file; without one the save is
				// refused and the dialog stays open.
				if(dAcr.getKsamplingMethod().equalsIgnoreCase("file") && (kpointFile == null || !kpointFile.exists())){
					 String sTitle = "Save settings";    
					 int iType = 0;
					 JOptionPane.showMessageDialog(getContentPane(), 
								"Ksampling method is set to 'file', but no kpoint template file is selected.", sTitle, iType);
					return;
				}
				
				if(phaseDataFile!=null){
					// Saves and then copies the mode file over phase_input.dat, which the
					// constructor uses to seed modes that have no file yet.
					saveSettings(phaseDataFile, phaseFileNamesFile);
					
					if((phaseDataFileCommon!=null) && phaseDataFile.exists()) {
						FileUtils.copyFile(phaseDataFile, phaseDataFileCommon);
					}
					if(phaseDataDir!=null) {
					    File toDir = phaseDataDir;
					    // Copies the chosen potential files into the working directory after
					    // saving; a missing file raises an exception that is shown below.
					    copyPotentialParameterFiles(toDir);
					    File kpointFileCommon = null;
					    if(computationMode.equalsIgnoreCase("ev")){
					    	kpointFileCommon= new File(phaseDataDir, "kpoint_ev.dat");
					    }else if(computationMode.equalsIgnoreCase("scf")){
					    	kpointFileCommon= new File(phaseDataDir, "kpoint_scf.dat");
					    }else if(computationMode.equalsIgnoreCase("dos")){
					    	kpointFileCommon= new File(phaseDataDir, "kpoint_dos.dat");
					    }else if(computationMode.equalsIgnoreCase("band")){
					    	kpointFileCommon= new File(phaseDataDir, "kpoint_band.dat");
					    }
					    if(kpointFileCommon!=null 
					    		&& kpointFileCommon.exists())
					    {
					    }
				    }
				}
				// result is set only after every step above succeeded.
				result = true;
				setVisible(false);
				dispose();
				return;
			} catch (Exception ex) {
				ex.printStackTrace();
				String sTitle = "Save";
				int iType = 0;
				JOptionPane.showMessageDialog(SettingsDialog.this.getContentPane(), ex.getMessage(), sTitle, iType);
			}
   	     }
    	    });

    	    btnCancel.addActionListener(new java.awt.event.ActionListener()
    	     {
    	         public void actionPerformed(java.awt.event.ActionEvent e) {
    	             // Cancel closes without saving and leaves result false.
    	             setVisible(false);
    	             dispose();
    	         }
    	     });
    	    
    	    btnDefault.addActionListener(new java.awt.event.ActionListener()
    	     {
    	         public void actionPerformed(java.awt.event.ActionEvent e) {
    	        	 try {
    	     	        JOptionPane.showConfirmDialog(
    	    	        		SettingsDialog.this.getContentPane(),
								"Load default settings. Current data is discarded. OK?",
    	    	    	        		"Load Default", javax.swing.JOptionPane.YES_NO_OPTION);
    	        	 }catch(Exception ex){}
    	         }
    	     });
    	    
    	    this.controlButtonPanel.add(btnOk);
    	    this.controlButtonPanel.add(btnDefault);
    	    this.controlButtonPanel.add(btnCancel);
    	  }
    	  return this.controlButtonPanel;
    }
    
    /**
     * True only when OK completed a save.
     */
    public boolean getResult(){
    	return result;
    }

	
	private boolean halfSizeChar(String s){
		// Counts bytes in the platform's default charset, so the answer depends on that charset.
		// "1.5" gives 3 characters and 3 bytes and passes, while a full-width digit under UTF-8
		// takes three bytes and fails.
		byte[] bytes = s.getBytes();
		int beams=s.length();
		if(beams==bytes.length){
			return true;
		}
		return false;
	}

     class NoValueException extends Exception{
     	/**
     	 * The message dialog appears as soon as the exception is constructed, before it is thrown;
     	 * the exception itself carries no message text.
     	 */
     	NoValueException(String s){
     		javax.swing.UIManager.put("OptionPane.okButtonText", "OK");
     		String sTitle = "Error_Message";
     		String sMsg = "Please Input "+s+".";
     		int iType=0;
     		javax.swing.JOptionPane.showMessageDialog(SettingsDialog.this.getContentPane(),sMsg, sTitle, iType);
     	}
     }

     class HalfSizeCharException extends Exception{
     	/**
     	 * Like NoValueException, the dialog appears when the exception is constructed and the
     	 * exception carries no message.
     	 */
     	HalfSizeCharException(String s){
     		javax.swing.UIManager.put("OptionPane.okButtonText", "OK");
     		String sTitle = "Error_Message";
     		String sMsg = "Please Check "+s+".";
     		int iType=0;
     		javax.swing.JOptionPane.showMessageDialog(SettingsDialog.this.getContentPane(),sMsg, sTitle, iType);
     	}
     }
     
     static void closingForm() {
         int iExitOption = javax.swing.JOptionPane.showConfirmDialog(null, 
             "Exit the Application?", 
             "Application Done", javax.swing.JOptionPane.YES_NO_OPTION);
         // Answer index 0 is YES_OPTION, which ends the whole JVM.
         if (iExitOption == 0)
        	 System.exit(0);
     }
	/**
	 * sets the slider and other panels
	 * 
	 * @param toppanel
	 * @throws Exception
	 */
	private void createLatticeVolumeRangePanel(JPanel toppanel) throws Exception {
		// Reads a, b and c from the lattice fields. Each edge is scaled by the cube root of the
		// volume ratio, so a = 5.43 at ratio 1.10 shows 5.43 × 1.0323 ≈ 5.61.
		double a = Double.parseDouble(jTextFieldAcell.getText());
		double b = Double.parseDouble(jTextFieldBcell.getText());
		double c = Double.parseDouble(jTextFieldCcell.getText());

		GriddedPanel panel = new GriddedPanel();
		JLabel titleLabelA = new JLabel("a", JLabel.CENTER);
		JLabel titleLabelB = new JLabel("b", JLabel.CENTER);
		JLabel titleLabelC = new JLabel("c", JLabel.CENTER);
		JTextField latticeLabelAU = new JTextField(myNumberFormat(a*Math.cbrt(upperVRatio)),3);
		JTextField latticeLabelAC = new JTextField(myNumberFormat(a),3);
		JTextField latticeLabelAL = new JTextField(myNumberFormat(a*Math.cbrt(lowerVRatio)),3);
		JTextField latticeLabelBU = new JTextField(myNumberFormat(b*Math.cbrt(upperVRatio)),3);
		JTextField latticeLabelBC = new JTextField(myNumberFormat(b),3);
		JTextField latticeLabelBL = new JTextField(myNumberFormat(b*Math.cbrt(lowerVRatio)),3);
		JTextField latticeLabelCU = new JTextField(myNumberFormat(c*Math.cbrt(upperVRatio)),3);
		JTextField latticeLabelCC = new JTextField(myNumberFormat(c),3);
		JTextField latticeLabelCL = new JTextField(myNumberFormat(c*Math.cbrt(lowerVRatio)),3);
		
		latticeLabelAU.setEnabled(false);
		latticeLabelAC.setEnabled(false);
		latticeLabelAL.setEnabled(false);
		latticeLabelBU.setEnabled(false);
		latticeLabelBC.setEnabled(false);
		latticeLabelBL.setEnabled(false);
		latticeLabelCU.setEnabled(false);
		latticeLabelCC.setEnabled(false);
		latticeLabelCL.setEnabled(false);
	
		latticeLabelAU.setDisabledTextColor(Color.black);
		latticeLabelAC.setDisabledTextColor(Color.black);
		latticeLabelAL.setDisabledTextColor(Color.black);
		latticeLabelBU.setDisabledTextColor(Color.black);
		latticeLabelBC.setDisabledTextColor(Color.black);
		latticeLabelBL.setDisabledTextColor(Color.black);
		latticeLabelCU.setDisabledTextColor(Color.black);
		latticeLabelCC.setDisabledTextColor(Color.black);
		latticeLabelCL.setDisabledTextColor(Color.black);		
		
		// Both sliders work in percent: 100 to 150 for the upper ratio and 50 to 100 for the
		// lower, snapping to steps of 5 and starting at 110 and 90.
		final JSlider sliderUpper = new JSlider(JSlider.HORIZONTAL, 100, 150, 110);
		sliderUpper.setMajorTickSpacing(10);
		sliderUpper.setMinorTickSpacing(5);
		sliderUpper.createStandardLabels(10);
		sliderUpper.setSnapToTicks(true);
		sliderUpper.setPaintTicks(true);
		sliderUpper.setPaintLabels(true);
		sliderUpper.setPreferredSize(new Dimension(300, 50));
		
		final JSlider sliderLower = new JSlider(JSlider.HORIZONTAL, 50, 100, 90);
		sliderLower.setMajorTickSpacing(10);
		sliderLower.setMinorTickSpacing(5);
		sliderLower.createStandardLabels(10);
		sliderLower.setSnapToTicks(true);
		sliderLower.setPaintTicks(true);
		sliderLower.setPaintLabels(true);
		sliderLower.setPreferredSize(new Dimension(300, 50));
		
		sliderUpper.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
			    // Writes upperVRatio, which saveEvVolumeRatio reads, and rescales the three upper
			    // edges.
			    upperVRatio = (double)sliderUpper.getValue()/(double)100;
			    // volume ratio to edge length ratio (cube root)
			    double aratio = Math.pow(upperVRatio, (0.333333333333333333333333333333333333333));
                latticeLabelAU.setText(myNumberFormat(a*aratio));
                latticeLabelBU.setText(myNumberFormat(b*aratio));
                latticeLabelCU.setText(myNumberFormat(c*aratio));
               
            }
        });
		sliderLower.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
            	// Writes lowerVRatio and rescales the three lower edges.
            	lowerVRatio = (double)sliderLower.getValue()/(double)100;
            	double aratio = Math.pow(lowerVRatio, (0.333333333333333333333333333333333333333));
                latticeLabelAL.setText(myNumberFormat(a*aratio));
                latticeLabelBL.setText(myNumberFormat(b*aratio));
                latticeLabelCL.setText(myNumberFormat(c*aratio));
               
            }
        });
		
		// The point count can be 5 to 100 in steps of 5; numRuns must be one of these values for
		// setValue to succeed.
		ArrayList<Integer> spinnerData = new ArrayList<Integer>();
		for( int i = 1;i<=20;i++)
			spinnerData.add(i*5);
		
		SpinnerListModel listModel = new SpinnerListModel( spinnerData );
		final JSpinner spinner = new JSpinner( listModel );
		spinner.setPreferredSize(new Dimension(50, 20));
		spinner.setValue(numRuns);
		
		spinner.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// Writes numRuns, which sets the step count in saveEvVolumeRatio.
				numRuns = (Integer) spinner.getValue();
			}
		});
		
		
		JLabel hvLabel = new JLabel("Upper Value"); 
		JLabel cvLabel = new JLabel("Center Value"); 
		JLabel lvLabel = new JLabel("Lower Value"); 
		
		int vpos = 1;
		int hpos = 1;
		panel.addComponent(new JLabel("Upper Scaling (%)"), vpos, hpos++, 1, 1, 10, 0);
		panel.addComponent(sliderUpper, vpos, hpos, 9, 1, 10, 0);
		hpos = 4;
		vpos++;
		
		JLabel spacer = new JLabel("");
		spacer.setPreferredSize(new Dimension(80, 5));
		panel.addComponent(spacer, vpos, 2, 2, 1, 10, 0);
		hpos = 4;
		vpos++;
		panel.addComponent(titleLabelA, vpos, hpos++, 1, 1, 10, 0);
		panel.addComponent(titleLabelB, vpos, hpos++, 1, 1, 10, 0);
		panel.addComponent(titleLabelC, vpos, hpos++, 1, 1, 10, 0);
		
		vpos++;
		hpos = 1;
		panel.addComponent(hvLabel, vpos,1, 1, 1, 17, 0);
		hpos=4;
		panel.addComponent(latticeLabelAU, vpos, hpos++, 1, 1, 10, 0);
		panel.addComponent(latticeLabelBU, vpos, hpos++, 1, 1, 10, 0);
		panel.addComponent(latticeLabelCU, vpos, hpos++, 1, 1, 10, 0);

		vpos++;
		hpos = 1;
		panel.addComponent(cvLabel, vpos, 1, 1, 1, 17, 0);
		hpos = 4;
		panel.addComponent(latticeLabelAC, vpos, hpos++, 1, 1, 10, 0);
		panel.addComponent(latticeLabelBC, vpos, hpos++, 1, 1, 10, 0);
		panel.addComponent(latticeLabelCC, vpos, hpos++, 1, 1, 10, 0);

		vpos++;
		hpos = 1;
		panel.addComponent(lvLabel, vpos,1, 1, 1, 17, 0);
		hpos = 4;
		panel.addComponent(latticeLabelAL, vpos, hpos++, 1, 1, 10, 0);
		panel.addComponent(latticeLabelBL, vpos, hpos++, 1, 1, 10, 0);
		panel.addComponent(latticeLabelCL, vpos, hpos++, 1, 1, 10, 0);
		vpos++;
		hpos = 1;
		panel.addComponent(new JLabel("Lower Scaling (%)"), vpos, hpos++, 1, 1, 10, 0);
		panel.addComponent(sliderLower, vpos, hpos, 9, 1, 10, 0);
		vpos++;
		JPanel pNumRuns = new JPanel();
		pNumRuns.add(new JLabel("Number of Points"));
		pNumRuns.add(spinner);
		
		panel.setBorder(new TitledBorder(new EtchedBorder(), "Volume Scaling"));
		pNumRuns.setBorder(new TitledBorder(new EtchedBorder(), "Number of Points"));
		
		toppanel.add(panel);
		toppanel.add(pNumRuns);

	
	}

	private void createVectorVolumeRangePanel(JPanel toppanel) throws Exception {
		double[] avec = new double[3];
		double[] bvec = new double[3];
		double[] cvec = new double[3];
	
		// Reads the three vectors from the cell-vector table, row by row; text that is not a
		// number aborts the panel.
		for(int i = 1;i<4;i++){
			avec[i-1]=Double.parseDouble(jTableCellVector.getValueAt(0,i).toString().trim()); 
			bvec[i-1]=Double.parseDouble(jTableCellVector.getValueAt(1,i).toString().trim());
			cvec[i-1]=Double.parseDouble(jTableCellVector.getValueAt(2,i).toString().trim());
		}

		UnitCell unitCell = new UnitCell(avec,bvec,cvec);
		
		GriddedPanel panel = new GriddedPanel();
		JLabel titleLabelA = new JLabel("a", JLabel.CENTER);
		JLabel titleLabelB = new JLabel("b", JLabel.CENTER);
		JLabel titleLabelC = new JLabel("c", JLabel.CENTER);
		// Every vector component is scaled by the same cube-root factor as in the lattice version.
		JTextField[] latticeLabelAU = {new JTextField(myNumberFormat(unitCell.a_vector[0]*Math.cbrt(upperVRatio)),3),
										new JTextField(myNumberFormat(unitCell.a_vector[1]*Math.cbrt(upperVRatio)),3),
										new JTextField(myNumberFormat(unitCell.a_vector[2]*Math.cbrt(upperVRatio)),3)};
		JTextField[] latticeLabelAC = {new JTextField(myNumberFormat(unitCell.a_vector[0]),3),
										new JTextField(myNumberFormat(unitCell.a_vector[1]),3),
										new JTextField(myNumberFormat(unitCell.a_vector[2]),3)};
		JTextField[] latticeLabelAL = {new JTextField(myNumberFormat(unitCell.a_vector[0]*Math.cbrt(lowerVRatio)),3),
										new JTextField(myNumberFormat(unitCell.a_vector[1]*Math.cbrt(lowerVRatio)),3),
										new JTextField(myNumberFormat(unitCell.a_vector[2]*Math.cbrt(lowerVRatio)),3)};

		JTextField[] latticeLabelBU = {new JTextField(myNumberFormat(unitCell.b_vector[0]*Math.cbrt(upperVRatio)),3),
										new JTextField(myNumberFormat(unitCell.b_vector[1]*Math.cbrt(upperVRatio)),3),
										new JTextField(myNumberFormat(unitCell.b_vector[2]*Math.cbrt(upperVRatio)),3)};
		JTextField[] latticeLabelBC = {new JTextField(myNumberFormat(unitCell.b_vector[0]),3),
										new JTextField(myNumberFormat(unitCell.b_vector[1]),3),
										new JTextField(myNumberFormat(unitCell.b_vector[2]),3)};
		JTextField[] latticeLabelBL = {new JTextField(myNumberFormat(unitCell.b_vector[0]*Math.cbrt(lowerVRatio)),3),
										new JTextField(myNumberFormat(unitCell.b_vector[1]*Math.cbrt(lowerVRatio)),3),
										new JTextField(myNumberFormat(unitCell.b_vector[2]*Math.cbrt(lowerVRatio)),3)};

		JTextField[] latticeLabelCU = {new JTextField(myNumberFormat(unitCell.c_vector[0]*Math.cbrt(upperVRatio)),3),
										new JTextField(myNumberFormat(unitCell.c_vector[1]*Math.cbrt(upperVRatio)),3),
										new JTextField(myNumberFormat(unitCell.c_vector[2]*Math.cbrt(upperVRatio)),3)};
		JTextField[] latticeLabelCC = {new JTextField(myNumberFormat(unitCell.c_vector[0]),3),
										new JTextField(myNumberFormat(unitCell.c_vector[1]),3),
										new JTextField(myNumberFormat(unitCell.c_vector[2]),3)};
		JTextField[] latticeLabelCL = {new JTextField(myNumberFormat(unitCell.c_vector[0]*Math.cbrt(lowerVRatio)),3),
										new JTextField(myNumberFormat(unitCell.c_vector[1]*Math.cbrt(lowerVRatio)),3),
										new JTextField(myNumberFormat(unitCell.c_vector[2]*Math.cbrt(lowerVRatio)),3)};
		
		// The value fields are disabled but drawn in black, so they read as plain labels.
		for( int i = 0;i<3;i++){
			latticeLabelAU[i].setDisabledTextColor(Color.black);
			latticeLabelAC[i].setDisabledTextColor(Color.black);
			latticeLabelAL[i].setDisabledTextColor(Color.black);
			latticeLabelBU[i].setDisabledTextColor(Color.black);
			latticeLabelBC[i].setDisabledTextColor(Color.black);
			latticeLabelBL[i].setDisabledTextColor(Color.black);
			latticeLabelCU[i].setDisabledTextColor(Color.black);
			latticeLabelCC[i].setDisabledTextColor(Color.black);
			latticeLabelCL[i].setDisabledTextColor(Color.black);
			latticeLabelAU[i].setEnabled(false);
			latticeLabelAC[i].setEnabled(false);
			latticeLabelAL[i].setEnabled(false);
			latticeLabelBU[i].setEnabled(false);
			latticeLabelBC[i].setEnabled(false);
			latticeLabelBL[i].setEnabled(false);
			latticeLabelCU[i].setEnabled(false);
			latticeLabelCC[i].setEnabled(false);
			latticeLabelCL[i].setEnabled(false);
		}
	
		final JSlider sliderUpper = new JSlider(JSlider.HORIZONTAL, 100, 150, 110);
		sliderUpper.setMajorTickSpacing(10);
		sliderUpper.setMinorTickSpacing(5);
		sliderUpper.createStandardLabels(10);
		sliderUpper.setSnapToTicks(true);
		sliderUpper.setPaintTicks(true);
		sliderUpper.setPaintLabels(true);
		sliderUpper.setPreferredSize(new Dimension(300, 50));
		
		final JSlider sliderLower = new JSlider(JSlider.HORIZONTAL, 50, 100, 90);
		sliderLower.setMajorTickSpacing(10);
		sliderLower.setMinorTickSpacing(5);
		sliderLower.createStandardLabels(10);
		sliderLower.setSnapToTicks(true);
		sliderLower.setPaintTicks(true);
		sliderLower.setPaintLabels(true);
		sliderLower.setPreferredSize(new Dimension(300, 50));
		
		sliderUpper.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
			    upperVRatio = (double)sliderUpper.getValue()/(double)100;
			    double aratio = Math.pow(upperVRatio, (0.333333333333333333333333333333333333333));
			    // Rescales all nine upper components when the upper slider moves.
			    for( int i = 0;i<3;i++){
				    latticeLabelAU[i].setText(myNumberFormat(unitCell.a_vector[i]*aratio));
	                latticeLabelBU[i].setText(myNumberFormat(unitCell.b_vector[i]*aratio));
	                latticeLabelCU[i].setText(myNumberFormat(unitCell.c_vector[i]*aratio));
			    }
               
            }
        });
		sliderLower.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
            	lowerVRatio = (double)sliderLower.getValue()/(double)100;
            	double aratio = Math.pow(lowerVRatio, (0.333333333333333333333333333333333333333));
            	// Rescales all nine lower components when the lower slider moves.
            	for( int i = 0;i<3;i++){
	                latticeLabelAL[i].setText(myNumberFormat(unitCell.a_vector[i]*aratio));
	                latticeLabelBL[i].setText(myNumberFormat(unitCell.b_vector[i]*aratio));
	                latticeLabelCL[i].setText(myNumberFormat(unitCell.c_vector[i]*aratio));
            	}
               
            }
        });
		
		ArrayList<Integer> spinnerData = new ArrayList<Integer>();
		for( int i = 1;i<=20;i++)
			spinnerData.add(i*5);
		
		SpinnerListModel listModel = new SpinnerListModel( spinnerData );
		final JSpinner spinner = new JSpinner( listModel );
		spinner.setPreferredSize(new Dimension(50, 20));
		spinner.setValue(numRuns);
		
		spinner.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				numRuns = (Integer) spinner.getValue();
			}
		});
		
		JLabel hvLabel = new JLabel("Upper Value"); 
		JLabel cvLabel = new JLabel("Center Value"); 
		JLabel lvLabel = new JLabel("Lower Value"); 
		
		int vpos = 1;
		int hpos = 1;
		panel.addComponent(new JLabel("Upper Scaling (%)"), vpos, hpos++, 1, 1, 10, 0);
		panel.addComponent(sliderUpper, vpos, hpos, 9, 1, 10, 0);
		
		vpos++;
		panel.addComponent(titleLabelA, vpos, 2, 3, 1, 10, 0);
		panel.addComponent(titleLabelB, vpos, 5, 3, 1, 10, 0);
		panel.addComponent(titleLabelC, vpos, 8, 3, 1, 10, 0);
		vpos++;
		hpos = 2;
		String[] xyzlabel ={"x","y","z"};
		// One x, y, z header triple is placed under each of a, b and c.
		for(int j = 0;j<3;j++){
			for( int i = 0;i<3;i++)
				panel.addComponent(new JLabel(xyzlabel[i],JLabel.CENTER), vpos,hpos++, 1, 1, 10, 0);
			
		}
		
		vpos++;
		hpos = 1;
		panel.addComponent(hvLabel, vpos,hpos++, 1, 1, 17, 1);
		for( int i = 0;i<3;i++)
			panel.addComponent(latticeLabelAU[i], vpos, hpos++, 1, 1, 10, 0);
		for( int i = 0;i<3;i++)
			panel.addComponent(latticeLabelBU[i], vpos, hpos++, 1, 1, 10, 0);
		for( int i = 0;i<3;i++)
			panel.addComponent(latticeLabelCU[i], vpos, hpos++, 1, 1, 10, 0);
		vpos++;
		hpos = 1;
		panel.addComponent(cvLabel, vpos,hpos++, 1, 1, 17, 1);	
		for( int i = 0;i<3;i++)
			panel.addComponent(latticeLabelAC[i], vpos, hpos++, 1, 1, 10, 0);
		for( int i = 0;i<3;i++)
			panel.addComponent(latticeLabelBC[i], vpos, hpos++, 1, 1, 10, 0);
		for( int i = 0;i<3;i++)
			panel.addComponent(latticeLabelCC[i], vpos, hpos++, 1, 1, 10, 0);
		vpos++;
		hpos = 1;
		panel.addComponent(lvLabel, vpos,hpos++, 1, 1, 17, 1);	
		for( int i = 0;i<3;i++)
			panel.addComponent(latticeLabelAL[i], vpos, hpos++, 1, 1, 10, 0);
		for( int i = 0;i<3;i++)
			panel.addComponent(latticeLabelBL[i], vpos, hpos++, 1, 1, 10, 0);
		for( int i = 0;i<3;i++)
			panel.addComponent(latticeLabelCL[i], vpos, hpos++, 1, 1, 10, 0);
		vpos++;
		panel.addComponent(new JLabel("Lower Scaling (%)"), vpos, 1, 1, 1, 10, 0);
		panel.addComponent(sliderLower, vpos, 2, 9, 1, 10, 0);
		vpos++;
		JPanel pNumRuns = new JPanel();
		pNumRuns.add(new JLabel("Number of Points"));
		pNumRuns.add(spinner);
		
		panel.setBorder(new TitledBorder(new EtchedBorder(), "Volume Scaling"));
		pNumRuns.setBorder(new TitledBorder(new EtchedBorder(), "Number of Points"));
		
		toppanel.add(panel);
		toppanel.add(pNumRuns);

	
	}
	
	/**
	 * rounds a double to two decimals and returns it as a string
	 * 
	 * @param num
	 * @return
	 */
	private String myNumberFormat(double num) {
		// Rounds to two decimals through Math.round: 5.6053 becomes 561 / 100 = 5.61. Whole values
		// print as "2.0", without padding zeros.
		return String.valueOf((double)Math.round(num*100)/(double)100);
	}
}
