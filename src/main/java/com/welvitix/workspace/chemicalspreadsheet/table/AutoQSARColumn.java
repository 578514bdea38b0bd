package com.welvitix.workspace.chemicalspreadsheet.table;
import com.welvitix.PrintfFormat;
import com.welvitix.ProgressListener;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.Util;
import com.welvitix.workspace.chemicalspreadsheet.RegressionCalculator;
import com.welvitix.workspace.chemicalspreadsheet.RegressionQuality;
import com.welvitix.workspace.chemicalspreadsheet.dialog.QSARSettings;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.Element;

/**
 * QSAR column whose value is a regression equation over its dependent columns. It can be built
 * either from dependents supplied directly or from a saved XML element. It also receives progress
 * through ProgressListener.
 */
public class AutoQSARColumn extends QSARColumn implements ProgressListener {

    private static final long serialVersionUID = 1649067962741913013L;

    // Logger
    private static Logger m_log = LogManager.getLogger(AutoQSARColumn.class);
    
    private static final boolean EXPLORING_PROBE_SCALE_FACTORS = false;

    private static final double ERM_PROGRESS_START = 80d;

    private enum Method {
        GENETIC, ERM
    };

    /**
     * Each step covers the percentage range from base to base plus thickness. For example,
     * AUTO_CALCULATE runs from 5 to 70. The steps tile 0 to 80 with no gaps: the last step ends at
     * 78 + 2 = 80, which is where ERM_PROGRESS_START begins.
     */
    private enum ProgressStep {
        SAMPLE_VALIDATION(0, 5),
        AUTO_CALCULATE(5, 65),
        AUTO_MW_SCALING(70, 2),
        AUTO_DESCRIPTOR_SQUARE(72, 2),
        AUTO_LOG_SCALING(74, 2),
        AUTO_DESCRIPTOR_INVERSE(76, 2),
        AUTO_DESCRIPTOR_SQRT(78, 2);

        private ProgressStep(int base, int thickness) {
            this.base = base;
            this.thickness = thickness;
        }

        public int getBase() {
            return base;
        }

        public int getThickness() {
            return thickness;
        }

        private int base;
        private int thickness;
    }

    /**
     * Number of random descriptors.
     */
    private static int NUMBER_RANDOM_DESCRIPTORS = 465;

    /**
     * Frequency with which QSAR test observations are selected if random.
     */
    public static int QSAR_TEST_SAMPLING_FREQUENCY = 5;

    /**
     * Number of observations above which QSAR test observations are selected
     * randomly.
     */
    public static int THRESHOLD_FOR_QSAR_TEST = 25;
   
	public static final String QUICK_QSAR = "quickQSAR";
	
	public static final String QUICK_QUANTUM_QSAR = "quickQuantumQSAR";
	
	public static final String COMPLETE_QSAR = "completeQSAR";
	
	public static final String COMPLETE_QUANTUM_QSAR = "completeQuantumQSAR";
	
	public static final String RANDOM_QSAR = "randomQSAR";

    // Single regression
    public static final String BEST_REGRESSION = "Best-QSAR";
    public static final String BEST_SINGLE_REGRESSION = "Best-Single-QSAR";
    public static final String BEST_DOUBLE_REGRESSION = "Best-Double-QSAR";
    public static final String BEST_TRIPLE_REGRESSION = "Best-Triple-QSAR";
    public static final String BEST_QUADRUPLE_REGRESSION = "Best-Quadruple-QSAR";

    public static final String BEST_SINGLE_PLUS_TRIPLE_REGRESSION = "Best-Single-Plus-Triple-QSAR";
    public static final String BEST_DOUBLE_PLUS_TRIPLE_REGRESSION = "Best-Double-Plus-Triple-QSAR";
    public static final String BEST_TRIPLE_PLUS_TRIPLE_REGRESSION = "Best-Triple-Plus-Triple-QSAR";
    public static final String BEST_QUINTUPLE_REGRESSION = "Best-Quintuple-QSAR";

    public static final String ERM_SINGLE_REGRESSION = "ERM-Single-QSAR";
    public static final String ERM_DOUBLE_REGRESSION = "ERM-Double-QSAR";
    public static final String ERM_TRIPLE_REGRESSION = "ERM-Triple-QSAR";
    public static final String ERM_QUADRUPLE_REGRESSION = "ERM-Quadruple-QSAR";
    public static final String ERM_QUINTUPLE_REGRESSION = "ERM-Quintuple-QSAR";

