package com.welvitix;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import com.welvitix.chemicalsample.ChemicalSample;

/**
 * FileAdaptorPlugin is a plug-in that reads a foreign file format into chemical
 * samples; its filter is offered in the open dialogs.
 */
public interface FileAdaptorPlugin {

	/**
	 * @return the filter of the files this plug-in reads
	 */
	FileFilter getFileFilter();

	/**
	 * Reads files into samples.
	 * 
	 * @param files the files
	 * @return one sample a file (null where a file could not be read)
	 */
	ChemicalSample[] readFile(File[] files);
}
