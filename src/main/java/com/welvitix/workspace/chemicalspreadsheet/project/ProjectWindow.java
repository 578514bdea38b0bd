/*
 * Hosts a chemical spreadsheet project as an MDI child window whose content is a tabbed pane of
 * worksheet, note, gallery and plot tabs. The constructor runs init to build the pane, its popup
 * menu and a global key dispatcher before any tab is added, and m_createDone keeps tab-change
 * events from rebuilding the main menus until creation or loading has finished. The project is
 * saved as an XML document holding a header, the window settings and one element per tab, and
 * loadProject rebuilds the tabs from that layout. As a workspace listener it keeps pooled sample
 * references in step with documents that are opened, closed or renamed elsewhere. Result files
 * from compute jobs are moved into the internal folder of the project file, and closing the frame
 * detaches remote procedures that still serve its cells.
 */
package com.welvitix.workspace.chemicalspreadsheet.project;

import com.commonplatform.dataio.MoleculeIO;
import com.commonplatform.dataio.Project.ChemicalSpreadsheetItem;
import com.commonplatform.dataio.WELVITIXMap;
import com.commonplatform.framework.mdi.MDIMainFrame;
import com.commonplatform.framework.mdi.View;
import com.commonplatform.framework.ui.AWTExceptionHandler;
import com.commonplatform.framework.ui.ApplicationEvent;
import com.commonplatform.framework.ui.ApplicationListener;
import com.commonplatform.framework.ui.Menubar;
import com.commonplatform.iplugin.IComputeEngine;
import com.commonplatform.plugin.ProcedureState;
import com.jidesoft.action.CommandBar;
import com.welvitix.CACheException;
import com.welvitix.CACheFileType;
import com.welvitix.DocumentType;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.NewProjectItem;
import com.welvitix.NewProjectItems;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.Util;
import com.welvitix.actions.CACheAction;
import com.welvitix.chemicalsample.CalculationHistory;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.ChemicalSampleReference;
import com.welvitix.chemicalsample.ChemicalSampleUtil;
import com.welvitix.chemicalsample.DoubleProperty;
import com.welvitix.chemicalsample.MapFrame;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.NameID;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.dialog.CACheFileChooser;
import com.welvitix.dialog.PrintPreview;
import com.welvitix.install.License;
import com.welvitix.install.SpreadsheetLicense;
import com.welvitix.procedure.CACheProcedure;
import com.welvitix.procedure.ManagedProcedure;
import com.welvitix.procedure.ManagedProcedures;
import com.welvitix.procedure.ProcedureDispatcher;
import com.welvitix.treemodel.DefaultProjectTreeNode;
import com.welvitix.treemodel.ProjectTreeModel;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.MDIChildWindowDragGestureRecognizer;
import com.welvitix.workspace.MRUItems;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.chemicalspreadsheet.ChemicalSamplePool;
import com.welvitix.workspace.chemicalspreadsheet.PLGallery;
import com.welvitix.workspace.chemicalspreadsheet.PLNote;
import com.welvitix.workspace.chemicalspreadsheet.PLTab;
import com.welvitix.workspace.chemicalspreadsheet.PLWindow;
import com.welvitix.workspace.chemicalspreadsheet.ProjectLeaderDocument;
import com.welvitix.workspace.chemicalspreadsheet.ProjectLeaderView;
import com.welvitix.workspace.chemicalspreadsheet.ScatterPlot;
import com.welvitix.workspace.chemicalspreadsheet.dialog.MoveTabDialog;
import com.welvitix.workspace.chemicalspreadsheet.project.menus.PLWorkbookMenuBar;
import com.welvitix.workspace.chemicalspreadsheet.project.menus.PLWorksheetMenuBar;
import com.welvitix.workspace.chemicalspreadsheet.project.menus.WBEditMenu;
import com.welvitix.workspace.chemicalspreadsheet.project.menus.WBEvaluateMenu;
import com.welvitix.workspace.chemicalspreadsheet.project.menus.WBFileMenu;
import com.welvitix.workspace.chemicalspreadsheet.project.menus.WBFormatMenu;
import com.welvitix.workspace.chemicalspreadsheet.project.menus.WBViewMenu;
import com.welvitix.workspace.chemicalspreadsheet.table.Cell;
import com.welvitix.workspace.chemicalspreadsheet.table.Column;
import com.welvitix.workspace.chemicalspreadsheet.table.ColumnListener;
import com.welvitix.workspace.chemicalspreadsheet.table.PropertyColumn;
import com.welvitix.workspace.chemicalspreadsheet.table.QSARColumn;
import com.welvitix.workspace.chemicalspreadsheet.table.SampleCell;
import com.welvitix.workspace.chemicalspreadsheet.workbook.PLWorksheet;
import com.welvitix.workspace.menus.CACheHelpMenu;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.UndoableEditEvent;
import javax.swing.plaf.TabbedPaneUI;
import javax.swing.table.TableColumn;
import javax.swing.text.html.HTMLDocument;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

/**
 * Printing goes to the active tab, workspace events update the sample pool, and column events
 * remove tabs tied to a QSAR column.
 */
public class ProjectWindow extends PLWindow implements Printable, ApplicationListener, ColumnListener
{
	private static final long serialVersionUID = 1L;

	private static final Logger m_log =  LogManager.getLogger(ProjectWindow.class);
	
	/**
	 * The same map instance is handed to every menu that updateMainFrame builds, so all workbook
	 * menus share it.
	 */
	protected HashMap<String, CACheAction> m_toolMap = new HashMap<>();
	protected int m_maxNumPage = 1;
		
	/**
	 * Created in init and set to null in dispose, which is why several methods check it for null
	 * before use.
	 */
	private JTabbedPane m_tabbedPanes;
	/**
	 * The three counters start at 1, 0 and 1 and change only through their increment methods; they
	 * are not recomputed from the tabs actually present.
	 */
	private int m_numTables = 1;
	private int m_numNotes = 0;
	private int m_numGalleries = 1;
	private String m_projectName;
	private String m_projectPath;
	/**
	 * Filled lazily by getPageFormat, from the background thread started in init or from the event
	 * thread, and replaced by printSetup; volatile makes a write from one thread visible to the
	 * other.
	 */
	private volatile PageFormat m_pf;
	/**
	 * Reset to 1 by printData before each print job starts.
	 */
	protected int m_pageCount = 1;
	/**
	 * Used only by createHeader to stamp lastModifiedDate.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy:HH:mm:ss");
	/**
	 * Header format version read by loadHeaderInfo; any value above 1 rejects the file.
	 */
	private int version = 1;	
	/**
	 * Taken from the loaded header and raised by one on each createHeader call, so a file loaded
	 * with fileVersion 4 is written back with 5.
	 */
	private int fileVersion = 0;
	private JMenuItem deleteTab;
	private JMenu insertTab;
	private JMenuItem renameTab;
	private JMenuItem moveTab;
	/**
	 * Self-reference for the anonymous listeners in init; dispose sets it to null.
	 */
	private ProjectWindow m_instance;
	/**
	 * The projectPath recorded in the header of the last loaded file, which is where it was saved
	 * and may differ from where it was opened.
	 */
	private String previousProjectPath = null;
	
	/** prevents the tab change listener from running before the window is fully created
	 */
	private boolean m_createDone = false;

	/** Necessary to avoid JTabbedPane callbacks 
	 * when the window is being disposed
	 */
	private boolean m_disposed = false;
	/**
	 * Built on first use by getDefaultMenuBar and reused afterwards.
	 */
	private PLWorksheetMenuBar m_menuBar = null;
	
	/** references currently being edited */
	private HashSet<ChemicalSampleReference> m_editingReferences = new HashSet<ChemicalSampleReference>(); 
	
	/**
	 * Registered as an internal frame listener in the constructor; detach() runs the same work on
	 * demand.
	 */
	private DetachHandler detachHandler;

	private AutoSaveUtil m_autoSaveUtil;

	/**
	 * Registered with the global keyboard focus manager in init and removed in dispose; until it
	 * is removed the manager keeps a reference to this window.
	 */
	private SpreadsheetKeyEventDispatcher m_keyEventDispatcher;

	public ProjectWindow(View view, MDIMainFrame parent)
	{
		super(view, parent);

		String title = ResourceManager.getResource("UNTITLED");
		// Starts untitled with a null path, so the first save has to ask for a file.
		init(null, title);
		
		// The explanation note is added first and the worksheet second; addTab selects each new
		// tab, so the worksheet ends up selected.
		addNewExplanationTab();
		addNewTable();

		setVisible(false);
		
		// close() removes this listener again.
		Workspace.getInstance().addListener(this);

		MDIChildWindowDragGestureRecognizer.createDragGestureRecognizer(this);
		
		detachHandler = new DetachHandler();
		// Closing the frame triggers detachAndSave before the window goes away.
		this.addInternalFrameListener(detachHandler);
		
		m_autoSaveUtil = new AutoSaveUtil(this);
	}

	@Override
	public void onCreate()
	{
		// Tab-change events fired while the framework creates the window are ignored until the
		// flag is set back to true below.
		m_createDone = false;
		super.onCreate();
		setVisible(false);
		m_createDone = true;
	}
	
	/**
	 * Returns null when no tab is selected or the selected component is not a PLTab.
	 */
	PLTab getActivePLTab()
	{
		Component tab = m_instance.getActiveTab();	
		return tab instanceof PLTab ? (PLTab)tab : null;
	}
	
