/*
 * Acts as the application's single main frame and holds process-wide state in static fields: QSAR
 * tuning values, the compute thread limit, the clipboard data model and the microscope frame. The
 * private constructor copies saved preferences into those statics, including fields owned by
 * AutoQSARColumn and BestQSARs, and then starts loading the data dictionary on a worker thread.
 * Each static setter updates the in-memory value and then writes it to WELVITIXPreferences, so the
 * next start sees the same setting. Window helpers act on m_openWindowList to tile, cascade, set
 * wait cursors and raise project windows. Clipboard state has two parts: setClipboardDataModel
 * stores copied cells and clears the lost-ownership flag, and either lostOwnership method sets
 * that flag again.
 */
package com.welvitix.workspace.chemicalspreadsheet;

import com.commonplatform.framework.mdi.MDIChildWindow;
import com.commonplatform.framework.ui.IconFactory;
import com.commonplatform.framework.ui.WelvitixSplashScreen;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.SwingWorkerThread;
import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSampleReference;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.dialog.CACheFileChooser;
import com.welvitix.install.License;
import com.welvitix.install.PluginLicense;
import com.welvitix.install.SpreadsheetLicense;
import com.welvitix.workspace.MRUItems;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;
import com.welvitix.workspace.chemicalspreadsheet.table.AutoQSARColumn;
import com.welvitix.workspace.chemicalspreadsheet.table.BestQSARs;
import com.welvitix.workspace.chemicalspreadsheet.table.ColumnDescriptor;
import com.welvitix.workspace.chemicalspreadsheet.table.DataModel;
import com.welvitix.workspace.chemicalspreadsheet.workbook.PLWorksheet;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Singleton main frame: the constructor is private, so getInstance is the only way to obtain it.
 */
public class ProjectLeader extends ProjectLeaderMainFrame
{ private static ProjectLeader m_projectLeader;
	private static Logger	m_log	= LogManager.getLogger( ProjectLeader.class );

	private MRUItems							        m_MRUItems;
	protected ButtonGroup						        m_windowButtonGroup;


	/**
	 * Counts calls to newProject; it starts at 0, so after the first call getNewProjectNumber
	 * returns 1.
	 */
	private int									    m_newProjectNumber						                       = 0;
	/**
	 * Holds the references that openNewFileInWorkspace received while they were in the editing
	 * state.
	 */
	private List								    m_editingReferences						                     = new ArrayList();

	/**
	 * Copied cells shared by every window; null means nothing has been copied, and canPaste relies
	 * on that.
	 */
	private static DataModel					    m_copiedCells;
	public static final int						    preferredColumnWidth					                         = 100;

	/**
	 * Tab type codes accepted by createPLTabElement; each maps to one of the type strings declared
	 * below.
	 */
	public static final int						    WORKSHEET								                               = 0;
	public static final int						    EXPLANATION								                           = 1;
	public static final int						    GRAPH									                                 = 2;
	public static final int						    QSAR_SCATTER							                           = 3;
	public static final int						    GALLERY									                             = 4;

	/**
	 * Name of the attribute on the PLTab element that holds one of the *_TYPE strings.
	 */
	public static final String					    TYPE									                                 = "type";
	public static final String					    WORKSHEET_TYPE							                           = "workbook";
	public static final String					    EXPLANATION_TYPE						                           = "explanation";
	public static final String					    GALLERY_TYPE							                             = "gallery";
	public static final String					    GRAPH_TYPE								                             = "graph";
	public static final String					    QSAR_SCATTER_TYPE						                           = "QSARscatter";
	public static final String					    TAB										                                     = "PLTab";
	public static final String					    PROJECTLEADER_TYPE						                       = "ProjectLeader";
	public static final int						    HEADER_VERSION							                           = 1;

	/**
	 * True only while openNewFileInWorkspace is running, and cleared again before it returns.
	 */
	private boolean								    m_isWaitingForWorkspaceStartup			                       = false;

