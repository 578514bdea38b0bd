/*
 * Builds, saves and exports a gallery tab, an editable HTML page of chemical samples backed by a
 * directory beside the project file. createPage takes the samples selected in the active
 * worksheet, makes a new directory named after the project, writes an HTML table with one cell per
 * sample and wraps the page in a new tab. The constructors and init set the page's base URL to the
 * project path, which lets the relative image paths in the page resolve. toElement stores the HTML
 * as CDATA together with the directory, and the XML constructor reads that directory back.
 * exportHTML copies the directory's files before the inherited export runs.
 */
package com.welvitix.workspace.chemicalspreadsheet;

import com.commonplatform.framework.mdi.MDIMainFrame;
import com.welvitix.ResourceManager;
import com.welvitix.Util;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;
import com.welvitix.workspace.chemicalspreadsheet.table.Cell;
import com.welvitix.workspace.chemicalspreadsheet.table.Column;
import com.welvitix.workspace.chemicalspreadsheet.table.SampleCell;
import com.welvitix.workspace.chemicalspreadsheet.table.SampleColumn;
import com.welvitix.workspace.chemicalspreadsheet.workbook.PLWorksheet;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.dnd.DropTarget;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

import javax.swing.JEditorPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.html.HTMLDocument;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.Element;

public class PLGallery extends PLNote {

  private static Logger m_log = LogManager.getLogger(PLGallery.class);

  /**
   * Path of the gallery directory relative to the project file's parent, for example
   * "My_Project.gal/Gallery_3". createPage sets it through setDirectory and the XML constructor
   * reads it back; the editor-pane-only constructor leaves it null.
   */
  String galleryRelativeDirectory = null;

  /**
   * Written into the "version" attribute of each saved element.
   */
  private static final int VERSION = 1;

  /**
   * Constructs an empty gallery tab
   *
   * @param editorPane the JEditorPane component
   */
  public PLGallery(JEditorPane editorPane) {
    super(editorPane);
    m_editorPane = editorPane;
    m_editorPane.setEditable( true );
    setMinimumSize(new Dimension(612, 400));
    setPreferredSize(new Dimension(612, 400));
    // init does its work only when m_parentWindow is non-null, and this constructor does not set
    // that field itself.
    init();
  }

  /**
   * Constructs an empty gallery tab
   *
   * @param projectWindow the parent project window
   * @param editorPane the JEditorPane component
   */
  public PLGallery(ProjectWindow projectWindow, JEditorPane editorPane) {

    super(editorPane);

    m_editorPane = editorPane;
    m_parentWindow = projectWindow;
    setMinimumSize(new Dimension(612, 400));
    setPreferredSize(new Dimension(612, 400));
    m_editorPane.setContentType( "text/html" );
    // The name takes the gallery count before init increments it. Because the name is already set,
    // init's resource-based name is skipped.
    if (StringUtils.isEmpty(getName())) {
      setName("Gallery " + m_parentWindow.getNumberOfGalleries());
    }

    init();
    // Undo tracking is attached after init, on the document the pane holds at that point.
    m_editorPane.getDocument().addUndoableEditListener(m_undoManager);
  }

  @Override
  public void updateMainFrame(MDIMainFrame parentFrame, boolean enabled) {
    super.updateMainFrame(parentFrame,enabled);

  }

  /**
   * Deserializes the gallery from an XML element
   *
   * @param projectWindow
   * @param elem          the gallery element
   */
  public PLGallery(ProjectWindow projectWindow, Element elem, JEditorPane editorPane) {
    super(projectWindow, elem, editorPane);

    // toElement() stores the directory in its own attribute
    galleryRelativeDirectory = elem.attributeValue("galleryRelativeDirectory", elem.attributeValue("name"));
    try {
      URL galleryBase = new URL("file:" + m_parentWindow.getProjectPath());
      ((HTMLDocument) m_editorPane.getDocument()).setBase(galleryBase);
    }
    catch (MalformedURLException e) {
      e.printStackTrace();
    }

  }

  /**
   * Creates an XML element for this gallery
   *
   * @return the XML element
   */
  @Override
  public Element toElement() {
    Element result = ProjectLeader.createPLTabElement(4);
    result.addAttribute("name", getName());
    result.addAttribute("version", String.valueOf(VERSION));
    Element content = result.addElement("content");

    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    try {
      // The whole document, from offset 0 to its length, is written through the pane's editor kit.
      // If writing fails, the trace is printed and the element is still returned with whatever was
      // written.
      m_editorPane.getEditorKit().write(stream, m_editorPane.getDocument(), 0, m_editorPane.getDocument().getLength());
    }
    catch (IOException e) {
      e.printStackTrace();
    }
    catch (BadLocationException e) {
      e.printStackTrace();
    }
    content.addCDATA(stream.toString());
    result.addAttribute("galleryRelativeDirectory", galleryRelativeDirectory);
    return result;
  }

