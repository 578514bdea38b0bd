/*
 * Wraps a docking calculation run through the base procedure and adjusts its inputs and outputs.
 * Before setup, AutoDock inputs are rejected when any atom name fails the PDB-style check in
 * isAtomNameValid. After the run, postProcess works in two stages. On the worker-thread stage it
 * drops or rebuilds the returned MAP file and, for AutoDock with postProcessCSF set, restyles and
 * saves each CSF output. On the early EDT stage for FastDock it restyles the sample open in the 3D
 * window, adds a surface and saves it. Both paths share one selection-driven styling sequence,
 * written out in beautifyDockingView and repeated inline for FastDock.
 */
package com.welvitix.workspace.dialog;

import com.commonplatform.chemistry.RingEngine;
import com.commonplatform.dataio.CSFReader;
import com.commonplatform.dataio.InstalledFormats;
import com.commonplatform.dataio.MapWriter;
import com.commonplatform.dataio.MoleculeIO;
import com.commonplatform.dataio.WELVITIXMap;
import com.commonplatform.iplugin.IComputeEngine;
import com.commonplatform.plugin.ProcedureData;
import com.commonplatform.visualization.ChemicalSampleDisplayTypeSetter;
import com.welvitix.CACheFileType;
import com.welvitix.KnownProcedures;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.Util;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.BondAttributes;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.GraphicsFiles;
import com.welvitix.chemicalsample.GroupAttributes;
import com.welvitix.chemicalsample.GroupType;
import com.welvitix.chemicalsample.RingInfo;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.SurfaceAttributes;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.chemicalsample.WindowView;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.procedure.CACheProcedure;
import com.welvitix.procedure.ProcedureParams;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.Workspace3DChildWindow;
import com.welvitix.workspace.WorkspaceMainFrame;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.DocumentException;

public class DockProcedure extends CACheProcedure {
	private static final Logger log = LogManager.getLogger(DockProcedure.class);
	private static final long serialVersionUID = -5733396555800479188L;
	
	/**
	 * Distance passed to selectClosestAtomsByDistance to pick the atoms around the ligands whose
	 * residues are highlighted as the active site.
	 */
	private static final int SELECTION_RADIUS = 4;

	/**
	 *	When this flag is set to true, additional postprocessing steps
	 *	are performed prior to editing ChemicalSample and saving if to
	 *	the filesystem.
	 */
	private boolean postProcessCSF;
	
	public DockProcedure(ProcedureParams procedureParams, boolean postProcessCSF) throws IOException, DocumentException {
		// Passes CSF as the file type exchanged with the compute engine; the other constructor
		// does not pass one.
		super(procedureParams,IComputeEngine.TransferrableFiles.CSF);
		this.postProcessCSF = postProcessCSF;
	}

	/**
	 * @param postProcessCSF When this flag is set to true, additional postprocessing steps
	 * are performed prior to editing ChemicalSample and saving if to
	 * the filesystem.
	 * 	All the other parameters are as in CACheProcedure.
	 */
	public DockProcedure(File tmpFolder, File csFile, boolean postProcessCSF) throws IOException, DocumentException {
		super(tmpFolder, csFile);
		this.postProcessCSF = postProcessCSF;
	}

