package com.commonplatform.framework.mdi;

/**
 * A document template for MDI child windows. Besides the factory methods it builds the view and
 * window of an existing document in one step, and numbers the names of new documents
 * ("Document1", "Document2", ...).
 */
public abstract class MDIDocumentTemplate implements DocumentTemplate
{
  /** number of names handed out by {@link #getNewDocumentName()} */
  private int m_newDocumentCount = 0;

  /**
   * Creates the template.
   */
  public MDIDocumentTemplate()
  {
  }

  /**
   * Creates a view of the document and the window holding it. The window is titled with the
   * document name (a document without name gets a new one), followed by ":n" when it is the n-th
   * window open on the document. The window is not added to the frame yet.
   * 
   * @param document the document
   * @param parent the main frame
   * @return the window, or null when no view could be made for the document
   */
  public MDIChildWindow createWindow(Document document, MDIMainFrame parent)
  {
    View view = createView(document);
    if (view == null) return null;
    MDIChildWindow window = createWindow(view, parent);
    if (window == null) return null;

    String name = document.getName();
    if (name == null || name.length() == 0)
    {
      // an unnamed document takes the new name, as the window does
      name = getNewDocumentName();
      document.setName(name);
    }
    int count = document.getNumberOfWindowsOpenOnDocument(false);
    window.setTitle(count > 1 ? name + ":" + count : name);
    return window;
  }

  /**
   * @return a new name for a document: the document name followed by a number counting up
   */
  public synchronized String getNewDocumentName()
  {
    m_newDocumentCount++;
    return getDocumentName() + m_newDocumentCount;
  }
}
