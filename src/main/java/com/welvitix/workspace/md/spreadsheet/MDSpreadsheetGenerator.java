/*
 * Builds a molecular-dynamics spreadsheet document from chemical samples as the deferred result of
 * a wizard, or adds analysis columns to a worksheet that already holds an MD simulation column.
 * With one input sample, start sweeps every combination of the chosen variable values and writes
 * one modified copy of the sample per combination into the spreadsheet's internal folder. With
 * several input samples, it reads the chosen variable values from each sample and copies the
 * samples there instead. Either way the collected GeneratedSample records then drive the worksheet
 * rows, the variable columns, one simulation column and the analysis columns, after which the
 * project is saved and the model builder is notified. The volatile cancelled flag, set by abort,
 * stops the sweep and skips building the document.
 */
package com.welvitix.workspace.md.spreadsheet;

import com.commonplatform.dataio.MoleculeIO;
import com.commonplatform.dataio.Project.ChemicalSpreadsheetItem;
import com.commonplatform.dataio.Project.ProjectObject;
import com.welvitix.CACheFileType;
import com.welvitix.KnownProcedures;
import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.MDBox;
import com.welvitix.chemicalsample.MDBoxTools;
import com.welvitix.chemicalsample.MEMDConditions;
import com.welvitix.chemicalsample.MEMDConditionsEnums;
import com.welvitix.chemicalsample.MapDependentInfo;
import com.welvitix.chemicalsample.PLMDAnalysis;
import com.welvitix.modelbuilders.ModelBuilder;
import com.welvitix.modelbuilders.ModelBuilderEvent;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.chemicalspreadsheet.ProjectLeaderDocument;
import com.welvitix.workspace.chemicalspreadsheet.table.Column;
import com.welvitix.workspace.chemicalspreadsheet.table.DefaultColumn;
import com.welvitix.workspace.chemicalspreadsheet.table.FormattingAttrs;
import com.welvitix.workspace.chemicalspreadsheet.table.PropertyCell;
import com.welvitix.workspace.chemicalspreadsheet.table.PropertyColumn;
import com.welvitix.workspace.chemicalspreadsheet.workbook.Footnote;
import com.welvitix.workspace.chemicalspreadsheet.workbook.PLWorksheet;
import com.welvitix.workspace.md.ResourceManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import javax.swing.table.TableColumn;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.netbeans.spi.wizard.DeferredWizardResult;
import org.netbeans.spi.wizard.ResultProgressHandle;

/**
 * Carries two separate sets of state. The first constructor prepares a new spreadsheet for start,
 * and the second binds an existing worksheet for addAnalyses. Each path reads only the fields its
 * own constructor sets, apart from selectedAnalyses, which both use.
 */
public class MDSpreadsheetGenerator extends DeferredWizardResult {

    private static final Logger logger = LogManager.getLogger(MDSpreadsheetGenerator.class);

    private ArrayList<ChemicalSample> inputSamples;
    private boolean relaxationRequested;
    /**
     * keySet and values of this same map are walked separately in several methods. Column i,
     * paramValues[i] and GeneratedSample values[i] all rely on both walks giving the same order,
     * so the map must not change between them.
     */
    private Map<PLMDVariable, VariableParameter> variables;
    private ArrayList<Analysis> selectedAnalyses;

    /**
     * Volatile, so a write from abort on another thread is seen by the sweep loop and by the check
     * that precedes document creation.
     */
    private volatile boolean cancelled = false;

    /**
     * Decides which folder the new spreadsheet is placed in, and is passed on in the built event.
     */
    private ProjectObject parentLocation;
    //end result
    private File spreadsheetFile;
    //folder for all generated spreadsheet samples
    private File ssSamplesFolder;
    /**
     * Product of the value counts of all variables. It is the expected number of generated samples
     * and the denominator of the progress percentage.
     */
    private int resultsTotal;
    /**
     * One record per worksheet row, kept in the same order in which samples are added to the
     * worksheet.
     */
    private ArrayList<GeneratedSample> generatedSamples;
    /**
     * Notified through fireBuiltEvent once the new spreadsheet has been written.
     */
    private ModelBuilder modelBuilder;
    /**
     * This field, simulationColumn and requestedViewIndex are set only by the second constructor
     * and used only by addAnalyses.
     */
    private PLWorksheet existingWorksheet;
    private PropertyColumn simulationColumn;
    private Integer requestedViewIndex;


