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

public class SettingsDialog extends JDialog {
    private FileDialog fd, fdSave;
    private String sfullPath, fullPath;
    private PhaseData phaseData;
    private boolean bHarfSizeChar = false;		//半角文字の存在チェックの為のフラグ

    private boolean bInputFileOpen = false;		//Input File 開いたか

    /**
     * The logger is taken by Workspace.class, so entries from this dialog appear under the
     * Workspace logger name.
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
    private JRadioButton jRadioButtonAutomatic = null;
    private JRadioButton jRadioButtonManual = null;
    private JRadioButton jRadioButtonPararellSpin = null;
    private JRadioButton jRadioButtonAntiFerro = null;
    private JRadioButton jRadioButtonFerro = null;
    private JPanel jPanelAccuracy = null;
    private JPanel jPanelCutoffEnergy = null;
    private JPanel jPanel19 = null;
    private JPanel jPanelkPointSampling = null;
    private JPanel jPanelJudgeConvergence = null;
    private JPanel jPanelSCF = null;
    private JPanel jPanelForce = null;
    private JPanel jPanelAccB = null;
    private JButton jButtonAccuracyDetail = null;
    private JPanel jPanelWaveFunction = null;
    private JPanel jPanelChargeDensity = null;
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
    private JLabel jLabel12 = null;
    private JTextField jTextFieldDeltaTotalEnergy = null;
    private JComboBox jComboBoxDeltaTotalEnergyUnit = null;
    private JLabel jLabel13 = null;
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
    private JPanel jPanel49 = null;
    private JTextField jTextFieldMaxCPUTime = null;
    private JComboBox jComboBoxMaxCPUTimeUnit = null;
    private JTextField jTextFieldMaxIterCount = null;
    private JPanel jPanel50 = null;
    private JPanel jPanelOutCheck = null;
    private JPanel jPanelOutCheckB = null;
    private JPanel jPanelOutChecC = null;
    private JPanel jPanelOutCheckA = null;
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
    private JPanel jPanel69 = null;
    private JPanel jPanel70 = null;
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
    private ButtonGroup group = null;
    private ButtonGroup group1 = null;
    private ButtonGroup group2 = null;
    private ButtonGroup groupCheckBox = null;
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
    private JTable jTableAtomList = null;
    private JPanel jPanelElement = null;
    private JScrollPane jScrollPaneElementList = null;
    private JTable jTableElementList = null;
    private JScrollPane jScrollPaneChargeMixing = null;
    private JTable jTableChargeMixing = null;
    private JScrollPane jScrollPaneWaveFunction = null;
    private JTable jTableWaveFunction = null;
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
    private ReadPhaseInputData readPhase;
    private ElementList element;
    private MagneticState magnetic;
    private JPanel jPanelCoord = null;
    private int iAtomSum;
    int iSelectedRow = 0;
    private DefaultTableModel defaultTableModel;
    private DefaultTableModel defaultTableModel2;
    private DefaultTableModel defaultTableModel3;
    private DefaultTableModel defaultTableModel4;
    private int iChargeRowCount;
    private int iWaveRowCount;
    private String[] sSamplingMethodItem = {"monk", "mesh", "file", "direct_in", "gamma"};
    /**
     * The column names here and in the other tables fix the column order that table code indexes
     * by position.
     */
    private String[] AtomTableListColumnNames = {"No.", "x", "y", "z", "element", "mobile", "weight", "thermo"};
    private String[] sOnOff = {"no", "yes"};
    private String[] sWeight = {"1", "2"};
    private String[] sThermo = {"0", "1", "2", "3", "4"};
    private String[] ElementTableColumnNames = {"No.", "element", "atom_num", "mass[u]", "zeta", "num", "pot_file"};
    private String[] WaveTableColumnNames = {"ID", "solver", "till_n", "dts", "dte", "itr", "var", "prec", "cmix",
            "submat"};
    private String[] ChargeTableColumnNames = {"no.", "method", "rmxs", "rmxe", "itr", "var", "prec", "istr", "nbmix",
            "updata"};
    private String[] CellVectorColumnNames = {"identify", "x", "y", "z"};
    /**
     * The number in each label is one less than the item's index, so index 0 carries -1 and index
     * 4 carries 3.
     */
    private String[] sConditionItem = {"automatic(-1)", "initial(0)", "continuation(1)", "fixed_charge(2)",
            "fixed_charge_continuation(3)"};
    private String[] sMpiNodesItem = {"1", "2", "3", "4", "5", "6", "7", "8"};
    private String[][] sCellVector;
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
    String[] sM;
    String[] sW;
    String[] sT;
    private SettingsDialog thisDialog;
    /**
     * Both formats always print eight decimals and at least one integer digit, so 1.5 becomes
     * "1.50000000" and 0.25 becomes "0.25000000". Extra digits are rounded half-even, the
     * DecimalFormat default.
     */
    DecimalFormat tableFormat = new DecimalFormat("##0.00000000");
    DecimalFormat coordTableFormat = new DecimalFormat("##0.00000000");
    private JPanel jPanelCell = null;
    private JPanel jPanelCellVector = null;
    private JPanel jPanel4 = null;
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
    private String sReadingTab = null;
    private JPanel jPanelEkcalCheck = null;
    private JCheckBox jCheckBoxEkcal = null;
    private JPanel jPanelEkNumBands = null;
    private JTextField jTextFieldEkNumBands = null;
    private JPanel jPanelEkcalSmplingMethod = null;
    private JComboBox jComboBoxEkcalSamplingMethod = null;
    private JButton jButtonEkcalSamplingMethod = null;
    private int iError = 0;
    private JButton jButtonEkcalNumBand = null;
    private JButton jButtonSymmetryDetails = null;
    private String sExtension = null;
    private JComboBox jComboBoxCondion = null;
    private JComboBox jComboBoxMpiNe = null;
    private JComboBox jComboBoxMpiNk = null;
    private JPanel controlButtonPanel = null;
    private static String DEFAULT_STRUCTURE = "structure.txt";
    private static String DEFAULT_ACCURACY = "accuracy.txt";
    private static String DEFAULT_CHARGE_MIXING = "charge_Mixing.txt";
    private static String DEFAULT_WAVEFUNCTION = "wavefunction.txt";
    private static String DEFAULT_STRUCTURE_EVOLUTION = "structure_Evolution.txt";
    private static String DEFAULT_CONTROL = "control.txt";
    private static String DEFAULT_POSTPROCESSING = "postprocessing.txt";
    private static String DEFAULT_PRINTOUTLEVEL = "printoutlevel.txt";
    private static String ELEMENT_TABLE = "element.txt";
    private File phaseDataDir = null;
    private File phaseDataFile = null;
    private File phaseDataFileCommon = null;
    private File phaseFileNamesFile = null;
    private ChemicalSampleDocument document;
    private boolean result = false;
    private ElementTable elementTable = null;
    private String computationMode = "";
    private File kpointTemplateFile = null;
    private File kpointFile = null;
    private File fileChooserCurrentDir = null;
    /**
     * These defaults give a range from 0.9 to 1.1 with numRuns set to 10.
     */
    private double lowerVRatio = 0.9;
    private double upperVRatio = 1.1;
    private int numRuns = 10;
    private UnitCell unitCell;
    private JPanel evVolumePanel;
    private File csfFile;
    private File csfDir;
    private File iodir;
    private String dataName;
    private int numBandsDefault = 0;
    private File fixedChargeFile = null;
    private HashMap<String, ArrayList<File>> ppfiles = new HashMap<>();
    private DefaultComboBoxModel potentialComboModel = null;
    private String[] usingPotentialFileNames = null;
    private ChemicalSample chemSamp;
    private MDBox mdBox = null;
    private double lat_a = 0.0;
    private double lat_b = 0.0;
    private double lat_c = 0.0;
    private double lat_alpha = 0.0;
    private double lat_beta = 0.0;
    private double lat_gamma = 0.0;
    /**
     * Both MPI counts start at 1, the first entry of sMpiNodesItem, which offers 1 to 8.
     */
    private int mpi_ne = 1;
    private int mpi_nk = 1;
    String engineName = "phase";
    private File ppdir = null;


