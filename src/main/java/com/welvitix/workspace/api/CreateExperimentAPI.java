package com.welvitix.workspace.api;

import com.commonplatform.dataio.MoleculeIO;
import com.commonplatform.dataio.qeif.CreateQEInputUtil;
import com.commonplatform.plugin.ProcedureData;
import com.commonplatform.plugin.ProcedureState;
import com.commonplatform.plugin.Procedures;
import com.welvitix.KnownProcedures;
import com.welvitix.Util;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Groupper;
import com.welvitix.chemicalsample.LibraryMatch;
import com.welvitix.chemicalsample.LibraryMatchParams;
import com.welvitix.chemicalsample.MDBox;
import com.welvitix.chemicalsample.MEMDConditions;
import com.welvitix.chemicalsample.MEMDConditionsEnums;
import com.welvitix.chemicalsample.MEMDConditionsPart;
import com.welvitix.chemicalsample.MEMDSimulationParams;
import com.welvitix.chemicalsample.QEMultiSettings;
import com.welvitix.chemicalsample.QESettings;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.chemicalsample.subsearch.Molecule;
import com.welvitix.chemicalsample.subsearch.helpers.ChemicalSampleSubsearchTools;
import com.welvitix.install.KnownEngines;
import com.welvitix.install.License;
import com.welvitix.procedure.CACheProcedure;
import com.welvitix.procedure.IndexElement;
import com.welvitix.procedure.ManagedProcedure;
import com.welvitix.procedure.ManagedProcedures;
import com.welvitix.procedure.ProcedureFilter;
import com.welvitix.procedure.ProcedureLibrary;
import com.welvitix.procedure.ProcedureParams;
import com.welvitix.workspace.calculation.InputValidator;
import com.welvitix.workspace.dialog.QuantumESPRESSOProcedure;
import com.welvitix.workspace.md.Library;
import com.welvitix.workspace.md.LibraryFunction;
import com.welvitix.workspace.md.LibraryProgressListener;
import com.welvitix.workspace.md.PotentialLibraries;
import com.welvitix.workspace.md.dialog.SupergroupPair;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.dom4j.DocumentException;

/**
 * API allowing to specify an experiment on scripting level. The main steps
 * needed to create an experiment are:</br>
 * <ul>
 * <li>Create a working directory and copy the sample and other required files
 * into it (see <code>setupWorkdir</code>).
 * <li>Make sure the engine-specific atomic data and calculation settings are
 * available for the sample (for example <code>setupQEAtomicData</code> and
 * <code>setupQESettings</code>).
 * <li>Create a new experiment (for example
 * <code>createQuantumESPRESSOExperiment</code> or
 * <code>createGeneralExperiment</code>) supplying it the chemical sample file.
 * </ul>
 * <p>
 * Each created experiment is added to the managed procedures of the parent
 * directory of its working directory and marked as batched.
 * </p>
 */
public class CreateExperimentAPI
{
    /**
     * This matches the whole name case-insensitively, with an optional space, underscore or
     * hyphen, e.g. "Rigid Body", "rigid_body", "RIGID-BODY" or "RigidBody".
     */
    private static final Pattern RIGID_BODY_PATTERN = Pattern.compile("Rigid[_\\- ]?Body", Pattern.CASE_INSENSITIVE);

    /**
     * Creates a unique working directory next to the sample file and copies the
     * supplied files into it.
     * <p>
     * Example of usage is illustrated by <code>main()</code> method of the class.
     * </p>
     * <p>
     * For example, if the file is located at
     * <code>/home/user/sample_a.csf</code>, then a directory such as
     * <code>/home/user/sample_a.tmp</code> is created and returned.
     * </p>
     * 
     * @param sampleFile the sample file to be copied to the created working
     *                   directory
     * @param files      other files to be copied to the created working directory
     *                   (absolute paths)
     * @return the absolute path to the created working directory
     * @throws IOException
     */
    public static String setupWorkdir(String sampleFile, String... files) throws IOException
    {
	// A unique name keeps repeated calls for the same sample from reusing a directory.
	File tmpFolder = Util.createUniqueFile(new File(sampleFile), "tmp");
	// Copy the essential files into the temp folder
	FileUtils.copyFileToDirectory(new File(sampleFile), tmpFolder);
	for (String file : files)
	{
	    FileUtils.copyFileToDirectory(new File(file), tmpFolder);
	}
	return tmpFolder.getAbsolutePath();
    }

    /**
     * Copies a file to a specified working directory and returns the absolute path
     * of its copy.
     * 
     * @throws IOException
     */
    public static String copySample(String sampleFile, String workdir) throws IOException
    {
	File sampleOriginalFile = new File(sampleFile);
	File sampleFileInFolder = new File(workdir, sampleOriginalFile.getName());
	// A unique name keeps an existing file in workdir from being overwritten.
	sampleFileInFolder = Util.createUniqueFile(sampleFileInFolder);
	FileUtils.copyFile(sampleOriginalFile, sampleFileInFolder);
	return sampleFileInFolder.getAbsolutePath();
    }

