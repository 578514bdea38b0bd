/*
 * Drives a DeePMD training workflow one step at a time from a scripting session. All workflow
 * state is kept in a JSON workbook in the script working directory, which each step loads, updates
 * and saves again. Samples are made either by randomly displacing the atoms of a source structure
 * or by taking random frames from trajectory files. QE SCF experiments are then created for them
 * and run locally, remotely, or elsewhere through an exported and later imported archive. Their
 * outputs are copied into conversion folders, and a DeePMD training procedure is built and
 * submitted. The stage methods check the workbook Progress first and print a message instead of
 * acting when the stage does not fit, so calls must follow that order.
 */
package com.welvitix.workspace.api;

import com.commonplatform.dataio.MoleculeIO;
import com.commonplatform.dataio.WELVITIXMap;
import com.commonplatform.dataio.SIMMap;
import com.commonplatform.dataio.XYZWriter;
import com.commonplatform.dataio.deepmd.DeePMDArchiveUtil;
import com.commonplatform.dataio.deepmd.DeePMDTrainingConfig;
import com.commonplatform.iplugin.IComputeEngine;
import com.commonplatform.plugin.PluginManager;
import com.commonplatform.plugin.ProcedureData;
import com.commonplatform.plugin.ProcedureState;
import com.commonplatform.plugin.Procedures;
import com.jcraft.jsch.JSchException;
import com.welvitix.CACheFileType;
import com.welvitix.KnownProcedures;
import com.welvitix.KnownProcedures.QECalcType;
import com.welvitix.Protocol;
import com.welvitix.Util;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Groupper;
import com.welvitix.chemicalsample.Groups;
import com.welvitix.chemicalsample.IMap;
import com.welvitix.chemicalsample.MDBox;
import com.welvitix.chemicalsample.MDBoxTools;
import com.welvitix.chemicalsample.QESettings;
import com.welvitix.chemicalsample.QESettings.DiskIO;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.install.KnownEngines;
import com.welvitix.install.License;
import com.welvitix.install.License.Feature;
import com.welvitix.procedure.CACheProcedure;
import com.welvitix.procedure.CACheProcedure.SpecialRequest;
import com.welvitix.procedure.CACheProcedureAdapter;
import com.welvitix.procedure.IndexElement;
import com.welvitix.procedure.ManagedProcedure;
import com.welvitix.procedure.ManagedProcedures;
import com.welvitix.procedure.ProcedureFilter;
import com.welvitix.procedure.ProcedureLibrary;
import com.welvitix.procedure.ProcedureParams;
import com.welvitix.workspace.api.CalculationsAPI.SSHConnection;
import com.welvitix.workspace.api.CreateQuantumESPRESSOExperimentAPI.CustomizeExperiment;
import com.welvitix.workspace.dialog.deepmd.DeePMDSample;
import com.welvitix.workspace.dialog.deepmd.DeePMDTrainingWorkbook;
import com.welvitix.workspace.dialog.deepmd.DeePMDTrainingWorkbook.Progress;

import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.dom4j.DocumentException;

/**
 * Scripting API for the DeePMD training workflow, meant to be used from interactive python
 * sessions.
 */
public class DeePMDAPI {

	/**
	 * Name of the workbook file inside the script working directory; get_workbook resolves it
	 * there, so every method that takes a workdir reads and writes this one file.
	 */
	public static final String WORKBOOK_NAME = "workflow.json";

	/**
	 * Selects which of the two sample lists a call works on; the methods test for these two values
	 * with if/else-if branches.
	 */
	public static enum DataSet {
		TRAINING, VALIDATION
	}

	/**
	 * Both features must be licensed, and PYTHON is checked first, so a license lacking both fails
	 * with the Python scripting message; failure is reported as an unchecked RuntimeException that
	 * aborts the calling step.
	 */
	public static void validate_license(License license) {
		if (!license.isFeatureLicensed(Feature.PYTHON)) {
			throw new RuntimeException("This is not a valid license for Python API scripting");
		}
		if (!license.isFeatureLicensed(Feature.DEEPMD_IF)) {
			throw new RuntimeException("DeePMD API requires its own DEEPMD_IF license feature");
		}
	}

	/**
	 * Get the workbook located in the given script working directory. It will return {@code null}
	 * if there is no workbook.
	 * 
	 * @param workdir
	 * @param createIfMissing if a new workbook should be created if one doesn't exist
	 * @return
	 * @throws IOException
	 */
	public static DeePMDTrainingWorkbook get_workbook(String workdir, Boolean createIfMissing) throws IOException {
		// The workbook path is always workdir plus WORKBOOK_NAME, so two calls with the same
		// workdir share the same state.
		File workbookFile = new File(workdir, WORKBOOK_NAME);
		DeePMDTrainingWorkbook workbook = null;
		if (workbookFile.exists()) {
			workbook = DeePMDTrainingWorkbook.load(workbookFile);
		} else if (createIfMissing) {
			// A new workbook is saved at once, so the file exists on disk for the next call and
			// later calls take the load branch instead of creating another.
			workbook = new DeePMDTrainingWorkbook(workbookFile, new File(workdir));
			workbook.save();
		}
		return workbook;
	}

	/**
	 * Overwrites the stored progress with whatever stage is given, without checking the current
	 * stage; a workbook is created first if none exists.
	 */
	public static void update_progress(Progress currentProgress, String workdir) throws IOException {
		DeePMDTrainingWorkbook workbook = get_workbook(workdir, true);
		workbook.setProgress(currentProgress);
		workbook.save();
	}

	/**
	 * The ASE ID is passed as a Number from the script and truncated by intValue, so 3.7 is stored
	 * as 3.
	 */
	public static void add_sample_to_workbook(String samplePath, DataSet dataSet, Number aseID, String workdir)
			throws IOException {
		DeePMDTrainingWorkbook workbook = get_workbook(workdir, true);
		if (dataSet == DataSet.TRAINING) {
			workbook.addTrainingSample(new DeePMDSample(new File(samplePath), aseID.intValue()));
		} else if (dataSet == DataSet.VALIDATION) {
			workbook.addValidationSample(new DeePMDSample(new File(samplePath), aseID.intValue()));
		}
		workbook.save();
	}

	/**
	 * Records a snapshot-based input setup without generating any samples; the maps are copied
	 * into a list because the workbook setter takes a list rather than the script's array.
	 */
	public static void save_snapshots_configuration(String[] snapshotMaps, Number trainingCount,
			Number validationCount, String workdir) throws IOException {
		DeePMDTrainingWorkbook workbook = get_workbook(workdir, true);
		ArrayList<String> mapList = new ArrayList<String>();
		for (String snapshotMap : snapshotMaps) {
			mapList.add(snapshotMap);
		}
		workbook.setSnaphotMaps(mapList);
		workbook.setInputGeneration(DeePMDTrainingWorkbook.InputGeneration.SNAPHOTS);
		// Training share as a rounded percentage, for example 8 training and 2 validation give 8 /
		// 10 * 100 = 80, and 2 and 1 give 66.67, stored as 67; if both counts are zero the
		// division yields NaN and Math.round turns it into 0.
		int split = (int) Math
				.round(trainingCount.doubleValue() / (trainingCount.doubleValue() + validationCount.doubleValue()) * 100);
		workbook.setTrainingValidationSplit(split);

		workbook.save();
	}

	/**
	 * Same as save_snapshots_configuration but for random perturbation input, storing the source
	 * sample path relative to the workbook.
	 */
	public static void save_perturbation_configuration(String sourceSamplePath, Number trainingCount,
			Number validationCount, String workdir) throws IOException {
		DeePMDTrainingWorkbook workbook = get_workbook(workdir, true);
		workbook.setInitialSample(workbook.getRelativePath(new File(sourceSamplePath)));
		workbook.setInputGeneration(DeePMDTrainingWorkbook.InputGeneration.RANDOM_PERTURBATION);
		int split = (int) Math
				.round(trainingCount.doubleValue() / (trainingCount.doubleValue() + validationCount.doubleValue()) * 100);
		workbook.setTrainingValidationSplit(split);

		workbook.save();
	}