	public SettingsDialog(ChemicalSampleDocument document, File phaseDataDir, String computationMode, boolean coord) throws Exception {
		// This constructor uses "PHASE" as the window title.
		this(document, phaseDataDir, computationMode, "PHASE", coord);
	}

    public SettingsDialog(ChemicalSampleDocument document, File phaseDataDir, String computationMode, String title, boolean coord) throws Exception {

        // The dialog is modal and owned by the workspace frame, so while it is shown the frame
        // takes no input.
        super(Workspace.getInstance().getFrame(), title, true);
        this.document = document;
        this.phaseDataDir = phaseDataDir;

        // mkdir creates only the last path element, and its result is not checked, so the parent
        // of phaseDataDir must already exist.
        if (!phaseDataDir.exists()) {
            phaseDataDir.mkdir();
        }
        // Potential files are collected only when PHASE_POTENTIAL_DATA names an existing
        // directory. Otherwise ppdir may stay null or point to a missing path, and it is passed on
        // that way to ReadPhaseInputData and PhaseData.
        String env = System.getenv("PHASE_POTENTIAL_DATA");
        if (env != null) {
            ppdir = new File(env);
        }
        if ((ppdir != null) && (ppdir.exists()) && (ppdir.isDirectory())) {
            collectPotentialFiles(ppdir);
        }

        chemSamp = document.getChemicalSample();
        csfFile = new File(chemSamp.getPath());
        dataName = csfFile.getName();
        // The extension is cut only when the last dot comes after the first character. For
        // example, "benzene.csf" gives "benzene" and the io directory "benzene.io". A name such as
        // ".csf", or one with no dot, is kept whole.
        if (0 < dataName.lastIndexOf(".")) {
            dataName = dataName.substring(0, dataName.lastIndexOf("."));
        }
        csfDir = csfFile.getParentFile();

        fileChooserCurrentDir = csfDir;

        iodir = new File(csfDir, dataName + ".io");
        makeComputationModeSetting(csfFile, computationMode);

        // Each resource name is looked up relative to this class's package. A missing resource
        // gives a null URL, which is handed to initialize unchanged.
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

        // readPhase and phaseData are built with this dialog before initialize runs, so they
        // receive a dialog whose components are not yet built.
        thisDialog = this;
        readPhase = new ReadPhaseInputData(this, ppdir);
        phaseData = new PhaseData(this, ppdir);

        // initialize must come before the input file is read and before the crystal and atom data
        // are applied, since those steps run on top of what it sets up.
        initialize(url1, url2, url3, url4, url5, url6, url7, url8, url9);

        Crystals crystals = chemSamp.getCrystalTable();
        Atoms atoms = chemSamp.getAtomsTable();

        // The common file is copied only when the per-sample file is missing, so an existing
        // per-sample file is never overwritten here. This copy must run before the existence test
        // below, or a freshly copied file would not be read.
        if((phaseDataFile != null) && (!phaseDataFile.exists()) && (phaseDataFileCommon != null) && (phaseDataFileCommon.exists())){
                FileUtils.copyFile(phaseDataFileCommon, phaseDataFile);
        }

        // flag records whether an input file was present and read; setAtomsInfo gets it so it can
        // tell that case from a first opening.
        boolean flag = phaseDataFile != null && phaseDataFile.exists();
        if (phaseDataFile != null && flag) {
            readPhase.read(phaseDataFile);
        }

        // Without a crystal table the cell settings are left as initialize put them, but the atoms
        // are still loaded.
        if (crystals != null) {
            setCrystalInfo(crystals);
        }
        // This runs after readPhase.read, so atom data from the sample is applied on top of
        // whatever the input file supplied.
        setAtomsInfo(atoms, coord, flag);
        makeWindow();
    }

