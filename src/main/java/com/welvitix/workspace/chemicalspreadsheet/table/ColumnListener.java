/*
 * Callbacks through which columns ask their owner to save modified samples and computed result
 * files, extract or delete child sample files, and react when a column is removed or a QSAR column
 * is about to be re-evaluated.
 */
package com.welvitix.workspace.chemicalspreadsheet.table;

import com.commonplatform.iplugin.IComputeEngine;
import com.welvitix.chemicalsample.ChemicalSample;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Listener for components of a column to ensure they are saved or read.
 */
public interface ColumnListener {

	File saveModifiedSample(ChemicalSample chemicalsample);
	
	List<File> saveResultFiles(List<File> resultFilesList, Map<File, IComputeEngine.TransferrableFiles> transferrableFiles);

	List<File> saveResultFiles(File resultFilesDirectory, Map<File, IComputeEngine.TransferrableFiles> transferrableFiles);
	
	List<File> extractChildSamples(File parentFile, String searchQuery, PropertyColumn.MapType mapType);

	void deleteChildSample(File parentFile);

	void columnRemoved(Column propertyColumn);

	void qsarColumnAboutToBeReevaluated(QSARColumn qsarColumn);
	
}
