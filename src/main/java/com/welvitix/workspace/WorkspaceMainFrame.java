/*
 * Builds the main window of the workspace application on top of the MDI frame. It docks the
 * explorer panels and the sketcher, restores and saves their layout, and rebuilds the menu bar and
 * title as documents come and go. It tracks child-window maximization in one preference key that
 * the add, maximize, restore and iconify callbacks all share. As listener for the project explorer
 * and database panels, it turns open, close, rename, delete and restore events into opening,
 * retitling or closing child windows, and passes database items to DatabaseExplorerProcessor. Two
 * key event dispatchers on the global focus manager add shortcuts for scripts, clustering, window
 * cycling and direct 3D editing, and an inner action hides and restores all docked panels with F9.
 */
package com.welvitix.workspace;

import com.commonplatform.database.Database;
import com.commonplatform.database.HitList;
import com.commonplatform.database.MergedHitList;
import com.commonplatform.dataio.InstalledFormats;
import com.commonplatform.dataio.Project.Project;
import com.commonplatform.dataio.Project.ProjectObject;
import com.commonplatform.framework.mdi.Document;
import com.commonplatform.framework.mdi.MDIChildWindow;
import com.commonplatform.framework.mdi.MDIMainFrame;
import com.commonplatform.framework.ui.AWTExceptionHandler;
import com.commonplatform.framework.ui.ApplicationEvent;
import com.commonplatform.framework.ui.IconFactory;
import com.commonplatform.framework.ui.MDIWindowManager;
import com.commonplatform.framework.ui.Menubar;
import com.commonplatform.framework.ui.MessageDialog;
import com.commonplatform.framework.ui.ProgressStatus;
import com.commonplatform.idatabase.IDatabaseItem;
import com.commonplatform.plugin.PluginManager;
import com.jidesoft.swing.JideMenu;
import com.welvitix.CACheFileType;
import com.welvitix.DesktopUtility;
import com.welvitix.DocumentType;
import com.welvitix.Edition;
import com.welvitix.Explorers.ui.DatabaseBrowser;
import com.welvitix.Explorers.ui.DatabaseBrowserListener;
import com.welvitix.Explorers.ui.DatabaseExplorerListener;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.Explorers.ui.ProjectExplorerEvent;
import com.welvitix.Explorers.ui.ProjectExplorerListener;
import com.welvitix.Explorers.ui.ProjectMRUList;
import com.welvitix.Explorers.ui.WritableLibraryExplorer;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.Util;
import com.welvitix.chemicalsample.Bonds;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Connectors;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.install.KnownEngines;
import com.welvitix.install.License;
import com.welvitix.install.WELVITIXLicense;
import com.welvitix.procedure.InterestingIOFiles;
import com.welvitix.treemodel.DatabaseNode;
import com.welvitix.treemodel.DefaultProjectTreeNode;
import com.welvitix.treemodel.HitListItemNode;
import com.welvitix.treemodel.HitListNode;
import com.welvitix.treemodel.MergedHitListNode;
import com.welvitix.treemodel.QueryNode;
import com.welvitix.window.ChemSampSharedContainer;
import com.welvitix.workspace.Explorers.ui.ModelExplorer;
import com.welvitix.workspace.Explorers.ui.ProcedureExplorer;
import com.welvitix.workspace.actions.AtomFocusAction;
import com.welvitix.workspace.actions.CreateScriptAction;
import com.welvitix.workspace.actions.RunScriptAction;
import com.welvitix.workspace.chemicalspreadsheet.ProjectLeaderDocument;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;
import com.welvitix.workspace.conformation3d.Conformation3DChildWindow;
import com.welvitix.workspace.conformationanalysis.ConformationAnalysisWindow;
import com.welvitix.workspace.conformationanalysis.ConformerSearchDialog;
import com.welvitix.workspace.dialog.deepmd.DeePMDTrainingDialog;
import com.welvitix.workspace.dialog.deepmd.DeePMDTrainingWorkbook;
import com.welvitix.workspace.map3d.MapDocument;
import com.welvitix.workspace.menus.CACheHelpMenu;
import com.welvitix.workspace.menus.WSEditMenu;
import com.welvitix.workspace.menus.WSExperimentsMenu;
import com.welvitix.workspace.menus.WSFileMenu;
import com.welvitix.workspace.menus.WSOptionsMenu;
import com.welvitix.workspace.sequence.SequenceWindow;
import com.welvitix.workspace.spectra.SpectraViewIR;
import com.welvitix.workspace.spectra.SpectraViewIRWindow;
import com.welvitix.workspace.spectra.SpectraViewUV;
import com.welvitix.workspace.spectra.SpectraViewUVWindow;
import com.welvitix.workspace.window3d.menus.Window3DMenuBar;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.HeadlessException;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.SortedSet;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.tree.TreePath;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WorkspaceMainFrame extends MDIMainFrame 
	implements ProjectExplorerListener, DatabaseExplorerListener, DatabaseBrowserListener 
	{
	
	
	private static final long	serialVersionUID	= 1L;

	private static Logger m_log = LogManager.getLogger(WorkspaceMainFrame.class);
	
	protected Window3DMenuBar m_Window3DMenuBar;
	
	/**
	 * Wiggle task currently running for the F12 key, or null when there is none. It is set on the
	 * first F12 press and cleared on release, so further presses while the key is held start no
	 * more threads.
	 */
	private Wiggle3D wiggle3D;
		
	
	

	
	
	public WorkspaceMainFrame(String title) throws HeadlessException {
		
		super(title);
		
	}

	/**
	 * Starts with an empty title; updateforZeroDocuments and updateForOneorMoreDocuments later set
	 * the real title from resources.
	 */
	public WorkspaceMainFrame() throws HeadlessException {
		
		super("");
		
	}

	
	@Override
	public boolean initialize(ProgressStatus pm) {
		
		// The base class initialization must succeed before any panel is docked; on failure
		// nothing below runs and false goes back to the caller.
		boolean retVal = super.initialize(pm);
		if(!retVal)
			return false;
		
		if(pm != null) {
			pm.processInProgress("Creating UI...");
		}
		
		// Each explorer is created with the workspace undo manager before it is docked, then
		// hooked up as a listener in both directions: explorer events reach this frame's
		// ProjectExplorerListener methods, and workspace events reach the explorer.
		ProjectExplorer.initialize(Workspace.getInstance().getUndoManager());
		getDockingManager().addFrame(ProjectExplorer.getInstance());
		ProjectExplorer.getInstance().addListener(this);
		Workspace.getInstance().addListener(ProjectExplorer.getInstance());

		
		ModelExplorer.initialize(Workspace.getInstance().getFrame(),Workspace.getInstance().getUndoManager());
		getDockingManager().addFrame(ModelExplorer.getInstance());

		ProcedureExplorer.initialize(Workspace.getInstance().getMainFrame());
		getDockingManager().addFrame(ProcedureExplorer.getInstance());
		Workspace.getInstance().addListener(ProcedureExplorer.getInstance());

		// DatabaseBrowser and WritableLibraryExplorer report to this frame through the database
		// listener methods at the end of this class.
		getDockingManager().addFrame(DatabaseBrowser.getInstance());
		DatabaseBrowser.getInstance().addListener(this);
		
		getDockingManager().addFrame(WritableLibraryExplorer.getInstance());
		WritableLibraryExplorer.getInstance().addListener(this);
		Workspace.getInstance().addListener(WritableLibraryExplorer.getInstance());
	
		getDockingManager().setShowGripper(true);
		
		StructureSketcherFrame.initialize(Workspace.getInstance().getUndoManager());
		getDockingManager().addFrame(StructureSketcherFrame.getInstance());

		// Runs after every panel has been added to the docking manager, so the loaded layout data
		// can position all of them.
		restorePlacement();
		
		//if there was a most recently used project - show the Project Explorer
		String mostRecent = ProjectMRUList.getMostRecent();
		// A non-null most recent project forces the project explorer visible, even if the layout
		// restored just above had hidden it.
		if(mostRecent != null) {
			ProjectExplorer.getInstance().showFrame(true);
		}
		
		//set frame icon image
		setIconImage(IconFactory.getImage(IconFactory.FRAME_ICON));
		
		//set transfer handler for opening files by drag&drop operations
		setTransferHandler(new WorkspaceTransferHandler());

		WELVITIXPreferences.setShowToolbar(true);
		
		// Both dispatchers see every key event of the application before normal delivery. The
		// focus manager calls them in the order they were added, so the frame-wide shortcuts are
		// checked before the 3D editing keys, and a dispatcher returning true stops further
		// handling of that event.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(new WorkspaceFrameKeyEventDispatcher());
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(new Workspace3DKeyEventDispatcher());
		
		//accelerator for toggling the explorers
		getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0, true),
                ToggleExplorersAction.ACTION_NAME);
		// The F9 stroke is created with onKeyRelease true, so it fires when the key is released.
		// It goes into the root pane input map for focused descendants, so it works whichever
		// docked or child component has focus.
		getRootPane().getActionMap().put(ToggleExplorersAction.ACTION_NAME, new ToggleExplorersAction());
		
		// From here on standard error goes to the exception monitor, which is tied to the status
		// bar. If that stream cannot be set up, the error is logged and startup still returns
		// true.
		ExceptionMonitor excMon = new ExceptionMonitor(this, getStatusBar());
		try {
			System.setErr(excMon.getStdErrPrintStream());
		} catch (IOException ioe) {
			m_log.error("Cannot setup logging", ioe);
		}

		
		return true;
		
	}

	
	/**
	 * Persists the docking layout, the active child window state and the project window placement,
	 * then the status bar visibility.
	 */
	public void saveLayout() {
		
		savePlacement();
		
		WorkspacePreferences.saveStatusbar();
		
	}
	
	
	
	/**
	 * Layouts are stored under the package name as profile key. When no layout has been saved yet,
	 * as on a first start, the default layout file is loaded; otherwise the last saved layout data
	 * is applied.
	 */
	private void restorePlacement() {

		//if there are no layouts on the manager - especially important at startup
		//lets load the default design
		//otherwise load current layout
		getDockingManager().setProfileKey(WorkspacePreferences.getPackageName());
		if(getDockingManager().getAvailableLayouts().size() == 0)
			getDockingManager().loadLayoutDataFromFile(WELVITIXPreferences.getDefaultLayoutPath());
		else
			getDockingManager().loadLayoutData();


		
		//load statusbar visibility state
		WorkspacePreferences.restoreStatusbar();
		
	}
	
	/**
	 * Writes the layout under the same profile key that restorePlacement reads, so the two must
	 * stay in sync.
	 */
	private void savePlacement() {

		getDockingManager().setProfileKey(WorkspacePreferences.getPackageName());
		getDockingManager().saveLayoutData();
		
		
		//save active window maximization
		MDIChildWindow activeWindow = getActiveChildWindow();
		// With no active child window, the stored maximization flag is left as it was.
		if(activeWindow != null)
			WorkspacePreferences.getInstance().putBoolean("ChildWindow/State", activeWindow.isMaximum());

		Project project = ProjectExplorer.getInstance().getActiveProject();
		if(project != null)
			saveWindowPlacement(project);
		
	}
	
	

	/**
	 * Reads the whole stored map of project files to window placements, replaces the entry for
	 * this project and writes the map back, so the entries of other projects survive. The list
	 * holds at most one placement: the loop skips windows that are neither Workspace3DChildWindow
	 * nor Conformation3DChildWindow and stops after the first one that is. With no 3D window open,
	 * an empty list replaces the project's earlier entry.
	 */
	public void saveWindowPlacement(Project project) {

		HashMap<File, ArrayList<WindowPlacement>> storage = WindowPlacement.restoreWindowPlacement();
		
		//only the first graphical window is stored
		MDIChildWindow[] windows= getAllChildWindows();
		ArrayList<WindowPlacement> placement = new ArrayList<WindowPlacement>();
		for(int i=0; i<windows.length; i++) {
			if(windows[i] instanceof Workspace3DChildWindow)
				placement.add(new WindowPlacement(windows[i]));
			else if(windows[i] instanceof Conformation3DChildWindow)
				placement.add(new WindowPlacement(windows[i]));
			else 
				continue;
			// Reached only after a placement was added; non-3D windows jump back to the loop
			// through continue.
			break;
		}

		storage.put(project.getFile(), placement);
		
		WindowPlacement.storeWindowPlacement(storage);
		
		
	}

	@Override
	protected void createMainMenubar() {
		
		
		super.createMainMenubar();


	}

	/**
	 * A toolbar is added only for the JP edition and only once: if a main toolbar already exists,
	 * nothing happens. A null result from create leaves the frame without a toolbar.
	 */
	protected void createMainToolbar() {
		
		
		if (WELVITIXPreferences.getEdition() == Edition.JP
				&& getMainToolBar() == null) {
			WorkspaceStandardToolbar toolBar = WorkspaceStandardToolbar.create(this);
			if (toolBar != null) {
				addToolbar(toolBar);
			}
		}
	}

	/**
	 * Replaces the base status bar with a WorkspaceStatusBar, which the cast in getStatusBar
	 * depends on.
	 */
	protected void createStatusbar() {

		m_statusBar = new WorkspaceStatusBar();
		if (m_statusBar != null) {
			getContentPane().add(m_statusBar, BorderLayout.SOUTH);

		}
	}

	
	@Override
	public WorkspaceStatusBar getStatusBar() {
		
		// The cast holds only while createStatusbar is what installed the bar.
		return (WorkspaceStatusBar) super.getStatusBar();
		
	}
	
	/**
	 * Runs when the last document closes. The status bar is cleared, the menu bar is emptied and
	 * rebuilt with the File, Edit, Procedure, Options and help menus, the title loses any document
	 * name, and the model explorer and sketcher are detached from their sample. Without a main
	 * menu bar, only the status bar is cleared.
	 */
	protected void updateforZeroDocuments() {
		
		getStatusBar().clear();
		Menubar menuBar = (Menubar) (Object) getMainMenuBar();
		if (menuBar != null) {
			JMenu tmpMenu;
			menuBar.removeAll();
			
			// File Menu
			tmpMenu = new WSFileMenu(this, "MENU_FILE", null);
			menuBar.add(tmpMenu);
			// Edit Menu
			tmpMenu = new WSEditMenu(this, "MENU_EDIT", null);
			menuBar.add(tmpMenu);
			// Procedure Menu
			tmpMenu = new WSExperimentsMenu("MENU_PROCEDURE");
			menuBar.add(tmpMenu);
			// Options Menu
			tmpMenu = new WSOptionsMenu("MENU_OPTIONS");
			menuBar.add(tmpMenu);
			
			// CACheHelp Menu
			tmpMenu = new CACheHelpMenu();
			menuBar.add(tmpMenu);
			// The title is the CACHE_TITLE resource, with the DEMO_MODE resource appended after a
			// space when the license is in demo mode.
			String title = ResourceManager.getResource("CACHE_TITLE");
        	if(WELVITIXLicense.isDemoMode())
        		title += " " + ResourceManager.getResource("DEMO_MODE");
        	
			setTitle(title);
			menuBar.validate();

			//adjust attached children windows
			ModelExplorer.getInstance().setChemicalSample(null);
			StructureSketcherFrame.getInstance().setChemicalSample(null, null);
			
			repaint();
		}
		
	}
	
	/**
	 * Builds the same base title as updateforZeroDocuments and appends the active child's title
	 * after " - " when it is not empty. For a child titled "a.csf" the result is the base title
	 * followed by " - a.csf". A null child leaves just the base title.
	 */
	protected void updateForOneorMoreDocuments(MDIChildWindow activeChildWindow) {
        
        String title = ResourceManager.getResource("CACHE_TITLE");
        if(WELVITIXLicense.isDemoMode())
    		title += " " + ResourceManager.getResource("DEMO_MODE");
        if(activeChildWindow != null){
            String childTitle = activeChildWindow.getTitle();
            if (childTitle.length() > 0) {
                title += " - " + childTitle;
            }
        }
        setTitle(title);
        
	}

	/**
	 * The status bar tool text is cleared before the base class switches windows, and the
	 * sketcher's focus is disabled after the switch.
	 */
	@Override
	protected void onActivateChildWindow(MDIChildWindow childWindow, MDIChildWindow deActivated) {
		
		getStatusBar().setTool("");
		
		super.onActivateChildWindow(childWindow, deActivated);
		
		
		StructureSketcherFrame.getInstance().disableFocus();
		
	}
	
	
	/**
	 * Returns a JideMenu set up with the given component name, label and mnemonic, typed as a
	 * plain JMenu.
	 */
	protected final JMenu createJMenu(String name, String text, char mnemonic) {

		JideMenu menu = new JideMenu();
		menu.setName(name);
		menu.setText(text);
		menu.setMnemonic(mnemonic);

		return menu;
	}
	
	

	@Override
	public void addChildWindow(MDIChildWindow childWindow, boolean isVisible) {
		
		// After the base class adds the window, the shared ChildWindow/State preference decides
		// whether it opens maximized, so a new window follows whatever maximization was stored
		// last. A vetoed maximization is printed and the window keeps its size.
		super.addChildWindow(childWindow, isVisible);

		//maximize/restore child window
		boolean maximize = WorkspacePreferences.getInstance().getBoolean("ChildWindow/State", false);
		
		if(maximize) {
			try {
				childWindow.setMaximum(maximize);
			} catch (PropertyVetoException e) {
				e.printStackTrace();
			}
		}
		
		
	}

	@Override
	protected void onChildWindowMaximized(MDIChildWindow childWindow) {
		
		// This callback and the restore, iconify and deiconify callbacks below all store the
		// window's current maximization in the same key that addChildWindow reads.
		super.onChildWindowMaximized(childWindow);
		
		WorkspacePreferences.getInstance().putBoolean("ChildWindow/State", childWindow.isMaximum());
		
	}

	@Override
	protected void onChildWindowRestored(MDIChildWindow childWindow) {
		
		super.onChildWindowRestored(childWindow);
		
		WorkspacePreferences.getInstance().putBoolean("ChildWindow/State", childWindow.isMaximum());
		
	}
	
	protected void onChildWindowIconified(MDIChildWindow childWindow) {
		
		// This writes the maximized flag into the shared key.
		WorkspacePreferences.getInstance().putBoolean("ChildWindow/State", childWindow.isMaximum());
		
	}

	protected void onChildWindowDeconified(MDIChildWindow childWindow) {
		
		WorkspacePreferences.getInstance().putBoolean("ChildWindow/State", childWindow.isMaximum());
		
	}
	
	
	/**
	 * Returns null unless the active window is a ChemicalSampleChildWindow. The cast requires such
	 * a window to hold a ChemicalSampleDocument.
	 */
	public ChemicalSampleDocument getActiveChemicalSampleDocument(){
        MDIChildWindow activeWindow = getActiveChildWindow();
        if(activeWindow != null &&  activeWindow instanceof  ChemicalSampleChildWindow) {
			return (ChemicalSampleDocument) activeWindow.getDocument();
        }
        return null;
	}

	/**
	 * Collects every AnalysisXYResultWindow whose document's result reports isMatching against the
	 * given document's result. Windows without a document are skipped. The argument must not be
	 * null, because its result is read for each candidate. Returns an empty list when nothing
	 * matches.
	 */
	public List<AnalysisXYResultWindow>  getMatchingWindow(AnalysisXYResultDocument document){
		List<AnalysisXYResultWindow> windows = new ArrayList<AnalysisXYResultWindow>();
		for(MDIChildWindow window: getAllChildWindows()) {
			if(window instanceof AnalysisXYResultWindow) {
				AnalysisXYResultWindow analWindow =(AnalysisXYResultWindow)window;
				AnalysisXYResultDocument analDoc = analWindow.getDocument();
				if(analDoc!=null) {
					if(analDoc.getResult().isMatching(document.getResult()))
						windows.add(analWindow);
				}
			}
		}
		return windows;
	}

	@Override
	protected void onCloseChildWindow(MDIChildWindow childWindow) {
		
		// if we are closing a 3D child window
		// then its sample has to be removed from the sequence window
		if(childWindow instanceof Workspace3DChildWindow) {
			
			SequenceWindow sv = SequenceWindow.getInstance();
			if(sv != null) {
				
				sv.removeSample(
					((Workspace3DChildWindow)childWindow)
					.getDocument()
					.getChemSampSharedContainer()
				);
			}
		}
		
		super.onCloseChildWindow(childWindow);
		
	}

	/**
	 * Checks run in a fixed order: IR spectra window, UV spectra window, any window whose view is
	 * a Workspace3DView, then a Conformation3DChildWindow, which supplies its view through
	 * getConformation3DView. The first match wins; anything else, including no active window,
	 * gives null.
	 */
	public ChemicalSampleView getActiveChemicalSampleView(){
        MDIChildWindow activeWindow = getActiveChildWindow();
         if(activeWindow != null && activeWindow instanceof SpectraViewIRWindow) {
        	SpectraViewIRWindow window =(SpectraViewIRWindow)activeWindow;
        	return (SpectraViewIR)window.getView();
        }
        if(activeWindow != null && activeWindow instanceof SpectraViewUVWindow) {
        	SpectraViewUVWindow uvWindow =(SpectraViewUVWindow)activeWindow;
        	return (SpectraViewUV)uvWindow.getView();
        }
         
		if(activeWindow!=null && activeWindow.getView() instanceof Workspace3DView)
			return (Workspace3DView)activeWindow.getView();
		
		if(activeWindow instanceof Conformation3DChildWindow)
			return ((Conformation3DChildWindow)activeWindow).getConformation3DView();
		
		
        return null;
	}

	
	/**
	 * Compares shared containers by identity across all managed windows. It returns true as soon
	 * as any window's ChemicalSampleDocument holds the very same container object, which includes
	 * the window of the given document itself if that window is open. A null document or a missing
	 * window manager yields false.
	 */
	public boolean hasChemicalSampleSharedContainer(ChemicalSampleDocument document) {

		boolean hasContainer = false;
		
		if(document != null && m_WindowManager != null) {
						
			MDIChildWindow[] windows = m_WindowManager.getAllWindows();
			ChemSampSharedContainer chemSampSharedContainer = document.getChemSampSharedContainer();
			int n = windows.length;
			
			for(int i=0; i<n; i++) {
				MDIChildWindow workspaceWindow = windows[i];
				
				Document doc = workspaceWindow.getDocument();
				if(doc instanceof ChemicalSampleDocument) {
					ChemicalSampleDocument workspaceWindowDoc = (ChemicalSampleDocument)doc;
				
					if(workspaceWindowDoc.getChemSampSharedContainer() == chemSampSharedContainer) {
						return true;
					}
				}
				
				
				
			}
			
			
		}
		
		return hasContainer;
	}
	
	/**
	 * Same as the path overload, with no path filter.
	 */
	public ChemicalSampleChildWindow[] getAllChemicalSampleWindows() {
		
		return getAllChemicalSampleWindows(null);
		
	}
	
	/**
	 * returns all chemical sample windows. If path is not null then
	 * only those windows which have this path.
	 * @param path
	 * @return
	 */
	public ChemicalSampleChildWindow[] getAllChemicalSampleWindows(String path){
		
		
		MDIWindowManager windowManager = (MDIWindowManager) (Object) getWindowManager();
		MDIChildWindow[] windows= windowManager.getAllWindows();
		
		ChemicalSampleChildWindow chemicalSampleWindow=null;
		ArrayList<ChemicalSampleChildWindow> tally = new ArrayList<ChemicalSampleChildWindow>();
		for (int i = 0, count = windows.length; i < count; i++) {
			MDIChildWindow frame = windows[i];
			if (frame instanceof ChemicalSampleChildWindow) {
				chemicalSampleWindow = (ChemicalSampleChildWindow) frame;
				// A window already in the list is skipped, so each window appears once even if the
				// manager lists it twice.
				if (tally.contains(chemicalSampleWindow)) {
					continue;
				} else {
					if(path == null) {
						tally.add(chemicalSampleWindow);
					} else {
						// The path test is an exact, case-sensitive string match against the
						// document's file path.
						if(path.equals(chemicalSampleWindow.getDocument().getFilePath().getPath())) {
							tally.add(chemicalSampleWindow);
						}
					}
				}
			}
		}
		ChemicalSampleChildWindow[] result = new ChemicalSampleChildWindow[tally.size()];
		for (int i = 0; i < tally.size(); i++) {
			result[i] = tally.get(i);
		}
		
		return result;
		
		
	}
	
	/**
	 * returns the first Workspace3DChildWindow showing the
	 * given path, or null if there is none
	 * @param path
	 * @return
	 */
	public Workspace3DChildWindow getWorkspace3DChildWindow(String path) {


		
		for(ChemicalSampleChildWindow childWindow: getAllChemicalSampleWindows(path))
			if(childWindow instanceof Workspace3DChildWindow)
				return (Workspace3DChildWindow)childWindow;
		
		return null;
		
		
	}

	
	
	/**
	 * This dispatcher intercepts events dispatched by KeyEvent framework and 
	 * analyzes them.
	 */
	private class WorkspaceFrameKeyEventDispatcher implements KeyEventDispatcher {

		@Override
		public boolean dispatchKeyEvent(KeyEvent e) {
			// Each shortcut here first requires this frame to have focus; events for other windows
			// pass through untouched by returning false.
			if(!isFocused()) {
				return false;
			}
			
			//switch between child windows using ctrl-TAB
			if(e.getKeyCode() == KeyEvent.VK_TAB && e.isControlDown() 
					&&(e.getID() == KeyEvent.KEY_PRESSED)) {
				
				// Ctrl+Tab selects the next internal frame in the window manager's order. A vetoed
				// selection is ignored, and the event is consumed either way.
				JInternalFrame frame = m_WindowManager.getNextWindow();
				try {
					if(frame!=null)
						frame.setSelected(true);
				} catch (PropertyVetoException e1) {

				}
			
				return true;
				
			}
			
			//"create script" for procedure manager
			if(e.getKeyCode() == KeyEvent.VK_S && e.isControlDown() && e.isShiftDown()
					&&(e.getID() == KeyEvent.KEY_PRESSED)) {
				
				// Ctrl+Shift+S and Ctrl+Shift+R each build their script action on the spot and run
				// it with a synthetic ActionEvent. That event copies the key event's source, id,
				// time and modifiers and carries the command "create" or "run".
				CreateScriptAction action = new CreateScriptAction("Create Script", null, null, "Create Script");
				ActionEvent event = new ActionEvent(e.getSource(), e.getID(), "create", e.getWhen(), e.getModifiersEx());
				action.actionPerformed(event);
			
				return true;
				
			}

			//"run script" for procedure manager
			if(e.getKeyCode() == KeyEvent.VK_R && e.isControlDown() && e.isShiftDown()
					&&(e.getID() == KeyEvent.KEY_PRESSED)) {
				
				RunScriptAction action = new RunScriptAction("Run Script", null, null, "Run Script");
				ActionEvent event = new ActionEvent(e.getSource(), e.getID(), "run", e.getWhen(), e.getModifiersEx());
				action.actionPerformed(event);
			
				return true;
				
			}

			//"cluster" for project
			if(e.getKeyCode() == KeyEvent.VK_A && e.isControlDown() && e.isShiftDown()
					&&(e.getID() == KeyEvent.KEY_PRESSED)) {
				
	        	// With a conformation analysis window active, Ctrl+Shift+A opens the conformer
	        	// search for its map document and consumes the key. Otherwise it clusters the
	        	// samples selected in the project explorer and needs at least ten selected tree
	        	// paths; with nine selected, only the message appears. This second branch does not
	        	// return true, so the event continues to the next dispatcher and normal delivery.
	        	MDIChildWindow childWindow = getActiveChildWindow();
	        	if(childWindow instanceof ConformationAnalysisWindow) {

					ConformerSearchDialog searchDialog = new ConformerSearchDialog(WorkspaceMainFrame.this,(MapDocument)childWindow.getDocument());
					searchDialog.setVisible(true);
					
					return true;
	        		
	        	}
	        	
				TreePath[] selectedPaths = ProjectExplorer.getInstance().getTreeControl().getSelectionPaths();
				if(selectedPaths == null || selectedPaths.length < 10) {
					
					JOptionPane.showMessageDialog(WorkspaceMainFrame.this, "Select at least 10 samples with calculated energy.", "Clustering", JOptionPane.INFORMATION_MESSAGE);
					
				} else {
					
					ConformerSearchDialog searchDialog = new ConformerSearchDialog(WorkspaceMainFrame.this,selectedPaths);
					searchDialog.setVisible(true);
					
				}
			
				
			}

			return false;
		}
		
	}
	
	
	/**
	 * Direct editing and view shortcuts for the active 3D window. It ignores an event when the
	 * frame is not focused, when a text field owns focus, or when the active child is neither a
	 * Conformation3DChildWindow nor a Workspace3DChildWindow. Returning true consumes the key.
	 */
	private class Workspace3DKeyEventDispatcher implements KeyEventDispatcher {
		
		@Override
		public boolean dispatchKeyEvent(KeyEvent e) {

			//if main frame is not active
			if(!isFocused()) {
				return false;
			}
			
			// editing should be handled when main frame is focused and not when
			// text field is focused (in Tree)
			Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
			if(owner != null && owner instanceof JTextField) {
				return false;
			};
			
			MDIChildWindow childWindow = getActiveChildWindow();
			if (childWindow == null 
					|| (!(childWindow instanceof Conformation3DChildWindow) &&
						!(childWindow instanceof Workspace3DChildWindow)
					))
			{
				return false;
			}
			
			//editing accelerators

			if(    e.getID() == KeyEvent.KEY_PRESSED 
				&& (e.getKeyCode() == KeyEvent.VK_RIGHT
					|| e.getKeyCode() == KeyEvent.VK_LEFT
					|| e.getKeyCode() == KeyEvent.VK_UP
					|| e.getKeyCode() == KeyEvent.VK_DOWN)) {
				
				// For arrow presses, a conformation window handles the key itself through move. A
				// Workspace3DChildWindow edits the selected bond instead: up and down change its
				// dihedral, left and right its length. Every arrow press on such a window is
				// consumed, even when the edit is refused.
				if (childWindow instanceof Conformation3DChildWindow) {
					
					((Conformation3DChildWindow)childWindow).move(e);
					
					return true;
					
				} else if (childWindow instanceof Workspace3DChildWindow) {
					
					// Age of the event in milliseconds at the moment it is dispatched. Both bond
					// edits below consume events older than 200 ms without acting on them; a press
					// dispatched 250 ms after it happened changes nothing.
					long happendAgo = System.currentTimeMillis() - e.getWhen();
					
					ChemicalSample chemicalSample = 
						((Workspace3DChildWindow) childWindow)
							.getChemicalSample();
					
					if(e.getKeyCode() == KeyEvent.VK_DOWN 
						|| e.getKeyCode() == KeyEvent.VK_UP) {
						
						if(happendAgo > 200)
							return true;

						// The edit needs exactly one bond with the user selection flag. Zero or
						// several selected bonds consume the key and change nothing.
						Bonds bondTable = chemicalSample.getBondsTable();

						// select only one bond
						if (bondTable.countSelected(SelFlag.USELECT) != 1) {
							return true;
						}
						
						// get the four atoms defining the dihedral around the bond
						PartRef[] m_atomPartRefs = bondTable.getDihedralAtoms(
								bondTable.getSelectedPartRefs()[0]);

						// Any count other than four dihedral atoms ends the edit.
						if (m_atomPartRefs.length != 4)
							return true;

						// selected atoms are disregarded now!!!

						if (chemicalSample.pointsInLine(m_atomPartRefs[0],
								m_atomPartRefs[1], m_atomPartRefs[2],
								m_atomPartRefs[3])) {
							
							// Collinear atoms leave the dihedral undefined, so nothing is
							// adjusted.
							return true;
							
						}

						// measureDihedral returns radians or null. Null ends the edit; otherwise
						// the value is converted to degrees for the 10-degree step.
						Double angleRad = chemicalSample
								.measureDihedral(m_atomPartRefs[0],
										m_atomPartRefs[1], m_atomPartRefs[2],
										m_atomPartRefs[3]);

						double angleDeg = Double.NaN;
						
						if (angleRad == null) {

							return true;

						} else {

							angleDeg = Math.toDegrees(angleRad);

						}

						// flag to T_SELECT the objects that will be moved if
						// angle is adjusted
						chemicalSample
								.flagObjectsMovedByThisAtom(
										SelFlag.TSELECT1,
										m_atomPartRefs[0],
										m_atomPartRefs[1]
								);
						
						// Up adds 10 degrees and down subtracts 10. A dihedral measured at 30
						// becomes 40 with up and 20 with down, and the result is passed back in
						// radians.
						double delta = e.getKeyCode() == KeyEvent.VK_UP ? 10
								: -10;	
						
						double newAngleDeg = angleDeg + delta;
						
						// adjustGeom receives the target value, not the change, so each step
						// starts from the freshly measured angle.
						chemicalSample.adjustGeom(DataDictionary.DIHEDRALID,
								m_atomPartRefs,
								Math.toRadians(newAngleDeg)
						);

						// changes to chemical sample should trigger update
						// to 3D view
						chemicalSample.fireAllTablesDataChanged();

						return true;

						
					} else if(e.getKeyCode() == KeyEvent.VK_LEFT 
							|| e.getKeyCode() == KeyEvent.VK_RIGHT) {


						if(happendAgo > 200)
							return true;

						Bonds bondTable = chemicalSample.getBondsTable();

						// select only one bond
						if (bondTable.countSelected(SelFlag.USELECT) != 1) {
							return true;
						}

						// get atoms in connectors order
						Connectors connectors = chemicalSample
								.getConnectorsTable();

						// Unlike the dihedral edit, the two bonded atoms come from the connectors
						// table in connector order. Anything other than exactly two atoms ends the
						// edit.
						PartRef[] m_atomPartRefs = connectors
								.getConnectedObjectsInConnectorOrder(
										bondTable.getSelectedPartRefs()[0],
										DataDictionary.ATOMID);

						if (m_atomPartRefs.length != 2)
							return true;

						// selected atoms are disregarded now!!!

						double distance = chemicalSample.measureDistance(
								m_atomPartRefs[0], m_atomPartRefs[1]);

						// flag to T_SELECT the objects that will be moved if
						// distance is adjusted
						chemicalSample
								.flagObjectsMovedByThisAtom(
										SelFlag.TSELECT1,
										m_atomPartRefs[0],
										m_atomPartRefs[1]
								);
						
						// Left shrinks the bond to 95 percent of its current length and right
						// stretches it to 105 percent. A bond of 1.50 becomes 1.425 or 1.575, and
						// repeated presses compound: two lefts give 1.50 × 0.95 × 0.95 ≈ 1.354.
						double newDistance = e.getKeyCode() == KeyEvent.VK_LEFT ? distance
								* 0.95
								: distance * 1.05;

						chemicalSample.adjustGeom(DataDictionary.ATOMDISTANCEID,
								m_atomPartRefs,
								newDistance);

						// changes to chemical sample should trigger update
						// to 3D view
						chemicalSample.fireAllTablesDataChanged();

						return true;
						

					}
					
					
					
				}
				
				
			}
			
		
			
			// The remaining shortcuts apply only to a Workspace3DChildWindow. A conformation
			// window falls through to false for any key that is not an arrow.
			if(childWindow instanceof Workspace3DChildWindow) {

				Workspace3DChildWindow sampleWindow = (Workspace3DChildWindow)childWindow;
				ChemicalSample chemicalSample = sampleWindow.getChemicalSample();
				
				//wiggle while F12 is held down
				if(e.getKeyCode() == KeyEvent.VK_F12 && e.getID() == KeyEvent.KEY_PRESSED) {
					
					// Key auto-repeat sends many presses while F12 is held. Only the first, when
					// no wiggle task exists, starts a new thread named after the sample; later
					// presses are consumed without effect.
					if(wiggle3D==null){
					
						wiggle3D = new Wiggle3D(sampleWindow);
						Thread t = new Thread(wiggle3D, "Wiggle 3D for "+chemicalSample.getCSFName());
						t.start();
					
					}
					
					return true;
					
				}
				
				if(e.getKeyCode() == KeyEvent.VK_F12 && e.getID() == KeyEvent.KEY_RELEASED) {
					
					// The release stops the running task through setDone and clears the field, so
					// the next press can start a new task.
					if(wiggle3D!=null) {
					
						wiggle3D.setDone();
						wiggle3D = null;
					
					}
					
					return true;
					
				}
				
				//editing accelerator. for atom focus
				if(e.getKeyCode() == KeyEvent.VK_F && e.isControlDown() && e.isShiftDown()
						&&(e.getID() == KeyEvent.KEY_PRESSED)) {
					
					// Ctrl+Shift+F runs the atom focus action with a synthetic ActionEvent whose
					// command is "focus".
					AtomFocusAction action = new AtomFocusAction("Atom Focus", null, null, "Parse clipboard for integers and consider them atom numbers. Select those atoms and focus.");
					ActionEvent event = new ActionEvent(e.getSource(), e.getID(), "focus", e.getWhen(), e.getModifiersEx());
					action.actionPerformed(event);
				
					return true;
					
				}
			
				//rotation with X, Y, Z keys
				if((   Character.toLowerCase(e.getKeyChar()) == 'x' 
					|| Character.toLowerCase(e.getKeyChar()) == 'y' 
					|| Character.toLowerCase(e.getKeyChar()) == 'z'
					) 
				&& (e.getModifiersEx() == 0 || e.isShiftDown())
				&& e.getID() == KeyEvent.KEY_TYPED) {
					
					// x, y and z rotate the camera about the matching view-space axis by an
					// increment of 5, or -5 when Shift is held; any other modifier combination is
					// left alone. Lowercasing lets the shifted capitals X, Y and Z match.
					ViewSettings viewSet = chemicalSample.getViewSettings(sampleWindow.getWindowPartRef());
					
					double increment = e.isShiftDown()?-5:5;
					if(Character.toLowerCase(e.getKeyChar()) == 'x')
						viewSet.rotateCamera(new double[]{1, 0, 0}, ViewSettings.CoordinateSpace.VIEW, increment);
					else if(Character.toLowerCase(e.getKeyChar()) == 'y')
						viewSet.rotateCamera(new double[]{0, 1, 0}, ViewSettings.CoordinateSpace.VIEW, increment);
					else if(Character.toLowerCase(e.getKeyChar()) == 'z')
						viewSet.rotateCamera(new double[]{0, 0, 1}, ViewSettings.CoordinateSpace.VIEW, increment);
					
					// The view is repainted explicitly after the camera change.
					sampleWindow.getView().repaint();
					
					return true;
					
				}

				//toggle rotation 
				if(e.getKeyChar() == ' ' && e.getModifiersEx() == 0 && e.getID() == KeyEvent.KEY_TYPED) {
					
					// A plain space turns the trackball on and toggles the window's animation.
					ViewSettings viewSet = chemicalSample.getViewSettings(sampleWindow.getWindowPartRef());
					viewSet.setTrackBallActive(true);
					sampleWindow.toggleAnimate();

					
					return true;
					
				}

				//increase charge
				if(e.getKeyChar() == '+' && e.getID() == KeyEvent.KEY_TYPED) {
					
					// '+' has no modifier test, so it matches whatever key combination produces
					// it, while '-' below requires no modifiers.
					sampleWindow.getRibbon().increaseCharge();
					
					return true;
					
				}
				
				//decrease charge
				if(e.getKeyChar() == '-' && e.getID() == KeyEvent.KEY_TYPED && e.getModifiersEx() == 0) {
					
					sampleWindow.getRibbon().decreaseCharge();
					
					return true;
					
				}

				//Carbon
				if(e.getKeyChar() == 'c' && e.getID() == KeyEvent.KEY_TYPED 
					&& e.getModifiersEx() == 0) {
					// Without the default keyboard shortcuts, 'c' is not consumed and passes on to
					// normal delivery.
					if(WELVITIXPreferences.isDefaultKeyboardShortcuts()) {
						sampleWindow.getRibbon().selectElement(6);
					
						return true;
					}
					
				}

				//Sulfur with default shortcuts, select tool otherwise
				if(e.getKeyChar() == 's' && e.getModifiersEx() == 0 && e.getID() == KeyEvent.KEY_TYPED) {
					// With the default shortcuts 's' picks the element; otherwise it switches both
					// the tool palette and the window to the select tool. The key is consumed in
					// both cases.
					if(WELVITIXPreferences.isDefaultKeyboardShortcuts())
						sampleWindow.getRibbon().selectElement(16);
					else {
						sampleWindow.getToolPallette().setSelectTool();
						sampleWindow.setSelectTool();
					}
					return true;
					
				}

				//Select tool with default shortcuts
				if(e.getKeyChar() == 'e' && e.getModifiersEx() == 0 && e.getID() == KeyEvent.KEY_TYPED) {
					// 'e' is consumed in both modes but acts only with the default shortcuts.
					if(WELVITIXPreferences.isDefaultKeyboardShortcuts())	{				
						sampleWindow.getToolPallette().setSelectTool();
						sampleWindow.setSelectTool();
					}

					return true;
					
				}

				//Rotate tool
				if(e.getKeyChar() == 'r' && e.getModifiersEx() == 0 && e.getID() == KeyEvent.KEY_TYPED) {
					sampleWindow.getToolPallette().setRotateTool();
					sampleWindow.setRotateTool();

					return true;
					
				}

				//Sketch tool
				if(e.getKeyChar() == 'd' && e.getModifiersEx() == 0 && e.getID() == KeyEvent.KEY_TYPED) {
					sampleWindow.getToolPallette().setPencilTool();
					sampleWindow.setPencilTool();

					return true;
					
				}
				
				//Oxygen
				if(e.getKeyChar() == 'o' && e.getModifiersEx() == 0 && e.getID() == KeyEvent.KEY_TYPED) {
					// This key and the element keys after it pass their number to the ribbon
					// whatever the shortcut preference is, unlike 'c' and 's'.
					sampleWindow.getRibbon().selectElement(8);

					return true;
					
				}
				
                // Hydrogen
                if(e.getKeyChar() == 'h' && e.getModifiersEx() == 0 && e.getID() == KeyEvent.KEY_TYPED) {
                    sampleWindow.getRibbon().selectElement(1);

                    return true;
                    
                }

                // Nitrogen
                if(e.getKeyChar() == 'n' && e.getModifiersEx() == 0 && e.getID() == KeyEvent.KEY_TYPED) {
                    sampleWindow.getRibbon().selectElement(7);

                    return true;
                    
                }

                // Phosphorus
                if(e.getKeyChar() == 'p' && e.getModifiersEx() == 0 && e.getID() == KeyEvent.KEY_TYPED) {
                    sampleWindow.getRibbon().selectElement(15);

                    return true;
                    
                }

                // Fluorine
                if(e.getKeyChar() == 'f' && e.getModifiersEx() == 0 && e.getID() == KeyEvent.KEY_TYPED) {
                    sampleWindow.getRibbon().selectElement(9);

                    return true;
                    
                }

                // Chlorine
                if(e.getKeyChar() == 'l' && e.getModifiersEx() == 0 && e.getID() == KeyEvent.KEY_TYPED) {
                    sampleWindow.getRibbon().selectElement(17);

                    return true;
                    
                }

                // Bromine
                if(e.getKeyChar() == 'b' && e.getModifiersEx() == 0 && e.getID() == KeyEvent.KEY_TYPED) {
                    sampleWindow.getRibbon().selectElement(35);

                    return true;
                    
                }

                // Iodine
                if(e.getKeyChar() == 'i' && e.getModifiersEx() == 0 && e.getID() == KeyEvent.KEY_TYPED) {
                    sampleWindow.getRibbon().selectElement(53);

                    return true;
                    
                }

				//delete
				if((e.getKeyChar() == '\u007F' || e.getKeyChar() == '\b') && e.getID() == KeyEvent.KEY_TYPED) {
					// Typed DEL or backspace characters delete through the window; no modifier
					// test applies here.
					sampleWindow.callDelete();

					return true;
					
				}
                                
					
					
			}
			
			
			// Keys not matched above pass on.
			return false;
		}
		
	}
	
	/**
	 * Hides all six docked panels on one call and restores them on the next, alternating by the on
	 * flag. Visibility is recorded each time the panels are hidden, and only panels that were
	 * visible then are shown again. A panel opened by hand in between stays open.
	 */
	private class ToggleExplorersAction extends AbstractAction {
		private static final long	serialVersionUID	= 1L;

		public static final String ACTION_NAME = "TOGGLE_EXPLORERS";
		/**
		 * True while the panels are shown, so the next call hides them.
		 */
		private boolean on = true;
		private boolean projectExplorerOn;
		private boolean modelExplorerOn;
		private boolean procedureExplorerOn;
		private boolean databaseBrowserOn;
		private boolean structureSketcherOn;
		private boolean libraryExplorerOn;
		
		
		@Override
		public void actionPerformed(ActionEvent e) {
			if(on) {
				projectExplorerOn = ProjectExplorer.getInstance().isVisible();
				if(projectExplorerOn)
					ProjectExplorer.getInstance().showFrame(false);

				modelExplorerOn = ModelExplorer.getInstance().isVisible();
				if(modelExplorerOn)
					ModelExplorer.getInstance().showFrame(false);
					
				libraryExplorerOn = WritableLibraryExplorer.getInstance().isVisible();
				if(libraryExplorerOn)
					WritableLibraryExplorer.getInstance().showFrame(false);

				procedureExplorerOn = ProcedureExplorer.getInstance().isVisible();
				if(procedureExplorerOn)
					ProcedureExplorer.getInstance().showFrame(false);

				databaseBrowserOn = DatabaseBrowser.getInstance().isVisible();
				if(databaseBrowserOn)
					DatabaseBrowser.getInstance().showFrame(false);

				structureSketcherOn = StructureSketcherFrame.getInstance().isVisible();
				if(structureSketcherOn)
					StructureSketcherFrame.getInstance().showFrame(false);
				
				on=false;
			} else {
				if(projectExplorerOn)
					ProjectExplorer.getInstance().showFrame(true);

				if(modelExplorerOn)
					ModelExplorer.getInstance().showFrame(true);
					
				if(libraryExplorerOn)
					WritableLibraryExplorer.getInstance().showFrame(true);

				if(procedureExplorerOn)
					ProcedureExplorer.getInstance().showFrame(true);

				if(databaseBrowserOn)
					DatabaseBrowser.getInstance().showFrame(true);

				if(structureSketcherOn)
					StructureSketcherFrame.getInstance().showFrame(true);

				on=true;
			}
		}
		
	}
	
	
	
	public void projectOpen(ProjectExplorerEvent event) {
		
		// Opens the node's project in the workspace; a null node is ignored.
		DefaultProjectTreeNode node = event.getNode();
		if(node != null) {
			Project project = node.getProject();
			Workspace.getInstance().openProject(project);
		}
		
	}
	
	public void projectClose(ProjectExplorerEvent event) {
		
		// Saves the window placement first when the event asks for it, then closes every open
		// window whose title contains the path of any project item. The match is a substring test
		// on titles. The window list is taken once at the start, and windows already closed are
		// skipped through isClosed.
		DefaultProjectTreeNode node = event.getNode();
		MDIChildWindow[] windows= getAllChildWindows();
		if(node != null) {
			Util.setWaitCursor(this, true);
			Project project = node.getProject();
			
			if(event.isSavePlacement())
				saveWindowPlacement(project);


			
			
			SortedSet<ProjectObject> items = project.getAllItems();
			
			for(ProjectObject item: items) {
				for(int j=0; j<windows.length; j++){
					if(!windows[j].isClosed() && windows[j].getTitle().contains(item.getPath())){
						closeWindow(windows[j]);
					}
				}
			}
			
			
			
			Util.setWaitCursor(this, false);
		}
		
	}

	
	
	/**
	 * Called when item from the project explorer is once clicked.
	 * 
	 */
	public void itemOnceClicked(ProjectExplorerEvent event) {
		
		// Only brings forward a window for the file that is already open, through the window
		// manager; nothing is opened here.
		final File file = event.getFile();

		//if an editor, that corresponds to the file is already
		//opened then just activate it
		MDIWindowManager wm =((MDIWindowManager) (Object) getWindowManager());
		wm.makeWindowVisible(file.getPath(), true);
		
	}
	
	
	
	/**
	 * Called when item from the project explorer is doubled clicked.
	 * 
	 */
	public void itemDoubleClicked(ProjectExplorerEvent event) {
		
		// Chooses one way to open the file, checked in order. It uses an external editor when one
		// is configured and the file should open as text. DPD files go to the DeePMD training
		// dialog when that feature is licensed, or to a notice when it is not. The workspace
		// itself opens interesting I/O files and formats InstalledFormats can read, honouring the
		// archived flag of the project item. Anything else goes to the desktop's default
		// application. Any exception resets the wait cursor and is shown in an error dialog titled
		// "Open file error".
		final File file = event.getFile();
		if(file != null) {
			
			Util.setWaitCursor(this, true);
			try {
				
				boolean spreadsheetInStudentEdition = false;
				
				if(WELVITIXPreferences.getExternalEditorPath() != null
						&& InterestingIOFiles.shouldOpenAsText(WELVITIXPreferences.getEdition(), file)){
				
					String[] command = {
						WELVITIXPreferences.getExternalEditorPath(),
						file.getPath()
					};
					// exec with an argument array passes the path as one argument, so spaces in it
					// need no quoting.
					Runtime.getRuntime().exec(command);

				} else if (CACheFileType.DPD.matches(file.getName())) {
						
					if (WELVITIXLicense.isFeatureLicensed(License.Feature.DEEPMD_IF)) {
						
						// The training dialog receives the DeePMD plugin folder as its script
						// location, the loaded workbook and the node's project.
						File scriptLocation = 
								PluginManager
									.getInstance()
									.getPluginFolder(KnownEngines.DEEPMD);
						
						DeePMDTrainingWorkbook deePMDData = 
								DeePMDTrainingWorkbook.load(file);
						
						DeePMDTrainingDialog deePMDDialog =
								new DeePMDTrainingDialog(
										this,
										event.getNode().getProject(),
										deePMDData,
										scriptLocation
									);
						
						deePMDDialog.setVisible(true);
						
						
					} else {
						
						JOptionPane.showMessageDialog(
								this, 
								ResourceManager.getResource("DEEPMD_DLG_LICENSE_MISSING"), 
								"Open file error", 
								JOptionPane.INFORMATION_MESSAGE
							);
					}
					
				
				} else if(InterestingIOFiles.isInterestingIOFile(
					WELVITIXPreferences.getEdition(),
					file.getName()) 
					|| InstalledFormats.canRead(file.getPath()) ) {
					
					
					Workspace.getInstance().openFile(
						file.getPath(),
						event.getNode().getProjectItem().isArchived()
					);
					
					
				} else if (!spreadsheetInStudentEdition){					
					DesktopUtility.getInstance().openFile(file);	
				}
			} catch (Exception e) {
				Util.setWaitCursor(this, false);
				
				new AWTExceptionHandler().handle(this, e, "Open file error", "Open file error");
			}
			Util.setWaitCursor(this, false);
					
		}
		
	}
	
	/**
	 * Called when new item is created.
	 * 
	 */
	public void newItemCreated(ProjectExplorerEvent event) {
		
		final File file = event.getFile();
		DefaultProjectTreeNode node = event.getNode();
		// The file is opened only when the event asks for display. Its project item is marked open
		// only after openFile succeeds; a failure is printed and the item is not marked.
		if(file != null && event.isDisplay()) {
			try {
				Workspace.getInstance().openFile(file.getPath());
				node.getProjectItem().setOpen(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
	}
	

	
	/**
	 * Updates every open window that shows the old file. Sample windows match on the sample path
	 * and text windows on the document path, both ignoring case, while project spreadsheet windows
	 * need an exact match. Only the spreadsheet case also resets the title and file path and fires
	 * a document renamed event carrying the new absolute path, the spreadsheet type and the old
	 * file. updateFrame runs after each renamed window.
	 */
	public void itemRenamed(File oldFile, File newFile) {

		m_log.debug(oldFile + " " + newFile);
		// List all active child windows
		MDIChildWindow[] windows= getAllChildWindows();
		
		for(int i=0; i<windows.length; i++) {
			
			MDIChildWindow  frame = windows[i];
			if(frame instanceof ChemicalSampleChildWindow) {
			if(((ChemicalSampleChildWindow)frame).getChemicalSample().getPath().compareToIgnoreCase(oldFile.getPath()) == 0) {
				
					// Sample windows get both the document name and the sample's own path set to
					// the new file.
					windows[i].getDocument().setName(newFile.getPath());
					((ChemicalSampleChildWindow)frame).getChemicalSample().setPath(newFile.getPath());
					updateFrame();
						
				}
			} else if(frame instanceof TextWindow) {
			
				if(((TextWindow)frame).getDocument().getFilePath().getPath().compareToIgnoreCase(oldFile.getPath()) == 0) {
					
					windows[i].getDocument().setName(newFile.getPath());
					updateFrame();
						
				}
	
			} else if(frame instanceof ProjectWindow) {
				ProjectWindow window = (ProjectWindow)frame;
			
				if(window.getProjectPath().equals(oldFile.getPath())) {
					
					
					window.setTitleAndPath(newFile.getPath(), newFile.getPath());
					
					
					ProjectLeaderDocument document = (ProjectLeaderDocument)frame.getDocument();
					document.setName(newFile.getPath());
					document.setFilePath(newFile);
					
					ApplicationEvent docTypeChangedEvent = 
						new ApplicationEvent(
							newFile.getAbsolutePath(),
							DocumentType.SPREADSHEET,
							oldFile
					);
					
					Workspace.getInstance().fireDocumentRenamedEvent(docTypeChangedEvent);
					
					updateFrame();
					
				}
				

			}
	
			
		}

	}
	
	
	/**
	 * Clears the modified flag of every window whose title contains the file's path, before the
	 * workspace closes the document, so that close finds nothing unsaved. Only sample windows and
	 * project spreadsheet windows have a flag to clear. A file with no open document is left
	 * alone.
	 */
	public void itemDeleting(ProjectExplorerEvent event) {
		
		MDIChildWindow[] windows= getAllChildWindows();
		for(int i=0; i<windows.length; i++) {
			if(windows[i].getTitle().contains(event.getFile().getPath())) {
				MDIChildWindow  frame = windows[i];
				if(frame instanceof ChemicalSampleChildWindow) {
					((ChemicalSampleChildWindow)frame).getChemicalSample().setIsModified(false);
				} else if(frame instanceof ProjectWindow) {
					((ProjectWindow)frame).setModified(false);
				}

			}
		}
		
		//close corresponding cache file object (e.g. ChemicalSample)
		Document document = 
			Workspace
				.getInstance()
				.getDocument(event.getFile().getPath());

		if(document!=null) {

			Workspace.getInstance().closeDocument(document);
		
		}
		
		
	}
	
	
	public void itemRestored(ProjectExplorerEvent event) {
		
		// Project nodes are ignored. For a plain item, each window whose title contains the
		// restored path is closed and the file is reopened from disk. A missing file is printed
		// and that window stays closed.
		if(!event.getNode().getProjectItem().isProject()) {

			File restoredFile = event.getFile();

			MDIChildWindow[] windows= getAllChildWindows();
			for(int i=0; i<windows.length; i++) {
				if(windows[i].getTitle().contains(restoredFile.getPath())) {
					try{
						closeWindow(windows[i]);
						Workspace.getInstance().openFile(restoredFile.getPath());
					}catch(FileNotFoundException e){
						e.printStackTrace();
					}
				}
			}

		}
		
	}

	
	/**
	 * Clicks on database and query nodes need no action in this frame.
	 */
	public void itemClicked(DatabaseNode node) {
		
		
		
	}

	public void itemClicked(QueryNode node) {
		
		
	}
	
	/**
	 * Both openList overloads hand the node's hit list to DatabaseExplorerProcessor and report any
	 * failure in an error dialog that carries the exception message.
	 */
	public void openList(HitListNode node) {
		
		try {
				
				DatabaseExplorerProcessor.processDatabaseItem(node.getHitList());
				
		} catch (Exception e) {
			
				MessageDialog.showErrorDialog(
					Workspace.getInstance().getMainFrame(),
					"Hit List Import",
					"The hit list could not be imported because the" +
					" following error occured:\n" + e.getMessage()
				);
		}
		
	}
	
	public void openList(MergedHitListNode node) {
		
		try {
				
				DatabaseExplorerProcessor.processDatabaseItem(node.getHitList());
				
		} catch (Exception e) {

			MessageDialog.showErrorDialog(
				Workspace.getInstance().getMainFrame(),
				"Hit List Import",
				"The hit list could not be imported because the" +
				" following error occured:\n" + e.getMessage()
			);
		}
		
	}
	
	
	
	/**
	 * Passes the item together with the database of its hit list; exceptions here are not caught.
	 */
	public void itemClicked(HitListItemNode node) {
		
		DatabaseExplorerProcessor.processDatabaseItem(
				node.getItem().getItem(),
				node.getItem().getHitList().getDatabase()
		);
		
	}

	
	/**
	 * Selection and change notifications from the database panels are accepted but ignored.
	 */
	public void databaseSelected(Database database) {
		
		
	}
	
	public void hitListSelected(HitList hitList) {
		
		
	}
	
	public void hitListSelected(MergedHitList hitList) {
		
		
	}
	
	public void itemChanged(Database database, IDatabaseItem item) {
		
		
	}
	
	/**
	 * A retrieved item takes the same path as a clicked hit list item.
	 */
	public void itemRetrieved(Database database, IDatabaseItem item) {
		
		DatabaseExplorerProcessor.processDatabaseItem(item, database);
		
	}

	
}
