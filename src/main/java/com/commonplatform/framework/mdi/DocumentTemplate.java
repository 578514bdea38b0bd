package com.commonplatform.framework.mdi;

/**
 * A factory for one kind of document: it names the kind and creates the document, the view
 * that shows it and the window that holds the view. Templates are registered with
 * {@link MDIApplication#addDocumentTemplate(DocumentTemplate)} and found by name or by
 * document and view class.
 */
public interface DocumentTemplate
{
  /** @return the name of the template (unique in the application) */
  public String getName();

  /** @return the base name of new documents */
  public String getDocumentName();

  /** @return the class of the documents created */
  public Class<? extends Document> getDocumentClass();

  /** @return the class of the views created */
  public Class<? extends View> getViewClass();

  /** @return a new, empty document */
  public Document createDocument();

  /**
   * @param document the document to show
   * @return a new view of the document, or null when the view cannot be made
   */
  public View createView(Document document);

  /**
   * @param view the view to hold
   * @param parent the main frame
   * @return a new child window holding the view
   */
  public MDIChildWindow createWindow(View view, MDIMainFrame parent);
}
