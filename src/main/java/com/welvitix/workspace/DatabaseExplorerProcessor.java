package com.welvitix.workspace;

import com.commonplatform.database.Database;
import com.commonplatform.database.HitList;
import com.commonplatform.database.MergedHitList;
import com.commonplatform.dataio.InstalledFormats;
import com.commonplatform.dataio.MoleculeReader;
import com.commonplatform.framework.mdi.MDIChildWindow;
import com.commonplatform.framework.ui.Application;
import com.commonplatform.framework.ui.ApplicationFrame;
import com.commonplatform.framework.ui.MessageDialog;
import com.commonplatform.idatabase.IDatabaseItem;
import com.commonplatform.idatabase.IProperty;
import com.welvitix.Explorers.ui.ImportHitListOptionDialog;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.SamplePart;
import com.welvitix.chemicalsample.StringProperty;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.workspace.chemicalspreadsheet.ProjectLeaderDocument;

import java.awt.Frame;
import java.io.File;

/**
 * Opens database entries and hit lists in Workspace windows, bringing an existing window to front
 * instead when one already has the same title.
 */
public class DatabaseExplorerProcessor {
	
	
	
	/**
	 * This function obtains the 2D or 3D structure of the molecule entry if it is available.
	 * Then it opens the compound in a new chemical sample window of WELVITIX Workspace. A number of properties
	 * of the molecule are saved as well.
	 * 
	 * @param item - contains the DB entry selected by the user.
	 * @param db - the database with 2D or 3D structure
	 */
	public static void processDatabaseItem(IDatabaseItem item, Database db)
	{

		String title = db.getDisplayName();
		
		
		// Title is "<database name> - <item label>", e.g. "Drugs - 42"; the new window gets this
		// name, so a second open of the item finds it.
		title = title + " - " + item.getLabel();
		
		
		//First determine if database item is already open in Workspace.
		MDIChildWindow win =  Workspace.getInstance().getMainFrame().findWindow(title);
		if(win != null)
		{
			//Bring window to front and we're done here.
			win.toFront();
			return;
		}
		
		
		// Nothing opens if the written structure file does not exist or no installed reader
		// handles its format.
		File nativeFile = new File(item.writeStructure());
			
		if(nativeFile.exists())
		{
			MoleculeReader mr = InstalledFormats.getMoleculeReader(nativeFile.getPath());
			if(mr != null)
			{
				// The wait cursor is set only once a reader is found, and cleared below whether or
				// not a sample is read.
				Util.setWaitCursor(Workspace.getInstance().getMainFrame(), true);
				
				ChemicalSample nativeSample = mr.read(nativeFile.getPath(), null);
				
				if(nativeSample != null)
				{
					ChemicalSampleChildWindow sampleDocument = Workspace.getInstance().newChemicalSampleDocument();
					
					
					ChemicalSample newChemicalSample = sampleDocument.getChemicalSample();
					
					// The read sample is copied in full, then pasted into the new window's part.
					nativeSample.copyAll();
					
					newChemicalSample.paste(sampleDocument.getWindowPartRef(), nativeSample);
					
					sampleDocument.getDocument().setName(title);
					// Marked modified because the new document has no saved file of its own.
					sampleDocument.getDocument().setModified(true);
					addItemProperties(newChemicalSample, item, db);
					
					// Fired last so the tables pick up both the pasted structure and the property
					// rows.
					newChemicalSample.fireAllTablesDataChanged();
					
					Workspace.getInstance().getMainFrame().updateFrame();
					
				}
				
				
				Util.setWaitCursor(Workspace.getInstance().getMainFrame(), false);
			}
			
		}
			
			
		
		
	}//end processDatabaseItem()
	
	
	// Adds a row to the molecular properties table for each non-null key-value pair of the item.
	private static void addItemProperties(ChemicalSample newChemicalSample, IDatabaseItem item, Database db)
	{
		// Each property with a non-null value becomes one part holding its trimmed name and value;
		// e.g. three properties with one null value give two rows.
		SamplePart molProps = newChemicalSample.getOrMakeSamplePart(DataDictionary.MOLPROPERTIES);
		StringProperty propName = (StringProperty) (Object) molProps.getOrMakeProperty("molprop_name");
		StringProperty propValue = (StringProperty) (Object) molProps.getOrMakeProperty("molprop_value");
		
		for(int k = 0; k < item.getProperties().getCount(); k++)
		{
			IProperty property = item.getProperties().getAt(k);
				
			Object value = property.getValue();
			
			if(value != null)
			{
				PartRef partRef = molProps.addNewPart();
				propName.put(partRef, property.getAttributes().getName().trim());
				propValue.put(partRef, value.toString().trim());
			}
		}//for(int k = 0; k < item.getProperties().getCount(); k++)
		
	}//end addItemProperties()
	
	
	