	/**
	 * The active tab's toolbar is shown only when the window is activated and the toolbar
	 * preference is on; on deactivation the same call hides it. Without a PLTab the default menu
	 * bar's toolbar is used instead.
	 */
	@Override
	public void onActivated(boolean activated)
	{
		super.onActivated(activated);
		
		PLTab activeTab = getActivePLTab();
		boolean isVisible = WELVITIXPreferences.isShowToolbar();
		if(activeTab != null)
		{
			activeTab.onActivated(m_Parent, activated);		
			m_Parent.showToolbar(activeTab.getMenuBar().getName(), activated && isVisible);
		}
		else
		{
			m_Parent.showToolbar(getDefaultMenuBar().getName(), activated && isVisible);
		}
	}

	public ProjectLeaderView getView()
	{
		if(super.getView() != null)
			return (ProjectLeaderView)super.getView();
		
		return null;
	}
	
	@Override
	public void setEnabled(boolean enable)
	{
		super.setEnabled(enable);
	}
	
	/**
	 * Created once against the workspace main frame and then reused on each call.
	 */
	public PLWorkbookMenuBar getDefaultMenuBar()
	{
		if(m_menuBar == null)
			m_menuBar = PLWorksheetMenuBar.create(Workspace.getInstance().getMainFrame(), this);
		
		return m_menuBar;
	}
	
	/**
	 * Does nothing on deactivation, and it only adds menus; the tab change listener clears the
	 * menu bar before calling it. A PLTab supplies its own menus, otherwise the workbook menus are
	 * built, with Evaluate only when the spreadsheet feature is licensed. Help is appended last in
	 * both cases.
	 */
	public void updateMainFrame(MDIMainFrame parentFrame, boolean activated)
	{
		if(!activated)
			return;
		
		// add the menus
		JMenuBar menuBar = parentFrame.getMainMenuBar();
		
		PLTab activeTab = getActivePLTab();
		
		if(activeTab != null)
		{
			activeTab.updateMainFrame(parentFrame, activated);
		}
		else
		{
			WorkspaceMainFrame mainFrame = Workspace.getInstance().getMainFrame();
			menuBar.add(new WBFileMenu(mainFrame, "WBFILE", m_toolMap));
			menuBar.add(new WBEditMenu(mainFrame, this, "WBEDIT", m_toolMap));
			if(SpreadsheetLicense.getInstance().isFeatureLicensed(License.Feature.SPREADSHEET)) 
				menuBar.add(new WBEvaluateMenu(mainFrame, this, "WBEVALUATE", m_toolMap));
			menuBar.add(new WBViewMenu(mainFrame, this, "WBVIEW", m_toolMap));
			menuBar.add(new WBFormatMenu(mainFrame, this, "WBFORMAT", m_toolMap));
		}
		
		menuBar.add(new CACheHelpMenu());
	}
	
	/**
	 * Only the tabs are removed; the table, note and gallery counters keep their values.
	 */
	public void clear()
	{
		m_tabbedPanes.removeAll();
	}

	/**
	 * Builds the popup menu items, sets title and path, starts the page format lookup, then
	 * creates the tabbed pane with its listeners and registers the key dispatcher. The pane is
	 * created here, so no tab can be added before init runs.
	 */
	private void init(String fullPath, String title)
	{
		m_instance = this;
		deleteTab = new JMenuItem(ResourceManager.getResource("DELETE"));
		deleteTab.addActionListener
		(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Removes the selected tab directly; no undo record is made.
					m_tabbedPanes.remove(m_tabbedPanes.getSelectedIndex());
				}
			}
		);

		insertTab = new JMenu(ResourceManager.getResource("INSERT"));

		JMenuItem newWb = new JMenuItem(ResourceManager.getResource("WORKSHEET"));
		newWb.addActionListener
		(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// The new worksheet goes in at the selected index, pushing the selected tab
					// one place right: with tabs A, B and B selected at index 1, the new tab takes
					// index 1 and B moves to 2.
					int index = m_tabbedPanes.getSelectedIndex();
					PLTab newTab = new PLWorksheet(m_instance);
					m_tabbedPanes.insertTab(((Component)newTab).getName(), null, (Component)newTab, null, index);
				}
			}
		);

		JMenuItem newNote = new JMenuItem(ResourceManager.getResource("NOTE"));
		newNote.addActionListener
		(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Inserted at the selected index in the same way as a new worksheet, with an
					// empty editor pane.
					int index = m_tabbedPanes.getSelectedIndex();
					PLTab newTab = new PLNote(m_instance, new JEditorPane());
					m_tabbedPanes.insertTab(((Component)newTab).getName(), null, (Component)newTab, null, index);
				}
			}
		);

		insertTab.add(newWb);
		insertTab.add(newNote);

		renameTab = new JMenuItem(ResourceManager.getResource("RENAME"));
		renameTab.addActionListener
		(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					Component tab = m_tabbedPanes.getSelectedComponent();
					String newName =
						JOptionPane.showInputDialog(
							ResourceManager.getResource("CHOOSE_TAB_NAME"),
							tab.getName());
					// A cancelled dialog returns null and leaves the name unchanged.
					if (newName != null)
					{
						setModified(true);

						CACheUndoManager um =
							Workspace.getInstance().getUndoManager();
						String oldName = tab.getName();
						// Constructing the edit already applies the new name, so recording it with
						// the undo manager is the only further step.
						um.undoableEditHappened(
							new UndoableEditEvent(
								e.getSource(),
								new WBUndoableChangeTabName(
									ResourceManager.getResource("RENAME"),
									m_tabbedPanes,
									tab,
									oldName,
									newName)));
					}
				}
			}
		);

		moveTab = new JMenuItem(ResourceManager.getResource("MOVE"));
		moveTab.addActionListener
		(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
				        // The dialog is given the tabbed pane itself and placed next to the Move
				        // menu item.
				        MoveTabDialog dialog = new MoveTabDialog(m_tabbedPanes);
				        dialog.setLocationRelativeTo(moveTab);
				        dialog.setVisible(true);
					}
				}
		);

		setTitleAndPath(fullPath, title);
		

		// do the printer job default page in another thread
		Thread t = new Thread(new Runnable()
		{
			public void run()
			{
				getPageFormat();
			}
		});
		t.start();
		
		
		// A subclass whose indexAtLocation asks the UI delegate directly, which the popup listener
		// uses to find the clicked tab.
		m_tabbedPanes = new CustomTabbedPane();
		m_tabbedPanes.addChangeListener(new ChangeListener()
		{
			// On each selection change after creation, the main menu bar is cleared and every
			// dockable toolbar hidden, then menus and toolbar are rebuilt for the new tab. Hiding
			// comes first so that only the new tab's toolbar ends up visible.
			public void stateChanged(ChangeEvent event)
			{
				if (m_createDone && !m_disposed)
				{
					Menubar	menuBar = (Menubar)m_Parent.getMainMenuBar();
					menuBar.removeAll();			

					// hide all existing toolbars
					CommandBar toolbar;
					Collection toolbars = m_Parent.getDockableBarManager().getAllDockableBars();
					for(Iterator it=toolbars.iterator(); it.hasNext();)
					{
						toolbar = (CommandBar)it.next();
						m_Parent.showToolbar(toolbar.getName(), false);
					}					
					
					updateMainFrame(m_Parent, true);
					onActivated(true);
					
					menuBar.validate();
					m_Parent.updateFrame();					
					m_Parent.repaint();
				}
			}
		});
		// The popup trigger is tested on both press and release because Swing platforms differ on
		// which mouse event carries it. The menu items act on the selected tab, not on the tab
		// under the pointer.
		m_tabbedPanes.addMouseListener
		(
			new MouseAdapter()
			{
				public void mousePressed(MouseEvent e)
				{
					if (e.isPopupTrigger())
					{
						int index =
							m_tabbedPanes.indexAtLocation(e.getX(), e.getY());
						// A click outside every tab falls back to the selected tab, and the menu
						// is shown only when some tab exists.
						if(index == -1)
						{
							index = m_tabbedPanes.getSelectedIndex();							
						}
					
						if (index != -1)
						{
							JPopupMenu menu = new JPopupMenu();
							insertTab.addActionListener(new ActionListener(){
								public void actionPerformed(ActionEvent e) {	
								}
							});
							menu.add(insertTab);
							menu.add(deleteTab);
							menu.add(renameTab);
							menu.add(moveTab);
							menu.show(m_tabbedPanes, e.getX(), e.getY());
						}
					}
				}

				public void mouseReleased(MouseEvent e)
				{
					if (e.isPopupTrigger())
					{
						int index =
							m_tabbedPanes.indexAtLocation(e.getX(), e.getY());
						if(index == -1)
						{
							index = m_tabbedPanes.getSelectedIndex();							
						}
					
						if (index != -1)
						{
							JPopupMenu menu = new JPopupMenu();
							insertTab.addActionListener(new ActionListener(){
								public void actionPerformed(ActionEvent e) {	
								}
							});
							menu.add(insertTab);
							menu.add(deleteTab);
							menu.add(renameTab);
							menu.add(moveTab);
							menu.show(m_tabbedPanes, e.getX(), e.getY());
						}
					}
				}
			}
		);
		// Tabs sit at the bottom and scroll instead of wrapping into several rows.
		m_tabbedPanes.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
		m_tabbedPanes.setTabPlacement(JTabbedPane.BOTTOM);
		
		m_keyEventDispatcher = new SpreadsheetKeyEventDispatcher();
		// The dispatcher sees key events for the whole application; it checks isSelected itself
		// before acting.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(m_keyEventDispatcher);

		getContentPane().add(m_tabbedPanes);
	}

	/**
	 * getTitle prefers the path over the name, so storing the path here also changes the title
	 * that is shown.
	 */
	public void setTitleAndPath(String fullPath, String title)
	{
		m_projectName = title;
		m_projectPath = fullPath;
		setTitle(m_projectName);

		// update title bar
		Workspace.getInstance().getMainFrame().updateFrame();
	}

