/*
 * Starts, runs and shuts down the desktop workspace, serving as its singleton (getInstance) and as
 * the WorkspaceProxy in WorkspaceProxyContainer. main takes an interprocess lock on lock.txt in
 * the user folder, settles the license and seeds user data, then initInstance registers the static
 * templates, loads plug-ins and queues command-line files. Files are read on one daemon
 * OpenFilesThread fed by a queue of ImportFileRequest objects, and each UI step returns to the EDT
 * as a DocumentRequest through dispatch and openDocument. exitInstance confirms running
 * calculations, releases licenses, closes documents and only then drops the lock.
 */
package com.welvitix.workspace;

import com.commonplatform.database.Database;
import com.commonplatform.database.DatabaseManager;
import com.commonplatform.dataio.AminoAcidRepository;
import com.commonplatform.dataio.CSVSMILESImporter;
import com.commonplatform.dataio.InstalledFormats;
import com.commonplatform.dataio.MDLReader;
import com.commonplatform.dataio.MoleculeIO;
import com.commonplatform.dataio.MoleculeReader;
import com.commonplatform.dataio.Project.ChemicalSpreadsheetItem;
import com.commonplatform.dataio.Project.FragmentLibrary;
import com.commonplatform.dataio.Project.Project;
import com.commonplatform.dataio.RDKitToolkit;
import com.commonplatform.dataio.WELVITIXMap;
import com.commonplatform.dataio.SDFField;
import com.commonplatform.dataio.SDFMultithreadedImporter;
import com.commonplatform.dataio.SDFSlice;
import com.commonplatform.framework.mdi.Document;
import com.commonplatform.framework.mdi.DocumentTemplate;
import com.commonplatform.framework.mdi.MDIChildWindow;
import com.commonplatform.framework.mdi.View;
import com.commonplatform.framework.ui.AWTExceptionHandler;
import com.commonplatform.framework.ui.ApplicationEvent;
import com.commonplatform.framework.ui.ApplicationFrame;
import com.commonplatform.framework.ui.ProgressStatus;
import com.commonplatform.framework.ui.WelvitixSplashScreen;
import com.commonplatform.framework.ui.UIUtils;
import com.commonplatform.iplugin.IPlugin;
import com.commonplatform.plugin.EngineInfo;
import com.commonplatform.plugin.PluginLoaderListener;
import com.commonplatform.plugin.PluginManager;
import com.commonplatform.plugin.ProcedureState;
import com.welvitix.CACheException;
import com.welvitix.CACheFileType;
import com.welvitix.CACheFileTypeFamily;
import com.welvitix.CPApplication;
import com.welvitix.DocumentType;
import com.welvitix.Edition;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.Explorers.ui.ProjectMRUList;
import com.welvitix.Explorers.ui.ProjectTree;
import com.welvitix.FileAdaptorPlugin;
import com.welvitix.ImportFileSpec;
import com.welvitix.ImportLog;
import com.welvitix.MasterPassword;
import com.welvitix.ModalProgressMonitor;
import com.welvitix.NewProjectItem;
import com.welvitix.NewProjectItems;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.WELVITIXProxySelector;
import com.welvitix.Util;
import com.welvitix.chemicalsample.AtomAttributes;
import com.welvitix.chemicalsample.BondAttributes;
import com.welvitix.chemicalsample.BoundingBox;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.ChemicalSampleReference;
import com.welvitix.chemicalsample.ChemicalSampleUtil;
import com.welvitix.chemicalsample.GeometryLabelAttributes;
import com.welvitix.chemicalsample.GroupAttributes;
import com.welvitix.chemicalsample.IDSampleProperty;
import com.welvitix.chemicalsample.IMap;
import com.welvitix.chemicalsample.ResConfig;
import com.welvitix.chemicalsample.ResiduesDB;
import com.welvitix.chemicalsample.SampleProperty;
import com.welvitix.chemicalsample.StringDataWithUnits;
import com.welvitix.chemicalsample.SurfaceAttributes;
import com.welvitix.chemicalsample.SurfaceView;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.chemicalsample.WindowType;
import com.welvitix.chemicalsample.WindowView;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.dialog.AskMasterPasswordDialog;
import com.welvitix.dialog.CACheFileChooser;
import com.welvitix.dialog.MessageDialog;
import com.welvitix.install.KnownEngines;
import com.welvitix.install.License;
import com.welvitix.install.LicenseData;
import com.welvitix.install.LicenseDictionary;
import com.welvitix.install.PluginLicense;
import com.welvitix.install.WELVITIXLicense;
import com.welvitix.modelbuilders.ModelBuilderEvent;
import com.welvitix.modelbuilders.ModelBuilderListener;
import com.welvitix.procedure.CACheProcedure;
import com.welvitix.procedure.CACheProcedureListener;
import com.welvitix.procedure.InterestingIOFiles;
import com.welvitix.procedure.ManagedProcedure;
import com.welvitix.procedure.ManagedProcedures;
import com.welvitix.procedure.MassiveProcedureProcessor;
import com.welvitix.procedure.ProcedureDispatcher;
import com.welvitix.procedure.ProcedureFilter;
import com.welvitix.procedure.ProcedureLibrary;
import com.welvitix.procedure.SelectServer;
import com.welvitix.proxy.WorkspaceProxy;
import com.welvitix.proxy.WorkspaceProxyContainer;
import com.welvitix.treemodel.DefaultProjectTreeNode;
import com.welvitix.treemodel.ProjectItemNode;
import com.welvitix.treemodel.ProjectTreeModel;
import com.welvitix.util.FileSystemUtility;
import com.welvitix.window.ChemSampSharedContainer;
import com.welvitix.workspace.Explorers.ui.ModelExplorer;
import com.welvitix.workspace.Explorers.ui.ProcedureExplorer;
import com.welvitix.workspace.Explorers.ui.ProcedureTableModel;
import com.welvitix.workspace.actions.CACheRedoAction;
import com.welvitix.workspace.actions.CACheUndoAction;
import com.welvitix.workspace.actions.NewObjectAction;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;
import com.welvitix.workspace.chemicalspreadsheet.ADMETTemplate;
import com.welvitix.workspace.chemicalspreadsheet.MDTemplate;
import com.welvitix.workspace.chemicalspreadsheet.ProjectLeader;
import com.welvitix.workspace.chemicalspreadsheet.ProjectLeaderDocument;
import com.welvitix.workspace.chemicalspreadsheet.ProjectLeaderView;
import com.welvitix.workspace.chemicalspreadsheet.ProjectLeaderWindowTemplate;
import com.welvitix.workspace.chemicalspreadsheet.QSARTemplate;
import com.welvitix.workspace.chemicalspreadsheet.dialog.ImportSDFileDialog;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;
import com.welvitix.workspace.cheminfospreadsheet.ChemInformaticsDocument;
import com.welvitix.workspace.cheminfospreadsheet.ChemInformaticsTemplate;
import com.welvitix.workspace.cheminfospreadsheet.ChemInformaticsView;
import com.welvitix.workspace.conformation3d.Conformation3DChildWindow;
import com.welvitix.workspace.conformation3d.Conformation3DWindowTemplate;
import com.welvitix.workspace.conformationanalysis.ConformationAnalysisWindowTemplate;
import com.welvitix.workspace.dialog.AdjustAngleDialog;
import com.welvitix.workspace.dialog.AdjustDihedralDialog;
import com.welvitix.workspace.dialog.AdjustDistanceDialog;
import com.welvitix.workspace.dialog.AdjustGeometry;
import com.welvitix.workspace.dialog.AdjustImproperTorsionDialog;
import com.welvitix.workspace.dialog.ChooseAnalysisWindowDialog;
import com.welvitix.workspace.dialog.LicenseDataDialog;
import com.welvitix.workspace.dialog.PathSettingsDialog;
import com.welvitix.workspace.dialog.ProcedureBrowser;
import com.welvitix.workspace.dialog.SelectRunProcedureDialog;
import com.welvitix.workspace.dialog.StartupDialog;
import com.welvitix.workspace.importing.ImportFilesWorker;
import com.welvitix.workspace.map3d.Map3DWindowTemplate;
import com.welvitix.workspace.map3d.MapDocument;
import com.welvitix.workspace.md.analysis.AnalysisHistResultReader;
import com.welvitix.workspace.md.analysis.AnalysisSettings;
import com.welvitix.workspace.md.analysis.AnalysisXYResultReader;
import com.welvitix.workspace.md.analysis.DensityDistributionSettings;
import com.welvitix.workspace.md.analysis.DiffFuncSettings;
import com.welvitix.workspace.md.analysis.InterferenceFunctionSettings;
import com.welvitix.workspace.md.analysis.InternalCoordinatesSettings;
import com.welvitix.workspace.md.analysis.PairFuncSettings;
import com.welvitix.workspace.md.analysis.RacfFuncSettings;
import com.welvitix.workspace.md.analysis.RadiusOfGyrationSettings;
import com.welvitix.workspace.md.analysis.SffFuncSettings;
import com.welvitix.workspace.md.analysis.VacfFuncSettings;
import com.welvitix.workspace.md.analysis.ViscFuncSettings;
import com.welvitix.workspace.md.analysis.VoroFuncSettings;
import com.welvitix.workspace.md.analysis.dialog.DensityDistributionDialog;
import com.welvitix.workspace.md.analysis.dialog.InterferenceFunctionDialog;
import com.welvitix.workspace.md.analysis.dialog.InternalCoordinatesDialog;
import com.welvitix.workspace.md.analysis.dialog.MeanSquareDisplacementDialog;
import com.welvitix.workspace.md.analysis.dialog.PairCorrelationFunctionDialog;
import com.welvitix.workspace.md.analysis.dialog.RadiusOfGyrationDialog;
import com.welvitix.workspace.md.analysis.dialog.RotationAutocorrelationFunctionDialog;
import com.welvitix.workspace.md.analysis.dialog.SffFuncDialog;
import com.welvitix.workspace.md.analysis.dialog.VelocityAutocorrelationFunctionDialog;
import com.welvitix.workspace.md.analysis.dialog.ViscosityFunctionDialog;
import com.welvitix.workspace.md.analysis.dialog.VoronoiDialog;
import com.welvitix.workspace.menus.WorkspaceMenu;
import com.welvitix.workspace.sequence.SequenceDocument;
import com.welvitix.workspace.sequence.SequenceTemplate;
import com.welvitix.workspace.sequence.SequenceView;
import com.welvitix.workspace.sequence.SequenceWindow;
import com.welvitix.workspace.spectra.SpectraTemplateIR;
import com.welvitix.workspace.spectra.SpectraTemplateNMR;
import com.welvitix.workspace.spectra.SpectraTemplatePhonon;
import com.welvitix.workspace.spectra.SpectraTemplateRaman;
import com.welvitix.workspace.spectra.SpectraTemplateUV;
import com.welvitix.workspace.util.FileUtil;
import com.welvitix.workspace.workbook.WorkbookTemplate;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.SystemFlavorMap;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyVetoException;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.net.ProxySelector;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.UndoableEditEvent;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The WELVITIX Workspace application.
 */
public class Workspace extends CPApplication implements ModelBuilderListener, WorkspaceProxy
{
    /**
     * Static so that main and the other static helpers can log before any instance exists; the
     * constructor assigns it again.
     */
    private static Logger m_log = LogManager.getLogger(Workspace.class);
    /**
     * One undo history for the whole application; initInstance caps it at 7 edits and registers
     * the undo and redo actions as listeners, and closeDocument discards dead edits after each
     * close the user did not cancel.
     */
    private CACheUndoManager m_undoManager = new CACheUndoManager();

    /**
     * Templates are static and built once when the class loads, so every caller of the static
     * getters below shares the same instance. The ones passed to addDocumentTemplate in
     * initInstance are also registered with the application, and several callers reach them by
     * their getName() through createNewDocument.
     */
    private static Workspace3DWindowTemplate m_Workspace3DWindowTemplate = new Workspace3DWindowTemplate();
    /**
     * The analysis, DOS, GNU and Epsilon templates and m_TextWindowTemplate are not registered in
     * initInstance; the file thread and the display methods reach them through their static
     * getters.
     */
    private static AnalysisXYResultWindowTemplate m_AnalysisXYResultWindowTemplate = new AnalysisXYResultWindowTemplate();
    private static AnalysisHistResultWindowTemplate m_AnalysisHistResultWindowTemplate = new AnalysisHistResultWindowTemplate();
    private static DOSWindowTemplate m_DOSWindowTemplate = new DOSWindowTemplate();
    private static GNUWindowTemplate m_GNUWindowTemplate = new GNUWindowTemplate();
    private static EpsilonWindowTemplate m_EpsilonWindowTemplate = new EpsilonWindowTemplate();
    private static TextWindowTemplate m_TextWindowTemplate = new TextWindowTemplate();
    private static Conformation3DWindowTemplate m_Conformation3DWindowTemplate = new Conformation3DWindowTemplate();
    private static ConformationAnalysisWindowTemplate m_ConformationAnalysisWindowTemplate = new ConformationAnalysisWindowTemplate();
    private static SpectraTemplateIR m_SpectraTemplateIR = new SpectraTemplateIR();
    private static SpectraTemplateRaman m_SpectraTemplateRaman = new SpectraTemplateRaman();
    private static SpectraTemplatePhonon m_SpectraTemplatePhonon = new SpectraTemplatePhonon();
    private static SpectraTemplateUV m_SpectraTemplateUV = new SpectraTemplateUV();
    private static SpectraTemplateNMR m_SpectraTemplateNMR = new SpectraTemplateNMR();
    private static WorkbookTemplate m_WorkbookTemplate = new WorkbookTemplate();
    private static SequenceTemplate m_SequenceTemplate = new SequenceTemplate();
    private static ProcedureStatusWindowTemplate m_ProcedureStatusTemplate = new ProcedureStatusWindowTemplate();
    private static Map3DWindowTemplate m_Map3DWindowTemplate = new Map3DWindowTemplate();
    /**
     * getProjectLeaderWindowTemplate picks among this template and the next three by spreadsheet
     * subtype, falling back to this one for any subtype other than ADMET, QSAR and MD_SPREADSHEET.
     */
    private static ProjectLeaderWindowTemplate m_ProjectLeaderTemplate = new ProjectLeaderWindowTemplate();
    private static ChemInformaticsTemplate m_ChemInformaticsTemplate = new ChemInformaticsTemplate();
    private static ADMETTemplate m_ADMETTemplate = new ADMETTemplate();
    private static QSARTemplate m_QSARTemplate = new QSARTemplate();
    private static MDTemplate m_MDSpreadsheetTemplate = new MDTemplate();
    /**
     * Registered last in initInstance, while m_TextWindowTemplate above is the one
     * getTextWindowTemplate returns.
     */
    private static TextWindowTemplate m_TextTemplate = new TextWindowTemplate();

    /**
     * Created on first use by getFileChooser and then reused, so all callers share one chooser
     * object.
     */
    private CACheFileChooser m_Chooser = null;

    private Hashtable<String, FileAdaptorPlugin> m_fileAdaptors;

    /**
     * Application-wide sample held for pasting; canPaste reports true whenever it is set, even in
     * demo mode, where the system clipboard is not examined at all.
     */
    private static ChemicalSample m_clipSample = null;
    /**
     * Built in initInstance; openFiles and addItemToMRU record entries through the static
     * MRUItems.addElement rather than through this instance.
     */
    private MRUItems m_MRUItems;

    /**
     * Cleared the first time Repository.zip cannot be located, so later residue lookups go
     * straight to FragmentLibrary.zip without trying again.
     */
    private static boolean m_tryRespository = true;

    /**
     * Command-line word that suppresses the splash screen; createSplashScreen matches it
     * case-insensitively against every argument.
     */
    private static final String NO_SPLASH = "NO_SPLASH";
      
    /**
     * Fixed at class load from the edition preference: 8 for Edition.JP, 128 otherwise.
     * getAvailable3DWindowCount, the file thread's openFile and openDocument count open
     * Workspace3DChildWindow and Conformation3DChildWindow instances against it.
     */
    private static final int THREED_WINDOW_LIMIT = WELVITIXPreferences.getEdition() == Edition.JP ? 8 : 128;
    /**
     * Created and started lazily by getOpenFilesWorker; all file requests share this one thread
     * and its queue, so files are read one at a time in the order they were queued.
     */
    private OpenFilesThread openFilesWorker;
    /**
     * Key handed to MessageDialog.showMessage with each viewer-mode notice in showWindow and
     * openDocument.
     */
    private static final String VIEWER_MODE_KEY = "ViewerModeMessage";
    /**
     * The lock and the file it came from are held for the whole run; closing either releases the
     * lock, so exitInstance closes them only after all documents have closed.
     */
    private static FileLock m_singleInstanceLock;
    private static RandomAccessFile m_singleInstanceFile;

    /**
     * Try to ensure we can log as early as possible.
     */
    public Workspace() {
       m_log = LogManager.getLogger(Workspace.class);
    }

