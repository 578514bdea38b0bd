package com.welvitix.workspace.Explorers.ui;

import com.commonplatform.dataio.InstalledFormats;
import com.commonplatform.dataio.MoleculeIO;
import com.commonplatform.dataio.Project.Project;
import com.commonplatform.framework.mdi.Document;
import com.commonplatform.framework.mdi.View;
import com.commonplatform.plugin.CalculatedProperties;
import com.commonplatform.plugin.ProcedureState;
import com.welvitix.CACheException;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.SamplePart;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.procedure.CACheProcedure;
import com.welvitix.procedure.CACheProcedureListener;
import com.welvitix.procedure.IndexElement;
import com.welvitix.procedure.ManagedProcedure;
import com.welvitix.procedure.ManagedProcedures;
import com.welvitix.treemodel.DefaultProjectTreeNode;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.ChemicalSampleChildWindow;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.ProcedureStatusWindow;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.UndoableEditEvent;
import javax.swing.table.AbstractTableModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 *
 * The table model for executed procedures.
 *
 */
public class ProcedureTableModel extends AbstractTableModel implements
        CACheProcedureListener {

    /**
     * Single shared model. It is created by the first getInstance() call and then handed out for
     * the life of the process.
     */
    private static final long serialVersionUID = 1L;
    private static Logger m_log = LogManager
            .getLogger(ProcedureTableModel.class);

    private static ProcedureTableModel m_instance = null;

    private ManagedProcedures m_managedProcedures = ManagedProcedures.getInstance();

    public final static int NONE = 0;
    public final static int BY_USER = 1;
    public final static int BY_SERVER = 2;
    public final static int BY_STATUS = 3;

    private static String[] m_columnNames = { "Procedure", "Input",
            "Submitted", "Wall Time", "Status", "Server" };

    /**
     * There are seven slots, but only indices 0 to 5 are filled. getValueAt bounds the column by
     * m_columnNames, so the last slot is never read.
     */
    private static Method[] m_columnMethods = { null, null, null, null, null,
            null, null };

    /**
     * These indices must match positions in m_columnNames: 3 is "Wall Time" and 4 is "Status". The
     * timer thread refreshes exactly these two cells.
     */
    private static final int WALL_TIME_COLUMN = 3;
    private static final int STATUS_COLUMN = 4;

    /** The thread that updates the wall-time field every so often */
    private UpdateWallTimeThread m_updateWallTimeThread;

    private ProcedureTableModel() {
        // Initialize methods in table
        try {
            // The order of these getters must match m_columnNames. getValueAt casts each result to
            // String. A getter that is not found leaves its slot null, and that column then shows
            // "No Value Found".
            m_columnMethods[0] = CACheProcedure.class
                    .getMethod("getProcedureIdentifierTerse");
            m_columnMethods[1] = CACheProcedure.class
                    .getMethod("getChemicalSampleName");
            m_columnMethods[2] = CACheProcedure.class
                    .getMethod("getSubmitDate");
            m_columnMethods[3] = CACheProcedure.class
                    .getMethod("getApproximateWallTime");
            m_columnMethods[4] = CACheProcedure.class.getMethod("getStatus");
            m_columnMethods[5] = CACheProcedure.class.getMethod("getServer");
        } catch (NoSuchMethodException e) {
        }

        // Add us as a listener to all procedures so we're notified of their
        // changes
        for (ManagedProcedure manProc : m_managedProcedures.getManagedProceduresSnapshot()) {
            // Only procedures already managed at construction get the listener here. Later ones
            // get it in registerProcedure.
            manProc.getProcedure().addProcedureListener(this);
        }

        fireTableDataChanged();

        // The refresh thread starts with the model and loops until it is interrupted.
        m_updateWallTimeThread = new UpdateWallTimeThread();
        m_updateWallTimeThread.start();
    }

    /** 
     * A thread that wakes up every so often and updates the wall time field.
     */
    private class UpdateWallTimeThread extends Thread
     {
    	public UpdateWallTimeThread()
    		{
    		super("ProcedureTableModel update wall time thread");
    		}
    	public void run()
    		{
    		try {
    			while (true)
    				{
    				// Every 5000 ms the wall time and status cells of every row are marked
    				// changed. The events are posted with invokeLater, so table listeners are
    				// notified on the event dispatch thread.
    				sleep(5000);
    				SwingUtilities.invokeLater(new Runnable()
    					{
    					public void run()
    						{
                            // Holding the list's monitor keeps the row count steady during the
                            // loop against code that also synchronizes on it, such as
                            // registerProcedure, removeProcedure and getRowCount.
                            synchronized(m_managedProcedures) {
        						for (int i = 0; i < getRowCount(); i++)
                                    {
                                    fireTableCellUpdated(i, WALL_TIME_COLUMN);
                                    fireTableCellUpdated(i, STATUS_COLUMN);
                                    }
                            }
    						}
    					});
    				}
    			}
    		catch (InterruptedException e) { }
    		}
    	}
    
	/**
	 * The check-then-create is not synchronized. The first call also starts the wall-time thread.
	 */
	public static ProcedureTableModel getInstance() {
        if (m_instance == null) {
            m_instance = new ProcedureTableModel();
        }
        return m_instance;
    }

    /**
     * Return true iff the specified procedure is already in items.
     */
    private boolean contains(final CACheProcedure proc)
     {
     for (ManagedProcedure manProc : m_managedProcedures.getManagedProceduresSnapshot()) {
    	 // Membership is by identity (==), not equals, checked over a snapshot of the managed
    	 // list.
    	 if (manProc.getProcedure() == proc)
             return true;
         }

     return false;
     }


    /**
     * A procedure that is already managed is ignored, so the row, the save and the listener are
     * each added only once.
     */
    public void registerProcedure(final CACheProcedure proc) {
        // sanity check
        if (contains(proc))
        	return;

        synchronized (m_managedProcedures) {
            m_managedProcedures.add(new ManagedProcedure(proc,true));

            // The new entry is taken to be the last row, so the insert event is fired for size -
            // 1. For example, with 4 rows before the add, row 4 is reported.
            final int row = getRowCount() - 1;
            fireTableRowsInserted(row, row);
        }

        // save the current data to disk
        m_managedProcedures.serializeProcedures();
        // The listener is attached after the list is saved, so this model starts receiving this
        // procedure's events only at that point.
        proc.addProcedureListener(this);
    }

    /**
     * An existing status window for the procedure is reused. Otherwise the window is built on the
     * document of the sample's open 3D window, or on a document made from the sample path. The
     * result is null when the procedure has no selected procedure.
     */
    public static ProcedureStatusWindow createProcedureStatusWindow(CACheProcedure p)
    {
    ProcedureStatusWindow procedureStatusWindow = Workspace.getInstance().getProcedureStatusWindow(p);
    if (procedureStatusWindow == null)
        {
         // if the chemical sample is open, use its document
        ChemicalSampleChildWindow parent = Workspace.getInstance().getWorkspace3DChildWindow(p.getChemicalSamplePath());
    	if (parent != null)
    		{
    		 IndexElement selectedProcedure = p.getProcedureParams().getSelectedProcedure();
             if (selectedProcedure != null)
                 procedureStatusWindow = ProcedureStatusWindow.newProcedureStatusWindow
                     (parent.getDocument(),
                      p,
                      selectedProcedure);
    		}
        else
            {
	     Document document = null;
	        
	        // A readable molecule file gets a full ChemicalSampleDocument holding the loaded
	        // sample. Any other file gets a plain Document that only carries the path.
	        if (InstalledFormats.canReadMolecule(p.getChemicalSamplePath()))
	        {
	            ChemicalSample cs = MoleculeIO.createChemicalSample(p.getChemicalSamplePath()); 
	            document = new ChemicalSampleDocument();
	            ((ChemicalSampleDocument)document).createSharedContainer(cs); 
	        }
	        else
	        {
	            document = new Document(); 
	            document.setFilePath(new File(p.getChemicalSamplePath())); 
	        }
	        
	        IndexElement selectedProcedure = p.getProcedureParams().getSelectedProcedure();
	        if (selectedProcedure != null)
	            procedureStatusWindow =  ProcedureStatusWindow.newProcedureStatusWindow(document, p, selectedProcedure);
            }

        }
    return procedureStatusWindow;
    }
    
    /* Part of the CACheProcedureListener interface.  Do not call this directly 
     * (This is called when a procedure is submitted) */
    @Override
    public void procedureSubmitted(CACheProcedure p) {
        // sanity check: we don't want one procedure to be run
        // on a chemical sample at the same time as another. 
        // So disable any other procedures on the same chemical sample.
        if (!contains(p)) {
            // Steps run in this order: register, write-lock the open sample, show windows, disable
            // another procedure on the same sample, save, then refresh the whole table.
            registerProcedure(p);
        }
        
        // now lock the chemical sample
        if (p != null) {
            String csPath = p.getChemicalSamplePath();
            ChemicalSampleDocument document = Workspace.getInstance().getOpenChemicalSampleDocument(csPath);
            if (document != null){
                document.getChemicalSample().setWriteLocked(true);
            }
            if (p.isSpecialRequest(CACheProcedure.SpecialRequest.REQUEST_VISIBLE_EXPLORER)){
            	// The explorer is shown only on request. The status window is skipped for silent
            	// calculations.
            	ProcedureExplorer.getInstance().showFrame(true);;
            }
            if (!p.isSpecialRequest(CACheProcedure.SpecialRequest.SILENT_CALCULATIONS)){
            createProcedureStatusWindow(p);
            }
        }
        
        // now disable other procedures on the same chemical sample
        setProceduresEnabled(p, false);

      
        m_managedProcedures.serializeProcedures();
        fireTableDataChanged();
    }

    
    /**
     * For the given procedure, enable or disable another procedure for the same model file
     * that is not detached (remote runs that don't wait for a response).
     * Stops at the first such procedure found.
     * 
     * Updates the table row of a procedure whose enabled state changed.
     * 
     * @param p procedure
     * @param enabled set the other procedure except p to be enabled
     */
    private void setProceduresEnabled(CACheProcedure p, boolean enabled){
    // The sample path is matched by exact string comparison. Detached procedures and p itself are
    // never changed.
    String inputPath = p.getChemicalSamplePath();
    for(int i = 0; i  < m_managedProcedures.size(); i++){
        ManagedProcedure mproc = m_managedProcedures.get(i);
        if (mproc != null) {
            CACheProcedure proc = mproc.getProcedure();
            if (proc.getState() != ProcedureState.DETACHED
                    && proc != p  && proc.getChemicalSamplePath().compareTo(inputPath) == 0) {
                if (mproc.getEnabled() != enabled) {
                    mproc.setEnabled(enabled);
                    this.fireTableRowsUpdated(i, i);
                }
                // This stops at the first matching procedure even when its enabled flag already
                // had the wanted value. Further matches keep their state.
                return; // found, 
            }
        }
    }
        
    }

    @Override
    public void handleOutput(String output) {
    }

    /* Part of the CACheProcedureListener interface.  Do not call this directly */
    @Override
    public void procedureCancelled(CACheProcedure e) {
        // make sure any output files that were produced are registered before
        // opening them
        if (e.isReturnOutputFiles()) {
            // Output files are registered in the project before finished() may open them. They are
            // opened only when output files are returned and the run is not silent.
            registerNewItems(e);
        }

        // This also must be called to update other status
        // such as the unlocking of the chemical
        finished(e, e.isReturnOutputFiles() &&
        		!e.isSpecialRequest(CACheProcedure.SpecialRequest.SILENT_CALCULATIONS));
        m_managedProcedures.serializeProcedures();
    }

    @Override
    public void propertiesCalculated(CalculatedProperties calcProperties) {
    }

    /* Part of the CACheProcedureListener interface.  Do not call this directly */
    @Override
    public void procedureStarted(CACheProcedure p) {
        if (!contains(p))
        	registerProcedure(p);

        if (p != null) {
            // lock the chemical
            String csPath = p.getChemicalSamplePath();
            ChemicalSampleDocument document = Workspace.getInstance().getOpenChemicalSampleDocument(csPath);
            if (document != null)
                document.getChemicalSample().setWriteLocked(true);
        }
        
        // The row is looked up by procedure. A procedure not in the list fires no row event.
        int index = m_managedProcedures.indexOf(p);
        if (index >= 0)
        	fireTableRowsUpdated(index, index);

        m_managedProcedures.serializeProcedures();
    }

    public boolean isStructureOpen(CACheProcedure p) {
        return null != getOpenDocument(p.getChemicalSamplePath());
    }

    public Document getOpenDocument(String path) {
        return Workspace.getInstance().getOpenChemicalSampleDocument(path);
    }

    public void openStructure(CACheProcedure p) {
        if (!isStructureOpen(p)) {
            try {
                Workspace.getInstance().openFile(p.getChemicalSamplePath());
            } catch (FileNotFoundException e) {
                m_log.error("Cannot open " + p.getChemicalSamplePath(), e);
                JOptionPane.showMessageDialog(null,
                        "Cannot open " + p.getChemicalSamplePath(),
                        "Open Structure", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Update chemical sample, display
     * @param ex the procedure
     * @param path the chemical sample path
     * @param partialResult currently not used
     * @param partialResultFailed currently not used
     */
    public void updateChemicalSample(CACheProcedure ex, String path, boolean partialResult, boolean partialResultFailed) {

    	// The in-memory sample is replaced only when the file is open. Otherwise the file is only
    	// opened afterwards, unless the run is silent.
    	ChemicalSampleDocument document = Workspace.getInstance().getOpenChemicalSampleDocument(path); 
        if (document != null){
            ChemicalSample originalChemicalSample = document.getChemicalSample();
            // The undo copy is fetched before the open sample is replaced by the output.
            ChemicalSample copyForUndo = getCopyForUndo(ex); 

            if(originalChemicalSample !=null)
            {

                // The output is re-read from the same path, which now holds the procedure's
                // results.
                ChemicalSample outputCS = MoleculeIO.createChemicalSample(path);//new one, for replacing existing                  
                
                // Both samples are unlocked so the replacement and the save below are not blocked
                // by the run's write lock.
                originalChemicalSample.setWriteLocked(false);
                outputCS.setWriteLocked(false);
                
                // The open window's view settings are carried over to the new sample.
                reuseView(document, originalChemicalSample, outputCS);
                
                // Only a copy loaded from the work directory gets the window's view settings. A
                // copy held in the field is used as it is.
                if (copyForUndo != null
                	    && ex.getCopyForUndo().cs == null) // copy was read from a file, not taken from the field
                			reuseView(document, originalChemicalSample , copyForUndo);

                // The ModelExplorer is switched only when the updated document is the active one.
                document.undoChemicalSample(outputCS);
                if (document == Workspace.getInstance().getMainFrame().getActiveChemicalSampleDocument()) // the updated sample may not be the active one,
                	 // in which case the model explorer must not take it over
                    ModelExplorer.getInstance().setChemicalSample(document.getChemicalSample());
                
                try {
                    MoleculeIO.save(outputCS);
                    document.updateAllViews();
                    // At most one undo edit is recorded, for the first sample window found,
                    // because of the break. With no sample window, no undo edit exists.
                    for(View view :  document.getViews(false))
                    	 if(view.getWindow() instanceof ChemicalSampleChildWindow)
                         	{
                         	ChemicalSampleChildWindow sampleWindow = (ChemicalSampleChildWindow) view.getWindow();
                         	if (copyForUndo != null) {
                         	    // The undo copy is flagged modified so that restoring it leaves
                         	    // the sample marked as changed.
                         	    copyForUndo.setIsModified(true);
                                CACheUndoManager um = Workspace.getInstance().getUndoManager();
                            um.undoableEditHappened(new
                                    UndoableEditEvent(this,
                                                      new WorkspaceUndoableEdit(copyForUndo,
                                                                                ex.getProcedureParams().getSelectedProcedure().getName(),
                                                                                sampleWindow)));
                         	}
                         	break;
                         	} 
                    
                   
                    
                } catch (IOException e) {
                    m_log.error("Error while trying to save procedure results.", e);
                }//try                
            }
        }
        // Non-silent runs make sure the result is visible. A closed file is opened, and an open
        // document without a 3D window gets one.
        if (!ex.isSpecialRequest(CACheProcedure.SpecialRequest.SILENT_CALCULATIONS)) {
            if (document == null) {
                try {
                    Workspace.getInstance().openFile(path);
                } catch (FileNotFoundException e) {
                    m_log.error("Cannot open " + path, e);
                } catch (CACheException e) {
                    m_log.error("Cannot open " + path, e);
                }
            } else {
                ChemicalSampleChildWindow sampleChildWindow = Workspace.getInstance().getWorkspace3DChildWindow(path);
                if (sampleChildWindow == null) {
                    Workspace.getInstance().openChemicalSampleWindow(document);
                }
            }
        }

    }


    private void reuseView( 
            ChemicalSampleDocument sourceDocument,
            ChemicalSample sourceSample,
            ChemicalSample targetSample){
        //find the PartRef of a sample window for future use
        PartRef windowRef = null;
        // No break here, so when several sample windows exist, the last one's part reference is
        // used.
        for (View view : sourceDocument.getViews(false)) {
            if (view.getWindow() instanceof ChemicalSampleChildWindow) {
                ChemicalSampleChildWindow sampleWindow = (ChemicalSampleChildWindow) view.getWindow();
                windowRef = sampleWindow.getWindowPartRef(); 
            }
        }//for
        // Without a sample window there are no view settings to copy, and the target is left
        // untouched.
        if (windowRef == null) return;

        //make sure the target sample has a part matching the window's PartRef
        getOrMakeMatchingPartRefInAnotherChemicalSample(targetSample, windowRef, sourceSample); 

        // The settings are copied with the target sample as their owner before being stored under
        // the same part reference.
        ViewSettings settingsCopy = sourceSample.getViewSettings(windowRef).copyAll(targetSample);
        targetSample.setViewSettings(windowRef, settingsCopy);

    }
    /**
     * Finds the PartRef with the ID of sourceRef in the targetSample, or adds it
     * there with the values copied from the sourceSample.
     * 
     * @param targetSample
     * @param sourceRef - source PartRef not necessarily in targetSample
     * @param sourceSample - where the partRef exists.
     * @return a potentially new PartRef with the same ID in the targetSample
     */
    private PartRef getOrMakeMatchingPartRefInAnotherChemicalSample(ChemicalSample targetSample,
            PartRef sourceRef,
            ChemicalSample sourceSample) 
    {
        // Parts are matched by table ID and integer part ID, never by object identity.
        SamplePart targetSamplePart = targetSample.getOrMakeSamplePart(sourceRef.getTableID());
        PartRef refInCS = null;
        //1 search target cs
        for (int i = 0; i< targetSamplePart.size(); i++) {
            if (targetSamplePart.getPartRef(i).getPartIDasInt() == sourceRef.getPartIDasInt()) {
                refInCS = targetSamplePart.getPartRef(i);
                break;
            } 
        }
        if (refInCS == null) {
            SamplePart sourceSamplePart = sourceSample.getSamplePart(sourceRef.getTableID());
            // The new part keeps the source ID. Its values replace rather than append (appendData
            // false).
            refInCS = targetSamplePart.addNewPart(sourceRef.getPartIDasInt()); //adds it, destination for partRef and PartRow elements
            targetSamplePart.copyValues(sourceRef,    //from
                                  sourceSamplePart,  //from
                                  refInCS, //destination
                                  false); //  appendData

        }

        return refInCS;
    }

    public void updatedCoordinates(Map<Integer, double[]> coordinates) {
    }

    public void statusChanged(CACheProcedure e) {
        if (!contains(e)) {
        }

        int index = m_managedProcedures.indexOf(e);

        if (index >= 0) {
            fireTableRowsUpdated(index, index);
        }
    }

    /**
     * The file at the given path was just opened.
     * 
     * If a running procedure works on it, make sure the open chemical sample is write locked.
     */
    public void structureOpened(String chemicalSamplePath) {
        // The first running procedure on this exact path locks the open sample, and the scan then
        // stops.
        for (ManagedProcedure mproc : m_managedProcedures.getManagedProceduresSnapshot()) {
        	CACheProcedure proc = mproc.getProcedure();
            if (proc.isRunning()
                    && (proc.getChemicalSamplePath()
                            .compareTo(chemicalSamplePath) == 0)) {
                Document document = getOpenDocument(chemicalSamplePath);
                if (document != null && document instanceof ChemicalSampleDocument) {
                    ((ChemicalSampleDocument) document).getChemicalSample()
                            .setWriteLocked(true);
                    return;
                }
            }
        }
    }

    public void cleanUpProcedures(String chemicalSamplePath) {
        boolean removed = false;

        // The scan restarts after each removal because removing shifts later indices. The loop
        // ends when a full pass removes nothing.
        do {
            removed = false;

            for (int i = 0; i < m_managedProcedures.size(); i++) {
                ManagedProcedure mproc = m_managedProcedures.get(i);
                CACheProcedure proc = mproc.getProcedure();

                if (proc.getState().isDone()
                        && proc.getChemicalSamplePath().equals(
                                chemicalSamplePath)) {
                    m_managedProcedures.remove(mproc);
                    // The delete event uses the index from before the removal, which is the
                    // removed row's index.
                    fireTableRowsDeleted(i, i);
                    removed = true;
                    break;
                }
            }
        } while (removed);
    }

    /**
     * Delist the specified procedure from the list of procedures
     * and unlock its chemical sample.
     * @param proc
     * @param removeWorkdir whether the work directory of the procedure is deleted as well
     */
    public void removeProcedure(CACheProcedure proc, boolean removeWorkdir) {
        // now unlock the chemical
        String chemicalSamplePath = proc.getChemicalSamplePath();
        // The sample is unlocked before the row is removed, so delisting a running procedure also
        // frees its sample.
        ChemicalSampleDocument document = Workspace.getInstance()
                .getOpenChemicalSampleDocument(chemicalSamplePath);

        if (document != null)
            document.getChemicalSample().setWriteLocked(false);

        if (removeWorkdir) {
            if (proc.getWorkDir().exists())
                    Util.deleteDirectory(proc.getWorkDir()); }

        synchronized (m_managedProcedures) {
        	 // remove returns the former row index, or a negative value when the procedure was not
        	 // listed, in which case no event is fired.
        	 int index = m_managedProcedures.remove(proc);
            if (index >= 0)
                fireTableRowsDeleted(index, index);
        }

        // write to disk
        m_managedProcedures.serializeProcedures();
    }

    public void procedureFinished(CACheProcedure proc) {
        // Early post-processing runs before new items are registered. The second argument is false
        // here and true in procedureFailed.
        proc.postProcess(CACheProcedure.PostProcessStage.EARLY_EDT_CS_UPDATED, false); 
        registerNewItems(proc);

        if (proc.isSpecialRequest(CACheProcedure.SpecialRequest.DELIST_ON_FINISH)){
        	// A delisted procedure has no row when finished() runs. finished() still unlocks and
        	// re-enables, but indexOf is negative and no row update fires.
        	removeProcedure(proc,false);
        }
        // do not open the output items of silent procedures
        finished(proc,
        		!proc.isSpecialRequest(CACheProcedure.SpecialRequest.SILENT_CALCULATIONS));
        // write to disk
        m_managedProcedures.serializeProcedures();
    }

    public void procedureFailed(CACheProcedure proc, String reason) {
        proc.postProcess(CACheProcedure.PostProcessStage.EARLY_EDT_CS_UPDATED, true);
        registerNewItems(proc);
        finished(proc, !proc.isSpecialRequest(CACheProcedure.SpecialRequest.SILENT_CALCULATIONS));
        m_managedProcedures.serializeProcedures();
    }

    @Override
    public void procedureDetached(CACheProcedure proc) {
        int index = m_managedProcedures.indexOf(proc);

        if (index >= 0) {
            fireTableRowsUpdated(index, index);
        }

        m_managedProcedures.serializeProcedures();
    }

    /**
     * This does the last stages of finishing and cleanup of the procedure.
     * It is called from procedureFinished(), procedureFailed() and
     * procedureCancelled() on the listener interface.
     */
    private void finished(CACheProcedure ex, boolean openMaps) {
        // unlock the chemical sample
        String chemicalSamplePath = ex.getChemicalSamplePath();
        ChemicalSampleDocument document = Workspace.getInstance()
                .getOpenChemicalSampleDocument(chemicalSamplePath);

        // Unlocking also clears the document's modified flag.
        if (document != null) {
            document.getChemicalSample().setWriteLocked(false);
            document.setModified(false);
        }

        if (openMaps) {
            ArrayList<File> maps = ex.getAutoOpenItems();

            if ((maps != null) && (maps.size() > 0)) {
                for (File item : maps) {
                    try {
                        Workspace.getInstance().openFile(item.getAbsolutePath());
                    } catch (FileNotFoundException e) {
                        m_log.error("unable to open file named: " + item);
                    } 
                }
            }
        }

        // This re-enables at most one other non-detached procedure on the same sample (see
        // setProceduresEnabled).
        setProceduresEnabled(ex,true);

        int index = m_managedProcedures.indexOf(ex);
        if (index >= 0) {
          fireTableRowsUpdated(index, index);// update GUI
        	
        }
    }

    public void outputFileDownloading(long current, long total, String fileName,
            int attempt, long fileCurrent, long fileTotal) {
    }

    /**
     * Return the number of unfinished remote procedures,
     * optionally ignoring detached ones.
     */
    public int getUnfinishedRemoteProceduresCount(
    		boolean ignoreDetached
    		) {
       
    	int count = 0;
        for (ManagedProcedure unfinished : m_managedProcedures.getUnfinishedRemoteProcedures()) {
        	// Detached procedures are skipped only when ignoreDetached is true.
        	if (ignoreDetached &&
        			unfinished.getProcedure().getState() == ProcedureState.DETACHED
        			)  continue;
        	count++; 
        }
       
        return count;
    }

    @Override
    public int getRowCount() {
        int size = 0;
        synchronized (m_managedProcedures) {
            size = m_managedProcedures.size();
        }
        return size;
    }

    @Override
    public int getColumnCount() {
        return m_columnNames.length;
    }

    @Override
    public Object getValueAt(int row, int column) {
        try {
            // Out-of-range cells, empty slots and any failure in the getter, including a
            // non-String result failing the cast, all show the text "No Value Found".
            if ((row < 0) || (row >= m_managedProcedures.size())
                    || (column < 0) || (column >= m_columnNames.length))
                return "No Value Found";
            ManagedProcedure p = m_managedProcedures.get(row);
            if (p == null || m_columnMethods[column] == null)
                return "No Value Found";
            return (String) m_columnMethods[column].invoke(p.getProcedure());
        } catch (InvocationTargetException | IllegalAccessException e) {
            return "No Value Found";
        } catch (Exception e) {
            return "No Value Found";
        }
    }

    @Override
    public String getColumnName(int col) {
        if (col >= 0 && col < m_columnNames.length)
        	return m_columnNames[col].toString();
        return null;
    }
    
    public CACheProcedure getProcedureAtRow(int row)
     { 
    	 // Out-of-range rows give null here and false in isProcedureEnabled.
    	 if (row>=0 && row<getRowCount())
    	 return m_managedProcedures.get(row).getProcedure();
    	 return null;
     }

    public boolean isProcedureEnabled(int row)
     {
    	 if (row>=0 && row<getRowCount())
             return m_managedProcedures.get(row).getEnabled();
    	 return false;
     }
    /**
     * After the finish of a CACheProcedure, we may want to register new items with the owning project.
     * They are then visible in the tree.
     * @param ex
     */
    private void registerNewItems(CACheProcedure ex)
    {
        // Nothing is done when the procedure produced no new items.
        if (ex.getNewItems().size() == 0)
        return;
        String chemicalSamplePath = ex.getChemicalSamplePath();
        // Items are added only when the sample still has a project tree node with a project. A
        // moved or missing sample is not brought back into a project.
        DefaultProjectTreeNode csItemNode = ProjectExplorer.getInstance().getProjectPaths().getNode(new File(chemicalSamplePath));
        if (csItemNode == null) return;
        Project project = csItemNode.getProject(); // so as not to resurrect a missing, moved chemical sample.
        if (project == null) return;
        
        try {
            ProjectExplorer.getInstance()
            .addItemsToProject(chemicalSamplePath, ex.getNewItems(), false);
        } catch (IOException e1)  {
            m_log.error("Cannot add items to a project", e1);
        }
    }
    // the copy for undo is either held in a field or read from a file in the work dir
    private ChemicalSample getCopyForUndo(CACheProcedure proc)
     {
     // The copy kept in the field is preferred. Otherwise the named file in the work directory is
     // loaded. The result is null when neither exists.
     CACheProcedure.CopyForUndo copyForUndo = proc.getCopyForUndo();
     if (copyForUndo == null) return null;
     if (copyForUndo.cs != null) 
         return copyForUndo.cs;
     File copyFile = new File(proc.getWorkDir(),
                                             copyForUndo.fileName);
     if (!copyFile.exists())
         return null;
     ChemicalSample cs = MoleculeIO.createChemicalSample(copyFile.getAbsolutePath());
     // The loaded copy takes the original file's path, so restoring it targets the sample's file
     // rather than the work-directory copy.
     cs.setPath(copyForUndo.originalFile.getAbsolutePath());
     return cs;
     }

	
}//end of class ProcedureTableModel
