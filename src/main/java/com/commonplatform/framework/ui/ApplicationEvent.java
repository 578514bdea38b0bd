package com.commonplatform.framework.ui;

import com.welvitix.DocumentType;

import java.io.File;
import java.util.EventObject;

/**
 * An event sent to {@link ApplicationListener}s. The source is the name (usually the path) of
 * the document concerned; a document type and the former file of a renamed document may be
 * attached.
 */
public class ApplicationEvent extends EventObject
{
  private static final long serialVersionUID = 1L;

  /** the type of the document, or null when not known */
  private DocumentType m_documentType;

  /** the former file of a renamed document, or null */
  private File m_oldName;

  /**
   * Creates an event about the named document.
   * 
   * @param name the document name or path (the event source)
   */
  public ApplicationEvent(String name)
  {
    this(name, null, null);
  }

  /**
   * Creates an event about the named document of the given type.
   * 
   * @param name the document name or path (the event source)
   * @param documentType the (new) type of the document
   */
  public ApplicationEvent(String name, DocumentType documentType)
  {
    this(name, documentType, null);
  }

  /**
   * Creates an event about a renamed document.
   * 
   * @param name the new document name or path (the event source)
   * @param documentType the type of the document
   * @param oldName the file the document had before
   */
  public ApplicationEvent(String name, DocumentType documentType, File oldName)
  {
    // EventObject refuses a null source; an unnamed document is reported with an empty name.
    super(name == null ? "" : name);
    m_documentType = documentType;
    m_oldName = oldName;
  }

  /**
   * @return the type of the document, or null
   */
  public DocumentType getDocumentType()
  {
    return m_documentType;
  }

  /**
   * @return the file the document had before a rename, or null
   */
  public File getOldName()
  {
    return m_oldName;
  }
}
