/*
 * Builds a virtual library by attaching every combination of selected functional-group files to
 * the connection points of a main molecule, writing each result as a sample file and then
 * gathering the files into a new spreadsheet. The constructor turns each connection point's
 * selection tree into a list of files and chooses a spreadsheet file beside the parent location.
 * start walks the combinations with an index array that increment advances, loads groups through
 * the cache in getFunctionalGroup, and aligns each group with positionFunctionalGroup before
 * bonding it. Afterwards it builds the spreadsheet, fires a built event, destroys the cached
 * groups and deletes the selection trees' project folders; abort only sets a flag that the loop
 * checks.
 */
package com.welvitix.workspace.vlg;

import com.commonplatform.chemistry.Beautifier;
import com.commonplatform.dataio.MoleculeIO;
import com.commonplatform.dataio.Project.ChemicalSpreadsheetItem;
import com.commonplatform.dataio.Project.ProjectObject;
import com.welvitix.CACheException;
import com.welvitix.CACheFileType;
import com.welvitix.Explorers.ui.ProjectTree;
import com.welvitix.Util;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.BondType;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Cmu;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.modelbuilders.ModelBuilder;
import com.welvitix.modelbuilders.ModelBuilderEvent;
import com.welvitix.treemodel.DefaultProjectTreeNode;
import com.welvitix.treemodel.ProjectTreeModel;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.chemicalspreadsheet.ProjectLeaderDocument;
import com.welvitix.workspace.chemicalspreadsheet.dialog.PLProcedureBrowser;
import com.welvitix.workspace.chemicalspreadsheet.workbook.PLWorksheet;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.tree.TreePath;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.netbeans.spi.wizard.DeferredWizardResult;
import org.netbeans.spi.wizard.ResultProgressHandle;

public class VirtualLibraryGenerator extends DeferredWizardResult
{
	private static final Logger logger = LogManager.getLogger(VirtualLibraryGenerator.class);

	private ChemicalSample mainSample;
	/**
	 * Loaded functional groups keyed by file, created lazily by getFunctionalGroup so each file is
	 * read once however many combinations use it; every entry is destroyed and the map cleared at
	 * the end of start.
	 */
	private Map<File, ChemicalSample> functionalGroups;
	private Map<PartRef, ProjectTree> selectionTrees;
	/**
	 * For each connection point, the distinct sample files found in its tree; the list sizes set
	 * the number of combinations and the index ranges used by increment.
	 */
	private Map<PartRef, List<File>> selectionFiles;
	/**
	 * Volatile so that a value set by abort on another thread is seen by the generation loop in
	 * start.
	 */
	private volatile boolean cancelled = false;
	private ProjectObject parentLocation;
	private File spreadsheetFile;
	private ModelBuilder modelBuilder;
		
	public VirtualLibraryGenerator(ModelBuilder builder, ChemicalSample mainSample, Map<PartRef, ProjectTree> selectionTrees, ProjectObject parentLocation, String namePrefix)
	{
		// Passing true marks the result as abortable, so the wizard may call abort while start is
		// running.
		super(true);
		this.mainSample = mainSample;
		this.selectionTrees = selectionTrees;
		this.selectionFiles = buildSelectionPaths(selectionTrees);

		this.parentLocation = parentLocation;
		this.modelBuilder = builder;

        // When the parent location is itself a file, the spreadsheet goes into that file's
        // directory.
        File parentFile = parentLocation.getFile();
		if (parentFile.isFile())
            parentFile = parentFile.getParentFile();

		spreadsheetFile = new File(parentFile, namePrefix + CACheFileType.CSSsuffix);
		// The name clash is checked ignoring case, and a numbered unique name starting at 1 is
		// chosen instead.
		if (Util.fileExistsIgnoreCase(spreadsheetFile))
			spreadsheetFile = Util.createUniqueFile(parentFile, namePrefix, CACheFileType.CSS.getSuffix(), 1);
	}

