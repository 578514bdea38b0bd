/*
 * Holds a text file's contents in a Swing PlainDocument so a text area can edit it. open reads the
 * file line by line into the buffer, and save writes the whole buffer back to the file path.
 * isReadOnly decides whether save does anything.
 */
package com.welvitix.workspace;

import com.commonplatform.framework.mdi.Document;
import com.welvitix.CACheFileType;
import com.welvitix.ImportLog;
import com.welvitix.procedure.InterestingIOFiles;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TextDocument extends Document {

	private static final Logger log = LogManager.getLogger(TextDocument.class);

	private PlainDocument textDocument;
	
	public TextDocument(File documentFile) {
		super();
		textDocument = new PlainDocument();
		setFilePath(documentFile);
		setName(documentFile.getPath());
		
	}

	public TextDocument() {
		super();
		textDocument = new PlainDocument();
	}

	@Override
	public boolean open(Component progressParent,
                        String filepath,
                        CACheFileType selectedFileType,
                        ImportLog log) throws Exception {
		super.open(progressParent, filepath, selectedFileType, log);
		// getFilePath is read only after the base open has run.
		setName(filepath);
		// read from file here
		 BufferedReader br = new BufferedReader(new FileReader(getFilePath()));
		    try {
		        String line = null; 
		        while ((line = br.readLine()) != null) {
		            // readLine strips line terminators and each line gets "\n" back, so "a\r\nb"
		            // is stored as "a\nb\n": line endings become LF and a trailing newline is
		            // added.
		            textDocument.insertString(textDocument.getLength(), line + "\n", null);
		        }
		    } finally {
		        if (br != null) {
		            br.close();
		        }
		    }
		return true;
	}

	public PlainDocument getTextDocument() {
		return textDocument;
	}

	@Override
	public void onClose() {
		super.onClose();
		// After onClose the buffer is gone, and getTextDocument returns null.
		textDocument = null; // cleanup
	}

	@Override
	public boolean save() throws IOException {
		// Read-only documents are not written and keep their modified flag; the caller sees false.
		if (isReadOnly()) {
			// return false as result
			return false;
		}
		save(getFilePath());
		setModified(false);
		return true;
	}

	private void save(File path) throws IOException {
		FileWriter fw = new FileWriter(path);
		try {
			// The file is overwritten with the full text. A BadLocationException is logged and
			// rethrown as an IOException, and the writer is closed in every case.
			fw.write(textDocument.getText(0, textDocument.getLength()));
		} catch (BadLocationException ble) {
			log.error("Failed to save " + getFilePath(), ble);
			throw new IOException(ble);
		} finally {
			if (fw != null) {
				fw.close();
			}
		}
	}

	public boolean isReadOnly() {
		File filePath = getFilePath();
		// A null path counts as writable but never as editable. A document without a file is
		// therefore always read-only, and so is a writable file that InterestingIOFiles does not
		// accept as editable.
		boolean canWrite = filePath == null
				|| (filePath != null && filePath.canWrite());
		boolean editableFileType = (filePath != null && InterestingIOFiles
				.isEditable(filePath));
		return !canWrite || !editableFileType;
	}
}