	/**
	 * Asks the user whether to open the hit list as a Project Leader spreadsheet; true means
	 * spreadsheet.
	 */
	private static boolean checkImportAsPLF()
	{
		ApplicationFrame mainFrame = Application.getInstance().getMainFrame();
		return ImportHitListOptionDialog.showDialog((Frame)mainFrame);
	}//end checkImportAsPLF()
	
	
	/**
	 * Looks for a window titled label + ".plf" for a spreadsheet import, otherwise label + ".sdf";
	 * if found it is brought to front and true is returned.
	 */
	private static boolean isAlreadyOpen(String displayLabel, boolean importAsPLF)
	{
		String title = displayLabel + ".sdf";
		
		
		if(importAsPLF)
		{
			title = displayLabel + ".plf";
		}
		
		//First determine if database item is already open in Workspace.
		MDIChildWindow win =  Workspace.getInstance().getMainFrame().findWindow(title);
		if(win != null)
		{
			//Bring window to front and we're done here.
			win.toFront();
			return true;
		}
		
		return false;
	}//end isAlreadyOpen()
	
	
	
	/**
	 * For a spreadsheet import the exported file loads into a new Project Leader document, and
	 * nothing opens if that document cannot be created; otherwise Workspace opens the file itself.
	 */
	private static void processHitListFile(String displayLabel, String exportedFile, boolean importAsPLF) throws Exception
	{
		
		
		ProjectLeaderDocument plfDoc = null;
		if(importAsPLF)
		{
			//Create a new Project Leader Spreadsheet window.
			plfDoc = (ProjectLeaderDocument) Workspace.getInstance().createNewDocument(Workspace.getProjectLeaderWindowTemplate(ProjectLeaderDocument.SubType.SPREADSHEET).getName(), true);
			
			if(plfDoc != null)
			{
				plfDoc.open(Workspace.getInstance().getMainFrame(), exportedFile, null, null);
			}
		}//if(importAsPLF)
		else
		{
			Workspace.getInstance().openFile(exportedFile);
		}
		
	}//end processHitListFile()
	
	
	private static String getExportName(String displayLabel)
	{
		// E.g. label "hits1" gives "<user path>/hits1.sdf" on a system using "/".
		return WELVITIXPreferences.getCACheUserPath() + File.separator + displayLabel +  ".sdf";	
	}
	
	/**
	 * The format is asked for before the open check because the window title depends on it; the
	 * wait cursor is cleared on the early return and after the import.
	 */
	public static void processDatabaseItem(HitList hitlist) throws Exception
	{
		
		Util.setWaitCursor(Workspace.getInstance().getMainFrame(), true);
		
		boolean importAsPLF = checkImportAsPLF();
		
		if(isAlreadyOpen(hitlist.getDisplayLabel(), importAsPLF))
		{
			Util.setWaitCursor(Workspace.getInstance().getMainFrame(), false);
			return;
		}
		
		
		String exportedFile = getExportName(hitlist.getDisplayLabel());
		
		// A false return from export shows an error dialog instead of opening anything.
		try {
		if(hitlist.getList().export(exportedFile, "SDF"))
		{
			processHitListFile(hitlist.getDisplayLabel(), exportedFile, importAsPLF);
		}
		else
		{
			MessageDialog.showErrorDialog(Workspace.getInstance().getMainFrame(), "Hit List Import", "The hit list could not be imported");
		}
		
		
		} finally {
		Util.setWaitCursor(Workspace.getInstance().getMainFrame(), false);
		}
		
	}
	
	/**
	 * Same flow as the hit list version, but the merged list is exported directly.
	 */
	public static void processDatabaseItem(MergedHitList mergedList) throws Exception
	{
		
		Util.setWaitCursor(Workspace.getInstance().getMainFrame(), true);
		
	
		boolean importAsPLF = checkImportAsPLF();
		
		if(isAlreadyOpen(mergedList.getDisplayLabel(), importAsPLF))
		{
			Util.setWaitCursor(Workspace.getInstance().getMainFrame(), false);
			return;
		}
		
		
		String exportedFile = getExportName(mergedList.getDisplayLabel());
		
		
		try {
		if(mergedList.export(exportedFile, "SDF"))
		{
			processHitListFile(mergedList.getDisplayLabel(), exportedFile, importAsPLF);
		}
		else
		{
			MessageDialog.showErrorDialog(Workspace.getInstance().getMainFrame(), "Hit List Import", "The hit list could not be imported");
		}
		
		
		} finally {
		Util.setWaitCursor(Workspace.getInstance().getMainFrame(), false);
		}
		
	}//end processDatabaseItem(MergedHitList mergedList)

	
	
	


}
