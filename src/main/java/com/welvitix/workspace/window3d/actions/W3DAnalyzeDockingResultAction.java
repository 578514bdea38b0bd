/*
 * Sets up a view for inspecting a docked ligand. Once ligand-type groups exist, it draws the whole
 * sample as lines, the ligands as ball and cylinder, and the nearby residues as thin labeled
 * cylinders. It then labels hydrogen bonds, salt bridges and aromatic ring interactions, and in a
 * Workspace3DView it wraps the ligands in a surface. Every stage is steered through selection
 * flags: USELECT marks what the next display or labeling call acts on, and TSELECT2 briefly
 * remembers the ligand atoms so they can be removed from a distance-based selection. A full copy
 * of the sample is taken before the first change and registered with the undo manager at the end
 * as a single edit.
 */
package com.welvitix.workspace.window3d.actions;

import com.commonplatform.chemistry.RingEngine;
import com.commonplatform.visualization.ChemicalSampleDisplayTypeSetter;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.Util;
import com.welvitix.chemicalsample.BondAttributes;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.GraphicsFiles;
import com.welvitix.chemicalsample.GroupAttributes;
import com.welvitix.chemicalsample.GroupType;
import com.welvitix.chemicalsample.RingInfo;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.SurfaceAttributes;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.Workspace3DView;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;
import com.welvitix.workspace.conformation3d.Conformation3DView;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Class W3DAnalyzeDockingResultAction.
 */
public class W3DAnalyzeDockingResultAction extends WorkspaceUndoableAction {

	/** The logger. */
	private static Logger m_log = LogManager.getLogger(W3DAnalyzeDockingResultAction.class);
	
	/** serialVersionUID */
	private static final long serialVersionUID = 1L;
	
	/** The selection radius. */
	private static int SELECTION_RADIUS = 4;
	
	/** Cutoff for labeling aromatic interactions in angstrom. */
	private static final double AROMATIC_INTERACTION_SELECTION_CUT_OFF = 10;
	
	/**
	 * Instantiates a new analyze docking result action.
	 *
	 * @param parentWindow the parent window
	 * @param labelKey the label key
	 * @param tooltipKey the tooltip key
	 */
	public W3DAnalyzeDockingResultAction( 
			WorkspaceMainFrame parentWindow, 
			String labelKey, 
			String tooltipKey) {
		super(parentWindow, labelKey, tooltipKey);
	}

