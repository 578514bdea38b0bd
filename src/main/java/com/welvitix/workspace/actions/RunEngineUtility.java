package com.welvitix.workspace.actions;

import com.commonplatform.framework.mdi.View;
import com.commonplatform.plugin.Procedures;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.Util;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.install.KnownEngines;
import com.welvitix.procedure.IndexElement;
import com.welvitix.procedure.ProcedureLibrary;
import com.welvitix.workspace.ChemicalSampleChildWindow;
import com.welvitix.workspace.ChemicalSampleView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Static helpers for the run actions. One checks that the active sample is ready before a run; the
 * other locates or extracts an engine's single-step procedure folder.
 */
public class RunEngineUtility
{
	private static final Logger m_log = LogManager.getLogger(RunEngineUtility.class);

	/**
	 * Each engine's single-step procedure is extracted into its own subfolder here, named after
	 * the engine.
	 */
	private static final File PROC_FOLDER = new File(Util.EXP_ENV_PATH, "SingleStepProcedures");

	/**
	 * Prompts the user to save an unsaved ChemicalSample, or clean up atoms with
	 * unknown atomic symbol of number, if required. If the prompt is declined, the
	 * sample could not be readied for procedure running null is returned. If the
	 * prompt is accepted, and the sample is ready, the sample is returned. Or if no
	 * sample is active, it is obviously also ready.
	 * 
	 * @param activeView (may be null)
	 * @return the sample, if it is ready and should be allowed to be run; null
	 *         otherwise
	 */
	public static ChemicalSample getReadySample(View activeView)
	{
		// Stays false unless a branch approves the run. A run is approved after a successful save,
		// after the user chooses No to saving, or when the sample is already an unmodified .csf
		// file on disk.
		boolean proceed = false;
		ChemicalSample cs = null;
		if (activeView != null && activeView.getWindow() instanceof ChemicalSampleChildWindow)
		{
			ChemicalSampleView activeCSView = ((ChemicalSampleView) activeView);

			// The wait cursor stays on while the sample is checked and is turned off again before
			// leaving this block.
			Util.setWaitCursor(activeCSView.getWindow(), true);
			cs = ((ChemicalSampleView) activeView).getDocument().getChemicalSample();

			File f = new File(cs.getPath());

			// An atom with atomic number 0 counts as unknown, and any such atom blocks the run.
			ArrayList<PartRef> unknownAtomRefs = new ArrayList<>();
			Atoms atomTable = cs.getAtomsTable();
			for (int i = 0; i < atomTable.size(); i++)
				if (atomTable.getAtomicNumber(i) == 0)
					unknownAtomRefs.add(atomTable.getPartRef(i));

			// With unknown atoms the run is always refused, even if the user picks OK. OK only
			// replaces the user selection with the unknown atoms so they are easy to find.
			if (unknownAtomRefs.size() > 0)
			{
				String message;
				// One unknown atom gets a singular message; several get a message carrying the
				// count, e.g. "3".
				if (unknownAtomRefs.size() == 1)
					message = ResourceManager.getResource("UNKNOWN_ATOM_ERROR");
				else
					message = ResourceManager.getMessage("UNKNOWN_ATOMS_ERROR", String.valueOf(unknownAtomRefs.size()));

				int choice = JOptionPane.showConfirmDialog(activeCSView.getWindow(), message, ResourceManager.getResource("CLEAN_UP"), JOptionPane.OK_CANCEL_OPTION);
				if (choice == JOptionPane.OK_OPTION)
				{
					cs.clearAllSelectionFlag(SelFlag.USELECT);
					cs.selectPartRefs(unknownAtomRefs.toArray(new PartRef[unknownAtomRefs.size()]));
					cs.fireSelectionChanged();
				}
				proceed = false;
			}

			else if (!StringUtils.isEmpty(cs.getPath()) && f.exists())
			{
				// Reached only when the sample has a non-empty path that exists on disk. Unsaved
				// edits must be saved, or the user must pick No, before the run goes ahead; Cancel
				// or closing the dialog refuses.
				if (cs.isModified())
				{
					int choice = JOptionPane.showConfirmDialog(activeCSView.getWindow(), ResourceManager.getResource("CHEMSAMP_NOT_SAVED"));
					if (choice == JOptionPane.OK_OPTION)
					{
						try
						{
							// The run goes ahead only if save reports success. A false result or
							// an IOException refuses it.
							if (activeCSView.getDocument().save())
							{
								proceed = true;
								m_log.info("sample saved");
							}
							else
							{
								proceed = false;
								m_log.info("sample not saved");
							}
						}
						catch (IOException e1)
						{
							m_log.error("save of chemicalsample " + cs.getPath() + " failed. Aborting procedure to avoid data loss.",
									e1);
							proceed = false;
						}
					}
					else if (choice == JOptionPane.NO_OPTION)
					{
						// No skips saving and still allows the run.
						proceed = true;
					}
					else
					{
						proceed = false;
					}
				}
				else if (!cs.getPath().endsWith(".csf"))
				{
					// A saved, unmodified sample whose file is not .csf must first be saved as a
					// chemical sample. Declining, a null result or an IOException all leave
					// proceed false.
					String title = ResourceManager.getResource("SAVE_AS_CHEMSAMP_TITLE");
					String message = ResourceManager.getResource("SAVE_AS_CHEMSAMP_MESSAGE");
					int choice = JOptionPane.showConfirmDialog(activeCSView.getWindow(), message, title, JOptionPane.YES_NO_OPTION);
					// OK_OPTION and YES_OPTION are both 0, so this tests for Yes.
					if (choice == JOptionPane.OK_OPTION)
					{
						try
						{
							if (activeCSView.getDocument().saveAsChemicalSample() != null)
							{
								proceed = true;
								cs = activeCSView.getDocument().getChemicalSample();
							}
						}
						catch (IOException e1)
						{
							e1.printStackTrace();
						}
					}
				}
				else
				{
					proceed = true;
				}

			}
			else
			{
				// No path, or the file no longer exists, so the sample must be saved first. Only
				// Yes followed by a successful save proceeds; No and Cancel both refuse.
				int choice = JOptionPane.showConfirmDialog(activeCSView.getWindow(),
						ResourceManager.getResource("NO_PATH_FOR_CHEMSAMP"), ResourceManager.getResource("FILE_NOT_SAVED"), JOptionPane.YES_NO_CANCEL_OPTION);
				if (choice == JOptionPane.OK_OPTION)
				{
					try
					{
						if (activeCSView.getDocument().save())
						{
							proceed = true;
							m_log.info("sample saved");
						}
						else
						{
							proceed = false;
							m_log.info("sample not saved");
						}
					}
					catch (IOException e1)
					{
						m_log.error("save of chemicalsample " + cs.getPath() + " failed", e1);
						proceed = false;
					}
				}
				else
				{
					proceed = false;
				}
			}
			Util.setWaitCursor(activeCSView.getWindow(), false);
		}
		else
		{
			// No chemical sample view is active, so nothing is checked. proceed is true here, but
			// cs is still null.
			proceed = true;
		}
		return proceed ? cs : null;
	}

