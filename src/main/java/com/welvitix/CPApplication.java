package com.welvitix;

import apple.dts.workarounds.ImageHeaderBorder;

import com.commonplatform.framework.mdi.Document;
import com.commonplatform.framework.mdi.MDIApplication;
import com.commonplatform.framework.mdi.MDIDocumentTemplate;
import com.commonplatform.framework.mdi.View;
import com.commonplatform.framework.ui.ProgressStatus;
import com.welvitix.dialog.CACheFileChooser;
import com.welvitix.util.RecoverableFileDeleteManager;
import com.welvitix.workspace.ChemicalSampleDocument;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * CPApplication is a subclass of com.commonplatform.framework.mdi.MDIApplication. It
 * implements the main functionality for the Welvitix MDI Applications.
 */
public abstract class CPApplication extends MDIApplication
{

  /** the log class */
  private static Logger m_log = LogManager.getLogger(CPApplication.class);

  /** indicates that this is a first time startup */
  private boolean initialStartup;

  /**
   * Opens the files specified in the <code>files</code>
   * 
   * @param files the list of files to open.
   */
  public abstract void openFiles(File[] files) throws Exception;

  /**
   * takes the specified file open the view and creates the document
   * 
   * @param fileName the token for file name whose opening will be resolved.
   */
  public abstract void openFile(String fileName) throws Exception;

  /**
   * Creates an instance of CPApplication.
   */
  protected CPApplication()
  {
    super();

    // first make sure the WELVITIXUserPath is prepopulated with the right
    // folders.
    File logDir = WELVITIXPreferences.getCACheUserMessagesFolder();
    if (!logDir.exists()) logDir.mkdirs();

    File expDir = new File(WELVITIXPreferences.getCACheUserPath() + Util.FILE_SEPARATOR + "ExpEnvironment");
    
    // the cache tmp folder lives in the user path as cachetmp
    File tmpDir = new File(WELVITIXPreferences.getCACheUserPath(),"cachetmp");
    // Computed before the mkdirs calls below, which would otherwise make it always false. It is
    // true only when both ExpEnvironment and cachetmp are absent, so one leftover folder counts as
    // a repeat start.
    initialStartup = (!expDir.exists()) && (!tmpDir.exists());
    
    if (!expDir.exists()) expDir.mkdirs();

    if (!tmpDir.exists()) tmpDir.mkdirs();
    WELVITIXPreferences.setCACheTmp(tmpDir.getAbsolutePath());

    // force the Xerces SAX parser as the SAX driver
    String driver = System.getProperty("org.xml.sax.driver");
    m_log.debug(
        "the current sax driver is " + driver + ". Re-setting it to org.apache.xerces.parsers.SAXParser");
    // Sets a JVM-wide property, so every later SAX driver lookup in the process gets Xerces; the
    // previous value is only logged, not restored.
    System.setProperty("org.xml.sax.driver", "org.apache.xerces.parsers.SAXParser");

    // On Mac OS (mrj.version set) use the workaround border for the
    // Table Header cell renderers.
    if (System.getProperty("mrj.version") != null) UIManager.getDefaults().put("TableHeader.cellBorder",
        new ImageHeaderBorder());

    String userPath = WELVITIXPreferences.getCACheUserPath();
    String userDefaultPath = WELVITIXPreferences.getDefaultCACheUserPath();
    File userPathToCheck = new File(userPath);
    // Unwritable user paths fall back to the default path, but the folders above were already
    // created under the path read before this check.
    if (userPathToCheck.canWrite())
    {
      m_log.debug(
          "Setting the global user preference for CACheUserPath to " + userPath);
      WELVITIXPreferences.setCACheUserPath(userPath);
    }
    else
    {
      m_log.debug(
          "Setting the global user preference for CACheUserPath to " + userDefaultPath);
      WELVITIXPreferences.setCACheUserPath(userDefaultPath);
    }
  }

  /**
   * returns true if this is a first time startup of the app user.
   * 
   * @return boolean
   */
  protected boolean isInitialStartup()
  {
    return initialStartup;
  }

  /**
   * Returns the directory files were last opened from.
   */
  public String getCurrentDirectory()
  {
    return WELVITIXPreferences.getCACheOpenFromPath();
  }

