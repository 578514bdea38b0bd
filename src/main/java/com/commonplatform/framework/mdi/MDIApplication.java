package com.commonplatform.framework.mdi;

import com.commonplatform.framework.ui.Application;
import com.commonplatform.framework.ui.ApplicationEvent;
import com.commonplatform.framework.ui.ApplicationFrame;
import com.commonplatform.framework.ui.ApplicationListener;
import com.commonplatform.framework.ui.ProgressStatus;
import com.welvitix.CACheFileType;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.ChemicalSampleDocument;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * An MDI (multiple document) application: it registers {@link DocumentTemplate}s, keeps the
 * open {@link Document}s, creates documents, views and child windows through the templates,
 * closes documents (asking to save modified ones) and tells its {@link ApplicationListener}s.
 * <p>
 * The main frame is created on first use by {@link #createMainFrame()}, so it exists (not yet
 * shown) before {@link #initInstance(ProgressStatus)}, which builds and shows it.
 */
public abstract class MDIApplication extends Application
{
  private static final Logger logger = LogManager.getLogger(MDIApplication.class);

  /** the main frame, created by createMainFrame */
  protected MDIMainFrame m_mainFrame = null;

  /** the registered templates */
  private final List<DocumentTemplate> m_templates = new ArrayList<DocumentTemplate>();

  /** the open documents in opening order */
  private final List<Document> m_documents = new ArrayList<Document>();

  /** the documents being closed */
  private final Set<Document> m_closingDocuments = new HashSet<Document>();

  /** the listeners */
  private final List<ApplicationListener> m_listeners = new ArrayList<ApplicationListener>();

  /**
   * Creates the application and registers it as the running instance.
   */
  protected MDIApplication()
  {
    super();
  }

  /**
   * @return the running application when it is an MDI application, or null
   */
  static MDIApplication getMDIApplication()
  {
    return m_application instanceof MDIApplication ? (MDIApplication) m_application : null;
  }

  /**
   * Builds and shows the main frame: the frame's content, then the menu bar and the toolbar.
   * The menu bar stays disabled until the caller enables it at the end of its start.
   * 
   * @param pm reports progress, may be null
   * @return false when the frame could not be built
   * @throws Exception when the start fails
   */
  public boolean initInstance(ProgressStatus pm) throws Exception
  {
    final MDIMainFrame frame = getMainFrame();
    if (frame == null)
    {
      logger.error("No main frame was created");
      return false;
    }
    if (!frame.initialize(pm)) return false;

    if (pm != null) pm.processInProgress("Creating menus...");
    initMainMenuBar(pm);
    initMainToolBar(pm);
    JMenuBar menuBar = frame.getMainMenuBar();
    if (menuBar != null) menuBar.setEnabled(false);

    frame.addWindowListener(new WindowAdapter()
    {
      @Override
      public void windowIconified(WindowEvent e)
      {
        fireEvent(EventKind.MINIMIZED, new ApplicationEvent(getName()));
      }

      @Override
      public void windowDeiconified(WindowEvent e)
      {
        fireEvent(EventKind.RESTORED, new ApplicationEvent(getName()));
      }
    });
    frame.addWindowStateListener(e -> {
      boolean wasMaximized = (e.getOldState() & Frame.MAXIMIZED_BOTH) == Frame.MAXIMIZED_BOTH;
      boolean isMaximized = (e.getNewState() & Frame.MAXIMIZED_BOTH) == Frame.MAXIMIZED_BOTH;
      if (isMaximized && !wasMaximized)
        fireEvent(EventKind.MAXIMIZED, new ApplicationEvent(getName()));
      else if (wasMaximized && !isMaximized && (e.getNewState() & Frame.ICONIFIED) == 0)
        fireEvent(EventKind.RESTORED, new ApplicationEvent(getName()));
    });

    frame.setVisible(true);
    return true;
  }

  /**
   * Builds the menus of the main frame; by default the frame shows its menus for the current
   * state.
   * 
   * @param pm reports progress, may be null
   */
  protected void initMainMenuBar(ProgressStatus pm)
  {
    getMainFrame().updateFrame();
  }

  /**
   * Builds the toolbars of the main frame; by default the main toolbar, if any, is shown.
   * 
   * @param pm reports progress, may be null
   */
  protected void initMainToolBar(ProgressStatus pm)
  {
    MDIMainFrame frame = getMainFrame();
    JMenuBar toolbar = frame.getMainToolBar();
    if (toolbar != null) frame.showToolbar(MDIMainFrame.toolbarName(toolbar), true);
  }

  /**
   * Ends the application: the listeners are told, the main frame is closed and the process
   * ends. Subclasses close their documents first.
   */
  public void exitInstance()
  {
    fireEvent(EventKind.CLOSING, new ApplicationEvent(getName()));
    if (m_mainFrame != null) m_mainFrame.dispose();
    System.exit(0);
  }

  /**
   * @return the main frame, created on first use
   */
  @Override
  public MDIMainFrame getMainFrame()
  {
    if (m_mainFrame == null)
    {
      ApplicationFrame frame = createMainFrame();
      if (m_mainFrame == null && frame instanceof MDIMainFrame) m_mainFrame = (MDIMainFrame) frame;
    }
    return m_mainFrame;
  }

  /**
   * @return the main frame as a JFrame (the parent of dialogs)
   */
  public JFrame getFrame()
  {
    return getMainFrame();
  }

  // ---------------------------------------------------------------- templates

  /**
   * Registers a template; a template already registered is not added twice.
   * 
   * @param template the template
   */
  public void addDocumentTemplate(DocumentTemplate template)
  {
    if (template != null && !m_templates.contains(template)) m_templates.add(template);
  }

  /**
   * @param name the name of a template
   * @return the registered template of that name, or null
   */
  public DocumentTemplate findDocumentTemplate(String name)
  {
    for (DocumentTemplate template : m_templates)
      if (template.getName().equals(name)) return template;
    return null;
  }

  /**
   * @param documentClass a document class
   * @return the first registered template creating exactly that class, or null
   */
  public DocumentTemplate findDocumentTemplate(Class<?> documentClass)
  {
    for (DocumentTemplate template : m_templates)
      if (template.getDocumentClass() == documentClass) return template;
    return null;
  }

  /**
   * @param documentClass a document class
   * @param viewClass a view class
   * @return the first registered template creating exactly those classes, or null
   */
  public DocumentTemplate findDocumentTemplate(Class<?> documentClass, Class<?> viewClass)
  {
    for (DocumentTemplate template : m_templates)
      if (template.getDocumentClass() == documentClass && template.getViewClass() == viewClass) return template;
    return null;
  }

  // ---------------------------------------------------------------- documents

  /**
   * Creates a new document with the named template and gives it a new name. The document
   * always gets its view in a child window of the main frame (documents such as spreadsheets
   * keep their data in their window); the window is shown at once, or kept hidden until the
   * caller shows it with {@code setVisible(true)} (as after reading a file into the document).
   * 
   * @param templateName the name of a registered template
   * @param createWindow true to show the document's window at once, false to keep it hidden
   * @return the new document, registered with the application
   * @throws Exception when there is no such template or the document cannot be created
   */
  public Document createNewDocument(String templateName, boolean createWindow) throws Exception
  {
    DocumentTemplate template = findDocumentTemplate(templateName);
    if (template == null) throw new Exception("No such document template: " + templateName);
    Document document = template.createDocument();
    if (document == null) throw new Exception("Template " + templateName + " created no document");
    String name = template instanceof MDIDocumentTemplate ? ((MDIDocumentTemplate) template).getNewDocumentName()
        : template.getDocumentName();
    document.setName(name);
    if (!document.createNew()) throw new Exception("Cannot create a new " + template.getDocumentName());
    addDocument(document);
    createDocumentWindow(template, document, createWindow);
    fireDocumentCreatedEvent(new ApplicationEvent(document.getName()));
    return document;
  }

  /**
   * Opens a file with the named template; a document already open on that file is brought to
   * the front instead.
   * 
   * @param path the path of the file
   * @param templateName the name of a registered template
   * @param createWindow true to open a window on the document
   * @return the document
   * @throws Exception when there is no such template or the file cannot be read
   */
  public Document openDocument(String path, String templateName, boolean createWindow) throws Exception
  {
    Document open = getDocument(path);
    if (open != null)
    {
      View view = open.getView(0);
      if (view != null && view.getWindow() != null) view.getWindow().toFront();
      return open;
    }
    DocumentTemplate template = findDocumentTemplate(templateName);
    if (template == null) throw new Exception("No such document template: " + templateName);
    Document document = template.createDocument();
    if (!document.open(getFrame(), path, null, null)) throw new IOException("Cannot open " + path);
    if (document.getName() == null) document.setName(path);
    addDocument(document);
    if (createWindow) createNewDocumentView(template, document);
    fireDocumentOpenedEvent(new ApplicationEvent(document.getName()));
    return document;
  }

  /**
   * Opens another view of a document, with the template registered for the document's class
   * and the view class.
   * 
   * @param document the document
   * @param viewClass the class of the view
   * @return the new view
   * @throws Exception when no template fits or the view cannot be made
   */
  public View createNewDocumentView(Document document, Class<? extends View> viewClass) throws Exception
  {
    DocumentTemplate template = findDocumentTemplate(document.getClass(), viewClass);
    if (template == null)
      throw new Exception("No template for " + document.getClass().getName() + " and " + viewClass);
    return createNewDocumentView(template, document);
  }

  /**
   * Opens a view of a document in a new child window made by a template, and shows it.
   * 
   * @param template the template
   * @param document the document
   * @return the new view
   * @throws Exception when the template makes no view or window
   */
  public View createNewDocumentView(DocumentTemplate template, Document document) throws Exception
  {
    return createDocumentWindow(template, document, true).getView();
  }

  /**
   * Opens a view of a document in a new child window made by a template and adds the window to
   * the main frame, on the event thread.
   * 
   * @param template the template
   * @param document the document
   * @param show true to show the window, false to keep it hidden
   * @return the new window
   * @throws Exception when the template makes no view or window
   */
  private MDIChildWindow createDocumentWindow(final DocumentTemplate template, final Document document,
      final boolean show) throws Exception
  {
    if (!SwingUtilities.isEventDispatchThread())
    {
      final MDIChildWindow[] made = new MDIChildWindow[1];
      final Exception[] failure = new Exception[1];
      SwingUtilities.invokeAndWait(() -> {
        try
        {
          made[0] = createDocumentWindow(template, document, show);
        }
        catch (Exception e)
        {
          failure[0] = e;
        }
      });
      if (failure[0] != null) throw failure[0];
      return made[0];
    }
    MDIMainFrame frame = getMainFrame();
    MDIChildWindow window;
    if (template instanceof MDIDocumentTemplate)
    {
      window = ((MDIDocumentTemplate) template).createWindow(document, frame);
    }
    else
    {
      View view = template.createView(document);
      window = view == null ? null : template.createWindow(view, frame);
      if (window != null)
      {
        int count = document.getNumberOfWindowsOpenOnDocument(false);
        window.setTitle(count > 1 ? document.getName() + ":" + count : document.getName());
      }
    }
    if (window == null) throw new Exception("Template " + template.getName() + " made no window");
    frame.addChildWindow(window, false);
    window.onCreate();
    if (show) window.setVisible(true);
    return window;
  }

  /**
   * Registers an open document; a document already registered is not added twice.
   * 
   * @param document the document
   */
  public void addDocument(Document document)
  {
    if (document != null && !m_documents.contains(document)) m_documents.add(document);
  }

  /**
   * @param document a document
   * @return true when the document is registered as open
   */
  public boolean isDocumentOpen(Document document)
  {
    return m_documents.contains(document);
  }

  /**
   * @param document a document
   * @return true while the document is being closed
   */
  boolean isDocumentClosing(Document document)
  {
    return m_closingDocuments.contains(document);
  }

  /**
   * @return the open documents in opening order
   */
  public Document[] getDocuments()
  {
    return m_documents.toArray(new Document[m_documents.size()]);
  }

  /**
   * @param documentClass a document class
   * @return the open documents of that class or a subclass
   */
  public Vector<Document> getDocuments(Class<?> documentClass)
  {
    Vector<Document> result = new Vector<Document>();
    for (Document document : m_documents)
      if (documentClass.isInstance(document)) result.add(document);
    return result;
  }

  /**
   * @param path a file path or document name
   * @return the open document whose file has that path (or, without a file, whose name it is),
   *         or null
   */
  public Document getDocument(String path)
  {
    if (path == null) return null;
    for (Document document : m_documents)
    {
      if (document.getFilePath() != null && path.equals(document.getFilePath().getPath())) return document;
      if (document.getFilePath() == null && path.equals(document.getName())) return document;
    }
    return null;
  }

  /**
   * @return the document of the active child window, or null
   */
  public Document getActiveDocument()
  {
    MDIChildWindow window = getMainFrame() == null ? null : getMainFrame().getActiveChildWindow();
    return window == null ? null : window.getDocument();
  }

  /**
   * @return the view of the active child window, or null
   */
  public View getActiveView()
  {
    MDIChildWindow window = getMainFrame() == null ? null : getMainFrame().getActiveChildWindow();
    return window == null ? null : window.getView();
  }

  /**
   * @param className the full name of a window class
   * @return the open child windows of exactly that class
   */
  public MDIChildWindow[] getWindows(String className)
  {
    List<MDIChildWindow> result = new ArrayList<MDIChildWindow>();
    if (getMainFrame() != null)
      for (MDIChildWindow window : getMainFrame().getAllChildWindows())
        if (window.getClass().getName().equals(className)) result.add(window);
    return result.toArray(new MDIChildWindow[result.size()]);
  }

  /**
   * Closes a document with all its windows. A modified document that can be saved is offered
   * for saving first: Yes saves it (a failed save keeps it open), No drops the changes, Cancel
   * keeps it open.
   * 
   * @param document the document
   * @return JOptionPane.CANCEL_OPTION when the document stays open, otherwise YES_OPTION (also
   *         for a document without changes) or NO_OPTION
   */
  public int closeDocument(Document document)
  {
    if (document == null || m_closingDocuments.contains(document)) return JOptionPane.YES_OPTION;
    int result = querySave(document);
    if (result == JOptionPane.CANCEL_OPTION) return result;

    m_closingDocuments.add(document);
    try
    {
      fireEvent(EventKind.ABOUT_TO_CLOSE, new ApplicationEvent(nameOf(document)));
      for (View view : document.getViews(true))
      {
        if (view.getDocument() != document)
        {
          // a multi-document view only lets go of this document
          view.removeDocument(document);
          document.removeView(view);
          continue;
        }
        Window window = view.getWindow();
        if (window instanceof MDIChildWindow)
        {
          MDIChildWindow child = (MDIChildWindow) window;
          if (child.isClosed()) continue;
          // the window whose close started this only needs to go; the others close as usual
          if (child.isCloseInProgress())
            child.disposeForClosedDocument();
          else
            child.close();
        }
      }
      releaseDocument(document);
    }
    finally
    {
      m_closingDocuments.remove(document);
    }
    return result;
  }

  /**
   * Closes all documents, then the child windows without document.
   * 
   * @return 0 when everything was closed, JOptionPane.CANCEL_OPTION when the user kept a
   *         document open
   */
  public int closeAllDocuments()
  {
    for (Document document : getDocuments())
      if (closeDocument(document) == JOptionPane.CANCEL_OPTION) return JOptionPane.CANCEL_OPTION;
    if (getMainFrame() != null)
      for (MDIChildWindow window : getMainFrame().getAllChildWindows())
        if (!getMainFrame().closeWindow(window)) return JOptionPane.CANCEL_OPTION;
    return 0;
  }

  /**
   * Forgets a document whose windows are closed: it is closed and the listeners are told.
   * 
   * @param document the document
   */
  void releaseDocument(Document document)
  {
    if (!m_documents.remove(document)) return;
    String name = nameOf(document);
    document.onClose();
    fireEvent(EventKind.CLOSED, new ApplicationEvent(name));
  }

  /**
   * Asks whether to save a modified document: a sample whose file is not a CSF with its own
   * save-as-CSF question while that is not turned off (Yes saves it as a CSF), any other with a
   * generic one.
   * 
   * @return YES_OPTION (saved, or nothing to save), NO_OPTION or CANCEL_OPTION
   */
  private int querySave(Document document)
  {
    if (!document.isModified() || !(document.canBeSaved() || document.canBeSavedWithDifferentName()))
      return JOptionPane.YES_OPTION;
    boolean asCSF = document instanceof ChemicalSampleDocument && ((ChemicalSampleDocument) document).shouldSaveAsCSF()
        && WELVITIXPreferences.getShowSaveAsCSFDialog();
    int answer = asCSF ? ((ChemicalSampleDocument) document).checkSaveAsCSF()
        : JOptionPane.showConfirmDialog(getFrame(), "Save changes to " + nameOf(document) + "?", getName(),
        JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
    if (answer == JOptionPane.CLOSED_OPTION) return JOptionPane.CANCEL_OPTION;
    if (answer == JOptionPane.YES_OPTION)
    {
      try
      {
        if (!(asCSF ? saveAsCSF((ChemicalSampleDocument) document) : document.save())) return JOptionPane.CANCEL_OPTION;
      }
      catch (IOException e)
      {
        logger.error("Cannot save " + nameOf(document), e);
        JOptionPane.showMessageDialog(getFrame(), "Cannot save " + nameOf(document) + ":\n" + e.getMessage(),
            getName(), JOptionPane.ERROR_MESSAGE);
        return JOptionPane.CANCEL_OPTION;
      }
    }
    return answer;
  }

  /**
   * Saves an imported sample as a CSF: the Save As dialog offers its name as a CSF. A sample not
   * saved keeps its file.
   */
  private static boolean saveAsCSF(ChemicalSampleDocument document) throws IOException
  {
    ChemicalSample sample = document.getChemicalSample();
    String imported = sample.getPath();
    sample.setPath(imported.replaceFirst("(\\.[^./\\\\]*)?$", CACheFileType.CSF.getDotSuffix()), CACheFileType.CSF);
    if (document.saveAs(false) != null) return true;
    sample.setPath(imported);
    return false;
  }

  /** @return the name of a document, or its file path when it has no name */
  private static String nameOf(Document document)
  {
    if (document.getName() != null) return document.getName();
    return document.getFilePath() != null ? document.getFilePath().getPath() : "";
  }

  // ---------------------------------------------------------------- listeners

  /**
   * @param listener a listener to tell about application events
   */
  public void addListener(ApplicationListener listener)
  {
    if (listener != null && !m_listeners.contains(listener)) m_listeners.add(listener);
  }

  /**
   * @param listener a registered listener
   */
  public void removeListener(ApplicationListener listener)
  {
    m_listeners.remove(listener);
  }

  /** Tells the listeners that a document was opened. */
  public void fireDocumentOpenedEvent(ApplicationEvent event)
  {
    fireEvent(EventKind.OPENED, event);
  }

  /** Tells the listeners that a document was created. */
  public void fireDocumentCreatedEvent(ApplicationEvent event)
  {
    fireEvent(EventKind.CREATED, event);
  }

  /** Tells the listeners that the type of a document changed. */
  public void fireDocumentTypeChangedEvent(ApplicationEvent event)
  {
    fireEvent(EventKind.TYPE_CHANGED, event);
  }

  /** Tells the listeners that a document was renamed. */
  public void fireDocumentRenamedEvent(ApplicationEvent event)
  {
    fireEvent(EventKind.RENAMED, event);
  }

  /** The kinds of application events. */
  private enum EventKind
  {
    MINIMIZED, MAXIMIZED, RESTORED, CREATED, TYPE_CHANGED, RENAMED, OPENED, CLOSING, ABOUT_TO_CLOSE, CLOSED
  }

  /**
   * Sends an event to every listener (a copy of the list, so listeners may unregister).
   */
  private void fireEvent(EventKind kind, ApplicationEvent event)
  {
    for (ApplicationListener listener : new ArrayList<ApplicationListener>(m_listeners))
    {
      try
      {
        switch (kind)
        {
          case MINIMIZED: listener.onMinimized(event); break;
          case MAXIMIZED: listener.onMaximized(event); break;
          case RESTORED: listener.onRestored(event); break;
          case CREATED: listener.onDocumentCreated(event); break;
          case TYPE_CHANGED: listener.onDocumentTypeChanged(event); break;
          case RENAMED: listener.onDocumentRenamed(event); break;
          case OPENED: listener.onDocumentOpened(event); break;
          case CLOSING: listener.onClosing(event); break;
          case ABOUT_TO_CLOSE: listener.onDocumentAboutToClose(event); break;
          case CLOSED: listener.onDocumentClosed(event); break;
          default: listener.onEventFired(event); break;
        }
      }
      catch (RuntimeException e)
      {
        logger.error("Listener " + listener.getClass().getName() + " failed on " + kind, e);
      }
    }
  }
}
