/*
 * Draws each node of the model explorer's JTree. Container nodes get a fixed icon and caption
 * chosen by their class. PartRef nodes get a label built from the ChemicalSample tables reached
 * through the ModelExplorer, and the model's selection of that part is copied into the tree by
 * adding or removing the row from the tree selection. The whole render sits between
 * incrementIgnoreSelections and decrementIgnoreSelections on the explorer, so those selection
 * edits happen inside that window. Graphics-file parts are drawn with one reused check box whose
 * tick shows visibility in the active view; every other node uses the DefaultTreeCellRenderer
 * label itself.
 */
package com.welvitix.workspace.Explorers.ui;

import com.commonplatform.framework.ui.IconFactory;
import com.welvitix.Explorers.ui.IconFactoryExplorers;
import com.welvitix.chemicalsample.AngleLabel;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.Bonds;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.DihedralLabel;
import com.welvitix.chemicalsample.DistanceLabel;
import com.welvitix.chemicalsample.GraphicsFiles;
import com.welvitix.chemicalsample.GroupType;
import com.welvitix.chemicalsample.Groups;
import com.welvitix.chemicalsample.ImproperTorsionLabel;
import com.welvitix.chemicalsample.IntProperty;
import com.welvitix.chemicalsample.QuantumBonds;
import com.welvitix.chemicalsample.Supergroups;
import com.welvitix.chemicalsample.SuperpositionLabel;
import com.welvitix.chemicalsample.SurfaceView;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * JTree renderer specialization for ModelExplorer
 *
 */
class ModelExplorerTreeNodeRenderer extends DefaultTreeCellRenderer
{
	/**
	 * default serial version UID
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Supplies the ChemicalSample (m_ChemicalSample), the active view reference and the
	 * ignore-selections counter used on every render.
	 */
	private final ModelExplorer modelExplorer;
	/**
	 * Font captured on the first render and reapplied on each later call, so every row starts from
	 * that same font.
	 */
	private Font baseFont;
	/**
	 * A single check box serves every graphics-file row; its tick, text, tooltip and colours are
	 * all set again on each call, so no state from an earlier row carries over.
	 */
	private JCheckBox checkBoxComponent;

	/**
	 * construct with ModelExplorer
	 * @param modelExplorerIn the ModelExplorer
	 */
	public ModelExplorerTreeNodeRenderer(ModelExplorer modelExplorerIn)
	{
		super();
		modelExplorer = modelExplorerIn;
		// Created once here rather than per call, because a renderer component is only painted and
		// then reused for the next row.
		checkBoxComponent = new JCheckBox();
	}

