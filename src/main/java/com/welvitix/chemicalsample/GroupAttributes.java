package com.welvitix.chemicalsample;

import java.util.Map;

import com.welvitix.chemicalsample.datadictionary.NameID;
import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * How groups (residues, molecules...) are displayed in a window, as edited in the group
 * attributes dialog: visibility, colouring, shape and scale of the group's atoms, the group
 * label flags (kept per window in the MoleculeView table) and optionally a group type for the
 * selected groups. Label flags are 1 on, 0 off, -1 unspecified.
 */
public class GroupAttributes {

	/** Group label columns of the MoleculeView table, in flag order. */
	static final String[] LABEL_COLUMNS = { "GroupLabelSymbol", "GroupLabelAlphaNumeric", "GroupLabelCharge",
			"GroupLabelPartialCharge", "GroupLabelChirality", "GroupLabelGroupType", "GroupLabelLocked", "GroupLabelPDBName",
			"GroupLabelGroupNumber", "GroupLabelSequenceNumber" };

	private static final int SYMBOL = 0, ALPHANUMERIC = 1, CHARGE = 2, PARTIAL_CHARGE = 3, CHIRALITY = 4,
			GROUP_TYPE = 5, LOCKED = 6, PDB_NAME = 7, GROUP_NUMBER = 8, SEQUENCE_NUMBER = 9;

	private boolean m_visible = true;
	private int m_colorGroupsBy = 0;
	private int m_colorIndex = 0;
	private int m_colorLabelWith = 0;
	private int m_scaleBy = 0;
	private Double m_scaleFactor = Double.valueOf(0.3);
	private int m_shapeType = 0;
	private int m_shapeOptions = 0;
	private final int[] m_labels = new int[LABEL_COLUMNS.length];
	private int m_element = 0;
	private int m_charge = AtomAttributes.UNSPECIFIED_CHARGE;
	private NameID m_groupType;

	/** Default attributes. */
	public GroupAttributes() {
	}

	/** @param other attributes to copy */
	public GroupAttributes(GroupAttributes other) {
		this(other == null ? null : other.toString());
		if (other != null) {
			m_element = other.m_element;
			m_charge = other.m_charge;
			m_groupType = other.m_groupType;
		}
	}

	/**
	 * Reads the text form written by {@link #toString()}.
	 * @param text the text, may be null or empty
	 */
	public GroupAttributes(String text) {
		if (text == null || text.isEmpty()) {
			return;
		}
		Map<String, String> m = AtomAttributes.parse(text);
		m_visible = !"0".equals(m.get("visible"));
		m_colorGroupsBy = AtomAttributes.intOf(m, "colorBy", m_colorGroupsBy);
		m_colorIndex = AtomAttributes.intOf(m, "colorIndex", m_colorIndex);
		m_colorLabelWith = AtomAttributes.intOf(m, "colorLabelWith", m_colorLabelWith);
		m_scaleBy = AtomAttributes.intOf(m, "scaleBy", m_scaleBy);
		m_scaleFactor = AtomAttributes.doubleOf(m, "scaleFactor", m_scaleFactor);
		m_shapeType = AtomAttributes.intOf(m, "shapeType", m_shapeType);
		m_shapeOptions = AtomAttributes.intOf(m, "shapeOptions", m_shapeOptions);
		for (int i = 0; i < m_labels.length; i++) {
			m_labels[i] = AtomAttributes.intOf(m, LABEL_COLUMNS[i], 0);
		}
	}

	/** @return true when groups are shown */
	public boolean isVisible() {
		return m_visible;
	}

	/** @param visible true to show groups */
	public void setIsVisible(boolean visible) {
		m_visible = visible;
	}

	/** @return the colouring */
	public int getColorGroupsBy() {
		return m_colorGroupsBy;
	}

	/** @param colorBy the colouring */
	public void setColorGroupsBy(int colorBy) {
		m_colorGroupsBy = colorBy;
	}

	/** @return the palette index */
	public int getColorIndex() {
		return m_colorIndex;
	}

	/** @param colorIndex the palette index */
	public void setColorIndex(int colorIndex) {
		m_colorIndex = colorIndex;
	}

