package com.commonplatform.framework.mdi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.util.List;

import org.junit.Test;

/**
 * The rules that tie documents and views together: a view registers with its document, views
 * that only share a document are counted on request, a view can move to another document, and a
 * document drags as itself, its file and its path.
 */
public class DocumentViewTest
{
  /** A view that can show several documents, as the analysis and spectra views do. */
  private static class SharedView extends View
  {
    SharedView(Document document)
    {
      super(document);
    }

    @Override
    public boolean isMultiDocumentView()
    {
      return true;
    }

    @Override
    public void addDocument(Document document)
    {
      super.addDocument(document);
      document.addView(this);
    }
  }

  @Test
  public void viewRegistersWithItsDocumentOnce()
  {
    Document document = new Document();
    View first = new View(document);
    View second = new View(document);
    document.addView(first);

    assertArrayEquals(new View[] { first, second }, document.getViews(false));
    assertSame(second, document.getView(1));
    assertEquals(null, document.getView(2));
  }

  @Test
  public void sharedViewsCountOnlyWhenAsked()
  {
    Document primary = new Document();
    Document other = new Document();
    View own = new View(other);
    SharedView shared = new SharedView(primary);
    shared.addDocument(other);

    assertEquals(1, other.getViewCount(false));
    assertEquals(2, other.getViewCount(true));
    assertEquals(own, other.getViews(false)[0]);
    List<Document> shown = shared.getDocuments();
    assertEquals(2, shown.size());
    assertSame(primary, shown.get(0));
  }

  @Test
  public void griddedViewMovesToAnotherDocument()
  {
    Document before = new Document();
    Document after = new Document();
    GriddedPanelView view = new GriddedPanelView(before);

    view.reassignDocument(after);

    assertEquals(0, before.getViewCount(true));
    assertSame(view, after.getView(0));
    assertSame(after, view.getDocument());
  }

  @Test
  public void plainDocumentHasNothingToSave() throws Exception
  {
    Document document = new Document();
    assertTrue(document.open(null, "/tmp/any.txt", null, null));
    assertEquals(new File("/tmp/any.txt"), document.getFilePath());
    document.setModified(true);
    assertFalse(document.save());
    assertTrue(document.isModified());
  }

  @Test
  public void documentDragsAsFileAndPath() throws Exception
  {
    Document document = new Document();
    assertFalse(document.isDataFlavorSupported(DataFlavor.javaFileListFlavor));
    document.setFilePath(new File("/tmp/water.csf"));

    assertSame(document, document.getTransferData(Document.DOCUMENT_FLAVOR));
    assertEquals(List.of(new File("/tmp/water.csf")), document.getTransferData(DataFlavor.javaFileListFlavor));
    assertEquals("/tmp/water.csf", document.getTransferData(DataFlavor.stringFlavor));
  }

  @Test
  public void newDocumentNamesCountUp()
  {
    MDIDocumentTemplate template = new TestTemplate("Sample");
    assertEquals("Sample1", template.getNewDocumentName());
    assertEquals("Sample2", template.getNewDocumentName());
  }

  /** A template of plain documents and views. */
  static class TestTemplate extends MDIDocumentTemplate
  {
    private final String m_name;

    TestTemplate(String name)
    {
      m_name = name;
    }

    public String getName()
    {
      return m_name + "Template";
    }

    public String getDocumentName()
    {
      return m_name;
    }

    public Class<? extends Document> getDocumentClass()
    {
      return Document.class;
    }

    public Class<? extends View> getViewClass()
    {
      return View.class;
    }

    public Document createDocument()
    {
      return new Document();
    }

    public View createView(Document document)
    {
      return new View(document);
    }

    public MDIChildWindow createWindow(View view, MDIMainFrame parent)
    {
      return new MDIChildWindow(view, parent);
    }
  }
}
