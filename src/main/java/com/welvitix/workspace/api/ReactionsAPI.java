/*
 * Screens two molecules for possible reactions by pairing their atoms, building two-molecule
 * scenes in several relative orientations, and filtering the results of a chain of external
 * calculations. main picks the atom pairs with getAtomicPairs; then, for each pair, generatePair
 * writes the scene files and calculatePair runs the calculation stages in order. Between stages,
 * getReactionCandidates, analyzeIRPeaks and getReactions read the produced map and sample files
 * and pass only promising paths on. All progress text goes to System.out, which main redirects
 * into report.txt in the working directory. Each run needs an empty working directory, because
 * cleanup deletes every matching file or folder in it.
 */
package com.welvitix.workspace.api;

import com.commonplatform.dataio.MoleculeIO;
import com.commonplatform.dataio.WELVITIXMap;
import com.jcraft.jsch.JSchException;
import com.welvitix.CACheFileType;
import com.welvitix.Protocol;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.ChemicalSampleUtil;
import com.welvitix.chemicalsample.DistanceLabel;
import com.welvitix.chemicalsample.DoubleProperty;
import com.welvitix.chemicalsample.MapIndependentVariable;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.VibrationalLevelPart;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.install.License;
import com.welvitix.install.LicenseData;
import com.welvitix.install.WELVITIXLicense;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.io.FileUtils;
import org.dom4j.DocumentException;
import org.joml.AxisAngle4d;
import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public class ReactionsAPI
{
	/**
	 * Starting separation of the two reacting atoms; copyInto places each one half of this value
	 * from the origin along x, so 8 puts them at x = -4 and x = 4.
	 */
	public static final double INTER_ATOMIC_DISTANCE = 8;
	/**
	 * End point of the distance scan set on every scene; it also serves as the lower limit for the
	 * transition state search.
	 */
	public static final double FINAL_SEARCH_DISTANCE = 1.2;
	/**
	 * Number of scan steps that generatePair and visualize pass to the distance search label.
	 */
	public static final int SEARCH_STEPS = 68;
	/**
	 * Window of scan distances in which getReactionCandidateStep looks for an energy maximum; the
	 * low end is raised by one scan step when it is used.
	 */
	private static final double LOW_SEARCH_LIMIT = FINAL_SEARCH_DISTANCE,
			HIGH_SEARCH_LIMIT = 3;
	/**
	 * Name of the dependent column read from IRC maps, as opposed to the calculated energy column
	 * used for the distance scan maps.
	 */
	private static final String IRC_ENERGY_DEPENDENT_NAME = "Potential_Energy";
	public static final double REACTION_ENERGY_TRESHOLD = 4; // [kcal/mol]

	/**
	 * Which reacting atom a copied molecule gets: LEFT goes to negative x, RIGHT to positive x.
	 */
	private enum SceneSide
	{
		LEFT, RIGHT;
	}

	/**
	 * Chooses the set of orientations tried for each molecule that has more than one atom; see
	 * Orientation.values.
	 */
	public enum OrientationSpace
	{
		CONE, HEMISPHERE, FIXED;
	}

	/**
	 * Directions in which a molecule's atom centre is placed relative to its reacting atom;
	 * copyInto rotates the copy until its centre lies along this vector.
	 */
	private enum Orientation
	{
		_0_0(new Vector3d(-1, 0, 0)),
		_45_0(new Vector3d(-1,  1, 0)),
		_N45_0(new Vector3d(-1,  -1, 0)),
		_0_45(new Vector3d(-1, 0,  -1)),
		_0_N45(new Vector3d(-1, 0,  1)),
		_45_45(new Vector3d(-1,  1,  -1)),
		_45_N45(new Vector3d(-1,  1,  1)),
		_N45_45(new Vector3d(-1,  -1,  -1)),
		_N45_N45(new Vector3d(-1,  -1,  1)),
		_90_90(new Vector3d(0,  1,  1)),
		_90_N90(new Vector3d(0,  1,  -1)),
		_N90_N90(new Vector3d(0,  -1,  -1)),
		_N90_90(new Vector3d(0,  -1,  1));

		/**
		 * Only the direction of these vectors matters, because copyInto scales them to the
		 * molecule's own centre distance.
		 */
		private Vector3dc leftData, rightData;

		/**
		 * Mirrors x for the right side so that each orientation points both molecules the same way
		 * relative to their partner, e.g. _0_0 gives (-1,0,0) on the left and (1,0,0) on the
		 * right, so each body faces away from the other.
		 */
		private Orientation(Vector3dc data)
		{
			this.leftData = data;
			this.rightData = new Vector3d(-data.x(), data.y(), data.z());
		}

		public Vector3dc getData(SceneSide sceneSide)
		{
			if (sceneSide == SceneSide.LEFT)
				return leftData;
			else
				return rightData;
		}

		/**
		 * CONE keeps all nine directions with a -1 x component; HEMISPHERE shares the first five
		 * and swaps the four diagonals for directions with x = 0; FIXED keeps only _0_0. The array
		 * lengths set the sample counts in getSampleCount.
		 */
		public static Orientation[] values(OrientationSpace density)
		{
			if (density == OrientationSpace.CONE)
				return new Orientation[] { _0_0, _45_0, _N45_0, _0_45, _0_N45, _45_45, _45_N45, _N45_45, _N45_N45 };
			else if (density == OrientationSpace.HEMISPHERE)
				return new Orientation[] { _0_0, _45_0, _N45_0, _0_45, _0_N45, _90_90, _90_N90, _N90_N90, _N90_90 };
			else if (density == OrientationSpace.FIXED)
				return new Orientation[] { _0_0 };
			else
				return null;
		}

		/**
		 * Used for single-atom reagents, where rotation would change nothing.
		 */
		public static Orientation[] unchanged()
		{
			return new Orientation[] { _0_0 };
		}
	}

	public enum Eligibility
	{
		ALL, // all pairs except H-H
		ALL_BUT_HYDROGENS, // pairs without hydrogens
		SELECTED_ONLY; // consider only the selected atoms
	}

	/**
	 * sampleCount equals the number of scene files generatePair will write for this pair, since
	 * both use the same orientation lists.
	 */
	public static class PairIndices // atom pair indices
	{
		public int reagent1AtomIndex, reagent2AtomIndex, sampleCount;

		public PairIndices(int reagent1AtomIndex, int reagent2AtomIndex,
				int sampleCount)
		{
			super();
			this.reagent1AtomIndex = reagent1AtomIndex;
			this.reagent2AtomIndex = reagent2AtomIndex;
			this.sampleCount = sampleCount;
		}
	}

	/**
	 * Tries every index of reagent1 against every index of reagent2 and keeps a pair only when
	 * getSampleCount returns a positive count, so ineligible pairs are dropped here and never
	 * reach generatePair.
	 */
	public static List<PairIndices> getAtomicPairs(ChemicalSample reagent1,
			ChemicalSample reagent2, Eligibility eligibility,
			OrientationSpace orientationSpace)
	{
		Atoms atoms1 = reagent1.getAtomsTable(),
				atoms2 = reagent2.getAtomsTable();
		ArrayList<PairIndices> pairs = new ArrayList<PairIndices>();

		int sampleCount = 0;
		for (int i1 = 0; i1 < atoms1.size(); i1++)
			for (int i2 = 0; i2 < atoms2.size(); i2++)
				if ((sampleCount = getSampleCount(atoms1, i1, atoms2, i2,
						eligibility, orientationSpace)) > 0)
					pairs.add(new PairIndices(i1, i2, sampleCount));

		return pairs;
	}

	/**
	 * A reagent that is a single atom doesn't need to rotate.
	 * 
	 * @param atoms1
	 * @param i1
	 * @param atoms2
	 * @param i2
	 * @param eligibility
	 * @param orientationSpace
	 * @return number of samples to be tested for this pair
	 */
	private static int getSampleCount(Atoms atoms1, int i1, Atoms atoms2,
			int i2, Eligibility eligibility, OrientationSpace orientationSpace)
	{
		// Example: with HEMISPHERE (9 orientations) two multi-atom reagents give 9 * 9 = 81
		// samples, while a single-atom partner gives 9 * 1 = 9.
		int orientationCount = Orientation.values(orientationSpace).length;
		int factor1 = atoms1.size() == 1 ? 1 : orientationCount;
		int factor2 = atoms2.size() == 1 ? 1 : orientationCount;
		int sampleCount = 0;
		switch (eligibility)
		{
			// Atomic number 1 or less counts as hydrogen; this case rejects a pair only when both
			// atoms are hydrogens.
			case ALL:
				if (atoms1.getAtomicNumber(i1) > 1
						|| atoms2.getAtomicNumber(i2) > 1)
					sampleCount = factor1 * factor2;
				break;
			case ALL_BUT_HYDROGENS:
				if (atoms1.getAtomicNumber(i1) > 1
						&& atoms2.getAtomicNumber(i2) > 1)
					sampleCount = factor1 * factor2;
				break;
			case SELECTED_ONLY:
				if (atoms1.partIsSelected(i1, SelFlag.USELECT)
						&& atoms2.partIsSelected(i2, SelFlag.USELECT))
					sampleCount = factor1 * factor2;
				break;
			default:
		}
		return sampleCount;
	}

	/**
	 * This is a main method that creates all samples for a pair of reagents.
	 * Each molecule can be oriented according to a 3d grid.
	 * 
	 * @param workdir
	 *            path to a folder where data will be stored
	 * @param reagent1Path
	 *            alpha reagent path
	 * @param i1
	 *            index of the atom that will undergo a bond formation in the
	 *            reagent 1
	 * @param reagent2Path
	 *            beta reagent path
	 * @param i2
	 *            index of the atom that will undergo a bond formation in the
	 *            reagent 2
	 * @param interatomicDistance
	 *            initial distance between the two reacting atoms
	 * @param eligibility
	 *            which atoms from these samples can bond with atoms from other
	 *            molecule?
	 * @param orientationSpace
	 *            how do molecules orient themselves during the first scan run
	 * @return file paths of all created samples
	 * @throws IOException
	 */
	public static List<String> generatePair(String workdir, String reagent1Path,
			int i1, String reagent2Path, int i2, double interatomicDistance,
			Eligibility eligibility, OrientationSpace orientationSpace)
			throws IOException
	{
		// Each reagent is read from file once and copied into every scene, so the source samples
		// stay unchanged.
		ArrayList<String> generatedSamples = new ArrayList<String>();

		ChemicalSample reagent1 = MoleculeIO.createChemicalSample(reagent1Path),
				reagent2 = MoleculeIO.createChemicalSample(reagent2Path);

		Atoms atoms1 = reagent1.getAtomsTable(),
				atoms2 = reagent2.getAtomsTable();
		// The atom names built below go into each file name, so scenes for different pairs in one
		// working directory get distinct names.
		PartRef ref1 = atoms1.getPartRef(i1), ref2 = atoms2.getPartRef(i2);

		String atomName1 = String.format("%s%d", atoms1.getAtomSymbol(ref1),
				ref1.getPartIDasInt()),
				atomName2 = String.format("%s%d", atoms2.getAtomSymbol(ref2),
						ref2.getPartIDasInt());

		// A single-atom reagent gets one orientation, which keeps the number of files equal to
		// PairIndices.sampleCount.
		Orientation[] orientationList1 = atoms1.size() > 1
				? Orientation.values(orientationSpace)
				: Orientation.unchanged(),
				orientationList2 = atoms2.size() > 1
						? Orientation.values(orientationSpace)
						: Orientation.unchanged();
		for (Orientation orientation1 : orientationList1)
		{
			for (Orientation orientation2 : orientationList2)
			{
				// The file name records both reagents, both reacting atoms and both orientation
				// names; getReactionCandidates later finds the map folder and names the TS file
				// from this core.
				String sceneName = String.format("%s_%s_%s___%s_%s_%s.csf",
						reagent1.getCSFName(), atomName1, orientation1.name(),
						reagent2.getCSFName(), atomName2, orientation2.name());

				File sceneFile = new File(workdir, sceneName);
				generatedSamples.add(sceneFile.getAbsolutePath());
				ChemicalSample scene = new ChemicalSample(
						sceneFile.getAbsolutePath(), CACheFileType.CSF);

				// Each call moves and rotates its copy around the reacting atom and returns that
				// atom's reference inside the scene, which the distance label needs.
				PartRef sceneRef1 = copyInto(scene, reagent1, ref1,
						SceneSide.LEFT, orientation1.getData(SceneSide.LEFT),
						interatomicDistance);

				PartRef sceneRef2 = copyInto(scene, reagent2, ref2,
						SceneSide.RIGHT,
						orientation2.getData(SceneSide.RIGHT),
						interatomicDistance);

				// The label between the two reacting atoms carries the scan from the starting
				// distance down to FINAL_SEARCH_DISTANCE in SEARCH_STEPS steps.
				DistanceLabel labelSamplePart = scene.getOrMakeSamplePart(
						DataDictionary.ATOMDISTANCEID);

				PartRef[] atomRefs = new PartRef[] { sceneRef1, sceneRef2 };
				labelSamplePart.getOrMakeSearchLabel(atomRefs, null,
						interatomicDistance, FINAL_SEARCH_DISTANCE, SEARCH_STEPS);
				// Saved to the path added to the list above, so every returned path points to a
				// written file.
				MoleculeIO.save(scene);
			}
		}
		System.out.println(String.format("%d samples have been created in %s",
				generatedSamples.size(), workdir));
		return generatedSamples;
	}

	/**
	 * Allows visualization of all atomic pairs. The first reagent is placed
	 * without any rotation, while the second reagent, if it contains more than
	 * one atom, is copied into the same scene in each of its orientations.
	 * 
	 * @param workdir
	 * @param reagent1Path
	 * @param i1
	 * @param reagent2Path
	 * @param i2
	 * @param interatomicDistance
	 * @param eligibility
	 * @param orientationSpace
	 * @return path to the created scene
	 * @throws IOException
	 */
	public static String visualize(String workdir, String reagent1Path, int i1,
			String reagent2Path, int i2, double interatomicDistance,
			Eligibility eligibility, OrientationSpace orientationSpace)
			throws IOException
	{
		// Builds one scene per atom pair: reagent1 is placed once, and reagent2 is copied into the
		// same scene once for each of its orientations.
		ChemicalSample reagent1 = MoleculeIO.createChemicalSample(reagent1Path),
				reagent2 = MoleculeIO.createChemicalSample(reagent2Path);

		Atoms atoms1 = reagent1.getAtomsTable(),
				atoms2 = reagent2.getAtomsTable();
		PartRef ref1 = atoms1.getPartRef(i1), ref2 = atoms2.getPartRef(i2);

		String atomName1 = String.format("%s%d", atoms1.getAtomSymbol(ref1),
				ref1.getPartIDasInt()),
				atomName2 = String.format("%s%d", atoms2.getAtomSymbol(ref2),
						ref2.getPartIDasInt());

		String sceneName = String.format("%s_%s___%s_%s.csf",
				reagent1.getCSFName(), atomName1,
				reagent2.getCSFName(), atomName2);

		File sceneFile = new File(workdir, sceneName);
		ChemicalSample scene = new ChemicalSample(sceneFile.getAbsolutePath(),
				CACheFileType.CSF);

		// Reagent1 always uses _0_0, so only reagent2's orientations vary in the picture.
		PartRef sceneRef1 = copyInto(scene, reagent1, ref1, SceneSide.LEFT,
				Orientation._0_0.getData(SceneSide.LEFT), interatomicDistance);

		// Every copy of reagent2 shares the same position for its reacting atom, so the copies
		// overlap there and fan out in different directions.
		Orientation[] orientationList2 = atoms2.size() > 1
				? Orientation.values(orientationSpace) : Orientation.unchanged();
		for (Orientation orientation2 : orientationList2)
		{
			PartRef sceneRef2 = copyInto(scene, reagent2, ref2, SceneSide.RIGHT,
					orientation2.getData(SceneSide.RIGHT), interatomicDistance);

			DistanceLabel labelSamplePart = scene.getOrMakeSamplePart(
					DataDictionary.ATOMDISTANCEID);

			PartRef[] atomRefs = new PartRef[] { sceneRef1, sceneRef2 };
			// Each copy adds a label from the fixed reagent1 atom to that copy's reacting atom.
			labelSamplePart.getOrMakeSearchLabel(atomRefs, null,
					interatomicDistance, FINAL_SEARCH_DISTANCE, SEARCH_STEPS);
			// The scene is saved after each copy, so the file on disk holds all copies once the
			// loop ends.
			MoleculeIO.save(scene);
		}
		return sceneFile.getAbsolutePath();
	}

	/**
	 * For each scanned sample, reads the energy column of its scan map, finds the first energy
	 * maximum in the search window and writes the structure at that frame to TS_<name>.csf next to
	 * the sample. The returned list holds only those TS file paths.
	 */
	public static List<String> getReactionCandidates(
			List<String> samplePaths) throws IOException
	{
		ArrayList<String> reactionCandidates = new ArrayList<String>();
		for (String samplePath : samplePaths)
		{
			File sampleFile = new File(samplePath);
			// The map is expected in a folder named after the sample core plus ".map", e.g. A.csf
			// leads to A.map/energy.asb1.map.
			String nameCore = CACheFileType.CSF.stripSuffix(sampleFile.getName());
			File mapFolder = new File(sampleFile.getParentFile(),
					nameCore + ".map");
			File mapFile = new File(mapFolder, "energy.asb1.map");

			if (!mapFile.exists())
			{
				System.err.println(String.format(
						"Failed to locate a reaction map for %s", samplePath));
				continue;
			}

			try (WELVITIXMap map = new WELVITIXMap(mapFile))
			{
				map.readFrames();
				double[] values = new double[map.getNumberOfFrames()];
				// Column offset of the calculated energy among the map's dependents; every frame
				// is read at this offset.
				int offset = ChemicalSampleUtil.getOffsetToElement(
						DataDictionary.CALC_ENERGY.toString(), map.getMapDependents());

				for (int i = 0; i < map.getNumberOfFrames(); i++)
					values[i] = map.getFrame(i).valueAt(offset);

				MapIndependentVariable distanceVar = map.getMapIndependentVariables()
						.get(0);

				// null means no maximum in the window; such a sample yields no TS file and is only
				// skipped.
				Integer reactionCandidateStep = getReactionCandidateStep(values,
						distanceVar);
				if (reactionCandidateStep != null)
				{
					// Moves the map's sample to the chosen frame's geometry before writing, so the
					// TS file holds the structure at the energy peak.
					map.setChemicalSampleToMapFrame(
							map.getFrame(reactionCandidateStep));
					File tsFile = new File(sampleFile.getParentFile(),
							String.format("TS_%s.csf", nameCore));
					MoleculeIO.write(map.getChemicalSample(),
							tsFile.getAbsolutePath());
					reactionCandidates.add(tsFile.getAbsolutePath());

					System.out.println(String.format(
							"Detected a TS candidate in %s at a distance %.3f [A]",
							nameCore,
							distanceVar.getValueOfTick(reactionCandidateStep)));
				}
			}
		}
		return reactionCandidates;
	}

	/**
	 * Keeps the IRC maps whose first and last frames differ in energy by at least
	 * REACTION_ENERGY_TRESHOLD, taken as signs that the path joins distinct states.
	 */
	public static List<String> getReactions(
			List<String> verifiedTSSamples) throws IOException
	{
		List<String> reactionMaps = new ArrayList<String>();
		for (String verifiedTSSample : verifiedTSSamples)
		{
			File sampleFile = new File(verifiedTSSample);
			String nameCore = CACheFileType.CSF.stripSuffix(sampleFile.getName());
			File mapFolder = new File(sampleFile.getParentFile(),
					nameCore + ".map");
			// Same folder layout as getReactionCandidates, but it reads the IRC map that the last
			// stage produced.
			File mapFile = new File(mapFolder, "irc1.asb1.map");

			if (!mapFile.exists())
			{
				System.out.println(String.format(
						"Failed to locate a reaction paths map for %s",
						verifiedTSSample));
				continue;
			}

			try (WELVITIXMap map = new WELVITIXMap(mapFile))
			{
				map.readFrames();
				int offset = ChemicalSampleUtil.getOffsetToElement(
						IRC_ENERGY_DEPENDENT_NAME, map.getMapDependents());

				double energyStart = map.getFrame(0).valueAt(offset),
						energyEnd = map.getFrame(map.getNumberOfFrames()
								- 1).valueAt(offset);
				// Absolute value, so a path counts whichever end is lower; e.g. start -120.0 and
				// end -125.5 give 5.5, which passes the limit of 4.
				double difference = Math.abs(energyEnd - energyStart);

				if (difference >= REACTION_ENERGY_TRESHOLD)
				{
					reactionMaps.add(mapFile.getAbsolutePath());
					System.out.println(String.format(
							"Energy changed by %.2f in %s", difference,
							mapFile.getAbsolutePath()));
				}
			}
		}
		return reactionMaps;
	}

	/**
	 * This method should be called after Frequencies or Transition State
	 * Search.
	 * 
	 * @param samplePath
	 * @return peak energies mapped to transmittance
	 */
	public static Map<Double, Double> getIRPeaks(String samplePath)
	{
		// A TreeMap keeps peaks sorted by ascending energy, so negative values come first; a
		// repeated energy keeps only the last activity read.
		Map<Double, Double> peaks = new TreeMap<Double, Double>();

		ChemicalSample cs = MoleculeIO.createChemicalSample(samplePath);
		VibrationalLevelPart vlPart = cs.getSamplePart(DataDictionary.VIBRATIONALLEVELID);
		if (vlPart == null || vlPart.size() <= 0)
		{
			System.out.println(String.format("IR data not present in %s",
					samplePath));
			return peaks;
		}

		// Rows count only when both properties are valid, so partial rows are left out.
		DoubleProperty energyProperty = vlPart.getProperty("Energy");
		DoubleProperty activityProperty = vlPart.getProperty("transitionDipole");
		for (int i = 0; i < vlPart.size(); i++)
			if (energyProperty.isValid(i) && activityProperty.isValid(i))
			{
				Double energy = energyProperty.getAsDouble(i);
				Double transitionDipole = activityProperty.getAsDouble(i);
				peaks.put(energy, transitionDipole);
			}

		// convert intensities to transmittance
		double maxY = -Double.MAX_VALUE;
		for (Double transitionDipole : peaks.values())
			maxY = Math.max(maxY, transitionDipole);

		for (Double energyValue : peaks.keySet())
		{
			// Scales each activity by the largest one and maps it to 10^(2 - a/maxY): the
			// strongest peak gives 10 and a zero activity gives 100, read as percent
			// transmittance.
			double tmp = 2 - 1 / maxY * peaks.get(energyValue);
			tmp = Math.pow(10, tmp);
			peaks.put(energyValue, tmp);
		}
		return peaks;
	}

	/**
	 * Finds the samples that have a single negative IR peak.
	 * 
	 * @param samplePaths
	 * @return paths to good candidates
	 */
	public static List<String> analyzeIRPeaks(List<String> samplePaths)
	{
		// Removes every non-negative frequency from each sample's peaks and keeps the sample only
		// when exactly one remains; zero or several negative peaks are just reported.
		List<String> singlePeakSamples = new ArrayList<String>();

		for (String samplePath : samplePaths)
		{
			Map<Double, Double> peaks = getIRPeaks(samplePath);
			// The iterator's remove is used because the key set cannot be changed by the map's own
			// remove during a for-each loop.
			Iterator<Double> peakIter = peaks.keySet().iterator();
			while (peakIter.hasNext())
			{
				double frequency = peakIter.next();
				if (frequency >= 0)
					peakIter.remove();
			}

			if (peaks.size() == 0)
				System.out.println(String.format("No negative peaks in %s",
						samplePath));
			else if (peaks.size() == 1)
			{
				Double freq = peaks.keySet().iterator().next();
				System.out.println(String.format(
						"Single negative peak at %.1f [cm-1], "
								+ "transmittance %.1f %% in %s",
						freq, peaks.get(freq), samplePath));
				singlePeakSamples.add(samplePath);
			}
			else
			{
				System.out.println(String.format("%d negative peaks in %s",
						peaks.size(), samplePath));
				for (Double freq : peaks.keySet())
					System.out.println(String.format(
							" -> %.1f [cm-1], transmittance %.1f %%", freq,
							peaks.get(freq)));
			}

		}
		return singlePeakSamples;
	}

	/**
	 * Copies each file into the storage folder under its own name, so samples with the same file
	 * name overwrite each other.
	 */
	public static void saveSamples(String storagePath,
			List<String> samplePaths)
			throws IOException
	{
		File storageFolder = new File(storagePath);
		for (String samplePath : samplePaths)
			FileUtils.copyFileToDirectory(new File(samplePath), storageFolder);
	}

	public static void saveReactions(String storagePath,
			List<String> reactionPaths)
			throws IOException
	{
		File resultsFolder = new File(storagePath);
		for (String reactionPath : reactionPaths)
		{
			// A reaction path points to a file inside a "<core>.map" folder; the copy is named
			// after the folder, e.g. TS_A.map/irc1.asb1.map becomes results/TS_A plus the map
			// suffix.
			File mapFolder = new File(reactionPath).getParentFile();
			String nameCore = CACheFileType.MAP.stripSuffix(mapFolder.getName());
			FileUtils.copyFile(new File(reactionPath), new File(resultsFolder,
					nameCore + CACheFileType.MAP.getDotSuffix()));
		}
	}

	public static void cleanupExperimentFiles(String workdir) throws IOException
	{
		// Deletes sample files and folders ending in .io or .map at the top level; report.txt and
		// the TS_IR_single_negative and results folders do not match and stay.
		for (File item : new File(workdir).listFiles())
			if (item.isFile() && CACheFileType.CSF.matches(item.getName()))
				item.delete();
			else if (item.isDirectory() && item.getName().endsWith(".io"))
				FileUtils.deleteDirectory(item);
			else if (item.isDirectory() && item.getName().endsWith(".map"))
				FileUtils.deleteDirectory(item);
	}

	/**
	 * Returns the first index, in frame order, whose distance lies in the search window and whose
	 * energy rose from the previous frame and falls to the next one, i.e. a local maximum.
	 */
	private static Integer getReactionCandidateStep(double[] energy,
			MapIndependentVariable distanceVar)
	{
		Integer candidateStep = null;
		double[] distance = new double[energy.length];
		for (int i = 0; i < energy.length; i++)
			distance[i] = distanceVar.getValueOfTick(i);

		// The last frame is left out because the right-hand difference needs energy[i + 1].
		for (int i = 0; i < energy.length - 1; i++)
			if (isInRange(distance[i], LOW_SEARCH_LIMIT
					+ distanceVar.getStepSize(), HIGH_SEARCH_LIMIT))
			{
				// Both slopes use the absolute step size, so only their signs matter: energies 10,
				// 12, 11 around index i give +2/step and -1/step, and i is chosen.
				double derivativeLongerSide = (energy[i] - energy[i - 1])
						/ Math.abs(distanceVar.getStepSize()),
						derivativeShorterSide = (energy[i + 1] - energy[i])
								/ Math.abs(distanceVar.getStepSize());

				if (derivativeLongerSide > 0 && derivativeShorterSide < 0)
				{
					candidateStep = i;
					break;
				}
			}
		return candidateStep;
	}

	private static boolean isInRange(double value, double lowLimit,
			double highLimit)
	{
		// A tolerance of 1e-6 lets scan distances that land on a limit with rounding error still
		// count, so both limits are in effect inclusive.
		double distanceAccuracy = 1e-6;
		return value > lowLimit - distanceAccuracy
				&& value < highLimit + distanceAccuracy;
	}

	/**
	 * Copies the molecule into the scene so that its reaction atom lies on the
	 * x axis, then rotates it around that atom along the given orientation.
	 * 
	 * @return the reaction atom in the scene
	 */
	private static PartRef copyInto(ChemicalSample scene, ChemicalSample molecule,
			PartRef reactionAtom, SceneSide side, Vector3dc orientationData,
			double interatomicDistance)
	{
		// The reacting atom is pinned on the x axis at -d/2 on the left or +d/2 on the right, with
		// y = z = 0.
		double[] copiedReactionAtomLocation = new double[3];
		double directionSign = side == SceneSide.LEFT ? -1 : 1;
		copiedReactionAtomLocation[0] = directionSign
				* interatomicDistance / 2;

		// Clearing the flag first means that after the copy only this copy's atoms carry it, so
		// the centre below ignores atoms already in the scene, such as the earlier copies made by
		// visualize.
		scene.getAtomsTable().getDFlagProperty().clearAllSelectionFlag(
				SelFlag.TSELECT1);
		Map<PartRef, PartRef> atomMap = molecule.copyInto(scene, reactionAtom,
				copiedReactionAtomLocation, SelFlag.TSELECT1);

		// All rotation happens around the pinned reacting atom, so its position is kept across the
		// rotation.
		Vector3d rotationCenter = new Vector3d(copiedReactionAtomLocation);

		// calculate new center
		PartRef[] copiedAtoms = scene.getAtomsTable().getDFlagProperty()
				.getSelectedPartRefs(SelFlag.TSELECT1);

		Vector3d copiedAtomsCenter = new Vector3d(
				scene.getAtomsTable().getCenter(copiedAtoms));

		// The atom centre keeps its distance to the reacting atom; only its direction changes to
		// the orientation vector, scaled to that distance.
		double centerDistance = copiedAtomsCenter.distance(rotationCenter);
		Vector3d centerVector = new Vector3d(orientationData)
				.normalize(centerDistance);
		Vector3d finalCenter = new Vector3d(
				directionSign * interatomicDistance / 2, 0, 0)
						.add(centerVector);

		// rotate molecule around the reaction atom towards the new center
		Vector3d oldVector = new Vector3d(copiedAtomsCenter)
				.sub(rotationCenter);
		Vector3d newVector = new Vector3d(finalCenter).sub(rotationCenter);

		// Cross product and angle between vectors define rotation axis and
		// angle
		// if vectors are anti-parallel then cross-product does not work
		Vector3d rotateVector = new Vector3d();
		oldVector.cross(newVector, rotateVector);
		// A zero cross product means the old and new directions are parallel; rotating about z
		// then gives no turn when the angle is 0 and a half turn when it is pi.
		if (rotateVector.length() == 0)
			rotateVector = new Vector3d(0, 0, 1);
		else
			rotateVector.normalize();

		// The angle between the vectors, with the normalized axis, fixes one quaternion that is
		// applied to every copied atom.
		double rotAngle = oldVector.angle(newVector);
		Quaterniond quat = new Quaterniond(
				new AxisAngle4d(rotAngle, rotateVector).normalize());

		// atomMap holds the copied atoms as values, so only this copy is moved and earlier
		// molecules in the scene keep their positions.
		for (PartRef copiedAtom : atomMap.values())
		{
			Vector3d location = new Vector3d(
					scene.getAtomsTable().getAtomXYZ(copiedAtom));
			Vector3d rotated = rotatePointAroundOrigin(quat, location,
					rotationCenter);
			scene.getAtomsTable().setAtomXYZ(copiedAtom, new double[] { rotated.x(), rotated.y(), rotated.z() });
		}

		// The scene reference of the reacting atom is looked up through the same source-to-copy
		// map.
		return atomMap.get(reactionAtom);
	}

	private static Vector3d rotatePointAroundOrigin(Quaterniond quat,
			Vector3dc point, Vector3dc origin)
	{
		// Shifts the point so the origin is at zero, rotates it, then shifts it back, giving a
		// rotation about the given origin instead of the world origin.
		Vector3d pointCopy = new Vector3d(point);
		pointCopy.sub(origin);
		quat.transform(pointCopy);
		pointCopy.add(origin);
		return pointCopy;
	}

	private enum RunType
	{
		LOCAL_CALCULATIONS, REMOTE_CALCULATIONS, VISUALIZE;
	}

	/**
	 * Arguments: license file, empty working directory, reagent 1, reagent 2, optionally an
	 * orientation space and optionally VISUALIZE. Any failed check prints a message and exits with
	 * status 1 before the license is requested.
	 */
	public static void main(String[] argv) throws IOException, DocumentException,
			JSchException
	{
		RunType runType = RunType.LOCAL_CALCULATIONS;

		if (argv.length < 4)
		{
			System.err.println(
					"You need to specify a license file location a script working directory and two reagent paths, in this order.");
			System.err.println(
					"Optionally, as a fifth argument, you can specify search density, "
							+ "either CONE or HEMISPHERE. The latter will be used if not specified.");
			System.exit(1);
		}

		String licenseFile = argv[0];
		if (!new File(licenseFile).exists())
		{
			System.err.println(String.format(
					"The specified license file does not exist: %s",
					licenseFile));
			System.exit(1);
		}

		String scriptWorkdir = argv[1];
		if (!new File(scriptWorkdir).exists())
		{
			System.err.println(String.format(
					"The specified script working directory does not exist: %s",
					scriptWorkdir));
			System.exit(1);
		}
		else if (!new File(scriptWorkdir).isDirectory())
		{
			System.err.println(String.format(
					"Specified script working directory %s is not a directory.",
					scriptWorkdir));
			System.exit(1);
		}
		else if (new File(scriptWorkdir).list().length > 0)
		{
			System.err.println(String.format(
					"Specified script working directory %s is not empty.",
					scriptWorkdir));
			System.exit(1);
		}

		String reagent1Path = argv[2];
		if (!new File(reagent1Path).exists())
		{
			System.err.println(String.format(
					"The specified reagent path does not exist: %s",
					reagent1Path));
			System.exit(1);
		}

		String reagent2Path = argv[3];
		if (!new File(reagent2Path).exists())
		{
			System.err.println(String.format(
					"The specified reagent path does not exist: %s",
					reagent2Path));
			System.exit(1);
		}

		// HEMISPHERE is used unless a fifth argument is given.
		OrientationSpace orientationSpace = OrientationSpace.HEMISPHERE;

		if (argv.length > 4)
			try
			{
				// valueOf matches any OrientationSpace name after upper-casing, so FIXED is
				// accepted here as well as CONE and HEMISPHERE.
				orientationSpace = OrientationSpace.valueOf(
						argv[4].toUpperCase());
			}
			catch (IllegalArgumentException ile)
			{
				System.err.println(String.format(
						"Search density can only be CONE or HEMISPHERE but %s has been specified.",
						argv[4]));
				System.exit(1);
			}

		// Only VISUALIZE is taken as a sixth argument; anything else exits.
		if (argv.length > 5)
			if (argv[5].toUpperCase().equals(RunType.VISUALIZE.name()))
				runType = RunType.VISUALIZE;
			else
			{
				System.err.println(String.format(
						"Unrecognized token %s at the 6th position. Only VISUALIZE is accepted here.",
						argv[5]));
				System.exit(1);
			}

		// The license is obtained and plugins are loaded before any sample is read or calculated.
		LicenseData licenseData = new LicenseData(License.Type.LICENSE4J_FILE,
				new File(licenseFile));
		License license = WELVITIXLicense.getInitialInstance(licenseData,
				License.Feature.PYTHON);
		WorkspaceAPI.loadPlugins(license);

		// From here on every System.out line goes into report.txt in the working directory;
		// System.err messages still go to the console.
		try (PrintStream ps = new PrintStream(
				new File(scriptWorkdir, "report.txt")))
		{
			System.setOut(ps);
			SimpleDateFormat calcTimeFormat = new SimpleDateFormat("HH:mm:ss",
					Locale.US);

			if (runType != RunType.VISUALIZE)
				System.out.println(String.format(
						"Calculations started on %s",
						calcTimeFormat.format(new Date())));

			ChemicalSample cs1 = MoleculeIO.createChemicalSample(reagent1Path),
					cs2 = MoleculeIO.createChemicalSample(reagent2Path);
			Eligibility eligibility = Eligibility.SELECTED_ONLY;
			// Both samples fully selected means the selection says nothing, so all pairs except
			// H-H are tried; otherwise only pairs of two selected atoms are used.
			if (cs1.getAtomCount() <= cs1.getSelectedAtomCount()
					&& cs2.getAtomCount() <= cs2.getSelectedAtomCount())
			{
				eligibility = Eligibility.ALL;
				System.out.println(
						"All atoms selected in both samples. Switching to 'all pairs except H-H' mode.");
			}
			else
				System.out.println("At least one of the specified samples "
						+ "is not fully selected. Switching to "
						+ "'selected atoms only' mode.");

			List<PairIndices> pairs = getAtomicPairs(cs1, cs2, eligibility,
					orientationSpace);
			// The sum of per-pair sample counts gives the total number of scene files the run will
			// create.
			int samplesCount = 0;
			for (PairIndices pair : pairs)
				samplesCount += pair.sampleCount;

			System.out.println(String.format(
					"%d atomic pairs detected. In total, %d samples will be created and processed in multiple steps.",
					pairs.size(), samplesCount));

			int processedPairCount = 0;

			if (runType == RunType.LOCAL_CALCULATIONS)
			{
				CalculationsAPI.CalculationProcessor processor = new CalculationsAPI.CalculationProcessor(
						license);

				for (PairIndices pair : pairs)
				{
					// Pairs are processed one at a time: a pair's scenes are generated and taken
					// through every stage before the next pair starts.
					List<String> generatedSamples = generatePair(scriptWorkdir,
							reagent1Path, pair.reagent1AtomIndex, reagent2Path,
							pair.reagent2AtomIndex, INTER_ATOMIC_DISTANCE,
							eligibility, orientationSpace);

					calculatePair(generatedSamples, scriptWorkdir, processor,
							calcTimeFormat, pairs.size());

					System.out.println(String.format(
							"Processed %d out of %d atomic pairs.",
							++processedPairCount, pairs.size()));
				}
			}
			else if (runType == RunType.REMOTE_CALCULATIONS)
				try (CalculationsAPI.SSHConnection sshConnection = CalculationsAPI.SSHConnection.connect(
						Protocol.QUEUE, "203.0.113.19",
						"calcuser", "xxxxxx"))
				{
					CalculationsAPI.CalculationProcessor processor = new CalculationsAPI.CalculationProcessor(
							license, sshConnection);

					for (PairIndices pair : pairs)
					{
						List<String> generatedSamples = generatePair(
								scriptWorkdir, reagent1Path, pair.reagent1AtomIndex,
								reagent2Path, pair.reagent2AtomIndex, INTER_ATOMIC_DISTANCE,
								eligibility, orientationSpace);

						calculatePair(generatedSamples, scriptWorkdir,
								processor, calcTimeFormat, pairs.size());

						System.out.println(String.format(
								"Processed %d out of %d atomic pairs.",
								++processedPairCount, pairs.size()));
					}
				}
			else if (runType == RunType.VISUALIZE)
			{
				// Visualization writes one scene per pair and runs no calculations.
				for (PairIndices pair : pairs)
					visualize(scriptWorkdir, reagent1Path, pair.reagent1AtomIndex, reagent2Path, pair.reagent2AtomIndex, INTER_ATOMIC_DISTANCE, eligibility,
							orientationSpace);

				System.out.println(String.format(
						"Created a visualization of %d atomic pairs.",
						pairs.size()));
			}

			if (runType != RunType.VISUALIZE)
				System.out.println(String.format(
						"Calculations finished on %s",
						calcTimeFormat.format(new Date())));

			// Releases the license once all pairs are done, before the report stream closes.
			license.release();
		}
	}

	private static void calculatePair(List<String> generatedSamples,
			String scriptWorkdir,
			CalculationsAPI.CalculationProcessor processor,
			SimpleDateFormat calcTimeFormat, int pairsCount)
			throws IOException, DocumentException
	{
		// Runs the scan experiment named by this string on all of the pair's scenes; false means
		// the stage did not finish in time, and the chain stops with an error message.
		boolean reactionsDone = WorkspaceAPI.createAndRunExperiments(processor,
				generatedSamples, "MO-G-PM3_H2O_Omap1");

		if (reactionsDone)
		{
			// Each stage gets its inputs from the successful calculations found in the working
			// directory, not from the list passed to the previous stage.
			List<String> successfulReactions = CalculationsAPI
					.getSuccessfulCalculations(scriptWorkdir, true);

			if (successfulReactions.size() > 0)
			{
				System.out.println(String.format(
						"Reaction maps calculated successfully on %s. Looking for candidates for a transtion state.",
						calcTimeFormat.format(new Date())));

				// Transition State search and refinement
				List<String> tsCandidates = getReactionCandidates(
						successfulReactions);

				if (tsCandidates.size() > 0)
				{
					System.out.println(String.format(
							"%d TS candidates have been found. Running 'refine'",
							tsCandidates.size()));
					// Refinement runs on the TS files written by getReactionCandidates.
					boolean refineDone = WorkspaceAPI.createAndRunExperiments(
							processor, tsCandidates,
							"OG_MO-G-PM3_H2O_TS");

					if (refineDone)
					{
						List<String> successfulRefines = CalculationsAPI
								.getSuccessfulCalculations(scriptWorkdir,
										true);
						if (successfulRefines.size() > 0)
						{
							System.out.println(String.format(
									"TS candidates refined successfully on %s. "
											+ "Running 'verify'.",
									calcTimeFormat.format(new Date())));
							// Verification is run on the same TS candidate paths, and the IR
							// analysis below then reads vibrational data from those files.
							boolean verifyDone = WorkspaceAPI.createAndRunExperiments(
									processor, tsCandidates,
									"MO-G-PM3_H2O_Force");

							if (verifyDone)
							{
								List<String> successfulVerifies = CalculationsAPI
										.getSuccessfulCalculations(scriptWorkdir,
												true);
								if (successfulVerifies.size() > 0)
								{
									System.out.println(String.format(
											"TS candidates 'verified' on %s. Analyzing IR transitions.",
											calcTimeFormat.format(new Date())));

									// Only candidates with exactly one negative frequency go on to
									// the reaction path stage.
									List<String> singlePeakSamples = analyzeIRPeaks(
											tsCandidates);

									if (singlePeakSamples.size() > 0)
									{
										// Copies of the single-peak samples go into a subfolder,
										// which cleanupExperimentFiles does not delete.
										saveSamples(
												new File(scriptWorkdir, "TS_IR_single_negative").getAbsolutePath(),
												singlePeakSamples);
										System.out.println(String.format(
												"%d TS candidates contain a single, negative IR peak. Running 'find reaction paths'",
												singlePeakSamples.size()));
										// The reaction path stage runs on the single-peak sample
										// paths in the working directory, not on the copies.
										boolean ircDone = WorkspaceAPI.createAndRunExperiments(
												processor, singlePeakSamples,
												"MO-G_IRC_PM3+1_H2O");

										if (ircDone)
										{
											List<String> successfulIRCs = CalculationsAPI
													.getSuccessfulCalculations(scriptWorkdir,
															true);
											if (successfulIRCs.size() > 0)
											{
												System.out.println("All calculations done. Analyzing reaction paths.");
												// getReactions looks for the IRC map next to each
												// successful sample and keeps those whose energy
												// change passes the limit.
												List<String> reactions = getReactions(
														successfulIRCs);

												if (reactions.size() > 0)
												{
													String resultFolderPath = new File(
															scriptWorkdir,
															"results").getAbsolutePath();

													saveReactions(
															resultFolderPath,
															reactions);

													System.out.println(String.format(
															"%d possible reactions detected automatically and copied to %s",
															reactions.size(),
															resultFolderPath));
													System.out.println("Verify with human inteligence.");

												}
												else
													System.out.println(String.format(
															"None of the analyzed reaction paths changes energy by more than %.1f kcal/mol. "
																	+ "Automated search failed.",
															REACTION_ENERGY_TRESHOLD));

												// Cleanup runs only on this branch, after successful
												// reaction path calculations, so earlier failures
												// leave the pair's files in the working directory.
												cleanupExperimentFiles(
														scriptWorkdir);
											}
										}
										else
											System.err.println(
													"Failed to 'find reaction paths' within the alloted time");
									}
									else
										System.out.println(
												"None of the TS candidates contain a single, negative IR peak.");
								}
							}
							else
								System.err.println(
										"Failed to 'verify' within the alloted time");
						}
					}
					else
						System.err.println(
								"Failed to 'refine' within the alloted time");
				}
				else
					System.out.println(
							"TS candidates for this pair have not been found.");
			}
		}
		else
			System.err.println(
					"Failed to calculate the reaction maps within the alloted time");
	}

}