    /**
     * Copies the Quantum ESPRESSO atomic data files required by the sample into
     * the specified working directory.
     * 
     * @param sampleFile the chemical sample file used to identify the required list of atomic data files
     * @param workdir the path of the working directory
     * @throws IOException
     */
    public static void setupQEAtomicData(String sampleFile, String workdir) throws IOException
    {
	CreateQuantumESPRESSOExperimentAPI.setupPotentials(sampleFile, workdir);
    }
    
    /**
     * Associates settings with a specified experiment and calculation type 
     * @param sampleFile the file of the (molecular) sample
     * @param procID the procedure ID that supports the calculation type in the settings
     * @throws IOException 
     */
    public static void setupQESettings(String sampleFile, String procID) throws IOException
    {
	KnownProcedures.QECalcType calcType = KnownProcedures.QECalcType.forProcID(procID);
	// An unknown procedure ID is reported as an IOException, and no settings are saved.
	if (calcType == null) throw new IOException(String.format("Unrecognized QE procedure ID: %s", procID));
	QESettings calcTypeSettings = new QESettings(calcType); 
	QEMultiSettings multiSettings = new QEMultiSettings(calcType, calcTypeSettings);
	CreateQEInputUtil.saveSettings(multiSettings, calcType, new File(sampleFile));
    }

    /**
     * Creates a new Quantum ESPRESSO experiment.
     * 
     * @param workdir   the path of the working project directory
     * @param inputFile the Quantum ESPRESSO input file (examples: xxxx.inp or
     *                  xxxx.in)
     * @param procID    the procedure (also known as calculator) unique identifier
     * @return the {@link CACheProcedure} object representing the created experiment 
     * for a user interface
     * @throws IOException
     * @throws DocumentException
     */
    public static CACheProcedure createQuantumESPRESSOExperiment(String workdir, String inputFile, String procID)
	    throws IOException, DocumentException
    {

	// The filter limits the library to Quantum ESPRESSO procedures, so an ID that exists for
	// another engine fails the lookup here.
	ProcedureFilter procFilter = new ProcedureFilter("chemical sample", "band structure",
		new KnownEngines[] { KnownEngines.QUANTUM_ESPRESSO });
	ProcedureLibrary procLibrary = ProcedureLibrary.getCopy(0, true, procFilter);

	IndexElement requestedProcedure = procLibrary.getIndexElement(procID);
	if (requestedProcedure == null)
	    throw new IOException(String.format("Failed to locate the requested Quantum ESPRESSO procedure: %s", procID));

	// Procedures are retrieved relative to the current working directory of the process.
	File welvitixFolder = new File(".");
	// Retrieve the required procedure folder
	Procedures.retrieveProcedure(requestedProcedure.getId(), requestedProcedure.getBasePath(), welvitixFolder, new File(workdir));

	//
	// Create the procedure parameters
	//
	ProcedureParams params = new ProcedureParams(new String[] { inputFile }, requestedProcedure, "localhost");
	CACheProcedure proc = new QuantumESPRESSOProcedure(new File(workdir), new File(inputFile), params);

	storeExperiment(proc);
	return proc;
    }

    /**
     * Creates an experiment for a given procedure ID and sample.
     * 
     * @param expWorkdir the experiment working directory
     * @param inputFile  the input (sample) file
     * @param procID     the procedure ID
     * @return the {@link CACheProcedure} object representing the created experiment 
     * for a user interface
     * @throws IOException 
     * @throws DocumentException 
     */
    public static CACheProcedure createGeneralExperiment(String expWorkdir, String inputFile, String procID)
	    throws IOException, DocumentException
    {
	ProcedureLibrary procLibrary = ProcedureLibrary.getCopy(0, true);
	IndexElement requestedProcedure = procLibrary.getIndexElement(procID);
	if (requestedProcedure == null)
	    throw new IOException(String.format("Failed to locate the requested procedure: %s", procID));

	return createGeneralExperiment(expWorkdir, inputFile, requestedProcedure);
    }
    
    /**
     * Creates an experiment for a given procedure name, category and sample.
     * 
     * @param expWorkdir the experiment working directory
     * @param inputFile  the input (sample) file
     * @param categoryName the USER friendly category name, not ID
     * @param propertyName the USER friendly property name, not ID
     * @param procedureName the USER friendly procedure name, not ID
     * @return the {@link CACheProcedure} object representing the created experiment 
     * for a user interface
     * @throws IOException 
     * @throws DocumentException 
     */
    public static CACheProcedure createGeneralExperiment(String expWorkdir, String inputFile, String categoryName, String propertyName, String procedureName)
	    throws IOException, DocumentException
    {
	ProcedureLibrary procLibrary = ProcedureLibrary.getCopy(0, true);
	IndexElement requestedProcedure = procLibrary.getIndexElement(categoryName, propertyName, procedureName);
	if (requestedProcedure == null)
	    throw new IOException(String.format("Failed to locate the requested procedure: %s -> %s -> %s", categoryName, propertyName, procedureName));

	return createGeneralExperiment(expWorkdir, inputFile, requestedProcedure);
    }

