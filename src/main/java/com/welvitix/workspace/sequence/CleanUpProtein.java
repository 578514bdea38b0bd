/*
 * Runs a protein clean-up on a chemical sample and then checks the result, showing a small
 * progress dialog with a Cancel button while the work runs. The constructor treats whatever the
 * user left unselected as banned, records it, and then selects everything. clean() hands the flags
 * and the banned parts to a CleanWorker. When the procedure finishes, procedureFinished posts the
 * action manager's finishing step and then finishAction to the event thread. finishAction runs
 * GeometryVerifier over residues, atoms and bond lengths, restores the selection, and shows a
 * warning and a summary. cancelAction stops the procedure and the worker, and posts an undo to the
 * event thread.
 */
package com.welvitix.workspace.sequence;

import com.commonplatform.iplugin.IComputeEngine;
import com.commonplatform.plugin.CalculatedProperties;
import com.welvitix.ResourceManager;
import com.welvitix.Util;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.Bonds;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.GroupType;
import com.welvitix.chemicalsample.Groups;
import com.welvitix.chemicalsample.PartRefList;
import com.welvitix.chemicalsample.PeriodicTable;
import com.welvitix.chemicalsample.Residue;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.SequenceInfoFromPdbFile;
import com.welvitix.chemicalsample.SequenceInterface;
import com.welvitix.chemicalsample.StructuralError;
import com.welvitix.chemicalsample.datadictionary.NameID;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.procedure.CACheProcedure;
import com.welvitix.procedure.CACheProcedureListener;
import com.welvitix.procedure.ProcedureDispatcher;
import com.welvitix.workspace.ProcedureStatusWindow;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.dialog.CleaningParameters;
import com.welvitix.workspace.window3d.ActionManager;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.undo.CannotUndoException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Acts as the procedure listener for the clean-up run. Only procedureFinished and
 * procedureCancelled do anything here.
 */
public class CleanUpProtein implements CACheProcedureListener {
	
	private static Logger m_log = LogManager.getLogger(CleanUpProtein.class);
	
	/**
	 * Tolerance in the same units as bond lengths, which the geometry message calls angstroms. The
	 * test is strict: a standard length of 1.5 with an actual length of 3.6 differs by 2.1 and is
	 * flagged, while 3.5 differs by exactly 2.0 and passes.
	 */
	public static final double MAX_LENGTH_DIFFERENCE = 2.0;
	/**
	 * Stays null until setSummaryMessage is called; finishAction shows it as the summary dialog
	 * text.
	 */
	private String summaryMessage;
	/**
	 * GeometryVerifier reads both lists but nothing in this class adds to them. checkResidues
	 * looks entries up as the three-letter code followed by the zero-based position in the chain's
	 * sequence table, so a code XYZ at position 4 is found as "XYZ4".
	 */
	public ArrayList<String> missingNonStandardResidues;
	public ArrayList<String> missingAtomsInNonStandardResidues;
	/**
	 * Copied from CleaningParameters. addingResidues and addingAtoms also decide which checks
	 * GeometryVerifier runs and which hints the warning dialog adds.
	 */
	public boolean addingResidues;
	public boolean addingAtoms;
	public boolean addingCharges;
	public boolean addingHydrogens;
	ActionManager action;
	/**
	 * True when inverting the selection left no atoms selected, meaning the user had every atom
	 * selected; groups are not counted.
	 */
	boolean allSelected;
	/**
	 * Parts that were not selected when this object was built. They are only consulted when
	 * allSelected is false.
	 */
	PartRefList bannedGroups;
	PartRefList bannedAtoms;
	public ChemicalSample sample;
	public Window window;
	private CleanWorker cleanWorker;
	
	/**
	 * Set by cancelAction and never cleared afterwards, so a cancelled run never adds its edits in
	 * finishAction.
	 */
	private boolean isCancelled;
	/**
	 * Only stored and returned here; the caller decides what it means.
	 */
	private boolean sampleReloaded = false;
	private JDialog monitorWindow;
	private JTextArea text;
	private JButton cancelButton;
	private JProgressBar progressBar;
	