	/**
	 * return a component with icon corresponding to type of node
	 */
	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
	{

		// Must stay paired with the decrement at the end of the method; the addSelectionRow and
		// removeSelectionRow calls below happen while the count is raised.
		modelExplorer.incrementIgnoreSelections();  // ignore selection changes made while rendering
		// Forcing sel to false means container nodes never draw highlighted, and the selection
		// sync further down only ever sees a true sel for PartRef rows.
		if(!(value instanceof PartRef)) sel = false;  // do not render non-part nodes as selected
		// DefaultTreeCellRenderer returns itself from this call, so the cast on the next line
		// holds and retval is the renderer unless a surface row replaces it.
		Component retval = super.getTreeCellRendererComponent(tree,value,sel,expanded,leaf,row,hasFocus);
		DefaultTreeCellRenderer renderer = (DefaultTreeCellRenderer)retval;

		// Taken after the super call so it reflects the font the super call has just applied.
		if(baseFont == null) baseFont = renderer.getFont();
		renderer.setFont(baseFont);  // restore the base font
		// The tooltip is cleared because the same renderer serves every row; only the check box
		// sets one.
		renderer.setToolTipText(null);

		// Branches are tested in order and the first class match wins; a value matching none keeps
		// the text and icon set by the super call.
		if(value instanceof ChemicalSample)
		{
			renderer.setIcon(IconFactory.getImageIcon(IconFactoryExplorers.MOLECULE));
			renderer.setText(((ChemicalSample)value).getName());
		}
		else if(value instanceof Atoms)
		{
			renderer.setIcon(IconFactory.getImageIcon(IconFactoryExplorers.ATOMS));
			renderer.setText("Atoms");
		}
		else if(value instanceof Bonds)
		{
			renderer.setIcon(IconFactory.getImageIcon(IconFactoryExplorers.BONDS));
			renderer.setText("Bonds");
		}
		else if(value instanceof QuantumBonds)
		{
			renderer.setIcon(IconFactory.getImageIcon(IconFactoryExplorers.BONDS));
			renderer.setText("Calculated Bonds");
		}
		else if(value instanceof Groups)
		{
			renderer.setIcon(IconFactory.getImageIcon(IconFactoryExplorers.GROUPS));
			// The caption depends on the group type: MOLECULE gives "Molecules", any other type
			// gives "Groups".
			renderer.setText(((Groups)value).getGroupType() == GroupType.MOLECULE ? "Molecules" : "Groups");
		}
		else if(value instanceof GroupType.Enumeration) {
			renderer.setIcon(IconFactory.getImageIcon(IconFactoryExplorers.GROUPS));
			renderer.setText(value.toString());
		}
		else if(value instanceof GraphicsFiles) {
			renderer.setIcon(IconFactory.getImageIcon(IconFactoryExplorers.SURFACES));
			renderer.setText("Surfaces");
		}
		else if(value instanceof DistanceLabel) {
			// All measurement label containers share the surfaces icon; only the caption differs.
			renderer.setIcon(IconFactory.getImageIcon(IconFactoryExplorers.SURFACES));
			renderer.setText("Distance Labels");
		}
		else if(value instanceof AngleLabel) {
			renderer.setIcon(IconFactory.getImageIcon(IconFactoryExplorers.SURFACES));
			renderer.setText("Angle Labels");
		}
		else if(value instanceof DihedralLabel) {
			renderer.setIcon(IconFactory.getImageIcon(IconFactoryExplorers.SURFACES));
			renderer.setText("Dihedral Labels");
		}
		else if(value instanceof ImproperTorsionLabel) {
			renderer.setIcon(IconFactory.getImageIcon(IconFactoryExplorers.SURFACES));
			renderer.setText("ImproperTorsion Labels");
		}
		else if(value instanceof SuperpositionLabel) {
			renderer.setIcon(IconFactory.getImageIcon(IconFactoryExplorers.SURFACES));
			renderer.setText("Superposition Labels");
		}
		else if(value instanceof Supergroups) {
			renderer.setIcon(IconFactory.getImageIcon(IconFactoryExplorers.GROUPS));
			renderer.setText("Compounds");
		}
		else if(value instanceof PartRef)  {
			// determine if this part is selected in the model
			boolean isSelected = modelExplorer.m_ChemicalSample.isSelected((PartRef)value);

			// make sure selected in tree matches selected in model
			if(isSelected && !sel) tree.addSelectionRow(row);
			else if(!isSelected && sel) tree.removeSelectionRow(row);

			// Within PartRef, the branch is chosen by which data dictionary table the reference
			// belongs to; an unmatched table leaves the super call's text and icon.
			if(((PartRef)value).isTable(DataDictionary.ATOMID))
			{
				if(isSelected)
					renderer.setIcon(IconFactory.getImageIcon(IconFactoryExplorers.ATOM));
				else
					renderer.setIcon(IconFactory.getImageIcon(IconFactoryExplorers.ATOM_UNSEL));

				// An atom label is its symbol plus a 1-based position from IDtoIndex, e.g. symbol
				// C at index 4 gives "C5".
				String label = modelExplorer.m_ChemicalSample.getAtomsTable().getAtomSymbol((PartRef)value);
				label += (modelExplorer.m_ChemicalSample.getAtomsTable().IDtoIndex((PartRef)value)+1);
				renderer.setText(label);
			}
			else if(((PartRef)value).isTable(DataDictionary.BONDID))
			{
				if(isSelected)
					renderer.setIcon(IconFactory.getImageIcon(IconFactoryExplorers.BOND));
				else
					renderer.setIcon(IconFactory.getImageIcon(IconFactoryExplorers.BOND_UNSEL));
				// Bond labels use the end atoms' part IDs, not their positions as atom labels do:
				// ends O with ID 3 and H with ID 7 give "O3-H7", a single end gives "O3", and no
				// ends give "unconnected".
				PartRef[] atoms = modelExplorer.m_ChemicalSample.getBondsTable().getBondEnds((PartRef)value);
				if(atoms.length > 0)
				{
					String label1 = modelExplorer.m_ChemicalSample.getAtomsTable().getAtomSymbol(atoms[0]);
					int index1 = atoms[0].getPartIDasInt();
					label1 += index1;
					String label2 = "";
					if(atoms.length >= 2)
					{
						label2 = modelExplorer.m_ChemicalSample.getAtomsTable().getAtomSymbol(atoms[1]);
						int index2 = atoms[1].getPartIDasInt();
						label2 += index2;
					}
					renderer.setText(label1 + (label2.length()>0 ? "-"+label2 : label2));
				}
				else
					renderer.setText("unconnected");
			}
			else if(((PartRef)value).isTable(DataDictionary.QUANTUMBONDID))
			{
				if(isSelected)
					renderer.setIcon(IconFactory.getImageIcon(IconFactoryExplorers.BOND));
				else
					renderer.setIcon(IconFactory.getImageIcon(IconFactoryExplorers.BOND_UNSEL));
				// Labels are built the same way as ordinary bonds, from the end atoms' symbols and
				// part IDs.
				PartRef[] atoms = modelExplorer.m_ChemicalSample.getQuantumBonds().getBondEnds((PartRef)value);
				String label1 = modelExplorer.m_ChemicalSample.getAtomsTable().getAtomSymbol(atoms[0]);
				int index1 = atoms[0].getPartIDasInt();
				label1 += index1;
				String label2 = "";
				if(atoms.length >= 2)
				{
					label2 = modelExplorer.m_ChemicalSample.getAtomsTable().getAtomSymbol(atoms[1]);
					int index2 = atoms[1].getPartIDasInt();
					label2 += index2;
				}
				renderer.setText(label1 + (label2.length()>0 ? "-"+label2 : label2));
			}
			else if(((PartRef)value).isTable(DataDictionary.MOLGROUPID))
			{
				if(isSelected)
					renderer.setIcon(IconFactory.getImageIcon(IconFactoryExplorers.GROUP));
				else
					renderer.setIcon(IconFactory.getImageIcon(IconFactoryExplorers.GROUP_UNSEL));
				String label = "";
				// A group label is prefixed by its Seqnum value when the property exists and the
				// value is non-empty, not "~" and above zero, e.g. seqnum "12" and name ALA give
				// "12 ALA"; otherwise only the group name is shown.
				IntProperty seqNumber = (IntProperty)(modelExplorer.m_ChemicalSample.getGroups().getProperty("Seqnum"));
				if(seqNumber != null)
				{
					String seqnum = seqNumber.getAsString((PartRef)value);
					if(seqnum != null && seqnum.length() > 0 && seqnum.compareToIgnoreCase("~") != 0 && Integer.parseInt(seqnum) > 0)
						label = seqnum +" ";
				}
				label += modelExplorer.m_ChemicalSample.getGroups().getGroupName((PartRef)value);
				renderer.setText(label);
			}
			else if(((PartRef)value).isTable(DataDictionary.GRAPHICSFILESID))
			{
				// surfaces are rendered as a check box showing visibility in the active view
				retval = checkBoxComponent;
				String label = modelExplorer.m_ChemicalSample.getGraphicsFilesTable().getName((PartRef)value, true);
				// Reset first so that with no active view, or no surface view for it, the box
				// shows unticked.
				checkBoxComponent.setSelected(false);
				if(modelExplorer.getActiveViewRef() != null)
				{
					PartRef surfaceViewRef =
							modelExplorer.m_ChemicalSample.getGraphicsFilesTable().getSurfaceView((PartRef)value, modelExplorer.getActiveViewRef());
					SurfaceView viewTable = modelExplorer.m_ChemicalSample.getSurfaceViewTable();
					// Ticked only when a surface view exists for this file in the active view and
					// the surface view table reports it visible.
					checkBoxComponent.setSelected(surfaceViewRef != null && viewTable.isVisible(surfaceViewRef));
				}
				checkBoxComponent.setText(label);
				checkBoxComponent.setToolTipText("Double-click to change visibility and other view options");
				// Colours are copied from the renderer so the check box row matches the highlight
				// of ordinary rows for the given sel.
				checkBoxComponent.setBackground(sel ? renderer.getBackgroundSelectionColor() : renderer.getBackgroundNonSelectionColor());
				checkBoxComponent.setForeground(sel ? renderer.getTextSelectionColor() : renderer.getTextNonSelectionColor());
			}
			else if(((PartRef)value).isTable(DataDictionary.ATOMDISTANCEID)) {

				if(isSelected)
					renderer.setIcon(IconFactory.getImageIcon(IconFactoryExplorers.ATOM));
				else
					renderer.setIcon(IconFactory.getImageIcon(IconFactoryExplorers.ATOM_UNSEL));

				// Measurement rows show a fixed word and the part ID, e.g. a distance with ID 4
				// gives "distance 4"; the same form follows for angles, dihedrals, improper
				// torsions and superpositions.
				int index = ((PartRef)value).getPartIDasInt();
				String label = "distance ";
				label += index;
				renderer.setText(label);
			}
			else if(((PartRef)value).isTable(DataDictionary.BONDANGLEID)) {

				if(isSelected)
					renderer.setIcon(IconFactory.getImageIcon(IconFactoryExplorers.ATOM));
				else
					renderer.setIcon(IconFactory.getImageIcon(IconFactoryExplorers.ATOM_UNSEL));

				int index = ((PartRef)value).getPartIDasInt();
				String label = "angle ";
				label += index;
				renderer.setText(label);
			}
			else if(((PartRef)value).isTable(DataDictionary.DIHEDRALID)) {

				if(isSelected)
					renderer.setIcon(IconFactory.getImageIcon(IconFactoryExplorers.ATOM));
				else
					renderer.setIcon(IconFactory.getImageIcon(IconFactoryExplorers.ATOM_UNSEL));

				int index = ((PartRef)value).getPartIDasInt();
				String label = "dihedral ";
				label += index;
				renderer.setText(label);
			}
			else if(((PartRef)value).isTable(DataDictionary.IMPROPERTORSIONID)) {

				if(isSelected)
					renderer.setIcon(IconFactory.getImageIcon(IconFactoryExplorers.ATOM));
				else
					renderer.setIcon(IconFactory.getImageIcon(IconFactoryExplorers.ATOM_UNSEL));

				int index = ((PartRef)value).getPartIDasInt();
				String label = "improper torsion ";
				label += index;
				renderer.setText(label);
			}
			else if(((PartRef)value).isTable(DataDictionary.SUPERPOSITIONID)) {

				if(isSelected)
					renderer.setIcon(IconFactory.getImageIcon(IconFactoryExplorers.ATOM));
				else
					renderer.setIcon(IconFactory.getImageIcon(IconFactoryExplorers.ATOM_UNSEL));

				int index = ((PartRef)value).getPartIDasInt();
				String label = "superposition ";
				label += index;
				renderer.setText(label);
			}
			else if(((PartRef)value).isTable(DataDictionary.SUPERGROUPID))
			{
				if(isSelected)
					renderer.setIcon(IconFactory.getImageIcon(IconFactoryExplorers.GROUP));
				else
					renderer.setIcon(IconFactory.getImageIcon(IconFactoryExplorers.GROUP_UNSEL));
				// Supergroups are labelled only by their stored name, with no sequence prefix.
				String label = modelExplorer.m_ChemicalSample.getSupergroups().getName((PartRef)value);
				renderer.setText(label);
			}
		}

		// Lowers the counter raised at the start of the method, so later selection changes outside
		// rendering are no longer ignored.
		modelExplorer.decrementIgnoreSelections();  // stop ignoring selection changes
		// Either the configured renderer label or, for graphics-file parts, the check box.
		return retval;

	}

}