	/**
	 * Produces simplest possible extXYZ.
	 * 
	 * @param csfSamplePath
	 * @return extXYZ
	 * @throws IOException
	 */
	public static String csf_to_extxyz(String csfSamplePath) throws IOException {
		// Loads the CSF sample and hands it to XYZWriter; the returned text is not written to
		// disk.
		ChemicalSample cs = MoleculeIO.createChemicalSample(csfSamplePath);
		XYZWriter xyzWriter = new XYZWriter();
		return xyzWriter.write(cs);
	}

	/**
	 * Write a copy of the source sample in which each atom is randomly displaced by at most the
	 * given maximum perturbation, keeping single atoms or groups of atoms inside the cell.
	 * 
	 * 
	 * @param sourceSamplePath
	 * @param maxPerturbation  maximum distance to move an atom
	 * @param targetSamplePath
	 * @throws IOException
	 */
	public static void create_random_perturbations_sample(String sourceSamplePath, double maxPerturbation,
			String targetSamplePath) throws IOException {
		// The sample is read from the source path, so repeated calls with the same source start
		// from the same unperturbed coordinates.
		ChemicalSample sample = MoleculeIO.createChemicalSample(sourceSamplePath);
		MDBox box = MDBoxTools.getMDBox(sample);
		if (box == null) {
			throw new IOException("No cell in the sample");
		}

		// The algorithm below works for samples with non-zero origin, but all structures are
		// placed at the origin. Therefore, shifting now to origin if not already there.
		if (!MDBoxTools.isAtZero(box, 1e-05)) {
			// The wrapping below treats fractional coordinates in [0, 1) as inside the cell, which
			// holds only when the box starts at the origin; this is why the shift comes first.
			MDBoxTools.shiftTo(sample, new double[3]);
		}

		Atoms atomTable = sample.getAtomsTable();
		// A sample without bonds is treated as free atoms, each displaced and wrapped on its own;
		// a bonded sample is handled by groups so that molecules stay whole.
		if (sample.getBondsTable().size() == 0) {
			for (int i = 0; i < atomTable.size(); i++) {
				double[] displacement = generate_random_displacement(maxPerturbation);
				double[] xyz = atomTable.getAtomXYZ(i);
				xyz[0] += displacement[0];
				xyz[1] += displacement[1];
				xyz[2] += displacement[2];
				// Fractional coordinates are computed on a copy so xyz keeps the Cartesian value
				// if no wrapping is needed.
				double[] lattCoords = xyz.clone();
				box.toLattice(lattCoords);
				boolean flipped = false;
				for (int j = 0; j < 3; j++) {
					// An atom is outside the cell when any fractional coordinate has a floor other
					// than zero, that is, lies outside [0, 1).
					flipped |= Math.floor(lattCoords[j]) != 0;
				}
				if (flipped) {
					// flip into this cell, when applicable
					for (int j = 0; j < 3; j++) {
						// Subtracting the floor wraps into [0, 1): 1.03 becomes 0.03 and -0.02
						// becomes 0.98.
						lattCoords[j] -= Math.floor(lattCoords[j]);
					}
					// The wrapped fractional values replace xyz and are turned back into Cartesian
					// coordinates, while lattCoords keeps the fractional values stored on the next
					// lines.
					System.arraycopy(lattCoords, 0, xyz, 0, 3);
					box.toCartesian(xyz);
				}
				atomTable.setAtomXYZ(i, xyz);
				// Both the Cartesian and the fractional coordinates are stored so the two stay
				// consistent in the written sample.
				atomTable.setFractionalXYZ(atomTable.getPartRef(i), lattCoords);
			}
		} else {

			// check the grouping of the sample
			Groupper groupper = new Groupper(sample);
			// Any grouping problem aborts the whole sample with an IOException carrying the sample
			// name and the first logged message only.
			List<String> log = groupper.checkGrouping();
			if (log.size() > 0) {
				throw new IOException(String.format("%s: %s", sample.getCSFName(), log.get(0)));
			}

			Groups groupTable = sample.getGroups();
			// this search shouldn't fail, might throw
			Map<PartRef, Map<PartRef, PartRef[]>> grouping = Groupper.getGroupedAtoms(sample);
			// The grouping maps each outer group to its member groups, and each member group to
			// the atoms it holds.
			for (PartRef sgRef : grouping.keySet()) {
				Map<PartRef, PartRef[]> sgMembers = grouping.get(sgRef);
				for (PartRef sgMember : sgMembers.keySet()) {
					PartRef[] atomRefs = sgMembers.get(sgMember);
					for (PartRef atomRef : atomRefs) {
						// Within a group each atom still gets its own independent displacement;
						// only the wrapping below is done per group.
						double[] xyz = atomTable.getAtomXYZ(atomRef);
						double[] displacement = generate_random_displacement(maxPerturbation);
						xyz[0] += displacement[0];
						xyz[1] += displacement[1];
						xyz[2] += displacement[2];
						double[] lattCoords = xyz.clone();
						box.toLattice(lattCoords);
						atomTable.setAtomXYZ(atomRef, xyz);
						atomTable.setFractionalXYZ(atomRef, lattCoords);
					}
					// The center of mass is read after the displaced coordinates have been stored,
					// and it alone decides whether the whole group is moved back into the cell.
					double[] center = groupTable.getCenterOfMass(sgMember);
					double[] lattice = center.clone();
					box.toLattice(lattice);
					// check if the group is still in this cell
					boolean flipped = false;
					for (int j = 0; j < 3; j++) {
						flipped |= Math.floor(lattice[j]) != 0;
					}
					// Wrapping uses the group center rather than single atoms, so a group near a
					// cell face may keep atoms outside the cell while staying intact.
					if (flipped) {
						// flip into this cell, when applicable
						for (int j = 0; j < 3; j++) {
							lattice[j] -= Math.floor(lattice[j]);
						}
						double[] newCenter = lattice.clone();
						box.toCartesian(newCenter);
						// we have a new center, shift the group
						double[] shift = new double[3];
						shift[0] = newCenter[0] - center[0];
						shift[1] = newCenter[1] - center[1];
						shift[2] = newCenter[2] - center[2];
						// apply this shift to the group
						for (PartRef atomRef : atomRefs) {
							double[] xyz = atomTable.getAtomXYZ(atomRef);
							xyz[0] += shift[0];
							xyz[1] += shift[1];
							xyz[2] += shift[2];
							double[] lattCoords = xyz.clone();
							box.toLattice(lattCoords);
							atomTable.setAtomXYZ(atomRef, xyz);
							atomTable.setFractionalXYZ(atomRef, lattCoords);
						}
					}
				}
			}
		}

		// The perturbed sample is written to the target path; the source file is left unchanged.
		MoleculeIO.write(sample, targetSamplePath);
	}

	/**
	 * Picks one random frame from a trajectory file and writes it as a sample; the reader is
	 * chosen from the file name, and names matching neither MAP nor SIM are rejected.
	 */
	public static void extract_random_frame(String mapPath, String extractedSamplePath) throws IOException {
		IMap map;
		if (CACheFileType.MAP.matches(mapPath)) {
			map = new WELVITIXMap(new File(mapPath));
		} else if (CACheFileType.SIM.matches(mapPath)) {
			map = new SIMMap(new File(mapPath));
		} else
			throw new IOException(String.format("Trajectory format not accepted: %s", mapPath));

		// The try-with-resources closes the trajectory reader even when writing the frame fails.
		try (IMap resourceMap = map) {
			// When an initial configuration is present it sits at frame 0 and is skipped; for
			// example 11 frames with an initial configuration give frames 1 to 10, each equally
			// likely.
			int base = map.isInitialConfigPresent() ? 1 : 0;
			int length = map.isInitialConfigPresent() ? map.getNumberOfFrames() - 1 : map.getNumberOfFrames();
			int frame = base + (int) Math.floor(Math.random() * length);
			resourceMap.setChemicalSampleToMapFrame(resourceMap.getFrame(frame));
			ChemicalSample sample = resourceMap.getChemicalSample();
			if (!MDBoxTools.isAtZero(sample.getMDBox(), 1e-05)) {
				// The shift to the origin is applied to the result of copyAll rather than to the
				// sample held by the map, keeping the same origin rule as the perturbation
				// samples.
				sample = sample.copyAll();
				MDBoxTools.shiftTo(sample, new double[3]);
			}
			MoleculeIO.write(sample, extractedSamplePath);
		}
	}

