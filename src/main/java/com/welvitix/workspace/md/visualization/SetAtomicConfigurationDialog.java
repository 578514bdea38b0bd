/*
 * Atom-configuration view dialog that shows or hides supergroups in a window view and colors their
 * atoms by an atomic-property ColorLegend. The legend is loaded from the sample's color-legend
 * part in the constructor and edited through the coloring dialog. On apply it is either stored in
 * that part or removed from it. Each listed supergroup's visibility and coloring are then updated,
 * and the sample's tables are told their data changed.
 */
package com.welvitix.workspace.md.visualization;

import com.welvitix.chemicalsample.AtomView;
import com.welvitix.chemicalsample.BondView;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.ColorLegend;
import com.welvitix.chemicalsample.ColorLegendPart;
import com.welvitix.chemicalsample.Groups;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.Supergroups;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;

import javax.swing.JFrame;

public class SetAtomicConfigurationDialog extends PropertiesVisualizationDialog {
 

	private static final long serialVersionUID = 1L;

	public SetAtomicConfigurationDialog(JFrame frame, ChemicalSample cs, PartRef windowView, String name) {
	    super(frame, cs, windowView, name);
	    
	    // When the sample has no legend part, legend keeps the value the superclass gave it.
	    ColorLegendPart legendPart = (ColorLegendPart) cs.getSamplePart(DataDictionary.COLORLEGENDID);
		if (legendPart != null)
			legend = legendPart.getLegend(ColorLegend.Source.ATOMICPROPERTIES);
	}
	

	@Override
	public void applyButtonActionPerformed() {
		ColorLegendPart legendPart = (ColorLegendPart) cs.getOrMakeSamplePart(DataDictionary.COLORLEGENDID);
	    // No legend, or a legend with range source 8, removes the stored atomic-properties row:
	    // TSELECT2 is cleared everywhere, set on that row alone, and everything flagged is
	    // deleted.
	    if ((legend == null) || (legend.getRangeFrom() == 8)) {
	      int rowIndex = legendPart.getRowIndex(ColorLegend.Source.ATOMICPROPERTIES);
	      if (rowIndex >= 0) {
	        cs.clearAllSelectionFlag(SelFlag.TSELECT2);
	        legendPart.getDFlagProperty().setSelectionFlag(rowIndex, SelFlag.TSELECT2);
	        cs.deleteSelectedObjects(SelFlag.TSELECT2);
	      }
	    } else {
	      legendPart.setLegend(legend);
	    }
		
	    // Range source 0 is used when there is no legend; list row i pairs with sgRefs entry i and
	    // is shown only when selected.
	    int colorBy = legend != null ? legend.getRangeFrom() :0;
		for (int i = 0; i < atomsMoleculesListModel.getSize(); i++) {
			setMoleculesVisible(sgRefs.get(i), atomsMoleculesList.isSelectedIndex(i), colorBy);
		}
		cs.fireAllTablesDataChanged();
	}
	
	@Override
	public void coloringButtonActionPerformed() {
		// The coloring dialog is modal, so setVisible returns only after it closes; its legend is
		// taken even after Cancel, which leaves the one passed in.
		SetAtomicConfigurationColoringDialog coloringDialog = new SetAtomicConfigurationColoringDialog(this, legend);
		coloringDialog.setVisible(true);
		legend = coloringDialog.getLegend();
		if (coloringDialog.isApplyNeeded()) {
			applyButtonActionPerformed();
		}
		if (coloringDialog.isAttributesDialogNeeded()) {
			SetAtomicConfigurationAttributesDialog attributesDialog = new SetAtomicConfigurationAttributesDialog(this);
			attributesDialog.setVisible(true);
		}
	}

	@Override
	public void clearAllActionPerformed() {
		for (int i = 0; i < atomsMoleculesListModel.getSize(); i++) {
			// Shows every listed supergroup with range source 0, then removes the stored legend
			// row the same way apply does.
			setMoleculesVisible(sgRefs.get(i), true, 0);
		}
		ColorLegendPart legendPart = (ColorLegendPart) cs.getOrMakeSamplePart(DataDictionary.COLORLEGENDID);
		int rowIndex = legendPart.getRowIndex(ColorLegend.Source.ATOMICPROPERTIES);
		if (rowIndex >= 0) {
			cs.clearAllSelectionFlag(SelFlag.TSELECT2);
			legendPart.getDFlagProperty().setSelectionFlag(rowIndex, SelFlag.TSELECT2);
			cs.deleteSelectedObjects(SelFlag.TSELECT2);
		}
		cs.fireAllTablesDataChanged();
	}

	private void setMoleculesVisible(PartRef sgRef, boolean visible, int colorBy) {
		Supergroups sgTable = cs.getSupergroups();
		Groups groupTable = cs.getGroups();
		AtomView atomViewTable = cs.getAtomViewTable();
		BondView bondViewTable = cs.getBondViewTable();
		
		PartRef[] groupRefs = sgTable.getMembersInConnectorOrder(sgRef);
		// When the supergroup is connected to a GUNMOLECULEINFO object, the visibility of its
		// first group's atom and bond views is left unchanged, though those atoms are still
		// colored.
		boolean gunMolGroup = cs.getConnectorsTable().getOnlyConnectedObjectOfType(sgRef, DataDictionary.GUNMOLECULEINFOID) != null;

		sgTable.setVisible(sgRef, visible);
		
		for (int i = 0; i < groupRefs.length; i++) {
			PartRef groupRef = groupRefs[i];
			PartRef[] groupAtomPartRefs = groupTable.getGroupAtoms(groupRef);
			for (PartRef atomRef : groupAtomPartRefs) {
				atomViewTable.colorPartRefsBy(windowView, groupAtomPartRefs, colorBy, 0, true);
				if (!gunMolGroup || i != 0) {
					PartRef atomViewRef = atomViewTable.getAtomView(atomRef, windowView, true);
					atomViewTable.setVisible(atomViewRef, visible);
				}
			}
			if (!gunMolGroup || i != 0) {
				for (PartRef bondRef : groupTable.getGroupBonds(groupRef)) {
					PartRef bondViewRef = bondViewTable.getBondView(bondRef, windowView, true);
					bondViewTable.setVisible(bondViewRef, visible);
				}
			}
		}
	}
}