	/** @return the label colouring */
	public int getColorLabelWith() {
		return m_colorLabelWith;
	}

	/** @param colorLabelWith the label colouring */
	public void setColorLabelWith(int colorLabelWith) {
		m_colorLabelWith = colorLabelWith;
	}

	/** @return the scaling model */
	public int getScaleBy() {
		return m_scaleBy;
	}

	/** @param scaleBy the scaling model */
	public void setScaleBy(int scaleBy) {
		m_scaleBy = scaleBy;
	}

	/** @return the scale factor, or null */
	public Double getScaleFactor() {
		return m_scaleFactor;
	}

	/** @param scaleFactor the scale factor, or null */
	public void setScaleFactor(Double scaleFactor) {
		m_scaleFactor = scaleFactor;
	}

	/** @return the shape (0 spheres, 1 coordination, 2 ellipsoid, 3 none) */
	public int getShapeType() {
		return m_shapeType;
	}

	/** @param shapeType the shape */
	public void setShapeType(int shapeType) {
		m_shapeType = shapeType;
	}

	/** @return the shape options (0 shaded, 1 wireframe, 2 dotted) */
	public int getShapeOptions() {
		return m_shapeOptions;
	}

	/** @param shapeOptions the shape options */
	public void setShapeOptions(int shapeOptions) {
		m_shapeOptions = shapeOptions;
	}

	/** @return the element shown for the groups, 0 for none */
	public int getElement() {
		return m_element;
	}

	/** @param element the element, 0 for none */
	public void setElement(int element) {
		m_element = element;
	}

	/** @return the charge, or AtomAttributes.UNSPECIFIED_CHARGE */
	public int getCharge() {
		return m_charge;
	}

	/** @param charge the charge */
	public void setCharge(int charge) {
		m_charge = charge;
	}

	/** @return the group type to give the selected groups, or null */
	public NameID getGroupType() {
		return m_groupType;
	}

	/** @param groupType the group type, or null */
	public void setGroupType(NameID groupType) {
		m_groupType = groupType;
	}

	/** @return true when symbols are labelled */
	public boolean isLabelSymbol() {
		return m_labels[SYMBOL] == 1;
	}

	/** @param on 1 on, 0 off, -1 unspecified */
	public void setLabelSymbol(int on) {
		m_labels[SYMBOL] = on;
	}

	/** @return true when alphanumeric names are labelled */
	public boolean isLabelAlphaNumeric() {
		return m_labels[ALPHANUMERIC] == 1;
	}

	/** @param on 1 on, 0 off, -1 unspecified */
	public void setLabelAlphaNumeric(int on) {
		m_labels[ALPHANUMERIC] = on;
	}

	/** @return true when charges are labelled */
	public boolean isLabelCharge() {
		return m_labels[CHARGE] == 1;
	}

	/** @param on 1 on, 0 off, -1 unspecified */
	public void setLabelCharge(int on) {
		m_labels[CHARGE] = on;
	}

	/** @return true when partial charges are labelled */
	public boolean isLabelPartialCharge() {
		return m_labels[PARTIAL_CHARGE] == 1;
	}

	/** @param on 1 on, 0 off, -1 unspecified */
	public void setLabelPartialCharge(int on) {
		m_labels[PARTIAL_CHARGE] = on;
	}

	/** @return true when chirality is labelled */
	public boolean isLabelChirality() {
		return m_labels[CHIRALITY] == 1;
	}

	/** @param on 1 on, 0 off, -1 unspecified */
	public void setLabelChirality(int on) {
		m_labels[CHIRALITY] = on;
	}

	/** @return true when group types are labelled */
	public boolean isLabelGroupType() {
		return m_labels[GROUP_TYPE] == 1;
	}

	/** @param on 1 on, 0 off, -1 unspecified */
	public void setLabelGroupType(int on) {
		m_labels[GROUP_TYPE] = on;
	}

	/** @return true when locks are labelled */
	public boolean isLabelLocked() {
		return m_labels[LOCKED] == 1;
	}

	/** @param on 1 on, 0 off, -1 unspecified */
	public void setLabelLocked(int on) {
		m_labels[LOCKED] = on;
	}

