/*
 * Matches potential-function libraries against the molecules, or molecule pairs, of a chemical
 * sample and reports the results. The static entry points applyLibrary and evaluateLibraries each
 * build a progress monitor over the selected table rows and start a SwingWorker. GUILibraryApplier
 * publishes one LibraryMatch per selected row into the table model on the event thread.
 * LibraryEvaluator turns per-library substructure coverage into percentages for the
 * available-libraries table. LibraryApplier runs over every row of freshly built intra and inter
 * tables and writes matches into the sample's match data. All three workers share the same
 * per-item matching loop, which advances the monitor once per library item, skipped items
 * included.
 */
package com.welvitix.workspace.md.dialog;

import com.commonplatform.dataio.FuncTypeDat;
import com.commonplatform.dataio.PotentialFunctionInfo;
import com.welvitix.ProgressDialog;
import com.welvitix.ProgressListener;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Groupper;
import com.welvitix.chemicalsample.LibraryMatch;
import com.welvitix.chemicalsample.LibraryMatchParams;
import com.welvitix.chemicalsample.MEMDPotentialMatchData;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.chemicalsample.subsearch.Molecule;
import com.welvitix.chemicalsample.subsearch.helpers.ChemicalSampleSubsearchTools;
import com.welvitix.workspace.md.Library;
import com.welvitix.workspace.md.LibraryFunction;
import com.welvitix.workspace.md.LibraryProgressMonitor;
import com.welvitix.workspace.md.LibraryStepProgressMonitor;
import com.welvitix.workspace.md.PotentialLibraries;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingWorker;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PotentialAssignmentUtility {
    /**
     * Callback for LibraryApplier.done(): applySuccess when the worker returned true; applyFailed
     * with a null throwable when the library did not load, or with the interrupt or the unwrapped
     * cause of an execution failure. Both calls receive the accumulated error log.
     */
    public static interface ApplyListener {
        public void applySuccess(List<String> errorLog);
        public void applyFailed(Throwable t, List<String> errorLog);
    }
    
    /**
     * Accumulates two counts for one library across all evaluated rows: substructures identified,
     * and substructures that received match parameters. getPercentResult turns them into a
     * coverage figure.
     */
    private static class LibraryEvaluationResult {
        private Library library;
        private int matchedSubstructuresCount;
        private int identifiedSubstructuresCount;

        private LibraryEvaluationResult(Library library) {
            this.library = library;
        }

        private Library getLibrary() {
            return library;
        }

        /**
         * A match reporting zero identified substructures adds nothing to either counter, even if
         * its match map has entries. Otherwise, every non-null parameter array across all
         * functions counts as one matched substructure.
         */
        private void addInteractionResult(LibraryMatch libraryMatch) {
            int allSubs = 0;
            int matchedSubs = 0;
            if (libraryMatch.getIdentifiedSubstructuresCount() > 0) {
                allSubs = libraryMatch.getIdentifiedSubstructuresCount();
                for (Integer functionID : libraryMatch.getMatches().keySet()) {
                    Map<int[], double[]> functionMatches = libraryMatch.getMatches().get(functionID);
                    for (double[] substMatchParams : functionMatches.values()) {
                        if (substMatchParams != null) {
                            matchedSubs++;
                        }
                    }
                }
            }
            matchedSubstructuresCount += matchedSubs;
            identifiedSubstructuresCount += allSubs;
        }

        /**
         * Floors the ratio as a whole percentage: 7 matched of 9 identified gives 77.77, returned
         * as 77. With nothing identified it returns 0 instead of dividing by zero.
         */
        private int getPercentResult() {
            if (identifiedSubstructuresCount > 0) {
                return (int) Math.floor((double) matchedSubstructuresCount / (double) identifiedSubstructuresCount * 100.0);
            }
            return 0;
        }
    }

    /**
     * Notified once from LibraryEvaluator.done(), after the available-libraries table has been
     * sorted for the last time.
     */
    public static interface EvaluationListener {

        public void done();
    }
    private static Logger m_log = LogManager.getLogger(PotentialAssignmentUtility.class);

    /**
     * Builds a text block for each table row that holds a match. Each block has a header with the
     * column-0 molecule name, a blank line, the library name, the per-function match lines and two
     * blank lines. When inter is false, rows from the "Rigid Body" library are left out, and the
     * model must be a PotentialIntraTableModel because of the cast below.
     */
    public static List<String> buildMatchesLog(PotentialTableModel tableModel, boolean inter, ChemicalSample cs, FuncTypeDat functionInfo) {
        List<String> matchesLog = new ArrayList<>();
        for (int i = 0; i < tableModel.getRowCount(); i++) {
            LibraryMatch match = tableModel.getMatch(i);
            if (match != null) {
                if (inter || !match.getLibraryName().equals("Rigid Body")) {

                    List<String> matchLog = new ArrayList<>();
                    for (Integer functionID : match.getMatches().keySet()) {
                        Map<int[], double[]> matches = match.getMatches().get(functionID);
                        PotentialFunctionInfo info = functionInfo.getInfo(functionID);
                        // A function whose match map is null adds no lines, but the row's header
                        // and library line are still written.
                        if (matches == null) {
                            continue;
                        }
                        if (inter) {
                            LibraryFunction.logInterMatches(matches, matchLog, cs, info);
                        } else {
                            PartRef sgRef = ((PotentialIntraTableModel) tableModel).getMoleculeRef(i);
                            LibraryFunction.logIntraMatches(sgRef, matches, matchLog, cs, info);
                        }
                    }
                    String moleculeName = tableModel.getValueAt(i, 0).toString();
                    matchesLog.add("<<<<<<<<<< " + moleculeName + " >>>>>>>>>>");
                    matchesLog.add("");
                    matchesLog.add("Library: " + match.getLibraryName());
                    matchesLog.addAll(matchLog);
                    matchesLog.add("");
                    matchesLog.add("");
                }
            }
        }
        return matchesLog;
    }
    
    /**
     * Shows nothing for an empty list. Repeated lines are dropped, keeping the first occurrence in
     * its original order. The list is cleared afterwards, so the same list can collect errors for
     * the next run without repeating old ones.
     */
    public static void displayLog(List<String> log, Component parent) {
        if (log.size() > 0) {
            HashSet <String> processed_strings=new HashSet <String>(); 
            StringBuffer sbLog = new StringBuffer();
            for (String line : log) {
                if (processed_strings.contains(line)) continue;
                processed_strings.add(line);
                sbLog.append(line).append('\n');
            }
            JOptionPane.showMessageDialog(parent, sbLog.toString(), "Library application", JOptionPane.ERROR_MESSAGE);
            log.clear();
        }
    }
    
    /**
     * Returns silently without a sample. Library items are loaded on first use, and any load
     * messages are shown before the worker starts. The worker starts only if loading succeeded.
     * The progress monitor is sized by the selected rows of the table chosen by interMolecular,
     * and holds the single library.
     */
    public static void applyLibrary(Library library, LibraryMatchParams params, boolean interMolecular, ChemicalSample cs, Component parent, JTable interTable, PotentialInterTableModel interTableModel, JTable intraTable, PotentialIntraTableModel intraTableModel, JTextArea interDescrArea, JTextArea intraDescrArea) {
        if (cs == null) {
            return;
        }
        List<String> errorLog = new ArrayList<String>();          
        boolean libraryReady = true;
        if (!library.isItemsLoaded()) {
            libraryReady = library.loadItems(errorLog);
        }
        displayLog(errorLog, parent);    
        if (libraryReady) {                                 
            JTable moleculeTable = interMolecular ? interTable : intraTable;
            // The monitor covers rows times library items. It pops up only if the work is still
            // running after 200 ms.
            LibraryProgressMonitor progressBar = new LibraryProgressMonitor(parent, "Applying " + library.toString() + " library", "Preparation", 0, 100, moleculeTable.getSelectedRows(), new Library[]{library});
            progressBar.setMillisToPopup(200);
            progressBar.setMillisToDecideToPopup(200);
                  
            GUILibraryApplier worker = new GUILibraryApplier(library, params, interMolecular, errorLog, progressBar, interTable, interTableModel, intraTable, intraTableModel, cs, parent, interDescrArea, intraDescrArea);
            worker.execute();          
        }  
    }
    
    /**
     * Evaluates every library row of the available-libraries table, not only the selected ones,
     * against the selected molecule rows. Loading and parsing of the libraries happen inside the
     * worker, off the event thread.
     */
    public static void evaluateLibraries(AvailablePotentialsTableModel availableLibraries, LibraryMatchParams params, EvaluationListener process, boolean interMolecular, List<String> errorLog, JTable moleculeTable, PotentialTableModel moleculeTableModel, ChemicalSample cs, Component parent) {
        if (cs == null) {
            return;
        }                  
        Library[] libraries = new Library[availableLibraries.getRowCount()];
        for (int l = 0; l < availableLibraries.getRowCount(); l++) {
            libraries[l] = availableLibraries.getLibrary(l);
        }
        LibraryProgressMonitor progressBar = new LibraryProgressMonitor(parent, "Evaluating libraries", "Preparation", 0, 100, moleculeTable.getSelectedRows(), libraries);
        progressBar.setMillisToPopup(200);
        progressBar.setMillisToDecideToPopup(200);
     
        LibraryEvaluator worker = new LibraryEvaluator(availableLibraries, params, process, interMolecular, errorLog, progressBar, moleculeTable, moleculeTableModel, cs, parent);
        worker.execute();
    }
    
    /**
     * Returns null when the library directory cannot be read, after showing an error dialog, so
     * callers must handle a null model.
     */
    public static PotentialTreeModel loadLibraryTree(File potlibDirectory, JFrame frame) {          
        PotentialTreeModel libraryTreeModel = null;
        try {        
            libraryTreeModel = new PotentialTreeModel(potlibDirectory);
        } catch (IOException ioe) {
            JOptionPane.showMessageDialog(frame, "Potential libraries are not available:\n" + ioe.getLocalizedMessage(), "Initialization error", JOptionPane.ERROR_MESSAGE);
        }
        
        return libraryTreeModel;
    }
    
     /**
      * As loadLibraryTree, returns null after an error dialog when the libraries cannot be read.
      * Otherwise it returns a model filtered by the selected potential sets and the
      * allInteractions flag.
      */
     public static AvailablePotentialsTableModel loadLibraryTableModel(File potlibDirectory, EnumSet <PotentialLibraries.PotentialSet> selectedSets, boolean allInteractions, Window frame) {          
        AvailablePotentialsTableModel libraryTableModel = null;
        try {    
            PotentialLibraries allLibraries = PotentialLibraries.getInstance(potlibDirectory);
            libraryTableModel = new AvailablePotentialsTableModel(allLibraries, selectedSets, allInteractions);
        } catch (IOException ioe) {
            JOptionPane.showMessageDialog(frame, "Potential libraries are not available:\n" + ioe.getLocalizedMessage(), "Initialization error", JOptionPane.ERROR_MESSAGE);
        }
        
        return libraryTableModel;
    }
    
    /**
     * Shows the match of the lead selected row; getSelectedRow returns -1 when nothing is
     * selected. The area is cleared when there is no selection or the row has no match yet.
     */
    public static void updateIntraDescrArea(JTable intraTable, PotentialIntraTableModel intraTableModel, JTextArea intraDescrArea) {
        LibraryMatch lm = null;
        int firstSelectedRow = intraTable.getSelectedRow();
        if (firstSelectedRow != -1) {
            lm = intraTableModel.getMatch(firstSelectedRow);
        }
        if(lm != null) {
             intraDescrArea.setText(lm.toString());
        } else {
            intraDescrArea.setText("");
        }
    }
    
    /**
     * Mirror of updateIntraDescrArea for the intermolecular table.
     */
    public static void updateInterDescrArea(JTable interTable, PotentialInterTableModel interTableModel, JTextArea interDescrArea) {
        LibraryMatch lm = null;
        int firstSelectedRow = interTable.getSelectedRow();
        if (firstSelectedRow != -1) {
            lm = interTableModel.getMatch(firstSelectedRow);
        }
        if(lm != null) {
             interDescrArea.setText(lm.toString());
        } else {
            interDescrArea.setText("");
        }
    }
    
    /**
     * Applies a library to all intra- and intermolecular interactions of a sample without table UI.
     */
    public static class LibraryApplier extends SwingWorker<Boolean,String >
    {
        private Component parent;
        private ProgressDialog progressDialog;
        private ApplyListener listener;
        private Library library;
        private LibraryProgressMonitor progressBar;
        private List<String> errorLog;
        private ChemicalSample cs;
        private LibraryMatchParams params;
        private int[] intraRowIndices;
        private int[] interRowIndices;
        /**
         * Keyed by PartRef and filled on first request. A failed build is cached as null too, so
         * that molecule is not rebuilt and its errors are logged once.
         */
        private HashMap<PartRef, Molecule> moleculeCache; 
        
       /**
        * Uses default match parameters and keeps its own error log, which is handed to the
        * listener when the worker finishes.
        */
       public  LibraryApplier(Component parent, ProgressDialog progressDialog, ApplyListener listener,ChemicalSample cs, Library library)
        {
            this.parent=parent;
            this.progressDialog=progressDialog;
            this.listener=listener;
            this.library=library;
            params=new LibraryMatchParams();
            errorLog=new ArrayList<>();
            this.cs=cs;
            this.moleculeCache= new HashMap<>();
        }
        
        /**
         * Runs in this order: group atoms, build both table models, select all their rows, load
         * the library, delete old match data, then match the intra rows followed by the inter
         * rows.
         */
        @Override
        protected Boolean doInBackground() throws Exception {
            
            //Identify compunds
            publish("Identifying compunds");
            
            // Atoms are grouped before the table models are created from the sample.
            Groupper groupper=new Groupper(cs);
            groupper.groupAtoms();


            PotentialTableModel interTableModel=new PotentialInterTableModel(cs);
            PotentialTableModel intraTableModel=new PotentialIntraTableModel(cs);
            intraRowIndices=new int[intraTableModel.getRowCount()];
                       
            for(int i=0;i<intraRowIndices.length;i++){
                intraRowIndices[i]=i;
            }
            interRowIndices=new int[interTableModel.getRowCount()];
            for(int i=0;i<interRowIndices.length;i++){
                interRowIndices[i]=i;
            }
            
            // The combined index list puts the intra rows first because iterateLibrary runs on the
            // intra table first. This lets the step monitor's rows line up with the order of
            // nextRow calls.
            int[] allIndices=new int [intraRowIndices.length+interRowIndices.length];
            
            //do inter molecular later in the order
            System.arraycopy(intraRowIndices, 0, allIndices, 0, intraRowIndices.length);
            System.arraycopy(interRowIndices, 0, allIndices, intraRowIndices.length, interRowIndices.length);
       
            progressBar=new LibraryStepProgressMonitor(progressDialog, parent, "Applying " + library.toString() + " library", "Preparation", allIndices, 
                       new Library[] {library});
            
            publish(String.format("Loading %s",library.toString()));
            boolean libraryLoaded = library.isItemsLoaded();
            if (!libraryLoaded) {
                libraryLoaded = library.loadItems(errorLog);
            }
            
            // Everything is first cleared of TSELECT1, then only the existing match data,
            // potentials and substructures get it, so the delete below removes just those parts.
            // This runs only when the library loaded, so a failed load leaves the sample's
            // earlier assignments as they were.
            if (libraryLoaded) {
                cs.clearAllSelectionFlag(SelFlag.TSELECT1);
                cs.getMEMDPotentialMatchData().setAllSelectionFlag(SelFlag.TSELECT1);
                cs.getMEMDPotential().setAllSelectionFlag(SelFlag.TSELECT1);
                cs.getMEMDSubstructure().setAllSelectionFlag(SelFlag.TSELECT1);
                cs.deleteSelectedObjectsCore(SelFlag.TSELECT1);
            
                iterateLibrary (intraTableModel,intraRowIndices, false);
                iterateLibrary (interTableModel,interRowIndices, true);    
            }
            
            
            // False only when loading failed; done() reports that through applyFailed with a null
            // throwable.
            return libraryLoaded;
        }
    
    
        /**
         * Resolves each row's molecule, or both molecules of a pair, through the cache and reuses
         * the first molecule when both refs are equal. Rows whose molecule cannot be built are
         * skipped without calling nextRow. A null match stores nothing, but the row still advances
         * the progress monitor.
         */
        private void iterateLibrary( PotentialTableModel tableModel, int[] rowIndices, boolean interMolecular) {

            for (int i = 0; i < rowIndices.length; i++) {
                PartRef sgRef = null;
                Molecule molecule = null;
                PartRef sgOtherRef = null;
                Molecule moleculeOther = null;
                if (interMolecular) {
                    sgRef = tableModel.getMolecule1Ref(rowIndices[i]);
                    molecule = getMolecule(cs, sgRef, errorLog);
                    sgOtherRef = tableModel.getMolecule2Ref(rowIndices[i]);
                    if (sgRef.equals(sgOtherRef)) {
                        moleculeOther = molecule;
                    } else {
                        moleculeOther = getMolecule(cs, sgOtherRef, errorLog);
                    }
                } else {
                    sgRef = tableModel.getMoleculeRef(rowIndices[i]);
                    molecule = getMolecule(cs, sgRef, errorLog);
                }

                // For intermolecular rows the second molecule is only checked here. Matching
                // itself works from the two refs.
                if (molecule == null || (interMolecular && moleculeOther == null)) {
                    continue;
                }

                LibraryMatch match = applyLibrary(i, rowIndices, tableModel, sgRef, sgOtherRef, molecule, cs, interMolecular, params);

                if (match != null) {

                    MEMDPotentialMatchData matchDataPart = cs.getMEMDPotentialMatchData();
                    if (interMolecular) {
                        // Intermolecular matches are stored under the ordered pair of refs;
                        // intramolecular matches are stored under the single ref.
                        matchDataPart.setMatchData(match, new PartRef[]{sgRef, sgOtherRef});
                    } else {
                        matchDataPart.setMatchData(match, new PartRef[]{sgRef});
                    }

                }
                progressBar.nextRow();

            }
        }
    
        /**
         * Atom and bond types are assigned only once, when the molecule is first built, because
         * later calls return the cached object.
         */
        private Molecule getMolecule(ChemicalSample cs, PartRef sgRef, List<String> errorLog)
        {
            Molecule molecule=moleculeCache.get(sgRef);
            
            if(null==molecule)
            {
                molecule=ChemicalSampleSubsearchTools.buildMolecule(cs, sgRef, errorLog);
                if (molecule != null) {
                    ChemicalSampleSubsearchTools.setMEAtomAndBondTypesUsingDREIDINGScheme(molecule, cs);
                }
                moleculeCache.put(sgRef, molecule);
            }
            
            return molecule;
        }
            
        /**
         * Runs every library item of the requested kind on one row; the index i is the position in
         * rowIndices, not the table row. Items of the other kind are marked complete so the
         * per-item progress still reaches its total. Identified counts are summed over every item
         * run, even those with no matches. Only non-empty match maps are kept, keyed by function
         * ID in library item order through the LinkedHashMap. Returns null as soon as the monitor
         * reports cancellation.
         */
        private LibraryMatch applyLibrary(int i, int[] rowIndices, PotentialTableModel tableModel, PartRef sgRef, PartRef sgOtherRef, Molecule molecule, ChemicalSample cs, boolean interMolecular, LibraryMatchParams params) {
            Map<Integer,Map<int[],double[]>> allMatches = new LinkedHashMap<Integer,Map<int[],double[]>>();
            int allIdentifiedSubstructuresCount = 0;
            for (LibraryFunction item : library.getItems()) {
                if (item.isInterMolecular() != interMolecular) {
                    progressBar.setFractionalProgress(1.0);
                    progressBar.nextLibraryItem();
                    continue;
                }
                
                String note = String.format("%s on %s",item.getName(), tableModel.getMoleculeName(rowIndices[i]));            
                publish(note);
                
                Map<int[],double[]> itemMatches = null;
                if (interMolecular) {
                    itemMatches = item.getMatchingInterEntries(sgRef, sgOtherRef, cs, errorLog, progressBar);
                } else {
                    itemMatches = item.getMatchingIntraEntries(molecule, sgRef, cs, errorLog, progressBar);
                }
                
                if(progressBar.isCanceled()) {
                    return null;
                }
                
                allIdentifiedSubstructuresCount += item.getIdentifiedSubstructuresCount();
                if (itemMatches.size() > 0) {
                    allMatches.put(item.getFunctionID(), itemMatches);
                }
                progressBar.nextLibraryItem();
            }
            return new LibraryMatch(library.toString(), allMatches, params, allIdentifiedSubstructuresCount, interMolecular);
        }
        
        /**
         * get() rethrows what doInBackground threw. An ExecutionException is unwrapped so the
         * listener receives the original cause.
         */
        @Override
        protected void done()
        {
            try {
                Boolean result = get();
                if (result) {
                    listener.applySuccess(errorLog);
                } else {
                    listener.applyFailed(null,errorLog);
                }
            } catch (InterruptedException ex) {
                listener.applyFailed(ex,errorLog);
            } catch (ExecutionException ex) {
                listener.applyFailed(ex.getCause(),errorLog);
            }       
        }   
        
        /**
         * Runs on the event thread. The published notes of a batch are shown one after another, so
         * the last one stays visible.
         */
        @Override
        protected void process(List<String> notes)
        {
            for(String note:notes)
            {
                progressDialog.setProgressMessage(note);    
            }
        }
      
    }
    
    /**
     * Applies a library to the selected table rows and publishes the matches to the table on the event thread.
     */
    public static class GUILibraryApplier extends SwingWorker<List<LibraryMatch>, LibraryMatch> implements ProgressListener {
        private boolean interMolecular;
        private List<String> errorLog;
        private Library library;
        private LibraryMatchParams params;
        private LibraryProgressMonitor progressBar;
        /**
         * Selected row indices in selection order. process() polls one per published item, so
         * doInBackground must publish exactly once per row, null for skipped rows, to keep matches
         * and rows aligned.
         */
        private LinkedList<Integer> remainingIndices;
        /**
         * Set in doInBackground to the inter or intra model, and later read by process() on the
         * event thread.
         */
        private PotentialTableModel tableModel;
        private JTable interTable;
        private PotentialInterTableModel interTableModel;
        private JTable intraTable;
        private PotentialIntraTableModel intraTableModel;
        private ChemicalSample cs;
        private Component parent;
        private JTextArea interDescrArea;
        private JTextArea intraDescrArea;

      
        /**
         * Static, so it is shared by all instances. It becomes true after any processed batch,
         * including one holding only nulls, and nothing in this class resets it.
         */
        static boolean needsSave = false;

        public GUILibraryApplier(Library library, LibraryMatchParams params, boolean interMolecular, List<String> errorLog, LibraryProgressMonitor progressBar, JTable interTable, PotentialInterTableModel interTableModel, JTable intraTable, PotentialIntraTableModel intraTableModel, ChemicalSample cs, Component parent, JTextArea interDescrArea, JTextArea intraDescrArea) {
            this.interTable = interTable;
            this.interTableModel = interTableModel;
            this.intraTable = intraTable;
            this.intraTableModel = intraTableModel;
            this.library = library;
            this.params = params;
            this.interMolecular = interMolecular;
            this.errorLog = errorLog;
            this.progressBar = progressBar;
            this.cs = cs;
            this.parent = parent;           
            this.interDescrArea = interDescrArea;
            this.intraDescrArea = intraDescrArea;
        }

        /**
         * Reads the table selection when the background work starts. Molecules are built fresh for
         * each row, with no cache. The return value is always null: results reach the table only
         * through publish. Cancellation ends the loop without publishing for the remaining rows.
         * Exceptions are logged and shown in a dialog rather than propagated.
         */
        @Override
        protected List<LibraryMatch> doInBackground() throws Exception {
            try {
                JTable table = null;
                if (interMolecular) {
                    table = interTable;
                    tableModel = interTableModel;
                } else {
                    table = intraTable;
                    tableModel = intraTableModel;
                }
                int[] rowIndices = table.getSelectedRows();
                remainingIndices = new LinkedList<Integer>();
                for(int index: rowIndices) {
                    remainingIndices.add(index);
                }
                for (int i = 0; i < rowIndices.length; i++) {                    
                    PartRef sgRef = null;
                    Molecule molecule = null;
                    PartRef sgOtherRef = null;
                    Molecule moleculeOther = null;
                    if (interMolecular) {
                        sgRef = interTableModel.getMolecule1Ref(rowIndices[i]);
                        molecule = ChemicalSampleSubsearchTools.buildMolecule(cs, sgRef, errorLog);
                        sgOtherRef = interTableModel.getMolecule2Ref(rowIndices[i]);
                        if (sgRef.equals(sgOtherRef)) {
                            moleculeOther = molecule;
                        } else {
                            moleculeOther = ChemicalSampleSubsearchTools.buildMolecule(cs, sgOtherRef, errorLog);
                        }
                    } else {
                        sgRef = intraTableModel.getMoleculeRef(rowIndices[i]);
                        molecule = ChemicalSampleSubsearchTools.buildMolecule(cs, sgRef, errorLog);
                    }

                    if (molecule == null || (interMolecular && moleculeOther == null)) {
                        // Publishing null for an unbuildable row consumes that row's entry in
                        // remainingIndices, so later matches land on the right rows.
                        publish((LibraryMatch) null);
                        continue;
                    }
                    ChemicalSampleSubsearchTools.setMEAtomAndBondTypesUsingDREIDINGScheme(molecule, cs);
                    // For a pair that refers to the same molecule, the types set on the first one
                    // already cover both.
                    if (interMolecular) {
                        if (!sgRef.equals(sgOtherRef)) {
                            ChemicalSampleSubsearchTools.setMEAtomAndBondTypesUsingDREIDINGScheme(moleculeOther, cs);
                        }
                    }

                    LibraryMatch match = applyLibrary(i, rowIndices, sgRef, sgOtherRef, molecule, cs, interDescrArea, intraDescrArea);
                    if (match == null) {
                        return null;
                    } else {
                       publish(match);
                    }
                    progressBar.nextRow();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                m_log.error(ex.toString());
                JOptionPane.showMessageDialog(null, ex.toString(),"WELVITIX", JOptionPane.ERROR_MESSAGE);
            }
            return null;
        }

        /**
         * Same per-item loop as LibraryApplier.applyLibrary, but it writes the note straight to
         * the monitor instead of publishing it. Returns null only on cancellation.
         */
        private LibraryMatch applyLibrary(int i, int[] rowIndices, PartRef sgRef, PartRef sgOtherRef, Molecule molecule, ChemicalSample cs, JTextArea interDescrArea, JTextArea intraDescrArea) {
            Map<Integer,Map<int[],double[]>> allMatches = new LinkedHashMap<Integer,Map<int[],double[]>>();
            int allIdentifiedSubstructuresCount = 0;
            for (LibraryFunction item : library.getItems()) {
                if (item.isInterMolecular() != interMolecular) {
                    progressBar.setFractionalProgress(1.0);
                    progressBar.nextLibraryItem();
                    continue;
                }
                
                String note = item.getName() + " on " + tableModel.getMoleculeName(rowIndices[i]);
                progressBar.setNote(note);
                
                Map<int[],double[]> itemMatches = null;
                if (interMolecular) {
                    itemMatches = item.getMatchingInterEntries(sgRef, sgOtherRef, cs, errorLog, progressBar);
                } else {
                    itemMatches = item.getMatchingIntraEntries(molecule, sgRef, cs, errorLog, progressBar);
                }
                
                if(progressBar.isCanceled()) {
                    return null;
                }
                
                allIdentifiedSubstructuresCount += item.getIdentifiedSubstructuresCount();
                if (itemMatches.size() > 0) {
                    allMatches.put(item.getFunctionID(), itemMatches);
                }
                progressBar.nextLibraryItem();
            }
            return new LibraryMatch(library.toString(), allMatches, params, allIdentifiedSubstructuresCount, interMolecular);
        }
        
        /**
         * Each published item takes the next row index from the queue. A null item consumes its
         * index without touching the table. For a real match, the match is stored, the description
         * area is refreshed from the current selection, and a row-updated event is fired so the
         * table repaints that row.
         */
        @Override
        protected void process(List<LibraryMatch> chunks) {
            try {
                for (LibraryMatch match : chunks) {
                    int rowIndex = remainingIndices.poll();
                    if (match == null) {
                        continue;
                    }
                    tableModel.setMatch(rowIndex, match);
                    if (interMolecular) {
                        updateInterDescrArea(interTable, interTableModel, interDescrArea);
                    } else {
                        updateIntraDescrArea(intraTable, intraTableModel, intraDescrArea);
                    }
                    
                    tableModel.fireTableRowsUpdated(rowIndex, rowIndex);                   
                }
                needsSave = true;
            } catch (Exception ex) {
                ex.printStackTrace();
                m_log.error(ex.toString());
                JOptionPane.showMessageDialog(null, ex.toString(),"WELVITIX", JOptionPane.ERROR_MESSAGE);
            }
        }

        /**
         * Maps a step count to a fraction, for example step 3 of 12 gives 0.25. It returns false
         * once the user cancels, telling the caller to stop. With total 0 the double division
         * yields NaN or infinity rather than throwing.
         */
        @Override
        public boolean calcProgressed(int step, int total, String note) {
            if (note != null) {
                progressBar.setNote(note);
            }

            progressBar.setFractionalProgress((double) step / (double) total);
            return !progressBar.isCanceled();
        }

        /**
         * Runs on the event thread after the background work ends, showing any errors collected
         * while building molecules and matching.
         */
        @Override
        protected void done() {
           displayLog(errorLog, parent);
        }
    }

    /**
     * Scores each available library by the share of identified substructures it matches over the
     * selected molecule rows. It publishes each library's result as soon as it finishes, so
     * percentages appear and the table re-sorts progressively.
     */
    public static class LibraryEvaluator extends SwingWorker<List<LibraryEvaluationResult>, LibraryEvaluationResult> implements ProgressListener {
        
        private boolean interMolecular;
        private List<String> errorLog;
        private AvailablePotentialsTableModel availableLibraries;
        private LibraryMatchParams params;
        private EvaluationListener process;
        private LibraryProgressMonitor progressBar;
        private JTable moleculeTable;
        private PotentialTableModel moleculeTableModel;
        private ChemicalSample cs;
        private Component parent;

        public LibraryEvaluator(AvailablePotentialsTableModel availableLibraries, LibraryMatchParams params, EvaluationListener process, boolean interMolecular, List<String> errorLog, LibraryProgressMonitor progressBar, JTable moleculeTable, PotentialTableModel moleculeTableModel, ChemicalSample cs, Component parent) {
            this.moleculeTable = moleculeTable;
            this.moleculeTableModel = moleculeTableModel;
            this.availableLibraries = availableLibraries;
            this.params = params;
            this.process = process;
            this.interMolecular = interMolecular;
            this.errorLog = errorLog;
            this.progressBar = progressBar;
            this.cs = cs;
            this.parent = parent;
        }

        /**
         * For each library in table order: load its items if needed, parse every item's patterns,
         * then match each selected row and add the result into one LibraryEvaluationResult.
         * Cancellation breaks out of the row loop and then the library loop before publishing, so
         * a library interrupted midway gets no percentage. The monitor is closed after the loop,
         * whether it finished or was canceled.
         */
        @Override
        protected List<LibraryEvaluationResult> doInBackground() throws Exception {
            List<LibraryEvaluationResult> allResults = new ArrayList<>();
            try {
                int[] rowIndices = moleculeTable.getSelectedRows();               
                Library[] libraries = new Library[availableLibraries.getRowCount()];
                for (int l = 0; l < libraries.length; l++) {
                    libraries[l] = availableLibraries.getLibrary(l);
                }
                for (int l = 0; l < libraries.length; l++) {
                    Library library = libraries[l];
                    LibraryEvaluationResult evalResult = new LibraryEvaluationResult(library);
                    if (!library.isItemsLoaded()) {
                        library.loadItems(errorLog);
                    }
                    for(LibraryFunction item: library.getItems()) {
                        if(!item.isPatternEntriesParsed()) {
                            item.parsePatternEntries(errorLog);
                        }
                    }
                    for (int i = 0; i < rowIndices.length; i++) {                       
                        if(progressBar.isCanceled()) {
                            break;
                        }
                        PartRef sgRef = null;
                        Molecule molecule = null;
                        PartRef sgOtherRef = null;
                        Molecule moleculeOther = null;
                        if (interMolecular) {
                            sgRef = ((PotentialInterTableModel) moleculeTableModel).getMolecule1Ref(rowIndices[i]);
                            molecule = ChemicalSampleSubsearchTools.buildMolecule(cs, sgRef, errorLog);
                            sgOtherRef = ((PotentialInterTableModel) moleculeTableModel).getMolecule2Ref(rowIndices[i]);
                            if (sgRef.equals(sgOtherRef)) {
                                moleculeOther = molecule;
                            } else {
                                moleculeOther = ChemicalSampleSubsearchTools.buildMolecule(cs, sgOtherRef, errorLog);
                            }
                        } else {
                            sgRef = ((PotentialIntraTableModel) moleculeTableModel).getMoleculeRef(rowIndices[i]);
                            molecule = ChemicalSampleSubsearchTools.buildMolecule(cs, sgRef, errorLog);
                        }

                        if (molecule == null || (interMolecular && moleculeOther == null)) {
                            continue;
                        }
                        ChemicalSampleSubsearchTools.setMEAtomAndBondTypesUsingDREIDINGScheme(molecule, cs);
                        if (interMolecular) {
                            if (!sgRef.equals(sgOtherRef)) {
                                ChemicalSampleSubsearchTools.setMEAtomAndBondTypesUsingDREIDINGScheme(moleculeOther, cs);
                            }
                        }

                        LibraryMatch match = applyLibrary(library, i, rowIndices, sgRef, sgOtherRef, molecule, l, cs);
                        if (match == null) {
                            // applyLibrary returns null only on cancellation; the check after the
                            // row loop then stops the library loop as well.
                            break;
                        } else {
                           evalResult.addInteractionResult(match);
                        }
                        progressBar.nextRow();
                    }
                    if (progressBar.isCanceled()) {
                        break;
                    }
                    publish(evalResult);
                    allResults.add(evalResult);
                    progressBar.nextLibrary();
                }

                progressBar.close();
            } catch (Exception ex) {
                ex.printStackTrace();
                m_log.error("Library evaluation error error", ex);
                JOptionPane.showMessageDialog(parent, ex.toString(),  "WELVITIX", JOptionPane.ERROR_MESSAGE);
            }
            return allResults;
        }

        /**
         * Same per-item loop as the other workers, with one extra skip rule. Skipped items add no
         * identified substructures, so they neither raise nor lower the library's percentage. The
         * index row is the position in rowIndices.
         */
        private LibraryMatch applyLibrary(Library library, int row, int[] rowIndices, PartRef sgRef, PartRef sgOtherRef, Molecule molecule, int libIndex, ChemicalSample cs) {
            Map<Integer,Map<int[],double[]>> allMatches = new LinkedHashMap <Integer,Map<int[],double[]>>();
            int allIdentifiedSubstructuresCount = 0;
            for (LibraryFunction item : library.getItems()) {
                if (item.isInterMolecular() != interMolecular) {
                    progressBar.setFractionalProgress(1.0);
                    progressBar.nextLibraryItem();
                    continue;
                }
                
                String note = library.toString() + " " + item.getName();
                progressBar.setNote(note);
                // bondless one- or three-point intermolecular functions are skipped for bonded molecules
                if (item.getBondsCount() == 0 && (item.getPointsCount() == 1 || item.getPointsCount() == 3) && interMolecular) {
                    // The bond counts come from the sample's supergroups; a bond in either
                    // molecule of the pair is enough to skip the item.
                    if ((cs.getSupergroups().getBondCount(sgRef) > 0  || cs.getSupergroups().getBondCount(sgOtherRef) > 0) ) {
                        progressBar.setFractionalProgress(1.0);
                        progressBar.nextLibraryItem();
                        continue;
                    }
                }
                
                Map<int[],double[]> itemMatches = null;
                if (interMolecular) {
                    itemMatches = item.getMatchingInterEntries(sgRef, sgOtherRef, cs, errorLog, progressBar);
                } else {
                    itemMatches = item.getMatchingIntraEntries(molecule, sgRef, cs, errorLog, progressBar);
                }
               
                if(progressBar.isCanceled()) {
                    return null;
                }
                
                allIdentifiedSubstructuresCount += item.getIdentifiedSubstructuresCount();
                if (itemMatches.size() > 0) {
                    allMatches.put(item.getFunctionID(), itemMatches);
                }
                progressBar.nextLibraryItem();
            }
            return new LibraryMatch(library.toString(), allMatches, params, allIdentifiedSubstructuresCount, interMolecular);
        }
        
        /**
         * Stores each finished library's percentage and re-sorts the table after every batch, so
         * the order follows the results as they arrive.
         */
        @Override
        protected void process(List<LibraryEvaluationResult> chunks) {
           for (LibraryEvaluationResult evalResult : chunks) {
               availableLibraries.setMatchPercent(evalResult.getLibrary(), evalResult.getPercentResult());
           }       
           availableLibraries.sortRows();
        }

        @Override
        public boolean calcProgressed(int step, int total, String note) {
            if (note != null) {
                progressBar.setNote(note);
            }
              
            progressBar.setFractionalProgress((double) step / (double) total);
            return !progressBar.isCanceled();
        }

        /**
         * Runs on the event thread after the background work ends, even after cancellation or an
         * exception. It sorts once more so the final order matches all stored percentages, then
         * notifies the listener.
         */
        @Override
        protected void done() {
            availableLibraries.sortRows();
            process.done();
        }
    }
}
