package com.commonplatform.framework.mdi;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

/**
 * A view presents a {@link Document} in a {@link Window}. A view belongs to one document, its
 * primary document, and registers itself with it on creation; a multi-document view (see
 * {@link #isMultiDocumentView()}) may show further documents added with
 * {@link #addDocument(Document)}.
 */
public class View
{
  /** the window showing this view, set when the window is created */
  protected Window m_Window = null;

  /** the primary document */
  protected Document m_Document;

  /** further documents shown by a multi-document view */
  private final List<Document> m_otherDocuments = new ArrayList<Document>();

  /**
   * Creates a view of a document and registers it with the document.
   * 
   * @param document the document shown, may be null
   */
  public View(Document document)
  {
    m_Document = document;
    if (document != null) document.addView(this);
  }

  /**
   * @return the primary document of the view
   */
  public Document getDocument()
  {
    return m_Document;
  }

  /**
   * @return the window showing this view, or null before the window is created
   */
  public Window getWindow()
  {
    return m_Window;
  }

  /**
   * @param window the window showing this view
   */
  public void setWindow(Window window)
  {
    m_Window = window;
  }

  /**
   * Prepares the content of the view; called once its window exists. Subclasses build their
   * components here.
   */
  public void initialize()
  {
    if (m_Window instanceof Component) ((Component) m_Window).validate();
  }

  /**
   * Brings the view up to date with its document; by default it repaints.
   */
  public void update()
  {
    repaint();
  }

  /**
   * Repaints the window of the view.
   */
  public void repaint()
  {
    if (m_Window instanceof Component) ((Component) m_Window).repaint();
  }

  /**
   * @return true when the view can show several documents at once
   */
  public boolean isMultiDocumentView()
  {
    return false;
  }

  /**
   * Adds a further document to a multi-document view. Subclasses also link the document back
   * (document.addView(this)).
   * 
   * @param document the document
   */
  public void addDocument(Document document)
  {
    if (document != null && document != m_Document && !m_otherDocuments.contains(document))
      m_otherDocuments.add(document);
  }

  /**
   * Removes a further document from a multi-document view.
   * 
   * @param document the document
   */
  public void removeDocument(Document document)
  {
    m_otherDocuments.remove(document);
  }

  /**
   * @return the primary document followed by the further documents shown by this view
   */
  public List<Document> getDocuments()
  {
    List<Document> documents = new ArrayList<Document>();
    if (m_Document != null) documents.add(m_Document);
    documents.addAll(m_otherDocuments);
    return documents;
  }
}