	/**
	 * Starts at 1 and is replaced by the saved preference when the singleton is built.
	 */
	private static int							    m_maximumNumberOfConcurrentComputeThreads		                   = 1;
	/**
	 * Stays null until setQSARPreconditioningProcedure receives a non-null descriptor; the
	 * constructor does not load it.
	 */
	private static ColumnDescriptor				    QSAR_PRECONDITIONING_PROCEDURE			                       = null;
	/**
	 * Default model name, kept only until the constructor reads the saved preference.
	 */
	private static String						    QSAR_QM_MODEL							                             = "PM6";
	/**
	 * Set by either lostOwnership method and cleared by setClipboardDataModel.
	 */
	private static boolean						    m_lostClipboardOwnership				                       = false;
	/**
	 * Null means no microscope frame exists; getStructureMicroscopeVisible and
	 * setMicroscopeLocation both test for null.
	 */
	public static ChemicalSampleMicroscopeFrame	chemicalSampleMicroscopeFrame;

	/**
	 * Preferences are copied into static fields before anything else runs, so code that reads
	 * those statics later sees the saved values rather than the defaults.
	 */
	private ProjectLeader() throws HeadlessException
	{
	    setIconImage( IconFactory.getImage( IconFactory.FRAME_ICON ) );

	    m_maximumNumberOfConcurrentComputeThreads = WELVITIXPreferences.getMaximumNumberOfConcurrentComputeThreads();

	    QSAR_QM_MODEL = WELVITIXPreferences.getQSARQMModel();


	    // Writes a static field of AutoQSARColumn, so every column reads the same
	    // preference-backed limit.
	    AutoQSARColumn.ACCEPTABLE_CORRELATION_MAXIMUM = WELVITIXPreferences.getQSARAcceptableCorrelationMaximum();

	    AutoQSARColumn.QSAR_TEST_SAMPLING_FREQUENCY = WELVITIXPreferences.getQSARSamplingFrequency();
	    AutoQSARColumn.THRESHOLD_FOR_QSAR_TEST = WELVITIXPreferences.getThresholdForQSARTest();

	    BestQSARs.MAX_NUMBER_BEST_QSARS = WELVITIXPreferences.getNumberOfOtherQSARS();

	    // Returns at once; the dictionary is built on a worker thread, so construction does not
	    // wait for it.
	    loadDataDictionary();

	    setIconImage( IconFactory.getImage( IconFactory.FRAME_ICON ) );

	    // Stores the display country name of the default locale, for example "United States" for
	    // en_US.
	    WELVITIXPreferences.setCACheLocale( Locale.getDefault().getDisplayCountry() );





	    validate();
	}

	/**
	 * Synchronized so that two threads calling it for the first time cannot each create an
	 * instance; creation is lazy.
	 */
	public synchronized static ProjectLeader getInstance()
	{
	    if ( m_projectLeader == null )
        { m_projectLeader = new ProjectLeader();
        }

        return m_projectLeader;
	}

	public void onLineBooks()
	{
	}

	public void helpTopics()
	{
	}



	public void usingHelp()
	{
	}



	public ProjectWindow newProject()
	{	m_newProjectNumber++;

        ProjectWindow projectWindow = null;





		return projectWindow;
	}


	/**
	 * The chooser opens in the saved open-from directory, and only an approved choice reaches
	 * openFile, so cancelling does nothing. Exceptions from openFile reach the caller, unlike in
	 * handleOpenFile.
	 */
	public void open() throws Exception
	{  // show a file chooser
	    CACheFileChooser m_fileChooser = new CACheFileChooser( this, false, false );
        m_fileChooser.setCurrentDirectory( WELVITIXPreferences.getCACheOpenFromPath() );



    	// show the open DIALOG

    	int result = m_fileChooser.showOpenDialog();

    	// if the user selected a file...

    	if ( result == JFileChooser.APPROVE_OPTION )
    	{

    	    File file = m_fileChooser.getSelectedFile();
    	    openFile( file.getPath() );

    	}



	}

	public MRUItems getMRUItems()
	{	return m_MRUItems;
	}



