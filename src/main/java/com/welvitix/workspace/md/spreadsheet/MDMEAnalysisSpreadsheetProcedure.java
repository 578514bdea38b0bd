package com.welvitix.workspace.md.spreadsheet;

import com.commonplatform.iplugin.IComputeEngine;
import com.commonplatform.plugin.ProcedureData;
import com.commonplatform.plugin.ProcedureStep;
import com.commonplatform.plugin.settings.mdme.MDMEAnalysisSettingsBean;
import com.welvitix.install.KnownEngines;
import com.welvitix.procedure.CACheProcedure;
import com.welvitix.procedure.ProcedureParams;

import java.io.File;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.DocumentException;

/**
 * This class handles MDMEAnalysis procedures for spreadsheets. It customizes
 * the analysis settings of its procedure steps.
 *
 */
public class MDMEAnalysisSpreadsheetProcedure extends CACheProcedure {

	private static final long serialVersionUID = 978203158547945339L;

	private static final Logger log = LogManager.getLogger(MDMEAnalysisSpreadsheetProcedure.class);

	/**
	 * Assigned in preSetup. customize needs preSetup to have run first.
	 */
	private ProcedureData data;

	public MDMEAnalysisSpreadsheetProcedure(ProcedureParams procedureParams) throws IOException, DocumentException {
		super(procedureParams, IComputeEngine.TransferrableFiles.EXTERNAL_MD_MAP);
	}
	
	@Override
	protected void preSetup(File tmpFolder, ProcedureData data, boolean forceRecreateInput) throws IOException {
		super.preSetup(tmpFolder, data, forceRecreateInput);
		this.data = data;
	}

	/**
	 * Rewrites the settings file of every MD-ME analysis step in the work directory and leaves the
	 * other steps alone. A step with no settings name is logged and skipped. A declared but absent
	 * file throws, and any remaining steps are not customised.
	 */
	public void customize(String customization) throws IOException {
		for (ProcedureStep step : data.getSteps()) {
			// Steps are matched by engine name string.
			if (step.getEngineName().equals(KnownEngines.MD_ME_ANALYSIS.getName())) {
				// Customize the analysis settings
				String settingsFileName = step.getFile(IComputeEngine.TransferrableFiles.SETTINGS);
				if (settingsFileName == null) {
					log.warn("MD-ME Analysis procedure without settings. This is unlikely.");
				} else {
					// Read the settings file so it can be written back out after
					// customization
					File settingsFile = new File(getWorkDir(), settingsFileName);
					if (settingsFile.exists()) {
						MDMEAnalysisSettingsBean settingsBean = new MDMEAnalysisSettingsBean(settingsFile);
						settingsBean.customize(customization);
						settingsBean.write();
					} else {
						throw new IOException("Settings file is declared but does not exist");
					}
				}
			} // end customizing the analysis settings
		} // end of analyzing the procedure	
	} // end of customize
}