    public static final String ERM_HEXTUPLE_REGRESSION = "ERM-Hextuple-QSAR";
    public static final String ERM_HEPTUPLE_REGRESSION = "ERM-Heptuple-QSAR";
    public static final String ERM_OCTUPLE_REGRESSION = "ERM-Octuple-QSAR";

    public static final String ERM_9TUPLE_REGRESSION = "ERM-9tuple-QSAR";
    public static final String ERM_10TUPLE_REGRESSION = "ERM-10tuple-QSAR";
    public static final String ERM_11TUPLE_REGRESSION = "ERM-11tuple-QSAR";
    public static final String ERM_12TUPLE_REGRESSION = "ERM-12tuple-QSAR";
    public static final String ERM_13TUPLE_REGRESSION = "ERM-13tuple-QSAR";
    public static final String ERM_14TUPLE_REGRESSION = "ERM-14tuple-QSAR";
    public static final String ERM_15TUPLE_REGRESSION = "ERM-15tuple-QSAR";
    public static final String ERM_16TUPLE_REGRESSION = "ERM-16tuple-QSAR";

    public static final String GENETIC_QUADRUPLE_REGRESSION = "Genetic-Quadruple-QSAR";
    public static final String GENETIC_QUINTUPLE_REGRESSION = "Genetic-Quintuple-QSAR";
    public static final String GENETIC_HEXTUPLE_REGRESSION = "Genetic-Hextuple-QSAR";
    public static final String GENETIC_HEPTUPLE_REGRESSION = "Genetic-Heptuple-QSAR";
    public static final String GENETIC_OCTTUPLE_REGRESSION = "Genetic-Octtuple-QSAR";
    public static final String GENETIC_9TUPLE_REGRESSION = "Genetic-Octtuple-QSAR";
    public static final String GENETIC_10TUPLE_REGRESSION = "Genetic-10tuple-QSAR";
    public static final String GENETIC_11TUPLE_REGRESSION = "Genetic-11tuple-QSAR";
    public static final String GENETIC_12TUPLE_REGRESSION = "Genetic-12tuple-QSAR";
    public static final String GENETIC_13TUPLE_REGRESSION = "Genetic-13tuple-QSAR";
    public static final String GENETIC_14TUPLE_REGRESSION = "Genetic-14tuple-QSAR";
    public static final String GENETIC_15TUPLE_REGRESSION = "Genetic-15tuple-QSAR";
    public static final String GENETIC_16TUPLE_REGRESSION = "Genetic-16tuple-QSAR";

    public static final String MULTIPLE_REGRESSION = "Multiple-Linear";
    public static final String WATER_MODEL = "water model";

    // Current AutoQSARColumn version
    private static final int VERSION = 3;

    protected ArrayList m_dependentIds;
    private AutoQSARColumn m_thisColumn = this;
    private boolean m_previouslyPreconditioned = false;
    private String m_procedureName;
    private String m_propertyName;

    private boolean m_waterModel = false;

    private boolean m_bestTotalRegression = false;

    private long m_previousProgressTime = 0;

    private int numberOfQSARThreads = WELVITIXPreferences.getMaximumNumberOfConcurrentComputeThreads();
    /**
     * This one is static, so it is read once at class load and fixes the size of
     * regressionCalculators for every instance. The per-instance thread count above is read again
     * for each new column.
     */
    private static final int numRegressionCalculators = WELVITIXPreferences.getMaximumNumberOfConcurrentComputeThreads();
    private RegressionCalculator[] regressionCalculators = new RegressionCalculator[numRegressionCalculators];
    /**
     * Shared lock object for coordinating the regression calculator threads of this column.
     */
    private Object synchroLock = new Object();

    private AutoQSARColumn(DataModel model, int index, boolean addSelectionCheckbox) {
        super(model, index, addSelectionCheckbox);
        setType("QSAR");
        m_thisColumn = this;
        setColorOption(1);
        setByValueColor(Color.GREEN);
    }