/**
 * method called when sheet gets saved under new 
 * located in another folder (should never be called when spreadsheet gets renamed, as it's 
 * located within the project folder). All image data is preserved.
 * @param newPath
 */
	private void renameReferences(File oldPath, String newPath)
	{		
		// Each reference is pointed at a file of the same name in the internal folder of the new
		// project file, with its path made relative to the folder that holds the project file.
		File projectFile = new File(newPath);
		
		File internalFolder =  ChemicalSpreadsheetItem.getInternalFolder(projectFile);
		
		// go through all SampleCells and set relative paths for references: they can't
		// have the old relative path recorded, as it points to files in a wrong folder
		for(PLWorksheet worksheet: getAllWorksheets())
		{
			Enumeration<TableColumn> columns = worksheet.getAllColumns();
			while(columns.hasMoreElements()) 
			{
				Column col = (Column) columns.nextElement();
				for(Cell cell : col.getAllNonNullCells())
				{
					ChemicalSampleReference ref = cell.getChemicalSampleReference();
					if(ref != null)
					{						
						File newSampleLocation = new File(internalFolder, ref.getName());						
						String relativePath = Util.convertToRelativePath(projectFile.getParentFile().getAbsolutePath(), 
								newSampleLocation.getAbsolutePath());
						ref.setRelativePath(projectFile.getParentFile(), relativePath, false);						
					}
				}
			}
		}
	}

	/**
	 * The note is built from the template name default.tpl and named from the EXPLANATION
	 * resource; addTab then selects it and marks the window modified.
	 */
	private void addNewExplanationTab()
	{
		PLNote expTab = new PLNote(this, "default.tpl", new JEditorPane());
		expTab.setName(ResourceManager.getResource("EXPLANATION"));

		addTab(expTab);
	}

	public void newNoteTabFromFile(String fileName, File file)
	{
		try
		{
			// The file is read at once, before the note listens for edits, and its relative links
			// resolve against the file. On failure no tab is added.
			JEditorPane editorPane = new JEditorPane("text/html", "");
			HTMLDocument document = (HTMLDocument) editorPane.getDocument();
			document.setBase(file.toURI().toURL());
			try (InputStream in = new FileInputStream(file))
			{
				editorPane.read(in, document);
			}
			PLNote expTab = new PLNote(this, editorPane);
			// The tab takes the name given by the caller, not the name of the file.
			expTab.setName(fileName);

			addTab(expTab);
		}
		catch (IOException e)
		{
			// Read errors are shown through the exception handler with the file path instead of
			// being thrown to the caller.
			new AWTExceptionHandler().handle(this, e, "There was a problem opening " + file.getPath());
		}
	}

	public void addNewTable()
	{
		PLWorksheet wbPanel = new PLWorksheet(this);
		addTab(wbPanel);
	}

	/**
	 * Only PLTabs that are also Components are added, and the tab title comes from the component
	 * name. Selecting the new tab fires the change listener, and the window is marked modified.
	 * After dispose, or for a null tab from loadTab, nothing happens.
	 */
	public void addTab(PLTab panel)
	{
		if(panel instanceof Component)
		{
			Component tab = (Component)panel;  
			if (tab != null && m_tabbedPanes != null)
			{				
				m_tabbedPanes.add(tab.getName(), tab);
				m_tabbedPanes.setSelectedComponent(tab);

				setModified(true);
			}
		}
	}

	/**
	 * Preview is built on a separate thread with the wait cursor shown meanwhile, using m_pf as it
	 * stands at that moment.
	 */
	public void printPreview()
	{
		final ProjectWindow pwin = this;
		Thread runner =	new Thread()
			{
				public void run()
				{
					Util.setWaitCursor(Workspace.getInstance().getMainFrame(), true);
					new PrintPreview(pwin, "preview", m_pf);
					Util.setWaitCursor(Workspace.getInstance().getMainFrame(), false);										
				}
			};
		runner.start();
	}

	/**
	 * Nothing prints unless the user confirms the print dialog. Printer errors are logged and not
	 * passed to the caller.
	 */
	public void printData()
	{
		try
		{
			final PrinterJob prnJob = PrinterJob.getPrinterJob();
			prnJob.setPrintable(this, getPageFormat());
			PageFormat pageFormat = prnJob.defaultPage();
			pageFormat.setOrientation(PageFormat.LANDSCAPE);
			prnJob.defaultPage(pageFormat);
			boolean ok = prnJob.printDialog();
			if (ok)
			{
				// print the job
				m_pageCount = 1;
				prnJob.print();
			}
		}
		catch (PrinterException e)
		{
			e.printStackTrace();
			m_log.error("Printing error: " + e.toString());
		}
	}	
	
	/**
	 * PrinterJob.pageDialog returns the page format it was given when the user cancels, so m_pf
	 * keeps its old value in that case.
	 */
	public void printSetup()
	{
		final PrinterJob printerJob = PrinterJob.getPrinterJob();
		m_pf = printerJob.pageDialog(getPageFormat());
	}

	/**
	 * Synchronized so the background thread from init and the event thread cannot both create the
	 * default page at once.
	 */
	private synchronized PageFormat getPageFormat()
	{
		if (m_pf == null)
			m_pf = PrinterJob.getPrinterJob().defaultPage();
		return m_pf;
	}

	
	/* (non-Javadoc)
	 * @see java.awt.print.Printable#print(java.awt.Graphics, java.awt.print.PageFormat, int)
	 */
	public int print(Graphics pg, PageFormat pageFormat, int pageIndex) throws PrinterException
	{
		int rc = -1;
		
		Component component = getActiveTab();
		if(component instanceof PLWorksheet)
		{
			PLWorksheet plWorksheet = (PLWorksheet)component;
			rc = plWorksheet.print(pg, pageFormat, pageIndex);
		}
		else if(component instanceof ScatterPlot)
		{
			ScatterPlot plGraph = (ScatterPlot)component;						
			rc = plGraph.print(pg, pageFormat, pageIndex);
		}
		else if(component instanceof PLNote)
		{
			PLNote plNote =  (PLNote)component;							
			rc = plNote.print(pg, pageFormat, pageIndex);
		}
		
		return rc;
	}

	public int getNumberOfTables()
	{
		return m_numTables;
	}

	public void incrementNumberOfTables()
	{

		m_numTables++;
	}

	public void incrementNumberOfGalleries()
	{
		m_numGalleries++;
	}
	
	/**
	 * Compares exact classes, so subclasses of tableType are not counted, unlike the instanceof
	 * test in getAllWorksheets.
	 */
	public int getNumberOfTablesOfType(Class<? extends PLTab> tableType)
	{
		int count = 0;
		
		for(int i=0; i<m_tabbedPanes.getTabCount(); i++)
		{
			Component c = m_tabbedPanes.getComponentAt(i);
			if (c.getClass() == tableType)
			{
				count++;
			}
		}
		
		return count;
	}

	/**
	 * Returns null after dispose, once the tabbed pane has been cleared.
	 */
	public Component getActiveTab()
	{
		// there is no getActiveTab() in JTabbedPanes so we kludge the method
		if(m_tabbedPanes != null)
		{
			return m_tabbedPanes.getSelectedComponent();
		}
		
		return null;
	}

	/**
	 * A null path means the user cancelled the chooser, so nothing is written and false is
	 * returned. On a write error the failure is logged, false is returned and the modified flag
	 * stays set.
	 */
	public boolean save()
	{
		String path = getOrMakeProjectPath();
		
		if (path != null)
		{
			try
			{
				writeProject(path);
				setModified(false);
				return true;
			}
			catch (IOException e)
			{
				m_log.error("caught an exception trying to write out project file" + e.getMessage());
				return false;
			}
		}
		return false;
	}

	/**
	 * Always asks for a path, even when one exists. Returns null on cancel or on a write error.
	 */
	public File saveAs()
	{
		String path = choosePath();
		
		if (path != null)
		{
			try
			{
				writeProject(path);
				setModified(false);
				return new File(path);
			}
			catch (IOException e)
			{
				m_log.error("caught an exception trying to write out project file" + e.getMessage());
				return null;
			}
		}
		
		return null;
	}
	
	/**
	 * A new path also becomes the window title. The document is a projectFile root holding header,
	 * window settings, then each PLTab element in tab order; it is written as UTF-8 with the file
	 * type's suffix appended when the path lacks it, compared without regard to case.
	 */
	public void writeProject(String path) throws IOException
	{
		if(m_projectPath == null || !m_projectPath.equals(path))
			setTitleAndPath(path, path);
	
		Document doc = DocumentHelper.createDocument();
		Element root = DocumentHelper.createElement("projectFile");
		root.add(createHeader());
		root.add(saveWindowSettings());
		
		for (int i =0 ; i < m_tabbedPanes.getTabCount();i++)
		{

			Component tab = m_tabbedPanes.getComponentAt(i);
			if(tab instanceof PLTab)
			{	
				Element currentTab = ((PLTab) tab).toElement();			
				root.add(currentTab);
			}
		}
		doc.setRootElement(root);
		
		OutputFormat format = OutputFormat.createPrettyPrint();
		CACheFileType fileType = getSubType().getFileType();
		
		if (!path.toLowerCase().endsWith(fileType.getDotSuffix()))
		{
			path += fileType.getDotSuffix();
		}
		
		// The finally block closes the underlying writer even when the XML writer fails part way.
		Writer w = new OutputStreamWriter(new FileOutputStream(path), "UTF-8");
		try
		{
			XMLWriter writer = new XMLWriter(w, format);
			writer.write(doc);
			writer.close();
		}
		finally
		{
			w.close();
		}

		// Reached only after a successful write, since an IOException leaves the method above.
		MRUItems.addElement(path, fileType);
	}
	
	
	/**
	 * Records the selected tab index, which is -1 when no tab is selected, and the window bounds;
	 * loadProject reads back only the selected tab.
	 */
	private Element saveWindowSettings()
	{
		Element settings = DocumentHelper.createElement("windowSettings");

		settings.addAttribute("selectedTab", m_tabbedPanes.getSelectedIndex() + "");
		settings.addElement("windowSize")
			.addAttribute("width", this.getWidth() + "")
			.addAttribute("height", this.getHeight() + "")
			.addAttribute("x", this.getX() + "")
			.addAttribute("y", this.getY() + "");
		
		return settings;
	}
	
	/**
	 * Raises fileVersion on every call, so building a header counts as one more save. The version
	 * attribute is fixed at 1, the highest that loadHeaderInfo accepts.
	 */
	private Element createHeader()
	{
		fileVersion++;
		
		Element header = DocumentHelper.createElement("CACheFileHeader");
		header.addAttribute("version", String.valueOf(1));
		header.addElement("fileType").setText("ProjectLeader");
		header.addElement("fileVersion").setText(String.valueOf(fileVersion));
		header.addElement("lastModifiedDate").setText(dateFormat.format(Calendar.getInstance().getTime()));
		header.addElement("projectPath").setText(getProjectPath());
    	
    	// The subType element is written only when the document has a subtype.
    	if(getSubType() != null)
		{
    		header.addElement("subType").setText(getSubType().name());
		}
    	
		return header;
	}
	
    /**
     * Asks for a file only when no path exists yet, suggesting the project name plus suffix in the
     * preferred directory. A chosen /data/run1.xyz gives the title /data/run1 and the name run1.
     * No suffix is added here; writeProject adds it when writing. On cancel the path stays null.
     */
    public String getOrMakeProjectPath()
    {
		if(m_projectPath == null)
		{
			CACheFileType fileType = getSubType().getFileType();
			CACheFileChooser.UseCase chooserUseCase = getSubType() == ProjectLeaderDocument.SubType.ADMET
					? CACheFileChooser.UseCase.SAVE_ADMET : CACheFileChooser.UseCase.SAVE_CSS;
			
			CACheFileChooser m_fileChooser = new CACheFileChooser(Workspace.getInstance().getMainFrame(), false, false);
			m_fileChooser.setCurrentDirectory(WELVITIXPreferences.getCACheOpenFromPath());
			m_fileChooser.setFile(m_projectName + fileType.getDotSuffix());
	    	
			int result = m_fileChooser.showSaveDialog(chooserUseCase);

			if(result == JFileChooser.APPROVE_OPTION)
			{
				//user chose what he thought was a valid file
				File file = m_fileChooser.getSelectedFile();
				m_projectPath = file.getPath();
				
				setTitle(StringUtils.substringBeforeLast(m_projectPath, "."));
				m_projectName = StringUtils.substringBeforeLast(file.getName(), ".");
			}
		}

		return m_projectPath;
    }
      
	public String getProjectPath()
	{
		return m_projectPath;
	}

	public String getPreviousProjectPath()
	{
		return previousProjectPath;
	}

	
	public String getProjectName()
	{
		return m_projectName;
	}
	
	public void setProjectName(String projectName)
	{
		m_projectName = projectName;
		setTitle(projectName);
	}

	/**
	 * Always asks and clears the chooser's file filters. A chosen file without the suffix gets it
	 * appended, checked with case. The title becomes the full path, and a cancelled dialog returns
	 * null while the old path stays in place.
	 */
	public String choosePath()
	{
		CACheFileType fileType = getSubType().getFileType();
		CACheFileChooser.UseCase chooserUseCase = getSubType() == ProjectLeaderDocument.SubType.ADMET
				? CACheFileChooser.UseCase.SAVE_ADMET : CACheFileChooser.UseCase.SAVE_CSS;
		
		CACheFileChooser m_fileChooser = new CACheFileChooser(Workspace.getInstance().getMainFrame(), false, false);
		m_fileChooser.setCurrentDirectory(WELVITIXPreferences.getCACheOpenFromPath());
		m_fileChooser.setFile(m_projectName +  fileType.getDotSuffix());
    	m_fileChooser.clearChoosableFileFilters();
    	
		int choice = m_fileChooser.showSaveDialog(chooserUseCase);
		if(choice == JFileChooser.APPROVE_OPTION)
		{
	        File file = m_fileChooser.getSelectedFile();
	        if(!file.getName().endsWith(fileType.getDotSuffix()))
	        {
	            file = new File(file.getAbsolutePath() + fileType.getDotSuffix());
	        }
	        m_projectPath = file.getPath();
			setTitle(m_projectPath);
			m_projectName = StringUtils.substringBeforeLast(file.getName(), ".");
			
			return m_projectPath;
		}
		return null;
	}

	/**
	 * Tab-change handling is off while tabs are rebuilt and is turned back on in finally. Every
	 * exception is shown to the user and not rethrown, and any tabs added before a failure remain
	 * in the window.
	 */
	public void loadProject(File file) throws CACheException
	{
		m_createDone = false;
		String filePath = file.getAbsolutePath();
		try
		{
			clear();

			SAXReader reader = new SAXReader();
			// do not resolve external entities or DTDs
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document document = reader.read(file.toURI().toURL());

			// The title is the file name up to its last dot, and the stored path is absolute.
			String title = StringUtils.substringBeforeLast(file.getName(), ".");
			
			setTitleAndPath(filePath, title);
			
			Element root = document.getRootElement();

			// parse the file header for version numbers, etc.
			Element header = root.element("CACheFileHeader");
			loadHeaderInfo(header);

			// load the tabs
			List tabs = root.elements("PLTab");

			for (int i = 0; i < tabs.size(); i++)
			{
				Element currentElement = (Element)tabs.get(i);
				
				// perform some sanity checks on the file
				String type = currentElement.attributeValue("type");
				// The type attribute must be present; a workbook tab without a columns element is
				// rejected as corrupt.
				if(type.equalsIgnoreCase("workbook"))
				{
					if(currentElement.element("columns") == null)
					{
						throw new CACheException("This file might be corrupt or is not in the correct format.");
					}
				}
				
				// loadTab returns null for an unknown type, and addTab ignores that null, so such
				// tabs are skipped without an error.
				PLTab tab = loadTab(currentElement);
				addTab(tab);
			}

			Element settings = root.element("windowSettings");
			if(settings  != null)
			{
				// A missing or out-of-range selectedTab value ends up in the catch below.
				m_tabbedPanes.setSelectedIndex(Integer.parseInt(settings.attributeValue("selectedTab")));
			}
		}
		catch (Exception e)
		{
			new AWTExceptionHandler().handle(
					Workspace.getInstance().getMainFrame(), e, 
					"There was a problem opening " + filePath);
		}
		finally
		{
			m_createDone = true;
		}
	}

	/**
	 * Reads in the header from the CACheFile.
	 * @param header
	 * @throws CACheException
	 */
	private void loadHeaderInfo(Element header) throws CACheException
	{
		if(header == null)
		{
			throw new CACheException("Invalid file header: header was null.");
		}
		// Any parse failure, such as a missing version attribute or fileVersion element, comes out
		// as a single invalid-header exception. An unknown subtype name makes valueOf throw, which
		// is reported the same way.
		try {
			version = Integer.parseInt(header.attribute("version").getText());
			fileVersion = Integer.parseInt(header.element("fileVersion").getText());
			
        	Element projectPathElement = header.element("projectPath");
        	if(projectPathElement != null)
        	{
        		previousProjectPath = projectPathElement.getText();
        	}
        	Element subTypeElement = header.element("subType");
        	if(subTypeElement != null)
        	{
        		ProjectLeaderDocument.SubType subType = ProjectLeaderDocument.SubType.valueOf(subTypeElement.getTextTrim());
        		if(subType != null)
        		{
        			((ProjectLeaderDocument)getDocument()).setSubType(subType);	
        		}
        		else
        		{
        			throw new CACheException("Invalid spreadsheet subtype: " + subTypeElement.getTextTrim());
        		}
        	}        	
		} catch (Exception e) {
			throw new CACheException("Invalid file header: could not parse header: " + e.getMessage());
		}

		// Checked after parsing, so a header with version 2 has already set fileVersion before
		// OLD_VERSION is raised.
		if(version > 1)
		{
			throw new CACheException(ResourceManager.getResource("OLD_VERSION"));
		}
	}

	/**
	 * The type is matched without regard to case; workbook, gallery, explanation and graph map to
	 * their tab classes, and any other value yields null.
	 */
	private PLTab loadTab(Element elem)
	{
		PLTab result = null;
		
		String type = elem.attributeValue("type");
		
		if (type.equalsIgnoreCase("workbook"))
		{
			result = new PLWorksheet(this, elem);
		}
		else if(type.equalsIgnoreCase("gallery"))
		{
			result = new PLGallery(this, elem, new JEditorPane());
		}
		else if (type.equalsIgnoreCase("explanation"))
		{
			result = new PLNote(this, elem, new JEditorPane());
		}
		else if (type.equalsIgnoreCase("graph"))
		{
			result = new ScatterPlot(this, elem);
		}

		return result;
	}


	public void removeTab(PLTab wb)
	{
		if(wb instanceof Component)
		{
			m_tabbedPanes.remove((Component)wb);
		}
	}

	/**
	 * Renames without an undo record, unlike the popup Rename item.
	 */
	public void renameTab(Component c, String newName)
	{
		int i = m_tabbedPanes.indexOfComponent(c);
		c.setName(newName);
		m_tabbedPanes.setTitleAt(i, newName);
	}
	
	/**
	 * Only a worksheet tab is compressed; for other tabs nothing happens.
	 */
	public void compress()
	{
		Component component = getActiveTab();
		if(component instanceof PLWorksheet)
		{
			PLWorksheet plWorksheet = (PLWorksheet)component;						
			plWorksheet.compress();
		}
	}

	/**
	 * Worksheets are returned in tab order; instanceof also accepts subclasses.
	 */
	public List<PLWorksheet> getAllWorksheets()
	{
		List<PLWorksheet> result = new ArrayList<PLWorksheet>();

		for (int i = 0; i < m_tabbedPanes.getTabCount(); i++)
		{
			Component c = m_tabbedPanes.getComponentAt(i);
			if (c instanceof PLWorksheet)
			{
				result.add((PLWorksheet)c);
			}
		}

		return result;
	}

	public int getNumberOfNotes()
	{
		return m_numNotes;
	}
	
	public int getNumberOfGalleries()
	{
		return m_numGalleries;
	}

	public void incrementNumberOfNotes()
	{
		m_numNotes++;
	}

	/**
	 * The XOR lets only a real change through. setTitle(getTitle()) recomputes the title with or
	 * without the star, so an unmodified /d/p becomes /d/p* after setModified(true).
	 */
	public void setModified(boolean modified)
	{
		boolean current = isModified();
		if(current ^ modified)
		{
			getDocument().setModified(modified);

			// force title bar to update
			setTitle(getTitle());

			// update title bar
			Workspace.getInstance().getMainFrame().updateFrame();
		}
	}

	/**
	 * Without a document the window counts as unmodified.
	 */
	public boolean isModified()
	{
		com.commonplatform.framework.mdi.Document document = getDocument();
		return document != null ? document.isModified() : false;
	}
	
	public ProjectLeaderDocument.SubType getSubType()
	{
		return ((ProjectLeaderDocument) getDocument()).getSubType();
	}

	@Override
	public boolean close()
	{
		Workspace.getInstance().removeListener(this);
		return super.close();
	}
	
    public JTabbedPane getPanes()
    {
        return m_tabbedPanes;
    }

	public void setSelectedComponent(Component tab)
	{
		m_tabbedPanes.setSelectedComponent(tab);
	}

	/**
	 * Only references whose isEditing is true are stored, and the set keeps one entry per equal
	 * reference.
	 */
	public void addEditingChemicalSampleReference(ChemicalSampleReference ref)
	{
		if(ref != null && ref.isEditing())
			m_editingReferences.add(ref);		
	}
	/**
	 * The next five handlers are empty; this window reacts only to documents being renamed, opened
	 * and closed.
	 */
	public void onMinimized(ApplicationEvent event)
	{
	}

	public void onMaximized(ApplicationEvent event)
	{
	}

	public void onRestored(ApplicationEvent event)
	{
	}

	public void onDocumentCreated(ApplicationEvent event)
	{
	}

	public void onDocumentTypeChanged(ApplicationEvent event)
	{
	}

	/**
	 * The source is the new path and getOldName the old file. A pooled sample is removed before
	 * its path changes and added again afterwards, so the pool entry follows the new path. If
	 * instead the new path is this project's path, the cell references are moved to the new
	 * internal folder.
	 */
	public void onDocumentRenamed(ApplicationEvent event)
	{
		String source = (String) event.getSource();
		if(source != null)
		{
			ChemicalSampleReference ref = ChemicalSamplePool.getInstance().getChemicalSampleReference(event.getOldName().getAbsolutePath());
			if(ref != null) 
			{
				ChemicalSamplePool.getInstance().removeReference(ref);
						
				ref.setAbsolutePath(source);
				
				//update the chem sample pool
				ChemicalSamplePool.getInstance().addReference(ref);
			}
			else if(source.equals(m_projectPath))
			{
				renameReferences(event.getOldName(), source);
			}
		}		
	}

	/**
	 * When a pooled sample is opened elsewhere, it is refreshed and marked as editing together
	 * with the digest of its contents at that time.
	 */
	public void onDocumentOpened(ApplicationEvent event)
	{
		Object obj = event.getSource();
		String source = (String) obj;
		if(source != null)
		{
			ChemicalSampleReference ref = ChemicalSamplePool.getInstance().getChemicalSampleReference(source);
			if(ref != null)
			{
				ChemicalSamplePool.getInstance().refreshChemicalSample(ref);
				ChemicalSample current = ChemicalSamplePool.getInstance().getChemicalSample(ref);
				String digest = ChemicalSampleUtil.getDigest(current);
				ref.setEditing(true, digest);

			}
		}		
	}

	public void onClosing(ApplicationEvent event)
	{
	}
	
	public void onDocumentAboutToClose(ApplicationEvent event)
	{
	}

	/**
	 * On close the sample is refreshed again and its new digest stored as editing ends.
	 */
	public void onDocumentClosed(ApplicationEvent event)
	{
		Object obj = event.getSource();
		String source = (String) obj;
		if(source != null)
		{
			ChemicalSampleReference ref = ChemicalSamplePool.getInstance().getChemicalSampleReference(source);
			if(ref != null)
			{
				ChemicalSamplePool.getInstance().refreshChemicalSample(ref);
				ChemicalSample current = ChemicalSamplePool.getInstance().getChemicalSample(ref);
				String newDigest = ChemicalSampleUtil.getDigest(current);
				ref.setEditing(false, newDigest);
			}
		}		
	}

	public void onEventFired(ApplicationEvent event)
	{
	}
	
	class CustomTabbedPane extends JTabbedPane
	{
		private static final long serialVersionUID = 1L;
		/**
		 * Returns -1 when no UI delegate is installed; otherwise the delegate decides which tab
		 * covers the point.
		 */
		public int indexAtLocation(int x, int y)
		{
			if (ui != null)
			{
				return ((TabbedPaneUI) ui).tabForCoordinate(this, x, y);
			}
			return -1;
		}
	}

	public void dispose()
	{
		// Set first, so selection changes fired while tabs are removed do not rebuild the main
		// menus.
		m_disposed = true;
		
		// since the cells are container managed, they will not
		// be removed from the pool unless spreadsheet is dismissed properly
		// which is potentially a source of memory leaks:
		removeReferencesFromPool();
		
		removeAll();
		
		if(m_tabbedPanes != null)
		{
			m_tabbedPanes.removeAll();
			m_tabbedPanes = null;
		}

		m_projectName = null;
		m_projectPath = null;
		m_pf = null;
	
		if(deleteTab != null)
		{
			deleteTab.removeAll();
			deleteTab = null;
		}
		
		if(insertTab != null)
		{
			insertTab.removeAll();
			insertTab = null;
		}
		
		if(renameTab != null)
		{
			renameTab.removeAll();
			renameTab = null;
		}
		
		if(moveTab != null)
		{
			moveTab.removeAll();
			moveTab = null;
		}
		
		// Unregistering the global dispatcher lets the focus manager release this window.
		if(m_keyEventDispatcher != null)
		{
			KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(m_keyEventDispatcher);
			m_keyEventDispatcher = null;
		}
		
		m_instance = null;
		
		super.dispose();
	}
	
	public void dragEnter(DropTargetDragEvent dtde)
	{
	}


	public void dragExit(DropTargetEvent dte)
	{
	}


	/**
	 * A drag is accepted only when the active tab is a PLTab that reports it can take it;
	 * otherwise it is rejected.
	 */
	public void dragOver(DropTargetDragEvent dtde)
	{
		Component activeTab = getActiveTab();		
		if(activeTab != null && activeTab instanceof PLTab &&
				((PLTab)activeTab).canAcceptDrop(dtde))
			dtde.acceptDrag(dtde.getDropAction());
		else 
			dtde.rejectDrag();
	}


	/**
	 * Any exception from the tab's drop handling rejects the drop.
	 */
	public void drop(DropTargetDropEvent dropTargetDropEvent)
	{
		try
		{
			Component activeTab = getActiveTab();
			if(activeTab != null && activeTab instanceof PLTab)
			{
				((PLTab)activeTab).handleDrop(dropTargetDropEvent);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			dropTargetDropEvent.rejectDrop();
		}
	}

	public boolean getToolbarVisible()
	{
		return false;
	}

	public void setToolbarVisible(boolean toolbarVisible)
	{
	}
	
	/**
	 * An unsaved project is saved first; if that fails or is cancelled nothing is exported. Output
	 * goes into a directory beside the project file, named from the project name with spaces
	 * turned into underscores and ".web" appended.
	 */
	public void exportHTML(File exportDirectory)
	{
		
		String path = getProjectPath();
		if (path == null)
		{
			if (!save())
			{
				return;
			}
			path = getProjectPath();
		}

		// determine output file
		String name = getProjectName();
		name = name.replace(' ', '_');
		String fileName = StringUtils.substringBeforeLast(name, ".") + ".web";
		File pathDirectory = new File(path);
		File webDirectory = new File(pathDirectory.getParentFile(), fileName);
		int n = 0;
		// On a name clash a three-digit counter is tried: My_Proj.web, then My_Proj_001.web up to
		// My_Proj_099.web and My_Proj_100.web. After the condition has run 1000 times it stops at
		// My_Proj_1000.web, which is used even if it exists.
		while (webDirectory.exists() && n++ < 1000)
		{
			String prefix = "";
			if (n < 10)
			{
				prefix = "00";
			}
			else
				if (n < 100)
				{
					prefix = "0";
				}
			fileName =
				StringUtils.substringBeforeLast(name, ".")
					+ "_"
					+ prefix
					+ n
					+ ".web";
			webDirectory = new File(pathDirectory.getParentFile(), fileName);
		}

		try
		{
			// forceMkdir also succeeds when the directory already exists.
			FileUtils.forceMkdir(webDirectory);
		}
		catch (IOException e)
		{
			new AWTExceptionHandler().handle(this, e, ResourceManager.getResource("EXPORT_HTML_ERROR"));
			return;
		}

		FileOutputStream htmlOutputStream = null;
		// proceed with output
		try
		{
			File indexFile =
				new File(webDirectory, Util.FILE_SEPARATOR + "index.htm");

			htmlOutputStream =
				new FileOutputStream(indexFile);
			// The index is written with the platform default encoding.
			htmlOutputStream.write("<html>\n".getBytes());

			StringBuffer htmlOutputBuffer = new StringBuffer();
			htmlOutputBuffer.append(
				"<p><b>" + getProjectName() + " Project</b></p>\n<ol>\n");
			htmlOutputBuffer.append("<p><i>").append(
				System.getProperty("user.name")).append(
				"</i><br>");
			SimpleDateFormat simpleDateFormat =
				new SimpleDateFormat("MMM d, yyyy");
			Date today = Calendar.getInstance().getTime();
			htmlOutputBuffer.append("<i>").append(
				simpleDateFormat.format(today)).append(
				"</i></p>");
			htmlOutputBuffer.append("<p><b>Index</b></p>\n<ol>\n");

			int numberOfTabs = m_tabbedPanes.getTabCount();
			for (int i = 0; i < numberOfTabs; i++)
			{
				PLTab plTab = (PLTab)m_tabbedPanes.getComponentAt(i);
				// Each tab is exported unless it is a note that is not an HTML document. The index
				// links to the tab name with superscript markup, spaces turned into underscores
				// and ".htm" appended.
				if (!(plTab instanceof PLNote) ||
						((PLNote)plTab).isHTMLDocument())
				{
					plTab.exportHTML(webDirectory);
					String tabName = plTab.getName();
					tabName = Util.superScriptHtml(tabName);
					tabName = tabName.replace(' ', '_');
					htmlOutputBuffer.append(
						"<li><A HREF=\""
							+ tabName
							+ ".htm\">"
							+ tabName
							+ "</A></li>\n");
				}
			}
			htmlOutputBuffer.append("</ol>\n");

			htmlOutputStream.write(htmlOutputBuffer.toString().getBytes());
			htmlOutputStream.close();

			JOptionPane.showMessageDialog(
				this,
				"Project was saved as web html in "
					+ indexFile.getPath());

		}
		catch (IOException e)
		{
			new AWTExceptionHandler().handle(this, e, ResourceManager.getResource("EXPORT_HTML_ERROR"));
		}
		finally
		{
			IOUtils.closeQuietly(htmlOutputStream);
		}

	}
	
	/**
	 * The path is shown when known, else the name, with a trailing star while the document is
	 * modified.
	 */
	@Override
	public String getTitle()
	{
		String title = m_projectPath != null ? m_projectPath : m_projectName;
		
		if(isModified())
			title += "*";
		
		return title;
	}

	/**
	 * Each sample file is moved into the internal folder under a unique name built from its base
	 * name plus an underscore and its file type suffix. Related files go into a "<core>.io" folder
	 * named after the first saved file, so a first file run_1.csf puts them in run_1.io. Map files
	 * get ".map" appended. On an IOException the files moved so far are returned.
	 */
	@Override
	public List<File> saveResultFiles(List<File> sampleFiles, Map<File, IComputeEngine.TransferrableFiles> relatedFiles)
	{
		// the folder where all external entities are saved
		File projectFile = new File(m_projectPath);		
		File internalFolder =  ChemicalSpreadsheetItem.getInternalFolder(projectFile);

		List<File> savedFiles = new ArrayList<>();
		
		try
		{
			internalFolder.mkdirs();
			for(File sampleFile: sampleFiles)
			{
				String name = sampleFile.getName();
				CACheFileType fileType = CACheFileType.forName(name);
				name = name.substring(0, name.lastIndexOf('.')) + "_";
				File savedFile = Util.createUniqueFile(internalFolder, name, fileType.getSuffix(), 2);				
				FileUtils.moveFile(sampleFile, savedFile);
				savedFiles.add(savedFile);		
			}
			
			assert savedFiles.size() > 0 : "There must be at least one result file, right?";
			
			File mainSavedResult = savedFiles.get(0);			
			String nameCore = mainSavedResult.getName().substring(0, mainSavedResult.getName().lastIndexOf('.'));
			File relatedFilesFolder = new File(internalFolder, nameCore + ".io");
			relatedFilesFolder.mkdirs();
			
			for(File relatedFile: relatedFiles.keySet())
			{
				File targetFile = new File(relatedFilesFolder, relatedFile.getName());
				if(relatedFiles.get(relatedFile) == IComputeEngine.TransferrableFiles.MAPFILE)
				{
					targetFile = new File(relatedFilesFolder, relatedFile.getName() + ".map");
				}
				FileUtils.moveFile(relatedFile, targetFile);
			}
			
		}
		catch (IOException ioe)
		{
			m_log.error("Cannot save a temporary file: " + ioe.getLocalizedMessage(), ioe);
			JOptionPane.showMessageDialog(this, "Cannot save a temporary file: " + ioe.getLocalizedMessage(),  "Save error", JOptionPane.ERROR_MESSAGE);			
		}
		
		return savedFiles;
	}
	

	/**
	 * Related files are moved into the parent sample's io folder, each under a unique name, and
	 * the moved targets are returned. A failure stops the loop and returns what was already moved.
	 */
	@Override
	public List<File> saveResultFiles(File parentSampleFile, Map<File, IComputeEngine.TransferrableFiles> relatedFiles)
	{
		List<File> savedFiles = new ArrayList<>();

		try
		{
			File sampleIOFolder = Util.getIODir(parentSampleFile, true);

			for(File relatedFile: relatedFiles.keySet())
			{
				File targetFile = Util.createUniqueFile(new File(sampleIOFolder, relatedFile.getName()));
				FileUtils.moveFile(relatedFile, targetFile);
				savedFiles.add(targetFile);
			}			
		}
		catch (IOException ioe)
		{
			m_log.error("Cannot save a result file: " + ioe.getLocalizedMessage(), ioe);
			JOptionPane.showMessageDialog(this, "Cannot save a result file: " + ioe.getLocalizedMessage(),  "Save error", JOptionPane.ERROR_MESSAGE);			
		}
		
		return savedFiles;		
	}

	
	/**
	 * The sample is written as a csf file under a unique name in the internal folder of the
	 * current project path.
	 */
	@Override
	public File saveModifiedSample(ChemicalSample modifiedCS)
	{
		// the folder where all external entities are saved
		File projectFile = new File(m_projectPath);		
		File internalFolder =  ChemicalSpreadsheetItem.getInternalFolder(projectFile);

		String name = modifiedCS.getCSFName();
		File savedFile = Util.createUniqueFile(internalFolder, name, "csf", 2);		
		MoleculeIO.write(modifiedCS, savedFile.getAbsolutePath());
		
		return savedFile;
	}

	/**
	 * For each map frame, the map's sample is set to that frame, the map property is read, and a
	 * copy of the sample is written as sampleName_N.csf, with N counting from 1. With sampleName
	 * conf and three frames this gives conf_1.csf to conf_3.csf, renamed if they already exist.
	 * The files are added to the project tree under the internal folder when its node is found.
	 */
	@Override
	public List<File> extractChildSamples(File mapFile, String sampleName, PropertyColumn.MapType resultingMapType)
	{
		NewProjectItems extractedSamples = new NewProjectItems();
		WELVITIXMap map = null;
		
		// the folder where all external entities are saved
		File spreadsheetFile = new File(m_projectPath);		
		File internalFolder =  ChemicalSpreadsheetItem.getInternalFolder(spreadsheetFile);
		
		ProjectTreeModel model = ProjectExplorer.getInstance().getProjectPaths();
		
		try
		{
			internalFolder.mkdirs();
			map = new WELVITIXMap(mapFile);
			
			int mapPropertyOffset = map.getOffsetToElement(resultingMapType.getMapPropertyName());
			
			// A negative offset means the map lacks the property, so no frame is extracted.
			if (mapPropertyOffset >= 0)
			{
				for(int i=0; i< map.getNumberOfFrames(); i++)
				{
					MapFrame frame = map.getFrame(i);
					// Setting the frame first makes both the property value and the copy below
					// reflect that frame.
					map.setChemicalSampleToMapFrame(frame);
					double propertyValue = frame.valueAt(mapPropertyOffset);

					String targetName = sampleName + "_" + (i+1) + ".csf";
					File targetFile = Util.createUniqueFile(new File(internalFolder, targetName));
					
					// copy of the sample at the current frame
					ChemicalSample copy = map.getChemicalSample().copyAll();
					
					// property for calculation histories
					CalculationHistory calcHistories = (CalculationHistory)copy.getOrMakeSamplePart(DataDictionary.CALCULATIONID);
					
					// and the part within the history
					PartRef historyRef = calcHistories.getMostRecent();
					// A new history record is added unless the most recent record already came
					// from this map type's engine, in which case its value is overwritten.
					if(historyRef == null || 
							!calcHistories.getCalcSource(historyRef).equals(resultingMapType.getEngineName()))
					{
						// we add new calculation history record, except
						// if the same calculation was run before which 
						// will be the case of updating just one map property 
						historyRef = calcHistories.addNewPart();
						calcHistories.setCalcSource(historyRef, DataDictionary.getInstance().getOrMakeNameID("CONFLEX"));
					}					
									
					// property that is being updated
					NameID calcHistPropName = DataDictionary.getInstance().getOrMakeNameID(resultingMapType.getCalculationHistoryPropertyName());
					if(calcHistPropName == null)
					{
						m_log.error("Cannot extract samples, requested property does not exist: " + resultingMapType.getCalculationHistoryPropertyName());
						JOptionPane.showMessageDialog(
								this, 
								"Cannot extract samples, requested property does not exist: " + resultingMapType.getCalculationHistoryPropertyName(),
								"Save error", JOptionPane.ERROR_MESSAGE);
						// Stops extraction, keeping any samples already written for earlier
						// frames.
						break;											
					}
					
					DoubleProperty calcHistProperty = (DoubleProperty)calcHistories.getOrMakeProperty(resultingMapType.getCalculationHistoryPropertyName());					
					calcHistProperty.set(historyRef, propertyValue);
					
					// Samples with an MD box are registered as cells, others as molecules.
					DocumentType docType = copy.getMDBox() != null ? DocumentType.CELL : DocumentType.MOLECULE;
					MoleculeIO.write(copy, targetFile.getAbsolutePath());
					copy.destroy();
					
					extractedSamples.add(new NewProjectItem(targetFile, docType), true);				
				}
				
			}
			else
			{
				m_log.error("Cannot extract samples, requested map property does not exist: " + resultingMapType.getMapPropertyName());
				JOptionPane.showMessageDialog(this, "Cannot extract samples, requested map property does not exist: " + 
						resultingMapType.getMapPropertyName(), "Save error", JOptionPane.ERROR_MESSAGE);
			}
			
			map.close();
			
			// finally, populate the project tree with all the extracted samples
			
			DefaultProjectTreeNode internalFolderNode = model.getNode(internalFolder); 
			
			if(internalFolderNode != null && extractedSamples.size() > 0) 
			{				
				ProjectExplorer.getInstance().addItemsToProject(internalFolderNode, extractedSamples, false);
			}
			
		}
		catch (CACheException ce)
		{
			// After an error the map is closed, the message shown, and whatever was extracted
			// before the failure is still returned below.
			if(map != null)
			{
				map.close();				
			}
			m_log.error("Cannot extract samples: " + ce.getLocalizedMessage(), ce);
			JOptionPane.showMessageDialog(this, "Cannot extract samples: " + ce.getLocalizedMessage(),
					"Save error", JOptionPane.ERROR_MESSAGE);
		}
		catch (IOException ioe)
		{
			if(map != null)
			{
				map.close();				
			}
			m_log.error("Cannot extract samples: " + ioe.getLocalizedMessage(), ioe);
			JOptionPane.showMessageDialog(this, "Cannot extract samples: " + ioe.getLocalizedMessage(), "Save error", JOptionPane.ERROR_MESSAGE);			
		}

		ArrayList<File> justFiles = new ArrayList<File>();
		for(NewProjectItem item: extractedSamples.getItems())
		{
			justFiles.add(item.getItemFile());
		}
		
		return justFiles;
	}

	
	/**
	 * Also removes the sibling "<core>.io" folder, so /x/s_3.csf takes /x/s_3.io with it. The
	 * result of the file delete is not checked.
	 */
	@Override
	public void deleteChildSample(File sampleFile)
	{
		sampleFile.delete();
		String nameCore = sampleFile.getName().substring(0, sampleFile.getName().lastIndexOf('.'));
		File ioFolder = new File(sampleFile.getParentFile(), nameCore + ".io");
		if(ioFolder.exists())
			Util.deleteDirectory(ioFolder);
	}

	
	/**
	 * Runs when the frame starts closing, before the window is disposed.
	 */
	public class DetachHandler extends InternalFrameAdapter
	{
		@Override
		public void internalFrameClosing(InternalFrameEvent event)
		{
			detachAndSave();
		}

		/**
		 * Detaches all running procedures from all spreadsheet cells
		 * and saves spreadsheet file after that.
		 */
		public void detachAndSave()
		{
			// Remote procedures in use by queued or evaluating cells are detached, and the sheet
			// is saved only if at least one was detached.
			int detachedCount = 0;
			
			// detach running remote procedures that refer to cells being evaluated
			List<Cell> cellsBeingEvaluated = getCellsBeingEvaluated();
			Set<CACheProcedure> experimentsToDetach = getExperimentsToDetach(cellsBeingEvaluated);
						
			for(CACheProcedure experimentToDetach: experimentsToDetach)
			{
				m_log.info("Detaching " + experimentToDetach + " because its spreadsheet is being closed");
				ProcedureDispatcher.getInstance().detach(experimentToDetach);
				detachedCount++;
			}
			
			if(detachedCount > 0)
			{
				// For an untitled sheet this save opens the file chooser.
				save(); 
				m_log.info(String.format("Spreadsheet saved because %d experiments got detached", detachedCount ));
			}
		}

		/**
		 * Procedures on a local server are skipped, and only SUBMITTED or STARTED ones are
		 * considered. The set keeps a procedure once even when several cells refer to it.
		 */
		private Set<CACheProcedure> getExperimentsToDetach(List<Cell> evaluatedCells)
		{
			Set<CACheProcedure> experimentsToDetach = new HashSet<CACheProcedure>();
			
			for(ManagedProcedure manProc : ManagedProcedures.getInstance().getManagedProceduresSnapshot())
			{
				CACheProcedure proc = manProc.getProcedure();
				if(Util.isLocalAddress(proc.getServer()))
					continue;
				
				// the semantics of the two states:
				// - submitted: sent to the computing server, is waiting for the execution engine to pick it up
				// - started: properly registered by the execution engine
				if(!(proc.getState() == ProcedureState.SUBMITTED || 
						proc.getState() == ProcedureState.STARTED))
					continue;
				
				// go through the cells being evaluated
				for(Cell referingCell : evaluatedCells)
				{
					String cellID = referingCell.getID(false);
					if(proc.isReferencedBySpreadsheetCell(cellID))
					{			
						experimentsToDetach.add(proc);
					}
				}
			}
			
			return experimentsToDetach;
		}
		/**
		 * Collects the non-null cells of every worksheet whose status is QUEUED or EVALUATING.
		 */
		private List<Cell> getCellsBeingEvaluated()
		{
			List<Cell> evaluatedCells = new ArrayList<Cell>();
			for(PLWorksheet ws : getAllWorksheets())
			{
				for(Enumeration columns = ws.getAllColumns(); columns.hasMoreElements();)
				{
					Column column = (Column) columns.nextElement();
					for(Cell cell : column.getAllNonNullCells())
					{
						if(cell.getEvaluationStatus() != Cell.QUEUED &&
								cell.getEvaluationStatus() != Cell.EVALUATING)
							continue;
						evaluatedCells.add(cell);
					}
				}
			}
			
			return evaluatedCells;
		}		
	}

	/**
	 * Only QSAR columns count, and not after dispose has cleared the tabs; a removed column is
	 * handled like one about to be reevaluated.
	 */
	@Override
	public void columnRemoved(Column col)
	{
		if(col instanceof QSARColumn && m_tabbedPanes != null)
		{
			qsarColumnAboutToBeReevaluated((QSARColumn)col);
		}
	}

	/**
	 * Dependent tabs are collected first and removed afterwards. Removing inside the index loop
	 * would shift later tabs down: with dependent tabs at 1 and 2, removing index 1 moves the
	 * second to 1 and the loop, now at 2, would skip it.
	 */
	@Override
	public void qsarColumnAboutToBeReevaluated(QSARColumn col)
	{
		// tabs that depend on the QSAR model being replaced
		// must be removed

		ArrayList<Component> tabsToBeRemoved = new ArrayList<Component>();
		for(int i=0; i<m_tabbedPanes.getTabCount(); i++)
		{
			String tabTitle = m_tabbedPanes.getTitleAt(i);
			if(col.isModelNumberDependent(tabTitle))
			{	
				tabsToBeRemoved.add(m_tabbedPanes.getComponentAt(i));
			}
		}
		
		for(Component tab: tabsToBeRemoved)
		{
			m_tabbedPanes.remove(tab);
		}		
	}

	/**
	 * For each source sample cell whose file is missing, a file of the same name is looked up in
	 * sourceFolder. When the spreadsheet has a node in the project tree, the file is copied into
	 * the internal folder and the copy is referenced; otherwise the file in sourceFolder is
	 * referenced where it is. Paths are relative to the folder of the project file, and a copy
	 * error stops at that cell.
	 */
	public void fixChemicalSampleReferences(PLWorksheet worksheet, File sourceFolder) throws IOException
	{
		ProjectTreeModel model = ProjectExplorer.getInstance().getProjectPaths();
		DefaultProjectTreeNode spreadsheetNode = model.getNode(new File(this.getProjectPath()));
		
		File projectFile = new File(m_projectPath);
		File internalFolder = (spreadsheetNode != null ? ChemicalSpreadsheetItem.getInternalFolder(projectFile) : null) ;
		NewProjectItems newItems = new NewProjectItems();
		
		for(SampleCell cell: worksheet.getSourceSampleCells())
		{
			ChemicalSampleReference ref = cell.getChemicalSampleReference();
			if(ref.referencedFileExists())
				continue;
			
			// let's see if there is anything in the sourceFolder 
			File candidate = new File(sourceFolder, ref.getName());
			if(!candidate.exists())
				continue;

			// this file will need to be referenced from the new spreadsheet
			String relativePath = null;
			if(internalFolder != null)
			{
				File target = new File(internalFolder, candidate.getName());
				FileUtils.copyFile(candidate, target);
				relativePath = Util.convertToRelativePath(
						projectFile.getParentFile().getAbsolutePath(), target.getAbsolutePath());

				DocumentType docType = null;
				newItems.add(new NewProjectItem(target, docType), true);									
			}
			else
			{
				relativePath = Util.convertToRelativePath(
						projectFile.getParentFile().getAbsolutePath(), candidate.getAbsolutePath());				
			}	
			
			// The cell is told to rebuild its document before its reference gets the new relative
			// path.
			cell.forceDocumentRecreation();
			ref.setRelativePath(projectFile.getParentFile(), relativePath, true);
			
		}
		
		// copying files should be reflected in the project tree
		if(newItems.size() > 0)
		{
			// The tree is updated only when files were copied and the internal folder has a node.
			DefaultProjectTreeNode internalFolderNode = model.getNode(internalFolder); 
			
			if(internalFolderNode != null)
				ProjectExplorer.getInstance().addItemsToProject(internalFolderNode, newItems, false);
		}
	}

	
	/**
	 * Walks the data model's columns, skipping any that are not spreadsheet Columns, and removes
	 * every cell reference from the shared pool.
	 */
	private void removeReferencesFromPool()
	{
		for(PLWorksheet worksheet: getAllWorksheets())
		{
			Enumeration<TableColumn> columnEnum = worksheet.getDataModel().getAllColumns();
			while(columnEnum.hasMoreElements())
			{
				TableColumn tc = columnEnum.nextElement();
				
				if(!(tc instanceof Column))
					continue;
				
				for(Cell cell: ((Column)tc).getAllNonNullCells())
				{
					if(cell.getChemicalSampleReference() != null)
					{
						ChemicalSamplePool.getInstance().removeReference(cell.getChemicalSampleReference());
					}
				}
			}
		}
	}

	/**
	 * Runs the same detach-and-save as closing the frame.
	 */
	public void detach()
	{
		detachHandler.detachAndSave();		
	}
	
	/**
	 * 
	 * @return the auto-save utilities of this window
	 */
	public AutoSaveUtil getAutoSaveUtil()
	{
		return m_autoSaveUtil;
	}
	
	/**
	 * Only worksheet tabs are handled. The QSAR column is the first selected column when it is
	 * one; with no selection, the sheet's only QSAR column is used. No QSAR column, or more than
	 * one, shows a message instead.
	 */
	private void copyQSARDescriptors()
	{
		PLTab activeTab = getActivePLTab();

		if(!(activeTab instanceof PLWorksheet))
		{
			JOptionPane.showMessageDialog(this, "Initial implementation is too stupid to handle non-Worksheet tabs", "Copy descriptors", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		
		QSARColumn qsarColumn = null;
		
		PLWorksheet worksheet = (PLWorksheet)activeTab; 
		
		Column[] selectedColumns = worksheet.getSelectedColumns();
		// Only the first selected column is checked.
		if(selectedColumns.length > 0)
		{
			if(selectedColumns[0] instanceof QSARColumn)
			{
				qsarColumn = (QSARColumn)selectedColumns[0];
			}
			else
			{
				JOptionPane.showMessageDialog(this, "Selected column is not a QSAR :-(", "Copy descriptors", JOptionPane.INFORMATION_MESSAGE);				
			}
		}
		else
		{
			// count QSAR columns first:
			int qsarCount = 0;
			Enumeration columns = worksheet.getAllColumns();
			while(columns.hasMoreElements())
			{
				if(columns.nextElement() instanceof QSARColumn)
					++qsarCount;
			}
			
			if(qsarCount == 0)
			{
				JOptionPane.showMessageDialog(this, "Cannot locate any QSAR :-(", "Copy descriptors", JOptionPane.INFORMATION_MESSAGE);								
			}
			else if(qsarCount > 1)
			{
				JOptionPane.showMessageDialog(this, "Multiple QSAR's located, select the interesting one and retry.", "Copy descriptors", JOptionPane.INFORMATION_MESSAGE);											
			}
			else
			{
				Enumeration qsarSearch = worksheet.getAllColumns();
				while(qsarSearch.hasMoreElements())
				{
					Object column = qsarSearch.nextElement();
					if(column instanceof QSARColumn)
					{
						qsarColumn = (QSARColumn)column;
						break;						
					}
				}				
			}
		}
		
		if(qsarColumn != null)
		{
			String text = qsarColumn.getDescriptors();
			
			StringSelection stsel = new StringSelection(text);
			Clipboard clipBoard = Toolkit.getDefaultToolkit().getSystemClipboard();
			// The descriptors go to the system clipboard as plain text, with the workspace as
			// clipboard owner.
			clipBoard.setContents(stsel, Workspace.getInstance());
			String message = String.format("Descriptors of %s in %s\nhave been placed in a clipboard as tab-separated values", qsarColumn.getHeading(false), this.getTitle());			
			JOptionPane.showMessageDialog(this, message, "Copy descriptors", JOptionPane.INFORMATION_MESSAGE);
		}
	}
	
	
    /**
     * Applies a tab rename in its constructor, then toggles between old and new names on undo and
     * redo.
     */
    class WBUndoableChangeTabName implements UndoableEdit
    {
    	Component m_tab = null;
    	String m_oldName = "new name";
    	String m_newName = "old name";
    	JTabbedPane m_tabs = null;
    	String m_commandName = "WBUndoableChangeTabName";
    	
    	public WBUndoableChangeTabName(String commandName,
									JTabbedPane tabbedPanes,
									Component tab, 
									String oldName, 
									String newName) 
    	{
    		m_tab = tab;
    		m_oldName = oldName;
    		m_newName = newName;
    		m_tabs = tabbedPanes;
    		m_commandName = commandName;
    		doCommand();
    	}
    	
    	/**
    	 * Sets the new name, then selects the tab, removes it and inserts it again at the same
    	 * index so the title shows the new name, and selects it once more.
    	 */
    	private void doCommand()
    	{
    		m_tab.setName(m_newName);
    		m_tabs.setSelectedComponent(m_tab);
    		
			// The renamed tab is selected, removed and reinserted at the same index to refresh its
			// title.
			int index = m_tabs.getSelectedIndex();
			m_tabs.remove(index);
			m_tabs.insertTab(m_tab.getName(), null, m_tab, null, index);
			m_tabs.setSelectedComponent(m_tab);
			m_tabbedPanes.repaint();
    		
    	}
		/**
		 * Restores the old name using the same remove-and-reinsert steps as doCommand.
		 */
		public void undo() throws CannotUndoException
		{
			m_tab.setName(m_oldName);
			m_tabs.setSelectedComponent(m_tab);
			
			int index = m_tabs.getSelectedIndex();
			m_tabs.remove(index);
			m_tabs.insertTab(m_tab.getName(), null, m_tab, null, index);
			m_tabs.setSelectedComponent(m_tab);
			m_tabbedPanes.repaint();
		}

		public boolean canUndo()
		{
			return true;
		}

		public void redo() throws CannotRedoException
		{
			try
			{
				doCommand();
			}
			catch(Exception e)
			{
				// Any failure while reapplying the name becomes a CannotRedoException.
				throw new CannotRedoException();
			}
		}

		public boolean canRedo()
		{
			return true;
		}

		public void die()
		{
		}

		/**
		 * Never merges with other edits, so each rename is its own undo step.
		 */
		public boolean addEdit(UndoableEdit anEdit)
		{
			return false;
		}

		public boolean replaceEdit(UndoableEdit anEdit)
		{
			return false;
		}

		public boolean isSignificant()
		{
			return true;
		}

		/**
		 * Returns the command name passed in, which the popup rename gives as the RENAME resource.
		 */
		public String getPresentationName()
		{
			return m_commandName;
		}

		public String getUndoPresentationName()
		{
			return "Undo: " + getPresentationName();
		}

		public String getRedoPresentationName()
		{
			return "Redo: " + getPresentationName();
		}
    		
    	
    }
	
	/**
	 * Registered with the global focus manager, so it sees key events for every window and acts
	 * only while this one is selected.
	 */
	private class SpreadsheetKeyEventDispatcher implements KeyEventDispatcher
	{

		public boolean dispatchKeyEvent(KeyEvent e)
		{
			if(!isSelected())
				return false;

			// as we are in keyboard focus manager, we need to explicitly check for the key code, modifiers, and the event type  
			if(e.getKeyCode() == KeyEvent.VK_D && e.isControlDown() && e.isShiftDown() && e.getID() == KeyEvent.KEY_PRESSED)
			{
				copyQSARDescriptors();				
				return true;
			}
			
			return false;
		}
		
	}

	
	
}
