/*
 * Shows one XY analysis result as a chart, optionally overlaid with a second result from another
 * document, and handles printing, image export and series selection for it. The view passes
 * documents in through setOtherDocument and removeDocument. Each change pushes results into the
 * chart, redraws it and drops the cached selection dialog, so the next showSelectionDialog builds
 * one from the current results. The chart is built in the constructor, and the other methods rely
 * on it existing.
 */
package com.welvitix.workspace;

import com.commonplatform.framework.mdi.MDIMainFrame;
import com.commonplatform.framework.mdi.View;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.dialog.MessageDialog;
import com.welvitix.jfreeproxy.AnalysisXYResult;
import com.welvitix.workspace.md.ResourceManager;
import com.welvitix.workspace.md.analysis.AnalysisSettings;
import com.welvitix.workspace.md.analysis.dialog.AnalysisResultSelectionDialog;
import com.welvitix.workspace.md.analysis.dialog.AnalysisXYResultChart;

import java.awt.BorderLayout;
import java.awt.image.BufferedImage;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.JOptionPane;

public class AnalysisXYResultWindow extends AnalysisResultWindow {
    private static final long serialVersionUID = 1L;

    private AnalysisXYResultChart chart;

    private AnalysisResultSelectionDialog dialog;

    /**
     * Second document whose result is overlaid on the chart; null when only the primary document
     * is shown.
     */
    private AnalysisXYResultDocument otherDocument;

    /**
     * Static, so the variability-band notice is shown at most once across all windows of this
     * class while the class stays loaded.
     */
    private static boolean messageDisplayed;

    public AnalysisXYResultWindow(View view, MDIMainFrame parent) {
        super(view, parent);

        initGUI(parent);
    }

    private void initGUI(MDIMainFrame parent) {
        setLayout(new BorderLayout());

        AnalysisXYResult result = getDocument().getResult();
        AnalysisSettings settings = getDocument().getSettings();

        chart = new AnalysisXYResultChart(parent, this, result, settings);
        add(chart.getPanel(), BorderLayout.CENTER);

        pack();
    }

    @Override
    public BufferedImage createImage(int width, int height) {
        return chart.createImage(width, height);
    }


    @Override
    public void printData() {
        try {
            PrinterJob prnJob = PrinterJob.getPrinterJob();

            prnJob.setPrintable(chart.getPrintablePanel(), prnJob.defaultPage());

            // Printing proceeds only when the user confirms the print dialog; cancelling returns
            // without printing.
            if (prnJob.printDialog()) {
                prnJob.print();
            }

        } catch (PrinterException e) {
            e.printStackTrace();
            String msg = e.getLocalizedMessage();
            // Falls back to a fixed text when the exception has no localized message.
            JOptionPane.showMessageDialog(m_Parent, msg != null ? msg : "Printing failed.", getTitle(),
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    @Override
    public AnalysisXYResultDocument getDocument() {
        return (AnalysisXYResultDocument)super.getDocument();
    }


    public AnalysisXYResultDocument getOtherDocument() {
        return otherDocument;
    }

    void setOtherDocument(AnalysisXYResultDocument document) {
        otherDocument = document;
        chart.setOtherResult(document.getResult());
        chart.updateChart(true);
        dialog = null;
    }

    /**
     * A document matching neither the primary nor the other document changes nothing.
     */
    public void removeDocument(AnalysisXYResultDocument document) {
        if (document == otherDocument) {
            otherDocument = null;
            chart.setOtherResult(null);
            chart.updateChart(true);
            dialog = null;
        } else if (document == getDocument() && otherDocument == null) {
            chart.setResult(null);
            chart.updateChart(true);
            dialog = null;
        } else if (document == getDocument() && otherDocument != null) {
            // Removing the primary while an overlay exists promotes the overlay's result into the
            // primary slot, so the chart keeps showing it alone.
            chart.setResult(otherDocument.getResult());
            otherDocument = null;
            chart.setOtherResult(null);
            chart.updateChart(true);
            dialog = null;
        }
    }

    @Override
    public AnalysisXYResultView getView() {
        return (AnalysisXYResultView) super.getView();
    }

    @Override
    public void showSelectionDialog() {

        // A selection dialog is offered only when either result has more than one Y series; with
        // at most one series each, the call does nothing.
        boolean selectable = getDocument().getResult().getYData().size() > 1;
        selectable |= (otherDocument != null && otherDocument.getResult().getYData().size() > 1);

        if(selectable){
            if (dialog == null) {
                AnalysisXYResult otherResult = otherDocument != null ? otherDocument.getResult() : null;
                dialog = new AnalysisResultSelectionDialog(m_Parent, chart, getDocument().getResult(), otherResult);
                dialog.setLocationRelativeTo(m_Parent);
            }

            dialog.setVisible(true);
        }
    }


    @Override
    public void closeSelectionDialog() {
        if (dialog != null) {
            dialog.setVisible(false);
        }
    }

    @Override
    public String getTitle() {
        String title = null;
        if(getDocument() != null) {
            title = getDocument().getName();
        }
        if(otherDocument != null) {
            // With both documents present, the title joins their names, for example "A & B".
            title += " & " + otherDocument.getName();
        }
        if(title == null) {
        	title = "MD-ME Analysis";
        }
        return title;
    }

    @Override
    public void onActivated(boolean activated) {
        super.onActivated(activated);

        AnalysisXYResultDocument document = getDocument();

        if (document != null) {

            AnalysisXYResult result = document.getResult();
            int intervalCount = WELVITIXPreferences.getAnalysisXYIntervalCount();
            int dataPointCount = result.getXData().length;

            // For example, 500 X points with an interval count of 100 count as a variability band,
            // while 80 points would not.
            boolean isVariabilityBand = dataPointCount > intervalCount;


            // The notice appears only on activation, not deactivation, and only the first time a
            // band is detected.
            if (activated && !messageDisplayed && isVariabilityBand) {
                messageDisplayed = true;
                String title = ResourceManager.getString("XY_VAR_BAND_TITLE");
                String message = ResourceManager.getString("XY_VAR_BAND_MSG",
                        new String[]{String.valueOf(dataPointCount), String.valueOf(intervalCount)});

                MessageDialog.showMessage(m_Parent, title, message, "DO_NO_SHOW_VARIABILITY_BAND", 1);
            }
        }
    }
}
