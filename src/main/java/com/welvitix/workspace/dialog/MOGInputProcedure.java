/*
 * Prepares a compute procedure whose input files are staged into a temporary folder before a run.
 * The constructor hands the parameters and the CSF transfer kind to the base class. The preSetup
 * override takes the first input path's stem and copies any .dat, .mop and .inp files with that
 * stem into the given folder.
 */
package com.welvitix.workspace.dialog;

import com.commonplatform.iplugin.IComputeEngine;
import com.commonplatform.plugin.ProcedureData;
import com.welvitix.procedure.CACheProcedure;
import com.welvitix.procedure.ProcedureParams;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.dom4j.DocumentException;

public class MOGInputProcedure extends CACheProcedure {
	
	private static final long serialVersionUID = 528129967184840502L;

	public MOGInputProcedure(ProcedureParams procedureParams) throws IOException, DocumentException {
		super(procedureParams, IComputeEngine.TransferrableFiles.CSF);
	}
	@Override
	protected void preSetup(File tmpFolder, ProcedureData data, boolean forceRecreateInput) throws IOException {
		// copy several input file formats.
		copyMOGInputFile(m_procedureParams.getInputPaths()[0], tmpFolder);
	}
	private void copyMOGInputFile(String inputPath, File tmpFolder) throws IOException {
		// Cuts the path at its last dot, so "work/run.csf" gives the stem "work/run" and the
		// candidates run.dat, run.mop and run.inp; a path with no dot makes lastIndexOf return -1
		// and substring throw.
		String inputCorePath = inputPath.substring(0, inputPath.lastIndexOf('.'));
		File datInput = new File(inputCorePath+".dat");
		File mopInput = new File(inputCorePath+".mop");
		File inpInput = new File(inputCorePath+".inp");
		// Each format is optional and a missing one is skipped without error, while a failed copy
		// throws IOException out of preSetup.
		if (datInput.exists())
			FileUtils.copyFileToDirectory(datInput, tmpFolder);
		if (mopInput.exists())
			FileUtils.copyFileToDirectory(mopInput, tmpFolder);
		if (inpInput.exists())
			FileUtils.copyFileToDirectory(inpInput, tmpFolder);
	}

}