    public AutoQSARColumn(DataModel model, int modelIndex, ArrayList dependents,
                          String categoryID, String categoryName, String propertyName, String procedureID,
                          String procedureName, PropertyColumn testDataColumn, boolean addSelectionCheckbox) {
        this(model, modelIndex, addSelectionCheckbox);
        // A null category falls back to the quick QSAR category and its display name.
        if (categoryID != null) {
            m_categoryID = categoryID;
        } else {
            m_categoryID = QUICK_QSAR;
        }

        if (categoryName != null) {
            m_categoryName = categoryName;
        } else {
            m_categoryName = "Quick QSAR";
        }

        m_propertyName = propertyName;
        m_procedureID = procedureID;
        m_procedureName = procedureName;
        m_dataTransformedBy = StringUtils.EMPTY;

        m_dependents = dependents;
        m_coefficients = null;
        m_descriptorMin = null;
        m_descriptorMax = null;
        m_partialFs = null;
        m_testDataColumn = testDataColumn;

        if (dependents != null) {
            // When dependents is non-null it must have at least one entry, because the first
            // dependent supplies the parent model index.
            Column parentColumn = (Column) dependents.get(0);
            if (parentColumn != null) {
                setParentModelIndex(parentColumn.m_parentModelIndex);
                // A negative parent index would hide the column, so it is clamped to 0.
                if (m_parentModelIndex < 0) {
                    // if the dependent's parent index is bogus (-1), set ours
                    // to 0 so we will show.
                    setParentModelIndex(0);
                }
            }
        }
        // The evaluator and statistics are reset so a new column starts with no prior fit.
        m_eval.reset();
        m_regressionQuality = new RegressionQuality();
        getDefaultFormattingAttrs().setAlignment(2);
        getDefaultFormattingAttrs().setDigitsAfterDecimal(4);

    }