	/**
	 * Rejection sampling: random points in the cube [-1, 1) cubed are drawn until one falls inside
	 * the unit ball, which happens about 52 percent of the time, so the accepted point is uniform
	 * over the ball.
	 */
	private static double[] generate_random_displacement(double maxPerturbation) {
		boolean accepted = false;
		double dx = 0.0;
		double dy = 0.0;
		double dz = 0.0;
		while (!accepted) {
			dx = Math.random() * 2.0 - 1.0;
			dy = Math.random() * 2.0 - 1.0;
			dz = Math.random() * 2.0 - 1.0;
			double lengthSquared = dx * dx + dy * dy + dz * dz;
			if (lengthSquared <= 1.0)
				accepted = true;
		}
		// scale the randomly generated point in the unit ball so that its length is at most
		// maxPerturbation
		dx *= maxPerturbation;
		dy *= maxPerturbation;
		dz *= maxPerturbation;
		// The scaled vector has length at most the absolute value of maxPerturbation; for example
		// with 0.1 an accepted point (0.6, 0.0, 0.8) becomes (0.06, 0.0, 0.08).
		return new double[] { dx, dy, dz };
	}

	/**
	 * Generate samples required for the generation of a training dataset, with random
	 * perturbations of atoms. The algorithm picks a random maximum perturbation from the
	 * maxPerturbation array and then moves each atom or group of atoms by a random vector, within a
	 * spere defined by the maximum perturbation.
	 * 
	 * @param license
	 * @param workdir
	 * @param trainingCount
	 * @param validationCount
	 * @param sourceSamplePath
	 * @param maxPerturbation  a list of max perturbation data points to be be applied randomly to
	 *                         each generated sample
	 * @return
	 * @throws IOException
	 */
	public static DeePMDAPI.GeneratedSamples generate_perturbated_samples(License license, String workdir,
			int trainingCount, int validationCount, String sourceSamplePath, Number[] maxPerturbation)
			throws IOException {

		// The license is checked before the workbook is touched, so an unlicensed call changes
		// nothing on disk.
		validate_license(license);

		GeneratedSamples samples = null;

		DeePMDTrainingWorkbook workbook = get_workbook(workdir, true);
		// Any progress beyond INITIAL means generation already ran, so the samples recorded in the
		// workbook are returned and nothing new is generated.
		if (workbook.getProgress() != Progress.INITIAL) {
			System.out.println(String.format(
					"Detected an existing workbook with progress status %s, returning existing samples.",
					workbook.getProgress()));
			samples = get_existing_samples(workdir, workbook);
		} else {

			// The source sample is loaded once here; each generated sample then reloads it from
			// getPath(), so every perturbation starts from the original coordinates.
			ChemicalSample sourceSample = MoleculeIO.createChemicalSample(sourceSamplePath);

			String[] trainingSamples = new String[trainingCount];
			int trainingExistingCount = 0;
			int trainingGeneratedCount = 0;
			// Files are numbered from 1, as training_1.csf and so on; existing files are counted
			// and kept, which lets an interrupted run resume and fill in only the missing ones.
			for (int i = 1; i <= trainingCount; i++) {
				File trainingSample = new File(workdir, "training_" + i + ".csf");
				if (trainingSample.exists())
					trainingExistingCount++;
				else {
					// A maximum perturbation is picked at random per sample, so the array must
					// hold at least one value; for example with values 0.05 and 0.1 each sample
					// uses one of the two with equal chance.
					int randomPerturbIndex = (int) Math.floor(Math.random() * maxPerturbation.length);
					create_random_perturbations_sample(sourceSample.getPath(),
							maxPerturbation[randomPerturbIndex].doubleValue(), trainingSample.getAbsolutePath());
					// Only newly generated files are registered in the workbook; existing files
					// are counted but not added again.
					workbook.addTrainingSample(new DeePMDSample(trainingSample, null));
					trainingGeneratedCount++;
				}
				// The result array holds absolute paths for all requested samples, whether they
				// already existed or were just generated.
				trainingSamples[i - 1] = trainingSample.getAbsolutePath();
			}

			String[] validationSamples = new String[validationCount];
			int validationExistingCount = 0;
			int validationGeneratedCount = 0;
			// The validation set follows the same numbering and resume rules as the training loop,
			// using validation_ names.
			for (int i = 1; i <= validationCount; i++) {
				File validationSample = new File(workdir, "validation_" + i + ".csf");
				if (validationSample.exists())
					validationExistingCount++;
				else {
					int randomPerturbIndex = (int) Math.floor(Math.random() * maxPerturbation.length);
					create_random_perturbations_sample(sourceSample.getPath(),
							maxPerturbation[randomPerturbIndex].doubleValue(), validationSample.getAbsolutePath());
					workbook.addValidationSample(new DeePMDSample(validationSample, null));
					validationGeneratedCount++;
				}
				validationSamples[i - 1] = validationSample.getAbsolutePath();
			}

			workbook.setInitialSample(workbook.getRelativePath(new File(sourceSamplePath)));
			workbook.setInputGeneration(DeePMDTrainingWorkbook.InputGeneration.RANDOM_PERTURBATION);
			// Integer counts are cast to double before dividing so the split is not truncated to
			// 0; for example 90 and 10 give 90.
			int split = (int) Math.round((double) trainingCount / (trainingCount + validationCount) * 100);
			workbook.setTrainingValidationSplit(split);
			// Advancing to CONFIG_GENERATED makes later calls return the existing samples and
			// allows the QE SCF stage to start.
			workbook.setProgress(
					DeePMDTrainingWorkbook.Progress.CONFIG_GENERATED);
			workbook.save();
			samples = new GeneratedSamples(trainingSamples, trainingExistingCount, trainingGeneratedCount,
					validationSamples, validationExistingCount, validationGeneratedCount);
		}

		return samples;
	}

	public static DeePMDAPI.GeneratedSamples generate_snapshot_samples(License license, String workdir,
			int trainingCount, int validationCount, String[] snapshotMaps) throws IOException {

		validate_license(license);

		GeneratedSamples samples = null;

		DeePMDTrainingWorkbook workbook = get_workbook(workdir, true);
		// As in generate_perturbated_samples, any progress beyond INITIAL returns the samples
		// recorded in the workbook.
		if (workbook.getProgress() != Progress.INITIAL) {
			System.out.println(String.format(
					"Detected an existing workbook with progress status %s, returning existing samples.",
					workbook.getProgress()));
			samples = get_existing_samples(workdir, workbook);
		} else {

			String[] trainingSamples = new String[trainingCount];
			int trainingExistingCount = 0;
			int trainingGeneratedCount = 0;
			for (int i = 1; i <= trainingCount; i++) {
				File trainingSample = new File(workdir, "training_" + i + ".csf");
				if (trainingSample.exists())
					trainingExistingCount++;
				else {
					// Each sample comes from a randomly chosen trajectory file, so snapshotMaps
					// must not be empty; the frame within that file is also random.
					int randomMapIndex = (int) Math.floor(Math.random() * snapshotMaps.length);
					// Generated files are not registered in the workbook here, unlike the
					// perturbation path.
					extract_random_frame(snapshotMaps[randomMapIndex], trainingSample.getAbsolutePath());
					trainingGeneratedCount++;
				}
				trainingSamples[i - 1] = trainingSample.getAbsolutePath();
			}

			String[] validationSamples = new String[validationCount];
			int validationExistingCount = 0;
			int validationGeneratedCount = 0;
			for (int i = 1; i <= validationCount; i++) {
				File validationSample = new File(workdir, "validation_" + i + ".csf");
				if (validationSample.exists())
					validationExistingCount++;
				else {
					int randomMapIndex = (int) Math.floor(Math.random() * snapshotMaps.length);
					extract_random_frame(snapshotMaps[randomMapIndex], validationSample.getAbsolutePath());
					validationGeneratedCount++;
				}
				validationSamples[i - 1] = validationSample.getAbsolutePath();
			}

			ArrayList<String> mapList = new ArrayList<String>();
			for (String snapshotMap : snapshotMaps) {
				mapList.add(snapshotMap);
			}
			workbook.setSnaphotMaps(mapList);
			workbook.setInputGeneration(DeePMDTrainingWorkbook.InputGeneration.SNAPHOTS);
			int split = (int) Math.round((double) trainingCount / (trainingCount + validationCount) * 100);
			workbook.setTrainingValidationSplit(split);
			// Progress stays INITIAL after this save, so a repeated call enters this branch again
			// and regenerates only files that are missing.
			workbook.save();
			samples = new GeneratedSamples(trainingSamples, trainingExistingCount, trainingGeneratedCount,
					validationSamples, validationExistingCount, validationGeneratedCount);
		}

		return samples;
	}

