package com.welvitix.fastdock;

import com.commonplatform.chemistry.PropertyPredictor;
import com.commonplatform.dataio.MoleculeIO;
import com.welvitix.CACheException;
import com.welvitix.CACheFileType;
import com.welvitix.PrintfFormat;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.SwingWorkerThread;
import com.welvitix.Util;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.Bonds;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Connectors;
import com.welvitix.chemicalsample.DataType;
import com.welvitix.chemicalsample.DoubleProperty;
import com.welvitix.chemicalsample.GraphicsFiles;
import com.welvitix.chemicalsample.GroupType;
import com.welvitix.chemicalsample.Groups;
import com.welvitix.chemicalsample.IDSampleProperty;
import com.welvitix.chemicalsample.IntProperty;
import com.welvitix.chemicalsample.NameProperty;
import com.welvitix.chemicalsample.SamplePart;
import com.welvitix.chemicalsample.SampleProperty;
import com.welvitix.chemicalsample.SamplePropertyHeader;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.StringProperty;
import com.welvitix.chemicalsample.SurfaceView;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.chemicalsample.WindowView;
import com.welvitix.chemicalsample.XYZProperty;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.NameID;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.install.LicenseDictionary;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.window3d.Window3D;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** Docks ligands read from an SDF file into the active site of a Window 3D sample.

*/
public class FastDockLigands {
    private static Logger m_log = LogManager.getLogger( FastDockLigands.class );
    private PartRef m_parentWindow3DPartRef;                 //the part ref of the Window 3D doc
    private String m_ligandFileName;              // name of the ligand file
    private String m_outputPath;                          // name of output path

    private int m_DockedCount;                   // number of the ligand being docked
    PartRef m_ligandPartRef;
    PartRef m_asPartRef;
    ChemicalSample m_ligandChemSamp;             // ligand sample read from the sdf
    ChemicalSample m_asChemSamp;                 // molecular sample held in this Window 3D
    ChemicalSample m_asChemSampForUndo; // saved version of active site for the undo feature. needs orientation change
    protected FastDockSettings m_set;                     // FastDock settings for the next docking
    private static ArrayList m_listeners;               // CalcultaionEngine.CalculationListener

    Window3D m_parentWindow;
    boolean[] m_calcRunning = new boolean[]{false};

    static boolean m_requestKill;                          // request kill calculation
    static FastDockLigands m_FastDockInstance = null;  // active instance of FastDock class

    BufferedReader m_dataSource = null;  //input buffered reader
    FastDockLogger m_summary = null;     //summary log file
    FastDockLogger m_logger = null;      // main log file

    Ligand m_ligand = null;              // current ligand
    double[] m_score = new double[]{0};
    ArrayList m_poseScores;          // docking poses from latest calc
    ArrayList m_poseCoords;

    private static ArrayList m_DockedLigands; // paths of all docked samples

    class DockingWorkerThread extends SwingWorkerThread {

        /**
         * Saves the docked ligand before the undo restore below, because the restore swaps
         * m_asChemSamp to the pre-docking copy and destroys the sample that holds the docked pose.
         */
        public void finished() {
            ChemicalSample fullySavedLigandSample = saveDockedSample();
            if (m_poseScores.size() > 0) {
                writePoses(fullySavedLigandSample,m_poseScores,m_poseCoords);
            }
            // The undo copy exists only after PrepareAndDockLigand ran. The live views'
            // orientation is copied into the saved copy so that restoring it keeps the user's
            // current camera rather than the one from before docking.
            if (m_asChemSampForUndo != null) {
                ChemicalSample targetChemSamp = m_parentWindow.getChemicalSample();
                WindowView winViews = targetChemSamp.getWindowViewTable();
                for (int iview = 0; iview < winViews.size(); iview++) {
                    PartRef winViewPartRef = winViews.getPartRef(iview);
                    if (winViewPartRef != null) {
                        ViewSettings viewSet = targetChemSamp.getViewSettings(winViewPartRef);
                        if (viewSet != null) {
                            ViewSettings undoViewSet = m_asChemSampForUndo.getViewSettings(winViewPartRef);
                            if (undoViewSet != null) {
                                viewSet.copyOrientationAndRotationSettingsInto(undoViewSet);
                            }
                        }
                    }
                }
                // After this, m_asChemSamp refers to the restored copy and the previous window
                // sample is destroyed, so no reference to targetChemSamp may be kept past this
                // block.
                m_parentWindow.undoChemicalSample(m_asChemSampForUndo);
                m_asChemSamp = m_asChemSampForUndo;
                targetChemSamp.destroy();
                targetChemSamp = null;
            }
            // Listeners are told the run finished before the running flag is cleared.
            calcFinished();
            m_calcRunning[0] = false;
        }