    /**
     * This builds the crystal transforms from the six cell parameters and maps the point with the
     * fractional transform Tf. Tc is filled by the same call but is not used here. The result is a
     * new three-element array.
     */
    private double[] cartesianToFractional(double[] xyz, double a, double b, double c, double alpha, double beta, double gamma) {
        double[][] Tc = new double[4][4];
        double[][] Tf = new double[4][4];
        Crystals.cpu_ComputeCrystalTransform(a, b, c, alpha, beta, gamma, Tc, Tf);
        double[] conv_xyz = new double[3];
        Cmu.RTSPoint(xyz, Tf, conv_xyz);
        return conv_xyz;
    }

    private boolean crystalIsUpdated(PhaseData phaseData, Crystals crystals) {
        return false;
    }

    private boolean atomsAreUpdated(PhaseData phaseData, Atoms atoms) {
        return false;
    }

    private boolean coordinatesAreUpdated(PhaseData phaseData, double[][] coordinates) {
        // A different atom count is reported as a change at once, before any coordinate is
        // compared. With equal counts, each atom i is compared with the i-th stored x, y and z
        // strings, so the order of atoms must match the stored order.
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
                    // An atom counts as moved only when getLength of the old and new positions
                    // exceeds 0.001, in the same units as the coordinates. For example, a shift of
                    // 0.0005 along x alone is still seen as unchanged. The first moved atom ends
                    // the check with true.
                    if (0.001 < len) {
                        return true;
                    }
                }
                catch(Exception exp) {
                }
            }
        }

        // This is reached when the counts match and no atom moved past the threshold. With zero
        // atoms on both sides it is reached at once.
        return false;
    }

    /**
     * isLatticeConst tells which form is filled. It is false for the three cell vectors, where a
     * to gamma stay 0.0. It is true for the six lattice constants, where the vector arrays stay
     * null.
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
}