    /**
     * Prepares a new spreadsheet. The target file and its internal samples folder are fixed here,
     * before start runs, so later steps write into a known location.
     */
    public MDSpreadsheetGenerator(ModelBuilder builder, ArrayList<ChemicalSample> inputSamples, boolean relaxationRequested,
                                  Map<PLMDVariable, VariableParameter> variables, ArrayList<Analysis> selectedAnalyses,
                                  ProjectObject parentLocation, String namePrefix) {
        // The true argument is passed to the DeferredWizardResult constructor.
        super(true);
        // The list is copied, so later changes to the caller's list do not alter which samples are
        // processed.
        this.inputSamples = new ArrayList<>(inputSamples);
        this.relaxationRequested = relaxationRequested;
        this.variables = variables;
        this.selectedAnalyses = selectedAnalyses;
        this.parentLocation = parentLocation;
        this.modelBuilder = builder;
        File parentFile = parentLocation.getFile();
        // When the parent location is a file rather than a folder, the spreadsheet goes into that
        // file's directory.
        if (parentFile.isFile())
            parentFile = parentFile.getParentFile();
        spreadsheetFile = new File(parentFile, namePrefix + CACheFileType.CSSsuffix);
        // The name clash is checked case-insensitively. On a clash, a unique file is built from
        // the same prefix, with a counter starting at 1.
        if (Util.fileExistsIgnoreCase(spreadsheetFile))
            spreadsheetFile = Util.createUniqueFile(parentFile, namePrefix, CACheFileType.CSS.getSuffix(), 1);
        // Both generated sample files and copied input samples are written into this folder, and
        // the worksheet rows point at them.
        ssSamplesFolder = (ChemicalSpreadsheetItem.getInternalFolder(spreadsheetFile));
        generatedSamples = new ArrayList<>();
    }

    /**
     * Binds an existing worksheet so addAnalyses can append analysis columns. It throws
     * IllegalArgumentException when the worksheet has no MD simulation column.
     */
    public MDSpreadsheetGenerator(PLWorksheet existingWorksheet, ArrayList<Analysis> selectedAnalyses, Integer requestedViewIndex) {
        this.existingWorksheet = existingWorksheet;
        this.selectedAnalyses = selectedAnalyses;
        // A null index places the new columns just after the rightmost non-default column. For
        // example, a last view index of 7 gives 8.
        if (requestedViewIndex != null)
            this.requestedViewIndex = requestedViewIndex;
        else
            this.requestedViewIndex = getLastViewIndex(existingWorksheet) + 1;
        // Takes the first PropertyColumn whose procedure ID maps to an MDME procedure. The break
        // keeps that first match even if later columns also qualify.
        for (Enumeration<TableColumn> columnEnum = existingWorksheet.getAllColumns(); columnEnum.hasMoreElements(); ) {
            Column column = (Column) columnEnum.nextElement();
            //MolecularDynamics column must be PropertyColumn already
            if (column instanceof PropertyColumn) {
                PropertyColumn propertyColumn = (PropertyColumn) column;
                KnownProcedures.MDME procedure = KnownProcedures.MDME.forProcID(propertyColumn.getProcedureID());
                if (procedure != null) {
                    simulationColumn = propertyColumn;
                    break;
                }
            }
        }
        if (simulationColumn == null) {
            throw new IllegalArgumentException(ResourceManager.getString("SS_MD_GENER_SIMUL"));
        }
    }


    /**
     * Adding analyzes columns to existent worksheet if it contains results from manual MD
     */
    public void addAnalyses() throws IOException {
        // Uses only state from the second constructor. The project is rewritten to its current
        // path, so the new columns persist.
        createAnalysisColumns(existingWorksheet, simulationColumn, requestedViewIndex);
        //save current project
        existingWorksheet.getProjectWindow().writeProject(
                existingWorksheet.getProjectWindow().getProjectPath());
    }

    /**
     * One sample means a parameter sweep over copies of it. Several samples mean their existing
     * values are read and they are tabulated as they are.
     */
    public void start(Map wizardData, ResultProgressHandle progress) {
        if (inputSamples.size() == 1)
            generate(wizardData, progress, inputSamples.get(0));
        else
            extract(wizardData, progress);
    }