  @Override
  void init() {
    if ( m_parentWindow != null ) {
      // Drops on the editor pane go to the parent window, which acts as the drop listener.
      new DropTarget(m_editorPane, m_parentWindow);

      if (StringUtils.isEmpty(getName())) {
        setName(ResourceManager.getResource("GALLERY") + " " + m_parentWindow.getNumberOfGalleries());
      }
      // The count is incremented after naming, so the next gallery receives the next number.
      m_parentWindow.incrementNumberOfGalleries();
      try {

        // A "file:" URL of the project file serves as the base, so a relative src such as
        // "X.gal/Gallery_1/a.jpg" resolves in the project file's directory.
        URL galleryBase = new URL("file:" + m_parentWindow.getProjectPath());
        ((HTMLDocument) m_editorPane.getDocument()).setBase(galleryBase);
      }
      catch (MalformedURLException e) {
        e.printStackTrace();
      }


    }
  }


  /**
   * Returns null when the active tab is not a worksheet, when the user declines to save an unsaved
   * project, or when the directory cannot be created. Otherwise it returns a new tab that already
   * has its directory recorded.
   */
  public static PLGallery createPage(ProjectWindow projectWindow) {
    PLGallery gallery = null;

    Component activeTab = projectWindow.getActiveTab();

    int n;

    if (projectWindow != null && activeTab instanceof PLWorksheet) {
      PLWorksheet plWorksheet = (PLWorksheet) activeTab;


      // Collect sampleColumns
      final SampleColumn[] sampleColumns = plWorksheet.getSelectedParentSampleColumns();

      String path;
      path = projectWindow.getProjectPath();

      // An unsaved project has no path to place the gallery beside, so the user saves it first. A
      // failed or cancelled save ends with null.
      if (path == null) {
        // The user wants to save the project file.
        if (projectWindow.save() == false) {
          return null;
        }
        // Now go back and get the path of the saved project.
        path = projectWindow.getProjectPath();
      }

      String galleryRelativeDirectory;
      galleryRelativeDirectory = projectWindow.getProjectName();
      // Example: the name "My Project.plp" becomes "My_Project.plp", then "My_Project.gal". With
      // three galleries the result is "My_Project.gal/Gallery_3". A name without a dot keeps all
      // of it before ".gal".
      galleryRelativeDirectory = galleryRelativeDirectory.replace(' ', '_');
      // Directory layout: Name_of_Project.gal/Gallery_<n>
      final String subGallery = "/Gallery_" + projectWindow.getNumberOfGalleries();
      final String galleryCollection = StringUtils.substringBeforeLast(galleryRelativeDirectory, ".") + ".gal";
      galleryRelativeDirectory = galleryCollection + subGallery;

      File pathDirectory = new File(path);
      File galleryDirectory = new File(pathDirectory.getParentFile(), galleryRelativeDirectory);
      n = 0;
      String currentGalleryName = galleryRelativeDirectory;
      // If Gallery_3 exists, the loop tries Gallery_3_001, then _002 and so on, zero-padded to
      // three digits below 100. It stops after _1000 and keeps that name even if it exists, and
      // forceMkdir accepts an existing directory.
      while (galleryDirectory.exists() && (n++ < 1000)) {
        final String prefix;
        if (n < 10) {
          prefix = "00";
        }
        else if (n < 100) {
          prefix = "0";
        }
        else {
          prefix = "";
        }
        currentGalleryName = galleryRelativeDirectory + '_' + prefix + n;


        galleryDirectory = new File(pathDirectory.getParentFile(), currentGalleryName);
      }    // while don't have unique directory

      galleryRelativeDirectory = currentGalleryName;

      StringBuffer galleryContent = new StringBuffer();
      try {

        // Also creates the .gal parent. On an IOException no tab is created.
        FileUtils.forceMkdir(galleryDirectory);

        // Number of samples per table row.
        int numberOfColumns = 20;
        if (numberOfColumns <= 0)  numberOfColumns = 1;

        int numberOfSamples = 0;
        galleryContent.append( "<HTML>\n" );
        galleryContent.append( "<BODY>\n" );
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat( "MMM d, yyyy" );
        Date today = Calendar.getInstance().getTime();
        galleryContent.append( "<br><center><b>Chemical Sample Gallery</b><br><i>" + simpleDateFormat.format( today ) + "</i></center>\n" );

        galleryContent.append( "<br><TABLE>\n" );
        galleryContent.append( "<tr>" );
        // Each non-null cell of a selected sample column becomes one table cell. It holds an
        // image, the sample text and a "heading: value" line for each selected column of that
        // parent at the same row. A missing value shows as empty.
        for (int i=0; i<sampleColumns.length; i++) {
          SampleColumn sampleColumn = sampleColumns[i];
          Column[] columnsOfAParent = plWorksheet.getSelectedColumnsOf(sampleColumn);

          n = sampleColumn.getSize();
          for (int j=0; j<n; j++) {
            // Scan for and process all non-null rows
            SampleCell cell = (SampleCell) sampleColumn.getCellAt(j);
            if ( cell != null ) {
              numberOfSamples++;
              File jpegFile = new File( "Bogus jpeg for now" );

              // Start another table cell.
              galleryContent.append( "<td><center>" );

              // The path goes through galleryDirectory's own name, so any numbered suffix from the
              // loop above is included.
              final String relativeLocation = galleryCollection + "/" + galleryDirectory.getName() + "/" + jpegFile.getName();
              galleryContent.append( "<img src=\"" + relativeLocation + "\">" );
              galleryContent.append( "<br>\n" + cell.getText() );

              // Add the values of the selected columns of this sample.
              for (int k=0; k<columnsOfAParent.length; k++) {
                Cell aCell = columnsOfAParent[k].getCellAt( j );
                String heading = columnsOfAParent[k].getNameForEquation();
                galleryContent.append( "<br>\n" + heading + ": " + (aCell != null ? aCell.getText() : "") );
              }

              // Terminate the cell
              galleryContent.append( "</center></td>\n" );

              // Example: with 20 per row, the 20th and 40th samples close their row. A new row is
              // opened each time, because i is always less than the length inside the loop, so the
              // final "</tr>" always has a row to close.
              if ( numberOfSamples % numberOfColumns == 0 ) {
                // Close the row if we have reached the target number of cells,
                galleryContent.append( "</tr>\n" );

                // and start another row.
                if ( i < sampleColumns.length ) {
                  galleryContent.append("<tr>\n");
                }    // reopen the rows

              }     // if need to close and restart

            }    // if non null cells
          }     // for scanning rows

        }    // for scanning columns
        galleryContent.append("</tr>\n");
        galleryContent.append("</TABLE>\n");
        galleryContent.append("</BODY>\n");
      }

      catch (IOException e) {
        // This is reached only when forceMkdir fails; no tab is created.
        e.printStackTrace();
        return null;
      }

      String galleryString = galleryContent.toString();

      JEditorPane editorPane = new JEditorPane();
      editorPane.setContentType( "text/html" );
      editorPane.setText( galleryString );
      editorPane.setEditable( true );

      // The directory is set after construction, which lets toElement record it.
      gallery = new PLGallery(projectWindow, editorPane);
      gallery.setDirectory(galleryRelativeDirectory);

    }    // if we have a ProjectWindow
 
    return gallery;
  }