    /**
     * Constructor used to recreate this column from a save file element
     */
    public AutoQSARColumn(Element elementArg, File prevProjectFolder,
                          File projectFolder, int modelIndex, int version, boolean addSelectionCheckbox) {
        // This restore path calls a different super constructor than the private one. Every field
        // it needs is read from the element here, and absent elements or attributes leave the
        // field at its default.
        super(modelIndex, addSelectionCheckbox);

        // Test data column
        m_testDataColumn = null;
        Element testDataColumn = elementArg.element("testDataColumn");
        if (testDataColumn != null) {
            Column column = ColumnFactory.createColumn(testDataColumn.element("column"),
                    prevProjectFolder, projectFolder, addSelectionCheckbox);
            m_testDataColumn = (PropertyColumn) column;
        }

        m_dependents = new ArrayList();
        Element deps = elementArg.element("dependents");
        if (deps != null) {
            List dependentList = deps.elements("dependentColumn");
            for (int i = 0; i < dependentList.size(); ++i) {
                Element columnElement = (Element) dependentList.get(i);
                Element columnElem = columnElement.element("column");
                // A dependentColumn entry without a nested column is skipped. The dependent list
                // can then be shorter than the saved entries, while coefficients and ranges stay
                // indexed by position.
                if (columnElem != null) {
                    Column column = ColumnFactory.createColumn(columnElem,
                            prevProjectFolder, projectFolder, addSelectionCheckbox);
                    m_dependents.add(column);
                }
            }
        }

        // coefficients
        Element coefs = elementArg.element("coefficients");
        if (coefs != null) {
            List coefList = coefs.elements("coef");
            m_coefficients = new double[coefList.size()];
            for (int i = 0; i < coefList.size(); ++i) {
                Element ele = (Element) coefList.get(i);
                if (ele != null) {
                    String value = ele.attributeValue("value");
                    // A missing value attribute is stored as NaN rather than 0, so an incomplete
                    // saved equation is detected as undefined instead of silently using a zero
                    // term.
                    double val = Double.NaN;
                    if (value != null) {
                        val = Util.parseDouble(value);
                    }
                    m_coefficients[i] = val;
                }
            }
        }

        // Descriptor min 
        Element descriptorMin = elementArg.element("descriptorMin");
        if (descriptorMin != null) {
            List descriptMin = descriptorMin.elements("descriptMin");
            m_descriptorMin = new double[descriptMin.size()];
            for (int i = 0; i < descriptMin.size(); ++i) {
                Element ele = (Element) descriptMin.get(i);
                if (ele != null) {
                    String value = ele.attributeValue("value");
                    double val = Double.NaN;
                    if (value != null) {
                        val = Util.parseDouble(value);
                    }
                    m_descriptorMin[i] = val;
                }
            }
        }

        // Descriptor max
        Element descriptorMax = elementArg.element("descriptorMax");
        if (descriptorMax != null) {
            List descriptMax = descriptorMax.elements("descriptMax");
            m_descriptorMax = new double[descriptMax.size()];
            for (int i = 0; i < descriptMax.size(); ++i) {
                Element ele = (Element) descriptMax.get(i);
                if (ele != null) {
                    String value = ele.attributeValue("value");
                    double val = Double.NaN;
                    if (value != null) {
                        val = Util.parseDouble(value);
                    }
                    m_descriptorMax[i] = val;
                }
            }
        }

        // Partial Fs
        Element partialFs = elementArg.element("partialFs");
        if (partialFs != null) {
            List partFs = partialFs.elements("partFs");
            // Unlike coefficients and the descriptor ranges, an empty partialFs element leaves the
            // array null rather than zero-length.
            if (partFs.size() > 0) {
                m_partialFs = new double[partFs.size()];
                for (int i = 0; i < partFs.size(); ++i) {
                    Element ele = (Element) partFs.get(i);
                    if (ele != null) {
                        String value = ele.attributeValue("value");
                        double val = Double.NaN;
                        if (value != null) {
                            val = Util.parseDouble(value);
                        }
                        m_partialFs[i] = val;
                    }
                }
            }
        }

        m_categoryID = elementArg.attributeValue("qsar");
        m_categoryName = elementArg.attributeValue("qsarName");
        m_procedureID = elementArg.attributeValue("procedure");
        m_procedureName = elementArg.attributeValue("procedureName");
        m_propertyName = elementArg.attributeValue("propertyName");
        m_dataTransformedBy = elementArg.attributeValue("dataTransformedBy");

        // Fall back to the procedure id when no method name is stored
        if (StringUtils.isEmpty(m_procedureName)) {
            m_procedureName = m_procedureID;
        }

        // An empty or absent evalClass keeps the current evaluation class instead of setting a
        // blank one.
        if (!StringUtils.isEmpty(elementArg.elementText("evalClass"))) {
            setEvalClass(elementArg.elementText("evalClass"));
        }

        m_methodUsedToDetermineBestQSARs = elementArg
                .attributeValue("methodUsedToDetermineBestQSARs");

        Element rowsUsed = elementArg.element("rowsUsedToDevelopQSARModel");
        if (rowsUsed != null) {
            List rows = rowsUsed.elements("row");
            int n = rows.size();
            // A row element without a value attribute keeps the default 0. A malformed value makes
            // Integer.parseInt throw NumberFormatException and aborts the load.
            m_rowsUsedToDevelopQSARModel = new int[n];

            for (int i = 0; i < n; ++i) {
                Element ele = (Element) rows.get(i);
                if (ele != null) {
                    String value = ele.attributeValue("value");
                    if (value != null) {
                        m_rowsUsedToDevelopQSARModel[i] = Integer.parseInt(value);
                    }
                }
            }
        }
        // Fixed seed
        String fixedSeedString = elementArg.attributeValue("fixedSeed");
        if (fixedSeedString != null) {
            // A malformed seed throws NumberFormatException; a missing attribute leaves the seed
            // unchanged.
            m_fixedSeed = Long.valueOf(fixedSeedString);
        }
        // Water model
        String waterModelString = elementArg.attributeValue("waterModel");
        if (waterModelString != null) {
            // Boolean.valueOf yields true only for "true" in any letter case; any other text
            // restores false.
            m_waterModel = Boolean.valueOf(waterModelString);
        }

        // Already preconditioned?
        String useExistingString = elementArg
                .attributeValue("useExistingElectronicStructure");
        if (useExistingString != null) {
            m_previouslyPreconditioned = Boolean.valueOf(useExistingString);
        }

        // Model number
        String modelNumberString = elementArg.attributeValue("modelNumber");
        if (modelNumberString != null) {
            m_modelNumber = Integer.parseInt(modelNumberString);
        }

        // Parse statistics
        setChemicalSampleSpaceFromElement(elementArg);
        // Sample-space and regression statistics are parsed from the same element after the
        // equation fields are read.
        setRegressionQualityFromElement(elementArg);

        // Prediction column
        String predictionColumnString = elementArg.attributeValue("predictionColumnModelIndex");
        if (predictionColumnString != null) {
            m_predictionColumnModelIndex = Integer.valueOf(predictionColumnString);
        }
        // Error column
        String errorColumnString = elementArg.attributeValue("errorColumnModelIndex");
        if (errorColumnString != null) {
            m_errorColumnModelIndex = Integer.valueOf(errorColumnString);
        }
    }

    /**
     * Once the table data model is created, set it here
     */
    @Override
    public void setDataModel(DataModel model) {
        m_tableDataModel = model;
        if (m_testDataColumn != null) {
            m_testDataColumn.setDataModel(model);
        }
        // Restructure dependents
        if (m_dependentIds != null && m_dependentIds.size() > 0) {
            m_dependents = new ArrayList();
            for (int i = 0; i < m_dependentIds.size(); ++i) {
                Integer id = (Integer) m_dependentIds.get(i);
                Column column = m_tableDataModel.getColumnByModelIndex(id);
                m_dependents.add(column);
            }
            m_dependentIds.clear();
        }
        if (m_dependents != null && m_dependents.size() > 0) {
            for (int i = 0; i < m_dependents.size(); ++i) {
                Column column = (Column) m_dependents.get(i);
                column.setDataModel(model);
            }
        }
        if (m_regressionQuality == null) {
            m_regressionQuality = new RegressionQuality();
        }
    }

