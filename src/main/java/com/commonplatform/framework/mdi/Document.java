package com.commonplatform.framework.mdi;

import com.welvitix.CACheFileType;
import com.welvitix.ImportLog;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A document: the data behind one or more {@link View}s, with a name, the file it was read
 * from, a modified flag and whether it may be saved. This base class keeps that state and the
 * views; subclasses read and write their data ({@link #open}, {@link #save()},
 * {@link #saveAs}). A plain Document only carries a file path and has nothing to write.
 * <p>
 * The views of a document are the views that show it as their primary document, and the
 * multi-document views it was added to; the methods taking a boolean {@code includeShared}
 * count the latter only when it is true.
 * <p>
 * A document can be dragged (a child window's title bar drags its document): it is offered as
 * the document itself ({@link #DOCUMENT_FLAVOR}), as a list holding its file, and as its path.
 */
public class Document implements Transferable
{
  private static final Logger logger = LogManager.getLogger(Document.class);

  /** the flavor of a document dragged inside the application */
  public static final DataFlavor DOCUMENT_FLAVOR = createDocumentFlavor();

  /** the name shown to the user (usually the path) */
  private String m_name;

  /** the file of the document, or null */
  private File m_filePath;

  /** true when the document has unsaved changes */
  private boolean m_modified = false;

  /** true when the document may be saved under its name */
  private boolean m_canBeSaved = true;

  /** true when the document may be saved under another name */
  private boolean m_canBeSavedWithDifferentName = true;

  /** the views of the document in the order they were added */
  private final List<View> m_views = new ArrayList<View>();

  /**
   * Creates an empty document without name and file.
   */
  public Document()
  {
  }

  /**
   * Makes the document a new, empty one; subclasses create their empty data.
   * 
   * @return true when the document was created
   */
  public boolean createNew()
  {
    setModified(false);
    return true;
  }

  /**
   * Reads the document from a file. This base records the file; subclasses call it first and
   * then read their data.
   * 
   * @param progressParent the parent of progress and error dialogs, may be null
   * @param filepath the path of the file
   * @param selectedFileType the file type chosen by the user, or null to go by the name
   * @param log collects messages of an import, may be null
   * @return true when the document was read
   * @throws Exception when the file cannot be read
   */
  public boolean open(Component progressParent, String filepath, CACheFileType selectedFileType, ImportLog log)
      throws Exception
  {
    if (filepath == null) return false;
    setFilePath(new File(filepath));
    return true;
  }

  /**
   * Saves the document to its file.
   * 
   * @return true when the document was saved
   * @throws IOException when writing fails
   */
  public boolean save() throws IOException
  {
    if (!canBeSaved() || getFilePath() == null) return false;
    return saveAs(getFilePath(), null, false);
  }

  /**
   * Saves the document to a file. A plain Document holds no data of its own and writes nothing;
   * subclasses write their data here.
   * 
   * @param file the file
   * @param selectedType the file type chosen by the user, or null to go by the name
   * @param export true to write a copy and keep the document's own file and state
   * @return true when the document was saved
   * @throws IOException when writing fails
   */
  public boolean saveAs(File file, CACheFileType selectedType, boolean export) throws IOException
  {
    logger.warn("Documents of " + getClass().getName() + " have no data to save; " + file + " not written");
    return false;
  }

  /**
   * Called when the document is closed; subclasses release their data.
   */
  public void onClose()
  {
    m_views.clear();
  }

  /** @return the name of the document, or null */
  public String getName()
  {
    return m_name;
  }

  /** @param name the name of the document */
  public void setName(String name)
  {
    m_name = name;
  }

  /** @return the file of the document, or null */
  public File getFilePath()
  {
    return m_filePath;
  }

  /** @param filePath the file of the document */
  public void setFilePath(File filePath)
  {
    m_filePath = filePath;
  }

  /** @return true when the document has unsaved changes */
  public boolean isModified()
  {
    return m_modified;
  }

  /** @param modified true when the document has unsaved changes */
  public void setModified(boolean modified)
  {
    m_modified = modified;
  }

  /** @return true when the document may be saved under its name */
  public boolean canBeSaved()
  {
    return m_canBeSaved;
  }

  /** @param canBeSaved true when the document may be saved under its name */
  public void setCanBeSaved(boolean canBeSaved)
  {
    m_canBeSaved = canBeSaved;
  }

  /** @return true when the document may be saved under another name */
  public boolean canBeSavedWithDifferentName()
  {
    return m_canBeSavedWithDifferentName;
  }

  /** @param canBeSaved true when the document may be saved under another name */
  public void setCanBeSavedWithDifferentName(boolean canBeSaved)
  {
    m_canBeSavedWithDifferentName = canBeSaved;
  }

  /**
   * Adds a view of the document; a view already known is not added twice.
   * 
   * @param view the view
   */
  public void addView(View view)
  {
    if (view != null && !m_views.contains(view)) m_views.add(view);
  }

  /**
   * Removes a view of the document.
   * 
   * @param view the view
   */
  public void removeView(View view)
  {
    m_views.remove(view);
  }

  /**
   * @param index the index among the views that show this document as primary document
   * @return the view, or null when there is no view at that index
   */
  public View getView(int index)
  {
    View[] views = getViews(false);
    return index >= 0 && index < views.length ? views[index] : null;
  }

  /**
   * @param includeShared true to include the multi-document views this document was added to
   * @return the views, in the order they were added
   */
  public View[] getViews(boolean includeShared)
  {
    List<View> result = new ArrayList<View>();
    for (View view : m_views)
      if (includeShared || view.getDocument() == this) result.add(view);
    return result.toArray(new View[result.size()]);
  }

  /**
   * @param includeShared true to count the multi-document views this document was added to
   * @return the number of views
   */
  public int getViewCount(boolean includeShared)
  {
    return getViews(includeShared).length;
  }

  /**
   * @return all views of the document (a copy, so views may be closed while iterating)
   */
  public Iterable<View> getViewIterator()
  {
    return new ArrayList<View>(m_views);
  }

  /**
   * @param includeShared true to count the windows of multi-document views too
   * @return the number of open windows showing the document
   */
  public int getNumberOfWindowsOpenOnDocument(boolean includeShared)
  {
    int count = 0;
    for (View view : getViews(includeShared))
    {
      Window window = view.getWindow();
      if (window instanceof MDIChildWindow)
      {
        if (!((MDIChildWindow) window).isClosed()) count++;
      }
      else if (window != null)
      {
        count++;
      }
    }
    return count;
  }

  /**
   * Brings all views up to date with the document.
   */
  public void updateAllViews()
  {
    for (View view : getViewIterator())
      view.update();
  }

  /**
   * Repaints all views.
   */
  public void repaintAllViews()
  {
    for (View view : getViewIterator())
      view.repaint();
  }

  /**
   * @return a flavor for documents passed by reference inside this Java VM
   */
  private static DataFlavor createDocumentFlavor()
  {
    String mimeType = DataFlavor.javaJVMLocalObjectMimeType + ";class=" + Document.class.getName();
    try
    {
      return new DataFlavor(mimeType, "Document", Document.class.getClassLoader());
    }
    catch (ClassNotFoundException e)
    {
      throw new IllegalStateException("Cannot create the document flavor", e);
    }
  }

  /**
   * @return the flavors the document is offered in: the document, and, when it has a file, a
   *         file list and the path
   */
  public DataFlavor[] getTransferDataFlavors()
  {
    if (getFilePath() == null) return new DataFlavor[] { DOCUMENT_FLAVOR };
    return new DataFlavor[] { DOCUMENT_FLAVOR, DataFlavor.javaFileListFlavor, DataFlavor.stringFlavor };
  }

  /**
   * @param flavor a data flavor
   * @return true when the document is offered in that flavor
   */
  public boolean isDataFlavorSupported(DataFlavor flavor)
  {
    for (DataFlavor supported : getTransferDataFlavors())
      if (supported.equals(flavor)) return true;
    return false;
  }

  /**
   * @param flavor a supported flavor
   * @return the document, a list holding its file, or its path
   * @throws UnsupportedFlavorException when the flavor is not offered
   */
  public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
  {
    if (!isDataFlavorSupported(flavor)) throw new UnsupportedFlavorException(flavor);
    if (DOCUMENT_FLAVOR.equals(flavor)) return this;
    if (DataFlavor.javaFileListFlavor.equals(flavor)) return Collections.singletonList(getFilePath());
    return getFilePath().getPath();
  }
}