	/**
	 * Take existing samples from the workbook instead of generating them.
	 * 
	 * @param workdir
	 * @param workbook
	 * @return
	 */
	public static GeneratedSamples get_existing_samples(String workdir, DeePMDTrainingWorkbook workbook) {

		// Paths come from the workbook's sample locations, so every entry counts as existing and
		// the generated counts are 0.
		ArrayList<String> trainingSamples = new ArrayList<String>();
		Iterator<DeePMDSample> trainingIter = workbook.getTrainingSamples(false);
		while (trainingIter.hasNext()) {
			File trainingSampleFile = trainingIter.next().getLocation();
			trainingSamples.add(trainingSampleFile.getAbsolutePath());
		}

		ArrayList<String> validationSamples = new ArrayList<String>();
		Iterator<DeePMDSample> validationIter = workbook.getValidationSamples(false);
		while (validationIter.hasNext()) {
			File validationSampleFile = validationIter.next().getLocation();
			validationSamples.add(validationSampleFile.getAbsolutePath());
		}

		return new GeneratedSamples(trainingSamples.toArray(new String[trainingSamples.size()]), trainingSamples.size(),
				0, validationSamples.toArray(new String[validationSamples.size()]), validationSamples.size(), 0);
	}

	/**
	 * Take samples from the working directory instead of generating them. This method is mostly
	 * used for repeated notebook runs, where previously generated input sets are fed to the
	 * DeePMD plugin.
	 * 
	 * @param workdir
	 * @return
	 */
	public static DeePMDAPI.GeneratedSamples scan_existing_samples(String workdir) {
		// Only plain files whose names match the CSF file type are considered; directories are
		// skipped.
		FileFilter sampleFilter = new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				return pathname.isFile() && CACheFileType.CSF.matches(pathname.getName());
			}
		};
		File[] candidates = new File(workdir).listFiles(sampleFilter);

		// let's organize them numerically
		Comparator<String> nameComparator = new Comparator<String>() {
			@Override
			public int compare(String o1, String o2) {
				// The number is the text between the last underscore and the last dot; the pattern
				// filters below guarantee that every name sorted has this form.
				int number1 = Integer.parseInt(o1.substring(o1.lastIndexOf('_') + 1, o1.lastIndexOf('.')));
				int number2 = Integer.parseInt(o2.substring(o2.lastIndexOf('_') + 1, o2.lastIndexOf('.')));
				return number1 - number2;
			}
		};

		ArrayList<String> trainingSamples = new ArrayList<String>();
		Pattern trainingPattern = Pattern.compile("training_\\d+\\.csf");
		// The same file list is scanned twice, once per pattern, so a CSF file matching neither
		// name pattern is ignored.
		for (File candidate : candidates) {
			if (trainingPattern.matcher(candidate.getName()).matches())
				trainingSamples.add(candidate.getAbsolutePath());
		}
		Collections.sort(trainingSamples, nameComparator);
		ArrayList<String> validationSamples = new ArrayList<String>();
		Pattern validationPattern = Pattern.compile("validation_\\d+\\.csf");
		for (File candidate : candidates) {
			if (validationPattern.matcher(candidate.getName()).matches())
				validationSamples.add(candidate.getAbsolutePath());
		}
		Collections.sort(validationSamples, nameComparator);
		return new GeneratedSamples(trainingSamples.toArray(new String[trainingSamples.size()]),
				trainingSamples.size(), 0, validationSamples.toArray(new String[validationSamples.size()]),
				validationSamples.size(), 0);
	}

	/**
	 * Result of the sample methods, with public snake_case fields so a Python session can read
	 * them directly; the constructor is private, so instances come only from this class.
	 */
	public static class GeneratedSamples {
		/**
		 * Counts of samples that were already on disk; the sample methods that only read existing
		 * samples report all of them here.
		 */
		public int training_existing_count;
		public int training_generated_count;
		public int validation_existing_count;
		public int validation_generated_count;
		/**
		 * Absolute sample paths in numbering order, covering both existing and generated samples.
		 */
		public String[] training_samples;
		public String[] validation_samples;

		private GeneratedSamples(String[] trainingSamples, int trainingExistingCount, int trainingGeneratedCount,
				String[] validationSamples, int validationExistingCount, int validationGeneratedCount) {
			training_samples = trainingSamples;
			training_existing_count = trainingExistingCount;
			training_generated_count = trainingGeneratedCount;
			validation_samples = validationSamples;
			validation_existing_count = validationExistingCount;
			validation_generated_count = validationGeneratedCount;
		}
	}

	/**
	 * tprnfor and tstress make the SCF run report forces and stress next to the energy; disk
	 * output is switched off.
	 */
	public static void adapt_scf_settings(QESettings calcTypeSettings) {
		calcTypeSettings.setTprnfor(true);
		calcTypeSettings.setTstress(true);
		calcTypeSettings.setDiskIO(DiskIO.NONE);
	}

	public static void create_qe_scf_experiments(License license, String workdir,
			CustomizeExperiment customization, String potentialsDir)
			throws IOException, DocumentException, ClassNotFoundException {

		validate_license(license);

		DeePMDTrainingWorkbook workbook = get_workbook(workdir, true);
		// Experiments are created only once the workbook reports CONFIG_GENERATED as available;
		// otherwise the call just prints the current stage.
		if (!workbook.getProgress().isAvailable(Progress.CONFIG_GENERATED)) {
			System.out.println(String.format("Workbook status not suitable for QE SCF: %s", workbook.getProgress()));
		} else {

			// Experiments are purged before the managed procedures are loaded, so the index read
			// next reflects the purge.
			CalculationsAPI.purgeExperiments(workdir, false);

			ManagedProcedures managedProcedures = new ManagedProcedures(new File(workdir));
			// Existing experiments are keyed by chemical sample name, which the helper compares
			// with each sample file name; if two experiments share a name, the last one read wins.
			Map<String, CACheProcedure> existingExperiments = new HashMap<String, CACheProcedure>();
			for (ManagedProcedure manProc : managedProcedures.getManagedProceduresSnapshot()) {
				existingExperiments.put(manProc.getProcedure().getChemicalSampleName(), manProc.getProcedure());
			}

			int createdCount = 0;
			// Training and validation share the same index of existing experiments, and the total
			// decides whether progress advances.
			createdCount += create_qe_scf_experiment(workdir, customization, potentialsDir,
					workbook.getTrainingSamples(true), existingExperiments, managedProcedures, workbook,
					DataSet.TRAINING);
			createdCount += create_qe_scf_experiment(workdir, customization, potentialsDir,
					workbook.getValidationSamples(true), existingExperiments, managedProcedures, workbook,
					DataSet.VALIDATION);
			System.out.println(String.format("Created %d QE SCF experiments.", createdCount));
			// Progress moves on only when at least one experiment was created, so a rerun where
			// everything already exists leaves the stage unchanged.
			if (createdCount > 0) {
				workbook.setProgress(Progress.CONFIG_EXPERIMENTS_CREATED);
				workbook.save();
			}
		}
	}

	/**
	 * Walks one sample list and, for each sample, either creates a new SCF experiment, recreates a
	 * finished one whose output file is missing, or only reports the existing experiment; it
	 * returns how many were created.
	 */
	private static int create_qe_scf_experiment(String workdir, CreateQuantumESPRESSOExperimentAPI.CustomizeExperiment customization,
			String potentialsDir, Iterator<DeePMDSample> samplesIter, Map<String, CACheProcedure> existingExperiments,
			ManagedProcedures managedProcedures, DeePMDTrainingWorkbook workbook, DataSet dataSet)
			throws IOException, DocumentException, ClassNotFoundException {

		int createdCount = 0;
		String procID = QECalcType.SCF.getProcID();
		
		while (samplesIter.hasNext()) {
			File sample = samplesIter.next().getLocation();
			// The expected SCF output is the sample's associated file with the QE SCF output
			// suffix; its absence on a done experiment triggers re-creation below.
			File scfOutFile = Util.getAssociatedFile(sample, CACheFileType.QE_SCF_OUT.getDotSuffix());
			CACheProcedure existingExperiment = existingExperiments.get(sample.getName());
			// No experiment for this sample name yet, so a new one is created from the sample's
			// absolute path.
			if (existingExperiment == null) {
				CreateQuantumESPRESSOExperimentAPI.createExperiment(workdir, procID, customization, potentialsDir,
						sample.getAbsolutePath());
				System.out.println(String.format("Created a %s experiment for %s", dataSet.name().toLowerCase(),
						sample.getName()));
				createdCount++;
			} else if (existingExperiment.getState().isDone() && !scfOutFile.exists()) {
				// The experiment is there, but missing the crucial output file. Such experiment
				// is deleted, then re-created.
				System.out.println(String.format("Detected a %s experiment for %s "
						+ "but without its *.scf.out result, assuming manual intervention, "
						+ "re-creating the experiment",
						existingExperiment.getState(), sample.getName()));
				// The stale experiment is removed from the index before the replacement is
				// created, so the sample does not end up with two entries.
				managedProcedures.remove(existingExperiment);
				CreateQuantumESPRESSOExperimentAPI.createExperiment(workdir, procID, customization, potentialsDir,
						sample.getAbsolutePath());
				createdCount++;
			} else if (existingExperiment.getState() == ProcedureState.CREATED) {
				// A missing work directory is reported, but nothing is changed.
				System.out.println(String.format("Detected an existing experiment for %s", sample.getName()));
				// A CREATED experiment is left alone; a missing work directory is only reported,
				// with no repair.
				if (!existingExperiment.getWorkDir().exists())
					System.out.println(String.format("But its work directory %s does NOT exist! It is NOT going to work.",
							existingExperiment.getWorkDir()));
			} else if (existingExperiment.getState() == ProcedureState.FINISHED) {
				System.out.println(String.format("Detected a FINISHED experiment for %s", sample.getName()));
			} else {
				System.out.println(String.format("Detected an existing experiment with unexpected state %s for %s",
						existingExperiment.getState(), sample.getName()));
			}
		}
		return createdCount;
	}

	/**
	 * Submission starts once CONFIG_EXPERIMENTS_CREATED is available; the actual run is left to
	 * CalculationsAPI for the whole workdir.
	 */
	public static void submit_qe_scf_locally(License license, String workdir) throws IOException {

		DeePMDTrainingWorkbook workbook = get_workbook(workdir, true);
		if (!workbook.getProgress().isAvailable(Progress.CONFIG_EXPERIMENTS_CREATED)) {
			System.out.println(
					String.format("Workbook status not suitable for QE SCF calculations: %s", workbook.getProgress()));
		} else {
			CalculationsAPI.submitLocally(license, workdir);
		}

	}

	/**
	 * Same stage rule as the local variant; the submission goes through the given SSH session.
	 */
	public static void submit_qe_scf_remotely(License license, SSHConnection session, String workdir)
			throws IOException {

		DeePMDTrainingWorkbook workbook = get_workbook(workdir, true);
		if (!workbook.getProgress().isAvailable(Progress.CONFIG_EXPERIMENTS_CREATED)) {
			System.out.println(
					String.format("Workbook status not suitable for QE SCF calculations: %s", workbook.getProgress()));
		} else {
			CalculationsAPI.submitRemotely(license, session, workdir, true);
		}

	}

	/**
	 * Scan each experiment in the managed procedures index and delete those that are not finished.
	 * 
	 * @param license unused
	 * @param workdir the directory in which experiments are managed
	 * @return true if deleted any, false if retained all.
	 */
	public static boolean cleanup_qe_scf_experiments(License license, String workdir) {
		ManagedProcedures managedProcedures = new ManagedProcedures(new File(workdir));
		boolean modified = false;
		boolean anything = false;
		// The loop runs over a snapshot of the index, so removing procedures inside it does not
		// disturb the iteration.
		for (ManagedProcedure manProc : managedProcedures.getManagedProceduresSnapshot()) {
			anything = true;
			CACheProcedure proc = manProc.getProcedure();
			ProcedureState state = proc.getState();
			// Only FINISHED experiments are kept; every other state is removed together with its
			// work directory.
			if (state == ProcedureState.FINISHED) {
				System.out.println(String.format("Keeping %s experiment for %s", state, proc.getMainInputFileName()));
				continue;
			}
			System.out.println(String.format("Removing %s experiment for %s", state, proc.getMainInputFileName()));
			if (proc.getWorkDir().exists()) {
				System.out.println(String.format("and its work directory %s", proc.getWorkDir().getName()));
				Procedures.deleteDirectory(proc.getWorkDir());
			}
			managedProcedures.remove(proc);
			modified = true;
		}
		// anything stays false only when the index holds no experiments at all.
		if (!anything) {
			System.out.println("There were no experiments to review");
		}
		// The index is written back only when something was removed, so a run that keeps
		// everything leaves the index file untouched.
		if (modified)
			managedProcedures.serializeProcedures();
		return modified;
	}

	/**
	 * Returns the workbook's training or validation directory as an absolute path; a new workbook
	 * is created if none exists.
	 */
	public static String get_conversion_folder(String workdir, DataSet dataSet) throws IOException {
		String convFolder = null;
		DeePMDTrainingWorkbook workbook = get_workbook(workdir, true);
		if (dataSet == DataSet.TRAINING) {
			convFolder = workbook.getTrainingDirectory().getAbsolutePath();
		} else if (dataSet == DataSet.VALIDATION) {
			convFolder = workbook.getValidationDirectory().getAbsolutePath();
		}
		return convFolder;
	}

	public static Integer collect_conversion_data(License license, String workdir, DataSet dataSet)
			throws IOException {

		validate_license(license);

		Integer sampleCount = 0;
		DeePMDTrainingWorkbook workbook = get_workbook(workdir, true);
		// This step requires exactly CONFIG_DATA_CALCULATED, not just that it is available, so it
		// does not run once progress has moved further.
		if (workbook.getProgress() != Progress.CONFIG_DATA_CALCULATED) {
			System.out.println(
					String.format("Workbook status not suitable for QE SCF data conversion: %s", workbook.getProgress()));
		} else {
			// The readiness check consumes its iterator, so a fresh iterator is requested for the
			// copy; if any output is missing nothing is copied and 0 is returned.
			if (dataSet == DataSet.TRAINING && conversionDataReady(workbook.getTrainingSamples(false), workbook)) {
				sampleCount = collect_conversion_data(workbook.getTrainingSamples(false), workbook,
						workbook.getTrainingDirectory());
			} else if (dataSet == DataSet.VALIDATION && conversionDataReady(workbook.getValidationSamples(false), workbook)) {
				sampleCount = collect_conversion_data(workbook.getValidationSamples(false), workbook,
						workbook.getValidationDirectory());
			}
		}
		return sampleCount;
	}

	/**
	 * Every sample is checked without stopping at the first gap, so all missing SCF outputs are
	 * printed in one pass; the result is true only if every one exists, and true for an empty
	 * list.
	 */
	private static boolean conversionDataReady(Iterator<DeePMDSample> sampleIterator, DeePMDTrainingWorkbook workbook) {
		boolean ready = true;
		while (sampleIterator.hasNext()) {
			File convertedSample = sampleIterator.next().getLocation();
			File scfOut = Util.getAssociatedFile(convertedSample, CACheFileType.QE_SCF_OUT.getDotSuffix());
			ready &= scfOut.exists();
			if (!scfOut.exists()) {
				System.out.println(String.format("Required output file does NOT exist: %s", scfOut));
			}
		}
		return ready;
	}

	/**
	 * Copies each sample's SCF output into the conversion directory under sequential names in
	 * iteration order, and returns the number copied.
	 */
	private static Integer collect_conversion_data(Iterator<DeePMDSample> sampleIterator,
			DeePMDTrainingWorkbook workbook, File conversionDir) throws IOException {
		int sampleCount = 0;
		while (sampleIterator.hasNext()) {
			File convertedSample = sampleIterator.next().getLocation();
			File scfOut = Util.getAssociatedFile(convertedSample, CACheFileType.QE_SCF_OUT.getDotSuffix());
			// The counter is pre-incremented, so names start at configuration_1.scf.out; for three
			// samples they are configuration_1, _2 and _3.
			File conversionScfOut = new File(conversionDir,
					String.format("configuration_%d.scf.out", ++sampleCount));
			// copyFile replaces an existing file of the same name, so rerunning overwrites earlier
			// copies instead of adding more.
			FileUtils.copyFile(scfOut, conversionScfOut);
		}
		System.out.println(String.format("%d output files copied to %s", sampleCount, conversionDir));
		return sampleCount;
	}

	/**
	 * Just for keeping track of provided atom types, make it available for each notebook cell.
	 * 
	 * @param workdir
	 * @param atomTypes
	 * @throws IOException
	 */
	public static void remember_atoms(String workdir, String[] atomTypes) throws IOException {
		// The atom types are stored in the workbook so a later call in a separate session can read
		// them back through remind_atoms.
		DeePMDTrainingWorkbook workbook = get_workbook(workdir, true);
		workbook.setAtomTypes(atomTypes);
		workbook.save();
	}

	/**
	 * Just for keeping track of provided atom types, make it available for each notebook cell.
	 * 
	 * @param workdir
	 * @throws IOException
	 */
	public static String[] remind_atoms(String workdir) throws IOException {
		// Returns whatever atom types the workbook holds, which may be none if remember_atoms was
		// never called.
		DeePMDTrainingWorkbook workbook = get_workbook(workdir, true);
		return workbook.getAtomTypes();
	}

	/**
	 * Prepare a DeePMD training tasks.
	 * 
	 * @param trainingConfiguration This should be a JSON representation of all DeePMD keyword
	 *                              parameters.
	 * @throws IOException
	 * @throws DocumentException
	 */
	public static boolean create_training_task(License license, Number threadCount, String workdir,
			String trainingConfiguration, String[] atomTypes) throws IOException, DocumentException {

		validate_license(license);

		boolean taskCreated = false;
		DeePMDTrainingWorkbook workbook = get_workbook(workdir, true);
		// A training task is built only once TRAINING_DATA_READY is available; the converted set
		// directories must already exist in the workbook's training and validation folders.
		if (!workbook.getProgress().isAvailable(Progress.TRAINING_DATA_READY)) {
			System.out.println(String.format("Workbook status not suitable for the creation of a training task: %s",
					workbook.getProgress()));
		} else {
			// A new experiment directory receives the copied data, the training configuration and
			// the procedure files.
			File machineLearningDir = workbook.createExperimentDirectory();

			File trainingSrcDir = workbook.getTrainingDirectory();
			File validationSrcDir = workbook.getValidationDirectory();
			// type.raw is taken from the training folder and copied into both the training and the
			// validation destination, so both sets use the same type list.
			File typeRaw = new File(trainingSrcDir, "type.raw");

			ArrayList<String> trainingDirNames = getSetDirNames(trainingSrcDir, machineLearningDir, "training");
			copySetDirs(trainingSrcDir, trainingDirNames, machineLearningDir, "training", typeRaw);

			ArrayList<String> validationDirNames = getSetDirNames(validationSrcDir, machineLearningDir, "validation");
			copySetDirs(validationSrcDir, validationDirNames, machineLearningDir, "validation", typeRaw);

			DeePMDTrainingConfig trainingInput = DeePMDTrainingConfig.create(trainingConfiguration);
			// The data paths are fixed absolute paths with the same training and validation
			// subfolder names that getSetDirNames creates, not the local experiment directory.
			trainingInput.setTrainingData(String.format("%s/%s", "/WELVITIX", "training"));
			trainingInput.setValidationData(String.format("%s/%s", "/WELVITIX", "validation"));
			// A null atomTypes leaves the type map as given in the configuration text.
			if (atomTypes != null )
				trainingInput.setTypeMap(Arrays.asList(atomTypes));
			trainingInput.save(machineLearningDir);

			String procID = KnownProcedures.DeePMD.MODEL_TRAINING.getProcedureID();
			// access model training code
			ProcedureFilter procFilter = new ProcedureFilter(null, null, true, new KnownEngines[] { KnownEngines.DEEPMD });
			// The library copy is filtered to DeePMD engine procedures before the model training
			// procedure ID is looked up; a missing procedure aborts with an IOException.
			ProcedureLibrary procLibrary = ProcedureLibrary.getCopy(0, true, procFilter);
			IndexElement requestedProcedure = procLibrary.getIndexElement(procID);
			if (requestedProcedure == null) {
				throw new IOException(String.format("Failed to locate the requested procedure: %s", procID));
			}

			// The retrieval root is the process's current working directory, so procedure and
			// parameter lookups depend on where the program was started.
			File welvitixFolder = new File(".");
			// copy model training procedure, including any referenced parameter files
			Procedures.retrieveProcedure(requestedProcedure.getId(), requestedProcedure.getBasePath(), welvitixFolder,
					machineLearningDir);
			// The first XML file found in the experiment directory is taken as the retrieved
			// procedure and parsed to find the parameter files its steps reference.
			File procedureFile = Procedures.findFile(machineLearningDir, "xml");
			ProcedureData data = Procedures.parseProcedure(procedureFile);
			Procedures.retrieveParametersFiles(data.getSteps(), welvitixFolder,
					machineLearningDir);

			// setup parameters
			File workflowFile = workbook.getDataFile();
			// The workbook file itself is passed as the procedure's input sample.
			String[] inputSamplePaths = new String[] { workflowFile.getAbsolutePath() };
			ProcedureParams params = new ProcedureParams(inputSamplePaths, requestedProcedure, "localhost");
			CACheProcedure proc = new CACheProcedure(machineLearningDir, workflowFile, params,
					new SpecialRequest[] { SpecialRequest.NO_COPY_FOR_UNDO });
			// Every step requests the same number of processes, taken from threadCount; for
			// example 4 gives four processes per step.
			for (int k = 0; k < proc.getStepCount(); k++) {
				proc.getStep(k).setNumberOfRequestedProcesses(threadCount.intValue());
			}

			// All good, store this procedure so it can be submitted locally or remotely
			CalculationsAPI.purgeExperiments(workdir, true);
			CreateExperimentAPI.storeExperiment(proc);

			taskCreated = true;
			workbook.setProgress(Progress.TRAINING_TASK_CREATED);
			workbook.save();
		}

		return taskCreated;

	}
	
	public static void export_external_qe_scf(License license, String workdir,
			CreateQuantumESPRESSOExperimentAPI.CustomizeExperiment customization, String archivePath, String potentialsDir)
			throws IOException {

		validate_license(license);

		DeePMDTrainingWorkbook workbook = get_workbook(workdir, true);
		// Exporting needs CONFIG_GENERATED to be available; it prepares SCF inputs and packs them
		// into an archive to be run elsewhere.
		if (!workbook.getProgress().isAvailable(Progress.CONFIG_GENERATED)) {
			System.out.println(String.format("Workbook status not suitable for the creation of training tasks: %s",
					workbook.getProgress()));
		} else {
			File archiveFile = new File(archivePath);
			// An existing archive at the target path is deleted first, so compression starts from
			// an empty file.
			if (archiveFile.exists())
				archiveFile.delete();
			
			Iterator<DeePMDSample> trainingIterator = workbook.getTrainingSamples(true);
			Iterator<DeePMDSample> validationIterator = workbook.getValidationSamples(true);
			
			ArrayList<File> sampleFiles = new ArrayList<File>();
			int createdInputCount = 0;
			while (trainingIterator.hasNext()) {
				File inputFile = trainingIterator.next().getLocation();
				File scfInputFile = Util.getAssociatedFile(inputFile, CACheFileType.QE_SCF_IN.getDotSuffix());
				// An SCF input is created only when none exists next to the sample, so reruns
				// reuse earlier inputs; the sample is added to the archive list either way.
				if (!scfInputFile.exists()) {
					CreateQuantumESPRESSOExperimentAPI.createInput(workdir, QECalcType.SCF.getProcID(), customization, potentialsDir,
							inputFile.getAbsolutePath());
					createdInputCount++;
				}
				sampleFiles.add(inputFile);
			}
			while (validationIterator.hasNext()) {
				File inputFile = validationIterator.next().getLocation();
				File scfInputFile = Util.getAssociatedFile(inputFile, CACheFileType.QE_SCF_IN.getDotSuffix());
				if (!scfInputFile.exists()) {
					CreateQuantumESPRESSOExperimentAPI.createInput(workdir, QECalcType.SCF.getProcID(), customization, potentialsDir,
							inputFile.getAbsolutePath());
					createdInputCount++;
				}
				sampleFiles.add(inputFile);
			}
			if (createdInputCount > 0) {
				System.out.println(String.format("Created %d QE SCF input files.", createdInputCount));			} else {
				System.out.println("No need to create any QE SCF input.");
			}

			// Every sample is added to the list in both loops, so this is reached only when the
			// workbook holds no samples at all.
			if (sampleFiles.size() == 0) {
				System.out.println(
						"Each sample already contains its QE SCF output file. " + "No need to create external experiments archive.");
				return;
			}
			// The DeePMD plugin folder is passed so the archive can include its scripts along with
			// the potentials.
			File scriptsFolder = PluginManager.getInstance().getPluginFolder(KnownEngines.DEEPMD);
			// The listener prints each archived sample with its percentage and never asks to
			// cancel.
			DeePMDArchiveUtil.ProgressListener listener = new DeePMDArchiveUtil.ProgressListener() {
				@Override
				public void processed(File sample, int progress) {
					System.out.println(String.format("%d%%: archived %s", progress, sample));
				}

				@Override
				public boolean isCancelled() {
					return false;
				}
			};
			DeePMDArchiveUtil.compress(listener, archiveFile, sampleFiles, potentialsDir, scriptsFolder);
			// CONFIG_EXTERNAL_DATA_CREATED marks that results are expected back through
			// import_external_qe_scf.
			workbook.setProgress(Progress.CONFIG_EXTERNAL_DATA_CREATED);
			workbook.save();
			System.out.println(String.format("Compressed %d external QE SCF calculations as: %s", sampleFiles.size(),
					archiveFile));
		}

	}

	public static void import_external_qe_scf(License license, String workdir, String archivePath)
			throws IOException {

		validate_license(license);

		DeePMDTrainingWorkbook workbook = get_workbook(workdir, true);
		// Importing requires CONFIG_EXTERNAL_DATA_CREATED to be available, which
		// export_external_qe_scf sets.
		if (!workbook.getProgress().isAvailable(Progress.CONFIG_EXTERNAL_DATA_CREATED)) {
			System.out.println(String.format("Workbook status not suitable for the import of calculated tasks: %s",
					workbook.getProgress()));
		} else {
			// An AtomicInteger is used because the anonymous listener can only capture effectively
			// final variables, yet must increment the count.
			AtomicInteger importedCount = new AtomicInteger(0);
			DeePMDArchiveUtil.UncompressListener listener = new DeePMDArchiveUtil.UncompressListener() {
				@Override
				public void processed(DeePMDArchiveUtil.ScfFiles processedSCF, int progress) {
					// Results are matched to samples by name core: the CSF file in workdir and its
					// IO directory must both exist, otherwise the result is reported and skipped.
					File sample = new File(workdir, processedSCF.sampleNameCore + CACheFileType.CSF.getDotSuffix());
					File ioDir = Util.getIODir(sample, false);
					if (!sample.exists() || !ioDir.exists()) {
						System.out.println(
								String.format("Received %s but it is not expected.", processedSCF.sampleNameCore));
						return;
					}
					// The output is written into the sample's IO directory with the SCF output
					// suffix, where the readiness checks look for it.
					File scfOutput = new File(ioDir,
							processedSCF.sampleNameCore + CACheFileType.QE_SCF_OUT.getDotSuffix());
					try (FileWriter writer = new FileWriter(scfOutput);) {
						writer.write(processedSCF.scfOutContent);
					} catch (IOException ioe) {
						System.out.println(String.format("Failed to import %s due to: %s", processedSCF.sampleNameCore,
								ioe.getMessage()));
						// A write failure deletes the partial file, so a truncated output never
						// counts as present in the later readiness checks.
						scfOutput.delete();
						return;
					}
					System.out.println(String.format("%d%%: imported %s", progress, processedSCF.sampleNameCore));
					importedCount.incrementAndGet();
				}

				@Override
				public boolean isCancelled() {
					return false;
				}

				@Override
				public void addMessage(String message) {
					System.out.println(message);
				}
			};
			// Uncompression calls the listener once per SCF result found in the archive.
			DeePMDArchiveUtil.uncompress(listener,new File(archivePath));
			System.out.println(String.format("Imported %d result files.", importedCount.get()));
			System.out.println("Results imported, scanning for missing ones.");
			// Both sets are checked in separate statements, so missing files of both are printed
			// even if training is incomplete.
			boolean trainingReady = conversionDataReady(workbook.getTrainingSamples(false), workbook);
			boolean validationReady = conversionDataReady(workbook.getValidationSamples(false), workbook);
			// Progress advances only when every training and validation sample has its output;
			// otherwise the call can be repeated with a further archive.
			if (trainingReady && validationReady) {
				workbook.setProgress(Progress.CONFIG_DATA_CALCULATED);
				workbook.save();
				System.out.println("All required SCF results are present, you can proceed to a following step.");
			}
		}
	}

	/**
	 * Submit the DeePMD training locally.
	 * 
	 * @param license
	 * @param workdir
	 * @return
	 * @throws IOException
	 */
	public static boolean submit_deepmd_locally(License license, String workdir) throws IOException {

		boolean submitted = false;

		DeePMDTrainingWorkbook workbook = get_workbook(workdir, true);
		// Local training requires exactly TRAINING_TASK_CREATED, while the remote variant accepts
		// any stage where it is available.
		if (workbook.getProgress() != Progress.TRAINING_TASK_CREATED) {
			System.out.println(String.format("Workbook status not suitable for DeePMD training: %s",
					workbook.getProgress()));
		} else {
			IComputeEngine deepmdEngine = PluginManager.getInstance().getEngine(KnownEngines.DEEPMD);
			// A missing engine is reported with likely causes and nothing is submitted, so the
			// method returns false.
			if (deepmdEngine == null) {
				System.out.println(
						"DeePMD engine not available. Review output of the startup cell to identify the reason.");
				System.out.println("It could be a missing DEEPMD_IF license token, Docker deamon not started "
						+ "or DeePMD engine not configured at all.");
			} else {
				// The monitor prints the training output and reports failures on the console.
				submitted = CalculationsAPI.submitLocally(license, workdir, new DeePMDTrainingMonitor());
			}
		}

		return submitted;
	}

	/**
	 * Submit the DeePMD training remotely.
	 * 
	 * @param license
	 * @param workdir
	 * @return
	 * @throws IOException
	 */
	public static boolean submit_deepmd_remotely(License license, SSHConnection session, String workdir)
			throws IOException {

		boolean submitted = false;

		DeePMDTrainingWorkbook workbook = get_workbook(workdir, true);
		// Remote submission uses isAvailable, so it can also be repeated after the task stage has
		// been passed.
		if (!workbook.getProgress().isAvailable(Progress.TRAINING_TASK_CREATED)) {
			System.out.println(String.format("Workbook status not suitable for DeePMD training: %s",
					workbook.getProgress()));
		} else {
			submitted = CalculationsAPI.submitRemotely(license, session, workdir, false);
		}

		return submitted;
	}

	/**
	 * Remove the samples with the given IDs from the workbook and delete their files.
	 * 
	 * @param sampleIDs
	 * @param workdir
	 * @throws IOException
	 */
	public static void discard_samples(int[] sampleIDs, String workdir) throws IOException {
		DeePMDTrainingWorkbook workbook = get_workbook(workdir, true);
		// The sample map is fetched before any discard, so lookups below still find samples
		// removed from the workbook in this loop.
		Map<Integer, DeePMDSample> samples = workbook.getSamples(true);
		for (int i = 0; i < sampleIDs.length; i++) {
			Integer sampleID = sampleIDs[i];
			// The workbook entry is discarded even when the ID is unknown; file deletion then
			// depends on the earlier lookup.
			workbook.discardSample(sampleID);
			DeePMDSample sample = samples.get(sampleID);
			if (sample != null) {
				if (sample.getLocation().exists()) {
					boolean deleted = sample.getLocation().delete();
					if (deleted)
						System.out.println(String.format("Deleted %s", sample.getLocation().getName()));
					else
						System.out.println(String.format("Could NOT delete %s", sample.getLocation().getName()));
				} else {
					System.out.println(String.format("Sample %s discarded and NOT present on disk", sample.getLocation()));
				}
			} else {
				// An ID missing from the map is reported rather than treated as an error, so
				// repeated calls with the same IDs are harmless.
				System.out.println(String.format("Sample ID %d must have been deleted in previous cycles", sampleID));
			}
		}
		// The workbook is saved once after all IDs are handled, not per sample.
		workbook.save();
	}

	private static ArrayList<String> getSetDirNames(File categorySrcDir, File machineLearningDir, String setCategory)
			throws IOException {
		File categoryMLDir = new File(machineLearningDir, setCategory);
		// Creating the category folder here is a side effect the copy step depends on, since files
		// are copied into it.
		categoryMLDir.mkdirs();
		ArrayList<String> setDirNames = new ArrayList<String>();
		// Only subdirectories named with the "set." prefix are taken, sorted in string order, so
		// zero-padded names such as set.000 and set.001 keep their numeric order.
		for (String itemName : categorySrcDir.list()) {
			if (itemName.startsWith("set.") && new File(categorySrcDir, itemName).isDirectory())
				setDirNames.add(itemName);
		}
		Collections.sort(setDirNames);
		return setDirNames;
	}

	private static void copySetDirs(File categorySrcDir, ArrayList<String> categoryDirNames,
			File machineLearningDir, String setCategory, File typeRaw) throws IOException {
		ArrayList<String> trainingDirPaths = new ArrayList<String>();
		File trainingDestDir = new File(machineLearningDir, setCategory);
		// Each set directory is copied whole under the same name into the category folder of the
		// experiment directory.
		for (String trainingDirName : categoryDirNames) {
			FileUtils.copyDirectory(new File(categorySrcDir, trainingDirName),
					new File(trainingDestDir, trainingDirName));
			trainingDirPaths.add(String.format("%s%s%s", setCategory, File.separator, trainingDirName));
		}
		// type.raw is copied after the sets into the category folder, beside the set directories.
		FileUtils.copyFileToDirectory(typeRaw, trainingDestDir);
	}

	public static void main(String argv[])
			throws IOException, DocumentException, ClassNotFoundException, JSchException {
		// Four arguments are expected in a fixed order: license file, sample, potentials directory
		// and working directory; any failed check exits with status 1.
		if (argv.length < 4) {
			System.err.println("There must be at least 4 files specified: "
					+ "license file, original sample, potentials directory and a script working directory.");
			System.exit(1);
		}

		String licenseFile = argv[0];
		if (!new File(licenseFile).exists()) {
			System.err.println(String.format("The specified license file does not exist: %s", licenseFile));
			System.exit(1);
		}

		String sampleFile = argv[1];
		if (!new File(sampleFile).exists()) {
			System.err.println(String.format("Sample file %s does not exist.", sampleFile));
			System.exit(1);
		}

		String potentialsDirectory = argv[2];
		if (!new File(potentialsDirectory).exists()) {
			System.err.println(String.format("Potentials directory %s does not exist.", potentialsDirectory));
			System.exit(1);
		}

		String scriptWorkdir = argv[3];
		// A missing working directory is created, but an existing path that is not a directory
		// stops the run.
		if (!new File(scriptWorkdir).exists()) {
			new File(scriptWorkdir).mkdirs();
		} else if (!new File(scriptWorkdir).isDirectory()) {
			System.err.println(
					String.format("Specified script working directory %s is not a directory.", scriptWorkdir));
			System.exit(1);
		}

		License license = WorkspaceAPI.getLicense(licenseFile);
		// Plugins must be loaded before the DeePMD plugin folder can be looked up below.
		WorkspaceAPI.loadPlugins(license);

		File pluginFolder = PluginManager.getInstance().getPluginFolder(KnownEngines.DEEPMD);
		// The training configuration text is loaded from the recent configuration folder or the
		// plugin folder.
		String trainingInputText = DeePMDTrainingConfig
				.loadText(new File[] { DeePMDTrainingConfig.RECENT_FOLDER, pluginFolder });
		// Four processes per step and no atom types, so the type map stays as in the loaded
		// configuration.
		create_training_task(license, 4, scriptWorkdir, trainingInputText, null);

		// the training host: the DEEPMD_HOST setting (-DDEEPMD_HOST=...), by default the one named here
		try (SSHConnection sshConnection = CalculationsAPI.SSHConnection.connect(Protocol.SSH,
				System.getProperty("DEEPMD_HOST", "203.0.113.10"),
				"sampleuser", "xxxxxxxx")) {
			// Polling starts only when the remote submission succeeded; otherwise the session is
			// just closed.
			if (submit_deepmd_remotely(license, sshConnection, scriptWorkdir)) {
				DeePMDTrainingMonitor monitor = new DeePMDTrainingMonitor();
				// download is retried every 2 seconds until it returns true, for at most 100000
				// attempts, roughly 55 hours of waiting plus download time.
				for (int i = 0; i < 100000; i++) {
					if (CalculationsAPI.download(sshConnection, scriptWorkdir, false, monitor))
						break;
					else {
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
						}
					}
				}

			}
		}

		// The license is released after the SSH session has been closed by the try block.
		license.release();
	}

	/**
	 * For SCF runs, adds a tprnfor setting to the PW control namelist so forces are reported;
	 * other calculation types are left unchanged.
	 */
	private static class DeePMDCustomization implements CustomizeExperiment {

		@Override
		public void customizeSettings(QESettings calcTypeSettings, QECalcType calcType, String inputSamplePath) throws IOException {
			if (calcType == QECalcType.SCF) {
				CreateQuantumESPRESSOExperimentAPI.customizePWControlNamelist(calcTypeSettings, null, null, null, null, "tprnfor = .true.");
			}
		}

	}

	/**
	 * Prints training output and failures to the console; it is passed to local submission and to
	 * the download polling in main.
	 */
	public static class DeePMDTrainingMonitor extends CACheProcedureAdapter {
		@Override
		public void handleOutput(String output) {
			// A bracketed line longer than three characters loses its first three characters; for
			// example "[I]x" prints as "x", and any other line prints unchanged.
			if (output.length() > 3 && output.charAt(0) == '[') {
				System.out.println(
						// drop the first three characters of a bracketed message
						output.substring(3));
			} else {
				System.out.println(output);
			}
		}

		@Override
		public void procedureFailed(CACheProcedure e, String reason) {
			// Only the reason is printed; the failed procedure object is not inspected.
			System.out.println(String.format("Training FAILED due to: %s", reason));
		}
	}
}