    @Override
    public void setParentColumnId(Column parent) {
        // A null parent is recorded as -1.
        if (parent != null) {
            setParentModelIndex(parent.getModelIndex());
        } else {
            setParentModelIndex(-1);
        }
    }

    /**
     * Build a HTML expression for this AutoQSAR column.
     */
    public String buildHTMLExpression() {

        // Build the expression
        String htmlExpression = buildExpression(m_dependents, m_coefficients);
        return htmlExpression;
    }

    PrintfFormat label1Format = new PrintfFormat("%.1lf");

    private boolean isEquationDefined() {
        // A null or empty coefficient array means no equation has been fitted yet.
        if (m_coefficients == null || m_coefficients.length == 0) {
            return false;
        }
        // Coefficients are read by dependent position, so m_dependents must be non-null and there
        // must be at least as many coefficients as dependents. A single NaN, such as a saved coef
        // without a value, marks the whole equation as undefined.
        int n = m_dependents.size();
        for (int i = 0; i < n; ++i) {
            if (Double.isNaN(m_coefficients[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Store the given column info
     */
    @Override
    public void updateInfo(ColumnDescriptor info) {

        // Capture the method before the procedure ID is overwritten below. Cells that have no
        // method of their own are stamped with this previous method, so they are not taken as
        // evaluated by the new one.
        String oldEvalMethod = getColumnEvalMethod();
        m_dependents = info.getDependents();
        // The fitted coefficients, ranges and partial F values belong to the old dependents, so
        // they are dropped rather than applied to a different descriptor list.
        m_coefficients = null;
        m_descriptorMin = null;
        m_descriptorMax = null;
        m_partialFs = null;

        m_procedureID = info.getProcedure().getId();
        m_procedureName = info.getProcedure().getName();
        m_propertyName = info.getProperty().getName();

        m_dataTransformedBy = StringUtils.EMPTY;

        m_regressionQuality = new RegressionQuality();
        setUserDefinedHeading(null);

        // Formatting
        getDefaultFormattingAttrs().setAlignment(2);
        getDefaultFormattingAttrs().setDigitsAfterDecimal(4);
        headerCell.setFootnote(null);

        // If the expression changed, then set footnotes for each cell
        if ((xpath == null) || (!xpath.equals(info.buildXPath()))) {
            // Iterate through each of the cells and set footnotes. Cells evaluated with
            // the column's own method get their footnote removed

            for (int i = 0; i < m_cells.size(); ++i) {
                Cell cell = m_cells.getCellAt(i);
                if (cell != null) {
                    if (cell.getEvalMethod() == null) {
                        cell.setEvalMethod(oldEvalMethod);
                    }
                    // The procedure ID was already replaced above, so a cell whose method differs
                    // from the new procedure gets an explanatory footnote, and a matching cell has
                    // its footnote cleared.
                    String procedure = this.getColumnEvalMethod();
                    if (procedure.equals(cell.getEvalMethod())) {
                        cell.setFootnote(null);
                    } else {
                        cell.setFootnote(m_tableDataModel.getOrMakeFootnote(
                                "[Regression equation] is calculated using [" + cell.getEvalMethod() + "]"));
                    }
                }
            }
        }

        xpath = info.buildXPath();

        // Set values from QSAR settings dialog (if any)
        QSARSettings qsarSettings = (QSARSettings) info.getAdditionalObjects().get("qsarSettings");
        // The settings are optional. Without them, the water model flag, preconditioning flag and
        // parent index keep their current values.
        if (qsarSettings != null) {
            setWaterModel(qsarSettings.isInWater());
            setPreviouslyPreconditioned(qsarSettings.isPreviouslyPreconditioned());
            setParentModelIndex(qsarSettings.getMoleculeColumnModelIndex());
        }
    }

    private String getColumnEvalMethod() {
        return m_procedureID;

    }

    @Override
    public boolean dependsOn(Column column) {
        // A column with no dependents depends on nothing.
        if (m_dependents != null) {
            return (m_dependents.contains(column));
        } else {
            return false;
        }
    }

    
    
}