	/**
	 * If getting the spreadsheet license throws a RuntimeException, the splash is ended, an error
	 * dialog built from resource text is shown, and the process exits with status 0.
	 */
	private static void validateLicense(WelvitixSplashScreen splash)
	 { License license = null;

       try { license = SpreadsheetLicense.getInstance();
	       }
        catch ( RuntimeException e )
        { splash.processEnded( false );

          String errMessage = null;

          if ( license == null )
          { errMessage = "Invalid License";
          }
          else
          { errMessage = license.getInValidLicenseErrMsg();
          }

          JOptionPane.showMessageDialog
          ( splash.getUIComponent(),
            ResourceManager.getResource( "INVALID_WORKSPACE_LICENSE" )+"\n"+errMessage,
            ResourceManager.getResource( "ERROR_TITLE_KEY" ),
            JOptionPane.ERROR_MESSAGE
          );

	      System.exit(0);
        }

        // Only a license whose type is "Time bomb" puts its end date, followed by a blank line, on
        // the splash; any other type passes an empty string.
        String licenseString = new String();

        String licenseType = SpreadsheetLicense.getInstance().getType();

        if( licenseType.equals( "Time bomb" ) )
        { licenseString += SpreadsheetLicense.getInstance().getEndDate()+ "\n\n";

        }

        splash.setEndDateString( licenseString );
        splash.processInProgress( "License valid..." );
     }

	public void setMicroscopeVisible( boolean visible )
	{	if ( chemicalSampleMicroscopeFrame != null ) { chemicalSampleMicroscopeFrame.setVisible( visible ); }
	}

	public ChemicalSampleMicroscopeFrame getMicroscopeFrame()
	{	return chemicalSampleMicroscopeFrame;
	}


	public void cascadeFrames()
	{	Util.cascadeWindows( m_openWindowList );
	}



	/**
	 * Set the wait cursor for all windows.
	 */
	public void setWaitCursor( boolean on )
	{	Iterator windows =  m_openWindowList.iterator ();
       	
		while ( windows.hasNext () )
        { 
		  Util.setWaitCursor(( Component )windows.next (), on );
    	}

	    Util.setWaitCursor( this, on );

	}


	/**
	 * Wraps openFile for external open requests: a failure is logged and shown in a dialog with
	 * the path and message, parented to the workspace main frame, and is not rethrown.
	 */
	@Override 
	public void handleOpenFile(String path)
	{			

		try 
		{
			openFile(path);
		}
		catch( Exception e )
		{	m_log.error(e);
		    JOptionPane.showMessageDialog
		    ( Workspace.getInstance().getMainFrame(),
		      ResourceManager.getResource( "FILE_OPEN_ERROR" )+" "+path+": " +e.getMessage(),
		      ResourceManager.getResource( "ERROR_TITLE_KEY" ),
		      JOptionPane.ERROR_MESSAGE
		    );			
		}		
	}  	

	/**
	 * Raises the first ProjectWindow whose path matches fileName exactly, as a case-sensitive
	 * string comparison. Other window types and windows without a path are skipped, and false
	 * tells the caller that no open project matched.
	 */
	public boolean bringProjectToFront( String fileName )
	{	for (Iterator<Object> iterator = m_openWindowList.iterator();iterator.hasNext();) 
		{	Object object = iterator.next();
			if ( object instanceof ProjectWindow )
			{  ProjectWindow projectWindow = ( ProjectWindow )object;
			   if ( projectWindow.getProjectPath() != null && projectWindow.getProjectPath().equals( fileName) )
		       {   projectWindow.setVisible( true );
			       projectWindow.toFront();
		           return true;
		       }
			}

		}

		return false;
	}



 	public boolean handleQuit()
	{
	    int count = m_openWindowList.size();

	    for (int i = count - 1; i > -1; i--)
	    { JFrame frame = ( JFrame )m_openWindowList.get(i);
	    }


	    return true;
	}


