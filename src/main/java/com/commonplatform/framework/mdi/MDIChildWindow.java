package com.commonplatform.framework.mdi;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A child window of the MDI main frame: an internal frame on the frame's desktop that holds
 * one {@link View} of a {@link Document}.
 * <p>
 * Closing goes through {@link #close()} (from the close button, {@link #doDefaultCloseAction()}
 * or {@code setClosed(true)}): closing the last window of a document closes the document,
 * after asking whether to save it; the user may cancel. Activation, iconifying, maximizing and
 * closing are reported to the main frame, which updates its menus and title.
 */
public class MDIChildWindow extends JInternalFrame implements Window
{
  private static final long serialVersionUID = 1L;

  private static final Logger logger = LogManager.getLogger(MDIChildWindow.class);

  /** smallest size of a new window */
  private static final Dimension MINIMUM_SIZE = new Dimension(400, 300);

  /** the main frame */
  protected MDIMainFrame m_Parent;

  /** the view shown */
  protected View m_View;

  /** true once the close of this window was accepted */
  private boolean m_closing = false;

  /** true while close() waits for the application to close the document */
  private boolean m_closeInProgress = false;

  /** true once the closed window was taken off its document and frame */
  private boolean m_closeFinished = false;

  /**
   * Creates the window of a view; the view learns its window. The window is resizable,
   * closable, maximizable and iconifiable, and is invisible until shown.
   * 
   * @param view the view shown
   * @param parent the main frame
   */
  public MDIChildWindow(View view, MDIMainFrame parent)
  {
    super("", true, true, true, true);
    m_View = view;
    m_Parent = parent;
    if (view != null) view.setWindow(this);
    setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);

    addInternalFrameListener(new InternalFrameAdapter()
    {
      @Override
      public void internalFrameClosing(InternalFrameEvent e)
      {
        if (!m_closing) close();
      }

      @Override
      public void internalFrameClosed(InternalFrameEvent e)
      {
        finishClose();
      }

      @Override
      public void internalFrameActivated(InternalFrameEvent e)
      {
        if (m_Parent != null) m_Parent.childWindowActivated(MDIChildWindow.this);
      }

      @Override
      public void internalFrameIconified(InternalFrameEvent e)
      {
        if (m_Parent != null) m_Parent.onChildWindowIconified(MDIChildWindow.this);
      }

      @Override
      public void internalFrameDeiconified(InternalFrameEvent e)
      {
        if (m_Parent != null) m_Parent.onChildWindowDeconified(MDIChildWindow.this);
      }
    });

    addPropertyChangeListener(IS_MAXIMUM_PROPERTY, new PropertyChangeListener()
    {
      public void propertyChange(PropertyChangeEvent evt)
      {
        if (m_Parent == null) return;
        if (Boolean.TRUE.equals(evt.getNewValue()))
          m_Parent.onChildWindowMaximized(MDIChildWindow.this);
        else
          m_Parent.onChildWindowRestored(MDIChildWindow.this);
      }
    });

