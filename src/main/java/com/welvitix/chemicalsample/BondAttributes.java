package com.welvitix.chemicalsample;

import java.util.Map;

import com.welvitix.chemicalsample.datadictionary.NameID;
import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * How bonds are displayed in a window, as edited in the bond attributes dialog: visibility,
 * colouring, draw type, cylinder scale and optionally a bond type for the selected bonds. The
 * text form ({@link #toString()}, {@link #BondAttributes(String)}) is what the preferences
 * store.
 */
public class BondAttributes {

	private boolean m_visible = true;
	private int m_colorBondsBy = 0;
	private int m_colorIndex = 0;
	private int m_colorLabelWith = 0;
	private int m_scaleBy = 0;
	private Double m_scaleFactor = Double.valueOf(0.1);
	private int m_drawType = 1;
	private NameID m_bondType;

	/** Default attributes: visible cylinders coloured by their atoms. */
	public BondAttributes() {
	}

	/** @param other attributes to copy */
	public BondAttributes(BondAttributes other) {
		this(other == null ? null : other.toString());
		if (other != null) {
			m_bondType = other.m_bondType;
		}
	}

	/**
	 * Reads the text form written by {@link #toString()}.
	 * @param text the text, may be null or empty
	 */
	public BondAttributes(String text) {
		if (text == null || text.isEmpty()) {
			return;
		}
		Map<String, String> m = AtomAttributes.parse(text);
		m_visible = !"0".equals(m.get("visible"));
		m_colorBondsBy = AtomAttributes.intOf(m, "colorBy", m_colorBondsBy);
		m_colorIndex = AtomAttributes.intOf(m, "colorIndex", m_colorIndex);
		m_colorLabelWith = AtomAttributes.intOf(m, "colorLabelWith", m_colorLabelWith);
		m_scaleBy = AtomAttributes.intOf(m, "scaleBy", m_scaleBy);
		m_scaleFactor = AtomAttributes.doubleOf(m, "scaleFactor", m_scaleFactor);
		m_drawType = AtomAttributes.intOf(m, "drawType", m_drawType);
	}

	/** @return true when bonds are shown */
	public boolean isVisible() {
		return m_visible;
	}

	/** @param visible true to show bonds */
	public void setIsVisible(boolean visible) {
		m_visible = visible;
	}

	/** @return the colouring */
	public int getColorBondsBy() {
		return m_colorBondsBy;
	}

	/** @param colorBy the colouring */
	public void setColorBondsBy(int colorBy) {
		m_colorBondsBy = colorBy;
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

	/** @return the cylinder scale factor, or null */
	public Double getScaleFactor() {
		return m_scaleFactor;
	}

	/** @param scaleFactor the cylinder scale factor, or null */
	public void setScaleFactor(Double scaleFactor) {
		m_scaleFactor = scaleFactor;
	}

	/** @return the draw type */
	public int getDrawType() {
		return m_drawType;
	}

	/** @param drawType the draw type */
	public void setDrawType(int drawType) {
		m_drawType = drawType;
	}

	/** @return the bond type to give the selected bonds, or null */
	public NameID getBondType() {
		return m_bondType;
	}

	/** @param bondType the bond type to give the selected bonds, or null */
	public void setBondType(NameID bondType) {
		m_bondType = bondType;
	}

	/**
	 * Writes the display attributes into one bond view row.
	 * @param cs the sample
	 * @param bondViewRef the view row
	 */
	public void setAttributes(ChemicalSample cs, PartRef bondViewRef) {
		if (bondViewRef != null) {
			writeView(cs.getBondViewTable(), bondViewRef);
		}
	}

	private void writeView(BondView view, PartRef ref) {
		WindowView.Columns.setInt(view, BondView.VISIBLE, ref, m_visible ? 1 : 0);
		WindowView.Columns.setInt(view, BondView.COLOR_BY, ref, m_colorBondsBy);
		WindowView.Columns.setInt(view, BondView.COLOR_INDEX, ref, m_colorIndex);
		WindowView.Columns.setInt(view, BondView.COLOR_LABEL_WITH, ref, m_colorLabelWith);
		WindowView.Columns.setInt(view, BondView.SCALE_BY, ref, m_scaleBy);
		if (m_scaleFactor != null) {
			WindowView.Columns.setDouble(view, BondView.SCALE_FACTOR, ref, m_scaleFactor);
		}
		WindowView.Columns.setInt(view, BondView.DRAW_TYPE, ref, m_drawType);
	}

	/**
	 * Applies the attributes in a window to the selected bonds (all bonds and the window default
	 * when none or all are selected); a set bond type goes to the selected bonds.
	 * @param cs the sample
	 * @param windowRef the window
	 */
	public void setInChemicalSample(ChemicalSample cs, PartRef windowRef) {
		BondView view = cs.getBondViewTable();
		Bonds bonds = cs.getBondsTable();
		PartRef[] selected = bonds.getSelectedPartRefs(SelFlag.USELECT);
		boolean whole = selected.length == 0 || selected.length == bonds.size();
		if (whole) {
			view.getDefaultView(windowRef);
			for (PartRef ref : view.getViewsOfWindow(windowRef)) {
				writeView(view, ref);
			}
		}
		PartRef[] targets = selected.length == 0 ? new PartRef[0] : selected;
		for (PartRef bond : targets) {
			PartRef ref = view.getBondView(bond, windowRef, !whole);
			if (ref != null) {
				writeView(view, ref);
			}
			if (m_bondType != null && bonds.getBondType(bond) != m_bondType) {
				bonds.setBondType(bond, m_bondType);
			}
		}
		cs.setBondAttributes(windowRef, new BondAttributes(this));
	}

	@Override
	public String toString() {
		return "visible=" + (m_visible ? 1 : 0) + ";colorBy=" + m_colorBondsBy + ";colorIndex=" + m_colorIndex
				+ ";colorLabelWith=" + m_colorLabelWith + ";scaleBy=" + m_scaleBy + ";scaleFactor=" + m_scaleFactor
				+ ";drawType=" + m_drawType + ";";
	}
}
