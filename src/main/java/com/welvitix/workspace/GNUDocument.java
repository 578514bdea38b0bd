/*
 * Loads the opened file into a GNUChart. When a file with the same base name and the QE_DOS
 * extension exists, it builds a shared chart that adds a rotated DOS plot on the chart's range
 * axis; otherwise it builds the chart alone.
 */
package com.welvitix.workspace;

import com.commonplatform.framework.mdi.Document;
import com.welvitix.CACheFileType;
import com.welvitix.ImportLog;
import com.welvitix.Util;
import com.welvitix.chemicalsample.bz.HighSymmetryPoint;
import com.welvitix.jfreeproxy.DOSChart;
import com.welvitix.jfreeproxy.GNUChart;

import java.awt.Component;
import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GNUDocument extends Document {

	public static final Logger log = LogManager.getLogger(GNUDocument.class);
	/**
	 * The lambda maps each label in the data to a code through HighSymmetryPoint.getCode.
	 */
	private GNUChart chart = new GNUChart(qeLabel -> HighSymmetryPoint.getCode(qeLabel));
	private String name;
	
	@Override
	public boolean open(Component progressParent, String filepath, CACheFileType selectedFileType, ImportLog log)
		throws Exception {
		
		// Runs before getFilePath is read in the steps below.
		super.open(progressParent, filepath, selectedFileType, log);
		chart.setData(getFilePath());
		// Swaps the QE_BAND_GNU extension for the QE_DOS one to find a companion file.
		File dosFile = Util.changeExtension(getFilePath(), CACheFileType.QE_BAND_GNU, CACheFileType.QE_DOS);
		if (dosFile.exists()) {
			DOSChart dosChart = new DOSChart(true);
			dosChart.setData(dosFile);
			chart.buildSharedChart(dosChart.buildRotatedPlot(chart.getRangeAxis()));
		} else {
			chart.buildChart();
		}
		// name stays null until open reaches this point, so getName returns null before then.
		name = getFilePath().getAbsolutePath();
		return true;
	}

	@Override
	public String getName() {
		return name;
	}

	public GNUChart getChart() {
		return chart;
	}

}