	/**
	 * Retrieves a procedure folder corresponding to the specified engine, by
	 * locating it on the experiment environment that is installed with the
	 * application. If a single step procedure does not exist for the specified
	 * engine name, an exception will be thrown.<br>
	 * <br>
	 * The procedure will be extracted to the data folder tree and inserted if it is
	 * missing as follows: Procedures will be placed into the SingleStepProcedures
	 * directory in EXP_ENV.
	 * 
	 * @param engineName
	 * @return the procedure folder, whether it had been freshly created or already
	 *         existed;
	 * @throws IOException
	 */
	public static File getProcedureFolder(String engineName) throws IOException
	{
		// The folder is named by the same string used as the key in SOURCE_PROCEDURES and
		// REQUIRED_PARAM_FILES.
		File engineProcFolder = new File(PROC_FOLDER, engineName);

		// get the procedure maybe
		//
		if (!engineProcFolder.exists())
		{
			// Only the folder's existence decides whether to extract. An existing folder is
			// returned as is, whatever it contains.
			engineProcFolder.mkdirs();

			boolean extracted = false;
			try
			{
				// fetch the procedure (extract sci archive into the designated proc folder
				//
				File sciInstallFolder = new File(WELVITIXPreferences.getCAChePath());
				// The tabulator engine draws from a different library copy than all other engines.
				ProcedureLibrary procLibrary = getProcedureLibrary(engineName);
				// A name with no entry in SOURCE_PROCEDURES gives a null key here. Check names with
				// isRunSingleEngineProcedureAvailable first.
				IndexElement proc = procLibrary.getIndexElement(SOURCE_PROCEDURES.get(engineName));
				Procedures.retrieveProcedure(proc.getId(), proc.getBasePath(), sciInstallFolder, engineProcFolder);

				// add on necessary procedure parameter files (prm files)
				//
				String[] requiredParamFiles = REQUIRED_PARAM_FILES.get(engineName);
				// Only some engines need parameter files; names without an entry skip this step.
				if (requiredParamFiles != null)
					Procedures.retrieveParametersFiles(requiredParamFiles, sciInstallFolder, engineProcFolder);
				extracted = true;
			}
			finally
			{
				if (!extracted)
					Util.deleteDirectory(engineProcFolder);
			}
		}

		return engineProcFolder;
	}

