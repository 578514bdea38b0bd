/*
 * Fits selected force-field potential parameters so that molecular-dynamics results match target
 * physical properties. Each chromosome's gene values are written into a copy of the template
 * sample, which is submitted as a procedure. The .sim output of each finished procedure is
 * analysed and scored against the target. run first drives a simplex phase through the inherited
 * optimize call, then builds an evolution population limited to the gene ranges seen in finished
 * runs and hands control to the inherited loop. Files from all but the best procedure are deleted
 * after each evaluation. On a stop that keeps results, if any result met the target accuracy, the
 * best genes are written into the libraries and offered for saving.
 */
package com.welvitix.workspace.md.paramopt;

import com.commonplatform.dataio.MoleculeIO;
import com.commonplatform.dataio.SIMMap;
import com.commonplatform.iplugin.IComputeEngine;
import com.commonplatform.plugin.Procedure;
import com.commonplatform.plugin.ProcedureState;
import com.commonplatform.plugin.Procedures;
import com.commonplatform.plugin.SettingsTool;
import com.welvitix.CACheFileType;
import com.welvitix.KnownProcedures;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Connectors;
import com.welvitix.chemicalsample.LibraryMatch;
import com.welvitix.chemicalsample.MEMDConditions;
import com.welvitix.chemicalsample.MEMDConditionsEnums;
import com.welvitix.chemicalsample.MEMDPotentialMatchData;
import com.welvitix.chemicalsample.PhysicalProperties;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.evolution.Chromosome;
import com.welvitix.evolution.ParallelAdaptingEvolution;
import com.welvitix.evolution.SimpleGene;
import com.welvitix.procedure.CACheProcedure;
import com.welvitix.procedure.IndexElement;
import com.welvitix.procedure.ProcedureLibrary;
import com.welvitix.procedure.ProcedureParams;
import com.welvitix.simplex.ISimplexEvaluate;
import com.welvitix.util.Range;
import com.welvitix.workspace.Explorers.ui.ProcedureTableModel;
import com.welvitix.workspace.md.Library;
import com.welvitix.workspace.md.LibraryFunction;
import com.welvitix.workspace.md.PotentialLibraries;
import com.welvitix.workspace.md.ResourceManager;
import com.welvitix.workspace.md.analysis.PhysicalPropertiesAnalyzer;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;

import org.apache.commons.io.FileUtils;
import org.dom4j.DocumentException;

public class PotentialParameterOptimizationThread extends ParallelAdaptingEvolution {
	private static final int EVOLUTION_GENERATIONS = 1000;
	/**
	 * Returned by getMaxSteps as the step limit for the simplex phase.
	 */
	private static final int SIMPLEX_MAX_STEPS=100;
	private static final double PROBAB_CROSSOVER=0.1;
	private static final double PROBAB_MUTATION=0.05;
	/**
	 * Every evaluation runs this procedure, looked up in the procedure library by its ID and name.
	 */
	private static final KnownProcedures.MDME OPT_PROC = KnownProcedures.MDME.GENERAL_MD;
	
	
	/**
	 * Prefix of the temporary directory that holds all generated .csf files and their .io output
	 * folders.
	 */
	private static final String WORK_DIR_NAME = "OptPotParam";
	
	
	private ChemicalSample templateCS;
	/**
	 * Used as scratch storage: buildChemicalSample and loadFinalParams write gene values into
	 * these objects through setNewValue.
	 */
	private List<SelectedParameter> variableParams;
	private TargetPhysicalProperties target;
	private int populationSize;
	/**
	 * Volatile because setStopRequested is public and can be called from a thread other than this
	 * one, which polls the flag in its loops.
	 */
	private volatile boolean stopRequested;
	private MassiveProcedureProcessor processor;
	private File commonWorkDir;
	private String server;
	/**
	 * Counts results across both the simplex and evolution phases; the first result also sets the
	 * reference maxError.
	 */
	private int totalResultsCount;
	/**
	 * Appended to each written .csf name, so every procedure gets its own file and its own .io
	 * folder.
	 */
	private int procedureCount;
	private PotentialOptimizationProgressDialog progressDialog;
	private List<ProcedureState> evalStatus;
	/**
	 * The procedure whose .io folder and .csf are kept by deleteGarbageFiles.
	 */
	private CACheProcedure bestResult;
	private boolean goodResultPresent;
	/**
	 * Set only through setStopRequested; together with goodResultPresent it decides whether
	 * createOutput runs.
	 */
	private boolean takeResult;
	private PotentialLibraries libraries;
	/**
	 * Per-gene minimum and maximum of the values used by procedures that finished. It stays null
	 * until the first one finishes.
	 */
	private Range[] secureParamRange;
	private double variabilityPerc;
	