	/**
	 * Tile the open windows on each screen configuration.
	 */
	protected void tileWindows( Vector openWindows, JFrame selected )
	{   Vector localWindows = null;


	    GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
    	GraphicsDevice[] gs = ge.getScreenDevices();



    	for (int j = 0; j < gs.length; j++)
        { GraphicsDevice gd = gs[j];
          GraphicsConfiguration[] gc = gd.getConfigurations();

          for (int i = 0; i < gc.length; i++)
          { Rectangle gcBounds = gc[i].getBounds();

		    // With several devices or configurations, only the windows Util.getLocalWindows
		    // assigns to these bounds are tiled there; with one monitor and one configuration the
		    // whole list goes to its bounds.
		    if ( gs.length > 1 || gc.length > 1 )
		    { localWindows = Util.getLocalWindows( openWindows, gcBounds );
         	}
          	else
          	{ localWindows = openWindows;
		    }

           	Util.tileWithoutSharedWindow ( localWindows, gcBounds, Util.getSelectedWindow(openWindows) );
		  }
		}


	}


	public Vector getAllOpenWindows()
    {
		return m_openWindowList;

    }

	public int getNewProjectNumber ()
	{
		return( m_newProjectNumber );

	}

    /**
     * DataDictionary.getInstance runs in construct, off the calling thread; start() begins the
     * work, and the built dictionary is the worker's result.
     */
    private void loadDataDictionary( )
    {	SwingWorkerThread swt = new SwingWorkerThread()
		{
	        @Override
	        public Object construct()
			{
	            m_log.debug("loadDataDictionary --> Start");

				DataDictionary dataDictionry = DataDictionary.getInstance();

				m_log.debug("loadDataDictionary --> End");

				return dataDictionry;
          	}

		};

    	swt.start();
    }

	/**
	 * Shows the wait cursor and sets the waiting flag for the whole call, and resets both in the
	 * reverse order before returning. basePath must not be null, because endsWith is called on it
	 * directly.
	 */
	public ChemicalSampleReference openNewFileInWorkspace( String basePath )
	{	setWaitCursor( true );
		setWaitingForWorkspaceStartup( true );

		ChemicalSampleReference result = null;

		// Strips one trailing separator, for example "/data/proj/" becomes "/data/proj", using the
		// last occurrence.
		if ( basePath.endsWith( Util.FILE_SEPARATOR ) )
		{ basePath = StringUtils.substringBeforeLast( basePath, Util.FILE_SEPARATOR );
		}

		if ( result != null )
		{	m_log.info( "the current value of isEditing is " + result.isEditing()  );

			// Only a reference that reports it is editing is tracked in m_editingReferences.
			if ( result.isEditing() ) { m_editingReferences.add( result ); }
		}
		else
		{	m_log.error( "could not get a response from the server" );
		}

		setWaitingForWorkspaceStartup( false );
		setWaitCursor( false );

		return result;
	}	 	
	public  void handleWorkspaceOpen(ChemicalSampleReference ref)
	{
		for (int i = 0; i < m_openWindowList.size(); i++) 
		{	JFrame frame = ( JFrame )m_openWindowList.elementAt( i );
		}
		 
	}
	 
	
	/**
	 * Clipboard owner callback: it logs the clipboard and marks ownership as lost.
	 */
	public void lostOwnership(Clipboard clipboard, Transferable contents)
	{	m_log.info( "lost ownership of the clipboard: " + clipboard );

		m_lostClipboardOwnership = true;

	}

	/**
	 * Static form of the callback, for callers that do not have a clipboard instance.
	 */
	public static void lostOwnership()
    {	m_log.info( "lost ownership of the clipboard"  );

    	m_lostClipboardOwnership = true;
    }

	/**
	 * Returns the previously stored model, which may be null, and clears the lost flag because
	 * this process owns the new copy.
	 */
	public static DataModel setClipboardDataModel( DataModel copiedCells )
	{ DataModel oldCopiedCells = m_copiedCells;

      m_copiedCells = copiedCells;

      m_lostClipboardOwnership = false;

      return oldCopiedCells;
	}

	public static DataModel getClipboardDataModel()
	{ return (m_copiedCells != null) ? m_copiedCells.trimDefaultColumns() : null;
	}