    private void generate(Map wizardData, ResultProgressHandle progress, ChemicalSample mainSample) {

        // Multiplies the value counts. For example, 3 temperatures and 2 pressures give 3 after
        // the first variable and 6 after the second.
        for (VariableParameter parameter : variables.values()) {
            if (resultsTotal == 0)
                resultsTotal = parameter.getValues().size();
            else
                resultsTotal = resultsTotal * parameter.getValues().size();
        }

        // Builds one iterator wrapper per variable, in values() order. That order later becomes
        // the column order and the order of the sample-name suffixes.
        VariableParameterValues[] paramValues = new VariableParameterValues[variables.size()];
        int varIndex = 0;
        for (VariableParameter varParam : variables.values()) {
            paramValues[varIndex++] = new VariableParameterValues(varParam);
        }

        // Writes every sample file and fills generatedSamples before any document exists. A cancel
        // during this step leaves the files already written.
        processParameters(mainSample, paramValues, 0, progress);

        // When cancelled, no document is built, but progress.finished is still reported below.
        if (!cancelled) {
            progress.setBusy(ResourceManager.getString("SS_MD_GENER_CREATING"));

            try {
                // Creates a new document from the MD spreadsheet template and points its path,
                // name and window title at spreadsheetFile.
                ProjectLeaderDocument plDoc = (ProjectLeaderDocument) Workspace.getInstance()
                        .createNewDocument(Workspace.getProjectLeaderWindowTemplate(ProjectLeaderDocument.SubType.MD_SPREADSHEET).getName(), true);
                plDoc.setFilePath(spreadsheetFile);
                plDoc.setName(spreadsheetFile.getAbsolutePath());
                plDoc.getWindow().setTitleAndPath(spreadsheetFile.getAbsolutePath(), spreadsheetFile.getAbsolutePath());

                PLWorksheet worksheet = plDoc.getActiveWorksheet();
                //add samples
                for (GeneratedSample sample : generatedSamples) {
                    // Each row references its generated file by the internal folder plus the
                    // stored file name, suffix included. Row order matches generatedSamples, which
                    // createParameterColumns relies on when filling cells by row index.
                    worksheet.addChemicalSample(new File(ssSamplesFolder, sample.sampleName).getAbsolutePath(), null);
                }
                //add parameters columns
                createParameterColumns(worksheet, 1);
                //add MD simulation column
                PropertyColumn simulationColumn = createSimulationColumn(worksheet, 1 + variables.size());
                //add analysis columns
                int analysisViewIndex = getLastViewIndex(worksheet) + 1;
                // The view index is one past the rightmost non-default column, which puts the
                // analysis columns after the parameter and simulation columns just inserted.
                createAnalysisColumns(worksheet, simulationColumn, analysisViewIndex);
                //save information before cleanup
                plDoc.getWindow().writeProject(plDoc.getFilePath().getAbsolutePath());
                //notify the model builder that the object has been built
                modelBuilder.fireBuiltEvent(new ModelBuilderEvent(parentLocation, spreadsheetFile, null, true));

            } catch (Exception ex) {
                // Any exception while building or saving is reported as a failure. The return
                // skips the cleanup message and finished.
                logger.error("Failed to create Spreadsheet document", ex);
                progress.failed(ResourceManager.getString("SS_MD_GENER_FAILED") + " " + ex.getLocalizedMessage(), true);
                return;
            }

            progress.setBusy(ResourceManager.getString("SS_MD_GENER_CLEANUP"));
        }

        // Reached both after success and after a cancel.
        progress.finished(null);
    }

    /**
     * Tabulates several existing samples, using their own variable values instead of generating
     * new ones.
     */
    private void extract(Map wizardData, ResultProgressHandle progress) {

        // Fills generatedSamples with the values read from each input sample. It writes no sample
        // files.
        extractParameters(progress);

        if (!cancelled) {
            progress.setBusy(ResourceManager.getString("SS_MD_GENER_CREATING"));
            try {
                ProjectLeaderDocument plDoc = (ProjectLeaderDocument) Workspace.getInstance()
                        .createNewDocument(Workspace.getProjectLeaderWindowTemplate(ProjectLeaderDocument.SubType.MD_SPREADSHEET).getName(), true);
                plDoc.setFilePath(spreadsheetFile);
                plDoc.setName(spreadsheetFile.getAbsolutePath());
                plDoc.getWindow().setTitleAndPath(spreadsheetFile.getAbsolutePath(), spreadsheetFile.getAbsolutePath());

                PLWorksheet worksheet = plDoc.getActiveWorksheet();
                //add samples
                for (ChemicalSample sample : inputSamples) {
                    // Each sample is copied under its short name. A failed copy throws IOException
                    // and lands in the catch below, so no document is saved.
                    File dest = new File(ssSamplesFolder, sample.getShortName());
                    FileUtils.copyFile(new File(sample.getPath()), dest);
                    worksheet.addChemicalSample(dest.getAbsolutePath(), null);
                }
                //add parameters columns
                createParameterColumns(worksheet, 1);
                //add MD simulation column
                PropertyColumn simulationColumn = createSimulationColumn(worksheet, 1 + variables.size());
                //add analysis columns
                int analysisViewIndex = getLastViewIndex(worksheet) + 1;
                // Analysis columns follow the parameter and simulation columns, as in generate.
                createAnalysisColumns(worksheet, simulationColumn, analysisViewIndex);
                //save information before cleanup
                plDoc.getWindow().writeProject(plDoc.getFilePath().getAbsolutePath());
                //notify the model builder that the object has been built
                modelBuilder.fireBuiltEvent(new ModelBuilderEvent(parentLocation, spreadsheetFile, null, true));

            } catch (Exception ex) {
                // Same failure handling as generate: log it, report it, and return without calling
                // finished.
                logger.error("Failed to create Spreadsheet document", ex);
                progress.failed(ResourceManager.getString("SS_MD_GENER_FAILED") + " " + ex.getLocalizedMessage(), true);
                return;
            }

            progress.setBusy(ResourceManager.getString("SS_MD_GENER_CLEANUP"));

        }

        progress.finished(null);
    }