	public void start(@SuppressWarnings("rawtypes") Map wizardData, ResultProgressHandle progress)
	{
		// The user-defined atoms serve as connection points, and their order fixes which entry of
		// groupIndices belongs to which point.
		PartRef[] connPointRefs = mainSample.getAtomsTable().getUserDefinedAtoms();
        
        // Determine the total number of resulting structures
		int resultsTotal = 0;
		boolean firstList = true;
		// The total is the product of the list sizes, e.g. lists of 3, 2 and 4 files give 24
		// structures. The first size replaces the starting 0, so an empty list anywhere or no
		// selections gives 0 and nothing is generated.
		for (List<File> connPointFiles: selectionFiles.values())
		{
			if (firstList)
			{
                resultsTotal = connPointFiles.size();
                firstList = false;
			}
			else
                resultsTotal *= connPointFiles.size();
		}
		
		int resultsGenerated = 0;
		// One index per connection point into that point's file list; all zeros is the first
		// combination.
		int[] groupIndices = new int[connPointRefs.length];
		
		File ssSamplesFolder = ChemicalSpreadsheetItem.getInternalFolder(spreadsheetFile);		
        PartRef[] functionalGroupXRefs, functionalGroupCRefs, mainCopyCRefs;
		double[] location;
		PartRef functionalGroupCRefInMain, functionalGroupXRefInMain;
		ArrayList<File> generatedSamples = new ArrayList<>();
		File file;
		
		// The label lets each failure inside the inner loop stop the whole generation, not just
		// the current connection point.
		resultsLoop:
		for (int i=0; i<resultsTotal; i++)
		{
		    // Every combination starts from a fresh copy, which is destroyed after writing or when
		    // a failure ends the loop.
		    ChemicalSample mainSampleCopy = mainSample.copyAll();
		    // These copied refs are used as keys into selectionFiles, which was built from the
		    // main sample's refs, so the lookup relies on them matching in order and equality.
		    PartRef[] mainCopyXRefs = mainSampleCopy.getAtomsTable().getUserDefinedAtoms();
		    
    		for (int j=0; j<connPointRefs.length; j++)
    		{
    			mainCopyCRefs = mainSampleCopy.getAtomsTable().getBondedAtoms(mainCopyXRefs[j]);
    			// A connection point must be bonded to exactly one atom, the atom the functional
    			// group will be joined to.
    			if (mainCopyCRefs.length != 1)
    			{
    				progress.failed("Misconfigured connection point of main molecule.", true);
    				mainSampleCopy.destroy();
    				break resultsLoop;
    			}
    			
                File functionalGroupFile = selectionFiles.get(mainCopyXRefs[j]).get(groupIndices[j]);
                ChemicalSample functionalGroup = null;
                try
                {
                    functionalGroup = getFunctionalGroup(functionalGroupFile);
                } catch (CACheException ce)
                {
                    progress.failed("Cannot load functional group " + functionalGroupFile.getPath(), true);
                    mainSampleCopy.destroy();
                    break resultsLoop;
                }

    			functionalGroupXRefs = functionalGroup.getAtomsTable().getUserDefinedAtoms();
    			// Only the first user-defined atom of a functional group is used as its connection
    			// point; any others are ignored.
    			if (functionalGroupXRefs.length < 1)
    			{
    				progress.failed("Functional group " + functionalGroup.getPath() + " does not define a connection point.", true);
    				mainSampleCopy.destroy();
    				break resultsLoop;
    			}

    			functionalGroupCRefs = functionalGroup.getAtomsTable().getBondedAtoms(functionalGroupXRefs[0]);
    			if (functionalGroupCRefs.length != 1)
    			{
    				progress.failed("Misconfigured connection point of functional group " + functionalGroup.getPath(), true);
    				mainSampleCopy.destroy();
    				break resultsLoop;
    			}
    			
    			// Copy functional group into the copy of main molecule
    			location = mainSampleCopy.getAtomsTable().getAtomXYZ(mainCopyXRefs[j]);
    			// atomMap translates the group's atoms into their new counterparts inside the
    			// copy, which the positioning, bonding and deletion steps below need.
    			Map<PartRef, PartRef> atomMap = functionalGroup.copyInto(mainSampleCopy, functionalGroupCRefs[0], location, null);
    			functionalGroupCRefInMain = atomMap.get(functionalGroupCRefs[0]);
    			functionalGroupXRefInMain = atomMap.get(functionalGroupXRefs[0]);
			
    			// Position the functional group
    			positionFunctionalGroup(mainSampleCopy, atomMap.values(), functionalGroupXRefInMain, functionalGroupCRefInMain, mainCopyXRefs[j], mainCopyCRefs[0]);
    			    			
    			// Connect the functional group to the main molecule
    			mainSampleCopy.connectAtoms(mainCopyCRefs[0], functionalGroupCRefInMain, BondType.Single);

    			// Clearing the flag first ensures that only the two connection-point atoms are
    			// marked, so the deletion removes nothing else.
    			mainSampleCopy.clearAllSelectionFlag(SelFlag.TSELECT2);
    			mainSampleCopy.getAtomsTable().getDFlagProperty().setFlag(mainCopyXRefs[j], SelFlag.TSELECT2);
                mainSampleCopy.getAtomsTable().getDFlagProperty().setFlag(functionalGroupXRefInMain, SelFlag.TSELECT2);
    			
    			// Delete the connection points
    			mainSampleCopy.deleteSelectedObjectsCore(SelFlag.TSELECT2);
    			// Afterwards only the two newly bonded atoms carry the user selection when the
    			// beautifier runs.
    			mainSampleCopy.clearAllSelectionFlag(SelFlag.USELECT);
    			mainSampleCopy.getAtomsTable().getDFlagProperty().setFlag(mainCopyCRefs[0], SelFlag.USELECT);
                mainSampleCopy.getAtomsTable().getDFlagProperty().setFlag(functionalGroupCRefInMain, SelFlag.USELECT);
    			
    			Beautifier.beautifyComprehensive(mainSampleCopy);
    		}
			
			// Each structure is written to a uniquely named file in the spreadsheet's internal
			// folder, named after the main sample.
			file = Util.createUniqueFile(ssSamplesFolder, mainSample.getCSFName() ,"csf");
			mainSampleCopy.setAllSelectionFlag(SelFlag.USELECT);
			MoleculeIO.write(mainSampleCopy, file.getAbsolutePath());
			mainSampleCopy.destroy();
			generatedSamples.add(file);
			
            // Advance to the next combination of functional groups
           	increment(groupIndices);
			
			// Cancellation is checked after each written structure; the files already written
			// still go into the spreadsheet.
			if (cancelled)
                break;
			
			// Update the progress bar
			resultsGenerated++;
			// For example, 5 of 24 structures gives floor(20.83) = 20 percent.
			int progressValue = (int) Math.floor(((double)resultsGenerated / resultsTotal) * 100);
			progress.setProgress(progressValue, 100);
		}
		
		progress.setBusy("Creating a spreadsheet");
		System.gc();
		// Create the spreadsheet file and populate it
		ProjectLeaderDocument plDoc;
		try
		{
			plDoc = (ProjectLeaderDocument) Workspace.getInstance().createNewDocument(Workspace.getProjectLeaderWindowTemplate(ProjectLeaderDocument.SubType.SPREADSHEET).getName(), true);
			plDoc.setFilePath(spreadsheetFile);
			plDoc.setName(spreadsheetFile.getAbsolutePath());
            plDoc.getWindow().setTitleAndPath(spreadsheetFile.getAbsolutePath(), spreadsheetFile.getAbsolutePath());

            PLWorksheet worksheet = plDoc.getActiveWorksheet();
            for (File sample : generatedSamples)
                worksheet.addChemicalSample(sample.getAbsolutePath(), null);
            
            // Adds a property column at index 1 for the procedure whose id matches this XPath,
            // here the MM3_PLGeo procedure.
            String optimizationProcedureID = "MM3_PLGeo";
            String xpath = "//PropertyIndex/category/property/procedure[@id='" + optimizationProcedureID + "']";
            worksheet.insertColumn(PLProcedureBrowser.Kind.PROPERTY_OF, xpath, 1, null);
                       
            plDoc.getWindow().writeProject(plDoc.getFilePath().getAbsolutePath());
			
			// Add the spreadsheet to the project tree
			modelBuilder.fireBuiltEvent(new ModelBuilderEvent(parentLocation, spreadsheetFile, null, true));
		} catch (Exception ex)
		{
            logger.error("Failed to create Spreadsheet document", ex);
            progress.failed("Failed to create Spreadsheet document: " + ex.getLocalizedMessage(), true);
		}

        // Cleanup
		progress.setBusy("Cleanup");
		
		// The map is still null when no group was loaded, for example when there were zero
		// combinations.
		if (functionalGroups != null)
		{
			for (ChemicalSample functionalGroup: functionalGroups.values())
	            functionalGroup.destroy();
			functionalGroups.clear();
		}
		
		System.gc();
		
		// Each selection tree's project folder is deleted from disk, so the trees cannot be reused
		// once start has run.
		for (ProjectTree tree: selectionTrees.values())
		{
		    ProjectTreeModel model = (ProjectTreeModel) tree.getModel();
            File projectFolder = model.getProject().getFile();
            Util.deleteDirectory(projectFolder);
		}
		
		progress.finished(null);
	}
	