    /**
     * Assigns intra-molecular and inter-molecular potential libraries to the
     * specified chemical sample. If the intra-molecular library name matches
     * "Rigid Body", no intra-molecular library is used and the molecules are
     * matched as rigid bodies.
     * 
     * @param cs                     the chemical sample
     * @param intraLibraryName the intra-molecular library name or "Rigid Body"
     * @param interLibraryName the inter-molecular library name
     * @return <b><tt>true</tt></b> if no problems were detected
     * @throws IOException
     */
    public static boolean assignMDMEPotential(ChemicalSample cs, String intraLibraryName, String interLibraryName)
	    throws IOException
    {
	List<String> errorLog = new ArrayList<>();

	//
	// Separate the molecular configuration into its components.
	//
	// Without this step the matching will not be done properly.
	//
	Groupper groupper = new Groupper(cs);
	boolean success = groupper.groupAtoms();
	if (!success)
	    errorLog.addAll(groupper.getLog());
	//
	// Retrieve the libraries and match them: the intra-molecular library to
	// each supergroup and the inter-molecular library to each supergroup pair.
	//
	ArrayList<LibraryMatch> matches = new ArrayList<>();
	// The library stage runs only if grouping logged no problems. Every later stage is likewise
	// skipped once errorLog holds an entry.
	if (errorLog.size() == 0)
	{
	    //
	    // Make sure the library is available
	    //
	    File potlibDirectory = new File("Plugins/MD-ME/PotLib");
	    // started outside the install folder: the configured install folder holds it
	    if (!potlibDirectory.exists() && WELVITIXPreferences.getCAChePath() != null)
		potlibDirectory = new File(WELVITIXPreferences.getCAChePath(), "Plugins/MD-ME/PotLib");
	    if (!potlibDirectory.exists())
	    {
		errorLog.add(String.format("Directory %s does not exist", potlibDirectory.getAbsolutePath()));
	    } else
	    {
		boolean rigidBody = RIGID_BODY_PATTERN.matcher(intraLibraryName).matches();
		PotentialLibraries libraries = PotentialLibraries.getInstance(potlibDirectory);
		Library requestedIntraLibrary = rigidBody ? null : libraries.getStandardLibrary(intraLibraryName);
		Library requestedInterLibrary = libraries.getStandardLibrary(interLibraryName);
		// The && binds tighter than ||, so this rejects a missing intra library only when rigid
		// body mode is off, and rejects a missing inter library in every case.
		if (requestedIntraLibrary == null && !rigidBody || requestedInterLibrary == null)
		{
		    errorLog.add(String.format("Cannot locate either of the requested libraries: %s, %s",
			    intraLibraryName, interLibraryName));
		} else
		{
		    // The rigid body check comes first because the intra library is null in that mode.
		    if (!rigidBody && !requestedIntraLibrary.isItemsLoaded())
			requestedIntraLibrary.loadItems(errorLog);
		    if (!requestedInterLibrary.isItemsLoaded())
			requestedInterLibrary.loadItems(errorLog);
		    if (errorLog.size() == 0)
		    {
			//
			// Clear the previous supergroups and their potentials
			//
			cs.clearAllSelectionFlag(SelFlag.TSELECT1);
			cs.getMEMDPotentialMatchData().setAllSelectionFlag(SelFlag.TSELECT1);
			cs.getMEMDPotential().setAllSelectionFlag(SelFlag.TSELECT1);
			cs.getMEMDSubstructure().setAllSelectionFlag(SelFlag.TSELECT1);
			// From here on the previous potentials are gone, even if building or matching fails
			// below and the method returns false.
			cs.deleteSelectedObjectsCore(SelFlag.TSELECT1);
			//
			// Convert to the potential calculator format
			//
			cs.getAtomsTable().setMDCharge();
			//
			// Build molecules for this chemical sample
			//
			Map<PartRef, Molecule> molecules = new HashMap<>();
			// Every supergroup gets a molecule with DREIDING atom and bond types before any
			// library is applied. Errors from building are collected, and matching is skipped
			// below if any occur.
			for (int i = 0; i < cs.getSupergroups().size(); i++)
			{
			    PartRef sgRef = cs.getSupergroups().getPartRef(i);
			    Molecule molecule = ChemicalSampleSubsearchTools.buildMolecule(cs, sgRef, errorLog);
			    ChemicalSampleSubsearchTools.setMEAtomAndBondTypesUsingDREIDINGScheme(molecule, cs);
			    molecules.put(sgRef, molecule);
			}
			if (errorLog.size() == 0)
			{
			    //
			    // Now match the chemical sample
			    //
			    LibraryMatchParams params = new LibraryMatchParams();
			    // In rigid body mode the constraint is set, and applyLibrary receives a null intra
			    // library.
			    if (rigidBody)
				params.setConstraintCondition(LibraryMatchParams.ConstraintCondition.RIGIDBODY);
			    // Supergroup intra-molecular
			    for (int i = 0; i < cs.getSupergroups().size(); i++)
			    {
				PartRef sgRef = cs.getSupergroups().getPartRef(i);
				Molecule molecule = molecules.get(sgRef);
				LibraryMatch match = applyLibrary(requestedIntraLibrary, false, errorLog, sgRef, null, params,
					molecule, cs);
				matches.add(match);
			    }
			    // Super-group pairs inter-molecular
			    SupergroupPair[] pairs = SupergroupPair.getPairs(cs.getSupergroups(),
				    cs.getSupergroups().getAllSupergroups());
			    for (SupergroupPair pair : pairs)
			    {
				PartRef sgRef = pair.getRef1();
				// Pairs are looked up by their first reference, and every supergroup has a
				// molecule from the loop above.
				Molecule molecule = molecules.get(sgRef);
				PartRef sgOtherRef = pair.getRef2();
				// The inter phase passes null matching parameters.
				LibraryMatch match = applyLibrary(requestedInterLibrary, true, errorLog, sgRef, sgOtherRef,
					null, molecule, cs);
				matches.add(match);
			    }
			}
		    }
		}
	    }
	}

	// Report problems if there were any, otherwise the matching statistics
	if (errorLog.size() > 0)
	{
	    System.err.println(String.format("Problem(s) detected during pre-processing of %s:", cs.getName()));
	    for (String entry : errorLog)
		System.err.println(entry);
	} else
	{
	    int allSubs = 0;
	    int matchedSubs = 0;
	    for (LibraryMatch match : matches)
	    {
		// Matches with no identified substructures add nothing to either count.
		if (match.getIdentifiedSubstructuresCount() > 0)
		{
		    allSubs += match.getIdentifiedSubstructuresCount();
		    for (Integer functionID : match.getMatches().keySet())
		    {
			Map<int[], double[]> functionMatches = match.getMatches().get(functionID);
			for (int[] interaction : functionMatches.keySet())
			{
			    // An interaction whose value is null was identified but not matched. For example,
			    // 8 non-null values out of 10 identified prints 80.000%.
			    if (functionMatches.get(interaction) != null)
				matchedSubs++;
			}
		    }
		}
	    }
	    double percentMatched = allSubs > 0 ? 100.0 * matchedSubs / allSubs : 0.0;
	    System.out.println(String.format("Matched %.3f%% interactions in %s", percentMatched, cs.getName()));
	}
	return errorLog.size() == 0;
    }

