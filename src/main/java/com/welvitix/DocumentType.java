package com.welvitix;

/**
 * DocumentType names the kinds of documents that project items open as.
 */
public enum DocumentType {
	/** A chemical sample (molecule). */
	MOLECULE,
	/** A crystal cell sample. */
	CELL,
	/** A chemical spreadsheet. */
	SPREADSHEET,
	/** A map (conformations, reaction paths). */
	MAP,
	/** A molecular dynamics map. */
	MD_MAP,
	/** A DeePMD training workbook. */
	DEEPMD,
	/** A cheminformatics model. */
	CI_MODEL
}