    /**
     * Returns the highest spreadsheet view index among non-default columns, or 0 when there are
     * none.
     */
    private int getLastViewIndex(PLWorksheet worksheet) {
        int lastViewIndex = 0;
        for (Enumeration<TableColumn> columnEnum = worksheet.getAllColumns(); columnEnum.hasMoreElements(); ) {
            Column column = (Column) columnEnum.nextElement();
            // Default columns are skipped, so they do not count toward the position of new
            // columns.
            if (column instanceof DefaultColumn)
                continue;
            lastViewIndex = Math.max(lastViewIndex, column.getSpreadsheetViewIndex());
        }
        return lastViewIndex;
    }

    /**
     * Inserts one column per selected variable, starting at viewIndex. It then fills the cell of
     * row r in column i with value i of generatedSamples[r].
     */
    private void createParameterColumns(PLWorksheet worksheet, int viewIndex) {
        int colIndex = 0;
        PropertyColumn[] columns = new PropertyColumn[variables.size()];
        for (PLMDVariable variable : variables.keySet()) {
            // Each column takes a fresh model index from the data model before it is built.
            int modelIndex = worksheet.getDataModel().getNextModelIndex();
            String columnHeader = variable.getType().getPropertyName();
            // The unit is appended in brackets only when the variable type defines one.
            if (variable.getType().getUnit() != null)
                columnHeader += " [" + variable.getType().getUnit() + "]";
            PropertyColumn col = new PropertyColumn(worksheet.getDataModel(), modelIndex, "MD variable", columnHeader, variable.getType().getPropertyID(), variable.getType().getProcedureID(), "extract from sample", false);
            // The view index increases per column, so the variable columns sit side by side, in
            // keySet order.
            worksheet.getDataModel().insertColumn(col, viewIndex++);
            columns[colIndex++] = col;
        }
        int rowIndex = 0;
        // The row index follows the order of generatedSamples, which matches the order in which
        // rows were added to the worksheet.
        for (GeneratedSample generatedSample : generatedSamples) {
            for (int i = 0; i < columns.length; i++) {
                // The primitive double is boxed, because the cell stores a Double.
                PropertyCell valueCell = new PropertyCell(Double.valueOf(generatedSample.paramValues[i]), columns[i]);
                columns[i].setCellAt(valueCell, rowIndex);
            }
            rowIndex++;
        }
    }

    /**
     * Adds the single column representing the MD run itself. Analysis columns name it as their
     * parent.
     */
    private PropertyColumn createSimulationColumn(PLWorksheet worksheet, int viewIndex) {
        // The relaxation procedure is chosen when relaxationRequested is true, otherwise the
        // general MD procedure.
        KnownProcedures.MDME selectedProcedure = relaxationRequested ? KnownProcedures.MDME.RELAXATION_SIMULATON : KnownProcedures.MDME.GENERAL_MD;
        int modelIndex = worksheet.getDataModel().getNextModelIndex();
        PropertyColumn col = new PropertyColumn(worksheet.getDataModel(), modelIndex, "chemical sample", "molecular dynamics",
                "molecular_dynamics", selectedProcedure.getProcedureID(), selectedProcedure.getProcedureName(), false);
        // Callers pass 1 + variables.size(), which puts this column immediately after the variable
        // columns.
        worksheet.getDataModel().insertColumn(col, viewIndex);
        return col;
    }

