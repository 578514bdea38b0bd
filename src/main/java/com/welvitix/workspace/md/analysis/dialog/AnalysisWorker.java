package com.welvitix.workspace.md.analysis.dialog;

import com.welvitix.ModalProgressMonitor;
import com.welvitix.PrintfFormat;
import com.welvitix.ProgressListener;
import com.welvitix.Util;
import com.welvitix.chemicalsample.IMap;
import com.welvitix.jfreeproxy.AnalysisXYResult;
import com.welvitix.workspace.md.analysis.AnalysisXYResultReader;
import com.welvitix.workspace.md.analysis.IAnalyzer;
import com.welvitix.workspace.md.analysis.IAnalyzerHist;
import com.welvitix.workspace.md.analysis.IAnalyzerXY;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdesktop.swingworker.SwingWorker;

/**
 * Class for analysis calculation and saving in the separate thread. To track
 * calculating progress having shared with calculation thread field <code>progress</code>.
 */
public class AnalysisWorker
        extends SwingWorker<List<Integer>, Integer>
        implements ProgressListener, PropertyChangeListener {

    private static Logger log = LogManager.getLogger(AnalysisWorker.class);

    // map for analyzing
    private IAnalyzer analyzer;
    private IMap map;

    // store exception for use in done() method
    private Exception exception;

    // aux components needed for use in done() method
    private JDialog parent;
    private ModalProgressMonitor progressBar;

    // interruption flag
    private boolean isCancelled;

    // results to be reloaded after saving
    private List<File> resultsFiles;

    /**
     * Constructor of AnalysisWorker. Doesn't start analysis calculation and saving.
     *
     * @param analyzer - analyzer to apply (can be specifying result file)
     * @param map      - map to analyze
     * @param parent   - parent dialog
     */
    public AnalysisWorker(IAnalyzer analyzer, IMap map, JDialog parent) {

        this.analyzer = analyzer;
        this.map = map;
        this.parent = parent;

        // add progress listener
        this.addPropertyChangeListener(this);

        // create progress bar
        progressBar = new ModalProgressMonitor(parent, "Calculating " + analyzer.getDescription(), null, 0, 100, false);

        resultsFiles = new ArrayList<File>();
    }

    /**
     * Core calculation and saving of analysis results
     *
     * @return null
     */
    @Override
    protected List<Integer> doInBackground() throws Exception {

        try {
            // calculate analyze first
            map.reset();
            analyzer.calc(this);

        } catch (Exception ex) {
            log.error("Error during analysis calculations", ex);
            // dialog will be closed in done() method; exception will be shown
            // in message dialog in done() too
            exception = ex;
        }

        // close map to make it possible to get its file
        map.close();

        // results of a failed or cancelled calculation are not saved
        if (exception != null || isCancelled)
            return null;

        // save analyze results to file in this worker to block writing from other threads
        try {
            // An analyzer implementing both interfaces is written by both methods.
            if (analyzer instanceof IAnalyzerXY)
                writeResults((IAnalyzerXY) analyzer);

            if (analyzer instanceof IAnalyzerHist)
                writeResults((IAnalyzerHist) analyzer);
        } catch (IOException ioe) {
            log.error("Error during saving analysis results", ioe);
            // dialog will be closed in done() method; exception will be shown
            // in message dialog in done() too
            exception = ioe;
        }

        // Always null; output files are read through getResultsFiles().
        return null;
    }

    /**
     * Called after exiting doInBackground().
     */
    @Override
    protected void done() {

        // SwingWorker runs done() on the event dispatch thread, so the dialogs here are touched
        // from the UI thread.
        super.done();

        // close model progress bar
        progressBar.close();

        // if there was an exception it means there was no proper calculation,
        // show a message dialog with exception text here
        if (exception != null)
            JOptionPane.showMessageDialog(parent, exception.getLocalizedMessage(), "Exception during calculations", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Updates <code>progress</code> from badkground process
     */
    @Override
    public boolean calcProgressed(int step, int total, String note) {
        // Example: step 3 of 8 gives 37. total must be positive, because setProgress accepts only
        // 0..100.
        int progress = (int) Math.floor(((double) step) / ((double) total) * 100);
        setProgress(progress);

        // Once set, cancellation stays set; returning false asks the calculation to stop.
        isCancelled |= progressBar.isCanceled();

        // if cancelled than interrupt
        return !isCancelled;
    }

    /**
     * Updates <code>progressBar</code> from the UI thread
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // SwingWorker delivers property changes on the event dispatch thread, so the monitor is
        // updated outside the worker thread.
        if ("progress".equals(evt.getPropertyName())) {
            Integer value = (Integer) evt.getNewValue();
            progressBar.setProgress(value);
        }
    }

    /**
     * Checks if analysis was cancelled
     */
    public boolean wasCancelled() {
        return isCancelled;
    }

    /**
     * Checks if an error occurred during analysis
     */
    public boolean wasError() {
        return exception != null;
    }

    /**
     * Get list of analysis result files
     *
     * @return list of analysis result files
     */
    public List<File> getResultsFiles() {
        return resultsFiles;
    }

    /**
     * Write results of XY analysis to text file using {@link AnalysisXYResultReader}.
     *
     * @param analyzer - analyzer that calculated the results
     * @throws IOException - in case of problems with file output
     */
    private void writeResults(IAnalyzerXY analyzer) throws IOException {

        AnalysisXYResultReader writer = new AnalysisXYResultReader();

        for (AnalysisXYResult result : analyzer.getResults()) {

            // Each result is written next to the map's source file and named from its title, so
            // that file is only available after map.close().
            File renamedFile = new File(map.getSourceFile().getParentFile(), result.getTitle());
            File resultFile = Util.createUniqueFile(renamedFile, result.getResultFileExtension());
            writer.write(analyzer, result, resultFile);
            resultsFiles.add(resultFile);
        }
    }

    /**
     * Saves results from histogram analyzer to the text file
     * In the first line saves results of <code>analyzer.writeSettings()</code>
     * than saves the histogram array values to the subsequent lines
     *
     * @param analyzer - histogram analyzer with data to be saved
     * @throws IOException - in case of problems with file output
     */
    private void writeResults(IAnalyzerHist analyzer) throws IOException {

        File resultFile = analyzer.getResultFile();

        // try-with-resources closes the writer even when writing fails. The file is listed only
        // after a complete write.
        try (PrintWriter pw = new PrintWriter(resultFile)) {
            analyzer.writeSettings(pw);
            double[] results = analyzer.getHistogramData();

            //use US locale, i.e. decimal separator is '.'
            PrintfFormat formatter = new PrintfFormat(Locale.US, "%.6g");

            for (int i = 0; i < results.length; i++)
                pw.println(formatter.sprintf(results[i]));

            if (pw.checkError())
                throw new IOException("Error writing " + resultFile);
        }

        resultsFiles.add(resultFile);
    }

    public static void main(String[] argv) {
        System.out.println(Util.createUniqueFile(new File("C:\\AuditPro\\butane.sim"), "txt"));
    }

}