	/**
	 * Each display and labeling stage below starts by selecting exactly the parts it should
	 * affect. Earlier stages widen the selection, so the ligands are reselected several times.
	 */
	@Override
	protected void performAction(ActionEvent e, ChemicalSample chemicalSample,
			CACheUndoManager um) {

		// Ligands are found only by group type LIG, so ligand atoms that are not in such a group
		// are never analyzed. With no such group, the method stops before any change or undo copy
		// is made.
		PartRef[] ligands=chemicalSample.getGroups().getAllGroupsOfType(GroupType.LIG);

		if(ligands.length==0){

			JOptionPane.showMessageDialog(m_parentWindow,
					"No ligands were detected. Please select atoms of ligand molecule and group them into group of ligand type, then use this command.");
			return;
		}

		// The copy is taken after the empty-ligand check and before the first change, so it holds
		// the sample as it was before the whole analysis.
		m_copyForUndo = CACheUndoManager.copyAll(chemicalSample);
		
		Util.setWaitCursor(Workspace.getInstance().getMainFrame(), true);
		
		final PartRef windowViewPartRef = m_chemicalSampleWindow.getWindowPartRef();

		// Selecting everything makes the following line display apply to the whole sample, giving
		// a uniform background before the ligands and active site are restyled.
		chemicalSample.selectAll();
		
		//make all atoms and bonds display as lines
		ChemicalSampleDisplayTypeSetter.displayAsLines(chemicalSample, windowViewPartRef);
		
		//Select all ligands
		chemicalSample.clearAllSelectionFlag(SelFlag.USELECT);
		chemicalSample.selectPartRefs(ligands);

		//display the selected ligands as ball & cylinder
		ChemicalSampleDisplayTypeSetter.displayAsBallCylinder(chemicalSample, windowViewPartRef);
		
		//Select atoms in the region of interest --- 
		//  the residues that are close to the ligand are the active site
		chemicalSample.clearAllSelectionFlag(SelFlag.TSELECT2);
		// TSELECT2 now marks the currently selected ligand atoms, and the next call does the same
		// for ligand bonds, so they can be told apart after the selection grows.
		chemicalSample.getAtomsTable().getDFlagProperty().setAllSelectionFlagIfSelected(SelFlag.TSELECT2,SelFlag.USELECT);
		chemicalSample.getBondsTable().getDFlagProperty().setAllSelectionFlagIfSelected(SelFlag.TSELECT2,SelFlag.USELECT);
		// Grows the selection to atoms within SELECTION_RADIUS (4) of the ligands. The next call
		// then widens that selection to whole residues, so no residue is selected only in part.
		chemicalSample.selectClosestAtomsByDistance(SELECTION_RADIUS);
		chemicalSample.extendSelectionToResidues(SelFlag.USELECT, SelFlag.USELECT);
		// This call and the next remove the remembered ligand atoms and bonds from USELECT,
		// leaving only the active site selected. TSELECT2 is then cleared so it does not carry
		// into later stages.
		chemicalSample.getAtomsTable().getDFlagProperty().clearAllSelectionFlagIfSelected(
				SelFlag.USELECT.getSelFlag(), SelFlag.TSELECT2.getSelFlag());
		chemicalSample.getBondsTable().getDFlagProperty().clearAllSelectionFlagIfSelected(
				SelFlag.USELECT.getSelFlag(), SelFlag.TSELECT2.getSelFlag());
		chemicalSample.clearAllSelectionFlag(SelFlag.TSELECT2);


		// label the active-site residues by name and sequence number
		GroupAttributes groupAttributes = chemicalSample.getGroupAttributes(windowViewPartRef);
		// Name and sequence-number labels take effect only when the next call writes the
		// attributes back for this window's part-ref.
		groupAttributes.setLabelName(1);
		groupAttributes.setLabelSequenceNumber(1);
		groupAttributes.setInChemicalSample(chemicalSample, windowViewPartRef);

		//display the active site as cylinders
		ChemicalSampleDisplayTypeSetter.displayAsCylinders(chemicalSample, windowViewPartRef);

		//thin out the bonds
		BondAttributes activeSiteBonds = chemicalSample.getBondAttributes(windowViewPartRef);
		// A scale factor of .05 draws the active-site bonds as very thin cylinders next to the
		// ligand. Like the group labels, it is stored only by the following setInChemicalSample
		// call.
		activeSiteBonds.setScaleFactor(.05);
		activeSiteBonds.setInChemicalSample(chemicalSample, windowViewPartRef);

		//Select ligand only 
		chemicalSample.clearAllSelectionFlag(SelFlag.USELECT);
		// Reselecting only the ligands makes the fit frame the ligands rather than the active
		// site. Views other than the two handled types keep their current zoom.
		chemicalSample.selectPartRefs(ligands);
		//fit the view to the ligands
		if (m_chemicalSampleWindow.getView() instanceof Workspace3DView) {
			((Workspace3DView)m_chemicalSampleWindow.getView()).fitInWindow(ViewSettings.ResetViewStyle.FIT);
		} else if (m_chemicalSampleWindow.getView() instanceof Conformation3DView){
			((Conformation3DView)m_chemicalSampleWindow.getView()).fitInWindow(ViewSettings.ResetViewStyle.FIT);
		}
		
		chemicalSample.labelHBonds();
		
		// Resetting to the ligands means salt bridges are labeled from the same ligand selection,
		// whatever labelHBonds left selected.
		chemicalSample.clearAllSelectionFlag(SelFlag.USELECT);
		chemicalSample.selectPartRefs(ligands);
		chemicalSample.labelSaltBridges();
		

		// For the aromatic stage, the ligand atoms are selected and copied into TSELECT2 and the
		// ligand rings are collected. The selection is then grown by
		// AROMATIC_INTERACTION_SELECTION_CUT_OFF and the ligand atoms are removed, so the second
		// ring search sees only the surrounding rings.
		chemicalSample.clearAllSelectionFlag(SelFlag.USELECT);
		chemicalSample.clearAllSelectionFlag(SelFlag.TSELECT2);
		chemicalSample.selectPartRefs(ligands);
		chemicalSample.getAtomsTable().getDFlagProperty().setAllSelectionFlagIfSelected(SelFlag.TSELECT2,SelFlag.USELECT);
		RingEngine ringEngine = new RingEngine();
		// These ligand rings must be collected before the selection is widened, because the
		// widening changes USELECT.
		RingInfo[] selectedRings = ringEngine.getRingsInSelection(chemicalSample, SelFlag.USELECT);
		chemicalSample.selectClosestAtomsByDistance(
				AROMATIC_INTERACTION_SELECTION_CUT_OFF);
		chemicalSample.getAtomsTable().getDFlagProperty().clearAllSelectionFlagIfSelected(
				SelFlag.USELECT.getSelFlag(), SelFlag.TSELECT2.getSelFlag());
		ringEngine = new RingEngine();
		RingInfo[] interfaceRings = ringEngine.getRingsInSelection(chemicalSample, SelFlag.USELECT);
		// Pairs the ligand rings with the surrounding rings to label the aromatic interactions
		// between them.
		chemicalSample.labelAromaticInteractions(selectedRings,interfaceRings);
		
		//Add surface to ligand
		if (m_chemicalSampleWindow.getView() instanceof Workspace3DView) {
			// Only a Workspace3DView gets a surface; in any other view the analysis finishes
			// without one. The ligands are reselected so the adjacent surface is built around
			// them.
			chemicalSample.clearAllSelectionFlag(SelFlag.USELECT);
			chemicalSample.selectPartRefs(ligands);

			//make sure that GraphicsFiles is available, and make an adjacent surface on it
			try {
				// getOrMakeSamplePart supplies the graphics-files part, making it when the sample
				// lacks one, so the surface has a part to be built on.
				GraphicsFiles graphicsFiles = (GraphicsFiles)chemicalSample.getOrMakeSamplePart(DataDictionary.GRAPHICSFILESID);
				// Whether hydrogens are included follows the user's hydrogen-suppression
				// preference.
				graphicsFiles.viewAdjacentSurface(windowViewPartRef, WELVITIXPreferences.isSuppressHydrogens(), false);

				// set how the surface is displayed
				SurfaceAttributes surfaceAttributes = chemicalSample.getSurfaceAttributes(windowViewPartRef);
				// The style, transparency and color-mapping settings are numeric codes defined by
				// SurfaceAttributes. None of these settings, the label or visibility, applies
				// until setInChemicalSample below.
				surfaceAttributes.setSurfaceStyle(1);
				surfaceAttributes.setTransparency(1);
				surfaceAttributes.setColorMappingStyle(1);
				surfaceAttributes.setDisplayLabel(0);
				surfaceAttributes.setIsVisible(true);
				
				surfaceAttributes.setInChemicalSample(chemicalSample, windowViewPartRef);
			} catch (IOException ex) {
				// A surface failure is reported to the user but does not end the method, so the
				// labels already made and the undo edit are still kept.
				m_log.error(ex.toString());
				JOptionPane.showMessageDialog(m_parentWindow,
						"Cannot create surface file: " + ex.getLocalizedMessage(),
						"WELVITIX", JOptionPane.ERROR_MESSAGE);

			} catch (Exception ex) {
				 ex.printStackTrace();
				m_log.error("Error during surface creation", ex);
				JOptionPane.showMessageDialog(m_parentWindow, ex.toString(), "WELVITIX", JOptionPane.ERROR_MESSAGE);
			} 
		}

		//Select ligand only 
		chemicalSample.clearAllSelectionFlag(SelFlag.USELECT);
		// The action leaves the ligands as the final selection.
		chemicalSample.selectPartRefs(ligands);

		// All table listeners are told once, after every change, and then the undo edit holding
		// the copy taken at the start is registered.
		chemicalSample.fireAllTablesDataChanged();
		Util.setWaitCursor(Workspace.getInstance().getMainFrame(), false);
		um.undoableEditHappened(new UndoableEditEvent(e.getSource(), new WorkspaceUndoableEdit(
				m_copyForUndo, super.getLabel(), m_chemicalSampleWindow)));
	}


}