    /**
     * Maps each selected analysis to a spreadsheet analysis type and inserts one column per mapped
     * analysis, starting at viewIndex. Every column is tied to simulationColumn and carries a
     * header footnote.
     */
    private void createAnalysisColumns(PLWorksheet worksheet, PropertyColumn simulationColumn, int viewIndex) {
        for (Analysis analysis : selectedAnalyses) {
            PLMDAnalysis plAnalysis = null;
            FormattingAttrs customAttributes = null;

            // Physical properties are tested before map-dependent quantities, and the first
            // matching branch sets plAnalysis.
            if (analysis.getPhysicalProperty() == Analysis.PhysicalProperty.DENSITY)
                plAnalysis = PLMDAnalysis.DENSITY;

            else if (analysis.getPhysicalProperty() == Analysis.PhysicalProperty.ISO_COMPRESS) {
                plAnalysis = PLMDAnalysis.ISO_COMPRESS;
                // Energies and isothermal compressibility get scientific notation instead of the default
                // formatting.
                customAttributes = FormattingAttrs.getDefaultFormattingAttrs(FormattingAttrs.NUMERIC);
                customAttributes.setNotation(FormattingAttrs.SCIENTIFIC);
            } else if (analysis.getPhysicalProperty() == Analysis.PhysicalProperty.STATIC_DIELE)
                plAnalysis = PLMDAnalysis.STATIC_DIELE_CONSTANT;

            else if (analysis.getPhysicalProperty() == Analysis.PhysicalProperty.SHEAR_VISCO)
                plAnalysis = PLMDAnalysis.SHEAR_VISCOSITY;

            else if (analysis.getPhysicalProperty() == Analysis.PhysicalProperty.SELF_DIFFUSION)
                plAnalysis = PLMDAnalysis.SELF_DIFF_COEFF;

            else if (analysis.getPhysicalProperty() == Analysis.PhysicalProperty.CELL_DIMENSION_A)
                plAnalysis = PLMDAnalysis.CELL_DIMENSION_A;

            else if (analysis.getPhysicalProperty() == Analysis.PhysicalProperty.CELL_DIMENSION_B)
                plAnalysis = PLMDAnalysis.CELL_DIMENSION_B;

            else if (analysis.getPhysicalProperty() == Analysis.PhysicalProperty.CELL_DIMENSION_C)
                plAnalysis = PLMDAnalysis.CELL_DIMENSION_C;

            else if (analysis.getPhysicalProperty() == Analysis.PhysicalProperty.CELL_ALPHA)
                plAnalysis = PLMDAnalysis.CELL_ALPHA;

            else if (analysis.getPhysicalProperty() == Analysis.PhysicalProperty.CELL_BETA)
                plAnalysis = PLMDAnalysis.CELL_BETA;

            else if (analysis.getPhysicalProperty() == Analysis.PhysicalProperty.CELL_GAMMA)
                plAnalysis = PLMDAnalysis.CELL_GAMMA;

            else if (analysis.getMapDependent() == MapDependentInfo.POTENTIAL_ENERGY) {
                // The energy quantities, like isothermal compressibility, get numeric default
                // formatting switched to scientific notation. All other analyses keep the column's
                // own defaults.
                plAnalysis = PLMDAnalysis.POTENTIAL_ENERGY;
                customAttributes = FormattingAttrs.getDefaultFormattingAttrs(FormattingAttrs.NUMERIC);
                customAttributes.setNotation(FormattingAttrs.SCIENTIFIC);
            } else if (analysis.getMapDependent() == MapDependentInfo.KINETIC_ENERGY) {
                plAnalysis = PLMDAnalysis.KINETIC_ENERGY;
                customAttributes = FormattingAttrs.getDefaultFormattingAttrs(FormattingAttrs.NUMERIC);
                customAttributes.setNotation(FormattingAttrs.SCIENTIFIC);
            } else if (analysis.getMapDependent() == MapDependentInfo.TOTAL_ENERGY) {
                plAnalysis = PLMDAnalysis.TOTAL_ENERGY;
                customAttributes = FormattingAttrs.getDefaultFormattingAttrs(FormattingAttrs.NUMERIC);
                customAttributes.setNotation(FormattingAttrs.SCIENTIFIC);
            } else if (analysis.getMapDependent() == MapDependentInfo.INTERNAL_ENERGY) {
                plAnalysis = PLMDAnalysis.INTERNAL_ENERGY;
                customAttributes = FormattingAttrs.getDefaultFormattingAttrs(FormattingAttrs.NUMERIC);
                customAttributes.setNotation(FormattingAttrs.SCIENTIFIC);
            } else if (analysis.getMapDependent() == MapDependentInfo.TEMPERATURE)
                plAnalysis = PLMDAnalysis.TEMPERATURE;

            else if (analysis.getMapDependent() == MapDependentInfo.HAMILTONIAN) {
                plAnalysis = PLMDAnalysis.HAMILTONIAN;
                customAttributes = FormattingAttrs.getDefaultFormattingAttrs(FormattingAttrs.NUMERIC);
                customAttributes.setNotation(FormattingAttrs.SCIENTIFIC);
            } else if (analysis.getMapDependent() == MapDependentInfo.ENTHALPY) {
                plAnalysis = PLMDAnalysis.ENTHALPY;
                customAttributes = FormattingAttrs.getDefaultFormattingAttrs(FormattingAttrs.NUMERIC);
                customAttributes.setNotation(FormattingAttrs.SCIENTIFIC);
            } else if (analysis.getMapDependent() == MapDependentInfo.PRESSURE)
                plAnalysis = PLMDAnalysis.PRESSURE;

            else if (analysis.getMapDependent() == MapDependentInfo.PRESSURE_X_COMPONENT)
                plAnalysis = PLMDAnalysis.PRESSURE_X;

            else if (analysis.getMapDependent() == MapDependentInfo.PRESSURE_Y_COMPONENT)
                plAnalysis = PLMDAnalysis.PRESSURE_Y;

            else if (analysis.getMapDependent() == MapDependentInfo.PRESSURE_Z_COMPONENT)
                plAnalysis = PLMDAnalysis.PRESSURE_Z;

            else if (analysis.getMapDependent() == MapDependentInfo.PRESSURE_XY_COMPONENT)
                plAnalysis = PLMDAnalysis.PRESSURE_XY;

            else if (analysis.getMapDependent() == MapDependentInfo.PRESSURE_YZ_COMPONENT)
                plAnalysis = PLMDAnalysis.PRESSURE_YZ;

            else if (analysis.getMapDependent() == MapDependentInfo.PRESSURE_ZX_COMPONENT)
                plAnalysis = PLMDAnalysis.PRESSURE_ZX;

            else if (analysis.getMapDependent() == MapDependentInfo.VOLUME)
                plAnalysis = PLMDAnalysis.VOLUME;

            else if (analysis.getMapDependent() == MapDependentInfo.PERTURBATION_CURRENT_X)
                plAnalysis = PLMDAnalysis.PERTURBATION_CURRENT_X;

            else if (analysis.getMapDependent() == MapDependentInfo.PERTURBATION_CURRENT_Y)
                plAnalysis = PLMDAnalysis.PERTURBATION_CURRENT_Y;

            else if (analysis.getMapDependent() == MapDependentInfo.PERTURBATION_CURRENT_Z)
                plAnalysis = PLMDAnalysis.PERTURBATION_CURRENT_Z;

            else if (analysis.getMapDependent() == MapDependentInfo.PERTURBATION_RESPONSE_X)
                plAnalysis = PLMDAnalysis.PERTURBATION_RESPONSE_X;

            else if (analysis.getMapDependent() == MapDependentInfo.PERTURBATION_RESPONSE_Y)
                plAnalysis = PLMDAnalysis.PERTURBATION_RESPONSE_Y;

            else if (analysis.getMapDependent() == MapDependentInfo.PERTURBATION_RESPONSE_Z)
                plAnalysis = PLMDAnalysis.PERTURBATION_RESPONSE_Z;

            else {
                // An analysis matching no branch is logged and skipped. No column is added, and
                // viewIndex does not advance.
                logger.warn(analysis.toString() + " is not handled yet");
                continue;
            }

            int modelIndex = worksheet.getDataModel().getNextModelIndex();
            // The header is the property name plus the unit in brackets, when the analysis defines
            // a unit.
            String columnHeader = plAnalysis.getPropertyName();
            if (plAnalysis.getUnit() != null)
                columnHeader += " [" + plAnalysis.getUnit() + "]";
            PropertyColumn col = new PropertyColumn(worksheet.getDataModel(), modelIndex, "MD analysis",
                    columnHeader, plAnalysis.getPropertyID(), plAnalysis.getProcedureID(), "customized calculation", false);
            // Links the analysis column to the simulation column it derives from.
            col.setParentColumnId(simulationColumn);
            if (customAttributes != null)
                col.setDefaultFormattingAttrs(customAttributes);
            // The footnote is looked up through the data model by the analysis's footnote text.
            Footnote rangeFootnote = worksheet.getDataModel().getOrMakeFootnote(analysis.toFootnoteString());
            //set footnote for header cell
            col.getCellAt(-1).setFootnote(rangeFootnote);
            // Consecutive view indices keep the analysis columns in the order of selectedAnalyses.
            worksheet.getDataModel().insertColumn(col, viewIndex++);
        }
        // The worksheet is told about footnote changes once, after all columns are in place.
        worksheet.footnotesChanged(worksheet.getDataModel().getFootnotes(), true);
    }