	/**
	 * Returns the appropriate procedure library for the specified engine, given the
	 * inputs and outputs allowed for procedures run with that engine.
	 * 
	 * @param engineName
	 * @return
	 */
	public static ProcedureLibrary getProcedureLibrary(String engineName)
	{
		// A null engineName throws NullPointerException here.
		if (engineName.equals(KnownEngines.TABULATOR.getName()))
		{
			return ProcedureLibrary.getCopy(4);
		}
		else
		{
			return ProcedureLibrary.getCopy(0);
		}
	}

	/**
	 * Checks if the specified engine has a procedure to run as a single step, or if
	 * single-step runs are not possible with that engine, and will be disabled in
	 * the user interface.
	 * 
	 * @param engineName
	 * @return
	 */
	public static boolean isRunSingleEngineProcedureAvailable(String engineName)
	{
		// True exactly when the name has an entry in SOURCE_PROCEDURES, including the FastDock
		// Dock2 names added in the last static block.
		return SOURCE_PROCEDURES.get(engineName) != null;
	}

	// map from engine names to procedure names
	private static final Map<String, String> SOURCE_PROCEDURES = new HashMap<String, String>();
	/**
	 * Keys are engine names from KnownEngines; values name the procedure taken from the library.
	 * Both maps are filled by static blocks that run in textual order, so each declaration must
	 * stay above the blocks that use it.
	 */
	static
	{
		SOURCE_PROCEDURES.put(KnownEngines.MECHANICS.getName(), "OG_MM-MM3");
		SOURCE_PROCEDURES.put(KnownEngines.MO_G.getName(), "OG_MO-G-AM1");
		SOURCE_PROCEDURES.put(KnownEngines.ZINDO.getName(), "UV_INDOS");
		SOURCE_PROCEDURES.put(KnownEngines.FASTDOCK.getName(), "FastDock_Dock1_FL_FT");
		SOURCE_PROCEDURES.put(KnownEngines.CONFLEX.getName(), "CONFLEX_GlobalMinimum_MM3");
		SOURCE_PROCEDURES.put(KnownEngines.DYNAMICS.getName(), "Dynamics_MM3_1000K");
		SOURCE_PROCEDURES.put(KnownEngines.MOPAC.getName(), "OG_MOPAC-AM1");
		SOURCE_PROCEDURES.put(KnownEngines.DGAUSS.getName(), "DGauss-B88-LYP_Geo");
		SOURCE_PROCEDURES.put(KnownEngines.EHT.getName(), "EHT_Scf");
		SOURCE_PROCEDURES.put(KnownEngines.MO_S.getName(), "UV_MO-S_CIS_AM1");
		SOURCE_PROCEDURES.put(KnownEngines.CONFLEX6.getName(), "CONFLEX6_GlobalMinimum_MMFF94S");
		SOURCE_PROCEDURES.put(KnownEngines.TABULATOR.getName(), "HANDL_Tab");
		SOURCE_PROCEDURES.put(KnownEngines.GAMESS.getName(),"GAMESS_Opt_B3LYP_6-31G(d)");
		
		SOURCE_PROCEDURES.put(KnownEngines.ADF.getName(),  "OG_ADF_OLYP_TZP");
		SOURCE_PROCEDURES.put(KnownEngines.LOCALSCF.getName(), "OG_LSCF_AM1_ALL");
		SOURCE_PROCEDURES.put(KnownEngines.GAUSSIAN.getName(),"100_Gaussian_Opt_B3LYP_6-31G(d)");
		SOURCE_PROCEDURES.put(KnownEngines.ADFBAND.getName(),"ADFBand");
		SOURCE_PROCEDURES.put(KnownEngines.NIEDOIDA.getName(),"SP_niedoida_HF_6_311GSS");

	}