    /**
     * Sets simulation conditions and parameters required for a chemical sample. 
     * Note that this method does not exclude further calls to ad-hoc methods used 
     * to customize some of the settings, such as
     * <ul>
     * <li><code>customizeMDMEConditions(ChemicalSample, Double, Map, Double, Map)</code>
     * <li><code>customizeMDMEConditions(ChemicalSample, String, String, Map)</code>
     * </ul>
     * @param cs               the chemical sample
     * @param ensambleName     the ensemble name (case insensitive)
     * @param lengthOfRun      the number of steps to be run
     * @param timeStep         the time step
     * @param startStepForOutput the step after which the output starts to be recorded
     * @param stepIntervalForOutput   the step interval for output; every n-th step
     *                         gets into output (n = step interval)
     * @return <b><tt>true</tt></b> if the ensemble name was recognized
     * @throws IOException
     */
    public static boolean setupMDMEConditions(ChemicalSample cs, String ensambleName, int lengthOfRun, double timeStep, int startStepForOutput,
	    int stepIntervalForOutput) throws IOException
    {
	boolean valid = true;
	MEMDConditionsPart condPart = cs.getMEMDConditions();
	MEMDConditions cond = condPart.get();

	// Set up basic conditions.
	try
	{
	    // The name is upper-cased, so "ntv" selects NTV. When the name is unknown, the method
	    // still applies and stores the remaining settings but returns false.
	    MEMDConditionsEnums.Ensemble ensamble = MEMDConditionsEnums.Ensemble.valueOf(ensambleName.toUpperCase());
	    cond.setEnsemble(ensamble);
	}
	catch (IllegalArgumentException iae)
	{
	    System.err.println(String.format("Invalid ensamble name: %s", ensambleName));
	    valid = false;
	}
	cond.setLengthOfRun(lengthOfRun);
	cond.setTimeStep(timeStep);
	cond.setStartStepForOutput(startStepForOutput);
	cond.setStepIntervalForOutput(stepIntervalForOutput);
	condPart.set(cond);

	// Init and add the EEM part of conditions.
	MEMDConditions.EEM eem = new MEMDConditions.EEM();
	// A fresh default EEM part replaces any existing one on each call.
	condPart.setEEM(eem);

	//
	// Generate default simulation parameters
	//
	MEMDSimulationParams simParams = new MEMDSimulationParams();
	// Every call resets the simulation parameters to defaults, so any customization made before
	// this method is lost.
	cs.getMEMDSimulationParams().set(simParams);

	// Update the cutoff to fit the box
	MDBox mdBox = cs.getMDBoxPart().getBox();
	// This must follow the set() above, because storing fresh default parameters would discard any
	// cutoff written earlier. The cutoff is limited by the box through calcInterCutoff, capped at
	// MAX_CUTOFF.
	cs.getMEMDSimulationParams().updateCutoff(mdBox.calcInterCutoff(MEMDSimulationParams.MAX_CUTOFF));

	return valid;
    }
    