	public void abort()
	{
		cancelled = true;
	}

	/**
	 * Counts like an odometer with one digit per connection point, the last digit changing fastest
	 * and each digit's base being its list size. With sizes 2 and 3, [0,2] becomes [0,3], then
	 * resets to [0,0] and carries to [1,0]; because the loop runs downward, a carry is checked on
	 * the next lower digit within the same pass. After the last combination [1,2], the counter
	 * wraps to [0,0].
	 */
	private void increment(int[] counter)
	{
	    PartRef[] connPointRefs = mainSample.getAtomsTable().getUserDefinedAtoms();
        
        counter[counter.length - 1]++;
		for (int i = counter.length - 1; i >= 0; i--)
		{
		    int positionMax = selectionFiles.get(connPointRefs[i]).size() - 1;
			if (counter[i] > positionMax)
			{
				counter[i] = 0;
				
				if (i > 0)
				{
					counter[i-1]++;
				}
			}
		}
	}
	
	/**
	 * Aligns the pasted group with the bond it will form: the group's bonded atom is paired with
	 * the main connection point's position and the group's connection point with the main bonded
	 * atom. Cmu.bestVRotation fills the 4x4 matrix rt from these two point pairs, and every group
	 * atom is then transformed by rt in place and written back.
	 */
	private void positionFunctionalGroup(ChemicalSample mainSampleCopy, Collection<PartRef> functionalGroupAtoms,
			PartRef functionalGroupXRef, PartRef functionalGroupCRef, PartRef moleculeXRef, PartRef moleculeCRef) {
		Atoms atomTable = mainSampleCopy.getAtomsTable();
		
		double[][] head = new double[2][];
		head[0] = atomTable.getAtomXYZ(moleculeXRef);
		head[1] = atomTable.getAtomXYZ(moleculeCRef);
		
		double[][] tail = new double[2][];
		tail[1] = atomTable.getAtomXYZ(functionalGroupXRef);
		tail[0] = atomTable.getAtomXYZ(functionalGroupCRef);
		
		double[][] rt = new double[4][4];
		Cmu.bestVRotation(tail, head, 2, true, rt, null, null);

		double[] xyz;
		for (PartRef atom: functionalGroupAtoms)
		{
			xyz = atomTable.getAtomXYZ(atom);
			Cmu.RTSPoint(xyz, rt, xyz);
			atomTable.setAtomXYZ(atom, xyz);
		}
	}
	
