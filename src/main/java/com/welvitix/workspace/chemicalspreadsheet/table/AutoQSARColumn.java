/*
 * Builds and applies automatic QSAR regression models inside a spreadsheet column. evaluate trims
 * and checks the selected rows, fills hundreds of descriptor columns from the parent column's
 * DescriptorCache (or random columns for a control run), drops descriptors without usable
 * variance, and then dispatches on m_procedureID to an exhaustive, multithreaded, ERM or genetic
 * search for the best linear equation over m_dependents, where element 0 is the measured data
 * column and the rest are descriptors. The searches share the worstLowestError threshold, one
 * RegressionCalculator per worker index and the progress monitor, whose event-thread callbacks
 * copy the monitor's cancel state into m_eval so worker loops can stop. Results go through
 * makeNewTabs and setQSAREquation, while copy, makeEmptyCopy, toElement and the element
 * constructor carry the same fields between data models and save files.
 */
package com.welvitix.workspace.chemicalspreadsheet.table;
import com.welvitix.PrintfFormat;
import com.welvitix.ProgressListener;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.Util;
import com.welvitix.workspace.chemicalspreadsheet.PLNote;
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
import com.welvitix.KnownProcedures;
import com.welvitix.ResourceManager;
import com.welvitix.workspace.chemicalspreadsheet.workbook.Footnote;
import java.util.Iterator;
import com.commonplatform.framework.ui.AWTExceptionHandler;
import com.welvitix.CACheFileType;
import com.welvitix.dialog.MessageDialog;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.chemicalspreadsheet.QSAREvalEngine;
import java.io.IOException;
import java.util.LinkedList;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import com.welvitix.chemicalsample.ChemicalSample;
import java.util.ListIterator;
import com.welvitix.chemicalsample.Cmu;
import java.lang.reflect.InvocationTargetException;
import java.text.NumberFormat;
import javax.swing.SwingUtilities;
import com.welvitix.workspace.chemicalspreadsheet.GeneticRegressionCalculator;
import com.welvitix.workspace.chemicalspreadsheet.QSARPopulation;
import com.welvitix.workspace.chemicalspreadsheet.workbook.PLWorksheet;
import com.welvitix.workspace.chemicalspreadsheet.ProjectLeader;
import com.welvitix.workspace.chemicalspreadsheet.ScatterPlot;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;
import java.awt.Component;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;
import com.welvitix.chemicalsample.DataType;
import com.welvitix.chemicalsample.ChemicalSampleReference;
import java.io.FileWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import javax.swing.table.TableColumn;
import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;


/**
 * Coefficient arrays follow one layout throughout this class: for n dependents, the coefficient of
 * dependent k (k of 1 or more) sits at index k-1 and the intercept at index n-1, so a complete
 * vector has n slots. Example: with dependents [data, A, B, C] and an equation that uses only B,
 * the vector is [0, b, 0, c0]. Every search spreads its small working coefficient array into this
 * layout before handing it to BestQSARs.
 */
public class AutoQSARColumn extends QSARColumn implements ProgressListener {

    private static final long serialVersionUID = 1649067962741913013L;

    // Logger
    private static Logger m_log = LogManager.getLogger(AutoQSARColumn.class);
    
    private static final boolean EXPLORING_PROBE_SCALE_FACTORS = false;

    private static final double ERM_PROGRESS_START = 80d;

    /**
     * Search strategy given to calculateRegressionEquation(int, int, int, Method): GENETIC runs
     * calculateGeneticRegressionEquation, ERM runs the overridden calculateERMRegressionEquation,
     * which calls the superclass routine and then builds the result tabs.
     */
    private enum Method {
        GENETIC, ERM
    };

    /**
     * Progress bands for the descriptor phase, in percent of the monitor: a step covers base up to
     * base + thickness. Sample validation uses 0 to 5, descriptor calculation 5 to 70, and the
     * five transform steps share 70 to 80 in blocks of two. The regression searches then report on
     * the 50 to 100 scale of updateProgressMonitor(long, long), and calcProgressed on 80 to 100.
     */
    private enum ProgressStep {
        SAMPLE_VALIDATION(0, 5),
        AUTO_CALCULATE(5, 65),
        AUTO_MW_SCALING(70, 2),
        AUTO_DESCRIPTOR_SQUARE(72, 2),
        AUTO_LOG_SCALING(74, 2),
        AUTO_DESCRIPTOR_INVERSE(76, 2),
        AUTO_DESCRIPTOR_SQRT(78, 2);

        /**
         * Stores the band start and width. updateProgressMonitor(ProgressStep, fraction, note)
         * turns a fraction f into floor(base + thickness * f); for example AUTO_CALCULATE at f =
         * 0.5 gives floor(5 + 32.5) = 37, and a transform step called with f = 1.0, such as
         * AUTO_MW_SCALING, reports the end of its band, 72.
         */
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
   
	/**
	 * Category ids kept in m_categoryID. evaluate and the descriptor code test them partly by
	 * substring ("quick", "random", "complete", all after lower-casing) and partly by exact match
	 * ("quickQSAR", "randomQSAR"), so an id containing one of those words takes on the
	 * substring-based behaviour even when the exact checks do not match it.
	 */
	public static final String QUICK_QSAR = "quickQSAR";
	
	public static final String QUICK_QUANTUM_QSAR = "quickQuantumQSAR";
	
	public static final String COMPLETE_QSAR = "completeQSAR";
	
	public static final String COMPLETE_QUANTUM_QSAR = "completeQuantumQSAR";
	
	public static final String RANDOM_QSAR = "randomQSAR";

    // Single regression
    public static final String BEST_REGRESSION = "Best-QSAR";
    /**
     * Procedure ids kept in m_procedureID and compared literally in evaluate. BEST_REGRESSION is
     * first turned into one of the sized Best variants according to the number of training rows,
     * and the sized variants then each pick their own exhaustive or combined search routine.
     */
    public static final String BEST_SINGLE_REGRESSION = "Best-Single-QSAR";
    public static final String BEST_DOUBLE_REGRESSION = "Best-Double-QSAR";
    public static final String BEST_TRIPLE_REGRESSION = "Best-Triple-QSAR";
    public static final String BEST_QUADRUPLE_REGRESSION = "Best-Quadruple-QSAR";

    /**
     * The first three are combined searches: a preliminary search picks the best lower-order
     * equations (triples for Single-Plus-Triple and Triple-Plus-Triple, pairs for
     * Double-Plus-Triple), and each pick is then extended by three more descriptors.
     * Best-Quintuple is a plain exhaustive search over all five-descriptor combinations.
     */
    public static final String BEST_SINGLE_PLUS_TRIPLE_REGRESSION = "Best-Single-Plus-Triple-QSAR";
    public static final String BEST_DOUBLE_PLUS_TRIPLE_REGRESSION = "Best-Double-Plus-Triple-QSAR";
    public static final String BEST_TRIPLE_PLUS_TRIPLE_REGRESSION = "Best-Triple-Plus-Triple-QSAR";
    public static final String BEST_QUINTUPLE_REGRESSION = "Best-Quintuple-QSAR";

    /**
     * ERM procedures: the ordinal in the name is the number of descriptors. evaluate passes that
     * count together with a minimum row count and a recommended row count to
     * calculateRegressionEquation(int, int, int, Method), which shows warning or error dialogs
     * accordingly.
     */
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

    /**
     * Genetic-algorithm procedures for four to sixteen descriptors, dispatched exactly like the
     * ERM ones but with Method.GENETIC, so the same row-count checks apply before the genetic
     * search starts.
     */
    public static final String GENETIC_QUADRUPLE_REGRESSION = "Genetic-Quadruple-QSAR";
    public static final String GENETIC_QUINTUPLE_REGRESSION = "Genetic-Quintuple-QSAR";
    public static final String GENETIC_HEXTUPLE_REGRESSION = "Genetic-Hextuple-QSAR";
    public static final String GENETIC_HEPTUPLE_REGRESSION = "Genetic-Heptuple-QSAR";
    public static final String GENETIC_OCTTUPLE_REGRESSION = "Genetic-Octtuple-QSAR";
    public static final String GENETIC_9TUPLE_REGRESSION = "Genetic-9tuple-QSAR";
    public static final String GENETIC_10TUPLE_REGRESSION = "Genetic-10tuple-QSAR";
    public static final String GENETIC_11TUPLE_REGRESSION = "Genetic-11tuple-QSAR";
    public static final String GENETIC_12TUPLE_REGRESSION = "Genetic-12tuple-QSAR";
    public static final String GENETIC_13TUPLE_REGRESSION = "Genetic-13tuple-QSAR";
    public static final String GENETIC_14TUPLE_REGRESSION = "Genetic-14tuple-QSAR";
    public static final String GENETIC_15TUPLE_REGRESSION = "Genetic-15tuple-QSAR";
    public static final String GENETIC_16TUPLE_REGRESSION = "Genetic-16tuple-QSAR";

    /**
     * Plain multiple linear regression over all screened descriptors at once, solved by
     * calculateRegressionEquation(ArrayList, double[], int) on rows valid in every dependent.
     */
    public static final String MULTIPLE_REGRESSION = "Multiple-Linear";
    public static final String WATER_MODEL = "water model";

    // Current AutoQSARColumn version
    private static final int VERSION = 3;

    /**
     * Model indexes of dependent columns. setDataModel resolves them into m_dependents once a data
     * model exists and then clears this list, so a later call keeps the resolved columns.
     */
    protected ArrayList m_dependentIds;
    /**
     * Reference to this column that expandIntoNewWorksheet copies when it builds the column for
     * the new worksheet.
     */
    private AutoQSARColumn m_thisColumn = this;
    /**
     * True when a quantum QSAR should reuse electronic structures that already exist; evaluate
     * then asks the user to confirm before anything is computed, and the flag is saved as
     * useExistingElectronicStructure.
     */
    private boolean m_previouslyPreconditioned = false;
    private String m_procedureName;
    private String m_propertyName;

    /**
     * Selects the solvent model: when set, quantum runs add the dielectric energy descriptor, and
     * getDescription reports the model as in water rather than in vacuum.
     */
    private boolean m_waterModel = false;

    /**
     * Set by evaluate when the procedure was Best-QSAR. The search methods then call
     * addBestColumnsThrough so that columns for the best lower-order equations are added next to
     * this one as well.
     */
    private boolean m_bestTotalRegression = false;

    /**
     * Time of the last progress update in milliseconds. Every progress method refreshes it, and
     * the throttled updates only fire when more than a second has passed since it was set.
     */
    private long m_previousProgressTime = 0;

    /**
     * Worker-thread count for the parallel searches, read from preferences when each column is
     * created. It also sizes regressionCalculators, so every worker index from 0 to
     * numberOfQSARThreads - 1 has its own calculator slot.
     */
    private int numberOfQSARThreads = WELVITIXPreferences.getMaximumNumberOfConcurrentComputeThreads();
    /**
     * This one is static, so it is read once at class load. The per-instance thread count above
     * is read again for each new column and sizes regressionCalculators.
     */
    private static final int numRegressionCalculators = WELVITIXPreferences.getMaximumNumberOfConcurrentComputeThreads();
    /**
     * One RegressionCalculator per worker index, created lazily on first use. Each search thread
     * passes its own iProcessor, so no two concurrent solves share one calculator object.
     */
    private RegressionCalculator[] regressionCalculators = new RegressionCalculator[numberOfQSARThreads];
    /**
     * Lock held by worker threads while they publish a new value of the shared worstLowestError
     * threshold.
     */
    private Object synchroLock = new Object();

    /**
     * Base constructor: sets the QSAR type and colours cells by value in green. The public
     * model-based constructor and both copy methods start from it; the save-file constructor calls
     * the superclass directly.
     */
    private AutoQSARColumn(DataModel model, int index, boolean addSelectionCheckbox) {
        super(model, index, addSelectionCheckbox);
        setType("QSAR");
        m_thisColumn = this;
        setColorOption(COLOR_BY_VALUE);
        setByValueColor(Color.GREEN);
    }

