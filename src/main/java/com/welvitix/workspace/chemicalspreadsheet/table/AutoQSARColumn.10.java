package com.welvitix.workspace.chemicalspreadsheet.table;
import com.welvitix.ProgressListener;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.chemicalsample.Cmu;
import com.welvitix.workspace.chemicalspreadsheet.ProjectLeader;
import com.welvitix.workspace.chemicalspreadsheet.RegressionQuality;
import com.welvitix.workspace.chemicalspreadsheet.ScatterPlot;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;
import com.welvitix.workspace.chemicalspreadsheet.workbook.PLWorksheet;
import java.awt.Component;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Searches combinations of descriptor columns for the best QSAR regressions. The larger searches
 * run on several worker threads, and progress is reported in the 50-100% range.
 */
public class AutoQSARColumn extends QSARColumn implements ProgressListener {
    private static Logger m_log = LogManager.getLogger(AutoQSARColumn.class);

    /**
     * if this is true, then the best single, double and triple QSARs are added as
     * columns before the larger combination searches are started.
     */
    private boolean m_bestTotalRegression=false;


    /** Long. this is the last time that the progress bar was updated */
    private long m_previousProgressTime = 0;

    /** Integer. This is the number of threads that are used for the searches. */
    private int numberOfQSARThreads = WELVITIXPreferences.getMaximumNumberOfConcurrentComputeThreads();

    /** Object. This is a synchronization lock object **/
    private Object synchroLock  = new Object();

    /**
     * this determines the worst lowest error that can tolerated, i.e. the best is 0.
     */
    Double worstLowestError = java.lang.Double.MAX_VALUE;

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
        // Allocated once per call and overwritten by every fit, so each worker thread has its own
        // array. Its order is descriptor 1, 2, 3, then the constant.
        double[] workingCoefficients = new double[numberOfCoeffs];

        // needed and computed below
        int k2 = 0;
        int k3 = 0;

        double magnitudek1 = Cmu.aMagnitude(descriptorColumn1);

            // Indices run k1 > k2 > k3 >= 1, so each unordered triple below k1 is visited once.
            // Index 0, the data column, is never used as a descriptor.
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

                                    ArrayList workingList = new ArrayList(4);
                                    workingList.add(dataColumn);
                                    workingList.add(descriptorColumn1);
                                    workingList.add(descriptorColumn2);
                                    workingList.add(descriptorColumn3);

                                    // return quality of regression without updating any member fields
                                    RegressionQuality regressionQuality = calculateRegressionEquationUsingDoubles(workingList,
                                            workingCoefficients, iProcessor);

                                    // A null quality means no regression was produced for this
                                    // triple, so it is skipped.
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
                                                // Coefficient slots are shifted down by one because
                                                // index 0 of dependentDoubles is the data column.
                                                // The constant term takes the last slot, n-1. For
                                                // n=10 and descriptors 8, 5 and 3, the nonzero slots
                                                // are 7, 4, 2 and 9.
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