	/*
	 * Re-create the structure of the selection tree, but store absolute paths of functional groups
	 * for quick retrieval during generation.
	 */
	private Map<PartRef, List<File>> buildSelectionPaths(Map<PartRef, ProjectTree> selectionTrees)
	{
		Map<PartRef, List<File>> selectionPaths = new HashMap<>();
		for (PartRef key: selectionTrees.keySet())
		{
			List<File> paths = new ArrayList<>();
			selectionPaths.put(key, paths);

			ProjectTree tree = selectionTrees.get(key);
			// The rows are read, so a root the user collapsed is expanded to show its samples.
			tree.expandPath(new TreePath(tree.getModel().getRoot()));
			// Only visible rows are read, so files inside collapsed subfolders are not listed;
			// directory nodes are skipped, and files already in the list are not added again.
			for (int i=0; i<tree.getRowCount(); i++)
			{
				TreePath path = tree.getPathForRow(i);
				DefaultProjectTreeNode node = (DefaultProjectTreeNode) path.getLastPathComponent();
				File file = node.getFilePath();
                if (file.isFile() && !paths.contains(file))
                    paths.add(file);
			}
		}
		
		return selectionPaths;
	}
	
	/**
	 * A file that fails to load throws before anything is cached, so a later call would try to
	 * load it again.
	 */
	private ChemicalSample getFunctionalGroup(File file) throws CACheException
	{
		if (functionalGroups == null)
            functionalGroups = new HashMap<>();
		
		ChemicalSample functionalGroup = functionalGroups.get(file);
		if (functionalGroup == null)
		{
            functionalGroup = MoleculeIO.createChemicalSample(file.getAbsolutePath());
            functionalGroups.put(file, functionalGroup);
		}
		
		return functionalGroup;
	}
}
