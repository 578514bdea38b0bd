/*
 * Accepts drops of project-tree nodes onto a 3D window and inserts each referenced chemical sample
 * into that window's sample. importData checks the flavor and drop action, converts the drop point
 * to GL panel coordinates, and hands the tree paths to insertSamplesFromPaths. That method
 * resolves each item node to a file, extracting it first from an archived project, and loads it.
 * insertSample then shifts it so its selected atoms' center lands under the cursor and records an
 * undo step. The m_insertFailed flag carries insert failures back to importData.
 */
package com.welvitix.workspace;

import com.commonplatform.dataio.MoleculeIO;
import com.commonplatform.dataio.Project.Project;
import com.welvitix.Explorers.ui.ProjectTreeTransferable;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.treemodel.DefaultProjectTreeNode;
import com.welvitix.treemodel.ProjectItemNode;
import com.welvitix.util.ZipfileUtility;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;

import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.UndoableEditEvent;
import javax.swing.tree.TreePath;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class    WorkspaceChildWindowTransferSupport extends TransferHandler 
{
   private static final long    serialVersionUID = 1L;
   
   private static final Logger m_log = LogManager.getLogger(WorkspaceChildWindowTransferSupport.class);
   
   /**
    * The drop target; its GL panel, sample, view settings and document are all used during
    * insertion.
    */
   private  Workspace3DChildWindow   m_ChildWindow = null;
   
   /**
    * Reset before each batch and set only by insertSample on an exception; file-open errors in
    * insertSamplesFromPaths are only logged and leave it false.
    */
   private  boolean   m_insertFailed = false;
   
   public WorkspaceChildWindowTransferSupport(Workspace3DChildWindow frame)
   {
      m_ChildWindow = frame;
   }
   
   @Override
   protected Transferable createTransferable(JComponent c) 
   {
       // No data is exported, and getSourceActions returns NONE, so the window is never a drag
       // source.
       return null;
   }

   @Override
   public int getSourceActions(JComponent c) 
   {
       return NONE;
   }
   
   @Override
   public boolean canImport(TransferHandler.TransferSupport support) 
   {
      // Only the flavor is checked here; the drop action is checked in importData.
      if (!support.getTransferable().isDataFlavorSupported(ProjectTreeTransferable.INFO_FLAVOR))
         return false;
      

       return true;
   }
   
   @Override
   public boolean importData(TransferHandler.TransferSupport support) 
   {
      if (!canImport(support)) 
         return false;
      
      // Only copy and move drops are accepted
      if(support.getDropAction() != TransferHandler.COPY && support.getDropAction() != TransferHandler.MOVE)
         return false;

      // These paths only validate that the drop carries at least one path; the data is read again
      // below for the insertion.
      TreePath[] importedPaths = null;
      
      try
      {
         importedPaths = (TreePath[]) support.getTransferable().getTransferData(ProjectTreeTransferable.INFO_FLAVOR);
      }
      catch(IOException ioe)
      {
         m_log.error("Cannot obtain transferrable paths", ioe);
         return false;
      }
      catch(UnsupportedFlavorException ufe)
      {
         m_log.error("Cannot obtain transferrable paths", ufe);
         return false;
      }
      
      
      if(importedPaths == null || importedPaths.length == 0)
         return false;
      
      Point dropPoint = support.getDropLocation().getDropPoint();
      // Converting from child window to GL panel coordinates matters because insertSample
      // unprojects the point with the panel's view settings.
      Point correctedDropPoint = SwingUtilities.convertPoint(m_ChildWindow, dropPoint, m_ChildWindow.getGLPanel() );
      
      Transferable transferable = support.getTransferable();
      
      // The exceptions caught below are only logged and leave this true, so only m_insertFailed
      // makes the drop report failure.
      boolean imported = true;
 
      try {
         if (transferable.isDataFlavorSupported(ProjectTreeTransferable.INFO_FLAVOR)) {
            TreePath[] sourcePath = (TreePath[]) transferable.getTransferData(ProjectTreeTransferable.INFO_FLAVOR);
            m_insertFailed = false;
            insertSamplesFromPaths(sourcePath, correctedDropPoint);
            imported = !m_insertFailed;
         }
      } catch (UnsupportedFlavorException e) {
         m_log.error(e);
      } catch (IOException e) {
         m_log.error(e);
      } catch (Exception e) {
         m_log.error(e);
      }

      return imported;
   }
   
   private   void    insertSamplesFromPaths(TreePath[] sourcePaths, Point location)
   {
 	  Util.setWaitCursor(m_ChildWindow, true);
      for(int f=0;f<sourcePaths.length;f++)
      {
  		  // Nodes that are not ProjectItemNode are skipped silently.
  		  DefaultProjectTreeNode sourceNode = (DefaultProjectTreeNode) sourcePaths[f].getLastPathComponent();
  	      if (sourceNode instanceof ProjectItemNode) {
  	    	 File sourceFile = null;
     		 Project project = ((ProjectItemNode) sourceNode).getProject();
  		     try
  		     {
     			// For an archived project, the item is extracted to the temp directory under a
     			// name built from the tree path; otherwise the node's own file is used.
     			if (project != null && project.isArchived()) {
     	           sourceFile = ZipfileUtility.getCompressedFileItem(project.getFile().getAbsolutePath(), buildItemName(sourcePaths[f].getPath()),
     	                  WELVITIXPreferences.getCACheTmp());
     			} else
     		   	  sourceFile = sourceNode.getFilePath();
     			
                 ChemicalSample sample = MoleculeIO.createChemicalSample(sourceFile.getPath());
                 insertSample(sample, sourceNode, location);
  		     }
  		     catch(Exception e)
  		     {
  		    	 // If no file was resolved, the node itself is logged instead.
  		    	 m_log.error("Cannot open file: " + (sourceFile != null ? sourceFile.getAbsolutePath() : sourceNode), e); 
  		     }
            
  	      }  
      }
      Util.setWaitCursor(m_ChildWindow, false);
   }
   
   private void insertSample(ChemicalSample sample, Object eventSource, Point location) 
   {

      Util.setWaitCursor(m_ChildWindow, true);
      try {

          if (sample != null) {
        	 CACheUndoManager um = Workspace.getInstance().getUndoManager();
        	 // The whole current sample is copied before insertion so the undo edit can restore
        	 // it.
        	 ChemicalSample copyForUndo = CACheUndoManager.copyAll(m_ChildWindow.getChemicalSample());
            ViewSettings dropWindowViewSetting = m_ChildWindow.getChemicalSample().getViewSettings(m_ChildWindow.getWindowPartRef());
           
            // The rotation center is projected to screen space to get its depth, and the drop x,y
            // are unprojected at that depth, so the inserted sample lands in the plane of the
            // rotation center.
            double rotCenterScreenCoords[] = dropWindowViewSetting.project(dropWindowViewSetting.getRotationCenter(), ViewSettings.ScreenYStyle.AWT);
            double dropPointCartCoords[] = dropWindowViewSetting.unproject(new double[]{location.x, location.y, rotCenterScreenCoords[2]}, ViewSettings.ScreenYStyle.AWT);
            
            double clipCenterCartCoords[] = sample.getCenterOfSelectedAtoms();
            // The offset moves the incoming selection's center onto the drop point; for example, a
            // drop point of (5,2,0) and a center of (1,1,1) give (4,1,-1).
            double offset[] = new double[]{ (dropPointCartCoords[0]-clipCenterCartCoords[0]), (dropPointCartCoords[1]-clipCenterCartCoords[1]), (dropPointCartCoords[2]-clipCenterCartCoords[2])};

            // An undo edit is recorded only when the document reports that the insertion
            // succeeded.
            if (m_ChildWindow.getDocument().insertChemicalSample(sample, offset)) {
               // modify the current Undo stack
               um.undoableEditHappened(new UndoableEditEvent(eventSource, new WorkspaceUndoableEdit(copyForUndo, "Insert File", m_ChildWindow)));
            }
         }
      } catch (Exception e) {
         m_log.error("Cannot insert sample", e);
         m_insertFailed = true;
      }
      Util.setWaitCursor(m_ChildWindow, false);
   }

   
   /**
    * Element 0, the tree root, is skipped and the rest are joined with "/"; for example, [root, A,
    * b.mol] gives "A/b.mol". A path shorter than two elements throws
    * ArrayIndexOutOfBoundsException.
    */
   private   String   buildItemName(Object[] path)
   {
      String item = path[1].toString();
      for (int i = 2; i < path.length; i++) 
      {
         item += ("/" + path[i]);
      }
      return item;
   }
}
