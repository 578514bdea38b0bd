package com.welvitix;

import java.io.File;

/**
 * NewProjectItem is a file to be added to a project, with the kind of document
 * it opens as (null when the kind follows from the file).
 */
public class NewProjectItem {

	private final File m_itemFile;

	private final DocumentType m_documentType;

	/**
	 * @param itemFile the file
	 * @param documentType the document type, or null
	 */
	public NewProjectItem(File itemFile, DocumentType documentType) {
		m_itemFile = itemFile;
		m_documentType = documentType;
	}

	/** @return the file */
	public File getItemFile() {
		return m_itemFile;
	}

	/** @return the document type, or null */
	public DocumentType getDocumentType() {
		return m_documentType;
	}

	@Override
	public String toString() {
		return String.valueOf(m_itemFile);
	}
}