	public static  boolean canPaste()
	{	return m_copiedCells != null;
	}

	/**
	 * Builds a bare PLTab element for the given type code, for example GRAPH gives type="graph". A
	 * code outside 0 to 4 matches no case, so the element has no type attribute.
	 */
	public static Element createPLTabElement( int tabType )
	{	Element result = DocumentHelper.createElement( TAB );

		switch ( tabType )
		{	case WORKSHEET :
			{	result.addAttribute( TYPE, WORKSHEET_TYPE );
				break;
			}

			case EXPLANATION :
			{	result.addAttribute( TYPE, EXPLANATION_TYPE );
				break;
			}

			case GRAPH :
			{	result.addAttribute( TYPE, GRAPH_TYPE );
				break;
			}

			case QSAR_SCATTER :
			{	result.addAttribute( TYPE, QSAR_SCATTER_TYPE );
				break;
			}

			case GALLERY :
			{	result.addAttribute( TYPE, GALLERY_TYPE );
				break;
			}
		}

		return result;
	}

	public boolean isWaitingForWorkspaceStartup ()
	{
		return( m_isWaitingForWorkspaceStartup );
	}

 	public boolean hasWorkspace()
 	{
		// For a base path P, the candidates are P/Workspace.exe, P/Workspace.app and P/Workspace
		// with no extension; finding any one of them returns true.
		String workspacePath = WELVITIXPreferences.getCAChePath()+Util.FILE_SEPARATOR+"Workspace";

		File workspaceApplicationWindows = new File( workspacePath + ".exe" );
		File workspaceApplicationMac = new File( workspacePath+".app" );
		File workspaceApplicationLinux = new File( ""+workspacePath );

		return workspaceApplicationWindows.exists() || workspaceApplicationMac.exists() ||  workspaceApplicationLinux.exists();
	}


    public void setWaitingForWorkspaceStartup ( boolean value )
    {
    	m_isWaitingForWorkspaceStartup = value;
    }

	public static int getNumberOfConcurrentComputeThreads()
	{  return m_maximumNumberOfConcurrentComputeThreads;
	}

	/**
	 * Updates the in-memory limit first and then writes the same value to preferences; the setters
	 * below follow this pattern.
	 */
	public static void setMaximumNumberOfConcurrentComputeThreads( int maximumNumberOfConcurrentThreads)
	{ m_maximumNumberOfConcurrentComputeThreads = maximumNumberOfConcurrentThreads;
	  WELVITIXPreferences.setMaximumNumberOfConcurrentComputeThreads( m_maximumNumberOfConcurrentComputeThreads );
	}

	public static void setAcceptableCorrelationMaximum ( Double acceptableCorrelationMaximum )
	{ AutoQSARColumn.ACCEPTABLE_CORRELATION_MAXIMUM = acceptableCorrelationMaximum;
	  WELVITIXPreferences.setAcceptableCorrelationMaximum ( acceptableCorrelationMaximum );
	}

	public static void setQSARSamplingFrequency( Integer QSARSamplingFrequency)
	{ AutoQSARColumn.QSAR_TEST_SAMPLING_FREQUENCY = QSARSamplingFrequency;
	  WELVITIXPreferences.setQSARTestSamplingFrequency( QSARSamplingFrequency );
	}

	public static void setThresholdForQSARTest( Integer thresholdForQSARTest )
	{ AutoQSARColumn.THRESHOLD_FOR_QSAR_TEST = thresholdForQSARTest;
	  WELVITIXPreferences.setThresholdForQSARTest( thresholdForQSARTest );
	}

	public static void setNumberOfOtherQSARS( Integer numberOfOtherQSARS )
	{ BestQSARs.MAX_NUMBER_BEST_QSARS = numberOfOtherQSARS;
	  WELVITIXPreferences.setNumberOfOtherQSARS( numberOfOtherQSARS );
	}

	public static void setShowAtomNumbers( boolean showAtomNumbers )
	{ WELVITIXPreferences.setShowAtomNumbers( showAtomNumbers );
	}

