/*
 * Exports the first map of a chemical sample to a tab-delimited text file that the user names. The
 * sample comes either from a ChemicalSampleView or from the main frame's active chemical-sample
 * document, depending on which constructor built the action. actionPerformed derives a suggested
 * .txt name from the sample path, asks for a destination with the shared workspace file chooser,
 * and hands the map to CSVMapWriter. Cancelling, an empty selection or a missing map ends quietly,
 * and exceptions become error dialogs.
 */
package com.welvitix.workspace.map3d.actions;

import com.commonplatform.dataio.CSVMapWriter;
import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.actions.CACheAction;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.IMap;
import com.welvitix.dialog.CACheFileChooser;
import com.welvitix.workspace.ChemicalSampleView;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;

import java.awt.event.ActionEvent;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <p>Title: M3DFileExportTabDelimitedMapAction</p>
 *
 * <p>Description: Action for Pipeline 3D Editor File > Export > Tab Delimited
 * Map</p>
 */
@SuppressWarnings("serial")
public class M3DFileExportTabDelimitedMapAction extends CACheAction
{
   private static final long serialVersionUID = 1L;

   private static Logger m_log =
    LogManager.getLogger(M3DFileExportTabDelimitedMapAction.class);

   /**
    * Exactly one of these two fields is set, by whichever constructor ran, and actionPerformed
    * prefers the view when it is non-null.
    */
   private ChemicalSampleView m_chemicalSampleView;
   private WorkspaceMainFrame m_parentWindow;

   public M3DFileExportTabDelimitedMapAction(
    ChemicalSampleView parentWindow, String labelKey,
   String tooltipKey)
   {
      super(labelKey, tooltipKey);

      m_chemicalSampleView = parentWindow;
   }

   public M3DFileExportTabDelimitedMapAction(WorkspaceMainFrame parentWindow,
   String labelKey, String tooltipKey)
   {
      super(labelKey, tooltipKey);

      m_parentWindow = parentWindow;
   }

   /**
    * Clears only the frame reference; a view stored by the other constructor is kept.
    */
   @Override
   public void destroy()
   {
      m_parentWindow = null;
   }

   @Override
   public void actionPerformed(ActionEvent e)
   {
      m_log.trace("actionPerformed() --> Start");

      try
      {
         ChemicalSample sample = null;
         if(m_chemicalSampleView != null) {
          sample = m_chemicalSampleView.getChemicalSample();
         } else {
          sample = m_parentWindow.getActiveChemicalSampleDocument().
           getChemicalSample();
         }

         // The suggested name swaps the part after the last dot for .txt, so "maps/run1.csf"
         // becomes "maps/run1.txt". A file name with no dot gets ".txt" appended.
         String fileName = sample.getPath();
         int endIndex = fileName.lastIndexOf('.');
         // A dot counts as an extension only if it lies after the last forward or back slash. For
         // "runs.v2/data" the dot is at 4 and the last slash at 7, so ".txt" is appended, giving
         // "runs.v2/data.txt".
         if(endIndex < 0 || endIndex < Math.max(fileName.lastIndexOf('/'),
          fileName.lastIndexOf('\\'))) {
            fileName = fileName + ".txt";
         }
         else {
            fileName = fileName.substring(0, endIndex) + ".txt";
         }

         CACheFileChooser chooser =
            Workspace.getInstance().getFileChooser();
         // The dialog starts in the preferred open-from folder with the derived name already
         // filled in.
         chooser.setCurrentDirectory(WELVITIXPreferences.getCACheOpenFromPath());
         chooser.setFile(fileName);
         int result = chooser.showSaveDialog(CACheFileChooser.UseCase.SAVE_CSV_MAP);
         if(result != JFileChooser.APPROVE_OPTION ||
          chooser.getSelectedFile() == null) {
            return;
         }

         fileName = chooser.getSelectedFile().getPath();
         // Only map index 0 is exported; when getMap(0) yields null, the case is logged at info
         // level and no file is written.
         IMap map = sample.getMap(0);
            if(map == null) {
         m_log.info("actionPerformed() --> Map was not obtained");
                return;
            }
         CSVMapWriter writer = new CSVMapWriter();
         writer.write(map, fileName);
      }
      catch (CACheException cre)
      {
         m_log.error("actionPerformed() --> Caught an exception: ", cre);
         cre.showErrorModal(Workspace.getInstance().getMainFrame());
      }
      catch (Exception cee)
      {
         m_log.error("actionPerformed() --> Caught an exception: ", cee);
         JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(),
         cee.getMessage(), ResourceManager.getResource("ERROR_TITLE_KEY"),
         JOptionPane.ERROR_MESSAGE);
      }
      finally
      {
      }

      m_log.trace("actionPerformed() --> End");
   }
}