        @Override
        public Object construct() {
            Boolean result = true;
            boolean done = false;
            // Set at the start of construct and cleared only at the end of finished().
            m_calcRunning[0] = true;
            try {
                // these "updateStatusLine" calls should be moved to DockEngine for easier debugging.

                updateStatusLine("Docking ligand " + m_DockedCount);

                boolean success = dockLigand(m_score);
                // -------------------- DISPLAY RESULTS-----------------------------

                // convert the score from hartree to kcal/mol
                m_score[0] = m_score[0] * 627.51;
                if (success) {
                    m_summary.write("ligand " + m_DockedCount +
                            " score = " + m_score[0] + "\n");
                } else {
                    m_summary.write("ligand " + m_DockedCount +
                            " no poses were found\n");
                }

                // Each ligand gets its own main log. dockLigand opens a fresh one on the next run.
                m_logger.close();
                m_DockedCount++;

            } // try block
            catch (KillCalculationException e) {
                m_FastDockInstance = null;
                DockEngineFactory.invalidateDockEngine();
                return result;
            }
            catch (CACheException e) {
                m_log.error("dockThread.construct() --> Caught an exception: ", e);
                e.showErrorModal(Workspace.getInstance().getMainFrame());
                m_FastDockInstance = null;
                DockEngineFactory.invalidateDockEngine();
                return result;
            }
            catch (Exception e) {
                m_log.error("dockThread.construct() --> Caught an exception: ", e);
                JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(),
                        e.getMessage(),
                        ResourceManager.getResource("ERROR_TITLE_KEY"),
                        JOptionPane.ERROR_MESSAGE);

                m_FastDockInstance = null;
                DockEngineFactory.invalidateDockEngine();
                return result;
            }
            finally {
                // Clears the status line on every exit path, including the early returns.
                updateStatusLine("");
            }

            return result;
        }