    public static void main(String[] args) {
        // These system properties are set first, before the toolkit and the libraries that read
        // them initialise.
        System.setProperty("apple.eawt.quitStrategy", "CLOSE_ALL_WINDOWS");
        System.setProperty("jdk.http.auth.tunneling.disabledSchemes", ""); // allow proxy auth w/ HTTPS connect
        
        // The gluegen temp-jar cache is turned off only on Windows and macOS.
        if (Util.isWindowsPlatform() || Util.isMacOSXPlatform()) {
           System.setProperty("jogamp.gluegen.UseTempJarCache", "false");
        }

        // bring up the path settings dialog before anything else.
        String newUserPath = WELVITIXPreferences.getCACheUserPathChangeRequested();
        // A pending path change from an earlier session wins: it becomes the user path and the
        // request is cleared so it applies once. Otherwise, if the current user folder fails
        // PathSettingsDialog.checkFolder, a dialog on a throwaway frame asks for one before
        // anything else starts.
        if(newUserPath != null && newUserPath.length() > 0) {
           // a path to switch to has been set.  Use it. 
           WELVITIXPreferences.setCACheUserPath(newUserPath);
           WELVITIXPreferences.setCACheUserPathChangeReqested("");
        }
        else if(!PathSettingsDialog.checkFolder(new File(WELVITIXPreferences.getCACheUserPath()))) {
            // The frame exists only to parent the dialog; the dialog's state is read as soon as
            // setVisible returns, and the frame is disposed then.
            JFrame frame = new JFrame("WELVITIX path setup");
            PathSettingsDialog panel = new PathSettingsDialog(frame, true);
            UIUtils.centerComponent(panel, null);
            panel.setVisible(true);
            frame.dispose();

            // Cancelling the path dialog exits with status 0 before any lock or license work is
            // done.
            if(panel.isCancelled())
               System.exit(0);

            // The dialog stores its choice as a change request; it is applied and cleared here the
            // same way as on the first branch.
            newUserPath = WELVITIXPreferences.getCACheUserPathChangeRequested();
            WELVITIXPreferences.setCACheUserPath(newUserPath);
            WELVITIXPreferences.setCACheUserPathChangeReqested("");
        }
        
        // Only one process may use a given user folder. tryLock returns null when another process
        // holds the lock, and this instance then exits with status 1 after a message that differs
        // when files were named on the command line. An IOException here only prints a warning,
        // and startup goes on without the lock.
        try {
           // Get an interprocess file lock.
           String userPath = WELVITIXPreferences.getCACheUserPath();
           File lockFile = new File(userPath, "lock.txt");
           if (!lockFile.exists()) {
              lockFile.createNewFile();
           }
           // A read-write file is needed for a channel that can take an exclusive lock; both the
           // file and the lock are kept in static fields until exitInstance closes them.
           m_singleInstanceFile = new RandomAccessFile(lockFile, "rw");
           FileChannel channel = m_singleInstanceFile.getChannel();
           m_singleInstanceLock = channel.tryLock();
           if (m_singleInstanceLock == null) {
              // The channel is closed before the message so this process gives up its handle on
              // the lock file before exiting.
              channel.close();
              // Ok, we know that there is another Workspace open on this local config.
              // We'll pass out to the user a dialog with a type-tuned message, give
              // them a clue, and then bail.
              File[] files = getFilesOnCommandLine(args);
              // getFilesOnCommandLine returns null with no arguments and an empty array when no
              // argument names an existing file; both lead to the second-instance message.
              String errorMessage = files != null && files.length > 0 ? ResourceManager.getResource("SINGLE_INSTANCE_OPEN_FILES")
                 : ResourceManager.getResource("SINGLE_INSTANCE_SECOND_INSTANCE");
              JOptionPane.showMessageDialog(null, errorMessage, ResourceManager.getResource("SINGLE_INSTANCE_TITLE"), JOptionPane.INFORMATION_MESSAGE);
              System.exit(1);
           }
        }
        catch (IOException ioe) {
           System.err.println("Unable to determine 'single instance'.");
           ioe.printStackTrace();
        }
           
        // set exception handling after singleton lock passes -- so we don't get 
        // message if exiting, having found another instance open             
        AWTExceptionHandler.setup();
         
        // Popups and tooltips are made heavyweight so they can appear above heavyweight components
        // in the child windows; initInstance repeats the same two calls.
        JPopupMenu.setDefaultLightWeightPopupEnabled(false);
        ToolTipManager.sharedInstance().setLightWeightPopupEnabled(false);
        // Without a CACHE_PATH system property the install path defaults to the absolute form of
        // an empty relative path, which is the process working directory.
        File here = new File("");
        
        String cachePath = System.getProperty("CACHE_PATH");
        if (cachePath != null) {
           m_log.info("Using provided CACHE_PATH: " + cachePath);
        }
        else {
           cachePath = here.getAbsolutePath();
           m_log.info("Using default CACHE_PATH: " + cachePath);
        }
        WELVITIXPreferences.setCAChePath(cachePath);
        
        // Keeps file extensions visible in the Windows look-and-feel file chooser.
        if (Util.isWindowsPlatform())
            UIManager.put("FileChooser.useSystemExtensionHiding", false);

        // Parent for the fatal-error dialogs in the catch blocks; it becomes the splash component
        // once a splash exists and stays null otherwise.
        Component parentWindow = null;

        // m_application is read right after construction: the object getInstance returns is the
        // same one published to WorkspaceProxyContainer for code that only knows the proxy
        // interface.
        Workspace workspace = new Workspace();
        WorkspaceProxyContainer.instance = (WorkspaceProxy)m_application;
        WelvitixSplashScreen splash = null;
        try {
            
           // Start time for the launch-duration debug entry written after initInstance.
           long start = System.currentTimeMillis();

            WELVITIXPreferences.parseEnforcedPreferences(workspace.getFrame());

            // A null result means the license dialog was cancelled, which exits with status 0.
            LicenseData licenseData = LicenseDataDialog.getData(workspace.getFrame());
            if (licenseData == null) {
                // Pressed Cancel
                System.exit(0);
            }

            // Installed before the license is validated, so any later connection goes through
            // WELVITIXProxySelector.
            ProxySelector.setDefault(new WELVITIXProxySelector(workspace.getFrame()));
            
            // Null when NO_SPLASH was passed, which is why every splash call below is guarded.
            splash = createSplashScreen(args);
            
            // With no license at all, demo mode is forced with no reason text, which later makes
            // showDemoModeMessage use the plain demo message; any other license type goes through
            // validateLicense, which may still fall back to demo mode.
            if (licenseData.getType() == License.Type.NO_LICENSE) {
                // Enforce demo mode with appropriate message
                WELVITIXLicense.setDemoMode(true, null);
                WELVITIXLicense.setLicenseData(licenseData);
                if (splash != null)
                    splash.processInProgress("Demo license");
            }
            else {
                validateLicense(splash, licenseData);
            }

            if (splash != null)
            {
              // From here on fatal errors are reported over the splash window rather than with no
              // parent.
              parentWindow = splash.getUIComponent();
            }
            // Preferences are restored and file formats registered before initInstance, which
            // builds the view defaults from preferences and may read command-line files.
            WorkspacePreferences.restore();
            InstalledFormats.initialize(workspace.getMainFrame());

            // On a first run the user copy of the fragment library is restored from the reference
            // copy; on later runs the existing user copy receives updates. When the reference
            // library is absent neither branch runs, and a failed copy is only logged.
            if (!FragmentLibrary.LIBRARY_PROJECT.exists() && FragmentLibrary.REFERENCE_LIBRARY_PROJECT.exists()) {
                // First run, need to copy Fragment Library into user directory
                try {
                    if (splash != null)
                        splash.processInProgress("Copying Fragment Library...");

                    FragmentLibrary archived = FragmentLibrary.open(FragmentLibrary.REFERENCE_LIBRARY_PROJECT.getAbsolutePath());
                    // The target folder is created before restore writes into it.
                    FragmentLibrary.LIBRARY_PROJECT.mkdir();
                    archived.restore(FragmentLibrary.LIBRARY_PROJECT);
                }                
                catch(IOException ioe) {
                    m_log.error("Could not copy Fragment Library into user location", ioe);
                }                
            }
            else if (FragmentLibrary.LIBRARY_PROJECT.exists() && FragmentLibrary.REFERENCE_LIBRARY_PROJECT.exists()) {
                // Each run, update Fragment Library with more recent fragments (assuming there are any)
                FragmentLibrary userLibrary = FragmentLibrary.open(FragmentLibrary.LIBRARY_PROJECT.getAbsolutePath());
                if (userLibrary != null) {
                    userLibrary.applyUpdates();
                }
            }

            // Grab files on the Workspace command line, if any
            File[] cmdLineFiles = getFilesOnCommandLine(args);

            // The splash is passed as the progress sink, so initInstance and plug-in loading
            // report their steps on it.
            workspace.initInstance(cmdLineFiles, splash);

            // The splash closes only after initInstance, so files named on the command line are
            // already queued when the main frame comes to front.
            if (splash != null)
                splash.processEnded(true);
            
            workspace.getMainFrame().toFront();

            // Shown after the splash closes and the frame is in front, as a modal dialog over the
            // main frame.
            if (WELVITIXLicense.isDemoMode())
                showDemoModeMessage();

            long end = System.currentTimeMillis();
            m_log.debug("Launch time: " + Long.toString(end - start) + " ms");

            // The reference startup project is copied once into the user's projects folder and
            // added to the project recent list; when a copy already exists there, nothing is
            // copied again.
            File projectsPath = ProjectExplorer.getOrMakeDefaultProjectsPath(workspace.getMainFrame());
            File targetStartupProject = new File(projectsPath, ProjectMRUList.REFERENCE_STARTUP_PROJECT.getName());
            if (!targetStartupProject.exists() && ProjectMRUList.REFERENCE_STARTUP_PROJECT.exists()) {
                // We're going to copy, possibly a lot of files, create a doggone dialog
                ModalProgressMonitor monitor = new ModalProgressMonitor(workspace.getMainFrame(), "Copying a Startup Project", null, 0, 100, false);
                monitor.setIndeterminate(false);

                try {
                    FileUtils.copyDirectory(ProjectMRUList.REFERENCE_STARTUP_PROJECT, targetStartupProject);
                    ProjectMRUList.add(targetStartupProject.getAbsolutePath());
                }
                catch(IOException ioe) {
                    m_log.error("Could not copy Startup Project into user location", ioe);
                }
                monitor.close();
            }

            // For Edition.JP the project explorer sets up its projects before any startup dialog.
            if (WELVITIXPreferences.getEdition() == Edition.JP) {
                ProjectExplorer.getInstance().setupProjects();
            }

            // The startup dialog or most recent project is offered only when no file was named on
            // the command line, whether the array is null or empty.
            if (cmdLineFiles == null || cmdLineFiles.length == 0)
                selectProject(workspace);

            // Databases the manager failed to load are listed by display name; on Yes each one is
            // removed from the manager, on No they stay registered.
            Vector<Database> badDatabase = DatabaseManager.getInstance().getBadDatabaseList();
            if(badDatabase.size() > 0){
                String message = new String("The following database(s) could not be loaded:\n");
                for(int i = 0; i < badDatabase.size(); i++){
                    message = message + " - "+ badDatabase.get(i).getDisplayName() +"\n";
                }
                message = message + "\nSaved Hit lists and Queries will not be available\nfor these database(s)";
                message = message + "\n\nDo you want to remove these database(s)?";
                int choice = JOptionPane.showConfirmDialog(Workspace.getInstance().getMainFrame(), message,
                            "Error", JOptionPane.YES_NO_OPTION);
                if(choice == JOptionPane.YES_OPTION){
                    for(int i = 0; i < badDatabase.size(); i++){
                        DatabaseManager.getInstance().removeDatabase(badDatabase.get(i));
                    }
                }
            }
            
            workspace.getMainFrame().toFront();

            if (!WELVITIXPreferences.isTestingMode() && !Util.isWindowsPlatform()) { // real only on Linux and Mac
                String title = ResourceManager.getResource("POSTINSTALLATION_TITLE");
                String message = ResourceManager.getResource("POSTINSTALLATION_MPICH");
                MessageDialog.showMessage(workspace.getMainFrame(), title, message, "DO_NOT_SHOW_MPICH_INSTALLATION", JOptionPane.INFORMATION_MESSAGE);
            }

            // Resizes the main window according to these system properties
            // Both need to be set, and both must be reasonable sized
            String requestedWidthString = System.getProperty("requestedWidth");
            // Both properties must be present and parse as integers, and each must exceed 50
            // pixels. For example -DrequestedWidth=1280 -DrequestedHeight=40 logs an
            // unreasonable-size error and leaves the frame as it was, while a value such as 12ab
            // logs an invalid-size error.
            String requestedHeightString = System.getProperty("requestedHeight");
            if (requestedWidthString != null && requestedHeightString != null) {
                try {
                    int requestedWidth = Integer.valueOf(requestedWidthString);
                    int requestedHeight = Integer.valueOf(requestedHeightString);
                    if (requestedWidth > 50 && requestedHeight > 50) {
                        m_log.info(String.format("Resizing WELVITIX window to %dx%d", requestedWidth, requestedHeight));
                        workspace.getMainFrame().setSize(requestedWidth, requestedHeight);
                    }
                    else {
                        m_log.error(String.format("Unreasonable size values: %d %d", requestedWidth, requestedHeight));
                    }
                }
                catch (NumberFormatException nfe) {
                    m_log.error(String.format("Invalid size values: %s %s", requestedWidthString, requestedHeightString), nfe);
                }                
            }
            
            // Demo sessions skip reattachment, so they never see a master password prompt.
            if(!WELVITIXLicense.isDemoMode()) {
                workspace.reattachRemoteCalculations();  // Request master password only if any are needed
            }
        }
        catch(RuntimeException e){
            // On exceptions, still log them
            m_log.fatal("Caught an unhandled RuntimeException exception: ", e);
            // The three catch blocks differ only in their log text: each logs fatally, ends the
            // splash as failed, shows the text from Util.getStackTraceString(e, 3) over
            // parentWindow and exits with status -1.
            if (splash != null)
                splash.processEnded(false);

            String msg = "An unrecoverable error has occurred, and Workspace will now need to shutdown."
                  + "\nThe message detail was: " + Util.getStackTraceString(e, 3);

            com.commonplatform.framework.ui.MessageDialog.showErrorDialog(parentWindow, ResourceManager.getResource("ERROR_TITLE_KEY"),
                  msg, true, true);

            System.exit(-1);
        }
        catch(Exception e){
            // On exceptions, still log them
            m_log.fatal("Caught an unhandled exception: ", e);
            if (splash != null)
                splash.processEnded(false);

            String msg = "An unrecoverable error has occurred, and Workspace will now need to shutdown."
               + "\nThe message detail was: " + Util.getStackTraceString(e, 3);

            com.commonplatform.framework.ui.MessageDialog.showErrorDialog(parentWindow, ResourceManager.getResource("ERROR_TITLE_KEY"),
                  msg, true, true);

            System.exit(-1);
        }
        catch(Error e){
           // On errors, still log them
           m_log.fatal("Caught an unchecked and unhandled exception: ", e);
           if (splash != null)
               splash.processEnded(false);
                
           String msg = "An unrecoverable error has occurred, and Workspace will now need to shutdown."
                 + "\nThe message detail was: " + Util.getStackTraceString(e, 3);

           com.commonplatform.framework.ui.MessageDialog.showErrorDialog(parentWindow, ResourceManager.getResource("ERROR_TITLE_KEY"),
                 msg, true, true);

           System.exit(-1);
       }

    } // end main
    
    /**
     * Shows the startup dialog or, when the user chose not to see it, reopens the most recent
     * project if its file still exists. Then each open document's node in the project tree is
     * revealed: walking up from the node, every non-leaf ancestor is put at the front of a list,
     * giving a root-first path of folders that is expanded if it is not already. For a document in
     * folder F of project P the list is the tree root, P, F, while the leaf node itself is left
     * out.
     */
    private static void selectProject(Workspace workspace) {
        String mostRecent = ProjectMRUList.getMostRecent();
        File mostRecentFile = mostRecent != null ? new File(mostRecent) : null;

        if (!WELVITIXPreferences.isDontShowStartupDialog()) {
            StartupDialog dialog = new StartupDialog(workspace.getFrame(), WELVITIXLicense.isDemoMode());
            dialog.setLocationRelativeTo(workspace.getFrame());

            dialog.setVisible(true);
        }
        else if (mostRecent != null && mostRecentFile.exists()) {
            StartupDialog.openProject(mostRecentFile);
        }
        
        // Expand out the initial tree nodes.
        for (Document document : workspace.getDocuments()) {
            File candidate = document.getFilePath();
            ProjectTreeModel treeModel = ProjectExplorer.getInstance().getProjectPaths();
            TreeNode treeNode = treeModel.getNode(candidate);
            
            if (treeNode != null) {
                LinkedList<TreeNode> nodesList = new LinkedList<TreeNode>();
                while (treeNode != null) {
                    if (!treeNode.isLeaf()) {
                        nodesList.addFirst(treeNode);
                    }
                    treeNode = treeNode.getParent();
                }
                TreeNode[] nodesArray = nodesList.toArray(new TreeNode[nodesList.size()]);

                ProjectTree tree = ProjectExplorer.getInstance().getTreeControl();
                TreePath nodePath = new TreePath(nodesArray);
                if (!tree.isExpanded(nodePath))
                    tree.expandPath(nodePath);
            }
        }                
    }

    /**
     * Any argument equal to NO_SPLASH, ignoring case, turns the splash off; the version and OS are
     * logged either way. A shown splash immediately starts its license-validation step, which
     * main's later progress messages continue.
     */
    private static WelvitixSplashScreen createSplashScreen(String[] args){
        boolean showSplash = true;

        if (args != null) {
            for (String s : args) {
                if (s.compareToIgnoreCase(NO_SPLASH) == 0)
                    showSplash = false;
            }
        }

        String product = "WELVITIX";
        String currentVersion = LicenseDictionary.getEditionPrefix() + " " + LicenseDictionary.getVersion();
        String debuginfo = WELVITIXPreferences.getCurrent_build();

        String resource = new String(WELVITIXPreferences.getCAChePath() + Util.FILE_SEPARATOR + "WelvitixSplashCP.mov");

	
        m_log.info("WELVITIX version: " + currentVersion + " " + debuginfo);
        m_log.info("OS: " + System.getProperty("os.name", "unknown"));

        WelvitixSplashScreen splash = null;
        
        if (showSplash) {
            splash = new WelvitixSplashScreen(product, "?", "?", null, currentVersion, debuginfo,
                                              resource);

            splash.processStarted("Validating license...", 0, 0, true);
        }
        return splash;
    }

    /**
     * A RuntimeException from the license check is logged and turns on demo mode with the
     * exception text as the reason, which showDemoModeMessage displays later. The splash gets the
     * license holder's details when a license comes back and a demo note otherwise.
     */
    private static void validateLicense(WelvitixSplashScreen splash, LicenseData licenseData) {
        License license = null;

        try {
            license = WELVITIXLicense.getInitialInstance(licenseData, License.Feature.WORKSPACE);
        }
        catch(RuntimeException e) {
            m_log.error("Cannot check license", e);
            WELVITIXLicense.setDemoMode(true, e.getMessage());
        }

        if (license != null) {
            if (splash != null) {
                splash.setLicenseDetails(license.getCompany(), license.getRegisteredTo(), license.getEndDate());
                splash.processInProgress("License valid...");
            }
        }
        else {
            if (splash != null)
                splash.processInProgress("Demo license");
        }
    }