	public PotentialParameterOptimizationThread(ChemicalSample templateCS, 
			List<SelectedParameter> variableParams, 
			TargetPhysicalProperties target,
			String server,
			PotentialOptimizationProgressDialog progressDialog,
			PotentialLibraries libraries,
			double variabilityPerc) {
		super(true);
		setName("Potential Parameter Optimization Thread");
		this.templateCS = templateCS;
		this.variableParams = variableParams;
		this.target = target;
		this.server = server;
		this.progressDialog = progressDialog;
		this.libraries = libraries;
		this.variabilityPerc = variabilityPerc;
		evalStatus = new LinkedList<>();
		
		// Turns on .sim output, because calculateDifferences reads the .sim map of each finished
		// procedure.
		MEMDConditions conditions = this.templateCS.getMEMDConditions().get();
		conditions.setOutputSimFile(MEMDConditionsEnums.CheckChoice.YES);
		this.templateCS.getMEMDConditions().set(conditions);
		
		addActionListener(progressDialog);
		setExtinctionTreshold(100);
		setExtinctionStep(50);
		setDebug(false);
	}
	
	
	@Override
	public void run() {
		// Gene order here matches buildChemicalSample and loadFinalParams: parameters in list
		// order, then their selected indices.
		ProcedureChromosome template = buildTemplateChromosome();
		ISimplexEvaluate.OptEvent optResult = optimize(template);
		if (optResult != ISimplexEvaluate.OptEvent.PARAM_OPT_SIMPLEX_PREPROCESS_FAILED && !stopRequested) {		
			calculatePopulationSize();		
			ProcedureChromosome[] population = new ProcedureChromosome[populationSize];
			// Each evolution gene may range only over the span that finished evaluations have
			// already covered.
			SimpleGene[] genes = new SimpleGene[bestChromosome.getNoOfGenes()];
			for (int i=0; i<genes.length; i++)
				genes[i] = new SimpleGene(secureParamRange[i].getLowLimit(),secureParamRange[i].getHighLimit());
			ProcedureChromosome rangedTemplate = new ProcedureChromosome(genes,PROBAB_CROSSOVER,PROBAB_MUTATION);
			for (int i=0; i<population.length; i++)
				population[i] = rangedTemplate.clone();
			Chromosome.extinct(population, bestChromosome, 0.0);
			setup(population, EVOLUTION_GENERATIONS, 1);
			super.run();
		}	
		// Both must hold: some result met the target accuracy, and the stop asked to keep results
		// (setStopRequested(true)).
		if (goodResultPresent && takeResult)
			createOutput();
		
		progressDialog.dispose();

		// The processor thread outlives the evolution loop, so it is stopped here explicitly.
		if (processor != null) {
			processor.setStopRequested();
			processor.interrupt();
		}

		// The temporary directory is removed; a failure to delete it is ignored, so cleanup never
		// reports an error.
		if (commonWorkDir != null && commonWorkDir.exists()) {
			try {
				FileUtils.cleanDirectory(commonWorkDir);
				FileUtils.deleteDirectory(commonWorkDir);
			}
			catch (IOException ioe) {	
			}
		}
	}
	
	
	@Override
	protected String evalPopulation(Chromosome[] population, double[] eval) {
		progressDialog.setStatus(PotentialOptimizationProgressDialog.Status.PARAM_OPT_EVOLUTION_CYCLE); 
		return super.evalPopulation(population, eval);
	}
	
	
	protected boolean isStopRequested() {
		return stopRequested;
	}
	
	
	/**
	 * Every chromosome is submitted first, then results are collected in completion order rather
	 * than submission order. The processor thread is created and started on the first call and
	 * reused by later calls.
	 */
	protected void calculateDifferences(Chromosome[] chromosomes) {
		if (processor == null) {
			processor = new MassiveProcedureProcessor();
			processor.start();
		}

		//start all procedures
		for (int i = 0; i < chromosomes.length && !stopRequested; i++) {
			try {
				CACheProcedure proc = buildProcedure(chromosomes[i]);
				
				((ProcedureChromosome)chromosomes[i]).setIODir(getIODir(proc));
				processor.addTask(proc);				
			}
			catch (IOException ioe) {
				progressDialog.setException(ioe);
				// An error stops the run with takeResult false, so no library output is produced.
				setStopRequested(false);
				break;
			}
			catch (DocumentException de) {
				progressDialog.setException(de);
				setStopRequested(false);
				break;
			}
		}
		
		// Waits for one result per chromosome. After a submission error, stopRequested is already
		// true, so this loop does not run.
		int localResultsCount = 0;
		//all procedures started
		while (!stopRequested && localResultsCount < chromosomes.length) {
			//get next completed procedure
			try {		
				// setStopRequested interrupts the processor; the InterruptedException caught below
				// then lets the loop re-check stopRequested and exit.
				CACheProcedure proc = processor.getResult();
				totalResultsCount++;
				localResultsCount++;
				evalStatus.add(proc.getState());
				
				// Procedures that did not finish keep the current maxError as their fitness.
				double difference = maxError;
				File ioDir = getIODir(proc);
				boolean differenceSmallEnough = false;
				PhysicalProperties result = null;
				
				//populate chromosome that is associated with given procedure with difference
				if (proc.getState() == ProcedureState.FINISHED) {
				    File mapFile = Procedures.findFile(ioDir, "sim"); 
				    SIMMap map = new SIMMap(mapFile);
				    PhysicalPropertiesAnalyzer analyzer;
				    // The map is closed in finally, so it is released even when calc throws.
				    try {
				    	analyzer = new PhysicalPropertiesAnalyzer(map, target.isPBCWereUsed());
				    	analyzer.calc(progressDialog);
				    }
				    finally {
				    	map.close();
				    }
				    result = analyzer.getPhysicalProperties();
				    difference = target.calculateDifference(result);
					differenceSmallEnough = target.isDifferenceWithinAccuracy(result);
				}
				else
					difference = maxError;
				
				// The .io folder names are unique per procedure, so at most one chromosome matches
				// and the search stops there.
				for (int i=0; i<chromosomes.length; i++)
					if (((ProcedureChromosome)chromosomes[i]).getIODir().equals(ioDir)) {
						chromosomes[i].setFit(difference);
						// Only finished runs widen the ranges that seed the evolution population.
						if (proc.getState() == ProcedureState.FINISHED)
							includeInSecureRange(chromosomes[i]);
						break;
					}
				
				if (difference < getBestFit())
					bestResult = proc;
				
				ProcedureTableModel.getInstance().cleanUpProcedures(proc.getChemicalSamplePath());
								
				progressDialog.setEvalCount(totalResultsCount);				

				if (result != null)
					progressDialog.setResult(result, difference < getBestFit(), differenceSmallEnough);
						
				// The first measured difference becomes the reference error. For example, if it is
				// 4.2, then maxError and adaptingMaxError both become 4.2.
				if (totalResultsCount == 1) {
					maxError = difference;
					adaptingMaxError = maxError;
				}

				if (differenceSmallEnough)
					goodResultPresent = true;
			}
			catch (InterruptedException ie) {
				//do nothing evaluation already interrupted
			}			
			catch (IOException ioe) {
				progressDialog.setException(ioe);
				setStopRequested(false);
				break;
			}
		}		
	}
	
	
	/**
	 * Cleanup runs after each best update, so files of the new bestResult survive.
	 */
	@Override
	protected void findBest(Chromosome[] population, double[] eval) {
		super.findBest(population, eval);
		deleteGarbageFiles();
	}
	
	
	@Override
	public double evaluate(double[] params) {
		progressDialog.setStatus(PotentialOptimizationProgressDialog.Status.PARAM_OPT_SEARCH);
		double result = super.evaluate(params);
		deleteGarbageFiles();
		return result;
	}
	
	
	