                                            // Places this triple in the k1 > k2 > k3 ordering and
                                            // maps it to 50-100%. C(k1-1,3) triples have a largest
                                            // index below k1, C(k2-1,2) pairs have a middle index
                                            // below k2, and k3 is added. For example, k1=6, k2=4,
                                            // k3=2 gives 10+3+2=15, and with toBeDone=20 that is
                                            // 15*50/20+50 = 87. The sum is formed in int
                                            // arithmetic.
                                            int done = (int) (((k1-1)*(k1-2)*(k1-3)/6 + (k2-1)*(k2-2)/2 + k3)
                                            	*50/toBeDone+50);
                                            updateProgressMonitor(done,
                                            	getBestEquationText(bestQSARs));

                                        }
                                    }
                                }

                            }
                            // Checked after each k3 sweep, so a stop request ends the search
                            // within one k2 step. Whatever bestQSARs already holds is kept.
                            if(m_eval.isStopped()){
                                return;
                            }
                        } // end of k3
                    }
                }
                // Lets other threads run between k2 steps, since the workers are started at
                // minimum priority.
                Thread.yield();
            } // end of k2

    }  // end of tripleDescriptorQSAR

    /**
     * getProjectWindow.
     *
     * @return ProjectWindow
     */
    ProjectWindow getProjectWindow() {
        // Returns the last open ProjectWindow holding a worksheet whose data model is this
        // column's, matched by identity. Returns null when no window matches.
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
        // Expects getProjectWindow to find a window. The result is the index of its last table.
        int tabNumber = getProjectWindow().getNumberOfTables() - 1;

        return tabNumber;
    }

    /**
     * makeNewReportTab.
     */
    public void makeNewReportTab() {
        makeNewReportTab(null, null);
    }

    /**
     *
     * makeNewTabs.
     *
     * @param modelNumber int
     * @param bestQSARs BestQSARs
     */
    void makeNewTabs(int modelNumber, BestQSARs bestQSARs) {
        // Models in a random category get no tabs. StringUtils treats a null m_categoryID as not
        // containing the word, so a null category counts as non-random.
        boolean randomQSAR = StringUtils.contains(
                StringUtils.lowerCase(m_categoryID), "random");
        if (!randomQSAR) {
            if (null != bestQSARs) {
                // The rank 0 result becomes this column's model before it is evaluated. The
                // test-data column must exist before the report that takes it is made.
                m_coefficients = bestQSARs.getBest(0);
                m_regressionQuality = bestQSARs.getRegressionQuality(0);
                evaluateQSAR(m_rowsUsedToDevelopQSARModel);

                // first test data
                FormulaColumn testDataErrorColumn = evaluateTestDataColumn();

                // report
                makeNewReportTab(bestQSARs, testDataErrorColumn);

                // scatter plot
                ScatterPlot scatterPlot = makeNewScatterPlot();

                // prediction
                makeNewPredictionTab(bestQSARs, getSettings());

                // Selected last, so the scatter plot is shown once all tabs exist.
                selectTabInWorkbook(scatterPlot);
            }
        }
    }

    /**
     * selectTabInWorkbook.
     *
     * @param tab Component
     */
    void selectTabInWorkbook(Component tab) {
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
                        // This break leaves only the worksheet loop, so every window holding this
                        // data model gets the tab selected.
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
        // At most one update per second. Calls in between are dropped, so the final value may
        // never be shown.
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
        Set<String> disabledDescriptors = customDescriptors != null ? 
            customDescriptors.getDisabledDescriptors() : new HashSet<>();
        // A null customDescriptors disables nothing. Index 0 is the data column and is never
        // eligible, so dependents must not be empty.
        boolean[] isEligibleColumn = new boolean[dependents.size()];
        isEligibleColumn[0] = false;  // data column
    
        Column dataColumn = dependents.get(0);
        for (int i = 1; i < dependents.size(); i++) {
            Column propColumn = dependents.get(i);
            // Only a PropertyColumn can be disabled by name. Other columns depend on the
            // data-column check alone.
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
        worstLowestError = java.lang.Double.MAX_VALUE;
        int numDep = dependents.size();

        // number of quadruple combinations plus a term for the triples
        long tbd = (((numDep-4L)*(numDep-3L)*(numDep-2L)*(numDep-1L))/24L)
            		+ ((numDep-3L)*(numDep-2L)*(numDep-1L)/3L);
        // tbd is C(numDep-1,4) + 2*C(numDep-1,3); for example, numDep=11 gives 210+240=450. It is
        // 0 when numDep is 3 or less, and a zero total would divide by zero in the progress
        // updates.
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
        
        // sleep throws InterruptedException at once if this thread is already interrupted, so a
        // stop before the search goes straight to the handler.
        try {
            // just making sure we catch stop button presses
            Thread.sleep(5);
            // ensure that the best singles, doubles and triples are added as columns
            if (m_bestTotalRegression){
                // returnBestNumber 0 asks for nothing back, so this call only adds the single,
                // double and triple columns.
                addBestColumnsThrough(3,0,numDep,tbd,dependents,customDescriptors);
            }
            m_methodUsedToDetermineBestQSARs = bestQSARs.getMethodUsedToDetermineBestQSARs();
            // The preliminary searches leave worstLowestError at their own cut-off. Resetting it
            // keeps that value from pruning the quadruple search.
            worstLowestError = java.lang.Double.MAX_VALUE;

            boolean[] isColumnEligible = isColumnEligible(dependents, customDescriptors);
            ArrayList doubleDescriptors = convertColumnsToDoubles(
                    dependents, m_rowsUsedToDevelopQSARModel.length,
                    m_rowsUsedToDevelopQSARModel);
            final double[] dataColumn = (double[]) doubleDescriptors.get(0);

            // k1_k is the first descriptor in the quadruple; one thread per descriptor
            for (int k1_k=4; k1_k<numDep; k1_k+=numberOfQSARThreads) {
                // k1 starts at 4 so that three descriptor indices, 1 to 3, lie below it. Each
                // batch starts one thread per consecutive k1 and waits for all of them, so at most
                // numberOfQSARThreads run at once.
                for(int i=0; i<numberOfQSARThreads; i++){
                    threads[i] = null;
                    // Slots left null, for indices past the end or for ineligible columns, are
                    // skipped when starting and joining.
                    if((k1_k+i)<numDep && isColumnEligible[k1_k+i]){
                        final int fk1 = k1_k+i;
                        final int iProcessor = i;
                        final double[] descriptorColumn1 = (double[]) doubleDescriptors.get(k1_k+i);
                        // C(k1_k-1,4) quadruples precede this batch. Every thread in the batch
                        // gets this same value, taken from the batch's first index.
                        final long previouslyDone = (k1_k-1L)*(k1_k-2L)*(k1_k-3L)*(k1_k-4L)/24L;
                        threads[i] = new Thread() {
                                                 @Override
                                                 public void run() {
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
                // Counted from the start of the batch just finished, so the reported progress
                // trails by up to one batch.
                done = (k1_k-1L)*(k1_k-2L)*(k1_k-3L)*(k1_k-4L)/24L;
                m_log.trace("tbd= "+toBeDone+" done="+done+" k1="+k1_k+" numDep="+numDep);

                updateProgressMonitor(done,toBeDone);
            }
        } catch (InterruptedException e) {
            // Running workers are joined before continuing, so none is still running when the tabs
            // below are built. The results found so far are still reported.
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
            // done is the count at the last completed batch, not the exact point of interruption.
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


        // Always returns 0. Results are delivered through the new tabs and setQSAREquation.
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
        worstLowestError = java.lang.Double.MAX_VALUE;
        int n = dependents.size();

        int numberOfSinglesToInclude = 10;
        // Uses toLowerCase directly, so m_categoryID must not be null here.
        if (StringUtils.contains(m_categoryID.toLowerCase(), "complete")){
            numberOfSinglesToInclude = 20;
        }
        // Used only for the description: C(n-1,3) triples for each included single. For example,
        // n=11 with 10 singles gives 10*120=1200.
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

            // tbd now holds 25*C(n-1,3), the progress total handed to the preliminary searches.
            BestQSARs bestSingleQSARs = null;
            if (m_bestTotalRegression){
                // Both calls return the best triples. (3,3) also adds single, double and triple
                // columns, while (0,3) runs only the triple search.
                bestSingleQSARs = addBestColumnsThrough(3,3,n,tbd,dependents,customDescriptors);
            } else {
                bestSingleQSARs = addBestColumnsThrough(0,3,n,tbd,dependents,customDescriptors);
            }

            m_methodUsedToDetermineBestQSARs = bestQSARs.getMethodUsedToDetermineBestQSARs();
            // Reset so the cut-off left by the preliminary triple search does not prune this
            // search.
            worstLowestError = java.lang.Double.MAX_VALUE;

            boolean[] isColumnEligible = isColumnEligible(dependents, customDescriptors);
            ArrayList doubleDescriptors = convertColumnsToDoubles(
                    dependents, m_rowsUsedToDevelopQSARModel.length,
                    m_rowsUsedToDevelopQSARModel);
            final double[] dataColumn = (double[]) doubleDescriptors.get(0);

            // get indices of best descriptors determined by the preliminary regressions
            int[] bestDescriptorIndices = bestSingleQSARs.getBestDescriptors(dependents);
            // At most numberOfSinglesToInclude descriptors seed the search, or fewer if the
            // preliminary search ranked fewer.
            int bestSingleLength = Math.min(bestDescriptorIndices.length,numberOfSinglesToInclude);
            // Each seed accounts for C(n-1,3) triples. A zero total is raised to 1 so progress
            // never divides by zero.
            tbd = bestSingleLength * (((n-3L)*(n-2L)*(n-1L))/6L);
            if(tbd == 0) tbd=1;
            final long toBeDone = tbd;
            for(int k_k=0; k_k<bestSingleLength; k_k+=numberOfQSARThreads) {
                for(int i=0; i<numberOfQSARThreads; i++){
                    threads[i] = null;
                    if((k_k+i)<bestSingleLength){
                        final int fk1 = bestDescriptorIndices[k_k+i];
                        // An ineligible seed is logged and its thread slot is left null, but it
                        // still counts toward the progress total.
                        if (isColumnEligible[fk1]){
                            // k1 is kept only for the trace log.
                            k1 = fk1;
                            final int iProcessor = i;
                            final double[] descriptorColumn1 = (double[]) doubleDescriptors.get(fk1);
                            // Each earlier seed counts C(n-1,3), so seed k_k starts at k_k times
                            // that.
                            final long previouslyDone = k_k*(((n-3L)*(n-2L)*(n-1L))/6L);
                            threads[i] = new Thread() {
                                                     @Override
                                                     public void run() {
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
        BestQSARs bestSingleQSARs = null; // for first part
        BestQSARs returnQSARs = null; // to return
        Column parentColumn = null;
        int columnNumber = 0;
        QSARColumn newColumn = null;
        // This local headerCell shadows the field, so the headers of the new columns are edited,
        // not this column's.
        Cell headerCell = null;

        // Orders up to orderOfLastBest each get a column. returnBestNumber picks which order's
        // results come back, and any value other than 1 to 3 returns null.
        if(orderOfLastBest>0 || returnBestNumber==1){
            // Each order resets the cut-off first, so the value left by a lower-order search does
            // not prune this one.
            worstLowestError = java.lang.Double.MAX_VALUE;
            bestSingleQSARs = getBestSingleQSARs(n,tbd,dependents);
            if(returnBestNumber==1) returnQSARs = bestSingleQSARs;

            if(orderOfLastBest>0){
                parentColumn = m_tableDataModel.getColumnByModelIndex(m_parentModelIndex);
                // All added columns are inserted at this same position, just after this column.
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

            // orderOfLastBest > 1 implies the first block ran, so parentColumn and columnNumber
            // are already set.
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



    } // end of class
