package com.welvitix.workspace.conformationanalysis;

import com.commonplatform.dataio.MoleculeIO;
import com.commonplatform.framework.mdi.View;
import com.welvitix.CACheException;
import com.welvitix.CACheFileType;
import com.welvitix.DocumentType;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.NewProjectItem;
import com.welvitix.NewProjectItems;
import com.welvitix.ResourceManager;
import com.welvitix.Util;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.CalculationHistory;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.SuperimposeEngine;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.treemodel.DefaultProjectTreeNode;
import com.welvitix.treemodel.ProjectItemNode;
import com.welvitix.treemodel.ProjectTreeModel;
import com.welvitix.workspace.MapProcessor;
import com.welvitix.workspace.TextDocument;
import com.welvitix.workspace.TextView;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.map3d.MapDocument;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;
import javax.swing.SwingWorker;
import javax.swing.tree.TreePath;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SimilarityMatrixWorker extends SwingWorker<List<Conformer>, Integer>
{
	private static final Logger logger = LogManager.getLogger(SimilarityMatrixWorker.class);
	public static final double DEFAULT_RMS_THRESHOLD = 0.5;
	private static final int RMS_BIN_COUNT = 10;
	public static final int DEFAULT_MAX_CONFORMERS = 10;
	
	private static final boolean SAVE_STRUCTURES = false;
	
	private static final int ANALYZED_DEPENDENT = 0;
	
	private Window parent;
	private InputData data;
	private Double rmsThreshold;
	private Integer maxConformers;
	private boolean smartRMSCalculation;
	private ProgressMonitor progressMonitor;
	private boolean selectedAtomsOnly;
	private boolean cancelled;
	private ArrayList<String> calcLog;
	
	
	/**
	 * Create new conformer evaluation worker
	 * @param parent Parent window to be used for popups
	 * @param data Input conformers, taken either from a map document or from the selected project nodes
	 * @param userValue RMS threshold (Double) or maximal conformers count
	 * @param smartRMSCalculation Whether the worse conformer of a pair below the RMS threshold should be dropped at once
	 */
	public SimilarityMatrixWorker(Window parent, InputData data, Number userValue, boolean smartRMSCalculation)
	{
		super();		
		this.parent = parent;
		this.data = data;
		
		// Only a Double selects the RMS mode. Any other Number is truncated to a conformer count,
		// for example 10.7f gives 10.
		if (userValue instanceof Double)
			rmsThreshold = userValue.doubleValue();
		else
			maxConformers = userValue.intValue();
		
		//speedup flag
		this.smartRMSCalculation = smartRMSCalculation;
		
		//progress monitor with cancel button
		ChemicalSample cs = data.getChemicalSample();
		int atomCount = cs.getAtomCount();
		int selectedCount = cs.getSelectedAtomCount();
		// The selection is used only if it is a proper subset of at least 3 atoms. Otherwise
		// superposition uses all atoms with atomic number above 1.
		selectedAtomsOnly = (selectedCount < atomCount) && (selectedCount > 2);
		
		if (selectedAtomsOnly)
			logger.info(String.format("Superimposing %d selected atoms out of %d all atoms.", selectedCount, atomCount));
		
		String progressMessage = (selectedAtomsOnly) ? ResourceManager.getMessage("SIMIL_MATRIX_EVAL_SEL", String.valueOf(selectedCount)) : ResourceManager.getResource("SIMIL_MATRIX_EVAL_ALL");	
		progressMonitor = new ProgressMonitor(parent, progressMessage , null, 0, 100);
		// The monitor pops up only if the work is still running after 200 ms.
		progressMonitor.setMillisToPopup(200);
		progressMonitor.setMillisToDecideToPopup(200);
		
		//calculation log
		calcLog = new ArrayList<String>();
		
		// This log text follows the same rule as selectedAtomsOnly: at least 3 selected atoms that
		// are not the whole molecule.
		if (selectedCount == atomCount)
			calcLog.add("Superimposing over all heavy atoms.");
		else if (selectedCount < 3)
			calcLog.add("Superimposing over all heavy atoms because at least 3 atoms must be selected to use them for superposition.");
		else
			calcLog.add(String.format("Superimposing over %d selected atoms.", selectedCount));			
		
		calcLog.add("");
		
		if (rmsThreshold != null)
		{
			calcLog.add(String.format("RMS threshold: %.2f", rmsThreshold));
			calcLog.add("");
		}
	}

	/**
	 * The actual conformation analysis. This produces the list of conformers sorted by increasing energy.
	 */
	@Override
    protected List<Conformer> doInBackground() throws Exception
	{
		Vector<int[]> minima = data.getMinima();
		
		//dependent is not implemented for more than one variable
		//actually, this will crash already during download of minima
		if (minima.get(ANALYZED_DEPENDENT).length > 1)
			throw new CACheException(String.format("Unsupported case: independent length is %d", minima.get(ANALYZED_DEPENDENT).length));
		
		int minimaCount = minima.size();  //use dependent variable only
		double[][] matrix = new double[minimaCount][minimaCount];
		// Keys are RMS values. A pair whose RMS equals an existing key is stored under the next larger double.
		// Iteration runs from the lowest RMS up, which the screening step relies on.
		TreeMap<Double, ConformerPair> input = new TreeMap<Double, ConformerPair>();		//tree map keeps the pairs sorted by RMS
		Double[] analyzedValue = new Double[minimaCount];
		RepresentativeConformerComparator comparator = new RepresentativeConformerComparator(analyzedValue);
		HashSet<Integer> droppedConformerMinima = new HashSet<Integer>();
		
		// This counts the pairs with j < i, for example 5 minima give 10 pairs.
		int evalTotal = minimaCount*(minimaCount-1)/2; //only matrix[i][j], not i=j (we need halfs only), and always i>j		
		int evalCount = 0;
		
		//populate the input
		outer:
		for (int i=0; i<minimaCount; i++)
		{
			int minimaI = minima.get(i)[ANALYZED_DEPENDENT];
			String nameI = data.getConformerName(minimaI);
			ChemicalSample confI = data.getFromCache(minimaI);
			// This must be filled before the inner loop, because the comparator in the smart
			// branch reads analyzedValue[i] and analyzedValue[j]. Entries for j < i were filled on
			// earlier passes.
			analyzedValue[i] = data.getEnergy(minimaI);
			
			for (int j=0; j<i; j++)
			{
				// The flag is only ever OR-ed, so once set it stays set. done() reads it to skip
				// all saving.
				cancelled |= progressMonitor.isCanceled();				
				if (cancelled)
					break outer;
				
				//if this conformer was already dropped -> skip it
				if (!droppedConformerMinima.contains(i) && !droppedConformerMinima.contains(j))
				{
					//make a chemical sample with these two structures
					int minimaJ = minima.get(j)[ANALYZED_DEPENDENT];
					String nameJ = data.getConformerName(minimaJ);
					ChemicalSample confJ = data.getFromCache(minimaJ);			
					double rms = getSuperimposeRMS(confI, minimaI+1, confJ, minimaJ+1);				
					
					matrix[i][j] = rms;
					ConformerPair newPair = new ConformerPair(i, minimaI, nameI, j, minimaJ, nameJ);
					
					//speed up filtration by removing the worse conformer at once if it is already below threshold
					if ((rmsThreshold != null) && (rms < rmsThreshold) && smartRMSCalculation)
					{
						// The dropped value is the list index (i or j), not the frame number.
						// Indices are what droppedConformerMinima, the comparator and the pairs'
						// minimum fields all use.
						int droppedMinimum = newPair.getWorse(comparator).getMinimum();
						droppedConformerMinima.add(droppedMinimum);
						
						Iterator<Double> iter = input.keySet().iterator();
						while (iter.hasNext())
						{
							ConformerPair pair = input.get(iter.next());
							if ((pair.minimum1 == droppedMinimum) || (pair.minimum2 == droppedMinimum))
								iter.remove();
						}			
					}
					else
					{
						//add new item to the tree map
						while (input.containsKey(rms))
							rms = Math.nextUp(rms);
						input.put(rms, newPair);
					}
				}
				
				//estimate progress
				evalCount++;
				// For example, 3 of 10 pairs done gives 30.
				int progress = (int)Math.floor((double)evalCount/(double)evalTotal * 100);
				publish(progress);
			}
		}
		
		//resulting list of good conformers
		List<Conformer> conformers = new ArrayList<Conformer>();
		
		if (!cancelled)
		{
			//filter conformers
			List<ConformerPair> result = screenConformers(input, analyzedValue);
			
			//sort by increasing energy
			conformers = getSortedConformers(result, analyzedValue);
			
			// A conformer left alone is in no pair, so no pair left means one conformer left: the
			// lowest in energy, as each dropped conformer was the worse of its pair.
			if (conformers.isEmpty() && (minimaCount > 0))
			{
				int best = 0;
				for (int i=1; i<minimaCount; i++)
					if (analyzedValue[i] <= analyzedValue[best])
						best = i;
				int frameNumber = minima.get(best)[ANALYZED_DEPENDENT];
				conformers.add(new Conformer(best, frameNumber, data.getConformerName(frameNumber)));
			}
			
			//histogram of all RMS values
			if (rmsThreshold != null)
			{
				Double lowest = null;
				Double highest = null;
				
				for (int i=0; i<minimaCount; i++)
				{
					for (int j=0; j<minimaCount; j++)
					{
						// Zero entries are the diagonal, the upper triangle, pairs skipped after a
						// conformer was dropped, and pairs whose superposition returned no label.
						// All of them stay out of the histogram.
						if (matrix[i][j] != 0.0)
						{
							if ((lowest == null) || (lowest > matrix[i][j]))
								lowest = matrix[i][j];
							
							if ((highest == null) || (highest < matrix[i][j]))
								highest = matrix[i][j];
						}
					}
				}
				
				if (lowest == null)
					lowest = highest = 0.0;
				
				// The 1E-12 widening keeps the highest value in the last bin instead of index
				// RMS_BIN_COUNT. For lowest 0.2 and highest 1.2 the step is just over 0.1, so 1.2
				// maps to floor(9.999...) = 9. If all nonzero values are equal, the step is 1E-13
				// and every value lands in bin 0.
				double stepSize = (highest + 1E-12 - lowest)/RMS_BIN_COUNT;
				int[] binCount = new int[RMS_BIN_COUNT];
				
				for (int i=0; i<minimaCount; i++)
				{
					for (int j=0; j<minimaCount; j++)
					{
						if (matrix[i][j] != 0.0)
						{
							int bin = (int)Math.floor((matrix[i][j]-lowest)/stepSize);
							binCount[bin]++;
						}
					}
				}
				
				calcLog.add("RMS values:");
				
				for (int bin=0; bin<RMS_BIN_COUNT; bin++)
				{
					double binLow = lowest + bin * stepSize;
					double binHigh = lowest + (bin+1) * stepSize;
					
					calcLog.add(String.format("%d values in range [%.3f - %.3f]", binCount[bin], binLow, binHigh));
				}
				
				calcLog.add("");
			}
			
			calcLog.add(String.format("Best %d conformers:", conformers.size()));
			
			for (Conformer conformer : conformers)
				calcLog.add(String.format("%s with energy %.7f", conformer.getName(), analyzedValue[conformer.getMinimum()]));				
		}

		// Reaching the maximum of 100 closes the progress monitor, including after a cancel.
		publish(100);
		return conformers;
	}

	private List<ConformerPair> screenConformers(TreeMap<Double, ConformerPair> input, Double[] analyzedValue)
	{
		//screen the RMS values
		while (isScreeningNeeded(input))
		{
			//remove the worst conformer from the list of pair
			Integer deletedConformation = null;
		
			Iterator<Double> iter = input.keySet().iterator(); 
			while (iter.hasNext())
			{
				Double rms = iter.next();
				ConformerPair pair = input.get(rms);
				
				if (deletedConformation == null)
				{
					//pick the worst one
					if (analyzedValue[pair.minimum1] > analyzedValue[pair.minimum2]) 
						deletedConformation = pair.minimum1;
					else
						deletedConformation = pair.minimum2;
					
					//and don't forget to remove it from the list
					iter.remove();
				}
				else
				{
					//remove all pairs with this conformer
					if ((deletedConformation == pair.minimum1) || (deletedConformation == pair.minimum2))
						iter.remove();
				}
			}
		}
		
		//sort the rest 
		LinkedList<ConformerPair> result = new LinkedList<ConformerPair>();
		
		// Only conformers that still belong to some remaining pair reach the result. Removing the
		// last pair therefore yields an empty list.
		for (ConformerPair pair : input.values())
			result.add(pair);
					
		return result;
	}
	
	/**
	 * This says whether number of conformers or the RMS threshold may or may not be used, so whether it is pointless
	 * to continue in filtering process. It is pointless if the filtering parameter is not set at all or if the requested condition is satisfied.
	 * @param input list to be checked.
	 * @return True if the filtering seems to be needed, false otherwise.
	 */
	private boolean isScreeningNeeded(TreeMap<Double, ConformerPair> input)
	{
		// The constructor sets exactly one of maxConformers and rmsThreshold, so only one stop
		// condition ever applies.
		if (maxConformers != null)	//condition by conformers count
		{
			return (getConformersCount(input) > maxConformers);
		}
		else if (rmsThreshold != null)	//condition by rms threshold
		{
			// Screening stops once the closest remaining pair is at or above the threshold, or no
			// pairs are left.
			return !input.isEmpty() && input.firstKey() < rmsThreshold;
		}
		else	//no condition set
			return false;
	}
	
	private int getConformersCount(TreeMap<Double, ConformerPair> input)
	{
		HashSet<Conformer> detectedConformers = new HashSet<Conformer>();
		
		Iterator<ConformerPair> iter = input.values().iterator();
		while (iter.hasNext())
		{
			ConformerPair pair = iter.next();
			detectedConformers.add(pair.getConformer1());
			detectedConformers.add(pair.getConformer2());
		}
		
		return detectedConformers.size();
	}
	
	private ArrayList<Conformer> getSortedConformers(List<ConformerPair> input, Double[] analyzedValue)
	{
		ArrayList<Conformer> sortedConformers = new ArrayList<Conformer>();
		
		Iterator<ConformerPair> iter = input.iterator();
		while (iter.hasNext())
		{
			ConformerPair pair = iter.next();
			
			if (!sortedConformers.contains(pair.getConformer1()))
				sortedConformers.add(pair.getConformer1());
			if (!sortedConformers.contains(pair.getConformer2()))
				sortedConformers.add(pair.getConformer2());				
		}
		
		Collections.sort(sortedConformers, new RepresentativeConformerComparator(analyzedValue));
		
		return sortedConformers;
	}
	
	/**
	 * Handler for the draw operation on worker's thread. It updates
	 * the progress monitor and worker's progress property.
	 */
	@Override
    protected void process(List<Integer> chunk)
    {
        // This runs on the Swing event thread. setProgress also fires the worker's progress
        // property change.
        for (int percentage : chunk)
        {
            progressMonitor.setProgress(percentage);
			setProgress(percentage);
		}
	}
	
	/**
	 * Get RMS value of two superimposed molecules, superimposed over heavy atoms or over the selected atoms
	 * @param confI First molecule
	 * @param i Frame number of the first molecule
	 * @param confJ Another molecule
	 * @param j Frame number of the other molecule
	 * @return RMS value
	 */
	private double getSuperimposeRMS(ChemicalSample confI, int i, ChemicalSample confJ, int j)
	{
		//make a chemical sample with these two structures
		ChemicalSample both = confI.copyAll();
		
		//get all parts
		int atomCount = both.getAtomCount();
		Atoms bothAtomsTable = both.getAtomsTable();
		
		//get all heavy atoms (stored in partRefs because another chemical sample is pasted!)
		ArrayList<PartRef> superimposed = new ArrayList<PartRef>();
		
		// Atoms are collected before the paste, so the list holds only the first molecule's atoms.
		for (int k=0; k<atomCount; k++)
		{
			if ( (!selectedAtomsOnly && (bothAtomsTable.getAtomicNumber(k)>1))
				 || (selectedAtomsOnly && bothAtomsTable.isSelected(bothAtomsTable.getPartRef(k), SelFlag.USELECT)) )
			{
				superimposed.add(bothAtomsTable.getPartRef(k));
			}
		}
		
		//add the other molecule
		IdentityHashMap<PartRef, PartRef> identityMap = both.pasteAndReturnOldToNewPartRefsMap(confJ, null);
			
		//remove superimposing 
		bothAtomsTable.clearAllSelectionFlag(SelFlag.USELECT);
		
		//reconstruct selected list 
		ArrayList<PartRef> selectedAtoms = new ArrayList<PartRef>();
		
		for (PartRef sourceRef : superimposed)
		{
			PartRef matchingRef = identityMap.get(sourceRef);
			
			//consider atoms that are not removed only, pick only pairs (the score table is based on RMSPairs!)
			if (matchingRef != null)
			{						
				// The first half holds the atoms and the second half their counterparts in the
				// same order, as the engine pairs them. Atoms without a counterpart are left out
				// of the fit.
				selectedAtoms.add(selectedAtoms.size()/2, sourceRef);
				selectedAtoms.add(matchingRef);						
			}
			else
				logger.warn(String.format("Cannot locate a matching atom to %s", sourceRef.toString()));
		}

		//... and select atoms to be superimposed
		PartRef[] selAtomPartRefs = selectedAtoms.toArray(new PartRef[selectedAtoms.size()]); 
				
		bothAtomsTable.getDFlagProperty().setSelectionFlag(selAtomPartRefs, SelFlag.USELECT);

		//superimpose the molecules (it even labels the result!)
		SuperimposeEngine superimposeEngine = new SuperimposeEngine();
		PartRef superpositionPartRef = superimposeEngine.superimpose(both, selAtomPartRefs, SelFlag.USELECT, SelFlag.TSELECT1, true);
		
		// If the engine returns no superposition label, the RMS stays 0. The pair is then treated
		// as below any positive threshold.
		double rms = 0;
		
		if (superpositionPartRef != null)
		{
			rms = both.getSuperpositionLabelTable().getRMSValue(superpositionPartRef); 
		}
		
		//dispose of the temporary sample
		both.destroy();
		
		return rms;
	}
	
	/**
	 * This is run in Swing event thread when the work is done.
	 * 1) It saves the clustering log, adding a project item for it if none exists.
	 * 2) Saves the best conformers (map documents only) and adds the new items to the project.
	 * It does NOT open these new items into the workspace.
	 * 3) Opens the clustering log in the workspace.
	 */
	@Override
	protected void done()
	{		
		String title = ResourceManager.getResource("SIMIL_MATRIX_TITLE");
		List<Conformer> bestConformers = null;
		
		try
		{
			//result returned from conformer analysis method
			bestConformers = get();
		}
		catch (InterruptedException | CancellationException | ExecutionException e)
		{
			// For a failed computation the real error is the wrapped cause. In every failure case
			// bestConformers stays null, so nothing is saved.
			Throwable cause = e instanceof ExecutionException? ((ExecutionException)e).getCause() : e;

			logger.error("Unexpected error when processing conformers: ", cause);
			String message = ResourceManager.getMessage("SIMIL_MATRIX_PROCESS_ERROR", cause.getMessage());
			JOptionPane.showMessageDialog(parent, message, title, JOptionPane.INFORMATION_MESSAGE);
		}
		
		//nothing to do if the conformer analysis was cancelled
		if (!cancelled && (bestConformers != null))
		{
			//1st save the clustering log to predefined destination (no matter if this document already existed => always override)
			ProjectTreeModel tree = ProjectExplorer.getInstance().getProjectPaths();
			NewProjectItems newItems = new NewProjectItems();
			
			File calcLogLocation = data.getLogLocation();
			
			// The log file is always overwritten. A project item is queued only if the tree does
			// not know it yet.
			if (tree.getNode(calcLogLocation) == null)
				newItems.add(new NewProjectItem(calcLogLocation, null), true);
		
			try (PrintWriter pw = new PrintWriter(calcLogLocation))
			{
				for (String line : calcLog)
					pw.println(line);					
			}
			catch (IOException ioe)
			{
				logger.error("Unexpected error when saving a clustering log: ", ioe);
				String message = ResourceManager.getMessage("SIMIL_MATRIX_SAVE_LOG_ERROR", ioe.getMessage());
				JOptionPane.showMessageDialog(parent, message, title, JOptionPane.INFORMATION_MESSAGE);						
			}
			
			
			//2nd save the (best) conformers and add them to project
			File iodir = Util.getIODir(data.getFilePath(), true);
			// Conformer items are queued after the log item. They are added to the project
			// together below.
			data.saveConformers(bestConformers, iodir, newItems, tree);
			
			try
			{
				//find a suitable parent node for newItems
				DefaultProjectTreeNode targetNode = data.getTargetNode(calcLogLocation, tree);
				
				if (targetNode != null)
					ProjectExplorer.getInstance().addItemsToProject(targetNode, newItems, SAVE_STRUCTURES, false);
				else
					logger.error(String.format("Cannot locate a node for %s. This is so unlikely, we can skip silently", data.getFilePath()));
			}
			catch (IOException ioe)
			{
				logger.error("Unexpected error when saving a project: ", ioe);
				String message = ResourceManager.getMessage("SIMIL_MATRIX_SAVE_PROJ_ERROR", ioe.getMessage());
				JOptionPane.showMessageDialog(parent, message, title, JOptionPane.INFORMATION_MESSAGE);						
			}
			
			//3rd open the document
			try
			{
				TextDocument logDocument = new TextDocument(calcLogLocation);
				logDocument.open(null, calcLogLocation.getAbsolutePath(), CACheFileType.TXT, null);
	
				View view = Workspace.getInstance().createNewDocumentView(logDocument, TextView.class);
				view.getWindow().toFront();
			}
			catch (Exception ex)
			{
				logger.error("Unexpected error occurred during creation of new analysis window: ", ex);
				String message = ResourceManager.getMessage("SIMIL_MATRIX_OPEN_ANAL_ERROR", ex.getMessage());
				JOptionPane.showMessageDialog(parent, message, title, JOptionPane.INFORMATION_MESSAGE);						
			}		
		}
	}
	
	public static class InputData
	{
		private MapDocument document;
		private TreePath[] selectedPaths;
		private HashMap<Integer, ChemicalSample> cache;
		
		public InputData(MapDocument document)
		{
			this.document = document;
			this.cache = new HashMap<Integer, ChemicalSample>();
		}
		
		public InputData(TreePath[] selectedPaths)
		{
			this.selectedPaths = selectedPaths;
			this.cache = new HashMap<Integer, ChemicalSample>();
		}
		
		public ChemicalSample getChemicalSample()
		{
			ChemicalSample cs = null;
			
			if (document != null)
			{
				cs = document.getChemicalSample();
			}
			else
			{
				//get chemical sample from project 
				ProjectItemNode node = (ProjectItemNode)selectedPaths[0].getLastPathComponent();
				cs = MoleculeIO.createChemicalSample(node.getFilePath().getAbsolutePath());
			}
			
			return cs;
		}
		
		public Vector<int[]> getMinima()
		{
			Vector<int[]> minima = null;
			
			if (document != null)
			{		
				MapProcessor mapProcessor = document.getMapProcessor();
				// Each element holds the frame index of one minimum.
				minima = mapProcessor.findMinima(ANALYZED_DEPENDENT);
					
				if (minima.get(ANALYZED_DEPENDENT).length>1)
					throw new CACheException(String.format("Unsupported case: independent length is %d", minima.get(ANALYZED_DEPENDENT).length));
			}
			else
			{
				// In project mode the "minimum" of each selected file is simply its index in
				// selectedPaths.
				minima = new Vector<int[]>(); //minimum as index in frame table
				
				for (int i=0; i<selectedPaths.length; i++)
					minima.add(new int[] {i});
			}
			
			return minima;
		}
		
		/**
		 * Gets chemical sample for given frame number (minimum number)
		 * This also ADDS the frame to the cache if it was not used before!
		 * @param frameNumber Frame number, or index of the selected path when no map document is used
		 * @return ChemicalSample
		 */
		public ChemicalSample getFromCache(int frameNumber)
		{
			ChemicalSample cs = cache.get(frameNumber);
			
			if (cs == null)
			{
				if (document != null)
				{					
					MapProcessor mapProcessor = document.getMapProcessor();
					mapProcessor.setChemicalSampleToMapFrame(frameNumber);
					// The cached sample is a copy, so it stays tied to this frame while the map
					// processor moves to other frames.
					cs = mapProcessor.getChemSampSharedContainer().getChemicalSample().copyAll();
				}
				else
				{
					//get chemical sample from project 
					ProjectItemNode node = (ProjectItemNode)selectedPaths[frameNumber].getLastPathComponent();
					cs = MoleculeIO.createChemicalSample(node.getFilePath().getAbsolutePath());
				}
				
				// Entries are never evicted, so every conformer read stays in memory for the
				// lifetime of this input.
				cache.put(frameNumber, cs);
			}
			
			return cs;
		}
		
		public Double getEnergy(int frameNumber)
		{
			Double energy = null;
			
			if (document != null)
			{		
				MapProcessor mapProcessor = document.getMapProcessor();
				// In map mode the energy is the first value stored in the frame.
				energy = mapProcessor.getFrame(frameNumber).valueAt(0);
			}
			else
			{
				//get chemical sample from project and determine its energy
				ChemicalSample cs = getFromCache(frameNumber);
		
				CalculationHistory calcHist = (CalculationHistory)cs.getSamplePart(DataDictionary.CALCULATIONID);
				
				if ( (calcHist == null) || (calcHist.size() == 0) )
					throw new CACheException(String.format("Energy NOT calculated in sample %s", selectedPaths[frameNumber].toString()));
				
				// Only the most recent calculation counts. A sample without history or without an
				// energy aborts the whole analysis.
				energy = calcHist.getCalcEnergy(calcHist.getMostRecent());
				
				if (energy == null)
					throw new CACheException(String.format("Energy NOT calculated in sample %s", selectedPaths[frameNumber].toString()));
			}
			
			return energy;
		}
		
		public File getFilePath()
		{
			File filePath = null;
			
			if (document != null)
			{
				filePath = document.getFilePath();
			}
			else
			{
				ProjectItemNode node = (ProjectItemNode)selectedPaths[0].getLastPathComponent();
				filePath = node.getFilePath();
			}
			
			return filePath;
		}
		
		public File getLogLocation()
		{
			File calcLogLocation = null;
			
			if (document != null)
			{
				// In map mode the log goes to the document's IO directory. Otherwise it goes
				// beside the first selected file.
				File iodir = Util.getIODir(document.getFilePath(), true);
				calcLogLocation = new File(iodir, "clustering.log");
			}
			else
			{
				File folder = getFilePath().getParentFile();
				calcLogLocation = new File(folder, "clustering.log");
			}
			
			return calcLogLocation;
		}
		
		public DefaultProjectTreeNode getTargetNode(File calcLogLocation, ProjectTreeModel tree)
		{
			DefaultProjectTreeNode targetNode = null;
			
			// In map mode the items go under the map document's node. In project mode they go
			// under a parent chosen for the log file.
			if (document != null)
				targetNode = tree.getNode(getFilePath());
			else
				targetNode = ProjectExplorer.getInstance().getSuitableParentNode(calcLogLocation);
			
			return targetNode;
		}
		
		public String getConformerName(int frameNumber)
		{
			if (document != null)
				return String.format("frame (rank) %d", frameNumber+1);
			else
			{
				ProjectItemNode node = (ProjectItemNode)selectedPaths[frameNumber].getLastPathComponent();
				return node.getFilePath().getName();
			}
		}
		
		public void saveConformers(List<Conformer> bestConformers, File ioDir, NewProjectItems newItems, ProjectTreeModel tree)
		{
			if (document != null)
			{		
				MapProcessor mapProcessor = document.getMapProcessor();
				
				//go through the conformers and update their 3D structures
				int conformerID = 1;
				// The conformers arrive sorted by increasing energy, so "conformer 1.csf" is the
				// lowest. Existing files are overwritten and only new ones are queued as project
				// items.
				for (Conformer conformer : bestConformers)
				{
					// This uses the map frame number, not the index in the minima list.
					mapProcessor.setChemicalSampleToMapFrame(conformer.getFrameNumber());
					
					File confFile = new File(ioDir, String.format("conformer %d.csf", conformerID++));
					
					if (tree.getNode(confFile) == null)
						newItems.add( new NewProjectItem(confFile, DocumentType.MOLECULE), true);
		
					MoleculeIO.write(document.getChemicalSample(), confFile.getAbsolutePath());
				}
			}
			else
			{
				//nothing to do as source files are inserted, not files created out of these sources
			}
		}
	}
	
	/**
	 * Pair of conformers within one analyzed set
	 */
	private class ConformerPair
	{
		/**
		 * minimum1/minimum2 are indices into the minima list and analyzedValue.
		 * frameNumber1/frameNumber2 are map frames or selected path indices.
		 */
		private int minimum1;
		private int minimum2;
		private int frameNumber1;
		private int frameNumber2;
		private String name1;
		private String name2;
		
		private ConformerPair(int minimum1, int frameNumber1, String name1, int minimum2, int frameNumber2, String name2)
		{
			this.minimum1 = minimum1;
			this.frameNumber1 = frameNumber1;
			this.minimum2 = minimum2;
			this.frameNumber2 = frameNumber2;
			this.name1 = name1;
			this.name2 = name2;
		}
		
		/**
		 * A new Conformer is built on each call.
		 */
		private Conformer getConformer1()
		{
			return new Conformer(minimum1, frameNumber1, name1);
		}
		
		private Conformer getConformer2()
		{
			return new Conformer(minimum2, frameNumber2, name2);
		}
		
		/**
		 * With equal energies the second conformer counts as the worse one.
		 */
		private Conformer getWorse(RepresentativeConformerComparator comparator)
		{
			if (comparator.compare(getConformer1(), getConformer2()) > 0)
				return getConformer1();
			else
				return getConformer2();
		}
	}
	
	/**
	 * Orders conformers by increasing analyzed value (energy)
	 */
	private class RepresentativeConformerComparator implements Comparator<Conformer>
	{
		private Double[] analyzedValue;
		
		private RepresentativeConformerComparator(Double[] analyzedValue)
		{
			this.analyzedValue = analyzedValue;
		}
		
		@Override
		public int compare(Conformer o1, Conformer o2)
		{
			// Lower energy sorts first.
			return Double.compare(analyzedValue[o1.getMinimum()], analyzedValue[o2.getMinimum()]);
		}	
	}
}
