package com.commonplatform.framework.mdi;

import com.commonplatform.framework.ui.GriddedPanel;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.JScrollPane;

/**
 * A view whose content is a form laid out on a grid ({@link #m_Form}); it fills the content
 * pane of its window, scrolling when the window is smaller than the form.
 */
public class GriddedPanelView extends View
{
  /** the form, created by {@link #initialize()} */
  protected GriddedPanel m_Form;

  /**
   * Creates the view.
   * 
   * @param document the document shown
   */
  public GriddedPanelView(Document document)
  {
    super(document);
  }

  /**
   * Creates the form and puts it into the window; subclasses then add their components to
   * {@link #m_Form}.
   */
  @Override
  public void initialize()
  {
    m_Form = new GriddedPanel();
    Window window = getWindow();
    if (window instanceof MDIChildWindow)
    {
      Container content = ((MDIChildWindow) window).getContentPane();
      content.setLayout(new BorderLayout());
      content.add(new JScrollPane(m_Form), BorderLayout.CENTER);
      content.validate();
    }
  }

  /**
   * Moves the view to another document: the old document forgets the view and the new one
   * registers it.
   * 
   * @param document the new document
   */
  public void reassignDocument(Document document)
  {
    if (document == m_Document) return;
    if (m_Document != null) m_Document.removeView(this);
    m_Document = document;
    if (document != null) document.addView(this);
  }
}