	/** @return true when PDB names are labelled */
	public boolean isLabelPDBName() {
		return m_labels[PDB_NAME] == 1;
	}

	/** @param on 1 on, 0 off, -1 unspecified (the PDB name label) */
	public void setLabelName(int on) {
		m_labels[PDB_NAME] = on;
	}

	/** @return true when group numbers are labelled */
	public boolean isLabelGroupNumber() {
		return m_labels[GROUP_NUMBER] == 1;
	}

	/** @param on 1 on, 0 off, -1 unspecified */
	public void setLabelGroupNumber(int on) {
		m_labels[GROUP_NUMBER] = on;
	}

	/** @return true when sequence numbers are labelled */
	public boolean isLabelSequenceNumber() {
		return m_labels[SEQUENCE_NUMBER] == 1;
	}

	/** @param on 1 on, 0 off, -1 unspecified */
	public void setLabelSequenceNumber(int on) {
		m_labels[SEQUENCE_NUMBER] = on;
	}

	/**
	 * Applies the attributes in a window: the display goes to the atom views of the selected
	 * groups (all groups when none is selected), the label flags to the window's MoleculeView
	 * row, and a set group type to the selected groups.
	 * @param cs the sample
	 * @param windowRef the window
	 */
	public void setInChemicalSample(ChemicalSample cs, PartRef windowRef) {
		Groups groups = cs.getGroups();
		AtomView atomView = cs.getAtomViewTable();
		PartRef[] selected = groups.getSelectedPartRefs(SelFlag.USELECT);
		PartRef[] targets = selected.length > 0 ? selected : groups.getAllPartRefs();
		for (PartRef group : targets) {
			for (PartRef atom : groups.getGroupAtoms(group)) {
				PartRef ref = atomView.getAtomView(atom, windowRef, true);
				WindowView.Columns.setInt(atomView, AtomView.VISIBLE, ref, m_visible ? 1 : 0);
				WindowView.Columns.setInt(atomView, AtomView.COLOR_BY, ref, m_colorGroupsBy);
				WindowView.Columns.setInt(atomView, AtomView.COLOR_INDEX, ref, m_colorIndex);
				WindowView.Columns.setInt(atomView, AtomView.SCALE_BY, ref, m_scaleBy);
				if (m_scaleFactor != null) {
					WindowView.Columns.setDouble(atomView, AtomView.SCALE_FACTOR, ref, m_scaleFactor);
				}
				if (m_shapeType >= 0) {
					WindowView.Columns.setInt(atomView, AtomView.SHAPE_TYPE, ref, m_shapeType);
				}
				WindowView.Columns.setInt(atomView, AtomView.SPHERE_TYPE, ref, m_shapeOptions);
			}
			if (m_groupType != null && selected.length > 0 && groups.getGroupType(group) != m_groupType) {
				groups.setGroupType(group, m_groupType);
			}
		}
		MoleculeView mv = cs.getMoleculeViewTable();
		if (mv != null) {
			PartRef mvRef = mv.getOrMake(windowRef);
			for (int i = 0; i < m_labels.length; i++) {
				if (m_labels[i] >= 0) {
					WindowView.Columns.setInt(mv, LABEL_COLUMNS[i], mvRef, m_labels[i]);
				}
			}
			WindowView.Columns.setInt(mv, "GroupColorLabelWith", mvRef, m_colorLabelWith);
		}
		atomView.destroyLabelCache();
		cs.setGroupAttributes(windowRef, new GroupAttributes(this));
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("visible=").append(m_visible ? 1 : 0).append(";colorBy=").append(m_colorGroupsBy)
				.append(";colorIndex=").append(m_colorIndex).append(";colorLabelWith=").append(m_colorLabelWith)
				.append(";scaleBy=").append(m_scaleBy).append(";scaleFactor=").append(m_scaleFactor)
				.append(";shapeType=").append(m_shapeType).append(";shapeOptions=").append(m_shapeOptions).append(';');
		for (int i = 0; i < m_labels.length; i++) {
			sb.append(LABEL_COLUMNS[i]).append('=').append(m_labels[i]).append(';');
		}
		return sb.toString();
	}
}