    /**
     * Creates a QSAR column over the given dependents, data column first. Missing category id and
     * name default to the quick QSAR ones. All fitted arrays start null, so isEquationDefined
     * reports false and the first evaluate builds a model rather than re-applying one.
     */
    public AutoQSARColumn(DataModel model, int modelIndex, ArrayList dependents,
                          String categoryID, String categoryName, String propertyName, String procedureID,
                          String procedureName, PropertyColumn testDataColumn, boolean addSelectionCheckbox) {
        this(model, modelIndex, addSelectionCheckbox);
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

        // The parent sample index is taken from the first dependent, the data column, and forced
        // to 0 when that column has none, so the new column is still shown.
        if (dependents != null) {
            Column parentColumn = (Column) dependents.get(0);
            if (parentColumn != null) {
                setParentModelIndex(parentColumn.m_parentModelIndex);
                if (m_parentModelIndex < 0) {
                    // if the dependent's parent index is bogus (-1), set ours
                    // to 0 so we will show.
                    setParentModelIndex(0);
                }
            }
        }
        // Clears any evaluation state from the superclass and starts with an empty quality record;
        // alignment code 2 and four decimals become the default cell format.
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
        // Rebuilds a saved column. Each numeric list (coefficients, descriptor minima and maxima,
        // partial Fs) becomes an array sized by its child count, and a child without a value
        // attribute becomes NaN, which for coefficients makes isEquationDefined false.
        super(modelIndex, addSelectionCheckbox);

        // Test data column
        m_testDataColumn = null;
        // The test data column is recreated first from its nested column element through
        // ColumnFactory.
        Element testDataColumn = elementArg.element("testDataColumn");
        if (testDataColumn != null) {
            Column column = ColumnFactory.createColumn(testDataColumn.element("column"),
                    prevProjectFolder, projectFolder, addSelectionCheckbox);
            m_testDataColumn = (PropertyColumn) column;
        }

        // Dependents are recreated as separate column objects in saved order, so index 0 is again
        // the data column. A dependentColumn element without a nested column is skipped, which
        // moves every later dependent one place forward.
        m_dependents = new ArrayList();
        Element deps = elementArg.element("dependents");
        if (deps != null) {
            List dependentList = deps.elements("dependentColumn");
            for (int i = 0; i < dependentList.size(); ++i) {
                Element columnElement = (Element) dependentList.get(i);
                Element columnElem = columnElement.element("column");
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
            // Example: three coef children with the middle one bare yield [c0, NaN, c2]; values go
            // through Util.parseDouble.
            m_coefficients = new double[coefList.size()];
            for (int i = 0; i < coefList.size(); ++i) {
                Element ele = (Element) coefList.get(i);
                if (ele != null) {
                    String value = ele.attributeValue("value");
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
        // Minimum and maximum of each descriptor, saved parallel to the dependents; slot 0 belongs
        // to the data column.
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
            // Unlike the other lists, partial Fs stay null when the element exists but has no
            // children; the others become zero-length arrays in that case.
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

        // Missing attributes become null here; a missing procedure name falls back to the
        // procedure id just below.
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

        // An evalClass element names an external evaluation engine; evaluate then hands the whole
        // model to that engine instead of running its own searches.
        if (!StringUtils.isEmpty(elementArg.elementText("evalClass"))) {
            setEvalClass(elementArg.elementText("evalClass"));
        }

        m_methodUsedToDetermineBestQSARs = elementArg
                .attributeValue("methodUsedToDetermineBestQSARs");

        // Training rows are saved as row indexes. A row element without a value leaves 0 in its
        // slot, and a non-numeric value throws NumberFormatException out of the constructor.
        Element rowsUsed = elementArg.element("rowsUsedToDevelopQSARModel");
        if (rowsUsed != null) {
            List rows = rowsUsed.elements("row");
            int n = rows.size();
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
        // The fixed seed is stored as a Long and written back only when present.
        if (fixedSeedString != null) {
            m_fixedSeed = Long.valueOf(fixedSeedString);
        }
        // Water model
        String waterModelString = elementArg.attributeValue("waterModel");
        if (waterModelString != null) {
            m_waterModel = Boolean.valueOf(waterModelString);
        }

        // Already preconditioned?
        String useExistingString = elementArg
                .attributeValue("useExistingElectronicStructure");
        // Attribute written by toElement for m_previouslyPreconditioned.
        if (useExistingString != null) {
            m_previouslyPreconditioned = Boolean.valueOf(useExistingString);
        }

        // Model number
        String modelNumberString = elementArg.attributeValue("modelNumber");
        // Model number used in header labels and in the name of the descriptor CSV file.
        if (modelNumberString != null) {
            m_modelNumber = Integer.parseInt(modelNumberString);
        }

        // Parse statistics
        setChemicalSampleSpaceFromElement(elementArg);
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
        // Called once the table model exists: passes it to the test column, turns saved dependent
        // ids into columns of this model, pushes the model into every dependent, and makes sure a
        // quality record exists. Dependents must be resolved before their own setDataModel calls,
        // which is why the id step comes first.
        m_tableDataModel = model;
        if (m_testDataColumn != null) {
            m_testDataColumn.setDataModel(model);
        }
        // Restructure dependents
        if (m_dependentIds != null && m_dependentIds.size() > 0) {
            // The list is rebuilt from scratch in id order, so dependent 0 is the column whose id
            // was stored first.
            m_dependents = new ArrayList();
            for (int i = 0; i < m_dependentIds.size(); ++i) {
                Integer id = (Integer) m_dependentIds.get(i);
                Column column = m_tableDataModel.getColumnByModelIndex(id);
                m_dependents.add(column);
            }
            // Clearing the ids means a second call skips resolution and keeps the columns found
            // now.
            m_dependentIds.clear();
        }
        if (m_dependents != null && m_dependents.size() > 0) {
            for (int i = 0; i < m_dependents.size(); ++i) {
                Column column = m_dependents.get(i);
                column.setDataModel(model);
            }
        }
        // A column read without a quality element still gets an empty record here.
        if (m_regressionQuality == null) {
            m_regressionQuality = new RegressionQuality();
        }
    }

    @Override
    public void setParentColumnId(Column parent) {
        // A null parent stores -1 as the parent model index.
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
        return buildExpression(m_dependents, m_coefficients);
    }

    /**
     * Formatter for labels with one decimal place.
     */
    PrintfFormat label1Format = new PrintfFormat("%.1lf");

    /**
     * True only when coefficients exist and none of the first m_dependents.size() entries is NaN.
     * evaluate uses it to choose between re-applying the equation and building a new model. After
     * reset() the array is empty, so the answer is false and the next evaluate rebuilds.
     */
    private boolean isEquationDefined() {
        if (m_coefficients == null || m_coefficients.length == 0) {
            return false;
        }
        // Only the slots paired with dependents are checked; for a full vector of n slots the last
        // one, the intercept, is not inspected.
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

        // The old procedure id is captured before the descriptor overwrites it, so cells without
        // an eval method can be stamped with it below.
        String oldEvalMethod = getColumnEvalMethod();
        // New dependents and identity come from the descriptor; every fitted array is dropped
        // because it no longer matches these columns.
        m_dependents = info.getDependents();
        m_coefficients = null;
        m_descriptorMin = null;
        m_descriptorMax = null;
        m_partialFs = null;

        m_procedureID = info.getProcedure().getId();
        m_procedureName = info.getProcedure().getName();
        m_propertyName = info.getProperty().getName();

        m_dataTransformedBy = StringUtils.EMPTY;

        m_regressionQuality = new RegressionQuality();
        // Clearing the user heading lets getHeading rebuild it from the new property and
        // procedure.
        setUserDefinedHeading(null);

        // Formatting
        getDefaultFormattingAttrs().setAlignment(2);
        getDefaultFormattingAttrs().setDigitsAfterDecimal(4);
        // The header footnote belongs to the old equation and is removed.
        headerCell.setFootnote(null);

        // If the expression changed, then set footnotes for each cell
        if ((xpath == null) || (!xpath.equals(info.buildXPath()))) {
            // Iterate through each of the cells and set footnotes. Cells evaluated with
            // the column's own method get their footnote removed

            for (int i = 0; i < m_cells.size(); ++i) {
                // Runs only when the descriptor's XPath differs from the stored one. A cell
                // evaluated with the new procedure loses its footnote; any other cell gets a
                // footnote naming the procedure that produced its value.
                Cell cell = m_cells.getCellAt(i);
                if (cell != null) {
                    // Cells without an eval method are attributed to the previous procedure before
                    // the comparison.
                    if (cell.getEvalMethod() == null) {
                        cell.setEvalMethod(oldEvalMethod);
                    }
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

        // The new XPath is stored after the comparison, so the next update compares against this
        // one.
        xpath = info.buildXPath();

        // Set values from QSAR settings dialog (if any)
        QSARSettings qsarSettings = (QSARSettings) info.getAdditionalObjects().get("qsarSettings");
        // Dialog settings, when present, override the water model, the preconditioning flag and
        // the parent sample column.
        if (qsarSettings != null) {
            setWaterModel(qsarSettings.isInWater());
            setPreviouslyPreconditioned(qsarSettings.isPreviouslyPreconditioned());
            setParentModelIndex(qsarSettings.getMoleculeColumnModelIndex());
        }
    }

    /**
     * The procedure id doubles as the evaluation method name that updateInfo compares with each
     * cell's eval method.
     */
    private String getColumnEvalMethod() {
        return m_procedureID;

    }

    /**
     * Only columns in m_dependents count as inputs; with no dependents list the answer is false.
     */
    @Override
    public boolean dependsOn(Column column) {
        if (m_dependents != null) {
            return (m_dependents.contains(column));
        } else {
            return false;
        }
    }


	/**
	 * Builds a full copy in dataModel, or in this column's own model when dataModel is null. With
	 * coefficients, only dependents at positions whose coefficient is nonzero are copied; without
	 * them every non-null dependent is copied. Numeric arrays are copied element by element, so
	 * the copy never shares them with this column.
	 */
	@Override
	public Column copy(DataModel dataModel, boolean assignNewModelIndex) {
		if (dataModel == null) {
			dataModel = m_tableDataModel;
		} else {
			// A different target model is first sized to this model's row count so the copied
			// cells fit.
			dataModel.setRowCount(m_tableDataModel.getRowCount());
		}
		// With assignNewModelIndex false the copy keeps this column's model index.
		int newModelIndex = assignNewModelIndex ? dataModel.getNextModelIndex() : getModelIndex();
		AutoQSARColumn copy = new AutoQSARColumn(dataModel, newModelIndex, addSelectionCheckbox);
		copy.m_categoryID = m_categoryID;
		copy.m_categoryName = m_categoryName;
		copy.m_propertyName = m_propertyName;
		copy.m_procedureID = m_procedureID;
		copy.m_procedureName = m_procedureName;
		copy.m_dataTransformedBy = m_dataTransformedBy;
		// A footnote belongs to one data model, so for another model it is looked up or created
		// there from its text.
		if (copy.headerCell != null) { // make a new footnote in the right model
			Footnote f = headerCell.getFootnote();
			if (f != null) {
				if (dataModel != m_tableDataModel) { // need to get a new footnote
					String text = f.getText();
					f = dataModel.getOrMakeFootnote(text);
				}
				copy.headerCell.setFootnote(f);
			}
		}
		if (m_dependents != null) {
			if (m_coefficients != null) {
				copy.m_dependents = new ArrayList();
				copy.m_coefficients = new double[m_coefficients.length];
				// The loop runs over the shorter of the two lists; for example 4 dependents and 5
				// coefficients visit positions 0 to 3.
				int n = Math.min(m_coefficients.length, m_dependents.size());
				for (int row = 0; row < n; ++row) {
					double coeff = m_coefficients[row];
					if (coeff != 0) {
						Column oldDependent = m_dependents.get(row);
						if (oldDependent != null) {
							Column newDependent = oldDependent.copy(dataModel);
							copy.m_dependents.add(newDependent);
							copy.m_coefficients[row] = coeff;
						}
					}
				}
			} else {
				copy.m_dependents = new ArrayList(m_dependents.size());
				int n = m_dependents.size();
				for (int row = 0; row < n; ++row) {
					Column oldDependent = m_dependents.get(row);
					if (oldDependent != null) {
						Column newDependent = oldDependent.copy(dataModel);
						copy.m_dependents.add(newDependent);
					}
				}
			}
			// Ranges are copied only when both minimum and maximum arrays exist.
			if (m_descriptorMin != null && m_descriptorMax != null) {
				copy.m_descriptorMin = new double[m_descriptorMin.length];
				copy.m_descriptorMax = new double[m_descriptorMax.length];
				int n = m_descriptorMin.length;
				for (int row = 0; row < n; ++row) {
					copy.m_descriptorMin[row] = m_descriptorMin[row];
					copy.m_descriptorMax[row] = m_descriptorMax[row];
				}
			}
			if (m_partialFs != null) {
				copy.m_partialFs = new double[m_partialFs.length];
				int n = m_partialFs.length;
				for (int row = 0; row < n; ++row) {
					copy.m_partialFs[row] = m_partialFs[row];
				}
			}
		}
		// Training rows and the selection are copied as new arrays with System.arraycopy.
		if (m_rowsUsedToDevelopQSARModel != null) {
			copy.m_rowsUsedToDevelopQSARModel = new int[m_rowsUsedToDevelopQSARModel.length];
			System.arraycopy(m_rowsUsedToDevelopQSARModel, 0, copy.m_rowsUsedToDevelopQSARModel, 0,
					m_rowsUsedToDevelopQSARModel.length);
		}
		if (m_selectedRows != null) {
			copy.m_selectedRows = new int[m_selectedRows.length];
			System.arraycopy(m_selectedRows, 0, copy.m_selectedRows, 0, m_selectedRows.length);
		}
		// The id list is cloned shallowly; it holds Integer model indexes.
		if (m_dependentIds != null) {
			copy.m_dependentIds = (ArrayList) m_dependentIds.clone();
		}
		if (m_regressionQuality != null) {
			copy.m_regressionQuality = m_regressionQuality.copy();
		}
		// A missing default format is created on this column first, so the copy always receives
		// its own copy of a format.
		if (m_defaultFormat == null) {
			m_defaultFormat = getDefaultFormattingAttrs();
		}
		copy.setDefaultFormattingAttrs(m_defaultFormat.copy());
		copy.m_fixedSeed = m_fixedSeed;
		copy.m_waterModel = m_waterModel;
		copy.m_previouslyPreconditioned = m_previouslyPreconditioned;
		// The test data column is copied into the target model as well.
		if (m_testDataColumn != null) {
			copy.m_testDataColumn = (PropertyColumn) m_testDataColumn.copy(dataModel);
			// the original test data column is given the copy's parent model index
			m_testDataColumn.setParentModelIndex(copy.m_parentModelIndex);
		}
		if (m_chemicalSampleSpace != null) {
			copy.m_chemicalSampleSpace = m_chemicalSampleSpace.copy();
		}
		copy.m_methodUsedToDetermineBestQSARs = m_methodUsedToDetermineBestQSARs;
		copy.m_bestTotalRegression = m_bestTotalRegression;
		copy.m_modelNumber = m_modelNumber;

		return populate(copy);
	}

	/**
	 * Make a copy of me with empty copies of the dependent columns
	 * 
	 * @param dataModel
	 *            the data model to use, or null for this column's own
	 * @param assignNewModelIndex
	 *            whether the copy gets a new model index
	 * 
	 * @return a copy of myself
	 */
	@Override
	public Column makeEmptyCopy(DataModel dataModel, boolean assignNewModelIndex) {
		// Same as copy, but dependents become empty copies through makeEmptyCopy, so structure and
		// fitted numbers carry over without cell values. Training rows, the selection, the search
		// description, the best-total flag and the model number are not carried over here.
		if (dataModel == null) {
			dataModel = m_tableDataModel;
		} else {
			dataModel.setRowCount(m_tableDataModel.getRowCount());
		}
		int newModelIndex = assignNewModelIndex ? dataModel.getNextModelIndex() : getModelIndex();
		AutoQSARColumn copy = new AutoQSARColumn(dataModel, newModelIndex, addSelectionCheckbox);
		copy.m_categoryID = m_categoryID;
		copy.m_categoryName = m_categoryName;
		copy.m_propertyName = m_propertyName;
		copy.m_procedureID = m_procedureID;
		copy.m_procedureName = m_procedureName;
		copy.m_dataTransformedBy = m_dataTransformedBy;
		if (copy.headerCell != null) // make a new footnote in the right model
		{
			Footnote f = headerCell.getFootnote();
			if (f != null) {
				if (dataModel != m_tableDataModel) { // need to get a new footnote
					String text = f.getText();
					f = dataModel.getOrMakeFootnote(text);
				}
				copy.headerCell.setFootnote(f);
			}
		}
		if (m_dependents != null) {
			// When coefficients exist the loop runs over every coefficient and skips those that
			// are exactly 0.
			if (m_coefficients != null) {
				copy.m_dependents = new ArrayList();
				copy.m_coefficients = new double[m_coefficients.length];
				int n = m_coefficients.length;
				for (int row = 0; row < n; ++row) {
					double coeff = m_coefficients[row];
					if (coeff != 0) {
						Column newDependent = m_dependents.get(row);
						copy.m_dependents.add(newDependent.makeEmptyCopy(dataModel));
						copy.m_coefficients[row] = coeff;
					}
				}
			} else {
				copy.m_dependents = new ArrayList(m_dependents.size());
				int n = m_dependents.size();
				for (int row = 0; row < n; ++row) {
					Column newDependent = m_dependents.get(row);
					copy.m_dependents.add(newDependent.makeEmptyCopy(dataModel));
				}
			}
			if (m_descriptorMin != null && m_descriptorMax != null) {
				copy.m_descriptorMin = new double[m_descriptorMin.length];
				copy.m_descriptorMax = new double[m_descriptorMax.length];
				int n = m_descriptorMin.length;
				for (int row = 0; row < n; ++row) {
					copy.m_descriptorMin[row] = m_descriptorMin[row];
					copy.m_descriptorMax[row] = m_descriptorMax[row];
				}
			}
			if (m_partialFs != null) {
				copy.m_partialFs = new double[m_partialFs.length];
				int n = m_partialFs.length;
				for (int row = 0; row < n; ++row) {
					copy.m_partialFs[row] = m_partialFs[row];
				}
			}
		}
		if (m_dependentIds != null) {
			copy.m_dependentIds = (ArrayList) m_dependentIds.clone();
		}
		if (m_regressionQuality != null) {
			copy.m_regressionQuality = m_regressionQuality.copy();
		}
		if (m_defaultFormat == null) {
			m_defaultFormat = getDefaultFormattingAttrs();
		}
		copy.setDefaultFormattingAttrs(m_defaultFormat.copy());
		copy.m_fixedSeed = m_fixedSeed;
		copy.m_waterModel = m_waterModel;
		copy.m_previouslyPreconditioned = m_previouslyPreconditioned;
		if (m_testDataColumn != null) {
			copy.m_testDataColumn = (PropertyColumn) m_testDataColumn.copy(dataModel);
			// the original test data column is given the copy's parent model index
			m_testDataColumn.setParentModelIndex(copy.m_parentModelIndex);
		}
		if (m_chemicalSampleSpace != null) {
			copy.m_chemicalSampleSpace = m_chemicalSampleSpace.copy();
		}
		// populateEmptyCopy completes the copy, and its result is returned.
		return populateEmptyCopy(copy);
	}

	/**
	 * Sets the parent model index of this column and passes it on to the
	 * dependents after the first whose parent is not a part column.
	 * 
	 * @param parentModelIndex
	 *            The model index to give the parent of this class
	 */
	@Override
	public void setParentModelIndex(int parentModelIndex) {

		// After storing its own parent index, passes it to the descriptors.
		super.setParentModelIndex(parentModelIndex);
		if (m_dependents != null && m_dependents.size() > 0) {
			// Index 0 is skipped, so the data column keeps its own parent, and descriptors whose
			// parent is a PartColumn keep theirs as well.
			for (int i = 1; i < m_dependents.size(); i++) {
				Column c = m_dependents.get(i);
				Column dependentParent = c.getParentColumn();
				if (!(dependentParent instanceof PartColumn)) {
					c.setParentModelIndex(m_parentModelIndex);
				}
			}
		}
	}

	/**
	 * Create a new cell with the given value as its contents.
	 * 
	 * @param parent the parent cell for this new cell
	 * @param value  the value for the cell
	 * @return a new RegressionCell bound to this column
	 */
	@Override
	public Cell createNewCell(Cell parent, Object value) {

		// Only a Double becomes the cell's value; anything else, a String included, gives an empty
		// RegressionCell bound to this column.
		RegressionCell result;
		if (value != null && (value instanceof Double)) {
			result = new RegressionCell((Double) value, this);
		} else {
			result = new RegressionCell(null, this);
		}
		result.setColumn(this);
		return result;
	}

	
	/**
	 * Every row counts as evaluable here; rows are filtered in evaluate through
	 * trimSelectionForEvaluation instead.
	 */
	@Override
	public boolean canCellEvaluate(int selectedRow) {

		return true;
	}
	
	
	/**
	 * Builds a text description of this QSAR column: procedure, environment,
	 * test data column, equation, regression quality and column statistics.
	 * 
	 * @return the description text
	 */
	@Override
	public String getDescription() {
		// Lines are assembled from resource strings so the labels follow the user's locale; each
		// section ends with a newline.
		StringBuffer result = new StringBuffer();
		result.append(ResourceManager.getResource("PROPERTY")); //$NON-NLS-1$
		result.append(" "); //$NON-NLS-1$
		result.append(ResourceManager.getResource("QSAR")); //$NON-NLS-1$
		result.append("\n"); //$NON-NLS-1$
		result.append(ResourceManager.getResource("PROCEDURE")); //$NON-NLS-1$
		result.append(" "); //$NON-NLS-1$
		result.append(m_procedureID);
		result.append("\n"); //$NON-NLS-1$
		// Quantum categories also name the preconditioning procedure, taken from the parent's
		// property name when the parent is a PropertyColumn and from its plain name otherwise.
		if (KnownProcedures.isQuantumQSAR(m_categoryID)) {
			Column parentColumn = getParentColumn();
			String parentName = parentColumn instanceof PropertyColumn ? ((PropertyColumn) parentColumn).getPropertyName()
					: parentColumn.getName();
			result.append(ResourceManager.getResource("PRECONDITIONING_PROCEDURE")); //$NON-NLS-1$
			result.append(" "); //$NON-NLS-1$
			result.append(parentName);
			result.append("\n"); //$NON-NLS-1$
		}
		// Reports water or vacuum from m_waterModel.
		if (m_waterModel) {
			result.append(ResourceManager.getResource("QSAR_IN_WATER")); //$NON-NLS-1$
		} else {
			result.append(ResourceManager.getResource("QSAR_IN_VACUUM")); //$NON-NLS-1$
		}
		result.append("\n"); //$NON-NLS-1$
		if (m_testDataColumn != null) {
			result.append(ResourceManager.getResource("TEST_DATA_COLUMN")); //$NON-NLS-1$
			result.append(" "); //$NON-NLS-1$
			result.append(m_testDataColumn.getHeading(true));
			result.append("\n"); //$NON-NLS-1$
		}
		// buildExpression without arguments renders the current equation from m_dependents and
		// m_coefficients.
		result.append(ResourceManager.getResource("EQUATION")); //$NON-NLS-1$
		result.append(" "); //$NON-NLS-1$
		result.append(buildExpression());

		if (m_regressionQuality != null) {
			result.append(m_regressionQuality.getDescription());
		}

		// Statistics are refreshed first so the text reflects the current cell values.
		ColumnStatistics columnStatistics = refreshColumnStatistics();
		if (columnStatistics != null) {
			result.append(columnStatistics.getDescriptionText());
		}
		return result.toString();
	}

	/**
	 * Get the <code>ColumnStatistics</code> for this column. Create it first if
	 * necessary.
	 * 
	 * @return the ColumnStatistics instance for this column.
	 */
	public ColumnStatistics refreshColumnStatistics() {

		// Reuses the existing statistics object and re-initialises it from this column, creating
		// it only on the first call.
		if (columnStatistics == null) {
			columnStatistics = new ColumnStatistics(this);
		} else {
			columnStatistics.init(this);
		}
		return columnStatistics;
	}

	/**
	 * Writes everything the element constructor reads back: attributes for ids and flags, child
	 * lists for dependents, coefficients, ranges, partial Fs and training rows, plus cells, the
	 * test column, the sample space and the quality record. The list elements are written even
	 * when their arrays are null, so on reload coefficients and ranges come back as zero-length
	 * arrays, while partial Fs come back as null.
	 */
	@Override
	public Element toElement() {
		Element column = super.toElement();

		column.addAttribute("type", getType()); //$NON-NLS-1$
		// The version written is the literal 3, the same value as VERSION.
		column.addAttribute("version", String.valueOf(3)); //$NON-NLS-1$
		column.addAttribute("qsar", m_categoryID); //$NON-NLS-1$
		column.addAttribute("qsarName", m_categoryName); //$NON-NLS-1$
		column.addAttribute("propertyName", m_propertyName); //$NON-NLS-1$
		column.addAttribute("procedure", m_procedureID); //$NON-NLS-1$
		column.addAttribute("procedureName", m_procedureName); //$NON-NLS-1$
		column.addAttribute("dataTransformedBy", m_dataTransformedBy); //$NON-NLS-1$
		column.addAttribute("methodUsedToDetermineBestQSARs", m_methodUsedToDetermineBestQSARs); //$NON-NLS-1$

		// Each dependent is stored as a full nested column element, not as a reference.
		Element dependents = column.addElement("dependents"); //$NON-NLS-1$
		if (m_dependents != null) {
			for (Iterator dependentIterator = m_dependents.iterator(); dependentIterator.hasNext();) {
				Element col = dependents.addElement("dependentColumn"); //$NON-NLS-1$
				// A dependent that fails to serialise leaves an empty dependentColumn element,
				// which the reader skips.
				try {
					Column dep = (Column) dependentIterator.next();
					if (col != null && dep != null) {
						col.add(dep.toElement());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} // for
		}
		// Double.toString keeps NaN as the text NaN; it is parsed back through Util.parseDouble.
		Element coefficients = column.addElement("coefficients"); //$NON-NLS-1$
		if (m_coefficients != null) {
			for (int i = 0; i < m_coefficients.length; i++) {
				Element coef = coefficients.addElement("coef"); //$NON-NLS-1$
				coef.addAttribute("value", Double.toString(m_coefficients[i])); //$NON-NLS-1$
			}
		}
		Element descriptorMin = column.addElement("descriptorMin"); //$NON-NLS-1$
		if (m_descriptorMin != null) {
			for (int i = 0; i < m_descriptorMin.length; i++) {
				Element descrMin = descriptorMin.addElement("descriptMin"); //$NON-NLS-1$
				descrMin.addAttribute("value", Double.toString(m_descriptorMin[i])); //$NON-NLS-1$
			}

		}
		Element descriptorMax = column.addElement("descriptorMax"); //$NON-NLS-1$
		if (m_descriptorMax != null) {
			for (int i = 0; i < m_descriptorMax.length; i++) {
				Element descrMax = descriptorMax.addElement("descriptMax"); //$NON-NLS-1$
				descrMax.addAttribute("value", Double.toString(m_descriptorMax[i])); //$NON-NLS-1$
			}

		}
		Element partialFs = column.addElement("partialFs"); //$NON-NLS-1$
		if (m_partialFs != null) {
			for (int i = 0; i < m_partialFs.length; i++) {
				Element partialF = partialFs.addElement("partFs"); //$NON-NLS-1$
				partialF.addAttribute("value", Double.toString(m_partialFs[i])); //$NON-NLS-1$
			}

		}
		// Cell values of this column are written between the fitted arrays and the test column.
		column.add(cellsToElement());

		if (m_testDataColumn != null) {
			Element preconditioningColumn = column.addElement("testDataColumn"); //$NON-NLS-1$
			preconditioningColumn.add(m_testDataColumn.toElement());
		}

		// Prediction and error columns are saved only by model index, read back as
		// m_predictionColumnModelIndex and m_errorColumnModelIndex.
		if (m_cvPredictionColumn != null) {
			column.addAttribute("predictionColumnModelIndex", Integer.toString(m_cvPredictionColumn.getModelIndex())); //$NON-NLS-1$
		}
		if (m_errorColumn != null) {
			column.addAttribute("errorColumnModelIndex", Integer.toString(m_errorColumn.getModelIndex())); //$NON-NLS-1$
		}
		// Training rows are written in stored order, one row element each.
		Element rowsUsedToDevelopQSARModel = column.addElement("rowsUsedToDevelopQSARModel"); //$NON-NLS-1$
		if (m_rowsUsedToDevelopQSARModel != null) {
			for (int i = 0; i < m_rowsUsedToDevelopQSARModel.length; i++) {
				Element rsquared = rowsUsedToDevelopQSARModel.addElement("row"); //$NON-NLS-1$
				rsquared.addAttribute("value", Integer.toString(m_rowsUsedToDevelopQSARModel[i])); //$NON-NLS-1$
			}

		}
		// The seed attribute appears only when a seed is set; the reader leaves the field
		// untouched when it is absent.
		if (m_fixedSeed != null) {
			column.addAttribute("fixedSeed", Long.toString(m_fixedSeed.longValue())); //$NON-NLS-1$
		}
		// Booleans are written as true or false text and parsed with Boolean.valueOf on reload.
		column.addAttribute("waterModel", Boolean.toString(m_waterModel)); //$NON-NLS-1$
		column.addAttribute("useExistingElectronicStructure", Boolean.toString(m_previouslyPreconditioned));
		column.addAttribute("modelNumber", Integer.toString(m_modelNumber));
		// The sample space writes its own child element, read back by
		// setChemicalSampleSpaceFromElement.
		if (m_chemicalSampleSpace != null) {
			column.add(m_chemicalSampleSpace.toElement());
		}
		if (m_regressionQuality != null) {
			Element regressionQuality = column.addElement("regressionQuality");
			if (regressionQuality != null) {
				regressionQuality.add(m_regressionQuality.toElement());
			}
		}
		return column;
	}

	/**
	 * Reading from an element is not supported here.
	 * 
	 * @param e
	 *            The Column element
	 * 
	 * @return always null
	 */
	@Override
	public Column read(Element e) {
		// Reading through this method is not supported; the element constructor is used instead.
		return null;
	}

	/**
	 * Runs one evaluation. If the equation is defined and the header is not selected, or this is a
	 * regression column, it only re-applies the equation to the selected rows; otherwise it builds
	 * a new model by validating samples, computing and screening descriptors, recording ranges,
	 * running the search chosen by m_procedureID and writing the raw descriptors to a CSV file. It
	 * returns -1 when a check or the user stops it early, and 0 otherwise, even when the
	 * regression failed.
	 */
	@Override
	public int evaluate(int[] selectedRows, EvaluationProgressMonitor progMon, boolean silently) {	
		m_progMon = progMon;
		if (m_progMon != null) m_progMon.setIgnoreFractionalProgress(true);
		
		// Without dependents there is no data column, so nothing can be evaluated.
		if (m_dependents == null || m_dependents.size() < 1) {	
			return -1;
		}	
		
		// Regression columns trim their selection by the sample column, others by the data column.
		boolean isRegressionColumn = isRegressionColumn();
		
		// Model index 0 is taken as the master sample column; it trims regression selections and
		// receives the multi-molecule footnotes.
		Column masterSampleColumn = m_tableDataModel.getColumnByModelIndex(0);
		Column dataColumn = m_dependents.get(0);
		
		// Three row sets come from one selection: m_selectedRows keeps rows with a sample
		// (regression column) or a data value; m_selectedRowsForTest keeps rows with a test value;
		// selectedDataAndTestRows keeps rows with either, and descriptors are computed for that
		// set. Example: rows {1, 2, 3} with data at 1 and 2 and a test value at 3 give {1, 2}, {3}
		// and {1, 2, 3}.
		m_selectedRows = trimSelectionForEvaluation(selectedRows, (isRegressionColumn ? masterSampleColumn : null), 
				(!isRegressionColumn ? dataColumn : null), null);		
		// With no test column every argument is null, so this set is empty.
		m_selectedRowsForTest= trimSelectionForEvaluation(selectedRows, null, null, m_testDataColumn);
				
		// rows filtered by the data and test columns
		int[] selectedDataAndTestRows = trimSelectionForEvaluation(selectedRows, null, dataColumn, m_testDataColumn);
			
		selectedRows = null;
		
		// Every kept row needs a sample cell whose reference file exists; otherwise an information
		// dialog is shown and nothing is computed.
		if (!isSourceSamplesValid(m_selectedRows)) {
			String message = "At least one cell among selected does not have a source sample.";
			JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame().getActiveChildWindow(), message, "Source sample verification", JOptionPane.INFORMATION_MESSAGE);
			return -1;
		}
		
		// The data column is coloured by value in green, like this column.
		dataColumn.setColorOption(Column.COLOR_BY_VALUE);
		dataColumn.setByValueColor(Color.GREEN);
		
		// Selecting the header of a column that already has an equation asks whether to rebuild:
		// Cancel stops, No unselects the header so the branch below only re-applies the equation,
		// and Yes keeps the header selected so the model is rebuilt.
		if (isHeaderSelected() && isEquationDefined() && !isRegressionColumn) {	
			int result = JOptionPane.showOptionDialog(Workspace.getInstance().getMainFrame().getActiveChildWindow(),  ResourceManager.getResource("QSARHEADERSELECTED"), ResourceManager.getResource("QSARHEADERSELECTEDTITLE"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, null, null);
			if (result == JOptionPane.CANCEL_OPTION) return -1;
			if (result == JOptionPane.NO_OPTION) {
				headerCell.unselectHeader();
			}
		}				
		
		// Reusing existing electronic structures in a quantum run needs an explicit Yes; No stops
		// the evaluation.
		if (KnownProcedures.isQuantumQSAR(m_categoryID) && m_previouslyPreconditioned) {
			int result = JOptionPane.showOptionDialog(Workspace.getInstance().getMainFrame().getActiveChildWindow(),  ResourceManager.getResource("QSAR_ISPRECONDITIONED"), ResourceManager.getResource("QSAR_ISPRECONDITIONED_TITLE"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, null, null);
			if (result == JOptionPane.NO_OPTION) return -1;
		}	
		
		// Custom QSAR categories load the user's descriptor selection; a load failure is reported
		// and stops the evaluation. A null customDescriptors means every descriptor is used and
		// none is disabled.
		CustomDescriptors customDescriptors = null;
		if (KnownProcedures.isCustomQSAR(m_categoryID)) {
			customDescriptors = new CustomDescriptors();
			try {
				customDescriptors.load();
			} catch (IOException ioe) {
				JFrame parent = Workspace.getInstance().getMainFrame();
				new AWTExceptionHandler().handle(parent, ioe, ResourceManager.getString("CUST_DESCR_LOAD_ERR_PREFIX"));
				return -1;
			}
		}
						
		m_isEvaluating = true;
		m_eval.reset();		
		int regressionStatusCode=0;
		String autoCsvMessage = null;
		String autoCsvFailedMessage = null;	
		// The equation is re-applied without rebuilding when it exists and the header is not
		// selected, or always for regression columns.
		if ((!isHeaderSelected() && isEquationDefined()) || isRegressionColumn) {
			evaluateQSAR(m_selectedRows);
		} else {
			// The old model number is kept so that its CSV file can be deleted once the new one is
			// written.
			int previousModelNumber = m_modelNumber;   
			// Listeners hear of the rebuild before the model number and the quality records are
			// replaced.
			for (ColumnListener listener : m_listeners) {
				listener.qsarColumnAboutToBeReevaluated(this);
			}
			// A new model number is drawn before any computation, and both quality records are
			// cleared so a failed run shows no stale statistics.
			m_modelNumber = m_tableDataModel.getNextQSARModelNumber();
			m_regressionQuality = null;	
			m_testRegressionQuality=null;
			// With an external evaluation class, that engine computes the model from the current
			// dependents and coefficients; an exception sets status -1, which leads to reset()
			// below.
			if (this.evalClass != null) {
				QSAREvalEngine qsarEngine = (QSAREvalEngine) loadEvalEngine(this.evalClass);
				if (qsarEngine != null) {
					try{
						regressionStatusCode=0;
						qsarEngine.evaluateColumn(m_dependents, m_coefficients);
					}catch(Exception e){
						regressionStatusCode=-1;
						m_log.error(e);
					}
				}
			} else {
				// Defaults to Yes so that enough data skips the confirmation dialog.
				int yesOrNo = JOptionPane.YES_OPTION;
		        int validDataCount = dataColumn.countValidValuesInSelection(m_selectedRows);
		        // Fewer than five valid data values in the selection asks for confirmation;
		        // declining skips the model while the status stays 0.
		        if(validDataCount < 5)
		        	yesOrNo = JOptionPane.showConfirmDialog(null, ResourceManager.getResource("IS_REGRESSION_DATA_ADEQUATE"), 
		        		ResourceManager.getResource("IS_REGRESSION_DATA_ADEQUATE_TITLE"), JOptionPane.YES_NO_OPTION);
		        if(yesOrNo == JOptionPane.YES_OPTION) {
		        	// Training rows are the rows eligible in the data column. evenlySpaceData may
		        	// return a rescaled data column, which then replaces dependent 0.
		        	m_rowsUsedToDevelopQSARModel = setEligibleRows(dataColumn);
		        	Column scaledDataColumn = evenlySpaceData(dataColumn, m_rowsUsedToDevelopQSARModel);
		        	// The cluster check answers like a dialog: 0, the value of
		        	// JOptionPane.YES_OPTION, continues, and any other answer sets status -1 so
		        	// the column is reset.
		        	yesOrNo = isDataInSeparatedClusters(scaledDataColumn, m_selectedRows);
			        if(yesOrNo == 0) {
			        	if(!scaledDataColumn.equals(dataColumn))
			        		m_dependents.set(0,scaledDataColumn); 
				        	
			        	//special "good to go" check
			        	boolean samplesAccepted = validateSamples(selectedDataAndTestRows, masterSampleColumn);
			        	// Samples holding several molecules are footnoted and need the user's
			        	// consent; without it nothing more is computed.
			        	if (samplesAccepted) {							        	
				        	// The selected cells show a calculating marker while the model is
				        	// built.
				        	setSelectedCellValue(m_selectedRows, ResourceManager.getResource("CALCULATING"), 2);
				        	// Dependents no longer shown in the view are removed and old
				        	// coefficients dropped before new descriptors are appended.
				        	clearPreviousResults();   
				        	try {				        	
					        	// Category ids containing "random" get random descriptors as a
					        	// control run; all others compute real descriptors through the
					        	// parent column's DescriptorCache.
					        	boolean randomQSAR = StringUtils.contains(StringUtils.lowerCase(m_categoryID), "random");
					        	if (randomQSAR) {
					        		randomDescriptors(m_dependents, selectedDataAndTestRows);
					        	} else {
					        		autoDescriptors(m_dependents, selectedDataAndTestRows, customDescriptors);
					        		// Cache statistics are logged after a real-descriptor run
					        		// only.
					        		DescriptorCache descrCache = getParentColumn().getDescriptorCache();
					        		m_log.info("Cache stats: " + descrCache.toString());				        		
					        	}
				        	} catch (InterruptedException e) {
				        		// A stop during descriptor calculation closes the monitor and
				        		// returns -1; the cells keep the calculating marker, and reset()
				        		// is not called on this path.
				        		if (m_progMon != null) m_progMon.close();
				        		m_progMon = null;
				        		return -1;
				        	}							        	
				        	// The unscreened list is saved for the CSV export before
				        	// removeLowVarianceDescriptors shrinks m_dependents in place.
				        	LinkedList<Column> rawDescriptors = new LinkedList<Column>();
				        	rawDescriptors.addAll(m_dependents);				        							        	
							
							// The count before screening is only used for the log line that
							// follows.
							int descrCountBefore = m_dependents.size();
							removeLowVarianceDescriptors(m_dependents, customDescriptors);
							m_log.info(String.format("All descriptors: %d, screened descriptors: %d", descrCountBefore, m_dependents.size()));							
							
							// Fresh arrays sized to the screened list. Ranges are filled from each
							// descriptor's statistics, while slot 0, the data column, stays 0.
							m_coefficients = new double[m_dependents.size()];	
							m_descriptorMin = new double[m_dependents.size()];
							m_descriptorMax = new double[m_dependents.size()];			
							
							int n=m_dependents.size();
							for (int i=1;i<n;i++){				
								Column column = m_dependents.get(i);
								m_descriptorMin[i]=column.getColumnStatistics().getDataMin();
								m_descriptorMax[i]=column.getColumnStatistics().getDataMax();
							}	
			
							// The note tells the user that regression has started.
							if (m_progMon != null) m_progMon.setNote(ResourceManager.getResource("QSARREGRESSING"));
							
							// Exact ids here, unlike the substring tests in autoDescriptors; they
							// only affect the Best-QSAR choice below.
							boolean quickQSAR=m_categoryID.equals("quickQSAR");
							boolean randomQSAR=m_categoryID.equals("randomQSAR");
							
							// Best-QSAR picks a size from the training-row count: more than 19
							// rows gives Single-Plus-Triple (Quadruple for quick or random), more
							// than 14 Triple, more than 9 Double, more than 4 Single. With 12 rows
							// the id becomes Best-Double-QSAR; with 4 or fewer it stays Best-QSAR
							// and no branch below matches, so no regression runs.
							if(m_procedureID.equals("Best-QSAR")) {
								m_bestTotalRegression=true;
								if(m_rowsUsedToDevelopQSARModel.length>19) {
									if(!quickQSAR && !randomQSAR)
										m_procedureID="Best-Single-Plus-Triple-QSAR";
									else
										m_procedureID="Best-Quadruple-QSAR";
								} else if(m_rowsUsedToDevelopQSARModel.length>14) {
									m_procedureID="Best-Triple-QSAR";
								} else if(m_rowsUsedToDevelopQSARModel.length>9) {
									m_procedureID="Best-Double-QSAR";
								} else if(m_rowsUsedToDevelopQSARModel.length>4) {
									m_procedureID="Best-Single-QSAR";
								}
							}
							// Each branch checks the training-row count against a minimum (an
							// error dialog and no regression) and a recommended size (a warning,
							// then the regression). The minimum is the number of descriptors in
							// the equation, so for example Best-Triple needs more than 3 rows and
							// warns under 14.
							if(m_procedureID.equals("Multiple-Linear")) {
								// Multiple-Linear narrows the rows to those valid in every
								// dependent, needs more rows than dependents, and warns below five
								// rows per dependent.
								m_rowsUsedToDevelopQSARModel = setEligibleRows(dataColumn, m_dependents, m_rowsUsedToDevelopQSARModel);	
								if(m_rowsUsedToDevelopQSARModel.length>m_dependents.size()) {
									if(m_rowsUsedToDevelopQSARModel.length<5*m_dependents.size())JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), ResourceManager.getResource("MORE_DATA_RECO_FOR_REGRESSION"), ResourceManager.getResource("WARNING_TITLE_KEY"), JOptionPane.WARNING_MESSAGE);
									regressionStatusCode=calculateRegressionEquation(m_dependents, m_coefficients, 0);
								} else JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), ResourceManager.getResource("NOT_ENOUGH_DATA_FOR_REGRESSION"), ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);	
							} else if(m_procedureID.equals("Best-Single-QSAR")) {
								// Best-Single needs at least two training rows and warns under
								// four.
								if(m_rowsUsedToDevelopQSARModel.length>1) {
			 						if(m_rowsUsedToDevelopQSARModel.length<4) JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), ResourceManager.getResource("MORE_DATA_RECO_FOR_REGRESSION"), ResourceManager.getResource("WARNING_TITLE_KEY"), JOptionPane.WARNING_MESSAGE);
			 						
			 						regressionStatusCode=calculateBestSingleRegressionEquation(m_dependents);	
			 					} else JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), ResourceManager.getResource("NOT_ENOUGH_DATA_FOR_REGRESSION"), ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
							} else if(m_procedureID.equals("Best-Double-QSAR")) {
								if(m_rowsUsedToDevelopQSARModel.length>2) {
			 						if(m_rowsUsedToDevelopQSARModel.length<9) JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), ResourceManager.getResource("MORE_DATA_RECO_FOR_REGRESSION"), ResourceManager.getResource("WARNING_TITLE_KEY"), JOptionPane.WARNING_MESSAGE);
			 						
			 						regressionStatusCode=calculateBestDoubleRegressionEquation(m_dependents, customDescriptors);
			 					} else JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), ResourceManager.getResource("NOT_ENOUGH_DATA_FOR_REGRESSION"), ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
							} else if(m_procedureID.equals("Best-Triple-QSAR")) {
								if(m_rowsUsedToDevelopQSARModel.length>3) {
			 						if(m_rowsUsedToDevelopQSARModel.length<14) JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), ResourceManager.getResource("MORE_DATA_RECO_FOR_REGRESSION"), ResourceManager.getResource("WARNING_TITLE_KEY"), JOptionPane.WARNING_MESSAGE);
			 						
			 						regressionStatusCode=calculateBestTripleRegressionEquation(m_dependents, customDescriptors);	
			 					} else JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), ResourceManager.getResource("NOT_ENOUGH_DATA_FOR_REGRESSION"), ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
							} else if(m_procedureID.equals("Best-Quadruple-QSAR")) {
								if(m_rowsUsedToDevelopQSARModel.length>4) {
			 						if(m_rowsUsedToDevelopQSARModel.length<19) JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), ResourceManager.getResource("MORE_DATA_RECO_FOR_REGRESSION"), ResourceManager.getResource("WARNING_TITLE_KEY"), JOptionPane.WARNING_MESSAGE);
			 						
			 						regressionStatusCode=calculateBestQuadrupleRegressionEquation(m_dependents, customDescriptors);
			 					} else JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), ResourceManager.getResource("NOT_ENOUGH_DATA_FOR_REGRESSION"), ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
							} else if(m_procedureID.equals("Best-Single-Plus-Triple-QSAR")) {
								if(m_rowsUsedToDevelopQSARModel.length>4) {
			 						if(m_rowsUsedToDevelopQSARModel.length<19) JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), ResourceManager.getResource("MORE_DATA_RECO_FOR_REGRESSION"), ResourceManager.getResource("WARNING_TITLE_KEY"), JOptionPane.WARNING_MESSAGE);
			 						
			 						regressionStatusCode=calculateBestSinglePlusTripleRegressionEquation(m_dependents, customDescriptors);
			 					} else JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), ResourceManager.getResource("NOT_ENOUGH_DATA_FOR_REGRESSION"), ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
							} else if(m_procedureID.equals("Best-Double-Plus-Triple-QSAR")) {
								if(m_rowsUsedToDevelopQSARModel.length>5) {
			 						if(m_rowsUsedToDevelopQSARModel.length<24) JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), ResourceManager.getResource("MORE_DATA_RECO_FOR_REGRESSION"), ResourceManager.getResource("WARNING_TITLE_KEY"), JOptionPane.WARNING_MESSAGE);
			 						
			 						regressionStatusCode=calculateBestDoublePlusTripleRegressionEquation(m_dependents, customDescriptors);
			 					} else JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), ResourceManager.getResource("NOT_ENOUGH_DATA_FOR_REGRESSION"), ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
							} else if(m_procedureID.equals("Best-Triple-Plus-Triple-QSAR")) {
								if(m_rowsUsedToDevelopQSARModel.length>6) {
			 						if(m_rowsUsedToDevelopQSARModel.length<29) JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), ResourceManager.getResource("MORE_DATA_RECO_FOR_REGRESSION"), ResourceManager.getResource("WARNING_TITLE_KEY"), JOptionPane.WARNING_MESSAGE);
			 						
			 						regressionStatusCode=calculateBestTriplePlusTripleRegressionEquation(m_dependents, customDescriptors);
			 					} else JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), ResourceManager.getResource("NOT_ENOUGH_DATA_FOR_REGRESSION"), ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
							} else if(m_procedureID.equals("Best-Quintuple-QSAR")) {
								if(m_rowsUsedToDevelopQSARModel.length>5) {
			 						if(m_rowsUsedToDevelopQSARModel.length<24) JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), ResourceManager.getResource("MORE_DATA_RECO_FOR_REGRESSION"), ResourceManager.getResource("WARNING_TITLE_KEY"), JOptionPane.WARNING_MESSAGE);
			 						
			 						regressionStatusCode=calculateBestQuintupleRegressionEquation(m_dependents, customDescriptors);
			 					} else JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), ResourceManager.getResource("NOT_ENOUGH_DATA_FOR_REGRESSION"), ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
							} else if(m_procedureID.equals("ERM-Single-QSAR")) {   // 1 descriptors, 4 training set datatapoints
								regressionStatusCode=calculateRegressionEquation(1, 1, 4, Method.ERM);                       
							} else if(m_procedureID.equals("ERM-Double-QSAR")) {   // 2 descriptors, 9 training set datatapoints
								regressionStatusCode=calculateRegressionEquation(2, 2, 9, Method.ERM);     			
							} else if(m_procedureID.equals("ERM-Triple-QSAR")) {     // 3 descriptors, 14 training set datatapoints
								regressionStatusCode=calculateRegressionEquation(3, 3, 14, Method.ERM);     			
							} else if(m_procedureID.equals("ERM-Quadruple-QSAR")) {   // 4 descriptors, 19 training set
								regressionStatusCode=calculateRegressionEquation(4, 4, 19, Method.ERM);                       
							} else if(m_procedureID.equals("ERM-Quintuple-QSAR")) {   // 5 descriptors, 24 training set
								regressionStatusCode=calculateRegressionEquation(5, 5, 24, Method.ERM);                       
							} else if(m_procedureID.equals("ERM-Hextuple-QSAR")) {  // 6 descriptors, 29 training set
								regressionStatusCode=calculateRegressionEquation(6, 6, 29, Method.ERM);                       
							} else if(m_procedureID.equals("ERM-Heptuple-QSAR")) {  // 7 descriptors, 34 training
								regressionStatusCode=calculateRegressionEquation(7, 7, 34, Method.ERM);                       
							} else if(m_procedureID.equals("ERM-Octuple-QSAR")) { // 8 descriptors, 39 training
								regressionStatusCode=calculateRegressionEquation(8, 8, 39, Method.ERM);                       
							} else if(m_procedureID.equals("ERM-9tuple-QSAR")) {    	// 9  descriptors, 44 training
								regressionStatusCode=calculateRegressionEquation(9, 9, 44, Method.ERM);                       
							} else if(m_procedureID.equals("ERM-10tuple-QSAR")) {  	    // 10  descriptors, 49 training
								regressionStatusCode=calculateRegressionEquation(10, 10, 49, Method.ERM);                       
							} else if(m_procedureID.equals("ERM-11tuple-QSAR")) {  // 11  descriptors, 54 training
								regressionStatusCode=calculateRegressionEquation(11, 11, 54, Method.ERM);                       
							} else if(m_procedureID.equals("ERM-12tuple-QSAR")) {    	//12  descriptors, 59 training
								regressionStatusCode=calculateRegressionEquation(12, 12, 59, Method.ERM);                       
							} else if(m_procedureID.equals("ERM-13tuple-QSAR")) {   // 13  descriptors, 64 training
								regressionStatusCode=calculateRegressionEquation(13, 13, 64, Method.ERM);
							} else if(m_procedureID.equals("ERM-14tuple-QSAR")) {   // 14  descriptors, 69 training
								regressionStatusCode=calculateRegressionEquation(14, 14, 69, Method.ERM);
							} else if(m_procedureID.equals("ERM-15tuple-QSAR")) {  // 15  descriptors, 74 training
								regressionStatusCode=calculateRegressionEquation(15, 15, 74, Method.ERM);
							} else if(m_procedureID.equals("ERM-16tuple-QSAR")) { // 16 descriptors, 79 training
								regressionStatusCode=calculateRegressionEquation(16, 16, 79, Method.ERM);                       
							} else if(m_procedureID.equals("Genetic-Quadruple-QSAR")) { //Quadruple
								regressionStatusCode=calculateRegressionEquation(4, 4, 19, Method.GENETIC);
							} else if(m_procedureID.equals("Genetic-Quintuple-QSAR")) { 
								regressionStatusCode=calculateRegressionEquation(5, 5, 24, Method.GENETIC);
							} else if(m_procedureID.equals("Genetic-Hextuple-QSAR")) {
								regressionStatusCode=calculateRegressionEquation(6, 6, 29, Method.GENETIC);
							} else if(m_procedureID.equals("Genetic-Heptuple-QSAR")) {              
								regressionStatusCode=calculateRegressionEquation(7, 7, 34, Method.GENETIC);
							} else if(m_procedureID.equals("Genetic-Octtuple-QSAR")) { 
								regressionStatusCode=calculateRegressionEquation(8, 8, 39, Method.GENETIC);	   		
							} else if(m_procedureID.equals("Genetic-9tuple-QSAR")) { 
								regressionStatusCode=calculateRegressionEquation(9, 9, 44, Method.GENETIC);	
							} else if(m_procedureID.equals("Genetic-10tuple-QSAR")) { 	// 10  descriptors, 49 training      	
								regressionStatusCode=calculateRegressionEquation(10, 10, 49, Method.GENETIC);	
							} else if(m_procedureID.equals("Genetic-11tuple-QSAR")) { 
								regressionStatusCode=calculateRegressionEquation(11, 11, 54, Method.GENETIC);	
							} else if(m_procedureID.equals("Genetic-12tuple-QSAR")) { //12  descriptors, 59 training
								regressionStatusCode=calculateRegressionEquation(12, 12, 59, Method.GENETIC);	
							} else if(m_procedureID.equals("Genetic-13tuple-QSAR")) { 
								regressionStatusCode=calculateRegressionEquation(13, 13, 64, Method.GENETIC);				             
							} else if(m_procedureID.equals("Genetic-14tuple-QSAR")) { 
								regressionStatusCode=calculateRegressionEquation(14, 14, 69, Method.GENETIC);
							} else if(m_procedureID.equals("Genetic-15tuple-QSAR")) { 
								regressionStatusCode=calculateRegressionEquation(15, 15, 74, Method.GENETIC);		    				
							} else if(m_procedureID.equals("Genetic-16tuple-QSAR")) {
								regressionStatusCode=calculateRegressionEquation(16, 16, 79, Method.GENETIC);
							}
							
							
							//finally, once the regression is evaluated, export the descriptors to CSV file
							File internalFolder = getInternalFolder();
							// The CSV file is named after the model number in the project's
							// internal folder; the file of the previous model number is deleted
							// first, even when the number changed.
							String prevCsvName = "model " + previousModelNumber + CACheFileType.CSV.getDotSuffix();
							File prevCsvFile = new File(internalFolder, prevCsvName);
							if (prevCsvFile.exists()) {
								prevCsvFile.delete(); // delete the old file from previous evaluation (if it exists at all)
							}						
							String csvName = "model " + m_modelNumber + CACheFileType.CSV.getDotSuffix();
							
							File csvFile = new File(internalFolder, csvName);												
							// A write failure is reported later in a dialog rather than failing
							// the evaluation.
							try {
								exportCSV(csvFile, rawDescriptors);
								autoCsvMessage = ResourceManager.getMessage("QSAR_CSV_AUTOSAVE_OK", csvFile.toString());
							} catch (IOException ioe) {
								autoCsvFailedMessage = ResourceManager.getMessage("QSAR_CSV_AUTOSAVE_FAILED", ioe.getMessage());
							}
			        	}
			        } else regressionStatusCode=-1;      	
		        }
			}
			// A negative status clears the selected cells and empties the coefficients through
			// reset().
			if (regressionStatusCode < 0) reset();
		}
					
		// The evaluating flag is cleared here on the normal path; the early returns above leave it
		// as they found it.
		m_isEvaluating = false;
		// Forces 100 percent, then drops the monitor; updates still queued on the event thread may
		// then find it null and skip.
		updateProgressMonitor(100);
		m_progMon = null;
		
		// Outliers are footnoted only after a successful rebuild with the header still selected.
		if (regressionStatusCode == 0 && isHeaderSelected()) {
			reportOutliers(footnoteOutliers(m_selectedRows));
			this.getDataModel().fireTableChanged();
		}	
		// give user info about CSV file autosave
		if (autoCsvFailedMessage != null) {
			// A failed CSV save is shown in a plain dialog; a successful save uses a message
			// dialog that the user can switch off.
			JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), autoCsvFailedMessage, ResourceManager.getResource("QSAR_CSV_AUTOSAVE_TITLE"), JOptionPane.INFORMATION_MESSAGE);
		} else if (autoCsvMessage != null) {
			MessageDialog.showMessage(Workspace.getInstance().getMainFrame(), ResourceManager.getResource("QSAR_CSV_AUTOSAVE_TITLE"), autoCsvMessage, "DO_NOT_SHOW_DESCRIPTORS_AUTOSAVED", JOptionPane.INFORMATION_MESSAGE);
		}
		return 0;		
	}
	
	/**
	 * Removes dependents whose model index has no position in the spreadsheet view (a negative
	 * view index), using the iterator so the list can shrink during the walk, then drops the
	 * coefficients. Dependent 0 is removed too if it is not in view.
	 */
	private void clearPreviousResults() {
		DataModel dataModel = getDataModel();
		// drop dependents that are no longer in the view
		ListIterator<Column> depIter = m_dependents.listIterator();
		while (depIter.hasNext()) {
			Column col = depIter.next();
			int viewIndex = dataModel.convertModelIndexToSpreadsheetViewIndex(
					col.getModelIndex());
			// A negative view index means the column is hidden or gone.
			if (viewIndex < 0) {
				// The column is not in the view, so remove it from our list.
				depIter.remove();
			}
		}
		// discard the previous coefficients
		m_coefficients = null;
	}

	/**
	 * Looks at each row's sample in the parent column. Samples with more than one molecule get a
	 * footnote on the master sample column's cell and, if any exist, the user must answer Yes for
	 * the samples to be accepted. Progress fills the sample-validation band, e.g. row 3 of 10
	 * reports floor(0 + 5 * 0.3) = 1.
	 */
	private boolean validateSamples(int[] selectedDataAndTestRows, Column masterSampleColumn) {
		boolean samplesAccepted = true;
		// collects the sample cells holding more than one molecule
		ArrayList<Cell> multiMoleculeSamples = new ArrayList<Cell>();
		// The sample column is the parent, looked up by m_parentModelIndex.
		Column parentColumn = m_tableDataModel.getColumnByModelIndex(m_parentModelIndex);
		String note = ResourceManager.getResource("QSAR_EVALSTEP_VALIDATION");
		for (int i = 0; i < selectedDataAndTestRows.length; i++) {
			Cell parentCell = parentColumn.getCellAt(selectedDataAndTestRows[i]);
			ChemicalSample cs = parentCell.getChemicalSample();
			// Only the molecule count is checked here; a missing parent cell is not guarded
			// against.
			if (cs.countMolecules() > 1) {
				// mark it
				multiMoleculeSamples.add(masterSampleColumn.getCellAt(selectedDataAndTestRows[i]));
			}
			updateProgressMonitor(ProgressStep.SAMPLE_VALIDATION, (double) (i + 1) / selectedDataAndTestRows.length, note);
		}
		// One shared footnote is made and set on every flagged cell.
		if (multiMoleculeSamples.size() > 0) {
			// mark them
			Footnote footnote = m_tableDataModel
					.getOrMakeFootnote(ResourceManager.getResource("QSAR_MULTI_MOL_SAMPLE"));
			for (Cell mutliMoleculeCell : multiMoleculeSamples) {
				mutliMoleculeCell.setFootnote(footnote);
			}
			int reply = JOptionPane.showConfirmDialog(Workspace.getInstance().getMainFrame(),
					ResourceManager.getResource("QSAR_MULTI_MOL_SAMPLES"), ResourceManager.getResource("WARNING_TITLE_KEY"),
					JOptionPane.YES_NO_OPTION);
			// the samples are accepted only if the user answers YES
			samplesAccepted &= (reply == JOptionPane.YES_OPTION);
		}
		return samplesAccepted;
	}

	/**
	 * Decide if calculation of this descriptor value for a given row is required
	 * @param descriptor - a descriptor column
	 * @param selectedRow - a row index
	 * @param customDescriptors - a list of custom descriptors
	 * @return true if the descriptor value is required and hasn't been calculated yet
	 */
	private boolean isCellCalculationRequired(PropertyColumn descriptor, int selectedRow, CustomDescriptors customDescriptors) {
		// Examples: without custom descriptors every empty cell is calculated; with them, a
		// descriptor the list knows but does not require is skipped, while one it does not know is
		// calculated anyway. A cell that already holds a value is never recalculated.
		boolean descrRequired = customDescriptors == null  || customDescriptors.isDescriptorRequired(descriptor.getPropertyName());
		// Unknown descriptors are kept so new descriptors still take part when a custom list
		// predates them.
		boolean descrUnknown = customDescriptors != null && ! customDescriptors.isKnownDescriptor(descriptor.getPropertyName()); 
		return  (descrRequired || descrUnknown) && (descriptor.getCellAt(selectedRow) == null);
	}
	
	/**
	 * Get indices of rows where a certain custom descriptor's value should be calculated
	 * @param descriptor
	 * @param selectedRows
	 * @param customDescriptors
	 * @return array of row indices 
	 */
	private int[] getRowsToEvaluate(PropertyColumn descriptor, int[] selectedRows, CustomDescriptors customDescriptors) {
		// Applies the rule of isCellCalculationRequired to many rows: returns, in selection order,
		// the selected rows whose cell is empty, or an empty array when the descriptor is neither
		// required nor unknown. The transforms fill only these rows, so values computed earlier
		// are kept.
		int[] result; 
		boolean descrRequired = customDescriptors == null  || customDescriptors.isDescriptorRequired(descriptor.getPropertyName());
		boolean descrUnknown = customDescriptors != null && ! customDescriptors.isKnownDescriptor(descriptor.getPropertyName());
		ArrayList<Integer> indicesList = new ArrayList<Integer>();
		if (descrRequired || descrUnknown) {  
			for (int i = 0; i < selectedRows.length; i++) {
				if (descriptor.getCellAt(selectedRows[i]) == null) {
					indicesList.add(selectedRows[i]);
				}
			}
			if ( descrUnknown) {
				// Unknown descriptors are logged as a warning each time their rows are gathered.
				m_log.warn(String.format("!!! Unknown descriptor '%s', it will be calculated and used", descriptor.getPropertyName()));
			}
		}
		
		result  = new int[indicesList.size()];
		for (int i=0; i< result.length; i++) {
			result[i] = indicesList.get(i);
		}
		return result;
	}

    
    /**
     * Appends descriptor columns to dependents, with the data column staying at 0, and fills their
     * cells for selectedRows. Basic topological and, for quantum categories, quantum descriptors
     * are evaluated sample by sample; non-quick runs then add area fractions, clipped columns,
     * MW-scaled columns and square, log, inverse and square-root transforms that pass value
     * checks. Finally, columns with a singleton-value row are removed. The method throws
     * InterruptedException when m_eval reports a stop.
     */
    private ArrayList<Column> autoDescriptors(ArrayList<Column> dependents, int[] selectedRows, CustomDescriptors customDescriptors) throws InterruptedException {
       
        	Column predictColumn = dependents.get(0);
        	// All columns come from the parent column's cache, which is checked before the first
        	// lookup.
        	DescriptorCache descrCache = this.getParentColumn().getDescriptorCache();
        	descrCache.checkValid();
        	// countProperties feed the singleton footnotes, groupCountProperties the
        	// ChemicalSampleSpace, and chemSampProperties the three-sigma footnotes.
        	ArrayList<PropertyColumn> countProperties = new ArrayList<PropertyColumn>(100);
        	ArrayList<PropertyColumn> groupCountProperties = new ArrayList<PropertyColumn>(100);
        	ArrayList<PropertyColumn> chemSampProperties = new ArrayList<PropertyColumn>(100);
        	
        	
        	// Quick categories skip the accessible-area descriptors and every step after the basic
        	// evaluation.
        	boolean quickQSAR = StringUtils.contains(StringUtils.lowerCase(m_categoryID), "quick");

        	PropertyColumn propertyColumn = null;
        	// The MW column is appended first; it is the divisor of the MW-scaled columns later.
        	PropertyColumn MWColumn = descrCache.getPropertyColumn("chemical sample", "molecular weight", "molecularWeight", "PLevalMolecularWeight", "extract from sample");
        	// Everything from this index on is added here: MW scaling and the transforms start at
        	// it, and the final clean-up never removes columns before it.
        	int firstAutoDescriptor = dependents.size();
        	dependents.add(MWColumn);
        	chemSampProperties.add(MWColumn);
        	
        	PropertyColumn chargeColumn = descrCache.getPropertyColumn("chemical sample", "charge", "chrg", "PLevalNetCharge", "extract from sample");
        	dependents.add(chargeColumn);
        	countProperties.add(chargeColumn);
        	
        	propertyColumn = descrCache.getPropertyColumn("chemical sample", "total positive charges", "totalPositiveCharges", "PLevalTotalPositiveCharges", "extract from sample");
        	dependents.add(propertyColumn);
        	

        	propertyColumn = descrCache.getPropertyColumn("chemical sample", "total negative charges", "totalNegativeCharges", "PLevalTotalNegativeCharges", "extract from sample");
        	dependents.add(propertyColumn);
        	
        	// log P is both a descriptor and the numerator of several size ratios below.
        	PropertyColumn logPColumn = descrCache.getPropertyColumn("chemical sample", "log P", "logPvalue", "PLevalLogPGC", "atom typing scheme");
        	dependents.add(logPColumn);
        	chemSampProperties.add(logPColumn);
        	
        	// Length and width also feed the clipped columns later.
        	PropertyColumn lengthColumn = descrCache.getPropertyColumn("chemical sample", "size length", "length", "PLevalLength", "extract from sample");
        	dependents.add(lengthColumn);
        	chemSampProperties.add(lengthColumn);
        	
        	PropertyColumn widthColumn = descrCache.getPropertyColumn("chemical sample", "size width", "width", "PLevalWidth", "extract from sample");
        	dependents.add(widthColumn);
        	chemSampProperties.add(widthColumn);
        	
        	// Ratio columns are requested with both source columns; their cells are filled by the
        	// same per-row evaluate calls as the other basic descriptors.
        	propertyColumn = descrCache.getPropertyColumn("chemical sample", lengthColumn.getPropertyName()+"/"+widthColumn.getPropertyName(),  "transformedProperty",  "divideBySecondProperty",  "DivideBy"+widthColumn.getPropertyName(),  lengthColumn,  widthColumn,  null);
        	dependents.add(propertyColumn);
        	
			PropertyColumn depthColumn = descrCache.getPropertyColumn("chemical sample", "size depth", "depth", "PLevalDepth", "extract from sample");
        	dependents.add(depthColumn);
        	chemSampProperties.add(depthColumn);
        	
        	propertyColumn = descrCache.getPropertyColumn("chemical sample", widthColumn.getPropertyName()+"/"+depthColumn.getPropertyName(),  "transformedProperty",  "divideBySecondProperty",  "DivideBy"+depthColumn.getPropertyName(),  widthColumn,  depthColumn,  null);
        	dependents.add(propertyColumn);
        	
        	// propertyColumn still holds the width/depth ratio from the line above, so this column
        	// is log P divided by that ratio; the next pairs reuse the variable in the same way.
        	propertyColumn = descrCache.getPropertyColumn("chemical sample", logPColumn.getPropertyName()+"/"+propertyColumn.getPropertyName(),  "transformedProperty",  "divideBySecondProperty",  "DivideBy"+propertyColumn.getPropertyName(),  logPColumn,  propertyColumn,  null);
        	dependents.add(propertyColumn);
        	
        	propertyColumn = descrCache.getPropertyColumn("chemical sample", "size volume", "volume", "PLevalVolume", "extract from sample");
        	dependents.add(propertyColumn);
        	
        	propertyColumn = descrCache.getPropertyColumn("chemical sample", logPColumn.getPropertyName()+"/"+propertyColumn.getPropertyName(),  "transformedProperty",  "divideBySecondProperty",  "DivideBy"+propertyColumn.getPropertyName(),  logPColumn,  propertyColumn,  null);
        	dependents.add(propertyColumn);
        	
        	propertyColumn = descrCache.getPropertyColumn("chemical sample", "surface area", "surface", "PLevalSurfaceArea", "extract from sample");
        	dependents.add(propertyColumn);
        	
        	propertyColumn = descrCache.getPropertyColumn("chemical sample", logPColumn.getPropertyName()+"/"+propertyColumn.getPropertyName(),  "transformedProperty",  "divideBySecondProperty",  "DivideBy"+propertyColumn.getPropertyName(),  logPColumn,  propertyColumn,  null);
        	dependents.add(propertyColumn);
        	
        	propertyColumn = descrCache.getPropertyColumn("chemical sample", "size cross-section", "cross-section", "PLevalCrossSectionArea", "extract from sample");
        	dependents.add(propertyColumn);
        	
        	propertyColumn = descrCache.getPropertyColumn("chemical sample", logPColumn.getPropertyName()+"/"+propertyColumn.getPropertyName(),  "transformedProperty",  "divideBySecondProperty",  "DivideBy"+propertyColumn.getPropertyName(),  logPColumn,  propertyColumn,  null);
        	dependents.add(propertyColumn);
        	
        	// The H-bond counts serve as count descriptors and as group counts for the sample
        	// space.
        	propertyColumn = descrCache.getPropertyColumn("chemical sample", "H-bond donor count", "hBondDonors", "PLevalHBondDonors", "Lipinski's count");
        	dependents.add(propertyColumn);
        	countProperties.add(propertyColumn);
        	groupCountProperties.add(propertyColumn);
        	
          	propertyColumn = descrCache.getPropertyColumn("chemical sample", "H-bond acceptor count", "hBondAcceptors", "PLevalHBondAcceptors", "Lipinski's count");
        	dependents.add(propertyColumn);
        	countProperties.add(propertyColumn);
        	groupCountProperties.add(propertyColumn);
        	
        	PropertyColumn accessibleAreaColumn = null;
        	PropertyColumn polarAreaColumn =null;
        	PropertyColumn nonPolarAreaColumn = null;
        	
        	// Quick categories skip these surface-area descriptors, so the fraction steps and the
        	// CPSA and HSA builders later see null area columns.
        	if (!quickQSAR) {
	          	accessibleAreaColumn = descrCache.getPropertyColumn("chemical sample", "total accessible surface area", "accessibleSurfaceArea", "PLevalAccessibleSurfaceArea", "standard procedure");
	        	dependents.add(accessibleAreaColumn);
	        	
	        	polarAreaColumn = descrCache.getPropertyColumn("chemical sample", "polar area", "polarSurfaceArea13", "PLevalPolarSurfaceArea13", "standard procedure");
	        	dependents.add(polarAreaColumn);
	        	
	        	nonPolarAreaColumn = descrCache.getPropertyColumn("chemical sample", "nonpolar area", "nonPolarSurfaceArea", "PLevalNonPolarSurfaceArea", "standard procedure");
	        	dependents.add(nonPolarAreaColumn);
        	}
          	
       	// Topological categories add partial charges computed with gchrg plus charged and
       	// hydrophobic surface-area descriptors, all inside the basic topological set.
       	if (KnownProcedures.isTopologicalQSAR(m_categoryID)) { 	
    			partialChargeProperties(descrCache, dependents, "using gchrg");
        		addCPSADescriptors(descrCache, dependents, accessibleAreaColumn, "using gchrg");
        		addHSADescriptors(descrCache, dependents, accessibleAreaColumn);
    		}
          	propertyColumn = descrCache.getPropertyColumn("chemical sample", "rotatable bond count", "rotatableBondCount", "PLevalRotatableBondCount", "single bonds not in rings");
        	dependents.add(propertyColumn);
        	countProperties.add(propertyColumn);
        	
        	propertyColumn = descrCache.getPropertyColumn("chemical sample", "rotatable bond count nonterminal", "rotatableBondCount", "PLevalRotatableBondCountNotTerminal", "nonterminal single bonds not in rings");
        	dependents.add(propertyColumn);
        	countProperties.add(propertyColumn);
        	
        	propertyColumn = descrCache.getPropertyColumn("chemical sample", "atom count", "atomCount", "PLevalatomCount_0", "all atoms");
        	dependents.add(propertyColumn);
        	
        	propertyColumn = descrCache.getPropertyColumn("chemical sample", "atom count", "atomCount", "PLevalatomCount_1", "hydrogen");
        	dependents.add(propertyColumn);
        	countProperties.add(propertyColumn);
        	
        	propertyColumn = descrCache.getPropertyColumn("chemical sample", "atom count", "atomCount", "PLevalatomCount_6", "carbon");
        	dependents.add(propertyColumn);
        	countProperties.add(propertyColumn);
        	
        	propertyColumn = descrCache.getPropertyColumn("chemical sample", "atom count", "atomCount", "PLevalatomCount_7", "nitrogen");
        	dependents.add(propertyColumn);
        	countProperties.add(propertyColumn);
        	
        	propertyColumn = descrCache.getPropertyColumn("chemical sample", "atom count", "atomCount", "PLevalatomCount_8", "oxygen");
        	dependents.add(propertyColumn);
        	countProperties.add(propertyColumn);
        	
        	propertyColumn = descrCache.getPropertyColumn("chemical sample", "atom count", "atomCount", "PLevalatomCount_9", "fluorine");
        	dependents.add(propertyColumn);
        	countProperties.add(propertyColumn);
        	
        	propertyColumn = descrCache.getPropertyColumn("chemical sample", "atom count", "atomCount", "PLevalatomCount_15", "phosphorus");
        	dependents.add(propertyColumn);
        	countProperties.add(propertyColumn);
        	
        	propertyColumn = descrCache.getPropertyColumn("chemical sample", "atom count", "atomCount", "PLevalatomCount_16", "sulfur");
        	dependents.add(propertyColumn);
        	countProperties.add(propertyColumn);
        	
        	propertyColumn = descrCache.getPropertyColumn("chemical sample", "atom count", "atomCount", "PLevalatomCount_17", "chlorine");
        	dependents.add(propertyColumn);
        	countProperties.add(propertyColumn);
        	
        	propertyColumn = descrCache.getPropertyColumn("chemical sample", "atom count", "atomCount", "PLevalatomCount_20", "calcium");
        	dependents.add(propertyColumn);
        	countProperties.add(propertyColumn);
        	
        	propertyColumn = descrCache.getPropertyColumn("chemical sample", "atom count", "atomCount", "PLevalatomCount_35", "bromine");
        	dependents.add(propertyColumn);
        	countProperties.add(propertyColumn);
        	
        	propertyColumn = descrCache.getPropertyColumn("chemical sample", "bond count", "bondCount", "PLevalbondCount_0", "all bonds");
        	dependents.add(propertyColumn);
        	countProperties.add(propertyColumn);
        	
        	propertyColumn = descrCache.getPropertyColumn("chemical sample", "bond count", "bondCount", "PLevalbondCount_1", "single bonds");
        	dependents.add(propertyColumn);
        	countProperties.add(propertyColumn);
        	
        	propertyColumn = descrCache.getPropertyColumn("chemical sample", "bond count", "bondCount", "PLevalbondCount_2", "double bonds");
        	dependents.add(propertyColumn);
        	countProperties.add(propertyColumn);
        	
        	propertyColumn = descrCache.getPropertyColumn("chemical sample", "bond count", "bondCount", "PLevalbondCount_3", "triple bonds");
        	dependents.add(propertyColumn);
        	countProperties.add(propertyColumn);
        	
        	propertyColumn = descrCache.getPropertyColumn("chemical sample", "connectivity index 0", "molChi0", "PLevalMolChi0", "standard procedure");
        	dependents.add(propertyColumn);
        	
        	propertyColumn = descrCache.getPropertyColumn("chemical sample", "connectivity index 1", "molChi1", "PLevalMolChi1", "standard procedure");
        	dependents.add(propertyColumn);
        	
        	propertyColumn = descrCache.getPropertyColumn("chemical sample", "connectivity index 2", "molChi2", "PLevalMolChi2", "standard procedure");
        	dependents.add(propertyColumn);
        	
        	propertyColumn = descrCache.getPropertyColumn("chemical sample", "shape index order 1", "KappaIndexOrder1", "PLevalKappa1", "standard procedure");
        	dependents.add(propertyColumn);
        	
        	propertyColumn = descrCache.getPropertyColumn("chemical sample", "shape index order 2", "KappaIndexOrder2", "PLevalKappa2", "standard procedure");
        	dependents.add(propertyColumn);
        	
        	propertyColumn = descrCache.getPropertyColumn("chemical sample", "Csp^3 bonded to 4 C", "Csp3_4", "PLevalCsp3_4", "standard procedure");
        	dependents.add(propertyColumn);
        	
        	propertyColumn = descrCache.getPropertyColumn("chemical sample", "Csp^3 bonded to 3 C", "Csp3_3", "PLevalCsp3_3", "standard procedure");
        	dependents.add(propertyColumn);
        	
        	propertyColumn = descrCache.getPropertyColumn("chemical sample", "Csp^3 bonded to 2 C", "Csp3_2", "PLevalCsp3_2", "standard procedure");
        	dependents.add(propertyColumn);
        	
        	propertyColumn = descrCache.getPropertyColumn("chemical sample", "Csp^3 bonded to 1 C", "Csp3_1", "PLevalCsp3_1", "standard procedure");
        	dependents.add(propertyColumn);
        	
        	propertyColumn = descrCache.getPropertyColumn("chemical sample", "Csp^2 bonded to 3 C", "Csp2_3", "PLevalCsp2_3", "standard procedure");
        	dependents.add(propertyColumn);
        	
        	propertyColumn = descrCache.getPropertyColumn("chemical sample", "Csp^2 bonded to 2 C", "Csp2_2", "PLevalCsp2_2", "standard procedure");
        	dependents.add(propertyColumn);
        	
        	propertyColumn = descrCache.getPropertyColumn("chemical sample", "Csp^2 bonded to 1 C", "Csp2_1", "PLevalCsp2_1", "standard procedure");
        	dependents.add(propertyColumn);
        	
        	propertyColumn = descrCache.getPropertyColumn("chemical sample", "Csp bonded to 2 C", "Csp_2", "PLevalCsp_2", "standard procedure");
        	dependents.add(propertyColumn);
        	
        	propertyColumn = descrCache.getPropertyColumn("chemical sample", "Csp bonded to 1 C", "Csp_1", "PLevalCsp_1", "standard procedure");
        	dependents.add(propertyColumn);
        	
        	// Group and ring counts close the basic topological set.
        	groupAndRingCounts(descrCache, dependents, countProperties, groupCountProperties);
        	
        	// End of the basic topological set; the per-row loop evaluates every column from index
        	// 1 up to here.
        	int numBasicTopoProperties = dependents.size();
        	
        	// In a non-quantum run the quantum end equals the topological end, so the transforms
        	// cover exactly the basic topological columns.
        	int numBasicQuantumProperties = numBasicTopoProperties;
        	if (KnownProcedures.isQuantumQSAR(m_categoryID)) {
        		// The dielectric energy descriptor exists only for the water model.
        		if (m_waterModel) {
        			propertyColumn = descrCache.getPropertyColumn("chemical sample", "energy dielectric", "DielectricEnergy", "ExtractFromSample", 
        					"extract from sample");
        			dependents.add(propertyColumn);
        		}
        		
        		propertyColumn = descrCache.getPropertyColumn("chemical sample", "heat of formation", "calc_energy%4", "ExtractFromSample", 
        				"extract from sample");
        		dependents.add(propertyColumn);
        		
        		// Quantum runs take partial charges extracted from the sample rather than computed
        		// with gchrg.
        		partialChargeProperties(descrCache, dependents, "extract from sample");
        		
        		propertyColumn = descrCache.getPropertyColumn("chemical sample", "highest electrophilic susceptibility", "highestEDens", "PLevalHighestEDens_0", 
        				"extract from sample");
        		dependents.add(propertyColumn);
        		
        		propertyColumn = descrCache.getPropertyColumn("chemical sample", "highest nucleophilic susceptibility", "highestNDens", "PLevalHighestNDens_0", 
        				"extract from sample");
        		dependents.add(propertyColumn);
        		
        		propertyColumn = descrCache.getPropertyColumn("chemical sample", "highest radical susceptibility", "highestRDens", "PLevalHighestRDens_0", 
        				"extract from sample");
        		dependents.add(propertyColumn);
        		
        		propertyColumn = descrCache.getPropertyColumn("chemical sample", "highest electrophilic susceptibility on C", "highestEDensOnC", "PLevalHighestEDens_6", 
        				"extract from sample");
        		dependents.add(propertyColumn);
        		
        		propertyColumn = descrCache.getPropertyColumn("chemical sample", "highest nucleophilic susceptibility on C", "highestNDensOnC", "PLevalHighestNDens_6", 
        				"extract from sample");
        		dependents.add(propertyColumn);
        		
        		propertyColumn = descrCache.getPropertyColumn("chemical sample", "highest radical susceptibility on C", "highestRDensOnC", "PLevalHighestRDens_6", 
        				"extract from sample");
        		dependents.add(propertyColumn);
        		
        		propertyColumn = descrCache.getPropertyColumn("chemical sample", "highest electrophilic susceptibility on N", "highestEDensOnN", "PLevalHighestEDens_7", 
        				"extract from sample");
        		dependents.add(propertyColumn);
        		
        		propertyColumn = descrCache.getPropertyColumn("chemical sample", "highest nucleophilic susceptibility on N", "highestNDensOnN", "PLevalHighestNDens_7", 
        				"extract from sample");
        		dependents.add(propertyColumn);
        		
        		propertyColumn = descrCache.getPropertyColumn("chemical sample", "highest radical susceptibility on N", "highestRDensOnN", "PLevalHighestRDens_7", 
        				"extract from sample");
        		dependents.add(propertyColumn);
        		
        		propertyColumn = descrCache.getPropertyColumn("chemical sample", "highest electrophilic susceptibility on O", "highestEDensOnO", "PLevalHighestEDens_8", 
        				"extract from sample");
        		dependents.add(propertyColumn);
        		
        		propertyColumn = descrCache.getPropertyColumn("chemical sample", "highest nucleophilic susceptibility on O", "highestNDensOnO", "PLevalHighestNDens_8", 
        				"extract from sample");
        		dependents.add(propertyColumn);
        		
        		propertyColumn = descrCache.getPropertyColumn("chemical sample", "highest radical susceptibility on O", "highestRDensOnO", "PLevalHighestRDens_8", 
        				"extract from sample");
        		dependents.add(propertyColumn);
        		
        		propertyColumn = descrCache.getPropertyColumn("chemical sample", "highest electrophilic susceptibility on H", "highestEDensOnH", "PLevalHighestEDens_1", 
        				"extract from sample");
        		dependents.add(propertyColumn);
        		
        		propertyColumn = descrCache.getPropertyColumn("chemical sample", "highest nucleophilic susceptibility on H", "highestNDensOnH", "PLevalHighestNDens_1", 
        				"extract from sample");
        		dependents.add(propertyColumn);
        		
        		propertyColumn = descrCache.getPropertyColumn("chemical sample", "highest radical susceptibility on H", "highestRDensOnH", "PLevalHighestRDens_1", 
        				"extract from sample");
        		dependents.add(propertyColumn);
        		
        		propertyColumn = descrCache.getPropertyColumn("chemical sample", "HOMO energy", "HOMOenergy", "ExtractFromSample", 
        				"extract from sample");
        		dependents.add(propertyColumn);
        		
        		propertyColumn = descrCache.getPropertyColumn("chemical sample", "LUMO energy", "LUMOenergy", "ExtractFromSample", 
        				"extract from sample");
        		dependents.add(propertyColumn);
        		
        		propertyColumn = descrCache.getPropertyColumn("chemical sample", "HOMO-LUMO gap", "HOMOLUMOgap", "ExtractFromSample", 
        				"extract from sample");
        		dependents.add(propertyColumn);
        		
        		propertyColumn = descrCache.getPropertyColumn("chemical sample", "dipole moment", "dipole", "ExtractFromSample", 
        				"extract from sample");
        		dependents.add(propertyColumn);
        		
        		propertyColumn = descrCache.getPropertyColumn("chemical sample", "solvent accessible surf area", "SolventAccessibleSurfaceArea", "ExtractFromSample", 
        				"extract from sample");
        		dependents.add(propertyColumn);
        		
        		propertyColumn = descrCache.getPropertyColumn("chemical sample", "polarizability", "polarizability", "ExtractFromSample", 
        				"extract from sample");
        		dependents.add(propertyColumn);
        		
           		// Transforms later cover the basic quantum columns but not the surface-area
           		// descriptors appended next.
           		numBasicQuantumProperties = dependents.size();
        		addCPSADescriptors(descrCache, dependents, accessibleAreaColumn, "extract from sample");
        		addHSADescriptors(descrCache, dependents, accessibleAreaColumn);
        	}
        	
        	// A one-element row array lets each column evaluate a single sample at a time, so all
        	// descriptors of one sample are done before the next sample starts.
        	int[] selectedEmptyRow = new int[1];
        	// compute all the basic topological descriptors
        	String progressTitle = ResourceManager.getResource("QSAR_CALCULATING_DESCR");
        	// The progress fraction is k / rows, e.g. sample 10 of 40 shows floor(5 + 65 * 0.25) =
        	// 21.
        	for (int k=0; k<selectedRows.length; k++) {
        		selectedEmptyRow[0] = selectedRows[k];
        		
        		// Update progress for sample being processed
        		updateProgressMonitor(ProgressStep.AUTO_CALCULATE, 
        				(double)k / selectedRows.length,
        				progressTitle);
        		
        		for (int i=1; i<numBasicTopoProperties; i++) {	// i = 0 is the column to predict
        			// A stop is checked before every column, so cancelling takes effect within one
        			// descriptor.
        			if (m_eval.isStopped()) {
        				throw new InterruptedException();
        			}
        			Column column = dependents.get(i);
        			// Each descriptor is pointed at this column's parent sample column before it
        			// evaluates.
        			if (column.getModelIndex()!=m_parentModelIndex) {
        				column.setParentModelIndex(m_parentModelIndex);
        			}
        			if (column instanceof PropertyColumn) {
        				propertyColumn = (PropertyColumn)column;
        				// Only needed, empty cells are evaluated, so rerunning a model reuses
        				// values already present.
        				if (isCellCalculationRequired(propertyColumn, selectedEmptyRow[0], customDescriptors)) {
        					propertyColumn.evaluate(selectedEmptyRow, null, true);
        				}
        			}
        		}
        		
        		// compute all the basic quantum descriptors, one sample at a time
        		if (KnownProcedures.isQuantumQSAR(m_categoryID)) {
        			// The quantum range is everything appended after the topological end,
        			// including the CPSA and HSA columns.
        			int numQuantumProperties = dependents.size();
        			for (int i=numBasicTopoProperties; i<numQuantumProperties; i++) {        			
        				propertyColumn = (PropertyColumn)dependents.get(i);
            			if (propertyColumn.getModelIndex()!=m_parentModelIndex) {
            				propertyColumn.setParentModelIndex(m_parentModelIndex);
            			}
            			if (isCellCalculationRequired(propertyColumn, selectedEmptyRow[0], customDescriptors)) {
            				propertyColumn.evaluate(selectedEmptyRow, null, true);
            			}
        			}
        		}
        	}
        		
        	// Anomaly footnotes are set once all basic values exist, on the data column's parent
        	// or on the data column itself.
        	tagColumnWithCountAnomallies(predictColumn, countProperties);
        	tagColumnWithSigmaAnomallies(predictColumn, chemSampProperties);
        	
        	// The sample space is built from MW and the group counts for the rows just computed.
        	m_chemicalSampleSpace = new ChemicalSampleSpace(MWColumn, selectedRows, groupCountProperties);
        	
        	// The count lists are released once consumed.
        	groupCountProperties = null;
        	countProperties = null;
        	
        	if (!quickQSAR) {
          		// add polar surface area fraction
           		if (polarAreaColumn!=null &&  accessibleAreaColumn!=null) {
           			// Polar fraction = polar area / accessible area for rows holding both cells;
           			// an area of 0 stores a null value. Example: 45 / 300 = 0.15.
           			PropertyColumn polarAreaFractionColumn = descrCache.getPropertyColumn("chemical sample", polarAreaColumn.getPropertyName()+"/"+accessibleAreaColumn.getPropertyName(),  
           					"transformedProperty",  "divideBySecondProperty",  "divide by accessible area",  polarAreaColumn,  accessibleAreaColumn,  null);
           			int[] selectedEmptyRows = getRowsToEvaluate(polarAreaFractionColumn, selectedRows, customDescriptors);
           			for (int j=0; j<selectedEmptyRows.length; j++) {
        				Cell aaPropertyCell = accessibleAreaColumn.getCellAt(selectedEmptyRows[j]);
        
        				// A row with no accessible-area or polar-area cell keeps no fraction value
        				// (a sample without a graphics files part gets no polar area).
        				if (aaPropertyCell==null || polarAreaColumn.getCellAt(selectedEmptyRows[j])==null) {
        					continue;
        				}
        				
        				// These cells hold Double values, so they are cast directly.
        				Double area = (Double)aaPropertyCell.getValue();
        				Double propertyValue = (Double)polarAreaColumn.getCellAt(selectedEmptyRows[j]).getValue();
        				double areaValue = area.doubleValue();
        				Double value = null;
           				if (areaValue!=0) {
        					value = propertyValue/areaValue;
        				}
           				polarAreaFractionColumn.setCellAt(new PropertyCell(value), selectedEmptyRows[j]); 				
           			}
           			dependents.add(polarAreaFractionColumn);
           			// Each added column moves the end of the MW-scaling range one place further.
           			numBasicTopoProperties++;
           		}
        	
         		// add nonpolar surface area fraction
           		if (nonPolarAreaColumn!=null &&  accessibleAreaColumn!=null) {
           			// Same computation for the nonpolar area.
           			PropertyColumn nonPolarAreaFractionColumn = descrCache.getPropertyColumn("chemical sample", nonPolarAreaColumn.getPropertyName()+"/"+accessibleAreaColumn.getPropertyName(),  
           					"transformedProperty",  "divideBySecondProperty",  "divide by accessible area",  nonPolarAreaColumn,  accessibleAreaColumn,  null);
           			int[] selectedEmptyRows = getRowsToEvaluate(nonPolarAreaFractionColumn, selectedRows, customDescriptors);
           			for (int j=0; j<selectedEmptyRows.length; j++) {
        				Cell aaPropertyCell = accessibleAreaColumn.getCellAt(selectedEmptyRows[j]);
        				if (aaPropertyCell==null || nonPolarAreaColumn.getCellAt(selectedEmptyRows[j])==null) {
        					continue;
        				}
           				Double area = (Double)aaPropertyCell.getValue();
           				Double propertyValue = (Double)nonPolarAreaColumn.getCellAt(selectedEmptyRows[j]).getValue();
           				double areaValue = area.doubleValue();
           				Double value = null;
           				if (areaValue!=0) {
           					value = propertyValue/areaValue;
           				}
           				nonPolarAreaFractionColumn.setCellAt(new PropertyCell(value), selectedEmptyRows[j]); 				
           			}
           			dependents.add(nonPolarAreaFractionColumn);
           			numBasicTopoProperties++;
           		}
       		
           		// add clipped width, length and MW columns
           		
           		for (int i=7; i<=20; i++) {
           			// Clip thresholds 7 to 20 give 14 width and 14 length columns; MW uses 240 to
           			// 400 in steps of 20, 9 columns, 37 clipped columns in all.
           			Column clippedWidthColumn = makeClippedColumn(descrCache, widthColumn, i, selectedRows, customDescriptors);
           			dependents.add(clippedWidthColumn);
           			numBasicTopoProperties++;
           		}
           		
           		for (int i=7; i<=20; i++) {
           			Column clippedLengthColumn = makeClippedColumn(descrCache, lengthColumn, i, selectedRows, customDescriptors);
           			dependents.add(clippedLengthColumn);
           			numBasicTopoProperties++;
           		}
           		
           		for (int i=240; i<=400; i+=20) {
           			Column clippedMWColumn = makeClippedColumn(descrCache, MWColumn, i, selectedRows, customDescriptors);
           			dependents.add(clippedMWColumn);
           			numBasicTopoProperties++;
           		}
           		
           		// scale the non-mass descriptors by molecular weight
        		
           		updateProgressMonitor(ProgressStep.AUTO_MW_SCALING, 
           				1.0, 
           				ResourceManager.getResource("MW_SCALING"));
           		
           		// Divides every column from just after MW up to numBasicTopoProperties by MW; in a
           		// non-quantum run these are the basic topological columns plus the fraction and
           		// clipped columns just added. A zero MW stores null, and a "not found" string
           		// counts as 0. Example: a value 6 over MW 300 gives 0.02.
           		for (int i=firstAutoDescriptor+1; i<numBasicTopoProperties; i++) {

           			propertyColumn = (PropertyColumn)dependents.get(i);
           			// The MW-scaled column is named after its source followed by /MW.
           			PropertyColumn intensivePropertyColumn = descrCache.getPropertyColumn("chemical sample", propertyColumn.getPropertyName()+"/MW",  
           					"transformedProperty",  "divideBySecondProperty",  "DivideByMW",  propertyColumn,  MWColumn,  null);

           			// get rows that need evaluation
           			int[] selectedEmptyRows = getRowsToEvaluate(intensivePropertyColumn, selectedRows, customDescriptors);
           			
           			// compute new values from existing values
           			for (int j=0; j<selectedEmptyRows.length; j++) {
        				Cell mwPropertyCell = MWColumn.getCellAt(selectedEmptyRows[j]);
        				if (mwPropertyCell!=null) {
	           				Double molWeight = (Double)mwPropertyCell.getValue();
	           				
	           				try {
		           				// A Number is used as is; a String other than "not found" is
		           				// logged and counts as 0 too.
		           				Object propertyValueObj = propertyColumn.getCellAt(selectedEmptyRows[j]).getValue();
		           				double propertyValue=0;
		           				if (propertyValueObj instanceof Number) {
		           					propertyValue = ((Number)propertyValueObj).doubleValue();
		           				} else if (propertyValueObj instanceof String) {
		           					if (!((String)propertyValueObj).equals("not found")) {
		           						m_log.warn("Unexpected String property value: "+propertyValueObj);
		           					}
		           				} else {
				           			m_log.error("Unexpected property value class: "+propertyValueObj.getClass().getName());
		           				}
		           				double molWght = molWeight.doubleValue();
		           				Double value = null;
		           				if (molWght!=0) {
		           					value = propertyValue/molWght;
		           				}
		           				// A failure in one row is logged with the row's position in the
		           				// empty-row list, and the loop goes on.
		           				intensivePropertyColumn.setCellAt(new PropertyCell(value), selectedEmptyRows[j]);
	           				} catch (Exception e) {
	           					m_log.error(propertyColumn.getPropertyName());
	           					m_log.error(intensivePropertyColumn.getPropertyName());
	           					m_log.error("row number: "+j);
	           					m_log.error(e);
	           				}
        				}
           				
           				// A stop is checked after every row.
           				if (m_eval.isStopped()) {
           					throw new InterruptedException();
           				}
           			}
           			dependents.add(intensivePropertyColumn); // the column is added regardless whether new values have been computed
           		}
        		
        		// square the descriptors in descriptorColumns
        		
           		updateProgressMonitor(ProgressStep.AUTO_DESCRIPTOR_SQUARE, 
           				1.0, 
           				ResourceManager.getResource("DESCRIPTOR_SQUARE"));
           		
           		// Squares are kept when some value moves by more than 0.01 and at least two
           		// samples are nonzero; for example a 0/1 flag squares to itself and is dropped. A
           		// column validated on an earlier run is added without the test, and a column that
           		// passes is marked validated in the cache.
           		for (int i=firstAutoDescriptor; i<numBasicQuantumProperties; i++) {
           			boolean valueChanged = false;
           			int numNotZero = 0;
           			propertyColumn = (PropertyColumn)dependents.get(i);
           			PropertyColumn quadraticPropertyColumn = descrCache.getPropertyColumn("chemical sample", propertyColumn.getPropertyName()+"^2",  
           					"transformedProperty",  "square",  "square",  propertyColumn,  null,  null);
           			// The validated flag lets later runs, which fill only empty rows, keep a
           			// transform whose test they cannot redo.
           			boolean alreadyValidated = descrCache.isColumnValidated(quadraticPropertyColumn);
           			
           			// get rows that need evaluation
           			int[] selectedEmptyRows = getRowsToEvaluate(quadraticPropertyColumn, selectedRows, customDescriptors);
           			
           			// compute new values from existing values
           			for (int j=0; j<selectedEmptyRows.length; j++) {
           				Cell cellAt = propertyColumn.getCellAt(selectedEmptyRows[j]);
           				// a cell without a number (a quantum value not found in the sample) is
           				// left out like a missing one
           				if (cellAt!=null && cellAt.getValue() instanceof Number) {
	           				Number propertyValue = (Number)cellAt.getValue();
	           				double val = propertyValue.doubleValue();
	           				// Zero values do not count towards the two nonzero samples needed.
	           				if (val!=0) {
	           					numNotZero++;
	           				}
	           				double val2 = val*val;
	           				if (Math.abs(val-val2)>0.01) {
	           					valueChanged = true;
	           				}
	           				Double value = val2;
	           				quadraticPropertyColumn.setCellAt(new PropertyCell(value), selectedEmptyRows[j]);
           				}
           				if (m_eval.isStopped()) {
           					throw new InterruptedException();
           				}
           			}
           			if (alreadyValidated) {
               			dependents.add(quadraticPropertyColumn); // an already validated column is always added
           			}
           			else if (valueChanged && numNotZero>1) {	// add square to list of descriptors only if it gives different values than original and only if at least two samples have nonzero descriptor values
               			dependents.add(quadraticPropertyColumn);
               			descrCache.setColumnValidated(quadraticPropertyColumn);
           			}
           		}
        		
        	
           		// take logarithm of the descriptors in descriptorColumns
        		
           		updateProgressMonitor(ProgressStep.AUTO_LOG_SCALING, 
           				1.0, 
           				ResourceManager.getResource("LOG_SCALING"));
           		
           		// Logs need every computed value positive; the first value of 0 or below, or NaN,
           		// stops filling and rejects the column unless it was validated earlier. Example: a
           		// charge that is 0 in some sample gives no log column on its first run.
           		for (int i=firstAutoDescriptor; i<numBasicQuantumProperties; i++) {
           			propertyColumn = (PropertyColumn)dependents.get(i);
           			PropertyColumn logPropertyColumn = descrCache.getPropertyColumn("chemical sample", "ln("+propertyColumn.getPropertyName()+")",  
           					"transformedProperty",  "ln",  "ln",  propertyColumn,  null,  null);
           			boolean alreadyValidated = descrCache.isColumnValidated(logPropertyColumn);
           			boolean greaterThanZero = true;
           			
           			// get rows that need evaluation
           			int[] selectedEmptyRows = getRowsToEvaluate(logPropertyColumn, selectedRows, customDescriptors);
           			
           			// compute new values from existing values
           			for (int j=0; j<selectedEmptyRows.length; j++) {
           				Cell cellAt = propertyColumn.getCellAt(selectedEmptyRows[j]);
           				if (cellAt!=null && cellAt.getValue() instanceof Number) {
	           				Number propertyValue = (Number)cellAt.getValue();
	           				if (!(propertyValue.doubleValue()>0)) {
	           					greaterThanZero = false;
	           					break;
	           				}
	           				Double value = Math.log(propertyValue.doubleValue());
	           				logPropertyColumn.setCellAt(new PropertyCell(value), selectedEmptyRows[j]);
           				}
           				if (m_eval.isStopped()) {
           					throw new InterruptedException();
           				}
           			}
           			if (alreadyValidated) {
               			dependents.add(logPropertyColumn); // an already validated column is always added
           			}
           			else if (greaterThanZero) {
               			dependents.add(logPropertyColumn);
               			descrCache.setColumnValidated(logPropertyColumn);
           			}
           		}
        		
           		// calculate 1/descriptor
           		
           		updateProgressMonitor(ProgressStep.AUTO_DESCRIPTOR_INVERSE, 
           				1.0, 
           				ResourceManager.getResource("DESCRIPTOR_INVERSE"));
           		
           		// Inverses are rejected on the first zero value; negative values are allowed, e.g.
           		// -2 gives -0.5.
           		for (int i=firstAutoDescriptor; i<numBasicQuantumProperties; i++) {
           			propertyColumn = (PropertyColumn)dependents.get(i);
           			PropertyColumn inversePropertyColumn = descrCache.getPropertyColumn("chemical sample", "1.0/"+propertyColumn.getPropertyName(),  
           					"transformedProperty",  "inverse",  "inverse",  propertyColumn,  null,  null);
           			boolean alreadyValidated = descrCache.isColumnValidated(inversePropertyColumn);
           			boolean greaterThanZero = true;
           			
           			// get rows that need evaluation
           			int[] selectedEmptyRows = getRowsToEvaluate(inversePropertyColumn, selectedRows, customDescriptors);
           			
           			// compute new values from existing values
           			for (int j=0; j<selectedEmptyRows.length; j++) {
           				Cell cellAt = propertyColumn.getCellAt(selectedEmptyRows[j]);
           				if (cellAt!=null && cellAt.getValue() instanceof Number) {
	           				Number propertyValue = (Number)cellAt.getValue();
	           				if (propertyValue.doubleValue()==0) {
	           					greaterThanZero = false;
	           					break;
	           				}
	           				Double value = 1/propertyValue.doubleValue();
	           				inversePropertyColumn.setCellAt(new PropertyCell(value), selectedEmptyRows[j]);
           				}
           				if (m_eval.isStopped()) {
           					throw new InterruptedException();
           				}
           			}
           			if (alreadyValidated) {
               			dependents.add(inversePropertyColumn); // an already validated column is always added
           			}
           			else if (greaterThanZero) {
               			dependents.add(inversePropertyColumn);
               			descrCache.setColumnValidated(inversePropertyColumn);
           			}
           		}
        		
        		// square root of descriptors in descriptorColumns
        		
           		updateProgressMonitor(ProgressStep.AUTO_DESCRIPTOR_SQRT, 
           				1.0, 
           				ResourceManager.getResource("DESCRIPTOR_SQRT"));
           		
           		// Square roots need all values positive, some change larger than 0.01 and more
           		// than one value; e.g. values 1 and 1 change nothing and are dropped, values 4 and
           		// 9 give 2 and 3 and are kept.
           		for (int i=firstAutoDescriptor; i<numBasicQuantumProperties; i++) {
           			propertyColumn = (PropertyColumn)dependents.get(i);
           			PropertyColumn sqrtPropertyColumn = descrCache.getPropertyColumn("chemical sample", "sqrt("+propertyColumn.getPropertyName()+")",  
           					"transformedProperty",  "sqrt",  "square root",  propertyColumn,  null,  null);
           			boolean alreadyValidated = descrCache.isColumnValidated(sqrtPropertyColumn);
           			boolean valueChanged = false;
           			int numNotZero = 0;
           			boolean greaterThanZero = true;
           			
           			// get rows that need evaluation
           			int[] selectedEmptyRows = getRowsToEvaluate(sqrtPropertyColumn, selectedRows, customDescriptors);
           			
           			// compute new values from existing values
           			for (int j=0; j<selectedEmptyRows.length; j++) {
           				Cell cellAt = propertyColumn.getCellAt(selectedEmptyRows[j]);
           				if (cellAt!=null && cellAt.getValue() instanceof Number) {
	           				Number propertyValue = (Number)cellAt.getValue();
	           				double val = propertyValue.doubleValue();
	           				if (!(val>0)) {
	           					greaterThanZero = false;
	           					break;
	           				}
	           				numNotZero++;
	           				double sqrtVal = Math.sqrt(val);
	           				if (Math.abs(val-sqrtVal)>0.01) {
	           					valueChanged = true;
	           				}
	           				Double value = sqrtVal;
	           				sqrtPropertyColumn.setCellAt(new PropertyCell(value), selectedEmptyRows[j]);
           				}
           				if (m_eval.isStopped()) {
           					throw new InterruptedException();
           				}
           			}
           			if (alreadyValidated) {
               			dependents.add(sqrtPropertyColumn); // an already validated column is always added
           			}
           			else if (greaterThanZero && valueChanged && numNotZero>1) {
               			dependents.add(sqrtPropertyColumn);	// add square root to list of descriptors only if it gives different values than the original
               			descrCache.setColumnValidated(sqrtPropertyColumn);
           			}
           		}
        	}
        	
        	// eliminate constant-value descriptors
        	int i = dependents.size();
        	// Walks backwards from the end down to firstAutoDescriptor so removals do not shift
        	// indexes still to be visited; a column for which indexOfSingletonValueRow returns a
        	// row (a non-negative index) is removed.
        	while (--i>=firstAutoDescriptor) {
        		propertyColumn = (PropertyColumn)dependents.get(i);
        		if (propertyColumn.indexOfSingletonValueRow()>=0) {
        			dependents.remove(i);
        		}
        	}
        	
        	return dependents;
        }
	
	/**
	 * Control run: appends NUMBER_RANDOM_DESCRIPTORS columns built on the PLevalRandom procedure,
	 * then evaluates every dependent, the data column included, over the selected rows. Progress
	 * runs 0 to 50 while creating and 50 to 100 while evaluating; e.g. creating column 232 of 465
	 * reports round(23200 / 930) = 25.
	 */
	private ArrayList<Column> randomDescriptors(ArrayList<Column> dependents, int[] selectedRows)
	throws InterruptedException
	{
		Column predictColumn = dependents.get(0);
		DataModel dataModel = predictColumn.getDataModel();
		
		// Random columns get model indexes counting up from 200.
		int startIndex = 200;
		PropertyColumn propertyColumn = null;
		for (int i = 0; i < NUMBER_RANDOM_DESCRIPTORS; ++i)
		{
			PropertyColumn randomColumn = new PropertyColumn(
					dataModel, startIndex++, "chemical sample", 
					"random_" + i, "random values [0,1]", 
					"PLevalRandom", "extract from sample", this.addSelectionCheckbox);

			dependents.add(randomColumn);
			int progress = (int)Math.round( (100.0 * i) / (2 * NUMBER_RANDOM_DESCRIPTORS));
			// The note is looked up as a resource key built from the column number.
			updateProgressMonitor(progress, ResourceManager
					.getResource("Random column " + i));						
			if( m_eval.isStopped() )
				throw new InterruptedException();			
		}		
		
		int nn = dependents.size();
		for( int i=0; i<nn; ++i )
		{
			// Every dependent is cast to PropertyColumn, index 0 included, so this path expects a
			// property column as the data column.
			propertyColumn = (PropertyColumn)dependents.get(i);
				
			if( propertyColumn.getModelIndex() != m_parentModelIndex )
				propertyColumn.setParentModelIndex(m_parentModelIndex);
			
			int progress = (int)Math.round( (100.0 * (i+NUMBER_RANDOM_DESCRIPTORS) ) / (2 * NUMBER_RANDOM_DESCRIPTORS) );
			updateProgressMonitor(progress, ResourceManager.getResource("EVALUATING") + 
						" "	+ propertyColumn.getHeading(true));
			
			if( m_eval.isStopped() )
				throw new InterruptedException();	
			
			// Evaluated with messages shown (silently false), unlike the single-row evaluations in
			// autoDescriptors.
			propertyColumn.evaluate(selectedRows,null, false);		
		}				
		return dependents;
	}
	
	/**
	 * Appends functional-group and ring descriptors. All go into countProperties for the singleton
	 * footnotes; all except the nonaromatic ring counts and the two ring-size columns also go into
	 * groupCountProperties, which define the sample space.
	 */
	private void groupAndRingCounts(
			DescriptorCache descrCache, 
			ArrayList<Column> dependents, 
			ArrayList<PropertyColumn> countProperties,
			ArrayList<PropertyColumn> groupCountProperties)
	{
		PropertyColumn propertyColumn = descrCache.getPropertyColumn("chemical sample", "group count",
				"groupCount", "PLevalgpCount_aldehyde", "aldehyde");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);
		groupCountProperties.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn("chemical sample", "group count",
				"groupCount",
				"PLevalgpCount_alkene", "alkene");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);
		groupCountProperties.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn("chemical sample", "group count",
				"groupCount",
				"PLevalgpCount_alkyne", "alkyne");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);
		groupCountProperties.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn("chemical sample", "group count",
				"groupCount",
				"PLevalgpCount_alkene_cyclic", "alkene cyclic");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);
		groupCountProperties.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn("chemical sample", "group count",
				"groupCount",
				"PLevalgpCount_amide", "amide");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);
		groupCountProperties.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn("chemical sample", "group count",
				"groupCount",
				"PLevalgpCount_amine", "amine");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);
		groupCountProperties.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn("chemical sample", "group count",
				"groupCount",
				"PLevalgpCount_sec-amine", "sec-amine");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);
		groupCountProperties.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn("chemical sample", "group count",
				"groupCount",
				"PLevalgpCount_tertiary-amine", "tert-amine");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);
		groupCountProperties.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn("chemical sample", "group count",
				"groupCount",
				"PLevalgpCount_carbonyl", "carbonyl");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);
		groupCountProperties.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn("chemical sample", "group count",
				"groupCount",
				"PLevalgpCount_carboxyl", "carboxyl");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);
		groupCountProperties.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn("chemical sample", "group count",
				"groupCount",
				"PLevalgpCount_carboxylate", "carboxylate");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);
		groupCountProperties.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn("chemical sample", "group count",
				"groupCount",
				"PLevalgpCount_cyano", "cyano");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);
		groupCountProperties.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn("chemical sample", "group count",
				"groupCount",
				"PLevalgpCount_ester", "ester");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);
		groupCountProperties.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn("chemical sample", "group count",
				"groupCount",
				"PLevalgpCount_ether", "ether");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);
		groupCountProperties.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn("chemical sample", "group count",
				"groupCount",
				"PLevalgpCount_hydroxyl", "hydroxyl");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);
		groupCountProperties.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn("chemical sample", "group count",
				"groupCount",
				"PLevalgpCount_ketone", "ketone");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);
		groupCountProperties.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn("chemical sample", "group count",
				"groupCount",
				"PLevalgpCount_methyl", "methyl");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);
		groupCountProperties.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn("chemical sample", "group count",
				"groupCount",
				"PLevalgpCount_methylene", "methylene");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);
		groupCountProperties.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn("chemical sample", "group count",
				"groupCount",
				"PLevalgpCount_nitro", "nitro");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);
		groupCountProperties.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn("chemical sample", "group count",
				"groupCount",
				"PLevalgpCount_azo", "azo");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);
		groupCountProperties.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn("chemical sample", "group count",
				"groupCount",
				"PLevalgpCount_nitroso", "nitroso");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);
		groupCountProperties.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn("chemical sample", "group count",
				"groupCount",
				"PLevalgpCount_guanidine", "guanidine");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);
		groupCountProperties.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn("chemical sample", "group count",
				"groupCount",
				"PLevalgpCount_phenol","phenol");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);
		groupCountProperties.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn("chemical sample", "group count",
				"groupCount",
				"PLevalgpCount_cyclic_alcohol","cyclic alcohol");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);
		groupCountProperties.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn("chemical sample", "group count",
				"groupCount",
				"PLevalgpCount_sulfide","sulfide");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);
		groupCountProperties.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn("chemical sample", "group count",
				"groupCount",
				"PLevalgpCount_peroxy","peroxy");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);
		groupCountProperties.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn("chemical sample", "group count",
				"groupCount",
				"PLevalgpCount_disulfide","disulfide");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);
		groupCountProperties.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn("chemical sample", "group count",
				"groupCount",
				"PLevalgpCount_sulfone","sulfone");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);
		groupCountProperties.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn("chemical sample", "group count",
				"groupCount",
				"PLevalgpCount_thiol","thiol");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);
		groupCountProperties.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn("chemical sample", "group count",
				"groupCount",
				"PLevalgpCount_water","water");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);
		groupCountProperties.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn("chemical sample", "ring count",
				"ringCount",
				"PLevalringCount_0_0", "all rings");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);
		groupCountProperties.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn("chemical sample", "ring count",
				"ringCount",
				"PLevalringCount_0_1", "all aromatic rings");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);
		groupCountProperties.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn("chemical sample", "ring count",
				"ringCount",
				"PLevalringCount_0_2", "all nonaromatic rings");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn("chemical sample", "ring count",
				"ringCount",
				"PLevalringCount_3_0", "three-membered rings");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);
		groupCountProperties.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn("chemical sample", "ring count",
				"ringCount",
				"PLevalringCount_4_0", "four-membered rings");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);
		groupCountProperties.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn("chemical sample", "ring count",
				"ringCount",
				"PLevalringCount_5_0", "five-membered rings");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);
		groupCountProperties.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn("chemical sample", "ring count",
				"ringCount",
				"PLevalringCount_5_1", "five-membered aromatic rings");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);
		groupCountProperties.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn("chemical sample", "ring count",
				"ringCount",
				"PLevalringCount_5_2", "five-membered nonaromatic rings");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);


		propertyColumn = descrCache.getPropertyColumn("chemical sample", "ring count",
				"ringCount",
				"PLevalringCount_6_0", "six-membered rings");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);
		groupCountProperties.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn("chemical sample", "ring count",
				"ringCount",
				"PLevalringCount_6_1", "six-membered aromatic rings");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);
		groupCountProperties.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn("chemical sample", "ring count",
				"ringCount",
				"PLevalringCount_6_2", "six-membered nonaromatic rings");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn("chemical sample", "ring count",
				"ringCount",
				"PLevalringCount_99_0", "seven-to-twelve membered rings");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);
		groupCountProperties.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn("chemical sample", "ring count",
				"ringCount",
				"PLevalringCount_99_1", "seven-to-twelve membered aromatic rings");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);
		groupCountProperties.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn("chemical sample", "ring size",
				"ringSizeInfo", "PLevalringSizeSml", "size of smallest ring");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn("chemical sample", "ring size",
				"ringSizeInfo", "PLevalringSizeLrg", "size of largest ring");
		dependents.add(propertyColumn);
		countProperties.add(propertyColumn);
	}
	
	/**
	 * Appends twelve partial-charge descriptors computed by the given procedure: gchrg for
	 * topological runs and extraction from the sample for quantum runs. They go only into
	 * dependents, not into the count lists.
	 */
	private void partialChargeProperties(DescriptorCache descrCache, ArrayList<Column> dependents, String procedureName)
	{
		
		String propertyOf = "chemical sample";
		PropertyColumn propertyColumn = descrCache.getPropertyColumn(
				"chemical sample", "highest partial charge on H", "highestHCharge",
				"PLevalHighestHpchrg", procedureName);

		dependents.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn(propertyOf, "highest partial charge on donatable H",
				"highestFreeHCharge",
				"PLevalHighestFreeHpchrg", procedureName);

		dependents.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn(propertyOf, 
				"lowest partial charge on free H acceptor", "lowestFreeHAcceptorCharge",
				"PLevalLowestFreeHAcceptorpchrg", procedureName);

		dependents.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn(propertyOf,
				"lowest partial charge on H", "lowestHCharge",
				"PLevalLowestHpchrg", procedureName);

		dependents.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn(propertyOf, 
				"lowest partial charge on O",
				"lowestOCharge", "PLevalLowestOpchrg", procedureName);

		dependents.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn(propertyOf,
				"lowest partial charge on N", "lowestNCharge", "PLevalLowestNpchrg",
				procedureName);

		dependents.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn(propertyOf, 
				"highest partial charge on C", "highestCCharge", "PLevalHighestCpchrg",
				procedureName);

		dependents.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn(propertyOf, 
				"lowest partial charge on C", "lowestCCharge", "PLevalLowestCpchrg",
				procedureName);

		dependents.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn(propertyOf,
				"second highest partial charge on H", "secondHighestHCharge",
				"PLevalSecondHighestHpchrg", procedureName);

		dependents.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn(propertyOf,
				"third highest partial charge on H", "thirdHighestHCharge",
				"PLevalThirdHighestHpchrg", procedureName);

		dependents.add(propertyColumn);

		propertyColumn = descrCache.getPropertyColumn(propertyOf, 
				"highest partial charge on N", "highestNCharge", "PLevalHighestNpchrg",
				procedureName);

		dependents.add(propertyColumn);
		
		propertyColumn = descrCache.getPropertyColumn(propertyOf, 
				"dipole moment from partial charges", "dipole", "PLevalDipole",
				procedureName);

		dependents.add(propertyColumn);
	}

  /**
   * Adds charged partial surface area descriptors
   * @param descrCache
   * @param dependents
   * @param totalSurfaceArea
   * @param propertyName
   */
  private void addCPSADescriptors(DescriptorCache descrCache,
      ArrayList<Column> dependents,
      PropertyColumn totalSurfaceArea, String propertyName) {
    // Builds charged partial surface area descriptors: base charge and area columns from the
    // cache, then ratio, product and difference columns derived from them. When no accessible area
    // column is passed, as in quick runs, one is fetched and appended here. The four charge
    // columns use the extract-from-sample procedure in every case.
    final String propertyOf = "chemical sample";
    String name, minimalPropertyName, constructionProcedure;
    PropertyColumn propCol;
    
    propertyName = "highest partial charge";
    minimalPropertyName = "highestPartialCharge";
    name = "PLevalHighestpchrg";
    constructionProcedure = "extract from sample";
    PropertyColumn highestPositivePartialChargeColumn = descrCache.getPropertyColumn(
        propertyOf, propertyName, minimalPropertyName,
        name, constructionProcedure);
    dependents.add(highestPositivePartialChargeColumn);

    propertyName = "lowest partial charge";
    minimalPropertyName = "lowestPartialCharge";
    name = "PLevalLowestpchrg";
    constructionProcedure = "extract from sample";
    PropertyColumn lowestNegativePartialChargeColumn = descrCache.getPropertyColumn(propertyOf, propertyName,
        minimalPropertyName, name,
        constructionProcedure);
    dependents.add(lowestNegativePartialChargeColumn);
     
    constructionProcedure = "extract from sample";
    propertyName = "total positive partial charge";
    minimalPropertyName = "totalPositivePartialCharge";
    name = "PLevalTotalPositivepchrg";
    PropertyColumn totalPositivePartialChargeColumn = descrCache.getPropertyColumn("chemical sample", propertyName,
        minimalPropertyName, name,
        constructionProcedure);
    dependents.add(totalPositivePartialChargeColumn);

    constructionProcedure = "extract from sample";
    propertyName = "total negative partial charge";
    minimalPropertyName = "totalNegativePartialCharge";
    name = "PLevalTotalNegativepchrg";
    PropertyColumn totalNegativePartialChargeColumn = descrCache.getPropertyColumn("chemical sample", propertyName,
        minimalPropertyName, name,
        constructionProcedure);
    dependents.add(totalNegativePartialChargeColumn);
    
    
    // Create the relative positive partial charge descriptor
    propertyName = highestPositivePartialChargeColumn
        .getPropertyName()
        + "/total positive partial charge";
    minimalPropertyName = "transformedProperty";
    name = "divideBySecondProperty";
    constructionProcedure = "divide by total positive partial charge";
    // Relative positive charge: highest partial charge over total positive partial charge, e.g.
    // 0.4 / 1.6 = 0.25.
    PropertyColumn relativePositivePartialChargeColumn = descrCache.getPropertyColumn(propertyOf, propertyName,
        minimalPropertyName, name,
        constructionProcedure,
        highestPositivePartialChargeColumn,
        totalPositivePartialChargeColumn,
        null);
    dependents.add(relativePositivePartialChargeColumn);

    
    // Create the relative negative partial charge descriptor
    propertyName = lowestNegativePartialChargeColumn
        .getPropertyName()
        + "/total negative partial charge";
    minimalPropertyName = "transformedProperty";
    name = "divideBySecondProperty";
    constructionProcedure = "divide by total negative partial charge";
    // Relative negative charge: lowest partial charge over total negative partial charge.
    PropertyColumn relativeNegativePartialChargeColumn = descrCache.getPropertyColumn(propertyOf, propertyName,
        minimalPropertyName, name,
        constructionProcedure,
        lowestNegativePartialChargeColumn,
        totalNegativePartialChargeColumn,
        null);
    dependents.add(relativeNegativePartialChargeColumn);
    
    
    /*
     * The next set of properties focus on surface areas.
     */
    String propName;
    PropertyColumn positiveMatrixValueColumn;
    PropertyColumn negativeMatrixValueColumn;
    PropertyColumn positiveNegativeDifferenceMatrixValueColumn;
    PropertyColumn totalChargeWeightedPartialPositiveSurfaceArea;
    PropertyColumn totalChargeWeightedPartialNegativeSurfaceArea;
    
    if (totalSurfaceArea == null) {
      constructionProcedure = "standard procedure";
      propertyName = "total accessible surface area";
      minimalPropertyName = "totalSurfaceArea";
      name = "PLevalAccessibleSurfaceArea";
      totalSurfaceArea = descrCache.getPropertyColumn(propertyOf,
          propertyName, minimalPropertyName, name, constructionProcedure);
      // The fetched total area is appended once here; the HSA builder may fetch and append it
      // again.
      dependents.add(totalSurfaceArea);
    }

    // Create the partial positive surface area descriptor
    propertyName = "partial positive surface area";
    minimalPropertyName = "partialPositiveSurfaceArea";
    name = "PLevalPartialPositiveSurfaceArea";
    constructionProcedure = "standard procedure";
    positiveMatrixValueColumn = descrCache.getPropertyColumn(propertyOf, propertyName,
        minimalPropertyName, name,
        constructionProcedure);
    dependents.add(positiveMatrixValueColumn);

    // Create the value descriptor for total charged weighted
    // positive
    // partial surface area
    minimalPropertyName = "transformedProperty";
    propName = positiveMatrixValueColumn
        .getPropertyName() + "*total positive partial charge";
    name = "multiplyBySecondProperty";
    constructionProcedure = "multiply by total positive partial charge";
    // Charge-weighted area: positive partial area times total positive partial charge.
    totalChargeWeightedPartialPositiveSurfaceArea = descrCache
        .getPropertyColumn(propertyOf,
            propName, minimalPropertyName, name,
            constructionProcedure,
            positiveMatrixValueColumn, totalPositivePartialChargeColumn,
            null);
    dependents.add(totalChargeWeightedPartialPositiveSurfaceArea);

    // Create the partial negative surface area descriptor
    propertyName = "partial negative surface area";
    minimalPropertyName = "partialNegativeSurfaceArea";
    name = "PLevalPartialNegativeSurfaceArea";
    constructionProcedure = "standard procedure";
    negativeMatrixValueColumn = descrCache.getPropertyColumn(propertyOf,
        propertyName,
        minimalPropertyName, name,
        constructionProcedure);
    dependents.add(negativeMatrixValueColumn);

    // Create the value descriptor for total charged weighted
    // negative
    // partial surface area
    minimalPropertyName = "transformedProperty";
    propName = negativeMatrixValueColumn
        .getPropertyName() + "*total negative partial charge";
    name = "multiplyBySecondProperty";
    constructionProcedure = "multiply by total negative partial charge";
    totalChargeWeightedPartialNegativeSurfaceArea = descrCache.getPropertyColumn(propertyOf, propName,
        minimalPropertyName, name,
        constructionProcedure,
        negativeMatrixValueColumn, totalNegativePartialChargeColumn,
        null);
    dependents.add(totalChargeWeightedPartialNegativeSurfaceArea);

    // Create the value descriptor for the difference between
    // positive
    // and negative matrix values
    minimalPropertyName = "transformedProperty";
    propertyName = positiveMatrixValueColumn
        .getPropertyName() + "-"
        + negativeMatrixValueColumn.getPropertyName();
    name = "subtractSecondProperty";
    constructionProcedure = "subtract "
        + negativeMatrixValueColumn
            .getPropertyName();
    // Difference of positive and negative partial areas; the next column subtracts the
    // charge-weighted negative area from this difference.
    positiveNegativeDifferenceMatrixValueColumn = descrCache
        .getPropertyColumn(propertyOf,
            propertyName, minimalPropertyName, name,
            constructionProcedure,
            positiveMatrixValueColumn, negativeMatrixValueColumn,
            null);
    dependents.add(positiveNegativeDifferenceMatrixValueColumn);

    // Create the value descriptor for the difference between
    // total charge weighted positive and negative matrix values
    minimalPropertyName = "transformedProperty";
    propertyName = positiveNegativeDifferenceMatrixValueColumn
        .getPropertyName() + "-"
        + totalChargeWeightedPartialNegativeSurfaceArea.getPropertyName();
    name = "subtractSecondProperty";
    constructionProcedure = "subtract "
        + negativeMatrixValueColumn
            .getPropertyName();
    PropertyColumn differenceBetweenTotalChargeWeightedPositiveAndNegativePartialSurfaceAreas = descrCache
        .getPropertyColumn(propertyOf,
            propertyName, minimalPropertyName, name,
            constructionProcedure,
            positiveNegativeDifferenceMatrixValueColumn,
            totalChargeWeightedPartialNegativeSurfaceArea,
            null);
    dependents.add(differenceBetweenTotalChargeWeightedPositiveAndNegativePartialSurfaceAreas);

    // Create the value descriptor for the relative positivesurface
    // partial surface area
    minimalPropertyName = "transformedProperty";
    propertyName = positiveMatrixValueColumn.getPropertyName() + "/" + totalSurfaceArea.getPropertyName();
    name = "divideBySecondProperty";
    constructionProcedure = "divide by " + totalSurfaceArea.getPropertyName();
    // Fractions divide an area by the total accessible area, e.g. 120 / 400 = 0.3.
    PropertyColumn fractionalPartialPositiveSurfaceAreas = descrCache.getPropertyColumn(propertyOf, propertyName,
        minimalPropertyName, name,
        constructionProcedure,
        positiveMatrixValueColumn, totalSurfaceArea,
        null);
    dependents.add(fractionalPartialPositiveSurfaceAreas);
 
    // Create the value descriptor for the relative negativesurface
    // partial surface area
    minimalPropertyName = "transformedProperty";
    propertyName = negativeMatrixValueColumn
        .getPropertyName()
        + "/" + totalSurfaceArea.getPropertyName();
    name = "divideBySecondProperty";
    constructionProcedure = "divide by " + totalSurfaceArea.getPropertyName();
    PropertyColumn fractionalPartialNegativeSurfaceAreas = descrCache.getPropertyColumn(propertyOf,
        propertyName, minimalPropertyName,
        name, constructionProcedure,
        negativeMatrixValueColumn, totalSurfaceArea,
        null);
    dependents.add(fractionalPartialNegativeSurfaceAreas);

    // Create the value descriptor for the relative total charge
    // weighted
    // positive surface partial surface area
    minimalPropertyName = "transformedProperty";
    propertyName = totalChargeWeightedPartialPositiveSurfaceArea
        .getPropertyName()
        + "/" + totalSurfaceArea.getPropertyName();
    name = "divideBySecondProperty";
    constructionProcedure = "divide by " + totalSurfaceArea.getPropertyName();
    PropertyColumn fractionalTotalChargeWeightedPositiveSurfaceAreas = descrCache.getPropertyColumn(propertyOf,
        propertyName, minimalPropertyName,
        name, constructionProcedure,
        totalChargeWeightedPartialPositiveSurfaceArea,
        totalSurfaceArea, null);
    dependents.add(fractionalTotalChargeWeightedPositiveSurfaceAreas);

    // Create the value descriptor for the relative total charge
    // weighted
    // negative surface partial surface area
    minimalPropertyName = "transformedProperty";
    propertyName = totalChargeWeightedPartialNegativeSurfaceArea
        .getPropertyName()
        + "/" + totalSurfaceArea.getPropertyName();
    name = "divideBySecondProperty";
    constructionProcedure = "divide by " + totalSurfaceArea.getPropertyName();
    PropertyColumn fractionalTotalChargeWeightedNegativeSurfaceAreas = descrCache.getPropertyColumn(propertyOf,
        propertyName, minimalPropertyName,
        name, constructionProcedure,
        totalChargeWeightedPartialNegativeSurfaceArea,
        totalSurfaceArea, null);
    dependents.add(fractionalTotalChargeWeightedNegativeSurfaceAreas);
    
    
    
    constructionProcedure = "standard procedure";
    propertyName = "abs(charge) weighted area";
    minimalPropertyName = "absChargeWeightedSurfaceArea";
    name = "PLevalAbsChargeWeightedSurfaceArea";
    propCol = descrCache.getPropertyColumn(propertyOf, propertyName,
        minimalPropertyName, name, constructionProcedure);
    dependents.add(propCol);

    constructionProcedure = "standard procedure";
    propertyName = "charge weighted area";
    minimalPropertyName = "chargeWeightedSurfaceArea";
    name = "PLevalChargeWeightedSurfaceArea";
    propCol = descrCache.getPropertyColumn(propertyOf, propertyName,
        minimalPropertyName, name, constructionProcedure);
    dependents.add(propCol);

    constructionProcedure = "standard procedure";
    propertyName = "charge weighted polar area";
    minimalPropertyName = "chargeWeightedPolarSurfaceArea";
    name = "PLevalChargeWeightedPolarSurfaceArea";
    propCol = descrCache.getPropertyColumn(propertyOf, propertyName,
        minimalPropertyName, name, constructionProcedure);
    dependents.add(propCol);

    constructionProcedure = "standard procedure";
    propertyName = "charge weighted nonpolar area";
    minimalPropertyName = "chargeWeightedNonPolarSurfaceArea";
    name = "PLevalChargeWeightedNonPolarSurfaceArea";
    propCol = descrCache.getPropertyColumn(propertyOf, propertyName,
        minimalPropertyName, name, constructionProcedure);
    dependents.add(propCol);

    // Atomic charge weighted positive and negative areas
    constructionProcedure = "standard procedure";
    propertyName = "atomic charge weighted positive area";
    minimalPropertyName = "atomicChargeWeightedPositiveSurfaceArea";
    name = "PLevalChargeWeightedPositiveSurfaceArea";
    PropertyColumn atomicChargeWeightedPositiveSurfaceArea = descrCache
        .getPropertyColumn(propertyOf,
            propertyName, minimalPropertyName, name,
            constructionProcedure);
    dependents.add(atomicChargeWeightedPositiveSurfaceArea);

    constructionProcedure = "standard procedure";
    propertyName = "atomic charge weighted negative area";
    minimalPropertyName = "atomicChargeWeightedNegativeSurfaceArea";
    name = "PLevalChargeWeightedNegativeSurfaceArea";
    PropertyColumn atomicChargeWeightedNegativeSurfaceArea = descrCache
        .getPropertyColumn(propertyOf,
            propertyName, minimalPropertyName, name,
            constructionProcedure);
    dependents.add(atomicChargeWeightedNegativeSurfaceArea);

    
    String pName;
    // Create the value descriptor for the difference between
    // atomic positive
    // and negative charge weighted accessible partial surface areas
    minimalPropertyName = "transformedProperty";
    pName = atomicChargeWeightedPositiveSurfaceArea.getPropertyName()
        + "-" + atomicChargeWeightedNegativeSurfaceArea.getPropertyName();
    name = "subtractSecondProperty";
    constructionProcedure = "subtract "
        + atomicChargeWeightedNegativeSurfaceArea.getPropertyName();
    // Difference between the atomic-charge-weighted positive and negative areas.
    PropertyColumn differenceBetweenPosAndNegAtomicChargeWeightedPartialSurfaceAreas = descrCache.getPropertyColumn(
        propertyOf,
        pName, minimalPropertyName, name,
        constructionProcedure,
        atomicChargeWeightedPositiveSurfaceArea,
        atomicChargeWeightedNegativeSurfaceArea,
        null);
    dependents.add(differenceBetweenPosAndNegAtomicChargeWeightedPartialSurfaceAreas);

    // Create the value descriptor for the fractional atomic positive
    // charge weighted accessible surface area
    minimalPropertyName = "transformedProperty";
    pName = atomicChargeWeightedPositiveSurfaceArea.getPropertyName() + "/"
        + totalSurfaceArea.getPropertyName();
    name = "divideBySecondProperty";
    constructionProcedure = "divide by "
        + totalSurfaceArea.getPropertyName();
    PropertyColumn fractionalChargeWeightedPositiveSurfaceAreas = descrCache.getPropertyColumn(propertyOf,
        pName, minimalPropertyName, name,
        constructionProcedure,
        atomicChargeWeightedPositiveSurfaceArea,
        totalSurfaceArea, null);
    dependents.add(fractionalChargeWeightedPositiveSurfaceAreas);

    // Create the value descriptor for the fractional atomic negative
    // charge weighted accessible surface area
    minimalPropertyName = "transformedProperty";
    pName = atomicChargeWeightedNegativeSurfaceArea
        .getPropertyName()
        + "/" + totalSurfaceArea.getPropertyName();
    name = "divideBySecondProperty";
    constructionProcedure = "divide by "
        + totalSurfaceArea.getPropertyName();
    PropertyColumn fractionalChargeWeightedNegativeSurfaceAreas = descrCache.getPropertyColumn(propertyOf,
        pName, minimalPropertyName, name,
        constructionProcedure,
        atomicChargeWeightedNegativeSurfaceArea,
        totalSurfaceArea, null);
    dependents.add(fractionalChargeWeightedNegativeSurfaceAreas);

    constructionProcedure = "standard procedure";
    propertyName = "hydrogen donor partial surface area";
    minimalPropertyName = "hydrogenDonorPartialSurfaceArea";
    name = "PLevalHydrogenDonorPartialSurfaceArea";
    propCol = descrCache.getPropertyColumn(propertyOf, propertyName,
        minimalPropertyName, name, constructionProcedure);
    dependents.add(propCol);

    propName = propCol.getPropertyName() + "/"
        + totalSurfaceArea.getPropertyName();
    minimalPropertyName = "transformedProperty";
    name = "divideBySecondProperty";
    constructionProcedure = "divide by " + totalSurfaceArea.getPropertyName();
    // Each hydrogen-bond and high-charge area is followed by its fraction of the total area.
    PropertyColumn fractionalHydrogenDonorPartialSurfaceAreas = descrCache.getPropertyColumn(propertyOf, propName,
        minimalPropertyName, name,
        constructionProcedure, propCol,
        totalSurfaceArea, null);
    dependents.add(fractionalHydrogenDonorPartialSurfaceAreas);
    
    constructionProcedure = "standard procedure";
    propertyName = "hydrogen acceptor partial surface area";
    minimalPropertyName = "hydrogenAcceptorPartialSurfaceArea";
    name = "PLevalHydrogenAcceptorPartialSurfaceArea";
    propCol = descrCache.getPropertyColumn(propertyOf, propertyName,
        minimalPropertyName, name, constructionProcedure);
    dependents.add(propCol);

    propName = propCol.getPropertyName() + "/"
        + totalSurfaceArea.getPropertyName();
    minimalPropertyName = "transformedProperty";
    name = "divideBySecondProperty";
    constructionProcedure = "divide by " + totalSurfaceArea.getPropertyName();
    PropertyColumn fractionalHydrogenAcceptorPartialSurfaceAreas = descrCache.getPropertyColumn(propertyOf, propName,
        minimalPropertyName, name,
        constructionProcedure, propCol,
        totalSurfaceArea, null);
    dependents.add(fractionalHydrogenAcceptorPartialSurfaceAreas);
    
    constructionProcedure = "standard procedure";
    propertyName = "high charge partial surface area";
    minimalPropertyName = "highChargePartialSurfaceArea";
    name = "PLevalHighChargePartialArea";
    propCol = descrCache.getPropertyColumn(propertyOf, propertyName,
        minimalPropertyName, name, constructionProcedure);
    dependents.add(propCol);

    propName = propCol.getPropertyName() + "/"
        + totalSurfaceArea.getPropertyName();
    minimalPropertyName = "transformedProperty";
    name = "divideBySecondProperty";
    constructionProcedure = "divide by " + totalSurfaceArea.getPropertyName();
    PropertyColumn fractionalHighChargePartialSurfaceAreas = descrCache.getPropertyColumn(propertyOf, propName,
        minimalPropertyName, name,
        constructionProcedure, propCol,
        totalSurfaceArea, null);
    dependents.add(fractionalHighChargePartialSurfaceAreas);
    
    constructionProcedure = "standard procedure";
    propertyName = "high positive charge partial surface area";
    minimalPropertyName = "highPositiveChargePartialSurfaceArea";
    name = "PLevalHighPositiveChargePartialArea";
    propCol = descrCache.getPropertyColumn(propertyOf, propertyName,
        minimalPropertyName, name, constructionProcedure);
    dependents.add(propCol);

    propName = propCol.getPropertyName() + "/"
        + totalSurfaceArea.getPropertyName();
    minimalPropertyName = "transformedProperty";
    name = "divideBySecondProperty";
    constructionProcedure = "divide by " + totalSurfaceArea.getPropertyName();
    PropertyColumn fractionalHighPositiveChargePartialSurfaceAreas = descrCache.getPropertyColumn(propertyOf,
        propName, minimalPropertyName, name,
        constructionProcedure, propCol,
        totalSurfaceArea, null);
    dependents.add(fractionalHighPositiveChargePartialSurfaceAreas);
    
    constructionProcedure = "standard procedure";
    propertyName = "high negative charge partial surface area";
    minimalPropertyName = "highNegativeChargePartialSurfaceArea";
    name = "PLevalHighNegativeChargePartialArea";
    propCol = descrCache.getPropertyColumn(propertyOf, propertyName,
        minimalPropertyName, name, constructionProcedure);
    dependents.add(propCol);

    propName = propCol.getPropertyName() + "/"
        + totalSurfaceArea.getPropertyName();
    minimalPropertyName = "transformedProperty";
    name = "divideBySecondProperty";
    constructionProcedure = "divide by " + totalSurfaceArea.getPropertyName();
    PropertyColumn fractionalHighNegativeChargePartialSurfaceAreas = descrCache.getPropertyColumn(propertyOf,
        propName, minimalPropertyName, name,
        constructionProcedure, propCol,
        totalSurfaceArea, null);
    dependents.add(fractionalHighNegativeChargePartialSurfaceAreas);
    
    
    constructionProcedure = "standard procedure";
    propertyName = "electrophilic weighted area";
    minimalPropertyName = "electrophilicWeightedSurfaceArea";
    name = "PLevalElectrophilicWeightedSurfaceArea";
    // The reactivity-weighted areas are taken as they are, without derived columns.
    propCol = descrCache.getPropertyColumn(propertyOf, propertyName,
        minimalPropertyName, name, constructionProcedure);
    dependents.add(propCol);

    constructionProcedure = "standard procedure";
    propertyName = "nucleophilic weighted area";
    minimalPropertyName = "nucleophilicWeightedSurfaceArea";
    name = "PLevalNucleophilicWeightedSurfaceArea";
    propCol = descrCache.getPropertyColumn(propertyOf, propertyName,
        minimalPropertyName, name, constructionProcedure);
    dependents.add(propCol);

    constructionProcedure = "standard procedure";
    propertyName = "radical weighted area";
    minimalPropertyName = "radicalWeightedSurfaceArea";
    name = "PLevalRadicalWeightedSurfaceArea";
    propCol = descrCache.getPropertyColumn(propertyOf, propertyName,
        minimalPropertyName, name, constructionProcedure);
    dependents.add(propCol);
    
    
    constructionProcedure = "standard procedure";
    propertyName = "high electrophilic partial area";
    minimalPropertyName = "highElectrophilicPartialSurfaceArea";
    name = "PLevalHighElectrophilicPartialSurfaceArea";
    propCol = descrCache.getPropertyColumn(propertyOf, propertyName,
        minimalPropertyName, name, constructionProcedure);
    dependents.add(propCol);
    
    
    constructionProcedure = "standard procedure";
    propertyName = "high nucleophilic partial area";
    minimalPropertyName = "highNucleophilicPartialSurfaceArea";
    name = "PLevalHighNucleophilicPartialSurfaceArea";
    propCol = descrCache.getPropertyColumn(propertyOf, propertyName,
        minimalPropertyName, name, constructionProcedure);
    dependents.add(propCol);
    
    
    constructionProcedure = "standard procedure";
    propertyName = "high radical partial area";
    minimalPropertyName = "highRadicalPartialSurfaceArea";
    name = "PLevalHighRadicalPartialSurfaceArea";
    propCol = descrCache.getPropertyColumn(propertyOf, propertyName,
        minimalPropertyName, name, constructionProcedure);
    dependents.add(propCol);

  }

  /**
   * Adds hydrophobic surface area descriptors
   * 
   * @param descrCache
   * @param dependents
   * @param totalSurfaceArea
   */
  private void addHSADescriptors(DescriptorCache descrCache,
      ArrayList<Column> dependents, PropertyColumn totalSurfaceArea) {

    // Appends the hydrophobic dipole and the hydrophobicity-weighted areas, their difference and
    // their fractions of the total accessible area, fetching and appending the total area first
    // when none is passed.
    final String propertyOf = "chemical sample";
    String name, propertyName, minimalPropertyName, constructionProcedure;

    constructionProcedure = "standard procedure";
    propertyName = "hydrophobic dipole";
    minimalPropertyName = "hydrophobicDipole";
    name = "PLevalHydrophobicDipole";
    PropertyColumn hydrophobicDipolePartialSurfaceArea = descrCache.getPropertyColumn(propertyOf, propertyName,
        minimalPropertyName, name,
        constructionProcedure);
    dependents.add(hydrophobicDipolePartialSurfaceArea);

    String propName;
    if (totalSurfaceArea == null) {
      constructionProcedure = "standard procedure";
      propertyName = "total accessible surface area";
      minimalPropertyName = "totalSurfaceArea";
      name = "PLevalAccessibleSurfaceArea";
      totalSurfaceArea = descrCache.getPropertyColumn(propertyOf,
          propertyName, minimalPropertyName, name, constructionProcedure);
      dependents.add(totalSurfaceArea);
    }

    // Create the hydrophobicity weighted area descriptor
    propertyName = "hydrophobicity weighted area";
    minimalPropertyName = "hydrophobicityWeightedSurfaceArea";
    name = "PLevalHydrophobicityWeightedSurfaceArea";
    constructionProcedure = "standard procedure";
    PropertyColumn hydrophobicityWeightedSurfaceArea = descrCache.getPropertyColumn(propertyOf,
        propertyName, minimalPropertyName,
        name, constructionProcedure);
    dependents.add(hydrophobicityWeightedSurfaceArea);

    // Create the hydrophobicity weighted positive area descriptor
    propertyName = "hydrophobicity weighted positive area";
    minimalPropertyName = "hydrophobicityWeightedPositiveSurfaceArea";
    name = "PLevalHydrophobicityWeightedPositiveSurfaceArea";
    constructionProcedure = "standard procedure";
    PropertyColumn hydrophobicityWeightedPositiveSurfaceArea = descrCache.getPropertyColumn(propertyOf,
        propertyName, minimalPropertyName,
        name, constructionProcedure);
    dependents.add(hydrophobicityWeightedPositiveSurfaceArea);

    propertyName = "hydrophobicity weighted negative area";
    minimalPropertyName = "hydrophobicityWeightedNegativeSurfaceArea";
    name = "PLevalHydrophobicityWeightedNegativeSurfaceArea";
    constructionProcedure = "standard procedure";
    PropertyColumn hydrophobicityWeightedNegativeSurfaceArea = descrCache.getPropertyColumn(propertyOf,
        propertyName, minimalPropertyName,
        name, constructionProcedure);
    dependents.add(hydrophobicityWeightedNegativeSurfaceArea);

     //Create the value descriptor for the difference between
    // positive
    // and negative matrix values
    minimalPropertyName = "transformedProperty";
    propertyName = hydrophobicityWeightedPositiveSurfaceArea.getPropertyName()
        + "-"
        + hydrophobicityWeightedNegativeSurfaceArea.getPropertyName();
    name = "subtractSecondProperty";
    constructionProcedure = "subtract "
        + hydrophobicityWeightedNegativeSurfaceArea.getPropertyName();
    PropertyColumn differenceBetweenPosAndNegAtomicHydrophobicityWeightedPartialSurfaceAreas = descrCache
        .getPropertyColumn(propertyOf,
            propertyName, minimalPropertyName,
            name, constructionProcedure,
            hydrophobicityWeightedPositiveSurfaceArea,
            hydrophobicityWeightedNegativeSurfaceArea, null);
    dependents.add(differenceBetweenPosAndNegAtomicHydrophobicityWeightedPartialSurfaceAreas);

    // Create the relativehydrophobicity weighted positive surface area
    // descriptor,
    // as divided by total surface area.
    propName = hydrophobicityWeightedPositiveSurfaceArea
        .getPropertyName()
        + "/"
        + totalSurfaceArea.getPropertyName();
    // minimalPropertyName still holds "transformedProperty" from the difference column above.
    name = "divideBySecondProperty";
    constructionProcedure = "divide by " + totalSurfaceArea.getPropertyName();
    PropertyColumn fractionalHydrophobicityWeightedPositiveSurfaceAreas = descrCache.getPropertyColumn(
        propertyOf, propName, minimalPropertyName, name, constructionProcedure,
        hydrophobicityWeightedPositiveSurfaceArea,
        totalSurfaceArea, null);
    dependents.add(fractionalHydrophobicityWeightedPositiveSurfaceAreas);

    // Create the relativehydrophobicity weighted negative surface area
    // descriptor,
    // as divided by total surface area.
    propName = hydrophobicityWeightedNegativeSurfaceArea
        .getPropertyName()
        + "/"
        + totalSurfaceArea.getPropertyName();
    name = "divideBySecondProperty";
    constructionProcedure = "divide by " + totalSurfaceArea.getPropertyName();
    PropertyColumn fractionalHydrophobicityWeightedNegativeSurfaceAreas = descrCache.getPropertyColumn(
        propertyOf, propName, minimalPropertyName, name, constructionProcedure,
        hydrophobicityWeightedNegativeSurfaceArea,
        totalSurfaceArea, null);
    dependents.add(fractionalHydrophobicityWeightedNegativeSurfaceAreas);
  }

	/**
	 * Returns the excess of each value over clipValue, or 0 when at or below it, filled only for
	 * rows still empty: width 9.5 with clip 7 gives 2.5, width 6 gives 0. A row with a cell but no
	 * value stores 0; a row without a cell gets no value.
	 */
	private PropertyColumn makeClippedColumn(DescriptorCache descrCache, PropertyColumn columnToClip, 
			int clipValue, int[] selectedRows, 
			CustomDescriptors customDescriptors) {
		PropertyColumn clippedColumn = descrCache.getPropertyColumn(
				"chemical sample",columnToClip.getPropertyName()+">"+clipValue, "transformedProperty", "clipByConstant", 
				columnToClip.getPropertyName()+">"+clipValue,
				columnToClip, null, Double.valueOf(clipValue));
		int[] selectedEmptyRows = getRowsToEvaluate(clippedColumn, selectedRows, customDescriptors);
		for (int j = 0; j < selectedEmptyRows.length; j++) {
			double w = 0;
			Cell widthCell = columnToClip.getCellAt(selectedEmptyRows[j]);
			if (widthCell != null) {
				Double width = (Double) widthCell.getValue();
				if (width != null) {
					w = width;
					if (w > clipValue) {
						w -= clipValue;
					} else w = 0;
				}
				clippedColumn.setCellAt(new PropertyCell(Double.valueOf(w)), selectedEmptyRows[j]);
			}
		}
		return clippedColumn;
	}

	/**
	 * Fits dataAndDescriptorColumns[0] against the other columns on the training rows with the
	 * calculator for iProcessor, writing the slopes and intercept into coefficients. Training rows
	 * are derived once if unset, from rows eligible in all listed columns. Returns the solver's
	 * code; callers treat a negative code as failure.
	 */
	private int calculateRegressionEquation(ArrayList dataAndDescriptorColumns, double coefficients[], int iProcessor) {
		int returnCode = 0;
		Column dataCol = (Column) dataAndDescriptorColumns.get(0);
		int maxPossibleTrainingRows = dataCol.getSize();
		if (m_rowsUsedToDevelopQSARModel == null) {
			m_rowsUsedToDevelopQSARModel = new int[maxPossibleTrainingRows];
			m_rowsUsedToDevelopQSARModel = setEligibleRows(dataCol, dataAndDescriptorColumns, m_rowsUsedToDevelopQSARModel);
		}
		// Calculators are created lazily per worker index.
		if (regressionCalculators[iProcessor] == null) regressionCalculators[iProcessor] = new RegressionCalculator();
		returnCode = regressionCalculators[iProcessor].solveTheReducedEquation(dataAndDescriptorColumns, m_rowsUsedToDevelopQSARModel, coefficients);
		return returnCode;
	}

	/**
	 * Array variant: each list entry is a double[] already restricted to training rows. On success
	 * a quality record carrying the solver's covariance is returned; a negative code returns null.
	 */
	private RegressionQuality calculateRegressionEquationUsingDoubles(ArrayList dataAndDescriptorDoubles, double coefficients[], int iProcessor) {
		RegressionQuality regressionQuality = null;
		if (regressionCalculators[iProcessor] == null) regressionCalculators[iProcessor] = new RegressionCalculator();
		int returnCode = regressionCalculators[iProcessor].solveTheReducedEquationUsingDoubles(dataAndDescriptorDoubles, coefficients);
		if (returnCode >= 0) {
			regressionQuality = RegressionQuality.calculateRegressionQuality(dataAndDescriptorDoubles, coefficients);
			regressionQuality.covarianceMatrix = regressionCalculators[iProcessor].getCovariance();;		}
		return regressionQuality;
	}

	/**
	 * Same, but solves by SVD with a precomputed matrix of descriptor dot products that the
	 * caller's loops fill incrementally.
	 */
	private RegressionQuality calculateRegressionEquationUsingDoubles(ArrayList dataAndDescriptorDoubles, 
			double coefficients[], int iProcessor, double[][] preComputed) {
		RegressionQuality regressionQuality = null;
		int returnCode = 0;
		if (regressionCalculators[iProcessor] == null) regressionCalculators[iProcessor] = new RegressionCalculator();
		returnCode = regressionCalculators[iProcessor].solveTheReducedEquationUsingSVD(dataAndDescriptorDoubles, coefficients, preComputed);
		if (returnCode >= 0) {
			regressionQuality = RegressionQuality.calculateRegressionQuality(dataAndDescriptorDoubles, coefficients);
			regressionQuality.covarianceMatrix = regressionCalculators[iProcessor].getCovariance();
		}
		return regressionQuality;
	}

	/**
	 * A descriptor qualifies when, for every row whose data value is finite, it has a finite
	 * value, and when its standard deviation over those rows exceeds 0.0001. Transformed columns
	 * also need eligible source columns, checked recursively. Example: data at rows 0 to 4 and a
	 * descriptor missing at row 3 is rejected.
	 */
	private boolean isColumnEligible(Column dataCol, Column descriptorColumn) {
		boolean isEligible = true;
		if (descriptorColumn instanceof TransformedPropertyColumn) {
			PropertyColumn columnToTransform = ((TransformedPropertyColumn)descriptorColumn).getColumnToTransform();
			PropertyColumn scalingColumn = ((TransformedPropertyColumn)descriptorColumn).getScalingColumn();
			if (columnToTransform != null) isEligible &= isColumnEligible(dataCol, columnToTransform);
			if (scalingColumn != null) isEligible &= isColumnEligible(dataCol, scalingColumn);
		}
		// Rows where the data is missing or not finite are ignored entirely.
		int lastDataRow = dataCol.getSize();
		for (int row = 0; row < lastDataRow; row++) {
			Double dataCellDouble = getDoubleFromCell(dataCol, row);	
			if (dataCellDouble != null) {
				if (dataCellDouble.isNaN() || dataCellDouble.isInfinite()) continue;
				Double descriptorDouble = getDoubleFromCell(descriptorColumn, row);	
				if (descriptorDouble == null) return false;
				if (descriptorDouble.isNaN() || descriptorDouble.isInfinite()) return false;
			}
		}
		isEligible &= columnHasVariance(dataCol, descriptorColumn);
		return isEligible;
	}

	/**
	 * Sample standard deviation of the descriptor over rows with finite data: the mean first, then
	 * the sum of squared deviations divided by count - 1, or the plain sum for one value. Example:
	 * 2, 4 and 6 give mean 4, variance 8 / 2 = 4, deviation 2.
	 */
	private boolean columnHasVariance(Column dataCol, Column descriptorColumn) {
		int lastDataRow = dataCol.getSize();		
		double average = 0;
		double sumOfSquares = 0;
		int numberOfValues = 0;
		for (int row = 0; row < lastDataRow; row++) {
			Double dataCellDouble = getDoubleFromCell(dataCol, row);	
			if (dataCellDouble != null) {
				if (dataCellDouble.isNaN() || dataCellDouble.isInfinite()) continue;
			}
			else continue;

			// By the time isColumnEligible calls this, every row with finite data has a descriptor
			// value.
			Double descriptorDouble = getDoubleFromCell(descriptorColumn, row);	
			average += descriptorDouble;
			numberOfValues ++;
		}
		double variance = 0;
		if (numberOfValues > 0) {
			average /= numberOfValues;
			for (int row = 0; row < lastDataRow; row++) {
				Double dataCellDouble = getDoubleFromCell(dataCol, row);	
				if (dataCellDouble != null) {
					if (dataCellDouble.isNaN() || dataCellDouble.isInfinite()) continue;
				}
				else continue;

				Double descriptorDouble = getDoubleFromCell(descriptorColumn, row);	
				double doubleCellValue = descriptorDouble;
				double diff = doubleCellValue - average;
				sumOfSquares += diff*diff;

			}
			if (numberOfValues > 1) variance = sumOfSquares/(numberOfValues-1);
			else variance = sumOfSquares;
		}
		double standardDeviation = Math.sqrt(variance);
		// A deviation of 0.0001 or less counts as constant.
		return standardDeviation > 0.0001;
	}

	/**
	 * Runs the single-descriptor search, then labels the header with the model number and r^2 of
	 * m_regressionQuality, which getBestEquationText set during the search ("?" if no fit was
	 * accepted). It builds the report tabs and shows the best equations. An interruption is only
	 * logged, so whatever was found is still used; the method returns 0 in every case.
	 */
	private int calculateBestSingleRegressionEquation(ArrayList dependents) {
		int n = dependents.size();

		BestQSARs bestQSARs = null;
		try {
			bestQSARs = getBestSingleQSARs(n, n, dependents);
			m_log.debug(bestQSARs.toString());
		} catch (InterruptedException e) {
			m_log.error(e);
		}
		if (m_regressionQuality != null) 
			headerCell.setText(m_modelNumber + ". "
					+ headerCell.getText() + " r^2=" + label3Format.sprintf(m_regressionQuality.rSquare));
		else headerCell.setText(m_modelNumber + ". "
				+ headerCell.getText() + " r^2=?");
		// makeNewTabs also adopts the top equation as this column's coefficients.
		makeNewTabs(m_modelNumber, bestQSARs);

		setQSAREquation(bestQSARs, dependents);

		return 0;
	}

	/**
	 * Fits the data column against each eligible descriptor alone and offers every fit whose 1 -
	 * r^2 beats the current threshold to bestQSARs, whose returned value becomes the new
	 * threshold. Each accepted fit is spread into the n-slot layout with the slope at i-1 and the
	 * intercept at n-1, e.g. n = 5 and i = 3 give [0, 0, a, 0, b].
	 */
	private BestQSARs getBestSingleQSARs(int n, long toBeDone, ArrayList dependents) throws InterruptedException {
		double worstLowestError = Double.MAX_VALUE;
		// The description records how many descriptors were searched and is shown with the result.
		m_methodUsedToDetermineBestQSARs = "best of " + Integer.toString(dependents.size() - 1) + " descriptors";
		BestQSARs bestQSARs = new BestQSARs(n, dependents, m_methodUsedToDetermineBestQSARs);


		int done = 0;
		m_previousProgressTime = 0;
		// Choose best single descriptor with dependent
		for (int i = 1; i < n; i++) {

			ArrayList workingList = new ArrayList(2);

			// Set up 2-item list, result
			Column dataColumn = (Column) dependents.get(0);
			workingList.add(0, dataColumn);
			Column descriptorColumn = (Column) dependents.get(i);
			// Ineligible descriptors are skipped without a fit but still count as done.
			if (isColumnEligible(dataColumn, descriptorColumn)) {
				workingList.add(1, descriptorColumn);
				// Calculate best coefficients for these two columns


				double workingCoefficients[] = new double[2];
				// Uses calculator 0; this search runs on the calling thread only.
				if ((calculateRegressionEquation(workingList, workingCoefficients, 0)) >= 0) {		
					RegressionQuality regressionQuality = RegressionQuality.calculateRegressionQuality(workingList, workingCoefficients, m_rowsUsedToDevelopQSARModel);
					if ((1.0 - regressionQuality.rSquare) < worstLowestError) {
						double coefficients[] = new double[n];			
						// Make new best set of coefficients: only column i is used,
						// the constant term goes last.
						for(int j = 0; j < n; j++) coefficients[j] = 0;
						for (int j = 0; j < n-1; j++) {
							if (j == (i-1)) coefficients[i-1] = workingCoefficients[0];
							else coefficients[j] = 0;
						}
						coefficients[n-1] = workingCoefficients[1];	

						worstLowestError = bestQSARs.setBestCoeffients(coefficients, regressionQuality);
						int prog = (int) ((done * 50L / toBeDone) + 50L);
						updateProgressMonitor(prog, getBestEquationText(bestQSARs));
					}
				}
			}
			// Loop back and consider next new descriptor when used with first chemical property
			int progress = (int) ((done * 50L / toBeDone) + 50L);
			// Throttled progress on the 50 to 100 scale; done counts the descriptors visited.
			updateProgressMonitor(done, toBeDone);
			// If the search is stopped by the user, record where and throw an exception
			if (m_eval.isStopped()) {
				// On a stop the description records how far the search got, and the
				// InterruptedException then propagates to the caller.
				m_methodUsedToDetermineBestQSARs = 
						m_methodUsedToDetermineBestQSARs+".  The search was interrupted after " + Integer.toString(i) + " descriptors";
				bestQSARs.setMethodUsedToDetermineBestQSARs(m_methodUsedToDetermineBestQSARs);
				throw new InterruptedException();
			}
			done++;
		}
		return bestQSARs;
	}


	/**
	 * Turns each column into a double[] holding only the given rows, in column order, so list
	 * index k still matches dependent k. The searches use these arrays as their training data.
	 */
	public ArrayList convertColumnsToDoubles(ArrayList columns, int numOfSelectedRows, int[] selectedRows) {
		int n = columns.size();
		ArrayList doubleColumns = new ArrayList(n);
		for(int i=0; i < n; i++)
		{
			Column column = (Column) columns.get(i);			
			double[] doubles = column.getDoublesFromTheseRows(selectedRows, numOfSelectedRows);
			doubleColumns.add(doubles);
		}
		return doubleColumns;
	}


	/**
	 * toBeDone is the number of descriptor pairs, (n-2)(n-1)/2, e.g. 36 for n = 10 (nine
	 * descriptors), raised to 1 so progress never divides by zero.
	 */
	private int calculateBestDoubleRegressionEquation(ArrayList<Column> dependents,
			CustomDescriptors customDescriptors) {
		int n = dependents.size();
		BestQSARs bestQSARs = null;
		try {
			long toBeDone = ((long)(n-2)*(n-1))/2;
			if (toBeDone == 0) toBeDone = 1;
			// Best-QSAR runs first add a best-single column next to this one.
			if (m_bestTotalRegression) {
				addBestColumnsThrough(
						1, 0, n, toBeDone, dependents, customDescriptors);
			}
			bestQSARs = getBestDoubleQSARs(n, toBeDone, dependents, customDescriptors);
		} catch (InterruptedException e) {
			m_log.error(e);
		}

		if (m_regressionQuality != null)
			headerCell.setText(m_modelNumber + ". "
					+ headerCell.getText() + " r^2=" + label3Format.sprintf(m_regressionQuality.rSquare));
		else headerCell.setText(m_modelNumber + ". "
				+ headerCell.getText() + " r^2=?");

		makeNewTabs(m_modelNumber, bestQSARs);

		setQSAREquation(bestQSARs, dependents);

		return 0;
	}

	/**
	 * Tries every eligible pair k2 < k1 whose magnitudes are nonzero and whose correlation is
	 * below ACCEPTABLE_CORRELATION_MAXIMUM, fitting on the training-row arrays. The solve writes
	 * two slopes and the intercept into m_coefficients, which are then spread into an n-slot
	 * vector. k1 starts at 2 so each pair is tried once.
	 */
	private BestQSARs getBestDoubleQSARs(int n, long toBeDone, ArrayList<Column> dependents, 
			CustomDescriptors customDescriptors) throws InterruptedException {
		double worstLowestError = Double.MAX_VALUE;

		ArrayList doubleDescriptors = convertColumnsToDoubles(
				dependents, m_rowsUsedToDevelopQSARModel.length, m_rowsUsedToDevelopQSARModel);

		NumberFormat format = NumberFormat.getInstance();
		format.setMinimumFractionDigits(0);
		m_methodUsedToDetermineBestQSARs = "best from " + format.format(toBeDone) + " possible double combinations of " + Integer.toString(dependents.size() - 1) + " descriptors";
		BestQSARs bestQSARs = new BestQSARs(n, dependents, m_methodUsedToDetermineBestQSARs);

		m_log.debug("toBeDone "+toBeDone);
		int done = 0;
		// Eligibility is computed once per search from the data column and the custom settings.
		boolean[] isColumnEligible = isColumnEligible(dependents, customDescriptors);
		for (int k1 = 2; k1 < n; k1++) {	
			if (isColumnEligible[k1]) {
				double[] descriptorColumn1 = (double[]) doubleDescriptors.get(k1);
				// A NaN in a descriptor is only logged; the pair loop still runs.
				int badIndex = hasNaN(descriptorColumn1);
				if (badIndex != -1) {
					m_log.debug("Encountered NaN in "+dependents.get(k1).getHeading(true)+" at element "+badIndex);
				}
				double magnitudek1 = Cmu.aMagnitude(descriptorColumn1);
				for (int k2 = 1; k2 < k1; k2++) {
					if (isColumnEligible[k2]) {
						double[] descriptorColumn2 = (double[]) doubleDescriptors.get(k2);
						double magnitudek2 = Cmu.aMagnitude(descriptorColumn2);
						double normalizedCorrelation = Cmu.correlationCoefficient(descriptorColumn1, descriptorColumn2);
						// Pairs with a zero-magnitude descriptor or a correlation at or above the
						// limit are skipped, which avoids nearly collinear equations.
						if (!(magnitudek1 > 0 
								&& magnitudek2 > 0
								&& normalizedCorrelation < ACCEPTABLE_CORRELATION_MAXIMUM)) {		
							m_log.trace(" skipping: correlation of "+dependents.get(k1).getHeading(true)
									+" with "+dependents.get(k2).getHeading(true)
									+" is "+labelFormat.sprintf(normalizedCorrelation));	
							continue;
						}
						ArrayList workingList = new ArrayList(3);
						double[] dataColumn = (double[]) doubleDescriptors.get(0);
						workingList.add(dataColumn);
						workingList.add(descriptorColumn1);
						workingList.add(descriptorColumn2);
						// m_coefficients serves as the working buffer for this single-threaded
						// search.
						RegressionQuality regressionQuality = calculateRegressionEquationUsingDoubles(workingList, this.m_coefficients, 0);
						if (regressionQuality != null) {
							if ((1.0 - regressionQuality.rSquare) < worstLowestError) {
								double coefficients[] = new double[n];								
								// Make new best set of coefficients: only columns k1 and k2 are used,
								// the constant term goes last.
								for(int i = 0; i< n; i++) coefficients[i] = 0;
								for (int j = 0; j < n-1; j++) {
									if (j == (k1-1)) coefficients[k1-1] = m_coefficients[0];
									else if (j == (k2-1)) coefficients[k2-1] = m_coefficients[1];
									else coefficients[j] = 0;
								}
								coefficients[n-1] = m_coefficients[2];	
								worstLowestError = bestQSARs.setBestCoeffients(coefficients, regressionQuality);
								// done counts pairs before the current one: (k1-1)(k1-2)/2 + k2,
								// e.g. k1 = 5 and k2 = 3 give 6 + 3 = 9.
								done = (k1-1)*(k1-2)/2 + k2;
								long prog = (done * 50L / toBeDone) + 50L;
								updateProgressMonitor((int)prog, getBestEquationText(bestQSARs));
							}
						}
					}
				}
				// At most once a second the counter moves to the end of the current k1.
				if (System.currentTimeMillis() - 1000 > m_previousProgressTime)  {
					done = (k1-1)*(k1-2)/2 + n;
					m_log.trace("done="+done+" k1="+k1+" n-2="+(n-2));
					updateProgressMonitor(done, toBeDone);
				}
				// If the search is stopped by the user, record where and throw an exception
				if (m_eval.isStopped()) {
					m_methodUsedToDetermineBestQSARs = 
							m_methodUsedToDetermineBestQSARs+".  The search was interrupted after " + format.format(done) + " combinations";
					bestQSARs.setMethodUsedToDetermineBestQSARs(m_methodUsedToDetermineBestQSARs);
					throw new InterruptedException();
				}
			}
		}
		return bestQSARs;
	}

	/**
	 * Index of the first NaN in the array, or -1 when there is none.
	 */
	private int hasNaN(double[] doubles) {
		for (int i = 0; i < doubles.length; i++) {
			if (Double.isNaN(doubles[i])) return i;
		}
		return -1;
	}

	/**
	 * Shared gate for the ERM and genetic searches: more than impossibleTreshold training rows are
	 * needed (otherwise an error dialog and -1), and fewer than reliableTreshold gives a warning
	 * first. Example ERM-Double (2, 2, 9): 2 rows fail, 5 rows warn and run, 12 rows run. ERM
	 * reports 0 here; the genetic search returns its own code.
	 */
	private int calculateRegressionEquation(int maxDescriptors,
			int impossibleTreshold, int reliableTreshold, Method method) {
		int regressionStatusCode = -1;
		if (m_rowsUsedToDevelopQSARModel.length > impossibleTreshold) {
			if (m_rowsUsedToDevelopQSARModel.length < reliableTreshold) {
				JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), 
						ResourceManager.getResource("MORE_DATA_RECO_FOR_REGRESSION"),
						ResourceManager.getResource("WARNING_TITLE_KEY"), JOptionPane.WARNING_MESSAGE);
			}
			if (method == Method.GENETIC) {
				regressionStatusCode = calculateGeneticRegressionEquation(m_dependents, maxDescriptors);
			}
			else if (method == Method.ERM) {	
				calculateERMRegressionEquation(m_dependents, maxDescriptors);
				regressionStatusCode = 0;
			}
			else m_log.warn("Unexpected method: "+method);
		} else {
			JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), 
					ResourceManager.getResource("NOT_ENOUGH_DATA_FOR_REGRESSION"),
					ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
		}
		return regressionStatusCode;
	}

	@Override
	protected BestQSARs calculateERMRegressionEquation(ArrayList dataAndDescriptorColumns,
			int numberOfDescriptors) {
		// Runs the superclass ERM search, then builds the report tabs on the event thread with
		// invokeAndWait and shows the best equations; failures of the event-thread call go to the
		// AWT exception handler.
		final BestQSARs bestQSARs = super.calculateERMRegressionEquation(dataAndDescriptorColumns, numberOfDescriptors);
		
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					makeNewTabs(m_modelNumber, bestQSARs);
				}
			});

			setQSAREquation(bestQSARs, dataAndDescriptorColumns);
		} catch (InvocationTargetException | InterruptedException ie) {
			new AWTExceptionHandler().handle(Workspace.getInstance().getMainFrame(), ie, "Internal error");		
		}
		updateProgressMonitor(100);
		
		return bestQSARs;
	}

    /**
     * Genetic search over subsets of up to maxDescriptors. Several populations of 50 genomes
     * evolve for at most 2000 generations; each generation scores every genome by SVD on worker
     * threads, merges each population's best into one aggregate, lets populations take migrants
     * from a neighbour, and propagates with a mutation rate that rises while the top five
     * equations stay unchanged. It ends when they stay unchanged for numberToConverge generations
     * or the user stops.
     */
    private int calculateGeneticRegressionEquation(ArrayList<Column> dataAndDescriptorColumns, int maxDescriptors) {
        int n = dataAndDescriptorColumns.size();
        int maxGenerations = 2000;
        int populationSize = 50;
        // Populations grow with the square root of the column count: n = 100 gives 20, n = 2000
        // gives 88. numberToConverge is at least 99, e.g. 100 * 7 / 20 = 35 becomes 99, while n =
        // 2000 gives 14000 / 88 = 159.
        int numberOfPopulations = (int) Math.sqrt(n) * 2;
        int numberToConverge = Math.max(99, n * 7 / numberOfPopulations);
        if (m_progMon != null) m_progMon.setNote("GA with " + numberOfPopulations + " poplulations of " + populationSize + " for " + maxGenerations + " generations or until " + numberToConverge + " do not change the best");

        NumberFormat format = NumberFormat.getInstance();
        format.setMinimumFractionDigits(0);
        m_methodUsedToDetermineBestQSARs = "best of " + format.format((long) maxGenerations) + " generations of " + numberOfPopulations + " populations containing " + format.format((long) populationSize) + " genomes with " + format.format(maxDescriptors) + "-fold combinations of " + format.format(dataAndDescriptorColumns.size() - 1) + " descriptors using a genetic algorithm";

        // The aggregate collects the best equations of all populations and becomes the result.
        BestQSARs aggregateBestQSARs = new BestQSARs(n, dataAndDescriptorColumns, m_methodUsedToDetermineBestQSARs);

        QSARPopulation[] populations = new QSARPopulation[numberOfPopulations];
        BestQSARs[] bestQSARs = new BestQSARs[numberOfPopulations];
        for (int i = 0; i < numberOfPopulations; i++) {
            populations[i] = new QSARPopulation(populationSize, n, maxDescriptors);
            // Even and odd populations use the two initialisers, so their starting genomes differ.
            if (i % 2 == 0) {
                populations[i].initialize();
            } else {
                populations[i].initialize2();
            }
            bestQSARs[i] = new BestQSARs(n, dataAndDescriptorColumns, m_methodUsedToDetermineBestQSARs);
        }

        populations[0].setActiveAt(0, 0);

        try {

            int toBeDone = maxGenerations;
            if (toBeDone == 0) {
                toBeDone = 1;
            }

            // Thread slots are reused each generation; a slot is set to null again after its join.
            Thread[] threads = new Thread[numberOfQSARThreads];

            m_log.debug("toBeDone " + toBeDone);
            int done = 0;

            m_log.debug("maximum generations " + maxGenerations + " population size " + populationSize);
            m_previousProgressTime = 0;
            String oldBestQSARsTopFive = "";
            Column dataCol = dataAndDescriptorColumns.get(0);
            int maxPossibleTrainingRows = dataCol.getSize();
            // Training rows are recomputed from rows valid in every column, replacing any earlier
            // set.
            m_rowsUsedToDevelopQSARModel = new int[maxPossibleTrainingRows];
            m_rowsUsedToDevelopQSARModel = setEligibleRows(dataCol, dataAndDescriptorColumns, m_rowsUsedToDevelopQSARModel);
            ArrayList doubleDescriptors = convertColumnsToDoubles(dataAndDescriptorColumns, m_rowsUsedToDevelopQSARModel.length, m_rowsUsedToDevelopQSARModel);

            // Convergence is judged on the top five equation texts: any change among them resets
            // currentStableGeneration.
            int stableBestCount = 5;
            String[] currentBestEquationText = new String[stableBestCount];
            for (int i = 0; i < currentBestEquationText.length; i++) {
                currentBestEquationText[i] = "";
            }
            int currentStableGeneration = 0;

            for (int generationNumber = 0; generationNumber < maxGenerations; generationNumber++) {
                m_coefficients = new double[m_dependents.size()];
                if (m_rowsUsedToDevelopQSARModel != null) {
                    int nCols = populations[0].getNumberOfActiveGenes() + 1;
                    // Genomes are split into equal batches per thread, e.g. 50 genomes over 4
                    // threads give 13 per batch: [0,13), [13,26), [26,39) and [39,50). Each thread
                    // scores its batch in every population.
                    int batchSize = (populations[0].size() + numberOfQSARThreads - 1) / numberOfQSARThreads;
                    for (int i = 0, j = 0; i < numberOfQSARThreads; i++, j += batchSize) {
                        int start = j;
                        int upto = Math.min(j + batchSize, populations[0].size());
                        QSARPopulation[] fPopulations = populations;
                        threads[i] = new Thread() {
                            @Override
                            public void run() {
                                for (int i = 0; i < numberOfPopulations; i++) {
                                    solveQSARSubPoplulation(start, upto, fPopulations[i], dataAndDescriptorColumns, doubleDescriptors, nCols, bestQSARs[i]);
                                }
                            }
                        };
                    }
                    for (int i = 0; i < numberOfQSARThreads; i++) {
                        if (threads[i] != null) {
                            threads[i].setPriority(Thread.MIN_PRIORITY);
                            threads[i].start();
                        }
                    }

                    // All threads are joined before merging and propagation, so no scoring
                    // overlaps with the next generation.
                    for (int i = 0; i < numberOfQSARThreads; i++) {
                        if (threads[i] != null) {
                            threads[i].join();
                            threads[i] = null;
                        }
                    }

                    double mutationRate = .05;
                    // The mutation rate is 0.05, rising to 0.25 after min(100, numberToConverge /
                    // 4) stable generations and to 0.5 after min(200, numberToConverge / 2); with
                    // 99 that is after 24 and after 49 generations.
                    if (generationNumber > currentStableGeneration + Math.min(200, numberToConverge / 2)) {
                        mutationRate = .5;
                    } else if (generationNumber > currentStableGeneration + Math.min(100, numberToConverge / 4)) {
                        mutationRate = .25;
                    }

                    for (int i = 0; i < numberOfPopulations; i++) {
                        aggregateBestQSARs.mergeWith(bestQSARs[i]);
                        // After generation 20, each population has an even chance of taking one
                        // equation from the next population (the last from the first). The index
                        // u^3 * size favours the top entries: u = 0.5 picks one eighth of the way
                        // down.
                        if (generationNumber > 20 && (Math.random() < .5)) {
                            if (i + 1 < numberOfPopulations) {
                                int imigrantNumber = (int) (Math.pow(Math.random(), 3.0) * bestQSARs[i + 1].size());
                                bestQSARs[i].setBestCoeffients(
                                        bestQSARs[i + 1].bestCoefficients[imigrantNumber],
                                        bestQSARs[i + 1].regressionQuality[imigrantNumber]);
                            } else {
                                int imigrantNumber = (int) (Math.pow(Math.random(), 3.0) * bestQSARs[0].size());
                                bestQSARs[i].setBestCoeffients(
                                        bestQSARs[0].bestCoefficients[imigrantNumber],
                                        bestQSARs[0].regressionQuality[imigrantNumber]);
                            }
                        }
                        // Each population is replaced by its offspring, built from its own best
                        // list.
                        populations[i] = populations[i].propagate(bestQSARs[i], mutationRate);
                    }
                    done = generationNumber;
                    // Equation texts are compared rank by rank; a change at any of the five ranks
                    // counts as progress.
                    for (int i = 0; i < currentBestEquationText.length; i++) {
                        String bestEquationText = getBestEquationText(i, aggregateBestQSARs);
                        if (!currentBestEquationText[i].equals(bestEquationText)) {
                            currentStableGeneration = generationNumber;
                            currentBestEquationText[i] = bestEquationText;
                        }
                    }

                    String bestEquText = getBestEquationText(aggregateBestQSARs);

                    // Throttled progress on the 50 to 100 scale, showing the current best
                    // equation.
                    if (System.currentTimeMillis() > m_previousProgressTime + 1000) {
                        done = generationNumber;
                        m_log.trace("done=" + done + " generationNumber=" + generationNumber);
                        int prog = done * 50 / toBeDone + 50;
                        updateProgressMonitor(prog, bestEquText);
                    }
                    // When the top five have been stable for more than numberToConverge
                    // generations, the evaluation is marked failed and the stop check below
                    // decides whether to end the search through the interruption path.
                    if (generationNumber > currentStableGeneration + numberToConverge) {
                        m_eval.setFailed(true);
                    }
                    if (m_eval.isStopped()) {
                        m_methodUsedToDetermineBestQSARs = m_methodUsedToDetermineBestQSARs + ".  The search converged or was interrupted after " + format.format(generationNumber) + " generations";
                        bestQSARs[0].setMethodUsedToDetermineBestQSARs(m_methodUsedToDetermineBestQSARs);
                        throw new InterruptedException();
                    }
                }
                // The top five are logged at debug level only when they change.
                String bestTopFiveQSARs = aggregateBestQSARs.topFive();
                if (!bestTopFiveQSARs.equals(oldBestQSARsTopFive)) {
                    m_log.debug(generationNumber + ": " + bestTopFiveQSARs);
                    oldBestQSARsTopFive = bestTopFiveQSARs;
                }
            }
            m_log.error(bestQSARs.toString());
        } catch (InterruptedException e) {
            m_log.error(e);
        }

        // Gene usage in the first population is logged per descriptor heading for diagnostics.
        long[] geneUsage = populations[0].getGeneUsage();
        StringBuffer descriptorUsage = new StringBuffer();
        for (int i = 0; i < geneUsage.length; i++) {
            Column descriptor = dataAndDescriptorColumns.get(i);
            descriptorUsage.append(descriptor.getHeading(true)).append(" ").append(geneUsage[i]).append("\n");
        }
        m_log.debug(descriptorUsage.toString());

        // m_regressionQuality was last set to the aggregate's top entry by getBestEquationText.
        headerCell.setText(m_modelNumber + ". " + headerCell.getText() + " r^2=" + label3Format.sprintf(m_regressionQuality.rSquare));
        makeNewTabs(m_modelNumber, aggregateBestQSARs);
        setQSAREquation(aggregateBestQSARs, dataAndDescriptorColumns);

        return 0;
    }

    /**
     * Keeps the data column and each descriptor marked eligible and not disabled by the custom
     * settings, rewriting the same list object in place so m_dependents, which evaluate passes
     * here, shrinks as well. The list is left untouched when nothing is removed.
     */
    private void removeLowVarianceDescriptors(ArrayList<Column> dataAndDescriptorColumns, CustomDescriptors customDescriptors) {
        int n = dataAndDescriptorColumns.size();

        boolean[] isColumnEligible = isColumnEligible(dataAndDescriptorColumns, customDescriptors);
        ArrayList<Column> dataAndDescriptorColumnsTemp = new ArrayList<>(n);
        dataAndDescriptorColumnsTemp.add(dataAndDescriptorColumns.get(0));
        for (int i = 1; i < n; i++) {
            if (isColumnEligible[i]) {
                dataAndDescriptorColumnsTemp.add(dataAndDescriptorColumns.get(i));
            }
        }
        if (dataAndDescriptorColumnsTemp.size() != n) {
            dataAndDescriptorColumns.clear();
            int m = dataAndDescriptorColumnsTemp.size();
            for (int i = 0; i < m; i++) {
                dataAndDescriptorColumns.add(dataAndDescriptorColumnsTemp.get(i));
            }
        }
    }

    /**
     * Scores genomes startingMember to endingMember - 1: each genome's genetic code picks nCols
     * columns from the training arrays, the fit is offered to bestQSARs, and its quality is stored
     * on the genome for propagation. Genomes whose solve yields no quality are skipped.
     */
    private void solveQSARSubPoplulation(int startingMember,
                                         int endingMember,
                                         QSARPopulation population,
                                         ArrayList dataAndDescriptorColumns,
                                         ArrayList doubleDescriptors,
                                         int nCols,
                                         BestQSARs bestQSARs) {
        for (int i = startingMember; i < endingMember; i++) {
            population.getGenome(i).checkActiveCount();

            double[] coeff = new double[dataAndDescriptorColumns.size()];
            // Each genome gets a fresh coefficient array, so threads never share one.
            RegressionQuality regressionQuality = GeneticRegressionCalculator.solveOneEquationSVD(doubleDescriptors, population.getGenome(i).getGeneticCode(), nCols, coeff);
            if (regressionQuality != null) {
                bestQSARs.setBestCoeffients(coeff, regressionQuality);
                population.getGenome(i).setRegressionQuality(regressionQuality);
            }
            population.getGenome(i).checkActiveCount();
        }
    }

    public PropertyColumn getTestDataColumn() {
        return m_testDataColumn;
    }

    public void setTestDataColumn(PropertyColumn testDataColumn) {
        // The test column shares this column's table model.
        this.m_testDataColumn = testDataColumn;
        if (m_testDataColumn != null) {
            m_testDataColumn.m_tableDataModel = m_tableDataModel;
        }
    }

    private void setRowsUsedToDevelopQSARModel(int[] rowsUsedToDevelopQSARModel) {
        this.m_rowsUsedToDevelopQSARModel = rowsUsedToDevelopQSARModel;
    }

    public void setDataColumn(Column dataColumn) {
        // Replaces the data column, dependent 0; with no dependents list nothing happens.
        if (m_dependents != null) {
            m_dependents.set(0, dataColumn);
        }
    }

    public String getBestEquationText(int i, BestQSARs bestQSARs) {
        // Builds the equation text for entry i plus the data distribution. It also sets
        // m_regressionQuality to that entry's quality, which the searches rely on for header
        // labels.
        m_regressionQuality = bestQSARs.regressionQuality[i];

        String bestEquationText = buildExpression(bestQSARs.dependents, bestQSARs.bestCoefficients[i]);

        bestEquationText += dataDistributionString();
        return bestEquationText;
    }

    public String getBestEquationText(BestQSARs bestQSARs) {
        // Text of the top entry; it also sets m_regressionQuality to the top entry's quality.
        return getBestEquationText(0, bestQSARs);
    }

    public void expandIntoNewWorksheet(PLWorksheet newWorksheet) {
        // Copies the model into another worksheet: grandparent and parent sample columns
        // (replacing the worksheet's first column), the data column with the equation as footnote,
        // each descriptor with a nonzero coefficient, and a copy of this column rebuilt over the
        // copied descriptors. Descriptor k is kept when coefficient k-1 is nonzero, matching the
        // coefficient layout.
        Column dataColumn = m_dependents.get(0);
        Column parentColumn = dataColumn.getParentColumn();
        Column newParentColumn = null;
        Column newGrandParentColumn = null;
        int columnNum = 0;
        DataModel newQSARsDataModel = newWorksheet.getDataModel();
        // The new worksheet gets this model's row count so copied cells line up.
        newQSARsDataModel.setRowCount(m_tableDataModel.getRowCount());
        if (parentColumn != null) {
            Column grandParentColumn = parentColumn.getParentColumn();
            if (grandParentColumn != null) {
                newGrandParentColumn = grandParentColumn.copy(newQSARsDataModel);
                newGrandParentColumn.setModelIndex(newQSARsDataModel.getNextModelIndex());
                newQSARsDataModel.replaceColumn(newQSARsDataModel.getColumnByModelIndex(0), newGrandParentColumn);
                columnNum++;
            }
            newParentColumn = parentColumn.copy(newQSARsDataModel);
            newParentColumn.setParentColumnId(newGrandParentColumn);
            newParentColumn.setModelIndex(newQSARsDataModel.getNextModelIndex());
            if (columnNum != 0) {
                newQSARsDataModel.insertColumn(newParentColumn, columnNum);
            } else {
                newQSARsDataModel.replaceColumn(newQSARsDataModel.getColumnByModelIndex(0), newParentColumn);
            }
            columnNum++;

        }
        // The data column's header footnote shows its own expression.
        Column newDataColumn = dataColumn.copy(newQSARsDataModel);
        newDataColumn.setModelIndex(newQSARsDataModel.getNextModelIndex());
        newDataColumn.setParentColumnId(newParentColumn);
        Cell aHeaderCell = newDataColumn.headerCell;
        Footnote footnote = newQSARsDataModel.getOrMakeFootnote(newDataColumn.buildExpression());
        aHeaderCell.setFootnote(footnote);
        newQSARsDataModel.insertColumn(newDataColumn, columnNum++);

        int n = m_dependents.size();
        for (int i = 1; i < n; i++) {
            double aCoefficient = m_coefficients[i - 1];
            if (aCoefficient != 0) {
                Column descriptorColumn = m_dependents.get(i);
                Column newDescriptorColumn = descriptorColumn.copy(m_tableDataModel);
                newDescriptorColumn.setDataModel(newQSARsDataModel);
                newDescriptorColumn.setModelIndex(newQSARsDataModel.getNextModelIndex());
                newQSARsDataModel.insertColumn(newDescriptorColumn, columnNum++);
            }
        }

        // The QSAR column is copied in this model first, then moved to the new one and given a
        // fresh model index.
        AutoQSARColumn newQSARColumn = (AutoQSARColumn) m_thisColumn.copy(m_tableDataModel);
        newQSARColumn.setDataModel(newQSARsDataModel);
        newQSARColumn.setModelIndex(newQSARsDataModel.getNextModelIndex());
        newQSARsDataModel.insertColumn(newQSARColumn, columnNum++);
        newQSARColumn.m_regressionQuality = m_regressionQuality.copy();

        newQSARColumn.m_coefficients = new double[m_dependents.size()];
        newQSARColumn.m_dependents = new ArrayList<>();
        newQSARColumn.m_dependents.add(m_dependents.get(0));
        int n1 = m_dependents.size();
        // Here coefficient j goes with dependent j + 1; the intercept at the last index has no
        // column.
        for (int j = 0; j < n1; j++) {
            double coefficient = m_coefficients[j];
            if (coefficient != 0) {
                newQSARColumn.m_coefficients[j] = coefficient;
                if (j + 1 < n1) {
                    Column dependent = m_dependents.get(j + 1);
                    Column newDependent = dependent.copy(newQSARsDataModel);
                    newDependent.setParentColumnId(newParentColumn);
                    newQSARColumn.m_dependents.add(newDependent);
                }
            }
        }

        Cell headerCell = newQSARColumn.headerCell;
        headerCell.setValue(newQSARColumn.getHeading(true));
        Footnote aFootnote = newQSARsDataModel.getOrMakeFootnote(newQSARColumn.buildExpression());
        headerCell.setFootnote(aFootnote);
        newWorksheet.setRowHeights(25);
        newWorksheet.fireTableChanged();
    }

    /**
     * Acceptance threshold shared by all search threads: a fit is offered to BestQSARs only when
     * its 1 - r^2 is below it. Searches reset it to MAX_VALUE before each stage, and threads write
     * it under synchroLock.
     */
    Double worstLowestError = Double.MAX_VALUE;

    private int calculateBestTripleRegressionEquation(ArrayList<Column> dependents, CustomDescriptors customDescriptors) {
        // Exhaustive three-descriptor search; tbd = (n-3)(n-2)(n-1)/6 triples, e.g. 84 for n = 10,
        // raised to 1 when 0. A stop marks the evaluation cancelled and keeps the best found.
        worstLowestError = Double.MAX_VALUE;
        int n = dependents.size();
        int tbd = (n - 3) * (n - 2) * (n - 1) / 6;
        if (tbd == 0) {
            tbd = 1;
        }
        BestQSARs bestQSARs = null;
        try {
            // Best-QSAR runs first add best-single and best-double columns.
            if (m_bestTotalRegression) {
                addBestColumnsThrough(2, 0, n, tbd, dependents, customDescriptors);
            }
            bestQSARs = getBestTripleQSARs(n, tbd, dependents, customDescriptors);
        } catch (InterruptedException e) {
            m_eval.setCancelled(true);
            m_log.error(e);
        }
        headerCell.setText(m_modelNumber + ". " + headerCell.getText() + " r^2=" + label3Format.sprintf(m_regressionQuality.rSquare));
        makeNewTabs(m_modelNumber, bestQSARs);
        setQSAREquation(bestQSARs, dependents);

        return 0;
    }

    private BestQSARs getBestTripleQSARs(int n, long tbd, ArrayList<Column> dependents, CustomDescriptors customDescriptors) throws InterruptedException {
        // Splits the first descriptor k1 across threads: each round starts up to
        // numberOfQSARThreads threads, thread i taking k1 + i, and joins them before the next
        // round. On interruption it joins any started threads, records progress in the description
        // and rethrows.
        m_log.debug("toBeDone " + tbd);

        NumberFormat format = NumberFormat.getInstance();
        format.setMinimumFractionDigits(0);
        Thread[] threads = new Thread[numberOfQSARThreads];
        m_methodUsedToDetermineBestQSARs = "best from " + format.format(tbd) + " possible triple combinations of " + Integer.toString(dependents.size() - 1) + " descriptors";
        BestQSARs bestQSARs = new BestQSARs(n, dependents, m_methodUsedToDetermineBestQSARs);

        int done = 0;

        boolean[] isColumnEligible = isColumnEligible(dependents, customDescriptors);

        // Arrays are built once and shared read-only by all threads.
        ArrayList doubleDescriptors = convertColumnsToDoubles(dependents, m_rowsUsedToDevelopQSARModel.length, m_rowsUsedToDevelopQSARModel);

        double[] dataColumn = (double[]) doubleDescriptors.get(0);

        try {
            // Example with 4 threads and n = 12: rounds start at k1 = 3, 7 and 11, covering
            // indexes 3 to 6, 7 to 10 and 11.
            for (int k1 = 3; k1 < n; k1 += numberOfQSARThreads) {
                for (int i = 0; i < numberOfQSARThreads; i++) {
                    threads[i] = null;
                    // Ineligible first descriptors leave their slot empty for that round.
                    if (k1 + i < n && isColumnEligible[k1 + i]) {
                        double[] descriptorColumn1 = (double[]) doubleDescriptors.get(k1 + i);
                        int fk1 = k1 + i;
                        int iProcessor = i;
                        threads[i] = new Thread() {
                            @Override
                            public void run() {
                                tripleDescriptorQSAR(isColumnEligible, dataColumn, descriptorColumn1, doubleDescriptors, n, fk1, bestQSARs, tbd, iProcessor);
                            }
                        };
                    }
                }

                for (int i = 0; i < numberOfQSARThreads; i++) {
                    if (threads[i] != null) {
                        threads[i].setPriority(Thread.MIN_PRIORITY);
                        threads[i].start();
                    }
                }
                for (int i = 0; i < numberOfQSARThreads; i++) {
                    if (threads[i] != null) {
                        threads[i].join();
                        threads[i] = null;
                    }
                }
                // Progress after each round goes through the throttled 50 to 100 updater.
                done = (k1 - 1) * (k1 - 2) * (k1 - 3) / 6 + (n - 1) * (n - 2) / 2 + n;
                m_log.trace("tbd=" + tbd + " done=" + done + " k1=" + k1 + " k2=" + n + " k3 " + n);
                updateProgressMonitor(done, tbd);
            }
            return bestQSARs;
        } catch (InterruptedException e) {
            for (int i = 0; i < numberOfQSARThreads; i++) {
                try {
                    if (threads[i] != null) {
                        threads[i].join();
                    }
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                threads[i] = null;
            }
            m_methodUsedToDetermineBestQSARs = m_methodUsedToDetermineBestQSARs + ".  The search was interrupted after " + format.format(done) + " combinations";
            bestQSARs.setMethodUsedToDetermineBestQSARs(m_methodUsedToDetermineBestQSARs);
            throw e;
        }
    }

    /**
     * tripleDescriptorQSAR.
     * @param columnEligible boolean[]. eligibility of each column.
     * @param dataColumn double[]. Experimental data.
     * @param descriptorColumn1 double[].
     * @param dependentDoubles ArrayList. array of dependent variable double arrays.
     * @param n Integer. number of columns, including the data column.
     * @param k1 Integer. maximum index to consider for the triple
     * @param bestQSARs BestQSARs
     * @param toBeDone Long
     * @param iProcessor Integer. index of the thread doing the work
     */
    private void tripleDescriptorQSAR(boolean[] columnEligible, double[] dataColumn,
            double[] descriptorColumn1, ArrayList dependentDoubles,
            int n, int k1, BestQSARs bestQSARs, long toBeDone, int iProcessor) {
        // workingCoeffs - coefficients using fewer descriptor variables, but in the
        // correct order, for example:  for descriptors 0=data, 3, 5 and 8, they would
        // be as follows for 3,5,8 and the constant term in that order:  a,b,c, and d.
        int numberOfCoeffs = 4;
        // For a fixed k1 it tries every eligible k2 < k1 and k3 < k2 whose magnitudes are nonzero
        // and whose pairwise correlations are below ACCEPTABLE_CORRELATION_MAXIMUM; the three
        // slopes and the intercept from calculator iProcessor fill this four-slot array.
        double[] workingCoefficients = new double[numberOfCoeffs];

        // needed and computed below
        int k2 = 0;
        int k3 = 0;

        // The magnitude of the fixed descriptor is computed once per thread.
        double magnitudek1 = Cmu.aMagnitude(descriptorColumn1);

            for (int k2_k = 2; k2_k < k1; k2_k++) {
                if (columnEligible[k2_k]) {
                    k2 = k2_k;

                    // get the second descriptor array
                    double[] descriptorColumn2 = (double[]) dependentDoubles.get(k2);

                    // get the magnitude of this descriptor column
                    double magnitudek2 = Cmu.aMagnitude(descriptorColumn2);

                    // check magnitudes to see if any are all zerocolumns and
                    // check correlation coefficients between descriptor columns
                    if ((magnitudek1 > 0) &&
                        (magnitudek2 > 0) &&
                        (Cmu.correlationCoefficient(descriptorColumn1,
                                                    descriptorColumn2) <
                         ACCEPTABLE_CORRELATION_MAXIMUM)) {

                        for (int k3_k = 1; k3_k < k2_k; k3_k++) {
                            if (columnEligible[k3_k]) {
                                k3 = k3_k;

                                // get the third descriptor array
                                double[] descriptorColumn3 = (double[]) dependentDoubles.
                                        get(k3);

                                // get the magnitude of this third descriptor column
                                double magnitudek3 = Cmu.aMagnitude(
                                        descriptorColumn3);

                                // check magnitude and correlation coefficients with
                                // previous descriptor colums
                                if ((magnitudek3 > 0) &&
                                    (Cmu.correlationCoefficient(
                                            descriptorColumn1, descriptorColumn3) <
                                     ACCEPTABLE_CORRELATION_MAXIMUM) &&
                                    (Cmu.correlationCoefficient(
                                            descriptorColumn2, descriptorColumn3) <
                                     ACCEPTABLE_CORRELATION_MAXIMUM)) {

                                    // The list holds the data column first, then the three
                                    // descriptors, matching the slot order of the working
                                    // coefficients.
                                    ArrayList workingList = new ArrayList(4);
                                    workingList.add(dataColumn);
                                    workingList.add(descriptorColumn1);
                                    workingList.add(descriptorColumn2);
                                    workingList.add(descriptorColumn3);

                                    // return quality of regression without updating any member fields
                                    RegressionQuality regressionQuality = calculateRegressionEquationUsingDoubles(workingList,
                                            workingCoefficients, iProcessor);

                                    // Fits that beat the shared threshold are spread into an
                                    // n-slot vector (slopes at k-1, intercept at n-1) and offered
                                    // to bestQSARs; the returned threshold is published under
                                    // synchroLock.
                                    if (regressionQuality != null) {

                                        // check regressionQuality and only continue if it is considered
                                        // to be good enough to warrant evaluation of additional descriptors
                                        if ( 1.0-regressionQuality.rSquare < worstLowestError) {
                                            // set coefficients to zero other than those that match
                                            // the selected descriptors and the constant term
                                            double[] coefficients = new double[n];
                                            // set all to zero
                                            for (int i = 0; i < n; ++i)
                                                coefficients[i] = 0.0;
                                            // set the working coefficients to the previous descriptor positions
                                            for (int j = 0; j < (n - 1); ++j) {
                                                if (j == (k1 - 1)) {
                                                    coefficients[k1 - 1] = workingCoefficients[0];
                                                } else if (j == (k2 - 1)) {
                                                    coefficients[k2 - 1] = workingCoefficients[1];
                                                } else if (j == (k3 - 1)) {
                                                    coefficients[k3 - 1] = workingCoefficients[2];
                                                } else {
                                                    coefficients[j] = 0.0;
                                                }
                                            }
                                            coefficients[n - 1] = workingCoefficients[3];

                                            // update the best coefficients from the threads
                                            // and determine the worst lowest error
                                            double theWorstLowestError = bestQSARs.setBestCoeffients(coefficients, regressionQuality);
                                            synchronized(synchroLock){
                                                worstLowestError = theWorstLowestError;
                                            }

                                            // Progress: (k1-1)(k1-2)(k1-3)/6 + (k2-1)(k2-2)/2 + k3
                                            // out of toBeDone, mapped onto 50 to 100.
                                            int done = (int) (((k1-1)*(k1-2)*(k1-3)/6 + (k2-1)*(k2-2)/2 + k3)
                                            	*50/toBeDone+50);
                                            updateProgressMonitor(done,
                                            	getBestEquationText(bestQSARs));

                                        }
                                    }
                                }

                            }
                            // The stop check follows each k3 loop, so a thread ends within one k2
                            // step.
                            if(m_eval.isStopped()){
                                return;
                            }
                        } // end of k3
                    }
                }
                // Yields between k2 values so other threads and the event thread get time.
                Thread.yield();
            } // end of k2

    }  // end of tripleDescriptorQSAR

    /**
     * getProjectWindow.
     *
     * @return ProjectWindow
     */
    ProjectWindow getProjectWindow() {
        // Finds the open project window whose worksheets include this column's data model; if
        // several match, the last one wins, and null is returned when none does.
        DataModel thisDataModel = this.getDataModel();
        Vector windows = ProjectLeader.getInstance().getAllOpenWindows();
        ProjectWindow projectWindow = null;
        for (int i = 0; i < windows.size(); i++) {
            Object aWindow = windows.get(i);
            if (aWindow instanceof ProjectWindow) {
                ProjectWindow aProjectWindow = (ProjectWindow) aWindow;
                List worksheets = aProjectWindow.getAllWorksheets();
                for (int j = 0; j < worksheets.size(); j++) {
                    PLWorksheet plWorksheet = (PLWorksheet) worksheets.get(j);
                    if (thisDataModel == plWorksheet.getDataModel()) {
                        projectWindow = aProjectWindow;
                    }
                }
            }
        }

        return projectWindow;

    }

    /**
     * getTabNumber.
     *
     * @return int
     */
    int getTabNumber() {
        // Index of that window's last table tab; it requires getProjectWindow to find a window.
        int tabNumber = getProjectWindow().getNumberOfTables() - 1;

        return tabNumber;
    }

    /**
     * makeNewReportTab.
     */
    public PLNote makeNewReportTab() {
        // Report tab without search results or a test error column.
        return makeNewReportTab(null, null);
    }

    /**
     *
     * makeNewTabs.
     *
     * @param modelNumber int
     * @param bestQSARs BestQSARs
     */
    void makeNewTabs(int modelNumber, final BestQSARs bestQSARs) {
        // Unless the category is random, adopts the top entry of bestQSARs as this column's
        // coefficients and quality, re-evaluates the training rows, evaluates the test column,
        // then builds the report, scatter plot and prediction tabs on the event thread and selects
        // the plot. A null bestQSARs leaves everything as it is.
        boolean randomQSAR = StringUtils.contains(
                StringUtils.lowerCase(m_categoryID), "random");
        if (!randomQSAR) {
            if (null != bestQSARs) {
                m_coefficients = bestQSARs.getBest(0);
                m_regressionQuality = bestQSARs.getRegressionQuality(0);
                // Only the training rows are recomputed with the new equation.
                evaluateQSAR(m_rowsUsedToDevelopQSARModel);

                // first test data
                final FormulaColumn testDataErrorColumn = evaluateTestDataColumn();

                // The tabs are Swing components: they are made and added on the event thread,
                // which the worker evaluating this column waits for.
                Runnable makeTabs = new Runnable() {
                    public void run() {
                        // report
                        makeNewReportTab(bestQSARs, testDataErrorColumn);

                        // scatter plot
                        ScatterPlot scatterPlot = makeNewScatterPlot();

                        // prediction
                        makeNewPredictionTab(bestQSARs, getSettings());

                        selectTabInWorkbook(scatterPlot);
                    }
                };
                // On the event thread the tabs are built directly, since invokeAndWait called from
                // the event thread throws.
                if (SwingUtilities.isEventDispatchThread()) {
                    makeTabs.run();
                } else {
                    try {
                        SwingUtilities.invokeAndWait(makeTabs);
                    } catch (InvocationTargetException | InterruptedException ie) {
                        new AWTExceptionHandler().handle(Workspace.getInstance().getMainFrame(), ie, "Internal error");
                    }
                }
            }
        }
    }

    /**
     * selectTabInWorkbook.
     *
     * @param tab Component
     */
    void selectTabInWorkbook(Component tab) {
        // Selects tab in every project window holding a worksheet of this data model; the break
        // only ends the worksheet scan of that window.
        DataModel thisDataModel = this.getDataModel();
        Vector windows = ProjectLeader.getInstance().getAllOpenWindows();
        for (int i = 0; i < windows.size(); i++) {
            Object aWindow = windows.get(i);
            if (aWindow instanceof ProjectWindow) {
                ProjectWindow projectWindow = (ProjectWindow) aWindow;
                List worksheets = projectWindow.getAllWorksheets();
                for (int j = 0; j < worksheets.size(); j++) {
                    PLWorksheet plWorksheet = (PLWorksheet) worksheets.get(j);
                    if (thisDataModel == plWorksheet.getDataModel()) {
                        projectWindow.setSelectedComponent(tab);
                        break;
                    }
                }
            }
        }
    }

    /**
     * update the progress monitor, with no more than one update per second.
     *
     * @param done Long.
     * @param toBeDone Long.  This is the total that must be done.
     */
    private void updateProgressMonitor(long done, long toBeDone) {
        // Maps done / toBeDone onto 50 to 100, e.g. 250 of 1000 gives 62; calls within a second of
        // the last update are dropped.
        if (System.currentTimeMillis() - 1000 > m_previousProgressTime) {
            // 50 to 100% range
            int prog = (int) (done * 50 / toBeDone + 50);
            m_previousProgressTime = System.currentTimeMillis();
            updateProgressMonitor(prog);
        }
    }

    /**
     * isColumnEligible.
     *
     * @param dependents ArrayList. The dependent variables.
     * @param customDescriptors CustomDescriptors.  If the CustomDescriptors parameter is not null,
     *                                              then descriptors in the Disabled settings of
     *                                              the custom descriptors will be ignored.
     * @return boolean[]
     */
    private boolean[] isColumnEligible(ArrayList<Column> dependents, CustomDescriptors customDescriptors) {
        // Index 0, the data column, is never eligible. Each descriptor must be absent from the
        // disabled set and pass isColumnEligible(dataColumn, descriptor). Example: [data, A, B]
        // with B disabled gives {false, eligibility of A, false}.
        Set<String> disabledDescriptors = customDescriptors != null ? 
            customDescriptors.getDisabledDescriptors() : new HashSet<>();
        boolean[] isEligibleColumn = new boolean[dependents.size()];
        isEligibleColumn[0] = false;  // data column
    
        Column dataColumn = dependents.get(0);
        for (int i = 1; i < dependents.size(); i++) {
            Column propColumn = dependents.get(i);
            boolean disabled = propColumn instanceof PropertyColumn && 
                disabledDescriptors.contains(((PropertyColumn)propColumn).getPropertyName());
            isEligibleColumn[i] = !disabled && isColumnEligible(dataColumn, propColumn);
        }
        return isEligibleColumn;
    }

    /**
     * calculateBestQuadrupleRegressionEquation.
     *
     * @param dependents ArrayList.
     * @param customDescriptors CustomDescriptors.
     * @return int
     */
    private int calculateBestQuadrupleRegressionEquation(ArrayList<Column> dependents, CustomDescriptors customDescriptors) {
        // Exhaustive four-descriptor search, split by first descriptor across threads. tbd adds
        // C(n-1, 4) quadruples to a term for the preliminary triples, e.g. n = 10 gives 126 + 168
        // = 294, raised to 1 when 0.
        worstLowestError = java.lang.Double.MAX_VALUE;
        int numDep = dependents.size();

        // number of quadruple combinations plus a term for the triples
        long tbd = (((numDep-4L)*(numDep-3L)*(numDep-2L)*(numDep-1L))/24L)
            		+ ((numDep-3L)*(numDep-2L)*(numDep-1L)/3L);
        if(tbd==0) tbd=1;
        final long toBeDone = tbd;
        NumberFormat format = NumberFormat.getInstance();
        format.setMinimumFractionDigits(0);
        m_methodUsedToDetermineBestQSARs = "best from "
            		+ format.format(tbd)
            		+ " possible quadruple combinations of "
            		+ Integer.toString(dependents.size()-1)
            		+ " descriptors";

        BestQSARs bestQSARs = new BestQSARs(numDep, dependents, m_methodUsedToDetermineBestQSARs);
        Thread[] threads = new Thread[numberOfQSARThreads];
        long done=0;
        
        try {
            // just making sure we catch stop button presses
            Thread.sleep(5);
            // ensure that the best singles, doubles and triples are added as columns
            if (m_bestTotalRegression){
                // Best-QSAR runs first add best-single, best-double and best-triple columns.
                addBestColumnsThrough(3,0,numDep,tbd,dependents,customDescriptors);
            }
            m_methodUsedToDetermineBestQSARs = bestQSARs.getMethodUsedToDetermineBestQSARs();
            // The preliminary searches moved the threshold, so it is reset before the quadruple
            // search.
            worstLowestError = java.lang.Double.MAX_VALUE;

            boolean[] isColumnEligible = isColumnEligible(dependents, customDescriptors);
            ArrayList doubleDescriptors = convertColumnsToDoubles(
                    dependents, m_rowsUsedToDevelopQSARModel.length,
                    m_rowsUsedToDevelopQSARModel);
            final double[] dataColumn = (double[]) doubleDescriptors.get(0);

            // k1_k is the first descriptor in the quadruple; one thread per descriptor
            for (int k1_k=4; k1_k<numDep; k1_k+=numberOfQSARThreads) {
                // Each round hands the first descriptors k1_k to k1_k + threads - 1 to separate
                // threads.
                for(int i=0; i<numberOfQSARThreads; i++){
                    threads[i] = null;
                    if((k1_k+i)<numDep && isColumnEligible[k1_k+i]){
                        final int fk1 = k1_k+i;
                        final int iProcessor = i;
                        final double[] descriptorColumn1 = (double[]) doubleDescriptors.get(k1_k+i);
                        // C(k1_k - 1, 4) quadruples have a first descriptor below this round's
                        // first index; the offset lets each thread report overall progress.
                        final long previouslyDone = (k1_k-1L)*(k1_k-2L)*(k1_k-3L)*(k1_k-4L)/24L;
                        threads[i] = new Thread() {
                                                 @Override
                                                 public void run() {
                                                    // Passing fk1 as k2Limit keeps the other three
                                                    // descriptors below fk1, so each quadruple is tried
                                                    // once.
                                                    quadrupleDescriptorQSAR(fk1, fk1,
                                                        isColumnEligible, dataColumn,descriptorColumn1,
                                                        doubleDescriptors,numDep,bestQSARs,previouslyDone,
                                                        toBeDone,iProcessor);
                                                }
                                            };
                    }
                }
                for(int i=0; i<numberOfQSARThreads; i++) {
                    if(threads[i]!=null){
                        threads[i].setPriority(Thread.MIN_PRIORITY);
                        threads[i].start();
                    }
                }
                for(int i=0; i<numberOfQSARThreads; i++) {
                    if(threads[i]!=null){
                        threads[i].join();
                        threads[i]=null;
                    }
                }
                done = (k1_k-1L)*(k1_k-2L)*(k1_k-3L)*(k1_k-4L)/24L;
                m_log.trace("tbd= "+toBeDone+" done="+done+" k1="+k1_k+" numDep="+numDep);

                updateProgressMonitor(done,toBeDone);
            }
        } catch (InterruptedException e) {
            // A stop marks the evaluation cancelled, waits for running threads and records the
            // progress reached; the best found so far is still used below.
            m_eval.setCancelled(true);
            m_log.error(e);
            for(int i=0; i<numberOfQSARThreads; i++) {
                try{
                    if(threads[i]!=null){
                        threads[i].join();
                    }
                }catch(InterruptedException e1){
                    e1.printStackTrace();
                }
                threads[i]=null;
            }
            m_methodUsedToDetermineBestQSARs
                = m_methodUsedToDetermineBestQSARs
                    + ".  The search was interrupted after " + format.format(done)
                    + " combinations";
            bestQSARs.setMethodUsedToDetermineBestQSARs(m_methodUsedToDetermineBestQSARs);
        }

        // m_regressionQuality was left at an entry chosen through getBestEquationText during the
        // search.
        headerCell.setText(m_modelNumber + ". " + headerCell.getText()
            	+ " r^2=" + label3Format.sprintf(m_regressionQuality.rSquare));

        // get report table, scatter plot, prediction table
        makeNewTabs(m_modelNumber, bestQSARs);

        // display best equations in the search region
        setQSAREquation(bestQSARs,dependents);


        return 0;
    }


    /**
     * calculateBestSinglePlusTripleRegressionEquation.
     *
     * @param dependents ArrayList.
     * @param customDescriptors CustomDescriptors.
     * @return int
     */
    private int calculateBestSinglePlusTripleRegressionEquation(ArrayList<Column> dependents, CustomDescriptors customDescriptors) {
        // Takes the top descriptors of a preliminary triple search (10 of them, 20 for categories
        // containing "complete") and, for each, searches every triple of other descriptors, giving
        // four-descriptor equations. Best-QSAR runs also add best-single, best-double and
        // best-triple columns during the preliminary step.
        worstLowestError = java.lang.Double.MAX_VALUE;
        int n = dependents.size();

        int numberOfSinglesToInclude = 10;
        if (StringUtils.contains(m_categoryID.toLowerCase(), "complete")){
            numberOfSinglesToInclude = 20;
        }
        // Estimated total for the description, e.g. n = 10 gives 10 * 84 = 840.
        long tbd = numberOfSinglesToInclude*(((n-3L)*(n-2L)*(n-1L))/6L);

        NumberFormat format = NumberFormat.getInstance();
        format.setMinimumFractionDigits(0);
        m_methodUsedToDetermineBestQSARs = "best from "
            		+ format.format(tbd)
            		+ " possible single plus triple combinations of "
            		+ Integer.toString(dependents.size()-1)
            		+ " descriptors";

        BestQSARs bestQSARs = new BestQSARs(n, dependents, m_methodUsedToDetermineBestQSARs);
        Thread[] threads = new Thread[numberOfQSARThreads];
        long done=0;
        int k1 = 0;
        try {
            // estimate of the combinations passed to the preliminary searches
            tbd = 25L*(((n-3L)*(n-2L)*(n-1L))/6L);
            // just making sure we catch stop button presses
            Thread.sleep(5);

            BestQSARs bestSingleQSARs = null;
            if (m_bestTotalRegression){
                // Both calls run the triple search and return its results; only the first adds
                // columns.
                bestSingleQSARs = addBestColumnsThrough(3,3,n,tbd,dependents,customDescriptors);
            } else {
                bestSingleQSARs = addBestColumnsThrough(0,3,n,tbd,dependents,customDescriptors);
            }

            // The description is reset to the text this search's own BestQSARs was created with.
            m_methodUsedToDetermineBestQSARs = bestQSARs.getMethodUsedToDetermineBestQSARs();
            worstLowestError = java.lang.Double.MAX_VALUE;

            boolean[] isColumnEligible = isColumnEligible(dependents, customDescriptors);
            ArrayList doubleDescriptors = convertColumnsToDoubles(
                    dependents, m_rowsUsedToDevelopQSARModel.length,
                    m_rowsUsedToDevelopQSARModel);
            final double[] dataColumn = (double[]) doubleDescriptors.get(0);

            // get indices of best descriptors determined by the preliminary regressions
            int[] bestDescriptorIndices = bestSingleQSARs.getBestDescriptors(dependents);
            // Later progress uses the descriptors actually taken, e.g. 10 descriptors with n = 10
            // give 10 * 84 = 840.
            int bestSingleLength = Math.min(bestDescriptorIndices.length,numberOfSinglesToInclude);
            tbd = bestSingleLength * (((n-3L)*(n-2L)*(n-1L))/6L);
            if(tbd == 0) tbd=1;
            final long toBeDone = tbd;
            for(int k_k=0; k_k<bestSingleLength; k_k+=numberOfQSARThreads) {
                for(int i=0; i<numberOfQSARThreads; i++){
                    threads[i] = null;
                    if((k_k+i)<bestSingleLength){
                        final int fk1 = bestDescriptorIndices[k_k+i];
                        // An ineligible pick is logged and its thread slot stays empty.
                        if (isColumnEligible[fk1]){
                            k1 = fk1;
                            final int iProcessor = i;
                            final double[] descriptorColumn1 = (double[]) doubleDescriptors.get(fk1);
                            // Blocks of C(n-1, 3) combinations for the descriptors handled in
                            // earlier rounds.
                            final long previouslyDone = k_k*(((n-3L)*(n-2L)*(n-1L))/6L);
                            threads[i] = new Thread() {
                                                     @Override
                                                     public void run() {
                                                        // Passing n as k2Limit lets the other three
                                                        // descriptors range over every index except fk1.
                                                        quadrupleDescriptorQSAR(fk1, n,
                                                            isColumnEligible, dataColumn,descriptorColumn1,
                                                            doubleDescriptors,n,bestQSARs,previouslyDone,
                                                            toBeDone,iProcessor);
                                                    }
                                                };
                        } else {
                            m_log.error("The best single descriptor "
                            + dependents.get(fk1).toString()
                            + " is not eligible for singles plus triples");
                        }

                    }
                }
                for(int i=0; i<numberOfQSARThreads; i++) {
                    if(threads[i]!=null){
                        threads[i].setPriority(Thread.MIN_PRIORITY);
                        threads[i].start();
                    }
                }
                for(int i=0; i<numberOfQSARThreads; i++) {
                    if(threads[i]!=null){
                        threads[i].join();
                        threads[i]=null;
                    }
                }
                done = (k_k+numberOfQSARThreads)*(((n-3L)*(n-2L)*(n-1L))/6L);
                m_log.trace("tbd="+toBeDone+" done="+done+" k1="+k1+" k="+k_k+" n="+n);
                updateProgressMonitor(done,toBeDone);
            }
        } catch (InterruptedException e) {
            m_eval.setCancelled(true);
            m_log.error(e);
            for(int i=0; i<numberOfQSARThreads; i++) {
                try{
                    if(threads[i]!=null){
                        threads[i].join();
                    }
                }catch(InterruptedException e1){
                    e1.printStackTrace();
                }
                threads[i]=null;
            }
            m_methodUsedToDetermineBestQSARs
                = m_methodUsedToDetermineBestQSARs
                    + ".  The search was interrupted after " + format.format(done)
                    + " combinations";
            bestQSARs.setMethodUsedToDetermineBestQSARs(m_methodUsedToDetermineBestQSARs);
        }

        headerCell.setText(m_modelNumber + ". " + headerCell.getText()
            	+ " r^2=" + label3Format.sprintf(m_regressionQuality.rSquare));

        // get report table, scatter plot, prediction table
        makeNewTabs(m_modelNumber, bestQSARs);

        // display best equations in the search region
        setQSAREquation(bestQSARs,dependents);

        return 0;
    }

    /**
     * addBestColumnsThrough.  Adds columns for the best QSARs up to the given order
     * and returns the best QSARs of the requested order.
     * @param orderOfLastBest int. highest order whose best QSAR is added as a column
     * @param returnBestNumber int. order of the best QSARs to return
     * @param n int
     * @param tbd long
     * @param dependents ArrayList
     * @param customDescriptors CustomDescriptors
     * @return BestQSARs
     * @throws InterruptedException
     */
    private BestQSARs addBestColumnsThrough(int orderOfLastBest,
                                      int returnBestNumber,
                                      int n,
                                      long tbd,
                                      ArrayList<Column> dependents,
                                      CustomDescriptors customDescriptors)
                                throws InterruptedException {
        // Runs the single, double and triple searches as needed: each order up to orderOfLastBest
        // gets a new QSAR column next to this one, and the order equal to returnBestNumber is
        // returned (null for 0). Example (3, 2): all three orders run, three columns are added,
        // and the double result is returned. The threshold is reset before each search.
        BestQSARs bestSingleQSARs = null; // for first part
        BestQSARs returnQSARs = null; // to return
        Column parentColumn = null;
        int columnNumber = 0;
        QSARColumn newColumn = null;
        Cell headerCell = null;

        if(orderOfLastBest>0 || returnBestNumber==1){
            worstLowestError = java.lang.Double.MAX_VALUE;
            bestSingleQSARs = getBestSingleQSARs(n,tbd,dependents);
            if(returnBestNumber==1) returnQSARs = bestSingleQSARs;

            if(orderOfLastBest>0){
                parentColumn = m_tableDataModel.getColumnByModelIndex(m_parentModelIndex);
                // All new columns are inserted at the position after this column; the later orders
                // reuse the same columnNumber.
                columnNumber = this.getViewIndex()+1;
                newColumn = addNewQSARColumForBestQSARNumber(m_tableDataModel, columnNumber, 0,
                    parentColumn, m_selectedRows, bestSingleQSARs);
                headerCell = newColumn.headerCell;
                headerCell.setText(m_modelNumber + ". Best Single r^2="
                		+ label3Format.sprintf(
                                    newColumn.m_regressionQuality.rSquare));
                m_tableDataModel.fireTableChanged();
            }
        }
        if(orderOfLastBest>1 || returnBestNumber==2){
            worstLowestError = java.lang.Double.MAX_VALUE;
            BestQSARs bestDoubleQSARs = getBestDoubleQSARs(n,tbd,dependents,customDescriptors);
            if(returnBestNumber==2) returnQSARs = bestDoubleQSARs;

            if(orderOfLastBest>1){
                    newColumn = addNewQSARColumForBestQSARNumber(m_tableDataModel, columnNumber, 0,
                        parentColumn, m_selectedRows, bestDoubleQSARs);
                    headerCell = newColumn.headerCell;
                    headerCell.setText(m_modelNumber + ". Best Double r^2="
                		+ label3Format.sprintf(
                            newColumn.m_regressionQuality.rSquare));
                    m_tableDataModel.fireTableChanged();
            }
        }
        if(orderOfLastBest>2 || returnBestNumber==3){
            worstLowestError = java.lang.Double.MAX_VALUE;
            BestQSARs bestTripleQSARs = getBestTripleQSARs(n,tbd,dependents,customDescriptors);
            if(returnBestNumber==3) returnQSARs = bestTripleQSARs;

            if(orderOfLastBest>2){
                newColumn = addNewQSARColumForBestQSARNumber(m_tableDataModel, columnNumber, 0,
                    parentColumn, m_selectedRows, bestTripleQSARs);
                headerCell = newColumn.headerCell;
                headerCell.setText(m_modelNumber + ". Best Triple r^2="
                		+ label3Format.sprintf(
                                newColumn.m_regressionQuality.rSquare));
                m_tableDataModel.fireTableChanged();
            }
        }
        return returnQSARs;
    } 
  
	/**
	 * Finds the best two-descriptor equations and extends each of them on worker threads,
	 * keeping the best equations found. If the search is interrupted, the best found so far is kept.
	 */	
	private int calculateBestDoublePlusTripleRegressionEquation(ArrayList<Column> dependents, CustomDescriptors customDescriptors) {
		// Extends up to 20 best pairs from a preliminary double search by every triple of other
		// descriptors; threads each take one pair per round.
		worstLowestError = Double.MAX_VALUE;
		final int n=dependents.size();
		long tbd = 20L*(((n-3L)*(n-2L)*(n-1L))/6L);
		BestQSARs bestQSARs=null;
		NumberFormat format=NumberFormat.getInstance();
		format.setMinimumFractionDigits(0);
		m_methodUsedToDetermineBestQSARs="best from "+format.format(tbd)+" possible double plus triple combinations of "+Integer.toString(dependents.size()-1)+" descriptors";
		bestQSARs=new BestQSARs(n, dependents, m_methodUsedToDetermineBestQSARs);
		Thread[] threads = new Thread[numberOfQSARThreads];
		long done=0;
		try {
		tbd = 25L*(((n-3L)*(n-2L)*(n-1L))/6L);
		Thread.sleep(5);
		BestQSARs bestDoubleQSARs=null;
		// Best-QSAR runs also run the triple search and add all three best columns.
		if (m_bestTotalRegression)
			bestDoubleQSARs = addBestColumnsThrough(3, 2, n, tbd, dependents, customDescriptors);
		else
			bestDoubleQSARs = addBestColumnsThrough(0, 2, n, tbd, dependents, customDescriptors);
		m_methodUsedToDetermineBestQSARs=bestQSARs.getMethodUsedToDetermineBestQSARs();
		worstLowestError = Double.MAX_VALUE;
		final boolean[] isColumnEligible=isColumnEligible(dependents, customDescriptors);
		final ArrayList doubleDescriptors=convertColumnsToDoubles(dependents, m_rowsUsedToDevelopQSARModel.length, m_rowsUsedToDevelopQSARModel);
		final double[] dataColumn=(double[])doubleDescriptors.get(0);
		// Each stored coefficient vector identifies one pair through its nonzero slots.
		final double[][] bestDoubleCoefficients = bestDoubleQSARs.bestCoefficients;
		final int bestDoubleLength = Math.min(bestDoubleCoefficients.length, 20);
		tbd = bestDoubleLength*(((n-3L)*(n-2L)*(n-1L))/6L);
		if (tbd==0) // keep the progress total non-zero
			tbd=1;
		final long toBeDone=tbd;
		for (int k=0; k<bestDoubleLength; k+=numberOfQSARThreads) {
			for(int i=0; i< numberOfQSARThreads; i++){
				threads[i]=null;
				if (k+i < bestDoubleLength) {
					int k1=0;
					int k2=0;
					int m=0;
					// Recovers the pair from a stored vector: the first two nonzero slope slots j
					// give descriptors j + 1, e.g. [0, a, 0, b, c] with n = 5 gives k1 = 2 and k2
					// = 4. The intercept slot is not scanned.
					for (int j=0; j<bestDoubleCoefficients[k+i].length-1; j++) {
						if (bestDoubleCoefficients[k+i][j]!=0) {
							if (m==0)
								k1=j+1;
							else
								k2=j+1;
							m++;
						}
					}
					if (isColumnEligible[k1] && isColumnEligible[k2]) {
						final int fk1=k1;
						final int fk2=k2;
						final double[] descriptorColumn1=(double[])doubleDescriptors.get(fk1);
						final double[] descriptorColumn2=(double[])doubleDescriptors.get(fk2);
						final int iProcessor=i;
						final BestQSARs qsars=bestQSARs;
						// Blocks of C(n-1, 3) combinations for pairs handled in earlier rounds.
						final long previouslyDone=k*(((n-3L)*(n-2L)*(n-1L))/6L);  
						threads[i] = new Thread(){
							public void run() {

								twoPlusTripleDescriptorQSAR(fk1, fk2, n, isColumnEligible, dataColumn, descriptorColumn1, descriptorColumn2, doubleDescriptors, n, qsars, previouslyDone, toBeDone, iProcessor);

							}
						};
					}
				}
			}
			// Start Processors
			for(int i=0; i<numberOfQSARThreads; i++)
				if (threads[i]!=null) {
					threads[i].setPriority(Thread.MIN_PRIORITY);
					threads[i].start();
				}
			
			// Let them finish
			for(int i=0; i<numberOfQSARThreads; i++){
				if (threads[i]!=null) {
					threads[i].join();
					threads[i]=null;
				}
			}
			// After each round, done counts k + threads - 1 blocks of C(n-1, 3).
			done=(k+numberOfQSARThreads-1)*(((n-3L)*(n-2L)*(n-1L))/6L);
			m_log.trace("tbd="+toBeDone+" done="+done+" k="+k+" n="+n);
			updateProgressMonitor(done, toBeDone);
		}

		} catch (InterruptedException e) {
			m_eval.setCancelled(true);
			m_log.error(e);
			for(int i=0; i<numberOfQSARThreads; i++){
				try {
					if (threads[i]!=null)
						threads[i].join();
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				threads[i]=null;
			}
			m_methodUsedToDetermineBestQSARs+=".  The search was interrupted after "+format.format(done)+" combinations";
			bestQSARs.setMethodUsedToDetermineBestQSARs(m_methodUsedToDetermineBestQSARs);
		}
		headerCell.setText(m_modelNumber+". "+headerCell.getText()+" r^2="+label3Format.sprintf(m_regressionQuality.rSquare));
		makeNewTabs(m_modelNumber, bestQSARs);
		setQSAREquation(bestQSARs, dependents);

		return 0;
	}

	/**
	 * Same scheme as the double-plus-triple search, but it starts from up to 20 best triples and
	 * extends each by three further descriptors to six.
	 */
	private int calculateBestTriplePlusTripleRegressionEquation(ArrayList<Column> dependents, CustomDescriptors customDescriptors) {
		worstLowestError = Double.MAX_VALUE;
		final int n=dependents.size();
		long tbd = 20L*(((n-3L)*(n-2L)*(n-1L))/6L);
		BestQSARs bestQSARs=null;
		NumberFormat format=NumberFormat.getInstance();
		format.setMinimumFractionDigits(0);
		m_methodUsedToDetermineBestQSARs="best from "+format.format(tbd)+" possible triple plus triple combinations of "+Integer.toString(dependents.size()-1)+" descriptors";
		bestQSARs=new BestQSARs(n, dependents, m_methodUsedToDetermineBestQSARs);
		Thread[] threads = new Thread[numberOfQSARThreads];
		long done=0;
		try {
		tbd = 25L*(((n-3L)*(n-2L)*(n-1L))/6L);
		Thread.sleep(5);
		BestQSARs bestTripleQSARs=null;		
		if (m_bestTotalRegression)
			bestTripleQSARs = addBestColumnsThrough(3, 3, n, tbd, dependents, customDescriptors);
		else
			bestTripleQSARs = addBestColumnsThrough(0, 3, n, tbd, dependents, customDescriptors);
		m_methodUsedToDetermineBestQSARs=bestQSARs.getMethodUsedToDetermineBestQSARs();
		worstLowestError = Double.MAX_VALUE;
		final boolean[] isColumnEligible=isColumnEligible(dependents, customDescriptors);
		final ArrayList doubleDescriptors=convertColumnsToDoubles(dependents, m_rowsUsedToDevelopQSARModel.length, m_rowsUsedToDevelopQSARModel);
		final double[] dataColumn=(double[])doubleDescriptors.get(0);
		final double[][] bestTripleCoefficients = bestTripleQSARs.bestCoefficients;
		final int bestTriplesLength = Math.min(bestTripleCoefficients.length, 20);
		tbd = bestTriplesLength*(((n-3L)*(n-2L)*(n-1L))/6L);
		if (tbd==0) // keep the progress total non-zero
			tbd=1;
		final long toBeDone=tbd;
		for (int k=0; k<bestTriplesLength; k+=numberOfQSARThreads) {
			for(int i=0; i< numberOfQSARThreads; i++){
				threads[i]=null;
				if (k+i < bestTriplesLength) {
					int k1=0;
					int k2=0;
					int k3=0;
					int m=0;
					// The first three nonzero slope slots give the triple, e.g. [a, 0, b, c, 0, d]
					// gives 1, 3 and 4.
					for (int j=0; j<bestTripleCoefficients[k+i].length-1; j++) {
						if (bestTripleCoefficients[k+i][j]!=0) {
							if (m==0)
								k1=j+1;
							else if (m==1)
								k2=j+1;
							else
								k3=j+1;
							m++;
						}
					}
					if (isColumnEligible[k1] && isColumnEligible[k2] && isColumnEligible[k3]) {
						final int fk1=k1;
						final int fk2=k2;
						final int fk3=k3;
						final double[] descriptorColumn1=(double[])doubleDescriptors.get(fk1);
						final double[] descriptorColumn2=(double[])doubleDescriptors.get(fk2);
						final double[] descriptorColumn3=(double[])doubleDescriptors.get(fk3);
						final int iProcessor=i;
						final BestQSARs qsars=bestQSARs;
						final long previouslyDone=k*(((n-3L)*(n-2L)*(n-1L))/6L);  
						threads[i] = new Thread(){
							public void run() {

								threePlusTripleDescriptorQSAR(fk1, fk2, fk3, n, isColumnEligible, dataColumn, descriptorColumn1, descriptorColumn2, descriptorColumn3, doubleDescriptors, n, qsars, previouslyDone, toBeDone, iProcessor);

							}
						};
					}
				}
			}
			// Start Processors
			for(int i=0; i<numberOfQSARThreads; i++)
				if (threads[i]!=null) {
					threads[i].setPriority(Thread.MIN_PRIORITY);
					threads[i].start();
				}
			
			// Let them finish
			for(int i=0; i<numberOfQSARThreads; i++){
				if (threads[i]!=null) {
					threads[i].join();
					threads[i]=null;
				}
			}
			done=(k+numberOfQSARThreads-1)*(((n-3L)*(n-2L)*(n-1L))/6L);
			m_log.trace("tbd="+toBeDone+" done="+done+" k="+k+" n="+n);
			updateProgressMonitor(done, toBeDone);
		}

		} catch (InterruptedException e) {
			m_eval.setCancelled(true);
			m_log.error(e);
			for(int i=0; i<numberOfQSARThreads; i++){
				try {
					if (threads[i]!=null)
						threads[i].join();
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				threads[i]=null;
			}
			m_methodUsedToDetermineBestQSARs+=".  The search was interrupted after "+format.format(done)+" combinations";
			bestQSARs.setMethodUsedToDetermineBestQSARs(m_methodUsedToDetermineBestQSARs);
		}
		headerCell.setText(m_modelNumber+". "+headerCell.getText()+" r^2="+label3Format.sprintf(m_regressionQuality.rSquare));
		makeNewTabs(m_modelNumber, bestQSARs);
		setQSAREquation(bestQSARs, dependents);

		return 0;
	}

	/**
	 * For a fixed k1, enumerates k2 > k3 > k4 (k2 from 3 up to below k2Limit, none equal to k1)
	 * with nonzero magnitudes and pairwise correlations below ACCEPTABLE_CORRELATION_MAXIMUM.
	 * aMatrix holds the descriptors' dot products for the SVD solver and is filled level by level,
	 * so inner loops only add their own row and column.
	 */
	private void quadrupleDescriptorQSAR(int k1, int k2Limit, boolean[] columnEligible, double[] dataColumn, double[] descriptorColumn1,
			ArrayList dependentDoubles, int n, BestQSARs bestQSARs, long previouslyDone, long toBeDone, int iProcessor) {
		RegressionQuality regressionQuality=null;
		double[] workingCoefficients=new double[5]; //constant is last
		double[][] aMatrix=new double[4][4];
		double magnitudek1=Cmu.aMagnitude(descriptorColumn1);
		for (int k2=3; k2<k2Limit; k2++) {
			if (columnEligible[k2] && k2!=k1) {
				double[] descriptorColumn2=(double[])dependentDoubles.get(k2);
				double magnitudek2=Cmu.aMagnitude(descriptorColumn2);
				double dotk1k2=Cmu.aDot(descriptorColumn1, descriptorColumn2);
				if (magnitudek1>0 && magnitudek2>0 && Cmu.correlationCoefficient(descriptorColumn1, descriptorColumn2)<ACCEPTABLE_CORRELATION_MAXIMUM ) {
					// Entries for the first two descriptors are set once per k2.
					aMatrix[0][1]=aMatrix[1][0]=dotk1k2;
					aMatrix[0][0]=magnitudek1*magnitudek1;
					aMatrix[1][1]=magnitudek2*magnitudek2;
					for (int k3=2; k3<k2; k3++) {
						if (columnEligible[k3] && k3!=k1){
							double[] descriptorColumn3=(double[])dependentDoubles.get(k3);
							double magnitudek3=Cmu.aMagnitude(descriptorColumn3);
							double dotk1k3=Cmu.aDot(descriptorColumn1, descriptorColumn3);
							if (magnitudek3>0 && Cmu.correlationCoefficient(descriptorColumn1, descriptorColumn3)<ACCEPTABLE_CORRELATION_MAXIMUM) {
								double dotk2k3=Cmu.aDot(descriptorColumn2, descriptorColumn3);
								if (Cmu.correlationCoefficient(descriptorColumn2, descriptorColumn3)<ACCEPTABLE_CORRELATION_MAXIMUM) {
									aMatrix[0][2]=aMatrix[2][0]=dotk1k3;
									aMatrix[1][2]=aMatrix[2][1]=dotk2k3;
									aMatrix[2][2]=magnitudek3*magnitudek3;
									for (int k4=1; k4<k3; k4++) {
										if (columnEligible[k4] && k4!=k1) {
											double[] descriptorColumn4=(double[])dependentDoubles.get(k4);
											double magnitudek4=Cmu.aMagnitude(descriptorColumn4);
											double dotk1k4=Cmu.aDot(descriptorColumn1, descriptorColumn4);
											if (magnitudek4>0 && Cmu.correlationCoefficient(descriptorColumn1, descriptorColumn4)<ACCEPTABLE_CORRELATION_MAXIMUM) {
												double dotk2k4=Cmu.aDot(descriptorColumn2, descriptorColumn4);
												if (Cmu.correlationCoefficient(descriptorColumn2, descriptorColumn4)<ACCEPTABLE_CORRELATION_MAXIMUM) {
													double dotk3k4=Cmu.aDot(descriptorColumn3, descriptorColumn4);
													if (Cmu.correlationCoefficient(descriptorColumn3, descriptorColumn4)<ACCEPTABLE_CORRELATION_MAXIMUM) {
														aMatrix[0][3]=aMatrix[3][0]=dotk1k4;
														aMatrix[1][3]=aMatrix[3][1]=dotk2k4;
														aMatrix[2][3]=aMatrix[3][2]=dotk3k4;
														aMatrix[3][3]=magnitudek4*magnitudek4;
														ArrayList workingList=new ArrayList(5);
														workingList.add(dataColumn);
														workingList.add(descriptorColumn1);
														workingList.add(descriptorColumn2);
														workingList.add(descriptorColumn3);
														workingList.add(descriptorColumn4);
														// The data column is not in aMatrix; only descriptor
														// dot products are precomputed.
														regressionQuality=calculateRegressionEquationUsingDoubles(workingList, workingCoefficients, iProcessor, aMatrix);
														if (regressionQuality!=null ) {
															if (1-regressionQuality.rSquare < worstLowestError) {
																// A fit with any slope exactly 0 is treated as
																// failed and not stored, but it still counts for
																// progress.
																boolean regressionFailed=false;
																double[] coefficients=new double[n];
																for (int i=0; i<4; i++)
																	if (workingCoefficients[i]==0)
																		regressionFailed=true;
																if (!regressionFailed) {
																	for (int j=0; j<n-1; j++) {
																		if (j==k1-1)
																			coefficients[j]=workingCoefficients[0];
																		else if (j==k2-1)
																			coefficients[j]=workingCoefficients[1];
																		else if (j==k3-1)
																			coefficients[j]=workingCoefficients[2];
																		else if (j==k4-1)
																			coefficients[j]=workingCoefficients[3];
																		else
																			coefficients[j]=0;
																	}
																	coefficients[n-1]=workingCoefficients[4];
																	double theWorstLowestError = bestQSARs.setBestCoeffients(coefficients, regressionQuality);
																	synchronized (synchroLock) {		
																		worstLowestError = theWorstLowestError;
																	}
																}
																else
																	m_log.error("regression failed.");
																// Overall progress: previouslyDone + C(k2-1, 3) +
																// C(k3-1, 2) + k4, mapped onto 50 to 100.
																long done=previouslyDone+ (((k2-1L)*(k2-2L)*(k2-3L))/6L ) + (((k3-1L)*(k3-2L))/2L) + k4;
																long prog=50+(done*50)/toBeDone;
																updateProgressMonitor((int)(prog),getBestEquationText(bestQSARs));
															}
														}
														if (m_eval.isStopped())
															return;
													}
												}
											}
										}
									}
								}
							}
						}
						// A throttled update after each k3 keeps the bar moving when no fit
						// improves.
						if (System.currentTimeMillis()-1000>m_previousProgressTime) {
							long done=previouslyDone+ (((k2-1L)*(k2-2L)*(k2-3L))/6L ) + (((k3-1L)*(k3-2L))/2L) + n;
							long prog=50+(done*50)/toBeDone;
							updateProgressMonitor(done, toBeDone);
						}
						if (m_eval.isStopped())
							return;
						Thread.yield();
					}
				}
			}
		}
	}

	/**
	 * Extends the descriptor pair (k0, k1) with three further descriptors
	 * k2 &gt; k3 &gt; k4 and fits a five-descriptor regression for every combination
	 * whose descriptors are not too strongly correlated with one another.
	 *
	 * A regression whose error beats the current worst retained error is expanded
	 * into a full coefficient vector (zero for all other descriptors, intercept
	 * last) and stored in bestQSARs. Progress is reported while the search runs,
	 * and the search returns as soon as the evaluation is stopped.
	 */
	private void twoPlusTripleDescriptorQSAR(int k0, int k1, int k2Limit, boolean[] columnEligible, double[] dataColumn, double[] descriptorColumn0, double[] descriptorColumn1,
			ArrayList dependentDoubles, int n, BestQSARs bestQSARs, long previouslyDone, long toBeDone, int iProcessor){

		// workingCoefficients holds five slopes in the order k0, k1, k2, k3, k4, followed by the
		// intercept.
		double[] workingCoefficients = new double[6];
		double[][]aMatrix=new double [5][5]; // dot products of the five descriptor columns
		double magnitudek0 = Cmu.aMagnitude(descriptorColumn0);
		double magnitudek1 = Cmu.aMagnitude(descriptorColumn1);
		double dotk0k1 = Cmu.aDot(descriptorColumn0, descriptorColumn1);

		// If the base pair itself has a zero magnitude or is too correlated, nothing is searched.
		if ((magnitudek0>0) && (magnitudek1>0) && (Cmu.correlationCoefficient(descriptorColumn0, descriptorColumn1)<ACCEPTABLE_CORRELATION_MAXIMUM)){
			aMatrix[0][0]=magnitudek0*magnitudek0;
			aMatrix[1][1]=magnitudek1*magnitudek1;
			aMatrix[0][1]=dotk0k1;
			aMatrix[1][0]=dotk0k1;
			// The three new descriptors satisfy k2 > k3 > k4, with k2 from 3 and k4 from 1, none
			// equal to the base pair.
			for(int k2 = 3; k2 < k2Limit; k2++) {
				if ((columnEligible[k2]) && (k2 != k1) && (k2 != k0)){
					double[] descriptorColumn2 = (double[]) dependentDoubles.get(k2);
					double magnitudek2 = Cmu.aMagnitude(descriptorColumn2);
					double dotk0k2 = Cmu.aDot(descriptorColumn0, descriptorColumn2);
					if ((magnitudek0>0) && (magnitudek2>0) && (Cmu.correlationCoefficient(descriptorColumn0, descriptorColumn2)<ACCEPTABLE_CORRELATION_MAXIMUM)){
						double dotk1k2 = Cmu.aDot(descriptorColumn1, descriptorColumn2);
						if ((magnitudek1>0) && (magnitudek2>0) && (Cmu.correlationCoefficient(descriptorColumn1, descriptorColumn2)<ACCEPTABLE_CORRELATION_MAXIMUM)){
							aMatrix[0][2]=dotk0k2;
							aMatrix[2][0]=dotk0k2;
							aMatrix[1][2]=dotk1k2;
							aMatrix[2][1]=dotk1k2;
							aMatrix[2][2]=magnitudek2*magnitudek2;
							for(int k3 = 2; k3 < k2; k3++) {
								if ((columnEligible[k3]) && (k3 != k1) && (k3 != k0)) {
									double[] descriptorColumn3 = (double[]) dependentDoubles.get(k3);
									double magnitudek3 = Cmu.aMagnitude(descriptorColumn3);
									double dotk0k3 = Cmu.aDot(descriptorColumn0, descriptorColumn3);
									if ((magnitudek3>0) && (Cmu.correlationCoefficient(descriptorColumn0, descriptorColumn3)<ACCEPTABLE_CORRELATION_MAXIMUM)){
										double dotk1k3 = Cmu.aDot(descriptorColumn1, descriptorColumn3);
										if (Cmu.correlationCoefficient(descriptorColumn1, descriptorColumn3)<ACCEPTABLE_CORRELATION_MAXIMUM){
											double dotk2k3 = Cmu.aDot(descriptorColumn2, descriptorColumn3);
											if (Cmu.correlationCoefficient(descriptorColumn2, descriptorColumn3)<ACCEPTABLE_CORRELATION_MAXIMUM){
												aMatrix[0][3]=dotk0k3;
												aMatrix[3][0]=dotk0k3;
												aMatrix[1][3]=dotk1k3;
												aMatrix[3][1]=dotk1k3;
												aMatrix[2][3]=dotk2k3;
												aMatrix[3][2]=dotk2k3;
												aMatrix[3][3]=magnitudek3*magnitudek3;
												for(int k4 = 1; k4 < k3; k4++) {
													if ((columnEligible[k4]) && (k4 != k1) && (k4 != k0)) {
														double[] descriptorColumn4 = (double[]) dependentDoubles.get(k4);
														double magnitudek4 = Cmu.aMagnitude(descriptorColumn4);
														double dotk0k4 = Cmu.aDot(descriptorColumn0, descriptorColumn4);
														if ((magnitudek4>0) && (Cmu.correlationCoefficient(descriptorColumn0, descriptorColumn4)<ACCEPTABLE_CORRELATION_MAXIMUM)){
															double dotk1k4 = Cmu.aDot(descriptorColumn1, descriptorColumn4);
															if (Cmu.correlationCoefficient(descriptorColumn1, descriptorColumn4)<ACCEPTABLE_CORRELATION_MAXIMUM){
																double dotk2k4 = Cmu.aDot(descriptorColumn2, descriptorColumn4);
																if (Cmu.correlationCoefficient(descriptorColumn2, descriptorColumn4)<ACCEPTABLE_CORRELATION_MAXIMUM){
																	double dotk3k4 = Cmu.aDot(descriptorColumn3, descriptorColumn4);
																	if (Cmu.correlationCoefficient(descriptorColumn3, descriptorColumn4)<ACCEPTABLE_CORRELATION_MAXIMUM){
																		aMatrix[0][4]=dotk0k4;
																		aMatrix[4][0]=dotk0k4;
																		aMatrix[1][4]=dotk1k4;
																		aMatrix[4][1]=dotk1k4;
																		aMatrix[2][4]=dotk2k4;
																		aMatrix[4][2]=dotk2k4;
																		aMatrix[3][4]=dotk3k4;
																		aMatrix[4][3]=dotk3k4;
																		aMatrix[4][4]=magnitudek4*magnitudek4;
																		// Regress the data column on the five descriptor columns
																		ArrayList workingList = new ArrayList<Object>(6);
																		workingList.add(dataColumn);
																		workingList.add(descriptorColumn0);
																		workingList.add(descriptorColumn1);
																		workingList.add(descriptorColumn2);
																		workingList.add(descriptorColumn3);
																		workingList.add(descriptorColumn4);
																		RegressionQuality regressionQuality = calculateRegressionEquationUsingDoubles(workingList,  workingCoefficients, iProcessor, aMatrix);
																		if (regressionQuality!= null){
																			if (((1-regressionQuality.rSquare)<worstLowestError)){
																				double[] coefficients = new double[n];
																				boolean regressionFailed=false;
																				// Any slope exactly 0 marks the fit as failed.
																				for (int i=0; i<5; i++){
																					if (workingCoefficients[i]==0){
																						regressionFailed=true;
																					}
																				}
																				if (!regressionFailed){
																					for(int j=0; j<n-1; j++) {
																						if (j==k0-1){
																							coefficients[j]=workingCoefficients[0];
																						} else{
																							if (j==k1-1){
																								coefficients[j]=workingCoefficients[1];
																							} else{
																								if (j==k2-1){
																									coefficients[j]=workingCoefficients[2];
																								} else{
																									if (j==k3-1){
																										coefficients[j]=workingCoefficients[3];
																									} else{
																										if (j==k4-1){
																											coefficients[j]=workingCoefficients[4];
																										} else{
																											coefficients[j]=0;
																										}
																									}
																								}
																							}
																						}
																					}
																					coefficients[n - 1] = workingCoefficients[5];
																					double theWorstLowestError = bestQSARs.setBestCoeffients(coefficients, regressionQuality);
																					synchronized (synchroLock) {
																						worstLowestError = theWorstLowestError;
																					}
																				}else{
																					m_log.error("regression failed.");
																				}
																				long done = previouslyDone + (k2 - 1L) * (k2 - 2L) * (k2 - 3L) / 6L + (k3 - 1L) * (k3 - 2L) / 2L + k4;
																				long prog = 50 + ((done * 50) / toBeDone);
																				updateProgressMonitor((int) prog, getBestEquationText(bestQSARs));
																			}
																		}
																		if (m_eval.isStopped()) {
																			return;
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
								// Throttled progress and a stop check after every k3 step.
								if (System.currentTimeMillis() - 1000 > m_previousProgressTime) {
									long done = previouslyDone + (k2
											- 1L) * (k2 - 2L) * (k2 - 3L) / 6L + (k3 - 1L) * (k3 - 2) / 2L + n;
									long prog = 50 + ((done * 50) / toBeDone);
									updateProgressMonitor(done, toBeDone);
									if (m_eval.isStopped()) {
										return;
									}
								}
								Thread.yield();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Extends the descriptor triple (k0, k1, k2) with three further descriptors
	 * k3 &gt; k4 &gt; k5 and fits a six-descriptor regression for every combination
	 * whose descriptors are not too strongly correlated with one another.
	 *
	 * A regression whose error beats the current worst retained error is expanded
	 * into a full coefficient vector (zero for all other descriptors, intercept
	 * last) and stored in bestQSARs. Progress is reported while the search runs,
	 * and the search returns as soon as the evaluation is stopped.
	 */
	private void threePlusTripleDescriptorQSAR(int k0, int k1, int k2, int k3Limit, boolean[] columnEligible, double[] dataColumn, double[] descriptorColumn0, double[] descriptorColumn1, double[] descriptorColumn2,
			ArrayList dependentDoubles, int n, BestQSARs bestQSARs, long previouslyDone, long toBeDone, int iProcessor){

		// Seven slots: six slopes for k0 to k5 in that order, then the intercept.
		double[] workingCoefficients = new double[7];
		double[][]aMatrix=new double [6][6]; // dot products of the six descriptor columns
		double magnitudek0 = Cmu.aMagnitude(descriptorColumn0);
		double magnitudek1 = Cmu.aMagnitude(descriptorColumn1);
		double magnitudek2 = Cmu.aMagnitude(descriptorColumn2);
		double dotk0k1 = Cmu.aDot(descriptorColumn0, descriptorColumn1);

		if ((magnitudek0>0) && (magnitudek1>0) && (Cmu.correlationCoefficient(descriptorColumn0, descriptorColumn1)<ACCEPTABLE_CORRELATION_MAXIMUM)){
			aMatrix[0][0]=magnitudek0*magnitudek0;
			aMatrix[1][1]=magnitudek1*magnitudek1;
			aMatrix[0][1]=dotk0k1;
			aMatrix[1][0]=dotk0k1;
			// The three new descriptors satisfy k3 > k4 > k5, with k3 from 4 and k5 from 2, none
			// equal to the base triple.
			for(int k3 = 4; k3 < k3Limit; k3++) {
				if ((columnEligible[k3]) && (k3 != k1) && (k3 != k0) && (k3 != k2)){
					double[] descriptorColumn3 = (double[]) dependentDoubles.get(k3);
					double magnitudek3 = Cmu.aMagnitude(descriptorColumn3);
					double dotk0k3 = Cmu.aDot(descriptorColumn0, descriptorColumn3);
					if ((magnitudek0>0) && (magnitudek3>0) && (Cmu.correlationCoefficient(descriptorColumn0, descriptorColumn3)<ACCEPTABLE_CORRELATION_MAXIMUM)){
						double dotk1k3 = Cmu.aDot(descriptorColumn1, descriptorColumn3);
						if ((magnitudek1>0) && (magnitudek3>0) && (Cmu.correlationCoefficient(descriptorColumn1, descriptorColumn3)<ACCEPTABLE_CORRELATION_MAXIMUM)){
							double dotk2k3 = Cmu.aDot(descriptorColumn2, descriptorColumn3);
							if ((magnitudek2>0) && (magnitudek3>0) && (Cmu.correlationCoefficient(descriptorColumn2, descriptorColumn3)<ACCEPTABLE_CORRELATION_MAXIMUM)){
								aMatrix[0][3]=dotk0k3;
								aMatrix[3][0]=dotk0k3;
								aMatrix[1][3]=dotk1k3;
								aMatrix[3][1]=dotk1k3;
								aMatrix[2][3]=dotk2k3;
								aMatrix[3][2]=dotk2k3;
								aMatrix[3][3]=magnitudek3*magnitudek3;
								for(int k4 = 3; k4 < k3; k4++) {
									if ((columnEligible[k4]) && (k4 != k1) && (k4 != k0) &&(k4 != k2) ) {
										double[] descriptorColumn4 = (double[]) dependentDoubles.get(k4);
										double magnitudek4 = Cmu.aMagnitude(descriptorColumn4);
										double dotk0k4 = Cmu.aDot(descriptorColumn0, descriptorColumn4);
										if ((magnitudek4>0) && (Cmu.correlationCoefficient(descriptorColumn0, descriptorColumn4)<ACCEPTABLE_CORRELATION_MAXIMUM)){
											double dotk1k4 = Cmu.aDot(descriptorColumn1, descriptorColumn4);
											if (Cmu.correlationCoefficient(descriptorColumn1, descriptorColumn4)<ACCEPTABLE_CORRELATION_MAXIMUM){
												double dotk2k4 = Cmu.aDot(descriptorColumn2, descriptorColumn4);
												if (Cmu.correlationCoefficient(descriptorColumn2, descriptorColumn4)<ACCEPTABLE_CORRELATION_MAXIMUM){
													double dotk3k4 = Cmu.aDot(descriptorColumn3, descriptorColumn4);
													if (Cmu.correlationCoefficient(descriptorColumn3, descriptorColumn4)<ACCEPTABLE_CORRELATION_MAXIMUM){
														aMatrix[0][4]=dotk0k4;
														aMatrix[4][0]=dotk0k4;
														aMatrix[1][4]=dotk1k4;
														aMatrix[4][1]=dotk1k4;
														aMatrix[2][4]=dotk2k4;
														aMatrix[4][2]=dotk2k4;
														aMatrix[3][4]=dotk3k4;
														aMatrix[4][3]=dotk3k4;
														aMatrix[4][4]=magnitudek4*magnitudek4;
														for(int k5 = 2; k5 < k4; k5++) {
															if ((columnEligible[k5]) && (k5 != k2) && (k5 != k1) && (k5 != k0)) {
																double[] descriptorColumn5 = (double[]) dependentDoubles.get(k5);
																double magnitudek5 = Cmu.aMagnitude(descriptorColumn5);
																double dotk0k5 = Cmu.aDot(descriptorColumn0, descriptorColumn5);
																if ((magnitudek5>0) && (Cmu.correlationCoefficient(descriptorColumn0, descriptorColumn5)<ACCEPTABLE_CORRELATION_MAXIMUM)){
																	double dotk1k5 = Cmu.aDot(descriptorColumn1, descriptorColumn5);
																	if (Cmu.correlationCoefficient(descriptorColumn1, descriptorColumn5)<ACCEPTABLE_CORRELATION_MAXIMUM){
																		double dotk2k5 = Cmu.aDot(descriptorColumn2, descriptorColumn5);
																		if (Cmu.correlationCoefficient(descriptorColumn2,descriptorColumn5)<ACCEPTABLE_CORRELATION_MAXIMUM){
																			double dotk3k5 = Cmu.aDot(descriptorColumn3, descriptorColumn5);
																			if (Cmu.correlationCoefficient(descriptorColumn3, descriptorColumn5)<ACCEPTABLE_CORRELATION_MAXIMUM){
																				double dotk4k5 = Cmu.aDot(descriptorColumn4, descriptorColumn5);
																				if (Cmu.correlationCoefficient(descriptorColumn4, descriptorColumn5)<ACCEPTABLE_CORRELATION_MAXIMUM){
																					aMatrix[0][5]=dotk0k5;
																					aMatrix[5][0]=dotk0k5;
																					aMatrix[1][5]=dotk1k5;
																					aMatrix[5][1]=dotk1k5;
																					aMatrix[2][5]=dotk2k5;
																					aMatrix[5][2]=dotk2k5;
																					aMatrix[3][5]=dotk3k5;
																					aMatrix[5][3]=dotk3k5;
																					aMatrix[4][5]=dotk4k5;
																					aMatrix[5][4]=dotk4k5;
																					aMatrix[5][5]=magnitudek5*magnitudek5;

																					// Regress the data column on the six descriptor columns
																					ArrayList workingList = new ArrayList<Object>(7);
																					workingList.add(dataColumn);
																					workingList.add(descriptorColumn0);
																					workingList.add(descriptorColumn1);
																					workingList.add(descriptorColumn2);
																					workingList.add(descriptorColumn3);
																					workingList.add(descriptorColumn4);
																					workingList.add(descriptorColumn5);

																					RegressionQuality regressionQuality = calculateRegressionEquationUsingDoubles(workingList,  workingCoefficients, iProcessor, aMatrix);
																					if (regressionQuality!= null){
																						if (((1-regressionQuality.rSquare)<worstLowestError)){
																							double[] coefficients = new double[n];
																							boolean regressionFailed=false;
																							// Any slope exactly 0 marks the fit as failed.
																							for (int i=0; i<6; i++){
																								if (workingCoefficients[i]==0){
																									regressionFailed=true;
																								}
																							}
																							if (!regressionFailed){
																								for(int j=0; j<n-1; j++) {
																									if (j==k0-1){
																										coefficients[j]=workingCoefficients[0];
																									} else{
																										if (j==k1-1){
																											coefficients[j]=workingCoefficients[1];
																										} else{
																											if (j==k2-1){
																												coefficients[j]=workingCoefficients[2];
																											} else{
																												if (j==k3-1){
																													coefficients[j]=workingCoefficients[3];
																												} else{
																													if (j==k4-1){
																														coefficients[j]=workingCoefficients[4];
																													} else{
																														if (j==k5-1){
																															coefficients[j]=workingCoefficients[5];
																														} else{
																															coefficients[j]=0;
																														}
																													}
																												}
																											}
																										}
																									}
																								}
																								coefficients[n - 1] = workingCoefficients[6];
																								double theWorstLowestError = bestQSARs.setBestCoeffients(coefficients, regressionQuality);
																								synchronized (synchroLock) {
																									worstLowestError = theWorstLowestError;
																								}
																							}else{
																								m_log.error("regression failed.");
																							}
																							long done = previouslyDone + (k2 - 1L) * (k2 - 2L) * (k2 - 3L) / 6L + (k3 - 1L) * (k3 - 2L) / 2L + k4;
																							long prog = 50 + ((done * 50) / toBeDone);
																							updateProgressMonitor((int) prog, getBestEquationText(bestQSARs));
																						}
																					}
																					if (m_eval.isStopped()) {
																						return;
																					}
																				}
																			}
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
									// Throttled progress and a stop check after every k4 step.
									if (System.currentTimeMillis() - 1000 > m_previousProgressTime) {
										long done = previouslyDone + (k2
												- 1L) * (k2 - 2L) * (k2 - 3L) / 6L + (k3 - 1L) * (k3 - 2) / 2L + n;
										long prog = 50 + ((done * 50) / toBeDone);
										updateProgressMonitor(done, toBeDone);
										if (m_eval.isStopped()) {
											return;
										}
									}
									Thread.yield();
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Posts a progress value to the event thread. There the monitor's cancel state is copied into
	 * m_eval, which is how a press of Cancel reaches the worker loops that poll
	 * m_eval.isStopped(). It is not throttled, but it still refreshes the timestamp.
	 */
	private void updateProgressMonitor(int prog) {
		m_previousProgressTime = System.currentTimeMillis();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (m_progMon != null) {
					// abort calculations if someone has hit cancel
					m_eval.setCancelled(m_progMon.isCanceled());
					m_progMon.setProgress(prog);
				}
			}
		});
	}

	@Override
	public boolean calcProgressed(int step, int total, String note) {
		// ProgressListener callback mapping step / total onto 80 to 100, e.g. step 1 of 4 gives
		// 85; it returns false once the monitor reports cancel, and true when there is no monitor.
		int prog = (int) Math.floor(20.0 * step / total + 80.0);
		updateProgressMonitor(prog, note);
		return m_progMon == null || !m_progMon.isCanceled();
	}

	private void updateProgressMonitor(ProgressStep step, double fraction, String note) {
		// Band update: floor(base + thickness * fraction), with the note cut before its last
		// "cvr^2=" and exponents shown as superscripts.
		int progress = (int) Math.floor(step.getBase() + step.getThickness() * fraction);
		m_previousProgressTime = System.currentTimeMillis();
		// strip off everything from the last cvr^2 on
		String aNote = StringUtils.substringBeforeLast(note, "cvr^2=");
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (m_progMon != null) {
					// abort calculations if someone has hit cancel
					m_eval.setCancelled(m_progMon.isCanceled());
					m_progMon.setNote(Util.superScriptExponents(aNote));
					m_progMon.setProgress(progress);
				}
			}
		});
	}

	private void updateProgressMonitor(int prog, String note) {
		// At 100 percent the thread yields first. Example: the note "y = 2x r^2=0.91 cvr^2=0.85"
		// is shown as "y = 2x r^2=0.91 "; a note without the marker is shown whole.
		if (prog >= 100) {
			Thread.yield();
		}
		m_previousProgressTime = System.currentTimeMillis();
		// strip off everything from the last cvr^2 on
		String aNote = StringUtils.substringBeforeLast(note, "cvr^2=");
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (m_progMon != null) {
					// abort calculations if someone has hit cancel
					m_eval.setCancelled(m_progMon.isCanceled());
					m_progMon.setNote(Util.superScriptExponents(aNote));
					m_progMon.setProgress(prog);
				}
			}
		});
	}

	private int calculateBestQuintupleRegressionEquation(ArrayList dependents, CustomDescriptors customDescriptors) {
		// Exhaustive five-descriptor search; tbd = C(n-1, 5), e.g. 126 for n = 10, raised to 1
		// when 0. Each outer step starts up to numberOfQSARThreads threads, thread i taking first
		// descriptor k1 + i with its own coefficient buffer, and waits for them all.
		int n = dependents.size();
		long tbd = (long) (n - 5) * (n - 4) * (n - 3) * (n - 2) * (n - 1) / 120;
		NumberFormat format = NumberFormat.getInstance();
		format.setMinimumFractionDigits(0);
		m_methodUsedToDetermineBestQSARs = "best from " + format.format(tbd) + " possible quintuple combinations of "
				+ Integer.toString(dependents.size() - 1) + " descriptors";
		BestQSARs bestQSARs = new BestQSARs(n, dependents, m_methodUsedToDetermineBestQSARs);

		Thread[] threads = new Thread[numberOfQSARThreads];
		int k1 = 5;
		try {
			// fix to avoid divide by zero
			if (tbd == 0L) {
				tbd = 1L;
			}

			final long toBeDone = tbd;

			Thread.sleep(5);

			// Eligibility and training arrays are computed once and shared read-only by all
			// threads.
			boolean[] isColumnEligible = isColumnEligible(dependents, customDescriptors);

			final double[] workingCoefficients = new double[6];

			final ArrayList doubleDescriptors = convertColumnsToDoubles(dependents, m_rowsUsedToDevelopQSARModel.length,
					m_rowsUsedToDevelopQSARModel);

			for (k1 = 5; k1 < n; k1 += 1) {

				for (int i = 0; i < numberOfQSARThreads; i += 1) {
					threads[i] = null;
					if (k1 + i < n) {
						if (isColumnEligible[k1 + i]) {
							final int fk1 = k1 + i;
							final int iProcessor = i;
							threads[i] = new Thread() {
								public void run() {
									// A new buffer per thread keeps the working coefficients of
									// concurrent solves apart.
									quintupleQSAR(fk1, isColumnEligible, doubleDescriptors, new double[workingCoefficients.length],
											iProcessor, n, bestQSARs, toBeDone);
								}
							};
						}
					}
				}
				for (int i = 0; i < numberOfQSARThreads; i += 1) {
					if (threads[i] != null) {
						threads[i].setPriority(Thread.MIN_PRIORITY);
						threads[i].start();
					}
				}
				// wait for everything to finish before using the results computed
				for (int i = 0; i < numberOfQSARThreads; i += 1) {
					if (threads[i] != null) {
						threads[i].join();
						threads[i] = null;
					}
				}
				if (isColumnEligible[k1]) {
				}
			}
		} catch (InterruptedException e) {
			// A stop marks the evaluation cancelled, waits for the threads and records an estimate
			// of the combinations reached in the description.
			m_eval.setCancelled(true);
			m_log.error(e);
			for (int i = 0; i < numberOfQSARThreads; i += 1) {
				try {
					if (threads[i] != null) {
						threads[i].join();
					}
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				threads[i] = null;
			}
			// find out where the progress had gotten to

			long done = (long) (k1 - 1) * (k1 - 2) * (k1 - 3) * (k1 - 4) * (k1 - 5) / 120
					+ (long) (n - 1) * (n - 2) * (n - 3) * (n - 4) / 24 + (long) (n - 1) * (n - 2) * (n - 3) / 6
					+ (long) (n - 1) * (n - 2) / 2 + n;
			m_methodUsedToDetermineBestQSARs += ".  The search was interrupted after " + format.format(done)
					+ " combinations";
			bestQSARs.setMethodUsedToDetermineBestQSARs(m_methodUsedToDetermineBestQSARs);
		}
		// The result is labelled, adopted and shown like the other searches, even after a stop.
		headerCell.setText(m_modelNumber + ". " + headerCell.getText() + " r^2="
				+ label3Format.sprintf(m_regressionQuality.rSquare));
		makeNewTabs(m_modelNumber, bestQSARs);
		setQSAREquation(bestQSARs, dependents);
		return 0;
	}

	/**
	 * For first descriptor k1, enumerates k1 > k2 > k3 > k4 > k5 (k2 from 4 down to k5 from 1)
	 * with nonzero magnitudes and all pairwise correlations below ACCEPTABLE_CORRELATION_MAXIMUM,
	 * and offers fits that beat the threshold to bestQSARs with slopes at k-1 and the intercept at
	 * n-1.
	 */
	private void quintupleQSAR(int k1, boolean[] columnEligible, ArrayList doubleDescriptors,
			double[] workingCoefficients, int iProcessor, int n, BestQSARs bestQSARs, long toBeDone) {

		double[] descriptorColumn1 = (double[]) doubleDescriptors.get(k1);
		double magnitudek1 = Cmu.aMagnitude(descriptorColumn1);
		for (int k2 = 4; k2 < k1; k2 += 1) {
			if (columnEligible[k2]) {
				double[] descriptorColumn2 = (double[]) doubleDescriptors.get(k2);
				double magnitudek2 = Cmu.aMagnitude(descriptorColumn2);
				if (magnitudek1 > 0.0 && magnitudek2 > 0.0) {
					if (Cmu.correlationCoefficient(descriptorColumn1,
							descriptorColumn2) < ACCEPTABLE_CORRELATION_MAXIMUM) {
						for (int k3 = 3; k3 < k2; k3 += 1) {
							if (columnEligible[k3]) {
								if (columnEligible[k3]) {
									double[] descriptorColumn3 = (double[]) doubleDescriptors.get(k3);
									double magnitudek3 = Cmu.aMagnitude(descriptorColumn3);
									if (magnitudek3 > 0.0 && Cmu.correlationCoefficient(descriptorColumn1,
											descriptorColumn3) < ACCEPTABLE_CORRELATION_MAXIMUM
											&& Cmu.correlationCoefficient(descriptorColumn2,
													descriptorColumn3) < ACCEPTABLE_CORRELATION_MAXIMUM) {
										for (int k4 = 2; k4 < k3; k4 += 1) {
											if (columnEligible[k4]) {
												double[] descriptorColumn4 = (double[]) doubleDescriptors.get(k4);
												double magnitudek4 = Cmu.aMagnitude(descriptorColumn4);
												if (magnitudek4 > 0.0 && Cmu.correlationCoefficient(descriptorColumn1,
														descriptorColumn4) < ACCEPTABLE_CORRELATION_MAXIMUM
														&& Cmu.correlationCoefficient(descriptorColumn2,
																descriptorColumn4) < ACCEPTABLE_CORRELATION_MAXIMUM
														&& Cmu.correlationCoefficient(descriptorColumn3,
																descriptorColumn4) < ACCEPTABLE_CORRELATION_MAXIMUM) {
													for (int k5 = 1; k5 < k4; k5 += 1) {
														if (columnEligible[k5]) {
															double[] descriptorColumn5 = (double[]) doubleDescriptors
																	.get(k5);
															double magnitudek5 = Cmu.aMagnitude(descriptorColumn5);
															if (magnitudek5 > 0.0 && Cmu.correlationCoefficient(
																	descriptorColumn1,
																	descriptorColumn5) < ACCEPTABLE_CORRELATION_MAXIMUM
																	&& Cmu.correlationCoefficient(descriptorColumn2,
																			descriptorColumn5) < ACCEPTABLE_CORRELATION_MAXIMUM
																	&& Cmu.correlationCoefficient(descriptorColumn3,
																			descriptorColumn5) < ACCEPTABLE_CORRELATION_MAXIMUM
																	&& Cmu.correlationCoefficient(descriptorColumn4,
																			descriptorColumn5) < ACCEPTABLE_CORRELATION_MAXIMUM) {
																ArrayList workingList = new ArrayList(6);
																double[] dataColumn = (double[]) doubleDescriptors
																		.get(0);
																workingList.add(dataColumn);
																workingList.add(descriptorColumn1);
																workingList.add(descriptorColumn2);
																workingList.add(descriptorColumn3);
																workingList.add(descriptorColumn4);
																workingList.add(descriptorColumn5);
																// This variant solves without a precomputed matrix.
																RegressionQuality regressionQuality = calculateRegressionEquationUsingDoubles(
																		workingList,
																		workingCoefficients, iProcessor);
																// if regression was successfully done
																if (regressionQuality != null
																		&& (1. - regressionQuality.rSquare) < worstLowestError) {
																	double[] coefficients = new double[n];
																	for (int i = 0; i < n; i += 1) {
																		coefficients[i] = 0.0;
																	}
																	for (int j = 0; j < n - 1; j += 1) {
																		if (j == k1 - 1) {
																			coefficients[k1 - 1] = workingCoefficients[0];
																		} else if (j == k2 - 1) {
																			coefficients[k2 - 1] = workingCoefficients[1];
																		} else if (j == k3 - 1) {
																			coefficients[k3 - 1] = workingCoefficients[2];
																		} else if (j == k4 - 1) {
																			coefficients[k4 - 1] = workingCoefficients[3];
																		} else if (j == k5 - 1) {
																			coefficients[k5 - 1] = workingCoefficients[4];
																		} else {
																			coefficients[j] = 0.0;
																		}
																	}
																	coefficients[n - 1] = workingCoefficients[5];

																	double theWorstLowestError = bestQSARs
																			.setBestCoeffients(coefficients,
																					regressionQuality);

																	// The threshold returned by bestQSARs is published
																	// under the lock.
																	synchronized (synchroLock) {
																		worstLowestError = theWorstLowestError;
																	}

																	// A progress estimate from the loop positions,
																	// mapped onto 50 to 100.
																	long done = (long) (k1 - 1) * (k1 - 2) * (k1 - 3)
																			* (k1 - 4) * (k1 - 5) / 120
																			+ (long) (k2 - 1) * (k2 - 2) * (k2 - 3)
																					* (k2 - 4) / 24
																			+ (long) (k3 - 1) * (k3 - 2) * (k3 - 3) / 6
																			+ (long) (n - 1) * (n - 2) / 2 + n;

																	long prog = done * 50L / toBeDone + 50L;
																	updateProgressMonitor((int) prog,
																			getBestEquationText(bestQSARs));
																}
															}
														}
														if (System.currentTimeMillis() - 1000 > m_previousProgressTime) {
															long done = (long) (k1 - 1) * (k1 - 2) * (k1 - 3)
																	* (k1 - 4) * (k1 - 5) / 120
																	+ (long) (k2 - 1) * (k2 - 2) * (k2 - 3) * (k2 - 4)
																			/ 24
																	+ (long) (k3 - 1) * (k3 - 2) * (k3 - 3) / 6
																	+ (long) (n - 1) * (n - 2) / 2 + n;

															long prog = done * 50L / toBeDone + 50L;
															updateProgressMonitor(done, toBeDone);
														}
														// A stop is checked after every k5 candidate.
														if (m_eval.isStopped()) {
															return;
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	@Override
	public DataType getDataType() {
		// QSAR values are stored as floating-point numbers.
		return DataType.FLOAT;
	}

	@Override
	public boolean isNumeric() {
		return true;
	}

	@Override
	public String getType() {
		// Matches the type set in the constructor and written by toElement.
		return "QSAR";
	}

	/**
	 * @return Using water model?
	 */
	public boolean isWaterModel() {
		// True when descriptors are computed for the water model.
		return m_waterModel;
	}

	/**
	 * Set the value for the m_waterModel field
	 *
	 * @param useWaterModel The value to set.
	 */
	public void setWaterModel(boolean useWaterModel) {
		// Read by getSettings and written to save files.
		m_waterModel = useWaterModel;
	}

	/**
	 * Initial letters that take "an" instead of "a" in the footnotes below.
	 */
	final static char[] vowels = { 'a', 'e', 'i', 'o', 'u' };

	/**
	 * For each count descriptor with a singleton-value row, footnotes that row of the column's
	 * parent (or of the column itself when it has none) with "Only sample in set with/without a(n)
	 * <name>.", using "without" when the value is 0. Example: one sample with an ester gives "Only
	 * sample in set with an ester. ". The new sentence is put before any existing footnote text
	 * unless that text already contains it.
	 */
	private void tagColumnWithCountAnomallies(Column column, ArrayList countPropertyColumns) {

		Column footnoteThisColumn = column.getParentColumn();
		if (footnoteThisColumn == null) {
			footnoteThisColumn = column;
		}
		int n = countPropertyColumns.size();
		for (int i = 0; i < n; i += 1) {
			PropertyColumn countProperty = (PropertyColumn) countPropertyColumns.get(i);
			int singletonRow = countProperty.indexOfSingletonValueRow();
			if (singletonRow > -1) {
				String singletonString;
				String propertyName = countProperty.getNameForEquation().trim();
				Cell valueCell = countProperty.getCellAt(singletonRow);
				if (valueCell != null) {
					Double value = valueCell.getDouble();
					String withOrWithout;
					if (value.doubleValue() == 0.0) {
						withOrWithout = "without";
					} else {
						withOrWithout = "with";
					}
					// Only the first letter of the trimmed name decides between "a" and "an".
					if (StringUtils.containsOnly(propertyName.substring(0, 1), vowels)) {
						singletonString = "Only sample in set " + withOrWithout + " an " + propertyName + ". ";
					} else {
						singletonString = "Only sample in set " + withOrWithout + " a " + propertyName + ". ";
					}
					Cell cell = footnoteThisColumn.getCellAt(singletonRow);
					if (cell != null) {
						Footnote footnote = cell.getFootnote();
						if (footnote != null) {
							String footnoteString = footnote.getText();
							if (!StringUtils.contains(footnoteString, singletonString)) {
								singletonString = singletonString + footnoteString;
							}
						}
						// The combined text becomes one shared footnote in the model and replaces
						// the cell's old footnote.
						footnote = m_tableDataModel.getOrMakeFootnote(singletonString);
						cell.setFootnote(footnote);
					}
				}
			}
		}
	}

	/**
	 * Footnotes each row whose value lies more than three standard deviations from the column
	 * average, e.g. average 300, deviation 20 and value 370 give 70 > 60, so the row is flagged.
	 * The text goes before any existing footnote unless that footnote already contains it.
	 */
	private void tagColumnWithSigmaAnomallies(Column columnToFootnote, ArrayList propertyColumns) {
		Column footnoteThisColumn = columnToFootnote.getParentColumn();
		if (footnoteThisColumn == null) {
			footnoteThisColumn = columnToFootnote;
		}
		int n = propertyColumns.size();
		for (int i = 0; i < n; i += 1) {
			PropertyColumn property = (PropertyColumn) propertyColumns.get(i);
			// Statistics are refreshed so the average and deviation match the current cells.
			ColumnStatistics columnStatistics = property.refreshColumnStatistics();
			if (columnStatistics != null) {
				int nn = property.getSize();
				for (int j = 0; j < nn; j += 1) {
					Cell cell = property.getCellAt(j);
					if (cell != null) {
						Double value = cell.getDouble();
						if (value != null) {
							double val = value.doubleValue();
							if (Math.abs(columnStatistics.dataAverage - val) > 3.0
									* columnStatistics.dataStandardDeviation) {
								String outlierString;
								String propertyName = property.getNameForEquation().trim();
								String valString = label3Format.sprintf(val);
								String averageString = label3Format.sprintf(columnStatistics.dataAverage);
								if (StringUtils.containsOnly(propertyName.substring(0, 1), vowels)) {
									outlierString = " The " + propertyName + " of " + valString
											+ " is more than 3 sigma from the average of " + averageString + ". ";
								} else {
									outlierString = " The " + propertyName + " of " + valString
											+ " is more than 3 sigma from the average of " + averageString + ". ";
								}
								Cell footnoteCell = footnoteThisColumn.getCellAt(j);
								Footnote footnote = footnoteCell.getFootnote();
								if (footnote != null) {
									String footnoteString = footnote.getText();
									if (!StringUtils.contains(footnoteString, outlierString)) {
										outlierString = outlierString + footnoteString;
									}
								}
								footnote = m_tableDataModel.getOrMakeFootnote(outlierString);
								footnoteCell.setFootnote(footnote);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Restores the sample space from its child element, or null when the element is absent.
	 */
	private void setChemicalSampleSpaceFromElement(final Element elementArg) {
		final Element chemicalSampleSpaceElement = elementArg.element("chemicalSampleSpace");
		ChemicalSampleSpace sampleSpace = null;
		if (chemicalSampleSpaceElement != null) {
			sampleSpace = new ChemicalSampleSpace(chemicalSampleSpaceElement);
		}
		m_chemicalSampleSpace = sampleSpace;
	}

	/**
	 * Replaces the quality only when the element holds one, keeping any existing record otherwise.
	 */
	private void setRegressionQualityFromElement(final Element elementArg) {
		final Element regressionQuality = elementArg.element("regressionQuality");
		if (regressionQuality != null) {
			m_regressionQuality = new RegressionQuality(regressionQuality);
		}
	}

	@Override
	public void trimCellsAfter(int row) {
		// After trimming its own cells, removes every dependent cell past row, the data column
		// included; e.g. 10 cells and row 6 remove indexes 9, 8 and 7.
		super.trimCellsAfter(row);
		int n = m_dependents.size();
		for (int j = 0; j < n; j += 1) {
			Column column = m_dependents.get(j);
			CellListModel cells = column.m_cells;
			for (int i = cells.size(); --i > row;) {
				cells.remove(i);
			}
		}
	}

	@Override
	public void trimCellsBefore(int row) {
		// Removes the first row cells of every dependent (indexes row-1 down to 0) before trimming
		// this column; e.g. row 3 removes indexes 2, 1 and 0.
		int n = m_dependents.size();
		for (int j = 0; j < n; j += 1) {
			Column column = m_dependents.get(j);
			CellListModel cells = column.m_cells;
			for (int i = row; --i >= 0;) {
				cells.remove(i);
			}
		}
		super.trimCellsBefore(row);
	}

	@Override
	public void deleteCellAt(int row) {
		// Keeps the training rows aligned with the shifted rows: indexes above the deleted row
		// drop by one, and deleting a training row itself sets the list to null. Example {2, 5,
		// 7}: deleting 3 gives {2, 4, 6}, deleting 5 gives null. The descriptors, but not the data
		// column, lose the row too.
		super.deleteCellAt(row);
		if (m_rowsUsedToDevelopQSARModel != null) {
			for (int i = 0; i < m_rowsUsedToDevelopQSARModel.length; i += 1) {
				if (m_rowsUsedToDevelopQSARModel[i] == row) {
					// sample has changed, equation is invalidated
					m_rowsUsedToDevelopQSARModel = null;
					break;
				}
				if (m_rowsUsedToDevelopQSARModel[i] > row) {
					m_rowsUsedToDevelopQSARModel[i] -= 1;
				}
			}
		}
		if (m_dependents != null && m_dependents.size() > 1) {
			int n = m_dependents.size();
			for (int i = 1; i < n; i += 1) {
				Column dependentColumn = m_dependents.get(i);
				if (dependentColumn != null) {
					dependentColumn.deleteCellAt(row);
				}
			}
		}
	}

	@Override
	public void insertCellAt(int row) {
		// Rows at or after the insertion point move up one, e.g. {2, 5, 7} with an insert at 5
		// becomes {2, 6, 8}; the descriptors get the new row as well.
		super.insertCellAt(row);
		if (m_rowsUsedToDevelopQSARModel != null) {
			for (int i = 0; i < m_rowsUsedToDevelopQSARModel.length; i += 1) {
				if (m_rowsUsedToDevelopQSARModel[i] >= row) {
					m_rowsUsedToDevelopQSARModel[i] += 1;
				}
			}
		}
		if (m_dependents != null && m_dependents.size() > 1) {
			int n = m_dependents.size();
			for (int i = 1; i < n; i += 1) {
				Column dependentColumn = m_dependents.get(i);
				if (dependentColumn != null) {
					dependentColumn.insertCellAt(row);
				}
			}
		}
	}




	void renumberCellsToMatchIndex() {
		// Renumbers the cells of every dependent so each cell's row index matches its position in
		// the list.
		super.renumberCellsToMatchIndex();
		int n = m_dependents.size();
		for( int j=0; j<n; j++ ) {
			Column column = m_dependents.get( j );
			CellListModel cells = column.m_cells;
			for( int i=0; i<cells.size(); i++ ) {
				Cell cell = cells.getCellAt( i );
				if( cell != null ) 
					cell.setRowIndex( i );
			}
		}
	}
	
	public void setSize( int rowCount ) {
		// Resizes the descriptors along with this column; dependent 0 is not resized here.
		super.setSize( rowCount );
		if( m_dependents != null ) {
			int n = m_dependents.size();
			for( int i=1; i<n; i++ ) {
				Column dependent = m_dependents.get( i );
				if( dependent != null )
					dependent.setSize( rowCount );
			}
		}
	}	
	
	public void nullAllRowsToFirstSelected( int[] selectedRows ) {
		// Same for nulling rows up to the first selected one; dependent 0 is skipped.
		super.nullAllRowsToFirstSelected( selectedRows );
		if( m_dependents != null ) {
			int n = m_dependents.size();
			for( int i=1; i<n; i++ ) {
				Column dependent = m_dependents.get( i );
				if( dependent != null )
					dependent.nullAllRowsToFirstSelected( selectedRows );
			}
		}
	}	
	
	public void unSelectHeaderCell() {
		headerCell.unselectHeader();
	}
	
	
	/**
	 * Unlike refreshColumnStatistics, returns the existing object without re-initialising it.
	 */
	public ColumnStatistics getColumnStatistics() {
		if( columnStatistics == null ) 
			columnStatistics = new ColumnStatistics( this );
		return columnStatistics;
	}	
	
	/**
	 * Swaps each dependent that has an entry in the map for its mapped column, keeping positions
	 * and therefore the coefficient layout.
	 */
	public void reassignDependents( HashMap oldColumnsToNewColumns ) {
		int n = m_dependents.size();
		for( int i=0; i<n; i++ ) {
			Column column = m_dependents.get( i );
			if( column != null ) {
				Column newColumn = (Column)oldColumnsToNewColumns.get( column );
				if( newColumn != null ) 
					m_dependents.set( i, newColumn );
			}
		}
	}


	/**
	 * Uses the data model's root sample column as parent.
	 */
	public Column findParentColumn( DataModel m_dataModel ) {
		Column foundParentColumn = null;
		foundParentColumn = RootColumnProvider.getRootSampleColumn( m_dataModel, null );
		return foundParentColumn;
	}

	
	public void setPreviouslyPreconditioned(boolean previouslyPreconditioned) {
		this.m_previouslyPreconditioned = previouslyPreconditioned;
	}	
	

	/**
	 * Trim the selected rows for evaluation
	 * 
	 * @param selectedRows
	 */
	
	@Override
	public int[] trimSelectionForEvaluation( int[] selectedRows ) {
		// The default trim keeps the rows where the data column has a cell.
		Column dataColumn = getDependents().get( 0 );
		return trimSelectionForEvaluation( selectedRows, dataColumn );
	}
	

	/**
	 * Trim the selected rows for evaluation
	 * 
	 * @param selectedRows
	 * @param columns       
	 *            - Dependent columns
	 */
	public int[] trimSelectionForEvaluation( int[] selectedRows, Column ... columns ) {
		// Keeps, in order, the rows where at least one non-null column has a cell; null columns
		// count as empty, so passing only nulls returns an empty array. Example: rows {0, 1, 2}
		// with data only at 1 give {1}.
		int[] trimmedSelectedRows = new int[ selectedRows.length ];
		int next = 0;		
		for( int i=0; i<selectedRows.length; i++ ) { // ignore any rows that are empty in every given column 
			boolean presentAnywhere = false;
			for( Column column : columns )
				presentAnywhere |= column == null ? false : column.getCellAt( selectedRows[ i ] ) != null;
		    if( presentAnywhere ) trimmedSelectedRows[ next++ ] = selectedRows[ i ];
		}			    
	    int[] trimmedSelection = new int[ next ];
	    System.arraycopy( trimmedSelectedRows, 0, trimmedSelection, 0, next );
	    return trimmedSelection;
	}
		
	
	/**
	 * Validate the selection - return false if any of the source samples in the
	 * parent column are missing or are missing chemical reference structures.
	 * 
	 * @param selectedRows
	 */
	private boolean isSourceSamplesValid( int[] selectedRows ) {
		// An empty selection passes; the sample column is looked up by m_parentModelIndex.
		Column sampleColumn = m_tableDataModel.getColumnByModelIndex( m_parentModelIndex );
		for( int i=0; i<selectedRows.length; i++ ) { 
			Cell sampleCell = sampleColumn.getCellAt( selectedRows[ i ] );
			if( sampleCell == null ) return false;
			ChemicalSampleReference sampleRef = sampleCell.getChemicalSampleReference();
			if( sampleRef == null ) return false;
			if( ! sampleRef.referencedFileExists() ) return false;
		}
		return true;
	}
	
	
	/** Return name of this QSARColumn as appears in heading
	 * @see com.welvitix.workspace.chemicalspreadsheet.table.Column#getHeading(boolean)
	 */
	@Override
	public String getHeading( boolean includeSource ) {
		// A user heading wins. Otherwise the property name plus the procedure: a numeric procedure
		// name is read as a descriptor count ("1 descriptor", "5 descriptors"), and any other name
		// is appended as it is with a logged warning, e.g. "logP, Best-Single-QSAR". The parent
		// heading follows in parentheses.
		if( this.userDefinedHeading != null ) return userDefinedHeading;
		String heading = "";
		if( m_propertyName == null ) {
			heading += m_procedureName;
		}
		else {
			heading += m_propertyName;
			try {
				int descCount = Integer.parseInt( m_procedureName );
				if( descCount == 1 )
					heading += ", 1 descriptor";
				else
					heading += ", " + m_procedureName + " descriptors";
			} catch( NumberFormatException nfe ) {
				heading += ", " + m_procedureName;
				m_log.warn( "Non-numeric procedure name: " + m_procedureName );
			}
		}
		Column parentColumn = getParentColumn();
		if( parentColumn != null )
			heading += " (from " + parentColumn.getHeaderValue().toString() + ")";		
		return heading;
	}
	
	
	/**
	 * Clears the selected cells and leaves an empty coefficient array, so isEquationDefined
	 * reports false and the next evaluate rebuilds the model.
	 */
	private void reset() {
		if( m_selectedRows != null ) {
			setSelectedCellValue( m_selectedRows, null, 0 );
		}
		m_coefficients = new double[] {};
	}
	
	
	/**
	 * Get settings from this Column
	 */
	public QSARSettings getSettings() {		
		// Settings mirroring this column, passed on to the prediction tab.
		QSARSettings sett = new QSARSettings();
		sett.setMoleculeColumnModelIndex( m_parentModelIndex );
		sett.setInWater( isWaterModel() );
		sett.setPreviouslyPreconditioned( m_previouslyPreconditioned );
		return sett;
	}	
	

	/***************************************************************************
	 * Dump current data to a CSV file for examination
	 * 
	 */
	private void exportCSV( File csvFile, List<Column> rawDescriptors ) 
			throws IOException 
	{
		// Writes an Excel-style CSV: a header of the sample column headings, then the raw
		// descriptor headings with the test column right after the first one (the data column),
		// then the prediction and error columns if set; then one record per row from 0 to the last
		// row with data, with empty strings for missing cells. try-with-resources closes the
		// writer even when writing fails.
		DataModel.CustomColumnModel sampleColumnModel =
				(DataModel.CustomColumnModel)m_tableDataModel.getSampleColumnModel();
		try( CSVPrinter csv = new CSVPrinter( new FileWriter( csvFile ), CSVFormat.EXCEL ) ) {
			ArrayList<String> csvHeader = new ArrayList<String>();
			Enumeration<TableColumn> sampleColumns = sampleColumnModel.getColumns();
			while( sampleColumns.hasMoreElements() ) {
				Column column = (Column)sampleColumns.nextElement();
				String columnName = column.getHeading( true );
				csvHeader.add( columnName );
			}
			for( int i=0; i<rawDescriptors.size(); i++ ) {
				String columnName = rawDescriptors.get( i ).getHeading( true );
				csvHeader.add( columnName );
				if( i == 0 && m_testDataColumn != null ) 
					csvHeader.add( m_testDataColumn.getHeading( true ) );
			}
			if( m_cvPredictionColumn != null )
				csvHeader.add( m_cvPredictionColumn.getHeading( true ) );
			if( m_errorColumn != null )
				csvHeader.add( m_errorColumn.getHeading( true ) );
			
			csv.printRecord( csvHeader );			
			// Rows run up to and including the last row with data.
			int n = m_tableDataModel.lastRowWithData();
			for( int i=0; i<=n; i++ ) {
				ArrayList<String> csvRecord = new ArrayList<String>();
				// The column enumeration is fetched again for each row because an Enumeration can
				// be walked only once.
				sampleColumns = sampleColumnModel.getColumns();
				while( sampleColumns.hasMoreElements() ) {
					Column column = (Column)sampleColumns.nextElement();
					Cell cell = column.getCellAt( i );
					csvRecord.add( cell != null ? cell.toString() : "" );
				}
				for( int desc=0; desc<rawDescriptors.size(); desc++ ) {
					Column qsarDescriptor = rawDescriptors.get( desc );
					addCell( csvRecord, qsarDescriptor, i ); 
					if( desc == 0 && m_testDataColumn != null )
						addCell( csvRecord, m_testDataColumn, i ); 
				}
				if( m_cvPredictionColumn != null )
					addCell( csvRecord, m_cvPredictionColumn, i );
				if( m_errorColumn != null )
					addCell( csvRecord, m_errorColumn, i );				
				csv.printRecord( csvRecord );
			}
		}
	}
	
	
	/**
	 * Appends the cell's text, or an empty string when the cell is missing.
	 */
	private void addCell( ArrayList<String> csvRecord, Column column, int cellIndex ) {
		String value = "";
		Cell cell = column.getCellAt( cellIndex );
		if( cell != null )
			value = cell.toString();
		csvRecord.add( value );
	}
	
	
	/**
	 * Prints, for every cached descriptor, its name and the base properties it derives from, as a
	 * quoted CSV-like line on standard output.
	 */
	private void dumpDescriptors( DescriptorCache cache ) {
		for( PropertyColumn propCol : cache.getCachedColumns() ) {
			Set<String> propNames = new LinkedHashSet<String>();
			getPropertyNames( propCol, propNames );
			StringBuffer sb = new StringBuffer( "\"" );
			sb.append( propCol.getPropertyName() );
			sb.append( " -> " );
			boolean first = true;
			for( String propName : propNames ) {
				if( first )
					first = false;
				else
					sb.append( ", " );
				sb.append( propName );
			}
			sb.append( "\"," );
			System.out.println( sb.toString() );
		}
	}	
	
	
	/**
	 * Collects base property names by walking transformed columns through their scaling and source
	 * columns; a plain column adds its own name. The LinkedHashSet keeps first-seen order and
	 * drops duplicates.
	 */
	private void getPropertyNames( PropertyColumn col, Set<String> propNames ) {
		if( col instanceof TransformedPropertyColumn ) {
			TransformedPropertyColumn transCol = (TransformedPropertyColumn)col;
			if( transCol.getScalingColumn() != null )
				getPropertyNames( transCol.getScalingColumn(), propNames );
			if( transCol.getColumnToTransform() != null )
				getPropertyNames( transCol.getColumnToTransform(), propNames );
		}
		else {
			propNames.add( col.getPropertyName() );
		}
	}
}