    /**
     * Sets temperature and pressure simulation conditions for a chemical sample.
     * @param cs     the chemical sample
     * @param temperature the temperature
     * @param temperatureSchedule table of temperature changes (step is the key, temperature is the value). 
     * @param pressure the pressure
     * @param pressureSchedule table of pressure changes (step is the key, pressure is the value). 
     * @return <b><tt>true</tt></b> if all conditions were possible to set with passed values
     */
    public static boolean customizeMDMEConditions(ChemicalSample cs, Double temperature, Map<Integer, Double> temperatureSchedule,
	    Double pressure, Map<Integer, Double> pressureSchedule)
    {
	boolean valid = true;
	MEMDConditions cond = cs.getMEMDConditions().get();
	MEMDConditionsEnums.Ensemble ensamble = cond.getEnsemble();

	// This part accepts temperature parameters
	if (temperature != null)
	{
	    // Temperature is rejected for NEV and NPH.
	    if (ensamble == MEMDConditionsEnums.Ensemble.NEV || ensamble == MEMDConditionsEnums.Ensemble.NPH)
	    {
		// Parameter is not suitable for the specified run ensemble
		System.err.println(String.format("Temperature cannot be specified in %s", ensamble.name()));
		valid = false;
	    } else
	    {
		SortedSet<MEMDConditions.ParameterData> steps = null;
		if (temperatureSchedule != null && temperatureSchedule.size() > 0)
		{
		    // The TreeSet keeps the entries in ParameterData's natural order, and the check below
		    // reads steps.last() as the final scheduled step. Map keys are unique, so each step
		    // occurs at most once.
		    steps = new TreeSet<>();
		    for (Integer step : temperatureSchedule.keySet())
			steps.add(new MEMDConditions.ParameterData(step, temperatureSchedule.get(step)));
		    // Should the schedule be longer than the run, it is invalid
		    if (steps.last().getStepNumber().intValue() > cond.getLengthOfRun())
		    {
			System.err.println(String.format("Last step %d of the schedule exceeds the length of run %d",
				steps.last().getStepNumber(), cond.getLengthOfRun()));
			valid = false;
		    }
		}
		if (steps == null)
		{
		    cond.setTemperature(
			    new MEMDConditions.Temperature(MEMDConditionsEnums.ChangeMode.CONSTANT, temperature.doubleValue()));
		} else
		{
		    cond.setTemperature(new MEMDConditions.Temperature(MEMDConditionsEnums.ChangeMode.VARIABLE,
			    temperature.doubleValue(), steps));
		}
	    }
	}
	
	if (pressure != null)
	{
	    // Pressure is rejected for NEV and NTV.
	    if (ensamble == MEMDConditionsEnums.Ensemble.NEV || ensamble == MEMDConditionsEnums.Ensemble.NTV)
	    {
		// Parameter is not suitable for the specified run ensemble
		System.err.println(String.format("Pressure cannot be specified in %s", ensamble.name()));
		valid = false;
	    } else
	    {
		SortedSet<MEMDConditions.ParameterData> steps = null;
		if (pressureSchedule != null && pressureSchedule.size() > 0)
		{
		    steps = new TreeSet<>();
		    for (Integer step : pressureSchedule.keySet())
			steps.add(new MEMDConditions.ParameterData(step, pressureSchedule.get(step)));
		    // Should the schedule be longer than the run, it is invalid
		    if (steps.last().getStepNumber().intValue() > cond.getLengthOfRun())
		    {
			System.err.println(String.format("Last step %d of the schedule exceeds the length of run %d",
				steps.last().getStepNumber(), cond.getLengthOfRun()));
			valid = false;
		    }
		}
		if (steps == null)
		{
		    cond.setPressure(new MEMDConditions.Pressure(MEMDConditionsEnums.ChangeMode.CONSTANT, pressure.doubleValue()));
		} else
		{
		    cond.setPressure(new MEMDConditions.Pressure(MEMDConditionsEnums.ChangeMode.VARIABLE,
			    pressure.doubleValue(), steps));
		}
	    }
	}
	
	// The conditions are written back only when every check passed. A rejected temperature
	// therefore also keeps an accepted pressure from being stored.
	if (valid)
	{
	    cs.getMEMDConditions().set(cond);
	}
	return valid;
    }
    