  /**
   * This method returns this singleton class instance variable
   * 
   * @return CPApplication the application instance.
   */
  public static CPApplication getInstance()
  {
    // Throws ClassCastException if the registered application is not a CPApplication.
    return (CPApplication) m_application;
  }

  /**
   * initializer for the application.
   * 
   * @throws Exception
   */
  public boolean initInstance(ProgressStatus pm) throws Exception
  {
    // Same result as returning the superclass value directly.
    boolean initialized = super.initInstance(pm);
    if (!initialized) return false;

    return true;
  }

  /**
   * To be called when the instance of application Exit.
   */
  public void exitInstance()
  {
    // If clearTrash throws IOException, the tmp folder is not emptied; the superclass exit still
    // runs either way.
    try
    {
      // delete files from trash
      RecoverableFileDeleteManager.clearTrash();

      // empty the cache tmp directory
      FileUtils.cleanDirectory(new File(WELVITIXPreferences.getCACheTmp()));
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }

    // exit application
    super.exitInstance();
  }

  /**
   * Lets the user choose files and opens them. Aborts with an error message if any
   * selected file has no extension.
   * 
   * @param parentForOpenDialog the Frame intended to be the parent for the open dialog.
   */
  public void openChemicalSample(Frame parentForOpenDialog) throws Exception
  {
    CACheFileChooser chooser = new CACheFileChooser(parentForOpenDialog,false,false);

    chooser.setCurrentDirectory(WELVITIXPreferences.getCACheOpenFromPath());

    int returnValue = chooser.showOpenDialog();

    if (returnValue == JFileChooser.APPROVE_OPTION)
    {
      // The folder is remembered before the selection is checked, so it updates even when the open
      // is aborted below.
      WELVITIXPreferences.setCACheOpenFromPath(chooser.getCurrentDirectory());

      File[] files = chooser.getSelectedFiles();

      for (File file : files)
      {
        // Try to get the extension position
        int dotPosition = file.getName().lastIndexOf('.');

        // Only a name with no dot at all is rejected; "a." and ".a" pass. One such file aborts the
        // whole batch, and nothing is opened.
        if (dotPosition < 0)
        {
          JOptionPane.showMessageDialog(CPApplication.getInstance().getFrame(),
              ResourceManager.getResource("FILE_WITHOUT_EXTENSION"),
              ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
          return;
        }
      }

      openFiles(files);
    }
  }

  /**
   * Creates a new document view given the <code>MDIDocument</code> and the class of the
   * view.
   * 
   * @param document the document instance
   * @param viewClass the class of the view which will show this document.
   * @throws Exception
   */
  public View createNewDocumentView(Document document, Class<? extends View> viewClass) throws Exception
  {
    try
    {
      return super.createNewDocumentView(document, viewClass);
    }
    catch (Exception ex)
    {
      // Only ChemicalSampleDocument subclasses get a retry; any other document's failure is
      // swallowed and null is returned.
      if (document instanceof ChemicalSampleDocument)
      {
        m_log.error("Attempting to create a view from ChemicalSampleDocument derived document. Class = "
            + document.getClass(), ex);
        // Looks up the template registered for the ChemicalSampleDocument base class with the same
        // view class, for subclasses that have no template of their own.
        MDIDocumentTemplate documentTemplate = (MDIDocumentTemplate) findDocumentTemplate(ChemicalSampleDocument.class,
            viewClass);

        if (documentTemplate == null)
        {
          throw new Exception("No such view template: " + viewClass);
        }

        // Calls the template-and-document overload, not this method, so there is no recursion.
        return createNewDocumentView(documentTemplate, document);
      }
    }

    return null;
  }

  /**
   * Method locateFile. Shows a dialog box to let user navigate/browse and locate a file.
   * 
   * @param title the title to be put on the dialog box
   * @param parentWindow the parent
   * @return File returns the file that user selected to open
   */
  public static File locateFile(String title, JFrame parentWindow)
  {
    // A null parent defaults to the application frame.
    if (parentWindow == null) parentWindow = CPApplication.getInstance().getFrame();

    CACheFileChooser chooser = new CACheFileChooser(parentWindow,false,false);

    if (title != null) chooser.setTitle(title);

    int state = chooser.showOpenDialog();

    if (state == JFileChooser.APPROVE_OPTION)
    {
      File f = chooser.getSelectedFile();
      chooser.dispose();
      chooser = null;

      return f;
    }

    // Returned on cancel or any other non-approve result.
    return null;
  }

}