	/**
	 * Some of the external dock engines are sensitive to atom names in their input files.
	 * We need not only check particular atom names but also check for the cases when
	 * they are invalid altogether.
	 */
	@Override
	protected void preSetup(File tmpFolder, ProcedureData data, boolean forceRecreateInput) throws IOException {
		super.preSetup(tmpFolder, data, forceRecreateInput);

		// Only AutoDock procedures get the atom-name check. Each input sample is scanned in full
		// so the message can say how many atoms failed, and the first failing sample stops setup.
		if (KnownProcedures.isAutoDock(m_procedureParams.getSelectedProcedure().getId())) {
			for (String inputPath: m_procedureParams.getInputPaths()) {
				ChemicalSample cs = MoleculeIO.createChemicalSample(inputPath);
				Atoms atomTable = cs.getAtomsTable();
				// errorMessage holds the first failure, with an XXX placeholder where the count
				// goes; errorCount counts every failing atom in this sample.
				String errorMessage = null;
				int errorCount = 0;
				for (int i = 0; i < atomTable.size(); i++) {
					PartRef atomRef = atomTable.getPartRef(i);
					String symbol = atomTable.getAtomSymbol(atomRef);
					String atomName = atomTable.getAtomName(atomRef);
					if (!isAtomNameValid(atomName, symbol )) {
						String fileName = new File(inputPath).getName(); 
						log.warn(String.format("Illegal PDB atom name '%s' for type '%s' at %s%d of sample %s.",
								atomName, symbol, symbol, i + 1, fileName));
						if (errorMessage == null) {
							// Every failure is logged, but only the first one becomes the
							// user-facing message.
							errorMessage = 
									String.format("Illegal PDB atom name '%s' for type '%s' at %s%dXXX of sample %s.\nYour chemical sample file is likely corrupt.", 
											atomName, symbol, symbol, i + 1, fileName);
							errorCount = 1;
						} else {
							errorCount++;
						}
					}
				}
				// Fills the placeholder. With 3 bad atoms the text reads like 'at C12 (and 2 other
				// ones) of sample x.pdb'; with one bad atom the placeholder is simply removed.
				if (errorMessage != null) {
					if (errorCount == 1) {
						errorMessage = errorMessage.replace("XXX", "");
					} else {
						errorMessage = errorMessage.replace("XXX", String.format(" (and %d other ones)", errorCount - 1));
					}
					// Throwing here makes setup fail, and later input paths are not checked.
					throw new IOException(errorMessage);
				}
			}
		}
	}

	/**
	 * A name passes when it is 1 to 4 characters long and, after dropping one leading digit,
	 * starts with the upper-cased element symbol. For example, '1HB' with 'H' becomes 'HB' and
	 * passes, 'CA' with 'C' passes, and 'XC1' with 'C' fails. A null name counts as valid. The
	 * name itself is not upper-cased, so 'ca' fails against 'C'. The symbol must not be null.
	 */
	private boolean isAtomNameValid(String atomName, String symbol) {
		if (atomName == null) {
			return true;
		}
		if (atomName.length() > 4 || atomName.length() < 1) {
			return false;
		}
		if (Character.isDigit(atomName.charAt(0))) {
			// a leading digit is allowed in PDB atom names
			atomName = atomName.substring(1);
		}
		return atomName.startsWith(symbol.toUpperCase());
	}

	public boolean isPostProcessCSF() {
		return postProcessCSF;
	}

