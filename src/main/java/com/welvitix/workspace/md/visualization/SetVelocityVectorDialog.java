/*
 * Shows or hides the velocity vectors, atoms and bonds of the supergroups picked in the inherited
 * list, and keeps the velocity-vector ColorLegend in the sample's color legend part in step with
 * the chosen coloring. The constructor recovers the current coloring code from a stored legend or,
 * failing that, from the atom views. The coloring dialog can change that code, and
 * applyButtonActionPerformed then writes the legend and per-atom-view flags and fires table-change
 * notifications.
 */
package com.welvitix.workspace.md.visualization;

import com.welvitix.chemicalsample.AtomView;
import com.welvitix.chemicalsample.BondView;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.ColorLegend;
import com.welvitix.chemicalsample.ColorLegendPart;
import com.welvitix.chemicalsample.Groups;
import com.welvitix.chemicalsample.IntProperty;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.Supergroups;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;

import javax.swing.JFrame;

public class SetVelocityVectorDialog extends PropertiesVisualizationDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Coloring code written onto each atom view by setVectorsVisible: 9 for velocity, 10 for mono,
	 * 0 otherwise.
	 */
	private int colorVectorsBy = 0;

	public SetVelocityVectorDialog(JFrame frame, ChemicalSample cs, PartRef windowView, String name) {
		super(frame, cs, windowView, name);
		ColorLegendPart legendPart = (ColorLegendPart) cs.getSamplePart(DataDictionary.COLORLEGENDID);
		if (legendPart != null) {
			legend = legendPart.getLegend(ColorLegend.Source.VELOCITYVECTORS);
		}
		// A stored legend's rangeFrom is the coloring code. Without a legend, the code is read
		// back from the atom views.
		if (legend != null) {
			colorVectorsBy = legend.getRangeFrom();
		} else {
			colorVectorsBy = getColorVectorsBy();
		}
	}

	public void applyButtonActionPerformed() {
		ColorLegendPart legendPart = (ColorLegendPart) cs.getOrMakeSamplePart(DataDictionary.COLORLEGENDID);
		// Only velocity coloring (rangeFrom 9) keeps a legend. For mono or atom type, any stored
		// velocity-vector legend row is deleted. TSELECT2 is cleared from everything first so that
		// deleteSelectedObjects removes only that row.
		if (legend == null || legend.getRangeFrom() != 9) {
			int rowIndex = legendPart.getRowIndex(ColorLegend.Source.VELOCITYVECTORS);
			if (rowIndex >= 0) {
				cs.clearAllSelectionFlag(SelFlag.TSELECT2);
				legendPart.getDFlagProperty().setSelectionFlag(rowIndex, SelFlag.TSELECT2);
				cs.deleteSelectedObjects(SelFlag.TSELECT2);
			}
		} else {
			legendPart.setLegend(legend);
		}

		// show members and velocity vectors only for the selected groups
		for (int i = 0; i < atomsMoleculesListModel.getSize(); i++) {
			// A selected entry gets both its members and its vectors shown; an unselected entry
			// gets both hidden.
			setVectorsVisible(sgRefs.get(i), atomsMoleculesList.isSelectedIndex(i), atomsMoleculesList.isSelectedIndex(i));
		}

		cs.fireAllTablesDataChanged();
	}

	public void coloringButtonActionPerformed() {
		// The dialog is modal, so this waits until it closes. legend is taken back even after
		// Cancel, when it is the same legend passed in. Changes are applied only after OK.
		SetVelocityVectorColoringDialog coloringDialog = new SetVelocityVectorColoringDialog(this, legend, colorVectorsBy);
		coloringDialog.setVisible(true);
		legend = coloringDialog.getLegend();
		if (coloringDialog.isApplyNeeded()) {
			colorVectorsBy = coloringDialog.getColorVectorBy();
			applyButtonActionPerformed();
		}
	}

	public void clearAllActionPerformed() {
		// turn off velocity vectors for all groups
		for (int i = 0; i < atomsMoleculesListModel.getSize(); i++) {
			// Members are left visible and only the vectors are turned off. The velocity-vector
			// legend row is then removed as in applyButtonActionPerformed.
			setVectorsVisible(sgRefs.get(i), true, false);
		}

		ColorLegendPart legendPart = (ColorLegendPart) cs.getOrMakeSamplePart(DataDictionary.COLORLEGENDID);
		int rowIndex = legendPart.getRowIndex(ColorLegend.Source.VELOCITYVECTORS);
		if (rowIndex >= 0) {
			cs.clearAllSelectionFlag(SelFlag.TSELECT2);
			legendPart.getDFlagProperty().setSelectionFlag(rowIndex, SelFlag.TSELECT2);
			cs.deleteSelectedObjects(SelFlag.TSELECT2);
		}
		cs.fireAllTablesDataChanged();
	}

	private void setVectorsVisible(PartRef sgRef, boolean membersVisible, boolean vectorsVisible) {
		Supergroups sgTable = cs.getSupergroups();
		Groups groupTable = cs.getGroups();
		AtomView atomViewTable = cs.getAtomViewTable();
		BondView bondViewTable = cs.getBondViewTable();
		PartRef[] groupRefs = sgTable.getMembersInConnectorOrder(sgRef);
		
		// Detect a gun molecule supergroup so that the atoms and bonds of its first group are left untouched
		boolean gunMolGroup = cs.getConnectorsTable().getOnlyConnectedObjectOfType(sgRef, DataDictionary.GUNMOLECULEINFOID)!=null;
		sgTable.setVisible(sgRef, membersVisible);
		for (int i = 0; i < groupRefs.length; i++) {
			PartRef groupRef = groupRefs[i];
			
			for (PartRef atomRef : groupTable.getGroupAtoms(groupRef)) {
				if (!gunMolGroup ||  i != 0) {

					PartRef atomView = atomViewTable.getAtomView(atomRef, windowView, true);
					atomViewTable.setDrawVelocityVector(atomView, vectorsVisible);
					atomViewTable.setColorVectorBy(atomView, colorVectorsBy);
	
					atomViewTable.setVisible(atomView, membersVisible);
				}
			}
			if (!gunMolGroup || i!=0) {
				for (PartRef bondRef : groupTable.getGroupBonds(groupRef)) {
					PartRef bondViewRef = bondViewTable.getBondView(bondRef, windowView, true);
					bondViewTable.setVisible(bondViewRef, membersVisible);
				}
			}
		}
	}

	/**
	 * Returns the first positive code found on an existing atom view. It returns 0 when the
	 * ColorVectorBy property is absent or no view holds a positive code. getAtomView is passed
	 * false here, where setVectorsVisible passes true.
	 */
	private int getColorVectorsBy() {
		AtomView atomViewTable = cs.getAtomViewTable();
		IntProperty colorProp = (IntProperty) atomViewTable.getProperty("ColorVectorBy");
		if (colorProp == null) {
			return 0;
		}

		Supergroups sgTable = cs.getSupergroups();
		Groups groupTable = cs.getGroups();
		for (PartRef sgRef : sgRefs) {
			for (PartRef groupRef : sgTable.getMembers(sgRef)) {
				for (PartRef atomRef : groupTable.getGroupAtoms(groupRef)) {

					PartRef atomView = atomViewTable.getAtomView(atomRef, windowView, false);
					if (atomView != null) {
						int colorBy = colorProp.getAsInt(atomView);
						if (colorBy > 0) {
							return colorBy;
						}
					}
				}
			}
		}
		return 0;
	}
}
