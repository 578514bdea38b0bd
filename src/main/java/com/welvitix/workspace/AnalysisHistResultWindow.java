/*
 * MDI child window that draws a histogram for an AnalysisHistResultDocument on a single chart
 * panel. showSelectionDialog branches on the runtime type of the document's settings. Voronoi and
 * internal-coordinate documents get an attribute dialog that is built once, handed the chart and
 * reused. Radius-of-gyration documents have their plot rebuilt directly. The same panel also
 * serves image export and printing.
 */
package com.welvitix.workspace;

import com.commonplatform.framework.mdi.MDIMainFrame;
import com.commonplatform.framework.mdi.View;
import com.welvitix.jfreeproxy.AnalysisHistResult;
import com.welvitix.jfreeproxy.AnalysisHistResultPanel;
import com.welvitix.workspace.md.analysis.InternalCoordinatesSettings;
import com.welvitix.workspace.md.analysis.RadiusOfGyrationSettings;
import com.welvitix.workspace.md.analysis.VoroFuncSettings;
import com.welvitix.workspace.md.analysis.dialog.InternalCoordinatesGraphAttrDialog;
import com.welvitix.workspace.md.analysis.dialog.VoronoiGraphAttrDialog;

import java.awt.BorderLayout;
import java.awt.image.BufferedImage;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.JOptionPane;

public class AnalysisHistResultWindow extends AnalysisResultWindow {

	private static final long serialVersionUID = 1L;

	/**
	 * Shared by both attribute dialogs, createImage and printData, so all of them act on the same
	 * plot.
	 */
	private AnalysisHistResultPanel chart;

	private VoronoiGraphAttrDialog voroAttrDialog;

	private InternalCoordinatesGraphAttrDialog interCoordAttrDialog;

	public AnalysisHistResultWindow(View view, MDIMainFrame parent) {
		super(view, parent);
		initGUI(parent);
	}

	/**
	 * Init main panel.
	 */
	private void initGUI(final MDIMainFrame parent) {
		setLayout(new BorderLayout());
		chart = new AnalysisHistResultPanel();
		add(chart, BorderLayout.CENTER);

		pack();
	}

	@Override
	public AnalysisHistResultDocument getDocument() {
		return (AnalysisHistResultDocument) super.getDocument();
	}

	@Override
	public AnalysisHistResultView getView() {
		return (AnalysisHistResultView) super.getView();
	}

	@Override
	public void showSelectionDialog() {
		AnalysisHistResultDocument doc = getDocument();
		if (getDocument().getSettings() instanceof VoroFuncSettings) {
			// The dialog is created on first use and then reused, so the settings, time step and
			// interval it was built with stay fixed for later calls.
			if (voroAttrDialog == null) {
				voroAttrDialog = new VoronoiGraphAttrDialog(m_Parent, doc, chart,
						(VoroFuncSettings) doc.getSettings(), doc.getTimeStep(), doc.getStepIntervalForOutput());
			}
			voroAttrDialog.setVisible(true);
		} else if (getDocument().getSettings() instanceof InternalCoordinatesSettings) {
			if (interCoordAttrDialog == null) {
				interCoordAttrDialog = new InternalCoordinatesGraphAttrDialog(m_Parent, getDocument(), chart,
						(InternalCoordinatesSettings) doc.getSettings(), doc.getTimeStep(), doc.getStepIntervalForOutput());
			}
			interCoordAttrDialog.setVisible(true);
		} else if (getDocument().getSettings() instanceof RadiusOfGyrationSettings) {
			// No dialog for radius of gyration: each call rebuilds the result and replots it.
			AnalysisHistResult result = doc.buildRadiusOfGyrationResult();
			chart.updatePlot(result);
			chart.repaint();
		}
	}

	@Override
	public void closeSelectionDialog() {
		// The radius of gyration branch opens no dialog, so there is nothing to hide for it.
		if (getDocument().getSettings() instanceof VoroFuncSettings) {
			if (voroAttrDialog != null) {
				voroAttrDialog.setVisible(false);
			}
		} else if (getDocument().getSettings() instanceof InternalCoordinatesSettings) {
			if (interCoordAttrDialog != null) {
				interCoordAttrDialog.setVisible(false);
			}
		}
	}

	@Override
	public BufferedImage createImage(int width, int height) {
		// Renders the chart afresh at the requested size, independent of the panel's size on
		// screen.
		return chart.getChart().createBufferedImage(width, height);
	}

	@Override
	public void printData() {
		try {
			PrinterJob prnJob = PrinterJob.getPrinterJob();
			prnJob.setPrintable(chart, prnJob.defaultPage());
			// Printing happens only if the user confirms the print dialog; cancelling prints
			// nothing.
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
}