    /**
     * Sets cell deformation simulation conditions for a chemical sample. The
     * variable cell axis and its schedule must be either both specified or both
     * <b><tt>null</tt></b>.
     * @param cs     the chemical sample
     * @param cellShape the cell shape value. This is a user-facing name, not an enum constant.
     * @param variableCellAxis the axis that varies in size during the run. This is a user-facing name, not an enum constant.
     * @param variableAxisSchedule the schedule for the axis size (step is key, size is value).
     * @return <b><tt>true</tt></b> if all conditions were possible to set with passed values
     */
    public static boolean customizeMDMEConditions(ChemicalSample cs, String cellShape, String variableCellAxis, Map<Integer, Double> variableAxisSchedule)
    {
	boolean valid = true;
	MEMDConditions cond = cs.getMEMDConditions().get();
	MEMDConditionsEnums.Ensemble ensamble = cond.getEnsemble();

	if (cellShape != null)
	{
	    // Cell shape is rejected for NEV and NTV.
	    if (ensamble == MEMDConditionsEnums.Ensemble.NEV || ensamble == MEMDConditionsEnums.Ensemble.NTV)
	    {
		// Parameter is not suitable for the specified run ensemble
		System.err.println(String.format("Cell shape cannot be specified in %s", ensamble.name()));
		valid = false;
	    } else
	    {
		MEMDConditionsEnums.CellShape recognized = MEMDConditionsEnums.CellShape.forName(cellShape);
		if (recognized == null)
		{
		    System.err.println(String.format(
			    "Cell shape '%s' cannot be recognized. Use one of: 'Varies', 'Remains Cubic', 'Remains Rectangular'",
			    cellShape));
		    valid = false;
		} else
		{
		    cond.setCellShape(recognized);
		}
	    }
	}

	// XOR is true when exactly one of the axis and its schedule is given. Both null skips the axis
	// step, and both given proceeds to validation.
	if ((variableCellAxis != null ^ variableAxisSchedule != null))
	{
	    // Can't decide which part has to be set
	    System.err.println("In order to customize a cell axis length, both axis name and length schedule are required.");
	    valid = false;
	} else if (variableCellAxis != null)
	{
	    MEMDConditionsEnums.ChangeMode recognized = MEMDConditionsEnums.ChangeMode.forName(variableCellAxis);
	    // Cell axis length is rejected for NPH and NTP, after the name has been parsed.
	    if (ensamble == MEMDConditionsEnums.Ensemble.NPH || ensamble == MEMDConditionsEnums.Ensemble.NTP)
	    {
		System.err.println(String.format("Cell axis length cannot be specified in %s", ensamble.name()));
		valid = false;
	    } else
	    {
		if (recognized == null)
		{
		    System.err.println(String.format(
			    "Cell axis '%s' cannot be recognized. Use one of: 'Variable in a-axis', 'Variable in b-axis', 'Variable in c-axis'",
			    variableCellAxis));
		    valid = false;
		} else if (recognized != MEMDConditionsEnums.ChangeMode.VARIABLE_IN_A_AXIS
			&& recognized != MEMDConditionsEnums.ChangeMode.VARIABLE_IN_B_AXIS
			&& recognized != MEMDConditionsEnums.ChangeMode.VARIABLE_IN_C_AXIS)
		{
		    System.err.println(String.format(
			    "Cell axis '%s' is not valid. Use one of: 'Variable in a-axis', 'Variable in b-axis', 'Variable in c-axis'",
			    variableCellAxis));
		    valid = false;
		} else if (variableAxisSchedule.size() == 0)
		{
		    System.err.println("Variable axis schedule is empty.");
		    valid = false;
		} else
		{
		    SortedSet<MEMDConditions.ParameterData> steps = new TreeSet<>();
		    for (Integer step : variableAxisSchedule.keySet())
			steps.add(new MEMDConditions.ParameterData(step, variableAxisSchedule.get(step)));
		    if (steps.last().getStepNumber().intValue() > cond.getLengthOfRun())
		    {
			System.err.println(String.format("Last step %d of the schedule exceeds the length of run %d",
				steps.last().getStepNumber(), cond.getLengthOfRun()));
			valid = false;
		    } else
		    {
			// Only the schedule defines the axis length here, so Double.NaN is passed where a
			// single value would otherwise go.
			cond.setCellLength(new MEMDConditions.CellLength(recognized, Double.NaN, steps));
		    }
		}
	    }
	}
	
	if (valid)
	{
	    cs.getMEMDConditions().set(cond);
	}
	return valid;
    }

    /**
     * Validates the conditions set earlier with other methods.
     * 
     * @param cs     the chemical sample
     * @param procID the procedure ID for the experiment this sample will be used
     * @return <b><tt>true</tt></b> if the input is valid
     */
    public static boolean validateMDMEConditions(ChemicalSample cs, String procID)
    {
	List<String> errorLog = new ArrayList<>();
	InputValidator validator = new InputValidator(cs);
	boolean valid = validator.isMDMEInputValid(procID, errorLog);
	if (!valid)
	{
	    System.err.println(String.format("Problem(s) detected during validation of %s:", cs.getName()));
	    for (String entry : errorLog)
		System.err.println(entry);
	}
	return valid;
    }