  private void setDirectory(String galleryDirectory) {
    galleryRelativeDirectory = galleryDirectory;
  }

  @Override
  public PLTab createNewTab() {
    return null;
    }

  @Override
  public void exportHTML(File exportDirectory) {
    if ( exportDirectory != null ) {


      final String projectPath = m_parentWindow.getOrMakeProjectPath();
      final File projectFile = new File( projectPath );

      // copy all the files in the gallery directory and include them in a subdirectory of the export directory
      final File galleryDirectory = new File( projectFile.getParent(), galleryRelativeDirectory );
      // Only top-level files of any extension are listed; subdirectories are not copied.
      final Collection filelist = FileUtils.listFiles( galleryDirectory, null, false );

      // create a new directory in the export directory path
      final String path = exportDirectory.getPath();
      // The export copy keeps the same relative path under the export directory.
      // copyFileToDirectory creates that directory when needed.
      final File exportGallery = new File( path + Util.FILE_SEPARATOR + galleryRelativeDirectory );

      final File[] files = FileUtils.convertFileCollectionToFileArray( filelist );
      for (int i=0; i<files.length; i++) {
        try {
          FileUtils.copyFileToDirectory( files[i], exportGallery );
        }
        catch (IOException e) {
          // A failed copy is logged, and the loop goes on with the remaining files.
          m_log.debug( "File copy failed on " + files[i] );
          e.printStackTrace();
        }
      }
    }
    // The inherited export runs even when exportDirectory is null.
    super.exportHTML( exportDirectory );
    }

}