	public CleanUpProtein(ActionManager action, ChemicalSample sample, Window window,
			CleaningParameters parameters) {
		addingResidues = parameters.getAddingResidues();
		addingAtoms = parameters.getAddingAtoms();
		addingCharges = parameters.getAddingCharges();
		addingHydrogens = parameters.getAddingHydrogens();
	
		this.action = action;
		this.sample = sample;
		this.window = window;
		
		// The order matters: inverting first means the selected groups and atoms read next are the
		// ones the user left out. selectAll then gives the worker the whole sample.
		sample.invertSelection();
		bannedGroups = sample.getSelectedGroups();
		bannedAtoms = sample.getSelectedAtoms();
		if (bannedAtoms.size() > 0)
			allSelected = false;
		else
			allSelected = true;
		
		sample.selectAll();
		
		// The dialog becomes visible inside the constructor, before clean() is called.
		createMonitorWindow();
		isCancelled = false;
		
		missingNonStandardResidues = new ArrayList<String>();
		missingAtomsInNonStandardResidues = new ArrayList<String>();
	}
	
	/**
	 * Builds the dialog parented to the calling window. Modal exclusion keeps it usable while
	 * application-modal dialogs are open, and it stays on top. Both the Cancel button and the
	 * close box call cancelAction(true), so either one asks for the edits to be undone.
	 */
	private void createMonitorWindow() {
		monitorWindow = new JDialog(window, "Cleaning up the protein");		
		
		text = new JTextArea(2, 28); // rows 2, columns 28
		// Two blank lines reserve room for the two-line status texts that isGeometryCorrect writes
		// later.
		text.setText(" " + '\n' + " ");
		text.setEditable(false); // non-editable
		
		progressBar = new JProgressBar();
		progressBar.setIndeterminate(true);
		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancelAction(true);
			}
		});
		
		// create containing panel with vertical box layout
		JPanel panel = new JPanel(new GridLayout(3,1));
		// BoxLayout replaces the GridLayout passed to the constructor, so the panels stack top to
		// bottom in add order: text, progress bar, Cancel button.
		panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
		
		JPanel textPanel = new JPanel();
		textPanel.add(text, BorderLayout.CENTER);
		// Matching the panel background makes the read-only text area look like a label.
		text.setBackground(panel.getBackground());
		panel.add(textPanel, BorderLayout.NORTH);
		JPanel progressPanel = new JPanel();
		progressPanel.add(progressBar);
		panel.add(progressPanel, BorderLayout.CENTER);
		JPanel cancelPanel = new JPanel();
		cancelPanel.add(cancelButton, BorderLayout.CENTER);
		panel.add(cancelPanel, BorderLayout.SOUTH);
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		
		monitorWindow.add(panel, BorderLayout.CENTER);
		
		monitorWindow.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent windowEvent) {
				cancelAction(true);
			}
		});
		monitorWindow.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
		monitorWindow.setAlwaysOnTop(true);
		monitorWindow.setSize(280, 160);
		monitorWindow.setLocationRelativeTo(window);
		monitorWindow.setVisible(true);
	}

	/**
	 * Turns on the wait cursor. It is turned off again in finishAction, cancelAction or
	 * procedureCancelled.
	 */
	public void clean() {
		Util.setWaitCursor(window, true);
	
		cleanWorker = new CleanWorker(this, sample, addingResidues, addingAtoms, addingCharges, addingHydrogens);
		// The banned lists are passed only for a partial selection. With everything selected, the
		// worker gets no restriction.
		if (!allSelected)
			cleanWorker.setUserSelection(bannedGroups, bannedAtoms);
		cleanWorker.execute();
	}
	
	public void setSummaryMessage(String message) {
		summaryMessage = message;
	}
	
	public boolean isCancelled() {
		return isCancelled;
	}
	
	public boolean isSampleReloaded() {
		return sampleReloaded;
	}
	
	public void setSampleReloaded(boolean bool) {
		sampleReloaded = bool;
	}
	
	/**
	 * Sets the flag first so isCancelled() already reports true while the stop is in progress.
	 */
	@SuppressWarnings("deprecation")
	protected void cancelAction(final boolean restore) {
		isCancelled = true;
		try {
			if (cleanWorker != null) {
				CACheProcedure proc = cleanWorker.getProcedure();
		         if(proc != null) {
		    	 	// The procedure is told not to return output files before it is killed with
		    	 	// its files discarded.
		    	 	proc.setReturnOutputFiles(false);
		    	 	if(proc != null) {
		    	 		ProcedureDispatcher.getInstance().terminateProcedure(proc, IComputeEngine.TerminateMethod.KILL_AND_DISCARD_FILES);
		    	 	}
		     	 }
				cleanWorker.cancel(true);
			}	
		}
		catch (Exception ex) {
			m_log.error("Error ocurred during stopping the procedure: " + ex.toString());
		}
		
		//some actions should be done in gui thread
		// The undo is posted to the event thread rather than run here.
		SwingUtilities.invokeLater(new Runnable() {	
			public void run() {
				try {
					action.undoCancelledAction(restore);
				}
				catch(CannotUndoException ex) {
					// An undo that cannot be done is reported in an error dialog over the main
					// frame and also logged.
					JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), ex.toString() + ": cancelled action cannot be undone.", "WELVITIX", JOptionPane.ERROR_MESSAGE);
					m_log.error(ex.toString());
				}
			}
		});
		closeMonitorWindow();
		Util.setWaitCursor(window, false);
		m_log.info("Action was cancelled by the user.");
	}
	
	/**
	 * Runs on the event thread, posted from procedureFinished. The geometry check happens first,
	 * while everything is still selected from the constructor.
	 */
	protected void finishAction() {
		setText("Checking if sample geometry is correct...");	
		GeometryVerifier geometryVerifier = new GeometryVerifier(sample);
		boolean correctGeometry = geometryVerifier.isGeometryCorrect();
		
		setText("Checking if sample geometry is correct...");	
		// Restores the user's selection as every part outside the banned groups. Banned atoms are
		// not reapplied here.
		if (!allSelected) {
			sample.clearAllSelectionFlag(SelFlag.USELECT);
			sample.selectPartRefs(bannedGroups.toArray());
			sample.invertSelection();
		}
		closeMonitorWindow();
		String eol = System.getProperty("line.separator");
		// Hints are added only for options that were off, because those checks were skipped in
		// isGeometryCorrect.
		if (!correctGeometry) {
			String geometryMessage = geometryVerifier.getGeometryMessage();
			String helpMessage = "";
			if (!addingResidues)
				helpMessage += eol + "You can try cleaning with option of adding missing residues.";
			if (!addingAtoms)
				helpMessage += eol + "You can try cleaning with option of adding missing atoms.";
			
			JOptionPane.showMessageDialog(window, "Some problems with geometry of chemical sample were detected." + eol +
					"The action of cleaning up the protein might not have been successful." + eol + 
					geometryMessage + helpMessage,
					"Clean up protein - warning", JOptionPane.WARNING_MESSAGE);
		}
		Util.setWaitCursor(window, false);
		JOptionPane.showMessageDialog(window, summaryMessage, "Clean up protein - summary", JOptionPane.INFORMATION_MESSAGE);
		
		// Edits are added only if Cancel was never pressed, including a press after the procedure
		// had already finished.
		if (!isCancelled())
			action.addEditsAfterAction();
	}	
	
	/**
	 * The null check lets this run from both cancelAction and finishAction without failing.
	 */
	public void closeMonitorWindow() {
		if (monitorWindow != null)
			monitorWindow.dispose();
	}
	
	/**
	 * Replaces the whole two-line status text each time; callers pass both lines together.
	 */
	public void setText(String message) {
		text.setText(message);
	}
	
	
	//--------------------------------------------------------------
	// procedure listener methods
	@Override
	public void handleOutput(String output) {}
	
	/**
	 * This callback and the other empty ones below take no action in this class.
	 */
	public void propertiesCalculated(CalculatedProperties calcProperties) {}
	
	public void updatedCoordinates(Map<Integer, double[]> positions) {}

	/**
	 * Disposes the status window for this procedure. The rest is posted to the event thread, where
	 * the action manager's finishing step runs before finishAction checks the geometry.
	 */
	public void procedureFinished(CACheProcedure e) {
		ProcedureStatusWindow p = Workspace.getInstance().getProcedureStatusWindow(e);
		if(p != null) {
			p.dispose();
		}
		
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {
				action.finishAfterCACheProcedure();	
				finishAction();
			}
		});
	}
	
	/**
	 * Disposes the status window and resets the cursor only. It does not close the monitor dialog,
	 * run finishAction or undo anything.
	 */
	public void procedureCancelled(CACheProcedure e) {
		ProcedureStatusWindow p = Workspace.getInstance().getProcedureStatusWindow(e);
		if(p != null) {
			p.dispose();
		}
		Util.setWaitCursor(window, false);
	}

	public void procedureDetached(CACheProcedure e) {}

	public void procedureFailed(CACheProcedure e, String reason) {}

	public void procedureStarted(CACheProcedure e) {}

	public void procedureSubmitted(CACheProcedure e) {}

	public void updateChemicalSample(CACheProcedure e ,String path,
			boolean partialResult, boolean partialResultFailed) {}
	
	public void statusChanged(CACheProcedure e) {}
	
	public void outputFileDownloading(long current, long total, String fileName,
			int attempt, long fileCurrent, long fileTotal){}
	//----------------------------------------------------------------	
	//the inner class Geometry Verifier checks sample's geometry
	private class GeometryVerifier {
		
		ChemicalSample sample;
		Groups groups;
		Atoms atoms;
		SequenceInterface sequenceInterface;
		boolean correctGeometry;
		boolean missingResidues;
		boolean missingAtoms;
		boolean excessiveAtoms;
		boolean improperBonds;
		
		/**
		 * The groups, atoms table and sequence are fetched once here and reused by every check.
		 */
		GeometryVerifier(ChemicalSample chemicalSample) {
			sample = chemicalSample;
			groups = sample.getGroups();
			atoms = sample.getAtomsTable();
			sequenceInterface = sample.fetchSequence();
			
			correctGeometry = true;
			missingResidues = false;
			missingAtoms = false;	
			excessiveAtoms = false;
			improperBonds = false;
		}
		
		public boolean isGeometryCorrect() {

			// Old bond-length and excessive-atom errors are deleted first, so a rerun does not
			// pile new errors on top of old ones. The sample is marked modified only if something
			// was deleted.
			boolean sampleModified = StructuralError.deleteErrors(sample,
					new StructuralError.Type[] {StructuralError.Type.BOND_LENGTH, StructuralError.Type.EXCESSIVE_ATOM});
			if(sampleModified) {
				sample.setIsModified(true);
			}
			if (addingResidues) {
				setText("Checking if sample geometry is correct..." + '\n' + 
						"Checking residues...");
				// Only chains that have at least one real residue in the sample are compared
				// against the sequence read from the PDB file. Of those, only chains of amino-acid
				// type are checked.
				ArrayList<String> presentChains = getProteinChains();

				SequenceInfoFromPdbFile sequence = sample.getSequenceInfoFromPdbFile();
				for (int chainIndex = 0; chainIndex < sequence.getSize(); chainIndex++) {
					SequenceInfoFromPdbFile.ChainInfo chain = sequence.getChainInfo(chainIndex);
					if (presentChains.contains(chain.getChainID()) && chain.getType().equals(GroupType.AA)) {
						checkResidues(chain);
					}			
					
				}
				if (missingResidues)
					correctGeometry = false;
				// Recorded non-standard residues fail the check even when every residue was
				// matched.
				if (!missingNonStandardResidues.isEmpty())
					correctGeometry = false;
			}
			
			if(addingAtoms) {

				setText("Checking if sample geometry is correct..." + '\n' + 
					"Checking atoms...");
				for (int i = 0; i < sequenceInterface.size(); i++){
	            	Residue residue = sequenceInterface.get(i);
	            	// Only real residues in groups that are not banned, and only those of
	            	// amino-acid type, get an atom check.
	            	if (residue.isRealResidue()) {
	            		PartRef residuePartRef = residue.getGroupPartRef();
	            		if (allSelected || !bannedGroups.contains(residuePartRef)) {
	            			NameID groupType = groups.getGroupType(residuePartRef);
	            			if (groupType == GroupType.AA)
	            				checkAtoms(residue);
	            		}
	            	}
	            }
				if (missingAtoms || excessiveAtoms)
					correctGeometry = false;
				if (!missingAtomsInNonStandardResidues.isEmpty())
					correctGeometry = false;
			}
			setText("Checking if sample geometry is correct..." + '\n' + 
						"Checking lengths of bonds...");

			// Bond lengths are always checked, whatever options were chosen.
			if (!areBondLengthsCorrect()) {
				improperBonds = true;
				correctGeometry = false;
			}	
			return correctGeometry;
		}
		
		/**
		 * Returns distinct chain IDs in order of first appearance. Each step does a linear
		 * contains, so the cost grows with residues times chains.
		 */
		private ArrayList<String> getProteinChains() {
			ArrayList<String> chains = new ArrayList<String>();
			SequenceInterface sequenceInterface = sample.fetchSequence();
			for (int indexSequenceInterface = 0; indexSequenceInterface < sequenceInterface.size(); indexSequenceInterface++) {
				Residue residue = sequenceInterface.get(indexSequenceInterface);
				if (residue.isRealResidue() && !chains.contains(residue.getChain()))
					chains.add(residue.getChain());
			}
			return chains;
		}
		
		/**
		 * First scans the whole sequence for the amino-acid residue that starts this chain; if
		 * there is none, the chain counts as missing residues. Otherwise it walks forward from
		 * that residue with getNext, one step for each entry in the chain's sequence table.
		 */
		private void checkResidues(SequenceInfoFromPdbFile.ChainInfo chain) {
            String chainName = chain.getChainID();
            int chainSize = chain.getSize();
            Residue residue = null;
            
            boolean noFirstResidue = true;
            for (int indexSequenceInterface = 0; indexSequenceInterface < sequenceInterface.size(); indexSequenceInterface++){
            	residue = sequenceInterface.get(indexSequenceInterface);
                if (residue.isRealResidue()) {
                	PartRef residuePartRef = residue.getGroupPartRef();
                	NameID groupType = groups.getGroupType(residuePartRef);
                    if (groupType == GroupType.AA && residue.getChain().equals(chainName) && residue.isFirstInChain(chainName)) {
                    	noFirstResidue = false;
                    	break;
                    }
                }
            }
            if (noFirstResidue) {
            	missingResidues = true;
            	return;
            }
            
            int numberOfResidues = 0;
            // Trace with a table of 5 entries and 4 residues r0 to r3: steps 0 to 2 compare and
            // advance, step 3 compares r3 and finds no next while 3 is not 4, so missingResidues
            // is set. Step 4 then compares r3 again.
            for (int residueNumber = 0; residueNumber < chainSize; residueNumber++) {	

            	String residue3Code = chain.getSequenceTable(residueNumber);
            	// The banned test uses the residue currently being compared, not the table entry.
            	if (allSelected || !bannedGroups.contains(residue.getGroupPartRef())) {
	            	if (residue.getPDBName().equals(residue3Code))
	            		numberOfResidues++;
	            	else if (!missingNonStandardResidues.isEmpty() && 
	            			missingNonStandardResidues.contains(residue3Code + residueNumber) && residue.getPDBName().equals("ALA"))
	            		numberOfResidues++;
	            	else {
	            		m_log.info("Residue " + residue3Code + residue.getSequenceNumber() +
	            				" in chain " + chainName + " wasn't found in the chemical sample.");
	            		missingResidues = true;
	            	}
            	}
            	   	
            	if (residue.hasNext()) {
            		residue = residue.getNext();
            	}
            	else if (residueNumber != chainSize - 1)
	            	missingResidues = true;
            }
            
            // The count check applies only when everything was selected. With a partial selection,
            // only mismatches on single entries set the flag.
            if (allSelected)
            	if (numberOfResidues != chainSize)
            		missingResidues = true;
        }
		
		/**
		 * Compares the residue with the repository template that has the same PDB name. If no
		 * template exists, nothing is checked. Atoms are matched by name, then unmatched template
		 * hydrogens are matched by element, and then both the leftover atoms and the bonds leaving
		 * the residue are judged.
		 */
		private void checkAtoms(Residue residue) {
            PartRef residuePartRef = residue.getGroupPartRef();
            String residue3Code = residue.getPDBName();

    		ChemicalSample fragment = Workspace.getResidueFromRepository(residue3Code);
    		if (fragment != null) {
   	
	    		Atoms atomsInFragment = fragment.getAtomsTable();
	    		atomsInFragment.selectAll(SelFlag.USELECT);
	    		PartRef[] atomsInFragmentPartRefs = atomsInFragment.getSelectedPartRefs();
	    		PartRef[] atomsInResiduePartRefs = groups.getGroupAtoms(residuePartRef);
	    		
	    		HashSet<PartRef> atomsInResidueList = new HashSet<PartRef>();
	    		for (PartRef atomInResidue : atomsInResiduePartRefs)
	    			atomsInResidueList.add(atomInResidue);   		
	    		

	    		for (PartRef atomInFragment : atomsInFragmentPartRefs) {
	    				    			
	    			boolean atomIsMissing = true;
	    			for (PartRef atomInResidue : atomsInResidueList) {
	    				if (CleanUpProtein.areAtomsIdentical(sample, atomInResidue, fragment, atomInFragment) ) {
	    					// Breaking right after the remove ends the iteration over the set, so
	    					// no further step reads it after the change. Each residue atom can
	    					// match at most one template atom.
	    					atomsInResidueList.remove(atomInResidue);
	    					atomIsMissing = false;
	    					break;
	    				}
	    			}
	    			
	    			// An unmatched template hydrogen may use up any leftover residue hydrogen,
	    			// whatever its name.
	    			if (atomIsMissing && !atomsInResidueList.isEmpty() && atomsInFragment.getAtomSymbol(atomInFragment).equals("H")) {
	    				for (PartRef atomInResidue : atomsInResidueList) {
	    	    			String atomInResidueSymbol = atoms.getAtomSymbol(atomInResidue);
	    	    			if (atomInResidueSymbol.equals("H")) {
	    	    				atomsInResidueList.remove(atomInResidue);
	    	    				atomIsMissing = false;
	    	    				break;
	    	    			}
	    				}
	    			}
	    			    			
	    			// A missing hydrogen is never reported; only missing heavy atoms set
	    			// missingAtoms.
	    			if (atomIsMissing && !atomsInFragment.getAtomSymbol(atomInFragment).equals("H")) {
	    				m_log.info("Missing atom " + atomsInFragment.getAtomName(atomInFragment) + ", in residue " + residue.getPDBName() + residue.getSequenceNumber());
	    				missingAtoms = true;
	    			}
	    		}
	    		
	    		if (!atomsInResidueList.isEmpty()) {
	    			for (PartRef atomInResidue: atomsInResidueList) {
	    							
	    				String atomSymbol = atoms.getAtomSymbol(atomInResidue);
	    				// Leftover hydrogens are allowed in a residue at either end of the chain.
	    				// Atoms with symbol O or OXT are allowed in a residue with no next
	    				// residue. Every other leftover atom becomes an error.
	    				if (atomSymbol.equals("H") && (!residue.hasPrevious() || !residue.hasNext()))
	    					;
	    				else if (!residue.hasNext() && 
	    						(atomSymbol.equals("OXT") || atomSymbol.equals("O")))
	    					;
	    				else {
	    					String name = atoms.getAtomName(atomInResidue);
	    					if (name == null)
	    						name = atoms.getAtomSymbol(atomInResidue);
	    					m_log.info("Excessive atom " + name + ", in residue " + residue.getPDBName() + residue.getSequenceNumber());
	    					// Each excessive atom gets its own structural-error group in the
	    					// sample, which the next isGeometryCorrect deletes again.
	    					PartRefList partRefList = new PartRefList();
	    					partRefList.add(atomInResidue);
	    					String groupName = StructuralError.Type.EXCESSIVE_ATOM.getPrettyName() + " " + name + " in " +
	    							residue.getPDBName() + residue.getSequenceNumber();
	    					StructuralError.createError(sample, groupName, partRefList);
	    					excessiveAtoms = true;
	    				}
	    			}
	    		}
	    			    			  		
	    		for (PartRef atomInResidue: atomsInResiduePartRefs) {		
	    			// The N atom is skipped when there is a previous residue, and the C atom when
	    			// there is a next one, so the bonds that link residues in the chain are not
	    			// reported as excessive.
	    			if ( (!"N".equals(atoms.getAtomName(atomInResidue)) || !residue.hasPrevious()) &&
	    					(!"C".equals(atoms.getAtomName(atomInResidue)) || !residue.hasNext())) {
	    			
		    			PartRef[] neighboursOfAtomInResidue = atoms.getBondedAtoms(atomInResidue);
		    	
		    			for (PartRef neighbour : neighboursOfAtomInResidue) {
		    				boolean isExcessive = true;
		    				for (PartRef atom : atomsInResiduePartRefs) {
		    					if (neighbour.equals(atom))	{
		    						isExcessive = false;
		    						break;
		    					}		    					
		    				}
		    				if (isExcessive) {
		    					String name = atoms.getAtomName(neighbour);
		    					if (name == null)
		    						name = atoms.getAtomSymbol(neighbour);
		    					// A cysteine bonded to an outside atom named SG, as in a disulfide
		    					// link, is not reported.
		    					if ( !residue.getAACode().equals("C") || !name.equals("SG")) {
				    				m_log.info("Excessive atom " + name + ", in residue " + residue.getPDBName() + residue.getSequenceNumber());
			    					PartRefList partRefList = new PartRefList();
			    					partRefList.add(neighbour);
			    					String groupName = StructuralError.Type.EXCESSIVE_ATOM.getPrettyName() + " " + name + " in " +
			    							residue.getPDBName() + residue.getSequenceNumber();
			    					StructuralError.createError(sample, groupName, partRefList);
			    					excessiveAtoms = true;
		    					}
		    				}
		    			}
	    			}
		    	}
	    		
    		}
        }
		
		/**
		 * Selects everything outside the banned groups before reading the selected bonds, so bonds
		 * in banned groups are skipped. With everything selected, it uses the selection the sample
		 * already has.
		 */
		private boolean areBondLengthsCorrect() {
			boolean bondLengthsCorrect = true;
			
			if (!allSelected) {
				sample.clearAllSelectionFlag(SelFlag.USELECT);
				sample.selectPartRefs(bannedGroups.toArray());
				sample.invertSelection();
			}
			
			Bonds bonds = sample.getBondsTable();
			Atoms atoms = sample.getAtomsTable();
			
			for (PartRef bond : bonds.getSelectedPartRefs()) {			
				
				PartRef[] connectedAtoms = bonds.getBondEnds(bond);
				// The standard length depends only on the bond type and the two atomic numbers. It
				// is compared with the bond's actual length against MAX_LENGTH_DIFFERENCE.
				double distance = PeriodicTable.standardBondLength(
						sample, bonds.getBondType(bond),
						atoms.getAtomicNumber(connectedAtoms[0]),
						atoms.getAtomicNumber(connectedAtoms[1]),
						null, null);
				
				if (Math.abs(distance - bonds.getLength(bond)) > MAX_LENGTH_DIFFERENCE) {
					m_log.info("Wrong distance value = " + Math.abs(distance - bonds.getLength(bond)) + ", bond " + bond.toString());
					// The error group holds both end atoms and the bond itself.
					PartRefList partRefList = new PartRefList();
					partRefList.add(connectedAtoms[0]);
					partRefList.add(connectedAtoms[1]);
					partRefList.add(bond);
					String groupName = StructuralError.Type.BOND_LENGTH.getPrettyName() + " " + 
							atoms.getAtomName(connectedAtoms[0]) + "-" + atoms.getAtomName(connectedAtoms[1]);
					StructuralError.createError(sample, groupName, partRefList);
					bondLengthsCorrect = false;
				}
			}
			return bondLengthsCorrect;
		}
		
		/**
		 * Returns an empty string when the geometry was correct. Sections follow a fixed order,
		 * and list entries are separated by spaces. The pointer to Model Explorer is added only
		 * when error groups were created.
		 */
		public String getGeometryMessage() {
			String geometryMessage = "";
			if (!correctGeometry) {
				if (missingResidues)
					geometryMessage += "There are missing residues in this chemical sample. ";
				if (!missingNonStandardResidues.isEmpty()) {
					String nonStandardResiduesMessage = System.getProperty("line.separator") + 
							"There were non-standard residues in this chemical sample:" + 
							System.getProperty("line.separator");  
					for (String res : missingNonStandardResidues) {
						nonStandardResiduesMessage += res + " ";	
					}
					nonStandardResiduesMessage += System.getProperty("line.separator") +						
										"ALA residues were created instead of them." + System.getProperty("line.separator");
					geometryMessage += nonStandardResiduesMessage;
				}
				if (missingAtoms)
					geometryMessage += "There are missing atoms in this chemical sample. ";
				if (!missingAtomsInNonStandardResidues.isEmpty()) {
					String nonStandardResiduesMessage = System.getProperty("line.separator") + 
							"There were missing atoms in following non-standard residues:" + 
							System.getProperty("line.separator");  
					for (String res : missingAtomsInNonStandardResidues) {
						nonStandardResiduesMessage += res + " ";	
					}
					nonStandardResiduesMessage += System.getProperty("line.separator") +						
										"You should check them." + System.getProperty("line.separator");
					geometryMessage += nonStandardResiduesMessage;
				}
				if (excessiveAtoms)
					geometryMessage += System.getProperty("line.separator") + 
										"There are excessive atoms in this chemical sample. ";
				if (improperBonds)
					geometryMessage += System.getProperty("line.separator") + 
										"In this chemical sample there are bonds that are longer than " + 
										MAX_LENGTH_DIFFERENCE + " " + ResourceManager.getResource("ANGSTROM") + 
										"s from the standard bond. ";
				if (excessiveAtoms || improperBonds)
					geometryMessage += System.getProperty("line.separator") + 
										"You can see Problems in Model Explorer window.";
			}
			return geometryMessage;
		}
	}
	

	/**
	 * Atoms count as identical only when their names are equal; element and position are not
	 * compared. A null name on the first atom never matches.
	 */
	public static boolean areAtomsIdentical(ChemicalSample sample1, PartRef atom1,
			ChemicalSample sample2, PartRef atom2) {
		String atom1name = sample1.getAtomsTable().getAtomName(atom1);
		String atom2name = sample2.getAtomsTable().getAtomName(atom2);	
		if (atom1name != null && atom1name.equals(atom2name))
			return true;
		else
			return false;
	}
}