    /**
     * Matches the specified library with a molecular mechanics model
     * 
     * @param library      the MDME library to be attributed, <b><tt>null</tt></b>
     *                     is accepted for the intra-molecular phase
     * @param moleculeRef1 the reference of the molecule or super-group to be
     *                     attributed
     * @param moleculeRef2 the reference of the other super-group for the
     *                     inter-molecular phase
     * @param params       the library matching parameters
     * @param molecule     the molecule built for the matching process
     * @param cs           the chemical sample which get the matching results
     */
    private static LibraryMatch applyLibrary(Library library, boolean interMolecular, List<String> errorLog,
	    PartRef moleculeRef1, PartRef moleculeRef2, LibraryMatchParams params, Molecule molecule,
	    ChemicalSample cs)
    {
	LibraryProgressListener progressListener = new DeafLibraryProgressListener();
	// Retrieve matching entries for each matching function
	Map<Integer, Map<int[], double[]>> allMatches = new LinkedHashMap<>();
	int allIdentifiedSubstructuresCount = 0;
	LibraryMatch match = null;
	// A null library is accepted only for the intra phase. It yields a "Rigid Body" match with no
	// entries and a zero count.
	if (!interMolecular && library == null)
	    match = new LibraryMatch("Rigid Body", allMatches, params, allIdentifiedSubstructuresCount, interMolecular);
	else
	{
	    for (LibraryFunction item : library.getItems())
	    {
		// Process this phase only
		if (item.isInterMolecular() != interMolecular)
		    continue;
		Map<int[], double[]> itemMatches = null;
		if (interMolecular)
		    itemMatches = item.getMatchingInterEntries(moleculeRef1, moleculeRef2, cs, errorLog, progressListener);
		else
		    itemMatches = item.getMatchingIntraEntries(molecule, moleculeRef1, cs, errorLog, progressListener);
		// The identified count grows for every function of the phase, even one with no matching
		// entries, and feeds the percentage in assignMDMEPotential.
		allIdentifiedSubstructuresCount += item.getIdentifiedSubstructuresCount();
		// Functions without matches are left out, so getMatches() holds only function IDs with at
		// least one entry.
		if (itemMatches.size() > 0)
		    allMatches.put(item.getFunctionID(), itemMatches);
	    }
	    match = new LibraryMatch(library.toString(), allMatches, params, allIdentifiedSubstructuresCount,
		    interMolecular);
	}
	// Intra results are stored under the single supergroup, and inter results under the pair.
	if (interMolecular)
	    cs.getMEMDPotentialMatchData().setMatchData(match, new PartRef[] { moleculeRef1, moleculeRef2 });
	else
	    cs.getMEMDPotentialMatchData().setMatchData(match, new PartRef[] { moleculeRef1 });
	return match;
    }

    /**
     * Adds the specified procedure to the list of managed procedures
     * for the dedicated script working directory. The working directory is the
     * parent directory of the current workdir of the input procedure.
     * The new file of managed procedures is then serialized.
     * 
     * @param experiment the procedure to be stored in the list of the dedicated
     *                   managed procedure and serialized.
     */
    public static void storeExperiment(CACheProcedure experiment)
    {

	// The managed procedure list lives one level above the experiment workdir. With setupWorkdir
	// this is the directory holding the sample.
	File scriptWorkdir = experiment.getWorkDir().getParentFile();
	ManagedProcedures managedProcedures = new ManagedProcedures(scriptWorkdir);
	// The state is set before the procedure is wrapped and serialized, so the stored entry is
	// BATCHED.
	experiment.setState(ProcedureState.BATCHED);
	managedProcedures.add(new ManagedProcedure(experiment, true));
	// Each call builds the list from scriptWorkdir, adds one entry and writes it out again, so
	// experiments accumulate across calls.
	managedProcedures.serializeProcedures();
    }
    
    /**
     * Clears the specified script folder, undoing the creation of experiments.
     * <ul>
     * <li>Deletes any directories with names ending with <code>.tmp</code>
     * <li>Deletes the managed procedures files
     * </ul>
     * @param scriptWorkdir the scripting working directory path
     */
    public static void clearExperiments(String scriptWorkdir) throws IOException
    {
	// Remove the experimental directories
	File[] workdirContent = new File(scriptWorkdir).listFiles();
	if (workdirContent == null)
	    throw new IOException(String.format("Cannot list the script working directory %s", scriptWorkdir));
	for (File candidate: workdirContent)
	{
	    // Only directories ending in .tmp are deleted, as created by setupWorkdir. Files with that
	    // suffix are kept.
	    if (candidate.isDirectory() && candidate.getName().endsWith(".tmp"))
		FileUtils.deleteDirectory(candidate);
	}
	
	// Remove the unified batch files
	ManagedProcedures.deleteFiles(new File(scriptWorkdir));
    }

    /**
     * Creates an experiment for a given procedure and sample.
     * 
     * @param expWorkdir         the experiment working directory
     * @param inputFile          the input (sample) file
     * @param requestedProcedure the procedure index element
     * @return the {@link CACheProcedure} object representing the created experiment 
     * for a user interface
     * @throws IOException 
     * @throws DocumentException 
     */
    private static CACheProcedure createGeneralExperiment(String expWorkdir, String inputFile, IndexElement requestedProcedure)
	    throws IOException, DocumentException
    {
	// Procedure sources and parameter files are resolved relative to the current working directory
	// of the process.
	File welvitixFolder = new File(".");
	// Retrieve the required procedure folder
	Procedures.retrieveProcedure(requestedProcedure.getId(), requestedProcedure.getBasePath(), welvitixFolder,
		new File(expWorkdir));

	//
	// Parse the procedure
	//
	File procedureFile = Procedures.findFile(new File(expWorkdir), "xml");
	ProcedureData data = Procedures.parseProcedure(procedureFile);
	// Retrieve parameter files if present
	Procedures.retrieveParametersFiles(data.getSteps(), welvitixFolder, new File(expWorkdir));
	// Create the procedure parameters
	ProcedureParams params = new ProcedureParams(new String[] { inputFile }, requestedProcedure, "localhost");
	CACheProcedure proc = new CACheProcedure(new File(expWorkdir), new File(inputFile), params);

	storeExperiment(proc);
	return proc;
    }

