package com.welvitix.chemicalsample;

import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * The bond display table: one row per (bond, window) holding how that window shows the bond
 * (visibility, colouring, cylinder scale, draw type). Each window has a default row (object id
 * -1) for bonds without a row of their own.
 */
public class BondView extends SamplePart {

	/** Column: 1 visible, 0 hidden. */
	public static final String VISIBLE = "Visible";
	/** Column: colour by (0 atom colours, 1 bond colour...). */
	public static final String COLOR_BY = "ColorBy";
	/** Column: palette index of the specific colour. */
	public static final String COLOR_INDEX = "ColorIndex";
	/** Column: colour of the labels. */
	public static final String COLOR_LABEL_WITH = "ColorLabelWith";
	/** Column: scaling model. */
	public static final String SCALE_BY = "ScaleBy";
	/** Column: cylinder scale factor (radius, angstrom). */
	public static final String SCALE_FACTOR = "ScaleFactor";
	/** Column: draw type (0 lines, 1 cylinders...). */
	public static final String DRAW_TYPE = "DrawType";

	private final WindowView.ObjectViewIndex m_index = new WindowView.ObjectViewIndex(this);

	/**
	 * @param name the table name
	 * @param cs the sample
	 */
	public BondView(String name, ChemicalSample cs) {
		super(name, cs);
	}

	/**
	 * @param windowRef a window
	 * @return the window's default bond view, made (from the default bond attributes) when missing
	 */
	public PartRef getDefaultView(PartRef windowRef) {
		PartRef ref = m_index.find(WindowView.ObjectViewIndex.DEFAULT, windowRef, false, null);
		if (ref == null && windowRef != null) {
			ref = m_index.find(WindowView.ObjectViewIndex.DEFAULT, windowRef, true, null);
			ViewSettings.getStaticDefaultBondAttributes().setAttributes(getChemicalSample(), ref);
		}
		return ref;
	}

	/**
	 * @param bondRef a bond
	 * @param windowRef a window
	 * @param make true to add a row (copied from the default view) when the bond has none
	 * @return the bond's view row, or null
	 */
	public PartRef getBondView(PartRef bondRef, PartRef windowRef, boolean make) {
		if (bondRef == null || windowRef == null) {
			return null;
		}
		PartRef ref = m_index.find(bondRef.getPartIDasInt(), windowRef, false, null);
		if (ref == null && make) {
			PartRef def = getDefaultView(windowRef);
			ref = m_index.find(bondRef.getPartIDasInt(), windowRef, true, def);
			getDFlagProperty().set(ref, 0);
		}
		return ref;
	}

	/**
	 * @param bondRef a bond
	 * @param windowRef a window
	 * @return the row that applies to the bond in the window (its own or the default)
	 */
	public PartRef getEffectiveView(PartRef bondRef, PartRef windowRef) {
		PartRef ref = getBondView(bondRef, windowRef, false);
		return ref != null ? ref : getDefaultView(windowRef);
	}

	/**
	 * @param viewRef a view row
	 * @return the bond id of the row, -1 for a default view
	 */
	public int getBondID(PartRef viewRef) {
		return m_index.getObjectID(viewRef);
	}

	/**
	 * @param windowRef a window
	 * @return every view row of the window, its default row included
	 */
	public PartRef[] getViewsOfWindow(PartRef windowRef) {
		return m_index.rowsOfWindow(windowRef);
	}

	/**
	 * @param viewRef a view row
	 * @param visible true to show the bond
	 */
	public void setVisible(PartRef viewRef, boolean visible) {
		if (viewRef != null) {
			WindowView.Columns.setInt(this, VISIBLE, viewRef, visible ? 1 : 0);
		}
	}

	/**
	 * @param viewRef a view row
	 * @return true when the bond is shown
	 */
	public boolean isVisible(PartRef viewRef) {
		return WindowView.Columns.getInt(this, VISIBLE, viewRef, 1) != 0;
	}

	/**
	 * @param viewRef a view row
	 * @param name an integer column
	 * @param def value when unset
	 * @return the value of the row
	 */
	public int getInt(PartRef viewRef, String name, int def) {
		return WindowView.Columns.getInt(this, name, viewRef, def);
	}

	/**
	 * @param viewRef a view row
	 * @param name a float column
	 * @param def value when unset
	 * @return the value of the row
	 */
	public double getDouble(PartRef viewRef, String name, double def) {
		return WindowView.Columns.getDouble(this, name, viewRef, def);
	}

	/**
	 * Sets an integer column of the views (made when missing) of the bonds carrying a flag.
	 * @param name the column
	 * @param windowRef the window
	 * @param value the value
	 * @param flag the bonds' flag
	 */
	public void setIntPropertyValues(String name, PartRef windowRef, int value, SelFlag flag) {
		for (PartRef bond : flaggedBonds(flag)) {
			WindowView.Columns.setInt(this, name, getBondView(bond, windowRef, true), value);
		}
	}

	/**
	 * Sets a float column of the views (made when missing) of the bonds carrying a flag.
	 * @param name the column
	 * @param windowRef the window
	 * @param value the value
	 * @param flag the bonds' flag
	 */
	public void setDoublePropertyValues(String name, PartRef windowRef, double value, SelFlag flag) {
		for (PartRef bond : flaggedBonds(flag)) {
			WindowView.Columns.setDouble(this, name, getBondView(bond, windowRef, true), value);
		}
	}

	private PartRef[] flaggedBonds(SelFlag flag) {
		ChemicalSample cs = getChemicalSample();
		if (cs == null || cs.getBondsTable() == null) {
			return new PartRef[0];
		}
		return cs.getBondsTable().getSelectedPartRefs(flag);
	}

	@Override
	public void deleteAll() {
		super.deleteAll();
		m_index.invalidate();
	}
}