	/**
	 * Returned unchanged from the variability percentage given to the constructor.
	 */
	public double getPreProcessSearchRange() {
		return variabilityPerc;
	}

	public int getMaxSteps() {
		return SIMPLEX_MAX_STEPS;
	}

	/**
	 * The stopping threshold is computed by the target properties.
	 */
	public double getOptTreshold() {
		return target.calculateOptimizationTreshold();
	}

	/**
	 * A preprocess failure is always reported. Reaching the step limit is reported only when the
	 * user did not stop the run.
	 */
	public void event(ISimplexEvaluate.OptEvent event) {
		if (event == ISimplexEvaluate.OptEvent.PARAM_OPT_SIMPLEX_PREPROCESS_FAILED || 
				(event == ISimplexEvaluate.OptEvent.PARAM_OPT_SIMPLEX_MAX_STEPS_REACHED && !stopRequested))
			progressDialog.setException(new RuntimeException(ResourceManager.getString(event.name())));
	}

	
	/**
	 * Interrupting the processor wakes a blocked getResult so calculateDifferences can notice the
	 * stop.
	 */
	public void setStopRequested(boolean takeResult) {
		stopRequested = true;
		this.takeResult = takeResult;
		if (processor != null) {
			processor.setStopRequested();
			processor.interrupt();
		}
	}
	
	
	public int getResultsCount() {
		return totalResultsCount;
	}
			
	
	/**
	 * Allows five individuals per selected parameter, capped at 50. For example, 3 selected values
	 * give 15, and 12 give min(50, 60) = 50.
	 */
	private void calculatePopulationSize() {
		int variableCount = 0;
		for (SelectedParameter param : variableParams)
			for (boolean variable : param.getSelectedParams())
				if (variable)
					variableCount++;
		populationSize = Math.min(50, variableCount * 5);
	}
	
	
	/**
	 * Writes the sample as a new numbered .csf in the shared temporary directory, then builds a
	 * silent procedure for the configured server.
	 */
	private CACheProcedure buildProcedure(Chromosome chromosome) throws IOException, DocumentException {
		ChemicalSample cs = buildChemicalSample(chromosome);
		if (commonWorkDir == null)
			commonWorkDir = Procedures.createTempDir(WORK_DIR_NAME);

		MoleculeIO.write(cs, new File(commonWorkDir, templateCS.getCSFName() + (procedureCount++) + ".csf").getAbsolutePath(), CACheFileType.CSF, false);
		String[] inputPaths = new String[] {cs.getPath()};
		IndexElement selectedProcedure = 
				ProcedureLibrary.getCopy().getIndexElement(
						OPT_PROC.getProcedureID(),
						OPT_PROC.getProcedureName());

		ProcedureParams procedureParams = new ProcedureParams(inputPaths, selectedProcedure, server); 
		CACheProcedure proc = new CACheProcedure(procedureParams, IComputeEngine.TransferrableFiles.CSF);
		proc.setSpecialRequest(CACheProcedure.SpecialRequest.SILENT_CALCULATIONS, true);

		File settingsFile = Procedures.findFile(proc.getWorkDir(), "set");
		// Sets generate_map to 0 in the procedure's settings file, or inserts it.
		SettingsTool.changeOrInsert(settingsFile, "generate_map", "0");

		return proc;
	}
	
	
	/**
	 * First pushes the chromosome's genes into variableParams, then patches a copy of the
	 * template. Only intermolecular match entries whose values equal a parameter's original values
	 * are changed.
	 */
	private ChemicalSample buildChemicalSample(Chromosome chromosome) {
		//populate genes
		int geneIndex = 0;
		for (SelectedParameter param : variableParams) {
			for (int i=0; i<param.getSelectedParams().length; i++) {
				if (param.getSelectedParams()[i]) {
					double geneValue = ((SimpleGene)chromosome.getGene(geneIndex++)).getValue();
					param.setNewValue(i, geneValue);
				}
			}
		}
		
		ChemicalSample cs = templateCS.copyAll();
		MEMDPotentialMatchData matchDataTable = cs.getMEMDPotentialMatchData();
		for (int i=0; i<matchDataTable.size(); i++) {
			PartRef lmRef = matchDataTable.getPartRef(i);
			LibraryMatch matchData = matchDataTable.getMatchData(lmRef);
			if (matchData.isIntermolecular()) {
				boolean matchDataNeedsSave = false;
				for (SelectedParameter param : variableParams) {
					@SuppressWarnings("rawtypes")
					Map<int[], double[]> matches = (Map)matchData.getMatches().get(param.getFunctionID());
					if (matches == null)
						continue;
					for (double[] paramValues : matches.values()) {
						// Entries are recognised by value, using the magnitude-based tolerance of
						// arraysReasonablyIdentical.
						if (!arraysReasonablyIdentical(paramValues,param.getParamValues()))
							continue;
						// Values are overwritten in place, and only at selected positions; the
						// other positions keep their original values.
						for (int j=0; j<paramValues.length; j++)
							if (param.getSelectedParams()[j])
								paramValues[j] = param.getNewValues()[j];
						matchDataNeedsSave = true;
					}
				}
				if (!matchDataNeedsSave)
					continue;
				Connectors conn = cs.getConnectorsTable();
				PartRef[] sgRefs = conn.getConnectedObjects(lmRef, DataDictionary.SUPERGROUPID);
				// When exactly one supergroup is connected, it is passed twice, so setMatchData
				// receives a pair of refs.
				if (sgRefs.length == 1) {
					PartRef sgRef = sgRefs[0];
					sgRefs = new PartRef[] {sgRef,sgRef};
				}
				matchDataTable.setMatchData(matchData, sgRefs);
			}
		}
		return cs;
	}

	
	/**
	 * Arrays of different length never match. The tolerance scales with the magnitude of each arr1
	 * element: for 250, log10 is about 2.398 and rounds to 2, giving 10^(2-7) = 1e-5. A zero in
	 * arr1 requires an exact zero in arr2.
	 */
	private boolean arraysReasonablyIdentical(double[] arr1, double[] arr2) {
		if (arr1.length != arr2.length)
			return false;
		for (int i=0; i<arr1.length; i++) {
			if (Math.abs(arr1[i]) > 0) {
				double expectedAccuracy = Math.round(Math.log10(Math.abs(arr1[i])));
				expectedAccuracy = Math.pow(10, expectedAccuracy-7);
				if (Math.abs(arr1[i] - arr2[i]) > expectedAccuracy)
					return false;
			}
			else if (arr1[i] != arr2[i])
				return false;				
		}
		return true;
	}
	
	
	/**
	 * Each gene starts at the current parameter value and may vary by 20% either way. For example,
	 * 2.0 gives the range [1.6, 2.4].
	 */
	private ProcedureChromosome buildTemplateChromosome() {
		List<SimpleGene> genesList = new ArrayList<SimpleGene>();
		
		for (SelectedParameter param : variableParams) {
			for (int i=0; i<param.getSelectedParams().length; i++) {
				if (param.getSelectedParams()[i]) {
					double startValue = param.getParamValues()[i];
					SimpleGene gene = new SimpleGene(startValue*0.8, startValue*1.2);
					gene.setValue(startValue);
					genesList.add(gene);
				}
			}
		}
		
		SimpleGene[] genesArr = new SimpleGene[genesList.size()];
		genesArr = genesList.toArray(genesArr);
		return new ProcedureChromosome(genesArr, PROBAB_CROSSOVER, PROBAB_MUTATION);
	}
	
	
	/**
	 * Maps an input such as name.csf to a folder name.io inside the procedure's output directory.
	 * The input name must contain a dot.
	 */
	private File getIODir(Procedure proc) {
		String inputName = proc.getMainInputFileName();
		String folderName = inputName.substring(0,inputName.lastIndexOf('.')) + ".io";
		return new File(proc.getOutDir(), folderName);
	}
	