    // setClosed(true) by a caller: refuse when the user cancels the close
    addVetoableChangeListener(new VetoableChangeListener()
    {
      public void vetoableChange(PropertyChangeEvent evt) throws PropertyVetoException
      {
        if (IS_CLOSED_PROPERTY.equals(evt.getPropertyName()) && Boolean.TRUE.equals(evt.getNewValue())
            && !m_closing)
          throw new PropertyVetoException("Close cancelled", evt);
      }
    });
  }

  /**
   * @return the document of the view, or null
   */
  public Document getDocument()
  {
    return m_View == null ? null : m_View.getDocument();
  }

  /**
   * @return the view shown
   */
  public View getView()
  {
    return m_View;
  }

  /**
   * @return the main frame
   */
  public MDIMainFrame getParentWindow()
  {
    return m_Parent;
  }

  /**
   * @return the size for a new window: two thirds of the desktop, at least 400x300
   */
  public Dimension getPreferredDimension()
  {
    JDesktopPane desktop = m_Parent == null ? null : m_Parent.getDesktop();
    Dimension area = desktop == null ? new Dimension(0, 0) : desktop.getSize();
    return new Dimension(Math.max(MINIMUM_SIZE.width, area.width * 2 / 3),
        Math.max(MINIMUM_SIZE.height, area.height * 2 / 3));
  }

  /**
   * Restores the window from its icon; a refused restore is only logged.
   */
  public void deiconify()
  {
    if (!isIcon()) return;
    try
    {
      setIcon(false);
    }
    catch (PropertyVetoException e)
    {
      logger.debug("Deiconify of " + getTitle() + " vetoed");
    }
  }

  /**
   * Called after the window was added to the main frame and before it is shown; subclasses
   * build their content here. This one lays out the content.
   */
  public void onCreate()
  {
    validate();
  }

  /**
   * Called when the window becomes or stops being the active child window. This one repaints
   * the view when the window is activated.
   * 
   * @param activated true when activated
   */
  public void onActivated(boolean activated)
  {
    if (activated && m_View != null) m_View.repaint();
  }

  /**
   * Called by the main frame when this window becomes the active one (activated true), after
   * the frame emptied its menu bar: subclasses add their menus to
   * {@code parentFrame.getMainMenuBar()}. This one lays out the menu bar again.
   * 
   * @param parentFrame the main frame
   * @param activated true when the window is activated
   */
  public void updateMainFrame(MDIMainFrame parentFrame, boolean activated)
  {
    if (parentFrame != null && parentFrame.getMainMenuBar() != null)
    {
      parentFrame.getMainMenuBar().revalidate();
      parentFrame.getMainMenuBar().repaint();
    }
  }

  /**
   * Closes the window. When it is the last window open on its document, the document is closed
   * through the application, which asks whether to save a modified document.
   * 
   * @return true when the window was closed, false when the user cancelled
   */
  public boolean close()
  {
    if (m_closing) return true;
    if (m_closeInProgress) return false;
    Document document = getDocument();
    MDIApplication application = MDIApplication.getMDIApplication();
    if (document != null && application != null && application.isDocumentOpen(document)
        && !application.isDocumentClosing(document) && document.getNumberOfWindowsOpenOnDocument(false) <= 1)
    {
      // the application closes the document and its other windows; this one closes below
      m_closeInProgress = true;
      int result;
      try
      {
        result = application.closeDocument(document);
      }
      finally
      {
        m_closeInProgress = false;
      }
      if (result == JOptionPane.CANCEL_OPTION || result == JOptionPane.CLOSED_OPTION) return false;
    }
    m_closing = true;
    if (!isClosed()) dispose();
    return true;
  }

  /**
   * Closes the window without asking, while its document is being closed (the window's own
   * close() has already run).
   */
  void disposeForClosedDocument()
  {
    m_closing = true;
    if (!isClosed()) dispose();
  }

  /**
   * @return true once the close of this window was accepted, while Swing may still count it
   *         open (its dispose is running)
   */
  boolean isClosing()
  {
    return m_closing;
  }

  /**
   * @return true while this window's {@link #close()} waits for its document to close
   */
  boolean isCloseInProgress()
  {
    return m_closeInProgress;
  }

  /**
   * Takes the closed window off its documents and tells the main frame; runs once.
   */
  private void finishClose()
  {
    if (m_closeFinished) return;
    m_closeFinished = true;
    m_closing = true;
    if (m_View != null)
    {
      for (Document document : m_View.getDocuments())
        document.removeView(m_View);
    }
    if (m_Parent != null) m_Parent.childWindowClosed(this);

    // a window disposed directly (not through close) may leave its document without windows
    Document document = getDocument();
    MDIApplication application = MDIApplication.getMDIApplication();
    if (document != null && application != null && application.isDocumentOpen(document)
        && !application.isDocumentClosing(document) && document.getViewCount(true) == 0)
    {
      logger.debug("Last view of " + document.getName() + " closed");
      application.releaseDocument(document);
    }
  }
}