    /**
     * The reason text is used only when a demo reason exists and the license type is not
     * NO_LICENSE, so a session started with no license always gets the plain demo message. The
     * dialog is modal over the main frame and always on top, and its OK button disposes it.
     */
    public static void showDemoModeMessage() {
        final JDialog licenseErrorDialog = new JDialog(getInstance().getMainFrame(), true);
        licenseErrorDialog.setTitle(ResourceManager.getResource("DEMO_MODE"));
        licenseErrorDialog.getContentPane().setLayout(new BorderLayout());
        String message;
        if (WELVITIXLicense.getDemoModeMessage() != null && WELVITIXLicense.getLicenseData().getType() != License.Type.NO_LICENSE)
            message = ResourceManager.getMessage("WELVITIX_IN_DEMO_MODE_WITH_REASON", WELVITIXLicense.getDemoModeMessage());
        else
            message = ResourceManager.getResource("WELVITIX_IN_DEMO_MODE");
        JTextArea messageArea = new JTextArea(message);
        messageArea.setBorder(new EmptyBorder(20, 20, 20, 20));
        messageArea.setBackground(new JPanel().getBackground());
        licenseErrorDialog.getContentPane().add(messageArea, BorderLayout.CENTER);
        JButton closeButton = new JButton(ResourceManager.getResource("BUTTON_OK"));
        closeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                licenseErrorDialog.dispose();
            }
        });
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttonPanel.setBorder(new EmptyBorder(0, 0, 10, 0));
        buttonPanel.add(closeButton);
        licenseErrorDialog.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        licenseErrorDialog.pack();
        licenseErrorDialog.setAlwaysOnTop(true);
        UIUtils.centerComponent(licenseErrorDialog, null);
        licenseErrorDialog.setVisible(true);        
    }

    /**
     * Runs once at startup in non-demo sessions. Step 1 puts remote procedures whose recorded
     * state is not DETACHED, BATCHED or done back to DETACHED and writes the list out only if one
     * changed. Step 2 runs when any procedure is detached and the edition is not Edition.JP: the
     * master password is requested, and once one is held the procedure explorer is shown and asked
     * to update, passing the download choice from the password dialog.
     */
    private void reattachRemoteCalculations() {
        Iterable<ManagedProcedure> managedProcedures = ManagedProcedures.getInstance().getManagedProceduresSnapshot();
        // Step 1.  Change any ProcedureState erroneous records from finished, etc. remote calculations back to detached
        boolean fixedUnfinished = false;
        for (ManagedProcedure manProc : managedProcedures) {
            // Only procedures on a non-local server are touched; local ones and those in a done
            // state keep whatever state they have.
            if (!Util.isLocalAddress(manProc.getProcedure().getServer()) && 
                  manProc.getProcedure().getState() != ProcedureState.DETACHED && 
                  manProc.getProcedure().getState() != ProcedureState.BATCHED && 
                  !manProc.getProcedure().getState().isDone()) {
                m_log.info(manProc.getProcedure() + " is not DETACHED but should be. ProcedureState fixed.");
                manProc.getProcedure().setState(ProcedureState.DETACHED);
                fixedUnfinished = true;
            }
        }
        // Procedures are serialized only when at least one state changed.
        if (fixedUnfinished) {
            ManagedProcedures.getInstance().serializeProcedures();
        }
               
        // Step 2. If there are any remote calculations to (maybe) re-attach, collect the Master Password if needed, then re-attach.
       boolean detachedPresent = false;
       // The same snapshot is scanned again, so procedures reset in step 1 count as detached here.
       for (ManagedProcedure manProc : managedProcedures) {
          detachedPresent |= manProc.getProcedure().getState() == ProcedureState.DETACHED; 
       }
       boolean downloadResults;
       if (detachedPresent && WELVITIXPreferences.getEdition() != Edition.JP) {
           downloadResults = MasterPassword.collectMasterPassword(getFrame(), AskMasterPasswordDialog.UseCase.INITIAL_REATTACH);
            // The password may still be null when the user did not supply one, and then nothing is
            // reattached; the explorer is shown first if hidden so the updated status is visible.
            if (MasterPassword.getPassword() != null) {
                m_log.info("Master Password collected, re-attaching remote experiments");
                boolean visible = !ProcedureExplorer.getInstance().isHidden();
                if (!visible)
                    ProcedureExplorer.getInstance().showFrame(true);
                ProcedureExplorer.getInstance().updateStatus(downloadResults);
            }
        }
    }

  /**
   * The main frame is always the WorkspaceMainFrame built by createMainFrame, so the cast holds.
   */
  @Override
  public WorkspaceMainFrame getMainFrame() { return (WorkspaceMainFrame)super.getMainFrame(); }
  /**
   * Returns the application object cast to Workspace; valid once main has constructed the
   * instance.
   */
  public static Workspace getInstance() { return (Workspace)m_application; }
  
  /**
   * Calls super.exitInstance only if isCalculationsStopped confirms and closeAllDocuments returns
   * 0; otherwise the progress bar and wait cursor are reset and the application keeps running.
   * Spreadsheets are detached before the calculations prompt, so they stay detached even if the
   * user then cancels. Licenses are released and the layout saved before documents close, and the
   * lock file is released last, just before super.exitInstance.
   */
  @Override
  public void exitInstance() 
  {
     // give some UI indications first
     getMainFrame().getStatusBar().getProgressBar().getProgressLabel().setText("Preparing to shutdown...");
     getMainFrame().getStatusBar().getProgressBar().enableStopButton(false);
     getMainFrame().getStatusBar().showProgressBar(true);
     Util.setWaitCursor(getMainFrame(), true);
     
     // detach the live spreadsheets before the shutdown process starts
     detachSpreadsheets();
     
    if(isCalculationsStopped()){    
        
        if(!WELVITIXLicense.isDemoMode()){
            License workspaceLicense = WELVITIXLicense.getInstance();
            if(workspaceLicense != null)
                workspaceLicense.release();
            
            PluginLicense.releaseAllLicenses();
		   }
		   
        // The layout is saved while the child windows still exist.
        getMainFrame().saveLayout();
        
        // Only a zero return from closeAllDocuments leads to releasing the lock and calling
        // super.exitInstance; with any other return the lock stays held.
        if (closeAllDocuments() == 0) {
        	try {
        		if(m_singleInstanceLock != null) {
        			m_singleInstanceLock.close();
        		}
        		if(m_singleInstanceFile != null) {
        			m_singleInstanceFile.close();
        		}
        	}
        	catch (IOException ioe) {
        		m_log.error("Failed to release file lock", ioe);
        	}
            	
           super.exitInstance();
        }
	}
      

    // Reached when shutdown stops short, or after super.exitInstance returns, to remove the
    // shutdown indications.
    getMainFrame().getStatusBar().showProgressBar(false);
    Util.setWaitCursor(getMainFrame(), false);
  }

  /**
   * Creates the frame once and returns the same one afterwards; getMainFrame casts it back to
   * WorkspaceMainFrame.
   */
  @Override
  public ApplicationFrame createMainFrame()
  { 
    if(m_mainFrame == null) {
        m_mainFrame = new WorkspaceMainFrame();
    }
    return m_mainFrame;
  }

  /**
   * The frame builds its own menus, so updateFrame takes the place of the base class's menu
   * construction.
   */
  @Override
  protected void initMainMenuBar(ProgressStatus pm) 
  {
    getMainFrame().updateFrame();
  }

  /**
   * getMainToolBar is called only for its effect on the frame during startup; its result is not
   * kept.
   */
  @Override
  protected void initMainToolBar(ProgressStatus pm) {
    getMainFrame().getMainToolBar();
  }

  @Override
  public String getName() { return "Workspace"; }

  public CACheUndoManager getUndoManager() { return m_undoManager; }

  /**
   * Lazily created on first use and parented to the main frame, so every caller shares one
   * chooser.
   */
  public CACheFileChooser getFileChooser()
  {
      if(m_Chooser == null){
          m_Chooser = new CACheFileChooser(getMainFrame());
      }
      return m_Chooser;
  }

    /**
     * Opens the geometry dialog matching the table partRef points into, or toggles a surface for a
     * graphics-file entry. The 3D window comes from the active child: a chemical sample window
     * gives its main window, while a ProjectWindow reuses an open 3D window for the sample's path
     * or opens a new one. Write-locked samples are left alone. Before a dialog shows, the whole
     * sample is copied; cancelling restores that copy, and accepting records it as an undoable
     * edit labelled with the dialog's resource text.
     */
    public void editPartRef(
        Object source, 
        ChemicalSample chemicalSample, 
        PartRef partRef)
    {
        AdjustGeometry dialog = null;
        String label = "";

        MDIChildWindow window = getInstance().getMainFrame().getActiveChildWindow();

        ChemicalSampleChildWindow chemicalSampleWindow = null;
        if (window instanceof ChemicalSampleChildWindow) {
            chemicalSampleWindow = ((ChemicalSampleChildWindow)window).getMainWindow(); 
        }
        else if (window instanceof ProjectWindow) {
            chemicalSampleWindow = getInstance().getMainFrame().getWorkspace3DChildWindow(chemicalSample.getPath());
            if (chemicalSampleWindow == null) {
                // An existing shared container for the path is reused so the new window shares its
                // sample with other views; only when none exists is one built around this sample.
                ChemSampSharedContainer container = ChemSampSharedContainer.getChemSampSharedContainer(chemicalSample.getPath());
                if (container == null) {
                    container = new ChemSampSharedContainer(chemicalSample);
                }
                chemicalSampleWindow = newChemicalSampleDocument(container);
            }
            else {
                chemicalSampleWindow.toFront();
            }
        }
        else {
            assert false : "Unexpected window of class " + window.getClass().getName();
        }

        // The checks run in order and the first match wins: atom distance, bond angle, dihedral,
        // improper torsion, then graphics files; each geometry dialog also requires
        // canAdjustMolGeometry for its table.
        if (!chemicalSample.isWriteLocked()) {
            if (chemicalSample.canAdjustMolGeometry(DataDictionary.ATOMDISTANCEID) &&  
                        partRef.isTable(DataDictionary.ATOMDISTANCEID)) {
                dialog = new AdjustDistanceDialog(chemicalSampleWindow, chemicalSample);
                label = ResourceManager.getResource("ADJUST_ATOMDISTANCE");
            } 
            else if (chemicalSample.canAdjustMolGeometry(DataDictionary.BONDANGLEID)
                    && partRef.isTable(DataDictionary.BONDANGLEID)) {
                dialog = new AdjustAngleDialog(chemicalSampleWindow, chemicalSample);
                label = ResourceManager.getResource("ADJUST_BONDANGLE");
            } 
            else if (chemicalSample.canAdjustMolGeometry(DataDictionary.DIHEDRALID)
                    && partRef.isTable(DataDictionary.DIHEDRALID)) {
                dialog = new AdjustDihedralDialog(chemicalSampleWindow, chemicalSample);
                label = ResourceManager.getResource("ADJUST_DIHEDRALANGLE");
            } 
            else if (chemicalSample.canAdjustMolGeometry(DataDictionary.IMPROPERTORSIONID)
                    && partRef.isTable(DataDictionary.IMPROPERTORSIONID)) {
                dialog = new AdjustImproperTorsionDialog(chemicalSampleWindow, chemicalSample);
                label = ResourceManager.getResource("ADJUST_IMPROPERTORSION");
            } 
            else if (partRef.isTable(DataDictionary.GRAPHICSFILESID)) {
                // The graphics-file entry is mapped to its surface-view row for this window, that
                // row's visibility is flipped and vertices flagged for regeneration before all
                // views redraw; no undo entry is recorded for this toggle.
                PartRef surfaceViewRef = chemicalSample.getGraphicsFilesTable().getSurfaceView(
                        partRef,
                        chemicalSampleWindow.getWindowPartRef());
                SurfaceView viewTable = chemicalSample.getSurfaceViewTable();
                viewTable.setVisible(surfaceViewRef, !viewTable.isVisible(surfaceViewRef));
                chemicalSample.setVertexRegenerationNeeded();
                chemicalSampleWindow.getDocument().updateAllViews();
            }
        }

        if (dialog != null) {
            CACheUndoManager um = getInstance().getUndoManager();
            // The copy is taken before the dialog changes anything, so it serves both as the
            // restore point on cancel and as the before-state of the undo edit.
            ChemicalSample copyForUndo = CACheUndoManager.copyAll(chemicalSample);

            dialog.setLocationRelativeTo(getInstance().getMainFrame());
            dialog.setVisible(true);

            // isCancelled is read as soon as setVisible returns; cancelling puts the copied state
            // back into the document and refreshes the status line.
            if (dialog.isCancelled()){
                chemicalSampleWindow.getDocument().undoChemicalSample(copyForUndo);
                chemicalSampleWindow.updateStatusLine();
            }
            else {
                um.undoableEditHappened(new UndoableEditEvent(source, new WorkspaceUndoableEdit(
                        copyForUndo, label, chemicalSampleWindow)));
            }
        }
    }

  public Hashtable<String, FileAdaptorPlugin> getFileAdaptors()
  {
      return m_fileAdaptors;
  }

  /**
   * Called by AWT when this application stops owning the system clipboard contents; ProjectLeader
   * is told first.
   */
  @Override
  public void lostOwnership(Clipboard clipboard, Transferable contents)
  {
      ProjectLeader.lostOwnership();
      m_log.trace("lost ownership of the clipboard");
  }

  /**
   * Returns false only when the base initialisation fails. Otherwise the order is recent items,
   * locale, data dictionary, default view attributes, document templates, plug-ins and engine
   * lists, the undo manager, and finally the command-line files, so files are queued only once
   * every template and engine exists. The menu bar is enabled after all of these.
   */
  public boolean initInstance(File[] files, ProgressStatus pm) throws Exception
  {
      if (!super.initInstance(pm)) {
          return false;
      }

      if (pm != null) {
          pm.processInProgress();
          pm.processInProgress("Loading recent items...");
      }
      
      // Recent-items storage is set up before anything that may add entries, such as opening
      // command-line files.
      m_MRUItems = new MRUItems(2);

      // Repeated from main after super.initInstance, so the heavyweight popup settings hold for
      // the frame being built.
      JPopupMenu.setDefaultLightWeightPopupEnabled(false);
      ToolTipManager.sharedInstance().setLightWeightPopupEnabled(false);

      // The default locale's country display name, not a locale code, is what gets stored.
      WELVITIXPreferences.setCACheLocale(Locale.getDefault().getDisplayCountry());
      
      // Initialize the DataDictionary at start-up time
      DataDictionary.getInstance();
      
      if (pm != null) {
          pm.processInProgress();
      }

      //Initialize default attributes
      ViewSettings.setDefaultGroupAttributes(new GroupAttributes(WELVITIXPreferences.getGroupAttributes()));
      ViewSettings.setDefaultAtomAttributes(new AtomAttributes(WELVITIXPreferences.getAtomAttributes()));
      ViewSettings.setDefaultBondAttributes(new BondAttributes(WELVITIXPreferences.getBondAttributes()));
      ViewSettings.setDefaultGeomLabelAttributes(new GeometryLabelAttributes(WELVITIXPreferences.getLabelAttributes()));
      ViewSettings.setDefaultSurfaceAttributes(new SurfaceAttributes(WELVITIXPreferences.getSurfaceAttributes()));
      
      if (pm != null) 
      {
          pm.processInProgress();
      }

      // Document Templates
      addDocumentTemplate(m_Conformation3DWindowTemplate);
      // Templates are registered in this order; those not listed here are reached only through
      // their getters.
      addDocumentTemplate(m_Workspace3DWindowTemplate);
      addDocumentTemplate(m_ConformationAnalysisWindowTemplate);
      addDocumentTemplate(m_WorkbookTemplate);
      addDocumentTemplate(m_SequenceTemplate);
      addDocumentTemplate(m_SpectraTemplateIR);
      addDocumentTemplate(m_SpectraTemplateRaman);
      addDocumentTemplate(m_SpectraTemplatePhonon);
      addDocumentTemplate(m_SpectraTemplateUV);
      addDocumentTemplate(m_SpectraTemplateNMR);
      addDocumentTemplate(m_ProcedureStatusTemplate);
      addDocumentTemplate(m_Map3DWindowTemplate);
      addDocumentTemplate(m_ProjectLeaderTemplate);
      addDocumentTemplate(m_ChemInformaticsTemplate);
      addDocumentTemplate(m_ADMETTemplate);
      addDocumentTemplate(m_QSARTemplate);
      addDocumentTemplate(m_MDSpreadsheetTemplate);
      addDocumentTemplate(m_TextTemplate);

      if(pm != null){
	  pm.processInProgress();
      }

      // Plug-ins load from the install path set in main. Problems reported by loading come back as
      // messages and are shown together in one error dialog, one per line; an exception thrown by
      // loading itself is printed and startup continues.
      PluginManager pluginManager = new PluginManager(true);
      
      // Load plug-ins
      try 
      {
          File base = new File(WELVITIXPreferences.getCAChePath());

          List<String> messages = pluginManager.loadLocalPlugins(this, base, new WSPluginLoaderListener(pm)); //Load Base Plugin

          if(messages.size() > 0) {
              if (pm != null) {
                  pm.processInProgress("");
              }

              StringBuffer buffer = new StringBuffer(ResourceManager.getResource("ERROR_DURING_LOADING_PLUGINS"));

              for(String message : messages) {
                  buffer.append('\n').append(message);
              }

              com.commonplatform.framework.ui.MessageDialog.showErrorDialog(pm == null ? null : pm.getUIComponent(), ResourceManager.getResource("ERROR_TITLE_KEY"),
                      buffer.toString(),
                      true, true);
          }
      } catch (Exception exc) {
          exc.printStackTrace();
      }
      
      // The dispatcher receives the plug-in manager right after loading, even when loading threw,
      // so procedures can be dispatched.
      ProcedureDispatcher.setPluginManager(pluginManager);
      
      // Local engine lists depend on demo mode, which is why the license is settled before
      // initInstance. The procedure browser lists local engines only when the current calculation
      // server is exactly localhost; for any other server it gets an empty list.
      SelectServer.setAvailableLocalEngines(pluginManager.getEnginesInfo(WELVITIXLicense.isDemoMode(), WELVITIXLicense.isDemoMode()));
      if (WELVITIXPreferences.getCurrentCalculationServer().equals("localhost")) {
          ProcedureBrowser.setAvailableEngines(pluginManager.getEnginesInfo(WELVITIXLicense.isDemoMode(), WELVITIXLicense.isDemoMode()));
      }
      else {
          ProcedureBrowser.setAvailableEngines(new EngineInfo[0]); // only for local calculations
      }

      // At most 7 edits are kept; the undo and redo actions listen to the manager so they are told
      // of each edit.
      m_undoManager.setLimit(7);
      m_undoManager.addUndoableEditListener(CACheUndoAction.getInstance());
      m_undoManager.addUndoableEditListener(CACheRedoAction.getInstance());
      
      // Command-line files go through the same file queue as any other open, via
      // openFilesOnCommandLine and openFiles.
      if (files != null) 
      {
          if (pm != null) {
              pm.processInProgress("Opening files...");
          }
          openFilesOnCommandLine(files, pm);
      }

      // The menu bar is enabled only now, after templates and plug-ins exist.
      m_mainFrame.getMainMenuBar().setEnabled(true);

      return true;
  }

  /**
   * Several lookups below scan this list and match samples by path or by object identity.
   */
  public Vector<Document> getAllOpenChemicalSamples() {
    return getDocuments(ChemicalSampleDocument.class);
  }
  
  /**
   * Scans procedure-status windows and returns the first whose view holds this exact procedure
   * object, compared by reference, or null.
   */
  public ProcedureStatusWindow getProcedureStatusWindow(CACheProcedure procedure)
  {
     ProcedureStatusWindow procStatusWindow = null;
     MDIChildWindow windows[] = getWindows(ProcedureStatusWindow.class.getName());
     for (MDIChildWindow child : windows)
     {
        View view = child.getView();
        if (view instanceof ProcedureStatusView)
        {
           if (((ProcedureStatusView) view).getProcedure() == procedure)
           {
              procStatusWindow = (ProcedureStatusWindow)child;
              break;
           }
        }
     }
     return procStatusWindow;
  }

  public MRUItems getMRUItems() 
  {
      return m_MRUItems;
  }

    /**
     * Every file is treated as not archived, since a new boolean array starts all false.
     */
    @Override
    public void openFiles(File[] files) throws CACheException, FileNotFoundException {
        openFiles(files, new boolean[files.length]);
    }

    /**
     * Queues import requests for the file thread, first asking for extra processing where the
     * import type calls for it. If every spec is CIF and the import converts to CSF, the user
     * picks conversion with processing, without it, or cancel; a massive import of other files
     * asks through check boxes which steps to apply; all other imports are queued one request per
     * file with no extra processing. Cancelling or closing either dialog queues nothing.
     */
    public void importFiles(ImportFileSpec[] importSpec, ImportFileSpec.ImportType importType, File targetFolder, File toBeCreatedSpreadsheetFile) 
            throws CACheException, FileNotFoundException {
        // Check to see if all files are CIF, if so, UI offers to process files
        boolean allCIF = true;
        // An empty spec array leaves allCIF true.
        for (ImportFileSpec spec : importSpec) {
            allCIF &= spec.getSourceFileType() == CACheFileType.CIF;
        }

        if (allCIF && (importType == ImportFileSpec.ImportType.IMPORT_WITH_CONVERSION_TO_CSF || 
                       importType == ImportFileSpec.ImportType.MASSIVE_IMPORT_WITH_CONVERSION_TO_CSF)) {
            // Use a JOptionPane to ask the user
            String[] options = new String[] {
                ResourceManager.getResource("CIF_PROCESSING_CONVERT"),
                ResourceManager.getResource("CIF_PROCESSING_NONE"),
                ResourceManager.getResource("BUTTON_CANCEL")
            }; 
            String message = ResourceManager.getResource("CIF_PROCESSING_QUESTION");
            String title = ResourceManager.getResource("CIF_PROCESSING_TITLE");
            // Options are indexed 0 convert, 1 no processing, 2 cancel, with 1 as the default;
            // closing the dialog gives CLOSED_OPTION, handled like cancel. Only choice 0 turns the
            // extra processing on.
            int choice = JOptionPane.showOptionDialog(this.getFrame(), message, title, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
            if (choice != 2 && choice != JOptionPane.CLOSED_OPTION) {
                ImportFileRequest.AdditionalProcessing additionalProcessing = new ImportFileRequest.AdditionalProcessing(choice == 0);
                // A plain conversion queues one request per file, whose boolean argument is true
                // only when exactly one spec was given; a massive import queues the whole array as
                // one request.
                if (importType == ImportFileSpec.ImportType.IMPORT_WITH_CONVERSION_TO_CSF) {
                    for (int k = 0; k < importSpec.length; k++) {
                        // The queue holds at most 2000 requests, and add throws
                        // IllegalStateException once it is full.
                        getOpenFilesWorker().fileQueue.add(new ImportFileRequest(importSpec[k], importType, targetFolder, additionalProcessing, importSpec.length == 1, toBeCreatedSpreadsheetFile));
                    }
                }
                else { // massive import
                    getOpenFilesWorker().fileQueue.add(new ImportFileRequest(importSpec, importType, targetFolder, additionalProcessing, toBeCreatedSpreadsheetFile));
                }
            }
        }
        else if (importType == ImportFileSpec.ImportType.MASSIVE_IMPORT_WITH_CONVERSION_TO_CSF) {
            JCheckBox formBondsCheckBox = new JCheckBox(ResourceManager.getResource("FORM_BONDS"));

            JCheckBox beautifyValenceCheckBox = new JCheckBox(ResourceManager.getResource("ADD_MISSING_HYDROGENS"));

            JCheckBox convert2D3DCheckBox = new JCheckBox(ResourceManager.getResource("CONVERT_2D_STRUCTURES_TO_3D"));
            
            JCheckBox importSourceCheckBox = new JCheckBox(ResourceManager.getResource("ADDITIONAL_IMPORT_SOURCE"));

            Object[] msgContent = new Object[] {ResourceManager.getResource("ADDITIONAL_PROCESSING_HEADER"),
                formBondsCheckBox, beautifyValenceCheckBox, convert2D3DCheckBox, importSourceCheckBox
            };
            String title = ResourceManager.getResource("ADDITIONAL_PROCESSING_TITLE");
            
            int reply = JOptionPane.showConfirmDialog(this.getFrame(), msgContent, title, JOptionPane.OK_CANCEL_OPTION);
            if (reply == JOptionPane.OK_OPTION) {
                ImportFileRequest.AdditionalProcessing additionalProcessing = new ImportFileRequest.AdditionalProcessing(
                        formBondsCheckBox.isSelected(), beautifyValenceCheckBox.isSelected(), convert2D3DCheckBox.isSelected(),
                        importSourceCheckBox.isSelected());
                
                // The four check boxes feed AdditionalProcessing in the order form bonds, add
                // hydrogens, 2D to 3D, import source.
                getOpenFilesWorker().fileQueue.add(new ImportFileRequest(importSpec, importType, targetFolder, additionalProcessing, toBeCreatedSpreadsheetFile));
            }
        }
        else {
            for (int k = 0; k < importSpec.length; k++) {
                getOpenFilesWorker().fileQueue.add(new ImportFileRequest(importSpec[k], importType, targetFolder,
                                                                         new ImportFileRequest.AdditionalProcessing(),
                                                                         importSpec.length == 1, toBeCreatedSpreadsheetFile));
            }
        }            
    }

    /**
     * Opens a batch of files, nulling out entries of the caller's array as they are handled, so
     * files and archived must be the same length. A file whose path matches an open document only
     * brings that document's first window to front. Non-archived read-only files go through
     * handleReadOnlyFile, and a null answer drops them. The rest are queued one request each, with
     * the boolean argument true only for a one-element array. For example {a, b} with a already
     * open queues only b, with that flag false and no recent-items entry.
     */
    public void openFiles(File[] files, boolean[] archived) 
    {
        // Remove files already open from the 'files' array
        for(int k = 0; k < files.length; k++){
            if(files[k] != null) {
                String fileName = files[k].getPath();
                // Matching uses the path string as given, through getOpenDocument, so the same
                // file reached through a different path form is not seen as open.
                Document document = getOpenDocument(fileName);
                if (document != null) {
                    View view = document.getView(0);
                    if (view != null) {
                        view.getWindow().toFront();
                    }
                    // Remove this file from the array
                    files[k] = null;
                }
            }
        }

        // Query the user about read-only handling before the files are queued
        // for the loading thread.
        for(int k = 0; k < files.length; k++){
            if(!archived[k]) {
                File file = files[k];
                if (file != null) {
                    String fileName = file.getPath();
                    if (FileSystemUtility.isFileReadOnly(fileName)) {
                        fileName = FileSystemUtility.handleReadOnlyFile(getInstance().getMainFrame(), fileName);
                        if(fileName == null){
                            files[k] = null;
                        }
                    }
                }
            }
        }

        // Only a one-element request adds to the recent items list, and only if that file survived
        // the checks above.
        if(files.length == 1 && files[0] != null) {
            MRUItems.addElement(files[0].getAbsolutePath(), null);
        }

        // Queue each remaining file for the background loading thread
        for (int k = 0; k < files.length; k++) {
            if (files[k] != null) {
                getOpenFilesWorker().fileQueue.add(new ImportFileRequest(files[k], files.length == 1, null));
            }
        }
    }

    /**
     * Acts only when map 0 is a WELVITIXMap with corrupted Cartesian coordinates, and returns
     * unchanged otherwise.
     */
    private void switchToSimIfNeeded(MapDocument document, String filePath) throws Exception
    {
        IMap map = document.getChemicalSample().getMap(0);
        if (map == null)
            return;
        if (map instanceof WELVITIXMap && ((WELVITIXMap)map).isCorruptedCartesianCoordinates(null)) {
            // For a map file inside a folder named Water.abc, the SIM file looked for is
            // Water.io/MD-ME.sim in that folder's parent; the sample name is the folder name up to
            // its last dot.
            File mapFolder = new File(filePath).getParentFile();
            int dotIndex = mapFolder.getName().lastIndexOf('.');
            String sampleName = mapFolder.getName().substring(0, dotIndex > 0 ? dotIndex : 0);
            File matchingIOFolder = new File(mapFolder.getParent(), sampleName + ".io");
            File sim = new File(matchingIOFolder, "MD-ME.sim");
            if (matchingIOFolder.exists() && sim.exists()) {
                // Open the matching SIM file
                String msg = ResourceManager.getResource("CORRUPTED_MAP_TRYING_SIM");
                JFrame frame = getInstance().getMainFrame();
                JOptionPane.showMessageDialog(frame, msg, ResourceManager.getResource("CORRUPTED_MAP_TITLE"), JOptionPane.ERROR_MESSAGE);
                m_log.info("File " + filePath + " contains a map with corrupted coords, trying a matching sim file");
                // The same MapDocument object is opened again, this time from the SIM file with
                // CACheFileType.SIM, after the user is told with an error-style message.
                document.open(frame, sim.getAbsolutePath(), CACheFileType.SIM, null);
            }
            else {
                // No matching SIM file => too bad
                String msg = ResourceManager.getResource("CORRUPTED_MAP_MISSING_SIM");
                JFrame frame = getInstance().getMainFrame();
                JOptionPane.showMessageDialog(frame, msg, ResourceManager.getResource("CORRUPTED_MAP_TITLE"), JOptionPane.ERROR_MESSAGE);
                m_log.info("File " + filePath + " contains a map with corrupted coords but a matching sim file cannot be detected");
            }
            
            return;
        }
    }
    
    /**
     * Reads and shows a sample on the calling thread instead of through the file queue, and for an
     * already-open document only brings its first window to front. The wait cursor is cleared on
     * success and in both failure paths; a missing file gets a dialog, a user cancel
     * (InterruptedIOException) is only logged, and any other failure is logged as an error.
     */
    public void openChemicalSampleInThread(String csfName) throws CACheException
    {
        ChemicalSampleDocument document = getOpenChemicalSampleDocument(csfName);
        if (document != null) {
            document.getView(0).getWindow().toFront();
        }
        else {
            Util.setWaitCursor(getMainFrame(), true);
            m_log.debug("Start read of " + csfName);
            try
            {
                document = (ChemicalSampleDocument) getWorkspaceWindowTemplate().createDocument();
                document.open(getMainFrame(), csfName, null, null);
                m_log.debug("End read");
                if (document != null) 
                {
                    openChemicalSample(document, false);
                }
                Util.setWaitCursor(getMainFrame(), false);
            }
            catch (FileNotFoundException e) 
            {
                Util.setWaitCursor(getMainFrame(), false);
                String msg = ResourceManager.getResource("FILE_NOT_FOUND_ERROR") + " " + csfName;
                JOptionPane.showMessageDialog(
                    getMainFrame(),
                    msg,
                    ResourceManager.getResource("FILE_NOT_FOUND_ERROR_TITLE"),
                    JOptionPane.ERROR_MESSAGE);
                m_log.error("Could not find file: " + csfName);
            }
            catch (Exception ee) 
            {
                Util.setWaitCursor(getMainFrame(), false);
                if(ee instanceof InterruptedIOException) {
                    // OK, user wanted to cancel
                     m_log.info("read of " + csfName + " cancelled by user");
                }
                else {
                    m_log.error("Unexpected error occurred during read of " + csfName + ":", ee);
                }
            }
        }
    }

    /**
     * Builds a new document and 3D window around an existing shared container. A sample object
     * already owned by an open document makes it throw before anything is created. A container
     * with a map gets a conformation window, any other a workspace window, and only while the new
     * document has no views. Later failures are logged and rethrown as CACheException carrying the
     * cause's text.
     */
    public ChemicalSampleChildWindow constructNew3DWindow(ChemSampSharedContainer container)
    {
        m_log.debug("Start constructNew3DWindow");
        Util.setWaitCursor(getMainFrame(), true);
        // making sure that this chemSamp is not already owned by another ChemicalSampleDocument
        ChemicalSample chemSamp = container.getChemicalSample();
        Vector<Document> allOpen = getAllOpenChemicalSamples();
        for (int i=0;i< allOpen.size();i++) 
        {
            ChemicalSampleDocument document = (ChemicalSampleDocument) allOpen.get(i);
            if (document != null) 
            {
                ChemicalSample chemicalSample = document.getChemicalSample();
                // Ownership is checked by object identity, not by path, so a different sample
                // object for the same file passes.
                if (chemicalSample == chemSamp) 
                {
                    throw new CACheException("ChemicalSample is already owned by another Document");
                }
            }
        }
            
        ChemicalSampleChildWindow window = null;
        try
        {
            ChemicalSampleDocument document = new ChemicalSampleDocument();
            document.setChemicalSample(container);
            if (document.getViewCount(false) == 0)
            {
                if(document.getChemSampSharedContainer().hasMap()) {
                    window = (ChemicalSampleChildWindow) getConformation3DWindowTemplate().createWindow(document, getMainFrame());
                }
                else {
                    window = (ChemicalSampleChildWindow) getWorkspaceWindowTemplate().createWindow(document, getMainFrame());
                }                

                if (window != null) 
                {
                    showWindow(document, window, 0, 0);
                }
            }
            // The first chemical sample view's window is made visible whether or not a new window
            // was created above.
            document.getActiveChemicalSampleView().getWindow().setVisible(true);
        }
        catch (Exception ee) 
        {
            m_log.error("Unexpected error occurred during creation of new 3D window:", ee);
            throw new CACheException("Unexpected error occurred during creation of new 3D window: " + ee);
        }
        Util.setWaitCursor(getMainFrame(), false);
        m_log.debug("End constructNew3DWindow");
        return window;
    }

  @Override
  public void openFile(String fileName) throws CACheException, FileNotFoundException {
    openFile(fileName, false);
  }

  /**
   * Opens one file only while a 3D window slot is free; at the limit nothing happens and no
   * message is shown here. A missing file that is not archived gets a not-found dialog, while an
   * archived one is passed on because the file thread extracts it.
   */
  public void openFile(String fileName, boolean archived) throws CACheException, FileNotFoundException {
    if(getAvailable3DWindowCount() > 0) {
      File[] files = new File[1];
      File f = new File(fileName);
      if(!f.exists() && !archived) {
          String msg = ResourceManager.getResource("FILE_NOT_FOUND_ERROR") + " " + fileName;
          JOptionPane.showMessageDialog(
              Workspace.getInstance().getMainFrame(),
              msg,
              ResourceManager.getResource("FILE_NOT_FOUND_ERROR_TITLE"),
              JOptionPane.ERROR_MESSAGE);
        return;
      }

      files[0] = f;
      openFiles(files, new boolean[] { archived });
    }
  }

  /**
   * Slots left before the edition's limit, counting only workspace and conformation 3D windows.
   * With a limit of 8 and three such windows open it returns 5; other window kinds use no slots.
   */
  public int getAvailable3DWindowCount() {
    int count = 0;

    for (MDIChildWindow window : getMainFrame().getAllChildWindows()) {
      if (window instanceof Workspace3DChildWindow || window instanceof Conformation3DChildWindow) {
        count++;
      }
    }

    return THREED_WINDOW_LIMIT - count;
  }

  /**
   * Returns null when there are no arguments, otherwise the arguments that name existing files, in
   * order, possibly as an empty array. Arguments such as NO_SPLASH are dropped unless a file of
   * that name exists in the working directory.
   */
  private static File[] getFilesOnCommandLine(String[] args) {
      Vector<File> files = new Vector<File>(2);
      if (args.length > 0) 
      {
          for (int i=0;i<args.length;i++) 
          {
              String arg = args[i];
              File f = new File(arg);
              if (f.exists()) 
              {
                files.add(f);
              }
          }
          return files.toArray(new File[files.size()]);
      }
      return null;
  }
  
  private void openFilesOnCommandLine(File[] files, ProgressStatus pm) {
      if (files != null && files.length > 0)
      {
          try
          {
            openFiles(files);
          }
          catch (Exception e) {}
      }
  }

  /**
   * Reopens a project's chemical sample windows from the placements stored by saveWindowPlacement,
   * which closeAllDocuments calls for the active project. Entries with an unknown template or a
   * missing file are skipped; the stored maximized state is written to the child-window preference
   * before the windows are made, and each document's first window gets the stored position.
   * Entries fail one by one: an error is logged and the next entry is tried.
   */
  public void openProject(Project project) {
      HashMap<File, ArrayList<WindowPlacement>> storage = WindowPlacement.restoreWindowPlacement();
      ArrayList<WindowPlacement> placement = storage.get(project.getFile());
      
      if (placement != null) {
          for (WindowPlacement item : placement) {
              try {
                  DocumentTemplate template = findDocumentTemplate(item.getDocumentClass());
                  if (template != null && item.getDocumentPath().exists()) {
                      // The cast expects placements only for chemical sample documents; any other
                      // class ends in the logged catch below.
                      ChemicalSampleDocument document = (ChemicalSampleDocument) template.createDocument();
                      document.open(getMainFrame(), item.getDocumentPath().getAbsolutePath(), null, null);

                      WorkspacePreferences.getInstance().putBoolean("ChildWindow/State", item.isMaximized());
                      List<ChemicalSampleChildWindow> windows = openChemicalSample(document, false);
                      if (windows.size() > 0) {
                          item.place(windows.get(0));
                      }
                  }
              }
              catch(PropertyVetoException pve) {
                  m_log.error("Failed to restore document location", pve);
              }
              catch(Exception exc) {
                  m_log.error("Failed to restore document window", exc);
              }
          }
      }
  }
  
  public static SequenceTemplate getSequenceTemplate()
  {
      return m_SequenceTemplate;
  }
  
  public static WorkbookTemplate getWorkbookTemplate()
  {
      return m_WorkbookTemplate;
  }
  
  public static Workspace3DWindowTemplate getWorkspaceWindowTemplate()
  {
      return m_Workspace3DWindowTemplate;
  }
  
  public static AnalysisXYResultWindowTemplate getAnalysisXYResultWindowTemplate()
  {
      return m_AnalysisXYResultWindowTemplate;
  }

  public static AnalysisHistResultWindowTemplate getAnalysisHistResultWindowTemplate()
  {
      return m_AnalysisHistResultWindowTemplate;
  }

  public static DOSWindowTemplate getDOSWindowTemplate()
  {
      return m_DOSWindowTemplate;
  }

  public static GNUWindowTemplate getGNUWindowTemplate()
  {
      return m_GNUWindowTemplate;
  }

  public static EpsilonWindowTemplate getEpsilonWindowTemplate()
  {
      return m_EpsilonWindowTemplate;
  }

  public static TextWindowTemplate getTextWindowTemplate()
  {
      return m_TextWindowTemplate;
  }

  public static Map3DWindowTemplate getMap3DWindowTemplate()
  {
      return m_Map3DWindowTemplate;
  }
  
  public static Conformation3DWindowTemplate getConformation3DWindowTemplate()
  {
      return m_Conformation3DWindowTemplate;
  }
  
  public static ConformationAnalysisWindowTemplate getConformationAnalysisWindowTemplate()
  {
      return m_ConformationAnalysisWindowTemplate;
  }
  
  public static ProcedureStatusWindowTemplate getProcedureStatusWindowTemplate()
  {
      return m_ProcedureStatusTemplate;
  }

  public static SpectraTemplateIR getSpectraTemplateIR()
  {
      return m_SpectraTemplateIR;
  }

  /**
   * Picks the template for a spreadsheet subtype; SPREADSHEET and any subtype not listed share
   * m_ProjectLeaderTemplate.
   */
  public static ProjectLeaderWindowTemplate getProjectLeaderWindowTemplate(ProjectLeaderDocument.SubType subType)
  {
      switch(subType) {
      case ADMET:
          return m_ADMETTemplate;
      case QSAR:
          return m_QSARTemplate;
      case MD_SPREADSHEET:
          return m_MDSpreadsheetTemplate;
      default:
          return m_ProjectLeaderTemplate;
      }
  }

  public static ChemInformaticsTemplate getChemInformaticsTemplate()
  {
      return m_ChemInformaticsTemplate;
  }

  /**
   * As part of the exiting process, calls detach() on any and all open ProjectWindow.
   */
  private void detachSpreadsheets()
  {
     for (Document doc : getDocuments(ProjectLeaderDocument.class))
     {
        ProjectWindow plWindow = ((ProjectLeaderDocument) doc).getWindow();
        
        if (plWindow != null)
        {
           plWindow.detach();
        }
     }
  }
  
  /**
   * Asks before stopping work, first about local procedures, then about unfinished remote ones.
   * Declining the local prompt returns false at once, without the remote prompt; otherwise the
   * remote answer decides. For example OK to the local prompt and Cancel to a prompt about 2
   * remote procedures gives false. Local executables are killed only on a true result; remote
   * procedures are only asked about here.
   */
  private boolean isCalculationsStopped() {
        boolean stopCalculations = true;

        ProcedureDispatcher dispatcher = ProcedureDispatcher.getInstance();
        if(dispatcher.getManagedProceduresCount("localhost") > 0){
            int okOrCancel = JOptionPane.showConfirmDialog(getFrame(), ResourceManager.getResource("CALCULATIONS_RUNNING_LOCALHOST"),
                    ResourceManager.getResource("CALCULATIONS_RUNNING_TITLE"), JOptionPane.OK_CANCEL_OPTION);
            stopCalculations = (okOrCancel == JOptionPane.OK_OPTION);
            if(!stopCalculations){
                return false;
            }
        }
        
        int remoteProcedures = ProcedureTableModel.getInstance().getUnfinishedRemoteProceduresCount(true);
        
        if(remoteProcedures > 0){
            int okOrCancel = JOptionPane.showConfirmDialog(getMainFrame(), String.valueOf(remoteProcedures)+ " " + ResourceManager.getResource("CALCULATIONS_RUNNING_REMOTELY"),
                    ResourceManager.getResource("CALCULATIONS_RUNNING_TITLE"), JOptionPane.OK_CANCEL_OPTION);
            if(stopCalculations){
                stopCalculations = (okOrCancel == JOptionPane.OK_OPTION);
            }
        }
        
        if(stopCalculations){
            dispatcher.killLocalExecutables();
        }
        
      return stopCalculations;
    }

  /**
   * Returns the sample of the open document whose sample path equals the argument, or null.
   */
  public ChemicalSample getOpenChemicalSample(String chemicalSamplePath)
  {
      ChemicalSampleDocument document = getOpenChemicalSampleDocument(chemicalSamplePath);
      if (document != null) 
      {
          return document.getChemicalSample();
      }
      return null;
  }
  /**
   * Return an open Document based on path.
   * @param path path of Document to find.
   * @return null if not open, otherwise the Document that is open.
   */
  public Document getOpenDocument(String path)
  {
      Document[] docs = getDocuments();
      for (int i=0; i < docs.length; i++)
      {
          Document document = docs[i];
          if (document != null) 
          {
              File file = document.getFilePath();
              if (file != null) 
              {
                  String documentPath = file.getPath();
                  if (documentPath != null)
                  {
                      // Paths are compared as plain strings from File.getPath, so relative and
                      // absolute forms of one file do not match.
                      if (documentPath.equals(path))
                      {
                          return document;
                      }
                  }
              }
          }
      }
      return null;
  }

  /**
   * Returns the active spreadsheet window, or null when the active document is not a
   * ProjectLeaderDocument.
   */
  public ProjectWindow getActiveProjectWindow()
  {
     Document document = getInstance().getActiveDocument();
     
     if (document != null && document instanceof ProjectLeaderDocument)
     {
        ProjectLeaderDocument plDoc = (ProjectLeaderDocument) document;
        
        return plDoc.getWindow();
     }
     
     return null;
  }

  /**
   * Matches on the sample's own path rather than the document's file path and returns the first
   * match; documents with no sample or no path are skipped.
   */
  public ChemicalSampleDocument getOpenChemicalSampleDocument(String chemicalSamplePath)
  {
      Vector<Document> allOpen = getAllOpenChemicalSamples();
      for (int i=0;i< allOpen.size();i++)
      {
          ChemicalSampleDocument document = (ChemicalSampleDocument) allOpen.get(i);
          if (document != null) 
          {
              if (document.getChemicalSample() != null) 
              {
                  String documentPath = document.getChemicalSample().getPath();
                  if (documentPath != null)
                  {
                      if (documentPath.equals(chemicalSamplePath))
                      {
                          return document;
                      }
                  }
              }
          }
      }
      return null;
  }
      
  /**
   * Returns the window of the first Workspace3DView among the document's views, passing over
   * conformation and other views.
   */
  public Workspace3DChildWindow getWorkspace3DChildWindow(String chemicalSamplePath)
  {
      ChemicalSampleDocument doc = getOpenChemicalSampleDocument(chemicalSamplePath);
      if (doc != null)
      {
          View[] views = doc.getViews(false);
          for (int i=0;i<views.length;i++)
          {
              if (views[i] instanceof Workspace3DView)
              {
                  return ((Workspace3DView)views[i]).getWindow();
              }
          }
      }
      return null;
  }

  /**
   * Creates and opens a document only to obtain its sample; on any exception the trace is printed
   * and null returned.
   */
  public ChemicalSample readFile(String filename)
  {
      ChemicalSampleDocument document = null;
      try {
          document = (ChemicalSampleDocument) createNewDocument(getWorkspaceWindowTemplate().getName(), true);
          document.open(getMainFrame(), filename, null, null);
          return document.getChemicalSample();
      } catch (IOException e) {
          e.printStackTrace();
      }
      catch (Exception e) {
          e.printStackTrace();
      }
      return null;
  }

  public ChemicalSampleChildWindow newChemicalSampleDocument()
  {
      return newChemicalSampleDocument(null);
  }

  /**
   * A given container is shared into the new document; with none, the document creates a new
   * sample. The document is added to the application before its window is made and shown as a
   * single window.
   */
  public ChemicalSampleChildWindow newChemicalSampleDocument(ChemSampSharedContainer container)
  {
      ChemicalSampleChildWindow window = null;
      ChemicalSampleDocument document = (ChemicalSampleDocument) getWorkspaceWindowTemplate().createDocument();
    
      if(document != null){
        if(container != null){
          document.setChemicalSample(container); 
        }
        else{
          document.createNew();
        }
        
        addDocument(document);

        window = (ChemicalSampleChildWindow) getWorkspaceWindowTemplate().createWindow(document, getMainFrame());
        if (window != null) 
        {
           showWindow(document, window, 0, 0);
        }
      }
      return window;
  }

  private ChemicalSampleChildWindow createWindowForSample(ChemicalSampleDocument document) {
    return (ChemicalSampleChildWindow)getWorkspaceWindowTemplate().createWindow(document, getMainFrame());
  }

  /**
   * Opens a chemical sample document in windows rebuilt from its stored WindowView table and
   * returns them; a document without a sample opens nothing. Rows map to window kinds by ViewClass
   * and by whether the shared container has a map. If no workspace window came out for a sample
   * without a map, or no conformation window for one with a map, one is added. Windows show in
   * order, imported documents run adjustForBigSamples once with the first workspace window, and
   * messages gathered while opening are shown last.
   */
  private List<ChemicalSampleChildWindow> openChemicalSample(ChemicalSampleDocument document, boolean imported) throws IOException {
      List<ChemicalSampleChildWindow> openedWindows = new ArrayList<ChemicalSampleChildWindow>();
      
      ChemicalSample chemSamp = document.getChemicalSample();

      if (chemSamp == null) {
          return openedWindows;
      }

      addDocument(document);

      fireDocumentOpenedEvent(new ApplicationEvent(document.getName()));

      /* Update the document type in the project tree if it differs */
      DefaultProjectTreeNode node = ProjectExplorer.getInstance().getProjectPaths().getNode(document.getFilePath());
      
      // When the document's type after reading differs from the project tree item's type, an event
      // updates the tree item.
      if( node != null && ((ProjectItemNode) node).getProjectItem().getItemType() != document.getDocumentType() ){
        fireDocumentTypeChangedEvent(new ApplicationEvent(document.getFilePath().getAbsolutePath(), document.getDocumentType()));
      }
      
      // getOrMakeSamplePart may create the table, and when it has no rows the loop is skipped and
      // the fallback below still opens a window.
      WindowView windowView = (WindowView)chemSamp.getOrMakeSamplePart(DataDictionary.WINDOWVIEWID);
 
      SampleProperty viewClass = windowView.getProperty("ViewClass"); // array of string
      IDSampleProperty windowIDs = (IDSampleProperty)windowView.getProperty("ID");

      int openedWorkspaceWindowsCount = 0;
      int openedConformationWindowsCount = 0;
      int openedConfAnalysisWindowsCount = 0;

      PartRef modelWindowID = null;
      boolean bigSampleAdjusted = false;
      
      ChemSampSharedContainer chemSampCont = document.getChemSampSharedContainer();

      ArrayList<ChemicalSampleChildWindow> windowsToOpen = new ArrayList<ChemicalSampleChildWindow>();

      for (int windowIndex = 0; windowIndex < windowView.size(); windowIndex++) 
      {
        ChemicalSampleChildWindow window = null;

        StringDataWithUnits windowType = (StringDataWithUnits)viewClass.get(windowIndex);
        PartRef windowID = windowIDs.getPartRef(windowIndex);

        if(windowType == null)
        {
          m_log.info("Invalid window type, ignoring this entry");
        }
        else 
        {
          // A model-type row's ID is remembered even when no window is made for it, so the
          // fallback conformation window can take it.
          if(WindowType.isModel(windowType.toString())){
            modelWindowID = windowID;
          }

          m_log.info("Attempting to open window type " + windowType.toString());

          // Without a map, CViewMol and any model type give a workspace window. With a map, only
          // the first CViewMapAnalysis row gives an analysis window and each CViewMapConformation
          // row a conformation window; CViewMapGraph is never opened, and workbooks open either
          // way. For example a map sample with two CViewMapAnalysis rows and no conformation row
          // opens one analysis window and then a fallback conformation window.
          if (windowType.toString().compareTo("CViewMol") == 0 && !chemSampCont.hasMap()) 
          {
              window = createWindowForSample(document);
              openedWorkspaceWindowsCount++;
          }
          else if (WindowType.isModel(windowType.toString()) && !chemSampCont.hasMap()) { // if there is no map, then this needs to be a model window.
              window = createWindowForSample(document);
              openedWorkspaceWindowsCount++;
          }
          else if (windowType.toString().compareTo("CViewWorkbook") == 0) 
          {
              window = (ChemicalSampleChildWindow) getWorkbookTemplate().createWindow(document, getMainFrame());
          }
          else if (windowType.toString().compareTo("CViewMapAnalysis") == 0  && openedConfAnalysisWindowsCount == 0 && chemSampCont.hasMap()) 
          {
              window = (ChemicalSampleChildWindow) getConformationAnalysisWindowTemplate().createWindow(document, getMainFrame());
              openedConfAnalysisWindowsCount++;
          }
          else if (windowType.toString().compareTo("CViewMapGraph") == 0) 
          {
              // do nothing
              m_log.info("We do not open MAPGRAPH windows");
          }
          else if (windowType.toString().compareTo("CViewMapConformation") == 0 && chemSampCont.hasMap())
          {
              window = (ChemicalSampleChildWindow) getConformation3DWindowTemplate().createWindow(document, getMainFrame());
                openedConformationWindowsCount++;
          }
          else 
          {
            m_log.info("unable to open window type " + windowType.toString());
          }

          if (window != null) 
          {
            window.setWindowPartRef(windowID);
            windowsToOpen.add(window);
          }
        }
        
      } 

      // The fallback window for a sample without a map gets no row ID; the conformation fallback
      // takes the remembered model row's ID when there was one.
      if (openedWorkspaceWindowsCount == 0 && !chemSampCont.hasMap()) 
      {
        ChemicalSampleChildWindow window = createWindowForSample(document);
        windowsToOpen.add(window);
      }
      else if (openedConformationWindowsCount == 0 && chemSampCont.hasMap())
      {
          ChemicalSampleChildWindow window = (ChemicalSampleChildWindow) getConformation3DWindowTemplate().createWindow(document, getMainFrame());
          if(modelWindowID != null){
              window.setWindowPartRef(modelWindowID);
          }
          windowsToOpen.add(window);
      } 

      // windowsToOpen.size() is passed so titles get a numeric suffix only when more than one
      // window opens.
      int windowIndex = 0;
      for(ChemicalSampleChildWindow window: windowsToOpen){
          showWindow(document, window, windowIndex++, windowsToOpen.size());
          openedWindows.add(window);
          // adjustForBigSamples runs at most once, only for imported documents and only with a
          // workspace window; reopening an existing document skips it.
          if(imported && !bigSampleAdjusted){
              // adjust the document after import only (not every time when a new window
              // is created on an existing project)
              if(window instanceof Workspace3DChildWindow){
                  document.adjustForBigSamples(window.getWindowPartRef());
                  bigSampleAdjusted = true;
              }
          }
      }
      
      // display messages collected while opening the document
      if (openedWindows.size() > 0) {
          // The message dialog appears only when at least one window opened and
          // getOpenMessage(false) is not null; it then shows getOpenMessage(true).
          if(document.getOpenMessage(false) != null){
              JOptionPane.showMessageDialog(getMainFrame(), 
                      document.getOpenMessage(true), 
                      ResourceManager.getResource("OPEN_DOCUMENT_TITLE"), 
                      JOptionPane.INFORMATION_MESSAGE);
          }
      }
      
      return openedWindows;
  }

  /**
   * Opens at most one model window for a document. The first CViewMol or model-type row gives a
   * workspace window and ends the loop; a sample without a map and with no such row gets a window
   * without a row ID instead. A sample with a map gets no window from this method.
   */
  public void openChemicalSampleWindow(ChemicalSampleDocument document) 
  {
      ChemicalSample chemSamp = document.getChemicalSample();

      if (chemSamp == null) {
          return;
      }
      
      ChemSampSharedContainer chemSampCont = document.getChemSampSharedContainer();

      WindowView windowView = (WindowView)chemSamp.getOrMakeSamplePart(DataDictionary.WINDOWVIEWID);
    
      int numWindows = windowView.size();

      SampleProperty viewClass = windowView.getProperty("ViewClass"); // array of string
      IDSampleProperty windowIDs = (IDSampleProperty)windowView.getProperty("ID");

      int openedWorkspaceWindowsCount = 0;
      for (int windowIndex = 0; windowIndex < numWindows; windowIndex++) 
      {
        ChemicalSampleChildWindow window = null;

        StringDataWithUnits windowType = (StringDataWithUnits)viewClass.get(windowIndex);
        PartRef windowID = windowIDs.getPartRef(windowIndex);

        if(windowType == null)
        {
          m_log.info("Invalid window type, ignoring this entry");
        }
        else 
        {
          m_log.info("Attempting to open window type " + windowType.toString());

          if (windowType.toString().compareTo("CViewMol") == 0 && !chemSampCont.hasMap()) 
          {
              window = createWindowForSample(document);
              openedWorkspaceWindowsCount++;
          }
          else if (WindowType.isModel(windowType.toString()) && !chemSampCont.hasMap()) { // if there is no map, then this needs to be a model window.
              window = createWindowForSample(document);
              openedWorkspaceWindowsCount++;
          }

          if (window != null) 
          {
            window.setWindowPartRef(windowID);
            showWindow(document, window, windowIndex, numWindows);
            openedWorkspaceWindowsCount++;
            break;
          }
        }
        
      }

      ChemicalSampleChildWindow window = null;
      if (openedWorkspaceWindowsCount == 0 && !chemSampCont.hasMap()) 
      {
        window = createWindowForSample(document);
      }
      
      if(window != null){
        showWindow(document, window, 0, 0);
      }
  }

  /**
   * When the sample has an input file path, a document that cannot be saved is titled with its
   * name and one that can with the input path. With more than one window, the first is titled
   * name:1 and later ones name:N, N being getNumberOfWindowsOpenOnDocument(false) at that moment.
   * In viewer mode the window is locked right after it is shown and the viewer notice is
   * displayed.
   */
  private void showWindow(ChemicalSampleDocument document, ChemicalSampleChildWindow window, int windowIndex, int numWindows) {
    if (document.getChemicalSample().getInputFilePath().length() > 0) {
      if (!document.canBeSaved()) {
        window.setTitle(document.getName());
      } else {
        window.setTitle(document.getChemicalSample().getInputFilePath());
      }
    }
    if (numWindows > 1) {
      if (windowIndex == 0) {
        window.setTitle(document.getName() + ":1");
      } else {
        window.setTitle(document.getName() + ":"
            + document.getNumberOfWindowsOpenOnDocument(false));
      }
    }

    getMainFrame().addChildWindow(window, false);
    window.onCreate();
    window.setVisible(true);

    if(WorkspaceMenu.isViewerMode()){
        window.lock();
        String message = ResourceManager.getResource("VIEWER_MODE_MESSAGE");
        String title = ResourceManager.getResource("VIEWER_MODE_TITLE");
        MessageDialog.showMessage(getMainFrame(), title, message, VIEWER_MODE_KEY, JOptionPane.INFORMATION_MESSAGE);
    }
  }

  /**
   * When windows showing matching documents are open, the user picks one, and the document is
   * added to that window's view; picking none, or having no match, opens a new window. Either way
   * the document is registered, an opened event fired and the selection dialog shown; a new
   * window's document is first marked unmodified.
   */
  public void displayAnalysisDocument(AnalysisXYResultDocument document) {
      List<AnalysisXYResultWindow> matchingWindows = getMainFrame().getMatchingWindow(document);
      
      AnalysisXYResultWindow selectedWindow = null;
      if (matchingWindows.size() > 0) {
          ChooseAnalysisWindowDialog chooseDialog = new ChooseAnalysisWindowDialog(getMainFrame(), matchingWindows);
          chooseDialog.setVisible(true);
          selectedWindow = chooseDialog.getSelectedWindow();
      }
      
      if (selectedWindow != null) {
          selectedWindow.getView().addDocument(document);
          addDocument(document);
          fireDocumentOpenedEvent(new ApplicationEvent(document.getName()));

          selectedWindow.toFront();
          selectedWindow.showSelectionDialog();
      }
      else {
          AnalysisXYResultWindow window = (AnalysisXYResultWindow)getAnalysisXYResultWindowTemplate().createWindow(document, getMainFrame());

          getMainFrame().addChildWindow(window, false);
          window.onCreate();
          addDocument(document);
          fireDocumentOpenedEvent(new ApplicationEvent(document.getName()));

          document.setModified(false);
          window.setVisible(true);
          window.showSelectionDialog();
      }
  }

  /**
   * Always opens a new histogram window; unlike the XY case, existing windows are not offered for
   * reuse.
   */
  public void displayAnalysisDocument(AnalysisHistResultDocument document) {
      AnalysisHistResultWindow window = (AnalysisHistResultWindow)getAnalysisHistResultWindowTemplate().createWindow(document, getMainFrame());

      getMainFrame().addChildWindow(window, false);
      window.onCreate();
      addDocument(document);
      fireDocumentOpenedEvent(new ApplicationEvent(document.getName()));

      document.setModified(false);
      window.setVisible(true);
      window.showSelectionDialog();
  }

  /**
   * Picks the window template by document class; a document of any other class gets no window and
   * no opened event.
   */
  public void displayQuantumEspressoDocument(Document document) {
      MDIChildWindow window = null;
      if (document instanceof DOSDocument) {
          window = getDOSWindowTemplate().createWindow(document, getMainFrame());
      }
      else if (document instanceof GNUDocument) {
          window = getGNUWindowTemplate().createWindow(document, getMainFrame());
      }
      else if (document instanceof EpsilonDocument) {
          window = getEpsilonWindowTemplate().createWindow(document, getMainFrame());
      }
      if (window != null) {
          getMainFrame().addChildWindow(window, false);
          window.onCreate();
  
          document.setModified(false);
          window.setVisible(true);
          fireDocumentOpenedEvent(new ApplicationEvent(document.getName()));
      }
  }

  /**
   * Opens a new text window, marking the document unmodified before the window is shown.
   */
  public void displayTextDocument(TextDocument document) {
      TextWindow window = (TextWindow)getTextWindowTemplate().createWindow(document, getMainFrame());

      getMainFrame().addChildWindow(window, false);
      window.onCreate();

      document.setModified(false);
      window.setVisible(true);
      fireDocumentOpenedEvent(new ApplicationEvent(document.getName()));
  }
  
  /**
   * Swaps in the new sample and returns the one it replaced, which may be null.
   */
  public static ChemicalSample setClipSample(ChemicalSample clipSample) 
  {
      ChemicalSample oldClipSample = m_clipSample;
      m_clipSample = clipSample;
      return oldClipSample; 
  }
  
  public static ChemicalSample getClipSample() 
  { 
      return m_clipSample; 
  }
  
  public static void removeClipSample() 
  {
      m_clipSample = null;
  }

  /*
   * The file formats we will look for on the clipboard when given a chance to paste.
   */
  public static final CACheFileType[] CLIPBOARD_ACCEPTED_FORMATS = new CACheFileType[] {CACheFileType.MDL};

  /**
   * Reports whether a paste can go ahead: true when m_clipSample is set or, outside demo mode,
   * when the system clipboard holds MDL data or text that parses into a sample with atoms. Text is
   * tried as a one-line SMILES through RDKit first and then with each format in
   * CLIPBOARD_ACCEPTED_FORMATS, stopping at the first success. For example CCO on the clipboard
   * converts to a sample with atoms and gives true, while text for which readSingleLine yields
   * nothing goes straight to the readers.
   */
  public static boolean canPaste()
  {
    boolean clipboardContentValid = false;
    
    if (!WELVITIXLicense.isDemoMode()){
        try {
          Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
          DataFlavor df = new DataFlavor("chemical/x-mdl-molfile; class=java.io.InputStream");
          SystemFlavorMap flavorMap = (SystemFlavorMap) SystemFlavorMap.getDefaultFlavorMap();
          // The native clipboard format MDLCT is mapped to the MDL molfile flavor on every call,
          // so native MDL data is offered under that flavor.
          flavorMap.addFlavorForUnencodedNative("MDLCT", df);

          // Standard clipboard contents checks
          Transferable content = clipboard.getContents(null);
          // MDL data is accepted without being parsed.
          if(content != null && content.isDataFlavorSupported(df)){
             // MDL data on the clipboard can be pasted
             return true;
          }

          if (content != null && content.isDataFlavorSupported(DataFlavor.stringFlavor)) {
             String text = (String) content.getTransferData(DataFlavor.stringFlavor); // get text
             if (text != null && text.trim().length() > 0) {
                 text = text.trim();
                 Optional<String> singleLine = RDKitToolkit.readSingleLine(text);
                 if (singleLine.isPresent()) {
                     try {
                          RDKitToolkit.Result result = RDKitToolkit.smilesToMOL(text, RDKitToolkit.ThreeD.NO);
                          if (result.getMOL() != null) {
                              ChemicalSample sample = RDKitToolkit.molToChemicalSample(result.getMOL());
                              clipboardContentValid = sample.getAtomCount() > 0;
                          }
                     }
                     catch (Exception e) {
                        ;
                     }
                 }

                 for (CACheFileType acceptedFileType : CLIPBOARD_ACCEPTED_FORMATS) {
                    if (clipboardContentValid) {
                        break;
                    }
                    try {
                        MoleculeReader reader = InstalledFormats.getMoleculeReader(acceptedFileType);
                        // The text is handed to the reader as US-ASCII bytes under the name
                        // in-memory.
                        ByteArrayInputStream is = new ByteArrayInputStream(text.getBytes("US-ASCII"));
                        ChemicalSample sample = reader.read(is, "in-memory", null);
                        clipboardContentValid |= sample != null && sample.getAtomCount() > 0;
                    }
                    catch (Exception e) {
                        ;
                    }
                 }
             }
          }
        }
        catch (Exception cnfe) {
           // Any failure while reading the clipboard is logged at info level, leaving the answer
           // to m_clipSample.
           m_log.info(String.format("Failed when interpreting clipboard content as a ChemicalSample: %s", cnfe.getMessage()));
        }
    }

    return clipboardContentValid || m_clipSample != null;
  }
  
  public JMenuItem createPDBMenuItem(String pluginName)
  {
      return null;
  }

  /**
   * Keeps one sequence document for the frame, creating it on first use; the chemical sample
   * document is added to it, the requested sequence type set and its first view's window shown and
   * brought to front. Any failure is logged and rethrown as CACheException with the original
   * message.
   */
  public SequenceView openSequence(ChemicalSampleDocument document, SequenceWindow.SequenceType seqType) throws CACheException
  {
      SequenceView view = null;

      try {
          SequenceDocument seqDoc = getSequenceDocument(); // only allow one per MDI Interface
          if (seqDoc == null) {
              seqDoc = (SequenceDocument)createNewDocument(getSequenceTemplate().getName(), true);
          }

          if (seqDoc != null) {
              seqDoc.addSequence(document);

              ((SequenceView)seqDoc.getView(0)).getWindow().setSequenceType(seqType);
              ((SequenceView)seqDoc.getView(0)).getWindow().setVisible(true);
              
              view = (SequenceView)seqDoc.getView(0);
              view.getWindow().toFront();
          }
          return view;

      } catch(Exception e) {
          m_log.error("Cannot open sequence window", e);
          throw new CACheException(e.getMessage());
      }
  }

  /**
   * Returns the sequence document only when exactly one is open; with none or several it returns
   * null, and openSequence then creates a new one.
   */
  private SequenceDocument getSequenceDocument()
  {
      SequenceDocument doc = null;
      Vector<Document> seqDoc = getDocuments(SequenceDocument.class);
      if (seqDoc.size() == 1)
      {
          return (SequenceDocument)seqDoc.get(0);
      }
      return doc;
  }

  /**
   * True when any of the window's shared containers is the very container object of an open
   * chemical sample document.
   */
  public boolean hasChemicalSampleSharedContainer(SequenceWindow window) {
    if(window == null){
      return false;
    }

    if (window instanceof SequenceWindow) {
      Vector<Document> openDocuments = getAllOpenChemicalSamples();

      Collection<ChemSampSharedContainer> chemSampSharedContainers = window
          .getChemSampSharedContainers();

      for (Iterator<ChemSampSharedContainer> iterator = chemSampSharedContainers.iterator(); iterator
          .hasNext();) {
        ChemSampSharedContainer chemSampSharedContainer = iterator.next();

        for (int i = 0, n = openDocuments.size(); i < n; i++) {
          Object workspaceWindow = openDocuments.get(i);
          if (workspaceWindow instanceof ChemicalSampleDocument) {
            ChemicalSampleDocument chemicalSampleWindow = (ChemicalSampleDocument) workspaceWindow;
            if (chemicalSampleWindow.getChemSampSharedContainer() == chemSampSharedContainer) {
              return true;
            }
          }
        }
      }
    }
    return false;
  }

  /**
   * True when the map's shared container is the same object as that of an open document.
   */
  public boolean hasChemicalSampleSharedContainer(MapProcessor cacheMap) {
    if(cacheMap == null){
      return false;
    }
      ChemSampSharedContainer chemSampSharedContainer = cacheMap.getChemSampSharedContainer();
    
      Vector<Document> openDocuments = getAllOpenChemicalSamples();
      for (int i = 0, n=openDocuments.size(); i < n; i++) {
        Object workspaceWindow = openDocuments.get(i);
        if (workspaceWindow instanceof ChemicalSampleDocument) {
          ChemicalSampleDocument chemicalSampleWindow = (ChemicalSampleDocument) workspaceWindow;
          if (chemicalSampleWindow.getChemSampSharedContainer() == chemSampSharedContainer) {
              return true;
          }
        }
        else if (workspaceWindow instanceof MapProcessor) {
            MapProcessor cacheMapWindow = (MapProcessor) workspaceWindow;
            if (cacheMapWindow.getChemSampSharedContainer() == chemSampSharedContainer) {
                return true;
            }
        }
      }
      return false;
  }

  /**
   * Compares each open sample's path with the reference's absolute path as strings.
   */
  public boolean isOpen(ChemicalSampleReference ref)
  {
    Vector<Document> allOpen = getAllOpenChemicalSamples();
    for (int i=0;i<allOpen.size();i++) 
    {
      if(allOpen.get(i) instanceof ChemicalSampleDocument) {
          ChemicalSample chemicalSample = ((ChemicalSampleDocument)allOpen.get(i)).getChemicalSample();
          if (chemicalSample.getPath().equals(ref.getAbsolutePath())) 
          {
              return true;
          }
      }
    }
    return false;
  }
  
    /**
     * Opens a newly built model through openFile, so it is subject to the 3D window limit, and
     * marks its project item open when a project object is given. Failures show an error dialog
     * titled with the cell builder resource.
     */
    public void modelBuilt(ModelBuilderEvent event) {
        try {
            openFile(event.getNewItem().getPath());
            if (event.getProjectObject() != null) {
                event.getProjectObject().getItem(new File(event.getNewItem().getPath())).setOpen(true);
            }
        } catch (CACheException e) {
            String msg = ResourceManager.getResource("CANNOT_OPEN_BUILT_CELL") + "\n" + e.getLocalizedMessage();
            JOptionPane.showMessageDialog(getFrame(), msg, ResourceManager.getResource("CELL_BUILDER"), JOptionPane.ERROR_MESSAGE);
        } catch (FileNotFoundException e) {
            // Shouldn't really happen
            String msg = ResourceManager.getResource("CANNOT_OPEN_BUILT_CELL") + "\n" + e.getLocalizedMessage();
            JOptionPane.showMessageDialog(getFrame(), msg, ResourceManager.getResource("CELL_BUILDER"), JOptionPane.ERROR_MESSAGE);
        }
    }

  public Object getChemicalSample(String path) {
    ChemicalSampleDocument doc = getOpenChemicalSampleDocument(path);

    if (doc != null)
      return doc.getChemicalSample();

    return null;
  }
  
  public ChemicalSample getActiveChemicalSample()
  {
      Document document = getActiveDocument();
      if(document != null && document instanceof ChemicalSampleDocument){
          return ((ChemicalSampleDocument)document).getChemicalSample();
      }
      
      return null;
  }
  public Object getChemSampSharedContainer(String path) {
    ChemicalSampleDocument doc = getOpenChemicalSampleDocument(path);

    if (doc != null)
      return doc.getChemSampSharedContainer();

    return null;
  }

  /**
   * Null when no open document holds a sample at that path.
   */
  public BufferedImage getBufferedImage(String chemicalSamplePath)
  {
      ChemicalSampleDocument doc = getOpenChemicalSampleDocument(chemicalSamplePath);

      if (doc != null) {
          return doc.getBufferedImage();
      }

      return null;
  }

  /**
   * A new list is built on each call, holding the procedure table model as its only listener.
   */
  public ArrayList<CACheProcedureListener> getWellKnownCACheProcedureListeners()
  {
     ArrayList<CACheProcedureListener> listeners = new ArrayList<CACheProcedureListener>();
     listeners.add(ProcedureTableModel.getInstance());
     return listeners;
  }

    /**
     * Reads the saved settings from an analysis result file, choosing the reader by file suffix,
     * then opens the settings dialog matching the settings class with readOnly passed through. A
     * read error shows a dialog and opens nothing, and settings of a class not listed open
     * nothing.
     */
    public void openAnalysisSettingsDialog(File source, IMap map, boolean readOnly) {
        AnalysisSettings settings = null;

        try {
            if (CACheFileType.endsWithAnalysisXYResultSuffix(source.getName())) {
                AnalysisXYResultReader arReader = new AnalysisXYResultReader();
                arReader.read(source);
                settings = arReader.getSettings();
            }
            else if (CACheFileType.endsWithAnalysisHistResultSuffix(source.getName())) {
                AnalysisHistResultReader arReader = new AnalysisHistResultReader();
                arReader.read(source);
                settings = arReader.getSettings();
            }
            else {
                assert false;  // unknown suffix
                return;
            }
        }
        catch (IOException ioe) {
            JOptionPane.showMessageDialog(getFrame(), "Error while reading settings: " + ioe.getLocalizedMessage(), "WELVITIX", JOptionPane.ERROR_MESSAGE);
            return;
        }

        if (settings instanceof DiffFuncSettings) {
            MeanSquareDisplacementDialog msdDialog = new MeanSquareDisplacementDialog(getFrame(), map, readOnly);
            msdDialog.setSettings((DiffFuncSettings)settings);
            msdDialog.setVisible(true);
        }
        else if (settings instanceof DensityDistributionSettings) {
            DensityDistributionDialog pcfDialog = new DensityDistributionDialog(getFrame(), map, readOnly);
            pcfDialog.setSettings((DensityDistributionSettings)settings);
            pcfDialog.setVisible(true);
        }
        else if (settings instanceof PairFuncSettings) {
            // Pair functions always open with the CRYSTALLINE scope.
            PairCorrelationFunctionDialog pcfDialog = new PairCorrelationFunctionDialog(getFrame(), map,
                                                                                        PairCorrelationFunctionDialog.Scope.CRYSTALLINE,
                                                                                        readOnly);
            pcfDialog.setSettings((PairFuncSettings)settings);
            pcfDialog.setVisible(true);
        }
        else if (settings instanceof ViscFuncSettings) {
            ViscosityFunctionDialog vscDialog = new ViscosityFunctionDialog(getFrame(), map, readOnly);
            vscDialog.setSettings((ViscFuncSettings)settings);
            vscDialog.setVisible(true);
        }
        else if (settings instanceof VoroFuncSettings) {
            VoronoiDialog voroDialog = new VoronoiDialog(getFrame(), map, readOnly);
            voroDialog.setSettings((VoroFuncSettings)settings);
            voroDialog.setVisible(true);
       }
        else if (settings instanceof InterferenceFunctionSettings) {
            InterferenceFunctionDialog ifDialog = new InterferenceFunctionDialog(getFrame(), map, readOnly);
            ifDialog.setSettings((InterferenceFunctionSettings)settings);
            ifDialog.setVisible(true);        
        }
        else if (settings instanceof InternalCoordinatesSettings) {
            InternalCoordinatesDialog icDialog = new InternalCoordinatesDialog(getFrame(), map, readOnly);
            icDialog.setSettings((InternalCoordinatesSettings)settings);
            icDialog.setVisible(true);        
        }
        else if (settings instanceof SffFuncSettings) {
            SffFuncDialog sfDialog = new SffFuncDialog(getFrame(), map, readOnly);
            sfDialog.setSettings((SffFuncSettings)settings);
            sfDialog.setVisible(true);
        }
        else if (settings instanceof RacfFuncSettings) {
            RotationAutocorrelationFunctionDialog racfDialog = new RotationAutocorrelationFunctionDialog(getFrame(), map, readOnly);
            racfDialog.setSettings((RacfFuncSettings)settings);
            racfDialog.setVisible(true);
        }
        else if (settings instanceof VacfFuncSettings) {
            VelocityAutocorrelationFunctionDialog vacfDialog = new VelocityAutocorrelationFunctionDialog(getFrame(), map, readOnly);
            vacfDialog.setSettings((VacfFuncSettings)settings);
            vacfDialog.setVisible(true);
        }
        else if (settings instanceof RadiusOfGyrationSettings) {
            RadiusOfGyrationDialog rgDialog = new RadiusOfGyrationDialog(getFrame(), map, readOnly);
            rgDialog.setSettings((RadiusOfGyrationSettings)settings);
            rgDialog.setVisible(true);
        }
    }

    /**
     * Records the absolute path with its type through the static MRUItems.addElement.
     */
    public void addItemToMRU(File file, CACheFileType fileType) {
        MRUItems.addElement(file.getAbsolutePath(), fileType);
    }
    
    /**
    * Helper class to report on plug-in loading progress to the splash screen.
    */
    private class WSPluginLoaderListener implements PluginLoaderListener {
        private ProgressStatus m_ProgressStatus;

        public WSPluginLoaderListener(ProgressStatus pm) {
         m_ProgressStatus = pm;
        }

        /**
         * Each plug-in posts its name and then calls the no-argument processInProgress, the same
         * pairing initInstance uses between phases; without a progress sink both are skipped.
         */
        @Override
        public void loadingPlugin(IPlugin plugin) {
            if (m_ProgressStatus != null) {
                 m_ProgressStatus.processInProgress("Loading plugin - " + plugin.getName());
                 m_ProgressStatus.processInProgress();
            }
        }
      }



    /**
     * Looks up a residue by three-letter code. Codes known to ResiduesDB are read from the
     * Repository folder inside Repository.zip, or inside FragmentLibrary.zip when Repository.zip
     * cannot be located; other codes come from the user residues in AminoAcidRepository.
     */
    public static ChemicalSample getResidueFromRepository(String insertedResidue3Code) {

        String zipFilename = null;

        if(m_tryRespository){
            zipFilename = FileUtil.validateOrFixPath("/Repository.zip");
        }

        // Once Repository.zip fails, m_tryRespository stays false, so later calls go straight to
        // FragmentLibrary.zip.
        if(zipFilename == null){
            // let's try to look for FragmentLibrary folder
            zipFilename = FileUtil.validateOrFixPath("/FragmentLibrary.zip");
            m_tryRespository = false;
       }

        ChemicalSample residue;
        ResConfig residueBy3Code = ResiduesDB.getResidueBy3Code(insertedResidue3Code);
        if (residueBy3Code != null) {

            residue = MoleculeIO.readFragment(zipFilename, "Repository/" + residueBy3Code.getRepositoryFileName());
        } else {

            residue = AminoAcidRepository.getUserResidueBy3LetterCode(insertedResidue3Code);
        }

        return residue;

    }

    /**
     * After any close the user did not cancel, dead undo edits are discarded and the model
     * explorer is cleared unless a chemical sample window is now active.
     */
    @Override
    public int closeDocument(Document document) 
    {
    	int result = super.closeDocument(document);
    	if (result != JOptionPane.CANCEL_OPTION) 
    	{
            m_undoManager.discardDeadEdits();

            MDIChildWindow activeWindow = getMainFrame().getActiveChildWindow();
            if (activeWindow == null || !(activeWindow instanceof ChemicalSampleChildWindow)) {
                ModelExplorer.getInstance().setChemicalSample(null);
            }
        }
        return result;
    }
    
    /**
     * Window placement is saved for the active project before documents close, since the windows
     * are gone afterwards; openProject reads it back.
     */
    @Override
    public int closeAllDocuments() 
    {
        Project activeProject = ProjectExplorer.getInstance().getActiveProject();
        if(activeProject != null){
            getMainFrame().saveWindowPlacement(activeProject);
        }
         return super.closeAllDocuments();
     }

    /**
     * When the folder has no node in the project tree, the problem is logged and no dialog
     * appears.
     */
    public void showNewObjectDialog(File targetFolder) {
        DefaultProjectTreeNode targetNode = ProjectExplorer.getInstance().getProjectPaths().getNode(targetFolder);

        if (targetNode != null) {
            NewObjectAction.showDialog(targetNode);
        }
        else {
           m_log.error("Cannot identify folder for " + targetFolder.getAbsolutePath());
        }
    }

    /**
     * Runs or batches procedures on the given sample files. Demo mode stops with the demo notice.
     * The procedure library is filtered with KnownEngines.getPeriodic(KnownEngines.Periodic.NO)
     * and the user picks a procedure. A batch whose server differs from the one already holding
     * batched procedures is refused with a warning. Otherwise a null MassiveProcedureProcessor is
     * reported with the busy message instead of executing.
     */
    public void runSamples(List<File> samples){

        if(WELVITIXLicense.isDemoMode()) {
            Workspace.showDemoModeMessage();
            return;
        }
        
        boolean raw = WELVITIXLicense.isDemoMode();
        
        ProcedureFilter procFilter = new ProcedureFilter(null, null,
                KnownEngines.getPeriodic(KnownEngines.Periodic.NO));
 
      ProcedureLibrary procLibrary = ProcedureLibrary.getCopy(0, raw, procFilter);
    
      SelectRunProcedureDialog dialog = new SelectRunProcedureDialog(SelectRunProcedureDialog.UseCase.SELECT_PROCEDURE,
              null, procLibrary, false);
      dialog.setLocationRelativeTo(getMainFrame());
      dialog.setVisible(true);
      dialog.toFront();
      
      if(dialog.isCancelled())
         return;

      String title = ResourceManager.getResource(dialog.isJustBatch() ? "BATCH_EXPERIMENTS_TITLE" : "RUN_EXPERIMENTS_TITLE");

      if(!ProcedureExplorer.getInstance().isVisible()){
        ProcedureExplorer.getInstance().showFrame(true);
      }
      
      if (dialog.isJustBatch()) {
         String batchedServer = ManagedProcedures.getInstance().getBatchedProceduresServer();
         if (batchedServer != null && !batchedServer.equals(dialog.getServer())) {
            JOptionPane.showMessageDialog(
                  getFrame(), 
                  ResourceManager.getResource("PROCEDURE_BATCH_MISMATCHING_SERVERS"),
                  title,
                  JOptionPane.WARNING_MESSAGE);
         }
         else {
            dialog.batchSamples(getMainFrame(), samples);
         }
      }
      else {
         MassiveProcedureProcessor processor = MassiveProcedureProcessor
                  .getInstance(samples, dialog.getProcedureParams(), getMainFrame(), 
                        dialog.getAvailableEngines(), dialog.getRequestedProcessCount());

         if (processor != null) {
            processor.execute();
         }
         else {
            JOptionPane.showMessageDialog(
                  getFrame(), 
                  ResourceManager.getResource("EXECUTE_BATCH_BUSY"),
                  title,
                  JOptionPane.INFORMATION_MESSAGE);
         }
      }
   }
    
    /**
     * Carries only an error text; openDocument shows it in an error dialog.
     */
    private class OpenDocumentError extends DocumentRequest {
        private String errorMessage;
        
        private OpenDocumentError(String errorMessage) {
            super(null, false);
            this.errorMessage = errorMessage;
        }
    }
    
    /**
     * Asks openDocument to add a whole folder, such as the one made by the SDF split import, to
     * the project tree.
     */
    private class CreateFolderDocument extends DocumentRequest {
        private File folder;

        private CreateFolderDocument(File folder) {
            super(null, false);
            this.folder = folder;
        }
    }
    
    /**
     * Carries items to add under targetFolder, with massive passed on to addItemsToProject; the
     * imported flag is always true.
     */
    private class AddToProjectRequest extends DocumentRequest {
        private NewProjectItems toBeAddedToProject;
        private File targetFolder;
        private boolean massive;
        
        private AddToProjectRequest(NewProjectItems newItems, File targetFolder, boolean massive) {
            super(null, true);
            this.toBeAddedToProject = newItems;
            this.targetFolder = targetFolder;
            this.massive = massive;
        }
    }
    
    /**
     * Base request handed from the file thread to openDocument on the EDT. Its subclasses carry no
     * document and are tested before the document branches. imported marks documents that came
     * from an import, and openWindow stays true unless a caller asks only for the project
     * bookkeeping.
     */
    private class DocumentRequest {
        private Document toBeOpened;
        private boolean imported;
        private boolean openWindow;
        
        private DocumentRequest(Document toBeOpened, boolean imported) {
            this(toBeOpened, imported, true);
        }
        
        private DocumentRequest(Document toBeOpened, boolean imported, boolean openWindow) {
            this.toBeOpened = toBeOpened;
            this.imported = imported;
            this.openWindow = openWindow;
        }
    }
    
    /**
     * Created and started on first use; the thread then serves every later request for the rest of
     * the session.
     */
    private OpenFilesThread getOpenFilesWorker() {
        if (openFilesWorker == null) {
            openFilesWorker = new OpenFilesThread();
            openFilesWorker.start();
        }
        return openFilesWorker;
    }
    
    /**
     * Background thread that opens or imports the files queued as ImportFileRequest
     * objects.  Uncaught exceptions are logged and reported to the user.
     */
    private class OpenFilesThread implements Runnable {
        /**
         * Fair bounded queue of up to 2000 requests; take blocks the thread while it is empty, and
         * add from the producers throws once it is full.
         */
        private BlockingQueue<ImportFileRequest> fileQueue = new ArrayBlockingQueue<ImportFileRequest>(2000, true);
        /**
         * Set on the EDT by openDocument once the 3D window limit message has been shown; from
         * then on openFile checks the limit itself and skips reading chemical samples past it.
         */
        private boolean windowLimitMessageDisplayed;
        /**
         * Installed by start for errors escaping run; it logs them and shows an error dialog on
         * the EDT, adding the exception message when there is one.
         */
        private final Thread.UncaughtExceptionHandler logHandler = (thread, ex) -> { 
           String msg = "Uncaught exception in background thread " + thread.getName();
           m_log.error(msg, ex);
           SwingUtilities.invokeLater(() -> com.commonplatform.framework.ui.MessageDialog.showErrorDialog(
                 ResourceManager.getResource("FILE_ERROR_TITLE"),
                 msg + (ex.getMessage() == null ? "" : "\n\nAdditional information:\n" + ex.getMessage())));
        };
      

        /**
         * A daemon thread, so it does not keep the JVM alive at shutdown.
         */
        void start() {
            Thread t = new Thread(this, "OpenFilesThread");
            t.setDaemon(true);
            t.setUncaughtExceptionHandler(logHandler);
            t.start();
        }

        @Override
        public void run() {
            // Handles one request at a time: CSV SMILES imports and massive imports have their own
            // branches, and every other request goes to openFile. Any Throwable from a request is
            // reported and the loop moves on to the next one.
            while (true) {
                ImportFileRequest request = null;
                try {
                    request = fileQueue.take();
                    boolean spreadsheetInStudentEdition = false;
                    if (spreadsheetInStudentEdition)
                        continue;
                    
                    // Each SMILES row becomes a sample file through CSVSMILESIndividualImporter,
                    // which only collects the new items. The import log is saved in the target
                    // folder and added to the items only when it has messages; all items go to the
                    // project in one request, and the log is then opened on this thread.
                    if (request.getImportType() == ImportFileSpec.ImportType.CSV_SMILES_TO_CSF) {
                        ImportLog importLog = new ImportLog();
                        CSVSMILESIndividualImporter importer = new CSVSMILESIndividualImporter(getMainFrame(), importLog, request.getTargetFolder());
                        importer.importCSV(request.getImported());
                        NewProjectItems newItems = importer.getItems();

                        File importLogLocation = new File(request.getTargetFolder(), "import.log");
                        if (!importLog.isEmpty()) {
                            importLog.save(importLogLocation);
                            newItems.add(new NewProjectItem(importLogLocation, null), true);
                        }

                        // updating PE - process the entire list of imported items in a single call
                        dispatch(new AddToProjectRequest(newItems, request.getTargetFolder(), false));

                        if (!importLog.isEmpty()) {
                            ImportFileRequest openLogRequest = new ImportFileRequest(importLogLocation, true, null);
                            openFile(openLogRequest);
                        }
                        continue;
                    }
                    else if (request.getImportType() == ImportFileSpec.ImportType.MASSIVE_IMPORT_WITH_CONVERSION_TO_CSF) {
                        // Samples are written into the spreadsheet's internal folder when a
                        // spreadsheet is requested, otherwise directly into the target folder.
                        File importSamplesFolder = request.isCreateSpreadsheet() ? ChemicalSpreadsheetItem.getInternalFolder(request.getSpreadsheetFileToBeCreated())
                                                   : request.getTargetFolder();

                        ImportFilesWorker importWorker = new ImportFilesWorker(getFrame(), request.getImportSpec(), importSamplesFolder);
                        ImportFileRequest.AdditionalProcessing addProc = request.getAdditionalProcessing();
                        importWorker.processRequest(addProc.isConvert2D3D(), addProc.isBeautifyValence(), addProc.isFormBonds(), addProc.isImportSource(),
                                                    addProc.isGenerateSymmetricAtoms());

                        // The spreadsheet is built and saved on this thread before any UI step is
                        // dispatched.
                        ProjectLeaderDocument plDoc = null;
                        if (request.isCreateSpreadsheet()) {
                            plDoc = createSpreadsheet(request, importSamplesFolder);
                        }

                        // when a spreadsheet was created only the spreadsheet is added to the PE,
                        // otherwise the newly imported samples are added
                        NewProjectItems newItems = null;

                        if (request.isCreateSpreadsheet()) {
                            newItems = new NewProjectItems();
                            newItems.add(new NewProjectItem(request.getSpreadsheetFileToBeCreated(), DocumentType.SPREADSHEET), true);
                        }
                        else {
                            newItems = importWorker.getNewProjectItems();
                        }

                        ImportLog importLog = importWorker.getImportLog();
                        File targetFolder = request.getTargetFolder();
                        // For a spreadsheet named Run1 the log is Run1 import.log; without a
                        // spreadsheet it is import.log, both in the target folder.
                        String importLogName = request.isCreateSpreadsheet() ? request.getSpreadsheetName() + " import.log" : "import.log";
                        File importLogLocation = new File(targetFolder, importLogName);
                        if (!importLog.isEmpty()) {
                            importLog.save(importLogLocation);
                            newItems.add(new NewProjectItem(importLogLocation, null), true);
                        }

                        // updating PE, and opening the spreadsheet
                        if (newItems.size() > 0) {
                            // Project items are dispatched before the spreadsheet document and
                            // invokeLater runs them in that order, so the spreadsheet's project
                            // entry exists before its window opens.
                            dispatch(new AddToProjectRequest(newItems, targetFolder, true));

                        }
                        if (plDoc != null) {
                            dispatch(new DocumentRequest(plDoc, true));
                        }

                        if (!importLog.isEmpty()) {
                            ImportFileRequest openLogRequest = new ImportFileRequest(importLogLocation, true, null);
                            openFile(openLogRequest);
                        }
                        continue;
                    }

                    // Other request types are opened directly
                    openFile(request);
                    
                } 
                catch (Throwable e) {
                    reportError(request, e);
                }
            }
        }
       
        /**
         * Names the imported file when present, otherwise the opened one. The dialog is posted to
         * the EDT because this runs on the file thread, while the log entry is written at once.
         */
        private void reportError(ImportFileRequest req, Throwable ex) {
            File requestedFile = req.getImported() != null ? req.getImported() : req.getOpened();
            String title = ResourceManager.getResource("FILE_ERROR_TITLE");
            String msg = ResourceManager.getResource("FILE_OPEN_ERROR") + " " + requestedFile.getAbsolutePath() + 
                  (ex.getMessage() == null ? "" : "\nAdditional information:\n" + ex.getMessage()); 

            SwingUtilities.invokeLater(() -> com.commonplatform.framework.ui.MessageDialog.showErrorDialog(title, msg));            
            m_log.error(msg, ex);
        }
        
        /**
         * Creates a spreadsheet document without showing it, fills its active worksheet with each
         * spec's imported sample path inside internalFolder, gives it the requested file path and
         * saves it, all on the file thread.
         */
        private ProjectLeaderDocument createSpreadsheet(ImportFileRequest request, File internalFolder) throws Exception
        {
            ProjectLeaderDocument document = (ProjectLeaderDocument) createNewDocument(
                            getProjectLeaderWindowTemplate(ProjectLeaderDocument.SubType.SPREADSHEET).getName(), false);
            
            ArrayList<String> chemSamplePaths = new ArrayList<String>(); 
            for (ImportFileSpec importSpec : request.getImportSpec()) {
                chemSamplePaths.add(importSpec.getImported(internalFolder).getAbsolutePath());
            }
            
            String projectPath = request.getSpreadsheetFileToBeCreated().getAbsolutePath();
            document.getWindow().setTitleAndPath(projectPath, projectPath);
            document.setFilePath(new File(projectPath));
            
            document.getActiveWorksheet().addChemicalSample(chemSamplePaths, null);
            document.getWindow().save();
            
            return document;
        }
        
        /**
         * Reads one file on the file thread and dispatches the resulting document. A path that
         * does not exist is treated as archived and extracted first. The document class comes from
         * the first matching test: text for non-imported CSF-compatible non-CSF files and
         * interesting text I/O files, then map, spreadsheet, ADMET, CIS, analysis, DOS, GNU and
         * Epsilon suffixes, CSV SMILES targets, SDF by target type, and a chemical sample document
         * otherwise. Failures become OpenDocumentError requests.
         */
        private void openFile(ImportFileRequest fileRequest) {
            File file = fileRequest.isImported() ? fileRequest.getImported() : fileRequest.getOpened();
            String filePath = file.getAbsolutePath();

            try {
                boolean archived = !file.exists();
                if (archived) {
                    filePath = Util.extractArchived(file, true).getAbsolutePath();
                }

                Document document = null;                
                m_log.debug("Start read of " + filePath);

                boolean sdfAsManyMols = false;
                // Imported files never take the text branch, so an imported CSF-compatible file
                // falls through to the later tests.
                boolean openAsText = !fileRequest.isImported() && (
                        CACheFileType.endsWithCSFCompatibleSuffix(filePath) && !CACheFileType.endsWithCSF(filePath) || InterestingIOFiles.isInterestingTextIOFile(WELVITIXPreferences.getEdition(), file.getName()));
                if (openAsText) {
                    document = (TextDocument) getTextWindowTemplate().createDocument();
                }                   
                else if (CACheFileType.endsWithIMAPCompatibleSuffix(filePath)) {
                    document = (ChemicalSampleDocument) getConformation3DWindowTemplate().createDocument();
                }
                else if (CACheFileType.endsWithCSSCompatibleSuffix(filePath)) {
                    document = createNewDocument(
                        getProjectLeaderWindowTemplate(ProjectLeaderDocument.SubType.SPREADSHEET).getName(), false);
                }
                else if (filePath.endsWith(ProjectLeaderDocument.SubType.ADMET.getFileType().getDotSuffix())) {
                    document = createNewDocument(
                        getProjectLeaderWindowTemplate(ProjectLeaderDocument.SubType.ADMET).getName(), false);
                }
                else if (CACheFileType.CIS.matches(filePath)) {
                    document = createNewDocument(getChemInformaticsTemplate().getName(), false);
                }
                else if (CACheFileType.endsWithAnalysisXYResultSuffix(filePath)) {
                    document = (AnalysisXYResultDocument) getAnalysisXYResultWindowTemplate().createDocument();
                }
                else if (CACheFileType.endsWithAnalysisHistResultSuffix(filePath)) {
                    document = (AnalysisHistResultDocument) getAnalysisHistResultWindowTemplate().createDocument();
                }
                else if (filePath.toLowerCase().endsWith(CACheFileType.QE_DOS.getSuffix())) {
                    document = (DOSDocument) getDOSWindowTemplate().createDocument();
                }
                else if (filePath.toLowerCase().endsWith(CACheFileType.QE_BAND_GNU.getSuffix())) {
                    document = (GNUDocument) getGNUWindowTemplate().createDocument();
                }
                else if (filePath.toLowerCase().endsWith(CACheFileType.QE_EPS_OUT.getSuffix())) {
                    document = (EpsilonDocument) getEpsilonWindowTemplate().createDocument();
                }
                else if (fileRequest.getImportType() == ImportFileSpec.ImportType.CSV_SMILES_TO_CIS) {
                    document = createNewDocument(getChemInformaticsTemplate().getName(), false);
                }
                else if (fileRequest.getImportType() == ImportFileSpec.ImportType.CSV_SMILES_TO_CSS) {
                    document = createNewDocument(getProjectLeaderWindowTemplate(ProjectLeaderDocument.SubType.SPREADSHEET).getName(), false);
                }
                else if (CACheFileTypeFamily.SDF.isMember(filePath.toLowerCase())) {
                    // An SDF with no spreadsheet target is split into individual sample files
                    // instead; no document is made and the open step below is skipped.
                    if (fileRequest.getTargetFileType() == CACheFileType.CSS)
                    {
                        document = createNewDocument(getProjectLeaderWindowTemplate(ProjectLeaderDocument.SubType.SPREADSHEET).getName(), false);
                    }
                    else if (fileRequest.getTargetFileType() == CACheFileType.CIS)
                    {
                        document = createNewDocument(getChemInformaticsTemplate().getName(), false);
                    }
                    else
                    {
                        sdfAsManyMols = true;                    
                        readSDFAsIndividualCSFs(fileRequest);
                    }
                }
                else {
                    document = (ChemicalSampleDocument) getWorkspaceWindowTemplate().createDocument();
                }
                
                // Only after the limit message has been shown does this thread count 3D windows
                // itself; counting this file too, it skips reading when the total passes the
                // limit. With a limit of 128 and 128 such windows open, the count is 129 and the
                // document is not opened.
                boolean windowLimitExhausted = false;
                if (document instanceof ChemicalSampleDocument && windowLimitMessageDisplayed) {
                    int count = 0;

                    for (MDIChildWindow window : getMainFrame().getAllChildWindows()) {
                        if (window instanceof Workspace3DChildWindow || window instanceof Conformation3DChildWindow) {
                            count++;
                        }
                    }
                    
                    count++;
                    windowLimitExhausted = count > THREED_WINDOW_LIMIT;
                }

                ImportLog importLog = new ImportLog();
                if (!sdfAsManyMols && !windowLimitExhausted) {
                    // An import converting to CSF is saved as CSF to the request's opened path
                    // once it has been read.
                    boolean saveNONCSFasCSF = fileRequest.isImported() && 
                            fileRequest.getImportType() == ImportFileSpec.ImportType.IMPORT_WITH_CONVERSION_TO_CSF;

                    boolean opened = document.open(getMainFrame(), filePath, fileRequest.getImportedFileType(), importLog);

                    // Symmetric atoms are generated only after a successful open; an error message
                    // from generation is dispatched and the document treated as not opened, while
                    // success refits the model view to the new atoms.
                    if (opened && fileRequest.getAdditionalProcessing().isGenerateSymmetricAtoms()) {
                        ChemicalSample cs = ( (ChemicalSampleDocument) document).getChemicalSample();
                        String errorMessage = ChemicalSampleUtil.generateSymmetricAtoms(cs, null);
                        if (errorMessage != null) {
                            dispatch(new OpenDocumentError(ResourceManager.getMessage("CIF_PROCESSING_ERROR", errorMessage)));
                            opened = false;
                        }
                        else {
                            fitNewContent( (ChemicalSampleDocument) document);
                        }
                    }

                    if (opened) {
                        if (fileRequest.isImported()) {
                            // The source file is copied into the target folder unless it already
                            // lies there.
                            if (fileRequest.getImportType() == ImportFileSpec.ImportType.IMPORT_WITH_CONVERSION_TO_CSF &&
                               !fileRequest.getImported().getParentFile().equals(fileRequest.getTargetFolder())) {
                               
                                FileUtils.copyFileToDirectory(fileRequest.getImported(), fileRequest.getTargetFolder());
                            }
                            
                            // Only the request's own new items are added to the project.
                            if (fileRequest.getNewProjectItems().size() > 0) {
                                // add only the new items to the Project
                                dispatch(new AddToProjectRequest(fileRequest.getNewProjectItems(), fileRequest.getTargetFolder(), false));
                            }
                        }
                     
                        if (saveNONCSFasCSF) {
                            document.saveAs(fileRequest.getOpened(), CACheFileType.CSF, false);
                            fireDocumentCreatedEvent(new ApplicationEvent(document.getName()));

                        }
                        else if (fileRequest.isImported() && 
                                fileRequest.getImportType() == ImportFileSpec.ImportType.CONVERT_TO_SIM_MAP) {
                            // For a SIM or map conversion the file just read is moved to the
                            // request's opened path when the two differ, and the document name and
                            // sample path follow it.
                            if (!document.getFilePath().equals(fileRequest.getOpened())) {
                                Util.moveFile(document.getFilePath(), fileRequest.getOpened());
                            }
                            
                            document.setName(fileRequest.getOpened().getAbsolutePath());
                            if (document instanceof ChemicalSampleDocument) {
                                ((ChemicalSampleDocument)document).getChemicalSample().setPath(fileRequest.getOpened().getAbsolutePath());
                            }
                            fireDocumentCreatedEvent(new ApplicationEvent(document.getName()));
                        }

                        // Map documents whose coordinates are flagged corrupted may be reopened
                        // from a matching SIM file.
                        if (document instanceof MapDocument) {
                            switchToSimIfNeeded((MapDocument) document, filePath);
                        }
                        
                        // An archived file keeps the archive's path as its name; archived files
                        // and viewer-mode documents cannot be saved.
                        if (archived) {
                            // Keeps original archived filename in title
                            document.setName(file.getAbsolutePath());
                        }
            
                        if (archived || WorkspaceMenu.isViewerMode()) {
                            document.setCanBeSaved(false);
                        }

                        if(WorkspaceMenu.isViewerMode()){
                            document.setCanBeSavedWithDifferentName(false);
                        }

                        // open window only if the document type requires it
                        if (fileRequest.isOpenWindow()) {
                            // Documents that need no window are closed right away; a
                            // ProjectLeaderDocument still gets a DocumentRequest with openWindow
                            // false, so openDocument adds its project items.
                            dispatch(new DocumentRequest(document, fileRequest.isImported()));
                        }
                        else {
                            // no window is opened for this document, so close it
                            document.setModified(false);
                            closeDocument(document);
                        }

                        // If the document does not have a window and is "special", flag its imported status
                        if (!fileRequest.isOpenWindow() && document instanceof ProjectLeaderDocument) {
                            dispatch(new DocumentRequest(document, fileRequest.isImported(), false));
                        }
                        
                    }
                    else {
                        // A document that failed to open is closed here rather than dispatched.
                        document.setModified(false);
                        closeDocument(document);
                    }
                    
                    // The log is named after the imported file plus import.log and made unique in
                    // the target folder, so logs of earlier imports remain. It is added to the
                    // project and then opened by calling this method again on the same thread.
                    if (!importLog.isEmpty()) {
                        File targetFolder = fileRequest.getTargetFolder();

                        String importLogName = fileRequest.getImported().getName() + " import.log";
                        File importLogLocation = new File(targetFolder, importLogName);
                        importLogLocation = Util.createUniqueFile(importLogLocation);
                        importLog.save(importLogLocation);
                        
                        // add exactly one item to the Project here
                        NewProjectItems newItems = new NewProjectItems();                    
                        newItems.add(new NewProjectItem(importLogLocation, null), true);
                        dispatch(new AddToProjectRequest(newItems, targetFolder, true));

                        ImportFileRequest openLogRequest = new ImportFileRequest(importLogLocation, true, null);
                        openFile(openLogRequest);
                    }
                }

                m_log.debug("End read");
            }
            catch (FileNotFoundException e) {
                // A missing file becomes an error request for the EDT; an InterruptedIOException
                // is logged as a user cancel but still produces the error dialog.
                String msg = ResourceManager.getResource("FILE_NOT_FOUND_ERROR") + " " + filePath;
                dispatch(new OpenDocumentError(msg));
                
                m_log.error("Could not find file: " + filePath);
            }
            catch (Exception ee) {
                String msg = ResourceManager.getResource("FILE_OPEN_ERROR") + " " + filePath;
                if (ee.getMessage() != null) {
                    msg += "\nAdditional Information:\n" + ee.getMessage();
                }
                dispatch(new OpenDocumentError(msg));
                
                if (ee instanceof InterruptedIOException) {
                    m_log.info("read of " + filePath + " cancelled by user");
                }
                else {
                    m_log.error("Unexpected error occurred during read of " + filePath + ":", ee);
                }
            }
        }

        /**
         * From the file thread this always goes through invokeLater, so requests reach
         * openDocument in the order they were dispatched.
         */
        private void dispatch(DocumentRequest req) {
            onEdt(() -> openDocument(req));
        }
        
        /**
         * Runs the given Runnable on the Swing EDT, directly if already there.
         *  
         * @param r The Runnable to execute in the Swing EDT.
         */
        private void onEdt(Runnable r)
        {
            if (SwingUtilities.isEventDispatchThread())
            {
                r.run();
            }
            else
            {
                SwingUtilities.invokeLater(r);
            }
        }
        
        
        /**
         * This is a method only to be called on the Swing EDT.  It exists to:
         * 
         * - IMPORTANT: make all UI calls on the swing EDT, particularly to fireDocumentOpenedEvent().
         * - Make this the last point of processing for the document, after the loading path leaves its last
         *   point, which might have been on a background thread.
         *   
         * @param docRequest Non-null description of the document whose open is to be finished.  (See method
         * usages in openFile().)
         */
        private void openDocument(DocumentRequest docRequest) {
            Document doc = docRequest.toBeOpened;

            // The request subclasses carry no document, so they are tested before any document
            // class.
            if (docRequest instanceof OpenDocumentError) {
                String msg = ((OpenDocumentError)docRequest).errorMessage; 
                com.commonplatform.framework.ui.MessageDialog.showErrorDialog(ResourceManager.getResource("FILE_ERROR_TITLE"), msg);
            }
            else if (docRequest instanceof CreateFolderDocument) {
                try {
                    File folder = ((CreateFolderDocument)docRequest).folder; 
                    DefaultProjectTreeNode targetNode = ProjectExplorer.getInstance().getSuitableParentNode(folder);
                    ProjectExplorer.getInstance().addItemsToProject(targetNode, folder, null, false);
                }
                catch (IOException ioe) {
                    m_log.error("Cannot add imported file to ProjectExplorer", ioe);
                }
            }
            else if (docRequest instanceof AddToProjectRequest) {
                NewProjectItems items = ((AddToProjectRequest)docRequest).toBeAddedToProject;
                File targetFolder = ((AddToProjectRequest)docRequest).targetFolder;
                boolean massive =  ((AddToProjectRequest)docRequest).massive;
                
                try {
                    // Items go under the target folder's node, or, without a target folder, under
                    // the parent node chosen for the first item's file.
                    DefaultProjectTreeNode targetNode = targetFolder != null ? 
                            ProjectExplorer.getInstance().getProjectPaths().getNode(targetFolder) : 
                            ProjectExplorer.getInstance().getSuitableParentNode(items.getFirstItem().getItemFile());
                    ProjectExplorer.getInstance().addItemsToProject(targetNode, items, false, massive);
                }
                catch (IOException ioe) {
                    m_log.error("Cannot add imported file to ProjectExplorer", ioe);
                }
            }
            else if (doc instanceof ProjectLeaderDocument) {
                ProjectLeaderDocument plDoc = (ProjectLeaderDocument)doc;

                // A spreadsheet built from SDF files adds itself and each distinct folder holding
                // its sample files; the set removes duplicates, so five samples in one folder add
                // that folder once.
                if (plDoc.getImportSampleFiles() != null) {
                    NewProjectItems items = new NewProjectItems();
                    List<File> sampleFiles = plDoc.getImportSampleFiles();
                    
                    try {
                        items.add(new NewProjectItem(plDoc.getFilePath(), DocumentType.SPREADSHEET), true);
                        Set<File> folders = new HashSet<File>();

                        for (File sdfFile : sampleFiles) {
                            folders.add(sdfFile.getParentFile());
                        }
                        
                        for (File folder : folders) {
                            items.add(new NewProjectItem(folder, null), true);
                        }
                        
                        DefaultProjectTreeNode targetNode = ProjectExplorer.getInstance().getSuitableParentNode(plDoc.getFilePath());
                        ProjectExplorer.getInstance().addItemsToProject(targetNode, items, false);
                    }
                    catch (IOException ioe) {
                        m_log.error("Cannot add sdf-generated spreadsheet to ProjectExplorer", ioe);
                    }
                }
                
                // The window is marked unmodified, shown and announced with an opened event; then
                // the viewer notice, the SDF import comments joined one per line, and a count of
                // missing sample files each follow as separate dialogs.
                if (docRequest.openWindow) {
                    plDoc.getWindow().setModified(false);
                    ProjectLeaderView plView = (ProjectLeaderView)plDoc.getView(0);
                    if (plView != null) {
                        plView.getWindow().setVisible(true);

                        fireDocumentOpenedEvent(new ApplicationEvent(plDoc.getName()));
                        if (WorkspaceMenu.isViewerMode()) {
                            String message = ResourceManager.getResource("VIEWER_MODE_MESSAGE");
                            String title = ResourceManager.getResource("VIEWER_MODE_TITLE");
                            MessageDialog.showMessage(getMainFrame(), title, message, VIEWER_MODE_KEY, JOptionPane.INFORMATION_MESSAGE);
                        }
                        
                        List<String> comments = plDoc.getSDFImportComments();
                        if (comments != null && comments.size() > 0) {
                            String message = "";
                            for (String comment : comments) {
                                message += (message.length() > 0 ? "\n" : "") + comment;
                            }
    
                            JOptionPane.showMessageDialog(
                                    Workspace.getInstance().getFrame(),
                                    message,
                                    ResourceManager.getResource("SPREADSHEET_WARNING"),
                                    JOptionPane.WARNING_MESSAGE);
                        }
    
                        int missingSampleFilesCount = plDoc.getMissingSampleFilesCount(plView.getWindow());
                        if (missingSampleFilesCount > 0) {
                            String msg = ResourceManager.getMessage("BROKEN_SAMPLE_REFERENCES", new String[]{String.valueOf(missingSampleFilesCount)});

                            JOptionPane.showMessageDialog(
                                    Workspace.getInstance().getFrame(),
                                    msg,
                                    ResourceManager.getResource("SPREADSHEET_WARNING"),
                                    JOptionPane.WARNING_MESSAGE);
                        }
                    }
                }
            }
            else if (doc instanceof ChemInformaticsDocument)
            {
               // An imported cheminformatics document is added to the project as a spreadsheet
               // item beside its file.
               if (docRequest.imported)
               {
                   try {
                       NewProjectItems items = new NewProjectItems();
                       items.add(new NewProjectItem(doc.getFilePath(), DocumentType.SPREADSHEET), true);
                       DefaultProjectTreeNode targetNode = ProjectExplorer.getInstance().getSuitableParentNode(doc.getFilePath());
                       ProjectExplorer.getInstance().addItemsToProject(targetNode, items, false);
                   }
                   catch (IOException ioe) {
                       m_log.error("Cannot add sdf-generated spreadsheet to ProjectExplorer", ioe);
                   }
               }

               if (docRequest.openWindow) {
                   ChemInformaticsView ciView = (ChemInformaticsView)doc.getView(0);
                   if (ciView != null) {
                       ciView.getWindow().setVisible(true);

                       fireDocumentOpenedEvent(new ApplicationEvent(doc.getName()));
                       if (WorkspaceMenu.isViewerMode()) {
                           String message = ResourceManager.getResource("VIEWER_MODE_MESSAGE");
                           String title = ResourceManager.getResource("VIEWER_MODE_TITLE");
                           MessageDialog.showMessage(getMainFrame(), title, message, VIEWER_MODE_KEY, JOptionPane.INFORMATION_MESSAGE);
                       }
                   }
               }
            }
            else if (doc instanceof AnalysisXYResultDocument) {
                AnalysisXYResultDocument analDoc = (AnalysisXYResultDocument)doc;
                Workspace.getInstance().displayAnalysisDocument(analDoc);
            }
            else if (doc instanceof AnalysisHistResultDocument) {
                AnalysisHistResultDocument analDoc = (AnalysisHistResultDocument)doc;
                Workspace.getInstance().displayAnalysisDocument(analDoc);
            }
            else if (doc instanceof DOSDocument || doc instanceof GNUDocument || doc instanceof EpsilonDocument) {
                Workspace.getInstance().displayQuantumEspressoDocument(doc);
            }
            else if (doc instanceof TextDocument) {
                TextDocument textDoc = (TextDocument)doc;
                Workspace.getInstance().displayTextDocument(textDoc);
            }
            else {
                // Any other document is handled as a chemical sample document. The count includes
                // this document, the limit message appears only once for the thread's lifetime,
                // and the sample opens only while the count stays within THREED_WINDOW_LIMIT. With
                // a limit of 8 and 8 windows open, the count is 9, the message appears the first
                // time and nothing opens.
                int count = 0;

                for (MDIChildWindow window : getMainFrame().getAllChildWindows()) {
                    if (window instanceof Workspace3DChildWindow || window instanceof Conformation3DChildWindow) {
                        count++;
                    }
                }

                count++;

                if (count > THREED_WINDOW_LIMIT && !windowLimitMessageDisplayed) {
                    String title = ResourceManager.getString("THREED_WIN_LIMIT_TITLE");
                    String msg = ResourceManager.getMessage("THREED_WIN_LIMIT_MSG", new String[]{String.valueOf(THREED_WINDOW_LIMIT)});

                    JOptionPane.showMessageDialog(getMainFrame(), msg, title, JOptionPane.INFORMATION_MESSAGE);

                    windowLimitMessageDisplayed = true;
                }

                ChemicalSampleDocument document = (ChemicalSampleDocument) doc;
                if (document != null && count <= THREED_WINDOW_LIMIT) {
                    try {
                        // An IOException while opening windows is shown through
                        // AWTExceptionHandler with the sample-open error message.
                        openChemicalSample(document, docRequest.imported);
                    }
                    catch (IOException ioe) {
                        JFrame frame = Workspace.getInstance().getFrame();
                        String message = ResourceManager.getResource("CS_OPEN_ERROR");
                        new AWTExceptionHandler().handle(frame, ioe, message);
                    }
                }
            }
        }
        
        /**
         * Splits an SDF file into separate samples. The name-by map starts with Generated Name so
         * it is the first choice, and the file's data fields are added after it. After the modal
         * dialog, samples go to a folder beside the file named after it without its extension, so
         * mols.sdf gives mols. The folder is dispatched to the project before slice errors are
         * checked, so it is added even when a sample failed, and the first slice error then ends
         * the import as an IOException.
         */
        private void readSDFAsIndividualCSFs(ImportFileRequest fileRequest) throws IOException {
            File file = fileRequest.getOpened();
            HashMap<String, SDFField> nameBy = new LinkedHashMap<String, SDFField>();
            String fieldName = "Generated Name";
            nameBy.put(fieldName, new SDFField(fieldName, "Sample_nnnn", 1, 0));
            MDLReader.getListOfDataFieldsFromSDF(file, nameBy);

            JFrame frame = getFrame();
            ImportSDFileDialog importSDFileDialog = new ImportSDFileDialog(frame, file.getAbsolutePath(), nameBy, false);
            UIUtils.centerComponent(importSDFileDialog, frame);
            importSDFileDialog.setModal(true);
            importSDFileDialog.setVisible(true);
            if (importSDFileDialog.wasCancelled())
                return;

            String folderName = file.getName().substring(0, file.getName().lastIndexOf('.'));
            File folder = new File(file.getParentFile(), folderName);
            folder.mkdirs();

            SDFField nameByField = (SDFField) importSDFileDialog.getNameBy();
            String nameByString = nameByField.getName();
            SDFSlice.NameSampleBy nameSampleBy = SDFSlice.NameSampleBy.PROPERTY;
            // Generated Name and MOL name select the built-in naming modes; any other choice names
            // samples by that SDF property.
            if(nameByString.equals("Generated Name"))
               nameSampleBy = SDFSlice.NameSampleBy.GENERATED;
            else if(nameByString.equals("MOL name"))
               nameSampleBy = SDFSlice.NameSampleBy.MDL_MOL_NAME;
            
            SDFMultithreadedImporter sdfImporter = new SDFMultithreadedImporter(frame, file, importSDFileDialog.getConvert2Dto3D(),
                                                                                nameSampleBy, folder, nameByString,
                                                                                importSDFileDialog.getAddMissingHydrogens(), 
                                                                                importSDFileDialog.isFormBonds());
            sdfImporter.importSDF();
            // Cancelling either the dialog or the import returns without adding anything to the
            // project.
            if (sdfImporter.isCancelled())
                return;

            dispatch(new CreateFolderDocument(folder));

            List<SDFSlice> csfSamples = sdfImporter.getImportedSamples();

            while (!csfSamples.isEmpty()) {
                SDFSlice slice = csfSamples.remove(0);
                String errorMessage = slice.getErrorMessage();
                if (errorMessage != null)
                {
                    throw new IOException(errorMessage);
                }
            }
        }
        
        /**
         * Resets the CViewModel view with the FIT style so its bounding box takes in the sample
         * after atoms were added.
         */
        private void fitNewContent(ChemicalSampleDocument csDoc) {
            ChemicalSample cs = csDoc.getChemicalSample();
            WindowView winView = cs.getWindowViewTable();
            PartRef winViewIdx = winView.getViewPartRef("CViewModel");
            ViewSettings vset = cs.getViewSettings(winViewIdx);
            BoundingBox bbox = cs.calcBoundingBox(winViewIdx, false, 1.5);
            vset.setBoundingBox(bbox, ViewSettings.ResetViewStyle.FIT);
        }
        
    }

    /**
     * Adapts the CSV SMILES importer to produce only sample files: data columns and values are
     * ignored, and each sample becomes a molecule project item. addSample returns the new item's
     * index, so the third sample gets 2.
     */
    private class CSVSMILESIndividualImporter extends CSVSMILESImporter {
        private ImportLog log;
        private NewProjectItems items;
        
        public CSVSMILESIndividualImporter(Component parent, ImportLog log, File sampleFolder) {
            super(parent, sampleFolder, CSVSMILESImporter.UseCase.CHEMSAMP_3D_ADDED_H);
            
            this.log = log;
            items = new NewProjectItems();
        }

        @Override
        public void createDataColumn(String columnName, int dataColumnIndex) {
            // Do nothing
        }

        @Override
        public int addSample(String sampleName, String smiles, File sampleFile) {
            items.add(new NewProjectItem(sampleFile, DocumentType.MOLECULE), false);
            return items.size() - 1;
        }

        @Override
        public void setValueAt(int rowIndex, int dataColumnIndex, Object value) {
            // Do nothing
        }

        /**
         * Failures are logged by status, with separate messages for molecule creation,
         * sanitization and 3D generation; any other status adds nothing to the log.
         */
        @Override
        public void problematicSMILES(String sampleName, String smiles, RDKitToolkit.Status status, String errorMessage) {
            if (status == RDKitToolkit.Status.FAILED_MOL_CREATION) {
                log.addMessage(ResourceManager.getMessage("SMILES_IMPORT_FAILED_2D_2", new String[]{sampleName, smiles, errorMessage}));                                        
            }
            else if (status == RDKitToolkit.Status.FAILED_SANITIZATION) {
                log.addMessage(ResourceManager.getMessage("SMILES_IMPORT_FAILED_2D_SANITIZATION_2", new String[]{sampleName, smiles, errorMessage}));                                        
            }
            else if (status == RDKitToolkit.Status.FAILED_3D) {
                log.addMessage(ResourceManager.getMessage("SMILES_IMPORT_FAILED_3D_2", new String[]{sampleName, errorMessage}));                                                                        
            }
        }
        
        public NewProjectItems getItems() {
            return items;
        }
        
    }
    
}
