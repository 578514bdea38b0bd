/*
 * Holds an XY chart result and its analysis settings for molecular dynamics analysis. Both come
 * either from the constructor or from open, which reads the file through AnalysisXYResultReader.
 * In both cases the document name is set to the file's path.
 */
package com.welvitix.workspace;

import com.commonplatform.framework.mdi.Document;
import com.welvitix.CACheException;
import com.welvitix.CACheFileType;
import com.welvitix.ImportLog;
import com.welvitix.jfreeproxy.AnalysisXYResult;
import com.welvitix.workspace.md.analysis.AnalysisSettings;
import com.welvitix.workspace.md.analysis.AnalysisXYResultReader;

import java.awt.Component;
import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Document for XY charts in molecular dynamics analysis
 */
public class AnalysisXYResultDocument extends Document {

	private static final Logger log = LogManager.getLogger(AnalysisXYResultDocument.class);

	/**
	 * Result of the analysis
	 */
	private AnalysisXYResult result;
	
	/**
	 * settings of the analysis
	 */
	private AnalysisSettings settings;
	
	
	public AnalysisXYResultDocument(AnalysisXYResult result, AnalysisSettings settings, File resultFile) {
		this.result = result;
		this.settings = settings;
		setFilePath(resultFile);
		// resultFile must not be null, since its path is read at once.
		setName(resultFile.getPath());
	}

	
	public AnalysisXYResultDocument() {
	}


	/**
	 * Load data
	 */
	@Override
	public boolean open(Component progressParent, String filepath,
			CACheFileType selectedFileType, ImportLog importLog)
			throws Exception {
		super.open(progressParent, filepath, selectedFileType, importLog);
		try {
			AnalysisXYResultReader reader = new AnalysisXYResultReader();
			// Settings are taken from the same reader after read returns the result.
			this.result = reader.read(getFilePath());
			this.settings = reader.getSettings();
			setName(getFilePath().getPath());
			// Any file that reads without an error is accepted, whatever its file type.
			return true;
		} catch (Exception e) {
			log.error("Failed to open " + filepath, e);
			// Failures are logged with their stack trace and rethrown as CACheException carrying
			// only the message.
			throw new CACheException(e.getMessage());
		}
	}


	public AnalysisXYResult getResult() {
		return result;
	}


	public AnalysisSettings getSettings() {
		return settings;
	}
}
