package com.commonplatform.dataio;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.ProgressMonitorInputStream;

import com.welvitix.CACheException;
import com.welvitix.CACheFileType;
import com.welvitix.ImportLog;
import com.welvitix.chemicalsample.ChemicalSample;

/**
 * Base class of the molecule readers that InstalledFormats hands out. A subclass reads one
 * sample from a stream; the path and component forms open the file and delegate to it.
 */
public abstract class MoleculeReader {

	/**
	 * Reads a sample from a stream.
	 *
	 * @param in the data
	 * @param name the path or a name of the data ("in-memory"); it becomes the sample's path
	 * @param log collects import warnings, may be null
	 * @return the sample read
	 */
	public abstract ChemicalSample read(InputStream in, String name, ImportLog log);

	/**
	 * Reads the sample stored in a file.
	 *
	 * @param path the file
	 * @param log collects import warnings, may be null; given one, a file that cannot be read
	 *        gives its message to the log and an empty sample (the caller goes on with its other files)
	 * @return the sample read
	 * @throws CACheException when the file cannot be read and there is no log
	 */
	public ChemicalSample read(String path, ImportLog log) {
		try {
			return read((Component) null, path, log);
		} catch (CACheException e) {
			if (log == null) {
				throw e;
			}
			log.addMessage(e.getMessage());
			return new ChemicalSample(new File(path).getAbsolutePath(), CACheFileType.CSF);
		}
	}

	/**
	 * Reads the sample stored in a file, showing a progress monitor over the given component.
	 *
	 * @param parent the component the progress monitor belongs to, may be null (no monitor)
	 * @param path the file
	 * @param log collects import warnings, may be null
	 * @return the sample read
	 * @throws CACheException when the file cannot be read
	 */
	public ChemicalSample read(Component parent, String path, ImportLog log) {
		try (InputStream in = new BufferedInputStream(parent == null ? new FileInputStream(path)
				: new ProgressMonitorInputStream(parent, "Reading " + path, new FileInputStream(path)))) {
			return readFile(in, path, log);
		} catch (IOException ioe) {
			throw new CACheException("Cannot read " + path + ": " + ioe.getMessage(), ioe);
		}
	}

	/** Reads the stream of a file and records that file as the sample's input file. */
	private ChemicalSample readFile(InputStream in, String path, ImportLog log) {
		String absolutePath = new File(path).getAbsolutePath();
		ChemicalSample cs = read(in, absolutePath, log);
		if (cs != null) {
			cs.setInputFilePath(absolutePath);
		}
		return cs;
	}

	/** Adds a message to the log when there is one. */
	protected static void log(ImportLog log, String message) {
		if (log != null) {
			log.addMessage(message);
		}
	}
}