	@Override
	public void postProcess(PostProcessStage stage, boolean experimentFailed) {
		super.postProcess(stage, experimentFailed);

		// Worker-thread stage; this branch always returns, so the EDT branch below never runs in
		// the same call.
		if (stage == PostProcessStage.SWING_CONNECTOR_WORKING_THREAD) {
			/* Attach created MAP file to the docking experiment.*/

			HashMap<File, IComputeEngine.TransferrableFiles>  tmpOutputFiles = this.getTemporaryOutputFiles();
			for(File outputFile : tmpOutputFiles.keySet())
			{
				// Only MAP entries are handled, and the loop stops after the first MAP file
				// processed without an IOException.
				if (tmpOutputFiles.get(outputFile) != IComputeEngine.TransferrableFiles.MAPFILE) {
					continue;
				}
				// Try-with-resources closes the map whether it is dropped or rewritten.
				try (WELVITIXMap map = new WELVITIXMap (outputFile)){
					if (map.getNumberOfFrames() == 1) {
						// If the docking resulted in a single complex, that result is boring and confusing because
						// the protein gets updated with this result.
						log.info("Returned map with just a single result. It is confusing and useless because the protein is updated with this result. Dropping the map file.");
						tmpOutputFiles.remove(outputFile);
					} else {
						ChemicalSample mapHeader = map.getChemicalSample();
						WindowView windowViewPart = (WindowView)mapHeader.getOrMakeSamplePart(DataDictionary.WINDOWVIEWID);
						PartRef windowViewRef = null;
						// Reuses the header's first window view, or adds one when there is none,
						// so the styling has a view to attach its attributes to.
						if (windowViewPart.size() > 0) {
							windowViewRef = windowViewPart.getPartRef(0);
						} else {
							windowViewRef = windowViewPart.addNewPart();
						}

						beautifyDockingView(mapHeader, windowViewRef);
						// The restyled header goes to a new file named by appending .map (out.tmp
						// becomes out.tmp.map), which replaces the original entry with the same
						// MAPFILE type.
						String path = outputFile.getAbsolutePath() + ".map";
						MapWriter writer = (MapWriter)InstalledFormats.getMoleculeWriter(CACheFileType.MAP);
						writer.write(mapHeader, path);

						tmpOutputFiles.remove(outputFile);
						tmpOutputFiles.put(new File(path), IComputeEngine.TransferrableFiles.MAPFILE);
					}
					// Leaving right after the map was changed keeps the key-set loop from
					// continuing over a modified HashMap. An IOException skips this break and
					// moves on to the next MAP entry.
					break;
				} catch (IOException ioe) {
					ioe.printStackTrace();
				} 
			}

			// Library IDs are matched by substring. Each CSF output is read back from disk,
			// restyled and saved through MoleculeIO; a file that fails is printed and the rest are
			// still processed.
			if (postProcessCSF && getLibraryID().contains("AutoDock")) {
				for (File outputFile: tmpOutputFiles.keySet()) {
					if (tmpOutputFiles.get(outputFile) != IComputeEngine.TransferrableFiles.CSF) {
						continue;
					}
					try {
						CSFReader reader = new CSFReader();
						ChemicalSample cs = reader.read(outputFile.getAbsolutePath(),null);

						WindowView windowViewPart = (WindowView)cs.getOrMakeSamplePart(DataDictionary.WINDOWVIEWID);
						PartRef windowViewRef = null;
						if (windowViewPart.size() > 0) {
							windowViewRef = windowViewPart.getPartRef(0);
						} else {
							windowViewRef = windowViewPart.addNewPart();
						}

						beautifyDockingView(cs, windowViewRef);

						// Fires change events for all tables after the batch of styling edits,
						// before the sample is saved.
						cs.fireAllTablesDataChanged();
						MoleculeIO.save(cs);			    			
					} catch (IOException ioe) {
						ioe.printStackTrace();
					}
				}
				
			}
			return;
		}

		// EDT stage, only for FastDock with postProcessCSF set, and only when a 3D window is open
		// for this sample's path; otherwise nothing is done.
		if (stage == PostProcessStage.EARLY_EDT_CS_UPDATED && postProcessCSF && getLibraryID().contains("FastDock")) {
			WorkspaceMainFrame parentWindow = Workspace.getInstance().getMainFrame();
			String chemicalSamplePath = getChemicalSamplePath();
			Workspace3DChildWindow window = Workspace.getInstance().getWorkspace3DChildWindow(chemicalSamplePath);
			if (window == null) {
				return;
			}
			// The wait cursor is turned off at the end of this block; surface and save errors are
			// caught below so the flow reaches that point.
			Util.setWaitCursor(parentWindow, true);
			
			ChemicalSample chemicalSample = window.getChemicalSample();

			PartRef windowViewPartRef = window.getWindowPartRef();
			// Runs the same styling sequence as beautifyDockingView on the window's live sample.
			// It adds a fit-to-window on the ligands and an adjacent surface, and it does not add
			// aromatic-interaction labels.
			chemicalSample.selectAll();
			ChemicalSampleDisplayTypeSetter.displayAsLines(chemicalSample, windowViewPartRef);

			PartRef []ligands  =  chemicalSample.getGroups().getAllGroupsOfType(GroupType.LIG);

			chemicalSample.clearAllSelectionFlag(SelFlag.USELECT);
			chemicalSample.selectPartRefs(ligands);

			ChemicalSampleDisplayTypeSetter.displayAsBallCylinder(chemicalSample,windowViewPartRef);

			// select atoms in proximity to ligands
			chemicalSample.clearAllSelectionFlag(SelFlag.TSELECT2);

			// Copies the current ligand selection (USELECT) into TSELECT2 on atoms and bonds, so
			// the ligands can be subtracted once the selection has grown to whole residues.
			chemicalSample.getAtomsTable().getDFlagProperty().setAllSelectionFlagIfSelected(SelFlag.TSELECT2,  SelFlag.USELECT);
			chemicalSample.getBondsTable().getDFlagProperty().setAllSelectionFlagIfSelected(SelFlag.TSELECT2,  SelFlag.USELECT);

			chemicalSample.selectClosestAtomsByDistance(SELECTION_RADIUS);

			// transfer selection from closest atoms
			chemicalSample.extendSelectionToResidues(SelFlag.USELECT, SelFlag.USELECT);

			// deselect the ligands, keeping only the surrounding residues selected
			chemicalSample.getAtomsTable().getDFlagProperty().clearAllSelectionFlagIfSelected(SelFlag.USELECT.getSelFlag(), SelFlag.TSELECT2.getSelFlag());
			chemicalSample.getBondsTable().getDFlagProperty().clearAllSelectionFlagIfSelected(SelFlag.USELECT.getSelFlag(), SelFlag.TSELECT2.getSelFlag());

			chemicalSample.clearAllSelectionFlag(SelFlag.TSELECT2);
			GroupAttributes groupAttributes = chemicalSample.getGroupAttributes(windowViewPartRef);
			groupAttributes.setLabelName(1);
			groupAttributes.setLabelSequenceNumber(1);
			groupAttributes.setInChemicalSample(chemicalSample, windowViewPartRef);

			ChemicalSampleDisplayTypeSetter.displayAsCylinders(chemicalSample, windowViewPartRef);

			BondAttributes activeSiteBonds = chemicalSample.getBondAttributes(windowViewPartRef);
			activeSiteBonds.setScaleFactor(0.05);
			activeSiteBonds.setInChemicalSample(chemicalSample, windowViewPartRef);
			chemicalSample.clearAllSelectionFlag(SelFlag.USELECT);
			chemicalSample.selectPartRefs(ligands);
			// Fits the view around the reselected ligands.
			window.getView().fitInWindow(ViewSettings.ResetViewStyle.FIT);

			//  Now make H-bonds
			chemicalSample.labelHBonds();

			chemicalSample.clearAllSelectionFlag(SelFlag.USELECT);
			chemicalSample.selectPartRefs(ligands);

			chemicalSample.labelSaltBridges();
			
			chemicalSample.clearAllSelectionFlag(SelFlag.USELECT);
			chemicalSample.selectPartRefs(ligands);

			// make surface
			try {
				// Builds a surface adjacent to the current ligand selection, following the
				// hydrogen-suppression preference, then stores its display attributes on this
				// window view.
				GraphicsFiles graphicsFiles = (GraphicsFiles)chemicalSample.getOrMakeSamplePart(DataDictionary.GRAPHICSFILESID);
				graphicsFiles.viewAdjacentSurface(windowViewPartRef, WELVITIXPreferences.isSuppressHydrogens(), false);
				// Set surface attributes for the new surface.
				SurfaceAttributes surfaceAttributes = chemicalSample.getSurfaceAttributes(windowViewPartRef);
				surfaceAttributes.setSurfaceStyle(1);
				surfaceAttributes.setTransparency(1);
				surfaceAttributes.setColorMappingStyle(1);

				surfaceAttributes.setDisplayLabel(0);
				surfaceAttributes.setIsVisible( true);

				surfaceAttributes.setInChemicalSample(chemicalSample, windowViewPartRef);
			} catch (IOException ex) {
				// Surface errors of any kind are shown to the user, and styling still continues to
				// the save.
				JOptionPane.showMessageDialog(parentWindow, "Cannot create surface file: "+ex.getLocalizedMessage(), "WELVITIX", JOptionPane.ERROR_MESSAGE);
			} catch (Exception ex) {
				ex.printStackTrace();
				JOptionPane.showMessageDialog(parentWindow, ex.toString(), "WELVITIX", JOptionPane.ERROR_MESSAGE);
			} 
			// make surface done

			// reselect ligand(s)
			chemicalSample.clearAllSelectionFlag(SelFlag.USELECT);
			chemicalSample.selectPartRefs(ligands);
			chemicalSample.fireAllTablesDataChanged();

			// save CS here
			try {
				// If saving fails, the error is shown in a dialog and the wait cursor is still
				// reset afterwards.
				MoleculeIO.save(chemicalSample);
			} catch (IOException ioe) {
				JOptionPane.showMessageDialog(parentWindow, ioe.toString(), "WELVITIX", JOptionPane.ERROR_MESSAGE);	 	  	 
			}

			Util.setWaitCursor(parentWindow, false);
		}
	}