	public static boolean getShowAtomNumbers()
	{	return WELVITIXPreferences.getShowAtomNumbers();
	}


    public static String getQSARQMModel()
    {
    	return QSAR_QM_MODEL;
    }

	public static void setQSARQMModel(String QSARQMModel)
	{ QSAR_QM_MODEL = QSARQMModel;
	  WELVITIXPreferences.setQSARQMModel( QSAR_QM_MODEL );
	}

	public static boolean lostClipboardOwnership()
	{	return m_lostClipboardOwnership;
	}

	/**
	 * A null argument is ignored, so the previous descriptor stays. The preference stores the
	 * XPath string from buildXPath, not the descriptor itself.
	 */
	public static void setQSARPreconditioningProcedure( ColumnDescriptor preconditioningProcedure )
	{	if ( preconditioningProcedure != null )
		{	QSAR_PRECONDITIONING_PROCEDURE = preconditioningProcedure;
          	WELVITIXPreferences.setQSARPreconditioningProcedure( QSAR_PRECONDITIONING_PROCEDURE.buildXPath() );
		}
	}

	public static ColumnDescriptor getQSARPreconditioningProcedure()
	{
		return QSAR_PRECONDITIONING_PROCEDURE;
	}

	/**
	 * Acts only when no microscope frame exists. A thread name containing "AWT-EventQueue" is
	 * taken to mean the event dispatch thread; from any other thread the creation is queued with
	 * invokeLater.
	 */
	public void makeChemicalSampleMicroscope( final ProjectWindow projectWindow )
	{	if ( chemicalSampleMicroscopeFrame == null )
		{	if ( StringUtils.contains( Thread.currentThread().getName(), "AWT-EventQueue" ) )
			{	mkSampleMicroscope( projectWindow );
			}
			else
			{	SwingUtilities.invokeLater
				( new Runnable()
				  {
						 public void run()
						 {	mkSampleMicroscope( projectWindow );
						 }
				   }
				);
			}
		}
	}

	private void mkSampleMicroscope( final ProjectWindow projectWindow )
	{	Dimension start = new Dimension( 200, 200 );

		Component tab = projectWindow.getActiveTab();

		if ( tab instanceof PLWorksheet )
		{

		}
	}


	public void destroyChemicalSampleMicroscope()
	{



	}

	public boolean getStructureMicroscopeVisible()
	{	return chemicalSampleMicroscopeFrame != null;
	}

	/**
	 * Turning the microscope on depends on the workspace's active child window; only a
	 * ProjectWindow leads to creation, and any other window does nothing.
	 */
	public void setStructureMicroscopeVisible( boolean visible )
	{	if ( visible )
		{	MDIChildWindow window = ( Workspace.getInstance() ).getMainFrame().getActiveChildWindow();

				if ( window instanceof ProjectWindow ) { makeChemicalSampleMicroscope( ( ProjectWindow )window ); }
		}
		else
		{	destroyChemicalSampleMicroscope();
		}
	}


	/**
	 * Puts the microscope 14 px right of the project window's left edge, with its bottom 32 px
	 * below the project window's bottom. For a window at y=50 with height 600 and a microscope 200
	 * tall, y = 50 + 600 + 32 - 200 = 482.
	 */
	public void setMicroscopeLocation( ProjectWindow projectWindow )
	{	if ( chemicalSampleMicroscopeFrame  != null )
		{ chemicalSampleMicroscopeFrame.setLocation
	       ( projectWindow.getLocation().x + 14,
            projectWindow.getLocation().y + projectWindow.getHeight() + 32 - chemicalSampleMicroscopeFrame.getHeight()
           );

		}
	}

	/**
	 * The singleton itself is the main frame, so this returns this.
	 */
	public ProjectLeaderMainFrame getMainFrame()
	{	return this;
	}

	/**
	 * run releases the spreadsheet license first and then every plugin license.
	 */
	class ShutDownApp extends Thread
	{ @Override
      public void run()
      { SpreadsheetLicense.getInstance().release();

    	PluginLicense.releaseAllLicenses();
      }
	}



}