	/**
	 * Keeps only the best procedure's .io folder and .csf file, and deletes every other .io folder
	 * and .csf file in the temporary directory.
	 */
	private void deleteGarbageFiles() {
		final File ioFolderToKeep = bestResult!=null ? getIODir(bestResult) : new File("xxxxxxx");
		File[] ioFolders = commonWorkDir.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				return pathname.isDirectory() && pathname.getName().endsWith(".io");
			}
		});
		for (File ioFolder : ioFolders)
			if (!ioFolder.getAbsolutePath().equals(ioFolderToKeep.getAbsolutePath()))
				Procedures.deleteDirectory(ioFolder);
		
		
		final File csfToKeep = bestResult!=null ? new File(commonWorkDir, bestResult.getChemicalSampleName()) : new File("xxxxxx");
		File[] csfFiles = commonWorkDir.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				return pathname.isFile() && pathname.getName().endsWith(".csf");
			}
		});
		for (File csfFile : csfFiles)
			if (!csfFile.getAbsolutePath().equals(csfToKeep.getAbsolutePath()))
				csfFile.delete();
	}
	
	
	/**
	 * Uses the same gene order as buildChemicalSample, so the best chromosome's values land on the
	 * same parameter positions.
	 */
	private void loadFinalParams() {
		int geneIndex=0;
		for (SelectedParameter param : variableParams) {
			for (int i=0; i<param.getSelectedParams().length; i++) {
				if (param.getSelectedParams()[i]) {
					double geneValue = ((SimpleGene)bestChromosome.getGene(geneIndex++)).getValue();
					param.setNewValue(i, geneValue);
				}
			}
		}

	}
	
	
	/**
	 * Every parameter's library entry is updated first. The first load failure, missing function,
	 * parse message or failed update reports an error and aborts before anything is saved.
	 */
	private void createOutput() {
		loadFinalParams();
		
		Set<Library> involvedLibraries = new HashSet<>();
		for (SelectedParameter param : variableParams) {
			Library library = libraries.getLibrary(param.getLibraryName());
			involvedLibraries.add(library);
			ArrayList<String> errorLog = new ArrayList<>();
			boolean libItemsPresent = true;
			if (!library.isItemsLoaded())
				libItemsPresent = library.loadItems(errorLog);
			if (!libItemsPresent) {
				progressDialog.setException(new RuntimeException(errorLog.get(0)));
				return;
			}
			LibraryFunction function  = library.getItem(param.getFunctionID());
			if (function == null) {
				progressDialog.setException(new RuntimeException(ResourceManager.getString("PARAM_OPT_INTERR_001") + " " + library.getPath().getName()));
				return;
			}
			List<String> log = new ArrayList<>();
			// Other functions are parsed afterwards so that any parse messages join the same log
			// and abort the output.
			boolean updated  = function.updatePatternEntry(param.getAtoms(), new String[0] , param.getNewValues(), log);
			for (LibraryFunction otherFunction : library.getItems())
				if (!otherFunction.isPatternEntriesParsed())
					otherFunction.parsePatternEntries(log);
			if (log.size() > 0) {
				StringBuffer buffer = new StringBuffer();
				for (String line : log) {
					if (buffer.length() > 0)
						buffer.append('\n');
					buffer.append(line);
				}
				progressDialog.setException(new RuntimeException(buffer.toString()));
				return;
			}
			if (!updated) {
				progressDialog.setException(new RuntimeException(ResourceManager.getString("PARAM_OPT_INTERR_001") + " " + library.getPath().getName()));
				return;
			}			
		}
		
		int savedLibCount = 0;
		// Only libraries with at least one modified function are offered for saving. A cancelled
		// dialog skips that library, while an IOException aborts the rest.
		for (Library library : involvedLibraries) {
			boolean isModified = false;
			for (LibraryFunction function : library.getItems())
				isModified |= function.isModified();
			if (!isModified)
				continue;
			try {
				NewPersonalLibraryDialog newLibDialog = new NewPersonalLibraryDialog(progressDialog, library.toString(), library.getDescription(), libraries);
				newLibDialog.setVisible(true);
				if (newLibDialog.isCancelled())
					continue;
				libraries.savePersonalLibrary(library, newLibDialog.getNewName(), newLibDialog.getNewDescription());
				savedLibCount++;
			}
			catch (IOException ioe) {
				progressDialog.setException(ioe);;
				return;
			}
		}
		if (savedLibCount > 0) {
			// Chooses between the plural and singular message depending on how many libraries were
			// saved.
			String message = savedLibCount > 1 ? ResourceManager.getString("PARAM_OPT_LIBS_SAVED") : ResourceManager.getString("PARAM_OPT_LIB_SAVED"); 
			JOptionPane.showMessageDialog(progressDialog, message, ResourceManager.getString("PARAM_OPT_TOOL"), JOptionPane.INFORMATION_MESSAGE);			
		}		
	}
	
	
	/**
	 * The first finished chromosome creates zero-width ranges at its values, and later ones widen
	 * them. For example, values 1.0 then 1.3 give [1.0, 1.3].
	 */
	private void includeInSecureRange(Chromosome chromosome) {
		if (secureParamRange == null) {
			secureParamRange = new Range[chromosome.getNoOfGenes()];
			for (int i=0; i<secureParamRange.length; i++) {
				double value = ((SimpleGene)chromosome.getGene(i)).getValue();
				secureParamRange[i] = new Range(value, value);
			}
		}
		else
			for (int i=0; i<secureParamRange.length; i++) {
				double value = ((SimpleGene)chromosome.getGene(i)).getValue();
				secureParamRange[i].extendToInclude(value);
			}
	}
}