    /**
     * For each input sample, collects the sample's value for each selected variable, in keySet
     * order, into a GeneratedSample named by the sample's short name.
     */
    private void extractParameters(ResultProgressHandle progress) {
        for (ChemicalSample sample : inputSamples) {
            // For each selected variable, the sample's variables are scanned for the same type,
            // and each match is stored in the next slot.
            PLMDVariable[] allValues = PLMDVariable.values(sample);
            double[] selectedValues = new double[variables.size()];
            int index = 0;
            for (PLMDVariable selectedVariable : variables.keySet()) {
                for (PLMDVariable value : allValues) {
                    if (selectedVariable.getType() == value.getType())
                        selectedValues[index++] = value.getValue(sample);
                }
            }
            GeneratedSample generatedSample = new GeneratedSample(sample.getShortName(), selectedValues);
            generatedSamples.add(generatedSample);
        }
    }

    /**
     * Walks every combination of variable values like an odometer. Each recursion level advances
     * its own iterator, the last level varying fastest. For example, temperatures {300, 350} and
     * pressures {1, 2} give, in order, (300,1), (300,2), (350,1), (350,2).
     */
    private void processParameters(ChemicalSample cs, VariableParameterValues[] paramValues, int paramIndex, ResultProgressHandle progress) {
        // The cancel check runs before each value, so abort stops the sweep after the current
        // sample is written.
        while (paramValues[paramIndex].hasNext() && !cancelled) {
            paramValues[paramIndex].next();
            // Non-final levels recurse for each of their values. The deeper level resets its
            // iterator when exhausted, so it restarts for the next outer value.
            if (paramIndex < paramValues.length - 1)
                processParameters(cs, paramValues, paramIndex + 1, progress);
            else {
                // At the deepest level every iterator holds a current value. A full copy of the
                // input sample receives all of them, leaving the original unchanged.
                ChemicalSample copy = cs.copyAll();
                for (VariableParameterValues value : paramValues) {
                    setValue(copy, value);
                }
                String sampleName = buildSampleName(cs, paramValues);
                File sampleFile = new File(ssSamplesFolder, sampleName + CACheFileType.CSF.getDotSuffix());
                // The copy is written to the internal folder under the index-based name, with the
                // CSF suffix.
                MoleculeIO.write(copy, sampleFile.getAbsolutePath());
                double[] values = new double[paramValues.length];
                for (int i = 0; i < paramValues.length; i++) {
                    values[i] = paramValues[i].getValue();
                }
                GeneratedSample generatedSample = new GeneratedSample(sampleFile.getName(), values);
                generatedSamples.add(generatedSample);
                // The progress percentage is rounded down. For example, 3 of 6 samples gives
                // floor(0.5 × 100) = 50.
                int progressValue = (int) Math.floor(((double) generatedSamples.size() / resultsTotal) * 100);
                progress.setProgress(progressValue, 100);
            }
        }
        //after finishing process we need to reset iterator to the initial position
        paramValues[paramIndex].reset();
    }


