/*
 * Contract for an analysis that runs with progress reporting and describes itself.
 */
package com.welvitix.workspace.md.analysis;

import com.welvitix.ProgressListener;

import java.io.IOException;

public interface IAnalyzer 
{
	void calc(ProgressListener progressListener) throws IOException;
	String getDescription();
}