        /** actual docking step, called by the worker thread 
         * 
         * @param bestScore
         * @return success of the docking call
         */
        private boolean dockLigand(double[] bestScore) {
            boolean success = false;
            m_requestKill = false;
            try {
                java.util.Date tStart = new java.util.Date();
                if (m_logger != null) {
                    m_logger.close();
                }
                m_logger = new FastDockLogger(m_set.getLogFilePath(), false);

                // The write lock stays set after docking and is released only by done().
                m_asChemSamp.setWriteLocked(true);
                Workspace.getInstance().getOpenChemicalSampleDocument(
                        m_asChemSamp.getPath()).getActiveChemicalSampleView().setManipulateSelected(false);

                DockEngine dockEngine = DockEngineFactory.getDockEngine();
                dockEngine.getTarget();

                double dockEnergyInAU = 0;

                boolean quickCleanup = false;
                m_poseScores = new ArrayList();
                m_poseCoords = new ArrayList();
                dockEngine.dock(m_ligand, m_poseScores, m_poseCoords, quickCleanup);
                dockEnergyInAU = 0;
                // The first entry of m_poseScores is taken as the best score, in hartree.
                // bestScore is left untouched when there are no poses.
                if (m_poseScores.size() > 0) {
                    success = true;
                    dockEnergyInAU = (Double) m_poseScores.get(0);
                    bestScore[0] = dockEnergyInAU;
                }
                java.util.Date tEnd = new java.util.Date();
                // Integer division truncates to whole seconds, e.g. 2500 ms is logged as 2
                // seconds.
                m_logger.write("FastDock calculation: elapsed time = " +
                        ((tEnd.getTime() - tStart.getTime()) / 1000) + " seconds" + "\n");
            } // dock block
            catch (KillCalculationException e) {
                m_FastDockInstance = null;
                DockEngineFactory.invalidateDockEngine();
                return success;
            }
            catch (CACheException e) {
                m_log.error("dockThread.construct() --> Caught an exception: ", e);
                e.showErrorModal(Workspace.getInstance().getMainFrame());
                m_FastDockInstance = null;
                DockEngineFactory.invalidateDockEngine();
                return success;
            }
            catch (Exception e) {
                m_log.error("dockThread.construct() --> Caught an exception: ", e);
                JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(),
                        e.getMessage(),
                        ResourceManager.getResource("ERROR_TITLE_KEY"),
                        JOptionPane.ERROR_MESSAGE);

                m_FastDockInstance = null;
                DockEngineFactory.invalidateDockEngine();
                return success;
            }
            finally {
                updateStatusLine("");
            }
            return success;
        }  // end dockLigand

        /**
         * Writing the docked poses is no longer supported; always throws.
         * @param newSample
         * @param poseScores
         * @param poseCoords
         */
        @SuppressWarnings("unchecked")
        private void writePoses(ChemicalSample newSample, ArrayList poseScores, ArrayList poseCoords) {
            throw new CACheException("deprecated class");
        }    // writePoses
    }
    DockingWorkerThread m_dockingWorker = null;  //docking wroker thread

    /**
     * Registers this object as the active instance. Creating any instance replaces the static
     * listener and docked-ligand lists, dropping those of an earlier instance.
     */
    public FastDockLigands() {
        m_ligandPartRef = null;
        m_ligandChemSamp = null;
        m_asPartRef = null;
        m_asChemSamp = m_asChemSampForUndo = null;

        m_set = null;
        m_parentWindow = null;
        m_requestKill = false;
        m_FastDockInstance = this;

        m_listeners = new ArrayList();

        m_DockedLigands = new ArrayList();

    }

    /** Construct Docking with these parameters
     *
     * @param window3D
     * @param fastDockSettings
     */
    public FastDockLigands(Window3D window3D,
                           PartRef windowPartRef,
                           FastDockSettings fastDockSettings) {
        m_asChemSamp = m_asChemSampForUndo = null;
        m_parentWindow = window3D; //make method without these as variables.
        m_parentWindow3DPartRef = windowPartRef;
        m_set = fastDockSettings;
        // Changes the caller's settings object, not a copy.
        m_set.setCalcType(CalcType.eDock);
        m_ligandChemSamp = null;
        m_ligandFileName = null;
        m_outputPath = null;
        m_DockedCount = 0;
        m_requestKill = false;
        m_FastDockInstance = this;

        // The summary log is named after the main log path plus "_summary".
        m_summary = new FastDockLogger(m_set.getLogFilePath() + "_summary", true);
        // write summary information
        m_summary.write("\nDocking ligands from an SDF file\n");
        m_summary.write("docking scores are in kcal/mol\n");

        // redirect all the print tatements here
        m_logger = new FastDockLogger(m_set.getLogFilePath(), false);

        m_listeners = new ArrayList();
        m_DockedLigands = new ArrayList();

    }    // end FastDock method

    public ArrayList getDockedLigands() {
        return m_DockedLigands;
    }

    public int getNumberDocked() {
        return m_DockedCount;
    }

    public void SetOutputPath(String path) {
        m_outputPath = path;
    }

    /** Reads the ligands out of the input buffered reader and prepares to create docking args for them.
     * Calls PrepareAndDockLigand to get the docking args
     * @param bufferedReader
     * @param beautify
     * @return
     */
    public boolean dockNextSample(BufferedReader bufferedReader, boolean beautify) {
        m_dataSource = bufferedReader;
        try {
            if (!ReadLigand(bufferedReader, m_DockedCount + 1, beautify)) {
                return false;
            };
            PrepareAndDockLigand();

            m_DockedCount++;
        }
        catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /** Reads the ligand name from the bufferedReader and builds the ligand file name.
     * Reading the molecule with MDLReader is not allowed here, so this throws once a ligand is found.
     * Called by dockNextSample
     * @param bufferedReader
     * @param ligandNumberID
     * @param beautify
     * @return false when there is nothing left to read
     */
    public boolean ReadLigand(BufferedReader bufferedReader, int ligandNumberID, boolean beautify) throws IOException {
        // End of input and having no data ready both count as nothing left to read.
        if (bufferedReader == null || !bufferedReader.ready()) {
            return false;
        }
        // Allows a reset to this point while 1024 characters or fewer have been read.
        bufferedReader.mark(1024);
        m_ligandFileName = bufferedReader.readLine().trim();
        cleanTheFileName(ligandNumberID);
        throw new CACheException("Using MDLReader outside dataio package not allowed");
    }

    /** cleans up the sdf file name
     * @param ligandNumberID
     */
    private void cleanTheFileName(int ligandNumberID) {
        if (m_ligandFileName.length() > 0) {
            m_ligandFileName = Util.cleanupFileNameString(m_ligandFileName);
            m_ligandFileName = m_ligandFileName = m_outputPath + Util.FILE_SEPARATOR + m_ligandFileName + CACheFileType.CSFsuffix;
        } else {
            m_ligandFileName = m_outputPath + Util.FILE_SEPARATOR + "sample" + Integer.toString(ligandNumberID) + CACheFileType.CSFsuffix;
        }
    }

    /** set up and read files. 
     * creates docking engine if needed
     * creates Ligand and calls the docking thread
     */
    void PrepareAndDockLigand() {
        m_asChemSamp = m_parentWindow.getChemicalSample();
        m_asChemSampForUndo = m_asChemSamp.copyAll();
        m_set.setParamsFolder(WELVITIXPreferences.getCAChePath());
        m_set.getParamFilePath();

        m_set.setLogFileFolder(m_asChemSamp.getDirectoryPath());
        String name = CACheFileType.trimCSFType(m_asChemSamp.getName());

        String mapFileName = m_outputPath + "\\" + name + CACheFileType.MAPsuffix;
        m_set.setmapFileName(mapFileName);
        m_set.setmapFile(true);

        // The engine is cached by the factory. The target and box are built only when no engine
        // exists, and every error or kill path invalidates the engine so the next ligand rebuilds
        // it.
        DockEngine dockEngine = DockEngineFactory.getDockEngine();
        m_score[0] = 1.5935841659893866;
        Target target;
        boolean makeTheEngine = true;
        if (dockEngine != null) {
            makeTheEngine = false;
        }
        if (makeTheEngine) {

            updateStatusLine("Making the Target");
            {
                Groups targetGroups = m_asChemSamp.getGroups();
                String activeSiteName = "ActiveSite";
                // Requires a group named "ActiveSite" and uses the first match. makeTarget and
                // calcDockBoxInAng both read m_asPartRef.
                PartRef[] activeSitePartRefsInTarget = targetGroups.getGroupByName(activeSiteName);
                m_asPartRef = activeSitePartRefsInTarget[0];
                target = makeTarget(m_asChemSamp, m_logger, m_set);

                double[] cent = new double[]{0, 0, 0};
                double[] size = new double[]{12, 12, 15.5};
                calcDockBoxInAng(cent, size);
                cent[2] -= 0;

                // convert to bohr
                cent[0] *= 1.8897450903950115;
                cent[1] *= 1.8897450903950115;
                cent[2] *= 1.8897450903950115;

                // set the center of the box from the active site
                m_set.setActiveSiteBoxCenter(cent);
                size[0] *= 1.8897450903950115;
                size[1] *= 1.8897450903950115;
                size[2] *= 1.8897450903950115;
            }

            updateStatusLine("Making the Docking Engine");
            // The engine gets a clone of the settings, so later changes to m_set do not reach a
            // cached engine.
            dockEngine = DockEngineFactory.createDockEngine((FastDockSettings) m_set.clone(), 
                    target, m_logger, m_listeners, null); 
            dockEngine.setLoggerStream(m_logger);
        } 
        //select the ligand as a way to highlight to user what will be docked
        Groups ligandGroups = (Groups) m_ligandChemSamp.getOrMakeSamplePart(DataDictionary.MOLGROUPID);
        String ligandFromSDFGroupName = "ligandFromSDF"; 
        m_ligandPartRef = ligandGroups.groupAtomsAndBondsFromSelection(ligandFromSDFGroupName, GroupType.LIG, SelFlag.USELECT);

        //paste the ligand into the actuve site sample if it isn't the active site sample

        if (m_ligandChemSamp != m_asChemSamp) {
            // From here on, the ligand group ref points into the target sample, not the ligand
            // sample.
            m_ligandPartRef = m_asChemSamp.pasteAndReturnFirstGroupPartRef(m_ligandChemSamp);

            Groups groups = m_asChemSamp.getGroups();
            if (m_asPartRef != null) {
                groups.selectObjectsInGroup(m_asPartRef, SelFlag.USELECT, null);
            }
            GraphicsFiles graphicsFiles = (GraphicsFiles) m_asChemSamp.getSamplePart(DataDictionary.GRAPHICSFILESID);
            if (graphicsFiles != null) {
                m_parentWindow.getWindowPartRef();
                SurfaceView surfaceView = (SurfaceView) m_asChemSamp.getSamplePart(DataDictionary.GRAPHICSFILEVIEWID);
                ViewSettings viewSet = m_asChemSamp.getViewSettings(m_parentWindow3DPartRef);
                graphicsFiles.selectVisible(surfaceView, SelFlag.USELECT, viewSet);
            }
            m_asChemSamp.fireAllTablesDataChanged();
        }
        m_ligandChemSamp.destroy();
        m_ligandChemSamp = null;

        {
            Groups asCSGroups = m_asChemSamp.getGroups();
            // The Ligand is built from atoms of the target sample, so docking moves the pasted
            // copy.
            PartRef[] ligAtoms = asCSGroups.getGroupAtomsInOrder(m_ligandPartRef);
            PartRef[] ligBonds = asCSGroups.getGroupBonds(m_ligandPartRef);
            m_ligand = new Ligand(m_asChemSamp, ligAtoms, ligBonds, 
                    m_logger, m_set.isLigandFlexible(), true, 
                    m_set.getDebugPrinting(), m_listeners);
        }        // get ligand

        // Docking runs on the worker thread, so this method returns before the ligand is docked.
        m_dockingWorker = new DockingWorkerThread();
        m_dockingWorker.start();

    }     // PrepareAndDockLigand

    /**
     * Throws only when a kill has been requested and an instance is active. Callers that poll this
     * abort by exception.
     */
    public static void checkKill() {
        if (m_requestKill && m_FastDockInstance != null) {
            throw new KillCalculationException("FastDock calculation has been killed");
        }
    }

    public void addCalculationListener(CalculationListener listener) {
        m_listeners.add(listener);
    }

    public static ArrayList getListeners() {
        return m_listeners;
    }

    /**
     * Posted to the Swing event thread so it can be called from the worker thread. Listeners are
     * read when the runnable runs, not when it is posted.
     */
    public static void updateStatusLine(final String msg) {
        /**
         * Docking thread is calling this, but we are not sure it will update the gui.**/
        final String message = msg;
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                Iterator it = FastDockLigands.getListeners().iterator();
                while (it.hasNext()) {
                    CalculationListener fd = (CalculationListener) it.next();
                    fd.updateStatusMessage(msg);
                }
            }
        }); // runnable
    }

    public static void calcFinished() {
        Iterator it = FastDockLigands.getListeners().iterator();
        while (it.hasNext()) {
            CalculationListener fd = (CalculationListener) (it.next());
            fd.calcFinished(null);
        }
    }

    /** Make the target by identifying the active site. 
     * @param asChemSamp
     * @param logger
     * @param set
     * @return Target
     */
    private Target makeTarget(ChemicalSample asChemSamp, FastDockLogger logger, FastDockSettings set) {
        PartRef asPartRef = m_asPartRef;
        Groups asCSGroups = (Groups) asChemSamp.getSamplePart(asPartRef.getTableID());
        Atoms atoms = asChemSamp.getAtomsTable();
        IntProperty atNumProp = atoms.getAnumProperty();
        IDSampleProperty atIDProp = atoms.getIDProperty();
        XYZProperty coordsProp = (XYZProperty) atoms.getProperty("xyz_coordinates");
        StringProperty atNameProp = (StringProperty) atoms.getProperty("name");

        PartRef[] asAtoms = asCSGroups.getGroupAtomsInOrder(asPartRef);
        Bonds bonds = asChemSamp.getBondsTable();

        // get target atoms
        PartRef[] ligandPartRefs = asCSGroups.getAllGroupsOfType(GroupType.LIG);
        atoms.clearAllSelectionFlag(SelFlag.TSELECT1);
        bonds.clearAllSelectionFlag(SelFlag.TSELECT1);
        asCSGroups.clearAllSelectionFlag(SelFlag.TSELECT1);
        asCSGroups.selectObjectsInGroup(ligandPartRefs, SelFlag.TSELECT1, null);
        atoms.invertSelection(SelFlag.TSELECT1);
        bonds.invertSelection(SelFlag.TSELECT1);
        PartRef[] targAtoms = atoms.getSelectedPartRefs(SelFlag.TSELECT1);

        // get target bonds using selected atoms
        PartRef[] targBonds = bonds.getSelectedPartRefs(SelFlag.TSELECT1);

        // pull up the atom info
        int numTargAtoms = targAtoms.length;
        int[] targAtNum = new int[numTargAtoms];
        int[] targAtID = new int[numTargAtoms];
        double[][] targAtCoords = new double[numTargAtoms][3];
        String[] targAtName = new String[numTargAtoms];
        for (int i = 0; i < numTargAtoms; i++) {
            // Part refs are mapped to row indices before the properties are read.
            int idx = atIDProp.IDtoIndex(targAtoms[i]);
            targAtNum[i]      = atNumProp.getAsInt(idx);
            targAtID[i]       = atIDProp.getPartRef(idx).getPartIDasInt();
            targAtCoords[i]   = coordsProp.getAsDoubles(idx);
            targAtName[i]     = atNameProp.getAsString(idx);
        }

        // bond types from the bonds table
        int numTargBonds = targBonds.length;
        String[] targBondType = new String[numTargBonds];

        IDSampleProperty bondIDProperty = bonds.getIDProperty();
        NameProperty targBondTypeProp = (NameProperty) bonds.getProperty("type");

        for (int i = 0; i < numTargBonds; i++) {
            int idx             = bondIDProperty.IDtoIndex(targBonds[i]);
            targBondType[i]     = targBondTypeProp.getAsString(idx);
        }

        Target target = new Target(asChemSamp, asAtoms, targAtoms, targBonds,
                logger, set.isActiveSiteFlexible(), set.getDebugPrinting(), m_listeners);

        //TODO why does getPDBName need an array of resname, resType, resID.
        ResidueName[]   resName = new ResidueName[]{ResidueName.pdbNone};
        NameID[]        resType = new NameID[]{GroupType.UNKNOWN};
        int[]           resID = new int[]{-1};

        // Keyed by residue sequence number, so atoms of the same residue collapse to one entry and
        // the last name read wins. Atoms with no residue number all share the key -1.
        HashMap residueMap = new HashMap();

        String filename = m_outputPath + "\\activeSite.dat";
        try {

            FileOutputStream outputStream = new FileOutputStream(filename);

            for (int i = 0; i < asAtoms.length; i++) {
                getPDBName(atoms, asAtoms[i], resName, resType, resID);
                residueMap.put(resID[0], resName[0].toString());
            }

            String outline = "<activeSite name=\"activeSite\">\n";
            outputStream.write(outline.getBytes());

            // now run thru the hashmap and add all the values.
            Set keySet = residueMap.keySet();

            Iterator iter = keySet.iterator();
            // HashMap iteration order is unspecified, so residues are not written in sequence
            // order.
            while (iter.hasNext()) {
                Object value = iter.next();
                int resid = Integer.parseInt(value.toString());
                String resname = (residueMap.get(value)).toString();

                outline = "    <residue name=\"" + resname + "\" number=\"" + resid + "\"/>\n";
                outputStream.write(outline.getBytes());

            }

            outline = "</activeSite>\n";

            outputStream.write(outline.getBytes());
            outputStream.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return target;
    }

    public ChemicalSample saveDockedSample() {
        // Scores of 9999.9 and above save nothing and return null. Below that, the ligand group
        // alone is copied (through TSELECT1) into a new sample that carries a calculation-history
        // row.
        if (m_score[0] < 9999.9) {
            m_asChemSamp.clearAllSelectionFlag(SelFlag.TSELECT1);
            Groups targetGroups = m_asChemSamp.getGroups();
            targetGroups = m_asChemSamp.getGroups();
            targetGroups.selectObjectsInGroup(m_ligandPartRef, SelFlag.TSELECT1, null);
            ChemicalSample newChemicalSample = m_asChemSamp.copy(null, SelFlag.TSELECT1);
            PropertyPredictor propPredictor = new PropertyPredictor(newChemicalSample);
            //used to update the DataDictionary
            SamplePropertyHeader fiheader = new SamplePropertyHeader("flexibility_index",
                    "noUnits",
                    3,
                    1,
                    DataType.FLOAT);
            // The headers are registered before getOrMakeProperty so the new properties take these
            // types.
            DataDictionary.getInstance().addProperty(fiheader);
            SamplePropertyHeader rbheader = new SamplePropertyHeader("rotatable_bonds",
                    "noUnits",
                    0,
                    1,
                    DataType.INTEGER);
            DataDictionary.getInstance().addProperty(rbheader);

            SamplePart calculationHistory = newChemicalSample.getOrMakeSamplePart(DataDictionary.CALCULATIONID);
            calculationHistory.getOrMakeDFlagProperty().setAllSelectionFlag(SelFlag.TSELECT1);
            PartRef calcPartRef = calculationHistory.addNewPart();
            DoubleProperty calcEnergyProp = (DoubleProperty) calculationHistory.getOrMakeProperty("dock_score");
            calcEnergyProp.set(calcPartRef, m_score[0]);
            SampleProperty calcSourceProp = calculationHistory.getOrMakeProperty("calc_source");
            calcSourceProp.put(calcPartRef, "Dock");
            DoubleProperty flexibilityProp = (DoubleProperty) calculationHistory.getOrMakeProperty("flexibility_index");
            flexibilityProp.set(calcPartRef, propPredictor.KierFlexibilityIndex());
            IntProperty rotablebonds = (IntProperty) calculationHistory.getOrMakeProperty("rotatable_bonds");
            rotablebonds.set(calcPartRef, newChemicalSample.countRotatableBonds(true));

            StringProperty versionProp = (StringProperty) calculationHistory.getOrMakeProperty("version");
            versionProp.put(calcPartRef, LicenseDictionary.getVersion());
            StringProperty datetimeProp = (StringProperty) calculationHistory.getOrMakeProperty("date_time");
            // Spaces in the date are replaced by underscores so the value stays a single token.
            datetimeProp.put(calcPartRef, org.apache.commons.lang3.StringUtils.replaceChars(new java.util.Date().toString(), ' ', '_'));

            // The width of 7 includes the sign and the decimal point, e.g. -12.3456 becomes
            // "-012.35".
            PrintfFormat scoreFormat = new PrintfFormat("%07.2f");  // to be used on sample name before saving
            String saveName = m_ligandFileName;
            String fileName = org.apache.commons.lang3.StringUtils.substringAfterLast(m_ligandFileName, Util.FILE_SEPARATOR);
            String filePath = org.apache.commons.lang3.StringUtils.substringBeforeLast(m_ligandFileName, Util.FILE_SEPARATOR);
            // A positive score means no pose was found, since the seed value is positive. Only a
            // score of zero or below writes files and is recorded in m_DockedLigands.
            if (m_score[0] > 0) {
                saveName = filePath + Util.FILE_SEPARATOR + "-000.00_no_pose_found_" + fileName;

            } else {
                saveName = filePath + Util.FILE_SEPARATOR + scoreFormat.sprintf(m_score[0]) + "_score_" + fileName;
                MoleculeIO.write(newChemicalSample, m_ligandFileName);

                saveName = filePath + Util.FILE_SEPARATOR + fileName.substring(0, fileName.lastIndexOf(".csf"))+".mol";
                saveMolFile(saveName, newChemicalSample, m_score[0]);

                m_DockedLigands.add(m_ligandFileName);  //just add csf
            }
            String label = "Docked " + m_ligandFileName;
            m_log.debug( "saved " + saveName );
            return newChemicalSample;
        } else {
            m_log.debug("no poses found for " + org.apache.commons.lang3.StringUtils.substringAfterLast(m_ligandFileName, Util.FILE_SEPARATOR) );
        }
        return null;
    }

    /**
     * Reads up to and including the next "$$$$" SDF record terminator and returns true there.
     * Returns false once no more data is ready. Lines shorter than 4 characters are skipped. The
     * mark allows a reset only while 1024 characters or fewer have been read.
     */
    public boolean readMore(BufferedReader bufferedReader) throws IOException {
        bufferedReader.mark(1024);
        while (bufferedReader.ready()) {
            String inbuff = bufferedReader.readLine();
            if (inbuff.length() > 3) {
                if (inbuff.substring(0, 4).equals("$$$$")) {
                    return true;
                }

            }
        }
        return false;
    }

    /**
     * The center is the mean of the active-site atom coordinates in Å. Each size is 0.75 of the
     * extent on that axis, e.g. x from 2 to 18 gives 12. Returns false only when there is no
     * target sample.
     */
    private boolean calcDockBoxInAng(double[] cent, double[] size) {
        if (m_asChemSamp == null) {
            return false;
        }
        ChemicalSample asChemSamp = m_asChemSamp;
        PartRef asPartRef = m_asPartRef;
        Groups asCSGroups = (Groups) asChemSamp.getSamplePart(asPartRef.getTableID());
        Atoms atomsTable = asChemSamp.getAtomsTable();
        if (cent == null) {
            cent = new double[3];
        }
        if (size == null) {
            size = new double[3];
        }
        cent[2] = cent[1] = cent[0] = 0;
        size[2] = size[1] = size[0] = 20;

        PartRef[] asAtoms = asCSGroups.getGroupAtomsInOrder(asPartRef);
        double minX = 1e6;
        double minY = 1e6;
        double minZ = 1e6;
        double maxX = -1e6;
        double maxY = -1e6;
        double maxZ = -1e6;

        for (int i = 0; i < asAtoms.length; i++) {
            PartRef pr = asAtoms[i];
            double[] coords = atomsTable.getAtomXYZ(pr);
            cent[0] += coords[0];
            cent[1] += coords[1];
            cent[2] += coords[2];

            if (coords[0] < minX) {
                minX = coords[0];
            }
            if (coords[1] < minY) {
                minY = coords[1];
            }
            if (coords[2] < minZ) {
                minZ = coords[2];
            }
            if (coords[0] > maxX) {
                maxX = coords[0];
            }
            if (coords[1] > maxY) {
                maxY = coords[1];
            }
            if (coords[2] > maxZ) {
                maxZ = coords[2];
            }
        } // i

        cent[0] /= (double) asAtoms.length;
        cent[1] /= (double) asAtoms.length;
        cent[2] /= (double) asAtoms.length;

        size[0] = .75 * (maxX - minX);  // need to adjust this for the box actually being 2x bigger than the dist from the center  
        size[1] = .75 * (maxY - minY);
        size[2] = .75 * (maxZ - minZ);

        return true;
    }

    //TODO: kill dock
    public void done() {
        if (m_asChemSamp != null) {
            m_asChemSamp.setWriteLocked(false);
        }
    }

    /**
     * Looks up the PDB residue name, group type and sequence number of the residue that holds the atom.
     * @param atomTable
     * @param atom
     * @param resName
     * @param resType
     * @param resID
     */
    protected void getPDBName(Atoms atomTable, PartRef atom, ResidueName[] resName, NameID[] resType, int[] resID) {
        Groups groups = atomTable.getChemicalSample().getGroups();
        Connectors connectors = atomTable.getChemicalSample().getConnectorsTable();
        IDSampleProperty groupIDProperty = groups.getIDProperty();
        NameProperty ligGroupTypeProperty = (NameProperty) groups.getOrMakeProperty("GroupType");
        StringProperty residuePDBNameProperty = (StringProperty) groups.getOrMakeProperty("PDBName");
        IntProperty seqNumProperty = (IntProperty) groups.getOrMakeProperty("Seqnum");

        String pdbNameStr = "untyped";
        PartRef[] connectedGroups = connectors.getConnectedObjects(atom, DataDictionary.MOLGROUPID);
        ResidueName pdbName = ResidueName.pdbNone;
        NameID pdbGroupType = GroupType.UNKNOWN;
        int groupIndex = -1;
        int residueID = -1;
        /*from each connected group, take the first whose MOLGROUPID type is AA, HOH, NA, or HET */
        for (int j = 0; j < connectedGroups.length; j++) {
            groupIndex = groupIDProperty.IDtoIndex(connectedGroups[j]);
            if (!ligGroupTypeProperty.isValid(groupIndex)) {
                continue;
            }
            NameID groupTypeNameID = ligGroupTypeProperty.getNameID(connectedGroups[j]);
            if (
                    groupTypeNameID == GroupType.AA ||
                            groupTypeNameID == GroupType.HOH ||
                            groupTypeNameID == GroupType.NA ||
                            groupTypeNameID == GroupType.HET
                    ) {
                if (residuePDBNameProperty.isValid(groupIndex)) {
                    pdbNameStr = residuePDBNameProperty.getAsString(groupIndex);
                    pdbGroupType = groupTypeNameID;
                } else {
                    continue;
                }
                if (seqNumProperty.isValid(groupIndex)) {
                    residueID = seqNumProperty.getAsInt(groupIndex);
                }
                break;
            }
        }
        pdbName = ResidueName.getResidueName(pdbNameStr);
        resName[0] = pdbName;
        resType[0] = pdbGroupType;
        resID[0] = residueID;
    }

    void saveMolFile(String path, ChemicalSample sample, double score) {
        throw new CACheException("deprecated class");
    }

}  // class FastDockLigands
