/*
 * Prepares an MD restart before the run. preSetup lets the base class set up tmpFolder first, then
 * asks Util.getPreviousMap for the map of the first input path; if there is none, nothing more is
 * added. Otherwise it copies the matching restart file in as MD-ME.rst. When the map's content
 * changes, it writes the map's last frame to restart.csf and adds that file as an input. When the
 * map is not in lattice coordinates, it sets the toCartesian flag to 1 in the settings file.
 */
package com.welvitix.workspace.dialog;

import com.commonplatform.dataio.MoleculeIO;
import com.commonplatform.dataio.WELVITIXMap;
import com.commonplatform.iplugin.IComputeEngine;
import com.commonplatform.plugin.ProcedureData;
import com.commonplatform.plugin.Procedures;
import com.commonplatform.plugin.SettingsTool;
import com.welvitix.CACheFileType;
import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.MapFrame;
import com.welvitix.procedure.CACheProcedure;
import com.welvitix.procedure.ProcedureParams;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.dom4j.DocumentException;

/**
 * Procedure that restarts an MD run from the restart file and last frame of the previous map.
 */
public class MDRestartProcedure extends CACheProcedure
{
	private static final long serialVersionUID = 1755957641263864146L;
	/**
	 * Written into tmpFolder and added as an input by this relative name, not by its full path.
	 */
	private static final String LAST_FRAME_FOR_RESTART = "restart.csf";
	private static final String TO_CARTESIAN_SETTINGS_FLAG = "toCartesian";

	/**
	 * constructor
	 * @param procedureParams procedure parameters
	 * @throws DocumentException
	 * @throws IOException
	 */
	public MDRestartProcedure(ProcedureParams procedureParams) throws IOException, DocumentException {
		super(procedureParams, IComputeEngine.TransferrableFiles.CSF);
	}

	@Override
	protected void preSetup(File tmpFolder, ProcedureData data,
				boolean forceRecreateInput) throws IOException {
		super.preSetup(tmpFolder, data, forceRecreateInput);

		File lastMap = Util.getPreviousMap(new File(m_procedureParams.getInputPaths()[0]));
		if (lastMap != null) {
			File lastRst = Util.getMatchingRst(lastMap);
			if (lastRst == null) {
				// A previous map without a matching restart file aborts setup.
				throw new IOException("Could not identify a matching rst files");
			}
			// copy matching rst file
			File rstTarget = new File(tmpFolder, "MD-ME.rst");
			FileUtils.copyFile(lastRst, rstTarget);

			// copy last frame of the indicated map
			File specialInputFile = new File(tmpFolder, LAST_FRAME_FOR_RESTART);
			WELVITIXMap map = new WELVITIXMap(lastMap);
			try {
				if (map.isContentChanging()) {
					// read every frame before taking the last one
					for (int i = 0; i < map.getNumberOfFrames(); i++) {
						map.getFrame(i);
					}

					// The last index is the count minus one, so 10 frames give frame 9.
					MapFrame lastFrame = map.getFrame(map.getNumberOfFrames() - 1);
					map.setChemicalSampleToMapFrame(lastFrame);
					ChemicalSample updatedCS = map.getChemicalSample();
					updatedCS.setPath(specialInputFile.getAbsolutePath(), CACheFileType.CSF);
					updatedCS.setName(specialInputFile.getName());
					MoleculeIO.save(updatedCS);
					m_procedureParams.addInputPath(LAST_FRAME_FOR_RESTART);
				}
				if (!map.isLatticeCoordinates()) {
					File settings = Procedures.findFile(tmpFolder, "set");
					// The settings file is looked up in tmpFolder after super.preSetup has run.
					SettingsTool.changeOrInsert(settings, TO_CARTESIAN_SETTINGS_FLAG, "1");
				}
			} finally {
				// The map is closed even when saving or the settings change throws.
				map.close();
			}
		}
	}
}
