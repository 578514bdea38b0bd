package com.welvitix.workspace.chemicalspreadsheet.table;

import com.welvitix.ProgressListener;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.workspace.chemicalspreadsheet.GeneticRegressionCalculator;
import com.welvitix.workspace.chemicalspreadsheet.QSARPopulation;
import com.welvitix.workspace.chemicalspreadsheet.RegressionQuality;
import com.welvitix.workspace.chemicalspreadsheet.workbook.Footnote;
import com.welvitix.workspace.chemicalspreadsheet.workbook.PLWorksheet;
import java.text.NumberFormat;
import java.util.ArrayList;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@SuppressWarnings({"rawtypes"})
public class AutoQSARColumn extends QSARColumn implements ProgressListener {
    private static Logger m_log = LogManager.getLogger(AutoQSARColumn.class);

    private AutoQSARColumn m_thisColumn = this;
    private boolean m_bestTotalRegression = false;
    private long m_previousProgressTime = 0;
    // The thread count is read once when the column is created.
    private int numberOfQSARThreads = WELVITIXPreferences.getMaximumNumberOfConcurrentComputeThreads();

    private int calculateGeneticRegressionEquation(ArrayList<Column> dataAndDescriptorColumns, int maxDescriptors) {
        int n = dataAndDescriptorColumns.size();
        int maxGenerations = 2000;
        int populationSize = 50;
        // The cast binds to the square root only, so n = 50 gives (int)7.07 * 2 = 14 populations.
        // numberToConverge then becomes max(99, 50 * 7 / 14 = 25) = 99.
        int numberOfPopulations = (int) Math.sqrt(n) * 2;
        int numberToConverge = Math.max(99, n * 7 / numberOfPopulations);
        m_progMon.setNote("GA with " + numberOfPopulations + " poplulations of " + populationSize + " for " + maxGenerations + " generations or until " + numberToConverge + " do not change the best");

        NumberFormat format = NumberFormat.getInstance();
        format.setMinimumFractionDigits(0);
        m_methodUsedToDetermineBestQSARs = "best of " + format.format((long) maxGenerations) + " generations of " + numberOfPopulations + " populations containing " + format.format((long) populationSize) + " genomes with " + format.format(maxDescriptors) + "-fold combinations of " + format.format(dataAndDescriptorColumns.size() - 1) + " descriptors using a genetic algorithm";

        BestQSARs aggregateBestQSARs = new BestQSARs(n, dataAndDescriptorColumns, m_methodUsedToDetermineBestQSARs);

        QSARPopulation[] populations = new QSARPopulation[numberOfPopulations];
        BestQSARs[] bestQSARs = new BestQSARs[numberOfPopulations];
        for (int i = 0; i < numberOfPopulations; i++) {
            populations[i] = new QSARPopulation(populationSize, n, maxDescriptors);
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

            Thread[] threads = new Thread[numberOfQSARThreads];

            m_log.debug("toBeDone " + toBeDone);
            int done = 0;

            m_log.debug("maximum generations " + maxGenerations + " population size " + populationSize);
            m_previousProgressTime = 0;
            String oldBestQSARsTopFive = "";
            Column dataCol = dataAndDescriptorColumns.get(0);
            int maxPossibleTrainingRows = dataCol.getSize();
            m_rowsUsedToDevelopQSARModel = new int[maxPossibleTrainingRows];
            // setEligibleRows replaces the array, and its length, not dataCol's size, becomes the
            // row count passed to the conversion.
            m_rowsUsedToDevelopQSARModel = setEligibleRows(dataCol, dataAndDescriptorColumns, m_rowsUsedToDevelopQSARModel);
            ArrayList doubleDescriptors = convertColumnsToDoubles(dataAndDescriptorColumns, m_rowsUsedToDevelopQSARModel.length, m_rowsUsedToDevelopQSARModel);

            int stableBestCount = 5;
            String[] currentBestEquationText = new String[stableBestCount];
            for (int i = 0; i < currentBestEquationText.length; i++) {
                currentBestEquationText[i] = "";
            }
            int currentStableGeneration = 0;

            for (int generationNumber = 0; generationNumber < maxGenerations; generationNumber++) {
                // The coefficients are reset every generation and sized to m_dependents, not to
                // dataAndDescriptorColumns.
                m_coefficients = new double[m_dependents.size()];
                if (m_rowsUsedToDevelopQSARModel != null) {
                    int nCols = populations[0].getNumberOfActiveGenes() + 1;
                    // Thread i evaluates members i * batchSize up to (i + 1) * batchSize, capped
                    // at the population size, in every population. All populations are assumed to
                    // share the size of population 0.
                    int batchSize = populations[0].size() / numberOfQSARThreads;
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

                    // Every worker must finish before the best lists are merged and populations
                    // propagate. Slots are cleared so the next generation starts with an empty
                    // array.
                    for (int i = 0; i < numberOfQSARThreads; i++) {
                        if (threads[i] != null) {
                            threads[i].join();
                            threads[i] = null;
                        }
                    }

                    double mutationRate = .05;
                    // The mutation rate rises with the number of generations since any of the top
                    // five equations last changed. With numberToConverge = 99, it is 0.25 after 24
                    // stable generations and 0.5 after 49.
                    if (generationNumber > currentStableGeneration + Math.min(200, numberToConverge / 2)) {
                        mutationRate = .5;
                    } else if (generationNumber > currentStableGeneration + Math.min(100, numberToConverge / 4)) {
                        mutationRate = .25;
                    }

                    for (int i = 0; i < numberOfPopulations; i++) {
                        aggregateBestQSARs.mergeWith(bestQSARs[i]);
                        // Migration starts only after generation 20, with a 50% chance per
                        // population. Cubing a uniform random number biases the pick toward index
                        // 0, the best entry. Population i takes from i + 1, and the last one wraps
                        // around to population 0, forming a ring.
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
                        populations[i] = populations[i].propagate(bestQSARs[i], mutationRate);
                    }
                    done = generationNumber;
                    // Any change among the top five aggregate equations resets
                    // currentStableGeneration. That value drives both the mutation rate and
                    // convergence.
                    for (int i = 0; i < currentBestEquationText.length; i++) {
                        String bestEquationText = getBestEquationText(i, aggregateBestQSARs);
                        if (!currentBestEquationText[i].equals(bestEquationText)) {
                            currentStableGeneration = generationNumber;
                            currentBestEquationText[i] = bestEquationText;
                        }
                    }

                    String bestEquText = getBestEquationText(aggregateBestQSARs);

                    if (System.currentTimeMillis() > m_previousProgressTime + 1000) {
                        done = generationNumber;
                        m_log.trace("done=" + done + " generationNumber=" + generationNumber);
                        // This maps generations onto 50..100 percent. For example, generation 1000
                        // of 2000 gives 1000 * 50 / 2000 + 50 = 75.
                        int prog = done * 50 / toBeDone + 50;
                        updateProgressMonitor(prog, bestEquText);
                    }
                    // After numberToConverge generations with no change in the top five,
                    // convergence is signalled through m_eval.
                    if (generationNumber > currentStableGeneration + numberToConverge) {
                        m_eval.setFailed(true);
                    }
                    if (m_eval.isStopped()) {
                        m_methodUsedToDetermineBestQSARs = m_methodUsedToDetermineBestQSARs + ".  The search converged or was interrupted after " + format.format(generationNumber) + " generations";
                        bestQSARs[0].setMethodUsedToDetermineBestQSARs(m_methodUsedToDetermineBestQSARs);
                        // The exception is used only to leave the generation loop. It is caught at
                        // 170, so gene usage, the header and the equation are still built from
                        // aggregateBestQSARs.
                        throw new InterruptedException();
                    }
                }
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

        // Gene usage is read from population 0 only. Index i is labelled with column i, so entry 0
        // is the data column.
        long[] geneUsage = populations[0].getGeneUsage();
        StringBuffer descriptorUsage = new StringBuffer();
        for (int i = 0; i < geneUsage.length; i++) {
            Column descriptor = dataAndDescriptorColumns.get(i);
            descriptorUsage.append(descriptor.getHeading(true)).append(" ").append(geneUsage[i]).append("\n");
        }
        m_log.debug(descriptorUsage.toString());

        headerCell.setText(m_modelNumber + ". " + headerCell.getText() + " r^2=" + label3Format.sprintf(m_regressionQuality.rSquare));
        makeNewTabs(m_modelNumber, aggregateBestQSARs);
        setQSAREquation(aggregateBestQSARs, dataAndDescriptorColumns);

        return 0;
    }

    // Column 0, the dependent data, is always kept. The caller's list is rewritten in place only
    // when at least one descriptor was dropped, so its identity is preserved.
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

    private void solveQSARSubPoplulation(int startingMember,
                                         int endingMember,
                                         QSARPopulation population,
                                         ArrayList dataAndDescriptorColumns,
                                         ArrayList doubleDescriptors,
                                         int nCols,
                                         BestQSARs bestQSARs) {
        // Members from startingMember up to, but not including, endingMember are solved.
        for (int i = startingMember; i < endingMember; i++) {
            population.getGenome(i).checkActiveCount();

            double[] coeff = new double[dataAndDescriptorColumns.size()];
            RegressionQuality regressionQuality = GeneticRegressionCalculator.solveOneEquationSVD(doubleDescriptors, population.getGenome(i).getGeneticCode(), nCols, coeff);
            // A null quality leaves both the best list and the genome's stored quality unchanged.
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

    // The test column is made to share this column's table data model. A null argument just clears
    // the field.
    public void setTestDataColumn(PropertyColumn testDataColumn) {
        this.m_testDataColumn = testDataColumn;
        if (m_testDataColumn != null) {
            m_testDataColumn.m_tableDataModel = m_tableDataModel;
        }
    }

    private void setRowsUsedToDevelopQSARModel(int[] rowsUsedToDevelopQSARModel) {
        this.m_rowsUsedToDevelopQSARModel = rowsUsedToDevelopQSARModel;
    }

    // Index 0 of m_dependents holds the data column. This does nothing while m_dependents is null.
    public void setDataColumn(Column dataColumn) {
        if (m_dependents != null) {
            m_dependents.set(0, dataColumn);
        }
    }

    public String getBestEquationText(int i, BestQSARs bestQSARs) {
        // This has a side effect: m_regressionQuality is set to the quality of entry i. The last
        // call before the header is built (getBestEquationText at 146) uses entry 0, so the r^2
        // shown at 182 is the aggregate best.
        m_regressionQuality = bestQSARs.regressionQuality[i];

        String bestEquationText = buildExpression(bestQSARs.dependents, bestQSARs.bestCoefficients[i]);

        bestEquationText += dataDistributionString();
        return bestEquationText;
    }

    public String getBestEquationText(BestQSARs bestQSARs) {
        return getBestEquationText(0, bestQSARs);
    }

    // Column order in the new sheet is the grandparent (replacing model index 0), then the parent,
    // the data column, each descriptor with a nonzero coefficient, and finally the QSAR column.
    public void expandIntoNewWorksheet(PLWorksheet newWorksheet) {
        Column dataColumn = m_dependents.get(0);
        Column parentColumn = dataColumn.getParentColumn();
        Column newParentColumn = null;
        Column newGrandParentColumn = null;
        int columnNum = 0;
        DataModel newQSARsDataModel = newWorksheet.getDataModel();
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
            // With no grandparent, the parent takes the place of the model index 0 column instead
            // of being inserted.
            if (columnNum != 0) {
                newQSARsDataModel.insertColumn(newParentColumn, columnNum);
            } else {
                newQSARsDataModel.replaceColumn(newQSARsDataModel.getColumnByModelIndex(0), newParentColumn);
            }
            columnNum++;

        }
        Column newDataColumn = dataColumn.copy(newQSARsDataModel);
        newDataColumn.setModelIndex(newQSARsDataModel.getNextModelIndex());
        newDataColumn.setParentColumnId(newParentColumn);
        Cell aHeaderCell = newDataColumn.headerCell;
        Footnote footnote = newQSARsDataModel.getOrMakeFootnote(newDataColumn.buildExpression());
        aHeaderCell.setFootnote(footnote);
        newQSARsDataModel.insertColumn(newDataColumn, columnNum++);

        int n = m_dependents.size();
        for (int i = 1; i < n; i++) {
            double aCoefficient = m_coefficients[i];
            if (aCoefficient != 0) {
                Column descriptorColumn = m_dependents.get(i);
                // Descriptors are copied against the source model and only then moved to the new
                // model.
                Column newDescriptorColumn = descriptorColumn.copy(m_tableDataModel);
                newDescriptorColumn.setDataModel(newQSARsDataModel);
                newDescriptorColumn.setModelIndex(newQSARsDataModel.getNextModelIndex());
                newQSARsDataModel.insertColumn(newDescriptorColumn, columnNum++);
            }
        }

        AutoQSARColumn newQSARColumn = (AutoQSARColumn) m_thisColumn.copy(m_tableDataModel);
        newQSARColumn.setDataModel(newQSARsDataModel);
        newQSARColumn.setModelIndex(newQSARsDataModel.getNextModelIndex());
        newQSARsDataModel.insertColumn(newQSARColumn, columnNum++);
        // The quality is copied so that the new column does not share the object with this one.
        newQSARColumn.m_regressionQuality = m_regressionQuality.copy();

        newQSARColumn.m_coefficients = new double[m_dependents.size()];
        newQSARColumn.m_dependents = new ArrayList<>();
        newQSARColumn.m_dependents.add(m_dependents.get(0));
        int n1 = m_dependents.size();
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

    Double worstLowestError = Double.MAX_VALUE;

    private int calculateBestTripleRegressionEquation(ArrayList<Column> dependents, CustomDescriptors customDescriptors) {
        // The reset is needed because the field persists across runs on the same column.
        worstLowestError = Double.MAX_VALUE;
        int n = dependents.size();
        // This is the number of triples among the n - 1 descriptors. For example, n = 11 gives 8 *
        // 9 * 10 / 6 = 120. It is zero below four columns and is then forced to 1 so progress has
        // a nonzero total.
        int tbd = (n - 3) * (n - 2) * (n - 1) / 6;
        if (tbd == 0) {
            tbd = 1;
        }
        BestQSARs bestQSARs = null;
        try {
            // Pairs are added first only when m_bestTotalRegression is set, which is false unless
            // changed elsewhere.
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
        m_log.debug("toBeDone " + tbd);

        NumberFormat format = NumberFormat.getInstance();
        format.setMinimumFractionDigits(0);
        Thread[] threads = new Thread[numberOfQSARThreads];
        m_methodUsedToDetermineBestQSARs = "best from " + format.format(tbd) + " possible triple combinations of " + Integer.toString(dependents.size() - 1) + " descriptors";
        BestQSARs bestQSARs = new BestQSARs(n, dependents, m_methodUsedToDetermineBestQSARs);

        int done = 0;

        boolean[] isColumnEligible = isColumnEligible(dependents, customDescriptors);

        // This requires m_rowsUsedToDevelopQSARModel to have been set by an earlier step.
        ArrayList doubleDescriptors = convertColumnsToDoubles(dependents, m_rowsUsedToDevelopQSARModel.length, m_rowsUsedToDevelopQSARModel);

        double[] dataColumn = (double[]) doubleDescriptors.get(0);

        try {
            // Each batch hands first-descriptor indices k1 .. k1 + threads - 1 to one thread each,
            // starting at index 3. Indices past n or marked ineligible leave their slot null.
            for (int k1 = 3; k1 < n; k1 += numberOfQSARThreads) {
                for (int i = 0; i < numberOfQSARThreads; i++) {
                    threads[i] = null;
                    if (k1 + i < n && isColumnEligible[k1 + i]) {
                        double[] descriptorColumn1 = (double[]) doubleDescriptors.get(k1 + i);
                        // Loop variables are copied into locals because the anonymous thread can
                        // capture only effectively final values.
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
                // This value is passed to the progress monitor together with tbd after each batch.
                done = (k1 - 1) * (k1 - 2) * (k1 - 3) / 6 + (n - 1) * (n - 2) / 2 + n;
                m_log.trace("tbd=" + tbd + " done=" + done + " k1=" + k1 + " k2=" + n + " k3 " + n);
                updateProgressMonitor(done, tbd);
            }
            return bestQSARs;
        } catch (InterruptedException e) {
            // Started workers are joined before the method note is updated and the exception
            // rethrown, so no thread is still writing to bestQSARs afterwards.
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

}
