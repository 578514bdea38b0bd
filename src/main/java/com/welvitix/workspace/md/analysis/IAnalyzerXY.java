/*
 * Extends the analyzer contract with a list of XY results and with settings output.
 */
package com.welvitix.workspace.md.analysis;

import com.welvitix.jfreeproxy.AnalysisXYResult;

import java.io.PrintWriter;
import java.util.List;

public interface IAnalyzerXY extends IAnalyzer
{
	List<AnalysisXYResult> getResults();
	
	void writeSettings(PrintWriter pw);
}