	/**
	 * Parameter files copied next to the extracted procedure, keyed by the same names as
	 * SOURCE_PROCEDURES.
	 */
	private static final Map<String, String[]> REQUIRED_PARAM_FILES = new HashMap<String, String[]>();
	static
	{
		REQUIRED_PARAM_FILES.put(KnownEngines.MECHANICS.getName(), new String[] { "MM2.prm", "MM3.prm" });
		REQUIRED_PARAM_FILES.put(KnownEngines.FASTDOCK.getName(), new String[] { "pmf.prm" });
		REQUIRED_PARAM_FILES.put(KnownEngines.CONFLEX.getName(), new String[] { "MM3.prm" });
		REQUIRED_PARAM_FILES.put(KnownEngines.DYNAMICS.getName(), new String[] { "MM3.prm" });
		REQUIRED_PARAM_FILES.put(KnownEngines.EHT.getName(), new String[] { "Alvarez.prm" });
		REQUIRED_PARAM_FILES.put(KnownEngines.TABULATOR.getName(), new String[] { "colorcon.rng" });
	}

	/**
	 * This block must stay below both map declarations, since static initializers run in textual
	 * order. The Dock2 keys are procedure names mapped to themselves, not engine names.
	 */
	static
	{
		// FastDock Dock2 procedures
		SOURCE_PROCEDURES.put("FastDock_Dock2_RL_RT_GETTARGET", "FastDock_Dock2_RL_RT_GETTARGET");
		SOURCE_PROCEDURES.put("FastDock_Dock2_FL_RT_GETTARGET", "FastDock_Dock2_FL_RT_GETTARGET");
		SOURCE_PROCEDURES.put("FastDock_Dock2_FL_FT_GETTARGET", "FastDock_Dock2_FL_FT_GETTARGET");
	
		REQUIRED_PARAM_FILES.put("FastDock_Dock2_RL_RT_GETTARGET", new String[]{"pmf.prm"});
		REQUIRED_PARAM_FILES.put("FastDock_Dock2_FL_RT_GETTARGET", new String[]{"pmf.prm"});
		REQUIRED_PARAM_FILES.put("FastDock_Dock2_FL_FT_GETTARGET", new String[]{"pmf.prm"});

	}

}
