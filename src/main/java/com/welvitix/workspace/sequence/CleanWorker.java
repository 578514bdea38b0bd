/*
 * Runs a protein clean-up on a chemical sample as a Swing background task. It finds gaps in each
 * protein chain and builds the missing residues from repository templates. It then fills in heavy
 * atoms that existing residues lack, caps chain ends with a terminal oxygen, sets end charges and
 * can add hydrogens. Control starts in doInBackground, which calls makeProteinCleaning; that
 * method picks the stages to run from four flags and checks isCancelled between them. Gaps are
 * gathered as ProteinLoop records, either from the file's missing-residue records or by comparing
 * the stated sequence with the residues present, then merged by connectAdjacentLoops and built one
 * by one, with internal loops finally passed to a geometry procedure. Progress text goes through
 * publish to process, and counts of created residues and atoms are kept in static fields for the
 * summary.
 */
package com.welvitix.workspace.sequence;

import com.commonplatform.chemistry.Beautifier;
import com.commonplatform.chemistry.BeautifyGeometryEngine;
import com.commonplatform.dataio.MoleculeIO;
import com.commonplatform.plugin.Procedures;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.Util;
import com.welvitix.chemicalsample.AtomHybrid;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.BondType;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Cmu;
import com.welvitix.chemicalsample.GroupType;
import com.welvitix.chemicalsample.Groups;
import com.welvitix.chemicalsample.IntProperty;
import com.welvitix.chemicalsample.PartRefList;
import com.welvitix.chemicalsample.PeriodicTable;
import com.welvitix.chemicalsample.Residue;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.SequenceInfoFromPdbFile;
import com.welvitix.chemicalsample.SequenceInterface;
import com.welvitix.chemicalsample.StringProperty;
import com.welvitix.chemicalsample.datadictionary.NameID;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.procedure.CACheProcedure;
import com.welvitix.procedure.ProcedureDispatcher;
import com.welvitix.workspace.Explorers.ui.ProcedureTableModel;
import com.welvitix.workspace.Workspace;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.DocumentException;

/**
 * SwingWorker with no result and String progress messages; a SwingWorker runs only once, so call
 * setUserSelection before execute, after which the worker thread edits the shared sample in place
 * stage by stage.
 */
public class CleanWorker extends SwingWorker<Void, String>
{
	
	private static Logger m_log = LogManager.getLogger(CleanWorker.class);

	/**
	 * The four stage switches are set by the constructor; doInBackground passes them to
	 * makeProteinCleaning, while addMissingAtoms reads addingHydrogens and createSummaryMessage
	 * reads addingResidues, addingAtoms and addingHydrogens directly.
	 */
	public boolean addingAtoms;
	public boolean addingResidues;
	public boolean addingCharges;
	public boolean addingHydrogens;
	/**
	 * Owner that shows progress text, receives cancelAction, finishAction and the summary,
	 * collects the names of non-standard residues, and listens to the loop-closing procedure.
	 */
	CleanUpProtein adding;
	protected ChemicalSample sample;
	private Atoms atoms;
	private Groups groups;
	private BeautifyGeometryEngine beautifyGeometryEngine;
	private SequenceInterface sequenceInterface;
	private SequenceInfoFromPdbFile seqInfoFromPDB;
	/**
	 * One list per gap built between two existing residues; end gaps are never added, so only
	 * internal loops reach optimizeLoopsGeometry.
	 */
	private ArrayList<ArrayList<Residue>> listOfResidueLists;
	/**
	 * Distinct chain IDs of real residues, filled at the start of makeProteinCleaning; later
	 * stages skip any chain record in the sequence info whose ID is not here.
	 */
	private ArrayList<String> presentChains;
	private CACheProcedure procedure;
	/**
	 * True until setUserSelection; while false, bannedGroups and bannedAtoms are dereferenced
	 * without null checks, so both must then be non-null lists.
	 */
	boolean allSelected;
	PartRefList bannedGroups;
	PartRefList bannedAtoms;

	/**
	 * Static, so shared by every instance; each constructor call resets both to zero, and
	 * createSummaryMessage reports them.
	 */
	private static int residuesNumber; 
	private static int atomsNumber;
		
    /**
     * Captures the atoms table, groups and sequence view of the sample once; later stages reuse
     * these, re-initialising sequenceInterface after residues are pasted.
     */
    public CleanWorker(CleanUpProtein adding, ChemicalSample sample, 
				boolean addMissingResidues, boolean addMissingAatoms, boolean addCharges, boolean addHydrogens) 
    {
    	this.addingResidues = addMissingResidues;
    	this.addingAtoms = addMissingAatoms;
    	this.addingCharges = addCharges;
    	this.addingHydrogens = addHydrogens;
    	this.adding = adding;
    	this.sample = sample;
    	procedure = null;
    	this.atoms = sample.getAtomsTable();
    	this.groups = sample.getGroups();
    	beautifyGeometryEngine = new BeautifyGeometryEngine();
    	sequenceInterface = sample.fetchSequence();
    	residuesNumber = 0; 
    	atomsNumber = 0;
     	listOfResidueLists = new ArrayList<ArrayList<Residue>>();
     	allSelected = true;
     	bannedGroups = null;
     	bannedAtoms = null;
    }
        
    /**
     * Switches to selection mode: residues whose group is in bannedGroupsList are left alone by
     * the building, atom, end and charge stages, and the selection used for hydrogens covers every
     * atom except those in bannedAtomsList.
     */
    public void setUserSelection(PartRefList bannedGroupsList, PartRefList bannedAtomsList)
    {
    	allSelected = false;
    	bannedGroups= bannedGroupsList;
    	bannedAtoms = bannedAtomsList;
    }
    
    /**
     * Runs on the worker thread; the whole clean-up happens here and the result is always null.
     */
    @Override
    protected Void doInBackground() 
    {
    	makeProteinCleaning(addingResidues, addingAtoms, addingCharges, addingHydrogens);
        return null;
    }
    
    /**
     * Publish calls may arrive batched, so only the newest message of a batch is shown.
     */
    @Override
    public void process(List<String> messages) 
    {
    	String message = messages.get(messages.size()-1);
        adding.setText(message);
    }
 
    /**
     * Null until optimizeLoopsGeometry has created the loop-closing procedure.
     */
    public CACheProcedure getProcedure() 
    {
		return procedure;
	}
    
