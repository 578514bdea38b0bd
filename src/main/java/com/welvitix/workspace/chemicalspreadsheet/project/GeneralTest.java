/*
 * JUnit 3 tests that drive a ProjectWindow through reading a worksheet, moving columns and
 * re-evaluating them, pasting cells into a new worksheet, and reloading a written project.
 * testMoveColumn and testPasteWorksheet write .plf files under basePath. testReRead loads the file
 * written by testMoveColumn, so that file must exist before it runs.
 */
package com.welvitix.workspace.chemicalspreadsheet.project;

import com.welvitix.Util;
import com.welvitix.workspace.chemicalspreadsheet.table.DataModel;
import com.welvitix.workspace.chemicalspreadsheet.table.FormulaColumn;
import com.welvitix.workspace.chemicalspreadsheet.table.PropertyCell;
import com.welvitix.workspace.chemicalspreadsheet.table.RegressionColumn;
import com.welvitix.workspace.chemicalspreadsheet.workbook.PLWorksheet;

import java.io.File;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;

import junit.framework.Assert;
import junit.framework.TestCase;
import junit.textui.TestRunner;

public class GeneralTest extends TestCase
{
  private ProjectWindow projectWindow;
  private String basePath;
  
   
  public GeneralTest(String name)
  {
    super(name);
  }

  @Override
  protected void setUp() throws Exception
  {
     super.setUp();
  }

  @Override
  protected void tearDown() throws Exception
  {
    super.tearDown();
  }
  
  public void testRead() throws Exception
  {
    
    List worksheets = projectWindow.getAllWorksheets();
    // The project must hold exactly one worksheet, so the loop body runs once.
    Assert.assertEquals(worksheets.size(), 1);
    for ( int i = 0; i < worksheets.size(); i++ )
    {
      PLWorksheet wb = (PLWorksheet)worksheets.get(i);
      
      // Row 0, column 3 of the right-hand view must hold a PropertyCell whose text is 0.105; any
      // other type fails the cast.
      PropertyCell cell = 
        (PropertyCell)wb.getRightTableView().getValueAt(0, 3);
      Assert.assertEquals("0.105", cell.toString() );
    }
  }
  
  public void testMoveColumn() throws Exception
  {
    PLWorksheet wb = projectWindow.getAllWorksheets().get(0);
    // Moving 4 to 20 shifts columns 5..20 left by one, so 6 becomes 5 and 7 becomes 6. Moving 3 to
    // 22 shifts them again to 4 and 5, which is where the casts and reads below look.
    String formulaVal =
        wb.getRightTableView().getValueAt(0, 6).toString();
    String regressionVal =
        wb.getRightTableView().getValueAt(0, 7).toString();
    DataModel dm = wb.getDataModel();
    
    int fromIndex = 4;
    int toIndex = 20;
    
    dm.getColumnModel().moveColumn(fromIndex, toIndex);
    
    fromIndex = 3;
    toIndex = 22;
    
    dm.getColumnModel().moveColumn(fromIndex, toIndex);
    
    RegressionColumn rc = 
        (RegressionColumn)dm.getColumnModel().getColumn(5);
    FormulaColumn fc = (FormulaColumn)dm.getColumnModel().getColumn(4);
    
    // Only row 0 is re-evaluated, since it is the only row compared. The regression value is
    // compared as parsed numbers within 0.5 rather than as text.
    rc.evaluate(new int[]{0}, null, false);
    fc.evaluate(new int[]{0}, null, false);
    
    String newFormulaVal = 
      wb.getRightTableView().getValueAt(0, 4).toString();
    String newRegressionVal = 
      wb.getRightTableView().getValueAt(0,5).toString();
    
    Assert.assertEquals(newFormulaVal, formulaVal);
    Assert.assertEquals(Util.parseDouble(newRegressionVal),
                        Util.parseDouble(regressionVal), 0.5);
    
    // The URL path goes through URLDecoder before writing, so percent-escapes in basePath become
    // plain characters in the file name.
    URL url = new URL("file:" + basePath + Util.FILE_SEPARATOR 
                      + "GeneralTest.rewrite.plf");

    projectWindow.writeProject(URLDecoder.decode(url.getPath(), "UTF-8"));
  }
  
  public void testCreateEvaluatePropertyColumn()
  throws Exception
  {
  }
  
  public void testCreateRegressionColumnUndoRedo()
  throws Exception
  {
  }
    
  public void testPasteWorksheet() throws Exception
  {
    PLWorksheet wb = projectWindow.getAllWorksheets().get(0);
    wb.setSelected(true);

    // The selected cells of the first worksheet are copied into a DataModel. A new worksheet is
    // added as a tab and selected before the paste.
    DataModel dataModel = wb.copySelectedCells();

    PLWorksheet newWorksheet = new PLWorksheet(projectWindow);
    projectWindow.addTab(newWorksheet);
    newWorksheet.setSelected(true);

    newWorksheet.paste(dataModel);
    URL url = new URL("file:" + basePath + Util.FILE_SEPARATOR 
                      + "GeneralTest.paste.plf");
    projectWindow.writeProject(URLDecoder.decode(url.getPath(), "UTF-8"));
  } 

  /**
   * Reloads the file written by testMoveColumn; the same cell checked in testRead must still read
   * 0.105.
   */
  public void testReRead() throws Exception
  {
    File newFile = new File(basePath + Util.FILE_SEPARATOR 
                            + "GeneralTest.rewrite.plf");

    projectWindow.loadProject(newFile);
    PLWorksheet wb = projectWindow.getAllWorksheets().get(0);
    
    PropertyCell cell = (PropertyCell)wb.getRightTableView().getValueAt(0, 3);
    Assert.assertEquals("0.105", cell.toString());
  }

  public void testClearUndoRedo()
  throws Exception
  {
  }
  
  public void testDeleteUndoRedo()
  throws Exception
  {
  }
  
  public void testInsertUndoRedo()
  throws Exception
  {
  }
  
  /**
   * Runs every test method through the text-mode JUnit runner.
   */
  public static void main(String[] args)
  {
    TestRunner.run(GeneralTest.class);
  }

}