    /**
     * A minimal, UI-less listener implementation that ignores progress and is
     * never canceled.
     */
    private static class DeafLibraryProgressListener implements LibraryProgressListener
    {
	@Override
	public void setCurrentItemPhase(LibraryItemPhase itemPhase) {}

	@Override
	public void setFractionalProgress(double progress) {}

	/**
	 * Always reporting not canceled lets library matching run to completion without a UI.
	 */
	@Override
	public boolean isCanceled()
	{
	    return false;
	}
    }

    public static void main(String[] argv) throws IOException, DocumentException
    {
	if (argv.length < 3)
	{
	    System.err.println(
		    "There must be at least 3 files specified: license file, original sample and a script working directory.");
	    System.exit(1);
	}
	// The license file is the first parameter
	String licenseFile = argv[0];
	if (!new File(licenseFile).exists())
	{
	    System.err.println(String.format("The specified license file does not exist: %s", licenseFile));
	    System.exit(1);
	}

	// The original sample is copied for each experiment
	String sampleFile = argv[1];
	if (!new File(sampleFile).exists())
	{
	    System.err.println(String.format("Sample file %s does not exist.", sampleFile));
	    System.exit(1);
	}

	String scriptWorkdir = argv[2];
	// A missing directory is created. An existing one must be an empty directory, so the
	// experiments and procedure files in it come only from this run.
	if (!new File(scriptWorkdir).exists())
	    new File(scriptWorkdir).mkdirs();
	else if (!new File(scriptWorkdir).isDirectory())
	{
	    System.err.println(String.format("Specified script working directory %s is not a directory.", scriptWorkdir));
	    System.exit(1);
	} else if (new File(scriptWorkdir).list().length > 0)
	{
	    System.err.println(String.format("Specified script working directory %s is not empty.", scriptWorkdir));
	    System.exit(1);
	}

	// Load the license and the plugins.
	License license = WorkspaceAPI.getLicense(licenseFile);
	// Plugins must be loaded before any procedure library lookup.
	WorkspaceAPI.loadPlugins(license);

	// Six experiments are made at 100, 130, 160, 190, 220 and 250.
	for (int i = 0; i < 6; i++)
	{
	    boolean created = createExperiment(sampleFile, scriptWorkdir, 100+i*30.0,
		    KnownProcedures.MDME.MD_RELAXATION.getProcedureID());
	    // The loop stops at the first experiment that could not be created.
	    if (!created) break;
	}

	// Release the license.
	license.release();
    }

    /**
     * Creates an experiment of the specified procedure for the given sample at a given temperature. 
     * @param sampleFile the path of the original sample file 
     * @param scriptWorkdir the script working directory 
     * @param temperature the temperature
     * @param procID the procedure ID
     * @return <b><tt>true</tt></b> if the creation was successful
     * @throws IOException 
     * @throws DocumentException 
     */
    private static boolean createExperiment(String sampleFile, String scriptWorkdir, double temperature, String procID) throws IOException, DocumentException
    {
	// Copy the original file to the temperature-dependent file
	String sampleNameCore = new File(sampleFile).getName();
	int extensionIndex = sampleNameCore.lastIndexOf('.');
	// Only the last extension is dropped. For example, "a.b.csf" becomes "a.b", and a name without
	// a dot is kept whole.
	if (extensionIndex >= 0)
	    sampleNameCore = sampleNameCore.substring(0, extensionIndex);
	// For example, sample water.csf at 130.0 gives "water_130.csf". The value is rounded to a
	// whole number.
	String copiedFileName = String.format("%s_%.0f.csf", sampleNameCore, temperature);
	File copiedSampleFile = new File(scriptWorkdir, copiedFileName);
	// An existing file of the same name in scriptWorkdir is overwritten.
	FileUtils.copyFile(new File(sampleFile), copiedSampleFile);
	sampleFile = copiedSampleFile.getAbsolutePath();
	
	boolean created = false;
	ChemicalSample cs = MoleculeIO.createChemicalSample(sampleFile);
	// The steps run in order and each runs only if the previous one succeeded: rigid body intra
	// library with ORGANIC inter library, then NTV for 6000 steps of 0.1 with output from step 100
	// every 100 steps, then temperature only. NTV accepts temperature but would reject pressure.
	if (CreateExperimentAPI.assignMDMEPotential(cs, "Rigid body", "ORGANIC"))
	{
	    // Setup the basic MDME conditions
	   
	    if (CreateExperimentAPI.setupMDMEConditions(cs, "NTV", 6000, 0.1, 100, 100))
	    // Customize the temperature only
	    if (CreateExperimentAPI.customizeMDMEConditions(cs, temperature, null, null, null))
	    {
		if (CreateExperimentAPI.validateMDMEConditions(cs, procID))
		{
		    // The sample is saved before its working directory is created, so that the copy placed
		    // in that directory carries the potentials and conditions.
		    MoleculeIO.save(cs);
		    // The working directory is created next to the copied sample inside scriptWorkdir, so
		    // storeExperiment's parent directory is scriptWorkdir itself.
		    String sampleWorkdir = CreateExperimentAPI.setupWorkdir(sampleFile);
		    CreateExperimentAPI.createGeneralExperiment(sampleWorkdir, sampleFile, procID);
		    created = true;
		}
	    }
	}
	return created;
    }
}