    /**
     * Applies one variable value to the sample copy. Pressure and temperature become constant-mode
     * conditions. Density and each cell parameter go through MDBoxTools. A type matching no branch
     * leaves the copy unchanged.
     */
    private void setValue(ChemicalSample copy, VariableParameterValues paramValue) {
        double value = paramValue.getValue();
        if (paramValue.parameter.getVariable().getType() == PLMDVariable.Type.PRESSURE) {
            // The conditions are fetched, changed and then written back with set, so the copy
            // stores the new pressure.
            MEMDConditions cond = copy.getMEMDConditions().get();
            cond.setPressure(new MEMDConditions.Pressure(MEMDConditionsEnums.ChangeMode.CONSTANT, value));
            copy.getMEMDConditions().set(cond);
        } else if (paramValue.parameter.getVariable().getType() == PLMDVariable.Type.TEMPERATURE) {
            MEMDConditions cond = copy.getMEMDConditions().get();
            cond.setTemperature(new MEMDConditions.Temperature(MEMDConditionsEnums.ChangeMode.CONSTANT, value));
            copy.getMEMDConditions().set(cond);
        } else if (paramValue.parameter.getVariable().getType() == PLMDVariable.Type.DENSITY) {
            // The whole sample is adjusted to the requested density value.
            MDBoxTools.applyDensity(copy, value);
        } else if (paramValue.parameter.getVariable().getType() == PLMDVariable.Type.A) {
            MDBox currentCell = copy.getMDBox();
            // Only the clone is changed. The unchanged current box and the requested box are both
            // passed to applyDensity.
            MDBox requestedCell = currentCell.clone();
            requestedCell.setA(value);
            MDBoxTools.applyDensity(copy, currentCell, requestedCell);
        } else if (paramValue.parameter.getVariable().getType() == PLMDVariable.Type.B) {
            MDBox currentCell = copy.getMDBox();
            MDBox requestedCell = currentCell.clone();
            requestedCell.setB(value);
            MDBoxTools.applyDensity(copy, currentCell, requestedCell);
        } else if (paramValue.parameter.getVariable().getType() == PLMDVariable.Type.C) {
            MDBox currentCell = copy.getMDBox();
            MDBox requestedCell = currentCell.clone();
            requestedCell.setC(value);
            MDBoxTools.applyDensity(copy, currentCell, requestedCell);
        } else if (paramValue.parameter.getVariable().getType() == PLMDVariable.Type.ALPHA) {
            MDBox currentCell = copy.getMDBox();
            MDBox requestedCell = currentCell.clone();
            requestedCell.setAlpha(value);
            MDBoxTools.applyDensity(copy, currentCell, requestedCell);
        } else if (paramValue.parameter.getVariable().getType() == PLMDVariable.Type.BETA) {
            MDBox currentCell = copy.getMDBox();
            MDBox requestedCell = currentCell.clone();
            requestedCell.setBeta(value);
            MDBoxTools.applyDensity(copy, currentCell, requestedCell);
        } else if (paramValue.parameter.getVariable().getType() == PLMDVariable.Type.GAMMA) {
            MDBox currentCell = copy.getMDBox();
            MDBox requestedCell = currentCell.clone();
            requestedCell.setGamma(value);
            MDBoxTools.applyDensity(copy, currentCell, requestedCell);
        }
    }

