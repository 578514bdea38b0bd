/*
 * Extends the analyzer contract with raw histogram values, a result file and settings output.
 */
package com.welvitix.workspace.md.analysis;

import java.io.File;
import java.io.PrintWriter;

public interface IAnalyzerHist extends IAnalyzer
{
	double[] getHistogramData();
	File getResultFile();
	
	void writeSettings(PrintWriter pw);
}