	/**
	 * Styles a sample through one window view, using the USELECT flag as working state. It draws
	 * all atoms as lines and ligand groups (type LIG) as ball-and-cylinder. Residues near the
	 * ligands are labelled by name and sequence number and drawn as thin cylinders. It then adds
	 * H-bond, salt-bridge and aromatic-interaction labels. It ends with only the ligand groups
	 * selected.
	 */
	private void beautifyDockingView(ChemicalSample cs, PartRef windowViewRef) throws IOException {
		cs.selectAll();
		ChemicalSampleDisplayTypeSetter.displayAsLines(cs, windowViewRef);

		PartRef []ligands  =  cs.getGroups().getAllGroupsOfType(GroupType.LIG);

		cs.clearAllSelectionFlag(SelFlag.USELECT);
		cs.selectPartRefs(ligands);

		ChemicalSampleDisplayTypeSetter.displayAsBallCylinder(cs,windowViewRef);

		// select atoms in proximity to ligands
		cs.clearAllSelectionFlag(SelFlag.TSELECT2);

		// TSELECT2 remembers the ligand atoms and bonds so they can be removed again after the
		// selection is grown to residues.
		cs.getAtomsTable().getDFlagProperty().setAllSelectionFlagIfSelected(SelFlag.TSELECT2,  SelFlag.USELECT);
		cs.getBondsTable().getDFlagProperty().setAllSelectionFlagIfSelected(SelFlag.TSELECT2,  SelFlag.USELECT);

		cs.selectClosestAtomsByDistance(SELECTION_RADIUS);

		// transfer selection from closest atoms
		cs.extendSelectionToResidues(SelFlag.USELECT, SelFlag.USELECT);

		// deselect the ligands, keeping only the surrounding residues selected
		cs.getAtomsTable().getDFlagProperty().clearAllSelectionFlagIfSelected(SelFlag.USELECT.getSelFlag(), SelFlag.TSELECT2.getSelFlag());
		// Clears USELECT wherever TSELECT2 is set, leaving only the neighbouring residues selected
		// for the labels and cylinders below.
		cs.getBondsTable().getDFlagProperty().clearAllSelectionFlagIfSelected(SelFlag.USELECT.getSelFlag(), SelFlag.TSELECT2.getSelFlag());

		cs.clearAllSelectionFlag(SelFlag.TSELECT2);
		GroupAttributes groupAttributes = cs.getGroupAttributes(windowViewRef);
		groupAttributes.setLabelName(1);
		groupAttributes.setLabelSequenceNumber(1);
		groupAttributes.setInChemicalSample(cs, windowViewRef);

		ChemicalSampleDisplayTypeSetter.displayAsCylinders(cs, windowViewRef);

		BondAttributes activeSiteBonds = cs.getBondAttributes(windowViewRef);
		activeSiteBonds.setScaleFactor(0.05);
		activeSiteBonds.setInChemicalSample(cs, windowViewRef);
		// Each labelling call below starts from a fresh selection of just the ligand groups.
		cs.clearAllSelectionFlag(SelFlag.USELECT);
		cs.selectPartRefs(ligands);

		//  Now make H-bonds
		cs.labelHBonds();

		cs.clearAllSelectionFlag(SelFlag.USELECT);
		cs.selectPartRefs(ligands);

		cs.labelSaltBridges();

		cs.clearAllSelectionFlag(SelFlag.USELECT);
		cs.selectPartRefs(ligands);
		
		// Rings inside the ligand selection are collected first. The selection is then widened by
		// CUT_OFF, and the rings in the wider selection become the partner set for aromatic
		// labels. The order matters because the second ring query reads the widened selection.
		final double CUT_OFF = 10;
		RingEngine ringEngine = new RingEngine();
        RingInfo[] selectedRings = ringEngine.getRingsInSelection(cs, SelFlag.USELECT);
        cs.selectClosestAtomsByDistance(CUT_OFF);
        RingInfo[] interfaceRings = ringEngine.getRingsInSelection(cs, SelFlag.USELECT);
        cs.labelAromaticInteractions(selectedRings, interfaceRings);
        
		cs.clearAllSelectionFlag(SelFlag.USELECT);
		// Restores the ligand-only selection as the method's final state.
		cs.selectPartRefs(ligands);		
	}	
}