    /**
     * Appends each variable's 1-based value position to the CSF name. For example, base name "run"
     * with the first value of one variable and the second of another gives "run_1_2".
     */
    private String buildSampleName(ChemicalSample cs, VariableParameterValues[] paramValues) {
        StringBuffer name = new StringBuffer(cs.getCSFName());
        for (VariableParameterValues paramValue : paramValues) {
            name.append('_').append(paramValue.getIndex());
        }
        return name.toString();
    }

    /**
     * Only sets the flag. The sweep loop and the check before document creation read it.
     */
    public void abort() {
        cancelled = true;
    }

    /**
     * Wraps one variable's value list with a resettable iterator and remembers the value most
     * recently taken, so the sweep can read it after deeper levels have moved on.
     */
    private class VariableParameterValues {
        private VariableParameter parameter;
        private List<Double> values;
        private ListIterator<Double> iterator;
        /**
         * Null until next is first called. reset leaves it unchanged.
         */
        private Double value;

        public VariableParameterValues(VariableParameter parameter) {
            this.parameter = parameter;
            this.values = parameter.getValues();
            this.iterator = values.listIterator();
        }

        public boolean hasNext() {
            return iterator.hasNext();
        }

        public void next() {
            value = iterator.next();
        }

        public Double getValue() {
            return value;
        }

        /**
         * After next, nextIndex equals the 1-based position of the current value. For example,
         * after the second next() it returns 2.
         */
        public int getIndex() {
            return iterator.nextIndex();
        }

        /**
         * A fresh iterator restarts at the first value, which lets the same level iterate again
         * for the next outer value.
         */
        public void reset() {
            this.iterator = values.listIterator();
        }
    }

    /**
     * One row of the spreadsheet: the file name used to locate the sample, and its variable
     * values.
     */
    private class GeneratedSample {
        private String sampleName;
        /**
         * The values are aligned with the variables map's iteration order, one entry per variable
         * column.
         */
        private double[] paramValues;

        private GeneratedSample(String sampleName, double[] paramValues) {
            this.sampleName = sampleName;
            this.paramValues = paramValues;
        }
    }
}
