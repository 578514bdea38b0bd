/*
 * Specializes SettingsDialog for the AdvancePHASE engine: the constructor passes the document,
 * data directory, settings and coordinate flag upward with the label "AdvancePHASE", then sets
 * engineName to "advancephase".
 */
package com.welvitix.workspace.phase.dialog;

import com.welvitix.workspace.ChemicalSampleDocument;

import java.io.File;

/**
 * Settings dialog for the AdvancePHASE engine.
 * */


public class AdvancePHASESettingsDialog extends SettingsDialog {
	private static final long serialVersionUID = 1040082347823673417L;

	
	public AdvancePHASESettingsDialog(
			ChemicalSampleDocument document,
			File phaseDataDir, String settings,boolean coord
			)throws Exception{
		super(document, phaseDataDir, settings, "AdvancePHASE" ,coord);
		engineName = "advancephase";
	}
	
	
}
