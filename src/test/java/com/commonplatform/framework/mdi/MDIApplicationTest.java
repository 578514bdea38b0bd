package com.commonplatform.framework.mdi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.commonplatform.framework.ui.ApplicationEvent;
import com.commonplatform.framework.ui.ApplicationFrame;
import com.commonplatform.framework.ui.ApplicationListener;

import java.awt.GraphicsEnvironment;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * The document life cycle of the MDI framework, in a shown main frame: templates create
 * documents with windows, further views get numbered titles, closing the last window closes the
 * document, and the listeners hear of it. Needs a display (run under Xvfb).
 */
public class MDIApplicationTest
{
  /** An application with a plain MDI main frame. */
  private static class TestApplication extends MDIApplication
  {
    public String getName()
    {
      return "Test";
    }

    public ApplicationFrame createMainFrame()
    {
      if (m_mainFrame == null) m_mainFrame = new MDIMainFrame("");
      return m_mainFrame;
    }

    public void lostOwnership(Clipboard clipboard, Transferable contents)
    {
    }

    /** Unregisters the running application, so other tests start without one. */
    static void unregister()
    {
      m_application = null;
    }
  }

  /** Records the names of opened, created and closed documents. */
  private static class Recorder implements ApplicationListener
  {
    final List<String> m_events = new ArrayList<String>();

    public void onMinimized(ApplicationEvent event) {}
    public void onMaximized(ApplicationEvent event) {}
    public void onRestored(ApplicationEvent event) {}
    public void onDocumentCreated(ApplicationEvent event) { m_events.add("created " + event.getSource()); }
    public void onDocumentTypeChanged(ApplicationEvent event) {}
    public void onDocumentRenamed(ApplicationEvent event) {}
    public void onDocumentOpened(ApplicationEvent event) { m_events.add("opened " + event.getSource()); }
    public void onClosing(ApplicationEvent event) {}
    public void onDocumentAboutToClose(ApplicationEvent event) {}
    public void onDocumentClosed(ApplicationEvent event) { m_events.add("closed " + event.getSource()); }
    public void onEventFired(ApplicationEvent event) {}
  }

  private TestApplication m_app;
  private Recorder m_recorder;

  @Before
  public void setUp() throws Exception
  {
    Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
    onEdt(() -> {
      m_app = new TestApplication();
      m_recorder = new Recorder();
      m_app.addListener(m_recorder);
      assertTrue(m_app.initInstance(null));
      m_app.addDocumentTemplate(new DocumentViewTest.TestTemplate("Sample"));
    });
  }

  @After
  public void tearDown() throws Exception
  {
    if (m_app != null) onEdt(() -> m_app.getMainFrame().dispose());
    TestApplication.unregister();
  }

  @Test
  public void newDocumentOpensAnActiveWindow() throws Exception
  {
    onEdt(() -> {
      Document document = m_app.createNewDocument("SampleTemplate", true);

      assertEquals("Sample1", document.getName());
      assertSame(document, m_app.getActiveDocument());
      assertEquals(1, m_app.getWindows(MDIChildWindow.class.getName()).length);
      assertEquals("Sample1", m_app.getMainFrame().getActiveChildWindow().getTitle());
      assertEquals("Test - Sample1", m_app.getMainFrame().getTitle());
      assertTrue(m_recorder.m_events.contains("created Sample1"));
    });
  }

  @Test
  public void documentCreatedWithoutWindowKeepsItsWindowHiddenUntilShown() throws Exception
  {
    final Document[] made = new Document[1];
    // off the event thread, as the workspace's file loader creates documents
    made[0] = m_app.createNewDocument("SampleTemplate", false);
    onEdt(() -> {
      MDIChildWindow window = (MDIChildWindow) made[0].getView(0).getWindow();
      assertFalse(window.isVisible());
      assertNull(m_app.getMainFrame().getActiveChildWindow());
      window.setVisible(true);
      assertSame(window, m_app.getMainFrame().getActiveChildWindow());
      assertEquals("Test - Sample1", m_app.getMainFrame().getTitle());
    });
  }

  @Test
  public void closingTheLastWindowClosesTheDocument() throws Exception
  {
    onEdt(() -> {
      Document document = m_app.createNewDocument("SampleTemplate", true);
      View second = m_app.createNewDocumentView(document, View.class);
      MDIChildWindow secondWindow = (MDIChildWindow) second.getWindow();
      assertEquals("Sample1:2", secondWindow.getTitle());

      secondWindow.doDefaultCloseAction();
      assertTrue(secondWindow.isClosed());
      assertEquals(1, m_app.getDocuments().length);
      assertEquals(1, document.getViewCount(true));

      MDIChildWindow firstWindow = (MDIChildWindow) document.getView(0).getWindow();
      assertTrue(firstWindow.close());
      assertEquals(0, m_app.getDocuments().length);
      assertEquals(0, m_app.getMainFrame().getAllChildWindows().length);
      assertNull(m_app.getActiveDocument());
      assertEquals("Test", m_app.getMainFrame().getTitle());
      assertTrue(m_recorder.m_events.contains("closed Sample1"));
    });
  }

  @Test
  public void closeAllDocumentsClosesEveryWindow() throws Exception
  {
    onEdt(() -> {
      Document first = m_app.createNewDocument("SampleTemplate", true);
      Document second = m_app.createNewDocument("SampleTemplate", true);
      // a change that cannot be saved is dropped without asking
      second.setModified(true);
      second.setCanBeSaved(false);
      second.setCanBeSavedWithDifferentName(false);

      assertSame(second, m_app.getDocument("Sample2"));
      assertEquals(JOptionPane.YES_OPTION, m_app.closeDocument(second));
      assertFalse(m_app.isDocumentOpen(second));
      assertSame(first, m_app.getActiveDocument());

      assertEquals(0, m_app.closeAllDocuments());
      assertEquals(0, m_app.getDocuments().length);
      assertEquals(0, m_app.getMainFrame().getAllChildWindows().length);
    });
  }

  @Test
  public void templatesAreFoundByNameAndClasses() throws Exception
  {
    onEdt(() -> {
      assertNotNull(m_app.findDocumentTemplate("SampleTemplate"));
      assertNotNull(m_app.findDocumentTemplate(Document.class, View.class));
      assertNull(m_app.findDocumentTemplate(Document.class, GriddedPanelView.class));
      try
      {
        m_app.createNewDocumentView(new Document(), GriddedPanelView.class);
        assertTrue("no template for the view class", false);
      }
      catch (Exception expected)
      {
        assertTrue(expected.getMessage().startsWith("No template"));
      }
    });
  }

  /** A test step that may throw. */
  private interface Step
  {
    void run() throws Exception;
  }

  /** Runs a step on the event dispatch thread and passes its failure on. */
  private static void onEdt(Step step) throws Exception
  {
    final Throwable[] failure = new Throwable[1];
    SwingUtilities.invokeAndWait(() -> {
      try
      {
        step.run();
      }
      catch (Throwable t)
      {
        failure[0] = t;
      }
    });
    if (failure[0] instanceof Exception) throw (Exception) failure[0];
    if (failure[0] instanceof Error) throw (Error) failure[0];
  }
}
