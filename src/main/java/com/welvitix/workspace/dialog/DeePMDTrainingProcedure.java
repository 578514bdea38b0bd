/*
 * After a successful DeePMD training run, takes the trained potential from the procedure's
 * temporary outputs and either imports it into the LAMMPS external potentials library as a new
 * entry or updates a matching one. The config file supplies the atom type list, which is written
 * into the entry's note and also used to find a match. The workbook read from the first input path
 * supplies the library name and the new-or-update choice, and receives the final name and a
 * progress mark. Each outcome is reported on the details message channel.
 */
package com.welvitix.workspace.dialog;

import com.commonplatform.dataio.LAMMPSExternalPotentialsLibrary;
import com.commonplatform.dataio.deepmd.DeePMDTrainingConfig;
import com.commonplatform.iplugin.IComputeEngine;
import com.welvitix.chemicalsample.LAMMPSPotential;
import com.welvitix.procedure.CACheProcedure;
import com.welvitix.procedure.ProcedureParams;
import com.welvitix.workspace.dialog.deepmd.DeePMDTrainingWorkbook;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.io.FileUtils;
import org.dom4j.DocumentException;

public class DeePMDTrainingProcedure extends CACheProcedure {
	private static final long serialVersionUID = 7931247921600077672L;
	
	private File configFile = null;

	public DeePMDTrainingProcedure(File workDir, File inputFile, File configFile,
			ProcedureParams procedureParams) throws IOException, DocumentException {
		super(workDir, inputFile, procedureParams,
				new SpecialRequest[] {SpecialRequest.NO_COPY_FOR_UNDO});
		this.configFile = configFile;
	}

	@Override
	public void postProcess(PostProcessStage stage, boolean experimentFailed) {
		if (stage == PostProcessStage.SWING_CONNECTOR_WORKING_THREAD && !experimentFailed) {
			// Look for the output file
			HashMap<File, IComputeEngine.TransferrableFiles> tmpOutput = getTemporaryOutputFiles();
			File internalPotentialFile = null;
			
			// If several outputs carry the potential tag, the last one iterated wins, and HashMap
			// iteration order is unspecified.
			for (File resultFile : tmpOutput.keySet()) {
				if (tmpOutput.get(resultFile) == IComputeEngine.TransferrableFiles.PB_POTENTAL) {
					internalPotentialFile = resultFile;
				}
			}
			
			String atomList = "";
			String detailsChannel = IComputeEngine.MessageChannel.DETAILS.getChannelPrefix();
			
			// A failed load is reported but not fatal: atomList stays empty, so the match text
			// below becomes just the prefix ending in a colon and space.
			try {
				DeePMDTrainingConfig config = DeePMDTrainingConfig.load(configFile);
				atomList = config.getTypeMapString();
			} catch (IOException ioe) {
				fireNewOutput(detailsChannel + "Failed to extract type_map: " + ioe.getLocalizedMessage());
			}
			
			if (internalPotentialFile != null) {
				// Add to the library and synchronize
				try {
					String workbookFilePath = this.getProcedureParams().getInputPaths()[0];
					
					File workbookFile = new File(workbookFilePath);
					DeePMDTrainingWorkbook workbook = DeePMDTrainingWorkbook.load(workbookFile);
					
					// Copy the potential file
					// Rename as planned
					File importedPotentialFile = new File(internalPotentialFile.getParentFile(), workbook.getPotentialLibraryName());
					// The copy sits beside the trained file under the workbook's library name and
					// is deleted again once the library has been updated.
					FileUtils.copyFile(internalPotentialFile, importedPotentialFile);
					
					// Find the potential in the library
					String suitableFor = String.format("suitable for atom type(s): %s", atomList);
					LAMMPSExternalPotentialsLibrary library = LAMMPSExternalPotentialsLibrary.getInstance();
					LAMMPSPotential potential = null;
					// A match needs both the same display name and a note naming the same atom
					// types; with duplicates the last match in library order is kept.
					for (LAMMPSPotential existingPotential: library.getPotentials()) {
						if (existingPotential.toString().equals(workbook.getPotentialLibraryName())
								&& existingPotential.getExternalPotential().getNote().contains(suitableFor)) {
							potential = existingPotential;
						}
					}
					
					// The workbook's new-potential choice overrides any match, forcing an import.
					if (workbook.isNewPotential()) {
						potential = null;
					}
					SimpleDateFormat sdf = new SimpleDateFormat ("dd MMM yyyy HH:mm");
					String formattedDate = sdf.format(new Date());
					
					if (potential == null) { 
						potential = library.importPotentialFiles(new File[] {importedPotentialFile}).get(0);
						
						// The library may assign a name other than the copied file's, so the
						// workbook takes whatever name it chose.
						workbook.setPotentialLibraryName(potential.getExternalPotential().getName());
						String note = String.format("Created with DeePMD on %s, suitable for atom type(s): %s", formattedDate, atomList);
						potential.getExternalPotential().setNote(note);
						
						// Generate input
						String inputPotentialName = potential.getExternalPotential().getName();
						
						// Add quotation marks if there is whitespace in the name
						if (inputPotentialName.contains(" ")) {
							// Example: a name my pot yields pair_style deepmd "my pot" followed by
							// pair_coeff * * on the next line.
							inputPotentialName = String.format("\"%s\"", inputPotentialName);
						}
						
						String input = String.format("pair_style deepmd %s\npair_coeff * *",
								inputPotentialName);
						potential.getExternalPotential().setInput(input);
						
						library.synchronizePotential(potential);
						library.save();
						
						fireNewOutput(detailsChannel + "Successfully imported to the library of LAMMPS external potentials.");
					} else {
						String note = potential.getExternalPotential().getNote();
						// The existing note is kept and one line is appended per update, so
						// repeated training accumulates lines.
						String updatedNote = String.format("%s\nUpdated with DeePMD on %s", note, formattedDate);
						potential.getExternalPotential().setNote(updatedNote);
						
						// Unlike the import branch, the copied file is passed along with the
						// existing entry.
						library.synchronizePotential(potential, importedPotentialFile);
						library.save();
						
						fireNewOutput(detailsChannel + "Successfully updated an existing external LAMMPS potential.");
					}
					
					importedPotentialFile.delete();
					
					// Reached only when import or update succeeded; an IOException skips both the
					// progress mark and the workbook save.
					workbook.setProgress(DeePMDTrainingWorkbook.Progress.TRAINING_TASK_CALCULATED);
					workbook.save();
				} catch (IOException ioe) {
					fireNewOutput(detailsChannel + "Failed to import the generated potential: " + ioe.getLocalizedMessage());
				}
			} else {
				fireNewOutput(detailsChannel + "Potential file cannot be located.");
			}
		}
	}


}