    /**
     * Stage order matters: residues are built before atoms are completed, chain ends and charges
     * need both of those flags, and hydrogens need missing atoms on; isCancelled is checked
     * between stages so a cancel stops the run before the next one starts.
     */
    public void makeProteinCleaning(boolean addMissingResidues, boolean addMissingAtoms, boolean addCharges, boolean addHydrogens)
    {
        presentChains = getProteinChains();
        // Without protein chains the owner is told to cancel and an error is shown; the run ends
        // at the following isCancelled check only if that cancel took effect on this worker.
        if(presentChains.isEmpty())
        {
        	adding.cancelAction(false);
        	JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), 
        			"This chemical sample does not contain information about protein chains."+System.getProperty( "line.separator" )
        			+ "The action of cleaning up the protein cannot be performed correctly and will be cancelled.", "WELVITIX", JOptionPane.ERROR_MESSAGE);
        }
        if (isCancelled()) 
        {
        	return;
        }
    	
        // The sequence records are read from the sample only when not already loaded; a failed
        // read shows an error, but the seqadv records are still read afterwards.
        seqInfoFromPDB = sample.getSequenceInfoFromPdbFile();
        if(seqInfoFromPDB.isEmpty())
        {
        	publish("Looking for amino acid sequence...");
        	if(!seqInfoFromPDB.readSequence(sample))
        	{
        		adding.cancelAction(false);
        		JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), 
        				"This file does not contain information about amino acid sequence."+System.getProperty("line.separator")
        				+"The action of cleaning up the protein cannot be performed correctly and will be cancelled.", "WELVITIX", JOptionPane.ERROR_MESSAGE);
        	}
        	seqInfoFromPDB.readSeqadvInfo(sample);
        }
        // Every atom is selected and the geometry locked before building; the same selectAll and
        // unlockGeometry pair near the end releases it.
        sample.selectAll();
        sample.lockGeometry();
        
        if (addMissingResidues)
        {
            publish("Identifying missing residues...");
        	ArrayList<ProteinLoop> loopsToRead = new ArrayList<ProteinLoop>(); 
        	ArrayList<ProteinLoop> loops = new ArrayList<ProteinLoop>();
        	seqInfoFromPDB.readMissingResiduesInfo(sample);
        	// With missing-residue records the gaps come from them and are then checked for
        	// unanchored internal gaps; without them the gaps are derived by comparing the stated
        	// sequence to the residues present.
        	if(seqInfoFromPDB.getMissingResiduesInfo()!=null)
        	{
        		useMissingResiduesInfo(loopsToRead);
        		connectAdjacentLoops(loopsToRead, loops);
        		checkForInternalLoops(loops);
        	}
        	else
        	{
        		useSequenceInfo(loopsToRead);
        		connectAdjacentLoops(loopsToRead, loops);
        	}
        	if (isCancelled()) 
    		{
				return;
			}
        	publish("Adding missing residues...");
        	// Loops are built in the order they were gathered and removed as they are consumed.
        	while(!loops.isEmpty())
        	{
        		createMissingResidues(loops.remove(0));
        	}
        }
        if(addMissingAtoms)
        {
        	publish("Adding missing atoms...");
        	addMissingAtoms();
        }
		if(isCancelled()) 
		{
			return;
		}
        
		// Caps and charges depend on complete end residues, so they run only when both residues
		// and atoms were filled in.
		if(addMissingAtoms && addMissingResidues)
		{
    		findEndsOfChains();
    		appendOxygenAtoms();
    		if(addCharges)
    		{
    			publish("Adding charges to protein chains...");
    			addCharges();
    		}
		}
		if(isCancelled()) 
		{
			return;
		}
		
		if(addMissingAtoms && addHydrogens)
		{
			publish("Adding hydrogen atoms...");
			// In selection mode the banned atoms are selected and the selection inverted, so the
			// selection in place when beautifyValence runs holds every atom except the banned
			// ones.
			if(allSelected)
			{
				sample.selectAll();
			}
			else
			{
				sample.clearAllSelectionFlag(SelFlag.USELECT);	
				sample.selectPartRefs(bannedAtoms.toArray());
				sample.invertSelection();
			}
			com.commonplatform.chemistry.Beautifier.beautifyValence(sample, true);
    		sample.fireAllTablesDataChanged();
		}
		if(isCancelled()) 
		{
			return;
		}
		
		// The summary is set before loop closing; when internal loops were built, completion is
		// left to optimizeLoopsGeometry, otherwise finishAction is queued on the event thread.
		createSummaryMessage();
		sample.selectAll();
	    sample.unlockGeometry();
		if(addMissingResidues && !listOfResidueLists.isEmpty())
		{
			optimizeLoopsGeometry();
		}
		else
		{
			 SwingUtilities.invokeLater(new Runnable() 
	         {
	             public void run() 
	             { 
	            	 adding.finishAction();
	             }
	         });
		}
    }
    
    /**
     * Collects chain IDs in first-seen order, each once, from every real residue whatever its
     * group type.
     */
    private ArrayList<String> getProteinChains()
    {
    	ArrayList<String> chains = new ArrayList<String>();
    	SequenceInterface sequenceInterface = sample.fetchSequence();
    	String chain;
        for (int indexSequenceInterface = 0; indexSequenceInterface < sequenceInterface.size(); indexSequenceInterface++)
        {
        	Residue residue = sequenceInterface.get(indexSequenceInterface);
        	if(residue.isRealResidue())
        	{
	        	chain = residue.getChain();
	        	if(!chains.contains(chain))
	        	{
	        		chains.add(chain);
	        	}
        	}
        }
    	return chains;
    }
    
    /**
     * Turns each missing-residue record, split on whitespace into code, chain and number (at least
     * three fields are required), into runs of consecutive numbers per chain, dropping records for
     * chains not present or residues already in the sample. It then looks up the existing residues
     * just before and after each run and, when one is absent, checks whether the run sits at a
     * chain end or re-anchors it with checkIfLineWasMissing.
     */
    private void useMissingResiduesInfo(ArrayList<ProteinLoop> loops)
    {
    	ProteinLoop loop = null;
    	String chainID;
    	String chainIDprev = "";
    	int seqID;
    	int seqIDprev = -1;
    	String residue3Code;
    	ArrayList<String> list = seqInfoFromPDB.getMissingResiduesInfo();
    	for(String line : list)
    	{
    		String[] tab = line.split("\\s+");
    		residue3Code = tab[0];
    		chainID = tab[1];
    		seqID = Integer.parseInt(tab[2].trim());
    		if(presentChains.contains(chainID))
    		{
    			if(doesResidueExist(chainID, residue3Code, seqID))
    			{
     				continue;
    			}
    			// A new loop opens on a chain change or a jump in number, and the empty starting
    			// chain makes the first accepted record open one. Example: A 10, A 11, A 14 give
    			// loop 10–11 with before 9 and after 12, and loop 14 with before 13 and after 15.
    			// A number equal to or below the previous one on the same chain joins the current
    			// loop.
    			if(!chainID.equals(chainIDprev) || seqID>seqIDprev+1)
    			{
    				loop = new ProteinLoop();
    				loops.add(loop);
    				loop.chainName = chainID;
    				loop.seqIDbefore = seqID-1;
    			}
    			loop.missingResidues.add(residue3Code);
    			loop.sequenceNumbers.add(seqID);
    			loop.seqIDafter = seqID+1;
    			seqIDprev = seqID;
    			chainIDprev = chainID;
    		}
    	}
       	if(loops.isEmpty())
    	{
       		return;
    	}
    	// Numbers on the deletion list are stepped over, so each anchor number is the nearest one
    	// not deleted; with 9 and 8 deleted, a before-number of 9 becomes 7.
    	for(ProteinLoop protLoop : loops)
    	{
    		while(seqInfoFromPDB.isOnDeletionList(protLoop.chainName, protLoop.seqIDbefore))
    		{
    			protLoop.seqIDbefore = protLoop.seqIDbefore-1;
    		}
    		while(seqInfoFromPDB.isOnDeletionList(protLoop.chainName, protLoop.seqIDafter))
    		{
    			protLoop.seqIDafter = protLoop.seqIDafter+1;
    		}
    	}
    	ProteinLoop missingLoop;
    	String chain;
    	NameID groupType;
    	for (int indexLoops = 0; indexLoops < loops.size(); indexLoops++)
    	{
    		missingLoop = loops.get(indexLoops);
    		chain = missingLoop.chainName;
            // Scans the amino-acid residues of the loop's chain for the two anchor numbers and
            // stops once both are found.
            for (int indexSequenceInterface = 0; indexSequenceInterface < sequenceInterface.size(); indexSequenceInterface++)
            {
            	Residue residue = sequenceInterface.get(indexSequenceInterface);
            	if(residue.isRealResidue())
            	{
            		PartRef residuePartRef = residue.getGroupPartRef();
            		groupType = groups.getGroupType(residuePartRef);
            		if(groupType!=GroupType.AA || !residue.getChain().equals(chain))
            		{
            			continue;
            		}
            		if(residue.getSequenceNumber()==missingLoop.seqIDbefore)
            		{
            			missingLoop.residueBefore = residue;
            		}
            		else if(residue.getSequenceNumber()==missingLoop.seqIDafter)
            		{
            			missingLoop.residueAfter = residue;
            		}
            		if(missingLoop.residueBefore!=null && missingLoop.residueAfter!=null)
            		{
            			break;
            		}
            	}
    		}
    	
    		// With an anchor missing, the chain's first number is fixed once: the first
    		// sequence-table code matching a residue marked first in its chain gives first number
    		// = that residue's number minus its table index. Example: sequence MET ALA GLY with
    		// the chain starting at ALA 7 gives 7 − 1 = 6.
    		if(missingLoop.residueBefore==null || missingLoop.residueAfter==null)
    		{    			
    			boolean beginningOrEnd = false;
    			SequenceInfoFromPdbFile.ChainInfo chainInfo = null;
    			for(int chainNumber=0;chainNumber<seqInfoFromPDB.getSize();chainNumber++)
    			{
    				if(seqInfoFromPDB.getChainInfo(chainNumber).getChainID().equals(chain))
    				{
    					chainInfo = seqInfoFromPDB.getChainInfo(chainNumber);
    					break;
    				}
    			}
    			if(chainInfo!=null)
    			{
    				for (int residueNumber = 0; residueNumber < chainInfo.getSize(); residueNumber++)
    				{
    					residue3Code = chainInfo.getSequenceTable(residueNumber);
    					for (int indexSequenceInterface = 0; indexSequenceInterface < sequenceInterface.size(); indexSequenceInterface++)
    		            {
    		            	Residue residue = sequenceInterface.get(indexSequenceInterface);
    		            	if(!residue.isRealResidue())
    		            	{
    		            		continue;
    		            	}
    		            	PartRef residuePartRef = residue.getGroupPartRef();
    		            	groupType = groups.getGroupType(residuePartRef);
    		            	if(groupType!=GroupType.AA || !residue.getChain().equals(chain) || !residue.getPDBName().equals(residue3Code))
    		            	{
    		            		continue;
    		            	}
    		            	else
    		            	{
    		            		if(!chainInfo.hasFirstInChainNumber)
    		            	    {	
    		            			if(residue.isFirstInChain(chain))
    		            			{
    		            				chainInfo.setFirstInChainNumber(residue.getSequenceNumber()-residueNumber);
    		            			}
    		            			else
    		            			{
    		            				continue;
    		            			}
    		            	    }
								break;
    		            	}
    					}
						if(chainInfo.hasFirstInChainNumber)
        				{
							break;
        				}
    				}
    					// A gap below the first number with only an after-anchor is a chain start,
    					// and one past first number plus table size with only a before-anchor is a
    					// chain end; such loops keep their null anchor and are built outward.
    					// Example: with first 1 and size 50, seqIDafter must exceed 51.
    					if(chainInfo.hasFirstInChainNumber)
        				{
							if(missingLoop.residueAfter!=null && missingLoop.seqIDbefore<chainInfo.getFirstInChainNumber())
							{
								beginningOrEnd = true;
							}
							if(missingLoop.residueBefore!=null && missingLoop.seqIDafter>chainInfo.getFirstInChainNumber()+chainInfo.getSize())
							{
								beginningOrEnd = true;
							}
        				}	
    			}
    			if(beginningOrEnd)
    			{
    				continue;
    			}
    			// Any other unanchored loop gets a second anchor search once its absent anchor
    			// numbers are ruled out.
    			checkIfLineWasMissing(loops, indexLoops);
    		}
    	}
    }
    
    /**
     * True only when an amino-acid residue matches chain, three-letter code and number together; a
     * residue with the same number but a different code counts as absent.
     */
    private boolean doesResidueExist(String chainID, String residue3Code, int seqID)
    {
        for (int indexSequenceInterface = 0; indexSequenceInterface < sequenceInterface.size(); indexSequenceInterface++)
        {
        	Residue residue = sequenceInterface.get(indexSequenceInterface);
        	if(residue.isRealResidue())
        	{
        		PartRef residuePartRef = residue.getGroupPartRef();
        		NameID groupType = groups.getGroupType(residuePartRef);
        		if(groupType==GroupType.AA && residue.getChain().equals(chainID) && residue.getPDBName().equals(residue3Code) 
        				&& residue.getSequenceNumber()==seqID)
        		{
        			return true;
        		}
        	}
    	}
    	return false;
    }
    
    /**
     * An absent anchor number is treated as missing from the file when it is not among the numbers
     * of an earlier loop (before side) or a later loop (after side) of the same chain. It is then
     * added to the deletion list, the anchor moves past all deleted numbers and the residue scan
     * is repeated. An anchor number inside another loop is left unchanged.
     */
    private void checkIfLineWasMissing(ArrayList<ProteinLoop> loops, int i)
    {
    	ProteinLoop missingLoop = loops.get(i);
        String chain = missingLoop.chainName;

        if(missingLoop.residueBefore==null)
		{
			boolean isMissing = true;
			for (int j = 0; j < i; j++)
			{
				ProteinLoop otherLoop = loops.get(j);
				if(otherLoop.chainName.equals(chain))
				{
					for(int number:otherLoop.sequenceNumbers)
					{
						if(number==missingLoop.seqIDbefore)
						{
							isMissing = false;
						}
					}
				}
			}
			if(isMissing)
			{
				seqInfoFromPDB.addToDeletionList(chain, missingLoop.seqIDbefore);
				// The number just added is on the list, so this loop always steps at least once.
				while(seqInfoFromPDB.isOnDeletionList(chain, missingLoop.seqIDbefore))
	    		{
	    			missingLoop.seqIDbefore = missingLoop.seqIDbefore-1;
	    		}
			}
		}
		if(missingLoop.residueAfter==null)
		{
			boolean isMissing = true;
			for (int j = loops.size()-1; j > i; j--)
			{
				ProteinLoop otherLoop = loops.get(j);
				if(otherLoop.chainName.equals(chain))
				{
					for(int number:otherLoop.sequenceNumbers)
					{
						if(number==missingLoop.seqIDafter)
						{
							isMissing = false;
						}
					}
				}
			}
			if(isMissing)
			{
				seqInfoFromPDB.addToDeletionList(chain, missingLoop.seqIDafter);
				while(seqInfoFromPDB.isOnDeletionList(chain, missingLoop.seqIDafter))
	    		{
	    			missingLoop.seqIDafter = missingLoop.seqIDafter+1;
	    		}
			}
		}
		NameID groupType;
		// The rescan keeps anchors already found and returns as soon as both are set.
		for (int indexSequenceInterface = 0; indexSequenceInterface < sequenceInterface.size(); indexSequenceInterface++)
	    {
        	Residue residue = sequenceInterface.get(indexSequenceInterface);
        	if(residue.isRealResidue())
        	{
        		PartRef residuePartRef = residue.getGroupPartRef();
        		groupType = groups.getGroupType(residuePartRef);
        		if(groupType!=GroupType.AA || !residue.getChain().equals(chain))
        		{
        			continue;
        		}
        		if(residue.getSequenceNumber()==missingLoop.seqIDbefore)
        		{
        			missingLoop.residueBefore = residue;
        		}
        		else if(residue.getSequenceNumber()==missingLoop.seqIDafter)
        		{
        			missingLoop.residueAfter = residue;
        		}
        		if(missingLoop.residueBefore!=null && missingLoop.residueAfter!=null)
        		{
        			return;
        		}
        	}
    	}
    }
    
    /**
     * Runs after the loops are merged. The first loop that still lacks an anchor, is not at a
     * chain end, and whose anchor number lies in no neighbouring loop makes the owner cancel with
     * an error and ends the check. The chain-end test relies on the first number that
     * useMissingResiduesInfo may have fixed; without it no loop counts as a chain end.
     */
    private void checkForInternalLoops(ArrayList<ProteinLoop> loops)
    {
    	ProteinLoop missingLoop;
    	for (int indexLoops = 0; indexLoops < loops.size(); indexLoops++)
    	{
    		missingLoop = loops.get(indexLoops);
    		if(missingLoop.residueBefore==null || missingLoop.residueAfter==null)
    		{
	            boolean beginningOrEnd = false;
	            String chain = missingLoop.chainName;
				SequenceInfoFromPdbFile.ChainInfo chainInfo = null;
				for(int chainNumber=0;chainNumber<seqInfoFromPDB.getSize();chainNumber++)
				{
					if(seqInfoFromPDB.getChainInfo(chainNumber).getChainID().equals(chain))
					{
						chainInfo = seqInfoFromPDB.getChainInfo(chainNumber);
						break;
					}
				}
				if(chainInfo!=null)
				{
					if(chainInfo.hasFirstInChainNumber)
					{
						if(missingLoop.residueAfter!=null && missingLoop.seqIDbefore<chainInfo.getFirstInChainNumber())
						{
							beginningOrEnd = true;
						}
						if(missingLoop.residueBefore!=null && missingLoop.seqIDafter>chainInfo.getFirstInChainNumber()+chainInfo.getSize())
						{
							beginningOrEnd = true;
						}
					}	
				}
				if(beginningOrEnd)
				{
					continue;
				}
	    		if(isPDBFileIncomplete(loops, indexLoops))
	    		{
	    			adding.cancelAction(false);
	    			String eol = System.getProperty("line.separator");
	    			JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), 
		        			"This file does not contain sufficient information about amino acid sequence - "+eol+
		        			"there can be some errors in pdb or incomplete SEQADV section."+eol+
		        			"Run action of cleaning up the protein again without \"Adding missing residues\" option selected."+eol+ "Check WELVITIX manual for more information.", 
		        			"Clean up protein - error", JOptionPane.ERROR_MESSAGE);
		        	return;
	    		}
    		}
    	}
    }
    
    /**
     * Same neighbour test as checkIfLineWasMissing but without side effects: true when an absent
     * anchor number belongs to no earlier loop (before side) or later loop (after side) of the
     * chain.
     */
    private boolean isPDBFileIncomplete(ArrayList<ProteinLoop> loops, int i)
    {
    	ProteinLoop missingLoop = loops.get(i);
        String chain = missingLoop.chainName;

        if(missingLoop.residueBefore==null)
		{
			boolean isMissing = true;
			for (int j = 0; j < i; j++)
			{
				ProteinLoop otherLoop = loops.get(j);
				if(otherLoop.chainName.equals(chain))
				{
					for(int number:otherLoop.sequenceNumbers)
					{
						if(number==missingLoop.seqIDbefore)
						{
							isMissing = false;
						}
					}
				}
			}
			if(isMissing)
			{
				return true;
			}
		}
		if(missingLoop.residueAfter==null)
		{
			boolean isMissing = true;
			for (int j = loops.size()-1; j > i; j--)
			{
				ProteinLoop otherLoop = loops.get(j);
				if(otherLoop.chainName.equals(chain))
				{
					for(int number:otherLoop.sequenceNumbers)
					{
						if(number==missingLoop.seqIDafter)
						{
							isMissing = false;
						}
					}
				}
			}
			if(isMissing)
			{
				return true;
			}
		}
    	return false;
    }
    
    /**
     * Derives gaps without missing-residue records. For each amino-acid chain present whose
     * residue count differs from its sequence length, it walks the sequence table, expecting index
     * i at number first + i + offset. Consecutive absent entries are grouped into loops bounded by
     * the last found residue and the next found one. These loops carry no sequence numbers and
     * keep the default −1 anchor numbers.
     */
    private void useSequenceInfo(ArrayList<ProteinLoop> loops)
    {
    	ProteinLoop loop = null;
    	int lastNumber = -2;
    	String chain;
		NameID groupType;
		Residue lastFoundResidue;
    	for(int chainIndex = 0; chainIndex<seqInfoFromPDB.getSize(); chainIndex++)
    	{
    		SequenceInfoFromPdbFile.ChainInfo chainInfo = seqInfoFromPDB.getChainInfo(chainIndex);
    	    chain = chainInfo.getChainID();
    		if(!(presentChains.contains(chain)))
    		{
    			continue;
    		}
    		lastFoundResidue = null;
    		lastNumber = -2;
			if(chainInfo.getType().equals(GroupType.AA))
    		{
    			
    			int chainSize = chainInfo.getSize();
    			int numberOfResidues = 0;
    	        for (int indexSequenceInterface = 0; indexSequenceInterface < sequenceInterface.size(); indexSequenceInterface++)
    	        {
    	        	Residue residue = sequenceInterface.get(indexSequenceInterface);
    	        	if(!residue.isRealResidue())
    	        	{
    	        		continue;
    	        	}
    	        	PartRef residuePartRef = residue.getGroupPartRef();
    	        	groupType = groups.getGroupType(residuePartRef);
    	        	if(groupType!=GroupType.AA || !residue.getChain().equals(chain))
    	        	{
    	        		continue;
    	        	}
    	        	else
    	        	{
    	        		numberOfResidues++;
    	        	}
    	    	}
    	        // Equal counts are taken as a complete chain without comparing codes.
    	        if(numberOfResidues==chainSize)
    	        {
    	        	continue;
    	        }
    	        String residue3Code;
    	        // Same first-number search as in useMissingResiduesInfo: a matching code only
    	        // counts on a residue marked first in its chain.
    	        for (int residueNumber = 0; residueNumber < chainSize; residueNumber++)
				{
					residue3Code = chainInfo.getSequenceTable(residueNumber);
					for (int indexSequenceInterface = 0; indexSequenceInterface < sequenceInterface.size(); indexSequenceInterface++)
		            {
		            	Residue residue = sequenceInterface.get(indexSequenceInterface);
		            	if(!residue.isRealResidue())
		            	{
		            		continue;
		            	}
		            	PartRef residuePartRef = residue.getGroupPartRef();
		            	groupType = groups.getGroupType(residuePartRef);
		            	if(groupType!=GroupType.AA || !residue.getChain().equals(chain) || !residue.getPDBName().equals(residue3Code))
		            	{
		            		continue;
		            	}
		            	else
		            	{
		            		if(!chainInfo.hasFirstInChainNumber)
		            	    {	
		            			if(residue.isFirstInChain(chain))
		            			{
		            				chainInfo.setFirstInChainNumber(residue.getSequenceNumber()-residueNumber);
		            			}
		            			else
		            			{
		            				continue;
		            			}
		            	    }
							break;
		            	}
				    }
					if(chainInfo.hasFirstInChainNumber)
    				{
						break;
    				}	
				}
    	        // With no such match the first number is 0, so table index i is expected at number
    	        // i.
    	        if(!chainInfo.hasFirstInChainNumber)
    	        {
    	        	chainInfo.setFirstInChainNumber(0);
    	        }
    	        // The offset counts deleted numbers passed so far. Example: with first 1 and 3
    	        // deleted, index 2 would expect 3, which is skipped, so it and later entries
    	        // expect one more (4, 5, and so on).
    	        int offset=0;
			    for (int residueNumber = 0; residueNumber < chainSize; residueNumber++)
			    {
			    	residue3Code = chainInfo.getSequenceTable(residueNumber);
			    	boolean residueIsMissing = true;
			    	while(seqInfoFromPDB.isOnDeletionList(chain, chainInfo.getFirstInChainNumber()+residueNumber+offset))
			    	{
			    		offset++;
			    	}
			    		for (int indexSequenceInterface = 0; indexSequenceInterface < sequenceInterface.size(); indexSequenceInterface++)
			    		{
			    			Residue residue = sequenceInterface.get(indexSequenceInterface);
		        	    	if(residue.isRealResidue())
		        	    	{
		        	    		PartRef residuePartRef = residue.getGroupPartRef();
		        	    		groupType = groups.getGroupType(residuePartRef);
		        	    		if(groupType==GroupType.AA && residue.getChain().equals(chain) && residue.getPDBName().equals(residue3Code)
		        	    				&& (chainInfo.getFirstInChainNumber()+residueNumber+offset)==residue.getSequenceNumber())
		        	    		{
		        	    			residueIsMissing = false;
		        	    			lastFoundResidue = residue;
		        	    			// A found residue directly after the last missing index closes
		        	    			// the open loop.
		        	    			if(residueNumber == lastNumber+1)
		        					{
		        	    				loop.residueAfter=residue;
		        					}
		        	    			break;        	    			
		        	    		}
		        	    	}
			    		}
			    		if(residueIsMissing)
					    {
					    	// lastNumber starts at −2 for each chain, so the first missing index
					    	// is always above lastNumber + 1 and opens a loop before loop is read.
					    	// Example: MET ALA GLY SER numbered from 1 with ALA 2 and SER 4
					    	// present: MET opens a loop with no before-anchor, ALA closes it, GLY
					    	// opens a new loop after ALA, and SER closes it.
					    	if(residueNumber > lastNumber+1 || loop.chainName!=chain)
					        {
					       		loop= new ProteinLoop();
					       		loops.add(loop);
					        	loop.chainName = chain;
								loop.residueBefore=lastFoundResidue;
					        }
							loop.missingResidues.add(residue3Code);
							lastNumber=residueNumber;
							m_log.info("This residue is written to \"to-build\" list - " + residue3Code + (chainInfo.getFirstInChainNumber()+residueNumber+offset)+", chain "+
									chain+", residueNumber: "+residueNumber);
					    }
			    }
    		}
    	}
    }
    
    /**
     * Merges a loop that has no after-anchor with the first later loop on the same chain that
     * starts at its seqIDafter. It takes over that loop's codes, numbers and seqIDafter, then
     * looks up the residue at the new seqIDafter. At most one following loop is absorbed per loop,
     * same-chain loops compared must hold at least one number, and order is kept. Example: loops
     * 20–21 (after 22) and 22–23 (after 24) become 20–23, with the residue at 24 as after-anchor.
     */
    private void connectAdjacentLoops(ArrayList<ProteinLoop> loopsIn, ArrayList<ProteinLoop> loopsOut)
    {
    	ProteinLoop missingLoop;
    	String chain;
		NameID groupType;
    	while(!loopsIn.isEmpty())
    	{
    		missingLoop = loopsIn.remove(0);
    		if(missingLoop.residueAfter==null)
    		{
            	chain = missingLoop.chainName;
            	boolean connectLoops = false;
            	for(ProteinLoop otherLoop : loopsIn)
            	{
            		if(!otherLoop.chainName.equals(chain))
            		{
            			continue;
            		}
        			int number = otherLoop.sequenceNumbers.get(0);
        			if(number==missingLoop.seqIDafter)
        			{
        				missingLoop.seqIDafter = otherLoop.seqIDafter;   
        				for(String aaCode : otherLoop.missingResidues)
        				{
        					missingLoop.missingResidues.add(aaCode);
        				}
        				for(int seqIDnumber : otherLoop.sequenceNumbers)
        				{
        					missingLoop.sequenceNumbers.add(seqIDnumber);
        				}
        				// Removing from the list being iterated is followed at once by break, so
        				// the for-each never advances past the change.
        				loopsIn.remove(otherLoop);
        				connectLoops = true;
        				break;
        			}
            	}
            	if(connectLoops)
            	{
            		for (int indexSequenceInterface = 0; indexSequenceInterface < sequenceInterface.size(); indexSequenceInterface++)
            	    {
            	       	Residue residue = sequenceInterface.get(indexSequenceInterface);
            	       	if(residue.isRealResidue())
            	       	{
            	       		PartRef residuePartRef = residue.getGroupPartRef();
            	       		groupType = groups.getGroupType(residuePartRef);
            	       		if(groupType!=GroupType.AA || !residue.getChain().equals(chain))
            	       		{
            	       			continue;
            	       		}
            	       		if(residue.getSequenceNumber()==missingLoop.seqIDafter)
            	       		{
            	       			missingLoop.residueAfter = residue;
            	       			break;      			
            	       		}
            	       	}
            	    }
            	}
    		}
    		loopsOut.add(missingLoop);
    	}
    }
    
    /**
     * Builds one loop from repository templates, using ALA for codes without a template and
     * recording those on the owner. With no before-anchor it builds backward from the
     * after-anchor, and with no after-anchor it builds forward from the before-anchor. With both,
     * it cuts the bond between them and builds forward in the gap. Each new residue gets the
     * loop's chain ID and a number from the loop's list or from its neighbour ±1.
     */
    private void createMissingResidues(ProteinLoop loop)
    {
        Residue newResidue = null;
    	Residue prevResidue = loop.residueBefore;
        Residue nextResidue = loop.residueAfter;
        PartRef prevResiduePartRef = null;
        PartRef nextResiduePartRef = null;
    	// Three angles in radians, −135°, 135° and 180°, given to connectResidue for every new
    	// residue except the first of a two-sided loop when the random branch is taken.
    	double[] BB_angle_values = {-3 * Math.PI / 4, 3 * Math.PI / 4, Math.PI };
        IntProperty  seqnumProperty   = (IntProperty)  groups.getOrMakeProperty("Seqnum");
        StringProperty chainProperty = (StringProperty)groups.getOrMakeProperty("Chain");
    	// initialize is called again after each paste so getResidue can resolve the new group.
    	sequenceInterface.initialize();	
    	
    	if(prevResidue==null)
    	{
        	// Skipped in selection mode when the after-anchor is banned.
        	if(allSelected || !bannedGroups.contains(nextResidue.getGroupPartRef()))
        	{
        		// The after-anchor's existing link to a previous residue is broken so the new
        		// residues can attach in front of it.
        		if(nextResidue.hasPrevious())
        		{
        			Residue oldPrev = nextResidue.getPrevious();
                    PartRef oldPrevPartRef = oldPrev.getGroupPartRef();
                    groups.breakChain(nextResidue.getGroupPartRef(), oldPrevPartRef);
                    nextResidue.setPrevious(null);
                    oldPrev.setNext(null);
        		}
	        	boolean nonStandardResidue = false;
	 	    	String residue3Code;
	    		// Codes and numbers are taken from the back, so residues attach nearest-first;
	    		// without numbers each gets the current after-anchor's number minus one. Example:
	    		// after-anchor 5 with codes MET ALA gives ALA 4, then MET 3.
	    		for(int i = loop.missingResidues.size()-1; i>=0; i--)
	        	{
	            		if (isCancelled()) 
	            		{
	            			return;
	            		}
	    				nonStandardResidue = false;
	    				residue3Code = loop.missingResidues.remove(i);
	            		ChemicalSample fragment = Workspace.getResidueFromRepository(residue3Code);
	    		    	if(fragment==null)
	    		    	{
	    		    		nonStandardResidue = true;
	    		    		fragment = Workspace.getResidueFromRepository("ALA");
	    		    	}
	    		    	PartRef pastedResPartRef = sample.pasteAndReturnFirstGroupPartRef(fragment);
	    				if(nextResidue!=null)
	    				{
	    					nextResiduePartRef = nextResidue.getGroupPartRef();
	    				}
	    		        groups.connectResidue(pastedResPartRef,prevResiduePartRef,nextResiduePartRef,BB_angle_values, Residue.ResidueType.AMINO_ACID);
	    			    int newSeqNum;
	    				if(loop.sequenceNumbers.isEmpty())
	    				{
	    					newSeqNum = nextResidue.getSequenceNumber()-1;
	    				}
	    				else
	    				{
	    					newSeqNum = loop.sequenceNumbers.remove(i);
	    				}
	    		        seqnumProperty.set(pastedResPartRef, newSeqNum);
	    		        chainProperty.set(pastedResPartRef, loop.chainName);
	    		        sequenceInterface.initialize();
	    		        newResidue = sequenceInterface.getResidue(pastedResPartRef);
	    	    		nextResidue.setPrevious(newResidue);
	    				// The new residue becomes the after-anchor for the next one.
	    				nextResidue = newResidue;
	        		    if(nonStandardResidue)
	        		    {
	        	    		adding.missingNonStandardResidues.add(residue3Code+newSeqNum);
	        		    	residue3Code = "ALA";
	        	    	}
                		    m_log.info("Residue "+residue3Code + newSeqNum+" has been created.");
	            		residuesNumber++; 
	            		publish("Adding missing residues...\nResidue "+residue3Code + newSeqNum+" has been created.");
	    		        loop.residueList.add(newResidue);
	        	}
        	}
    	}
    	else if(nextResidue==null)
    	{
    		// Mirror of the backward case: skipped when the before-anchor is banned; otherwise
    		// codes and numbers are taken from the front, and each new residue follows the
    		// previous one, numbered one higher when the loop has no numbers.
    		if(allSelected || !bannedGroups.contains(prevResidue.getGroupPartRef()))
        	{
    			if(prevResidue.hasNext())
                {
                    Residue oldNext = prevResidue.getNext();
                    PartRef oldNextPartRef = oldNext.getGroupPartRef();
                    groups.breakChain(prevResidue.getGroupPartRef(), oldNextPartRef);
                    prevResidue.setNext(null);
                    oldNext.setPrevious(null);
                }
    	    	boolean nonStandardResidue = false;
    	    	String residue3Code;
    	    	while(!loop.missingResidues.isEmpty())
    	    	{
    	    		if (isCancelled()) 
            		{
            			return;
            		}
    	    		nonStandardResidue = false;
    				residue3Code = loop.missingResidues.remove(0);
    	        	ChemicalSample fragment = Workspace.getResidueFromRepository(residue3Code);
    		    	if(fragment==null)
    		    	{
    		    		nonStandardResidue = true;
    		    		fragment = Workspace.getResidueFromRepository("ALA");
    		    	}
    		    	PartRef pastedResPartRef = sample.pasteAndReturnFirstGroupPartRef(fragment);;
    				if(prevResidue!=null)
    				{
    					prevResiduePartRef = prevResidue.getGroupPartRef();
    				}
    				groups.connectResidue(pastedResPartRef,prevResiduePartRef,nextResiduePartRef,BB_angle_values, Residue.ResidueType.AMINO_ACID);
    				int newSeqNum;
    				if(loop.sequenceNumbers.isEmpty())
    				{
    					newSeqNum = prevResidue.getSequenceNumber()+1;
    				}
    				else
    				{
    					newSeqNum = loop.sequenceNumbers.remove(0);
    				}
    		        seqnumProperty.set(pastedResPartRef, newSeqNum);
    		        chainProperty.set(pastedResPartRef, loop.chainName);
    		        sequenceInterface.initialize();
    		        newResidue = sequenceInterface.getResidue(pastedResPartRef);
    		        prevResidue.setNext(newResidue);
    				prevResidue = newResidue;
        		    if(nonStandardResidue)
        		    {
        	    		adding.missingNonStandardResidues.add(residue3Code+newSeqNum);
        		    	residue3Code = "ALA";
        	    	}
    				m_log.info("Residue "+residue3Code + newSeqNum+" has been created.");
    				residuesNumber++; 
    				publish("Adding missing residues...\nResidue "+residue3Code + newSeqNum+" has been created.");
    		        loop.residueList.add(newResidue);
    	    	}
    		}
    	}
    	else
    	{
    		// Built unless both anchors are banned.
    		if(allSelected || !(bannedGroups.contains(prevResidue.getGroupPartRef()) && bannedGroups.contains(nextResidue.getGroupPartRef())))
        	{
    			if (isCancelled()) 
        		{
        			return;
        		}
    	    	// The bond between the before-anchor's C and the after-anchor's N is selected
    	    	// alone and deleted to open the gap.
    	    	PartRef cAtom = groups.getResidueAtombyName(groups.getGroupAtoms(loop.residueBefore.getGroupPartRef()), "C");
    	    	PartRef nAtom = groups.getResidueAtombyName(groups.getGroupAtoms(loop.residueAfter.getGroupPartRef()), "N");
    	    	PartRef bond = sample.getBondsTable().getBondBetween(cAtom, nAtom);
    	    	sample.clearAllSelectionFlag(SelFlag.USELECT);
    	    	sample.selectPartRef(bond);
    	    	
    	    	sample.deleteSelectedObjects(SelFlag.USELECT);
    	    	
    	    	
    	    	// The before-anchor must have a previous residue, and both must have a CA atom.
    	    	// Component by component, pointPosition works out to the before-anchor's CA
    	    	// position.
    	    	double[] massCenter = atoms.getCenterOfMass();
    	    	PartRef cAlpha1 = groups.getResidueAtombyName(groups.getGroupAtoms(loop.residueBefore.getGroupPartRef()), "CA");;
    	    	PartRef cAlpha2 = groups.getResidueAtombyName(groups.getGroupAtoms(loop.residueBefore.getPrevious().getGroupPartRef()), "CA");;
    	    	double[] position1 = atoms.getAtomXYZ(cAlpha1);
    	    	double[] position2 = atoms.getAtomXYZ(cAlpha2);
    	    	double[] pointPosition = new double[3];
    	    	for(int i=0; i<3;i++)
    	    	{
    	    		pointPosition[i] = position2[i] + (position1[i] - position2[i]);
    	    	}
    	    	boolean nonStandardResidue = false;
    	    	String residue3Code = loop.missingResidues.remove(0);
    	    	ChemicalSample fragment = Workspace.getResidueFromRepository(residue3Code);
		    	if(fragment==null)
		    	{
		    		nonStandardResidue = true;
		    		fragment = Workspace.getResidueFromRepository("ALA");
		    	}
		    	PartRef pastedResPartRef = sample.pasteAndReturnFirstGroupPartRef(fragment);
    	        prevResiduePartRef = prevResidue.getGroupPartRef();
    	        nextResiduePartRef = nextResidue.getGroupPartRef();
        		// The anchors' residue-model links are cleared so the first new residue can be
        		// linked on both sides.
        		if(prevResidue.hasNext())
                {
                    Residue oldNext = prevResidue.getNext();
                    prevResidue.setNext(null);
                    oldNext.setPrevious(null);
                }
        		if(nextResidue.hasPrevious())
                {
                    Residue oldPrev = nextResidue.getPrevious();
                    nextResidue.setPrevious(null);
                    oldPrev.setNext(null);
                }
    	    	// The standard angles are used when that point lies farther from the centre of
    	    	// mass than the previous residue's CA; otherwise the first angle is randomised.
    	    	if(Cmu.pDist(massCenter, pointPosition) > Cmu.pDist(massCenter, position2)) 
    	    	{
    	            groups.connectResidue(pastedResPartRef,prevResiduePartRef,nextResiduePartRef,BB_angle_values, Residue.ResidueType.AMINO_ACID);
    	    	}
    	    	else
    	    	{
    	    		// The first angle is (−1800 + a value from 0 to 3599) / 10 with integer
    	    		// division, a whole number from −180 to 179, multiplied by 2π; the other two
    	    		// are the standard angles.
    	    		Random rand = new Random();
    	    		double[] random_angle_values = new double[3];
    	    		random_angle_values[0] =  ( -1800 + rand.nextInt(3600) )/10*2*Math.PI;;
    	    		random_angle_values[1] = BB_angle_values[1];
    	    		random_angle_values[2] = BB_angle_values[2];	
    	            groups.connectResidue(pastedResPartRef,prevResiduePartRef,nextResiduePartRef,random_angle_values, Residue.ResidueType.AMINO_ACID);
    	    	}
    	    	int newSeqNum;
				if(loop.sequenceNumbers.isEmpty())
				{
					newSeqNum = prevResidue.getSequenceNumber()+1;
				}
				else
				{
					newSeqNum = loop.sequenceNumbers.remove(0);
				}
    	        seqnumProperty.set(pastedResPartRef, newSeqNum);
    	        chainProperty.set(pastedResPartRef, loop.chainName);
    	        sequenceInterface.initialize();
    	        newResidue = sequenceInterface.getResidue(pastedResPartRef);
    	        prevResidue.setNext(newResidue);
    	        nextResidue.setPrevious(newResidue);
    	        prevResidue = newResidue;
    		    if(nonStandardResidue)
    		    {
    	    		adding.missingNonStandardResidues.add(residue3Code+newSeqNum);
    		    	residue3Code = "ALA";
    	    	}
    		    m_log.info("Residue "+residue3Code + newSeqNum+" has been created.");	
			    residuesNumber++;
			    publish("Adding missing residues...\nResidue "+residue3Code + newSeqNum+" has been created.");
    	        loop.residueList.add(newResidue);
    	        // The remaining codes are built forward, each linked between the last new residue
    	        // and the after-anchor, which is relinked to the newest residue every time.
    	        while(!loop.missingResidues.isEmpty())
    	        {
    	        	if (isCancelled()) 
            		{
            			return;
            		}
    	        	nonStandardResidue = false;
        	    	residue3Code = loop.missingResidues.remove(0);
        	    	fragment = Workspace.getResidueFromRepository(residue3Code);
        	    	if(fragment==null)
    		    	{
    		    		nonStandardResidue = true;
    		    		fragment = Workspace.getResidueFromRepository("ALA");
    		    	}
        	    	pastedResPartRef = sample.pasteAndReturnFirstGroupPartRef(fragment);
        	    	if(prevResidue!=null)
    				{
    					prevResiduePartRef = prevResidue.getGroupPartRef();
    				}
    				if(nextResidue!=null)
    				{
    					nextResiduePartRef = nextResidue.getGroupPartRef();
    				}
    				groups.connectResidue(pastedResPartRef,prevResiduePartRef,nextResiduePartRef,BB_angle_values, Residue.ResidueType.AMINO_ACID);
 				    if(loop.sequenceNumbers.isEmpty())
				    {
    					newSeqNum = prevResidue.getSequenceNumber()+1;
				    }
				    else
				    {
    					newSeqNum = loop.sequenceNumbers.remove(0);
				    }
    		        seqnumProperty.set(pastedResPartRef, newSeqNum);
    		        chainProperty.set(pastedResPartRef, loop.chainName);
    		        sequenceInterface.initialize();
    		        newResidue = sequenceInterface.getResidue(pastedResPartRef);
    		        prevResidue.setNext(newResidue);
    		        nextResidue.setPrevious(newResidue);
    				prevResidue = newResidue;
    				if(nonStandardResidue)
        		    {
        	    		adding.missingNonStandardResidues.add(residue3Code+newSeqNum);
        		    	residue3Code = "ALA";
        	    	}
    				m_log.info("Residue "+residue3Code + newSeqNum+" has been created.");
    				residuesNumber++; 
    				publish("Adding missing residues...\nResidue "+residue3Code + newSeqNum+" has been created.");
        	        loop.residueList.add(newResidue);
    	        }
    	        // Only two-sided loops are recorded for loop closing.
    	        listOfResidueLists.add(loop.residueList);
        	}
    	}
    }
    
    /**
     * Completes the heavy atoms of each amino-acid residue that is not banned and has a repository
     * template. Template atoms with no identical residue atom are created at an existing bonded
     * atom, bonded as in the template and placed by the beautify engine. Rings are then tidied
     * and, when hydrogens are wanted, the template's hydrogens on the new atoms are added.
     * Residues without a template are recorded on the owner and skipped.
     */
    private void addMissingAtoms()
    {
    	ChemicalSample fragment;
    	NameID groupType;
        for (int indexSequenceInterface = 0; indexSequenceInterface < sequenceInterface.size(); indexSequenceInterface++)
        {
        	if (isCancelled()) 
    		{
    			return;
    		}
        	Residue residue = sequenceInterface.get(indexSequenceInterface);
        	if(!residue.isRealResidue())
        	{
        		continue;
        	}
	    	PartRef residuePartRef = residue.getGroupPartRef();
        	if(allSelected || !bannedGroups.contains(residuePartRef))
        	{
        		groupType = groups.getGroupType(residuePartRef);
        		if(groupType!=GroupType.AA)
        		{
        			continue;
        		}
    	    	String residue3Code = residue.getPDBName();
    	    	fragment = Workspace.getResidueFromRepository(residue3Code);
    	    	if(fragment==null)
    	    	{
    	    		adding.missingAtomsInNonStandardResidues.add(residue3Code+residue.getSequenceNumber());
    	    		continue;
    	    	}
    	    	else
    	    	{
    	    		// Hydrogens are removed from the template first, so only heavy atoms are
    	    		// compared and created here.
    	    		fragment.deleteHydrogens();
    	    		Atoms atomsInFragment = fragment.getAtomsTable();
    	    		atomsInFragment.selectAll(SelFlag.USELECT);
    	    		PartRef[] atomsInFragmentPartRefs = atomsInFragment.getSelectedPartRefs();
            		PartRef[] atomsInResiduePartRefs = groups.getGroupAtomsInOrder(residuePartRef, true);
    	    		HashSet<PartRef> atomsInResidueList = new HashSet<PartRef>();
    	    		
    	    		// The set lets each residue atom be matched to at most one template atom.
    	    		for(PartRef atomInResidue : atomsInResiduePartRefs)
    	    	    {
    	    			atomsInResidueList.add(atomInResidue);
    	    	    }
    	    	
    	    		// Equal atom counts are taken as a complete residue, without comparing names,
    	    		// unless the residue has an OXT the template lacks.
    	    		if(atomsInResidueList.size()==atomsInFragmentPartRefs.length && groups.getResidueAtombyName(atomsInResiduePartRefs, "OXT")==null)
    	    	    {
     	    			continue;
     	    	    }
    	    		else
    	    		{
    	    			ArrayList<PartRef> missingAtomsList = new ArrayList<PartRef>();
    	    			boolean atomIsMissing;
        	    		// Each template atom takes the first identical residue atom still
        	    		// unmatched; template atoms left without one are the missing ones.
        	    		for(PartRef atomInFragment:atomsInFragmentPartRefs)
        	    		{
        	    			atomIsMissing = true;
        	    			for(PartRef atomInResidue : atomsInResidueList)
        	    			{
        	    				if(CleanUpProtein.areAtomsIdentical(sample, atomInResidue, fragment, atomInFragment))
        	    				{
        	    					atomsInResidueList.remove(atomInResidue);
        	    					atomIsMissing = false;
        	    					break;
        	    				}
        	    			}
        	    			if(atomIsMissing)
        	    			{
        	    				missingAtomsList.add(atomInFragment);
        	    			}
        	    		}
        	    		PartRef sourceBond;
        	    		PartRef[] neighboursOfAtomInFragment;
        	    		PartRef atomInFragment;
        	    		double[] location;
        	    		ArrayList<PartRef> createdAtoms = new ArrayList<PartRef>();
        	    		// A residue read from a PDB file has its rings in Kekule form, without aromatic bonds.
        	    		boolean kekule = true;
        	    		for(PartRef atomInResidue : atomsInResiduePartRefs)
        	    		{
        	    			for(PartRef bondedAtom : atoms.getBondedAtoms(atomInResidue))
        	    			{
        	    				kekule &= !sample.getBondsTable().isAromaticBond(sample.getBondsTable().getBondBetween(atomInResidue, bondedAtom));
        	    			}
        	    		}
        	    		// Passes repeat until every missing atom is placed, or a pass places none. An
        	    		// atom bonded only to other missing atoms waits until one of them has been
        	    		// created, since new atoms match the template as well.
        	    		while( !missingAtomsList.isEmpty() )
        	    		{
        	    			int sizeBeforePass = missingAtomsList.size();
        	    			for(int i=0; i<missingAtomsList.size(); i++)
        	    			{
        		    			PartRef newAtom = null;
        	    				atomInFragment = missingAtomsList.get(i);
        	    				neighboursOfAtomInFragment = atomsInFragment.getBondedAtoms(atomInFragment);
        	    				// For each template neighbour of the missing atom, the residue's
        	    				// current atoms are searched afresh, so atoms created earlier
        	    				// count as anchors.
        	    				for(PartRef bondedToAtomInFragment : neighboursOfAtomInFragment)
        	    				{
        	    					atomsInResiduePartRefs = groups.getGroupAtoms(residuePartRef);
        	    					for(PartRef atomInResidue : atomsInResiduePartRefs)
        	    					{	
        	    						if(CleanUpProtein.areAtomsIdentical(sample, atomInResidue, fragment, bondedToAtomInFragment))
        	    						{
        	    			    			sourceBond = fragment.getBondsTable().getBondBetween(atomInFragment, bondedToAtomInFragment);
        	    			    			if(newAtom==null)
        	    			    			{
        	    			    				// The first matching neighbour gives the new atom
        	    			    				// its start position and first bond; later matching
        	    			    				// neighbours only add bonds.
        	    			    				location = atoms.getAtomXYZ(atomInResidue);
        	    			    				atoms.clearAllSelectionFlag(SelFlag.USELECT);
        	    			    				newAtom = atomsInFragment.copyAtomInto(atomInFragment, sample, location, SelFlag.USELECT);
        	    			    				m_log.info("Atom "+atoms.getAtomName(newAtom)+ " was created in residue "+groups.getGroupName(residuePartRef));
        	    	   					        atomsNumber++;
        	    	   					        publish("Adding missing atoms...\nAtom "+atoms.getAtomName(newAtom)+ " in residue "+groups.getGroupName(residuePartRef)+ " was created.");
        	    			    				groups.putPartRefInGroup(residuePartRef, newAtom);
        	    			    				createdAtoms.add(newAtom);
        	    			    				sample.replicateBond(fragment, sourceBond, newAtom, atomInResidue);
        	    			    				if (isCancelled()) 
        	    			            		{
        	    			            			return;
        	    			            		}
        	    			    				// The first beautify call runs with only the new
        	    			    				// atom selected, the second with the anchor atom
        	    			    				// added to the selection and different options.
        	    			    				beautifyGeometryEngine.beautifyGeometry(sample, SelFlag.USELECT, SelFlag.TSELECT1, 103, true, false, false);
        	    			    				sample.selectPartRef(atomInResidue);
        	    			    				beautifyGeometryEngine.beautifyGeometry(sample, SelFlag.USELECT, SelFlag.TSELECT1, 103, false, true, true);
        	    			    				// Removing shifts later entries down, so the entry
        	    			    				// after this one is reached on the next pass.
        	    			    				missingAtomsList.remove(atomInFragment);
        	    			    			}
        	    			    			else
        	    			    			{
        	    			    				sample.replicateBond(fragment, sourceBond, newAtom, atomInResidue);
        	    			    			}
        	    			    			break;
        	    						}
        	    					}	
        	    				}
        	    			}
        	    			// A pass that places nothing ends the search, leaving atoms with no
        	    			// reachable neighbour uncreated.
        	    			if(missingAtomsList.size()==sizeBeforePass)
        	    			{
        	    				break;
        	    			}
        	    		}
        	    		if (isCancelled()) 
        	    		{
        	    			return;
        	    		}
        	    		if(kekule)
        	    		{
        	    			// The template's aromatic bonds of the new atoms take that form too.
        	    			com.commonplatform.dataio.InstalledFormats.kekuleResidue(sample, groups.getGroupAtoms(residuePartRef), residue3Code);
        	    		}
        	    		atoms.clearAllSelectionFlag(SelFlag.USELECT);
        	    		sample.selectPartRefs(groups.getGroupAtoms(residuePartRef));
        	    		com.commonplatform.chemistry.Beautifier.beautifyRings(sample);
        	    		if(addingHydrogens)
        	    		{
        	    			// The template's hydrogens on the new atoms are added and placed next to
        	    			// them: an aromatic nitrogen's hydrogen is not told by its valence.
        	    			atoms.clearAllSelectionFlag(SelFlag.USELECT);
        	    			// The template is fetched again to get its hydrogens, which were
        	    			// deleted from the earlier fragment.
        	    			ChemicalSample template = Workspace.getResidueFromRepository(residue3Code);
        	    			Atoms templateAtoms = template.getAtomsTable();
        	    			templateAtoms.selectAll(SelFlag.USELECT);
        	    			for(PartRef createdAtom : createdAtoms)
        	    			{
        	    				// The template atom is found by the created atom's name; each
        	    				// hydrogen bonded to it is copied at the created atom's position,
        	    				// added to the residue and single-bonded to the created atom.
        	    				PartRef sameAtom = template.getGroups().getResidueAtombyName(templateAtoms.getSelectedPartRefs(), atoms.getAtomName(createdAtom));
        	    				for(PartRef hydrogen : templateAtoms.getBondedAtoms(sameAtom))
        	    				{
        	    					if(templateAtoms.getAtomicNumber(hydrogen)==1)
        	    					{
        	    						PartRef newHydrogen = templateAtoms.copyAtomInto(hydrogen, sample, atoms.getAtomXYZ(createdAtom), SelFlag.USELECT);
        	    						groups.putPartRefInGroup(residuePartRef, newHydrogen);
        	    						sample.bondAtoms(newHydrogen, createdAtom, BondType.Single);
        	    					}
        	    				}
        	    			}
        	    			beautifyGeometryEngine.beautifyGeometry(sample, SelFlag.USELECT, SelFlag.TSELECT1, 103, true, false, false);
        	    			sample.selectPartRefs(groups.getGroupAtoms(residuePartRef));
        	    		}
        	    		sample.lockGeometry();
    	    		}
    	    	}
        	}
        }
    }
    
    /**
     * For each amino-acid chain present, records on its chain info the residue matching the
     * sequence's first code with no previous residue, and the one matching the last code with no
     * next residue; appendOxygenAtoms and addCharges read these. With all selected the scan stops
     * once both are found; in selection mode it runs on, so the last matches win.
     */
    private void findEndsOfChains()
    {
    	Residue residue;
        PartRef residuePartRef;
    	NameID groupType;
    	String chain;
    	String firstResidueName;
    	String lastResidueName;
    	SequenceInfoFromPdbFile seq = sample.getSequenceInfoFromPdbFile();
    	for(int chainIndex = 0; chainIndex<seq.getSize(); chainIndex++)
    	{
    		SequenceInfoFromPdbFile.ChainInfo chainInfo = seq.getChainInfo(chainIndex);
        	chain = chainInfo.getChainID();
        	if(!(presentChains.contains(chain)))
        	{
        		continue;
        	}
        	if(chainInfo.getType().equals(GroupType.AA))
        	{
	        	int chainSize = chainInfo.getSize();
	           	firstResidueName = chainInfo.getSequenceTable(0);
	        	lastResidueName = chainInfo.getSequenceTable(chainSize-1);
		    	for(int indexSequenceInterface = 0; indexSequenceInterface<sequenceInterface.size(); indexSequenceInterface++)
		        {
		            residue = sequenceInterface.get(indexSequenceInterface);
		        	if(residue.isRealResidue())
		        	{
			            residuePartRef = residue.getGroupPartRef();
			            // In selection mode, meeting any banned residue in the scan, even one of
			            // another chain, clears both ends of this chain and ends its scan.
			            if(!allSelected && bannedGroups.contains(residuePartRef))
		        	    {
		        	   		chainInfo.firstResidue = null;
		        		   	chainInfo.lastResidue = null;
		        		   	break;
		        	   	}
			            groupType = groups.getGroupType(residuePartRef);
			            if(groupType!=GroupType.AA || !residue.getChain().equals(chain))
			            {
			            	continue;
			            }
			            if(residue.getPDBName().equals(firstResidueName) && !residue.hasPrevious())
			            {
			            	chainInfo.firstResidue = residue;
			            }
			            else if(residue.getPDBName().equals(lastResidueName) && !residue.hasNext())
			            {
			            	chainInfo.lastResidue = residue;
			            }          
			            if(allSelected && chainInfo.firstResidue!=null && chainInfo.lastResidue!=null)
			            {
			            	break;
			            }
		        	}
		        }
        	}
    	}
    }
    
    /**
     * Caps each chain's last residue when its C carries exactly one atom named O or OXT: a new OXT
     * is added at the C position, bonded singly and placed by two beautify calls. Residues with no
     * C, with no such oxygen or with two are left alone, as are banned last residues.
     */
    private void appendOxygenAtoms()
    {
    	String chain;
    	SequenceInfoFromPdbFile seq = sample.getSequenceInfoFromPdbFile();
    	for(int chainIndex = 0; chainIndex<seq.getSize(); chainIndex++)
    	{
    		SequenceInfoFromPdbFile.ChainInfo chainInfo = seq.getChainInfo(chainIndex);
        	chain = chainInfo.getChainID();
        	if(presentChains.contains(chain))
        	{
        		if(chainInfo.getType().equals(GroupType.AA))
            	{
    		    	if(chainInfo.lastResidue != null)
    		    	{
    		    		PartRef lastResiduePartRef = chainInfo.lastResidue.getGroupPartRef();
    		    		if(!allSelected && bannedGroups.contains(lastResiduePartRef))
        		    	{
        		    		continue;
        		    	}
    		    		PartRef residueAtoms[] = groups.getGroupAtoms(lastResiduePartRef);
    		    		PartRef atomC = groups.getResidueAtombyName(residueAtoms, "C");
    		    		if(atomC==null)
    		    		{
    		    			continue;
    		    		}
    		    		int oxygenAtoms=0;
        		    	for (PartRef bondedToAtomC : atoms.getBondedAtoms(atomC))
    	    	        {
    		    			String atomName = atoms.getAtomName(bondedToAtomC);
    		    			if(atomName.equals("O") || atomName.equals("OXT"))
    		    			{
    		    				oxygenAtoms++;
    		    			}
    	    	        }
    		    		if(oxygenAtoms==1)
    		    		{
    		    			double[] location = atoms.getAtomXYZ(atomC);
    		    	    	PartRef atomO = atoms.addAtom(PeriodicTable.getAtomicNumber("O"), location, null, -1,  AtomHybrid.SP2_Hybrid);
    		    	    	atoms.setAtomName(atomO, "OXT");
    		    	    	atomsNumber++;
    		    	    	groups.putPartRefInGroup(lastResiduePartRef, atomO);
    		    	    	sample.bondAtoms(atomO, atomC, BondType.Single);
    		    	    	atoms.clearAllSelectionFlag(SelFlag.USELECT);
    		    	    	sample.selectPartRef(atomO);
    		    	    	beautifyGeometryEngine.beautifyGeometry(sample, SelFlag.USELECT, SelFlag.TSELECT1, 103, true, false, false);
    		    	    	sample.selectPartRef(atomC);
    		    	    	beautifyGeometryEngine.beautifyGeometry(sample, SelFlag.USELECT, SelFlag.TSELECT1, 103, false, true, true);
    		    	    	sample.setIsModified(true);
    		    		}
    		    	}   	    	
            	}
        	}
    	
    	}
    }
    
    /**
     * Gives the N of each chain's first residue a +1 charge and leaves a single −1 on the carboxyl
     * oxygens of the last residue, skipping banned ends.
     */
    private void addCharges()
    {
    	String chain;
    	SequenceInfoFromPdbFile seq = sample.getSequenceInfoFromPdbFile();
    	for(int chainIndex = 0; chainIndex<seq.getSize(); chainIndex++)
    	{
    		SequenceInfoFromPdbFile.ChainInfo chainInfo = seq.getChainInfo(chainIndex);
        	chain = chainInfo.getChainID();
        	if(presentChains.contains(chain))
        	{    		
	    		if(chainInfo.getType().equals(GroupType.AA))
	        	{
	    		    if(chainInfo.firstResidue!=null)
	    		    {
	    		    	PartRef firstResiduePartRef = chainInfo.firstResidue.getGroupPartRef();
	    		    	if(allSelected || !bannedGroups.contains(firstResiduePartRef))
	        		    {
	    		    		PartRef residueAtoms[] = groups.getGroupAtoms(firstResiduePartRef);
	    		    		PartRef atomN = groups.getResidueAtombyName(residueAtoms, "N");
	    		    		if(atomN != null)
	    		    		{
	    		    			atoms.setAtomCharge(atomN, 1);
	    		    		}
	    		    	}
	    		    }
	    		    if(chainInfo.lastResidue != null)
	    		    {
	    		    	PartRef lastResiduePartRef = chainInfo.lastResidue.getGroupPartRef();
	    		    	if(allSelected || !bannedGroups.contains(lastResiduePartRef))
	        		    {
	    		    		PartRef residueAtoms[] = groups.getGroupAtoms(lastResiduePartRef);
	    		    		PartRef atomC = groups.getResidueAtombyName(residueAtoms, "C");
	    		    		if(atomC == null)
	    		    		{
	    		    			continue;
	    		    		}
	    		    		ArrayList<PartRef> oxygenAtoms=new ArrayList<PartRef>();
	    		    		for (PartRef bondedToAtomC : atoms.getBondedAtoms(atomC))
	    	    	        {
	    		    			String atomName = atoms.getAtomName(bondedToAtomC);
	    		    			if(atomName.equals("O") || atomName.equals("OXT"))
	    		    			{
	    		    				// a double-bonded O goes first, so the second, which takes the -1, is single-bonded
	    		    				boolean doubleBond = sample.getBondsTable().getBondType(sample.getBondsTable().getBondBetween(atomC, bondedToAtomC)) == BondType.Double;
	    		    				oxygenAtoms.add(doubleBond ? 0 : oxygenAtoms.size(), bondedToAtomC);
	    		    			}
	    	    	        }
	    		    		// With two oxygens, their charge strings decide: −1 with 0, or 0 with
	    		    		// −1, is kept; −1 with −1 sets the second to 0; 0 with 0 sets the
	    		    		// second to −1; any other pair is left. Example: C=O and C–OXT both at
	    		    		// 0 leave OXT at −1.
	    		    		if(oxygenAtoms.size()==2)
	    		    		{
	    		    			PartRef firstAtom = oxygenAtoms.get(0);
	    		    			PartRef secondAtom = oxygenAtoms.get(1);
	    		    			if(atoms.getChargeString(firstAtom).equals("-1"))
	    		    			{
	    		    				if(atoms.getChargeString(secondAtom).equals("0"))
	    		    				{
	    		    					continue;
	    		    				}
	    		    				else if(atoms.getChargeString(secondAtom).equals("-1"))
	    		    				{
	    		    					atoms.setAtomCharge(secondAtom, 0);
	    		    				}
	    		    			}
	    		    			else if(atoms.getChargeString(firstAtom).equals("0"))
		    		    			{
		    		    				if(atoms.getChargeString(secondAtom).equals("-1"))
		    		    				{
		    		    					continue;
		    		    				}
		    		    				else if(atoms.getChargeString(secondAtom).equals("0"))
		    		    				{
		    		    					atoms.setAtomCharge(secondAtom, -1);
		    		    				}
		    		    			}
	    		    		}
	    		    	}
	    		    } 
		    	} 		    
	        }    	
    	}
    	
    }
    
    /**
     * Lists created residues and atoms from the static counters and notes the hydrogens, each only
     * when its stage was requested.
     */
    private void createSummaryMessage()
    {
    	String message = "Cleaning up the protein has been finished.";
    	if(addingResidues)
    	{
    		message = message + System.getProperty( "line.separator" ) + "Number of created amino acid residues: " + residuesNumber;
    	}
    	if(addingAtoms)
    	{
    		message = message + System.getProperty( "line.separator" ) + "Number of created atoms: " + atomsNumber;
    	}
    	if(addingHydrogens)
    	{
    		message = message + System.getProperty( "line.separator" ) + "Hydrogen atoms have been added.";
    	}
    	adding.setSummaryMessage(message);
    }
    
    /**
     * Locks every atom outside the built loops (select loop atoms, invert, lock, invert back) and
     * saves the sample. It then copies the named procedure, the MM3.prm parameter file and the
     * saved sample into a new unique temporary folder beside the sample, and runs the procedure
     * with the owner as listener. A failed save is only logged; a failure while preparing the
     * procedure shows an error.
     */
    private void optimizeLoopsGeometry()
    {
    	publish("Closing built loops...");
    	sample.clearAllSelectionFlag(SelFlag.USELECT);
    	for( ArrayList<Residue> list : listOfResidueLists)
    	{
    		for(int i=0; i<list.size(); i++)
    		{
    			Residue residue = list.get(i);
    			groups.selectAtomsInGroup(residue.getGroupPartRef(), SelFlag.USELECT, null);
    		}
    	}
    	sample.invertSelection();
    	sample.lockGeometry();
    	sample.invertSelection();
    	
    	try 
    	{
			MoleculeIO.save(sample);
		}
    	catch (IOException ioe) 
		{
    		m_log.error("Failed to save sample", ioe);
		}
    	
    	adding.setSampleReloaded(true);
    	
		File sciInstallFolder = new File(WELVITIXPreferences.getCAChePath());
        File sampleFile = new File(sample.getPath());
        
    	try
    	{
    	    final File tmpFolder = Util.createUniqueFile(sampleFile, "tmp");
    	    Procedures.retrieveProcedure("OG_MM-MM3_CleaningProtein", null, sciInstallFolder, tmpFolder);
    	    Procedures.retrieveParametersFiles(new String[]{"MM3.prm"}, sciInstallFolder, tmpFolder);
    	    FileUtils.copyFileToDirectory(sampleFile, tmpFolder);
    	    
            procedure = new CACheProcedure(tmpFolder, sampleFile);
            procedure.addProcedureListener(adding);
        
            // A cancel here returns before the procedure is registered or run.
            if(isCancelled()) 
            {
            	return;
           	}
            
            ProcedureTableModel.getInstance().registerProcedure(procedure);
            ProcedureDispatcher.getInstance().runProcedure(procedure, true);
        
    	}
    	catch (DocumentException de) 
    	{
    		de.printStackTrace();
    		m_log.error("Failed to create a procedure", de);
    		String errorMessage = ResourceManager.getMessage("ERROR_WHILE_CREATING_PROCEDURE", new String[] {de.getLocalizedMessage()});
    		JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), errorMessage, "WELVITIX", JOptionPane.ERROR_MESSAGE);
    	}
    	catch (IOException ioe) 
    	{
        	ioe.printStackTrace();
    		m_log.error("Failed to create a procedure", ioe);
    		String errorMessage = ResourceManager.getMessage("ERROR_WHILE_CREATING_PROCEDURE", new String[] {ioe.getLocalizedMessage()});
    		JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), errorMessage, "WELVITIX", JOptionPane.ERROR_MESSAGE);
    	}
    }
    
    /**
     * One gap in a chain, bounded by residueBefore and residueAfter, either of which may be null
     * at a chain end. seqIDbefore and seqIDafter are the anchors' numbers and stay −1 for gaps
     * found from the sequence table. missingResidues and sequenceNumbers are parallel lists (the
     * latter may be empty) that createMissingResidues consumes, and residueList gathers the
     * residues it builds.
     */
    private class ProteinLoop
    {
    	private String chainName = "";
    	private Residue residueBefore = null;
    	private Residue residueAfter = null;
    	private int seqIDbefore = -1;
    	private int seqIDafter = -1;
    	private ArrayList<String> missingResidues = new ArrayList<String>();
    	private ArrayList<Integer> sequenceNumbers = new ArrayList<Integer>();
    	private ArrayList<Residue> residueList = new ArrayList<Residue>();
    }

}
