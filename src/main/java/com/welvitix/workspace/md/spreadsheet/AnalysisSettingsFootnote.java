package com.welvitix.workspace.md.spreadsheet;

import com.welvitix.workspace.md.ResourceManager;

/**
 * If an analysis has settings beyond the default, put a footnote in the cell.
 * 
 * These are the possible footnotes.
 *
 */
public enum AnalysisSettingsFootnote {
	
	/**
	 * Each text is looked up once, when the enum is initialised, and is kept from then on.
	 */
	FULL_RANGE(ResourceManager.getString("SS_MD_FOOT_FULL")),
	SECOND_HALF(ResourceManager.getString("SS_MD_FOOT_HALF")),
	SDC_CALCULATED_FOR(ResourceManager.getString("SS_MD_FOOT_SDC"));
	
	private String prettyString;
	
	AnalysisSettingsFootnote (String prettyString) {
		this.prettyString = prettyString;
	}
	
	public String getPrettyString() {
		return prettyString;
	}
	
}
